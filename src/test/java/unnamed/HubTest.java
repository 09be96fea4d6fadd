/*
 * Plays the hub as a player would. It closes the hint, checks that a joystick drag and the arrow
 * keys move the player, then hits three toggles to turn music on, switch to the next string table
 * and open the about dialog, and finally walks into a fourth toggle's door to reach scene 10. The
 * hub field must be set before hit or toggle walking is used.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

public class HubTest {
    GameScreen hub;

    /**
     * Finds a toggle by reading the private mode field of each minion through reflection and
     * returns the first match; it throws AssertionError when no minion has that mode.
     */
    ToggleUnit toggle(int mode) throws Exception {
        Field f = ToggleUnit.class.getDeclaredField("mode");
        f.setAccessible(true);
        for (Minion m : SceneBase.minions) {
            if (f.getInt(m) == mode) {
                return (ToggleUnit) m;
            }
        }
        throw new AssertionError("no toggle of mode " + mode);
    }

    /** Walks along the free lane above the toggles to the right of one, faces it and hits it with A. */
    void hit(int mode) throws Exception {
        // r is {x, y, w, h}. The player first moves up or down to 40 px above the toggle, so it
        // walks across on a free lane, and then goes to 40 px right of the toggle, 20 px above its
        // bottom.
        int[] r = toggle(mode).getBoundsArray(0, 0);
        Emulator.walkTo(hub, hub.player.getSpriteX(0), r[1] - 40);
        assertTrue(Emulator.walkTo(hub, r[0] + r[2] + 40, r[1] + r[3] - 20));
        // A 60 ms left press turns the player to face the toggle, then sprite 8 group 1 of the
        // main scene is tapped as the A button.
        Emulator.key(-3, 60);
        Emulator.tap(hub.mainScene, 8, 1);
        Emulator.sleep(800);
    }

    @Test
    public void walkHitTheTogglesAndTakeTheDoors() throws Exception {
        Emulator.startToHub(1);
        hub = (GameScreen) Actions.stage;
        assertTrue("hint", GameProgress.hubHintOn);
        Emulator.tap(hub.menu.getItemBounds()[0]);
        assertTrue(Emulator.waitFor(() -> !GameProgress.hubHintOn, 2000));

        CombatUnit p = hub.player;
        int x = p.getSpriteX(0);
        // A press at (60, 250) dragged 60 px to the right and held for 500 ms acts as a joystick
        // push.
        Emulator.display.pointerPressed(60, 250);
        Emulator.sleep(50);
        Emulator.display.pointerDragged(120, 250);
        Emulator.sleep(500);
        Emulator.display.pointerReleased(120, 250);
        assertTrue("joystick walks right", p.getSpriteX(0) > x + 20);
        x = p.getSpriteX(0);
        Emulator.key(-3, 400);
        assertTrue("keys walk left", p.getSpriteX(0) < x - 20);

        hit(0);
        assertTrue("music on", Emulator.waitFor(() -> GameEngine.musicOn, 5000));
        hit(2);
        // The hub's own text table must be the same object as the engine's new one, so the hub's
        // text changes at once.
        assertEquals("next language", 0x5001, GameEngine.stringsId);
        assertEquals(GameEngine.strings, hub.textTable);
        hit(1);
        assertTrue("about", Emulator.waitFor(() -> hub.menu != null && hub.menu.enabled && GameProgress.aboutRequested, 2000));
        Emulator.tap(hub.menu.getItemBounds()[0]);
        assertTrue(Emulator.waitFor(() -> !GameProgress.aboutRequested, 2000));

        // The fourth toggle is the door; walking to 30 px left of its middle and holding right for
        // 1.5 s goes through it.
        int[] door = toggle(4).getBoundsArray(0, 0);
        Emulator.walkTo(hub, door[0] - 30, door[1] + door[3] / 2);
        Emulator.key(-4, 1500);
        assertTrue("start door opens stage select", Emulator.scene(10));
    }
}
