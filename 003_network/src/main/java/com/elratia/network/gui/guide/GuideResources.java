/*
 * Supplies display text for two step-by-step guides, one that adds a host connection and one that
 * configures a node, as a ListResourceBundle. The text covers shared labels, status texts and
 * error messages with recovery hints. Keys are prefixed by the step or guide that owns them
 * (HostStep010 to HostStep040, NodeStep010 to NodeStep060, HostGuide, NodeGuide), or by stdMsg for
 * shared entries. getContents hands over the static contents table, which ListResourceBundle loads
 * on the first lookup. Lookups are then answered from its own map, and a key found neither here
 * nor in a parent bundle makes getString throw MissingResourceException.
 */
package com.elratia.network.gui.guide;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle falls back to this base-name class when no locale-suffixed variant
 * class exists, so these values are the default text. Keys are matched exactly and
 * case-sensitively. Renaming a key here without renaming it at every lookup therefore leaves that
 * lookup failing with MissingResourceException. The bundle has no setters, so changing any text
 * means editing the rows here.
 */
public class GuideResources extends ListResourceBundle {

   /**
    * Rows are {key, value} pairs held in a String[][], so only strings fit, and a null key or
    * value makes loading throw NullPointerException. Values with {0}, {1} and {2} are
    * MessageFormat patterns. Formatting the invalid-port pattern with Integers 99999, 1 and 65535
    * gives "The port number 99,999 is not valid.  Valid range from 1 to 65,535." in an English
    * locale, because numbers get grouping separators. A pattern may repeat {0}, and every
    * occurrence takes the same argument. Under MessageFormat a single apostrophe begins quoted
    * text, so apostrophes read differently when formatted than when shown raw.
    */
   private static final Object[][] contents = new String[][] {
    //stdMessage_category

    {"stdMsg_validate", "Verify the host connection information"},
    {"stdMsg_alias", "Alias:"},
    {"stdMsg_address", "Address:"},
    {"stdMsg_address_field", "Address"},
    {"stdMsg_port", "Port:"},
    {"stdMsg_listening_port", "Listening Port"},
    {"stdMsg_notification_port", "Notification Port"},
    {"stdMsg_port_name", "Port"},
    {"stdMsg_user", "User Profile:"},
    {"stdMsg_save_user_info", "Save user and password information"},
    {"stdMsg_auto_connect", "Auto-Connect to this Host when I start the Robot Network Explorer"},
    {"stdMsg_verify", "Verify"},
    {"stdMsg_notify_port", "Notification Port:"},
    {"stdMsg_install_path", "Installation Path:"},
    {"stdMsg_none_defined", "None defined"},

    {"stdMsg_status_txt", "Validation Status:"},
    {"stdMsg_status_not_checked", "Not Attempted"},
    {"stdMsg_status_checking", "Validating..."},
    {"stdMsg_status_not_validated", "Connection not valid"},
    {"stdMsg_status_server_validated", "Server valid"},
    {"stdMsg_status_connection_validated", "Connection valid"},

    {"stdMsg_validate_connection", "Host Configuration"},
    {"stdMsg_validate_connection_alt" , "Alternate Host Configuration"},
    {"stdMsg_error_msg", "The Robot Network Configure Node Wizard encountered an error."},

    {"stdMsg_error_title", "Error"},


    {"stdMsg_could_not_verify", "Connection to system {0} could not be verified."},
    {"stdMsg_yes", "Yes"},
    {"stdMsg_no", "No"},

    {"stdMsg_secure", "Secure"},
    {"stdMsg_gui_connection_type", "Gui Connection Type"},
    {"stdMsg_connect_secure", "Secure via IBMi Certificate"},


    // HostStep010_BasicHostInfo

    {"HostStep010_BasicHostInfo_text_desc", "Select Host to be added."},
    {"HostStep010_BasicHostInfo_text_name", "Welcome to the Robot Network Add Host Wizard"},

    {"HostStep010_BasicHostInfo_text_ext1", "This wizard allows you to quickly add a Host to the Robot Network Explorer."},
    {"HostStep010_BasicHostInfo_text_ext2", "Start by entering the IP Address or system name where your Robot Network"},
    {"HostStep010_BasicHostInfo_text_ext3", "Host is installed, an Alias and Port.  Then, click the Next button."},

    // HostStep020_UserInfo

    {"HostStep020_UserInfo_text_desc", "If provided, the user connection information will be used to verify the connection.\n\nYou can also choose to save the user connection information for automatic signon.  If you do not save the connection information, you will be prompted for user and password information each time you connect to the Host."},
    {"HostStep020_UserInfo_text_name", "User Connection Information"},
    {"HostStep020_UserInfo_text_password", "Password:"},
    {"HostStep020_UserInfo_text_password_confirm", "Confirm Password:"},
    {"HostStep020_UserInfo_msg_password_not_same", "The passwords entered do not match."},
    {"HostStep020_UserInfo_msg_user_name_required", "User Name is required when a password is provided."},


    // HostStep030_ConfirmationPanel

    {"HostStep030_ConfirmationPanel_text_desc", "Please review your Host Connection Information.  \n\nUse the Verify button to verify that the address and port are correct. If you include a user profile and password, the user credentials will be verified."},
    {"HostStep030_ConfirmationPanel_text_name", "Confirm Host Creation"},
    {"HostStep030_ConfirmationPanel_msg_error_msg", "The Robot Network Add Host Wizard encountered an error."},
    {"HostStep030_ConfirmationPanel_msg_unknown_host","The Host {0} could not be found."},
    {"HostStep030_ConfirmationPanel_msg_no_route_host", "Could not find route to Host {0}."},
    {"HostStep030_ConfirmationPanel_msg_refused", "The Host {0} refused the connection."},
    {"HostStep030_ConfirmationPanel_msg_timed_out", "The connection timed out connecting to Host {0}."},
    {"HostStep030_ConfirmationPanel_msg_recovery", "\n\nRecovery:\n     Verify that address and port number are correct\n     Check that the remote peer's process is running\n     A network firewall may be blocking communications"},
    {"HostStep030_ConfirmationPanel_msg_recovery_unknown", "\n\nRecovery:\n     Consult your network administrator and check the DNS settings for {0}\n     Configure the HOSTS information on the local host so that it knows about {0}\n     Use numeric IP addresses"},
    {"HostStep030_ConfirmationPanel_msg_rejected_credentials", "The Host {0} rejected your User Profile and Password.\n  Check your user profile and password and try again."},
    {"HostStep030_ConfirmationPanel_msg_system_starting", "The Host {0} is starting.\n  Try validating again in a few minutes."},
    {"HostStep030_ConfirmationPanel_msg_not_licensed", "The Host {0} is not licensed to accept connections from a client.\n  You will be unable to connect to this Host until a valid license is entered."},
    {"HostStep030_ConfirmationPanel_msg_system_connected", "The Host {0} is already connected.\n  Cannot validate user credentials when connected."},

    {"HostStep030_ConfirmationPanel_text_validate_connection", "Host Verification"},
    {"HostStep030_ConfirmationPanel_text_status_txt", "Verification Status:"},
    {"HostStep030_ConfirmationPanel_text_status_not_checked", "Not Attempted"},
    {"HostStep030_ConfirmationPanel_text_status_checking", "Verifying..."},
    {"HostStep030_ConfirmationPanel_text_status_not_validated", "Unable to connect."},
    {"HostStep030_ConfirmationPanel_text_status_server_validated", "Login successful."},
    {"HostStep030_ConfirmationPanel_text_status_connection_validated", "Connection successful."},

    // HostStep040_FinishedPanel

    {"HostStep040_FinishedPanel_text_desc", "Your new Host has been added.  Select the host from the connection properties list and select the \"Properties\" option to change the configuration.\n\nYou can connect to your new host by checking the box below."},
    {"HostStep040_FinishedPanel_text_name", "Adding Host Complete"},
    {"HostStep040_FinishedPanel_text_connect", "Connect to my newly added Host"},


    // HostGuide

    {"HostGuide_text_title", "Robot Network Add Host Wizard"},
    {"HostGuide_text_no_dm", "The passed in Connection Info Data Manager is null."},
    {"HostGuide_msg_error_msg", "The Robot Network Add Host Wizard encountered an error."},
    {"HostGuide_msg_dup", "System Alias {0} already exists."},


    // NodeStep010_BasicNodeInfo

    {"NodeStep010_BasicNodeInfo_text_desc", "Define the Node to be Configured."},
    {"NodeStep010_BasicNodeInfo_text_name", "Welcome to the Robot Network Configure Node Wizard"},
    {"NodeStep010_BasicNodeInfo_text_ext1", "This wizard allows you to quickly configure a newly installed Robot Network Node or re-configure an existing Robot Network Node."},
    {"NodeStep010_BasicNodeInfo_text_ext2", "Enter the IP Address or system name where your Robot Network Node is installed, " +
                                                "and your iSeries user profile and password.  Then, click the Next button."},
    {"NodeStep010_BasicNodeInfo_text_password", "Password:"},
    {"NodeStep010_BasicNodeInfo_msg_password_logon_required", "The passwords and user ID are required."},
    {"NodeStep010_BasicNodeInfo_text_required_params", "The address, user profile, and password are required parameters."},
    {"NodeStep010_BasicNodeInfo_msg_recoveryREQ1", "Enter a valid IP Address or system name"},
    {"NodeStep010_BasicNodeInfo_msg_recoveryREQ2", "Enter a user name and passord"},


    {"NodeStep010_BasicNodeInfo_msg_no_connection", "Could not connect to the system {0} using profile {1}.\n"},
    {"NodeStep010_BasicNodeInfo_msg_unknown_host", "The Node {0} was not found."},
    {"NodeStep010_BasicNodeInfo_msg_invalid_credentials", "The Node {0} rejected your user credentials."},
    {"NodeStep010_BasicNodeInfo_msg_unexpected_error", "An unexpected error occured."},
    {"NodeStep010_BasicNodeInfo_msg_unknown_file", "The configuration file was not found in the specified path."},
    {"NodeStep010_BasicNodeInfo_msg_file_not_read", "The configuration file could not be read."},

    {"NodeStep010_BasicNodeInfo_msg_recoveryFR1", "Verify that Robot Network Node has been installed"},
    {"NodeStep010_BasicNodeInfo_msg_recoveryFR2", "A network firewall may be blocking communications"},

    {"NodeStep010_BasicNodeInfo_msg_no_route_node", "Could not find route to Node {0}."},
    {"NodeStep010_BasicNodeInfo_msg_refused", "The Node {0} refused the connection."},
    {"NodeStep010_BasicNodeInfo_msg_timed_out", "The connection timed out connecting to Node {0}."},


    {"NodeStep010_BasicNodeInfo_msg_recoveryPW1", "Verify that your user name and passord are correct"},
    {"NodeStep010_BasicNodeInfo_msg_recoveryPW2", "Check with your system administrator to ensure your profile is enabled"},

    {"NodeStep010_BasicNodeInfo_msg_recovery1", "Verify that address and port number are correct"},
    {"NodeStep010_BasicNodeInfo_msg_recovery2", "Verify that the Robot Network Node software is installed"},
    {"NodeStep010_BasicNodeInfo_msg_recovery3", "A network firewall may be blocking communications"},

    {"NodeStep010_BasicNodeInfo_msg_down_level_node", "The Node {0} cannot be configured using the Wizard."},
    {"NodeStep010_BasicNodeInfo_msg_recoveryDLN1", "Version 9 Nodes must be configured on the Node using RBNCFGNODE command."},


    //NodeStep020_UserInfo

    {"NodeStep020_UserInfo_text_desc", "Enter the listening and notification ports that Robot Network Node should use."},
    {"NodeStep020_UserInfo_text_name", "Enter Port Information for the Node"},

    // NodeStep030_HostInfo

    {"NodeStep030_HostInfo_text_name", "Define a Primary Host for this Node."},
    {"NodeStep030_HostInfo_text_desc", "Specify the Primary Host by entering the IP Address or Server Name and port number for " +
                                     "the system where the Primary Host resides.  Then, click the Next button."},

    {"NodeStep030_HostInfo_msg_rejected_credentials", "The Host {0} rejected your User Profile and Password."},



    // NodeStep040_AltHostInfo

    {"NodeStep040_AltHostInfo_text_name", "Define an Alternate Host for this Node."},
    {"NodeStep040_AltHostInfo_text_desc", "Specify the Alternate Host by entering the IP Address or Server Name and port number for " +
                                     "the system where the Alternate Host resides.  Then, click the Next button."},



    // NodeStep050_ConfirmationPanel

    {"NodeStep050_ConfirmationPanel_text_desc", "Review your Node configuration."},
    {"NodeStep050_ConfirmationPanel_text_name", "Confirm Node Configuration"},
    {"NodeStep050_ConfirmationPanel_text_alt_host", "Alternate Host:"},
    {"NodeStep050_ConfirmationPanel_text_host", "Primary Host:"},
    {"NodeStep050_ConfirmationPanel_text_host_port", "Port:"},

    // NodeStep060_FinishedPanel
    {"NodeStep060_FinishedPanel_text_desc", "Your new Node Configuration is complete.  \n\nYou can choose to start your newly configured Node.  Check the box to start your newly configured Node."},
                                 
    {"NodeStep060_FinishedPanel_text_alt_desc", "Your Node Configuration is complete, however the Node is currently running.  \n\nThe changes will be used next time the Node starts.\n\nYou can choose to reset your newly configured Node.  Check the box to reset your newly configured Node."},
    {"NodeStep060_FinishedPanel_text_name", "Configure Node Complete"},
    {"NodeStep060_FinishedPanel_text_connect", "Start my newly configured Node"},
    {"NodeStep060_FinishedPanel_text_reset", "Reset my newly configured Node"},
    {"NodeStep060_FinishedPanel_text_clear", "Clear log file?"},



    // NodeGuide
    {"NodeGuide_text_title", "Robot Network Configure Node Wizard"},
    {"NodeGuide_text_no_dm", "The passed in Connection Info Data Manager is null."},
    {"NodeGuide_msg_error_msg", "The Robot Network Configure Node Wizard encountered an error."},
    {"NodeGuide_msg_no_dm", "The passed in Connection Info Data Manager is null."},
    {"NodeGuide_msg_invalid_port", "The port number {0} is not valid.  Valid range from {1} to {2}."},
    {"NodeStep060_FinishedPanel_text_the_ip_address", "The IP Address "}, 
    {"NodeStep060_FinishedPanel_text_was_not_found", " was not found."}, 
    {"NodeStep060_FinishedPanel_text_invalid_user_credentials", "Invalid User Credentials."}, 
    {"NodeStep060_FinishedPanel_text_an_unexpected_error_occured", "An unexpected error occured."}, 
    {"HostStep030_ConfirmationPanel_text_connection_timed_out", "Connection timed out:"}, 
    {"HostStep030_ConfirmationPanel_text_connection_refused","Connection refused:"}, 
    {"NodeStep010_BasicNodeInfo_text_connection_timed_out", "Connection timed out:"}, 
    {"NodeStep010_BasicNodeInfo_text_connection_refused", "Connection refused:"}, 
    
  };


    /**
     * ListResourceBundle calls this once, when it first builds its lookup map. Rows go into that
     * map in order, so a key occurring twice would keep the later value. Adjacent literals joined
     * with + are compile-time constants. A value such as NodeStep010_BasicNodeInfo_text_ext2 is
     * therefore stored as one string, with the space at the join kept.
     */
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
