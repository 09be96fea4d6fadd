package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;

public class ProbeTest {
    @Test
    public void runs() throws Exception {
        Emulator.start();
        for (int i = 0; i < 10; i++) {
            Emulator.sleep(1000);
            System.out.println("state " + Actions.I.state + " stage " + Actions.stage + " tr " + Actions.stage.transitioning);
            ImageIO.write(Emulator.screen(), "png", new File("/tmp/shot" + i + ".png"));
        }
    }
}
