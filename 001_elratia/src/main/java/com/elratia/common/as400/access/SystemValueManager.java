/*
 * Reads one named system value per call on a connection borrowed from the named pool, returning
 * the library's raw Object for callers to cast.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.dm.ISystemValueManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.SystemValue;

/**
* System value data manager.
*/
public class SystemValueManager extends AbstractAS400Manager implements ISystemValueManager {
  
  public SystemValueManager(String nameOfPool) {
    super(nameOfPool);
    
    setName("COMMON.SystemValueManager"); //$NON-NLS-1$
  }

  
  public Object getSystemValue(String key) throws ResourceUnavailableException {
    WrappedAS400 as400 = null;
        
    // Any failure, including borrowing, becomes ResourceUnavailableException naming the key.
    try {
      as400 = borrowConnection();
      
      SystemValue systemValue = null;
      
      if(as400 instanceof WrappedAS400Secure) {
        systemValue = new SystemValue((SecureAS400)as400, key);
      } else {
        systemValue = new SystemValue((AS400)as400, key);
      }
            
      return systemValue.getValue();
    } catch(Exception ex) {
      throw new ResourceUnavailableException("Unable to retrieve the system value " + key, ex); //$NON-NLS-1$
    } finally {
      // The check covers a failed borrow, where as400 stays null.
      if(as400 != null) {
        releaseConnection(as400);
      }
    }
  }
}
