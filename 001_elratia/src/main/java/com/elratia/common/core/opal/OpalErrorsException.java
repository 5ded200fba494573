/*
 * Indexed message collection that OpalExceptions treats as the error category.
 */
package com.elratia.common.core.opal;

public class OpalErrorsException extends AbstractOpalException {
    public OpalErrorsException(final String string) {
        super(string);
    }

}
