/*
 * Adds secured and locked state to an HSAction so the explorer can check it before the action
 * runs. The security objects are held in one array. setSecurityObject wraps a single object into
 * that array, and isSecured tests it for null. The code stored by setRequiredAuthority is compared
 * with fixed values to answer the change and add authority queries.
 */
package com.elratia.common.client.explorer;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.core.util.ResourceBundleHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** An HSAction that implements the SecureableExplorerItem interface.  */

public class ExplorerAction extends HSAction implements SecureableExplorerItem {

    private static Logger logger = LogManager.getLogger(ExplorerAction.class);
    private static final ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(ExplorerAction.class);

    private Object[] securityObjects = null;

    private boolean locked = false;
    // -99 = none, -97 = change authority, -95 = add authority
    private int requiredAut = -99;

    @Override
    public Object getSecurityObject() {
        // With several objects only the first is returned and a warning is logged; with no array
        // set, null is returned.
        if (securityObjects != null && securityObjects.length > 0) {
            if (securityObjects.length > 1) {
                logger.warn("Multiple secured objects are getting ignored.");
            }
            return securityObjects[0];
        }

        return securityObjects;
    }

    @Override
    public Object[] getSecurityObjects() {
        return securityObjects;
    }

    /**
     * Sets the security object for this ExplorerAction.  A null security
     * object clears the security objects.
     *
     * @param  securityObject The security object for this instance of the action.
     */
    @Override
    public void setSecurityObject(Object securityObject) {

        // Clearing with null makes isSecured return false.
        if (securityObject == null) {
            setSecurityObjects(null);
        } else {
            Object[] secObjs = { securityObject };
            setSecurityObjects(secObjs);
        }
    }

    @Override
    public void setSecurityObjects(Object[] securityObjects) {
        this.securityObjects = securityObjects;
    }

    @Override
    public boolean isSecured() {
        // An empty array still counts as secured, since only null is tested.
        return securityObjects != null;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public String getUnauthorizedMessage() {
        return rbh.getText("not_authorized");
    }

    /**
     * A value other than the two codes checked below leaves both authority queries false, as the
     * default does.
     */
    public void setRequiredAuthority(int aut) {
        requiredAut = aut;
    }

    @Override
    public boolean requiresChangeAuthority() {
        return requiredAut == -97;
    }

    @Override
    public boolean requiresAddAuthority() {
        return requiredAut == -95;
    }
}
