/*
 * Keys 1, 3, 7 and 9 on the main menu turn on cheat mode and unlock every entry; after that, 7
 * locks all of them and 9 unlocks them again. In a round, 3 wins it (state 15), and later 1 makes
 * the player fall and lose (state 14).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SecretCodeTest extends GameHarness {

    private static void assertAllUnlocked(int value) {
        for (int i = 0; i < Unlocks.unlocked.length; i++) {
            assertEquals(value, Unlocks.unlocked[i]);
        }
    }

    @Test
    public void codeOneThreeSevenNineEnablesTheDebugKeys() {
        toMainMenu();
        press(KEY_1);
        press(KEY_3);
        press(KEY_7);
        press(KEY_9);
        assertTrue(GameConstants.cheatMode);
        assertAllUnlocked(1);
        press(KEY_7);
        assertAllUnlocked(0);
        press(KEY_9);
        assertAllUnlocked(1);
        // An entry cleared in memory comes back as 1 from load, so the unlocks were written to the
        // store.
        Unlocks.unlocked[2] = 0;
        new Unlocks(canvas).load();
        assertAllUnlocked(1);

        newStoryToDodgeRound();
        closeTutorial();
        press(KEY_3);
        waitForState(15);
        press(CONFIRM);
        waitForState(12);
        closeTutorial();
        press(KEY_1);
        waitUntil("the player falls", () -> MainCanvas.playerOne.playerSprite.action == 5);
        waitForState(14);
    }
}
