/*
 * Follows a first run from state 0. The language list at scene 7 offers five entries. The second
 * entry loads string table 0x5001, which the prompt screen shares. Row 1 answers the music dialog,
 * a title card with no menu keeps state 7, and the hub, scene 1, follows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleThenLanguageMusicPromptTitleCardAndHub() {
        Emulator.start();
        assertEquals(0, Actions.I.state);
        assertTrue("language list", Emulator.scene(7));
        int[][] languages = Actions.stage.menu.getItemBounds();
        assertEquals(5, languages.length);
        Emulator.tap(languages[1]);
        assertTrue("music prompt", Emulator.waitFor(() -> Actions.stage.menu instanceof Dialog, 5000));
        assertEquals(0x5001, GameEngine.stringsId);
        // Entry 9 must match, so the screen's table was swapped along with the engine's.
        assertEquals(GameEngine.strings.get(9), Actions.stage.textTable.get(9));
        Emulator.tap(Actions.stage.menu.getItemBounds()[1]);
        assertTrue("title card", Emulator.waitFor(() -> Actions.stage.menu == null, 5000));
        assertEquals(7, Actions.I.state);
        assertTrue("hub", Emulator.scene(1));
    }
}
