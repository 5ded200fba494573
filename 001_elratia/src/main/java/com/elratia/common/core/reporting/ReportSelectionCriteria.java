package com.elratia.common.core.reporting;

import java.io.Serializable;

/**
 * One line of the selection criteria that a report prints in its header: a label and the value
 * that was selected for it.
 */
public class ReportSelectionCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	private String label;

	private String value;

	/**
	 * False when the value stands for no particular selection, such as "All nodes".
	 */
	private final boolean specific;

	public ReportSelectionCriteria() {
		this(null, null);
	}

	public ReportSelectionCriteria(String label, String value) {
		this(label, value, true);
	}

	public ReportSelectionCriteria(String label, String value, boolean specific) {
		this.label = label;
		this.value = value;
		this.specific = specific;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
