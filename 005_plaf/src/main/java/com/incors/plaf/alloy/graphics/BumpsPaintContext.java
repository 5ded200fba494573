/*
 * Supplies rasters tiled with a 6x6 bump pattern for BumpsPaint. Each combination of background
 * and the two bump colors maps, through a Key, to a Value held in a SoftCache. A Value owns one
 * pattern raster plus child views shifted to each pattern phase, so tiles line up with the context
 * rectangle's origin. Lookups share one search key under a static lock. dispose parks the context
 * in a one-slot static field, from which BumpsPaint takes it back and refills it with
 * setFieldValues.
 */
package com.incors.plaf.alloy.graphics;

import com.incors.plaf.SoftCache;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Map;

public class BumpsPaintContext implements PaintContext {
	
		/**
		 * Maps Key to Value; the stored keys are clones, never searchKey itself.
		 */
		private static final Map rasterCache = new SoftCache(0);
	    /**
	     * Overwritten on each lookup to avoid allocating a key, which works only because getRaster
	     * is static synchronized.
	     */
	    private static final Key searchKey = new Key(0, 0, 0);
	
		private int rgbBg;
		private int rgb1;
		private int rgb2;
	    private ColorModel colorModel;
		private Rectangle contextRect;
		/**
		 * One-slot pool: dispose fills it and getCachedContext empties it.
		 */
		private static BumpsPaintContext cachedContext;
		
		public BumpsPaintContext(Rectangle contextRect, Color background, Color color1, Color color2, int transparency) {
			setFieldValues(contextRect, background, color1, color2, transparency);
		}

		private static final ColorModel opaqueColorModel;
		private static ColorModel translucentColorModel;
		
		static {
			ColorModel cm;
			try {
				cm = Toolkit.getDefaultToolkit().getColorModel();
			} catch (Exception e) {
				cm = ColorModel.getRGBdefault();
			}
			opaqueColorModel = cm;
			
			// Opaque paints use the toolkit's model. All other paints need alpha, so they fall
			// back to the default ARGB model when the toolkit's model is not translucent.
			if (cm.getTransparency() == Transparency.TRANSLUCENT)
				translucentColorModel = cm;
			else
				translucentColorModel = ColorModel.getRGBdefault();
		}
		
		public void setFieldValues(Rectangle contextRect, Color background, Color color1, Color color2, int transparency) {
			this.colorModel = transparency != Transparency.OPAQUE ? 
					translucentColorModel : opaqueColorModel;
					
			this.contextRect = contextRect;
			// With a background, both bump colors are blended onto it by
			// ColorUtilities.alphaBlend. Without one, the background int is 0, whose ARGB alpha
			// byte is 0, so gap pixels stay transparent.
			if (background != null)
			{
				rgbBg = background.getRGB();
				rgb1 = ColorUtilities.alphaBlend(color1.getRGB(), rgbBg);
				rgb2 = ColorUtilities.alphaBlend(color2.getRGB(), rgbBg);
			}
			else
			{
				rgbBg = 0;
				rgb1 = color1.getRGB();
				rgb2 = color2.getRGB();
			}
		}

		public void dispose() {
			BumpsPaintContext.cachedContext = this;
		}

		/**
		 * Clears the slot so a parked context goes to only one caller; returns null when nothing
		 * has been disposed since the last take.
		 */
		public static BumpsPaintContext getCachedContext() {
			final BumpsPaintContext context = cachedContext;
			cachedContext = null;
			return context;
		}

		public ColorModel getColorModel() {
			return colorModel;
		}

		public Raster getRaster(int x, int y, int w, int h) {
		    return getRaster(rgbBg, rgb1, rgb2, colorModel, contextRect, x, y, w, h);
		}

	    private static synchronized Raster getRaster(int rgbBg, int rgb1,
				int rgb2, ColorModel colorModel, Rectangle contextRect, int x,
				int y, int w, int h) {
	        Value value;
	        searchKey.setFieldValues(rgbBg, rgb1, rgb2);
	        value = (Value) rasterCache.get(searchKey);
	        if (value == null)
	        {
	            value = new Value(rgbBg, rgb1, rgb2, colorModel, contextRect.width, contextRect.height);
	            // Stores a copy because searchKey is overwritten by the next lookup, and a mutated
	            // key inside the map would break it.
	            rasterCache.put(searchKey.clone(), value);
	        }
	        return value.getRaster(contextRect.x, contextRect.y, x, y, w, h);
		}

		private static class Value
	    {
		    private final Object COLOR_BG;
		    private final Object COLOR1;
		    private final Object COLOR2;
		    private WritableRaster raster;
		    private Raster[][] childRasters; 
		    
