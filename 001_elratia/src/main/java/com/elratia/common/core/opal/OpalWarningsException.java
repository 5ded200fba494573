package com.elratia.common.core.opal;

/**
 * Warning form of AbstractOpalException; adds no behaviour of its own.
 */
public class OpalWarningsException extends AbstractOpalException {
    public OpalWarningsException(final String string) {
        super(string);
    }

}
