/*
 * Single-sprite animated actor that follows the player's animation. The mode, set with setMode,
 * picks which player frame starts it, the sprite frame it jumps to and how it moves on. Each
 * updateFrames reads the player's current frame; on a match the sprite jumps to a mode-specific
 * start and moves to player sprite 0's position. While getLoops() is non-zero it may run
 * updateActors; once it is zero the sprite steps on by two frames or drops back to frame 0.
 * tickCooldown counts cooldown down and calls onHit.
 */
package unnamed;

public class MenuNavigator extends SceneBase {
    private int mode;
    private int cooldown;

    public MenuNavigator() {
        this.allocate(1);
        this.addAnimSprite(4100, 4097, 0, 0, 0);
    }

    // Stores the mode and registers this actor under it
    public void setMode(int value) {
        this.mode = value;
        SceneBase.setLayer(this.mode, this);
    }

    /**
     * Modes 1 and 3 keep the parity of the current frame: mode 1 goes to 5 or 6 and mode 3 to 15
     * or 16, e.g. frame 12 in mode 3 gives 16; other modes do nothing.
     */
    protected void onHit() {
        switch (this.mode) {
            case 0:
            case 2:
            default:
                break;
            case 1:
                this.setFrame(0, (this.frames[0] - 1) % 2 + 5);
                break;
            case 3:
                this.setFrame(0, (this.frames[0] - 1) % 2 + 15);
        }
    }

    /**
     * elapsed is unused; once cooldown reaches zero, onHit runs on that tick and every later one,
     * since the count keeps falling until a start sets it again.
     */
    protected void tickCooldown(int elapsed) {
        --this.cooldown;
        if (this.cooldown <= 0) {
            this.onHit();
        }
    }

    // Runs the actions once this actor's group is current and the frame is past 2
    protected void updateActors() {
        if (SceneBase.currentId != this.group || this.frames[0] <= 2) return;
        this.processActions();
    }

    // Chooses the frame from the player's current frame and the sprite state
    public void updateFrames() {
        super.updateFrames();
        boolean atFirst = SceneBase.player.currentIndex == 0;
        int playerFrame = SceneBase.player.getFrame(SceneBase.player.currentIndex);
        // Parity is 0 for odd player frames and 1 for even ones, e.g. frame 38 gives 1, so mode 0
        // matches frame 38 and shows sprite frame 8.
        int parity = (playerFrame - 1) % 2;
        switch (this.mode) {
            case 0:
                if (atFirst && playerFrame == 37 + parity && this.frames[0] != 7 + parity) {
                    this.setFrame(0, parity + 7);
                    this.setSpriteOffset(0, SceneBase.player.getSpriteX(0), SceneBase.player.getSpriteY(0));
                    return;
                }

                if (this.animSprites[0].getLoops() != 0) {
                    this.updateActors();
                    return;
                }

                this.setFrame(0, 0);
                return;
            case 1:
                // Mode 1 only starts from frame 0. After the first animation it steps from 1 or 2
                // to 3 or 4, where actions run, then returns to 0.
                if (atFirst && playerFrame == 39 + parity && this.frames[0] == 0) {
                    this.cooldown = 5;
                    this.setFrame(0, 1 + parity);
                    this.setSpriteOffset(0, SceneBase.player.getSpriteX(0), SceneBase.player.getSpriteY(0));
                    return;
                }

                if (this.animSprites[0].getLoops() != 0) {
                    switch (this.frames[0]) {
                        case 3:
                        case 4:
                            this.updateActors();
                            return;
                        default:
                            return;
                    }
                }

                if (this.frames[0] < 3) {
                    this.setFrame(0, this.frames[0] + 2);
                    return;
                }

                this.setFrame(0, 0);
                return;
            case 2:
                if (atFirst && playerFrame == 35 + parity && this.frames[0] != 9 + parity) {
                    this.setFrame(0, parity + 9);
                    this.setSpriteOffset(0, SceneBase.player.getSpriteX(0), SceneBase.player.getSpriteY(0));
                    // Mode 2 refreshes the animation again right after jumping.
                    super.updateFrames();
                    return;
                }

                if (this.animSprites[0].getLoops() != 0) {
                    this.updateActors();
                    return;
                }

                this.setFrame(0, 0);
                return;
            case 3:
                // Mode 3 needs the player off index 0 and not already in stages 11-16; it runs
                // 11/12, then 13/14, then 15/16, then 0.
                if (!atFirst && playerFrame == 39 + parity && this.frames[0] != 11 + parity && this.frames[0] != 13 + parity && this.frames[0] != 15 + parity) {
                    this.cooldown = 10;
                    this.setFrame(0, parity + 11);
                    this.setSpriteOffset(0, SceneBase.player.getSpriteX(0), SceneBase.player.getSpriteY(0));
                    return;
                }

                if (this.animSprites[0].getLoops() != 0) {
                    this.updateActors();
                    return;
                }

                if (this.frames[0] < 13) {
                    this.setFrame(0, this.frames[0] + 2);
                    return;
                }

                if (this.frames[0] < 15) {
                    this.setFrame(0, this.frames[0] + 2);
                    return;
                }

                this.setFrame(0, 0);
                return;
            default:
                return;
        }
    }
}
