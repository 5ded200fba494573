/*
 * A password field whose document limits what may be typed, and which also serves as a table cell
 * editor. createDefaultModel makes the field's document a RestrictedInputDocument, and each
 * restriction setter forwards to it through getRestrictedDocument. The TableCellEditor methods
 * delegate to a DefaultCellEditor built lazily around this field. The one exception is
 * getCellEditorValue, which returns the typed password as a String.
 */
package com.elratia.common.client.components;

import java.awt.Component;
import java.util.EventObject;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.Document;

/**
 * Password counterpart of RestrictedInputTextField: the same document rules on a field that
 * hides what is typed. It also edits table cells, as its own editor component.
 */
public class RestrictedInputPasswordField extends HSJPasswordField implements RestrictedInputComponent, TableCellEditor
{
	/**
	 * Created on first use by getCellEditor and then reused, so listeners added through this field
	 * stay on one editor.
	 */
	private DefaultCellEditor cellEditor;

	public RestrictedInputPasswordField()
	{
		super();
	}

	/**
	 * The limit is set after the base constructor has created the restricted document; with
	 * setcols the field is also made max columns wide.
	 */
	public RestrictedInputPasswordField(int max, boolean setcols)
	{
		super();
		this.setMaxTextLength(max, setcols);
	}

	/**
	 * Called by the base constructor, so every instance holds a RestrictedInputDocument.
	 */
	protected Document createDefaultModel()
	{
		return new RestrictedInputDocument();
	}

	public void setValidCharacters(Set<Character> characterSet)
	{
		this.getRestrictedDocument().setCharacterSet(characterSet, RestrictedInputDocument.VALID_CHARSET);
	}

	public void setValidCharacters(String characterSet)
	{
		this.setValidCharacters(RestrictedInputDocument.makeCharacterSet(characterSet));
	}

	public void setForcedCase(int forced)
	{
		this.getRestrictedDocument().setForcedCase(forced);
	}

	public void setMaxTextLength(int max, boolean setcols)
	{
		this.getRestrictedDocument().setMaxTextLength(max);
		if (setcols)
			this.setColumns(max);
	}

	public void setFormattingCharacters(Set<Character> formattingCharacters)
	{
		this.getRestrictedDocument().setFormattingCharacters(formattingCharacters);
	}

	/**
	 * Sets the length limit and clears any forced case; the valid and formatting characters stay
	 * as they were.
	 */
	public void setup(int max, boolean setcols)
	{
		this.setMaxTextLength(max, setcols);
		this.setForcedCase(RestrictedInputDocument.FORCE_NEITHER);
	}

	/**
	 * @return this field, the component that edits the cell
	 */
	public JComponent getEditorComponent()
	{
		return this;
	}

	private DefaultCellEditor getCellEditor()
	{
		if (cellEditor == null)
			cellEditor = new DefaultCellEditor(this);
		return cellEditor;
	}

	/**
	 * The delegate loads the cell value into this field, with null becoming "", and returns this
	 * field.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		return getCellEditor().getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	/**
	 * Built from getPassword rather than taken from the DefaultCellEditor, whose text-field
	 * delegate would read getText.
	 */
	public Object getCellEditorValue()
	{
		return new String(getPassword());
	}

	/**
	 * By default a mouse event must be a double click to start editing; other events start it at
	 * once.
	 */
	public boolean isCellEditable(EventObject anEvent)
	{
		return getCellEditor().isCellEditable(anEvent);
	}

	public boolean shouldSelectCell(EventObject anEvent)
	{
		return getCellEditor().shouldSelectCell(anEvent);
	}

	public boolean stopCellEditing()
	{
		return getCellEditor().stopCellEditing();
	}

	public void cancelCellEditing()
	{
		getCellEditor().cancelCellEditing();
	}

	public void addCellEditorListener(CellEditorListener l)
	{
		getCellEditor().addCellEditorListener(l);
	}

	public void removeCellEditorListener(CellEditorListener l)
	{
		getCellEditor().removeCellEditorListener(l);
	}

	/**
	 * The cast holds while the document is the one createDefaultModel made; after setDocument with
	 * another type it throws ClassCastException.
	 */
	private RestrictedInputDocument getRestrictedDocument()
	{
		return (RestrictedInputDocument) this.getDocument();
	}
}
