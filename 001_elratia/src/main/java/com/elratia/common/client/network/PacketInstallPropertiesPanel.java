/*
 * Swing properties panel for choosing when a packet, or one distribution of a packet, is
 * installed: now, or at a date and time picked in the spinners. It can also take a description
 * and, with the five-argument constructor, four record-level authority checkboxes. loadOptions
 * receives the object and records the earliest allowed time; setObject then fills the labels and
 * pickers. checkObject and prepareForSave check the entered time against that limit and leave the
 * chosen time in the shared timeStamp field. saveObject sends timeStamp through the manager found
 * in ManagerRegistry, and updateObject writes it onto a packet and its distributions, so
 * loadOptions must run before the checks and prepareForSave before saveObject.
 */
package com.elratia.common.client.network;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.PropertiesPanel;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.date.datepicker.DatePicker;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.components.timespinner.TimeSpinner;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.network.PacketAM;
import com.elratia.common.core.network.PacketDM;
import com.elratia.common.core.network.PacketDistribution;
import com.elratia.common.core.network.PacketDistributionAM;
import com.elratia.common.core.network.PacketDistributionDM;
import com.elratia.common.core.util.NowTimestamp;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An instance of this class can be used in any situation where a user must enter an install now or install later option.
 * There is also a description that can be modified in the panel.
 */
