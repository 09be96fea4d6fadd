package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base panel with an optional frame, a scrollable text block,
 * a list of selectable rows and freely placed text items.
 * Delegates navigation and touch routing to {@link InputFlags}.
 */
public class TextPanel extends Layer
{
    private boolean ready;
    private int capacity = 0;
    private int itemCount = 0;
    private int[][] itemPositions;
    private int[] itemWidths;
    private int[] itemHeights;
    private int[] itemStyles;
    private String[] itemTexts;
    protected InputFlags scroller;
    protected boolean hasFrame = false;
    protected boolean modal = false;
    protected int frameX;
    protected int frameY;
    protected int frameWidth;
    protected int frameHeight;
    protected int areaX;
    protected int areaY;
    protected int areaWidth;
    protected int areaHeight;
    protected TextLayout textLayout;
    protected int styleIndex;
    private int lineCount;
    private int visibleLines;
    private int scrollOffset;
    protected int baseX;
    protected int baseY;
    private int frameImageSlot;
    private int frameSheetSlot;
    protected FrameSprite frame;
    protected boolean laidOut = false;
    protected boolean useAltFrame = false;
    protected boolean scrollable = false;
    protected int contentX = 0;
    protected int contentY = 0;
    protected int contentWidth = 360;
    protected int contentHeight = 640;
    protected int cellWidth = 0;
    protected int cellHeight = 0;
    protected int listSize;
    protected int cellImageSlot;
    protected int cellSheetSlot;
    protected FrameSprite cellFrame;
    protected int cellImageId;
    protected int[] itemIds;
    protected int topIndex;
    protected int paddingX;
    protected int gapY;
    protected int rowOffset;
    protected int visibleCount;
    protected int selectedIndex;
    protected int cursorIndex;

    /** Creates the panel with its scroller and the default text style. */
    public TextPanel()
    {
        // -1 makes getSelectedId return -1 until the scroller reports a touched row.
        cursorIndex = -1;
        scroller = new InputFlags();
        ready = true;
        cellImageId = 0;
        styleIndex = 1;
    }

    /** Reserves storage for static item text and location. */
    public void allocateItems(int count)
    {
        // Resets itemCount, so any earlier items are dropped.
        capacity = count;
        itemPositions = new int[capacity][2];
        itemTexts = new String[capacity];
        itemWidths = new int[capacity];
        itemHeights = new int[capacity];
        itemStyles = new int[capacity];
        for(int i = 0; i < capacity; i++)
        {
            itemWidths[i] = 0;
            itemHeights[i] = 0;
            itemStyles[i] = 0;
        }
        itemCount = 0;
    }

    /** Adds text from the string table at an absolute position. */
    public void addStringItem(int stringId, int x, int y)
    {
        if(itemCount < capacity)
        {
            itemTexts[itemCount] = GameEngine.strings.get(stringId);
            itemPositions[itemCount][0] = x;
            itemPositions[itemCount][1] = y;
            itemCount++;
        }
    }

    /** Adds a literal text item at an absolute position. */
    public void addItem(String text, int x, int y)
    {
        if(itemCount < capacity)
        {
            itemTexts[itemCount] = text;
            itemPositions[itemCount][0] = x;
            itemPositions[itemCount][1] = y;
            itemCount++;
        }
    }

    /** Adds horizontally aligned text from the string table. */
    public void addItemAligned(int stringId, int x, int y, int width)
    {
        if(itemCount < capacity)
        {
            // The width goes into the slot addStringItem fills next. It must be written before
            // that call, because the call advances itemCount.
            itemWidths[itemCount] = width;
            addStringItem(stringId, x, y);
        }
    }

    /** Adds aligned and vertically bounded text from the string table. */
    public void addItemStyled(int stringId, int x, int y, int width, int height)
    {
        if(itemCount < capacity)
        {
            // The height is written before the width and text for the same reason: every nested
            // call targets the slot at itemCount until the last one increments it.
            itemHeights[itemCount] = height;
            addItemAligned(stringId, x, y, width);
        }
    }

