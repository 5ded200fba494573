/*
 * Draws the window frame in Swing when the root pane's decoration style is not NONE, and removes
 * it again. installUI and propertyChange call installClientDecorations: it sets a frame or dialog
 * border, adds the title pane to the layered pane, swaps in RootLayout and listens for mouse
 * events on the window ancestor. uninstallClientDecorations undoes each of these steps, so the two
 * always run as a pair. RootLayout stacks the title pane, menu bar and content pane inside the
 * border insets. WindowMouseHandler reads those insets to decide whether a press resizes the
 * window, moves it or does nothing.
 */
package com.incors.plaf.alloy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicRootPaneUI;

/**
 * Root pane UI of the Alloy look and feel. When the root pane has a window decoration style other
 * than NONE, it paints the window itself: it installs a frame border, an AlloyFrameTitlePane above
 * the menu bar and a layout that places both, and lets the user move the window by its title pane
 * and resize it by its border.
 */
public class AlloyRootPaneUI extends BasicRootPaneUI {
    /**
     * Root pane this UI is installed on; null after uninstallUI, so later property events are
     * ignored.
     */
    private JRootPane root;
    /**
     * Non-null only while client decorations are installed; uninstallClientDecorations does
     * nothing when it is null.
     */
    private AlloyTitlePane titlePane;
    /**
     * Layout the root pane had before RootLayout replaced it, put back on uninstall.
     */
    private LayoutManager savedLayout;
    /**
     * Window ancestor found at install time; propertyChange compares it with the current ancestor
     * to notice that the root pane has moved to another window.
     */
    private Window window;
    /**
     * The same instance is registered as both mouse and motion listener, so removing it on
     * uninstall removes both.
     */
    private WindowMouseHandler mouseHandler;

    /**
     * Returns a new instance for each root pane because the UI keeps per-component state in its
     * fields.
     */
    public static ComponentUI createUI(JComponent c) {
        return new AlloyRootPaneUI();
    }

