/*
 * Supplies the version stamp for network business objects. The instance hook lets the superclass
 * fill in its part first and then applies the network version. The static method lets code set
 * that same version on a TargetVersionInfo without an instance.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.TargetVersionInfo;

public abstract class NetworkVersionedObject extends CommonVersionedObject {

    private static final long serialVersionUID = -1794331567937334339L;

    /* (non-Javadoc)
     * @see com.elratia.common.core.busobj.CommonVersionedObject#fillInVersion(com.elratia.common.core.util.TargetVersionInfo)
     */
    protected void fillInVersion(TargetVersionInfo myVersion) {
        super.fillInVersion(myVersion);
        staticFillInVersion(myVersion);
    }

    public static void staticFillInVersion(TargetVersionInfo someVersion) {
        someVersion.setVersion(9, 1101);
    }
}
