package com.incors.plaf.alloy;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicColorChooserUI;

/**
 * AlloyColorChooserUI implements the Alloy look and feel of the JColorChooser.
 *
 */
public class AlloyColorChooserUI extends BasicColorChooserUI {
    /**
     * Set in installUI before super.installUI runs, so uninstallDefaultChoosers can reach the
     * chooser.
     */
    private JColorChooser chooser;

    /**
     * Creates a new instance of this ComponentUI using AlloyColorChooserUI.
     *
     * @param c The component for which this ComponentUI will be created.
     * @return The new instance of AlloyColorChooserUI.
     */
    public static ComponentUI createUI(JComponent c) {
        return new AlloyColorChooserUI();
    }

    /**
     * Uninstalls the default chooser panels by removing each of them
     * from the chooser.
     */
    protected void uninstallDefaultChoosers() {
        // Panels are removed in reverse order, and a panel that is not installed is skipped
        // instead of aborting the loop.
        for(int i = defaultChoosers.length - 1; i >= 0; i--) {
            try {
                chooser.removeChooserPanel(defaultChoosers[i]);
            } catch (IllegalArgumentException e) {
                // panel is not installed in the chooser
            }
        }
    }

    /**
     * Installs the Alloy UI elements.
     *
     * @param c The component to which the UI will be assigned.
     */
    public void installUI(JComponent c) {
        // This assignment must come before super.installUI, which may call back into methods that
        // use the chooser field.
        chooser = (JColorChooser)c;
        super.installUI(c);
    }
}
