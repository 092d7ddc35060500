package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AttackRoundTest extends GameHarness {

    @Test
    public void pickedUpPiecesHitTheOpponentAndAFullBarBeatsIt() throws Exception {
        toMainMenu();
        newStoryToDodgeRound();
        dodgeRoundWonToAttackRound();
        assertTrue(tutorialPending());
        closeTutorial();
        MainCanvas.score = 999;
        int points = MainCanvas.sessionScore;

        hitOpponent();
        assertTrue("a hit fills the opponent's bar", MainCanvas.playerTwo.elapsed > 0);
        assertTrue("a hit scores", MainCanvas.sessionScore > points);

        MainCanvas.playerTwo.elapsed = 41;
        hitOpponent();
        waitForState(15);
        assertTrue(MainCanvas.sessionScore > points + 1000);
        press(CONFIRM);
        waitForState(31);
        assertEquals("the next battle's opponent", 2, MainCanvas.selectedLevel);
    }
}
