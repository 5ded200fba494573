package com.elratia.common.as400.access;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.ILoginHandlerAM;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.server.auth.AbstractLoginHandlerAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.SecureAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A handler for an AS/400 server. This class uses the AS400 object (non-secure) and the SecureAS400 class. Users will
 * typically expect to be able to log in using either of these two methods. If either succeeds, validation will succeed.
 * 
 */
public class AS400LoginHandlerAM extends AbstractLoginHandlerAM implements ILoginHandlerAM {
    private static final Logger logger = LogManager.getLogger(AS400LoginHandlerAM.class);

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(AS400LoginHandlerAM.class.getName());

    // Return codes of AS400SecurityException handled specially
    private static final int RC_INVALID_PASSWORD = 9;
    private static final int RC_PASSWORD_EXPIRED = 7;

    /**
     * Creates a new AS400LoginHandler instance.
     * 
     * @param serverName name of the AS/400 to validate against
     */
    public AS400LoginHandlerAM(String serverName) {
        super(serverName);
    }

    /**
     * Validate the user and password against an AS/400
     * 
     * @param username User name to be validated
     * @param password Password used to validate the AS/400 user
     * @return A string warning the user about temporary or non-user errors only (if there is any). Null if no error.
     */
    @Override
    public String validateUser(String username, char[] password) throws ResourceUnavailableException {
        if (username == null || username.length() == 0)
            return rbh.getMsg("missing_user_name");

        // Names over ten characters are turned away before any connection is opened.
        if (username.length() > 10) {
            return rbh.getMsg("password_too_long");
        }

        boolean ok = false;
        AS400 as400NonSecure = null;
        SecureAS400 as400Secure = null;

        // The secure sign-on is tried first. Any exception from it, including bad credentials,
        // falls back to the non-secure attempt. Only that second attempt's security error reaches
        // the caller.
        try {
            logger.debug("** Creating a Secure AS400. (" + serverName + ")");
            as400Secure = new SecureAS400(serverName);

            ok = as400Secure.validateSignon(username, new String(password));
        } catch (Exception ex) {
            try {
                logger.debug("** Creating a non-Secure AS400. (" + serverName + ")");
                as400NonSecure = new AS400(serverName);

                ok = as400NonSecure.validateSignon(username, new String(password));
            } catch (AS400SecurityException ex1) {
                // Security errors are mapped by return code; see canHandleException.
                return canHandleException(ex1);
            } catch (RuntimeException ex1) {
                // Runtime errors count as a failed login, not as an unreachable server.
                ok = false;
            } catch (Exception ex1) {
                throw new ResourceUnavailableException("Unable to connect to login server " + serverName, ex1);
            }
        } finally {
            // Both objects are disconnected whether or not they were used. Disconnect errors are
            // swallowed so they cannot replace the result.
            if (as400NonSecure != null)
                try {
                    as400NonSecure.disconnectAllServices();
                } catch (Exception ex3) {
                    // We don't care.
                }
            if (as400Secure != null)
                try {
                    as400Secure.disconnectAllServices();
                } catch (Exception ex4) {
                    // We don't care.
                }
        }

        // Null means the login succeeded. The empty string means it failed with nothing more to
        // report.
        if (ok)
            return null;
        else
            return ""; // Nothing special to report
    }

    private String canHandleException(AS400SecurityException ex) throws ResourceUnavailableException {
        if (ex == null)
            return "Exception passed in was missing.";

        // Expired and invalid passwords are thrown so the caller shows them as alerts. Other codes
        // come back as message text.
        switch (ex.getReturnCode()) {
        case RC_PASSWORD_EXPIRED:
            throw new ResourceUnavailableException("Your password is expired."); // Alert the user
        case RC_INVALID_PASSWORD:
            throw new ResourceUnavailableException(
                    "Your password is incorrect.  Your USERID will be disabled on the next signon attempt if the password is incorrect again.");
        default:
            return ex.getMessage();
        }
    }

    /**
     * Verifies if an AS/400 is available to test against. This check also ensures that the as400 name is valid by returning false
     * if a blank or null is passed in.
     * 
     * @return True if the system (as400) is available, otherwise false.
     */
    @Override
    public boolean isSystemAvailable() {
        if (serverName == null || serverName.length() == 0)
            return false;

        // The system counts as available if either the plain or the secure sign-on server port
        // answers.
        boolean validTest = testPort(8476);

        if (validTest)
            return true;

        return testPort(9476);
    }
}
