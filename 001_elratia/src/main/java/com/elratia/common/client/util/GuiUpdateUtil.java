package com.elratia.common.client.util;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.encryption.MD5;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.StreamCopier;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.server.file.FileHandle;
import com.elratia.common.server.file.FileHandleInputStream;
import com.elratia.common.server.file.RemoteFileAM;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks a server-side gui.relmod properties file for a newer GUI release, and can download,
 * verify and launch the installer, then end the application.
 */
public class GuiUpdateUtil
{
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(GuiUpdateUtil.class);
	private static final Logger logger = LogManager.getLogger(GuiUpdateUtil.class);

	// ASP group names that have a special meaning.
	private static final String ASPGRP_NONE = "*NONE";
	private static final String ASPGRP_SYSBAS = "*SYSBAS";
	private static final String ASPGRP_CURUSR = "*CURUSR";

	private GuiUpdateUtil()
	{
	}

	/**
	 * Shared static state. setASPGroup changes the path tried first by every later
	 * getUpdateVersion and downloadAndInstall call.
	 */
	private static String ASPGROUP = ASPGRP_NONE;

	// Keys read from the configuration and the relmod file.
	public static final String REMINDER_KEY = "GUI_UPDATE_REMINDER";
	public static final String CURRENT_VERSION_KEY = "CurrentVersion";
	public static final String CUTOFF_VERSION_KEY = "CutOffVersion";
	public static final String DOWNLOAD_FILE_NAME = "DownloadFilename";
	public static final String DOWNLOAD_FILE_MD5 = "DownloadFileMD5";
	public static final String PARAMETERS_KEY = "Parameters";

	/**
	 * 5 days in milliseconds: 1000 * 60 * 60 * 24 * 5 = 432,000,000.
	 */
	public static final long FIVE_DAYS = 1000L * 60 * 60 * 24 * 5;

	/**
	 * set ASP group name to be used in IFS path name
	 * null, blank or "*SYSBAS" resets it to "*NONE"
	 * any other value is stored as given
	 */
	public static void setASPGroup(String aspGrp)
	{
		// If null or blank use "*NONE"
		if (aspGrp == null || aspGrp.trim().length() < 1 ||
				aspGrp.trim().equals(ASPGRP_SYSBAS))
		{
			ASPGROUP = ASPGRP_NONE;
			return;
		}

		// "*CURUSR" is kept as given
		if (aspGrp != null && ASPGRP_CURUSR.equals(aspGrp.trim()))
		{
		}
		ASPGROUP = aspGrp;
	}

	public static String getASPGroup()
	{
		return ASPGROUP;
	}

	/**
	 * This method returns the Integrated File System path for the specified ASP group
	 * It will return an empty string if the default system ASP is used
	 * @return String path name to root ASP group; empty string if system ASP
	 */
	public static String getASPGroupRoot()
	{
		String IFSasp = "";
		// Only a real group name produces a prefix, for example "IASP1" gives "/IASP1". "*CURUSR"
		// gives "" like the system ASP, so those paths start at "/Help Systems".
		if (!ASPGROUP.equals(ASPGRP_NONE) && !ASPGROUP.equals(ASPGRP_SYSBAS) && !ASPGROUP.equals(ASPGRP_CURUSR))
		{
			StringBuffer sb = new StringBuffer("/");
			sb.append(ASPGROUP);
			return sb.toString();
		}
		return IFSasp;
	}

