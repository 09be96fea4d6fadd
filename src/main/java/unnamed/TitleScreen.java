/*
 * Builds a one-slot, visible, white SpriteLayer holding an animated sprite centred on the 360 by
 * 640 screen. Once elapsedTicks reaches 3000 it sets strings and font and posts action 7.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TitleScreen extends Stage {
    private boolean ready = false;

    public void loadStep() {
        batch = new SpriteLayer();
        batch.setBackground(0xffffff);
        batch.setVisible(true);
        batch.allocate(1);
        batch.addAnimSprite(1026, 1024, 0, 0, 0);
        batch.setSpriteOffset(0, (360 - batch.getSpriteWidth(0)) / 2, (640 - batch.getSpriteHeight(0)) / 2);
        addItem(batch);
    }

    public void paint(Graphics g) {
    }

    public void prepareStep() {
    }

    public void buildUI() {
    }

    public void update() {
        super.update();
        // This runs on every update inside the 3000 to 4999 window, not just once, so the post can
        // repeat.
        if (elapsedTicks >= 3000 && elapsedTicks < 5000) {
            GameEngine.instance.setStrings(20480);
            GameEngine.instance.setFont(1);
            Actions.I.post((short) 7);
        }
    }
}
