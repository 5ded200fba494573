package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;

/**
 * The network user profile (for example RBTNETPT) kept for one system: the user name is the
 * proxy's name, and the password is held encrypted, as the client decodes it for display.
 */
public class NetworkProfile extends NetworkProxy {

    private static final long serialVersionUID = 2315860994720163361L;

    /**
     * The system this profile belongs to; equality requires the same system as well as the same
     * user name.
     */
    private int systemIID;
    private String encryptedPassword;
    /**
     * Not part of equals, so two profiles that differ only in persistence are equal.
     */
    private boolean persistent;

    public int getSystemIID() {
        return systemIID;
    }

    public void setSystemIID(int systemIID) {
        this.systemIID = systemIID;
    }

    /**
     * The profile's user name, which is the name of this proxy.
     */
    public String getUserName() {
        return getName();
    }

    public void setUserName(String userName) {
        setName(userName);
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof NetworkProfile)) {
            return false;
        }
        NetworkProfile other = (NetworkProfile) o;
        // The user name is compared here explicitly, beside whatever the parent compares.
        return super.equals(o)
            && Equal.isEqual(this.systemIID, other.systemIID)
            && Equal.isEqual(getName(), other.getName())
            && Equal.isEqual(this.encryptedPassword, other.encryptedPassword);
    }
}
