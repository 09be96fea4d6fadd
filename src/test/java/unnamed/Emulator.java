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
        common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--usesystemclassloader", "--resizableDevice", "360", "640", "unnamed.GameMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        launch();
    }

    /** Starts the MIDlet (again) in the running emulator; record stores stay. */
    static void launch() {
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
        sleep(100);
        display.pointerReleased(x, y);
        sleep(150);
    }

    /** Taps the middle of a {x, y, w, h} rect of the 360x640 play area. */
    static void tap(int[] rect) {
        tap(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
    }

    /** Starts the game and picks the first language; the music prompt is answered with the row given. */
    static void startToHub(int musicRow) {
        start();
        scene(7);
        tap(Actions.stage.menu.getItemBounds()[0]);
        waitFor(() -> Actions.stage.menu instanceof Dialog, 5000);
        tap(Actions.stage.menu.getItemBounds()[musicRow]);
        scene(1);
    }

    static void key(int keyCode, long holdMs) {
        display.keyPressed(keyCode);
        sleep(holdMs);
        display.keyReleased(keyCode);
        sleep(100);
    }

    static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) component.getDisplayImage()).getImage();
    }
}
