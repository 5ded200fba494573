package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.dm.CommonAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Access manager for object existence, authority and configuration lookups through PCML program
 * calls.
 */
public class CommonAMAS400 extends AbstractProgramCallManager implements CommonAM {
    /** The ResourceBundle Handler. */
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(CommonAMAS400.class);

    /** The logger. */
    private static Logger logger = LogManager.getLogger(CommonAMAS400.class);

    /** The Parameter Control Markup Language file. */
    private static final String PCML_FILE = "com.elratia.network.access.as400.CommonAMAS400";

    /** The max length of a IBM i-style name. */
    public static final int MAX_LENGTH_OS400_NAME = 10;

    /**
     * Instantiates a new common access object that will use the
     * specified connection pool
     * 
     * 
     * @param nameOfPool the name of pool
     * @param networkLibrary the network product library
     * @throws PcmlException the pcml exception
     */
    public CommonAMAS400 (String nameOfPool, String networkLibrary) throws PcmlException {
        // The pool name picks which connection pool borrowConnection draws from; the library is
        // kept by the superclass.
        super(PCML_FILE, nameOfPool, networkLibrary);
        setName("NETWORK.CommonAM");
    }

    /**
     * Chk for Object existence Method Utility method that is issued to confirm
     * object existence via API command
     * 
     * @param objDesc the user description of the object used in any error
     * messages
     * @param objType the object type
     * @param objName the object name
     * @param objLib the object library
     * @return String error message if the object does not exist
     * @throws ResourceUnavailableException
     */
    @Override
    public String chkObjectExistence(String objDesc, String objType, String objName, String objLib)
            throws ResourceUnavailableException
    {
        // Only the description is checked here; the other arguments are checked inside
        // objectExists.
        ValidationHelper.checkForNull("Object Description", objDesc);

        // init
        String msgText = null;

        // use PCML program RSL004 to check for object existence

        // if object does not exist return a message
        if (!objectExists(objType, objName, objLib)) {
            // An empty library selects the message form that leaves out the library.
            if (objLib.length() > 0) {
                msgText = rbh.getMsg("not_exist_with_name", objDesc, objLib, objName);
            } else {
                msgText = rbh.getMsg("not_exist", objDesc, objName);
            }
        }
        return msgText;
    }

    /**
     * Chk for Object existence Method Utility method that is issued to confirm
     * object existence via API command and throw an Illegal State Exception if
     * the object does not exist. Technically, the person who called this method
     * relies on an ISE to indicate error.
     * 
     * @param objDesc the user description of the object used in any error
     * messages
     * @param objType the object type
     * @param objName the object name
     * @param objLib the object library
     * @throws ResourceUnavailableException
     */
    @Override
    public void chkObjectExistenceAndError(String objDesc, String objType, String objName, String objLib)
            throws ResourceUnavailableException
    {
        String errorMsg;
        // Null means the object exists; any other value is the text to report.
        errorMsg = chkObjectExistence(objDesc, objType, objName, objLib);

        // The message text becomes the exception message, so callers can show it directly.
        if (errorMsg != null) {
            // we just need to throw an Illegal State Exception and the person
            // who called this
            // will be happy
            throw new IllegalStateException(errorMsg);
        }
    }

    /**
     * Confirm the existence of an object and the ability of the user to use it
     * via API command
     * 
     * @param objDesc the user description of the object used in any error
     * messages
     * @param objType the object type
     * @param objName the object name
     * @param objLib the object library
     * @param userIdentity a User Identity
     * @throws ResourceUnavailableException
     * @throws IllegalStateException if the object does not exist or the user is
     * not authorized
     */
    @Override
    public void chkObjectExistenceAndAuthority(String objDesc, String objType, String objName, String objLib, UserIdentity userIdentity)
            throws ResourceUnavailableException
    {
        // The type, name, library and identity are validated by the overload called next.
        ValidationHelper.checkForNull("Object Description", objDesc);

        //init
        String result = chkObjectExistenceAndAuthority(objType, objName, objLib, userIdentity);
        // "1" means the object does not exist and "2" means the user is not authorized; any other
        // code passes silently.
        if (result.equals("1")) {
            String errorTxt;
            if (objLib.length() > 0) {
                errorTxt = rbh.getMsg("not_exist_with_name", objDesc, objLib, objName);
            } else {
                errorTxt = rbh.getMsg("not_exist", objDesc, objName);
            }
            
            throw new IllegalStateException(errorTxt);
        }  else if (result.equals("2")) {
            String errorTxt;
            if (objLib.length() > 0) {
                errorTxt = rbh.getMsg("not_authorized_with_name", objDesc, objLib, objName);
            } else {
                errorTxt = rbh.getMsg("not_authorized", objDesc, objName);
            }
            		
            throw new IllegalStateException(errorTxt);
        }
    }

