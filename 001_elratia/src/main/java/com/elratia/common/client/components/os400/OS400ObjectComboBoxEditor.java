package com.elratia.common.client.components.os400;

import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxEditor;

class OS400ObjectComboBoxEditor extends BasicComboBoxEditor 
{
	private static final ResourceBundleHandler rbh =
		ResourceBundleHandler.getHandler(OS400ObjectComboBoxEditor.class);
	
	protected OS400ObjectComboBoxEditor()
	{
		// The editor is replaced before use, so getTextField's cast always holds.
		editor = new BorderlessOS400ObjectTextField();
	}

	public Object getSelectedItem() 
	{
		// This returns the raw text, not the selected SpecialValueItem, so the combo's selected
		// value is always a String.
		return editor.getText();
	}

	@Override
	public void setItem(Object anObject) 
	{
		if (anObject == null) 
		{
			editor.setText("");
		}
		else if (anObject instanceof String)
		{
			editor.setText((String)anObject);
		}
		else if (anObject instanceof SpecialValueItem)
		{
			OS400ObjectSpecialValue specialValue = ((SpecialValueItem)anObject).getSpecialValue();
			int type = specialValue.getType();
			String value = specialValue.getValue();
			
			// Type 1 replaces the whole text, type 2 sets only the library part and type 3 only
			// the object part.
			if (type == 1)
			{
				getTextField().setText(value);
			}
			else if (type == 2)
			{
				getTextField().setLibraryName(value);
			}
			else if (type == 3)
			{
				getTextField().setObjectName(value);
			}
			else
			{
				throw new RuntimeException(rbh.getText("unrecognized_special_value"));
			}
		}
		else
		{
			// Any item that is not null, a String or a SpecialValueItem is rejected.
			throw new RuntimeException(rbh.getMsg("unexpected_class", anObject.getClass()));
		}
	}
	
	public OS400ObjectTextField getTextField()
	{
		return (OS400ObjectTextField)editor;
	}
	
	/**
	 * We need to enforce a border consistent with the current
	 * Look and Feel. We will test this by creating a dummy
	 * JComboBox and querying to see what border it uses for its
	 * text field.
	 * 
	 * Also, we need to take steps to minimize useless fires from
	 * our field. Useless fires occur when setText is called with
	 * a value that is identical to the current value.  To do this
	 * we simply override the setText and only call super when
	 * the input String differs from the current value.
	 */
	private static class BorderlessOS400ObjectTextField extends OS400ObjectTextField
	{
		protected BorderlessOS400ObjectTextField()
		{
			determineBorder();
		}
		
		@Override
		public void updateUI()
		{
			super.updateUI();
			// The look and feel can change, so the border is read again from a fresh combo box
			// each time the UI is updated.
			determineBorder();
		}
		
		private void determineBorder()
		{
			@SuppressWarnings("unchecked")
			JComboBox comboBox = new JComboBox();
			JTextField textField = (JTextField)comboBox.getEditor().getEditorComponent();
			
			Border border = textField.getBorder();
			setBorder(border);
		}
		
		@Override
		public void setText(String s)
		{
			// This throws NullPointerException if the text is null; setItem passes "" for a null
			// item.
			if (getText().equals(s))
			{
				return;
			}
			super.setText(s);
		}
	}
	
	protected static class SpecialValueItem
	{
		private static final String JUST_LIBRARY_DISPLAY_CRUFT = "/...";
		private static final String JUST_OBJECT_DISPLAY_CRUFT = ".../";
		private OS400ObjectSpecialValue specialValue;
		
		public SpecialValueItem(OS400ObjectSpecialValue specialValue)
		{
			this.specialValue = specialValue;
		}
		
		@Override
		public String toString()
		{
			String value = specialValue.getValue();
			
			// These type codes must match setItem; any other code throws when the item is
			// displayed.
			if (specialValue.getType() == 1)
			{
				return value;
			}
			else if (specialValue.getType() == 2)
			{
				return addLibraryDisplayCruft(value);
			}
			else if (specialValue.getType() == 3)
			{
				return addObjectDisplayCruft(value);
			}
			else
			{
				throw new RuntimeException(rbh.getText("unrecognized_special_value"));
			}
		}
		
		public OS400ObjectSpecialValue getSpecialValue()
		{
			return specialValue;
		}
		
		/**
		 * Adds a slash followed by three dots to the input string
		 */
		private String addLibraryDisplayCruft(String value)
		{
			return value + JUST_LIBRARY_DISPLAY_CRUFT;
		}
		
		private String addObjectDisplayCruft(String value)
		{
			return JUST_OBJECT_DISPLAY_CRUFT + value;
		}
	}
}
