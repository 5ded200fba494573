package com.elratia.network.gui.mapcenter.treegraph;

import com.elratia.common.core.xml.XMLSerializable;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.UIManager;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphConstants;

/**
 * This wrapper represents the DefaultEdge class from the JGraph package
 *
 *
 */
public class HSTreeGraphEdge implements XMLSerializable, HSTreeGraphElement
{
  private DefaultEdge edge;

  private int lineBegin;
  private int beginSize;
  private float lineWidth;
  private int fontStyle;
  private String fontName;
  private int fontSize;
  private Color lineColor;
  private boolean dashedLine;
  private boolean enabled;
  private boolean opaque;
  private int lineEnd;
  private int endSize;
  private HSTreeGraphCellObject childCellObject;
  private HSTreeGraphCellObject parentCellObject;


  /**
   * Instantiates the HSTreeGraphEdge class
   */
  public HSTreeGraphEdge()
  {
    // The starting arrow style and size are kept as raw ints and passed straight to GraphConstants
    // in getMap.
    lineBegin = 2;
    beginSize = 10;
    fontName = "Dialog";
    fontStyle = Font.PLAIN;
    fontSize = 12;
    edge = new DefaultEdge();
  }


  /**
   * Instantiates the HSTreeGraphEdge class
   *
   * @param childCellObject - the system that is paired as the child
   * @param parentCellObject - the system that is paired as the parent
   */
  public HSTreeGraphEdge(HSTreeGraphCellObject childCellObject,
                         HSTreeGraphCellObject parentCellObject)
  {
    lineBegin = 2;
    beginSize = 10;
    fontName = "Dialog";
    fontStyle = Font.PLAIN;
    fontSize = 12;
    edge = new DefaultEdge();
    this.childCellObject = childCellObject;
    this.parentCellObject = parentCellObject;
    // Edges built for a child and parent start disabled, which means the error colour and the
    // configured line size. Edges from the no-arg constructor keep line width 0, a null colour and
    // enabled false.
    setEnabled(false);
  }


  /**
   * Sets the begin size of the arrow edge, which indicate message flow.
   *
   * @param int - representing the size.
   */
  public void setBeginSize(int beginSize)
  {
    this.beginSize = beginSize;
  }


  /**
   * Gets the begin size of the arrow edge
   *
   * @return int - representing the size
   */
  public int getBeginSize()
  {
    return beginSize;
  }


  /**
   * Sets the line begin of the arrow edge
   *
   * @param int - the type of line begin
   */
  public void setLineBegin(int lineBegin)
  {
    this.lineBegin = lineBegin;
  }


  /**
   * Gets the line begin of the arrow edge
   *
   * @return int - the type of line begin
   */
  public int getLineBegin()
  {
    return lineBegin;
  }


  /**
   * Gets the font style of the label on the edge
   *
   * @return int - the font style
   */
  public int getFontStyle()
  {
    return fontStyle;
  }


  /**
   * Sets the font style of the label on the edge
   *
   * @param fontStyle
   */
  public void setFontStyle(int fontStyle)
  {
    this.fontStyle = fontStyle;
  }


  /**
   * Gets the font name on the edge
   *
   * @return String - the font name
   */
  public String getFontName()
  {
    return fontName;
  }


  /**
   * Sets the font name on the edge
   *
   * @param fontName
   */
  public void setFontName(String fontName)
  {
    this.fontName = fontName;
  }


  /**
   * Sets the font size on the edge
   *
   * @param fontSize
   */
  public void setFontSize(int fontSize)
  {
    this.fontSize = fontSize;
  }


  /**
   * Gets the font size on the edge
   *
   * @return int - the font size
   */
  public int getFontSize()
  {
    return fontSize;
  }


  /**
   * Sets the line width of the edge
   *
   * @param float - the line width
   */
  public void setLineWidth(float lineWidth)
  {
      this.lineWidth = lineWidth;
  }


  /**
   * Gets the line width on the edge
   *
   * @return float - the line width
   */
  public float getLineWidth()
  {
      return lineWidth;
  }


  /**
   * Sets the line color of the edge
   *
   * @param Color
   */
  public void setLineColor(Color lineColor)
  {
    this.lineColor = lineColor;
  }


  /**
   * Gets the line color of the edge
   *
   * @return Color - the line color
   */
  public Color getLineColor()
  {
    // A null colour falls back to the current look-and-feel foreground when read, so getMap always
    // has a colour to set.
    if(this.lineColor == null)
    {
      return UIManager.getColor("Panel.foreground");
    }

    return this.lineColor;
  }


