/*
 * Creates the AS/400-backed network managers for one library and suffix, registers each with the
 * suffix appended to its name, and removes them again on unload. loadAll constructs them in a
 * fixed sequence, and no manager is passed to another's constructor. Each one goes through
 * registerManager, which renames it, registers it and records it in list, and unloadAll later
 * walks that list.
 */
package com.elratia.network.access;

import com.elratia.common.as400.access.RelModDMAS400;
import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.AbstractManagerLoader;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.access.as400.CommonAMAS400;
import com.elratia.network.access.as400.NetworkConsoleReplyDMAS400;
import com.elratia.network.access.as400.NetworkDateDMAS400;
import com.elratia.network.access.as400.ReportAMAS400;
import com.elratia.network.access.as400.SendMessageAMAS400;
import com.elratia.network.access.as400.StatusAcknowledgeAMAS400;
import com.elratia.network.access.as400.StatusDeleteDMAS400;
import com.elratia.network.access.as400.StatusEscalationDMAS400;
import com.elratia.network.access.as400.StatusReplyAMAS400;
import com.elratia.network.access.as400.ValidateHostAMAS400;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PortalDMLoaderOS400 extends AbstractManagerLoader {

	private String pool;
	/**
	 * Passed to most manager constructors in loadAll.
	 */
	private String library;
	/**
	 * Passed to every manager constructor and appended to every registered name.
	 */
	private String suffix;
	/**
	 * Every manager created by loadAll, in registration order, kept so unloadAll can remove them.
	 */
	private List<IAbstractManager> list;

	public PortalDMLoaderOS400(String pool, String library, String suffix) {

		// All three arguments are checked for null before any field is set.
		ValidationHelper.checkForNull("Pool Name", pool);
		this.pool = pool;

		ValidationHelper.checkForNull("Library", library);
		this.library = library;

		ValidationHelper.checkForNull("Suffix", suffix);
		this.suffix = suffix;

		list = new ArrayList<IAbstractManager>();

	}


	@Override
	public void loadAll() throws ResourceUnavailableException {

		// Any failure, including one from a constructor, is rethrown as
		// ResourceUnavailableException. Managers registered before it stay registered and listed.
		try {
		
			// RelModDM is created first and takes three extra string arguments, unlike the others,
			// which take only suffix and library.
			RelModDMAS400 relModDM = new RelModDMAS400(this.library, this.suffix, "NETRELMOD", "NETIVER", "NETWORK.RelModDM");
			registerManager(relModDM);
			
			ValidateHostAMAS400 validateHostDM = new ValidateHostAMAS400(this.suffix, this.library);
			registerManager(validateHostDM);
			
			NetworkConsoleReplyDMAS400 networkConsoleReplyManager = new NetworkConsoleReplyDMAS400(this.suffix, this.library);
			registerManager(networkConsoleReplyManager);
			
			NetworkDateDMAS400 networkDateManager = new NetworkDateDMAS400(this.suffix, this.library);
			registerManager(networkDateManager);
			
			// ReportAM takes only the suffix, not the library.
			ReportAMAS400 reportAM = new ReportAMAS400(this.suffix);
			registerManager(reportAM);
		
			SendMessageAMAS400 messageAM = new SendMessageAMAS400(this.suffix, this.library);
			registerManager(messageAM);
			
			StatusAcknowledgeAMAS400 statusAcknowledgeAM = new StatusAcknowledgeAMAS400(this.suffix, this.library);
			registerManager(statusAcknowledgeAM);
			
			StatusEscalationDMAS400 statusEscalationDM = new StatusEscalationDMAS400(this.suffix, this.library);
			registerManager(statusEscalationDM);
			
			StatusDeleteDMAS400 statusDeleteDM = new StatusDeleteDMAS400(this.suffix, this.library);
			registerManager(statusDeleteDM);
			
			StatusReplyAMAS400 statusReplyAM = new StatusReplyAMAS400(this.suffix, this.library);
			registerManager(statusReplyAM);
			
			CommonAMAS400 commonAM = new CommonAMAS400(this.suffix, this.library);
			registerManager(commonAM);

		} catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to start up Network OS400 managers", ex);
		}

	}

	/**
	 * Example: a manager named NETWORK.StatusReplyAM with suffix PROD is registered as
	 * NETWORK.StatusReplyAM.PROD. The suffix is appended once per call, so each manager must pass
	 * through here only once.
	 */
	private void registerManager(AbstractManager manager) {

		manager.setName(manager.getName() + "." + suffix);
		ManagerRegistry.registerManager(manager);
		list.add(manager);

	}

	@Override
	public void unloadAll() {

		// Each entry is removed under its suffixed name. The list is then cleared so a second
		// unload finds nothing to remove.
		for (Iterator<IAbstractManager> iterator = list.iterator(); iterator.hasNext();) {
			IAbstractManager manager = iterator.next();
			ManagerRegistry.removeManager(manager.getName());
		}

		list.clear();

	}

}
