/*
 * Shows a node's license key next to the host system's details and lets the user enter a
 * replacement license code. The constructors store the key and its current code, then initialize
 * fetches the product license for iSeries keys, builds the code panel, lays out the form in jbInit
 * and fills the labels, either from live system data or, if any of those calls throw, from the key
 * itself. On OK, length rules are checked, the code is verified remotely (75 characters) or
 * locally through NodeLicense, and then it is written into the key's CommonLicense and saved. The
 * verify-and-save step and the license agreement display both run as SwingWorkerTarget jobs passed
 * to suspendAndRun.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.as400.busobj.OS400System;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400ProductLicenseDM;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.os400.OS400CommonLicenseViewPanel;
import com.elratia.common.client.os400.OS400LicenseAgreementDialog;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.busobj.DecimalNumber;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.CommonLicense;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeLicenseAM;
import com.elratia.network.core.licensemanager.NodeLicense;
import com.elratia.network.gui.NETHelpManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * State shared across methods: licenseKey is edited in place on save, licenseObject is filled by
 * initialize and read by the OK handler, and hardwareKeyExtended is built in initialize and
 * appended to the hardware key when a 75-character code is saved.
 */
public class ProductLicenseDialog extends HSJDialog {

	private static Logger logger = LogManager.getLogger(ProductLicenseDialog.class);
	/**
	 * Supplies every label, message and error text in the dialog; the logger above is used only
	 * when the expiration date cannot be handled.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductLicenseDialog.class.getName());

	private JPanel systemInfoPanel = new JPanel();
	/**
	 * Must be created in initialize before jbInit runs, because jbInit sets its border and adds it
	 * to the content pane.
	 */
	private OS400CommonLicenseViewPanel licenseCodePanel;
	private JPanel okCancelPanel = new JPanel();
	private JButton cancelButton = new JButton();
	private JButton okButton = new JButton();
	private JLabel nodeNameLabel = new JLabel();
	private DataLabel nodeNameDataLabel = new DataLabel();
	private JLabel systemSerialNumberLabel = new JLabel();
	private JLabel logicalPartitionLabel = new JLabel();
	private DataLabel systemSerialNumberDataLabel = new DataLabel();
	private DataLabel logicalPartitionDataLabel = new DataLabel();
	private JLabel expirationDateLabel = new JLabel();
	private DataLabel expirationDateDataLabel = new DataLabel();
	private JLabel systemModelNumLabel = new JLabel();
	private JLabel processorFeatureCodeLabel = new JLabel();
	private DataLabel systemModelNumDataLabel = new DataLabel();
	private DataLabel processorFeatureCodeDataLabel = new DataLabel();
	private JLabel systemLabel = new JLabel();
	private JButton btnDisplayLicenseAgreement = new JButton();
	private JPanel pnlMsgLine = new JPanel();
	private GridBagLayout gbMsgLine = new GridBagLayout();
	private JLabel messageBar = new JLabel();
	private JLabel processorsSystemLabel = new JLabel();
	private DataLabel processorsSystemDataLabel = new DataLabel();
	private JLabel processorsPartitionLabel = new JLabel();
	private DataLabel processorsPartitionDataLabel = new DataLabel();
	private JLabel processorsOnDemandLabel = new JLabel();
	private DataLabel processorsOnDemandDataLabel = new DataLabel();
	private JLabel osLicensesLabel = new JLabel();
	private DataLabel osLicensesDataLabel = new DataLabel();
	private JLabel poolProcessorsLabel = new JLabel();
	private DataLabel poolProcessorsDataLabel = new DataLabel();
	private JLabel aspGroupLabel = new JLabel();
	private DataLabel aspGroupDataLabel = new DataLabel();

	/**
	 * The key being displayed; on a successful save its license code, hardware key and
	 * CommonLicense are changed on this same object.
	 */
	private final LicenseKeyInfo licenseKey;
	/**
	 * Captured before any editing; if the trimmed code entered on OK equals it, the dialog closes
	 * through the cancel path and nothing is saved.
	 */
	private final String originalLicenseCode;
	/**
	 * Stays null unless the key is an iSeries key and the product license fetch succeeded; the OK
	 * handler applies the 75-character rule only when it is non-null and reports verify program 4.
	 */
	private OS400ProductLicense licenseObject = null;

