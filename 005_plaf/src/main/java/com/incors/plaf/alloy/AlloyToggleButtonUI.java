/*
 * Paints and lays out toggle buttons with one UI instance shared by every button, adapting each
 * button to whether its parent is a JToolBar. When a button's parent changes, the listener made by
 * createButtonListener and registered as a hierarchy listener centers the button in a tool bar,
 * switches margins and recomputes rollover, and it restores the saved alignment when the button
 * leaves. Original alignment and rollover values live in weak maps keyed by button so departure
 * and uninstall can restore them. update fills the background by state or blends it into the tool
 * bar, then paint lays out and draws icon, text and focus.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.Background;
import com.incors.plaf.CommonPlafUtilities;
import com.incors.plaf.Fill;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.metal.MetalToggleButtonUI;
import javax.swing.text.View;

public class AlloyToggleButtonUI extends MetalToggleButtonUI  {

	// Shared UI instance; original button property values are held weakly so they can be restored
        private static final AlloyToggleButtonUI buttonUI = new AlloyToggleButtonUI ();
	/**
	 * Weak keys let a discarded button drop out of the map; each value is the rollover flag the
	 * button had before this UI first changed it.
	 */
	private static final Map originalRolloverEnabledValues = new WeakHashMap ();
	/**
	 * Holds alignmentX as it was before the button joined a tool bar; an entry exists only while
	 * the button sits in one.
	 */
	private static final Map originalAlignmentXValues = new WeakHashMap ();

	/**
	 * Every button gets this same instance, so the work rectangles and insets below are reused by
	 * all of them and are reset before each use.
	 */
	public static ComponentUI createUI (JComponent c)	{
		return buttonUI;
	}

    // The toolBarSelectedBackground color is used to paint the background when the button is selected
    private Color toolBarSelectedBackground;


	/**
	 * Refilled by getInsets in each size method, so no new Insets is made per call.
	 */
	private Insets componentInsets = new Insets (0, 0, 0, 0);		// recycled in get??Size ()

	// work rectangles allocated only once and reused by paint ()
	Rectangle iconRect = new Rectangle ();
	Rectangle textRect = new Rectangle ();
	Rectangle viewRect = new Rectangle ();


	/**
	 * Created per button by createButtonListener; besides the base button handling, it reacts to
	 * parent changes and to removal from an ancestor.
	 */
	public static class AlloyButtonListener extends BasicButtonListener implements HierarchyListener, AncestorListener {

		public AlloyButtonListener (AbstractButton b) {
			super (b);
		}

	    /**
	     * Overrides the base focus handling with a plain repaint, so the ring drawn by paintFocus
	     * shows up.
	     */
	    public void focusGained (FocusEvent e) {
	    	Component component = (Component) e.getSource ();
	    	component.repaint ();
	    }

		public void ancestorMoved(javax.swing.event.AncestorEvent event) {
		}

		public void ancestorAdded(javax.swing.event.AncestorEvent event) {
		}

	    // If a button is removed from its parent, we need to manually
	    // stop the roll over.
	    public void ancestorRemoved (javax.swing.event.AncestorEvent event) {
	    	JComponent component = event.getComponent ();
	    	if (component instanceof AbstractButton) {
	    		AbstractButton b = (AbstractButton) component;
	    		// Stop rollover
	        	if (b.isRolloverEnabled () && b.getModel () != null && b.getModel ().isRollover ()) {
	        		b.getModel ().setRollover (false);
	        	}
	    	}
	    }

	    public void hierarchyChanged (HierarchyEvent e) {
	    	Component component = e.getComponent ();
	    	if (component instanceof AbstractButton) {
			AbstractButton b = (AbstractButton) component;
			// Only a change of parent matters here; other hierarchy changes are ignored.
			if ((e.getChangeFlags () & HierarchyEvent.PARENT_CHANGED) != 0) {

		    	Container parent = b.getParent ();

		    	Float originalAlignmentXFloat = (Float) originalAlignmentXValues.get (b);
		    	if (parent instanceof JToolBar) {
		    		// The original is recorded only on first entry, so moving straight from one
		    		// tool bar to another keeps the value from before the first; 0.5 centers the
		    		// button horizontally.
		    		if (originalAlignmentXFloat == null) {
						originalAlignmentXValues.put (b, new Float (b.getAlignmentX ()));
						b.setAlignmentX (0.5f);
					}
				} else {
					// Leaving a tool bar restores the saved alignment and drops the entry, so a
					// later entry records afresh.
					if (originalAlignmentXFloat != null) {
						b.setAlignmentX (originalAlignmentXFloat.floatValue ());
						originalAlignmentXValues.remove (b);
					}
				}

			    // Update margin if necessary
				if (b.getMargin () == null || b.getMargin () instanceof UIResource) {
		    		// Only a null or UIResource margin is replaced, so a margin the application
		    		// set survives moves in and out of tool bars; a missing UIManager key leaves
		    		// the margin as it is.
		    		Insets margin;
		    		if (parent instanceof JToolBar) {
		    			margin = UIManager.getInsets ("ToggleButton.toolBarMargin");
		    		} else {
		    			margin = UIManager.getInsets ("ToggleButton.margin");
		    		}
			        if (margin != null) {
			        	b.setMargin (margin);
			        }
		    	}

		    	// Rollover depends on the parent as well, so it is recomputed after each parent
		    	// change.
		    	setRolloverEnabled (b);
			}
	    	}
	    }

	}

	/**
	 * A button already inside a tool bar when the UI is installed gets the tool-bar margin and
	 * centering at once, without waiting for a hierarchy event.
	 */
	public void installUI (JComponent c) {
		super.installUI (c);
		if (c instanceof AbstractButton) {
			AbstractButton b = (AbstractButton) c;
			setRolloverEnabled (b);
			// Apply tool bar settings to buttons residing in a JToolBar
			Container parent = b.getParent ();
			if (parent instanceof JToolBar) {

				if (b.getMargin () == null || b.getMargin () instanceof UIResource) {
					Insets margin = UIManager.getInsets ("ToggleButton.toolBarMargin");
					if (margin != null) {
						b.setMargin (margin);
					}
				}
				if (b.getAlignmentX () != 0.5f) {
					b.setAlignmentX (0.5f);
				}
			}
		}
	}

	/**
	 * Restores the rollover flag recorded by setRolloverEnabled, if any; when that leaves rollover
	 * off, a rollover state still on the model is cleared so the button does not stay highlighted.
	 */
	public void uninstallUI (JComponent c) {
		super.uninstallUI (c);
		if (c instanceof AbstractButton) {
			AbstractButton b = (AbstractButton) c;
			// Restore original rolloverenabled value
			Boolean rolloverEnablded = (Boolean) originalRolloverEnabledValues.get (b);
			if (rolloverEnablded != null) {
				b.setRolloverEnabled (rolloverEnablded.booleanValue ());
	    		// Stop rollover if it have been disabled
		    	if (rolloverEnablded == Boolean.FALSE && b.getModel ().isRollover ()) {
		    		b.getModel ().setRollover (false);
		    	}
			}
		}
	}

    public void installDefaults (AbstractButton b) {
        super.installDefaults (b);
        // Read on every install into the shared instance, so all buttons use the value last read.
        this.toolBarSelectedBackground = UIManager.getColor ("ToggleButton.toolBarSelectedBackground");
    }

    protected void installListeners (AbstractButton b) {
        super.installListeners (b);

        Object newClientProperty = null;

        // On JRE 1.3 and 1.4 the button listener is looked up as a client property,
        // otherwise among the button's change listeners

		if (CommonPlafUtilities.IS_JRE_1_3 || CommonPlafUtilities.IS_JRE_1_4) {
    		// The client property is keyed by this shared UI instance.
    		newClientProperty = b.getClientProperty (this);
		} else {
    		newClientProperty = getButtonListener (b);
		}

		// The cast holds because createButtonListener always yields an AlloyButtonListener; null
		// means none was found and no hierarchy listener is added.
		if (newClientProperty != null) {
    		b.addHierarchyListener ((AlloyButtonListener) newClientProperty);
		}
    }

    /**
     * Scans the change listeners from the last added backwards and returns the first
     * AlloyButtonListener, or null when none is registered.
     */
    private static AlloyButtonListener getButtonListener (AbstractButton b) {
        ChangeListener listeners[] = b.getChangeListeners ();
        if (listeners != null) {
            for (int i = listeners.length - 1; i >= 0; --i) {
                if (listeners[i] instanceof AlloyButtonListener) {
                    return (AlloyButtonListener) listeners[i];
                }
            }
        }
        return null;
    }

    protected void uninstallListeners (AbstractButton b) {

		// The hierarchy listener is taken off before super.uninstallListeners, since once the base
		// class removes the button listener this lookup could no longer find it.
		Object oldClientProperty = null;
		if (CommonPlafUtilities.IS_JRE_1_3 || CommonPlafUtilities.IS_JRE_1_4) {
    		oldClientProperty = b.getClientProperty (this);
		} else {
    		oldClientProperty = getButtonListener (b);
		}
		if (oldClientProperty != null) {
    		b.removeHierarchyListener ((AlloyButtonListener) oldClientProperty);
		}

        super.uninstallListeners (b);
    }

    protected BasicButtonListener createButtonListener (AbstractButton b) {
        return new AlloyButtonListener (b);
    }

	/**
	 * In a tool bar, rollover is on when its "isRolloverIconEffect" or "isRolloverBorderEffect"
	 * client property is the Boolean.TRUE instance; elsewhere it follows
	 * "ToggleButton.isRollover". Example: a button outside a tool bar with rollover on and that
	 * key unset gets false, so true is saved as its original and rollover is switched off.
	 */
	protected static void setRolloverEnabled (AbstractButton b) {
        boolean oldRolloverEnabled = b.isRolloverEnabled ();
        boolean newRolloverEnabled = false;
        Container parent = b.getParent ();
        if (parent instanceof JToolBar) {
            newRolloverEnabled = ((JToolBar) parent).getClientProperty ("isRolloverIconEffect") == Boolean.TRUE || ((JToolBar) parent).getClientProperty ("isRolloverBorderEffect") == Boolean.TRUE;
        } else {
            newRolloverEnabled = (UIManager.get ("ToggleButton.isRollover") == Boolean.TRUE);
        }
		if (oldRolloverEnabled != newRolloverEnabled) {
			// containsKey keeps the very first value across many changes, so uninstallUI restores
			// the state from before this UI touched the button.
			if (!originalRolloverEnabledValues.containsKey (b)) {
				originalRolloverEnabledValues.put (b, Boolean.valueOf (b.isRolloverEnabled ()));
			}
			b.setRolloverEnabled (newRolloverEnabled);
		}
	}


	/**
	 * Background is filled only for opaque or content-area-filled buttons; paint runs afterwards
	 * in every case to draw icon, text and focus.
	 */
	public void update (Graphics g, JComponent c) {
		if (c.isOpaque () || (c instanceof AbstractButton && ((AbstractButton) c).isContentAreaFilled ())) {
		// Despite its name the flag is simply the model's selected state, used inside and outside
		// tool bars.
		boolean toolBarSetSelected = c instanceof AbstractButton && ((AbstractButton) c).getModel ().isSelected ();
		Container parent = c.getParent ();
		Color color = c.getBackground ();

	    	// Own painting of background
	    	if (parent instanceof JToolBar && color instanceof UIResource) {
				// Button is in JToolBar and does not have its own background color

				if (parent.isOpaque ()) {
					// Parent is opaque
					color = parent.getBackground ();
					// A Background color carries one color per state; here the tool bar's enabled
					// state picks standard or disabled.
					if (color instanceof Background) {
						Background background = (Background) color;
						if (parent.isEnabled ()) {
							color = background.getStandardColor ();
						} else {
							color = background.getDisabledColor ();
						}
					}
					if (color != null) {
						// Example: a button at y = 4 in a horizontal tool bar 30 high fills from y
						// = -4 with height 30, so its strip of the gradient lines up with the tool
						// bar behind it.
						if (color instanceof Fill) {
							// The fill spans the whole tool bar so the button blends with its parent
							if (((JToolBar) parent).getOrientation () == JToolBar.HORIZONTAL) {
								((Fill) color).fillVertical (g, 0, -c.getY (), c.getWidth (), parent.getHeight ());
							} else {
								((Fill) color).fillHorizontal (g, -c.getX (), 0, parent.getWidth (), c.getHeight ());
							}
						} else {
							// Paint JToolBar background
							g.setColor (color);
							g.fillRect (0, 0, c.getWidth (), c.getHeight ());
						}
					}
				} else {
					// Parent is non opaque; we paint the background if the button has a non null color
					color = c.getBackground ();
					// Here the button's own enabled state decides, unlike the opaque-parent case
					// above.
					if (color instanceof Background) {
						Background background = (Background) color;
						if (c.isEnabled ()) {
							color = background.getStandardColor ();
						} else {
							color = background.getDisabledColor ();
						}
					}

					if (color != null) {
						g.setColor (color);
						g.fillRect (0, 0, c.getWidth (), c.getHeight ());
					}
				}

				// Paint the selected state inside the border
				if (toolBarSetSelected && c.isEnabled ()) {
                    // Example: a 40 x 24 button whose returned insets are 3 on each side gets a
                    // selected fill at (3, 3) of size 34 x 18, leaving the border area untouched.
                    Insets insets = AlloyUtils.getNoInnerMarginBorderInsets (c, null);
                    int x = insets.left;
                    int y = insets.top;
                    int w = c.getWidth () - (insets.right + x);
                    int h = c.getHeight () - (insets.bottom + y);
                    // A Fill is drawn as a vertical gradient; any other color as a flat rectangle.
                    if (toolBarSelectedBackground instanceof Fill) {
                        ((Fill) toolBarSelectedBackground).fillVertical (g, x, y, w, h);
                    } else {
                        g.setColor (toolBarSelectedBackground);
                        g.fillRect (x, y, w, h);
                    }
				}

            } else {
	    		// Button outside a tool bar or with its own background color
                Insets insets = AlloyUtils.getNoInnerMarginBorderInsets (c, null);
                int x = insets.left;
                int y = insets.top;
                int w = c.getWidth () - (insets.right + x);
                int h = c.getHeight () - (insets.bottom + y);
                // A null background leaves the area unpainted; a plain Color that is not a
                // Background passes through unchanged.
                if (color != null) {
                    // When enabled, state precedence is pressed, then selected, then rollover,
                    // then standard; when disabled, selected picks the disabled-selected color.
                    if (color instanceof Background) {
						Background background = (Background) color;
						if (c.isEnabled ()) {
							if ((c instanceof AbstractButton) && ((AbstractButton) c).getModel ().isPressed ()) {
								color = background.getPressedColor ();
							} else if (toolBarSetSelected) {
								color = background.getSelectedColor ();
							} else if ((c instanceof AbstractButton) && ((AbstractButton) c).getModel ().isRollover ()) {
								color = background.getRolloverColor ();
							} else {
								color = background.getStandardColor ();
							}
						} else { // Disabled
	                    	if (toolBarSetSelected) {
	                        	color = background.getDisabledSelectedColor ();
	                    	} else {
	                        	color = background.getDisabledColor ();
	                    	}
						}
                    }
                    if (color instanceof Fill) {
                        ((Fill) color).fillVertical (g, x, y, w, h);
                    } else {
                        g.setColor (color);
                        g.fillRect (x, y, w, h);
                    }
                }
            }
        }
        paint (g, c);
	}

	public void paint (Graphics g, JComponent c) {

        // The cast means this UI expects only AbstractButton components.
        AbstractButton b = (AbstractButton) c;

		// Optimize painting into internal temporary objects

        Dimension size = b.getSize ();
        Insets insets = b.getInsets ();

        // The icon and text rectangles are zeroed because the shared instance carries them over
        // from the previous button painted.
        textRect.setBounds (0, 0, 0, 0);
	   	iconRect.setBounds (0, 0, 0, 0);

	    // Example: an 80 x 24 button with insets top 2, left 4, bottom 2, right 4 gets viewRect
	    // (4, 2, 72, 20).
	    viewRect.setBounds (insets.left,
                            insets.top,
                            size.width - (insets.right + insets.left),
                            size.height - (insets.bottom + insets.top));


		g.setFont (c.getFont ());
		FontMetrics fm = g.getFontMetrics ();
        int dtig =0;			// getIconTextGap () is not available on JRE 1.3
        if (!CommonPlafUtilities.IS_JRE_1_3) {
             dtig = b.getIconTextGap ();
        }

        // Fills iconRect and textRect inside viewRect and returns the text to draw, which may be
        // shortened to fit.
        String text = SwingUtilities.layoutCompoundLabel ((JComponent) b,
                                                          fm,
                                                          b.getText (),
                                                          b.getIcon (),
                                                          b.getVerticalAlignment (),
                                                          b.getHorizontalAlignment (),
                                                          b.getVerticalTextPosition (),
                                                          b.getHorizontalTextPosition (),
                                                          viewRect,
                                                          iconRect,
                                                          textRect,
                                                          dtig);


        // Paint the Icon
        if(g.hitClip (iconRect.x, iconRect.y, iconRect.width, iconRect.height)) {
            paintIcon (g, b, iconRect);
        }

        // Draw the Text
        if(text != null && text.length () != 0) {
            if(g.hitClip (textRect.x, textRect.y, textRect.width, textRect.height)) {
				// A View stored under the "html" client property renders the text in place of the
				// plain string.
				View v = (View) c.getClientProperty ("html");
            	if (v != null) {
	                v.paint (g, textRect);
	            } else {
	                paintText (g, b, textRect, text);
	            }
	        }
        }

        if (b.hasFocus () && b.isFocusPainted ()) {
            paintFocus (g, b, viewRect, textRect, iconRect);
        }
    }

    /**
     * Enabled buttons use their foreground and disabled ones the disabled text color; the string's
     * baseline sits at textRect.y plus the font ascent, with the displayed mnemonic underlined.
     */
    protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
    	if (g.hitClip (textRect.x, textRect.y, textRect.width, textRect.height)) {
    		ButtonModel model = b.getModel ();
			FontMetrics fm = g.getFontMetrics ();
			int mnemonicIndex = b.getDisplayedMnemonicIndex ();

			if (model.isEnabled()) {
				g.setColor (b.getForeground ());
			} else {
				g.setColor (getDisabledTextColor());
			}

			AlloyUtils.drawStringUnderlineCharAt (g, text, mnemonicIndex, textRect.x, textRect.y + fm.getAscent ());
    	}
    }


    /**
     * The ring is inset 3 pixels on every side: an 80 x 24 button gets a rectangle at (3, 3) of
     * size 74 x 18.
     */
    public void paintFocus (Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
        // No focus is painted inside a tool bar
        if (!(b.getParent () instanceof JToolBar)) {
            AlloyUtils.draw2PixelRoundedRectangle (g, getFocusColor(), 3, 3, b.getWidth () - 6, b.getHeight () - 6);
        }
    }

    protected void paintIcon (Graphics g, AbstractButton b, Rectangle iconRect) {

		if (!g.hitClip (iconRect.x, iconRect.y, iconRect.width, iconRect.height)) {
            return;
        }

        // The icon comes from AlloyIconUtils; null means nothing is drawn.
        Icon icon = AlloyIconUtils.getIconForButton (b);

        if (icon == null) {
            return;
        }

        ButtonModel model = b.getModel();

        // A button both pressed and armed shifts its icon right and down by the text shift offset.
        if (model.isPressed() && model.isArmed()) {
            icon.paintIcon (b, g, iconRect.x + getTextShiftOffset(), iconRect.y + getTextShiftOffset());
        } else {
            icon.paintIcon (b, g, iconRect.x, iconRect.y);
        }
    }


    /**
     * Left empty so the inherited pressed fill does not paint over the background update has
     * already drawn.
     */
    protected void paintButtonPressed (Graphics g, AbstractButton b) {
        // The pressed state is painted in update ()
   }

    /**
     * The three size methods differ only in the selector passed to AlloyUtils.getButtonSize (1
     * here, 3 for minimum, 2 for maximum); each refills the shared componentInsets first.
     */
    public Dimension getPreferredSize (JComponent c) {

        int dtig =0;			// getIconTextGap () is not available on JRE 1.3
        if (CommonPlafUtilities.IS_JRE_1_3) {
            dtig = defaultTextIconGap;
        } else {
             dtig = ((AbstractButton) c).getIconTextGap ();
        }

        componentInsets = c.getInsets (componentInsets);

        return AlloyUtils.getButtonSize ((AbstractButton) c, 1, dtig, componentInsets);
    }

    public Dimension getMinimumSize (JComponent c) {

        int dtig =0;			// getIconTextGap () is not available on JRE 1.3
        if (CommonPlafUtilities.IS_JRE_1_3) {
            dtig = defaultTextIconGap;
        } else {
             dtig = ((AbstractButton) c).getIconTextGap ();
        }

        componentInsets = c.getInsets (componentInsets);

        return AlloyUtils.getButtonSize ((AbstractButton) c, 3, dtig, componentInsets);
    }

    public Dimension getMaximumSize (JComponent c) {

        int dtig =0;			// getIconTextGap () is not available on JRE 1.3
        if (CommonPlafUtilities.IS_JRE_1_3) {
            dtig = defaultTextIconGap;
        } else {
             dtig = ((AbstractButton) c).getIconTextGap ();
        }

        componentInsets = c.getInsets (componentInsets);

        return AlloyUtils.getButtonSize ((AbstractButton) c, 2, dtig, componentInsets);
    }

}
