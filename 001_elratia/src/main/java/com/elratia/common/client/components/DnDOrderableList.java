/*
 * Makes a JList reorderable by drag and drop, with the list acting as its own drag source, drop
 * target and mouse listener. A mouse press records the row under the pointer, and a drag gesture
 * then exports that row's element. While a drag passes over the list, the pointer location is
 * stored and painting draws an insertion line, which also decides whether the drop goes before or
 * after that row. On drop, the element and the computed index go to the OrderableListSupport,
 * which makes the actual change. Per-drag state lives in shared fields and is reset when the drag
 * ends.
 */
package com.elratia.common.client.components;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * A JList that is Drag N Drop enabled. This is used in cases where you want a DnD list that
 * represents the sort order of a collection.
 * </p>
 * <p>
 * This list is intended to be used in an almost standalone modeless way. For instance, you can't have List1 <-> List 2
 * unless you want to wire up each one individually.
 * </p>
 */
public class DnDOrderableList extends JList
		implements DropTargetListener, DragSourceListener, DragGestureListener, MouseListener {

	private static final Logger logger = LogManager.getLogger(DnDOrderableList.class);

	/**
	 * Row recorded by the last mouse press or click, or -1 before any. It picks the dragged
	 * element and shifts the drop index, and each drop resets it to -1.
	 */
	protected int selectedIndex = -1;
	protected Point dropPoint = null;
	/**
	 * Set by paintComponent from the last drop point, not by the drag events. Drop therefore
	 * relies on a repaint having run after the last dragOver.
	 */
	protected boolean insertAfter = true;
	protected DropTarget dropTarget = null;
	protected DragSource dragSource = null;
	protected OrderableListSupport orderableList = null;
	/**
	 * Non-null only while a drag started by this list is in progress. It is passed to
	 * insertListElementAt so the support can tell a move within this list from an outside drop.
	 */
	protected OrderableListSupport orderableListStarted = null;
	protected DataFlavor customDataFlavor = null;
	protected boolean sourceDndEnabled = true;
	protected boolean targetDndEnabled = true;
	/**
	 * True during a drag from this list when the support does not allow dropping onto itself.
	 * Mouse release and drag end clear it.
	 */
	protected boolean targetDndSuspended = false;

	/**
	 * -1 keeps the width JList computes; any other value replaces only the width of the viewport
	 * size.
	 */
	protected int preferredListWidth = -1;

	protected DataFlavor[] supportedDataFlavors = null;

	public DnDOrderableList(final DefaultListModel model, final OrderableListSupport orderableList) {
		this(model, orderableList, null);
	}

	public DefaultListModel getDataModel() {
		return (DefaultListModel) this.getModel();
	}

	public DnDOrderableList(final DefaultListModel model, final OrderableListSupport orderableList,
			final DataFlavor customDataFlavor) {

		super(model);

		this.setOrderableListSupport(orderableList);
		this.setCustomDataFlavor(customDataFlavor);

		this.init();
	}

	private void init() {
		/*
		 * Enable the drop target from outside sources.
		 */
		this.dropTarget = new DropTarget(this, this);

		/*
		 * Set up drag implementation.
		 */
		this.dragSource = new DragSource();
		// Only move gestures start a drag, and the recognizer reports them to
		// dragGestureRecognized.
		this.dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);

		/*
		 * Register the mouse listener to track when an element is clicked on.
		 */
		this.addMouseListener(this);
	}

	/**
	 * Falls back to the DropTarget built in init when the component reports none.
	 */
	@Override
	public DropTarget getDropTarget() {
		if (super.getDropTarget() == null) {
			return this.dropTarget;
		} else {
			return super.getDropTarget();
		}
	}

	public void setPreferredScrollableViewportSize(final int listWidth) {
		this.preferredListWidth = listWidth;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		final Dimension dim = super.getPreferredScrollableViewportSize();
		if (this.preferredListWidth != -1) {
			dim.width = this.preferredListWidth;
		}
		return dim;
	}

	public void setOrderableListSupport(final OrderableListSupport orderableList) {
		if (orderableList == null) {
			throw new IllegalArgumentException("An OrderableList is required.");
		}
		this.orderableList = orderableList;
	}

	public OrderableListSupport getOrderableListSupport() {
		return this.orderableList;
	}

	/**
	 * A custom flavor, when given, is listed before the plain string flavor; the string flavor is
	 * always supported.
	 */
	public void setCustomDataFlavor(final DataFlavor customDF) {
		this.customDataFlavor = customDF;

		if (this.customDataFlavor == null) {
			this.supportedDataFlavors = new DataFlavor[] { DataFlavor.stringFlavor };
		} else {
			this.supportedDataFlavors = new DataFlavor[] { this.getCustomDataFlavor(), DataFlavor.stringFlavor };
		}
	}

	public DataFlavor getCustomDataFlavor() {
		return this.customDataFlavor;
	}

	/**
	 * Returns early on an unchanged value so the mouse listener is never added twice. While it is
	 * removed, presses no longer update selectedIndex.
	 */
	public void setSourceDnDEnabled(final boolean enabled) {
		if (this.sourceDndEnabled == enabled) {
			return;
		}

		this.sourceDndEnabled = enabled;

		if (!enabled) {
			this.removeMouseListener(this);
		} else {
			this.addMouseListener(this);
		}
	}

	public boolean isSourceDnDEnabled() {
		return this.sourceDndEnabled;
	}

	public void setTargetDnDEnabled(final boolean enabled) {
		this.targetDndEnabled = enabled;
	}

	public boolean isTargetDnDEnabled() {
		return this.targetDndEnabled;
	}

	/**
	 * The custom flavor wins as soon as the source offers it; otherwise the first supported flavor
	 * the source offers is used, otherwise null. With no custom flavor the preferred check never
	 * matches, because DataFlavor.equals(null) is false. So a source offering only stringFlavor
	 * yields stringFlavor.
	 */
	private DataFlavor getDataFlavorToUse(final Transferable transferable) {
		final DataFlavor preferred = this.getCustomDataFlavor();

		final DataFlavor[] sourceFlavors = transferable.getTransferDataFlavors();

		for (int i = 0; i < this.supportedDataFlavors.length; i++) {
			for (int x = 0; x < sourceFlavors.length; x++) {
				if (sourceFlavors[x].equals(preferred)) {
					return preferred;
				}
				if (this.supportedDataFlavors[i].equals(sourceFlavors[x])) {
					return sourceFlavors[x];
				}
			}
		}

		logger.debug("Source dataflavor is not " + "supported.");
		return null;
	}

	@Override
	public void dragEnter(final DropTargetDragEvent event) {
		// Accepts only moves, and only when this list takes drops and is not suspended by its own
		// drag.
		if (this.targetDndEnabled && !this.targetDndSuspended) {
			event.acceptDrag(DnDConstants.ACTION_MOVE);
		} else {
			event.rejectDrag();
		}
	}

	@Override
	public void dragExit(final DropTargetEvent event) {
		this.dropPoint = null;
		this.repaint();
	}

	@Override
	public void dragOver(final DropTargetDragEvent event) {
		if (this.targetDndEnabled && !this.targetDndSuspended) {
			// The repaint draws the stored point, and that is when the before-or-after decision is
			// made.
			this.dropPoint = event.getLocation();
			this.repaint();
		}
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		if (this.dropPoint != null) {

			final int row = this.locationToIndex(this.dropPoint);

			if (row > -1) {
				final Rectangle r = this.getCellBounds(row, row);

				g.setColor(this.getForeground());

				// The upper half of the row means insert before it. For example, a 20-pixel row at
				// y=40 splits at 50, so a pointer at y=45 draws the line at the top.
				if (this.dropPoint.y < (r.y + (r.height / 2))) {
					// insert mode

					this.insertAfter = false;
					g.drawLine(r.x, r.y, this.getWidth(), r.y);

					// Scrolling the neighbouring row into view lets a drag near an edge scroll the
					// list. getCellBounds returns null past either end, hence the check.
					final Rectangle sRect = this.getCellBounds(row - 1, row - 1);
					if (sRect != null) {
						this.scrollRectToVisible(sRect);
					}

				} else {
					// follow mode

					this.insertAfter = true;
					g.drawLine(r.x, r.y + r.height - 1, this.getWidth(), r.y + r.height - 1);

					final Rectangle sRect = this.getCellBounds(row + 1, row + 1);
					if (sRect != null) {
						this.scrollRectToVisible(sRect);
					}

				}
			}
		}
	}

	@Override
	public void drop(final DropTargetDropEvent event) {
		if (!this.targetDndEnabled) {
			logger.debug("The target is not Drag N Drop enabled.");
			return;
		}
		if (this.targetDndSuspended) {
			logger.debug("The target is suspended.");
			return;
		}
		try {
			final Transferable transferable = event.getTransferable();

			final DataFlavor supportedDF = this.getDataFlavorToUse(transferable);
			if (supportedDF == null) {
				logger.debug("A supported DataFlavor was not found.  Drop " + "ignored.");
				return;
			}

			event.acceptDrop(DnDConstants.ACTION_MOVE);

			final Object droppedObject = transferable.getTransferData(supportedDF);

			// With a custom flavor configured, only data in that flavor reaches the model.
			// getDataFlavorToUse returns that same instance, so the identity test matches it.
			if ((this.customDataFlavor != null) && (supportedDF != this.customDataFlavor)) {
				logger.debug("No custom data flavor found.");
				return;
			}

			// Example: dragging row 1 onto the lower half of row 3 gives 3, then 4 because
			// insertAfter is set. It then becomes 3 because the dragged row sits above the target
			// and its removal shifts later rows up. That shift applies only when selectedIndex is
			// above 0.
			int insertIndex = this.locationToIndex(event.getLocation());

			if ((this.insertAfter) && (insertIndex != this.selectedIndex)) {
				++insertIndex;
			}

			if (this.selectedIndex < insertIndex && this.selectedIndex > 0) {
				--insertIndex;
			}

			// Clamped to 0..size so the index is always a valid insertion point.
			if (insertIndex > this.getModel().getSize()) {
				insertIndex = this.getModel().getSize();
			} else if (insertIndex < 0) {
				insertIndex = 0;
			}
			this.dropPoint = null;
			this.selectedIndex = -1;

			// The support performs the insert and reports success. On failure the dropped value is
			// only selected and scrolled to if the list holds it.
			if (this.orderableList.insertListElementAt(droppedObject, insertIndex, this.orderableListStarted)) {
				this.setSelectedIndex(insertIndex);
				final Rectangle sRect = this.getCellBounds(insertIndex, insertIndex);
				if (sRect != null) {
					this.scrollRectToVisible(sRect);
				}

				this.getOrderableListSupport().refreshList();
			} else {
				this.setSelectedValue(droppedObject, true);
			}
			event.getDropTargetContext().dropComplete(true);

		} catch (final Exception ex) {
			logger.debug("Drop error occured.", ex);
			event.rejectDrop();
		}
	}

	@Override
	public void dropActionChanged(final DropTargetDragEvent event) {
	}

	@Override
	public void dragGestureRecognized(final DragGestureEvent event) {
		if (!this.sourceDndEnabled) {
			logger.debug("The source is not Drag n Drop enabled.");
			return;
		}
		// With no row recorded (-1), the gesture starts no drag.
		if (this.selectedIndex > -1) {

			this.targetDndSuspended = !this.orderableList.isSupportsSelfTargeting();

			final Object source = this.getModel().getElementAt(this.selectedIndex);

			// Strings are wrapped in a StringSelection; any other element must itself implement
			// Transferable, or the gesture throws.
			if (!(source instanceof java.lang.String)) {
				if (!(source instanceof java.awt.datatransfer.Transferable)) {
					throw new IllegalArgumentException("The class " + source.getClass()
							+ " does not implement " + "Transferable.");
				}
				try {
					// The drag begins with the no-drop cursor; the source-side dragEnter and
					// dragOver switch it to the drop cursor.
					this.dragSource.startDrag(event, DragSource.DefaultMoveNoDrop,
							(java.awt.datatransfer.Transferable) source, this);

					this.orderableListStarted = this.orderableList;

				} catch (final InvalidDnDOperationException ex) {
					logger.debug("Invalid Drag and Drop excecption occured.", ex);
				}
			} else {
				final java.awt.datatransfer.StringSelection text =
						new java.awt.datatransfer.StringSelection(source.toString());

				this.dragSource.startDrag(event, DragSource.DefaultMoveNoDrop, text, this);
				this.orderableListStarted = this.orderableList;
			}
		}
	}

	/**
	 * Runs at the end of each drag this list started, so it clears all per-drag state and removes
	 * the insertion line.
	 */
	@Override
	public void dragDropEnd(final DragSourceDropEvent event) {
		this.orderableListStarted = null;
		this.targetDndSuspended = false;
		this.dropPoint = null;
		this.repaint();
		event.getDragSourceContext().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	@Override
	public void dragEnter(final DragSourceDragEvent event) {
		event.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
	}

	@Override
	public void dragExit(final DragSourceEvent event) {
		event.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
		// When source dragging is off, the stored drop point and its line are left as they are.
		if (!this.sourceDndEnabled) {
			return;
		}
		this.dropPoint = null;
		this.repaint();
	}

	@Override
	public void dragOver(final DragSourceDragEvent event) {
		event.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
	}

	@Override
	public void dropActionChanged(final DragSourceDragEvent event) {
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		if (this.getModel().getSize() < 1) {
			return;
		}

		// locationToIndex returns the nearest row, so a click below the last row still records the
		// last row.
		this.selectedIndex = this.locationToIndex(e.getPoint());
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
	}

	@Override
	public void mouseExited(final MouseEvent e) {
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		if (this.getModel().getSize() < 1) {
			return;
		}
		this.selectedIndex = this.locationToIndex(e.getPoint());
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		// Lifts the suspension set in dragGestureRecognized once the button is released.
		this.targetDndSuspended = false;
	}

}