	/**
	 * Method to get details of the newest version.
	 *
	 * @param routingID the routing ID for the server where the version file is
	 *  located
	 * @param productCode the product code
	 * @return the version properties
	 */
	public static Properties getUpdateVersion(BasicIdentifier routingID, String productCode) throws ActionFailedException, FileNotFoundException,
			IOException
	{
		ValidationHelper.checkForNull("Routing ID", routingID);
		ValidationHelper.checkForNullAndBlank("Product Code", productCode);
		// The product code is upper-cased, so the server directory name must be upper case.
		String localPrdCode = productCode.toUpperCase();

		Properties props = null;
		RemoteFileAM fileAM = null;
		InputStream in = null;
		FileHandle handle = null;

		try
		{
			fileAM = (RemoteFileAM) ManagerRegistry.getManagerStartsWith(routingID, "COMMON.RemoteFileAM");

			// First try ASP group.
			try
			{
				// Any failure on the ASP group path is swallowed and the system path is tried
				// instead. Only a failure there reaches the caller.
				handle = fileAM.getHandle(UserIdentity.NO_USER_SPECIFIED, getASPGroupRoot() + "/Help Systems/installs/" + localPrdCode + "/gui.relmod", "r");
			}
			catch (Throwable t)
			{
				handle = null;
			}
			if (handle == null)
			{
				// Use system ASP group.
				handle = fileAM.getHandle(UserIdentity.NO_USER_SPECIFIED, "/Help Systems/installs/" + localPrdCode + "/gui.relmod", "r");
			}
			in = new FileHandleInputStream(handle);
			props = new Properties();
			props.load(in);

			// Read Key: CurrentVersion
			String value = props.getProperty(CURRENT_VERSION_KEY);
			if (value == null)
				throw new ActionFailedException(rbh.getMsg("relmod_key_missing"));
			// Parsed only to validate. A value RelMod.parse rejects makes this method fail instead
			// of returning the properties.
			RelMod.parse(value);

			// Read Key: DownloadFilename
			String downloadFileName = props.getProperty(DOWNLOAD_FILE_NAME);
			if (downloadFileName == null)
				throw new ActionFailedException(rbh.getMsg("filename_key_missing"));
			
			// The checksum is mandatory here, although downloadAndInstall treats it as optional.
			String downloadFileMD5 = props.getProperty(DOWNLOAD_FILE_MD5);
			if (downloadFileMD5 == null)
				throw new ActionFailedException(rbh.getMsg("checksum_missing_in_relmod"));
		}
		catch (ActionFailedException ex)
		{
			// Attempt to unravel any FileNotFoundExceptions.
			Throwable cause = ex.getCause();
			// A missing relmod is rethrown as FileNotFoundException so checkForUpdate can report
			// "no update available" instead of an error.
			if (cause != null && cause instanceof FileNotFoundException)
			{
				throw (FileNotFoundException) cause;
			}
			throw ex;
		}
		finally
		{
			// in or handle is still null when the lookup failed. The empty catches absorb that as
			// well as close failures.
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				handle.close();
			}
			catch (Exception e)
			{
			}
		}
		return props;
	}

	/**
	 * @param parent
	 * @param routingID
	 * @param productCode
	 * @param currentRelMod
	 * @param configManager
	 * @param verbose
	 * @param systemName
	 */
	public static void checkForUpdate(Window parent, BasicIdentifier routingID, String productCode, RelMod currentRelMod, IApplicationConfigManager configManager, boolean verbose,
			String systemName)
	{
		// Validate arguments
		ValidationHelper.checkForNull("Parent window", parent);
		ValidationHelper.checkForNull("Routing ID", routingID);
		ValidationHelper.checkForNullAndBlank("Product Code", productCode);
		String localPrdCode = productCode.toUpperCase();
		ValidationHelper.checkForNull("RelMod", currentRelMod);

		// configManager may be null.

		// If configManager is null we will just procede as if the config
		// (if any) contains no reminder time.
		long nextReminder = 0;
		// The reminder value is -1 for "never remind" on automatic checks, or a time in
		// milliseconds to wait for. A missing or unparsable value leaves 0, which means remind
		// now.
		if (configManager != null)
		{
			String reminderString = configManager.getProperty(REMINDER_KEY);
			try
			{
				nextReminder = Long.parseLong(reminderString);
			}
			catch (Exception e)
			{
			}
		}

		// If the do not check setting is set, return unless the user
		// is doing a manual update check (verbose is true).
		if (!verbose && nextReminder == -1)
		{
			return;
		}

		RelMod remoteRelMod = null;
		RelMod cutoffRelMod = null;
		String downloadFileName = null;
		Throwable badThing = null;
		Properties props = null;
		try
		{
			props = getUpdateVersion(routingID, localPrdCode);
			String value = props.getProperty(CURRENT_VERSION_KEY);
			remoteRelMod = RelMod.parse(value);

			value = props.getProperty(CUTOFF_VERSION_KEY);
			cutoffRelMod = RelMod.parse(value);

			downloadFileName = props.getProperty(DOWNLOAD_FILE_NAME);
			if (downloadFileName == null)
				throw new NullPointerException(rbh.getMsg("filename_missing_in_relmod"));
		}
		catch (FileNotFoundException ex)
		{
			if (verbose)
			{
				ThrowableDialog.showInformation(parent, rbh.getText("software_update"), rbh.getText("no_update_available"), ex);
			}
			return;
		}
		catch (Throwable t)
		{
			// Other failures are kept only so they can be shown in verbose mode.
			badThing = t;
		}

		// If remoteRelMod is null at this point we were unable to download the
		// rel mod.
		if (remoteRelMod == null)
		{
			if (verbose)
			{
				ThrowableDialog.showThrowable(parent, rbh.getText("unable_get_version"), badThing);
			}
			return;
		}

		// Likewise, if downloadFileName is null we can't download an update.
		if (downloadFileName == null)
		{
			if (verbose)
			{
				ThrowableDialog.showThrowable(parent, rbh.getText("unable_to_download"), badThing);
			}
			return;
		}

		// In this method, a positive compareTo means currentRelMod is the older release.
		if ((cutoffRelMod != null) && (currentRelMod.compareTo(cutoffRelMod) > 0))
		{
			// The current system release is before the cutoff release, so the update
			// must be installed manually.
			if (verbose)
			{
				String message = rbh.getMsg("manual_update_required", currentRelMod, remoteRelMod);
				JOptionPane.showMessageDialog(parent, message, rbh.getText("software_update"), JOptionPane.WARNING_MESSAGE);
			}
			return;
		}

		int difference = currentRelMod.compareTo(remoteRelMod);
		// A difference of zero or less means up to date. The reminder is reset to 0 so a later
		// release prompts at once.
		if (difference < 1)
		{
			// we have the most recent release or a newer one
			if (verbose)
				JOptionPane.showMessageDialog(parent, rbh.getText("up_to_date"), rbh.getText("software_update"), JOptionPane.INFORMATION_MESSAGE);
			// reset reminder value
			if (configManager != null)
				configManager.setProperty(REMINDER_KEY, "0");
			return;

		}

		// Manual checks (verbose) ignore the reminder time.
		long now = System.currentTimeMillis();
		// if the reminder isn't set to "now", don't remind the user...
		if (!verbose && now <= nextReminder)
			return;

		// This is the default presentation. If downloadFileName is null
		// programming error would have occurred above.
		String message = rbh.getMsg("new_version_available", currentRelMod, remoteRelMod, systemName);
		// Any answer but Yes, including closing the dialog, postpones the reminder.
		int userResponse = JOptionPane.showConfirmDialog(parent, message, rbh.getText("update_available"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

		// if the config manager is null, we will just allow the user to proceed.
		if (userResponse != JOptionPane.YES_OPTION)
		{
			// the user wishes that they be reminded five (5) days from now.
			if (configManager != null)
			{
				// For example, now = 1,000,000 stores "433,000,000" without separators.
				configManager.setProperty(REMINDER_KEY, String.valueOf(now + FIVE_DAYS));
			}

			return;
		}

		// Continue the update process.
		downloadAndInstall(parent, routingID, localPrdCode, props);
	}

	/**
	 * Downloads the update file, verifies it and launches it.
	 * @param parent  the parent window
	 * @param routingID the routing identifier
	 * @param productCode the product code
	 * @param props the version properties
	 */
	public static void downloadAndInstall(Window parent, BasicIdentifier routingID, String productCode, Properties props)
	{
		ValidationHelper.checkForNull("RoutindID", routingID);
		ValidationHelper.checkForNull("Product Code", productCode);
		ValidationHelper.checkForNull("Properties", props);

		String downloadFileName = props.getProperty(DOWNLOAD_FILE_NAME);
		ValidationHelper.checkForNullAndBlank("Update Filename", downloadFileName);
		// The checksum may be absent here. In that case the file is launched unverified.
		String downloadFileMD5 = props.getProperty(DOWNLOAD_FILE_MD5);
		String commandLineArgs = props.getProperty(PARAMETERS_KEY);

		RemoteFileAM fileAM = null;
		FileHandle handle = null;
		InputStream in = null;
		FileOutputStream out = null;
		File tempFile = null;
		boolean canceled = false;
		final int BLOCK_SIZE = 50000;
		ProgressBarDialog progressThing = null;

		// get the data from IFS and write it to a local file
		try
		{
			fileAM = (RemoteFileAM) ManagerRegistry.getManagerStartsWith(routingID, "COMMON.RemoteFileAM");
			// First try ASP group.
			try
			{
				handle = fileAM.getHandle(UserIdentity.NO_USER_SPECIFIED, getASPGroupRoot() + "/Help Systems/installs/" + productCode + "/" + downloadFileName, "r");
			}
			catch (Throwable t)
			{
				handle = null;
			}
			if (handle == null)
			{
				// Use system ASP group.
				handle = fileAM.getHandle(UserIdentity.NO_USER_SPECIFIED, "/Help Systems/installs/" + productCode + "/" + downloadFileName, "r");
			}

			// Create an input stream from the file handle.
			in = new FileHandleInputStream(handle);

			// Grab the number of bytes available.
			int size = 0;
			try
			{
				// If available() fails, size stays 0. It only drives the progress display.
				size = in.available();
			}
			catch (IOException e)
			{
			}

			// If over 500K use KB as base unit.
			boolean useKB = showKBSize(size);

			// get the file and statistics
			String uomText = rbh.getText("bytes");
			// must display in KB
			if (useKB)
			{
				uomText = rbh.getText("kilobytes");
			}

			// The total and every progress value use the same unit, chosen once. For example,
			// 600,000 bytes shows a total of 585 KB.
			progressThing = new ProgressBarDialog(parent, rbh.getText("downloading"), rbh.getMsg("transferringFile", downloadFileName), convertSize(useKB, size), false);

			// File.createTempFile rejects prefixes shorter than three characters. The
			// IllegalArgumentException lands in the catch below as a download failure.
			tempFile = File.createTempFile(downloadFileName, ".exe");
			out = new FileOutputStream(tempFile);

			// Write the file.
			StreamCopier copier = new StreamCopier(in, out, BLOCK_SIZE, false);
			int bytesCopied = 0;
			while (!copier.isFinished())
			{
				// Cancel is checked before each block, so at most one more 50,000-byte block is
				// copied after the request.
				if (progressThing.isCanceled())
				{
					canceled = true;
					break;
				}
				int more = copier.copyBlock();
				if (more > 0)
				{
					bytesCopied += more;
					progressThing.setProgress(convertSize(useKB, bytesCopied), uomText);
				}
			}
		}
		catch (Exception ex)
		{
			// A failure is treated like a cancel, so the partial temp file is deleted below.
			ThrowableDialog.showThrowable(parent, rbh.getText("unable_to_download"), ex);
			canceled = true;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}

			try
			{
				out.close();
			}
			catch (Exception e)
			{
			}

			try
			{
				handle.close();
			}
			catch (Exception e)
			{
			}
		}

		// The dialog flag is read again to catch a cancel pressed during the last block.
		if (progressThing != null)
		{
			if (progressThing.isCanceled())
			{
				canceled = true;
			}
			progressThing.close();
		}

		// If the user canceled let's just quietly stop this process.
		if (canceled)
		{
			if (tempFile != null)
				tempFile.delete();
			return;
		}

		// check MD5 if available
		if ((downloadFileMD5 != null))
		{
			String hash = null;
			try
			{
				hash = MD5.hashFile(tempFile.getAbsolutePath());
			}
			catch (Exception ex)
			{
				ThrowableDialog.showThrowable(parent, rbh.getMsg("unable_verify_file"), ex);
				if (tempFile != null)
					tempFile.delete();
				return;
			}

			// Compared ignoring case, so upper- or lower-case hex in the relmod matches.
			if (!hash.equalsIgnoreCase(downloadFileMD5))
			{
				JOptionPane.showMessageDialog(parent, rbh.getMsg("checksum_failed"), rbh.getText("software_update"), JOptionPane.WARNING_MESSAGE);

				if (tempFile != null)
					tempFile.delete();
				return;
			} // verify MD5
		}

		String command = tempFile.getAbsolutePath();
		if (commandLineArgs != null && commandLineArgs.length() > 0)
			command = command + " " + commandLineArgs;

		try
		{
			logger.trace("Executing command: " + command);
			String current = System.getProperty("user.dir");
			// run the installer through the launcher in the working directory
			command = current + "\\UAClauncher.exe " + command;
			String trimmedArgs = (commandLineArgs != null) ? commandLineArgs.trim() : "";
			String[] extraArgs = (trimmedArgs.length() > 0) ? trimmedArgs.split("\\s+") : new String[0];
			// The order is launcher, installer, then arguments split on whitespace. "/S /D=x"
			// gives [launcher, installer, "/S", "/D=x"]. A quoted argument containing spaces is
			// split too.
			String[] cmdArray = new String[extraArgs.length + 2];
			cmdArray[0] = current + "\\UAClauncher.exe";
			cmdArray[1] = tempFile.getAbsolutePath();
			System.arraycopy(extraArgs, 0, cmdArray, 2, extraArgs.length);
			// The launcher is taken from user.dir, but the installer runs with the temp file's
			// directory as its working directory.
			Runtime.getRuntime().exec(cmdArray, null, tempFile.getParentFile());
		}
		catch (Exception ex)
		{
			ThrowableDialog.showThrowable(parent, rbh.getText("no_installer"), ex);
			if (tempFile != null)
				tempFile.delete();
			return;
		}

		// exit the system
		parent.dispatchEvent(new WindowEvent(parent, WindowEvent.WINDOW_CLOSING));
		// The closing event lets window listeners run. The exit happens 5,000 ms later even if the
		// close is refused.
		new DelayedExit(5000); // five seconds
	}

	/**
	 * @param size bytes
	 * @return true indicates units are KB; false, bytes
	 */
	private static boolean showKBSize(int size)
	{
		// Strictly more than 500,000 bytes, so exactly 500,000 still shows bytes.
		if (size > 500000)
			return true;
		return false;
	}

	/**
	 * @param useKB whether to convert to KB
	 * @param size bytes
	 * @return the size in the chosen unit
	 */
	private static int convertSize(boolean useKB, int size)
	{
		// Integer division truncates, for example 1,500 bytes gives 1.
		if (useKB)
			return size / 1024;
		return size;
	}

	/**
	 * Checks if the supplied JAR file contains a reasonable main() method. If
	 * not, an exception is thrown.
	 */
	public static void checkJar(String filename) throws Exception
	{
		// The main class is only defined in a fresh loader and never run. Without main(String[]),
		// getDeclaredMethod throws NoSuchMethodException.
		JarFile jar = new JarFile(filename);
		Manifest mf = jar.getManifest();
		Attributes attribs = mf.getMainAttributes();
		String mainClass = attribs.getValue(Attributes.Name.MAIN_CLASS);
		if (mainClass == null)
			throw new NullPointerException(rbh.getMsg("manifest_missing"));

		// For example, "com.x.Main" becomes "com/x/Main.class".
		String resource = mainClass.replaceAll("\\.", "/") + ".class";
		ZipEntry entry = jar.getEntry(resource);
		if (entry == null)
			throw new NullPointerException(rbh.getMsg("main_missing", resource));

		InputStream in = jar.getInputStream(entry);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[50000];
		while (true)
		{
			int bytesRead = in.read(buf);
			if (bytesRead == -1)
				break;
			out.write(buf, 0, bytesRead);
		}
		in.close();

		buf = out.toByteArray();
		InnerClassLoader cl = new InnerClassLoader();
		Class clazz = cl.defineClassFromBytes(mainClass, buf, 0, buf.length);
		String[] stringArray2 = new String[0];
		Method method = clazz.getDeclaredMethod("main", stringArray2.getClass());

		if (!Modifier.isStatic(method.getModifiers()))
			throw new Exception(rbh.getMsg("main_not_static", mainClass));

		if (!Modifier.isPublic(method.getModifiers()))
			throw new Exception(rbh.getMsg("main_not_public", mainClass));

		Class returnType = method.getReturnType();
		if (!returnType.equals(void.class))
			throw new Exception(rbh.getMsg("main_not_return_void", mainClass));
	}

	// Need access to defineClass method.
	static class InnerClassLoader extends ClassLoader
	{
		/**
		 * Exposes the protected ClassLoader.defineClass to checkJar.
		 */
		public Class defineClassFromBytes(String name, byte[] b, int offset, int length) throws ClassFormatError
		{
			return super.defineClass(name, b, offset, length);
		}
	}

	static class DelayedExit implements ActionListener
	{
		DelayedExit(int milliseconds)
		{
			Timer timer = new Timer(milliseconds, this);
			// One-shot timer. actionPerformed runs on the event dispatch thread.
			timer.setRepeats(false);
			timer.start();
		}

		@Override
		public void actionPerformed(ActionEvent ev)
		{
			System.exit(0);
		}
	}

} // end of class
