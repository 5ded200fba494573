/*
 * Keeps connection entries in an in-memory table keyed by system alias. The table is loaded from
 * an XML file when the manager is built and rewritten whole whenever a lasting entry changes.
 * Passwords are decoded once after loading and stay decoded in the table. save() encodes them only
 * on copies it writes out, so the cached objects keep the decoded form. Entries marked temporary
 * live only in memory: getByAlias finds them, but every write drops them and listings skip them
 * unless asked for.
 */
package com.elratia.common.client.xml;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.dm.IConnectionInfoManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.encryption.EncryptUtil;
import com.elratia.common.core.xml.AbstractXMLFileManager;
import com.elratia.common.core.xml.XMLHashtable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionInfoManagerXML extends AbstractXMLFileManager implements IConnectionInfoManager {
    private static final Logger logger = LogManager.getLogger(ConnectionInfoManagerXML.class);

    /**
     * Alias-keyed table of ConnectionInfo values; it is also the lock that every reading or
     * changing method synchronizes on.
     */
    private XMLHashtable infoCache;
    /**
     * May be null, in which case passwords pass between file and table with no decoding or
     * encoding.
     */
    private EncryptUtil crypto;

    public ConnectionInfoManagerXML(File file, EncryptUtil crypto) throws IOException, ResourceUnavailableException {
        super(file);

        this.setName("COMMON.ConnectionInfoManager");

        this.crypto = crypto;

        // A missing file is not an error: the manager starts with an empty table of initial
        // capacity 100, and the file is first written on the next save.
        if (file.exists()) {
            Object obj = this.load();

            // Any other top-level object in the file aborts construction with an unchecked
            // exception naming the file and the type found.
            if (!(obj instanceof XMLHashtable)) {
                throw new RuntimeException("Error: The file " + file.getAbsolutePath() + " contains an object of type " + obj.getClass().getName() + " we were expecting a XMLHashtable.");
            } else {
                this.infoCache = (XMLHashtable) obj;

                this.decryptPasswords();
            }
        } else {
            this.infoCache = new XMLHashtable(100);
        }
    }

    // Decodes the stored passwords of all cached entries in place.
    private void decryptPasswords() {
        if (this.crypto == null) {
            return;
        }

        Iterator iterator = this.infoCache.values().iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            ConnectionInfo userInfo = (ConnectionInfo) obj;

            String encodedPassword = userInfo.getPassword();
            // Null or empty passwords are skipped. A password that fails to decode is logged and
            // left in the table as read from the file, so a later save encodes that stored text
            // again.
            if (encodedPassword != null && encodedPassword.length() > 0) {
                try {
                    userInfo.setPassword(this.crypto.decode(encodedPassword));
                } catch (Exception ex) {
                    logger.warn("Unable to decode password for user " + userInfo.getUserName() + " for server " + userInfo.getSystemName());
                }
            }
        }
    }

    public ConnectionInfo getByAlias(String alias) {
        if (alias == null) {
            return null;
        }

        Object obj;
        synchronized (this.infoCache) {
            obj = this.infoCache.get(alias);
            if (obj == null) {
                return null;
            }

            // Hands out a clone so that edits by the caller do not reach the cached entry; changes
            // take effect only when the entry is passed back through save(ConnectionInfo).
            return (ConnectionInfo) ((ConnectionInfo) obj).clone();
        }
    }

    public String[] listAliases() {
        return this.listAliases(false);
    }

    public ConnectionInfo[] listConnectionInfo(boolean includeTemporary) {
        ArrayList<ConnectionInfo> list = new ArrayList<ConnectionInfo>();

        synchronized (this.infoCache) {
            Iterator iterator = this.infoCache.values().iterator();
            while (iterator.hasNext()) {
                ConnectionInfo conInfo = (ConnectionInfo) iterator.next();

                if (conInfo.isTemporary() && !includeTemporary) {
                    continue;
                }

                // Adds the cached instances themselves, not clones as getByAlias returns.
                list.add(conInfo);
            }
        }

        ConnectionInfo[] array = new ConnectionInfo[list.size()];
        list.toArray(array);

        return array;
    }

    public String[] listOids(boolean includeTemporary) {
        ArrayList<String> list = new ArrayList<String>();

        synchronized (this.infoCache) {
            Iterator iterator = this.infoCache.values().iterator();
            while (iterator.hasNext()) {
                ConnectionInfo conInfo = (ConnectionInfo) iterator.next();

                if (conInfo.isTemporary() && !includeTemporary) {
                    continue;
                }

                list.add(Long.toString(conInfo.getOid()));
            }
        }

        String[] array = new String[list.size()];
        list.toArray(array);

        return array;
    }

    public String[] listAliases(boolean includeTemporary) {
        ArrayList<String> list = new ArrayList<String>();

        synchronized (this.infoCache) {
            Iterator iterator = this.infoCache.values().iterator();
            while (iterator.hasNext()) {
                ConnectionInfo conInfo = (ConnectionInfo) iterator.next();

                if (conInfo.isTemporary() && !includeTemporary) {
                    continue;
                }

                list.add(conInfo.getSystemAlias());
            }
        }

        String[] array = new String[list.size()];
        list.toArray(array);

        return array;
    }

    public void delete(String systemAlias) throws ResourceUnavailableException {
        synchronized (this.infoCache) {
            this.infoCache.remove(systemAlias);
        }
        // Removing an absent alias changes nothing in the table, yet the file is still rewritten.
        this.save();
    }

    public void save(ConnectionInfo conInfo) throws ResourceUnavailableException {
        if (conInfo == null) {
            throw new NullPointerException("The object passed in was null.");
        }

        if (conInfo.getSystemAlias() == null) {
            throw new NullPointerException("The connection info passed in has a null alias.");
        }

        synchronized (this.infoCache) {
            this.infoCache.put(conInfo.getSystemAlias(), conInfo);
        }

        // An entry with the same alias has just been replaced; temporary entries stop at the
        // cache, and only lasting ones trigger a rewrite.
        if (!conInfo.isTemporary()) {
            this.save();
        }
    }

    public void save() throws ResourceUnavailableException {
        // The table is copied under the lock, then filtered, encoded and written outside it, so
        // other threads are not blocked during encoding or file output; for example, 3 entries
        // give a copy with capacity 6.
        XMLHashtable tempTable = new XMLHashtable(this.infoCache.size() * 2);
        synchronized (this.infoCache) {
            tempTable.putAll(this.infoCache);
        }

        Iterator iterator = tempTable.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ConnectionInfo info = (ConnectionInfo) entry.getValue();

            if (info.isTemporary()) {
                // Removing through this iterator drops the entry from the copy only; the cached
                // temporary entry stays.
                iterator.remove();
                continue;
            }

            if (this.crypto != null) {
                String password = info.getPassword();

                if (password != null && password.length() > 0) {
                    String encodedPassword = null;
                    try {
                        encodedPassword = this.crypto.encode(password);

                        // Now that we have encrypted the password, put a copy
                        // of the ConnectionInfo in the hashtable.
                        info = (ConnectionInfo) info.clone();
                        info.setPassword(encodedPassword);
                        // setValue replaces the value in the copy alone, leaving the cached object
                        // with its decoded password.
                        entry.setValue(info);
                    } catch (Exception ex) {
                        // On failure the entry is written without its password.
                        logger.warn("Unable to encode password for user " + info.getUserName() + " for system " + info.getSystemName(), ex);
                        // Cloning first keeps the cached entry's password intact.
                        info = (ConnectionInfo) info.clone();
                        info.setPassword(null);
                        entry.setValue(info);
                    }
                }
            }

        }

        // Passes the prepared copy, not the cache, to the table-writing overload of save.
        this.save(tempTable);
    }

    /**
     * Linear search: each non-temporary alias is looked up in turn, and its clone is compared by
     * oid. Temporary entries are never matched, the result is a clone, and null means no oid
     * matched.
     */
    public ConnectionInfo getByOid(long oid) {
        String[] aliases = listAliases();
        for (int i = 0; i < aliases.length; i++) {
            ConnectionInfo ci = getByAlias(aliases[i]);
            if (ci.getOid() == oid) {
                return ci;
            }
        }
        return null;
    }
}
