/*
 * Provides the English text for the license manager screens as a ListResourceBundle. The text
 * covers the window title and menu actions, progress messages while hosts and licenses load, error
 * dialogs, and the column headers of the license table. Lookups go through the standard
 * ResourceBundle mechanism, which reads the pairs from getContents.
 */
package com.elratia.network.gui.licensemanager;

import java.util.ListResourceBundle;

public class LicensemanagerResources extends ListResourceBundle {

     /**
      * Values with leading or trailing spaces are fragments joined around a node or host name,
      * such as "The node on " followed by the name and then " is not currently available.". In the
      * message with {0} and {1}, the node fills {0} and the host fills {1}. The
      * LicenseManagerTM_text_ entries hold the column headers; their suffixes match the names the
      * table model asks for.
      */
     private static final Object[][] contents = { { "stdMsg_error", "Error" }, { "stdMsg_close", "Close" },
               { "stdMsg_warning", "Warning" }, { "LicenseManager_text_loading_license_status", "Loading License Status" },
               { "LicenseManager_text_the_node_on", "The node on " },
               { "LicenseManager_text_is_not_currently_available", " is not currently available." },
               { "LicenseManager_text_error_loading_license_manager", "Error loading license manager for node on " },
               { "LicenseManager_text_title", "Robot Network - Product License Manager" },
               { "LicenseManager_text_open_new_license_file", "Open New License File..." },
               { "LicenseManager_text_license_manager_error", "License Manager Error" },
               { "LicenseManager_text_unable_to_create_users", "Unable to create user's application home directory." },
               { "LicenseManager_text_preparing_to_load_host_list", "Preparing to load host list..." },
               { "LicenseManager_text_one_or_more_errors_occured",
                         "One or more errors occured. See the log for more information." },
               { "LicenseManager_text_preparing_to_load_host", "Preparing to load host: " },
               { "LicenseManager_msg_loading_licenses_on_nodes", "Loading licenses on Node {0} from Host {1}" },
               { "LicenseManager_text_the_host_is_no_longer_available", "The Host is no longer available." },
               { "LicenseManager_text_error_resolving_product_license_codes", "Error resolving product license codes." },
               { "LicenseManager_text_error_while_running_the_license_import_guide",
                         "Error while running the license import guide" }, { "LicenseManager_text_edit_license", "Edit License..." },
               { "LicenseManager_text_the_selected_license_is_not_editable", "The selected license is not editable." },
               { "LicenseManager_text_the_selected_license_must_use_product",
                         "The selected license must be edited using its product." },
               { "LicenseManager_text_error_while_loading_host_list", "Error while loading host list" },
               { "LicenseManager_text_there_are_no_connected_hosts_available", "There are no connected hosts available." },
               { "LicenseManager_text_error_reloading_license_for", "Error reloading license for " },
               { "LicenseManager_text_space_on_space", " on " }, { "LicenseManagerTM_text_node_host", "Node (Host)" },
               { "LicenseManagerTM_text_product", "Product" }, { "LicenseManagerTM_text_current_license", "Current License" },
               { "LicenseManagerTM_text_current_license_code", "Current License Code" },
               { "LicenseManagerTM_text_serial_number", "Serial Number" }, { "LicenseManagerTM_text_relmod", "RelMod" } };

     /**
      * Returns the shared static array itself, so callers must not modify it.
      */
     protected Object[][] getContents() {
          return contents;
     }
}
