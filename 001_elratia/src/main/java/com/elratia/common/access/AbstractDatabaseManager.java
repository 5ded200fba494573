/*
 * Gives database-backed managers their JDBC plumbing: opening connections from a fixed URL,
 * preparing statements, running a parameterized count, and closing a connection, statement and
 * result set together. Every connection it opens is a WrappedConnection, whose prepareStatement
 * overloads return WrappedPreparedStatements. Each such statement reports that wrapper as its
 * connection, so closeConnection(stmt) reaches and closes the connection that was opened for it.
 * The one-argument preparing methods open one connection per statement; the caller then owns both
 * and must release them through closeConnection. A WrappedPreparedStatement keeps a set of
 * parameter indexes marked through defineUnicodeParm, and its setString sends those with
 * setNString instead of setString.
 */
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

	/**
	 * Used only at debug level, for failures while closing or while asking a statement for its
	 * connection; those failures are otherwise swallowed.
	 */
	private static final Logger logger = LogManager.getLogger(AbstractDatabaseManager.class);

	/**
	 * Names of the columns whose values are stored as Unicode (national character) data.  None of
	 * the product's tables declares such a column, so the set is empty.
	 */
	private static final Set<String> UNICODE_FIELDS = Collections.unmodifiableSet(new HashSet<String>());

	/**
	 * Fixed at construction and never null; each getConnection call hands it to DriverManager, so
	 * the driver registered for the URL decides how connections are obtained.
	 */
	private final String databaseURL;

	/** The encoding of the product's database fields; null when the product registers none. */
	protected EncodingManager encodingManager;

	/**
	 * Rejects a null URL here, so the failure shows at construction rather than at the first
	 * getConnection.
	 */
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
		// Wrapping here is what turns statements prepared on this connection into
		// WrappedPreparedStatements. A SQLException from DriverManager passes through as is, so no
		// wrapper exists when opening fails.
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
			// Converts the checked SQLException into the manager-level exception, keeping the
			// original as its cause; the message names the URL that failed.
			throw new ResourceUnavailableException("Unable to get a connection to the database " + databaseURL, ex);
		}
	}

	/**
	 * Prepares the statement on a connection of its own; closeConnection closes both.
	 */
	protected PreparedStatement getDefaultPreparedStmt(String sql) throws ResourceUnavailableException {
		// After this method returns, the connection opened here can only be reached through the
		// returned statement's getConnection, which is why closeConnection must be used to release
		// it.
		Connection con = getConnectionOrFail();
		try {
			return getDefaultPreparedStmt(sql, con);
		}
		catch (SQLException ex) {
			// If preparing fails, the caller never receives a statement and so could never close
			// this connection; it is closed here before the exception is rethrown.
			closeEm(con, null, null);
			throw new ResourceUnavailableException("Unable to prepare the statement " + sql, ex);
		}
	}

	/**
	 * Prepares the statement on the given connection.
	 */
	protected PreparedStatement getDefaultPreparedStmt(String sql, Connection con) throws SQLException {
		// When con is a WrappedConnection the result is a WrappedPreparedStatement; any other
		// Connection returns its driver's statement unchanged. The connection stays owned by the
		// caller, and nothing here closes it.
		return con.prepareStatement(sql);
	}

	/**
	 * Prepares a scrollable, read-only statement on a connection of its own, for the result sets
	 * that a DataSet reads.
	 */
	protected PreparedStatement getPreparedStmtForScrollableList(String sql) throws ResourceUnavailableException {
		Connection con = getConnectionOrFail();
		try {
			// TYPE_SCROLL_INSENSITIVE lets a reader move back and forth over the rows, and
			// CONCUR_READ_ONLY rules out updates through the result set. The three-argument
			// overload on WrappedConnection still wraps the statement.
			return con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		}
		catch (SQLException ex) {
			// The same release as in getDefaultPreparedStmt: the statement never reaches the
			// caller, so the connection is closed here.
			closeEm(con, null, null);
			throw new ResourceUnavailableException("Unable to prepare the statement " + sql, ex);
		}
	}

	/**
	 * Runs a SELECT COUNT(*) statement with the parameters bound in order, and returns the count.
	 */
	protected int doCount(String sql, Object[] parms) throws ResourceUnavailableException {
		// A failure to connect or to prepare leaves through getDefaultPreparedStmt, which has
		// already closed its connection. The try block below is therefore entered only with a
		// statement in hand.
		PreparedStatement stmt = getDefaultPreparedStmt(sql);
		ResultSet rs = null;
		try {
			// The null test in the loop condition lets parms be null, which means no parameters
			// are bound. JDBC numbers parameters from 1, so parms {"A", 5} binds "A" to the first
			// ? and 5 to the second; setObject leaves the choice of SQL type to the driver.
			for (int i = 0; parms != null && i < parms.length; i++) {
				stmt.setObject(i + 1, parms[i]);
			}
			rs = stmt.executeQuery();
			// A query that returns no row yields 0. Otherwise the first column of the first row is
			// read, and any further rows are ignored.
			return rs.next() ? rs.getInt(1) : 0;
		}
		catch (SQLException ex) {
			// The finally block below still runs after this throw, so the statement and its
			// connection are released on failure too.
			throw new ResourceUnavailableException("Unable to count the rows with " + sql, ex);
		}
		finally {
			// The result set is closed first, then the statement and its connection. This finally
			// runs on success and on both failure paths. rs is still null if executeQuery failed,
			// and closeEm skips a null.
			closeEm(null, null, rs);
			closeConnection(stmt);
		}
	}

	/**
	 * Closes the statement and its connection.
	 */
	protected void closeConnection(Statement stmt) {
		// Null is accepted, so callers can pass a statement variable that was never assigned.
		if (stmt == null) {
			return;
		}
		Connection con = null;
		try {
			// For a WrappedPreparedStatement this returns the WrappedConnection given at its
			// creation, and closing that wrapper closes the underlying connection.
			con = stmt.getConnection();
		}
		catch (SQLException ex) {
			// con stays null in this case, and closeEm then closes the statement alone.
			logger.debug("Unable to get the connection of a statement.", ex);
		}
		closeEm(con, stmt, null);
	}

	/**
	 * Closes whichever of the three is not null, ignoring errors.
	 */
	public static void closeEm(Connection con, Statement stmt, ResultSet rs) {
		// Closes in the reverse order of opening: result set, statement, connection. Each close
		// has its own try, so a failure on one is logged and the others are still closed; nothing
		// is thrown to the caller.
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
		// The lookup ignores the case of the argument: "name" is upper-cased to "NAME" before the
		// set is searched, so entries in the set must be upper-case to match. A null column name
		// returns false.
		return columnName != null && UNICODE_FIELDS.contains(columnName.toUpperCase());
	}

	/**
	 * A connection whose prepared statements are WrappedPreparedStatements.
	 */
	public static class WrappedConnection implements Connection {

		/**
		 * The driver's connection. Every method that does not prepare a statement forwards to it
		 * unchanged.
		 */
		private final Connection connection;

		public WrappedConnection(Connection connection) {
			this.connection = connection;
		}

		/**
		 * unwrap and isWrapperFor answer for the inner connection only; this wrapper adds nothing
		 * to them.
		 */
		@Override
		public <T> T unwrap(Class<T> iface) throws SQLException {
			return connection.unwrap(iface);
		}

		@Override
		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			return connection.isWrapperFor(iface);
		}

		/**
		 * Plain and callable statements are returned unwrapped, so Unicode parameter marks are
		 * available only on prepared statements.
		 */
		@Override
		public Statement createStatement() throws SQLException {
			return connection.createStatement();
		}

		@Override
		public PreparedStatement prepareStatement(String sql) throws SQLException {
			// Passes this wrapper, not the inner connection, so the statement's getConnection
			// leads back here and closing through it closes the real connection.
			return new WrappedPreparedStatement(this, connection.prepareStatement(sql));
		}

		@Override
		public CallableStatement prepareCall(String sql) throws SQLException {
			return connection.prepareCall(sql);
		}

		@Override
		public String nativeSQL(String sql) throws SQLException {
			return connection.nativeSQL(sql);
		}

		@Override
		public void setAutoCommit(boolean autoCommit) throws SQLException {
			connection.setAutoCommit(autoCommit);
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
			// Closing the wrapper closes the inner connection; this is the call that
			// closeConnection and closeEm reach.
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
		public void setReadOnly(boolean readOnly) throws SQLException {
			connection.setReadOnly(readOnly);
		}

		@Override
		public boolean isReadOnly() throws SQLException {
			return connection.isReadOnly();
		}

		@Override
		public void setCatalog(String catalog) throws SQLException {
			connection.setCatalog(catalog);
		}

		@Override
		public String getCatalog() throws SQLException {
			return connection.getCatalog();
		}

		@Override
		public void setTransactionIsolation(int level) throws SQLException {
			connection.setTransactionIsolation(level);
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
		public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
			return connection.createStatement(resultSetType, resultSetConcurrency);
		}

		@Override
		public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
			// The scrollable list statement comes through this overload, and the result-set type
			// and concurrency are passed on as given.
			return new WrappedPreparedStatement(this, connection.prepareStatement(sql, resultSetType, resultSetConcurrency));
		}

		@Override
		public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
			return connection.prepareCall(sql, resultSetType, resultSetConcurrency);
		}

		@Override
		public java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
			return connection.getTypeMap();
		}

		@Override
		public void setTypeMap(java.util.Map<String, Class<?>> map) throws SQLException {
			connection.setTypeMap(map);
		}

		@Override
		public void setHoldability(int holdability) throws SQLException {
			connection.setHoldability(holdability);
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
		public Savepoint setSavepoint(String name) throws SQLException {
			return connection.setSavepoint(name);
		}

		@Override
		public void rollback(Savepoint savepoint) throws SQLException {
			connection.rollback(savepoint);
		}

		@Override
		public void releaseSavepoint(Savepoint savepoint) throws SQLException {
			connection.releaseSavepoint(savepoint);
		}

		@Override
		public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
			return connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
		}

		@Override
		public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
			return new WrappedPreparedStatement(this, connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
		}

		@Override
		public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
			return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		}

		@Override
		public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
			// Statements that return generated keys are wrapped as well, so they also accept
			// defineUnicodeParm.
			return new WrappedPreparedStatement(this, connection.prepareStatement(sql, autoGeneratedKeys));
		}

		@Override
		public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
			return new WrappedPreparedStatement(this, connection.prepareStatement(sql, columnIndexes));
		}

		@Override
		public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
			return new WrappedPreparedStatement(this, connection.prepareStatement(sql, columnNames));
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
		public boolean isValid(int timeout) throws SQLException {
			return connection.isValid(timeout);
		}

		@Override
		public void setClientInfo(String name, String value) throws SQLClientInfoException {
			connection.setClientInfo(name, value);
		}

		@Override
		public void setClientInfo(java.util.Properties properties) throws SQLClientInfoException {
			connection.setClientInfo(properties);
		}

		@Override
		public String getClientInfo(String name) throws SQLException {
			return connection.getClientInfo(name);
		}

		@Override
		public java.util.Properties getClientInfo() throws SQLException {
			return connection.getClientInfo();
		}

		@Override
		public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
			return connection.createArrayOf(typeName, elements);
		}

		@Override
		public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
			return connection.createStruct(typeName, attributes);
		}

		@Override
		public void setSchema(String schema) throws SQLException {
			connection.setSchema(schema);
		}

		@Override
		public String getSchema() throws SQLException {
			return connection.getSchema();
		}

		@Override
		public void abort(java.util.concurrent.Executor executor) throws SQLException {
			connection.abort(executor);
		}

		@Override
		public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
			connection.setNetworkTimeout(executor, milliseconds);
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

		/**
		 * Returned by getConnection. It is set by the creator, which is normally the
		 * WrappedConnection that prepared the statement.
		 */
		private final Connection connection;

		/**
		 * The driver's statement; it receives every call, with setString possibly redirected to
		 * setNString.
		 */
		private final PreparedStatement statement;

		/**
		 * Holds 1-based parameter indexes. Marks are never removed, so they last for the
		 * statement's whole life, across clearParameters and across batches.
		 */
		private final Set<Integer> unicodeParms = new HashSet<Integer>();

		public WrappedPreparedStatement(Connection connection, PreparedStatement statement) {
			this.connection = connection;
			this.statement = statement;
		}

		/**
		 * Marks the parameter as one that holds the Unicode column fieldName.
		 */
		public void defineUnicodeParm(int parameterIndex, String fieldName) {
			// Marking the same index twice has no further effect, since the marks form a set. A
			// mark changes only later setString calls, so it must be made before the value is
			// bound.
			unicodeParms.add(parameterIndex);
		}

		@Override
		public <T> T unwrap(Class<T> iface) throws SQLException {
			return statement.unwrap(iface);
		}

		@Override
		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			return statement.isWrapperFor(iface);
		}

		@Override
		public ResultSet executeQuery(String sql) throws SQLException {
			return statement.executeQuery(sql);
		}

		@Override
		public int executeUpdate(String sql) throws SQLException {
			return statement.executeUpdate(sql);
		}

		/**
		 * Closes only the driver's statement and leaves its connection open. That is why
		 * closeConnection fetches the connection and closes it too.
		 */
		@Override
		public void close() throws SQLException {
			statement.close();
		}

		@Override
		public int getMaxFieldSize() throws SQLException {
			return statement.getMaxFieldSize();
		}

		@Override
		public void setMaxFieldSize(int max) throws SQLException {
			statement.setMaxFieldSize(max);
		}

		@Override
		public int getMaxRows() throws SQLException {
			return statement.getMaxRows();
		}

		@Override
		public void setMaxRows(int max) throws SQLException {
			statement.setMaxRows(max);
		}

		@Override
		public void setEscapeProcessing(boolean enable) throws SQLException {
			statement.setEscapeProcessing(enable);
		}

		@Override
		public int getQueryTimeout() throws SQLException {
			return statement.getQueryTimeout();
		}

		@Override
		public void setQueryTimeout(int seconds) throws SQLException {
			statement.setQueryTimeout(seconds);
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
		public void setCursorName(String name) throws SQLException {
			statement.setCursorName(name);
		}

		@Override
		public boolean execute(String sql) throws SQLException {
			return statement.execute(sql);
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
		public void setFetchDirection(int direction) throws SQLException {
			statement.setFetchDirection(direction);
		}

		@Override
		public int getFetchDirection() throws SQLException {
			return statement.getFetchDirection();
		}

		@Override
		public void setFetchSize(int rows) throws SQLException {
			statement.setFetchSize(rows);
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
		public void addBatch(String sql) throws SQLException {
			statement.addBatch(sql);
		}

		@Override
		public void clearBatch() throws SQLException {
			statement.clearBatch();
		}

		@Override
		public int[] executeBatch() throws SQLException {
			return statement.executeBatch();
		}

		/**
		 * Returns the stored connection rather than asking the driver's statement, so callers see
		 * the wrapper.
		 */
		@Override
		public Connection getConnection() throws SQLException {
			return connection;
		}

		@Override
		public boolean getMoreResults(int current) throws SQLException {
			return statement.getMoreResults(current);
		}

		@Override
		public ResultSet getGeneratedKeys() throws SQLException {
			return statement.getGeneratedKeys();
		}

		@Override
		public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
			return statement.executeUpdate(sql, autoGeneratedKeys);
		}

		@Override
		public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
			return statement.executeUpdate(sql, columnIndexes);
		}

		@Override
		public int executeUpdate(String sql, String[] columnNames) throws SQLException {
			return statement.executeUpdate(sql, columnNames);
		}

		@Override
		public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
			return statement.execute(sql, autoGeneratedKeys);
		}

		@Override
		public boolean execute(String sql, int[] columnIndexes) throws SQLException {
			return statement.execute(sql, columnIndexes);
		}

		@Override
		public boolean execute(String sql, String[] columnNames) throws SQLException {
			return statement.execute(sql, columnNames);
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
		public void setPoolable(boolean poolable) throws SQLException {
			statement.setPoolable(poolable);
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

		/**
		 * Executes with whatever has been bound; the Unicode choice was already made when each
		 * value was set.
		 */
		@Override
		public ResultSet executeQuery() throws SQLException {
			return statement.executeQuery();
		}

		@Override
		public int executeUpdate() throws SQLException {
			return statement.executeUpdate();
		}

		@Override
		public void setNull(int parameterIndex, int sqlType) throws SQLException {
			statement.setNull(parameterIndex, sqlType);
		}

		@Override
		public void setBoolean(int parameterIndex, boolean x) throws SQLException {
			statement.setBoolean(parameterIndex, x);
		}

		@Override
		public void setByte(int parameterIndex, byte x) throws SQLException {
			statement.setByte(parameterIndex, x);
		}

		@Override
		public void setShort(int parameterIndex, short x) throws SQLException {
			statement.setShort(parameterIndex, x);
		}

		@Override
		public void setInt(int parameterIndex, int x) throws SQLException {
			statement.setInt(parameterIndex, x);
		}

		@Override
		public void setLong(int parameterIndex, long x) throws SQLException {
			statement.setLong(parameterIndex, x);
		}

		@Override
		public void setFloat(int parameterIndex, float x) throws SQLException {
			statement.setFloat(parameterIndex, x);
		}

		@Override
		public void setDouble(int parameterIndex, double x) throws SQLException {
			statement.setDouble(parameterIndex, x);
		}

		@Override
		public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws SQLException {
			statement.setBigDecimal(parameterIndex, x);
		}

		/**
		 * For example, after defineUnicodeParm(2, "TITLE"), setString(2, "abc") becomes
		 * setNString(2, "abc"), while setString(1, "x") stays setString. A null value takes the
		 * same route, decided by its index.
		 */
		@Override
		public void setString(int parameterIndex, String x) throws SQLException {
			if (unicodeParms.contains(parameterIndex)) {
				statement.setNString(parameterIndex, x);
			}
			else {
				statement.setString(parameterIndex, x);
			}
		}

		@Override
		public void setBytes(int parameterIndex, byte[] x) throws SQLException {
			statement.setBytes(parameterIndex, x);
		}

		@Override
		public void setDate(int parameterIndex, Date x) throws SQLException {
			statement.setDate(parameterIndex, x);
		}

		@Override
		public void setTime(int parameterIndex, Time x) throws SQLException {
			statement.setTime(parameterIndex, x);
		}

		@Override
		public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
			statement.setTimestamp(parameterIndex, x);
		}

		@Override
		public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
			statement.setAsciiStream(parameterIndex, x, length);
		}

		@Override
		public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
			statement.setUnicodeStream(parameterIndex, x, length);
		}

		@Override
		public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
			statement.setBinaryStream(parameterIndex, x, length);
		}

		/**
		 * Clears only the driver's bound values; the unicodeParms marks stay.
		 */
		@Override
		public void clearParameters() throws SQLException {
			statement.clearParameters();
		}

		@Override
		public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
			statement.setObject(parameterIndex, x, targetSqlType);
		}

		@Override
		public void setObject(int parameterIndex, Object x) throws SQLException {
			// Only setString consults the marks. A value bound here, even a String at a marked
			// index, goes straight to the driver's setObject.
			statement.setObject(parameterIndex, x);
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
		public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException {
			statement.setCharacterStream(parameterIndex, reader, length);
		}

		@Override
		public void setRef(int parameterIndex, Ref x) throws SQLException {
			statement.setRef(parameterIndex, x);
		}

		@Override
		public void setBlob(int parameterIndex, Blob x) throws SQLException {
			statement.setBlob(parameterIndex, x);
		}

		@Override
		public void setClob(int parameterIndex, Clob x) throws SQLException {
			statement.setClob(parameterIndex, x);
		}

		@Override
		public void setArray(int parameterIndex, Array x) throws SQLException {
			statement.setArray(parameterIndex, x);
		}

		@Override
		public ResultSetMetaData getMetaData() throws SQLException {
			return statement.getMetaData();
		}

		@Override
		public void setDate(int parameterIndex, Date x, java.util.Calendar cal) throws SQLException {
			statement.setDate(parameterIndex, x, cal);
		}

		@Override
		public void setTime(int parameterIndex, Time x, java.util.Calendar cal) throws SQLException {
			statement.setTime(parameterIndex, x, cal);
		}

		@Override
		public void setTimestamp(int parameterIndex, Timestamp x, java.util.Calendar cal) throws SQLException {
			statement.setTimestamp(parameterIndex, x, cal);
		}

		@Override
		public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
			statement.setNull(parameterIndex, sqlType, typeName);
		}

		@Override
		public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
			statement.setURL(parameterIndex, x);
		}

		@Override
		public ParameterMetaData getParameterMetaData() throws SQLException {
			return statement.getParameterMetaData();
		}

		@Override
		public void setRowId(int parameterIndex, RowId x) throws SQLException {
			statement.setRowId(parameterIndex, x);
		}

		/**
		 * Always sends national character data, whether or not the index was marked.
		 */
		@Override
		public void setNString(int parameterIndex, String value) throws SQLException {
			statement.setNString(parameterIndex, value);
		}

		@Override
		public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException {
			statement.setNCharacterStream(parameterIndex, value, length);
		}

		@Override
		public void setNClob(int parameterIndex, NClob value) throws SQLException {
			statement.setNClob(parameterIndex, value);
		}

		@Override
		public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
			statement.setClob(parameterIndex, reader, length);
		}

		@Override
		public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
			statement.setBlob(parameterIndex, inputStream, length);
		}

		@Override
		public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
			statement.setNClob(parameterIndex, reader, length);
		}

		@Override
		public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
			statement.setSQLXML(parameterIndex, xmlObject);
		}

		@Override
		public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
			statement.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
		}

		@Override
		public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
			statement.setAsciiStream(parameterIndex, x, length);
		}

		@Override
		public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
			statement.setBinaryStream(parameterIndex, x, length);
		}

		@Override
		public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
			statement.setCharacterStream(parameterIndex, reader, length);
		}

		@Override
		public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
			statement.setAsciiStream(parameterIndex, x);
		}

		@Override
		public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
			statement.setBinaryStream(parameterIndex, x);
		}

		@Override
		public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
			statement.setCharacterStream(parameterIndex, reader);
		}

		@Override
		public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException {
			statement.setNCharacterStream(parameterIndex, value);
		}

		@Override
		public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
			statement.setClob(parameterIndex, reader);
		}

		@Override
		public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
			statement.setBlob(parameterIndex, inputStream);
		}

		/**
		 * Like the other setters apart from setString, this forwards unchanged and does not look
		 * at the Unicode marks.
		 */
		@Override
		public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
			statement.setNClob(parameterIndex, reader);
		}

	}
}
