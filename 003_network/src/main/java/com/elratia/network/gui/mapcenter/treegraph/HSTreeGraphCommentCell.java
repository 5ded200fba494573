/*
 * Represents a free-text comment on the graph, numbered from a class-wide counter; that number
 * alone decides equality and hash. getMap turns the cell's position and size into JGraph
 * attributes and sets them on the wrapped cell, and getUserObject returns the comment as an
 * HSTreeGraphCommentObject.
 */
package com.elratia.network.gui.mapcenter.treegraph;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Map;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

/**
 * This graph cell can contain comments of a user.
 *
 */
public class HSTreeGraphCommentCell extends HSTreeGraphCell
{
  private int commentCellID;
  private static int count = 0;


  /**
   * Constructs the graph cell with a unique ID.
   *
   */
  public HSTreeGraphCommentCell()
  {
    super();
    // Post-increment, so the first cell gets 0 and the next 1; two cells holding the same text
    // still compare unequal.
    commentCellID = count++;
  }


  /**
   * Returns the component's map
   *
   * @return Map
   */
  public Map getMap()
  {
    Map map = new Hashtable();
    GraphConstants.setEditable(map, true);
    GraphConstants.setBounds(map,
                             new Rectangle(this.getXPosition(),
                                           this.getYPosition(),
                                           this.getWidth(),
                                           this.getHeight()));
    GraphConstants.setAutoSize(map, false);
    GraphConstants.setOpaque(map, false);
    GraphConstants.setSizeable(map, true);
    AttributeMap cellMap = new AttributeMap(map);
    ((DefaultGraphCell)getGraphElement()).setAttributes(cellMap);
    return map;
  }


  /**
   * Gets the user object containing a comment
   *
   * @return HSTreeGraphCellObject
   */
  public HSTreeGraphCellObject getUserObject()
  {
    // A plain String is wrapped in a fresh comment object on every call, and those objects compare
    // by their own counter, so two calls give unequal results.
    Object object = graphCell.getUserObject();
    if(object instanceof String)
      object = new HSTreeGraphCommentObject((String)object);
    return (HSTreeGraphCellObject)object;
  }


  public boolean equals(Object o)
  {
    if(o == null || !(o instanceof HSTreeGraphCommentCell))
      return false;
    return this.commentCellID == ((HSTreeGraphCommentCell)o).commentCellID;
  }


  public int hashCode()
  {
    return commentCellID;
  }
}
