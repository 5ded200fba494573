/*
 * Extends the restricted-input combo box so that its popup lets the user pick a single word from
 * an item rather than the whole item. updateUI installs a word-selecting UI that matches the
 * current look and feel. setup then passes the document's length limit to that UI's cell renderer.
 * setup reads comboUI, so updateUI must already have run during superclass construction. The UI
 * fields have no initializers, so values assigned then are not reset afterwards.
 */
package com.elratia.common.client.components;

import com.incors.plaf.alloy.AlloyComboBoxUI;

import java.util.List;

import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class WordComboBox extends RestrictedInputComboBox {
	private IWordComboBoxUI comboUI;
	private AlloyWordComboBoxUI alloyComboBoxUI;
	private MetalWordComboBoxUI metalComboBoxUI;
	private WordComboBoxUI wordComboBoxUI;

	public WordComboBox() {
		setup();
	}

	public WordComboBox(List items) {
		super(items);
		setup();
	}

	public WordComboBox(List items, int maxLength, boolean alsoSetColumns) {
		super(items, maxLength, alsoSetColumns);
		setup();
	}

	public WordComboBox(List items, int maxLength, boolean alsoSetColumns, int forcedCase) {
		super(items, maxLength, alsoSetColumns, forcedCase);
		setup();
	}

	public WordComboBox(Object[] items) {
		super(items);
		setup();
	}

	public WordComboBox(Object[] items, int maxLength, boolean alsoSetColumns) {
		super(items, maxLength, alsoSetColumns);
		setup();
	}

	public WordComboBox(Object[] items, int maxLength, boolean alsoSetColumns, int forcedCase) {
		super(items, maxLength, alsoSetColumns, forcedCase);
		setup();
	}

	/**
	 * The renderer limit follows the text limit, so a highlighted word never exceeds what the
	 * editor accepts.
	 */
	public void setMaxTextLength(int maxTextLength, boolean alsoSetColumns) {
		super.setMaxTextLength(maxTextLength, alsoSetColumns);

		if (this.comboUI.getCellRenderer() != null) {
			this.comboUI.getCellRenderer().setMaxTextLength(maxTextLength);
		}
	}

	private void setup() {
		this.comboUI.getCellRenderer().setMaxTextLength(getRestrictedDocument().getMaxTextLength());
		this.setEditable(true);
		// Index -1 starts the box with no item selected.
		this.setSelectedIndex(-1);
	}

	/**
	 * Resets the UI property, replacing the current look and feel's combo box
	 * UI with the matching word-selecting UI.
	 */
	public void updateUI() {
		ComboBoxUI cbUI = (ComboBoxUI) UIManager.getUI(this);
		Class uiClass = cbUI.getClass();

		// Classes are compared exactly, so a subclass of either look-and-feel UI falls through to
		// the basic word UI. Each variant is created once and reused on later look-and-feel
		// changes.
		if (uiClass.equals(AlloyComboBoxUI.class)) {
			if (this.alloyComboBoxUI == null) {
				this.alloyComboBoxUI = new AlloyWordComboBoxUI();
			}
			this.comboUI = this.alloyComboBoxUI;
			setUI(this.alloyComboBoxUI);
		}

		else if (uiClass.equals(MetalComboBoxUI.class)) {
			if (this.metalComboBoxUI == null) {
				this.metalComboBoxUI = new MetalWordComboBoxUI();
			}
			this.comboUI = this.metalComboBoxUI;
			setUI(this.metalComboBoxUI);
		}

		else {
			if (this.wordComboBoxUI == null) {
				this.wordComboBoxUI = new WordComboBoxUI();
			}
			this.comboUI = this.wordComboBoxUI;
			setUI(this.wordComboBoxUI);
		}

		// Every UI change gives the editor a fresh restricted document.
		this.getEditorTextField().setDocument(new RestrictedInputDocument());
	}

}
