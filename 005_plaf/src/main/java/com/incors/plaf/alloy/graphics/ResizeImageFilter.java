/*
 * An ImageFilter that buffers the source as ARGB and on completion emits a frame dWidth wider and
 * dHeight taller. A negative dX or dY adds transparent margins on the left or top, and a positive
 * one crops. setDimensions must run first, to allocate the buffer and announce the new size.
 * setPixels only fills the buffer, and imageComplete builds and sends the frame. Example: a 10x10
 * source with dX=-2, dY=-1, dWidth=4 and dHeight=2 gives a 14x12 frame with two clear columns on
 * each side and one clear row at top and bottom.
 */
package com.incors.plaf.alloy.graphics;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.util.Hashtable;

public class ResizeImageFilter extends ImageFilter {

    private int srcWidth;

    private int srcHeight;

    private int[] srcPixelBuf;

    private final int dX;

    private final int dY;

    private final int dWidth;

    private final int dHeight;

    /**
     * x2 and y2 are the change in width and height, not far-corner coordinates.
     */
    private ResizeImageFilter(int dX, int dY, int x2, int y2) {
        super();
        this.dX = dX;
        this.dY = dY;
        this.dWidth = x2;
        this.dHeight = y2;
    }

    public static Image createResizedImage(Image image, int dX, int dY, int x2, int y2) {

        ResizeImageFilter filter = new ResizeImageFilter(dX, dY, x2, y2);

        FilteredImageSource prod = new FilteredImageSource(image.getSource(), filter);

        return Toolkit.getDefaultToolkit().createImage(prod);
    }

    /**
     * The properties are cloned so the upstream table is not modified. The added resizerect entry
     * carries the offset and the size change.
     */
    public void setProperties(Hashtable props) {
        // set new rectangle property
        Hashtable copy = (Hashtable)props.clone();
        copy.put("resizerect", new Rectangle(dX, dY, dWidth, dHeight));
        super.setProperties(copy);
    }

    public void setDimensions(int x, int y) {
        srcWidth = x;
        srcHeight = y;
        srcPixelBuf = new int[srcWidth * srcHeight];

        // The consumer learns the output size before any pixels arrive.
        consumer.setDimensions(srcWidth + dWidth, srcHeight + dHeight);
    }

    public void setColorModel(ColorModel model) {
        // use the more general ColorModel
        consumer.setColorModel(ColorModel.getRGBdefault());
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte pixels[], int off, int scansize) {

        int sPix = off;
        // dPix indexes the source-sized buffer. After each row, sPix skips the scansize padding
        // and dPix moves to the next buffer row.
        int dPix = x + y * srcWidth;
        for (int yi = 0; yi < h; yi++) {
            for (int xi = 0; xi < w; xi++) {
                srcPixelBuf[dPix++] = model.getRGB(pixels[sPix++] & 0xff);
            }
            sPix += scansize - w;
            dPix += srcWidth - w;
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int pixels[], int off, int scansize) {

        int sPix = off;
        int dPix = x + y * srcWidth;
        for (int yi = 0; yi < h; yi++) {
            for (int xi = 0; xi < w; xi++) {
                srcPixelBuf[dPix++] = model.getRGB(pixels[sPix++]);
            }
            sPix += scansize - w;
            dPix += srcWidth - w;
        }
    }

    public void imageComplete(int status) {

        if (status == IMAGEERROR || status == IMAGEABORTED) {
            consumer.imageComplete(status);
            return;
        }

        int newWidth = srcWidth + dWidth;
        int newHeight = srcHeight + dHeight;
        int[] buf = new int[newWidth * newHeight];

        int bufIndex = 0;
        // visible part of the source image
        int startY = dY < 0 ? 0 : dY;
        int endY = newHeight + dY < srcHeight ? newHeight + dY : srcHeight;
        int startX = dX < 0 ? 0 : dX;
        int endX = newWidth + dX < srcWidth ? newWidth + dX : srcWidth;

        // transparent rows on top
        for (int y = dY; y < 0; y++) {
            for (int x = 0; x < newWidth; x++) {
                buf[bufIndex] = 0;
                bufIndex++;
            }
        }
        for (int y = startY; y < endY; y++) {
            // transparent pixels on the left
            for (int x = dX; x < 0; x++) {
                buf[bufIndex] = 0;
                bufIndex++;
            }
            for (int x = startX; x < endX; x++) {
                buf[bufIndex] = srcPixelBuf[y * srcWidth + x];
                bufIndex++;
            }
            // transparent pixels on the right
            for (int x = 0; x < dWidth + dX; x++) {
                buf[bufIndex] = 0;
                bufIndex++;
            }
        }
        // transparent rows at the bottom
        for (int y = 0; y < dHeight + dY; y++) {
            for (int x = 0; x < newWidth; x++) {
                buf[bufIndex] = 0;
                bufIndex++;
            }
        }

        // buf is filled strictly in row order through bufIndex, so the loops above must together
        // produce newWidth pixels per row and newHeight rows.
        consumer.setPixels(0, 0, newWidth, newHeight, ColorModel.getRGBdefault(), buf, 0, newWidth);
        consumer.imageComplete(status);
    }
}
