/*
 * Shows two lists side by side, with buttons that move selected items between them and an optional
 * text field for typing new items into the right list. Button clicks, double clicks, Enter in the
 * text field and Enter in either list all lead to shiftRight or shiftLeft. Those methods either
 * add the typed value or call shiftSelectedItems to move model entries. The protected hooks
 * canShiftItems, removeShiftedItems and createManualItem let subclasses filter, keep or build
 * items, and by default they pass everything through. Focus, selection and document listeners keep
 * each button enabled only when there is something to move, and keepSorted re-sorts the receiving
 * model after each move.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DualListSelectorPanel extends JPanel {

	protected static final int DEFAULT_LIST_WIDTH = 200;

	/**
	 * Direction flags passed to canShiftItems: RIGHT when items leave the left list, LEFT when
	 * they leave the right list.
	 */
	public static final int LEFT = 0x02;
	public static final int RIGHT = 0x04;

	protected static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DualListSelectorPanel.class);

	// manage the sorting.
	protected boolean keepSorted = true;
	/**
	 * A null comparator makes Arrays.sort use natural ordering, so while keepSorted is true every
	 * item must then implement Comparable.
	 */
	protected Comparator comparator = null;
	/**
	 * Width in pixels that both lists report as their preferred viewport width; it is read each
	 * time that size is asked for, so setListWidth affects later layouts.
	 */
	protected int listWidth = DEFAULT_LIST_WIDTH;

	// this keeps us from doing the minimum size adjustments more than once
	boolean isAlreadyPainted = false;

	protected JScrollPane leftScrollPane = null;
	protected DefaultListModel leftModel = null;
	protected JList leftList = null;
	protected JScrollPane rightScrollPane = null;
	protected DefaultListModel rightModel = null;
	protected JList rightList = null;

	protected JLabel leftCategoryLabel = null;
	protected JLabel rightCategoryLabel = null;
	protected JLabel manualInputLabel;

	protected JButton shiftRightButton = null;
	protected JButton shiftLeftButton = null;

	protected RestrictedInputTextField manualInput;
	protected JPanel leftPanel;
	protected JPanel manualInputPanel;

	/**
	 * Holds whichever of leftList or manualInput last gained focus; shiftRight uses it to choose
	 * between adding typed text and moving selected left items. Focus on the right list does not
	 * change it.
	 */
	private Component focusComponent;

	/**
	 * Components must exist before listeners and key bindings are attached to them, hence this
	 * order.
	 */
	public DualListSelectorPanel() {
		buildGUI();
		addListeners();
		setupInputMaps();
	}

	@SuppressWarnings("serial")
	protected void buildGUI() {
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(6, 10, 0, 6);
		gbc.gridy = 0;
		// Row 0: the left label spans the left-list and button columns, and the right label lands
		// in the third column because gridx stays relative.
		gbc.gridwidth = 2;
		this.leftCategoryLabel = new JLabel();
		this.add(this.leftCategoryLabel, gbc);

		gbc.gridwidth = 1;
		this.rightCategoryLabel = new JLabel();
		this.add(this.rightCategoryLabel, gbc);

		gbc.gridy++;
		gbc.insets = new Insets(6, 6, 6, 6);

		this.leftModel = new DefaultListModel();
		// Forces the preferred viewport width to listWidth so the scroll pane is sized by it
		// rather than by the widest item; the height still comes from JList.
		this.leftList = new JList(this.leftModel) {
			@Override
			public Dimension getPreferredScrollableViewportSize() {
				Dimension dim = super.getPreferredScrollableViewportSize();
				dim.width = listWidth;
				return dim;
			}
		};
		// Both lists span rows 1 and 2 with the buttons stacked between them; equal weightx of 0.5
		// splits spare width evenly, and the buttons get none.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 2;
		gbc.weightx = 0.5;
		gbc.weighty = 1.0;
		this.leftScrollPane = new JScrollPane(this.leftList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Keeps the scroll bar out of focus traversal so Tab moves between the list and the
		// buttons.
		this.leftScrollPane.getVerticalScrollBar().setFocusable(false);

		// The manual input parts are built here but only appear once allowManualInput(true) adds
		// manualInputPanel to leftPanel.
		this.manualInput = new RestrictedInputTextField();
		this.manualInputPanel = new JPanel(new GridBagLayout());
		this.manualInputLabel = new JLabel(rbh.getText("enter_value"));
		this.manualInputPanel.add(this.manualInputLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));
		this.manualInputPanel.add(this.manualInput, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));
		this.leftPanel = new JPanel(new BorderLayout());
		this.leftPanel.add(this.leftScrollPane, BorderLayout.CENTER);

		this.add(this.leftPanel, gbc);

		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		this.shiftRightButton = new JButton();
		this.shiftRightButton.setEnabled(false);
		this.add(this.shiftRightButton, gbc);

		this.rightModel = new DefaultListModel();
		this.rightList = new JList(this.rightModel) {
			@Override
			public Dimension getPreferredScrollableViewportSize() {
				Dimension dim = super.getPreferredScrollableViewportSize();
				dim.width = listWidth;
				return dim;
			}
		};
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 2;
		gbc.weightx = 0.5;
		gbc.weighty = 1.0;
		this.rightScrollPane = new JScrollPane(this.rightList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		this.rightScrollPane.getVerticalScrollBar().setFocusable(false);
		this.add(this.rightScrollPane, gbc);

		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		// Explicit grid coordinates put this button in the middle column at row 2, directly under
		// shiftRightButton.
		gbc.gridx = 1;
		gbc.gridy = 2;
		this.shiftLeftButton = new JButton();
		this.shiftLeftButton.setEnabled(false);
		this.add(this.shiftLeftButton, gbc);

	}

	/**
	 * Only changes leftPanel's children; no revalidate or repaint is done here.
	 */
	public void allowManualInput(boolean allow) {
		if (allow) {
			this.leftPanel.add(this.manualInputPanel, BorderLayout.SOUTH);
		}
		else {
			this.leftPanel.remove(this.manualInputPanel);
		}
	}

	/**
	 * With the text field focused, the button is enabled only for non-blank text, e.g. "  "
	 * disables it and " a" enables it; otherwise it is enabled when any left item is selected (-1
	 * means none).
	 */
	private void checkShiftRightButton() {
		if (this.manualInput.hasFocus()) {
			String value = this.manualInput.getText();
			if (value == null || value.trim().length() == 0)
				this.shiftRightButton.setEnabled(false);
			else
				this.shiftRightButton.setEnabled(true);
		}
		else {
			this.shiftRightButton.setEnabled(this.leftList.getMinSelectionIndex() != -1);
		}
	}

	private void checkShiftLeftButton() {
		this.shiftLeftButton.setEnabled(this.rightList.getMinSelectionIndex() != -1);
	}

	protected void addListeners() {
		this.leftList.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent ev) {
				// Selecting the first item on focus gives Enter and the add button something to
				// act on; an empty list stays unselected.
				focusComponent = leftList;
				if (leftList.getSelectedIndex() == -1 && leftModel.size() > 0)
					leftList.setSelectedIndex(0);
			}
		});

		this.manualInput.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent ev) {
				focusComponent = manualInput;
				checkShiftRightButton();
			}
		});

		// Every edit re-evaluates the add button, so clearing the field after an add disables it
		// again.
		this.manualInput.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				checkShiftRightButton();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkShiftRightButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				checkShiftRightButton();
			}
		});

		this.manualInput.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				// pressing Enter in the manualInput field is the same as clicking the shift right button
				shiftRightButton.doClick();
			}
		});

		this.rightList.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent ev) {
				if (rightList.getSelectedIndex() == -1 && rightModel.size() > 0)
					rightList.setSelectedIndex(0);
			}
		});

		this.leftList.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent ev) {
				// getClickCount() == 2 fires on the second press only; a third press in the same
				// burst reports 3 and does nothing.
				if (ev.getButton() == MouseEvent.BUTTON1 && ev.getClickCount() == 2) {
					// double clicking the left list is the same as clicking the shift right button
					shiftRightButton.doClick();
					ev.consume();
				}
			}
		});

		this.rightList.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent ev) {
				if (ev.getButton() == MouseEvent.BUTTON1 && ev.getClickCount() == 2) {
					// double clicking the right list moves stuff left
					shiftLeft();
					ev.consume();
				}
			}
		});

		this.leftList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent ev) {
				checkShiftRightButton();
			}
		});

		this.rightList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void valueChanged(ListSelectionEvent ev) {
				checkShiftLeftButton();
			}
		});

		this.shiftLeftButton.addActionListener(new ActionListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent ev) {
				// The focus owner is captured before the move so finished() can return focus to
				// it; the panel must sit inside a window that is an HSWindow, since the window is
				// cast and handed the worker through suspendAndRun.
				final Window window = SwingUtilities.getWindowAncestor(DualListSelectorPanel.this);
				final Component c = window.getFocusOwner();

				SwingWorkerTarget worker = new SwingWorkerTarget() {
					@Override
					public void construct() {
						shiftLeft();

					}

					@Override
					public void finished() {
						// enableStuff turns the lists and input back on and recomputes both
						// buttons; restoring focus through invokeLater runs it after the current
						// event has finished.
						enableStuff();
						if (c != null)
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									c.requestFocusInWindow();
								}
							});
					}
				};

				((HSWindow) window).suspendAndRun(worker);
			}
		});

		this.shiftRightButton.addActionListener(new ActionListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent ev) {
				// Same sequence as the remove button, but it calls shiftRight, which also covers
				// the typed-value case.
				final Window window = SwingUtilities.getWindowAncestor(DualListSelectorPanel.this);
				final Component c = window.getFocusOwner();

				SwingWorkerTarget worker = new SwingWorkerTarget() {
					@Override
					public void construct() {
						shiftRight();
					}

					@Override
					public void finished() {
						enableStuff();
						if (c != null)
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									c.requestFocusInWindow();
								}
							});
					}
				};

				((HSWindow) window).suspendAndRun(worker);
			}
		});

	}

	/**
	 * Re-enables the lists and the text field, then derives both buttons' state from the current
	 * focus, text and selections.
	 */
	private void enableStuff() {
		this.leftList.setEnabled(true);
		this.rightList.setEnabled(true);
		this.manualInput.setEnabled(true);

		checkShiftRightButton();
		checkShiftLeftButton();
	}

	/**
	 * Enter in a focused list calls shiftRight or shiftLeft directly through a DefaultAction,
	 * without the buttons' worker and focus handling.
	 */
	protected void setupInputMaps() {
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

		this.leftList.getInputMap().put(enter, "DefaultAction");
		this.leftList.getActionMap().put("DefaultAction", getLeftListAction());

		this.rightList.getInputMap().put(enter, "DefaultAction");
		this.rightList.getActionMap().put("DefaultAction", getRightListAction());

	}

	/**
	 * Protected so subclasses can replace the left list's Enter action; the action name comes from
	 * the standard "add" message.
	 */
	protected AbstractAction getLeftListAction() {
		return new AbstractAction(rbh.getStdMsg("add")) {

			@Override
			public void actionPerformed(ActionEvent ev) {
				shiftRight();
			}
		};
	}

	protected AbstractAction getRightListAction() {
		return new AbstractAction(rbh.getStdMsg("remove")) {

			@Override
			public void actionPerformed(ActionEvent ev) {
				shiftLeft();
			}
		};
	}

	/**
	 * Either array may be null to leave that list empty; with keepSorted on, the arrays passed in
	 * are sorted in place.
	 */
	public void setInitialValues(Object[] leftCategoryData, Object[] rightCategoryData) {
		setListData(this.leftModel, leftCategoryData);
		setListData(this.rightModel, rightCategoryData);
	}

	/**
	 * Clears first, so the model ends up holding exactly data, in sorted order when keepSorted is
	 * on, e.g. {c, a, b} becomes a, b, c under natural ordering.
	 */
	protected void setListData(DefaultListModel model, Object[] data) {
		model.clear();
		if (data != null) {
			if (this.keepSorted) {
				Arrays.sort(data, this.comparator);
			}
			for (int i = 0; i < data.length; ++i) {
				model.addElement(data[i]);
			}
		}
	}

	/**
	 * Moves the selected entries of source that canShiftItems approves into target. Items filtered
	 * out stay where they are, and items for which removeShiftedItems returns false are copied
	 * rather than moved.
	 */
	protected void shiftSelectedItems(final JList source, final JList target) {
		// get the shuttle candidates
		Object[] stuffToCheck = source.getSelectedValues();

		if (stuffToCheck.length == 0) {
			return;
		}

		// tells implementers of canShiftItems which way the items move
		int direction = RIGHT;

		if (source == this.rightList) {
			direction = LEFT;
		}
		// let the implementers choose what to shift
		final Object[] stuffToMove = canShiftItems(stuffToCheck, direction);

		// An empty result from canShiftItems cancels the whole move.
		if (stuffToMove.length == 0) {
			return;
		}

		// This is where we actually do the work
		Runnable runner = new Runnable() {

			@Override
			public void run() {
				DefaultListModel sourceModel = (DefaultListModel) source.getModel();
				DefaultListModel targetModel = (DefaultListModel) target.getModel();

				// Approved items are matched with equals and hashCode, so two equal selected
				// entries are both moved if either is approved.
				HashSet<Object> set = new HashSet<>();
				set.addAll(Arrays.asList(stuffToMove));

				// Indices are read when the runner runs; if it was queued with invokeLater, the
				// selection at that moment is what gets moved.
				int[] selectedItems = source.getSelectedIndices();

				// add all the selected items to the target list
				for (int i = 0; i < selectedItems.length; ++i) {
					int index = selectedItems[i];
					Object item = sourceModel.get(index);
					if (set.contains(item)) {
						targetModel.addElement(item);
					}
				}

				// remove the chosen items from the source list
				for (int i = selectedItems.length - 1; i >= 0; --i) {
					// Walking backwards, e.g. over indices [1, 3], removes 3 before 1 so the first
					// removal cannot shift the index still to be removed.
					int index = selectedItems[i];
					Object item = sourceModel.get(index);
					if (set.contains(item) && removeShiftedItems(source, index)) {
						sourceModel.remove(index);
					}
				}

				// Keeps a selection near the old spot: with 5 items and [1, 3] moved, 3 remain and
				// index 1 is selected; with [3, 4] moved, 3 is not below 3, so the last index, 2,
				// is selected.
				if (selectedItems.length > 0 && sourceModel.getSize() > 0) {
					if (selectedItems[0] < sourceModel.getSize()) {
						source.setSelectedIndex(selectedItems[0]);
					}
					else {
						source.setSelectedIndex(sourceModel.getSize() - 1);
					}
				}

				// re-sort if necessary
				if (DualListSelectorPanel.this.keepSorted) {
					// Rebuilds the whole target through setListData, so moved items end up in
					// sorted positions instead of appended at the end.
					Object[] targetItems = targetModel.toArray();
					Arrays.sort(targetItems, DualListSelectorPanel.this.comparator);
					setListData(targetModel, targetItems);
				}

			}
		};

		// On the event dispatch thread the move runs at once; from any other thread it is queued
		// there, since Swing models are changed on that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			runner.run();
		}
		else {
			SwingUtilities.invokeLater(runner);
		}
	}

	/**
	 * Returns a new array, so later moves do not change what the caller holds.
	 */
	public Object[] getLeftCategoryItems() {
		return this.leftModel.toArray();
	}

	public Object[] getRightCategoryItems() {
		return this.rightModel.toArray();
	}

	/**
	 * Hook deciding whether the shifted item at index is removed from sourceList; returning false
	 * leaves a copy behind. The default removes it.
	 */
	protected boolean removeShiftedItems(JList sourceList, int index) {
		return true;
	}

	public void setLeftListSelectionMode(int mode) {
		this.leftList.setSelectionMode(mode);
	}

	public void setRightListSelectionMode(int mode) {
		this.rightList.setSelectionMode(mode);
	}

	/**
	 * Also resets the comparator to null, so sorting falls back to natural ordering.
	 */
	public void setKeepSorted(boolean keepSorted) {
		setKeepSorted(keepSorted, null);
	}

	public void setKeepSorted(boolean keepSorted, Comparator comparator) {
		this.keepSorted = keepSorted;
		this.comparator = comparator;
	}

	private void shiftLeft() {
		shiftSelectedItems(this.rightList, this.leftList);

	}

	private void shiftRight() {

		// Typed-value path: applies when the text field was the last of the two tracked components
		// to gain focus.
		if (this.focusComponent == this.manualInput) {
			String value = this.manualInput.getText();
			if (value == null)
				value = "";

			value = value.trim();

			// don't add blanks
			if (value.length() == 0)
				return;

			// createManualItem turns the trimmed text into a list item; null rejects the input
			// with no message.
			final Object newItem = createManualItem(value);
			if (newItem == null)
				return;

			final DefaultListModel rmodel = (DefaultListModel) this.rightList.getModel();
			final DefaultListModel lmodel = (DefaultListModel) this.leftList.getModel();

			// Duplicates are found with equals against the right list, e.g. typing "x" while "x"
			// is already there shows a dialog and leaves the text in the field.
			if (rmodel.contains(newItem)) {
				JOptionPane.showMessageDialog(this, rbh.getMsg("duplicate_entry"), rbh.getText("duplicate_entry"),
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			Object[] stuffToMove = { newItem };

			// Only the first element of the filtered result is added.
			stuffToMove = canShiftItems(stuffToMove, RIGHT);
			if (stuffToMove.length == 0)
				return;

			final Object itemToUse = stuffToMove[0];
			// This is where we actually do the work

			Runnable runner = new Runnable() {
				@Override
				public void run() {
					rmodel.addElement(itemToUse);
					if (DualListSelectorPanel.this.keepSorted) {
						Object[] array = rmodel.toArray();
						Arrays.sort(array, DualListSelectorPanel.this.comparator);
						setListData(rmodel, array);
					}
					// Removes one matching entry from the left list, if there is one, so the value
					// does not appear on both sides; clearing the text then disables the add
					// button through the document listener.
					lmodel.removeElement(itemToUse);
					DualListSelectorPanel.this.manualInput.setText("");
				}
			};

			if (SwingUtilities.isEventDispatchThread()) {
				runner.run();
			}
			else {
				SwingUtilities.invokeLater(runner);
			}

		}
		else {
			shiftSelectedItems(this.leftList, this.rightList);
		}
	}

	/**
	 * Hook returning the subset of stuff allowed to move in direction (LEFT or RIGHT); the default
	 * allows all. An empty array cancels the move.
	 */
	protected Object[] canShiftItems(Object[] stuff, int direction) {
		return stuff;
	}

	/**
	 * The default item is the trimmed text itself.
	 */
	protected Object createManualItem(String value) {
		return value;
	}

	/**
	 * A mnemonic of 0 sets only the text; otherwise the label shows the mnemonic and passes focus
	 * to the left list when it is used.
	 */
	public void setLeftCategoryName(String name, char mnemonic) {
		this.leftCategoryLabel.setText(name);
		if (mnemonic > (char) 0) {
			this.leftCategoryLabel.setLabelFor(this.leftList);
			this.leftCategoryLabel.setDisplayedMnemonic(mnemonic);
		}
	}

	public void setListWidth(int listWidth) {
		this.listWidth = listWidth;
	}

	public void setRightCategoryName(String name, char mnemonic) {
		this.rightCategoryLabel.setText(name);
		if (mnemonic > (char) 0) {
			this.rightCategoryLabel.setLabelFor(this.rightList);
			this.rightCategoryLabel.setDisplayedMnemonic(mnemonic);
		}
	}

	public void setManualInputName(String s) {
		this.manualInputLabel.setText(s);
	}

	public void setShiftLeftButtonLabel(String name, char mnemonic) {
		this.shiftLeftButton.setText(name);
		if (mnemonic > (char) 0) {
			this.shiftLeftButton.setMnemonic(mnemonic);
		}
	}

	public void setShiftRightButtonLabel(String name, char mnemonic) {
		this.shiftRightButton.setText(name);
		if (mnemonic > (char) 0) {
			this.shiftRightButton.setMnemonic(mnemonic);
		}
	}

	@Override
	public void paint(Graphics g) {
		// on the first paint, pin the current sizes as minimum sizes so the scroll panes keep their size
		if (!this.isAlreadyPainted) {
			this.leftScrollPane.setMinimumSize(this.leftScrollPane.getSize());
			this.leftScrollPane.getViewport().setMinimumSize(this.leftScrollPane.getViewport().getSize());
			this.leftList.setMinimumSize(this.leftList.getSize());

			this.rightScrollPane.setMinimumSize(this.rightScrollPane.getSize());
			this.rightScrollPane.getViewport().setMinimumSize(this.rightScrollPane.getViewport().getSize());
			this.rightList.setMinimumSize(this.rightList.getSize());

			// Set after pinning, so the sizes from the first paint stay as minimums for all later
			// paints and resizes.
			this.isAlreadyPainted = true;
		}
		super.paint(g);
	}

	@Override
	public void setVisible(boolean visible) {
		// set default button labels
		if (this.shiftRightButton.getText().length() == 0) {
			setShiftRightButtonLabel(rbh.getStdMsg("add"), rbh.getStdMsg("add_mnemonic").charAt(0));
		}
		if (this.shiftLeftButton.getText().length() == 0) {
			setShiftLeftButtonLabel(rbh.getStdMsg("remove"), rbh.getStdMsg("remove_mnemonic").charAt(0));
		}

		// Lays the panel out again before it shows, so label text set above is taken into account.
		invalidate();
		validate();
		super.setVisible(visible);
	}
}
