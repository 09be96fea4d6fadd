/*
 * Keeps the player's progress in static arrays shared by every instance: unlocked (5 by 4),
 * choices (5 by 2) and flags (14 by 2), plus selection and hint settings. Construction resets the
 * session settings and calls loadProgress. That method reads slot 0 through GameHost's shared read
 * cursor, or, when nothing is stored, seeds defaults with resetProgress and saves them.
 * saveProgress writes the same booleans in the same order that loadProgress reads them, so the two
 * loops must change together. unlockCurrent and applyChoice end by saving.
 */
package unnamed;

public class GameProgress {
    /**
     * An instance field initialiser runs before the constructor body, so store is already set when
     * loadProgress uses it.
     */
    public GameHost store = GameEngine.canvas;
    public static byte[] saveData;
    public static boolean[][] unlocked;
    public static boolean[][] flags;
    public static boolean[][] choices;
    public static int selRow;
    public static int selCol;
    public static boolean aboutRequested;
    public static boolean doorOpened;
    public static boolean quitRequested;
    public static boolean walkHintOn;
    public static boolean tutorialOn;
    public static boolean musicOn;
    public static boolean hubHintOn;
    public static boolean comboHintOn;
    public static boolean goHintOn;
    public static boolean pauseHintOn;

    /**
     * These settings are not part of the saved data, so they return to these values on every
     * construction.
     */
    public GameProgress() {
        aboutRequested = false;
        doorOpened = false;
        quitRequested = false;
        selRow = 0;
        selCol = 0;
        walkHintOn = true;
        tutorialOn = true;
        musicOn = true;
        hubHintOn = true;
        comboHintOn = true;
        goHintOn = true;
        pauseHintOn = true;
        this.loadProgress();
    }

    public void unlockCurrent() {
        // Saves only when the slot actually changes; selRow and selCol must index within the 5 by
        // 4 array.
        if (!unlocked[selRow][selCol]) {
            unlocked[selRow][selCol] = true;
            this.saveProgress();
        }

    }

    public static void resetProgress() {
        unlocked = new boolean[5][];
        flags = new boolean[14][];
        choices = new boolean[5][];

        int col;
        int row;
        for(row = 0; row < unlocked.length; ++row) {
            unlocked[row] = new boolean[4];

            for(col = 0; col < unlocked[row].length; ++col) {
                unlocked[row][col] = false;
            }

            // By default option 1 of every choice is selected.
            choices[row] = new boolean[2];
            choices[row][0] = false;
            choices[row][1] = true;
        }

        for(row = 0; row < flags.length; ++row) {
            flags[row] = new boolean[2];

            for(col = 0; col < 2; ++col) {
                flags[row][col] = false;
            }
        }

        flags[0][0] = true;
        flags[5][0] = true;
        flags[0][1] = true;
        flags[5][1] = true;
        unlocked[0][0] = true;
        flags[7][0] = true;
        flags[8][1] = true;
        flags[8][0] = true;
        flags[11][0] = true;
    }

    // applyChoice: apply value to flags and choices
    public void applyChoice(int choiceId, int value, int setChoice) {
        if (value != -1) {
            switch (choiceId) {
                case 0:
                    if (value == 0) {
                        flags[7][0] = true;
                        flags[7][1] = false;
                    } else {
                        flags[7][0] = false;
                        flags[7][1] = true;
                    }
                    break;
                case 1:
                    if (value == 0) {
                        flags[8][1] = true;
                        flags[9][1] = false;
                    } else {
                        flags[8][1] = false;
                        flags[9][1] = true;
                    }
                    break;
                case 2:
                    if (value == 0) {
                        flags[8][0] = true;
                        flags[9][0] = false;
                    } else {
                        flags[8][0] = false;
                        flags[9][0] = true;
                    }
                    break;
                case 3:
                    if (value == 0) {
                        flags[11][0] = true;
                        flags[11][1] = false;
                    } else {
                        flags[11][0] = false;
                        flags[11][1] = true;
                    }
            }
        }

        if (setChoice != -1) {
            // Exactly one option ends up true; a setChoice outside 0..1 clears both, and choiceId
            // must be 0..4 here.
            for(int option = 0; option < choices[choiceId].length; ++option) {
                choices[choiceId][option] = option == setChoice;
            }
        }

        this.saveProgress();
    }

    public void loadProgress() {
        saveData = this.store.loadBytes(0);
        // A null result is treated as no save yet.
        if (saveData != null) {
            // The read cursor is a shared static, so it is pointed at this buffer and rewound
            // before reading.
            GameHost.readBuffer = saveData;
            GameHost.readOffset = 0;
            unlocked = new boolean[5][];
            flags = new boolean[14][];
            choices = new boolean[5][];

            int col;
            int row;
            for(row = 0; row < unlocked.length; ++row) {
                unlocked[row] = new boolean[4];

                for(col = 0; col < unlocked[row].length; ++col) {
                    unlocked[row][col] = GameHost.readBoolean();
                }

                choices[row] = new boolean[2];

                for(col = 0; col < 2; ++col) {
                    choices[row][col] = GameHost.readBoolean();
                }
            }

            for(row = 0; row < flags.length; ++row) {
                flags[row] = new boolean[2];

                for(col = 0; col < 2; ++col) {
                    flags[row][col] = GameHost.readBoolean();
                }
            }

        } else {
            resetProgress();
            this.saveProgress();
        }
    }

    public void saveProgress() {
        // 58 is the number of booleans written: 5 rows of 4 unlocked plus 2 choices, then 14 rows
        // of 2 flags.
        saveData = new byte[58];
        GameHost.writeBuffer = saveData;
        GameHost.writeOffset = 0;

        int col;
        for(int row = 0; row < unlocked.length; ++row) {
            for(col = 0; col < unlocked[row].length; ++col) {
                GameHost.writeBoolean(unlocked[row][col]);
            }

            for(col = 0; col < 2; ++col) {
                GameHost.writeBoolean(choices[row][col]);
            }
        }

        for(int row = 0; row < flags.length; ++row) {
            for(col = 0; col < 2; ++col) {
                GameHost.writeBoolean(flags[row][col]);
            }
        }

        this.store.writeSlot(0, saveData);
    }
}
