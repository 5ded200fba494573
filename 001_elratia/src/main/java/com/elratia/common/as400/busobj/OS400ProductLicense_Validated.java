package com.elratia.common.as400.busobj;


/**
 * A product licence read together with the seed and return key of the licence check that produced
 * it.
 */
public class OS400ProductLicense_Validated extends OS400ProductLicense {
	private static final long serialVersionUID = 1L;

	private String returnKey;
	private long seed;

	public void setReturnKey(String returnKey) {
		this.returnKey = returnKey;
	}

	public void setSeed(long seed) {
		this.seed = seed;
	}

	public OS400ProductLicense_Validated() {
	}

	/**
	 * Sets only the product code. Here seed stays 0 and returnKey null until their setters are
	 * called.
	 */
	public OS400ProductLicense_Validated(String productCode) {
		super(productCode);
	}
}
