/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves.
 * Its DirectGraphics draws for real through Graphics.drawRGB: int pixels as they are,
 * short pixels converted from their 444, 555, 1555 or 565 format to ARGB first.
 * The manipulation argument is not supported (the program always passes 0).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public int getNativePixelFormat() {
                return TYPE_INT_888_RGB;
            }

            public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
                g.drawRGB(pixels, offset, scanlength, x, y, width, height, transparency);
            }

            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
                int[] argb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        argb[row * width + col] = toArgb(pixels[offset + row * scanlength + col] & 0xffff, format);
                    }
                }
                g.drawRGB(argb, 0, width, x, y, width, height, transparency);
            }
        };
    }

    static int toArgb(int p, int format) {
        int r, gr, b, a = 0xff;
        if (format == DirectGraphics.TYPE_USHORT_565_RGB) {
            r = (p >> 11 & 0x1f) << 3;
            gr = (p >> 5 & 0x3f) << 2;
            b = (p & 0x1f) << 3;
        } else if (format == DirectGraphics.TYPE_USHORT_555_RGB || format == DirectGraphics.TYPE_USHORT_1555_ARGB) {
            r = (p >> 10 & 0x1f) << 3;
            gr = (p >> 5 & 0x1f) << 3;
            b = (p & 0x1f) << 3;
            if (format == DirectGraphics.TYPE_USHORT_1555_ARGB && (p & 0x8000) == 0) {
                a = 0;
            }
        } else {
            r = (p >> 8 & 0xf) << 4;
            gr = (p >> 4 & 0xf) << 4;
            b = (p & 0xf) << 4;
        }
        return a << 24 | r << 16 | gr << 8 | b;
    }
}
