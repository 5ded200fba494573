package com.elratia.common.access;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ErrorList;
import com.elratia.common.core.access.ErrorTable;
import com.elratia.common.core.access.ExceptionErrorList;
import com.elratia.common.core.access.dataset.DataSetWithAttributes;
import com.elratia.common.core.filter.AbsoluteSortField;
import com.elratia.common.core.filter.AbstractFilterField;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterField;
import com.elratia.common.core.filter.FilterFieldConstants;
import com.elratia.common.core.filter.FilterFieldString;
import com.elratia.common.core.filter.FilterFieldTimestamp;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.xml.XMLUtil;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class parses an XML document containing data about the mapping of information into classes and loads the data
 * into an internal tree structure. Since it uses reflection for the actual translation, it's relatively slow but it
 * does allow runtime configuration changes simply by changing the XML.
 * <P>
 * A sample structure for the XML document would be something similar to the following:
 * 
 * 
 * <PRE>
 * +-- database-mappings
 *    |
 *    +-- association (class=&lt;class name to map to&gt; ) (table=&lt;table/file name to map to&gt; )
 *          |
 *          +-- mapping (field=&lt;field to map from&gt) (method=&lt;method signature to map to&gt) (type=&lt;type of var to map to&gt)
 * </PRE>
 */
public class SQLManagerHelper {

    protected Hashtable<String, MagicalAssociation> associationTable = new Hashtable<String, MagicalAssociation>();
    private String filename;
    private static final Logger logger = LogManager.getLogger(SQLManagerHelper.class);

    protected static final Method NULL_METHOD;

    static {
        Method[] methodArray = SQLManagerHelper.class.getMethods();
        // Any public method of this class serves as the marker, because only its identity is ever
        // compared. It is stored in the getter/setter caches to mean "looked up, not found", so
        // the lookup is not repeated.
        NULL_METHOD = methodArray[0];
    }

    /**
     * Separator placed between the table name and the column name in the select aliases, so the mapping for a column
     * can be found from the column name of the ResultSet.
     */
    private static final String TABLE_COLUMN_SEPARATOR = "_Z_Z_";

    /**
     * Builds a new SQLManagerHelper with the specified filename. This is shorthand call to
     * SQLManagerHelper(filename, false, null);
     */
    public SQLManagerHelper(String filename) throws IOException {
        this(filename, false, null);
    }

    /**
     * Constructs a new instance of SQLManagerHelper and loads the XML structures, which maps the business objects
     * specified through 'association' tags in the XML.
     * 
     * @param filename Name of the file off the local filesystem or from the classpath to be loaded.
     * @param isResourceName Flag that is set to true to indicate the filename is a resource name.
     * @param classloader ClassLoader to use to load the resource.
     */
    public SQLManagerHelper(String filename, boolean isResourceName, ClassLoader classloader) throws IOException {
        Document doc = loadXMLFile(filename, isResourceName, classloader);
        parseDocument(doc);
        this.filename = filename;
    }

    /**
     * Constructs a new instance of SQLManagerHelper using a pre-existing XML Document. The SQLManagerHelper assumes the
     * Document has been completely loaded and is valid.
     */
    public SQLManagerHelper(Document doc) throws IOException {
        parseDocument(doc);
        this.filename = "[internal document]";
    }

    public SortField[] buildGenericSortFields(Object busobj) {
        if (busobj == null) {
            throw new NullPointerException("The object passed in was null.");
        }

        MagicalAssociation assoc = lookupAssociation(busobj.getClass());
        if (assoc == null) {
            throw new NullPointerException("The file " + this.filename + " does not contain a mapping for "
                    + busobj.getClass().getName());
        }

        MagicalMapping[] mappings = assoc.listMappings();
        if (mappings == null) {
            throw new NullPointerException("The file " + this.filename + " contains an empty mapping for "
                    + busobj.getClass().getName());
        }

        ArrayList<GenericSortField> fieldList = new ArrayList<GenericSortField>();

        for (int i = 0; i < mappings.length; i++) {
            if (!mappings[i].isIgnored() && mappings[i].isSortField()) {
                // Sort fields are built with the mapping's sort key and a second argument of 0.
                fieldList.add(new GenericSortField(mappings[i].getSortKey(), SortField.SORT_ASCENDING));
            }
        }

        SortField[] array = new SortField[fieldList.size()];
        fieldList.toArray(array);

        return array;
    }

    public FilterField[] buildGenericFilterFields(Object busobj) {
        return buildGenericFilterFields(busobj, null);
    }

    public FilterField[] buildGenericFilterFields(Object busobj, ResourceBundleHandler rbh) {
        if (busobj == null) {
            throw new NullPointerException("The object passed in was null.");
        }

        MagicalAssociation assoc = lookupAssociation(busobj.getClass());
        if (assoc == null) {
            throw new NullPointerException("The file " + this.filename + " does not contain a mapping for "
                    + busobj.getClass().getName());
        }

        MagicalMapping[] mappings = assoc.listMappings();
        if (mappings == null) {
            throw new NullPointerException("The file " + this.filename + " contains an empty mapping for "
                    + busobj.getClass().getName());
        }

        ArrayList<FilterField> fieldList = new ArrayList<FilterField>();

        for (int i = 0; i < mappings.length; i++) {
            if (!mappings[i].isIgnored() && mappings[i].isFilterField()) {
                Method method = resolveGetter(busobj.getClass(), mappings[i]);
                if (method != null) {
                    String fieldName = method.getName();

                    String displayName = mappings[i].getFilterField();

                    // A display name starting with "RBH:" in any case is a resource key. The
                    // four-character prefix is dropped, and if the key is missing the bare key is
                    // shown.
                    if (rbh != null && displayName != null && displayName.toUpperCase().startsWith("RBH:")) {
                        // We want to look up the field name in the resource bundle.
                        displayName = displayName.substring(4);
                        try {
                            displayName = rbh.getText(displayName);
                        } catch (MissingResourceException mre) {
                            // Just go with the key for the display name.
                        }
                    }

                    // Primary-key fields are marked as required values in the filter.
                    boolean requiredValue = mappings[i].isPrimaryKey();

                    String methodParameterType = mappings[i].getParameterType();

                    Class paramClass = null;

                    try {
                        // If the type cannot be resolved, the field is treated as a String filter.
                        paramClass = resolveClass(methodParameterType);
                    } catch (Exception ex) {
                        logger.debug("Unable to resolve parameter class " + methodParameterType, ex);
                        paramClass = String.class;
                    }

                    Object o = null;

                    // Any java.util.Date subtype becomes a timestamp filter. Everything else
                    // becomes a string filter.
                    if (Date.class.isAssignableFrom(paramClass)) {
                        o = new FilterFieldTimestamp(displayName, fieldName, 4);
                    } else {
                        o = new FilterFieldString(displayName, fieldName, 1000, requiredValue, true, 0);
                    }

                    fieldList.add((FilterField) o);

                }
            }
        }

        FilterField[] array = new FilterField[fieldList.size()];
        fieldList.toArray(array);
        // Filter fields are returned in display-name order, not mapping order.
        Arrays.sort(array, AbstractFilterField.DISPLAY_NAME_COMPARATOR);

        return array;
    }

