/*
 * Answers the music prompt with row 0 on the way to the hub. It checks that music is on with track
 * 0, that the audio engine's active player reaches STARTED within five seconds, and that stopMusic
 * clears both the flag and the player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.media.Player;
import org.junit.Test;

public class MusicTest {
    /**
     * Reads the audio object's private activePlayer field through reflection; the test expects
     * null once music stops.
     */
    static Player playing() throws Exception {
        Field f = AudioPlayer.class.getDeclaredField("activePlayer");
        f.setAccessible(true);
        return (Player) f.get(GameHost.engine.audio);
    }

    @Test
    public void promptStartsTheTrackAndTheGameStopsIt() throws Exception {
        Emulator.startToHub(0);
        assertTrue(GameEngine.musicOn);
        assertEquals(0, GameEngine.musicId);
        // Any exception from reflection or from getState counts as not started, so polling
        // continues until the timeout.
        assertTrue("track started", Emulator.waitFor(() -> {
            try {
                return playing() != null && playing().getState() == Player.STARTED;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        GameEngine.instance.stopMusic();
        assertFalse(GameEngine.musicOn);
        assertEquals(null, playing());
    }
}
