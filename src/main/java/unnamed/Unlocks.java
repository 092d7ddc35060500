package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The save data: unlocked animals, the saved story game and the score table, kept together in the
 * first record of one record store.
 */
public final class Unlocks {

    private static final String STORE_NAME = "save";

    /** One entry per opponent, 1 once unlocked. */
    public static byte[] unlocked = new byte[6];

    /** Score table rows: three letter indexes, then the points; best first. */
    public static int[][] highScores = new int[5][4];

    /** 1 while a story game is saved, 0 when none is. */
    public static byte savedGame = 0;
    public static byte savedLevelA = 0;
    public static byte savedLevel = 1;
    public static int savedScore = 0;
    public static byte savedMode = 13;
    public static byte savedMap = 0;
    public static byte savedDifficulty = 0;
    public static byte savedRound = 0;

    public Unlocks(MainCanvas canvas) {
    }

    /** Reads everything written so far; what was never written keeps its default. */
    public void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                in.readFully(unlocked);
                for (int i = 0; i < highScores.length; i++) {
                    for (int j = 0; j < highScores[i].length; j++) {
                        highScores[i][j] = in.readInt();
                    }
                }
                savedGame = in.readByte();
                savedLevelA = in.readByte();
                savedLevel = in.readByte();
                savedScore = in.readInt();
                savedMode = in.readByte();
                savedMap = in.readByte();
                savedDifficulty = in.readByte();
                savedRound = in.readByte();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void write() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(unlocked);
            for (int i = 0; i < highScores.length; i++) {
                for (int j = 0; j < highScores[i].length; j++) {
                    out.writeInt(highScores[i][j]);
                }
            }
            out.writeByte(savedGame);
            out.writeByte(savedLevelA);
            out.writeByte(savedLevel);
            out.writeInt(savedScore);
            out.writeByte(savedMode);
            out.writeByte(savedMap);
            out.writeByte(savedDifficulty);
            out.writeByte(savedRound);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Writes the saved story game and marks it present. */
    public void persist() {
        savedGame = 1;
        write();
    }

    public void clearSave() {
        savedGame = 0;
        write();
    }

    /** Puts the saved fields back to a new game's values. */
    public static void resetProgress() {
        savedLevelA = 0;
        savedLevel = 1;
        savedScore = 0;
        savedMode = 13;
        savedMap = 0;
        savedDifficulty = 0;
        savedRound = 0;
    }

    /** Writes the unlocked animals. */
    public void saveUnlocked() {
        write();
    }

    /** Puts every value back to its default. */
    public void resetDefaults() {
        unlocked = new byte[unlocked.length];
        highScores = new int[highScores.length][4];
        savedGame = 0;
        resetProgress();
    }

    /** Deletes the record store. */
    public void deleteStore() {
        try {
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads the score table. */
    public void loadHighScores() {
        load();
    }

    /** Puts an entry into the score table, best first, and writes it. */
    public void addHighScore(int[] letters, int points) {
        int row = 0;
        while (row < highScores.length && highScores[row][3] >= points
                && (highScores[row][0] | highScores[row][1] | highScores[row][2]) != 0) {
            row++;
        }
        if (row == highScores.length) {
            return;
        }
        System.arraycopy(highScores, row, highScores, row + 1, highScores.length - row - 1);
        highScores[row] = new int[] { letters[0], letters[1], letters[2], points };
        write();
    }
}
