/*
 * A Swing dialog that collects a system name, a user name, the current password and a new password
 * typed twice. When OK is pressed it checks those entries, then hides itself; the caller reads the
 * getters and calls changePassword. Constructors store the partition name, preset user and an
 * optional Throwable reason before jbInit builds the labels, grid layout and listeners. When the
 * window is activated and a user was preset, a deferred task focuses a field and shows any pending
 * reason once as a warning. The reason and selectField fields are shared by that task, the OK
 * checks and getReasonMessage; the two flags record whether OK or Cancel closed it.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.access.AS400ChangePasswordActionManager;
import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.ex.InvalidCredentialsException;
import com.ibm.as400.access.AS400SecurityException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ChangePasswordDialog extends HSJDialog {

  private static final long serialVersionUID = -1717003810291157888L;

  /**
   * Resource handler keyed by this class's name; every label, title and warning text comes from
   * it.
   */
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ChangePasswordDialog.class.getName());

  private JPanel mainPnl = new JPanel();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();

  private JLabel userNameLabel = new JLabel();
  private RestrictedInputTextField userNameText = new RestrictedInputTextField(50, false);

  private JLabel passwordLabel = new JLabel();
  /**
   * Read-only unless a partition name was given; see setupComponents.
   */
  private HSJTextField systemName = new HSJTextField();

  private JLabel systemNameLabel = new JLabel();
  private RestrictedInputPasswordField passwordText = new RestrictedInputPasswordField(128, false);

  private JButton cancelButton = new JButton();
  private JButton okButton = new JButton();

  /**
   * When non-null, the title names this partition and the system field becomes editable.
   */
  private String partitionName = null;

  /**
   * OK sets these to false/true order reversed from Cancel: OK leaves actionCancelled false and
   * okButtonPressed true, cancelButtonAction does the opposite.
   */
  private boolean actionCancelled = false;
  private boolean okButtonPressed = false;

  /**
   * A null or blank preset user makes the user field editable and stops the activation task from
   * running; a successful OK overwrites it with the entered text.
   */
  private String currentUser = "";

  private JLabel newPasswordLabel = new JLabel();
  private RestrictedInputPasswordField newPasswordText = new RestrictedInputPasswordField(128, false);

  private JLabel confirmNewPasswordLabel = new JLabel();
  private RestrictedInputPasswordField confirmNewPasswordText = new RestrictedInputPasswordField(128, false);
  
  /**
   * Pending error shown on the next activation, then cleared so it appears only once; the OK
   * checks also set it briefly to pick a warning title.
   */
  private Throwable reason = null;
  /**
   * Field to focus on the next activation; null falls back to the current password field, and it
   * is reset to null after each use.
   */
  private JTextField selectField = null;

  /**
   * With no parent and currentUser left as "", the user name field is editable and receives focus.
   */
  public ChangePasswordDialog() {
    jbInit();
  }

  public ChangePasswordDialog(Frame parent, String systemName, String userName) {
    this(parent, systemName, userName, "", null);
  }

  public ChangePasswordDialog(Frame parent, String systemName, String userName, String partitionName) {
    this(parent, systemName, userName, "", partitionName);
  }

  public ChangePasswordDialog(Dialog parent, String systemName) {
    // Empty user name, so the user field is editable and activation does no focusing or warning.
    this(parent, systemName, "", "", null, null);
  }
  
  public ChangePasswordDialog(Dialog parent, String systemName, String userName) {
    this(parent, systemName, userName, "", null, null);
  }

  public ChangePasswordDialog(Frame parent, String systemName, String userName, String password, String partitionName) {
    super(parent, true);
    initDialog(systemName, userName, password, partitionName, null);
  }

  public ChangePasswordDialog(Dialog parent, String systemName, String userName, String password, String partitionName) {
    super(parent, true);
    initDialog(systemName, userName, password, partitionName, null);
  }
  
  public ChangePasswordDialog(Dialog parent, String systemName, String userName, String password, String partitionName, Throwable reason) {
    super(parent, true);
    initDialog(systemName, userName, password, partitionName, reason);
  }
  
  public ChangePasswordDialog(JFrame parent, String systemName,
      String userName, String password, String partName, Throwable reason) {
    super(parent,true);
    initDialog(systemName, userName, password, partName, reason);
  }

  /**
   * These fields must be set before jbInit, since setupComponents reads partitionName and
   * currentUser and the title depends on partitionName.
   */
  private void initDialog(String sysName, String userName, String password, String partName, Throwable reasonIn) {
    this.partitionName = partName;
    this.systemName.setText(sysName);
    currentUser = userName;
    this.reason = reasonIn;
    jbInit();
  }

  public boolean isCancelledAction() {
    return actionCancelled;
  }

  public boolean isOkButtonPressed() {
    return okButtonPressed;
  }

  /**
   * Trimmed, so " ABC " is returned as "ABC"; the field is read-only when a user was preset.
   */
  public String getUserName() {
    return userNameText.getText().trim();
  }

  public String getSystemName() {
    return systemName.getText().trim();
  }

  /**
   * Returns the current password, not the new one; see getNewPassword.
   */
  public char[] getPassword() {
    return passwordText.getPassword();
  }

  /**
   * Components get texts and listeners before they are placed; rows 1 to 5 hold label/field pairs
   * with each field spanning two columns, and row 7 puts OK in column 1 and Cancel in column 2.
   */
  private void jbInit() {
    setResizable(false);

    setDefaultHelp(CommonHelpManager.ID_LOGON_DIALOG);

    setupComponents();
    setupListeners();

    if (partitionName != null) {
      // For a partition named "P2", the title is the TitleSystem message formatted with "P2".
      String title = rbh.getMsg("TitleSystem", partitionName);
      setTitle(title);
    } else {
      setTitle(rbh.getText("Title"));
    }

    mainPnl.add(systemNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
    mainPnl.add(systemName, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
    mainPnl.add(userNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
    mainPnl.add(userNameText, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
    mainPnl.add(passwordLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
    mainPnl.add(passwordText, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

    mainPnl.add(newPasswordLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
    mainPnl.add(newPasswordText, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

    mainPnl.add(confirmNewPasswordLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
    mainPnl.add(confirmNewPasswordText, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

    mainPnl.add(cancelButton, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
    mainPnl.add(okButton, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
  }
  
  private void setupListeners() {
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed();
      }
    });

    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButton_actionPerformed();
      }
    });

    this.addWindowListener(new WindowAdapter() {
      public void windowActivated(WindowEvent e) {
        // With no preset user, focus was already requested on the user field in setupComponents,
        // and any reason is left unshown.
        if (currentUser == null || currentUser.trim().equals(""))
          return;
        // Deferred so the focus and warning run after the activation event has been handled.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if(selectField != null) {
              selectField.requestFocus();
              selectField.selectAll();
            } else {
              passwordText.requestFocus();
              passwordText.selectAll();
            }
            
            // Cleared so a later activation falls back to the password field unless something sets
            // it again.
            selectField = null;
            
            if(reason != null) {
              // getReasonMessage may set selectField here, after focus was already applied, so its
              // choice only takes effect on the next activation.
              String msg = getReasonMessage();
              String title = getReasonTitle();
              ThrowableDialog.showWarning(ChangePasswordDialog.this, title, msg, reason);
              
              // Cleared so this warning is not shown again when the window is reactivated after it
              // closes.
              reason = null;
            }
          }
        });
      }
    });
  }

  /* Maps the current reason to a user message and picks the field to focus next.
   */
  private String getReasonMessage() {
    // The new password field is the default focus target; only return code 8 moves it to the
    // current password field.
    selectField = newPasswordText;
    AS400SecurityException ase = null;

    // Only the reason itself and its direct cause are checked; deeper causes are not unwrapped.
    if(reason instanceof AS400SecurityException) {
      ase = (AS400SecurityException)reason;
    } else if(reason.getCause() instanceof AS400SecurityException) {
      ase = (AS400SecurityException)reason.getCause();
    }

    if(ase != null) {
      // Each listed return code maps to its own resource message; any other code falls through to
      // the generic handling below.
      switch(ase.getReturnCode()) {
        case 7:
          return rbh.getMsg("expired_password");
        case 8:
          selectField = passwordText;
          return ase.getLocalizedMessage();
        case 11:
          return rbh.getMsg("password_adjacent_not_allowed");
        case 12:
          return rbh.getMsg("password_repeat_not_allowed");
        case 15:
          return rbh.getMsg("password_requires_number");
        case 17:
          return rbh.getMsg("password_cannot_repeat");
        case 19:
          return rbh.getMsg("password_too_long");
        case 20:
          return rbh.getMsg("password_too_short");
        case 39:
          return rbh.getMsg("password_repeat_position_not_allowed");
        default:
          break;
      }
    }
    
    if(reason != null) {
      // Case-insensitive substring test: if the localized "password_is_expired" text were
      // "expired", a message "Password EXPIRED" would yield the expired_password message.
      if(reason instanceof InvalidCredentialsException) {
        String expMsg = rbh.getText("password_is_expired");
        if(reason.getMessage().toUpperCase().contains(expMsg.toUpperCase())) {
          return rbh.getMsg("expired_password");
        } 
      }
      return reason.getMessage();
    }
    
    return "Reason was missing.";
  }
  
  /**
   * Uses the same reason-or-direct-cause test as getReasonMessage: ErrorTitle for an
   * AS400SecurityException, otherwise the standard "error_noun" text.
   */
  private String getReasonTitle() {
    AS400SecurityException ase = null;

    if(reason instanceof AS400SecurityException) {
      ase = (AS400SecurityException)reason;
    } else if(reason.getCause() instanceof AS400SecurityException) {
      ase = (AS400SecurityException)reason.getCause();
    }

    if(ase != null) {
      return rbh.getText("ErrorTitle");
    }
    
    return rbh.getStdMsg("error_noun");
  }
  
  private void setupComponents() {

    passwordLabel.setText(rbh.getText("Password"));
    newPasswordLabel.setText(rbh.getText("NewPassword"));
    confirmNewPasswordLabel.setText(rbh.getText("ConfirmNewPassword"));

    userNameLabel.setText(rbh.getText("User"));
    systemNameLabel.setText(rbh.getText("System"));

    userNameText.setText(currentUser);
    userNameText.setColumns(10);
    passwordText.setColumns(10);

    cancelButton.setText(rbh.getText("Cancel"));
    okButton.setText(rbh.getText("OK"));
    okButton.setDefaultCapable(true);

    setDefaultButton(okButton);
    setCancelButton(cancelButton);

    mainPnl.setLayout(gridBagLayout1);

    // Grey out system name unless the system name is a secondary partition name.
    systemName.setFocusable(partitionName != null);
    systemName.setEditable(partitionName != null);
    systemName.setRequestFocusEnabled(partitionName != null);

    // A blank preset such as "  " counts as empty, so the user may type a name.
    if (currentUser == null || currentUser.trim().length() < 1) {
      // If the user name is empty then it is editable and we put focus on it.
      userNameText.setFocusable(true);
      userNameText.setEditable(true);
      userNameText.setRequestFocusEnabled(true);
      userNameText.requestFocus();
    } else {
      // Otherwise the user name is not editable and we use password for focus.
      userNameText.setFocusable(false);
      userNameText.setEditable(false);
      userNameText.setRequestFocusEnabled(false);
    }

    getContentPane().add(mainPnl, BorderLayout.CENTER);
  }

  /**
   * Checks run in this order: user name present, new and confirm equal, current password not
   * blank, new password not blank; the first failure warns, focuses its field and returns with the
   * dialog still open.
   */
  void okButton_actionPerformed() {
    
    // User name is required.
    if(userNameText.getText().trim().length() < 1) {
      // reason is set only so getReasonTitle can pick the title, and is cleared right after so
      // activation does not show it a second time.
      reason = new IllegalStateException(rbh.getMsg("user_name_required"));
      String title = getReasonTitle();
      String msg = reason.getLocalizedMessage();
      ThrowableDialog.showWarning(this, title, msg, reason);
      reason = null;
      // Also set as selectField so the next activation, when a user is preset, returns focus to
      // this field.
      selectField = userNameText;
      userNameText.requestFocus();
      userNameText.selectAll();
      return;
    }
    
    // Stored untrimmed, unlike what getUserName returns.
    currentUser = userNameText.getText();
    
    // New password and confirm new password must match.
    String newpwd = new String(newPasswordText.getPassword());
    String confpwd = new String(confirmNewPasswordText.getPassword());

    // Equality is checked before blankness, so two empty entries pass here and are caught by the
    // new_pwd_required check below.
    if(!newpwd.equals(confpwd)) {
      reason = new IllegalStateException(rbh.getMsg("must_match"));
      String title = getReasonTitle();
      String msg = reason.getLocalizedMessage();
      ThrowableDialog.showWarning(this, title, msg, reason);

      reason = null;
      newpwd = null;
      confpwd = null;
      selectField = newPasswordText;
      newPasswordText.requestFocus();
      newPasswordText.selectAll();
      return;
    }

    String pwd = new String(passwordText.getPassword());  
    // Whitespace-only input counts as blank.
    if(pwd.trim().length() < 1) {
      reason = new IllegalStateException(rbh.getMsg("pwd_required"));
      String title = getReasonTitle();
      String msg = reason.getLocalizedMessage();
      ThrowableDialog.showWarning(this, title, msg, reason);

      pwd = null;
      reason = null;
      newpwd = null;
      confpwd = null;
      // selectField is not set here, so the next activation falls back to the password field as
      // well.
      passwordText.requestFocus();
      passwordText.selectAll();
      return;
    }
     
    pwd = null;
    
    if(newpwd.trim().length() < 1) {
      reason = new IllegalStateException(rbh.getMsg("new_pwd_required"));
      String title = getReasonTitle();
      String msg = reason.getLocalizedMessage();
      ThrowableDialog.showWarning(this, title, msg, reason);
	
      reason = null;
      newpwd = null;
      confpwd = null;
      selectField = newPasswordText;
      newPasswordText.requestFocus();
      newPasswordText.selectAll();
      return;
    }
    
    newpwd = null;
    confpwd = null;
    
    // The only success path; the dialog is hidden without dispose, unlike cancel, so its fields
    // stay readable.
    okButtonPressed = true;
    actionCancelled = false;
    setVisible(false);
  }

  void cancelButton_actionPerformed() {
    cancelButtonAction();
  }

  @Override
  public void cancelButtonAction() {
    // Hidden and then disposed, so callers should rely on isCancelledAction rather than the field
    // values after cancelling.
    okButtonPressed = false;
    actionCancelled = true;
    setVisible(false);
    dispose();
  }

  public char[] getNewPassword() {
    return newPasswordText.getPassword();
  }

  /**
   * Setting this before the dialog is shown makes the warning appear on the first activation, when
   * a user is preset.
   */
  public void setReason(Throwable e) {
    reason = e;
  }

  /* Changes the user's password to the entered new password. */
  public void changePassword(ConnectionInfo conI) throws ResourceUnavailableException {
    // Passes conI and the new password characters to AS400ChangePasswordActionManager; the
    // declared ResourceUnavailableException reaches the caller.
    AS400ChangePasswordActionManager cpam = null;

    cpam = new AS400ChangePasswordActionManager();
    cpam.changePassword(conI, this.getNewPassword());
  }
  
  /* Create a dialog and add it to the proper parent window
   */
  public static ChangePasswordDialog createChangePasswordDialog(Window window, ConnectionInfo conIn) {
    
    ChangePasswordDialog cd;
    
    // A JFrame is a Frame and a JDialog is a Dialog, so both are accepted; any other Window
    // throws. The partition is null, so the system field stays read-only.
    if(window instanceof Frame) {
      cd = new ChangePasswordDialog((Frame)window, conIn.getSystemName(), conIn.getUserName(), conIn.getPassword(), null);
    } else if(window instanceof Dialog) {
      cd = new ChangePasswordDialog((Dialog)window, conIn.getSystemName(), conIn.getUserName(), conIn.getPassword(), null);
    } else {
      throw new RuntimeException("Window must be a Frame or Dialog.");
    }
    return cd;
  }
}
