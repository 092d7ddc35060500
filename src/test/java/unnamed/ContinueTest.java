/*
 * Starts a story game with down pressed twice on the difficulty menu and leaves it, then checks
 * that continue restores the saved difficulty, level, mode and story game mode, and that starting
 * a new game clears the save.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest extends GameHarness {

    /**
     * From a round: state 18, its fifth entry, then two confirms back to the main menu.
     */
    private static void backToMainMenu() {
        press(CONFIRM);
        waitForState(18);
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(CONFIRM);
        waitForState(19);
        press(CONFIRM);
        waitForState(2);
    }

    @Test
    public void continueResumesTheSavedGameAndNewGameClearsIt() {
        toMainMenu();
        newStoryToDodgeRound(2);
        closeTutorial();
        backToMainMenu();
        assertEquals("the menu resets the difficulty", 1, MainCanvas.difficulty);

        press(CONFIRM);
        waitForState(5);
        // With a save, the second entry of state 5 continues it.
        press(DOWN);
        press(CONFIRM);
        waitForState(13);
        assertEquals(2, MainCanvas.difficulty);
        assertEquals(1, MainCanvas.selectedLevel);
        assertEquals(13, MainCanvas.characterMode);
        assertEquals(0, MainCanvas.gameMode);

        backToMainMenu();
        press(CONFIRM);
        waitForState(5);
        press(CONFIRM);
        waitForState(6);
        press(CONFIRM);
        waitForState(8);
        assertEquals(0, Unlocks.savedGame);
    }
}
