/*
 * Hides and shows the canvas at three points and checks which screen each interruption opens and
 * where Confirm then leads. From the menu and from the tutorial it opens state 32, and Confirm
 * returns to state 2 and state 13. Once the tutorial is closed it opens state 18, and Confirm
 * returns to state 13.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InterruptionTest extends GameHarness {

    @Test
    public void hideNotifyPausesARoundElseShowsTheNoticeAndConfirmReturns() {
        toMainMenu();
        canvas.hideNotify();
        waitForState(32);
        canvas.showNotify();
        press(CONFIRM);
        waitForState(2);
        assertEquals("the menu track plays again", 3, canvas.music.currentTrack);

        newStoryToDodgeRound();
        canvas.hideNotify();
        waitForState(32);
        canvas.showNotify();
        press(CONFIRM);
        waitForState(13);
        assertTrue("still in the tutorial", tutorialPending());

        closeTutorial();
        canvas.hideNotify();
        waitForState(18);
        canvas.showNotify();
        press(CONFIRM);
        waitForState(13);
        assertEquals("battle 1 plays on map 1, with its track", 1, canvas.music.currentTrack);
    }
}
