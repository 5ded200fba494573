package com.elratia.common.client.util;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Custom cell render which can be placed within Table columns
 * to render an individual row cell as a button.
 *
 */

public class ButtonRenderer implements TableCellRenderer {

    //
    // Constructors and instance variables
    //

    String buttonText = " ";
    String toolTipText = "Click here";

    /**
     * Constructor which sets the ButtonRender specific information.
     * @param text    button text
     * @param toolTipText    tool tip text
     */
    public ButtonRenderer(String text, String toolTipText) {
        super();
        buttonText = text;
        this.toolTipText = toolTipText;
    }

    /**
     * Sets the button text.
     * @param text    button text
     */
    public void setButtonText(String text) {
        buttonText = text;
    }

    /**
     * Returns the JComponent (button) to be placed as the cell renderer.
     * @param jtable    JTable containing data
     * @param value    cell value
     * @param isSelected    whether or not cell selected
     * @param hasFocus    whether or not cell has focus
     * @param row    row index
     * @param column    column index
     */
    @Override
    public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // A new button is made for each call, and the value, selection and focus are ignored, so
        // every cell looks alike.
        JButton jb = new JButton(buttonText);
        jb.setToolTipText(toolTipText);

        return (jb);
    }
}
