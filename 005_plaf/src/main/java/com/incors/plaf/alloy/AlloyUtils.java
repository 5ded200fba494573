package com.incors.plaf.alloy;

import com.incors.plaf.CommonPlafUtilities;
import com.incors.plaf.LeftSideBearingUtil;
import com.incors.plaf.RectangleUIResource;
import com.incors.plaf.alloy.graphics.RoundedCornerPainter;
import com.incors.plaf.arrow.ArrowPainter;
import com.incors.plaf.arrow.StandardArrowPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.text.View;

/**
 * Provides some static utility methods which are used
 * by <code>AlloyXXX</code> classes.
 *
 */
public class AlloyUtils {

    /**
     * The top left corner.
     *
     * @see #draw3PixelRoundedCorner
     */
    public static final int CORNER_TOP_LEFT = 0x10;

    /**
     * The bottom left corner.
     *
     * @see #draw3PixelRoundedCorner
     */
    public static final int CORNER_BOTTOM_LEFT = 0x20;

    /**
     * The bottom right corner.
     *
     * @see #draw3PixelRoundedCorner
     */
    public static final int CORNER_BOTTOM_RIGHT = 0x40;

    /**
     * The top right corner.
     *
     * @see #draw3PixelRoundedCorner
     */
    public static final int CORNER_TOP_RIGHT = 0x80;
    
    /**
     * A single painter instance is shared by every paintArrow call.
     */
    private static final ArrowPainter defaultArrowPainter =
      new StandardArrowPainter();

    /**
     * Return the preferred size of the component if the
     * <code><em>sizeType</em></code> parameter of the <code>getCompoundLabelSize()</code> 
     * methods is set to this value.
     *
     * @see #getCompoundLabelSize(JComponent,Icon,String,int,int,int,int,Insets)
     * @see #getCompoundLabelSize(JLabel,int,Insets)
     */
    public static final int PREFERRED_SIZE = 1;

    /**
     * Return the maximum size of the component if the
     * <code><em>sizeType</em></code> parameter of the <code>getCompoundLabelSize()</code> 
     * methods is set to this value.
     *
     * @see #getCompoundLabelSize(JComponent,Icon,String,int,int,int,int,Insets)
     * @see #getCompoundLabelSize(JLabel,int,Insets)
     */
    public static final int MAXIMUM_SIZE = 2;

    /**
     * Return the minimum size of the component if the
     * <code><em>sizeType</em></code> parameter of the <code>getCompoundLabelSize()</code> 
     * methods is set to this value.
     *
     * @see #getCompoundLabelSize(JComponent,Icon,String,int,int,int,int,Insets)
     * @see #getCompoundLabelSize(JLabel,int,Insets)
     */
    public static final int MINIMUM_SIZE = 3;

    /**
     * The taskbar workaround is enabled for Windows systems whose os.name does not end in 95, 98,
     * ME or NT, and disabled everywhere else.
     */
    private static boolean isTaskbarWorkaroundEnabled;
    static {
        String osName = System.getProperty("os.name");
        if (osName.startsWith("Windows")
                && !osName.endsWith("98")
                && !osName.endsWith("NT")
                && !osName.endsWith("ME")
                && !osName.endsWith("95")) {
            isTaskbarWorkaroundEnabled = true;
        } else {
            isTaskbarWorkaroundEnabled = false;
        }
    }


    /**
     * Gets a copy of a <code>Color</code> from the
     * <code>UIManager</code> that has no UIResource tag. 
     * This allows determining whether a particular
     * <code>Color</code> was set by looking it up in the
     * <code>UIManager</code>.
     *
     * @param key The UIResource's key
     */
    public static Color getNoUIResourceColor(String key) {
        Color color = UIManager.getColor(key);
        // The UIManager value is a UIResource. Copying it into a plain Color means a later
        // UIResource check will treat it as explicitly set rather than as a look-and-feel default.
        if (color instanceof UIResource) {
    	    color = new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    	}
    	return color;
    }


    /**
     * Paints a round rectangle which has 3 pixels wide borders at
     * the corner. The rectangle is defined by a x, y top left
     * position, a width and a height. The parameter <code>shadow</code>
     * specifies the color of the rectangle. This method needs a
     * color instead of <code>Insets</code> so it can be used in more
     * general situations.
     *
     * @param g      The <code>Graphics</code> to paint on
     * @param shadow The <code>Color</code> to use to paint with
     * @param x      The x position where to start painting
     * @param y      The y position where to start painting
     * @param width  The total width of the rectangle
     * @param height The total height of the rectangle
     */
    public static void draw3PixelRoundedRectangle(Graphics g, Color shadow, int x, int y, int width, int height) {
        if (shadow == null) return;
        
        g.setColor(shadow);

        // TOP
        fillRect(g, x + 3, y, width - 6, 1); 

        // LEFT SIDE
        fillRect(g, x, y + 3, 1, height - 6);

        // BOTTOM
        fillRect(g, x + 3, y + height - 1, width - 6, 1);

        // RIGHT SIDE
        fillRect(g, x + width - 1, y + 3, 1, height - 6);

        // Borders for the corner
        draw3PixelRoundedCorner(g, shadow, x, y, CORNER_TOP_LEFT);

        // Corner positions are given as the corner pixel itself, which is width - 1 and height - 1
        // from the origin.
        draw3PixelRoundedCorner(g, shadow, x + width - 1, y, CORNER_TOP_RIGHT);

        draw3PixelRoundedCorner(g, shadow, x, y + height - 1, CORNER_BOTTOM_LEFT);

        draw3PixelRoundedCorner(g, shadow, x + width - 1, y + height - 1, CORNER_BOTTOM_RIGHT);        
    }


