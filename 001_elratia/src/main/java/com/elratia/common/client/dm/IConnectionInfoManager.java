package com.elratia.common.client.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Keeps the connection definitions (hosts the client connects to) by alias. Registered as
 * "COMMON.ConnectionInfoManager".
 */
public interface IConnectionInfoManager extends IAbstractManager
{
	/**
	 * @return the connection with the alias, or null when there is none
	 */
	public ConnectionInfo getByAlias(String alias) throws ResourceUnavailableException;

	/**
	 * @return the aliases of the stored connections, without temporary ones
	 */
	public String[] listAliases() throws ResourceUnavailableException;

	/**
	 * Returns full definitions rather than aliases. includeTemporary decides whether temporary
	 * connections, which listAliases() leaves out, are returned too. Unlike listAliases(boolean),
	 * it can throw ResourceUnavailableException.
	 */
	public ConnectionInfo[] listConnectionInfo(boolean includeTemporary) throws ResourceUnavailableException;

	/**
	 * Adds or replaces the connection and writes the definitions.
	 */
	public void save(ConnectionInfo conInfo) throws ResourceUnavailableException;

	/**
	 * Removes the connection with the alias and writes the definitions.
	 */
	public void delete(String systemAlias) throws ResourceUnavailableException;

	/**
	 * @return the aliases of the stored connections, with or without temporary ones
	 */
	public String[] listAliases(boolean includeTemporary);
}
