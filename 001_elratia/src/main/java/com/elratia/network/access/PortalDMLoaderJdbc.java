/*
 * Builds and registers the JDBC-backed network managers for one library and suffix, and removes
 * them again on unload. loadAll reads a SQL map from the classpath, then constructs each manager
 * in dependency order, passing earlier managers into later constructors. It also pulls a few
 * collaborators from ManagerRegistry, so those must already be registered. Every manager it
 * creates is named, registered and recorded in list, and unloadAll walks that list to remove
 * exactly those names.
 */
package com.elratia.network.access;

import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.as400.dm.OS400ProfileDM;
import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.GenericManagerLoader;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.alert.RecipientAM;
import com.elratia.common.core.dm.RelModDM;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.access.jdbc.HostDMJdbc;
import com.elratia.network.access.jdbc.NodeDMJdbc;
import com.elratia.network.access.jdbc.PacketDMJdbc;
import com.elratia.network.access.jdbc.PacketDistributionDMJdbc;
import com.elratia.network.access.jdbc.PacketElementDMJdbc;
import com.elratia.network.access.jdbc.ProductDefaultsDMJdbc;
import com.elratia.network.access.jdbc.ProductInstanceDMJdbc;
import com.elratia.network.access.jdbc.SNMPSecureTrapRequestDMJdbc;
import com.elratia.network.access.jdbc.SNMPTrapRequestDMJdbc;
import com.elratia.network.access.jdbc.SecuredObjectDMJdbc;
import com.elratia.network.access.jdbc.SecuredObjectHeaderDMJdbc;
import com.elratia.network.access.jdbc.SecuredRoleDMJdbc;
import com.elratia.network.access.jdbc.SecuredUserDMJdbc;
import com.elratia.network.access.jdbc.SecurityAMJdbc;
import com.elratia.network.access.jdbc.SecuritySetupDMJdbc;
import com.elratia.network.access.jdbc.StatusAMJdbc;
import com.elratia.network.access.jdbc.StatusDMJdbc;
import com.elratia.network.access.jdbc.StatusHistoryDMJdbc;
import com.elratia.network.access.jdbc.SystemObjectDMJdbc;
import com.elratia.network.access.jdbc.UserApplicationDMJdbc;
import com.elratia.network.core.dm.CommonAM;
import com.elratia.network.core.dm.SNMPTrapMonitorAM;
import com.elratia.network.core.dm.StatusReplyAM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Library and suffix go to the inherited loader and are read back through getLibrary and
 * getSuffix, so every manager built here shares them.
 */
public class PortalDMLoaderJdbc extends GenericManagerLoader {

	/**
	 * JDBC connection URL handed to every manager constructor in loadAll.
	 */
	private String url;
	/**
	 * Holds the managers this loader created, in creation order. Collaborators fetched from the
	 * registry are not added, so unloadAll leaves them registered.
	 */
	private List<IAbstractManager> list;

	public PortalDMLoaderJdbc(String url, String library, String suffix) {

		super(library, suffix);
		// Rejecting a null url here means loadAll never passes a null URL to the JDBC managers.
		ValidationHelper.checkForNull("DB Url", url);
		this.url = url;
		list = new ArrayList<IAbstractManager>();

	}

