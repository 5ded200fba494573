/*
 * Shows a dialog for browsing the os400 IFS from the root and returning one chosen file or
 * directory. A static show method clears the shared static selection and builds a dialog, whose
 * constructor runs jbInit to set up fields, buttons, the list and the layout. It then shows and
 * disposes the dialog and returns whatever the Select button stored. Double-clicking a directory
 * or ".." moves the current directory through doListSelection and reloads the list through
 * suspendAndRun, while double-clicking a file presses Select. The list selection handler and the
 * text field's document listener together decide whether Select is enabled, and the restriction
 * value decides titles, labels, list type and which entries may be chosen.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.IFSObject;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TitleUtil;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * os400 IFS object finder. Creates a dialog which allows the user to browse and select an os400 IFS object.
 */
public class IFSObjectFinderDialog extends HSJDialog {
    /**
     * Message and text lookup handler keyed by this class's name, shared by all instances and
     * loaded once by the static block.
     */
    private static ResourceBundleHandler rbh;

    static {
        rbh = ResourceBundleHandler.getHandler(IFSObjectFinderDialog.class.getName());
    }

    /**
     * Restriction values taken by the constructors; any other value makes setupList throw a
     * RuntimeException during construction.
     */
    public static final int RESTRICT_BOTH = 0;

    public static final int RESTRICT_FILES = 1;

    public static final int RESTRICT_DIRECTORIES = 2;

    /** Data for IFS object list */
    private IFSJList ifsObjectList = null;
    /**
     * One listener shared by both buttons; all_actionPerformed tells them apart by event source.
     */
    private ActionListener listener;

    /**
     * Static, so every dialog instance and every static show call share it. The show methods clear
     * it before opening and read it after closing, so the latest Select or Cancel from any
     * instance is what they see.
     */
    private static IFSObject selectedIFSObject = null;

    /**
     * One of the RESTRICT_ constants; read by setupLabels, setupList, internalsetupDialog and the
     * selection handler.
     */
    private int restriction;

    private JPanel mainPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JButton cancelButton = new JButton();
    private JButton selectButton = new JButton();
    private JScrollPane ifsObjectListScrollPane = new JScrollPane();
    private JTextField txtPath = new JTextField();
    private JTextField txtSelectedObject = new JTextField();
    private JLabel lblPath = new JLabel();
    private JLabel lblSelectedObject = new JLabel();

    private ListSelectionModel listSelectionModel;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private FlowLayout flowLayout1 = new FlowLayout();
    /**
     * Passed to IFSJList when the list is created here and to TitleUtil.fixTitle; it stays null
     * when the private IFSJList constructor is used.
     */
    private BasicIdentifier routingID;

    /**
     * Keeps the selected-name field and the Select button in step with the list selection,
     * ignoring intermediate events while the selection is still adjusting.
     */
    class DirectoryListSelectionHandler implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                IFSObject tempIFSObject = getSelectedIFSObject();
                String tempName;

                if (tempIFSObject == null) {
                    tempName = "";
                } else {
                    tempName = tempIFSObject.getName();
                }

