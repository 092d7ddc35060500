/*
 * Walks the main menu with Left and Right, where Left from entry 0 wraps to entry 5. On the sound
 * entry it checks that Up and Down step the volume by 20 within 20 to 100, and that Confirm turns
 * sound off and freezes the volume.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MainMenuTest extends GameHarness {

    @Test
    public void leftRightWalkTheEntriesAndTheSoundEntrySetsVolumeAndToggles() {
        toMainMenu();
        press(LEFT);
        assertEquals("left wraps to the exit entry", 5, canvas.menuIndex);
        press(RIGHT);
        menuEntry(2);
        assertEquals(100, SoundPlayer.volume);
        press(UP);
        assertEquals("stays at 100", 100, SoundPlayer.volume);
        // Five steps down from 100 would reach 0 without the lower stop, so ending at 20 proves
        // the clamp.
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        assertEquals("stops at 20", 20, SoundPlayer.volume);
        press(UP);
        assertEquals(40, SoundPlayer.volume);
        press(CONFIRM);
        assertFalse(SoundPlayer.soundOn);
        press(DOWN);
        assertEquals("no volume change while sound is off", 40, SoundPlayer.volume);
    }
}
