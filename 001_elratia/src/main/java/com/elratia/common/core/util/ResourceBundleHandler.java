/*
 * Looks up per-class localized messages and texts by building keys from the simple class name and
 * passing them to the package bundle handler of the class's package, which climbs toward the
 * universal bundle when a key is missing. Message lookups are formatted with MessageFormat, while
 * text lookups are returned as stored. The getHandler factories create a new instance on each
 * call.
 */
package com.elratia.common.core.util;

import java.text.MessageFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceBundleHandler {

	private static Logger logger = LogManager.getLogger(ResourceBundleHandler.class);

	private String className;

	private PackageBundleHandler parent;

	protected ResourceBundleHandler(String longClassName) {
		this(longClassName, true);
	}

	/**
	 * failWhenUndefined applies only to the class's own package bundle, and only when that package
	 * handler is not cached yet; ancestor bundles are always optional.
	 */
	protected ResourceBundleHandler(String longClassName, boolean failWhenUndefined) {
		String packageName = extractPackageName(longClassName);

		PackageBundleHandler parentBundleHandler = PackageBundleHandler.getOrCreate(packageName, failWhenUndefined);

		this.parent = parentBundleHandler;

		this.className = extractClassName(longClassName);
	}

	public static ResourceBundleHandler getHandler(Class caller) {
		return ResourceBundleHandler.getHandler(caller, true);
	}

	public static ResourceBundleHandler getHandler(Class caller, boolean failWhenUndefined) {
		ValidationHelper.checkForNull("Class", caller);

		return getHandler(caller.getName(), failWhenUndefined);
	}

	public static ResourceBundleHandler getHandler(String longClassName) {
		return getHandler(longClassName, true);
	}

	public static ResourceBundleHandler getHandler(String longClassName, boolean failWhenUndefined) {
		ValidationHelper.checkForNull("Class name", longClassName);

		// In development runtime mode with a nonempty bundle URL, a WebBundleHandler is returned
		// instead, and failWhenUndefined is not passed on.
		if (HSJvmProperties.isRuntimeModeDevelopment() && HSJvmProperties.getRbhUrl().length() > 0) {
			return new WebBundleHandler(longClassName);
		}
		else {
			return new ResourceBundleHandler(longClassName, failWhenUndefined);
		}

	}

	private static String extractClassName(String longClassName) {
		int lastDot = longClassName.lastIndexOf(".");

		// Keeps everything after the last dot: com.elratia.x.Foo gives Foo, and a nested name such
		// as com.elratia.x.Outer$Inner gives Outer$Inner.
		if (lastDot < 0) {
			return longClassName;
		}
		else {
			return longClassName.substring(lastDot + 1);
		}
	}

	static String extractPackageName(String fullClassName) {
		ValidationHelper.checkForNull("Class name", fullClassName);

		int lastPeriod = fullClassName.lastIndexOf(".");

		// A class name with no package yields the empty name, which maps to the universal handler.
		if (lastPeriod < 0) {
			return "";
		}

		return fullClassName.substring(0, lastPeriod);
	}

	public String getMsg(String msgKey, Object[] args) {
		// Keys are prefixed by the simple class name: in class Foo, getMsg("notFound", x) reads
		// Foo_msg_notFound and fills {0} with x.
		String patternMsg = getString(this.className + "_msg_" + msgKey);

		return MessageFormat.format(patternMsg, args);
	}

	public String getMsg(String msgKey) {
		return getMsg(msgKey, new Object[0]);
	}

	public String getMsg(String msgKey, Object arg1) {
		return getMsg(msgKey, new Object[] { arg1 });
	}

	public String getMsg(String msgKey, Object arg1, Object arg2) {
		return getMsg(msgKey, new Object[] { arg1, arg2 });
	}

	public String getMsg(String msgKey, Object arg1, Object arg2, Object arg3) {
		return getMsg(msgKey, new Object[] { arg1, arg2, arg3 });
	}

	public String getMsg(String msgKey, Object arg1, Object arg2, Object arg3, Object arg4) {
		return getMsg(msgKey, new Object[] { arg1, arg2, arg3, arg4 });
	}

	public String getStdMsg(String msgKey, Object[] args) {
		// Standard messages use a shared stdMsg_ prefix with no class name, so one entry in a
		// common ancestor bundle serves every class.
		String patternMsg = getString("stdMsg_" + msgKey);

		return MessageFormat.format(patternMsg, args);
	}

	public String getStdMsg(String msgKey) {
		return getStdMsg(msgKey, new Object[0]);
	}

	public String getStdMsg(String msgKey, Object arg1) {
		return getStdMsg(msgKey, new Object[] { arg1 });
	}

	public String getStdMsg(String msgKey, Object arg1, Object arg2) {
		return getStdMsg(msgKey, new Object[] { arg1, arg2 });
	}

	public String getStdMsg(String msgKey, Object arg1, Object arg2, Object arg3) {
		return getStdMsg(msgKey, new Object[] { arg1, arg2, arg3 });
	}

	public String getStdMsg(String msgKey, Object arg1, Object arg2, Object arg3, Object arg4) {
		return getStdMsg(msgKey, new Object[] { arg1, arg2, arg3, arg4 });
	}


	public String getText(String textKey) {
		return getString(this.className + "_text_" + textKey);
	}

	/**
	 * Returns the first character; an empty text throws StringIndexOutOfBoundsException.
	 */
	public char getTextChar(String textKey) {
		return getText(textKey).charAt(0);
	}

	public char getStdChar(String key) {
		return getStdMsg(key).charAt(0);
	}

	public String getText(int textNbr) {
		return getText(String.valueOf(textNbr));
	}

	protected String getString(String key) {
		Object o = parent.getObject(key);
		if (o == null) {
			return null;
		}
		if (!(o instanceof String)) {
			throw new ClassCastException(o.getClass().getName() + ", expected String");
		}
		String s = (String) o;

		// I18N testing wraps localized strings in parentheses, so Save becomes (Save);
		// single-character strings are left alone so getTextChar and getStdChar still return the
		// real character, and only a trace message is logged.
		if (HSJvmProperties.isTestingI18N()) {
			if (s.length() > 1) {
				s = "(" + s + ")";
			}
			else {
				logger.trace("I18N TEST: short string requested: " + key + " -> '" + s + "'");
			}
		}

		return s;

	}

	public PackageBundleHandler getPackageParent() {
		return parent;
	}
}
