package com.elratia.common.client.explorer;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A tree node for the explorer that carries display, popup, quick view and load settings, and may
 * wrap a backing Proxy. Sorting and security checks depend on whether that proxy and the security
 * objects are set.
 */
public class ExplorerNode extends Proxy implements Cloneable, SecureableExplorerItem {
	private static Logger logger = LogManager.getLogger(ExplorerNode.class);
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ExplorerNode.class.getName());

	public static final int BOTTOM_DEFAULT = 0;
	public static final int BOTTOM_TRUE = 1;
	public static final int BOTTOM_FALSE = 2;
	public static final int BOTTOM_DATA_SET = 3;

	private int imageIndex = -1;
	private int popupIndex = -1;
	private int emptyPopupIndex = -1;
	private int quickViewIndex = -1;
	/**
	 * Starts at 0 where the other indexes start at -1, so a node with no table model set still
	 * uses model 0.
	 */
	private int tableModelIndex = 0;
	private Object quickViewKey;
	private int loadIndex = -1;
	private Object loadKey;
	private DefaultMutableTreeNode refresh = null;
	/**
	 * Holds one of the BOTTOM_ constants; it starts at BOTTOM_DEFAULT.
	 */
	private int bottomTreeNode = BOTTOM_DEFAULT;
	private Proxy proxy = null;
	private Object[] securityObjects = null;
	private boolean locked = false;
	private ExplorerNodeExpandPreCheck preCheck = null;
	/**
	 * Read once from the resource bundle per node, so every node starts with the same default text
	 * until it is replaced.
	 */
	private String authorizationMsg = rbh.getMsg("not_authorized");
	private boolean loadedOnSelect = true;

	/**
	 * Creates a new instance of ExplorerNode
	 * 
	 * @param name
	 *            Name of the ExplorerNode
	 * @param description
	 *            Description of the ExplorerNode
	 * @param imageIndex
	 *            Image index to use in the JTree
	 */
	public ExplorerNode(String name, String description, int imageIndex) {
		setName(name);
		setDescription(description);
		this.imageIndex = imageIndex;
	}

	/**
	 * Generates an Explorer Node from the given arguments.
	 * 
	 * @param proxy
	 *            Proxy object to get the name description, and key from.
	 * @param example
	 *            Example ExplorerNode to get the indicies from.
	 * @param refresh
	 *            DefaultMutableTreeNode to refresh after expansion.
	 */
	public ExplorerNode(Proxy proxy, ExplorerNode example, DefaultMutableTreeNode refresh) {
		// The proxy supplies the name, description, and the key used for both quick view and
		// loading; the example supplies every index. The example's lock state, security objects,
		// pre-check and bottom flag are not copied.
		this(proxy.getName(), proxy.getDescription(), example.getImageIndex(), example.getPopupIndex(), proxy.getKey(),
				example.getQuickViewIndex(), proxy.getKey(), example.getLoadIndex(), refresh);
		this.proxy = proxy;
		setTableModelIndex(example.getTableModelIndex());
		setEmptyPopupIndex(example.getEmptyTablePopupIndex());
	}

	public ExplorerNode(String name, String description, int imageIndex, int popupIndex, Object quickViewKey,
			int quickViewIndex, Object loadKey, int loadIndex) {
		this(name, description, imageIndex, popupIndex, quickViewKey, quickViewIndex, loadKey, loadIndex, null);
	}

	/**
	 * Creates a new instance of ExplorerNode
	 * 
	 * @param name
	 *            Name of the ExplorerNode
	 * @param description
	 *            Description of the ExplorerNode
	 * @param imageIndex
	 *            Image index to use in the JTree
	 * @param popupIndex
	 *            Popup index for the table
	 * @param quickViewKey
	 *            Key used to identify what quick view to show
	 * @param quickViewIndex
	 *            Table index to use in quick view
	 * @param loadKey
	 *            Key to pass back when the object is being loaded
	 * @param loadIndex
	 *            Table index to pass back when the list is loaded.
	 * @param refresh
	 *            Node to refresh after the list is populated
	 */
	public ExplorerNode(String name, String description, int imageIndex, int popupIndex, Object quickViewKey,
			int quickViewIndex, Object loadKey, int loadIndex, DefaultMutableTreeNode refresh) {
		setName(name);
		setDescription(description);
		this.imageIndex = imageIndex;
		this.popupIndex = popupIndex;
		this.quickViewIndex = quickViewIndex;
		this.quickViewKey = quickViewKey;
		this.loadIndex = loadIndex;
		this.loadKey = loadKey;
		this.refresh = refresh;
	}

	public Object clone() {
		// Shallow: the clone shares the proxy, keys, refresh node and security array with this
		// node.
		return super.clone();
	}

	@Override
	public Comparator getComparator(SortField sort) {
		// Without a backing proxy this node sorts as a plain Proxy; with one, comparison is handed
		// to the backing proxy's comparator for the same sort field.
		if (proxy == null)
			return super.getComparator(sort);
		else
			return new ExplorerNodeComparator(sort);
	}

	/**
	 * Inner class, so it reads the proxy of the node that created it. Nodes being compared are
	 * expected to share that proxy's type.
	 */
	private class ExplorerNodeComparator implements Comparator<ExplorerNode> {
		private Comparator<Proxy> comparator = null;

		ExplorerNodeComparator(SortField sort) {
			// The comparator is taken once, when this object is built, so a later setProxy call
			// does not change a comparator already handed out.
			this.comparator = proxy.getComparator(sort);
		}

		public int compare(ExplorerNode o1, ExplorerNode o2) {
			// With no comparator every pair compares equal, so a sort keeps its existing order. A
			// null node sorts before a non-null one.
			if (comparator == null)
				return 0;
			else if (o1 == null && o2 == null) {
				return (0);
			} else if (o1 == null && o2 != null) {
				return (-1);
			} else if (o1 != null && o2 == null) {
				return (1);
			}

			Proxy p1 = o1.getProxy();
			Proxy p2 = o2.getProxy();

			// Nodes without a proxy sort before nodes that have one.
			if (p1 == null && p2 == null) {
				return (0);
			} else if (p1 == null && p2 != null) {
				return (-1);
			} else if (p1 != null && p2 == null) {
				return (1);
			}
			return comparator.compare(p1, p2);
		}
	}

	/**
	 * Returns the image index to use for JTree for this node.
	 * 
	 * @return The image index
	 */
	public int getImageIndex() {
		return imageIndex;
	}

	/**
	 * Sets thr image index to use for JTree for this node
	 * 
	 * @param imageIndex
	 *            The image index
	 */
	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	/**
	 * Gets the popup index to use in the table
	 * 
	 * @return the popup index
	 */
	public int getPopupIndex() {
		return popupIndex;
	}

	/**
	 * Gets the popup index to use whenever the table is empty.
	 */
	public int getEmptyTablePopupIndex() {
		return emptyPopupIndex;
	}

	/**
	 * Returns a string representation of this node
	 * 
	 * @return The string representation
	 */
	public String toString() {
		return getName();
	}

	/**
	 * Sets the table index to use when the load is complete
	 * 
	 * @param loadIndex
	 *            The table index to use
	 */
	public void setLoadIndex(int loadIndex) {
		this.loadIndex = loadIndex;
	}

	/**
	 * Gets the table index to use when the load is complete
	 * 
	 * @return The table index
	 */
	public int getLoadIndex() {
		return loadIndex;
	}

	/**
	 * Gets the load key to pass back
	 * 
	 * @return The load key
	 */
	public Object getLoadKey() {
		return loadKey;
	}

	/**
	 * Gets the table index to use to quick view
	 * 
	 * @return The table index
	 */
	public int getQuickViewIndex() {
		return quickViewIndex;
	}

	/**
	 * Gets the key to to use in quick view
	 * 
	 * @return The quick view key
	 */
	public Object getQuickViewKey() {
		return quickViewKey;
	}

	/**
	 * Gets the refresh node
	 * 
	 * @return The refresh node
	 */
	public DefaultMutableTreeNode getRefreshNode() {
		return refresh;
	}

	public void setRefreshNode(DefaultMutableTreeNode newNode) {
		refresh = newNode;
	}

	/**
	 * Gets whether the node is a bottom level node
	 * 
	 * @return Whether the node is a bottom level node.
	 */
	public int getBottomTreeNode() {
		return bottomTreeNode;
	}

	public void setBottomTreeNode(int bottomTreeNode) {
		this.bottomTreeNode = bottomTreeNode;
	}

	/**
	 * Sets the popup index to use in the table
	 * 
	 * @param newIndex
	 *            The index to use
	 */
	public void setPopupIndex(int newIndex) {
		popupIndex = newIndex;
	}

	/**
	 * Sets the popup index to use whenever the table is empty
	 */
	public void setEmptyPopupIndex(int newIndex) {
		emptyPopupIndex = newIndex;
	}

	/**
	 * Gets the table model ID
	 */
	public int getTableModelIndex() {
		return tableModelIndex;
	}

	/**
	 * Sets the table model ID
	 */
	public void setTableModelIndex(int tableModelIndex) {
		this.tableModelIndex = tableModelIndex;
	}

	/**
	 * Gets the Proxy object associated with this ExplorerNode.
	 */
	public Proxy getProxy() {
		return proxy;
	}

	public boolean equals(Object o) {
		if (o == null || !this.getClass().equals(o.getClass())) {
			return false;
		} else {
			ExplorerNode exNode = (ExplorerNode) o;

			// Equality ignores the proxy, the keys, the image, table model and empty-table popup
			// indexes, and the security and lock state. Two nodes built from different proxies
			// with the same identifier, name, description and indexes are equal.
			return (Equal.isEqual(exNode.getIdentifier(), getIdentifier())
					&& Equal.isEqual(exNode.getName(), getName())
					&& Equal.isEqual(exNode.getDescription(), getDescription())
					&& this.loadIndex == exNode.loadIndex && this.quickViewIndex == exNode.quickViewIndex
					&& this.popupIndex == exNode.popupIndex);
		}
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	//
	// SecureableExplorerItem implementation.
	//
	/**
	 * Returns the security object associated with this object. For
	 * ExplorerNodes this amounts to a single securable object.
	 * 
	 * @return A singular security object for this ExplorerNode
	 */
	public Object getSecurityObject() {

		// Only the first entry counts; extras are logged and dropped. For {a, b} this returns a
		// and logs one warning.
		if (securityObjects != null && securityObjects.length > 0) {
			if (securityObjects.length > 1) {
				logger.warn("Multiple secured objects are getting ignored.");
			}
			return securityObjects[0];
		}

		// Reached only when the array is null or empty, so the caller gets either null or the
		// empty array itself, never a single element.
		return securityObjects;
	}

	/**
	 * Returns the security objects associated with this object. Multiple
	 * objects are used for items whose authority can come from more than one
	 * source.
	 * 
	 * @return security objects for this ExplorerNode.
	 */
	public Object[] getSecurityObjects() {
		return securityObjects;
	}

	/**
	 * Gets the pre-check to perform in determining whether or not to expand a
	 * node. Returns <code>null</code> if no pre-check is required.
	 * 
	 * @return The pre-check object to use, or <code>null</code> if no pre-check
	 *         is to be used.
	 */
	public ExplorerNodeExpandPreCheck getPreCheck() {
		return preCheck;
	}

	/**
	 * Sets the security object for this ExplorerNode.
	 * 
	 * @param securityObject
	 *            The new security object.
	 */
	public void setSecurityObject(Object securityObject) {
		// A null argument clears security entirely, so isSecured turns false, rather than storing
		// a one-element array holding null.
		if (securityObject == null) {
			setSecurityObjects(null);
		} else {
			Object[] secObjs = { securityObject };
			setSecurityObjects(secObjs);
		}
	}

	/**
	 * Sets the security objects. Multiple security objects may exist when the
	 * user's authority can come from more than one source.
	 * 
	 * @param securityObjects
	 *            The new security objects.
	 */
	public void setSecurityObjects(Object[] securityObjects) {
		// The array is stored as given, not copied, so later changes by the caller show through
		// here.
		this.securityObjects = securityObjects;
	}

	/**
	 * Sets the pre-check to perform in determining whether or not to expand a
	 * node. Setting to <code>null</code> indicates that no pre-check is
	 * required.
	 * 
	 * @param preCheck
	 *            The pre-check to use, or <code>null</code> if no pre-check is
	 *            to be used.
	 */
	public void setPreCheck(ExplorerNodeExpandPreCheck preCheck) {
		this.preCheck = preCheck;
	}

	/**
	 * An empty array still counts as secured, even though getSecurityObject then returns the empty
	 * array.
	 */
	public boolean isSecured() {
		return securityObjects != null;
	}

	/**
	 * Return the message to show if the user doesn't have authority to work
	 * with this object.
	 * 
	 * @return String message to notify the user of unauthorized object.
	 */
	public String getUnauthorizedMessage() {
		return authorizationMsg;
	}

	/**
	 * Set the message used to notify the user that they don't have authority
	 * for this object.
	 * 
	 * @param message
	 *            The message.
	 */
	public void setUnauthorizedMessage(String message) {
		authorizationMsg = message;
	}

	/**
	 * Returns whether change authority is required to use this object. Always
	 * false here; subclasses may override this to require it.
	 * 
	 * @return boolean signalling whether the requested object needs change
	 *         access for the desired purpose.
	 */
	public boolean requiresChangeAuthority() {
		return false;
	}

	/**
	 * Returns whether add authority is required to use this object. Always
	 * false here; subclasses may override this to require it.
	 * 
	 * @return boolean signalling whether the requested object needs add access
	 *         for the desired purpose.
	 */
	public boolean requiresAddAuthority() {
		return false;
	}

	/**
	 * Sets the proxy that backs up this ExplorerNode;
	 * 
	 * @param proxy
	 *            Backup proxy.
	 */
	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * Whether or not to allow node expansion. This check is possible via the
	 * use of the pre-check object.
	 */
	public boolean preCheckNodeExpand(AbstractExplorerFrame aef) {

		// A node with no pre-check can always be expanded.
		if (preCheck == null) {
			// No pre-check, so we'll allow the expansion.
			return true;
		}

		return preCheck.preCheckExpansion(aef, this);
	}

	public boolean isLoadedOnSelect() {
		return loadedOnSelect;
	}

	public void setLoadedOnSelect(boolean newVal) {
		loadedOnSelect = newVal;
	}
}
