package unnamed;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/** Starts GameMIDlet headless in MicroEmulator, in this JVM, and drives it as a player does. */
class Emulator {
    static DisplayAccess display;
    static DisplayComponent component;
    static Common common;

    static void start() {
        component = new NoUiDisplayComponent();
        final InputMethod inputMethod = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext() {
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        common = new Common(context);
        // Record stores live in memory, game classes come from this JVM's class loader, and the
        // 360x640 screen is the one the tap coordinates assume.
        common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--usesystemclassloader", "--resizableDevice", "360", "640", "unnamed.GameMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        launch();
    }

    /** Starts the MIDlet (again) in the running emulator; record stores stay. */
    static void launch() {
        // Cleared so the wait below sees the Actions.I of the new run, not one left from an
        // earlier launch.
        Actions.I = null;
        common.initMIDlet(true);
        waitFor(() -> MIDletBridge.getMIDletAccess() != null && Actions.I != null, 10000);
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
        return true;
    }

    /** Waits until the scene id runs and has finished loading. */
    static boolean scene(int id) {
        return waitFor(() -> Actions.I.state == id && Actions.stage != null && !Actions.stage.transitioning, 15000);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void tap(int x, int y) {
        display.pointerPressed(x, y);
        // The press is held across several 40 ms game frames so the game sees it down before the
        // release.
        sleep(100);
        display.pointerReleased(x, y);
        // Waits so the release is handled before the next step begins.
        sleep(150);
    }

    /** Taps the middle of a {x, y, w, h} rect of the 360x640 play area. */
    static void tap(int[] rect) {
        // The middle of {10, 20, 100, 30} is (60, 35).
        tap(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
    }

    /** Starts the game and picks the first language; the music prompt is answered with the row given. */
    static void startToHub(int musicRow) {
        start();
        scene(7);
        tap(Actions.stage.menu.getItemBounds()[0]);
        // The music prompt replaces the menu with a Dialog; tapping before it shows would hit the
        // language menu again.
        waitFor(() -> Actions.stage.menu instanceof Dialog, 5000);
        tap(Actions.stage.menu.getItemBounds()[musicRow]);
        scene(1);
    }

    /** Taps the middle of the rect of the given group on a sprite of a layer. */
    static void tap(SpriteLayer layer, int sprite, int group) {
        tap(layer.getBoundsArray(sprite, group));
    }

    /** Posts a scene id as the game's own screens do, and waits for it to load. */
    static boolean open(int id) {
        Actions.I.post((short) id);
        return scene(id);
    }

    /** Answers the hint dialogs a stage shows on its first run. */
    static void dismissHints(LevelScreen level) {
        // At most four hints, each waited on for up to 2 s; the loop ends at the first 2 s with no
        // active hint.
        for (int i = 0; i < 4 && waitFor(() -> level.hintDialog != null && level.hintDialog.isActive(), 2000); i++) {
            tap(level.hintDialog.getItemBounds()[0]);
        }
    }

    /** Walks to the nearest enemy of the segment and attacks it with A until done, the stage is left or lost. */
    static boolean fight(LevelScreen level, BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && Actions.stage == level && level.levelPhase != 4 && System.currentTimeMillis() < end) {
            CombatUnit p = level.player;
            // Only phase 2 takes input; in other phases the loop just waits.
            if (level.levelPhase != 2) {
                sleep(100);
                continue;
            }
            int px = p.getSpriteX(p.currentIndex), py = p.getSpriteY(p.currentIndex);
            Enemy target = null;
            int best = Integer.MAX_VALUE;
            for (Enemy e : level.enemies) {
                int f = e.getFrame(0);
                int d = Math.abs(e.getSpriteX(0) - px) + Math.abs(e.getSpriteY(0) - py);
                // Only enemies of the current segment count, and frames 0, 33 and 23..32 are
                // passed over.
                if (e.getGroup() == SceneBase.currentId && f != 0 && f != 33 && (f < 23 || f > 32) && d < best) {
                    best = d;
                    target = e;
                }
            }
            if (target == null) {
                // No target: walk right (key -4) for 300 ms and look again.
                key(-4, 300);
                continue;
            }
            int dx = target.getSpriteX(0) - px, dy = target.getSpriteY(0) - py;
            // Lines up within 18 px vertically first, then closes to within 50 px across; a key is
            // held 5 ms per px of dy, at most 250.
            if (Math.abs(dy) > 18) {
                key(dy < 0 ? -1 : -2, Math.min(250, Math.abs(dy) * 5));
            } else if (Math.abs(dx) > 50) {
                key(dx < 0 ? -3 : -4, Math.min(250, Math.abs(dx) * 4));
            } else {
                // Frame parity is taken as the facing; on a mismatch with the target's side a
                // short press turns the player, once its frame is below 7.
                if (dx < -8 == (p.getFrame(p.currentIndex) % 2 == 1)) {
                    waitFor(() -> p.getFrame(p.currentIndex) < 7, 1500);
                    key(dx < 0 ? -3 : -4, 60);
                }
                // Taps group 1 of sprite 8 in the main scene to attack.
                tap(level.mainScene, 8, 1);
            }
        }
        return done.getAsBoolean();
    }

    /** Walks the player with the arrow keys, across and then up or down, until its feet are near (x, y). */
    static boolean walkTo(LevelScreen screen, int x, int y) {
        CombatUnit p = screen.player;
        // At most 80 presses; false if the feet are still more than 12 px off on either axis.
        for (int i = 0; i < 80; i++) {
            int dx = x - p.getSpriteX(p.currentIndex), dy = y - p.getSpriteY(p.currentIndex);
            if (Math.abs(dx) <= 12 && Math.abs(dy) <= 12) {
                return true;
            }
            if (Math.abs(dx) > 12) {
                key(dx < 0 ? -3 : -4, Math.min(200, Math.abs(dx) * 4));
            } else {
                key(dy < 0 ? -1 : -2, Math.min(200, Math.abs(dy) * 5));
            }
        }
        return false;
    }

    static void key(int keyCode, long holdMs) {
        display.keyPressed(keyCode);
        sleep(holdMs);
        display.keyReleased(keyCode);
        // A gap after each release so the next press is seen as a new one.
        sleep(100);
    }

    static BufferedImage screen() {
        // The headless display draws into a J2SE image, so its pixels can be read as a
        // BufferedImage.
        return (BufferedImage) ((J2SEMutableImage) component.getDisplayImage()).getImage();
    }
}
