/*
 * Holds an indexed array of HSAction objects and lets callers look an action up by position or by
 * the command string of an ActionEvent, enable or disable all of them at once, and attach one
 * listener to each of them. Null slots are allowed: the bulk methods skip them and
 * getActionCommand returns an empty string for them.
 */
package com.elratia.common.client.explorer;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class AbstractActionList
{
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(AbstractActionList.class.getName());

    /**
     * Stays null after the no-argument constructor until setActions is called, so size and the
     * lookup methods throw NullPointerException until then.
     */
    private HSAction[] actions;

    public AbstractActionList()
    {
    }

    public AbstractActionList(HSAction[] setup)
    {
        this.actions = setup;
    }

    public HSAction getAction(int index)
    {
        // Valid indexes run from 0 to length - 1; with three actions, index 3 or -1 is rejected
        // here.
        if ( (index < 0) || (index > (actions.length - 1)) )
            throw new RuntimeException(rbh.getText("Invalid_Index"));

        if (actions[index] == null)
        {
            throw new RuntimeException("Action at index " + index + " is null.");
        }

        return actions[index];
    }

    public String getActionCommand(int index)
    {
        if ( (index < 0) || (index > (actions.length - 1)) )
            throw new RuntimeException(rbh.getText("Invalid_Index"));

        if (actions[index] == null)
        {
            // An empty slot gives an empty command here, whereas getAction throws for the same
            // slot.
            return "";
        }

        return actions[index].getActionCommand();
    }


    public int getActionIndex(ActionEvent e)
    {
        String command = e.getActionCommand();

        // Linear scan where the first matching slot wins, so duplicate commands resolve to the
        // lowest index; -1 means no action matched.
        for (int i = 0; i < actions.length; i++)
        {
            if ( (actions[i] != null) && actions[i].getActionCommand().equals(command))
            {
                return i;
            }
        }

        return -1;
    }

    public void setAllActionsEnabled(boolean b)
    {
        for (int i = 0; i < actions.length; i++)
        {
            if (actions[i] != null)
            {
                actions[i].setEnabled(b);
            }
        }
    }

    public void setupListener(ActionListener l)
    {
        for (int i = 0; i < actions.length; i++)
        {
            // Only actions whose isActionable returns true get the listener; the others are left
            // without it.
            if ((actions[i] != null) && actions[i].isActionable())
            {
                actions[i].addActionListener(l);
            }
        }
    }

    public int size()
    {
        return actions.length;
    }
    public HSAction[] getActions()
    {
        return actions;
    }
    public void setActions(HSAction[] setup)
    {
        this.actions = setup;
    }
}
