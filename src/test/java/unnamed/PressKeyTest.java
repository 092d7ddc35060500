/*
 * From state 1, Confirm leads to state 30 and Fire starts loading. The test then sees state 98 or
 * 2, the square transition in phase 1, and then the menu. It checks that save data was read with
 * no saved game, that the logo dropped and floats, and that at least one wanderer has an x other
 * than -999.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class PressKeyTest extends GameHarness {

    @Test
    public void fireReadsTheSaveDataAndOpensTheAnimatedMainMenu() throws Exception {
        waitForState(1);
        press(CONFIRM);
        waitForState(30);
        press(FIRE);
        waitUntil("the loading bar", () -> MainCanvas.currentState == 98 || MainCanvas.currentState == 2);
        waitUntil("the square transition runs", () -> MainCanvas.currentState == 2 && BoardRenderer.phase == 1);
        waitForState(2);
        assertNotNull("save data read", field("saveData"));
        assertEquals(0, Unlocks.savedGame);
        waitUntil("the logo drops and bounces", () -> (Boolean) field("logoDropped"));
        waitUntil("the logo floats", () -> ((Integer) field("logoPhase")) == 1 || ((Integer) field("logoPhase")) == 2);
        waitUntil("a wanderer flies", () -> canvas.wanderers[0].state.x != -999 || canvas.wanderers[1].state.x != -999);
    }
}
