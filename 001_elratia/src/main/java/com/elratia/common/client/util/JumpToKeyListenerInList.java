/*
 * Type-ahead search for a JList: each released letter or digit is appended to a buffer, and the
 * buffer is matched against the list model by binary search, then that row is selected and
 * scrolled into view. A one-shot timer restarted after every key clears the buffer once typing
 * pauses, so the next key starts a new search. Enter calls the subclass's defaultAction, and keys
 * with Alt or Ctrl are ignored. Matching uses the optional comparator or, failing that, string
 * order, optionally ignoring case.
 */
package com.elratia.common.client.util;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Comparator;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public abstract class JumpToKeyListenerInList extends KeyAdapter implements ActionListener {
	private StringBuffer sb = new StringBuffer();
	private int currentRow = -1;
	private Timer timer;
	private JList list = null;
	private Comparator<Object> comparator = null;
	private boolean isCaseSensistive = true;

	public JumpToKeyListenerInList(JList listIn) {
		this(listIn, null);
	}

	public JumpToKeyListenerInList(JList listIn, Comparator<Object> comparatorIn) {
		list = listIn;
		comparator = comparatorIn;

		// One-shot 500 ms timer; its firing calls actionPerformed, which clears the buffer.
		timer = new Timer(500, this);
		timer.setRepeats(false);
	}

	public void setCaseSenstitive(boolean useCase) {
		isCaseSensistive = useCase;
	}

	public void setComparator(Comparator<Object> comparator) {
		this.comparator = comparator;
	}

	public void setTimerDelay(int mSeconds) {

		// Values below 1, such as 0 or negative delays, are clamped to 1 ms.
		if (mSeconds < 1) {
			timer.setDelay(1);
		} else {
			timer.setDelay(mSeconds);
		}
	}

	public void actionPerformed(ActionEvent ev) {
		this.selectCurrentRow();
	}

	private void selectCurrentRow() {
		int selectedRow = currentRow;

		this.clear();

		// clear has already reset currentRow, so the value saved before it decides whether to
		// scroll.
		if (selectedRow > -1) {
			scrollToCell(selectedRow);
			list.repaint();
		}
	}

	private void scrollToCell(final int row) {

		Runnable runner = new Runnable() {

			public void run() {
				int selRow = row;

				// A negative row, as getNextMatch returns for a one-row model, selects row 0.
				if (row < 0) {
					selRow = 0;
				}

				list.setSelectedIndex(selRow);
				Rectangle rect = list.getCellBounds(selRow, selRow);

				// An empty list has no cell to scroll to.
				if (rect != null) {
					list.scrollRectToVisible(rect);
				}
			}
		};

		// Runs directly on the event thread; from other threads it blocks until the event thread
		// has run it.
		if (SwingUtilities.isEventDispatchThread()) {
			runner.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(runner);
			} catch (Exception e) {

			}
		}
	}

	public void clear() {
		sb.delete(0, sb.length());
		currentRow = -1;
		list.repaint();
	}

	public void keyReleased(KeyEvent ev) {
		if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
			defaultAction();
			ev.consume();

			return;
		}

		if (ev.isAltDown() || ev.isControlDown()) {
			return;
		}

		// Stopping and later restarting the timer means keys typed within the delay extend the
		// same search.
		timer.stop();

		char keyChar = ev.getKeyChar();

		if (Character.isLetterOrDigit(keyChar)) {
			sb.append(keyChar);

			Runnable runner = new Runnable() {

				public void run() {
					criteriaChanged();
					timer.start();
				}
			};

			// The search runs on the event thread in key order, so scrollToCell selects directly.
			runner.run();
		}
	}

	public abstract void defaultAction();

	private void criteriaChanged() {
		String criteria = sb.toString();

		if (!isCaseSensistive) {
			// Only the prefix is upper-cased here; compareValues upper-cases each element when it
			// uses string order.
			criteria = criteria.toUpperCase();
		}

		// An empty buffer first selects row 0, then the regular search still runs.
		if (criteria.equals("")) { //$NON-NLS-1$
			scrollToCell(0);
		}

		scrollToCell(getNextMatch(criteria));
	}

	/**
	 * Binary search for a row starting with the prefix. It needs the model sorted in the same
	 * order compareValues uses; an empty model yields -1.
	 */
	private int getNextMatch(String prefix) {
		ListModel lm = list.getModel();
		int rowToSelect = -1;
		int start = 0;
		int end = lm.getSize() - 1;

		if (end < 0) {
			// An empty model returns -1.
			return rowToSelect;
		}

		// binary search over the sorted list model
		while (start != end) {
			int row = start + (end - start) / 2;

			Object o = lm.getElementAt(row);

			if (o == null) {
				o = ""; //$NON-NLS-1$
			}

			int compare = compareValues(prefix, o);

			if (compare == 0) {
				rowToSelect = row;

				break;
			} else if (start + 1 == end) { // here's where we decide between the two...
				Object obj1 = lm.getElementAt(start);
				Object obj2 = lm.getElementAt(end);

				int compareStart = compareValues(prefix, obj1);
				int compareEnd = compareValues(prefix, obj2);

				if (compareStart == 0) {
					rowToSelect = start;
				} else if (compareEnd == 0) {
					rowToSelect = end;
				} else if (compare < 0) {
					rowToSelect = start;
				} else {
					rowToSelect = end;
				}

				break;
			} else if (compare < 0) {
				// Each branch keeps row strictly between start and end, so the range shrinks until
				// a match or two neighbours remain.
				end = row;
			} else if (compare > 0) {
				start = row;
			}
		}

		if (rowToSelect >= 0 && rowToSelect == lm.getSize()) {
			--rowToSelect;
		}

		return rowToSelect;
	}

	private int compareValues(String prefix, Object o) {
		if (comparator != null) {
			return comparator.compare(prefix, o);
		}

		String s = ""; //$NON-NLS-1$

		if (o != null) {
			s = o.toString();
		}

		if (!isCaseSensistive) {
			s = s.toUpperCase();
		}

		// Zero means an exact match; a typed prefix such as "ab" sorts before "abc", so it lands
		// on the nearest row rather than matching equal.
		return prefix.compareTo(s);
	}
}
