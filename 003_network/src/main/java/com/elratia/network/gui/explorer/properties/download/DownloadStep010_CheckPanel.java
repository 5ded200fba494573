/*
 * Credential step of the product update download wizard. It collects an email address and
 * password, checks them against the vendor website, and hands them to the DownloadGuide so it can
 * fetch the list of available updates. The constructor builds the fields, reads the NETWORK
 * application config and runs the panel setup, where jbInit lays out the form and prefills the
 * email from the saved preference. isNextAvailable rejects blank input and sends an HTTP GET with
 * both credentials, accepting only a 200 reply. performAction with action 0 stores the trimmed
 * email in the config and calls the guide's downloadAvailableFileList.
 */
package com.elratia.network.gui.explorer.properties.download;

import com.elratia.common.client.components.RestrictedInputPasswordField;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.HttpFileTransfer;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadStep010_CheckPanel extends GuideStepPanel {
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DownloadStep010_CheckPanel.class.getName());
  /**
   * Config property that stores the last accepted email address; jbInit reads it to prefill the
   * email field.
   */
  static final String DOWNLOAD_USER_NAME = "EXPLORER.UPDATE_USERNAME";
  private IApplicationConfigManager configManager;
  private static Logger logger = LogManager.getLogger(DownloadStep010_CheckPanel.class);
  
  private RestrictedInputTextField userNameTextField;
  private JLabel userNameLabel;
  private JLabel passwordLabel;
  private RestrictedInputPasswordField passwordTextField;

  public DownloadStep010_CheckPanel(GuideDialog mainFrame, GuideControl control, int ID) {
    super(mainFrame, control, ID);
    
    userNameTextField = new RestrictedInputTextField();
    userNameLabel = new JLabel(rbh.getText("email_address") + ":");
    passwordLabel = new JLabel(rbh.getStdMsg("password") + ":");
    passwordTextField = new RestrictedInputPasswordField();

    // save off our config manager
    configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");

    // The components and configManager are assigned before init() because jbInit uses them when
    // the panel is laid out.
    init();
  }

  private void init() {
    setStepDescription(rbh.getText("desc"));
    setStepName(rbh.getText("name"));
    initPanel();
  }

  // initialize the graphical look of this panel
  protected void jbInit() {
    String prefUserName = configManager.getProperty(DownloadStep010_CheckPanel.DOWNLOAD_USER_NAME);
    
    // Only a non-empty saved name is copied in, so a missing property leaves the field blank.
    if (prefUserName != null && prefUserName.length() > 0) {
    	userNameTextField.setText(prefUserName);
    }
    
    JTextArea lblDesc = new JTextArea();
    JPanel jp = new JPanel();
    jp.setLayout(new GridBagLayout());

    getStepPanel().setLayout(new GridBagLayout());

    lblDesc.setOpaque(false);
    lblDesc.setEditable(false);
    lblDesc.setText(getStepDescription());
    lblDesc.setLineWrap(true);
    lblDesc.setRows(3);
    lblDesc.setWrapStyleWord(true);
    lblDesc.setFocusable(false);


    userNameTextField.setPreferredSize(new Dimension(300, 22));
    passwordTextField.setPreferredSize(new Dimension(175, 22));

    // The description spans both columns in row 1, and rows 2 and 3 hold the email and password
    // label-field pairs. Only the password field has weighty 1.0, so spare height collects below
    // the last row and the form stays at the top.
    jp.add(lblDesc, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 6, 6), 0,
        0));

    jp.add(userNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

    jp.add(userNameTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
    
    jp.add(passwordLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

    jp.add(passwordTextField, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
    
    getStepPanel().add(jp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
            0));
    
	// Each time the guide dialog is activated while an email is already present, for example one
	// prefilled from the preference, focus moves to the password field and its text is selected.
	// invokeLater runs this after the activation event has been handled.
	getGuideDialog().addWindowListener(new WindowAdapter() {
		@Override
		public void windowActivated(WindowEvent e) {
			if (userNameTextField.getText() != null && !userNameTextField.getText().equals("")) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						passwordTextField.requestFocus();
						passwordTextField.selectAll();
					}
				});
			}
		}
	});

  }

  
  /**
   * Blank checks use trimmed text, so input of only spaces counts as empty. Each failure shows an
   * error dialog and returns false.
   */
  public boolean isNextAvailable() {
    //check if the user name is null or blank
    if(userNameTextField.getText().trim().length() <= 0) {
      JOptionPane.showMessageDialog(getGuide().getDialog(),
          rbh.getText("email_address_is_required"), rbh.getStdMsg("step_not_allowed"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    if(passwordTextField.getText().trim().length() <= 0) {
        JOptionPane.showMessageDialog(getGuide().getDialog(),
            rbh.getText("password_is_required"), rbh.getStdMsg("step_not_allowed"), JOptionPane.ERROR_MESSAGE);
        return false;
    }
    
    // Validate that the user has a valid userid/password on the vendor website
    try {
    	HttpFileTransfer fileTransfer = new HttpFileTransfer();
    	// Both values are trimmed and URL-encoded as UTF-8, so characters such as & or + cannot
    	// break the query string. Only the response code is inspected: 200 accepts the step, 401
    	// reports invalid login information, and any other code reports that the site could not be
    	// verified.
    	int responseCode = fileTransfer.getCookieResponseCode(
    			new URL("https://www.vendor.example/download/get.cgi?filename=RBTNETNODU.hs" +
    				"&email=" + URLEncoder.encode(userNameTextField.getText().trim(), "UTF-8") + 
    				"&password=" + URLEncoder.encode(passwordTextField.getText().trim(), "UTF-8")), 
    			"GET", 
    			null, 
    			null);
    	
    	if (responseCode == HttpURLConnection.HTTP_OK) {
    		return true;
    	} else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
    		JOptionPane.showMessageDialog(
    				getGuide().getDialog(),
    				rbh.getText("invalid_login_information"), 
    				rbh.getStdMsg("step_not_allowed"), 
    				JOptionPane.ERROR_MESSAGE
    		);
    		
    		return false;
    	} else {
    		JOptionPane.showMessageDialog(
    				getGuide().getDialog(),
    	            rbh.getText("unable_to_verify_login_information"), 
    	            rbh.getStdMsg("step_not_allowed"), 
    	            JOptionPane.ERROR_MESSAGE
    		);
    		
    		return false;
    	}
    } catch (Exception ex) {
        // Any exception from building the URL or making the request ends here. It is logged at
        // debug level, shown in a dialog with its details, and the step is refused.
        logger.debug("Error validating user credentials", ex);
		
		ThrowableDialog.showThrowable(
				getGuide().getDialog(),
				rbh.getStdMsg("step_not_allowed"),
	            rbh.getText("unable_to_verify_login_information"), 
				ex
		);
		
        return false;
    }
    
  }
  
  /**
   * Action 0 checks both fields again with ValidationHelper before saving. The email is trimmed
   * before it is stored and passed on, while the password text goes to downloadAvailableFileList
   * as typed.
   */
  public void performAction(int action) {
    if(action == 0) {
      // first validate that conditions for this step are met
      ValidationHelper.validateReqFieldForNullAndBlank(rbh.getText("email_address"), userNameTextField.getText());
      ValidationHelper.validateReqFieldForNullAndBlank(rbh.getStdMsg("password"), passwordTextField.getText());
      
      // if we made it here then it is valid
      // we need to save the user name to the preferences
      String userName =  userNameTextField.getText().trim();
      configManager.setProperty(DownloadStep010_CheckPanel.DOWNLOAD_USER_NAME, userName);
      
      // fetch the list of available update files
      getGuide().downloadAvailableFileList(userName, passwordTextField.getText());
    }
  }
  
  /**
   * Casts the step's control to DownloadGuide, so the control must be a DownloadGuide or the cast
   * throws ClassCastException.
   */
  public DownloadGuide getGuide() {
    return (DownloadGuide) getGuideControl();
  }

  /**
   * Nothing to refresh; the fields keep whatever the user typed.
   */
  public void refresh() {
  }
  
  public void enableSubPanel(boolean enable) {
  }
  
}
