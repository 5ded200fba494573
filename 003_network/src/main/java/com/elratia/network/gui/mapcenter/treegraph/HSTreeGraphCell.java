/*
 * Wraps a JGraph DefaultGraphCell that carries an HSTreeGraphCellObject as its user object, and
 * builds the attribute map used to draw it. The icon comes from GraphCellMap by user-object class
 * and severity and is looked up again each time getMap runs, while size and text position are read
 * from GraphCellMap's current mode. getMap writes the map into the cell's attributes, and from
 * then on the colour and position getters read values back from those attributes. Equality and
 * hashing follow the user object, and a port is created lazily on first request.
 */
package com.elratia.network.gui.mapcenter.treegraph;

import com.elratia.common.core.xml.XMLSerializable;
import com.elratia.network.gui.mapcenter.NodeInfo;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.tree.TreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

public class HSTreeGraphCell implements XMLSerializable, HSTreeGraphElement {

   private static final Color DEFAULT_CELL_FOREGROUND = Color.BLACK;
   private static final Color DEFAULT_CELL_BACKGROUND = Color.WHITE;
   /**
    * Port offset passed to addPort for cells whose user object is a NodeInfo.
    */
   private static final Point2D CENTER_POINT = new Point2D.Double(500, 500);

   private Icon icon;
   private int severity;
   private Color foregroundRGB = DEFAULT_CELL_FOREGROUND;
   private Color backgroundRGB = DEFAULT_CELL_BACKGROUND;
   /**
    * Returned while no manual position is pending and the attributes hold no
    * SerializableRectangle2D bounds.
    */
   private int xPosition = -1;
   private int yPosition = -1;
   private int width;
   private int height;
   private boolean sizeable = false;
   protected DefaultGraphCell graphCell = new DefaultGraphCell();
   /**
    * Set by the position setters and cleared by the next matching getter, so a manual value wins
    * exactly once.
    */
   private boolean xPositionChangedManually;
   private boolean yPositionChangedManually;

   private boolean userAddedFlag = false;

   public HSTreeGraphCell() {
   }

   public HSTreeGraphCell(HSTreeGraphCellObject object) {
      this(object, false);
   }

   /**
    * The icon is taken at severity 0 for the object's class.
    */
   public HSTreeGraphCell(HSTreeGraphCellObject object, boolean wasUserAdded) {
      graphCell.setUserObject(object);
      icon = GraphCellMap.getIcon(object);
      userAddedFlag = wasUserAdded;
   }

   /**
    * Once attributes exist, the value comes from the foregroundColor attribute, which getMap
    * fills; the field is used only while the attributes are null.
    */
   public Color getForegroundRGB() {
      if (graphCell.getAttributes() != null) {
         return (Color) graphCell.getAttributes().get("foregroundColor");
      } else {
         return foregroundRGB;
      }
   }

   public Color getBackgroundRGB() {
      if (graphCell.getAttributes() != null) {
         return (Color) graphCell.getAttributes().get("backgroundColor");
      } else {
         return backgroundRGB;
      }
   }

   /**
    * A manual value is returned once and its flag cleared; after that, the x of
    * SerializableRectangle2D bounds is used, and plain Rectangle bounds or missing bounds give the
    * stored field. getMap calls this method, so a manual value is consumed there.
    */
   public int getXPosition() {
      if (xPositionChangedManually) {
         xPositionChangedManually = false;
         return xPosition;

      } else {
         if (graphCell.getAttributes() != null) {
            Object rect = graphCell.getAttributes().get("bounds");
            if (rect == null) {
               return xPosition;
            }
            if (rect instanceof Rectangle) {
               return xPosition;
            }
            if (rect instanceof AttributeMap.SerializableRectangle2D) {
               return (int) ((AttributeMap.SerializableRectangle2D) rect).getX();
            }
         }
         return xPosition;
      }
   }

   /**
    * Follows the same rules as getXPosition, for the y coordinate.
    */
   public int getYPosition() {
      if (yPositionChangedManually) {
         yPositionChangedManually = false;
         return yPosition;

      } else {
         if (graphCell.getAttributes() != null) {
            Object rect = graphCell.getAttributes().get("bounds");
            if (rect == null) {
               return yPosition;
            }
            if (rect instanceof Rectangle) {
               return yPosition;
            }
            if (rect instanceof AttributeMap.SerializableRectangle2D) {
               return (int) ((AttributeMap.SerializableRectangle2D) rect).getY();
            }
         }
         return yPosition;
      }
   }

   /**
    * Always the GraphCellMap width for the current mode, whatever setWidth stored.
    */
   public int getWidth() {
      return GraphCellMap.getWidthToUse();
   }

   public int getHeight() {
      return GraphCellMap.getHeightToUse();
   }

   public boolean getSizeable() {
      return sizeable;
   }

   public void setBackgroundRGB(Color backgroundRGB) {
      this.backgroundRGB = backgroundRGB;
   }

   /**
    * Returns the icon to severity 0.
    */
   public void reset() {
      setIcon(0);
   }

   public void setForegroundRGB(Color foregroundRGB) {
      this.foregroundRGB = foregroundRGB;
   }

   /**
    * Accepts any Object, but getUserObject, equals and hashCode cast it to HSTreeGraphCellObject.
    */
   public void setUserObject(Object userObject) {
      graphCell.setUserObject(userObject);
      icon = GraphCellMap.getIcon(userObject);
   }

