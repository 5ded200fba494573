/*
 * Declares one callback, updateMenu, which receives a cell object together with a graph.
 */
package com.elratia.network.gui.mapcenter;

import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraph;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraphCellObject;

public interface PopupUpdater {

   public void updateMenu(HSTreeGraphCellObject cellObject, HSTreeGraph graph);

}
