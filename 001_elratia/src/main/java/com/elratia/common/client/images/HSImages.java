/*
 * Central table of classpath locations for the client's icons, plus helpers that load one as a
 * Swing ImageIcon. Each constant joins the shared folder prefix with a file name, so callers pass
 * a constant such as HSImages.HELP_16 to getImage or getImageOrFail instead of spelling out paths.
 * The numeric suffix on most names matches the size in the file name; for example, ADD_16 points
 * at add_16.png. All loading is delegated to ImageHandling, and the class holds no state.
 */
package com.elratia.common.client.images;

import com.elratia.common.client.util.ImageHandling;

import javax.swing.ImageIcon;

/**
 * Has only static members, so callers use it without creating an instance; every path constant is
 * public static final and can serve in switch labels or annotations.
 */
public class HSImages
{

  /**
   * Relative to the classpath root, with no leading slash and with a trailing slash, so each file
   * name is appended directly. Every constant below is a compile-time constant, so other classes
   * that use them get the joined value copied in when they are compiled and must be recompiled
   * after any change here.
   */
  private static final String iPath = "com/elratia/common/client/images/";

  /**
   * The 8-pixel sort arrows exist here only as GIF files.
   */
  public static final String ASCENDING_GIF_8 = iPath + "ascending_8.gif";

  /**
   * The constants from here down to WARNING_32 are the larger icons, sized 24, 32 or 48 in their
   * constant names.
   */
  public static final String CALENDAR_48 = iPath + "calendar_48.png";

  public static final String CHECK_24 = iPath + "check_24.png";

  public static final String DELETE_24 = iPath + "delete_24.png";

  public static final String DESCENDING_GIF_8 = iPath + "descending_8.gif";

  public static final String ERROR_32 = iPath + "error_32.png";

  public static final String HELP_32 = iPath + "help_32.png";

  public static final String INFO_32 = iPath + "info_32.png";

  public static final String REFRESH_32 = iPath + "refresh_32.png";

  public static final String SECURITY_INFO_32 = iPath + "lock_information" + ".png";

  public static final String SPLF_VIEWER_32 = iPath + "splf_viewer_32.png";

  public static final String WARNING_32 = iPath + "warning_32.png";

  /**
   * From here on the set is mainly 16-pixel icons; a few entries, such as FINDER, WIZARD,
   * PLUS_SIGN and MINUS_SIGN, name files with no size in them.
   */
  public static final String ABOUT_16 = iPath + "about_16.png";

  public static final String ADD_16 = iPath + "add_16.png";

  public static final String ARROW_RIGHT_BLUE_16 = iPath + "arrow_right_blue_16.png";

  public static final String ARROW_UP_16 = iPath + "arrow_up_green_16.png";

  public static final String ARROW_DOWN_16 = iPath + "arrow_down_green_16.png";

  /**
   * ASCENDING_16 and ASCENDING_GIF_16 share a base name in PNG and GIF form, as the DESCENDING
   * pair below does; pick the constant for the format the caller needs.
   */
  public static final String ASCENDING_16 = iPath + "ascending_16.png";

  public static final String ASCENDING_GIF_16 = iPath + "ascending_16.gif";

  public static final String AUDITING_16 = iPath + "auditing_16.png";

  public static final String DISK_BLUE_16 = iPath + "disk_blue_16.png";

  public static final String CALENDAR_DOWN_16 = iPath + "calendar_down_16.png";

  public static final String CALENDAR_UP_16 = iPath + "calendar_up_16.png";

  public static final String CLOCK_16 = iPath + "clock_16.png";

  public static final String COLOR_16 = iPath + "colors_16.png";

  public static final String CONTENTS_16 = iPath + "contents_16.png";

  public static final String CONNECT_16 = iPath + "connect_16.png";

  public static final String CONNECTION_PROPS = iPath + "connection_props_16.png";

  public static final String COPY_16 = iPath + "copy_16.png";

  public static final String CUT_16 = iPath + "cut_16.png";

  public static final String DELETE_16 = iPath + "delete_16.png";

  public static final String DESCENDING_16 = iPath + "descending_16.png";

  public static final String DESCENDING_GIF_16 = iPath + "descending_16.gif";

  public static final String DISCONNECT_16 = iPath + "disconnect_16.png";

  public static final String DIRECTORY_16 = iPath + "directory_16.png";

  public static final String DISK_STATUS_16 = iPath + "view-drive_16.png";

  public static final String DOWN_PLUS_16 = iPath + "down_plus_16.png";

  public static final String EMPTY_ACTION_16 = iPath + "empty_action_16.gif";

  public static final String EXIT_16 = iPath + "empty_action_16.gif";

  public static final String EXPORT_16 = iPath + "export_16.png";

  public static final String FINDER = iPath + "finder.png";

  public static final String FIND_AGAIN_16 = iPath + "find_again_16.png";

  public static final String FIND_TEXT_16 = iPath + "find_text_16.png";

  public static final String FILE_16 = iPath + "file_16.png";

  public static final String FOLDER_UP_16 = iPath + "folder_up_16.png";

  public static final String FONT_16 = iPath + "font_16.png";

  public static final String FRAME_ICON_16 = iPath + "frame_icon_16.png";

  public static final String HELP_16 = iPath + "help_16.png";

  public static final String HISTORY_16 = iPath + "history_16.png";

