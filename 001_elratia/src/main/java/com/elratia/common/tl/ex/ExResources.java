package com.elratia.common.tl.ex;

import java.util.ListResourceBundle;

/**
 * English texts of the transport layer's exceptions: the recovery options they offer. Each key is the
 * class name, _msg_, then the short key the class asks for.
 */
public class ExResources extends ListResourceBundle {

	/**
	 * Only the UnknownPeerException texts have placeholders. In config_hosts {1} comes before {0},
	 * but MessageFormat fills by index, so callers pass the arguments in index order. If an
	 * apostrophe is added to a text with placeholders, write it as ''.
	 */
	private final static Object[][] contents = new String[][] {
			{ "PeerInitialConnectException_msg_verify_addr_port", "Verify the address and port of the remote peer." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "PeerInitialConnectException_msg_verify_remote_peer_running", "Verify that the remote peer is running." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "PeerInitialConnectException_msg_verify_firewall_blocking", //$NON-NLS-1$
					"Verify that no firewall blocks the connection to the remote peer." }, //$NON-NLS-1$
			{ "SocketInUseException_msg_end_process_using_port", "End the process that uses the port." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "SocketInUseException_msg_verify_dup_instance", "Verify that this program is not already running." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "SocketInUseException_msg_use_diff_port", "Configure a different port." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "SocketStartupException_msg_verify_port_not_used", "Verify that no other program uses the port." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "SocketStartupException_msg_verify_user_auth", "Verify that the user is allowed to open the port." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "SocketStartupException_msg_verify_firewall", "Verify that the firewall allows the port." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "UnknownPeerException_msg_consult_network_admin", //$NON-NLS-1$
					"Ask your network administrator how {0} can be reached." }, //$NON-NLS-1$
			{ "UnknownPeerException_msg_config_hosts", //$NON-NLS-1$
					"Add {1} to the hosts file or the name server used by {0}." }, //$NON-NLS-1$
			{ "UnknownPeerException_msg_use_numeric_address", "Use the numeric IP address of the remote peer." }, //$NON-NLS-1$ //$NON-NLS-2$
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
