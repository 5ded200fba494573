/*
 * Extends Proxy with an int type and a sort constant, and stores names without trailing blanks.
 */
package com.elratia.common.core.alert;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.Convert;

public class Recipient extends Proxy {

    private static final long serialVersionUID = 8437307713354804703L;
	private int type;

	public final static int SORT_TYPE = 52;
	
    /*
     * Overridden to remove trailing blanks.
     */
    @Override
    public void setName(String name) {
        // A null name skips Convert.trimR and reaches the superclass unchanged.
        if (name == null)
            super.setName(name);
        else
            super.setName(Convert.trimR(name));
    }
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