    /**
     * Paints a round rectangle which has 3 pixels wide borders at
     * the corner. The rectangle is defined by a x, y top left
     * position, a width and a height. The parameter <code>shadow</code>
     * specifies the color of the rectangle. This method needs a
     * color instead of <code>Insets</code> so it can be used in more
     * general situations.
     * <code>openSide</code> defines the <code>SwingConstants</code> side which
     * must be painted as open, e.g. when a menu pops up out of a menu bar, the 
     * top must be open.
     *
     * @param g      The <code>Graphics</code> to paint on
     * @param shadow The <code>Color</code> to use to paint with
     * @param x      The x position where to start painting
     * @param y      The y position where to start painting
     * @param width  The total width of the rectangle
     * @param height The total height of the rectangle
     * @param openSide The <code>SwingConstants</code> side which has to be painted as open
     */
    public static void draw3PixelRoundedOpenRectangle(Graphics g, Color shadow, int x, int y, int width, int height, int openSide) {
        if (shadow == null) return;
        
        // The open side gets a corner offset of 0, so the adjacent sides run all the way to that
        // edge, where a corner would otherwise be.
        int top    = (openSide == SwingConstants.TOP) ? 0 : 3;
        int left   = (openSide == SwingConstants.LEFT) ? 0 : 3;
        int bottom = (openSide == SwingConstants.BOTTOM) ? 0 : 3;
        int right  = (openSide == SwingConstants.RIGHT) ? 0 : 3;

        g.setColor(shadow);

        // TOP
        if (openSide != SwingConstants.TOP)
            fillRect(g, x + left, y, width - left - right, 1); 

        // LEFT SIDE
        if (openSide != SwingConstants.LEFT) 
            fillRect(g, x, y + top, 1, height - top - bottom);

        // BOTTOM
        if (openSide != SwingConstants.BOTTOM) 
            fillRect(g, x + left, y + height - 1, width - left - right, 1);

        // RIGHT SIDE
        if (openSide != SwingConstants.RIGHT) 
            fillRect(g, x + width - 1, y + top, 1, height - top - bottom);

        // A corner is drawn only when neither of its two sides is the open one. If openSide is not
        // one of the four sides, all four sides are drawn but no corners.
        if (openSide == SwingConstants.BOTTOM || openSide == SwingConstants.RIGHT) 
            draw3PixelRoundedCorner(g, shadow, x, y, CORNER_TOP_LEFT);

        if (openSide == SwingConstants.BOTTOM || openSide == SwingConstants.LEFT)
            draw3PixelRoundedCorner(g, shadow, x + width - 1, y, CORNER_TOP_RIGHT);

        if (openSide == SwingConstants.TOP || openSide == SwingConstants.RIGHT)
            draw3PixelRoundedCorner(g, shadow, x, y + height - 1, CORNER_BOTTOM_LEFT);

        if (openSide == SwingConstants.TOP || openSide == SwingConstants.LEFT)
            draw3PixelRoundedCorner(g, shadow, x + width - 1, y + height - 1, CORNER_BOTTOM_RIGHT);        
    }


    /**
     * Paints the bottom and right sides of a round rectangle which has
     * 3 pixels wide borders at the top right, bottom left and bottom right
     * corners. The rectangle is defined by a x, y top left
     * position, a width and a height. The parameter <code>shadow</code>
     * specifies the color of the rectangle. This method needs a
     * color instead of <code>Insets</code> so it can be used in more
     * general situations.
     *
     * 
     * @param g      The <code>Graphics</code> to paint on
     * @param shadow The <code>Color</code> to use to paint with
     * @param x      The x position where to start painting
     * @param y      The y position where to start painting
     * @param width  The total width of the rectangle
     * @param height The total height of the rectangle
     */
    public static void draw3PixelRoundedBottomRightBevel(Graphics g, Color shadow, int x, int y, int width, int height) {
        if (shadow == null) return;
        
        g.setColor(shadow);

        // TOP
        // Nothing to do here

        // LEFT SIDE
        // Nothing to do here

        // BOTTOM
        fillRect(g, x + 3, y + height - 1, width - 6, 1);

        // RIGHT SIDE
        fillRect(g, x + width - 1, y + 3, 1, height - 6);

        // Borders for the corner
        draw3PixelRoundedCorner(g, shadow, x + width - 1, y, CORNER_TOP_RIGHT);

        draw3PixelRoundedCorner(g, shadow, x, y + height - 1, CORNER_BOTTOM_LEFT);

        draw3PixelRoundedCorner(g, shadow, x + width - 1, y + height - 1, CORNER_BOTTOM_RIGHT);        
    }


