/*
 * Bundles up to four message collections into one checked exception: errors and warnings for the
 * operation, and errors and warnings for its reply. It also carries a logic-error flag that is set
 * on its own. Each collection setter stores its argument only when it is non-null and holds at
 * least one message, and only then raises the matching contains flag. The constructors pass their
 * arguments through the same setters. The aggregate checks containsAnyExceptions and
 * containsAnyErrors read only the flags, never the fields.
 */
package com.elratia.common.core.opal;

/**
 * This is the common class used to contain all forms of exceptions and warnings that can be thrown during an OPAL operation.
 *
 */
public class OpalExceptions extends Exception {

    /**
     * Each of these stays null until its setter accepts a non-empty collection. Once one is set, a
     * later null or empty argument is ignored and the earlier value stays.
     */
    private OpalErrorsException opalErrors;
    private OpalWarningsException opalWarnings;
    private OpalErrorsException replyOpalErrors;
    private OpalWarningsException replyOpalWarnings;
    // Flags telling whether the exceptions above are set.
    private boolean containsOpalErrors;
    private boolean containsOpalWarnings;
    private boolean containsReplyOpalErrors;
    private boolean containsReplyOpalWarnings;
    /**
     * Changed only through setContainsLogicErrors, never by the collection setters, and not
     * consulted by containsAnyExceptions or containsAnyErrors.
     */
    private boolean containsLogicErrors;


    public void setContainsLogicErrors(final boolean containsLogicErrors) {
        this.containsLogicErrors = containsLogicErrors;
    }


    /**
     * These flag setters are private, so only the public collection setters change the flags, and
     * those only ever pass true.
     */
    private void setContainsOpalErrors(final boolean containsOpalErrors) {
        this.containsOpalErrors = containsOpalErrors;
    }


    private void setContainsOpalWarnings(final boolean containsOpalWarnings) {
        this.containsOpalWarnings = containsOpalWarnings;
    }


    private void setContainsReplyOpalErrors(final boolean containsReplyOpalErrors) {
        this.containsReplyOpalErrors = containsReplyOpalErrors;
    }


    private void setContainsReplyOpalWarnings(final boolean containsReplyOpalWarnings) {
        this.containsReplyOpalWarnings = containsReplyOpalWarnings;
    }


    public boolean containsOpalErrors() {
        return containsOpalErrors;
    }


    public boolean containsOpalWarnings() {
        return containsOpalWarnings;
    }


    public boolean containsReplyOpalErrors() {
        return containsReplyOpalErrors;
    }


    public boolean containsReplyOpalWarnings() {
        return containsReplyOpalWarnings;
    }


    public OpalExceptions() {
    }


    public OpalExceptions(final OpalErrorsException opalErrors, final OpalWarningsException opalWarnings) {
        this.setOpalErrors(opalErrors);
        this.setOpalWarnings(opalWarnings);
    }


    public OpalExceptions(final OpalErrorsException errors) {
        this.setOpalErrors(errors);
    }


    public OpalExceptions(final OpalWarningsException warnings) {
        this.setOpalWarnings(warnings);
    }


    public OpalErrorsException getOpalErrors() {
        return opalErrors;
    }


    /**
     * An OpalErrorsException with zero messages is dropped here, so containsOpalErrors stays false
     * and getOpalErrors keeps its previous value. Messages added to that object afterwards are
     * never seen.
     */
    public void setOpalErrors(final OpalErrorsException errors) {
        if (errors != null && errors.getMessageCount() > 0) {
            this.opalErrors = errors;
            this.setContainsOpalErrors(true);
        }
    }


    public OpalWarningsException getOpalWarnings() {
        return opalWarnings;
    }


    public void setOpalWarnings(final OpalWarningsException warnings) {
        if (warnings != null && warnings.getMessageCount() > 0) {
            this.opalWarnings = warnings;
            this.setContainsOpalWarnings(true);
        }
    }


    public OpalErrorsException getReplyOpalErrors() {
        return replyOpalErrors;
    }


    public void setReplyOpalErrors(final OpalErrorsException errors) {
        if (errors != null && errors.getMessageCount() > 0) {
            replyOpalErrors = errors;
            this.setContainsReplyOpalErrors(true);
        }
    }


    public OpalWarningsException getReplyOpalWarnings() {
        return replyOpalWarnings;
    }


    public void setReplyOpalWarnings(final OpalWarningsException warnings) {
        if (warnings != null && warnings.getMessageCount() > 0) {
            replyOpalWarnings = warnings;
            this.setContainsReplyOpalWarnings(true);
        }
    }


    /**
     * Logic errors are not counted, so a holder on which only setContainsLogicErrors(true) was
     * called returns false.
     */
    public boolean containsAnyExceptions() {
        if (containsOpalErrors || containsOpalWarnings || containsReplyOpalErrors || containsReplyOpalWarnings) {
            return true;
        }

        return false;
    }


    /**
     * Warnings of both kinds are left out, so a holder with only warnings returns false here but
     * true from containsAnyExceptions.
     */
    public boolean containsAnyErrors() {
        if (containsOpalErrors || containsReplyOpalErrors) {
            return true;
        }

        return false;
    }


    public boolean containsLogicErrors() {
        return containsLogicErrors;
    }
}
