/*
 * Manages packet records over JDBC: single loads, full listings, saves and deletes go through the
 * inherited base manager, and saves and deletes cascade to the element and distribution managers
 * supplied at construction. Every returned packet gets a derived name. Legacy packets take the
 * text before the colon in their description. Other packets combine a cached product code with the
 * packet OID zero-padded to ten digits. getDataSet runs a filtered, sorted join of packets with
 * product headers and wraps the scrollable result in a data set. A separate count query supplies
 * that data set's size.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.BusinessObjectGenerator;
import com.elratia.common.access.ResultSetDataSet;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.access.SQLWhereClause;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.network.PacketDM;
import com.elratia.common.core.network.PacketDistribution;
import com.elratia.common.core.network.PacketDistributionDM;
import com.elratia.common.core.network.PacketElement;
import com.elratia.common.core.network.PacketElementDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.MessageUtil;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductDefaultsDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PacketDMJdbc extends AbstractHelpingDatabaseManager implements
		PacketDM {

	private static Logger logger = LogManager.getLogger(PacketDMJdbc.class);

	// Data manager helpers
	private PacketElementDM packetElementDM;
	private PacketDistributionDM packetDistributionDM;

	/**
	 * Lazily created cache from product header OID, stored as a decimal string, to product code;
	 * only successful lookups are stored, so failed ones are retried on the next call.
	 */
	private HashMap productCodesMap;

	// NumberFormat to format OIDs of Packets
	private static final NumberFormat NF;

	/**
	 * The element and distribution managers are kept without checks and are only used by save and
	 * delete, so they must be non-null whenever a packet carries elements or distributions.
	 */
	public PacketDMJdbc(String databaseURL, String library, SQLManagerHelper helper, PacketElementDM packetElementDM,
	        PacketDistributionDM packetDistributionDM) {
		super(databaseURL, library, helper);

		setName("NETWORK.PacketDM");

		// Save helper references.
		this.packetElementDM = packetElementDM;
		this.packetDistributionDM = packetDistributionDM;
	}

	@Override
	public Packet get(ObjectID oid) throws DataException, ResourceUnavailableException {
		// A prototype carrying only the integer ID serves as the lookup key for the base get,
		// which returns the populated packet.
		Packet p = new Packet();
		p.setObjectIDInt(oid.getObjectID());

		p = (Packet) super.get(p);

		// Get and set the name of the packet.
		p.setName(this.getPacketName(p));

		return p;
	}

	public Packet[] getList() throws ResourceUnavailableException, DataException {
		Packet packet = new Packet();

		// Empty properties give the search no criteria, so every packet row is returned.
		Properties props = new Properties();

		Packet[] packetList = (Packet[]) super.search(packet, props);

		// A null or empty result is reported as NoDataException rather than returned as an empty
		// array.
		if (packetList == null || packetList.length == 0) {
			throw new NoDataException("Packet was not found.");
		}

		// Get and set the name of the packet.
		for (int i = 0; i < packetList.length; i++) {
			packetList[i].setName(this.getPacketName(packetList[i]));
		}

		return packetList;
	}

	@Override
	public Packet save(Packet packet) throws DataException, ResourceUnavailableException {
		Packet p;

		// The packet is saved first so its OID exists before it is stamped on the children; the
		// children are read from the argument, not from the returned packet.
		p = (Packet) super.save(packet);

		PacketElement[] pe = packet.getElements();

		if (pe != null && pe.length > 0) {
			for (int i = 0; i < pe.length; i++) {
				pe[i].setPacketOID(p.getOID());
				packetElementDM.save(pe[i]);
			}
		}

		PacketDistribution[] pd = packet.getDistributions();

		if (pd != null && pd.length > 0) {
			for (int i = 0; i < pd.length; i++) {
				// Distributions receive the saved packet's getObjectIDInt(), while elements above
				// receive getOID().
				pd[i].setPacketOID(p.getObjectIDInt());
				packetDistributionDM.save(pd[i]);
			}
		}

		return p;
	}

	@Override
	public void delete(Packet packet) throws ResourceUnavailableException, DataException {

		// Children are removed before the packet row, and only those present on the passed object
		// are deleted.
		PacketElement[] pe = packet.getElements();

		if (pe != null && pe.length > 0) {
			for (int i = 0; i < pe.length; i++) {
				packetElementDM.delete(pe[i]);
			}
		}

		PacketDistribution[] pd = packet.getDistributions();

		if (pd != null && pd.length > 0) {
			for (int i = 0; i < pd.length; i++) {
				packetDistributionDM.delete(pd[i]);
			}
		}

		// Now delete the packet.
		super.delete(packet);
	}

	@Override
	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort)
	        throws DataSetException, ResourceUnavailableException {
		SQLWhereClause sqlFilter = new SQLWhereClause();

		String filterClause = "";

		// A WHERE clause is added only when the filter has criteria; the same clause feeds both
		// the data query and the count query.
		if (filter != null && filter.getCriteria().length > 0) {
			filterClause = " where " + SQLWhereClause.getSQL(filter, false).trim() + " ";
		}

		// Sorting defaults to creation date, which also breaks ties in every other ordering; for
		// example, field 101 descending gives "order by prhprc desc, pkhcrtdt". An unknown field
		// keeps this default and is only logged.
		String orderClause = "order by pkhcrtdt";

		if (sort != null) {
			String descClause = "";

			if (sort.isDescending()) {
				descClause = " desc";
			}

			switch (sort.getField()) {
				case 100:
					orderClause = "order by pkhdesc" + descClause + ", pkhcrtdt";
					break;
				case 101:
					orderClause = "order by prhprc" + descClause + ", pkhcrtdt";
					break;
				case 102:
					orderClause = "order by pkhcrtr" + descClause + ", pkhcrtdt";
					break;
				case 103:
					orderClause = "order by pkhcrtdt" + descClause;
					break;
				case 104:
					orderClause = "order by pkhinsdt" + descClause + ", pkhcrtdt";
					break;
				default:
					logger.debug("Undefined sort field: " + sort.getField());
			}
		}

		// The join to the product header table supplies the prhprc column used for sort field 101.
		String sql = "select pkhoid, pkhprhoid, pkhcrtdt, pkhcrtr, pkhinsdt, pkhdesc, pkhtype, pkhlegacy, prhprc from "
		        + super.library + ".rbnpkh inner join " + super.library + ".rbnprh on pkhprhoid=prhoid "
		        + filterClause + orderClause;
		logger.trace("Packet Data Set SQL: " + sql);

		String countSQL = "select count(*) from " + super.library + ".rbnpkh inner join " + super.library
		        + ".rbnprh on pkhprhoid=prhoid " + filterClause;
		logger.trace("Packet Data Set count SQL: " + countSQL);

		Connection con = super.getConnectionOrFail();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		PreparedStatement countStmt = null;
		ResultSet countRS = null;
		// Stays -1 if the count query returns no row.
		int size = -1;
		int threshhold = 1000;

		try {
			try {
				// A scroll-insensitive, read-only cursor lets the data set move freely over rows
				// that it reads on demand.
				stmt = con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				int prepareStart = 1;
				// Each statement binds its own filter parameters starting at index 1, because the
				// two queries hold the same placeholders independently.
				if (filterClause.length() > 0) {
					sqlFilter.prepareSQLWhereClause(stmt, prepareStart, filter);
				}

				rs = stmt.executeQuery();
			} catch (SQLException ex) {
				String sqlErrorTxt = MessageUtil.formatMsg("SQL error while retrieving a {0} data set.", "Packet");
				logger.error(sqlErrorTxt, ex);

				// On failure the connection is released here, because on success it stays open to
				// back the data set.
				closeEm(con, stmt, rs);
				throw new ResourceUnavailableException(sqlErrorTxt, ex);
			}

			try {
				// Get the total number of records to go into the data set.
				countStmt = con.prepareStatement(countSQL);
				int prepareStart = 1;
				if (filterClause.length() > 0) {
					sqlFilter.prepareSQLWhereClause(countStmt, prepareStart, filter);
				}

				countRS = countStmt.executeQuery();

				if (countRS.next()) {
					size = countRS.getInt(1);
				}
			} catch (SQLException sqlEX) {
				closeEm(con, stmt, rs);
				throw new ResourceUnavailableException("Error getting packet count.", sqlEX);
			}

			logger.trace("Packet data set size: " + size);

			BusinessObjectGenerator pktGenerator = new PacketGenerator(this);

			// The result set, statement and connection are handed over to the data set, together
			// with the counted size and the threshold of 1000.
			return ResultSetDataSet.createDataSet(rs, pktGenerator, size, threshhold);

		} catch (DataSetException ex) {
			closeEm(con, stmt, rs);

			String errorTxt = "Data set error while retrieving the packet data set.";
			logger.error(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			// The result set backs the data set, so only the count
			// statement and count result set are closed here.
			closeEm(null, countStmt, countRS);
		}
	}

	@Override
	public void updateProductIID(ProductIID oldProductIID, ProductIID newProductIID)throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = this.getConnectionOrFail();

			String sql = "UPDATE " + library + ".rbnpkh SET pkhprhoid=? WHERE pkhprhoid=?";
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, newProductIID.getID());
			stmt.setInt(2, oldProductIID.getID());
			stmt.executeUpdate();
		} catch (SQLException ex) {
			String errorTxt = "SQL error updating Packet by Product IID.";

			throw new ResourceUnavailableException(errorTxt, ex);
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Error updating Packet by Product IID.", ex);
		} finally {
			this.closeEm(con, stmt, null);
		}
	}

	/**
	 * Get a packet name. If a legacy packet, get the name from the legacy description. If a new packet, get the name from
	 * the product code and packet OID.
	 *
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	@Override
	public String getPacketName(Packet packet) throws ResourceUnavailableException, DataException {
		// Null is rejected up front with an explicit message instead of failing later inside the
		// name lookup.
		if (packet == null) {
			throw new NullPointerException("getPacketName() requires a non-null packet");
		}

		// Legacy names are the description text before the first colon, e.g. "ABC:Spring" gives
		// "ABC". A missing colon, a colon at index 0 or a null description (whose NPE is caught)
		// falls through to product-code naming.
		if (packet.isLegacy()) {
			try {
				String desc = packet.getDescription();
				int colon = desc.indexOf(':');
				if (colon > 0) {
					return desc.substring(0, colon);
				}
			} catch (NullPointerException e) {
				// Ignore NPE and use packet product code.
			}
		}

		// New style packet get product code and format with zero fill
		String productCode = this.getProductCodeForOID(packet.getProductHeaderOID());

		String formattedOID;
		// NF is a shared static and NumberFormat keeps internal state, so formatting is
		// serialized; for example, OID 42 with product code "XY" gives "XY0000000042".
		synchronized (NF) {
			formattedOID = NF.format(packet.getOID());
		}
		return productCode + formattedOID;
	}

	private String getProductCodeForOID(int productHeaderOID) {
		if (this.productCodesMap == null) {
			this.productCodesMap = new HashMap();
		}
		
		String productOIDString = String.valueOf(productHeaderOID);

		if (this.productCodesMap.containsKey(productOIDString)) {
			return (String) this.productCodesMap.get(productOIDString);
		}
		else {
			// The product defaults manager is looked up for this manager's suffix on every cache
			// miss.
			ProductDefaultsDM pddm = NetworkMRHelper.getProductDefaultsDM(this.getSuffix());

			try {
				ProductDefaults productDefaults = pddm.get(new ObjectID(productHeaderOID));
				this.productCodesMap.put(productOIDString, productDefaults.getProductCode());
				return productDefaults.getProductCode();
				
			} catch (Exception ex) {
				//If we get an error retrieving the product defaults, ignore the error and return null for the product
				logger.debug("Error retrieving product code for Product Defaults with OID " + productHeaderOID);
				// Any lookup error is logged at debug level and yields null; nothing is cached, so
				// the next call tries again.
				return null;
			}
		}
	}

	static {
		// Integer-only formatting with at least ten digits and no grouping separators zero-pads
		// short OIDs; OIDs with more than ten digits print in full.
		NF = NumberFormat.getIntegerInstance();
		NF.setMinimumIntegerDigits(10);
		NF.setGroupingUsed(false);
	}
}
