/*
 * From state 31, Back opens the prompt in state 19, Back there returns to state 31, and Confirm
 * opens the main menu in state 2.
 */
package unnamed;

import org.junit.Test;

public class MenuPromptTest extends GameHarness {

    @Test
    public void noReturnsToTheCoveredScreenAndYesOpensTheMainMenu() {
        toMainMenu();
        press(CONFIRM);
        waitForState(8);
        press(CONFIRM);
        waitForState(31);
        press(BACK);
        waitForState(19);
        press(BACK);
        waitForState(31);
        press(BACK);
        waitForState(19);
        press(CONFIRM);
        waitForState(2);
    }
}
