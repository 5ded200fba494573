/*
 * An ImageFilter that collects the whole source into an ARGB buffer, then on completion emits one
 * frame where each pixel sits over a soft black shadow. setDimensions must come first because it
 * allocates the buffer. The setPixels calls only fill that buffer, and imageComplete produces all
 * the output. The shadow alpha comes from the source alpha in a 3x3 box shifted one pixel up and
 * left, so the shadow falls below and to the right of opaque areas.
 */
package com.incors.plaf.alloy.graphics;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;

public class DropShadowImageFilter extends ImageFilter {

    private static final int BLUR_SIZE = 1;

    private static final int OFFSET_X = 1;

    private static final int OFFSET_Y = 1;

    private int srcWidth;

    private int srcHeight;

    private int[] srcPixelBuf;

    /**
     * Private, so instances come only from createDropShadowImage, which makes one per image
     * because the buffer fields hold state for a single image.
     */
    private DropShadowImageFilter() {
    }

    public static Image createDropShadowImage(Image image) {

        DropShadowImageFilter filter = new DropShadowImageFilter();

        FilteredImageSource prod = new FilteredImageSource(image.getSource(), filter);

        return Toolkit.getDefaultToolkit().createImage(prod);
    }

    public void setDimensions(int x, int y) {
        srcWidth = x;
        srcHeight = y;
        srcPixelBuf = new int[srcWidth * srcHeight];

        consumer.setDimensions(srcWidth, srcHeight);
    }

    public void setColorModel(ColorModel model) {
        // use the more general ColorModel
        consumer.setColorModel(ColorModel.getRGBdefault());
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte pixels[], int off, int scansize) {

        int sPix = off;
        // dPix indexes the full-size buffer. After each row, sPix skips the scansize padding and
        // dPix jumps to the start of the next buffer row.
        int dPix = x + y * srcWidth;
        for (int yi = 0; yi < h; yi++) {
            for (int xi = 0; xi < w; xi++) {
                // The mask turns the signed byte into an unsigned colormap index.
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
        int[] buf = new int[srcPixelBuf.length];

        int alphaSum;

        int NUM_PIXELS = (BLUR_SIZE * 2 + 1) * (BLUR_SIZE * 2 + 1);

        for (int px, py, y = 0, bufIndex = 0; y < srcHeight; y++) {
            for (int x = 0; x < srcWidth; x++) {

                alphaSum = 0;

                // The box spans x-2..x and y-2..y. Samples outside the image add nothing while the
                // divisor stays 9, so the shadow fades at the edges.
                for (px = x - BLUR_SIZE - OFFSET_X; px <= x + BLUR_SIZE - OFFSET_X; px++) {
                    for (py = y - BLUR_SIZE - OFFSET_Y; py <= y + BLUR_SIZE - OFFSET_Y; py++) {

                        if (px >= 0 && px < srcWidth && py >= 0 && py < srcHeight) {
                            alphaSum += ColorUtilities.getAlpha(srcPixelBuf[px + py * srcWidth], 1f);
                        }
                    }
                }

                // Integer division happens before rounding. A fully opaque box gives 255, and
                // 255*3/4=191.25 rounds to 191.
                int shadowAlpha = Math.round((float)(alphaSum / NUM_PIXELS) * 3f / 4f);
                // The source pixel is the top layer, so an opaque pixel stays as it is and a clear
                // one becomes black at shadowAlpha, for example 0xBF000000.
                buf[bufIndex] = ColorUtilities.alphaBlend(srcPixelBuf[bufIndex], shadowAlpha << 24);

                bufIndex++;
            }
        }

        // Sent in the default ARGB model, which matches what setColorModel announced.
        consumer.setPixels(0, 0, srcWidth, srcHeight, ColorModel.getRGBdefault(), buf, 0, srcWidth);
        consumer.imageComplete(status);
    }
}
