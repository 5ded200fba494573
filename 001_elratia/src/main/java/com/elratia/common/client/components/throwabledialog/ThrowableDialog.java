/*
 * Builds and shows a modal Swing dialog that reports one or more throwables. It shows a severity
 * icon, an HTML-wrapped message and optional recovery text, plus a hidden details panel with a
 * tree of each throwable, its causes, nested error-list exceptions and stack frames. The static
 * show methods all pass through create, which picks a constructor from the parent's root window
 * and then fills the widgets that initGUI built, through setTitle, setMessage, setMode and
 * setThrowables. The dialog is then made visible on the event dispatch thread. The Show/Hide
 * Details and Copy actions are reachable by button, F11 and Ctrl+C, and the copy text reads the
 * same topLevelThrowables array that the tree was built from.
 */
package com.elratia.common.client.components.throwabledialog;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.ErrorList;
import com.elratia.common.core.access.ErrorTable;
import com.elratia.common.core.access.ExceptionErrorList;
import com.elratia.common.core.access.RecoverableException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.TextFolder;
import com.elratia.common.tl.access.ChameleonThrowable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Displays a Throwable. Usage example:
 *  ThrowableDialog.showThrowable(
 *      this, rbh.getText("parms_load"), rbh.getStdMsg("error_loading_num_conv"), e);
 * <p>
 * For the first parameter (the Component), the common practice is to pass the dialog to be
 * associated with the exception.
 *
 */