		    public Value(int rgbBg, int rgb1, int rgb2, ColorModel colorModel, int width, int height) {
		        this.COLOR_BG = colorModel.getDataElements(rgbBg, null);
		        this.COLOR1 = colorModel.getDataElements(rgb1, null);
		        this.COLOR2 = colorModel.getDataElements(rgb2, null);
		        this.raster = colorModel.createCompatibleWritableRaster(width, height);
		        fillRaster();
		    }
			public Raster getRaster(int rectX, int rectY, int x, int y, int w, int h) {
				// The 6 extra pixels let a child starting at any phase from 0 to 5 still cover w
				// by h.
				ensureRasterSize(w + 6, h + 6);
				try
				{
					if (x - rectX == 0 && y - rectY == 0)
						return raster;
					else
					{
						if (childRasters == null)
							childRasters = new Raster[6][6];
						// For example, rectX 10 and x 23 give 13 % 6 = 1, so the child starts at
						// pattern column 1.
						int xoffset = (x - rectX) % 6;
						int yoffset = (y - rectY) % 6;
						// Children are built lazily, one per phase. An origin of 0,0 makes the
						// child's first pixel the pattern pixel at that offset.
						if (childRasters[xoffset][yoffset] == null)
							childRasters[xoffset][yoffset] = raster.createChild(xoffset, yoffset, raster.getWidth() - xoffset, 
									raster.getHeight() - yoffset, 0, 0, null);
						return childRasters[xoffset][yoffset];
					}
				} 
				catch(Exception e)
				{
					return null; // rectangle out of bounds
				}
			}
			
			private void ensureRasterSize(int w, int h) {
				if (w > this.raster.getWidth() || h > this.raster.getHeight()) {
					// Existing children view the raster being replaced, so they are dropped first.
					this.childRasters = null;
					
					int width = Math.max(w, raster.getWidth());
					int height = Math.max(h, raster.getHeight());	
					
					this.raster = raster.createCompatibleWritableRaster(width, height);
					fillRaster();
				}
			}
			
			/**
			 * Each 6x6 cell holds two 3x3 bumps, one at rows 0-2 and columns 0-2 and one at rows
			 * 3-5 and columns 3-5. COLOR1 forms each bump's top-left edge and COLOR2 its
			 * bottom-right edge; everything else, including each bump's centre, is COLOR_BG.
			 */
			private void fillRaster() {
				for (int i = raster.getHeight() - 1; i >= 0; i--)
				{   
					for (int j = raster.getWidth() - 1; j >= 0; j--)
					{
					    int jmod6 = j % 6;
					    switch(i % 6)
					    {
					    	case 0:
							    if (jmod6 == 0 || jmod6 == 1)
							    {
							        raster.setDataElements(j, i, COLOR1);
							    }
							    else
							    {
							        raster.setDataElements(j, i, COLOR_BG);
							    }
							    break;
					    	case 1:
							    if (jmod6 == 0)
							    {
							        raster.setDataElements(j, i, COLOR1);
							    }
							    else if (jmod6 == 2)
							    {
							        raster.setDataElements(j, i, COLOR2);
							    }
							    else
							    {
							        raster.setDataElements(j, i, COLOR_BG);
							    }        		        
							    break;
					    	case 2:
							    if (jmod6 == 1 || jmod6 == 2)
							    {
							        raster.setDataElements(j, i, COLOR2);
							    }
							    else
							    {
							        raster.setDataElements(j, i, COLOR_BG);
							    }        		        
							    break;
					    	case 3:
							    if (jmod6 == 3 || jmod6 == 4)
							    {
							        raster.setDataElements(j, i, COLOR1);
							    }
							    else
							    {
							        raster.setDataElements(j, i, COLOR_BG);
							    }        		        
							    break;
					    	case 4:
							    if (jmod6 == 3)
							    {
							        raster.setDataElements(j, i, COLOR1);
							    }
							    else if (jmod6 == 5)
							    {
							        raster.setDataElements(j, i, COLOR2);
							    }
							    else
							    {
							        raster.setDataElements(j, i, COLOR_BG);
							    }        		        
							    break;
					    	case 5:
							    if (jmod6 == 4 || jmod6 == 5)
							    {
							        raster.setDataElements(j, i, COLOR2);
							    }
							    else
							    {
							        raster.setDataElements(j, i, COLOR_BG);
							    }        		        
							    break;
					    }
					}
				}
			}
	    }

	    /**
	     * Cache key over the three packed colors. equals compares all three ints, and the hash is
	     * computed once in setFieldValues.
	     */
	    private static class Key implements Cloneable {
	    	private int hashCode;
			protected int rgbBg;
	    	protected int rgb1;
	    	protected int rgb2;
	
	    	public Key(int rgbBg, int rgb1, int rgb2) {
	    		setFieldValues(rgbBg, rgb1, rgb2);
	        }
	        
	        public void setFieldValues(int rgbBg, int rgb1, int rgb2) {
	    		this.rgbBg = rgbBg;
	        	this.rgb1 = rgb1;
	        	this.rgb2 = rgb2;
	            final int hash = 17;
	            hashCode = hash;
	            hashCode = 37*hashCode + rgb1;
	            hashCode = 37*hashCode + rgb2;
	            hashCode = 37*hashCode + rgbBg;
	        }
	
	        public Object clone() {
	        	return new Key(rgbBg, rgb1, rgb2);
	        }
	
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
			    if (obj == null || !(obj instanceof Key))
			        return false;
			    Key key = (Key)obj;
			    return (key.rgbBg == rgbBg &&
			    	    key.rgb1 == rgb1 &&
			    	    key.rgb2 == rgb2);
			}
			
			public int hashCode() {
				return hashCode;
			}
	    }

}