  /**
   * Sets the edge to be a dashed line.
   *
   * @param boolean - true if a dashed line
   */
  public void setDashedLine(boolean dashedLine)
  {
    this.dashedLine = dashedLine;
  }


  /**
   * Gets whether the edge is a dashed line or not
   *
   * @return boolean - true if a dashed line
   */
  public boolean getDashedLine()
  {
    return dashedLine;
  }


  /**
   * Sets whether the edge is enabled.
   * A null value disables the edge and draws it white with no width.
   *
   * @param boolean - true if the edge is enabled.
   */
  public void setEnabled(Boolean enabled)
  {
    // Null is a third state beyond true and false: the edge is hidden by drawing it white with
    // zero width. getEnabled then reports false, the same as an edge that is only disabled.
    if(enabled == null)
    {
      setLineColor(Color.white);
      setLineWidth(0);
      this.enabled = false;
    }
    else
    {
      // Any non-null value sets the line width from GraphCellMap, which replaces an earlier zero
      // width.
      setLineWidth(GraphCellMap.getLineSizeToUse());
      this.enabled = enabled.booleanValue();

      if(this.enabled)
        setLineColor(UIManager.getColor("Panel.foreground"));
      else
        setLineColor(UIManager.getColor("ElraTia.errorForeground"));
    }
  }


  /**
   * Gets whether the edge is enabled.
   *
   * @return boolean - true if the edge is enabled.
   */
  public boolean getEnabled()
  {
    return enabled;
  }


  /**
   * Sets the class object for the child cell
   *
   * @param HSTreeGraphCellObject - the class object representing the child cell
   */
  public void setChildCellObject(HSTreeGraphCellObject childCellObject)
  {
    this.childCellObject = childCellObject;
  }


  /**
   * Gets the class object representing the child cell
   *
   * @return HSTreeGraphCellObject - the class object representing the childcell
   */
  public HSTreeGraphCellObject getChildCellObject()
  {
    return childCellObject;
  }


  /**
   * Sets the class object for the parent cell
   *
   * @param HSTreeGraphCellObject - the class object representing the parent cell
   */
  public void setParentCellObject(HSTreeGraphCellObject parentCellObject)
  {
    this.parentCellObject = parentCellObject;
  }


  /**
   * Gets the class object representing the parent cell
   *
   * @return HSTreeGraphCellObject - the class object representing the parent cell
   */
  public HSTreeGraphCellObject getParentCellObject()
  {
    return parentCellObject;
  }


  /**
   * Returns the edge's map
   *
   * @return Map - the edge map
   */
  public Map getMap()
  {
    Map map = new Hashtable();
    GraphConstants.setBeginFill(map, true);
    GraphConstants.setBeginSize(map, beginSize);
    GraphConstants.setLineBegin(map, lineBegin);
    GraphConstants.setFont(map, new Font(fontName, fontStyle, fontSize));
    GraphConstants.setLineColor(map, getLineColor());
    // Solid lines still get a dash offset. A dashed line uses a 5-unit on/off pattern that starts
    // at offset 0.
    if(dashedLine)
    {
      GraphConstants.setDashOffset(map, 0f);
      GraphConstants.setDashPattern(map, new float[] {5});
    }
    else
      GraphConstants.setDashOffset(map, 1f);
    // Edges cannot be moved, edited, disconnected or selected; the user only works with the cells
    // they join.
    GraphConstants.setMoveable(map, false);
    GraphConstants.setEditable(map, false);
    GraphConstants.setDisconnectable(map, false);
    GraphConstants.setSelectable(map, false);
    GraphConstants.setOpaque(map, opaque);
    GraphConstants.setLineEnd(map, lineEnd);
    GraphConstants.setLineWidth(map, this.getLineWidth());
    GraphConstants.setEndFill(map, true);
    GraphConstants.setEndSize(map, endSize);
    GraphConstants.setLabelAlongEdge(map, true);
    AttributeMap attributeMap = new AttributeMap(map);
    // As with cells, each call replaces the JGraph edge's attributes with a new map built from
    // these fields.
    edge.setAttributes(attributeMap);
    return map;
  }


