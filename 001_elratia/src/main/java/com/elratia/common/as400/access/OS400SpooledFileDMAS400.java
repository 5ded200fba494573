/*
 * Reads, lists, changes and deletes IBM i spooled files for a user through the IBM Toolbox for
 * Java, mapping them to and from OS400SpooledFile and OS400SpooledFileProxy objects. Single-file
 * operations open a connection for the identity, build a SpooledFile from five key values using
 * the SecureAS400 constructor for secure connections, and report failures as
 * ResourceUnavailableException. Listing filters and sorts a SpooledFileOpenList, then hands it
 * with its connection to SpooledFileListDataSet, which calls copyToProxy per item. Symbolic values
 * such as *HELD become integer codes, -99 when unrecognised.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.OS400JobDescriptor;
import com.elratia.common.as400.busobj.OS400SpooledFile;
import com.elratia.common.as400.busobj.OS400SpooledFileProxy;
import com.elratia.common.as400.dataset.SpooledFileLineDataSet;
import com.elratia.common.as400.dataset.SpooledFileListDataSet;
import com.elratia.common.as400.dm.OS400SpooledFileDM;
import com.elratia.common.as400.dm.OS400UtilitiesAM;
import com.elratia.common.as400.ex.JobException;
import com.elratia.common.as400.filter.FilterFieldOS400JobDescriptor;
import com.elratia.common.as400.filter.FilterFieldOS400QualifiedObject;
import com.elratia.common.as400.util.OS400Utilities;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ExceptionErrorList;
import com.elratia.common.core.access.NotAuthorizedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterField;
import com.elratia.common.core.filter.FilterFieldList;
import com.elratia.common.core.filter.FilterFieldString;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.PrintParameterList;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.SpooledFile;
import com.ibm.as400.access.list.SpooledFileListItem;
import com.ibm.as400.access.list.SpooledFileOpenList;

import java.beans.PropertyVetoException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400SpooledFileDMAS400 extends AbstractAS400Manager
  implements OS400SpooledFileDM
{
  /**
   * Supplies the localized texts for getDataFilters and getFilterFields, and the missing output
   * queue message in buildPrintParameterList.
   */
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400SpooledFileDMAS400.class.getName());

  private static final Logger logger = LogManager.getLogger(OS400SpooledFileDMAS400.class);

  /**
   * Static, so each constructor call replaces this reference for every instance;
   * buildPrintParameterList uses it to check that the target output queue exists before a save.
   */
  private static OS400UtilitiesAM os400UtilitiesAM;
  /**
   * These names are the keys applyFilter recognises and getFilterFields and getDataFilters
   * advertise; criteria naming any other field are skipped.
   */
  public static final String FILTER_FIELD_JOB = "jobInformation";
  public static final String FILTER_FIELD_OUTQ = "outputQueue";
  public static final String FILTER_FIELD_STATUS = "status";
  public static final String FILTER_FIELD_USER = "user";
  public static final String FILTER_FIELD_USER_DATA = "userData";
  /**
   * Returned by getSortFields; the number in each entry is the code applySort switches on, with
   * its default direction. Code 11 has no case in applySort, so choosing it takes the default
   * branch, the same as a null sort.
   */
  private SortField[] SORT_FIELDS = { new GenericSortField(2, SortField.SORT_ASCENDING), new GenericSortField(3, SortField.SORT_ASCENDING), new GenericSortField(4, SortField.SORT_ASCENDING), new GenericSortField(5, SortField.SORT_ASCENDING), new GenericSortField(6, SortField.SORT_ASCENDING), new GenericSortField(9, SortField.SORT_ASCENDING), new GenericSortField(11, SortField.SORT_ASCENDING), new GenericSortField(8, SortField.SORT_ASCENDING), new GenericSortField(7, SortField.SORT_ASCENDING), new GenericSortField(10, SortField.SORT_DESCENDING), new GenericSortField(1, SortField.SORT_DESCENDING), new GenericSortField(12, SortField.SORT_DESCENDING), new GenericSortField(13, SortField.SORT_ASCENDING) };

  /**
   * Passes the pool name to the base manager and names this manager; a null managerName is
   * rejected by checkForNull before anything is stored.
   */
  public OS400SpooledFileDMAS400(String nameOfPool, String managerName, OS400UtilitiesAM os400UtilitiesAM)
  {
    super(nameOfPool);
    ValidationHelper.checkForNull("Manager Name", managerName);
    setName(managerName);
    OS400SpooledFileDMAS400.os400UtilitiesAM = os400UtilitiesAM;
  }

  /**
   * Deletes the spooled file identified by the proxy's file name, number, job name, job user and
   * job number. The connection is released in finally whether the delete succeeds or throws.
   */
  public void delete(UserIdentity identity, OS400SpooledFileProxy os400SpooledFileProxy) throws ResourceUnavailableException {
    ValidationHelper.checkForNull("OS400SpooledFileProxy", os400SpooledFileProxy);
    WrappedAS400 as400 = createConnectionForUser(identity);

    try
    {
      SpooledFile spooledFile = null;

      // The cast decides which SpooledFile constructor overload runs; a secure wrapped connection
      // goes through the SecureAS400 one.
      if ((as400 instanceof WrappedAS400Secure))
        spooledFile = new SpooledFile((SecureAS400)as400, os400SpooledFileProxy.getSpooledFileName(), os400SpooledFileProxy.getSpooledFileNumber(), os400SpooledFileProxy.getJobName(), os400SpooledFileProxy.getJobUser(), os400SpooledFileProxy.getJobNumber());
      else {
        spooledFile = new SpooledFile((AS400)as400, os400SpooledFileProxy.getSpooledFileName(), os400SpooledFileProxy.getSpooledFileNumber(), os400SpooledFileProxy.getJobName(), os400SpooledFileProxy.getJobUser(), os400SpooledFileProxy.getJobNumber());
      }

      spooledFile.delete();
    }
    catch (AS400Exception ex) {
      // An AS400Exception carries host messages, so converting it gives the caller the system's
      // own text instead of the generic message below.
      String messageString = OS400Utilities.convertAS400ExceptionToString(ex);
      throw new ResourceUnavailableException(messageString, ex);
    } catch (Exception ex) {
      String message = "Error deleting OS400 spooled file.";
      throw new ResourceUnavailableException(message, ex);
    }
    finally {
      if (as400 != null) releaseConnection(as400);
    }
  }

  /**
   * Packs the five key values into a fresh proxy and delegates, so both overloads share one
   * loading path. The four string keys are null-checked before any connection opens; the int file
   * number is not checked.
   */
  public OS400SpooledFile getSpooledFile(UserIdentity identity, String spooledFileName, int spooledFileNumber, String jobName, String jobUser, String jobNumber)
    throws ResourceUnavailableException
  {
    ValidationHelper.checkForNull("SpooledFileName", spooledFileName);
    ValidationHelper.checkForNull("JobName", jobName);
    ValidationHelper.checkForNull("JobUser", jobUser);
    ValidationHelper.checkForNull("JobNumber", jobNumber);

    OS400SpooledFileProxy os400SpooledFileProxy = new OS400SpooledFileProxy();
    os400SpooledFileProxy.setSpooledFileName(spooledFileName);
    os400SpooledFileProxy.setSpooledFileNumber(spooledFileNumber);
    os400SpooledFileProxy.setJobName(jobName);
    os400SpooledFileProxy.setJobUser(jobUser);
    os400SpooledFileProxy.setJobNumber(jobNumber);

    return getSpooledFile(identity, os400SpooledFileProxy);
  }

  public OS400SpooledFile getSpooledFile(UserIdentity identity, OS400SpooledFileProxy os400SpooledFileProxy) throws ResourceUnavailableException {
    ValidationHelper.checkForNull("OS400SpooledFileProxy", os400SpooledFileProxy);
    // Uses a one-time-use connection, unlike delete and save, which use createConnectionForUser;
    // it is still released in finally.
    WrappedAS400 as400 = createOneTimeUseConnection(identity);

    OS400SpooledFile os400SpooledFile = new OS400SpooledFile();
    try
    {
      SpooledFile spooledFile = null;

      if ((as400 instanceof WrappedAS400Secure))
        spooledFile = new SpooledFile((SecureAS400)as400, os400SpooledFileProxy.getSpooledFileName(), os400SpooledFileProxy.getSpooledFileNumber(), os400SpooledFileProxy.getJobName(), os400SpooledFileProxy.getJobUser(), os400SpooledFileProxy.getJobNumber());
      else {
        spooledFile = new SpooledFile((AS400)as400, os400SpooledFileProxy.getSpooledFileName(), os400SpooledFileProxy.getSpooledFileNumber(), os400SpooledFileProxy.getJobName(), os400SpooledFileProxy.getJobUser(), os400SpooledFileProxy.getJobNumber());
      }

      // loadSpooledFile already converts its failures, which is why the
      // ResourceUnavailableException branch below rethrows them unchanged instead of wrapping them
      // again.
      loadSpooledFile(os400SpooledFile, spooledFile);
    }
    catch (ResourceUnavailableException ex) {
      throw ex;
    } catch (Exception ex) {
      String message = "Error retrieving OS400 spooled file.";
      throw new ResourceUnavailableException(message, ex);
    }
    finally {
      if (as400 != null) releaseConnection(as400);
    }
    return os400SpooledFile;
  }

  /**
   * Adapts getList to the DataSet contract by turning a JobException into a
   * ResourceUnavailableException with the same message.
   */
  public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort)
    throws ResourceUnavailableException
  {
    try
    {
      return getList(identity, filter, sort);
    } catch (JobException ex) {
      throw new ResourceUnavailableException(ex.getMessage(), ex);
    }
  }

  /**
   * Returns an open, filtered and sorted list wrapped as a DataSet. On success neither the list
   * nor the connection is closed here; both go to SpooledFileListDataSet together with this
   * manager, which it uses for copyToProxy.
   */
  public DataSet getList(UserIdentity identity, DataFilter dataFilter, SortField sort)
    throws ResourceUnavailableException, JobException
  {
    WrappedAS400 as400 = createOneTimeUseConnection(identity);
    SpooledFileOpenList list = null;
    if ((as400 instanceof WrappedAS400Secure))
      list = new SpooledFileOpenList((SecureAS400)as400);
    else {
      list = new SpooledFileOpenList((AS400)as400);
    }
    try
    {
      applyFilter(list, dataFilter);
      applySort(list, sort);

      return SpooledFileListDataSet.createDataSet(as400, list, this);
    }
    catch (JobException ex) {
      throw ex;
    } catch (ResourceUnavailableException ex) {
      throw ex;
    } catch (Exception ex) {
      // Any other failure closes the list, ignoring errors from the close, and releases the
      // connection before wrapping the cause, since the caller never receives either.
      try { list.close(); } catch (Exception localException1) {
      }
      if (as400 != null) releaseConnection(as400);
      String message = "Error retrieving OS400 spooled file proxy list.";
      throw new ResourceUnavailableException(message, ex);
    }
  }

  /**
   * Copies each filter criterion onto the open list. A null filter, or one without criteria such
   * as the "all spooled files" filter from getDataFilters, leaves the list unfiltered. Every value
   * must be a String or the whole call fails; unknown field names are ignored.
   */
  private void applyFilter(SpooledFileOpenList list, DataFilter dataFilter) throws PropertyVetoException, ResourceUnavailableException
  {
    if (dataFilter == null) return;
    FilterCriteria[] filterCriteria = dataFilter.getCriteria();

    for (int i = 0; i < filterCriteria.length; i++) {
      String fieldName = filterCriteria[i].getFieldName();
      String criteriaValue = null;

      if (!(filterCriteria[i].getValue() instanceof String)) {
        String message = "Invalid filter criteria.";
        logger.debug(message);
        throw new ResourceUnavailableException(message, null);
      }

      criteriaValue = (String)filterCriteria[i].getValue();

      if (fieldName.equals("user")) {
        list.setFilterUsers(new String[] { criteriaValue });
      }
      else if (fieldName.equals("outputQueue")) {
        // Expects "LIBRARY/QUEUE": "MYLIB/MYQ" gives library MYLIB and object MYQ, which
        // QSYSObjectPathName turns into an IFS path of type OUTQ. A value without a slash throws
        // ArrayIndexOutOfBoundsException, which getList reports as ResourceUnavailableException.
        String[] names = criteriaValue.split("/");
        String lib = names[0];
        String obj = names[1];

        QSYSObjectPathName qsysObjectPath = new QSYSObjectPathName();
        qsysObjectPath.setLibraryName(lib);
        qsysObjectPath.setObjectName(obj);
        qsysObjectPath.setObjectType("OUTQ");
        String ifsPath = qsysObjectPath.getPath();

        list.setFilterOutputQueues(new String[] { ifsPath });
      }
      else if (fieldName.equals("jobInformation")) {
        // setAll parses the job string into name, user and number, which are applied together as
        // one job filter.
        OS400JobDescriptor os400JobDescriptor = new OS400JobDescriptor();
        os400JobDescriptor.setAll(criteriaValue);

        list.setFilterJobInformation(os400JobDescriptor.getJobName(), os400JobDescriptor.getJobUser(), os400JobDescriptor.getJobNumber());
      }
      else if (fieldName.equals("status")) {
        list.setFilterStatuses(new String[] { criteriaValue });
      }
      else if (fieldName.equals("userData")) {
        list.setFilterUserData(criteriaValue);
      }
    }
  }

  /**
   * Sets one primary key chosen from the requested field code, followed by fixed tie-breaker keys
   * that are always ascending; only the primary key follows the requested direction.
   */
  private void applySort(SpooledFileOpenList list, SortField sort_in)
    throws ResourceUnavailableException
  {
    SortField sort = sort_in;

    // A null sort becomes code 11 ascending, and since 11 has no case it lands in the default
    // branch.
    if (sort == null) sort = new GenericSortField(11, SortField.SORT_ASCENDING);
    // Cleared so the keys added below are the only ones in effect on the list.
    list.clearSortFields();

    // Example: GenericSortField(3, SORT_DESCENDING) adds list key 2 descending, then keys 0, 1 and
    // 4 ascending. The numbers passed to addSortField are SpooledFileOpenList key codes and differ
    // from the codes switched on here.
    switch (sort.getField())
    {
    case 1:
      list.addSortField(6, sort.isAscending());
      list.addSortField(7, sort.isAscending());
      list.addSortField(19, true);
      list.addSortField(2, true);
      list.addSortField(4, true);

      break;
    case 2:
      list.addSortField(0, sort.isAscending());
      list.addSortField(1, true);
      list.addSortField(2, true);
      list.addSortField(4, true);

      break;
    case 3:
      list.addSortField(2, sort.isAscending());
      list.addSortField(0, true);
      list.addSortField(1, true);
      list.addSortField(4, true);

      break;
    case 4:
      list.addSortField(1, sort.isAscending());
      list.addSortField(0, true);
      list.addSortField(2, true);
      list.addSortField(4, true);

      break;
    case 5:
      list.addSortField(3, sort.isAscending());
      list.addSortField(4, true);
      list.addSortField(0, true);
      list.addSortField(1, true);
      list.addSortField(2, true);

      break;
    case 6:
      list.addSortField(4, sort.isAscending());
      list.addSortField(3, true);
      list.addSortField(0, true);
      list.addSortField(1, true);
      list.addSortField(2, true);

      break;
    case 7:
      list.addSortField(13, sort.isAscending());
      list.addSortField(12, true);
      list.addSortField(19, true);
      list.addSortField(6, true);
      list.addSortField(7, true);
      list.addSortField(2, true);
      list.addSortField(4, true);

      break;
    case 8:
      list.addSortField(12, sort.isAscending());
      list.addSortField(13, true);
      list.addSortField(19, true);
      list.addSortField(6, true);
      list.addSortField(7, true);
      list.addSortField(2, true);
      list.addSortField(4, true);

      break;
    case 9:
      list.addSortField(19, sort.isAscending());
      list.addSortField(6, true);
      list.addSortField(7, true);
      list.addSortField(2, true);
      list.addSortField(4, true);

      break;
    case 10:
      list.addSortField(15, sort.isAscending());
      list.addSortField(19, true);
      list.addSortField(6, true);
      list.addSortField(7, true);
      list.addSortField(2, true);
      list.addSortField(4, true);

      break;
    case 12:
      list.addSortField(17, sort.isAscending());
      list.addSortField(19, true);
      list.addSortField(6, true);
      list.addSortField(7, true);
      list.addSortField(2, true);
      list.addSortField(4, true);

      break;
    case 13:
      list.addSortField(10, sort.isAscending());
      list.addSortField(19, true);
      list.addSortField(6, true);
      list.addSortField(7, true);
      list.addSortField(2, true);
      list.addSortField(4, true);

      break;
    // Covers code 11 and every code without its own case, including 0 and negative values.
    default:
      list.addSortField(5, sort.isAscending());
      list.addSortField(19, true);
      list.addSortField(6, true);
      list.addSortField(7, true);
      list.addSortField(2, true);
      list.addSortField(4, true);
    }
  }

  /**
   * Fills a proxy from one open-list item, reusing the proxy passed in or creating one when it is
   * null, and returns it. Runtime failures during conversion become a BadDataException carrying
   * the partly filled proxy; other exceptions become ResourceUnavailableException.
   */
  public OS400SpooledFileProxy copyToProxy(SpooledFileListItem spooledFile, OS400SpooledFileProxy os400SpooledFileProxy)
    throws BadDataException, ResourceUnavailableException
  {
    if (spooledFile == null) {
      throw new NullPointerException("The spooled file passed in is null.");
    }

    OS400SpooledFileProxy proxy;
    if (os400SpooledFileProxy == null)
      proxy = new OS400SpooledFileProxy();
    else {
      proxy = os400SpooledFileProxy;
    }
    try
    {
      proxy.setCopiesLeftToPrint(spooledFile.getCopiesLeftToPrint());

      // Date and time strings are joined before unpacking, so DateTranslator receives one combined
      // value.
      Date d = DateTranslator.unpackDate(spooledFile.getDateOpened() + spooledFile.getTimeOpened());
      proxy.setDateFileOpened(d);

      proxy.setFormType(spooledFile.getFormType());
      proxy.setJobName(spooledFile.getJobName());
      proxy.setJobNumber(spooledFile.getJobNumber());
      proxy.setJobUser(spooledFile.getJobUser());

      // A single blank priority is read as 5; any other value must parse as an integer, so "3"
      // gives 3, while "" or "A" throws NumberFormatException and is reported as bad data.
      if (" ".equals(spooledFile.getPriority()))
      {
        proxy.setOutputPriority(5);
      }
      else
      {
        proxy.setOutputPriority(Integer.parseInt(spooledFile.getPriority()));
      }

      proxy.setOutputQueue(spooledFile.getOutputQueueName());
      proxy.setOutputQueueLibrary(spooledFile.getOutputQueueLibrary());
      // Status strings that lookupStatus does not know are stored as -99.
      proxy.setStatus(lookupStatus(spooledFile.getStatus()));
      proxy.setSpooledFileName(spooledFile.getName());
      proxy.setSpooledFileNumber(spooledFile.getNumber());
      proxy.setTotalPages(spooledFile.getTotalPages());
      proxy.setUserData(spooledFile.getUserData());
      proxy.setAuxiliaryStoragePool(spooledFile.getASP());
      // Integer division by 1024, so a size of 5000 is stored as 4.
      proxy.setSize(spooledFile.getSize() / 1024L);

      return proxy;
    } catch (RuntimeException ex) {
      ExceptionErrorList errorList = new ExceptionErrorList();
      errorList.addException(ex);
      BadDataException newEx = new BadDataException("Error copying fields into the spooled file.", proxy, errorList);
      newEx.initCause(ex);
      throw newEx;
    }
    catch (Exception ex) {
      String message = "Error retrieving spooled file information.";
      logger.debug(message, ex);
      throw new ResourceUnavailableException(message, ex);
    }
  }

  /**
   * Fills the business object in three stages: basic fields, the detailed attributes below, then
   * optional attributes. A failure in the first two stages aborts the load as
   * ResourceUnavailableException; the third stage absorbs its own errors.
   */
  private void loadSpooledFile(OS400SpooledFile os400SpooledFile, SpooledFile spooledFile)
    throws ResourceUnavailableException
  {
    try
    {
      loadSpooledFileWithBasicFields(os400SpooledFile, spooledFile);

      // "*YES" becomes true and every other string, including "*NO", false; the same rule holds
      // for the other flags below.
      if (spooledFile.getStringAttribute(11).equals("*YES"))
        os400SpooledFile.setAlignPage(true);
      else {
        os400SpooledFile.setAlignPage(false);
      }

      os400SpooledFile.setCharactersPerInch(spooledFile.getFloatAttribute(23));

      // The same combined date that the basic stage already set is set again here.
      Date d = DateTranslator.unpackDate(spooledFile.getStringAttribute(34) + spooledFile.getStringAttribute(110));
      os400SpooledFile.setDateFileOpened(d);

      os400SpooledFile.setFileBecomesAvailable(lookupFileBecomesAvailable(spooledFile.getStringAttribute(107)));

      os400SpooledFile.setFormFeed(lookupFormFeed(spooledFile.getStringAttribute(47)));

      if (spooledFile.getStringAttribute(57).equals("*YES"))
        os400SpooledFile.setHoldBeforeWritten(true);
      else {
        os400SpooledFile.setHoldBeforeWritten(false);
      }

      os400SpooledFile.setLastPagePrinted(spooledFile.getIntegerAttribute(63));
      os400SpooledFile.setLinesPerInch(spooledFile.getFloatAttribute(64));
      os400SpooledFile.setOverflowLineNumber(spooledFile.getIntegerAttribute(76));

      if (spooledFile.getStringAttribute(218).equals("*YES"))
        os400SpooledFile.setPageCountEsimate(true);
      else {
        os400SpooledFile.setPageCountEsimate(false);
      }

      int pageRangeStart = spooledFile.getIntegerAttribute(108);
      // A stored page range start of 0 is loaded as 1, so the object never holds a zero start.
      if (pageRangeStart == 0) pageRangeStart = 1;
      os400SpooledFile.setPageRangeStart(pageRangeStart);

      os400SpooledFile.setPageRangeEnd(spooledFile.getIntegerAttribute(43));

      os400SpooledFile.setPageSizeLenth(spooledFile.getFloatAttribute(78));

      os400SpooledFile.setPageSizeWidth(spooledFile.getFloatAttribute(81));

      os400SpooledFile.setPageSizeMeasurementMethod(lookupPageSizeMeasurementMethod(spooledFile.getStringAttribute(79)));

      os400SpooledFile.setPrinterDeviceType(lookupPrinterDeviceType(spooledFile.getStringAttribute(90)));

      // This attribute comes back as an IFS path; only its library and object names are kept,
      // joined as "LIB/FILE".
      QSYSObjectPathName qsysObjectPath = new QSYSObjectPathName(spooledFile.getStringAttribute(-7));

      os400SpooledFile.setPrinterFile(qsysObjectPath.getLibraryName() + "/" + qsysObjectPath.getObjectName());

      os400SpooledFile.setPrintQuality(lookupPrintQuality(spooledFile.getStringAttribute(86)));

      os400SpooledFile.setRecordLength(spooledFile.getIntegerAttribute(95));

      os400SpooledFile.setRestartPrinting(spooledFile.getIntegerAttribute(99));

      if (spooledFile.getStringAttribute(100).equals("*YES"))
        os400SpooledFile.setSaveAfterWritten(true);
      else {
        os400SpooledFile.setSaveAfterWritten(false);
      }

      os400SpooledFile.setSourceDrawer(spooledFile.getIntegerAttribute(102));
      os400SpooledFile.setSystemCreatedOn(spooledFile.getStringAttribute(188));

      os400SpooledFile.setTotalCopies(spooledFile.getIntegerAttribute(28));

      os400SpooledFile.setUnitOfMeasure(lookupUnitOfMeasure(spooledFile.getStringAttribute(114)));

      // This stage never throws, so unavailable optional attributes do not fail the whole load.
      loadSpooledFileWithProblemData(os400SpooledFile, spooledFile);
    }
    catch (ResourceUnavailableException ex) {
      throw ex;
    } catch (AS400Exception ex) {
      String messageString = OS400Utilities.convertAS400ExceptionToString(ex);
      logger.debug(messageString, ex);
      throw new ResourceUnavailableException(messageString, ex);
    } catch (Exception ex) {
      String message = "Error loading spooled file object.";
      logger.debug(message, ex);
      throw new ResourceUnavailableException(message, ex);
    }
  }

  /**
   * Fills the fields the list view also shows: key values, status, queue, priority, counts and
   * user data. Any failure becomes ResourceUnavailableException, carrying the host message text
   * when the cause is an AS400Exception.
   */
  private void loadSpooledFileWithBasicFields(OS400SpooledFile os400SpooledFile, SpooledFile spooledFile) throws ResourceUnavailableException
  {
    try
    {
      os400SpooledFile.setCopiesLeftToPrint(spooledFile.getIntegerAttribute(29));
      Date d = DateTranslator.unpackDate(spooledFile.getStringAttribute(34) + spooledFile.getStringAttribute(110));
      os400SpooledFile.setDateFileOpened(d);

      os400SpooledFile.setFormType(spooledFile.getStringAttribute(48));
      os400SpooledFile.setJobName(spooledFile.getStringAttribute(59));
      os400SpooledFile.setJobNumber(spooledFile.getStringAttribute(60));
      os400SpooledFile.setJobUser(spooledFile.getStringAttribute(62));
      os400SpooledFile.setOutputPriority(OS400Utilities.convertObjectToInt(spooledFile.getStringAttribute(72)));

      // This attribute is an IFS path; its object and library names become the output queue and
      // its library.
      QSYSObjectPathName qsysObjectPath = new QSYSObjectPathName(spooledFile.getStringAttribute(-6));

      os400SpooledFile.setOutputQueue(qsysObjectPath.getObjectName());
      os400SpooledFile.setOutputQueueLibrary(qsysObjectPath.getLibraryName());

      os400SpooledFile.setStatus(lookupStatus(spooledFile.getStringAttribute(106)));
      os400SpooledFile.setSpooledFileName(spooledFile.getStringAttribute(104));
      os400SpooledFile.setSpooledFileNumber(spooledFile.getIntegerAttribute(105));
      os400SpooledFile.setTotalPages(spooledFile.getIntegerAttribute(111));
      os400SpooledFile.setUserData(spooledFile.getStringAttribute(116));
    }
    catch (AS400Exception ex) {
      String messageString = OS400Utilities.convertAS400ExceptionToString(ex);
      logger.debug(messageString, ex);
      throw new ResourceUnavailableException(messageString, ex);
    } catch (Exception ex) {
      String message = "Error loading spooled file proxy object.";
      logger.debug(message, ex);
      throw new ResourceUnavailableException(message, ex);
    }
  }

  /**
   * Reads attributes that may be unavailable and never throws. If any read in the first block
   * fails, all five of its fields are overwritten with -98, or null for the date, so they can be
   * told from real values; the device type falls back to "PRINTER" independently.
   */
  private void loadSpooledFileWithProblemData(OS400SpooledFile os400SpooledFile, SpooledFile spooledFile)
  {
    try
    {
      os400SpooledFile.setAccountingCode(spooledFile.getStringAttribute(265));
      os400SpooledFile.setAuxiliaryStoragePool(spooledFile.getIntegerAttribute(252));
      // Only a date attribute is read here, and the fixed "0000" is passed as the time part.
      Date d = DateTranslator.unpackDate(spooledFile.getStringAttribute(269), "0000");
      os400SpooledFile.setDateFileLastUsed(d);

      String lib = spooledFile.getStringAttribute(271);
      String pgm = spooledFile.getStringAttribute(272);
      // The program is reported as "LIB/PGM" only when a program name exists; a null or empty name
      // gives "".
      if ((pgm != null) && (!pgm.equals("")))
        os400SpooledFile.setProgramThatOpenedFile(new StringBuilder().append(lib).append("/").append(pgm).toString());
      else {
        os400SpooledFile.setProgramThatOpenedFile("");
      }
      int size = spooledFile.getIntegerAttribute(310);
      int sizeMultiplier = spooledFile.getIntegerAttribute(311);
      // Multiplies before dividing, so size 3 with multiplier 4096 gives 12288 / 1024 = 12.
      os400SpooledFile.setSize(size * sizeMultiplier / 1024);
    } catch (Exception ex) {
      os400SpooledFile.setAccountingCode("-98");
      os400SpooledFile.setAuxiliaryStoragePool(-98);
      os400SpooledFile.setDateFileLastUsed(null);
      os400SpooledFile.setProgramThatOpenedFile("-98");
      os400SpooledFile.setSize(-98L);

      String message = "Error retrieving some spooled file attributes.";
      logger.debug(message, ex);
    }
    try
    {
      os400SpooledFile.setDeviceType(spooledFile.getStringAttribute(40));
    } catch (Exception ex) {
      os400SpooledFile.setDeviceType("PRINTER");

      String message = "Error retrieving some spooled file attributes.";
      logger.debug(message, ex);
    }
  }

  /**
   * Maps the system status string to the integer code the business objects hold, from 0 for
   * *CLOSED to 11 for *FINISHED, and -99 for anything else. A null string throws
   * NullPointerException.
   */
  private int lookupStatus(String statusString)
  {
    int status = 0;
    if (statusString.equals("*CLOSED"))
      status = 0;
    else if (statusString.equals("*DEFERRED"))
      status = 1;
    else if (statusString.equals("*HELD"))
      status = 2;
    else if (statusString.equals("*MESSAGE"))
      status = 3;
    else if (statusString.equals("*OPEN"))
      status = 4;
    else if (statusString.equals("*PENDING"))
      status = 5;
    else if (statusString.equals("*PRINTER"))
      status = 6;
    else if (statusString.equals("*READY"))
      status = 7;
    else if (statusString.equals("*SAVED"))
      status = 8;
    else if (statusString.equals("*SENDING"))
      status = 9;
    else if (statusString.equals("*WRITING"))
      status = 10;
    else if (statusString.equals("*FINISHED"))
      status = 11;
    else {
      status = -99;
    }
    return status;
  }

  /**
   * *IMMED gives 0, *FILEEND 1, *JOBEND 2, anything else -99; null input throws
   * NullPointerException.
   */
  private int lookupFileBecomesAvailable(String input) {
    int output = 0;

    if (input.equals("*IMMED"))
      output = 0;
    else if (input.equals("*FILEEND"))
      output = 1;
    else if (input.equals("*JOBEND"))
      output = 2;
    else
      output = -99;
    return output;
  }

  /**
   * Codes 0 to 5 follow the order of the checks below; any other string gives -99.
   */
  private int lookupPrinterDeviceType(String input)
  {
    int output = 0;

    if (input.equals("*SCS"))
      output = 0;
    else if (input.equals("*IPDS"))
      output = 1;
    else if (input.equals("*AFPDS"))
      output = 2;
    else if (input.equals("*LINE"))
      output = 3;
    else if (input.equals("*AFPDSLINE"))
      output = 4;
    else if (input.equals("*USERASCII"))
      output = 5;
    else
      output = -99;
    return output;
  }

  /**
   * *ROWCOL gives 0, *UOM 1, anything else -99.
   */
  private int lookupPageSizeMeasurementMethod(String input) {
    int output = 0;

    if (input.equals("*ROWCOL"))
      output = 0;
    else if (input.equals("*UOM"))
      output = 1;
    else
      output = -99;
    return output;
  }

  /**
   * These codes must stay in step with the print quality switch in buildPrintParameterList, which
   * turns 0 to 4 back into the same strings.
   */
  private int lookupPrintQuality(String input)
  {
    int output = 0;

    if (input.equals("*STD"))
      output = 0;
    else if (input.equals("*DRAFT"))
      output = 1;
    else if (input.equals("*NLQ"))
      output = 2;
    else if (input.equals("*DEVD"))
      output = 3;
    else if (input.equals("*FASTDRAFT"))
      output = 4;
    else
      output = -99;
    return output;
  }

  /**
   * These codes must stay in step with the form feed switch in buildPrintParameterList, which
   * turns 0 to 4 back into the same strings.
   */
  private int lookupFormFeed(String input) {
    int output = 0;

    if (input.equals("*CONT"))
      output = 0;
    else if (input.equals("*CONT2"))
      output = 1;
    else if (input.equals("*CUT"))
      output = 2;
    else if (input.equals("*AUTOCUT"))
      output = 3;
    else if (input.equals("*DEVD"))
      output = 4;
    else
      output = -99;
    return output;
  }

  /**
   * *INCH gives 0, *CM 1, anything else -99.
   */
  private int lookupUnitOfMeasure(String input) {
    int output = 0;

    if (input.equals("*INCH"))
      output = 0;
    else if (input.equals("*CM"))
      output = 1;
    else
      output = -99;
    return output;
  }

  /**
   * Returns the file's line data as a DataSet, for SCS files only. On success the connection goes
   * to SpooledFileLineDataSet and is not released here; on every failure path it is released
   * before the exception leaves.
   */
  public DataSet getSpooledFileLineData(UserIdentity identity, OS400SpooledFileProxy os400SpooledFileProxy)
    throws ResourceUnavailableException, IllegalArgumentException, NotAuthorizedException
  {
    ValidationHelper.checkForNull("OS400SpooledFileProxy", os400SpooledFileProxy);
    WrappedAS400 as400 = createConnectionForUser(identity);
    SpooledFile spooledFile = null;

    if ((as400 instanceof WrappedAS400Secure))
      spooledFile = new SpooledFile((SecureAS400)as400, os400SpooledFileProxy.getSpooledFileName(), os400SpooledFileProxy.getSpooledFileNumber(), os400SpooledFileProxy.getJobName(), os400SpooledFileProxy.getJobUser(), os400SpooledFileProxy.getJobNumber());
    else {
      spooledFile = new SpooledFile((AS400)as400, os400SpooledFileProxy.getSpooledFileName(), os400SpooledFileProxy.getSpooledFileNumber(), os400SpooledFileProxy.getJobName(), os400SpooledFileProxy.getJobUser(), os400SpooledFileProxy.getJobNumber());
    }
    try
    {
      // The same attribute that loadSpooledFile passes to lookupPrinterDeviceType; any value other
      // than "*SCS" is rejected with IllegalArgumentException.
      if (!spooledFile.getStringAttribute(90).equals("*SCS")) {
        throw new IllegalArgumentException("Cannot view data from non-SCS spooled files.");
      }

      return SpooledFileLineDataSet.createDataSet(as400, spooledFile, this);
    }
    catch (IllegalArgumentException ex) {
      if (as400 != null) releaseConnection(as400);
      throw ex;
    } catch (NotAuthorizedException ex) {
      if (as400 != null) releaseConnection(as400);
      throw ex;
    } catch (Exception ex) {
      if (as400 != null) releaseConnection(as400);
      String message = "Error retrieving OS400 spooled file proxy list.";
      throw new ResourceUnavailableException(message, ex);
    }
  }

  /**
   * Validates the object before opening a connection, then writes the changeable attributes in one
   * setAttributes call. IllegalArgumentException, including the missing output queue case, reaches
   * the caller unwrapped; the connection is released in finally.
   */
  public void save(UserIdentity identity, OS400SpooledFile os400SpooledFile) throws ResourceUnavailableException
  {
    ValidationHelper.checkForNull("OS400SpooledFile", os400SpooledFile);
    os400SpooledFile.validate();
    WrappedAS400 as400 = createConnectionForUser(identity);
    try
    {
      SpooledFile spooledFile = null;

      if ((as400 instanceof WrappedAS400Secure))
        spooledFile = new SpooledFile((SecureAS400)as400, os400SpooledFile.getSpooledFileName(), os400SpooledFile.getSpooledFileNumber(), os400SpooledFile.getJobName(), os400SpooledFile.getJobUser(), os400SpooledFile.getJobNumber());
      else {
        spooledFile = new SpooledFile((AS400)as400, os400SpooledFile.getSpooledFileName(), os400SpooledFile.getSpooledFileNumber(), os400SpooledFile.getJobName(), os400SpooledFile.getJobUser(), os400SpooledFile.getJobNumber());
      }
      PrintParameterList parms = new PrintParameterList();
      buildPrintParameterList(identity, os400SpooledFile, parms);

      spooledFile.setAttributes(parms);
    }
    catch (IllegalArgumentException ex) {
      throw ex;
    }
    catch (AS400Exception ex) {
      String messageString = OS400Utilities.convertAS400ExceptionToString(ex);
      logger.debug(messageString, ex);
      throw new ResourceUnavailableException(messageString, ex);
    } catch (Exception ex) {
      String message = "Error applying changes to OS400 spooled file.";
      logger.debug(message, ex);
      throw new ResourceUnavailableException(message, ex);
    } finally {
      if (as400 != null) releaseConnection(as400);
    }
  }

  /**
   * Builds the attribute list for save, reversing the load mapping for the fields that can change.
   * Integer codes outside the known range, such as -99 from an unrecognised value at load time,
   * leave the matching parameter unset.
   */
  private void buildPrintParameterList(UserIdentity identity, OS400SpooledFile os400SpooledFile, PrintParameterList parms)
  {
    if (os400SpooledFile.isAlignPage())
      parms.setParameter(11, "*YES");
    else {
      parms.setParameter(11, "*NO");
    }
    parms.setParameter(28, os400SpooledFile.getCopiesLeftToPrint());

    String formFeedParm = null;
    int formFeed = os400SpooledFile.getFormFeed();
    switch (formFeed)
    {
    case 0:
      formFeedParm = "*CONT";
      break;
    case 1:
      formFeedParm = "*CONT2";
      break;
    case 2:
      formFeedParm = "*CUT";
      break;
    case 3:
      formFeedParm = "*AUTOCUT";
      break;
    case 4:
      formFeedParm = "*DEVD";
      break;
    }
    if (formFeedParm != null) {
      parms.setParameter(47, formFeedParm);
    }
    if (os400SpooledFile.getFormType() != null) {
      parms.setParameter(48, os400SpooledFile.getFormType());
    }
    parms.setParameter(72, os400SpooledFile.getOutputPriority());

    String outq = os400SpooledFile.getOutputQueue();
    String outqLib = os400SpooledFile.getOutputQueueLibrary();

    // The output queue must exist for this identity, otherwise save fails with a localized message
    // naming library and queue. Parameters are only sent later by setAttributes, so nothing has
    // been written when this throws.
    if (os400UtilitiesAM.objectExists(identity, outq, outqLib, "OUTQ"))
    {
      QSYSObjectPathName qsysObjectPath = new QSYSObjectPathName(outqLib, outq, "OUTQ");

      parms.setParameter(-6, qsysObjectPath.getPath());
    }
    else {
      throw new IllegalArgumentException(rbh.getMsg("output_queue_not_exist", outqLib, outq));
    }

    String printQualityParm = null;
    int printQuality = os400SpooledFile.getPrintQuality();
    switch (printQuality)
    {
    case 0:
      printQualityParm = "*STD";
      break;
    case 1:
      printQualityParm = "*DRAFT";
      break;
    case 2:
      printQualityParm = "*NLQ";
      break;
    case 3:
      printQualityParm = "*DEVD";
      break;
    case 4:
      printQualityParm = "*FASTDRAFT";
    }
    if (printQualityParm != null) {
      parms.setParameter(86, printQualityParm);
    }
    parms.setParameter(108, os400SpooledFile.getPageRangeStart());
    parms.setParameter(43, os400SpooledFile.getPageRangeEnd());

    // A restart value of -3 is left out of the parameter list.
    if (os400SpooledFile.getRestartPrinting() != -3) {
      parms.setParameter(99, os400SpooledFile.getRestartPrinting());
    }
    if (os400SpooledFile.isSaveAfterWritten())
      parms.setParameter(100, "*YES");
    else {
      parms.setParameter(100, "*NO");
    }
    // Form type and user data are only added when non-null, so a null sends no value for them.
    if (os400SpooledFile.getUserData() != null)
      parms.setParameter(116, os400SpooledFile.getUserData());
  }

  /**
   * Two predefined filters: the first limits the list to user *CURRENT, the second has no
   * criteria, so applyFilter leaves the list unfiltered. Names come from the resource bundle.
   */
  public DataFilter[] getDataFilters()
  {
    DataFilter[] dataFilter = new DataFilter[2];

    DataFilter currentUser = new DataFilter();
    currentUser.addCriteria(new FilterCriteria("user", "*CURRENT", 0));
    currentUser.setDataFilterName(rbh.getText("current_user"));
    dataFilter[0] = currentUser;

    dataFilter[1] = new DataFilter(rbh.getText("all_spooled_files"));

    return dataFilter;
  }

  /**
   * Each field's key matches a name applyFilter recognises; the output queue field offers *LIBL
   * and *CURLIB as library choices.
   */
  public FilterField[] getFilterFields()
  {
    FilterField[] fields = new FilterField[5];

    fields[0] = new FilterFieldString(rbh.getStdMsg("user_noun"), "user", 10, true, false, 1, new String[] { "0" });
    fields[1] = new FilterFieldList(rbh.getStdMsg("status"), "status", OS400SpooledFile.getStatusDescriptions(), OS400SpooledFile.getStatusValues(), "0");

    fields[2] = new FilterFieldOS400QualifiedObject(rbh.getText("output_queue"), "outputQueue", new String[] { "*LIBL", "*CURLIB" });

    fields[3] = new FilterFieldOS400JobDescriptor(rbh.getText("job_information"), "jobInformation");
    fields[4] = new FilterFieldString(rbh.getText("user_data"), "userData", 10, true, false, 1, new String[] { "0" });

    return fields;
  }

  /**
   * Returns the instance's array itself, so a caller changing an entry changes what later callers
   * of this instance see.
   */
  public SortField[] getSortFields()
  {
    return SORT_FIELDS;
  }

  public int getFirstLineNumberOfPage(int pageNumber, OS400SpooledFileProxy os400SpooledFileProxy)
  {
    return pageNumber * 68 - 67;
  }
}
