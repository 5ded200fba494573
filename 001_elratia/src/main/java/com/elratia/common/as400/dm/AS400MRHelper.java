package com.elratia.common.as400.dm;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.dm.IUserListManager;

/**
 * Static lookups of the IBM i managers registered in the ManagerRegistry by CommonPCMLLoader. The
 * identifier routes the lookup to the host or node whose managers are wanted; the name prefix is the
 * name the manager registers under.
 */
public class AS400MRHelper {

	/**
	 * Only static lookups are offered, so no instances are made.
	 */
	private AS400MRHelper() {
	}

	public static OS400SupportDM getOS400SupportDM(BasicIdentifier ident) {
		// If the registry returns null, the cast passes it on as null. A manager of another type
		// under this prefix throws ClassCastException.
		return (OS400SupportDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.OS400SupportDM");
	}

	public static OS400ProductLicenseDM getOS400ProductLicenseDM(BasicIdentifier ident) {
		return (OS400ProductLicenseDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.OS400ProductLicenseDM");
	}

	public static SoftCmdLicenseDM getSoftCmdLicenseDM(BasicIdentifier ident) {
		return (SoftCmdLicenseDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.SoftCmdLicenseDM");
	}

	public static LicensedProductDM getLicensedProductDM(BasicIdentifier ident) {
		return (LicensedProductDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.LicensedProductDM");
	}

	public static OS400JobDM getOS400JobDM(BasicIdentifier ident) {
		return (OS400JobDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.OS400JobDM");
	}

	public static OS400JobAM getOS400JobAM(BasicIdentifier ident) {
		return (OS400JobAM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.OS400JobAM");
	}

	public static OS400MessageDM getOS400MessageDM(BasicIdentifier ident) {
		return (OS400MessageDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.OS400MessageDM");
	}

	public static OS400UtilitiesAM getOS400UtilitiesAM(BasicIdentifier ident) {
		return (OS400UtilitiesAM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.OS400UtilitiesAM");
	}

	/**
	 * The IFS file manager registers as "COMMON.IFSFileManager." plus its pool name.
	 */
	public static IIFSFileManager getIIFSFileManager(BasicIdentifier ident) {
		// No pool name is passed, so this lookup matches any pool's registration by the shared
		// prefix.
		return (IIFSFileManager) ManagerRegistry.getManagerStartsWith(ident, "COMMON.IFSFileManager");
	}

	/**
	 * The misspelt name is the one the callers use.
	 */
	public static ISystemValueManager getSystemValueManger(BasicIdentifier ident) {
		return (ISystemValueManager) ManagerRegistry.getManagerStartsWith(ident, "COMMON.SystemValueManager");
	}

	public static IUserListManager getUserListManager(BasicIdentifier ident) {
		return (IUserListManager) ManagerRegistry.getManagerStartsWith(ident, "COMMON.UserListManager");
	}

	/**
	 * The library manager of a pool registers as "COMMON.AS400LibraryManager." plus the pool name.
	 */
	public static ILibraryManager getLibraryManager(String poolName) {
		// This is an exact name lookup with no identifier, unlike the others here. A null poolName
		// is concatenated as "COMMON.AS400LibraryManager.null".
		return (ILibraryManager) ManagerRegistry.getManager("COMMON.AS400LibraryManager." + poolName);
	}
}
