package com.elratia.network.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.elratia.common.as400.dm.OS400ProfileDM;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.network.core.dm.CommonAM;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The portal JDBC loader takes out again every manager it registered.
 */
class PortalDMLoaderJdbcTest {

	private static final String SUFFIX = "PORTAL";

	/** An empty manager of the given type, named as the IBM i loader would register it. */
	private static IAbstractManager standIn(Class<?> type, String name) {
		return (IAbstractManager) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
				(proxy, method, args) -> {
					if (method.getName().equals("getName")) {
						return name + "." + SUFFIX;
					}
					return method.getName().equals("hashCode") ? 1 : null;
				});
	}

	/**
	 * Collects every registered name with the NETWORK. prefix, whatever its suffix, so managers
	 * left under any suffix are caught.
	 */
	private static List<String> networkManagers() {
		List<String> names = new ArrayList<String>();
		for (IAbstractManager manager : ManagerRegistry.getManagers()) {
			if (manager.getName().startsWith("NETWORK.")) {
				names.add(manager.getName());
			}
		}
		return names;
	}

	@Test
	void unloadAllRemovesWhatLoadAllRegistered() throws Exception {
		ManagerRegistry.registerManager(standIn(OS400ProfileDM.class, "COMMON.OS400ProfileDM"));
		ManagerRegistry.registerManager(standIn(CommonAM.class, "NETWORK.CommonAM"));

		PortalDMLoaderJdbc loader = new PortalDMLoaderJdbc("jdbc:postgresql://127.0.0.1/portal", "NETLIB", SUFFIX);
		loader.loadAll();
		assertNotNull(ManagerRegistry.getManager("NETWORK.NodeDM", SUFFIX));

		loader.unloadAll();
		assertEquals(Arrays.asList("NETWORK.CommonAM." + SUFFIX), networkManagers());
	}
}
