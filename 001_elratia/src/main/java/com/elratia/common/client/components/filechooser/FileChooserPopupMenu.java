package com.elratia.common.client.components.filechooser;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Popup menu that displays a single component.
 * If a closedFocusComponent is passed in to the constructor,
 * the popup menu will transfer the focus to that component
 * when it is hidden in setVisible(boolean).
 */
public class FileChooserPopupMenu extends JPopupMenu {

    private JComponent component;
    private JComponent closedFocusComponent;

    public FileChooserPopupMenu(JComponent component, JComponent closedFocusComponent) {
        super();

        this.component = component;
        this.closedFocusComponent = closedFocusComponent;

        // Lightweight popups are painted inside the parent window instead of a separate
        // heavyweight window.
        setLightWeightPopupEnabled(true);
        setLayout(new BorderLayout());
        add(component);
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        this.component.setEnabled(b);
    }

    public void requestFocus() {
        this.component.requestFocus();
    }

    /**
     * Focus moves to closedFocusComponent on every hide, even one that does not follow a show.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);

        if ((this.closedFocusComponent != null) && (b == false)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    FileChooserPopupMenu.this.closedFocusComponent.requestFocus();
                }
            });
        }

    }

}
