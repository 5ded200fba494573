/*
 * Keeps GUI-wide static settings for tree graph cells: the size mode with its matching cell width
 * and height, the line size, and icons registered per cell-object class and severity. Size modes 0
 * and 1 share one icon table and mode 2 uses another, so getIcon reads whichever table the current
 * mode selects. HSTreeGraphCell reads width, height and text position from here on each call, so a
 * mode change applies to the next map a cell builds.
 */
package com.elratia.network.gui.mapcenter.treegraph;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class GraphCellMap {

   /**
    * Size mode codes are SMALL_LEFT 0, SMALL 1 and DEFAULT 2; setIconSizeToUse treats any other
    * value as DEFAULT.
    */
   public static final int SMALL_LEFT = 0;
   public static final int SMALL = 1;
   private static final int LEADING_CELL_WIDTH = 160;
   private static final int LEADING_CELL_HEIGHT = 60;
   private static final int SMALL_CELL_WIDTH = 140;
   private static final int SMALL_CELL_HEIGHT = 50;
   public static final int DEFAULT = 2;

   private static final int DEFAULT_CELL_WIDTH = 140;
   private static final int DEFAULT_CELL_HEIGHT = 100;

   private static int sizeToUse = DEFAULT;
   private static int widthToUse = 100;
   private static int heightToUse = 140;

   public static final float LINE_SIZE_NONE = 0.0f;
   public static final float LINE_SIZE_SMALL = 1.0f;
   public static final float LINE_SIZE_DEFAULT = 2.0f;

   private static float lineSize = 2.0f;

   private static Map<Class<?>, Map<Integer, Icon>> graphCellIconMap = new HashMap<Class<?>, Map<Integer, Icon>>();
   private static Map<Class<?>, Map<Integer, Icon>> graphCellIconMap_16X16 = new HashMap<Class<?>, Map<Integer, Icon>>();

   private GraphCellMap() {
   }

   /**
    * SMALL_LEFT places the text after the icon; the other modes center it.
    */
   public static int getTextPosition() {
      if (sizeToUse == 0) {
         return SwingConstants.TRAILING;
      } else
         return SwingConstants.CENTER;
   }

   /**
    * Mode 1 gives 140 by 50 and mode 0 gives 160 by 60, while a value such as 7 falls back to
    * DEFAULT with 140 by 100.
    */
   public static void setIconSizeToUse(int size) {
      if (size == 1) {
         sizeToUse = size;
         widthToUse = SMALL_CELL_WIDTH;
         heightToUse = SMALL_CELL_HEIGHT;

      } else if (size == 0) {
         sizeToUse = size;
         widthToUse = LEADING_CELL_WIDTH;
         heightToUse = LEADING_CELL_HEIGHT;

      } else {
         sizeToUse = DEFAULT;
         widthToUse = DEFAULT_CELL_WIDTH;
         heightToUse = DEFAULT_CELL_HEIGHT;
      }
   }

   public static int getIconSizeToUse() {
      return sizeToUse;
   }

   public static int getWidthToUse() {
      return widthToUse;
   }

   public static int getHeightToUse() {
      return heightToUse;
   }

   /**
    * Registers the icon for severity 0, the level that getIcon(Object) reads.
    */
   public static void addIcon(Class classtype, Icon icon, int size) {
      addIcon(classtype, 0, icon, size);
   }


   /**
    * Returns the live table, so changes made through it affect later lookups.
    */
   public static Map<Class<?>, Map<Integer, Icon>> getIconMap(int size) {
      switch (size) {
         case SMALL_LEFT:
         case SMALL:
            return graphCellIconMap_16X16;
         default:
            return graphCellIconMap;
      }
   }

   /**
    * Creates the per-class severity map on first use; later calls add or replace the entry for
    * that severity. An inner map that is not a HashMap is left untouched.
    */
   public static void addIcon(Class classtype, int severity, Icon icon, int size) {
      Object object = getIconMap(size).get(classtype);
      if (object == null) {
         HashMap<Integer, Icon> iconMap = new HashMap<Integer, Icon>();
         iconMap.put(new Integer(severity), icon);
         getIconMap(size).put(classtype, iconMap);
      } else if (object instanceof HashMap) {
         @SuppressWarnings("unchecked")
         HashMap<Integer, Icon> iconMap = (HashMap<Integer, Icon>) getIconMap(size).get(classtype);
         iconMap.put(new Integer(severity), icon);
      }
   }

   public static Icon getIcon(Object key) {
      return getIcon(key, 0);
   }

   /**
    * Looks up the exact runtime class of key, not its superclasses, in the table for the current
    * size mode: in SMALL mode a NodeInfo at severity 3 reads the small table's NodeInfo entry for
    * 3. A missing class or severity gives null.
    */
   public static Icon getIcon(Object key, int severity) {
      if (key == null) {
         return null;
      }

      @SuppressWarnings("rawtypes")
      HashMap iconMap = (HashMap) getIconMap(sizeToUse).get(key.getClass());

      if (iconMap == null) {
         return null;
      }

      return (Icon) iconMap.get(new Integer(severity));
   }

   public static float getLineSizeToUse() {
      return lineSize;
   }

   public static void setLineSizeToUse(float lineSize) {
      // Only these values will be used for now.
      if (lineSize == GraphCellMap.LINE_SIZE_NONE) {
         GraphCellMap.lineSize = lineSize;
      } else if (lineSize == GraphCellMap.LINE_SIZE_SMALL) {
         GraphCellMap.lineSize = lineSize;
      } else {
         GraphCellMap.lineSize = lineSize;
      }
   }
}