    /**
     * Confirm the existence of an object and the ability of the user to use it
     * via API command
     * 
     * @param objectType the object type
     * @param objectName the object name
     * @param objectLibrary the object library
     * @param aUserIdentity a User Identity
     * @return the message id returned by the check ("1" if the object does not
     * exist, "2" if the user is not authorized)
     * @throws ResourceUnavailableException
     */
    @Override
    public String chkObjectExistenceAndAuthority(String objectType, String objectName, String objectLibrary, UserIdentity aUserIdentity)
            throws ResourceUnavailableException
    {
        // Each argument must be non-null and at most 10 characters, the IBM i name limit.
        ValidationHelper.checkForNull("Object Type", objectType);
        ValidationHelper.checkForNull("Object Name", objectName);
        ValidationHelper.checkForNull("Object Library", objectLibrary);
        ValidationHelper.checkForNull("User Identity", aUserIdentity);

        ValidationHelper.validateLength(rbh.getText("object_type"), 10, objectType);
        ValidationHelper.validateLength(rbh.getText("object_name"), 10, objectName);
        ValidationHelper.validateLength(rbh.getText("object_library"), 10, objectLibrary);

        //init
        String value;

        // RSL004 serves both checks; the authorityCheck flag selects whether authority is tested
        // as well.
        String program = "RSL004";
        WrappedAS400 as400 = null;

        logger.debug("chkObjectExistenceAndAuthority requested.");

        // Call program
        try {
            // Borrowed for the given identity so that the authority check runs as that user.
            as400 = borrowConnection(aUserIdentity);
            synchronized (pcml) {
                if (as400 instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400)as400);
                } else {
                    pcml.setSystem((AS400)as400);
                }
                String path = QSYSObjectPathName.toPath("*LIBL", program, "PGM");
                pcml.setPath(program, path);

                // initialize parameters to the program call
                pcml.setValue(program + ".object"         , objectName);
                pcml.setValue(program + ".library"        , objectLibrary);
                pcml.setValue(program + ".objectType"     , objectType);
                // "Y" asks RSL004 to test the connected user's authority as well as existence.
                pcml.setValue(program + ".authorityCheck" , "Y");

                // call the program. no return value
                doCall(program);

                // check messages
                value = (String)pcml.getValue(program + ".messageId");
            }
        } catch (ResourceUnavailableException ex1) {
            // Rethrown as is, so pool failures are not wrapped a second time by the general catch
            // below.
            throw ex1;
        } catch (Exception ex) {
            String errorText = "Error checking object existence.";
            logger.debug(errorText, ex);
            throw new ResourceUnavailableException(errorText, ex);
        } finally {
            if (as400 != null) {
                releaseConnection(as400);
            }
        }

        return value;
    }

    /**
     * Confirm the existence of an object via API command
     * 
     * @param objType the object type
     * @param objName the object name
     * @param objLib the object library
     * @return <code>true</code> if the object exists; otherwise
     * <code>false</code>
     * @throws ResourceUnavailableException
     */
    @Override
    public boolean objectExists(String objType, String objName, String objLib)
            throws ResourceUnavailableException 
    {
        // Same null and 10-character rules as the authority check.
        ValidationHelper.checkForNull("Object Type", objType);
        ValidationHelper.checkForNull("Object Name", objName);
        ValidationHelper.checkForNull("Object Library", objLib);

        ValidationHelper.validateLength(rbh.getText("object_type"), 10, objType);
        ValidationHelper.validateLength(rbh.getText("object_name"), 10, objName);
        ValidationHelper.validateLength(rbh.getText("object_library"), 10, objLib);

        //init
        boolean exists;
        
        String program = "RSL004";
        WrappedAS400 as400 = null;

        // Call program
        try {
            as400 = borrowConnection();
            synchronized (pcml) {
                if (as400 instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400)as400);
                } else {
                    pcml.setSystem((AS400)as400);
                }
                String path = QSYSObjectPathName.toPath("*LIBL", program, "PGM");
                pcml.setPath(program, path);

                // initialize parameters to the program call
                pcml.setValue(program + ".object"         , objName);
                pcml.setValue(program + ".library"        , objLib);
                pcml.setValue(program + ".objectType"     , objType);
                // A blank flag means existence only, with no authority test.
                pcml.setValue(program + ".authorityCheck" , " ");

                // call the program. no return value
                doCall(program);

                // check messages
                String result = (String)pcml.getValue(program + ".messageId");
                // Any non-blank message id means the object was not found; only a blank or empty
                // id means it exists.
                if (result.trim().length() > 0) {
                    exists = false;
                } else {
                    exists = true;
                }
            }
        } catch (ResourceUnavailableException ex1) {
            throw ex1;
        } catch (Exception ex) {
            String errorText = "Error checking object existence.";
            logger.debug(errorText, ex);
            throw new ResourceUnavailableException(errorText, ex);
        } finally {
            if (as400 != null) {
                releaseConnection(as400);
            }
        }

        return exists;
    }

    /**
     * Retrieves the name of the user identity that applies to this system.
     * 
     * @param userIdentity a User Identity 
     * @return userName the desired User's name
     */
    @Override
    public String getUserName(UserIdentity userIdentity) throws ResourceUnavailableException {
        // get user identity that applies to the system for which we are currently connected
        UserIdentity userIdentityForThisSystem = findIdentity(userIdentity);

        // The identity is resolved to the one that applies to the connected system, not returned
        // as given.
        return userIdentityForThisSystem.getName();
    }

    /**
     * Get the RBNAPPINST ASP group field.
     * 
     * @return data area ASP group information
     */
    @Override
    public String getASPGroupFromRBNAPPINST() throws ResourceUnavailableException {
        // Reads the ASP group stored by RBNCONF01 and falls back to the connection's own ASP
        // group.
        final String programName = "RBNCONF01";
        String returnedASPGroup = null;

        // Borrowed outside the try block, so a pool failure propagates directly without being
        // wrapped.
        WrappedAS400 as400 = borrowConnection();
        try {
            // Lock the PCML document to ensure only one call is made at a time.
            // The PCML is obviously not usable across multiple threads unless you lock it. 
            synchronized (pcml) {
                //Specify the program to call
                if (as400 instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400)as400);
                } else {
                    pcml.setSystem((AS400)as400);
                }
                String path = QSYSObjectPathName.toPath("*LIBL", "RBNCONF01", "PGM");
                pcml.setPath("RBNCONF01", path);

                // initialize parameters to the program call
                pcml.setValue("RBNCONF01.aspGroup", "");

                // Launch the program
                doCall(programName);

                // Retrieve Output values of program
                if ((String)pcml.getValue("RBNCONF01.aspGroup")!= null) {
                    // The value is read a second time after the null check; both reads return the
                    // same output field.
                    returnedASPGroup = (String)pcml.getValue("RBNCONF01.aspGroup");

                    // An empty result means the data area holds no group, so the connection's
                    // current ASP group is used instead.
                    if (returnedASPGroup.equals("")) {
                        // if data area is empty or not available then return the currentASPGroup
                        returnedASPGroup = as400.getAspGroup();
                    }
                } else {
                    // A null output gets the same fallback as an empty one.
                    returnedASPGroup = as400.getAspGroup();
                }

                return returnedASPGroup;
            }
        } catch (Exception ex) {
            // Every failure, including ones from the fallback lookup, is reported as the resource
            // being unavailable.
            throw new ResourceUnavailableException("Unable to retrieve the RBTAPPINST data area. Possible downlevel system. ", ex);
        } finally {
            if (as400 != null) {
                releaseConnection(as400);
            }
        }

    }

}
