package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractBusObjGenerator;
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
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetList;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterField;
import com.elratia.common.core.filter.FilterFieldList;
import com.elratia.common.core.filter.FilterFieldString;
import com.elratia.common.core.filter.FilterFieldTimestamp;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.network.PacketDM;
import com.elratia.common.core.network.PacketDistribution;
import com.elratia.common.core.network.PacketDistributionDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.MessageUtil;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductInstanceDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Jdbc manager for Packet Distribution objects.
 */

public class PacketDistributionDMJdbc extends AbstractHelpingDatabaseManager implements PacketDistributionDM {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketDistributionDMJdbc.class
			.getName());

	private static Logger logger = LogManager.getLogger(PacketDistributionDMJdbc.class);

	private PacketDM packetDM;
	private ProductInstanceDM productInstanceDM;
	private ProductDefaultsDM productDefaultsDM;
	private NodeDM nodeDM;

	/**
	 * Packet Distribution constructor.
	 */
	public PacketDistributionDMJdbc(String databaseURL, String library, SQLManagerHelper helper,
			ProductInstanceDM productInstanceDM, NodeDM nodeDM, ProductDefaultsDM productDefaultsDM) {
		super(databaseURL, library, helper);

		ValidationHelper.checkForNull("NodeDM", nodeDM);
		this.nodeDM = nodeDM;
		ValidationHelper.checkForNull("ProductInstanceDM", productInstanceDM);
		this.productInstanceDM = productInstanceDM;
		ValidationHelper.checkForNull("ProductDefaultsDM", productDefaultsDM);
		this.productDefaultsDM = productDefaultsDM;
		setName("NETWORK.PacketDistributionDM");

	} // end method -----------------------------------------------------------

	public void setPacketDM(PacketDM packetDM) {
		ValidationHelper.checkForNull("packetDM", packetDM);
		this.packetDM = packetDM;
	}

	/**
	 * Deletes the Packet Distribution provided.
	 * 
	 * @param packetDistribution PacketDistribution Packet Distribution to delete.
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	@Override
	public void delete(PacketDistribution packetDistribution) throws ResourceUnavailableException, DataException {
		super.delete(packetDistribution);
	} // end method ----------------------------------------------------------

	/**
	 * Returns a reference to a fully instantiated PacketDistribution. This includes each of the Packet Distribution's
	 * properties.
	 * 
	 * @param oid ObjectID Packet Distribution object ID.
	 * @return PacketDistribution
	 * @exception ResourceUnavailableException When data source cannot be accessed.
	 * @exception DataException When other data source problems.
	 */
	public PacketDistribution get(ObjectID oid) throws ResourceUnavailableException, DataException {
		PacketDistribution pd = new PacketDistribution(); // dummy object
		pd.setObjectIDInt(oid.getObjectID());
		pd = (PacketDistribution) super.get(pd);

		// The name is the destination node name, which the stored record does not hold, so each
		// read resolves it through the product instance and node managers.
		pd.setName(getPacketDistributionName(pd));

		return pd;

	}

	/**
	 * Returns a reference to an array of type PacketDistribution containing all packet distributions found in the data
	 * store.
	 * 
	 * @return PacketDistribution[]
	 * @exception ResourceUnavailableException When data source cannot be accessed.
	 * @exception NoDataException When no PacketDistributions are found.
	 * @exception DataException When other data source problems.
	 */
	public PacketDistribution[] getList() throws ResourceUnavailableException, DataException {
		PacketDistribution packetDistribution = new PacketDistribution();
		Properties props = new Properties();

		// Search for all packet distributions...
		PacketDistribution[] packetDistributionList = (PacketDistribution[]) super.search(packetDistribution, props);
		if (packetDistributionList == null || packetDistributionList.length == 0) {
			throw new NoDataException("Packet Distribution was not found.");
		}

		for (int i = 0; i < packetDistributionList.length; i++) {
			// Any failure to resolve a name aborts the whole list here, unlike getListByStatus,
			// which skips that entry.
			packetDistributionList[i].setName(getPacketDistributionName(packetDistributionList[i]));
		}

		return packetDistributionList;

	} // end method -----------------------------------------------------------

	/**
	 * Returns a reference to an array of type PacketDistribution containing all packet distributions associated with
	 * the packet provided.
	 * 
	 * @param packetOID ObjectID Packet object ID
	 * @return PacketDistribution[]
	 * @exception ResourceUnavailableException When data source cannot be accessed.
	 * @exception NoDataException When no PacketDistributions are found.
	 * @exception DataException When other data source problems.
	 */
	@Override
	public PacketDistribution[] getListByPacket(ObjectID packetOID) throws ResourceUnavailableException, DataException {
		PacketDistribution packetDistribution = new PacketDistribution();
		Properties props = new Properties();

		// build search criteria
		props.setProperty("getPacketOID", String.valueOf(packetOID.getObjectID()));

		// Search for distributions using search criteria...
		PacketDistribution[] packetDistributionList = (PacketDistribution[]) super.search(packetDistribution, props);
		if (packetDistributionList == null || packetDistributionList.length == 0) {
			throw new NoDataException("Packet Distribution was not found for packet ID " + packetOID.getObjectID()
					+ ".");
		}

		for (int i = 0; i < packetDistributionList.length; i++) {
			packetDistributionList[i].setName(getPacketDistributionName(packetDistributionList[i]));
		}

		return packetDistributionList;

	} // end method -----------------------------------------------------------

	/**
	 * Returns a sorted data set of type PacketDistribution containing all packet distributions associated with the
	 * packet provided.
	 * 
	 * @param packetOID ObjectID Packet object ID
	 * @param sort SortField
	 * @return DataSet
	 * @throws ResourceUnavailableException
	 * @exception ResourceUnavailableException When data source cannot be accessed.
	 * @exception DataException When other data source problems.
	 */
	public DataSet getDataSetByPacket(ObjectID packetOID, SortField sort) throws ResourceUnavailableException,
			DataException {
		DataFilter dataFilter = new DataFilter();
		dataFilter.addCriteria(new FilterCriteria("getPacketOID", String.valueOf(packetOID.getObjectID()), 0));

		PacketDistribution[] packetDistributionList = null;

		DataSet dataSet = null;

		// Used for the empty check.
		int size = 0;

		try {
			dataSet = super.getDataSet(new PacketDistribution(), dataFilter, sort);

			size = dataSet.size();
		}

		catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
		}

		if (size == 0) {
			throw new NoDataException("Packet Distribution was not found for packet ID " + packetOID.getObjectID()
					+ ".");
		}

		// Copy the data set into packetDistributionList, filling in the names.
		DataSetList dataSetList = null;

		try {
			dataSetList = new DataSetList(dataSet);

			packetDistributionList = new PacketDistribution[dataSetList.size()];
			for (int i = 0; i < dataSetList.size(); i++) {
				packetDistributionList[i] = (PacketDistribution) dataSetList.get(i);
				packetDistributionList[i].setName(getPacketDistributionName(packetDistributionList[i]));
			}
		} catch (DataSetException dse) {
			// ignored
		}

		return new ArrayDataSet(packetDistributionList);

	} // end method -----------------------------------------------------------

	/**
	 * Returns a reference to an array of type PacketDistribution containing all packet distributions associated with
	 * the product provided.
	 * 
	 * @param destinationPIID ProductIID Destination product IID
	 * @return PacketDistribution[]
	 * @exception ResourceUnavailableException When data source cannot be accessed.
	 * @exception NoDataException When no PacketDistributions are found.
	 * @exception DataException When other data source problems.
	 */
	public PacketDistribution[] getListByProduct(ProductIID destinationPIID) throws ResourceUnavailableException,
			DataException {
		PacketDistribution packetDistribution = new PacketDistribution();
		Properties props = new Properties();

		// build search criteria
		props.setProperty("getDestinationPIID", String.valueOf(destinationPIID.getID()));

		// Search for distributions using search criteria...
		PacketDistribution[] packetDistributionList = (PacketDistribution[]) super.search(packetDistribution, props);
		if (packetDistributionList == null || packetDistributionList.length == 0) {
			throw new NoDataException("Packet Distribution was not found for PIID " + destinationPIID.getID() + ".");
		}

		for (int i = 0; i < packetDistributionList.length; i++) {
			packetDistributionList[i].setName(getPacketDistributionName(packetDistributionList[i]));
		}

		return packetDistributionList;

	} // end method -----------------------------------------------------------

	/**
	 * Returns a reference to an array of type PacketDistribution containing all packet distributions in a given status.
	 * 
	 * @param status int Distribution Status
	 * @return PacketDistribution[]
	 * @exception ResourceUnavailableException When data source cannot be accessed.
	 * @exception NoDataException When no PacketDistributions are found.
	 * @exception DataException When other data source problems.
	 */
	public PacketDistribution[] getListByStatus(int status) throws ResourceUnavailableException, DataException {
		PacketDistribution packetDistribution = new PacketDistribution();
		Properties props = new Properties();

		// build search criteria
		props.setProperty("getStatus", String.valueOf(status));

		// Search for distributions using search criteria...
		PacketDistribution[] packetDistributionList = (PacketDistribution[]) super.search(packetDistribution, props);
		if (packetDistributionList == null || packetDistributionList.length == 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("No Packet Distributions were found for status "
						+ PacketDistribution.getStatusAsString(status) + "[" + status + "]");
			}
			throw new NoDataException("Packet Distribution was not found for status "
					+ PacketDistribution.getStatusAsString(status) + "[" + status + "].");
		}

		ArrayList list = new ArrayList();
		for (int i = 0; i < packetDistributionList.length; i++) {
			// A distribution whose destination name cannot be resolved is logged and left out, so
			// the result can be shorter than what was found; if all fail, NoDataException is
			// thrown.
			try {
				packetDistributionList[i].setName(getPacketDistributionName(packetDistributionList[i]));
				list.add(packetDistributionList[i]);
			} catch (Exception ex) {
				// if name fails, skip it
				logger.error("Error retrieving Node Destination for Packet Distribution "
						+ packetDistributionList[i].getObjectID());
			}
		}

		if (list.isEmpty()) {
			throw new NoDataException("Packet Distribution was not found for status "
					+ PacketDistribution.getStatusAsString(status) + "[" + status + "].");
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Found " + list.size() + " Packet Distributions needing to be sent.");
			}
		}

		return (PacketDistribution[]) list.toArray(new PacketDistribution[0]);

	} // end method -----------------------------------------------------------

	@Override
	public PacketDistribution[] getListByStatus(int status, boolean includeLegacy) throws ResourceUnavailableException,
			DataException {

		if (includeLegacy) {
			return getListByStatus(status);
		} else {

			PacketDistribution[] packetDistributionList = getListByStatus(status);

			if (logger.isTraceEnabled()) {
				logger.trace("Found " + packetDistributionList.length + " Packet Distributions..");
			}

			// Keep only distributions of non-legacy packets...
			ArrayList list = new ArrayList();
			for (int i = 0; i < packetDistributionList.length; i++) {
				if (logger.isTraceEnabled()) {
					logger.trace("Checking Product Status for Packet Distribution to "
							+ packetDistributionList[i].getName());
				}
				Packet packet = null;
				try {
					// packetDM is set only through setPacketDM, not by the constructor, so it must
					// be set before this branch runs.
					packet = this.packetDM.get(new ObjectID(packetDistributionList[i].getPacketOID()));
				} catch (Exception ex) {
					// if the packet can't be read, skip it
					logger.error(
							"Error retrieving Packet Status for Packet Distribution to "
									+ packetDistributionList[i].getName(), ex);
				}
				// A distribution is kept only if its packet could be read and neither the packet
				// nor the distribution is legacy; a packet that fails to load is dropped, not
				// kept.
				if (packet != null && !packet.isLegacy() && !packetDistributionList[i].isLegacy()) {
					list.add(packetDistributionList[i]);
					if (logger.isTraceEnabled()) {
						logger.trace("Packet Distribution to " + packetDistributionList[i].getName()
								+ " will be sent!");
					}
				}
			}

			if (list.isEmpty()) {
				throw new NoDataException("Packet Distribution was not found for status "
						+ PacketDistribution.getStatusAsString(status) + "[" + status + "] for any non-legacy packet.");
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Found " + list.size() + " Packet Distributions needing to be sent.");
				}
			}

			return (PacketDistribution[]) list.toArray(new PacketDistribution[0]);
		}
	}

	/**
	 * Accepts a Packet Distribution object as parameter and either update or creates the object in the data store based
	 * on whether the object exists.
	 * 
	 * @param packetDistribution PacketDistribution
	 * @return PacketDistribution
	 * @exception ResourceUnavailableException When data source cannot be accessed.
	 * @exception DataException When other data source problems.
	 */
	@Override
	public PacketDistribution save(PacketDistribution packetDistribution) throws ResourceUnavailableException,
			DataException {

		return (PacketDistribution) super.save(packetDistribution);

	} // end method ----------------------------------------------------------

	/**
	 * Returns the current packet status, based on all current distributions for the packet.
	 * 
	 * Returns failed (4) if at least one distribution has failed, otherwise in process (2) if one or more
	 * distributions are in process or there is a mix of pending and completed distributions, otherwise pending (1) if
	 * any distribution is pending, otherwise completed (3). A distribution with an unknown status gives -99.
	 * 
	 * @param packetID packet object ID.
	 * @return packet status
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	public int getCurrentPacketStatus(ObjectID packetID) throws ResourceUnavailableException, DataException {
		// Packet Distribution object.
		PacketDistribution packetDistribution = new PacketDistribution();

		// Data propeties.
		Properties props = new Properties();

		// Set property for packet OID.
		props.setProperty("getPacketOID", String.valueOf(packetID.getObjectID()));

		PacketDistribution[] packetDistributionList = (PacketDistribution[]) super.search(packetDistribution, props);
		// if no packet distributions found then return COMPLETED
		if (packetDistributionList == null || packetDistributionList.length == 0) {
			// A packet with no distributions counts as completed rather than raising
			// NoDataException as the list methods do.
			return 3;
		}

		// boolean flags to support rules.
		boolean foundPending = false;
		boolean foundInProcess = false;
		boolean foundCompleted = false;
		boolean foundFailed = false;

		int status;

		for (int i = 0; i < packetDistributionList.length; i++) {
			status = packetDistributionList[i].getStatus();

			if (!PacketDistribution.isValidStatus(status)) {
				logger.debug("Found a packet distribution with unknown status value " + status);
				// Any unrecognised status stops the scan at once and gives -99, even when a failed
				// distribution was seen earlier in the list.
				return -99;

			} else {
				// failed
				if (status == 7) {
					foundFailed = true;
				}
				// in process
				if (status == 3) {
					foundInProcess = true;
				}

				// completed
				if (status == 5) {
					foundCompleted = true;
				}
				// pending
				if (status == 2) {
					foundPending = true;
				}
			}

		}

		// apply rules...
		if (foundFailed) {
			return 4;
		}
		// A mix of pending and completed counts as in process: for example, statuses {2, 5} give
		// 2, {2} gives 1, {5} gives 3, and {5, 7} gives 4.
		if (foundInProcess || (foundPending && foundCompleted)) {
			return 2;
		} else if (foundPending) {
			return 1;
		} else {
			return 3;
		}
	} // end method ----------------------------------------------------------

	@Override
	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException,
			ResourceUnavailableException {
		SQLWhereClause clause = new SQLWhereClause();
		String filterClause = "";

		// map the filter field names to their column names
		if (filter != null && filter.getCriteria().length > 0) {
			FilterCriteria[] criteriaArray = filter.getCriteria();
			for (int i = 0; i < criteriaArray.length; i++) {
				if (criteriaArray[i].getFieldName().equals("getPacketOID")) {
					criteriaArray[i].setFieldName("PKDPKHOID");
				}
				if (criteriaArray[i].getFieldName().equals("getStatus")) {
					criteriaArray[i].setFieldName("PKDSTATUS");
				}
				if (criteriaArray[i].getFieldName().equals("getInstallDateTime")) {
					criteriaArray[i].setFieldName("PKDINSDT");
				}
				if (criteriaArray[i].getFieldName().equals("getProductName")) {
					criteriaArray[i].setFieldName("PRDDESC");
				}
				if (criteriaArray[i].getFieldName().equals("getDestinationName")) {
					criteriaArray[i].setFieldName("CSNAME");
				}
				if (criteriaArray[i].getFieldName().equals("getPacketDescription")) {
					criteriaArray[i].setFieldName("PKHDESC");
				}
				// The packet name has no column; it is built here as the generator builds it.
				if (criteriaArray[i].getFieldName().equals("getPacketName")) {
					criteriaArray[i].setFieldName("(case when PKHLEGACY = '1' then substr(PKHDESC, 1, 10) "
							+ "else PRDPRC || lpad(cast(PKHOID as varchar(10)), 10, '0') end)");
				}
			}
			// The criteria above are renamed in place, so the caller's filter object keeps the
			// column names after this call; any field name not listed passes through unchanged
			// into the SQL.
			filterClause = " where " + SQLWhereClause.getSQL(filter, false).trim() + " ";
		}
		String orderClause = "order by pkdinsdt";

		if (sort != null) {
			String descClause = "";
			if (sort.isDescending()) {
				descClause = " desc";
			}
			orderClause = "order by pkdinsdt" + descClause;

			switch (sort.getField()) {
			case 401: // install date/time
				orderClause = "order by pkdinsdt" + descClause;
				break;
			case 402: // status
				orderClause = "order by pkdstatus" + descClause;
				break;
			case 403: // packet name
				// Packet name sorts by prdprc and then pkhoid, matching how the generator builds
				// non-legacy packet names from these two columns.
				orderClause = "order by prdprc" + descClause + ", pkhoid" + descClause;
				break;
			case 404: // product name
				orderClause = "order by prddesc" + descClause;
				break;
			case 405: // destination name
				orderClause = "order by csname" + descClause;
				break;
			// An unknown sort field keeps the install date/time order set just above, with the
			// requested direction.
			default:
				logger.debug("Undefined sort field: " + sort.getField());
				break;
			}
		}

		String sql = "select prdprc, " + "pkhoid, " + "prddesc, " + "pkdoid, " + "pkdpkhoid, " + "pkdsiid, "
				+ "pkdprdpiid, " + "pkdisnow, " + "pkdinsdt, " + "pkdstatus, " + "csname, " + "pkdlegacy, "
				+ "pkhdesc, " + "pkhlegacy " + "from " + super.library + ".rbnpkd inner join " + super.library + ".rbnpkh "
				+ "on pkdpkhoid=pkhoid inner join " + super.library + ".rbnprd " + "on pkdprdpiid=prdpiid inner join "
				+ super.library + ".rbncs " + "on prdsiid=cssiid and csishost <> '1' "
				+ filterClause
				+ orderClause;

		logger.trace("Packet Distribution Data Set SQL: " + sql);

		// This count repeats the joins and the filter of the main query without the order clause;
		// any change to the from or where part above must be made here too.
		String countSQL = "select count(*) from " + super.library + ".rbnpkd inner join " + super.library + ".rbnpkh "
				+ "on pkdpkhoid=pkhoid inner join " + super.library + ".rbnprd " + "on pkdprdpiid=prdpiid inner join "
				+ super.library + ".rbncs " + "on prdsiid=cssiid and csishost <> '1' " + filterClause;
		logger.trace("Packet Distribution Data Set count SQL: " + countSQL);
		Connection con = super.getConnectionOrFail();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PreparedStatement countStmt = null;
		ResultSet countRS = null;

		int size = -1;
		int threshhold = 1000;

		// Open the table and get a result set
		try {
			try {
				stmt = con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				int prepareStart = 1;
				// Prepare the where clause
				if (filterClause.length() > 0) {
					// Both statements bind the same filter values from parameter 1, so the where
					// clause must be identical in the query and in the count query, or the size
					// and the rows will disagree.
					SQLWhereClause.prepareSQLWhereClause(stmt, prepareStart, filter);
				}
				rs = stmt.executeQuery();

			} catch (SQLException ex) {
				String sqlErrorTxt = MessageUtil.formatMsg("SQL error while retrieving a {0} data set.", "Packet Distribution");
				logger.debug(sqlErrorTxt, ex);
				// On failure the connection and main statement are closed before the exception is
				// thrown, because nothing else will own them once this method exits by throwing.
				closeEm(con, stmt, rs);
				throw new ResourceUnavailableException(sqlErrorTxt, ex);
			}

			try {
				countStmt = con.prepareStatement(countSQL);
				int prepareStart = 1;
				// Prepare the where clause
				if (filterClause.length() > 0) {
					SQLWhereClause.prepareSQLWhereClause(countStmt, prepareStart, filter);
				}
				countRS = countStmt.executeQuery();
				if (countRS.next()) {
					size = countRS.getInt(1);
				}
			} catch (SQLException sqlEX) {
				closeEm(con, stmt, rs);
				throw new ResourceUnavailableException("Error getting packet distribution count.", sqlEX);

			}

			logger.trace("Packet distribution data set size: " + size);
			BusinessObjectGenerator pktDistBog = new PacketDistributionGenerator();
			// Rows are read lazily from rs, which stays open after this method returns, so the
			// connection and statement are closed here only on failure; the count is passed as the
			// known size, and 1000 is the threshold handed to the data set.
			return ResultSetDataSet.createDataSet(rs, pktDistBog, size, threshhold);
		} catch (DataSetException ex) {
			closeEm(con, stmt, rs);
			String errorTxt = "Data set error while retrieving the packet distribution data set.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			// Only the count statement and its result set are closed in every case; the connection
			// is passed as null so that the main result set stays usable by the returned data set.
			closeEm(null, countStmt, countRS);
		}
	}

	@Override
	public void updateProductIID(ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException {

		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();
			String sql = "UPDATE " + this.library + ".rbnpkd SET pkdprdpiid=? WHERE pkdprdpiid=?";
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, newProductIID.getID());
			stmt.setInt(2, oldProductIID.getID());
			stmt.executeUpdate();
		} catch (SQLException ex) {
			String errorTxt = "SQL error updating Packet Distribution by Product IID.";
			throw new ResourceUnavailableException(errorTxt, ex);
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Error updating Packet Distribution by Product IID.", ex);
		} finally {
			closeEm(con, stmt, null);
		}

	}

	/**
	 * Returns the name of the destination node of the distribution.
	 * 
	 * @param packetDistribution PacketDistribution
	 * @return String Destination node name.
	 * @exception ResourceUnavailableException When data source cannot be accessed.
	 * @exception DataException When other data source problems.
	 */
	public String getPacketDistributionName(PacketDistribution packetDistribution) throws ResourceUnavailableException,
			DataException {

		String nodeName;

		// get the Product Instance DM.
		ProductInstanceDM pidm = this.productInstanceDM;

		// Gather product info
		ProductInstance pi = pidm.get(new ProductIID(packetDistribution.getDestinationPIID()));
		// The node is looked up by the product instance's node IID, so a destination product
		// instance must exist for the name to resolve.
		Node node = nodeDM.get(new ProductIID(pi.getNodeProductIID()));

		// Prefer the alias name.
		nodeName = node.getAliasName();
		// The alias is used unless it is empty; a null alias would throw here rather than fall
		// back to the node name.
		if (nodeName.isEmpty()) {
			nodeName = node.getName();
		}

		// Return (Node Destination's name)...
		return nodeName;

	} // end method ----------------------------------------------------------

	/**
	 * Returns all available filters for the Packet Distribution Queue
	 * 
	 * @return DataFilter[] Array of DataFilter objects
	 */
	public DataFilter[] getFilters() {
		// Six filters, matching filter types 0 to 5 in getFilter; adding a type means raising this
		// size, or the new type is never returned.
		DataFilter[] dataFilters = new DataFilter[6];

		for (int i = 0; i < dataFilters.length; i++) {
			dataFilters[i] = getFilter(i);
		}

		return dataFilters;

	} // end method -----------------------------------------------------------

	/**
	 * Returns the Packet Distribution queue filter of the type requested.
	 * 
	 * @param filterType All = 0, Completed = 1, NotCompleted = 2, Failed = 3, InProcess = 4, Today = 5
	 * @return DataFilter
	 */
	public DataFilter getFilter(int filterType) {

		FilterCriteria[] criteria = null;
		DataFilter filter = null;

		switch (filterType) {

		case 0: // All
			return new DataFilter(rbh.getText("all_distributions"));

		case 1: // Completed
			// Completed and Not Completed use the same status 5 with operators 0 and 1, so every
			// distribution falls into exactly one of the two.
			FilterCriteria[] completedCriteria = { new FilterCriteria("getStatus", new Integer(5), 0) };

			DataFilter completedFilter = new DataFilter(0, completedCriteria);
			completedFilter.setDataFilterName(rbh.getText("completed_distributions"));
			return completedFilter;

		case 2:

			// Not Completed
			FilterCriteria[] notCompletedCriteria = { new FilterCriteria("getStatus", new Integer(5), 1) };

			DataFilter notCompletedFilter = new DataFilter(0, notCompletedCriteria);
			notCompletedFilter.setDataFilterName(rbh.getText("not_completed_distributions"));
			return notCompletedFilter;

		case 3:

			// Failed
			FilterCriteria[] failedCriteria = { new FilterCriteria("getStatus", new Integer(7), 0) };

			DataFilter failedFilter = new DataFilter(0, failedCriteria);
			failedFilter.setDataFilterName(rbh.getText("failed_distributions"));
			return failedFilter;

		case 4:

			// In Process
			FilterCriteria[] inProcessCriteria = { new FilterCriteria("getStatus", new Integer(3), 0) };

			DataFilter inProcessedFilter = new DataFilter(0, inProcessCriteria);
			inProcessedFilter.setDataFilterName(rbh.getText("in_process_distributions"));

			return inProcessedFilter;

		case 5:

			// Get Midnight this morning so we can filter on TODAY.

			// Get Calendar instance.
			Calendar today = new GregorianCalendar();

			// Set calendar to now.
			today.setTimeInMillis(System.currentTimeMillis());

			// Roll back logically until midnight this morning.
			today.roll(Calendar.HOUR_OF_DAY, -today.get(Calendar.HOUR_OF_DAY));
			today.roll(Calendar.MINUTE, -today.get(Calendar.MINUTE));
			today.roll(Calendar.SECOND, -today.get(Calendar.SECOND));
			today.roll(Calendar.MILLISECOND, -today.get(Calendar.MILLISECOND));

			// Create a time stamp.
			Timestamp stamp = new Timestamp(today.getTimeInMillis());

			// Filter on time stamp.
			FilterCriteria[] todaysCriteria = { new FilterCriteria("getInstallDateTime", stamp, 4) };

			DataFilter todaysFilter = new DataFilter(0, todaysCriteria);
			todaysFilter.setDataFilterName(rbh.getText("todays_distributions"));

			return todaysFilter;

		// Types outside 0 to 5 give null, not an exception.
		default:
			return null;
		}

	} // end method ----------------------------------------------------------

	/**
	 * FilterFields identify the filter criteria names and the corresponding field names as well as the data type and
	 * field types of the fields.
	 * 
	 * @return FilterField[]
	 */
	public FilterField[] getFilterFields() {
		// Get all receiver hosts
		Node[] nodeList = null;
		String[] nodeNames = null;

		try {
			// If the node or product list cannot be read, the field falls back to free text entry
			// below instead of a pick list.
			nodeList = nodeDM.getList(false, false);
		} catch (Exception ex) {
			logger.debug("Error retrieving a Node list", ex);
		}

		if (nodeList != null && nodeList.length > 0) {
			nodeNames = new String[nodeList.length];
			for (int i = 0; i < nodeList.length; i++) {
				// Aliases win over names here as in getPacketDistributionName, so the list values
				// match what the CSNAME filter compares against.
				if (nodeList[i].getAliasName().isEmpty()) {
					nodeNames[i] = nodeList[i].getName();
				} else {
					nodeNames[i] = nodeList[i].getAliasName();
				}
			}
		}

		// Get all the Product Defaults
		ProductDefaults[] productDefaultsList = null;
		String[] productDescriptions = null;

		try {
			productDefaultsList = productDefaultsDM.getList();
		} catch (Exception ex) {
			logger.debug("Error retrieving a Product Defaults list", ex);
		}

		if (productDefaultsList != null && productDefaultsList.length > 0) {
			productDescriptions = new String[productDefaultsList.length];
			for (int i = 0; i < productDefaultsList.length; i++) {
				productDescriptions[i] = productDefaultsList[i].getDescription();
			}
		}

		FilterField[] fields = new FilterField[6];

		fields[0] = new FilterFieldTimestamp(rbh.getStdMsg("install_date_time"), "getInstallDateTime", 4);
		fields[1] = new FilterFieldList(rbh.getStdMsg("status"), "getStatus", PacketDistribution.STATUS_STRINGS,
				PacketDistribution.VALID_STATUS_INTEGERS);
		if (productDescriptions != null && productDescriptions.length > 0) {
			fields[2] = new FilterFieldList(rbh.getStdMsg("product"), "getProductName", productDescriptions,
					productDescriptions);
		} else {
			fields[2] = new FilterFieldString(rbh.getStdMsg("product"), "getProductName", 50, true, false, 0);
		}

		fields[3] = new FilterFieldString(rbh.getStdMsg("packet_name_noun"), "getPacketName", 50, true, true, 1);
		fields[4] = new FilterFieldString(rbh.getText("packet_description"), "getPacketDescription", 50, true, true,
				0);
		if (nodeNames != null && nodeNames.length > 0) {
			fields[5] = new FilterFieldList(rbh.getText("destination_node"), "getDestinationName", nodeNames, nodeNames);
		} else {
			fields[5] = new FilterFieldString(rbh.getText("destination_node"), "getDestinationName", 50, true, false,
					1);
		}
		return fields;

	} // end method ----------------------------------------------------------

	/**
	 * Returns all available SortFields for the Packet Distribution queue which includes all fields that can be sorted
	 * on.
	 * 
	 * @return SortField[] Array of SortField objects
	 */
	public SortField[] getSortFields() {
		return sqlHelper.buildGenericSortFields(new PacketDistribution());
	}

	/**
	 * DataFilter returned by default to the generic GUI
	 * 
	 * @return DataFilter
	 */
	public DataFilter getDefaultFilter() {
		return getFilter(0);
	} // end method -----------------------------------------------------------

	private class PacketDistributionGenerator extends AbstractBusObjGenerator {

		private java.text.NumberFormat numFormat = java.text.NumberFormat.getIntegerInstance(); // zero
																								// filler
		// (10)

		public PacketDistributionGenerator() {
			// 12 is the number of passes; getDataFromRS must handle every pass from 1 to 12, and
			// anything else throws.
			super(12, "PacketDistribution");

			numFormat.setMinimumIntegerDigits(10);
			numFormat.setGroupingUsed(false);
		}

		protected Object constructObject() {
			return new PacketDistribution();
		}

		protected void getDataFromRS(ResultSet rs, Object object, int pass) throws SQLException {
			ValidationHelper.checkForNull("ResultSet", rs);
			ValidationHelper.checkForNull("Object", object);

			PacketDistribution packetDistribution = (PacketDistribution) object;

			switch (pass) {
			case 1:
				// legacy packets take their name from the description
				if (rs.getString("PKHLEGACY").trim().equals("1")) {
					// A legacy packet name is the first 10 characters of PKHDESC, which throws if
					// the description is shorter than 10.
					packetDistribution.setPacketName(rs.getString("PKHDESC").substring(0, 10));
				} else {
					// This local formatter shadows the numFormat field, which is configured the
					// same way but never used.
					java.text.NumberFormat numFormat = java.text.NumberFormat.getIntegerInstance();
					numFormat.setMinimumIntegerDigits(10);
					numFormat.setGroupingUsed(false);
					// A non-legacy name is the prdprc value followed by the packet OID padded to
					// 10 digits, for example 42 becomes 0000000042.
					packetDistribution.setPacketName(rs.getString("PRDPRC") + numFormat.format(rs.getInt("PKHOID")));
				}
				break;
			case 2:
				packetDistribution.setProductName(rs.getString("PRDDESC").trim());
				break;
			case 3:
				packetDistribution.setObjectIDInt(rs.getInt("PKDOID"));
				break;
			case 4:
				packetDistribution.setPacketOID(rs.getInt("PKDPKHOID"));
				break;
			case 5:
				packetDistribution.setTargetHostSIID(rs.getInt("PKDSIID"));
				break;
			case 6:
				packetDistribution.setDestinationPIID(rs.getInt("PKDPRDPIID"));
				break;
			case 7:
				String installNow = rs.getString("PKDISNOW").trim();
				packetDistribution.setInstallNow(Convert.zeroOneToBoolean(installNow));
				break;
			case 8:
				packetDistribution.setInstallDateTime(rs.getTimestamp("PKDINSDT"));
				break;
			case 9:
				packetDistribution.setStatus(rs.getInt("PKDSTATUS"));
				break;
			case 10:
				packetDistribution.setDestinationName(Convert.trimR(rs.getString("CSNAME")));
				break;
			case 11:
				String legacy = rs.getString("PKDLEGACY").trim();
				packetDistribution.setLegacy(Convert.zeroOneToBoolean(legacy));
				break;
			case 12:
				packetDistribution.setPacketDescription(Convert.trimR(rs.getString("PKHDESC")));
				break;
			default:
				throw new IllegalArgumentException("Pass number argument exceeds maximum.");
			}

		}
	}

}
