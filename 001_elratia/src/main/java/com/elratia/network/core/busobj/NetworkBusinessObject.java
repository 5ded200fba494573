/*
 * Base class for network business objects. Its version fill runs the inherited fill first, then
 * passes the same TargetVersionInfo to NetworkVersionedObject's static routine.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.network.AbstractBusinessObject;
import com.elratia.common.core.util.TargetVersionInfo;

public abstract class NetworkBusinessObject extends AbstractBusinessObject {

   private static final long serialVersionUID = -2901664865257700603L;

   @Override
   protected void fillInVersion(TargetVersionInfo myVersion) {
      super.fillInVersion(myVersion);
      NetworkVersionedObject.staticFillInVersion(myVersion);
   }
}
