/*
 * Wraps one sprite-sheet frame as an element, storing its frame index and cell box as shorts and
 * forwarding painting, probing and hitbox collection to the owning sheet. The transform changes
 * only the reported offsets; width and height stay the same.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Compact element referencing one sprite sheet frame.
 * Bit 1 of the transform mirrors the frame horizontally, bit 0 vertically.
 */
public class FrameSprite extends Element
{
    private final SpriteSheet sheet;
    private final short frameIndex;

    public final short offsetX;
    public final short offsetY;
    public final short width;
    public final short height;

    FrameSprite(SpriteSheet sheet, int frameIndex, int[] cellBox)
    {
        this.sheet = sheet;
        this.frameIndex = (short) frameIndex;
        this.offsetX = (short) cellBox[0];
        this.offsetY = (short) cellBox[1];
        this.width = (short) cellBox[2];
        this.height = (short) cellBox[3];
    }

    /**
     * With bit 1 set, offsetX 3 and width 10 give -13, so the box spans -13..-3, the mirror of
     * 3..13 about x = 0.
     */
    public int getOffsetX(int transform) { return (transform & 0x2) == 0 ? offsetX : -(offsetX + width); }
    public int getOffsetY(int transform) { return (transform & 0x1) == 0 ? offsetY : -(offsetY + height); }
    public int getWidth(int transform)   { return width; }
    public int getHeight(int transform)  { return height; }

    public void paintAt(Graphics g, int x, int y, int transform)
    {
        sheet.paintFrame(g, frameIndex, x, y, transform);
    }

    public int probe(int transform, int[] out, int group)
    {
        return sheet.probe(frameIndex, transform, out, group);
    }

    public int collect(int transform, Hitbox[] out, int group)
    {
        return sheet.collect(frameIndex, transform, out, group);
    }

    /**
     * A negative frame index yields 0; otherwise the sheet's rectangle count for the frame is
     * returned.
     */
    public int isValid() { return frameIndex < 0 ? 0 : sheet.rectCount(frameIndex); }
    public int getShape() { return 1; }
}
