/*
 * Builds the explorer's File, View, Tools and Help menus from the actions in NETActionList, and
 * keeps a submenu of hosts whose product metrics can be viewed. Callers add and remove hosts by
 * system alias. hostMap records every added alias and decides whether the license key and status
 * center actions are enabled. productMetricsHostMap maps each submenu item's text to its product
 * id, which getData returns for that text. Both maps are guarded by synchronizing on the map
 * itself.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.explorer.AbstractExplorerFrame;
import com.elratia.common.client.explorer.ExplorerMenuBar;
import com.elratia.common.client.util.GuiLogging;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.images.NETImages;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class NETMenuBar extends ExplorerMenuBar
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler("com.elratia.network.gui.explorer.NETMenuBar");

	private NETActionList actionList;
	private JMenu productMetricsMenu;
	/**
	 * Holds every alias passed to addItemToViewProductMetricsMenu, including hosts that never get
	 * a submenu item.
	 */
	private HashMap<String,Object> hostMap = new HashMap<String,Object>();
	/**
	 * Holds only aliases that have an item in the submenu, keyed by that item's text.
	 */
	private HashMap<String, Object> productMetricsHostMap = new HashMap<String, Object>();
	private AbstractExplorerFrame exFrame;
	
	public NETMenuBar(AbstractExplorerFrame exFrame, NETActionList actionList)
	{
		super(exFrame, actionList);
		// Both fields must be assigned before setupMenus, because the setup methods read
		// actionList and exFrame.
		this.actionList = actionList;
		this.exFrame = exFrame;
		setupMenus();
	}

	private void setupMenus()
	{
		// File, Tools and Help each add themselves to the bar when created, so this call order
		// sets their order on the bar.
		setupFileMenu();

		JMenu view = setupViewMenu();
		addActionToMenu(view, actionList.ACT_REFRESH_TREE);
		
		setupToolsMenu();

		setupHelpMenu();
	}

	private void setupHelpMenu()
	{
		JMenu helpMenu = new JMenu();
		// The mnemonic is the first character of the localized text; if that text is empty,
		// charAt(0) throws StringIndexOutOfBoundsException.
		helpMenu.setMnemonic(rbh.getText("helpmnemonic").charAt(0));
		helpMenu.setText(rbh.getText("help"));
		add(helpMenu);

		addActionToMenu(helpMenu, actionList.ACT_HELP);

		helpMenu.addSeparator();

		JMenu loggingMenu = GuiLogging.getLoggingMenu(exFrame);
		helpMenu.add(loggingMenu);

		helpMenu.addSeparator();

		addActionToMenu(helpMenu, actionList.ACT_UPDATE_SOFTWARE);

		addActionToMenu(helpMenu, actionList.ACT_ABOUT);
	}

	private void setupToolsMenu()
	{
		JMenu toolsMenu = new JMenu();
		toolsMenu.setMnemonic(rbh.getText("toolsmnemonic").charAt(0));
		toolsMenu.setText(rbh.getText("tools"));
		add(toolsMenu);

		addActionToMenu(toolsMenu, actionList.ACT_VIEW_STATUS_CENTER);
		addActionToMenu(toolsMenu, actionList.ACT_VIEW_MAP_CENTER);
		productMetricsMenu = new JMenu(rbh.getStdMsg("view_product_metrics"));
		productMetricsMenu.setMnemonic(rbh.getText("view_product_metrics_mnemonic").charAt(0));
		productMetricsMenu.setIcon(NETImages.getImage("com/elratia/network/gui/images/network-16-dashboard.png"));
		// Stays disabled until addItemToViewProductMetricsMenu inserts a first item.
		productMetricsMenu.setEnabled(false);
		// While the pointer is over the submenu, the status bar shows its label; a click blanks it
		// and leaving restores it.
		productMetricsMenu.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e)
			{
				exFrame.setStatusBarTextOnce(rbh.getText("view_product_metrics"));
			}
			
			public void mouseClicked(MouseEvent e) {
				exFrame.setStatusBarTextOnce("");
			}
			
			public void mouseExited(MouseEvent ev) {
				exFrame.resetStatusBarText();
			}
		});
		toolsMenu.add(productMetricsMenu);
		addActionToMenu(toolsMenu, actionList.ACT_VIEW_PERFORMANCE_METRICS);
		toolsMenu.addSeparator();
		addActionToMenu(toolsMenu, actionList.ACT_LICENSE_KEY_MANAGEMENT);
		toolsMenu.addSeparator();
		addActionToMenu(toolsMenu, actionList.ACT_GUI_PREFERENCES);
		toolsMenu.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e)
			{
				exFrame.setStatusBarTextOnce(rbh.getText("view_product_metrics"));
			}
			
			public void mouseExited(MouseEvent e) {
				exFrame.setStatusBarTextOnce("");
				exFrame.resetStatusBarText();
			}
		});
	}

	private void setupFileMenu()
	{
		JMenu fileMenu = new JMenu();
		fileMenu.setMnemonic(rbh.getText("filemnemonic").charAt(0));
		fileMenu.setText(rbh.getText("file"));
		add(fileMenu);

		addActionToMenu(fileMenu, actionList.ACT_PROPERTIES_CONFIG_FILE);

		addActionToMenu(fileMenu, actionList.ACT_ADD_HOST);
		
		fileMenu.addSeparator();
		
		addActionToMenu(fileMenu, actionList.ACT_EXIT);
	}

	public void addItemToViewProductMetricsMenu(ProductIID productIID, String systemAlias)
	{
		synchronized(hostMap)
		{
			hostMap.put(systemAlias, productIID);
			// Both actions are enabled for any added host, before the version check decides
			// whether it gets a submenu item.
			actionList.getAction(actionList.ACT_LICENSE_KEY_MANAGEMENT).setEnabled(true);
			actionList.getAction(actionList.ACT_VIEW_STATUS_CENTER).setEnabled(true);
		}
		
		ProductInstance hostProduct = null;

		try
		{
			// If the lookup fails in any way, including a null result, the catch below ends the
			// method, so the host stays in hostMap but gets no menu item.
			hostProduct = 
				NetworkMRHelper.getProductInstanceDM(productIID).get(productIID);
			
			// Product Metrics requires a host product version of 11 or later.
			if(hostProduct.getVersion() < 11)
			{
				return;
			}
		}
		catch(Exception ex)
		{
			return;
		}
	
		int index = 0;
		Component productMetricsComp[] = productMetricsMenu.getPopupMenu().getComponents();
		// Finds the sorted insert point using case-sensitive compareTo. For example, with items
		// "alpha" and "delta", adding "beta" stops at "delta", so index is 1. An equal text does
		// not stop the loop, so a duplicate alias goes after the existing item.
		for(; index < productMetricsComp.length; index++)
		{
			// The cast requires every component in the popup to be a JMenuItem.
			JMenuItem menuItem = (JMenuItem)productMetricsComp[index];
			
			// Keep the menu sorted alphabetically: insert before the first item
			// whose text is greater than the new one.
			if(menuItem.getText().compareTo(systemAlias) > 0)
			{
				break;
			}
		}

		productMetricsMenu.add(addMenuItem(productIID, systemAlias), index);
		productMetricsMenu.setEnabled(productMetricsMenu.getMenuComponentCount() > 0);
	}

	private JMenuItem addMenuItem(Object data, String menuText)
	{
		JMenuItem dashBoardMenuItem = new JMenuItem();
		// Every item shares the dashboards action; the setters after setAction override the
		// action's text and clear its accelerator, mnemonic, icon and tooltip for this item.
		dashBoardMenuItem.setAction(actionList.getAction(actionList.ACT_VIEW_DASHBOARDS));
		dashBoardMenuItem.setText(menuText);
		dashBoardMenuItem.setAccelerator(null);
		dashBoardMenuItem.setMnemonic(0);
		dashBoardMenuItem.setIcon(null);
		dashBoardMenuItem.setToolTipText(null);

		synchronized (productMetricsHostMap) {
			// Registering under the display text is what lets getData map a clicked item back to
			// its product id.
			productMetricsHostMap.put(menuText, data);
		}

		return dashBoardMenuItem;
	}

	public Object getData(String menuText)
	{
		synchronized (productMetricsHostMap) {
			return productMetricsHostMap.get(menuText);
		}
	}
	
	public void removeItemFromViewProductMetricsMenu(String systemAlias)
	{
		synchronized(hostMap)
		{
			hostMap.remove(systemAlias);
			// The two actions stay enabled only while some host remains in hostMap.
			actionList.getAction(actionList.ACT_LICENSE_KEY_MANAGEMENT).setEnabled(!hostMap.isEmpty());
			actionList.getAction(actionList.ACT_VIEW_STATUS_CENTER).setEnabled(!hostMap.isEmpty());
		}

		synchronized (productMetricsHostMap) {
			// Removes every item whose text equals the alias, together with its map entry, then
			// disables the submenu if it is now empty.
			for(int i = 0; i < productMetricsMenu.getMenuComponentCount(); i++)
			{
				JMenuItem menuItem = (JMenuItem) productMetricsMenu.getMenuComponent(i);
				String menuText = menuItem.getText(); 
				if(menuText.equals(systemAlias))
				{
					productMetricsMenu.remove(menuItem);
					productMetricsHostMap.remove(menuText);
				}
			}
			
			productMetricsMenu.setEnabled(productMetricsMenu.getMenuComponentCount() > 0);
		}

	}
}
