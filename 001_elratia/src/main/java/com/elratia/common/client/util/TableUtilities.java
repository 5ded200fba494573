package com.elratia.common.client.util;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.components.table.EmptyFirstColumn;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.table.SpecialCopyToClipboard;
import com.elratia.common.client.components.table.WrapperTableModel;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides a set of utility methods that can be used to configure and
 * customize JTable objects.
 */
public class TableUtilities
{
    /**
     * Application logger.
     */
    private static final Logger logger = LogManager.getLogger(TableUtilities.class);

    /**
     * bundle handler
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TableUtilities.class);

    static final String CONFIG_PRODUCT_NAME = "COMMON"; //$NON-NLS-1$
    final static String PROPERTY = "TableUtilities_LAST_PATH"; //$NON-NLS-1$$
    final static String ANY_PANEL = "UNKNOWN"; //$NON-NLS-1$
    static final String EOL = System.getProperty("line.separator"); //$NON-NLS-1$
    static final String DEFAULT_TEXT_FILE_EXT = ".txt"; //$NON-NLS-1$
    static final String FLDSEP = "\t"; //$NON-NLS-1$

    /**
     * Add a copy to clipboard menu option to a table. Creates a popup menu with a copy
     * selected action.
     *
     * @param table
     *            The table to which the copy selected option is added.
     * @param useIcons
     *            use icons in the popup menu items
     * @return popup menu
     */
    public static JPopupMenu addCopyMenuToTable(JTable table, boolean useIcons)
    {
        return addCopyMenuToTable(table, null, null, null, useIcons);

    }

    /**
     * Add a copy to clipboard menu option to a table. Creates a popup menu with a copy
     * selected action.
     *
     * @param table
     *            The table to which the copy selected option is added.
     * @return popup menu
     */
    public static JPopupMenu addCopyMenuToTable(JTable table)
    {
        return addCopyMenuToTable(table, null, null, null, false);

    }

    /**
     * Add a copy to clipboard menu option to a table. Either adds a menu option to a
     * provided popup menu, or creates a new popup menu.
     *
     * @param table
     *            The table to which the copy selected option is added.
     * @param popupMenu
     *            The popup menu to which the menu option will be added. If null, a new
     *            menu will be created.
     * @param mouseListener
     *            The mouse listener added to the table to activate the popup menu. If
     *            null, a default PopupMouseListener will be used.
     * @param useIcons
     *            use icons in the popup menu items
     * @return popup menu
     */
    public static JPopupMenu addCopyMenuToTable(JTable table, JPopupMenu popupMenu, MouseListener mouseListener,
            boolean useIcons)
    {
        return addCopyMenuToTable(table, popupMenu, mouseListener, null, useIcons);

    }

    /**
     * Add a copy to clipboard menu option to a table. Either adds a menu option to a
     * provided popup menu, or creates a new popup menu.
     *
     * @param table
     *            The table to which the copy selected option is added.
     * @param popupMenu
     *            The popup menu to which the menu option will be added. If null, a new
     *            menu will be created.
     * @param mouseListener
     *            The mouse listener added to the table to activate the popup menu. If
     *            null, a default PopupMouseListener will be used.
     * @return popup menu
     */
    public static JPopupMenu addCopyMenuToTable(JTable table, JPopupMenu popupMenu, MouseListener mouseListener)
    {
        return addCopyMenuToTable(table, popupMenu, mouseListener, null, false);
    }

    /**
     * Add a copy to clipboard menu option to a table. Either adds a menu option to a
     * provided popup menu, or creates a new popup menu.
     *
     * @param table
     *            The table to which the copy selected option is added.
     * @param popupMenu
     *            The popup menu to which the menu option will be added. If null, a new
     *            menu will be created.
     * @param mouseListener
     *            The mouse listener added to the table to activate the popup menu. If
     *            null, a default PopupMouseListener will be used.
     * @param keyListener
     *            KeyListener for popping up the menu. If null, a default KeyListener
     *            will be created.
     * @return popup menu
     */
    public static JPopupMenu addCopyMenuToTable(JTable table, JPopupMenu popupMenu, MouseListener mouseListener,
            KeyListener keyListener)
    {
        return addCopyMenuToTable(table, popupMenu, mouseListener, keyListener, false);
    }

