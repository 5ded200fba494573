/*
 * English text for the client finder. Each key is the class name, then "_text_", then the name
 * passed to that class's getText calls.
 */
package com.elratia.common.client.client;

import java.util.ListResourceBundle;

public class ClientResources extends ListResourceBundle {

    private static final Object[][] contents = {
	    { "ClientFinder_text_title", "Robot CLIENT - Client Finder" },
	    { "ClientFinderTM_text_client", "Client" },
	    { "ClientFinderTM_text_not_found", "Value not Found" },
	    { "ClientFinderTM_text_status", "Status" },
	    
    };

    protected Object[][] getContents() {
	return contents;
    }

}
