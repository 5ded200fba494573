package com.elratia.common.core.dm;

import com.elratia.common.core.access.IAbstractManager;

import java.awt.Dimension;
import java.awt.Point;

/**
 * The saved settings of a client application (window sizes, preferences), registered as
 * "&lt;application&gt;.IApplicationConfigManager".
 */
public interface IApplicationConfigManager extends IAbstractManager {

	/**
	 * Returns the value of the key, or null when it is not set.
	 */
	public String getProperty(String key);

	/**
	 * Sets the value of the key; a null value removes it.
	 */
	public void setProperty(String key, String value);

	/**
	 * Arrays, dimensions and points are stored under keys like plain properties.
	 */
	public String[] getPropertyArray(String key);

	public void setPropertyArray(String key, String[] values);

	public Dimension getDimension(String key);

	public void setDimension(String key, Dimension dimension);

	public Point getPoint(String key);

	public void setPoint(String key, Point point);
}
