/*
 * Provides a combo box entry field whose text is the first word of the selected entry. It can also
 * report whether the selection is a single-value choice. Entries may be Item objects that carry a
 * description and a single-value flag, and a typed string is matched to an Item by first word,
 * ignoring case.
 */
package com.elratia.common.client.os400.prompter;

import com.elratia.common.client.components.RestrictedInputComboBox;

import java.util.Vector;

import javax.swing.ListModel;

public class ComboBoxEntryField extends RestrictedInputComboBox implements EntryField{

	public ComboBoxEntryField(){
		
	}
	public ComboBoxEntryField(Object[] items) {
		super(items);
	}

	public ComboBoxEntryField(Vector items) {
		super(items);
	}

	/**
	 * A null selection gives "", an Item gives its first word ("*ALL All jobs" gives "*ALL"), and
	 * anything else gives its toString.
	 */
	public String getText() {
		Object item = getSelectedItem();
		if (item == null)
			return "";
		if (item instanceof Item) {
			return ((Item) item).getShortValue();
		}
		return item.toString();
	}

	public void setText(String text) {
		setSelectedItem(text);
	}
	
	public boolean isSingleItemSelected() {
		return isSingleItemSelected(getSelectedItem(), getModel());
	}
		
	/**
	 * A String selection is first swapped for the model element it equals. Through Item.equals, a
	 * typed "*all" matches "*ALL All jobs". Without a matching Item the result is false.
	 */
	static boolean isSingleItemSelected(Object o, ListModel model) {
		Object obj = o;
		if (obj == null)
			return false;
		if (obj instanceof String) {
			for (int i = 0; i < model.getSize(); i++) {
				Object e = model.getElementAt(i);
				if (e.equals(obj)) {
					obj = e;
					break;
				}
			}
		}
		if (obj instanceof Item) {
			return ((Item) obj).isSingleValue();
		}
		return false;
	}
	
	static class Item {
		String value;
		boolean isSingleValue;
		
		Item(String value) {
			this.value = value;
		}
		
	    public String toString() {
	    	return value;
	    }
		
		public String getValue() {
			return value;
		}
		
		public boolean isSingleValue() {
			return isSingleValue;
		}
		
		public void setSingleValue(boolean isSingleValue) {
			this.isSingleValue = isSingleValue;
		}
		
		public String getShortValue() {
			String[] pieces = value.split(" ");
			if (pieces.length > 0)
				return pieces[0];
			else
				return value;
		}
		
		/**
		 * Compares only the first space-separated words, ignoring case, so a plain String can
		 * equal an Item.
		 */
		public boolean equals(Object o) {
			if (o == null)
				return false;
			String s = o.toString();
			
			String[] pieces = s.split(" ");
			if (pieces.length > 0)
				s = pieces[0];
			return s.equalsIgnoreCase(getShortValue());
		}
				
	}	
}
