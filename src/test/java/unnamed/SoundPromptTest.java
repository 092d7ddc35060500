/*
 * At state 1, with sound on, Back turns sound off and moves to state 30.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundPromptTest extends GameHarness {

    @Test
    public void backTurnsSoundOffAndLeadsToThePressKeyScreen() {
        waitForState(1);
        assertTrue(SoundPlayer.soundOn);
        press(BACK);
        waitForState(30);
        assertFalse(SoundPlayer.soundOn);
    }
}
