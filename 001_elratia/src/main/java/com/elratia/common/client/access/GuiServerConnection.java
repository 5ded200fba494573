/*
 * Drives a GUI client's logon to a server. connectAndLogIn stores the target ConnectionInfo in
 * info, and connectUsingConnectionInfo then loops through validateLogon, the logon dialog and,
 * after an expired password, changePassword, until the connection succeeds or the user gives up.
 * validateLogon turns validator results and exceptions into CONNECT_ codes and stores
 * expired-password causes in reason, which the dialogs display and which steers the loop into a
 * password change. After a successful logon, loadManagers loads every manager, and only then does
 * connectedStatus become true. disconnect unloads the managers, drops the transport-layer peer
 * connections and clears info.
 */
package com.elratia.common.client.access;

import com.elratia.common.as400.ex.RobotSyslibUnavailableException;
import com.elratia.common.client.components.ChangePasswordDialog;
import com.elratia.common.client.components.LogonDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.dm.IConnectionInfoManager;
import com.elratia.common.client.explorer.AbstractExplorerFrame;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.access.InterfaceVersionMismatch;
import com.elratia.common.core.access.ManagerLoader;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ProductMissingException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.ex.InvalidCredentialsException;
import com.elratia.common.tl.ex.PeerConnectException;
import com.elratia.common.tl.ex.PeerInitialConnectException;
import com.elratia.common.tl.ex.PeerNotLicensedException;
import com.elratia.common.tl.network.HostStartingException;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class GuiServerConnection implements ServerConnection, ServerHelper {
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(GuiServerConnection.class.getName());
	private static final Logger logger = LogManager.getLogger(GuiServerConnection.class);



	/**
	 * Defaults that getDefaultConnection applies to a connection built from a system name alone.
	 */
	public static final int DEFAULT_PORT = 7473;
	public static final int DEFAULT_MODE = 2;
	public static final int DEFAULT_CONN_OPTION = 4;

	/**
	 * Result codes of validateLogon. Callers treat CANCELED, FAILED_NOSHOW and
	 * FAILED_SIGNON_SERVER as giving up; other failures lead to another attempt.
	 */
	public static final int CONNECT_SUCCESSSFUL = 1;
	public static final int CONNECT_CANCELED = 2;
	public static final int CONNECT_FAILED = 3;
	public static final int CONNECT_USER_EXPIRED = 4;
	public static final int CONNECT_FAILED_NOSHOW = 5;
	public static final int CONNECT_FAILED_SIGNON_SERVER = 6;

	protected IConnectionInfoManager conInfoManager = null;

	private AbstractManagerLoaderFactory managerLoaderFactory;
	private ManagerLoader managerLoader = null;

	/**
	 * The connection being logged on to or currently connected; it is null after disconnect and
	 * during a stand-alone password change.
	 */
	private ConnectionInfo info = null;
	/**
	 * Becomes true only after logon validation and loadManagers have both succeeded.
	 */
	public boolean connectedStatus = false;

	private LogonValidator validator;

	/**
	 * The last logon failure to show the user. While it is non-null, connectUsingConnectionInfo
	 * opens the change-password dialog instead of the logon dialog.
	 */
	private Throwable reason = null;
	/**
	 * Records whether the connection arrived with a non-blank password; this decides whether a
	 * changed password is written back through doSaveNewPassword.
	 */
	private boolean savedPassword = false;

	public GuiServerConnection(AbstractManagerLoaderFactory managerLoaderFactory, IConnectionInfoManager conInfoManager, LogonValidator validator) {
		this.managerLoaderFactory = managerLoaderFactory;
		this.conInfoManager = conInfoManager;
		this.validator = validator;
	}

	/**
	 * Shows the change-password dialog again and again until the user cancels or a change
	 * succeeds. After a change, the method either returns at once (for a stand-alone change with
	 * info null, or for a temporary connection) or reconnects with the new password: through the
	 * explorer frame when the window is one, otherwise through validateLogon and loadManagers. If
	 * the change throws ResourceUnavailableException, the exception is shown in the same dialog
	 * and the loop repeats.
	 */
	@Override
	public boolean changePassword(Window window, ConnectionInfo conIn) {
		ChangePasswordDialog cd = null;
		boolean changeOnly = false;

		// changeOnly is set only when no logon is in progress and conIn has a non-blank password;
		// it makes the method return after the confirmation message instead of reconnecting.
		if (info == null) {
			// If the password is not empty, we're just changing it.
			if (conIn.getPassword() != null && conIn.getPassword().trim().length() > 0) {
				savedPassword = true;
				changeOnly = true;
			}
		}

		while (true) {
			if (cd == null) {
				// The dialog is built once and reused on every retry.
				cd = createChangePasswordDialog(window, conIn);
			}

			cd.setReason(reason);
			cd.showCentered();
			if (cd.isOkButtonPressed()) {
				conIn.setUserName(cd.getUserName());
				conIn.setPassword(String.copyValueOf(cd.getPassword()));

				// The new password is read before the change call but stored in conIn only after
				// the call returns without an exception, so a failed change leaves conIn holding
				// the typed old password.
				String newPwd = String.copyValueOf(cd.getNewPassword());
				try {
					cd.changePassword(conIn);

					conIn.setPassword(newPwd);

					// Only save the password if we had a saved one to begin with
					if (savedPassword) {
						// When info is null, info.equals is not evaluated here, because
						// the null test on info comes first in the parenthesised test and
						// is already true.
						if (conIn.isTemporary() && (info == null || !conIn.isTemporary() || info.equals(conIn) || !conIn.getSystemName().equalsIgnoreCase(info.getSystemName()))) {
							JOptionPane.showMessageDialog(window, rbh.getMsg("pwd_changed"));
							if (info == null) {
								// if changed
								savedPassword = false;
								changeOnly = true;
								return true;
							}
						} else {
							// With a connection in progress, the new password is copied into info
							// and saved. With none, changeOnly makes the method return right after
							// the message.
							if (info != null) {
								info.setPassword(conIn.getPassword());
								doSaveNewPassword(info);
							} else {
								changeOnly = true;
							}

							JOptionPane.showMessageDialog(window, rbh.getMsg("pwd_changed_saved", conIn.getSystemAlias()));
							if (changeOnly) {
								info = null;
								// if saved
								savedPassword = false;
								return true;
							}
						}
					} else {
						JOptionPane.showMessageDialog(window, rbh.getMsg("pwd_changed"));

						if (info == null) {
							// changed but not saved
							conIn.setPassword("");
							savedPassword = false;
							changeOnly = true;
							return true;
						}
					}

					// Clearing reason keeps a later pass of connectUsingConnectionInfo from being
					// sent back into the change-password path.
					reason = null;

					// A reconnect follows when already connected or when the mode is HOST, except
					// that a temporary connection returns without reconnecting.
					if (isConnected() || conIn.getMode() == ConnectionInfo.HOST) {
						// if changed and connected or LOCAL
						reason = null;
						if (conIn.isTemporary()) {
							return true;
						}

						if (window instanceof AbstractExplorerFrame) {
							((AbstractExplorerFrame) window).disconnect();
						}

						// The connected flag is cleared and info replaced with conIn, so the
						// reconnect uses the new password.
						connectedStatus = false;
						info = conIn;
						if (window instanceof AbstractExplorerFrame) {
							AbstractExplorerFrame aef = (AbstractExplorerFrame) window;
							// The frame's login counter is increased before the frame is asked to
							// reconnect.
							int inc = aef.getLoginAndConnectCounter() + 1;
							aef.setLoginAndConnectCounter(inc);
							return ((AbstractExplorerFrame) window).connectAndLogIn(conIn);
						} else {
							// Any other result, such as CONNECT_FAILED or CONNECT_USER_EXPIRED,
							// loops back and shows the dialog again.
							int loginResult = validateLogon(window, conIn);
							if (loginResult == CONNECT_SUCCESSSFUL) {
								if (!loadManagers(window)) {
									return false;
								}
								connectedStatus = true;
								return true;
							} else if (loginResult == CONNECT_CANCELED || loginResult == CONNECT_FAILED_NOSHOW || loginResult == CONNECT_FAILED_SIGNON_SERVER) {
								if (info.getConnectOption() == ConnectionInfo.TRANSPORT_LAYER) {
									SimplePeerSingleton.disconnectFromRemote();
								}

								return false;
							} else
								continue;
						}
					}

					// Every path with a null info has already returned, so info is set here and
					// only the managers still need loading.
					if (!loadManagers(window)) {
						return false;
					}
					connectedStatus = true;
					return true;
				} catch (ResourceUnavailableException e) {
					cd.setReason(e);
					reason = e;
				}
			} else if (cd.isCancelledAction()) {
				reason = null;

				return false;
			}
		}
	}

	/**
	 * Runs repeated logon attempts with info. Stored credentials are tried while reason is null;
	 * otherwise the logon dialog collects new ones. Once a failure sets reason, the
	 * password-change flow takes over and its result becomes this method's result.
	 */
	private boolean connectUsingConnectionInfo(Window window) {
		// try to log using the data in conInfo
		LogonDialog ld = null;
		while (true) {
			if (reason == null && info.hasValidUserNameAndPassword()) {
				int loginResult = validateLogon(window, info);
				if (loginResult == CONNECT_SUCCESSSFUL) {
					if (!loadManagers(window)) {
						return false;
					}
					connectedStatus = true;
					return true;
				} else if (loginResult == CONNECT_CANCELED || loginResult == CONNECT_FAILED_NOSHOW || loginResult == CONNECT_FAILED_SIGNON_SERVER) {
					if (info.getConnectOption() == ConnectionInfo.TRANSPORT_LAYER) {
						SimplePeerSingleton.disconnectFromRemote();
					}

					return false;
				}

				// Other failures clear the stored password. An expired password keeps it, and
				// because reason is now set, the next pass hands info to changePassword.
				if (loginResult != CONNECT_USER_EXPIRED) {
					info.setPassword("");
				}
			} else {
				// info couln't be used to connect so we must prompt user
				if (reason != null) {
					String pwd = null;
					// A password typed into the logon dialog replaces the stored one, because the
					// change dialog takes its starting password from the connection info.
					if (ld != null && ld.getPassword().length > 0) {
						pwd = String.copyValueOf(ld.getPassword());
					}

					// We'll set the new password to be tried in when
					// changePassword is called (if the user chooses to change it).
					if (pwd != null) {
						info.setPassword(pwd);
					}

					return changePassword(window, info);
				}

				// The logon dialog is built once, filled in with info's system and user names, and
				// reused on later passes.
				if (ld == null) {
					ld = createLogonDialog(window);
				}
				ld.showCentered();
				if (ld.isOkButtonPressed()) {
					info.setUserName(ld.getUserName());
					info.setPassword(ld.getPasswordText());
				} else { // user canceled
					return false;
				}
			}
		}
	}

	/**
	 * Looks up the connection manager in ManagerRegistry and saves ci through it. A missing
	 * manager or a failed save is only logged at debug level, so the password change still counts
	 * as done.
	 */
	private void doSaveNewPassword(ConnectionInfo ci) {
		ConnectionInfoManagerXML conMgr = (ConnectionInfoManagerXML) ManagerRegistry.getManager("COMMON.ConnectionInfoManager");

		if (conMgr != null) {
			try {
				conMgr.save(ci);
			} catch (ResourceUnavailableException e) {
				logger.debug("Unable to save your new password.", e);
			}
		} else {
			logger.debug("Unable to save your new password.  Cannot find proper data manager.");
		}
	}

	/**
	 * The owner must be a Frame or a Dialog; any other Window type raises a RuntimeException.
	 */
	private LogonDialog createLogonDialog(Window window) {
		LogonDialog ld = null;
		if (window instanceof Frame) {
			ld = new LogonDialog((Frame) window, info.getSystemName(), info.getUserName());
		} else if (window instanceof Dialog) {
			ld = new LogonDialog((Dialog) window, info.getSystemName(), info.getUserName());
		} else {
			throw new RuntimeException(rbh.getText("invalid_component"));
		}
		return ld;
	}

	/**
	 * Follows the same owner rule as createLogonDialog; the dialog starts with conIn's system
	 * name, user name and current password.
	 */
	private ChangePasswordDialog createChangePasswordDialog(Window window, ConnectionInfo conIn) {
		ChangePasswordDialog cd = null;
		if (window instanceof Frame) {
			cd = new ChangePasswordDialog((Frame) window, conIn.getSystemName(), conIn.getUserName(), conIn.getPassword(), null);
		} else if (window instanceof Dialog) {
			cd = new ChangePasswordDialog((Dialog) window, conIn.getSystemName(), conIn.getUserName(), conIn.getPassword(), null);
		} else {
			throw new RuntimeException(rbh.getText("invalid_component"));
		}
		return cd;
	}

	/**
	 * Gets a ManagerLoader for info and loads all managers; any failure shows an error and returns
	 * false. managerLoader is reset first, so a failed lookup leaves it null.
	 */
	private boolean loadManagers(Window window) throws HeadlessException {
		managerLoader = null;
		try {
			managerLoader = managerLoaderFactory.getManagerLoader(info);
		} catch (Exception ex) {
			ThrowableDialog.showThrowable(window, rbh.getText("managerloader_error"), ex);
			return false;
		}

		if (managerLoader == null) {
			logger.warn("The managerLoader returned is null.");
			JOptionPane.showMessageDialog(window, rbh.getText("managerloader_error"), rbh.getStdMsg("error_noun"), JOptionPane.OK_OPTION);
			return false;
		}

		// Now load our managers.
		try {
			managerLoader.loadAll();
		} catch (RobotSyslibUnavailableException rsue) {
			ThrowableDialog.showThrowable(window, rbh.getMsg("no_syslib"), rsue);
			return false;
		} catch (ProductMissingException pme) {
			ThrowableDialog.showThrowable(window, rbh.getMsg("no_syslib"), pme);
			return false;
		} catch (InterfaceVersionMismatch ex) {
			ThrowableDialog.showThrowable(window, rbh.getMsg("interface_mismatch"), ex);
			if (window instanceof AbstractExplorerFrame) {
				AbstractExplorerFrame aef = (AbstractExplorerFrame) window;
				aef.handleInterfaceVersionMismatch();
			}
			return false;
		} catch (ResourceUnavailableException rue) {
			// For secure connections the exception text is added to the shown message.
			if (info.getUseSecure()) {
				ThrowableDialog.showThrowable(window, rbh.getMsg("dm_start_fail") + "\n" + rue.getMessage(), rue);
			} else {
				ThrowableDialog.showThrowable(window, rbh.getMsg("dm_start_fail"), rue);
			}

			return false;
		}

		return true;
	}

	@Override
	public boolean isConnected() {
		return connectedStatus;
	}

	/**
	 * info is cleared only after the transport-layer check has read it. Unload failures are only
	 * logged, so the rest of the teardown still runs.
	 */
	public void disconnect() {
		connectedStatus = false;
		savedPassword = false;

		try {
			managerLoader.unloadAll();
		} catch (ResourceUnavailableException ex) {
			logger.debug("Exception caught when disconnecting", ex);
		}

		if (info.getConnectOption() == ConnectionInfo.TRANSPORT_LAYER) {
			SimplePeerSingleton.disconnectFromRemote();
		}

		info = null;
		managerLoader = null;

		return;
	}

	public String getCurrentSystemName() {
		if (info == null) {
			return null;
		}
		return info.getSystemName();
	}

	public String getCurrentUserName() {
		if (info == null) {
			return null;
		}
		return info.getUserName();
	}

	public ConnectionInfo getConnectionInfo() {
		return info;
	}

	/**
	 * Uses the system name as both alias and address, with the class defaults and an empty
	 * library.
	 */
	public static ConnectionInfo getDefaultConnection(String systemName) {
		ConnectionInfo info = new ConnectionInfo();

		info.setSystemAlias(systemName);
		info.setSystemName(systemName);
		info.setMode(DEFAULT_MODE);
		info.setConnectOption(DEFAULT_CONN_OPTION);
		info.setPort(DEFAULT_PORT);
		info.setLibrary("");

		return info;
	}

	//
	// Validate user/pwd
	// ==============================
	//
	protected int validateLogon(Window window, ConnectionInfo conInfo) // Connection info
	{

		// Runs the validator and maps the outcome to a CONNECT_ code. A positive day count means
		// the password expires soon and offers a change. Exceptions are sorted by message text and
		// cause type into expired (stored in reason), canceled or failed results, most of them
		// after an error dialog.
		try {
			// Resolve the "*DEFAULT" if necessary.
			if (conInfo != null && "*DEFAULT".equals(conInfo.getLibrary())) {
				conInfo.setLibrary(managerLoaderFactory.getDefaultLibrary());
			}

			// Example: a result of 5 shows a confirm dialog for 5 days, and answering Yes (option
			// 0) runs changePassword; either way the logon counts as successful.
			int days = validator.validateLogon(conInfo);
			if (days > 0) {
				// password expiring - ask the user if they want to change it


				if (0 == JOptionPane.showConfirmDialog(window, rbh.getMsg("expires_in_days", days), rbh.getStdMsg("warning_noun"), JOptionPane.YES_NO_OPTION)) {
					changePassword(window, conInfo);
				}

			}

			return CONNECT_SUCCESSSFUL;
		} catch (ResourceUnavailableException ex) {
			Throwable cause = ex.getCause();

			String[] ro = ex.getRecoveryOptions();

			// The message-text checks run before the cause checks, so a matching message wins
			// whatever the cause type.
			if (ex.getLocalizedMessage().toUpperCase().contains("NOT RESPONDING") && ro != null && ro[3] != null && ro[3].toUpperCase().contains("HOST SERVERS")) {
				ThrowableDialog.showThrowable(window, rbh.getText("LogonError"), ex.getMessage().toString(), ex);
				return CONNECT_FAILED_SIGNON_SERVER;
			}

			if (ex.getLocalizedMessage().toUpperCase().contains("PASSWORD IS EXPIRED")) {
				setLogonException(ex);
				return CONNECT_USER_EXPIRED;
			}

			// Licensing, host-starting and initial-connect failures all end as CONNECT_CANCELED
			// after a dialog that names the system alias.
			if (cause instanceof PeerNotLicensedException) {
				ThrowableDialog.showThrowable(window, rbh.getText("not_licensed"), rbh.getMsg("not_licensed", conInfo.getSystemAlias()), cause);
				return CONNECT_CANCELED;
			} else if (cause instanceof HostStartingException) {
				ThrowableDialog.showThrowable(window, rbh.getText("host_starting"), rbh.getMsg("host_starting", conInfo.getSystemAlias()), cause);
				return CONNECT_CANCELED;
			} else if (cause instanceof PeerInitialConnectException) {
				ThrowableDialog.showThrowable(window, rbh.getText("host_not_available"), rbh.getMsg("host_not_available", conInfo.getSystemAlias()), cause);
				return CONNECT_CANCELED;
			} else if (cause instanceof PeerConnectException) {
				if (cause.getMessage().toUpperCase().contains("PASSWORD IS EXPIRED")) {
					setLogonException(cause.getCause());
					return CONNECT_USER_EXPIRED;
				} else if (cause instanceof InvalidCredentialsException) {
					if (cause.getMessage().toUpperCase().contains("PASSWORD IS EXPIRED")) {
						setLogonException(cause);
						return CONNECT_USER_EXPIRED;
					} else {
						ThrowableDialog.showThrowable(window, rbh.getText("LogonError"), cause.getMessage(), cause);
					}
				}

				ThrowableDialog.showThrowable(window, rbh.getText("host_not_available"), rbh.getMsg("host_not_available", conInfo.getSystemAlias()), cause);
				return CONNECT_CANCELED;
			} else if (cause instanceof InvalidCredentialsException) {
				if (cause.getMessage().toUpperCase().contains("PASSWORD IS EXPIRED")) {
					setLogonException(cause);
					return CONNECT_USER_EXPIRED;
				} else {
					ThrowableDialog.showThrowable(window, rbh.getText("LogonError"), cause.getMessage(), cause);
				}
			} else if (cause instanceof AS400SecurityException) {
				AS400SecurityException ase = (AS400SecurityException) cause;

				// Return code 7 is handled as an expired password; any other code shows the error
				// and ends as CONNECT_FAILED.
				switch (ase.getReturnCode()) {
				case 7:
					setLogonException(ex);
					return CONNECT_USER_EXPIRED;
				default:
					ThrowableDialog.showThrowable(window, ex.getMessage(), ex);
				}
			} else if (cause instanceof AS400Exception) {
				ThrowableDialog.showThrowable(window, rbh.getText("LogonError"), ex.getMessage(), ex);
				return CONNECT_CANCELED;
			} else {
				// The message returned (or passed into the constructor) should have
				// everything we need, so just show that.
				ThrowableDialog.showThrowable(window, ex.getMessage(), ex);
			}

			return CONNECT_FAILED;
		} catch (RuntimeException ex) {
			Throwable cause = ex.getCause();
			// Matches a RuntimeException that wraps another RuntimeException, whose cause is a
			// ResourceUnavailableException caused by an AS400Exception. That case is shown as a
			// logon error and cancels; every other runtime failure shows a generic error.
			if (cause instanceof RuntimeException && cause.getCause() instanceof ResourceUnavailableException && cause.getCause().getCause() instanceof AS400Exception) {

				Throwable t = cause.getCause();
				ThrowableDialog.showThrowable(window, rbh.getText("LogonError"), t.getMessage(), t);
				return CONNECT_CANCELED;
			} else {
				DspMsgPane.showError(window, ex, rbh.getText("LogonError"));
			}
			return CONNECT_FAILED_NOSHOW;
		} catch (Exception ex) {
			// An AS400SecurityException thrown directly by the validator counts as an expired
			// password, whatever its return code.
			if (ex instanceof AS400SecurityException) {
				setLogonException(ex);
				return CONNECT_USER_EXPIRED;
			} else {
				DspMsgPane.showError(window, ex, rbh.getText("LogonError"));
			}
			return CONNECT_FAILED_NOSHOW;
		}
	}

	private void setLogonException(Throwable expired) {
		reason = expired;
	}

	/**
	 * Returns true at once when already connected, without looking at connectTo. On failure
	 * savedPassword is cleared, so a later password change does not save the new password.
	 */
	@Override
	public boolean connectAndLogIn(Window window, ConnectionInfo connectTo) {
		if (connectedStatus) {
			logger.debug("Running connectAndLogIn when already connected.");
			return true;
		}

		if (connectTo == null) {
			throw new IllegalArgumentException(rbh.getText("missing_connection_info"));
		}

		// Fill in the current connectionInfo object.
		info = connectTo;

		// Remember whether the connection came with a saved password.
		savedPassword = connectTo.getPassword() != null && connectTo.getPassword().trim().length() > 0;

		boolean connected = connectUsingConnectionInfo(window);

		if (!connected) {
			savedPassword = false;
			return connected;
		}

		return true;
	}

}
