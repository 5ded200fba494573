/*
 * Builds the menu bar for an explorer frame from actions looked up by index in an
 * AbstractActionList. It also adds a View menu whose check-box entries toggle the frame's toolbar,
 * status bar and quick view. Subclasses call the protected helpers to add plain or check-box
 * items. setupViewMenu must run before getToolbar, getStatusbar or getQuickView return anything
 * but null, because those fields are set only there. The view actions and the look-and-feel menu
 * report back to the owning frame.
 */
package com.elratia.common.client.explorer;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.lnf.LookAndFeelMenu;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/** Menu bar used by explorer frames.  A frame builds its menu bar
 *  by extending this one.
 *  Depends directly on the AbstractExplorerFrame and AbstractActionList
 */

public class ExplorerMenuBar extends JMenuBar {

    /**
     * Supplies menu texts, mnemonics, action descriptions and the names used in null-check
     * messages.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(ExplorerMenuBar.class.getName());

    //*******************************************************************

    private LookAndFeelMenu lnfMenu = new LookAndFeelMenu();

    /**
     * Check-box items created by setupViewMenu; they stay null until it runs.
     */
    private JCheckBoxMenuItem toolbar;
    private JCheckBoxMenuItem statusbar;
    private JCheckBoxMenuItem quickView;

    private AbstractActionList actionList;

    private AbstractExplorerFrame exFrame;

    //*******************************************************************

    public ExplorerMenuBar(AbstractExplorerFrame exFrame,
            AbstractActionList actionList) {
        // Both collaborators are required, since the menu actions and listeners dereference them
        // later without checks.
        ValidationHelper.checkForNull(rbh.getText("explorer_frame"), exFrame);
        ValidationHelper.checkForNull(rbh.getText("action_list"), actionList);

        this.exFrame = exFrame;
        this.actionList = actionList;
    }

    //*******************************************************************

    public LookAndFeelMenu getLookAndFeelMenu() {
        return lnfMenu;
    }

    public AbstractActionList getActionList() {
        return actionList;
    }

    public JCheckBoxMenuItem getToolbar() {
        return toolbar;
    }

    public JCheckBoxMenuItem getStatusbar() {
        return statusbar;
    }

    public JCheckBoxMenuItem getQuickView() {
        return quickView;
    }

    protected JMenuItem addActionToMenu(JMenu menu, int index) {
        // A zero char means no mnemonic, because the three-argument form sets one only when the
        // char is greater than zero.
        return addActionToMenu(menu, index, (char) 0);
    }

    protected JMenuItem addActionToMenu(JMenu menu, int index, char _mnemonic) {
        ValidationHelper.checkForNull(rbh.getText("menu"), menu);

        // The mnemonic is set on the action object returned by the list, not on the menu item
        // built from it.
        HSAction action = actionList.getAction(index);
        if (_mnemonic > 0) {
            action.setMnemonicKey(_mnemonic);
        }
        return addActionToMenu(menu, action);
    }

    private JMenuItem addActionToMenu(JMenu menu, Action action) {
        JMenuItem menuItem = new JMenuItem(action);
        menu.add(menuItem);
        return menuItem;
    }

    protected JCheckBoxMenuItem addActionToCheckBoxMenu(JMenu menu, int index) {
        ValidationHelper.checkForNull(rbh.getText("menu"), menu);
        Action action = actionList.getAction(index);
        return addActionToCheckBoxMenu(menu, action);
    }

    private JCheckBoxMenuItem addActionToCheckBoxMenu(JMenu menu, Action action) {
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(action);
        // Each check box starts in the checked state when it is added.
        menuItem.setState(true);
        menu.add(menuItem);
        return menuItem;
    }

    //*******************************************************************

    protected JMenu setupViewMenu() {
        // Now, setup view menu.
        JMenu viewMenu = new JMenu();
        // The mnemonic is the first character of the resource text, so an empty string there would
        // throw StringIndexOutOfBoundsException.
        viewMenu.setMnemonic(rbh.getText("viewmnemonic").charAt(0));
        viewMenu.setText(rbh.getText("view"));
        add(viewMenu);

        toolbar = addActionToCheckBoxMenu(viewMenu, setupViewToolbarAction());
        // The Ctrl accelerator reuses the item's mnemonic, which the item takes from its action; a
        // mnemonic of T, for example, gives Ctrl+T.
        toolbar.setAccelerator(KeyStroke.getKeyStroke(toolbar.getMnemonic(),
                InputEvent.CTRL_DOWN_MASK));

        statusbar = addActionToCheckBoxMenu(viewMenu, setupViewStatusBarAction());
        statusbar.setAccelerator(KeyStroke.getKeyStroke(statusbar.getMnemonic(),
                InputEvent.CTRL_DOWN_MASK));

        quickView = addActionToCheckBoxMenu(viewMenu, setupViewQuickViewAction());
        quickView.setAccelerator(KeyStroke.getKeyStroke(quickView.getMnemonic(),
                InputEvent.CTRL_DOWN_MASK));

        viewMenu.addSeparator();

        // While the pointer is over the look-and-feel menu, the status bar shows that menu's text
        // once; a click clears it, and leaving restores the frame's normal status text.
        lnfMenu.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                exFrame.setStatusBarTextOnce(lnfMenu.getText());
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                exFrame.setStatusBarTextOnce("");
            }

            @Override
            public void mouseExited(MouseEvent ev) {
                exFrame.resetStatusBarText();
            }
        });

        viewMenu.add(lnfMenu);
        viewMenu.addSeparator();

        return viewMenu;
    }

    /**
     * The three view actions follow one pattern: the id prefixes the action command and the
     * resource keys for name, mnemonic and description, so a new view toggle needs those three
     * keys in the bundle.
     */
    private HSAction setupViewQuickViewAction() {
        String myID = "viewquickview";

        HSAction action = new HSAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The event is passed unchanged to the frame, which decides how to toggle the
                // quick view.
                exFrame.toggleQuickView(e);
            }
        };
        action.setActionCommand(myID + "-command");
        action.setName(rbh.getText(myID + "_name"));
        action.setMnemonicKey(rbh.getTextChar(myID + "_mnemonic"));
        action.setLongDescription(rbh.getText(myID + "_desc"));
        action.setSmallIcon("");
        action.setServerConnectionRequired(false);
        return action;
    }

    private HSAction setupViewStatusBarAction() {
        String myID = "viewstatusbar";

        HSAction action = new HSAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The same flow applies here: the frame handles the status bar toggle itself.
                exFrame.toggleStatusBar(e);
            }
        };
        action.setActionCommand(myID + "-command");
        action.setName(rbh.getText(myID + "_name"));
        action.setMnemonicKey(rbh.getTextChar(myID + "_mnemonic"));
        action.setLongDescription(rbh.getText(myID + "_desc"));
        action.setSmallIcon("");
        action.setServerConnectionRequired(false);
        return action;
    }

    private HSAction setupViewToolbarAction() {
        String myID = "viewtoolbar";

        HSAction action = new HSAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The toolbar toggle is left to the frame, which receives the original event.
                exFrame.toggleToolBar(e);
            }
        };
        action.setActionCommand(myID + "-command");
        action.setName(rbh.getText(myID + "_name"));
        action.setMnemonicKey(rbh.getTextChar(myID + "_mnemonic"));
        action.setLongDescription(rbh.getText(myID + "_desc"));
        action.setSmallIcon("");
        action.setServerConnectionRequired(false);
        return action;
    }
}
