package com.elratia.common.client.util;

import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * File filters the client's file choosers share.
 */
public class CommonFileFilter
{
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(CommonFileFilter.class);

	/**
	 * Only the static factory methods are used; no instances are made.
	 */
	private CommonFileFilter()
	{
	}

	/**
	 * @return a filter that shows directories and text (.txt) files
	 */
	public static HSFileFilter createTextFileFilter()
	{
		// The filter's description comes from this class's resource bundle.
		HSFileFilter filter = new HSFileFilter(rbh.getMsg("text_files"), true);
		filter.addExtension("txt");
		return filter;
	}
}
