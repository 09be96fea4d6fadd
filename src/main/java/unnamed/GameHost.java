/*
 * Runs the frame loop: each pass measures the elapsed time, has GameEngine update, repaints and
 * waits for the paint, runs the audio player, then sleeps out the rest of about 40 ms. Device keys
 * become scene key codes for Actions.I, and pointer events are queued in SoundMixer for
 * Actions.update to drain. Save slots are records in the store named save, and loadMap reads a map
 * resource bit by bit into GameEngine.map.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas and frame loop: input from the device, the save slot, the level-map
 * bitstream and the small static helpers the game calls.
 */
public class GameHost extends Canvas implements Runnable {
    public static GameHost engine;
    /**
     * readBoolean takes the byte at readOffset and advances it, so the caller sets the buffer and
     * offset first; any nonzero byte reads as true. writeBoolean mirrors this with 1 or 0.
     */
    public static byte[] readBuffer;
    public static int readOffset;
    public static byte[] writeBuffer;
    public static int writeOffset;
    private static int frameMs;

    public AudioPlayer audio;
    public boolean soundOn = true;
    public boolean soundOverride;
    public boolean soundOverrideOn;

    private final MIDlet midlet;
    private volatile boolean running = true;
    private boolean paused;
    private int originX;
    private int originY;
    private byte[] mapBytes;
    private int mapBit;

