/*
 * Represents a resizable comment box that also carries a title, numbered from its own class-wide
 * counter so that equality and hash rest only on that number. getMap writes the cell's bounds and
 * editing flags into a JGraph attribute map, sets it on the wrapped cell and returns the plain
 * map.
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
public class HSTreeGraphLinkableCommentCell extends HSTreeGraphCell
{
  private int commentCellID;
  private static int count = 0;
  /**
   * Kept only on this object: getMap does not put it into the JGraph attributes, and equals
   * ignores it.
   */
  private String title;


  /**
   * Constructs the graph cell with a unique ID.
   *
   */
  public HSTreeGraphLinkableCommentCell()
  {
    super();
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
    // Auto-size off keeps the box at exactly the bounds set above instead of fitting it to its
    // text.
    GraphConstants.setAutoSize(map, false);
    GraphConstants.setOpaque(map, false);
    GraphConstants.setSizeable(map, true);
    AttributeMap cellMap = new AttributeMap(map);
    ((DefaultGraphCell)getGraphElement()).setAttributes(cellMap);
    return map;
  }


  public void setTitle(String title)
  {
    this.title = title;
  }



  public String getTitle()
  {
    return title;
  }


  /**
   * Gets the user object containing a comment
   *
   * @return HSTreeGraphCellObject
   */
  public HSTreeGraphCellObject getUserObject()
  {
    // A String is wrapped in a new comment object on each call, so the results of two calls are
    // not equal to each other.
    Object object = graphCell.getUserObject();
    if(object instanceof String)
      object = new HSTreeGraphCommentObject((String)object);
    return (HSTreeGraphCellObject)object;
  }


  public boolean equals(Object o)
  {
    if(o == null || !(o instanceof HSTreeGraphLinkableCommentCell))
      return false;
    return this.commentCellID == ((HSTreeGraphLinkableCommentCell)o).commentCellID;
  }


  public int hashCode()
  {
    return commentCellID;
  }
}
