/*
 * Declares a distinct event type that adds no state to GenericEvent, so listeners can tell it
 * apart by class.
 */
package com.elratia.network.gui.mapcenter.treegraph;

import com.elratia.common.core.event.GenericEvent;

public class GraphChangedEvent extends GenericEvent {

   private static final long serialVersionUID = -2597752023465649217L;

}
