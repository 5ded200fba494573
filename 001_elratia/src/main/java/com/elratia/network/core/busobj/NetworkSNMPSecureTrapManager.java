package com.elratia.network.core.busobj;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.SNMPTrapManager;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

/**
 * Secure (SNMPv3-capable) trap manager of a product; address and community name are length-checked before reaching the base class,
 * with an extra product defaults OID that takes part in equality.
 */
public class NetworkSNMPSecureTrapManager extends SNMPTrapManager {

    private static final long serialVersionUID = -6075620347196823817L;

    public static final int ADDRESS_MAX_LENGTH = 128;
    public static final int COMMUNITY_NAME_MAX_LENGTH = 256;

    private int productDefaultsOID;

    public NetworkSNMPSecureTrapManager() {
        // Starts with an ObjectID of 0 so getObjectID never sees a null identifier on a freshly
        // built instance.
        this.setIdentifier(new ObjectID(0));
    }

    public ObjectID getObjectID() {
        BasicIdentifier identifier = getIdentifier();

        // The identifier may be another BasicIdentifier type; anything that is not an ObjectID
        // reads as absent rather than failing a cast.
        if (identifier != null && identifier instanceof ObjectID) {
            return (ObjectID) identifier;
        }

        return null;
    }

    public int getObjectIDInt() {
        ObjectID oid = getObjectID();

        // A missing or non-ObjectID identifier is reported as 0, the same value the constructor
        // assigns, so callers cannot tell the two apart.
        if (oid == null) {
            return 0;
        } else {
            return oid.getObjectID();
        }
    }

    public void setObjectIDInt(int oID) {
        this.setIdentifier(new ObjectID(oID));
    }

    /**
     * @return the productDefaultsOID
     */
    public int getProductDefaultsOID() {
        return productDefaultsOID;
    }

    /* (non-Javadoc)
     * @see com.elratia.common.core.busobj.SNMPTrapManager#setManagerAddress(java.lang.String)
     */
    @Override
    public void setManagerAddress(String managerAddress) {
        // Validation runs first, so an address over 128 characters throws and leaves the stored
        // value unchanged.
        ValidationHelper.validateLength("Manager Address", ADDRESS_MAX_LENGTH,
                managerAddress);
        super.setManagerAddress(managerAddress);
    }

    /* (non-Javadoc)
     * @see com.elratia.common.core.busobj.SNMPTrapManager#setCommunityName(java.lang.String)
     */
    @Override
    public void setCommunityName(String communityName) {
        // Community names may be up to 256 characters; an overlong name throws before the base
        // setter runs.
        ValidationHelper.validateLength("Community Name", COMMUNITY_NAME_MAX_LENGTH,
                communityName);
        super.setCommunityName(communityName);
    }

    /**
     * @param productDefaultsOID the productDefaultsOID to set
     */
    public void setProductDefaultsOID(int productDefaultsOID) {
        this.productDefaultsOID = productDefaultsOID;
    }

    public boolean equals(Object o) {
        if (o == null || !(o instanceof NetworkSNMPSecureTrapManager)) {
            return false;
        }

        NetworkSNMPSecureTrapManager other = (NetworkSNMPSecureTrapManager) o;

        // Both the base fields and productDefaultsOID must match; hashCode is not overridden here.
        return super.equals(o)
                && Equal.isEqual(this.productDefaultsOID, other.productDefaultsOID);
    }
}
