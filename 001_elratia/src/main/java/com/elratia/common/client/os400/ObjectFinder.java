package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.client.components.FinderDefinition;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * The <code>ObjectFinder</code> class is used to get a handle to a OS400Object
 * This handle is a @link OS400Object reference that has been obtained from an
 *  @link com.elratia.common.client.os400.ObjectFinderDialog
 * interface. The call allows the client programmer to uniformly specify a
 * predefined set of rules for using the
 * @link com.elratia.common.client.os400.ObjectFinderDialog
 * from client code. To control the behavior of the system, a client developer
 * will need to know the basic function of the
 * @link com.elratia.common.client.os400.ObjectFinderDialog.
 *
 */
public class ObjectFinder
{
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ObjectFinder.class);

  private ObjectFinder()
  {

  }

  /**
   * Return an @link ObjectFinderControl that has been set to find authorization lists on the current level of the @link com.elratia.common.core.busobj.BasicIdentifier available on the host defined in the @link com.elratia.common.core.busobj.BasicIdentifier.
   *
   * <br><br>
   * This Control is configured to not allow object types or libraries to be interactively changed
   * Only authorization lists will be seen from this control.
   * @return - An @link ObjectFinderControl that specifies parameters for an @link ObjectFinderDialog for finding authorization lists.
   */
  public static ObjectFinderControl getAUTLFinderControl()
  {
    // Authorization lists live only in QSYS, so the library is fixed and the library selector is
    // hidden below.
    ObjectFinderControl ofc = new ObjectFinderControl();
    // The literal "QSYS" is stored as given because it is under 10 characters; setInitialLibFilter
    // trims and cuts longer values to 10.
    ofc.setInitialLibFilter("QSYS");
    ofc.setInitialObjFilter("*ALL");
    // Type is pinned to *AUTL; together with setConfigType(false) and the hidden type selector the
    // operator cannot switch to another type.
    ofc.setInitialTypeFilter("*AUTL");
    ofc.setConfigType(false);
    ofc.setObjColHeading(rbh.getText("AUTL_Col"));
    ofc.setTitle(rbh.getText("AUTL_Title"));
    // VIEWMODE_2 shows library, object and text columns.
    ofc.setViewMode(ObjectFinderControl.VIEWMODE_2);
    ofc.setShowASPSelector(false);
    ofc.setShowSYSBASCkBox(false);
    ofc.setShowLibFilterSelector(false);
    ofc.setShowObjFilterSelector(false);
    ofc.setShowTypeFilterSelector(false);
    return ofc;
  }

  /**
   * Convenience method to allow client developer to find an authorization list via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @return A @link OS400Object representing the object selected by the operator in the dialog.
   */
  public static OS400Object findAUTL(Window parent, BasicIdentifier routingID)
  {
    // A new control is built on every call, so changes made to one finder's control never leak
    // into another.
    ObjectFinderControl ofc = getAUTLFinderControl();

    return ObjectFinderDialog.findObject(parent, routingID, ofc);
  }

  /**
   * Return an @link ObjectFinderControl that has been set to find output queues on the current level of the @link BasicIdentifier available on the host defined in the @link BasicIdentifier.
   *
   * <br><br>
   * This Control is configured to not allow object types to be interactively changed.
   * Only OUTQs will be seen from this control.
   * @param library - The library that should initially appear in list of libraries that will be searched.
   * @return - An @link ObjectFinderControl that specifies parameters for an @link ObjectFinderDialog for finding output queues.
   */
  public static ObjectFinderControl getOUTQFinderControl(String library)
  {
    // Unlike the AUTL control, the selectors keep their default of shown, so the operator can
    // still change library, object and ASP.
    ObjectFinderControl ofc = new ObjectFinderControl();
    // A null, empty or all-blank library falls back to *LIBL, the job's library list, instead of
    // the control's own default of *ALL.
    if ((library == null) || (library.trim().length() == 0))
    {
      ofc.setInitialLibFilter("*LIBL");
    }
    else
    {
      // The raw value is passed; setInitialLibFilter trims it and cuts it to 10 characters.
      ofc.setInitialLibFilter(library);
    }
    ofc.setInitialObjFilter("*ALL");
    ofc.setInitialTypeFilter("*OUTQ");
    // Only the type change is locked; library and object filters stay configurable by default.
    ofc.setConfigType(false);
    ofc.setObjColHeading(rbh.getText("OUTQ_Col"));
    ofc.setTitle(rbh.getText("OUTQ_Title"));
    ofc.setViewMode(ObjectFinderControl.VIEWMODE_2);
    return ofc;
  }

  /**
   * Convenience method to allow client developer to find an output queue via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @return A @link OS400Object representing the object selected by the operator in the dialog.
   */
  public static OS400Object findOUTQ(Window parent, BasicIdentifier routingID)
  {
    // Passing null selects the *LIBL starting library.
    ObjectFinderControl ofc = getOUTQFinderControl(null);
    return ObjectFinderDialog.findObject(parent, routingID, ofc);
  }

  /**
   * Convenience method to allow client developer to find an output queue via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @param library the initial library in the list of libraries that will be searched
   * @return A @link OS400Object representing the object selected by the operator in the dialog.
   */
  public static OS400Object findOUTQ(Window parent, BasicIdentifier routingID, String library)
  {
    ObjectFinderControl ofc = getOUTQFinderControl(library);
    return ObjectFinderDialog.findObject(parent, routingID, ofc);
  }

  /**
   * Convenience method to allow client developer to find an array of output queues via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @return A @link OS400Object array representing the objects selected by the operator in the dialog.
   */
  public static OS400Object[] findOUTQs(Window parent, BasicIdentifier routingID)
  {
    // Same control as the single-select form; only the dialog call differs, returning an array of
    // selections.
    ObjectFinderControl ofc = getOUTQFinderControl(null);
    return ObjectFinderDialog.findObjects(parent, routingID, ofc);
  }

  /**
   * Convenience method to allow client developer to find an array of output queues via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @param library the initial library in the list of libraries that will be searched
   * @return A @link OS400Object array representing the objects selected by the operator in the dialog.
   */
  public static OS400Object[] findOUTQs(Window parent, BasicIdentifier routingID, String library)
  {
    ObjectFinderControl ofc = getOUTQFinderControl(library);
    return ObjectFinderDialog.findObjects(parent, routingID, ofc);
  }

  /**
   * Return an @link ObjectFinderControl that has been set to find subsystem descriptions on the current level of the @link com.elratia.common.core.busobj.BasicIdentifier available on the host defined in the @link com.elratia.common.core.busobj.BasicIdentifier.
   *
   * <br><br>
   * This Control is configured to not allow object types to be interactively changed
   * Only subsystem descriptions will be seen from this control.
   *
   * @param library - The library that should initially appear in list of libraries that will be searched.
   * @return - An @link ObjectFinderControl that specifies parameters for an @link ObjectFinderDialog for finding subsystem descriptions.
   */
  public static ObjectFinderControl getSBSFinderControl(String library)
  {
    ObjectFinderControl ofc = new ObjectFinderControl();
    // Blank or null library means search by *LIBL.
    if ((library == null) || (library.trim().length() == 0))
    {
      ofc.setInitialLibFilter("*LIBL");
    }
    else
    {
      ofc.setInitialLibFilter(library);
    }
    ofc.setInitialObjFilter("*ALL");
    ofc.setInitialTypeFilter("*SBSD");
    ofc.setConfigType(false);
    ofc.setObjColHeading(rbh.getText("SBS_Col"));
    ofc.setTitle(rbh.getText("SBS_Title"));
    ofc.setViewMode(ObjectFinderControl.VIEWMODE_2);
    return ofc;
  }

  /**
   * Convenience method to allow client developer to find a subsystem description via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @return A @link OS400Object representing the object selected by the operator in the dialog.
   */
  public static OS400Object findSBS(Window parent, BasicIdentifier routingID)
  {
    // The ASP combo box is shown by default.
    return findSBS(parent, routingID, true);
  }

  /**
   * Convenience method to allow client developer to find a subsystem description via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @param showCmbASP whether to show the ASP combo box
   * @return A @link OS400Object representing the object selected by the operator in the dialog.
   */
  public static OS400Object findSBS(Window parent, BasicIdentifier routingID, boolean showCmbASP)
  {
    // The ASP combo flag is passed to the dialog separately and is not stored on the control.
    ObjectFinderControl ofc = getSBSFinderControl(null);
    return ObjectFinderDialog.findObject(parent, routingID, ofc, showCmbASP);
  }

  /**
   * Convenience method to allow client developer to find a subsystem description via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @param library the library initially searched for this SBS
   * @return A @link OS400Object representing the object selected by the operator in the dialog.
   */
  public static OS400Object findSBS(Window parent, BasicIdentifier routingID, String library)
  {
    ObjectFinderControl ofc = getSBSFinderControl(library);
    return ObjectFinderDialog.findObject(parent, routingID, ofc);
  }

  /**
   * Return an @link ObjectFinderControl that has been set to find user profiles on the current level of the @link com.elratia.common.core.busobj.BasicIdentifier available on the host defined in the @link com.elratia.common.core.busobj.BasicIdentifier.
   *
   * <br><br>
   * This Control searches all libraries and hides the ASP, library, object and type selectors.
   * @return - An @link ObjectFinderControl that specifies parameters for an @link ObjectFinderDialog for finding user profiles.
   */
  public static ObjectFinderControl getUserProfileFinderControl()
  {
    // User profiles are searched across *ALL libraries with every selector hidden, so only the
    // profile list is shown.
    ObjectFinderControl ofc = new ObjectFinderControl();

    ofc.setInitialLibFilter("*ALL");
    ofc.setInitialObjFilter("*ALL");
    ofc.setInitialTypeFilter("*USRPRF");
    ofc.setConfigType(false);
    ofc.setObjColHeading(rbh.getText("USRPRF_Col"));
    ofc.setTitle(rbh.getText("USRPRF_Title"));
    // VIEWMODE_1 shows only object and text, since the library column adds nothing for this
    // search.
    ofc.setViewMode(ObjectFinderControl.VIEWMODE_1);
    ofc.setShowASPSelector(false);
    ofc.setShowSYSBASCkBox(false);
    ofc.setShowLibFilterSelector(false);
    ofc.setShowObjFilterSelector(false);
    ofc.setShowTypeFilterSelector(false);
    return ofc;
  }

  /**
   * Convenience method to allow client developer to find a user profile via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @return A @link OS400Object representing the object selected by the operator in the dialog.
   */
  public static OS400Object findUserProfile(Window parent, BasicIdentifier routingID)
  {
    ObjectFinderControl ofc = getUserProfileFinderControl();

    return ObjectFinderDialog.findObject(parent, routingID, ofc);
  }

  /**
   * Convenience method to allow client developer to find a set of user profiles via an Array of @link OS400Object s'. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @return A @link OS400Object array representing the objects selected by the operator in the dialog.
   */
  public static OS400Object[] findUserProfiles(Window parent, BasicIdentifier routingID)
  {
    ObjectFinderControl ofc = getUserProfileFinderControl();

    return ObjectFinderDialog.findObjects(parent, routingID, ofc);
  }


  /**
   * Return an @link ObjectFinderControl that has been set to find message queues on the current level of the @link com.elratia.common.core.busobj.BasicIdentifier available on the host defined in the @link com.elratia.common.core.busobj.BasicIdentifier.
   *
   * <br><br>
   * This Control is configured to not allow object types to be interactively changed
   * Only MSGQs will be seen from this control.
   *
   * @param library - The library that should initially appear in list of libraries that will be searched.
   * @return - An @link ObjectFinderControl that specifies parameters for an @link ObjectFinderDialog for finding message queue descriptions.
   */
  public static ObjectFinderControl getMSGQFinderControl(String library)
  {
    ObjectFinderControl ofc = new ObjectFinderControl();
    // Blank or null library means search by *LIBL.
    if ((library == null) || (library.trim().length() == 0))
    {
      ofc.setInitialLibFilter("*LIBL");
    }
    else
    {
      ofc.setInitialLibFilter(library);
    }
    ofc.setInitialObjFilter("*ALL");
    ofc.setInitialTypeFilter("*MSGQ");
    ofc.setConfigType(false);
    ofc.setObjColHeading(rbh.getText("MSGQ_Col"));
    ofc.setTitle(rbh.getText("MSGQ_Title"));
    ofc.setViewMode(ObjectFinderControl.VIEWMODE_2);
    return ofc;
  }

  /**
   * Convenience method to allow client developer to find a message queue via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @return A @link OS400Object representing the object selected by the operator in the dialog.
   */
  public static OS400Object findMSGQ(Window parent, BasicIdentifier routingID)
  {
    ObjectFinderControl ofc = getMSGQFinderControl(null);
    return ObjectFinderDialog.findObject(parent, routingID, ofc);
  }

  /**
   * Convenience method to allow client developer to find a message queue via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @param lib - The name of the library to search for the given message queue. Leave this null to search by library list.
   * @return A @link OS400Object representing the object selected by the operator in the dialog.
   */
  public static OS400Object findMSGQ(Window parent, BasicIdentifier routingID, String lib)
  {
    // The ASP combo box is shown by default.
    return findMSGQ(parent, routingID, lib, true);
  }

  /**
   * Convenience method to allow client developer to find a message queue via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @param lib - The name of the library to search for the given message queue. Leave this null to search by library list.
   * @param showCmbASP whether to show the ASP combo box
   * @return A @link OS400Object representing the object selected by the operator in the dialog.
   */
  public static OS400Object findMSGQ(Window parent, BasicIdentifier routingID, String lib, boolean showCmbASP)
  {
    ObjectFinderControl ofc = getMSGQFinderControl(lib);
    return ObjectFinderDialog.findObject(parent, routingID, ofc, showCmbASP);
  }

  /**
   * Return an @link ObjectFinderControl that has been set to find job queues on the current level of the @link com.elratia.common.core.busobj.BasicIdentifier available on the host defined in the @link com.elratia.common.core.busobj.BasicIdentifier.
   *
   * <br><br>
   * This Control is configured to not allow object types to be interactively changed
   * Only JOBQs will be seen from this control.
   *
   * @param library - The library that should initially appear in list of libraries that will be searched.
   * @return - An @link ObjectFinderControl that specifies parameters for an @link ObjectFinderDialog for finding job queue descriptions.
   */
  public static ObjectFinderControl getJOBQFinderControl(String library)
  {
    ObjectFinderControl ofc = new ObjectFinderControl();
    // Blank or null library means search by *LIBL.
    if ((library == null) || (library.trim().length() == 0))
    {
      ofc.setInitialLibFilter("*LIBL");
    }
    else
    {
      ofc.setInitialLibFilter(library);
    }
    ofc.setInitialObjFilter("*ALL");
    ofc.setInitialTypeFilter("*JOBQ");
    ofc.setConfigType(false);
    ofc.setObjColHeading(rbh.getText("JOBQ_Col"));
    ofc.setTitle(rbh.getText("JOBQ_Title"));
    ofc.setViewMode(ObjectFinderControl.VIEWMODE_2);
    return ofc;
  }

  /**
   * Convenience method to allow client developer to find a job queue via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @return A @link OS400Object representing the object selected by the operator in the dialog.
   */
  public static OS400Object findJOBQ(Window parent, BasicIdentifier routingID)
  {
    ObjectFinderControl ofc = getJOBQFinderControl(null);
    return ObjectFinderDialog.findObject(parent, routingID, ofc);
  }

  /**
   * Convenience method to allow client developer to find a job queue via a @link OS400Object. If you want to specify detailed parameters for the finder
   * dialog view itself, use the @link com.elratia.common.client.os400.ObjectFinderDialog interface.
   * @param parent the parent window
   * @param routingID The @link com.elratia.common.core.busobj.BasicIdentifier that will be used to search on. An available connection to this @link com.elratia.common.core.busobj.BasicIdentifier must be available.
   * @param library the library initially searched for the job queue
   * @return A @link OS400Object representing the object selected by the operator in the dialog.
   */
  public static OS400Object findJOBQ(Window parent, BasicIdentifier routingID, String library)
  {
    ObjectFinderControl ofc = getJOBQFinderControl(library);
    return ObjectFinderDialog.findObject(parent, routingID, ofc);
  }

  /**
   * Get control to find JOBDs
   *
   * @param library
   *          library to which search will begin (may be null)
   * @return control instance
   */
  public static ObjectFinderControl getJOBDFinderControl(String library)
  {
    ObjectFinderControl ofc = new ObjectFinderControl();

    // Blank or null library means search by *LIBL, matching the other typed finders.
    if ((library == null) || (library.trim().length() == 0))
    {
      ofc.setInitialLibFilter("*LIBL");
    }
    else
    {
      ofc.setInitialLibFilter(library);
    }
    ofc.setInitialObjFilter("*ALL");
    ofc.setInitialTypeFilter("*JOBD");
    ofc.setConfigType(false);
    ofc.setObjColHeading(rbh.getText("JOBD_Col"));
    ofc.setTitle(rbh.getText("JOBD_Title"));
    ofc.setViewMode(ObjectFinderControl.VIEWMODE_2);

    return ofc;
  }

  /**
   * Find a JOBD in the default (*LIBL) library
   *
   * @param parent
   *          parent window, may be null
   * @param routingID
   *          basic identifer
   * @return selected OS400Object, or null
   */
  public static OS400Object findJOBD(Window parent, BasicIdentifier routingID)
  {
    ObjectFinderControl ofc = getJOBDFinderControl(null);

    return ObjectFinderDialog.findObject(parent, routingID, ofc);
  }

  /**
   * Find a JOBD, starting in the given library (*LIBL if none)
   *
   * @param parent
   *          parent window, may be null
   * @param routingID
   *          basic identifer
   * @param library
   *          default library to find (may be null)
   * @return selected OS400Object, or null
   */
  public static OS400Object findJOBD(Window parent, BasicIdentifier routingID, String library)
  {
    ObjectFinderControl ofc = getJOBDFinderControl(library);

    return ObjectFinderDialog.findObject(parent, routingID, ofc);
  }

  /**
   * Get control to find CMDs
   *
   * @param library
   *          library to which search will begin (may be null)
   * @return control instance
   */
  public static ObjectFinderControl getCommandFinderControl(String library)
  {
    // Same layout as the other typed controls, except the ASP group stays operator-configurable.
    ObjectFinderControl ofc = new ObjectFinderControl();

    if ((library == null) || (library.trim().length() == 0))
    {
      ofc.setInitialLibFilter("*LIBL");
    }
    else
    {
      ofc.setInitialLibFilter(library);
    }
    ofc.setInitialObjFilter("*ALL");
    ofc.setInitialTypeFilter("*CMD");
    ofc.setConfigType(false);
    ofc.setObjColHeading(rbh.getText("command"));
    ofc.setTitle(rbh.getText("command_finder"));
    ofc.setViewMode(ObjectFinderControl.VIEWMODE_2);
    // true matches the control's default; it is set explicitly to contrast with the program and
    // job-queue controls, which turn it off.
    ofc.setConfigASP(true);

    return ofc;
  }

  /**
   * Find a CMD in the default (*LIBL) library
   *
   * @param parent
   *          parent window, may be null
   * @param routingID
   *          basic identifer
   * @return selected OS400Object, or null
   */
  public static OS400Object findCommand(Window parent, BasicIdentifier routingID)
  {
    // A null library takes the *LIBL default in getCommandFinderControl.
    return findCommand(parent, routingID, null);
  }

  /**
   * Find a CMD, starting in the given library (*LIBL if none)
   *
   * @param parent
   *          parent window, may be null
   * @param routingID
   *          basic identifer
   * @param library
   *          default library to find (may be null)
   * @return selected OS400Object, or null
   */
  public static OS400Object findCommand(Window parent, BasicIdentifier routingID, String library)
  {
    ObjectFinderControl ofc = getCommandFinderControl(library);

    return ObjectFinderDialog.findObject(parent, routingID, ofc);
  }

  /**
   * Builds a finder definition that returns the selected object as LIBRARY/OBJECT.
   *
   * @param routingID identifier used to search on
   * @param ofc control describing the finder dialog
   * @return finder definition
   */
  public static FinderDefinition buildFinderDefinition(final BasicIdentifier routingID, final ObjectFinderControl ofc)
  {
    // By default the result is qualified as LIBRARY/OBJECT, for example MYLIB/MYOBJ.
    return buildFinderDefinition(routingID, ofc, true);
  }

  /**
   * Builds a finder definition that returns the name of the selected object.
   *
   * @param routingID identifier used to search on
   * @param ofc control describing the finder dialog
   * @param includeLibrary whether to prefix the name with its library
   * @return finder definition
   */
  public static FinderDefinition buildFinderDefinition(final BasicIdentifier routingID, final ObjectFinderControl ofc, final boolean includeLibrary)
  {
    return new FinderDefinition()
    {
      @Override
      public String showFinder(Component parent)
      {
        // The root of the clicked component is used as the dialog owner so the dialog is parented
        // to the top-level window rather than a nested panel.
        OS400Object bean = ObjectFinderDialog.findObject(SwingUtilities.getRoot(parent), routingID, ofc);
        // A null result, meaning nothing was selected, passes through as null, so callers must
        // treat null as "no selection".
        if (bean == null)
        {
          return null;
        }

        String name = bean.getObject();
        String library = bean.getLibrary();
        // If the bean has no library, the bare object name is returned even when qualification is
        // requested.
        if ((library != null) && includeLibrary)
        {
          return library + "/" + name;
        }
        return name;
      }

    };
  }

  /**
   * Get control to find programs.
   *
   * @param library
   *          optional library to begin search
   * @return control instance
   */
  public static ObjectFinderControl getProgramFinderControl(String library)
  {
    ObjectFinderControl ofc = new ObjectFinderControl();

    // Blank or null library means search by *LIBL.
    if ((library == null) || (library.trim().length() == 0))
    {
      ofc.setInitialLibFilter("*LIBL");
    }
    else
    {
      ofc.setInitialLibFilter(library);
    }

    ofc.setInitialObjFilter("*ALL");
    ofc.setInitialTypeFilter("*PGM");
    ofc.setConfigType(false);
    ofc.setObjColHeading(rbh.getText("program"));
    ofc.setTitle(rbh.getText("program_finder"));
    ofc.setViewMode(ObjectFinderControl.VIEWMODE_2);
    // Unlike the command and data area controls, the ASP group is locked for programs.
    ofc.setConfigASP(false);

    return ofc;
  }

  /**
   * Get filter definition to find job queues
   *
   * @param library
   *          optional library to begin search
   * @return control instance
   */
  public static ObjectFinderControl getJobQueueFinderControl(String library)
  {
    // Builds the same filters as getJOBQFinderControl but uses different resource keys for heading
    // and title and locks the ASP group.
    ObjectFinderControl ofc = new ObjectFinderControl();

    if ((library == null) || (library.trim().length() == 0))
    {
      ofc.setInitialLibFilter("*LIBL");
    }
    else
    {
      ofc.setInitialLibFilter(library);
    }

    ofc.setInitialObjFilter("*ALL");
    ofc.setInitialTypeFilter("*JOBQ");
    ofc.setConfigType(false);
    ofc.setObjColHeading(rbh.getText("job_queue"));
    ofc.setTitle(rbh.getText("job_queue_finder"));
    ofc.setViewMode(ObjectFinderControl.VIEWMODE_2);
    ofc.setConfigASP(false);

    return ofc;
  }

  /**
   * Get filter definition to find a data area
   * @param library optional library to begin search
   * @return control instance
   */
  public static ObjectFinderControl getDataAreaFinderControl(String library)
  {
    ObjectFinderControl ofc = new ObjectFinderControl();

    // Blank or null library means search by *LIBL.
    if ((library == null) || (library.trim().length() == 0))
    {
      ofc.setInitialLibFilter("*LIBL");
    }
    else
    {
      ofc.setInitialLibFilter(library);
    }

    ofc.setInitialObjFilter("*ALL");
    ofc.setInitialTypeFilter("*DTAARA");
    ofc.setConfigType(false);
    ofc.setObjColHeading(rbh.getText("data_area"));
    ofc.setTitle(rbh.getText("data_area_finder"));
    ofc.setViewMode(ObjectFinderControl.VIEWMODE_2);
    ofc.setConfigASP(true);

    return ofc;
  }

  /**
   * Get filter definition to find an object
   * @param library optional library to begin search
   * @return control instance
   */
  public static ObjectFinderControl getObjectFinderControl(String library)
  {
    // Generic finder: type *ALL and locked, with the default heading, title and VIEWMODE_4.
    ObjectFinderControl ofc = new ObjectFinderControl();

    if ((library == null) || (library.trim().length() == 0))
    {
      ofc.setInitialLibFilter("*LIBL");
    }
    else
    {
      ofc.setInitialLibFilter(library);
    }

    ofc.setInitialObjFilter("*ALL");
    ofc.setInitialTypeFilter("*ALL");
    // Type stays *ALL because the type selector is locked, while it is still shown by default.
    ofc.setConfigType(false);

    return ofc;
  }
}
