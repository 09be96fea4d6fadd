/*
 * Interface for filling a rectangle with a gradient between two colours.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Painter {
    void fillGradient(Graphics g, int x, int y, int width, int height, int startColor, int endColor);
}