  public static final String HOME_16 = iPath + "home_16.png";

  public static final String HOURGLASS_16 = iPath + "hourglass_16.png";

  /**
   * The size is given by the word small rather than a number, and the file name uses hyphens
   * rather than underscores, so copy it exactly when adding similar entries.
   */
  public static final String HSLOGO_SMALL = iPath + "hslogo-small.png";

  public static final String IMPORT_16 = iPath + "import_16.png";

  public static final String INBOX_16 = iPath + "inbox.png";

  public static final String INBOX_INTO_16 = iPath + "inbox_into.png";

  public static final String INDEX_16 = iPath + "index_16.png";

  public static final String JOB_C_16 = iPath + "job_command_16.png";

  public static final String JOB_G_16 = iPath + "job_group_16.png";

  public static final String JOB_P_16 = iPath + "job_program_16.png";

  public static final String JOB_W_16 = iPath + "job_client_16.png";

  public static final String LICENSE_16 = iPath + "license_16.png";

  public static final String LIST_ACTIVE_JOBS_16 = iPath + "list_active_jobs_16.png";

  public static final String LOCK_16 = iPath + "lock_16.png";

  public static final String MAILBOX_EMPTY_16 = iPath + "mailbox_empty_16.png";

  public static final String MAILBOX_FULL_16 = iPath + "mailbox_full_16.png";

  public static final String NAVIGATE_MINUS_16 = iPath + "navigate_minus_16.png";

  public static final String NAVIGATE_PLUS_16 = iPath + "navigate_plus_16.png";

  public static final String NON_SORTED_16 = iPath + "notsorted_16.png";

  public static final String PASTE_16 = iPath + "paste_16.png";

  public static final String PRINT_16 = iPath + "print_16.png";

  public static final String PROPERTIES_16 = iPath + "properties_16.png";

  public static final String RECIPIENT_DEVICE_16 = iPath + "recipient_device_16.png";

  public static final String RECIPIENT_GROUP_16 = iPath + "recipient_group_16.png";

  public static final String REFRESH_16 = iPath + "refresh_16.png";

  public static final String REPORT_16 = iPath + "report_16.png";

  public static final String REPORTS_16 = iPath + "reports_16.png";

  public static final String SAVE_AS_PDF_16 = iPath + "save_as_pdf_16.png";

  public static final String SCHEDULE_16 = iPath + "schedule_16.png";

  public static final String SEARCH_16 = iPath + "search_16.png";

  public static final String SETUP_16 = iPath + "setup_16.png";

  /**
   * Constant names describe the use, not the file; here the file is cd_gold_16.png, and others
   * such as DISK_STATUS_16 and TIMEZONE_16 follow the same pattern, so search by constant rather
   * than by file name.
   */
  public static final String SOFTWARE_UPDATE_16 = iPath + "cd_gold_16.png";

  public static final String SPLF_VIEWER_16 = iPath + "splf_viewer_16.png";

  public static final String START_16 = iPath + "start_16.png";

  public static final String STOP_16 = iPath + "stop_16.png";

  public static final String SUBMIT_16 = iPath + "submit_16.png";

  public static final String SYSTEM_16 = iPath + "system_16.png";

  public static final String SYSTEM_SETUP_16 = iPath + "system_setup_16.png";

  public static final String TRANSPARENT_16 = iPath + "transparent_16.png";

  public static final String THE_AT_SYMBOL_16 = iPath + "the_at_symbol_16.png";

  public static final String UP_MINUS_16 = iPath + "up_minus_16.png";

  public static final String USER_16 = iPath + "user_16.png";

  public static final String USER_PREFERENCES_16 = iPath + "user_preferences_16.png";

  public static final String WARNING_16 = iPath + "warning_16.png";

  public static final String WIZARD = iPath + "wizard_robot.png";

  public static final String PLUS_SIGN = iPath + "plus.png";

  public static final String MINUS_SIGN = iPath + "minus.png";

  public static final String HOST_16 = iPath + "host_16.png";

  public static final String NODE_INDIV_16 = iPath + "node_indiv_16.png";

  public static final String PROD_MASTER_INDIV_16 = iPath + "prod_master_indiv_16.png";

  public static final String NETWORK_9_NODE_16 = iPath + "node_9_16.png";

  public static final String DATA_REP_16 = iPath + "prod_mast_network_16.png";

  public static final String FUNNEL_16 = iPath + "funnel_16.png";

  public static final String TIMEZONE_16 = iPath + "earth_time_16.png";

  /**
   * Retrieves the icon from the class path - does not protect against null being retrieved
   * 
   * @param path The path to the image
   * @return The ImageIcon that was retrieved
   */
  public static ImageIcon getImage(final String path, final boolean secured)
  {
    // Passes the secured flag straight through; what it changes is decided inside ImageHandling.
    return ImageHandling.getIconFromClasspath(path, secured);
  }

  /**
   * Convenience overload that always loads without the secured flag, by forwarding false to the
   * two-argument form.
   */
  public static ImageIcon getImage(final String path)
  {
    return getImage(path, false);
  }

  /**
   * Delegates to a different ImageHandling method than getImage and takes no secured flag, so the
   * two loaders cannot be swapped freely when a caller depends on that flag.
   */
  public static ImageIcon getImageOrFail(final String path)
  {
    return ImageHandling.getIconFromClasspathOrFail(path);
  }
}
