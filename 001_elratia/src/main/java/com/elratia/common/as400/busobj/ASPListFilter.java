package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * Selection for the ASP list (QYASPOL): the filter key 1 selects by ASP number, where -1 means all
 * ASPs and other negative values select groups of independent ASPs.
 */
public class ASPListFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Filter key of QYASPOL for selecting by ASP number. */
	public static final int KEY_ASP_NUMBER = 1;

	/**
	 * -1 selects all ASPs, so a new filter is already valid.
	 */
	private int aspNumber = -1;

	public int getAspKey() {
		return KEY_ASP_NUMBER;
	}

	public int getAspNumber() {
		return aspNumber;
	}

	public void setAspNumber(int aspNumber) {
		this.aspNumber = aspNumber;
	}

	/**
	 * A filter is sent with the call only when it selects something: an ASP number from 1 to 255 or
	 * one of the negative group values.
	 */
	public boolean isValid() {
		// Every negative value passes, -1 included; 0 and anything above 255 fail.
		return aspNumber != 0 && aspNumber <= 255;
	}
}
