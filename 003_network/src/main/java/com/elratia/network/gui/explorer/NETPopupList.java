/*
 * Builds the right-click popup menus for the network explorer, plus the updaters that enable or
 * disable their items for the selected node. setupPopupMenus fills a 101-slot array, where each
 * POPUP_* constant is a slot holding a JPopupMenu built from actions fetched by constant from the
 * supplied action list. Slots that no constant names stay null. setupPopupUpdaters fills a second
 * 101-slot array in parallel, with updaters only at the host and node-product slots. Those
 * updaters set the enabled state of the same actions, and a JMenuItem created by
 * JPopupMenu.add(Action) follows its Action's enabled property.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.explorer.AbstractActionList;
import com.elratia.common.client.explorer.AbstractPopupList;
import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.ExplorerPopupUpdater;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Product;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class NETPopupList extends AbstractPopupList {
	/**
	 * Looked up once per class by its own name; supplies the localized "server" submenu label and
	 * its mnemonic, shared by the host and node menus.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NETPopupList.class.getName());
	
	/**
	 * Each constant is a slot index into the 101-element menu and updater arrays, so any new value
	 * must stay within 0..100 and must not reuse a taken slot. Each _EMPTY variant (6, 26, 36, 61)
	 * sits one above its full menu and holds a reduced menu.
	 */
	public static final int POPUP_CONFIG_FILE = 5;
    public static final int POPUP_HOST = 10;
    public static final int POPUP_NODE = 15;
    public static final int POPUP_NODE_GROUPS = 20;
    public static final int POPUP_NODE_GROUP = 25;
    public static final int POPUP_USER_APPLICATIONS = 30;
    public static final int POPUP_USER_APPLICATION = 35;
    public static final int POPUP_REPORTS = 40;
    public static final int POPUP_CONSOLIDATED_REPORTS = 45;
    public static final int POPUP_PRODUCT_MASTERS = 50;
    /**
     * Slot for the product-master menu with only the properties item, next to the full menu at 50
     * that also offers explore.
     */
    public static final int POPUP_PRODUCT_MASTERS_NO_EXPLORER = 52; 
    public static final int POPUP_PACKETS = 55;
    public static final int POPUP_PACKET = 60;
    public static final int POPUP_NODE_PRODUCTS = 65;
    public static final int POPUP_NODE_APPLICATIONS = 66;
    public static final int POPUP_PRODUCT_SECURITY = 67;
    public static final int POPUP_NETWORK_PROFILES = 68;
    public static final int POPUP_LICENSING = 69;
    public static final int POPUP_IDENTITY_MAP = 70;
    public static final int POPUP_CONFIG_FILE_EMPTY = 6;
    public static final int POPUP_NODE_GROUP_EMPTY = 26;
    public static final int POPUP_USER_APPLICATION_EMPTY = 36;
    public static final int POPUP_PACKET_EMPTY = 61;
    
    public NETPopupList(AbstractActionList actionList) {
        super(actionList);
    }

    /* (non-Javadoc)
	 * @see com.elratia.common.client.explorer.AbstractPopupList#setupPopupMenus(com.elratia.common.client.explorer.AbstractActionList)
	 */
	@Override
	public JPopupMenu[] setupPopupMenus(AbstractActionList actionList) {
		// Sized 101 so the highest index in use (70) fits; any slot not written below is left null
		// for the caller to handle.
		JPopupMenu[] menus = new JPopupMenu[101];

		// Every setup method writes its own distinct slots, so the call order does not change the
		// result; an action constant that the list cannot resolve is passed straight to
		// JPopupMenu.add.
		setupConfigFile(actionList, menus);
		setupHostConnection(actionList, menus);
        setupNode(actionList, menus);
        setupNodeProducts(actionList, menus);
        setupNodeApplications(actionList, menus);
        setupProductMasters(actionList, menus);
		setupDistributionLists(actionList, menus);
		setupDistributionList(actionList, menus);
        setupUserApplications(actionList, menus);
        setupUserApplication(actionList, menus);
        setupReports(actionList, menus);
        setupConsolidatedReports(actionList, menus);
        setupPackets(actionList, menus);
        setupPacket(actionList, menus);
		setupSystemSetup(actionList, menus);
		
		return menus;
	}

	private void setupConfigFile(AbstractActionList actionList, JPopupMenu[] menu)
	{
		// Full menu for a config-file node: properties, add host and start notification.
		JPopupMenu popup = new JPopupMenu();

		popup.add(actionList.getAction(NETActionList.ACT_PROPERTIES_CONFIG_FILE));
		popup.add(actionList.getAction(NETActionList.ACT_ADD_HOST));
		popup.add(actionList.getAction(NETActionList.ACT_START_NOTIFICATION));

		menu[POPUP_CONFIG_FILE] = popup;
		
		// Reduced variant offering only add host. The same action appears in both menus, so its
		// enabled state is shared.
		popup = new JPopupMenu();
			
		popup.add(actionList.getAction(NETActionList.ACT_ADD_HOST));

		menu[POPUP_CONFIG_FILE_EMPTY] = popup;
	}

	/**
	 * Builds four one-item menus in slots 67 to 70, each opening a single system-setup action:
	 * security, network profiles, identity map or host product licensing.
	 */
	private void setupSystemSetup(AbstractActionList actionList, JPopupMenu[] menu) {
	    JPopupMenu popup = new JPopupMenu();
	 	
	    popup.add(actionList.getAction(NETActionList.ACT_SECURITY));
	    
        menu[POPUP_PRODUCT_SECURITY] = popup;

        popup = new JPopupMenu();
	 	
        popup.add(actionList.getAction(NETActionList.ACT_NETWORK_PROFILES));
        
        menu[POPUP_NETWORK_PROFILES] = popup;
        
        popup = new JPopupMenu();
	    
        popup.add(actionList.getAction(NETActionList.ACT_IDENTITY_MAP));
        
        menu[POPUP_IDENTITY_MAP] = popup;
        
        popup = new JPopupMenu();
	    
        popup.add(actionList.getAction(NETActionList.ACT_HOST_PRODUCT_LICENSE_MANAGER));
        
        menu[POPUP_LICENSING] = popup;
        
	}

	private void setupHostConnection(AbstractActionList actionList, JPopupMenu[] menu)
	{
		// The host menu groups its items by separators: properties, connect/disconnect, remove,
		// configure wizard, start/stop, status/dashboard, then the server submenu. Most of these
		// items have their enabled state set by the POPUP_HOST updater.
		JPopupMenu popup = new JPopupMenu();
		
		popup.add(actionList.getAction(NETActionList.ACT_PROPERTIES_HOST));

		popup.addSeparator();

		popup.add(actionList.getAction(NETActionList.ACT_CONNECT));
		popup.add(actionList.getAction(NETActionList.ACT_DISCONNECT));

        popup.addSeparator();

        popup.add(actionList.getAction(NETActionList.ACT_REMOVE_HOST));

        popup.addSeparator();

        popup.add(actionList.getAction(NETActionList.ACT_CONFIGURE_NODE_WIZARD));
        
        popup.addSeparator();

		popup.add(actionList.getAction(NETActionList.ACT_HOST_START));
		popup.add(actionList.getAction(NETActionList.ACT_HOST_STOP));

		popup.addSeparator();
	
		popup.add(actionList.getAction(NETActionList.ACT_VIEW_HOST_STATUSES));
		popup.add(actionList.getAction(NETActionList.ACT_VIEW_HOST_DASHBOARD));

		popup.addSeparator();

		// Server submenu whose text and mnemonic come from the resource bundle rather than from an
		// action.
		JMenu serverMenu = new JMenu(rbh.getStdMsg("server"));
		serverMenu.setMnemonic(rbh.getStdChar("server_mnemonic"));
		popup.add(serverMenu);

		serverMenu.add(actionList.getAction(NETActionList.ACT_PROPERTIES_SERVER));

		serverMenu.addSeparator();

		serverMenu.add(actionList.getAction(NETActionList.ACT_VIEW_DISK_STATUS));
		serverMenu.add(actionList.getAction(NETActionList.ACT_VIEW_SYSTEM_STATUS));
		serverMenu.add(actionList.getAction(NETActionList.ACT_VIEW_ACTIVE_JOBS));
		serverMenu.add(actionList.getAction(NETActionList.ACT_VIEW_SPOOL_FILE_LIST));

		serverMenu.addSeparator();

		serverMenu.add(actionList.getAction(NETActionList.ACT_OPEN_TELNET_SESSION));			
				
		menu[POPUP_HOST] = popup;
	}
	
	private void setupNode(AbstractActionList actionList, JPopupMenu[] menu) {
	    
	    // Same layout as the host menu but built from the NODE-prefixed actions. No updater is
	    // registered at POPUP_NODE, so these items keep whatever enabled state their actions
	    // already carry.
	    JPopupMenu popup = new JPopupMenu();
	    
	    popup.add(actionList.getAction(NETActionList.ACT_PROPERTIES_NODE));
	    popup.add(actionList.getAction(NETActionList.ACT_NODE_PRODUCT_LICENSE_MANAGER));

		popup.addSeparator();

		popup.add(actionList.getAction(NETActionList.ACT_NODE_START));
		popup.add(actionList.getAction(NETActionList.ACT_NODE_STOP));

		popup.addSeparator();

		popup.add(actionList.getAction(NETActionList.ACT_VIEW_NODE_STATUSES));
		popup.add(actionList.getAction(NETActionList.ACT_NODE_PERFORMANCE_CENTER_DETAILS));

		popup.addSeparator();

		JMenu serverMenu = new JMenu(rbh.getStdMsg("server"));
		serverMenu.setMnemonic(rbh.getStdChar("server_mnemonic"));
		popup.add(serverMenu);

		serverMenu.add(actionList.getAction(NETActionList.ACT_NODE_PROPERTIES_SERVER));

		serverMenu.addSeparator();

		serverMenu.add(actionList.getAction(NETActionList.ACT_NODE_VIEW_DISK_STATUS));
		serverMenu.add(actionList.getAction(NETActionList.ACT_NODE_VIEW_SYSTEM_STATUS));
		serverMenu.add(actionList.getAction(NETActionList.ACT_NODE_VIEW_ACTIVE_JOBS));
		serverMenu.add(actionList.getAction(NETActionList.ACT_NODE_VIEW_SPOOL_FILE_LIST));

		serverMenu.addSeparator();

		serverMenu.add(actionList.getAction(NETActionList.ACT_NODE_OPEN_TELNET_SESSION));
	    
	    menu[POPUP_NODE] = popup;
	}
	
	private void setupNodeProducts(AbstractActionList actionList, JPopupMenu[] menu)
	{
		// Product menu for a node; its dashboard item is switched by the POPUP_NODE_PRODUCTS
		// updater.
		JPopupMenu popup = new JPopupMenu();
		
		popup.add(actionList.getAction(NETActionList.ACT_PROPERTIES_PRODUCT));
		popup.addSeparator();
		popup.add(actionList.getAction(NETActionList.ACT_VIEW_PRODUCT_STATUSES));
		popup.add(actionList.getAction(NETActionList.ACT_VIEW_PRODUCT_DASHBOARD));

		menu[POPUP_NODE_PRODUCTS] = popup;
	}

    private void setupNodeApplications(AbstractActionList actionList, JPopupMenu[] menu)
    {
        // Reuses the product properties and status actions without the dashboard item; because the
        // actions are shared, enabling them for one menu affects this one too.
        JPopupMenu popup = new JPopupMenu();
        
        popup.add(actionList.getAction(NETActionList.ACT_PROPERTIES_PRODUCT));
        popup.addSeparator();
        popup.add(actionList.getAction(NETActionList.ACT_VIEW_PRODUCT_STATUSES));

        menu[POPUP_NODE_APPLICATIONS] = popup;
    }

    private void setupProductMasters(AbstractActionList actionList, JPopupMenu[] menu) {
        // Full product-master menu with the explore item; a second menu without explore goes to
        // the _NO_EXPLORER slot.
        JPopupMenu popup = new JPopupMenu();
        
        popup.add(actionList.getAction(NETActionList.ACT_PROPERTIES_PRODUCT_MASTER));
        popup.addSeparator();
        popup.add(actionList.getAction(NETActionList.ACT_EXPLORE));

        menu[POPUP_PRODUCT_MASTERS] = popup;
        
        //Same thing w/o explore menu choice.
        popup = new JPopupMenu();
        
        popup.add(actionList.getAction(NETActionList.ACT_PROPERTIES_PRODUCT_MASTER));
        
        menu[POPUP_PRODUCT_MASTERS_NO_EXPLORER] = popup;
    }

    private void setupDistributionLists(AbstractActionList actionList, JPopupMenu[] menu)
	{
		// Fills the node-group container slot with a single new-group item.
		JPopupMenu popup = new JPopupMenu();

		popup.add(actionList.getAction(NETActionList.ACT_NEW_NODE_GROUP));

		menu[POPUP_NODE_GROUPS] = popup;
	}

	private void setupDistributionList(AbstractActionList actionList, JPopupMenu[] menu)
	{
		// A full node-group menu (properties, new, delete, statuses) goes in POPUP_NODE_GROUP, and
		// a new-only menu goes in POPUP_NODE_GROUP_EMPTY.
		JPopupMenu popup = new JPopupMenu();

		popup.add(actionList.getAction(NETActionList.ACT_PROPERTIES_NODE_GROUP));
		popup.addSeparator();
		popup.add(actionList.getAction(NETActionList.ACT_NEW_NODE_GROUP));
		popup.add(actionList.getAction(NETActionList.ACT_DELETE_NODE_GROUP));
		popup.addSeparator();
		popup.add(actionList.getAction(NETActionList.ACT_VIEW_NODE_GROUP_STATUSES));

		menu[POPUP_NODE_GROUP] = popup;

		popup = new JPopupMenu();
			
		popup.add(actionList.getAction(NETActionList.ACT_NEW_NODE_GROUP));

		menu[POPUP_NODE_GROUP_EMPTY] = popup;
	}

	private void setupUserApplications(AbstractActionList actionList, JPopupMenu[] menu)
	{
		JPopupMenu popup = new JPopupMenu();

		popup.add(actionList.getAction(NETActionList.ACT_NEW_USER_APPLICATION));

		menu[POPUP_USER_APPLICATIONS] = popup;
	}
	
	 private void setupUserApplication(AbstractActionList actionList, JPopupMenu[] menu)
		{
			// Same two-menu pattern as node groups: the full user-application menu, then a
			// new-only variant in the _EMPTY slot.
			JPopupMenu popup = new JPopupMenu();

			popup.add(actionList.getAction(NETActionList.ACT_PROPERTIES_USER_APPLICATION));
			popup.addSeparator();
			popup.add(actionList.getAction(NETActionList.ACT_NEW_USER_APPLICATION));
			popup.add(actionList.getAction(NETActionList.ACT_DELETE_USER_APPLICATION));
			popup.addSeparator();
			popup.add(actionList.getAction(NETActionList.ACT_VIEW_USER_APPLICATION_STATUSES));

			menu[POPUP_USER_APPLICATION] = popup;

			popup = new JPopupMenu();
				
			popup.add(actionList.getAction(NETActionList.ACT_NEW_USER_APPLICATION));

			menu[POPUP_USER_APPLICATION_EMPTY] = popup;
		}

	  private void setupPackets(AbstractActionList actionList, JPopupMenu[] menu) 
	  	{
			// The packets container offers only the all-history action.
			JPopupMenu popup = new JPopupMenu();
			
			popup.add(actionList.getAction(NETActionList.ACT_HISTORY_ALL));
	
			menu[POPUP_PACKETS] = popup;
		}

	  private void setupPacket(AbstractActionList actionList, JPopupMenu[] menu) {
		// The packet menu groups properties, install/reschedule/delete, reverse, history/purge and
		// resend. The _EMPTY slot offers only the all-history action.
		JPopupMenu popup = new JPopupMenu();
		
		popup.add(actionList.getAction(NETActionList.ACT_PROPERTIES_PACKET));
		popup.addSeparator();
		popup.add(actionList.getAction(NETActionList.ACT_INSTALL_NOW));
		popup.add(actionList.getAction(NETActionList.ACT_CHANGE_INSTALL_DATETIME));
		popup.add(actionList.getAction(NETActionList.ACT_DELETE_PACKET));
		popup.addSeparator();
		popup.add(actionList.getAction(NETActionList.ACT_REVERSE));
		popup.addSeparator();
		popup.add(actionList.getAction(NETActionList.ACT_HISTORY));
		popup.add(actionList.getAction(NETActionList.ACT_PURGE_HISTORY));
		popup.addSeparator();
		popup.add(actionList.getAction(NETActionList.ACT_RESEND));

		menu[POPUP_PACKET] = popup;
		
		popup = new JPopupMenu();
		
		popup.add(actionList.getAction(NETActionList.ACT_HISTORY_ALL));

		menu[POPUP_PACKET_EMPTY] = popup;
	}

	private void setupReports(AbstractActionList actionList, JPopupMenu[] menu)
	{
		// Report container slots (40 and 45) each get a single setup action.
		JPopupMenu popup = new JPopupMenu();

		popup.add(actionList.getAction(NETActionList.ACT_SETUP_REPORT));

		menu[POPUP_REPORTS] = popup;
	}

	private void setupConsolidatedReports(AbstractActionList actionList, JPopupMenu[] menu)
	{
		JPopupMenu popup = new JPopupMenu();
		
		popup.add(actionList.getAction(NETActionList.ACT_SETUP_CONSOLIDATED_REPORT));
		
		menu[POPUP_CONSOLIDATED_REPORTS] = popup;
	}
	
	@Override
	public ExplorerPopupUpdater[] setupPopupUpdaters(final AbstractActionList actions) {

        // Same size as the menu array, so an updater's index matches the menu it serves. Only
        // POPUP_HOST and POPUP_NODE_PRODUCTS are filled and every other slot stays null.
        ExplorerPopupUpdater[] updaters = new ExplorerPopupUpdater[101];

        ExplorerPopupUpdater updater = new ExplorerPopupUpdater() {
            // Runs for the selected host node and derives every item's state from whether the node
            // has an identifier, plus the host product's version for the dashboard.
            public void updateMenu(ExplorerNode exNode) {
             boolean canConnect;
                BasicIdentifier id = exNode.getIdentifier();
                
               // The configure-node wizard needs an identifier, so it is disabled for a host with
               // none.
               actions.getAction(NETActionList.ACT_CONFIGURE_NODE_WIZARD).setEnabled(id != null);
                
                // Connect is allowed only when there is no identifier and the node image is not
                // the connecting image. For example, a null id with IMG_HOST_CONNECTING gives
                // false, and a null id with any other image gives true.
                canConnect = true;
                
                if (id != null) {
                    canConnect = false;
                }
                
                if (exNode.getImageIndex()==NETImageList.IMG_HOST_CONNECTING) {
                        canConnect = false;
                }
                
                // Starts false so the dashboard stays disabled unless the lookup below succeeds.
                boolean canViewDashbaord = false;
                
                // The lookup casts id to ProductIID. Any exception, such as a ClassCastException
                // for another identifier type or a NullPointerException if no instance comes back,
                // is swallowed, leaving the dashboard disabled.
                try{
                	ProductInstance hostProduct = NetworkMRHelper.getProductInstanceDM(id).get((ProductIID) id);
                	// Only an instance reporting version 11 or higher enables the dashboard.
                	if(hostProduct.getVersion() >= 11)
                	{
                		canViewDashbaord = true;
                	} 
                	
                }
                catch(Exception e){}

                actions.getAction(NETActionList.ACT_PROPERTIES_HOST).setEnabled(id != null);
                actions.getAction(NETActionList.ACT_CONNECT).setEnabled(canConnect);
                actions.getAction(NETActionList.ACT_DISCONNECT).setEnabled(id != null);
                // Start and stop are enabled for every host, with or without an identifier.
                actions.getAction(NETActionList.ACT_HOST_START).setEnabled(true);
                actions.getAction(NETActionList.ACT_HOST_STOP).setEnabled(true);
                actions.getAction(NETActionList.ACT_VIEW_HOST_STATUSES).setEnabled(id != null);
                // The dashboard needs both an identifier and a successful version check.
                actions.getAction(NETActionList.ACT_VIEW_HOST_DASHBOARD).setEnabled(id != null && canViewDashbaord);
                actions.getAction(NETActionList.ACT_PROPERTIES_SERVER).setEnabled(id != null);
                actions.getAction(NETActionList.ACT_OPEN_TELNET_SESSION).setEnabled(id != null);
                actions.getAction(NETActionList.ACT_VIEW_DISK_STATUS).setEnabled(id != null);
                actions.getAction(NETActionList.ACT_VIEW_SYSTEM_STATUS).setEnabled(id != null);
                actions.getAction(NETActionList.ACT_VIEW_ACTIVE_JOBS).setEnabled(id != null);
                actions.getAction(NETActionList.ACT_VIEW_SPOOL_FILE_LIST).setEnabled(id != null);
            }
        };

        updaters[POPUP_HOST] = updater;
        
                
        updater = new ExplorerPopupUpdater() {
            // Updater for node-product menus; it drives only the dashboard item.
            public void updateMenu(ExplorerNode exNode) {
                // Disabled up front so that any failure in the lookup below leaves it off rather
                // than stale from the previous node.
                actions.getAction(NETActionList.ACT_VIEW_PRODUCT_DASHBOARD).setEnabled(false);
                IApplicationConfigManager configManager = 
                	CommonMRHelper.getApplicationConfigManager("NETWORK");
                
                String filePath = configManager.getProperty("EXPLORER.UPDATE_FILENAME");
                // The node's proxy must be a ProductInstance; this cast sits outside the try, so
                // any other proxy type throws out of updateMenu.
                ProductInstance proxy = (ProductInstance) exNode.getProxy();
                Product selectedProduct = null;
                try{
                	// Looks up the product defaults by the instance's system IID and name; the
                	// dashboard follows that product's canCollectMetrics result.
                	selectedProduct = NetworkMRHelper.getProductDefaultsDM(new SystemIID(proxy.getSystemIID())).getByName(proxy.getName());
                	actions.getAction(NETActionList.ACT_VIEW_PRODUCT_DASHBOARD).setEnabled(selectedProduct.canCollectMetrics());
                }catch(Exception e){}
                
                if(filePath == null)
            	{
            		return;
            	}
            }
        };

        updaters[POPUP_NODE_PRODUCTS] = updater;        

        // Return the array of ExplorerPopupUpdaters.
        return updaters;
    }
	
}
