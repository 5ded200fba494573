/*
 * Resolves localized resources through a chain of bundle handlers that mirrors the package
 * hierarchy. Each package gets a handler for a bundle named after its last segment, and that
 * handler's parent is the handler of the enclosing package; the chain ends at the universal bundle
 * registered under the empty name. Handlers are cached in a shared static map, and each handler
 * caches its bundles per locale. A lookup tries the session locale, then the default locale, and
 * climbs to parent handlers when the key is missing.
 */
package com.elratia.common.core.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PackageBundleHandler {

	private static final Locale DEFAULT_LOCALE = Locale.getDefault();
	private static final Logger logger = LogManager.getLogger(PackageBundleHandler.class);
	private static final String UNIVERSAL_RESOURCE_NAME = "com.elratia.common.core.util.UniversalResources";

	private static Map<String, PackageBundleHandler> handlerMap = new HashMap<String, PackageBundleHandler>(500, (float) 0.75);

	static {
		// Registered with failFlag true, so a missing universal bundle fails class initialization;
		// every parent chain ends at this entry.
		handlerMap.put("", new PackageBundleHandler(UNIVERSAL_RESOURCE_NAME, true));
	}

	private ClassLoader cl;
	private PackageBundleHandler parent;
	private Map<Locale, ResourceBundle> localeMap;
	private String resourceName;

	protected PackageBundleHandler(String resourceName, boolean failFlag) {
		this.resourceName = resourceName;

		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			if (classLoader == null) {
				classLoader = ClassLoader.getSystemClassLoader();
			}
			ResourceBundle resourceBundle = ResourceBundle.getBundle(resourceName, DEFAULT_LOCALE, classLoader);
			cl = classLoader;

			localeMap = new HashMap<Locale, ResourceBundle>();
			localeMap.put(DEFAULT_LOCALE, resourceBundle);
		}
		catch (MissingResourceException e) {
			// With failFlag false the handler is still built, but localeMap and cl stay null, so
			// its lookups go straight to the parent.
			if (failFlag) {
				throw new RuntimeException("Cannot find the Resource Bundle for base name " + resourceName + ".");
			}
		}
	}

	static PackageBundleHandler getOrCreate(String longPackageName, boolean failFlag) {
		PackageBundleHandler pbh = null;

		// The lock covers only this get and the later put, not the construction of this handler
		// and its ancestors.
		synchronized (handlerMap) {
			pbh = handlerMap.get(longPackageName);
		}

		if (pbh != null) {
			return pbh;
		}

		int lastDot = longPackageName.lastIndexOf(".");
		// Capitalizes the last segment: com.elratia.common.core.util gives Util, so the bundle
		// name is com.elratia.common.core.util.UtilResources.
		String packageType = longPackageName.substring(lastDot + 1, lastDot + 2).toUpperCase() + longPackageName.substring(lastDot + 2);
		String resourceName = longPackageName + "." + packageType + "Resources";

		pbh = new PackageBundleHandler(resourceName, failFlag);

		String parentLongPackageName = extractParentPackageName(longPackageName);
		// Ancestors are built with failFlag false because enclosing packages need not define a
		// bundle; the recursion stops at the preloaded empty-name entry.
		pbh.parent = PackageBundleHandler.getOrCreate(parentLongPackageName, false);

		synchronized (handlerMap) {
			handlerMap.put(longPackageName, pbh);
		}

		return pbh;
	}

	public Object getObject(String key, boolean climbTree) {
		ThreadSession session = ThreadSession.getSession();
		if (session != null) {
			Locale sessionLocale = session.getLocale();
			try {
				return getObject(key, sessionLocale, climbTree);
			}
			catch (RuntimeException ex) {
				// A failure in a non-default session locale is retried in the default locale; when
				// the two locales are equal, a retry would repeat the same lookup, so the error is
				// rethrown.
				if (DEFAULT_LOCALE.equals(sessionLocale)) {
					throw ex;
				}
			}
		}
		return getObject(key, DEFAULT_LOCALE, climbTree);
	}

	public Object getObject(String key) {
		return getObject(key, true);
	}

	protected Object getObject(String key, Locale locale, boolean climbTree) {
		Locale workLocale = null;
		MissingResourceException badThing = null;

		if (locale == null) {
			workLocale = DEFAULT_LOCALE;
		}
		else {
			workLocale = locale;
		}

		ResourceBundle rb = null;

		if (localeMap != null) {
			rb = localeMap.get(workLocale);
			if (rb == null) {
				try {
					rb = ResourceBundle.getBundle(resourceName, workLocale, cl);
					localeMap.put(workLocale, rb);
				}
				catch (MissingResourceException e) {
					logger.debug("Unable to load package resource " + resourceName + " for locale " + workLocale, e);
				}
			}
			// When the requested locale cannot be loaded, the default-locale bundle cached by the
			// constructor is used instead.
			if (rb == null && !workLocale.equals(DEFAULT_LOCALE)) {
				rb = localeMap.get(DEFAULT_LOCALE);
			}
		}

		if (rb != null) {
			try {
				return rb.getObject(key);
			}
			catch (MissingResourceException e) {
				badThing = e;
			}
		}

		if (climbTree && (parent != null)) {
			// Passes the original locale, which may be null, so each ancestor applies its own
			// default-locale fallback.
			return parent.getObject(key, locale, true);
		}
		else {

			if (badThing == null) {
				badThing = new MissingResourceException("Key '" + key + "' not found in Resource Bundle " + resourceName + " for locale " + locale, resourceName,
						key);
			}

			throw badThing;
		}
	}

	public String getResourceName() {
		return resourceName;
	}

	private static String extractParentPackageName(String packageName) {
		ValidationHelper.checkForNull("Package name", packageName);

		int lastPeriod = packageName.lastIndexOf(".");
		if (lastPeriod < 0) {
			return "";
		}

		return packageName.substring(0, lastPeriod);
	}

	public PackageBundleHandler getPackageParent() {
		return parent;
	}
}
