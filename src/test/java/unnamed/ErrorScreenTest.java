/*
 * Nulls a field the main menu's loop uses, expecting the error screen (state 99) with the failing
 * state "2" and the exception, and key 3 ending the program.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import Default.MainMIDlet;

public class ErrorScreenTest extends GameHarness {

    @Test
    public void anExceptionInTheLoopShowsStateNinetyNineAndKeyThreeEnds() {
        toMainMenu();
        canvas.wanderers = null;
        waitForState(99);
        assertEquals("2", GameConstants.errorState);
        assertTrue(GameConstants.errorText.contains("NullPointerException"));
        press(KEY_3);
        waitUntil("the program ends", () -> !MainMIDlet.running);
    }
}