    /**
     * Paints the top and left sides of a round rectangle which has
     * 3 pixels wide borders at the top left, top right and bottom left
     * corners. The rectangle is defined by a x, y top left
     * position, a width and a height. The parameter <code>shadow</code>
     * specifies the color of the rectangle. This method needs a
     * color instead of <code>Insets</code> so it can be used in more
     * general situations.
     *
     * 
     * @param g      The <code>Graphics</code> to paint on
     * @param shadow The <code>Color</code> to use to paint with
     * @param x      The x position where to start painting
     * @param y      The y position where to start painting
     * @param width  The total width of the rectangle
     * @param height The total height of the rectangle
     */
    public static void draw3PixelRoundedTopLeftBevel(Graphics g, Color shadow, int x, int y, int width, int height) {
        if (shadow == null) return;
        
        g.setColor(shadow);

        // TOP
        fillRect(g, x + 3, y, width - 6, 1); 

        // LEFT SIDE
        fillRect(g, x, y + 3, 1, height - 6);

        // BOTTOM
        // Nothing to do here

        // RIGHT SIDE
        // Nothing to do here

        // Borders for the corner
        draw3PixelRoundedCorner(g, shadow, x, y, CORNER_TOP_LEFT);

        draw3PixelRoundedCorner(g, shadow, x + width - 1, y, CORNER_TOP_RIGHT);

        draw3PixelRoundedCorner(g, shadow, x, y + height - 1, CORNER_BOTTOM_LEFT);
    }

    
    /**
     * Paints a round rectangle which has 2 pixels wide borders at
     * the corner. The rectangle is defined by a x, y top left
     * position, a width and a height. The parameter <code>shadow</code>
     * specifies the color of the rectangle. This method needs a
     * color instead of <code>Insets</code> so it can be used in more
     * general situations.
     *
     * @param g      The <code>Graphics</code> to paint on
     * @param shadow The <code>Color</code> to use to paint with
     * @param x      The x position where to start painting
     * @param y      The y position where to start painting
     * @param width  The total width of the rectangle
     * @param height The total height of the rectangle
     */
    public static void draw2PixelRoundedRectangle(Graphics g, Color shadow, int x, int y, int width, int height) {
        if (shadow == null) return;
        
        // A rectangle one pixel wide or high is painted as a plain line, because the 2-pixel
        // corners and inset sides would not fit.
        if (width == 1) {
            // Special case, the "shadow" is only one pixel wide
            fillRect(g, shadow, x, y, 1, height);
        } else if (height == 1) {
            fillRect(g, shadow, x, y, width, 1);
        } else {
            g.setColor(shadow);
    
            // TOP
            fillRect(g, x + 2, y, width - 4, 1); 
    
            // BOTTOM
            fillRect(g, x + 2, y + height - 1, width - 4, 1);
    
            // LEFT SIDE
            fillRect(g, x, y + 2, 1, height - 4);
    
            // RIGHT SIDE
            fillRect(g, x + width - 1, y + 2, 1, height - 4);
    
            // Borders for the corner
            draw2PixelRoundedCorner(g, shadow, x, y, CORNER_TOP_LEFT);
    
            draw2PixelRoundedCorner(g, shadow, x + width - 1, y, CORNER_TOP_RIGHT);
    
            draw2PixelRoundedCorner(g, shadow, x, y + height - 1, CORNER_BOTTOM_LEFT);
    
            draw2PixelRoundedCorner(g, shadow, x + width - 1, y + height - 1, CORNER_BOTTOM_RIGHT);
        }
    }


    /**
     * Paints a round rectangle which has 2 pixels wide borders at
     * the corner. The rectangle is defined by a x, y top left
     * position, a width and a height. The parameter <code>shadow</code>
     * specifies the color of the rectangle. This method needs a
     * color instead of <code>Insets</code> so it can be used in more
     * general situations.
     * <code>openSide</code> defines the <code>SwingConstants</code> side which
     * must be painted as open, e.g. when a menu pops up out of a menu bar, the 
     * top must be open.
     *
     * @param g      The <code>Graphics</code> to paint on
     * @param shadow The <code>Color</code> to use to paint with
     * @param x      The x position where to start painting
     * @param y      The y position where to start painting
     * @param width  The total width of the rectangle
     * @param height The total height of the rectangle
     * @param openSide The <code>SwingConstants</code> side which has to be painted as open
     */
    public static void draw2PixelRoundedOpenRectangle(Graphics g, Color shadow, int x, int y, int width, int height, int openSide) {
        if (shadow == null) return;
        
        // The open side gets a corner offset of 0, so the adjacent sides run all the way to that
        // edge, where a corner would otherwise be.
        int top    = (openSide == SwingConstants.TOP) ? 0 : 2;
        int left   = (openSide == SwingConstants.LEFT) ? 0 : 2;
        int bottom = (openSide == SwingConstants.BOTTOM) ? 0 : 2;
        int right  = (openSide == SwingConstants.RIGHT) ? 0 : 2;

        g.setColor(shadow);

        // TOP
        if (openSide != SwingConstants.TOP)
            fillRect(g, x + left, y, width - left - right, 1); 

        // LEFT SIDE
        if (openSide != SwingConstants.LEFT) 
            fillRect(g, x, y + top, 1, height - top - bottom);

        // BOTTOM
        if (openSide != SwingConstants.BOTTOM) 
            fillRect(g, x + left, y + height - 1, width - left - right, 1);

        // RIGHT SIDE
        if (openSide != SwingConstants.RIGHT) 
            fillRect(g, x + width - 1, y + top, 1, height - top - bottom);

        // A corner is drawn only when neither of its two sides is the open one. If openSide is not
        // one of the four sides, all four sides are drawn but no corners.
        if (openSide == SwingConstants.BOTTOM || openSide == SwingConstants.RIGHT) 
            draw2PixelRoundedCorner(g, shadow, x, y, CORNER_TOP_LEFT);

        if (openSide == SwingConstants.BOTTOM || openSide == SwingConstants.LEFT)
            draw2PixelRoundedCorner(g, shadow, x + width - 1, y, CORNER_TOP_RIGHT);

        if (openSide == SwingConstants.TOP || openSide == SwingConstants.RIGHT)
            draw2PixelRoundedCorner(g, shadow, x, y + height - 1, CORNER_BOTTOM_LEFT);

        if (openSide == SwingConstants.TOP || openSide == SwingConstants.LEFT)
            draw2PixelRoundedCorner(g, shadow, x + width - 1, y + height - 1, CORNER_BOTTOM_RIGHT);        
    }


