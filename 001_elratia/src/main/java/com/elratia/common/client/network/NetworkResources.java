/*
 * Supplies the English strings used by the network client dialogs and panels as a
 * ListResourceBundle. Shared keys begin with stdMsg and are used across the components. The
 * remaining sections are grouped by component name, then by a kind such as text or msg, then by a
 * short name. Mnemonic entries are single characters, because callers take the first character of
 * the value as the key. Values containing {0} are MessageFormat patterns, where the argument is
 * filled in by the caller.
 */
package com.elratia.common.client.network;

import java.util.ListResourceBundle;

public class NetworkResources extends ListResourceBundle {

    /**
     * Each inner pair is a key and its value, and ListResourceBundle reads these pairs into its
     * lookup table on first use. Keys must match exactly what callers ask for. A misspelled key is
     * not found, and ResourceBundle signals this with a MissingResourceException. Pairs sharing
     * the same value, such as the two "C" mnemonics for cancel and close, are kept under separate
     * keys.
     */
    private static final Object[][] contents = new String[][] { {"stdMsg_cancel", "Cancel"}, {"stdMsg_cancel_mnemonic", "C"},
            {"stdMsg_close", "Close"}, {"stdMsg_close_mnemonic", "C"}, {"stdMsg_ok", "OK"}, {"stdMsg_ok_mnemonic", "O"},
            {"stdMsg_select", "Select"}, {"stdMsg_select_mnemonic", "S"}, {"stdMsg_loading", "Loading..."},
            {"stdMsg_No_Data", "No Data"}, {"stdMsg_save_user_identity_error",
            "There was a problem saving your user information."},
            {"stdMsg_setValueAt", "setValueAt() is not supported."},

            // HostListPanel
            {"HostListPanel_text_selections", "Select one or more Hosts"},
            {"HostListPanel_text_selection", "Select one Host"}, {"HostListPanel_text_error", "Host List"},

            // NodeListPanel
            {"NodeListPanel_text_selections", "Select one or more Nodes"},
            {"NodeListPanel_text_selection", "Select one Node"}, {"NodeListPanel_text_error", "Node List"},

            // DistListPanel
            {"DistListPanel_text_selections", "Select one or more Node Groups"},
            {"DistListPanel_text_selection", "Select one Node Group"}, {"DistListPanel_text_error", "Node Group"},

            // NodeFinderPanel
            {"NodeFinderPanel_text_selection", "Select a Node"}, {"NodeFinderPanel_text_node_finder", "Node Finder"},

            // PacketInstallPropertiesPanel
            {"PacketInstallPropertiesPanel_text_error_init_install",
            "Error initializing packet installation."},
            {"PacketInstallPropertiesPanel_text_error_init_install_mods",
            "Error initializing packet installation modifications."},
            {"PacketInstallPropertiesPanel_text_error_init_packet",
            "Error initializing packet."},
            {"PacketInstallPropertiesPanel_text_Schedule", "Schedule"},
            {"PacketInstallPropertiesPanel_text_destination", "Destination:"},
            {"PacketInstallPropertiesPanel_text_description", "Description:"},
            {"PacketInstallPropertiesPanel_text_name", "Name:"},
            {"PacketInstallPropertiesPanel_text_install_now", "Install Now"},
            {"PacketInstallPropertiesPanel_text_install_later", "Install Later"},
            {"PacketInstallPropertiesPanel_text_all_distributions",
            "All distributions"},
            {"PacketInstallPropertiesPanel_text_all_destination_not_found",
            "destination not found"},
            {"PacketInstallPropertiesPanel_text_install_properties",
            "Install Properties"},
            {"PacketInstallPropertiesPanel_text_install_timestamp_not_valid",
            "Install Date/Time is not valid."},
            {"PacketInstallPropertiesPanel_text_description_required",
            "A packet description is required."},
            {"PacketInstallPropertiesPanel_text_timestamp_not_set",
            "Install Date/Time is not set."},
            {"PacketInstallPropertiesPanel_text_timestamp_not_valid",
            "Install Date/Time is not valid."},
            {"PacketInstallPropertiesPanel_text_timestamp_before_current",
            "Install Date/Time is before the current Date/Time."},
            {"PacketInstallPropertiesPanel_text_install_confirmation",
            "Are you sure you want to change the install date and time?"},
            {"PacketInstallPropertiesPanel_msg_cannot_change_install_time_packet",
            "{0} has no unprocessed distributions."},
            {"PacketInstallPropertiesPanel_msg_cannot_change_install_time_packet_distribution",
            "Packet has been intalled on {0}."},
            {"PacketInstallPropertiesPanel_text_record_level_security",
            "Record Level Security"},
            {"PacketInstallPropertiesPanel_text_exclude", "Exclude"},
            {"PacketInstallPropertiesPanel_text_display_only", "Display Only"},
            {"PacketInstallPropertiesPanel_text_change", "Change"},

            // SystemFinderDialog
            {"SystemFinderDialog_text_error", "Could not access Systems list."},
            {"SystemFinderDialog_text_select_system", "Select a System"},

            // IdentityMapPropertiesDialog
            {"IdentityMapPropertiesDialog_text_current_user", "Current User"},
            {"IdentityMapPropertiesDialog_text_title", "Identity Map"},
            {"IdentityMapPropertiesDialog_text_identity_mappings", "Identity Mappings"},
            {"IdentityMapPropertiesDialog_msg_user_identity_error",
            "Unable to look up user identity"},
            {"IdentityMapPropertiesDialog_msg_host_lookup_error",
            "Unable to look up host information"},
            {"IdentityMapPropertiesDialog_text_properties_mnemonic", "P"},
            {"IdentityMapPropertiesDialog_text_clear_mnemonic", "C"},

            // UserIdentityDialog
            {"UserIdentityDialog_text_title", "Maintain Identity"}};

    /**
     * ResourceBundle.getBundle creates bundle classes through a public no-argument constructor, so
     * this constructor must remain public and take no arguments.
     */
    public NetworkResources() {
        super();
    }

    /**
     * Returns the shared static array itself rather than a copy. ListResourceBundle calls this
     * method when it first needs a key, and builds its map from the result.
     */
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
