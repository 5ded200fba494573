/*
 * Installs the Alloy look and feel through LookAndFeelAdjustments on the event thread. It then
 * builds real Swing components, lays them out in a frame that is packed but never shown, and
 * paints the root pane, a menu popup and a narrowed scrolling tab pane into off-screen images.
 * assertPaints counts the distinct colours in a sampled grid of each image to tell drawn content
 * from a blank or flat surface. The test also checks that several components got Alloy UI
 * delegates. The look and feel in place before the class ran is put back afterwards.
 */
package com.incors.plaf.alloy;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.elratia.common.client.lnf.LookAndFeelAdjustments;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import javax.swing.LookAndFeel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Installs the look and feel the way NETApplication does (LookAndFeelAdjustments, with the theme it
 * takes when none is configured), then lays out a frame of common components and paints it, and an
 * open menu, into an image. Needs a display; CI runs the tests under xvfb-run.
 */
class AlloyLookAndFeelTest {
    /**
     * Saved before Alloy is installed so restoreLookAndFeel can put it back for later test classes
     * in the same JVM.
     */
    private static LookAndFeel originalLookAndFeel;

    @BeforeAll
    static void needsDisplay() throws Exception {
        // When the environment is headless this aborts before originalLookAndFeel is set, so the
        // class's tests are skipped and the null check in restoreLookAndFeel skips the restore.
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display: run under xvfb-run");
        originalLookAndFeel = UIManager.getLookAndFeel();
        SwingUtilities.invokeAndWait(LookAndFeelAdjustments::makeLookAndFeelAdjustments);
    }

    @AfterAll
    static void restoreLookAndFeel() throws Exception {
        if (originalLookAndFeel != null) {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    UIManager.setLookAndFeel(originalLookAndFeel);
                } catch (Exception e) {
                    // Runnable cannot throw the checked exception, so it is wrapped here, and
                    // invokeAndWait passes it on to the caller as an InvocationTargetException.
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    @Test
    void framePaintsInTheDefaultAlloyTheme() throws Exception {
        // Assertion errors thrown inside the runnable come back to the test thread wrapped by
        // invokeAndWait, so the test still fails.
        SwingUtilities.invokeAndWait(() -> {
            LookAndFeelAdjustments.setTheme(LookAndFeelAdjustments.DEFAULT);
            assertInstanceOf(AlloyLookAndFeel.class, UIManager.getLookAndFeel());

            JCheckBox checkBox = new JCheckBox("Check", true);
            JRadioButton radio = new JRadioButton("Radio", true);
            ButtonGroup group = new ButtonGroup();
            group.add(radio);
            group.add(new JRadioButton("Other"));
            JComboBox<String> combo = new JComboBox<>(new String[] { "one", "two" });
            JTable table = new JTable(new Object[][] { { "a", 1 }, { "b", 2 } }, new Object[] { "Name", "Value" });
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab("First", new JTextField("text"));
            tabs.addTab("Second", new JTextArea("area"));
            JToolBar toolBar = new JToolBar();
            toolBar.add(new JToggleButton("Toggle", true));
            toolBar.add(new JButton("Tool"));

            // Zero rows with three columns adds rows as needed: the 15 parts below fill five rows,
            // with 4-pixel gaps.
            JPanel panel = new JPanel(new GridLayout(0, 3, 4, 4));
            Component[] parts = { new JButton("Button"), checkBox, radio, combo, new JScrollPane(table),
                    new JScrollPane(new JTree()), tabs, new JScrollBar(JScrollBar.HORIZONTAL), toolBar,
                    new JSpinner(), new JSlider(), new JProgressBar(0, 10),
                    new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JButton("L"), new JButton("R")),
                    new JSeparator(), new JToggleButton("Off") };
            for (Component part : parts) {
                panel.add(part);
            }
            JMenu menu = new JMenu("Menu");
            menu.add(new JMenuItem("Item"));
            menu.add(new JCheckBoxMenuItem("Checked", true));
            menu.add(new JRadioButtonMenuItem("Chosen", true));
            JMenuBar menuBar = new JMenuBar();
            menuBar.add(menu);

            JFrame frame = new JFrame("Alloy");
            try {
                frame.setJMenuBar(menuBar);
                frame.getContentPane().add(panel, BorderLayout.CENTER);
                // pack gives every component a non-zero size, which assertPaints requires, without
                // making the frame visible.
                frame.pack();

                assertInstanceOf(AlloyCheckBoxUI.class, checkBox.getUI());
                assertInstanceOf(AlloyComboBoxUI.class, combo.getUI());
                assertInstanceOf(AlloyTableUI.class, table.getUI());
                assertInstanceOf(AlloyTabbedPaneUI.class, tabs.getUI());

                // The root pane includes the menu bar and all 15 parts, so more than 8 colours are
                // required.
                assertPaints(frame.getRootPane(), 8);
                JPopupMenu popup = menu.getPopupMenu();
                // The popup is never shown, so it has no size until it is given its preferred size
                // and laid out to place its items.
                popup.setSize(popup.getPreferredSize());
                popup.doLayout();
                assertPaints(popup, 1);
            } finally {
                frame.dispose();
            }
        });
    }

    @Test
    void scrollingTabPaneTooNarrowForItsSelectedFirstTabPaints() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            LookAndFeelAdjustments.setTheme(LookAndFeelAdjustments.DEFAULT);
            JTabbedPane tabs = new JTabbedPane();
            tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
            tabs.addTab("A rather long first title", new JTextField("text"));
            tabs.addTab("Second title", new JTextArea("area"));
            // The long first title is selected so that, once narrowed, the selected tab does not
            // fit.
            tabs.setSelectedIndex(0);
            JFrame frame = new JFrame("Alloy");
            try {
                frame.getContentPane().add(tabs, BorderLayout.CENTER);
                frame.pack();
                // Narrowed so that the first, selected tab no longer fits beside the scroll buttons.
                tabs.setSize(80, 120);
                // setSize alone does not re-place the tabs, so layout is rerun at the new width
                // before painting.
                tabs.doLayout();
                assertPaints(tabs, 2);
            } finally {
                frame.dispose();
            }
        });
    }

    /**
     * Paints the component into an image and checks that it shows more than the given number of
     * colors, i.e. more than a flat background.
     */
    private static void assertPaints(JComponent component, int minColors) {
        // Uses the current size, so the caller must lay the component out first; a zero dimension
        // fails with "laid out".
        Dimension size = component.getSize();
        assertTrue(size.width > 0 && size.height > 0, "laid out");
        // ARGB pixels start as transparent zero, so untouched areas add exactly one colour to the
        // count.
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            // Paints straight into the image's graphics, which works without the component ever
            // being shown; the finally block releases the graphics even if painting throws.
            component.paint(g);
        } finally {
            g.dispose();
        }
        Set<Integer> colors = new HashSet<>();
        // Samples every second pixel in each direction: a 100x50 component gives 50 × 25 = 1250
        // samples.
        for (int y = 0; y < size.height; y += 2) {
            for (int x = 0; x < size.width; x += 2) {
                colors.add(image.getRGB(x, y));
            }
        }
        // The test is strictly greater: a limit of 8 needs at least 9 distinct ARGB values.
        assertTrue(colors.size() > minColors, "painted content, colors: " + colors.size());
    }
}