    /**
     * Paints the bottom and right sides of a round rectangle which has
     * 2 pixels wide borders at the top right, bottom left and bottom right
     * corners. The rectangle is defined by a x, y top left
     * position, a width and a height. The parameter <code>shadow</code>
     * specifies the color of the rectangle. This method needs a
     * color instead of <code>Insets</code> so it can be used in more
     * general situations.
     * @param g      The <code>Graphics</code> to paint on
     * @param shadow The <code>Color</code> to use to paint with
     * @param x      The x position where to start painting
     * @param y      The y position where to start painting
     * @param width  The total width of the rectangle
     * @param height The total height of the rectangle
     */
    public static void draw2PixelRoundedBottomRightBevel(Graphics g, Color shadow, int x, int y, int width, int height) {
        if (shadow == null) return;
        
        g.setColor(shadow);

        // TOP
        // Nothing to do here

        // LEFT SIDE
        // Nothing to do here

        // BOTTOM
        fillRect(g, x + 2, y + height - 1, width - 4, 1);

        // RIGHT SIDE
        fillRect(g, x + width - 1, y + 2, 1, height - 4);


        // Borders for the corner
        draw2PixelRoundedCorner(g, shadow, x + width - 1, y, CORNER_TOP_RIGHT);

        draw2PixelRoundedCorner(g, shadow, x, y + height - 1, CORNER_BOTTOM_LEFT);

        draw2PixelRoundedCorner(g, shadow, x + width - 1, y + height - 1, CORNER_BOTTOM_RIGHT);        
    }


    /**
     * Paints the top and left sides of a round rectangle which has
     * 2 pixels wide borders at the top left, top right and bottom left
     * corners. The rectangle is defined by a x, y top left
     * position, a width and a height. The parameter <code>shadow</code>
     * specifies the color of the rectangle. This method needs a
     * color instead of <code>Insets</code> so it can be used in more
     * general situations.
     * @param g      The <code>Graphics</code> to paint on
     * @param shadow The <code>Color</code> to use to paint with
     * @param x      The x position where to start painting
     * @param y      The y position where to start painting
     * @param width  The total width of the rectangle
     * @param height The total height of the rectangle
     */
    public static void draw2PixelRoundedTopLeftBevel(Graphics g, Color shadow, int x, int y, int width, int height) {
        if (shadow == null) return;
        
        g.setColor(shadow);

        // TOP
        fillRect(g, x + 2, y, width - 4, 1); 

        // LEFT SIDE
        fillRect(g, x, y + 2, 1, height - 4);

        // BOTTOM
        // Nothing to do here

        // RIGHT SIDE
        // Nothing to do here


        // Borders for the corner
        draw2PixelRoundedCorner(g, shadow, x, y, CORNER_TOP_LEFT);

        draw2PixelRoundedCorner(g, shadow, x + width - 1, y, CORNER_TOP_RIGHT);

        draw2PixelRoundedCorner(g, shadow, x, y + height - 1, CORNER_BOTTOM_LEFT);
    }
    

    /**
     * Paints a 3 pixel wide corner.
     *
     * @param g      The <code>Graphics</code> to paint on
     * @param shadow The <code>Color</code> to use to paint with
     * @param x      The x position where to start painting
     * @param y      The y position where to start painting
     * @param corner The corner to paint(@see #CORNER_TOP_LEFT etc...)
     */
    public static void draw3PixelRoundedCorner(Graphics g, Color shadow, int x, int y, int corner) {
        if (shadow == null) return;
     
        int draw =0;
        // The corner flags are mapped to the painter's indices: 0 is top left, 1 bottom left, 2
        // bottom right and 3 top right. Combined flags or any other value match no case and paint
        // nothing.
        switch (corner) {
            case CORNER_TOP_LEFT:
                draw = RoundedCornerPainter.TOP_LEFT;
                break;
            case CORNER_BOTTOM_LEFT:
                draw = RoundedCornerPainter.BOTTOM_LEFT;
                break;
            case CORNER_BOTTOM_RIGHT:
                draw = RoundedCornerPainter.BOTTOM_RIGHT;
                break;
            case CORNER_TOP_RIGHT:
                draw = RoundedCornerPainter.TOP_RIGHT;
                break;
            default:
              return;
        }

        // Drawing is handed to RoundedCornerPainter using the index chosen above.
        RoundedCornerPainter.paint3PixelRoundedCorner(g, shadow, x, y, draw);
    }

    
    /**
     * Paints a 2 pixel wide corner.
     *
     * @param g      The <code>Graphics</code> to paint on
     * @param shadow The <code>Color</code> to use to paint with
     * @param x      The x position where to start painting
     * @param y      The y position where to start painting
     * @param corner The corner to paint(@see #CORNER_TOP_LEFT etc...)
     */
    public static void draw2PixelRoundedCorner(Graphics g, Color shadow, int x, int y, int corner) {
        if (shadow == null) return;
     
        int draw =0;
        // This uses the same flag-to-index mapping as draw3PixelRoundedCorner. Combined or unknown
        // flags paint nothing.
        switch (corner) {
            case CORNER_TOP_LEFT:
                draw = RoundedCornerPainter.TOP_LEFT;
                break;
            case CORNER_BOTTOM_LEFT:
                draw = RoundedCornerPainter.BOTTOM_LEFT;
                break;
            case CORNER_BOTTOM_RIGHT:
                draw = RoundedCornerPainter.BOTTOM_RIGHT;
                break;
            case CORNER_TOP_RIGHT:
                draw = RoundedCornerPainter.TOP_RIGHT;
                break;
            default:
              return;
        }

        RoundedCornerPainter.paint2PixelRoundedCorner(g, shadow, x, y, draw);

    }


