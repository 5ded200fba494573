package com.elratia.common.tl.module;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.common.tl.processor.impl.ThrowableCommandResponse;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A module loaded from one jar: its manifest supplies the name and init class, and its own
 * classloader finds the Processors that handle payloads.
 */
public class GenericJarModule implements Module
{
	// Fields

	protected ModuleClassLoader classloader;
	protected HeavyweightPeer peer;
	protected ModuleDescriptor desc;
	protected String           moduleName;
	protected ModuleInfo       moduleInfo;
	protected ModuleLifecycle  lifecycleHandler;

	public static Logger logger = LogManager.getLogger(GenericJarModule.class);

	// Constructor

	public GenericJarModule(String jarfile) throws IOException
    {
        // The manifest must be read first, because the classloader's processor scan consults
        // moduleInfo for NotAProcessor entries.
        loadModuleInfo(jarfile);
        classloader     = new ModuleClassLoader(this, jarfile);
        // Runs last because it needs both the init class name from moduleInfo and the classloader.
        loadLifecycleHandler();
	}

	// Methods

    /**
     * This function looks up a <code>Processor</code> in the module and
     * uses it to determine whether or not this <code>Module</code> knows
     * what to do with the envelope or not.
     */
    public boolean canHandle(Envelope envelope, Processable payload)
    {
        // True exactly when the payload's class name maps to a Processor; the envelope is not
        // consulted. A null payload throws NullPointerException from the classloader.
        Processor p = classloader.getProcessor(payload);
        if (p == null)
            return false;
        else
            return true;
    }

	public ModuleInfo getInfo()
	{
		return moduleInfo;
	}

	public String getName()
	{
		return moduleName;
	}

	public ModuleDescriptor getDescriptor()
	{
		return desc;
	}

	public HeavyweightPeer getHeavyweightPeer()
	{
		return peer;
	}

    public Class loadClass(String classname)
    {
        // Only classes stored in this jar are loaded; any other name yields null, as does any load
        // failure below.
        if(!classloader.containsClass(classname))
        {
            return null;
        }

        Class c = null;
        try
        {
            c = classloader.loadClass(classname);
        }
        catch(Exception e)
        {
        }
        return c;
    }

    public void processEnvelope(Envelope env, Processable payload)
	{
		try
		{
			if(peer == null)
				throw new NullPointerException("The HeavyweightPeer for this module is currently null.");

			// If no Processor is mapped, the resulting NullPointerException on the next line is
			// caught below and reported to the source like any other failure.
			Processor processor = classloader.getProcessor(payload);
			processor.setSuffix(desc.getSuffix());		// Set the suffix to be used so the Processors won't have to do this.
			processor.processObject(peer, env, payload);
		}
		catch(Exception ex)
		{
            logger.debug("Error processing envelope "+env, ex);

			// Send an Exception response back to the source.
			ThrowableCommandResponse response = new ThrowableCommandResponse(ex);
			response.setSource(peer.getRemotePeerID());

			// The reply goes back to the sender and carries the request's arbitrary ID as its
			// response-to ID, so the sender can match it to its request.
			Envelope env2 = new Envelope();
			env2.setDestination(env.getSource());
			env2.setResponseToEnvelopeID(env.getArbitraryID());

			try
			{
				env2.setPayload(response);
				peer.sendEnvelope(env2);
			}
			catch (Exception ex2)
			{
				// A failed reply is only logged, not rethrown.
				logger.debug("Unable to send an Exception response back to peer: "+env.getSource());
			}
		}
	}

    public void setName(String name)
	{
		moduleName = name;
	}

	public void setHeavyweightPeer(HeavyweightPeer peer)
	{
		this.peer = peer;
	}

