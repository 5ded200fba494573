/*
 * Swing action that keeps its command, descriptions, name, icons, mnemonic and server-connection
 * flag in the key/value table inherited from AbstractAction, while the actionable and multi-row
 * flags live in plain fields. It also keeps its own listener list, and actionPerformed passes each
 * incoming event on to those listeners under this action's command string. The runAction overloads
 * form a chain: the array form hands its first element to the single-parameter form, which calls
 * runAction(ActionEvent), empty by default, so subclasses override whichever level they need. The
 * remaining helpers pull proxies, the source frame or the routing ID out of ActionParamObject
 * arrays.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.event.EventListenerList;

public class HSAction extends AbstractAction {

	/**
	 * Created lazily by addActionListener, so it stays null until the first listener is added;
	 * actionPerformed and removeActionListener both check for that.
	 */
	private EventListenerList listeners;
	private boolean actionable = true;
	private boolean allowsMultipleRowSelection = false;

	private static final String SERVER_CONNECTION = "SERVER_CONNECTION"; //$NON-NLS-1$

	public String getActionCommand() {
		return (String) getValue(ACTION_COMMAND_KEY);
	}

	public String getShortDescription() {
		return (String) getValue(SHORT_DESCRIPTION);
	}

	public String getLongDescription() {
		return (String) getValue(LONG_DESCRIPTION);
	}

	public String getName() {
		return (String) getValue(NAME);
	}

	public ImageIcon getSmallIcon() {
		return (ImageIcon) getValue(SMALL_ICON);
	}

	public Integer getMnemonicKey() {
		return (Integer) getValue(MNEMONIC_KEY);
	}

	/**
	 * Reads the Boolean that setServerConnectionRequired stores under the SERVER_CONNECTION key.
	 */
	public boolean isServerConnectionRequired() {
		return ((Boolean) getValue(SERVER_CONNECTION)).booleanValue();
	}

	public boolean isActionable() {
		return actionable;
	}

	public void setActionCommand(String actionCommand) {
		putValue(ACTION_COMMAND_KEY, actionCommand);
	}

	public void setShortDescription(String description) {
		putValue(SHORT_DESCRIPTION, description);
	}

	public void setLongDescription(String description) {
		putValue(LONG_DESCRIPTION, description);
	}

	public void setName(String name) {
		putValue(NAME, name);
	}

	/**
	 * The name is resolved under HS_IMAGE_PATH, e.g. "save.png" becomes "images/save.png"; an
	 * empty name stores a null icon.
	 */
	public void setSmallIcon(String name) {
		putValue(SMALL_ICON, getIcon(name));
	}

	public void setSmallIcon(ImageIcon icon) {
		putValue(SMALL_ICON, icon);
	}

	public void setLargeIcon(ImageIcon icon) {
		putValue("LARGE_ICON", icon); //$NON-NLS-1$
	}

	public ImageIcon getLargeIcon() {
		return (ImageIcon) getValue("LARGE_ICON"); //$NON-NLS-1$
	}

	public void setMnemonicKey(int mnemonic) {
		putValue(MNEMONIC_KEY, new Integer(mnemonic));
	}

	public void setServerConnectionRequired(boolean b) {
		putValue(SERVER_CONNECTION, new Boolean(b));
	}

	public void setActionable(boolean b) {
		this.actionable = b;
	}

    public void actionPerformed(ActionEvent evt) {
	if (listeners != null) {
	    ActionEvent e;
	    Object[] theListeners;
	    
	    // Listener list holds (class, listener) pairs
	    theListeners = listeners.getListenerList();
	    // Keeps the source and ID of the incoming event but replaces its command with this
	    // action's ACTION_COMMAND_KEY value, so listeners see the action's command.
	    e = new ActionEvent(evt.getSource(), evt.getID(), (String)this.getValue(ACTION_COMMAND_KEY));
	    
	    // Notify all listeners
	    for (int i = 0; i <= theListeners.length - 2; i+=2)
		((ActionListener) theListeners[i + 1]).actionPerformed(e);
	}
    }

    public void addActionListener(ActionListener l) {
	if (listeners == null)
	    listeners = new EventListenerList();
    
	// Add listener
	listeners.add(ActionListener.class, l);
    }

	public void removeActionListener(ActionListener l) {

		if (listeners == null)
			return;

		listeners.remove(ActionListener.class, l);
	}

	private ImageIcon getIcon(String name) {

		if (name.equals("")) return null; //$NON-NLS-1$

		String imagePath = HS_IMAGE_PATH + name;

		return ImageHandling.getIconFromClasspath(imagePath);		
	}

	public void runAction(ActionEvent e) { }

	public void runAction(ActionEvent e, ActionParamObject apo) {
		runAction(e);
	}

	/**
	 * Only the first parameter is passed down the chain; the others are ignored unless a subclass
	 * overrides this form.
	 */
	public void runAction(ActionEvent e, ActionParamObject apo[]) {
		runAction(e, apo[0]);
	}

	public void setAllowsMultipleRowSelection(boolean allow) {
		allowsMultipleRowSelection = allow;
	}

	public boolean isAllowsMultipleROwSelection() {
		return allowsMultipleRowSelection;
	}

	/**
	 * Null or empty input yields an empty array rather than null; otherwise there is one proxy per
	 * parameter, in the same order.
	 */
	public Proxy[] getProxyData(ActionParamObject apo[]) {

		if (apo == null || apo.length < 1)
			return new Proxy[0];

		Proxy data[] = new Proxy[apo.length];
		for (int i = 0; i < apo.length; i++)
			data[i] = apo[i].getProxy();

		return data;
	}

	/**
	 * Taken from the first parameter only; null when there is none.
	 */
	public HSJFrame getParentFrame(ActionParamObject apo[]) {

		if (apo == null || apo.length < 1)
			return null;

		return apo[0].getSourceFrame();
	}

	/**
	 * Like getParentFrame, this reads only the first parameter and returns null for a null or
	 * empty array.
	 */
	public BasicIdentifier getRoutingID(ActionParamObject apo[]) {

		if (apo == null || apo.length < 1)
			return null;

		return apo[0].getRoutingID();
	}

	public static final String HS_IMAGE_PATH = "images/"; //$NON-NLS-1$

}