	// License verify program version 4
	private static final int LICVFY4 = 4;
	/**
	 * A code of exactly this length takes the remote verification path and gets the extended
	 * hardware key; any other non-empty code is checked locally with NodeLicense.
	 */
	private static final int LIC_CODE_LENv4 = 75; // in version4
	// licensing length is 75

	// For i5 systems this holds extra info like
	// asp group, system processors, partition processors
	String hardwareKeyExtended = null;

	/**
	 * The key must be non-null, since its code is read right away; the original code is captured
	 * before initialize so later comparisons use the value from before any edit.
	 */
	public ProductLicenseDialog(Frame parent, LicenseKeyInfo licenseKeyInfo) {
		super(parent);
		this.licenseKey = licenseKeyInfo;
		this.originalLicenseCode = licenseKey.getLicenseCode();
		initialize();
	}

	/**
	 * Same as the Frame constructor, but owned by a dialog.
	 */
	public ProductLicenseDialog(Dialog parent, LicenseKeyInfo licenseKeyInfo) {
		super(parent);
		this.licenseKey = licenseKeyInfo;
		this.originalLicenseCode = licenseKey.getLicenseCode();
		initialize();
	}

	/**
	 * Picks the constructor from the top-level ancestor: a component inside a JDialog gets the
	 * Dialog constructor, one with no root gets the Frame constructor with a null owner, and any
	 * other root type throws IllegalArgumentException.
	 */
	public static void showDialog(Component parent, LicenseKeyInfo licenseKeyInfo) {
		parent = SwingUtilities.getRoot(parent);

		ProductLicenseDialog dialog;

		// A null root is cast to Frame, which is allowed for a null reference.
		if (parent instanceof Frame || parent == null) {
			dialog = new ProductLicenseDialog((Frame) parent, licenseKeyInfo);
		} else if (parent instanceof Dialog) {
			dialog = new ProductLicenseDialog((Dialog) parent, licenseKeyInfo);
		} else {
			throw new IllegalArgumentException(rbh.getStdMsg("illegal_parent_error"));
		}

		dialog.showCentered();
	}

	/**
	 * Chooses the message bar text from the license type: 0 or -1 means invalid, 1 means
	 * permanent, and any other value is treated as temporary and gets an expiry countdown.
	 */
	private void setLicenseAttributes(LicenseKeyInfo licenseKey) {
		if (licenseKey.getLicenseType() == 0 || licenseKey.getLicenseType() == -1) {
			messageBar.setText(rbh.getText("license_code_is_invalid"));
		} else if (licenseKey.getLicenseType() == 1) {
			messageBar.setText(rbh.getText("license_code_is_permanent"));
		} else {
			// Compose the license expiration message
			try {
				// Stays 0 when the expiration time is now or already past, so an expired key shows
				// the "expire today" text.
				int dayCount = 0;
				GregorianCalendar myExpirationDate = new GregorianCalendar();
				myExpirationDate.setTime(licenseKey.getExpirationDate());

				Calendar myNow = GregorianCalendar.getInstance();
				long myNowLong = myNow.getTimeInMillis();
				long myExpirationLong = myExpirationDate.getTimeInMillis();
				long myDiffLong = myExpirationLong - myNowLong;

				if (myDiffLong > 0) {
					long oneDayInMillis = 86400000;
					// Integer division truncates whole days. For example, 36 hours left is
					// 129600000 / 86400000 = 1 ("1 day"), while 23 hours left gives 0 ("today").
					dayCount = (int) (myDiffLong / oneDayInMillis);
				}

				// dayCount has one value, so at most one of these three branches runs and sets the
				// text.
				if (dayCount < 1) {
					messageBar.setText(rbh.getText("license_code_will_expire_today") + DateTranslator.formatShortDate(licenseKey.getExpirationDate()) + ".");
				}
				if (dayCount == 1) {
					messageBar.setText(rbh.getText("license_code_will_expire_in") + dayCount + rbh.getText("day_on") + DateTranslator.formatShortDate(licenseKey.getExpirationDate())
							+ ".");
				}
				if (dayCount > 1) {
					messageBar.setText(rbh.getText("license_code_will_expire_in") + dayCount + rbh.getText("days_on") + DateTranslator.formatShortDate(licenseKey.getExpirationDate()) + ".");
				}

			} catch (Exception ex) {
				// A null expiration date makes Calendar.setTime throw, which lands here, so the
				// temporary-license message is shown instead of a countdown.
				logger.debug("Invalid license expiration date.", ex);
				messageBar.setText(rbh.getText("the_license_is_temporary"));
			}
		}
	}

