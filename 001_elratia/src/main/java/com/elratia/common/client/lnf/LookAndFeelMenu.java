/*
 * Builds a menu of mutually exclusive radio items, one per Alloy theme, whose selection switches
 * the look and feel. The constructor must create the action list before the menu, because each
 * item is built from an action taken from that list, and the list's listener passes the fired
 * action's index to LookAndFeelAdjustments.setTheme. Items are stored by theme number so
 * setSelectedMenuItem can mark the current theme.
 */
package com.elratia.common.client.lnf;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public class LookAndFeelMenu extends JMenu {

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler("com.elratia.common.client.lnf.LookAndFeelMenu");

    /**
     * The ActionList used for setting up the menu.
     */
    private LookAndFeelActionList actionList;

    ButtonGroup selectionGroup = new ButtonGroup();

    private JRadioButtonMenuItem[] items;


    /**
     * The constructor calls the setupMenu method.
     */
    public LookAndFeelMenu() {

        super(rbh.getText("MenuName"));
        try {
            // If the mnemonic text is missing or empty the exception is swallowed and the menu
            // simply has no mnemonic.
            this.setMnemonic(rbh.getText("MenuMnemonic").charAt(0));
        } catch(Exception e) {}

        // Ten slots indexed by theme number; only 0 to 3 are filled, so the other slots, WINDOWS
        // included, stay null.
        items = new JRadioButtonMenuItem[10];
        this.setupActionList();
        this.setupMenu();

    }

    public void setSelectedMenuItem(int theTheme) {
        JRadioButtonMenuItem jrb = items[theTheme];
        // Null slots are ignored; selecting through the ButtonGroup only changes the model's state
        // and does not fire the item's action, so setTheme is not called again.
        if(jrb != null)
            selectionGroup.setSelected(jrb.getModel(), true);
    }


    /**
     * Defines the ActionList for the menu.
     *
     */
    private void setupActionList() {

        actionList = new LookAndFeelActionList();
        actionList.setupListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    LookAndFeelAdjustments.setTheme(actionList.getActionIndex(e));
                }
            });

    } // setupActionList


    /**
     * Calls the methods that setup the menu items.
     */
    private void setupMenu() {

        this.setupIncorsMenu();

    } // setupMenu


    /**
     * Creates the menuitems that represent the available look and feels.
     *
     */
    private void setupIncorsMenu() {

        // Display order is Alloy, Acid, Bedouin, Glass, while each item is stored under its own
        // theme number.
        items[LookAndFeelAdjustments.DEFAULT]    = addActionToRadioButtonMenu(this, LookAndFeelAdjustments.DEFAULT, 'A');
        items[LookAndFeelAdjustments.ACID]       = addActionToRadioButtonMenu(this, LookAndFeelAdjustments.ACID, 'C');
        items[LookAndFeelAdjustments.BEDOUIN]    = addActionToRadioButtonMenu(this, LookAndFeelAdjustments.BEDOUIN, 'B');
        items[LookAndFeelAdjustments.GLASS]      = addActionToRadioButtonMenu(this, LookAndFeelAdjustments.GLASS, 'G');

    } // setupIncorsMenu


    private JRadioButtonMenuItem addActionToRadioButtonMenu(JMenu _menu, int _actionIndex, char _mnemonic) {

        HSAction action = actionList.getAction(_actionIndex);
        action.setMnemonicKey(_mnemonic);

        JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(action);
        selectionGroup.add(menuItem);
        _menu.add(menuItem);

        return menuItem;
    }


} // class LookAndFeelMenu