	@Override
	public void loadAll() throws ResourceUnavailableException {

		final SQLManagerHelper sqlHelper;
		// Classpath resource path, resolved through this class's class loader; the same string is
		// reported if loading fails.
		String dbmap = "com/elratia/network/access/dbmap.xml";

		try {
			sqlHelper = new SQLManagerHelper(dbmap, true, getClass().getClassLoader());
		} catch (IOException ex) {
			throw new ResourceUnavailableException("Unable to load db map " + dbmap, ex);
		}

		// NodeDM comes first because the status and packet distribution managers take it as a
		// constructor argument.
		NodeDMJdbc nodeDM = new NodeDMJdbc(url, getLibrary(), sqlHelper);
		nodeDM.setName("NETWORK.NodeDM", getSuffix());
		ManagerRegistry.registerManager(nodeDM);
		list.add(nodeDM);

		// Looked up by name only, without the suffix used by the other lookups; the result goes to
		// the next two constructors.
		RecipientAM recipientAM = (RecipientAM) ManagerRegistry.getManager("COMMON.RecipientAM");

		ProductDefaultsDMJdbc productDefaultsDM = new ProductDefaultsDMJdbc(url, getLibrary(), sqlHelper, recipientAM);
		productDefaultsDM.setName("NETWORK.ProductDefaultsDM", getSuffix());
		ManagerRegistry.registerManager(productDefaultsDM);
		list.add(productDefaultsDM);

		UserApplicationDMJdbc userApplicationDM = new UserApplicationDMJdbc(url, getLibrary(), sqlHelper, recipientAM);
		// Named and registered through the inherited helper rather than setName plus
		// registerManager, so its registry name is decided there; it is still recorded in list.
		registerManagerWithSuffix(userApplicationDM);
		list.add(userApplicationDM);

		// Built only after the product defaults, user application and node managers exist, since
		// it takes all three.
		StatusDMJdbc statusMgrDM = new StatusDMJdbc(url, getLibrary(), sqlHelper, productDefaultsDM, userApplicationDM, nodeDM);
		statusMgrDM.setName("NETWORK.StatusDM", getSuffix());
		ManagerRegistry.registerManager(statusMgrDM);
		list.add(statusMgrDM);

		StatusHistoryDMJdbc statusHistoryDM = new StatusHistoryDMJdbc(url, getLibrary(), sqlHelper);
		statusHistoryDM.setName("NETWORK.StatusHistoryDM", getSuffix());
		ManagerRegistry.registerManager(statusHistoryDM);
		list.add(statusHistoryDM);

		// CommonAM must already be registered under this suffix; it is handed to StatusAM below.
		CommonAM commonAM = (CommonAM) ManagerRegistry.getManager("NETWORK.CommonAM", getSuffix());

		// StatusAM takes the status, defaults, history and user application managers, so it is
		// created after all four.
		StatusAMJdbc statusMgrAM = new StatusAMJdbc(url, getLibrary(), sqlHelper, statusMgrDM, productDefaultsDM, statusHistoryDM, userApplicationDM, commonAM);
		statusMgrAM.setName("NETWORK.StatusAM", getSuffix());
		ManagerRegistry.registerManager(statusMgrAM);
		list.add(statusMgrAM);

		StatusReplyAM statusReplyAM = (StatusReplyAM) ManagerRegistry.getManager("NETWORK.StatusReplyAM", getSuffix());
		// StatusReplyAM is supplied by setter after construction, and it is taken from the
		// registry instead of being created here.
		statusMgrAM.setStatusReplyAM(statusReplyAM);

		HostDMJdbc hostDM = new HostDMJdbc(url, getLibrary(), sqlHelper);
		hostDM.setName("NETWORK.HostDM", getSuffix());
		ManagerRegistry.registerManager(hostDM);
		list.add(hostDM);

		SystemObjectDMJdbc systemObjectDM = new SystemObjectDMJdbc(url, getLibrary(), sqlHelper);
		systemObjectDM.setName("NETWORK.SystemObjectDM", getSuffix());
		ManagerRegistry.registerManager(systemObjectDM);
		list.add(systemObjectDM);

		ProductInstanceDMJdbc productInstanceDM = new ProductInstanceDMJdbc(url, getLibrary(), sqlHelper);
		productInstanceDM.setName("NETWORK.ProductInstanceDM", getSuffix());
		ManagerRegistry.registerManager(productInstanceDM);
		list.add(productInstanceDM);

		// PacketDM cannot be passed yet because its own constructor needs this manager. The link
		// is completed by setPacketDM further down.
		PacketDistributionDMJdbc packetDistDM = new PacketDistributionDMJdbc(url, getLibrary(), sqlHelper, productInstanceDM, nodeDM, productDefaultsDM);
		packetDistDM.setName("NETWORK.PacketDistributionDM", getSuffix());
		ManagerRegistry.registerManager(packetDistDM);
		list.add(packetDistDM);

		PacketElementDMJdbc packetElementDM = new PacketElementDMJdbc(url, getLibrary(), sqlHelper);
		packetElementDM.setName("NETWORK.PacketElementDM", getSuffix());
		ManagerRegistry.registerManager(packetElementDM);
		list.add(packetElementDM);

		// Needs both the packet element and distribution managers, which is why it follows them.
		PacketDMJdbc packetDM = new PacketDMJdbc(url, getLibrary(), sqlHelper, packetElementDM, packetDistDM);
		packetDM.setName("NETWORK.PacketDM", getSuffix());
		ManagerRegistry.registerManager(packetDM);
		list.add(packetDM);

		SecuredRoleDMJdbc securedRoleDM = new SecuredRoleDMJdbc(url, getLibrary(), sqlHelper);
		securedRoleDM.setName("NETWORK.SecuredRoleDM", getSuffix());
		ManagerRegistry.registerManager(securedRoleDM);
		list.add(securedRoleDM);

		SecuredObjectHeaderDMJdbc securedObjectHeaderDM = new SecuredObjectHeaderDMJdbc(url, getLibrary(), sqlHelper);
		securedObjectHeaderDM.setName("NETWORK.SecuredObjectHeaderDM", getSuffix());
		ManagerRegistry.registerManager(securedObjectHeaderDM);
		list.add(securedObjectHeaderDM);

		// Depends on the header manager created just above.
		SecuredObjectDMJdbc securedObjectDM = new SecuredObjectDMJdbc(url, getLibrary(), sqlHelper, securedObjectHeaderDM);
		securedObjectDM.setName("NETWORK.SecuredObjectDM", getSuffix());
		ManagerRegistry.registerManager(securedObjectDM);
		list.add(securedObjectDM);

		SecuritySetupDMJdbc securitySetupDM = new SecuritySetupDMJdbc(url, getLibrary(), sqlHelper);
		securitySetupDM.setName("NETWORK.SecuritySetupDM", getSuffix());
		ManagerRegistry.registerManager(securitySetupDM);
		list.add(securitySetupDM);

		SecuredUserDMJdbc securedUserDM = new SecuredUserDMJdbc(url, getLibrary(), sqlHelper);
		securedUserDM.setName("NETWORK.SecuredUserDM", getSuffix());
		ManagerRegistry.registerManager(securedUserDM);
		list.add(securedUserDM);

		// This lookup uses getManagerOrFail, unlike the plain getManager calls above. If it
		// throws, the managers already registered stay in the registry and in list, so unloadAll
		// can still remove them.
		OS400ProfileDM os400ProfileDM = (OS400ProfileDM) ManagerRegistry.getManagerOrFail("COMMON.OS400ProfileDM", getSuffix());
		// Created after all the security managers, since it takes the setup, role, user, header
		// and object managers plus the profile manager.
		SecurityAMJdbc securityAM = new SecurityAMJdbc(url, getLibrary(), sqlHelper, securitySetupDM, securedRoleDM, securedUserDM, securedObjectHeaderDM, securedObjectDM, os400ProfileDM);
		securityAM.setName("NETWORK.SecurityAM", getSuffix());
		ManagerRegistry.registerManager(securityAM);
		list.add(securityAM);


		// Closes the cycle between PacketDM and PacketDistributionDM now that both exist.
		packetDistDM.setPacketDM(packetDM);

		SNMPTrapRequestDMJdbc snapMgr = new SNMPTrapRequestDMJdbc(url, getLibrary(), sqlHelper);
		snapMgr.setName("NETWORK.SNMPTrapRequestDM", getSuffix());
		ManagerRegistry.registerManager(snapMgr);
		list.add(snapMgr);

		SNMPSecureTrapRequestDMJdbc snapSecureMgr = new SNMPSecureTrapRequestDMJdbc(url, getLibrary(), sqlHelper);
		snapSecureMgr.setName("NETWORK.SNMPSecureTrapRequestDM", getSuffix());
		ManagerRegistry.registerManager(snapSecureMgr);
		list.add(snapSecureMgr);

		// Fake Network.SNMPTrapMonitorAM...
		MySNMPTrapMonitorAM fakeMgr = new MySNMPTrapMonitorAM();
		fakeMgr.setName("NETWORK.SNMPTrapMonitorAM", getSuffix());
		ManagerRegistry.registerManager(fakeMgr);
		list.add(fakeMgr);

	}

