package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.ISortableTableListener;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.SortableTableEvent;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.HSSwingWorker;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.dataset.DataSetClosedException;
import com.elratia.common.core.access.dataset.DataSetWithAttributes;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Product;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.dm.StatusDM;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This represents one tab in the NET Status Center window.
 */
public abstract class AbstractStatusPane extends JSplitPane implements ISortableTableListener {
	// initial height if user hasn't done anything yet (hasn't set a preference)
	private static final int DEFAULT_DETAILS_PANE_HEIGHT = 120;

	public JMenu serverMenu = null;
	private MouseListener statusBarTipListener = null;

	/** Our resource bundle handler, from which local messages are taken. */
	protected static ResourceBundleHandler rbh = null;

	/** The logging manager. */
	protected Logger logger = null;

	static SortField DEFAULT_SORT_FIELD = new GenericSortField(Status.SORT_HOST_DATE_TIME, SortField.SORT_DESCENDING);

	protected SortableStatusTable statusTable = null;

	/**
	 * The table is added to a scroll pane so the headers always stay with the table
	 */
	protected JScrollPane statusTablePane = null;

	/**
	 * Used to display details about selected statuses.
	 */
	protected DetailsPane detailsPane = null;

	/**
	 * Used to view and modify details about selected statuses.
	 */
	protected StatusPropertiesDialog spd = null;

	/**
	 * The context menu that is shown when the user right-clicks selected statuses.
	 */
	protected ContextMenu contextMenu = null;

	/**
	 * A reference to the Status Center window. Some actions are triggered by events on objects found in the status center window, and
	 * we need to communicate in reverse.
	 */
	protected NETStatusCenter statusCenter = null;

	protected StatusCenterTableModel tableModel = null;
	protected ListSelectionModel statusSelectionModel = null;

	protected SortField initialSortField = null;

	/**
	 * This is used for rendering the date/time column appropriately.
	 */
	protected LocalizedRenderer localizedRenderer;

	/**
	 * How big the table contents were on the last load. If this number is larger than the number of rows actually in the table, it
	 * means that the load was truncated.
	 */
	protected int sizeBeforeTruncation;

	/** This is used to keep track of the rows that we are in the process of deleting. */
	private HashSet dirtySet;

	boolean alreadyPainted = false;

	protected boolean tableReloading;
	protected boolean showDetails = true;

	/*
	 * Selects the "loading..." rather than the "reloading..." status bar text; cleared when a reload finishes.
	 */
	protected volatile boolean isLoading = false;
	protected boolean fullReload = false;

	protected boolean allSameReply = true;
	protected boolean allEscalatable = true;
	protected boolean allDeletable = true;
	protected boolean someUnacknowledged = false;
	protected boolean someAssigned = false;
	protected boolean allRepliable = true;

	protected boolean assignToMe = false;
	protected boolean assignToUser = false;
	protected boolean tabAllowDelete = false;
	protected boolean serverMenuEnable = false;

	protected int restoredSplitPaneSize = -1;
	String[] statusReplyOptions = null;

	/**
	 * The table needs to keep track of which row we should select as soon as the reload is finished.
	 */
	private int rowToSelectAfterReload;

	public AbstractStatusPane(final NETStatusCenter statusCenter) {
		this.statusCenter = statusCenter;

		this.localizedRenderer = statusCenter.getDateRenderer();

		this.dirtySet = new HashSet();

		rbh = ResourceBundleHandler.getHandler(this.getClass().getName());
		this.logger = LogManager.getLogger(this.getClass().getName());

		// This will be the name of the tab.
		setName(rbh.getMsg("title"));

		setOrientation(JSplitPane.VERTICAL_SPLIT);

		addComponentListener(new ComponentAdapter() {
			public void componentResized(final ComponentEvent ev) {

				// A resize weight of 1 gives all extra height to the table and keeps the details
				// pane at its size.
				setResizeWeight(1);

				//
				// The resizing we do here will cause the table to consume the remaining horizontal space in the dialog.
				//
				maximizeTableColumn(rbh.getStdMsg("col_text"));
			}
		});
	}

	/**
	 * Returns the fullReload.
	 * 
	 * @return boolean
	 */
	public boolean isFullReload() {
		return fullReload;
	}

	/**
	 * Sets the fullReload.
	 * 
	 * @param fullReload
	 *            The fullReload to set
	 */
	public void setFullReload(final boolean fullReload) {
		this.fullReload = fullReload;
	}

	abstract void getAndShowStatuses();

	abstract void getAndShowStatuses(SortField newSortField);

	protected void closeDataSet() {
		this.tableModel.closeDataSet();
	}

	protected void checkIfTruncated(final DataSet ds) throws DataSetException {
		int realSize = ds.size();

		if (ds instanceof DataSetWithAttributes) {
			final DataSetWithAttributes withAttrs = (DataSetWithAttributes) ds;
			// The server's pre-truncation count overrides ds.size() when present; otherwise the
			// visible size is used.
			final Integer sizeAttr = (Integer) withAttrs.getAttribute("SIZE_BEFORE_TRUNCATION");

			if (sizeAttr != null)
				realSize = sizeAttr.intValue();
		}

		// Adds instead of assigning, so several data sets loaded into one table are summed;
		// reloadStarted() and refresh() clear the count before each load.
		this.sizeBeforeTruncation += realSize;
	}

	protected void clearTable() {
		this.tableModel.closeDataSet();
		this.tableModel.setDataSet(null);
		this.statusTable.setProducer(null);
	}

