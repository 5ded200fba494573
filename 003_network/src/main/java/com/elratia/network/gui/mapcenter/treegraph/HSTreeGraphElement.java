package com.elratia.network.gui.mapcenter.treegraph;

import java.util.Map;

/**
 * An element of the tree graph that wraps a JGraph element.
 */
public interface HSTreeGraphElement
{
  /**
   * Returns the Map that defines the elements attributes and characteristics.
   *
   * @return Map - and element's Map
   */
  public Map getMap();

  /**
   * Returns the underlying JGraph representation
   *
   * @return Object - the underlying JGraph element.
   */
  public Object getGraphElement();

  /**
   * Gets the user object attached to the graph element
   *
   * @return HSTreeGraphCellObject - the user object
   */
  public HSTreeGraphCellObject getUserObject();

  /**
   * Resets the element.
   */
  public void reset();
}
