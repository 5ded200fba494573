/*
 * French counterpart of TextQuickViewResource, with the same thirteen keys, each pointing at the
 * matching page inside an fr subdirectory. Under ResourceBundle naming rules a French locale
 * resolves to this class first, and any key missing here falls back to the base class.
 */
package com.elratia.network.gui.explorer;

import java.util.ListResourceBundle;

public class TextQuickViewResource_fr extends ListResourceBundle
{
    /**
     * Overrides ListResourceBundle.getContents even without the annotation, widening its access
     * from protected to public, and hands back the static table without copying it.
     */
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Keys must match the base bundle exactly, because a key spelled differently here silently
     * falls back to the English page instead of failing.
     */
    static final Object[][] contents =
    {
      { "QUICK_VIEW.NETPLACEHOLDER", "com/elratia/network/gui/html/fr/netplace.html" },
      { "QUICK_VIEW.GOOD_MORNING_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/fr/good_morning_report_quickview.html" },
      { "QUICK_VIEW.HOST_SETUP_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/fr/host_setup_report_quickview.html" },
      { "QUICK_VIEW.NODE_SETUP_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/fr/node_setup_report_quickview.html" },
      { "QUICK_VIEW.PACKET_HISTORY_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/fr/packet_history_report_quickview.html" },
      { "QUICK_VIEW.PRODUCT_METRICS_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/fr/product_metrics_report_quickview.html" },
      { "QUICK_VIEW.PERFORMANCE_METRICS_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/fr/performance_metrics_report_quickview.html" },
      { "QUICK_VIEW.SECURITY_SETUP_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/fr/security_setup_report_quickview.html" },
      { "QUICK_VIEW.SERVER_SETUP_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/fr/server_setup_report_quickview.html" },
      { "QUICK_VIEW.STATUS_SETUP_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/fr/status_history_report_quickview.html" },
      { "QUICK_VIEW.CONSOLIDATED_STATUS_SETUP_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/fr/consolidated_status_history_report_quickview.html" },
      { "QUICK_VIEW.CONSOLIDATED_GOOD_MORNING_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/fr/consolidated_good_morning_report_quickview.html" },
      { "QUICK_VIEW.CONSOLIDATED_PERFORMANCE_METRICS_REPORT_QUICKVIEW", "com/elratia/network/gui/explorer/quickview/html/fr/consolidated_performance_metrics_report_quickview.html" },
    };
}
