/*
 * Opens the pause menu (state 18) from a round with Confirm and tries its entries. Confirm at once
 * resumes the same round with the clock restored, and one Down then Confirm rebuilds the round and
 * zeroes the score. Two Downs then Confirm turns sound off, and one more Down then Confirm opens
 * help in state 3. Back from help returns to the pause menu, and four Downs then Confirm lead to
 * state 19.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest extends GameHarness {

    private static void down(int times) {
        for (int i = 0; i < times; i++) {
            press(DOWN);
        }
    }

    @Test
    public void pauseMenuResumesRestartsTogglesSoundShowsHelpAndLeaves() {
        toMainMenu();
        newStoryToDodgeRound();
        closeTutorial();
        UnitController round = MainCanvas.playerOne;
        press(CONFIRM);
        waitForState(18);
        int paused = MainCanvas.savedFrameCount;
        press(CONFIRM);
        waitForState(13);
        assertSame("resume keeps the round", round, MainCanvas.playerOne);
        // The frame count saved at pausing is put back on resume, so fewer than 10 frames separate
        // it from the current count.
        assertTrue("the clock is restored", MainCanvas.frameCount - paused < 10);

        press(CONFIRM);
        waitForState(18);
        MainCanvas.sessionScore = 300;
        down(1);
        press(CONFIRM);
        waitForState(13);
        assertNotSame("restart builds the round again", round, MainCanvas.playerOne);
        assertEquals(0, MainCanvas.sessionScore);

        press(CONFIRM);
        waitForState(18);
        down(2);
        press(CONFIRM);
        assertFalse(SoundPlayer.soundOn);
        down(1);
        press(CONFIRM);
        waitForState(3);
        press(BACK);
        waitForState(18);
        down(4);
        press(CONFIRM);
        waitForState(19);
    }
}
