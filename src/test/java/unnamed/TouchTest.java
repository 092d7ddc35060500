/*
 * Drives the game with pointerPressed and pointerReleased. The bottom-right corner acts as Back on
 * the first prompt, and on the menu a tap at the bottom-left corner, after two taps elsewhere,
 * opens state 8.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TouchTest extends GameHarness {

    /**
     * Each tap first waits until more than 60 ms have passed since the last key, then holds the
     * press until keyState 5 and 6 are no longer 1, so the game has read the tap before the
     * release.
     */
    private static void tap(int x, int y) {
        waitUntil("the menu debounce has passed", () -> System.currentTimeMillis() - MainCanvas.lastKeyTime > 60);
        canvas.pointerPressed(x, y);
        waitUntil("the tap was read", () -> MainCanvas.keyState[5] != 1 && MainCanvas.keyState[6] != 1);
        canvas.pointerReleased(x, y);
    }

    @Test
    public void bottomCornersActAsTheSoftKeys() {
        waitForState(1);
        tap(canvas.getWidth() - 10, canvas.getHeight() - 10);
        waitForState(30);
        assertFalse("the right corner is back", SoundPlayer.soundOn);
        press(FIRE);
        waitForState(2);
        waitUntil("the logo has dropped", () -> (Boolean) field("logoDropped"));
        tap(canvas.getWidth() / 2, canvas.getHeight() - 10);
        tap(10, canvas.getHeight() / 2);
        tap(10, canvas.getHeight() - 10);
        waitForState(8);
    }
}
