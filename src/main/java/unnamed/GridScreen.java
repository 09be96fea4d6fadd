/*
 * Builds and runs a selection screen of row entries and per-row column entries. loadStep does one
 * step per call, driven by subStep: 0, then 7 down to 3, then 8 to 17 for the ten entries, then 2
 * to tile the background grid and 1 to show both layers, ending at 0. handleTouch hit-tests the
 * pointer against group 2 of batch. It either changes the selected row or column and redraws
 * through refreshGrid, or on a press copies the selection to GameProgress and posts a screen id to
 * navigator. refreshGrid sets frames from GameProgress.unlocked and uses frame 16 for entries that
 * cannot be chosen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GridScreen extends Stage {
    private SpriteLayer grid;
    /**
     * Chosen row and column; -1 means none, and the column entries stay blank while selectedRow is
     * -1.
     */
    private int selectedRow;
    private int selectedCol;
    /**
     * Index from the last hit test: 0..5 are row entries (batch sprites 5..10), 6..9 are column
     * entries (sprites 11..14), and -1 is nothing.
     */
    private int selected;
    /**
     * 0 while the row list has focus and 1 while the column list has it; picks the highlight frame
     * in refreshGrid.
     */
    private int focusList;
    private final int minIndex = 0;
    private final int rowSlots = 6;
    /**
     * firstSlot + 1 is the hit index of the first column entry, so selectedCol = selected - 6;
     * colStart is 11, the frame of column entry 0.
     */
    private final int firstSlot = minIndex + 5;
    private final int colStart = minIndex + rowSlots * 2 - 1;
    private final int colSlots = 4;
    private final int colEnd = 11;

    public GridScreen() {
    }

    public void loadStep() {
        switch (this.subStep) {
            case 0:
                this.batch = new SpriteLayer();
                this.subStep = 7;
                this.batch.setBackground(10594738);
                this.batch.setVisible(true);
                // Fifteen sprites: sprite 0, two more fixed sprites, sprites 3 and 4 whose frames
                // show 18 plus the selected row and column, and the ten entries at 5..14.
                this.batch.allocate(15);
                break;
            case 1:
                this.refreshGrid();
                this.addItem(this.batch);
                this.addItem(this.grid);
                --this.subStep;
                break;
            case 2:
                Assets.load(3077, -1);
                this.params[0] = Assets.lastImageSlot();
                this.params[2] = Assets.images[this.params[0]][0].getWidth(0);
                this.params[3] = Assets.images[this.params[0]][0].getHeight(0);
                // Enough tiles to cover 360 wide and the part of 640 below sprite 0, plus one
                // extra each way for remainders; e.g. 64 by 64 tiles under a 100-high sprite 0
                // give 6 columns and 9 rows, so 55 slots.
                int columns = 360 / this.params[2] + 1;
                int rows = (640 - this.batch.getSpriteHeight(0)) / this.params[3] + 1;
                this.grid = new SpriteLayer();
                this.grid.allocate(rows * columns + 1);

                for(int column = 0; column < columns; ++column) {
                    for(int row = 0; row < rows; ++row) {
                        this.grid.appendSprite(3077);
                        this.grid.setSpriteOffset(this.grid.getCount() - 1, this.params[2] * column, this.batch.getSpriteHeight(0) + this.params[3] * row);
                    }
                }

                --this.subStep;
                break;
            case 3:
                this.params = this.batch.getBoundsArray(1, 1);
                this.batch.addSprite(2059, 2053, 18 + this.selectedCol, this.params[0], this.params[1]);
                this.subStep = 8;
                break;
            case 4:
                // The selection is reset before sprites 3 and 4 are added, so both start on frame
                // 17 (18 + -1).
                this.focusList = 0;
                this.selected = 1;
                this.selectedCol = -1;
                this.selectedRow = -1;
                this.params = this.batch.getBoundsArray(1, 0);
                this.batch.addSprite(2059, 2053, 18 + this.selectedRow, this.params[0], this.params[1]);
                --this.subStep;
                break;
            case 5:
                this.batch.addSprite(2059, 2053, 1, 180, this.batch.getSpriteY(0));
                --this.subStep;
                break;
            case 6:
                this.batch.addSprite(2059, 2053, 0, 180, 0);
                --this.subStep;
                break;
            case 7:
                this.batch.addSprite(2054, 2048, 0, 0, 0);
                this.batch.setSpriteOffset(0, 180, this.batch.getSpriteHeight(0) / 2);
                --this.subStep;
                break;
            default:
                // Entries 0..9 take their positions from bounds group 2; after the tenth entry,
                // subStep 18 wraps to 2 to build the grid.
                this.params = this.batch.getBoundsArray(2, this.subStep - 8);
                this.batch.addSprite(2059, 2053, 16, this.params[0], this.params[1]);
                ++this.subStep;
                if (this.subStep > 17) {
                    this.subStep = 2;
                }
        }

    }

    private void refreshGrid() {
        this.batch.setFrame(3, 18 + this.selectedRow);
        this.batch.setFrame(4, 18 + this.selectedCol);

        for(int slot = 0; slot < this.rowSlots; ++slot) {
            // Row entry 0 always shows frame 10; entry n shows frame 10 + n only when column 0 of
            // row n - 1 is unlocked.
            if (slot == 0) {
                this.batch.setFrame(5 + slot, slot + this.colStart - 1);
            } else if (GameProgress.unlocked[slot - 1][0]) {
                this.batch.setFrame(5 + slot, slot + this.colStart - 1);
            } else {
                this.batch.setFrame(5 + slot, 16);
            }
        }

        for(int slot = 0; slot < this.colSlots; ++slot) {
            if (this.selectedRow == -1) {
                this.batch.setFrame(11 + slot, 16);
            } else if (GameProgress.unlocked[this.selectedRow][slot]) {
                this.batch.setFrame(11 + slot, slot + this.colStart);
            } else {
                this.batch.setFrame(11 + slot, 16);
            }
        }

        // While the pointer is held the touched entry gets a highlight frame, e.g. selected 2 with
        // row focus gives sprite 7 frame 5; once released, the next refresh drops it.
        if (Actions.input.held[0]) {
            if (this.focusList == 0) {
                this.batch.setFrame(5 + this.selected, 4 + this.selected - 1);
            } else {
                this.batch.setFrame(5 + this.selected, -2 + this.selected);
            }
        }

    }

    public void paint(Graphics graphics) {
    }

    public void prepareStep() {
    }

    public void buildUI() {
    }

    // A touch opens the chosen entry; a drag only moves the highlight
    public void handleTouch() {
        if (Actions.input.pressed[0]) {
            // params doubles as a 1 by 1 rectangle at the pointer for the hit test.
            this.params[0] = Actions.input.getPointerX(0);
            this.params[1] = Actions.input.getPointerY(0);
            this.params[2] = 1;
            this.params[3] = 1;
            this.selected = this.batch.hitTestRect(2, this.params);
            if (this.selected != -1) {
                if (this.selected < this.rowSlots) {
                    // On a press, entry 0 posts id 1 and other row entries only move focus to the
                    // column list; a non-blank column entry stores the selection and posts 9 for
                    // row 0, 11 otherwise.
                    if (this.selected == 0) {
                        this.navigator.post((short)1);
                    } else {
                        this.focusList = 1;
                        this.refreshGrid();
                    }
                } else if (this.batch.getFrame(5 + this.selected) != 16) {
                    this.selectedCol = this.selected - (this.firstSlot + 1);
                    GameProgress.selRow = this.selectedRow;
                    GameProgress.selCol = this.selectedCol;
                    if (this.selectedRow == 0) {
                        this.navigator.post((short)9);
                    } else {
                        this.navigator.post((short)11);
                    }
                }
            }
        } else if (Actions.input.held[0]) {
            this.params[0] = Actions.input.getPointerX(0);
            this.params[1] = Actions.input.getPointerY(0);
            this.params[2] = 1;
            this.params[3] = 1;
            this.selected = this.batch.hitTestRect(2, this.params);
            if (this.selected != -1) {
                if (this.selected < this.rowSlots) {
                    if (this.batch.getFrame(5 + this.selected) != 16) {
                        this.focusList = 0;
                        // Entry n selects row n - 1, so entry 0 selects row -1 and clears the
                        // column.
                        this.selectedRow = this.selected - 1;
                        if (this.selected == 0) {
                            this.selectedCol = -1;
                        } else {
                            this.selectedCol = 0;
                        }

                        this.refreshGrid();
                    }
                } else if (this.batch.getFrame(5 + this.selected) != 16) {
                    this.focusList = 1;
                    this.selectedCol = this.selected - (this.firstSlot + 1);
                    this.refreshGrid();
                }
            }
        } else {
            this.refreshGrid();
        }

    }

    public void update() {
        super.update();
        // Touch is ignored during a transition.
        if (!this.transitioning) {
            this.handleTouch();
        }

    }
}
