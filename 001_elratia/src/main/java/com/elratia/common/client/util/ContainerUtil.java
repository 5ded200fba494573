package com.elratia.common.client.util;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Will hold various Container methods.
 * 
 */
public class ContainerUtil {

	private ContainerUtil() {
		super();
	}

	/**
	 * Method to disable a Container. This method will disable all components
	 * except for certain components as defined by the method.
	 * 
	 * @param cont
	 *           Container to be disabled
	 */
	public static void disableContainerForReadOnlyMode(Container cont) {
		ArrayList<Component> allSubcomponents = new ArrayList<Component>();
		ArrayList<Component> unaddedComponents = new ArrayList<Component>();

		// Add top Components.
		unaddedComponents.addAll(Arrays.asList(cont.getComponents()));

		// Loop through unadded components, getting their subcomponents, if present; add subcomponents to unadded list
		while (unaddedComponents.size() > 0) {
			// Removing from the front makes this a queue. Children are appended, so the whole tree
			// is walked without recursion.
			Component comp = unaddedComponents.remove(0);
			allSubcomponents.add(comp);
			if ((comp instanceof Container)) {
				Container container = (Container) comp;
				unaddedComponents.addAll(Arrays.asList(container.getComponents()));
			}
		}

		// Loop through all subcomponents, disabling them if appropriate
		for (int i = 0; i < allSubcomponents.size(); i++) {
			Component component = allSubcomponents.get(i);

			// Only enabled components are touched; nothing is ever re-enabled here.
			if (component.isEnabled() == true) {
				if ((!(component instanceof JTabbedPane)) && (!(component instanceof JLabel))
						&& (!(component instanceof JScrollBar)) && (!(component instanceof JScrollPane))
						&& (!(component instanceof JRootPane)) && (!(component instanceof JTable))
						&& (!(component instanceof JTableHeader))) {

					component.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Gets the set of traveral keys, in String form, for the given container and traversal type. If none, will return an
	 * empty set
	 * 
	 * @param c
	 *           - Container object whose traversal keys are to extracted
	 * @param id
	 *           - Type of focus, as defined in KeyboardFocusManager
	 * @return Set of key strings
	 */
	public static Set getFocusTraversalKeyStrings(Container c, int id) {
		// Get traversal keys as AWTKeyStrokes
		Set traversalKeyStrokes = c.getFocusTraversalKeys(id);

		// Convert AWTKeystrokes to Strings, put in new set
		HashSet traversalKeyStrings = new HashSet();
		Iterator iter = traversalKeyStrokes.iterator();

		while (iter.hasNext()) {
			Object tks = iter.next();
			traversalKeyStrings.add(tks.toString());
		}

		// Return set of Strings
		return traversalKeyStrings;
	}

}
