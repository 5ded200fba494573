/*
 * Modal dialog that shows one network status item from the status center and lets the user change
 * its assignee, ticket and notes, reply to it, acknowledge it or escalate it. The constructor
 * builds a header of product, node and host labels above a tabbed pane with details, notes and
 * history tabs, then wires the buttons. showStatus must be called next: it fills every field from
 * a Status and its HostRecord, loads the history from the host and shows the dialog centered.
 * refresh re-reads the status on a worker and runs showStatus again. okAction compares the edited
 * fields with the loaded status and sends assign, unassign, reply and ticket or notes updates
 * through the host's StatusAM or StatusDM, then reloads the center's status table.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.components.CommonFinders;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.FinderButton;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.SpecialCopyToClipboard;
import com.elratia.common.client.components.table.WrappingTextTableCellRenderer;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.os400.OS400MessageDetailsPanel;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.IMessage;
import com.elratia.common.core.console.ConsoleMessageDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.StatusHistory;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.StatusAM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.dm.StatusHistoryDM;
import com.elratia.network.gui.NETHelpManager;
import com.incors.plaf.alloy.themes.SystemFontTheme;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusPropertiesDialog extends HSJDialog
{
    private static final long serialVersionUID = -6117861533671900963L;

    /**
     * Resolves the localized labels, titles and prompts of this dialog by key.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StatusPropertiesDialog.class.getName());

    private static Logger logger = LogManager.getLogger(StatusPropertiesDialog.class);

    /**
     * Lookup tables shared with NETStatusCenter and keyed by the status severity code; showStatus
     * reads the severity text and icon from them.
     */
    private static Hashtable severityTextHashtable = NETStatusCenter.severityTextHashtable;
    private static Hashtable severityImageHT = NETStatusCenter.severityImageHT;

    /**
     * Header texts of the history table: column 0 holds the formatted event date and time, column
     * 1 the action text.
     */
    private static String[] historyTableColNames = { rbh.getMsg("col_date/time"), rbh.getMsg("col_action") };

    protected static int MIN_ROW_HEIGHT = 20;

    /**
     * Length limits passed to RestrictedInputTextField.setup in showStatus: the assignee field
     * takes up to 10 characters and the ticket field up to 50.
     */
    protected static final int MAX_USER_LENGTH = 10;
    protected static final int MAX_TICKET_LENGTH = 50;
    protected static final int MAX_NOTES_LENGTH = 1024;

    private DataLabel productDL = new DataLabel();
    private DataLabel nodeDL = new DataLabel();
    private DataLabel hostDL = new DataLabel();

    // Tab panels
    private JTabbedPane tabbedPane = null;
    private JPanel detailsPanel;

    private DataLabel severityDL = new DataLabel();
    private DataLabel statusDL = new DataLabel();
    private DataLabel whenRcvdDL = new DataLabel();
    private DataLabel whenSentDL = new DataLabel();

    // Assign to User component
    private RestrictedInputTextField fldAssignToUser = new RestrictedInputTextField();
    private FinderButton btnUserFinder = new FinderButton();
    private RestrictedInputTextField fldTicket = new RestrictedInputTextField();
    private HSJTextArea notesTA = null;
    private JLabel lblNotesTA = new JLabel(StatusPropertiesDialog.rbh.getStdMsg("notes"));
    private JLabel lblTicket = new JLabel(StatusPropertiesDialog.rbh.getStdMsg("ticket"));
    private JLabel lblAssignToUser = new JLabel(StatusPropertiesDialog.rbh.getStdMsg("assignedTo"));

    private DataLabel ackStatusDL = new DataLabel();
    private DataLabel ackWhenDL = new DataLabel();
    private DataLabel acknowledgerDL = new DataLabel();
    // Reply item
    private JLabel replyOptionsLabel = new JLabel(StatusPropertiesDialog.rbh.getStdMsg("reply_options"));
    private JComboBox replyCoBox = new JComboBox();

    private JButton acknowledgeButton = new JButton(StatusPropertiesDialog.rbh.getStdMsg("acknowledge"));

    /**
     * Set on the first acknowledge click so that later clicks on this dialog do not call
     * acknowledgeAction again; nothing here resets it.
     */
    private boolean ackowledgeActionPerformed = false;

    // Tab panels
    private JPanel historyPanel = null;
    private HSJTable historyTable = null;
    private HistoryTableModel historyTableModel = null;
    private WrappingTextTableCellRenderer wrappingTextTableCellRenderer = null;

    /**
     * Scroll pane whose viewport receives msgTextArea in showStatus; it sits in row 5 of the
     * details panel.
     */
    JScrollPane msgTextAreaScrollPane = new JScrollPane();
    private JTextArea msgTextArea = new JTextArea(8, 50);
    /**
     * Fixed-width font from the system font theme, applied to the message text in showStatus.
     */
    private Font fixedFont;

    // Buttons on the right
    private JButton escalateButton = null;
    private JButton okButton = null;
    private JButton cancelButton = null;

    /**
     * Date formatter taken from the status center; it formats the received, sent and acknowledged
     * times, history column 0 and the sample date that sizes that column.
     */
    private LocalizedRenderer localizedRenderer; // Date Time renderer

    /**
     * Host and node names shown in the header; showStatus sets them before writing them to the
     * labels.
     */
    private String hostName = null;
    private String nodeName = null;

    /**
     * Status currently displayed; showStatus sets it and refresh replaces it with a fresh copy
     * from the host.
     */
    private Status status = null;

    private HostRecord hostRecord = null;

    private NETStatusCenter statusCenter = null;

    /**
     * Lets the history panel resize its rows only on the first paint after a load; showHistory
     * clears it before loading new rows.
     */
    private boolean historyAlreadyPainted = false;

    private Insets stdInsets = new Insets(6, 6, 6, 6);

    /**
     * True while a message details tab for a CONSOLE status is in the tabbed pane, so the next
     * showStatus removes it before building another.
     */
    private boolean messageDetailsAlreadyAdded = false;

    /**
     * Constructor flag that enables the escalate button at build time and again whenever the shown
     * status is still waiting.
     */
    private boolean escalatable;

    /**
     * Assignee as loaded by showStatus, trimmed; okAction compares it with the host's current
     * assignee to notice a reassignment made while the dialog was open.
     */
    private String savedAssignToUser;

    public StatusPropertiesDialog(NETStatusCenter statusCenter, boolean escalatable)
    {
	super(statusCenter, true);
	this.escalatable = escalatable;
	this.statusCenter = statusCenter;
	// Must be set before buildGUI, because createHistoryPanel formats a date with this renderer to
	// size the date column.
	localizedRenderer = statusCenter.getDateRenderer();
	setTitle(StatusPropertiesDialog.rbh.getMsg("title"));
	setResizable(false);
	setMinimumSize(new Dimension(724, 600));

	this.fixedFont = new SystemFontTheme().getFixedTextFont();

	// buildGUI creates the buttons and notesTA, so it has to run before addListeners, which
	// attaches listeners to them.
	buildGUI();
	addListeners();
	setDefaultButton(okButton);
	setCancelButton(cancelButton);
	setDefaultHelp(NETHelpManager.NET_STATUS_PROPS);

	// pack sizes the dialog to its content; enforceMinimumSize is then applied to the 724 by 600
	// minimum set above.
	pack();
	enforceMinimumSize();
    }

    private void buildGUI()
    {
	// The content pane is a grid: rows 0 to 2 hold label and value pairs, row 3 the tabbed pane,
	// which takes all spare space, and row 4 the right-aligned button panel.
	Container cp = getContentPane();

	GridBagConstraints gbc = null;
	JPanel buttonPanel = null;

	cp.setLayout(new GridBagLayout());
	gbc = new GridBagConstraints();

	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridy = 0;
	// Zero bottom inset keeps the three header rows close together.
	gbc.insets = new Insets(6, 6, 0, 6);

	// Each label and its value share a gridy; with gridx left relative they fall into columns 0
	// and 1.
	cp.add(new JLabel(StatusPropertiesDialog.rbh.getStdMsg("product")), gbc);
	cp.add(productDL, gbc);

	gbc.gridy++;
	cp.add(new JLabel(StatusPropertiesDialog.rbh.getStdMsg("node")), gbc);
	cp.add(nodeDL, gbc);

	gbc.gridy++;
	cp.add(new JLabel(StatusPropertiesDialog.rbh.getStdMsg("host")), gbc);
	cp.add(hostDL, gbc);

	gbc.gridy++;
	this.tabbedPane = new JTabbedPane();
	// Reconfigure constraints so tabbed pane will resize well
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.gridwidth = 2;
	cp.add(this.tabbedPane, gbc);

	// details panel
	this.detailsPanel = createDetailsPanel();
	// Tab order matters: index 0 is details, 1 notes and 2 history; showStatus disables index 1
	// for older hosts and showHistory falls back to index 0.
	this.tabbedPane.add(this.detailsPanel);

	// status notes panel
	this.tabbedPane.add(createNotesPanel());

	// history panel
	this.historyPanel = createHistoryPanel();
	this.tabbedPane.add(this.historyPanel);

	// Reconfigure constraints for button panel
	gbc.gridy++;

	buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));

	// Create special escalate button
	this.escalateButton = new JButton(StatusPropertiesDialog.rbh.getStdMsg("escalate"));
	// The mnemonic is the first character of the localized mnemonic text.
	this.escalateButton.setMnemonic(StatusPropertiesDialog.rbh.getStdMsg("escalate_mnemonic").charAt(0));
	this.escalateButton.setEnabled(this.escalatable);
	// With weighty back at 0 the button row gets no extra height, while gridwidth 2 and weightx 1
	// still let it span the full width.
	gbc.weighty = 0;
	buttonPanel.add(this.escalateButton);

	this.okButton = new JButton(StatusPropertiesDialog.rbh.getStdMsg("ok"));
	buttonPanel.add(this.okButton);

	this.cancelButton = new JButton(StatusPropertiesDialog.rbh.getStdMsg("cancel"));
	buttonPanel.add(this.cancelButton);

	// Horizontal fill stretches the button panel across the row so FlowLayout.RIGHT pushes the
	// buttons to the right edge.
	gbc.fill = GridBagConstraints.HORIZONTAL;

	cp.add(buttonPanel, gbc);

	// Editable so a reply not in the list can be typed; okAction and replyButtonAction read the
	// typed text from the editor.
	replyCoBox.setEditable(true);
    }

    private JPanel createDetailsPanel()
    {
	// Create panel to contain components
	JPanel panel = new JPanel(new GridBagLayout());
	// The panel name becomes the tab title, because JTabbedPane.add(Component) titles a tab with
	// the component's name.
	panel.setName(StatusPropertiesDialog.rbh.getMsg("status_details_tab_title"));

	// Rows 0 to 5 are filled here; rows 6 to 8 are left free for the reply combo, acknowledge
	// button and acknowledger labels that showStatus adds for each status.
	panel.add(new JLabel(StatusPropertiesDialog.rbh.getStdMsg("severity")), new GridBagConstraints(0, 0, 1, 1, 0, 0,
	        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, this.stdInsets, 0, 0));
	panel.add(this.severityDL, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
	        GridBagConstraints.NONE, this.stdInsets, 0, 0));

	panel.add(new JLabel(StatusPropertiesDialog.rbh.getStdMsg("ack_status")), new GridBagConstraints(0, 1, 1, 1, 0, 0,
	        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, this.stdInsets, 0, 0));
	panel.add(this.statusDL, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
	        GridBagConstraints.NONE, this.stdInsets, 0, 0));

	panel.add(this.lblAssignToUser, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
	        GridBagConstraints.NONE, this.stdInsets, 0, 0));
	// Ten columns matches MAX_USER_LENGTH, so a full user name fits without scrolling.
	this.fldAssignToUser.setColumns(10);
	panel.add(this.fldAssignToUser, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
	        GridBagConstraints.NONE, this.stdInsets, 0, 0));
	// Zero left inset places the finder button right against the assignee field.
	panel.add(this.btnUserFinder, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
	        GridBagConstraints.NONE, new Insets(6, 0, 6, 6), 0, 0));

	panel.add(new JLabel(StatusPropertiesDialog.rbh.getStdMsg("when_rcvd")), new GridBagConstraints(0, 3, 1, 1, 0, 0,
	        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, this.stdInsets, 0, 0));
	panel.add(this.whenRcvdDL, new GridBagConstraints(1, 3, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
	        GridBagConstraints.NONE, this.stdInsets, 0, 0));

	panel.add(new JLabel(StatusPropertiesDialog.rbh.getStdMsg("when_sent")), new GridBagConstraints(0, 4, 1, 1, 0, 0,
	        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, this.stdInsets, 0, 0));
	panel.add(this.whenSentDL, new GridBagConstraints(1, 4, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
	        GridBagConstraints.NONE, this.stdInsets, 0, 0));

	panel.add(new JLabel(StatusPropertiesDialog.rbh.getStdMsg("msg_text")), new GridBagConstraints(0, 5, 1, 1, 0, 0,
	        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, this.stdInsets, 0, 0));

	// The message area spans three columns with weight 1.0 in both axes, so it takes all spare
	// space in the tab.
	panel.add(this.msgTextAreaScrollPane, new GridBagConstraints(1, 5, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
	        GridBagConstraints.BOTH, this.stdInsets, 0, 0));

	return panel;
    } // end createDetailsPanel

    private JPanel createHistoryPanel()
    {
	JPanel panel;
	JScrollPane scrollPane;
	TableColumnModel tcm = null;
	int dateWidth;

	// Wrapped row heights can only be measured once the table is laid out, so the first paint
	// after a load calls resizeAllRows and then sets the flag to stop repeats.
	panel = new JPanel(new BorderLayout())
	{
	    private static final long serialVersionUID = 593782445975639578L;

	    @Override
	    public void paint(Graphics g)
	    {
		super.paint(g);
		if (!StatusPropertiesDialog.this.historyAlreadyPainted)
		{
		    StatusPropertiesDialog.this.resizeAllRows();
		    StatusPropertiesDialog.this.historyAlreadyPainted = true;
		}
	    }
	};
	panel.setName(StatusPropertiesDialog.rbh.getMsg("history_tab_title"));

	this.historyTableModel = new HistoryTableModel();
	this.historyTable = new HSJTable(this.historyTableModel)
	{
	    private static final long serialVersionUID = -6776318017856149893L;

	    @Override
	    public Dimension getPreferredScrollableViewportSize()
	    {
		// Keeps the table's preferred viewport width but fixes the visible height at 175 pixels.
		return new Dimension(this.preferredViewportSize.width, 175);
	    }
	};
	this.historyTable.setDisplayOnlyMode(true);
	this.historyTable.getTableHeader().setReorderingAllowed(false);
	// Adds a copy menu; the model implements SpecialCopyToClipboard to give the text of each cell.
	TableUtilities.addCopyMenuToTable(this.historyTable, true);

	tcm = this.historyTable.getColumnModel();
	// Column 0 width is a formatted current date measured in a label plus 12 pixels of padding; a
	// 120 pixel wide date gives a maximum and preferred width of 132.
	dateWidth = new JLabel(this.localizedRenderer.doFormat(new Date())).getMaximumSize().width + 12;
	tcm.getColumn(0).setMaxWidth(dateWidth);
	tcm.getColumn(0).setPreferredWidth(dateWidth);

	this.wrappingTextTableCellRenderer = new WrappingTextTableCellRenderer();
	// The action column wraps long text; resizeRow asks this same renderer for each row's height.
	tcm.getColumn(1).setCellRenderer(this.wrappingTextTableCellRenderer);

	scrollPane = new JScrollPane(this.historyTable);
	panel.add(scrollPane);

	return panel;
    }

    private JPanel createNotesPanel()
    {
	JPanel panel = new JPanel(new GridBagLayout());
	JScrollPane notesScrollPane = null;

	panel.setName(StatusPropertiesDialog.rbh.getMsg("status_notes_tab_title"));

	panel.add(this.lblTicket, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
	        GridBagConstraints.NONE, this.stdInsets, 0, 0));

	panel.add(this.fldTicket, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
	        GridBagConstraints.HORIZONTAL, this.stdInsets, 0, 0));

	// Weight 1 in y on the notes label row lets that row take the panel's spare height, so the
	// notes area below the ticket field grows.
	panel.add(this.lblNotesTA, new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST,
	        GridBagConstraints.NONE, this.stdInsets, 0, 0));

	this.notesTA = new HSJTextArea();
	this.notesTA.setEditable(true);
	this.notesTA.setWrapStyleWord(true);
	this.notesTA.setLineWrap(true);
	// Swing constants 20 and 31 mean a vertical scroll bar as needed and never a horizontal one;
	// line wrapping makes horizontal scrolling unnecessary.
	notesScrollPane = new JScrollPane(this.notesTA, 20, 31);
	// Keeps the scroll bar out of the focus traversal so keyboard focus moves between input fields
	// only.
	notesScrollPane.getVerticalScrollBar().setFocusable(false);

	panel.add(notesScrollPane, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
	        GridBagConstraints.BOTH, this.stdInsets, 0, 0));

	return panel;
    } // end createNotesPanel

    private void addListeners()
    {
	// Listeners only forward to the dialog's action methods, which check for a loaded status
	// themselves.
	acknowledgeButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent ev)
	    {
		StatusPropertiesDialog.this.acknowledgeButtonAction();
	    }
	});

	okButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent ev)
	    {
		StatusPropertiesDialog.this.okAction();
	    }
	});

	cancelButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent ev)
	    {
		StatusPropertiesDialog.this.cancelButtonAction();
	    }
	});

	escalateButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent ev)
	    {
		// Escalation is ignored until showStatus has set a status.
		if (StatusPropertiesDialog.this.status != null)
		{
		    StatusPropertiesDialog.this.statusCenter.escalateAction(StatusPropertiesDialog.this.status);
		}
	    }
	});

	// notesTA is created together with the tabbed pane in buildGUI, so a non-null pane means the
	// notes area exists.
	if (this.tabbedPane != null)
	{
	    // Select the whole notes text while it has focus
	    this.notesTA.addFocusListener(new FocusAdapter()
	    {
		@Override
		public void focusGained(FocusEvent e)
		{
		    StatusPropertiesDialog.this.notesTA.selectAll();
		}

		@Override
		public void focusLost(FocusEvent e)
		{
		    StatusPropertiesDialog.this.notesTA.select(0, 0);
		}
	    });
	}
    }

    /**
     * Loads the history for the status from its host and hands it to the table model; on any
     * failure the history panel is disabled and the details tab selected so the user is not left
     * on the history tab.
     */
    private void showHistory(Status status)
    {
	StatusHistoryDM historyDM = null;
	StatusHistory[] histories = null;

	try
	{
	    // The history manager is looked up by the host product of the status, and entries are
	    // fetched by the status object ID.
	    historyDM = NetworkMRHelper.getStatusHistoryDM(new ProductIID(status.getHostProductIID()));
	    // Cleared before the rows change so the history panel's next paint recomputes the row
	    // heights for the new data.
	    StatusPropertiesDialog.this.historyAlreadyPainted = false;
	    histories = historyDM.getListByStatus(status.getObjectID());
	    this.historyTableModel.setHistories(histories);
	    this.historyPanel.setEnabled(true);
	}
	catch (Exception ex)
	{
	    // Disable the history tab...
	    this.historyPanel.setEnabled(false);
	    this.tabbedPane.setSelectedIndex(0);
	    StatusPropertiesDialog.logger.debug("Caught exception while trying to retrieve Status History", ex);
	}
    }

    /**
     * Makes the dialog visible and displays relevant information about the passed in status.
     */
    void showStatus(HostRecord hostRecord, Status status)
    {
	ImageIcon severityIcon = null;
	String severityCode = null;
	String severityText = null;
	String combinedText = null;

	// With a host record the node name comes from the status or, if the status has none, is looked
	// up by its node system ID; without one the host shows as unknown.
	if (hostRecord != null)
	{
	    StatusPropertiesDialog.this.hostName = hostRecord.getName();
	    StatusPropertiesDialog.this.nodeName = status.getNodeName();
	    if (StatusPropertiesDialog.this.nodeName == null)
	    {
		StatusPropertiesDialog.this.nodeName = hostRecord.getNodeSystem(status.getNodeSystemIID());
	    }
	}
	else
	{
	    StatusPropertiesDialog.this.hostName = StatusPropertiesDialog.rbh.getStdMsg("unknown");
	}

	StatusPropertiesDialog.this.hostRecord = hostRecord;

	StatusPropertiesDialog.this.status = status;

	if (new ProductIID(status.getHostProductIID()) != null)
	{
	    // Connects the finder button to the assignee field, using the user profile finder of the
	    // status's host product.
	    this.btnUserFinder.setup(StatusPropertiesDialog.this.fldAssignToUser,

	    CommonFinders.getUserProfileFinderDef(new ProductIID(status.getHostProductIID())));
	    this.btnUserFinder.setToolTipText(StatusPropertiesDialog.rbh.getText("user_finder"));
	}
	else
	{
	    this.btnUserFinder.setFinderButtonSize();
	    this.btnUserFinder.setEnabled(false);
	    this.btnUserFinder.setToolTipText(StatusPropertiesDialog.rbh.getText("disabled_user_finder"));
	}

	this.productDL.setText(status.getProductName());

	this.hostDL.setText(StatusPropertiesDialog.this.hostName);
	this.nodeDL.setText(StatusPropertiesDialog.this.nodeName);
	// Get correct image and text labels for severity
	severityCode = status.getSeverity();
	severityText = (String) StatusPropertiesDialog.severityTextHashtable.get(severityCode);
	if (severityText == null)
	    severityText = StatusPropertiesDialog.rbh.getStdMsg("unknown"); // DEFAULT

	severityIcon = (ImageIcon) StatusPropertiesDialog.severityImageHT.get(severityCode);

	this.severityDL.setText(severityText);
	this.severityDL.setIcon(severityIcon);

	this.statusDL.setText(status.getDisplayableStatus());
	this.whenRcvdDL.setText(this.localizedRenderer.doFormat(status.getHostDateTime()));
	this.whenSentDL.setText(this.localizedRenderer.doFormat(status.getNodeDateTime()));
	this.notesTA.setText(status.getNotes());

	// Assign from user
	this.fldAssignToUser.setup(MAX_USER_LENGTH, false, RestrictedInputTextField.FORCE_UPPERCASE);
	this.fldAssignToUser.setText(status.getAssignedTo());
	// Saved trimmed so okAction can compare it with the assignee on the host; getAssignedTo must
	// not return null here.
	this.savedAssignToUser = status.getAssignedTo().trim();

	// Assign to ticket
	this.fldTicket.setText(status.getTicket());
	this.fldTicket.setup(MAX_TICKET_LENGTH, false, RestrictedInputTextField.FORCE_NEITHER);

	// Disable ticket, assignee and notes for older host versions
	if ((hostRecord != null) && (hostRecord.getVersion() <= 10))
	{
	    this.tabbedPane.setEnabledAt(1, false);
	    this.fldAssignToUser.setEnabled(false);
	    this.fldTicket.setEnabled(false);
	    this.notesTA.setEnabled(false);
	    this.btnUserFinder.setEnabled(false);
	    this.lblAssignToUser.setEnabled(false);
	    this.lblTicket.setEnabled(false);
	    this.lblNotesTA.setEnabled(false);
	}
	// Acknowledge panel
	this.acknowledgerDL.setText(status.getAcknowledgedBy());
	this.ackWhenDL.setText(this.localizedRenderer.doFormat(status.getAcknowledgedHostDateTime())); // hostAck
	// Get replyOptions
	if (status.getReplyStatus().equalsIgnoreCase("1")) // reply
	{
	    String[] replyOptions = status.getReplyOptionsList();

	    this.replyCoBox.removeAllItems();
	    if (replyOptions != null)
	    {
		if (replyOptions.length > 0)
		{
		    this.replyCoBox.addItem("");
		    this.replyCoBox.addItem("*DEFAULT");
		}
		for (int i = 0; i < replyOptions.length; i++)
		{
		    String option = replyOptions[i];
		    this.replyCoBox.addItem(option);
		}
	    }
	    // A null or empty options list still leaves the blank and *DEFAULT choices.
	    if (this.replyCoBox.getItemCount() == 0)
	    {
		this.replyCoBox.addItem("");
		this.replyCoBox.addItem("*DEFAULT");
	    }
	    // Add reply panel
	    this.detailsPanel.add(this.replyOptionsLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0,
		    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, this.stdInsets, 0, 0));
	    // A waiting status gets the combo with weight 1.0 in both axes; otherwise it is added with
	    // zero weights.
	    if (status.getAcknowledgedWaiting())
	    {
		if (status.getReplyStatus().equalsIgnoreCase("1"))
		{
		    // Message is waiting for a reply...
		    this.detailsPanel.add(this.replyCoBox, new GridBagConstraints(1, 6, 2, 1, 1.0, 1.0,
			    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, this.stdInsets, 0, 0));
		}
		else
		{
		    this.detailsPanel.add(this.replyCoBox, new GridBagConstraints(1, 6, 2, 1, 0, 0,
			    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, this.stdInsets, 0, 0));
		}
	    }
	    else
	    {
		this.detailsPanel.add(this.replyCoBox, new GridBagConstraints(1, 6, 2, 1, 0, 0,
		        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, this.stdInsets, 0, 0));
	    }
	    this.replyOptionsLabel.setVisible(true);
	    this.replyCoBox.setVisible(true);
	}
	// Add acknowledge panel
	if (status.getAcknowledgedWaiting())
	{
	    // message is waiting.
	    this.escalateButton.setEnabled(this.escalatable);
	    if (!status.getReplyStatus().equalsIgnoreCase("1"))
	    {
		this.detailsPanel.add(this.acknowledgeButton, new GridBagConstraints(3, 6, 1, 1, 1.0, 1.0,
		        GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, this.stdInsets, 0, 0));
		this.acknowledgeButton.setVisible(true);
		this.ackStatusDL.setText(StatusPropertiesDialog.rbh.getStdMsg("waiting"));
		this.ackWhenDL.setText("");
		this.acknowledgerDL.setText("");
		this.acknowledgeButton.setEnabled(true);

		this.acknowledgeButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent ev)
		    {
			StatusPropertiesDialog.this.acknowledgeButtonAction();
		    }
		});
	    }
	}
	else
	{ // message was already acknowledged
	    this.ackStatusDL.setText(StatusPropertiesDialog.rbh.getStdMsg("acknowledged"));
	    this.ackWhenDL.setText(this.localizedRenderer.doFormat(status.getAcknowledgedHostDateTime()));
	    this.acknowledgerDL.setText(status.getAcknowledgedBy());
	    this.acknowledgeButton.setVisible(false);
	    this.escalateButton.setEnabled(false);

	    this.detailsPanel.add(new JLabel(StatusPropertiesDialog.rbh.getStdMsg("acknowledger")),
		    new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		            this.stdInsets, 0, 0));
	    this.detailsPanel.add(this.acknowledgerDL, new GridBagConstraints(1, 7, 1, 1, 0, 0,
		    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, this.stdInsets, 0, 0));
	    this.detailsPanel.add(new JLabel(StatusPropertiesDialog.rbh.getStdMsg("ack_when")), new GridBagConstraints(
		    0, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, this.stdInsets, 0, 0));
	    this.detailsPanel.add(this.ackWhenDL, new GridBagConstraints(1, 8, 1, 1, 1.0, 1.0,
		    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, this.stdInsets, 0, 0));
	}
	// display text and message details
	combinedText = status.getText();
	// Drop the details tab of the previously shown status so the current one is loaded; a user
	// reading it stays on the reloaded tab
	boolean detailsSelected = false;
	if (this.messageDetailsAlreadyAdded)
	{
	    int detailsIndex = this.tabbedPane.indexOfTab(StatusPropertiesDialog.rbh.getMsg("message_details"));
	    if (detailsIndex != -1)
	    {
		// Remembered before removal so the rebuilt tab can be selected again.
		detailsSelected = (this.tabbedPane.getSelectedIndex() == detailsIndex);
		this.tabbedPane.removeTabAt(detailsIndex);
	    }
	    this.messageDetailsAlreadyAdded = false;
	}
	// Special case for retrieving message details for CONSOLE
	if (status.getProductName().equalsIgnoreCase("CONSOLE") && !this.messageDetailsAlreadyAdded)
	{
	    if (status.getReplyStatus().equalsIgnoreCase("3"))
	    {
		// Waiting on system - Do not allow forwarding messages to a user if already on pending
		// reply
		this.fldAssignToUser.setEnabled(false);
		this.btnUserFinder.setVisible(false);
	    }
	    OS400MessageDetailsPanel panel = null;
	    IMessage message = null;
	    try
	    {
		String key = status.getStatusKeyData();
		ConsoleMessageDM mhdm = ((ConsoleMessageDM) ManagerRegistry.getManagerStartsWith(
		        new ProductIID(status.getHostProductIID()), "CONSOLE.ConsoleMessage"));
		message = mhdm.get(key, status.getBinaryData());
		// Text shown is the trimmed first-level text, a blank line, then the second-level text.
		combinedText = message.getFirstLevelText().trim() + "\n\n" + message.getSecondLevelText();
		panel = new OS400MessageDetailsPanel(message, JLabel.CENTER, true);
		panel.setPreferredSize(new Dimension(500, 500));
		this.tabbedPane.add(StatusPropertiesDialog.rbh.getMsg("message_details"), panel);
		if (detailsSelected)
		{
		    this.tabbedPane.setSelectedComponent(panel);
		}
		this.messageDetailsAlreadyAdded = true;
	    }
	    catch (StringIndexOutOfBoundsException ex)
	    {
		this.messageDetailsAlreadyAdded = false;
	    }
	    catch (Exception ex)
	    {
		// Retrieval of message details failed... Ignore it and continue on
		StatusPropertiesDialog.logger.debug("Unable to retrieve CONSOLE message details.", ex);
		this.messageDetailsAlreadyAdded = false;
	    }
	}

	// The message is read-only, wrapped at word boundaries and scrolled to the start.
	this.msgTextArea.setText(combinedText.trim());
	this.msgTextArea.setFont(this.fixedFont);
	this.msgTextArea.setLineWrap(true);
	this.msgTextArea.setWrapStyleWord(true);
	this.msgTextArea.setEditable(false);
	this.msgTextArea.setCaretPosition(0);

	this.msgTextArea.addFocusListener(new FocusAdapter()
	{
	    @Override
	    public void focusGained(FocusEvent e)
	    {
		StatusPropertiesDialog.this.msgTextArea.selectAll();
	    }

	    @Override
	    public void focusLost(FocusEvent e)
	    {
		StatusPropertiesDialog.this.msgTextArea.select(0, 0);
	    }
	});

	// Adding to the viewport makes the message area the scroll pane's view.
	this.msgTextAreaScrollPane.getViewport().add(this.msgTextArea, null);
	this.msgTextAreaScrollPane.getVerticalScrollBar().setFocusable(false);
	// Reply status "3" or "2" also disables the assignee field and hides the finder, as the
	// CONSOLE branch does for "3".
	if (status.getReplyStatus().equalsIgnoreCase("3") || status.getReplyStatus().equalsIgnoreCase("2"))
	{
	    // Waiting on system/user - Do not allow forwarding messages to a user if already on
	    // pending reply
	    this.fldAssignToUser.setEnabled(false);
	    this.btnUserFinder.setVisible(false);
	}
	this.fldAssignToUser.requestFocus();

	showHistory(status);

	// Read-only unless full status rights on the host
	if (hostRecord == null || hostRecord.getStatusRights() != 2)
	    setDialogToReadOnlyMode(null, this.okButton);

	// Only the first call shows the dialog centered; later calls, such as from refresh, update it
	// in place.
	if (!isShowing())
	{
	    showCentered();
	}
    }

    /**
     * On a worker, re-reads the status from the host's StatusDM by object ID and runs showStatus
     * again with the same host record; if anything fails the dialog is cancelled. Nothing happens
     * before a status is loaded.
     */
    public void refresh()
    {
	if (this.status != null)
	{
	    SwingWorkerTarget propWorker = new SwingWorkerTarget()
	    {
		@Override
		public void construct()
		{
		    ProductIID hostPIID = new ProductIID(StatusPropertiesDialog.this.status.getHostProductIID());
		    try
		    {
			StatusDM statusDM = NetworkMRHelper.getStatusDM(hostPIID);
			StatusPropertiesDialog.this.status = statusDM.get(StatusPropertiesDialog.this.status.getObjectID());
			StatusPropertiesDialog.this.showStatus(StatusPropertiesDialog.this.hostRecord,
			        StatusPropertiesDialog.this.status);
		    }
		    catch (Exception ex)
		    {
			StatusPropertiesDialog.logger.debug("Caught exception while trying to refresh Status", ex);
			// The status item wasn't found on the host...
			// We will cancel the dialog
			StatusPropertiesDialog.this.cancelButtonAction();
		    }
		}
	    };

	    suspendAndRun(propWorker);
	}
    }

    /**
     * Runs the save on a worker: it reads the current host copy, settles assignee conflicts with
     * the user, then unassigns, replies, updates the ticket and notes, and assigns as needed. The
     * dialog closes only if no exception was caught.
     */
    private void okAction()
    {
	logger.trace("ticket, notes and assignTo ok action");
	if (this.status != null)
	{
	    SwingWorkerTarget ticketNotesWorker = new SwingWorkerTarget()
	    {
		// default to force assignTo
		int howtoassign = 0;
		// Index chosen in the replace-or-append prompt (0 replace, 1 append, 2 cancel, -1 closed),
		// also passed to updateTicketNotes; it stays 0 when no prompt is shown.
		int howtosave = 0;
		// Cleared by either catch block, so finished keeps the dialog open for the user to correct
		// the input.
		boolean noerror = true;

		@Override
		public void construct()
		{
		    try
		    {
			// Ticket and notes start as changed and are cleared when they match; the assignee
			// starts unchanged and is set by the checks below.
			boolean ticketChanged = true;
			boolean notesChanged = true;
			boolean assignToChanged = false;
			boolean replyEntered = false;
			StatusDM statusDM = StatusPropertiesDialog.this.hostRecord.getStatusDM();
			Status currentStatus = null;

			try
			{
			    // On failure the error is logged and currentStatus stays null, which skips the
			    // conflict check.
			    currentStatus = statusDM.get(StatusPropertiesDialog.this.status.getObjectID());
			}
			catch (Exception ex)
			{
			    String errorText = "Error retrieving Current Status with OID "
			    + StatusPropertiesDialog.this.status.getObjectIDInt();
			    StatusPropertiesDialog.logger.error(errorText);
			}
			// Conflict: the host has a non-empty assignee other than the one loaded, and the user
			// edited the field. For example, loaded USERA, host now USERB, field USERC opens the
			// prompt.
			if (currentStatus != null
			&& !currentStatus.getAssignedTo().isEmpty()
			&& !StatusPropertiesDialog.this.savedAssignToUser.equals(currentStatus.getAssignedTo())
			&& !StatusPropertiesDialog.this.savedAssignToUser
			.equals(StatusPropertiesDialog.this.fldAssignToUser.getText()))
			{
			    assignToChanged = true;
			    Object[] options =
			    { rbh.getText("replace"), rbh.getText("cancel") };
			    this.howtoassign = JOptionPane.showOptionDialog(
			    StatusPropertiesDialog.this,
			    rbh.getText("already_assigned_to_user") + currentStatus.getAssignedTo(),
			    rbh.getText("replace_assigned_to_user"), JOptionPane.DEFAULT_OPTION,
			    JOptionPane.QUESTION_MESSAGE, null, // do not use a custom icon
			    options, // the titles of buttons
			    options[0]); // default button title
			    // Cancel puts the host's assignee back in the field and drops the assignee change.
			    if (this.howtoassign == 1)
			    {
				StatusPropertiesDialog.this.fldAssignToUser.setText(currentStatus.getAssignedTo());
				assignToChanged = false;
			    }
			}
			// Check for blank userAction
			if ((StatusPropertiesDialog.this.status.getAssignedTo() != null)
			        && (StatusPropertiesDialog.this.status.getAssignedTo().length() > 0))
			{

			    if (StatusPropertiesDialog.this.fldAssignToUser.getText().length() == 0)
			    {
				// Unassign since user is now blank
				try
				{
				    StatusAM statusAM = StatusPropertiesDialog.this.hostRecord.getStatusAM();
				    statusAM.unassign(StatusPropertiesDialog.this.status.getAssignedTo(),
				            StatusPropertiesDialog.this.status);
				    // set status setAssignedTo to "" (no user ID!!)
				    StatusPropertiesDialog.this.status.setAssignedTo("");
				    assignToChanged = true;
				}
				catch (Exception e)
				{
				    logger.debug("checkForBlankUserAction Exception", e);
				    throw e;
				}
			    }
			    else if ((this.howtoassign == 0)
			            && (StatusPropertiesDialog.this.status.getAssignedTo().compareToIgnoreCase(
			                    StatusPropertiesDialog.this.fldAssignToUser.getText().trim()) != 0))
			    {
				assignToChanged = true;
			    }
			}
			else
			// save/send to user
			{
			    // The status had no assignee, so any entered name is a new assignment.
			    if (StatusPropertiesDialog.this.fldAssignToUser.getText().length() > 0)

			    {
				assignToChanged = true;
			    }
			}
			// If a reply is entered do a reply...
			if (StatusPropertiesDialog.this.status.getReplyStatus().equalsIgnoreCase("1"))
			{
			    String editItem = (String) StatusPropertiesDialog.this.replyCoBox.getEditor().getItem();
			    if (editItem.length() > 0)
			    {
				StatusPropertiesDialog.this.replyButtonAction();
				replyEntered = true;
			    }
			}
			// Check for ticket/notes update
			String orgTicket = StatusPropertiesDialog.this.status.getTicket();
			String orgNotes = StatusPropertiesDialog.this.status.getNotes();
			if (orgTicket != null)
			{
			    if (orgTicket.compareTo(StatusPropertiesDialog.this.fldTicket.getText().trim()) == 0)
			    {
				ticketChanged = false;
			    }
			}
			else
			{
			    if (StatusPropertiesDialog.this.fldTicket.getText().length() == 0)
			    {
				ticketChanged = false;
			    }
			}
			if (orgNotes != null)
			{
			    if (orgNotes.compareTo(StatusPropertiesDialog.this.notesTA.getText().trim()) == 0)
			    {
				notesChanged = false;
			    }
			}
			else
			{
			    if (StatusPropertiesDialog.this.notesTA.getText().length() == 0)
			    {
				notesChanged = false;
			    }
			}

			if (ticketChanged || notesChanged)
			{
			    // Check for replace/append if not already reassigning (howtoassign = 0)
			    if (!assignToChanged && (this.howtoassign == 1))
			    {
				Object[] options =
				{ rbh.getText("replace"), rbh.getText("append"), rbh.getText("cancel") };
				this.howtosave = JOptionPane.showOptionDialog(StatusPropertiesDialog.this,
				        rbh.getText("replace_or_append_notes"),
				        rbh.getText("replace_or_append_notes"), JOptionPane.DEFAULT_OPTION,
				        JOptionPane.QUESTION_MESSAGE, null, // do not use a custom icon
				        options, // the titles of buttons
				        options[0]); // default button title

			    }
			    // Cancel or closing the prompt skips the ticket and notes update.
			    if ((this.howtosave != 2) && (this.howtosave != JOptionPane.CLOSED_OPTION))
			    {
				// storing trimmed info prior to calling update notes
				StatusPropertiesDialog.this.status.setTicket(StatusPropertiesDialog.this.fldTicket
				        .getText().trim());
				StatusPropertiesDialog.this.status.setNotes(StatusPropertiesDialog.this.notesTA
				        .getText().trim());
				if (StatusPropertiesDialog.logger.isTraceEnabled())
				{
				    StatusPropertiesDialog.logger.trace("Ticket "
				            + StatusPropertiesDialog.this.fldTicket.getText().trim());
				    StatusPropertiesDialog.logger.trace("Notes "
				            + StatusPropertiesDialog.this.notesTA.getText().trim());
				    StatusPropertiesDialog.logger.trace("AssignToUser "
				            + StatusPropertiesDialog.this.fldAssignToUser.getText());
				}

				try
				{
				    StatusAM statusAM = StatusPropertiesDialog.this.hostRecord.getStatusAM();
				    // The host merges the text according to howsave; if the call fails, the whole
				    // status, which already holds the trimmed ticket and notes, is saved through
				    // StatusDM.
				    statusAM.updateTicketNotes(StatusPropertiesDialog.this.status,
				            StatusPropertiesDialog.this.fldTicket.getText(),
				            StatusPropertiesDialog.this.notesTA.getText(), this.howtosave);
				}
				catch (Exception e)
				{
				    // save all fields by default
				    logger.trace("updateTicketNotes does not exist on Host "
				            + StatusPropertiesDialog.this.hostRecord.getName());
				    statusDM.save(StatusPropertiesDialog.this.status);
				}

			    }
			}

			// The assignment names the host record's user as the one assigning and the field text
			// as the assignee.
			StatusAM statusAM = StatusPropertiesDialog.this.hostRecord.getStatusAM();
			if (assignToChanged)
			{
			    statusAM.assign(StatusPropertiesDialog.this.hostRecord.getUserName(),
			            StatusPropertiesDialog.this.fldAssignToUser.getText(),
			            StatusPropertiesDialog.this.status);
			}
			// The selected tab's status table is reloaded only when something was sent to the
			// host.
			if (ticketChanged || notesChanged || assignToChanged || replyEntered)
			{
			    // Reload the status table to show the updated values
			    StatusPropertiesDialog.this.statusCenter.selectedTab.statusTable.reload();
			}
		    }
		    catch (IllegalArgumentException e)
		    {
			// Argument errors are shown with their localized message.
			ThrowableDialog.showThrowable(StatusPropertiesDialog.this, rbh.getMsg("title"),
			        e.getLocalizedMessage(), e);
			this.noerror = false;
		    }
		    catch (Exception e)
		    {
			String newmessage = "";
			// Messages ending in "does not exist." are shown as "User Profile " followed by the
			// message text after its first 18 characters.
			if (e.getMessage().endsWith("does not exist."))
			{
			    newmessage = "User Profile " + e.getMessage().substring(18);
			    ThrowableDialog.showThrowable(StatusPropertiesDialog.this, rbh.getMsg("title"),
			            newmessage, e);
			}
			else
			{
			    ThrowableDialog.showThrowable(StatusPropertiesDialog.this, rbh.getMsg("title"),
			            e.getMessage(), e);
			}
			this.noerror = false;
		    }
		}

		@Override
		public void finished()
		{
		    if (this.noerror)
		    {
			// Closes through the superclass cancel action once the save has finished without
			// error.
			StatusPropertiesDialog.super.cancelButtonAction();
		    }
		}
	    };

	    suspendAndRun(ticketNotesWorker);
	}
    }

    /**
     * Acknowledges the shown status through the status center, once per dialog.
     */
    private void acknowledgeButtonAction()
    {
	logger.trace("user clicked acknowledge...");
	if ((this.status != null) && (!this.ackowledgeActionPerformed))
	{
	    this.ackowledgeActionPerformed = true;
	    this.statusCenter.acknowledgeAction(this.status);
	}
    }

    /**
     * Sends the reply chosen in the combo through the status center.
     */
    private void replyButtonAction()
    {
	if (this.status != null)
	{
	    logger.trace("user clicked reply...");
	    if (this.replyCoBox.getSelectedIndex() != -1)
	    {
		// some item is selected...
		// Are we waiting on multiple choice reply
		String reply = (String) this.replyCoBox.getSelectedItem();
		// A choice containing "-", such as 1-5, is treated as a range: the user types a value, and
		// an empty or cancelled input sends nothing.
		if ((reply.length() > 0) && (reply.indexOf("-") != -1))
		{
		    // popup dialog for user to enter reply within the range
		    String selectedReply = JOptionPane.showInputDialog(this,
			    StatusPropertiesDialog.rbh.getMsg("range_reply", reply), StatusPropertiesDialog.rbh
			    .getMsg("reply_entry_title"), JOptionPane.QUESTION_MESSAGE);
		    if ((selectedReply != null) && (selectedReply.length() > 0))
		    {
			this.replyCoBox.setSelectedItem(reply);
			logger.trace("Replying with reply option: " + selectedReply);
			this.statusCenter.replyAction(this.status, selectedReply);
		    }
		}
		else
		{
		    logger.trace("Replying with reply option: " + reply);
		    // Other choices, including *DEFAULT and the blank item, are sent as they stand.
		    this.statusCenter.replyAction(this.status, reply);
		}
	    }
	    else
	    {
		// An editable combo reports index -1 for typed text that matches no item; that text is
		// added to the list and sent, and an empty entry shows an error instead.
		String editItem = (String) this.replyCoBox.getEditor().getItem();
		if (editItem.length() > 0)
		{
		    this.replyCoBox.addItem(editItem);
		    this.replyCoBox.setSelectedItem(editItem);
		    logger.trace("Replying with reply option: " + editItem);
		    this.statusCenter.replyAction(this.status, editItem);
		}
		else
		{
		    JOptionPane.showMessageDialog(this, rbh.getText("a_reply_value_is_required"),
			    rbh.getMsg("acknowledge_tab_title"), JOptionPane.ERROR_MESSAGE);
		}
	    }
	}
    }

    /**
     * Sets the row's height to the minimum height the wrapping renderer needs for that row's
     * action text in column 1.
     */
    public void resizeRow(int row)
    {
	Component cellRenderer = this.wrappingTextTableCellRenderer.getTableCellRendererComponent(this.historyTable,
	        this.historyTable.getValueAt(row, 1), false, false, row, 1);

	int idealRowHeight = cellRenderer.getMinimumSize().height;

	this.historyTable.setRowHeight(row, idealRowHeight);
    }

    /**
     * Called from the history panel's first paint after a load, once the table has its width.
     */
    public void resizeAllRows()
    {
	int i = 0;

	int rc = this.historyTable.getRowCount();

	for (i = 0; i < rc; i++)
	{
	    resizeRow(i);
	}
    }

    /**
     * Table model backed by the loaded StatusHistory array instead of DefaultTableModel's row
     * vectors; every column is reported as String.
     */
    private class HistoryTableModel extends DefaultTableModel implements SpecialCopyToClipboard
    {
	private static final long serialVersionUID = 3135188165617715739L;
	private StatusHistory[] histories = null;

	public HistoryTableModel()
	{
	    setColumnIdentifiers(StatusPropertiesDialog.historyTableColNames);
	}

	@Override
	public Class getColumnClass(int col)
	{
	    return String.class;
	}

	@Override
	public int getRowCount()
	{
	    // Before the first load there are no histories, so the table is empty.
	    if (this.histories == null)
	    {
		return 0;
	    }
	    return this.histories.length;
	}

	@Override
	public Object getValueAt(int row, int col)
	{
	    Object retval = null;

	    // A row beyond the array or a column other than 0 or 1 yields null.
	    if ((this.histories != null) && (row < this.histories.length))
	    {
		switch (col)
		{
		    case 0:
			// Date/time
			retval = StatusPropertiesDialog.this.localizedRenderer.doFormat(this.histories[row]
			        .getEventDateTime());
			break;
		    case 1:
			// Action
			retval = this.histories[row].getText();
			break;
		}
	    }
	    return retval;
	}

	/**
	 * Replaces the rows and fires a data change so the table queries the row count and cells
	 * again.
	 */
	public void setHistories(StatusHistory[] histories)
	{
	    this.histories = histories;
	    fireTableDataChanged();
	}

	/**
	 * Copied text is the same formatted date or action text the table shows.
	 */
	public String getClipboardTextAt(int row, int column)
	{
	    return getValueAt(row, column).toString();
	}
    }
}
