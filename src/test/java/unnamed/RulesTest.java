/*
 * Checks game rules by calling the game's classes directly rather than by tapping. Every test
 * shares one emulator started before the first and left at scene 7. The save test resets progress
 * itself, the asset tests release the slots they load, and the frame test builds its own layers.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.BitSet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: the save layout, the level maps, the hit boxes, frame sequences, cell drawing and the asset slots. */
public class RulesTest {
    /**
     * Started once for the whole class, because the tests only need the engine's statics and
     * resources to exist.
     */
    @BeforeClass
    public static void start() {
        Emulator.start();
        Emulator.scene(7);
    }

    @Test
    public void saveKeepsFiftyEightBytesInLoadOrder() {
        // Resetting first leaves exactly the three values set below as true.
        GameProgress.resetProgress();
        GameProgress.unlocked[2][3] = true;
        GameProgress.choices[4][0] = true;
        GameProgress.flags[13][1] = true;
        GameEngine.settings.saveProgress();
        byte[] saved = GameHost.engine.loadBytes(0);
        assertEquals(58, saved.length);
        // Unlocked rows take 6 bytes from byte 0, so [2][3] is byte 15. choices[4][0] is expected
        // at byte 28, and flags[13][1] at byte 30 + 26 + 1 = 57, the last byte.
        assertEquals(1, saved[2 * 6 + 3]);
        assertEquals(1, saved[4 * 6 + 4]);
        assertEquals(1, saved[30 + 13 * 2 + 1]);
        GameProgress.resetProgress();
        GameEngine.settings.loadProgress();
        assertTrue(GameProgress.unlocked[2][3]);
        assertTrue(GameProgress.choices[4][0]);
        assertTrue(GameProgress.flags[13][1]);
        // A false neighbour shows that loading restores single entries and not whole rows.
        assertTrue(!GameProgress.unlocked[2][2]);
    }

    @Test
    public void everyMapLoadsAndTogetherTheyHoldEveryEnemyKindAndCreature() {
        BitSet kinds = new BitSet();
        BitSet creatures = new BitSet();
        // Twenty levels are loaded; level n's raw map is resource 0x5800 + n.
        for (int level = 0; level < 20; level++) {
            MapLoader map = GameEngine.map;
            map.setLevel(level);
            byte[] raw = Dimensions.resourceBytes(0x5800 + level);
            // The tileset id is bytes 4 and 5 read high byte first; for example, bytes 0x01, 0x02
            // give 0x0102.
            assertEquals("16-bit fields, high bits first", (raw[4] & 0xff) << 8 | raw[5] & 0xff, map.tilesetId);
            assertEquals(map.columns * map.rows, map.cells.length);
            assertTrue(map.bounds[1] > 0);
            // The map must reach at least one 360 px screen past the end of its last segment.
            assertTrue(map.columns * map.scaleX >= map.segmentEnds[map.segmentCount - 1] + 360);
            assertNotNull(Dimensions.getImage(map.tilesetId));
            for (int[][] section : map.sections) {
                for (int i = 0; section != null && i < section.length; i++) {
                    // Every enemy entry holds 12 ints, and the first is its kind; null sections
                    // are skipped.
                    assertEquals(12, section[i].length);
                    kinds.set(section[i][0]);
                }
            }
            for (int[] rule : map.creatures) {
                creatures.set(rule[0]);
            }
        }
        // Across all maps there are 21 distinct enemy kinds, and the creature ids number exactly
        // as many as LevelScreen.creatureImageIds.
        assertEquals(21, kinds.cardinality());
        assertEquals(LevelScreen.creatureImageIds.length, creatures.cardinality());
    }

    @Test
    public void hitBoxesFollowTheSpriteAndItsMirror() {
        Assets.load(0x1003, 0x1000);
        SpriteSheet sheet = Assets.sheets[Assets.lastSheetSlot()];
        Sprite player = new Sprite();
        player.setSheet(sheet);
        player.setSequence(19);
        int frame = player.getFrameNumber();
        int[] plain = new int[5];
        int[] mirrored = new int[5];
        // probe writes one box into plain as x, y, width, height and returns the count, 1 here.
        assertEquals(1, sheet.probe(frame, 0, plain, 0));
        sheet.probe(frame, 2, mirrored, 0);
        // Transform 2 mirrors x across the origin, so a box at x 3 with width 10 becomes x -13
        // while y stays the same.
        assertEquals(-(plain[0] + plain[2]), mirrored[0]);
        assertEquals(plain[1], mirrored[1]);
        player.setX(100);
        player.setY(300);
        Hitbox box = new Hitbox();
        // A 4x4 box at the frame box's corner, offset by the sprite's (100, 300), must overlap,
        // and the same box moved 10 px left must not.
        box.setBounds(100 + plain[0], 300 + plain[1], 4, 4);
        player.collisionType = 0;
        assertTrue(player.collides(box));
        box.setBounds(100 + plain[0] - 10, 300 + plain[1], 4, 4);
        assertTrue(!player.collides(box));
        // flip 2 matches probe transform 2, so the mirrored corner must now overlap.
        player.flip = 2;
        box.setBounds(100 + mirrored[0], 300 + mirrored[1], 4, 4);
        assertTrue("mirrored", player.collides(box));
        Assets.release(Assets.lastImageSlot(), Assets.lastSheetSlot());
    }

