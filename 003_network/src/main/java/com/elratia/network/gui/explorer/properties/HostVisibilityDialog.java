/*
 * Runs a modal dialog that creates or edits one host visibility entry: an address, a port and an
 * include-nodes flag. The constructor builds a blank entry when none is given, then `jbInit` lays
 * out the controls and `initData` fills them from the entry. Verify and OK both run their work
 * through `suspendAndRun` and both call `validateAddress`, which also writes the address into the
 * shared entry. OK then writes the port, the flag and the resolved addresses into that same entry
 * and hands new entries to the parent panel. Cancel only sets a flag that callers read through
 * `isCancel`.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.dm.IPeerInfoManager;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.dm.HostVisibilityAM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.NETHelpManager;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostVisibilityDialog extends HSJDialog {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostVisibilityDialog.class.getName());
	private static Logger logger = LogManager.getLogger(HostVisibilityDialog.class);
	private JLabel addressLabel = new JLabel(rbh.getStdMsg("address_noun") + ":");
	private JLabel portLabel = new JLabel(rbh.getStdMsg("port_noun") + ":");
	private RestrictedInputTextField addressTextField = new RestrictedInputTextField(128,
	false, RestrictedInputTextField.FORCE_UPPERCASE);
    /**
     * The default 7474 matches the fallback in `initData`, and the range 1025 to 65535 matches the
     * range `verifyPeer` enforces.
     */
    private NumberSpinner portSpinner = new NumberSpinner(rbh.getStdMsg("port_noun"), 7474L, 1025L, 65535L, 1L, true);
	private JButton verifyButton = new JButton(rbh.getStdMsg("verify_verb"));
	private JButton okButton = new JButton(rbh.getStdMsg("ok_verb"));
	private JButton cancelButton = new JButton(rbh.getStdMsg("cancel_verb"));
	private JCheckBox includeNodesCheckBox = new JCheckBox(rbh.getStdMsg("include_nodes"));
	private JLabel statusLabel = new JLabel(rbh.getStdMsg("status") + ":");
	private DataLabel statusTextField = new DataLabel();
	private JPanel addressPortPanel = new JPanel();
	private JPanel okCancelPanel = new JPanel();
	/**
	 * The entry being edited; OK and `validateAddress` write into this object directly rather than
	 * into a copy.
	 */
	private HostVisibilityStatus hostVisibilityStatus;
	private BasicIdentifier routingID;
	private HostPropertiesPanel parentPanel;
	private FlowLayout flowLayout1 = new FlowLayout();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private boolean readOnly;
	/**
	 * Must be set before `jbInit` runs, because `jbInit` locks the address and port for existing
	 * entries.
	 */
	private boolean isNew = false;
    /**
     * Set only by the cancel button and never reset, so it stays true once cancel has been
     * pressed.
     */
    private boolean cancel=false;
	

	/**
	 * Creates a HostVisibilityDialog with the specified parent, status, and mode.
	 * 
	 * @param parent The parent Dialog.
	 * @param parentPanel The HostPropertiesPanel that this dialog is a child of.
	 * @param hostVisibilityStatus The host visibility status (if null, this indicates a new entry).
	 * @param routingID A RoutingID for connecting to remote peers.
	 * @param readOnly Whether this is a view-only dialog (false=edit mode, true=view mode).
	 */
	public HostVisibilityDialog(Dialog parent, HostPropertiesPanel parentPanel, HostVisibilityStatus hostVisibilityStatus,
								BasicIdentifier routingID, boolean readOnly) {
		super(parent, true);

		this.parentPanel = parentPanel;

		// A null status means a new entry, so a blank one with unknown status and no known
		// addresses is used instead.
		if (hostVisibilityStatus == null) {
			hostVisibilityStatus = new HostVisibilityStatus(new HostVisibility(), HostVisibilityStatus.STATUS_UNKNOWN,
															null);
			isNew = true;
		}
		this.hostVisibilityStatus = hostVisibilityStatus;

		this.routingID = routingID;
		this.readOnly = readOnly;

		// A layout failure is only logged at debug level, and construction carries on with
		// whatever was built.
		try {
			jbInit();
		} catch (Exception e) {
			logger.debug("Error creating dialog.", e);
		}

		if (readOnly) {
			setDialogToReadOnlyMode(okButton, cancelButton);
		}

		// Runs after `jbInit` has registered the document listener, so setting the address text
		// here also updates the verify button.
		initData();
	}

	/**
	 * Builds the dialog's components and layout.
	 */
	private void jbInit() {
		// Re-evaluates the verify button on every edit, keeping it disabled while the address is
		// empty.
		addressTextField.getDocument().addDocumentListener(new AddressPortPropertiesDocumentListener());
		// Shows the port with at least four digits.
		portSpinner.setNumberFormat(new DecimalFormat("0000"));

		setResizable(false);
		setTitle(rbh.getText("title"));
		getContentPane().setLayout(gridBagLayout1);
		okCancelPanel.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		flowLayout1.setHgap(6);
		flowLayout1.setVgap(6);
		addressPortPanel.setLayout(gridBagLayout2);
		addressTextField.setColumns(25);
		addressPortPanel.add(addressLabel,
							 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
													GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		addressPortPanel.add(addressTextField,
							 new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
													GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		addressPortPanel.add(portLabel,
							 new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
													GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		addressPortPanel.add(portSpinner,
							 new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
													GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		addressPortPanel.add(verifyButton,
                             new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        // Sits in grid row 3 below the status row, even though it is added before the status
        // controls; the grid positions decide the order.
        addressPortPanel.add(includeNodesCheckBox,
							new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
												   GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		addressPortPanel.add(statusLabel,
                             new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE, new Insets(6,6,6,6), 0, 0));
        addressPortPanel.add(statusTextField,
                             new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE, new Insets(6,6,6,6), 0, 0));
		okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					okButton_actionPerformed(e);
				}
			});
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelButton_actionPerformed(e);
				}
			});
		verifyButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					verifyButton_actionPerformed(e);
				}
			});
		setDefaultButton(okButton);
		setCancelButton(cancelButton);
		okCancelPanel.add(okButton);
		okCancelPanel.add(cancelButton);
		getContentPane().add(addressPortPanel,
							 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
													GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 0));
		getContentPane().add(okCancelPanel,
							 new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
													GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		setDefaultHelp(NETHelpManager.NET_HOST_VISIBILITY);
		// For an existing entry only the include-nodes flag stays editable; the address and port
		// identify the entry.
		if (!isNew) {
			addressTextField.setEditable(false);
            portSpinner.setEnabled(false);
		}
	}

	private void initData() {
		addressTextField.setText(hostVisibilityStatus.getHostVisibility().getHostAddress());
		int port = hostVisibilityStatus.getHostVisibility().getHostPort();
		// A stored port of 0 is treated as unset and shown as 7474.
		if (port == 0) {
			port = 7474;
		}
        portSpinner.setValue(port);
		includeNodesCheckBox.setSelected(hostVisibilityStatus.getHostVisibility().getIncludeNodes());
		statusTextField.setText(hostVisibilityStatus.getStatus());
		// In read-only mode the verify button is left as `setDialogToReadOnlyMode` set it.
		if (!readOnly) {
			verifyButton.setEnabled(addressTextField.getText().length() > 0);
		}
	}

	void cancelButton_actionPerformed(ActionEvent e) {
        cancel = true;
		// Closes the modal dialog, so the code that opened it continues and can check `isCancel`.
		hide();
	}

	void verifyButton_actionPerformed(ActionEvent e) {
		// The address is read on the event thread before the background work starts, but the port
		// and checkbox are read later, inside `construct`.
		final String address = addressTextField.getText();
		suspendAndRun(new SwingWorkerTarget() {
                    @Override
					public void construct() {
						try {
							// Validate the address first.
							validateAddress(address);
						} catch (NullPointerException ex) {
                            String logmsg = "The host does not support this function.\n\nUpgrade the Host.";
                            logger.debug(logmsg, ex);
                            throw new UnsupportedOperationException(rbh.getText("the_host_does_not_support_this_function"));
                        } catch (IllegalArgumentException ex) {
							// Covers both a host that resolves to itself and a failed current-host
							// lookup; the rest of the check is skipped.
							ThrowableDialog.showThrowable(HostVisibilityDialog.this, rbh.getText("invalid_host_address") + ex
														  .getLocalizedMessage(), ex);
							return;
						} catch (Exception ex) {
							ThrowableDialog.showThrowable(HostVisibilityDialog.this,
							rbh.getText("cannot_verify_host"),
							rbh.getText("the_address") + address + rbh.getText("could_not_be_verified"), ex);
							return;
						}

						// Builds a fresh object, so the port and flag of the edited entry stay
						// unchanged by verify, although `validateAddress` has already stored the
						// address in it.
						HostVisibility hostVisibility = new HostVisibility();
						hostVisibility.setHostAddress(address);
						hostVisibility.setHostPort(portSpinner.getValueAsInt());
						hostVisibility.setIncludeNodes(includeNodesCheckBox.isSelected());

						verifyPeer(hostVisibility);
					}
				});
	}

	void okButton_actionPerformed(ActionEvent e) {
		suspendAndRun(new SwingWorkerTarget() {
                    @Override
					public void construct() {
						// Holds the message for the step in progress, so any later failure is
						// reported against that step; for example, a bad port leaves it at
						// `invalid_host_port`.
						String what = null;

						try {
							// Rejects a null or blank address before any other check, and shows a
							// dedicated message for it.
							ValidationHelper.validateReqFieldForNullAndBlank("Host Address", addressTextField.getText());
						} catch (Exception ex) {
							ThrowableDialog.showThrowable(HostVisibilityDialog.this,
							rbh.getText("host_address_is_required"), ex);
							return;
						}

						try {
							final String address = addressTextField.getText();

							what = rbh.getText("invalid_host_address");
							// Validate the address first.
							validateAddress(address);

							what = rbh.getText("invalid_host_port");
							hostVisibilityStatus.getHostVisibility().setHostPort(portSpinner.getValueAsInt());
	                 
							what = rbh.getText("unable_to_include_node");
							hostVisibilityStatus.getHostVisibility()
							.setIncludeNodes(includeNodesCheckBox.isSelected());

							// Determine the list of addresses that map to the hostname that was entered.
							String[] knownAddresses = null;
							try {
								// A failed lookup is only logged: `knownAddresses` stays null and
								// is stored as null.
								INetworkHostInfoManager him =
									(INetworkHostInfoManager)ManagerRegistry.getManagerStartsWith(
										routingID, "COMMON.NetworkHostInfoManager");
								knownAddresses = him.getAddressesForHostname(address);
							} catch (Exception ex) {
								logger.debug("Could not determine the list of addresses for the host name" + address, ex);
							}
							hostVisibilityStatus.setKnownAddresses(knownAddresses);

							// Only new entries are passed to the parent panel; existing ones
							// change only through the shared object already edited above.
							if (isNew) {
								what = rbh.getText("unable_to_add_host_visibility");
								parentPanel.addHostVisibilityStatus(hostVisibilityStatus);
							}

							// Reached only when every step succeeded; each failure path leaves the
							// dialog open so the user can correct the input.
							hide();
						} catch (ExistsAlreadyException ex) {
							// The exception's own message, when present, replaces the step
							// message.
							if (ex.getLocalizedMessage() != null) {
								what = ex.getLocalizedMessage();
							}
							ThrowableDialog.showThrowable(HostVisibilityDialog.this, what, ex);
						} catch (IllegalArgumentException ex) {
							// Joins the step message and the cause on separate lines, for example
							// the invalid-address text followed by the message that the host
							// cannot be visible to itself.
							ThrowableDialog.showThrowable(HostVisibilityDialog.this, what + "\n" + ex
														  .getLocalizedMessage(), ex);
						} catch (Exception ex) {
							ThrowableDialog.showThrowable(HostVisibilityDialog.this, what, ex);
						}
					}
				});
	}

	/**
	 * Fails when the address names the host being edited, and stores the address in the entry only
	 * after that check passes.
	 */
	private void validateAddress(String address) throws IllegalArgumentException {
		boolean isCurrentHost = true;
		try {
			isCurrentHost = parentPanel.isCurrentHost(address);
		} catch (UnsupportedOperationException ex) {
            // Rethrown unchanged so callers can tell an unsupported host apart from a failed
            // lookup.
            throw ex;
        } catch (Exception ex) {
            String errmsg = "Failed to see if this is the current Host.";
            logger.debug(errmsg, ex);
            isCurrentHost = false;
            // Any other lookup failure becomes an IllegalArgumentException with a localized
            // message, so callers handle it like an invalid address.
            throw new IllegalArgumentException(rbh.getText("failed_to_see_if_this"));
        }
		if (isCurrentHost) {
			throw new IllegalArgumentException(rbh.getText("the_host_cannot_be_visible_to_itself"));
		}
		hostVisibilityStatus.getHostVisibility().setHostAddress(address);
	}

	/**
	 * Checks the input locally first, then asks the host visibility manager whether the peer is
	 * valid and reports the outcome in a message box over the parent window.
	 */
	private void verifyPeer(HostVisibility hostVisibility) {
		String address = hostVisibility.getHostAddress();
		int port = hostVisibility.getHostPort();

		IPeerInfoManager mgr = (IPeerInfoManager)ManagerRegistry.getManagerStartsWith(routingID,
																						  "PEER.PeerInfoManager");

		// An empty address produces an information message and no remote call.
		if (address.length() == 0) {
			JOptionPane.showMessageDialog(getParent(), rbh.getStdMsg("address_empty_error"), rbh.getStdMsg("host_validation"),
										  JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// For example, port 80 fails here, and the message shows the bounds 1025 and 65535.
		if (port < 1025 || port > 65535) // Not valid.
		{
			JOptionPane.showMessageDialog(getParent(), rbh.getMsg("bad_port",
																					 Integer.toString(1025),
																					 Integer.toString(65535)),
										  rbh.getStdMsg("host_validation"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Check with peer.
		boolean isValid = false;
		HostVisibilityAM hostVisibilityAM = NetworkMRHelper.getHostVisibilityAM(routingID);
		try {
			// Any exception from the check is logged and counts as invalid, so the user sees the
			// warning rather than an error.
			isValid = hostVisibilityAM.isValid(hostVisibility);
		} catch (Exception ex) {
            logger.debug("Error validating Host Visibility", ex);
		}

		if (isValid) {
			JOptionPane.showMessageDialog(getParent(), rbh.getStdMsg("host_validation_ok", address, String
																	  .valueOf(port)), rbh.getStdMsg("host_validation"),
										  JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(getParent(), rbh.getStdMsg("host_validation_error", address, String
																	  .valueOf(port)), rbh.getStdMsg("host_validation"),
										  JOptionPane.WARNING_MESSAGE);
		}
		return;
	}
    /**
     * Returns true only after the cancel button was used; closing through OK leaves it false.
     */
    public boolean isCancel() {
        return cancel;
    }
    
	/**
	 * Routes every kind of document change to the same check, so the verify button follows the
	 * address text whether it is typed, pasted or deleted.
	 */
	private class AddressPortPropertiesDocumentListener implements DocumentListener {

		AddressPortPropertiesDocumentListener() {
			super();
		}

        @Override
		public void changedUpdate(DocumentEvent documentEvent) {
			enableVerifyButton();
		}

        @Override
		public void insertUpdate(DocumentEvent documentEvent) {
			enableVerifyButton();
		}

        @Override
		public void removeUpdate(DocumentEvent documentEvent) {
			enableVerifyButton();
		}

		void enableVerifyButton() {
			if (!readOnly) {
				verifyButton.setEnabled(addressTextField.getText().length() > 0);
			}
		}
	}
}
