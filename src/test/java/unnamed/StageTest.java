/*
 * Clears the first stage with the emulator's auto-fighter: first until the segment id passes 0,
 * then until the stage screen is replaced. The next stage must load with column 1 selected,
 * unlocked, and written to record 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageTest {
    @Test
    public void clearingAStageUnlocksAndSavesTheNext() {
        Emulator.startToHub(1);
        assertTrue(Emulator.open(9));
        LevelScreen level = (LevelScreen) Actions.stage;
        Emulator.dismissHints(level);
        // The first segment is cleared before the stage as a whole, so each wait gets its own
        // timeout.
        assertTrue("first segment cleared", Emulator.fight(level, () -> SceneBase.currentId > 0, 120000));
        assertTrue("stage left", Emulator.fight(level, () -> Actions.stage != level, 180000));
        assertTrue(Emulator.scene(9));
        assertEquals(1, GameProgress.selCol);
        assertTrue(GameProgress.unlocked[0][1]);
        // Byte 1 of the save is unlocked[0][1], since unlocked rows take 6 bytes from byte 0.
        assertEquals("saved", 1, GameHost.engine.loadBytes(0)[1]);
    }
}