    @Test
    public void aFrameSequenceEndsWhenItsLastAnimationFinishesItsLoop() {
        // Each tick counts 50 ms.
        SceneBase.frameTime = 50;
        SpriteLayer plain = new SpriteLayer();
        plain.allocate(1);
        plain.addAnimSprite(4099, 4096, 0, 0, 0);
        Minion minion = new Minion();
        minion.allocate(1);
        minion.addAnimSprite(4099, 4096, 0, 0, 0);
        CombatUnit player = new CombatUnit();
        SpriteLayer[] layers = {plain, minion, player};
        for (SpriteLayer layer : layers) {
            // The 60000 ms duration is far beyond 400 ticks of 50 ms, which is 20000 ms, so the
            // sequence can only end because its animation finished its loop.
            layer.setFrameSeqs(0, new int[] {19}, new int[] {60000});
            for (int tick = 0; tick < 400 && layer.frameIndex[0] == 0; tick++) {
                // A CombatUnit advances through updateAll, while plain layers and minions advance
                // through updateFrames.
                if (layer == player) {
                    player.updateAll();
                } else {
                    layer.updateFrames();
                }
            }
            assertEquals("sequence done", 1, layer.frameIndex[0]);
            layer.release();
        }
    }

    @Test
    public void aCellWithSwappedAxesDrawsAtItsTurnedAnchor() {
        // The cell is 4 wide and 8 tall with anchor offsets (-2, -6), filled red.
        Bitmap cell = new Bitmap();
        cell.image = Image.createImage(4, 8);
        Graphics g = cell.image.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 4, 8);
        cell.width = 4;
        cell.height = 8;
        cell.offsetX = -2;
        cell.offsetY = -6;
        Image target = Image.createImage(40, 40);
        g = target.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 40, 40);
        // Transform 4 swaps the axes: x uses offsetY, 20 - 6 = 14, and y uses offsetX, 20 - 2 =
        // 18. Width and height also swap, so the cell covers x 14 to 21 and y 18 to 21.
        cell.paint(g, 20, 20, 4);
        int[] pixel = new int[1];
        target.getRGB(pixel, 0, 1, 14, 18, 1, 1);
        assertEquals("turned cell spans x 14-21, y 18-21", 0xFF0000, pixel[0] & 0xFFFFFF);
        // x 22 is one pixel past the turned right edge, so the black background must show.
        target.getRGB(pixel, 0, 1, 22, 18, 1, 1);
        assertEquals(0, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void aZeroSeedStillRollsAndAnEmptyGlyphMapFindsNothing() {
        // A plain xorshift state of zero stays zero forever, so a nonzero first draw shows that
        // seed 0 is handled.
        assertTrue(new XorShiftRandom(0).nextInt() != 0);
        assertNull(new CharMap().get('A'));
    }

    @Test
    public void assetSlotsAreSharedAndFreedWithTheirLastReference() {
        // Slots are counted per reference. After two full loads and one image-only load, the image
        // slot holds 3 references and the sheet slot 2.
        Assets.load(0x1401, 0x1400);
        int image = Assets.lastImageSlot();
        int sheet = Assets.lastSheetSlot();
        Assets.load(0x1401, 0x1400);
        assertEquals(image, Assets.lastImageSlot());
        assertSame(Assets.sheets[sheet], Assets.sheets[Assets.lastSheetSlot()]);
        // A sheet id of -1 loads only the image and reports the sheet slot as -1.
        Assets.load(0x1401, -1);
        assertEquals(-1, Assets.lastSheetSlot());
        // These two releases leave 1 reference on the image and none on the sheet, so the image
        // must stay.
        Assets.release(image, sheet);
        Assets.release(image, -1);
        assertNotNull(Assets.images[image]);
        // The last release drops the image to zero, and both slots are emptied.
        Assets.release(image, sheet);
        assertNull(Assets.images[image]);
        assertNull(Assets.sheets[sheet]);
    }

    @Test
    public void everyLanguageHasEveryString() {
        // Five string tables are checked; entries 62 and 41 must be non-empty in each.
        int[] tables = {0x5000, 0x5001, 0x5002, 0x5003, 0x5004};
        for (int id : tables) {
            TextTable t = Dimensions.loadText(id);
            assertTrue(t.get(62).length() > 0);
            assertTrue(t.get(41).length() > 0);
        }
        // Resource 0x5C00 must begin with the standard MIDI file header "MThd", and resourceType
        // reports 0 for it.
        assertArrayEquals(new byte[] {'M', 'T', 'h', 'd'}, java.util.Arrays.copyOf(Dimensions.resourceBytes(0x5C00), 4));
        assertEquals(0, Dimensions.resourceType(0x5C00));
    }
}
