/*
 * Registers a configuration manager and a filter manager with ManagerRegistry and keeps each
 * registered name in loadedManagers, so unloadAll removes only the entries loadAll added. loadAll
 * must run before unloadAll has anything to remove.
 */
package com.elratia.common.client.dm;

import com.elratia.common.client.props.ApplicationConfigManagerProps;
import com.elratia.common.client.util.GuiUserHome;
import com.elratia.common.client.xml.FilterManagerXML;
import com.elratia.common.core.access.AbstractManagerLoader;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class CommonGuiLoader extends AbstractManagerLoader
{
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(CommonGuiLoader.class.getName());

	public static final String PRODUCT_NAME = "Robot Common Java 6";
	public static final String CONFIG_PRODUCT_NAME = "COMMON";

	private ArrayList<String> loadedManagers;

	public void loadAll( String pName ) throws ResourceUnavailableException
	{
		String	wrkPrdNameDir		= null;

		// A null or blank name falls back to PRODUCT_NAME. Any other name is trimmed and picks the
		// product directory that holds the filter file.
		if (pName == null || pName.trim().length() == 0)
        {
			wrkPrdNameDir = PRODUCT_NAME;
        }
		else
        {
			wrkPrdNameDir = pName.trim();
        }
		Throwable badThing = null;
		// Each call starts a fresh list, so names recorded by an earlier loadAll are no longer
		// tracked.
		loadedManagers = new ArrayList<String>();

        GuiUserHome.createUserHomeDirectoryForProduct( PRODUCT_NAME );
        GuiUserHome.createUserHomeDirectoryForProduct( wrkPrdNameDir );

		// common.cfg always comes from the PRODUCT_NAME directory, while filter.cfg comes from the
		// chosen product directory.
		File commonConfig = GuiUserHome.getUserFile( PRODUCT_NAME, "common.cfg" );
		File commonFilter = GuiUserHome.getUserFile( wrkPrdNameDir, "filter.cfg" );

		try
		{
			ApplicationConfigManagerProps commonConfigManager = new ApplicationConfigManagerProps(CONFIG_PRODUCT_NAME, commonConfig);
			ManagerRegistry.registerManager(commonConfigManager);
			loadedManagers.add( commonConfigManager.getName() );
		}
		catch (Exception ex)
		{
			badThing	= ex;
		}

		// The filter manager is still attempted when the config manager failed. If both fail, only
		// the second exception becomes the cause.
		try
		{

			FilterManagerXML filterManager = new FilterManagerXML( commonFilter );
			ManagerRegistry.registerManager(filterManager);
			loadedManagers.add( filterManager.getName() );
		}
		catch (Exception ex)
		{
			badThing = ex;
		}

		if (badThing != null)
        {
			throw new ResourceUnavailableException( rbh.getText( "managerLoadFailed" ), badThing);
        }
	}

	public void loadAll() throws ResourceUnavailableException
	{
		loadAll( PRODUCT_NAME );
	}

	public void unloadAll()
	{
		// Returns quietly when loadAll never ran or registered nothing.
		if (loadedManagers == null || loadedManagers.size() == 0)
        {
			return;
        }

		Iterator iterator = loadedManagers.iterator();

		while (iterator.hasNext())
        {
			ManagerRegistry.removeManager( (String) iterator.next() );
        }

		return;
	}
}
