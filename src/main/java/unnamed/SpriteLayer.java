/*
 * Keeps a fixed-capacity array of slots over shared Assets and paints them with a background,
 * per-slot clipping, a scroll offset and overlay rectangles. allocate must run before any slot is
 * used. A slot holds a static image entry (shape 0), a sheet frame (shape 1) or an animated Sprite
 * (shape 2), and its asset slots are recorded so releaseSprite can hand them back. Offsets, frame
 * numbers and optional frame sequences with countdown delays drive updateFrames. The geometry
 * queries turn the same three shapes into rectangle arrays or Hitboxes. count, kept within
 * capacity, limits which slots paint and animate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteLayer extends Layer {
    protected boolean visible;
    protected int count = 0;
    protected int capacity = 0;
    /**
     * Per-slot x and y. For shape 2 the position lives in the Sprite and these stay 0 unless
     * changed elsewhere.
     */
    protected int[][] offsets;
    /**
     * Last frame, or sequence number for shape 2, applied to each slot. setFrame compares against
     * it to skip redundant work.
     */
    protected int[] frames;
    /**
     * When background equals backgroundTarget the layer is filled with one colour, otherwise with
     * a gradient between the two.
     */
    protected int background;
    protected int backgroundTarget;
    protected int[] imageSlots;
    protected int[] sheetSlots;
    protected Sprite[] animSprites;
    protected Element[] sprites;
    /**
     * Overlay rectangles as x, y, width, height, drawn after the sprites with one colour each.
     * Null entries are skipped.
     */
    protected int[][] rects;
    protected int[] rectColors;
    /**
     * Per-slot clip as x, y, width, height. A width or height of 0 means the slot is painted
     * without clipping.
     */
    protected int[][] clipRects;
    /**
     * Scratch array that paintLayer uses to save the caller's clip. getSpriteRects replaces it,
     * and hitTest then reads the replaced array.
     */
    protected int[] rectBuffer;
    /**
     * Scripted frame sequences with per-step delays in ticks. A frameIndex of -1, or one past the
     * end, means the slot has no active sequence.
     */
    protected int[][] frameSeqs;
    protected int[][] frameDelays;
    protected int[] frameIndex;
    /**
     * Scroll x and y, subtracted from every painted position. It is created by resetScroll, which
     * the constructor calls.
     */
    protected int[] scroll;

    public void setScroll(int x, int y) {
        this.scroll[0] = x;
        this.scroll[1] = y;
    }

    public void resetScroll() {
        if (this.scroll == null) {
            this.scroll = new int[2];
        }
        for (int i = 0; i < 2; i++) {
            this.scroll[i] = 0;
        }
    }

    /**
     * Discards earlier overlay rectangles. Every entry stays null, and is not painted, until
     * setRect fills it.
     */
    public void allocateRects(int rectCount) {
        this.rects = new int[rectCount][];
        this.rectColors = new int[rectCount];
    }

    /**
     * Copies the values, so the caller may reuse its array. Painting reads the first four entries.
     */
    public void setRect(int index, int[] rect, int color) {
        this.rects[index] = new int[rect.length];
        for (int i = 0; i < this.rects[index].length; i++) {
            this.rects[index][i] = rect[i];
        }
        this.rectColors[index] = color;
    }

    /**
     * Copies only the first four values into a slot already sized by allocate.
     */
    public void setClipRect(int index, int[] rect) {
        for (int i = 0; i < 4; i++) {
            this.clipRects[index][i] = rect[i];
        }
    }

    /**
     * Replaces every per-slot array, so assets held by earlier slots are not handed back here and
     * count keeps its old value.
     */
    public void allocate(int capacity) {
        this.capacity = capacity;
        this.sprites = new Element[this.capacity];
        this.imageSlots = new int[this.capacity];
        this.sheetSlots = new int[this.capacity];
        this.animSprites = new Sprite[this.capacity];
        this.offsets = new int[this.capacity][2];
        this.frames = new int[this.capacity];
        this.clipRects = new int[this.capacity][5];
        this.frameDelays = new int[this.capacity][];
        this.frameSeqs = new int[this.capacity][];
        this.frameIndex = new int[this.capacity];
        for (int i = 0; i < this.capacity; i++) {
            this.clipRects[i][0] = 0;
            this.clipRects[i][1] = 0;
            this.clipRects[i][2] = 0;
            this.clipRects[i][3] = 0;
        }
    }

    /**
     * Values below 0 or above capacity are ignored and leave count unchanged.
     */
    public void setCount(int count) {
        if (count <= this.capacity && count >= 0) {
            this.count = count;
        }
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Assets.lastImageSlot and lastSheetSlot report the slots from the load just made, so they
     * must be read right after it. Entry 0 of that image row becomes the slot's element.
     */
    public void setSprite(int index, int imageId) {
        releaseSprite(index);
        Assets.load(imageId, -1);
        this.imageSlots[index] = Assets.lastImageSlot();
        this.sheetSlots[index] = Assets.lastSheetSlot();
        this.sprites[index] = Assets.images[this.imageSlots[index]][0];
        this.offsets[index][0] = 0;
        this.offsets[index][1] = 0;
        this.frames[index] = 0;
    }

    /**
     * Writes at index count with no capacity check, then grows count by one.
     */
    public void appendSprite(int imageId) {
        setSprite(this.count, imageId);
        this.count++;
    }

    /**
     * Takes the given frame from the loaded sheet and stores it, along with the offset, in this
     * slot.
     */
    public void setSpriteFrame(int index, int imageId, int sheetId, int frame, int x, int y) {
        releaseSprite(index);
        Assets.load(imageId, sheetId);
        this.imageSlots[index] = Assets.lastImageSlot();
        this.sheetSlots[index] = Assets.lastSheetSlot();
        this.sprites[index] = Assets.sheets[this.sheetSlots[index]].getFrame(frame);
        this.offsets[index][0] = x;
        this.offsets[index][1] = y;
        this.frames[index] = frame;
    }

    public void addSprite(int imageId, int sheetId, int frame, int x, int y) {
        setSpriteFrame(this.count, imageId, sheetId, frame, x, y);
        this.count++;
    }

    /**
     * A new Sprite is placed on the sheet at the given position. frames records the sequence
     * number, which updateFrames later steps through.
     */
    public void setAnimSprite(int index, int imageId, int sheetId, int sequence, int x, int y) {
        releaseSprite(index);
        Assets.load(imageId, sheetId);
        this.imageSlots[index] = Assets.lastImageSlot();
        this.sheetSlots[index] = Assets.lastSheetSlot();
        this.animSprites[index] = new Sprite();
        this.animSprites[index].setSheet(Assets.sheets[this.sheetSlots[index]]);
        this.animSprites[index].setSequence(sequence);
        this.animSprites[index].setX(x);
        this.animSprites[index].setY(y);
        this.sprites[index] = this.animSprites[index];
        this.offsets[index][0] = 0;
        this.offsets[index][1] = 0;
        this.frames[index] = sequence;
    }

    public void addAnimSprite(int imageId, int sheetId, int sequence, int x, int y) {
        setAnimSprite(this.count, imageId, sheetId, sequence, x, y);
        this.count++;
    }

    /**
     * For shape 2 the position goes into the Sprite, and the other shapes keep it in offsets.
     * Empty or too-high indices are ignored.
     */
    public void setSpriteOffset(int index, int x, int y) {
        if (this.sprites.length > index) {
            if (this.sprites[index] != null) {
                if (this.sprites[index].getShape() != 2) {
                    this.offsets[index][0] = x;
                    this.offsets[index][1] = y;
                } else {
                    this.animSprites[index].setX(x);
                    this.animSprites[index].setY(y);
                }
            }
        }
    }

    /**
     * Does nothing when the frame is already current. Otherwise it picks image entry frame for
     * shape 0, sheet frame frame for shape 1, or sequence frame for shape 2.
     */
    public void setFrame(int index, int frame) {
        if (this.sprites.length > index) {
            if (this.sprites[index] != null) {
                if (this.frames[index] != frame) {
                    switch (this.sprites[index].getShape()) {
                        case 0: {
                            this.sprites[index] = Assets.images[this.imageSlots[index]][frame];
                            this.frames[index] = frame;
                            break;
                        }
                        case 1: {
                            this.sprites[index] = Assets.sheets[this.sheetSlots[index]].getFrame(frame);
                            this.frames[index] = frame;
                            break;
                        }
                        case 2: {
                            this.animSprites[index].setSequence(frame);
                            this.frames[index] = frame;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Out-of-range or empty slots give 0. Shape 2 reports the Sprite's own x.
     */
    public int getSpriteX(int index) {
        if (this.sprites.length > index) {
            if (this.sprites[index] != null) {
                if (this.sprites[index].getShape()!= 2) return this.offsets[index][0];
                return this.animSprites[index].getX();
            }
        }
        return 0;
    }

    public int getSpriteY(int index) {
        if (this.sprites.length > index) {
            if (this.sprites[index] != null) {
                if (this.sprites[index].getShape()!= 2) return this.offsets[index][1];
                return this.animSprites[index].getY();
            }
        }
        return 0;
    }

    /**
     * Asks the element for its width at argument 0, giving 0 for a missing slot.
     */
    public int getSpriteWidth(int index) {
        if (this.sprites.length > index) {
            if (this.sprites[index] != null) {
                return this.sprites[index].getWidth(0);
            }
        }
        return 0;
    }

    public int getSpriteHeight(int index) {
        if (this.sprites.length > index) {
            if (this.sprites[index] != null) {
                return this.sprites[index].getHeight(0);
            }
        }
        return 0;
    }

    /**
     * Every known shape returns the stored frames value. An empty slot, an out-of-range index or
     * an unknown shape gives -1.
     */
    public int getFrame(int index) {
        if (this.sprites.length > index) {
            if (this.sprites[index] != null) {
                switch (this.sprites[index].getShape()) {
                    case 0: {
                        return this.frames[index];
                    }
                    case 1: {
                        return this.frames[index];
                    }
                    case 2: {
                        return this.frames[index];
                    }
                }
                return -1;
            }
        }
        return -1;
    }

    /**
     * Shorthand for a one-step sequence showing frame for delay ticks.
     */
    public void setFrameSeq(int index, int frame, int delay) {
        setFrameSeqs(index, new int[]{frame}, new int[]{delay});
    }

    /**
     * The arrays are copied because updateFrames decrements the delays in place, and the sequence
     * restarts at step 0. The loop runs over frameSeq's length.
     */
    public void setFrameSeqs(int index, int[] frameSeq, int[] delays) {
        if (this.sprites.length > index) {
            if (this.sprites[index] != null) {
                this.frameSeqs[index] = new int[frameSeq.length];
                this.frameDelays[index] = new int[delays.length];
                for (int i = 0; i < this.frameSeqs[index].length; i++) {
                    this.frameSeqs[index][i] = frameSeq[i];
                    this.frameDelays[index][i] = delays[i];
                }
                this.frameIndex[index] = 0;
            }
        }
    }

    /**
     * Setting every index to -1 stops all sequences without discarding them, so updateFrames
     * treats each slot as free-running.
     */
    public void resetFrameSeqs() {
        for (int i = 0; i < this.frameIndex.length; i++) {
            this.frameIndex[i] = -1;
        }
    }

    /**
     * Shape 0 takes the count from isValid on the row's first entry, shape 1 from the sheet's
     * rectCount for the current frame, and shape 2 from the Sprite's isValid. Otherwise it returns
     * 0.
     */
    public int getFrameCount(int index) {
        if (this.sprites.length > index) {
            if (this.sprites[index] != null) {
                switch (this.sprites[index].getShape()) {
                    case 0: {
                        return Assets.images[this.imageSlots[index]][0].isValid();
                    }
                    case 1: {
                        return Assets.sheets[this.sheetSlots[index]].rectCount(this.frames[index]);
                    }
                    case 2: {
                        return this.animSprites[index].isValid();
                    }
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns records of five ints: x, y, width, height and a fifth value that hitTest returns.
     * For example, a shape 1 frame with two rects gives ten ints, and entries 0 and 5 are shifted
     * by the slot's x offset. An empty slot returns one zeroed record.
     */
    public int[] getSpriteRects(int index) {
        this.rectBuffer = new int[5];
        if (this.sprites.length > index) {
            if (this.sprites[index] != null) {
                switch (this.sprites[index].getShape()) {
                    case 0: {
                        this.rectBuffer = new int[5];
                        // Shape 0 fills one record from the first image's bounds plus the slot
                        // offset, leaving the fifth value 0.
                        this.rectBuffer[0] = Assets.images[this.imageSlots[index]][0].boundsX + this.offsets[index][0];
                        this.rectBuffer[1] = Assets.images[this.imageSlots[index]][0].boundsY + this.offsets[index][1];
                        this.rectBuffer[2] = Assets.images[this.imageSlots[index]][0].boundsWidth;
                        this.rectBuffer[3] = Assets.images[this.imageSlots[index]][0].boundsHeight;
                        break;
                    }
                    case 1: {
                        this.rectBuffer = new int[Assets.sheets[this.sheetSlots[index]].rectCount(this.frames[index]) * 5];
                        Assets.sheets[this.sheetSlots[index]].probe(this.frames[index], 0, this.rectBuffer, -1);
                        for (int i = 0; i < Assets.sheets[this.sheetSlots[index]].rectCount(this.frames[index]); i++) {
                            this.rectBuffer[i * 5] += this.offsets[index][0];
                            this.rectBuffer[i * 5 + 1] += this.offsets[index][1];
                        }
                        break;
                    }
                    case 2: {
                        // For shape 2 the records are shifted by both the Sprite's position and
                        // the slot offsets.
                        this.rectBuffer = new int[this.animSprites[index].isValid() * 5];
                        this.animSprites[index].getAllRects(this.rectBuffer);
                        for (int i = 0; i < this.animSprites[index].isValid(); i++) {
                            this.rectBuffer[i * 5] += this.animSprites[index].getX() + this.offsets[index][0];
                            this.rectBuffer[i * 5 + 1] += this.animSprites[index].getY() + this.offsets[index][1];
                        }
                        break;
                    }
                }
            }
        }
        return this.rectBuffer;
    }

    /**
     * Copies the first four ints into a new Hitbox and tests it with hitTest.
     */
    public int hitTestRect(int id, int[] rect) {
        Hitbox box = new Hitbox();
        box.x = rect[0];
        box.y = rect[1];
        box.width = rect[2];
        box.height = rect[3];
        return hitTest(id, box);
    }

    /**
     * For shape 1 it returns the fifth value of the first rect that intersects. For shape 2 it
     * returns the group read from the shared Hitbox.scratchA after a collision. Shape 0, a miss or
     * a bad index gives -1.
     */
    public int hitTest(int id, Hitbox bbox) {
        if (this.sprites.length > id) {
            if (this.sprites[id] != null) {
                switch (this.sprites[id].getShape()) {
                    case 1: {
                        getSpriteRects(id);
                        for (int i = 0; i < this.rectBuffer.length / 5; i++) {
                            if (bbox.intersectsRect(this.rectBuffer[i * 5], this.rectBuffer[i * 5 + 1], this.rectBuffer[i * 5 + 2], this.rectBuffer[i * 5 + 3])) {
                                return this.rectBuffer[i * 5 + 4];
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (this.animSprites[id].collides(bbox)) {
                            return Hitbox.scratchA.group;
                        }
                        break;
                    }
                }
            }
        } else {
            return -1;
        }
        return -1;
    }

    /**
     * A rectangle with zero width or height is treated as a point at its x and y.
     */
    public boolean intersects(int idx, int group, int[] rect) {
        Hitbox bounds = getBounds(idx, group);
        if (rect[2] == 0 || rect[3] == 0) {
            return bounds.contains(rect[0], rect[1]);
        }
        return bounds.containsRect(rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * The one-element array exists because the sheet's collect and the Sprite's getHitboxes write
     * into an array. After the shape-specific step the slot offsets are added, and an empty slot
     * yields a zeroed Hitbox.
     */
    public Hitbox getBounds(int idx, int group) {
        Hitbox[] ba = new Hitbox[1];
        ba[0] = new Hitbox();
        if (this.sprites.length > idx) {
            if (this.sprites[idx] != null) {
                switch (this.sprites[idx].getShape()) {
                    case 0: {
                        ba[0].x = Assets.images[this.imageSlots[idx]][0].boundsX + Assets.images[this.imageSlots[idx]][0].offsetX;
                        ba[0].y = Assets.images[this.imageSlots[idx]][0].boundsY + Assets.images[this.imageSlots[idx]][0].offsetY;
                        ba[0].width = Assets.images[this.imageSlots[idx]][0].boundsWidth;
                        ba[0].height = Assets.images[this.imageSlots[idx]][0].boundsHeight;
                        break;
                    }
                    case 1: {
                        Assets.sheets[this.sheetSlots[idx]].collect(this.frames[idx], 0, ba, group);
                        break;
                    }
                    case 2: {
                        this.animSprites[idx].getHitboxes(ba, group);
                        ba[0].x += this.animSprites[idx].getX();
                        ba[0].y += this.animSprites[idx].getY();
                        break;
                    }
                }
                ba[0].x += this.offsets[idx][0];
                ba[0].y += this.offsets[idx][1];
            }
        }
        return ba[0];
    }

    /**
     * Same choice of bounds as getBounds, but written into x, y, width, height and a fifth int.
     */
    public int[] getBoundsArray(int idx, int group) {
        int[] bounds = new int[5];
        if (this.sprites.length > idx) {
            if (this.sprites[idx] != null) {
                switch (this.sprites[idx].getShape()) {
                    case 0: {
                        bounds[0] = Assets.images[this.imageSlots[idx]][0].boundsX + Assets.images[this.imageSlots[idx]][0].offsetX;
                        bounds[1] = Assets.images[this.imageSlots[idx]][0].boundsY + Assets.images[this.imageSlots[idx]][0].offsetY;
                        bounds[2] = Assets.images[this.imageSlots[idx]][0].boundsWidth;
                        bounds[3] = Assets.images[this.imageSlots[idx]][0].boundsHeight;
                        break;
                    }
                    case 1: {
                        Assets.sheets[this.sheetSlots[idx]].probe(this.frames[idx], 0, bounds, group);
                        break;
                    }
                    case 2: {
                        this.animSprites[idx].getRects(bounds, group);
                        bounds[0] += this.animSprites[idx].getX();
                        bounds[1] += this.animSprites[idx].getY();
                        break;
                    }
                }
                bounds[0] += this.offsets[idx][0];
                bounds[1] += this.offsets[idx][1];
            }
        }
        return bounds;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Setting both colours means a flat fill rather than a gradient.
     */
    public void setBackground(int color) {
        this.background = color;
        this.backgroundTarget = color;
    }

    /**
     * A new layer is not visible, so its background is not painted until setVisible(true). Sprites
     * in it still paint.
     */
    public SpriteLayer() {
        this.visible = false;
        this.background = 14928515;
        this.backgroundTarget = 14928515;
        this.rectBuffer = new int[5];
        resetScroll();
    }

    /**
     * Only the background depends on visible. Sprites and overlay rectangles are painted either
     * way, over a fixed 360 by 640 area.
     */
    public void paintLayer(Graphics g) {
        if (this.visible) {
            if (this.background == this.backgroundTarget) {
                g.setColor(this.background);
                g.fillRect(0, 0, 360, 640);
            } else {
                painter.fillGradient(g, g.getTranslateX(), g.getTranslateY(), 360, 640, this.background, this.backgroundTarget);
            }
        }
        for (int i = 0; i < this.count; i++) {
            if (this.sprites[i] != null) {
                // The caller's clip is saved in rectBuffer, narrowed to the slot's clip shifted by
                // scroll, and restored after the sprite paints.
                if (this.clipRects[i][2] != 0 && this.clipRects[i][3] != 0) {
                    this.rectBuffer[0] = g.getClipX();
                    this.rectBuffer[1] = g.getClipY();
                    this.rectBuffer[2] = g.getClipWidth();
                    this.rectBuffer[3] = g.getClipHeight();
                    g.setClip(this.clipRects[i][0] - this.scroll[0], this.clipRects[i][1] - this.scroll[1], this.clipRects[i][2], this.clipRects[i][3]);
                    this.sprites[i].paintAt(g, this.offsets[i][0] - this.scroll[0], this.offsets[i][1] - this.scroll[1], 0);
                    g.setClip(this.rectBuffer[0], this.rectBuffer[1], this.rectBuffer[2], this.rectBuffer[3]);
                    continue;
                }
                this.sprites[i].paintAt(g, this.offsets[i][0] - this.scroll[0], this.offsets[i][1] - this.scroll[1], 0);
            }
        }
        // Resets the clip to the full 360 by 640 area before the overlays, rather than to the
        // caller's original clip.
        g.setClip(0, 0, 360, 640);
        if (this.rects != null) {
            for (int i = 0; i < this.rects.length; i++) {
                if (this.rects[i] == null) continue;
                g.setColor(this.rectColors[i]);
                g.fillRect(this.rects[i][0] - this.scroll[0], this.rects[i][1] - this.scroll[1], this.rects[i][2], this.rects[i][3]);
            }
        }
    }

    public void paint(Graphics g) {
        paintLayer(g);
    }

    public void refresh() {
    }

    /**
     * Does nothing while paused. Slots with no active sequence animate only if they are shape 2,
     * advancing their Sprite and moving to the next sequence number when getLoops reports 0. Slots
     * with a sequence first switch to the step's frame. On later ticks the step's delay is reduced
     * by the stage's frameTicks. For example, a delay of 100 with 40 ticks goes 60, 20, -20, and
     * the index moves on during the third tick.
     */
    public void updateFrames() {
        if (!isPaused()) {
            for (int i = 0; i < this.count; i++) {
                if (this.sprites[i] != null) {
                    if (this.frameSeqs[i] == null || this.frameIndex[i] < 0 || this.frameIndex[i] >= this.frameSeqs[i].length) {
                        if (this.sprites[i].getShape()!= 2) continue;
                        this.animSprites[i].advance(Actions.stage.frameTicks);
                        if (this.animSprites[i].getLoops() != 0) continue;
                        this.frames[i]++;
                        this.animSprites[i].setSequence(this.frames[i]);
                        continue;
                    }
                    if (this.frames[i] != this.frameSeqs[i][this.frameIndex[i]]) {
                        setFrame(i, this.frameSeqs[i][this.frameIndex[i]]);
                        continue;
                    }
                    if (this.sprites[i].getShape()== 2) {
                        this.animSprites[i].advance(Actions.stage.frameTicks);
                        if (this.animSprites[i].getLoops() == 0) {
                            this.frameIndex[i]++;
                        }
                    }
                    // The bound check is needed because a shape 2 step may already have advanced
                    // the index past the end during this tick.
                    if (this.frameIndex[i] < this.frameSeqs[i].length) {
                        this.frameDelays[i][this.frameIndex[i]] -= Actions.stage.frameTicks;
                        if (this.frameDelays[i][this.frameIndex[i]] < 0) {
                            this.frameIndex[i]++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands back the asset slots of every filled slot and marks them -1. count and the other
     * per-slot arrays are left as they are.
     */
    public void release() {
        if (this.sheetSlots != null && this.imageSlots != null) {
            for (int i = 0; i < this.imageSlots.length; i++) {
                if (this.sprites[i] != null) {
                    Assets.release(this.imageSlots[i], this.sheetSlots[i]);
                }
                this.imageSlots[i] = this.sheetSlots[i] = -1;
            }
        }
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; i++) {
                this.sprites[i] = null;
            }
        }
        if (this.animSprites != null) {
            for (int i = 0; i < this.animSprites.length; i++) {
                this.animSprites[i] = null;
            }
        }
    }

    /**
     * Hands the slot's image and sheet back to Assets, marks both slots -1, and clears the
     * element. Shape 2 also drops its Sprite.
     */
    public void releaseSprite(int index) {
        if (this.sprites[index] != null) {
            Assets.release(this.imageSlots[index], this.sheetSlots[index]);
            switch (this.sprites[index].getShape()) {
                case 0: 
                case 1: {
                    this.imageSlots[index] = this.sheetSlots[index] = -1;
                    break;
                }
                case 2: {
                    this.animSprites[index] = null;
                    this.imageSlots[index] = this.sheetSlots[index] = -1;
                    break;
                }
            }
            this.sprites[index] = null;
        }
    }
}