    public GameHost(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        engine = this;
        SoundMixer.initialize();
        SoundMixer.setEnabled(true);
        new GameEngine(this);
        SpriteRegistry.init();
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // Capped so that a long stall counts as one 100 ms step: a 3000 ms gap gives frameMs
            // 100.
            frameMs = (int) Math.min(now - last, 100);
            last = now;
            // last advances even while paused, so the first frame after resuming sees one normal
            // gap, not the whole pause.
            if (!paused) {
                GameEngine.instance.update();
                repaint();
                serviceRepaints();
                if (audio != null) {
                    audio.run();
                }
            }
            // Fills out a frame of about 40 ms: work that took 15 ms leaves a 25 ms sleep, and
            // work of 39 ms or more still sleeps 1 ms.
            delay((int) Math.max(1, 40 - (System.currentTimeMillis() - now)));
        }
    }

    protected void paint(Graphics g) {
        if (GameEngine.instance != null) {
            GameEngine.instance.render(g);
        }
    }

    protected void keyPressed(int keyCode) {
        byte code = gameKey(keyCode);
        // Soft keys (code 0) go to handleBack rather than to Actions. Unmapped keys arrive as -1,
        // which Actions.keyPressed drops as out of range.
        if (code == 0) {
            GameEngine.instance.handleBack();
        } else {
            pressKey(code);
        }
    }

    protected void keyReleased(int keyCode) {
        releaseKey(gameKey(keyCode));
    }

    // the scenes ask for 14 up, 15 left, 16 right, 17 down; 0 stands for a soft key (back/pause)
    private byte gameKey(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            return 0;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return -1;
        }
        return (byte) (action == UP ? 14 : action == LEFT ? 15 : action == RIGHT ? 16 : action == DOWN ? 17 : -1);
    }

    public void pressKey(byte code) {
        if (Actions.I != null) {
            Actions.I.keyPressed(code);
        }
    }

    public void releaseKey(byte code) {
        if (Actions.I != null) {
            Actions.I.keyReleased(code);
        }
    }

    protected void pointerPressed(int x, int y) {
        // Pointer 0 with type 1 for press, 2 for drag and 3 for release, the codes
        // InputFlags.onPointer takes once Actions.update pops the event.
        SoundMixer.queuePointerEvent((byte) 0, x, y, (byte) 1, System.currentTimeMillis());
    }

    protected void pointerDragged(int x, int y) {
        SoundMixer.queuePointerEvent((byte) 0, x, y, (byte) 2, System.currentTimeMillis());
    }

    protected void pointerReleased(int x, int y) {
        SoundMixer.queuePointerEvent((byte) 0, x, y, (byte) 3, System.currentTimeMillis());
    }

    protected void hideNotify() {
        // The paused flag keeps repeated hide notifications from pausing twice, and showNotify
        // acts only after a real pause, then calls handleBack as a soft key would.
        if (!paused && GameEngine.instance != null) {
            paused = true;
            GameEngine.instance.pause();
            GameEngine.instance.pauseMusic();
            SoundMixer.releaseActivePointers();
            SpriteRegistry.reset();
        }
    }

    protected void showNotify() {
        if (paused) {
            paused = false;
            GameEngine.instance.resume();
            GameEngine.needsRedraw = true;
            GameEngine.instance.handleBack();
        }
    }

    protected void sizeChanged(int w, int h) {
        GameEngine.needsRedraw = true;
        SoundMixer.setClipRect(0, 0, -1, -1);
    }

    public static void changeState(int state) {
        if (state == 3) {
            engine.quit();
        }
    }

    void quit() {
        if (running) {
            running = false;
            if (GameEngine.instance != null) {
                GameEngine.instance.shutdownMusic();
            }
            GameEngine.destroy();
            midlet.notifyDestroyed();
        }
    }

    public static int frameDelta() {
        return frameMs;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Keeps the low 8 bits of each char: 'A' becomes 0x41, and a char above 0xFF loses its high
     * byte.
     */
    public static byte[] bytesOf(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) s.charAt(i);
        }
        return b;
    }

    public static boolean readBoolean() {
        return readBuffer[readOffset++] != 0;
    }

    public static void writeBoolean(boolean b) {
        writeBuffer[writeOffset++] = (byte) (b ? 1 : 0);
    }

    public static void readPixels(Image img, int[] px, int off, int scan, int x, int y, int w, int h) {
        img.getRGB(px, off, scan, x, y, w, h);
    }

    public static void drawPixels(Graphics g, int[] px, int off, int scan, int x, int y, int w, int h, boolean alpha) {
        g.drawRGB(px, off, scan, x, y, w, h, alpha);
    }

    public Image createBuffer(int w, int h, boolean alpha, int fill) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        return img;
    }

    /**
     * Actions.update subtracts this origin from pointer positions, so scenes get coordinates
     * relative to it; SpriteRegistry receives the same offset.
     */
    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
        SpriteRegistry.setOffset(x, y);
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public void drawOverlay(Graphics g) {
    }

    public void refreshSettings(boolean force) {
    }

    // record 1 of the store holds save slot 0
    public byte[] loadBytes(int slot) {
        try {
            RecordStore rs = RecordStore.openRecordStore("save", true);
            // Slot 2 in a store of 2 records gives null. An exception skips the close and also
            // yields null.
            byte[] data = rs.getNumRecords() > slot ? rs.getRecord(slot + 1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public void writeSlot(int slot, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore("save", true);
            try {
                // Overwrites record slot + 1 when the store already has more than slot records,
                // else appends a new one. The store is closed even when the write throws, and
                // failures are swallowed.
                if (rs.getNumRecords() > slot) {
                    rs.setRecord(slot + 1, data, 0, data.length);
                } else {
                    rs.addRecord(data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    // reads a level map (its layout is described at the top of Dimensions) into GameEngine.map
    public void loadMap(int id) {
        MapLoader map = GameEngine.map;
        // resourceBytes drops the kind byte, so bit 0 is the first bit after it.
        mapBytes = Dimensions.resourceBytes(id);
        mapBit = 0;
        map.setTileset(readBits(16), readBits(16), readBits(16), readBits(16), readBits(16), readBits(16), readBits(16));
        map.setGrid(readBits(16), readBits(16));
        for (int row = 0; row < map.rows; row++) {
            for (int col = 0; col < map.columns; col++) {
                map.setCell(col, row, readBits(16));
            }
        }
        map.readVariant(0);
        // Tag 255 ends the groups; the x and y of each record are read here and passed to
        // readRecord.
        for (int tag = readBits(8); tag != 255; tag = readBits(8)) {
            int count = readBits(16);
            map.readHeader(tag, count);
            for (int i = 0; i < count; i++) {
                map.readRecord(tag, readBits(16), readBits(16));
            }
        }
        // Drops the bytes once the map is read; readBits needs them, so it cannot be called after
        // this.
        mapBytes = null;
    }

    // the next n bits of the map, most significant first
    public int readBits(int n) {
        int v = 0;
        for (int i = 0; i < n; i++, mapBit++) {
            // mapBit >> 3 picks the byte and 7 - (mapBit & 7) the bit in it, so a read can cross
            // bytes. Starting at bit 0 of 0xA0, readBits(3) yields 1, 0, 1, which is 5.
            v = v << 1 | (mapBytes[mapBit >> 3] >> (7 - (mapBit & 7)) & 1);
        }
        return v;
    }
}
