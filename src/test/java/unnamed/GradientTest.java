/*
 * Paints an empty SpriteLayer whose background fades from black to red onto an off-screen 360x640
 * image, then samples one pixel column to check both ends, a steady rise and the midpoint. The
 * emulator is started first so the lcdui image calls have a device behind them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class GradientTest {
    /**
     * Copies the single pixel at x 10 of row y and keeps bits 16 to 23, the red byte of the packed
     * ARGB value; for example, 0xFF800000 gives 0x80.
     */
    static int red(Image img, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, 10, y, 1, 1);
        return px[0] >> 16 & 0xff;
    }

    @Test
    public void aLayerFadingBetweenTwoColoursIsDrawnAsADitheredGradient() {
        Emulator.start();
        SpriteLayer layer = new SpriteLayer();
        layer.allocate(0);
        layer.setVisible(true);
        layer.background = 0x000000;
        layer.backgroundTarget = 0xff0000;
        Image img = Image.createImage(360, 640);
        layer.paintLayer(img.getGraphics());
        assertEquals(0, red(img, 0));
        assertEquals(0xff, red(img, 639));
        int previous = 0;
        // Samples every 40th row, 16 in all; ">=" lets dithering leave two samples equal.
        for (int y = 0; y < 640; y += 40) {
            assertTrue("rises top to bottom", red(img, y) >= previous);
            previous = red(img, y);
        }
        // Row 320 is half way down, so red should sit within 7 of 0x80.
        assertTrue(Math.abs(red(img, 320) - 0x80) < 8);
    }
}
