/*
 * Shows a modal Swing dialog that lists host objects matching library, object, type and ASP-group
 * filters, and returns the one object or several objects the user picks. The static findObject and
 * findObjects methods build the dialog on the root Frame or Dialog of the given component. They
 * call showFinder or showMultiFinder, which load the list and then block in showCentered.
 * Afterwards they copy the final library and object filters back into the ObjectFinderControl.
 * Each load runs through suspendAndRun: construct validates the filters, checks the ASP group and
 * fetches the list, and finished installs a fresh table model behind the shared SortTableModel and
 * reapplies headers, widths and the last sort. The current* fields hold the filters as of the last
 * refresh, so that Enter in a filter field reloads only when something changed.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.ASP;
import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.as400.busobj.OS400ObjectListFilter;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.as400.dm.OS400UtilitiesAM;
import com.elratia.common.client.components.FinderButton;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RestrictedInputComboBox;
import com.elratia.common.client.components.table.deprecated.HeaderRenderer;
import com.elratia.common.client.components.table.deprecated.SortTableModel;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.ColumnData;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjectFinderDialog extends HSJDialog {
	private static final Logger logger = LogManager.getLogger(ObjectFinderDialog.class);
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ObjectFinderDialog.class);

	/**
	 * Library filter special values; the first three seed the library combo's drop-down, and
	 * getLibraryFilter accepts a leading-star entry only if it equals one of the listed constants,
	 * ignoring case.
	 */
	public static final String LIBRARYFILTER_ALL = "*ALL";
	public static final String LIBRARYFILTER_LIBL = "*LIBL";
	public static final String LIBRARYFILTER_USRLIBL = "*USRLIBL";
	public static final String LIBRARYFILTER_QSYS = "QSYS";
	private static final String[] libraryFilterSpecialValues = { LIBRARYFILTER_ALL, LIBRARYFILTER_LIBL,
			LIBRARYFILTER_USRLIBL };

	/**
	 * The only special value the object filter accepts; getObjectFilter rejects any other entry
	 * that starts with a star.
	 */
	public static final String OBJECTFILTER_ALL = "*ALL";
	private static String[] objectFilterSpecialValues = { OBJECTFILTER_ALL };

	/**
	 * Type filter values offered in the type combo; getTypeFilter also accepts other entries, as
	 * long as they begin with a single star.
	 */
	public static final String TYPEFILTER_ALL = "*ALL";
	public static final String TYPEFILTER_LIB = "*LIB";
	public static final String TYPEFILTER_OUTQ = "*OUTQ";
	public static final String TYPEFILTER_JOBD = "*JOBD";
	public static final String TYPEFILTER_USRPRF = "*USRPRF";
	private static String[] typeFilterSpecialValues = { TYPEFILTER_ALL, TYPEFILTER_LIB, TYPEFILTER_OUTQ, TYPEFILTER_JOBD,
			TYPEFILTER_USRPRF };

	/**
	 * Carries the initial filters, visibility and editability flags, title and view mode; the
	 * static finders replace this default with the caller's control before init runs.
	 */
	private ObjectFinderControl ofc = new ObjectFinderControl();

	/**
	 * Chooses single or multiple-interval row selection in loadObjects, and whether btnSelect
	 * fills selectedObj or selectedObjs.
	 */
	private boolean multiSelect = false;

	/**
	 * Results read by showFinder or showMultiFinder once the modal dialog returns; null when
	 * nothing was chosen or the dialog was cancelled.
	 */
	private OS400Object selectedObj;
	private OS400Object[] selectedObjs;

	private JPanel pnlMain = new JPanel();
	private JPanel pnlHeader = new JPanel();
	private JPanel pnlList = new JPanel();
	private JPanel pnlButtons = new JPanel();

	/**
	 * Sized like a ten-column text field so that every filter combo has the same width, which
	 * matches the ten-character input limit set on the editable combos.
	 */
	private Dimension comboBoxDim = new Dimension(new HSJTextField(10).getPreferredSize());

	private JLabel lblASP = new JLabel();
	/**
	 * Built-in ASP choices; group names fetched from the host are appended after these in jbInit.
	 */
	private String[] ASP_VALUES = new String[] { "*", "*SYSBAS", "*ALLAVL" };
	private JComboBox cmbASP = new JComboBox(ASP_VALUES);

	private JCheckBox chkIncludeSYSBAS = new JCheckBox();

	private JLabel lblLibrary = new JLabel();
	private RestrictedInputComboBox cmbLib = null;

	private JLabel lblObjType = new JLabel();
	private RestrictedInputComboBox cmbObjType = null;

	private JLabel lblObj = new JLabel();
	private RestrictedInputComboBox cmbObj = null;

	private JButton btnCancel = null;
	private JButton btnSelect = null;
	private JButton btnRefresh = null;
	private FinderButton btnFindLibrary = null;

	private AbstractAction selectAction = null;

	private HSJTable tableLibs;
	private HeaderRenderer renderer;
	private ListSelectionModel lsm = null;
	private SortTableModel sorter;
	private ObjectFinderTM objectFinderTM;
	private BasicIdentifier routingID;

	/**
	 * Sort state kept across reloads: loadObjects_PartDeux reapplies it to each new model, and
	 * sort updates it; a direction of 1 means ascending and -1 means descending.
	 */
	private int currSortColumn = 0;
	private int currSortDirection = 1;

	private boolean showASPPrompts = true;

	/**
	 * Snapshot of the filters as of the last refresh, compared by anyFilterChanges; library,
	 * object and type are overwritten in jbInit with what the combos actually show after the
	 * initial values are set.
	 */
	private String currentASPEntry = null;
	private String currentLibraryEntry = LIBRARYFILTER_LIBL;
	private String currentObjectEntry = OBJECTFILTER_ALL;
	private String currentTypeEntry = TYPEFILTER_ALL;
	private boolean currentIncludeSYSBASSetting = true;

	/**
	 * Set while the matching combo's drop-down is open, so that the Enter that confirms a
	 * drop-down choice does not also start a reload.
	 */
	private boolean cmbASPPopupUsed = false;
	private boolean libraryPopupUsed = false;
	private boolean objectPopupUsed = false;
	private boolean typePopupUsed = false;

	/**
	 * Single-selection finder using a default control; see the four-argument overload for the
	 * lookup flow.
	 */
	public static OS400Object findObject(Component parent, BasicIdentifier routingID) {
		ObjectFinderControl oofc = new ObjectFinderControl();
		return findObject(parent, routingID, oofc);
	}

	public static OS400Object findObject(Component parent, BasicIdentifier routingID, ObjectFinderControl oofc) {
		return findObject(parent, routingID, oofc, true);
	}

	/**
	 * Returns the chosen object, or null on cancel. A root that is neither a Frame nor a Dialog
	 * raises a RuntimeException. For a Frame root, showCmbASP is not passed on, so the ASP prompts
	 * stay shown.
	 */
	public static OS400Object findObject(Component parent, BasicIdentifier routingID,
			ObjectFinderControl oofc, boolean showCmbASP) {
		ObjectFinderDialog os400ObjFinder = null;
		Component myParent = javax.swing.SwingUtilities.getRoot(parent);

		if (myParent instanceof java.awt.Frame) {
			Frame frame = (java.awt.Frame) myParent;

			os400ObjFinder = new ObjectFinderDialog(frame, true, oofc, routingID);
		} else if (myParent instanceof java.awt.Dialog) {
			java.awt.Dialog dialog = (java.awt.Dialog) myParent;
			os400ObjFinder = new ObjectFinderDialog(dialog, true, oofc, routingID, showCmbASP);
		} else {
			throw new RuntimeException("Object finder parent must be a Frame or Dialog.");
		}

		// The first load uses the control's initial ASP group; later refreshes use the ASP combo's
		// selection instead.
		OS400Object foundObj = os400ObjFinder.showFinder(oofc.getInitialASPGroup());

		// Writing the final filters back lets a caller that reuses the same control reopen the
		// finder where the user left off.
		oofc.setInitialLibFilter(os400ObjFinder.getLibraryFilter());
		oofc.setInitialObjFilter(os400ObjFinder.getObjectFilter());

		return foundObj;
	}

	public static OS400Object[] findObjects(Component parent, BasicIdentifier routingID) {
		ObjectFinderControl oofc = new ObjectFinderControl();
		return findObjects(parent, routingID, oofc);
	}

	/**
	 * Multi-selection counterpart of findObject; always shows the ASP prompts and returns null if
	 * the user cancels or selects no rows.
	 */
	public static OS400Object[] findObjects(Component parent, BasicIdentifier routingID,
			ObjectFinderControl oofc) {
		ObjectFinderDialog os400ObjFinder = null;
		Component myParent = javax.swing.SwingUtilities.getRoot(parent);

		if (myParent instanceof java.awt.Frame) {
			Frame frame = (java.awt.Frame) myParent;

			os400ObjFinder = new ObjectFinderDialog(frame, true, oofc, routingID);
		} else if (myParent instanceof java.awt.Dialog) {
			java.awt.Dialog dialog = (java.awt.Dialog) myParent;
			os400ObjFinder = new ObjectFinderDialog(dialog, true, oofc, routingID);
		} else {
			throw new RuntimeException("Object finder parent must be a Frame or Dialog.");
		}

		OS400Object[] foundObjs = os400ObjFinder.showMultiFinder(oofc.getInitialASPGroup());

		oofc.setInitialLibFilter(os400ObjFinder.getLibraryFilter());
		oofc.setInitialObjFilter(os400ObjFinder.getObjectFilter());

		return foundObjs;
	}

	/**
	 * Frame-parented constructor; showASPPrompts keeps its default of true.
	 */
	private ObjectFinderDialog(java.awt.Frame frame, boolean modal, ObjectFinderControl oofc,
			BasicIdentifier routingID) {
		super(frame, modal);

		ofc = oofc;

		this.routingID = routingID;

		init();
	}

	private ObjectFinderDialog(java.awt.Dialog dialog, boolean modal, ObjectFinderControl oofc,
			BasicIdentifier routingID) {
		this(dialog, modal, oofc, routingID, true);
	}

	/**
	 * The control and routing ID must be stored before init, because jbInit reads the control and
	 * the ASP lookup worker uses routingID.
	 */
	private ObjectFinderDialog(java.awt.Dialog dialog, boolean modal, ObjectFinderControl oofc,
			BasicIdentifier routingID, boolean showASP) {
		super(dialog, modal);

		ofc = oofc;

		this.routingID = routingID;

		showASPPrompts = showASP;

		init();
	}

	/**
	 * The order matters: jbInit builds btnSelect from selectAction and places tableLibs in a
	 * scroll pane, so both must exist first, and the listeners need the combos and buttons that
	 * jbInit creates.
	 */
	private void init() {
		createActions();
		setupTable();
		jbInit();
		setupActionListeners();
	}

	/**
	 * Builds and lays out the components and loads the initial filter values from the control;
	 * when ASP prompts are shown it also starts an asynchronous fetch of ASP group names.
	 */
	private void jbInit() {
		setTitle(ofc.getTitle());

		btnCancel = new JButton(rbh.getStdMsg("cancel_verb"));
		btnRefresh = new JButton(rbh.getStdMsg("refresh_verb"));
		btnRefresh.setMnemonic(rbh.getStdMsg("refresh_verb_mnemonic").charAt(0));
		btnSelect = new JButton(selectAction);

		setCancelButton(btnCancel);
		setDefaultButton(btnSelect);
		setRefreshButton(btnRefresh);

		setDefaultHelp(CommonHelpManager.ID_OS400_OBJECT_FINDER);

		getContentPane().setLayout(new GridBagLayout());
		pnlList.setLayout(new GridBagLayout());
		pnlHeader.setLayout(new GridBagLayout());
		// The whole header, including the library and object filters, is shown only when the
		// control asks for the type filter selector.
		pnlHeader.setVisible(ofc.getShowTypeFilterSelector());

		pnlMain.setLayout(new GridBagLayout());
		pnlButtons.setLayout(new GridBagLayout());

		pnlMain.setMaximumSize(new Dimension(610, 500));
		pnlMain.setPreferredSize(new Dimension(610, 500));

		lblLibrary.setText(rbh.getText("LibFilter"));
		lblObjType.setText(rbh.getText("TypeFilter"));
		lblObj.setText(rbh.getText("ObjFilter"));

		if (showASPPrompts) {
			lblASP.setText(rbh.getText("ASPGroup"));
			chkIncludeSYSBAS.setText(rbh.getText("IncSYSBAS"));
			chkIncludeSYSBAS.setVisible(ofc.getShowSYSBASCkBox());
			// Enter on the checkbox reloads only if a filter differs from the last refresh.
			chkIncludeSYSBAS.addKeyListener(new KeyAdapter() {

				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						if (anyFilterChanges())
							btnRefresh_actionPerformed();
					}
				}
			});

			cmbASP.setPreferredSize(comboBoxDim);
			cmbASP.setSelectedItem(ofc.getInitialASPGroup());
			cmbASP.setVisible(ofc.getShowASPSelector());
			// The popup flag lets the Enter handler below tell a drop-down confirmation apart from
			// a request to refresh.
			cmbASP.addPopupMenuListener(new PopupMenuListener() {

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					cmbASPPopupUsed = true;
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					cmbASPPopupUsed = false;
				}

				public void popupMenuCanceled(PopupMenuEvent e) {
				}

			});
			cmbASP.addKeyListener(new KeyAdapter() {

				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						if (!cmbASPPopupUsed && anyFilterChanges())
							btnRefresh_actionPerformed();
					}
				}
			});
			// The host lookup runs in construct, away from the UI thread, and the combo is filled
			// in finished.
			suspendAndRun(new SwingWorkerTarget() {
				Proxy[] aspGroups = null;

				public void construct() {
					aspGroups = AS400MRHelper.getOS400SupportDM(routingID).getAspGroupNamesAsProxies();
					com.elratia.common.client.util.TitleUtil.fixTitle(ObjectFinderDialog.this, routingID);
				}

				public void finished() {
					if (aspGroups != null && aspGroups.length > 0) {
						for (int i = 0; i < aspGroups.length; i++) {
							cmbASP.addItem(aspGroups[i].getName());
						}
						// Selection is repeated here because a non-editable JComboBox ignores
						// setSelectedItem for an item not yet in its list, so an initial named ASP
						// group can only be selected once the fetched names are added.
						cmbASP.setSelectedItem(ofc.getInitialASPGroup());
					} else {
						logger.debug("No ASP items found. Using defaults.");
					}
				}
			});
		}

		cmbLib = new RestrictedInputComboBox(libraryFilterSpecialValues);
		// Host names are at most ten characters, which the getter methods also enforce with their
		// own length checks.
		cmbLib.setMaxTextLength(10, false);

		cmbLib.setPreferredSize(comboBoxDim);
		cmbLib.setEditable(true);
		cmbLib.setVisible(ofc.getShowLibFilterSelector());

		btnFindLibrary = new FinderButton();
		btnFindLibrary.setFinderButtonSize();
		btnFindLibrary.setVisible(ofc.getShowLibFilterSelector());

		cmbObj = new RestrictedInputComboBox(objectFilterSpecialValues);
		cmbObj.setMaxTextLength(10, false);
		cmbObj.setPreferredSize(comboBoxDim);
		// The object filter can be typed into only when the control allows configuring the object;
		// otherwise only the drop-down value is offered.
		cmbObj.setEditable(ofc.isConfigObj());
		cmbObj.setVisible(ofc.getShowObjFilterSelector());

		cmbObjType = new RestrictedInputComboBox(typeFilterSpecialValues);
		cmbObjType.setMaxTextLength(10, false);
		cmbObjType.setPreferredSize(comboBoxDim);
		cmbObjType.setEditable(true);
		cmbObjType.setVisible(ofc.getShowTypeFilterSelector());

		getContentPane().add(pnlMain,
				new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		pnlMain.add(pnlHeader,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		pnlHeader.add(lblLibrary,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
		pnlHeader.add(cmbLib,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

		if (showASPPrompts) {
			pnlHeader.add(lblASP,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
			pnlHeader.add(cmbASP,
					new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
			pnlHeader
					.add(chkIncludeSYSBAS,
							new GridBagConstraints(3, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
		}

		pnlHeader.add(lblObjType,
				new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		pnlHeader.add(cmbObjType,
				new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));

		pnlHeader.add(lblObj,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		pnlHeader.add(cmbObj,
				new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

		pnlHeader.add(btnFindLibrary,
				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));

		pnlMain.add(pnlList,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		pnlList.add(new JScrollPane(tableLibs),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		pnlMain.add(pnlButtons,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 6), 0, 0));
		pnlButtons.add(btnRefresh,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));
		pnlButtons.add(btnSelect,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));
		pnlButtons.add(btnCancel,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));

		if (showASPPrompts) {
			chkIncludeSYSBAS.setSelected(ofc.getInitialIncludeSYSBASFlag());
		}
		// Each combo is set and then read back, so the snapshot holds what the combo really shows.
		cmbLib.setSelectedItem(ofc.getInitialLibFilter());
		currentLibraryEntry = (String) cmbLib.getSelectedItem();
		cmbObj.setSelectedItem(ofc.getInitialObjFilter());
		currentObjectEntry = (String) cmbObj.getSelectedItem();
		cmbObjType.setSelectedItem(ofc.getInitialTypeFilter());
		currentTypeEntry = (String) cmbObjType.getSelectedItem();

		// With type configuration off, the type filter is fixed at the control's initial value.
		cmbObjType.setEnabled(ofc.isConfigType());

		// Brings the SYSBAS checkbox in line with the initial ASP selection, forcing it on for
		// special ASP values.
		if (showASPPrompts)
			checkHeaderStatus();
	}

	private void createActions() {
		selectAction = new AbstractAction(rbh.getStdMsg("select_verb")) {

			public void actionPerformed(java.awt.event.ActionEvent ev) {
				btnSelect_actionPerformed();
			}
		};

		// Select starts disabled and is enabled by the selection listener only while at least one
		// row is selected.
		selectAction.setEnabled(false);
	}

	private void setupActionListeners() {
		btnRefresh.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Editable combos may hold typed text that has not been committed, so each
				// editor's text is made the selected item before the refresh reads the selections.
				if (showASPPrompts)
					cmbASP.setSelectedItem(cmbASP.getEditor().getItem());
				cmbObj.setSelectedItem(cmbObj.getEditor().getItem());
				cmbLib.setSelectedItem(cmbLib.getEditor().getItem());
				cmbObjType.setSelectedItem(cmbObjType.getEditor().getItem());
				btnRefresh_actionPerformed();
			}
		});
		cmbObj.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				objectPopupUsed = true;
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				objectPopupUsed = false;
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

		});
		// Enter in the object editor commits the typed text and reloads only when some filter
		// changed, unless the drop-down was open.
		cmbObj.getEditor().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (!objectPopupUsed) {
					cmbObj.setSelectedItem(cmbObj.getEditor().getItem());
					if (anyFilterChanges())
						btnRefresh_actionPerformed();
				}
			}
		});
		cmbLib.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				libraryPopupUsed = true;
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				libraryPopupUsed = false;
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

		});
		cmbLib.getEditor().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (!libraryPopupUsed) {
					cmbLib.setSelectedItem(cmbLib.getEditor().getItem());
					if (anyFilterChanges())
						btnRefresh_actionPerformed();
				}
			}
		});
		cmbObjType.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				typePopupUsed = true;
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				typePopupUsed = false;
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

		});
		cmbObjType.getEditor().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (!typePopupUsed) {
					cmbObjType.setSelectedItem(cmbObjType.getEditor().getItem());
					if (anyFilterChanges())
						btnRefresh_actionPerformed();
				}
			}
		});
		btnCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				cancelButtonAction();
			}
		});
		// Any ASP change, whether from the user or from loadObjects forcing "*", re-evaluates the
		// SYSBAS checkbox.
		cmbASP.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				cmbASP_actionPerformed();
			}
		});

		lsm.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				selectAction.setEnabled((tableLibs.getSelectedRowCount() > 0));
			}
		});
		btnFindLibrary.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnFindLibrary_actionPerformed();
			}
		});
		tableLibs.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				// Only clicks on a focused table count; a plain left double-click behaves like
				// Select, provided Select is enabled.
				if (tableLibs.hasFocus()) {
					processMouseEvent(e);
					if (e.getModifiers() == MouseEvent.BUTTON1_MASK && e.getClickCount() == 2
							&& btnSelect.isEnabled()) {
						btnSelect_actionPerformed();
					}
				}
			}
		});

		addMouseListenerToHeaderInTable();
	}

	private void setupTable() {
		// The sorting wrapper stays the same across reloads; only the model underneath it is
		// replaced, and its cells are never editable.
		sorter = new SortTableModel() {

			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};

		tableLibs = new HSJTable();
		lsm = tableLibs.getSelectionModel();
	}

	/**
	 * loadObjects returns right after scheduling the worker, so the modal showCentered call blocks
	 * until Select or Cancel closes the dialog, and the result is then read.
	 */
	private OS400Object showFinder(String aspGroupIn) {
		multiSelect = false;

		loadObjects(aspGroupIn);

		showCentered();

		return selectedObj;
	}

	private OS400Object[] showMultiFinder(String aspGroupIn) {
		multiSelect = true;

		loadObjects(aspGroupIn);

		showCentered();

		return selectedObjs;
	}

	/**
	 * Validates the library filter and normalizes it: trimmed, at most ten characters, at most one
	 * star, and a star after the first position only at the end. For example, "AB*" passes, "A*B"
	 * fails with LFGenericEnd, "*libl" becomes "*LIBL", and "*" alone fails as an unknown special
	 * value. A blank entry resets the combo to *ALL and returns *ALL.
	 */
	private String getLibraryFilter() {
		Object lfo = cmbLib.getSelectedItem();
		if (lfo == null)
			throw new NullPointerException("A Library Filter is not set.");

		String lf = lfo.toString().trim();
		if (lf.length() > 10)
			throw new IllegalArgumentException(rbh.getMsg("LFTooLong"));

		if (lf.indexOf("*") != -1) {
			if (lf.indexOf("*") != lf.lastIndexOf("*"))
				throw new IllegalArgumentException(rbh.getMsg("LFOneGeneric"));

			if ((lf.indexOf("*") > 0) && !lf.endsWith("*"))
				throw new IllegalArgumentException(rbh.getMsg("LFGenericEnd"));
		}

		if (lf.startsWith("*")) {
			if (!lf.equalsIgnoreCase(LIBRARYFILTER_ALL) && !lf.equalsIgnoreCase(LIBRARYFILTER_LIBL)
					&& !lf.equalsIgnoreCase(LIBRARYFILTER_QSYS) && !lf.equalsIgnoreCase(LIBRARYFILTER_USRLIBL))
				throw new IllegalArgumentException(rbh.getMsg("LFInvalidSpecial"));

			lf = lf.toUpperCase();
		}

		if (lf.length() > 0) {
			return lf;
		} else {
			cmbLib.setSelectedItem(LIBRARYFILTER_ALL);
			return LIBRARYFILTER_ALL;
		}
	}

	/**
	 * Same rules as the library filter, except that *ALL is the only special value: "PAY*" passes,
	 * "*X" fails, and blank becomes *ALL, which is also written back into the combo.
	 */
	private String getObjectFilter() {
		Object ofo = cmbObj.getSelectedItem();
		if (ofo == null)
			throw new NullPointerException("An object filter is not set.");

		String of = ofo.toString().trim();
		if (of.length() > 10)
			throw new IllegalArgumentException(rbh.getMsg("OFTooLong"));

		if (of.indexOf("*") != -1) {
			if (of.indexOf("*") != of.lastIndexOf("*"))
				throw new IllegalArgumentException(rbh.getMsg("OFOneGeneric"));

			if ((of.indexOf("*") > 0) && !of.endsWith("*"))
				throw new IllegalArgumentException(rbh.getMsg("OFGenericEnd"));
		}

		if (of.startsWith("*")) {
			if (!of.equalsIgnoreCase(OBJECTFILTER_ALL))
				throw new IllegalArgumentException(rbh.getMsg("OFInvalidSpecial"));

			of = of.toUpperCase();
		}

		if (of.length() > 0) {
			return of;
		} else {
			cmbObj.setSelectedItem(OBJECTFILTER_ALL);
			return OBJECTFILTER_ALL;
		}
	}

	/**
	 * The type filter is upper-cased and must be non-empty, at most ten characters, start with a
	 * star and contain no other star. For example, "*file" becomes "*FILE", while "FILE" and "*A*"
	 * are rejected.
	 */
	private String getTypeFilter() {
		Object oto = cmbObjType.getSelectedItem();
		if (oto == null)
			throw new NullPointerException("A type filter is not set.");

		String tf = oto.toString().trim().toUpperCase();
		if (tf.length() == 0)
			throw new IllegalArgumentException(rbh.getMsg("TFRequired"));
		if (tf.length() > 10)
			throw new IllegalArgumentException(rbh.getMsg("TFTooLong"));

		if (!tf.startsWith("*"))
			throw new IllegalArgumentException(rbh.getMsg("TFStartSplat"));

		if ((tf.indexOf("*") != -1) && (tf.indexOf("*") != tf.lastIndexOf("*")))
			throw new IllegalArgumentException(rbh.getMsg("TFFirstSplat"));

		return tf;
	}

	/**
	 * Reloads the list for the given ASP group. Validation, host calls and error reporting run in
	 * construct, and table updates run in finished, which always installs a model: the fetched
	 * one, or an empty one after any failure.
	 */
	private void loadObjects(final String aspGroupIn) {
		lsm.clearSelection();

		if (multiSelect) {
			lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else {
			lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		suspendAndRun(new SwingWorkerTarget() {
			boolean hadError = false;

			public void construct() {
				try {
					hadError = false;

					OS400ObjectListFilter wrkFilter = new OS400ObjectListFilter();

					String lib = getLibraryFilter();
					String obj = getObjectFilter();
					String type = getTypeFilter();

					// Listing every object of every type in every library is refused, so at least
					// one filter must narrow the request.
					if (lib.equals(LIBRARYFILTER_ALL) && obj.equals(OBJECTFILTER_ALL)
							&& type.equals(TYPEFILTER_ALL))
						throw new RuntimeException(rbh.getMsg("AllAll"));

					wrkFilter.setLibrary(lib);
					wrkFilter.setObject(obj);
					wrkFilter.setType(type);

					String aspGroup = aspGroupIn;
					boolean includeSYSBAS = chkIncludeSYSBAS.isSelected();

					// A library-list filter can only be combined with the "*" ASP value. Any other
					// ASP choice triggers a warning and is replaced by "*" both here and in the
					// combo, which also re-runs checkHeaderStatus through the combo listener.
					if ((lib.equals(LIBRARYFILTER_LIBL) || lib.equals(LIBRARYFILTER_USRLIBL))
							&& !aspGroup.equals("*")) {
						if (lib.equals(LIBRARYFILTER_LIBL))
							JOptionPane.showMessageDialog(ObjectFinderDialog.this,
									rbh.getMsg("SpecialASPandLIBL"), rbh.getText("Warning"),
									JOptionPane.WARNING_MESSAGE);
						if (lib.equals(LIBRARYFILTER_USRLIBL))
							JOptionPane.showMessageDialog(ObjectFinderDialog.this,
									rbh.getMsg("SpecialASPandUSRLIBL"), rbh.getText("Warning"),
									JOptionPane.WARNING_MESSAGE);
						aspGroup = "*";
						cmbASP.setSelectedItem(aspGroup);
					}

					boolean specialASP = false;
					// Special ASP values go to the filter with an empty type and SYSBAS included;
					// a named group uses the *ASPGRP type and the checkbox setting. specialASP is
					// true for every star value except *ALLAVL.
					if (aspGroup.startsWith("*")) {
						if (!aspGroup.equalsIgnoreCase("*ALLAVL"))
							specialASP = true;
						wrkFilter.setASPFilter("", aspGroup, true);
					} else {
						wrkFilter.setASPFilter("*ASPGRP", aspGroup, includeSYSBAS);
					}

					// A plain library name is checked against QSYS under special ASP values other
					// than *ALLAVL, so a missing library gets a clear message instead of an empty
					// list.
					if (lib.indexOf("*") == -1 && specialASP) {
						// Verify that the named library exists in QSYS.
						OS400UtilitiesAM os400uam = AS400MRHelper.getOS400UtilitiesAM(routingID);
						UserIdentity uid = UserIdentity.NO_USER_SPECIFIED;
						boolean exists = os400uam.objectExists(uid, lib, "QSYS", "*LIB");
						if (!exists)
							throw new RuntimeException(rbh.getMsg("invalidLibrary", lib));
					}

					OS400SupportDM dm = AS400MRHelper.getOS400SupportDM(routingID);

					// A false result means the user declined to use an unavailable group, so the
					// load ends quietly with an empty list.
					boolean validASPGroup = confirmASPGroup(aspGroup, includeSYSBAS, dm);

					if (!validASPGroup) {
						hadError = true;
						return;
					}

					// Create the table model.
					OS400Object[] objects = dm.getOS400ObjectList(CurrentUser.getInstance().getIdentity(),
							wrkFilter);

					objectFinderTM = new ObjectFinderTM(objects, ofc);
				} catch (IllegalArgumentException ex) {
					hadError = true;
					String errorTitle = rbh.getText("ErrorLoading");

					logger.debug(errorTitle, ex);
					ThrowableDialog.showThrowable(ObjectFinderDialog.this, ex.getMessage(), ex);
				} catch (Exception ex) {
					hadError = true;
					String errorTitle = rbh.getText("ErrorLoading");

					// Replace known host message IDs in the cause chain with a readable message.
					Exception workEx = ex;
					// If the cause chain holds one of these message IDs, the shown error is
					// replaced with the invalidLibrary or invalidType message built from the
					// current filter.
					while (workEx != null) {
						if (workEx.getMessage().contains("CPF9810")) {
							ex = new RuntimeException(rbh.getMsg("invalidLibrary", getLibraryFilter()));
							break;
						}
						if (workEx.getMessage().contains("CPF3C31")) {
							ex = new RuntimeException(rbh.getMsg("invalidType", getTypeFilter()));
							break;
						}

						workEx = (Exception) workEx.getCause();
					}

					logger.debug(errorTitle, ex);
					ThrowableDialog.showThrowable(ObjectFinderDialog.this, errorTitle, ex.getMessage(), ex);
				}
			}

			public void finished() {
				if (hadError)
					objectFinderTM = getEmptyListTableModel();

				sorter.setModel(objectFinderTM);
				loadObjects_PartDeux();

				// Refresh the view.
				sorter.fireTableDataChanged();
			}
		});
	}

	/**
	 * Only named groups are checked; any value starting with a star passes. The name must equal an
	 * ASP device name exactly, or an IllegalArgumentException is raised. For a group whose status
	 * is not 4, the load is refused when SYSBAS is excluded; otherwise the user is asked whether
	 * to continue, and answering No returns false.
	 */
	private boolean confirmASPGroup(String aspGroup, boolean includeSYSBAS, OS400SupportDM odm) {
		if (!aspGroup.startsWith("*")) {
			ASP asp = null;

			ASP[] asps = odm.getAspGroupList();

			for (int i = 0; i < asps.length; i++) {
				if (aspGroup.equals(asps[i].getAspDevice())) {
					asp = asps[i];
					break;
				}
			}

			if (asp == null) {
				throw new IllegalArgumentException(rbh.getMsg("undefined_aspgroup", aspGroup));
			} else if (asp.getAspStatus() != 4) {
				if (!includeSYSBAS) {
					throw new IllegalArgumentException(rbh.getMsg("unavailable_aspgroup", aspGroup));
				} else {
					int option = JOptionPane.showConfirmDialog(this,
							rbh.getMsg("unavailable_aspgroup_continue", aspGroup), rbh.getStdMsg("confirmation"),
							JOptionPane.YES_NO_OPTION);

					if (option == JOptionPane.NO_OPTION)
						return false;
				}
			}
		}

		return true;
	}

	/**
	 * Used after a failed load so the table still gets a model with the right columns.
	 */
	private ObjectFinderTM getEmptyListTableModel() {
		OS400Object[] objects = new OS400Object[0];
		return new ObjectFinderTM(objects, ofc);
	}

	/**
	 * Wires the current model into the table and rebuilds the header renderer from its column
	 * data, resetting every sortable column's indicator. It then restores the remembered sort, so
	 * a refresh keeps the user's ordering. A listener is added to each new model so that data
	 * changes reapply column widths.
	 */
	private void loadObjects_PartDeux() {
		if (sorter == null || sorter.getModel() == null) {
			return;
		}

		tableLibs.setModel(sorter);

		// Setup fancy column renderer.
		ColumnData[] cda = objectFinderTM.getColumnData();

		renderer = new HeaderRenderer(cda.length);

		for (int i = 0; i < cda.length; i++) {
			renderer.setColumnData(cda[i], i);

			if (renderer.isSortable(i))
				renderer.setSort(i, 0);
		}

		tableLibs.getTableHeader().setDefaultRenderer(renderer);

		// set auto resize mode
		switch (ofc.getViewMode()) {
		case ObjectFinderControl.VIEWMODE_4:
			tableLibs.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			break;
		default:
			tableLibs.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			break;
		}

		setColumnWidths();

		sorter.getModel().addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				tableLibs.tableChanged(e);
				setColumnWidths();
			}
		});

		sorter.reset();
		renderer.setSort(currSortColumn, currSortDirection);
		sorter.sortByColumn(currSortColumn, (currSortDirection == 1));
		sorter.sort();
	}

	/**
	 * Only the library filter is checked here, with errors shown in a dialog; the object and type
	 * filters are validated inside loadObjects' worker.
	 */
	private boolean validFilterValues() {
		boolean validFilters = true;

		try {
			getLibraryFilter();
		} catch (Exception excpt) {
			showError(excpt);
			validFilters = false;
		}

		return validFilters;
	}

	/**
	 * Records the snapshot used by anyFilterChanges before reloading, so an Enter right after a
	 * refresh with nothing changed does not reload again.
	 */
	private void btnRefresh_actionPerformed() {
		if (showASPPrompts)
			currentASPEntry = cmbASP.getSelectedItem().toString();
		currentObjectEntry = cmbObj.getSelectedItem().toString();
		currentLibraryEntry = cmbLib.getSelectedItem().toString();
		currentTypeEntry = cmbObjType.getSelectedItem().toString();
		currentIncludeSYSBASSetting = chkIncludeSYSBAS.isSelected();

		if (validFilterValues()) {
			loadObjects(cmbASP.getSelectedItem().toString());
		}
	}

	/**
	 * Clicking a new column clears the old column's indicator and sorts ascending, while clicking
	 * the current column flips its direction. For example, sorted ascending by column 2, a click
	 * on column 2 sorts descending and stores -1. The first row is then selected when any rows
	 * exist.
	 */
	private synchronized void sort(int old, int col) {
		boolean ascending = true;

		if (col != old) {
			renderer.setSort(old, 0);
		} else {
			ascending = !sorter.getIsAscending();
		}

		currSortColumn = col;

		if (ascending) {
			renderer.setSort(col, 1);
			currSortDirection = 1;
		} else {
			renderer.setSort(col, -1);
			currSortDirection = -1;
		}

		sorter.sortByColumn(col, ascending);

		if (sorter.getRowCount() > 0)
			tableLibs.setRowSelectionInterval(0, 0);
	}

	/**
	 * Table rows are view positions in sorted order, so getRealRowNumber maps each one to its
	 * model row before the object is fetched. The ASP combo's value, trimmed and upper-cased, is
	 * stamped on every chosen object.
	 */
	private void btnSelect_actionPerformed() {
		String currentAsp = cmbASP.getSelectedItem().toString().trim().toUpperCase();

		int row;
		if (tableLibs.getSelectedRowCount() > 0) {
			if (multiSelect) {
				int[] rows = tableLibs.getSelectedRows();
				selectedObjs = new OS400Object[rows.length];

				for (int x = 0; x < rows.length; x++) {
					row = sorter.getRealRowNumber(rows[x]);

					selectedObjs[x] = objectFinderTM.getObjectAtRow(row);
					selectedObjs[x].setAspGroup(currentAsp);
				}
			} else {
				selectedObj = new OS400Object();

				row = tableLibs.getSelectedRow();
				row = sorter.getRealRowNumber(row);

				selectedObj = objectFinderTM.getObjectAtRow(row);
				selectedObj.setAspGroup(currentAsp);
			}
		} else {
			selectedObj = null;
			selectedObjs = null;
		}

		// Closes through the superclass so that the override below, which nulls selectedObj, does
		// not discard the selection just made.
		super.cancelButtonAction();
	}

	private void addMouseListenerToHeaderInTable() {
		tableLibs.getTableHeader().addMouseListener(new MouseAdapter() {

			// The clicked view column is converted to its model index; single clicks on sortable
			// columns sort, and double clicks are ignored.
			public void mouseClicked(MouseEvent e) {
				int pos = tableLibs.getColumnModel().getColumnIndexAtX(e.getX());
				int col = tableLibs.convertColumnIndexToModel(pos);
				int old = sorter.getSortByCol();

				if (col != -1)
					if (e.getClickCount() != 2)

					{
						if (renderer.isSortable(col))
							sort(old, col);
					}
			}
		});
	}

	private void setColumnWidths() {
		// Column widths come from the header renderer's column data; wide columns are
		// sized to fit their header.

		tableLibs.getTableHeader().setReorderingAllowed(false);

		for (int i = 0; i < renderer.getColumnCount(); i++) {
			TableColumn col = tableLibs.getColumnModel().getColumn(i);

			int width = renderer.getColumnData(i).getWidth();
			col.setPreferredWidth(width);

			if (width > 199) {
				col.sizeWidthToFit();
			}

			col.setResizable(true);
		}
	}

	/**
	 * Clears selectedObj so that showFinder returns null after Cancel.
	 */
	public void cancelButtonAction() {
		tableLibs.clearSelection();
		selectedObj = null;

		super.cancelButtonAction();
	}

	private void showError(Exception excpt) {
		String errorTitle = rbh.getText("ObjFinderError");

		logger.debug(errorTitle, excpt);
		ThrowableDialog.showThrowable(this, errorTitle, excpt);
	}

	/**
	 * Keeps the SYSBAS checkbox consistent with the ASP selection.
	 */
	void cmbASP_actionPerformed() {
		checkHeaderStatus();
	}

	/**
	 * The work runs in finished, on the UI thread, because it opens the library finder as a nested
	 * modal dialog. The library finder starts from the control's initial ASP group and an *ALL
	 * library filter, and the chosen library's object name becomes the library filter. Failures
	 * are only logged.
	 */
	void btnFindLibrary_actionPerformed() {
		suspendAndRun(new SwingWorkerTarget() {
			private OS400Object bean = null;

			public void construct() {
			}

			public void finished() {
				try {
					LibraryFinderControl olfc = new LibraryFinderControl();
					olfc.setInitialASPGroup(ofc.getInitialASPGroup(), ofc.getInitialIncludeSYSBASFlag());
					olfc.setInitialLibFilter(LIBRARYFILTER_ALL);
					olfc.setConfigASP(ofc.isConfigASP());
					olfc.setConfigLib(true);

					bean = LibraryFinderDialog.findLibrary(ObjectFinderDialog.this, routingID, olfc, showASPPrompts);
				} catch (Exception ex) {
					logger.error(rbh.getText("LibFinderError"), ex);
				}

				if (bean != null)
					cmbLib.setSelectedItem(bean.getObject());
			}
		});
	}

	/**
	 * Named groups re-enable the checkbox but keep its current state; a null ASP selection changes
	 * nothing.
	 */
	private void checkHeaderStatus() {
		Object selected = cmbASP.getSelectedItem();
		if (selected != null) {
			String asp = selected.toString().trim().toUpperCase();

			logger.debug("Updating header status for: " + asp);

			// The special ASP values already include *SYSBAS, so check and
			// disable the include *SYSBAS checkbox.
			if (asp.equals("*ALLAVL") || asp.equals("*SYSBAS") || asp.equals("*")) {
				chkIncludeSYSBAS.setEnabled(false);
				chkIncludeSYSBAS.setSelected(true);
			} else {
				chkIncludeSYSBAS.setEnabled(true);
			}
		}
	}

	/**
	 * Gates the Enter-key reloads by comparing the refresh snapshot with the current selections.
	 * When ASP prompts are hidden, the ASP value and the SYSBAS setting are left out of the
	 * comparison.
	 */
	private boolean anyFilterChanges() {
		if (showASPPrompts)
			return ((currentASPEntry != cmbASP.getSelectedItem().toString())
					|| (currentLibraryEntry != cmbLib.getSelectedItem().toString())
					|| (currentObjectEntry != cmbObj.getSelectedItem().toString())
					|| (currentTypeEntry != cmbObjType.getSelectedItem().toString())
					|| (currentIncludeSYSBASSetting != chkIncludeSYSBAS.isSelected()));
		else
			return ((currentLibraryEntry != cmbLib.getSelectedItem().toString())
					|| (currentObjectEntry != cmbObj.getSelectedItem().toString())
					|| (currentTypeEntry != cmbObjType.getSelectedItem().toString()));
	}
}
