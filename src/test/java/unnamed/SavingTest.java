/*
 * Starts a new story on difficulty 2 and saves one unlock and a score of 700. It then clears those
 * statics and checks that load reads back the saved game, difficulty, mode, level, unlock and
 * score row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SavingTest extends GameHarness {

    @Test
    public void progressUnlocksAndScoresAreReadBackFromTheRecordStore() throws Exception {
        toMainMenu();
        newStoryToDodgeRound(2);
        Unlocks saveData = (Unlocks) field("saveData");
        Unlocks.unlocked[0] = 1;
        saveData.saveUnlocked();
        saveData.addHighScore(new int[] { 1, 2, 3 }, 700);

        // What a new start of the program holds until it reads the store.
        Unlocks.savedGame = 0;
        Unlocks.savedDifficulty = 0;
        Unlocks.savedMode = 0;
        Unlocks.unlocked = new byte[6];
        Unlocks.highScores = new int[5][4];
        new Unlocks(canvas).load();

        assertEquals(1, Unlocks.savedGame);
        assertEquals(2, Unlocks.savedDifficulty);
        assertEquals(13, Unlocks.savedMode);
        assertEquals(1, Unlocks.savedLevel);
        assertEquals(1, Unlocks.unlocked[0]);
        assertEquals(700, Unlocks.highScores[0][3]);
        // Column 2 holds the third of the three values passed with the score, while column 3 holds
        // the score.
        assertEquals(3, Unlocks.highScores[0][2]);
    }
}