    /**
     * Paints an arrow
     *
     * @param g     The <code>Graphics</code> to paint on
     * @param x     The x position where to start painting
     * @param y     The y position where to start painting
     * @param width The width of the arrow. The arrow will be painted in the center of this width
     * @param height The height of the arrow. The arrow will be painted in the center of this height
     * @param direction The <code>SwingConstants</code> direction of the arrow
     * @param fill  The fill <code>Color</code>
     * @param shadow The shadow <code>Color</code>
     * @param highlight The highlight <code>Color</code>
     */
    protected static void paintArrow(Graphics g, int x, int y, int width, int height,
		    	int direction, Color fill, Color shadow, Color highlight) {
      defaultArrowPainter.paintArrow(g, x, y, width, height, direction,
                                     fill, shadow, highlight);
	}


    
    /**
     * Returns the possible borderless insets of the <code>component</code>. As there
     * are several ways to not display a border, this will try to be as comprehensive as
     * possible. This includes "subclassing" the border to remove the margin
     * or just returning an empty margin. If no border is defined on the
     * <code>component</code>, empty insets are returned.
     *
     * @param component The <code>component</code> to return the insets from
     * @param insets The insets where to put the returned insets
     * @return Insets of the <code>component</code> with no inner margin
     */
    public static Insets getNoInnerMarginBorderInsets(JComponent component, Insets insets) {
        // A button that does not paint its border reports zero insets. The supplied insets object
        // is reused when one is given.
        if (component instanceof AbstractButton && !((AbstractButton)component).isBorderPainted()) {
            // The borderPainted property is false, we stop here:
            // return an empty border
            if (insets == null) {
                insets = new Insets(0, 0, 0, 0);
            } else {
                insets.right = 0;
                insets.bottom = 0;
                insets.left = 0;
                insets.top = 0;
            }
            
        } else {
            Border border = component.getBorder();
            
            // A margin border inside a CompoundBorder is stripped, so only the outer border's
            // insets count.
            if (border instanceof CompoundBorder &&
                    ((CompoundBorder)border).getInsideBorder() instanceof BasicBorders.MarginBorder) { 
                // Get the outer border
                border = ((CompoundBorder)border).getOutsideBorder();
            }

            if (insets == null) {
                insets = new Insets(0, 0, 0, 0);
            }
            
            if (border != null) {
                if (border instanceof AlloyBorders.AlloyMarginBorder) {
                    // An Alloy margin border can report its insets without the margin part.
                    return ((AlloyBorders.AlloyMarginBorder)border).getNoMarginBorderInsets(component, insets);
                }
    
                if (border instanceof AbstractBorder) {
                    // AbstractBorder fills the supplied insets object. The last branch below
                    // returns a new object instead, and the argument is left untouched there.
                    return ((AbstractBorder)border).getBorderInsets(component, insets);
                } 
    
                return border.getBorderInsets(component);
            } else { 
                insets.right = 0;
                insets.bottom = 0;
                insets.left = 0;
                insets.top = 0;
            }
        }

	    return insets;
    }


    /**
     * Returns the icon image of the first <code>owner</code> in the owner chain
     * which is a <code>Frame</code>.
     *
     * @param owner The <code>Component</code> used to search for the <code>frame</code>
     * @return the frame's icon image, or <code>null</code> if there is no such frame
     */
    public static Image getIconImage(Window owner) {
        if (owner != null) {
            if (owner instanceof Frame) {
                return ((Frame)owner).getIconImage();
            }

            // The search walks up the owner chain until it finds a Frame. It returns null when the
            // chain ends without one.
            return getIconImage(owner.getOwner());
        }

        return null;
    }


    /**
     * Primitive but fast method to know that the <code>window</code> is a heavyweight
     * popup window.
     *
     * @param window The window to test
     * @return true if the <code>window</code> is a heavyweight popup
     */
    static boolean isHeavyweightPopup(Window window) {
        if (window != null) {
            // Frames are never popups. Otherwise the check relies on the class name of Swing's
            // heavyweight popup window, which differs on JRE 1.3.
            if (window instanceof Frame) {
              return false;
            }

            String windowClass = window.getClass().getName();

            if (CommonPlafUtilities.IS_JRE_1_3) {
                return windowClass.equals("javax.swing.DefaultPopupFactory$WindowPopup");
            } else {
                return windowClass.equals("javax.swing.Popup$HeavyWeightWindow");
            }
        }

        return false;
    }


    /**
     * Returns the size of the <code>button</code>'s compound label,
     * grown so that width and height are odd.
     *
     * @param button The <code>button</code> to compute the size from
     * @param sizeType The type of the computed size (@see PREFERRED_SIZE, MINIMUM_SIZE and MAXIMUM_SIZE)
     * @param textGap The gap between icon and text
     * @param insets The <code>button</code>'s insets
     *
     * @return Size of the button's label
     */
    public static Dimension getButtonSize(AbstractButton button, int sizeType, int textGap, Insets insets) {

        Dimension labelSize = getCompoundLabelSize(button, button.getIcon(), button.getText(),
                        textGap, button.getHorizontalTextPosition(), button.getVerticalTextPosition(),
                        sizeType, insets);

        // Make width and height odd
        if (labelSize.width % 2 == 0) { 
            // Width and height are bumped up to odd values. For example, a label size of 40 x 21
            // becomes 41 x 21. This happens after the insets are included, so the whole size is
            // odd.
            labelSize.width++;
        }
        if (labelSize.height % 2 == 0) { 
            labelSize.height++;
        }

        return labelSize;
    }
    

