package com.elratia.common.core.event;

import com.elratia.common.core.util.ValidationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class allows us to package up a collection of listener objects corresponding to a given event that they (will) receive events from.
 * This class is synchronized and thread-safe.
 * 
 */
public class SimpleEventListenerList {
    /**
     * List of the listeners in this listener list.
     */
    private List<SimpleEventListener> list = new ArrayList<>();

    /**
     * Add a listener to this listener list if it isn't already in the list.
     * 
     * @param l
     *            Listener
     */
    public void addListener(SimpleEventListener l) {
        // A null listener is rejected before the list is touched.
        ValidationHelper.checkForNull("Listener", l);

        synchronized (list) {
            // Duplicates are detected with equals, so adding an equal listener twice keeps a
            // single entry.
            if (!list.contains(l)) {
                list.add(l);
            }
        }
    }

    /**
     * Clears out all listeners and silently returns when there are none.
     */
    public void clear() {
        synchronized (list) {
            list.clear();
        }
    }

    /**
     * Returns a copy of the list of listeners.
     * 
     * @return {@link SimpleEventListener}[] The <b>copy</b> of the list of listeners for this event.
     */
    public SimpleEventListener[] getListeners() {
        synchronized (list) {
            // The copy is taken under the lock, so callers can iterate it while the list keeps
            // changing.
            SimpleEventListener[] array = new SimpleEventListener[list.size()];
            list.toArray(array);
            return array;
        }
    }

    /**
     * Returns information about the listeners as HTML.
     * 
     * @return String The HTML table containing the listeners.
     */
    public String getInfoHTML() {
        SimpleEventListener[] array = getListeners();
        StringBuffer sb = new StringBuffer();

        sb.append("<table border=\"1\" bordercolor=\"gray\" cellspacing=\"0\">\n");
        // An empty list still yields a complete table holding one "None." row.
        if (array.length == 0) {
            sb.append("<tr><td>None.</td></tr>\n");
        } else {
            sb.append("<tr><td><b>Classname</b></td><td><b>Implementation</b></td></tr>\n");
            for (int i = 0; i < array.length; i++) {
                sb.append("<tr><td>");
                sb.append(array[i].getClass().getName());
                sb.append("</td><td>");
                sb.append(array[i].toString());
                sb.append("</td></tr>\n");
            }
        }
        sb.append("</table>\n");

        return sb.toString();
    }

    /**
     * Removes the listener.
     * 
     * @param l
     *            The listener that should be removed.
     * @return boolean Whether the listener was removed (false if it was not).
     */
    public boolean removeListener(SimpleEventListener l) {
        ValidationHelper.checkForNull("Listener", l);

        synchronized (list) {
            // Removes only the first equal entry. Since addListener prevents duplicates, that is
            // the only one.
            return list.remove(l);
        }
    }

    /**
     * Sends ev to each listener. Listeners are assumed to respond reasonably promptly.
     * 
     * @param ev
     *            GenericEvent to send to each listener.
     */
    public void fireEvent(GenericEvent ev) {

        ValidationHelper.checkForNull("Event", ev);

        // Listeners run while the list is locked, so other threads adding or removing listeners
        // block until every listener returns.
        synchronized (list) {
            Iterator<SimpleEventListener> iterator = new ArrayList<>(list).iterator();
            SimpleEventListener currentListener;

            while (iterator.hasNext()) {
                currentListener = iterator.next();
                // Servicing happens while the list is locked, so it must be fast.
                currentListener.serviceEvent(ev);
            }
        }
    }

}
