package com.elratia.common.client.components;

import java.util.Comparator;

/**
 * The list model side of a {@link DnDOrderableList}: moves dropped elements into place.
 */
public interface OrderableListSupport
{
	/**
	 * Removes the element at the index; the source is the list support it was dragged from.
	 */
	public void removeListElementAt(int index, OrderableListSupport source);

	/**
	 * Inserts the dropped element at the index.
	 * 
	 * @return true when the element was inserted
	 */
	public boolean insertListElementAt(Object obj, int index, OrderableListSupport source);

	/**
	 * Refreshes the list after its elements changed.
	 */
	public void refreshList();

	/**
	 * @return true when elements may be dropped into the list they were dragged from
	 */
	public boolean isSupportsSelfTargeting();

	/**
	 * @return the order the list keeps its elements in, or null when it keeps the order they were
	 *         dropped in
	 */
	public Comparator getComparator();

	/**
	 * Sets the order the list keeps its elements in; null keeps the order they were dropped in, as
	 * getComparator describes.
	 */
	public void setComparator(Comparator comp);

	/**
	 * Allows or forbids dropping elements into the list they were dragged from.
	 */
	public void setSupportsSelfTargeting(boolean selfTarget);
}
