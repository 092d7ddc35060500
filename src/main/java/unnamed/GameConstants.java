/*
 * Holds shared game tables and global state that other classes read and write directly: animal
 * stats, round time limits, lane odds, thresholds, colours, a phase and stage byte, error strings,
 * and a secret key sequence. The static block dereferences MainMIDlet.instance, so the class must
 * not load before that field is set. lookup picks a row of round times, adding difficulty to the
 * round only in mode 0. checkCode consumes one pending key per call, so input code must set
 * pressedKey and then inputPending before each call.
 */
package unnamed;

import Default.MainMIDlet;

public final class GameConstants {
	
	static {
        // Builds a version label; the result is not kept
        new StringBuffer().append(": ").append(MainMIDlet.instance.getAppProperty("MIDlet-Version")).toString();
    }
	
	public static final String[] ANIMAL_NAMES = new String[]{
	        "dog", "dinosaur", "Monkey", "Rabbit", "pig", "lion", "hippo"
	};

	public static final byte[] SEQUENCE = {
	    0, 1, 2, 3, 4, 5, 6, 7, 8, 9
	};

	/**
	 * Column 1 goes through ScreenMetrics.scaleX and then a byte cast, so whatever scaleX returns
	 * is kept in the range -128 to 127 before widening to short.
	 */
	public static final short[][] ANIMAL_STATS = new short[][]{
	        {3, (short)(byte)ScreenMetrics.scaleX(4), 6, 8, 6, 4, 3, 42},
	        {3, (short)(byte)ScreenMetrics.scaleX(6), 6, 8, 4, 4, 4, 42},
	        {4, (short)(byte)ScreenMetrics.scaleX(4), 6, 8, 4, 4, 4, 42},
	        {4, (short)(byte)ScreenMetrics.scaleX(9), 6, 8, 4, 4, 4, 42},
	        {4, (short)(byte)ScreenMetrics.scaleX(6), 6, 8, 8, 4, 4, 42},
	        {5, (short)(byte)ScreenMetrics.scaleX(6), 8, 10, 10, 6, 4, 42},
	        {4, (short)(byte)ScreenMetrics.scaleX(9), 8, 10, 12, 6, 4, 42}
	};
	
	private static final byte[][][] ROUND_TIMES = new byte[][][]{
        {   
            { 60, -1, 60 }, { 60, -1, 60 }, { 60, -1, 60 }, { 60, -1, 60 },
            { 60, -1, 60 }, { 60, -1, 60 }, { 60, -1, 60 }, { 60, -1, 60 },
            { 60, -1, 60 }, { 60, -1, 60 }
        },
        {   
            { 45, -1, 50 }, { 45, -1, 50 }, { 45, -1, 50 }, { 45, -1, 50 },
            { 45, -1, 50 }, { 45, -1, 50 }, { 45, -1, 50 }, { 45, -1, 50 },
            { 45, -1, 50 }, { 45, -1, 50 }
        },
        {
            { 35, -1, 40 }, { 35, -1, 40 }, { 35, -1, 40 }, { 35, -1, 40 },
            { 35, -1, 40 }, { 35, -1, 40 }, { 35, -1, 40 }, { 35, -1, 40 },
            { 35, -1, 40 }, { 35, -1, 40 }
        }
	};

	public static byte lookup(int round, int level, int column, int gameMode, int difficulty) {
        // A nonzero gameMode ignores difficulty. Only the upper end is clamped: round 1 with
        // difficulty 2 gives 3, which reads row 2, while a negative sum throws. level must be 0 to
        // 9 and column 0 to 2.
        int index = (gameMode == 0 ? round + difficulty : round);
        if (index > 2) {
            index = 2;
        }
        return ROUND_TIMES[index][level][column];	
	}
	
	public static final byte[] MAP_COLOR_INDEX = {
        0, 1, 2, 3
    };
	
	public static final int[] COLORS = new int[] {
        0xFEFB9F, 0x0054A3, 0xF9C181,
        0x017BF6, 0xD05C07
	};

	public static final byte[][] LANE_ODDS = new byte[][]{
            { 20, 95 },
            { 35, 88 },
            { 60, 80 }
        };
	
	/**
	 * Also narrowed through a byte cast, so the scaled margin lies in -128 to 127.
	 */
	public static final byte EDGE_MARGIN = (byte)ScreenMetrics.scaleX(30);
	
	public static byte phase = 0;
	
	public static final short[][] THRESHOLDS = new short[][]{
        { 10, 14, 50, 90, 100 },
        { 15, 12, 40, 80, 100 },
        { 20, 11, 40, 70, 100 },
        { 25, 10, 20, 60, 100 },
        { 35, 9, 20, 55, 100 },
        { 45, 8, 20, 50, 100 },
        { 9999, 2, 30, 60, 100 }
    };
	
	public static byte stage;
	
	public static String errorState;
    public static String errorText;
    
    public static boolean inputPending = false;
    public static boolean cheatMode = false;
    
    public static byte[] secretCode = new byte[] {
        8, 9, 10, 11
    };
    
    public static byte codeIndex = 0;
    public static byte pressedKey = -1;
    
    // Advances through the secret key sequence; completing it unlocks all flags
    public static boolean checkCode() {
        // Once unlocked, every call returns true and pending keys are left unread.
        if (cheatMode) {
            return true;
        }
        if (!inputPending) {
            return false;
        }
        // Clearing the flag here makes each key press count once, however often checkCode is
        // called.
        inputPending = false;
        if (secretCode[codeIndex] == pressedKey) {
            codeIndex++;
            if (codeIndex == secretCode.length) {
                codeIndex = 0;
                cheatMode = true;

                // Assumes Unlocks.unlocked already exists, since its length is read here.
                for (int i = 0; i < Unlocks.unlocked.length; i++) {
                    Unlocks.unlocked[i] = 1;
                }
                // The completing press still returns false; true comes from the next call onward.
                return false;
            }
        } else {
            // A wrong key restarts at the first entry without re-testing itself, so keys 8, 9, 8,
            // 9, 10, 11 leave codeIndex at 0 after the third key and never finish.
            codeIndex = 0;
        }
        return false;
    }

    /**
     * Index 0 gives '-', 1 gives 'A' and 26 gives 'Z'; any index outside 0 to 26 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static char letterAt(int index) {
        char[] alphabet = new char[]{
                '-',
                'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
        };
        return alphabet[index];
    }
	
}
