/*
 * Menu entry 1 opens map select in state 9, where Left and Right change the map and wrap over four
 * maps. Mode select in state 10 follows, where Down picks character mode 13, and Confirm starts
 * game mode 2 on the chosen map. When the clock runs to 1, the opponent walks off and the next one
 * comes in at level 2, and a loss then leads to state 23, from which Back returns to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SurvivalTest extends GameHarness {

    @Test
    public void mapAndModeSelectStartAnEndlessRoundWithOpponentsInTurn() {
        toMainMenu();
        menuEntry(1);
        press(CONFIRM);
        waitForState(9);
        press(RIGHT);
        assertEquals(1, MainCanvas.selectedMap);
        press(LEFT);
        press(LEFT);
        assertEquals("left wraps over the four maps", 3, MainCanvas.selectedMap);
        press(CONFIRM);
        waitForState(10);
        press(DOWN);
        assertEquals(13, MainCanvas.characterMode);
        press(CONFIRM);
        waitForState(13);
        assertEquals(2, MainCanvas.gameMode);
        assertEquals(3, MainCanvas.selectedMap);
        closeTutorial();

        final UnitController first = MainCanvas.playerTwo;
        MainCanvas.secondsLeft = 1;
        waitUntil("the beaten opponent walks off", () -> first.playerSprite.action == 5);
        // The new opponent counts as arrived once it stands at x 120 and its action is no longer
        // 4.
        waitUntil("the next opponent walks in", () -> MainCanvas.playerTwo != first
                && MainCanvas.playerTwo.playerSprite.x == 120 && MainCanvas.playerTwo.playerSprite.action != 4);
        assertEquals(2, MainCanvas.selectedLevel);
        assertTrue(MainCanvas.sessionScore > 0);

        MainCanvas.playerOne.elapsed = 41;
        waitForState(23);
        press(BACK);
        waitForState(2);
    }
}