	protected void loadModuleInfo(String filename) throws IOException
	{
		// Only the manifest is needed, so the jar is closed right after reading it.
		JarFile jarFile = new JarFile(filename);
		Manifest manifest = jarFile.getManifest();
		jarFile.close();

		if(manifest == null)
		{
			throw new IOException("The manifest in "+filename+" is missing.");
		}

		// All module attributes live in the named section 'Help/Systems', not in the main manifest
		// section.
		Attributes attributes = manifest.getAttributes("Help/Systems");
		if(attributes == null)
		{
			throw new IOException("The manifest in "+filename+" is missing the 'Help/Systems' section.");
		}

		// Module-Name and Module-Init-Class must be present and non-empty; version, build date and
		// build time may be absent and are then stored as null.
		String jarModuleName = attributes.getValue("Module-Name");
		if(jarModuleName == null || jarModuleName.length() == 0)
		{
			throw new NullPointerException("The manifest for "+filename+" is missing the Module-Name attribute.");
		}
		setName(jarModuleName);

		String moduleVersion = attributes.getValue("Module-Version");
		String buildDate     = attributes.getValue("Build-Date");
		String buildTime     = attributes.getValue("Build-Time");
		String initClass     = attributes.getValue("Module-Init-Class");

		if(initClass == null || initClass.length() == 0)
		{
			throw new NullPointerException("The manifest for"+filename+" is missing the Module-Init-Class attribute.");
		}
		moduleInfo = new ModuleInfo(jarModuleName, new File(filename), moduleVersion);
		moduleInfo.setBuildDate(buildDate);
		moduleInfo.setBuildTime(buildTime);
		moduleInfo.setInitClassname(initClass);

		// This manifest may contain classes that look as though they meet
		// the criteria for a Processor (*Proc*.class) but that we know for
		// a fact actually don't. Here we need to let the classloader know about
		// these classes so it won't try to instantiate them.
		Set<Map.Entry<Object, Object>> entrySet = attributes.entrySet();
		// Every key that begins with NotAProcessor counts, so several can be listed, e.g.
		// NotAProcessor-1 and NotAProcessor-2.
		for( Map.Entry<Object, Object> entry : entrySet )
		{
			String key = entry.getKey().toString();
			if(key.startsWith("NotAProcessor"))
			{
				// The value holds the class name, or its trailing part.
				moduleInfo.addNonProcessor((String)entry.getValue());
			}
		}
	}

	protected void loadLifecycleHandler() throws IOException
	{
        if(moduleInfo == null)
        {
        }

		String classname = moduleInfo.getInitClassname();
		if(classname == null)
		{
			throw new NullPointerException("The module init classname  is null.");
		}

		lifecycleHandler = null;
		try
		{
            Class clazz = null;
            // With the bypass property set, the init class comes from the application class path
            // instead of the module jar.
            if (ModuleClassLoader.bypassEnabled)
            {
                clazz = Class.forName(classname);
            }
            else
            {
                clazz = classloader.loadClass(classname);
            }
			// Needs a public no-argument constructor and must implement ModuleLifecycle; any
			// failure, including the cast, becomes an IOException with the original as its cause.
			lifecycleHandler = (ModuleLifecycle)clazz.newInstance();
		}
		catch(Exception ex)
		{
			IOException ioex = new IOException("The Module-Init-Class "+classname+" listed in the Manifest for module "+moduleName+" could not be instantiated.");
			ioex.initCause(ex);
			throw ioex;
		}
	}

	/**
	 * Performs any initialization that may be required by this module.
	 *
	 * @param hvyPeer an <code>HeavyweightPeer</code> object reference.
	 */
	public void startup(HeavyweightPeer hvyPeer, ModuleDescriptor modDesc) throws ModuleException
	{
		// Peer and descriptor are stored before the handler runs, so envelopes processed
		// afterwards see them.
		setHeavyweightPeer(hvyPeer);
		desc = modDesc;

		if(lifecycleHandler == null)
		{
			logger.debug("Module "+moduleName+" does not have a  lifecycle handler to perform a startup.");
		}
		else
		{
            Thread      thread             = Thread.currentThread();
            ClassLoader originalClassLoader = thread.getContextClassLoader();
            // The handler runs with this module's classloader as context loader, so context-loader
            // lookups find jar classes; the finally restores the caller's loader even if startup
            // throws.
            thread.setContextClassLoader(classloader);
            try
            {
                lifecycleHandler.startup(hvyPeer, modDesc);
            }
            finally
            {
                thread.setContextClassLoader(originalClassLoader);
            }
		}
	}

	/**
	 * Shuts down the lifecycle handler, if any, and closes the module's classloader.
	 */
	public void shutdown() throws ModuleException
	{
		if(lifecycleHandler != null)
		{
			lifecycleHandler.shutdown();
		}

		// Comes after the handler's shutdown; once the jar is closed, class and resource lookups
		// against it fail.
		classloader.close();
	}

}