	/**
	 * The order of steps matters: fetch the product license, build the code panel, lay out the
	 * form, fill the fields, then set the expiration message.
	 */
	private void initialize() {
		// Reset so that non-iSeries keys, and iSeries keys whose fetch fails, leave it null.
		licenseObject = null;
		// For iSeries systems, try to get the product license
		if (licenseKey instanceof ISeriesLicenseKeyInfo) {
			ISeriesLicenseKeyInfo ikey = (ISeriesLicenseKeyInfo) licenseKey;
			CommonLicense commonLicense = ikey.getCommonLicense();

			try {
				OS400ProductLicenseDM licenseDM = AS400MRHelper.getOS400ProductLicenseDM(commonLicense.getSystemIIDObject());
				// Fetched under the "NOD" identifier, the same one the OK handler uses when it
				// verifies a 75-character code.
				licenseObject = licenseDM.getProductLicense("NOD");
				licenseCodePanel = new OS400CommonLicenseViewPanel(licenseKey.getLicenseCode(), licenseObject);
			} catch (Exception ex) {
				// Just keep going.
				licenseObject = null;
			}
		}

		// Uses the two-argument panel only when a product license was fetched; otherwise the panel
		// gets just the code.
		if (licenseObject != null) {
			licenseCodePanel = new OS400CommonLicenseViewPanel(licenseKey.getLicenseCode(), licenseObject);
		} else {
			licenseCodePanel = new OS400CommonLicenseViewPanel(licenseKey.getLicenseCode());
		}

		jbInit();
		// Wires Enter and Escape to the OK and Cancel buttons built in jbInit; the repeated calls
		// set the same buttons again.
		setCancelButton(cancelButton);
		this.setResizable(false);
		this.setDefaultButton(okButton);
		this.setCancelButton(cancelButton);
		this.setDefaultButton(okButton);

		// FIELDS FOR ALL LICENSE KEYS
		nodeNameDataLabel.setText(licenseKey.getNodeName());

		// FIELDS FOR ISERIES ONLY (data is retrieved below)
		if (licenseKey instanceof ISeriesLicenseKeyInfo) {
			// Fills the system fields for iSeries keys. If any call below throws, the catch falls
			// back to the key's own fields and hardwareKeyExtended stays null.
			ISeriesLicenseKeyInfo ikey = (ISeriesLicenseKeyInfo) licenseKey;
			CommonLicense commonLicense = ikey.getCommonLicense();

			try {
				OS400System systemInfo = null;
				OS400SupportDM os400DM = AS400MRHelper.getOS400SupportDM(commonLicense.getSystemIIDObject());
				systemInfo = os400DM.getOS400System();
				String aspGroupName = systemInfo.getASPGroupName();
				// The ASP group shown and used in the hardware key comes from the product license,
				// so a null licenseObject throws here and sends control to the fallback.
				aspGroupName = licenseObject.getAspGroup();
				int systemProcessors = systemInfo.getSystemProcessors();
				int partitionProcessors = systemInfo.getPartitionProcessors();
				int onDemandProcessors = systemInfo.getOnDemandProcessors();
				int osLicenses = systemInfo.getOSLicenses();
				int poolProcessorsInt = systemInfo.getPoolProcessors();

				ValidationHelper.checkForNullAndBlank("ASP Group", aspGroupName);
				ValidationHelper.checkForNull("System Processors", systemProcessors);
				ValidationHelper.checkForNull("Partition Processors", partitionProcessors);
				ValidationHelper.checkForNull("On Demand Processors", onDemandProcessors);
				ValidationHelper.checkForNull("OS Licenses", osLicenses);
				ValidationHelper.checkForNull("Pool Processors", poolProcessorsInt);

				// Builds a dash-separated suffix. For example, group "G1" with counts 4, 2, 0, 1,
				// 3 gives "-G1-4-2-0-1-3", which is appended to the base hardware key when a
				// 75-character code is saved.
				hardwareKeyExtended = "-" + aspGroupName + "-" + systemProcessors + "-" + partitionProcessors + "-" + onDemandProcessors + "-" + osLicenses + "-" + poolProcessorsInt;

				systemSerialNumberDataLabel.setText(systemInfo.getSerialNumber());
				systemModelNumDataLabel.setText(systemInfo.getModelNumber());
				processorFeatureCodeDataLabel.setText(systemInfo.getFeatureCode());
				logicalPartitionDataLabel.setText(Integer.toString(systemInfo.getPartition()));
				// A count of zero or less is shown as not available rather than as a number.
				if (systemInfo.getSystemProcessors() > 0) {
					processorsSystemDataLabel.setText(Integer.toString(systemInfo.getSystemProcessors()));
				} else {
					processorsSystemDataLabel.setText(rbh.getText("not_available"));
				}

				// Display the partition processors. This is really a DecimalNumber.
				String partitionPrc = null;
				// Prefers the real partition processor value, formatted through DecimalNumber;
				// otherwise it shows the integer count, even if that count is zero.
				if (systemInfo.getRealPartitionProcessors() > 0) {
					DecimalNumber dn = new DecimalNumber(systemInfo.getRealPartitionProcessors(), 2);
					partitionPrc = dn.toString();
				} else {
					partitionPrc = Integer.toString(systemInfo.getPartitionProcessors());
				}

				processorsPartitionDataLabel.setText(partitionPrc);

				if (systemInfo.getOnDemandProcessors() > 0) {
					processorsOnDemandDataLabel.setText(Integer.toString(systemInfo.getOnDemandProcessors()));
				} else {
					processorsOnDemandDataLabel.setText(rbh.getText("not_available"));
				}
				if (systemInfo.getOSLicenses() > 0) {
					osLicensesDataLabel.setText(Integer.toString(systemInfo.getOSLicenses()));
				} else {
					osLicensesDataLabel.setText(rbh.getText("not_available"));
				}

				// Display the pool processors. This is really a DecimalNumber.
				String poolProcessors = null;
				// Unlike the other counts, zero is displayed here; only a negative value shows as
				// not available.
				if (systemInfo.getPoolProcessors() >= 0) {
					DecimalNumber dn = new DecimalNumber(systemInfo.getPoolProcessors(), 2);
					poolProcessors = dn.toString();
				} else {
					poolProcessors = rbh.getText("not_available");
				}
				poolProcessorsDataLabel.setText(poolProcessors);

				if (aspGroupName != null) {
					aspGroupDataLabel.setText(aspGroupName);
				} else {
					aspGroupDataLabel.setText(rbh.getText("not_available"));
				}

			} catch (Exception ex) {
				// Silently swallow it. Just use the license key data.
				systemSerialNumberDataLabel.setText(ikey.getSystemSerialNumber());
				// The fallback takes what the key itself carries; the processor, license and ASP
				// values are not in the key, so they all show as not available below.
				systemModelNumDataLabel.setText(ikey.getSystemModelNumber());
				processorFeatureCodeDataLabel.setText(ikey.getProcessorFeatureCode());
				logicalPartitionDataLabel.setText(ikey.getLogicalPartition());

				processorsPartitionDataLabel.setText(rbh.getText("not_available"));
				processorsSystemDataLabel.setText(rbh.getText("not_available"));
				processorsOnDemandDataLabel.setText(rbh.getText("not_available"));
				osLicensesDataLabel.setText(rbh.getText("not_available"));
				poolProcessorsDataLabel.setText(rbh.getText("not_available"));
				aspGroupDataLabel.setText(rbh.getText("not_available"));
			}

		}

		// Runs for every key type after the fields are filled, so the message bar reflects the
		// key's type and expiration.
		setLicenseAttributes(licenseKey);

		Date expDate = licenseKey.getExpirationDate();
		// A null date leaves the label empty; otherwise the default Date.toString format is shown,
		// which differs from the short format used in the message bar.
		if (expDate != null) {
			expirationDateDataLabel.setText(expDate.toString());
		} else {
			expirationDateDataLabel.setText("");
		}
	}