                if (tempName.length() >= 1) {
                    // Parsed as "." or ".." or (directory and RESTRICT_FILES), since && binds
                    // tighter than ||. Navigation entries, and directories in file mode, can never
                    // be chosen. isDirectory is only reached when the name is non-empty, which
                    // requires a non-null object.
                    if (tempName.equals(".") || tempName.equals("..") || tempIFSObject.isDirectory() && (restriction == RESTRICT_FILES)) {
                        txtSelectedObject.setText("");
                        selectButton.setEnabled(false);
                    } else {
                        // Setting the text also fires the document listener, which enables Select
                        // for any non-blank name, matching the explicit call below.
                        txtSelectedObject.setText(tempName);
                        selectButton.setEnabled(true);
                    }
                } else if (txtSelectedObject.getText().length() < 1) {
                    selectButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * <p>
     * Constructor IFSObjectFinderDialog
     * </p>
     *
     * @param parent
     *            <p>
     *            (JFrame)
     *            </p>
     * @param modal
     *            the boolean
     * @param restriction
     *            the int
     * @param routingID
     *            the basic identifier
     */
    public IFSObjectFinderDialog(JFrame parent, boolean modal, int restriction, BasicIdentifier routingID) {
        // Both fields must be set before jbInit, which reads restriction and routingID while
        // building the list, labels and title.
        super(parent, modal);
        this.restriction = restriction;
        this.routingID = routingID;
        jbInit();
    }

    /**
     * <p>
     * Constructor IFSObjectFinderDialog
     * </p>
     *
     * @param parent
     *            <p>
     *            (JDialog)
     *            </p>
     * @param modal
     *            the boolean
     * @param restriction
     *            the int
     * @param routingID
     *            the basic identifier
     */
    public IFSObjectFinderDialog(JDialog parent, boolean modal, int restriction, BasicIdentifier routingID) {
        super(parent, modal);
        this.restriction = restriction;
        this.routingID = routingID;
        jbInit();
    }

    /**
     * <p>
     * Constructor IFSObjectFinderDialog
     * </p>
     *
     * @param parent
     *            <p>
     *            (JDialog)
     *            </p>
     * @param modal
     *            the boolean
     * @param restriction
     *            the int
     * @param jList
     *            the i fs j list
     */
    private IFSObjectFinderDialog(JDialog parent, boolean modal, int restriction, IFSJList jList) {
        // Uses a caller-supplied list, so setupList skips creating one; routingID stays null on
        // this path.
        super(parent, modal);
        this.restriction = restriction;
        ifsObjectList = jList;
        jbInit();
    }

    /**
     * This method will display a dialog which will allow the user to select an os400 ifs object.
     *
     * <p>
     * Method showIFSObjectFinderDialog
     * </p>
     *
     * @param parent
     *            the parent
     * @param restriction
     *            RESTRICT_BOTH, RESTRICT_FILES or RESTRICT_DIRECTORIES
     * @param modal
     *            the modal
     * @param routingID
     *            the routing id
     * @return the IFSObject selected by the user, or null
     */
    public static IFSObject showIFSObjectFinderDialog(JDialog parent, boolean modal, int restriction, BasicIdentifier routingID) {
        // Cleared first, so a dialog closed without Select returns null rather than a choice left
        // by an earlier dialog.
        selectedIFSObject = null;

        IFSObjectFinderDialog ifsObjectFinder = new IFSObjectFinderDialog(parent, modal, restriction, routingID);

        // For a modal dialog, setVisible blocks until the dialog is hidden, so by the next line
        // the button handler has stored the choice.
        ifsObjectFinder.setVisible(true);
        ifsObjectFinder.dispose();

        // selectedIFSObject will be null if user pressed cancel
        if (selectedIFSObject == null) {
            return null;
        } else {
            return selectedIFSObject;
        }
    }

    /**
     * <p>
     * Method showIFSObjectFinderDialog
     * </p>
     *
     * @param parent
     *            the parent
     * @param restriction
     *            the restriction
     * @param modal
     *            the modal
     * @param routingID
     *            the routing id
     * @return the iFS object
     */
    public static IFSObject showIFSObjectFinderDialog(JFrame parent, boolean modal, int restriction, BasicIdentifier routingID) {
        // Same flow as the JDialog overload: clear, show, dispose, then return the static
        // selection.
        selectedIFSObject = null;

        IFSObjectFinderDialog sIFSDirFinder = new IFSObjectFinderDialog(parent, modal, restriction, routingID);

        sIFSDirFinder.setVisible(true);
        sIFSDirFinder.dispose();

        // selectedIFSObject will be null if user pressed cancel
        if (selectedIFSObject == null) {
            return null;
        } else {
            return selectedIFSObject;
        }
    }

    /**
     * <p>
     * Method showIFSObjectFinderDialog
     * </p>
     *
     * @param parent
     *            the parent
     * @param restriction
     *            the restriction
     * @param modal
     *            the modal
     * @param ifsList
     *            the ifs list
     * @return the iFS object
     */
    public static IFSObject showIFSObjectFinderDialog(JDialog parent, boolean modal, int restriction, IFSJList ifsList) {
        // Variant that reuses an existing IFSJList through the private constructor instead of
        // building one from a routing id.
        selectedIFSObject = null;

        IFSObjectFinderDialog sIFSDirFinder = new IFSObjectFinderDialog(parent, modal, restriction, ifsList);

        sIFSDirFinder.setVisible(true);
        sIFSDirFinder.dispose();

        // selectedIFSObject will be null if user pressed cancel
        return selectedIFSObject;
    }

    /**
     * <p>
     * Method doListSelection
     * </p>
     *
     * @return true, if do list selection
     */
    private boolean doListSelection() {
        // Returns true only when the current directory changed, which tells swingWorkerListClick
        // to reload; it returns false when nothing is selected, when a file is chosen or when
        // loading fails.
        IFSObject ifsObject = (IFSObject) ifsObjectList.getSelectedValue();

        if (ifsObject == null) {
            return false;
        }

        String path = ifsObject.getParentPath();
        String name = ifsObject.getName();

        if (!ifsObject.isDirectory()) {
            // Double-clicking a file acts as pressing Select, which stores the object and calls
            // cancelButtonAction; false means no reload follows.
            selectButton.doClick();
            return false;
        } else {
            // For "..", the entry's parent path is cut at its last slash. "/home/user" gives i = 5
            // and "/home", while "/home" gives i = 0 and falls back to the root "/".
            if (name.compareTo("..") == 0) { // back dir
                int i = path.lastIndexOf("/"); // search for last slash
                String parentPath;

                if (i != 0) {
                    parentPath = path.substring(0, i);
                } else {
                    parentPath = "/";
                }

                try {
                    IFSObject obj = new IFSObject(parentPath, true);
                    setCurrentDir(obj);
                    // Clearing the name field after moving also disables Select through the
                    // document listener, until a new entry is chosen.
                    txtSelectedObject.setText("");
                } catch (Exception e) {
                    // Load errors are shown in a dialog and reported as false, so no reload is
                    // attempted.
                    ThrowableDialog.showThrowable(this, rbh.getMsg("error_loading_parent_dir"), e);
                    return false;
                }

                return true;
            } else {
                try {
                    setCurrentDir(ifsObject);
                    txtSelectedObject.setText("");
                } catch (Exception e) {
                    ThrowableDialog.showThrowable(this, rbh.getMsg("error_loading_sub_dir"), e);
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * <p>
     * Method setCurrentDir
     * </p>
     *
     * @param curDir
     *            the current dir
     */
    private void setCurrentDir(IFSObject curDir) {
        // Sets the path field and the list's current directory only; callers follow with
        // populateList and refreshList to load the entries.
        txtPath.setText(curDir.getPath());
        ifsObjectList.setCurrentDir(curDir);
    }

    /**
     * <p>
     * Method jbInit
     * </p>
     */

    private void jbInit() {
        // setupButtonPanel and setupMainPanel must run before internalsetupDialog, which registers
        // the buttons as cancel and default and adds the finished main panel to the content pane.
        setupTextFields();
        setupLabels();
        setupButtonPanel();
        setupList();
        setupMainPanel();
        internalsetupDialog();
        setupHelp();

        addWindowListener(new InnerWindowListener());
        addRefreshListener();
    }

    private void setupTextFields() {
        // The path field is a borderless, read-only display; only list navigation changes it.
        txtPath.setBorder(null);
        txtPath.setEditable(false);
        txtPath.setPreferredSize(new Dimension(150, 16));
        txtSelectedObject.setText("");

        // Every change to the selected-name field, whether typed or set by code, re-evaluates
        // whether Select is enabled.
        txtSelectedObject.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                selectedObject_changed();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                selectedObject_changed();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                selectedObject_changed();
            }
        });
    }

    private void setupLabels() {
        lblPath.setText(rbh.getText("Path"));

        // Label wording follows the restriction; RESTRICT_BOTH and any other value get the generic
        // text.
        if (restriction == RESTRICT_FILES) {
            lblSelectedObject.setText(rbh.getText("SelectedFile"));
        } else if (restriction == RESTRICT_DIRECTORIES) {
            lblSelectedObject.setText(rbh.getText("SelectedDir"));
        } else {
            lblSelectedObject.setText(rbh.getText("SelectedObj"));
        }
    }

    private void setupButtonPanel() {
        cancelButton.setText(rbh.getText("Cancel"));
        selectButton.setText(rbh.getText("Select"));
        // Select starts disabled until a selectable entry or some non-blank text appears in the
        // name field.
        selectButton.setEnabled(false);
        listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                all_actionPerformed(e);
            }
        };
        cancelButton.addActionListener(listener);
        selectButton.addActionListener(listener);

        buttonPanel.setLayout(flowLayout1);
        // Buttons sit right-aligned with a 6-pixel gap between them and no vertical gap.
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        flowLayout1.setHgap(6);
        flowLayout1.setVgap(0);
        buttonPanel.add(selectButton);
        buttonPanel.add(cancelButton);
    }

