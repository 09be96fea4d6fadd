package unnamed;

/**
 * Pointer state in play-area coordinates. The scene manager feeds the one in Actions.input each
 * frame; each TextPanel has its own for its rows and for the touch zones around it, which send
 * the keys 14 (top), 17 (bottom), 15 (left) and 16 (right) while they are touched.
 */
public class InputFlags {
    /**
     * One-element arrays indexed by pointer number; only pointer 0 is kept.
     */
    public boolean[] pressed = new boolean[1];
    public boolean[] held = new boolean[1];
    private int x, y, downX, downY;
    private int[][] rows;
    private int rowCount;
    private TouchRegion top, bottom, left, right;

    // type 1 press, 2 drag, 3 release
    void onPointer(int type, int px, int py) {
        x = px;
        y = py;
        if (type == 1) {
            held[0] = true;
            downX = px;
            downY = py;
        } else if (type == 3) {
            held[0] = false;
            // A release counts as a tap; pressed stays set until clear() or clearTouch().
            pressed[0] = true;
        }
    }

    public void clear() {
        pressed[0] = false;
        held[0] = false;
    }

    public int getPointerX(int p) {
        return x;
    }

    public int getPointerY(int p) {
        return y;
    }

    public int getDragX(int p) {
        return downX;
    }

    public int getDragY(int p) {
        return downY;
    }

    public int getDeltaX(int p) {
        return x - downX;
    }

    public int getDeltaY(int p) {
        return y - downY;
    }

    public void clearRows() {
        rows = null;
        rowCount = 0;
    }

    // the tap that is being handled now must not also reach the rows laid out after it
    public void clearTouch() {
        Actions.input.pressed[0] = false;
    }

    public void setRowCount(int count) {
        rowCount = count;
    }

    public void setRows(int count, int[][] rowBounds, int[] view) {
        rows = rowBounds;
        // The count is capped at the rows given, so rowAt never indexes past them.
        rowCount = Math.min(count, rowBounds.length);
    }

    // the panels scroll by keys and edge zones; nothing reads a drag offset back, so the range is not kept
    public void setScrollRange(int x0, int y0, int x1, int y1) {
    }

    // the row a tap ended on this frame, else -1
    public int getTouchedRow(int pointer) {
        // The shared Actions.input pointer is tested against this object's rows, not this object's
        // own pointer.
        return Actions.input.pressed[pointer] ? rowAt(Actions.input.x, Actions.input.y) : -1;
    }

    // the row under the pointer while it is down, else -1
    public int getSelectedRow(int pointer) {
        return Actions.input.held[pointer] ? rowAt(Actions.input.x, Actions.input.y) : -1;
    }

    private int rowAt(int px, int py) {
        // Rows are tested in order and the first match wins, so overlapping rows go to the earlier
        // one.
        for (int r = 0; r < rowCount && rows != null; r++) {
            int[] b = rows[r];
            // Bounds are {x, y, w, h} with the right and bottom edges left out: {10, 20, 100, 30}
            // takes x 10..109 and y 20..49.
            if (px >= b[0] && py >= b[1] && px < b[0] + b[2] && py < b[1] + b[3]) {
                return r;
            }
        }
        return -1;
    }

    public void addTopZone(int[] bounds) {
        top = zone(top, (byte) 14, bounds);
    }

    public void addBottomZone(int[] bounds) {
        bottom = zone(bottom, (byte) 17, bounds);
    }

    public void addLeftZone(int[] bounds) {
        left = zone(left, (byte) 15, bounds);
    }

    public void addRightZone(int[] bounds) {
        right = zone(right, (byte) 16, bounds);
    }

    /**
     * The bounds argument is not read; each side holds one zone at most.
     */
    public void removeTopZone(int[] b) {
        top = zone(top, (byte) 14, null);
    }

    public void removeBottomZone(int[] b) {
        bottom = zone(bottom, (byte) 17, null);
    }

    public void removeLeftZone(int[] b) {
        left = zone(left, (byte) 15, null);
    }

    public void removeRightZone(int[] b) {
        right = zone(right, (byte) 16, null);
    }

    public void clearRegions() {
        removeTopZone(null);
        removeBottomZone(null);
        removeLeftZone(null);
        removeRightZone(null);
    }

    // replaces the zone old by one over bounds (none when bounds is null) that sends key
    private static TouchRegion zone(TouchRegion old, byte key, int[] bounds) {
        // The old zone is taken out first so a replaced zone stops sending its key.
        if (old != null) {
            SpriteRegistry.remove(old);
        }
        TouchRegion r = bounds == null ? null : TouchRegion.create(key, bounds[0], bounds[1], bounds[2], bounds[3]);
        SpriteRegistry.add(r);
        return r;
    }
}
