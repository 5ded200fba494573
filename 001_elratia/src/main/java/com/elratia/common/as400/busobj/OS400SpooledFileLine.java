package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * One printed line of a spooled file with its line and page numbers. A line may be printed in
 * several layers (overstrike, underline); the first layer is the line's text.
 */
public class OS400SpooledFileLine implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * lineData always holds at least one element, so getFirstLine can read index 0 without a
	 * check.
	 */
	private String[] lineData = new String[] { "" };
	private int lineNumber;
	private int pageNumber;
	private int pageLineNumber;

	/**
	 * All layers of the line, the first one first.
	 */
	public String[] getAllLines() {
		// Returns a copy, so callers cannot change the stored layers.
		return lineData.clone();
	}

	/**
	 * The first layer: the text of the line.
	 */
	public String getFirstLine() {
		return lineData[0];
	}

	public void setLineData(String[] lineData) {
		// A null or empty array becomes one empty layer. Other arrays are copied, so later writes
		// by the caller do not reach this line.
		this.lineData = (lineData == null || lineData.length == 0) ? new String[] { "" } : lineData.clone();
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setPageLineNumber(int pageLineNumber) {
		this.pageLineNumber = pageLineNumber;
	}
}
