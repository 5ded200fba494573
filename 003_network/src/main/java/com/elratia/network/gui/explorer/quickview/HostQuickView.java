/*
 * Fills a HostNodePanel with one host's details. loadData reads the node's load key as
 * ConnectionInfo, and when an identifier is present it fetches the host, its system object and its
 * product instance through NetworkMRHelper. The values are then passed as strings to
 * HostNodePanel's all-String setValues. If there is no identifier or loading fails, the panel
 * shows the connection's system alias with not-connected placeholders in the other fields.
 */
package com.elratia.network.gui.explorer.quickview;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.QuickViewable;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.HostAM;
import com.elratia.network.core.dm.NetworkMRHelper;

import java.awt.BorderLayout;
import java.lang.reflect.UndeclaredThrowableException;

import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostQuickView extends JPanel implements QuickViewable {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostQuickView.class.getName());
	
	private static final Logger logger = LogManager.getLogger(HostQuickView.class);

	/**
	 * These texts are resolved from the resource bundle once, when the class loads.
	 */
	private static final String HOST_NOT_CONNECTED_MESSAGE = "-- " + rbh.getStdMsg("not_connected")+ " --";
	private static final String STATUS_ONLINE = rbh.getStdMsg("online");
	private static final String STATUS_UNKNOWN = rbh.getStdMsg("unknown");
	private static final String STATUS_VALID = rbh.getStdMsg("valid_noun");

	private HostNodePanel realPanel = new HostNodePanel();

	public HostQuickView() {
		jbInit();
	}

	private void jbInit() {
		setLayout(new BorderLayout());
		add(this.realPanel, BorderLayout.CENTER);
	}

	public void loadData(ExplorerNode exNode, BasicIdentifier id) {
		// The connection info is used only in the fallback branches, for the alias and system
		// name.
		ConnectionInfo info = (ConnectionInfo) exNode.getLoadKey();
		// The license text stays as the not-connected message unless the license check is reached,
		// so a failure in the host lookup shows that message in the license field too.
		String hostLicense = HOST_NOT_CONNECTED_MESSAGE;
		if (id!=null) {
			try {
				Host host = NetworkMRHelper.getHostDM(id).get((ProductIID) id);

				String hostName = host.getAliasName();
				// An empty alias falls back to the host name; a null alias throws
				// NullPointerException, which the generic catch below turns into the fallback
				// display.
				if (hostName.isEmpty()) {
					hostName = host.getName();
				}

				HostAM hostAM = NetworkMRHelper.getHostAM(host.getIdentifier());
				try {
					// A successful check marks the license valid; either failure marks it unknown,
					// and loading continues.
					hostAM.checkHostLicense();
					hostLicense = STATUS_VALID;
				} catch (ResourceUnavailableException ex) {
					hostLicense = STATUS_UNKNOWN;
				} catch (ActionFailedException ex) {
					hostLicense = STATUS_UNKNOWN;
				}

				SystemObject system = NetworkMRHelper.getSystemObjectDM(id).get(new SystemIID(host.getSystemIID()));

				ProductInstance productInstance = NetworkMRHelper.getProductInstanceDM(id).get(host.getProductIID());

				// The time zone is passed as a plain Integer.toString, so 100 shows as "100", not
				// the "+01:00" that HostNodePanel's int overload would format. The status is
				// always online on this path.
				this.realPanel.setValues(hostName, host.getDescription(), system.getAddress(), Integer.toString(host.getPort()), Integer.toString(host.getNotifyPort()),
						Integer.toString(host.getTimeZone()), STATUS_ONLINE, productInstance.getRelmod(), hostLicense);
			} catch (UndeclaredThrowableException ex) {
				// UndeclaredThrowableException is logged at warn and every other exception at
				// debug; both show the same fallback, keeping whatever license text was reached.
				logger.warn("Host object couldn't be loaded for quick view.", ex);
				this.realPanel.setValues(info.getSystemAlias(), HOST_NOT_CONNECTED_MESSAGE, HOST_NOT_CONNECTED_MESSAGE, HOST_NOT_CONNECTED_MESSAGE, HOST_NOT_CONNECTED_MESSAGE,
						HOST_NOT_CONNECTED_MESSAGE, HOST_NOT_CONNECTED_MESSAGE, HOST_NOT_CONNECTED_MESSAGE, hostLicense);
			} catch (Exception ex) {
				logger.debug("Host object couldn't be loaded for quick view.", ex);
				this.realPanel.setValues(info.getSystemAlias(), HOST_NOT_CONNECTED_MESSAGE, HOST_NOT_CONNECTED_MESSAGE, HOST_NOT_CONNECTED_MESSAGE, HOST_NOT_CONNECTED_MESSAGE,
						HOST_NOT_CONNECTED_MESSAGE, HOST_NOT_CONNECTED_MESSAGE, HOST_NOT_CONNECTED_MESSAGE, hostLicense);
			}
		} else {
			// With no identifier, the address field shows the connection's system name.
			this.realPanel.setValues(info.getSystemAlias(), HOST_NOT_CONNECTED_MESSAGE, info.getSystemName(), HOST_NOT_CONNECTED_MESSAGE, HOST_NOT_CONNECTED_MESSAGE,
					HOST_NOT_CONNECTED_MESSAGE, HOST_NOT_CONNECTED_MESSAGE, HOST_NOT_CONNECTED_MESSAGE, hostLicense);
		}
	}

}
