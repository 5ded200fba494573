/*
 * Maps one result row onto a new Proxy: constructObject supplies the empty object, and
 * getDataFromRS fills it by column name, trimming the two text columns.
 */
package com.elratia.common.access;

import com.elratia.common.core.busobj.Proxy;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Builds a plain Proxy from a row: its name, description and product instance ID are read from
 * the three named columns.
 */
public class DefaultProxyGenerator extends AbstractBusObjGenerator {

	private final String nameColumn;

	private final String descriptionColumn;

	private final String productIIDColumn;

	public DefaultProxyGenerator(String busObjName, String nameColumn, String descriptionColumn, String productIIDColumn) {
		// The first argument, 1, has the meaning given to it by the base constructor;
		// getDataFromRS does not read its pass argument.
		super(1, busObjName);
		this.nameColumn = nameColumn;
		this.descriptionColumn = descriptionColumn;
		this.productIIDColumn = productIIDColumn;
	}

	@Override
	protected Object constructObject() {
		return new Proxy();
	}

	@Override
	protected void getDataFromRS(ResultSet rs, Object busObjData, int pass) throws SQLException {
		Proxy proxy = (Proxy) busObjData;
		proxy.setName(trim(rs.getString(nameColumn)));
		proxy.setDescription(trim(rs.getString(descriptionColumn)));
		// getInt returns 0 for SQL NULL, so a row without a product instance ID gives the proxy 0.
		proxy.setProductIIDInt(rs.getInt(productIIDColumn));
	}

	private static String trim(String s) {
		// A null column value stays null instead of causing a NullPointerException.
		return (s == null) ? null : s.trim();
	}
}
