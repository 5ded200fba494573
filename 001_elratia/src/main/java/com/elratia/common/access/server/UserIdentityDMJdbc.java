/*
 * Persists trees of user identities in a JDBC table whose name and column prefix are set at
 * construction and substituted into an XML mapping template that drives the inherited search, save
 * and delete. Reading finds a root row (parent OID -1) by name, then rebuilds descendants with one
 * parent-OID search per node. Saving stamps the whole tree with one timestamp, saves parents
 * before children, then deletes rows owned by any node in the tree that still carry an older
 * timestamp, removing children dropped since the last save.
 */
package com.elratia.common.access.server;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.UserIdentityDM;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

public class UserIdentityDMJdbc extends AbstractHelpingDatabaseManager implements UserIdentityDM {

	private static final Logger logger = LogManager.getLogger(UserIdentityDMJdbc.class);

	private static final String TABLE_PLACEHOLDER = "__TABLE__";
	private static final String PREFIX_PLACEHOLDER = "__FIELD__";

	/**
	 * Each column name is the prefix plus a fixed suffix tied to one UserIdentity setter; with
	 * prefix "UI" the key column becomes UIOID and the owner column UIOWN.
	 */
	private static final String BASE_XML =
			"<database-mappings>" +
			"<association class=\"com.elratia.common.core.busobj.UserIdentity\" table=\"" + TABLE_PLACEHOLDER + "\">" +
				"<mapping field=\"" + PREFIX_PLACEHOLDER + "OID\" method=\"setOID\" type=\"int\" pk=\"true\" autoincrement=\"true\"/>" +
				"<mapping field=\"" + PREFIX_PLACEHOLDER + "OWN\" method=\"setParentOID\" type=\"int\"/>" +
				"<mapping field=\"" + PREFIX_PLACEHOLDER + "SYS\" method=\"setSystem\" type=\"String\"/>" +
				"<mapping field=\"" + PREFIX_PLACEHOLDER + "XNM\" method=\"setName\" type=\"String\"/>" +
				"<mapping field=\"" + PREFIX_PLACEHOLDER + "XPW\" method=\"setEncryptedPassword\" type=\"String\"/>" +
				"<mapping field=\"" + PREFIX_PLACEHOLDER + "FLAG\" method=\"setFlags\" type=\"int\"/>" +
				"<mapping field=\"" + PREFIX_PLACEHOLDER + "WHEN\" method=\"setWhenSaved\" type=\"long\"/>" +
			"</association>" +
			"</database-mappings>";

	/**
	 * Kept because purge writes its delete statement by hand from the library, table and prefix.
	 */
	private String library;
	private String tableName;
	private String columnPrefix;

	public UserIdentityDMJdbc(String databaseURL, String library, String tableName, String columnPrefix) throws ResourceUnavailableException {
		// The helper comes from a static method because it must exist before the superclass
		// constructor runs.
		super(databaseURL, library, createHelper(tableName, columnPrefix));

		this.library = library;
		this.tableName = tableName;
		this.columnPrefix = columnPrefix;
	}

	private static SQLManagerHelper createHelper(String tableName, String columnPrefix) throws ResourceUnavailableException {
		String xml = BASE_XML.replaceAll(TABLE_PLACEHOLDER, tableName).replaceAll(PREFIX_PLACEHOLDER, columnPrefix);

		logger.trace("Generated XML is: " + xml);

		try {
			Document doc = XMLUtil.stringToDocument(xml);
			SQLManagerHelper helper = new SQLManagerHelper(doc);
			return helper;
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to prepare a SQL Helper.", ex);
		}
	}

	@Override
	public void delete(UserIdentity obj) throws ResourceUnavailableException, DataException {
		super.delete(obj);
		// Long.MAX_VALUE makes the time condition match any saved time, so rows owned by the
		// identity or any of its in-memory descendants go.
		purge(obj, Long.MAX_VALUE);
	}

