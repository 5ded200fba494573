/*
 * Checks and uses IBM i sign-on credentials through the jt400 toolbox: it validates a sign-on,
 * changes a password, works out password-expiry warning days, and finds a product library in an
 * ASP group. Each public entry point checks its arguments, gets the system address from
 * OS400HostServers, opens a WrappedAS400Secure or WrappedAS400NonSecure connection for that one
 * call, and disconnects it in a finally block. The static useSecure flag is state shared across
 * calls: the *Secure wrappers and validateSecurePorts set it, validate may force it to true, and
 * later calls read it to pick the wrapper class and host server check. objectExists, setAspGroup
 * and runCommand run CL commands over an open connection, and runCommand turns a failed command's
 * messages into an AS400Exception.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.util.CertificateUtils;
import com.elratia.common.as400.util.OS400HostServers;
import com.elratia.common.as400.util.OS400Utilities;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.ProgramCallDocument;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.GregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ValidateAS400Connection
{
    /**
     * Resolves localized message keys such as unable_signon, asp_group_not_available and
     * invalid_product_library, filling in arguments like the system and user.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ValidateAS400Connection.class.getName());
    private static final Logger logger = LogManager.getLogger(ValidateAS400Connection.class);
    private static final String PCML_SRC = "com.elratia.common.as400.access.common";
    /**
     * Class-wide rather than per call, so the value left by the last method that set it decides
     * the secure or non-secure path of later calls such as changePassword and
     * findLibraryForASPGroup.
     */
    private static boolean useSecure = false;

    /**
     * Only static methods are offered, so instances are never created.
     */
    private ValidateAS400Connection()
    {

    }

    /**
     * Stores the requested mode in the shared flag before delegating, so the choice still holds
     * for later calls after this one returns.
     */
    public static InetAddress validateSecure(String system, String user, String password, boolean useSecureIn) throws ResourceUnavailableException
    {
        useSecure = useSecureIn;
        return validate(system, user, password);
    }

    /**
     * Returns the address that accepted the sign-on. When useSecure is set, certificate data is
     * fetched first. The sign-on server is then checked, falling back to secure mode if no address
     * comes back. The user signs on once and the host servers are checked in the final mode.
     */
    public static InetAddress validate(String system, String user, String password) throws ResourceUnavailableException
    {
        if (system == null || system.trim().length() == 0)
            throw new IllegalArgumentException("A system must be specified.");
        if (user == null || user.trim().length() == 0)
            throw new IllegalArgumentException("A user name must be specified.");

        // Unlike system and user, the password is not trimmed or checked for blanks; only null is
        // rejected.
        if (password == null)
            throw new IllegalArgumentException("A password must be specified.");

        if (useSecure)
        {
            try
            {
                CertificateUtils.getX509Data(system, 0, false, false, false);
            }
            catch (Exception ex)
            {
                // The new exception carries the cause of the caught exception, not the caught
                // exception itself.
                throw new ResourceUnavailableException("Keystore was tampered with, or password was incorrect", ex.getCause());
            }
        }

        InetAddress inetAddress = null;
        try
        {
            inetAddress = OS400HostServers.checkDCSignonServer(system, useSecure);
        }
        catch (Exception ex)
        {
            // A failure here is only traced and leaves inetAddress null, which leads to the secure
            // retry below.
            logger.trace("SH: exception from checkDCSignonServer in validate()");
        }

        // Whether the first check threw or gave back null, the flag is forced on and the check is
        // repeated. This second call is not guarded, so its exception reaches the caller, and the
        // flag stays true for later calls.
        if (inetAddress == null)
        {
            useSecure = true;
            inetAddress = OS400HostServers.checkDCSignonServer(system, useSecure);
        }

        WrappedAS400NonSecure as400NonSecure = null;
        WrappedAS400Secure as400Secure = null;
        boolean valid = false;

        if (useSecure)
        {
            try
            {
                // Create the connection to the IBM i system.
                as400Secure = new WrappedAS400Secure(inetAddress.getHostAddress(), user, password);

                // The secure path passes the credentials to validateSignon again, while the
                // non-secure path calls the no-argument form.
                valid = as400Secure.validateSignon(user, password);
                logger.debug("Secure signon is valid");
            }
            catch (Throwable thr)
            {
                logger.debug("Secure signon invalid");
                // Security exceptions become the checked ResourceUnavailableException with the
                // toolbox message. Every other Throwable, Errors included, becomes a
                // RuntimeException with the localized unable_signon text.
                if (thr instanceof AS400SecurityException)
                    throw new ResourceUnavailableException(thr.getMessage(), thr);
                else
                    throw new RuntimeException(rbh.getMsg("unable_signon", system, user), thr);
            }
            finally
            {
                // Runs whether the sign-on check returned or threw, releasing the services opened
                // for this one check.
                as400Secure.disconnectAllServices();
            }
        }
        else
        {
            try
            {
                as400NonSecure = new WrappedAS400NonSecure(inetAddress.getHostAddress(), user, password);
                valid = as400NonSecure.validateSignon();
                logger.debug("Unsecure signon is valid");
            }
            catch (Throwable thr)
            {
                logger.debug("Unsecure signon invalid");
                if (thr instanceof AS400SecurityException)
                    throw new ResourceUnavailableException(thr.getMessage(), thr);
                else
                    throw new RuntimeException(rbh.getMsg("unable_signon", system, user), thr);
            }
            finally
            {
                as400NonSecure.disconnectAllServices();
            }
        }

        // A sign-on check that returns false without throwing still fails here with the same
        // unable_signon message.
        if (!valid)
        {
            throw new RuntimeException(rbh.getMsg("unable_signon", system, user));
        }

        // The host servers are checked in the final mode. The address this call returns is
        // discarded, and the sign-on server address is returned instead.
        OS400HostServers.checkDCHostServersSecure(system, useSecure);

        return inetAddress;
    }

    /**
     * Never throws. It returns "*DEFAULT" when there is no product code, when the connection is
     * neither wrapper type, or on any Throwable. Otherwise it asks LibraryManager for the library
     * of product code 1, using the PCML document.
     */
    private static String getDefaultLibrary(Object connection)
    {
        try
        {
            // Built inside the try, so a failure to load the PCML document also ends in
            // "*DEFAULT".
            ProgramCallDocument pcml = new ProgramCallDocument(PCML_SRC);
            String prdCode = InstalledProduct.getApplCode(1);
            logger.debug("prdCode is " + prdCode);

            // Without a product code there is no library to look up.
            if (prdCode == null)
            {
                return "*DEFAULT";
            }
            else if (connection instanceof WrappedAS400Secure)
            {
                WrappedAS400Secure as400 = (WrappedAS400Secure) connection;
                return LibraryManager.getLibraryName(as400, pcml, InstalledProduct.getApplCode(1));
            }
            else if (connection instanceof WrappedAS400NonSecure)
            {
                WrappedAS400NonSecure as400 = (WrappedAS400NonSecure) connection;
                return LibraryManager.getLibraryName(as400, pcml, InstalledProduct.getApplCode(1));
            }
            else
                return "*DEFAULT";
        }
        catch (Throwable t)
        {
            // Something went wrong with determining the library. Just
            // return *DEFAULT.
            logger.debug("Unable to retrieve the default library.", t);
            return "*DEFAULT";
        }
    }

    /**
     * Like validateSecure, this leaves the requested mode in the shared flag for later calls.
     */
    public static InetAddress changePasswordSecure(String system, String user, String password, char[] newPwd, boolean useSecureIn) throws ResourceUnavailableException
    {
        useSecure = useSecureIn;
        return changePassword(system, user, password, newPwd);
    }

    /**
     * Does not sign on first. Each wrapper is created with only the user, and the old and new
     * passwords go straight to changePassword. The address used for the connection is returned.
     */
    public static InetAddress changePassword(String system, String user, String password, char[] newPwd) throws ResourceUnavailableException
    {
        if (system == null || system.trim().length() == 0)
            throw new IllegalArgumentException("A system must be specified.");

        if (user == null || user.trim().length() == 0)
            throw new IllegalArgumentException("A user name must be specified.");

        if (password == null)
            throw new IllegalArgumentException("A password must be specified.");

        if (newPwd == null)
            throw new IllegalArgumentException("A new password must be specified.");

        // Exceptions from the host server check are not wrapped and reach the caller as thrown.
        InetAddress inetAddress = OS400HostServers.checkDCHostServersSecure(system, useSecure);

        if (useSecure)
        {
            WrappedAS400Secure as400 = new WrappedAS400Secure(inetAddress.getHostAddress(), user);
            try
            {
                // The new password arrives as a char array and is turned into a String only for
                // this call.
                as400.changePassword(password, new String(newPwd));
            }
            catch (Throwable thr)
            {
                if (thr instanceof AS400SecurityException)
                    throw new ResourceUnavailableException(thr.getMessage(), thr);
                else
                    throw new RuntimeException(rbh.getMsg("unable_signon", system, user), thr);
            }
            finally
            {
                as400.disconnectAllServices();
            }
        }
        else
        {
            WrappedAS400NonSecure as400 = new WrappedAS400NonSecure(inetAddress.getHostAddress(), user);
            try
            {
                as400.changePassword(password, new String(newPwd));
            }
            catch (Throwable thr)
            {
                if (thr instanceof AS400SecurityException)
                    throw new ResourceUnavailableException(thr.getMessage(), thr);
                else
                    throw new RuntimeException(rbh.getMsg("unable_signon", system, user), thr);
            }
            finally
            {
                as400.disconnectAllServices();
            }
        }
        return inetAddress;
    }

    /**
     * Sets the shared mode flag before delegating, as the other *Secure wrappers do.
     */
    public static int getPasswordExpirationWarningDaysSecure(String system, String user, String password, boolean useSecureIn) throws ResourceUnavailableException
    {
        useSecure = useSecureIn;
        return getPasswordExpirationWarningDays(system, user, password);
    }

    /**
     * Returns 0 unless the password expires within the warning window, in which case it returns
     * the whole days left. For example, with expiry 3.5 days away, 302,400,000 ms / 86,400,000
     * truncates to 3, and 3 ≤ 7 returns 3. With expiry 10 days away and a window of 7, it returns
     * 0.
     */
    public static int getPasswordExpirationWarningDays(String system, String user, String password) throws ResourceUnavailableException
    {
        if (system == null || system.trim().length() == 0)
            throw new IllegalArgumentException("A system must be specified.");

        if (user == null || user.trim().length() == 0)
            throw new IllegalArgumentException("A user name must be specified.");

        if (password == null)
            throw new IllegalArgumentException("A password must be specified.");

        InetAddress inetAddress = OS400HostServers.checkDCHostServersSecure(system, useSecure);
        WrappedAS400NonSecure as400NonSecure = null;
        WrappedAS400Secure as400Secure = null;

        try
        {
            int d = 0;
            GregorianCalendar now = new GregorianCalendar();

            // Get the expiration date
            GregorianCalendar cal = null;

            if (useSecure)
            {
                // Create the connection to the IBM i system.
                as400Secure = new WrappedAS400Secure(inetAddress.getHostAddress(), user, password);
                // Stops the toolbox from showing interactive prompts while the expiration date is
                // fetched.
                as400Secure.setGuiAvailable(false);
                cal = as400Secure.getPasswordExpirationDate();
            }
            else
            {
                as400NonSecure = new WrappedAS400NonSecure(inetAddress.getHostAddress(), user, password);
                as400NonSecure.setGuiAvailable(false);
                cal = as400NonSecure.getPasswordExpirationDate();
            }

            // A null expiration date yields 0, the same value as no warning.
            if (cal == null)
                return d;
            // Get difference in milliseconds from now to expiration date
            long milidif = cal.getTimeInMillis() - now.getTimeInMillis();
            // A date already past, or at this very millisecond, yields 0.
            if (milidif < 1)
                return d;
            // 86,400,000 ms is computed in int arithmetic and fits before widening to long.
            // Division truncates, so expiry 12 hours away gives 0 days and so 0.
            long aDay = 1000 * 60 * 60 * 24;
            long days = milidif / aDay;
            // Get password expiration warning days from system
            int notifyDays = 7;
            try
            {
                // Any failure to read the system setting keeps the 7-day default.
                notifyDays = AS400.getPasswordExpirationWarningDays();
            }
            catch (Throwable t)
            {
                notifyDays = 7;
            }
            // Only strictly more days than the window suppresses the warning. With a window of 7,
            // 7 days left returns 7.
            if (days > notifyDays)
                return d;
            // Number of days to expired is (expiration date - now) in days.
            d = (int) days;

            return d;
        }
        catch (Throwable thr)
        {
            // Maps failures the same way as validate: security exceptions become checked, all
            // others unchecked with unable_signon.
            if (thr instanceof AS400SecurityException)
                throw new ResourceUnavailableException(thr.getMessage(), thr);
            else
                throw new RuntimeException(rbh.getMsg("unable_signon", system, user), thr);
        }
        finally
        {
            // The mode flag picks which connection to disconnect, matching the branch that created
            // it.
            if (useSecure)
                as400Secure.disconnectAllServices();
            else
                as400NonSecure.disconnectAllServices();
        }
    }

    /**
     * Returns false for any null among connection, object, library or type, and for connections of
     * neither wrapper type. Otherwise it runs CHKOBJ library/object with the given type and
     * returns runCommand's result. A CHKOBJ failure that comes with messages surfaces as a
     * RuntimeException rather than false.
     */
    public static boolean objectExists(Object connection, String object, String library, String type, String user, String password, InetAddress inetAddress)
    {
        boolean exists = false;

        if ((connection == null) || (object == null) || (library == null) || (type == null))
        {
            return exists;
        }

        // Confirm that the type of the object passed in has a leading asterisk
        // (*).
        String objectType = null;

        // type must not be empty: substring(0, 1) on an empty string throws before the try is
        // reached.
        String firstChar = type.substring(0, 1);

        // Normalizes the type so "LIB" and "*LIB" both give OBJTYPE(*LIB).
        if (firstChar.equals("*"))
        {
            objectType = type;
        }
        else
        {
            objectType = "*" + type;
        }

        // Build the CHKOBJ command.
        String chkobjCommand = "CHKOBJ OBJ(" + library + "/" + object + ") OBJTYPE(" + objectType + ")";
        try
        {

            if (connection instanceof WrappedAS400Secure)
            {
                WrappedAS400Secure as400 = (WrappedAS400Secure) connection;
                exists = runCommand(chkobjCommand, new CommandCall(as400), as400);
            }
            else if (connection instanceof WrappedAS400NonSecure)
            {
                WrappedAS400NonSecure as400 = (WrappedAS400NonSecure) connection;
                exists = runCommand(chkobjCommand, new CommandCall(as400), as400);
            }

        }
        catch (AS400Exception ex)
        {
            // Turns the IBM i message list inside the exception into the RuntimeException's
            // message text.
            String messageString = OS400Utilities.convertAS400ExceptionToString(ex);
            throw new RuntimeException(messageString, ex);
        }
        catch (Exception ex)
        {
            // Other checked failures, such as I/O or security exceptions from runCommand, get a
            // generic message with the original as cause.
            throw new RuntimeException("Error checking object.", ex);
        }

        return exists;
    }

    /**
     * Returns false for a null group name or an unknown connection type. Otherwise it runs
     * SETASPGRP and returns runCommand's result. For example, "*SYSBAS" is sent as ASPGRP(*NONE),
     * while "*CURUSR" passes through unchanged.
     */
    public static boolean setAspGroup(Object connection, String aspGroupName)
    {
        WrappedAS400 as400 = null;

        if (aspGroupName == null)
        {
            return false;
        }

        String aspGroup = aspGroupName;

        // *SYSBAS is requested by setting the ASP group to *NONE.
        if ("*SYSBAS".equals(aspGroupName))
        {
            aspGroup = "*NONE";
        }

        if (connection instanceof WrappedAS400Secure)
        {
            as400 = (WrappedAS400Secure) connection;
        }
        else if (connection instanceof WrappedAS400NonSecure)
        {
            as400 = (WrappedAS400NonSecure) connection;
        }
        else
        {
            logger.trace("GUI connection is neither secure or non-secure");
            return false;
        }

        boolean exists = false;

        // Build the SETASPGRP command.
        String setAspGrpCmd = "SETASPGRP ASPGRP(" + aspGroup + ")";

        try
        {
            // CommandCall is built on the connection cast to its toolbox class, SecureAS400 or
            // AS400, matching the wrapper type.
            if (as400 instanceof WrappedAS400Secure)
            {
                exists = runCommand(setAspGrpCmd, new CommandCall((SecureAS400) as400), as400);

            }
            else
            {
                exists = runCommand(setAspGrpCmd, new CommandCall((AS400) as400), as400);

            }

        }
        catch (AS400Exception ex)
        {
            // A failure with *CURUSR is reported with recovery options; any other
            // ASP group failure is reported with the IBM i messages.
            if ("*CURUSR".equals(aspGroup))
            {
                // For *CURUSR, the RuntimeException wraps a ResourceUnavailableException that
                // carries three localized recovery options for the caller to show.
                ResourceUnavailableException re = new ResourceUnavailableException(rbh.getMsg("verify_fail"), ex);
                String[] opts =
                        { rbh.getMsg("verify_fail_r1"), rbh.getMsg("verify_fail_r2"), rbh.getMsg("verify_fail_r3") };
                re.setRecoveryOptions(opts);
                throw new RuntimeException("Unable to set the ASP Group using *CURUSR.", re);
            }
            String messageString = OS400Utilities.convertAS400ExceptionToString(ex);
            throw new RuntimeException(messageString, ex);
        }
        catch (Exception ex)
        {
            // A failure with *CURUSR is reported with recovery options.
            if ("*CURUSR".equals(aspGroup))
            {
                ResourceUnavailableException re = new ResourceUnavailableException(rbh.getMsg("verify_fail"), ex);
                String[] opts =
                        { rbh.getMsg("verify_fail_r1"), rbh.getMsg("verify_fail_r2"), rbh.getMsg("verify_fail_r3") };
                re.setRecoveryOptions(opts);

                throw new RuntimeException("Unable to set the ASP Group using *CURUSR.", re);
            }

            // Failures for a named group put the group name in the message and keep the original
            // exception as cause.
            throw new RuntimeException("Unable to Set Asp Group to " + aspGroup + ".", ex);
        }

        return exists;
    }

    /**
     * Checks that the command is non-null and non-blank and that commandCall is non-null. The text
     * is converted to bytes for the connection's system and run in byte form. True means success;
     * a failure with messages throws AS400Exception; a failure with no messages returns false.
     */
    public static boolean runCommand(String command, CommandCall commandCall, WrappedAS400 as400)
            throws AS400SecurityException, ErrorCompletingRequestException, IOException, InterruptedException, ResourceUnavailableException
    {
        ValidationHelper.checkForNullAndBlank("Command", command); //$NON-NLS-1$
        ValidationHelper.checkForNull("Command Call", commandCall); //$NON-NLS-1$

        byte[] cmdBytes = null;

        try
        {
            if (as400 instanceof WrappedAS400Secure)
            {
                // CharConverter encodes the command using the CCSID of the given connection, so
                // the bytes match that system's job.
                cmdBytes = CharConverter.stringToByteArray((SecureAS400) as400, command);
            }
            else
            {
                cmdBytes = CharConverter.stringToByteArray((AS400) as400, command);
            }

            boolean cmdOK = commandCall.run(cmdBytes);

            if (!cmdOK)
            {
                AS400Message[] ml = commandCall.getMessageList();

                // A failed run with an empty message list falls through and returns false instead
                // of throwing.
                if (ml.length > 0)
                {
                    logger.trace("AS400 Msg List: " + ml);
                    throw new AS400Exception(ml);
                }

            }
            return cmdOK;
        }
        catch (PropertyVetoException ex)
        {
            // PropertyVetoException from the toolbox is wrapped in an unchecked exception, so it
            // is not among the declared exceptions.
            throw new RuntimeException("A PropertyVetoException occurred while attempting to run a command.", ex);
        }
    }

    /**
     * Signs on, sets the ASP group, resolves the library name, and confirms the library exists,
     * returning its name. For example, library "MYLIB" leads to the command CHKOBJ
     * OBJ(*LIBL/MYLIB) OBJTYPE(*LIB). A null, blank or "*DEFAULT" library is first replaced by the
     * product's default library.
     */
    public static String findLibraryForASPGroup(String system, String user, String password, String aspGroup, String library) throws ResourceUnavailableException
    {
        if (system == null || system.trim().length() == 0)
            throw new IllegalArgumentException("A system must be specified.");

        if (user == null || user.trim().length() == 0)
            throw new IllegalArgumentException("A user name must be specified.");

        if (password == null)
            throw new IllegalArgumentException("A password must be specified.");

        InetAddress inetAddress = OS400HostServers.checkDCHostServersSecure(system, useSecure);
        WrappedAS400NonSecure as400NonSecure = null;
        WrappedAS400Secure as400Secure = null;
        String lib = library;
        boolean valid = false;
        boolean aspGroupvalid = false;
        boolean libraryValid = false;

        try
        {
            if (useSecure)
            {
                as400Secure = new WrappedAS400Secure(inetAddress.getHostAddress(), user, password);
                valid = as400Secure.validateSignon();
            }
            else
            {
                as400NonSecure = new WrappedAS400NonSecure(inetAddress.getHostAddress(), user, password);
                valid = as400NonSecure.validateSignon();
            }

            if (valid)
            {
                String rAspGroup = aspGroup;
                // A null or blank group falls back to the signed-on user's own group, *CURUSR.
                if (rAspGroup == null || rAspGroup.trim().length() < 1)
                    rAspGroup = "*CURUSR";

                try
                {
                    if (useSecure)
                        aspGroupvalid = setAspGroup(as400Secure, rAspGroup);
                    else
                        aspGroupvalid = setAspGroup(as400NonSecure, rAspGroup);
                    // Any normal return from setAspGroup counts as valid, whatever boolean it
                    // returned. Failures there arrive as RuntimeExceptions and skip to the outer
                    // catch; only NullPointerException is handled here.
                    aspGroupvalid = true;
                }
                catch (NullPointerException npe)
                {
                    aspGroupvalid = false;
                }

                if (aspGroupvalid)
                {
                    if (lib == null || lib.trim().length() < 1 || lib.equals("*DEFAULT"))
                    {
                        if (useSecure)
                            lib = getDefaultLibrary(as400Secure);
                        else
                            lib = getDefaultLibrary(as400NonSecure);
                    }
                    // The library name is passed as the object and *LIBL as its library, so the
                    // check searches the job's library list for a *LIB object.
                    if (useSecure)
                        libraryValid = objectExists(as400Secure, lib, "*LIBL", "*LIB", user, password, inetAddress);
                    else
                        libraryValid = objectExists(as400NonSecure, lib, "*LIBL", "*LIB", user, password, inetAddress);
                }
            }
        }
        catch (Throwable thr)
        {
            // When the cause is an AS400Exception, as setAspGroup and objectExists wrap it, the
            // flags tell which step failed. While the group is not yet valid, the message is
            // asp_group_not_available; once it is valid, a failed library check gives
            // invalid_product_library. Anything else gets unable_signon.
            if (thr instanceof AS400SecurityException)
                throw new ResourceUnavailableException(thr.getMessage(), thr);
            else if ((thr != null) && ((thr.getCause() instanceof AS400Exception)))
            {
                if (!aspGroupvalid)
                    throw new ResourceUnavailableException(rbh.getMsg("asp_group_not_available", aspGroup), thr.getCause());
                if (!libraryValid)
                    throw new ResourceUnavailableException(rbh.getMsg("invalid_product_library", lib), thr.getCause());
            }
            throw new RuntimeException(rbh.getMsg("unable_signon", system, user), thr);
        }
        finally
        {
            if (useSecure)
                as400Secure.disconnectAllServices();
            else
                as400NonSecure.disconnectAllServices();
        }

        // These checks run only when nothing threw. Each false flag gets its own message; for
        // example, a CHKOBJ returning false without messages gives invalid_product_library.
        if (!valid)
            throw new RuntimeException(rbh.getMsg("unable_signon", system, user));
        if (!aspGroupvalid)
            throw new RuntimeException(rbh.getMsg("asp_group_not_available", aspGroup));
        if (!libraryValid)
            throw new RuntimeException(rbh.getMsg("invalid_product_library", lib));

        return lib;
    }

    /**
     * Resets the shared flag, tries the secure host server ports, and falls back to the non-secure
     * ones. The result becomes the mode for later calls and is returned. If both checks fail, the
     * exception keeps the secure failure as cause and drops the non-secure one.
     */
    public static boolean validateSecurePorts(String system) throws ResourceUnavailableException
    {
        useSecure = false;

        try
        {
            // Try the secure host server ports first.
            logger.trace("Checking Host secure connection ports");
            OS400HostServers.checkDCHostServersSecure(system, true);
            useSecure = true;
        }
        catch (Exception ex1)
        {
            // Secure connection failed, fall back to the non-secure ports.
            try
            {
                logger.trace("Checking Host non-secure connection ports");
                OS400HostServers.checkDCHostServers(system);
                useSecure = false;
            }
            catch (Exception ex2)
            {
                logger.error("Error checking Host secure and non-secure connectivity ports");
                throw new ResourceUnavailableException("Error checking Host secure and non-secure connectivity ports.", ex1);
            }
        }

        return useSecure;
    }
}
