/*
 * Modal dialog that shows performance details for one dashboard type and node, built around a
 * single PerformanceCenterViewerDetailsPanel held in a card layout. Every constructor creates the
 * card panel, may record a business object, and then calls setRoutingInformation, which stores the
 * routing data and runs jbInit to set the title and add the panel. The static show methods build
 * the dialog inside a SwingWorkerTarget; its finished step packs, loads and displays the dialog
 * centered.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.SimplePeer;
import com.elratia.network.core.busobj.NetworkBusinessObject;
import com.elratia.network.gui.NETHelpManager;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceCenterDetailViewerDialog extends HSJDialog
{

    static Logger logger = LogManager.getLogger(PerformanceCenterDetailViewerDialog.class);
	private static final long serialVersionUID = -5832418159921273562L;

    static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterDetailViewerDialog.class);

    /**
     * A fixed size, used as the content pane's preferred and minimum size and also forced after
     * every pack.
     */
    private static final Dimension EX_LARGE_FONT_DEFAULT_SIZE = new Dimension(1170, 590);
    /**
     * Default node name from the standard range_all message; every constructor replaces it with
     * its nodeName argument.
     */
    public static final String NODE_ALL = rbh.getStdMsg("range_all");

    private static final String MAIN_CARD = "MAIN_CARD";

    /**
     * Starts at -1 and is overwritten with the dashboard type passed to the constructor.
     */
    private int dashboard_type = -1;
    private SimplePeer guiPeer;
    private int initalDateRange;
    private String nodeName = NODE_ALL;

	private PerformanceCenterViewerDetailsPanel pDetailsPanel;
    private CardLayout cardLayout;
    private JPanel cardPanel;
	private SystemIID nodeSIID;
    private BasicIdentifier routingID;
    private NetworkBusinessObject detailType;

    public PerformanceCenterDetailViewerDialog(JDialog parent, SimplePeer guiPeer, int dashboardType,SystemIID nodeSIID, BasicIdentifier routingID, String nodeName){
    	super(parent, true);
    	// The card panel must exist before setRoutingInformation runs, because jbInit adds the
    	// details panel to it.
    	cardLayout = new CardLayout();
    	cardPanel = new JPanel(cardLayout);

    	setRoutingInformation(guiPeer, dashboardType, nodeSIID, routingID, nodeName);

    }

    public PerformanceCenterDetailViewerDialog(JFrame parent, SimplePeer guiPeer, int dashboardType,SystemIID nodeSIID,BasicIdentifier routingID, String nodeName){
        super(parent, true);
    	cardLayout = new CardLayout();
    	cardPanel = new JPanel(cardLayout);
    	
    	setRoutingInformation(guiPeer, dashboardType, nodeSIID, routingID, nodeName);

    }
    
    private void setRoutingInformation(SimplePeer guiPeer, int dashboardType,SystemIID nodeSIID,BasicIdentifier routingID, String nodeName)
    {
    	this.dashboard_type = dashboardType;
    	this.guiPeer = guiPeer;
    	// The initial date range is always -1 here and is passed on as such to the details panel.
    	this.initalDateRange = -1;
    	this.nodeName = nodeName;
    	this.nodeSIID = nodeSIID;
    	this.routingID = routingID;
        jbInit();
    }

    public PerformanceCenterDetailViewerDialog(JDialog parent, SimplePeer guiPeer, int dashboardType,SystemIID nodeSIID,BasicIdentifier routingID, String nodeName, NetworkBusinessObject o){
    	super(parent, true);
    	cardLayout = new CardLayout();
    	cardPanel = new JPanel(cardLayout);
    	
    	// The detail type is set before the routing information so that jbInit can use it in the
    	// title and hand it to the details panel.
    	setDetailType(o);
    	setRoutingInformation(guiPeer, dashboardType, nodeSIID, routingID, nodeName);

    }

    public PerformanceCenterDetailViewerDialog(JFrame parent, SimplePeer guiPeer, int dashboardType, SystemIID nodeSIID,BasicIdentifier routingID, String nodeName, NetworkBusinessObject o){
        super(parent, true);
    	cardLayout = new CardLayout();
    	cardPanel = new JPanel(cardLayout);
    	
    	setDetailType(o);
    	setRoutingInformation(guiPeer, dashboardType, nodeSIID, routingID, nodeName);

    }
    
    private void setDetailType(NetworkBusinessObject o)
    {
    	this.detailType = o;
    }

    private String getTitleToUse()
    {
    	// With a business object the title combines the dashboard type, the object's name and the
    	// node name; otherwise the dashboard type alone decides it.
    	if (detailType != null)
    	{
    		return PerformanceMetricLoader.getPerformanceName(dashboard_type, detailType.getName(), nodeName, true);
    	}
    	return PerformanceMetricLoader.getPerformanceName(dashboard_type);
    }

    private void jbInit(){
        setTitle(rbh.getMsg("title", getTitleToUse(), nodeName));
        setDefaultHelp(NETHelpManager.NET_PERFORMANCE_DETAILS_SUMMARY);
        getContentPane().setPreferredSize(EX_LARGE_FONT_DEFAULT_SIZE);
        getContentPane().setMinimumSize(EX_LARGE_FONT_DEFAULT_SIZE);

        getContentPane().setLayout(new GridBagLayout());

        // The panel receives this dialog and all the routing data; it is the only card and is
        // registered under MAIN_CARD.
        pDetailsPanel = new PerformanceCenterViewerDetailsPanel(this, guiPeer, initalDateRange, nodeName, dashboard_type,nodeSIID, routingID);
        cardPanel.add(pDetailsPanel, MAIN_CARD);
        pDetailsPanel.setDetailType(detailType);
        // Placed at column 0, row 1, spanning two columns, with full weights and BOTH fill so that
        // it takes all extra space.
        getContentPane().add(cardPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    public static void show(final Window parent, final SimplePeer guiPeer, final SystemIID nodeSIID, final ProductIID nodePIID, final BasicIdentifier routingID, final String nodename, final int detailType){
    	// Delegates with a null business object, which gives the plain dashboard title.
    	show(parent, guiPeer, nodeSIID, nodePIID, routingID, nodename, detailType, null);
    }

    protected void load()
    {
    	// Reapplies the panel's current data filter to the panel itself; show calls this after
    	// pack and before the dialog becomes visible.
    	pDetailsPanel.setDataFilter(pDetailsPanel.getDataFilter());
    }

    public static void show(final Window parent, final SimplePeer guiPeer, final SystemIID nodeSIID, final ProductIID nodePIID, final BasicIdentifier routingID, final String nodename, final int detailType, final NetworkBusinessObject o){
        // construct builds the dialog for a JFrame or JDialog parent and throws
        // IllegalStateException for any other window; finished then packs, loads and shows it
        // centered.
        SwingWorkerTarget swt = new SwingWorkerTarget(){
            PerformanceCenterDetailViewerDialog pmDetailViewerDialog = null;
            public void construct(){
                if(parent instanceof JFrame) {
                    pmDetailViewerDialog = new PerformanceCenterDetailViewerDialog((JFrame)parent, guiPeer, detailType,nodeSIID, routingID, nodename, o);
                } else if(parent instanceof JDialog) {
                    pmDetailViewerDialog = new PerformanceCenterDetailViewerDialog((JDialog)parent, guiPeer, detailType,nodeSIID, routingID, nodename, o);
                } else {
                    throw new IllegalStateException("Must be called from a JFrame or JDialog.");
                }
            }
            public void finished(){
                pmDetailViewerDialog.pack();
                pmDetailViewerDialog.load();
                pmDetailViewerDialog.showCentered();
            }
        };
        swt.setForceFinishedCall(true);
        // An HSWindow parent runs the worker through its suspendAndRun; any other parent starts it
        // directly on the swing worker.
        if(parent instanceof HSWindow)
        {
            ((HSWindow)parent).suspendAndRun(swt);
        }
        else
        {
            swt.startOnSwingWorker();
        }
    }
    
    public void pack(){
        super.pack();
        // The size set after super.pack overrides the packed size, so the dialog always opens at
        // the fixed default size.
        setSize(EX_LARGE_FONT_DEFAULT_SIZE);
    }
}