	/**
	 * Validates the entered code on the event thread, then runs verification and saving in a
	 * SwingWorkerTarget, unless the code is unchanged, in which case it just cancels.
	 */
	private void okButton_actionPerformed(ActionEvent e) {
		// Called before the master code is read; the code read next is trimmed, so surrounding
		// spaces never count toward the length checks.
		licenseCodePanel.saveLicenseCode();

		String newLicenseCode = licenseCodePanel.getMasterLicenseCode().trim();

		// A code shorter than 75 is rejected only when the fetched license uses verify program 4
		// and the code differs from the key's current code. For example, an unchanged 60-character
		// code passes this check.
		if (newLicenseCode.length() < LIC_CODE_LENv4) {
			if (licenseObject != null && licenseObject.getLicVerifyPgm() == LICVFY4) {
				if (!newLicenseCode.equals(licenseKey.getLicenseCode())) {
					JOptionPane.showMessageDialog(this, rbh.getStdMsg("license_code_75_required"), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}

		// Checked after the 75 rule, so under verify program 4 an empty entry that differs from
		// the current code gets the 75-character message first.
		if (newLicenseCode.length() == 0) {
			JOptionPane.showMessageDialog(this, rbh.getStdMsg("license_code_required"), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		SwingWorkerTarget swt = new SwingWorkerTarget() {

			@Override
			public void construct() {
				// This local variable shadows the field, so verifying and saving here never change
				// the licenseObject read by later OK clicks.
				OS400ProductLicense licenseObject = new OS400ProductLicense();
				OS400ProductLicenseDM licenseDM = null;

				// Verify that the new license code is valid
				if (newLicenseCode.length() == LIC_CODE_LENv4) {
					licenseObject.setLicenseCode(newLicenseCode);

					ISeriesLicenseKeyInfo ikey = (ISeriesLicenseKeyInfo) licenseKey;
					CommonLicense commonLicense = ikey.getCommonLicense();

					try {
						licenseDM = AS400MRHelper.getOS400ProductLicenseDM(commonLicense.getSystemIIDObject());
						licenseObject = licenseDM.verifyProductLicense(licenseObject, "NOD");

						if (licenseObject.getCodeType() == 0) {
							JOptionPane.showMessageDialog(ProductLicenseDialog.this, rbh.getMsg("invalid_node_license", licenseKey.getNodeName()));
							return;
						}
					} catch (Exception ex) {
						// A failure while verifying only clears the local object; the save below
						// still runs.
						licenseObject = null;
					}
				} else {
					// For shorter codes, the code is checked locally: NodeLicense must give a
					// non-zero type and must accept the key's hardware key, or the invalid-license
					// message is shown and nothing is saved.
					NodeLicense nodeLicense = new NodeLicense();
					nodeLicense.setLicenseCode(newLicenseCode);

					if (nodeLicense.getLicenseType() == 0) {
						JOptionPane.showMessageDialog(ProductLicenseDialog.this, rbh.getMsg("invalid_node_license", licenseKey.getNodeName()));
						return;
					}

					// Verify it's for this hardware
					if (!nodeLicense.isValidOn(licenseKey.getHardwareKey())) {
						JOptionPane.showMessageDialog(ProductLicenseDialog.this, rbh.getMsg("invalid_node_license", licenseKey.getNodeName()));
						return;
					}
				}

				// Fetched by the key's host IID, not its system IID; it performs the save and
				// notification below.
				NodeLicenseAM nodeLicenseAM = NetworkMRHelper.getNodeLicenseAM(licenseKey.getHostIID());

				try {

					// A key without a CommonLicense gets a new one carrying the code, the hardware
					// key, the system IID and the product code from getApplCode(10), the same
					// product code used for the product license save below.
					if (licenseKey.getCommonLicense() == null) {
						CommonLicense commonLicense = new CommonLicense();
						commonLicense.setLicenseCode(newLicenseCode);
						if (newLicenseCode.length() == LIC_CODE_LENv4) {
							commonLicense.setHardwareKey(licenseKey.getHardwareKey() + hardwareKeyExtended);
						} else {
							commonLicense.setHardwareKey(licenseKey.getHardwareKey());
						}
						commonLicense.setSystemIID(licenseKey.getSystemIID().getID());
						commonLicense.setProductCode(InstalledProduct.getApplCode(10));
						licenseKey.setCommonLicense(commonLicense);
					}
					// Update the license code and hardware key before saving.
					licenseKey.getCommonLicense().setLicenseCode(newLicenseCode);
					// 75-character codes store the base hardware key plus the extended suffix; for
					// example, "ABC" becomes "ABC-G1-4-2-0-1-3". Shorter codes keep the base key
					// unchanged.
					if (newLicenseCode.length() == LIC_CODE_LENv4) {
						licenseKey.getCommonLicense().setHardwareKey(licenseKey.getHardwareKey() + hardwareKeyExtended);
					} else {
						licenseKey.getCommonLicense().setHardwareKey(licenseKey.getHardwareKey());
					}
					// The key object is updated as well, so code that holds this key sees the new
					// code and hardware key after the dialog closes.
					licenseKey.setLicenseCode(newLicenseCode);
					if (newLicenseCode.length() == LIC_CODE_LENv4) {
						licenseKey.setHardwareKey(licenseKey.getHardwareKey() + hardwareKeyExtended);
					} else {
						licenseKey.setHardwareKey(licenseKey.getHardwareKey());
					}
					// The CommonLicense is saved first; for 75-character codes the product license
					// is saved after it, using the licenseDM obtained during verification.
					nodeLicenseAM.saveAndNotify(licenseKey.getCommonLicense());

					if (newLicenseCode.length() == LIC_CODE_LENv4) {
						licenseObject = licenseDM.saveProductLicense(licenseObject, InstalledProduct.getApplCode(10));
					}

					// Set only when every save step above completes, so a failure leaves the
					// dialog open for another attempt.
					setAutoCloseWindow(true);
				} catch (Throwable ex) {
					// Any failure clears the message bar and reports the Throwable; the key fields
					// updated above keep their new values.
					messageBar.setText("");
					ThrowableDialog.showThrowable(ProductLicenseDialog.this, rbh.getText("exception_while_saving_license"), ex);
				}
			} // End construct
		};

		// Compares the trimmed entry with the code captured at construction; an identical code
		// skips verification and saving entirely.
		if (originalLicenseCode != null && originalLicenseCode.equals(newLicenseCode)) {
			cancelButtonAction();
		} else {
			suspendAndRun(swt);
		}
	}

	/**
	 * Lays out four content rows (system information, license code panel, buttons, message line)
	 * and connects the three buttons to their handlers.
	 */
	private void jbInit() {
		this.setTitle(rbh.getText("title"));

		getContentPane().setLayout(new GridBagLayout());
		systemInfoPanel.setLayout(new GridBagLayout());
		okCancelPanel.setLayout(new GridBagLayout());
		Border sysInfoBorder = BorderFactory.createEtchedBorder();
		sysInfoBorder = BorderFactory.createTitledBorder(sysInfoBorder, rbh.getStdMsg("system_information"));
		systemInfoPanel.setBorder(sysInfoBorder);
		Border licenseCodeBorder = BorderFactory.createEtchedBorder();
		licenseCodeBorder = BorderFactory.createTitledBorder(licenseCodeBorder, rbh.getStdMsg("license_code"));
		licenseCodePanel.setBorder(licenseCodeBorder);

		systemLabel.setText(rbh.getStdMsg("system_information"));

		cancelButton.setText(rbh.getStdMsg("cancel_verb"));
		// Each listener only delegates to a handler method, so behavior changes belong in those
		// methods.
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		okButton.setText(rbh.getStdMsg("ok_verb"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		btnDisplayLicenseAgreement.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnDisplayLicenseAgreement_actionPerformed(e);
			}
		});
		pnlMsgLine.setBorder(BorderFactory.createLoweredBevelBorder());
		pnlMsgLine.setLayout(gbMsgLine);

		messageBar.setText("");

		nodeNameLabel.setText(rbh.getText("node_name"));
		systemSerialNumberLabel.setText(rbh.getStdMsg("system_serial_number") + ": ");
		systemModelNumLabel.setText(rbh.getText("system_model_number"));
		processorFeatureCodeLabel.setText(rbh.getText("processor_feature_code"));
		logicalPartitionLabel.setText(rbh.getStdMsg("logical_partition") + ": ");
		processorsSystemLabel.setText(rbh.getText("processors_system"));
		processorsPartitionLabel.setText(rbh.getText("processors_partition"));
		processorsOnDemandLabel.setText(rbh.getText("processors_on_demand"));
		osLicensesLabel.setText(rbh.getText("os_licenses"));
		poolProcessorsLabel.setText(rbh.getText("pool_processors"));
		aspGroupLabel.setText(rbh.getText("asp_group"));
		expirationDateLabel.setText(rbh.getStdMsg("expiration_date") + ": ");
		systemModelNumDataLabel.setText("");
		processorFeatureCodeDataLabel.setText("");
		// System info uses label/data pairs: labels in even columns, values in the odd column to
		// their right, with the node name alone on row 1 and the other values on rows 2 to 6.
		getContentPane().add(systemInfoPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6), 0, 0));
		systemInfoPanel.add(nodeNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(nodeNameDataLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(systemSerialNumberLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(systemSerialNumberDataLabel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(systemModelNumLabel, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(systemModelNumDataLabel, new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(processorFeatureCodeLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(processorFeatureCodeDataLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(logicalPartitionLabel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(logicalPartitionDataLabel, new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(aspGroupLabel, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(aspGroupDataLabel, new GridBagConstraints(5, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(processorsSystemLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(processorsSystemDataLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(processorsPartitionLabel, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(processorsPartitionDataLabel, new GridBagConstraints(3, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(processorsOnDemandLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(processorsOnDemandDataLabel, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(osLicensesLabel, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(osLicensesDataLabel, new GridBagConstraints(3, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(poolProcessorsLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 20, 6, 6), 0, 0));
		systemInfoPanel.add(poolProcessorsDataLabel, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 20, 6, 6), 0, 0));
		btnDisplayLicenseAgreement.setText(rbh.getText("display_license_agreement"));
		// Gets both fill directions and vertical weight, so extra height goes mainly to the
		// license code panel.
		getContentPane().add(licenseCodePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(6, 6, 20, 6), 0, 0));
		getContentPane().add(okCancelPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(pnlMsgLine, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// OK has horizontal weight and an east anchor, which pushes OK and Cancel to the right
		// while the agreement button stays west in column 0.
		okCancelPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 4, 6, 4), 0, 0));
		okCancelPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 4, 6, 4), 0, 0));
		okCancelPanel.add(btnDisplayLicenseAgreement, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlMsgLine.add(messageBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));

		// Links the dialog's help to the node license properties topic.
		setDefaultHelp(NETHelpManager.NET_NODE_LICENSE_PROPS);
	}

	/**
	 * Chooses the agreement to show from the length of the key's current code: over 55 characters
	 * uses agreement version 1 with the key's type, otherwise version 0 with code type 1. For
	 * example, a 75-character code gives version 1 and a 40-character code gives version 0.
	 */
	void btnDisplayLicenseAgreement_actionPerformed(ActionEvent e) {
		suspendAndRun(new SwingWorkerTarget() {

			@Override
			public void construct() {

				OS400ProductLicense license = new OS400ProductLicense();

				// Check to make sure we have the correct license code type
				if (licenseKey.getLicenseCode().length() > 55) {
					license.setCodeType(licenseKey.getLicenseType());
					license.setLicAgrVer(1);
				} else {
					license.setLicAgrVer(0);
					license.setCodeType(1);
				}

				// Uses the same product code, getApplCode(10), that the OK handler uses when
				// saving.
				license.setProductCode(InstalledProduct.getApplCode(10));
				OS400LicenseAgreementDialog.showLicenseForDisplay(ProductLicenseDialog.this, license);
			}
		});
	}

	/**
	 * Uses the same cancelButtonAction that the OK handler calls when the code is unchanged.
	 */
	private void cancelButton_actionPerformed(ActionEvent e) {
		cancelButtonAction();
	}
}