public class ThrowableDialog extends HSJDialog
{
    /**
     * Supplies every localized text. SHOW_DETAILS also acts as the toggle state, because
     * ShowHideDetailsListener chooses its direction by comparing the button text with it.
     */
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ThrowableDialog.class);
    private static final String SHOW_DETAILS = rbh.getText("show_details");
    private static final String HIDE_DETAILS = rbh.getText("hide_details");

    /**
     * The root is never displayed (setRootVisible(false) in initGUI), so each top-level throwable
     * shows as a top row; the model and tree below both hang off this node.
     */
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    private DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
    private JTree tree = new JTree(treeModel);

    /**
     * Only the array given to setThrowables; causes are not stored here because printStackTrace
     * writes them itself when getThrowableString runs.
     */
    private Throwable[] topLevelThrowables;

    private JPanel detailsPanel;
    private JButton showHideDetailsButton;

    private JLabel messageLabel;
    private JLabel recoveryLabel;
    private JButton closeButton;
    private JButton copyClipboardButton;
    private JLabel iconLabel;
    private JScrollPane messageScrollPane;

    /**
     * Severity codes accepted by setMode; any other value makes setMode, and so create, throw
     * IllegalArgumentException.
     */
    public final static int INFORMATION = 1;
    public final static int WARNING = 2;
    public final static int ERROR = 3;

    private class CopyClipboardListener implements ActionListener
    {
        /**
         * Joins the message label, the recovery label and the printed stack traces with newlines.
         * Label texts are copied as stored, including the HTML markup that setMessage and
         * formatRecoveryOptions add.
         */
        public void actionPerformed(ActionEvent e)
        {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

            StringBuffer sb = new StringBuffer();
            String s = messageLabel.getText();
            if (s != null)
                sb.append(s);
            // A hidden recovery label still holds the empty text from new JLabel(), which is not
            // null, so an empty line is appended after the message.
            s = recoveryLabel.getText();
            if (s != null)
            {
                if (sb.length() > 0)
                    sb.append('\n');
                sb.append(s);
            }

            // getThrowableString returns a String in every case, so the "Additional info:" header
            // is always written.
            s = getThrowableString();
            if (s != null)
            {
                if (sb.length() > 0)
                    sb.append('\n');
                sb.append("Additional info:");
                sb.append('\n');
                sb.append(s);
            }

            StringSelection contents = new StringSelection(sb.toString());
            // A null owner means no ClipboardOwner is told when other content later replaces this
            // text.
            clipboard.setContents(contents, null);
        }
    }

    private class ShowHideDetailsListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The button text is the only state kept; the first click shows details and the next
            // one hides them again.
            if (showHideDetailsButton.getText().equals(SHOW_DETAILS))
            {
                detailsPanel.setVisible(true);
                copyClipboardButton.setVisible(true);
                showHideDetailsButton.setText(HIDE_DETAILS);
                // Both branches set the same mnemonic, so one key works for either label.
                showHideDetailsButton.setMnemonic(rbh.getText("details_mnemonic").charAt(0));

                // Selects the first row when details open for the first time, so keyboard
                // navigation starts at the first throwable; an existing selection is kept.
                if (rootNode.getChildCount() > 0 && tree.getSelectionCount() == 0)
                    tree.getSelectionModel().setSelectionPath(tree.getPathForRow(0));
            }
            else
            {
                copyClipboardButton.setVisible(false);
                detailsPanel.setVisible(false);
                showHideDetailsButton.setText(SHOW_DETAILS);
                showHideDetailsButton.setMnemonic(rbh.getText("details_mnemonic").charAt(0));
            }

            // Details visibility changes the preferred size, so the dialog is re-packed and then
            // re-centred with the inherited centerOverParent.
            pack();
            centerOverParent();
        }
    }

    private class CloseListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Delegates to the inherited cancelButtonAction.
            cancelButtonAction();
        }
    }

    private class ThrowableTreeCellRenderer extends DefaultTreeCellRenderer
    {
        /**
         * Non-leaf rows, which are throwable headings with frames or children, are bold in the
         * ElraTia.errorForeground colour; leaves such as stack frames are plain. Colours are set
         * before the super call because that call applies them to the label, and selected and
         * unselected rows use the same colour.
         */
        public Component getTreeCellRendererComponent(JTree jTree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean focus)
        {
            Font font = UIManager.getFont("Label.font");

            if (leaf)
            {
                setFont(font.deriveFont(Font.PLAIN));
                setTextNonSelectionColor(UIManager.getColor("Label.foreground"));
                setTextSelectionColor(UIManager.getColor("Label.foreground"));
            }
            else
            {
                setFont(font.deriveFont(Font.BOLD));
                setTextNonSelectionColor(UIManager.getColor("ElraTia.errorForeground"));
                setTextSelectionColor(UIManager.getColor("ElraTia.errorForeground"));
            }

            Component retval = super.getTreeCellRendererComponent(jTree, value, sel, expanded, leaf, row, focus);
            // Cleared after super, which assigns the leaf, open or closed icon.
            setIcon(null);
            return retval;
        }
    }

    /**
     * Used when there is no usable parent window; no modal flag reaches super(), so setModal(true)
     * makes it modal like the parented dialogs.
     */
    private ThrowableDialog()
    {
        super();
        setModal(true);
        initGUI();
    }

    private ThrowableDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        initGUI();
    }

    private ThrowableDialog(Dialog parent, boolean modal)
    {
        super(parent, modal);
        initGUI();
    }

    public static void showThrowables(Component parent, String labelMessage, Throwable[] array)
    {
        // Always uses the ERROR icon with the localized "error" title.
        internalShowThrowable(ThrowableDialog.ERROR, parent, rbh.getText("error"), labelMessage, array);
    }

    public static void showWarningThrowables(Component parent, String labelMessage, Throwable[] array)
    {
        // Uses the WARNING icon but keeps the "error" title text.
        internalShowThrowable(ThrowableDialog.WARNING, parent, rbh.getText("error"), labelMessage, array);
    }

    public static void showThrowable(Component parent, String labelMessage, Throwable t)
    {
        showThrowable(parent, rbh.getText("error"), labelMessage, t);
    }

    public static void showThrowable(Component parent, String titleMessage, String labelMessage, Throwable t)
    {
        // IllegalArgumentException and its subclasses are shown as warnings; for example, a
        // NumberFormatException gets the warning icon while an IOException keeps the error icon.
        int severity = ThrowableDialog.ERROR;
        if (t instanceof IllegalArgumentException)
        {
            severity = ThrowableDialog.WARNING;
        }

        internalShowThrowable(severity, parent, titleMessage, labelMessage, t);
    }

    public static void showWarning(Component parent, String labelMessage, Throwable t)
    {
        internalShowThrowable(ThrowableDialog.WARNING, parent, rbh.getStdMsg("warning_noun"), labelMessage, t);
    }

    public static void showWarning(Component parent, String titleMessage, String labelMessage, Throwable t)
    {
        internalShowThrowable(ThrowableDialog.WARNING, parent, titleMessage, labelMessage, t);
    }

    public static void showInformation(Component parent, String titleMessage, String labelMessage, Throwable t)
    {
        internalShowThrowable(ThrowableDialog.INFORMATION, parent, titleMessage, labelMessage, t);
    }

    private static void internalShowThrowable(final int mode, Component parent, final String titleMessage,
        final String labelMessage, Throwable t)
    {
        // A null t becomes the array {null}; addThrowableToTree and getThrowableString both skip
        // it, so the details tree stays empty.
        internalShowThrowable(mode, parent, titleMessage, labelMessage, new Throwable[] { t });
    }

    private static void internalShowThrowable(final int mode, Component parent, final String titleMessage,
        final String labelMessage, final Throwable[] array)
    {
        // The dialog is built on the calling thread; only setVisible is moved to the event
        // dispatch thread.
        final ThrowableDialog td = create(mode, parent, titleMessage, labelMessage, array);

        Runnable runner = new Runnable()
        {
            public void run()
            {
                td.setVisible(true);
            }
        };

        // setVisible on a modal dialog blocks until it closes, so the caller is blocked either
        // way: directly on the dispatch thread, or through invokeAndWait from any other thread.
        if (SwingUtilities.isEventDispatchThread())
        {
            runner.run();
        }
        else
        {
            try
            {
                // If invokeAndWait throws (interrupted, or the runnable failed), the runnable is
                // run again on the current thread.
                SwingUtilities.invokeAndWait(runner);
            }
            catch (Exception ex)
            {
                // Fallback if invokeAndWait() throws an exception
                runner.run();
            }
        }
    }

    public static ThrowableDialog create(final int mode, Component parent, final String titleMessage,
        final String labelMessage, Throwable t)
    {
        // Wraps the single throwable into a one-element array for the array overload.
        return create(mode, parent, titleMessage, labelMessage, new Throwable[] { t });
    }

    public static ThrowableDialog create(final int mode, Component parent, final String titleMessage,
        final String labelMessage, Throwable[] array)
    {
        ThrowableDialog td = null;

        Window window = null;
        // getRoot gives the top-level container of parent; a null parent, or a component with no
        // root, leaves window null.
        if (parent != null)
            window = (Window) SwingUtilities.getRoot(parent);

        // Frame and Dialog roots become the modal owner; a null root or any other window type
        // falls back to the parentless constructor.
        if (window == null)
            td = new ThrowableDialog();
        else if (window instanceof Frame)
            td = new ThrowableDialog((Frame) window, true);
        else if (window instanceof Dialog)
            td = new ThrowableDialog((Dialog) window, true);
        else
            // JWindow - can't be modal
            td = new ThrowableDialog();

        // These setters use components created by initGUI inside the constructor, so they run only
        // after construction; setMode runs after the dialog already exists and may throw for an
        // unknown mode.
        td.setTitle(titleMessage);
        td.setMessage(labelMessage);
        td.setMode(mode);
        td.setThrowables(array);

        // Only the first throwable's recovery options are used; later entries are shown in the
        // tree only.
        if (array != null && array.length > 0)
        {
            // If the first throwable in the array is recoverable,
            // add the recovery options text to the label.
            Throwable t = array[0];
            if (t instanceof RecoverableException)
            {
                String[] recoveryArray = ((RecoverableException) t).getRecoveryOptions();
                if (recoveryArray != null)
                {
                    String recoveryString = ThrowableDialog.formatRecoveryOptions(recoveryArray);
                    if (recoveryString != null)
                    {
                        // The label stays hidden unless formatting produced a non-null string.
                        td.recoveryLabel.setVisible(true);
                        td.recoveryLabel.setText(recoveryString);
                    }
                }
            }
        }

        return td;
    }

    /**
     * An empty or null array gives null, and one option is returned without HTML. For
     * {"Retry","Cancel"} the result is "<HTML><b>R:</b><br> - Retry<br> - Cancel</HTML>", where R
     * is the localized recovery_options text. The buffer is never empty, so every option gets a
     * preceding <br>.
     */
    private static String formatRecoveryOptions(String[] array)
    {
        if (array == null || array.length == 0)
            return null;

        if (array.length == 1)
            return array[0];

        StringBuffer sb = new StringBuffer("<HTML><b>" + rbh.getText("recovery_options") + ":</b>");

        for (int i = 0; i < array.length; i++)
        {
            if (sb.length() > 0)
                sb.append("<br>");

            sb.append(" - ");
            sb.append(array[i]);
        }
        sb.append("</HTML>");

        return sb.toString();
    }

    private void setMessage(String labelMessage)
    {
        // A null message leaves the label text null and skips the HTML wrapping.
        String workLblMessage = labelMessage;
        if (workLblMessage != null)
        {
            // A message starting with a slash gets a leading non-breaking space.
            if (workLblMessage.startsWith("/"))
            {
                workLblMessage = "&nbsp;" + workLblMessage;
            }
            // Every piece TextFolder yields for the argument 80 is followed by <br>, so the HTML
            // text also ends with a line break.
            TextFolder tf = new TextFolder(workLblMessage, 80);
            StringBuffer sb = new StringBuffer("<HTML>");
            while (tf.hasNext())
            {
                sb.append(tf.nextString());
                sb.append("<br>");
            }
            sb.append("</HTML>");
            workLblMessage = sb.toString();
        }

        messageLabel.setText(workLblMessage);
        // The minimum size is fixed to the preferred size so that the GridBagLayout, whose fill is
        // NONE for this cell, does not shrink the label when space is short.
        messageLabel.setMinimumSize(messageLabel.getPreferredSize());
        // The label becomes the scroll pane's view here rather than in initGUI, after its text and
        // size are known.
        messageScrollPane.getViewport().add(messageLabel);

        // One scroll unit equals one text line of the label's font.
        int increment = messageLabel.getFontMetrics(messageLabel.getFont()).getHeight();
        messageScrollPane.getVerticalScrollBar().setUnitIncrement(increment);

        // Only labels taller than 500 pixels are boxed: the pane gets a border and a fixed 500x300
        // size, so the scroll bars appear. Shorter labels keep the empty border and are shown in
        // full.
        if (messageLabel.getPreferredSize().getHeight() > 500)
        {
            messageScrollPane.setBorder(BorderFactory.createEtchedBorder());
            messageScrollPane.setPreferredSize(new Dimension(500, 300));
        }
    }

    private void setMode(int mode)
    {
        // Each valid case returns at once; any other value reaches the default branch and throws.
        switch (mode)
        {
            case INFORMATION:
                iconLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
                return;

            case WARNING:
                iconLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
                return;

            case ERROR:
                iconLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
                return;

            default:
                throw new IllegalArgumentException("The ThrowableDialog mode is not valid.");
        }
    }

    private void initGUI()
    {
        // Placeholder title; create replaces it with titleMessage.
        setTitle(rbh.getText("error"));

        // Setup the tree
        tree.setCellRenderer(new ThrowableTreeCellRenderer());
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        // Copy clipboard button
        copyClipboardButton = new JButton(rbh.getStdMsg("copy_clipboard"));
        copyClipboardButton.setMnemonic(rbh.getText("clipboard_mnemonic").charAt(0));
        copyClipboardButton.addActionListener(new CopyClipboardListener());
        // Hidden until details are shown; ShowHideDetailsListener toggles it together with
        // detailsPanel.
        copyClipboardButton.setVisible(false);

        // Show/Hide details button
        showHideDetailsButton = new JButton(SHOW_DETAILS);
        showHideDetailsButton.setMnemonic(rbh.getText("details_mnemonic").charAt(0));
        showHideDetailsButton.addActionListener(new ShowHideDetailsListener());

        // Close button
        closeButton = new JButton(rbh.getStdMsg("close_verb"));
        // The close button is registered as both the default and the cancel button of the
        // inherited dialog.
        setDefaultButton(closeButton);
        setCancelButton(closeButton);

        closeButton.addActionListener(new CloseListener());

        JPanel infoPanel = new JPanel(new GridBagLayout());

        iconLabel = new JLabel();
        messageLabel = new JLabel();
        recoveryLabel = new JLabel();

        // Scroll pane for the user message
        messageScrollPane = new JScrollPane();
        messageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        messageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        messageScrollPane.setBorder(BorderFactory.createEmptyBorder());

        messageScrollPane.getVerticalScrollBar().setFocusable(false);
        messageScrollPane.getHorizontalScrollBar().setFocusable(false);

        recoveryLabel.setVisible(false);

        // Column 0 holds the icon, spanning both rows. Column 1 holds the message in row 0 and the
        // recovery label in row 1, each with weighty 0.5.
        infoPanel.add(iconLabel, new GridBagConstraints(
            0, 0, 1, 2, 0, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(10, 10, 10, 10), 0,
            0));

        infoPanel.add(
            messageScrollPane,
            new GridBagConstraints(
                1, 0, 1, 1, 1, 0.5, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(6, 0, 6, 6), 0, 0));

        infoPanel.add(
            recoveryLabel,
            new GridBagConstraints(
                1, 1, 1, 1, 1, 0.5, GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
                new Insets(0, 0, 6, 6), 0, 0));

        // The minimum and preferred sizes are equal, so pack gives the tree a full 500x300 area
        // whenever details are visible.
        JScrollPane scrollPane = new JScrollPane(tree);
        Dimension prefSize = new Dimension(500, 300);
        scrollPane.setMinimumSize(prefSize);
        scrollPane.setPreferredSize(prefSize);
        scrollPane.getVerticalScrollBar().setFocusable(false);
        scrollPane.getHorizontalScrollBar().setFocusable(false);

        // Panel with the detail information
        detailsPanel = new JPanel(new BorderLayout());
        detailsPanel.add(scrollPane);
        detailsPanel.setVisible(false);

        // Panel with the buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(copyClipboardButton);
        buttonPanel.add(showHideDetailsButton);
        buttonPanel.add(closeButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 40, 10, 40));

        // detailsPanel goes to the BorderLayout centre, so it alone takes any extra height; info
        // and buttons keep their preferred heights.
        getContentPane().add(infoPanel, BorderLayout.NORTH);
        getContentPane().add(detailsPanel);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // When it is opened, gain focus on the closeButton
        addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent ev)
            {
                // Focus starts on Close, which is also the default button.
                closeButton.requestFocusInWindow();
            }
        });

        // Bound in the focused-window map so F11 works whichever child has focus; doClick runs the
        // same listener as a mouse click.
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0);
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "show/hide");

        rootPane.getActionMap().put("show/hide", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                showHideDetailsButton.doClick();
            }
        });

        // Ctrl+C runs the copy button's listener through doClick, without the user having to open
        // the details first.
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK);
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "copy");

        rootPane.getActionMap().put("copy", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                copyClipboardButton.doClick();
            }
        });
    }

    private void setThrowables(Throwable[] array)
    {
        // Each entry becomes one top-level branch, in array order; null entries are skipped by
        // addThrowableToTree.
        topLevelThrowables = array;
        for (int i = 0; i < array.length; i++)
        {
            addThrowableToTree(array[i], rootNode);
        }

        // The root is hidden, so expanding it is what makes the top-level rows visible.
        tree.expandPath(new TreePath(rootNode));
    }

    /**
     * Builds one heading node with its stack-frame leaves, then nests the cause chain under it,
     * one level deeper per cause. For example, a RuntimeException wrapping an IOException with
     * three frames gives a heading with three "at" leaves followed by a child heading for the
     * IOException. Error-list exceptions are appended after the cause.
     */
    private void addThrowableToTree(Throwable currentThrowable, DefaultMutableTreeNode parentNode)
    {
        if (currentThrowable == null)
            return;

        DefaultMutableTreeNode node = makeNode(currentThrowable);
        parentNode.add(node);

        addThrowableToTree(currentThrowable.getCause(), node);

        // Checked before BadDataException, so a throwable that is both only takes the per-index
        // path: the error lists for bad objects 0 to count-1, in order.
        if (currentThrowable instanceof BadDataArrayException)
        {
            ErrorTable et = ((BadDataArrayException) currentThrowable).getErrors();
            int count = et.getBadObjectCount();
            for (int i = 0; i < count; i++)
            {
                ErrorList el = et.getErrorsForIndex(i);
                addErrorList(el, node);
            }
        }
        else if (currentThrowable instanceof BadDataException)
        {
            ErrorList el = ((BadDataException) currentThrowable).getErrorList();
            addErrorList(el, node);
        }
    }

    /**
     * Adds each exception of the list under the given heading, each with its own causes and frames
     * through addThrowableToTree.
     */
    private void addErrorList(ErrorList el, DefaultMutableTreeNode node)
    {
        if (el == null)
            return;

        ExceptionErrorList eel = (ExceptionErrorList) (Object) el;

        if (eel == null)
            return;

        Exception[] array = eel.getExceptions();
        // A list without an exception array adds nothing.
        if (array == null)
            return;

        for (int i = 0; i < array.length; i++)
        {
            addThrowableToTree(array[i], node);
        }
    }

    private DefaultMutableTreeNode makeNode(Throwable currentThrowable)
    {
        StringBuffer buffer = new StringBuffer();
        // ChameleonThrowable supplies its own text through toString. Other throwables show the
        // class name plus ": message"; for example, new IllegalStateException("bad") is shown as
        // "java.lang.IllegalStateException: bad", and a null message shows the class name alone.
        if ((Object) currentThrowable instanceof ChameleonThrowable)
        {
            buffer.append(currentThrowable.toString());
        }
        else
        {
            buffer.append(currentThrowable.getClass().getName());

            String message = currentThrowable.getMessage();
            if (message != null)
            {
                buffer.append(": ");
                buffer.append(message);
            }
        }

        // Clean the buffer before adding the node
        cleanBuffer(buffer);

        // The StringBuffer itself is the node's user object; the tree displays it through
        // toString.
        DefaultMutableTreeNode headingNode = new DefaultMutableTreeNode(buffer);

        StackTraceElement[] stackTraceElements = currentThrowable.getStackTrace();

        for (int i = 0; i < stackTraceElements.length; i++)
        {
            // One leaf per frame, prefixed by the localized "at" text, in the order getStackTrace
            // returns them.
            DefaultMutableTreeNode detailNode = new DefaultMutableTreeNode(rbh.getText("at") + " "
                + stackTraceElements[i]);

            headingNode.add(detailNode);
        }

        return headingNode;
    }

    private String getThrowableString()
    {
        // Prints each non-null top-level throwable with its causes, as printStackTrace writes
        // them. Exceptions inside error lists are not printed unless they are also causes.
        CharArrayWriter cw = new CharArrayWriter();
        PrintWriter pw = new PrintWriter(cw);
        for (int i = 0; i < topLevelThrowables.length; i++)
        {
            if (topLevelThrowables[i] != null)
                topLevelThrowables[i].printStackTrace(pw);
        }
        StringBuffer sb = new StringBuffer(new String(cw.toCharArray()));

        cleanBuffer(sb);

        return sb.toString();
    }

    /**
     * Each control character other than tab, newline and carriage return becomes its hex code in
     * brackets; for example, char 7 becomes "[7]", growing the buffer by two. The loop re-reads
     * the length, and the inserted characters are printable, so they are passed over unchanged.
     */
    private static void cleanBuffer(StringBuffer buffer)
    {
        // Remove non-printable ASCII characters from the message, except tab, newline, and carriage-return.
        for (int i = 0; i < buffer.length(); i++)
        {
            char c = buffer.charAt(i);
            if (c < ' ')
            {
                switch (c)
                {
                    // These are all OK
                    case '\t':
                    case '\n':
                    case '\r':
                        break;

                    // Not allowed. Replace with hex characters ([1f] etc).
                    default:
                        buffer.replace(i, i + 1, "[" + Integer.toHexString(c) + "]");
                }
            }
        }
    }

    /**
     * Joins each throwable's getMessage with newlines. A null message is appended as the text
     * "null", and an empty array gives "".
     */
    public static String buildMessage(Throwable[] array)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++)
        {
            if (sb.length() > 0)
                sb.append("\n");

            sb.append(array[i].getMessage());
        }

        return sb.toString();
    }

    /**
     * Like the error overloads, but always uses the ERROR icon, with no IllegalArgumentException
     * downgrade, and opens with the details already shown.
     */
    public static void showThrowableExpanded(Component parent, final String title, final String text, Throwable t)
    {
        final ThrowableDialog td = create(ThrowableDialog.ERROR, parent, title, text, new Throwable[] { t });

        Runnable runner = new Runnable()
        {
            public void run()
            {
                // The listener is added before setVisible so that it sees the opening event.
                td.addWindowListener(new WindowAdapter()
                {
                    public void windowOpened(WindowEvent e)
                    {
                        // Deferred until the opening event has been handled; the click then takes
                        // the button from its "show" state to "hide", packing and centring the
                        // dialog with the tree visible.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                td.showHideDetailsButton.doClick();
                            }
                        });
                    }
                });
                td.setVisible(true);
            }
        };

        // Same threading as internalShowThrowable: the caller blocks until the dialog closes, and
        // there is a direct-run fallback if invokeAndWait throws.
        if (SwingUtilities.isEventDispatchThread())
        {
            runner.run();
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(runner);
            }
            catch (Exception ex)
            {
                // Fallback if invokeAndWait() throws an exception
                runner.run();
            }
        }
    }
}
