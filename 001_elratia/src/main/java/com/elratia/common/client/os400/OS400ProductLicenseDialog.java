/*
 * Shows a modal dialog with the host system's details and a product's license code, and lets the
 * user enter a new code, which is then verified and saved. A static showLicense call creates the
 * dialog and runs loadLicenseAndShow. That method's worker fetches the license and the system data
 * through data managers chosen by the routing ID, then builds the components (jbInit), fills them
 * (setScreenValues) and shows the window. The code can be edited as 11 or 15 five-character fields
 * or as one long field, and the radio buttons carry the text between the two views through
 * masterLicenseCode. OK runs getScreenValues, which verifies the code, may require the agreement
 * to be accepted, and saves it. It reports the outcome through the load worker's success flag, and
 * that flag decides whether the parent window is refreshed.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.as400.busobj.OS400System;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400ProductLicenseDM;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.components.RefreshableWindow;
import com.elratia.common.client.components.RestrictedInputDocument;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.DecimalNumber;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.TextFolder;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400ProductLicenseDialog extends HSJDialog
{
	private final static Logger logger = LogManager.getLogger(OS400ProductLicenseDialog.class);
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400ProductLicenseDialog.class.getName());

	/**
	 * Length of the whole code when the license's verify program level is below LICVFY4. This is
	 * 11 fields of 5 characters.
	 */
	static final int LIC_CODE_LENv3 = 55;
	/**
	 * Length of the whole code when the verify program level is LICVFY4 or higher. This is 15
	 * fields of 5 characters, and it is also the width used to pad and cut the code in
	 * setScreenValues.
	 */
	static final int LIC_CODE_LENv4 = 75;
	/**
	 * Threshold compared with licVerifyPgm throughout the class: at or above it, the 75-character
	 * layout with code12 to code15 is used; below it, only code1 to code11 take part.
	 */
	static final int LICVFY4        = 4;

    /**
     * Capacity of each split field, both as its column count and as the maximum text length set by
     * createCodeDoc.
     */
    static final int SPLIT_MAX_CHARACTERS  = 5;

    /**
     * Static, so it is shared by every instance. Only the six-argument showLicense assigns it; the
     * other overloads load and save with whatever value was last stored, which starts as an empty
     * string.
     */
    static String productLibrary = "";

    /**
     * Caller name that turns on the extra handling of ERR8013 messages and the long-message popups
     * in setScreenValues and getScreenValues.
     */
    public static final String LICENSE_MANAGER = "License Manager";
    /**
     * Verify program level copied from the loaded license. It picks between the 55- and
     * 75-character layouts, so it must be set before jbInit runs.
     */
    private int licVerifyPgm = 0;

    JLabel lblModelNumber = new JLabel();
	JLabel lblPartition = new JLabel();
	JLabel lblPrcFeature = new JLabel();
	JLabel lblSerialNumber = new JLabel();
	JLabel lblSystemName = new JLabel();

	JLabel lblProcessorsSystem = new JLabel();
	JLabel lblProcessorsPartition = new JLabel();
	JLabel lblProcessorsOnDemand = new JLabel();
	JLabel lblOSLicenses = new JLabel();
	JLabel lblPoolProcessors = new JLabel();
	JLabel lblAspGroup = new JLabel();

	JLabel messageBar = new JLabel();
	JLabel licenseCountMessage = new JLabel();
	JLabel processorLimitMessage = new JLabel();

	JPanel pnlCmd = new JPanel();
	JPanel pnlHeader = new JPanel();
	JPanel pnlMsgLine = new JPanel();
	JPanel pnlLicCode = new JPanel();
	JPanel pnlLicAttr = new JPanel();
	JButton btnOK = new JButton();
	JButton btnCancel = new JButton();
	JRadioButton splitRadioButton = new JRadioButton();
	JRadioButton concatRadioButton = new JRadioButton();
	ButtonGroup viewButtonGroup = new ButtonGroup();
    ButtonGroup entryGroup = new ButtonGroup();

	DataLabel systemID = new DataLabel();
	DataLabel partition = new DataLabel();
	DataLabel featureCode = new DataLabel();
	DataLabel modelNumber = new DataLabel();
	DataLabel serialNumber = new DataLabel();

	DataLabel processorsSystem = new DataLabel();
	DataLabel processorsPartition = new DataLabel();
	DataLabel processorsOnDemand = new DataLabel();
	DataLabel osLicenses = new DataLabel();
	DataLabel poolProcessors = new DataLabel();

	DataLabel aspGroup = new DataLabel();

	/**
	 * Single-field view of the code. It is created in jbInit rather than here because its maximum
	 * length depends on licVerifyPgm, which is known only after loading.
	 */
	RestrictedInputTextField licenseCode;
	/**
	 * Split view: code1 to code15 each hold one 5-character slice of the code in order. Only the
	 * first 11 are used below LICVFY4.
	 */
	HSJTextField code1 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code2 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code3 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code4 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code5 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code6 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code7 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code8 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code9 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code10 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code11 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code12 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code13 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code14 = new HSJTextField(SPLIT_MAX_CHARACTERS);
	HSJTextField code15 = new HSJTextField(SPLIT_MAX_CHARACTERS);

	JPanel contentPane;
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gbLicCode = new GridBagLayout();
	GridBagLayout gbHeader = new GridBagLayout();
	private GridBagLayout gbCmd = new GridBagLayout();
	private GridBagLayout gbMsgLine = new GridBagLayout();

	// Objects used to save the data between activations.
	OS400ProductLicenseDM licenseDM = null;
	/**
	 * Filled by the load worker. Verification and saving then replace it with the object the data
	 * manager returns.
	 */
	OS400ProductLicense license = null;
	OS400System systemInfo = null;
	/**
	 * Code as it was loaded, kept unchanged so that getScreenValues can skip saving when the user
	 * made no change.
	 */
	String originalLicenseCode;
	/**
	 * Working copy of the code that the views are synchronised through. Each radio-button switch
	 * rebuilds it from the view being left, and setScreenValues redistributes it to both views.
	 */
	String masterLicenseCode;
	String productAbbreviation = "";
	String productName = "Robot...";
	/**
	 * Set by loadLicenseAndShow. Only a value equal to LICENSE_MANAGER changes behaviour; the
	 * shorter showLicense overloads pass a single blank.
	 */
	String callerName = null;
	String aspNone = "*NONE";
	String aspSysbas = "*SYSBAS";
	JButton btnDisplayLicenseAgreement = new JButton();
	GridBagLayout gbLicAttr = new GridBagLayout();
	/**
	 * Worker created by loadLicenseAndShow. setSuccess writes its success flag later on, and the
	 * flag's value decides whether the parent is refreshed once the dialog has closed.
	 */
	private SwingWorkerTarget worker = null;

	private OS400ProductLicenseDialog(Frame frame)
	{
		// The second argument is passed to HSJDialog along with the owner; the dialog is created
		// the same way for both owner types.
		super(frame, true);
	}

	private OS400ProductLicenseDialog(Dialog dialog)
	{
		super(dialog, true);
	}

	/**
	 * Creates the dialog for a frame owner and starts the load. The window is built and shown by
	 * the worker in loadLicenseAndShow, not here. The caller name is a blank, so the License
	 * Manager handling stays off.
	 */
	public static JDialog showLicense(HSJFrame parent, BasicIdentifier routingID, String productAbbreviation, String prdName)
	{
		OS400ProductLicenseDialog dialog = new OS400ProductLicenseDialog(parent);
		dialog.loadLicenseAndShow(parent, routingID, productAbbreviation, prdName, " ");

		return dialog;
	}

	/**
	 * Same as the frame variant, but with a dialog as the owner.
	 */
	public static JDialog showLicense(HSJDialog parent, BasicIdentifier routingID, String productAbbreviation, String prdName)
	{
		OS400ProductLicenseDialog dialog = new OS400ProductLicenseDialog(parent);
		dialog.loadLicenseAndShow(parent, routingID, productAbbreviation, prdName, " ");

		return dialog;
	}

	/**
	 * Passes the caller name through, so a caller of LICENSE_MANAGER gets the extended message
	 * handling.
	 */
	public static JDialog showLicense(HSJDialog parent, BasicIdentifier routingID, String productAbbreviation, String prdName, String caller)
	   {
	      OS400ProductLicenseDialog dialog = new OS400ProductLicenseDialog(parent);
	      dialog.loadLicenseAndShow(parent, routingID, productAbbreviation, prdName, caller);

	      return dialog;
	   }

	/**
	 * The only overload that sets the static productLibrary. The library must be stored before
	 * loadLicenseAndShow, because the worker reads it when fetching the license.
	 */
	public static JDialog showLicense(HSJDialog parent, BasicIdentifier routingID, String productAbbreviation, String prdName, String caller, String prdLibrary)
	   {
	      OS400ProductLicenseDialog dialog = new OS400ProductLicenseDialog(parent);
	      productLibrary = prdLibrary;
	      dialog.loadLicenseAndShow(parent, routingID, productAbbreviation, prdName, caller);

	      return dialog;
	   }

	/**
		* Load license data in a background thread. Once this is complete, build the
		* window, center it over the parent and show it. If anything fails, an error
		* message is displayed and the window is not shown.
	 *
	 * @param parent
	 * @param routingID
	 * @param prdAbbreviation
	 * @param prdName
	 * @param caller
	 */
	private void loadLicenseAndShow(final HSWindow parent, final BasicIdentifier routingID, String prdAbbreviation, String prdName, String caller)
	{
		// These are stored on the instance because jbInit uses the product name for the title, and
		// setScreenValues and getScreenValues use the abbreviation, name and caller later.
		productAbbreviation = prdAbbreviation;
		productName = prdName;
		callerName = caller;

		this.worker = new SwingWorkerTarget()
		{
			@Override
			public void construct()
			{
				try
				{
					// The license must be fetched before systemInfo, because licVerifyPgm is read
					// from it. If either fetch throws, the catch reports the error and marks the
					// worker unsuccessful.
					licenseDM = AS400MRHelper.getOS400ProductLicenseDM(routingID);
					license = licenseDM.getProductLicense(prdAbbreviation, productLibrary);
					licVerifyPgm = license.getLicVerifyPgm();

					OS400SupportDM os400DM = AS400MRHelper.getOS400SupportDM(routingID);
					systemInfo = os400DM.getOS400System();

				}
				catch (Exception ex)
				{
					ThrowableDialog.showThrowable((Window) parent, rbh.getMsg("error_retrieve_license"), ex);
					setSuccessful(false);
					return;
				}

			}

			@Override
			public void finished()
			{
				try
				{
					// jbInit has to come first: it creates licenseCode and sets masterLicenseCode,
					// and setScreenValues reads both. Centering happens after the content is
					// filled so that the final size is used.
					jbInit();
					setScreenValues();
					WindowSizing.centerWindowOverWindow((Window) parent, OS400ProductLicenseDialog.this, true);
				}
				catch (Exception e)
				{
					// Use the global error reporter, which will log and report
					ThrowableDialog.showThrowable((Window) parent, rbh.getMsg("error_prepare_license"), e);

					// If this failed we do not show the dialog
					return;
				}

				// Showing the dialog happens only after building and filling have both succeeded.
				// A failure in either returns above and leaves the window hidden.
				OS400ProductLicenseDialog.this.setVisible(true);

				// The root window was suspended, so have it resume operation
				// and refresh its display.
				if (parent instanceof RefreshableWindow && getSuccessful())
				{
					((RefreshableWindow) parent).refreshWindow(null);
				}
			}
		};

		// Suspend the root window and run the thread. The load will be done in the background
		// without blocking other threads. When finished we will handle the result.
		parent.suspendAndRun(this.worker);
	}

	/**
	 * Copies the system data and the license into the labels and both code views. It then shows
	 * any long or ERR8013 message for the License Manager caller, applies the current view choice
	 * and refreshes the count and processor limit lines. It needs jbInit to have run first, and
	 * the radio-button handlers call it again to redistribute masterLicenseCode.
	 */
	private void setScreenValues()
	{
		String message = null;

		this.systemID.setText(this.systemInfo.getSystem());
		this.modelNumber.setText(this.systemInfo.getModelNumber());
		this.serialNumber.setText(this.systemInfo.getSerialNumber());
		this.featureCode.setText(this.systemInfo.getFeatureCode());
		this.partition.setText(Integer.toString(this.systemInfo.getPartition()));

		this.processorsSystem.setText(Integer.toString(this.systemInfo.getSystemProcessors()));

		String partitionPrc = null;
		// A positive real partition processor count is shown through DecimalNumber with argument
		// 2. Otherwise the whole-number partition processor count is shown.
		if (this.systemInfo.getRealPartitionProcessors() > 0)
		{
	         DecimalNumber dn = new DecimalNumber(this.systemInfo.getRealPartitionProcessors(), 2);
	         partitionPrc = dn.toString();
		}
		else
		{
		   partitionPrc = Integer.toString(this.systemInfo.getPartitionProcessors());
		}

		this.processorsPartition.setText(partitionPrc);

		String prcOnDemandText = null;
		// Zero or a negative value shows the "not available" text. A positive on-demand count is
		// shown as it is.
		if (this.systemInfo.getOnDemandProcessors() > 0)
		{
	         prcOnDemandText = Integer.toString(this.systemInfo.getOnDemandProcessors());
		}
		else
		{
		   prcOnDemandText = rbh.getText("OnDemandNotAvail");
		}

		this.processorsOnDemand.setText(prcOnDemandText);

		String osLicensesText = null;
		// Zero is a valid value here and is displayed. Only a negative count switches to the "not
		// available" text.
		if (this.systemInfo.getOSLicenses() >= 0)
		{
	         osLicensesText = Integer.toString(this.systemInfo.getOSLicenses());
		}
		else
		{
		   osLicensesText = rbh.getText("OSLicensesNotAvail");
		}

		this.osLicenses.setText(osLicensesText);

		String poolProcessorsText = null;
		// Any value of zero or more is formatted through DecimalNumber with argument 2. A negative
		// value shows the "not available" text.
		if (this.systemInfo.getPoolProcessors() >= 0)
		{
	         DecimalNumber dn = new DecimalNumber(this.systemInfo.getPoolProcessors(), 2);
	         poolProcessorsText = dn.toString();
		}
		else
		{
		   poolProcessorsText = rbh.getText("PoolProcessorsNotAvail");
		}

		this.poolProcessors.setText(poolProcessorsText);

		String aspGroupText = null;
		// A null or blank ASP group shows the "not applicable" text instead of blanks.
		if (this.license.getAspGroup() != null && this.license.getAspGroup().trim().length() > 0)
		{
	         aspGroupText = this.license.getAspGroup();
		}
		else
		{
		   aspGroupText = rbh.getText("AspGroupNotApplicable");
		}

		this.aspGroup.setText(aspGroupText);


		// The concatenated view gets the code exactly as held, untrimmed. The split view below
		// gets it trimmed and sliced.
		this.licenseCode.setText(this.masterLicenseCode);

		// Every split field is cleared first, so a code shorter than before leaves no stale slices
		// behind.
		this.code1.setText(new String());
		this.code2.setText(new String());
		this.code3.setText(new String());
		this.code4.setText(new String());
		this.code5.setText(new String());
		this.code6.setText(new String());
		this.code7.setText(new String());
		this.code8.setText(new String());
		this.code9.setText(new String());
		this.code10.setText(new String());
		this.code11.setText(new String());
		this.code12.setText(new String());
		this.code13.setText(new String());
		this.code14.setText(new String());
		this.code15.setText(new String());

	    // The buffer starts as 75 blanks, so each of the 15 fixed slices below exists even for a
	    // short or empty code.
	    StringBuffer codeSB = new StringBuffer();

	    for (int i = 0; i < LIC_CODE_LENv4; i++)
	    {
	       codeSB.append(" ");
	    }

	    // Leading and trailing blanks are dropped and anything past 75 characters is cut off, so
	    // the overlay never makes the buffer longer. For example, "12345678" covers positions 0 to
	    // 7, and the rest stays blank.
	    String workCode = masterLicenseCode.trim();

	    if (workCode.length() > LIC_CODE_LENv4)
	    {
	       workCode = workCode.substring(0, 75);
	    }

        codeSB.replace(0, workCode.length(), workCode);

		// Each slice is trimmed, so blank padding becomes empty fields. Continuing the example,
		// code1 gets "12345", code2 gets "678", and code3 to code15 are empty. Below LICVFY4,
		// code12 to code15 receive only padding and stay empty.
		this.code1.setText(codeSB.substring(0, 5).trim());
		this.code2.setText(codeSB.substring(5, 10).trim());
		this.code3.setText(codeSB.substring(10, 15).trim());
		this.code4.setText(codeSB.substring(15, 20).trim());
		this.code5.setText(codeSB.substring(20, 25).trim());
		this.code6.setText(codeSB.substring(25, 30).trim());
		this.code7.setText(codeSB.substring(30, 35).trim());
		this.code8.setText(codeSB.substring(35, 40).trim());
		this.code9.setText(codeSB.substring(40, 45).trim());
		this.code10.setText(codeSB.substring(45, 50).trim());
		this.code11.setText(codeSB.substring(50, 55).trim());
		this.code12.setText(codeSB.substring(55, 60).trim());
		this.code13.setText(codeSB.substring(60, 65).trim());
		this.code14.setText(codeSB.substring(65, 70).trim());
		this.code15.setText(codeSB.substring(70, 75).trim());

		// The message bar always shows the license message. For the License Manager caller it may
		// be replaced below with the extended ERR8013 text.
		this.messageBar.setText(license.getMessage().trim());

		message = null;
		if (LICENSE_MANAGER.equals(callerName))
		{
			message = license.getMessage().trim();
			boolean wrapIt = false;

			// When ERR8013 appears, an explanatory text is appended, and the message both replaces
			// the bar text and is forced into a popup, whatever its length.
			if (license.getMessage().contains("ERR8013"))
			{
				message = message.trim() + "  Please update Robot Network on server " +
						systemInfo.getName().trim() + " in order to display and maintain the license code correctly from the Product License Manager.  " +
						"Until Robot Network is updated, license code maintenance and verification for " +
						productName + " must be performed from an interactive session on your IBM server.";

				messageBar.setText(message.trim());
				wrapIt = true;
			}

			// Messages of 80 or more characters also go to a popup, because the one-line bar is
			// not wide enough to show them.
			if (message.trim().length() >= 80)
			{
				wrapIt = true;
			}

			if (wrapIt)
			{
				// TextFolder splits the message at width 110. The pieces are joined with <br>
				// inside <HTML>, which JOptionPane renders as separate lines.
				TextFolder tf = new TextFolder(message, 110);
				StringBuffer sb = new StringBuffer("<HTML>");

				while (tf.hasNext())
				{
					sb.append(tf.nextString());
					sb.append("<br>");
				}

				sb.append("</HTML>");

				JOptionPane.showMessageDialog(this, sb.toString());
			}
		}

		// Reapplies the visibility of the two views for the current radio selection and moves the
		// cursor into the visible view.
		this.formatLicenseCode();

		if (license.useLicenseCount())
		{
		   // The parent is invalidated before the text changes and validated after, so that the
		   // layout makes room for the new label width.
		   licenseCountMessage.getParent().invalidate();
		   licenseCountMessage.setText(license.getCountMessage().trim());
		   licenseCountMessage.getParent().validate();

		   repaint();
		}
		else
		{
		      licenseCountMessage.setText("");
		}

		// Shows or clears the processor limit line for this license in the same way.
		setPrcLimitMessage(license);
	}

	/**
	 * @return boolean success
	 */
	private boolean getScreenValues()
	{
		boolean invalidLicense = false;

		// The split fields are joined in order after each has been trimmed by setScreenValues or
		// restricted by its document. For example, "ABC" and "DEFGH" become "ABCDEFGH", so a short
		// middle field shortens the code rather than leaving a gap.
		if (this.splitRadioButton.isSelected())
		{
		    if (this.licVerifyPgm >= LICVFY4)
		    {
		       this.masterLicenseCode = this.code1.getText() + this.code2.getText() + this.code3.getText() +
		                                this.code4.getText() + this.code5.getText() + this.code6.getText() +
		                                this.code7.getText() + this.code8.getText() + this.code9.getText() +
    		                            this.code10.getText() + this.code11.getText() + this.code12.getText() +
    		                            this.code13.getText() + this.code14.getText() + this.code15.getText();
		    }
		    else
		    {
		        this.masterLicenseCode = this.code1.getText() + this.code2.getText() + this.code3.getText() +
		                                 this.code4.getText() + this.code5.getText() + this.code6.getText() +
		                                 this.code7.getText() + this.code8.getText() + this.code9.getText() +
		                                 this.code10.getText() + this.code11.getText();
		    }
		}
		else
		{
			this.masterLicenseCode = this.licenseCode.getText();
		}

		// An empty code is refused before anything is sent to the host. The dialog stays open with
		// an error popup.
		if (this.masterLicenseCode.length() == 0)
		{
			JOptionPane.showMessageDialog(this, rbh.getStdMsg("license_code_required"), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
			setSuccess(false);
			return false;
		}

		// The entered code is placed on the license object before the comparison, so verification
		// and saving below both see it.
		this.license.setLicenseCode(this.masterLicenseCode);

		// A null or blank ASP group is replaced before the license is verified or saved. After
		// these calls the group on the license is ten blanks.
		if (license.getAspGroup() == null || license.getAspGroup().trim().length() == 0)
		{
			this.license.setAspGroup(this.aspSysbas);
			this.license.setAspGroup(this.aspNone);
			this.license.setAspGroup("          ");
		}

		// An unchanged code counts as done: the dialog closes, but the flag is set false, so the
		// parent is not refreshed.
		if (this.originalLicenseCode.equals(this.masterLicenseCode))
		{
			logger.debug("The license did not change.  Exiting without saving.");
			// Nothing to save so return true with no error.
			setSuccess(false);
			return true;
		}

		try
		{
			OS400ProductLicense currentLicense = null;

			// The license is read again from the host so the decision to verify is based on the
			// code type stored there, not on the copy loaded when the dialog opened.
			currentLicense = licenseDM.getProductLicense(this.productAbbreviation, productLibrary);

			// The new code is verified unless the current license has code type 1 or 6.
			if (currentLicense.getCodeType() != 1 && currentLicense.getCodeType() != 6)
			{
				try
				{
					// The data manager returns a new license object that carries the verified code
					// type and message, and this replaces the one being edited.
					license = licenseDM.verifyProductLicense(license, this.productAbbreviation, productLibrary);
				}
				catch (Exception ex)
				{
				    // The RuntimeException thrown here is still inside the outer try. The outer
				    // catch therefore handles it: it shows the save error popup and returns false.
				    // The license message ends up holding the validation error text.
				    license.setCodeType(0);
					license.setMessage(ex.getMessage());

					logger.error("An error occurred while validating a license.", ex);
					String error = rbh.getMsg("error_validate_license");
					setSuccess(false);
					throw new RuntimeException(error, ex);
				}

				// A verified code type of 1 or 6 requires the agreement to be accepted before
				// saving. Any response other than 1 stops here without saving, and the dialog
				// stays open.
				if (license.getCodeType() == 1 || license.getCodeType() == 6)
				{
					int response = -1;
					response = OS400LicenseAgreementDialog.showLicenseForActivation(this, license);

					if (response != 1)
					{
						logger.debug("The license agreement was not accepted.");
						String noAccepted = rbh.getMsg("agreement_not_accepted");
						this.messageBar.setText(noAccepted);
						setSuccess(false);
						return false;
					}
				}
				else if (license.getCodeType() == 0)
				{
					// Code type 0 marks the code as invalid. The save is skipped, and the
					// code-type check further down then keeps the dialog open with the message
					// shown.
					invalidLicense = true;
				}
			}

			// Saving happens when the stored code type was 1 or 6, which skips verification, or
			// when verification did not return type 0.
			if (!invalidLicense)
			{
				// There were no errors, so save the license.
				license = licenseDM.saveProductLicense(license, this.productAbbreviation, productLibrary);
			}

		}
		catch (Exception ex)
		{
			// Any failure in fetching, verifying or saving ends here. The code type is set to 0,
			// the error is shown in a popup and on the message bar, and the dialog stays open.
			license.setCodeType(0);
			license.setMessage(ex.getMessage());

			logger.error("An error occurred while saving the license.", ex);
			String error = rbh.getMsg("error_save_license");

			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), error, ex);
			this.messageBar.setText(error);
			setSuccess(false);
			return false;
		}

		// The message comes from whichever license object verification or saving returned last, so
		// it describes the outcome of this attempt.
		String message = license.getMessage().trim();

		// The same ERR8013 explanation is appended as in setScreenValues. The added text is long
		// enough to send the message to the popup path below.
		if (LICENSE_MANAGER.equals(callerName) && license.getMessage().contains("ERR8013"))
		{
			message = message.trim() + "  Please update Robot Network on server " +
						systemInfo.getName().trim() + " in order to display and maintain the license code correctly from the Product License Manager.  " +
						"Until Robot Network is updated, license code maintenance and verification for " +
						productName + " must be performed from an interactive session on your IBM server.";
		}

		// This is the only path that closes the dialog after a save: the code type is not 0 and
		// the message is short enough for the bar. For example, a type 2 code with a 40-character
		// message closes the dialog and sets the flag true.
		if (license.getCodeType() != 0 && message.trim().length() < 80)
		{
			setSuccess(true);
			return true;
		}

					// All other outcomes show the message in a popup, split at width 110 by
					// TextFolder and joined with <br> so JOptionPane renders it on separate lines.
					TextFolder tf = new TextFolder(message, 110);
				StringBuffer sb = new StringBuffer("<HTML>");

				while (tf.hasNext())
				{
					sb.append(tf.nextString());
					sb.append("<br>");
				}

				sb.append("</HTML>");

				JOptionPane.showMessageDialog(this, sb.toString());

		// The bar, the license count and the processor limit lines are refreshed from the returned
		// license, so the still-open dialog reflects the outcome.
		this.messageBar.setText(message.trim());

		if (license.useLicenseCount())
		{
		   licenseCountMessage.getParent().invalidate();
		   licenseCountMessage.setText(license.getCountMessage().trim());
		   licenseCountMessage.getParent().validate();

		   repaint();
		 }
		 else
		 {
		      licenseCountMessage.setText("");
		 }

		  setPrcLimitMessage(license);

		// The dialog stays open, and the flag is false unless a later OK succeeds.
		setSuccess(false);
		return false;
	}

	/**
	 * Component initialization.
	 */
	private void jbInit()
	{
		this.setDefaultHelp(CommonHelpManager.ID_OS400_LICENSE_ENTRY);

		// Both copies start from the loaded code. originalLicenseCode is never reassigned, so it
		// remains the baseline for the no-change check in getScreenValues.
		this.masterLicenseCode = this.license.getLicenseCode();
		this.originalLicenseCode = this.masterLicenseCode;

		// The field starts with the 75-character limit, which is lowered to 55 below LICVFY4 so
		// that the single view never accepts more than the split view can hold.
		this.licenseCode = new RestrictedInputTextField(OS400ProductLicenseDialog.LIC_CODE_LENv4, true);

		if (this.licVerifyPgm < LICVFY4)
		{
		    this.licenseCode.setMaxTextLength(OS400ProductLicenseDialog.LIC_CODE_LENv3, true);
		}

		this.licenseCode.setForcedCase(RestrictedInputTextField.FORCE_UPPERCASE);
		this.licenseCode.setCharacterSet(RestrictedInputDocument.makeCharacterSet(" "), -1);

		this.lblModelNumber.setText(rbh.getText("Model"));
		this.lblPartition.setText(rbh.getText("Partition"));
		this.lblPrcFeature.setText(rbh.getText("PrcFeature"));
		this.lblSerialNumber.setText(rbh.getText("SerialNumber"));
		this.lblSystemName.setText(rbh.getText("System"));

		this.lblProcessorsSystem.setText(rbh.getText("ProcessorsSystem"));
		this.lblProcessorsOnDemand.setText(rbh.getText("ProcessorsOnDemand"));
		this.lblProcessorsPartition.setText(rbh.getText("ProcessorsPartition"));

		this.lblOSLicenses.setText(rbh.getText("OSLicenses"));
		this.lblPoolProcessors.setText(rbh.getText("PoolProcessors"));
		this.lblAspGroup.setText(rbh.getText("AspGroup"));

		this.messageBar.setText("ddddddddddddddddddddddddddddddd");
		this.btnOK.setText(rbh.getText("OK"));
		this.btnCancel.setText(rbh.getText("Cancel"));
		// The split view is selected from the start, so formatLicenseCode shows the fields first
		// and hides licenseCode.
		this.splitRadioButton.setSelected(true);
		this.pnlMsgLine.setBorder(BorderFactory.createLoweredBevelBorder());
		this.pnlMsgLine.setLayout(this.gbMsgLine);
		this.pnlCmd.setLayout(this.gbCmd);

	    // Each field gets its own document, because a document shared between fields would make
	    // them all show the same text.
	    this.code1.setDocument(this.createCodeDoc());
	    this.code2.setDocument(this.createCodeDoc());
	    this.code3.setDocument(this.createCodeDoc());
	    this.code4.setDocument(this.createCodeDoc());
	    this.code5.setDocument(this.createCodeDoc());
	    this.code6.setDocument(this.createCodeDoc());
	    this.code7.setDocument(this.createCodeDoc());
	    this.code8.setDocument(this.createCodeDoc());
	    this.code9.setDocument(this.createCodeDoc());
	    this.code10.setDocument(this.createCodeDoc());
	    this.code11.setDocument(this.createCodeDoc());

	    // Below LICVFY4, code12 to code15 keep their default documents. formatLicenseCode keeps
	    // those fields hidden.
	    if (this.licVerifyPgm >= LICVFY4)
	    {
	       this.code12.setDocument(this.createCodeDoc());
	       this.code13.setDocument(this.createCodeDoc());
	       this.code14.setDocument(this.createCodeDoc());
	       this.code15.setDocument(this.createCodeDoc());
	    }

		this.setResizable(false);
		this.pnlLicCode.setLayout(this.gbLicCode);
		this.pnlLicCode.setBorder(BorderFactory.createTitledBorder(
				  BorderFactory.createEtchedBorder(),
				  rbh.getText("LicenseCode")));
		this.licenseCode.setText("a");

        if (this.licVerifyPgm >= LICVFY4)
        {
            this.licenseCode.setColumns(LIC_CODE_LENv4);
        }
        else
        {
            this.licenseCode.setColumns(LIC_CODE_LENv3);
        }

		this.splitRadioButton.setText(rbh.getText("View1"));

		this.splitRadioButton.addActionListener(new ActionListener()
			{
				/**
				 * @param e ActionEvent
				 */
				public void actionPerformed(ActionEvent e)
				{
					splitRadioButton_actionPerformed();
				}
			});

		this.concatRadioButton.setText(rbh.getText("View2"));

		this.concatRadioButton.addActionListener(new ActionListener()
			{
				/**
				 * @param e ActionEvent
				 */
				public void actionPerformed(ActionEvent e)
				{
					concatRadioButton_actionPerformed();
				}
			});

		this.pnlHeader.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), rbh.getText("system_info")));
		this.btnDisplayLicenseAgreement.setText(rbh.getText("display_agreement"));
		this.pnlLicAttr.setLayout(this.gbLicAttr);

		// OK takes the extra horizontal weight, which pushes OK and Cancel to the right while the
		// agreement button stays on the left.
		this.pnlCmd.add(this.btnOK, new GridBagConstraints(1, 0, 1, 1, 1, 1
                  ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 4, 6, 4), 0, 0));
		this.pnlCmd.add(this.btnCancel, new GridBagConstraints(2, 0, 1, 1, 0, 0
                  ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 4, 6, 6), 0, 0));
		this.pnlCmd.add(this.btnDisplayLicenseAgreement, new GridBagConstraints(0, 0, 1, 1, 0, 0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		this.pnlMsgLine.add(this.messageBar, new GridBagConstraints(0, 0, 1, 1, 1, 1
				  ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));

		this.contentPane = (JPanel) this.getContentPane();
		this.contentPane.setLayout(this.gridBagLayout1);
		// The product name from loadLicenseAndShow is placed into the title message.
		this.setTitle(rbh.getMsg("Title", productName));
		// These register OK as the default button and Cancel as the cancel button. With Cancel
		// registered here, dismissing the dialog goes through the overridden cancelButtonAction,
		// which clears the success flag.
		this.setDefaultButton(this.btnOK);
		this.setCancelButton(this.btnCancel);

		this.btnOK.addActionListener(new ActionListener()
			{
				/**
				 * @param e ActionEvent
				 */
				public void actionPerformed(ActionEvent e)
				{
					btnOK_actionPerformed();
				}
			});


		this.btnDisplayLicenseAgreement.addActionListener(new ActionListener()
			{
				/**
				 * @param e ActionEvent
				 */
				public void actionPerformed(ActionEvent e)
				{
					btnDisplayLicenseAgreement_actionPerformed();
				}
			});

		this.btnCancel.addActionListener(new ActionListener()
			{
				/**
				 * @param e ActionEvent
				 */
				public void actionPerformed(ActionEvent e)
				{
					btnCancel_actionPerformed();
				}
			});

		this.pnlHeader.setLayout(this.gbHeader);

		this.pnlHeader.add(this.lblSystemName, new GridBagConstraints(0, 1, 1, 1, 0, 0
				  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 20, 4, 6), 0, 0));
		this.pnlHeader.add(this.systemID, new GridBagConstraints(1, 1, 1, 1, 1, 0
				  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 6, 4, 6), 0, 0));

		this.pnlHeader.add(this.lblSerialNumber, new GridBagConstraints(0, 2, 1, 1, 0, 0
				  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 20, 4, 6), 0, 0));
		this.pnlHeader.add(this.serialNumber, new GridBagConstraints(1, 2, 1, 1, 1, 0
				  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));
		this.pnlHeader.add(this.lblModelNumber, new GridBagConstraints(2, 2, 1, 1, 0, 0
				  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 20, 4, 6), 0, 0));
		this.pnlHeader.add(this.modelNumber, new GridBagConstraints(3, 2, 1, 1, 1, 0
				  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));

		this.pnlHeader.add(this.lblPrcFeature, new GridBagConstraints(0, 3, 1, 1, 0, 0
				  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 20, 4, 6), 0, 0));
		this.pnlHeader.add(this.featureCode, new GridBagConstraints(1, 3, 1, 1, 1, 0
				  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));
		this.pnlHeader.add(this.lblPartition, new GridBagConstraints(2, 3, 1, 1, 0, 0
				  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 20, 4, 6), 0, 0));
		this.pnlHeader.add(this.partition, new GridBagConstraints(3, 3, 1, 1, 1, 0
				  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));
		this.pnlHeader.add(this.lblAspGroup, new GridBagConstraints(4, 3, 1, 1, 0, 0
				  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 20, 4, 6), 0, 0));
		this.pnlHeader.add(this.aspGroup, new GridBagConstraints(5, 3, 1, 1, 1, 0
				  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));

		this.pnlHeader.add(this.lblProcessorsSystem, new GridBagConstraints(0, 4, 1, 1, 0, 0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 20, 6, 6), 0, 0));
           this.pnlHeader.add(this.processorsSystem, new GridBagConstraints(1, 4, 1, 1, 1, 0
                  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 6, 6, 6), 0, 0));
           this.pnlHeader.add(this.lblProcessorsPartition, new GridBagConstraints(2, 4, 1, 1, 0, 0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 20, 4, 6), 0, 0));
           this.pnlHeader.add(this.processorsPartition, new GridBagConstraints(3, 4, 1, 1, 1, 0
                  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));

           this.pnlHeader.add(this.lblProcessorsOnDemand, new GridBagConstraints(0, 5, 1, 1, 0, 0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 20, 6, 6), 0, 0));
           this.pnlHeader.add(this.processorsOnDemand, new GridBagConstraints(1, 5, 1, 1, 1, 0
                  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 6, 6, 6), 0, 0));
           this.pnlHeader.add(this.lblOSLicenses, new GridBagConstraints(2, 5, 1, 1, 0, 0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 20, 4, 6), 0, 0));
           this.pnlHeader.add(this.osLicenses, new GridBagConstraints(3, 5, 1, 1, 1, 0
                  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));

           this.pnlHeader.add(this.lblPoolProcessors, new GridBagConstraints(0, 6, 1, 1, 0, 0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 20, 6, 6), 0, 0));
           this.pnlHeader.add(this.poolProcessors, new GridBagConstraints(1, 6, 1, 1, 1, 0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 6, 6, 6), 0, 0));


		this.pnlLicAttr.add(this.licenseCountMessage, new GridBagConstraints(0, 0, 1, 1, 1, 0
                  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		this.pnlLicAttr.add(this.processorLimitMessage, new GridBagConstraints(0, 1, 1, 1, 1, 0
                  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		this.pnlLicAttr.add(new JPanel(), new GridBagConstraints(0, 2, 1, 1, 1, 1
                  ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

		// The vertical stack is system info, code entry, license attributes (which take the extra
		// vertical space), command buttons and the message line.
		this.contentPane.add(this.pnlHeader, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
				  ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6), 0, 0));
		this.contentPane.add(this.pnlLicCode, new GridBagConstraints(0, 2, 2, 1, 1, 0
                  ,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6), 0, 0));
		this.contentPane.add(this.pnlLicAttr, new GridBagConstraints(0, 3, 2, 1, 1, 1
                 ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 0, 6), 0, 0));

		this.contentPane.add(this.pnlCmd, new GridBagConstraints(0, 4, 2, 1, 1, 0
				  ,GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		this.contentPane.add(this.pnlMsgLine, new GridBagConstraints(0, 5, 2, 1, 1, 0
				  ,GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// The content pane gets a fixed preferred size because the dialog is not resizable. The
		// 900 pixel width has to fit the 15 split fields.
		Dimension dftDim = new Dimension(900, 420);
		this.contentPane.setMinimumSize(dftDim);
		this.contentPane.setPreferredSize(dftDim);

		// Pick the view based on the installed version.
		this.formatLicenseCode();

		this.viewButtonGroup.add(splitRadioButton);
		this.viewButtonGroup.add(concatRadioButton);

        JPanel pnlLicCodePane = new JPanel(new GridBagLayout());
        // licenseCode and code1 share the grid cell at column 0, row 1, with licenseCode spanning
        // all 15 columns. This works because formatLicenseCode makes only one of the two views
        // visible at a time.
        pnlLicCodePane.add(this.licenseCode, new GridBagConstraints(0, 1, 15, 1, 1.0D, 1.0D,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
        pnlLicCodePane.add(this.code1, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
        pnlLicCodePane.add(this.code2, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
        pnlLicCodePane.add(this.code3, new GridBagConstraints(2, 1, 1, 1, 1.0D, 0.0D,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
        pnlLicCodePane.add(this.code4, new GridBagConstraints(3, 1, 1, 1, 1.0D, 0.0D,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
        pnlLicCodePane.add(this.code5, new GridBagConstraints(4, 1, 1, 1, 1.0D, 0.0D,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
        pnlLicCodePane.add(this.code6, new GridBagConstraints(5, 1, 1, 1, 1.0D, 0.0D,
                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
        pnlLicCodePane.add(this.code7, new GridBagConstraints(6, 1, 1, 1, 1.0D, 0.0D,
                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
        pnlLicCodePane.add(this.code8, new GridBagConstraints(7, 1, 1, 1, 1.0D, 0.0D,
                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
        pnlLicCodePane.add(this.code9, new GridBagConstraints(8, 1, 1, 1, 1.0D, 0.0D,
                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
        pnlLicCodePane.add(this.code10, new GridBagConstraints(9, 1, 1, 1, 1.0D, 0.0D,
                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
        pnlLicCodePane.add(this.code11, new GridBagConstraints(10, 1, 1, 1, 1.0D, 0.0D,
                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));

        // The last four split fields are added to the layout only for the 75-character layout.
        // Below LICVFY4 only 11 columns are used.
        if (this.licVerifyPgm >= LICVFY4)
        {
           pnlLicCodePane.add(this.code12, new GridBagConstraints(11, 1, 1, 1, 1.0D, 0.0D,
                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
           pnlLicCodePane.add(this.code13, new GridBagConstraints(12, 1, 1, 1, 1.0D, 0.0D,
                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
           pnlLicCodePane.add(this.code14, new GridBagConstraints(13, 1, 1, 1, 1.0D, 0.0D,
                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
           pnlLicCodePane.add(this.code15, new GridBagConstraints(14, 1, 1, 1, 1.0D, 0.0D,
                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6,6), 0, 0));
        }

		JPanel pnlButtons = new JPanel(new GridBagLayout());
        pnlButtons.add(this.splitRadioButton, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		pnlButtons.add(this.concatRadioButton, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D,
		      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		this.pnlLicCode.add(pnlLicCodePane, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D,
              GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		this.pnlLicCode.add(pnlButtons, new GridBagConstraints(0, 2, 1, 1, 1.0D, 0.0D,
              GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Save the data from the current selected view and run the validation. If the
	 * license needs it, the user will be prompted to accept the agreement. The license
	 * is then saved and the dialog closed. If an exception occurs it is handled locally.
	 */
	void btnOK_actionPerformed()
	{
		suspendAndRun(new SwingWorkerTarget() {

			@Override
			public void construct()
			{
				// NOTE that getScreenValues handles the success flag for this thread
				if (getScreenValues())
				{
					doSuperCanceButtonAction();
				}
			}

		});
	}

	/**
	 * Records the outcome on the load worker, whose flag its finished method reads to decide
	 * whether to refresh the parent. The null check covers calls made before loadLicenseAndShow
	 * has created that worker.
	 */
	private void setSuccess(boolean success)
	{
	   if (worker != null)
	   {
	      worker.setSuccessful(success);
	   }
	}

	/**
	 * Display the license agreement.
	 */
	void btnDisplayLicenseAgreement_actionPerformed()
	{
		// The worker does no background work. Its only job is to open the agreement display
		// through suspendAndRun in finished.
		suspendAndRun(new SwingWorkerTarget() {

			@Override
			public void construct()
			{
				//Do nothing in this thread.

			}

			@Override
			public void finished()
			{
				OS400LicenseAgreementDialog.showLicenseForDisplay(OS400ProductLicenseDialog.this, license);
			}

		});
	}

	/**
	 * Do what super does when the Cancel button is pushed.
	 */
	void btnCancel_actionPerformed()
	{
		// Goes through the overridden cancelButtonAction, so cancelling always clears the success
		// flag.
		this.cancelButtonAction();
	}

	/**
	 * Format the license code based on the selected radio button. The license code
	 * will be shown as 11 or 15 blocks of 5 characters each, or as 1 continuous field.
	 */
	void formatLicenseCode()
	{
		this.code1.setVisible(this.splitRadioButton.isSelected());
		this.code2.setVisible(this.splitRadioButton.isSelected());
		this.code3.setVisible(this.splitRadioButton.isSelected());
		this.code4.setVisible(this.splitRadioButton.isSelected());
		this.code5.setVisible(this.splitRadioButton.isSelected());
		this.code6.setVisible(this.splitRadioButton.isSelected());
		this.code7.setVisible(this.splitRadioButton.isSelected());
		this.code8.setVisible(this.splitRadioButton.isSelected());
		this.code9.setVisible(this.splitRadioButton.isSelected());
		this.code10.setVisible(this.splitRadioButton.isSelected());
		this.code11.setVisible(this.splitRadioButton.isSelected());

	    // Below LICVFY4 the last four fields are hidden whatever the selection, so only 11 fields
	    // appear in the split view.
	    if (this.licVerifyPgm >= LICVFY4)
	    {
	       this.code12.setVisible(this.splitRadioButton.isSelected());
	       this.code13.setVisible(this.splitRadioButton.isSelected());
	       this.code14.setVisible(this.splitRadioButton.isSelected());
	       this.code15.setVisible(this.splitRadioButton.isSelected());
	     }
	     else
	     {
	        this.code12.setVisible(false);
	        this.code13.setVisible(false);
	        this.code14.setVisible(false);
	        this.code15.setVisible(false);
	     }

		// Uses the concatenated button, which is in the same group as the split button, so that
		// licenseCode is visible exactly when the split fields are hidden.
		this.licenseCode.setVisible(this.concatRadioButton.isSelected());
		this.placeCursor();
	}

	/**
	 * Switches to the split view. If code1 is not showing, the user is leaving the single-field
	 * view, so that text becomes masterLicenseCode and setScreenValues re-slices it into the
	 * fields. Clicking the already active view changes nothing.
	 */
	void splitRadioButton_actionPerformed()
	{
		suspendAndRun(new SwingWorkerTarget() {

			@Override
			public void construct()
			{
				if (!OS400ProductLicenseDialog.this.code1.isShowing())
				{
					OS400ProductLicenseDialog.this.masterLicenseCode = OS400ProductLicenseDialog.this.licenseCode.getText();
					// setScreenValues also repeats the message popups, the view formatting and the
					// count and limit labels, not only the code fields.
					OS400ProductLicenseDialog.this.setScreenValues();
				}
			}

			@Override
			public void finished()
			{
				OS400ProductLicenseDialog.this.placeCursor();
			}

		});
	}

	/**
	 * Place the cursor in the first empty code field, or if everything is filled in, place the cursor
	 * at the end of the last code field. If in concatonated mode, place the cursor at the end of the
	 * code field regardless of wheather it is empty.
	 */
 	private void placeCursor()
 	{
		//Check the code fields.
 		if (this.licenseCode.isVisible())
 		{
	       this.licenseCode.requestFocus();
	       this.licenseCode.setCaretPosition(this.licenseCode.getText().length());
 		}
 		else
 		{
			// Fields are checked in order, and focus goes to the first empty one. For example,
			// with code1 to code3 filled and code4 empty, code4 gets the focus.
			if (this.code1.getText().length() == 0)
			{
	           this.code1.requestFocus(true);
			}
	        else if (this.code2.getText().length() == 0)
	        {
	           this.code2.requestFocus(true);
	        }
	        else if (this.code3.getText().length() == 0)
	        {
	           this.code3.requestFocus(true);
	        }
	        else if (this.code4.getText().length() == 0)
	        {
	           this.code4.requestFocus(true);
	        }
	        else if (this.code5.getText().length() == 0)
	        {
	           this.code5.requestFocus(true);
	        }
	        else if (this.code6.getText().length() == 0)
	        {
	           this.code6.requestFocus(true);
	        }
	        else if (this.code7.getText().length() == 0)
	        {
	           this.code7.requestFocus(true);
	        }
	        else if (this.code8.getText().length() == 0)
	        {
	           this.code8.requestFocus(true);
	        }
	        else if (this.code9.getText().length() == 0)
	        {
	           this.code9.requestFocus(true);
	        }
	        else if (this.code10.getText().length() == 0)
	        {
	           this.code10.requestFocus(true);
	        }
	        else if (this.code11.getText().length() == 0)
            {
	           this.code11.requestFocus(true);
            }
	        else if (this.code12.getText().length() == 0)
            {
	           this.code12.requestFocus(true);
            }
	        else if (this.code13.getText().length() == 0)
            {
	           this.code13.requestFocus(true);
            }
	        else if (this.code14.getText().length() == 0)
            {
	           this.code14.requestFocus(true);
            }
	        else
	        {
	           this.code15.requestFocus(true);
	           this.code15.setCaretPosition(this.code15.getText().length());
	        }
 		}
 	}

	/**
	 * Switches to the single-field view. If licenseCode is not showing, the split fields are
	 * joined into masterLicenseCode, 15 of them at or above LICVFY4 and 11 below, and
	 * setScreenValues writes the joined code into licenseCode.
	 */
	void concatRadioButton_actionPerformed()
	{
		suspendAndRun(new SwingWorkerTarget() {

			@Override
			public void construct()
			{
				if (!OS400ProductLicenseDialog.this.licenseCode.isShowing())
				{
				    if (licVerifyPgm >= LICVFY4)
				    {
		                OS400ProductLicenseDialog.this.masterLicenseCode = OS400ProductLicenseDialog.this.code1.getText() + OS400ProductLicenseDialog.this.code2.getText() + OS400ProductLicenseDialog.this.code3.getText() +
		                                                                   OS400ProductLicenseDialog.this.code4.getText() + OS400ProductLicenseDialog.this.code5.getText() + OS400ProductLicenseDialog.this.code6.getText() +
		                                                                   OS400ProductLicenseDialog.this.code7.getText() + OS400ProductLicenseDialog.this.code8.getText() + OS400ProductLicenseDialog.this.code9.getText() +
		                                                                   OS400ProductLicenseDialog.this.code10.getText() + OS400ProductLicenseDialog.this.code11.getText() + OS400ProductLicenseDialog.this.code12.getText() +
		                                                                   OS400ProductLicenseDialog.this.code13.getText() + OS400ProductLicenseDialog.this.code14.getText() + OS400ProductLicenseDialog.this.code15.getText();
				    }
				    else
				    {
	                    OS400ProductLicenseDialog.this.masterLicenseCode = OS400ProductLicenseDialog.this.code1.getText() + OS400ProductLicenseDialog.this.code2.getText() + OS400ProductLicenseDialog.this.code3.getText() +
	                                                                       OS400ProductLicenseDialog.this.code4.getText() + OS400ProductLicenseDialog.this.code5.getText() + OS400ProductLicenseDialog.this.code6.getText() +
	                                                                       OS400ProductLicenseDialog.this.code7.getText() + OS400ProductLicenseDialog.this.code8.getText() + OS400ProductLicenseDialog.this.code9.getText() +
	                                                                       OS400ProductLicenseDialog.this.code10.getText() + OS400ProductLicenseDialog.this.code11.getText();
				    }
				    OS400ProductLicenseDialog.this.setScreenValues();
				}
			}

		   @Override
		   public void finished()
		   {
					OS400ProductLicenseDialog.this.placeCursor();
		   }

		});
	}

   /**
    * Closes the dialog through HSJDialog's cancel handling without the override below. This lets
    * OK close the dialog without clearing the success flag.
    */
   private void doSuperCanceButtonAction()
   {
      super.cancelButtonAction();
   }

   /**
    * Clears the success flag before closing, so Cancel, or any path that leads here, leaves the
    * parent unrefreshed.
    */
   @Override
   public void cancelButtonAction()
   {
	   this.setSuccess(false);
      this.doSuperCanceButtonAction();
   }

   /**
    * Set the message in the processor limit message panel.
    *
    * @param license - OS400ProductLicense
    */
   private void setPrcLimitMessage(OS400ProductLicense license)
   {
      // A limit of zero or less clears the line. A positive limit picks the message by the
      // license's processor type string.
      if (license.getProcessorLimit() > 0)
      {
	       this.processorLimitMessage.getParent().invalidate();
	       String prcLimitText = "";
	       // Types "2" and "4" share the partition message. "1", "3" and "5" each have their own
	       // message, and any other value falls back to the undefined message.
	       if (license.getProcessorType().equals("2")
	         || license.getProcessorType().equals("4"))
	       {
	          prcLimitText = rbh.getMsg("partition_processor_limit", String.valueOf(license.getProcessorLimit()));
	       }
	       else if (license.getProcessorType().equals("1"))
	       {
	          prcLimitText = rbh.getMsg("system_processor_limit", String.valueOf(license.getProcessorLimit()));
	       }
	       else if (license.getProcessorType().equals("3"))
	       {
	          // Only type "3" formats the limit through DecimalNumber with argument 2. The other
	          // types show it as a whole number.
	          DecimalNumber dn = new DecimalNumber(license.getProcessorLimit(), 2);
	          prcLimitText = rbh.getMsg("real_processor_limit", dn.toString());
	       }
	  	 else if (license.getProcessorType().equals("5"))
	     {
	        prcLimitText = rbh.getMsg("shared_pool_processor_limit", String.valueOf(license.getProcessorLimit()));
	     }
	     else
	     {
	        prcLimitText = rbh.getMsg("undefined_processor_limit", String.valueOf(license.getProcessorLimit()));
	     }

	     this.processorLimitMessage.setText(prcLimitText);
	     this.processorLimitMessage.getParent().validate();
	     this.repaint();
      }
      else
      {
    	 this.processorLimitMessage.setText("");
      }
   }

   /**
    * Builds a fresh document for one split field: input forced to upper case, at most
    * SPLIT_MAX_CHARACTERS characters, and the character set made from a single blank with the
    * argument -1. jbInit calls it once per field so that no two fields share a document.
    */
   private RestrictedInputDocument createCodeDoc()
   {
	   RestrictedInputDocument doc = new RestrictedInputDocument();
	   doc.setForcedCase(RestrictedInputDocument.FORCE_UPPERCASE);
	   doc.setMaxTextLength(SPLIT_MAX_CHARACTERS);
	   doc.setCharacterSet(RestrictedInputDocument.makeCharacterSet(" "), -1);

	   return doc;
   }
}
