package com.elratia.common.core.util;

import com.elratia.common.core.busobj.InstalledProduct;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class contains version information for remote targets.
 */
public final class TargetVersionInfo implements Externalizable {

    /**
     * Marks the end of the key/value pairs in the stream. A product key equal to this value would
     * cut readExternal short.
     */
    private static final int END = -1001;

    private static final long serialVersionUID = -1317481352301375854L;

    public static final int SAME = 1;
    public static final int OLDER = 2;
    public static final int NEWER = 3;
    public static final int MIXED = 4;

    private Map<Integer, Integer> map;

    /**
     * Basic Constructor
     */
    public TargetVersionInfo() {
        map = new HashMap<>();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Equality compares the full product/version maps.
        if ((o == null) || (!getClass().equals(o.getClass()))) {
            return false;
        }
        TargetVersionInfo them = (TargetVersionInfo) o;
        return map.equals(them.map);
    }

    /**
     * Tests compatibility between version information contained in two instances of TargetVersionInfo.
     *
     * Returns SAME if all values in the other instance match values in this instance.
     * Returns NEWER if all values in the other instance are the same as or newer than values in this instance. <br />
     * Returns OLDER if all values in the other instance are the same as or older than values in this instance. <br />
     * Returns MIXED if the above rules fail. <br />
     *
     * Products of this instance that the other instance has no value for are ignored.
     *
     * @param object the version information to compare against.
     * @return SAME, NEWER, OLDER or MIXED.
     */
    public int testCompatibility(TargetVersionInfo object) {
        ValidationHelper.checkForNull("Version object", object);
        boolean allOlder = true;
        boolean allSame = true;
        boolean allNewer = true;
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            Integer integer = (Integer) iterator.next();
            int key = integer.intValue();
            int ourVersion = getVersion(key);
            int theirVersion = object.getVersion(key);
            // A version of 0 means the other side has no entry for this product. Products only the
            // other side has are never looked at.
            if (theirVersion == 0) {
                // Special exception case!
                continue;
            }
            if (allSame) {
                if (ourVersion != theirVersion) {
                    allSame = false;
                }
            }
            if (allNewer) {
                if (theirVersion < ourVersion) {
                    allNewer = false;
                }
            }
            if (allOlder) {
                if (theirVersion > ourVersion) {
                    allOlder = false;
                }
            }
        }

        // SAME is checked first, so an empty map, or one where every product is skipped, gives
        // SAME.
        if (allSame) {
            return SAME;
        } else if (allNewer) {
            return NEWER;
        } else if (allOlder) {
            return OLDER;
        } else {
            return MIXED;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hashcode = 1;
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            int product = ((Integer) entry.getKey()).intValue();
            int version = ((Integer) entry.getValue()).intValue();
            // Order-independent sum starting at 1. For example, {29→5} gives 146, and {5→29} gives
            // the same value.
            hashcode += (product * version);
        }
        return hashcode;
    }

    public int getVersion(int key) {
        Integer value = map.get(new Integer(key));
        if (value == null) {
            // An absent product reads as version 0, the same value testCompatibility skips.
            return 0;
        }
        return value.intValue();
    }

    public void setVersion(int productKey, int versionNumber) {
        map.put(new Integer(productKey), new Integer(versionNumber));
    }

    public int getCommon() {
        // product key of Common
        return getVersion(29);
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Each entry is written as two ints (key, then version), and the list ends with END.
        // readExternal reads in exactly this layout.
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            out.writeInt((Integer) entry.getKey());
            out.writeInt((Integer) entry.getValue());
        }
        out.writeInt(END);
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        while (true) {
            int key = in.readInt();
            if (key == END) {
                break;
            }
            int value = in.readInt();
            // Pairs are added to whatever the map already holds; nothing is cleared first.
            setVersion(key, value);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("TargetVersionInfo@");
        sb.append(System.identityHashCode(this));
        sb.append(" size: ");
        sb.append(map.size());
        sb.append("\n");
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            int product = ((Integer) entry.getKey()).intValue();
            int version = ((Integer) entry.getValue()).intValue();
            sb.append("\t");
            sb.append(InstalledProduct.getDescription(product));
            sb.append(": ");
            sb.append(version);
            sb.append("\n");
        }
        return sb.toString();
    }
}
