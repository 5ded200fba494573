package com.incors.plaf.alloy;

import com.incors.plaf.alloy.graphics.DropShadowImageFilter;
import com.incors.plaf.alloy.graphics.HSBFilter;
import com.incors.plaf.alloy.graphics.ResizeImageFilter;

import java.awt.Container;
import java.awt.Image;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToolBar;

/**
 * Factory methods/utilities for generating the various Icon
 * state variations.
 */
public class AlloyIconUtils
{
  /**
   * Keys are held weakly by source icon, and values sit behind WeakReferences, so both the
   * original and the derived icon can be collected. A collected value reads as a cache miss and is
   * regenerated.
   */
  private static final WeakHashMap defaultIconMap = new WeakHashMap();
  private static final WeakHashMap rolloverIconMap = new WeakHashMap();
  private static final WeakHashMap pressedIconMap = new WeakHashMap();
  private static final WeakHashMap armedIconMap = new WeakHashMap();
  private static final WeakHashMap disabledIconMap = new WeakHashMap();
  private static final WeakHashMap disabledSelectedIconMap = new WeakHashMap();

  /**
   * Effects stay on unless the property is explicitly "false".
   */
  private static final boolean isToolbarEffectsEnabled =                 
      !AlloyPropertyManager.isProperty("alloy.isToolbarEffectsEnabled", "false");

  /**
   * Returns a resized copy of the icon passed in.
   */
  public static Icon createToolbarPressedIcon(Icon icon)
  {
    // Icons that are not ImageIcons come back unchanged, so their cache entries map the icon to
    // itself.
    if (icon instanceof ImageIcon) {
      Image i = ((ImageIcon)icon).getImage();
      i = ResizeImageFilter.createResizedImage(i, -1, -1, 1, 1); 
      return new ImageIcon(i);
    } else {
      return icon;
    }
  }

  /**
   * Returns an HSB-filtered and resized copy of the icon passed in.
   */
  public static Icon createToolbarArmedIcon(Icon icon)
  {
    if (icon instanceof ImageIcon) {
      Image i = ((ImageIcon)icon).getImage();
      i = new HSBFilter(0, 1, 0, 1.05f, 0.1f, 1.1f).createHSBFilteredImage(i);
      i = ResizeImageFilter.createResizedImage(i, -1, -1, 1, 1);
      return new ImageIcon(i);
    } else {
      return icon;
    }
  }

  /**
   * Returns the icon with a drop shadow in gray scale.
   */
  public static Icon createToolbarDisabledIcon(Icon icon)
  {   
    if (icon instanceof ImageIcon) {
      Image i = ((ImageIcon)icon).getImage();       
      i = DropShadowImageFilter.createDropShadowImage(i);
      return new ImageIcon(GrayFilter.createDisabledImage(i));
    } else {
      return icon;
    }
  }

  /**
   * Returns the resized icon in gray scale.
   */
  public static Icon createToolbarDisabledPressedIcon(Icon icon)
  {
    if (icon instanceof ImageIcon) {
      Image i = ((ImageIcon)icon).getImage();
      i = ResizeImageFilter.createResizedImage(i, -1, -1, 1, 1);
      return new ImageIcon(GrayFilter.createDisabledImage(i));
    } else {
      return icon;
    }
  }

  /**
   * Returns an HSB-filtered version of the icon with a drop shadow.
   */
  public static Icon createToolbarRolloverIcon(Icon icon)
  {   
    if (icon instanceof ImageIcon) {
      Image i = ((ImageIcon)icon).getImage();
      i = new HSBFilter(0, 1, 0, 1.05f, 0.1f, 1.1f).createHSBFilteredImage(i);
      return new ImageIcon(DropShadowImageFilter.createDropShadowImage(i));
    } else {
      return icon;
    }
  }
  
  /**
   * Returns the default icon for a toolbar button.
   */
  public static Icon createToolbarDefaultIcon(Icon icon)
  {   
    if (icon instanceof ImageIcon) {
      Image i = ((ImageIcon)icon).getImage();
      i = DropShadowImageFilter.createDropShadowImage(i);
      return new ImageIcon(i);
    } else {
      return icon;
    }
  }

  /**
   * Returns the icon in gray scale.
   */
  public static Icon createToolbarDisabledNoEffectIcon(Icon icon)
  {
    if (icon instanceof ImageIcon) {
      Image i = ((ImageIcon)icon).getImage();       
      return new ImageIcon(GrayFilter.createDisabledImage(i));
    } else {
      return icon;
    }
  }

  /**
   * Returns the icon from one of the Icon Variation
   * caches.  If an icon cannot be found, null
   * will be returned.
   */
  private static Icon getIconFromMap(Icon icon, WeakHashMap map)
  {
    Icon result = null;
    // Null both when there is no entry and when the cached icon has been collected.
    WeakReference ref = (WeakReference)map.get(icon);
    if (ref != null) {
      result = (Icon)ref.get();
    }
    return result;
  }

  /**
   * Inserts the icon result into one of the icon variation
   * caches.
   */
  private static void putIconInMap(Icon icon, Icon result, WeakHashMap map)
  {
    // Replaces any earlier entry for the same source icon.
    map.put(icon, new WeakReference(result));
  }

