package com.elratia.common.core.filter;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.xml.XMLSerializable;

/**
 * A generic client implementation of a user-defined sort.
 * 
 */
public class GenericSortField extends CommonVersionedObject implements SortField, XMLSerializable, Cloneable {

	private static final long serialVersionUID = -1117464512919122626L;

	private int field;
	private int direction;

	private SortField  secondarySort;

	public GenericSortField() {
	}

	public GenericSortField(int field, int direction) {
		setField(field);
		setDirection(direction);
	}

	/**
	 * The field by which to sort.
	 * @return the field
	 */
	@Override
	public int getField() {
		return field;
	}

	/**
	 * The sort direction for the field.
	 * @return the direction
	 */
	@Override
	public int getDirection() {
		return direction;
	}

	/**
	 * Shortcut method to determine if the sort direction is {@link SortField#SORT_ASCENDING}.
	 * @return true if the sort direction is ascending
	 */
	@Override
	public boolean isAscending() {
		return direction == SORT_ASCENDING;
	}
	
	/**
	 * Shortcut method to determine if the sort direction is {@link SortField#SORT_DESCENDING}.
	 * @return true if the sort direction is descending
	 */
	@Override
	public boolean isDescending() {
		return direction == SORT_DESCENDING;
	}

	/**
	 * Sets the field by which to sort.
	 * @param field the field
	 */
	public void setField(int field) {
		this.field = field;
	}

	/**
	 * Sets the sort directon for the field.
	 * @param dir the direction	
	 */
	public void setDirection(int dir) {
		// Only the two constants from SortField are accepted; the no-argument constructor leaves
		// the direction at 0 without this check.
		if (dir != SORT_ASCENDING && dir != SORT_DESCENDING) {
			throw new IllegalArgumentException("The sorting direction " + dir + " is not valid.");
		}
		this.direction = dir;
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] doNotInvoke() {
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public SortField getSecondarySort() {
		return secondarySort;
	}

	/**
	 * Sets the sort applied after this one.
	 * @param sort the secondary sort
	 */
	public void setSecondarySort(SortField sort) {
		// Blocks only direct self-reference; a longer cycle such as a to b to a is still accepted
		// and can make equals or clone recurse without end.
		if (sort == this) {
			throw new IllegalArgumentException("The sort field passed in is the same as 'this'.");
		}
		this.secondarySort = sort;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (!o.getClass().equals(this.getClass())) {
			return false;
		}

		GenericSortField them = (GenericSortField) o;

		// The secondary sort is compared too, so two sorts are equal only when their whole chains
		// match.
		return super.equals(o)
							&& Equal.isEqual(this.field, them.field)
							&& Equal.isEqual(this.direction, them.direction)
							&& Equal.isEqual(this.secondarySort, them.secondarySort);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		GenericSortField clone;
		try {
			// super.clone() copies fields shallowly, so the secondary sort is cloned separately
			// below.
			clone = (GenericSortField) super.clone();
		} catch (CloneNotSupportedException ex) {
			// this'll never happen because we implement Cloneable, but need the catch statement
			throw new RuntimeException("Unable to clone this instance.");
		}

		if (secondarySort == null) {
			return clone;
		}
		
		// Deep copy works only down a chain of GenericSortField instances; any other SortField
		// implementation makes clone fail.
		if (!(secondarySort instanceof GenericSortField)) {
			throw new RuntimeException("Unable to clone this instance. Expect secondary sort field to be a GenericSortField.");	
		}		

		SortField clonedSecondarySort = (SortField)((GenericSortField)secondarySort).clone();
		clone.setSecondarySort(clonedSecondarySort);
				
		return clone;
	}
}