    /**
     * Compute the compound label using the <code>component</code>'s
     * properties and insets if needed.
     * 
     * @param label The <code>JLabel</code>
     * @param sizeType The type of the computed size (@see PREFERRED_SIZE, MINIMUM_SIZE and MAXIMUM_SIZE)
     * @param insets The label's inherent insets
     * @return The compound label
     */
    public static Dimension getCompoundLabelSize(JLabel label, int sizeType, Insets insets) {
        return getCompoundLabelSize(label, label.getIcon(), label.getText(), label.getIconTextGap(), 
			label.getHorizontalTextPosition(), label.getVerticalTextPosition(), 
                        sizeType, insets);
    }
    

    /**
     * Compute the compound label using the <code>component</code>'s
     * properties and insets if needed.
     * 
     * @param component The <code>component</code>
     * @param icon The label's icon
     * @param text The label's text
     * @param iconTextGap The space between icon and text
     * @param horizontalTextPosition The horizontal align of icon and text
     * @param verticalTextPosition The vertical align of icon and text
     * @param sizeType The type of the computed size (@see PREFERRED_SIZE, MINIMUM_SIZE and MAXIMUM_SIZE)
     * @param insets The label's inherent insets
     * @return The compound label
     */
    public static Dimension getCompoundLabelSize(JComponent component, Icon icon, String text, 
                        int iconTextGap, int horizontalTextPosition, int verticalTextPosition, 
                        int sizeType, Insets insets) {
        // A null insets argument means "use the component's own insets". Callers that have already
        // subtracted or replaced the insets pass their own.
        if (insets == null) {
            insets = component.getInsets();
        }

        int iconWidth = 0;
        int iconHeight = 0;
        int textWidth = 0;
        int textHeight = 0;
        if (icon != null) {
            iconWidth = icon.getIconWidth();
            iconHeight = icon.getIconHeight();
        }
        if (text != null && !text.equals("")) {
            // A label showing HTML keeps its rendering View in this client property. When it is
            // present, the View supplies the text size instead of the font metrics.
            View v = (View)component.getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey);
            
            if (v == null) {
                Font font = component.getFont();
                if (font != null) {
		    FontMetrics fm;
                    if (CommonPlafUtilities.IS_JRE_1_3) {
                        fm = component.getToolkit().getFontMetrics(font);
                    } else {
                        fm = component.getFontMetrics(font);
                    }
                    // A negative left side bearing on the first character means the glyph extends
                    // left of the origin, so its magnitude is added to the width. For example, a
                    // string width of 40 and a bearing of -2 give 42; a bearing of 0 or more adds
                    // nothing. The check on 796 guarantees that charAt(0) exists.
                    textWidth = SwingUtilities.computeStringWidth(fm, text) + 
                                    Math.abs(Math.min(LeftSideBearingUtil.getLeftSideBearing(font, text.charAt(0)), 0));
                    textHeight = fm.getHeight();
                }
            } else {
                // The text height always comes from the preferred vertical span. Only the width
                // follows sizeType.
                textHeight = (int)Math.ceil(v.getPreferredSpan(View.Y_AXIS));
                
                if (sizeType == MAXIMUM_SIZE) {
                    textWidth = (int)Math.ceil(v.getMaximumSpan(View.X_AXIS));
                } else if (sizeType == MINIMUM_SIZE) {
                    textWidth = (int)Math.ceil(v.getMinimumSpan(View.X_AXIS));
                } else {
                    textWidth = (int)Math.ceil(v.getPreferredSpan(View.X_AXIS));
                }
            }
        }
        
        // The sums are made in long because a View span or large insets added to int values could
        // overflow. The result is clamped back to Integer.MAX_VALUE when the Dimension is built.
        long totalWidth;
        long totalHeight;
        // With the text centred horizontally over the icon, the width is the larger of the two.
        // Unless it is also centred vertically, icon and text are stacked and their heights added.
        // In every other horizontal position they sit side by side: widths are added and the
        // height is the larger.
        if (horizontalTextPosition == SwingConstants.CENTER) {
            if (verticalTextPosition == SwingConstants.CENTER) { 
                totalWidth = (iconWidth > textWidth) ? iconWidth : textWidth;
                totalHeight = (iconHeight > textHeight) ? iconHeight : textHeight;
            } else {
                totalWidth = (iconWidth > textWidth) ? iconWidth : textWidth;
                totalHeight = iconHeight + textHeight;
                // The gap is added only when both icon and text have height, so a text-only or
                // icon-only label gets no gap. For example, icon 16 high, text 13 high and gap 4
                // give 33.
                if (iconHeight != 0 && textHeight != 0) { 
                    // Add gap only if there is something to separate
                    totalHeight += iconTextGap;
                }
            }
        } else {
            totalWidth = (long)textWidth + iconWidth;
            if (textWidth != 0 && iconWidth != 0) { 
                // Add gap only if there is something to separate
                totalWidth += iconTextGap;
            }
            totalHeight = (iconHeight > textHeight) ? iconHeight : textHeight;
        }
        
        totalWidth += insets.left + insets.right;
        totalHeight += insets.top + insets.bottom;

