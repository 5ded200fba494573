package com.elratia.common.client.util;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.Serializable;

/**
 * This class is a sub-class of ProxyExceptionPair. It adds the ability to
 * track the table row from which the error originated.
 */
public class ProxyExceptionPairAndSelectedRow extends ProxyExceptionPair implements Serializable {
    private static final long serialVersionUID = 6558752517218479492L;
    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(ProxyExceptionPairAndSelectedRow.class.getName());
    /**
     * -1 is the initial default; the constructor always overwrites it with the caller's row.
     */
    private int selectedRow = -1;

    public ProxyExceptionPairAndSelectedRow(Proxy p, Throwable t, int selectedRow) {
        super(p, t);
        this.selectedRow = selectedRow;
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    @Override
    public String toString() {
        String name = null;

        name = getProxy().getName();
        if (name == null || name.trim().length() < 1) {
            name = getProxy().getClass().getName();
        }
        // With no usable message, this uses the generic "encountered" text, which needs a non-null
        // throwable. A null getT() here throws on getClass.
        if (getT() == null || getT().getMessage() == null || getT().getMessage().length() <= 0)
            return rbh.getMsg("encountered", name, getShortName(getT().getClass().toString()));
        // Else return just the throwable message w/o proxy information
        name = getT().getMessage();
        return name;
    }
}
