package com.elratia.network.gui.licensemanager;

/**
 * A license type cell value: the text shown and the image code LicenseTypeRenderer picks its
 * icon by (1 permanent, 2 temporary, 3 and 4 invalid, 5 term, anything else none).
 */
public class LicenseTypeObject {

	private String value = "";

	private int image = 0;

	public LicenseTypeObject() {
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
