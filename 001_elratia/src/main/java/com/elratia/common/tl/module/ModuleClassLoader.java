package com.elratia.common.tl.module;

import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads a module's classes from its jar, caches each defined class by name, and maps command class
 * names to the Processor instances found in the jar.
 */
public class ModuleClassLoader extends URLClassLoader
{
    private static final Logger logger = LogManager.getLogger(ModuleClassLoader.class);

    public static final String PROPERTY_BYPASS_CL = "bypass.module.cl";

    /**
     * Read once when the class is initialised; with bypass.module.cl=true in any case, class and
     * resource lookups go to the loader that loaded this class instead of the jar.
     */
    final static boolean bypassEnabled = "true".equalsIgnoreCase(System.getProperty(PROPERTY_BYPASS_CL));

    private JarFile jarFile;
	protected Hashtable commandToProcessorMap;
	private Hashtable<String, Class> classTable;

	private GenericJarModule jarModule;

    static
    {
        if(bypassEnabled)
        {
            logger.trace("The property "+PROPERTY_BYPASS_CL+" has been set to 'true', " +
                    "thus the Module Clasloader will be bypassed.");
        }
    }

    public ModuleClassLoader(GenericJarModule jarModule, String moduleJarFilename) throws IOException
	{
        super(new URL[]{new URL("file://"+ moduleJarFilename)});
		this.jarModule = jarModule;

		jarFile = new JarFile(moduleJarFilename);
		classTable = new Hashtable<String,Class>();
		commandToProcessorMap = new Hashtable();
		// The scan runs inside the constructor, so jarFile and both tables must be set before it.
		searchForProcessors();
	}

    public void close()
	{
        try
        {
            // Only the jar handle is closed; errors on close are ignored.
            jarFile.close();
        } catch (Exception ignore){}
	}

	/**
	 * Opens an InputStream for a resource contained in the Jar file.
	 */
	public InputStream getResourceAsStream(String resourceName)
	{
        if(bypassEnabled)
        {
            return this.getClass().getClassLoader().getResourceAsStream(resourceName);
        }
		ZipEntry entry = jarFile.getEntry(resourceName);
		if(entry == null)
			return null;

        try
        {
            // Each call opens a new stream over the whole jar file; the caller must close it.
            return prepareInputStream(resourceName);
        }
        catch(IOException ex)
        {
            logger.debug("Found an entry for "+resourceName+" in jar file "+jarFile.getName()+
					" but could not open an InputStream for the resource.", ex);
            return null;
        }
	}

	/**
	 * This is the method that the default class loader invokes to load the class
	 * bits.
	 */
	public Class<?> findClass(String name) throws ClassNotFoundException
	{
        if(bypassEnabled)
        {
            return getClass().getClassLoader().loadClass(name);
        }
		// Array names such as [Lcom.x.Foo; are reduced to com.x.Foo before lookup.
		String workName = fixClassname(name);

		// The cache keeps a repeated request from defining the same name twice, which defineClass
		// rejects with a LinkageError.
		Class c = classTable.get(workName);
		if (c != null)
			return c;

		byte buf[] = null;
		try
		{
			buf = loadClassData(workName);
		}
		catch(IOException ex)
		{
			throw new ClassNotFoundException(workName, ex);
		}

		c = defineClass(workName, buf, 0, buf.length);
		classTable.put(workName, c);

		return c;
	}

	/**
	 * This method determines the class type of the command parameter and looks
	 * up a processor for that class.
	 *
	 * @param proc	The Processable object for which to search.
	 *
	 * @return the Processor that can handle the class type of the command object.
	 */
	public Processor getProcessor(Processable proc)
	{
		if(proc == null)
		{
			throw new NullPointerException("The command passed in is null.");
		}

		return getProcessor(proc.getClass());
	}

	/**
	 * This method looks up and returns the appropriate Processor for the given
	 * command class type.
	 *
	 * @param processorClass	The class of the command for which we seek a Processor.
	 *
	 * @return the Processor that can handle the passed in class, or null if none is found.
	 */
	public Processor getProcessor(Class processorClass)
	{
		if(processorClass == null)
		{
			throw new NullPointerException("The class passed in is null.");
		}

		// Lookup is by exact class name, so a subclass of a handled command finds no Processor.
		return (Processor)commandToProcessorMap.get(processorClass.getName());
	}

