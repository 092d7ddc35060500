/*
 * Checks the music track at the menu (3), in the first battle (1) and after a loss (5). Turning
 * sound off on menu entry 2 leaves the player not started, and turning it back on starts it again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends GameHarness {

    @Test
    public void eachScreenPlaysItsTrackAndSoundOffStopsIt() {
        toMainMenu();
        assertEquals(3, canvas.music.currentTrack);
        assertEquals(Player.STARTED, canvas.music.player.getState());
        menuEntry(2);
        press(CONFIRM);
        assertNotEquals("sound off stops the music", Player.STARTED, canvas.music.player.getState());
        press(CONFIRM);
        assertEquals(Player.STARTED, canvas.music.player.getState());
        menuEntry(0);
        newStoryToDodgeRound();
        assertEquals("battle 1 plays on map 1, with its track", 1, canvas.music.currentTrack);
        closeTutorial();
        // A count of 41 sits one below the 42 at which a round ends, so play soon reaches the loss
        // and its track.
        MainCanvas.playerOne.elapsed = 41;
        waitForState(14);
        assertEquals("lose track", 5, canvas.music.currentTrack);
    }
}
