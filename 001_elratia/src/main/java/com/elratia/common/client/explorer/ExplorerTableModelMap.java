package com.elratia.common.client.explorer;

import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.util.HashMap;

import javax.swing.table.TableModel;

/**
 * This class is a utility class for ExplorerNode classes.
 * This class maps a TableModel implementation to an integer.
 * ExplorerNode classes can then use the integers to get the appropriate/needed
 * TableModel to be used.
 */

public class ExplorerTableModelMap {

	/**
	 * Texts for this class come from a bundle tied to ExplorerTableModelMap; getText and getMsg
	 * take the short key, such as table_model, and the ExplorerTableModelMap_ text and msg entries
	 * in ExplorerResources hold the matching strings.
	 */
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ExplorerTableModelMap.class);

    /**
     * Identifier for an empty table. Identifiers are plain map keys, so any int, negative ones
     * included, can be registered.
     */
    public static final int TABLE_MODEL_EMPTY_TABLE = -1;

	public static final int TABLE_MODEL_DEFAULT = 0;

	/**
	 * Table models and sort fields are kept in separate maps under the same identifier, so a sort
	 * field may be set for an identifier that has no table model and the reverse. Neither map is
	 * synchronized.
	 */
	private HashMap<Integer, TableModel> tmMap = new HashMap<Integer, TableModel>();

    private HashMap<Integer, SortField> sfMap = new HashMap<Integer, SortField>();

	/**
	 * This method sets the passed in table model with the passed in
	 * identifier.
	 *
	 * @param   tmID The identifier to pass the table model with.
	 * @param   tm   The table model to store with the identifier.
	 */
	public void addTableModel(int tmID, TableModel tm) {
		// A null model is rejected here, which is what lets getTableModel treat a null lookup as
		// an identifier that was never registered.
		ValidationHelper.checkForNull(rbh.getText("table_model"), tm);
		// Registering an identifier again replaces the earlier model without warning.
		tmMap.put(new Integer(tmID), tm);
	}

     /**
     * This method sets the passed in SortField with the passed in
     * identifier.
     *
     * @param   tmID The identifier to pass the table model with.
     * @param   sf   The sort field to store with the identifier.
     */
    public void setSortField(int tmID, SortField sf) {
        // No null check on the sort field: storing null is allowed and later reads back as null,
        // the same as an identifier that was never set.
        sfMap.put(new Integer(tmID), sf);
    }

    /**
     *  This method returns a SortField for the passed
     *  in identifier
     *  
     *  @param index The identifier to pass the table model with
     * */
    public SortField getSortField(int index){
        // Returns null both for an unknown identifier and for one set to null, and does not throw.
        return sfMap.get(new Integer(index));
    }

	/**
	 * This method returns an instance of TableModel for the passed in identifier.
	 *
	 * @param   index   The index of the table model to get.
	 * @return          The table model stored with the identifier.
	 */
	public TableModel getTableModel(int index) {
		// Unlike getSortField, an unknown identifier is an error here, since addTableModel never
		// stores null.
		TableModel tm = tmMap.get(new Integer(index));
		if (tm == null)
			throw new RuntimeException(rbh.getMsg("table_model_not_found"));
		return tm;
	}
}
