/*
 * Runs one playable combat level on a 360×640 screen. The level is built a step at a time:
 * loadStep makes the tiled background and HUD (heads-up display), prepareStep makes the player,
 * four helper units, creatures, enemies and the pause menu, and each call does one sub-step picked
 * by subStep or prepareSubStep. update then drives the level through levelPhase, with a step field
 * inside each phase. The phases are the intro pose, fighting segment by segment, the pause menu,
 * the defeat dialog and the ending. Level data comes from GameEngine.map. Per-level settings go
 * into static SceneBase fields shared by every actor, and SceneBase.currentId, the index of the
 * active segment, ties scrolling, spawning and actor updates together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LevelScreen extends Stage
{
    /**
     * HUD sprite layer. Its slots are fixed by the order loadStep adds them: 0 is the go
     * indicator, 1 the transform button, 2 the pause button, 3 the bar frame, 4 and 5 the health
     * and energy fills, 6 a form icon, 8 the action-button area and 9 to 17 the on-screen
     * joystick.
     */
    protected SpriteLayer mainScene;
    protected int levelPhase = 0; // 0-init, 1-intro anim, 2-interactive, 3-menu, 4-finished, 5-ending
    /**
     * Sub-state inside the current levelPhase. It is reset to 0 on each phase change and reused
     * with different meanings in phases 1, 2, 4 and 5.
     */
    protected int step = 0;
    /**
     * Image ids indexed by creature type, the value in column 0 of a level.creatures row. This
     * table and creatureSheetIds below are read with the same index, so both must hold an entry
     * for every type the level data can contain.
     */
    protected static final int[] creatureImageIds = {7191, 7192, 7193, 7188, 7189, 7195, 7195, 7196, 7196, 7197, 7197, 7198, 7198, 6178, 6178, 6178, 6178, 6183, 6183, 6183, 6183, 6188, 6188, 6188, 6188, 6188, 6188, 6188, 6188, 6188, 6188, 6188, 6188, 6189, 6189, 6189, 6189, 6180, 6181, 6184, 6186, 6187, 6185, 7194, 7190, 7199, 7200, 7201, 6182, 8207, 8208, 8209, 8210, 8211, 8212, 8212, 8213, 8214, 8215, 8215, 8215, 8216, 8216, 8217, 6177, 7202, 18455, 18455, 18455, 18455, 18455, 18455, 18454, 18454, 18454, 18454, 18454, 18454, 18454, 18454, 18456, 18457, 18458, 18459, 18460, 18461, 7203};
    protected static final int[] creatureSheetIds = {7171, 7172, 7173, 7168, 7169, 7175, 7176, 7177, 7178, 7179, 7180, 7181, 7182, 6145, 6146, 6147, 6148, 6152, 6153, 6154, 6155, 6160, 6161, 6162, 6163, 6164, 6165, 6166, 6167, 6168, 6169, 6170, 6171, 6173, 6174, 6175, 6176, 6149, 6150, 6156, 6158, 6159, 6157, 7174, 7170, 7183, 7184, 7185, 6151, 8192, 8193, 8194, 8195, 8196, 8197, 8198, 8199, 8200, 8201, 8202, 8203, 8204, 8205, 8206, 6144, 7186, 18446, 18447, 18448, 18449, 18450, 18451, 18432, 18433, 18434, 18435, 18436, 18437, 18438, 18439, 18440, 18441, 18442, 18443, 18444, 18445, 7187};
    /**
     * Field initializers run before the constructor body, so world and stage hold the menu
     * selection as it was at construction time. The constructor reads them to pick the level.
     */
    protected int world = GameProgress.selRow;
    protected int stage = GameProgress.selCol;
    /**
     * Set when the active segment has no live enemies. Recomputed by spawnWave and forced true
     * when a segment starts.
     */
    private boolean segmentCleared;
    /**
     * Enemies still to be spawned in the active segment. Loaded from level.segmentSpawns when a
     * segment starts and counted down by spawnWave.
     */
    private int spawnsLeft;
    protected CombatUnit player;
    /**
     * Four helper units. prepareStep gives each one a mode equal to its index (0 to 3).
     */
    protected MenuNavigator[] effects;
    protected Minion[] creatures;
    protected Enemy[] enemies;
    /**
     * Alive enemy count per segment, indexed by segment id. Filled by initWave and kept current by
     * spawnWave.
     */
    protected int[] spawnCounts;
    protected int[] aliveCounts;
    /**
     * Every actor in the order it was added: the player, the four effects, the creatures, then the
     * enemies. update walks this array, which is never sorted.
     */
    protected SceneBase[] actors;
    /**
     * One row per actor: {kind, y, index}. Kind is 0 for the player, 1 for an effect, 2 for a
     * creature and 3 for an enemy, and index points into that kind's array. Rows are re-sorted by
     * y, so column 2 is the only link back to the actor.
     */
    protected int[][] drawOrder;
    protected DrawSorter sorter = new DrawSorter();
    /**
     * Milliseconds spent in the ending phase's victory pose. The ending moves on once it reaches
     * 5000.
     */
    private int timer;
    protected MapLoader level;
    protected TiledLayer background;
    protected int bgWidth;
    protected int bgHeight;
    /**
     * Width of the active segment in world pixels, set by computeSegment.
     */
    protected int segLength;
    /**
     * World x where the active segment begins; 0 for the first segment.
     */
    protected int segStart;
    /**
     * Width to pan across into the next segment, capped at 360 pixels, one screen.
     */
    protected int segSpan;
    /**
     * Text ids for the pause menu. Entries 0 to 2 title the three tabs and are indexed by
     * selected; entries 3 and 4 label the two buttons.
     */
    public static final int[] menuTextIds = {10, 45, 46, 11, 39};
    protected SpriteLayer menuLayer;
    protected TextPanel menuLabels;
    protected SpriteLayer rowLayerA;
    protected SpriteLayer rowLayerB;
    /**
     * Pause-menu tab in use, 0 to 2.
     */
    protected int selected;
    /**
     * 0 while the pause menu's opening animation plays, 1 once it takes input.
     */
    protected int menuStep;
    /**
     * Hint texts in the same priority order used by buildUI and updateHintDialog: walk, combo, go,
     * pause.
     */
    private static final int[] dialogTextIds = {56, 60, 61, 62};
    protected TextPanel hintDialog;
    protected TextPanel defeatDialog;
    /**
     * Milliseconds since a segment transition or the final exit pan began. scrollWorldByTime turns
     * it into a pan of up to 3000 ms.
     */
    private int elapsed;
    
    public LevelScreen() {
        // Levels are numbered four per world. For example, world 2 and stage 1 select level 2*4+1
        // = 9.
        this.level = GameEngine.map;
        this.level.setLevel(this.world * 4 + this.stage);
        // The section index and maxY must be computed before they are read below. maxY becomes the
        // shared floor, and the segment ends and zones are published to the static SceneBase
        // fields that every actor reads.
        this.level.computeSectionIndex();
        this.level.computeMaxY();
        SceneBase.fastMode = false;
        SceneBase.setFloorY(this.level.maxY);
        SceneBase.setSegmentEnds(this.level.segmentEnds);
        SceneBase.setZones(this.level.zones);
    }

    /**
     * Builds the visual layers one piece per call. Case 0 jumps to 3, then 3, 2 and 1 count down.
     * Case 2 must run before case 1 because case 1 adds the mainScene that case 2 creates.
     */
    public void loadStep() {
        switch (this.subStep) {
            case 0:
                this.batch = new SpriteLayer();
                Assets.load(3077, -1);
                this.params[0] = Assets.lastImageSlot();
                this.params[2] = Assets.images[this.params[0]][0].getWidth(0);
                this.params[3] = Assets.images[this.params[0]][0].getHeight(0);
                // Tiles the image across the 360×640 screen. The +1 adds a partial tile so the
                // edge is covered. For example, a 100-pixel-wide image gives 360/100+1 = 4
                // columns, 400 pixels wide.
                int cols = 360 / this.params[2] + 1;
                int rows = 640 / this.params[3] + 1;
                this.batch.allocate(cols * rows);
                for (int col = 0; col < cols; col++) {
                    for (int row = 0; row < rows; row++) {
                        this.batch.appendSprite(3077);
                        // Each new sprite is the last one appended, so getCount()-1 is its index.
                        // It is placed at its column and row times the tile size.
                        this.batch.setSpriteOffset(this.batch.getCount() - 1, this.params[2] * col, this.params[3] * row);
                    }
                }
                addItem(this.batch);
                this.subStep = 3;
                break;
            case 1:
                this.mainScene.setDepth(50);
                addItem(this.mainScene);
                this.subStep--;
                return;
            case 2:
                this.mainScene = new SpriteLayer();
                // Exactly 18 sprites are added below: one go indicator, two buttons, four bar
                // pieces, two animated controls and nine joystick sprites. handleInput and
                // updateHealthBars address them by these slot numbers.
                this.mainScene.allocate(18);
                this.mainScene.addAnimSprite(5121, 5120, 0, 360, 0);
                // The transform button's frame comes from level.variant. handleInput blocks
                // transforming when the variant is 1 or 2.
                this.mainScene.addSprite(3081, 3076, this.level.variant, 360, 0);
                this.mainScene.addSprite(3081, 3076, 4, 360, 0);
                int cnt = 0;
                // Counts earlier worlds whose choices[j][1] flag is set. The count picks the bar
                // frames. For example, in world 3 with the flag set for worlds 0 and 2, cnt is 2,
                // so sprites 3 and 4 use frames 2 and 10.
                for (int j = 0; j < this.world; j++) {
                    if (GameProgress.choices[j][1]) {
                        cnt++;
                    }
                }
                this.mainScene.addSprite(3080, 3075, cnt, 0, 0);
                this.mainScene.addSprite(3080, 3075, cnt + 8, 0, 0);
                this.mainScene.addSprite(3080, 3075, 7, 0, 0);
                this.mainScene.addSprite(3080, 3075, 6, 0, 0);
                this.mainScene.addAnimSprite(3079, 3074, 0, 180, 320);
                this.mainScene.addAnimSprite(3079, 3074, 3, 360, 640);
                // Nine joystick sprites share one frame at first. handleInput later moves them and
                // gives them their own frames.
                for (int j = 0; j < 9; j++) {
                    this.mainScene.addSprite(3079, 3074, 2, 0, 0);
                }
                this.subStep--;
                return;
            case 3:
                // The tilemap is built only once. A later pass through this case only resets the
                // scroll offset.
                if (this.background == null) {
                    bgWidth = 360;
                    bgHeight = 640;
                    // The layer is clipped to the map's pixel height when the map is shorter than
                    // the screen. For example, 15 rows at scaleY 32 give 480 instead of 640.
                    if (bgHeight > level.scaleY * level.rows) {
                        bgHeight = level.scaleY * level.rows;
                    }
                    this.background = TiledLayer.create(bgWidth, bgHeight);
                    this.background.setTiles(level.columns, level.rows,
                                             Dimensions.getImage(level.tilesetId),
                                             level.scaleX, level.scaleY);
                    for (int row = 0; row < level.rows; row++) {
                        for (int col = 0; col < level.columns; col++) {
                            // Cells are stored row-major, so cell (col, row) is at
                            // row*columns+col.
                            this.background.setCell(col, row,
                                                    level.cells[row * level.columns + col]);
                        }
                    }
                }
                this.background.setOffset(0, 0);
                this.subStep--;
                return;
        }
    }

    /**
     * Paints back to front: the background, then actors in drawOrder so lower y is drawn first,
     * then either the pause-menu layers or the dialogs on top.
     */
    public void paint(Graphics graphics) {
        if (this.background != null) {
            this.background.draw(graphics);
        }
        // drawOrder must already exist, which happens when prepareStep case 1 runs.
        for (int i = 0; i < this.drawOrder.length; i++) {
            switch (this.drawOrder[i][0]) {
                case 0:
                    this.player.paintLayer(graphics);
                    break;
                case 1:
                    this.effects[this.drawOrder[i][2]].paintLayer(graphics);
                    break;
                case 2:
                    this.creatures[this.drawOrder[i][2]].paintLayer(graphics);
                    break;
                case 3:
                    this.enemies[this.drawOrder[i][2]].paintLayer(graphics);
                    break;
            }
        }
        // While paused, only the menu pieces that are active are drawn. updateMenuSelection turns
        // the two row layers on and off as tabs change.
        if (this.levelPhase == 3) {
            if (this.menuLayer.isActive()) {
                this.menuLayer.paintLayer(graphics);
            }
            if (this.menuLabels.isActive()) {
                this.menuLabels.paint(graphics);
            }
            if (this.rowLayerA.isActive()) {
                this.rowLayerA.paintLayer(graphics);
            }
            if (this.rowLayerB.isActive()) {
                this.rowLayerB.paintLayer(graphics);
            }
        } else {
            if (this.hintDialog != null && this.hintDialog.isActive()) {
                this.hintDialog.paint(graphics);
            }
            // Once the defeat dialog exists it is painted on every frame, unless the pause menu is
            // showing.
            if (this.defeatDialog != null) {
                this.defeatDialog.paint(graphics);
            }
        }
    }

    /**
     * Creates the actors and the menu one piece per call, in this order: 0, then 10, 9, 8, 7, 6,
     * then 11 upward for each creature, then 5, 4, 3, 2, 1. Later cases depend on earlier ones:
     * layoutItemsA and B read menuLayer from case 10, and case 1 indexes creatures and effects
     * made before it. The chain ends with prepareSubStep at 0.
     */
    public void prepareStep() {
        switch (this.prepareSubStep) {
            case 0:
                this.player = new CombatUnit();
                // Jumps to the menu setup. The effects array is allocated here but filled only in
                // cases 5 to 2.
                this.prepareSubStep = 10;
                this.effects = new MenuNavigator[4];
                return;
            case 1: {
                initWave();
                int idx = 0;
                // Five fixed slots, the player and four effects, plus one per creature and per
                // enemy. For example, 3 creatures and 6 enemies give 14 actors and 14 drawOrder
                // rows. initWave must run first, since it builds enemies.
                this.actors = new SceneBase[5 + this.creatures.length + this.enemies.length];
                this.drawOrder = new int[this.actors.length][3];
                this.actors[idx] = this.player;
                this.drawOrder[idx][0] = 0;
                this.drawOrder[idx][1] = this.player.getSpriteY(0);
                this.drawOrder[idx][2] = 0;
                idx++;
                for (int i = 0; i < 4; i++) {
                    this.actors[idx] = this.effects[i];
                    this.drawOrder[idx][0] = 1;
                    this.drawOrder[idx][1] = this.effects[i].getSpriteY(0);
                    this.drawOrder[idx][2] = i;
                    idx++;
                }
                for (int i = 0; i < this.creatures.length; i++) {
                    this.actors[idx] = this.creatures[i];
                    this.drawOrder[idx][0] = 2;
                    this.drawOrder[idx][1] = this.creatures[i].getSpriteY(0);
                    this.drawOrder[idx][2] = i;
                    idx++;
                }
                for (int i = 0; i < this.enemies.length; i++) {
                    this.actors[idx] = this.enemies[i];
                    this.drawOrder[idx][0] = 3;
                    this.drawOrder[idx][1] = this.enemies[i].getSpriteY(0);
                    this.drawOrder[idx][2] = i;
                    idx++;
                }
                // The first sort by y sets the initial draw order. refreshDrawOrder keeps it
                // current each frame.
                this.drawOrder = this.sorter.sort(this.drawOrder, this.drawOrder.length);
                this.prepareSubStep--;
                return;
            }
            case 2:
            case 3:
            case 4:
            case 5:
                // Slot prepareSubStep-2 is filled, so the countdown from 5 to 2 fills effects 3,
                // 2, 1 and 0 in that order. Each effect's mode equals its index.
                this.effects[this.prepareSubStep - 2] = new MenuNavigator();
                this.effects[this.prepareSubStep - 2].setMode(this.prepareSubStep - 2);
                this.prepareSubStep--;
                return;
            case 6:
                this.creatures = new Minion[this.level.creatureCount];
                // Moves on to one creature per call, starting at index 0, which is prepareSubStep
                // 11.
                this.prepareSubStep = 11;
                return;
            case 7:
                this.menuLabels = new TextPanel();
                // Three empty label slots. updateMenu fills them when the menu opens.
                this.menuLabels.allocateItems(3);
                this.menuLabels.addStringItem(0, 0, 0);
                this.menuLabels.addStringItem(0, 0, 0);
                this.menuLabels.addStringItem(0, 0, 0);
                this.prepareSubStep--;
                return;
            case 8:
                this.rowLayerB = new SpriteLayer();
                this.rowLayerB.allocate(41);
                layoutItemsB();
                // The row layers stay hidden until their pause-menu tab is chosen.
                this.rowLayerB.setActive(false);
                this.prepareSubStep--;
                return;
            case 9:
                this.rowLayerA = new SpriteLayer();
                this.rowLayerA.allocate(41);
                layoutItemsA();
                this.rowLayerA.setActive(false);
                this.prepareSubStep--;
                return;
            case 10:
                this.selected = 0;
                this.menuLayer = new SpriteLayer();
                this.menuLayer.allocate(3);
                this.menuLayer.addAnimSprite(3077, 3072, 0, 180, 0);
                this.menuLayer.addSprite(3077, 3072, 3, 0, 0);
                this.menuLayer.addSprite(3077, 3072, 3, 0, 0);
                this.menuLayer.setActive(false);
                // frameTicks is set to 1000 for this one updateFrames call and restored right
                // after, so the rest of the frame keeps its real tick.
                int savedTicks = this.frameTicks;
                this.frameTicks = 1000;
                this.menuLayer.updateFrames();
                this.frameTicks = savedTicks;
                this.prepareSubStep--;
                return;
            default: {
                // Each level.creatures row holds {type, x, y, group}. The type indexes both id
                // tables, and the group is set before the sprite is built.
                int idx = this.prepareSubStep - 11;
                this.creatures[idx] = new Minion();
                this.creatures[idx].setGroup(this.level.creatures[idx][3]);
                this.creatures[idx].allocate(1);
                this.creatures[idx].addAnimSprite(creatureImageIds[this.level.creatures[idx][0]], creatureSheetIds[this.level.creatures[idx][0]], 0, 0, 0);
                this.creatures[idx].setType(this.level.creatures[idx][0]);
                this.creatures[idx].setSpriteOffset(0, this.level.creatures[idx][1], this.level.creatures[idx][2]);
                this.prepareSubStep++;
                // After the last creature the array is published to SceneBase and the chain jumps
                // to 5 to build the effects. For example, with 2 creatures: 11 builds creature 0,
                // 12 builds creature 1, and 13-11 = 2 ends the loop.
                if (this.prepareSubStep - 11 >= this.level.creatureCount) {
                    SceneBase.setMinions(this.creatures);
                    this.prepareSubStep = 5;
                }
                return;
            }
        }
    }

    /**
     * Rebuilds the tutorial dialog for the highest-priority pending hint: walk, then combo, then
     * go, then pause. Any previous dialog is released first so only one exists.
     */
    public void buildUI() {
        if (this.hintDialog != null) {
            this.hintDialog.release();
            this.hintDialog = null;
        }
        if (GameProgress.walkHintOn || GameProgress.comboHintOn || GameProgress.goHintOn || GameProgress.pauseHintOn) {
            this.hintDialog = new Dialog();
            this.hintDialog.allocateItems(1);
            this.hintDialog.addItem(textTable.get(26), 0, 0);
            this.hintDialog.loadFrame(0);
            if (GameProgress.walkHintOn) {
                this.hintDialog.setText(textTable.get(dialogTextIds[0]));
            } else if (GameProgress.comboHintOn) {
                this.hintDialog.setText(textTable.get(dialogTextIds[1]));
            } else if (GameProgress.goHintOn) {
                this.hintDialog.setText(textTable.get(dialogTextIds[2]));
            } else if (GameProgress.pauseHintOn) {
                this.hintDialog.setText(textTable.get(dialogTextIds[3]));
            }
            // The dialog has one choice, with id 18. updateHintDialog treats selecting it as
            // confirmation.
            int[] ids = {18};
            this.hintDialog.setListSize(ids.length);
            this.hintDialog.setItemIds(ids);
            this.hintDialog.layout();
            this.hintDialog.setScrollable(true);
            this.hintDialog.setDepth(60);
            this.hintDialog.setModal(true);
            // The HUD is turned off while the modal hint is shown. updateHintDialog or the resume
            // button turns it back on.
            this.mainScene.setActive(false);
        }
        GameEngine.drawGrid = true;
    }

    /**
     * Fills rowLayerA, the content of pause-menu tab 1, with rows of icons. Each row is a header
     * sprite whose frame f (7 to 11) has f-6 sub-rectangles, and one child sprite is placed in
     * each. Which rows appear depends on the world and on GameProgress.flags column 0.
     */
    public void layoutItemsA() {
        int row = 0;
        // Sets frame 2, the frame shown for tab 1 (selected+1), so the box bounds read next match
        // the layout this tab is shown in. onShow later resets the frame.
        this.menuLayer.setFrame(0, 2);
        int[] spare = new int[5];
        // Sub-rectangle 4 of the menu sprite is the content box. Row n's header is centred
        // horizontally in it at y = box top + n × box height.
        int[] box = this.menuLayer.getBoundsArray(0, 4);
        switch (this.world) {
            // The first row depends on the world: world 2 gets a three-slot header, world 3 four,
            // world 4 five, and any other world two.
            case 2: {
                int base = this.rowLayerA.getCount();
                this.rowLayerA.addSprite(3077, 3072, 9, box[0] + box[2] / 2, box[1] + box[3] * row);
                // params is replaced with the header's n-th sub-rectangle, and the child sprite is
                // placed at its origin.
                this.params = this.rowLayerA.getBoundsArray(base, 0);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerA.getBoundsArray(base, 1);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerA.getBoundsArray(base, 2);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                row++;
                break;
            }
            case 3: {
                int base = this.rowLayerA.getCount();
                this.rowLayerA.addSprite(3077, 3072, 10, box[0] + box[2] / 2, box[1] + box[3] * row);
                this.params = this.rowLayerA.getBoundsArray(base, 0);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerA.getBoundsArray(base, 1);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerA.getBoundsArray(base, 2);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerA.getBoundsArray(base, 3);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                row++;
                break;
            }
            case 4: {
                int base = this.rowLayerA.getCount();
                this.rowLayerA.addSprite(3077, 3072, 11, box[0] + box[2] / 2, box[1] + box[3] * row);
                this.params = this.rowLayerA.getBoundsArray(base, 0);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerA.getBoundsArray(base, 1);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerA.getBoundsArray(base, 2);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerA.getBoundsArray(base, 3);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerA.getBoundsArray(base, 4);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                row++;
                break;
            }
            default: {
                int base = this.rowLayerA.getCount();
                this.rowLayerA.addSprite(3077, 3072, 8, box[0] + box[2] / 2, box[1] + box[3] * row);
                this.params = this.rowLayerA.getBoundsArray(base, 0);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerA.getBoundsArray(base, 1);
                this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                row++;
                break;
            }
        }
        // Second row. It uses a three-slot variant when past world 3 with flags[11][0] set, a
        // two-slot variant for any other world after 0, and a single slot in world 0.
        if (this.world > 3 && GameProgress.flags[11][0]) {
            int base = this.rowLayerA.getCount();
            this.rowLayerA.addSprite(3077, 3072, 9, box[0] + box[2] / 2, box[1] + box[3] * row);
            this.params = this.rowLayerA.getBoundsArray(base, 0);
            this.rowLayerA.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
            this.params = this.rowLayerA.getBoundsArray(base, 1);
            this.rowLayerA.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
            this.params = this.rowLayerA.getBoundsArray(base, 2);
            this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
            row++;
        } else if (this.world > 0) {
            int base = this.rowLayerA.getCount();
            this.rowLayerA.addSprite(3077, 3072, 8, box[0] + box[2] / 2, box[1] + box[3] * row);
            this.params = this.rowLayerA.getBoundsArray(base, 0);
            this.rowLayerA.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
            this.params = this.rowLayerA.getBoundsArray(base, 1);
            this.rowLayerA.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
            row++;
        } else {
            int base = this.rowLayerA.getCount();
            this.rowLayerA.addSprite(3077, 3072, 7, box[0] + box[2] / 2, box[1] + box[3] * row);
            this.params = this.rowLayerA.getBoundsArray(base, 0);
            this.rowLayerA.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
            row++;
        }
        // Optional rows. One appears from world 1 with flags[7][0], and another after world 2 when
        // flags[8][0] or flags[9][0] is set.
        if (this.world > 0 && GameProgress.flags[7][0]) {
            int base = this.rowLayerA.getCount();
            this.rowLayerA.addSprite(3077, 3072, 8, box[0] + box[2] / 2, box[1] + box[3] * row);
            this.params = this.rowLayerA.getBoundsArray(base, 0);
            this.rowLayerA.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
            this.params = this.rowLayerA.getBoundsArray(base, 1);
            this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
            row++;
        }
        if (this.world > 2 && (GameProgress.flags[8][0] || GameProgress.flags[9][0])) {
            int base = this.rowLayerA.getCount();
            this.rowLayerA.addSprite(3077, 3072, 9, box[0] + box[2] / 2, box[1] + box[3] * row);
            this.params = this.rowLayerA.getBoundsArray(base, 0);
            this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
            this.params = this.rowLayerA.getBoundsArray(base, 1);
            this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
            this.params = this.rowLayerA.getBoundsArray(base, 2);
            this.rowLayerA.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
            row++;
        }
        // The last row is always added, so the tab shows at least two rows.
        int base = this.rowLayerA.getCount();
        this.rowLayerA.addSprite(3077, 3072, 8, box[0] + box[2] / 2, box[1] + box[3] * row);
        this.params = this.rowLayerA.getBoundsArray(base, 0);
        this.rowLayerA.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
        this.params = this.rowLayerA.getBoundsArray(base, 1);
        this.rowLayerA.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
        row++;
    }

    /**
     * Builds tab 2's icon rows in rowLayerB the same way, reading column 1 of GameProgress.flags.
     * It uses frame 3 so the box matches the frame shown for tab 2.
     */
    public void layoutItemsB() {
        int row = 0;
        this.menuLayer.setFrame(0, 3);
        int[] spare = new int[5];
        int[] box = this.menuLayer.getBoundsArray(0, 4);
        // Here world 0 gets a two-slot header, world 1 three, world 2 four, and any later world
        // five.
        switch (this.world) {
            case 0: {
                int base = this.rowLayerB.getCount();
                this.rowLayerB.addSprite(3077, 3072, 8, box[0] + box[2] / 2, box[1] + box[3] * row);
                this.params = this.rowLayerB.getBoundsArray(base, 0);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerB.getBoundsArray(base, 1);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                row++;
                break;
            }
            case 1: {
                int base = this.rowLayerB.getCount();
                this.rowLayerB.addSprite(3077, 3072, 9, box[0] + box[2] / 2, box[1] + box[3] * row);
                this.params = this.rowLayerB.getBoundsArray(base, 0);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerB.getBoundsArray(base, 1);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerB.getBoundsArray(base, 2);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                row++;
                break;
            }
            case 2: {
                int base = this.rowLayerB.getCount();
                this.rowLayerB.addSprite(3077, 3072, 10, box[0] + box[2] / 2, box[1] + box[3] * row);
                this.params = this.rowLayerB.getBoundsArray(base, 0);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerB.getBoundsArray(base, 1);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerB.getBoundsArray(base, 2);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerB.getBoundsArray(base, 3);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                row++;
                break;
            }
            default: {
                int base = this.rowLayerB.getCount();
                this.rowLayerB.addSprite(3077, 3072, 11, box[0] + box[2] / 2, box[1] + box[3] * row);
                this.params = this.rowLayerB.getBoundsArray(base, 0);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerB.getBoundsArray(base, 1);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerB.getBoundsArray(base, 2);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerB.getBoundsArray(base, 3);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                this.params = this.rowLayerB.getBoundsArray(base, 4);
                this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
                row++;
                break;
            }
        }
        // Past world 2 the second row has two slots; otherwise it has one.
        if (this.world > 2) {
            int base = this.rowLayerB.getCount();
            this.rowLayerB.addSprite(3077, 3072, 8, box[0] + box[2] / 2, box[1] + box[3] * row);
            this.params = this.rowLayerB.getBoundsArray(base, 0);
            this.rowLayerB.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
            this.params = this.rowLayerB.getBoundsArray(base, 1);
            this.rowLayerB.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
            row++;
        } else {
            int base = this.rowLayerB.getCount();
            this.rowLayerB.addSprite(3077, 3072, 7, box[0] + box[2] / 2, box[1] + box[3] * row);
            this.params = this.rowLayerB.getBoundsArray(base, 0);
            this.rowLayerB.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
            row++;
        }
        // From world 1 with flags[7][1], a two-slot row is added. From world 2 with flags[8][1] or
        // flags[9][1], a three-slot row is added.
        if (this.world > 0 && GameProgress.flags[7][1]) {
            int base = this.rowLayerB.getCount();
            this.rowLayerB.addSprite(3077, 3072, 8, box[0] + box[2] / 2, box[1] + box[3] * row);
            this.params = this.rowLayerB.getBoundsArray(base, 0);
            this.rowLayerB.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
            this.params = this.rowLayerB.getBoundsArray(base, 1);
            this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
            row++;
        }
        if (this.world > 1 && (GameProgress.flags[8][1] || GameProgress.flags[9][1])) {
            int base = this.rowLayerB.getCount();
            this.rowLayerB.addSprite(3077, 3072, 9, box[0] + box[2] / 2, box[1] + box[3] * row);
            this.params = this.rowLayerB.getBoundsArray(base, 0);
            this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
            this.params = this.rowLayerB.getBoundsArray(base, 1);
            this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
            this.params = this.rowLayerB.getBoundsArray(base, 2);
            this.rowLayerB.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
            row++;
        }
        int base = this.rowLayerB.getCount();
        this.rowLayerB.addSprite(3077, 3072, 8, box[0] + box[2] / 2, box[1] + box[3] * row);
        this.params = this.rowLayerB.getBoundsArray(base, 0);
        this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
        this.params = this.rowLayerB.getBoundsArray(base, 1);
        this.rowLayerB.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
        row++;
        // One extra four-slot row, added only past world 3 with flags[11][1] set.
        if (this.world > 3 && GameProgress.flags[11][1]) {
            int base2 = this.rowLayerB.getCount();
            this.rowLayerB.addSprite(3077, 3072, 10, box[0] + box[2] / 2, box[1] + box[3] * row);
            this.params = this.rowLayerB.getBoundsArray(base2, 0);
            this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
            this.params = this.rowLayerB.getBoundsArray(base2, 1);
            this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
            this.params = this.rowLayerB.getBoundsArray(base2, 2);
            this.rowLayerB.addSprite(3077, 3072, 5, this.params[0], this.params[1]);
            this.params = this.rowLayerB.getBoundsArray(base2, 3);
            this.rowLayerB.addSprite(3077, 3072, 6, this.params[0], this.params[1]);
        }
    }

    /**
     * Creates one Enemy per entry in the level's sections and counts them per segment, using
     * column 3 of each entry as the segment index. The enemies are then published to SceneBase,
     * and the spawn budget is set for the segment in SceneBase.currentId.
     */
    public void initWave() {
        this.aliveCounts = new int[this.level.segmentCount];
        for (int i = 0; i < this.aliveCounts.length; i++) {
            this.aliveCounts[i] = 0;
        }
        this.enemies = new Enemy[this.level.sectionCount];
        int i = 0;
        // The outer while repeats the full scan until i reaches enemies.length. sectionCount must
        // therefore equal the total number of rows across the non-null sections.
        while (i < this.enemies.length) {
            for (int j = 0; j < this.level.sections.length; j++) {
                if (this.level.sections[j] != null) {
                    for (int k = 0; k < this.level.sections[j].length; k++) {
                        this.enemies[i] = new Enemy();
                        this.enemies[i].loadStage(j, k);
                        this.aliveCounts[this.level.sections[j][k][3]]++;
                        i++;
                    }
                }
            }
        }
        SceneBase.setEnemies(this.enemies);
        // Starts as cleared, so the first spawnWave call can use the spawn budget at once if the
        // segment has no preplaced enemies.
        this.segmentCleared = true;
        this.spawnsLeft = this.level.segmentSpawns[SceneBase.currentId];
    }

    /**
     * Works out the active segment's start, width and pan distance from the cumulative
     * segmentEnds. For example, with ends {720, 1000, 1800}, segment 0 gives segStart 0, segLength
     * 720 and segSpan 280. Segment 1 gives segStart 720, segLength 280 and segSpan 800, capped to
     * 360.
     */
    public void computeSegment() {
        if (SceneBase.currentId == 0) {
            // With a single segment there is no next one to pan into, so segSpan defaults to one
            // screen width.
            if (this.level.segmentEnds.length == 1) {
                this.segLength = this.level.segmentEnds[SceneBase.currentId];
                this.segSpan = 360;
                this.segStart = 0;
            } else {
                this.segLength = this.level.segmentEnds[SceneBase.currentId];
                this.segSpan = this.level.segmentEnds[SceneBase.currentId + 1] - this.segLength;
                this.segStart = 0;
            }
        } else if (SceneBase.currentId + 1 == this.level.segmentEnds.length) {
            this.segLength = this.level.segmentEnds[SceneBase.currentId] - this.level.segmentEnds[SceneBase.currentId - 1];
            this.segSpan = 360;
            this.segStart = this.level.segmentEnds[SceneBase.currentId - 1];
        } else {
            this.segLength = this.level.segmentEnds[SceneBase.currentId] - this.level.segmentEnds[SceneBase.currentId - 1];
            this.segSpan = this.level.segmentEnds[SceneBase.currentId + 1] - this.level.segmentEnds[SceneBase.currentId];
            this.segStart = this.level.segmentEnds[SceneBase.currentId - 1];
        }
        if (this.segSpan > 360) {
            this.segSpan = 360;
        }
    }

    /**
     * Camera follows the player inside the active segment. The view's left edge is kept between
     * segStart and segStart+segLength-360. The same offset goes to the background and every actor,
     * so screen positions stay consistent.
     */
    public void scrollWorld() {
        int rel = this.player.getSpriteX(0) - this.segStart;
        this.player.getSpriteY(0);
        int shift;
        // Example with segLength 720: player at relative x 500 gives shift 320, the player centred
        // at 180. Relative x 650 is past 540, so shift stops at 360.
        if (rel < 180) {
            shift = 0;
        } else if (rel > this.segLength - 180) {
            shift = this.segLength - 360;
        } else {
            shift = rel - 180;
        }
        this.background.setOffset(shift + this.segStart, 0);
        this.player.setScroll(shift + this.segStart, 0);
        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i].setScroll(shift + this.segStart, 0);
        }
        for (int i = 0; i < this.creatures.length; i++) {
            this.creatures[i].setScroll(shift + this.segStart, 0);
        }
        for (int i = 0; i < this.enemies.length; i++) {
            this.enemies[i].setScroll(shift + this.segStart, 0);
        }
    }

    /**
     * Pans the camera from the right end of the current segment toward the next one in proportion
     * to elapsed. The full segSpan is reached at 3000 ms. For example, segLength 720, segSpan 280
     * and elapsed 1500 give shift 360+140 = 500.
     */
    public void scrollWorldByTime() {
        this.player.getSpriteX(0);
        this.player.getSpriteY(0);
        int shift;
        if (this.elapsed >= 3000) {
            shift = this.segLength - 360 + this.segSpan;
        } else {
            // Multiplies before dividing so integer division doesn't drop the fraction too early.
            // With segSpan at most 360 and elapsed below 3000 the product stays small.
            shift = this.segLength - 360 + this.segSpan * this.elapsed / 3000;
        }
        this.background.setOffset(shift + this.segStart, 0);
        this.player.setScroll(shift + this.segStart, 0);
        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i].setScroll(shift + this.segStart, 0);
        }
        for (int i = 0; i < this.creatures.length; i++) {
            this.creatures[i].setScroll(shift + this.segStart, 0);
        }
        for (int i = 0; i < this.enemies.length; i++) {
            this.enemies[i].setScroll(shift + this.segStart, 0);
        }
    }

    /**
     * Copies each actor's current y into column 1 and re-sorts, so paint draws actors lower on
     * screen in front. Column 2 still locates the actor after sorting.
     */
    public void refreshDrawOrder() {
        for (int i = 0; i < this.drawOrder.length; i++) {
            switch (this.drawOrder[i][0]) {
                case 0:
                    this.drawOrder[i][1] = this.player.getSpriteY(0);
                    break;
                case 1:
                    this.drawOrder[i][1] = this.effects[this.drawOrder[i][2]].getSpriteY(0);
                    break;
                case 2:
                    this.drawOrder[i][1] = this.creatures[this.drawOrder[i][2]].getSpriteY(0);
                    break;
                case 3:
                    this.drawOrder[i][1] = this.enemies[this.drawOrder[i][2]].getSpriteY(0);
                    break;
            }
        }
        this.drawOrder = this.sorter.sort(this.drawOrder, this.drawOrder.length);
    }

    /**
     * Turns touch and keys into one player action per frame. A new touch is checked against the
     * pause button, then transform, then the action buttons. A held drag elsewhere works as a
     * virtual joystick. Keys 14 to 17 add directions, and the dispatch at the end picks the
     * action.
     */
    private void handleInput() {
        int up = 0;
        int down = 0;
        int left = 0;
        int right = 0;
        int actionA = 0;
        int actionB = 0;
        int transform = 0;
        int pause = 0;
        int k;
        pointer: {
            if (Actions.input.pressed[0]) {
                this.params[0] = Actions.input.getPointerX(0);
                this.params[1] = Actions.input.getPointerY(0);
                this.params[2] = 1;
                this.params[3] = 1;
                // Tests a 1×1 rectangle at the touch point. Pause takes priority over transform,
                // and both over the action buttons, whose hit test returns 1 or 2.
                if (this.mainScene.intersects(2, 0, this.params)) {
                    pause = 1;
                } else if (this.mainScene.intersects(1, 0, this.params)) {
                    transform = 1;
                } else {
                    switch (this.mainScene.hitTestRect(8, this.params)) {
                        case 1:
                            actionA = 1;
                            break;
                        case 2:
                            actionB = 1;
                            break;
                    }
                }
                // A new touch resets all nine joystick sprites to their idle frame.
                for (k = 0; k < 9; k++) {
                    this.mainScene.setFrame(9 + k, 2);
                }
            } else {
                if (!Actions.input.held[0]) {
                    break pointer;
                }
                // k is reused as a flag. It stays 1 while the held point is on a button and drops
                // to 0 when the drag should drive the joystick.
                k = 1;
                this.params[0] = Actions.input.getDragX(0);
                this.params[1] = Actions.input.getDragY(0);
                this.params[2] = 1;
                this.params[3] = 1;
                if (this.mainScene.intersects(2, 0, this.params)) {
                    pause = 1;
                } else if (this.mainScene.intersects(1, 0, this.params)) {
                    transform = 1;
                } else {
                    // Holding on an action button does nothing further. Only a held point outside
                    // every button enables the joystick.
                    switch (this.mainScene.hitTestRect(8, this.params)) {
                        case 1:
                        case 2:
                            break;
                        default:
                            k = 0;
                    }
                }
                if (k == 0) {
                    this.params[0] = Actions.input.getPointerX(0);
                    this.params[1] = Actions.input.getPointerY(0);
                    this.mainScene.setFrame(9, 6);
                    this.mainScene.setSpriteOffset(9, Actions.input.getDragX(0), Actions.input.getDragY(0));
                    // The dead zone is a sixth of the joystick sprite's width. For example, width
                    // 120 gives limit 20, so dx 35 and dy -5 register as right only.
                    int limit = this.mainScene.getSpriteWidth(9) / 6;
                    int dx = Actions.input.getDeltaX(0);
                    int dy = Actions.input.getDeltaY(0);
                    if (dx > limit) {
                        right = 1;
                    } else if (dx < -limit) {
                        left = 1;
                    }
                    if (dy > limit) {
                        down = 1;
                    } else if (dy < -limit) {
                        up = 1;
                    }
                    // The eight arrow sprites are reset and stacked on the joystick centre, and
                    // the arrow for the detected direction then gets its highlight frame.
                    for (int m = 0; m < 8; m++) {
                        this.mainScene.setFrame(10 + m, 2);
                        this.mainScene.setSpriteOffset(10 + m, this.mainScene.getSpriteX(9), this.mainScene.getSpriteY(9));
                    }
                    if (left != 0) {
                        if (up != 0) {
                            this.mainScene.setFrame(17, 14);
                        } else if (down != 0) {
                            this.mainScene.setFrame(15, 12);
                        } else {
                            this.mainScene.setFrame(16, 13);
                        }
                    } else if (right != 0) {
                        if (up != 0) {
                            this.mainScene.setFrame(11, 8);
                        } else if (down != 0) {
                            this.mainScene.setFrame(13, 10);
                        } else {
                            this.mainScene.setFrame(12, 9);
                        }
                    } else if (up != 0) {
                        this.mainScene.setFrame(10, 7);
                    } else if (down != 0) {
                        this.mainScene.setFrame(14, 11);
                    }
                }
            }
        }
        // Only one key direction is taken per frame, checked left, right, up, then down. It adds
        // to any direction the pointer already set.
        if (navigator.isHeld(15)) {
            left = 1;
        } else if (navigator.isHeld(16)) {
            right = 1;
        } else if (navigator.isHeld(14)) {
            up = 1;
        } else if (navigator.isHeld(17)) {
            down = 1;
        }
        // Actions are exclusive, in priority: pause, skill A, skill B, transform, then movement.
        // Diagonals call walkLeft or walkRight plus a vertical move. Pure vertical movement resets
        // the step first, and no input makes the player stand.
        if (pause != 0) {
            this.onShow();
        } else if (actionA != 0) {
            this.player.chooseSkillA();
        } else if (actionB != 0) {
            this.player.chooseSkillB();
        } else if (transform != 0) {
            // Transforming is not allowed in levels whose variant is 1 or 2.
            if (this.level.variant != 1 && this.level.variant != 2) {
                this.player.powerUp();
            }
        } else if (left != 0) {
            this.player.walkLeft();
            if (up != 0) {
                this.player.moveUp();
            } else if (down != 0) {
                this.player.moveDown();
            }
        } else if (right != 0) {
            this.player.walkRight();
            if (up != 0) {
                this.player.moveUp();
            } else if (down != 0) {
                this.player.moveDown();
            }
        } else if (up != 0) {
            this.player.resetStep();
            this.player.moveUp();
        } else if (down != 0) {
            this.player.resetStep();
            this.player.moveDown();
        } else {
            this.player.stand();
        }
    }

    /**
     * Syncs the HUD with the player. The form icon on sprite 6 switches between frames 6 and 5
     * with player.currentIndex. The health and energy fills are clipped in proportion to their
     * current values.
     */
    public void updateHealthBars() {
        if (this.player.currentIndex == 0 && this.mainScene.getFrame(6) == 5) {
            this.mainScene.setFrame(6, 6);
        } else if (this.player.currentIndex == 1 && this.mainScene.getFrame(6) == 6) {
            this.mainScene.setFrame(6, 5);
        }
        // Health example: bar width 100, health 30 of 120. The clip becomes 25 pixels wide and the
        // fill sprite shifts left by 75, so the visible part shrinks from the right. The maximum
        // must be non-zero, since it divides.
        this.params = this.mainScene.getBoundsArray(3, 0);
        int healthWidth = this.params[2];
        this.params[2] = healthWidth * this.player.getHealth() / this.player.getMaxHealth();
        // The clip is never narrower than 1 pixel, even at zero health.
        if (this.params[2] == 0) {
            this.params[2] = 1;
        }
        this.mainScene.setClipRect(4, this.params);
        this.params[2] = healthWidth * (this.player.getMaxHealth() - this.player.getHealth()) / this.player.getMaxHealth();
        this.mainScene.setSpriteOffset(4, -this.params[2], 0);
        // The energy bar uses sub-rectangle 1 of the same frame sprite and works the same way on
        // sprite 5.
        this.params = this.mainScene.getBoundsArray(3, 1);
        int energyWidth = this.params[2];
        this.params[2] = energyWidth * this.player.getEnergy() / this.player.getMaxEnergy();
        if (this.params[2] == 0) {
            this.params[2] = 1;
        }
        this.mainScene.setClipRect(5, this.params);
        this.params[2] = energyWidth * (this.player.getMaxEnergy() - this.player.getEnergy()) / this.player.getMaxEnergy();
        this.mainScene.setSpriteOffset(5, -this.params[2], 0);
    }

    /**
     * Runs during fighting. It recycles finished enemies, decides whether the segment is clear and
     * then either spawns reinforcements or ends the fight. Spawning happens only while the segment
     * is clear, so a whole batch enters at once when the live count reaches zero.
     */
    public void spawnWave() {
        for (int i = 0; i < this.enemies.length; i++) {
            // An enemy whose frame reaches 33 is reset to frame 0, which makes its slot free for
            // reuse, and is removed from the active segment's count.
            if (this.enemies[i].getFrame(0) == 33) {
                this.enemies[i].setFrame(0, 0);
                this.aliveCounts[SceneBase.currentId]--;
            }
        }
        if (this.aliveCounts[SceneBase.currentId] <= 0) {
            this.segmentCleared = true;
        } else {
            this.segmentCleared = false;
        }
        if (this.segmentCleared) {
            if (this.spawnsLeft > 0) {
                for (int i = 0; i < this.enemies.length; i++) {
                    // Fills free slots (frame 0) until the budget runs out. Each spawn enters at
                    // the segment's left edge with frame 9 or its right edge with frame 10, chosen
                    // at random. Its y is bounds[0] plus a random offset below bounds[1].
                    if (this.spawnsLeft > 0 && this.enemies[i].getFrame(0) == 0) {
                        boolean side = GameEngine.nextRandom() % 2 == 1;
                        this.enemies[i].init();
                        this.enemies[i].setGroup(SceneBase.currentId);
                        if (side) {
                            this.enemies[i].setSpriteOffset(this.enemies[i].currentIndex, SceneBase.currentId == 0 ? 0 : this.level.segmentEnds[SceneBase.currentId - 1], this.level.bounds[0] + GameEngine.nextRandom() % this.level.bounds[1]);
                            this.enemies[i].setFrame(this.enemies[i].currentIndex, 9);
                        } else {
                            this.enemies[i].setSpriteOffset(this.enemies[i].currentIndex, this.level.segmentEnds[SceneBase.currentId], this.level.bounds[0] + GameEngine.nextRandom() % this.level.bounds[1]);
                            this.enemies[i].setFrame(this.enemies[i].currentIndex, 10);
                        }
                        this.aliveCounts[SceneBase.currentId]++;
                        this.spawnsLeft--;
                    }
                }
            } else if (SceneBase.currentId + 1 < this.level.segmentCount) {
                this.mainScene.setFrame(0, 1);
                this.step++;
            } else if (++GameProgress.selCol > 3) {
                this.levelPhase = 5;
                this.step = 0;
            } else {
                this.mainScene.setFrame(0, 1);
                this.step++;
            }
        }
    }

    /**
     * Opens the pause menu unless it is already open or a pause hint dialog is pending. The menu
     * sprite restarts its opening frames, the buttons show their idle frame, the tab contents and
     * HUD are hidden and the music is paused.
     */
    public void onShow() {
        if ((this.hintDialog == null || !GameProgress.pauseHintOn) && this.levelPhase != 3) {
            this.levelPhase = 3;
            this.menuStep = 0;
            this.menuLayer.setFrame(0, 0);
            this.menuLayer.setSpriteOffset(0, 180, 0);
            this.menuLayer.setFrame(1, 3);
            this.menuLayer.setFrame(2, 3);
            this.menuLayer.setActive(true);
            this.rowLayerA.setActive(false);
            this.rowLayerB.setActive(false);
            this.menuLabels.setActive(false);
            this.mainScene.setActive(false);
            GameEngine.instance.pauseMusic();
        }
    }

    /**
     * Waits for the menu's opening animation to reach frame 1, which is tab 0's frame. It then
     * fills the tab title and the two button labels from sub-rectangles 0, 6 and 7, and moves the
     * two button sprites to sub-rectangles 4 and 5.
     */
    public void updateMenu() {
        switch (this.menuStep) {
            case 0:
                this.menuLayer.updateFrames();
                if (this.menuLayer.getFrame(0) == 1) {
                    this.selected = 0;
                    this.params = this.menuLayer.getBoundsArray(0, this.selected);
                    this.menuLabels.setItemStyled(0, textTable.get(menuTextIds[this.selected]),
                                             this.params[0], this.params[1],
                                             this.params[2], this.params[3]);
                    this.params = this.menuLayer.getBoundsArray(0, 6);
                    this.menuLabels.setItemStyled(1, textTable.get(menuTextIds[3]),
                                             this.params[0], this.params[1],
                                             this.params[2], this.params[3]);
                    this.params = this.menuLayer.getBoundsArray(0, 7);
                    this.menuLabels.setItemStyled(2, textTable.get(menuTextIds[4]),
                                             this.params[0], this.params[1],
                                             this.params[2], this.params[3]);
                    this.menuLabels.setActive(true);
                    this.params = this.menuLayer.getBoundsArray(0, 4);
                    this.menuLayer.setSpriteOffset(1, this.params[0], this.params[1]);
                    this.params = this.menuLayer.getBoundsArray(0, 5);
                    this.menuLayer.setSpriteOffset(2, this.params[0], this.params[1]);
                    this.menuStep++;
                }
                break;
            case 1:
                updateMenuSelection();
                break;
        }
    }

    /**
     * Handles input in the open menu. Touching a tab (hit areas 0 to 2) switches to it, and
     * touching a button (4 or 5) marks a back action. While held, the button under the pointer
     * shows highlight frame 21, and that frame decides which button fires.
     */
    public void updateMenuSelection() {
        boolean back = false;
        boolean changed = false;
        if (Actions.input.pressed[0]) {
            this.params[0] = Actions.input.getPointerX(0);
            this.params[1] = Actions.input.getPointerY(0);
            this.params[2] = 1;
            this.params[3] = 1;
            int choice = this.menuLayer.hitTestRect(0, this.params);
            switch (choice) {
                case 0:
                case 1:
                case 2:
                    if (this.selected != choice) {
                        this.selected = choice;
                        changed = true;
                    }
                    break;
                case 4:
                case 5:
                    back = true;
                    break;
            }
        }
        if (Actions.input.held[0]) {
            this.params[0] = Actions.input.getPointerX(0);
            this.params[1] = Actions.input.getPointerY(0);
            this.params[2] = 1;
            this.params[3] = 1;
            switch (this.menuLayer.hitTestRect(0, this.params)) {
                case 4:
                    this.menuLayer.setFrame(1, 21);
                    this.menuLayer.setFrame(2, 3);
                    break;
                case 5:
                    this.menuLayer.setFrame(1, 3);
                    this.menuLayer.setFrame(2, 21);
                    break;
                default:
                    this.menuLayer.setFrame(1, 3);
                    this.menuLayer.setFrame(2, 3);
                    break;
            }
        }
        if (changed) {
            // The menu frame is selected+1, which matches the frames layoutItemsA and B used for
            // their layouts. Only the title label is refreshed for the new tab.
            this.menuLayer.setFrame(0, this.selected + 1);
            this.params = this.menuLayer.getBoundsArray(0, this.selected);
            this.menuLabels.setItemStyled(0, textTable.get(menuTextIds[this.selected]),
                                     this.params[0], this.params[1],
                                     this.params[2], this.params[3]);
            // Tab 0 uses three menu sprites and labels with no row layer. Tabs 1 and 2 use one
            // sprite and one label each and show rowLayerA or rowLayerB.
            switch (this.selected) {
                case 0:
                    this.menuLayer.setCount(3);
                    this.menuLabels.setItemCount(3);
                    this.rowLayerA.setActive(false);
                    this.rowLayerB.setActive(false);
                    break;
                case 1:
                    this.menuLayer.setCount(1);
                    this.menuLabels.setItemCount(1);
                    this.rowLayerA.setActive(true);
                    this.rowLayerB.setActive(false);
                    break;
                case 2:
                    this.menuLayer.setCount(1);
                    this.menuLabels.setItemCount(1);
                    this.rowLayerA.setActive(false);
                    this.rowLayerB.setActive(true);
                    break;
            }
        } else if (back) {
            if (this.menuLayer.getFrame(1) == 21) {
                this.mainScene.setActive(true);
                this.levelPhase = 2;
                GameEngine.instance.startMusic();
            } else if (this.menuLayer.getFrame(2) == 21) {
                navigator.post((short) 10);
                GameEngine.instance.loadMusicIfChanged(0);
                GameEngine.instance.startMusic();
            }
        }
    }

    /**
     * Lets the player scroll the hint with keys 14 and 17. Confirming with choice 18 clears the
     * hint flag that buildUI chose, using the same priority order so the flag cleared matches the
     * text shown.
     */
    public void updateHintDialog() {
        int confirm = 0;
        if (navigator.wasPressed(14)) {
            this.hintDialog.scrollUp();
        } else if (navigator.wasPressed(17)) {
            this.hintDialog.scrollDown();
        }
        this.hintDialog.refresh();
        if (Actions.input.pressed[0]) {
            switch (this.hintDialog.getSelectedId()) {
                case 18:
                    confirm = 1;
                    break;
            }
        }
        if (confirm != 0) {
            if (GameProgress.walkHintOn) {
                GameProgress.walkHintOn = false;
            } else if (GameProgress.comboHintOn) {
                GameProgress.comboHintOn = false;
            } else if (GameProgress.goHintOn) {
                GameProgress.goHintOn = false;
            } else if (GameProgress.pauseHintOn) {
                GameProgress.pauseHintOn = false;
            }
            // Only a still-pending pauseHintOn rebuilds the dialog for the next hint. Otherwise
            // the dialog is closed and the HUD re-enabled, even if other hint flags are still set.
            if (!GameProgress.pauseHintOn) {
                this.hintDialog.setModal(false);
                this.hintDialog.setActive(false);
                this.mainScene.setActive(true);
            } else {
                buildUI();
            }
        }
    }

    /**
     * Waits for a touch on one of the two choices from phase 4. Id 22 posts navigator event 9 and
     * id 28 posts event 1.
     */
    public void updateDefeatDialog() {
        boolean back = false;
        boolean next = false;
        this.defeatDialog.refresh();
        if (Actions.input.pressed[0]) {
            switch (this.defeatDialog.getSelectedId()) {
                case 22:
                    next = true;
                    break;
                case 28:
                    back = true;
                    break;
            }
        }
        if (back) {
            navigator.post((short) 1);
        } else if (next) {
            navigator.post((short) 9);
        }
    }

    /**
     * Per-frame driver. Nothing runs while the base stage is transitioning, and while the pause
     * hint dialog is pending only that dialog runs. Otherwise actor animation and draw-order
     * refresh run, and then the current phase is handled.
     */
    public void update() {
        super.update();
        if (this.transitioning) {
            return;
        }
        if (this.hintDialog != null && GameProgress.pauseHintOn) {
            updateHintDialog();
            return;
        }
        // Actors read the frame duration from this shared static field.
        SceneBase.frameTime = this.frameTicks;
        if (this.levelPhase != 3 && this.levelPhase != 4) {
            if (this.actors != null) {
                for (int i = 0; i < this.actors.length; i++) {
                    // Only active actors in the player's group, the active segment, are animated.
                    // Nothing is animated while the menu or defeat dialog is up.
                    if (this.actors[i] != null && this.actors[i].getGroup() == this.player.getGroup() && this.actors[i].isActive()) {
                        this.actors[i].updateFrames();
                    }
                }
            }
            refreshDrawOrder();
        }
        switch (this.levelPhase) {
            case 0:
                // The first frame sets up the first segment's camera values and starts the music.
                this.levelPhase = 1;
                computeSegment();
                GameEngine.instance.startMusic();
                return;
            case 1:
                switch (this.step) {
                    case 0:
                        // Intro: the player's sprite 0 plays frame 5 for 1000 ms and then frame 1.
                        // Reaching frame 1 ends the intro and hands control to the player.
                        int[] seq = {5, 1};
                        int[] times = {1000, 100};
                        this.player.setFrameSeqs(0, seq, times);
                        this.step++;
                        return;
                    case 1:
                        if (this.player.getFrame(0) == 1) {
                            this.step++;
                            return;
                        }
                        return;
                    case 2:
                        this.player.resetFrameSeqs();
                        this.step = 0;
                        this.levelPhase = 2;
                        return;
                }
                return;
            case 2:
                // A defeated player switches to phase 4. Otherwise the steps are: 0 fight, 1 walk
                // to the segment end, 2 and 3 pan into the next segment, and 4 and 5 pan off the
                // final one.
                if (this.player.isDefeated()) {
                    this.levelPhase = 4;
                    this.step = 0;
                    return;
                } else {
                    switch (this.step) {
                        case 0:
                            scrollWorld();
                            spawnWave();
                            handleInput();
                            updateHealthBars();
                            return;
                        case 1:
                            scrollWorld();
                            handleInput();
                            // The segment ends when the player's right edge reaches its end
                            // coordinate. Any later segment leads to the pan at step 2, and the
                            // last segment leads to the exit at step 4.
                            if (this.player.getSpriteX(this.player.currentIndex) + this.player.getSpriteWidth(this.player.currentIndex) >= this.level.segmentEnds[SceneBase.currentId]) {
                                if (SceneBase.currentId + 1 < this.level.segmentCount) {
                                    this.step++;
                                } else {
                                    this.step = 4;
                                }
                            }
                            updateHealthBars();
                            return;
                        case 2:
                            this.mainScene.setFrame(0, 0);
                            scrollWorld();
                            this.elapsed = 0;
                            int[] seq = {5, 1};
                            int[] times = {1000, 100};
                            // View clamping is turned off so the player can move with the camera
                            // during the pan. It is turned back on at step 3.
                            this.player.setClampToView(false);
                            this.player.setFrameSeqs(this.player.currentIndex, seq, times);
                            this.step++;
                            return;
                        case 3:
                            this.elapsed += this.frameTicks;
                            // When 3000 ms have passed the next segment becomes active. The player
                            // and effects move to its group so update keeps animating them, its
                            // spawn budget is loaded when the table has an entry, and the camera
                            // and HUD are reset.
                            if (this.elapsed >= 3000) {
                                this.elapsed = 3000;
                                SceneBase.currentId++;
                                this.player.setGroup(SceneBase.currentId);
                                for (int i = 0; i < this.effects.length; i++) {
                                    this.effects[i].setGroup(SceneBase.currentId);
                                }
                                this.player.setClampToView(true);
                                if (SceneBase.currentId < this.level.segmentSpawns.length) {
                                    this.spawnsLeft = this.level.segmentSpawns[SceneBase.currentId];
                                }
                                this.segmentCleared = true;
                                this.step = 0;
                                computeSegment();
                                updateHealthBars();
                                return;
                            } else {
                                scrollWorldByTime();
                                return;
                            }
                        case 4:
                            this.mainScene.setFrame(0, 0);
                            this.elapsed = 0;
                            this.player.setClampToView(false);
                            // Clips both player sprites at the final segment's right end, so the
                            // player vanishes past that edge during the exit pan.
                            this.params[0] = 0;
                            this.params[1] = 0;
                            this.params[2] = this.level.segmentEnds[SceneBase.currentId];
                            this.params[3] = 640;
                            this.player.setClipRect(0, this.params);
                            this.player.setClipRect(1, this.params);
                            for (int i = 0; i < this.effects.length; i++) {
                                this.effects[i].setFrame(this.effects[i].currentIndex, 0);
                            }
                            this.step++;
                            this.mainScene.setActive(false);
                            return;
                        case 5:
                            // The exit pan runs at double speed. Once elapsed passes 3000 the
                            // current level is unlocked and navigator event 9 is posted.
                            if (this.elapsed > 3000) {
                                GameEngine.settings.unlockCurrent();
                                navigator.post((short) 9);
                                return;
                            } else {
                                this.elapsed += this.frameTicks * 2;
                                scrollWorldByTime();
                                return;
                            }
                    }
                    return;
                }
            case 3:
                updateMenu();
                return;
            case 4:
                switch (this.step) {
                    case 0:
                        // Pending input is cleared before the modal defeat dialog appears, so a
                        // touch still down can't pick a choice at once. The dialog shows the level
                        // as 1-based "world - stage". For example, selRow 1 and selCol 2 show "2 -
                        // 3".
                        Actions.input.clear();
                        this.mainScene.setActive(false);
                        this.defeatDialog = new Dialog();
                        this.defeatDialog.allocateItems(2);
                        this.defeatDialog.addStringItem(7, 0, 0);
                        this.defeatDialog.addItem(new StringBuffer(String.valueOf(GameProgress.selRow + 1)).append(" - ").append(GameProgress.selCol + 1).toString(), 0, 0);
                        this.defeatDialog.addItem(textTable.get(0), 0, 0);
                        this.defeatDialog.loadFrame(1);
                        int[] ids = {22, 28};
                        this.defeatDialog.setListSize(ids.length);
                        this.defeatDialog.setItemIds(ids);
                        this.defeatDialog.layout();
                        this.defeatDialog.setModal(true);
                        this.step++;
                        return;
                    case 1:
                        updateDefeatDialog();
                        return;
                    default:
                        return;
                }
            case 5:
                switch (this.step) {
                    case 0:
                        // Ending: selCol goes back to 0 and the victory pose plays for 5000 ms
                        // before the world counter advances.
                        this.timer = 0;
                        this.player.startVictoryPose();
                        GameProgress.selCol = 0;
                        this.step++;
                        return;
                    case 1:
                        this.timer += this.frameTicks;
                        if (this.timer >= 5000) {
                            this.step++;
                            return;
                        }
                        return;
                    case 2:
                        // Advancing past world 4 clamps the selection to the last level (4, 3),
                        // posts navigator event 1 and sets aboutRequested. Otherwise the new world
                        // is unlocked, event 11 is posted and music track 0 is reloaded.
                        if (++GameProgress.selRow > 4) {
                            GameProgress.selRow = 4;
                            GameProgress.selCol = 3;
                            navigator.post((short) 1);
                            GameProgress.aboutRequested = true;
                            return;
                        }
                        GameEngine.settings.unlockCurrent();
                        navigator.post((short) 11);
                        GameEngine.instance.loadMusicIfChanged(0);
                        GameEngine.instance.startMusic();
                        return;
                }
                return;
        }
    }
}
