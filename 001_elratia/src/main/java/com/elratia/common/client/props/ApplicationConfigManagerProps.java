package com.elratia.common.client.props;

import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.IOException;

public class ApplicationConfigManagerProps extends AbstractPropertiesFileManager implements IApplicationConfigManager {

   private static final String DIMENSION_WIDTH = ".Start_Width";

   private static final String DIMENSION_HEIGHT = ".Start_Height";

   private static final String POINT_X = ".Point_X";

   private static final String POINT_Y = ".Point_Y";

   /**
    * Constructor.
    * 
    * @param productName
    *           the name of the product (gui) for which this manager is being created
    * @param file
    *           the file to be used store information
    * 
    * @throws IOException
    *            if the existing file cannot be loaded.
    */
   public ApplicationConfigManagerProps(String productName, File file) throws IOException {
      super(file);

      // The name is the upper-cased product name followed by ".IApplicationConfigManager", and it
      // appears in the saved file header. A null productName throws here.
      setName((productName.toUpperCase()) + "." + "IApplicationConfigManager");
      // A missing file means the manager starts empty; the file is created on the first save.
      if (file.exists()) {
         load();
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.elratia.common.core.dm.IApplicationConfigManager#getDimension(java.lang.String)
    */
   @Override
   public Dimension getDimension(String key) {
      // Width and height are stored as two separate keys: key.Start_Width and key.Start_Height.
      String w = getProperty(key + DIMENSION_WIDTH);
      String h = getProperty(key + DIMENSION_HEIGHT);
      Dimension d = null;
      try {
         // If either key is missing or not a whole number, the result is null. Callers must handle
         // null to mean "no stored size".
         d = new Dimension(Integer.parseInt(w), Integer.parseInt(h));
      } catch (Exception e) {
         // Null
      }
      return d;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.elratia.common.core.dm.IApplicationConfigManager#setDimension(java.lang.String,
    * java.awt.Dimension)
    */
   @Override
   public void setDimension(String key, Dimension dimension) {

      ValidationHelper.checkForNull("Dimension", dimension);

      // Each call to setProperty saves the file, so storing one dimension writes the file twice.
      setProperty(key + DIMENSION_WIDTH, Integer.toString(dimension.width));
      setProperty(key + DIMENSION_HEIGHT, Integer.toString(dimension.height));
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.elratia.common.core.dm.IApplicationConfigManager#getPoint(java.lang.String)
    */
   @Override
   public Point getPoint(String key) {
      String x = getProperty(key + POINT_X);
      String y = getProperty(key + POINT_Y);
      Point p = null;
      try {
         // As with getDimension, a missing or non-numeric X or Y returns null.
         p = new Point(Integer.parseInt(x), Integer.parseInt(y));
      } catch (Exception e) {
         // Null
      }
      return p;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.elratia.common.core.dm.IApplicationConfigManager#setPoint(java.lang.String,
    * java.awt.Point)
    */
   @Override
   public void setPoint(String key, Point point) {
      ValidationHelper.checkForNull("Point", point);

      setProperty(key + POINT_X, Integer.toString(point.x));
      setProperty(key + POINT_Y, Integer.toString(point.y));
   }

   /**
    * Saves the properties when the manager is removed.
    */
   public void managerRemoved() {
      // This forces a final write so that any in-memory changes that were never saved reach the
      // file.
      safelySave();
   }
}
