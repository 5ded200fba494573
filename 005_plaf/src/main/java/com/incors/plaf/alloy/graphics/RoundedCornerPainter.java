/*
 * Draws 3x3 or 2x2 pixel rounded corners by painting small prebuilt images, one per corner, whose
 * pixels use variants of one color from ColorUtilities.getTranslucentColor. Each paint method
 * shifts the given point so it names the corner's outermost pixel, returns early when that square
 * misses the clip, then looks up a four-image set for the color in the static cache for that size,
 * building and storing the set on a miss. Lookups go through a reused mutable ColorKey, and both
 * paint methods are static synchronized, so they share the class lock.
 */
package com.incors.plaf.alloy.graphics;

import com.incors.plaf.SoftCache;
import com.incors.plaf.alloy.AlloyUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Map;

public class RoundedCornerPainter {
    /**
     * Corner codes are also indices into every cached image array, so both create methods must
     * return their images in this order: top-left, bottom-left, bottom-right, top-right.
     */
    public static final int TOP_LEFT = 0;
    public static final int BOTTOM_LEFT = 1;
    public static final int BOTTOM_RIGHT = 2;
    public static final int TOP_RIGHT = 3;
    
    /**
     * One cache per corner size, keyed by the color's ARGB value and holding a four-image array
     * per color; the sizes stay apart because one color maps to different images at each size.
     */
    private static final Map threePixelCornerSetCache = new SoftCache(0);
    private static final Map twoPixelCornerSetCache = new SoftCache(0);
    /**
     * Search keys are reused for every lookup, so a cache hit allocates no key; inserts store a
     * fresh ColorKey, so later setRGB calls on these never change a key already in a cache.
     * Sharing them depends on the paint methods being synchronized.
     */
    private static final ColorKey searchKey3Pixels = new ColorKey(Color.black);
    private static final ColorKey searchKey2Pixels = new ColorKey(Color.black);    
    
    /**
     * The switch moves the corner pixel to the image's top-left. Worked: BOTTOM_RIGHT at (10,20)
     * draws at (8,18), covering columns 8 to 10 and rows 18 to 20. A corner outside 0..3 gets no
     * shift and then fails at corners[corner] with ArrayIndexOutOfBoundsException.
     */
    public static synchronized void paint3PixelRoundedCorner(Graphics g, Color color, int x, int y, int corner) {        
        switch (corner) {
            case BOTTOM_LEFT: y-=2; break;
            case BOTTOM_RIGHT: x-=2; y-=2; break;
            case TOP_RIGHT: x-=2; break;            
        }
        
        // Returning before the lookup means corners outside the clip never cause an image set to
        // be built.
        if (!g.hitClip(x, y, 3, 3)) return;
        
        searchKey3Pixels.setRGB(color.getRGB());
        // The key compares the full ARGB value, so colors that differ only in alpha get separate
        // sets.
        Image corners[] = (Image[]) threePixelCornerSetCache.get(searchKey3Pixels);
        if (corners==null) {
            corners = create3PixelCornerSet(color);
            threePixelCornerSetCache.put(new ColorKey(color), corners);
        }
        
        g.drawImage(corners[corner], x, y, null);
    }
    
    /**
     * Builds four mirrored 3x3 patterns. In each, the outer corner pixel and the diagonally
     * opposite pixel are left unpainted. The outer corner's two neighbours get mid1, the middle
     * pixel gets center, the far ends of the two outer edges get mid2, and the two remaining inner
     * pixels get extreme. The getTranslucentColor arguments are 110, 150, 200 and 40.
     */
    private static Image[] create3PixelCornerSet(Color color) {
        Color mid1Color = ColorUtilities.getTranslucentColor(color, 110);
        Color centerColor = ColorUtilities.getTranslucentColor(color, 150);
        Color mid2Color = ColorUtilities.getTranslucentColor(color, 200);
        Color extremeColor = ColorUtilities.getTranslucentColor(color, 40);
        
        BufferedImage image = createImage(3);
        Graphics g = image.getGraphics();        
        g.setColor(mid1Color); g.fillRect(1,0,1,1); g.fillRect(0,1,1,1);
        g.setColor(centerColor); g.fillRect(1,1,1,1); 
        g.setColor(mid2Color); g.fillRect(2,0,1,1); g.fillRect(0,2,1,1);
        g.setColor(extremeColor); g.fillRect(2,1,1,1); g.fillRect(1,2,1,1);        

        BufferedImage image2 = createImage(3);
        g = image2.getGraphics();        
        g.setColor(mid1Color); g.fillRect(0,1,1,1); g.fillRect(1,2,1,1);
        g.setColor(centerColor); g.fillRect(1,1,1,1); 
        g.setColor(mid2Color); g.fillRect(2,2,1,1); g.fillRect(0,0,1,1);
        g.setColor(extremeColor); g.fillRect(1,0,1,1); g.fillRect(2,1,1,1);        

        BufferedImage image3 = createImage(3);
        g = image3.getGraphics();        
        g.setColor(mid1Color); g.fillRect(2,1,1,1); g.fillRect(1,2,1,1);
        g.setColor(centerColor); g.fillRect(1,1,1,1); 
        g.setColor(mid2Color); g.fillRect(0,2,1,1); g.fillRect(2,0,1,1);
        g.setColor(extremeColor); g.fillRect(0,1,1,1); g.fillRect(1,0,1,1);        

        BufferedImage image4 = createImage(3);
        g = image4.getGraphics();        
        g.setColor(mid1Color); g.fillRect(1,0,1,1); g.fillRect(2,1,1,1);
        g.setColor(centerColor); g.fillRect(1,1,1,1); 
        g.setColor(mid2Color); g.fillRect(0,0,1,1); g.fillRect(2,2,1,1);
        g.setColor(extremeColor); g.fillRect(0,1,1,1); g.fillRect(1,2,1,1);        
    
        return new Image[] {image, image2, image3, image4};
    }
    

