package com.elratia.common.core.network;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

public class DataReplicationEntry extends Proxy {
	
	/**
	 * The column name is checked against this length when it is set, including column names read
	 * from XML.
	 */
	public static final int COLUMN_NAME_MAX_LENGTH = 20;
	
	private static final long serialVersionUID = 8063984612638741952L;

	private String columnName;
	
	private Object originalValue;
	
	private Object newValue;
	
	private boolean encoded;
	
	private String sqlPlaceholder;
	
	/**
	 * @return the newValue
	 */
	public Object getNewValue() {
		return newValue;
	}

	/**
	 * @return the originalValue
	 */
	public Object getOriginalValue() {
		return originalValue;
	}

	/**
	 * @return the columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @return the encoded
	 */
	public boolean isEncoded() {
		return encoded;
	}

	/**
	 * @return the sqlPlaceholder
	 */
	public String getSqlPlaceholder() {
		return sqlPlaceholder;
	}

	/**
	 * @param newValue the newValue to set
	 */
	public void setNewValue(Object newValue) {
		this.newValue = newValue;
	}

	/**
	 * @param originalValue the originalValue to set
	 */
	public void setOriginalValue(Object originalValue) {
		this.originalValue = originalValue;
	}

	/**
	 * @param columnName the columnName to set
	 */
	public void setColumnName(String columnName) throws IllegalArgumentException {
		ValidationHelper.validateLength("Column name", COLUMN_NAME_MAX_LENGTH, columnName);
		this.columnName = columnName;
	}

	/**
	 * @param encoded the encoded to set
	 */
	public void setEncoded(boolean encoded) {
		this.encoded = encoded;
	}

	/**
	 * @param sqlPlaceholder the sqlPlaceholder to set
	 */
	public void setSqlPlaceholder(String sqlPlaceholder) {
		this.sqlPlaceholder = sqlPlaceholder;
	}
	
	public boolean equals(Object o) {
		// A null argument throws here instead of returning false.
		if(getClass().equals(o.getClass())) {
			return equals((DataReplicationEntry) o);
		} else {
			return false;
		}
	}

	/**
	 * This is an overload, not an override, so it is only chosen when the static type is
	 * DataReplicationEntry. Column name must be non-null on this side or it throws; original
	 * value, new value and the SQL placeholder are compared null-safely.
	 */
	public boolean equals(DataReplicationEntry other) {
		return getColumnName().equals(other.getColumnName()) &&
					Equal.isEqual(getOriginalValue(), other.getOriginalValue()) &&
					Equal.isEqual(getNewValue(), other.getNewValue()) &&
					isEncoded() == other.isEncoded() &&
					Equal.isEqual(getSqlPlaceholder(), other.getSqlPlaceholder());
	}	

}
