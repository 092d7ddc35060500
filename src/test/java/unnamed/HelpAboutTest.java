/*
 * Opens main menu entry 3 (state 3) and entry 4 (state 4), checking that Down and Up move the text
 * panel's top line one row a press and that Back from each returns to state 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest extends GameHarness {

    @Test
    public void helpAndAboutScrollAndBackReturnsToTheMenu() throws Exception {
        toMainMenu();
        menuEntry(3);
        press(CONFIRM);
        waitForState(3);
        OptionList help = (OptionList) field("textPanel");
        assertTrue(help.hasNext());
        press(DOWN);
        press(DOWN);
        assertEquals(2, help.topIndex);
        press(UP);
        assertEquals(1, help.topIndex);
        press(BACK);
        waitForState(2);
        menuEntry(4);
        press(CONFIRM);
        waitForState(4);
        // Entry 4 shows a different panel object from the one entry 3 showed.
        assertTrue(((OptionList) field("textPanel")) != help);
        press(BACK);
        waitForState(2);
    }
}