    public void installUI(JComponent c) {
        super.installUI(c);
        root = (JRootPane) c;
        if (root.getWindowDecorationStyle() != JRootPane.NONE) {
            installClientDecorations();
        }
    }

    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        // Runs while root is still set, because uninstallClientDecorations returns at once when
        // root is null.
        uninstallClientDecorations();
        root = null;
    }

    /**
     * Returns the title pane of a decorated root pane, or null when the window paints its own
     * decorations.
     */
    public JComponent getTitlePane() {
        return titlePane;
    }

    public void propertyChange(PropertyChangeEvent e) {
        super.propertyChange(e);
        if (root == null) {
            return;
        }
        String name = e.getPropertyName();
        // A new style or a new window needs new decorations, because the title pane is bound to
        // the window it was created for.
        boolean isNewWindow = "ancestor".equals(name) && SwingUtilities.getWindowAncestor(root) != window;
        if ("windowDecorationStyle".equals(name) || isNewWindow) {
            // Removing first keeps the border, title pane, layout and listeners from being
            // installed twice; it does nothing if nothing was installed.
            uninstallClientDecorations();
            if (root.getWindowDecorationStyle() != JRootPane.NONE) {
                installClientDecorations();
            }
        }
    }

    private void installClientDecorations() {
        int style = root.getWindowDecorationStyle();
        // Only a missing border or one set by the look and feel (UIResource) is replaced, so a
        // border the application set is kept, and uninstall removes only UIResource borders.
        if (root.getBorder() == null || root.getBorder() instanceof UIResource) {
            root.setBorder(getBorder(style));
        }

        titlePane = new AlloyFrameTitlePane(root);
        // Frames and plain dialogs give 0 here, so the title pane keeps its own type.
        int frameType = getFrameType(style);
        if (frameType != 0) {
            titlePane.setFrameType(frameType);
        }
        // FRAME_CONTENT_LAYER is the layer that holds the menu bar and content pane, so RootLayout
        // positions the title pane in the same coordinate space.
        root.getLayeredPane().add(titlePane, JLayeredPane.FRAME_CONTENT_LAYER);

        savedLayout = root.getLayout();
        root.setLayout(new RootLayout());

        // Null when the root pane is not yet in a window; then there is no move or resize until an
        // ancestor change reinstalls the decorations.
        window = SwingUtilities.getWindowAncestor(root);
        if (window != null) {
            mouseHandler = new WindowMouseHandler();
            window.addMouseListener(mouseHandler);
            window.addMouseMotionListener(mouseHandler);
        }
        // Revalidating makes the new border insets and layout take effect.
        root.revalidate();
        root.repaint();
    }

    private void uninstallClientDecorations() {
        if (root == null || titlePane == null) {
            return;
        }
        if (root.getBorder() instanceof UIResource) {
            root.setBorder(null);
        }
        // The title pane is disposed before it leaves the layered pane.
        titlePane.dispose();
        root.getLayeredPane().remove(titlePane);
        titlePane = null;
        if (savedLayout != null) {
            root.setLayout(savedLayout);
            savedLayout = null;
        }
        if (window != null) {
            window.removeMouseListener(mouseHandler);
            window.removeMouseMotionListener(mouseHandler);
            // A null cursor makes the window inherit its cursor again, clearing any resize cursor
            // that mouseMoved left.
            window.setCursor(null);
            window = null;
            mouseHandler = null;
        }
        root.revalidate();
        root.repaint();
    }

    /**
     * Each option pane dialog style gets its own border; every other style, including frame and
     * plain dialog, gets the frame border.
     */
    private static Border getBorder(int style) {
        switch (style) {
            case JRootPane.INFORMATION_DIALOG:
                return AlloyBorders.getInformationDialogBorder();
            case JRootPane.QUESTION_DIALOG:
                return AlloyBorders.getQuestionDialogBorder();
            case JRootPane.WARNING_DIALOG:
                return AlloyBorders.getWarningDialogBorder();
            case JRootPane.ERROR_DIALOG:
                return AlloyBorders.getErrorDialogBorder();
            default:
                return AlloyBorders.getFrameBorder();
        }
    }

    /**
     * Returns the title pane frame type of the option pane dialog styles; 0 keeps the type the
     * title pane takes from its window.
     */
    private static int getFrameType(int style) {
        switch (style) {
            case JRootPane.INFORMATION_DIALOG:
                return AlloyTitlePane.FRAME_TYPE_INFORMATION_DIALOG;
            case JRootPane.QUESTION_DIALOG:
                return AlloyTitlePane.FRAME_TYPE_QUESTION_DIALOG;
            case JRootPane.WARNING_DIALOG:
                return AlloyTitlePane.FRAME_TYPE_WARNING_DIALOG;
            case JRootPane.ERROR_DIALOG:
                return AlloyTitlePane.FRAME_TYPE_ERROR_DIALOG;
            default:
                return 0;
        }
    }

    /**
     * Lays out the root pane like JRootPane's own layout, with the title pane above the menu bar.
     */
    private class RootLayout implements LayoutManager2 {

        public Dimension preferredLayoutSize(Container parent) {
            return layoutSize(parent, 0);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return layoutSize(parent, 1);
        }

        public Dimension maximumLayoutSize(Container target) {
            return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        /**
         * Type 0 sums preferred sizes, any other value minimum sizes. Width is the widest visible
         * part and height the sum; for example a 300x24 title pane, 200x20 menu bar and 400x300
         * content pane with insets of 4 on every side give 408x352.
         */
        private Dimension layoutSize(Container parent, int type) {
            JRootPane rootPane = (JRootPane) parent;
            Insets insets = rootPane.getInsets();
            int width = 0;
            int height = 0;
            Component[] parts = { titlePane, rootPane.getJMenuBar(), rootPane.getContentPane() };
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] != null && parts[i].isVisible()) {
                    Dimension size = type == 0 ? parts[i].getPreferredSize() : parts[i].getMinimumSize();
                    width = Math.max(width, size.width);
                    height += size.height;
                }
            }
            return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        }

        public void layoutContainer(Container parent) {
            JRootPane rootPane = (JRootPane) parent;
            Rectangle b = rootPane.getBounds();
            Insets insets = rootPane.getInsets();
            int w = b.width - insets.right - insets.left;
            int h = b.height - insets.top - insets.bottom;

            if (rootPane.getLayeredPane() != null) {
                // The layered and glass panes fill the area inside the border; the title pane,
                // menu bar and content pane are laid out from 0,0 within the layered pane.
                rootPane.getLayeredPane().setBounds(insets.left, insets.top, w, h);
            }
            if (rootPane.getGlassPane() != null) {
                rootPane.getGlassPane().setBounds(insets.left, insets.top, w, h);
            }
            int y = 0;
            if (titlePane != null) {
                int height = titlePane.getPreferredSize().height;
                titlePane.setBounds(0, 0, w, height);
                y += height;
            }
            if (rootPane.getJMenuBar() != null && rootPane.getJMenuBar().isVisible()) {
                int height = rootPane.getJMenuBar().getPreferredSize().height;
                rootPane.getJMenuBar().setBounds(0, y, w, height);
                y += height;
            }
            if (rootPane.getContentPane() != null) {
                // The content pane takes whatever height remains; Math.max keeps it at 0 when the
                // title pane and menu bar are taller than the window.
                rootPane.getContentPane().setBounds(0, y, w, Math.max(0, h - y));
            }
        }

        /**
         * Parts are found by their role in the root pane, not registered here, so adding, removing
         * and invalidating need no work.
         */
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public void addLayoutComponent(Component comp, Object constraints) {
        }

        public float getLayoutAlignmentX(Container target) {
            return 0.0f;
        }

        public float getLayoutAlignmentY(Container target) {
            return 0.0f;
        }

        public void invalidateLayout(Container target) {
        }
    }

    /**
     * Moves the window when the title pane is dragged and resizes it when its border is dragged.
     */
    private class WindowMouseHandler extends MouseInputAdapter {
        /**
         * Bit flags: edges combine into corners, for example NORTH | WEST is 5. MOVE is only used
         * alone.
         */
        private static final int NORTH = 1;
        private static final int SOUTH = 2;
        private static final int WEST = 4;
        private static final int EAST = 8;
        private static final int MOVE = 16;

        /**
         * Chosen at press and kept for the whole drag, so a drag that starts on the border keeps
         * resizing even when the pointer leaves it.
         */
        private int operation;
        private Point pressPoint;
        /**
         * Each drag is computed from the press point and the bounds at press, not from the last
         * event, so steps do not add up.
         */
        private Rectangle pressBounds;

        public void mousePressed(MouseEvent e) {
            // When this is 0, pressPoint and pressBounds keep stale values, but mouseDragged then
            // returns before reading them.
            operation = getOperation(e);
            if (operation != 0) {
                pressPoint = e.getLocationOnScreen();
                pressBounds = window.getBounds();
            }
        }

        public void mouseReleased(MouseEvent e) {
            operation = 0;
        }

        public void mouseDragged(MouseEvent e) {
            if (operation == 0 || window == null) {
                return;
            }
            Point p = e.getLocationOnScreen();
            int dx = p.x - pressPoint.x;
            int dy = p.y - pressPoint.y;
            Rectangle r = new Rectangle(pressBounds);
            if (operation == MOVE) {
                r.translate(dx, dy);
            } else {
                Dimension min = window.getMinimumSize();
                if ((operation & WEST) != 0) {
                    // Clamping dx keeps the right edge fixed and the width at least the minimum:
                    // width 500, minimum 200 and dx 350 give dx 300, so x moves by 300 and width
                    // becomes 200.
                    dx = Math.min(dx, r.width - min.width);
                    r.x += dx;
                    r.width -= dx;
                } else if ((operation & EAST) != 0) {
                    r.width = Math.max(min.width, r.width + dx);
                }
                if ((operation & NORTH) != 0) {
                    // The top edge is clamped the same way, so the bottom edge stays fixed.
                    dy = Math.min(dy, r.height - min.height);
                    r.y += dy;
                    r.height -= dy;
                } else if ((operation & SOUTH) != 0) {
                    r.height = Math.max(min.height, r.height + dy);
                }
            }
            window.setBounds(r);
            // Validating on every drag step lays out the contents at the new size while dragging.
            window.validate();
        }

        public void mouseMoved(MouseEvent e) {
            if (window != null) {
                // The cursor follows the operation a press at this point would start, so the user
                // sees a resize cursor over the border.
                window.setCursor(Cursor.getPredefinedCursor(getCursorType(getOperation(e))));
            }
        }

        public void mouseExited(MouseEvent e) {
            if (window != null) {
                window.setCursor(null);
            }
        }

        /**
         * Returns the edges under the mouse of a resizable window, MOVE over the title pane, or 0.
         */
        private int getOperation(MouseEvent e) {
            // A maximized frame can be neither moved nor resized.
            if (window == null || root == null || isMaximized()) {
                return 0;
            }
            // The listeners are on the window, so points are converted to root pane coordinates
            // before the insets are checked against them.
            Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), root);
            int edges = 0;
            if (isResizable()) {
                Insets insets = root.getInsets();
                // The border band is the root pane's insets; with insets of 4, a point at 2,2
                // gives NORTH | WEST.
                if (p.y < insets.top) {
                    edges |= NORTH;
                } else if (p.y >= root.getHeight() - insets.bottom) {
                    edges |= SOUTH;
                }
                if (p.x < insets.left) {
                    edges |= WEST;
                } else if (p.x >= root.getWidth() - insets.right) {
                    edges |= EAST;
                }
            }
            // Checking only when no edge was hit lets the resize band win over the title pane
            // where they overlap.
            if (edges == 0 && titlePane != null
                    && titlePane.contains(SwingUtilities.convertPoint(root, p, titlePane))) {
                edges = MOVE;
            }
            return edges;
        }

        /**
         * MOVE and 0 both fall to the default cursor.
         */
        private int getCursorType(int operation) {
            switch (operation) {
                case NORTH:
                    return Cursor.N_RESIZE_CURSOR;
                case SOUTH:
                    return Cursor.S_RESIZE_CURSOR;
                case WEST:
                    return Cursor.W_RESIZE_CURSOR;
                case EAST:
                    return Cursor.E_RESIZE_CURSOR;
                case NORTH | WEST:
                    return Cursor.NW_RESIZE_CURSOR;
                case NORTH | EAST:
                    return Cursor.NE_RESIZE_CURSOR;
                case SOUTH | WEST:
                    return Cursor.SW_RESIZE_CURSOR;
                case SOUTH | EAST:
                    return Cursor.SE_RESIZE_CURSOR;
                default:
                    return Cursor.DEFAULT_CURSOR;
            }
        }

        private boolean isResizable() {
            if (window instanceof Frame) {
                return ((Frame) window).isResizable();
            }
            if (window instanceof Dialog) {
                return ((Dialog) window).isResizable();
            }
            // Windows that are neither frames nor dialogs cannot be resized by the border.
            return false;
        }

        private boolean isMaximized() {
            // Both maximized bits must be set; a frame that is only maximized horizontally or
            // vertically can still be moved and resized.
            return window instanceof Frame
                    && (((Frame) window).getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
        }
    }
}