    /**
     * <p>
     * Method all_actionPerformed
     * </p>
     *
     * @param e
     *            the e
     */
    private void all_actionPerformed(ActionEvent e) {

        // Select stores the list's current selection, not the text in the field, so typed text
        // with no list selection yields null. Both branches then call cancelButtonAction.
        if (e.getSource() == selectButton) {
            selectedIFSObject = (IFSObject) ifsObjectList.getSelectedValue();
            cancelButtonAction();
        } else if (e.getSource() == cancelButton) {
            selectedIFSObject = null;
            cancelButtonAction();
        }
    }

    private void setupList() {

        // Only the public constructors reach here with a null list; the private one supplies its
        // own.
        if (ifsObjectList == null) {
            ifsObjectList = new IFSJList(routingID);
        }

        // Every dialog starts at the IFS root, including one given an existing list.
        IFSObject curDir = new IFSObject("/", true);
        setCurrentDir(curDir);

        // choose the list type from the restriction
        switch (restriction) {
        // File mode still lists directories so the user can navigate into them; the selection
        // handler stops them from being chosen.
        case RESTRICT_BOTH:
        case RESTRICT_FILES:
            ifsObjectList.setListType(IFSJList.BOTH);
            break;

        case RESTRICT_DIRECTORIES:
            ifsObjectList.setListType(IFSJList.DIRECTORYONLY);
            break;

        default:
            // Thrown during construction, so no dialog is built for an unknown restriction.
            throw new RuntimeException(rbh.getMsg("invalid_restriction"));
        }

        // Set the title and load the list.
        suspendAndRun(new SwingWorkerTarget() {
            @Override
            public void construct() {
                // Fixes the title, then loads the first listing by populating and refreshing the
                // list. A failure shows an error dialog, and construction continues with whatever
                // the list holds.
                TitleUtil.fixTitle(IFSObjectFinderDialog.this, routingID);

                try {
                    ifsObjectList.populateList();
                    ifsObjectList.refreshList();
                } catch (Exception e) {
                    ThrowableDialog.showThrowable(IFSObjectFinderDialog.this, rbh.getMsg("error_loading_list"), e);
                }
            }
        });

        // Single selection matches the one object the dialog returns.
        ifsObjectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ifsObjectList.setBorder(BorderFactory.createLoweredBevelBorder());
        ifsObjectListScrollPane.setViewportView(ifsObjectList);
        ifsObjectListScrollPane.setPreferredSize(new Dimension(400, 250));

        // Register with jlist already instantiated in the
        // IFSObjectFinderDialog
        listSelectionModel = ifsObjectList.getSelectionModel();
        // The handler listens on the list's selection model, so it sees selection changes made by
        // mouse, keyboard or code.
        listSelectionModel.addListSelectionListener(new DirectoryListSelectionHandler());

        ifsObjectList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                list_mouseClicked(e);
            }
        });
    }

    private void internalsetupDialog() {

        // Title follows the restriction in the same way as the selected-object label.
        if (restriction == RESTRICT_FILES) {
            setTitle(rbh.getText("TitleFile"));
        } else if (restriction == RESTRICT_DIRECTORIES) {
            setTitle(rbh.getText("TitleDir"));
        } else {
            setTitle(rbh.getText("TitleObj"));
        }

        setResizable(false);
        setCancelButton(cancelButton);
        setDefaultButton(selectButton);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    private void setupMainPanel() {

        mainPanel.setLayout(gridBagLayout1);
        // Row 0 holds the path label and field, row 1 the list across all three columns, row 2 the
        // label and name field, and row 3 the right-anchored buttons. Weightx 1.0 lets the fields
        // and list take spare width.
        mainPanel.add(lblPath, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        mainPanel.add(txtPath, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        mainPanel.add(ifsObjectListScrollPane, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
        mainPanel.add(lblSelectedObject, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        mainPanel.add(txtSelectedObject, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        mainPanel.add(buttonPanel, new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));
    }

    /**
     * <p>
     * Method list_mouseClicked
     * </p>
     *
     * @param e
     *            the e
     */
    private void list_mouseClicked(MouseEvent e) {
        // Only double (or more) clicks navigate, and not while the list is disabled; single clicks
        // are handled by the selection listener alone.
        if (e.getClickCount() >= 2) {
            if (ifsObjectList.isEnabled()) {
                swingWorkerListClick();
            }
        }
    }

    class InnerWindowListener extends WindowAdapter {
        @Override
        public void windowOpened(WindowEvent ev) {
            // Focus starts in the selected-name field once the window opens.
            txtSelectedObject.requestFocusInWindow();
        }
    }

    /**
     * <p>
     * Method selectedObject_changed
     * </p>
     */
    private void selectedObject_changed() {
        // Trimming means whitespace-only text keeps Select disabled.
        if (txtSelectedObject.getText().trim().length() > 0) {
            selectButton.setEnabled(true);
        } else {
            selectButton.setEnabled(false);
        }
    }

    /**
     * <p>
     * Method getSelectedIFSObject
     * </p>
     *
     * @return the selected is f s object
     */
    private IFSObject getSelectedIFSObject() {
        IFSObject ifsObject = null;

        // Same as the list's getSelectedValue cast to IFSObject, or null when nothing is selected.
        ifsObject = (IFSObject) ifsObjectList.getSelectedValue();
        if (ifsObject == null) {
            return null;
        } else {
            return ifsObject;
        }
    }

    private void swingWorkerListClick() {

        // Reloads only when doListSelection moved to another directory. Construct loads the
        // entries, and finished refreshes the list and scrolls the viewport to the top-left, so
        // the new listing starts at its first entry.
        if (doListSelection()) {
            suspendAndRun(new SwingWorkerTarget() {
                @Override
                public void construct() {
                    try {
                        ifsObjectList.populateList();
                    } catch (Exception e) {
                        ThrowableDialog.showThrowable(IFSObjectFinderDialog.this, rbh.getMsg("error_populating_list"), e);
                    }
                }

                @Override
                public void finished() {
                    ifsObjectList.refreshList();
                    ifsObjectListScrollPane.getViewport().setViewPosition(new Point(0, 0));
                }
            });
        }
    }

    /**
     * <p>
     * Method addRefreshListener
     * </p>
     */
    private void addRefreshListener() {
        // Binds the dialog's refresh action to reload the current directory without changing it.
        setRefreshAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                swingWorkerRefreshList();
            }
        });
    }

    private void swingWorkerRefreshList() {

        // Same load steps as after a directory change: populate in construct, then refresh and
        // scroll to the top in finished.
        suspendAndRun(new SwingWorkerTarget() {
            @Override
            public void construct() {
                try {
                    ifsObjectList.populateList();
                } catch (Exception e) {
                    ThrowableDialog.showThrowable(IFSObjectFinderDialog.this, rbh.getMsg("error_populating_list"), e);
                }
            }

            @Override
            public void finished() {
                ifsObjectList.refreshList();
                ifsObjectListScrollPane.getViewport().setViewPosition(new Point(0, 0));
            }
        });
    }

    /**
     * <p>
     * Method setupHelp
     * </p>
     */
    private void setupHelp() {
        setDefaultHelp(CommonHelpManager.ID_OS400_IFS_FINDER);
    }

    /**
     * Returns the static field, so the value is the last Select or Cancel from any instance, not
     * only from this one.
     */
    public IFSObject getSelectedObject() {
        return selectedIFSObject;
    }
}
