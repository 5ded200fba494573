/*
 * A Swing panel that lists spooled files in a sortable, filterable table and lets the user view,
 * inspect, edit, hold, release, move to top and delete them from a right-click menu. The
 * constructor first calls jbInit, which looks up an action manager and a data manager by routing
 * ID, wires a DataFilterPanel to the table and restores the saved column layout. The constructor
 * then plugs in a TempDSP producer that reads rows from the data manager, and picks the starting
 * sort. Remote work runs through the owning window's suspendAndRun, and the hold, release, move
 * and delete workers reload the table when they finish. closePanel saves the column layout and
 * sort under the same config keys that are read at startup.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400JobDescriptor;
import com.elratia.common.as400.busobj.OS400SpooledFile;
import com.elratia.common.as400.busobj.OS400SpooledFileProxy;
import com.elratia.common.as400.dm.OS400SpooledFileAM;
import com.elratia.common.as400.dm.OS400SpooledFileDM;
import com.elratia.common.as400.ex.JobAuthorizationException;
import com.elratia.common.as400.ex.JobException;
import com.elratia.common.as400.ex.JobNotFoundException;
import com.elratia.common.client.components.DataFilterPanel;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.components.table.DefaultExceptionHandler;
import com.elratia.common.client.components.table.ExceptionHandler;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.PopupKeyListener;
import com.elratia.common.client.util.PopupMouseListener;
import com.elratia.common.client.util.ProgressBarDialog;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

public class SpoolFileListPanel extends JPanel {
	/**
	 * All labels, tooltips and messages in this panel are looked up through this handler, which is
	 * keyed by the class name.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SpoolFileListPanel.class.getName());
	/**
	 * Config key for the sort field. closePanel writes it, and the constructor reads it back when
	 * no initial sort is passed in.
	 */
	public static final String SORT_FIELD_NAME = "spoolFileList.sortField";
	private static final String FILTER_GROUP_NAME = "spoolFileList.filterGroup";
	/**
	 * Config key for the column layout. jbInit restores it and closePanel stores it.
	 */
	private static final String COLUMN_LAYOUT_NAME = "spoolFileList.columnLayout";
	
	private JScrollPane spoolFileViewerScrollPane = new JScrollPane();
	private SortableTable spoolFileViewerTable;
	private SpoolFileListTM spoolFileListTM;
	/**
	 * Never made visible. It exists only so that clicking it runs reload, and getRefreshButton
	 * hands it to callers.
	 */
	private JButton hiddenRefreshF5Button = new JButton();
	/** Manager that supplies the data for this panel */
	private OS400SpooledFileDM mgr;
	/** Action manager used to hold, release and move spooled files. */
	private OS400SpooledFileAM actionMgr;
	/** The data filter panel used to get the next data filter. */
	private DataFilterPanel dfp;
	/** The window that contains this panel. */
	private Window myWindow;
	/** The window that contains this panel. */
	private HSWindow myHSWindow;
	/** This dialog will be shown while deleting spooled files that we're told to delete. */
	private ProgressBarDialog deleteDialog;
	/** Routing ID - passed to managers and from here to all dialogs and frames */
	private BasicIdentifier routingID;
	/**
	 * Config manager for the "COMMON" application. It supplies the stored sort in the constructor
	 * and receives the layout and sort in closePanel.
	 */
	private IApplicationConfigManager configManager;
	
	private GridBagLayout gridBagLayout = new GridBagLayout();

	private JPopupMenu popupMenu;
	private HSAction actionDisplayProperties = null;
	private HSAction actionEditProperties = null;
	private HSAction actionHold = null;
	private HSAction actionRelease = null;
	private HSAction actionMove = null;
	private HSAction actionDelete = null;
	private HSAction actionView = null;
	
	/**
	 * These menu items are built from the HSAction fields above, and the selection listener in
	 * jbInit recomputes their enabled state.
	 */
	private JMenuItem menuItemDisplayProperties;
	private JMenuItem menuItemEditProperties;
	private JMenuItem menuItemHold;
	private JMenuItem menuItemRelease;
	private JMenuItem menuItemMove;
	private JMenuItem menuItemDelete;
	private JMenuItem menuItemView;
	
	/**
	 * jbInit must run first, because it creates dfp, mgr and the table that the following lines
	 * use. The sort falls back in a fixed order: the argument, then the stored sort, then column 1
	 * ascending. For example, a null initialSort with nothing stored gives GenericSortField(1,
	 * SORT_ASCENDING).
	 */
	public SpoolFileListPanel(HSWindow owner, BasicIdentifier routingID, SortField initialSort, DataFilter df) throws ResourceUnavailableException {
		this.routingID = routingID;
		myHSWindow = owner;
		myWindow = (Window)owner;
		configManager = CommonMRHelper.getApplicationConfigManager("COMMON");
		
		jbInit();

		dfp.setQuickFilter(df);
		SortField[] sortableFields = null;
		try {
			// Any failure while fetching sort fields is rethrown unchecked, so the constructor
			// only declares ResourceUnavailableException.
			sortableFields = mgr.getSortFields();
		} catch(Exception ex) {
			throw new RuntimeException(rbh.getText("RuntimeException"), ex);
		}
		spoolFileListTM.setSortFields(sortableFields);
		// The table gets its rows through TempDSP, which simply delegates to the data manager.
		spoolFileViewerTable.setProducer(new TempDSP(mgr));
		SortField workSort = initialSort;
		if(workSort == null) {
			workSort = TableUtilities.getStoredSortField(configManager, SORT_FIELD_NAME);
		}
		if(workSort == null) {
			workSort = new GenericSortField(1, SortField.SORT_ASCENDING);
		}
		spoolFileViewerTable.setSortField(workSort);
	}
	
	/**
	 * Builds the whole UI. The popup actions are created before the managers are looked up; this
	 * works because they read mgr and actionMgr from the fields only when they run. If either
	 * lookup fails, a ResourceUnavailableException carrying recovery options is thrown and
	 * construction stops.
	 */
	private void jbInit() throws ResourceUnavailableException {
		setPreferredSize(new Dimension(720, 450));
		spoolFileViewerScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// The model starts with no data; rows arrive later through the producer set in the
		// constructor.
		spoolFileListTM = new SpoolFileListTM(null);
		
		spoolFileViewerTable = new SortableTable(spoolFileListTM);
		// Auto-resize is off and the horizontal scroll bar appears as needed, so wide columns
		// scroll instead of being squeezed to fit.
		spoolFileViewerTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		spoolFileViewerTable.setRowSelectionAllowed(true);
		spoolFileViewerTable.setColumnSelectionAllowed(false);
		
		JTableHeader header = spoolFileViewerTable.getTableHeader();
		header.setReorderingAllowed(true);

		// we need the popup menu to display actions for this object
		setupPopupMenu();
		
		// The hidden button's only job is to run reload when clicked.
		hiddenRefreshF5Button.setVisible(false);
		hiddenRefreshF5Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reload();				
			}
		});
		
		spoolFileViewerScrollPane.getViewport().add(spoolFileViewerTable);
		
		// Get an action manager to work on the spooled file list we gave the user.
		try {
			// The action manager is looked up by routing ID and a name prefix. Hold, release and
			// move go through it.
			actionMgr = (OS400SpooledFileAM)ManagerRegistry.getManagerStartsWith(routingID, "COMMON.OS400SpooledFileAM");
		} catch(Exception ex) {
			// The four recovery lines name the manager and the routing ID. They are attached to
			// the exception for the caller to show.
			String[] strings = {
				rbh.getStdMsg("recovery_1", "OS400SpooledFileAM"),
				rbh.getStdMsg("recovery_2"),
				rbh.getStdMsg("recovery_3", routingID),
				rbh.getStdMsg("recovery_4")};
			mgr = null;
			ResourceUnavailableException rue = new ResourceUnavailableException(rbh.getMsg("no_action_manager"), ex);
			rue.setRecoveryOptions(strings);
			throw rue;
		}
				
		// Try to create a manager to work on the spooled file list.
		try {
			// The data manager is looked up the same way. It supplies filters, sort fields, lists,
			// full spooled files and deletes.
			mgr = (OS400SpooledFileDM)ManagerRegistry.getManagerStartsWith(routingID, "COMMON.OS400SpooledFileDM");
		} catch(Exception ex) {
			String[] strings = {
				rbh.getStdMsg("recovery_1", "OS400SpooledFileDM"),
				rbh.getStdMsg("recovery_2"),
				rbh.getStdMsg("recovery_3", routingID),
				rbh.getStdMsg("recovery_4")};
			mgr = null;
			ResourceUnavailableException rue = new ResourceUnavailableException(rbh.getMsg("cannot_get_manager"), ex);
			rue.setRecoveryOptions(strings);
			throw rue;
		}
		
		// Set up the data filter UI to work with our spooled file manager.
		dfp = new DataFilterPanel(FILTER_GROUP_NAME, "COMMON", false, null, null);
		// At least one predefined filter is required, because the first one becomes the factory
		// default.
		DataFilter[] filters = mgr.getDataFilters();
		dfp.setFilterFields(mgr.getFilterFields());
		dfp.setPredefinedFilters(filters);
		// The filter panel drives filtering of this table.
		dfp.setSortableComponent(spoolFileViewerTable);
		dfp.setFactoryDefaultFilterName(filters[0].getDataFilterName());
		dfp.setHideConnector(true);
		
		setLayout(gridBagLayout);
		// Row 0 holds the label and the filter toolbar. Row 1 holds the table, which spans three
		// columns and takes all extra space because both its weights are 1.0.
		add(new JLabel(rbh.getText("data_filter") + ":"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		JComboBox cb = dfp.getFilterComboBox();
		// Capping the combo box at 300 pixels stops the toolbar from stretching it across the
		// panel.
		cb.setMaximumSize(new Dimension(300, 40));
		toolBar.add(cb);
		toolBar.add(dfp.getFilterButton());
		add(toolBar, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 6), 0, 0));
		add(spoolFileViewerScrollPane, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 3, 3, 6), 0, 0));			

		// Now that we have everything set up we can go get the user's default column choices.
		IApplicationConfigManager manager = CommonMRHelper.getApplicationConfigManager("COMMON");
		// The saved column layout is restored only after the table and its columns exist.
		TableUtilities.restoreColumnLayout(manager, COLUMN_LAYOUT_NAME, spoolFileViewerTable);

		// Enable or disable the menu items based on the number and status of the selected rows.
		spoolFileViewerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent ev) {
				boolean enableSingleRowActions = spoolFileViewerTable.getSelectedRowCount() == 1;
				menuItemView.setEnabled(enableSingleRowActions);
				menuItemDisplayProperties.setEnabled(enableSingleRowActions);
				menuItemEditProperties.setEnabled(enableSingleRowActions);			
				int numNotFinished = 0;

				// An empty selection leaves numNotFinished at 0, so the final branch disables
				// every item.
				int[] selectedRows = spoolFileViewerTable.getSelectedRows();
				if(selectedRows != null) {
					int numCanHold = 0;
					int numCanRelease = 0;					
					for(int i = 0; i < selectedRows.length; i++) {
						// Rows the model returns as null are skipped and don't count toward any
						// total.
						OS400SpooledFileProxy busObj = spoolFileListTM.getRow(selectedRows[i]);
						if(busObj != null) {
							int status = busObj.getStatus();
							// Status 11 is a finished file.
							if(status == 11) continue;
							numNotFinished++;
							
							// Held files (status 2) can be released, all others can be held.
							if(status == 2) numCanRelease++;
							
							else numCanHold++;
						}
					}
					if(numCanHold == 0) {
						menuItemHold.setEnabled(false);
					} else {
						menuItemHold.setEnabled(true);
					}
					if(numCanRelease == 0) {
						menuItemRelease.setEnabled(false);
					} else {
						menuItemRelease.setEnabled(true);
					}
				}
				// This check runs after the single-row checks, so one selected finished file still
				// disables view and properties.
				if(numNotFinished == 0) {
					// If the user selects only finished files, disable everything.
					menuItemView.setEnabled(false);
					menuItemDisplayProperties.setEnabled(false);
					menuItemEditProperties.setEnabled(false);
					menuItemDelete.setEnabled(false);
					menuItemHold.setEnabled(false);
					menuItemRelease.setEnabled(false);
					menuItemMove.setEnabled(false);
				} else {
					menuItemDelete.setEnabled(true);
					menuItemMove.setEnabled(true);
				}
			}
	});
		
		// Job exceptions are handled by the default handler, and the window is suspended while reloading.
		ExceptionHandler handler = new DefaultExceptionHandler();
		// These two exception types, if raised while the table loads, go to the default handler
		// instead of propagating.
		spoolFileViewerTable.registerExceptionHandler(JobNotFoundException.class, handler);
		spoolFileViewerTable.registerExceptionHandler(JobAuthorizationException.class, handler);
		// The owning window is suspended while the table reloads.
		spoolFileViewerTable.setSuspendOnReload(true, myHSWindow);
	}
	
	/**
	 * Runs when the hidden refresh button is clicked and from the finished step of the hold,
	 * release, move and delete workers.
	 */
	public void reload() {
		spoolFileViewerTable.reload();
	}
	
	/**
	 * Action setup for 'View'.
	 */
	private HSAction setupView() {
		// The view action delegates to performDefaultAction. The same action is handed to the
		// popup mouse and key listeners in setupPopupMenu.
		HSAction action = new HSAction() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				performDefaultAction();
			}
		};
		action.setName(rbh.getText("view"));
		action.setShortDescription(rbh.getText("view_spooled_file"));
		return action;
	}

	/**
	 * Action setup for 'hold'.
	 */
	private HSAction setupHold() {
		// The worker scans every index from the lowest to the highest selected one and tests each
		// for membership, so non-contiguous selections work. For example, rows 2 and 5 are held
		// while 3 and 4 are skipped. Files already in status 2 are skipped. The first exception
		// ends the loop and is shown in a dialog, yet finished still reloads.
		HSAction action = new HSAction() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				if(spoolFileViewerTable.getSelectedRowCount() > 0)
					myHSWindow.suspendAndRun(new SwingWorkerTarget() {
						public void construct() {
							try {
								int minSel = spoolFileViewerTable.getSelectionModel().getMinSelectionIndex();
								int maxSel = spoolFileViewerTable.getSelectionModel().getMaxSelectionIndex();
								for(int i = minSel; i <= maxSel; i++) {
									if(spoolFileViewerTable.getSelectionModel().isSelectedIndex(i)) {
										OS400SpooledFileProxy busObj = spoolFileListTM.getRow(i);
										if(busObj.getStatus() != 2) {
											actionMgr.hold(busObj, CurrentUser.getInstance().getIdentity());
										}
									}
								}
							} catch(Exception ex) {
								ThrowableDialog.showThrowable(myWindow, rbh.getText("spooled_file_list"), ex.getMessage(), ex);
							}
						}
						
						public void finished() {
							reload();
						}
					});
			}
		};
		action.setName(rbh.getText("hold"));
		action.setShortDescription(rbh.getText("hold_spooled_file"));
		return action;
	}
	
	/**
	 * Action setup for 'release'.
	 */
	private HSAction setupRelease() {
		// Same scan as hold, but it acts only on files whose status is 2.
		HSAction action = new HSAction() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				if(spoolFileViewerTable.getSelectedRowCount() > 0) 
					myHSWindow.suspendAndRun(new SwingWorkerTarget() {
						public void construct() {
							try {
								int minSel = spoolFileViewerTable.getSelectionModel().getMinSelectionIndex();
								int maxSel = spoolFileViewerTable.getSelectionModel().getMaxSelectionIndex();
								for(int i = minSel; i <= maxSel; i++) {
									if(spoolFileViewerTable.getSelectionModel().isSelectedIndex(i)) {
										OS400SpooledFileProxy busObj = spoolFileListTM.getRow(i);
										if(busObj.getStatus() == 2) {
											actionMgr.release(busObj, CurrentUser.getInstance().getIdentity());
										}
									}
								}
							} catch(Exception ex) {
								ThrowableDialog.showThrowable(myWindow, rbh.getText("spooled_file_list"), ex.getMessage(), ex);
							}
						}
						
						public void finished() {
							reload();
						}
					});
			}
		};
		action.setName(rbh.getText("release"));
		action.setShortDescription(rbh.getText("release_spooled_file"));
		return action;
	}
	
	/**
	 * The scan runs from the highest selected index down, so the lowest-indexed file is moved last
	 * and ends on top. For example, with rows 1 and 3 selected, 3 moves first and then 1, so 1
	 * stays above 3, keeping their relative order.
	 */
	private HSAction setupMove() {
		HSAction action = new HSAction() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				if(spoolFileViewerTable.getSelectedRowCount() > 0) 
					myHSWindow.suspendAndRun(new SwingWorkerTarget() {
						public void construct() {
							try {
								int minSel = spoolFileViewerTable.getSelectionModel().getMinSelectionIndex();
								int maxSel = spoolFileViewerTable.getSelectionModel().getMaxSelectionIndex();
								for(int i = maxSel; i >= minSel; i--) {
									if(spoolFileViewerTable.getSelectionModel().isSelectedIndex(i)) {
										OS400SpooledFileProxy busObj = spoolFileListTM.getRow(i);
										actionMgr.moveToTop(busObj, CurrentUser.getInstance().getIdentity());
									}
								}
							} catch(Exception ex) {
								ThrowableDialog.showThrowable(myWindow, rbh.getText("spooled_file_list"), ex.getMessage(), ex);
							}
						}
						
						public void finished() {
							reload();
						}
					});
			}
		};
		action.setName(rbh.getText("move_to_top"));
		action.setShortDescription(rbh.getText("move_to_top_desc"));
		return action;
	}

	private HSAction setupDelete() {
		HSAction action = new HSAction() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				// The user is asked to confirm before the selection count is checked. The progress
				// dialog is sized to the number of selected rows.
				int option = JOptionPane.showConfirmDialog(myWindow, rbh.getMsg("delete_confirmation")
						,rbh.getText("confirmation"), JOptionPane.YES_NO_OPTION);
				if(option == JOptionPane.YES_OPTION && spoolFileViewerTable.getSelectedRowCount() > 0) {
					// The dialog is kept in a field so DeleteWorker can update its progress, check
					// for cancel and close it.
					deleteDialog = new ProgressBarDialog(myWindow, rbh.getStdMsg("delete_verb"), rbh.getMsg("deleting_files")
							, spoolFileViewerTable.getSelectedRowCount());
					myHSWindow.suspendAndRun(new DeleteWorker());
				}
			}
		};
		action.setName(rbh.getStdMsg("delete_verb"));
		action.setShortDescription(rbh.getText("delete_spooled_file"));
		action.setSmallIcon("com/elratia/common/client/images/delete_16.png");
		return action;
	}

	/**
	 * Fetches the full spooled file from the data manager, then opens the properties dialog with
	 * either the frame or the dialog owner, depending on the window type. It differs from the edit
	 * action only in passing 0 as the last argument where edit passes 1. Any failure is shown in a
	 * dialog.
	 */
	private HSAction setupDisplayProperties() {
		HSAction action = new HSAction() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				myHSWindow.suspendAndRun(new SwingWorkerTarget() {
					public void construct() {
						try {
							OS400SpooledFileProxy busObj = spoolFileListTM.getRow(spoolFileViewerTable.getSelectedRow());
							OS400SpooledFile fullSpooledFile = mgr.getSpooledFile(CurrentUser.getInstance().getIdentity(), busObj);
							OS400JobDescriptor jobDescriptor = new OS400JobDescriptor(busObj.getJobName(), busObj.getJobUser(), busObj.getJobNumber());
							if(myWindow instanceof JFrame) {
								JFrame myFrame = (JFrame)myWindow;
								SpoolFilePropertiesDialog.showSpoolFilePropertiesDialog(myFrame, true, fullSpooledFile, busObj, routingID, jobDescriptor, 0);
							} else {
								JDialog myDialog = (JDialog)myWindow;
								SpoolFilePropertiesDialog.showSpoolFilePropertiesDialog(myDialog, true, fullSpooledFile, busObj, routingID, jobDescriptor, 0);
							}
						} catch(Exception ex) {
							ThrowableDialog.showThrowable(myWindow, rbh.getText("work_with_spooled_file"), ex.getMessage(), ex);
						}
					}
				});
			}
		};
		action.setName(rbh.getText("display_properties"));
		action.setShortDescription(rbh.getText("spooled_file_properties"));
		return action;
	}

	/**
	 * Same as the display action but passes 1 as the last argument. It also acts on the single
	 * selected row.
	 */
	private HSAction setupEditProperties() {
		HSAction action = new HSAction() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				myHSWindow.suspendAndRun(new SwingWorkerTarget() {
					public void construct() {
						try {
							OS400SpooledFileProxy busObj = spoolFileListTM.getRow(spoolFileViewerTable.getSelectedRow());
							OS400SpooledFile fullSpooledFile = mgr.getSpooledFile(CurrentUser.getInstance().getIdentity(), busObj);
							OS400JobDescriptor jobDescriptor = new OS400JobDescriptor(busObj.getJobName(), busObj.getJobUser(), busObj.getJobNumber());
							if(myWindow instanceof JFrame) {
								JFrame myFrame = (JFrame)myWindow;
								SpoolFilePropertiesDialog.showSpoolFilePropertiesDialog(myFrame, true, fullSpooledFile, busObj, routingID, jobDescriptor, 1);
							} else {
								JDialog myDialog = (JDialog)myWindow;
								SpoolFilePropertiesDialog.showSpoolFilePropertiesDialog(myDialog, true, fullSpooledFile, busObj, routingID, jobDescriptor, 1);
							}
						} catch(Exception ex) {
							ThrowableDialog.showThrowable(myWindow, rbh.getText("work_with_spooled_file"), ex.getMessage(), ex);
						}
					}
				});
			}
		};
		action.setName(rbh.getText("edit_properties"));
		action.setShortDescription(rbh.getText("spooled_file_properties"));
		return action;
	}
	
	private void setupPopupMenu() {
		// This popup menu is available when a user right clicks on the table
		popupMenu = new JPopupMenu();

		// These are the actions for the menu items
		actionView = setupView();
		actionHold = setupHold();
		actionRelease = setupRelease();
		actionMove = setupMove();
		actionDelete = setupDelete();
		// The delete action is also registered on the table itself, not only in the popup menu.
		spoolFileViewerTable.setDeleteAction(actionDelete);
		actionDisplayProperties = setupDisplayProperties();
		actionEditProperties = setupEditProperties();

		// Create the menu items, using the actions...
		menuItemView = new JMenuItem(actionView);
		menuItemHold = new JMenuItem(actionHold);
		menuItemRelease = new JMenuItem(actionRelease);
		menuItemMove = new JMenuItem(actionMove);
		menuItemDelete = new JMenuItem(actionDelete);
		menuItemDisplayProperties = new JMenuItem(actionDisplayProperties);
		menuItemEditProperties = new JMenuItem(actionEditProperties);
		
		menuItemView.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/splf_viewer_16.png"));
		menuItemHold.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/empty_action_16.gif"));
		menuItemRelease.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/empty_action_16.gif"));
		menuItemMove.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/empty_action_16.gif"));
		menuItemDelete.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/delete_16.png"));
		menuItemDisplayProperties.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png"));
		menuItemEditProperties.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png"));		

		// Add them to the popup menu, in the order you want them to appear...
		popupMenu.add(menuItemView);
		popupMenu.addSeparator();
		popupMenu.add(menuItemDisplayProperties);
		popupMenu.add(menuItemEditProperties);
		popupMenu.addSeparator();
		popupMenu.add(menuItemDelete);
		popupMenu.add(menuItemHold);
		popupMenu.add(menuItemRelease);
		popupMenu.add(menuItemMove);
		popupMenu.addSeparator();
		// Adds the copy entries and attaches the mouse and key listeners that open this popup;
		// both listeners also receive the view action.
		TableUtilities.addCopyMenuToTable(spoolFileViewerTable, popupMenu, new PopupMouseListener(spoolFileViewerTable, popupMenu, actionView)
			, new PopupKeyListener(spoolFileViewerTable, popupMenu, actionView), true);
	}

	// We need this method so that when the user double clicks on the rows we can "view" the data. 
	private void performDefaultAction() {
		// The proxy is read on the calling thread and captured as final before the worker starts,
		// so later selection changes don't affect which file opens. construct fetches the file and
		// builds a frame or dialog without showing it. finished then either reports the stored
		// error or makes the window visible. Nothing happens if no row is selected.
		try {
			int selectedRow = spoolFileViewerTable.getSelectedRow();
			if(selectedRow >= 0) {
				final OS400SpooledFileProxy busObj = spoolFileListTM.getRow(spoolFileViewerTable.getSelectedRow());
				myHSWindow.suspendAndRun(new SwingWorkerTarget() {
					private Throwable badThing;
					private SpoolFileLineDataFrame sfldf = null;
					private SpoolFileLineDataDialog sfldd = null;
					
					public void construct() {
						OS400SpooledFile fullSpooledFile = null;
						try {
							fullSpooledFile = mgr.getSpooledFile(CurrentUser.getInstance().getIdentity(), busObj);
						} catch(Exception ex) {
							// The failure is kept and reported in finished, where the error dialog
							// is shown.
							badThing = ex;
							return;
						}
						if(myWindow instanceof JFrame) {
							JFrame myFrame = (JFrame)myWindow;
							sfldf = SpoolFileLineDataFrame.createDefaultFrame(myFrame, routingID, null, busObj, fullSpooledFile);
						} else {
							JDialog myDialog = (JDialog)myWindow;
							sfldd = new SpoolFileLineDataDialog(myDialog, routingID, fullSpooledFile);
						}
					}
	
					public void finished() {
						if(badThing != null) {
							ThrowableDialog.showThrowable(myWindow, rbh.getMsg("cannot_retrieve_file"), badThing);
							return;
						}
						// Only one of the two windows is ever created, chosen by whether the owner
						// is a JFrame.
						if(sfldf != null) {
							sfldf.setVisible(true);
							sfldf.toFront();
						} else if(sfldd != null)
							sfldd.setVisible(true);
					}
				});
			}
		} catch(Exception ex) {
			// This catch covers failures before the worker starts. A message containing "CPF2207"
			// switches the text to the not-authorized message.
			String message = rbh.getMsg("cannot_view_file");
			if(ex.getMessage() != null && ex.getMessage().indexOf("CPF2207") > -1) {
				message = rbh.getMsg("not_auth_view_file");
			}
			ThrowableDialog.showThrowable(this, message, ex);
		}
	}
	
	/**
	 * count starts at 1, so the progress shows the 1-based number of the file being deleted. For
	 * example, with rows 0 and 2 selected, row 0 shows 1 and row 2 shows 2. Cancel is checked
	 * after each index, so it takes effect only after the current delete finishes. An exception
	 * stops the remaining deletes.
	 */
	class DeleteWorker extends SwingWorkerTarget {
		public void construct() {
			int count = 1;
			try {
				int minSel = spoolFileViewerTable.getSelectionModel().getMinSelectionIndex();
				int maxSel = spoolFileViewerTable.getSelectionModel().getMaxSelectionIndex();
				for(int i = minSel; i <= maxSel; i++) {
					if(spoolFileViewerTable.getSelectionModel().isSelectedIndex(i)) {
						OS400SpooledFileProxy busObj = spoolFileListTM.getRow(i);
						showProgress(count);
						mgr.delete(CurrentUser.getInstance().getIdentity(), busObj);
						count++;
					}
					if(deleteDialog.isCanceled())
						return;
				}
			} catch(Exception ex) {
				ThrowableDialog.showThrowable(myWindow, rbh.getText("spooled_file_list"), ex.getMessage(), ex);
			}
		}

		/**
		 * The update is posted with invokeLater so that the Swing dialog changes on the event
		 * dispatch thread.
		 */
		public void showProgress(final int i) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					deleteDialog.setProgress(i, " " + rbh.getMsg("file_deleted") + ".");
				}
			});
		}

		/**
		 * Closes the dialog and reloads whether the run completed, was cancelled or failed.
		 */
		public void finished() {
			if(deleteDialog != null) deleteDialog.close();
			reload();
		}
	}
	
	/**
	 * Closes the model, then saves the layout and sort under the keys read at startup. Any
	 * exception ends the method silently, so if closing the model throws, nothing is saved.
	 */
	public void closePanel() {
		try {
			if(spoolFileListTM != null) spoolFileListTM.close();			
			TableUtilities.storeColumnLayout(configManager, COLUMN_LAYOUT_NAME, spoolFileViewerTable);
			TableUtilities.storeCurrentSortField(configManager, SORT_FIELD_NAME, spoolFileViewerTable);
		} catch (Exception e) {
			// Failures while closing are ignored.
		}
	}
	
	public JButton getRefreshButton() {
		return hiddenRefreshF5Button;
	}

	/**
	 * Adapts the data manager to the table's producer interface. A JobException from getList is
	 * rethrown as ResourceUnavailableException with the same message and cause. The class is
	 * static and holds only the manager, so it touches no panel state.
	 */
	static class TempDSP implements DataSetProducer {
		OS400SpooledFileDM mgr;
		TempDSP(OS400SpooledFileDM dm) {
			mgr = dm;
		}

		public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort)
				throws ResourceUnavailableException {
			try { 
				return mgr.getList(identity, filter, sort);
			} catch(JobException ex){
				throw new ResourceUnavailableException(ex.getMessage(), ex);
			}
		}
	}
}
