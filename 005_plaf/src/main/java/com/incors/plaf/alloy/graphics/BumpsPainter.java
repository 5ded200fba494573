/*
 * Draws the bump texture into a rectangle. drawBumps trims the area to whole bumps and centers it.
 * On non-Mac screen devices it fills the area with a BumpsPaint in a single call; otherwise it
 * draws each 3x3 bump with drawBump.
 */
package com.incors.plaf.alloy.graphics;

import com.incors.plaf.CommonPlafUtilities;
import com.incors.plaf.alloy.AlloyUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;

public class BumpsPainter {
	public static void drawBumps(Graphics g, Color shadow, Color midShadow,
			Color midSun, Rectangle r, boolean is6spaced) { 	
		drawBumps(g, shadow, midShadow, midSun, r.x, r.y, r.width, r.height, is6spaced);
	}
	
	public static void drawBumps(Graphics g, Color shadow, Color midShadow,
			Color midSun, int x, int y, int w, int h, boolean is6spaced) {
		if (!g.hitClip(x, y, w, h))
			return;
						
		int originalWidth = w;
		int originalHeight = h;
		
		// adjusts the dimensions to get an integral number of 3x3 tiles 
		if (is6spaced)
		{           
			// The longer side becomes 3 more than a multiple of 6, and the shorter side a multiple
			// of 3. For example, w 20 gives (20+3) % 6 = 5, so w becomes 15: room for bumps at 0,
			// 6 and 12 and for the staggered ones at 3 and 9.
			if (w >= h)
			{
				w = w - (w + 3) % 6;
			    h = h - h % 3;
			}
			else
			{
			    w = w - w % 3;
			    h = h - (h+3) % 6;
			}
		}
		else
		{
		    w = w - w % 3;
		    h = h - h % 3;
		}

		// center the trimmed area within the original bounds
		x += (originalWidth - w + 1) / 2;
		y += (originalHeight - h + 1) / 2;
		
		if (!CommonPlafUtilities.IS_MAC_OS_X && g instanceof Graphics2D &&
                ((Graphics2D)g).getDeviceConfiguration().getDevice()
                .getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
        {
            BumpsPaint bp = new BumpsPaint(shadow, midShadow, midSun);
            ((Graphics2D)g).setPaint(bp);
        	try
        	{
        		g.fillRect(x, y, w, h);
        	}
        	catch(InternalError e)
        	{
        	    // MaskFill failures are ignored; any other internal error is rethrown
        	    if (!e.getMessage().startsWith("MaskFill can only")) 
        	        throw e;
        	}
        }
        else		
		{
			int vertSize = h;
			int startY = y;
			// Rows are 3 pixels apart, odd rows shift right by 3, and bumps are 6 apart; a bump is
			// drawn only if all 3 of its pixels fit.
			for (int i = 0; startY <= y + vertSize - 3; i++, startY+=3)
			{
				int horizSize = w;
				int startX = x;
				if (i % 2 != 0)
					startX += 3;
				for (; startX <= x + horizSize - 3; startX+=6)
				{
					drawBump(g, shadow, midShadow, midSun, startX, startY);
				}
			}
		}
	}

	public static void drawBump(Graphics g, Color shadow, Color midShadow, Color midSun, int x, int y) {
		if (!g.hitClip(x, y, 3, 3))
			return;

		// Order matters: midShadow then overwrites this square's top row and left pixel, leaving
		// only the inner pixel in shadow.
		AlloyUtils.fillRect(g, shadow, x, y, 2, 2);

		AlloyUtils.fillRect(g, midShadow, x, y, 2, 1);
		AlloyUtils.fillRect(g, midShadow, x, y + 1, 1, 1);

		AlloyUtils.fillRect(g, midSun, x + 2, y + 1, 1, 1);
		AlloyUtils.fillRect(g, midSun, x + 1, y + 2, 2, 1);
	}
}
