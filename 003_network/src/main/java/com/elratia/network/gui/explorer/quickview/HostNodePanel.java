package com.elratia.network.gui.explorer.quickview;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The visual component of the host explorer node quick view
 */
public class HostNodePanel extends JPanel {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostNodePanel.class.getName());

	// Description labels
	private JLabel nameLabel = new JLabel();
	private JLabel descriptionLabel = new JLabel();
	private JLabel addressLabel = new JLabel();
	private JLabel versionLabel = new JLabel();
	private JLabel listeningPortLabel = new JLabel();
	private JLabel notificationPortLabel = new JLabel();
	private JLabel statusLabel = new JLabel();
	private JLabel licenseLabel = new JLabel();
	private JLabel timeZoneLabel = new JLabel();

	// Value labels
	private DataLabel nameValueLabel = new DataLabel();
	private DataLabel descriptionValueLabel = new DataLabel();
	private DataLabel addressValueLabel = new DataLabel();
	private DataLabel versionValueLabel = new DataLabel();
	private DataLabel listeningPortValueLabel = new DataLabel();
	private DataLabel notificationPortValueLabel = new DataLabel();
	private DataLabel statusValueLabel = new DataLabel();
	private DataLabel licenseValueLabel = new DataLabel();
	private DataLabel timeZoneValueLabel = new DataLabel();

	/**
	 * Constructor
	 */
	public HostNodePanel() {
		jbInit();
	}

	/**
	 * Sets the values in the quick view panel
	 *
	 * @param name The name to set
	 * @param description The description to set
	 * @param address The address to set
	 * @param listeningPort The listening port to set
	 * @param notificationPort The notification port to set
	 * @param timeZoneText The time zone as it should be displayed.
	 * @param status The status to set
	 * @param version The version to set
	 */
	public void setValues(String name, String description, String address, int listeningPort, int notificationPort, String timeZoneText, String status, String version) {
		// Takes the time zone already formatted for display, unlike the int overload.
		setValues(name, description, address, listeningPort, notificationPort, version);
		this.timeZoneValueLabel.setText(timeZoneText);
		this.statusValueLabel.setText(status);
	}

	/**
	 * Sets the values in the quick view panel
	 *
	 * @param name The name to set
	 * @param description The description to set
	 * @param address The address to set
	 * @param listeningPort The listening port to set
	 * @param notificationPort The notification port to set
	 * @param timeZone The time zone to set
	 * @param status The status to set
	 * @param version The version to set
	 */
	public void setValues(String name, String description, String address, int listeningPort, int notificationPort, int timeZone, String status, String version) {
		// Takes the time zone as a signed number, formatted by createTimeZoneValue.
		setValues(name, description, address, listeningPort, notificationPort, version);
		
		String timeZoneValue = createTimeZoneValue(timeZone);
		this.timeZoneValueLabel.setText(timeZoneValue);
		this.statusValueLabel.setText(status);
	}

	/**
	 * Sets the values in the quick view panel
	 *
	 * @param name The name to set
	 * @param description The description to set
	 * @param address The address to set
	 * @param listeningPort The listening port to set
	 * @param notificationPort The notification port to set
	 * @param timeZone The time zone to set
	 * @param status The status to set
	 * @param version The version to set
	 * @param licenseText The license text to set
	 * @param licenseIcon The license icon to set
	 */
	public void setValues(String name, String description, String address, int listeningPort, int notificationPort, int timeZone, String status, String version, String licenseText,
			Icon licenseIcon) {
		// Sets the license icon as well; the other overloads leave the current icon unchanged.
		setValues(name, description, address, listeningPort, notificationPort, timeZone, status, version);
		this.licenseValueLabel.setText(licenseText);
		this.licenseValueLabel.setIcon(licenseIcon);
	}

	/**
	 * Sets the values in the quick view panel
	 *
	 * @param name The name to set
	 * @param description The description to set
	 * @param address The address to set
	 * @param listeningPort The listening port to set
	 * @param notificationPort The notification port port to set
	 */
	private void setValues(String name, String description, String address, int listeningPort, int notificationPort, String version) {
		this.nameValueLabel.setText(name);
		this.descriptionValueLabel.setText(description);
		this.addressValueLabel.setText(address);
		this.versionValueLabel.setText(version);
		this.listeningPortValueLabel.setText(Integer.toString(listeningPort));
		this.notificationPortValueLabel.setText(Integer.toString(notificationPort));
	}

	/**
	 * Sets the values in the quick view panel
	 *
	 * @param name The name to set
	 * @param description The description to set
	 * @param address The address to set
	 * @param listeningPort The listening port to set
	 * @param notificationPort The notification port to set
	 * @param timeZone The time zone to set
	 * @param status The status to set
	 * @param version The version to set
	 * @param licenseText The license text to set
	 */
	public void setValues(String name, String description, String address, String listeningPort, String notificationPort, String timeZone, String status, String version, String licenseText) {
		this.nameValueLabel.setText(name);
		this.descriptionValueLabel.setText(description);
		this.addressValueLabel.setText(address);
		this.listeningPortValueLabel.setText(listeningPort);
		this.notificationPortValueLabel.setText(notificationPort);
		this.timeZoneValueLabel.setText(timeZone);
		this.statusValueLabel.setText(status);
		this.versionValueLabel.setText(version);
		this.licenseValueLabel.setText(licenseText);
	}

	/**
	 * Creates a time zone value string
	 *
	 * @param timeZone The time zone
	 * @return String The time zone as it should be displayed.
	 */
	private String createTimeZoneValue(int timeZone) {
		// Formats a signed offset as [+|-]HH:MM, e.g. -500 gives "-05:00", 130 gives "+01:30", and
		// 0 gives "00:00" with no sign.
		int timeZoneNum = timeZone;
		if (timeZoneNum<0) {
			// If it's negative, get the absolute value so its easier to parse.
			timeZoneNum *= -1;
		}
		StringBuffer timeZoneText = new StringBuffer(Integer.toString(timeZoneNum));
		// Pads on the left to at least four digits so the colon always lands before the last two.
		for (int i = timeZoneText.length(); i < 4; i++) {
			timeZoneText.insert(0, "0");
		}
		// Values over four digits keep all the leading digits, e.g. 12345 gives "+123:45".
		int twoFromTheRightIndex = timeZoneText.length() - 2;
		timeZoneText.insert(twoFromTheRightIndex, ":");
		if (timeZone>0) {
			timeZoneText.insert(0, "+");
		} else if (timeZone<0) {
			timeZoneText.insert(0, "-");
		}
		return timeZoneText.toString();
	}

	/**
	 * Initializes the GUI components
	 */
	private void jbInit() {
		this.nameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		this.nameLabel.setText(rbh.getStdMsg("name_noun")+": ");
		setLayout(new GridBagLayout());
		this.descriptionLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		this.descriptionLabel.setText(rbh.getStdMsg("description") + ": ");
		this.addressLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		this.addressLabel.setText(rbh.getStdMsg("address_noun") + ": ");
		this.versionLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		this.versionLabel.setText(rbh.getStdMsg("release_level") + ": ");
		this.listeningPortLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		this.listeningPortLabel.setText(rbh.getStdMsg("listening_port") + ": ");
		this.notificationPortLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		this.notificationPortLabel.setText(rbh.getStdMsg("notification_port") + ": ");
		this.statusLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		this.statusLabel.setText(rbh.getStdMsg("status") + ": ");
		this.licenseLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		this.licenseLabel.setText(rbh.getStdMsg("license") + ":");
		this.timeZoneLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		this.timeZoneLabel.setText(rbh.getStdMsg("time_zone") + ": ");
		this.nameValueLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		add(this.nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.addressLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.versionLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.listeningPortLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.notificationPortLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.statusLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.licenseLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		// Only the last row has vertical weight, so the extra height sits below the rows instead
		// of spreading them apart.
		add(this.timeZoneLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		// Only the value column has horizontal weight, so the labels keep their preferred width.
		add(this.nameValueLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.descriptionValueLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.addressValueLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.versionValueLabel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.listeningPortValueLabel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.notificationPortValueLabel, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.statusValueLabel, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.licenseValueLabel, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(this.timeZoneValueLabel, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
	}

}
