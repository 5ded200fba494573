/*
 * Describes PacketDistribution rows for a ProxyTableModel: six read-only columns, their
 * definitions, and the sort field for each column. The base class supplies the row objects.
 * getValueForColumn casts each one to PacketDistribution and picks a property by column index, and
 * getColumnDefinition and overrideSortFieldForColumn use the same indexes. The constructor also
 * looks up packet, product-instance and node data managers for the given identifier.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.ProxyTableModel;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.PacketDM;
import com.elratia.common.core.network.PacketDistribution;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PacketDistributionTableModel extends ProxyTableModel 
{    
    /**
     * Heading texts are resolved from the resource bundle registered under HostVisibilityDialog's
     * class name.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostVisibilityDialog.class.getName());
    private static Logger logger = LogManager.getLogger(PacketDistributionTableModel.class);

    private ColumnDefinition[] columnDefs;
    private BasicIdentifier identifier;
    ProductInstanceDM pidm;
    PacketDM packetdm;
    String packetName;
    NodeDM nodeDm;
    HashMap packetHash = new HashMap();
    HashMap piHash = new HashMap();
    HashMap nodeHash = new HashMap();
    LocalizedRenderer lr = new LocalizedRenderer();
    
    public PacketDistributionTableModel(BasicIdentifier identifier)
    {   
        super(Integer.MIN_VALUE);
        
        // The length of this array is what getColumnCount returns. Each index must line up with
        // the same case in getValueForColumn and in overrideSortFieldForColumn.
        columnDefs = new ColumnDefinition[6];
        
        columnDefs[0] = new ColumnDefinition(rbh.getStdMsg("packet_name_noun"), 100, false, null);
        columnDefs[1] = new ColumnDefinition(rbh.getStdMsg("product"), 120, false, null);
        columnDefs[2] = new ColumnDefinition(rbh.getStdMsg("description"), 120, false, null);
        columnDefs[3] = new ColumnDefinition(rbh.getStdMsg("host_date_time"), 160, false, null);
        columnDefs[4] = new ColumnDefinition(rbh.getStdMsg("status"), 120, false, null);
        columnDefs[5] = new ColumnDefinition(rbh.getStdMsg("destination_noun"), 120, false, null);
        
        this.identifier = identifier;
        
        // All three data managers are fetched once, here, using the identifier passed to the
        // constructor.
        packetdm = NetworkMRHelper.getPacketDM(identifier);
        pidm = NetworkMRHelper.getProductInstanceDM(identifier);
        nodeDm = NetworkMRHelper.getNodeDM(identifier);
    }
    
    
    public int getColumnCount() 
    {
        return columnDefs.length;
    }
    
    public Object getValueForColumn(Object obj, int column)
    {
        // Every row object is assumed to be a PacketDistribution, and any other type throws
        // ClassCastException here.
        PacketDistribution pd = (PacketDistribution)obj;
        switch ( column ) 
        {
            case 0:
            {
                return pd.getPacketName();
            }
            case 1:
            {
                return pd.getProductName();
            }
            case 2:
            {
                return pd.getPacketDescription();
            }
            case 3:
            {
                // The install date is turned into display text by the LocalizedRenderer, so this
                // column holds formatted text and not the raw value.
                return lr.doFormat(pd.getInstallDateTime());
            }
            case 4:
            {
                return pd.getStatusString();
            }
            case 5:
            {
                return pd.getDestinationName();
            }
            // Returned only for an index outside 0 to 5, which getColumnCount does not report.
            default: 
            {
                return "-";
            }
        }
    }
    
    public ColumnDefinition getColumnDefinition(int column) 
    {
        return columnDefs[column];
    }
    
    /**
     * Maps each column to the sort field with the matching field number.
     * Columns without a sort field return null.
     */
    protected SortField overrideSortFieldForColumn(int column)
    {
        switch ( column ) 
        {
            case 0:
            {
                return findSortField(PacketDistribution.SORT_PACKET_NAME);
            }
            case 1:
            {
                return findSortField(PacketDistribution.SORT_PRODUCT);
            }
            case 2:
            {
                // The description column's sort field is looked up by the literal field number
                // shown, not by a named PacketDistribution constant like the other columns.
                return findSortField(20202);
            }
            case 3:
            {
                return findSortField(PacketDistribution.SORT_DATE_TIME);
            }
            case 4:
            {
                return findSortField(PacketDistribution.SORT_STATUS);
            }
            case 5:
            {
                return findSortField(PacketDistribution.SORT_DESTINATION);
            }
        }
        
        return null;
    }
    
}
