/*
 * Reads product maintenance archives. These are ".hs" zip files whose "hs.props" entry holds the
 * type, product, relmod and parameters properties. The per-product methods open one file, named
 * from the library plus a letter: 1 gives "I", 2 gives "C" and 3 gives "U". The list methods scan
 * a directory and filter on the numeric type property, where -1 means no filter. Both paths fill
 * ProductMaintenanceFile the same way. A blank relmod becomes "R01M01000000", and the product code
 * is the first token of parameters split on single quotes. Problems are reported as a null result,
 * except a missing library or non-positive type, which throw ResourceUnavailableException.
 */
package com.elratia.network.module.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.ProductMaintenanceFile;
import com.elratia.network.core.dm.ProductMaintenanceFileAM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductMaintenanceFileAMImpl extends AbstractManager implements ProductMaintenanceFileAM {

    private static Logger logger = LogManager.getLogger(ProductMaintenanceFileAMImpl.class);

    public ProductMaintenanceFileAMImpl() {
        setName("NETWORK.ProductMaintenanceFileAM");
    }

    /**
     * @see com.elratia.network.core.dm.ProductMaintenanceFileAM#getUpdateFileForProduct(java.lang.String, java.lang.String)
     */
    @Override
    public ProductMaintenanceFile getUpdateFileForProduct(String path, String productLibrary) throws ResourceUnavailableException {
        // The numbers passed by these three wrappers pick the letter in the file name: 3 gives U,
        // 2 gives C and 1 gives I.
        return getProductMaintenanceFileForProduct(path, productLibrary, 3);
    }

    /**
     * @see com.elratia.network.core.dm.ProductMaintenanceFileAM#getConversionFileForProduct(java.lang.String, java.lang.String)
     */
    @Override
    public ProductMaintenanceFile getConversionFileForProduct(String path, String productLibrary) throws ResourceUnavailableException {
        return getProductMaintenanceFileForProduct(path, productLibrary, 2);
    }

    /**
     * @see com.elratia.network.core.dm.ProductMaintenanceFileAM#getInstallFileForProduct(java.lang.String, java.lang.String)
     */
    @Override
    public ProductMaintenanceFile getInstallFileForProduct(String path, String productLibrary) throws ResourceUnavailableException {
        return getProductMaintenanceFileForProduct(path, productLibrary, 1);
    }

    /**
     * @see com.elratia.network.core.dm.ProductMaintenanceFileAM#getList(java.lang.String)
     */
    @Override
    public ProductMaintenanceFile[] getList(String path) throws ResourceUnavailableException {
        // Passing -1 disables the type filter, so every readable ".hs" file in the directory is
        // listed.
        return getProductMaintenanceFileList(path, -1);
    }

    /**
     * @see com.elratia.network.core.dm.ProductMaintenanceFileAM#getConvertFileList(java.lang.String)
     */
    @Override
    public ProductMaintenanceFile[] getConvertFileList(String path) throws ResourceUnavailableException {
        return getProductMaintenanceFileList(path, 2);
    }

    /**
     * @see com.elratia.network.core.dm.ProductMaintenanceFileAM#getUpdateFileList(java.lang.String)
     */
    @Override
    public ProductMaintenanceFile[] getUpdateFileList(String path) throws ResourceUnavailableException {
        return getProductMaintenanceFileList(path, 3);
    }

    /**
     * @see com.elratia.network.core.dm.ProductMaintenanceFileAM#getInstallFileList(java.lang.String)
     */
    @Override
    public ProductMaintenanceFile[] getInstallFileList(String path) throws ResourceUnavailableException {
        return getProductMaintenanceFileList(path, 1);
    }

    /**
     * Returns null, not an empty array, in three cases: the directory cannot be listed, no file
     * matches, or any single ".hs" file fails to open or parse. In the last case one bad archive
     * throws away the whole list. Entries come in whatever order listFiles gives, which is not
     * guaranteed.
     */
    private ProductMaintenanceFile[] getProductMaintenanceFileList(String path, int type) throws ResourceUnavailableException {
        Vector fileVector = new Vector();
        
        // Open up the directory in which we want to look for files
        File selectedDirectory = new File(path);
        // listFiles gives null when the path is not a directory or cannot be read, and that leads
        // straight to the final null return.
        File[] fileList = selectedDirectory.listFiles();

        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                // The suffix test is case-sensitive, so a file ending in ".HS" is skipped.
                if (fileList[i].getName().endsWith(".hs")) {
                    try {
                        logger.debug("Product Maintenance File " + fileList[i].getName() + " found in " + path);

                        ZipFile zipFile = new ZipFile(fileList[i].getPath());
                        
                        Properties propsFile = new Properties();
                        // If the archive has no "hs.props" entry, getEntry gives null and
                        // getInputStream throws. The catch below then ends the whole scan with
                        // null.
                        InputStream in = zipFile.getInputStream(zipFile.getEntry("hs.props"));
                        propsFile.load(in);
                        in.close();
                        zipFile.close();

                        if (logger.isTraceEnabled()) logger.trace("Product Maintenance File " + fileList[i].getName() + " has type " + propsFile.getProperty("type"));
                        // With type -1 the short-circuit skips parseInt, so a missing or
                        // non-numeric type property is accepted. With a real filter, such a
                        // property makes parseInt throw, and the scan returns null.
                        if (type == -1 || Integer.parseInt(propsFile.getProperty("type")) == type) {
                            String productDescription = propsFile.getProperty("product");
                            String relmod = propsFile.getProperty("relmod");
                            // Only a value that is empty after trimming gets the default; a
                            // missing relmod property makes trim throw, which ends the scan with
                            // null.
                            if (relmod.trim().length() == 0) {
                                relmod = "R01M01000000";
                            }

                            String installParameters = propsFile.getProperty("parameters");
                            // Single quotes act as delimiters and are dropped. For parameters
                            // "'ABC' 'X'" the tokens are "ABC", " " and "X", so the code is ABC. A
                            // string with no quote yields itself whole, and an empty one makes
                            // nextToken throw.
                            StringTokenizer tokenizer = new StringTokenizer(installParameters, "\'", false);
                            String productCode = tokenizer.nextToken();
                            if (logger.isTraceEnabled()) logger.trace("Product Maintenance File " + fileList[i].getName() + " has relmod " + relmod);
                            if (logger.isTraceEnabled()) logger.trace("Product Maintenance File " + fileList[i].getName() + " has product name " + productDescription);
                            if (logger.isTraceEnabled()) logger.trace("Product Maintenance File " + fileList[i].getName() + " has product code " + productCode);
                            
                            ProductMaintenanceFile hsFile = new ProductMaintenanceFile();
                            hsFile.setName(fileList[i].getName());
                            hsFile.setProductCode(productCode);
                            hsFile.setPath(path);
                            hsFile.setProductDescription(productDescription);
                            hsFile.setRelmod(relmod);
                            
                            // The letter before ".hs" tells the file type
                            String fileName = hsFile.getQualifiedFileName();
                            // Takes the fourth character from the end, just before ".hs". For a
                            // name ending in "ABCU.hs" this is 'U'. Any other letter leaves
                            // setType uncalled, and the type read from hs.props is not used here.
                            switch (fileName.charAt(fileName.length() - 4)) {
                                case 'C':
                                    hsFile.setType(ProductMaintenanceFile.TYPE_CONVERT);
                                    break;
                                case 'I':
                                    hsFile.setType(ProductMaintenanceFile.TYPE_INSTALL);
                                    break;
                                case 'U':
                                    hsFile.setType(ProductMaintenanceFile.TYPE_UPDATE);
                                    break;
                            }

                            if (fileVector == null) fileVector = new Vector();
                            fileVector.add(hsFile);
                        }
                    } catch (Exception ex) {
                        if (logger.isDebugEnabled()) logger.debug("Error retrieving HSFiles in " + path, ex);
                        return null;
                    }
                }
            }
            
            // An empty match list falls through to null, so callers must treat null as "nothing
            // found".
            if (fileVector.size() > 0) {
                ProductMaintenanceFile[] returnList = new ProductMaintenanceFile[fileVector.size()];
                return (ProductMaintenanceFile[])fileVector.toArray(returnList);
            }
        }

        return null;
    }

    /**
     * Opens exactly one archive, named library + letter + ".hs", inside path. Callers here pass
     * only type 1, 2 or 3. Unlike the list scan, the result's type comes from the argument, not
     * from the file name or hs.props.
     */
    private ProductMaintenanceFile getProductMaintenanceFileForProduct(String path, String defaultLibrary, int type) throws ResourceUnavailableException {
        String typeAsString = null;
       
        // A null library or a non-positive type throws instead of returning null, since no file
        // name could be built.
        if (defaultLibrary == null) {
            throw new ResourceUnavailableException("Default library for the Product must be specified.");
        }
        
        if (type <= 0) {
            throw new ResourceUnavailableException("HSFile type must be specified.");
        }

        if (type == 3) {
            typeAsString = "U"; 
        }
        else if (type == 1) {
            typeAsString = "I"; 
        }
        else if (type == 2) {
            typeAsString = "C"; 
        }

        try {
            String hsFileName = defaultLibrary + typeAsString + ".hs";
            // Joins the parts with a literal backslash. For example, path "D:\lib", library "ABC"
            // and type 3 open "D:\lib\ABCU.hs".
            ZipFile zipFile = new ZipFile(path + "\\" + hsFileName);
            
            Properties propsFile = new Properties();
            // The props stream is not closed on its own; closing the ZipFile closes the streams
            // opened from it.
            propsFile.load(zipFile.getInputStream(zipFile.getEntry("hs.props")));
            zipFile.close();

            String productDescription = propsFile.getProperty("product");
            String relmod = propsFile.getProperty("relmod");
            if (relmod.trim().length() == 0) {
                relmod = "R01M01000000";
            }
            String installParameters = propsFile.getProperty("parameters");
            StringTokenizer tokenizer = new StringTokenizer(installParameters, "\'", false);
            String productCode = tokenizer.nextToken();
            if (logger.isTraceEnabled()) logger.trace("Product Maintenance File " + hsFileName + " has relmod " + relmod);
            if (logger.isTraceEnabled()) logger.trace("Product Maintenance File " + hsFileName + " has product name " + productDescription);
            if (logger.isTraceEnabled()) logger.trace("Product Maintenance File " + hsFileName + " has product code " + productCode);
            
            ProductMaintenanceFile hsFile = new ProductMaintenanceFile();
            hsFile.setName(hsFileName);
            hsFile.setPath(path);
            hsFile.setProductCode(productCode);
            hsFile.setProductDescription(productDescription);
            hsFile.setRelmod(relmod);
            hsFile.setType(type);
            return hsFile;
        } catch (FileNotFoundException ex) {
            if (logger.isDebugEnabled()) logger.debug("HSFile " + path + "\\" + defaultLibrary + typeAsString + ".hs" + " was not found.");
            return null;
        } catch (IOException ex) {
            if (logger.isDebugEnabled()) logger.debug("Error retrieving HSFile " + path + "\\" + defaultLibrary + typeAsString + ".hs", ex);
            return null;
        }
    }

}