        // Clamp to the int range
        return new Dimension((int)Math.min(Integer.MAX_VALUE, totalWidth), (int)Math.min(Integer.MAX_VALUE, totalHeight));
    }
    

    /**
     * Returns the text clipped to the available width, with "..."
     * appended when clipping was needed.
     *
     * @param text The text to draw
     * @param fm The <code>FontMetrics</code> to use
     * @param availTextWidth The max width to show the text
     */
    public static String getClippedText(String text, FontMetrics fm, int availTextWidth) {
        // Null and empty text both give "", so callers never receive null.
        if (text == null || text.equals("")) {
            return "";
        }
        
        String clipString = "...";

        // Don't clip text if we can avoid it
        if (SwingUtilities.computeStringWidth(fm, text) > availTextWidth) {

            // Add ... and we have a smaller area to draw the text
            int stringWidth = SwingUtilities.computeStringWidth(fm, clipString);
            // If not even "..." fits, the text is dropped entirely. The method falls back to "..",
            // then ".", then the empty string, depending on what fits.
            if (stringWidth > availTextWidth) {
                // Pathologic case, cannot fit the String so replace ... with something smaller
                if (SwingUtilities.computeStringWidth(fm, clipString.substring(0, 2)) <= availTextWidth) {
                    // Two "." fit on user's text width
                    return clipString.substring(0, 2);
                } else {
                    if (SwingUtilities.computeStringWidth(fm, clipString.substring(0, 1)) <= availTextWidth) {
                        // One "." fit on user's text width
                        return clipString.substring(0, 1);
                    } else {
                        // No "." should appears on user's text width
                        return "";
                    }
                }
            }
            
            // Counting starts from the width of "..." so that the kept prefix plus the ellipsis
            // fit together. i ends as the number of characters that fit. For example, with an
            // available width of 30, "..." 9 wide and 7-pixel characters, 3 characters fit
            // (9+21=30) and the 4th overflows.
            int i = 0;
            // Take the string and add chars until it overflows the bounds
            for (; i < text.length(); i++) {
                // Widths are summed one character at a time, so kerning between neighbours is not
                // taken into account.
                stringWidth += fm.charWidth(text.charAt(i));
                if (stringWidth > availTextWidth) {
                    break;
                }
            }
            
            return text.substring(0, i) + clipString;
        }
        
        return text;
    }
    

    /**
     * Fill the rectangle passed by parameter with the <code>Graphics'</code>
     * color if and only if the rectangle is dirty i.e. if it is not totally
     * hidden by the graphic's clip.
     *
     * @param g The graphics object on which to fill the rectangle
     * @param x The x coordinate of the rectangle to be filled.
     * @param y The y coordinate of the rectangle to be filled.
     * @param width The width of the rectangle to be filled.
     * @param height The height of the rectangle to be filled.
     */
    public static void fillRect(Graphics g, int x, int y, int width, int height) {
        // Rectangles that lie entirely outside the clip are skipped without a fill call.
        if (g.hitClip(x, y, width, height)) {
            g.fillRect(x, y, width, height);
        }
    }


    /**
     * Fill the rectangle passed by parameter with the <code>color</code>
     * if and only if the rectangle is dirty i.e. if it is not totally
     * hidden by the graphic's clip.
     *
     * @param c The color used to fill the rectangle
     * @param g The graphics object on which to fill the rectangle
     * @param x The x coordinate of the rectangle to be filled.
     * @param y The y coordinate of the rectangle to be filled.
     * @param width The width of the rectangle to be filled.
     * @param height The height of the rectangle to be filled.
     */
    public static void fillRect(Graphics g, Color c, int x, int y, int width, int height) {
        // A null color paints nothing and leaves the Graphics color unchanged.
        if (c != null && g.hitClip(x, y, width, height)) {
            g.setColor(c);
            g.fillRect(x, y, width, height);
        }
    }


    /**
     * Create a translucent image matching the <code>GC's</code> specs.
     *
     * @param gc The GC to use the bounds and specs from
     */
    public static BufferedImage createTranslucentImage(GraphicsConfiguration gc, int width, int height) {
        // The image may have alpha, as requested by Transparency.TRANSLUCENT. Its format matches
        // the given configuration, so drawing it on that device needs no conversion.
        return gc.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
    }


    /**
     * Copy the <code>source</code> insets into the <code>insets</code> preallocated one.
     *
     * @param insets The <code>Insets</code> to be filled
     * @param source The <code>Insets</code> to copy the value
     */
    public static void copyInsets(Insets insets, Insets source) {
        // Both arguments must be non-null. Values are copied field by field into the caller's
        // object, and no new Insets is allocated.
        insets.top = source.top;
        insets.left = source.left;
        insets.bottom = source.bottom;
        insets.right = source.right;
    }


    /**
     * Add the <code>source</code> insets to the <code>insets</code> preallocated one.
     *
     * @param insets The <code>Insets</code> to added with the <code>source</code> insets
     * @param source The <code>Insets</code> to be added
     */
    public static void addInsets(Insets insets, Insets source) {
        // The source insets are added side by side into the caller's object.
        insets.top += source.top;
        insets.left += source.left;
        insets.bottom += source.bottom;
        insets.right += source.right;
    }


    /**
     * Updates the frame's <code>maximizedBounds</code> property to the screen bounds
     * minus the screen insets. This is only done for the screen located at the origin;
     * on other screens the <code>maximizedBounds</code> are reset. Only bounds which
     * are unset or a <code>UIResource</code> are replaced.
     *
     * @param frame The <code>Frame</code> where to update <code>maximizedBounds</code> property.
     */ 
    public static void updateFrameMaximizedBounds(Frame frame) {
        GraphicsConfiguration gc = frame.getGraphicsConfiguration();
        Rectangle r = gc.getBounds();

        // Only the screen at the origin gets computed bounds. On any other screen the bounds are
        // cleared to null, and this happens even if the application set them itself.
        if (r.x != 0 || r.y != 0) {
            frame.setMaximizedBounds(null);
            return;
        }

        Rectangle max = frame.getMaximizedBounds();
        if (max == null) {
            // The RectangleUIResource tag is what lets a later call recognise these bounds as
            // replaceable.
            max = new RectangleUIResource();
        }
        // Bounds the application set with a plain Rectangle are left untouched. Only an unset
        // value or one this class created earlier is replaced.
        if (max instanceof UIResource) {
            max.setBounds(r);

            Insets newScreenInsets = Toolkit.getDefaultToolkit()
                .getScreenInsets(frame.getGraphicsConfiguration());

            // On the Windows versions selected in the static block, screen insets that are all
            // zero leave the taskbar no room. One pixel is taken from the bottom so that a hidden
            // taskbar can still be reached.
            if (isTaskbarWorkaroundEnabled && newScreenInsets.bottom == 0 && newScreenInsets.right == 0 &&
                newScreenInsets.left == 0 && newScreenInsets.top == 0) {
                // No screen insets on Windows: keep one pixel free for a hidden taskbar
                --max.height;
            } else {
                // The insets shrink the screen bounds on each side. For example, a 1280 x 1024
                // screen with a 40-pixel bottom inset gives 0,0 1280 x 984.
                max.x += newScreenInsets.left;
                max.y += newScreenInsets.top;
                max.width -= newScreenInsets.left + newScreenInsets.right;
                max.height -= newScreenInsets.top + newScreenInsets.bottom;
            }
            frame.setMaximizedBounds(max);
        }
    }


    /**
     * Draws the specified string with an underlined character
     * at the specified location.
     *
     * @param g The graphics to draw with
     * @param s The string to draw with
     * @param charIndex The index of the character to underline
     * @param x The X-coordinate of the string
     * @param y The Y-coordinate of the string
     *
     * @see javax.swing.plaf.basic.BasicGraphicsUtils#drawStringUnderlineCharAt(Graphics,String,int,int,int)
     */
    public static void drawStringUnderlineCharAt(Graphics g,String s,int charIndex,int x,int y) {

        // Everything below is drawn relative to the string's baseline origin. The matching
        // translate at the end puts the caller's origin back.
        g.translate(x,y);
        g.drawString(s,0,0);

        // An out-of-range charIndex, such as -1 for "no mnemonic", draws the string without an
        // underline.
        if (charIndex >= 0 && charIndex < s.length()) {
            // Draw the underline by filling a rectangle
            FontMetrics fm = g.getFontMetrics();
            // The underline is one pixel high and sits one pixel above the bottom of the descent,
            // measured from the baseline.
            int underlineRectY = fm.getDescent() - 1;
            int underlineRectX, underlineRectWidth;
            int underlineRectHeight = 1;

            // Only strongly left-to-right characters use the simple stringWidth/charWidth
            // measurement. Right-to-left, neutral and weak characters can be reordered visually,
            // so their position comes from a TextLayout.
            boolean isLTR = (Character.getDirectionality(s.charAt(charIndex)) == Character.DIRECTIONALITY_LEFT_TO_RIGHT);
            if (isLTR) {
                // Left-to-right character: the underline starts at the width of
                // the preceding text and spans the character's width.
                underlineRectX = fm.stringWidth(s.substring(0, charIndex));
                underlineRectWidth = fm.charWidth(s.charAt(charIndex));
            } else {
                // Otherwise compute the underline from the caret positions
                // around the character using a TextLayout.

                // First, get the font used on this string
                Font font = g.getFont();

                // Second, get the font rendering context
                FontRenderContext frc;
                if (g instanceof Graphics2D) {
                    frc = ((Graphics2D)g).getFontRenderContext();
                } else {
                    // If g is not a Graphics2D there is no render context to ask. The layout is
                    // then measured with an identity transform, anti-aliasing on and no fractional
                    // metrics.
                    frc = new FontRenderContext(null, true, false);
                }

                // Then create the text layout corresponding to the current String
                TextLayout tl = new TextLayout(s, font, frc);

                // Caret bounds after the start of the underlined character
                Shape rightMostCharShape = tl.getCaretShape(TextHitInfo.afterOffset(charIndex));
                Rectangle rightMostCharBounds; 
                if(rightMostCharShape instanceof Rectangle) {
                    rightMostCharBounds = (Rectangle) rightMostCharShape;
                } else {
                    rightMostCharBounds = rightMostCharShape.getBounds();
                }

                // Caret bounds before the end of the underlined character
                Shape leftMostCharShape = tl.getCaretShape(TextHitInfo.beforeOffset(charIndex + 1)); 
                Rectangle leftMostCharBounds; 
                if(leftMostCharShape instanceof Rectangle) {
                    leftMostCharBounds = (Rectangle) leftMostCharShape;
                } else {
                    leftMostCharBounds = leftMostCharShape.getBounds();
                }

                // The two caret positions bracket the underlined character, but in right-to-left
                // runs they can come in either order. The underline starts at the smaller x, and
                // its width is the distance between the two carets.
                if (leftMostCharBounds.x >= rightMostCharBounds.x) {
                    underlineRectX = rightMostCharBounds.x;
                    underlineRectWidth = leftMostCharBounds.x - rightMostCharBounds.x;
                } else {
                    underlineRectX = leftMostCharBounds.x;
                    underlineRectWidth = rightMostCharBounds.x - leftMostCharBounds.x;
                }
            }

            g.fillRect(underlineRectX, underlineRectY, underlineRectWidth, underlineRectHeight);
        }

        // This undoes the translate above, so the caller's Graphics origin is unchanged
        // afterwards.
        g.translate(-x,-y);

    }

}
