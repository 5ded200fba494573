package com.elratia.network.core.reporting;

import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.IIFSFileManager;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.as400.util.OS400ObjectValidator;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.NetworkVersionedObject;
import com.elratia.network.core.dm.CommonAM;
import com.elratia.network.core.dm.NetworkMRHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractReportInfo extends NetworkVersionedObject
{ 
   private static ResourceBundleHandler      rbh                     = ResourceBundleHandler.getHandler(AbstractReportInfo.class);

   // SID for serialization
   private static final long                 serialVersionUID        = -4096646565879820346L;

   // Local logging handle
   private static Logger                     logger                  = LogManager.getLogger(AbstractReportInfo.class);

   // Output types, 0 = html, 1 = spooled file
   public static final int                   OUTPUT_HTML             = 0;
   public static final int                   OUTPUT_SPLF             = 1;

   // Default IFS output path
   public static final String                dftIFSPath              = "/Help Systems/Robot NETWORK/reports";  //$NON-NLS-1$

   // Identifier used to look up the data managers for validation and the ASP group
   private BasicIdentifier                   dmBasicID               = null;

   // This is the identifier of the host where this report runs
   private ProductIID                        hostID                  = null;
   private CommonAM                          commonAM                = null;
   // The output type.  This can be OUTPUT_HTML or OUTPUT_SPLF.
   private int                               outputType              = OUTPUT_HTML;

   // The IFS path for the output file.  This is the default IFS path
   private String                            outputPath              = dftIFSPath;
   private String                            aspGroupName            = "";                  //$NON-NLS-1$

   private String                            outputPathASP           = dftIFSPath;

   // Spooled file values for the output
   private String                            outq                    = "";                  //$NON-NLS-1$
   private String                            outqLib                 = "";                  //$NON-NLS-1$

   // Property that determines if this is a consolidated report of all hosts.
   private boolean                           consolidatedReport      = false;

   // OS/400 library used to qualify the RBNRUNRPT command
   private String                            hostLibrary;

   // Current user
   private UserIdentity                      currentUser             = null;

   private String                            systemName;

   /**
    * Abstract method that returns the label used for the report name.
    * 
    * @return The report name.
    */
   public abstract String getName();

   /**
    * Abstract method that returns the label used for the report description.
    * 
    * @return The report description.
    */
   public abstract String getDescription();

   /**
    * Abstract method that returns the report key for the report.
    * 
    * @return The report key.
    */
   public abstract String getReportXRKey();

   /**
    * Abstract method that returns the default schedule name.
    * 
    * @return The default schedule name.
    */
   public abstract String getDefaultScheduleJobName();

   /**
    * Abstract method that returns the default schedule description.
    * 
    * @return The schedule description.
    */
   public abstract String getDefaultScheduleDescription();

   public String getSystemName()
   {
      return systemName;
   }

   public void setSystemName(String systemName)
   {
      // Null is rejected, while an empty name is accepted.
      if (systemName == null)
      {
         throw new NullPointerException("System Name cannot be null."); //$NON-NLS-1$
      }
      this.systemName = systemName;
   }

   /**
    * Method that validates the report options set on the report.
    */
   public abstract void validateParms();

   /**
    * Method that loads the report option values.
    * 
    * @param options The report option parm string.
    */
   public abstract void loadReportParms(String options);

   /**
    * Method that formats the report option parameter string.
    * 
    * @return The report option parm string.
    */
   public abstract String formatReportParms();

   /**
    * Method that returns an instance of the report definition class for the given writer.
    * 
    * @param writer The writer that will be used to write the definition.
    * @return The instance of the report definition.
    */
   public abstract AbstractReportDefinition getReportDef(AbstractReportWriter writer);

   /**
    * Helper method used to return the OS/400 command to run this report.
    * 
    * @return The run report command.
    */
   public String getReportCommand()
   {
      // The report key is the simple class name of the concrete subclass. Renaming a subclass
      // therefore changes the RPTKEY it sends.
      String className = this.getClass().getName();

      if (className.lastIndexOf(".") > -1) //$NON-NLS-1$
      {
         className = className.substring(className.lastIndexOf(".") + 1); //$NON-NLS-1$
      }
      // With no host library set, RBNRUNRPT is left unqualified. Otherwise the trimmed library
      // name prefixes the command, as in "LIB/RBNRUNRPT ...". The parameters are inserted into
      // quoted text without escaping.
      if ((hostLibrary == null) || (hostLibrary.length() <= 0))
      {
         return "RBNRUNRPT RPTKEY('" + className + "') OUTPUT('" + formatOutputParameter() + "') RPTPARMS('" + formatReportParms() + "')";  //$NON-NLS-2$ //$NON-NLS-4$
      }
      else
      {
         return hostLibrary.trim() + "/RBNRUNRPT RPTKEY('" + className + "') OUTPUT('" + formatOutputParameter() + "') RPTPARMS('" + formatReportParms() + "')";  //$NON-NLS-3$ //$NON-NLS-6$
      }
   }

   public void setHostID(ProductIID hostID)
   {
      this.hostID = hostID;
   }

   public void setHostLibrary(String hostLibrary)
   {
      this.hostLibrary = hostLibrary;
   }

   public ProductIID getHostID()
   {
      return hostID;
   }

   public String getHostLibrary()
   {
      return hostLibrary;
   }

   public BasicIdentifier getDmBasicID()
   {
      return dmBasicID;
   }

   public void setDmBasicID(BasicIdentifier dmBasicID)
   {
      this.dmBasicID = dmBasicID;
   }

   public String getOutq()
   {
      return outq;
   }

   public void setOutq(String outq)
   {
      if (outq == null)
      {
         throw new NullPointerException("Output Queue cannot be null."); //$NON-NLS-1$
      }
      // Names are stored trimmed and uppercased, and are limited to 10 characters after trimming.
      // Example: " myq " is stored as "MYQ".
      outq = outq.trim().toUpperCase();
      if (outq.length() > 10)
      {
         throw new IllegalArgumentException(rbh.getMsg("output_queue_exceeds_max")); //$NON-NLS-1$
      }
      this.outq = outq;
   }

   public void setOutqLib(String outqLib)
   {
      if (outqLib == null)
      {
         throw new NullPointerException("Output Queue library cannot be null."); //$NON-NLS-1$
      }
      outqLib = outqLib.trim().toUpperCase();
      if (outqLib.length() > 10)
      {
         throw new IllegalArgumentException(rbh.getMsg("output_queue_library_exceeds_max")); //$NON-NLS-1$
      }
      this.outqLib = outqLib;
   }

   public String getOutqLib()
   {
      return outqLib;
   }

   public void setConsolidatedReport(boolean consolidated)
   {
      this.consolidatedReport = consolidated;
   }

   public boolean isConsolidatedReport()
   {
      return consolidatedReport;
   }

   /**
    * Builds a local path under the user's home directory using backslash separators, named after
    * getName(). The extension is appended after a dot only when it is non-blank; a null extension
    * throws NullPointerException.
    */
   public String getFilePath(String extension)
   {
      String path = System.getProperty("user.home") + "\\Help Systems\\Robot NETWORK 13\\" + this.getName(); //$NON-NLS-1$ //$NON-NLS-2$
      if (extension.trim().length() > 0)
      {
         return path + "." + extension; //$NON-NLS-1$
      }
      else
      {
         return path;
      }
   }

   /**
    * Method that formats the host parameter value for the report string
    * 
    * @return The host parameter value.
    */
   public String formatHostParameter()
   {
      // Consolidated reports cover all hosts, so they have no single host ID to format.
      if (isConsolidatedReport())
      {
         throw new IllegalStateException("Consolidated reports cannot return a host parameter."); //$NON-NLS-1$
      }

      if (hostID == null)
      {
         throw new IllegalStateException("The host is not set."); //$NON-NLS-1$
      }

      return String.valueOf(hostID.getID());
   }

   /**
    * Method that loads a host parameter value from the report string.
    * 
    * @param hostParm The host parameter value.
    */
   public void loadHostParameter(String hostParm)
   {
      if (hostParm == null)
      {
         throw new NullPointerException("Host parameter cannot be null."); //$NON-NLS-1$
      }

      logger.trace("Loading host parameter: " + hostParm); //$NON-NLS-1$

      // Since the product host rec id is an int, we must check for a valid number
      int host = 0;
      try
      {
         // Accepts only a base-10 int with an optional sign, for example "12" or "-3". Any other
         // text is rethrown as IllegalArgumentException.
         host = Integer.parseInt(hostParm);
      }
      catch (NumberFormatException nfe)
      {
         throw new IllegalArgumentException("The host parameter is not a valid integer: " + hostParm); //$NON-NLS-1$
      }

      hostID = new ProductIID(host);
   }

   /**
    * Method used to format the output parameter string
    * 
    * @return The output parameter string
    */
   public String formatOutputParameter()
   {
      // Any output type other than OUTPUT_SPLF is formatted as HTML. The path comes from
      // getOutputPath, not from the stored outputPath.
      if (outputType == OUTPUT_SPLF)
      {
         return "S-" + outqLib + "/" + outq; //$NON-NLS-1$ //$NON-NLS-2$
      }
      else
      {
         // This is the default on output parms.
         return "H-" + getOutputPath(); //$NON-NLS-1$
      }
   }

   /**
    * Method used to load the output parameter value from the report string.
    * 
    * @param outParm The output parameter value
    */
   public void loadOutputParameter(String outParm)
   {
      if (outParm == null)
      {
         throw new NullPointerException("Output parameter cannot be null."); //$NON-NLS-1$
      }
      // Remove spaces before or after output value
      String op = outParm.trim();

      logger.trace("Loading output parameter: " + op); //$NON-NLS-1$

      // The prefix match is case sensitive, so "s-" or "h-" is rejected.
      if (op.startsWith("S-")) //$NON-NLS-1$
      {
         // The type is set before the value is parsed. A parse failure therefore leaves the new
         // type together with the old queue or path values.
         setOutputType(AbstractReportInfo.OUTPUT_SPLF);
         loadOuputParm_SPLF(op);
      }
      else if (op.startsWith("H-")) //$NON-NLS-1$
      {
         setOutputType(AbstractReportInfo.OUTPUT_HTML);
         loadOuputParm_HTML(op);
      }
      else
      {
         throw new IllegalArgumentException("The output parameter must start with S- or H-."); //$NON-NLS-1$
      }
   }

   /**
    * Load the spooled file output parameter
    * 
    * @param parm The output parameter, starting with S-
    */
   private void loadOuputParm_SPLF(String parm)
   {
      // The hint mentions S-*JOBD, but a value without a slash is rejected below.
      String splfHint = "The spooled file output parameter must be S-[library]/[outq] or S-*JOBD."; //$NON-NLS-1$

      // Verify more than S- is on the parm.
      if (parm.length() <= 2)
      {
         throw new IllegalArgumentException("An output queue must be specified on the output parameter. " + splfHint); //$NON-NLS-1$
      }

      // Get the string after S- and trim it.
      String oqParm = parm.substring(2).trim();

      // Verify that there is only one / on the string and it is not the first or last character.
      int slashPos = oqParm.indexOf("/"); //$NON-NLS-1$
      if (slashPos == -1)
      {
         throw new IllegalArgumentException("No / in spooled file parameter. " + splfHint); //$NON-NLS-1$
      }
      if (slashPos == 0)
      {
         throw new IllegalArgumentException("No output queue library specified in output parameter. " + splfHint); //$NON-NLS-1$
      }
      if (slashPos == oqParm.length() - 1)
      {
         throw new IllegalArgumentException("No output queue specified in output parameter. " + splfHint); //$NON-NLS-1$
      }
      if (slashPos != oqParm.lastIndexOf("/")) //$NON-NLS-1$
      {
         throw new IllegalArgumentException("More than one / in spooled file output parameter. " + splfHint); //$NON-NLS-1$
      }

      // The library is set before the queue. If the queue name is invalid, the library has already
      // changed.
      setOutqLib(oqParm.substring(0, slashPos));
      setOutq(oqParm.substring(slashPos + 1));
   }

   /**
    * Load the HTML output parameter
    * 
    * @param parm The output parameter, starting with H-
    */
   private void loadOuputParm_HTML(String parm)
   {
      String htmlHint = "The html IFS output parameter must be H-[/just/some/path]."; //$NON-NLS-1$

      // Verify more than H- is on the parm.
      if (parm.length() <= 2)
      {
         throw new IllegalArgumentException("An html IFS path must be specified on the output parameter. " + htmlHint); //$NON-NLS-1$
      }

      // Set the output path value.
      this.outputPath = parm.substring(2);
   }

   /**
    * Method used to validate the report specific variables.
    * 
    * @param userID The report owner.
    * @throws IllegalArgumentException if any variable is invalid.
    * @throws ResourceUnavailableException if a resource that must be verified is not.
    */
   public void validate(UserIdentity userID) throws IllegalArgumentException, ResourceUnavailableException
   {
      /************************************************/
      /** Verify Spooled file parameters if set **/
      /************************************************/
      if (outputType == OUTPUT_SPLF)
      {
         // setOutq and setOutqLib store trimmed, uppercased values no longer than 10 characters.
         // The empty string means the value was never set.
         if (outq.length() < 1)
         {
            throw new IllegalArgumentException(rbh.getMsg("output_queue_required")); //$NON-NLS-1$
         }
         if (outqLib.length() < 1)
         {
            throw new IllegalArgumentException(rbh.getMsg("output_queue_library_required")); //$NON-NLS-1$
         }

         // Verify the output library and output queue
         try
         {
            // Checks name syntax before any system lookup, so malformed names fail fast without a
            // remote call.
            OS400ObjectValidator.validateQualifiedName(outqLib + "/" + outq, null, false); //$NON-NLS-1$
         }
         catch (Exception ex)
         {
            throw new IllegalArgumentException(rbh.getMsg("invalid_qualified_queue_name", outqLib, outq));  //$NON-NLS-1$
         }

         // Validate the output queue
         OS400SupportDM os400SupDM = AS400MRHelper.getOS400SupportDM(getDmBasicID());
         OS400Object os400Object = new OS400Object();

         // First verify the library
         os400Object.setLibrary("QSYS"); //$NON-NLS-1$
         os400Object.setObject(outqLib);
         os400Object.setType("*LIB"); //$NON-NLS-1$

         boolean isValid = false;
         // Since this is a user supplied object use the current user passed in as the user profile.
         outputPath = getOutputPath();
         try
         {
            isValid = os400SupDM.validOS400ObjectExists(userID, os400Object);
         }
         catch (Exception ex)
         {
            throw new ResourceUnavailableException("Unable to verify the existence of library " + outqLib, ex); //$NON-NLS-1$
         }

         if (!isValid)
         {
            throw new IllegalArgumentException(rbh.getMsg("output_queue_library_not_exist", outqLib)); //$NON-NLS-1$
         }

         // Now verify the output queue and its library
         os400Object.setLibrary(outqLib);
         os400Object.setObject(outq);
         os400Object.setType("*OUTQ"); //$NON-NLS-1$

         isValid = false;
         try
         {
            // Since this is a user supplied object use the current user passed in as the user profile.
            isValid = os400SupDM.validOS400ObjectExists(userID, os400Object, true);
         }
         catch (Exception ex)
         {
            String errorText = "The Output Queue " + outq + " in library " + outqLib + " could not be validated."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            logger.debug(errorText, ex);
            throw new ResourceUnavailableException(errorText, ex);
         }

         if (!isValid)
         {
            throw new IllegalArgumentException(rbh.getMsg("output_queue_not_exist_in_library", outq, outqLib)); //$NON-NLS-1$
         }
      }

      /************************************************/
      /** Verify HTML file parameters if set **/
      /************************************************/
      else if (outputType == OUTPUT_HTML)
      {
         if (outputPath.length() < 1)
         {
            throw new IllegalArgumentException(rbh.getMsg("ifs_output_path_required")); //$NON-NLS-1$
         }
         if (!outputPath.startsWith("/")) //$NON-NLS-1$
         {
            throw new IllegalArgumentException(rbh.getMsg("not_start_with_slash")); //$NON-NLS-1$
         }
         // Only the root "/" may end with a slash. Example: "/a/b/" is rejected while "/" is
         // accepted.
         if ((outputPath.length() > 1) && outputPath.endsWith("/")) //$NON-NLS-1$
         {
            throw new IllegalArgumentException(rbh.getMsg("only_root_end_with_slash")); //$NON-NLS-1$
         }
         if (outputPath.indexOf("//") != -1) //$NON-NLS-1$
         {
            throw new IllegalArgumentException(rbh.getMsg("contains_joined_slashes")); //$NON-NLS-1$
         }

         // Now validate the path
         boolean isValid = false;
         IIFSFileManager ifsFileDM = AS400MRHelper.getIIFSFileManager(getDmBasicID());
         try
         {
            // Since this is a user supplied object use the current user passed in as the user profile.
            isValid = ifsFileDM.isValidDirectory(userID, outputPath);
         }
         catch (Exception ex)
         {
            String errorText = "The IFS Output Path " + outputPath + " could not be validated."; //$NON-NLS-1$ //$NON-NLS-2$
            logger.debug(errorText, ex);
            throw new ResourceUnavailableException(errorText, ex);
         }

         if (!isValid)
         {
            throw new IllegalArgumentException(rbh.getMsg("invalid_ifs_output_path", outputPath)); //$NON-NLS-1$
         }
      }
   }

   /**
    * Always rebuilds the path from the default IFS path and the ASP group read from RBNAPPINST.
    * Any value stored by setOutputPath or loadOutputParameter is ignored here. If the lookup
    * fails, *NONE is used and the plain default path is returned. Example: group IASP1 gives
    * "/IASP1/Help Systems/Robot NETWORK/reports".
    */
   public String getOutputPath()
   {
      // This method will retrieve the default asp group
      // for the current application group on the i.
      commonAM = NetworkMRHelper.getCommonAM(dmBasicID);

      // Get the default ASP group on the current i
      try
      {
         aspGroupName = commonAM.getASPGroupFromRBNAPPINST();
         logger.debug("ASPGroup from RBNAPPINST is " + aspGroupName); //$NON-NLS-1$
      }
      catch (Exception ex)
      {
         aspGroupName = "*NONE"; //$NON-NLS-1$
      }

      // We now have the ASP group name
      // check for *NONE
      if ("*NONE".equals(aspGroupName)) //$NON-NLS-1$
      {
         outputPathASP = dftIFSPath;
      }
      else
      // If we have an ASP name, then prefix the outputPath with '/<name>'
      {
         // Prefixing the group name puts the path under that ASP's IFS root.
         outputPathASP = '/' + aspGroupName + dftIFSPath;
      }
      return outputPathASP;
   }

   public void setOutputPath(String outputPath)
   {
      ValidationHelper.checkForNull("Output Path", outputPath); //$NON-NLS-1$
      this.outputPath = outputPath.trim();
   }

   public int getOutputType()
   {
      return outputType;
   }

   public void setOutputType(int outputType)
   {
      this.outputType = outputType;
   }

   public UserIdentity getCurrentUser()
   {
      return currentUser;
   }

   public void setCurrentUser(UserIdentity currentUser)
   {
      // Both branches simply store the argument, so null clears the current user.
      if (currentUser == null)
      {
         this.currentUser = null;
      }
      else
      {
         this.currentUser = currentUser;
      }
   }

   /**************************************************************/
   // Date Selection Types                                 //
   /**************************************************************/
   public static final String       DATE_TYPE_ALL                  = "0";                     //$NON-NLS-1$
   public static final String       DATE_TYPE_TODAY                = "1";                     //$NON-NLS-1$
   public static final String       DATE_TYPE_MONTH_TO_DATE        = "2";                     //$NON-NLS-1$
   public static final String       DATE_TYPE_YEAR_TO_DATE         = "3";                     //$NON-NLS-1$
   public static final String       DATE_TYPE_BEFORE_DATE          = "4";                     //$NON-NLS-1$
   public static final String       DATE_TYPE_AFTER_DATE           = "5";                     //$NON-NLS-1$
   public static final String       DATE_TYPE_RANGE                = "6";                     //$NON-NLS-1$
   public static final String       DATE_TYPE_YESTERDAY            = "7";                     //$NON-NLS-1$

   /**
    * The descriptions are loaded from the resource bundle once, when the class is initialised.
    */
   public static final String       DATE_TYPE_ALL_DESC             = rbh.getText("all_dates"); //$NON-NLS-1$
   public static final String       DATE_TYPE_TODAY_DESC           = rbh.getText("today"); //$NON-NLS-1$
   public static final String       DATE_TYPE_YESTERDAY_DESC       = rbh.getText("yesterday"); //$NON-NLS-1$
   public static final String       DATE_TYPE_MONTH_TO_DATE_DESC   = rbh.getText("month_to_date"); //$NON-NLS-1$
   public static final String       DATE_TYPE_YEAR_TO_DATE_DESC    = rbh.getText("year_to_date"); //$NON-NLS-1$
   public static final String       DATE_TYPE_BEFORE_DATE_DESC     = rbh.getText("up_to_include_date"); //$NON-NLS-1$
   public static final String       DATE_TYPE_AFTER_DATE_DESC      = rbh.getText("on_or_after_date"); //$NON-NLS-1$
   public static final String       DATE_TYPE_RANGE_DESC           = rbh.getText("date_range"); //$NON-NLS-1$

   /**
    * The number of milliseconds in 24 hours: 24 * 60 * 60 * 1000.
    */
   public static final long         ONE_DAY_IN_MILLSECONDS         = 86400000;

   /**
    * Method that will get a description for a date type
    * 
    * @param type The date selection type
    * @return The description for the date type
    */
   public String getDateSelectionTypeDesc(String type)
   {
      if (type.equals(AbstractReportInfo.DATE_TYPE_ALL))
      {
         return AbstractReportInfo.DATE_TYPE_ALL_DESC;
      }
      if (type.equals(AbstractReportInfo.DATE_TYPE_TODAY))
      {
         return AbstractReportInfo.DATE_TYPE_TODAY_DESC;
      }
      if (type.equals(AbstractReportInfo.DATE_TYPE_YESTERDAY))
      {
         return AbstractReportInfo.DATE_TYPE_YESTERDAY_DESC;
      }
      if (type.equals(AbstractReportInfo.DATE_TYPE_MONTH_TO_DATE))
      {
         return AbstractReportInfo.DATE_TYPE_MONTH_TO_DATE_DESC;
      }
      if (type.equals(AbstractReportInfo.DATE_TYPE_YEAR_TO_DATE))
      {
         return AbstractReportInfo.DATE_TYPE_YEAR_TO_DATE_DESC;
      }
      if (type.equals(AbstractReportInfo.DATE_TYPE_BEFORE_DATE))
      {
         return AbstractReportInfo.DATE_TYPE_BEFORE_DATE_DESC;
      }
      if (type.equals(AbstractReportInfo.DATE_TYPE_AFTER_DATE))
      {
         return AbstractReportInfo.DATE_TYPE_AFTER_DATE_DESC;
      }
      if (type.equals(AbstractReportInfo.DATE_TYPE_RANGE))
      {
         return AbstractReportInfo.DATE_TYPE_RANGE_DESC;
      }

      // Unrecognised codes map to "*UNKNOWN" rather than throwing. A null type throws
      // NullPointerException.
      return "*UNKNOWN"; //$NON-NLS-1$
   }

   protected Date getFirstDayOfYearDate()
   {
      Date date = new java.util.Date(System.currentTimeMillis());
      Calendar cal = new GregorianCalendar();
      cal.setTime(date);

      // Change the day of month and month to the first day of the current year.
      // The time of day is kept as it is.
      cal.set(Calendar.DAY_OF_MONTH, 1);
      cal.set(Calendar.MONTH, 0);

      return cal.getTime();
   }

   protected Date getFirstDayOfMonthDate()
   {
      Date date = new java.util.Date(System.currentTimeMillis());
      Calendar cal = new GregorianCalendar();
      cal.setTime(date);

      // Change the day of month to the first day of the current month.
      // The time of day is kept as it is.
      cal.set(Calendar.DAY_OF_MONTH, 1);

      return cal.getTime();
   }

   protected Date getTodayDate()
   {
      // Returns the current date and time.
      Calendar cal = new GregorianCalendar();
      cal.setTime(new Date(System.currentTimeMillis()));

      return cal.getTime();
   }

   protected Date getTodayDate(int time)
   {
      // Reset today to midnight, then add the passed in time value,
      // which is supplied as seconds of time.
      Calendar today = new GregorianCalendar();
      today.setTimeInMillis(System.currentTimeMillis());

      // Rolling method will set the time values equal to zero
      today.roll(java.util.Calendar.HOUR_OF_DAY, -today.get(java.util.Calendar.HOUR_OF_DAY));
      today.roll(java.util.Calendar.MINUTE, -today.get(java.util.Calendar.MINUTE));
      today.roll(java.util.Calendar.SECOND, -today.get(java.util.Calendar.SECOND));
      today.roll(java.util.Calendar.MILLISECOND, -today.get(java.util.Calendar.MILLISECOND));

      // Now add the supplied time to the current time value
      // The value passed into this method is in seconds so we need to pass in millisecond to our calculation
      // called above.
      long inc = today.getTimeInMillis() + (time * 1000);
      // Adds the seconds offset to today's midnight. time * 1000 is int arithmetic, so it
      // overflows for values above 2,147,483 seconds; a full day is 86,400 seconds, which gives
      // 86,400,000 ms. Example: time 3600 gives 01:00:00 today.
      today.setTimeInMillis(inc);

      return today.getTime();
   }

   protected Date getYesterdayDate()
   {
      // Move the date back one day
      Calendar cal = new GregorianCalendar();
      cal.setTime(new Date(System.currentTimeMillis()));
      cal.add(Calendar.DAY_OF_MONTH, -1);

      return cal.getTime();
   }

   protected Date getYesterdayDate(int time)
   {
      // Roll the day value back one day
      Calendar yesterday = new GregorianCalendar();
      // Steps back a fixed 86,400,000 ms rather than one calendar day. On a daylight-saving change
      // day this can land on a different calendar day than cal.add(DAY_OF_MONTH, -1) would.
      yesterday.setTimeInMillis(System.currentTimeMillis() - ONE_DAY_IN_MILLSECONDS);

      // Rolling method will set the time values equal to zero
      yesterday.roll(java.util.Calendar.HOUR_OF_DAY, -yesterday.get(java.util.Calendar.HOUR_OF_DAY));
      yesterday.roll(java.util.Calendar.MINUTE, -yesterday.get(java.util.Calendar.MINUTE));
      yesterday.roll(java.util.Calendar.SECOND, -yesterday.get(java.util.Calendar.SECOND));
      yesterday.roll(java.util.Calendar.MILLISECOND, -yesterday.get(java.util.Calendar.MILLISECOND));

      // Now add the supplied time to the current time value
      // The value passed into this method is in seconds so we need to pass in millisecond to our calculation
      // called above.
      long inc = yesterday.getTimeInMillis() + (time * 1000);
      // Same int arithmetic as getTodayDate(int). Example: time 86399 gives 23:59:59 on the day
      // before today.
      yesterday.setTimeInMillis(inc);

      return yesterday.getTime();
   }

   protected Date getBeginOfDate(Date date)
   {
      // Set the time of the day to be 0:0:0 which is the begin of the date
      Calendar cal = new GregorianCalendar();
      cal.setTime(date);
      // Milliseconds are left as they are, so the result can be up to 999 ms past midnight.
      cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
      cal.set(java.util.Calendar.MINUTE, 0);
      cal.set(java.util.Calendar.SECOND, 0);

      return cal.getTime();
   }

   protected Date getEndOfDate(Date date)
   {
      // Set the time of the day to be 23:59:59 which is the end of the date
      Calendar cal = new GregorianCalendar();
      cal.setTime(date);
      // Milliseconds are kept from the input date. An end-of-day bound can therefore fall anywhere
      // between 23:59:59.000 and 23:59:59.999.
      cal.set(java.util.Calendar.HOUR_OF_DAY, 23);
      cal.set(java.util.Calendar.MINUTE, 59);
      cal.set(java.util.Calendar.SECOND, 59);

      return cal.getTime();
   }
}
