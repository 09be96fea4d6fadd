/*
 * Fills a rectangle with a linear colour gradient drawn through Nokia DirectGraphics pixel arrays
 * in the display's native pixel format. fillGradient forwards to drawDitheredGradient with
 * horizontal false, so the colour changes from top to bottom. drawDitheredGradient interpolates
 * each channel along the gradient axis. It rounds the bits the format cannot hold up or down
 * against an ordered-dither threshold table and builds one strip of at most four lines. It then
 * draws that same strip repeatedly across the other axis under a temporary clip. The threshold
 * table and both pixel buffers are static, so every instance shares them and they persist between
 * calls.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class DitherGradientPainter implements Painter {
    /**
     * Threshold table, built once on the first draw and read as rows of eight entries masked to
     * 0..255; one coordinate of a pixel picks the row and the other picks the column.
     */
    private static byte[] ditherMatrix;
    /**
     * Pixel buffers for the 32-bit and 16-bit paths; each is reallocated only when it is shorter
     * than steps times strip size, and a longer leftover buffer is reused as is.
     */
    private static int[] intBuffer;
    private static short[] shortBuffer;

    public void fillGradient(Graphics graphics, int x, int y, int width, int height, int startColor, int endColor) {
        drawDitheredGradient(graphics, x, y, width, height, startColor, endColor, false);
    }

    // Fills the area with a gradient from startColor to endColor, ordered-dithered
    // to the display's native pixel format and drawn in strips of up to four lines
    public void drawDitheredGradient(Graphics graphics, int x, int y, int width, int height, int startColor, int endColor, boolean horizontal) {
        if (width != 0 && height != 0) {
            if (ditherMatrix == null) {
                ditherMatrix = GameHost.bytesOf("\000\200\040\240\010\210\050\250\300\100\340\140\310\110\350\150\060\260\020\220\070\270\030\230\360\160\320\120\370\170\330\130\014\214\054\254\004\204\044\244\314\114\354\154\304\104\344\144\074\274\034\234\064\264\024\224\374\174\334\134\364\164\324\124");
            }

            int steps;
            int remaining;
            if (horizontal) {
                steps = width;
                remaining = height;
            } else {
                steps = height;
                remaining = width;
            }

            // Only one strip of up to four lines is computed because the dither pattern across the
            // gradient repeats every four lines; e.g. a 30-wide, 100-high vertical gradient gives
            // steps 100, strip 4 and a 400-pixel buffer.
            int stripSize = Math.min(4, remaining);
            int bufferSize = steps * stripSize;
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
            int format = directGraphics.getNativePixelFormat();
            // The defaults suit the 4-4-4 layout: masks of 240 keep each channel's top four bits,
            // then red moves left 4 to bits 8-11, green stays at bits 4-7 and blue moves right 4
            // to bits 0-3.
            int redBlueMask = 240;
            int greenMask = 240;
            int redShift = 4;
            int greenShift = 0;
            int blueShift = 4;
            int redBlueBits;
            int greenBits;
            // Every format other than the two 32-bit ones takes the 16-bit path; formats not
            // recognised below are drawn as 4-4-4, which is why the format passed to drawPixels is
            // overwritten.
            if (format != DirectGraphics.TYPE_INT_888_RGB && format != DirectGraphics.TYPE_INT_8888_ARGB) {
                if (shortBuffer == null || shortBuffer.length < bufferSize) {
                    shortBuffer = new short[bufferSize];
                }

                if (format != DirectGraphics.TYPE_USHORT_1555_ARGB && format != DirectGraphics.TYPE_USHORT_565_RGB && format != DirectGraphics.TYPE_USHORT_555_RGB) {
                    redBlueBits = 4;
                    greenBits = 4;
                    format = DirectGraphics.TYPE_USHORT_444_RGB;
                } else {
                    redBlueBits = 5;
                    greenBits = 5;
                    redBlueMask = 248;
                    blueShift = 3;
                    // 565 keeps six green bits: red masked with 248 and shifted left 8 fills bits
                    // 11-15, and green masked with 252 and shifted left 3 fills bits 5-10. The 555
                    // and 1555 branch puts red at bits 10-14 and green at bits 5-9. Blue shifted
                    // right 3 lands in bits 0-4 in all three.
                    if (format != DirectGraphics.TYPE_USHORT_1555_ARGB && format != DirectGraphics.TYPE_USHORT_555_RGB) {
                        greenBits = 6;
                        redShift = 8;
                        greenShift = 3;
                        greenMask = 252;
                    } else {
                        redShift = 7;
                        greenShift = 2;
                        greenMask = redBlueMask;
                    }
                }
            } else {
                if (intBuffer == null || intBuffer.length < bufferSize) {
                    intBuffer = new int[bufferSize];
                }

                // With eight bits per channel nothing is dropped, so every fraction below is zero
                // and the dither never alters a pixel.
                redBlueBits = 8;
                greenBits = 8;
            }

            // Step is one representable level, rest masks the dropped low bits and max is the
            // highest level: 5 bits drop 3 and give step 8, rest 7, max 248; 4 bits give 16, 15,
            // 240; 8 bits give 1, 0, 255.
            int redBlueDrop = 8 - redBlueBits;
            int redBlueStep = 1 << redBlueDrop;
            int redBlueRest = redBlueStep - 1;
            int redBlueMax = 0xff & ~redBlueRest;
            int greenDrop = 8 - greenBits;
            int greenStep = 1 << greenDrop;
            int greenRest = greenStep - 1;
            int greenMax = 0xff & ~greenRest;
            // Both end colours are cut to representable levels first, so the first and last steps
            // land exactly on a level; the deltas are negative when a channel falls.
            int red = startColor >> 16 & redBlueMax;
            int green = startColor >> 8 & greenMax;
            int blue = startColor & redBlueMax;
            int redDelta = (endColor >> 16 & redBlueMax) - red;
            int greenDelta = (endColor >> 8 & greenMax) - green;
            int blueDelta = (endColor & redBlueMax) - blue;
            int index = 0;
            // The buffer layout follows the drawn rectangle. Horizontally each step is a column,
            // so the next line is steps entries on. Vertically each step is a row of stripSize
            // pixels, so lines are adjacent. Either way the scan length is drawWidth.
            int stepAdvance = horizontal ? 1 : stripSize;
            int lineAdvance = horizontal ? steps : 1;

            for(int step = 0; step < steps; ++step) {
                // The divisor is at least 1, so a single step does not divide by zero; with steps
                // - 1 as divisor the last step gets the whole delta, e.g. 5 steps from red 0 to
                // 200 give 0, 50, 100, 150, 200.
                int divisor = Math.max(1, steps - 1);
                int stepRed = red + redDelta * step / divisor;
                int stepGreen = green + greenDelta * step / divisor;
                int stepBlue = blue + blueDelta * step / divisor;
                // The fraction is how far the value lies above its lower level, scaled to 0..255
                // for comparison with the table; e.g. 5-bit red 100 gives fraction 4, base 96 and
                // threshold 4 << 5 = 128, so pixels whose table entry is below 128 become 104.
                int redFraction = stepRed & redBlueRest;
                int greenFraction = stepGreen & greenRest;
                int blueFraction = stepBlue & redBlueRest;
                int redBase = stepRed - redFraction;
                int greenBase = stepGreen - greenFraction;
                int blueBase = stepBlue - blueFraction;
                int redThreshold = redFraction << 8 - redBlueDrop;
                int greenThreshold = greenFraction << 8 - greenDrop;
                int blueThreshold = blueFraction << 8 - redBlueDrop;

                for(int line = 0; line < stripSize; ++line) {
                    // step & 7 wraps every eight pixels along the gradient and line picks the
                    // other table coordinate, arranged so the table row follows the pixel's
                    // on-screen y and the column its x.
                    int threshold = ditherMatrix[horizontal ? (step & 7) + (line << 3) : line + ((step & 7) << 3)] & 0xff;
                    // Rounding up can pass the top level, e.g. 248 + 8 = 256 in 5 bits, which is
                    // why every channel is clamped before packing.
                    int outRed = redBase + (redThreshold > threshold ? redBlueStep : 0);
                    int outGreen = greenBase + (greenThreshold > threshold ? greenStep : 0);
                    int outBlue = blueBase + (blueThreshold > threshold ? redBlueStep : 0);
                    if (redBlueBits == 8) {
                        // Alpha is forced to fully opaque.
                        intBuffer[index] = 0xff000000 | (outRed <= 255 ? outRed : 255) << 16 | (outGreen <= 255 ? outGreen : 255) << 8
                                | (outBlue <= 255 ? outBlue : 255);
                    } else {
                        shortBuffer[index] = (short)(((outRed <= redBlueMax ? outRed : redBlueMax) & redBlueMask) << redShift
                                | ((outGreen <= greenMax ? outGreen : greenMax) & greenMask) << greenShift
                                | ((outBlue <= redBlueMax ? outBlue : redBlueMax) & redBlueMask) >> blueShift);
                        // In 1555 the top bit is alpha, set here so the pixel is opaque.
                        if (format == DirectGraphics.TYPE_USHORT_1555_ARGB) {
                            shortBuffer[index] |= 0x8000;
                        }
                    }

                    index += lineAdvance;
                }

                // Undoes this step's line advances and moves to the next step's first entry: +1
                // horizontally, +stripSize vertically.
                index = index - lineAdvance * stripSize + stepAdvance;
            }

            // Saves the caller's clip for restoring at the end; clipRect intersects it with the
            // target area, so a last strip that overhangs when remaining is not a multiple of four
            // is cut to the rectangle.
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            graphics.clipRect(x, y, width, height);
            int drawWidth = width;
            int drawHeight = height;
            if (horizontal) {
                drawHeight = stripSize;
            } else {
                drawWidth = stripSize;
            }

            // Draws the same strip again at each offset, e.g. a vertical gradient 10 wide draws at
            // x, x+4 and x+8, with the last pass clipped to two columns.
            while(remaining > 0) {
                if (redBlueBits == 8) {
                    directGraphics.drawPixels(intBuffer, false, 0, drawWidth, x, y, drawWidth, drawHeight, 0, format);
                } else {
                    directGraphics.drawPixels(shortBuffer, false, 0, drawWidth, x, y, drawWidth, drawHeight, 0, format);
                }

                remaining -= stripSize;
                if (horizontal) {
                    y += stripSize;
                } else {
                    x += stripSize;
                }
            }

            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