	/**
	 * Delete the records owned by the identity or any of its descendants
	 * that were saved before the given time.
	 */
	private void purge(UserIdentity identity, long sinceWhen) throws ResourceUnavailableException {
		// The list starts with the identity's own OID, so its direct children's rows match; its
		// own row is owned by its parent, which is not in the list.
		List<String> list = new java.util.ArrayList<String>();
		gatherOIDs(identity, list);
		String[] array = new String[list.size()];
		{
			Iterator<String> iterator = list.iterator();
			int i = 0;
			while(iterator.hasNext()) {
				array[i] = iterator.next().toString();
				i++;
			}
		}

		// Builds "delete from LIB.TABLE where PWHEN < time and POWN in (?, ?, ?)" with one
		// placeholder per OID; a root 5 with children 7 and 9 binds "5", "7" and "9".
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ");
		sb.append(library);
		sb.append(".");
		sb.append(tableName);
		sb.append(" where ");
		sb.append(columnPrefix);
		sb.append("WHEN < ");
		sb.append(sinceWhen);
		sb.append(" and ");
		sb.append(columnPrefix);
		sb.append("OWN in (");
		for(int i = 0; i < array.length; i++) {
			if(i > 0) sb.append(", ");
			sb.append("?");
		}
		sb.append(")");

		logger.trace("Purge SQL is: " + sb.toString());

		Connection con = null;
		PreparedStatement ps = null;

		try {
			con = getConnectionOrFail();
			ps = con.prepareStatement(sb.toString());

			for(int i = 0; i < array.length; i++) {
				logger.trace("Setting parameter " + (i + 1) + " = " + array[i]);
				ps.setString(i + 1, array[i]);
			}

			ps.executeUpdate();
		}
		catch(SQLException ex) {
			throw new ResourceUnavailableException("Unable to purge records", ex);
		}
		finally {
			// Runs on success and on failure, releasing the connection and statement.
			closeEm(con, ps, null);
		}
	}

	/**
	 * Recursively find all identities that are owned by the passed-in identity.
	 *
	 * @param identity The identity to which the identities are attached.
	 */
	private void fillIdentities(UserIdentity identity) throws ResourceUnavailableException, DataException {
		// Depth-first: each child is attached and fully filled before its next sibling; a leaf's
		// search returns an empty array, ending the recursion.
		HashMap<String, Serializable> searchMap = new HashMap<String, Serializable>();
		searchMap.put("getParentOID", identity.getOID());

		UserIdentity[] array = (UserIdentity[]) super.search(new UserIdentity(), searchMap);

		for(int i = 0; i < array.length; i++) {
			identity.addIdentity(array[i]);
			fillIdentities(array[i]);
		}
	}

	@Override
	public UserIdentity getIdentity(String loginUsername) throws ResourceUnavailableException, DataException {
		HashMap<String, Serializable> searchMap = new HashMap<String, Serializable>();
		searchMap.put("getName", loginUsername);
		searchMap.put("getParentOID", Integer.valueOf(-1));

		UserIdentity[] array = (UserIdentity[]) super.search(new UserIdentity(), searchMap);

		// No match gives null; when several roots match, only the first is filled and returned.
		if(array.length == 0) {
			return null;
		}
		else {
			UserIdentity identity = array[0];
			fillIdentities(identity);
			return identity;
		}
	}

	/**
	 * Save the passed-in UserIdentity, and all UserIdentities that it contains.
	 * It is very important that <b>all</b> identities under the root identity
	 * are passed in. If one is not included, then the records from a previous
	 * save will not be cleaned up.
	 *
	 * @param identity The UserIdentity to save
	 */
	public void save(UserIdentity identity) throws ResourceUnavailableException, DataException {
		ValidationHelper.checkForNull("UserIdentity", identity);
		// Order matters: stamp, then save so every written row carries now, then purge tree-owned
		// rows older than now. A root saved at 1000 with children A and B, saved again at 2000
		// holding only A, rewrites A with 2000 while B keeps 1000 and is deleted; the strict
		// comparison spares rows just written.
		long now = System.currentTimeMillis();
		updateTimestamp(identity, now);
		recursiveSave(identity);
		purge(identity, now);
	}

	/**
	 * Recursively save the identity and all UserIdentities it contains.
	 */
	private void recursiveSave(UserIdentity identity) throws ResourceUnavailableException, DataException {
		// Pre-order: a parent is saved before any of its children.
		super.save(identity);

		UserIdentity[] array = identity.getIdentities();

		for(int i = 0; i < array.length; i++) {
			recursiveSave(array[i]);
		}
	}

	/**
	 * Recursively gather all OIDs into a list.
	 */
	private void gatherOIDs(UserIdentity identity, List<String> list) {
		// In save this runs after recursiveSave, so the OIDs read are those the tree holds after
		// saving.
		list.add(String.valueOf(identity.getOID()));

		UserIdentity[] array = identity.getIdentities();

		for(int i = 0; i < array.length; i++) {
			gatherOIDs(array[i], list);
		}
	}

	/**
	 * Recursively update all timestamps.
	 */
	private void updateTimestamp(UserIdentity identity, long when) {
		identity.setWhenSaved(when);
		UserIdentity[] array = identity.getIdentities();

		for(int i = 0; i < array.length; i++) {
			updateTimestamp(array[i], when);
		}
	}
}
