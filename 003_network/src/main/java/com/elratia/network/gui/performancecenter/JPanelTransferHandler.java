package com.elratia.network.gui.performancecenter;

import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
* This class is a Transferable implementation for
* image data. It's able to accept requests for imageflavor.
*
* @see java.awt.datatransfer.Transferable
*/
class JPanelTransferHandler implements Transferable
{
  private DataFlavor flavors[] = {DataFlavor.imageFlavor};
  private JPanel src;
  private BufferedImage image;

  /**
   * Initialize the JPanelTransferHandler with <b>panel</b>.
   */
  public JPanelTransferHandler(JPanel panel)
  {
    // Failing here means getTransferData can rely on src being non-null.
    if (panel == null)
      throw new IllegalStateException(
	      "JPanelTransferHandler requires a valid JPanel.");

    this.src = panel;
  }

  /**
   * This class returns the data from the <b>panel</b> as
   * long as <b>flavor</b> is the image flavor.
   *
   * @exception java.awt.datatransfer.UnsupportedFlavorException
   * @see java.awt.datatransfer.DataFlavor
   */
  public Object getTransferData(DataFlavor flavor)
	  throws UnsupportedFlavorException
  {
    if (isDataFlavorSupported(flavor) &&
        flavor.equals(DataFlavor.imageFlavor))
    {
      // The image is built anew on every request, so it reflects the panel as it looks at that
      // moment. The panel's width and height must both be greater than zero, or BufferedImage
      // throws IllegalArgumentException.
      image = new BufferedImage(src.getWidth(), src.getHeight(),
                   BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2 = image.createGraphics();

      src.invalidate();

      // paintAll draws the panel and all its children into the image. The graphics context is
      // disposed straight after to release it.
      src.paintAll(g2);
      g2.dispose();

      return image;
    }
    else
    {
      throw new UnsupportedFlavorException(flavor);
    }
  }

  /**
   * Provides a list of all the dataflavors that this class is
   * currently supporting.
   *
   * @see java.awt.datatransfer.DataFlavor
   */
  public DataFlavor[] getTransferDataFlavors()
  {
    return flavors;
  }

  /**
   * Will return true as long as <b>flavor</b> is one of the supported flavors.
   */
  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    for (int i = 0; i < flavors.length; i++) {
      if (flavor.equals(flavors[i]))
        return true;
    }

    return false;
  }
}
