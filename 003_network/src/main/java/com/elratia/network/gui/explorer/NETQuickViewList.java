/*
 * Maps quick-view index constants to freshly built Swing components for the network explorer. Each
 * call to createQuickView builds a new component. QV_TEXT gets a text view backed by the
 * TextQuickViewResource bundle. Any index without a case, including NONE, is logged at debug level
 * and yields a text view holding a localized message that names the index.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.explorer.AbstractQuickViewList;
import com.elratia.common.client.explorer.TextQuickView;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.explorer.quickview.DefaultQuickView;
import com.elratia.network.gui.explorer.quickview.HostQuickView;
import com.elratia.network.gui.explorer.quickview.NodeGroupQuickView;
import com.elratia.network.gui.explorer.quickview.NodeQuickView;
import com.elratia.network.gui.explorer.quickview.PacketQuickView;
import com.elratia.network.gui.explorer.quickview.ProductInstanceQuickView;
import com.elratia.network.gui.explorer.quickview.ProductMasterQuickView;
import com.elratia.network.gui.explorer.quickview.UserApplicationQuickView;

import java.util.ResourceBundle;

import javax.swing.JComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NETQuickViewList extends AbstractQuickViewList {

    // Constants defining each quick view.
    public static final int NONE = -1;
    /**
     * These values are the switch keys in createQuickView; NONE (-1) has no case and so takes the
     * default branch.
     */
    public static final int QV_DEFAULT = 0;
    public static final int QV_TEXT = 1;
    public static final int QV_HOST = 2;
    public static final int QV_NODE = 3;
    public static final int QV_PRODUCT_MASTER = 4;
    public static final int QV_NODE_GROUP = 5;
    public static final int QV_USER_APPLICATION = 6;
    public static final int QV_PACKET = 7;
    public static final int QV_PRODUCT = 8;
    
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NETQuickViewList.class.getName());
    
    /**
     * Loaded when each instance is created, so ResourceBundle.getBundle throws
     * MissingResourceException there if the bundle cannot be found.
     */
    private ResourceBundle qv = ResourceBundle.getBundle("com.elratia.network.gui.explorer.TextQuickViewResource");
    /**
     * Uses NETApplication's logger name, so these messages appear under that logger.
     */
    private static Logger logger = LogManager.getLogger(NETApplication.class);

    protected JComponent createQuickView(int index) {
        switch(index) {
            case QV_DEFAULT:
                return new DefaultQuickView();
            case QV_TEXT:
                return new TextQuickView(qv);
            case QV_HOST:
                return new HostQuickView();
            case QV_NODE:
                return new NodeQuickView();
            case QV_PRODUCT_MASTER:
                return new ProductMasterQuickView();
            case QV_NODE_GROUP:
                return new NodeGroupQuickView();
            case QV_USER_APPLICATION:
                return new UserApplicationQuickView();
            case QV_PACKET:
                return new PacketQuickView();
            case QV_PRODUCT:
                return new ProductInstanceQuickView();
            default:
                logger.debug("Unknown QuickView Index: " + index);
                // For example, index 9 logs "Unknown QuickView Index: 9", and the returned view
                // shows the unknown_quickview_index message formatted with "9".
                return new TextQuickView(rbh.getMsg("unknown_quickview_index",String.valueOf(index)));
        }
    }
}