    /** Replaces the text for one item row. */
    public void setItemText(int index, String text)
    {
        // Indexes at or past capacity are ignored.
        if(index < capacity)
            itemTexts[index] = text;
    }

    /** Replaces the text and position for one item row. */
    public void setItemAt(int index, String text, int x, int y)
    {
        setItemText(index, text);
        if(index < capacity)
        {
            itemPositions[index][0] = x;
            itemPositions[index][1] = y;
            // Clears any earlier width, so text is left aligned unless setItemAligned writes a
            // width afterwards.
            itemWidths[index] = 0;
        }
    }

    /** Replaces text, position, and width for one item row. */
    public void setItemAligned(int index, String text, int x, int y, int width)
    {
        setItemAt(index, text, x, y);
        if(index < capacity)
            itemWidths[index] = width;
    }

    /** Replaces a fully styled item row. */
    public void setItemStyled(int index, String text, int x, int y, int width, int height)
    {
        setItemAligned(index, text, x, y, width);
        if(index < capacity)
            itemHeights[index] = height;
    }

    /** Sets how many manually managed text items should be painted. */
    public void setItemCount(int count)
    {
        if(count <= capacity && count >= 0)
            itemCount = count;
    }

    /** Loads a panel frame and derives the text area and item positions from it. */
    public void loadFrame(int frameIndex)
    {
        if(frame == null)
        {
            // The sheet is loaded only on the first call. Later calls switch frames within the
            // already loaded slot.
            Assets.load(3077, 3072);
            frameImageSlot = Assets.lastImageSlot();
            frameSheetSlot = Assets.lastSheetSlot();
            frame = Assets.sheets[frameSheetSlot].getFrame(frameIndex);
        }
        frame = Assets.sheets[frameSheetSlot].getFrame(frameIndex);
        int[] bbox = new int[5];
        frame.probe(0, bbox, 1);
        frameWidth = frame.getWidth(0);
        frameHeight = frame.getHeight(0);
        // 180 and 320 are half of the 360 by 640 clip that paint restores. Probe offsets are added
        // to this point.
        frameY = 320;
        frameX = 180;
        hasFrame = true;
        // Group 1 of the frame gives the text area, stored relative to the frame origin.
        areaX = bbox[0] + frameX;
        areaY = bbox[1] + frameY;
        areaWidth = bbox[2];
        areaHeight = bbox[3];
        setContentBounds(areaX, areaY, areaWidth, areaHeight);
        // Only panels with capacity 1 or 2 take their item boxes from the frame (groups 0 and 1).
        // Other capacities keep the positions they were given.
        if(capacity == 1)
        {
            frame.probe(0, bbox, 0);
            itemPositions[0][0] = frameX + bbox[0];
            itemPositions[0][1] = frameY + bbox[1];
            itemWidths[0] = bbox[2];
            itemHeights[0] = bbox[3];
        }
        else if(capacity == 2)
        {
            frame.probe(0, bbox, 0);
            itemPositions[0][0] = frameX + bbox[0];
            itemPositions[0][1] = frameY + bbox[1];
            itemWidths[0] = bbox[2];
            itemHeights[0] = bbox[3];
            frame.probe(0, bbox, 1);
            itemPositions[1][0] = frameX + bbox[0];
            itemPositions[1][1] = frameY + bbox[1];
            itemWidths[1] = bbox[2];
            itemHeights[1] = bbox[3];
        }
    }

    /** Lays out a scrollable text block with the current style. */
    public void setText(String text)
    {
        baseX = areaX;
        baseY = areaY;
        scrollOffset = 0;
        GameEngine.instance.setFont(styleIndex);
        textLayout = new TextLayout(screen);
        textLayout.wrap(GameEngine.textRenderer, text, areaWidth);
        lineCount = textLayout.getLineCount();
        // Visible lines are the smaller of the line count and the lines that fit: height 200 and
        // line height 18 fit 11 lines. Line height must be non-zero.
        visibleLines = textLayout.getLineCount() >= areaHeight / textLayout.getLineHeight() ? areaHeight / textLayout.getLineHeight() : lineCount;
        scroller.clearRows();
        scroller.clearTouch();
        scroller.setRowCount(0);
        int startY = baseY;
        int endX = 0;
        int endY = 0;
        if(lineCount > visibleLines)
        {
            // gapY stays 0 unless a list layout has set it, so normally the pitch is just the line
            // height.
            int rowPitch = gapY + textLayout.getLineHeight();
            endY = (lineCount - visibleLines) * rowPitch * -1;
        }
        scroller.setScrollRange(0, startY, endX, endY);
    }

