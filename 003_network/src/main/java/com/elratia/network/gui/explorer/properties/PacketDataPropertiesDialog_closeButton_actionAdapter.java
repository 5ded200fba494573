/*
 * Forwards the close button's action events to the dialog's package-private
 * closeButton_actionPerformed, so the dialog needs no listener method of its own.
 */
package com.elratia.network.gui.explorer.properties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PacketDataPropertiesDialog_closeButton_actionAdapter implements ActionListener {

	PacketDataPropertiesDialog adaptee;

	PacketDataPropertiesDialog_closeButton_actionAdapter(PacketDataPropertiesDialog adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.closeButton_actionPerformed(e);
	}
}
