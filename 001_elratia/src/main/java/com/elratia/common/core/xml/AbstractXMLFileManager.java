package com.elratia.common.core.xml;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

import java.io.File;
import java.io.IOException;

/**
 * Abstract class that handles the loading and saving of an XMLSerializable object to/from the data store
 * based on an XML file.
 */
public abstract class AbstractXMLFileManager extends AbstractManager {

    protected File xmlFile;

    /**
     * This method initializes a new instance of an AbstractXMLFileManager for use.
     *
     * @param xmlFile File The file that will be used when loading and saving the data.
     * @throws IOException
     */
    public AbstractXMLFileManager(File xmlFile) throws IOException {
        super();
        this.xmlFile = xmlFile;
    }

    /**
     * This method loads data from an XML file and generically returns it to the caller.  It is up to the caller to
     * properly handle the object based on the types that they know they are dealing with.
     *
     * @return An XML Serializable object that should be cast to the proper object type.
     * @throws ResourceUnavailableException
     */
    protected synchronized XMLSerializable load() throws ResourceUnavailableException {
        try {
            return (XMLSerializable) XMLUtil.loadObjectFromFile(xmlFile.getAbsolutePath());
        } catch (Exception ex) {
            // Any failure, including a wrong type in the file, is reported as
            // ResourceUnavailableException naming the absolute path.
            throw new ResourceUnavailableException("Unable to load an object from the file " + xmlFile.getAbsolutePath(), ex);
        }
    }

    /**
     * This method saves an object into the underlying XML file.
     *
     * @param objectToSave An XML Serializable object.
     * @throws ResourceUnavailableException
     */
    protected synchronized void save(XMLSerializable objectToSave) throws ResourceUnavailableException {
        try {
            // The absolute path is resolved at each call, so a relative file follows the current
            // working directory.
            XMLUtil.writeObjectToFile(objectToSave, xmlFile.getAbsolutePath());
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Unable save the object into the XML file.", ex);
        }
    }
}
