package com.elratia.common.as400.access;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.dm.EncodingManager;
import com.ibm.as400.access.ExecutionEnvironment;

/**
 * The encoding manager of a product: holds the CCSID of the product's database fields (from the
 * system value QCCSID, 65535 taken as 37) and tells the CCSID that fits the user's locale.
 */
public class CcsidManager extends AbstractManager implements EncodingManager {

	/** CCSID used when none was set. */
	public static final int DEFAULT_CCSID = 37;

	/**
	 * Stays 37 until the setter is called; the setter makes no range check.
	 */
	private int ccsidOfDBField = DEFAULT_CCSID;

	/**
	 * The IBM i CCSID that best matches the locale of this Java machine.
	 */
	public static int ccsidOfUser() {
		// Depends on the locale of this JVM, not on the signed-on user or a system value.
		return ExecutionEnvironment.getBestGuessAS400Ccsid();
	}

	public int getCcsidOfDBField() {
		return ccsidOfDBField;
	}

	public void setCcsidOfDBField(int ccsidOfDBField) {
		this.ccsidOfDBField = ccsidOfDBField;
	}
}
