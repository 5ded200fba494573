package com.elratia.common.client.os400;

import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * This <code>ObjectFinderControl</code> allows a client developer to manage
 * user visibility to the <code>ObjectFinderDialog</code> at runtime.
 * It can be used to strictly control the library, object, type and ASP and allowing
 * the operator to change.
 *
 */
public class ObjectFinderControl
{
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ObjectFinderControl.class);

  /**
   * The ASP group should default to the current level of the Business Object
   */
  public static final String ASP_GROUP_CURRENT = "*";

  /**
   * The ASP group should default to *SYSBAS.
   */
  public static final String ASP_GROUP_SYSBAS = "*SYSBAS";

  /**
   * The ASP group should default to  contain all available ASP groups
   */
  public static final String ASP_GROUP_ALLAVL = "*ALLAVL";

  /**
   * The object type should default to *FILE
   */
  public static final String TYPE_FILE = "*FILE";

  /**
   * The object type should default to *JRN.
   */
  public static final String TYPE_JOURNAL = "*JRN";

  /**
   * Show only the object and text for this object
   */
  public static final int VIEWMODE_1 = 101;
  /**
   * Show the library, object and text for this object
   */
  public static final int VIEWMODE_2 = 102;
  /**
   * Show the object, library, type and text for this object
   */
  public static final int VIEWMODE_3 = 103;
  /**
   * Show library, object, type, attibute, text, ASP, ASP Device for this object
   */
  public static final int VIEWMODE_4 = 104;

  // Window title display fields
  private String title = rbh.getText("Title");

  //Visible fields default of library, object, type, attribute, text, ASP, ASP Device
  private int viewMode = VIEWMODE_4;
  /**
   * The default heading comes from this class's bundle; ObjectFinder overrides it per object type.
   */
  private String objColHeading = rbh.getText("ObjCol");
  private boolean showASPSelector = true;
  private boolean showLibFilterSelector = true;
  private boolean showObjFilterSelector = true;
  private boolean showSYSBASCkBox = true;
  private boolean showTypeFilterSelector = true;

  // All filters can be changed by default
  private boolean configASP = true;
  private boolean configLib = true;
  private boolean configObj = true;
  private boolean configType = true;

  // ASP group - defaults to *
  private String initialASPGroup = "*";
  private boolean initialIncludeSYSBAS = true;

  // Library filter - defaults to *ALL
  private String initialLibFilter = "*ALL";

  // Object filter - defaults to *ALL
  private String initialObjFilter = "*ALL";
  /**
   * If setInitialTypeFilter is never called the search starts on *ALL.
   */
  private String initialTypeFilter = "*ALL";

  /**
   * Gets the name of the ASP group containing objects
   * @return String that contains name of the ASP group to search
   */
  public String getInitialASPGroup()
  {
    return initialASPGroup;
  }

  /**
   * Retrieve the value to flag as to whether <code>*SYSBAS</code> will be included in the search.
   * @return boolean value indicates searching <code>*SYSBAS</code> or not.
   */
  public boolean getInitialIncludeSYSBASFlag()
  {
    return initialIncludeSYSBAS;
  }

  /**
   * Gets the name of the library filter.
   * @return the name of the library filter
   */
  public String getInitialLibFilter()
  {
    return initialLibFilter;
  }

  /**
   * Gets the name of the object filter
   * @return the name of the object filter
   */
  public String getInitialObjFilter()
  {
    return initialObjFilter;
  }

  /**
   * Gets the type filter of objects to search for (ie *JOBQ, *MSGQ, etc)
   * @return the name of the type filter objects to search for
   */
  public String getInitialTypeFilter()
  {
    return initialTypeFilter;
  }

  /**
   * Gets the heading of the object column in the finder
   * @return the object column heading for the finder
   */
  public String getObjColHeading()
  {
    return objColHeading;
  }

  /**
   * Used to flag whether to show the selector with which an
   * operator will be able to change the types of objects to search for.
   * <br><br><b>Note:</b> This value defaults to <code>true</code>.
   * @return Value of showTypeFilterSelector.
   */
  public boolean getShowTypeFilterSelector()
  {
    return showTypeFilterSelector;
  }

  /**
   * Used to flag whether to show the ASP selection combo box with which an
   * operator will be able to pick an ASP group to search. This value defaults to true.
   * @return Value of showASPSelector.
   */
  public boolean getShowASPSelector()
  {
    return showASPSelector;
  }

  /**
   * Used to flag whether to show the selector with which an
   * operator will be able to change the library.
   * <br><br><b>Note:</b> This value defaults to <code>true</code>.
   * @return Value of showLibFilterSelector.
   */
  public boolean getShowLibFilterSelector()
  {
    return showLibFilterSelector;
  }

  /**
   * Used to flag whether to show the selector with which an
   * operator will be able to change the object filter
   * <br><br><b>Note:</b> This value is defaulted so that a operator see
   * all available objects and <code>false</code> should be overridden when necessary.
   * @return Returns the showObjFilterSelector.
   */
  public boolean getShowObjFilterSelector()
  {
    return showObjFilterSelector;
  }

  /**
   * Returns the flag to indicate whether the *SYSBAS check box should appear.
   * @return boolean true/false value of containg the flag to indicate *SYSBAS check box should appear.
   */
  public boolean getShowSYSBASCkBox()
  {
    return showSYSBASCkBox;
  }

  /**
   * Gets the user defined dialog title that will appear in the title bar for
   * the <code>ObjectFinderDialog</code>
   * @return the user defined name the dialog title will
   */
  public String getTitle()
  {
    return title;
  }

  /**
   * Gets the view mode to set the columns in the viewport table.
   *
   * @return viewMode to apply to this object filter definition
   */
  public int getViewMode()
  {
    return viewMode;
  }

  /**
   * Flag to indicate that users may initially specify the ASP group before
   * refreshing on the GUI view.
   *
   * @return true if users may specify an ASP group before refreshing the list
   */
  public boolean isConfigASP()
  {
    return configASP;
  }

  /**
   * Flag to indicate that users may initially specify the library that will
   * contain the objects before refreshing on the GUI view.
   * @return isConfigLib
   */
  public boolean isConfigLib()
  {
    return configLib;
  }

  /**
   * Flag to indicate that users may initially specify the filter for the object name
   * before refreshing on the GUI view.
   * @return isConfigObj
   */
  public boolean isConfigObj()
  {
    return configObj;
  }

  /**
   * Flag to indicate that a user may initially specify the type of
   * object that will appear in the search
   * before refreshing on the GUI view.
   * @return true if users may change the object type filter
   */
  public boolean isConfigType()
  {
    return configType;
  }

  /**
   * Flag to indicate that users may initially specify the ASP group before
   * refreshing on the GUI view.
   *
   * @param configASP whether users may change the ASP group
   */
  public void setConfigASP(boolean configASP)
  {
    this.configASP = configASP;
  }

  /**
   * Flag to indicate that users may initially specify the library name for the search filter before
   * refreshing on the GUI view.
   * @param configLib whether users may change the library filter
   */
  public void setConfigLib(boolean configLib)
  {
    this.configLib = configLib;
  }

  /**
   * Flag to indicate that users may initially specify a search filter for the object name
   * before refreshing on the GUI view.
   * @param configObj whether users may change the object filter
   */
  public void setConfigObj(boolean configObj)
  {
    this.configObj = configObj;
  }

  /**
   * Flag to indicate that a user may initially specify the type of
   * object that will appear in the search
   * before refreshing on the GUI view.
   * @param gui whether users may change the object type filter
   */
  public void setConfigType(boolean gui)
  {
    this.configType = gui;
  }

  /**
   * Sets the name of the ASP group containing objects
   * @param aspGroup - accepts *, *SYSBAS or *ALLAVL or a name of an ASP group
   * @param showSYSBASFlag - true also searches *SYSBAS,
   *        false does not search in *SYSBAS. Ignored for the special values, which always include *SYSBAS.
   */
  public void setInitialASPGroup(String aspGroup, boolean showSYSBASFlag)
  {
    // A null or blank group resets to the current level with *SYSBAS included, ignoring
    // showSYSBASFlag.
    if ((aspGroup == null) || (aspGroup.trim().length() == 0))
    {
      initialASPGroup = ASP_GROUP_CURRENT;
      initialIncludeSYSBAS = true;
    }
    else
    {
      // The group is upper-cased and cut to 10 characters before validation, so "*sysbas" is
      // accepted as *SYSBAS.
      String wrkASPGroup = aspGroup.trim().toUpperCase();
      if (wrkASPGroup.length() > 10)
      {
        wrkASPGroup = wrkASPGroup.substring(0,10);
      }

      // A leading '*' marks a special value; only *, *SYSBAS and *ALLAVL are accepted, and any
      // other throws an unchecked RuntimeException.
      if (wrkASPGroup.startsWith("*"))
      {
        if ((!wrkASPGroup.equals(ASP_GROUP_CURRENT))
            && (!wrkASPGroup.equals(ASP_GROUP_SYSBAS))
            && (!wrkASPGroup.equals(ASP_GROUP_ALLAVL)))
        {

          String msg = rbh.getMsg("InvalidASPGroup", wrkASPGroup);
          throw new RuntimeException(msg);
        }

        // Special values always include *SYSBAS
        initialASPGroup = wrkASPGroup;
        initialIncludeSYSBAS = true;
      }
      else
      {
        // Choose to include SYSBAS or not
        initialASPGroup = wrkASPGroup;
        // Only a named ASP group honours the caller's *SYSBAS choice.
        initialIncludeSYSBAS = showSYSBASFlag;
      }
    }
  }

  /**
   * Sets the name of the library filter to search for the given object.
   * @param filter defaults to *ALL
   */
  public void setInitialLibFilter(String filter)
  {
    if ((filter == null) || (filter.trim().length() == 0))
    {
      this.initialLibFilter = "*ALL";
    }
    else
    {
      // The length test uses the trimmed value but the cut uses the raw one, so input with leading
      // blanks is stored with them; for example, "  ABCDEFGHIJK" becomes "  ABCDEFGH".
      if (filter.trim().length() > 10)
      {
        this.initialLibFilter = filter.substring(0,10);
      }
      else
      {
        this.initialLibFilter = filter.trim();
      }
    }
  }

  /**
   * Sets the name of the object filter to search for the given object.
   * @param filter defaults to *ALL
   */
  public void setInitialObjFilter(String filter)
  {
    if ((filter == null) || (filter.trim().length() == 0))
    {
      this.initialObjFilter = "*ALL";
    }
    else
    {
      if (filter.trim().length() > 10)
      {
        this.initialObjFilter = filter.substring(0,10);
      }
      else
      {
        this.initialObjFilter = filter.trim();
      }
    }
  }

  /**
   * Sets type filter of objects to search for (ie *JOBQ, *MSGQ, etc)
   * @param filter defaults to *ALL
   */
  public void setInitialTypeFilter(String filter)
  {
    // Blank or null resets to *ALL, the field's default.
    if ((filter == null) || (filter.trim().length() == 0))
    {
      this.initialTypeFilter = "*ALL";
    }
    else
    {
      if (filter.trim().length() > 10)
      {
        this.initialTypeFilter = filter.substring(0,10);
      }
      else
      {
        this.initialTypeFilter = filter.trim();
      }
    }
  }

  /**
   * Sets the heading of the object column in the finder
   * @param heading the object column heading for the finder
   */
  public void setObjColHeading(String heading)
  {
    this.objColHeading = heading;
  }

  /**
   * Used to flag whether to show the selector with which an
   * operator will be able to change the ASP group.
   * <br><br><b>Note:</b> This value defaults to <code>true</code>.
   * @param gui whether to show the ASP selector */
  public void setShowASPSelector(boolean gui)
  {
    this.showASPSelector = gui;
  }

  /**
   * Used to flag whether to show the selector with which an
   * operator will be able to change the library.
   * <br><br><b>Note:</b> This value defaults to <code>true</code>.
   * @param gui whether to show the library filter selector
   */
  public void setShowLibFilterSelector(boolean gui)
  {
    this.showLibFilterSelector = gui;
  }

  /**
   * Used to flag whether to show the selector with which an
   * operator will be able to change the object filter
   * <br><br><b>Note:</b> This value is defaulted so that a operator see
   * all available objects and <code>false</code> should be overridden when necessary.
   * @param b whether to show the object filter selector
   */
  public void setShowObjFilterSelector(boolean b)
  {
    this.showObjFilterSelector = b;
  }

  /**
   * Used to flag whether the dialog will show
   * the <code>*SYSBAS</code> check box. Shown by default.
   *
   * @param b whether to show the *SYSBAS check box
   */
  public void setShowSYSBASCkBox(boolean b)
  {
    this.showSYSBASCkBox = b;
  }

  /**
   * Used to flag whether to show the selector with which an
   * operator will be able to change the types of objects to search for.
   * <br><br><b>Note:</b> This value defaults to <code>true</code>.
   * @param b whether to show the type filter selector
   */

  public void setShowTypeFilterSelector(boolean b)
  {
    this.showTypeFilterSelector = b;
  }

  /**
   * Sets the user defined dialog title that will appear in the title bar for
   * the <code>ObjectFinderDialog</code>
   * @param title user defined name for this finder dialog
   */
  public void setTitle(String title)
  {
    this.title = title;
  }

  /**
   * Sets the view mode to set the columns in the viewport table.
   * This function defaults to VIEWMODE_4 for all invalid inputs.
   * @param mode viewMode to apply to this object filter definition
   */
  public void setViewMode(int mode)
  {
    // Any value outside 101..104 is silently replaced by VIEWMODE_4, so ObjectFinderTM.setMode
    // never sees an unknown mode from this control.
    if ((mode == VIEWMODE_1) ||
        (mode == VIEWMODE_2) ||
        (mode == VIEWMODE_3) ||
        (mode == VIEWMODE_4))
    {
      viewMode = mode;
    }
    else
    {
      // Default to VIEWMODE_4
      viewMode = VIEWMODE_4;
    }
  }
}
