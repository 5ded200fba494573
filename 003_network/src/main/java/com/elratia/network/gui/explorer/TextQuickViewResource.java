/*
 * Maps each quick-view key to the classpath location of an HTML page, served through the standard
 * ListResourceBundle lookup, so callers fetch a path by key and load the page themselves. As the
 * class without a locale suffix, it is the fallback ResourceBundle.getBundle uses when no
 * locale-specific class such as TextQuickViewResource_fr matches.
 */
package com.elratia.network.gui.explorer;

import java.util.ListResourceBundle;

public class TextQuickViewResource extends ListResourceBundle {
    /**
     * Returns the shared static table itself. ListResourceBundle reads it once, on the first
     * lookup, to build its key map, so later edits to the array would not change lookups.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Rows are {key, path} pairs. The paths are resource names relative to the classpath root,
     * with no leading slash, and stay Strings so getString can return them without a
     * ClassCastException.
     */
    static final Object[][] contents =
        {
          { "QUICK_VIEW.NETPLACEHOLDER", "com/elratia/network/gui/html/netplace.html" },
          { "QUICK_VIEW.GOOD_MORNING_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/good_morning_report_quickview.html" },
          { "QUICK_VIEW.HOST_SETUP_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/host_setup_report_quickview.html" },
          { "QUICK_VIEW.NODE_SETUP_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/node_setup_report_quickview.html" },
          { "QUICK_VIEW.PACKET_HISTORY_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/packet_history_report_quickview.html" },
          { "QUICK_VIEW.PRODUCT_METRICS_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/product_metrics_report_quickview.html" },
          { "QUICK_VIEW.PERFORMANCE_METRICS_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/performance_metrics_report_quickview.html" },
          { "QUICK_VIEW.SECURITY_SETUP_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/security_setup_report_quickview.html" },
          { "QUICK_VIEW.SERVER_SETUP_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/server_setup_report_quickview.html" },
          { "QUICK_VIEW.STATUS_SETUP_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/status_history_report_quickview.html" },
          { "QUICK_VIEW.CONSOLIDATED_STATUS_SETUP_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/consolidated_status_history_report_quickview.html" },
          { "QUICK_VIEW.CONSOLIDATED_GOOD_MORNING_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/consolidated_good_morning_report_quickview.html" },
          { "QUICK_VIEW.CONSOLIDATED_PERFORMANCE_METRICS_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/consolidated_performance_metrics_report_quickview.html" },
        };
}
