package com.elratia.common.client.components;

import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.ProxyTableModel;
import com.elratia.common.client.components.table.SortableTableModel;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.access.dataset.SortableDataSetProducer;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Modal picker dialog that shows a table of Proxy objects in a ProxyFinderPanel and returns the
 * user's choice through showFinder.
 */
public final class ProxyFinder extends HSJDialog {

	private static final Logger logger = LogManager.getLogger(ProxyFinder.class);
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProxyFinder.class);
	/**
	 * Sentinel meaning no jump-to column was given, so setTableModel leaves the table's own
	 * jump-to column unchanged.
	 */
	public static final int JUMPTO_DEFAULT = Integer.MIN_VALUE;

	private ProxyFinderPanel finderPanel;
	private ActionListener actionListenerForSelectButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			doSelect();
		}
	};

	private ActionListener actionListenerForCancelButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			doClose();
		}
	};

	/**
	 * The Select button state is refreshed on every click, and a left-button double click selects
	 * at once, like pressing Select.
	 */
	private MouseListener mouseListenerForFinderTable = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent ev) {
			// A click may change the selection, so the button must track it before any double
			// click is handled.
			finderPanel.checkSelectButton();
			if (ev.getClickCount() == 2 && ev.getButton() == MouseEvent.BUTTON1) {
				doSelect();
			}
		}
	};

	private SortField initialSort;

	/**
	 * Stays null after Cancel or when the dialog is closed without choosing, which is how
	 * showFinder reports "nothing chosen".
	 */
	private Proxy[] selectedObjects;

	/**
	 *
	 * The constructor
	 *
	 * @param parent
	 *            - the parent of the finder
	 * @param finderPanel
	 *            - the panel that will be added to the dialogs content pane
	 */
	private ProxyFinder(final Frame parent, final ProxyFinderPanel finderPanel) {
		// Modal, so showCentered blocks until finishClose hides the dialog and showFinder can then
		// read the selection.
		super(parent, true);
		this.finderPanel = finderPanel;
		init();
	}

	/**
	 *
	 * The constructor
	 *
	 * @param parent
	 *            - the parent of the finder
	 * @param finderPanel
	 *            - the panel that will be added to the dialogs content pane
	 */
	private ProxyFinder(final Dialog parent, final ProxyFinderPanel finderPanel) {
		super(parent, true);
		this.finderPanel = finderPanel;
		init();
	}

	/**
	 *
	 * This method is responsible for creating a finder window. It is a factory
	 * method that utilizes the ProxyFinderPanel class to actually initialize the
	 * components of the dialog.
	 *
	 * @param parent
	 *            - the parent of the finder
	 * @param finderPanel
	 *            - the panel that will be added to the dialogs content pane
	 * @return - the finder dialog initialized with the supplied finderPanel
	 */
	private static ProxyFinder createFinder(final Component parent, final ProxyFinderPanel finderPanel) {
		// The root of the given component is used as the owner, so any child component of a Frame
		// or Dialog is accepted.
		final Component myParent = SwingUtilities.getRoot(parent);
		ProxyFinder finder = null;
		if (myParent == null) {
			throw new NullPointerException("Parent window passed in is null.");
		}
		if (myParent instanceof Frame) {
			finder = new ProxyFinder((Frame)myParent, finderPanel);
		} else if (myParent instanceof Dialog) {
			finder = new ProxyFinder((Dialog)myParent, finderPanel);
		} else {
			// Only Frame and Dialog owners have matching constructors; any other root, such as a
			// Window or Applet, is refused.
			throw new IllegalArgumentException("Finder parent window must be a Frame or a Dialog.");
		}
		return finder;
	}

	/**
	 * Creates a ProxyFinder (dialog) with the supplied parameters.
	 *
	 * @see #createFinder(Component, ProxyFinderPanel)
	 *
	 * @param parent this should be either a Dialog or a Frame... any Component
	 *        can be passed in and the ancestral Window will be found and used
	 *        as the parent window for the created ProxyFinder.
	 * @param finderTitle the title used for the created ProxyFinder dialog.
	 * @param dataSource a DataSetProducer that is used to fill the
	 *        ProxyFinder corresponding JTable.
	 * @param jumpToColumn this is the column number that should be supplied to
	 *        the JTable jumpTo functionality (in index form) in the corresponding
	 *        ProxyFinderPanel.
	 * @return a new ProxyFinder dialog with the supplied parameters.
	 */
	public static ProxyFinder createFinder(final Component parent, final String finderTitle, final DataSetProducer dataSource, final int jumpToColumn) {
		return createFinder(parent, finderTitle, dataSource, null, null, null, jumpToColumn);
	}

	/**
	 * Creates a ProxyFinder (dialog) with the supplied parameters.
	 *
	 * @see #createFinder(Component, ProxyFinderPanel)
	 *
	 * @param parent this should be either a Dialog or a Frame... any Component
	 *        can be passed in and the ancestral Window will be found and used
	 *        as the parent window for the created ProxyFinder.
	 * @param finderTitle the title used for the created ProxyFinder dialog.
	 * @param dataSource a DataSetProducer that is used to fill the
	 *        ProxyFinder corresponding JTable.
	 * @param tableModel a ProxyTableModel that is used as the model for the
	 *        JTable in the ProxyFinderPanel including the sortFields and the
	 *        jumpTo functionality.
	 * @return a new ProxyFinder dialog with the supplied parameters.
	 */
	public static ProxyFinder createFinder(final Component parent, final String finderTitle, final DataSetProducer dataSource, final ProxyTableModel tableModel) {
		return createFinder(parent, finderTitle, dataSource, tableModel, null);
	}

	/**
	 * Creates a ProxyFinder (dialog) with the supplied parameters.
	 *
	 * @see #createFinder(Component, ProxyFinderPanel)
	 *
	 * @param parent this should be either a Dialog or a Frame... any Component
	 *        can be passed in and the ancestral Window will be found and used
	 *        as the parent window for the created ProxyFinder.
	 * @param finderTitle the title used for the created ProxyFinder dialog.
	 * @param dataSource a DataSetProducer that is used to fill the
	 *        ProxyFinder corresponding JTable.
	 * @param tableModel a ProxyTableModel that is used as the model for the
	 *        JTable in the ProxyFinderPanel including the sortFields and the
	 *        jumpTo functionality.
	 * @param initialSort a SortField to use initially to initialize the finder
	 * @return a new ProxyFinder dialog with the supplied parameters.
	 */
	public static ProxyFinder createFinder(final Component parent, final String finderTitle, final DataSetProducer dataSource, final ProxyTableModel tableModel, final SortField initialSort) {
		// A panel built here takes the model's jump-to comparator, if it has one, before the
		// dialog is assembled.
		ProxyFinderPanel finderPanel = new ProxyFinderPanel();
		if(tableModel != null && tableModel.getJumpToComparator() != null) {
			finderPanel.setJumpToComparator(tableModel.getJumpToComparator());
		}

		return createFinder(parent, finderTitle, dataSource, tableModel, initialSort, finderPanel);
	}

	/**
	 * Creates a ProxyFinder (dialog) with the supplied parameters.
	 *
	 * @see #createFinder(Component, ProxyFinderPanel)
	 *
	 * @param parent this should be either a Dialog or a Frame... any Component
	 *        can be passed in and the ancestral Window will be found and used
	 *        as the parent window for the created ProxyFinder.
	 * @param finderTitle the title used for the created ProxyFinder dialog.
	 * @param dataSource a DataSetProducer that is used to fill the
	 *        ProxyFinder corresponding JTable.
	 * @param tm a ProxyTableModel that is used as the model for the
	 *        JTable in the ProxyFinderPanel including the sortFields and the
	 *        jumpTo functionality.
	 * @param initialSort a SortField to use initially to initialize the finder
	 * @param finderPanel - the panel that will be added to the dialogs content pane
	 * @return a new ProxyFinder dialog with the supplied parameters.
	 */
	public static ProxyFinder createFinder(final Component parent, final String finderTitle, final DataSetProducer dataSource, final ProxyTableModel tm, final SortField initialSort, final ProxyFinderPanel finderPanel) {
		return createFinder(parent, finderTitle, dataSource, tm, initialSort, finderPanel, JUMPTO_DEFAULT);
	}

	/**
	 * jumpOnFirstColumnPart is used only when tm is null, to build a default ProxyTableModel.
	 */
	private static ProxyFinder createFinder(final Component parent, final String finderTitle, final DataSetProducer dataSource, final ProxyTableModel tm, final SortField initialSort, final ProxyFinderPanel finderPanelToUse, final int jumpOnFirstColumnPart) {

		final ProxyFinderPanel finderPanel;
		// A caller-supplied panel is used as given, so its jump-to comparator is not taken from
		// tm.
		if(finderPanelToUse == null) {
			finderPanel = new ProxyFinderPanel();
			if(tm != null && tm.getJumpToComparator() != null) {
				finderPanel.setJumpToComparator(tm.getJumpToComparator());
			}
		} else {
			finderPanel = finderPanelToUse;
		}

		final ProxyFinder finder = createFinder(parent, finderPanel);
		finder.initialSort = initialSort;
		finder.setTitle(finderTitle);
		ProxyTableModel workTm;
		if(tm == null) {
			workTm = new ProxyTableModel(jumpOnFirstColumnPart);
		} else {
			workTm = tm;
		}

		// Clearing the data set here means rows are loaded only by the reload on windowOpened, not
		// from stale data in a reused model.
		workTm.setDataSet(null);
		finder.setTableModel(workTm);

		// Sort fields are optional; if the producer cannot list them, the finder still opens
		// without them and the failure is only logged at debug level.
		if(dataSource != null && dataSource instanceof SortableDataSetProducer) {
			final SortableDataSetProducer sortableSorce = (SortableDataSetProducer)dataSource;
			try {
				final SortField[] array = sortableSorce.getSortFields();
				finder.setSortFields(array);
			} catch (final Exception ex) {
				logger.debug("unable to retrieve list of sort fields from " + dataSource, ex);
			}
		}

		// The producer is set last, after the model and sort fields it feeds are in place.
		finder.setProducer(dataSource);

		return finder;
	}

	/**
	 * Sets the producer for the objectTable in the finder panel
	 *
	 * @param p - the producer that will be set
	 */
	public void setProducer(DataSetProducer p) {
		this.finderPanel.objectTable.setProducer(p);
	}

	/**
	 *
	 * Inits the dialog.
	 */
	private void init() {
		setTitle(rbh.getText("title"));
		// A failure while wiring components is logged at debug level only, and the dialog is still
		// sized and returned.
		try {
			jbInit();
		} catch (Exception ex) {
			logger.debug("Error while creating ProxyFinder", ex);
		}
		setSize(400, 400);

		// Refresh reloads the table with its current sort, not the initial one.
		setRefreshAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				finderPanel.objectTable.reload();
			}
		});
	}

	public Proxy[] getSelectedObjects() {
		return selectedObjects;
	}

	/**
	 * The model is installed first, then its jump-to column is applied unless it is the
	 * JUMPTO_DEFAULT sentinel.
	 */
	public void setTableModel(DataSetTableModel dstm) {
		this.finderPanel.objectTable.setModel(dstm);

		if(dstm instanceof ProxyTableModel) {
			ProxyTableModel tm = (ProxyTableModel)dstm;
			int jumpCol = tm.getJumpToColumn();
			if(jumpCol != JUMPTO_DEFAULT) {
				this.finderPanel.objectTable.setJumpToColumn(jumpCol);
			}
		}
	}

	/**
	 * Sets a list of sort fields for the objectTable
	 *
	 * @param array - the array of sortField objects to set
	 */
	public void setSortFields(SortField[] array) {
		this.finderPanel.objectTable.setSortFields(array);
	}

	/**
	 * Reload the objectTable
	 */
	public void reload(SortField sort) {
		// Select stays disabled during a reload until the selection listener enables it again.
		this.finderPanel.btnSelect.setEnabled(false);
		if (sort == null) {
			this.finderPanel.objectTable.reload();
		} else {
			this.finderPanel.objectTable.reload(sort);
		}
	}

	/**
	 * This is a convenience method that is interchangeable with calling
	 * showFinder(false) and passing in the return value into a
	 * Proxy[] and then returning the first object of that array.
	 *
	 * @see #showFinder(boolean)
	 *
	 * @return the Proxy selected by the user or null if the user selected
	 *         cancel or otherwise exited the finder without selecting a
	 *         Proxy.
	 */
	public Proxy showFinder() {
		final Proxy[] results = showFinder(false);
		if(results == null) {
			return null;
		}

		// Reached only if the single-selection mode was not honoured; more than one row is treated
		// as a programming error.
		if(results.length != 1) {
			throw new IllegalStateException(rbh.getMsg("more_than_one_result", String.valueOf(results.length)));
		}

		return results[0];
	}
	/**
	 *
	 * Default the panel and set the dialog to modal
	 *
	 * @param multiselect tells whether this is a multi selection.
	 * @return the selected proxies, or null if the finder was cancelled
	 */
	public Proxy[] showFinder(boolean multiselect) {
		// The mode is set on every call, so one finder can be shown again as single or multi
		// select.
		final int selectionMode;
		if(multiselect){
			selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
		} else {
			selectionMode = ListSelectionModel.SINGLE_SELECTION;
		}
		finderPanel.setSelectionMode(selectionMode);

		// Listeners taken off by finishClose are attached again; removing first avoids adding
		// them twice.
		finderPanel.btnCancel.removeActionListener(actionListenerForCancelButton);
		finderPanel.btnSelect.removeActionListener(actionListenerForSelectButton);
		finderPanel.objectTable.removeMouseListener(mouseListenerForFinderTable);
		finderPanel.btnCancel.addActionListener(actionListenerForCancelButton);
		finderPanel.btnSelect.addActionListener(actionListenerForSelectButton);
		finderPanel.objectTable.addMouseListener(mouseListenerForFinderTable);

		showCentered();

		return getSelectedObjects();
	}

	/**
	 *
	 * Initializes components
	 */
	private void jbInit() {
		setDefaultButton(this.finderPanel.btnSelect);
		setCancelButton(this.finderPanel.btnCancel);

		// adding listeners
		finderPanel.btnCancel.addActionListener(actionListenerForCancelButton);
		finderPanel.btnSelect.addActionListener(actionListenerForSelectButton);
		finderPanel.objectTable.addMouseListener(mouseListenerForFinderTable);
		// Input to this dialog is suspended while the table reloads.
		finderPanel.objectTable.setSuspendOnReload(true, this);
		getContentPane().add(finderPanel);
		// Rows are loaded only once the window is opened, so a finder that is never shown never
		// queries its producer.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				reload(initialSort);
				// Preselects the first row so Select works at once.
				finderPanel.objectTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		});
	}

	/**
	 *
	 * Sets the selected object based on which row of the selectedObjectTable is
	 * selected and hides the dialog
	 */
	private void doSelect() {
		// With no row selected nothing happens and the dialog stays open.
		int[] selectedRows = finderPanel.objectTable.getSelectedRows();
		List<Proxy> results = new ArrayList<Proxy>(selectedRows.length);
		if (selectedRows.length > 0) {

			for(int i = 0; i < selectedRows.length; i++) {
				int selectedRow = selectedRows[i];
				// Rows are read from the underlying model because getRealModel is used, not the
				// view model.
				TableModel tm = this.finderPanel.objectTable.getRealModel();
				if(tm != null && tm instanceof DataSetTableModel) {
					DataSetTableModel dstm = (DataSetTableModel)tm;
					Object obj = null;
					try {
						obj = dstm.get(selectedRow);
					} catch (final DataSetException ex) {
						final NullPointerException npe = new NullPointerException(rbh.getMsg("unable_to_select", String.valueOf(selectedRow)));
						npe.initCause(ex);
						throw npe;
					} catch (final BadDataException ex) {
						obj = ex.getLoadedObject();
					}

					if(obj == null) {
						throw new NullPointerException(rbh.getText("null_object"));
					}

					if(!(obj instanceof Proxy)) {
						throw new ClassCastException("The selected object is not a Proxy, it's type is " + obj.getClass().getName());
					}

					results.add((Proxy)obj);
				}
			}

			// If the model is not a DataSetTableModel, the result is an empty array, not null, and
			// the dialog still closes.
			this.selectedObjects = new Proxy[results.size()];
			results.toArray(this.selectedObjects);
			finishClose();
		}
	}

	/**
	 *
	 * Sets the selected object to null and hides the dialog
	 */
	private void doClose() {
		this.selectedObjects = null;
		finishClose();
	}

	/**
	 *
	 * Removes all the listeners, closes the table model's data set
	 * and hides the dialog
	 */
	private void finishClose() {
		// Listeners are removed so a hidden, reused finder does not keep reacting to its buttons
		// or table.
		finderPanel.btnCancel.removeActionListener(actionListenerForCancelButton);
		finderPanel.btnSelect.removeActionListener(actionListenerForSelectButton);
		finderPanel.objectTable.removeMouseListener(mouseListenerForFinderTable);

		TableModel tm = finderPanel.objectTable.getModel();
		// The data set is closed so the producer's resources are released when the dialog hides.
		if(tm != null && tm instanceof SortableTableModel) {
			SortableTableModel dstm = (SortableTableModel)tm;
			dstm.closeDataSet();
		}

		setVisible(false);
	}
}