    /**
     * Add a copy to clipboard menu option to a table. Either adds a menu option to a
     * provided popup menu, or creates a new popup menu.
     *
     * @param table
     *            The table to which the copy selected option is added.
     * @param popupMenu
     *            The popup menu to which the menu option will be added. If null, a new
     *            menu will be created.
     * @param mouseListener
     *            The mouse listener added to the table to activate the popup menu. If
     *            null, a default PopupMouseListener will be used.
     * @param keyListener
     *            KeyListener for popping up the menu. If null, a default KeyListener
     *            will be created.
     * @param useIcons
     *            use icons in the popup menu items
     * @return popup menu
     */
    public static JPopupMenu addCopyMenuToTable(final JTable table, JPopupMenu popupMenu,
            MouseListener mouseListener, KeyListener keyListener, boolean useIcons)
    {

        if (table == null)
        {
            throw new NullPointerException("A table is required."); //$NON-NLS-1$
        }

        JPopupMenu localPopupMenu = popupMenu;

        HSAction copy = setupCopyAction(table);
        HSAction selectAll = setupSelectAllAction(table);

        HSAction save = setupSaveAction(table);

        boolean isPresent = false;

        MenuElement[] opt = null;

        if (localPopupMenu != null)
        {
            opt = localPopupMenu.getSubElements();
            for (int x = 0; x < opt.length; x++)
            {
                if (opt[x] != null && opt[x] instanceof JMenuItem)
                {
                    String ole = ((JMenuItem)opt[x]).getText();

                    // The menu is checked for an existing copy item by matching its display text.
                    // When one is found, no items or key bindings are added, but the listeners
                    // below are still attached again.
                    if (ole.equals(copy.getName()))
                    {
                        isPresent = true;
                    }
                }
            }

        }

        else
        {

            // A new menu is registered only when the table already has an HSWindow ancestor; a
            // table not yet shown gets an unregistered menu.
            Window parent = SwingUtilities.getWindowAncestor(table);
            localPopupMenu = new JPopupMenu();
            // create a new popup menu
            if (parent instanceof HSWindow)
            {
                ((HSWindow)parent).registerPopupMenu(localPopupMenu);
            }
        }

        if (!isPresent)
        {
            // add the menu option
            if (useIcons)
            {

                JMenuItem menuItemCopy = new JMenuItem(copy);
                menuItemCopy.setIcon(HSImages.getImage("com/elratia/common/client/images/copy_16.png")); //$NON-NLS-1$
                localPopupMenu.add(menuItemCopy);

                if (selectAll != null)
                {
                    JMenuItem menuItemSelectAll = new JMenuItem(selectAll);
                    menuItemSelectAll
                            .setIcon(HSImages.getImage("com/elratia/common/client/images/empty_action_16.gif")); //$NON-NLS-1$
                    localPopupMenu.add(menuItemSelectAll);
                }

                JMenuItem menuItemSave = new JMenuItem(save);
                menuItemSave.setIcon(HSImages.getImage("com/elratia/common/client/images/disk_blue_16.png")); //$NON-NLS-1$
                localPopupMenu.add(menuItemSave);
            }
            else
            {
                localPopupMenu.add(copy);
                if (selectAll != null)
                {
                    localPopupMenu.add(selectAll);
                }
                localPopupMenu.add(save);
            }

            // Add a key listener and bindings so the
            // "Select All" functionality can be performed by pressing
            // Ctrl-A in the table
            if (selectAll != null)
            {
                // The key bindings go into the table's WHEN_FOCUSED input map, so Ctrl-A, Ctrl-C
                // and Ctrl-S only fire while the table has focus.
                KeyStroke ctrlA = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK);
                table.getInputMap().put(ctrlA, "Select All"); //$NON-NLS-1$
                table.getActionMap().put("Select All", selectAll); //$NON-NLS-1$
            }

            // Add a key listener and bindings so the Ctrl-C
            // function works the same as the copy selected menu
            // item
            KeyStroke ctrlC = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
            table.getInputMap().put(ctrlC, "Copy"); //$NON-NLS-1$
            table.getActionMap().put("Copy", copy); //$NON-NLS-1$

            // Add a key listener and bindings so the Ctrl-S
            // function works the same as the save menu
            // item
            KeyStroke ctrlS = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK);
            table.getInputMap().put(ctrlS, "Save"); //$NON-NLS-1$
            table.getActionMap().put("Save", save); //$NON-NLS-1$

        }

        // Each call adds another selection listener, mouse listener and key listener, so calling
        // this twice on one table adds a second set of each.
        setupListeners(table, localPopupMenu, copy, save, selectAll, mouseListener, keyListener);

        return localPopupMenu;

    }

    /**
     * 
     * @param table the JTable
     * @return the HSAction
     */
    @SuppressWarnings("unused")
    public static HSAction setupSelectAllAction(final JTable table)
    {

        HSAction selectAll = null;

        // Select All is built only when more than one row can be selected; callers must handle a
        // null result, and no Ctrl-A binding is added then.
        if (table.getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION)
        {
            selectAll = new HSAction()
            {

                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    // With an empty table there is nothing to select, so no interval is set.
                    if (table.getRowCount() > 0)
                    {
                        table.setRowSelectionInterval(0, table.getRowCount() - 1);
                    }

                }
            };
            selectAll.setName(rbh.getText("SelectAllActionName")); //$NON-NLS-1$
        }

        return selectAll;

    }

    /**
     * 
     * @param table the JTable
     * @return the HSAction
     */
    public static HSAction setupSaveAction(final JTable table)
    {

        final String WRITE_ERROR = rbh.getMsg("WriteFailed"); //$NON-NLS-1$
        final String READ_ONLY = rbh.getMsg("ReadOnly"); //$NON-NLS-1$
        final String ERR_TITLE = rbh.getText("TitleError"); //$NON-NLS-1$
        final String FILE_EXISTS = rbh.getMsg("FileExists"); //$NON-NLS-1$
        final String CREATE_ERR = rbh.getMsg("CreateError"); //$NON-NLS-1$
        final String INCLUDE_HEADER = rbh.getText("includeHeaders"); //$NON-NLS-1$

        HSAction save = null;

        if (save == null)
        {
            save = new HSAction()
            {
                ProgressBarDialog pbrDialog = null;

                String title = null;
                String msg = rbh.getMsg("Saving"); //$NON-NLS-1$
                String lastPath = ""; //$NON-NLS-1$
                int[] rows;
                File outputFile = null;
                Window parent = null;
                HSWindow hsParent = null;
                FileWriter outputFileWriter = null;

                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    // Both the save and copy actions require an HSWindow ancestor because the work
                    // runs through suspendAndRun; a table that is not yet shown, or is in a plain
                    // window, throws here.
                    parent = SwingUtilities.getWindowAncestor(table);
                    if (!(parent instanceof HSWindow))
                    {
                        throw new IllegalStateException(
                                "table parameter passed in to setupCopyAction must have a parent that is an instance of HSWindow."); //$NON-NLS-1$
                    }

                    hsParent = (HSWindow)parent;

                    boolean incHeaders = false;

                    rows = table.getSelectedRows();

                    if (rows.length == 0)
                    {
                        return;
                    }

                    if (rows.length == 1)
                    {
                        title = rbh.getText("titleCopyFile"); //$NON-NLS-1$
                    }
                    else
                    {
                        title = rbh.getMsg("titleCopyFile", "" + rows.length); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                    TableModel model = table.getModel();

                    int columnCount = model.getColumnCount();

                    if (model instanceof EmptyFirstColumn)
                    {
                        columnCount--;
                    }

                    int response = JOptionPane.NO_OPTION;

                    // Headers are only offered when more than one real column exists; with one
                    // column the answer is treated as "no" and no dialog appears.
                    if (columnCount > 1)
                    {
                        response = showConfirmDialog(parent, rbh.getStdMsg("confirmation"), title + "\n" //$NON-NLS-1$ 
                                + INCLUDE_HEADER);
                    }
                    else
                    {
                        response = JOptionPane.NO_OPTION;
                    }

                    if (response == JOptionPane.YES_OPTION)
                    {
                        incHeaders = true;
                    }
                    else if (response == JOptionPane.CANCEL_OPTION
                            || response == JOptionPane.CLOSED_OPTION)
                    {
                        return;
                    }
                    else
                    {
                        incHeaders = false;
                    }

                    outputFile = getFile(table);

                    if (outputFile == null)
                    {
                        return;
                    }

                    // The progress maximum is the selected row count; the dialog is built before
                    // the worker runs so the worker can check it for cancellation.
                    pbrDialog = new ProgressBarDialog(parent, title, msg + outputFile.getName(), rows.length);
                    hsParent.suspendAndRun(new SaveWorker(incHeaders));
                    return;
                }

                class SaveWorker extends SpecialSwingWorker
                {
                    boolean incHeaders = false;

                    public SaveWorker(boolean incHeaders)
                    {
                        this.incHeaders = incHeaders;
                    }

                    @Override
                    public void construct()
                    {

                        StringBuffer output = null;

                        if (incHeaders)
                        {
                            // The header line is written and flushed before the body. A failed
                            // write stops the save here, and the file is not closed or deleted on
                            // this path; finished() closes the writer.
                            output = getTableHeaders(table);
                            if (output.length() > 0)
                            {
                                output.append(EOL);
                                if (!writeToFile(output, true))
                                {

                                    // there was an error writing the file, so
                                    // let it REALLY go
                                    return;
                                }
                                else
                                {
                                    // Progress index 1 is shown after the header; body progress
                                    // then starts again at 0.
                                    showProgress(1);
                                }
                            }
                        }

                        output = new StringBuffer(""); //$NON-NLS-1$

                        // A write failure stops the body early and returns the count reached, and
                        // the partial file is kept. Only a cancel returns -1, which deletes the
                        // file.
                        int rowsSaved = processTableBody(table, rows, output, EOL, pbrDialog, this);
                        // the progress dialog should be closed at this point
                        pbrDialog.close();
                        try
                        {
                            if (outputFileWriter != null)
                            {
                                outputFileWriter.close();
                            }
                        }
                        catch (IOException ex)
                        {
                            // ignore
                        }
                        if (rowsSaved == -1)
                        {
                            // user aborted the save, so delete the file
                            outputFile.delete();
                        }
                    }

                    @Override
                    public boolean writeToFile(StringBuffer output, boolean flush)
                    {
                        try
                        {
                            // The writer opens lazily on the first write and truncates the file
                            // created or approved in checkFile. The field is reset to null in
                            // finished() so a later save opens a fresh writer.
                            if (outputFileWriter == null)
                            { // open file (automatically truncate
                                // existing)
                                outputFileWriter = new FileWriter(outputFile);
                            }
                            if (outputFileWriter != null)
                            {
                                outputFileWriter.write(output.toString());
                                output.setLength(0); // empty existing contents
                                if (flush)
                                {
                                    outputFileWriter.flush();
                                }
                            }
                        }
                        catch (IOException ex)
                        {
                            if (parent != null)
                            {
                                showSaveError(parent, WRITE_ERROR + "\n" + ex.getMessage()); //$NON-NLS-1$
                            }
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public void showProgress(final int i)
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                pbrDialog.setProgress(i);
                            }
                        });
                    }

                    @Override
                    public void finished()
                    {
                        if (pbrDialog != null)
                        {
                            pbrDialog.close();
                        }
                        try
                        {
                            if (outputFileWriter != null)
                            {
                                outputFileWriter.close();
                            }
                        }
                        catch (IOException ex)
                        {
                            // ignore
                        }
                        outputFileWriter = null;
                    }

                }

                /**
                 * 
                 * @param jTable the JTable
                 * @return the File
                 */
                private File getFile(JTable jTable)
                {
                    Window windowParent = SwingUtilities.getWindowAncestor(jTable);

                    File output = null;

                    if (windowParent == null)
                    {
                        return null;
                    }

                    JFileChooser chooser = getFileChooser();
                    // The chooser stays open until a file passes checkFile; Cancel, or no
                    // selection, returns null and aborts the save.
                    do
                    {

                        if (chooser.showSaveDialog(windowParent) != JFileChooser.APPROVE_OPTION)
                        {
                            return null;
                        }

                        output = chooser.getSelectedFile();

                        if (output == null)
                        {
                            return null;
                        }

                        String path = chooser.getSelectedFile().getAbsolutePath();

                        // The extension is added only when the name has no dot, so a name like
                        // "a.b" is kept as given. An added ".txt" can also point at an existing
                        // file, which checkFile then checks.
                        if (output.getName().lastIndexOf('.') == -1)
                        {
                            path = path + DEFAULT_TEXT_FILE_EXT;
                            output = new File(path);
                        }

                        // The path is stored before the file is checked, so a rejected choice
                        // still becomes the chooser's next starting location.
                        saveLastPath(path);

                        output = checkFile(output, windowParent, path);
                    }
                    while (output == null);

                    return output;
                }

                private File checkFile(File output, Window windowParent, String path)
                {
                    if (output.exists())
                    {

                        // Declining to replace returns null, which reopens the chooser instead of
                        // cancelling.
                        if (!canReplace(windowParent))
                        {
                            return null;
                        }
                    }
                    else
                    {
                        try
                        {
                            // Create a new file
                            output.createNewFile();
                        }
                        catch (IOException ex)
                        {
                            showSaveError(windowParent, CREATE_ERR + path + "\n" + ex.getMessage()); //$NON-NLS-1$
                            return null;
                        }
                    }

                    if (!output.canWrite())
                    {
                        showSaveError(windowParent, READ_ONLY);
                        return null;
                    }
                    return output;
                }

                /**
                 * 
                 * @return JFileChooser
                 */
                private JFileChooser getFileChooser()
                {

                    JFileChooser chooser = new JFileChooser(getLastPath());

                    chooser.setMultiSelectionEnabled(false);

                    FileFilter filter = CommonFileFilter.createTextFileFilter();

                    chooser.setFileFilter(filter);

                    chooser.setDialogTitle(rbh.getText("TitleSave")); //$NON-NLS-1$

                    return chooser;
                }

                /**
                 * 
                 * @param windowParent Window
                 * @param errMsg String
                 */
                private void showSaveError(final Window windowParent, final String errMsg)
                {

                    try
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                JOptionPane.showMessageDialog(windowParent, errMsg, ERR_TITLE,
                                        JOptionPane.ERROR_MESSAGE);
                                if (pbrDialog != null)
                                {
                                    pbrDialog.close();
                                }
                            }

                        });
                    }
                    catch (Exception ex)
                    {
                        // ignore
                    }
                }

                /**
                 * 
                 * @param windowParent Window
                 * @return boolean
                 */
                private boolean canReplace(Window windowParent)
                {
                    return JOptionPane.showConfirmDialog(windowParent, FILE_EXISTS, // message
                            rbh.getText("TitleSaveSelected"), // title //$NON-NLS-1$
                            JOptionPane.YES_NO_OPTION, // options
                            JOptionPane.WARNING_MESSAGE) // icon
                    == JOptionPane.YES_OPTION;
                }

                /**
                 * 
                 * @param windowParent Window
                 * @param windowTitle String
                 * @param message String
                 * @return int
                 */
                private int showConfirmDialog(Window windowParent, String windowTitle, String message)
                {
                    return JOptionPane.showConfirmDialog(windowParent, message, windowTitle,
                            JOptionPane.YES_NO_CANCEL_OPTION, // options
                            JOptionPane.INFORMATION_MESSAGE); // icon

                }

                /**
                 * 
                 * @return String
                 */
                private String getLastPath()
                {

                    IApplicationConfigManager manager = CommonMRHelper.getApplicationConfigManager(CONFIG_PRODUCT_NAME);

                    if (manager != null)
                    {
                        // When there is no config manager the last value held by this action is
                        // reused. The manager may also return null, which JFileChooser treats as
                        // its default directory.
                        lastPath = manager.getProperty(PROPERTY);
                    }
                    return lastPath;
                }

                /**
                 * 
                 * @param path String
                 */
                private void saveLastPath(String path)
                {
                    IApplicationConfigManager manager = CommonMRHelper.getApplicationConfigManager(CONFIG_PRODUCT_NAME);
                    if (manager != null)
                    {
                        if (path == null)
                        {
                            manager.setProperty(PROPERTY, ""); //$NON-NLS-1$
                        }
                        else
                        {
                            manager.setProperty(PROPERTY, path);
                        }
                    }
                }
            };
            save.setName(rbh.getText("SaveActionName")); //$NON-NLS-1$
        }
        return save;

    }

    /**
     * Static method that constructs the copy Action.
     *
     * @param table JTable
     * @return the copy Action
     */
    public static HSAction setupCopyAction(final JTable table)
    {

        HSAction copy = null;

        if (copy == null)
        {
            copy = new HSAction()
            {

                String title = null;
                String msgText = rbh.getMsg("CopyingClipboard"); //$NON-NLS-1$
                String INCLUDE_HEADER = rbh.getText("includeHeaders"); //$NON-NLS-1$
                ProgressBarDialog pbrDialog = null;
                StringBuffer output = null;
                StringSelection contents = null;
                Clipboard cb = null;
                Window parent = null;
                HSWindow hsParent = null;

                int[] rows;

                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    Window maybeParent = SwingUtilities.getWindowAncestor(table);
                    if (!(maybeParent instanceof HSWindow))
                    {
                        throw new IllegalStateException(
                                "table parameter passed in to setupCopyAction must have a parent that is an instance of HSWindow."); //$NON-NLS-1$
                    }

                    this.parent = maybeParent;
                    hsParent = (HSWindow)maybeParent;

                    rows = table.getSelectedRows();

                    if (rows.length == 0)
                    {
                        return;
                    }

                    if (rows.length == 1)
                    {
                        title = rbh.getText("titleCopyClip"); //$NON-NLS-1$
                    }
                    else
                    {
                        title = rbh.getMsg("titleCopyClip", "" + rows.length); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                    boolean incHeaders = false;

                    TableModel model = table.getModel();

                    int columnCount = model.getColumnCount();

                    if (model instanceof EmptyFirstColumn)
                    {
                        columnCount--;
                    }

                    int response = JOptionPane.NO_OPTION;

                    if (columnCount > 1)
                    {
                        response = showConfirmDialog(parent, title, INCLUDE_HEADER);
                    }
                    else
                    {
                        response = JOptionPane.NO_OPTION;
                    }

                    if (response == JOptionPane.YES_OPTION)
                    {
                        incHeaders = true;
                    }
                    else if (response == JOptionPane.CANCEL_OPTION
                            || response == JOptionPane.CLOSED_OPTION)
                    {
                        return;
                    }
                    else
                    {
                        incHeaders = false;
                    }

                    pbrDialog = new ProgressBarDialog(parent, rbh.getText("TitleCopyProgress"), msgText, //$NON-NLS-1$
                            rows.length); // parent, title, message, max

                    hsParent.suspendAndRun(new CopyWorker(incHeaders));

                }

                class CopyWorker extends SpecialSwingWorker
                {

                    /**
                     * Whether the column headers will be included.
                     */
                    final boolean incHeaders;

                    /**
                     * The CopyWorker.
                     * 
                     * @param incHeaders whether the column headers will be included
                     */
                    public CopyWorker(boolean incHeaders)
                    {
                        this.incHeaders = incHeaders;
                    }

                    @Override
                    public void construct()
                    {
                        int rowsDone = 0;

                        // The clipboard is fetched on the worker, so copyToClipboard does nothing
                        // and still returns true if it is called before construct has run.
                        cb = Toolkit.getDefaultToolkit().getSystemClipboard();

                        if (incHeaders)
                        {
                            output = getTableHeaders(table);
                            if (output.length() > 0)
                            {
                                // The clipboard always uses "\n" between lines, while the file
                                // save uses the platform line separator.
                                output.append("\n"); //$NON-NLS-1$
                            }
                        }
                        else
                        {
                            output = new StringBuffer(""); //$NON-NLS-1$
                        }

                        rowsDone = processTableBody(table, rows, output, "\n", pbrDialog, this); //$NON-NLS-1$

                        // processTableBody returns -1 only when the progress dialog was cancelled;
                        // the clipboard is then left untouched.
                        boolean copyCancelled = (rowsDone == -1);

                        // the progress dialog should be closed at this point
                        pbrDialog.close();

                        // if fewer rows were copied than should be copied,
                        // ask the user what to do
                        if (!copyCancelled)
                        {
                            if (rowsDone < rows.length)
                            {
                                // Only reached when processTableBody stops early, which for the
                                // copy worker happens only if writeToFile returns false; the
                                // dialog closes the progress bar before asking.
                                if (!showTooManyRowsDialog(rowsDone, rows.length))
                                { // they declined the partial copy
                                    // On a declined partial copy the clipboard is overwritten with
                                    // an empty string, and the empty buffer then skips the second
                                    // copy below.
                                    output.setLength(0); // discard existing
                                    // partial output
                                    copyToClipboard();
                                }

                            }
                        }

                        if (output.length() > 0 && !copyCancelled)
                        {
                            if (!copyToClipboard())
                            {
                                // there was an error writing to the clipboard
                                // display dialog informing the user of the
                                // failure
                                showCopyError();

                            }
                        }

                    }

                    protected boolean writeToFile(StringBuffer outputFile, boolean flush)
                    {
                        return true;
                    }

                    @Override
                    public void showProgress(final int i)
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                pbrDialog.setProgress(i);
                            }
                        });
                    }

                    @Override
                    public void finished()
                    {
                        if (pbrDialog != null)
                        {
                            pbrDialog.close();
                        }

                    }

                }

                /**
                 * Calls the swing utility to copy a string buffer to the clipboard.
                 * 
                 * @return true if there were no errors
                 */
                public boolean copyToClipboard()
                {
                    if (cb != null)
                    {
                        try
                        {
                            contents = new StringSelection(output.toString());
                            cb.setContents(contents, null);
                        }
                        catch (OutOfMemoryError ex)
                        {
                            return false;
                        }
                    }
                    return true;
                }

                /**
                 * Show a dialog when the expected row count was not reach.
                 * 
                 * @param rowCount the actual number of rows copied.
                 * @param fullCount the number of rows to copy.
                 * @return true if the operation should continue, false otherwise.
                 */
                private boolean showTooManyRowsDialog(int rowCount, int fullCount)
                {
                    pbrDialog.close();
                    return JOptionPane.showConfirmDialog(parent,
                            rbh.getMsg("TooManyRows", String.valueOf(fullCount), String.valueOf(rowCount)), // message
                            rbh.getText("TitleTooManyRows"), // title
                            JOptionPane.YES_NO_OPTION, // options
                            JOptionPane.WARNING_MESSAGE) // icon
                    == JOptionPane.YES_OPTION;
                }

                /**
                 * Displays a message box indicating an problem occurred during the copy
                 * operation.
                 */
                private void showCopyError()
                {
                    try
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                JOptionPane.showMessageDialog(parent, rbh.getMsg("CopyError"), //$NON-NLS-1$
                                        rbh.getText("TitleCopyError"), //$NON-NLS-1$
                                        JOptionPane.ERROR_MESSAGE);

                                if (pbrDialog != null)
                                {
                                    pbrDialog.close();
                                }
                            }

                        });
                    }
                    catch (Exception ex)
                    {
                        // ignore
                    }
                }

                /**
                 * Displays a message box with a Yes, No and Cancel choice.
                 * 
                 * @param windowParent the component that will be the box's parent
                 * @param windowTitle the title of the message box.
                 * @param msg the message text
                 * @return JOptionPane value indicating the selection
                 */
                private int showConfirmDialog(Window windowParent, String windowTitle, String msg)
                {
                    return JOptionPane.showConfirmDialog(windowParent, msg, // message
                            windowTitle, // title
                            JOptionPane.YES_NO_CANCEL_OPTION, // options
                            JOptionPane.INFORMATION_MESSAGE); // icon
                }
            };
            copy.setName(rbh.getText("CopyActionName")); //$NON-NLS-1$
        }
        return copy;
    }

    /**
     * Create a StringBuffer containing the titles of the columns in the table
     * 
     * @param table the table to be parsed.
     * @return StringBuffer
     */
    private static StringBuffer getTableHeaders(JTable table)
    {

        StringBuffer output = new StringBuffer(""); //$NON-NLS-1$

        javax.swing.table.TableColumn[] columnArray = getTableColumns(table);

        TableModel model = table.getModel();

        int startColumn = 0;

        if (model != null)
        {
            // see if the first column is an empty one that should be skipped
            if (model instanceof com.elratia.common.client.components.table.EmptyFirstColumn)
            {
                startColumn = ((EmptyFirstColumn)model).getFirstRealColumn();
            }
        }

        // write out the headers (any <BR> is replaced with a space)
        for (int i = 0; i < columnArray.length; i++)
        {

            javax.swing.table.TableColumn tableColumn = columnArray[i];

            // the model index of this column
            int modelIndex = tableColumn.getModelIndex();

            // skip any column before the start column, including the empty first column
            if (modelIndex >= startColumn)
            {

                if (modelIndex > startColumn)
                {
                    output.append(FLDSEP);
                }

                // Line breaks and <br> tags become spaces before other tags are removed, so a
                // header like "<html>A<br>B</html>" comes out as "A B". The "<br>" match is
                // case-sensitive.
                Object cellValue = tableColumn.getHeaderValue().toString();
                String s = cellValue.toString().replaceAll("\n", " "); //$NON-NLS-1$ //$NON-NLS-2$
                s = s.replaceAll("<br>", " "); //$NON-NLS-1$ //$NON-NLS-2$
                // now remove any html
                s = s.replaceAll("<[^>]*>", ""); //$NON-NLS-1$ //$NON-NLS-2$
                output.append(s);
            }
        }
        return output;
    }

    /**
     * Read the columns of the table and place them into an array sorted by their model
     * index.
     * 
     * @param table the table to be parsed.
     * @return javax.swing.table.TableColumn
     */

    private static javax.swing.table.TableColumn[] getTableColumns(JTable table)
    {

        // Columns are sorted by model index, not view order, so copied and saved text follows the
        // model's column order whatever the user has dragged. Hidden model columns are left out.
        List<?> columns = java.util.Collections.list(table.getColumnModel().getColumns());

        TableColumn[] columnArray = new TableColumn[columns.size()];

        columnArray = columns.toArray(columnArray);

        java.util.Arrays.sort(columnArray, new Comparator<Object>()
        {
            @Override
            public int compare(Object o1, Object o2)
            {

                javax.swing.table.TableColumn tc1 = (javax.swing.table.TableColumn)o1;
                javax.swing.table.TableColumn tc2 = (javax.swing.table.TableColumn)o2;

                if (tc1.getModelIndex() < tc2.getModelIndex())
                {
                    return -1;
                }
                else if (tc1.getModelIndex() > tc2.getModelIndex())
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            }
        });

        return columnArray;
    }

    /**
     * Append the cell values of the given rows to the stringBuffer passed in, one line
     * per row, and hand each line to the worker.
     * 
     * @param table the table to copy
     * @param rows the rows to copy
     * @param output the stringbuffer to copy the rows to
     * @param lineEnder a string representing the string to append at the end of each line
     * @param pbrDialog a progressbar for showing status and allowing the user to abort
     * the operation
     * @param swinger a specialSwingWorker
     * @return The number of rows processed, or -1 if the operation was canceled.
     */
    private static int processTableBody(JTable table, int[] rows, StringBuffer output, String lineEnder,
            ProgressBarDialog pbrDialog, SpecialSwingWorker swinger)
    {

        int startIndex = 0;

        javax.swing.table.TableColumn[] columnArray = getTableColumns(table);

        // Starts at the lowest model index present, not at zero, so a header column with a higher
        // index still gets a leading tab; an EmptyFirstColumn model overrides this with its first
        // real column.
        startIndex = columnArray[0].getModelIndex();

        TableModel model = table.getModel();

        if (model != null)
        {

            // see if the first column is an empty one that should be skipped
            if (model instanceof com.elratia.common.client.components.table.EmptyFirstColumn)
            {
                startIndex = ((EmptyFirstColumn)model).getFirstRealColumn();
            }
        }

        // for tables that do special processing in clipboard copy operations
        SpecialCopyToClipboard specialModel = null;
        // the offset of the SpecialCopyToClipboard object from the getClipboardText
        // method invocation
        int specialOffset = 0;
        if (model != null && model instanceof WrapperTableModel)
        {
            TableModel tempmodel = ((WrapperTableModel)model).getRealModel();
            if (tempmodel != null && tempmodel instanceof SpecialCopyToClipboard)
            {
                specialModel = (SpecialCopyToClipboard)tempmodel;
                // Maps a wrapper model index back to the real model's column space: the lowest
                // model index shown minus the wrapper's first real column. For example, if the
                // lowest index is 1 and getFirstRealColumn returns 1, the offset is 0.
                specialOffset = columnArray[0].getModelIndex()
                        - ((WrapperTableModel)model).getFirstRealColumn();
            }
        }
        else
        {
            // not using a wrapper
            if (model instanceof SpecialCopyToClipboard)
            {
                specialModel = (SpecialCopyToClipboard)model;
                specialOffset = 0;
            }
        }

        int rowsInBlock = 0;
        int i = 0;
        for (i = 0; i < rows.length; i++)
        {

            for (int j = 0; j < columnArray.length; j++)
            {

                // Cancellation is checked per cell, not per row, so a huge row can still be
                // stopped mid-way; any partial output already handed to the worker stays written.
                if (pbrDialog.isCanceled())
                {
                    return -1;
                }

                javax.swing.table.TableColumn tableColumn = columnArray[j];

                // the model index of this column
                int modelIndex = tableColumn.getModelIndex();

                if (modelIndex >= startIndex)
                { // skip any column before the start column

                    // A tab goes before every column except the start column. This assumes the
                    // start column really is among the shown columns; if it is hidden, each line
                    // begins with a tab.
                    if (modelIndex > startIndex)
                    {
                        output.append(FLDSEP);
                    }

                    Object cellValue = null;

                    if (specialModel != null)
                    {
                        // get the clipboard text using the sorted
                        // values for the rows
                        cellValue = specialModel.getClipboardTextAt(rows[i], modelIndex + specialOffset);
                    }
                    else
                    {
                        // get the value from the table using the row
                        // and column
                        // indexes that were passed in
                        cellValue = model.getValueAt(rows[i], modelIndex);
                    }
                    // A null cell value is appended as the text "null" by
                    // StringBuffer.append(Object).
                    output.append(cellValue);
                }
            }

            // Rows that add nothing, including an empty first row, get no line ender and are not
            // passed to the worker, so the returned count can exceed the lines written.
            if (output.length() > 0)
            {
                boolean flush = false;
                // The post-increment means the first flush happens after 1002 written rows, then
                // after every 1002 rows. Rows in between are written without flushing.
                if (rowsInBlock++ > 1000)
                {
                    flush = true;
                    rowsInBlock = 0;
                }
                output.append(lineEnder);
                // For the copy worker writeToFile always returns true and leaves the buffer alone,
                // so the whole body builds up in output; for the save worker each line is written
                // and the buffer is cleared.
                if (!swinger.writeToFile(output, flush))
                {
                    // there was an error writing the file, so let it
                    // REALLY go
                    // and return the count of rows written
                    return i;
                }
                else
                {
                    // Progress is reported as the zero-based row index, so the last value sent is
                    // rows.length - 1, not rows.length.
                    swinger.showProgress(i);
                }
            }
        }
        // After a full pass this equals rows.length, which the copy worker compares against to
        // detect a partial copy.
        return i;
    }

    /**
     * 
     * @param table the JTable
     * @param popupMenu JPopupMenu
     * @param copy HSAction
     * @param save HSAction
     * @param selectAll HSAction
     * @param mouseListener MouseListener
     * @param keyListener KeyListener
     */
    private static void setupListeners(final JTable table, final JPopupMenu popupMenu, final HSAction copy,
            final HSAction save, final HSAction selectAll, MouseListener mouseListener, KeyListener keyListener)
    {

        // make sure the select all action is enabled and disabled appropriately
        ListSelectionModel lsm = table.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent ev)
            {

                int rowCount = table.getSelectedRowCount();

                // Copy and Save stay enabled as long as any row is selected; until the first
                // selection change they keep their default enabled state.
                save.setEnabled(rowCount > 0);
                copy.setEnabled(rowCount > 0);
                if (selectAll != null)
                {
                    // Select All is valid if rowCount != the number of rows in the
                    // table
                    selectAll.setEnabled(rowCount != table.getRowCount());
                }

            }
        });

        if (mouseListener == null)
        {

            // add a mouse listener to the table so that the Copy menu
            // item is activated
            table.addMouseListener(new PopupMouseListener(table, popupMenu));
        }
        else
        {
            table.addMouseListener(mouseListener);
        }

        if (keyListener == null)
        {
            // Add a key listener so the menu can be activated with a mouse-free
            // key
            // combo
            table.addKeyListener(new PopupKeyListener(table, popupMenu));
        }
        else
        {
            table.addKeyListener(keyListener);
        }
    }

    /**
     * This method resizes the header of a JTable to the minimum size needed to hold its
     * text label.
     *
     * @param table The table to be resized
     */
    public static void resizeHeaderToFitText(JTable table)
    {
        JTableHeader header = table.getTableHeader();
        TableColumnModel tcm = table.getColumnModel();
        TableCellRenderer cellRenderer = header.getDefaultRenderer();
        int cc = tcm.getColumnCount();

        Dimension preferredHeaderSize = header.getPreferredSize();

        // Determine the size of the tallest header label
        int tallestHeaderHeight = 0;
        for (int i = 0; i < cc; i++)
        {
            TableColumn col = tcm.getColumn(i);
            JComponent headerRenderer = (JComponent)cellRenderer.getTableCellRendererComponent(table,
                    col.getHeaderValue(), false, false, -1, i);
            int idealHeight = headerRenderer.getMinimumSize().height;

            if (idealHeight > tallestHeaderHeight)
            {
                tallestHeaderHeight = idealHeight;
            }
        }

        // Now resize the header to match the tallest label
        preferredHeaderSize.height = tallestHeaderHeight;
        // Only the height changes; the width from the current preferred size is kept.
        header.setPreferredSize(preferredHeaderSize);
    }

    /**
     * This method resizes the columns of a JTable to the minimum size needed to hold
     * their text labels.
     *
     * @param table The table to be resized
     */
    public static void resizeColumnsToFitText(JTable table)
    {
        JTableHeader header = table.getTableHeader();
        TableColumnModel tcm = table.getColumnModel();
        TableCellRenderer cellRenderer = header.getDefaultRenderer();
        int cc = tcm.getColumnCount();

        // Auto-resize is turned off first so the table cannot shrink columns below the new minimum
        // widths.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        for (int i = 0; i < cc; i++)
        {
            TableColumn col = tcm.getColumn(i);
            JComponent headerRenderer = (JComponent)cellRenderer.getTableCellRendererComponent(table,
                    col.getHeaderValue(), false, false, -1, i);
            // Twelve pixels are added to the renderer's maximum width as padding; the column's
            // minimum width becomes the larger of this and its preferred width.
            int idealWidth = headerRenderer.getMaximumSize().width + 12;

            // Set the minimum width to the larger of the width required for the
            // text label and the column's preferred width
            if (idealWidth > col.getPreferredWidth())
            {
                col.setMinWidth(idealWidth);
            }
            else
            {
                col.setMinWidth(col.getPreferredWidth());
            }
        }
    }

    /**
     * Save the column order of a JTable to a user configuration property.
     * 
     * The table must be populated with all of its columns in order to use this method.
     * Otherwise the saved order will not be correct.
     * 
     * 
     * @param table The table whose column positions will be saved.
     * @param configProductName The product name configuration for the config property.
     * @param propertyName The property within the configuration used for the property.
     */
    public static void saveColumnOrder(JTable table, String configProductName, String propertyName)
    {
        // Stores the model index at each view position, for example ["2","0","1"] when model
        // column 2 is shown first.
        String[] myModelIndex = new String[table.getColumnCount()];
        TableColumnModel tcm = table.getColumnModel();

        for (int i = 0; i < table.getColumnCount(); i++)
        {
            TableColumn tc = tcm.getColumn(i);
            myModelIndex[i] = Integer.toString(tc.getModelIndex());
        }

        IApplicationConfigManager manager = CommonMRHelper.getApplicationConfigManager(configProductName);

        if (manager != null)
        {
            manager.setPropertyArray(propertyName, myModelIndex);
        }
    }

    /**
     * Restores the column order of a JTable from a user configuration property, which must
     * have already been saved using the saveColumnOrder method.
     * 
     * NOTE: Due to the way Swing works and because the move column method in JTable works
     * by position-in-view and not position- in-model this method is probably ONLY useful
     * when the table has not been sorted.
     * 
     * @param table The table whose column positions will be set to the saved order.
     * @param configProductName The product name configuration for the config property.
     * @param propertyName The property within the configuration used for the property.
     */
    public static void restoreColumnOrder(JTable table, String configProductName, String propertyName)
    {
        IApplicationConfigManager manager = CommonMRHelper.getApplicationConfigManager(configProductName);

        if (manager != null)
        {
            String[] myModelIndex = manager.getPropertyArray(propertyName);
            int modelIndex = 0;

            if (myModelIndex != null)
            {
                try
                {
                    // This first pass only checks that every entry parses and maps without
                    // throwing before any column is moved. An index with no shown column, or more
                    // entries than shown columns, is rejected here.
                    for (int i = 0; i < myModelIndex.length; i++)
                    {
                        modelIndex = Integer.parseInt(myModelIndex[i]);
                        if (i >= table.getColumnCount() || table.convertColumnIndexToView(modelIndex) < 0)
                        {
                            throw new IllegalArgumentException("No shown column for model index " + modelIndex); //$NON-NLS-1$
                        }
                    }
                }
                catch (Exception ex)
                {
                    logger.trace("Invalid table model identifier. Column order not restored.", ex); //$NON-NLS-1$
                    return;
                }

                for (int j = 0; j < myModelIndex.length; j++)
                {
                    modelIndex = Integer.parseInt(myModelIndex[j]);

                    int currentView = table.convertColumnIndexToView(modelIndex);
                    // Columns are moved in saved order, each to position j. A saved array longer
                    // than the current column count, or an index mapping to -1, was rejected by
                    // the first pass.
                    table.moveColumn(currentView, j);
                }
            }
        }
    }

    /**
     * Saves the current column order and size information for the table into
     * the specified part of the configuration.
     * @param configMgr the configuration manager to use.    
     * @param key the key within the configuration to use for the column width/order info
     * @param table the table to store
     */
    public static void storeColumnLayout(IApplicationConfigManager configMgr,
            String key, JTable table)
    {
        // if this table has an EmptyFirstColumn, then omit the first (empty) column
        // from the order array
        String[] colModelIndex = null;
        String[] colWidths = null;

        TableColumnModel tcm = table.getColumnModel();
        int colCount = tcm.getColumnCount();
        int colOffset = 0;

        // The cast assumes any table with an EmptyFirstColumn model is a SortableTable. View
        // column 0 is skipped only when the refresh column is displayed.
        if ((table.getModel() instanceof EmptyFirstColumn)
                && ((SortableTable)table).isDisplayRefreshColumn())
        {

            colCount--;
            colOffset++;
        }

        // build and store the arrays of modelIndex and widths
        // for the tables columns
        colModelIndex = new String[colCount];
        colWidths = new String[colCount];
        for (int i = 0; i < colCount; i++)
        {
            // The offset skips view position 0, so stored entries start at the first real column.
            TableColumn col = tcm.getColumn(i + colOffset);
            colModelIndex[i] = String.valueOf(col.getModelIndex());
            colWidths[i] = String.valueOf(col.getWidth());
        }

        // Order and width are stored as two parallel arrays of the same length under key plus a
        // suffix; restoreColumnLayout rejects them unless both lengths match.
        configMgr.setPropertyArray(key + ".column_order", colModelIndex); //$NON-NLS-1$
        configMgr.setPropertyArray(key + ".column_width", colWidths); //$NON-NLS-1$
    }

    /**
     * Restores the column order and sizes for the table from the specified
     * part of the configuration file.
     * @param configMgr the configuration manager to use.    
     * @param key the key within the configuration to use for the column width/order info
     * @param table the table to restore
     */
    public static void restoreColumnLayout(IApplicationConfigManager configMgr,
            String key, JTable table)
    {
        // if this table has an EmptyFirstColumn, then omit the first (empty) column
        // from the order array
        TableColumnModel tcm = table.getColumnModel();
        String[] colModelIndex = null;
        String[] colWidthIndex = null;
        int colOffset = 0; // index to columnIndexes to account for empty first column

        if ((table.getModel() instanceof EmptyFirstColumn)
                && ((SortableTable)table).isDisplayRefreshColumn())
        {
            colOffset++;
        }

        colModelIndex = configMgr.getPropertyArray(key + ".column_order"); //$NON-NLS-1$
        colWidthIndex = configMgr.getPropertyArray(key + ".column_width"); //$NON-NLS-1$

        if (colModelIndex == null && colWidthIndex == null)
        {
            logger.info("Could not find column names or widths in config file for the '" + key //$NON-NLS-1$
                    + "' table"); //$NON-NLS-1$
            return;
        }
        else if (colModelIndex.length != colWidthIndex.length
                || colModelIndex.length != table.getColumnCount() - colOffset)
        {
            logger.debug("Sorry, cannot restore layout for table '" + key + "'" //$NON-NLS-1$ //$NON-NLS-2$
                    + "--order/width array size mismatch"); //$NON-NLS-1$
            return;
        }

        // now move each column to the right view position and adjust its width
        int viewIndex = 0;
        TableColumn col = null;

        for (int i = 0; i < colModelIndex.length; i++)
        {
            try
            {
                viewIndex = table.convertColumnIndexToView(Integer.parseInt(colModelIndex[i]));
                col = tcm.getColumn(viewIndex);
                col.setPreferredWidth(Integer.parseInt(colWidthIndex[i]));
                // Targets shift by the offset so the empty first column stays at view position 0.
                // Moving in index order means earlier columns are already in place when later ones
                // move.
                tcm.moveColumn(viewIndex, i + colOffset);
            }
            catch (NumberFormatException ex)
            {
                logger.debug("Invalid index or width for column '" + colModelIndex[i] //$NON-NLS-1$
                        + "' in '" + key + "' table.", ex); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (ArrayIndexOutOfBoundsException ex)
            {
                logger.debug("Couldn't find a column at " + viewIndex + " in the '" + key //$NON-NLS-1$ //$NON-NLS-2$
                        + "' table view.", ex); //$NON-NLS-1$
            }
        }
    }

    /**
     * Saves the current sort column id and sort order for the table to the specified
     * app's configuration objects.
     * @param configMgr the configuration manager to use.
     * @param key the key within the configuration to use for the sort info 
     * @param table the SortableTable whose sort order will be saved.
     */
    public static void storeCurrentSortField(IApplicationConfigManager configMgr,
            String key, SortableTable table)
    {
        SortField sf = table.getCurrentSort();

        storeSortField(configMgr, key, sf);
    }

    /**
     * Saves the specified sort field and sort order for the table to the specified app's
     * configuration objects.
     * @param configMgr the configuration manager to use.
     * @param key the key within the configuration to use for the sort info  
     * @param sortField sort field value to store
     */
    public static void storeSortField(IApplicationConfigManager configMgr,
            String key, SortField sortField)
    {
        if (sortField != null)
        {
            configMgr.setProperty(key + ".sort_field", //$NON-NLS-1$
                    Integer.toString(sortField.getField()));

            configMgr.setProperty(key + ".sort_order", //$NON-NLS-1$
                    Integer.toString(sortField.getDirection()));

            if (logger.isTraceEnabled())
            {
                logger.trace("storeCurrentSortField " + key + ".sort_field: " //$NON-NLS-1$ //$NON-NLS-2$
                        + Integer.toString(sortField.getField()));
                logger.trace("storeCurrentSortField " + key + ".sort_order: " //$NON-NLS-1$ //$NON-NLS-2$
                        + Integer.toString(sortField.getDirection()));
            }
        }
        else
        {
            // With no sort field, empty strings are stored; getStoredSortField then fails to parse
            // them and returns null.
            configMgr.setProperty(key + ".sort_field", ""); //$NON-NLS-1$ //$NON-NLS-2$
            configMgr.setProperty(key + ".sort_order", ""); //$NON-NLS-1$ //$NON-NLS-2$

        }
    }

    /**
     * Return the sort field info stored for the table as a GenericSortField object.
     * @param configMgr the configuration manager to use.    
     * @param key the key within the configuration to use for the sort info     
     * @return the stored sort field and direction, or null if it can't be determined.
     */
    public static GenericSortField getStoredSortField(IApplicationConfigManager configMgr,
            String key)
    {

        String sfID = configMgr.getProperty(key + ".sort_field"); //$NON-NLS-1$
        String sfDir = configMgr.getProperty(key + ".sort_order"); //$NON-NLS-1$

        // Both properties must be present; a missing one returns null.
        if (sfID == null || sfDir == null)
        { // not found in config
            return null; // it's not a valid key
        }
        else
        {
            try
            {
                int field = Integer.parseInt(sfID);
                int direction = Integer.parseInt(sfDir);

                logger.trace("getStoredSortField " + key + ".sort_field: " + field); //$NON-NLS-1$ //$NON-NLS-2$
                logger.trace("getStoredSortField " + key + ".sort_order: " + direction); //$NON-NLS-1$ //$NON-NLS-2$

                return new GenericSortField(field, direction);
            }
            catch (NumberFormatException ex)
            {
                logger.debug("Invalid stored sort data: field='" + sfID //$NON-NLS-1$
                        + "', order='" + sfDir + "'", ex); //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }
        }
    }

    /**
     * Save the current column sort order and direction of the table so that the rows can
     * be sorted using the same columns in the same order with the same direction as last
     * time.
     * 
     * @param table the table whose sort order will be saved.
     * @param configProductName the configuration product name
     * @param propertyName the name of the property to save
     */
    public static void saveLastSort(SortableTable table, String configProductName, String propertyName)
    {

        IApplicationConfigManager manager = CommonMRHelper.getApplicationConfigManager(configProductName);

        if (manager != null)
        {
            SortField sf = table.getCurrentSort();
            String[] mySort = new String[2];

            // With no current sort nothing is written, so any earlier stored sort stays in place.
            if (sf != null)
            {
                mySort[0] = Integer.toString(sf.getField());
                mySort[1] = Integer.toString(sf.getDirection());

                manager.setPropertyArray(propertyName, mySort);
            }
        }
    }

    /**
     * Get the column sort order and direction saved for this table so that the rows can
     * be sorted using the same columns in the same order with the same direction as last
     * time.
     * 
     * @param configProductName the configuration product name
     * @param propertyName the name of the property to save
     * @return sf the generic sort field
     */
    public static GenericSortField getLastSort(String configProductName, String propertyName)
    {
        IApplicationConfigManager manager = CommonMRHelper.getApplicationConfigManager(configProductName);
        GenericSortField sf = null;
        if (manager != null)
        {
            String[] mySort = manager.getPropertyArray(propertyName);

            if (mySort != null)
            {
                // Assumes the stored array holds at least two numeric entries; a short or
                // non-numeric array throws, unlike getStoredSortField.
                int field = Integer.parseInt(mySort[0]);
                int direction = Integer.parseInt(mySort[1]);

                sf = new GenericSortField(field, direction);
            }
        }
        return sf;
    }

    /**
     * Causes the table view to scroll to make the selected rows visible
     * 
     * @param table the JTable
     */
    public static void scrollToSelectedRows(JTable table)
    {

        TableColumnModel columnModel = table.getColumnModel();

        // prior to be called we must have at least one selected row, and
        // the columns visible in the table's viewport. Actually, we CAN check for:
        // table.getColumnCount() == table.getColumnModel().getColumnCount()) But most
        // tables are displaying all the columns
        // or nearly so.
        if (columnModel.getColumnCount() > 0 && table.getSelectedRowCount() > 0)
        {

            int firstColumnIndex = table.convertColumnIndexToView(getFirstColumnIndex(table));
            int lastColumnIndex = table.convertColumnIndexToView(getLastColumnIndex(table));

            // First determine the extent of the area we want to make visible.
            // First the x and width.
            Rectangle visibleRect = table.getVisibleRect();
            // The current horizontal extent is kept, so only vertical scrolling is asked for.
            int areaX = visibleRect.x;
            int areaWidth = visibleRect.width;

            // Now the y and height
            // get the selected rows
            int[] rowIndices = table.getSelectedRows();

            // Selected row indices come back in ascending order, so the first and last entries
            // bound the whole selection.
            int topRow = rowIndices[0];
            Rectangle topRowRect = table.getCellRect(topRow, firstColumnIndex, true);

            int bottomRow = rowIndices[rowIndices.length - 1];
            Rectangle bottomRowRect = table.getCellRect(bottomRow, lastColumnIndex, true);

            int areaY = topRowRect.y;
            // Spans from the top of the first selected row to the bottom of the last. For example,
            // rows at y=32 and y=96 with height 16 give a height of 80.
            int areaHeight = (bottomRowRect.y + bottomRowRect.height) - topRowRect.y;

            // combine the x, y, width and height into a new rectangle.
            Rectangle selectedArea = new Rectangle(areaX, areaY, areaWidth, areaHeight);

            // Scroll the temporary rectangle into view.
            table.scrollRectToVisible(selectedArea);
        }
    }

    /**
     * Gets the lowest model index among the table's columns.
     * 
     * @param table the JTable
     * @return the index
     */
    private static int getFirstColumnIndex(JTable table)
    {
        if (table.getColumnCount() < 1)
        {
            throw new IllegalStateException("Table must have at least one column."); //$NON-NLS-1$
        }

        Enumeration columns = table.getColumnModel().getColumns();
        int columnIndex = Integer.MAX_VALUE;

        while (columns.hasMoreElements())
        {
            TableColumn column = (TableColumn)columns.nextElement();

            if (column.getModelIndex() < columnIndex)
            {
                columnIndex = column.getModelIndex();
            }
        }
        return columnIndex;
    }

    /**
     * Gets the highest model index among the table's columns.
     * 
     * @param table the JTable
     * @return the index
     */
    private static int getLastColumnIndex(JTable table)
    {
        if (table.getColumnCount() < 1)
        {
            throw new IllegalStateException("Table must have at least one column."); //$NON-NLS-1$
        }

        Enumeration columns = table.getColumnModel().getColumns();
        int columnIndex = Integer.MIN_VALUE;

        while (columns.hasMoreElements())
        {
            TableColumn column = (TableColumn)columns.nextElement();

            if (column.getModelIndex() > columnIndex)
            {
                columnIndex = column.getModelIndex();
            }
        }
        return columnIndex;
    }

    /**
     * Workers expose writeToFile and showProgress so that processTableBody can drive both the file
     * save and the clipboard copy in the same way.
     */
    private static abstract class SpecialSwingWorker extends SwingWorkerTarget
    {
        abstract protected boolean writeToFile(StringBuffer outputFile, boolean flush);

        abstract protected void showProgress(int i);
    }
}
