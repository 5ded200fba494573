/*
 * Holds an editable drop-down of OS/400 names whose editor is an OS400ObjectComboBoxEditor built
 * around an OS400ObjectTextField. The three setup overloads all end in the one taking special
 * values. That overload optionally sizes the box, sets editability, then wraps each value in a
 * SpecialValueItem and adds it as an item. Every name getter and setter goes through the editor's
 * text field, so the editor installed in the constructor must stay in place.
 */
package com.elratia.common.client.components.os400;

import com.elratia.common.as400.busobj.OS400QualifiedObjectName;

import javax.swing.JComboBox;

public class OS400ObjectComboBox extends JComboBox
{
	public OS400ObjectComboBox()
    {
		jbInit();
		setEditor(new OS400ObjectComboBoxEditor());
    }
	
	public void setup(boolean setColumns, boolean isEditable, String[] comboBoxItems)
	{
		// Each string becomes a type 1 value, which the editor applies as the whole field text
		// when the item is picked.
		setup(setColumns, isEditable, createFullSpecialValues(comboBoxItems));
	}
	
	public void setup(boolean setColumns, boolean isEditable, OS400QualifiedObjectName[] objectNames)
	{
		int size = objectNames.length;
		OS400ObjectSpecialValue[] result = new OS400ObjectSpecialValue[size];
		
		for (int i = 0; i < size; i++)
		{
			// Only the object part is kept and the library is dropped, so a name LIB/OBJ adds an
			// item that fills the field with OBJ alone.
			String value = objectNames[i].getObjectName();
			result[i] = new OS400ObjectSpecialValue(value, 1);
		}
		
		setup(setColumns, isEditable, result);
	}

	public void setup(boolean setColumns, boolean isEditable, OS400ObjectSpecialValue[] comboBoxItems)
	{
		if (setColumns)
		{
			setColumns();
		}
		setEditable(isEditable);
		addOS400Items(comboBoxItems);
	}
	
	private void setColumns()
	{
		// library (10) + separator + object (10)
		int columns = 10 + (OS400ObjectTextField.LIB_NAME_SEPARATOR.length() + 10);
		if (columns > 0)
		{
			// With the one-character separator this makes 21 'm's, a wide letter, so the box is
			// sized for a full ten-plus-ten qualified name.
			StringBuffer prototypeValue = new StringBuffer(columns);
			for (int i = 0; i < columns; i++)
			{
				prototypeValue.append('m');
			}

			// The prototype changes the preferred size, so invalidate lets the next layout pick it
			// up.
			setPrototypeDisplayValue(prototypeValue);
			invalidate();
		}
	}
	
	private OS400ObjectSpecialValue[] createFullSpecialValues(String[] specialValues)
	{
		int size = specialValues.length;
		OS400ObjectSpecialValue[] result = new OS400ObjectSpecialValue[size];
		
		for (int i = 0; i < size; i++)
		{
			String value = specialValues[i];
			result[i] = new OS400ObjectSpecialValue(value, 1);
		}
		
		return result;
	}

	private void addOS400Items(OS400ObjectSpecialValue[] values)
	{
		for (int i = 0; i < values.length; i++)
		{
			addItem(new OS400ObjectComboBoxEditor.SpecialValueItem(values[i]));
		}
	}
	
	public void setQualifiedName(String libraryName, String objectName)
	{
		getEditorTextField().setQualifiedName(libraryName, objectName);
	}
	
	public void setLibraryAndObjectName(OS400QualifiedObjectName name)
	{
		getEditorTextField().setLibraryAndObjectName(name);
	}
	
	public void setLibraryName(String libraryName)
	{
		getEditorTextField().setLibraryName(libraryName);
	}
	
	public void setObjectName(String objectName)
	{
		getEditorTextField().setObjectName(objectName);
	}
	
	public String getObjectName()
	{
		return getEditorTextField().getObjectName();
	}
	
	public String getLibraryName()
	{
		return getEditorTextField().getLibraryName();
	}
	
	public OS400QualifiedObjectName getQualifiedName()
	{
		// The library and object are read from the editor text in two separate parses.
		return new OS400QualifiedObjectName(getLibraryName(), getObjectName());
	}
	
	private void jbInit() 
	{
		
	}
	
	private OS400ObjectTextField getEditorTextField()
	{
		// If another editor type is set later, every name accessor here fails with a
		// ClassCastException.
		return((OS400ObjectComboBoxEditor)getEditor()).getTextField();
	}
}
