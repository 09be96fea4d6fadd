/*
 * Builds the game host on first start, shows it and runs it on its own thread; pause and destroy
 * are passed on to it.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private GameHost host;

    protected void startApp() {
        // startApp runs again on each resume, so this check keeps one host and one thread.
        if (host == null) {
            host = new GameHost(this);
            Display.getDisplay(this).setCurrent(host);
            new Thread(host).start();
        }
    }

    protected void pauseApp() {
        host.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        host.quit();
    }
}
