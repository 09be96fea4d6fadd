package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image cell: a region of an image drawn at its anchor offset, with one collision rect.
 * A glyph of a GlyphFont is a cell too, with its font metrics in the glyph fields.
 */
public class Bitmap extends Element {
    public Image image;
    public int sourceX, sourceY, width, height;
    public int offsetX, offsetY;
    public int boundsX, boundsY, boundsWidth, boundsHeight;
    public int metric, offsetHigh, offsetLow, charCode, charCodeLow, advance, bearing;

    // the cell's top-left after transform t: mirrored first, then the axes swapped (bit 4)
    public int anchorOffsetX(int t) {
        // With the axes swapped, the x offset is taken from the y offset, and bit 1 then decides
        // whether it is mirrored.
        if ((t & 4) != 0) {
            return (t & 1) == 0 ? offsetY : -(offsetY + height);
        }
        // Mirroring puts the cell on the other side of the anchor: offsetX 4 with width 16 becomes
        // -20.
        return (t & 2) == 0 ? offsetX : -(offsetX + width);
    }

    public int anchorOffsetY(int t) {
        if ((t & 4) != 0) {
            return (t & 2) == 0 ? offsetX : -(offsetX + width);
        }
        return (t & 1) == 0 ? offsetY : -(offsetY + height);
    }

    public void paint(Graphics g, int x, int y, int t) {
        g.drawRegion(image, sourceX, sourceY, width, height, t, x + anchorOffsetX(t), y + anchorOffsetY(t), Graphics.TOP | Graphics.LEFT);
    }

    public void paintAt(Graphics g, int x, int y, int t) {
        paint(g, x, y, t);
    }

    public int getWidth(int index) {
        return width;
    }

    public int getHeight(int index) {
        return height;
    }

    public int getShape() {
        return 0;
    }

    public int isValid() {
        // Answers 1 or 0 rather than a boolean; a cell with an empty collision rect counts as not
        // valid.
        return boundsWidth > 0 && boundsHeight > 0 ? 1 : 0;
    }

    /**
     * Copies only the drawing and collision fields; the glyph metrics of dst are left as they are.
     */
    public void copyAttributesTo(Bitmap dst) {
        dst.image = image;
        dst.sourceX = sourceX;
        dst.sourceY = sourceY;
        dst.width = width;
        dst.height = height;
        dst.offsetX = offsetX;
        dst.offsetY = offsetY;
        dst.boundsX = boundsX;
        dst.boundsY = boundsY;
        dst.boundsWidth = boundsWidth;
        dst.boundsHeight = boundsHeight;
    }

    // where pixel (x, y) of a w x h buffer lands under transform t (2 mirrors x, 1 mirrors y, 4 swaps axes)
    private static int transformedIndex(int x, int y, int w, int h, int t) {
        if ((t & 2) != 0) {
            x = w - 1 - x;
        }
        if ((t & 1) != 0) {
            y = h - 1 - y;
        }
        // With the axes swapped the output is h wide, so (x, y) lands at x * h + y.
        return (t & 4) != 0 ? x * h + y : y * w + x;
    }

    /**
     * Reorders the first w * h entries in place; argb must hold at least that many.
     */
    public static void transformPixels(int[] argb, int w, int h, int t) {
        // The source is copied first because the entries are written back into the same array in
        // another order.
        int[] src = new int[w * h];
        System.arraycopy(argb, 0, src, 0, src.length);
        for (int i = 0; i < src.length; i++) {
            argb[transformedIndex(i % w, i / w, w, h, t)] = src[i];
        }
    }

    public static void transformMask(byte[] a, int w, int h, int t) {
        byte[] src = new byte[w * h];
        System.arraycopy(a, 0, src, 0, src.length);
        for (int i = 0; i < src.length; i++) {
            a[transformedIndex(i % w, i / w, w, h, t)] = src[i];
        }
    }
}
