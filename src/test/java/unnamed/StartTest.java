/*
 * Measures the time from the test's start until state 1, after the splash image has loaded, and
 * accepts 1.5 to 6 seconds, which leaves room either side of a splash of about two seconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameHarness {

    @Test
    public void splashShowsAboutTwoSecondsThenTheSoundPrompt() {
        long start = System.currentTimeMillis();
        assertEquals(0, MainCanvas.currentState);
        waitUntil("the splash has loaded its image", () -> GameImages.titleImage != null);
        waitForState(1);
        long shown = System.currentTimeMillis() - start;
        assertTrue("splash lasted " + shown + " ms", shown >= 1500 && shown < 6000);
    }
}