@SuppressWarnings("serial")
public class PacketInstallPropertiesPanel extends PropertiesPanel {
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketInstallPropertiesPanel.class.getName());
	private static final Logger logger = LogManager.getLogger(PacketInstallPropertiesPanel.class);

	/**
	 * Default authority flags in the order exclude, display only, change, delete; used when the
	 * constructor receives null values.
	 */
	public static final boolean[] BOOL_VALUES = new boolean[] { false, false, false, false }; // default off

	/**
	 * Set by loadOptions from the runtime type of the loaded object; it picks between packet and
	 * packetDistribution in getObject, setObject and saveObject.
	 */
	private boolean isPacket;
	/**
	 * Only the first two constructors can set this; when true, jbInit shows an editable
	 * description field and a destination list instead of read-only data labels.
	 */
	private boolean isWizard;

	private JLabel destinationLbl = new JLabel();
	private JLabel descriptionLbl = new JLabel();
	private JLabel nameLabel = new JLabel();
	private DataLabel destinationDataLbl = new DataLabel();
	private DataLabel descriptionDataLbl = new DataLabel();
	private DataLabel nameDataLbl = new DataLabel();
	private JPanel whenPanel = new JPanel();
	private TitledBorder border;
	private ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton installNowRadio = new JRadioButton();
	private JRadioButton installLaterRadio = new JRadioButton();
	private DatePicker installDatePicker = new DatePicker();
	private TimeSpinner installTimeSpinner = new TimeSpinner();
	private BasicIdentifier identifier;
	/**
	 * Install time chosen by checkObject, updateObject or prepareForSave; saveObject sends this
	 * value, so one of them must run first.
	 */
	private Timestamp timeStamp;
	/**
	 * Captured in loadOptions when the object is loaded, not when it is saved.
	 */
	private Timestamp earlyLimit; // you can't install a packet earlier than this time
	private Packet packet;
	/**
	 * Only meaningful while isPacket is false; otherwise the packet field is the object shown.
	 */
	private PacketDistribution packetDistribution;
	private JScrollPane scroller = new JScrollPane();
	private JList myDestList;
	/**
	 * Only the five-argument constructor sets this to true; it adds the authority checkboxes and
	 * shrinks the destination list.
	 */
	private boolean includeRecordLevelSecurity = false;
	private String recordLevelSecurityText = null;
	private String[] authorityStrings = new String[0];
	/**
	 * Four flags matching the order of authorityStrings; replaced with a fresh array each time
	 * getPacketPublicAuthorizationValues reads the checkboxes.
	 */
	private boolean[] authorityValues = null;

	// Add checkboxes for record level authority (for use from panel).
	private JCheckBox cbExclude = new JCheckBox();
	private JCheckBox cbDspOnly = new JCheckBox();
	private JCheckBox cbChange = new JCheckBox();
	private JCheckBox cbDelete = new JCheckBox();

	private RestrictedInputTextField descriptionTextField = new RestrictedInputTextField();
	/**
	 * Shared formatter for debug logging only; it is fixed to GMT, so logged times do not depend
	 * on the local zone.
	 */
	private static final DateFormat df = DateFormat.getDateTimeInstance();
	static {
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Builds the panel with the record-level security checkboxes, filling in defaults for any
	 * missing heading, labels or initial flags.
	 */
	public PacketInstallPropertiesPanel(BasicIdentifier identifier, boolean isWizard, String recordLevelSecurityText,
			String[] authorityStrings, boolean[] authorityValues) {
		super(identifier);
		includeRecordLevelSecurity = true;
		// A null or all-blank heading, such as "  ", falls back to the resource text.
		if (recordLevelSecurityText != null && recordLevelSecurityText.trim().length() >= 1) {
			this.recordLevelSecurityText = recordLevelSecurityText;
		} else {
			this.recordLevelSecurityText = rbh.getText("record_level_security");
		}
		this.identifier = identifier;
		this.isWizard = isWizard;
		if (authorityValues == null) {
			this.authorityValues = BOOL_VALUES;
		} else {
			this.authorityValues = authorityValues;
		}
		if (authorityStrings == null) {
			this.authorityStrings = new String[0];
		} else {
			this.authorityStrings = authorityStrings;
		}
		// The labels are used as a group: if, for example, three labels are given, all of them are
		// dropped and the four default texts are used.
		if (this.authorityStrings.length < 4) {
			setDefaultAuthorityStrings();
		}
		// Init errors are shown in a dialog instead of being thrown, so the panel is still
		// constructed.
		try {
			jbInit();
		} catch (Exception e) {
			ThrowableDialog.showThrowable(this, rbh.getText("error_init_install"), e);
		}
	}

	/**
	 * Replaces the whole array with four localized labels in the order exclude, display only,
	 * change, delete; the last comes from the standard message set.
	 */
	private void setDefaultAuthorityStrings() {
		authorityStrings = new String[4];
		authorityStrings[0] = rbh.getText("exclude");
		authorityStrings[1] = rbh.getText("display_only");
		authorityStrings[2] = rbh.getText("change");
		authorityStrings[3] = rbh.getStdMsg("delete_verb");
	}

	/**
	 * Without record-level security; isWizard chooses between the editable wizard layout and the
	 * read-only layout.
	 */
	public PacketInstallPropertiesPanel(BasicIdentifier identifier, boolean isWizard) {
		super(identifier);
		this.identifier = identifier;
		this.isWizard = isWizard;
		try {
			jbInit();
		} catch (Exception e) {
			ThrowableDialog.showThrowable(this, rbh.getText("error_init_install"), e);
		}
	}

	/**
	 * Constructor
	 * @param identifier Identifier
	 */
	public PacketInstallPropertiesPanel(BasicIdentifier identifier) {
		// Leaves isWizard false, so the read-only layout with data labels is built.
		super(identifier);
		this.identifier = identifier;
		try {
			jbInit();
		} catch (Exception e) {
			ThrowableDialog.showThrowable(this, rbh.getText("error_init_install_mods"), e);
		}
		descriptionTextField.requestFocusInWindow();
	}

	/**
	 * Builds the grid in rows: 1 name, 2 description, 3 destination, 4 the schedule box and 5 the
	 * optional security box; column 0 holds the labels.
	 */
	private void jbInit() {

		border = new TitledBorder(BorderFactory.createEtchedBorder(), rbh.getText("Schedule"));

		nameLabel.setText(rbh.getText("name"));
		nameDataLbl.setText("");

		destinationLbl.setText(rbh.getText("destination"));
		destinationDataLbl.setText("");

		descriptionLbl.setText(rbh.getText("description"));
		descriptionDataLbl.setText("");
		// Description text is limited to 50 characters.
		descriptionTextField.setMaxTextLength(50, false);
		descriptionTextField.setPreferredSize(new Dimension(250, 20));
		descriptionTextField.setMinimumSize(new Dimension(250, 20));

		installNowRadio.setText(rbh.getText("install_now"));
		installLaterRadio.setText(rbh.getText("install_later"));

		buttonGroup.add(installNowRadio);
		buttonGroup.add(installLaterRadio);
		installNowRadio.setSelected(true);

		// An item listener on the Install Later radio fires on both selection and deselection, so
		// choosing Install Now also disables the pickers.
		installLaterRadio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				setupButtonStatus();
			}
		});

		installTimeSpinner.setPreferredSize(new Dimension(74, 26));
		installTimeSpinner.setMinimumSize(new Dimension(74, 26));
		installTimeSpinner.setMaximumSize(new Dimension(74, 26));
		installDatePicker.setPreferredSize(new Dimension(74, 26));
		installDatePicker.setMinimumSize(new Dimension(74, 26));
		installDatePicker.setMaximumSize(new Dimension(74, 26));

		// Install Now starts selected, so this call starts with the date and time pickers
		// disabled.
		setupButtonStatus();

		whenPanel.setLayout(new GridBagLayout());

		whenPanel.setBorder(border);
		whenPanel.add(installNowRadio, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		whenPanel.add(installLaterRadio, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		whenPanel.add(installTimeSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		whenPanel.add(installDatePicker, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

		this.setLayout(new GridBagLayout());
		this.add(destinationLbl, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		this.add(descriptionLbl, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		// Outside the wizard, name, description and destination are read-only labels filled by
		// setObject; in the wizard, the description is editable and destinations go in a scrolled
		// list.
		if (!isWizard) {
			this.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
			this.add(nameDataLbl, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
			this.add(descriptionDataLbl, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
			this.add(destinationDataLbl, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		} else {
			this.add(descriptionTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 0), 0, 0));
			int scrollerSize = 144;
			// The list is 60 pixels shorter when the security box takes row 5.
			if (includeRecordLevelSecurity) {
				scrollerSize = 84;
			}
			scroller.setPreferredSize(new Dimension(250, scrollerSize));
			scroller.setMinimumSize(new Dimension(250, scrollerSize));
			scroller.setFocusable(false);
			this.add(scroller, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(6, 6, 6, 0), 0, 0));
		}
		this.add(whenPanel, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(6, 6, 0, 0), 0, 0));

		if (includeRecordLevelSecurity) {
			// Add checkboxes for record level authority.
			cbExclude.setText(authorityStrings[0]);
			cbExclude.setSelected(authorityValues[0]);
			cbDspOnly.setText(authorityStrings[1]);
			cbDspOnly.setSelected(authorityValues[1]);
			cbChange.setText(authorityStrings[2]);
			cbChange.setSelected(authorityValues[2]);
			cbDelete.setText(authorityStrings[3]);
			cbDelete.setSelected(authorityValues[3]);

			// Keeps the choices consistent: Exclude and Display Only each clear all the others,
			// while Change or Delete clear only Exclude and Display Only. For example, ticking
			// Change and then Delete leaves both on, and then ticking Display Only clears both.
			// The listener acts only on a box that became selected, so the clearing
			// setSelected(false) calls it makes do not cascade.
			ChangeListener cl = new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if (e.getSource().equals(cbExclude)) {
						if (cbExclude.isSelected()) {
							cbDspOnly.setSelected(false);
							cbChange.setSelected(false);
							cbDelete.setSelected(false);
						}
					} else if (e.getSource().equals(cbDspOnly)) {
						if (((JCheckBox) e.getSource()).isSelected()) {
							cbExclude.setSelected(false);
							cbChange.setSelected(false);
							cbDelete.setSelected(false);
						}
					} else {
						if (((JCheckBox) e.getSource()).isSelected()) {
							cbExclude.setSelected(false);
							cbDspOnly.setSelected(false);
						}
					}
				}
			};

			cbExclude.addChangeListener(cl);
			cbChange.addChangeListener(cl);
			cbDspOnly.addChangeListener(cl);
			cbDelete.addChangeListener(cl);

			JPanel securityPanel = new JPanel();
			securityPanel.setBorder(BorderFactory.createTitledBorder(recordLevelSecurityText));
			securityPanel.setLayout(new GridBagLayout());
			securityPanel.add(cbExclude, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(6, 5, 0, 0), 0, 0));
			securityPanel.add(cbDspOnly, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(6, 5, 0, 0), 0, 0));
			securityPanel.add(cbChange, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(6, 5, 0, 0), 0, 0));
			securityPanel.add(cbDelete, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(6, 5, 0, 0), 0, 0));
			add(securityPanel, new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(6, 6, 0, 0), 0, 0));
		}
	}

	/**
	 * Setup the state of the Time/Date spinner depending on which Button we clicked. If the user opts to install later,
	 * we enable the spinners so they can select a future install date/time.
	 */
	private void setupButtonStatus() {

		// Both pickers follow the Install Later radio, so they can only be edited when a later
		// time is wanted.
		boolean selected = installLaterRadio.isSelected();

		installTimeSpinner.setEnabled(selected);
		installDatePicker.setEnabled(selected);
	}

	/**
	 * 
	 * @return false to prevent the window from resizing
	 */
	@Override
	protected boolean allowResizing() {
		return false;
	}

	/**
	 * Returns the packet or the packet distribution shown in this panel.
	 */
	@Override
	public Object getObject() {
		// isPacket comes from the last loadOptions call.
		if (isPacket) {
			return packet;
		}
		return packetDistribution;
	}

	/**
	 * Check the data entered in the panel for any errors. If there are none, the entered install time is kept.
	 */
	public void checkObject() throws Exception {

		// See if the user entered a description

		if (descriptionTextField.getText().trim().length() == 0) {
			throw new Exception(rbh.getText("description_required"));
		}

		if (installLaterRadio.isSelected()) {

			// A zero millisecond value from the pickers counts as no valid date.
			long longDateTime = installDatePicker.getDateAndTime(installTimeSpinner).getTime();

			if (longDateTime == 0) {
				throw new Exception(rbh.getText("timestamp_not_valid"));
			}

			Timestamp enteredTimeStamp = new Timestamp(longDateTime);

			// earlyLimit is set in loadOptions, so that call must come first. A time after the
			// load moment passes even if it is already past when checked: loaded at 10:00 and
			// checked at 10:05, a 10:02 entry is accepted.
			if (enteredTimeStamp.getTime() < earlyLimit.getTime()) {
				throw new Exception(rbh.getText("timestamp_before_current"));
			}
			try {
				timeStamp = new Timestamp(longDateTime);
				logger.debug("In PacketInstallPropertiesPanel.checkObject(), timeStamp is set to " + df.format(timeStamp));
			} catch (Exception ex) {
				throw new Exception(rbh.getText("timestamp_not_set"));
			}
		}
	}

	/**
	 * Update the packet properties from the data entered in the panel.
	 */
	public Packet updateObject() throws Exception {

		packet.setDescription(descriptionTextField.getText());

		if (installLaterRadio.isSelected()) {
			// Any exception in this block, including the zero-date one thrown inside it, reaches
			// the caller with the timestamp_not_set message.
			try {
				long longDateTime = installDatePicker.getDateAndTime(installTimeSpinner).getTime();

				if (longDateTime == 0) {
					throw new Exception(rbh.getText("timestamp_not_valid"));
				}
				timeStamp = new Timestamp(longDateTime);
				logger.debug("In PacketInstallPropertiesPanel.updateObject(), timeStamp is set to " + df.format(timeStamp));
			} catch (Exception ex) {
				throw new Exception(rbh.getText("timestamp_not_set"));
			}
		} else {
			timeStamp = new NowTimestamp();
			logger.debug("In PacketInstallPropertiesPanel.updateObject(), timeStamp is set to a NowTimestamp with value "
					+ df.format(timeStamp));
		}

		// Install Now is detected from the timestamp's type: only a NowTimestamp sets the flag,
		// never a picked date.
		boolean installNow = (timeStamp instanceof NowTimestamp);

		logger.debug("In PacketInstallPropertiesPanel.updateObject(), timeStamp is set to " + df.format(timeStamp));
		logger.debug("This is " + (installNow ? "" : "NOT") + " an Install Now packet.");

		packet.setInstallDateTime(timeStamp);

		// Apply the install date/time to every distribution of the packet as well

		PacketDistribution[] pd = packet.getDistributions();

		// A null or empty distribution array is skipped, so only the packet's own time is updated.
		if (pd != null && pd.length > 0) {

			for (int i = 0; i < pd.length; i++) {
				pd[i].setInstallDateTime(timeStamp);
				pd[i].setInstallNow(installNow);
			}
			logger.debug("Set install date/time on " + pd.length + " distribution" + (pd.length == 1 ? "" : "s"));
		}
		return packet;
	}

	/**
	 * 
	 * @param o the destination names, used when a packet is shown in the wizard
	 */
	@Override
	public void setObject(Object o) {

		// The GMT zone does not change the instant; the pickers receive the same milliseconds that
		// are stored in the object.
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));

		// Depends on loadOptions having set isPacket and the matching object.
		if (isPacket) {

			cal.setTime(packet.getInstallDateTime());

			if (!isWizard) {
				destinationDataLbl.setText(rbh.getText("all_distributions"));
			} else {
				// In the wizard, o must be a String array of destination names; any other type
				// fails this cast.
				String[] destNames = (String[]) o;
				myDestList = new JList<Object>(destNames);
				myDestList.setBackground(getBackground());
				myDestList.setFocusable(false);
				scroller.getViewport().add(myDestList);
			}
		} else {
			cal.setTime(packetDistribution.getInstallDateTime());
			destinationDataLbl.setText(packetDistribution.getDestinationName());
		}
		Timestamp installTS = new Timestamp(cal.getTimeInMillis());
		installDatePicker.setSelectedDate(installTS);
		installTimeSpinner.setTime(installTS);
		// For a distribution, these show the packet that loadOptions looked up, if that lookup
		// succeeded.
		if (packet != null) {
			nameDataLbl.setText(packet.getName());
			descriptionDataLbl.setText(packet.getDescription());
		}
	}

	/**
	 * Public entry to loadOptions for callers outside the panel's own load cycle.
	 */
	public void loadNewOptions(Object object) throws Exception {
		loadOptions(object);
	}

	/**
	 * Loads this panel with the arguments provided.
	 */
	@Override
	protected void loadOptions(Object object) throws Exception {

		// Fixes the lower bound that checkObject and prepareForSave use for an Install Later time.
		earlyLimit = new NowTimestamp();
		// if we have been passed a packet
		if (object instanceof Packet) {
			// save the packet
			packet = (Packet) object;
			isPacket = true;
		} else {
			// we have been passed a packet distribution
			isPacket = false;
			// save the packet distribution
			packetDistribution = (PacketDistribution) object;

			// get the packet associated with the packet distribution
			PacketDM pdm = (PacketDM) ManagerRegistry.getManagerStartsWith(getRoutingID(), "NETWORK.PacketDM");

			// A failed lookup is shown in a dialog and not rethrown, so packet keeps whatever
			// value it had before.
			try {
				packet = pdm.get(new ObjectID(packetDistribution.getPacketOID()));
			} catch (Exception ex) {
				ThrowableDialog.showThrowable(this, rbh.getText("error_init_packet"), ex);
			}
		}
	}

	/**
	 * Gets the title of this Panel
	 */
	@Override
	protected String getPreferredTitle() {

		return rbh.getText("install_properties");
	}

	@Override
	protected void resetFields() {
	}

	@Override
	protected Object loadObject(Proxy key) {
		// A Packet is returned as is; anything else is cast to PacketDistribution, which fails for
		// other types.
		if ((Object) key instanceof Packet) {
			return key;
		}
		packetDistribution = (PacketDistribution) (Object) key;
		return packetDistribution;
	}

	/**
	 * Before the save goes ahead, check the install date/time and set a confirmation message to be displayed to the user
	 * 
	 * @return SavePrepareStatus containing the confirmation message
	 */
	@Override
	protected SavePrepareStatus prepareForSave(Object proxy) throws Exception {

		// make sure the install time of the packet or packet distribution can still be changed
		if (proxy instanceof Packet) {
			Packet localPacket = (Packet) proxy;
			PacketAM packetAM = (PacketAM) ManagerRegistry.getManagerStartsWith(identifier, "NETWORK.PacketAM");
			if (!packetAM.isCanChangeInstallDateTime(localPacket)) {
				throw new Exception(rbh.getMsg("cannot_change_install_time_packet", packet.getName()));
			}
		} else if (proxy instanceof PacketDistribution) {
			PacketDistributionDM packetDistributionDM = (PacketDistributionDM) ManagerRegistry
					.getManagerStartsWith(identifier, "NETWORK.PacketDistributionDM");
			PacketDistribution localPacketDistribution = packetDistributionDM
					.get(((PacketDistribution) proxy).getObjectID());

			// Only a distribution whose stored status equals 2 passes this check.
			if (localPacketDistribution.getStatus() != 2) {
				throw new Exception(
						rbh.getMsg("cannot_change_install_time_packet_distribution", packetDistribution.getName()));
			}
		}

		// See if the user has selected Install Later and entered a valid time stamp

		if (installLaterRadio.isSelected()) {

			long longDateTime = installDatePicker.getDateAndTime(installTimeSpinner).getTime();

			if (longDateTime == 0) {
				throw new Exception(rbh.getText("timestamp_not_valid"));
			}

			Timestamp enteredTimeStamp = new Timestamp(longDateTime);

			if (enteredTimeStamp.getTime() < earlyLimit.getTime()) {
				throw new Exception(rbh.getText("timestamp_before_current"));
			}
			try {
				timeStamp = enteredTimeStamp;
				logger.debug(
						"In PacketInstallPropertiesPanel.prepareForSave(), timeStamp is set to " + df.format(timeStamp));
			} catch (Exception ex) {
				throw new Exception(rbh.getText("timestamp_not_set"));
			}
		} else {
			// Install Now is represented by a NowTimestamp, which updateObject tells apart by its
			// type.
			timeStamp = new NowTimestamp();
			logger.debug("In PacketInstallPropertiesPanel.prepareForSave(), timeStamp is set to a NowTimestamp with value "
					+ df.format(timeStamp));
		}

		return new SavePrepareStatus(rbh.getText("install_confirmation"));
	}

	public Component getFirstFocusComponent() {
		return descriptionTextField;
	}

	/**
	 * Saves the new install date/time of the packet or the packet distribution.
	 */
	@Override
	protected void saveObject(Object proxy) throws Exception {

		// The manager's changeInstallDateTime receives the timeStamp left by prepareForSave and
		// the current user's identity.
		if (isPacket) {
			PacketAM packetAm = (PacketAM) ManagerRegistry.getManagerStartsWith(identifier, "NETWORK.PacketAM");
			packetAm.changeInstallDateTime((Packet) proxy, timeStamp, CurrentUser.getInstance().getIdentity());
		} else {
			PacketDistributionAM packetDistributionAM = (PacketDistributionAM) ManagerRegistry
					.getManagerStartsWith(identifier, "NETWORK.PacketDistributionAM");
			packetDistributionAM.changeInstallDateTime((PacketDistribution) proxy, timeStamp,
					CurrentUser.getInstance().getIdentity());
		}
	}

	private void setPacketPublicAuthorizationValues() {

		// Copies the checkbox states in the same order as the constructor's values, so a caller
		// can pass them back in later.
		boolean[] authValues = new boolean[4];

		authValues[0] = cbExclude.isSelected();
		authValues[1] = cbDspOnly.isSelected();
		authValues[2] = cbChange.isSelected();
		authValues[3] = cbDelete.isSelected();

		authorityValues = authValues;
	}

	/**
	 * Reads the checkboxes on every call; without the security box it returns an empty array
	 * rather than the stored defaults.
	 */
	public boolean[] getPacketPublicAuthorizationValues() {
		if (includeRecordLevelSecurity) {
			setPacketPublicAuthorizationValues();
			return authorityValues;
		} else {
			return new boolean[0];
		}
	}
}