    /**
     * Same flow as paint3PixelRoundedCorner on a 2x2 square, so the shift is one pixel:
     * BOTTOM_RIGHT at (10,20) draws at (9,19).
     */
    public static synchronized void paint2PixelRoundedCorner(Graphics g, Color color, int x, int y, int corner) {        
        switch (corner) {
            case BOTTOM_LEFT: y--; break;
            case BOTTOM_RIGHT: x--; y--; break;
            case TOP_RIGHT: x--; break;            
        }
        
        if (!g.hitClip(x, y, 2, 2)) return;
        
        searchKey2Pixels.setRGB(color.getRGB());
        Image corners[] = (Image[]) twoPixelCornerSetCache.get(searchKey2Pixels);
        if (corners==null) {
            corners = create2PixelCornerSet(color);
            twoPixelCornerSetCache.put(new ColorKey(color), corners);
        }
        
        g.drawImage(corners[corner], x, y, null);
    }
    
    /**
     * Paints all four pixels of each 2x2 image: center (160) on the outer corner pixel, mid1 (220)
     * on its two neighbours and mid2 (70) on the opposite pixel.
     */
    private static Image[] create2PixelCornerSet(Color color) {
        Color mid1Color = ColorUtilities.getTranslucentColor(color, 220);
        Color centerColor = ColorUtilities.getTranslucentColor(color, 160);
        Color mid2Color = ColorUtilities.getTranslucentColor(color, 70);
        
        BufferedImage image = createImage(2);
        Graphics g = image.getGraphics();        
        g.setColor(mid1Color); g.fillRect(1,0,1,1); g.fillRect(0,1,1,1);
        g.setColor(centerColor); g.fillRect(0,0,1,1);
        g.setColor(mid2Color); g.fillRect(1,1,1,1);
        
        BufferedImage image2 = createImage(2);
        g = image2.getGraphics();        
        g.setColor(mid1Color); g.fillRect(0,0,1,1); g.fillRect(1,1,1,1);
        g.setColor(centerColor); g.fillRect(0,1,1,1);
        g.setColor(mid2Color); g.fillRect(1,0,1,1);
        
        BufferedImage image3 = createImage(2);
        g = image3.getGraphics();        
        g.setColor(mid1Color); g.fillRect(1,0,1,1); g.fillRect(0,1,1,1);
        g.setColor(centerColor); g.fillRect(1,1,1,1);
        g.setColor(mid2Color); g.fillRect(0,0,1,1);
        
        BufferedImage image4 = createImage(2);
        g = image4.getGraphics();        
        g.setColor(mid1Color); g.fillRect(0,0,1,1); g.fillRect(1,1,1,1);
        g.setColor(centerColor); g.fillRect(1,0,1,1);
        g.setColor(mid2Color); g.fillRect(0,1,1,1);
        
        return new Image[] {image, image2, image3, image4};
    }
    
    
    /**
     * Queries the default screen configuration on every call and passes it to
     * AlloyUtils.createTranslucentImage for a size-by-size image.
     */
    private static BufferedImage createImage(int size) {
        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().
            getDefaultScreenDevice().getDefaultConfiguration();
        
        return AlloyUtils.createTranslucentImage(gc, size, size);
    }
    
    
    /**
     * Cache key that compares only an int color value. hashCode returns that value, so equal keys
     * always hash alike. A null color becomes 0.
     */
    private static final class ColorKey {
        int rgb;
        
        public ColorKey(Color color) {
            if (color!=null) this.rgb = color.getRGB();
            else this.rgb = 0;
        }
        
        public void setRGB(int rgb) {
            this.rgb = rgb;
        }
        
        public int hashCode() {
            return rgb;
        }
        
        public boolean equals(Object o) {
            return o instanceof ColorKey && ((ColorKey)o).rgb==this.rgb;
        }
    }
}