	/**
	 * Returns the interface version to be used by Network.
	 * 
	 * @return the interface version for Network
	 * @throws ResourceUnavailableException
	 *             - if anything prevents NETWORK from getting it's version.
	 */
	@Override
	protected RelMod retrieveInterfaceVersion() throws ResourceUnavailableException {

		RelModDM relModDM = null;

		// Lookup and call are wrapped separately so the exception message shows whether RelModDM
		// could not be obtained or the version query itself failed.
		try {
			relModDM = (RelModDM) ManagerRegistry.getManagerOrFail("NETWORK.RelModDM", getSuffix());
		} catch (Exception ex) {
			String errorText = "Unable to create an instance of RelModDM";
			throw new ResourceUnavailableException(errorText, ex);
		}

		try {
			return relModDM.retrieveInterfaceVersion();
		} catch (Exception ex) {
			String errorText = "Error retrieving interface version for NETWORK";
			throw new ResourceUnavailableException(errorText, ex);
		}
	}

	@Override
	public void unloadAll() {

		// Removal goes by name, the same name each manager was given before it was registered.
		for (Iterator<IAbstractManager> iterator = list.iterator(); iterator.hasNext();) {
			IAbstractManager manager = iterator.next();
			ManagerRegistry.removeManager(manager.getName());
		}

		// Clearing the list keeps a repeated unloadAll from removing the same names again.
		list.clear();

	}

	/**
	 * Inner no-op implementation of SNMPTrapMonitorAM. It is registered under the
	 * SNMPTrapMonitorAM name, so a lookup of that name finds a manager whose wakeup does nothing.
	 */
	class MySNMPTrapMonitorAM extends AbstractManager implements SNMPTrapMonitorAM {

		@Override
		public void wakeup() {
			// Do nothing;
		}

	}

}
