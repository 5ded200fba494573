/*
 * Pairs a proxy, which must not be null, with the throwable hit while processing it. The pair
 * renders as a localized message naming the proxy, or its class when the name is blank, together
 * with the throwable's short class name. The same text is used as the message of a
 * ThrowableDialog.
 */
package com.elratia.common.client.util;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.Component;

/**
 * Pairs a Proxy with the Throwable encountered while processing it.
 */

public class ProxyExceptionPair extends CommonVersionedObject
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProxyExceptionPair.class.getName());

	public Proxy getProxy()
	{
		return proxy;
	}

	public Throwable getT()
	{
		return t;
	}

	private Proxy proxy = null;
	private Throwable t = null;

	public ProxyExceptionPair(Proxy p, Throwable t)
	{
		super();
		ValidationHelper.checkForNull("Proxy", p);
		this.proxy = p;
		this.t = t;
	}

	public String toString()
	{
		String name = null;
		name = proxy.getName();
		if (name == null || name.trim().length() < 1)
		{
			name = proxy.getClass().getName();
		}
		return rbh.getMsg("encountered", name, getShortName(t.getClass().toString()));
	}

	/**
	 * Keeps the part after the last dot. For example, "class java.lang.Exception" becomes
	 * "Exception", and input without a dot is returned unchanged.
	 */
	protected String getShortName(String in)
	{
		String out = in;
		if (in.contains("."))
		{
			int i = in.lastIndexOf(".");
			if (i < in.length())
			{
				return in.substring(in.lastIndexOf(".") + 1);
			}
		}
		return out;
	}

	public void showThrowableDialog(Component parent)
	{
		ThrowableDialog.showThrowableExpanded(parent, rbh.getStdMsg("error_verb"), this.toString(), t);
	}

}
