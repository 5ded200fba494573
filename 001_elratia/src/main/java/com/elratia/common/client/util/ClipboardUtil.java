package com.elratia.common.client.util;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLSerializable;
import com.elratia.common.core.xml.XMLUtil;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.xml.transform.TransformerException;

/**
 * This class contains static methods for dealing with the OS clipboard.
 *
 * Functions:
 *
 * 1. Writing an object to the clipboard as XML.
 * 2. Writing a string to the clipboard.
 * 3. Reading an object from the clipboard which was serialized XML.
 * 4. Getting the name of an object in the clipboard serialized as XML.
 *
 */
public abstract class ClipboardUtil {
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ClipboardUtil.class.getName());

    /**
     * Opening text of the class attribute in the XML that XMLReflector writes; getObjectName reads
     * the class name after it.
     */
    private static String MARKER = "<object class=\"";

    /**
     * Returns the Clipboard
     * @return Clipboard
     */
    public static Clipboard getSystemClipboard() {
        return (Toolkit.getDefaultToolkit().getSystemClipboard());
    }


    /**
     * Returns the class name of the object serialized as XML in the Clipboard
     * @return String
     */
    public static String getObjectName() {
        String stuff = getClipboardString();

        if (stuff == null) {
            return (null);
        }

        // Text without a settings element is not treated as a serialized object.
        int settingsIndex = stuff.indexOf("<settings>");

        if (settingsIndex < 0) {
            return (null);
        }

        int startIndex = stuff.indexOf(MARKER);

        // Also returns null when the marker is the last thing in the text and no name can follow.
        if (startIndex < 0 || (startIndex + MARKER.length()) >= stuff.length()) {
            return (null);
        }

        startIndex += MARKER.length();
        // The search starts after the marker, so the closing quote of an earlier attribute is not
        // matched.
        int endIndex = stuff.indexOf("\">", startIndex);

        if (endIndex < 0) {
            return (null);
        }

        String className = stuff.substring(startIndex, endIndex);

        return(className);
    }


    /**
     * Writes an object to the OS Clipboard
     * @param obj    object to be written
     * @throws NullPointerException    if null object passed to method
     * @throws IOException    if unable to generate XML
     */
    public static void writeObjectToClipboard(XMLSerializable obj) throws IOException {
        if (obj == null) {
            // Rejected here, before any XML work starts.
            throw new NullPointerException("A null object was passed in.");
        }

        String text = null;

        try {
            text = XMLUtil.documentToString(XMLReflector.writeObject(obj));
        }
        catch (TransformerException ex) {
            IOException ioex = new IOException(rbh.getMsg("unable_generate_xml"));
            // The transformer failure is kept as the cause, since this method only declares
            // IOException.
            ioex.initCause(ex);
            throw ioex;
        }

        writeStringToClipboard(text);
    }


    /**
     * Writes a string to the OS clipboard
     * @param text string to be written to clipboard
     */
    public static void writeStringToClipboard(String text) {
        Clipboard clipboard = getSystemClipboard();

        if (clipboard == null) {
            throw new NullPointerException(rbh.getMsg("unable_access_clipboard"));
        }

        StringSelection stuff = new StringSelection(text);
        // No clipboard owner is set, so no notice comes when the contents are replaced.
        clipboard.setContents(stuff, null);
    }


    /**
     * Reads an object from the OS clipboard. The object must
     * have been serialized to the clipboard in XML form.
     * @return Object    object read from OS clipboard
     * @throws IOException    if unable to reflect existing clipboard XML
     */
    public static Object readObjectFromClipboard() throws IOException {
        String xmlString = getClipboardString();

        if (xmlString == null) {
            // An empty or non-text clipboard counts as an I/O failure for callers.
            throw new IOException(rbh.getMsg("unable_access_clipboard2"));
        }

        try {
            return(XMLReflector.readObject(XMLUtil.stringToDocument(xmlString)));
        }
        catch(Exception ex) {
            IOException ioex =  new IOException(rbh.getMsg("unable_convert_xml"));
            ioex.initCause(ex);
            throw ioex;
        }
    }


    /**
     * Returns a string from the OS clipboard or null if the
     * clipboard does not exist or contains non-string data.
     * @return String    string from clipboard
     */
    public static String getClipboardString() {
        Clipboard clipboard = getSystemClipboard();

        if (clipboard != null) {
            Transferable t = clipboard.getContents(null);

            // Other data flavors, such as images, return null and do not throw.
            if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                Object o = null;

                try {
                    o = t.getTransferData(DataFlavor.stringFlavor);
                }
                catch (UnsupportedFlavorException ex) {
                    return(null);
                }
                catch (IOException ex) {
                    return(null);
                }

                if (o == null) {
                    return(null);
                }

                return(o.toString());
            }
        } 

        return(null);
    }
}
