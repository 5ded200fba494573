/*
 * Builds one set of popup menus and a parallel set of menu updaters from an action list through
 * subclass hooks, then returns the menu that a selected explorer node asks for by its popup index.
 * Before returning a menu it re-enables every HSAction item, lets that index's updater adjust
 * items for the selection, and for multi-node selections disables items whose action does not
 * allow multiple row selection. An index must be valid in both arrays. NONE (-1) means the node
 * has no popup and yields null.
 */
package com.elratia.common.client.explorer;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public abstract class AbstractPopupList
{
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(AbstractPopupList.class.getName());

    public static final int NONE = -1;

    private JPopupMenu[] popupMenus;

    private ExplorerPopupUpdater[] popupUpdaters;

    /**
     * The subclass hooks run during construction, before the subclass's own field initializers, so
     * they can rely only on their argument.
     */
    public AbstractPopupList(AbstractActionList actions)
    {
        popupMenus = setupPopupMenus(actions);
        popupUpdaters = setupPopupUpdaters(actions);
    }

    /**
     * Uses the two-argument menu hook but the one-argument updater hook; the default two-argument
     * menu hook returns null, so a subclass using this constructor must override it or size and
     * getMenu will throw.
     */
    public AbstractPopupList(AbstractActionList actions, Object setup)
    {
        popupMenus = setupPopupMenus(actions, setup);
        popupUpdaters = setupPopupUpdaters(actions);
    }

    public int size()
    {
        return popupMenus.length;
    }

    public JPopupMenu getMenu(int index)
    {
        // NONE is checked first so that -1 returns null instead of failing the range check.
        if (index == NONE) return null;

        if ( (index >= 0) && (index < popupMenus.length) )
        {
            return popupMenus[index];
        }
        else
        {
            throw new RuntimeException(rbh.getText("invalid_index"));
        }
    }

    public JPopupMenu getMenu(ExplorerNode[] exNodes)
    {
        if ((exNodes == null) || (exNodes.length < 1))
        {
            throw new IllegalArgumentException(rbh.getText("null_explorer_node"));
        }

        // Only the first node's popup index picks the menu; the remaining nodes reach the updater
        // only.
        int index = exNodes[0].getPopupIndex();

        if (index != NONE)
        {
            if ( (index >= 0) && (index < popupMenus.length) )
            {
                // The updater array may be shorter than the menu array; an index past its end is
                // rejected here even though the menu itself exists.
                if ( (index >= 0) && (index < popupUpdaters.length) )
                {
                    // ensure menu items are enabled before the updater applies its rules
                    updateMenuSingleSelect(popupMenus[index]);

                    // The multi-select pass that follows can only disable items, so an item the
                    // updater enabled but whose action returns false from
                    // isAllowsMultipleROwSelection still ends disabled.
                    if (popupUpdaters[index] != null)
                    {
                        popupUpdaters[index].updateMenu(exNodes);
                    }

                    JPopupMenu p = popupMenus[index];

                    // update the enabled state of menu items
                    updateMenuMultiSelect(p);

                    return p;
                }
                else
                {
                    throw new RuntimeException(rbh.getMsg("invalid_updater_index", String.valueOf(index)));
                }
            }
            else
            {
                throw new RuntimeException(rbh.getMsg("invalid_menu_index", String.valueOf(index)));
            }
        }
        else
        {
            return null;
        }
    }

    public JPopupMenu getMenu(ExplorerNode exNode)
    {
        if (exNode == null)
        {
            throw new IllegalArgumentException(rbh.getText("null_explorer_node"));
        }

        int index = exNode.getPopupIndex();

        if (index != NONE)
        {
            if ( (index >= 0) && (index < popupMenus.length) )
            {
                if ( (index >= 0) && (index < popupUpdaters.length) )
                {
                    JPopupMenu p = popupMenus[index];

                    // ensure menu items are enabled
                    updateMenuSingleSelect(p);

                    // update the menu items for the selected node
                    if (popupUpdaters[index] != null)
                    {
                        popupUpdaters[index].updateMenu(exNode);
                    }

                    // Unlike the array version, no multi-select pass runs, so items stay exactly
                    // as the updater left them.
                    return p;
                }
                else
                {
                    throw new RuntimeException(rbh.getMsg("invalid_updater_index", String.valueOf(index)));
                }
            }
            else
            {
                throw new RuntimeException(rbh.getMsg("invalid_menu_index", String.valueOf(index)));
            }
        }
        else
        {
            return null;
        }
    }

    public JPopupMenu getMenuForEmptyTable(ExplorerNode exNode)
    {
        if (exNode == null)
        {
            throw new IllegalArgumentException(rbh.getText("null_explorer_node"));
        }

        int index = exNode.getEmptyTablePopupIndex();

        if (index != NONE)
        {
            if ( (index >= 0) && (index < popupMenus.length) )
            {
                if ( (index >= 0) && (index < popupUpdaters.length) )
                {
                    // There is no reset to enabled here, so items keep whatever state earlier
                    // calls left unless this updater changes them.
                    if (popupUpdaters[index] != null)
                    {
                        popupUpdaters[index].updateMenu(exNode);
                    }

                    return popupMenus[index];
                }
                else
                {
                    throw new RuntimeException(rbh.getMsg("invalid_updater_index", String.valueOf(index)));
                }
            }
            else
            {
                throw new RuntimeException(rbh.getMsg("invalid_menu_index", String.valueOf(index)));
            }
        }
        else
        {
            return null;
        }
    }

    public abstract JPopupMenu[] setupPopupMenus(AbstractActionList actions);

    /**
     * Default used by the two-argument constructor; returning null leaves popupMenus null.
     */
    public JPopupMenu[] setupPopupMenus(AbstractActionList actions, Object appSetup)
    {
        // return null so subclasses don't have to implement this
        return null;
    }

    public abstract ExplorerPopupUpdater[] setupPopupUpdaters(AbstractActionList actions);

    /**
     * Neither constructor calls this overload.
     */
    public ExplorerPopupUpdater[] setupPopupUpdaters(AbstractActionList actions, Object appSetup)
    {
        // return null so subclasses don't have to implement this
        return null;
    }

    private void updateMenuMultiSelect(Container container)
    {
        if (container == null) return;

        Component[] components = container.getComponents();

        for (int i = 0; i < components.length; i++)
        {
            if (components[i] instanceof JMenu)
            {
                // Recurses through each submenu's popup menu so that nested items get the same
                // treatment.
                updateMenuMultiSelect( ((JMenu) components[i]).getPopupMenu());
            }
            else if (components[i] instanceof AbstractButton)
            {
                AbstractButton ab = (AbstractButton) components[i];
                Action action = ab.getAction();

                // Only buttons backed by an HSAction are touched; other items keep their state.
                // Changing an Action's enabled state also changes every other component bound to
                // that same Action.
                if (action instanceof HSAction)
                {
                    // update enabled state of the action
                    action.setEnabled(action.isEnabled() && ((HSAction)action).isAllowsMultipleROwSelection());
                }
            }
        }
    }

    private void updateMenuSingleSelect(Container container)
    {
        if (container == null) return;

        Component[] components = container.getComponents();

        for (int i = 0; i < components.length; i++)
        {
            if (components[i] instanceof JMenu)
            {
                updateMenuSingleSelect( ((JMenu) components[i]).getPopupMenu());
            }
            else if (components[i] instanceof AbstractButton)
            {
                AbstractButton ab = (AbstractButton) components[i];
                Action action = ab.getAction();

                // Enables unconditionally, undoing any disabling left by an earlier updater or
                // multi-select pass.
                if (action instanceof HSAction)
                {
                    // update enabled state of the action
                    action.setEnabled(true);
                }
            }
        }
    }
}