   public void setXPosition(int xPosition) {
      xPositionChangedManually = true;
      this.xPosition = xPosition;
   }

   public void setYPosition(int yPosition) {
      yPositionChangedManually = true;
      this.yPosition = yPosition;
   }

   /**
    * Any other width is replaced by the current mode width, so in SMALL mode setWidth(200) stores
    * 140.
    */
   public void setWidth(int width) {
      if (width != GraphCellMap.getWidthToUse()) {
         this.width = GraphCellMap.getWidthToUse();
      } else {
         this.width = width;
      }
   }

   public void setHeight(int height) {
      if (height != GraphCellMap.getHeightToUse()) {
         this.height = GraphCellMap.getHeightToUse();
      } else {
         this.height = height;
      }
   }

   public void setSizeable(boolean sizeable) {
      this.sizeable = sizeable;
   }

   /**
    * Builds a fresh map, installs it on the cell wrapped in an AttributeMap, and returns the plain
    * map; each call refreshes the icon and consumes any pending manual positions.
    */
   public Map getMap() {
      Map map = new Hashtable();
      GraphConstants.setEditable(map, false);
      GraphConstants.setBackground(map, backgroundRGB);
      GraphConstants.setAutoSize(map, false);
      if (getIcon() != null) {
         GraphConstants.setIcon(map, getIcon());
      }
      GraphConstants.setHorizontalTextPosition(map, getTextPosition());
      GraphConstants.setBounds(map, new Rectangle(getXPosition(), getYPosition(), getWidth(), getHeight()));
      GraphConstants.setForeground(map, foregroundRGB);
      GraphConstants.setOpaque(map, false);
      GraphConstants.setBorder(map, BorderFactory.createEmptyBorder());
      GraphConstants.setSizeable(map, sizeable);
      AttributeMap attributeMap = new AttributeMap(map);
      graphCell.setAttributes(attributeMap);
      return map;
   }

   private int getTextPosition() {
      return GraphCellMap.getTextPosition();
   }

   public String[] doNotInvoke() {
      return new String[] { "getMap", "getGraphElement", "getIcon", "getPort", "getForegroundRGB", "getBackgroundRGB",
                            "getBorder", "getSizeable" };
   }

   /**
    * Cells compare by user object, and two cells with null user objects are equal. Because
    * NodeInfo equality is loose, cells whose NodeInfo keys prefix-match are equal too.
    */
   public boolean equals(Object object) {
      if (!(object instanceof HSTreeGraphCell)) {
         return false;
      } else {

         HSTreeGraphCell cell = (HSTreeGraphCell) object;

         // Default to not equal
         boolean result = false;
         HSTreeGraphCellObject cellObject = cell.getUserObject();
         HSTreeGraphCellObject thisCellObject = this.getUserObject();

         if (cellObject != null && thisCellObject != null) {
            result = cellObject.equals(thisCellObject);
         } else {
            // When a cell object is null, the cells are equal only if both
            // are null. They don't have to be the same object.
            if (cellObject == null && thisCellObject == null) {
               result = true;
            } else {
               result = false;
            }
         }
         return result;
      }
   }

   /**
    * -1 for a null user object, matching the both-null case in equals.
    */
   public int hashCode() {

      HSTreeGraphCellObject thisCellObject = getUserObject();

      if (thisCellObject == null) {
         return -1;
      }
      return thisCellObject.hashCode();
   }

   /**
    * Adds a port only when the cell has no children: NodeInfo cells get a port at CENTER_POINT and
    * others get a DefaultPort. Later calls return the first child.
    */
   public TreeNode getPort() {
      if (graphCell.getChildCount() == 0) {
         if (graphCell.getUserObject() instanceof NodeInfo) {
            addCenterPort();
         } else {
            addDefaultPort();
         }
      }
      return graphCell.getChildAt(0);
   }

   /**
    * An edge counts when its source is a port inside a DefaultGraphCell, this cell's own port
    * included, so both outgoing and incoming edges count as long as their source is set.
    */
   public boolean hasEdges() {
      if (getPort() instanceof DefaultPort) {
         Iterator iter = ((DefaultPort) getPort()).edges();

         while (iter.hasNext()) {
            DefaultEdge e = (DefaultEdge) iter.next();
            if (e != null) {
               Object o = e.getSource();
               if (o instanceof DefaultPort) {
                  if (((DefaultPort) o).getParent() instanceof DefaultGraphCell) {
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }

   public HSTreeGraphCellObject getUserObject() {
      Object object = graphCell.getUserObject();
      return (HSTreeGraphCellObject) object;
   }

   public void addDefaultPort() {
      graphCell.add(new DefaultPort());

   }

   public void addCenterPort() {
      graphCell.addPort(CENTER_POINT);
   }

   public Object getGraphElement() {
      return graphCell;
   }

   public void setUserAddedFlag(boolean userAdded) {
      userAddedFlag = userAdded;
   }

   public boolean isUserAdded() {
      return userAddedFlag;
   }

   /**
    * A null user object keeps the previous icon but still records the severity.
    */
   public void setIcon(int severity) {
      this.severity = severity;
      Object key = getUserObject();
      if (key != null) {
         icon = GraphCellMap.getIcon(key, severity);
      }
   }

   /**
    * Re-reads the icon on every call, so a change of GraphCellMap size mode or of the registered
    * icons shows at the next getMap.
    */
   private Icon getIcon() {
      setIcon(this.severity);
      return this.icon;
   }

}
