/*
 * Holds the same settings as ProxyFinderDefinition but builds a ProxyListDialog instead of a
 * ProxyFinder. It always shows that dialog with multiselect set to true and ignores whatever it
 * returns, so it is used to display a list rather than to pick an object.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.components.table.ProxyTableModel;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;

public class ProxyListDefinition {
	public static final int JUMPTO_DEFAULT = Integer.MIN_VALUE;

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProxyListDefinition.class);
	private String listTitle = rbh.getText("finder");
	private DataSetProducer dataSource = null;
	private ProxyTableModel tableModel = null;
	private SortField initialSort = null;
	private int jumpToColumn = JUMPTO_DEFAULT;
	private HelpMapID helpMapID = null;

	/**
	 * Chains to the four-argument constructor with no model or sort, then stores the jump column;
	 * only this constructor sets it.
	 */
	public ProxyListDefinition(String listTitle, DataSetProducer dataSource, int jumpToColumn) {
		this(listTitle, dataSource, (ProxyTableModel)null, (SortField)null);
		this.jumpToColumn = jumpToColumn;
	}

	public ProxyListDefinition(String listTitle, DataSetProducer dataSource, ProxyTableModel tableModel) {
		this(listTitle, dataSource, tableModel, (SortField)null);
	}

	public ProxyListDefinition(String listTitle, DataSetProducer dataSource, ProxyTableModel tableModel, SortField initialSort) {
		this.listTitle = listTitle;
		this.tableModel = tableModel;
		this.dataSource = dataSource;
		this.initialSort = initialSort;
	}

	public void setDefaultHelp(HelpMapID helpID) {
		this.helpMapID = helpID;
	}

	/**
	 * Each call builds a new dialog. The help id is applied only when one was set, and the return
	 * value of showFinder is discarded.
	 */
	public void showFinderList(Component parent) {
		ProxyListDialog finder = createFinder(parent);
		if(helpMapID != null) {
			finder.setDefaultHelp(helpMapID);
		}
		finder.showFinder(true);
	}

	/**
	 * Without a table model, the jump column is passed and initialSort is dropped. With one,
	 * initialSort is passed and the jump column is ignored. Both calls pass null as the last
	 * argument.
	 */
	public ProxyListDialog createFinder(Component parent) {
		if(tableModel == null) {
			return ProxyListDialog.createFinder(parent, listTitle, dataSource, jumpToColumn, null);
		} else {
			return ProxyListDialog.createFinder(parent, listTitle, dataSource, tableModel, initialSort, null);
		}
	}
}
