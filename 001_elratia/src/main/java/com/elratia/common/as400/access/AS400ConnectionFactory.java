package com.elratia.common.as400.access;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;

import java.beans.PropertyVetoException;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class that makes connections to a specific AS400 system.
 * 
 */
public class AS400ConnectionFactory implements PoolableObjectFactory {
    static Logger logger = LogManager.getLogger(AS400ConnectionFactory.class);

    private String serverAddress; // Server address
    private String username; // User name
    private String password; // Password
    private boolean useSecure; // Use AS400Secure class rather than the regular
    private String rbtsyslib; // Sets the system library
    private String sysLibOverride; // Sets the system library override
    private String productLibrary;
    private String aspGroup;
    /**
     * On by default, so every new connection gets its system library list cleaned unless this is
     * turned off.
     */
    private boolean cleanSystemLibraryList = true;

    public AS400ConnectionFactory(String serverAddress, String user, String password, boolean useSecure) {
        this.serverAddress = serverAddress;
        // The user is stored upper-cased, and a null user fails here with NullPointerException.
        // checkUser compares ignoring case either way.
        this.username = user.toUpperCase();
        this.password = password;
        this.useSecure = useSecure;
    }

    @Override
    public void activateObject(Object obj) {
    }

    @Override
    public void destroyObject(Object obj) {
        // Objects that are not AS400 are ignored. Others are disconnected through their own type.
        if (!(obj instanceof AS400))
            return;

        if (obj instanceof WrappedAS400Secure) {
            SecureAS400 as400 = (SecureAS400) obj;
            as400.disconnectAllServices();
        } else {
            AS400 as400 = (AS400) obj;
            as400.disconnectAllServices();
        }
    }

    public String getSysLibrary() {
        return rbtsyslib;
    }

    public String getSysLibOverride() {
        return sysLibOverride;
    }

    public void setCleanSystemLibraryList(boolean cleanSystemLibl) {
        cleanSystemLibraryList = cleanSystemLibl;
    }

    public void setUseSecure(boolean useSecure) {
        this.useSecure = useSecure;
    }

    @Override
    public Object makeObject() throws Exception {
        return makeObject(this.username, this.password);
    }

    /**
     * Creates a connection, signs it on, then sets up the system library list. If the cleanup
     * fails, the connection is disconnected before the exception leaves.
     */
    public Object makeObject(String user, String pwd) throws Exception {
        WrappedAS400 as400; // The AS/400 connection

        if (useSecure) {
            logger.debug("** Creating a Secure AS400ConnectionFactory.");
            as400 = new WrappedAS400Secure(serverAddress, user);
            ((SecureAS400) as400).setPassword(pwd);
        } else {
            logger.debug("** Creating non-Secure AS400ConnectionFactory.");
            as400 = new WrappedAS400NonSecure(serverAddress, user);
            ((AS400) as400).setPassword(pwd);
        }

        // A null, "*NONE" or blank group becomes "*CURUSR". This is written back to the field, so
        // later connections and getAspGroup see "*CURUSR" too.
        if (aspGroup == null || aspGroup.equals("*NONE")) {
            // Assigning *CURUSR allows the current user to change the
            // the current thread to execute in a different ASP if needed.
            aspGroup = "*CURUSR";
        } else if (aspGroup.trim().length() < 1) {
            aspGroup = "*CURUSR";
        }

        logger.debug("** Setting ASPGroup in AS400 Connection Factory " + aspGroup);
        as400.setASPGroup(aspGroup);

        // Force the connection to sign on.
        signonConnection(as400);

        // Without a configured value the system library is "RBTSYSLIB" and the override is the
        // empty string.
        String localSyslib = (rbtsyslib != null && rbtsyslib.length() != 0) ? rbtsyslib : "RBTSYSLIB";
        String localOverride = (sysLibOverride != null && sysLibOverride.length() != 0) ? sysLibOverride : "";

        if (cleanSystemLibraryList) {
            // The flag lets finally disconnect only on failure. The exception still propagates
            // afterward.
            boolean deadConnection = false;

            try {
                // Here we clean up the system library list. Pass in the library we can't
                // live without and the override library.
                as400.cleanSystemLibl(localSyslib, localOverride);
            } catch (ResourceUnavailableException ex) {
                deadConnection = true;
                throw ex;
            } catch (Exception ex) {
                String errorText = "Unable to override RBTSYSLIB to " + rbtsyslib;
                deadConnection = true;
                throw new ResourceUnavailableException(errorText, ex);
            } finally {
                if (deadConnection) {
                    try {
                        if (useSecure)
                            ((SecureAS400) as400).disconnectAllServices();
                        else
                            ((AS400) as400).disconnectAllServices();
                    } catch (Exception ex1) {
                        // We don't care
                    }
                }
            }
        } else {
            // Without cleanup, only the system library is set and the rest of the list is left as
            // it is.
            as400.setSysLibrary(localSyslib);
        }

        return as400;
    }