	protected Status getSelectedStatus() {
		Status status = null;
		// Returns a status only for a settled selection of exactly one row; a multiple selection
		// or a failed read gives null.
		if (!statusSelectionModel.getValueIsAdjusting()) {
			final int min = statusSelectionModel.getMinSelectionIndex();
			if ((min == statusSelectionModel.getMaxSelectionIndex()) && (min != -1)) {
				try {
					status = (Status) tableModel.get(min);
				} catch (Exception ex) {
					status = null;
				}
			}
		}

		return status;
	}

	protected Status[] getStatuses(final int[] rows) throws BadDataException, DataSetException {
		Status[] statuses = null;

		// An empty row array returns null, not an empty array.
		if (rows.length > 0) {
			statuses = new Status[rows.length];
			for (int i = 0; i < rows.length; i++) {
				statuses[i] = (Status) this.tableModel.get(rows[i]);
			}
		}

		return statuses;
	}

	protected Status getStatus(final int row) throws BadDataException, DataSetException {
		// A row of -1 means no row and returns null.
		if (row > -1) {
			return (Status) this.tableModel.get(row);
		}

		return null;
	}

	boolean hasDataSource() {
		return this.statusTable.getProducer() != null;
	}

	protected void setRestoredSplitPaneSize(final int size) {
		restoredSplitPaneSize = size;
	}

	// Use the restored divider location if there is one, otherwise leave
	// the default height for the details pane.
	protected int getSplitDividerLocationSize() {
		// -1 means no divider location was restored, so the default details height is used.
		if (restoredSplitPaneSize != -1) {
			return restoredSplitPaneSize;
		}

		// Otherwise compute based on the actual 'size' of the screen for the current tab
		return getSize().height - DEFAULT_DETAILS_PANE_HEIGHT;
	}

	/**
	 * This fires a tableDataChanged event on the table model.
	 */
	void prefsUpdated() {
		this.tableModel.fireTableDataChanged();
	}

	/**
	 * Refresh the table and details pane. The selected status may be deleted or changed by another user.
	 */
	void refresh() {
		// The selected row is saved so reloadFinished() can select the same row number again.
		this.rowToSelectAfterReload = this.statusTable.getSelectedRow();
		clearTruncatedCount();
		clearDirtyRows();

		// A full reload goes through the Status Center and then clears the flag, so the next
		// refresh only reloads this table.
		if (this.fullReload) {
			this.statusCenter.refresh(true);

			this.fullReload = false;
		} else {
			// go ahead and do a reload of the table
			if (this.statusTable.getProducer() != null)
				this.statusTable.reload();
		}

	}

	void refreshPropertiesDialog() {
		if ((this.spd != null) && this.spd.isVisible())
			this.spd.refresh();
	}

	abstract void restoreSettings(IApplicationConfigManager cm);

	abstract void saveSettings(IApplicationConfigManager cm);

	void setShowDetails(final boolean showDetails) {
		this.showDetails = showDetails;

		if (this.detailsPane != null) {
			if (showDetails) {
				this.setBottomComponent(this.detailsPane);
				// The 120 pixel minimum keeps the details pane from being collapsed by the
				// divider.
				this.detailsPane.setMinimumSize(new Dimension(0, 120));
				updateDetailsDisplay();
				this.setDividerLocation(getSplitDividerLocationSize());
			} else {
				this.detailsPane.setMinimumSize(null);
				this.detailsPane.showDetails(null);

				// The details pane is cleared before removal, so it shows nothing when it is added
				// back.
				this.remove(this.detailsPane);
			}
		}
	}

