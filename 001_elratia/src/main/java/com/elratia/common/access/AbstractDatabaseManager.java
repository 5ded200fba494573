package com.elratia.common.access;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.EncodingManager;

import java.sql.*;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the managers that keep their data in a database.  Connections come from the JDBC URL
 * the manager was created with (normally the DB_POOL connection pool); they are handed out
 * wrapped, so that statements can be told which parameters hold Unicode data.
 */
public abstract class AbstractDatabaseManager extends AbstractManager {

	private static final Logger logger = LogManager.getLogger(AbstractDatabaseManager.class);

	/**
	 * Names of the columns whose values are stored as Unicode (national character) data.  None of
	 * the product's tables declares such a column, so the set is empty.
	 */
	private static final Set<String> UNICODE_FIELDS = Collections.unmodifiableSet(new HashSet<String>());

	private final String databaseURL;

	/** The encoding of the product's database fields; null when the product registers none. */
	protected EncodingManager encodingManager;

	protected AbstractDatabaseManager(String databaseURL) {
		if (databaseURL == null) {
			throw new NullPointerException("The database URL passed in is null.");
		}
		this.databaseURL = databaseURL;
	}

	public void setEncodingManager(EncodingManager encodingManager) {
		this.encodingManager = encodingManager;
	}

	/**
	 * Opens a connection to the database of this manager.
	 */
	protected Connection getConnection() throws SQLException {
		return new WrappedConnection(DriverManager.getConnection(databaseURL));
	}

	/**
	 * Opens a connection, reporting a failure as ResourceUnavailableException.
	 */
	protected Connection getConnectionOrFail() throws ResourceUnavailableException {
		try {
			return getConnection();
		}
		catch (SQLException ex) {
			throw new ResourceUnavailableException("Unable to get a connection to the database " + databaseURL, ex);
		}
	}

	/**
	 * Prepares the statement on a connection of its own; closeConnection closes both.
	 */
	protected PreparedStatement getDefaultPreparedStmt(String sql) throws ResourceUnavailableException {
		Connection con = getConnectionOrFail();
		try {
			return getDefaultPreparedStmt(sql, con);
		}
		catch (SQLException ex) {
			closeEm(con, null, null);
			throw new ResourceUnavailableException("Unable to prepare the statement " + sql, ex);
		}
	}

	/**
	 * Prepares the statement on the given connection.
	 */
	protected PreparedStatement getDefaultPreparedStmt(String sql, Connection con) throws SQLException {
		return con.prepareStatement(sql);
	}

	/**
	 * Prepares a scrollable, read-only statement on a connection of its own, for the result sets
	 * that a DataSet reads.
	 */
	protected PreparedStatement getPreparedStmtForScrollableList(String sql) throws ResourceUnavailableException {
		Connection con = getConnectionOrFail();
		try {
			return con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		}
		catch (SQLException ex) {
			closeEm(con, null, null);
			throw new ResourceUnavailableException("Unable to prepare the statement " + sql, ex);
		}
	}

