/*
 * Produces rasters of repeating one-pixel color stripes for ColorArrayPaint. A static map from Key
 * (color array and direction) to soft references of Value caches one striped raster per
 * combination. Value grows that raster on demand and hands out child views shifted by the
 * request's offset into the color cycle, so the stripes stay aligned with the context rectangle.
 * Every lookup runs in one static synchronized method that reuses a single search key.
 */
package com.incors.plaf.alloy.graphics;

import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.lang.ref.SoftReference;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public class ColorArrayPaintContext implements PaintContext {
	/**
	 * Values sit behind SoftReference so the collector can reclaim rasters; the keys stay strongly
	 * held.
	 */
	private static final HashMap rasterCache = new HashMap();
    private static final Key searchKey = new Key(null, true);
    private static ColorModel colorModel;
	static {
		ColorModel cm;
		try {
			cm = Toolkit.getDefaultToolkit().getColorModel();
		} catch (Exception e) {
			cm = ColorModel.getRGBdefault();
		}
		 // Every context uses an alpha-capable model: the toolkit's when it is translucent,
		 // otherwise the default ARGB model.
		 if (cm.getTransparency() == Transparency.TRANSLUCENT)
			 colorModel = cm;
		 else
			 colorModel = ColorModel.getRGBdefault();
	}
	
	private int[] rgbValues;
	private Rectangle contextRect;
	private boolean isHorizontal;
	
	public ColorArrayPaintContext(Rectangle contextRect, int[] rgbValues, boolean isHorizontal) {		
		this.contextRect = contextRect;
		this.rgbValues = rgbValues;
		this.isHorizontal = isHorizontal;
 	}

	public ColorModel getColorModel() {
		return colorModel;
	}

	/**
	 * Nothing to release, and contexts are not pooled.
	 */
	public void dispose() {
	}

	public Raster getRaster(int x, int y, int w, int h) {
	    return getRaster(rgbValues, colorModel, isHorizontal, contextRect, x, y, w, h);
	}

	private static synchronized Raster getRaster(int[] rgbValues,
			ColorModel colorModel, boolean isHorizontal, Rectangle contextRect, int x,
			int y, int w, int h) {
        Value value = null;
        searchKey.setFieldValues(rgbValues, isHorizontal);
        SoftReference ref = (SoftReference) rasterCache.get(searchKey);
        if (ref != null)
            value = (Value) ref.get();
        // A missing entry and one whose referent was collected both lead to a rebuilt Value that
        // replaces the entry.
        if (value == null)
        {
		    value = new Value(rgbValues, colorModel, isHorizontal ? contextRect.width : contextRect.height, 
		            isHorizontal ? contextRect.height : contextRect.width, isHorizontal);
            // Stores a clone because searchKey is reused. The clone shares the same array
            // reference, and equals compares that reference.
            rasterCache.put(searchKey.clone(), new SoftReference(value));
        }
        return value.getRaster(contextRect.x, contextRect.y, x, y, w, h);
	}

	private static class Value
    {
	    private Object[] colorsPixelArray;
	    private WritableRaster raster;
	    private boolean isHorizontal;		        		    
	    private Raster[] childRasters; 
	    
	    public Value(int[] rgbValues, ColorModel colorModel, int width, int height,
	            boolean isHorizontal) {
	        this.isHorizontal = isHorizontal;
	        this.raster = colorModel.createCompatibleWritableRaster(width, height);
	        this.colorsPixelArray = createColorsPixelArray(rgbValues, colorModel);
	        fillRaster();
	    }

		private Object[] createColorsPixelArray(int[] rgbValues, ColorModel colorModel) {
			Object[] colorsPixelArray = new Object[rgbValues.length];			
			for (int i = 0; i < rgbValues.length; i++)
			{
			    colorsPixelArray[i] = colorModel.getDataElements(rgbValues[i], null);
			}        		
			return colorsPixelArray;
		}

		public Raster getRaster(int rectX, int rectY, int x, int y, int w, int h) {
			// Position within the color cycle. With 4 colors, rectY 100 and y 106 give yoffset 2,
			// so the horizontal child starts at row 2, which holds color index 2, just as device
			// row 106 should.
			int xoffset = (x - rectX) % colorsPixelArray.length;
			int yoffset = (y - rectY) % colorsPixelArray.length;
			// Adds room for the offset so that a child starting there still spans w by h.
			ensureRasterSize(w + xoffset, h + yoffset);
			// Only the offset across the stripes matters, since every pixel along a stripe has the
			// same color.
			if (!isHorizontal)
			{
				if (xoffset == 0)
					return raster;
				else
				{
					if (childRasters == null)
						childRasters = new Raster[colorsPixelArray.length];
					if (childRasters[xoffset] == null)
						childRasters[xoffset] = raster.createChild(xoffset, 0, raster.getWidth() - xoffset, 
								raster.getHeight(), 0, 0, null);
					return childRasters[xoffset];
				}
			}
			else
			{
				if (yoffset == 0)
					return raster;
				else
				{
					if (childRasters == null)
						childRasters = new Raster[colorsPixelArray.length];
					if (childRasters[yoffset] == null)
						childRasters[yoffset] = raster.createChild(0, yoffset, raster.getWidth(), 
								raster.getHeight() - yoffset, 0, 0, null);
					return childRasters[yoffset];
				}
			}
		}
		
		private void ensureRasterSize(int w, int h) {
			if (this.raster.getWidth() < w || this.raster.getHeight() < h) {
				// Children view the old raster and must be rebuilt against the new one.
				this.childRasters = null;
				
				int width = Math.max(w, raster.getWidth());
				int height = Math.max(h, raster.getHeight());	
				
				this.raster = raster.createCompatibleWritableRaster(width, height);
				fillRaster();
			}
		}

		private void fillRaster() {
			// For int-backed rasters, the first pixel's samples are read once and copied along the
			// stripe with setPixel; other transfer types set data elements pixel by pixel.
			final int transferType = raster.getTransferType();
			if (isHorizontal)
			{
				final int width = this.raster.getWidth();
				final int height = this.raster.getHeight();
				// The first pixel of each stripe is read back as the template, so an empty
				// dimension is skipped.
				if (width > 0) 
					for (int i = 0; i < height; i++)
					{   
						// Rows cycle through the colors: with colors A, B and C, rows 0 to 3 are
						// A, B, C, A.
						Object colorElement = colorsPixelArray[i % colorsPixelArray.length];
						raster.setDataElements(0, i, colorElement);
						if (transferType == DataBuffer.TYPE_INT)
						{
							final int[] rgbArray = raster.getPixel(0, i, (int[]) null);
							for (int j = 1; j < width; j++)
							    raster.setPixel(j, i, rgbArray);
						}
						else
							for (int j = 1; j < width; j++)
						    	raster.setDataElements(j, i, colorElement);
					}			
			}
			else
			{
				final int height = raster.getHeight();
				final int width = raster.getWidth();
				if (height > 0)
					for (int i = 0; i < width; i ++)
					{   
						Object colorElement = colorsPixelArray[i % colorsPixelArray.length];
						raster.setDataElements(i, 0, colorElement);
						if (transferType == DataBuffer.TYPE_INT)
						{
							final int[] rgbArray = raster.getPixel(i, 0, (int[]) null);
							for (int j = 1; j < height; j++)
							    raster.setPixel(i, j, rgbArray);
						}
						else
							for (int j = 1; j < height; j++)
						    	raster.setDataElements(i, j, colorElement);
					}			
			}
		}
    }
    
    /**
     * The hash comes from the array's contents and the direction, but equals matches only the same
     * array instance. Entries are therefore shared only by contexts built from one array.
     */
    private static class Key implements Cloneable {
    	protected int[] rgbValues;
    	protected boolean isHorizontal;
    	private int hashCode;

    	public Key(int[] rgbValues, boolean isHorizontal) {
    		setFieldValues(rgbValues, isHorizontal);
    	}

    	public void setFieldValues(int[] rgbValues, boolean isHorizontal) {
    		this.rgbValues = rgbValues;
    		this.isHorizontal = isHorizontal;
        	final int prime = 37;
            hashCode = 17;
            if (rgbValues != null)
            	for (int i = rgbValues.length - 1; i >= 0; i--)
            		hashCode = prime*hashCode + rgbValues[i];
    		hashCode = prime*hashCode + (isHorizontal? 0 : 1);
    	}

        public Object clone() {
        	return new Key(rgbValues, isHorizontal);
        }

		public boolean equals(Object obj) {
			if (obj == this)
                return true;
			
            if (obj instanceof Key)
            {
                Key key = (Key)obj;
                return key.rgbValues == rgbValues && key.isHorizontal == isHorizontal;
            }
            
            return false;
		}
		
		public int hashCode() {
			return hashCode;
		}
    }
}
