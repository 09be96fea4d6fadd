/*
 * Base for drawable items: paint draws through paintAt at offset 0,0 with transform 0, size and
 * shape queries are left to subclasses, and probe, collect and isValid report 0 unless overridden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Element {
    static Hitbox[] cache;

    protected Element() {
    }

    public void paint(Graphics graphics) {
        this.paintAt(graphics, 0, 0, 0);
    }

    public abstract void paintAt(Graphics graphics, int dx, int dy, int transform);

    public abstract int getWidth(int index);

    public abstract int getHeight(int index);

    public abstract int getShape();

    public int probe(int transform, int[] out, int group) {
        return 0;
    }

    public int collect(int transform, Hitbox[] out, int group) {
        return 0;
    }

    public int isValid() {
        return 0;
    }
}
