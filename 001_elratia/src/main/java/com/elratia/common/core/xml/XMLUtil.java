/*
 * Loads XML documents from file paths, class-path resources, strings and byte arrays, and writes
 * documents as indented UTF-8 text to a string or a file. Each load gets a new builder from
 * newBuilder, and both writers go through transform, so the output settings are kept in one place.
 * writeObjectToFile turns an XMLSerializable into a Document with XMLReflector and saves it
 * through writeXML. loadObjectFromFile parses the file through loadXML and hands the Document back
 * to XMLReflector.
 */
package com.elratia.common.core.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads XML documents from files, resources, strings and bytes, and writes them back; also
 * writes and reads XMLSerializable objects to and from files through XMLReflector.
 */
public final class XMLUtil {

	private XMLUtil() {
	}

	/**
	 * A new factory and builder are made on every call, so no builder is shared between callers.
	 */
	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		return factory.newDocumentBuilder();
	}

	/**
	 * Parses the XML file at the given path.
	 */
	public static Document loadXML(String path) throws ParserConfigurationException, SAXException, IOException {
		// The null check runs first so a null path fails with a message naming the argument, not
		// inside File.
		if (path == null) {
			throw new NullPointerException("The file name passed in is null.");
		}
		return newBuilder().parse(new File(path));
	}

	/**
	 * Parses an XML resource found through the class loader (or this class's loader when null).
	 */
	public static Document loadXMLAsResource(String name, ClassLoader classloader)
			throws ParserConfigurationException, SAXException, IOException {
		if (name == null) {
			throw new NullPointerException("The resource name passed in is null.");
		}
		ClassLoader cl = (classloader == null) ? XMLUtil.class.getClassLoader() : classloader;
		InputStream in = cl.getResourceAsStream(name);
		// getResourceAsStream returns null for a missing resource; throwing FileNotFoundException
		// lets callers handle that case like any other IOException.
		if (in == null) {
			throw new FileNotFoundException("The resource " + name + " was not found.");
		}
		// The finally block closes the stream whether parsing succeeds or throws.
		try {
			return newBuilder().parse(in);
		}
		finally {
			in.close();
		}
	}

	public static Document stringToDocument(String xml) throws ParserConfigurationException, SAXException, IOException {
		if (xml == null) {
			throw new NullPointerException("The XML string passed in is null.");
		}
		return newBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public static Document bytesToDocument(byte[] data) throws ParserConfigurationException, SAXException, IOException {
		if (data == null) {
			throw new NullPointerException("The XML data passed in is null.");
		}
		return newBuilder().parse(new ByteArrayInputStream(data));
	}

	private static void transform(Document doc, StreamResult result) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// These settings apply to both documentToString and writeXML; for the string form the
		// encoding only appears in the XML declaration.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(doc), result);
	}

	public static String documentToString(Document doc) throws TransformerException {
		StringWriter writer = new StringWriter();
		transform(doc, new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * Writes the document to the file at the given path, replacing it.
	 */
	public static void writeXML(Document doc, String path) throws TransformerException, IOException {
		if (path == null) {
			throw new NullPointerException("The file name passed in is null.");
		}
		// FileOutputStream replaces any existing file at the path; the finally block closes it
		// even when the transform throws.
		OutputStream out = new FileOutputStream(path);
		try {
			transform(doc, new StreamResult(out));
		}
		finally {
			out.close();
		}
	}

	/**
	 * Writes the object with XMLReflector to the file at the given path.
	 */
	public static void writeObjectToFile(XMLSerializable obj, String path) throws IOException {
		try {
			writeXML(XMLReflector.writeObject(obj), path);
		}
		catch (TransformerException ex) {
			// A TransformerException is wrapped, so a failed transform reaches the caller as an
			// IOException.
			throw new IOException("Unable to write the object to " + path, ex);
		}
	}

	/**
	 * Reads an object that writeObjectToFile wrote.
	 */
	public static Object loadObjectFromFile(String path) throws IOException {
		try {
			return XMLReflector.readObject(loadXML(path));
		}
		catch (IOException ex) {
			// An IOException from reading the file passes through unchanged, so the catch below
			// doesn't wrap it a second time.
			throw ex;
		}
		catch (Exception ex) {
			// Any other exception becomes an IOException naming the path, such as a parser or SAX
			// error, or the NullPointerException that loadXML raises for a null path.
			throw new IOException("Unable to read an object from " + path, ex);
		}
	}
}
