/*
 * Follows a new story from the main menu: Down picks difficulty 1, and the story text scrolls. In
 * state 11, Confirm is ignored until introPhase reaches 2. Confirm then starts the round in state
 * 13, with the game, difficulty, mode and level saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewStoryTest extends GameHarness {

    @Test
    public void difficultyStoryAndVsIntroLeadIntoASavedDodgeRound() throws Exception {
        toMainMenu();
        press(CONFIRM);
        waitForState(8);
        press(DOWN);
        assertEquals(1, MainCanvas.difficulty);
        press(CONFIRM);
        waitForState(31);
        OptionList story = (OptionList) field("textPanel");
        press(DOWN);
        // A story that fits on one page cannot scroll, so the top line then stays at 0.
        assertEquals(story.hasPrevious() ? 1 : 0, story.topIndex);
        press(UP);
        assertEquals(0, story.topIndex);
        press(CONFIRM);
        waitForState(11);
        press(CONFIRM);
        assertEquals("keys wait for the slide-in", 11, MainCanvas.currentState);
        waitUntil("the portraits have slid in", () -> ((Short) field("introPhase")) == 2);
        press(CONFIRM);
        waitForState(13);
        assertEquals(1, Unlocks.savedGame);
        assertEquals(1, Unlocks.savedDifficulty);
        assertEquals(13, Unlocks.savedMode);
        assertEquals(1, Unlocks.savedLevel);
    }
}
