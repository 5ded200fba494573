/*
 * Resolves a reserved command variable by calling the IBM i program RBT503 through the PCML
 * document inherited from AbstractProgramCallManager. getReserveVariable borrows a connection for
 * the caller's identity. Under a lock it binds that connection and the program path to the shared
 * pcml object, sends the keyword, and reads back the returned value, keyword and error code. Any
 * failure during the call surfaces as ResourceUnavailableException, and a borrowed connection is
 * released whether the call succeeds or fails. The value is returned only when the program echoes
 * back the same keyword that was sent.
 */
package com.elratia.common.as400.schedule;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.schedule.ReservedCommandVariableAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReservedCommandVariableAMAS400 extends AbstractProgramCallManager implements ReservedCommandVariableAM {

   private static Logger logger = LogManager.getLogger(ReservedCommandVariableAMAS400.class);

   private static final String PROGRAM_NAME_RESERVE_VARIABLE = "RBT503";

   /**
    * Passes this class's fully qualified name, the pool name and the application library to the
    * superclass, then sets the manager name used by the common layer.
    */
   public ReservedCommandVariableAMAS400(String poolName, String appLibrary) throws PcmlException {
      super("com.elratia.common.as400.schedule.ReservedCommandVariableAMAS400", poolName, appLibrary);
      setName("COMMON.ReservedCommandVariableAM");
   }

   public String getReserveVariable(String reserveCommandVariable, UserIdentity aUserIdentity) throws ResourceUnavailableException {
      String returnValueString = null;
      String returnKeyword = null;

      WrappedAS400 as400 = borrowConnection(aUserIdentity);

      try {

         // pcml is one object shared by every caller of this manager, so setting the system, path
         // and parameters and reading the outputs must all happen under one lock; otherwise
         // another thread could overwrite the keyword or outputs between setValue and getValue.
         synchronized (pcml) {
            // Set the AS/400 in the PCML object.
            if (as400 instanceof WrappedAS400Secure) {
               pcml.setSystem((SecureAS400) as400);
            } else {
               pcml.setSystem((AS400) as400);
            }

            // First, set the path for the program call.
            String path = QSYSObjectPathName.toPath("*LIBL", PROGRAM_NAME_RESERVE_VARIABLE, "PGM");
            pcml.setPath(PROGRAM_NAME_RESERVE_VARIABLE, path);

            // Set all the parameters.
            pcml.setValue(PROGRAM_NAME_RESERVE_VARIABLE + ".keyword", reserveCommandVariable);
            pcml.setValue(PROGRAM_NAME_RESERVE_VARIABLE + ".returnValue", " ");
            pcml.setValue(PROGRAM_NAME_RESERVE_VARIABLE + ".errorCode", " ");

            doCall(PROGRAM_NAME_RESERVE_VARIABLE);

            returnValueString = (String) pcml.getValue(PROGRAM_NAME_RESERVE_VARIABLE + ".returnValue");
            returnKeyword = (String) pcml.getValue(PROGRAM_NAME_RESERVE_VARIABLE + ".keyword");
            String errorCode = (String) pcml.getValue(PROGRAM_NAME_RESERVE_VARIABLE + ".errorCode");

            // A non-empty error code ends the call; the exception thrown here is caught by the
            // catch below and rethrown with the generic message, with this one kept as the cause.
            if (!errorCode.equals("")) {
               String error = PROGRAM_NAME_RESERVE_VARIABLE + " returned error code: " + errorCode;
               throw new ResourceUnavailableException(error);
            }
         }
      } catch (Exception ex) {
         String errorText = "Error validating Reserve Command Variable.";
         logger.debug(errorText, ex);
         throw new ResourceUnavailableException(errorText, ex);
      } finally {
         if (as400 != null) {
            releaseConnection(as400, true);
         }
      }

      // Runs only after the program call completed and the connection was released.
      if (reserveCommandVariable == null || !reserveCommandVariable.equals(returnKeyword)) {
         throw new ResourceUnavailableException("Reserve Command Variable is invalid.");
      }

      return returnValueString;
   }

}
