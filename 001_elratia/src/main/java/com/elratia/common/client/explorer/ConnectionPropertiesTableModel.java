/*
 * Supplies the column set and cell values for a table of ConnectionInfo rows. The constructor
 * chooses which of the seven static column definitions apply, based on the controls it is given,
 * and stores them in display order in columnArray. Every lookup by column index goes through that
 * array. getValueForColumn compares the definition at an index by identity with the static
 * constants to pick the ConnectionInfo getter for the cell. getSortFieldForColumn returns the sort
 * attached to that definition in the static initializer.
 */
package com.elratia.common.client.explorer;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.access.ConnectionInfoComparator;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.util.ArrayList;

/** Default table model for the connection table in the ConnectionProperties dialog. */
class ConnectionPropertiesTableModel extends DataSetTableModel {

    /**
     * Shared handler for the column header texts and for the mode names shown in system type
     * cells.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(ConnectionPropertiesTableModel.class);

    /**
     * The definitions are static, so each header text is looked up once at class load and the same
     * instance is shared by every model built from this class.
     */
    private static final ColumnDefinition ALIAS_COLUMN = new ColumnDefinition(rbh
            .getText("alias"), 150, false);
    private static final ColumnDefinition ADDRESS_COLUMN = new ColumnDefinition(rbh
            .getText("ip_address"), 150, false);
    private static final ColumnDefinition USERNAME_COLUMN = new ColumnDefinition(rbh
            .getText("user_name"), 150, false);
    private static final ColumnDefinition SYSTEM_TYPE_COLUMN = new ColumnDefinition(rbh
            .getText("system_type"), 150, false);
    private static final ColumnDefinition AUTO_CONNECT_COLUMN = new ColumnDefinition(rbh
            .getText("auto_reconnect"), 180, false);
    private static final ColumnDefinition CONNECT_SECURE_COLUMN = new ColumnDefinition(rbh
            .getText("connect_secure"), 120, false);
    private static final ColumnDefinition CERT_EXPIRY_COLUMN = new ColumnDefinition(rbh
            .getText("cert_expiration"), 200, false);

    /**
     * Columns shown by this instance, in display order; a column index from the table is an index
     * into this array.
     */
    private ColumnDefinition[] columnArray;

    static {
        // This block follows the field initializers, so all seven definitions exist when it runs;
        // every column sorts ascending by the matching ConnectionInfoComparator key, and the
        // system type column uses SORT_MODE.
        ALIAS_COLUMN.setSort(new GenericSortField(ConnectionInfoComparator.SORT_ALIAS, SortField.SORT_ASCENDING));
        ADDRESS_COLUMN.setSort(new GenericSortField(ConnectionInfoComparator.SORT_ADDRESS, SortField.SORT_ASCENDING));
        USERNAME_COLUMN.setSort(new GenericSortField(ConnectionInfoComparator.SORT_USERNAME, SortField.SORT_ASCENDING));
        SYSTEM_TYPE_COLUMN.setSort(new GenericSortField(ConnectionInfoComparator.SORT_MODE, SortField.SORT_ASCENDING));
        AUTO_CONNECT_COLUMN.setSort(new GenericSortField(ConnectionInfoComparator.SORT_AUTO_CONNECT, SortField.SORT_ASCENDING));
        CONNECT_SECURE_COLUMN.setSort(new GenericSortField(ConnectionInfoComparator.SORT_SECURE, SortField.SORT_ASCENDING));
        CERT_EXPIRY_COLUMN.setSort(new GenericSortField(ConnectionInfoComparator.SORT_CERT_EXPIRATION, SortField.SORT_ASCENDING));
    }

    ConnectionPropertiesTableModel(ConnectionPropertiesControls controls) {
        // Null controls are rejected before any of their methods are called.
        ValidationHelper.checkForNull("Controls", controls);

        ArrayList<ColumnDefinition> columnList = new ArrayList<ColumnDefinition>();
        columnList.add(ALIAS_COLUMN);
        columnList.add(ADDRESS_COLUMN);
        columnList.add(USERNAME_COLUMN);
        // Alias, address, user name, secure and certificate columns are always present, giving
        // five to seven columns; for example, one connection type with auto connect allowed gives
        // six, and index 3 is then the auto reconnect column.
        if (controls.getConnectionTypes().length > 1) {
            columnList.add(SYSTEM_TYPE_COLUMN);
        }
        if (controls.isAutoConnectAllowed()) {
            columnList.add(AUTO_CONNECT_COLUMN);
        }
        columnList.add(CONNECT_SECURE_COLUMN);
        columnList.add(CERT_EXPIRY_COLUMN);
        // The array is sized from the list, so toArray fills it in place and keeps the order in
        // which columns were added.
        columnArray = new ColumnDefinition[columnList.size()];
        columnList.toArray(columnArray);
    }

    /* *********** Table Model Implementation *********** */
    @Override
    public ColumnDefinition getColumnDefinition(int col) {
        // No range check is done here, so an index outside columnArray throws
        // ArrayIndexOutOfBoundsException.
        return columnArray[col];
    }

    @Override
    public String getColumnName(int column) {
        return columnArray[column].getDisplayName();
    }

    @Override
    public int getColumnCount() {
        return columnArray.length;
    }

    @Override
    protected Object getValueForColumn(Object obj, int col) {
        ConnectionInfo connectionInfo = (ConnectionInfo) obj;
        // Cells are chosen by definition identity rather than by fixed index, because indices
        // shift when optional columns are left out.
        ColumnDefinition def = columnArray[col];

        if (def == ALIAS_COLUMN) {
            return connectionInfo.getSystemAlias();
        } else if (def == ADDRESS_COLUMN) {
            return connectionInfo.getSystemName();
        } else if (def == USERNAME_COLUMN) {
            return connectionInfo.getUserName();
        } else {
            if (def == SYSTEM_TYPE_COLUMN) {
                // 4 = stand-alone mode, 8 = network host mode
                switch (connectionInfo.getConnectOption()) {
                    case ConnectionInfo.DIRECT_CONNECT:
                        return rbh.getText("stand_alone_mode");
                    case ConnectionInfo.TRANSPORT_LAYER:
                        return rbh.getText("network_host_mode");
                    // Any other connect option is shown in its own string form instead of a
                    // translated mode name.
                    default:
                        return connectionInfo.getConnectOptionAsString();
                }
            } else if (def == AUTO_CONNECT_COLUMN) {
                return Convert.booleanToYesNo(connectionInfo.isAutoReconnect());
            } else if (def == CONNECT_SECURE_COLUMN) {
                return Convert.booleanToYesNo(connectionInfo.getUseSecure());
            } else if (def == CERT_EXPIRY_COLUMN) {
                // Expiration is shown only for secure connections; a secure connection with a null
                // or empty expiration string shows the fixed No Certificate text, and a non-secure
                // one gets an empty cell.
                if (connectionInfo.getUseSecure()) {
                    if (connectionInfo.getCertExpirationString() == null
                            || connectionInfo.getCertExpirationString().equals("")) {
                        return new String("No Certificate");
                    }
                    return connectionInfo.getCertExpirationString();
                }
                return new String("");
            }
        }
        // Reached only if the definition matches none of the static constants.
        return null;
    }

    @Override
    public SortField getSortFieldForColumn(int col) {
        // Unlike getColumnDefinition, an index outside the array returns null instead of throwing.
        if (col >= 0 && col < columnArray.length) {
            ColumnDefinition def = columnArray[col];
            return def.getSort();
        }
        return null;
    }
}
