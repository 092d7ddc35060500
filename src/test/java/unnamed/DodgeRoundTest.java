/*
 * Walks through the dodge round of a new story game: paging the tutorial, walking both ways,
 * waiting for a falling piece and a catch, picking up a placed shield card, and winning on the
 * clock, which scores and saves the attack round as the next mode.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DodgeRoundTest extends GameHarness {

    /**
     * Looks only at the piece in each column's current lane; an x of -1 means it is off screen.
     */
    private static boolean pieceInFlight(int action) {
        for (int i = 0; i < MainCanvas.spawnGrid.length; i++) {
            Fighter piece = MainCanvas.spawnGrid[i][canvas.enemyLane[i]].state;
            if (piece.x != -1 && piece.action == action) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tutorialMovesThrowsCatchesAndOutlastingTheClockWins() {
        toMainMenu();
        newStoryToDodgeRound();
        assertTrue(tutorialPending());
        press(DOWN);
        press(DOWN);
        assertEquals(2, MainCanvas.tutorialPage);
        press(UP);
        assertEquals(1, MainCanvas.tutorialPage);
        closeTutorial();

        final Fighter player = MainCanvas.playerOne.playerSprite;
        final int start = player.x;
        holdUntil(RIGHT, "the player walks right", () -> player.x > start + 20);
        holdUntil(LEFT, "the player walks back left", () -> player.x <= start);
        waitUntil("a thrown piece grows as it falls", () -> pieceInFlight(3));
        waitUntil("a piece is caught", () -> MainCanvas.playerOne.elapsed > 0);
        assertTrue("a catch starts the flicker", MainCanvas.playerOne.cooldown > 0);
        // A landed piece drops a card one time in five; this one lands at the player's feet.
        canvas.itemSprite.x = player.x;
        canvas.itemSprite.y = ScreenMetrics.catcherY;
        canvas.itemSprite.setState(0);
        waitUntil("the shield card is picked up", () -> MainCanvas.shieldActive);

        MainCanvas.secondsLeft = 2;
        waitForState(15);
        // 600 over 60 s is 10 points a second.
        assertEquals("60 s of the level at the easy rate", 600, MainCanvas.sessionScore);
        press(CONFIRM);
        waitForState(12);
        assertEquals(12, Unlocks.savedMode);
    }
}
