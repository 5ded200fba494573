/*
 * Orders Status objects by the field code and direction held in the SortField given at
 * construction. String fields compare lexically with null treated as empty, timestamps use
 * Timestamp.compareTo, and the acknowledged-waiting flag ranks true before false when ascending.
 * Descending order swaps the operands or negates the result, and unrecognized field codes compare
 * as equal.
 */
package com.elratia.network.core.util;

import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.busobj.Status;

import java.sql.Timestamp;
import java.util.Comparator;

/**
 * Sorts Status objects by the field and direction given in a SortField.
 *
 */
@SuppressWarnings("rawtypes")
public class StatusComparator implements Comparator {

	private SortField sort;

	public StatusComparator(SortField sort) {
		this.sort = sort;
	}

	@Override
	public int compare(Object o1, Object o2) {

		Status status1 = ((Status) o1);
		Status status2 = ((Status) o2);

		String str1 = null;
		String str2 = null;

		switch(sort.getField()) {
		case 10101:
			str1 = status1.getNodeName();
			str2 = status2.getNodeName();
			break;
		case Status.SORT_PRODUCT_NAME:
			str1 = status1.getProductName();
			str2 = status2.getProductName();
			break;
		case Status.SORT_SEVERITY:
			str1 = status1.getSeverity();
			str2 = status2.getSeverity();
			break;
		case Status.SORT_ACK_WAITING:
			boolean b1 = status1.getAcknowledgedWaiting();
			boolean b2 = status2.getAcknowledgedWaiting();
			int i1 = 0;
			// Example: b1 true and b2 false gives -1, so an ascending sort puts the waiting status
			// first, while the descending branch returns 1 and puts it last.
			if(b1 & !b2) {
				i1 =  -1;
			}
			else {
				if(b1 == b2) {
					i1 =  0;
				}
				else {
					i1 =  1;
				}
			}
			if(sort.isAscending()) {
				return i1;
			}
			else {
				return -i1;
			}
		case Status.SORT_NODE_DATE_TIME:
			Timestamp ts1 = status1.getNodeDateTime();
			Timestamp ts2 = status2.getNodeDateTime();
			if(sort.isAscending()) {
				// A null timestamp on either status makes this compareTo throw
				// NullPointerException, since timestamps get no empty substitute.
				return ts1.compareTo(ts2);
			}
			else {
				return ts2.compareTo(ts1);
			}
		case Status.SORT_HOST_DATE_TIME:
			ts1 = status1.getHostDateTime();
			ts2 = status2.getHostDateTime();
			if(sort.isAscending()) {
				return ts1.compareTo(ts2);
			}
			else {
				return ts2.compareTo(ts1);
			}
		case Status.SORT_ASSIGNED_TO:
			str1 = status1.getAssignedTo();
			str2 = status2.getAssignedTo();
			break;
		default:  // sort not recognized or is unsortable
			return 0;
		}

		// if we reach this point, then we're sorting using str1 and str2
		if(str1 == null) {
			 // Replacing null with an empty string makes a status with no value sort before any
			 // non-empty value in ascending order.
			 str1 = "";
		 }
		 if(str2 == null) {
			 str2 = "";
		 }
		 if(sort.isAscending()) {
			 return str1.compareTo(str2);
		 }
		 else {
			 return str2.compareTo(str1);
		 }
	}

	@Override
	public boolean equals(Object o) {
		return false;
	}

}
