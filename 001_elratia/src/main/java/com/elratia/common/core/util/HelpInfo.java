package com.elratia.common.core.util;

/**
 * On-line Help information for an application window.
 */
public class HelpInfo {

	public static final int HELP_TYPE_JAVA = 0;
	public static final int HELP_TYPE_WEB = 1;

	private String application;
	private String helpFile;
	private String helpFilePath;
	private String screenTitle;
	private String url;
	private int helpType;

	/**
	 * Constructs a HelpInfo object for Java Help systems.
	 * 
	 * @param appl
	 *            name of the application.
	 * @param fileName
	 *            name of the Help content file.
	 * @param path
	 *            path to the Help content file.
	 * @param title
	 *            name of the current screen title.
	 */
	public HelpInfo(String appl, String fileName, String path, String title) {
		// Every setter except setHelpURL trims its argument, so null appl, fileName, path or title
		// throws NullPointerException.
		setApplication(appl);
		setHelpFile(fileName);
		setHelpFilePath(path);
		setScreenTitle(title);
		// A null URL is stored as an empty string, so getHelpURL never returns null.
		setHelpURL(null);
		setHelpType(HELP_TYPE_JAVA);
	}

	/**
	 * Constructs a HelpInfo object with a help URL. The help type is set to HELP_TYPE_JAVA.
	 * 
	 * @param appl
	 *            name of the application.
	 * @param fileName
	 *            name of the Help content file.
	 * @param path
	 *            path to the Help content file.
	 * @param title
	 *            name of the current screen title.
	 * @param url
	 *            URL to seek site specific on-line help.
	 */
	public HelpInfo(String appl, String fileName, String path, String title, String url) {
		setApplication(appl);
		setHelpFile(fileName);
		setHelpFilePath(path);
		setScreenTitle(title);
		setHelpURL(url);
		setHelpType(HELP_TYPE_JAVA);
	}

	/**
	 * Returns the application name.
	 */
	public String getApplication() {
		return application;
	}

	/**
	 * Sets the application name.
	 */
	public void setApplication(String application) {
		// A null argument throws NullPointerException here.
		this.application = application.trim();
	}

	/**
	 * Sets the Help filename.
	 */
	public void setHelpFile(String helpFile) {
		this.helpFile = helpFile.trim();
	}

	/**
	 * Returns the Help filename.
	 */
	public String getHelpFile() {
		return helpFile;
	}

	/**
	 * Sets the filepath to the Help filename.
	 */
	public void setHelpFilePath(String helpFilePath) {
		this.helpFilePath = helpFilePath.trim();
	}

	/**
	 * Returns the filepath to the Help filename.
	 */
	public String getHelpFilePath() {
		return helpFilePath;
	}

	/**
	 * Sets the title for the current screen.
	 */
	public void setScreenTitle(String screenTitle) {
		this.screenTitle = screenTitle.trim();
	}

	/**
	 * Returns the current screen title.
	 */
	public String getScreenTitle() {
		return screenTitle;
	}

	/**
	 * Sets the URL for the website help. A null URL is stored as an empty string.
	 */
	public void setHelpURL(String url) {
		if (url != null) {
			this.url = url.trim();
		} else {
			this.url = "";
		}
	}

	/**
	 * Returns the URL for the website help.
	 */
	public String getHelpURL() {
		return url;
	}

	/**
	 * Sets the help type.
	 * 
	 * @param type
	 *            <code>HELP_TYPE_WEB</code>, <code>HELP_TYPE_JAVA</code>
	 */
	public void setHelpType(int type) {
		// The type is not validated; any int is accepted.
		helpType = type;
	}

	/**
	 * @return <code>HELP_TYPE_WEB</code> or <code>HELP_TYPE_JAVA</code>
	 */
	public int getHelpType() {
		return helpType;
	}
}
