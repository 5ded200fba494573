/*
 * Combo box whose four constructors each let JComboBox build the editor first and then install a
 * TextSelectingCaret on the editor's text component.
 */
package com.elratia.common.client.components;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * JComboBox whose editor field uses a TextSelectingCaret.
 */
public class HSJComboBox extends JComboBox {

	public HSJComboBox(ComboBoxModel aModel) {
		super(aModel);
		alterComponent();
	}

	public HSJComboBox(final Object[] items) {
		super(items);
		alterComponent();
	}

	public HSJComboBox(Vector items) {
		super(items);
		alterComponent();
	}

	public HSJComboBox() {
		super();
		alterComponent();
	}

	private void alterComponent() {
		((JTextComponent) getEditor().getEditorComponent()).setCaret(new TextSelectingCaret());
	}
}
