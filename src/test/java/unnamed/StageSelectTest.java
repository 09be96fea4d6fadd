/*
 * Opens stage select, scene 10, and taps sprite 2 of its grid. Picking world 2, or stage 2 of
 * world 1, leaves the state at 10. Group 0 returns to the hub, and on a second visit stage 1 of
 * world 1 starts scene 9 with row and column 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageSelectTest {
    @Test
    public void lockedStagesAreRefusedOpenOnesPlayedAndBackLeadsToTheHub() {
        Emulator.startToHub(1);
        assertTrue(Emulator.open(10));
        SpriteLayer grid = Actions.stage.batch;
        // Group 2 picks world 2 and group 6 its first stage; a locked pick is refused and the
        // state stays 10.
        Emulator.tap(grid, 2, 2);
        Emulator.tap(grid, 2, 6);
        Emulator.sleep(300);
        assertEquals("world 2 is locked", 10, Actions.I.state);
        Emulator.tap(grid, 2, 1);
        Emulator.tap(grid, 2, 7);
        Emulator.sleep(300);
        assertEquals("stage 2 of world 1 is locked", 10, Actions.I.state);
        // Group 0 is the back cell.
        Emulator.tap(grid, 2, 0);
        assertTrue("back to the hub", Emulator.scene(1));

        assertTrue(Emulator.open(10));
        grid = Actions.stage.batch;
        Emulator.tap(grid, 2, 1);
        Emulator.tap(grid, 2, 6);
        assertTrue("stage 1 of world 1 starts", Emulator.scene(9));
        assertEquals(0, GameProgress.selRow);
        assertEquals(0, GameProgress.selCol);
    }
}
