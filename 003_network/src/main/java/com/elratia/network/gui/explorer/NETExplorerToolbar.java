/*
 * Builds the explorer's fixed, non-floating toolbar from the actions in a NETActionList, in a set
 * left-to-right order split by separators. The refresh button is passed back to the frame. The
 * dashboards drop-down starts disabled. The frame's package calls then add or remove a menu item
 * per product system, and the button is enabled or disabled to match. Mouse listeners on that
 * button and on its popup menu write the action's long description to the frame's status bar, and
 * reset the bar when the pointer leaves.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.components.DropDownToolBarButton;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class NETExplorerToolbar extends JToolBar
	{
	private static final long serialVersionUID = 7284735520662015291L;
    @SuppressWarnings("deprecation")
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NETExplorerToolbar.class);
	
	/**
	 * Target of the status bar updates and receiver of the refresh button; it must be set before
	 * setupToolBar runs.
	 */
	private NETExplorerFrame exFrame;
	private JButton pmDashboardButton;
	private JButton perfomanceMetricButton;

	/**
	 * exFrame is assigned before setupToolBar, because building the buttons calls back into the
	 * frame.
	 */
	public NETExplorerToolbar(NETActionList actionList, NETExplorerFrame exFrame)
		{
		super();

		this.exFrame = exFrame;

		setFloatable(false);
		setupToolBar(actionList);
		}

	private void setupToolBar(NETActionList actionList)
		{
		final NETActionList actions = actionList;
		
		
		addActionToToolBar(actions.getAction(NETActionList.ACT_ADD_HOST));
		
		addSeparator();
		
		JButton b = addActionToToolBar(actions.getAction(NETActionList.ACT_REFRESH_TREE));
		this.exFrame.setRefreshButton(b);
		
		addSeparator();
		addActionToToolBar(actions.getAction(NETActionList.ACT_VIEW_STATUS_CENTER), rbh.getText("status_center"));
		
        addSeparator();
        addActionToToolBar(actions.getAction(NETActionList.ACT_VIEW_MAP_CENTER), rbh.getText("map_center"));
		
		addSeparator();
		addActionToToolBar(actions.getAction(NETActionList.ACT_VIEW_PERFORMANCE_METRICS), rbh.getText("performance_metrics"));

        addSeparator();
        // addItemDropDownButtons later finds this button by comparing its text with the same
        // "product_metrics" string, so the two must stay equal.
        pmDashboardButton = addDropDownButton(actions.getAction(NETActionList.ACT_VIEW_DASHBOARDS));
        pmDashboardButton.setText(rbh.getText("product_metrics"));
        // Overriding button mouse functions during dropdown mode
        pmDashboardButton.addMouseListener(new MouseAdapter() {public void mouseEntered(MouseEvent e) {
            exFrame.setStatusBarTextOnce(actions.getAction(NETActionList.ACT_VIEW_DASHBOARDS).getLongDescription());
        }

        public void mouseClicked(MouseEvent e) {
            exFrame.setStatusBarTextOnce("");
        }

        public void mouseExited(MouseEvent ev) { // Restore the status bar when mouse exits.
             exFrame.resetStatusBarText();
        }});
        // Overriding menuitem mouse functions during dropdown mode
        ((DropDownToolBarButton)pmDashboardButton).getPopupMenu().addMouseListener(new MouseAdapter() {public void mouseEntered(MouseEvent e) {
            exFrame.setStatusBarTextOnce(actions.getAction(NETActionList.ACT_VIEW_DASHBOARDS).getLongDescription());
        }

        public void mouseClicked(MouseEvent e) {
            exFrame.setStatusBarTextOnce("");
        }

        public void mouseExited(MouseEvent ev) { // Restore the status bar when mouse exits.
             exFrame.resetStatusBarText();
        }});
        // Disabled until addItemDropDownButtons adds a qualifying product.
        pmDashboardButton.setEnabled(false);
        
        addSeparator();
        addActionToToolBar(actions.getAction(NETActionList.ACT_LICENSE_KEY_MANAGEMENT));
		}

	protected JButton addActionToToolBar(HSAction action)
		{
		return addActionToToolBar(action, "");
		}

	/**
	 * The explicit text replaces the action's name on the button; the one-argument overload passes
	 * "", which leaves an icon-only button.
	 */
	protected JButton addActionToToolBar(HSAction action, String text)
		{
		JButton tb = new JButton();

		tb.setAction(action);
		tb.setFocusable(false);
		tb.setText(text);

		// Clear the mnemonic taken over by setAction
		tb.setMnemonic(0x0);
		// Shows the action's long description as a tooltip, the same text the dashboard listeners
		// put in the status bar.
		tb.setToolTipText(action.getLongDescription());

		// Now make sure we have an image displayed since we only do small buttons...
		ImageIcon icon = action.getSmallIcon();

		if (icon != null)
			{
			tb.setIcon(icon);
			}

		this.add(tb);

		return tb;
		}

	/**
	 * Adds the host entry through the two-argument addMenuItem, unlike addItemDropDownButtons,
	 * which passes true as a third argument.
	 */
	void addHostItems()	{
		String hostSystem = rbh.getStdMsg("host_system");
		((DropDownToolBarButton)pmDashboardButton).addMenuItem(ProductIID.HOST_PIID, hostSystem);
	}

	/**
	 * Sets no text; the caller sets the label after this returns.
	 */
	protected JButton addDropDownButton(HSAction action)
		{
			DropDownToolBarButton tb = new DropDownToolBarButton();
	
			tb.setDropDownModeAware(true);
			tb.setAction(action);
	
			// Clear the mnemonic taken over by setAction
			tb.setMnemonic(0x0);
			tb.setToolTipText(action.getLongDescription());
	
			// Now make sure we have an image displayed since we only do small buttons...
			ImageIcon icon = action.getSmallIcon();
	
			if (icon != null)
				{
				tb.setIcon(icon);
				}
	
			this.add(tb);
	
			return tb;
		}

	/**
	 * Any exception while looking up the product instance, or reading its version, returns without
	 * a change. For example, version 10 is skipped, while version 13 adds an item and enables the
	 * button.
	 */
	void addItemDropDownButtons(ProductIID product, String systemName) {
		/*
		 * Check product to see if it's eligible to add to menu
		 */
		ProductInstance hostProduct = null;
		try {
			hostProduct = NetworkMRHelper.getProductInstanceDM(product).get(product);
			if (hostProduct.getVersion() < 11) return; // Products older than version 11 are not added.
		} catch (Exception ex) {
			return;
		}
		// Only drop-downs whose text matches the localized product metrics label receive the item.
		for (int i = 0; i < this.getComponentCount(); i++) {
			if (this.getComponent(i) instanceof DropDownToolBarButton) {
				DropDownToolBarButton ddb = (DropDownToolBarButton) this.getComponent(i);
				if (rbh.getText("product_metrics").equals(ddb.getText())) {
					ddb.addMenuItem(product, systemName, true);
					ddb.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Unlike adding, removal affects every drop-down and matches items by systemName only. A
	 * button is left enabled only while it still has items.
	 */
	void removeItemDropDownButtons(ProductIID product, String systemName) {
		for (int i = 0; i < this.getComponentCount(); i++) {
			if (this.getComponent(i) instanceof DropDownToolBarButton) {
				DropDownToolBarButton ddb = (DropDownToolBarButton) this
						.getComponent(i);
				ddb.removeMenuItem(systemName);
				ddb.setEnabled(!ddb.isEmpty());
			}
		}
	}//-removeItemDropDownButtons()

	/**
	 * Empties the menus but leaves each button's enabled state and drop-down mode as they were.
	 */
	void clearDropDowns() {
		for (int i = 0; i < this.getComponentCount(); i++) {
			if (this.getComponent(i) instanceof DropDownToolBarButton) {
				DropDownToolBarButton ddb = (DropDownToolBarButton) this
						.getComponent(i);
				ddb.clearMenu();
			}
		}
	}//-clearDropDowns()

	/**
	 * Like clearDropDowns, but it also turns drop-down mode off on each button.
	 */
	void cleanupToolbar() {
		for (int i = 0; i < this.getComponentCount(); i++) {
			if (this.getComponent(i) instanceof DropDownToolBarButton) {
				DropDownToolBarButton ddb = (DropDownToolBarButton) this.getComponent(i);
				ddb.clearMenu();
				ddb.setDropDownMode(false);
			}//-if DDB
		}//-for each control
	}

	}
