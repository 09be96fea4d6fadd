/*
 * Adds a touch zone that holds key 14 and checks a press, a drag, a release and the zone's
 * removal. It then checks that the left arrow key code -3 is held as key 15.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchTest {
    @Test
    public void touchRegionsKeysAndThePointerQueue() {
        Emulator.start();
        Emulator.scene(7);
        // The zone covers x 0 to 99 and y 500 to 599; the press at (50, 550) falls inside it.
        Actions.input.addTopZone(new int[] {0, 500, 100, 100, 0});
        Emulator.display.pointerPressed(50, 550);
        assertTrue("the zone holds key 14", Emulator.waitFor(() -> Actions.I.isHeld(14), 1000));
        assertTrue(Actions.input.held[0]);
        Emulator.display.pointerDragged(80, 580);
        Emulator.sleep(150);
        // After dragging from (50, 550) to (80, 580), getDragX(0) still reports the press x of 50,
        // while getDeltaY(0) is 580 - 550 = 30.
        assertEquals(50, Actions.input.getDragX(0));
        assertEquals(30, Actions.input.getDeltaY(0));
        Emulator.display.pointerReleased(80, 580);
        assertTrue("released", Emulator.waitFor(() -> !Actions.I.isHeld(14) && !Actions.input.held[0], 1000));
        // Once the regions are cleared, the same tap must hold nothing.
        Actions.input.clearRegions();
        Emulator.tap(50, 550);
        assertFalse("zone removed", Actions.I.isHeld(14));

        Emulator.display.keyPressed(-3);
        assertTrue("left arrow is key 15", Emulator.waitFor(() -> Actions.I.isHeld(15), 1000));
        Emulator.display.keyReleased(-3);
        assertTrue(Emulator.waitFor(() -> !Actions.I.isHeld(15), 1000));
    }
}