    /**
     * Helper method to count how many rows in the table related to the business object match the object's primary
     * keys.
     * 
     * @param con Connection to count from
     * @param busobj Business Object of the class to interrogate for mappings
     * @param dbName Database schema to use
     * @return the number of matching rows, or -1 if no count was returned.
     */
    public int countObject(Connection con, Object busobj, String dbName) throws SQLException, DataException {
        if (con == null) {
            throw new NullPointerException("The connection passed in was null");
        }

        if (busobj == null) {
            throw new NullPointerException("The object passed in was null");
        }

        MagicalAssociation assoc = lookupAssociation(busobj.getClass());
        if (assoc == null) {
            throw new NullPointerException("The file " + this.filename + " does not contain a mapping for "
                    + busobj.getClass().getName());
        }

        // Extract all the table columns mapped
        MagicalMapping[] mappings = assoc.listMappings();
        if (mappings == null) {
            throw new NullPointerException("The file " + this.filename + " contains an empty mapping for "
                    + busobj.getClass().getName());
        }

        // These are the columns used in the WHERE clause.
        ArrayList<String> whereList = new ArrayList<String>();
        // This is the java methods used to obtain the WHERE values.
        ArrayList<MagicalMapping> whereMethodList = new ArrayList<MagicalMapping>();

        // Make sure the count is done on one table only.
        String countTableName = null;

        for (int i = 0; i < mappings.length; i++) {
            // Grab the table name from the mapping (since a business object can have multiple tables).
            String tableName = mappings[i].getTableName();
            if (tableName == null) {
                tableName = assoc.getTableName();
            }

            // The schema prefix is added only for a non-empty dbName. For example, "LIB" and "EMP"
            // give "LIB.EMP".
            String fullyQualifiedTableName = dbName + "." + tableName;
            if (dbName == null || dbName.length() == 0) {
                fullyQualifiedTableName = tableName;
            }

            // All mappings, including ignored ones, must resolve to the same qualified table. A
            // second table makes the count fail.
            if (countTableName == null) {
                countTableName = fullyQualifiedTableName;
            } else {
                if (!countTableName.equals(fullyQualifiedTableName)) {
                    throw new SQLException("The object " + busobj.getClass().getName()
                            + " is trying to count data in two different  tables: " + tableName + " and "
                            + countTableName);
                }
            }

            String columnName = mappings[i].getColumnName();

            if (mappings[i].isPrimaryKey()) {
                whereList.add(columnName);
                whereMethodList.add(mappings[i]);
            }
        }

        // Without a primary key there is nothing to count by, so the method refuses instead of
        // counting the whole table.
        if (whereList.size() == 0) {
            throw new SQLException("Unable to compose the Count-WHERE clause for object "
                    + busobj.getClass().getName());
        }

        StringBuffer sb = new StringBuffer();

        sb.append("select count(*) from ");
        sb.append(countTableName);
        sb.append(" where ");
        for (int i = 0; i < whereList.size(); i++) {
            if (i > 0) {
                sb.append(" and ");
            }
            sb.append(whereList.get(i));
            sb.append("= ?");
        }

        String sql = sb.toString();

        if (logger.isTraceEnabled()) {
            logger.trace("SQL is: " + sql);
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        String methodName = null;

        int count = -1;

        try {
            ps = con.prepareStatement(sql);

            // Process WHERE clause fields.
            for (int i = 0; i < whereMethodList.size(); i++) {
                MagicalMapping mapping = whereMethodList.get(i);

                methodName = mapping.getMethodName();

                Method method = resolveGetter(busobj.getClass(), mapping);
                if (method == null) {
                    throw new NullPointerException("Cannot find a 'getter' for " + methodName);
                }

                methodName = method.getName();
                Object value = invokeMethod(busobj, mapping);

                if (logger.isTraceEnabled()) {
                    String valueClassName = "";
                    if (value != null) {
                        valueClassName = value.getClass().getName() + ": ";
                    }
                    logger.trace("Setting parameter # " + (i + 1) + " = " + valueClassName + value);
                }
                // Parameters are bound in the order the primary-key columns were appended to the
                // WHERE clause.
                ps.setObject(i + 1, value);
            }

            rs = ps.executeQuery();

            // count stays -1 if the query returns no row.
            if (rs.next()) {
                count = rs.getInt(1);
            }

        } catch (InvocationTargetException ex) {
            SQLException sqlEx = new SQLException("Unable to invoke the method " + methodName + " on object "
                    + busobj.getClass().getName());
            sqlEx.initCause(ex);
            throw sqlEx;
        } catch (IllegalAccessException ex) {
            SQLException sqlEx = new SQLException("Unable to invoke the method " + methodName + " on object "
                    + busobj.getClass().getName());
            sqlEx.initCause(ex);
            throw sqlEx;
        } finally {
            // Only the statement and ResultSet are closed. The connection stays with the caller.
            AbstractDatabaseManager.closeEm(null, ps, rs);
        }

        return count;

    }

    /**
     * Helper method to delete the specified object. The business object's primary keys are examined to create a
     * WHERE-clause and values are bound from getter calls on the business object. This method cannot handle a business
     * object that spans multiple tables.
     * 
     * @param con Connection to update
     * @param busobj Business Object of the class to interrogate for mappings
     * @param dbName Database schema to use
     * @return the number of rows deleted.
     * @throws SQLException Thrown if more than one table is designated for this business object, among other things
     */
    public int deleteObject(Connection con, Object busobj, String dbName) throws SQLException, DataException {
        if (con == null) {
            throw new NullPointerException("The connection passed in was null");
        }

        if (busobj == null) {
            throw new NullPointerException("The object passed in was null");
        }

        MagicalAssociation assoc = lookupAssociation(busobj.getClass());
        if (assoc == null) {
            throw new NullPointerException("The file " + this.filename + " does not contain a mapping for "
                    + busobj.getClass().getName());
        }

        // Extract all the table columns mapped
        MagicalMapping[] mappings = assoc.listMappings();
        if (mappings == null) {
            throw new NullPointerException("The file " + this.filename + " contains an empty mapping for "
                    + busobj.getClass().getName());
        }

        // These are the columns used in the WHERE clause.
        ArrayList<String> whereList = new ArrayList<String>();
        // This is the java methods used to obtain the WHERE values.
        ArrayList<MagicalMapping> whereMethodList = new ArrayList<MagicalMapping>();

        // Make sure the delete is done on one table only.
        String deleteTableName = null;

        for (int i = 0; i < mappings.length; i++) {
            // Grab the table name from the mapping (since a business object can have multiple tables).
            String tableName = mappings[i].getTableName();
            if (tableName == null) {
                tableName = assoc.getTableName();
            }

            String fullyQualifiedTableName = dbName + "." + tableName;
            if (dbName == null || dbName.length() == 0) {
                fullyQualifiedTableName = tableName;
            }

            if (deleteTableName == null) {
                deleteTableName = fullyQualifiedTableName;
            } else {
                if (!deleteTableName.equals(fullyQualifiedTableName)) {
                    throw new SQLException("The object " + busobj.getClass().getName()
                            + " is trying to delete data in two different  tables: " + tableName + " and "
                            + deleteTableName);
                }
            }

            String columnName = mappings[i].getColumnName();

            if (mappings[i].isPrimaryKey()) {
                whereList.add(columnName);
                whereMethodList.add(mappings[i]);
            }
        }

        // A delete is never issued without a primary-key WHERE clause, so it cannot remove every
        // row.
        if (whereList.size() == 0) {
            throw new SQLException("Unable to compose the Delete-WHERE clause for object "
                    + busobj.getClass().getName());
        }

        StringBuffer sb = new StringBuffer();

        sb.append("delete from ");
        sb.append(deleteTableName);
        sb.append(" where ");
        for (int i = 0; i < whereList.size(); i++) {
            if (i > 0) {
                sb.append(" and ");
            }
            sb.append(whereList.get(i));
            sb.append("= ?");
        }

        String sql = sb.toString();

        if (logger.isTraceEnabled()) {
            logger.trace("SQL is: " + sql);
        }

        PreparedStatement ps = null;
        String methodName = null;

        int rowsUpdated = -1;

        try {
            ps = con.prepareStatement(sql);

            // Process WHERE clause fields.
            for (int i = 0; i < whereMethodList.size(); i++) {
                MagicalMapping mapping = whereMethodList.get(i);

                methodName = mapping.getMethodName();

                Method method = resolveGetter(busobj.getClass(), mapping);
                if (method == null) {
                    throw new NullPointerException("Cannot find a 'getter' for " + methodName);
                }

                methodName = method.getName();
                Object value = invokeMethod(busobj, mapping);

                if (logger.isTraceEnabled()) {
                    String valueClassName = "";
                    if (value != null) {
                        valueClassName = value.getClass().getName() + ": ";
                    }
                    logger.trace("Setting parameter # " + (i + 1) + " = " + valueClassName + value);
                }
                ps.setObject(i + 1, value);
            }

            rowsUpdated = ps.executeUpdate();

        } catch (InvocationTargetException ex) {
            // The message carries the getter name that was last being resolved.
            throw new SQLException("Unable to invoke the method " + methodName + " on object "
                    + busobj.getClass().getName());
        } catch (IllegalAccessException ex) {
            throw new SQLException("Unable to invoke the method " + methodName + " on object "
                    + busobj.getClass().getName());
        } finally {
            AbstractDatabaseManager.closeEm(null, ps, null);
        }

        return rowsUpdated;

    }

    protected void doInsert(Object busobj, String dbName, MagicalMapping[] array, Connection con) throws SQLException {
        doInsert(new Object[] { busobj }, dbName, array, con);
    }

    protected void doInsert(Object[] busobjArray, String dbName, MagicalMapping[] mappings, Connection con)
            throws SQLException {
        if (busobjArray.length == 0) {
            return;
        }

        // The target table is taken from the first mapping. Every other used mapping must name the
        // same table, which is checked below.
        String tableName = mappings[0].getTableName();

        StringBuffer sbFields = new StringBuffer();
        StringBuffer sbPlaceHolders = new StringBuffer();

        boolean containsAutoIncrementField = false;
        int fieldsUsed = 0;

        for (int i = 0; i < mappings.length; i++) {
            // Skip rules here must match the binding loop below. Otherwise placeholder positions
            // and bound values get out of step.
            if (mappings[i].isIgnored() || mappings[i].isIgnoredOnSave()) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Skipping column " + mappings[i].getColumnName() + " because it's marked as 'ignore'.");
                }
                continue;
            }

            if (mappings[i].isAutoIncrement()) {
                // Don't insert a value into an autoincrement field.
                if (logger.isTraceEnabled()) {
                    logger.trace("Skipping column " + mappings[i].getColumnName()
                            + " because it's marked as 'autoincrement'.");
                }
                // Auto-increment columns are left out of the insert. The database supplies their
                // values, and these are read back after each row.
                containsAutoIncrementField = true;
                continue;
            }

            if (fieldsUsed > 0) {
                sbFields.append(", ");
                sbPlaceHolders.append(", ");
            }

            sbFields.append(mappings[i].getColumnName());
            sbPlaceHolders.append("?");

            // The table check runs only for columns that are actually inserted. Ignored and
            // auto-increment mappings may name other tables.
            if (!tableName.equals(mappings[i].getTableName())) {
                throw new IllegalStateException("Element " + i
                        + " in the mapping array refers to a  different table than the previous mappings.");
            }

            fieldsUsed++;
        }

        // "Insert into tableName (blah) values (b,l,a,h)
        StringBuffer sbSql = new StringBuffer();
        sbSql.append("insert into ");
        if (dbName != null && dbName.length() > 0) {
            sbSql.append(dbName);
            sbSql.append('.');
        }
        sbSql.append(tableName);
        sbSql.append(" (");
        sbSql.append(sbFields.toString());
        sbSql.append(") values (");
        sbSql.append(sbPlaceHolders.toString());
        sbSql.append(")");

        String sqlText = sbSql.toString();

        if (logger.isTraceEnabled()) {
            logger.trace("Generated SQL= " + sqlText);
        }

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // Generated keys are requested so auto-increment values can be copied back into each
            // object.
            ps = con.prepareStatement(sqlText, Statement.RETURN_GENERATED_KEYS);

            int rowsUpdated = 0;