	boolean getShowDetails() {
		return this.showDetails;
	}

	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);

		this.statusTable.setEnabled(enabled);
		this.statusTablePane.setEnabled(enabled);

		if (this.detailsPane != null)
			this.detailsPane.setEnabled(enabled);
	}

	protected abstract void buildGUI();

	protected JScrollPane createTable() {
		MouseListener tableMouseListener = null;
		KeyListener tableKeyListener = null;
		ColumnDefinition[] colDefs = null;

		// The column set and table model depend on the concrete tab; any other subclass leaves
		// them null and setColumnDefinitions() below would fail.
		if (this instanceof AllHostsPane) {
			colDefs = new ColumnDefinition[8];

			final ColorCodedColumnRenderer renderer = new ColorCodedColumnRenderer();

			colDefs[0] = new ColumnDefinition(rbh.getStdMsg("col_type"), 50, true);
			colDefs[1] = new ColumnDefinition(rbh.getStdMsg("col_text"), 330, true, renderer);
			colDefs[2] = new ColumnDefinition(rbh.getStdMsg("col_node"), 80, true, renderer);
			colDefs[3] = new ColumnDefinition(rbh.getStdMsg("col_status"), 90, true, renderer);
			colDefs[4] = new ColumnDefinition(rbh.getStdMsg("col_when_rcvd"), 130, true, renderer);
			// The date column's renderer is replaced with a wrapper that greys out dirty rows over
			// the localized date renderer.
			colDefs[4].setRenderer(new DirtyRendererWrapper(this.localizedRenderer));
			colDefs[5] = new ColumnDefinition(rbh.getStdMsg("col_assigned_to"), 90, true, renderer);
			colDefs[6] = new ColumnDefinition(rbh.getStdMsg("col_product"), 110, true, renderer);
			colDefs[7] = new ColumnDefinition(rbh.getStdMsg("col_host"), 120, true, renderer);
			this.tableModel = new AllHostsStatusCenterTableModel(this.statusCenter);
		} else if (this instanceof MyStatusesPane) {
			colDefs = new ColumnDefinition[7];

			final ColorCodedColumnRenderer renderer = new ColorCodedColumnRenderer();

			colDefs[0] = new ColumnDefinition(rbh.getStdMsg("col_type"), 50, true);
			colDefs[1] = new ColumnDefinition(rbh.getStdMsg("col_text"), 330, true, renderer);
			colDefs[2] = new ColumnDefinition(rbh.getStdMsg("col_node"), 80, true, renderer);
			colDefs[3] = new ColumnDefinition(rbh.getStdMsg("col_status"), 90, true, renderer);
			colDefs[4] = new ColumnDefinition(rbh.getStdMsg("col_when_rcvd"), 130, true, renderer);
			colDefs[4].setRenderer(new DirtyRendererWrapper(this.localizedRenderer));
			colDefs[5] = new ColumnDefinition(rbh.getStdMsg("col_product"), 110, true, renderer);
			colDefs[6] = new ColumnDefinition(rbh.getStdMsg("col_host"), 120, true, renderer);
			this.tableModel = new MyStatusesStatusCenterTableModel(this.statusCenter);
		} else if (this instanceof FilteredPane) {
			colDefs = new ColumnDefinition[7];

			colDefs[0] = new ColumnDefinition(rbh.getStdMsg("col_type"), 50, true);
			colDefs[1] = new ColumnDefinition(rbh.getStdMsg("col_text"), 330, true, new ColorCodedColumnRenderer());
			colDefs[2] = new ColumnDefinition(rbh.getStdMsg("col_node"), 120, true);
			colDefs[3] = new ColumnDefinition(rbh.getStdMsg("col_status"), 90, true);
			colDefs[4] = new ColumnDefinition(rbh.getStdMsg("col_when_rcvd"), 190, true);
			colDefs[4].setRenderer(new DirtyRendererWrapper(this.localizedRenderer));
			colDefs[5] = new ColumnDefinition(rbh.getStdMsg("col_assigned_to"), 90, true);
			colDefs[6] = new ColumnDefinition(rbh.getStdMsg("col_product"), 110, true);
			this.tableModel = new FilteredStatusCenterTableModel(this.statusCenter);
		}

		this.tableModel.setColumnDefinitions(colDefs);

		this.statusTable = new SortableStatusTable(this.tableModel, this);
		this.statusTable.setSuspendOnReload(true, this.statusCenter);
		this.statusTable.addSortableTableListener(this);
		resizeTableColumnsToFit();

		this.statusTable.setDisplayOnlyMode(true);

		this.statusSelectionModel = this.statusTable.getSelectionModel();

		this.contextMenu = new ContextMenu(this.statusCenter);

		this.statusSelectionModel.addListSelectionListener(new TableListSelectionListener());

		tableMouseListener = new MouseAdapter() {
			public void mouseClicked(final MouseEvent ev) {
				if (ev.getButton() == MouseEvent.BUTTON1) {
					if (ev.getClickCount() == 2) {
						final int row = statusTable.rowAtPoint(ev.getPoint());
						// Double-clicking a row waiting for deletion does nothing.
						if (isDirtyRow(row)) {
							return;
						}
						showSelectedStatusProperties();
						ev.consume();
					}
				} else {
					checkMenuTrigger(ev);
				}
			}

			public void mousePressed(final MouseEvent ev) {
				checkMenuTrigger(ev);
			}

			public void mouseReleased(final MouseEvent ev) {
				checkMenuTrigger(ev);
			}

			private void checkMenuTrigger(final MouseEvent ev) {
				if (ev.isPopupTrigger()) {

					// With no selection or a single selection, the right-clicked row becomes the
					// selection; a multiple selection is kept so the menu acts on all of it.
					if (statusSelectionModel.getMinSelectionIndex() == statusSelectionModel.getMaxSelectionIndex()) {
						int row = statusTable.rowAtPoint(ev.getPoint());
						if (isDirtyRow(row)) {
							return;
						}
						statusSelectionModel.setSelectionInterval(row, row);
					}

					contextMenu.show(ev.getComponent(), ev.getX(), ev.getY());
				}
			}
		};

		tableKeyListener = new KeyAdapter() {
			public void keyPressed(final KeyEvent ev) {
				System.out.println("=== KeyEvent ev " + ev);
				switch (ev.getKeyCode()) {
				case KeyEvent.VK_DELETE:
					if (statusCenter.deleteAction.isEnabled()) {
						statusCenter.deleteAction.actionPerformed(null);
					}
					ev.consume();
					break;
				case KeyEvent.VK_ENTER:
					showSelectedStatusProperties();
					ev.consume();
					break;
				case KeyEvent.VK_PAGE_DOWN:
					if (ev.isControlDown()) {
						statusCenter.showNextTab();
						ev.consume();
					}
					break;
				case KeyEvent.VK_PAGE_UP:
					if (ev.isControlDown()) {
						statusCenter.showPreviousTab();
						ev.consume();
					}
					break;
				case KeyEvent.VK_F10:
					if (ev.isShiftDown()) {
						int rowSelected = statusSelectionModel.getMinSelectionIndex();
						if (rowSelected != -1) {
							// Shift+F10 opens the context menu at the first selected row, column
							// 1, as the keyboard equivalent of a right-click.
							Rectangle loc = statusTable.getCellRect(rowSelected, 1, false);
							ev.consume();
							contextMenu.show(ev.getComponent(), loc.x, loc.y);
						}
					}
					break;
				default:
					break;
				}
			}
		};

		// Clicking on the header resizes the table appropriately.
		this.statusTable.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseReleased(final MouseEvent ev) {

				// The text column is widened only when the table is narrower than the visible area
				// after a header drag or click.
				if (statusTable.getWidth() < AbstractStatusPane.this.statusTablePane.getViewportBorderBounds().width) {
					maximizeTableColumn(rbh.getStdMsg("col_text"));
				}
			}
		});

		TableUtilities.addCopyMenuToTable(this.statusTable, this.contextMenu, tableMouseListener, tableKeyListener, true);

		this.serverMenu = new JMenu(NETStatusCenter.rbh.getStdMsg("menu_server"));
		this.serverMenu.addMouseListener(this.statusBarTipListener);

		this.serverMenu.setMnemonic(NETStatusCenter.rbh.getStdMsg("menu_server_mnemonic").charAt(0));

		this.statusCenter.setupServerMenu(this.serverMenu);

		// add the server menu to the contextMenu
		this.contextMenu.addSeparator();
		this.contextMenu.add(this.serverMenu);

		return new JScrollPane(this.statusTable);
	}

	/**
	 * This causes the details pane to show the status associated with the row selected. If two or more rows are selected, the details
	 * pane is cleared. The details are obtained in a background thread and put on screen when done.
	 */
	private void updateDetailsDisplay() {
		if (!this.showDetails || this.detailsPane == null)
			return;

		HSSwingWorker worker = new HSSwingWorker() {
			private Status status;

			public Object construct() {
				// Put the read operation in the background (off the event dispatch thread).
				status = getSelectedStatus();

				return null;
			}

			public void finished() {
				detailsPane.showDetails(status);
			}
		};

		worker.start();
	}

	protected void checkSelectionStatus() {
		// don't do any server menu processing if we are reloading
		if (this.tableReloading) {
			return;
		}

		int mySelectedRows[] = this.statusTable.getSelectedRows();

		statusCenter.propertiesAction.setEnabled(mySelectedRows.length == 1);
		statusCenter.replyMenu.setEnabled(false);
		this.contextMenu.replyMenu.setEnabled(false);

		if (mySelectedRows.length == 0) {
			allSameReply = false;
			allEscalatable = false;
			allDeletable = false;
			someUnacknowledged = false;
			someAssigned = false;
			assignToMe = false;
			assignToUser = false;
			allRepliable = false;
			serverMenuEnable = false;
			setActions(false, mySelectedRows);
		} else if (mySelectedRows.length > 1) {
			allSameReply = true;
			allEscalatable = true;
			allDeletable = true;
			someUnacknowledged = true;
			someAssigned = true;
			// With several rows selected the actions are enabled optimistically without reading
			// each status; "assign to me" is still not offered on the My Statuses tab.
			assignToMe = (this instanceof MyStatusesPane) ? false : true;
			assignToUser = true;
			allRepliable = true;
			statusReplyOptions = null;
			setActions(true, mySelectedRows);
		} else if (this.hasDataSource()) {
			// Do the database call in the background, then do the GUI stuff in the event dispatch thread
			for (int i = 0; i < mySelectedRows.length; i++) {
				final int rowIndex = i;
				HSSwingWorker worker = new HSSwingWorker() {
					String firstStatusReplyOptionsString = null;

					private Object sendNullStatusBack() {
						statusCenter.propertiesAction.setEnabled(false);
						allSameReply = false;
						allEscalatable = false;
						allDeletable = false;
						someUnacknowledged = false;
						someAssigned = false;
						assignToMe = false;
						assignToUser = false;
						allRepliable = false;
						serverMenuEnable = false;
						setActions(false, mySelectedRows);
						return null;
					}

					public Object construct() {
						try {
							StatusDM statusDM = null;
							Status selSts = null;
							try {
								selSts = (Status) tableModel.get(mySelectedRows[rowIndex]);
							} catch (DataSetClosedException ex) {
								// If the parent frame is closing, the actions are reset without
								// asking; otherwise the user may choose to refresh. After a
								// refresh selSts stays null, so getHostRecord(null) either throws
								// or returns null and the actions are reset.
								if (statusCenter.getParentFrame().wasClosed()) {
									return sendNullStatusBack();
								} else {
									if (!DspMsgPane.showConfirmation(AbstractStatusPane.this, rbh.getStdMsg("dataset_closed"))) {
										return sendNullStatusBack();
									}
									refresh();
								}
							} catch (Exception ex) {
								AbstractStatusPane.this.logger.debug("Could not get the selected row.", ex);
								return sendNullStatusBack();
							}

							HostRecord curHost = null;
							try {
								curHost = tableModel.getHostRecord(selSts);
							} catch (Exception ex) {
								AbstractStatusPane.this.logger.debug("Could not find the host record.", ex);
								return sendNullStatusBack();
							}
							if (curHost == null) {
								AbstractStatusPane.this.logger.debug("Could not the Host " + getHostID(selSts) + "for the selected status.  ");
								return sendNullStatusBack();
							}

							statusDM = curHost.getStatusDM();
							if (statusDM == null) {
								AbstractStatusPane.this.logger.debug("Could not find a Status Data Manager for the Host.");
								return sendNullStatusBack();
							}

							Status dbStatus = null;
							try {
								dbStatus = statusDM.get(selSts.getObjectID());
							} catch (final NoDataException ex) {
								ThrowableDialog.showThrowable(statusCenter, rbh.getStdMsg("record_not_found"), rbh.getStdMsg("the_status_record_may_have_been_deleted"), ex);
								AbstractStatusPane.this.logger.debug("Record not found.  May have been removed by another user.", ex);
								return sendNullStatusBack();
							} catch (Exception ex) {
								AbstractStatusPane.this.logger.debug("Couldn't get the current selected status.", ex);
								return sendNullStatusBack();
							}

							// Reset values before checking status
							allSameReply = true;
							allEscalatable = true;
							allDeletable = true;
							someUnacknowledged = false;
							someAssigned = false;
							allRepliable = true;

							return dbStatus;
						} catch (Exception ex) {
							ThrowableDialog.showThrowable(statusCenter, rbh.getStdMsg("status_center_error"), ex);
							AbstractStatusPane.this.logger.debug("Exception in checkSelectionStatus()!", ex);
							return sendNullStatusBack();
						}
					}

					public void finished() {
						// construct() returns null whenever sendNullStatusBack() ran, so a null
						// here means the actions were already disabled.
						Status status = (Status) get();

						if (status == null) {
							// The status could not be read; the actions were already reset.
							return;
						}

						HostRecord hostRecord = tableModel.getHostRecord(status);

						// Server menu enable/disable
						if (statusCenter.isItemBlocked("SERVER", hostRecord)) {
							// If status center has 'blocked' the server ID for this host then disable the server menu
							serverMenuEnable = false;
						} else {
							serverMenuEnable = true;
						}
						serverMenu.setEnabled(serverMenuEnable);

						// Any rights value other than 2 disables every status action for this host
						// through setActions() and returns.
						if (hostRecord.getStatusRights() != 2) {
							allSameReply = false;
							allEscalatable = false;
							allDeletable = false;
							allRepliable = false;
							someUnacknowledged = false;
							someAssigned = false;
							assignToMe = false;
							assignToUser = false;
							setActions(false, mySelectedRows);
							return;
						}

						// A status not waiting for a reply can be acknowledged only if it is
						// waiting for acknowledgement; otherwise it cannot be escalated.
						if (!status.getReplyStatus().equals("1")) {
							// if the status is already acknowledged, we can't escalate it.
							if (!someUnacknowledged && status.getAcknowledgedWaiting()) {
								someUnacknowledged = true;
							} else {
								allEscalatable = false;
							}
						}

						if (status.getReplyStatus().equals("1") || status.getAcknowledgedWaiting()) {
							// if a status is waiting for a reply,
							// then you can't delete it. Also if a
							// status has already been acknowledged you
							// cant delete it.
							allDeletable = false;

						}

						if (!someAssigned && status.isAssigned()) {
							someAssigned = true;
						}

						assignToMe = (status.getAssignedTo() == null) || !status.getAssignedTo().equals(hostRecord.getUserName());
						assignToUser = true;

						// Assignment is not available for host versions up to 10.
						if (hostRecord.getVersion() <= 10) {
							assignToMe = false;
							assignToUser = false;
							someAssigned = false;
						}

						// Reply options are recorded from the first repliable status; later
						// statuses with different or null options clear allSameReply, so the reply
						// menu is built without options.
						if (allRepliable && status.getReplyStatus() != null && status.getReplyStatus().equalsIgnoreCase("1")) {
							if (firstStatusReplyOptionsString == null) {
								// for the first time store the comma separated
								// string of reply options and the array of reply
								// options
								firstStatusReplyOptionsString = status.getReplyOptions();
								statusReplyOptions = status.getReplyOptionsList();
							} else {
								if ((allSameReply && (status.getReplyOptions() == null))
										|| (allSameReply && (status.getReplyOptions() != null) && !status.getReplyOptions().equals(firstStatusReplyOptionsString))) {
									allSameReply = false;
								}
							}

						} else {
							allRepliable = false;
						}

						if (allEscalatable) {
							hostRecord = tableModel.getHostRecord(status);

							Product product = hostRecord.getProduct(status.getProductName());
							if (product != null) {
								if (!isStatusEscalatable(status, product)) {
									allEscalatable = false;
								}

							} else {
								allEscalatable = false;
							}
						}

						setActions(false, mySelectedRows);
					}
				};
				worker.start();
			}
		}
	}

	/**
	 * A convenience method for setting the enabled property of many global actions according to selection / rights / etc.
	 */
	private void setActions(final boolean allowDeleteable, int[] mySelectedRows) {
		// If all statuses are repliable, set up the reply menus; the reply
		// options are only shown when they are the same for all of them.
		if (allRepliable) {
			if (allSameReply) {
				statusCenter.setupReplyMenu(statusCenter.replyMenu, statusReplyOptions, true, true);
				statusCenter.setupReplyMenu(this.contextMenu.replyMenu, statusReplyOptions, true, true);
			} else {
				statusCenter.setupReplyMenu(statusCenter.replyMenu, null, true, true);
				statusCenter.setupReplyMenu(this.contextMenu.replyMenu, null, true, true);
			}

		}

		statusCenter.setupServerMenu(statusCenter.serverMenu);
		statusCenter.acknowledgeAction.setEnabled(someUnacknowledged);
		statusCenter.assignToAction.setEnabled(assignToUser);
		statusCenter.assignToMeAction.setEnabled(assignToMe);
		statusCenter.unassignAction.setEnabled(someAssigned);
		statusCenter.serverMenu.setEnabled(serverMenuEnable);
		statusCenter.escalateAction.setEnabled(allEscalatable);
		// Delete is allowed only on tabs that set tabAllowDelete. For a single selection it also
		// needs no unacknowledged status and every status deletable.
		if (tabAllowDelete) {
			if (!allowDeleteable) {
				statusCenter.deleteAction.setEnabled((mySelectedRows.length > 0) && !someUnacknowledged && allDeletable);
			} else {
				statusCenter.deleteAction.setEnabled(allDeletable);
			}
		} else {
			statusCenter.deleteAction.setEnabled(false);
		}

	}

	public boolean isStatusEscalatable(final Status status, final Product product) {
		if (!status.getAcknowledgedWaiting())
			return false;

		// A status can only be escalated if the product has at least one escalation channel
		// configured.
		if (!product.isSendAlertPage() && !product.isSendSNMPTrap() && !product.isSendSNMPv3Trap() && !product.isCallUserExitProgram()) {
			return false;
		}

		// otherwise go through all the checking.
		if (status.getSeverity().equals("10"))
			return product.isEscalateAttention();
		if (status.getSeverity().equals("20"))
			return product.isEscalateWarning();
		if (status.getSeverity().equals("30"))
			return product.isEscalateInformational();

		return false;
	}

	/**
	 * Construct a StatusPropertiesDialog and show it.
	 */
	protected void showSelectedStatusProperties() {
		final int minSel = this.statusSelectionModel.getMinSelectionIndex();
		final int mySelectedRows[] = this.statusTable.getSelectedRows();

		// Only one properties dialog may be open; spd stays non-null until the worker's finished()
		// clears it, so further requests are ignored in the meantime.
		if ((this.spd == null) && (minSel != -1) && (minSel == this.statusSelectionModel.getMaxSelectionIndex())) {
			SwingWorkerTarget propWorker = new SwingWorkerTarget() {
				Status status = null;
				StatusDM statusDM = null;

				public void construct() {
					try {
						status = (Status) AbstractStatusPane.this.tableModel.get(minSel);
						if (AbstractStatusPane.this.logger.isTraceEnabled())
							AbstractStatusPane.this.logger.trace("Refreshing Status object");

						HostRecord curHost = AbstractStatusPane.this.tableModel.getHostRecord(status);
						if (curHost == null) {
							AbstractStatusPane.this.logger.debug("Could not the Host " + getHostID(status) + "for the selected status.  ");
							return;
						}
						statusDM = curHost.getStatusDM();
						if (statusDM == null) {
							AbstractStatusPane.this.logger.debug("Could not find a Status Data Manager for the Host.");
							return;
						}
						try {
							// The status is reread from its host so the dialog shows current data
							// rather than the cached table row.
							status = statusDM.get(status.getObjectID());
						} catch (final NoDataException ex) {
							// The selected status could have been deleted
							// and the actions still need to be reset.
							AbstractStatusPane.this.allSameReply = false;
							AbstractStatusPane.this.allEscalatable = false;
							AbstractStatusPane.this.allDeletable = false;
							AbstractStatusPane.this.someUnacknowledged = false;
							AbstractStatusPane.this.someAssigned = false;
							AbstractStatusPane.this.allRepliable = false;
							AbstractStatusPane.this.serverMenuEnable = false;
							setActions(false, mySelectedRows);

							ThrowableDialog.showThrowable(AbstractStatusPane.this.statusCenter, rbh.getStdMsg("record_not_found"), rbh
									.getStdMsg("the_status_record_may_have_been_deleted"), ex);
							AbstractStatusPane.this.logger.debug("Record not found.  May have been removed by another user.", ex);
							status = null;
						} catch (Exception ex) {
							AbstractStatusPane.this.logger.debug("Couldn't get the current selected status.", ex);
							status = null;
						}
						// Reset values before checking status
						allSameReply = true;
						allDeletable = true;
						someUnacknowledged = false;
						someAssigned = false;
						allRepliable = true;
					} catch (Exception ex) {
						ThrowableDialog.showThrowable(statusCenter, rbh.getStdMsg("status_center_error"), ex);
						AbstractStatusPane.this.logger.debug("Exception getting Status for row #" + minSel, ex);
					}

					if (this.status != null) {
						final Status finalStatus = status;
						final HostRecord hostRecord = tableModel.getHostRecord(status);

						// allEscalatable comes from the last selection check, so it reflects the
						// status as of that check.
						spd = new StatusPropertiesDialog(statusCenter, allEscalatable);

						if (!AbstractStatusPane.this.statusCenter.wasClosed())
							spd.showStatus(hostRecord, finalStatus);
					}
				}

				public void finished() {
					spd = null;
				}
			};

			this.statusCenter.suspendAndRun(propWorker);
		}
	}

	private String getHostID(final Status status) {
		if (status != null)
			return status.getHostProductIID() + " ";
		else
			return "";
	}

	public int getSizeBeforeTruncation() {
		return this.sizeBeforeTruncation;
	}

	public void clearTruncatedCount() {
		this.sizeBeforeTruncation = 0;
	}

	public void clearDirtyRows() {
		this.dirtySet.clear();
	}

	public boolean isDirtyRow(final int row) {
		// Rows are stored as boxed Integers; the same boxing must be used in isDirtyRow() and
		// markDirtyRow() for the set lookups to match.
		return this.dirtySet.contains(new Integer(row));
	}

	public void markDirtyRow(final int row) {
		this.dirtySet.add(new Integer(row));

		// Don't let any funny business do anything with a
		// status that's waiting to get deleted.
		this.statusTable.getSelectionModel().removeSelectionInterval(row, row);
	}

	/**
	 * Performs intial resizing of the table columns so the header text is fully displayed. Also sets the minimum width for each table
	 * column.
	 * 
	 */
	protected void resizeTableColumnsToFit() {
		// Auto resizing is turned off so the column widths set here and in maximizeTableColumn()
		// are kept; the text column absorbs the spare width instead.
		this.statusTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		JTableHeader header = this.statusTable.getTableHeader();
		TableColumnModel columnModel = this.statusTable.getColumnModel();
		TableCellRenderer cellRenderer = header.getDefaultRenderer();
		int columnCount = columnModel.getColumnCount();

		for (int i = 0; i < columnCount; i++) {
			TableColumn col = columnModel.getColumn(i);
			JComponent headerRenderer = (JComponent) cellRenderer.getTableCellRendererComponent(this.statusTable, col.getHeaderValue(), false, false, -1, i);

			// The 12 pixels of padding keep the header text from being clipped. The minimum width
			// is the larger of that width and the preferred width.
			int idealWidth = headerRenderer.getMaximumSize().width + 12;

			if (idealWidth > col.getPreferredWidth())
				col.setMinWidth(idealWidth);
			else
				col.setMinWidth(col.getPreferredWidth());
		}
	}

	/**
	 * Increase the size of the given column just enough so that the table takes up the entire display area. If the column currently
	 * is big enough, no action is taken.
	 */
	void maximizeTableColumn(final String colLabel) {
		// This is deferred to the event thread so the table and viewport widths are read after
		// layout. For example, a 900 pixel viewport and an 820 pixel table widen the column by 80
		// pixels.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final int tableWidth = AbstractStatusPane.this.statusTable.getWidth();
				final int viewportWidth = AbstractStatusPane.this.statusTablePane.getViewportBorderBounds().width;

				if (tableWidth < viewportWidth) {
					final int difference = viewportWidth - tableWidth;
					final TableColumn col = AbstractStatusPane.this.statusTable.getColumn(colLabel);
					int colWidth = col.getWidth();

					// Don't go below the minimum width.
					colWidth += difference;
					// A column is never set below its minimum width.
					if (colWidth <= col.getMinWidth())
						colWidth = col.getMinWidth();

					col.setPreferredWidth(colWidth);
				}
			}
		});
	}

	public void reloadStarted(final SortableTableEvent ev) {
		this.tableReloading = true;
		// Listening is stopped while reloading and is restarted in reloadFinished(), but only on
		// the selected tab.
		this.statusCenter.stopListening();

		// clear the truncation info before we start
		clearTruncatedCount();
		clearDirtyRows();

		if (this.isVisible()) {
			if (isLoading)
				this.statusCenter.setStatusBarText(rbh.getStdMsg("loading..."));
			else
				this.statusCenter.setStatusBarText(rbh.getStdMsg("reloading..."));
		}

		ev.consume();
	}

	public void reloadFinished(final SortableTableEvent ev) {
		this.tableReloading = false;

		// Only the selected tab restores its selection, updates the status bar and restarts
		// listening; a reload of a hidden tab only clears the reloading flag and re-enables column
		// resizing below.
		if (this == this.statusCenter.selectedTab) {
			if (this.hasDataSource()) {
				final SortableTableEvent stev = ev;

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Select the first row if there is one.
						if (statusTable.getRowCount() > 0) {
							// select the same row number that was selected before the reload
							if ((rowToSelectAfterReload < 0) || (rowToSelectAfterReload >= statusTable.getRowCount()))
								rowToSelectAfterReload = 0;

							if (statusTable.getRowCount() > 0) {
								statusSelectionModel.setSelectionInterval(rowToSelectAfterReload, rowToSelectAfterReload);
								final Rectangle rect = statusTable.getCellRect(rowToSelectAfterReload, 0, false);
								statusTable.scrollRectToVisible(rect);
							}
						}

						statusTable.requestFocusInWindow();

						// A result of 1 counts as a successful load; any other result empties the
						// model and reports a failure.
						if (stev.getResult() == 1) {
							// sizeBeforeTruncation sums the sizes reported by every data set
							// loaded since the count was cleared, so it can exceed the row count
							// when the server cut the load short. For example, 500 shown of 1200
							// gives the truncated message.
							if (sizeBeforeTruncation > statusTable.getRowCount()) {
								AbstractStatusPane.this.statusCenter.setStatusBarText(rbh.getStdMsg("load_succeeded_truncated", new Integer(statusTable.getRowCount()),
										new Integer(sizeBeforeTruncation)));
							} else {
								AbstractStatusPane.this.statusCenter.setStatusBarText(rbh.getStdMsg("load_succeeded", new Integer(statusTable
										.getRowCount())));
							}
						} else {
							((DataSetTableModel) statusTable.getRealModel()).setDataSet(null);
							AbstractStatusPane.this.statusCenter.setStatusBarText(rbh.getStdMsg("load_failed"));
						}
					}
				});
			}

			// Only the All Hosts tab or single-host mode clears the new-status information; other
			// tabs leave it for the All Hosts tab to consume.
			if ((this.statusCenter.selectedTab instanceof AllHostsPane) || this.statusCenter.isSingleHostMode()) {
				this.statusCenter.resetNewStatusInfo();
			}

			maximizeTableColumn(rbh.getStdMsg("col_text"));

			detailsPane.showDetails(null);
			this.isLoading = false;
			this.statusCenter.startListening();

			ev.consume();
		}

		if (hasDataSource()) {
			// Re-enable the ability to adjust column sizes
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					statusTable.getTableHeader().setResizingAllowed(true);
				}
			});
		}
	}

	static class ContextMenu extends JPopupMenu {
		public JMenu replyMenu = null;
		private MouseListener statusBarTipListener = null;

		public ContextMenu(final NETStatusCenter statusCenter) {
			JMenuItem menuItem = null;
			this.statusBarTipListener = statusCenter.getStatusBarTipListener();
			menuItem = new JMenuItem(statusCenter.propertiesAction);
			menuItem.addMouseListener(this.statusBarTipListener);
			this.add(menuItem);
			this.addSeparator();

			menuItem = new JMenuItem(statusCenter.acknowledgeAction);
			menuItem.addMouseListener(this.statusBarTipListener);
			menuItem.setMnemonic(rbh.getStdChar("acknowledge_mnemonic"));
			this.add(menuItem);

			this.replyMenu = new JMenu(statusCenter.replyAction);
			this.replyMenu.addMouseListener(this.statusBarTipListener);
			this.replyMenu.setMnemonic(NETStatusCenter.rbh.getStdMsg("menu_reply_mnemonic").charAt(0));
			this.add(this.replyMenu);

			menuItem = new JMenuItem(statusCenter.escalateAction);
			menuItem.addMouseListener(this.statusBarTipListener);
			menuItem.setMnemonic(rbh.getStdChar("escalate_mnemonic"));
			this.add(menuItem);
			this.addSeparator();

			menuItem = new JMenuItem(statusCenter.assignToAction);
			menuItem.setMnemonic(rbh.getStdChar("assign_to_mnemonic"));
			menuItem.addMouseListener(this.statusBarTipListener);
			this.add(menuItem);

			menuItem = new JMenuItem(statusCenter.assignToMeAction);
			menuItem.setMnemonic(rbh.getStdChar("assign_to_me_mnemonic"));
			menuItem.addMouseListener(this.statusBarTipListener);
			this.add(menuItem);

			menuItem = new JMenuItem(statusCenter.unassignAction);
			menuItem.addMouseListener(this.statusBarTipListener);
			menuItem.setMnemonic(rbh.getStdChar("unassign_mnemonic"));
			this.add(menuItem);
			this.addSeparator();

			menuItem = new JMenuItem(statusCenter.deleteAction);
			menuItem.addMouseListener(this.statusBarTipListener);
			menuItem.setAccelerator(KeyStroke.getKeyStroke("DELETE"));
			menuItem.setMnemonic(rbh.getStdChar("menu_delete_mnemonic"));
			this.add(menuItem);
			this.addSeparator();
		}
	}

	/*
	 * This is used to display table columns with colors surrounding the text for some column(s).
	 */
	private class ColorCodedColumnRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			JLabel renderer = null;
			if (value instanceof JLabel) {
				final JLabel lbl = (JLabel) value;
				final Color fgColor = lbl.getForeground();

				// So that the default colors are used in the table
				renderer = (JLabel) super.getTableCellRendererComponent(table, lbl.getText(), isSelected, hasFocus, row, column);

				if (!isSelected) {
					renderer.setForeground(fgColor);
				}
			} else {
				renderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				renderer.setForeground(UIManager.getColor("Label.foreground"));
			}

			// Rows waiting for deletion are drawn in the disabled color, overriding any color
			// taken from the cell's label.
			if (isDirtyRow(row)) {
				renderer.setForeground(UIManager.getColor("Label.disabledForeground"));
			}

			return renderer;
		}
	}

	private class TableListSelectionListener implements ListSelectionListener {
		boolean disabled;

		public void valueChanged(final ListSelectionEvent ev) {
			if (!ev.getValueIsAdjusting() && !this.disabled) {
				// If every row is waiting to be deleted, nothing may be selected.
				if (statusTable.getRowCount() == dirtySet.size()) {
					statusSelectionModel.clearSelection();
				}

				final ArrayList rowsToDeSelect = new ArrayList();
				for (int i = ev.getFirstIndex(); i <= ev.getLastIndex(); ++i) {
					if (isDirtyRow(i) && statusSelectionModel.isSelectedIndex(i)) {
						rowsToDeSelect.add(new Integer(i));
					}
				}

				if (rowsToDeSelect.size() > 0) {
					// Dirty rows are removed later on the event thread; the disabled flag stops
					// the listener from reacting to its own removals, and doSelection() then runs
					// once.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							TableListSelectionListener.this.disabled = true;
							for (int i = 0; i < rowsToDeSelect.size(); ++i) {
								final Integer rowObj = (Integer) rowsToDeSelect.get(i);
								final int badRow = rowObj.intValue();
								statusTable.getSelectionModel().removeSelectionInterval(badRow, badRow);
							}
							TableListSelectionListener.this.disabled = false;
							TableListSelectionListener.this.doSelection();
						}
					});
				} else {
					doSelection();
				}
			}
		}

		private void doSelection() {
			// Nothing to do while the table is reloading.
			if (tableReloading)
				return;

			checkSelectionStatus();

			// If the selection has changed, show the selected status.
			updateDetailsDisplay();
		}
	}

	class DirtyRendererWrapper implements TableCellRenderer {
		TableCellRenderer realRenderer;

		DirtyRendererWrapper(final TableCellRenderer renderer) {
			this.realRenderer = renderer;
		}

		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			Component c = this.realRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if (isDirtyRow(row)) {
				// The foreground is reset on every call because renderer components are reused for
				// many cells.
				c.setForeground(UIManager.getColor("Label.disabledForeground"));
			} else {
				c.setForeground(UIManager.getColor("Label.foreground"));
			}

			return c;
		}
	}
}
