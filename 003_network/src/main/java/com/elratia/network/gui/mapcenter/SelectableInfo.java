/*
 * Declares paired selection and connection flags as getters and setters for implementors.
 */
package com.elratia.network.gui.mapcenter;

public interface SelectableInfo {

   public boolean isSelected();

   public void setSelected(boolean selected);

   public boolean isConnected();

   public void setConnected(boolean connected);
}
