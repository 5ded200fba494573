/*
 * Table model listing product instances with an icon, name, description and an editable
 * metrics-collection flag. setData keeps the caller's array, which edits then change in place, and
 * keeps a clone of each element as a baseline. getChangedData compares each row's flag with its
 * baseline and returns the rows that differ. setData must run before getChangedData or setValueAt,
 * since both index the arrays without a null check.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.gui.images.NETImages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeMetricsTableModel extends AbstractTableModel {

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeMetricsTableModel.class.getName());
    private static Logger logger = LogManager.getLogger(NodeMetricsTableModel.class);

    /**
     * The first heading is empty because column 0 holds only an icon.
     */
    private String[] columnHeadings = {
	    "",
	    rbh.getStdMsg("product"),
	    rbh.getStdMsg("description"),
	    rbh.getStdMsg("metrics_collection")
    };

    /**
     * Live array shared with the caller; edits to the metrics column change these objects
     * directly.
     */
    private ProductInstance[] productInstances;
    /**
     * Cloned baseline taken in setData, used only to detect which flags changed.
     */
    private ProductInstance[] initialProductInstances;

    @Override
    public Object getValueAt(int row, int col) {
	// Before setData there is no data, and getRowCount reports 0, so no cell is normally
	// requested.
	if (productInstances == null)
	    return null;

	if (col == 0) {
	    // The product code is matched against a fixed list ignoring case; any code not in the list
	    // gets a default image.
	    if (productInstances[row].getProductCode().equalsIgnoreCase("ALR"))
		return NETImages.getImage("com/elratia/network/gui/images/alert_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("AT"))
		return NETImages.getImage("com/elratia/network/gui/images/autotune_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("RCL"))
		return NETImages.getImage("com/elratia/network/gui/images/client_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("CON"))
		return NETImages.getImage("com/elratia/network/gui/images/console_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("LPR"))
		return NETImages.getImage("com/elratia/network/gui/images/lpar_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("MTR"))
		return NETImages.getImage("com/elratia/network/gui/images/monitor_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("RPY"))
		return NETImages.getImage("com/elratia/network/gui/images/replay_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("REP"))
		return NETImages.getImage("com/elratia/network/gui/images/reports_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("RBS"))
		return NETImages.getImage("com/elratia/network/gui/images/save_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("RBT"))
		return NETImages.getImage("com/elratia/network/gui/images/schedule_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("RSE"))
		return NETImages.getImage("com/elratia/network/gui/images/security_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("SPC"))
		return NETImages.getImage("com/elratia/network/gui/images/space_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("TRN"))
		return NETImages.getImage("com/elratia/network/gui/images/transform_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("TRP"))
		return NETImages.getImage("com/elratia/network/gui/images/trapper_16.png");
	    else if (productInstances[row].getProductCode().equalsIgnoreCase("UPS"))
		return NETImages.getImage("com/elratia/network/gui/images/ups-16.png");
	    else
		return NETImages.getImage("com/elratia/network/gui/images/robot_head.png");
	} else if (col == 1)
	    return productInstances[row].getName();
	else if (col == 2)
	    return productInstances[row].getDescription();
	else if (col == 3)
	    return productInstances[row].isCollectingMetrics();

	return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
	// Only column 3 changes data, though an update event is fired for whichever column is passed.
	if (col == 3)
	    productInstances[row].setCollectMetrics(((Boolean) value).booleanValue());

	fireTableCellUpdated(row, col);
    }

    @Override
    public String getColumnName(int column) {
	return columnHeadings[column];
    }

    @Override
    public int getRowCount() {
	if (productInstances == null)
	    return 0;
	return productInstances.length;
    }

    @Override
    public int getColumnCount() {
	return columnHeadings.length;
    }

    @Override
    public Class getColumnClass(int columnIndex) {

	// Any index above 2 reports Boolean, which with four columns means column 3 only.
	switch (columnIndex) {
	case 0:
	    return ImageIcon.class;// icon
	case 1:
	    return String.class;// name
	case 2:
	    return String.class;// description
	default:
	    return Boolean.class;
	}

    }

    @Override
    public boolean isCellEditable(int row, int col) {
	// Editability follows the column class, so only the Boolean metrics column can be edited.
	if (getColumnClass(col) == Boolean.class)
	    return true;
	return false;
    }

    public void setData(ProductInstance[] productInstances) {
	// The array is kept as given, so edits made in the table also show in the caller's array.
	this.productInstances = productInstances;

	initialProductInstances = productInstances;

	// clone products
	initialProductInstances = new ProductInstance[this.productInstances.length];
	// Each element is cloned so that later edits to the live objects do not change the baseline; a
	// null array fails here on length.
	for (int i = 0; i < this.productInstances.length; i++)
	    initialProductInstances[i] = (ProductInstance) this.productInstances[i].clone();

	fireTableDataChanged();
    }

    public List<ProductInstance> getChangedData() {
	ArrayList<ProductInstance> tempArrayList = new ArrayList<ProductInstance>();
	// Example: initial flags true, false, false; the user checks row 1, so row 1 is returned.
	// Checking and then unchecking a row returns nothing for it, because only the end state is
	// compared.
	for (int i = 0; i < productInstances.length; i++) {
	    if (productInstances[i].isCollectingMetrics() != initialProductInstances[i].isCollectingMetrics())
		tempArrayList.add(productInstances[i]);
	}
	return tempArrayList;
    }

    /**
     * Returns the live array, edits included, not a copy.
     */
    public ProductInstance[] getData() {
	return productInstances;
    }

}
