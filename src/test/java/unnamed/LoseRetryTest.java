/*
 * Loses a round by setting the player's count to 41 (state 14). Confirm then replays it with a new
 * controller and the start-of-round score, and on a second loss Back goes to state 19.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class LoseRetryTest extends GameHarness {

    @Test
    public void catchingTooMuchEndsInTheRetryPromptWhichReplaysTheRound() {
        toMainMenu();
        newStoryToDodgeRound();
        closeTutorial();
        UnitController before = MainCanvas.playerOne;
        MainCanvas.playerOne.elapsed = 41;
        waitForState(14);
        // A score set after the loss shows that retry puts back the score saved at the round's
        // start instead of keeping the current one.
        MainCanvas.sessionScore = 500;
        press(CONFIRM);
        waitForState(13);
        assertEquals("retry restores the score from the round's start", MainCanvas.savedScore, MainCanvas.sessionScore);
        assertEquals(0, MainCanvas.sessionScore);
        assertNotSame("the round is built again", before, MainCanvas.playerOne);
        assertEquals(0, MainCanvas.playerOne.elapsed);

        MainCanvas.playerOne.elapsed = 41;
        waitForState(14);
        press(BACK);
        waitForState(19);
    }
}
