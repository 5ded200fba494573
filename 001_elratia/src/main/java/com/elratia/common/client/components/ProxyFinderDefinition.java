/*
 * Holds the settings for a one-object ProxyFinder (title, data source, optional table model,
 * initial sort, jump column and help id) and builds a new dialog from them on each call.
 * showFinder and showFinderProxy both go through createFinder, so every display gets a fresh
 * ProxyFinder.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.components.table.ProxyTableModel;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;

public class ProxyFinderDefinition implements FinderDefinition {
	public static final int JUMPTO_DEFAULT = Integer.MIN_VALUE;

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProxyFinderDefinition.class);
	private String finderTitle = rbh.getText("finder");
	private DataSetProducer dataSource = null;
	private ProxyTableModel tableModel = null;
	private SortField initialSort = null;
	private int jumpToColumn = JUMPTO_DEFAULT;
	private HelpMapID helpMapID = null;

	/**
	 * Chains to the four-argument constructor and then overwrites jumpToColumn; this is the only
	 * constructor that sets a jump column.
	 */
	public ProxyFinderDefinition(String finderTitle, DataSetProducer dataSource, int jumpToColumn) {
		this(finderTitle, dataSource, (ProxyTableModel)null, (SortField)null);
		this.jumpToColumn = jumpToColumn;
	}

	public ProxyFinderDefinition(String finderTitle, DataSetProducer dataSource, ProxyTableModel tableModel) {
		this(finderTitle, dataSource, tableModel, (SortField)null);
	}

	public ProxyFinderDefinition(String finderTitle, DataSetProducer dataSource, ProxyTableModel tableModel, SortField initialSort) {
		this.finderTitle = finderTitle;
		this.tableModel = tableModel;
		this.dataSource = dataSource;
		this.initialSort = initialSort;
	}

	public void setDefaultHelp(HelpMapID helpID) {
		this.helpMapID = helpID;
	}

	@Override
	public String showFinder(Component parent) {
		final Proxy proxy = showFinderProxy(parent);
		if(proxy == null) {
			return null;
		} else {
			return proxy.getName();
		}
	}

	/**
	 * The help id is set only when one was given. ProxyFinder.showFinder() runs in
	 * single-selection mode and returns null on cancel.
	 */
	public Proxy showFinderProxy(Component parent) {
		ProxyFinder finder = createFinder(parent);
		if(helpMapID != null) {
			finder.setDefaultHelp(helpMapID);
		}
		return finder.showFinder();
	}

	/**
	 * The overload depends on tableModel. With no model, jumpToColumn is used and initialSort is
	 * dropped. With a model, jumpToColumn is ignored and ProxyFinder takes the jump column from
	 * the model unless that is JUMPTO_DEFAULT.
	 */
	public ProxyFinder createFinder(Component parent) {
		if(tableModel == null) {
			return ProxyFinder.createFinder(parent, finderTitle, dataSource, jumpToColumn);
		} else {
			return ProxyFinder.createFinder(parent, finderTitle, dataSource, tableModel, initialSort);
		}
	}
}
