package com.elratia.common.client.util;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

/**
 * The HSFileFilter is an extension of Swing's FileFilter. It allows up to five
 * extensions to be specified for file selection.
 */
public class HSFileFilter extends FileFilter
{
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HSFileFilter.class);

	/**
	 * Holds lower-cased extensions without the leading period.
	 */
	private HashSet<String> filters = null;
	private String description = null;
	private boolean showText = false;
	public static final int MAX_FILTERS = 5;
	public static final String TOO_MANY = rbh.getText("max_filters_exceeded");
	public static final String PERIOD_AT_END = rbh.getText("bad_period");
	public static final String EXT_NOT_ADDED = rbh.getText("blank_name");

	/**
	 * CTOR takes a description and a boolean as parms. Set showText to true if
	 * you want the extensions to be listed in your description.
	 *
	 * @param description the description
	 * @param showText flag for showing the extensions
	 */
	public HSFileFilter(String description, boolean showText)
	{
		// setting the load factor smaller will keep this from growing...
		// set it larger and this will grow, if required.
		filters = new HashSet<String>(MAX_FILTERS, 1.1f);
		// A null description is stored as "", so getDescription never returns null.
		if (description == null)
			this.description = "";
		else this.description = description;

		this.showText = showText;
	}

	/**
	 * checks the specified file against the set of filters
	 *
	 * @param file the file to check for a match
	 */
	@Override
	public boolean accept(File file)
	{
		if (file == null)
			return false;

		String fName = file.getName();
 		// we need to show directories so the user can navigate through the file system
		if (file.isDirectory())
			return true;

		// find the last occurrence of '.' in the name
		int period = fName.lastIndexOf('.');

		// if there is no filename before the '.' or
		// no extension after the '.'...reject
		if (period <= 0 || (period >= (fName.length() - 1)))
			return false;

		// Reaching here, "a.TXT" gives "txt". ".profile" and "a." were already rejected.
		String extension = fName.substring(period + 1).toLowerCase();
		if (extension == null || extension.equals(" "))
			return false;

		return this.filters.contains(extension);
	}

	/**
	 * Specifies an extension to filter on. There can be only five.
	 *
	 * @param extension the extension to filter on
	 */
	public void addExtension(String extension)
	{
		String newExt = null;

		// The limit counts distinct entries. Re-adding a stored extension still throws once five
		// exist.
		if (filters.size() >= 5)
			throw new RuntimeException(TOO_MANY);

		// "*.TXT" yields "TXT" and "txt" is kept whole. Both are stored as "txt".
		int period = extension.lastIndexOf('.');
		if (period > 0)
		{
			// extension cannot end with '.'
			if (period == (extension.length() - 1))
				throw new RuntimeException(PERIOD_AT_END);
			newExt = extension.substring(period + 1);
		} // find period
		else
		{
			// no '.' but this may be legal
			newExt = extension;
		}

		// will this create an extension with all white space?
		if (newExt == null || newExt.equals(" "))
			throw new RuntimeException(EXT_NOT_ADDED);

		// Lower-cased to match the lower-cased lookup in accept.
		filters.add(newExt.toLowerCase());
	}

	/**
	 * Returns the description for this filter. Optionally it may include all
	 * the registered extensions to filter on. This can be specified in CTOR.
	 */
	@Override
	public String getDescription()
	{
		StringBuffer desc = null;
		Iterator iter = null;

		if (!showText)
			return description;

		// HashSet order is unspecified, so "Text (*.txt, *.log)" may list extensions in any order.
		// With none added, only the description is returned.
		iter = filters.iterator();
		desc = new StringBuffer(description);
		if (iter.hasNext())
		{
			desc.append(" (*." + iter.next());
			while (iter.hasNext())
				desc.append(", *." + iter.next());
			desc.append(")");
		}
		return desc.toString();
	}
}