    /** Lays out a scrollable text block in an explicit area. */
    public void setTextArea(String text, int areaX, int areaY, int areaWidth, int areaHeight)
    {
        this.areaX = areaX;
        this.areaY = areaY;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        baseX = areaX;
        baseY = areaY;
        scrollOffset = 0;
        GameEngine.instance.setFont(styleIndex);
        textLayout = new TextLayout(screen);
        textLayout.wrap(GameEngine.textRenderer, text, this.areaWidth);
        lineCount = textLayout.getLineCount();
        visibleLines = textLayout.getLineCount() >= this.areaHeight / textLayout.getLineHeight() ? this.areaHeight / textLayout.getLineHeight() : lineCount;
        scroller.clearRows();
        scroller.clearTouch();
        scroller.setRowCount(0);
        int startY = baseY;
        int endX = 0;
        int endY = 0;
        if(lineCount > visibleLines)
        {
            int rowPitch = gapY + textLayout.getLineHeight();
            endY = (lineCount - visibleLines) * rowPitch * -1;
        }
        scroller.setScrollRange(0, startY, endX, endY);
    }

    /** Draws the currently laid out text block. */
    public void drawTextLayout(Graphics g)
    {
        GameEngine.instance.setFont(styleIndex);
        if(textLayout != null)
        {
            if(scrollable)
                textLayout.paint(g, areaX, areaY - scrollOffset * GameEngine.textRenderer.getHeight(), Graphics.LEFT);
            else
                textLayout.paint(g, areaX, areaY, Graphics.LEFT);
        }
    }

    /** Sets the list length and allocates its id array. */
    public void setListSize(int length)
    {
        listSize = length;
        itemIds = new int[listSize];
    }

    /** Sets the visible list content rectangle. */
    public void setContentBounds(int x, int y, int width, int height)
    {
        contentX = x;
        contentY = y;
        contentWidth = width;
        contentHeight = height;
    }

    /** Binds string ids used by selectable list rows. */
    public void setItemIds(int[] ids)
    {
        itemIds = ids;
    }

    /** Sets the size of one list cell. */
    public void setCellSize(int w, int h)
    {
        cellWidth = w;
        cellHeight = h;
    }

    /** Enables line scrolling and the scrollbar for the text block. */
    public void setScrollable(boolean flag)
    {
        scrollable = flag;
    }

    /** Shows or hides the panel's input handling (the Layer's enabled flag). */
    public void setVisible(boolean visible)
    {
        setEnabled(visible);
    }

    /** Marks the panel as modal; screens freeze their own layers themselves. */
    public void setModal(boolean modal)
    {
        this.modal = modal;
    }

    /** Subclass hook that lays out the list. */
    public void layout()
    {
    }

    /** Returns the top cell bounds used by {@link InputFlags}. */
    public int[] getTopBounds()
    {
        int[] bounds = new int[5];
        if(cellFrame != null)
        {
            cellFrame.probe(0, bounds, 5);
            bounds[0] = bounds[0] + contentX + paddingX;
            // Places the zone directly above the content area by subtracting its own height. With
            // no cell frame all bounds stay 0.
            bounds[1] = bounds[1] + contentY - bounds[3];
        }
        return(bounds);
    }

    /** Returns the bottom cell bounds used by {@link InputFlags}. */
    public int[] getBottomBounds()
    {
        int[] bounds = new int[5];
        if(cellFrame != null)
        {
            cellFrame.probe(0, bounds, 5);
            bounds[0] = bounds[0] + contentX + paddingX;
            // Places the zone directly below the content area.
            bounds[1] = bounds[1] + contentY + contentHeight;
        }
        return(bounds);
    }

