/*
 * Toolbar button that works either as a plain button or, in drop-down mode, as an opener for a
 * popup menu shown below it on mouse press. In drop-down mode its action listeners are not called.
 * Each menu item's text maps to a caller-supplied data object in itemMap, which getData looks up.
 * setIcon keeps both the plain icon and a compound with a down arrow, and the mode picks which one
 * is shown. When drop-down-mode aware, adding, removing or clearing items turns the mode on only
 * while more than one item is mapped.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.images.HSImages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DropDownToolBarButton extends JButton {

	private static final long serialVersionUID = -8200996087073739181L;

	private JPopupMenu popup = new JPopupMenu();
	private HashMap<String, Object> itemMap = new HashMap<>();
	private Icon actualIcon = null;
	/**
	 * Built by setIcon and null until then, so drop-down mode shows no icon if setIcon has not
	 * run.
	 */
	private CompoundIcon cmpIcon = null;

	private static Icon DOWN_ARROW =
			HSImages.getImage("com/elratia/common/client/images/descending_8.gif");
	private boolean dropDownMode = false;
	private Action action = null;
	/**
	 * Maps each listener given to addActionListener to the wrapper actually registered, so
	 * removeActionListener can find it.
	 */
	private HashMap<ActionListener, ActionListener> listenerWrappers = new HashMap<>();

	private boolean isDropDownModeAware = false;

	public DropDownToolBarButton() {
		this.jbInit();
	}

	private void jbInit() {
		this.popup.setInvoker(this);
		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(final MouseEvent e) {
				// The popup is placed at the button's bottom-left corner, directly beneath it.
				if (DropDownToolBarButton.this.dropDownMode) {
					DropDownToolBarButton.this.popup.show(e.getComponent(), 0,
							DropDownToolBarButton.this.getSize().height);
				}
			}

		});
		this.setFocusable(false);
		this.setMnemonic(0);
	}

	public void setDropDownMode(final boolean mode) {
		this.dropDownMode = mode;
		if (this.dropDownMode) {
			super.setIcon(this.cmpIcon);
		} else {
			super.setIcon(this.actualIcon);
		}
	}

	public JPopupMenu getPopupMenu() {
		return this.popup;
	}

	public void setPopupMenu(final JPopupMenu popupMenu) {
		this.popup = popupMenu;
	}

	public boolean getDropDownMode() {
		return this.dropDownMode;
	}

	@Override
	public void setIcon(final Icon newIcon) {
		this.actualIcon = newIcon;
		this.cmpIcon = new CompoundIcon(newIcon, DropDownToolBarButton.DOWN_ARROW);
		if (this.dropDownMode) {
			super.setIcon(this.cmpIcon);
		} else {
			super.setIcon(this.actualIcon);
		}
	}

	/**
	 * Item text is the key in itemMap. A second item with the same text replaces the first one's
	 * data while both stay in the menu.
	 */
	public void addMenuItem(final Object data, final String menuText) {
		final JMenuItem item = new JMenuItem();
		// setAction copies the action's name, accelerator, mnemonic, icon and tooltip onto the
		// item, so these are reset afterwards to keep only the given text.
		if (this.action != null) {
			item.setAction(this.action);
		}
		item.setText(menuText);
		item.setAccelerator(null);
		item.setMnemonic(0);
		item.setIcon(null);
		item.setToolTipText(null);
		this.popup.add(item);
		synchronized (this.itemMap) {
			this.itemMap.put(menuText, data);
			this.checkSmartMode();
		}
	}

	public void addMenuItem(final Object data, final String menuText, final boolean alphabetized) {
		int index = 0;
		final Component[] components = this.popup.getComponents();
		// Skips separators, other non-item components and every item whose text sorts at or before
		// the new one in case-sensitive String order. It inserts before the first item that sorts
		// after. For example, items Apple and Cherry with Banana added give index 1.
		while (index < components.length) {
			if (!(components[index] instanceof JMenuItem)
					|| ((JMenuItem) components[index]).getText().compareTo(menuText) <= 0) {
				index++;
			} else {
				break;
			}
		}

		final JMenuItem item = new JMenuItem();
		if (this.action != null) {
			item.setAction(this.action);
		}
		item.setText(menuText);
		item.setAccelerator(null);
		item.setMnemonic(0);
		item.setIcon(null);
		item.setToolTipText(null);
		this.popup.add(item, index);
		synchronized (this.itemMap) {
			this.itemMap.put(menuText, data);
			this.checkSmartMode();
		}
	}

	public void addMenuItem(final Object data, final String menuText, final String toolTipText) {
		final JMenuItem item = new JMenuItem();
		if (this.action != null) {
			item.setAction(this.action);
		}
		item.setText(menuText);
		item.setAccelerator(null);
		item.setMnemonic(0);
		item.setIcon(null);
		item.setToolTipText(toolTipText);
		this.popup.add(item);
		synchronized (this.itemMap) {
			this.itemMap.put(menuText, data);
			this.checkSmartMode();
		}
	}

	public void clearMenu() {
		synchronized (this.itemMap) {
			this.itemMap.clear();
			this.popup.removeAll();
			this.checkSmartMode();
		}
	}

	public Object getData(final String menuText) {
		synchronized (this.itemMap) {
			return this.itemMap.get(menuText);
		}
	}

	@Override
	public void addActionListener(final ActionListener listener) {
		// Wrapping means a click in drop-down mode only opens the popup and does not fire the
		// listener.
		final ActionListener wrapper = new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (!DropDownToolBarButton.this.dropDownMode) {
					listener.actionPerformed(e);
				}
			}
		};
		this.listenerWrappers.put(listener, wrapper);
		super.addActionListener(wrapper);
	}

	@Override
	public void removeActionListener(final ActionListener listener) {
		final ActionListener wrapper = this.listenerWrappers.remove(listener);
		// A listener that never went through addActionListener is removed as given.
		super.removeActionListener(wrapper != null ? wrapper : listener);
	}

	/**
	 * Existing items get the new action too, with the same property reset as in addMenuItem. This
	 * also clears tooltips set by the three-argument addMenuItem.
	 */
	@Override
	public void setAction(final Action action) {
		super.setAction(action);
		this.action = action;
		for (int i = 0; i < this.popup.getComponentCount(); i++) {
			if (this.popup.getComponent(i) instanceof JMenuItem) {
				final JMenuItem item = (JMenuItem) this.popup.getComponent(i);
				final String menuText = item.getText();
				item.setAction(action);
				item.setText(menuText);
				item.setAccelerator(null);
				item.setMnemonic(0);
				item.setIcon(null);
				item.setToolTipText(null);
			}
		}
	}

	public void addPopupMenuSeparator() {
		this.popup.addSeparator();
	}

	/**
	 * Items are matched by their displayed text, the same key used in itemMap.
	 */
	public void removeMenuItem(final String systemName) {
		synchronized (this.itemMap) {
			if (this.itemMap.containsKey(systemName)) {
				for (int i = 0; i < this.popup.getComponentCount(); i++) {
					if (this.popup.getComponent(i) instanceof JMenuItem) {
						final JMenuItem item = (JMenuItem) this.popup.getComponent(i);
						final String menuText = item.getText();
						if (menuText.equals(systemName)) {
							this.popup.remove(item);
							this.itemMap.remove(menuText);
							this.checkSmartMode();
						}
					}
				}
			}
		}
	}

	/**
	 * Separators count too, so a menu holding only separators is not empty.
	 */
	public boolean isEmpty() {
		return this.popup.getComponentCount() == 0;
	}

	public void setDropDownModeAware(final boolean aware) {
		this.isDropDownModeAware = aware;
	}

	public boolean isDropDownModeAware() {
		return this.isDropDownModeAware;
	}

	/**
	 * Acts only when aware, and is called with itemMap locked. With one item or none the button
	 * behaves as a plain button.
	 */
	private void checkSmartMode() {
		if (this.isDropDownModeAware) {
			this.setDropDownMode(this.itemMap.size() > 1);
			this.repaint();
		}
	}

	/**
	 * Returns the only key when aware and exactly one item is mapped; otherwise null.
	 */
	public String getSingleKey() {
		if ((this.isDropDownModeAware) && (this.itemMap.size() == 1)) {
			if ((this.itemMap.keySet() != null) && (!this.itemMap.keySet().isEmpty())) {
				return this.itemMap.keySet().iterator().next().toString();
			}
		}
		return null;
	}
}
