/*
 * Opens the exit prompt (state 20) from main menu entry 5, backs out once, then confirms it to end
 * the program.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import Default.MainMIDlet;

public class ExitTest extends GameHarness {

    @Test
    public void exitAsksAndYesEndsTheProgram() {
        toMainMenu();
        menuEntry(5);
        press(CONFIRM);
        waitForState(20);
        press(BACK);
        waitForState(2);
        press(CONFIRM);
        waitForState(20);
        canvas.keyPressed(CONFIRM);
        waitUntil("the program ends", () -> !MainMIDlet.running);
        assertFalse(MainMIDlet.running);
    }
}
