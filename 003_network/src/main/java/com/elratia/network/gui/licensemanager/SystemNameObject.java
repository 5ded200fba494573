package com.elratia.network.gui.licensemanager;

/**
 * A system name cell value: the text shown and the image code SystemNameRenderer picks its icon
 * by (1 basic ID, 2 named definition, 3 "*ALL", 4 undefined, anything else none).
 */
public class SystemNameObject {

	private String value = "";

	private int image = 0;

	public SystemNameObject() {
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getImage() {
		return this.image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	/**
	 * The default cell renderer shows this text.
	 */
	public String toString() {
		return this.value;
	}
}
