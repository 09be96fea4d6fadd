package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scene manager: opens the Stage for each scene id posted to it (between frames), updates
 * and paints it, and holds the input of the frame: the pointer (input) and the keys 14 up,
 * 15 left, 16 right, 17 down, fed by the canvas and by the touch regions.
 */
public class Actions {
    public static Actions I;
    public static Stage stage;
    public static InputFlags input;
    public int state;
    private int next = -1;
    private final boolean[] held = new boolean[18];
    private final boolean[] pressedNow = new boolean[18];
    private final boolean[] pressedNext = new boolean[18];

    public Actions() {
        I = this;
        input = new InputFlags();
        open(0);
    }

    public void post(short id) {
        next = id;
    }

    // 0 is the start; 7 the language list; 1 the hub; 10 stage select; 11 the loadout; 9 a stage
    private void open(int id) {
        next = -1;
        if (stage != null) {
            stage.release();
        }
        input.clear();
        SpriteRegistry.removeType((byte) 0);
        Stage opened = id == 7 ? new MenuStage(7) : id == 1 ? new GameScreen() : id == 10 ? new GridScreen()
                : id == 11 ? new ShopScreen() : id == 9 ? new LevelScreen() : (Stage) new TitleScreen();
        opened.setTransitioning(true);
        stage = opened;
        state = id;
        GameEngine.needsRedraw = true;
    }

    public void update() {
        for (int k = 0; k < held.length; k++) {
            pressedNow[k] = pressedNext[k];
            pressedNext[k] = false;
        }
        input.pressed[0] = false;
        while (SoundMixer.popEvent()) {
            byte type = SoundMixer.getEventType();
            int x = SoundMixer.getEventX();
            int y = SoundMixer.getEventY();
            SpriteRegistry.update(SoundMixer.getEventId(), x, y, type != 3, type != 2, null);
            input.onPointer(type, x - GameHost.engine.getOriginX(), y - GameHost.engine.getOriginY());
        }
        SpriteRegistry.commit();
        if (next >= 0) {
            open(next);
        }
        stage.update();
    }

    public void paint(Graphics g) {
        stage.render(g);
    }

    public void keyPressed(int code) {
        if (code >= 0 && code < held.length) {
            held[code] = true;
            pressedNext[code] = true;
        }
    }

    public void keyReleased(int code) {
        if (code >= 0 && code < held.length) {
            held[code] = false;
        }
    }

    // the key went down since the last frame
    public boolean wasPressed(int code) {
        return pressedNow[code];
    }

    public boolean isHeld(int code) {
        return held[code];
    }

    public void pause() {
        input.clear();
        SpriteRegistry.reset();
        for (int k = 0; k < held.length; k++) {
            held[k] = false;
        }
    }

    public void resume() {
        stage.lastTimeMs = System.currentTimeMillis();
    }

    public void release() {
        stage.release();
        stage = null;
    }
}