  /**
   * Get the icon to use for an abstract button.  If the user
   * hasn't specified a specific icon for the various states
   * of the button, this method will automatically generate
   * images for those states.
   * <P>
   * A WeakHashMap cache is used of previously generated
   * images.  The cache key is the original icon resource.
   */
  public static Icon getIconForButton(AbstractButton b)
  {
    Icon icon = b.getIcon();

    // Check for early exit
    if (icon == null) {
      return null;
    }
    
    // Read the state of the button model
    ButtonModel model = b.getModel();
    boolean isButtonEnabled = model.isEnabled();
    boolean isButtonPressed = model.isPressed();
    boolean isButtonArmed = model.isArmed();
    // Rollover counts only when the button has rollover enabled.
    boolean isButtonRollover = b.isRolloverEnabled() && model.isRollover();
    boolean isButtonSelected = model.isSelected();
    Container parent= b.getParent(); 

    // Check the parents flags to see if its a toolbar button
    if (isToolbarEffectsEnabled && (parent instanceof JToolBar) 
        && (((JToolBar)parent).getClientProperty("isRolloverIconEffect") == Boolean.TRUE)) {

      // Kept as the cache key and the filter source, because icon is reassigned below.
      Icon origIcon = icon;
  
      if (isButtonEnabled) {
        if (isButtonSelected) {
          if (isButtonRollover) {
  
            // Selected + isButtonRollover
            icon = b.getRolloverSelectedIcon();
            if (icon == null) {
              icon = b.getSelectedIcon();
            }
            if (icon == null) {
              // The armed cache is shared by selected-rollover and pressed-armed buttons, since
              // both derive the same image from origIcon.
              icon = getIconFromMap(origIcon, armedIconMap);
              if (icon == null) {
                icon = createToolbarArmedIcon(origIcon);
                putIconInMap(origIcon, icon, armedIconMap);
              }
            }
          } else {
  
            // Selected + !isButtonRollover      
            icon = b.getSelectedIcon();
            if (icon == null) {
              icon = getIconFromMap(origIcon, pressedIconMap);
              if (icon == null) {
                icon = createToolbarPressedIcon(origIcon);
                putIconInMap(origIcon, icon, pressedIconMap);   
              }
            }
          }       
        } else {

          // Not Selected
          if (isButtonPressed) {
            // An explicit pressed icon is used as is, without effects.
            icon = b.getPressedIcon();
            if (icon == null) {
              if (isButtonArmed) {
  
                // Pressed + Armed
                icon = getIconFromMap(origIcon, armedIconMap);
                if (icon == null) {
                  icon = createToolbarArmedIcon(origIcon);
                  putIconInMap(origIcon, icon, armedIconMap);
                }
              } else {

                // Pressed + !Armed
                icon = getIconFromMap(origIcon, pressedIconMap);
                if (icon == null) {
                  icon = AlloyIconUtils.createToolbarPressedIcon(origIcon);
                  putIconInMap(origIcon, icon, pressedIconMap);
                }
              }
            }
          } else {
            if (isButtonRollover) {
  
              // isButtonRollover
              Icon oIcon = b.getRolloverIcon();
              if (oIcon == null) {
                icon = getIconFromMap(origIcon, rolloverIconMap);
                if (icon == null) {
                  icon = createToolbarRolloverIcon(origIcon);
                  putIconInMap(origIcon, icon, rolloverIconMap);
                }
              } else {
                // A custom rollover icon gets the same drop-shadow treatment as the default state,
                // cached under the custom icon itself.
                icon = getIconFromMap(oIcon, defaultIconMap);
                if (icon == null) {
                  icon = createToolbarDefaultIcon(oIcon);
                  putIconInMap(oIcon, icon, defaultIconMap);                
                }           
              }
            } else {
      
              // Default state
              icon = getIconFromMap(origIcon, defaultIconMap);
              if (icon == null) {
                icon = createToolbarDefaultIcon(origIcon);
                putIconInMap(origIcon, icon, defaultIconMap);
              }
            }
          }
        }
      } else {

        // Disabled States
        if (isButtonSelected) {
          Icon c = b.getSelectedIcon();
          if (c != null) {
            // With a custom selected icon, the disabled selected icon is returned as is, and it
            // may be null.
            icon = b.getDisabledSelectedIcon();
          } else {
            icon = getIconFromMap(origIcon, disabledSelectedIconMap);
            if (icon == null) {
              icon = createToolbarDisabledPressedIcon(origIcon);
              putIconInMap(origIcon, icon, disabledSelectedIconMap);
            }
          }         
        } else {
          // Disabled, unselected buttons always get the grayed drop-shadow variant; an explicit
          // disabled icon is not consulted on this path.
          icon = getIconFromMap(origIcon, disabledIconMap);
          if (icon == null) {
            icon = createToolbarDisabledIcon(origIcon);
            putIconInMap(origIcon, icon, disabledIconMap);
          }         
        }
      }
    } else {
  
      // Get the non JToolbarButton Icons
      Icon tmpIcon = null;

      if (isButtonEnabled) {
        if (isButtonSelected) {
          if (isButtonRollover) {

            // Selected + isButtonRollover
            tmpIcon = b.getRolloverSelectedIcon();
            if (tmpIcon == null) {
              tmpIcon = b.getSelectedIcon();
            }
          } else {
    
            // Selected + !isButtonRollover      
            tmpIcon = b.getSelectedIcon();
          }       
        } else {

          // Not Selected
          if (isButtonPressed && isButtonArmed) {
    
            // Pressed + Armed
            tmpIcon = b.getPressedIcon();
          } else if (isButtonRollover) {

            // isButtonRollover
            if (model.isSelected()) {
              tmpIcon = b.getRolloverSelectedIcon();
            } else {
              tmpIcon = b.getRolloverIcon();
            }
          }
        }
      } else {

        // Disabled States
        if (isButtonSelected) {                
          tmpIcon = b.getDisabledSelectedIcon();
        } else {
          tmpIcon = b.getDisabledIcon();
        }         
      }
      
      // If we found an icon
      if (tmpIcon != null) {
        icon = tmpIcon;
      }
    }
    
    return icon;
  }  

}
