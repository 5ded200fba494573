/*
 * List resource bundle holding one entry: the title text for the report-set finder.
 */
package com.elratia.common.client.reports;

import java.util.ListResourceBundle;

public class ReportsResources extends ListResourceBundle {
    private static final Object[][] contents = { { "ReportSetFinder_text_title", "Robot Reports - Report Set Finder" } };

    protected Object[][] getContents() {
        return contents;
    }
}
