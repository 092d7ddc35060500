/*
 * Seeds a saved game at level 6 and continues it from the title menu. It forces a win and checks
 * that only the first unlock entry is set and that it was written to the store. It then checks
 * that the save is cleared on the way back to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LastBattleTest extends GameHarness {

    @Test
    public void winningTheLastBattleUnlocksAndSavesTheNextAnimal() throws Exception {
        toMainMenu();
        Unlocks.savedGame = 1;
        Unlocks.savedLevel = 6;
        Unlocks.savedMode = 12;
        press(CONFIRM);
        waitForState(5);
        press(DOWN);
        press(CONFIRM);
        waitForState(12);
        assertEquals(6, MainCanvas.selectedLevel);
        closeTutorial();
        // An opponent count of 41 is one below the 42 at which a round ends, so a single hit
        // finishes it, and the large clock keeps time from running out first.
        MainCanvas.secondsLeft = 999;
        MainCanvas.playerTwo.elapsed = 41;
        hitOpponent();
        waitForState(15);
        press(CONFIRM);
        waitForState(16);
        assertEquals(1, Unlocks.unlocked[0]);
        assertEquals(0, Unlocks.unlocked[1]);
        // Clearing the value in memory before load shows that the 1 read back came from the store.
        Unlocks.unlocked[0] = 0;
        new Unlocks(canvas).load();
        assertEquals("the unlock was written", 1, Unlocks.unlocked[0]);
        press(CONFIRM);
        waitForState(2);
        assertEquals(0, Unlocks.savedGame);
    }
}
