/*
 * Shows string-table entries as a vertical list of cells from a fixed sheet, centred horizontally
 * and evenly spaced. layout loads the cell sheet once, derives the visible row count and spacing,
 * then registers edge zones, row hit boxes and a scroll range with the scroller. paint draws each
 * cell, a highlight over the selected row and a centred label, and draws rows only after layout
 * has set laidOut.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemList extends TextPanel
{
    private Sprite owner;
    public void layout()
    {
        laidOut = true;
        // Loading only when the cached id differs lets repeated layouts reuse the same slots.
        if(cellImageId != 3078)
        {
            cellImageId = 3078;
            Assets.load(cellImageId, 3073);
            cellImageSlot = Assets.lastImageSlot();
            cellSheetSlot = Assets.lastSheetSlot();

            if(useAltFrame)
                cellFrame = Assets.sheets[cellSheetSlot].getFrame(0);
            else
                cellFrame = Assets.sheets[cellSheetSlot].getFrame(0);
        }
        setCellSize(cellFrame.getWidth(0), cellFrame.getHeight(0));
        // For example, contentHeight 400 and cellHeight 90 give 4 rows, capped by the number of
        // item ids.
        visibleCount = contentHeight / cellHeight;
        if(visibleCount > itemIds.length)
            visibleCount = itemIds.length;
        topIndex = 0;
        selectedIndex = 0;
        paddingX = (contentWidth - cellWidth) / 2;
        // With those numbers, (400 - 360) / 5 = 8 px goes above, between and below the rows.
        gapY = (contentHeight - cellHeight * visibleCount) / (visibleCount + 1);
        baseX = 0;
        baseY = 0;
        rowOffset = 0;
        int[] view = new int[4];
        view[0] = contentX;
        view[1] = contentY;
        view[2] = contentWidth;
        view[3] = contentHeight;
        scroller.clearRows();
        scroller.clearTouch();
        // This overrides the earlier 0, so no row is highlighted until the selection is synced
        // from the scroller.
        selectedIndex = -1;
        scroller.addTopZone(getTopBounds());
        scroller.addBottomZone(getBottomBounds());
        scroller.addLeftZone(getLeftBounds());
        scroller.addRightZone(getRightBounds());
        scroller.setRows(listSize, getItemBounds(), view);
        int startY = baseY;
        int endX = 0;
        int endY = 0;
        if(listSize > visibleCount)
        {
            int rowPitch = gapY + cellHeight;
            // A negative extent scrolls the last rows into view: 6 items, 4 visible and a pitch of
            // 98 give -196.
            endY = (listSize - visibleCount) * rowPitch * -1;
        }
        scroller.setScrollRange(0, startY, endX, endY);
    }

    public void updateFrames()
    {
        if(owner != null)
        {
            owner.advance(Actions.stage.frameTicks);
        }
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        g.setColor(0x82451a);
        if(laidOut)
        {
            GameEngine.instance.setFont(0);
            for(int row = 0; row < visibleCount; row++)
            {
                if(row >= listSize)
                    continue;
                int itemX = contentX + paddingX;
                // Uses the same row formula as getItemBounds, so the drawn cells line up with the
                // touch boxes.
                int itemY = contentY + gapY + (gapY + cellHeight) * row;
                cellFrame.paintAt(g, itemX, itemY, 0);
                if(row == selectedIndex) // focus highlight
                {
                    // Frame 2 is painted over the cell, then frame 0 is restored so later rows and
                    // bounds queries still use the normal cell.
                    cellFrame = Assets.sheets[cellSheetSlot].getFrame(2);
                    cellFrame.paintAt(g, itemX, itemY, 0);
                    cellFrame = Assets.sheets[cellSheetSlot].getFrame(0);
                }
                int labelW = GameEngine.textRenderer.stringWidth(GameEngine.strings.get(itemIds[topIndex + row]));
                int labelX = itemX + (cellWidth - labelW) / 2;
                // Centres the text line vertically inside the cell, then steps down one row pitch
                // per row.
                int labelY = contentY + gapY + (cellHeight - GameEngine.textRenderer.getHeight()) / 2 + (gapY + cellHeight) * row;
                GameEngine.textRenderer.drawString(g, GameEngine.strings.get(itemIds[topIndex + row]), labelX, labelY, Graphics.TOP | Graphics.LEFT);
            }
            paintOverlay(g);
        }
    }
}