	public boolean containsClass(String classname)
	{
		String wClassname = fixClassname(classname);
		try
		{
			// e.g. com.x.Foo is looked up as the entry com/x/Foo.class.
			String path = wClassname.replace('.', '/')+".class";

			JarEntry entry = jarFile.getJarEntry(path);
			if (entry != null)
				return true;

			return false;
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Loads the class bits from the jar file.
	 */
	private byte[] loadClassData(String name) throws IOException
	{
		String wName = fixClassname(name);
        String path = wName.replace('.', '/')+".class";
        JarEntry entry = jarFile.getJarEntry(path);
        if (entry == null)
        {
        	throw new FileNotFoundException("Object "+path+" not found.");
        }

        InputStream in = prepareInputStream(entry.getName());
        int size = (int)entry.getSize();
        byte[] buf = new byte[size];

        int offset = 0;
        int read;
        // A single read may return fewer bytes than asked, so reading repeats until the buffer is
        // full or the stream ends.
        do
        {
        	read = in.read(buf, offset, size-offset);
        	if (read > 0)
        		offset += read;
		} while( read >= 0 && offset < size);

        in.close();
        return buf;
	}

	/**
	 * Manual test: loads a class from module.jar in the working directory with a fresh loader
	 * every 5 seconds, so a rebuilt jar is picked up each round.
	 */
	public static void main(String[] args) throws Exception
	{
		if(args.length  < 1)
		{
			System.out.println("Please enter the full name of the class to be loaded from the module.jar");
			System.out.println("This program assumes that module.jar is in the current directory.");
			return;
		}

		while(true)
		{
			ModuleClassLoader loader = new ModuleClassLoader(null, "module.jar");
			Class c = loader.loadClass(args[0], true);
			if(c == null)
			{
				System.out.println("Class not found.");
				break;
			}

			logger.trace("Found class "+c.getName());

			Object obj = c.newInstance();

			if(obj instanceof Module)
			{
				Module module = ((Module)obj);
				module.processEnvelope(null, null);
			}

			System.out.print("Sleeping for 5 seconds and reloading the class...\r");
			Thread.sleep(5000);
		}
	}

	protected InputStream prepareInputStream(String filename) throws IOException {
		// Reads the jar as a zip stream from the start and returns it positioned at the named
		// entry, so reads yield only that entry's bytes; cost grows with the entry's position.
		ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(jarFile.getName())));
		ZipEntry entry;
		do {
			entry = in.getNextEntry();
		} while (entry != null && !entry.getName().equals(filename));
		if (entry == null)
			throw new IOException("File not found within Jar: " + filename);
		return in;
	}

	private void registerProcessor(Class clazz, Hashtable<String, Processor> tempTable) throws InstantiationException, IllegalAccessException {
		// One instance per Processor class is shared by all of its commands.
		Processor p = (Processor)clazz.newInstance();
		String array[] = p.listCommands();
		for(int i=0; i<array.length; i++) {
			Processor existingProcessor = tempTable.get(array[i]);
			// A command claimed by two Processors aborts the whole scan; the catch in
			// searchForProcessors then leaves the map empty.
			if (existingProcessor != null)
				throw new RuntimeException("The Processors "+existingProcessor.getClass().getName()+" and "+p.getClass().getName()+" both handle Command "+array[i]);
			logger.trace("\tProcessor "+clazz.getName()+" will handle "+array[i]);
			tempTable.put(array[i], p);
		}
	}

	/**
	 * Scans the jar file for concrete Processor classes and maps each of their
	 * commands to the Processor instance.
	 */
	protected void searchForProcessors()
	{
		// Results go into a temporary table that replaces the map only after the full scan
		// succeeds, so a partial map is never published.
		Hashtable<String, Processor> tempTable = new Hashtable<String, Processor>();
		ModuleInfo moduleInfo = null;
		if(jarModule != null)
		{
			moduleInfo = jarModule.getInfo();
		}

		try
		{
			Class<Processor> processorClass = Processor.class;
			Enumeration enume = jarFile.entries();
			while(enume.hasMoreElements()) {
				ZipEntry entry = (ZipEntry)enume.nextElement();
				if(entry.isDirectory())
					continue;
				String name = entry.getName();
				// Any path containing Proc matches, in package or class name, e.g.
				// com/x/Procs/Util.class; the NotAProcessor list removes such cases.
				if(name.indexOf("Proc") > -1 && name.endsWith(".class")) {
					logger.trace("maybe a processor: "+name);
					// We could have a match...
					String classname = name.substring(0, name.length()-6);
					classname = classname.replace('/','.');

					//  Is this class really a Processor and not just an artifact
					// 	resulting from the class being in a package that contains
					//  'Proc' in the name?  We'll look at the moduleInfo from
					//  the jar manifest to find out.
					if(moduleInfo != null && moduleInfo.isNotAProcessor(classname))
					{
						continue;
					}

					Class clazz = null;
					try
					{
                        if (bypassEnabled)
                        {
                            clazz = this.getClass().getClassLoader().loadClass(classname);
                        }
                        else
                        {
                            clazz = loadClass(classname);    // Loads the class bits from the jar file.
                        }
					}
					catch(Throwable t)
					{
                        // A candidate that fails to load is skipped; the scan goes on.
                        logger.debug("Unable to load class "+ classname+" in module "+jarFile.getName(), t);
						continue;
					}

					if(processorClass.isAssignableFrom(clazz)) {
						// It may be an abstract class, in which case
						// there's no need to investigate it.
						int flags = clazz.getModifiers();
						boolean isAbstract = (flags & Modifier.ABSTRACT) > 0;

						if(!clazz.isInterface() && !isAbstract) {
							logger.trace("Found Processor: "+classname);
							registerProcessor(clazz, tempTable);
						} else {
							logger.trace("Skipping - interface or abtract");
						}
					} else {
						logger.trace("Not really a processor: "+clazz.getName());
					}
				}
			}

			commandToProcessorMap = tempTable;
		}
		catch(Exception ex)
		{
			logger.warn("Error scanning the jar file for Processors", ex);
			commandToProcessorMap.clear();
		}
	}

	/**
     * Fix up any class names that may refer to a Serializable array
     * class object ("[Lname;").
	 */
	protected String fixClassname(String classname)
	{
		// Takes the text between [L and the final character, so [Lcom.x.Foo; gives com.x.Foo;
		// names without [L pass through unchanged.
		int left = classname.indexOf("[L");
		if(left > -1)
			return classname.substring(left+2, classname.length()-1);
		else
			return classname;
	}
}
