/*
 * Changes progress in memory and quits through the hub's left exit. It then nulls the static
 * arrays and relaunches the MIDlet in the same emulator, whose memory record store keeps its data,
 * so the asserted values can only come from the saved record.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressTest {
    @Test
    public void progressIsReadBackAfterQuittingThroughTheExitDoor() throws Exception {
        Emulator.startToHub(1);
        GameScreen hub = (GameScreen) Actions.stage;
        Emulator.tap(hub.menu.getItemBounds()[0]);
        // With selCol 2, unlockCurrent is expected to set unlocked[0][2], and applyChoice(3, 1,
        // -1) to leave flags[11][1] set and flags[11][0] clear.
        GameProgress.selCol = 2;
        GameEngine.settings.unlockCurrent();
        GameEngine.settings.applyChoice(3, 1, -1);

        // From (70, 320), holding left for a second walks into the exit, which raises the quit
        // prompt.
        Emulator.walkTo(hub, 70, 320);
        Emulator.key(-3, 1000);
        assertTrue("quit prompt", Emulator.waitFor(() -> GameProgress.quitRequested && hub.menu.enabled, 3000));
        Emulator.tap(hub.menu.getItemBounds()[0]);
        assertTrue("quit", Emulator.waitFor(() -> GameEngine.canvas == null, 3000));

        // The arrays are nulled so that the assertions below can only pass if launch rebuilds them
        // from the save.
        GameProgress.unlocked = null;
        GameProgress.flags = null;
        Emulator.launch();
        assertTrue(GameProgress.unlocked[0][2]);
        assertFalse(GameProgress.unlocked[0][1]);
        assertTrue(GameProgress.flags[11][1]);
        assertFalse(GameProgress.flags[11][0]);
    }
}
