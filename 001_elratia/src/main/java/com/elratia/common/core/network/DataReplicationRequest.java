/*
 * Holds one data-replication change: header fields naming a table, product, release, library and
 * product-instance field, a change type and request mode, plus an ordered list of per-column
 * entries. It is filled either through its setters or by parsing a data-replication XML document,
 * which routes each attribute through those same setters so their checks apply. setXMLData(String)
 * builds a Document, and parseDocument reads the root attributes and then each column child into a
 * DataReplicationEntry. Equality is split in two: isSimilar compares the header, and equals adds
 * the entries and the two codes.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DataReplicationRequest extends AbstractBusinessObject {
	
	private static final long serialVersionUID = -3562213205159532490L;
	
	/**
	 * Maximum lengths passed to ValidationHelper.validateLength by the matching setters.
	 * nodeProductIID and the two codes have no limit here.
	 */
	public static final int TABLE_NAME_MAX_LENGTH = 10;
	public static final int PRODUCT_NAME_MAX_LENGTH = 10;
	public static final int PRODUCT_RELEASE_MAX_LENGTH = 3;
	public static final int PIID_FIELD_NAME_MAX_LENGTH = 25;
	public static final int LIBRARY_NAME_MAX_LENGTH = 10;
	
	/**
	 * Change type codes. setChangeType accepts only these three values, so the field stays 0 until
	 * a valid one is set.
	 */
	public static final int INSERT = 1;
	public static final int UPDATE = 2;
	public static final int DELETE = 3;
	
	/**
	 * Request modes. setRequestMode rejects anything but these two, and the field is 0 until set.
	 */
	public static final int REPLICATION = 1;
	public static final int LEGACY = 2;
	
	/**
	 * Both are read-only views built in the static block. The map turns 'D', 'I', 'U' into DELETE,
	 * INSERT, UPDATE, and the collection is that map's values, used to check int codes.
	 */
	public static final Collection VALID_CHANGE_TYPE_CODES;
	public static final Map CHANGE_TYPE_MAPPINGS;
	
	private String productName;
	private String productRelease;
	private String tableName;
	private int changeType;
	private String libraryName;
	private int nodeProductIID;
	private String piidFieldName;
	private long newCode;
	private int changeCode;
	private int requestMode;
	
	/**
	 * Kept in insertion order, which matters because equals compares entries position by position.
	 */
	private ArrayList<DataReplicationEntry> entries = new ArrayList<DataReplicationEntry>();
	
	private boolean processedByHost;

	static {
		// Keys are upper case only, so the char overload of setChangeType upper-cases its input
		// before the lookup.
		HashMap<Character, Integer> types = new HashMap<Character, Integer>(3);
		types.put(new Character('D'), new Integer(DELETE));
		types.put(new Character('I'), new Integer(INSERT));
		types.put(new Character('U'), new Integer(UPDATE));
		VALID_CHANGE_TYPE_CODES = Collections.unmodifiableCollection(types.values());
		CHANGE_TYPE_MAPPINGS = Collections.unmodifiableMap(types);
	}

	public DataReplicationRequest() {
	}
	
	public void addEntry(DataReplicationEntry entry) {
		entries.add(entry);
	}
	
	/**
	 * Builds an entry with only a column name and new value, leaving the original value null and
	 * encoded false. If the entry's column-name setter throws, nothing is added to the request.
	 */
	public static void addEntry(DataReplicationRequest request, String columnName, String value) {
		DataReplicationEntry entry = new DataReplicationEntry();
		entry.setColumnName(columnName);
		entry.setNewValue(value);
		request.addEntry(entry);
	}

	public int getChangeType() {
		return changeType;
	}
	
	public int getRequestMode() {
		return requestMode;
	}

	public long getNewCode() {
		return newCode;
	}

	public int getChangeCode() {
		return changeCode;
	}

	/**
	 * Returns a fresh array on each call, so changing the array does not alter the list, though
	 * the entry objects themselves are shared.
	 */
	public DataReplicationEntry[] getEntries() {
		DataReplicationEntry[] array = new DataReplicationEntry[entries.size()];
		entries.toArray(array);
		return array;
	}

	public String getTableName() {
		return tableName;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductRelease() {
		return productRelease;
	}

	/**
	 * @return Returns the libraryName.
	 */
	public String getLibraryName() {
		return libraryName;
	}

	/**
	 * @return Returns the nodeProductIID.
	 */
	public int getNodeProductIID() {
		return nodeProductIID;
	}

	/**
	 * @return Returns the piidFieldName.
	 */
	public String getPiidFieldName() {
		return piidFieldName;
	}
	
	public boolean isProcessedByHost() {
		return processedByHost;
	}
	
	public void removeAllEntries() {
		entries.clear();
	}

	/**
	 * Boxes the int and looks it up among the mapped values: 2 is accepted as UPDATE, while 0 or 4
	 * throw IllegalArgumentException and leave the field unchanged.
	 */
	public void setChangeType(int whatHappened) {
		if(VALID_CHANGE_TYPE_CODES.contains(new Integer(whatHappened))) {
			changeType = whatHappened;
		} else {
			throw new IllegalArgumentException("The specified change type is not valid: " + whatHappened);
		}
	}

	/**
	 * Case-insensitive: 'u' becomes 'U', maps to 2 and is then checked again by the int overload.
	 * An unmapped letter such as 'X' throws before that.
	 */
	public void setChangeType(char whatHappened) {
		Integer changeTypeCode = (Integer)CHANGE_TYPE_MAPPINGS.get(new Character(Character.toUpperCase(whatHappened)));
		if(changeTypeCode != null) {
			setChangeType(changeTypeCode.intValue());
		} else {
			throw new IllegalArgumentException("The specified change type is not valid: " + whatHappened);
		}
	}
	
	/**
	 * Only 1 or 2 pass. Any other value throws and keeps the current mode.
	 */
	public void setRequestMode(int requestMode) {
		if(requestMode == REPLICATION || requestMode == LEGACY ) {
			this.requestMode = requestMode;
		} else {
			throw new IllegalArgumentException("The specified request mode is not valid.");
		}
	}

	public void setNewCode(long newCode) {
		this.newCode = newCode;
	}

	public void setChangeCode(int changeCode) {
		this.changeCode = changeCode;
	}
	
	public void setProcessedByHost(boolean allDone) {
		processedByHost = allDone;
	}

	/**
	 * Validation runs before the assignment, so if it throws, the previous table name stays in
	 * place.
	 */
	public void setTableName(String name) throws IllegalArgumentException {
		ValidationHelper.validateLength("Table name", TABLE_NAME_MAX_LENGTH, name);
		this.tableName = name;
	}

	public void setProductName(String name) throws IllegalArgumentException {
		ValidationHelper.validateLength("Product name", PRODUCT_NAME_MAX_LENGTH, name);
		this.productName = name;
	}

	public void setProductRelease(String name) throws IllegalArgumentException {
		ValidationHelper.validateLength("Product release", PRODUCT_RELEASE_MAX_LENGTH, name);
		this.productRelease = name;
	}

	/**
	 * @param libraryName The libraryName to set.
	 */
	public void setLibraryName(String libraryName) throws IllegalArgumentException {
	   ValidationHelper.validateLength("Library Name", LIBRARY_NAME_MAX_LENGTH, libraryName);
	   this.libraryName = libraryName;
	}

	/**
	 * @param nodeProductIID The nodeProductIID to set.
	 */
	public void setNodeProductIID(int nodeProductIID) throws IllegalArgumentException {
	   this.nodeProductIID = nodeProductIID;
	}

	/**
	 * @param name The piidFieldName to set.
	 */
	public void setPiidFieldName(String name) throws IllegalArgumentException {
		// A null name is ignored rather than rejected, so any previous field name is kept.
		if(name != null) {
			ValidationHelper.validateLength("Product instance ID field name", PIID_FIELD_NAME_MAX_LENGTH, name);
			this.piidFieldName = name;
		}
	}

	/**
	 * Wraps parser failures in an IOException with the original exception as its cause. A null
	 * Document from XMLUtil becomes a NullPointerException instead.
	 */
	public void setXMLData(String xmlData) throws IOException {
		try {
		    Document doc = XMLUtil.stringToDocument(xmlData);
		    if (doc == null) {
		    	throw new NullPointerException("Unable to convert the XML Data into an XML Document");
		    }
			setXMLData(doc);
		} catch (ParserConfigurationException ex1) {
			IOException ioex = new IOException("ParserConfigurationException when processing the XML data.");
			ioex.initCause(ex1);
			throw ioex;
		} catch (SAXException ex2) {
			IOException ioex = new IOException("SAXException when processing the XML data.");
			ioex.initCause(ex2);
			throw ioex;
		}
	}
	
	/**
	 * Delegates straight to parseDocument, so runtime exceptions from parsing pass through
	 * unwrapped.
	 */
	public void setXMLData(Document doc) throws IOException {
		parseDocument(doc);
	}

	/**
	 * Sets the values for this object based on the values in the XML Document that's passed in.
	 * 
	 * @param xml An XML document that contains the data.
	 */
	protected void parseDocument(Document xml) {
		
		if(xml == null) {
			throw new NullPointerException("The XML passed in is null.");
		}
		
		// Do a few validation checks and then get the values from the node elements.
		
		// First of all, make sure it's got the right sort of structure.
		Element rootElement = xml.getDocumentElement();
		if (rootElement == null) {
			throw new NullPointerException("The document is empty/null.");
		}
		String nodeName = rootElement.getNodeName();
		// The root name must be data-replication in any letter case. Any other root throws
		// RuntimeException before any field is touched.
		if (!"data-replication".equalsIgnoreCase(nodeName)) {
			throw new RuntimeException("The first node in the Document was " + nodeName + ". It should be 'data-replication'");
		}
		
		// OID is optional. When present it must parse as an int; otherwise, for example oid="12a",
		// a NumberFormatException with a new message is thrown.
		String oidString = rootElement.getAttribute("oid");;
		if(oidString != null && oidString.length() > 0) {
			try {
				setObjectIDInt(Integer.parseInt(oidString));
			} catch(NumberFormatException ex) {
				throw new NumberFormatException("The OID is not a valid number.");
			}
		}
		
		// Required attributes are read in this order and each is stored as soon as it passes. A
		// failure partway therefore leaves this object's earlier fields already changed. A missing
		// or empty value throws NullPointerException.
		String localTableName = rootElement.getAttribute("table");
		if (localTableName == null || localTableName.length() == 0) {
			throw new NullPointerException("The table name is null.");
		} else {
			setTableName(localTableName);
		}
		
	    String localProductName = rootElement.getAttribute("product-name");
	    if (localProductName == null || localProductName.length() == 0) {
	    	throw new NullPointerException("The product name is null.");
	    } else {
	    	setProductName(localProductName);
	    }
	    
	    String localProductRelease = rootElement.getAttribute("product-release");
	    if (localProductRelease == null || localProductRelease.length() == 0) {
	    	throw new NullPointerException("The product release is null.");
	    } else {
	    	setProductRelease(localProductRelease);
	    }
	    
	    String nodeLibrary = rootElement.getAttribute("node-library");
	    if (nodeLibrary == null || nodeLibrary.length() == 0) {
	    	throw new NullPointerException("The node library name is null.");
	    } else {
	    	setLibraryName(nodeLibrary);
	    }
	    
	    String localPiidFieldName = rootElement.getAttribute("piid-field");
	    if (localPiidFieldName == null || localPiidFieldName.length() == 0) {
	    	throw new NullPointerException("The product instance ID field name is null.");
	    } else {
	    	setPiidFieldName(localPiidFieldName);
	    }
	    
	    String localChangeType = rootElement.getAttribute("type");
	    if (localChangeType == null || localChangeType.length() == 0) {
	    	throw new NullPointerException("The change type is null.");
	    } else {
	    	// Only the first character counts, so type="update" and type="U" both give UPDATE.
	    	setChangeType(localChangeType.charAt(0));
	    }
	    
	    // Get the old and then the new value for each column.  All of the columns exist at the
	    // top level element.
	    NodeList nodeList = rootElement.getChildNodes();
	    // Only direct child elements named column, in any case, become entries; other children are
	    // skipped. Entries are appended to those already held, so parsing twice without
	    // clearEntries doubles them.
	    for (int i = 0; i < nodeList.getLength() ; i++) {
	    	Node aNode = nodeList.item(i);
	    	if (aNode instanceof Element) {
	    		Element childElement = (Element) aNode;
	    		if ("column".equalsIgnoreCase(childElement.getNodeName())) {
			    	
			    	// The name is the only value required to create the entry object.
			    	// Then, just go through the attributes.
			    	String columnName = childElement.getAttribute("name");
			    	if (columnName == null || columnName.length() == 0) {
			    		throw new NullPointerException("A column entry for OID " + oidString + " contains a null column name.");
			    	}
			    	
			    	DataReplicationEntry entry = new DataReplicationEntry();
			    	entry.setColumnName(columnName);
			    	
			    	// hexmode is an optional parameter; anything other than "true" (ignoring case)
			    	// or a failure reading it leaves hex mode off.
			    	boolean hexMode = false;
			    	try {
			    		String hexModeString = childElement.getAttribute("hexmode");
			    		hexMode = hexModeString.equalsIgnoreCase("true");
			    	} catch (Exception ex) {
			    		
			    	}
			    	
			    	// In hex mode an absent or empty old or new value stays null, and otherwise
			    	// the hex digit pairs are decoded to a String.
			    	if (hexMode) {
			    		String oldValue = childElement.getAttribute("old");
			    		if (oldValue != null && oldValue.length() > 0) {
				    		Object value = decodeHexValue(oldValue);
				    		entry.setOriginalValue(value);
			    		}
			    		 
			    		String newValue = childElement.getAttribute("new");
			    		if (newValue != null && newValue.length() > 0) {
				    		Object value = decodeHexValue(newValue);
				    		entry.setNewValue(value);			    			
			    		}
			    		
			    		// We only get into this branch if we're dealing with a hex-encoded value.
			    		entry.setEncoded(true);
			    	} else {
			    		// Without hex mode the raw attribute text is stored exactly as
			    		// getAttribute returns it, never decoded.
			    		entry.setOriginalValue(childElement.getAttribute("old"));
			    		entry.setNewValue(childElement.getAttribute("new"));
			    	}
			    	
			    	addEntry(entry);		    		
	    		}
	    	}
	    }
	}

	/**
	 * Reads two hex digits per byte and builds a String with the platform default charset. An odd
	 * length drops the last digit, so a 5-digit input gives 2 bytes, and a non-hex pair throws
	 * NumberFormatException.
	 */
	private String decodeHexValue(String encodedString) {
		byte[] decodedData = new byte[encodedString.length()/2];
		for (int i = 0; i < decodedData.length; i++) {
			String aChunk = encodedString.substring(i*2, i*2+2);
			int aByte = Integer.parseInt(aChunk, 16);
			decodedData[i] = (byte)aByte;
		}
		
		return new String(decodedData);
	}

	/**
	 * Same effect as removeAllEntries.
	 */
	public void clearEntries() {
		entries.clear();	
	}
	
	/**
	 * Requires exactly the same runtime class, so a subclass instance never equals a base
	 * instance. The cast then selects the overload below.
	 */
	public boolean equals(Object o) {
		if(getClass().equals(o.getClass())) {
			return equals((DataReplicationRequest) o);
		} else {
			return false;
		}
	}

	/**
	 * Header match through isSimilar, then the entries pairwise in order through
	 * DataReplicationEntry's equals, then the change and new codes.
	 */
	public boolean equals(DataReplicationRequest other) {
		// getEntries returns a new array each time, so the arrays are compared element by element.
		return isSimilar(other) &&
					Arrays.equals(getEntries(), other.getEntries()) &&
					getChangeCode() == other.getChangeCode() &&
					getNewCode() == other.getNewCode();
	}
	
	/**
	 * Compares everything except the entries, changeCode and newCode, starting with the inherited
	 * Proxy equality. This object's string fields must be non-null or the comparison throws
	 * NullPointerException.
	 */
	public boolean isSimilar(DataReplicationRequest other) {
		return super.equals(other) &&
					getTableName().equals(other.getTableName()) &&
					getProductName().equals(other.getProductName()) &&
					getProductRelease().equals(other.getProductRelease()) &&
					getLibraryName().equals(other.getLibraryName()) &&
					getNodeProductIID() == other.getNodeProductIID() &&
					getPiidFieldName().equals(other.getPiidFieldName()) &&
					getChangeType() == other.getChangeType() &&
					getRequestMode() == other.getRequestMode() &&
					isProcessedByHost() == other.isProcessedByHost();
	}
	
}
