/*
 * Resource bundle that holds the English texts for the peer package as key and value pairs. Each
 * standard message comes as a pair: a key ending in _ID maps to its code, and the plain key maps
 * to the text. The placeholders {0}, {1} and {2} are positional MessageFormat arguments.
 */
package com.elratia.network.peer;

import java.util.ListResourceBundle;

public class PeerResources extends ListResourceBundle {

	/**
	 * Returns the shared static array itself, which ListResourceBundle reads when it loads the
	 * keys.
	 */
	protected Object[][] getContents() {
		return contents;
	}


	/**
	 * Each inner array holds exactly a key and a value. Under MessageFormat, the doubled
	 * apostrophe in server''s comes out as a single apostrophe.
	 */
	private static final Object[][] contents = new String[][] {

        // START OF MESSAGES
        
        { "stdMsg_lic_expired_ID", "STD8012"},
        { "stdMsg_lic_expired", "Your Robot Network temporary license code has expired for the node {0} on {1}."},
  
        { "stdMsg_lic_expires_very_soon_ID", "STD8013"},
        { "stdMsg_lic_expires_very_soon", "Your Robot Network temporary license code for the Node {0} will expire very soon."},

        { "stdMsg_lic_expires_soon_ID", "STD8015"},
        { "stdMsg_lic_expires_soon", "Your Robot Network temporary license code for the Node {0}, will expire in {1} days, on {2}."},

        
        { "stdMsg_lic_not_valid_ID", "STD8011"},
        { "stdMsg_lic_not_valid", "Your Robot Network license code is invalid for the Node {0}."},
        
        {"HostPeer_text_message_not_sent",            "The warning message " +
                                                      "could not be sent to " +
                                                      "the system administrator."},
        {"HostPeer_msg_credentials_not_recognized",   "The credentials " +
                                                      "{0} are not recognized."},

        {"HostPeer_msg_denied_access",                "The password server {0} " +
                                                      "has denied you access to the Host" +
                                                      " on {1}."},

        {"HostPeer_msg_denied_access_message",        "The server''s error was:  {0}"},

		{"HostPeer_msg_gui_type_not_allowed",         "The Host does not allow this type of GUI to connect."},
		 
		{"HostUtilities_msg_host_on",                 "Host on system {0}, alias {1}"},
		
		{"NodeUtilities_msg_node_on",                 "Node on system {0}, alias {1}"},
		
		{"SharedCode_msg_incorrect_interface",        "The module for product {0} failed to load " +
												      "because the library {1} does not contain " +
												      "the correct interface version."},
												      
		{"SharedCode_msg_not_accepting_connections",  "The {0} is no longer able to accept new " +
													  "connections. The {1} will shut down. " +
													  "Check the {2} log for more information."},
													  
	};
}
