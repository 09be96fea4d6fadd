package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DefeatTest {
    /** Fights with one hit point left until the defeat dialog shows. */
    static LevelScreen lose() {
        LevelScreen level = (LevelScreen) Actions.stage;
        Emulator.dismissHints(level);
        // With one hit point the fight is expected to end in a defeat within its time limit.
        level.player.health = 1;
        Emulator.fight(level, () -> level.defeatDialog != null, 90000);
        // fight stops at the defeat itself; the dialog is built on the next frame
        assertTrue("defeated", Emulator.waitFor(() -> level.defeatDialog != null, 2000));
        return level;
    }

    @Test
    public void defeatOffersRetryAndTheHub() {
        Emulator.startToHub(1);
        assertTrue(Emulator.open(9));
        LevelScreen first = lose();
        // Item 0 is retry and item 1 leads back to the hub, as the checks after each tap show.
        Emulator.tap(first.defeatDialog.getItemBounds()[0]);
        assertTrue("retry", Emulator.waitFor(() -> Actions.stage != first, 3000) && Emulator.scene(9));
        assertEquals(0, GameProgress.selCol);
        LevelScreen second = lose();
        // Retry builds a new LevelScreen instead of reusing the first.
        assertNotSame(first, second);
        Emulator.tap(second.defeatDialog.getItemBounds()[1]);
        assertTrue("back to the hub", Emulator.scene(1));
    }
}