            for (int j = 0; j < busobjArray.length; j++) {
                Object busobj = busobjArray[j];

                Class<? extends Object> clazz = busobj.getClass();

                int paramIndex = 0;

                for (int i = 0; i < mappings.length; i++) {
                    // This repeats the skip rules of the SQL-building loop, so paramIndex counts
                    // exactly the placeholders written there.
                    if (mappings[i].isIgnored() || mappings[i].isAutoIncrement() || mappings[i].isIgnoredOnSave()) {
                        continue;
                    }

                    paramIndex++;

                    String colName = mappings[i].getColumnName();

                    // Set a flag to use Unicode getters when storing the data.
                    if (AbstractDatabaseManager.isUnicodeField(colName)
                            && ps instanceof AbstractDatabaseManager.WrappedPreparedStatement) {
                        AbstractDatabaseManager.WrappedPreparedStatement wps = (AbstractDatabaseManager.WrappedPreparedStatement) ps;

                        wps.defineUnicodeParm(paramIndex, colName);
                    }

                    String methodName = mappings[i].getMethodName();

                    try {
                        Object value = invokeMethod(busobj, mappings[i]);

                        if (value == null) {
                            // Check for NULL values.
                            ParameterMetaData pmd = null;
                            int sqlType = -1;

                            try {
                                // Binding NULL uses the SQL type reported by the driver. If the
                                // driver cannot report it, a substitute value is bound instead.
                                pmd = ps.getParameterMetaData();
                                sqlType = pmd.getParameterType(paramIndex);

                                if (logger.isTraceEnabled()) {
                                    logger.trace("Plugging in NULL sql type # " + sqlType);
                                }

                                ps.setNull(paramIndex, sqlType);
                            } catch (Exception ex) {
                                // Just guess the NULL value based on the parameter type at this point.
                                value = guessSqlNullValue(mappings[i]);
                            }
                        }

                        if (value != null) {
                            if (logger.isTraceEnabled()) {
                                logger.trace("Plugging in " + methodName + " value (" + value.getClass().getName()
                                        + ") = " + value);
                            }

                            // Byte arrays are bound with setBytes.
                            if (value.getClass() == byte[].class) {
                                byte[] byteArray = (byte[]) value;

                                ps.setBytes(paramIndex, byteArray);
                            } else {
                                ps.setObject(paramIndex, value);
                            }
                        }
                    } catch (Exception ex) {
                        String message = "Unable to get/use the value from the 'getter' method for " + methodName
                                + " from object " + clazz.getName();

                        logger.debug(message, ex);

                        // Any failure reading or binding a value is wrapped as SQLException, and
                        // the getter method name is kept in the message.
                        SQLException sqlex = new SQLException(message);
                        sqlex.initCause(ex);
                        throw sqlex;
                    }

                }

                // The statement is run once per object. Earlier rows of the batch stay inserted if
                // a later one fails.
                ps.execute();
                rowsUpdated = ps.getUpdateCount();

                // Each execution must affect exactly one row. Any other count aborts the remaining
                // objects.
                if (rowsUpdated != 1) {
                    throw new SQLException("The insert affected " + rowsUpdated + " rows. It should have been 1.");
                }

                if (containsAutoIncrementField) {
                    // Retrieve the newly inserted auto-increment value(s)
                    rs = ps.getGeneratedKeys();
                    // Keys are copied back only when a generated-key row exists. The ResultSet is
                    // closed before the next object reuses the variable.
                    if (rs.next()) {
                        saveAutoIncrementValues(busobj, rs);
                    }
                    rs.close();
                }
            }
        } finally {
            // The Connection is left open for the caller.
            AbstractDatabaseManager.closeEm(null, ps, rs);
        }
    }

    /**
     * Make a knowledgeable guess as to what NULL string value should be used in a parameter, based on the mapping's
     * parameter type.
     */
    private String guessSqlNullValue(MagicalMapping mapping) {
        String type = mapping.getParameterType();

        // The match is by type-name suffix, so both "String" and "java.lang.String" give the empty
        // string.
        if (type.endsWith("String") || type.equals("byte[]") || type.equals("char")) {
            return "";
        } else {
            return "0";
        }
    }

    /**
     * This implementation assumes there is at least one primary key defined in the XML, retrieves the object from the
     * database based on the values contained within the class, re-populates the getter/setter fields in the object, and
     * returns the newly-loaded object.
     */
    public Object fetchAndFill(Connection con, Object busobj, String dbName) throws SQLException, DataException {
        if (con == null) {
            throw new NullPointerException("The connection passed in was null");
        }

        if (busobj == null) {
            throw new NullPointerException("The object passed in was null");
        }

        MagicalAssociation assoc = lookupAssociation(busobj.getClass());

        if (assoc == null) {
            // At this point, we should have found an association!
            throw new NullPointerException("The file " + this.filename + " does not contain a mapping for "
                    + busobj.getClass().getName());
        }
        MagicalMapping[] mappings = assoc.listMappings();

        if (mappings == null) {
            // At this point, we should have found an array of mappings!
            throw new NullPointerException("The file " + this.filename + " contains an empty mapping for "
                    + busobj.getClass().getName());
        }

        // Build up a search map of the primary keys.
        HashMap<String, Serializable> searchMap = new HashMap<String, Serializable>();

        // Primary-key values are collected under their getter method names, because search expects
        // criteria named after getters.
        for (int i = 0; i < mappings.length; i++) {
            if (mappings[i].isPrimaryKey()) {
                String methodName = mappings[i].getMethodName();
                Method method = resolveGetter(busobj.getClass(), mappings[i]);
                if (method == null) {
                    throw new NullPointerException("Cannot find a 'getter' for " + methodName);
                }

                methodName = method.getName();

                Object value = null;

                try {
                    value = invokeMethod(busobj, mappings[i]);
                } catch (InvocationTargetException ex) {
                    throw new SQLException("Unable to invoke the method " + methodName + " on object "
                            + busobj.getClass().getName());
                } catch (IllegalAccessException ex) {
                    throw new SQLException("Unable to invoke the method " + methodName + " on object "
                            + busobj.getClass().getName());
                }

                if (value instanceof Serializable) {
                    searchMap.put(methodName, (Serializable) value);
                } else {
                    // A value that is not Serializable is used through its toString() text.
                    searchMap.put(methodName, value.toString());
                }
            }
        }

        // Without primary keys the search would return every row, so it is refused.
        if (searchMap.size() == 0) {
            throw new SQLException("No primary keys found for object " + busobj.getClass().getName());
        }

        // Now that we have a search map based on the primary keys, execute a search.
        Object[] array = null;
        try {
            array = search(con, busobj, searchMap, dbName);
        } catch (BadDataArrayException ex) {
            // Unwrap the first error reported for the object.
            ErrorList erl = ex.getErrors().getErrorsForIndex(0);
            // The first error must be advanced to before getErrorObject returns it.
            erl.nextError();
            Exception bdex = (Exception) erl.getErrorObject();

            // If that is a BadDataException, then we may as well throw it.
            if (bdex instanceof BadDataException) {
                // When the only matched row has bad data, the underlying BadDataException is
                // thrown in place of the array wrapper.
                throw (BadDataException) bdex;
            }
            // Otherwise, throw the exception array
            throw ex;
        }
        // An empty result means the row does not exist, and null is returned rather than an
        // exception.
        if (array.length == 0) {
            // If the record does not exist in the database the search will
            // return an empty array.
            return null;
        }
        // More than one match means the primary-key mappings do not identify a single row.
        if (array.length > 1) {
            throw new SQLException("More than one match was found for the given object.");
        }
        return array[0];
    }

    /**
     * Analyze the current column of the ResultSet to determine what final java value will be assigned into the business
     * object. Throws a BadDataException if the column value cannot be mapped into the given class.
     */
    protected Object grabValueFromResultSet(ResultSet rs, int columnIndex, Class clazz, MagicalMapping mapping)
            throws SQLException, BadDataException {
        // Strings are right-trimmed by default. Only trailing spaces are removed, and an empty
        // string is returned unchanged.
        if (clazz == String.class) {
            String s = rs.getString(columnIndex);

            if (s == null) {
                return null;
            }

            if (s.length() == 0) {
                return s;
            }

            if (mapping.trimRight()) {
                int index;
                // The loop stops at the last non-space character. For example, "AB  " keeps index
                // 1 and becomes "AB", and an all-space value becomes "".
                for (index = s.length() - 1; index > -1 && s.charAt(index) == ' '; index--) {
                }

                s = s.substring(0, index + 1);
            }

            return s;
        }

        // Derive a boolean flag, based on the string values returned from the database. We understand different 'true'
        // and 'false' values up front, regardless of any information passed in the SQLManager.xml.
        if (clazz == Boolean.class || clazz == boolean.class) {
            String s = rs.getString(columnIndex);

            if (s == null) {
                // SQL NULL maps to false, never to a null Boolean.
                return Boolean.FALSE;
            }

            s = s.toUpperCase().trim();

            String booleanTrue = null;
            String booleanFalse = null;

            if (mapping != null) {
                booleanFalse = mapping.getBooleanFalse();
                booleanTrue = mapping.getBooleanTrue();
            }

            // Values are upper-cased and trimmed before comparing. The mapping's false string is
            // compared first, then the built-in false words, then the true ones. Because of the
            // upper-casing, a configured lower-case true or false string never matches.
            if (s.equals(booleanFalse) || s.equals("") || // Blank string in the DB is false
                    s.equals("N") || s.equals("NO") || s.equals("F") || s.equals("FALSE") || s.equals("0")
                    || s.equals("-")) // What about UNIX-style minus symbol?
            {
                return Boolean.FALSE;
            } else if (s.equals(booleanTrue) || s.equals("Y") || s.equals("YES") || s.equals("T") || s.equals("TRUE")
                    || s.equals("1") || s.equals("+")) // What about UNIX-style plus symbol?
            {
                // A value matching neither list falls through every later type check and ends in
                // the BadDataException at the bottom.
                return Boolean.TRUE;
            }
        }

        if (clazz == Byte.class || clazz == byte.class) {
            return new Byte(rs.getByte(columnIndex));
        }

        if (clazz == byte[].class) {
            return rs.getBytes(columnIndex);
        }

        // Any char object is special, so it gets checked in this 'if-statement'
        if (clazz == Character.class || clazz == char.class) {
            // Convert a string of 1 char to a single Character, or use a space if the string is blank.
            // (a longer string cannot be mapped)
            String s = rs.getString(columnIndex);

            // A blank value gives a space, and a single character is returned as-is. A longer
            // value falls through to BadDataException.
            if (s == null || s.length() == 0) {
                return new Character(' ');
            } else if (s.length() == 1) {
                return new Character(s.charAt(0));
            }
        }

        if (clazz == Double.class || clazz == double.class) {
            return new Double(rs.getDouble(columnIndex));
        }

        if (clazz == Float.class || clazz == float.class) {
            return new Float(rs.getFloat(columnIndex));
        }

        if (clazz == Integer.class || clazz == int.class) {
            // Without numericNull, the driver's getInt conversion is used, and SQL NULL reads as
            // 0.
            if (mapping.getNumericNull() == null) {
                return new Integer(rs.getInt(columnIndex));
            } else {
                // The numericNull attribute is defined. We need to verify the data is actually numeric.
                Long nbrLong = checkNumericNull(mapping, rs, columnIndex);
                return new Integer(nbrLong.intValue());
            }

        }

        if (clazz == Long.class || clazz == long.class) {
            if (mapping.getNumericNull() == null) {
                return new Long(rs.getLong(columnIndex));
            } else {
                // The numericNull attribute is defined. We need to verify the data is actually numeric.
                Long nbrLong = checkNumericNull(mapping, rs, columnIndex);
                return new Long(nbrLong.longValue());
            }
        }

        if (clazz == Short.class || clazz == short.class) {
            if (mapping.getNumericNull() == null) {
                return new Short(rs.getShort(columnIndex));
            } else {
                // The numericNull attribute is defined. We need to verify the data is actually numeric.
                Long nbrLong = checkNumericNull(mapping, rs, columnIndex);
                return new Short(nbrLong.shortValue());
            }

        }

        // Other data cannot be converted, but they can be returned, so we do so through another accessor method.
        if (clazz == Object.class) {
            return rs.getObject(columnIndex);
        }

        // Both Date types are read with getDate, so a java.util.Date mapping receives a
        // java.sql.Date with no time part.
        if (clazz == java.sql.Date.class || clazz == java.util.Date.class) {
            return rs.getDate(columnIndex);
        }

        if (clazz == Time.class) {
            return rs.getTime(columnIndex);
        }

        if (clazz == Timestamp.class) {
            return rs.getTimestamp(columnIndex);
        }

        // Something bad happened. Let's pass it back up the chain
        String value = rs.getString(columnIndex);
        throw new BadDataException("Column '" + columnIndex + "' contains value '" + value
                + "' which cannot be mapped into a " + clazz.getName() + ".", null, null, null);
    }

    /**
     * Method to validate that the 'numericNull' attribute is working correctly. Have we read value and it's a number?
     * If we have a number, check it if is to be converted into a null.
     * 
     * @param mapping what mapping are we processing
     * @param rs The result set we are processing
     * @param columnIndex the field in the ResultSet to process
     * @return the value as an long so simple cast can be performed by the primitive checking.
     */
    private long checkNumericNull(MagicalMapping mapping, ResultSet rs, int columnIndex) throws SQLException {
        // Let's make sure the data is actually a number.
        Object obj = rs.getObject(columnIndex);

        // SQL NULL is turned into the configured numericNull value, or 0 when none is set.
        if (obj == null) {
            // A NULL value.. There is a special numeric value that should be mapped to null instead.
            if (mapping.getNumericNull() != null) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Translating numeric null value for column " + columnIndex + "("
                            + mapping.getColumnName() + ") to " + mapping.getNumericNull().longValue());
                }

                return mapping.getNumericNull().longValue();
            } else {
                return 0L;
            }

        } else {
            // This is not a null at all, not even a reported null.
            // What data type did we get from the database into the java object???
            if (obj instanceof Number) {
                Number nbr = (Number) obj;

                // Any Number subtype is accepted and narrowed to long, so fractions are truncated.
                // For example, 7.9 becomes 7.
                return nbr.longValue();
            } else {
                throw new SQLException("The value for column " + columnIndex + " (" + mapping.getColumnName()
                        + ") is not a number: " + obj.getClass().getSimpleName());
            }
        }
    }

    /**
     * Helper method to save the specified object to the specified table(s). The variables are examined and
     * PreparedStatement insert-string is generated so the parameters may be properly bind-substituted. One insert is
     * done per table. This method will throw up SQL Exceptions
     * 
     * @param busobj Business Object of the class to interrogate for mappings
     * @param dbName Database schema to use
     * @param con Database connection to use
     * @param closeWhenFinished Flag to close the connection when finished
     */
    public void insertObject(Object busobj, String dbName, Connection con, boolean closeWhenFinished)
            throws SQLException {
        try {
            if (busobj == null) {
                throw new NullPointerException("The busobj passed in is null.");
            }

            if (con == null) {
                throw new NullPointerException("The connection passed in is null.");
            }

            MagicalAssociation assoc = lookupAssociation(busobj.getClass());

            if (assoc == null) {
                // At this point, we should have found an association!
                throw new NullPointerException("The file " + this.filename + " does not contain a mapping for "
                        + busobj.getClass().getName());
            }
            MagicalMapping[] mappings = assoc.listMappings();

            if (mappings == null) {
                // At this point, we should have found an array of mappings!
                throw new NullPointerException("The file " + this.filename + " contains an empty mapping for "
                        + busobj.getClass().getName());
            }

            // The comparator assumes non-null table names on every mapping.
            Comparator<MagicalMapping> cmp = new Comparator<MagicalMapping>() {

                @Override
                public int compare(MagicalMapping m1, MagicalMapping m2) {
                    // Sorting by table name requires every mapping to have a table.
                    // parseAssociation fills in the association's table whenever a mapping has
                    // none.
                    return m1.getTableName().compareTo(m2.getTableName());
                }
            };

            // Sort the array of mappings, so they are all sorted by the destination table name.
            Arrays.sort(mappings, cmp);

            // Collect the mappings of each table and insert them as a group.

            String currentTableName = null;
            Vector<MagicalMapping> v = new Vector<MagicalMapping>();

            for (int i = 0; i < mappings.length; i++) {
                String tempTableName = mappings[i].getTableName();

                // Mappings are grouped by table after the sort. One insert is issued each time the
                // table name changes, plus one for the final group.
                if (currentTableName != null) {
                    if (!tempTableName.equals(currentTableName)) {
                        // The table has 'rolled over' to the next table name, insert the collected mappings.
                        MagicalMapping[] array = new MagicalMapping[v.size()];
                        v.toArray(array);
                        // Each table's insert runs on the same connection, one after another. An
                        // earlier insert is not undone here if a later one fails.
                        doInsert(busobj, dbName, array, con);
                        v.removeAllElements();
                    }
                }

                currentTableName = tempTableName;
                v.addElement(mappings[i]);
            }
            if (v.size() > 0) {
                MagicalMapping[] array = new MagicalMapping[v.size()];
                v.toArray(array);
                doInsert(busobj, dbName, array, con);
                v.clear();
            }
        } finally {
            // The connection is closed only on request, and then even when the insert fails.
            if (closeWhenFinished) {
                AbstractDatabaseManager.closeEm(con, null, null);
            }
        }

    }

    /**
     * Helper method to save the specified array of objects to the specified table. The business object arrays MUST be
     * the exact same object type to save.
     * 
     * @param busobjArray Array of Business Objects of same class to interrogate for mappings
     * @param dbName Database schema to use
     * @param con Database connection to use
     */
    public void insertObjects(Object[] busobjArray, String dbName, Connection con) throws SQLException {
        if (busobjArray == null) {
            throw new NullPointerException("The busobj passed in is null.");
        }
        if (busobjArray.length == 0) {
            return;
        }
        if (con == null) {
            throw new NullPointerException("The connection passed in is null.");
        }

        // Only the first element's class selects the mappings, so every element must share that
        // class.
        Object busobj = busobjArray[0];

        MagicalAssociation assoc = lookupAssociation(busobj.getClass());
        if (assoc == null) {
            // At this point, we should have found an association!
            throw new NullPointerException("The file " + this.filename + " does not contain a mapping for "
                    + busobj.getClass().getName());
        }

        MagicalMapping[] mappings = assoc.listMappings();

        if (mappings == null) {
            // At this point, we should have found an array of mappings!
            throw new NullPointerException("The file " + this.filename + " contains an empty mapping for "
                    + busobj.getClass().getName());
        }

        doInsert(busobjArray, dbName, mappings, con);

    }

    protected Object invokeMethod(Object busobj, MagicalMapping mapping) throws InvocationTargetException,
            IllegalAccessException {
        String methodName = mapping.getMethodName();
        Class<? extends Object> clazz = busobj.getClass();

        Method method = resolveGetter(clazz, mapping);
        if (method == null) {
            throw new NullPointerException("Could not find a 'getter' method for " + methodName);
        }
        // The getter is called with no arguments. Whatever it throws reaches the caller as
        // InvocationTargetException.
        Object value = method.invoke(busobj, (Object[]) null);

        // Ok, but there is one special case... booleans and the special 'booleanTrue'/'booleanFalse' attributes.
        if (value != null && value instanceof Boolean) {
            // With useBooleanObject set, the Boolean is bound as-is. Otherwise it is converted to
            // the mapping's true/false strings.
            if (mapping.useBooleanObject()) {
                return value;
            }

            Boolean b = (Boolean) value;

            String booleanTrue = mapping.getBooleanTrue();
            // Mappings normally already carry "T"/"F" from their field defaults. These fallbacks
            // cover a mapping whose strings were set to null.
            if (booleanTrue == null) {
                booleanTrue = "T";
            }

            String booleanFalse = mapping.getBooleanFalse();
            if (booleanFalse == null) {
                booleanFalse = "F";
            }

            // Assign the 'true' or 'false' string based on the boolean value
            if (b.booleanValue()) {
                value = booleanTrue;
            } else {
                value = booleanFalse;
            }
        }

        // If we have a Character and the destination class is a 'char', we need to shove it all into a String.
        if (value != null && value instanceof Character && "char".equalsIgnoreCase(mapping.getParameterType())) {
            if (logger.isTraceEnabled()) {
                logger.trace("Convering Character '" + value + "' to a String");
            }

            value = value.toString();
        }

        // Find out if the value is the one that has been 'numericNull'ed.
        if (value != null && mapping.getNumericNull() != null) {
            Long nullValue = mapping.getNumericNull();

            if (value instanceof Number) {
                Number boValue = (Number) value;

                // A number equal to numericNull is written as SQL NULL. For example, with
                // numericNull 0 an int value 0 is bound as NULL. This is the reverse of
                // checkNumericNull on read.
                if (nullValue.longValue() == boValue.longValue()) {
                    return null;
                }
            }
        }

        return value;
    }

    /**
     * Helper method to retrieve an array of business objects from the specified query. The resulting objects are
     * brought back by calling the busobj's default constructor and the parameters are set with values from the query's
     * results.
     * 
     * @param busobj Business object of class to build a list from using associations
     * @param query Query to execute
     * @param con Database connection to execute query on
     * @return Array of business objects.
     */
    public Object[] loadArray(Object busobj, String query, Connection con, boolean closeWhenFinished)
            throws BadDataArrayException, SQLException {
        PreparedStatement stmt = con.prepareStatement(query);

        return loadArray(busobj, stmt, closeWhenFinished, true);
    }

    /**
     * Helper method to retrieve an array of business objects from the specified query. The resulting objects are
     * brought back by calling the busobj's default constructor and the parameters are set with values from the query's
     * results.
     * <P>
     * The statement is not closed, so this method also expects the caller to do the cleanup when finished.
     * 
     * @param busobj Business object of class to build a list from using associations
     * @param stmt PreparedStatement to execute
     * @param closeWhenFinished Flag to close the statement's connection when finished
     * @return Array of business objects.
     */
    public Object[] loadArray(Object busobj, PreparedStatement stmt, boolean closeWhenFinished)
            throws BadDataArrayException, SQLException {
        return loadArray(busobj, stmt, closeWhenFinished, false);
    }

    /**
     * Helper method to retrieve an array of business objects from the specified query. The resulting objects are
     * brought back by calling the busobj's default constructor and the parameters are set with values from the query's
     * results.
     * 
     * @param busobj Business object of class to build a list from using associations
     * @param stmt PreparedStatement to execute
     * @param closeConWhenFinished Flag to close the statement's connection when finished
     * @param closeStatementWhenFinished Flag to close the statement when finished
     * @return Array of business objects.
     */
    public Object[]
            loadArray(Object busobj, PreparedStatement stmt, boolean closeConWhenFinished,
                    boolean closeStatementWhenFinished) throws BadDataArrayException, SQLException {
        if (busobj == null) {
            throw new NullPointerException("The busobj passed in is null.");
        }

        if (stmt == null) {
            throw new NullPointerException("The Statmenet passed in is null.");
        }

        ResultSet rs = null;

        try {
            rs = stmt.executeQuery();

            // The ResultSet is always closed in the finally block. The connection and the
            // statement are closed only when their flags are set.
            return loadArray(busobj, rs);
        } finally {
            if (closeConWhenFinished) {
                // The connection is taken from the statement before the statement itself may be
                // closed below.
                AbstractDatabaseManager.closeEm(stmt.getConnection(), null, null);
            }

            if (closeStatementWhenFinished) {
                AbstractDatabaseManager.closeEm(null, stmt, null);
            }

            AbstractDatabaseManager.closeEm(null, null, rs);
        }
    }

    public Object[] loadArray(Object busobj, ResultSet rs) throws BadDataArrayException, SQLException {
        try {
            // A throwaway instance is created first, so a class with no usable no-argument
            // constructor fails even when the ResultSet is empty.
            busobj.getClass().newInstance();
        } catch (Exception ex) {
            SQLException sqlex = new SQLException("Unable to create a new instance of " + busobj.getClass().getName());
            sqlex.initCause(ex);
            throw sqlex;
        }

        Vector<Object> v = new Vector<Object>();

        ErrorTable errorTable = new ErrorTable();
        HashMap<String, Object> hints = new HashMap<String, Object>();

        while (rs.next()) {
            Object obj = null;

            try {
                obj = busobj.getClass().newInstance();
            } catch (Exception ex) {
                SQLException sqlex = new SQLException("Unable to create a new instance of "
                        + busobj.getClass().getName());
                sqlex.initCause(ex);
                throw sqlex;
            }

            try {
                loadObject(obj, rs, hints);
            } catch (BadDataException ex) {
                // Add the exception into the error table; the object is kept.
                errorTable.addException(v.size() + 1, ex);
            }

            // Objects with bad data are still added, so the returned array and the error table's
            // indexes stay aligned with the result rows.
            v.add(obj);
        }

        // The array is created with the business object's runtime type, so callers can cast the
        // result to that type's array.
        Object[] array = (Object[]) Array.newInstance(busobj.getClass(), v.size());
        v.toArray(array);
        v.clear();

        if (errorTable.getBadObjectCount() > 0) {
            // Package the information into an exception
            throw new BadDataArrayException("One or more of the objects contained bad data.", array, errorTable);
        }

        return array;
    }

    /**
     * Helper method to load resultset data into the specified business object. The object's parameters are set with
     * values from the name/value results obtained. This method will not attempt to create a business object, use
     * {@link #loadArray(Object, String, Connection, boolean)} or
     * {@link #loadArray(Object, PreparedStatement, boolean)} instead.
     * 
     * @param busobj Business object of class to build a list from using associations
     * @param rs ResultSet pointing to the row to be added. This ResultSet *must* have a valid row ready to process.
     * @param hints HashMap to help improve performance, by caching data over repeated calls to this method.
     * @return The object passed in.
     */
    public Object loadObject(Object busobj, ResultSet rs, HashMap<String, Object> hints) throws BadDataException,
            SQLException {
        if (busobj == null) {
            throw new NullPointerException("The busobj passed in is null.");
        }

        if (rs == null) {
            throw new NullPointerException("The ResultSet passed in is null.");
        }

        if (hints == null) {
            throw new NullPointerException("The hints-map is null.");
        }

        // Check to see if we have cached the association for this ResultSet.
        String rsKey = Integer.toString(System.identityHashCode(rs));

        MagicalAssociation assoc = (MagicalAssociation) hints.get(rsKey);

        if (assoc == null) {
            assoc = lookupAssociation(busobj.getClass());
            // The hints map belongs to one ResultSet at a time. Clearing it also drops
            // "mappingArray", so a stale column order from an earlier query is never reused.
            hints.clear(); // We must have a new RS, get rid of the old information.
            hints.put(rsKey, assoc);
        }

        if (assoc == null) {
            // At this point, we should have found an association!
            throw new NullPointerException("The file " + this.filename + " does not contain a mapping for "
                    + busobj.getClass().getName());
        }

        // Build the mapping array in the column order of the ResultSet.
        MagicalMapping[] mappingArray = (MagicalMapping[]) hints.get("mappingArray");

        ResultSetMetaData md = rs.getMetaData();
        int columnCount = md.getColumnCount();

        // The cached column-to-mapping array is reused only while the column count matches. It is
        // rebuilt the first time it is needed for each ResultSet.
        if (mappingArray == null || mappingArray.length != columnCount) {
            // Build up a new mapping array!
            mappingArray = new MagicalMapping[columnCount];
            hints.put("mappingArray", mappingArray);

            for (int i = 0; i < columnCount; i++) {
                // Column names are upper-cased here so they match the upper-cased keys that
                // addMapping stores.
                String columnName = md.getColumnName(i + 1).toUpperCase();
                String mappingTableName = md.getTableName(i + 1);

                String mappingColumnName = columnName;

                // Check for the table/column separator inserted into the select aliases.
                if (columnName.indexOf(SQLManagerHelper.TABLE_COLUMN_SEPARATOR) > -1) {
                    String[] pieces = columnName.split(SQLManagerHelper.TABLE_COLUMN_SEPARATOR);
                    if (pieces.length == 2) {
                        mappingTableName = pieces[0];
                        mappingColumnName = pieces[1];
                    }
                }

                MagicalMapping mapping = assoc.lookupMapping(mappingTableName, mappingColumnName);

                // A null entry is kept on purpose. In the loop below, an unmapped column becomes a
                // collected error and does not stop the other columns from loading.
                mappingArray[i] = mapping; // mappings can be null
            }
        }

        ExceptionErrorList errorList = new ExceptionErrorList();

        for (int i = 0; i < columnCount; i++) {
            String columnName = md.getColumnName(i + 1);

            MagicalMapping mapping = mappingArray[i];

            // Find a matching mapping.
            if (mapping == null) {
                // An unmapped column is recorded but the loop carries on. The object is still
                // filled as far as possible and reported through BadDataException at the end.
                errorList.addException(new RuntimeException("The DB field " + columnName
                        + " is not mapped anything within the to object " + busobj.getClass().getName()));
                continue; // Ok, keep going to the next one
            }

            if (mapping.isIgnored()) {
                continue;
            }

            String methodName = mapping.getMethodName();

            String methodParameterType = mapping.getParameterType();

            Object dataValue = null;
            Class paramClass = null;

            try {
                paramClass = resolveClass(methodParameterType);

                dataValue = grabValueFromResultSet(rs, i + 1, paramClass, mapping);

                Method method = resolveSetter(busobj.getClass(), mapping);

                if (method != null) { // no proxy
                    method.invoke(busobj, dataValue);
                }

            } catch (Exception e) {
                Exception ex = e; // for typing

                // Reflection wraps whatever the setter throws. The cause is unwrapped so the error
                // list holds the setter's own exception.
                if (ex instanceof InvocationTargetException) {
                    Throwable t = ex.getCause();
                    // JVM Errors thrown inside a setter are rethrown rather than collected as bad
                    // data.
                    if (t instanceof java.lang.Error) {
                        throw (java.lang.Error) t;
                    }

                    ex = (Exception) t;
                }

                if (logger.isDebugEnabled()) {
                    String detailedtrace = busobj.getClass().getName() + "{cl=" + busobj.getClass().getClassLoader()
                            + "}" + "." + methodName + "(" + paramClass.getName() + "{cl="
                            + paramClass.getClassLoader() + ", value=" + paramClass + "}" + ")";

                    logger.debug("Invoke method failed: " + detailedtrace, ex);
                }
                // Per-column failures are collected, not thrown at once. A single BadDataException
                // then carries every failing column for this row.
                errorList.addException(ex);
            }

        }

        if (errorList.getErrorCount() > 0) {
            // Save the object into the exception
            throw new BadDataException("Unable to fully restore the object " + busobj.getClass().getName(), busobj,
                    errorList);
        }

        return busobj;
    }

    public MagicalAssociation lookupAssociation(Class<? extends Object> clazz) {
        return associationTable.get(clazz.getName());
    }

    /**
     * Loads an XML resource from the local filesystem.
     * 
     * @param xmlFileName Name of the file off the local filesystem.
     * @param isResource Flag that is set to true to indicate the filename is a resource name.
     * @param classloader ClassLoader to use if <code>file</code> is a resource.
     * @return Document containing the XML for the given file.
     */
    protected Document loadXMLFile(String xmlFileName, boolean isResource, ClassLoader classloader) throws IOException {
        if (xmlFileName == null) {
            throw new NullPointerException("The filename passed in is null.");
        }

        Document doc = null;

        try {
            if (isResource) {
                doc = XMLUtil.loadXMLAsResource(xmlFileName, classloader);
            } else {
                // Parser setup and parse failures are rethrown as IOException, keeping the
                // original cause.
                doc = XMLUtil.loadXML(xmlFileName);
            }
            return doc;

        } catch (ParserConfigurationException ex1) {
            IOException ex = new IOException("Unable to find a parser for the XML.");
            ex.initCause(ex1);
            throw ex;
        } catch (SAXException ex2) {
            IOException ex = new IOException("Error parsing the XML file.");
            ex.initCause(ex2);
            throw ex;
        }
    }

    /**
     * Parse an XML Document representing the mappings, and create a new MagicalAssociation instance for each of the
     * root element's child elements.
     * 
     * @param doc Document containing the DOM representation of the XML.
     */
    protected void parseDocument(Document doc) {
        if (doc == null) {
            throw new NullPointerException("The XML Document passed in is null.");
        }

        Element rootElement = doc.getDocumentElement();

        // A document with no root element leaves the association table empty.
        if (rootElement == null) {
            // We *could* throw a 'empty document' exception here. Is that useful?
            return;
        }

        String nodeName = rootElement.getNodeName();

        // The root element name is checked case-insensitively.
        if (!"database-mappings".equalsIgnoreCase(nodeName)) {
            throw new RuntimeException("The first node in the Document was " + nodeName
                    + ". It should be 'database-mappings'");
        }

        // Now step through all the children in order and process them.
        Node node = rootElement.getFirstChild();

        while (node != null) {
            // Text and comment nodes between associations are skipped.
            if (node instanceof Element) {
                MagicalAssociation association = parseAssociation((Element) node);

                // A later association for the same class replaces an earlier one.
                associationTable.put(association.getClassname(), association);

                // Be sure to make sure the proxy classes can use the association, too.
                String[] proxyArray = association.listProxies();
                if (proxyArray != null && proxyArray.length > 0) {
                    // Process all of the classes from the proxy array.
                    for (int i = 0; i < proxyArray.length; i++) {
                        // Each proxy class name points to the same association object as the main
                        // class, so lookups by either class share mappings and caches.
                        associationTable.put(proxyArray[i], association);
                    }
                }
            }

            node = node.getNextSibling();
        }
    }

    /**
     * Builds a new MagicalAssociation based on the information contained within the 'association' XML tag from the
     * Element passed in. Throws a RuntimeException if the element is not an 'association' node.
     */
    protected MagicalAssociation parseAssociation(Element element) {
        if (element == null) {
            throw new NullPointerException("The element passed in is null.");
        }

        String nodeName = element.getNodeName();

        if (!"association".equalsIgnoreCase(nodeName)) {
            throw new RuntimeException("The element passed in is a " + nodeName + ". It should be 'association'");
        }

        // Grab some information out of the element.
        String classname = element.getAttribute("class");

        if (classname == null) {
            throw new NullPointerException("An 'association' node is missing a 'class' attribute.");
        }

        String tablename = element.getAttribute("table");

        if (tablename == null) {
            throw new NullPointerException("An 'association' node is missing a 'table' attribute.");
        }

        String leftOuterJoin = element.getAttribute("leftOuterJoin");
        // An empty attribute is treated like an absent one, so no join is configured.
        if (leftOuterJoin != null && leftOuterJoin.length() == 0) {
            leftOuterJoin = null;
        }

        // Mappings and associations are inner instances tied to this helper.
        MagicalAssociation association = this.new MagicalAssociation(classname, tablename, leftOuterJoin);

        String defaultSortField = element.getAttribute("defaultSortField");

        if (defaultSortField != null && defaultSortField.length() == 0) {
            defaultSortField = null;
        }

        String defaultSortDir = element.getAttribute("defaultSortDirection");

        if (defaultSortDir != null && defaultSortDir.length() == 0) {
            defaultSortDir = null;
        }

        if (defaultSortField != null) {
            int realSortField = -1;
            try {
                // defaultSortField must be an integer sort key. Anything else fails while the XML
                // is being parsed.
                realSortField = Integer.parseInt(defaultSortField);
            } catch (NumberFormatException ex) {
                throw new NumberFormatException("The mapping for class " + classname
                        + " contains an invalid 'defaultSortField' number: " + defaultSortField);
            }

            if (defaultSortDir == null) {
                defaultSortDir = "a";
            }

            // 0 = ascending, 1 = descending
            int realSortDir = 0;

            // Any direction starting with "D" (any case) means descending, with 1 stored for
            // descending. Every other value, and an absent one, means ascending, stored as 0.
            if (defaultSortDir.toUpperCase().startsWith("D")) {
                realSortDir = 1;
            }

            association.setDefaultSort(new GenericSortField(realSortField, realSortDir));
        }

        Node node = element.getFirstChild();

        while (node != null) {
            String childNodeName = node.getNodeName();

            if (node instanceof Element) {
                // Child tag names are compared case-sensitively, unlike the root and association
                // checks.
                if ("mapping".equals(childNodeName)) {
                    MagicalMapping mapping = parseMapping((Element) node);
                    if (mapping != null) {
                        // A mapping with no table inherits the association's table, so later code
                        // can rely on getTableName() being set.
                        if (mapping.getTableName() == null || mapping.getTableName().length() == 0) {
                            // Mappings without a table use the association's table.
                            mapping.setTableName(tablename);
                        }
                        association.addMapping(mapping);
                    }
                }

                if ("proxy".equals(childNodeName)) {
                    String proxyClass = parseProxy((Element) node);
                    if (proxyClass != null && proxyClass.length() > 0) {
                        association.addProxy(proxyClass);
                    }
                }
            }

            node = node.getNextSibling();
        }

        return association;
    }

    /**
     * Builds a new MagicalMapping based on the information contained within the 'mapping' XML tag from the Element
     * passed in. Throws a RuntimeException if the element is not a 'mapping' node.
     */
    protected MagicalMapping parseMapping(Element element) {
        if (element == null) {
            throw new NullPointerException("The element passed in is null.");
        }

        String nodeName = element.getNodeName();

        if (!"mapping".equalsIgnoreCase(nodeName)) {
            throw new RuntimeException("The element passed in is a " + nodeName + ". It should be 'mapping'");
        }

        String field = element.getAttribute("field");

        if (field == null) {
            throw new NullPointerException("A 'mapping' node is missing a 'field' attribute.");
        }

        boolean ignoreField = false;

        String ignore = element.getAttribute("ignore");

        // An ignored mapping may omit method and type.
        if (ignore != null && ignore.equalsIgnoreCase("true")) {
            // We're not gonna map this baby up at all.
            ignoreField = true;
        }

        String method = element.getAttribute("method");

        if (!ignoreField && method == null) {
            throw new NullPointerException("A 'mapping' node is missing a 'method' attribute.");
        }

        String type = element.getAttribute("type");

        if (!ignoreField && type == null) {
            throw new NullPointerException("A 'mapping' node is missing a 'type' attribute.");
        }

        String table = element.getAttribute("table");

        MagicalMapping mapping = this.new MagicalMapping(field, method, type, table, ignoreField);

        // It's ok if these attributes are null!

        // Properties for boolean objects
        String booleanObject = element.getAttribute("useBooleanObject");
        if (booleanObject != null) {
            mapping.setUseBooleanObject("true".equalsIgnoreCase(booleanObject));
        }

        String booleanTrue = element.getAttribute("booleanTrue");
        if (booleanTrue != null && booleanTrue.length() > 0) {
            mapping.setBooleanTrue(booleanTrue);
        }

        String booleanFalse = element.getAttribute("booleanFalse");
        if (booleanFalse != null && booleanFalse.length() > 0) {
            mapping.setBooleanFalse(booleanFalse);
        }

        // Properties for data organization
        String primaryKey = element.getAttribute("pk");
        if ("true".equalsIgnoreCase(primaryKey)) {
            mapping.setPrimaryKey(true);
        }

        // Properties for data filtration
        String filterField = element.getAttribute("filter");
        if (filterField != null && filterField.length() > 0) {
            mapping.setFilterField(filterField);
        }

        // Should we 'trimRight' the value when we get it from the database?
        String trimRight = element.getAttribute("trimRight");
        // Right-trimming stays on unless the attribute is exactly "false" (any case).
        if ("false".equalsIgnoreCase(trimRight)) {
            mapping.setTrimRight(false);
        }

        // Properties for data sorting
        String sortKeyString = element.getAttribute("sort");
        if (sortKeyString != null && sortKeyString.length() > 0) {
            try {
                // Sort keys must be integers. Integer.MIN_VALUE is reserved to mean "not a sort
                // field".
                int n = Integer.parseInt(sortKeyString);
                mapping.setSortKey(n);
            } catch (NumberFormatException ex) {
                throw new NumberFormatException("The mapping " + field + " contains an invalid 'sort' tag: "
                        + sortKeyString);
            }
        }

        // Auto-increment columns are not written on insert or update
        String autoIncrement = element.getAttribute("autoincrement");
        if ("true".equalsIgnoreCase(autoIncrement)) {
            mapping.setAutoIncrement(true);
        }

        // Converting Numeric NULL values defined as a number
        String nn = element.getAttribute("numericNull");
        if (nn != null && nn.trim().length() > 0) {
            // Surrounding whitespace is allowed, but any other non-numeric text throws
            // NumberFormatException while parsing.
            Long nnLong = new Long(nn.trim());
            mapping.setNumericNull(nnLong);
        }

        // keeping the ignore value to allow overloaded values for read & write
        String ignoreOnSave = element.getAttribute("ignoreOnSave");
        if (ignoreOnSave != null && ignoreOnSave.equalsIgnoreCase("true")) {
            mapping.setIgnoredOnSave(true);
        }

        return mapping;
    }

    /**
     * Returns the trimmed class name contained within the 'proxy' XML tag from the Element passed in. Throws a
     * RuntimeException if the element is not a 'proxy' node.
     */
    protected String parseProxy(Element element) {
        if (element == null) {
            throw new NullPointerException("The element passed in is null.");
        }

        String nodeName = element.getNodeName();

        if (!"proxy".equalsIgnoreCase(nodeName)) {
            throw new RuntimeException("The element passed in is a " + nodeName + ". It should be 'proxy'");
        }

        String classname = element.getAttribute("class");

        if (classname == null) {
            throw new NullPointerException("A 'proxy' node is missing a 'class' attribute.");
        }

        if (classname != null) {
            classname = classname.trim();
        }

        return classname;
    }

    /**
     * Resolves a Java-esque String into a Class identifier.
     * 
     * @param dataType java-esque String used to represent a class.
     * @return a java.lang.Class reference that identifies the java-esque String, or void.class if it is null.
     * @throws ClassNotFoundException If the data type cannot be resolved.
     */
    public static Class resolveClass(String dataType) throws ClassNotFoundException {
        if (dataType == null) {
            // A missing type resolves to void.class rather than throwing.
            return void.class;
        }

        // Allow either convention
        if (dataType.equals("String") || dataType.equals("java.lang.String")) {
            return java.lang.String.class;
        }

        // Primitive types
        if (dataType.equals("boolean")) {
            return boolean.class;
        }

        if (dataType.equals("byte")) {
            return byte.class;
        }

        if (dataType.equals("byte[]")) {
            return byte[].class;
        }

        if (dataType.equals("char")) {
            return char.class;
        }

        if (dataType.equals("double")) {
            return double.class;
        }

        if (dataType.equals("float")) {
            return float.class;
        }

        if (dataType.equals("int")) {
            return int.class;
        }

        if (dataType.equals("long")) {
            return long.class;
        }

        if (dataType.equals("short")) {
            return short.class;
        }

        // What are we trying to find?
        Class clazz = null;

        // Keep track of the original exception
        ClassNotFoundException badException = null;

        // First, try the dataType plain and simple.
        try {
            // A simple name is tried as given first, then under java.lang. For example, "Integer"
            // resolves to java.lang.Integer. If both fail, the first exception is reported.
            clazz = Class.forName(dataType);
            return clazz;
        } catch (ClassNotFoundException ex) {
            badException = ex;
        }

        // Then try it within "java.lang.".
        try {
            clazz = Class.forName("java.lang." + dataType);

            return clazz;

        } catch (ClassNotFoundException ex) {
            // Oh, well, ok. Re-throw the original exception.
            throw badException;
        }
    }

    protected Method resolveGetter(Class<? extends Object> clazz, MagicalMapping mapping) {
        Method method = mapping.getGetter(clazz.getName());

        if (method == null) {
            resolveMethods(clazz, mapping);
            method = mapping.getGetter(clazz.getName());
        }

        // A cached NULL_METHOD and a missing entry both come back as null, so callers handle only
        // one "no getter" case.
        if (method == NULL_METHOD || method == null) {
            return null;
        }

        return method;
    }

    /**
     * Resolve a basic setter and getter
     * 
     * @param clazz resolve the setter/getter methods for this class
     * @param mapping for what mapping?
     */
    protected void resolveMethods(Class<? extends Object> clazz, MagicalMapping mapping) {
        Method method = null;
        String methodName = null;

        boolean isProxyClass = false;

        // This assumes the class has an association, either directly or through a proxy entry.
        // Otherwise assoc is null and the next line throws.
        MagicalAssociation assoc = lookupAssociation(clazz);

        if (assoc.isDefinedProxy(clazz)) {
            isProxyClass = true;
        }

        String methodParameterType = mapping.getParameterType();

        try {
            // 'resolveSetter'
            methodName = mapping.getMethodName();

            Class paramClass = resolveClass(methodParameterType);

            method = clazz.getMethod(methodName, paramClass);

            if (method == null) {
                method = NULL_METHOD;
            }
            mapping.setSetter(clazz.getName(), method);
        } catch (Exception ex) {
            // Proxy classes get no NULL_METHOD entry when the setter is missing. Each later call
            // therefore runs this lookup again, and resolveSetter returns null for them instead of
            // throwing.
            if (!isProxyClass) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Unable to find method " + clazz.getName() + "." + methodName + "(" + methodParameterType
                            + ")", ex);
                }

                mapping.setSetter(clazz.getName(), NULL_METHOD);
            }
        }

        // Find 'get' or 'is' method now
        if (methodName == null || methodName.length() == 0) {
            if (!isProxyClass) {
                mapping.setGetter(clazz.getName(), NULL_METHOD);
            }
            return;
        }
        methodName = "g" + methodName.substring(1);
        try {
            method = clazz.getMethod(methodName, (Class[]) null);
            if (method != null) {
                mapping.setGetter(clazz.getName(), method);
                return;
            }
        } catch (Exception ex) {
            // do nothing
        }

        // This drops the first three letters of the "get" form. For example, "getActive" becomes
        // "isActive". It is only reached when no matching no-argument "get" method exists.
        methodName = "is" + methodName.substring(3);
        try {
            method = clazz.getMethod(methodName, (Class[]) null);
            if (method != null) {
                mapping.setGetter(clazz.getName(), method);
                return;
            }
        } catch (Exception ex) {
            // do nothing
        }

        // Only non-proxy classes cache the failed getter lookup. For a proxy, resolveGetter keeps
        // getting null and keeps calling resolveMethods.
        if (!isProxyClass) {
            mapping.setGetter(clazz.getName(), NULL_METHOD);

            if (logger.isDebugEnabled()) {
                logger.debug("Unable to find a 'get' or 'is' method for class " + clazz.getName());
            }
        }
    }

    protected Method resolveSetter(Class<? extends Object> clazz, MagicalMapping mapping) throws NoSuchMethodException {
        Method method = mapping.getSetter(clazz.getName());

        if (method == null) {
            resolveMethods(clazz, mapping);
            method = mapping.getSetter(clazz.getName());
        }

        // A missing setter is an error only for classes that are not listed as proxies of the
        // association. Proxies silently skip the column.
        if (method == NULL_METHOD || method == null) {
            MagicalAssociation assoc = lookupAssociation(clazz);
            if (assoc.isDefinedProxy(clazz)) {
                method = null; // nothing to set, so we should return 'null' but we shouldn't throw an exception.
            } else {
                throw new NoSuchMethodException("The class " + clazz.getName() + " does not contain a setter for "
                        + mapping.getMethodName() + "(" + mapping.getParameterType() + ")");
            }
        }

        return method;
    }

    protected MagicalMapping[] retrieveMappingOrFail(Object busobj) {
        if (busobj == null) {
            throw new NullPointerException("The object passed in is null.");
        }

        MagicalAssociation assoc = lookupAssociation(busobj.getClass());

        if (assoc == null) {
            // At this point, we should have found an association!
            throw new NullPointerException("The file " + this.filename + " does not contain a mapping for "
                    + busobj.getClass().getName());
        }

        // Extract all the table columns mapped
        MagicalMapping[] mappings = assoc.listMappings();

        if (mappings == null) {
            // At this point, we should have found an array of mappings!
            throw new NullPointerException("The file " + this.filename + " contains an empty mapping for "
                    + busobj.getClass().getName());
        }

        return mappings;
    }

    /**
     * @param busobj the object to store the generated keys into
     * @param rs the resultset that was retrieved from the database with the keys
     */
    protected void saveAutoIncrementValues(Object busobj, ResultSet rs) throws SQLException {
        // The mappings are looked up again from the object's class. Their order must match the
        // order the database returns generated keys in.
        MagicalMapping[] mapping = retrieveMappingOrFail(busobj);

        int autoMappingCount = 0;
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i].isAutoIncrement()) {
                autoMappingCount++;
            }
        }

        ResultSetMetaData md = rs.getMetaData();
        int columnCount = md.getColumnCount();

        // Fewer generated keys than autoincrement fields.
        if (columnCount < autoMappingCount) {
            throw new SQLException("Expected " + autoMappingCount + " autoincrement values, instead we received "
                    + columnCount);
        }

        // Save all the mapping fields specified as 'autoincrement'.
        int index = 0;
        for (int i = 0; i < mapping.length; i++) {
            if (!mapping[i].isAutoIncrement()) {
                continue;
            }

            // The ResultSet column index is one-based and counts only auto-increment mappings. For
            // example, the second auto-increment mapping reads column 2.
            index++;

            Object value = null;
            String methodName = null;

            try {
                methodName = mapping[i].getMethodName();

                String methodParameterType = mapping[i].getParameterType();

                Class paramClass = resolveClass(methodParameterType);
                value = grabValueFromResultSet(rs, index, paramClass, mapping[i]);

                if (logger.isTraceEnabled()) {
                    logger.trace("value is " + value.getClass().getName() + " = " + value);
                }

                Method method = resolveSetter(busobj.getClass(), mapping[i]);

                if (method != null) {
                    method.invoke(busobj, value);
                }
            } catch (Exception e) {
                Exception ex = e; // for typing

                if (ex instanceof InvocationTargetException) {
                    // The setter's own exception becomes the cause of the SQLException, in place
                    // of the reflection wrapper.
                    ex = (Exception) ex.getCause();
                }

                SQLException ex2 = new SQLException("Unable to save the value " + value + " into method " + methodName);
                ex2.initCause(ex);
                throw ex2;
            }
        }
    }

    public Object[] search(Connection con, Object busobj, Properties props, String dbName) throws SQLException,
            DataException {
        // Copy the Properties parameter into the searchMap

        HashMap<String, Serializable> searchMap = new HashMap<String, Serializable>();

        // Properties entries are cast straight to String. Keys are getter method names, which
        // fixFilter later turns into columns.
        Iterator iterator = props.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            String nameString = (String) entry.getKey();

            Serializable value = (String) entry.getValue();

            searchMap.put(nameString, value);
        }

        return search(con, busobj, searchMap, dbName);
    }

    public Object[] search(Connection con, Object busobj, HashMap<String, Serializable> searchMap, String dbName)
            throws SQLException, DataException {
        if (searchMap == null) {
            throw new NullPointerException("The search map passed in was null");
        }

        DataSet ds = null;

        DataFilter filter = new DataFilter();
        filter.setConjunction(DataFilter.CONJUNCTION_AND);

        Iterator<Map.Entry<String, Serializable>> iterator = searchMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Serializable> entry = iterator.next();

            // Each entry becomes one criterion keyed by its getter name. getDataSet renames these
            // to column names through fixFilter.
            FilterCriteria crit = new FilterCriteria(entry.getKey(), entry.getValue(), FilterFieldConstants.OPERATOR_EQUALS);
            filter.addCriteria(crit);
        }

        Object[] objArray;

        try {
            // A search returns every match: no row limit, no precount, and a scrollable cursor, so
            // the whole DataSet can be copied out.
            ds = getDataSet(con, busobj, filter, null, dbName, false, -1, -1, false, ResultSet.TYPE_SCROLL_INSENSITIVE);

            Object[] dsArray = ds.get(0, ds.size());

            objArray = (Object[]) Array.newInstance(busobj.getClass(), ds.size());

            System.arraycopy(dsArray, 0, objArray, 0, dsArray.length);

            if (objArray == null) {
                objArray = new Object[0]; // Return an empty array if we have no objects.
            }
        } catch (DataSetException ex) {
            SQLException newEx = new SQLException("Unable to create an array from a DataSet");
            newEx.initCause(ex);
            throw newEx;
        } finally {
            try {

                // A ResultSetDataSet is only partly closed here. Any other DataSet is fully
                // closed. Errors during the close are ignored so they cannot mask the result.
                if (ds instanceof ResultSetDataSet) {
                    ((ResultSetDataSet) ds).partiallyClose();
                } else {
                    ds.close();
                }
            } catch (Exception e) {
            }
        }

        return objArray;
    }

    public DataSet getDataSet(Connection con, Object busobj, DataFilter filter, SortField sort, String dbName,
            boolean makeReloadable) throws SQLException, DataSetException {
        return getDataSet(con, busobj, filter, sort, dbName, makeReloadable, 200, 0, true,
                ResultSet.TYPE_SCROLL_INSENSITIVE);
    }

    public DataSet getDataSet(Connection con, Object busobj, DataFilter filter, SortField sort, String dbName,
            boolean makeReloadable, int threshold, int maxRows, boolean precount, int cursorType) throws SQLException,
            DataSetException {
        if (con == null) {
            throw new NullPointerException("The connection passed in was null");
        }

        if (busobj == null) {
            throw new NullPointerException("The object passed in was null");
        }

        DataFilter workFilter = filter;

        MagicalAssociation assoc = lookupAssociation(busobj.getClass());

        if (assoc == null) {
            // At this point, we should have found an association!
            throw new NullPointerException("The file " + this.filename + " does not contain a mapping for "
                    + busobj.getClass().getName());
        }

        // Extract all the table columns mapped
        MagicalMapping[] mappings = assoc.listMappings();

        if (mappings == null) {
            // At this point, we should have found an array of mappings!
            throw new NullPointerException("The file " + this.filename + " contains an empty mapping for "
                    + busobj.getClass().getName());
        }

        ArrayList<String> selectList = new ArrayList<String>();
        ArrayList<String> fromList = new ArrayList<String>();

        for (int i = 0; i < mappings.length; i++) {
            if (mappings[i].isIgnored()) {
                continue;
            }

            // Grab the 'from' string for the select
            String tableName = mappings[i].getTableName();

            if (tableName == null) {
                tableName = assoc.getTableName();
            }

            String fullyQualifiedTableName = dbName + "." + tableName;
            if (dbName == null || dbName.length() == 0) {
                fullyQualifiedTableName = tableName;
            }

            // Each distinct table is listed once. Several tables produce a comma-separated FROM
            // list with no join condition beyond the filter and any left outer joins.
            if (!fromList.contains(fullyQualifiedTableName)) {
                fromList.add(fullyQualifiedTableName);
            }

            try {

                Method method = resolveSetter(busobj.getClass(), mappings[i]);

                // Columns are selected only when a setter exists. Proxy classes with no setter
                // leave the column out of the query entirely.
                if (method != null) {

                    // Ok, let's construct the 'select'
                    String thisColumn = mappings[i].getColumnName();
                    String unqualifiedColumn = thisColumn;
                    String thisTable = mappings[i].getTableName();
                    // Only the part after the first dot is used in the alias, so a qualified
                    // column name still gives a legal alias. A column ending in a dot keeps its
                    // full text.
                    if (unqualifiedColumn.contains(".")) {
                        int z = unqualifiedColumn.indexOf('.');
                        if (z + 1 < unqualifiedColumn.length()) {
                            unqualifiedColumn = unqualifiedColumn.substring(z + 1);
                        }
                    }

                    String nameHack;

                    // Alias the column as table + separator + column, so loadObject() can find the mapping.
                    nameHack = thisColumn + " as " + thisTable + SQLManagerHelper.TABLE_COLUMN_SEPARATOR + unqualifiedColumn;

                    selectList.add(nameHack);
                }
            } catch (Exception e) {
                // No setter found, the column is left out of the select.
            }

        }

        String whereClause = null;

        if (workFilter != null) {
            // The filter is cloned before fixFilter renames its criteria from getter names to
            // column names, so the caller's filter keeps the getter names.
            workFilter = (DataFilter) workFilter.clone();
            fixFilter(workFilter, busobj);

            // The WHERE text holds placeholders that are bound further down on both the count and
            // the data statement. Both statements therefore get identical SQL conditions.
            whereClause = SQLWhereClause.getSQL(workFilter, false);
        }

        StringBuffer sbData = new StringBuffer();
        StringBuffer sbCount = new StringBuffer();
        sbData.append("select ");
        sbCount.append("select count(*) ");
        for (int i = 0; i < selectList.size(); i++) {
            if (i > 0) {
                sbData.append(", ");
            }
            sbData.append(selectList.get(i));
        }

        sbData.append(" from ");
        sbCount.append(" from ");
        for (int i = 0; i < fromList.size(); i++) {
            if (i > 0) {
                sbData.append(", ");
                sbCount.append(", ");
            }

            sbData.append(fromList.get(i));
            sbCount.append(fromList.get(i));
        }

        // Each join entry is appended as-is, prefixed by the schema when one is given, and is
        // added to both the count and the data query.
        String[] joinArray = assoc.getLeftOuterJoin();

        if (joinArray != null) {
            StringBuffer join = new StringBuffer();

            for (int i = 0; i < joinArray.length; i++) {
                join.append(" left outer join ");
                if (dbName != null && dbName.length() > 0) {
                    join.append(dbName);
                    join.append('.');
                }
                join.append(joinArray[i]);
            }

            sbData.append(join.toString());
            sbCount.append(join.toString());
        }

        if (workFilter != null) {
            sbData.append(" where ");
            sbData.append(whereClause);

            sbCount.append(" where ");
            sbCount.append(whereClause);
        }

        SortField workSort;

        if (sort == null) {
            workSort = assoc.getDefaultSort();
        } else {
            workSort = sort;
        }

        // An absolute sort is rendered directly. A generic sort is translated through the
        // mappings' sort keys, following the secondary-sort chain.
        if (workSort instanceof AbsoluteSortField) {
            SQLOrderByClause sortGenerator = new SQLOrderByClause(true);

            String orderByClause = sortGenerator.generateClause(workSort);

            sbData.append(orderByClause);
        } else {

            // Step through the generic sort chain
            boolean firstSort = true;
            SortField currentSort = workSort;
            while (currentSort != null) {
                // Sort keys with no matching mapping are skipped and only logged. If none match,
                // no ORDER BY clause is emitted.
                MagicalMapping sortMapping = assoc.findMappingSortKey(currentSort.getField());

                if (sortMapping != null) {
                    if (firstSort) {
                        sbData.append(" order by ");
                        firstSort = false;
                    } else {
                        sbData.append(", ");
                    }

                    // Ordering uses the raw column name, not the select alias.
                    sbData.append(sortMapping.getColumnName());

                    if (currentSort.isDescending()) {
                        sbData.append(" desc");
                    } else {
                        sbData.append(" asc");
                    }

                } else {
                    // This is a non-serious matter, but it pays to complain about it anyhow.
                    if (logger.isDebugEnabled()) {
                        logger.debug("No sorting defined for field " + currentSort.getField() + " in object "
                                + busobj.getClass().getName());
                    }
                }

                currentSort = currentSort.getSecondarySort();
            }
        }

        // The row limit is applied only to the data query. The count query still counts every
        // match, which is how the pre-truncation size below is obtained.
        if (maxRows > 0) {
            // Limit the number of rows to bring back
            sbData.append(" fetch first ");
            sbData.append(maxRows);
            sbData.append(" rows only");
        }

        String dataSql = sbData.toString();
        String countSql = sbCount.toString();

        if (logger.isTraceEnabled()) {
            logger.trace("Count SQL is: " + countSql);
            logger.trace("Data SQL is: " + dataSql);
        }

        PreparedStatement psData = null;
        PreparedStatement psCount = null;
        ResultSet rs = null;

        psCount = con.prepareStatement(countSql);

        psData = con.prepareStatement(dataSql, cursorType, ResultSet.CONCUR_READ_ONLY);

        if (workFilter != null) {
            SQLWhereClause.prepareSQLWhereClause(psCount, 1, workFilter);

            // Set bind values into the where clause...
            SQLWhereClause.prepareSQLWhereClause(psData, 1, workFilter);
        }

        // Do an initial count to the report
        int size = -1;
        int sizeBeforeTruncation = -1;

        // Without a precount, size stays -1 and the DataSet is created with no known size.
        if (precount) {
            rs = psCount.executeQuery();

            if (rs.next()) {
                size = rs.getInt(1);

                // For example, with maxRows 50 and a count of 120, the reported size is 50 and 120
                // is kept as SIZE_BEFORE_TRUNCATION.
                if (maxRows > 0 && size > maxRows) {
                    sizeBeforeTruncation = size;
                    size = maxRows;
                }
            }

            rs.close();
        }

        rs = psData.executeQuery();

        BusinessObjectGenerator generator = new SQLHelperGenerator(busobj.getClass(), this);

        DataSet ds;

        // Both prepared statements and the open ResultSet are handed over to the DataSet, which
        // then owns them. Neither statement is closed here.
        if (makeReloadable) {
            // WARNING: The PreparedStatements have been passed to ResultSetDataSet
            return ResultSetDataSet.createDataSet(psData, psCount, rs, generator, size);
        } else {
            // In the non-reloadable case the count statement is no longer needed. The data
            // statement stays open under the DataSet.
            psCount.close();

            ds = ResultSetDataSet.createDataSet(rs, generator, size, threshold);

            // The attribute is set only when the count exceeded maxRows and the DataSet type can
            // hold attributes.
            if (sizeBeforeTruncation > 0 && ds instanceof DataSetWithAttributes) {
                DataSetWithAttributes dswa = (DataSetWithAttributes) ds;
                dswa.setAttribute("SIZE_BEFORE_TRUNCATION", new Integer(sizeBeforeTruncation));
            }

            return ds;
        }
    }

    /**
     * Recursively parse the filter involved in this search and replace each criteria's fieldName (a getter method name)
     * with the mapped column name.
     * 
     * The filter must be already cloned before calling this method.
     * 
     * @param filter The filter to work with
     * @param busobj The mapped java object
     */
    public void fixFilter(DataFilter filter, Object busobj) {
        if (filter == null || busobj == null) {
            return;
        }

        MagicalAssociation assoc = lookupAssociation(busobj.getClass());
        if (assoc == null) {
            return;
        }

        // Extract all the table columns mapped
        MagicalMapping[] mappings = assoc.listMappings();
        if (mappings == null) {
            return;
        }

        // Traverse the nested filters first
        DataFilter[] filterArray = filter.getFilters();

        // Nested filters are fixed first. The same mappings and getter resolution apply at every
        // depth.
        for (int i = 0; i < filterArray.length; i++) {
            fixFilter(filterArray[i], busobj);
        }

        // Now traverse the FilterCriteria, matching each field name against the getter methods.
        FilterCriteria[] criteriaArray = filter.getCriteria();

        for (int outer = 0; outer < criteriaArray.length; outer++) {
            String allegedMethodName = criteriaArray[outer].getFieldName();
            String columnName = null;

            for (int i = 0; i < mappings.length; i++) {
                // Compute the method for the field.
                Method method = resolveGetter(busobj.getClass(), mappings[i]);

                if (method == null) {
                    continue;
                }

                // Criteria are matched by exact getter name, and the first mapping whose getter
                // has that name wins. An unmatched name is left unchanged and only logged.
                if (method.getName().equals(allegedMethodName)) {
                    columnName = mappings[i].getColumnName();
                    criteriaArray[outer].setFieldName(columnName);
                    break;
                }
            }

            if (columnName == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Unable to filter on field " + allegedMethodName + ", no such method in "
                            + busobj.getClass().getName());
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        Iterator iterator = associationTable.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            sb.append("Key: ");
            sb.append(entry.getKey());
            sb.append(System.getProperty("line.separator"));
            sb.append(entry.getValue());
            sb.append(System.getProperty("line.separator"));
        }

        return sb.toString();
    }

    /**
     * Perform an 'update' SQL statement on the given connection. Given a business object with mapped fields, update the
     * values in the database.
     * 
     * @param con database connection to use for the update
     * @param busobj java business object, which can be instantiated for the appropriate return values
     * @param dbName The database schema to use
     * @return the number of rows updated for this request
     */
    public int updateObject(Connection con, Object busobj, String dbName) throws SQLException, DataException {
        if (con == null) {
            throw new NullPointerException("The connection passed in was null");
        }

        if (busobj == null) {
            throw new NullPointerException("The object passed in was null");
        }

        MagicalAssociation assoc = lookupAssociation(busobj.getClass());
        if (assoc == null) {
            throw new NullPointerException("The file " + this.filename + " does not contain a mapping for "
                    + busobj.getClass().getName());
        }

        // Extract all the table columns mapped
        MagicalMapping[] mappings = assoc.listMappings();
        if (mappings == null) {
            throw new NullPointerException("The file " + this.filename + " contains an empty mapping for "
                    + busobj.getClass().getName());
        }

        // These are the columns used in the SET clause.
        ArrayList<String> valueList = new ArrayList<String>();
        // These are the columns used in the WHERE clause.
        ArrayList<String> whereList = new ArrayList<String>();
        // This is the java methods used to obtain the SET values (in order!)
        ArrayList<MagicalMapping> valueMethodList = new ArrayList<MagicalMapping>();
        // This is the java methods used to obtain the WHERE values.
        ArrayList<MagicalMapping> whereMethodList = new ArrayList<MagicalMapping>();

        // Make sure the update is done on one table only.
        String updateTableName = null;

        for (int i = 0; i < mappings.length; i++) {
            // Grab the table name from the mapping (since a business object can have multiple tables).
            String tableName = mappings[i].getTableName();
            if (tableName == null) {
                tableName = assoc.getTableName();
            }

            String fullyQualifiedTableName = dbName + "." + tableName;
            if (dbName == null || dbName.length() == 0) {
                fullyQualifiedTableName = tableName;
            }

            if (updateTableName == null) {
                updateTableName = fullyQualifiedTableName;
            } else {
                if (!updateTableName.equals(fullyQualifiedTableName)) {
                    throw new SQLException("The object " + busobj.getClass().getName()
                            + " is trying to update data in two different  tables: " + tableName + " and "
                            + updateTableName);
                }
            }

            String columnName = mappings[i].getColumnName();

            // Primary keys go only to the WHERE clause and are never SET, so key columns are not
            // changed by the update. Ignored primary keys still count as keys.
            if (mappings[i].isPrimaryKey()) {
                whereList.add(columnName);
                whereMethodList.add(mappings[i]);
            } else {

                if (mappings[i].isIgnored() || mappings[i].isIgnoredOnSave()) {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Skipping column " + mappings[i].getColumnName() + " because it's marked as 'ignore'.");
                    }
                    continue;
                }

                if (mappings[i].isAutoIncrement()) {
                    // Cannot set an autoincrement field.
                    if (logger.isTraceEnabled()) {
                        logger.trace("Skipping column " + mappings[i].getColumnName()
                                + " because it's marked as 'autoincrement'.");
                    }
                    continue;
                }
                valueList.add(columnName);
                valueMethodList.add(mappings[i]);
            }
        }

        StringBuffer sb = new StringBuffer();

        sb.append("update ");
        sb.append(updateTableName);
        sb.append(" set ");
        for (int i = 0; i < valueList.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(valueList.get(i));
            sb.append("=?");
        }

        // An update is never issued without a primary-key WHERE clause, so it cannot overwrite
        // every row.
        if (whereList.size() == 0) {
            throw new SQLException("Unable to compose the Update-WHERE clause for object "
                    + busobj.getClass().getName());
        }

        // The WHERE clause is only added when primary keys are defined
        if (whereList.size() > 0) {
            sb.append(" where ");
            for (int i = 0; i < whereList.size(); i++) {
                if (i > 0) {
                    sb.append(" and ");
                }
                sb.append(whereList.get(i));
                sb.append("= ?");
            }
        }

        String sql = sb.toString();

        if (logger.isTraceEnabled()) {
            logger.trace("SQL is: " + sql);
        }

        ArrayList<MagicalMapping> paramMethodList = new ArrayList<MagicalMapping>();

        // SET values are bound first, then WHERE values, matching the order of the placeholders in
        // the generated SQL.
        paramMethodList.addAll(valueMethodList);
        paramMethodList.addAll(whereMethodList);

        PreparedStatement ps = null;
        String methodName = null;

        int rowsUpdated = -1;

        int paramIndex = 0;

        try {
            ps = con.prepareStatement(sql);

            for (int i = 0; i < paramMethodList.size(); i++) {
                MagicalMapping mapping = paramMethodList.get(i);

                paramIndex++;

                String colName = mapping.getColumnName();

                // Set a flag to use Unicode getters when storing the data.
                if (AbstractDatabaseManager.isUnicodeField(colName)
                        && ps instanceof AbstractDatabaseManager.WrappedPreparedStatement) {
                    AbstractDatabaseManager.WrappedPreparedStatement wps = (AbstractDatabaseManager.WrappedPreparedStatement) ps;

                    wps.defineUnicodeParm(paramIndex, colName);
                }

                methodName = mapping.getMethodName();

                Method method = resolveGetter(busobj.getClass(), mapping);
                if (method == null) {
                    throw new NullPointerException("Cannot find a 'getter' for " + methodName);
                }

                methodName = method.getName();
                Object value = invokeMethod(busobj, mapping);

                if (value == null) {
                    // Check for NULL values.
                    ParameterMetaData pmd = null;
                    int sqlType = -1;

                    try {
                        pmd = ps.getParameterMetaData();
                        sqlType = pmd.getParameterType(paramIndex);

                        if (logger.isTraceEnabled()) {
                            logger.trace("Plugging in NULL sql type # " + sqlType);
                        }

                        // The NULL-binding rules are the same as in doInsert: the driver-reported
                        // type first, then the substitute from guessSqlNullValue.
                        ps.setNull(paramIndex, sqlType);
                    } catch (Exception ex) {
                        // Just guess the NULL value from the type at this point.
                        value = guessSqlNullValue(mapping);
                    }
                }

                if (value != null) {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Setting parameter # " + paramIndex + " = " + value.getClass().getName() + ": "
                                + value);
                    }
                    ps.setObject(paramIndex, value);
                }
            }

            rowsUpdated = ps.executeUpdate();

        } catch (InvocationTargetException ex) {
            throw new SQLException("Unable to invoke the method " + methodName + " on object "
                    + busobj.getClass().getName());
        } catch (IllegalAccessException ex) {
            throw new SQLException("Unable to invoke the method " + methodName + " on object "
                    + busobj.getClass().getName());
        } finally {
            AbstractDatabaseManager.closeEm(null, ps, null);
        }

        return rowsUpdated;

    }

    public class MagicalMapping {
        private String columnName;
        private String methodName;
        private String parameterType;
        private String tableName;
        private String booleanFalse = "F";
        private String booleanTrue = "T";
        private boolean ignore;
        private boolean ignoreOnSave;
        private boolean primaryKey;
        private boolean autoIncrement;
        private HashMap<String, Method> setterMap;
        private HashMap<String, Method> getterMap;
        private String filterField; // null mean do not add this parameter to the filter.
        private int sortKey; // this is the 'sort' attribute for the mapping
        private boolean trimRight;
        private Long numericNull = null;
        private boolean useBooleanObject;

        private MagicalMapping(String columnName, String methodName, String parameterType, String tableName,
                boolean ignore) {
            this.columnName = columnName;
            this.methodName = methodName;
            this.parameterType = parameterType;
            this.tableName = tableName;
            this.ignore = ignore;
            // Integer.MIN_VALUE marks "no sort key", so isSortField is true for any configured
            // key.
            this.sortKey = Integer.MIN_VALUE;
            this.setterMap = new HashMap<String, Method>();
            this.getterMap = new HashMap<String, Method>();
            // Right-trimming is on unless the XML turns it off.
            this.trimRight = true;
        }

        public String getBooleanFalse() {
            return booleanFalse;
        }

        public String getBooleanTrue() {
            return booleanTrue;
        }

        public boolean useBooleanObject() {
            return useBooleanObject;
        }

        public void setUseBooleanObject(boolean b) {
            useBooleanObject = b;
        }

        public String getColumnName() {
            return columnName;
        }

        public String getMethodName() {
            return methodName;
        }

        /**
         * Getter and setter caches are keyed by class name, so one mapping serves the main class
         * and its proxies separately.
         */
        private Method getGetter(String classname) {
            return getterMap.get(classname);
        }

        private Method getSetter(String classname) {
            return setterMap.get(classname);
        }

        public String getFilterField() {
            return filterField;
        }

        public int getSortKey() {
            return sortKey;
        }

        public boolean isAutoIncrement() {
            return autoIncrement;
        }

        public boolean isPrimaryKey() {
            return primaryKey;
        }

        public boolean isFilterField() {
            return filterField != null;
        }

        public boolean isSortField() {
            return sortKey != Integer.MIN_VALUE;
        }

        public String getParameterType() {
            return parameterType;
        }

        public String getTableName() {
            return tableName;
        }

        public boolean isIgnored() {
            return ignore;
        }

        public void setIgnored(boolean skipIt) {
            ignore = skipIt;
        }

        public boolean isIgnoredOnSave() {
            return ignoreOnSave;
        }

        public void setIgnoredOnSave(boolean skipIt) {
            ignoreOnSave = skipIt;
        }

        public void setTableName(String name) {
            tableName = name;
        }

        public void setAutoIncrement(boolean b) {
            autoIncrement = b;
        }

        public void setBooleanFalse(String s) {
            booleanFalse = s;
        }

        public void setBooleanTrue(String s) {
            booleanTrue = s;
        }

        public void setPrimaryKey(boolean b) {
            primaryKey = b;
        }

        public void setFilterField(String s) {
            this.filterField = s;
        }

        public void setSortKey(int i) {
            sortKey = i;
        }

        public void setTrimRight(boolean b) {
            trimRight = b;
        }

        public boolean trimRight() {
            return trimRight;
        }

        void setGetter(String classname, Method m) {
            getterMap.put(classname, m);
        }

        void setSetter(String classname, Method m) {
            setterMap.put(classname, m);
        }

        public Long getNumericNull() {
            return numericNull;
        }

        public void setNumericNull(Long numericNull) {
            this.numericNull = numericNull;
        }

        @Override
        public String toString() {
            String numericNullStr;
            if (numericNull != null) {
                // numericNull is printed as an int, so values beyond int range show wrapped.
                numericNullStr = ", nullNumeric=" + numericNull.intValue();
            } else {
                numericNullStr = ", nullNumeric=N/A";
            }
            return "column=" + columnName + ", method=" + methodName + ", param=" + parameterType + ", table="
                    + tableName + ", ignore=" + ignore + ", autoincrement=" + autoIncrement + ", trimRight= "
                    + trimRight + numericNullStr;
        }
    }

    public class MagicalAssociation {
        String tableName;
        String objectClassname;
        Hashtable<String, MagicalMapping> mappingTable;
        Vector<String> proxyList;
        String[] joinArray;
        SortField defaultSort;

        private MagicalAssociation(String objectClassname, String tableName, String leftOuterJoin) {
            this.tableName = tableName;
            this.objectClassname = objectClassname;
            this.mappingTable = new Hashtable<String, MagicalMapping>();
            this.proxyList = new Vector<String>();

            parseJoin(leftOuterJoin);
        }

        private void addMapping(MagicalMapping mapping) {
            String key = null;

            String table = mapping.getTableName();
            String column = mapping.getColumnName();

            if (table == null) {
                key = column;
            } else {
                key = table + "." + column;
            }

            // Keys are upper-cased "TABLE.COLUMN". A second mapping with the same table and column
            // replaces the first.
            mappingTable.put(key.toUpperCase(), mapping);
        }

        public void addProxy(String classname) {
            if (!proxyList.contains(classname)) {
                proxyList.add(classname);
            }
        }

        /**
         * Given a field defined as a sort key, locate the *FIRST* mapping specifying the field as a 'sort' value.
         * 
         * @param key Sort field to look up
         * @return The first column mapping which is a sort field.
         */
        public MagicalMapping findMappingSortKey(int key) {
            MagicalMapping[] array = listMappings();

            for (int i = 0; i < array.length; i++) {
                // The first match in listMappings order wins. Unset keys hold Integer.MIN_VALUE.
                if (key == array[i].getSortKey()) {
                    return array[i];
                }
            }

            // Not found.
            return null;
        }

        /**
         * Each call returns a new array in hash-table order, so callers may sort it freely, but
         * the order is not the XML order.
         */
        public MagicalMapping[] listMappings() {
            Collection<MagicalMapping> collection = mappingTable.values();

            MagicalMapping[] array = new MagicalMapping[collection.size()];
            collection.toArray(array);

            return array;
        }

        public boolean isDefinedProxy(Class<? extends Object> clazz) {
            return proxyList.contains(clazz.getName());
        }

        public String[] listProxies() {
            String[] array = new String[proxyList.size()];
            proxyList.toArray(array);

            return array;
        }

        public String getTableName() {
            return tableName;
        }

        public String getClassname() {
            return objectClassname;
        }

        public SortField getDefaultSort() {
            return defaultSort;
        }

        public String[] getLeftOuterJoin() {
            return joinArray;
        }

        /**
         * Search for the mapping, available in order, of...
         * <ul>
         * <li>table.column (or column only)
         * <li>table.table.column
         * <li>(if blank/null table specified)search for any field matching column
         * </ul>
         * 
         * Case is always ignored.
         * 
         * @param table name of the table or alias used to attempt to lookup the mapping
         * @param column name of the column used to lookup the mapping within the table specified
         * @return the mapping for the table/column specified, or null if not found.
         */
        public MagicalMapping lookupMapping(String table, String column) {
            String key = null;

            // For example, table "EMP" and column "NAME" look up "EMP.NAME". With table "E" the
            // second try is "E.E.NAME".
            if (table == null || table.length() == 0) {
                key = column;
            } else {
                key = table + "." + column;
            }

            MagicalMapping mapping = mappingTable.get(key.toUpperCase());

            if (mapping != null) {
                return mapping;
            }

            // Lets' try to find tables based on the alias notation table.table.column
            String key2 = table + "." + table + "." + column;

            mapping = mappingTable.get(key2.toUpperCase());

            if (mapping != null) {
                return mapping;
            }

            // If the table is blank/null, look through the keys and brute force it by finding a match on '.column'
            if (table == null || table.length() == 0) {
                // A column defined in multiple tables cannot be resolved this way.
                String searchKey = "." + column.toUpperCase();

                Iterator iterator = mappingTable.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();

                    key = (String) entry.getKey();

                    if (key.endsWith(searchKey)) {
                        if (mapping == null) {
                            mapping = (MagicalMapping) entry.getValue();
                        } else {
                            throw new RuntimeException("The DB field " + column
                                    + " appears to exist in two or more tables, and the table name is blank or null.");
                        }
                    }
                }

                return mapping;
            }

            return null;

        }

        private void parseJoin(String s) {
            String localString = s;

            if (localString == null) {
                return;
            }

            localString = localString.trim();

            if (localString.length() == 0) {
                return;
            }

            // A value without a leading "[" is a single join. For example, "[A on x] [B on y]"
            // gives "A on x" and "B on y".
            if (!localString.startsWith("[")) {
                joinArray = new String[1];
                joinArray[0] = localString;
                return;
            }

            ArrayList<String> list = new ArrayList<String>();

            while (localString.length() > 0) {
                int start = localString.indexOf("[");
                int end = localString.indexOf("]");

                // Each piece must be a closed bracket pair. For example, an unmatched "[" makes
                // the whole association fail to parse.
                if (start < 0 || end < 0 || end < start) {
                    throw new IllegalArgumentException("Unable to parse join statement: " + localString);
                }
                list.add(localString.substring(start + 1, end));

                if (end + 1 < localString.length()) {
                    // There is more data, continue after the closing brace.
                    localString = localString.substring(end + 1).trim();
                } else {
                    // That's all folks. Force exit from the 'while' loop
                    localString = "";
                }
            }

            joinArray = new String[list.size()];
            list.toArray(joinArray);
        }

        public void setDefaultSort(SortField f) {
            defaultSort = f;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();

            sb.append("Assoc  class=" + objectClassname + ", table=" + tableName + ", leftOuterJoin= ");
            if (joinArray == null) {
                sb.append("null");
            } else {
                for (int i = 0; i < joinArray.length; i++) {
                    sb.append("[" + joinArray[i] + "]");
                }
            }
            sb.append(System.getProperty("line.separator"));

            MagicalMapping[] array = listMappings();

            for (int i = 0; i < array.length; i++) {
                sb.append("\t" + array[i]);
                sb.append(System.getProperty("line.separator"));
            }

            if (proxyList.size() == 0) {
                sb.append("\tNo proxy classes present.");
                sb.append(System.getProperty("line.separator"));
            } else {
                for (int i = 0; i < proxyList.size(); i++) {
                    sb.append("\tProxy ");
                    sb.append(i + 1);
                    sb.append(": ");
                    sb.append(proxyList.elementAt(i));
                    sb.append(System.getProperty("line.separator"));
                }
            }

            return sb.toString();
        }
    }

}
