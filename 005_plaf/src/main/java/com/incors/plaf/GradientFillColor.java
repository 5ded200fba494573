package com.incors.plaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Represents a color which is used to fill the interior of a shape using a gradient effect.
 */
public class GradientFillColor extends Color implements Fill {
    /**
     * Describes the gradient which is used for the fills.
     */
    protected final GradientDescriptor gradientDescriptor;
    private Rectangle clipBoundsHor = new Rectangle();
    private Rectangle clipBoundsVer = new Rectangle();
    
    /**
     * The fill behaves as a plain Color holding the RGB of the given color; a null color throws
     * NullPointerException here.
     */
    public GradientFillColor(Color color, GradientDescriptor gradientDescriptor) {
        super(color.getRGB());
        this.gradientDescriptor = gradientDescriptor;
    }

    /**
     * Synchronized because clipBoundsHor is a shared scratch rectangle reused across calls.
     */
    public synchronized void fillHorizontal(Graphics g, int x, int y, int width, int height) {
        if (!g.hitClip(x, y, width, height)) {
            return;
        }

        // Reusing the rectangle avoids an allocation per paint.
        clipBoundsHor = g.getClipBounds(clipBoundsHor);

        // calculate the visible area of the component
        // this is the area which really needs a paint
        int visibleY = (y > clipBoundsHor.y ? y : clipBoundsHor.y);
        // Visible height is the overlap of [y, y+height) with the clip rows, as required by
        // GradientPainter.
        int visibleHeight = (y + height < clipBoundsHor.y + clipBoundsHor.height ? y + height - visibleY : clipBoundsHor.y + clipBoundsHor.height - visibleY);
        if (visibleHeight > 0) {
            GradientPainter.paintHorizontalGradient(gradientDescriptor, g, x, visibleY, width, visibleHeight);
        }
    }

    /**
     * Synchronized because clipBoundsVer is a shared scratch rectangle reused across calls.
     */
    public synchronized void fillVertical(Graphics g, int x, int y, int width, int height) {
        if (!g.hitClip(x, y, width, height)) {
            return;
        }

        clipBoundsVer = g.getClipBounds(clipBoundsVer);

        int visibleX = (x > clipBoundsVer.x ? x : clipBoundsVer.x);
        // Example: x=10, width=50, clip x=30 width=100 gives visibleX=30 and visibleWidth=30.
        int visibleWidth = (x + width < clipBoundsVer.x + clipBoundsVer.width ? x + width - visibleX : clipBoundsVer.x + clipBoundsVer.width - visibleX);
        if (visibleWidth > 0) {
            GradientPainter.paintVerticalGradient(gradientDescriptor, g, visibleX, y, visibleWidth, height);
        }
    }
}