    /**
     * Disables GUI prompting and then calls validateSignon, so bad credentials fail here rather
     * than at first use.
     */
    public static void signonConnection(WrappedAS400 as400) throws Exception {
        SecureAS400 as400Secure = null;
        AS400 as400NonSecure = null;
        boolean useSecure = false;

        try {
            if (as400 instanceof WrappedAS400Secure) {
                useSecure = true;
                as400Secure = (SecureAS400) as400;
                as400Secure.setGuiAvailable(false);
            } else {
                as400NonSecure = (AS400) as400;
                as400NonSecure.setGuiAvailable(false);
            }
        } catch (PropertyVetoException ex) {
            // The AS400 object may refuse to set the property. If so, the user may get unwanted prompts.
            logger
                    .debug("Warning: The AS400 object rejected the property setGuiAvailable(false). Unwanted GUI prompting may occur.");
        }

        // This setter is static, so it applies to every AS400 object in the JVM. -1 turns off the
        // password expiration warning.
        AS400.setPasswordExpirationWarningDays(-1);

        if (useSecure)
            as400Secure.validateSignon();
        else
            as400NonSecure.validateSignon();
    }

    @Override
    public void passivateObject(Object obj) {
    }

    public void setSysLibrary(String libname) {
        rbtsyslib = libname;
    }

    public void setSyslibOverride(String libname) {
        sysLibOverride = libname;
    }

    @Override
    public boolean validateObject(Object obj) {
        // The object must be one of the two wrapper types. Anything that is not secure is treated
        // as non-secure.
        if (obj instanceof WrappedAS400Secure)
            return checkUser((WrappedAS400Secure) obj);
        else
            return checkUser((WrappedAS400NonSecure) obj);
    }

    /**
     * Optimistically check if this connection matches the user that this factory is optimized to work for.
     * 
     * @return if the connection is set up for this user.
     */
    protected boolean checkUser(WrappedAS400 as400) {
        if (as400 == null)
            return false;

        // When the connection runs as another user and a real password is known, meaning not empty
        // and not "*CURRENT", it swaps to this factory's user with a profile token. It then checks
        // the result with a second whoami.
        String pwd = this.password;

        try {
            String whoami = PCMLUtil.whoami(as400);

            if (username.equalsIgnoreCase(whoami)) {
                return true;
            } else if (pwd != null && pwd.length() != 0 && !pwd.equals("*CURRENT")) {
                // If we don't know the user and we do have its password, swap to that user.
                byte[] token = null;
                boolean ok = false;

                token = PCMLUtil.generateToken(as400, username, pwd);
                ok = PCMLUtil.swap(as400, token);

                if (!ok)
                    return false;

                // We want to make sure that we switched users correctly.
                whoami = PCMLUtil.whoami(as400);

                if (username.equalsIgnoreCase(whoami))
                    return true;
                else
                    return false;
            } else {
                return false;
            }
        } catch (Exception ex) {
            // Any failure counts as a mismatch, so validation returns false instead of throwing.
            logger.debug("CheckUser failed.", ex);
            return false;
        }
    }

    public String getServerAddress() {
        return serverAddress;
    }

    /**
     * @return the productLibrary
     */
    public String getProductLibrary() {
        return productLibrary;
    }

    /**
     * @param productLibrary the productLibrary to set
     */
    public void setProductLibrary(String productLibrary) {
        this.productLibrary = productLibrary;
    }

    /**
     * @return the aspGroup
     */
    public String getAspGroup() {
        return aspGroup;
    }

    /**
     * @param aspGroup the aspGroup to set
     */
    public void setAspGroup(String aspGroup) {
        this.aspGroup = aspGroup;
    }

}
