/*
 * Opens scene 11 with row 1 chosen and closes the tutorial panel, which is read through
 * reflection. It then taps cells of the shop layer: moving a skill from form A to form B must flip
 * flags[7] and reach record 0 at once, the world-2 slot stays locked, and two more taps continue
 * into stage scene 9 with the row kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

public class LoadoutTest {
    @Test
    public void aSkillVariantIsSavedAtOnceAndContinueStartsTheStage() throws Exception {
        Emulator.startToHub(1);
        // The row is chosen before the scene opens, and the test later checks that entering the
        // stage kept it.
        GameProgress.selRow = 1;
        assertTrue(Emulator.open(11));
        Field hint = ShopScreen.class.getDeclaredField("textPanel");
        hint.setAccessible(true);
        Emulator.tap(((TextPanel) hint.get(Actions.stage)).getItemBounds()[0]);
        assertTrue(Emulator.waitFor(() -> !GameProgress.tutorialOn, 2000));

        SpriteLayer shop = Actions.stage.batch;
        assertTrue(GameProgress.flags[7][0]);
        Emulator.tap(shop, 0, 0);
        assertTrue("burst moved to form B", Emulator.waitFor(() -> GameProgress.flags[7][1], 2000));
        assertFalse(GameProgress.flags[7][0]);
        byte[] saved = GameHost.engine.loadBytes(0);
        assertEquals(58, saved.length);
        // Flag pairs start at byte 30, two bytes per row, so flags[7][1] is byte 30 + 14 + 1 = 45
        // of the 58.
        assertEquals("flags[7][1] saved", 1, saved[30 + 7 * 2 + 1]);

        Emulator.tap(shop, 0, 1);
        Emulator.sleep(300);
        assertTrue("slot 1 is locked in world 2", GameProgress.flags[8][1]);

        // Group 10 and then group 5 lead into the stage; only the scene 9 wait proves it.
        Emulator.tap(shop, 0, 10);
        Emulator.sleep(300);
        Emulator.tap(shop, 0, 5);
        assertTrue("continue into the stage", Emulator.scene(9));
        assertEquals(1, GameProgress.selRow);
    }
}
