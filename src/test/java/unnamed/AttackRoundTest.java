/*
 * Plays a story game through a won dodge round into the attack round and checks that hits fill the
 * opponent's bar and score, that a swing over a card starts the freeze, and that filling the bar
 * ends the round, leading to opponent 2.
 */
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
        // A large clock keeps the round from ending on time while the throws below are tried.
        MainCanvas.secondsLeft = 999;
        int points = MainCanvas.sessionScore;

        hitOpponent();
        assertTrue("a hit fills the opponent's bar", MainCanvas.playerTwo.elapsed > 0);
        assertTrue("a hit scores", MainCanvas.sessionScore > points);

        // A card rolls in one spawn in five; this freeze card is put beside the player. A swing
        // that picks up a piece first ends before it reaches the card, so it is tried again.
        for (int attempt = 0; attempt < 10 && !(Boolean) field("freezeActive"); attempt++) {
            // Action 9 is a held piece; throwing it lets the player stand before the next swing.
            if (MainCanvas.playerOne.playerSprite.action == 9) {
                press(FIRE);
            }
            waitUntil("the player stands", () -> MainCanvas.playerOne.playerSprite.action == 0);
            for (int i = 0; i < MainCanvas.spawnGrid.length; i++) {
                // Only a column with lanes 0, 1, 2 and 4 all off screen (x of -1) is used, so the
                // card is alone there.
                if (MainCanvas.spawnGrid[i][0].state.x == -1 && MainCanvas.spawnGrid[i][1].state.x == -1
                        && MainCanvas.spawnGrid[i][2].state.x == -1 && MainCanvas.spawnGrid[i][4].state.x == -1) {
                    Fighter card = MainCanvas.spawnGrid[i][4].state;
                    card.setState(0);
                    card.y = ScreenMetrics.catcherY;
                    canvas.enemyLane[i] = 4;
                    card.x = MainCanvas.playerOne.playerSprite.x + 10;
                    break;
                }
            }
            press(FIRE);
            waitUntil("the swing ends", () -> MainCanvas.playerOne.playerSprite.action != 7);
        }
        assertTrue("a swing over the card starts the freeze", (Boolean) field("freezeActive"));

        // Set so that the next hit fills the bar and ends the round.
        MainCanvas.playerTwo.elapsed = 41;
        hitOpponent();
        waitForState(15);
        assertTrue(MainCanvas.sessionScore > points + 1000);
        press(CONFIRM);
        waitForState(31);
        assertEquals("the next battle's opponent", 2, MainCanvas.selectedLevel);
    }
}
