/*
 * Keeps a source and a target list model in step for drag-style moves. Elements taken from a
 * source model are appended or inserted into the target, and when self-targeting is on, an element
 * already in the target is moved to a new index instead. removeListElementAt and
 * insertListElementAt read the other side's models when that side is also a
 * DualOrderableListSupport. The comparator sorts the target only in refreshList, and only while
 * self-targeting is off, which is why setting both logs a debug note.
 */
package com.elratia.common.client.components;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultListModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DualOrderableListSupport implements OrderableListSupport {

	private static final Logger logger = LogManager.getLogger(DualOrderableListSupport.class);
	private DefaultListModel targetModel = null;
	private DefaultListModel sourceModel = null;
	private boolean supportsSelfTargeting = true; // you drag stuff around within the target too
	private Comparator comparator = null;

	public DualOrderableListSupport(DefaultListModel dftTargetModel, DefaultListModel dftSourceModel) {
		this(dftTargetModel, dftSourceModel, true);
	}

	public DualOrderableListSupport(DefaultListModel dftTargetModel, DefaultListModel dftSourceModel,
		boolean supportsTargetSelf) {
		this.targetModel = dftTargetModel;
		this.sourceModel = dftSourceModel;
		this.supportsSelfTargeting = supportsTargetSelf;
	}

	public DefaultListModel getSourceModel() {
		return this.sourceModel;
	}

	public DefaultListModel getTargetModel() {
		return this.targetModel;
	}

	@Override
	public Comparator getComparator() {
		return this.comparator;
	}

	@Override
	public void setSupportsSelfTargeting(boolean selfTarget) {
		if (this.comparator != null && selfTarget) {
			logger.debug("The comparator may hinder the ordering of the table.");
			logger.debug("You have assigned a comparator and set supportsSelfTargeting to true.");
		}
		this.supportsSelfTargeting = selfTarget;
	}

	@Override
	public boolean isSupportsSelfTargeting() {
		return this.supportsSelfTargeting;
	}

	@Override
	public void setComparator(Comparator comp) {
		if (comp != null && this.supportsSelfTargeting) {
			logger.debug("The comparator may hinder the ordering of the table.");
			logger.debug("You have assigned a comparator and set supportsSelfTargeting to true.");
		}
		this.comparator = comp;
	}

	/**
	 * Takes the element at index from the other side's source model when source is a
	 * DualOrderableListSupport, otherwise from this source model, and appends it to this target;
	 * e.g. index 0 of [a, b] moves a to the end of the target.
	 */
	@Override
	public void removeListElementAt(int index, OrderableListSupport source) {

		if (source instanceof DualOrderableListSupport) {
			DualOrderableListSupport dols = (DualOrderableListSupport) source;
			Object o = dols.getSourceModel().get(index);
			dols.getSourceModel().remove(index);
			this.targetModel.addElement(o);
		}
		else {
			Object o = this.sourceModel.get(index);
			this.sourceModel.remove(index);
			this.targetModel.addElement(o);
		}
	}

	@Override
	public boolean insertListElementAt(Object obj, int index, OrderableListSupport source) {
		// Returns true only for a fresh insertion, where obj is removed from this source and
		// inserted at index in this target; if the checked target already holds obj,
		// moveListElementTo reorders it and returns false.
		if (source instanceof DualOrderableListSupport) {
			DualOrderableListSupport dols = (DualOrderableListSupport) source;
			if (!dols.getTargetModel().contains(obj)) {
				this.sourceModel.removeElement(obj);

				this.targetModel.insertElementAt(obj, index);

				refreshList(); // refresh the targetModel if needed.

				return true;
			}
			else {
				return moveListElementTo(source, obj, index);
			}
		}
		else {
			if (!this.targetModel.contains(obj)) {
				this.sourceModel.removeElement(obj);

				this.targetModel.insertElementAt(obj, index);

				refreshList(); // refresh the targetModel if needed.

				return true;
			}
			else {
				return moveListElementTo(source, obj, index);
			}
		}
	}

	@Override
	public void refreshList() {
		// Sorting is skipped while self-targeting is on, so positions that reordering chose are
		// kept.
		if (!this.supportsSelfTargeting && this.comparator != null) {
			setListData(this.targetModel, this.targetModel.toArray());
		}
	}

	protected void setListData(DefaultListModel model, Object[] data) {
		model.clear();
		if (data != null) {
			if (this.comparator != null) {
				Arrays.sort(data, this.comparator);
			}
			for (int i = 0; i < data.length; ++i) {
				model.addElement(data[i]);
			}
		}
	}

	/**
	 * Moving up, e.g. target [A, B, C, D] with C dropped at 0, gives [C, A, B, D]; this method
	 * returns false on every path.
	 */
	private boolean moveListElementTo(OrderableListSupport source, Object obj, int index) {
		if (this.supportsSelfTargeting) {
			int newRow = index;

			if (newRow < 0)
				newRow = 0;

			int objIndex = this.targetModel.indexOf(obj);

			// don't do anything that wasn't meaningful to the user.
			if (objIndex == newRow) { // user tried to move the object up 0 rows
				return false;
			}

			// moving the row UP (decreasing)
			if (index < objIndex) {
				this.targetModel.removeElement(obj);

				this.targetModel.insertElementAt(obj, newRow);
				// Refreshes the source side, not this one.
				source.refreshList();
				return false;
			}

			// must be moving the row down. Remove it from the collection and
			// set back into the list
			// knowing that it won't shift the others down.
			int adjSize = this.targetModel.getSize();

			// For the first element, the drop row is reduced by one to make up for its own
			// removal: A dropped at 1 changes nothing, and A dropped at 3 gives [B, C, A, D].
			if (objIndex == 0) {
				// moving the first element and having it drop on it's self, same as
				// a 0 delta move
				// should return.
				if (objIndex == --newRow) {
					return false;
				}

				this.targetModel.removeElement(obj);

				this.targetModel.insertElementAt(obj, newRow);
				source.refreshList();

				return false;
			}

			if (objIndex == adjSize) {
				return false;
			}

			// Other downward moves keep the drop row as given, e.g. B dropped at 3 gives [A, C, D,
			// B]; the row is capped at the size measured before removal.
			if (newRow > adjSize)
				newRow = adjSize;

			this.targetModel.removeElement(obj);

			this.targetModel.insertElementAt(obj, newRow);
			source.refreshList();

			return false;
		}
		else {
			return false;
		}

	}

}
