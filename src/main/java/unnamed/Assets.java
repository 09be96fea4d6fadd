/*
 * Shares image sets and sprite sheets through reference-counted slots. Loading an id that is
 * already held reuses its slot. load records the chosen slots for lastImageSlot and lastSheetSlot,
 * and release drops the data once a slot's count reaches zero.
 */
package unnamed;

/**
 * The resident image-cell sets and sprite sheets, each in a counted slot: load() takes a
 * reference (and reads the resource the first time), release() gives it back.
 */
public class Assets {
    private static final int SLOTS = 128;
    public static Bitmap[][] images = new Bitmap[SLOTS][];
    public static SpriteSheet[] sheets = new SpriteSheet[SLOTS];
    private static int[] imageIds = new int[SLOTS];
    private static int[] imageRefs = new int[SLOTS];
    private static int[] sheetIds = new int[SLOTS];
    private static int[] sheetRefs = new int[SLOTS];
    private static int lastImage = -1;
    private static int lastSheet = -1;

    /**
     * A sheet is built from the cells of the image set loaded in the same call. A negative sheetId
     * loads only the images and leaves lastSheetSlot at -1.
     */
    public static void load(int imageId, int sheetId) {
        lastImage = slotOf(imageId, imageIds, imageRefs);
        if (images[lastImage] == null) {
            images[lastImage] = Dimensions.loadImages(imageId);
        }
        lastSheet = -1;
        if (sheetId >= 0) {
            lastSheet = slotOf(sheetId, sheetIds, sheetRefs);
            if (sheets[lastSheet] == null) {
                sheets[lastSheet] = Dimensions.loadSheet(sheetId, images[lastImage]);
            }
        }
        Dimensions.flush();
    }

    // the slot holding id, else a free one; either way one more reference
    private static int slotOf(int id, int[] ids, int[] refs) {
        // The loop keeps scanning after it finds a free slot, so a held id further on is still
        // reused. If all 128 slots are held by other ids, free stays -1 and ids[free] throws
        // ArrayIndexOutOfBoundsException.
        int free = -1;
        for (int i = 0; i < SLOTS; i++) {
            if (refs[i] > 0 && ids[i] == id) {
                refs[i]++;
                return i;
            }
            if (refs[i] == 0 && free < 0) {
                free = i;
            }
        }
        ids[free] = id;
        refs[free] = 1;
        return free;
    }

    public static int lastImageSlot() {
        return lastImage;
    }

    public static int lastSheetSlot() {
        return lastSheet;
    }

    public static void release(int imageSlot, int sheetSlot) {
        // A slot of -1, or one whose count is already zero, is left alone.
        if (imageSlot >= 0 && imageRefs[imageSlot] > 0 && --imageRefs[imageSlot] == 0) {
            images[imageSlot] = null;
        }
        if (sheetSlot >= 0 && sheetRefs[sheetSlot] > 0 && --sheetRefs[sheetSlot] == 0) {
            sheets[sheetSlot] = null;
        }
    }

    public static void releaseAll() {
        for (int i = 0; i < SLOTS; i++) {
            imageRefs[i] = sheetRefs[i] = 0;
            images[i] = null;
            sheets[i] = null;
        }
    }
}
