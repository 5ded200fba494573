/*
 * Holds one product update for a table row: product code and name, release and modification
 * levels, a packed build date and a file name, plus a mutable selection flag. The getters for the
 * date and release/modification format the stored values for display.
 */
package com.elratia.network.gui.explorer.properties.download;

import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.RelMod;

public class ProductUpdatesTableModelEntry {

	private String productCode;
	private String productName;
	private int releaseLevel;
	private int modificationLevel;
	private String buildDate;
	private String fileName;
	
	/**
	 * Starts unselected; it is a Boolean object, so setSelected can also store null.
	 */
	private Boolean selected = Boolean.FALSE;


	public ProductUpdatesTableModelEntry(String productCode, String productName, int releaseLevel, int modificationLevel, String buildDate, String fileName) {
		this.productCode = productCode;
		this.productName = productName;
		this.releaseLevel = releaseLevel;
		this.modificationLevel = modificationLevel;
		this.buildDate = buildDate;
		this.fileName = fileName;
	}
	
	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public String getProductCode() {
		return this.productCode;
	}

	public String getProductName() {
		return this.productName;
	}

	public int getReleaseLevel() {
		return this.releaseLevel;
	}

	public int getModificationLevel() {
		return this.modificationLevel;
	}

	public String getBuildDate() {
		// The packed buildDate string is unpacked and re-formatted as an ISO date string on every
		// call, rather than being stored formatted.
		return Convert.getIsoDateString(DateTranslator.unpackDate(this.buildDate, null));
	}

	public String getRelMod() {
		// Combines the two levels into RelMod's string form.
		return new RelMod(this.releaseLevel, this.modificationLevel).toString();
	}

	public String getFileName() {
		return this.fileName;
	}
}
