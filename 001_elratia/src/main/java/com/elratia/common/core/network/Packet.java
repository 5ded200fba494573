/*
 * Models a packet record: creator and description are length-checked before they are stored, and
 * the object ID lives inside an ObjectID identifier. Type and status codes are mapped to localized
 * text. The display strings are read from the resource handler once, when the class is
 * initialized. Status is not stored on the packet; getStatusText is a static lookup for any
 * caller.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.sql.Timestamp;

/**
 * A packet is a group of elements that are distributed to nodes.
 *
 */
public class Packet extends AbstractBusinessObject {

    private static final long serialVersionUID = -6604978661459545631L;

    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(Packet.class);

    /**
     * Maximum lengths passed to ValidationHelper.validateLength in setCreator and setDescription.
     */
    public static final int CREATOR_MAX_LENGTH     = 20;
    public static final int DESCRIPTION_MAX_LENGTH = 50;

    // The possible types
    public static final int TYPE_UPDATE           = 1;
    public static final int TYPE_DELETE           = 2;

    // The possible statuses
    public static final int STATUS_PENDING        = 1;
    public static final int STATUS_IN_PROCESS     = 2;
    public static final int STATUS_COMPLETED      = 3;
    public static final int STATUS_FAILED         = 4;
    /**
     * A status code that getStatusText accepts, returning the unknown text instead of throwing.
     */
    public static final int STATUS_UNKNOWN        = -99;

    private static final String TYPE_UPDATE_STRING = rbh.getText("update");
    private static final String TYPE_DELETE_STRING = rbh.getText("delete");
    /**
     * The leading "!" sets the unknown type text apart from the plain unknown status text built
     * from the same key.
     */
    private static final String TYPE_UNKNOWN_STRING = "!" + rbh.getText("unknown");

    private static final String STATUS_PENDING_STRING = rbh.getText("pending");
    private static final String STATUS_IN_PROCESS_STRING = rbh.getText("in_process");
    private static final String STATUS_COMPLETED_STRING = rbh.getText("completed");
    private static final String STATUS_FAILED_STRING  = rbh.getText("failed");
    private static final String STATUS_UNKNOWN_STRING = rbh.getText("unknown");

    private int productHeaderOID;
    private Timestamp createDateTime;
    private String creator;
    private Timestamp installDateTime;
    private int type;
    private boolean legacy;
    private PacketElement[] elements;
    private PacketDistribution[] distributions;

    /**
     * Get the Product Header OID.
     */
    public int getProductHeaderOID() {

        return productHeaderOID;
    }


    /**
     * Set the Product Header OID.
     */
    public void setProductHeaderOID(int productHeaderOID) {

        this.productHeaderOID = productHeaderOID;
    }


    /**
     * Get the createDateTime.
     */
    public Timestamp getCreateDateTime() {

        return createDateTime;
    }


    /**
     * Set the create date time.
     */
    public void setCreateDateTime(Timestamp createDateTime) {

        this.createDateTime = createDateTime;
    }


    /**
     * Get the creator.
     */
    public String getCreator() {

        return creator;
    }


    /**
     * Set the creator.
     */
    public void setCreator(String creator) {

        // The creator is assigned only after both checks return; the second enforces at most
        // CREATOR_MAX_LENGTH (20) characters.
        ValidationHelper.checkForBlankIgnoreNull("Creator", creator);
        ValidationHelper.validateLength("Creator", CREATOR_MAX_LENGTH, creator);

        this.creator = creator;
    }


    /**
     * Get the install date time.
     */
    public Timestamp getInstallDateTime() {

        return installDateTime;
    }


    /**
     * Set the install date time.
     */
    public void setInstallDateTime(Timestamp installDateTime) {

        this.installDateTime = installDateTime;
    }


    /**
     * Get the type.
     */
    public int getType() {

        return type;
    }


