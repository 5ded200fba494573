/*
 * Turns a quick-view index into a component built by the subclass hook on each call, returning
 * null for NONE; the size constructor argument is not stored.
 */
package com.elratia.common.client.explorer;

import javax.swing.JComponent;

public abstract class AbstractQuickViewList
{
    public static final int NONE = -1;
    public AbstractQuickViewList()
    {
    }

    public AbstractQuickViewList(int size)
    {
    }

    public JComponent getQuickView(int index)
    {
        if (index == NONE) return null;

        return createQuickView(index);
    }

    protected abstract JComponent createQuickView(int index);

}
