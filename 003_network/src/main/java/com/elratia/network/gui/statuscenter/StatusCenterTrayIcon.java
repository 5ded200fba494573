package com.elratia.network.gui.statuscenter;

import java.awt.Image;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The notifier's tray icon. A tray icon takes only an AWT popup menu, so this one shows a Swing
 * popup menu at the mouse on the platform's popup trigger, from a small invisible dialog that
 * owns it while it is open.
 */
public class StatusCenterTrayIcon extends TrayIcon {

	private JPopupMenu popupMenu;

	private JDialog invoker;

	public StatusCenterTrayIcon(Image image) {
		super(image);
		setImageAutoSize(true);
		addMouseListener(new MouseAdapter() {
			// Platforms differ in whether a press or a release is the popup trigger, so both are
			// passed on and showPopup checks isPopupTrigger.
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
	}

	public void setJPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
		popupMenu.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			// Runs whenever the menu hides, so the dialog never outlives the menu and the next
			// trigger creates a new one.
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				if (invoker != null) {
					invoker.dispose();
					invoker = null;
				}
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
	}

	private void showPopup(MouseEvent e) {
		// Nothing is shown until a menu has been set, or on an event that is not the popup
		// trigger.
		if (!e.isPopupTrigger() || popupMenu == null) {
			return;
		}
		if (invoker == null) {
			// The undecorated 1x1 dialog gives the menu a visible owner at the mouse position.
			invoker = new JDialog();
			invoker.setUndecorated(true);
			invoker.setSize(1, 1);
		}
		invoker.setLocation(e.getXOnScreen(), e.getYOnScreen());
		invoker.setVisible(true);
		popupMenu.show(invoker.getContentPane(), 0, 0);
		invoker.toFront();
	}
}
