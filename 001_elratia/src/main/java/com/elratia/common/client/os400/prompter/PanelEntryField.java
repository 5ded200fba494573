/*
 * A panel that acts as a single EntryField by handing text reads and writes to the most recently
 * added child that is itself an EntryField. Focus requests go to that child as well. setEnabled
 * also reaches every component registered through addToEnabledList.
 */
package com.elratia.common.client.os400.prompter;

import java.awt.Component;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PanelEntryField
    extends JPanel
    implements EntryField
{
    private EntryField entryField;
    protected ArrayList<Component> enableList = new ArrayList<Component>();

    public PanelEntryField()
    {
        super();
    }

    /**
     * @param layout The layout manager for this panel.
     */
    public PanelEntryField(LayoutManager layout)
    {
        super(layout);
    }

    /**
     * Every add overload in Container ends up here, so each child is checked as it is added.
     */
    protected void addImpl(Component c, Object o, int i)
    {
        super.addImpl(c, o, i);

        checkIfEntryField(c);
    }

    public void addToEnabledList(Component c)
    {
        if(!enableList.contains(c))
            enableList.add(c);
    }

    // remembers the last added component that is an EntryField
    private void checkIfEntryField(Component c)
    {
        if(c instanceof EntryField)
        {
            entryField = (EntryField)c;
        }
    }

    public String getText()
    {
        // Throws until an EntryField child has been added. setText has the same rule.
        if(entryField == null)
            throw new NullPointerException("The internal EntryField is null.");

        return entryField.getText();
    }

    public void setText(String text)
    {
        if(entryField == null)
            throw new NullPointerException("The internal EntryField is null.");

        entryField.setText(text);
    }

    public void setEnabled(boolean tf)
    {
        super.setEnabled(tf);
        // Only components registered in enableList are toggled. Other children keep their enabled
        // state.
        Iterator iterator = enableList.iterator();
        while(iterator.hasNext())
        {
            Component c = (Component)iterator.next();
            c.setEnabled(tf);
        }
    }

    public boolean requestFocusInWindow()
    {
        if(entryField != null && entryField instanceof JComponent)
            return ((JComponent)entryField).requestFocusInWindow();
        else
            return super.requestFocusInWindow();
    }
}