    /** Returns the left edge bounds used by {@link InputFlags}. */
    public int[] getLeftBounds()
    {
        int[] bounds = new int[5];
        if(cellFrame != null)
        {
            cellFrame.probe(0, bounds, 3);
            bounds[0] = bounds[0] + contentX + paddingX;
            bounds[1] = bounds[1] + contentY;
        }
        return(bounds);
    }

    /** Returns the right edge bounds used by {@link InputFlags}. */
    public int[] getRightBounds()
    {
        int[] bounds = new int[5];
        if(cellFrame != null)
        {
            cellFrame.probe(0, bounds, 4);
            bounds[0] = bounds[0] + contentX + paddingX;
            bounds[1] = bounds[1] + contentY;
        }
        return(bounds);
    }

    /** Returns hit boxes for every currently visible row. */
    public int[][] getItemBounds()
    {
        // One box per drawn row, at most listSize. cellFrame must be set when any row exists.
        int rows = visibleCount >= listSize ? listSize : visibleCount;
        int[][] bounds = new int[rows][5];
        for(int row = 0; row < rows; row++)
        {
            cellFrame.probe(0, bounds[row], 5);
            bounds[row][0] = bounds[row][0] + contentX + paddingX;
            // Uses the same row formula as ItemList.paint, so the touch boxes line up with the
            // drawn cells.
            bounds[row][1] = bounds[row][1] + contentY + gapY + (gapY + cellHeight) * row;
        }
        return(bounds);
    }

    /** Returns the string id of the touched row.
     *
     * @return touched row string id, or -1 if there is none
     */
    public int getSelectedId()
    {
        // cursorIndex counts from topIndex. An id of 0 counts as no item and gives -1.
        if(itemIds != null && cursorIndex != -1 && itemIds[cursorIndex + topIndex] != 0)
            return(itemIds[cursorIndex + topIndex]);
        else
            return -1;
    }

    /** Refreshes cached selected and cursor indices from the scroller. */
    public void syncSelection()
    {
        updateSelectedIndex();
        updateCursorIndex();
    }

    /** Converts the scroller's raw selected id into a bounded row index. */
    public void updateSelectedIndex()
    {
        if(itemIds != null)
        {
            int sel = scroller.getSelectedRow(0);
            // Any row outside the bound ids, including a negative one, becomes -1.
            if(sel >= 0 && sel < itemIds.length)
                selectedIndex = sel;
            else
                selectedIndex = -1;
        }
        else
            selectedIndex = -1;
    }

    /** Refreshes the cached row index currently touched by the scroller. */
    public void updateCursorIndex()
    {
        cursorIndex = scroller.getTouchedRow(0);
    }

    /** Scrolls the laid-out text block one line upward. */
    public void scrollUp()
    {
        if(enabled && scrollOffset > 0)
            scrollOffset--;
    }

    /** Scrolls the laid-out text block one line downward. */
    public void scrollDown()
    {
        // Caps the offset at lineCount - visibleLines: 15 lines with 11 visible allow offsets 0 to
        // 4.
        if(enabled && scrollOffset + visibleLines + 1 <= lineCount)
            scrollOffset++;
    }

    /** Refreshes the cached selection. */
    public void refresh()
    {
        syncSelection();
    }

    public void updateFrames()
    {
    }