  /**
   * Changes the edge's line color.
   */
  public void changeLineColor()
  {
    // This toggles between the look-and-feel foreground and background. Any colour other than the
    // foreground, including the error colour, becomes the foreground. It only changes the stored
    // field; the edge shows the new colour after getMap is called again.
    java.awt.Color blackColor = UIManager.getColor("Panel.foreground");
    java.awt.Color whiteColor = UIManager.getColor("Panel.background");

    if(edge.getAttributes() != null)
    {
      // This throws NullPointerException when attributes exist but no line colour has been set
      // yet, for example before getMap has run.
      Color currentColor = (java.awt.Color) edge.getAttributes().get("linecolor");
      if(currentColor.equals(blackColor))
        setLineColor(whiteColor);
      else
        setLineColor(blackColor);
    }
  }


  /**
   * Returns the names of any methods that should not be used
   * in the serialization of this class.
   */
  public String[] doNotInvoke()
  {
    // Colour, dash and enabled state are not serialized, so a loaded edge takes default colour
    // handling until setEnabled or setLineColor is called.
    return new String[] {"getMap", "getGraphElement", "getFont", "getLineColor", "getDashedLine", "getEnabled"
                         , "getUserObject", "setUserObject", "getEdge"};
  }


  /**
   * Returns the underlying JGraph representation
   *
   * @return Object - the underlying JGraph edge.
   */
  public Object getGraphElement()
  {
    return edge;
  }


  /**
   * Gets the parent cell object, since edges don't have user objects.
   */
  public HSTreeGraphCellObject getUserObject()
  {
    // This is the same field as getParentCellObject, so setUserObject replaces the parent.
    return parentCellObject;
  }


  public void setUserObject(HSTreeGraphCellObject parentCell)
  {
    parentCellObject = parentCell;
  }


  /**
   * Does nothing for an edge.
   */
  public void reset(){}


  /**
   * Sets whether the component is opaque.
   * @param opaque
   */
  public void setOpaque(boolean opaque)
  {
    this.opaque = opaque;
  }


  /**
   * Sets the type of line end to draw at the edge of the line.
   *
   * @param lineEnd
   */
  public void setLineEnd(int lineEnd)
  {
    this.lineEnd = lineEnd;
  }


  /**
   * Sets the end point size.
   * @param endSize
   */
  public void setEndSize(int endSize)
  {
    this.endSize = endSize;
  }


    /**
     * Sets the label for the edge.
     * @param label - the label to draw on the edge.
     */
    public void setLabel(String label)
    {
        edge.setUserObject(label);
    }

    public DefaultEdge getEdge()
    {
        return edge;
    }

  /**
   * Two edges with no parent and no child are equal. An edge that has only one of the two ends is
   * equal only to an edge sharing the same JGraph edge. Otherwise both ends must match by the cell
   * object's equals.
   */
  public boolean equals(Object o)
  {
    HSTreeGraphEdge obj = null;

    if(!(o instanceof HSTreeGraphEdge))
      return false;
    else
      obj = (HSTreeGraphEdge)o;

    // Try to recognize a few special situations before having
    // to check the two cell objects.
    if(edge.equals(obj.edge))
      return true;

    if(obj.getParentCellObject() == null && obj.getChildCellObject() == null &&
        this.getParentCellObject() == null && this.getChildCellObject() == null)
      return true;

    boolean includesParent = false;
    if(obj.getParentCellObject() == null || this.getParentCellObject() == null)
      includesParent = false;

    else
    {
      if (obj.getParentCellObject().equals(this.getParentCellObject()))
      {
        includesParent = true;
      }
    }

    boolean includesChild = false;
    if(obj.getChildCellObject() == null || this.getChildCellObject() == null)
      includesChild = false;

    else
    {
      if (obj.getChildCellObject().equals(this.getChildCellObject()))
      {
        includesChild = true;
      }
    }

    return includesChild && includesParent;
  }


  /**
   * The parent and child hashes are joined into a string and hashed. For example, parent 7 with no
   * child gives "7:EMPTY_CHILD". Edges that are equal only because they share a JGraph edge but
   * differ in their ends can get different hashes.
   */
  public int hashCode()
  {
    StringBuffer code = new StringBuffer();
    String po = "EMPTY_PARENT";
    String co = "EMPTY_CHILD";

    if(this.getParentCellObject() == null)
      code.append(po);
    else
      code.append(this.getParentCellObject().hashCode());

    code.append(":");
    if(this.getChildCellObject() == null)
      code.append(co);
    else
      code.append(this.getChildCellObject().hashCode());

    return code.toString().hashCode();
  }
}
