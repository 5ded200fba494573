package com.elratia.network.gui.mapcenter.treegraph;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * A Map Center graph: an arrow key that moves nothing keeps the graph's unsaved change.
 */
class HSTreeGraphTest {

	@Test
	void arrowKeyWithNothingSelectedKeepsUnsavedChange() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// With an empty map there are no cells, so nothing is selected.
		HSTreeGraph treeGraph = new HSTreeGraph("Map", new HashMap());
		// As after the user moved a cell.
		treeGraph.setChanged(true);

		HSTreeGraph.HSJGraph graph = treeGraph.getGraph();
		KeyEvent right = new KeyEvent(graph, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
		// The event goes straight to the listeners, so no keyboard focus is needed.
		for (KeyListener listener : graph.getKeyListeners()) {
			listener.keyReleased(right);
		}
		// An arrow key that moves nothing must not reset the changed flag.
		assertTrue(treeGraph.ischanged());
	}
}
