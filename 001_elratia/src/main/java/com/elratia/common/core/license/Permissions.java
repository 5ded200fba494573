package com.elratia.common.core.license;

import com.elratia.common.core.busobj.CommonVersionedObject;

import java.util.TreeSet;

/**
 * A set of permission names backed by a TreeSet. Duplicates collapse and listPermissions returns
 * the names in natural String order.
 */
public class Permissions extends CommonVersionedObject {
    // The version ID should never change for this object.
    private static final long serialVersionUID = 6462964087959258426L;
    private TreeSet<String> permissionTree;

    public Permissions() {
        permissionTree = new TreeSet<String>();
    }

    /**
     * Adds a permission.
     */
    public void addPermission(String permission) {
        // A TreeSet with natural ordering throws NullPointerException for null, and adding an
        // existing name has no effect.
        permissionTree.add(permission);
    }

    /**
     * Clears all permissions from this object.
     */
    public void clear() {
        permissionTree.clear();
    }

    /**
     * Checks for the existence of this permission in this object.
     */
    public boolean isAllowed(String what) {
        return permissionTree.contains(what);
    }

    /**
     * Returns a list of all allowed permissions.
     *
     * @return an array of allowed permissions.
     */
    public String[] listPermissions() {
        // Gives a new sorted array, so changing it does not affect this object.
        String[] array = new String[permissionTree.size()];
        permissionTree.toArray(array);
        return array;
    }

    /**
     * Removes the permission from this object, if it exists.
     *
     * @return true if the permission was removed, false if it wasn't there in the first place
     */
    public boolean removePermission(String permission) {
        return permissionTree.remove(permission);
    }
}
