/*
 * Tracks which tree node the user picked, as the text of the selected node's last path component.
 * Each mouse release copies the current selection into selectedText, and a popup trigger shows a
 * one-item menu whose action also sets selectedText from the last recorded item.
 */
package com.elratia.common.client.network;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class NodeFinderTreeMouseListener extends MouseAdapter
{

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeFinderTreeMouseListener.class.getName());

    private JPopupMenu menu;
    private JMenuItem jmi_select;
    private String selectedText;
    private String last_path_item;

    public String getSelectedText(){
        return selectedText;
    }

    public NodeFinderTreeMouseListener()
    {
        this.menu = new JPopupMenu();
        this.jmi_select = new JMenuItem(rbh.getStdMsg("select_verb"));

        jbInit();
    }

    private void jbInit()
    {
        jmi_select.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jmi_select_actionPerformed();
            }
        });
        menu.add(jmi_select);
    }

    /**
     * Both press and release check for the popup trigger, because Swing platforms differ in which
     * of the two events reports it.
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
        maybeShowPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        // The listener expects to be attached to a JTree; the cast fails on any other component.
        JTree jtree1 = (JTree) e.getComponent();
        TreePath treepath1 = jtree1.getSelectionPath();
        // With no selection, last_path_item keeps its earlier value, so selectedText repeats the
        // previous pick.
        if (treepath1 != null)
            last_path_item = treepath1.getLastPathComponent().toString();
        selectedText = last_path_item;
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e){
        if(e.isPopupTrigger()){
            JTree jtree1 = (JTree) e.getComponent();
            TreePath treepath1 = jtree1.getSelectionPath();
            last_path_item = treepath1.getLastPathComponent().toString();
            reallyShowPopup(e,menu);
        }
    }

    private void reallyShowPopup(MouseEvent e, JPopupMenu menu1){
        if (e.isPopupTrigger()){
            menu1.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Copies the item recorded when the popup opened, so choosing the menu item confirms that
     * node.
     */
    private void jmi_select_actionPerformed()
    {
        selectedText = last_path_item;
    }

}
