/*
 * Serves Product Master data over JDBC. It finds each product's Product Master library through the
 * product defaults and product instance managers, lists the products whose library exists on the
 * host, and rewrites or deletes rows keyed by a Product Instance ID. getDataSet takes the
 * candidate products from the defaults manager and checks each library through an OS/400 support
 * manager found in ManagerRegistry. The update and delete entry points first map a ProductIID to
 * its library and only then open a connection, scanning JDBC metadata for the tables and columns
 * to change.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractDatabaseManager;
import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.RelModDM;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.ProductMasterProxy;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.ProductMasterDM;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductMasterDMJdbc extends AbstractDatabaseManager implements ProductMasterDM {

	private static Logger logger = LogManager.getLogger(ProductMasterDMJdbc.class);

	/**
	 * Suffix of the column names that hold a Product Instance ID.
	 */
	private static final String PIID_COLUMN_IDENTIFIER = "PRD_INSTANCE_ID";

	private String libraryName = null;

	/**
	 * The url goes to AbstractDatabaseManager, and the name set here is the one this manager
	 * carries.
	 */
	public ProductMasterDMJdbc(String url, String libraryName) {
		super(url);
		this.libraryName = libraryName;
		setName("NETWORK.ProductMasterDM");
	}

	@Override
	public String getProductMasterLibrary(String productCode) {
		// Uses this manager's own suffix to obtain the ProductDefaultsDM that sits alongside it.
		ProductDefaultsDM productDefaultsDM = NetworkMRHelper.getProductDefaultsDM(getSuffix());
		try {
			ProductDefaults productDefaults = productDefaultsDM.getByProductCode(productCode);
			return (productDefaults.getProductMasterLibrary());
		} catch (Exception ex) {
			return (null);
		}
	}

	@Override
	public String getProductMasterLibrary(ProductIID productIID) {
		ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
		try {
			ProductInstance productInstance = productInstanceDM.get(productIID);
			// Chains instance, then product code, then defaults, then library; a failure at either
			// step ends in null.
			return (getProductMasterLibrary(productInstance.getProductCode()));
		} catch (Exception ex) {
			return (null);
		}
	}

	@Override
	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException {
		ArrayDataSet productMasterDataSet = null;
		ProductDefaultsDM productDefaultsDM = NetworkMRHelper.getProductDefaultsDM(getSuffix());
		ProductDefaults[] productDefaultsList;
		try {
			// A DataException while loading the candidates aborts the whole listing as a
			// DataSetException.
			productDefaultsList = productDefaultsDM.getListOfProductMasters();
			logger.trace("Found " + productDefaultsList.length + " Product Master capable products.");
		} catch (DataException ex) {
			throw new DataSetException("Unable to load list of Product Master capable products.", ex);
		}

		// The manager is found by name prefix. If it is null, no library is checked, each product
		// only logs a trace, and the returned set is empty.
		OS400SupportDM os400SupportDM = (OS400SupportDM) ManagerRegistry.getManagerStartsWith("COMMON.OS400SupportDM");
		// When the defaults list is null this block is skipped and the method returns null rather
		// than an empty set.
		if (productDefaultsList != null) {
			ArrayList<ProductMasterProxy> goodList = new ArrayList<ProductMasterProxy>();
			for (int i = 0; i < productDefaultsList.length; i++) {
				if (logger.isTraceEnabled()) {
					logger.trace("Checking if Product Master for " + productDefaultsList[i].getName() + " is installed in the library " + productDefaultsList[i].getProductMasterLibrary() + ".");
				}
				try {
					if (os400SupportDM != null) {
						// The library itself is looked up as an object of type *LIB in QSYS, the
						// library that holds all libraries on OS/400.
						OS400Object pmLibObject = new OS400Object();
						pmLibObject.setObject(productDefaultsList[i].getProductMasterLibrary());
						pmLibObject.setLibrary("QSYS");
						pmLibObject.setType("*LIB");

						boolean pmInstalled = os400SupportDM.validOS400ObjectExists(UserIdentity.NO_USER_SPECIFIED, pmLibObject);

						if (pmInstalled) {
							ProductMasterProxy proxy = new ProductMasterProxy();
							proxy.setDescription(productDefaultsList[i].getDescription());
							proxy.setProductMasterLibrary(productDefaultsList[i].getProductMasterLibrary());
							proxy.setName(productDefaultsList[i].getName());
							proxy.setProductMasterInstalled(pmInstalled);
							// The version is read only when a non-blank data area name is
							// configured; otherwise the proxy's version is never set.
							if (productDefaultsList[i].getProductMasterRelmodDataAreaName() != null && productDefaultsList[i].getProductMasterRelmodDataAreaName() != "" && productDefaultsList[i].getProductMasterRelmodDataAreaName().trim().length() > 0) {
								try {
									RelModDM relModDM = (RelModDM) ManagerRegistry.getManagerStartsWith("COMMON.RelModDM");
									RelMod relMod = relModDM.retrieveVersion(productDefaultsList[i].getProductMasterLibrary(), productDefaultsList[i].getProductMasterRelmodDataAreaName());
									proxy.setVersion(relMod.toString());
								} catch (Exception ex) {
									if (logger.isDebugEnabled()) {
										logger.debug("Error retrieving Product Master Version for " + productDefaultsList[i].getName(), ex);
									}
									proxy.setVersion("UNKNOWN");
								}
							}

							goodList.add(proxy);
							if (logger.isTraceEnabled()) {
								logger.trace("Product Master for " + productDefaultsList[i].getName() + " appears to be installed in the library " + productDefaultsList[i].getProductMasterLibrary() + ".");
							}
						}
					} else {
						if (logger.isTraceEnabled()) {
							logger.trace("Product Master for " + productDefaultsList[i].getName() + " is not installed in the library " + productDefaultsList[i].getProductMasterLibrary() + ".");
						}

					}
				} catch (Exception ex) {
					logger.debug("An error ocurred checking if the Product Master for " + productDefaultsList[i].getName() + " is installed on this Host.", ex);
				}
			}
			if (logger.isTraceEnabled()) {
				logger.trace("Found " + goodList.size() + " installed Product Masters.");
			}
			// Rows keep the order of the defaults list. For example, three candidates whose
			// libraries exist only for two give a two-row ArrayDataSet.
			ProductMasterProxy[] productMasterList = new ProductMasterProxy[goodList.size()];
			goodList.toArray(productMasterList);
			productMasterDataSet = new ArrayDataSet(productMasterList);

		}

		return (DataSet) (productMasterDataSet);
	}

	@Override
	public void updateProductMasterProductIID(ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException {
		// The library is resolved from the new IID, so that instance must already exist. A null
		// library throws before any connection is opened.
		String libraryName = getProductMasterLibrary(newProductIID);
		if (libraryName == null) {
			String errorTxt = "Unable to determine Product Master Library for Product IID " + newProductIID;
			throw new ResourceUnavailableException(errorTxt, null);
		}
		updateProductIID(libraryName, oldProductIID, newProductIID);
	}

	@Override
	public void deleteProductMasterByProductIID(String tableName, ProductIID productIID) throws ResourceUnavailableException {
		// The table name must be non-null and non-blank before any lookup or connection happens.
		ValidationHelper.checkForNullAndBlank("Table", tableName);
		String libraryName = getProductMasterLibrary(productIID);
		if (libraryName == null) {
			String errorTxt = "Unable to determine Product Master Library for Product IID " + productIID;
			throw new ResourceUnavailableException(errorTxt, null);
		}
		deleteByProductIID(libraryName, tableName, productIID);
	}

	/**
	 * First collects every table name in the library, then reads each table's columns and updates
	 * the first column whose name ends in PRD_INSTANCE_ID. For example, a column
	 * ORD_PRD_INSTANCE_ID in ORDERS gives UPDATE LIB.ORDERS SET ORD_PRD_INSTANCE_ID=? WHERE
	 * ORD_PRD_INSTANCE_ID=?. Because of the break, a second matching column in the same table is
	 * left unchanged.
	 */
	private void updateProductIID(String libraryName, ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException {
		String[] types = { "TABLE" };
		Connection con = null;
		Vector tableNames = new Vector();
		String tableName = null;
		ResultSet tables = null;
		ResultSet columns = null;
		PreparedStatement stmt = null;

		try {

			con = getConnectionOrFail();

			DatabaseMetaData databaseMetaData = con.getMetaData();

			logger.trace("Getting tables in library " + libraryName);
			// "%" matches every table name in the schema, and the types array limits the result to
			// plain tables.
			tables = databaseMetaData.getTables(null, libraryName, "%", types);

			//collect the table names
			while (tables.next()) {
				tableName = tables.getString("TABLE_NAME");
				logger.trace("Found Table: " + tableName);
				tableNames.add(tableName);
			}
			logger.trace("Found " + tableNames.size() + " tables in library " + libraryName);
			// The table names are already copied into the Vector, so this result set is closed
			// before the per-table column queries start.
			tables.close();

			//now going through each table that was found.
			for (int i = 0; i < tableNames.size(); i++) {
				logger.trace("Getting columns for table " + (String) tableNames.elementAt(i));
				columns = databaseMetaData.getColumns(null, libraryName, (String) tableNames.elementAt(i), null);
				// x stays -1 only when getColumns returns no rows, which triggers the debug
				// message after the loop.
				int x = -1;
				while (columns.next()) {
					x = columns.getRow();
					if (logger.isTraceEnabled()) {
						logger.trace(columns.getString("TABLE_NAME") + "." + columns.getString("COLUMN_NAME"));
					}
					// A suffix match, so both PRD_INSTANCE_ID and any prefixed name such as
					// ORD_PRD_INSTANCE_ID qualify.
					if (columns.getString("COLUMN_NAME").endsWith(PIID_COLUMN_IDENTIFIER)) {
						logger.trace("PIID Column found...creating UPDATE statement");

						// Library, table and column names come from metadata and are built into
						// the text; only the two ID values are bound.
						String sql = "UPDATE " + libraryName + "." + columns.getString("TABLE_NAME") + " SET " + columns.getString("COLUMN_NAME") + "=? WHERE " + columns.getString("COLUMN_NAME") + "=?";
						if (logger.isTraceEnabled()) {
							logger.trace(sql);
						}

						stmt = con.prepareStatement(sql);
						if (logger.isTraceEnabled()) {
							logger.trace("Old PIID: " + oldProductIID);
						}
						if (logger.isTraceEnabled()) {
							logger.trace("New PIID: " + newProductIID);
						}
						// Parameter 1 is the SET value (the new ID) and parameter 2 the WHERE
						// match (the old ID). Swapping them would rewrite rows in the opposite
						// direction.
						stmt.setInt(1, newProductIID.getID());
						stmt.setInt(2, oldProductIID.getID());

						try {
							// An update count of zero is not treated as an error; the table simply
							// held no rows with the old ID.
							int updateCount = stmt.executeUpdate();
							if (logger.isTraceEnabled()) {
								logger.trace("Updated " + updateCount + " rows in " + columns.getString("TABLE_NAME"));
							}
						} catch (SQLException ex) {
							String errorTxt = "SQL error updating Records by Product IID.";
							throw new ResourceUnavailableException(errorTxt, ex);
						} catch (Exception ex) {
							throw new ResourceUnavailableException("Error updating Records by Product IID.", ex);
						}

						//processed the UPDATE statement so break out of while loop to go to next table
						break;
					}
				}
				if (x < 0) {
					logger.debug("No columns found for table " + (String) tableNames.elementAt(i));
				}
				columns.close();
			}
		} catch (Exception ex) {
			// Every failure, including the ResourceUnavailableException thrown inside the loop, is
			// logged and rethrown wrapped with this generic text, with the original as its cause.
			String errorTxt = "SQL error updating Records by Product IID.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex2) {}
			}

			if (columns != null) {
				try {
					columns.close();
				} catch (SQLException ex2) {}
			}

			if (tables != null) {
				try {
					tables.close();
				} catch (SQLException ex2) {}
			}

			// closeEm releases the connection. The statement and result sets are closed above, and
			// errors while closing them are ignored.
			closeEm(con, null, null);
		}
	}

	/**
	 * Unlike the update path, this matches only a column named exactly PRD_INSTANCE_ID in the one
	 * table given.
	 */
	private void deleteByProductIID(String libraryName, String tableName, ProductIID productIID) throws ResourceUnavailableException {

		Connection con = null;
		PreparedStatement stmt = null;

		try {

			con = getConnectionOrFail();

			stmt = null;

			// The caller's table name is checked against the library's real tables, so only a name
			// that exists in metadata reaches the SQL text.
			String actualTableName = findTableName(con, libraryName, tableName);
			if (actualTableName == null) {
				throw new ResourceUnavailableException("Table " + tableName + " not found in library " + libraryName + ".", null);
			}

			// For example, tableName " orders " with a table ORDERS in LIB gives DELETE FROM
			// LIB.ORDERS WHERE PRD_INSTANCE_ID=?.
			String sql = "DELETE FROM " + libraryName + "." + actualTableName + " WHERE " + PIID_COLUMN_IDENTIFIER + "=?";
			if (logger.isTraceEnabled()) {
				logger.trace(sql);
			}

			stmt = con.prepareStatement(sql);
			if (logger.isTraceEnabled()) {
				logger.trace("PIID: " + productIID);
			}
			stmt.setInt(1, productIID.getID());

			try {
				int updateCount = stmt.executeUpdate();
				if (logger.isTraceEnabled()) {
					logger.trace("Deleted " + updateCount + " rows in " + tableName);
				}
			} catch (SQLException ex) {
				String errorTxt = "SQL error updating Records by Product IID.";
				throw new ResourceUnavailableException(errorTxt, ex);
			} catch (Exception ex) {
				throw new ResourceUnavailableException("Error updating Records by Product IID.", ex);
			}

		} catch (Exception ex) {
			// The not-found exception above is also caught here and rewrapped under this message,
			// keeping it as the cause.
			String errorTxt = "Error updating Records by Product IID.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			// Closes the statement and the connection whether or not the delete succeeded.
			closeEm(con, stmt, null);
		}
	}

	/**
	 * Trims the requested name, compares it case-insensitively and returns the name as stored in
	 * metadata, or null when no table matches. The result set is closed in finally even on the
	 * early return.
	 */
	private String findTableName(Connection con, String libraryName, String tableName) throws SQLException {
		// tableName is non-null here because the public entry point checked it with
		// ValidationHelper.
		String wanted = tableName.trim();
		ResultSet tables = con.getMetaData().getTables(null, libraryName, "%", new String[] { "TABLE" });
		try {
			while (tables.next()) {
				String name = tables.getString("TABLE_NAME");
				if (name != null && name.equalsIgnoreCase(wanted)) {
					return name;
				}
			}
		} finally {
			tables.close();
		}
		return null;
	}
}