    /** Paints the frame, text block, scrollbar, and manual items. */
    public void paint(Graphics g)
    {
        g.setColor(0x82451a);
        if(hasFrame)
        {
            if(frame == null)
            {
                // Draws a plain filled and outlined box when no frame sprite is loaded.
                g.setColor(0x82451a);
                g.fillRect(frameX, frameY, frameWidth, frameHeight);
                g.setColor(0xe3ca83);
                g.drawRect(frameX, frameY, frameWidth, frameHeight);
            }
            else
                frame.paintAt(g, frameX, frameY, 0);
            // Text and overlay are clipped to the text area. The full screen clip is restored
            // afterwards, so the scrollbar just right of the area can be drawn.
            setClipRect(g, areaX, areaY, areaWidth, areaHeight);
            g.setColor(0x82451a);
            drawTextLayout(g);
            paintOverlay(g);
            setClipRect(g, 0, 0, 360, 640);
            if(scrollable && lineCount > visibleLines)
            {
                g.setColor(0x82451a);
                // Integer step per line: height 200 and 15 lines give 13, so the track is 195 high
                // and 11 visible lines give a 143 high thumb. At offset 4 the thumb starts 52 down
                // and ends at 195.
                int lineStep = areaHeight / lineCount;
                g.drawRect(areaX + areaWidth, areaY, 5, lineStep * lineCount);
                g.fillRect(areaX + areaWidth, areaY + lineStep * scrollOffset, 5, lineStep * visibleLines);
            }
        }
        else if(textLayout != null)
        {
            setClipRect(g, areaX, areaY, areaWidth, areaHeight);
            g.setColor(0x82451a);
            drawTextLayout(g);
            paintOverlay(g);
            setClipRect(g, 0, 0, 360, 640);
            if(scrollable && lineCount > visibleLines)
            {
                g.setColor(0x82451a);
                int lineStep = areaHeight / lineCount;
                g.drawRect(areaX + areaWidth, areaY, 5, lineStep * lineCount);
                g.fillRect(areaX + areaWidth, areaY + lineStep * scrollOffset, 5, lineStep * visibleLines);
            }
        }
        // Items draw after the clip is reset, so they are not clipped. A width or height of 0
        // turns off centring on that axis.
        for(int i = 0; i < itemCount; i++)
        {
            GameEngine.instance.setFont(itemStyles[i]);
            g.setColor(0x82451a);
            if(itemHeights[i] > 0)
            {
                if(itemWidths[i] > 0)
                {
                    int textWidth = GameEngine.textRenderer.stringWidth(itemTexts[i]);
                    int textX = itemPositions[i][0] + (itemWidths[i] - textWidth) / 2;
                    int textY = itemPositions[i][1] + (itemHeights[i] - GameEngine.textRenderer.getHeight()) / 2;
                    GameEngine.textRenderer.drawString(g, itemTexts[i], textX, textY, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    int textX = itemPositions[i][0];
                    int textY = itemPositions[i][1] + (itemHeights[i] - GameEngine.textRenderer.getHeight()) / 2;
                    GameEngine.textRenderer.drawString(g, itemTexts[i], textX, textY, Graphics.TOP | Graphics.LEFT);
                }
            }
            else if(itemWidths[i] > 0)
            {
                int textWidth = GameEngine.textRenderer.stringWidth(itemTexts[i]);
                int textX = itemPositions[i][0] + (itemWidths[i] - textWidth) / 2;
                int textY = itemPositions[i][1];
                GameEngine.textRenderer.drawString(g, itemTexts[i], textX, textY, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                int textX = itemPositions[i][0];
                int textY = itemPositions[i][1];
                GameEngine.textRenderer.drawString(g, itemTexts[i], textX, textY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** Applies the clip rectangle for content drawing. */
    public void setClipRect(Graphics g, int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h);
    }

    /** Lets the screen draw its overlay over the panel. */
    public void paintOverlay(Graphics g)
    {
        screen.drawOverlay(g);
    }

    /** Detaches touch zones and releases frame resources. */
    public void release()
    {
        // The zones are rebuilt from the current cellFrame to match the ones added. This must run
        // before cellFrame is cleared, or all-zero bounds would be removed instead.
        scroller.removeTopZone(getTopBounds());
        scroller.removeBottomZone(getBottomBounds());
        scroller.removeLeftZone(getLeftBounds());
        scroller.removeRightZone(getRightBounds());
        if(frame != null)
        {
            frame = null;
            // Slots are set to -1 after release, so they are not reused.
            Assets.release(frameImageSlot, frameSheetSlot);
            frameImageSlot = -1;
            frameSheetSlot = -1;
        }
        if(cellFrame != null)
        {
            cellFrame = null;
            // Cleared slots let a later layout reload the cell sheet.
            Assets.release(cellImageSlot, cellSheetSlot);
            cellImageSlot = -1;
            cellSheetSlot = -1;
        }
    }
}
