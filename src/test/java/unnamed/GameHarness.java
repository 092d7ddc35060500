package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import Default.MainMIDlet;

/**
 * Starts the real game in MicroEmulator's headless host, once per test class (Surefire forks a JVM
 * per class), and drives it as a player does: keys on the canvas, polled waits.
 */
public abstract class GameHarness {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CONFIRM = -6, BACK = -7;
    static final int KEY_1 = 49, KEY_3 = 51, KEY_7 = 55, KEY_9 = 57;

    static MainCanvas canvas;

    @BeforeClass
    public static void startGame() {
        Thread host = new Thread() {
            public void run() {
                Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Default.MainMIDlet" });
            }
        };
        host.setDaemon(true);
        host.start();
        // MainCanvas may only be touched once the MIDlet exists: GameConstants reads it.
        waitUntil("the MIDlet is created", () -> MainMIDlet.instance != null);
        waitUntil("the game loop runs", () -> MainCanvas.midlet != null && MainCanvas.frameCount > 1);
        canvas = (MainCanvas) Display.getDisplay(MainMIDlet.instance).getCurrent();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                // the game thread may be rebuilding what the condition reads; try again
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out waiting until " + what + " (state " + MainCanvas.currentState + ")");
    }

    static int slot(int keyCode) {
        switch (keyCode) {
            case UP: return 0;
            case DOWN: return 1;
            case LEFT: return 2;
            case RIGHT: return 3;
            case FIRE: return 4;
            case BACK: return 5;
            case CONFIRM: return 6;
            case KEY_1: return 8;
            case KEY_3: return 9;
            case KEY_7: return 10;
            default: return 11;
        }
    }

    /** Presses and releases a key, each edge seen by the game loop before the next. */
    static void press(int keyCode) {
        final int slot = slot(keyCode);
        waitUntil("the menu debounce has passed", () -> System.currentTimeMillis() - MainCanvas.lastKeyTime > 60);
        canvas.keyPressed(keyCode);
        waitUntil("the press was read", () -> MainCanvas.keyState[slot] != 1 && MainCanvas.pendingKeyState[slot] == 0);
        canvas.keyReleased(keyCode);
        waitUntil("the release was read", () -> MainCanvas.keyState[slot] != -1 && MainCanvas.pendingKeyState[slot] == 0);
    }

    /** Holds a key down until the condition holds. */
    static void holdUntil(int keyCode, String what, Condition condition) {
        canvas.keyPressed(keyCode);
        waitUntil(what, condition);
        canvas.keyReleased(keyCode);
    }

    static void waitForState(int state) {
        waitUntil("state " + state, () -> MainCanvas.currentState == state && BoardRenderer.phase == 2);
        // The state is set inside a frame's handler; keys pressed before that frame ends are lost.
        final int frame = MainCanvas.frameCount;
        waitUntil("the next frame", () -> MainCanvas.frameCount != frame);
    }

    static Object field(String name) throws Exception {
        Field f = MainCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    static Object call(String name) throws Exception {
        Method m = MainCanvas.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(canvas);
    }

    /** Splash, sound prompt answered with confirm, press-key screen, main menu ready for keys. */
    static void toMainMenu() {
        waitForState(1);
        press(CONFIRM);
        waitForState(30);
        press(FIRE);
        waitForState(2);
        waitUntil("the logo has dropped", () -> (Boolean) field("logoDropped"));
    }

    /** From the main menu with no saved game: difficulty, story, VS intro, into the dodge round. */
    static void newStoryToDodgeRound() {
        newStoryToDodgeRound(0);
    }

    /** The same, with down pressed the given times on the difficulty menu. */
    static void newStoryToDodgeRound(int difficultySteps) {
        press(CONFIRM);
        waitForState(8);
        for (int i = 0; i < difficultySteps; i++) {
            press(DOWN);
        }
        press(CONFIRM);
        waitForState(31);
        press(CONFIRM);
        waitForState(11);
        waitUntil("the portraits have slid in", () -> ((Short) field("introPhase")) == 2);
        press(CONFIRM);
        waitForState(13);
    }

    /** Pages through a round's tutorial and closes it. */
    static void closeTutorial() {
        press(DOWN);
        press(DOWN);
        press(CONFIRM);
        waitUntil("the tutorial is closed", () -> !tutorialPending());
    }

    static boolean tutorialPending() {
        byte mode = MainCanvas.characterMode;
        return MainCanvas.storyAttackTutorialPending && MainCanvas.gameMode == 0 && mode == 12
                || MainCanvas.storyDodgeTutorialPending && MainCanvas.gameMode == 0 && mode == 13
                || MainCanvas.survivalAttackTutorialPending && MainCanvas.gameMode == 2 && mode == 12
                || MainCanvas.survivalDodgeTutorialPending && MainCanvas.gameMode == 2 && mode == 13;
    }

    /** Moves to a main menu entry with the right key. */
    static void menuEntry(int index) {
        while (canvas.menuIndex != index) {
            press(RIGHT);
        }
    }

    /** Leaves the dodge round's tutorial, wins it on the clock and starts the attack round. */
    static void dodgeRoundWonToAttackRound() {
        closeTutorial();
        MainCanvas.secondsLeft = 1;
        waitForState(15);
        press(CONFIRM);
        waitForState(12);
    }

    /** Picks up a rolling piece and throws it at the opponent until one hits. */
    static void hitOpponent() throws Exception {
        final int before = MainCanvas.playerTwo.elapsed;
        long end = System.currentTimeMillis() + 180000;
        while (MainCanvas.playerTwo.elapsed == before && MainCanvas.playerTwo.playerSprite.action != 2) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no throw hit the opponent");
            }
            Fighter player = MainCanvas.playerOne.playerSprite;
            Fighter opponent = MainCanvas.playerTwo.playerSprite;
            if (player.action == 9) {
                int distance = opponent.x - player.x;
                boolean approaching = distance > 0 == opponent.flipped;
                if (opponent.action == 4 && approaching && Math.abs(distance) >= 50 && Math.abs(distance) <= 90) {
                    press(FIRE);
                    waitUntil("the throw is released", () -> MainCanvas.playerOne.playerSprite.action == 0);
                }
            } else if (player.action == 0) {
                for (int i = 0; i < MainCanvas.spawnGrid.length; i++) {
                    Fighter piece = MainCanvas.spawnGrid[i][canvas.enemyLane[i]].state;
                    if (canvas.enemyLane[i] <= 2 && piece.action == 9 && Math.abs(piece.x - player.x) <= 30) {
                        press(FIRE);
                        break;
                    }
                }
            }
            Thread.sleep(10);
        }
    }
}
