package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the game's resources. Resource id N is the classpath file /res/hhhh (N in four lowercase
 * hex digits; the bank is N >> 10). Numbers are big-endian; the first byte gives the kind:
 * <ul>
 * <li>0 (or another AudioPlayer media code): a music clip, the rest is the media file (MIDI).</li>
 * <li>1 image-cell set: u16 n, then n cells of ten s16: sourceX, sourceY, width, height, offsetX,
 * offsetY (drawn top-left = position + offset), boundsX, boundsY, boundsWidth, boundsHeight (the
 * collision rect, from the drawn top-left); the rest is the PNG that holds the cells.</li>
 * <li>2 sprite sheet, drawn with the cells of the image set it is loaded with: u16 frameCount;
 * per frame u8 parts of {u16 cell, s16 x, s16 y, u8 transform} and u8 rects of {s16 x, y, w, h,
 * u8 group}; u16 n and n s32 sequence words, u16 n and n s32 frame-data words, then n u8
 * frame-info bytes, u8 n and n u16 durations (the words as Sprite reads them). Transform bits:
 * 2 mirrors x, 1 mirrors y, 4 swaps the axes (Sprite.TRANS_* codes).</li>
 * <li>3 text table: u16 n, then n strings as DataOutputStream.writeUTF writes them.</li>
 * <li>4 level map, a bitstream read most significant bit first by GameHost.loadMap: 16-bit x, y,
 * tileset image id, tile width, tile height, width, height (MapLoader.setTileset); 16-bit columns
 * and rows, then rows * columns 16-bit tiles row by row (setGrid, setCell); 16-bit level variant
 * (readVariant); then groups of 8-bit tag and 16-bit count (readHeader), each followed by count
 * records of 16-bit x and y and the record's own fields (readRecord), until the tag 255.</li>
 * </ul>
 */
public class Dimensions {
    private static int openId = -1;
    private static byte[] data;

    private static byte[] open(int id) {
        // Only one resource is held at a time; asking for the same id again reuses the bytes
        // already read.
        if (id != openId) {
            flush();
            String hex = Integer.toHexString(id);
            // Pads the hex id to four digits: id 0x1a opens /res/001a.
            InputStream in = Dimensions.class.getResourceAsStream("/res/" + "0000".substring(hex.length()) + hex);
            if (in == null) {
                return null;
            }
            try {
                byte[] buf = new byte[4096];
                int n = 0;
                // Reads until the stream ends; the buffer doubles each time it fills, so files
                // over 4096 bytes are read whole.
                for (int r; (r = in.read(buf, n, buf.length - n)) > 0; ) {
                    n += r;
                    if (n == buf.length) {
                        byte[] more = new byte[n * 2];
                        System.arraycopy(buf, 0, more, 0, n);
                        buf = more;
                    }
                }
                in.close();
                data = new byte[n];
                System.arraycopy(buf, 0, data, 0, n);
                // openId is set only after a full read, so a failed read leaves nothing cached.
                openId = id;
            } catch (IOException e) {
                return null;
            }
        }
        return data;
    }

    private static DataInputStream stream(int id) {
        byte[] d = open(id);
        // Skips the kind byte, so readers start at the first field after it.
        return d == null ? null : new DataInputStream(new ByteArrayInputStream(d, 1, d.length - 1));
    }

    public static byte resourceType(int id) {
        return open(id)[0];
    }

    public static byte[] resourceBytes(int id) {
        byte[] d = open(id);
        byte[] out = new byte[d.length - 1];
        System.arraycopy(d, 1, out, 0, out.length);
        return out;
    }

    public static Bitmap[] loadImages(int id) {
        DataInputStream in = stream(id);
        if (in == null) {
            return null;
        }
        try {
            Bitmap[] cells = new Bitmap[in.readUnsignedShort()];
            // getImage opens the same id, which is still the open one, so the file is not read
            // twice.
            Image image = getImage(id);
            for (int i = 0; i < cells.length; i++) {
                Bitmap b = cells[i] = new Bitmap();
                b.image = image;
                b.sourceX = in.readShort();
                b.sourceY = in.readShort();
                b.width = in.readShort();
                b.height = in.readShort();
                b.offsetX = in.readShort();
                b.offsetY = in.readShort();
                b.boundsX = in.readShort();
                b.boundsY = in.readShort();
                b.boundsWidth = in.readShort();
                b.boundsHeight = in.readShort();
            }
            return cells;
        } catch (IOException e) {
            return null;
        }
    }

    public static Image getImage(int id) {
        byte[] d = open(id);
        // The PNG follows the kind byte, the u16 cell count and 20 bytes per cell: 3 cells put it
        // at 3 + 60 = 63.
        int start = 3 + 20 * ((d[1] & 0xff) << 8 | d[2] & 0xff);
        return Image.createImage(d, start, d.length - start);
    }

    public static SpriteSheet loadSheet(int id, Bitmap[] cells) {
        try {
            return new SpriteSheet(stream(id), cells);
        } catch (IOException e) {
            return null;
        }
    }

    public static TextTable loadText(int id) {
        DataInputStream in = stream(id);
        try {
            String[] strings = new String[in.readUnsignedShort()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = in.readUTF();
            }
            return new TextTable(strings);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The next open reads its file again, even for the id that was open.
     */
    public static void flush() {
        data = null;
        openId = -1;
    }
}
