/*
 * Reads frames, sequences and durations from one stream, then paints frames and answers rect and
 * bounding-box queries. The stream must follow the constructor's read order exactly, or every
 * later field shifts. Painting and rect probing share the transform bits t: 2 mirrors x and 1
 * mirrors y, and in painting 4 also swaps the axes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Frames built from the cells of one image set, each with collision rects in groups, and the
 * animation sequences that Sprite plays (file layout at the top of Dimensions).
 */
public class SpriteSheet {
    /**
     * Per sequence: first frameData index in the top 16 bits, entry count in the low 10 bits.
     */
    public int[] sequences;
    /**
     * One entry per sequence step; the top 10 bits are the frame index.
     */
    public int[] frameData;
    public byte[] frameInfo;
    public int[] durations;
    private final Bitmap[] cells;
    private final short[][] parts; // per frame: cell, x, y, transform
    private final short[][] rects; // per frame: x, y, w, h, group

    SpriteSheet(DataInputStream in, Bitmap[] cells) throws IOException {
        this.cells = cells;
        int n = in.readUnsignedShort();
        parts = new short[n][];
        rects = new short[n][];
        for (int f = 0; f < n; f++) {
            // The part count is one unsigned byte, so a frame has at most 255 parts; the transform
            // is stored as a byte.
            parts[f] = new short[in.readUnsignedByte() * 4];
            for (int i = 0; i < parts[f].length; i += 4) {
                parts[f][i] = in.readShort();
                parts[f][i + 1] = in.readShort();
                parts[f][i + 2] = in.readShort();
                parts[f][i + 3] = in.readByte();
            }
            rects[f] = new short[in.readUnsignedByte() * 5];
            for (int i = 0; i < rects[f].length; i += 5) {
                rects[f][i] = in.readShort();
                rects[f][i + 1] = in.readShort();
                rects[f][i + 2] = in.readShort();
                rects[f][i + 3] = in.readShort();
                rects[f][i + 4] = in.readByte();
            }
        }
        sequences = new int[in.readUnsignedShort()];
        for (int i = 0; i < sequences.length; i++) {
            sequences[i] = in.readInt();
        }
        frameData = new int[in.readUnsignedShort()];
        // frameInfo has one byte per frameData entry, read as one block after all the ints.
        frameInfo = new byte[frameData.length];
        for (int i = 0; i < frameData.length; i++) {
            frameData[i] = in.readInt();
        }
        in.readFully(frameInfo);
        durations = new int[in.readUnsignedByte()];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = in.readUnsignedShort();
        }
    }

    public void paintFrame(Graphics g, int frame, int x, int y, int t) {
        short[] p = parts[frame];
        for (int i = 0; i < p.length; i += 4) {
            // Offsets are negated first and swapped after: a part at (5, -3) with t = 2 lands at
            // (x - 5, y - 3), and the cell's own transform is XORed with t.
            int px = (t & 2) != 0 ? -p[i + 1] : p[i + 1];
            int py = (t & 1) != 0 ? -p[i + 2] : p[i + 2];
            if ((t & 4) != 0) {
                int swap = px;
                px = py;
                py = swap;
            }
            cells[p[i]].paint(g, x + px, y + py, p[i + 3] ^ t);
        }
    }

    public int rectCount(int frame) {
        return rects[frame].length / 5;
    }

    // writes x, y, w, h, group of each rect in the group (all rects when group < 0), mirrored by t
    public int probe(int frame, int t, int[] out, int group) {
        short[] r = rects[frame];
        int n = 0;
        // Stops once out has no room for five more values, so out.length / 5 caps the count.
        for (int i = 0; i < r.length && n * 5 + 5 <= out.length; i += 5) {
            if (group < 0 || r[i + 4] == group) {
                // A mirrored rect starts at -(x + w) to keep its width positive: x 2, w 6 spans
                // 2..8 and becomes -8..-2. Only bits 2 and 1 change the rects.
                out[n * 5] = (t & 2) != 0 ? -(r[i] + r[i + 2]) : r[i];
                out[n * 5 + 1] = (t & 1) != 0 ? -(r[i + 1] + r[i + 3]) : r[i + 1];
                out[n * 5 + 2] = r[i + 2];
                out[n * 5 + 3] = r[i + 3];
                out[n * 5 + 4] = r[i + 4];
                n++;
            }
        }
        return n;
    }

    public int collect(int frame, int t, Hitbox[] out, int group) {
        // Every entry of out must already hold a Hitbox; the scratch array has room for one rect
        // per entry.
        int[] box = new int[out.length * 5];
        int n = probe(frame, t, box, group);
        for (int i = 0; i < n; i++) {
            out[i].setBounds(box[i * 5], box[i * 5 + 1], box[i * 5 + 2], box[i * 5 + 3]);
            out[i].group = box[i * 5 + 4];
            out[i].shape = 3;
        }
        return n;
    }

    public FrameSprite getFrame(int frame) {
        int[] box = union(frame, null);
        // A frame with no parts gets a zero box.
        return new FrameSprite(this, frame, box == null ? new int[4] : box);
    }

    // the box around every frame the sequence shows
    public FrameSprite getAnimation(int seq) {
        int[] box = null;
        // Example: 0x00050003 starts at frameData[5] and covers three entries, 5 through 7.
        int first = sequences[seq] >>> 16;
        for (int i = 0; i < (sequences[seq] & 1023); i++) {
            box = union(frameData[first + i] >>> 22, box);
        }
        return new FrameSprite(this, -1, box == null ? new int[4] : box);
    }

    // grows box {x, y, w, h} (null: none yet) to hold the cells of the frame
    private int[] union(int frame, int[] box) {
        short[] p = parts[frame];
        for (int i = 0; i < p.length; i += 4) {
            Bitmap c = cells[p[i]];
            // The box uses each cell's offset but not the part's transform.
            int x = p[i + 1] + c.offsetX;
            int y = p[i + 2] + c.offsetY;
            if (box == null) {
                box = new int[] {x, y, c.width, c.height};
            } else {
                // Right and bottom are taken before left and top move: box {0, 0, 10, 10} and a
                // cell at x -4, width 6 give x -4, width 14.
                int right = Math.max(box[0] + box[2], x + c.width);
                int bottom = Math.max(box[1] + box[3], y + c.height);
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = right - box[0];
                box[3] = bottom - box[1];
            }
        }
        return box;
    }
}
