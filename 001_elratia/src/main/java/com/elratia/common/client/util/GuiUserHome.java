package com.elratia.common.client.util;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Provides routines to find or create a user home directory for
 * a product.  All products share the same ElraTia root directory under
 * the user home directory: "Help Systems".
 */
public class GuiUserHome {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(GuiUserHome.class.getName());
	
	private GuiUserHome() { }
	
	/**
	 * Get the user's home directory
	 * @return String representing user's home directory
	 */
	public static String getUserHomeDirectory()
	{
		return System.getProperty("user.home");
	}
	
	/**
	 * Get the user's home directory specific to a particular product. 
	 * @return String representing the user's product directory.
	 */
	public static String getUserHomeDirectoryForProduct(String productName)
	{
		// For example, "Foo" gives "<user.home>/Help Systems/Foo", using the platform separator.
		return getUserHomeDirectory() + File.separator + "Help Systems" + File.separator + productName;
	}
	
	/**
	 * Get the user's home directory specific to a particular product.
	 * Create directory if it does not already exist.
	 * Copy specified previous version configuration file if it exists.
	 * @return String representing the user's product directory.
	 * Throw RuntimeException if an error occurs. 
	 */
	public static String copyOldUserHomeDirectoryConfigurationFile(String productNameOld, String productName, String configFile)
	{
		String homeDirNameOld = getUserHomeDirectoryForProduct(productNameOld);
		String homeDirName = getUserHomeDirectoryForProduct(productName);
		File userHomeDir = new File(homeDirName);
		
		// An existing non-directory at the path is an error. mkdirs also creates missing parents.
		if (userHomeDir.exists())
		{
			if (!userHomeDir.isDirectory())
			{
				throw new RuntimeException(rbh.getMsg("NotDirectory", homeDirName));
			}
		}
		else
		{
			if (!userHomeDir.mkdirs())
			{
				throw new RuntimeException(rbh.getMsg("NotCreated", homeDirName));
			}
		}
		
		File userHomeDirOld = new File(homeDirNameOld);
		File userHomeDirOldFiles = new File(homeDirNameOld + File.separator + configFile);
		File userHomeDirFiles = new File(homeDirName + File.separator + configFile);
		try {
			// Files.copy never overwrites an existing target and throws instead, as it does for a
			// missing old file. Both are ignored, so an existing configuration is kept.
			if (userHomeDirOld.exists())
			{
				if (configFile != null)
					Files.copy(userHomeDirOldFiles.toPath(), userHomeDirFiles.toPath());
			}
		} catch (IOException e) {
			// Files copies may fail, but that's OK.
		}
		
		return homeDirName;
	}
	
	/**
	 * Get the user's home directory specific to a particular product.
	 * Create directory if it does not already exist.
	 * @return String representing the user's product directory.
	 * Throw RuntimeException if an error occurs. 
	 */
	public static String createUserHomeDirectoryForProduct(String productName)
	{
		String homeDirName = getUserHomeDirectoryForProduct(productName);
		File userHomeDir = new File(homeDirName);
		
		if (userHomeDir.exists())
		{
			if (!userHomeDir.isDirectory())
			{
				throw new RuntimeException(rbh.getMsg("NotDirectory", homeDirName));
			}
		}
		else
		{
			if (!userHomeDir.mkdirs())
			{
				throw new RuntimeException(rbh.getMsg("NotCreated", homeDirName));
			}
		}
		
		return homeDirName;
	}
	
	/**
	 * Returns a File representing the named filename in the user's home
	 * directory.  The filename parameter must be the actual filename without
	 * a path.
	 * 
	 * @param productName product name to find or place file
	 * @param filename The file to get for the caller.
	 * @return the filename in the user's home directory
	 */
	public static File getUserFile(String productName, String filename)
	{
		// The filename is not checked. A value containing separators points below or outside the
		// product directory.
		return new File(getUserHomeDirectoryForProduct(productName) + File.separator + filename);
	}
	
	
}