    /**
     * Only codes 1 and 2 have their own text; a packet whose type was never set holds 0 and
     * reports the "!"-prefixed unknown text.
     */
    public String getTypeString() {
        switch (this.type) {
            case TYPE_UPDATE : return TYPE_UPDATE_STRING;
            case TYPE_DELETE : return TYPE_DELETE_STRING;
            default : return TYPE_UNKNOWN_STRING;
        }
    }

    /**
     * Set the type.
     */
    public void setType(int type) {

        // Any int is stored without checking; codes other than TYPE_UPDATE and TYPE_DELETE show up
        // only through getTypeString.
        this.type = type;
    }


    /**
     * Get the legacy flag.
     */
    public boolean getLegacy() {

        return legacy;
    }


    /**
     * Same value as getLegacy, offered under the is- naming form.
     */
    public boolean isLegacy() {

        return getLegacy();
    }


    /**
     * Set the legacy flag.
     */
    public void setLegacy(boolean legacy) {

        this.legacy = legacy;
    }


    /**
     * Get the elements.
     */
    public PacketElement[] getElements() {

        return elements;
    }


    /**
     * Set the elements.
     */
    public void setElements(PacketElement[] elements) {

        this.elements = elements;
    }


    /**
     * Get the distributions.
     */
    public PacketDistribution[] getDistributions() {

        return distributions;
    }


    /**
     * Set the distributions.
     */
    public void setDistributions(PacketDistribution[] distributions) {

        this.distributions = distributions;
    }


    /**
     * Get the packet OID.
     */
    public int getOID() {

        // The OID is kept inside the identifier rather than in a field; with no identifier, or one
        // that is not an ObjectID, the result is 0.
        BasicIdentifier identifier = getIdentifier();
        if (identifier != null && identifier instanceof ObjectID) {
            return ((ObjectID)identifier).getObjectID();
        }

        return 0;
    }


    /**
     * Set the packet OID.
     */
    public void setOID(int OID) {

        // Wraps the OID in a new ObjectID whose system part is 0, so setOID(42) followed by
        // getOID() returns 42.
        setIdentifier(new ObjectID(OID));
    }


    /**
     * Set the description.
     *
     * @param description
     *            The description.
     */
    public void setDescription(String description) {

        // Same pattern as setCreator, with a 50-character limit, before the value is handed to the
        // inherited setter.
        ValidationHelper.checkForBlankIgnoreNull("Description", description);
        ValidationHelper.validateLength("Description", DESCRIPTION_MAX_LENGTH, description);

        super.setDescription(description);
    }


    public static String getStatusText(int status) {

        // Only the five status constants return text; any other value, such as 0 or 5, falls out
        // of the switch and throws.
        switch (status) {

        case STATUS_PENDING:
            return STATUS_PENDING_STRING;
        case STATUS_IN_PROCESS:
            return STATUS_IN_PROCESS_STRING;
        case STATUS_COMPLETED:
            return STATUS_COMPLETED_STRING;
        case STATUS_FAILED:
            return STATUS_FAILED_STRING;
        case STATUS_UNKNOWN:
            return STATUS_UNKNOWN_STRING;
        }

        throw new IllegalArgumentException("Not a valid packet status! (" + status + ")");
    }


    public boolean equals(Object o) {

        // Requires the exact same class, so a subclass instance never equals a Packet.
        if (o == null || !getClass().equals(o.getClass()))
            return false;

        Packet other = (Packet) o;

        // Compares the inherited state plus the scalar fields and the description; the elements
        // and distributions arrays are not compared.
        return super.equals(o) &&
        Equal.isEqual(createDateTime, other.createDateTime) &&
        Equal.isEqual(creator, other.creator) &&
        Equal.isEqual(getDescription(), other.getDescription()) &&
        Equal.isEqual(installDateTime, other.installDateTime) &&
        Equal.isEqual(productHeaderOID, other.productHeaderOID)&&
        Equal.isEqual(type, other.type)&&
        Equal.isEqual(legacy, other.legacy);
    }


}
