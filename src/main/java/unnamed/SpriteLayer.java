package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteLayer extends Layer {
    protected boolean visible;
    protected int count = 0;
    protected int capacity = 0;
    protected int[][] offsets;
    protected int[] frames;
    protected int background;
    protected int backgroundTarget;
    protected int[] spriteIds;
    protected int[] setIds;
    protected Sprite[] animSprites;
    protected Element[] sprites;
    protected int[][] rects;
    protected int[] rectColors;
    protected int[][] clipRects;
    protected int[] clipSave;
    protected int[][] frameSeqs;
    protected int[][] frameDelays;
    protected int[] frameIndex;
    protected int[] scroll;

    public void setScroll(int i1, int i2) {
        this.scroll[0] = i1;
        this.scroll[1] = i2;
    }

    public void resetScroll() {
        if (this.scroll == null) {
            this.scroll = new int[2];
        }
        for (int i = 0; i < 2; i++) {
            this.scroll[i] = 0;
        }
    }

    public void allocateRects(int i1) {
        this.rects = new int[i1][];
        this.rectColors = new int[i1];
    }

    public void setRect(int i1, int[] i2, int i3) {
        this.rects[i1] = new int[i2.length];
        for (int i4 = 0; i4 < this.rects[i1].length; i4++) {
            this.rects[i1][i4] = i2[i4];
        }
        this.rectColors[i1] = i3;
    }

    public void setClipRect(int i1, int[] i2) {
        for (int i3 = 0; i3 < 4; i3++) {
            this.clipRects[i1][i3] = i2[i3];
        }
    }

    public void allocate(int i1) {
        this.capacity = i1;
        this.sprites = new Element[this.capacity];
        this.spriteIds = new int[this.capacity];
        this.setIds = new int[this.capacity];
        this.animSprites = new Sprite[this.capacity];
        this.offsets = new int[this.capacity][2];
        this.frames = new int[this.capacity];
        this.clipRects = new int[this.capacity][5];
        this.frameDelays = new int[this.capacity][];
        this.frameSeqs = new int[this.capacity][];
        this.frameIndex = new int[this.capacity];
        for (int i2 = 0; i2 < this.capacity; i2++) {
            this.clipRects[i2][0] = 0;
            this.clipRects[i2][1] = 0;
            this.clipRects[i2][2] = 0;
            this.clipRects[i2][3] = 0;
        }
    }

    public void setCount(int i1) {
        if (i1 <= this.capacity && i1 >= 0) {
            this.count = i1;
        }
    }

    public int getCount() {
        return this.count;
    }

    public void setSprite(int i, int i2) {
        releaseSprite(i);
        Assets.load(i2, -1);
        this.spriteIds[i] = Assets.lastSpriteId();
        this.setIds[i] = Assets.lastSetId();
        this.sprites[i] = Assets.spriteFrames[this.spriteIds[i]][0];
        this.offsets[i][0] = 0;
        this.offsets[i][1] = 0;
        this.frames[i] = 0;
    }

    public void appendSprite(int i) {
        setSprite(this.count, i);
        this.count++;
    }

    public void setSpriteFrame(int i, int i2, int i3, int i4, int i5, int i6) {
        releaseSprite(i);
        Assets.load(i2, i3);
        this.spriteIds[i] = Assets.lastSpriteId();
        this.setIds[i] = Assets.lastSetId();
        this.sprites[i] = Assets.tilesets[this.setIds[i]].getFrame(i4);
        this.offsets[i][0] = i5;
        this.offsets[i][1] = i6;
        this.frames[i] = i4;
    }

    public void addSprite(int i, int i2, int i3, int i4, int i5) {
        setSpriteFrame(this.count, i, i2, i3, i4, i5);
        this.count++;
    }

    public void setAnimSprite(int i, int i2, int i3, int i4, int i5, int i6) {
        releaseSprite(i);
        Assets.load(i2, i3);
        this.spriteIds[i] = Assets.lastSpriteId();
        this.setIds[i] = Assets.lastSetId();
        this.animSprites[i] = new Sprite();
        this.animSprites[i].setTileset(Assets.tilesets[this.setIds[i]]);
        this.animSprites[i].setSequence(i4);
        this.animSprites[i].setX(i5);
        this.animSprites[i].setY(i6);
        this.sprites[i] = this.animSprites[i];
        this.offsets[i][0] = 0;
        this.offsets[i][1] = 0;
        this.frames[i] = i4;
    }

    public void addAnimSprite(int i, int i2, int i3, int i4, int i5) {
        setAnimSprite(this.count, i, i2, i3, i4, i5);
        this.count++;
    }

    public void setSpriteOffset(int i, int i2, int i3) {
        if (this.sprites.length > i) {
            if (this.sprites[i] != null) {
                if (this.sprites[i].getShape() != 2) {
                    this.offsets[i][0] = i2;
                    this.offsets[i][1] = i3;
                } else {
                    this.animSprites[i].setX(i2);
                    this.animSprites[i].setY(i3);
                }
            }
        }
    }

    public void setFrame(int i, int i2) {
        if (this.sprites.length > i) {
            if (this.sprites[i] != null) {
                if (this.frames[i] != i2) {
                    switch (this.sprites[i].getShape()) {
                        case 0: {
                            this.sprites[i] = Assets.spriteFrames[this.spriteIds[i]][i2];
                            this.frames[i] = i2;
                            break;
                        }
                        case 1: {
                            this.sprites[i] = Assets.tilesets[this.setIds[i]].getFrame(i2);
                            this.frames[i] = i2;
                            break;
                        }
                        case 2: {
                            this.animSprites[i].setSequence(i2);
                            this.frames[i] = i2;
                            break;
                        }
                    }
                }
            }
        }
    }

    public int getSpriteX(int i) {
        if (this.sprites.length > i) {
            if (this.sprites[i] != null) {
                if (this.sprites[i].getShape()!= 2) return this.offsets[i][0];
                return this.animSprites[i].getX();
            }
        }
        return 0;
    }

    public int getSpriteY(int i) {
        if (this.sprites.length > i) {
            if (this.sprites[i] != null) {
                if (this.sprites[i].getShape()!= 2) return this.offsets[i][1];
                return this.animSprites[i].getY();
            }
        }
        return 0;
    }

    public int getSpriteWidth(int i) {
        if (this.sprites.length > i) {
            if (this.sprites[i] != null) {
                return this.sprites[i].getWidth(0);
            }
        }
        return 0;
    }

    public int getSpriteHeight(int i) {
        if (this.sprites.length > i) {
            if (this.sprites[i] != null) {
                return this.sprites[i].getHeight(0);
            }
        }
        return 0;
    }

    public int getFrame(int i) {
        if (this.sprites.length > i) {
            if (this.sprites[i] != null) {
                switch (this.sprites[i].getShape()) {
                    case 0: {
                        return this.frames[i];
                    }
                    case 1: {
                        return this.frames[i];
                    }
                    case 2: {
                        return this.frames[i];
                    }
                }
                return -1;
            }
        }
        return -1;
    }

    public void setFrameSeq(int i1, int i2, int i3) {
        setFrameSeqs(i1, new int[]{i2}, new int[]{i3});
    }

    public void setFrameSeqs(int i1, int[] i2, int[] i3) {
        if (this.sprites.length > i1) {
            if (this.sprites[i1] != null) {
                this.frameSeqs[i1] = new int[i2.length];
                this.frameDelays[i1] = new int[i3.length];
                for (int i4 = 0; i4 < this.frameSeqs[i1].length; i4++) {
                    this.frameSeqs[i1][i4] = i2[i4];
                    this.frameDelays[i1][i4] = i3[i4];
                }
                this.frameIndex[i1] = 0;
            }
        }
    }

    public void resetFrameSeqs() {
        for (int i = 0; i < this.frameIndex.length; i++) {
            this.frameIndex[i] = -1;
        }
    }

    public int getFrameCount(int i1) {
        if (this.sprites.length > i1) {
            if (this.sprites[i1] != null) {
                switch (this.sprites[i1].getShape()) {
                    case 0: {
                        return Assets.spriteFrames[this.spriteIds[i1]][0].isValid();
                    }
                    case 1: {
                        return Assets.tilesets[this.setIds[i1]].rectCount(this.frames[i1]);
                    }
                    case 2: {
                        return this.animSprites[i1].isValid();
                    }
                }
                return 0;
            }
        }
        return 0;
    }

    public int[] getSpriteRects(int i1) {
        this.clipSave = new int[5];
        if (this.sprites.length > i1) {
            if (this.sprites[i1] != null) {
                switch (this.sprites[i1].getShape()) {
                    case 0: {
                        this.clipSave = new int[5];
                        this.clipSave[0] = Assets.spriteFrames[this.spriteIds[i1]][0].boundsX + this.offsets[i1][0];
                        this.clipSave[1] = Assets.spriteFrames[this.spriteIds[i1]][0].boundsY + this.offsets[i1][1];
                        this.clipSave[2] = Assets.spriteFrames[this.spriteIds[i1]][0].boundsWidth;
                        this.clipSave[3] = Assets.spriteFrames[this.spriteIds[i1]][0].boundsHeight;
                        break;
                    }
                    case 1: {
                        this.clipSave = new int[Assets.tilesets[this.setIds[i1]].rectCount(this.frames[i1]) * 5];
                        Assets.tilesets[this.setIds[i1]].probe(this.frames[i1], 0, this.clipSave, -1);
                        for (int i2 = 0; i2 < Assets.tilesets[this.setIds[i1]].rectCount(this.frames[i1]); i2++) {
                            int n2 = i2 * 5;
                            this.clipSave[n2] = this.clipSave[n2] + this.offsets[i1][0];
                            int n3 = i2 * 5 + 1;
                            this.clipSave[n3] = this.clipSave[n3] + this.offsets[i1][1];
                        }
                        break;
                    }
                    case 2: {
                        this.clipSave = new int[this.animSprites[i1].isValid() * 5];
                        this.animSprites[i1].getAllTileIds(this.clipSave);
                        for (int i2 = 0; i2 < this.animSprites[i1].isValid(); i2++) {
                            int n2 = i2 * 5;
                            this.clipSave[n2] = this.clipSave[n2] + this.animSprites[i1].getX() + this.offsets[i1][0];
                            int n3 = i2 * 5 + 1;
                            this.clipSave[n3] = this.clipSave[n3] + this.animSprites[i1].getY() + this.offsets[i1][1];
                        }
                        break;
                    }
                }
            }
        }
        return this.clipSave;
    }

    public int hitTestRect(int id, int[] rect) {
        Hitbox h1 = new Hitbox();
        h1.x = rect[0];
        h1.y = rect[1];
        h1.width = rect[2];
        h1.height = rect[3];
        return hitTest(id, h1);
    }

    public int hitTest(int id, Hitbox bbox) {
        if (this.sprites.length > id) {
            if (this.sprites[id] != null) {
                switch (this.sprites[id].getShape()) {
                    case 1: {
                        getSpriteRects(id);
                        for (int i = 0; i < this.clipSave.length / 5; i++) {
                            if (bbox.intersectsRect(this.clipSave[i * 5], this.clipSave[i * 5 + 1], this.clipSave[i * 5 + 2], this.clipSave[i * 5 + 3])) {
                                return this.clipSave[i * 5 + 4];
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

    public boolean intersects(int idx, int group, int[] r) {
        Hitbox b1 = getBounds(idx, group);
        if (r[2] == 0 || r[3] == 0) {
            return b1.contains(r[0], r[1]);
        }
        return b1.containsRect(r[0], r[1], r[2], r[3]);
    }

    public Hitbox getBounds(int idx, int group) {
        Hitbox[] ba = new Hitbox[1];
        ba[0] = new Hitbox();
        if (this.sprites.length > idx) {
            if (this.sprites[idx] != null) {
                switch (this.sprites[idx].getShape()) {
                    case 0: {
                        ba[0].x = Assets.spriteFrames[this.spriteIds[idx]][0].boundsX + Assets.spriteFrames[this.spriteIds[idx]][0].offsetX;
                        ba[0].y = Assets.spriteFrames[this.spriteIds[idx]][0].boundsY + Assets.spriteFrames[this.spriteIds[idx]][0].offsetY;
                        ba[0].width = Assets.spriteFrames[this.spriteIds[idx]][0].boundsWidth;
                        ba[0].height = Assets.spriteFrames[this.spriteIds[idx]][0].boundsHeight;
                        break;
                    }
                    case 1: {
                        Assets.tilesets[this.setIds[idx]].collect(this.frames[idx], 0, ba, group);
                        break;
                    }
                    case 2: {
                        this.animSprites[idx].getTilesAt(ba, group);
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

    public int[] getBoundsArray(int idx, int group) {
        int[] b1 = new int[5];
        if (this.sprites.length > idx) {
            if (this.sprites[idx] != null) {
                switch (this.sprites[idx].getShape()) {
                    case 0: {
                        b1[0] = Assets.spriteFrames[this.spriteIds[idx]][0].boundsX + Assets.spriteFrames[this.spriteIds[idx]][0].offsetX;
                        b1[1] = Assets.spriteFrames[this.spriteIds[idx]][0].boundsY + Assets.spriteFrames[this.spriteIds[idx]][0].offsetY;
                        b1[2] = Assets.spriteFrames[this.spriteIds[idx]][0].boundsWidth;
                        b1[3] = Assets.spriteFrames[this.spriteIds[idx]][0].boundsHeight;
                        break;
                    }
                    case 1: {
                        Assets.tilesets[this.setIds[idx]].probe(this.frames[idx], 0, b1, group);
                        break;
                    }
                    case 2: {
                        this.animSprites[idx].getTileIds(b1, group);
                        b1[0] += this.animSprites[idx].getX();
                        b1[1] += this.animSprites[idx].getY();
                        break;
                    }
                }
                b1[0] += this.offsets[idx][0];
                b1[1] += this.offsets[idx][1];
            }
        }
        return b1;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setBackground(int i) {
        this.background = i;
        this.backgroundTarget = i;
    }

    public SpriteLayer() {
        this.visible = false;
        this.background = 14928515;
        this.backgroundTarget = 14928515;
        this.clipSave = new int[5];
        resetScroll();
    }

    public void paintLayer(Graphics g1) {
        if (this.visible) {
            if (this.background == this.backgroundTarget) {
                g1.setColor(this.background);
                g1.fillRect(0, 0, 360, 640);
            } else {
                painter.fillGradient(g1, g1.getTranslateX(), g1.getTranslateY(), 360, 640, this.background, this.backgroundTarget);
            }
        }
        for (int i = 0; i < this.count; i++) {
            if (this.sprites[i] != null) {
                if (this.clipRects[i][2] != 0 && this.clipRects[i][3] != 0) {
                    this.clipSave[0] = g1.getClipX();
                    this.clipSave[1] = g1.getClipY();
                    this.clipSave[2] = g1.getClipWidth();
                    this.clipSave[3] = g1.getClipHeight();
                    g1.setClip(this.clipRects[i][0] - this.scroll[0], this.clipRects[i][1] - this.scroll[1], this.clipRects[i][2], this.clipRects[i][3]);
                    this.sprites[i].paintAt(g1, this.offsets[i][0] - this.scroll[0], this.offsets[i][1] - this.scroll[1], 0);
                    g1.setClip(this.clipSave[0], this.clipSave[1], this.clipSave[2], this.clipSave[3]);
                    continue;
                }
                this.sprites[i].paintAt(g1, this.offsets[i][0] - this.scroll[0], this.offsets[i][1] - this.scroll[1], 0);
            }
        }
        g1.setClip(0, 0, 360, 640);
        if (this.rects != null) {
            for (int i = 0; i < this.rects.length; i++) {
                if (this.rects[i] == null) continue;
                g1.setColor(this.rectColors[i]);
                g1.fillRect(this.rects[i][0] - this.scroll[0], this.rects[i][1] - this.scroll[1], this.rects[i][2], this.rects[i][3]);
            }
        }
    }

    public void paint(Graphics g) {
        paintLayer(g);
    }

    public void refresh() {
    }

    public void updateFrames() {
        if (!isPaused()) {
            for (int i = 0; i < this.count; i++) {
                if (this.sprites[i] != null) {
                    if (this.frameSeqs[i] == null || this.frameIndex[i] < 0 || this.frameIndex[i] >= this.frameSeqs[i].length) {
                        if (this.sprites[i].getShape()!= 2) continue;
                        this.animSprites[i].advance(Actions.stage.frameTicks);
                        if (this.animSprites[i].getLoops() != 0) continue;
                        this.frames[i] = this.frames[i] + 1;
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
                            this.frameIndex[i] = this.frameIndex[i] + 1;
                        }
                    }
                    if (this.frameIndex[i] < this.frameSeqs[i].length) {
                        this.frameDelays[i][this.frameIndex[i]] = this.frameDelays[i][this.frameIndex[i]] - Actions.stage.frameTicks;
                        if (this.frameDelays[i][this.frameIndex[i]] < 0) {
                            this.frameIndex[i] = this.frameIndex[i] + 1;
                        }
                    }
                }
            }
        }
    }

    public void release() {
        if (this.setIds != null && this.spriteIds != null) {
            for (int i = 0; i < this.spriteIds.length; i++) {
                if (this.sprites[i] != null) {
                    Assets.release(this.spriteIds[i], this.setIds[i]);
                }
                this.spriteIds[i] = (this.setIds[i] = -1);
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

    public void releaseSprite(int i) {
        if (this.sprites[i] != null) {
            Assets.release(this.spriteIds[i], this.setIds[i]);
            switch (this.sprites[i].getShape()) {
                case 0: 
                case 1: {
                    this.spriteIds[i] = (this.setIds[i] = -1);
                    break;
                }
                case 2: {
                    this.animSprites[i] = null;
                    this.spriteIds[i] = (this.setIds[i] = -1);
                    break;
                }
            }
            this.sprites[i] = null;
        }
    }
}
