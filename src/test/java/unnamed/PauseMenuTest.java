/*
 * Opens stage scene 9 and waits for play, phase 2. Sprite 2 of the main scene pauses the game. In
 * the pause menu, groups 1 and 2 each show one form's move row, group 0 hides them, group 4
 * resumes, and group 5 quits to stage select, scene 10.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {
    LevelScreen level;

    /**
     * A paused stage has levelPhase 3 and menuStep 1; the menu layer takes input while the main
     * scene is inactive.
     */
    void pause() {
        Emulator.tap(level.mainScene, 2, 0);
        assertTrue("pause menu", Emulator.waitFor(() -> level.levelPhase == 3 && level.menuStep == 1, 3000));
        assertTrue(level.menuLayer.isActive());
        assertFalse(level.mainScene.isActive());
    }

    @Test
    public void resumeMoveListsAndQuitToStageSelect() {
        Emulator.startToHub(1);
        assertTrue(Emulator.open(9));
        level = (LevelScreen) Actions.stage;
        Emulator.dismissHints(level);
        assertTrue(Emulator.waitFor(() -> level.levelPhase == 2, 5000));
        pause();
        // Only one move row is active at a time, and picking form B must hide form A's row.
        Emulator.tap(level.menuLayer, 0, 1);
        assertTrue("form A moves", Emulator.waitFor(() -> level.rowLayerA.isActive() && !level.rowLayerB.isActive(), 2000));
        Emulator.tap(level.menuLayer, 0, 2);
        assertTrue("form B moves", Emulator.waitFor(() -> level.rowLayerB.isActive() && !level.rowLayerA.isActive(), 2000));
        Emulator.tap(level.menuLayer, 0, 0);
        assertTrue(Emulator.waitFor(() -> !level.rowLayerB.isActive(), 2000));
        // Resuming needs both phase 2 and an active main scene, not only a closed menu.
        Emulator.tap(level.menuLayer, 0, 4);
        assertTrue("resumed", Emulator.waitFor(() -> level.levelPhase == 2 && level.mainScene.isActive(), 2000));
        pause();
        Emulator.tap(level.menuLayer, 0, 5);
        assertTrue("quit to stage select", Emulator.scene(10));
    }
}
