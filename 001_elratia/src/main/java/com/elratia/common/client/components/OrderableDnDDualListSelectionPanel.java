/*
 * Swing panel that lets the user move items between two lists, a left source list and a right
 * chosen list, reorder the right list, and type new items for it. init builds both lists over two
 * DefaultListModels and hands both models to each list's DualOrderableListSupport. It also lays
 * out labels, lists, buttons and a manual-input row with GridBagLayout. addListeners then wires
 * focus, selection, document, mouse and button events, and setupInputMaps binds Enter. Buttons,
 * double-clicks and Enter move items through shiftRight, shiftLeft, shiftUp and shiftDown, and
 * checkButtonState recomputes which buttons are enabled after each focus, selection or text
 * change. Subclasses can filter, build or keep moved items through canShiftItems, createManualItem
 * and removeShiftedItems.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Raw-type and unchecked warnings are suppressed because DefaultListModel, JList and Comparator
 * are used without type arguments throughout.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class OrderableDnDDualListSelectionPanel extends JPanel {

    // Default for listWidth, which init passes to each list's setPreferredScrollableViewportSize.
    protected static final int DEFAULT_LIST_WIDTH = 200;
    // LEFT (2) and RIGHT (4) are distinct bit values passed to canShiftItems as the direction of a
    // move: RIGHT when items leave the left list or come from manual input, LEFT when they leave
    // the right list.
    public static final int LEFT = 1 << 1;
    public static final int RIGHT = 1 << 2;
    // Resource lookup for this class; it supplies the manual-input label, default button labels
    // and mnemonics, action names and the duplicate-entry dialog text.
    protected static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OrderableDnDDualListSelectionPanel.class);

    // Read by init when it sizes both list viewports.
    protected int listWidth = DEFAULT_LIST_WIDTH;

    // Fix issues with size of lists before any components are actually added to a graphic view
    boolean isAlreadyPainted = false;

    // Each list sits in a scroll pane whose vertical bar is always shown and made unfocusable, so
    // keyboard traversal moves between the lists and controls and not onto the bars.
    protected JScrollPane leftScrollPane = null;
    protected DnDOrderableList leftList = null;
    protected JScrollPane rightScrollPane = null;
    protected DnDOrderableList rightList = null;

    // JLabels for category name
    protected JLabel leftCategoryLabel = null;
    protected JLabel rightCategoryLabel = null;
    protected JLabel manualInputLabel;

    // The JButtons for shifting items back and forth
    protected JButton shiftRightButton = null;
    // All four buttons start disabled and only checkButtonState or enableStuff turn them on. The
    // up and down buttons are added to the layout only when the panel is orderable.
    protected JButton shiftLeftButton = null;
    protected JButton shiftUpButton = null;
    protected JButton shiftDownButton = null;

    // Its trimmed text becomes a new right-list item when shiftRight finds that focusComponent is
    // this field.
    protected RestrictedInputTextField manualInput;

    // JPanels Needed to lay things out
    protected JPanel leftPanel = null;
    // Holds the manual-input label and field; allowManualInput adds or removes this whole panel.
    protected JPanel manualInputPanel = null;
    protected JPanel buttonPanel = null;
    protected JPanel rightPanel = null;
    // A GridBagConstraint just for the manual input panel, so it doesn't
    // redraw in the positioning it used to occupy.
    private GridBagConstraints gbManualInputPanel = new GridBagConstraints();

    // Kept so we know which one to call for the add button;
    private Component focusComponent;

    // Passed to both lists when init builds them; it is null when the no-argument constructor is
    // used.
    private DataFlavor customDataFlavor;
    // When false, the up and down buttons are never added, their state checks return at once, and
    // setVisible hides them.
    private boolean isOrderable = true;
    // The one listener per list tracked by addChangeListenerToRightList and
    // addChangeListenerToLeftList, so the next add or remove can detach it.
    private ListDataListener rightDataListener = null;
    private ListDataListener leftDataListener = null;

    public OrderableDnDDualListSelectionPanel() {
	this(null);
    }

    public OrderableDnDDualListSelectionPanel(DataFlavor dataFlavor) {
	this(dataFlavor, true);
    }

    // Order matters: isOrderable and the flavor must be set before init, since init reads both to
    // build the lists and to decide whether to add the up and down buttons. addListeners and
    // setupInputMaps need the components that init creates.
    public OrderableDnDDualListSelectionPanel(DataFlavor dataFlavor, boolean orderable) {
	super();
	isOrderable = orderable;
	setDataFlavor(dataFlavor);

	this.init();

	this.addListeners();

	this.setupInputMaps();
    }

    /**
     * @param dataFlavor
     *            the dataFlavor to set
     */
    private void setDataFlavor(DataFlavor dataFlavor) {
	this.customDataFlavor = dataFlavor;
    }

    /**
     * @param comparatorToAdd
     *            A comparator for sorting upon transfer.
     */
    public void setComparator(Comparator comparatorToAdd) {
	// Only the left list's support receives the comparator. shiftRight reads it from the left list
	// when it re-sorts the right model after manual input, while shiftSelectedItems and
	// setListData read the comparator from the support of the list they fill.
	leftList.getOrderableListSupport().setComparator(comparatorToAdd);
    }

    // Builds and places every component. In the panel grid, row 1 holds the left panel in column
    // 0, the buttons in column 3 and the right panel in column 4. The right label sits in row 0,
    // column 4, and the manual-input panel spans columns 0 to 2 in row 2, under the left list.
    protected void init() {
	// Put these in here for readability
	GridBagConstraints gbManualInputLabel = new java.awt.GridBagConstraints();
	gbManualInputLabel.anchor = java.awt.GridBagConstraints.NORTHWEST;
	gbManualInputLabel.gridx = 0;
	gbManualInputLabel.gridy = 0;
	gbManualInputLabel.insets = new java.awt.Insets(6, 6, 6, 6);
	// Kept in a field rather than a local so allowManualInput can put the panel back at row 2,
	// spanning three columns, after it was removed.
	gbManualInputPanel.anchor = java.awt.GridBagConstraints.NORTHWEST;
	gbManualInputPanel.gridy = 2;
	gbManualInputPanel.gridx = 0;
	gbManualInputPanel.weightx = 0;
	gbManualInputPanel.weighty = 0;
	gbManualInputPanel.gridwidth = 3;
	gbManualInputPanel.fill = GridBagConstraints.HORIZONTAL;

	GridBagConstraints gbRightCategoryLabel = new java.awt.GridBagConstraints();
	gbRightCategoryLabel.anchor = java.awt.GridBagConstraints.NORTHWEST;
	gbRightCategoryLabel.gridx = 4;
	gbRightCategoryLabel.gridy = 0;
	gbRightCategoryLabel.insets = new java.awt.Insets(6, 6, 6, 6);

	GridBagConstraints gbLeftCategoryLabel = new java.awt.GridBagConstraints();
	gbLeftCategoryLabel.anchor = java.awt.GridBagConstraints.NORTHWEST;
	// Both coordinates are RELATIVE, so this label's cell follows from the order of the add calls
	// below; moving its add call moves the label.
	gbLeftCategoryLabel.gridx = GridBagConstraints.RELATIVE;
	gbLeftCategoryLabel.gridy = GridBagConstraints.RELATIVE;
	gbLeftCategoryLabel.insets = new java.awt.Insets(6, 6, 6, 6);

	GridBagConstraints gbShiftDownButton = new java.awt.GridBagConstraints();
	gbShiftDownButton.gridx = 0;
	gbShiftDownButton.insets = new java.awt.Insets(6, 6, 6, 6);
	gbShiftDownButton.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gbShiftDownButton.gridy = 3;

	GridBagConstraints gbShiftUpButton = new java.awt.GridBagConstraints();
	gbShiftUpButton.gridx = 0;
	gbShiftUpButton.insets = new java.awt.Insets(6, 6, 6, 6);
	gbShiftUpButton.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gbShiftUpButton.gridy = 2;

	GridBagConstraints gbManualInputText = new java.awt.GridBagConstraints();
	gbManualInputText.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gbManualInputText.gridx = 1;
	gbManualInputText.gridy = 0;
	// Weight 1 gives the text field the spare width of the manual-input row, while the label in
	// column 0 keeps its preferred size.
	gbManualInputText.weightx = 1.0;
	gbManualInputText.weighty = 1.0;
	gbManualInputText.anchor = java.awt.GridBagConstraints.NORTHWEST;
	gbManualInputText.insets = new java.awt.Insets(6, 6, 6, 6);

	GridBagConstraints gbShiftRightButton = new java.awt.GridBagConstraints();
	gbShiftRightButton.insets = new java.awt.Insets(6, 6, 6, 6);
	gbShiftRightButton.gridy = 1;
	gbShiftRightButton.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gbShiftRightButton.anchor = java.awt.GridBagConstraints.NORTH;
	gbShiftRightButton.weighty = 0;
	gbShiftRightButton.gridx = 0;

	GridBagConstraints gbShiftLeftButton = new java.awt.GridBagConstraints();
	gbShiftLeftButton.insets = new java.awt.Insets(6, 6, 6, 6);
	gbShiftLeftButton.gridy = 0;
	gbShiftLeftButton.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gbShiftLeftButton.anchor = java.awt.GridBagConstraints.CENTER;
	gbShiftLeftButton.gridx = 0;

	GridBagConstraints gbRightList = new java.awt.GridBagConstraints();
	gbRightList.fill = java.awt.GridBagConstraints.BOTH;
	gbRightList.gridy = 1;
	gbRightList.weightx = 1.0;
	gbRightList.weighty = 1.0;
	gbRightList.insets = new java.awt.Insets(6, 6, 6, 6);
	gbRightList.gridx = 0;

	GridBagConstraints gbLeftList = new java.awt.GridBagConstraints();
	gbLeftList.fill = java.awt.GridBagConstraints.BOTH;
	gbLeftList.gridy = 2;
	gbLeftList.weightx = 1.0;
	gbLeftList.weighty = 1.0;
	gbLeftList.insets = new java.awt.Insets(6, 6, 6, 6);
	gbLeftList.gridx = 0;

	GridBagConstraints gbRightPanel = new java.awt.GridBagConstraints();
	gbRightPanel.insets = new java.awt.Insets(0, 0, 0, 0);
	gbRightPanel.gridy = 1;
	gbRightPanel.fill = java.awt.GridBagConstraints.BOTH;
	gbRightPanel.gridx = 4;
	gbRightPanel.weightx = 1.0;
	gbRightPanel.weighty = 1.0;

	GridBagConstraints gbButtonPanel = new java.awt.GridBagConstraints();
	gbButtonPanel.insets = new java.awt.Insets(0, 0, 0, 0);
	gbButtonPanel.gridy = 1;
	gbButtonPanel.fill = java.awt.GridBagConstraints.VERTICAL;
	gbButtonPanel.gridwidth = 1;
	gbButtonPanel.gridheight = 1;
	gbButtonPanel.gridx = 3;

	GridBagConstraints gbLeftPanel = new java.awt.GridBagConstraints();
	gbLeftPanel.insets = new java.awt.Insets(0, 0, 0, 0);
	gbLeftPanel.gridy = 1;
	gbLeftPanel.anchor = java.awt.GridBagConstraints.NORTHWEST;
	gbLeftPanel.fill = java.awt.GridBagConstraints.BOTH;
	gbLeftPanel.gridx = 0;
	gbLeftPanel.weightx = 1.0;
	gbLeftPanel.weighty = 1.0;

	this.setLayout(new java.awt.GridBagLayout());

	// Create each panel
	this.leftPanel = new JPanel();
	this.manualInputPanel = new JPanel();
	this.manualInputPanel.setLayout(new GridBagLayout());

	this.buttonPanel = new JPanel();
	this.buttonPanel.setLayout(new java.awt.GridBagLayout());
	this.rightPanel = new JPanel();
	this.rightPanel.setLayout(new GridBagLayout());
	this.leftCategoryLabel = new JLabel("Left side title");
	this.rightCategoryLabel = new JLabel("Right side title");

	// Each support object gets its own list's model first and the other list's model second, with
	// the flag false for the left list and true for the right. setListData and the shift methods
	// edit these models in place, so the lists keep them for their whole life.
	DefaultListModel leftModel = new DefaultListModel();
	DefaultListModel rightModel = new DefaultListModel();

	DualOrderableListSupport dndLeft = new DualOrderableListSupport(leftModel, rightModel, false);
	// getDataFlavor already returns the constructor's flavor here, because setDataFlavor runs
	// before init.
	this.leftList = new DnDOrderableList(leftModel, dndLeft, this.getDataFlavor());
	this.leftList.setPreferredScrollableViewportSize(this.listWidth);
	this.leftScrollPane = new JScrollPane(this.leftList,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	this.leftScrollPane.getVerticalScrollBar().setFocusable(false);
	this.manualInput = new RestrictedInputTextField();

	this.manualInputLabel = new JLabel(rbh.getText("enter_value"));
	this.manualInputPanel.add(manualInput, gbManualInputText);
	this.manualInputPanel.add(manualInputLabel, gbManualInputLabel);

	this.leftPanel.setLayout(new GridBagLayout());
	this.leftPanel.add(this.leftScrollPane, gbLeftList);

	this.shiftRightButton = new JButton();
	this.shiftRightButton.setEnabled(false);

	DualOrderableListSupport dndRight = new DualOrderableListSupport(rightModel, leftModel, true);
	this.rightList = new DnDOrderableList(rightModel, dndRight, this.getDataFlavor());
	this.rightList.setPreferredScrollableViewportSize(this.listWidth);
	this.rightScrollPane = new JScrollPane(this.rightList,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	this.rightPanel.add(this.rightScrollPane, gbRightList);
	this.rightScrollPane.getVerticalScrollBar().setFocusable(false);
	this.shiftLeftButton = new JButton();
	this.shiftLeftButton.setEnabled(false);
	this.shiftUpButton = new JButton();
	this.shiftUpButton.setEnabled(false);
	this.shiftDownButton = new JButton();
	this.shiftDownButton.setEnabled(false);

	// shiftRightButton takes the row-0 constraints and shiftLeftButton, added below, the row-1
	// constraints, so add sits above remove; up and down follow in rows 2 and 3.
	this.buttonPanel.add(this.shiftRightButton, gbShiftLeftButton);

	this.add(this.leftPanel, gbLeftPanel);
	this.add(this.buttonPanel, gbButtonPanel);
	this.add(this.rightPanel, gbRightPanel);
	this.add(this.leftCategoryLabel, gbLeftCategoryLabel);
	this.add(this.rightCategoryLabel, gbRightCategoryLabel);
	this.add(this.manualInputPanel, gbManualInputPanel);

	this.buttonPanel.add(this.shiftLeftButton, gbShiftRightButton);

	if (this.isOrderable) {
	    this.buttonPanel.add(this.shiftUpButton, gbShiftUpButton);
	    this.buttonPanel.add(this.shiftDownButton, gbShiftDownButton);
	}
    }

    private DataFlavor getDataFlavor() {
	return customDataFlavor;
    }

    // Re-adding uses the stored gbManualInputPanel so the panel returns to its own row. invalidate
    // followed by validate lays the panel out again right away so the change shows.
    public void allowManualInput(boolean allow) {
	if (allow) {
	    this.add(this.manualInputPanel, gbManualInputPanel);
	} else {
	    this.remove(this.manualInputPanel);
	}

	// Do the revalidate manually.
	super.invalidate();
	super.validate();
    }

    // Recomputes all four button states. It runs after focus, selection and text changes and from
    // enableStuff; the up and down checks do nothing when the panel is not orderable.
    private void checkButtonState() {
	this.checkShiftRightButton();
	this.checkShiftLeftButton();
	this.checkShiftUpButton();
	this.checkShiftDownButton();
    }

    // While the text field has focus, the add button follows the text: "  " trims to empty and
    // disables it, while " a " enables it. Otherwise the button is enabled exactly when the left
    // list has a selected row, since getMinSelectionIndex is -1 only for an empty selection.
    private void checkShiftRightButton() {
	if (this.manualInput.hasFocus()) {
	    String value = this.manualInput.getText();
	    if (value == null || value.trim().length() == 0) {
		this.shiftRightButton.setEnabled(false);
	    } else {
		this.shiftRightButton.setEnabled(true);
	    }
	} else {
	    this.shiftRightButton.setEnabled(this.leftList.getMinSelectionIndex() != -1);
	}
    }

    // Moving up needs exactly one selected row in the right list, not at index 0, and focus
    // outside both the text field and the left list. One row selected at index 2 enables the
    // button; index 0 or a two-row selection disables it.
    private void checkShiftUpButton() {
	if (!this.isOrderable) {
	    return;
	}
	if (this.manualInput.hasFocus() || this.leftList.hasFocus() ||
                this.rightList.getSelectedIndices().length != 1) {
	    this.shiftUpButton.setEnabled(false);
	} else {
	    final int selected = this.rightList.getSelectedIndex();
	    this.shiftUpButton.setEnabled(selected >= 1);
	}
    }

    // Same test as moving up, but at the other end: the single selected row must be above the last
    // index. With 3 rows, index 1 enables the button (1 < 2) and index 2 disables it.
    private void checkShiftDownButton() {
	if (!this.isOrderable) {
	    return;
	}
	if (this.manualInput.hasFocus() || this.leftList.hasFocus() ||
                this.rightList.getSelectedIndices().length != 1) {
	    this.shiftDownButton.setEnabled(false);
	} else {
	    final int selected = this.rightList.getSelectedIndex();
	    this.shiftDownButton.setEnabled(selected < this.rightList
                    .getDataModel().getSize() - 1);
	}
    }

    // Remove depends only on the right list having any selection, whatever holds focus.
    private void checkShiftLeftButton() {
	this.shiftLeftButton.setEnabled(this.rightList
                .getMinSelectionIndex() != -1);
    }

    // Connects each event source to the shift methods and to checkButtonState. It must run after
    // init, since it dereferences the lists, field and buttons that init creates.
    protected void addListeners() {
	// Gaining focus makes the left list the source for the add action. When nothing is selected
	// and the list has rows, it also selects row 0; that selection change then runs
	// checkButtonState through the selection listener.
	this.leftList.addFocusListener(new FocusAdapter() {
	    @Override
	    public void focusGained(FocusEvent ev) {
		OrderableDnDDualListSelectionPanel.this.focusComponent = OrderableDnDDualListSelectionPanel.this.leftList;
		if (OrderableDnDDualListSelectionPanel.this.leftList
                        .getSelectedIndex() == -1
                        && OrderableDnDDualListSelectionPanel.this.leftList
                        .getModel().getSize() > 0) {
		    OrderableDnDDualListSelectionPanel.this.leftList
                            .setSelectedIndex(0);
		}
	    }
	});
	// Focus on the field switches the add action to manual entry and refreshes the buttons at
	// once, since the field now reports hasFocus.
	this.manualInput.addFocusListener(new FocusAdapter() {
	    @Override
	    public void focusGained(FocusEvent ev) {
		OrderableDnDDualListSelectionPanel.this.focusComponent = OrderableDnDDualListSelectionPanel.this.manualInput;
		OrderableDnDDualListSelectionPanel.this.checkButtonState();
	    }
	});
	// Every text edit re-runs the button checks, so the add button tracks whether the trimmed text
	// is empty.
	this.manualInput.getDocument().addDocumentListener(
                new DocumentListener() {

                    public void changedUpdate(DocumentEvent e) {
                        OrderableDnDDualListSelectionPanel.this
                                .checkButtonState();
                    }

                    public void insertUpdate(DocumentEvent e) {
                        OrderableDnDDualListSelectionPanel.this
                                .checkButtonState();
                    }

                    public void removeUpdate(DocumentEvent e) {
                        OrderableDnDDualListSelectionPanel.this
                                .checkButtonState();
                    }
                });
	// Enter in the field goes through the add button, so it takes the same worker, disabling and
	// focus-restoring path as a click.
	this.manualInput.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		OrderableDnDDualListSelectionPanel.this.shiftRightButton
                        .doClick();
	    }
	});
	// The right list also selects row 0 on focus when it has rows and no selection, but it leaves
	// focusComponent unchanged, so manual-entry mode set by the field stays in effect.
	this.rightList.addFocusListener(new FocusAdapter() {
	    @Override
	    public void focusGained(FocusEvent ev) {
		if (OrderableDnDDualListSelectionPanel.this.rightList
                        .getSelectedIndex() == -1
                        && OrderableDnDDualListSelectionPanel.this.rightList
                        .getModel().getSize() > 0) {
		    OrderableDnDDualListSelectionPanel.this.rightList
                            .setSelectedIndex(0);
		}
	    }
	});
	// A left-button double-click on the left list acts as a click on the add button, and the event
	// is marked consumed.
	this.leftList.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mousePressed(MouseEvent ev) {
		if (ev.getButton() == MouseEvent.BUTTON1 && ev.getClickCount() == 2) {
		    OrderableDnDDualListSelectionPanel.this.shiftRightButton
			    .doClick();
		    ev.consume();
		}
	    }
	});
	// A double-click on the right list calls shiftLeft directly, without the worker and without
	// disabling the controls.
	this.rightList.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mousePressed(MouseEvent ev) {
		if (ev.getButton() == MouseEvent.BUTTON1 && ev.getClickCount() == 2) {
		    OrderableDnDDualListSelectionPanel.this.shiftLeft();
		    ev.consume();
		}
	    }
	});
	// Any selection change in either list re-runs the button checks.
	this.leftList.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent ev) {
                        OrderableDnDDualListSelectionPanel.this
                                .checkButtonState();
                    }
                });
	this.rightList.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent ev) {
                        OrderableDnDDualListSelectionPanel.this
                                .checkButtonState();
                    }
                });
	// The remove button runs shiftLeft inside a SwingWorkerTarget handed to the window's
	// suspendAndRun. finished re-enables the controls and then, in a later event, returns focus to
	// the component that held it when the button was pressed. The panel's window must be an
	// HSWindow for the cast to succeed.
	this.shiftLeftButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		final Window window = SwingUtilities
                        .getWindowAncestor(OrderableDnDDualListSelectionPanel.this);
		final Component c = window.getFocusOwner();
		SwingWorkerTarget worker = new SwingWorkerTarget() {
		    @Override
		    public void construct() {
			OrderableDnDDualListSelectionPanel.this.shiftLeft();
		    }

		    @Override
		    public void finished() {
			OrderableDnDDualListSelectionPanel.this.enableStuff();

			if (c != null) {

			    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    c.requestFocusInWindow();
				}
			    });
			}
		    }
		};
		((HSWindow) window).suspendAndRun(worker);
	    }
	});
	this.shiftRightButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		final Window window = SwingUtilities
                        .getWindowAncestor(OrderableDnDDualListSelectionPanel.this);
		// The focus owner is captured before disableStuff runs, so the later restore targets the
		// component that was focused at the press.
		final Component c = window.getFocusOwner();
		SwingWorkerTarget worker = new SwingWorkerTarget() {
		    @Override
		    public void construct() {
			OrderableDnDDualListSelectionPanel.this.shiftRight();
		    }

		    @Override
		    public void finished() {
			OrderableDnDDualListSelectionPanel.this.enableStuff();
			if (c != null) {

			    // The focus request is queued rather than made inside finished, so it runs after
			    // finished and enableStuff have completed.
			    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    c.requestFocusInWindow();
				}
			    });
			}
		    }
		};
		// Everything is disabled before the worker is handed over, so no second move can start
		// while this one runs; enableStuff in finished reverses it.
		OrderableDnDDualListSelectionPanel.this.disableStuff();
		((HSWindow) window).suspendAndRun(worker);
	    }
	});
	this.shiftUpButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		final Window window = SwingUtilities
                        .getWindowAncestor(OrderableDnDDualListSelectionPanel.this);
		final Component c = window.getFocusOwner();
		SwingWorkerTarget worker = new SwingWorkerTarget() {
		    @Override
		    public void construct() {
			OrderableDnDDualListSelectionPanel.this.shiftUp();
		    }

		    @Override
		    public void finished() {
			OrderableDnDDualListSelectionPanel.this.enableStuff();
			if (c != null) {

			    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    c.requestFocusInWindow();
				}
			    });
			}
		    }
		};
		// Same sequence as the add button, running shiftUp.
		OrderableDnDDualListSelectionPanel.this.disableStuff();
		((HSWindow) window).suspendAndRun(worker);
	    }
	});
	this.shiftDownButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		final Window window = SwingUtilities
                        .getWindowAncestor(OrderableDnDDualListSelectionPanel.this);
		final Component c = window.getFocusOwner();
		SwingWorkerTarget worker = new SwingWorkerTarget() {
		    @Override
		    public void construct() {
			OrderableDnDDualListSelectionPanel.this.shiftDown();
		    }

		    @Override
		    public void finished() {
			OrderableDnDDualListSelectionPanel.this.enableStuff();
			if (c != null) {

			    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    c.requestFocusInWindow();
				}
			    });
			}
		    }
		};
		// Same sequence as the add button, running shiftDown.
		OrderableDnDDualListSelectionPanel.this.disableStuff();
		((HSWindow) window).suspendAndRun(worker);
	    }
	});

    }

    // Turns off both lists, the field and every button for the duration of a move.
    private void disableStuff() {
	this.leftList.setEnabled(false);
	this.rightList.setEnabled(false);
	this.manualInput.setEnabled(false);
	this.shiftLeftButton.setEnabled(false);
	this.shiftRightButton.setEnabled(false);
	this.shiftUpButton.setEnabled(false);
	this.shiftDownButton.setEnabled(false);
    }

    // Re-enables the lists and the field, but lets checkButtonState decide each button, so a
    // button whose condition no longer holds stays off.
    private void enableStuff() {
	this.leftList.setEnabled(true);
	this.rightList.setEnabled(true);
	this.manualInput.setEnabled(true);
	this.checkButtonState();
    }

    /**
     * setupInputMaps Any hacking with the keymaps etc. can go here.
     */
    protected void setupInputMaps() {
	// Binds Enter on each list to an action named DefaultAction: the left list moves its selection
	// right and the right list moves its selection left. These actions call the shift methods
	// directly, outside the worker.
	KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	this.leftList.getInputMap().put(enter, "DefaultAction");
	this.leftList.getActionMap().put("DefaultAction",
                this.getLeftListAction());
	this.rightList.getInputMap().put(enter, "DefaultAction");
	this.rightList.getActionMap().put("DefaultAction",
                this.getRightListAction());
    }

    protected javax.swing.AbstractAction getLeftListAction() {
	return new AbstractAction(rbh.getStdMsg("add")) {
	    public void actionPerformed(ActionEvent ev) {
		OrderableDnDDualListSelectionPanel.this.shiftRight();
	    }
	};
    }

    protected javax.swing.AbstractAction getRightListAction() {
	return new AbstractAction(rbh.getStdMsg("remove")) {
	    public void actionPerformed(ActionEvent ev) {
		OrderableDnDDualListSelectionPanel.this.shiftLeft();
	    }
	};
    }

    // The up and down actions call shiftUp and shiftDown directly; setupInputMaps does not bind
    // them.
    protected javax.swing.AbstractAction getUpListAction() {
	return new AbstractAction(rbh.getStdMsg("move_up")) {
	    public void actionPerformed(ActionEvent ev) {
		OrderableDnDDualListSelectionPanel.this.shiftUp();
	    }
	};
    }

    protected javax.swing.AbstractAction getDownListAction() {
	return new AbstractAction(rbh.getStdMsg("move_down")) {
	    public void actionPerformed(ActionEvent ev) {
		OrderableDnDDualListSelectionPanel.this.shiftDown();
	    }
	};
    }

    /**
     * Set up initial values.
     */
    public void setInitialValues(Object[] leftCategoryData,
            Object[] rightCategoryData) {
	// Replaces both lists' contents; each array is first sorted in place when that list has a
	// comparator.
	setListData(this.leftList, leftCategoryData);
	setListData(this.rightList, rightCategoryData);
    }

    /**
     * Set list data is a special method, because we also want to sort the list
     * if it has a comparator
     */
    protected void setListData(DnDOrderableList list, Object[] data) {
	// Clearing comes first, so a null array leaves the list empty. Arrays.sort reorders the
	// caller's own array, and each addElement fires a separate add event to the model's listeners.
	list.getDataModel().clear();
	if (data != null) {

	    if (list.getOrderableListSupport().getComparator() != null) {
		Arrays.sort(data,
                        list.getOrderableListSupport().getComparator());
	    }

	    for (int i = 0; i < data.length; i++) {
		list.getDataModel().addElement(data[i]);
	    }
	}
    }

    /**
     * Moves the selected items of the source list to the target list.
     */
    protected void shiftSelectedItems(final DnDOrderableList source,
            final DnDOrderableList target) {
	// Get the initial selection.
	Object[] stuffToCheck = source.getSelectedValues();
	// Returns early on an empty selection, or below when canShiftItems rejects every item, so
	// nothing is queued.
	if (stuffToCheck.length == 0) {
	    return;
	}
	int direction = RIGHT;
	if (source == rightList) {
	    direction = LEFT;
	}
	final Object[] stuffToMove = this.canShiftItems(stuffToCheck, direction);
	if (stuffToMove.length == 0) {
	    return;
	}

	// We are about to edit them, so we need to access the selection
	// indexes and edit the models in the ui thread
	Runnable runner = new Runnable() {
	    // Selected indices are read again here on the dispatch thread, because a queued runnable
	    // may see a different selection than the one stuffToMove came from. The set narrows the
	    // current selection to the approved items.
	    public void run() {
		DefaultListModel sourceModel = (DefaultListModel) source
                        .getModel();
		DefaultListModel targetModel = (DefaultListModel) target
                        .getModel();

		// Check for objects to move against this set.
		HashSet<Object> set = new HashSet<Object>();
		// Membership uses equals and hashCode, so any selected item equal to an approved one is
		// moved.
		set.addAll(Arrays.asList(stuffToMove));

		// Now, go through and add to the target.
		final int[] selectedItems = source.getSelectedIndices();

		// Items are added in ascending index order, so they keep their relative order at the end
		// of the target.
		for (int i = 0; i < selectedItems.length; i++) {
		    int index = selectedItems[i];
		    Object item = sourceModel.get(index);
		    if (set.contains(item)) {
			targetModel.addElement(item);
		    }
		}

		// Now remove them from the source.
		for (int i = selectedItems.length - 1; i >= 0; i--) {
		    // Removal walks from the last index to the first, so removing a row never shifts rows
		    // still waiting to be removed. With [1, 3] selected, removing 3 first leaves row 1 in
		    // place; removing 1 first would turn old row 3 into row 2.
		    int index = selectedItems[i];
		    Object item = sourceModel.get(index);
		    if (set.contains(item)) {
			// An override that returns false keeps the row in the source, so the item ends up in
			// both lists.
			if (OrderableDnDDualListSelectionPanel.this
                                .removeShiftedItems(source, index)) {
			    sourceModel.remove(index);
			}
		    }
		}

		// Reselect an item near the old selection.
		if (selectedItems.length > 0 && sourceModel.getSize() > 0) {
		    // Reselects at the first old index, or at the new last row when that index is past the
		    // end. With 5 rows and [3, 4] removed, size is 3; 3 is not below 3, so row 2 is
		    // selected.
		    if (selectedItems[0] < sourceModel.getSize()) {
			source.setSelectedIndex(selectedItems[0]);
		    } else {
			source.setSelectedIndex(sourceModel.getSize() - 1);
		    }
		}

		// Here we need to sort, to keep things clean.
		if (target.getOrderableListSupport().getComparator() != null) {
		    Object[] targetItems = targetModel.toArray();
		    Arrays.sort(targetItems, target.getOrderableListSupport()
                            .getComparator());
		    setListData(target, targetItems);
		}

	    }
	};

	// Runs at once on the dispatch thread and otherwise queues there, so this method can be
	// reached from a worker's construct.
	if (SwingUtilities.isEventDispatchThread()) {
	    runner.run();
	} else {
	    SwingUtilities.invokeLater(runner);
	}
    }

    /**
     * Method to overide to allow some items to not be moved. The moved items
     * are passed in and returned. The unmoved will be removed.
     * @param itemsToTransfer Items to try to transfer.
     * @param direction Direction things are moving.
     * @return Items to actually transfer.
     */
    protected Object[] canShiftItems(Object[] itemsToTransfer, int direction) {
	// The default approves every item unchanged. An override may return a subset, or an empty
	// array to cancel the move; for manual entry only the first returned element is added.
	return itemsToTransfer;
    }

    /**
     * Creates the item to add for manually entered text. Subclasses may
     * override this to build their own items.
     * @param value Value for the new item.
     * @return Item to add (can be null).
     */
    protected Object createManualItem(String value) {
	// The default uses the trimmed text itself; returning null makes shiftRight add nothing.
	return value;
    }

    /**
     * @return Items in the left list.
     */
    public Object[] getLeftCategoryItems() {
	// Returns a new array holding the left model's current contents.
	return leftList.getDataModel().toArray();
    }

    /**
     * @return Items in the Right list.
     */
    public Object[] getRightCategoryItems() {
	return rightList.getDataModel().toArray();
    }

    /**
     * Method allows subclasses to decide to not do a clear of the moved items.
     * @param sourceList The list items are moving from.
     * @param index Index of the moved item in the source list.
     * @return Whether to actually remove the item; items not removed will at
     *         least be 'copied'.
     */
    protected boolean removeShiftedItems(JList sourceList, int index) {
	// The default removes every moved item, so a move never copies.
	return true;
    }

    /**
     * Set the selection mode for the left list. All the JList constants
     * apply.
     * @param selectionMode int; Allowed values are
     *        <code>ListSelectionModel.SINGLE_SELECTION,</code><br>
     *        <code>ListSelectionModel.SINGLE_INTERVAL_SELECTION,</code><br>
     *        <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     * @see javax.swing.ListSelectionModel
     * @see javax.swing.JList
     */
    public void setLeftListSelectionMode(int selectionMode) {
	this.leftList.setSelectionMode(selectionMode);
    }

    /**
     * Set the selection mode for the right list. All the JList constants
     * apply.
     * @param selectionMode int; Allowed values are
     *        <code>ListSelectionModel.SINGLE_SELECTION,</code><br>
     *        <code>ListSelectionModel.SINGLE_INTERVAL_SELECTION,</code><br>
     *        <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>.
     * @see javax.swing.ListSelectionModel
     * @see javax.swing.JList
     */
    public void setRightListSelectionMode(int selectionMode) {
	this.rightList.setSelectionMode(selectionMode);
    }

    private void shiftLeft() {
	// Unlike shiftRight, there is no manual-input path here; it always moves the right list's
	// selection to the left list.
	shiftSelectedItems(this.rightList, this.leftList);
    }

    private void shiftUp() {
	// Swaps the selected row with the one above it through the model, keeps it selected at its new
	// index and scrolls to it. Index 0 or no selection (-1) does nothing; with several rows
	// selected, getSelectedIndex gives the lowest.
	final int row = this.rightList.getSelectedIndex();
	if (row > 0) {
	    int newRow = row - 1;
	    Object temp1 = rightList.getDataModel().getElementAt(newRow);
	    Object temp2 = rightList.getDataModel().getElementAt(row);

	    rightList.getDataModel().setElementAt(temp2, newRow);
	    rightList.getDataModel().setElementAt(temp1, row);
	    rightList.setSelectedIndex(newRow);
	    rightList.ensureIndexIsVisible(newRow);
	    rightList.revalidate();
	}
    }

    private void shiftDown() {
	// Swaps the selected row with the next one; no selection or the last row does nothing. With 4
	// rows, index 3 fails 3 < 3 and stays put.
	final int row = this.rightList.getSelectedIndex();
	if (row != -1) {
	    if (row < rightList.getDataModel().getSize() - 1) {
		int newRow = row + 1;
		Object temp1 = rightList.getDataModel().getElementAt(row);
		Object temp2 = rightList.getDataModel().getElementAt(newRow);

		rightList.getDataModel().setElementAt(temp2, row);
		rightList.getDataModel().setElementAt(temp1, newRow);
		rightList.setSelectedIndex(newRow);
		rightList.ensureIndexIsVisible(newRow);
		rightList.revalidate();
	    }
	}
    }

    private void shiftRight() {
	// Manual entry applies only when the text field was the later of the field and the left list
	// to gain focus. Otherwise, including while focusComponent is still null, the left list's
	// selection moves right.
	if (this.focusComponent == this.manualInput) {
	    // Handle manual input.
	    String value = this.manualInput.getText();
	    // Blank input is ignored: null counts as empty, then surrounding whitespace is trimmed.
	    if (value == null) {
		value = "";
	    }
	    value = value.trim();
	    if (value.length() == 0) {
		return;
	    }

	    final Object newItem = this.createManualItem(value);
	    if (newItem == null) {
		return;
	    }
	    final DefaultListModel rmodel = this.rightList
                    .getDataModel();
	    final DefaultListModel lmodel = this.leftList
                    .getDataModel();

	    // The duplicate check uses equals against the right list only; an equal item already there
	    // stops the add and shows an information dialog. An equal item in the left list is allowed
	    // and is taken out below.
	    if (rmodel.contains(newItem)) {
		JOptionPane.showMessageDialog(OrderableDnDDualListSelectionPanel.this,
                        rbh.getMsg("duplicate_entry"),
                        rbh.getText("duplicate_entry"),
                        JOptionPane.INFORMATION_MESSAGE);
		return;
	    }

	    Object[] stuffToMove = new Object[] { newItem };
	    // Only the first element of whatever canShiftItems returns is added.
	    stuffToMove = this.canShiftItems(stuffToMove, RIGHT);
	    if (stuffToMove.length == 0) {
		return;
	    }
	    final Object itemToUse = stuffToMove[0];

	    Runnable runner = new Runnable() {
		public void run() {
		    rmodel.addElement(itemToUse);
		    // The right list is re-sorted with the left list's comparator, the one setComparator
		    // installs.
		    if (leftList.getOrderableListSupport().getComparator() != null) {
			Object[] array = rmodel.toArray();
			Arrays.sort(array, leftList
                                .getOrderableListSupport().getComparator());
			setListData(OrderableDnDDualListSelectionPanel.this.rightList,
                                array);
		    }

		    // removeElement drops the first left item equal to the new one, so typing a value
		    // already offered on the left moves it instead of copying it. Clearing the field then
		    // fires the document listener, which re-runs the button checks.
		    lmodel.removeElement(itemToUse);
		    // Reset the text field.
		    OrderableDnDDualListSelectionPanel.this.manualInput.setText("");
		}
	    };

	    if (SwingUtilities.isEventDispatchThread()) {
		runner.run();
	    } else {

		SwingUtilities.invokeLater(runner);
	    }
	} else {
	    shiftSelectedItems(this.leftList, this.rightList);
	}
    }

    /**
     * Allow the addition of a label above the JList's
     * @param name String name of the list category
     * @param mnemonic char Mnemonic of the list category
     */
    public void setLeftCategoryName(String name, char mnemonic) {
	this.leftCategoryLabel.setText(name);
	// Only a nonzero mnemonic ties the label to the left list and shows the mnemonic; '\0' changes
	// just the text. The mnemonic then moves focus to the left list.
	if (mnemonic > '\0') {
	    this.leftCategoryLabel.setLabelFor(this.leftList);
	    this.leftCategoryLabel.setDisplayedMnemonic(mnemonic);
	}
    }

    /**
     * Set the width of each list. 200 is the default.
     * @param newWidth The new width for the listBoxes.
     */
    public void setListWidth(int newWidth) {
	// Only stores the value; init is where listWidth is applied to the list viewports.
	this.listWidth = newWidth;
    }

    /**
     * Allow the addition of a label above the JList's
     * @param name String name of the list category
     * @param mnemonic char Mnemonic of the list category
     */
    public void setRightCategoryName(String name, char mnemonic) {
	this.rightCategoryLabel.setText(name);
	if (mnemonic > '\0') {
	    // Only a nonzero mnemonic ties the label to the right list and shows the mnemonic; '\0'
	    // changes just the text.
	    this.rightCategoryLabel.setLabelFor(this.rightList);
	    this.rightCategoryLabel.setDisplayedMnemonic(mnemonic);
	}
    }

    public void setManualInputName(String s) {
	this.manualInputLabel.setText(s);
    }

    /**
     * @param name String label for the remove buttton
     * @param mnemonic char Mnemonic for the remove button
     */
    public void setShiftLeftButtonLabel(String name, char mnemonic) {
	this.shiftLeftButton.setText(name);
	// '\0' skips setMnemonic, so any earlier mnemonic on the button stays.
	if (mnemonic > '\0') {
	    this.shiftLeftButton.setMnemonic(mnemonic);
	}
    }

    /**
     * @param name String label for the shift button
     * @param mnemonic char Mnemonic for the shift button
     */
    public void setShiftRightButtonLabel(String name, char mnemonic) {
	this.shiftRightButton.setText(name);
	if (mnemonic > '\0') {
	    this.shiftRightButton.setMnemonic(mnemonic);
	}
    }

    /**
     * Set the label for the Up action.
     * @param name Name of the label.
     * @param mnemonic Mnemonic character for the control
     */
    public void setShiftUpButtonLabel(String name, char mnemonic) {
	this.shiftUpButton.setText(name);
	if (mnemonic > '\0') {
	    this.shiftUpButton.setMnemonic(mnemonic);
	}
    }

    /**
     * Set the label for the Down action.
     * @param name Name of the label.
     * @param mnemonic Mnemonic character for the control
     */
    public void setShiftDownButtonLabel(String name, char mnemonic) {
	this.shiftDownButton.setText(name);
	if (mnemonic > '\0') {
	    this.shiftDownButton.setMnemonic(mnemonic);
	}
    }

    @Override
    public void paint(Graphics g) {
	// On the first paint the panel has been laid out, so the current sizes of both scroll panes,
	// their viewports and their lists become their minimum sizes. Later layouts then cannot shrink
	// them below their first shown size. The flag limits this to one time.
	if (!isAlreadyPainted) {
	    leftScrollPane.setMinimumSize(leftScrollPane.getSize());
	    leftScrollPane.getViewport().setMinimumSize(
                    leftScrollPane.getViewport().getSize());
	    leftList.setMinimumSize(leftList.getSize());
	    rightScrollPane.setMinimumSize(rightScrollPane.getSize());
	    rightScrollPane.getViewport().setMinimumSize(
                    rightScrollPane.getViewport().getSize());
	    rightList.setMinimumSize(rightList.getSize());
	    isAlreadyPainted = true;
	}
	super.paint(g);
    }

    @Override
    public void setVisible(boolean value) {
	// Set defaults.
	if (this.shiftRightButton.getText().length() == 0) {
	    // Empty button texts get defaults from the bundle, using the first character of the
	    // matching mnemonic entry, so that entry must not be empty. Labels already set through the
	    // setters are kept.
	    this.setShiftRightButtonLabel(rbh.getStdMsg("add"),
                    rbh.getStdMsg("add_mnemonic").charAt(0));
	}
	if (this.shiftLeftButton.getText().length() == 0) {
	    this.setShiftLeftButtonLabel(rbh.getStdMsg("remove"),
                    rbh.getStdMsg("remove_mnemonic").charAt(0));
	}
	if (this.isOrderable) {
	    if (this.shiftUpButton.getText().length() == 0) {
		this.setShiftUpButtonLabel(rbh.getStdMsg("move_up"),
                        rbh.getStdMsg("move_up_mnemonic").charAt(0));
	    }
	    if (this.shiftDownButton.getText().length() == 0) {
		this.setShiftDownButtonLabel(rbh.getStdMsg("move_down"),
                        rbh.getStdMsg("move_down_mnemonic").charAt(0));
	    }
	} else {
	    // When not orderable, the up and down buttons are also hidden.
	    this.shiftUpButton.setVisible(false);
	    this.shiftDownButton.setVisible(false);
	}
	// Call the needed revalidate and then call the default
	// method.
	super.invalidate();
	// Layout is redone after the label changes, before the panel is shown or hidden.
	super.validate();
	super.setVisible(value);
    }

    /**
     * Returns <tt>true</tt> if right list has no data to add to the panel
     *
     * @return <tt>true</tt> if right list has no data
     */
    public boolean isRightListEmpty() {
	// True exactly when the right model holds no items.
	if (this.getRightCategoryItems().length == 0) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Remove the listener trigged on a change to the right category data model.
     *
     * @param dl
     *            DataModel listener.
     */
    public void removeChangeListenerToRightList(final ListDataListener dl) {
	// Detaches both the given listener and the one stored by the last add, then clears the stored
	// one. A null argument is skipped, so passing null drops just the stored listener.
	if (dl != null) {
	    this.rightList.getModel().removeListDataListener(dl);
	}
	if (rightDataListener != null) {
	    this.rightList.getModel().removeListDataListener(rightDataListener);
	}
	rightDataListener = null;
    }

    /**
     * Add a listener trigged on a change to the right category data model.
     *
     * @param dl
     *            DataModel listener.
     */
    public void addChangeListenerToRightList(final ListDataListener dl) {
	// Removing first leaves the right model with one tracked listener: adding A then B leaves only
	// B, and adding A twice registers it once.
	removeChangeListenerToRightList(dl);
	this.rightList.getModel().addListDataListener(dl);
	rightDataListener = dl;
    }

    /**
     * Remove the listener trigged on a change to the left category data model.
     *
     * @param dl
     *            DataModel listener.
     */
    public void removeChangeListenerToLeftList(final ListDataListener dl) {
	if (dl != null) {
	    this.leftList.getModel().removeListDataListener(dl);
	}
	if (leftDataListener != null) {
	    this.leftList.getModel().removeListDataListener(leftDataListener);
	}
	leftDataListener = null;
    }

    /**
     * Add a listener trigged on a change to the left category data model.
     *
     * @param dl
     *            DataModel listener.
     */
    public void addChangeListenerToLeftList(final ListDataListener dl) {
	// Same rule as the right list: after this call only dl is tracked on the left model, and a
	// repeated add registers it once.
	removeChangeListenerToLeftList(dl);
	this.leftList.getModel().addListDataListener(dl);
	leftDataListener = dl;
    }

}