	/**
	 * Runs a SELECT COUNT(*) statement with the parameters bound in order, and returns the count.
	 */
	protected int doCount(String sql, Object[] parms) throws ResourceUnavailableException {
		PreparedStatement stmt = getDefaultPreparedStmt(sql);
		ResultSet rs = null;
		try {
			for (int i = 0; parms != null && i < parms.length; i++) {
				stmt.setObject(i + 1, parms[i]);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		}
		catch (SQLException ex) {
			throw new ResourceUnavailableException("Unable to count the rows with " + sql, ex);
		}
		finally {
			closeEm(null, null, rs);
			closeConnection(stmt);
		}
	}

	/**
	 * Closes the statement and its connection.
	 */
	protected void closeConnection(Statement stmt) {
		if (stmt == null) {
			return;
		}
		Connection con = null;
		try {
			con = stmt.getConnection();
		}
		catch (SQLException ex) {
			logger.debug("Unable to get the connection of a statement.", ex);
		}
		closeEm(con, stmt, null);
	}

	/**
	 * Closes whichever of the three is not null, ignoring errors.
	 */
	public static void closeEm(Connection con, Statement stmt, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			}
			catch (SQLException ex) {
				logger.debug("Unable to close a result set.", ex);
			}
		}
		if (stmt != null) {
			try {
				stmt.close();
			}
			catch (SQLException ex) {
				logger.debug("Unable to close a statement.", ex);
			}
		}
		if (con != null) {
			try {
				con.close();
			}
			catch (SQLException ex) {
				logger.debug("Unable to close a connection.", ex);
			}
		}
	}

	/**
	 * Tells whether the column holds Unicode data.
	 */
	public static boolean isUnicodeField(String columnName) {
		return columnName != null && UNICODE_FIELDS.contains(columnName.toUpperCase());
	}

	/**
	 * A connection whose prepared statements are WrappedPreparedStatements.
	 */
	public static class WrappedConnection implements Connection {

		private final Connection connection;

		public WrappedConnection(Connection connection) {
			this.connection = connection;
		}

		@Override
		public <T> T unwrap(Class<T> p0) throws SQLException {
			return connection.unwrap(p0);
		}

		@Override
		public boolean isWrapperFor(Class<?> p0) throws SQLException {
			return connection.isWrapperFor(p0);
		}

		@Override
		public Statement createStatement() throws SQLException {
			return connection.createStatement();
		}

		@Override
		public PreparedStatement prepareStatement(String p0) throws SQLException {
			return new WrappedPreparedStatement(this, connection.prepareStatement(p0));
		}

		@Override
		public CallableStatement prepareCall(String p0) throws SQLException {
			return connection.prepareCall(p0);
		}

		@Override
		public String nativeSQL(String p0) throws SQLException {
			return connection.nativeSQL(p0);
		}

		@Override
		public void setAutoCommit(boolean p0) throws SQLException {
			connection.setAutoCommit(p0);
		}

		@Override
		public boolean getAutoCommit() throws SQLException {
			return connection.getAutoCommit();
		}

		@Override
		public void commit() throws SQLException {
			connection.commit();
		}

		@Override
		public void rollback() throws SQLException {
			connection.rollback();
		}

		@Override
		public void close() throws SQLException {
			connection.close();
		}

		@Override
		public boolean isClosed() throws SQLException {
			return connection.isClosed();
		}

		@Override
		public DatabaseMetaData getMetaData() throws SQLException {
			return connection.getMetaData();
		}

		@Override
		public void setReadOnly(boolean p0) throws SQLException {
			connection.setReadOnly(p0);
		}

		@Override
		public boolean isReadOnly() throws SQLException {
			return connection.isReadOnly();
		}

		@Override
		public void setCatalog(String p0) throws SQLException {
			connection.setCatalog(p0);
		}

		@Override
		public String getCatalog() throws SQLException {
			return connection.getCatalog();
		}

		@Override
		public void setTransactionIsolation(int p0) throws SQLException {
			connection.setTransactionIsolation(p0);
		}

		@Override
		public int getTransactionIsolation() throws SQLException {
			return connection.getTransactionIsolation();
		}

		@Override
		public SQLWarning getWarnings() throws SQLException {
			return connection.getWarnings();
		}

		@Override
		public void clearWarnings() throws SQLException {
			connection.clearWarnings();
		}

		@Override
		public Statement createStatement(int p0, int p1) throws SQLException {
			return connection.createStatement(p0, p1);
		}

		@Override
		public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
			return new WrappedPreparedStatement(this, connection.prepareStatement(p0, p1, p2));
		}

		@Override
		public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
			return connection.prepareCall(p0, p1, p2);
		}

		@Override
		public java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
			return connection.getTypeMap();
		}

		@Override
		public void setTypeMap(java.util.Map<String, Class<?>> p0) throws SQLException {
			connection.setTypeMap(p0);
		}

		@Override
		public void setHoldability(int p0) throws SQLException {
			connection.setHoldability(p0);
		}

		@Override
		public int getHoldability() throws SQLException {
			return connection.getHoldability();
		}

		@Override
		public Savepoint setSavepoint() throws SQLException {
			return connection.setSavepoint();
		}

		@Override
		public Savepoint setSavepoint(String p0) throws SQLException {
			return connection.setSavepoint(p0);
		}

		@Override
		public void rollback(Savepoint p0) throws SQLException {
			connection.rollback(p0);
		}

		@Override
		public void releaseSavepoint(Savepoint p0) throws SQLException {
			connection.releaseSavepoint(p0);
		}

		@Override
		public Statement createStatement(int p0, int p1, int p2) throws SQLException {
			return connection.createStatement(p0, p1, p2);
		}

		@Override
		public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
			return new WrappedPreparedStatement(this, connection.prepareStatement(p0, p1, p2, p3));
		}

		@Override
		public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
			return connection.prepareCall(p0, p1, p2, p3);
		}

		@Override
		public PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
			return new WrappedPreparedStatement(this, connection.prepareStatement(p0, p1));
		}

		@Override
		public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
			return new WrappedPreparedStatement(this, connection.prepareStatement(p0, p1));
		}

		@Override
		public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
			return new WrappedPreparedStatement(this, connection.prepareStatement(p0, p1));
		}

		@Override
		public Clob createClob() throws SQLException {
			return connection.createClob();
		}

		@Override
		public Blob createBlob() throws SQLException {
			return connection.createBlob();
		}

		@Override
		public NClob createNClob() throws SQLException {
			return connection.createNClob();
		}

		@Override
		public SQLXML createSQLXML() throws SQLException {
			return connection.createSQLXML();
		}

		@Override
		public boolean isValid(int p0) throws SQLException {
			return connection.isValid(p0);
		}

		@Override
		public void setClientInfo(String p0, String p1) throws SQLClientInfoException {
			connection.setClientInfo(p0, p1);
		}

		@Override
		public void setClientInfo(java.util.Properties p0) throws SQLClientInfoException {
			connection.setClientInfo(p0);
		}

		@Override
		public String getClientInfo(String p0) throws SQLException {
			return connection.getClientInfo(p0);
		}

		@Override
		public java.util.Properties getClientInfo() throws SQLException {
			return connection.getClientInfo();
		}

		@Override
		public Array createArrayOf(String p0, Object[] p1) throws SQLException {
			return connection.createArrayOf(p0, p1);
		}

		@Override
		public Struct createStruct(String p0, Object[] p1) throws SQLException {
			return connection.createStruct(p0, p1);
		}

		@Override
		public void setSchema(String p0) throws SQLException {
			connection.setSchema(p0);
		}

		@Override
		public String getSchema() throws SQLException {
			return connection.getSchema();
		}

		@Override
		public void abort(java.util.concurrent.Executor p0) throws SQLException {
			connection.abort(p0);
		}

		@Override
		public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws SQLException {
			connection.setNetworkTimeout(p0, p1);
		}

		@Override
		public int getNetworkTimeout() throws SQLException {
			return connection.getNetworkTimeout();
		}

	}

	/**
	 * A prepared statement that sets the parameters defined as Unicode with setNString.
	 */
	public static class WrappedPreparedStatement implements PreparedStatement {

		private final Connection connection;

		private final PreparedStatement statement;

		private final Set<Integer> unicodeParms = new HashSet<Integer>();

		public WrappedPreparedStatement(Connection connection, PreparedStatement statement) {
			this.connection = connection;
			this.statement = statement;
		}

		/**
		 * Marks the parameter as one that holds the Unicode column fieldName.
		 */
		public void defineUnicodeParm(int parameterIndex, String fieldName) {
			unicodeParms.add(parameterIndex);
		}

		@Override
		public <T> T unwrap(Class<T> p0) throws SQLException {
			return statement.unwrap(p0);
		}

		@Override
		public boolean isWrapperFor(Class<?> p0) throws SQLException {
			return statement.isWrapperFor(p0);
		}

		@Override
		public ResultSet executeQuery(String p0) throws SQLException {
			return statement.executeQuery(p0);
		}

		@Override
		public int executeUpdate(String p0) throws SQLException {
			return statement.executeUpdate(p0);
		}

		@Override
		public void close() throws SQLException {
			statement.close();
		}

		@Override
		public int getMaxFieldSize() throws SQLException {
			return statement.getMaxFieldSize();
		}

		@Override
		public void setMaxFieldSize(int p0) throws SQLException {
			statement.setMaxFieldSize(p0);
		}

		@Override
		public int getMaxRows() throws SQLException {
			return statement.getMaxRows();
		}

		@Override
		public void setMaxRows(int p0) throws SQLException {
			statement.setMaxRows(p0);
		}

		@Override
		public void setEscapeProcessing(boolean p0) throws SQLException {
			statement.setEscapeProcessing(p0);
		}

		@Override
		public int getQueryTimeout() throws SQLException {
			return statement.getQueryTimeout();
		}

		@Override
		public void setQueryTimeout(int p0) throws SQLException {
			statement.setQueryTimeout(p0);
		}

		@Override
		public void cancel() throws SQLException {
			statement.cancel();
		}

		@Override
		public SQLWarning getWarnings() throws SQLException {
			return statement.getWarnings();
		}

		@Override
		public void clearWarnings() throws SQLException {
			statement.clearWarnings();
		}

		@Override
		public void setCursorName(String p0) throws SQLException {
			statement.setCursorName(p0);
		}

		@Override
		public boolean execute(String p0) throws SQLException {
			return statement.execute(p0);
		}

		@Override
		public ResultSet getResultSet() throws SQLException {
			return statement.getResultSet();
		}

		@Override
		public int getUpdateCount() throws SQLException {
			return statement.getUpdateCount();
		}

		@Override
		public boolean getMoreResults() throws SQLException {
			return statement.getMoreResults();
		}

		@Override
		public void setFetchDirection(int p0) throws SQLException {
			statement.setFetchDirection(p0);
		}

		@Override
		public int getFetchDirection() throws SQLException {
			return statement.getFetchDirection();
		}

		@Override
		public void setFetchSize(int p0) throws SQLException {
			statement.setFetchSize(p0);
		}

		@Override
		public int getFetchSize() throws SQLException {
			return statement.getFetchSize();
		}

		@Override
		public int getResultSetConcurrency() throws SQLException {
			return statement.getResultSetConcurrency();
		}

		@Override
		public int getResultSetType() throws SQLException {
			return statement.getResultSetType();
		}

		@Override
		public void addBatch(String p0) throws SQLException {
			statement.addBatch(p0);
		}

		@Override
		public void clearBatch() throws SQLException {
			statement.clearBatch();
		}

		@Override
		public int[] executeBatch() throws SQLException {
			return statement.executeBatch();
		}

		@Override
		public Connection getConnection() throws SQLException {
			return connection;
		}

		@Override
		public boolean getMoreResults(int p0) throws SQLException {
			return statement.getMoreResults(p0);
		}

		@Override
		public ResultSet getGeneratedKeys() throws SQLException {
			return statement.getGeneratedKeys();
		}

		@Override
		public int executeUpdate(String p0, int p1) throws SQLException {
			return statement.executeUpdate(p0, p1);
		}

		@Override
		public int executeUpdate(String p0, int[] p1) throws SQLException {
			return statement.executeUpdate(p0, p1);
		}

		@Override
		public int executeUpdate(String p0, String[] p1) throws SQLException {
			return statement.executeUpdate(p0, p1);
		}

		@Override
		public boolean execute(String p0, int p1) throws SQLException {
			return statement.execute(p0, p1);
		}

		@Override
		public boolean execute(String p0, int[] p1) throws SQLException {
			return statement.execute(p0, p1);
		}

		@Override
		public boolean execute(String p0, String[] p1) throws SQLException {
			return statement.execute(p0, p1);
		}

		@Override
		public int getResultSetHoldability() throws SQLException {
			return statement.getResultSetHoldability();
		}

		@Override
		public boolean isClosed() throws SQLException {
			return statement.isClosed();
		}

		@Override
		public void setPoolable(boolean p0) throws SQLException {
			statement.setPoolable(p0);
		}

		@Override
		public boolean isPoolable() throws SQLException {
			return statement.isPoolable();
		}

		@Override
		public void closeOnCompletion() throws SQLException {
			statement.closeOnCompletion();
		}

		@Override
		public boolean isCloseOnCompletion() throws SQLException {
			return statement.isCloseOnCompletion();
		}

		@Override
		public ResultSet executeQuery() throws SQLException {
			return statement.executeQuery();
		}

		@Override
		public int executeUpdate() throws SQLException {
			return statement.executeUpdate();
		}

		@Override
		public void setNull(int p0, int p1) throws SQLException {
			statement.setNull(p0, p1);
		}

		@Override
		public void setBoolean(int p0, boolean p1) throws SQLException {
			statement.setBoolean(p0, p1);
		}

		@Override
		public void setByte(int p0, byte p1) throws SQLException {
			statement.setByte(p0, p1);
		}

		@Override
		public void setShort(int p0, short p1) throws SQLException {
			statement.setShort(p0, p1);
		}

		@Override
		public void setInt(int p0, int p1) throws SQLException {
			statement.setInt(p0, p1);
		}

		@Override
		public void setLong(int p0, long p1) throws SQLException {
			statement.setLong(p0, p1);
		}

		@Override
		public void setFloat(int p0, float p1) throws SQLException {
			statement.setFloat(p0, p1);
		}

		@Override
		public void setDouble(int p0, double p1) throws SQLException {
			statement.setDouble(p0, p1);
		}

		@Override
		public void setBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
			statement.setBigDecimal(p0, p1);
		}

		@Override
		public void setString(int p0, String p1) throws SQLException {
			if (unicodeParms.contains(p0)) {
				statement.setNString(p0, p1);
			}
			else {
				statement.setString(p0, p1);
			}
		}

		@Override
		public void setBytes(int p0, byte[] p1) throws SQLException {
			statement.setBytes(p0, p1);
		}

		@Override
		public void setDate(int p0, Date p1) throws SQLException {
			statement.setDate(p0, p1);
		}

		@Override
		public void setTime(int p0, Time p1) throws SQLException {
			statement.setTime(p0, p1);
		}

		@Override
		public void setTimestamp(int p0, Timestamp p1) throws SQLException {
			statement.setTimestamp(p0, p1);
		}

		@Override
		public void setAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
			statement.setAsciiStream(p0, p1, p2);
		}

		@Override
		public void setUnicodeStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
			statement.setUnicodeStream(p0, p1, p2);
		}

		@Override
		public void setBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
			statement.setBinaryStream(p0, p1, p2);
		}

		@Override
		public void clearParameters() throws SQLException {
			statement.clearParameters();
		}

		@Override
		public void setObject(int p0, Object p1, int p2) throws SQLException {
			statement.setObject(p0, p1, p2);
		}

		@Override
		public void setObject(int p0, Object p1) throws SQLException {
			statement.setObject(p0, p1);
		}

		@Override
		public boolean execute() throws SQLException {
			return statement.execute();
		}

		@Override
		public void addBatch() throws SQLException {
			statement.addBatch();
		}

		@Override
		public void setCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
			statement.setCharacterStream(p0, p1, p2);
		}

		@Override
		public void setRef(int p0, Ref p1) throws SQLException {
			statement.setRef(p0, p1);
		}

		@Override
		public void setBlob(int p0, Blob p1) throws SQLException {
			statement.setBlob(p0, p1);
		}

		@Override
		public void setClob(int p0, Clob p1) throws SQLException {
			statement.setClob(p0, p1);
		}

		@Override
		public void setArray(int p0, Array p1) throws SQLException {
			statement.setArray(p0, p1);
		}

		@Override
		public ResultSetMetaData getMetaData() throws SQLException {
			return statement.getMetaData();
		}

		@Override
		public void setDate(int p0, Date p1, java.util.Calendar p2) throws SQLException {
			statement.setDate(p0, p1, p2);
		}

		@Override
		public void setTime(int p0, Time p1, java.util.Calendar p2) throws SQLException {
			statement.setTime(p0, p1, p2);
		}

		@Override
		public void setTimestamp(int p0, Timestamp p1, java.util.Calendar p2) throws SQLException {
			statement.setTimestamp(p0, p1, p2);
		}

		@Override
		public void setNull(int p0, int p1, String p2) throws SQLException {
			statement.setNull(p0, p1, p2);
		}

		@Override
		public void setURL(int p0, java.net.URL p1) throws SQLException {
			statement.setURL(p0, p1);
		}

		@Override
		public ParameterMetaData getParameterMetaData() throws SQLException {
			return statement.getParameterMetaData();
		}

		@Override
		public void setRowId(int p0, RowId p1) throws SQLException {
			statement.setRowId(p0, p1);
		}

		@Override
		public void setNString(int p0, String p1) throws SQLException {
			statement.setNString(p0, p1);
		}

		@Override
		public void setNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
			statement.setNCharacterStream(p0, p1, p2);
		}

		@Override
		public void setNClob(int p0, NClob p1) throws SQLException {
			statement.setNClob(p0, p1);
		}

		@Override
		public void setClob(int p0, java.io.Reader p1, long p2) throws SQLException {
			statement.setClob(p0, p1, p2);
		}

		@Override
		public void setBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
			statement.setBlob(p0, p1, p2);
		}

		@Override
		public void setNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
			statement.setNClob(p0, p1, p2);
		}

		@Override
		public void setSQLXML(int p0, SQLXML p1) throws SQLException {
			statement.setSQLXML(p0, p1);
		}

		@Override
		public void setObject(int p0, Object p1, int p2, int p3) throws SQLException {
			statement.setObject(p0, p1, p2, p3);
		}

		@Override
		public void setAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
			statement.setAsciiStream(p0, p1, p2);
		}

		@Override
		public void setBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
			statement.setBinaryStream(p0, p1, p2);
		}

		@Override
		public void setCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
			statement.setCharacterStream(p0, p1, p2);
		}

		@Override
		public void setAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
			statement.setAsciiStream(p0, p1);
		}

		@Override
		public void setBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
			statement.setBinaryStream(p0, p1);
		}

		@Override
		public void setCharacterStream(int p0, java.io.Reader p1) throws SQLException {
			statement.setCharacterStream(p0, p1);
		}

		@Override
		public void setNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
			statement.setNCharacterStream(p0, p1);
		}

		@Override
		public void setClob(int p0, java.io.Reader p1) throws SQLException {
			statement.setClob(p0, p1);
		}

		@Override
		public void setBlob(int p0, java.io.InputStream p1) throws SQLException {
			statement.setBlob(p0, p1);
		}

		@Override
		public void setNClob(int p0, java.io.Reader p1) throws SQLException {
			statement.setNClob(p0, p1);
		}

	}
}
