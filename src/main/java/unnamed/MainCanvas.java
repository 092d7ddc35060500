/*
 * Runs a two-animal arcade game on a fixed 240x320 full-screen canvas, with every screen a
 * numbered state held in currentState that paint, handleState and tickState each dispatch on. One
 * thread calls tickState and then paints synchronously at about 80 ms per frame. Key callbacks
 * fill the keyState table, the handle methods read it, and advanceKeys then ages it, so a fresh
 * press reaches exactly one handler call. changeState is the usual way into a screen: it stops
 * music, clears keys, frees or keeps the round objects depending on the target state, runs that
 * state's loading and then picks its music. Rounds are either the catching mode (characterMode 12)
 * or the defending mode (13), in story play (gameMode 0) or endless play (gameMode 2), with loose
 * pieces in spawnGrid columns and carried pieces in enemyGrid stacks shared by the update and draw
 * methods.
 */
package unnamed;

import Default.MainMIDlet;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Also the Runnable behind the game loop started by startLoop. Most fields are static so the
 * static draw helpers and other classes can read the round without an instance.
 */
public final class MainCanvas extends FullCanvas implements Runnable {
    public static MainMIDlet midlet;
    public static Graphics graphics;
    private Unlocks saveData = null;
    public MenuScreen menu = null;
    /**
     * Target frame length in milliseconds. run sleeps away whatever the frame did not use, and
     * elapsedSeconds divides by it, so at 80 one second is 12.5 frames.
     */
    public static int frameDelayMs = 80;
    /**
     * Frames since start or since the last reset, wrapping at 1999999. The round clocks, blinking,
     * spawn pacing and hint bobbing all read it, and the pause menu, the tutorial close and
     * startDodgeRound rewrite it.
     */
    public static int frameCount = 0;
    /**
     * Copy of frameCount taken when the pause menu opens, written back on resume so the round
     * clock continues from where play stopped.
     */
    public static int savedFrameCount = 0;
    /**
     * Seconds left in the current round. It is set from the level table when a round or a new
     * opponent starts, and the round updates lower it by one on each whole second. The clocks draw
     * it only while it is above zero.
     */
    public static int secondsLeft = 0;
    /**
     * Fill of the loading bar in tenths, from 0 to 10. changeState(98) zeroes it and
     * advanceLoading raises it.
     */
    public byte loadProgress = 0;
    /**
     * Chooses the start-up path. When true, the splash shows the title for two seconds and the
     * sound prompt leads to the logo screen (30). When false, MenuScreen runs the splash.
     */
    public static boolean brandedBuild = true;
    public SoundPlayer music = null;
    /**
     * Track indices into musicFiles, musicTracks and musicLoops. refreshSound picks the first
     * three for rounds by selectedMap % 3.
     */
    public static byte TRACK_YELLOW_BG = 0;
    public static byte TRACK_BLUE_BG = 1;
    public static byte TRACK_RED_BG = 2;
    public static byte TRACK_MENU = 3;
    public static byte TRACK_WIN = 4;
    public static byte TRACK_LOSE = 5;
    public static byte TRACK_GAME_WON = 6;
    public static byte TRACK_SOUND_ON = 7;
    public static byte TRACK_LOGO = 8;
    /**
     * Resource paths in track order: entry n is the file for the TRACK constant with value n.
     */
    public String[] musicFiles = {"/Yellow_BG.mid", "/Blue_BG.mid", "/Red_BG.mid", "/Splash.mid", "/win.mid", "/lose.mid",
            "/winendgame.mid", "/sound_on.mid", "/logo.mid"};
    /**
     * One row per track, passed to the SoundPlayer constructor; the first element of each row is
     * the track's own index.
     */
    public int[][] musicTracks = {{TRACK_YELLOW_BG, 0, 0}, {TRACK_BLUE_BG, 0, 0}, {TRACK_RED_BG, 0, 0}, {TRACK_MENU, 0, 0},
            {TRACK_WIN, 0, 0}, {TRACK_LOSE, 0, 0}, {TRACK_GAME_WON, 0, 0}, {TRACK_SOUND_ON, 0, 0}, {TRACK_LOGO, 0, 0}};
    /**
     * Loop flags in track order. Only index 7, the sound-on cue, is false.
     */
    public boolean[] musicLoops = {true, true, true, true, true, true, true, false, true};
    public static byte MODE_A = 0;
    public static byte MODE_B = 1;
    public static byte MODE_C = 2;
    public static byte MODE_D = 3;
    /**
     * Blink state for drawBlinkText. The row is hidden while blinkOn is true, and blinkTimer
     * counts frames towards the next toggle.
     */
    private boolean blinkOn;
    private int blinkTimer;
    /**
     * Animal index of the player. It picks the player's sprite and stack, and advanceLevelIndex
     * and skipSelectedLevel keep the opponent off this index.
     */
    public static byte selectedLevelA = 0;
    /**
     * Animal index of the opponent. It is 1-based in the story tables (levelTitles[selectedLevel -
     * 1]) and is advanced by advanceLevelIndex.
     */
    public static byte selectedLevel = 0;
    /**
     * Score of the session in progress. savedScore holds its value from the start of the current
     * round, so retry and restart can roll it back.
     */
    public static int sessionScore = 0;
    public static int savedScore = 0;
    /**
     * 12 selects the catching round and 13 the defending round. The value doubles as the state
     * number used to enter or resume that round.
     */
    public static byte characterMode;
    public static byte selectedMap = 0;
    /**
     * Ranges 0 to 2. It scales scoring, the opponent's turning and throwing odds, and the bounce
     * height of lane 2 pieces.
     */
    public static byte difficulty = 0;
    /**
     * 0 for story play and 2 for endless play, both set from the main menu.
     */
    public static byte gameMode = 0;
    /**
     * Number of the screen showing. -1 is set while exiting, and it matches no case in paint or
     * handleState.
     */
    public static byte currentState = 0;
    /**
     * Zeroed when a round starts. advanceLevelIndex raises it each time the opponent index wraps
     * back to 1, and it feeds the level-table lookups.
     */
    public static byte roundCounter = 0;
    /**
     * Seconds per pass that endless play adjusts the starting clock by.
     */
    public static byte roundTimeStep = 2;
    /**
     * One pending-tutorial flag per pairing of play type and round type. While the flag for the
     * current round is set, the round does not update and its input goes to handleTutorial.
     * handleTutorial clears the flag when that tutorial closes.
     */
    public static boolean storyAttackTutorialPending = true;
    public static boolean storyDodgeTutorialPending = true;
    public static boolean survivalAttackTutorialPending = true;
    public static boolean survivalDodgeTutorialPending = true;
    /**
     * Screen the press-key notice (32) returns to.
     */
    public byte savedState = 0;
    /**
     * Screen that prompts and overlays go back to. changeState sets it to the state being left
     * when entering 19, 20, 21 or 26, and the main and pause menus set it before opening help.
     */
    public static byte returnState = 0;
    /**
     * Cursor of whichever menu is showing. lastMenuIndex keeps the main menu's cursor across a
     * game and is restored by changeState(2).
     */
    public byte menuIndex;
    public byte lastMenuIndex = 0;
    /**
     * Bitmap fonts read from .ssf resources. textFont loads on the first splash frame.
     * smallTextFont loads on demand and is dropped with the round resources or when a tutorial
     * closes.
     */
    public static ImageFont textFont;
    public static ImageFont smallTextFont;
    /**
     * Stacks of carried pieces. Column i shows entry enemyGrid[i][enemyRow[i]], chained behind its
     * owner, and x == -999 marks an empty place.
     */
    public static StageController[][] enemyGrid = null;
    public static byte[] enemyRow = null;
    /**
     * The player (playerOne) and the opponent (playerTwo). Each wraps a sprite with the cooldown,
     * elapsed and throwDelay counters this class reads.
     */
    public static UnitController playerOne = null;
    public static UnitController playerTwo = null;
    /**
     * Set by flying pieces to 1 when a piece is left of the opponent and to 2 when it is right.
     * The catching-mode walker may turn on it.
     */
    public static byte enemyDirection = -1;
    /**
     * Columns of loose pieces and power-ups. spawnGrid[col][enemyLane[col]] is the live slot of a
     * column, and state.x == -1 marks it idle.
     */
    public static StageController[][] spawnGrid = null;
    /**
     * Defending-mode power-up and burst sprites, plus a sample item that only the tutorial loads.
     * x == -999 hides each of them.
     */
    public Fighter itemSprite = null;
    public Fighter burstSprite = null;
    public Fighter chestSprite = null;
    /**
     * Catching-mode effect sprites. Index 1 is placed for rush, 2 for slow, and 3 and 4 for
     * freeze; x == -999 hides one.
     */
    public Fighter[] effectSprites = null;
    private Object anonymousHolder;
    /**
     * For each spawn column, the live slot: 0 to 2 are pieces and 3 to 5 are the catching mode's
     * power-ups.
     */
    public byte[] enemyLane = null;
    /**
     * Two large animal sprites for the intro, win and dialog screens. They are rebuilt after
     * changeState releases them.
     */
    public Fighter[] uiSprites;
    public static Fighter mapSprite;
    /**
     * True until the first main menu, which then drops the logo in from above once.
     */
    public boolean firstShow = true;
    /**
     * Two decorative pieces that hop across the main menu after the logo settles. They are hidden
     * at x == -999.
     */
    public StageController[] wanderers;
    /**
     * Main-menu logo motion: y position, velocity, and phase (0 falling, 1 rising, 2 sinking, 3
     * resting). updateLogo drives all three.
     */
    private int logoY;
    private int logoVelocity;
    private int logoPhase;
    /**
     * Set on the logo's first touch of its rest line. Until then the main menu draws no entries
     * and ignores keys.
     */
    private boolean logoDropped = false;
    /**
     * When true, the sound entry sits at main-menu index 3 instead of 2.
     */
    private boolean flagTwo = false;
    /**
     * Lets the sound entry's glyph row be rebuilt from soundOn on every menu frame.
     */
    private boolean menuLoaded = false;
    /**
     * Time of the last accepted menu key, for the 50 ms debounce in keyPressed.
     */
    public static long lastKeyTime = 0L;
    public static boolean inputEnabled = true;
    /**
     * Frames since the last fresh press, and the slot of that press. clearKeys zeroes both.
     */
    public static int keyHoldTicks;
    public static int lastKeyCode = -1;
    // 0 = idle, 1 = just pressed, 2 = held, -1 = just released
    public static byte[] keyState = new byte[14];
    /**
     * An edge that arrived while keyState still showed the opposite one. advanceKeys applies it on
     * the next frame, so handlers see both edges, each for a frame.
     */
    public static byte[] pendingKeyState = new byte[14];
    private Thread loopThread;
    private static Image wordImage = null;
    /**
     * True between hideNotify and showNotify. refreshSound stays silent while it is set.
     */
    public static boolean hidden = false;
    /**
     * Set once the app leaves for the web link or exits. The press-key notice then draws nothing.
     */
    public static boolean platformRequested = false;
    /**
     * Maps an opponent index to its icon column in the seven-icon strip of the timer panel.
     */
    private static final int[] levelOrder = {0, 4, 5, 2, 1, 3, 6};
    private byte keyIndex = 0;
    /**
     * Pixels per frame that the intro animals slide towards each other.
     */
    private byte dropStep = 16;
    /**
     * Intro phase: -1 before the intro, 0 sliding, 1 a short hold, 2 finished and waiting for a
     * key.
     */
    private short introPhase = -1;
    /**
     * Frames left in intro phase 1.
     */
    private byte dropTimer;
    /**
     * Three letter codes for name entry, each 0 to 26, with 0 shown as blank in the score table.
     */
    private int[] nameLetters = {0, 0, 0};
    /**
     * Tutorial text lists. They are built on the first tutorial frame and dropped when the
     * tutorial closes or pages back.
     */
    public OptionList dialogBox;
    public OptionList dialogBox2;
    /**
     * Current tutorial page, 0 to 2.
     */
    public static byte tutorialPage = 0;
    /**
     * True when the tutorial samples are spawn slots (catching mode), false when they are the item
     * sprites (defending mode).
     */
    private static boolean tutorialUsesSpawn = false;
    /**
     * Catching-mode power-up flags and their start times in milliseconds. Each effect lasts 5000
     * ms, and a start time of 0 reads as long expired.
     */
    private static boolean slowActive = false;
    private static boolean freezeActive = false;
    private static boolean rushActive = false;
    private static long slowStart = 0L;
    private static long freezeStart = 0L;
    private static long rushStart = 0L;
    private static long speedStart = 0L;
    /**
     * How much a time item takes off the player's elapsed count: a quarter of ANIMAL_STATS[0][7],
     * so 40 gives 10.
     */
    private static final short itemTimeBonus = (short) (GameConstants.ANIMAL_STATS[0][7] / 4);
    /**
     * Defending-mode shield flag and its start time. The shield lasts 5000 ms.
     */
    public static boolean shieldActive = false;
    private static long shieldStart = 0L;
    /**
     * Lets a throw animation release its pieces only once. It is set when the throw starts.
     */
    private boolean throwPending = true;
    /**
     * Scrolling text list of the help, about and story screens.
     */
    private OptionList textPanel;
    /**
     * Text list of the link confirm screen (33), built when that state is entered.
     */
    private OptionList confirmPanel = null;
    /**
     * True until the first splash frame runs resetMenuFlags.
     */
    public boolean firstSplash = true;
    /**
     * Set when a walking-off opponent leaves the 0 to 240 range in endless play. The next round
     * draw then brings in a new opponent.
     */
    private boolean opponentGone = false;

    /**
     * Draws a row of 20x20 glyphs from the word image; id 0 leaves a gap.
     */
    public static void drawIconRow(Graphics g, int sx, int sy, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != 0) {
                // Glyph ids are 1-based in a 13-column sheet of 20x20 cells. For example, id 15
                // gives row 1 and column 1, so the sheet is drawn offset by 20 px left and 20 px
                // up.
                int row = (ids[i] - 1) / 13;
                int col = (ids[i] - 1) % 13;
                int xx = col * 20;
                int yy = row * 20;
                // Clipping to one cell and drawing the whole sheet shifted shows just that glyph.
                // Anchor 20 is TOP|LEFT.
                g.setClip(sx, sy, 20, 20);
                g.drawImage(wordImage, sx - xx, sy - yy, 20);
            }
            // A zero id still moves on 20 px, leaving a blank cell in the row.
            sx += 20;
        }
    }

    /**
     * Constructor.
     */
    public MainCanvas(MainMIDlet parent) {
        // Any failure here, such as a missing word sheet, is only printed, so the canvas is still
        // built.
        try {
            setFullScreenMode(true);
            MainCanvas.midlet = parent;
            // Glyph sheet read by every drawIconRow call.
            wordImage = GameImages.loadImage("wordbig");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startLoop() {
        // The loop in run keeps going until MainMIDlet.running turns false.
        this.loopThread = new Thread(this);
        this.loopThread.start();
    }

    public final void hideNotify() {
        // Marks the canvas hidden so refreshSound stays silent. Keys are wiped so a key held while
        // leaving cannot act on return.
        hidden = true;
        clearKeys();
        if (null != this.music) {
            this.music.stopCurrent();
        }
        // Leaving the screen always ends on a screen that waits for the user: the pause menu for a
        // live round, otherwise the press-key notice (32).
        switch (currentState) {
            case 12:
            case 13:
                // These four tests match the pending-tutorial test in drawTutorialOverlay. A round
                // still showing its tutorial goes to the press-key notice (32), not to the pause
                // menu.
                if (storyAttackTutorialPending && gameMode == 0 && characterMode == 12
                        || storyDodgeTutorialPending && gameMode == 0 && characterMode == 13
                        || survivalAttackTutorialPending && gameMode == 2 && characterMode == 12
                        || survivalDodgeTutorialPending && gameMode == 2 && characterMode == 13) {
                    // Keeps the first saved screen when the canvas hides again while the notice is
                    // already up.
                    if (currentState != 32) {
                        savedState = currentState;
                    }
                    changeState((byte) 32);
                    return;
                }
                // Remembers the round so the pause menu can resume it. Entering 18 keeps the round
                // objects and records frameCount.
                savedState = currentState;
                changeState((byte) 18);
                return;
            default:
                if (currentState != 32) {
                    savedState = currentState;
                }
                changeState((byte) 32);
                return;
        }
    }

    public final void showNotify() {
        hidden = false;
        // Screens that hold play or wait for a key stay silent on return. Leaving them calls
        // refreshSound, which starts the right track.
        switch (currentState) {
            case 18:
            case 19:
            case 20:
            case 21:
            case 32:
            case 33:
            case 34:
            case 98:
                return;
            // High scores reached straight from name entry (returnState 26) stay silent; any other
            // screen resumes its track below.
            case 26:
                if (returnState == 26) {
                    return;
                }
                break;
            default:
                break;
        }
        if (null != this.music) {
            this.music.resumeLoop();
        }
    }

    private static void drawTimerPanel(Graphics g, byte mode) {
        // The three timer images load on the first panel frame when the cache is empty.
        if (null == GameImages.cachedImages) {
            GameImages.cachedImages = new Image[3];
            GameImages.cachedImages[0] = GameImages.loadImage("w7");
            GameImages.cachedImages[1] = GameImages.loadImage("w8");
            GameImages.cachedImages[2] = GameImages.loadImage("w9");
            System.out.println("null == IMG.img_Timer");
        }
        UnitController target = null;
        short maxElapsed = 3;
        int iconIndex = 0;
        // Mode 12 shows the opponent's bar and icon, mode 13 the player's. Any other mode would
        // leave target null, so only 12 and 13 are passed.
        switch (mode) {
            case 12:
                target = playerTwo;
                maxElapsed = GameConstants.ANIMAL_STATS[selectedLevel][7];
                iconIndex = levelOrder[selectedLevel];
                break;
            case 13:
                target = playerOne;
                maxElapsed = GameConstants.ANIMAL_STATS[selectedLevelA][7];
                iconIndex = levelOrder[0];
                break;
            default:
                break;
        }
        // Image 2 is a strip of seven icons. Clipping to one seventh of its width and offsetting
        // by iconIndex sevenths shows a single icon at (1, 2).
        graphics.setClip(1, 2, GameImages.cachedImages[2].getWidth() / 7, GameImages.cachedImages[2].getHeight());
        BoardRenderer.drawClippedImage(g, GameImages.cachedImages[2],
                iconIndex * GameImages.cachedImages[2].getWidth() / 7, 0,
                GameImages.cachedImages[2].getWidth() / 7, GameImages.cachedImages[2].getHeight(), 0, 1, 2, 20);
        // The bar loses one step per elapsed unit, each step being the bar width divided by
        // maxElapsed. For example, width 140, maxElapsed 7 and elapsed 3 give 140 - 3 * 20 = 80
        // px.
        int barWidth = GameImages.cachedImages[1].getWidth()
                - target.elapsed * (GameImages.cachedImages[1].getWidth() / maxElapsed);
        int barX = GameImages.cachedImages[2].getWidth() / 7;
        // Aligns the bar's frame with the bottom of the icon.
        int barY = 2 + GameImages.cachedImages[2].getHeight() - GameImages.cachedImages[0].getHeight();
        graphics.setClip(barX, barY, GameImages.cachedImages[0].getWidth(), GameImages.cachedImages[0].getHeight());
        graphics.drawImage(GameImages.cachedImages[0], barX, barY, 20);
        // The fill is clipped to barWidth and drawn 5 px inside the frame, so it empties from the
        // right.
        graphics.setClip(barX + 5, barY, barWidth, GameImages.cachedImages[0].getHeight());
        graphics.drawImage(GameImages.cachedImages[1], barX + 5, barY + 5, 20);
    }

    /**
     * The main paint method.
     */
    public final void paint(Graphics g) {
        // Kept statically so the static draw helpers can reach it.
        MainCanvas.graphics = g;
        try {
            // States with no case here, among them 7, 21 and -1 while exiting, draw nothing.
            switch (currentState) {
                case 0:
                    this.drawSplash();
                    break;
                case 1:
                    drawSoundPrompt();
                    break;
                case 2:
                    drawMainMenu();
                    break;
                case 3:
                case 4:
                    drawCreditsScreen();
                    break;
                case 5:
                    drawContinueMenu();
                    break;
                case 6:
                    drawNewGamePrompt();
                    break;
                case 8:
                    drawDifficultySelect();
                    break;
                case 9:
                    drawMapSelect();
                    break;
                case 10:
                    drawModeSelect();
                    break;
                case 11:
                    this.drawIntroScreen();
                    break;
                // Round states draw the board first and then the time panel on top.
                case 12:
                    this.drawAttackRound();
                    drawTimerPanel(g, (byte) 12);
                    break;
                case 13:
                    this.drawDodgeRound();
                    drawTimerPanel(g, (byte) 13);
                    break;
                case 14:
                    drawRetryPrompt();
                    break;
                case 15:
                    drawRoundWon();
                    break;
                case 16:
                    drawWinScreen();
                    break;
                case 17:
                    drawDialogEffects();
                    break;
                case 18:
                    drawPauseMenu();
                    break;
                case 19:
                    drawReturnPrompt();
                    break;
                case 20:
                    drawExitPrompt();
                    break;
                case 23:
                    drawSurvivalEnd();
                    break;
                case 25:
                    drawNameEntry();
                    break;
                case 26:
                    drawHighScores();
                    break;
                case 30:
                    this.drawLogoScreen(g);
                    break;
                case 31:
                    drawStoryScreen();
                    break;
                case 32:
                    drawResumeNotice();
                    break;
                case 33:
                    drawLinkConfirm();
                    break;
                case 34:
                    drawPlatformLink();
                    break;
                case 98:
                    this.drawLoading();
                    break;
                case 99:
                    drawErrorScreen();
                    break;
                default:
                    break;
            }
            // In BoardRenderer phase 1 its spread animation draws over whatever the state drew.
            // tickState runs game logic only in phase 2.
            switch (BoardRenderer.phase) {
                case 1:
                    BoardRenderer.spreadAndDraw(graphics);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A paint failure is printed and that frame is skipped. Unlike a failure in run, it
            // does not switch to the error screen.
            e.printStackTrace();
        }
    }

    private static void drawReturnPrompt() {
        clearToBlack();
        BoardRenderer.drawOptionRows(graphics, GameContent.returnPromptRows, GameContent.yesLabel, GameContent.noLabel, -1);
    }

    private void handleReturnPrompt() {
        // Soft key slot 6 and fire (slot 4) confirm here and on the other prompts; slot 5 backs
        // out.
        if (isKeyPressed(6) || isKeyPressed(4)) {
            // Going to the main menu through changeState releases the round.
            changeState((byte) 2);
        } else if (isKeyPressed(5)) {
            stopSound();
            // Assigning the state directly keeps the round or screen underneath intact, which
            // changeState(returnState) could release. refreshSound then restarts its track.
            currentState = returnState;
            refreshSound();
        }
    }

    private void handleRankingPrompt() {
        if (isKeyPressed(6) || isKeyPressed(4)) {
            // keyIndex 2 passes 0 to the MIDlet; any other value passes 1.
            switch (this.keyIndex) {
                case 2:
                    MainCanvas.midlet.changeCanvas_TOP(true, 0);
                    break;
                default:
                    MainCanvas.midlet.changeCanvas_TOP(true, 1);
                    break;
            }
        } else if (isKeyPressed(5)) {
            stopSound();
            // Back returns to the earlier screen without restarting music.
            currentState = returnState;
        }
    }

    private static void drawPlatformLink() {
        graphics.setColor(0);
        // Full black screen with the exit art centred (anchor 3 is HCENTER|VCENTER) and three
        // centred text lines below the top.
        graphics.fillRect(0, 0, 240, 320);
        if (null == GameImages.exitImage) {
            GameImages.exitImage = GameImages.loadImage("exit");
        }
        graphics.drawImage(GameImages.exitImage, 120, 160, 3);
        graphics.setColor(16777215);
        graphics.drawString("更多精彩游戏", 120, 135, 17);
        graphics.drawString("尽在游戏频道", 120, 160, 17);
        graphics.drawString("wap.games.example", 120, 185, 17);
        // Soft key labels sit in the bottom corners: anchor 36 is BOTTOM|LEFT and 40 is
        // BOTTOM|RIGHT.
        graphics.drawString("确认", 2, 318, 36);
        graphics.drawString("退出", 238, 318, 40);
    }

    private static void drawExitPrompt() {
        clearToBlack();
        BoardRenderer.drawOptionRows(graphics, GameContent.exitPromptRows, GameContent.yesLabel, GameContent.noLabel, -1);
    }

    private void handlePlatformLink() {
        try {
            if (isKeyPressed(6) || isKeyPressed(4)) {
                // Confirm asks the MIDlet to open the site and then exits. State -1 matches
                // nothing in paint or handleState in the meantime.
                platformRequested = true;
                currentState = -1;
                midlet.platformRequest(GameContent.siteUrl);
                exitGame();
            } else if (isKeyPressed(5)) {
                // Back also exits, without opening the link.
                platformRequested = true;
                exitGame();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A link the device cannot open still ends the app, as both keys do.
            exitGame();
        }
    }

    private void handleExitPrompt() {
        if (isKeyPressed(6) || isKeyPressed(4)) {
            if (brandedBuild) {
                platformRequested = true;
                currentState = -1;
                exitGame();
            } else {
                platformRequested = true;
                currentState = -1;
                exitGame();
            }
        } else if (isKeyPressed(5)) {
            // Back returns to the screen underneath. Only the main menu gets its music restarted.
            stopSound();
            currentState = returnState;
            switch (currentState) {
                case 2:
                    refreshSound();
                    break;
                default:
                    break;
            }
        }
    }

    private void drawContinueMenu() {
        graphics.drawImage(GameImages.titleImage, 0, 0, 20);
        BoardRenderer.drawMenu(graphics, frameCount, menuIndex, GameContent.continueMenu, true, 0, false);
        BoardRenderer.drawOptionRows(graphics, null, GameContent.softKeys[0], GameContent.softKeys[1], -1);
    }

    private void handleContinueMenu() {
        // Up and down move the cursor over the entries, wrapping at both ends.
        moveCursor(GameContent.continueMenu.length);
        if (isKeyPressed(6) || isKeyPressed(4)) {
            switch (menuIndex) {
                case 0:
                    // Entry 0 starts over through the new-game prompt; entry 1 resumes the stored
                    // game.
                    changeState((byte) 6);
                    break;
                case 1:
                    loadSavedGame();
                    break;
                default:
                    break;
            }
        } else if (isKeyPressed(5)) {
            changeState((byte) 2);
        }
    }

    private static void drawNewGamePrompt() {
        graphics.drawImage(GameImages.titleImage, 0, 0, 20);
        BoardRenderer.drawOptionRows(graphics, GameContent.newGameRows, GameContent.yesLabel, GameContent.noLabel, -1);
    }

    private void handleNewGamePrompt() {
        if (isKeyPressed(6) || isKeyPressed(4)) {
            // Confirming wipes the stored game and all progress before difficulty selection.
            clearSaveData();
            changeState((byte) 8);
        } else if (isKeyPressed(5)) {
            changeState((byte) 2);
        }
    }

    private void drawWinScreen() {
        graphics.drawImage(GameImages.titleImage, 0, 0, 20);
        // The panel is 16 px larger than the back image on every side and centred. For example, a
        // 160x120 image gives a 192x152 panel at (24, 84).
        int panelW = GameImages.backImages[0].getWidth() + 32;
        int panelH = GameImages.backImages[0].getHeight() + 32;
        int panelX = (240 - panelW) / 2;
        int panelY = (320 - panelH) / 2;
        BoardRenderer.drawPanel(graphics, panelX, panelY, panelW, panelH);
        // Resets the clip so later drawing is not cut to the panel.
        graphics.setClip(0, 0, 500, 500);
        graphics.drawImage(GameImages.backImages[0], (240 - GameImages.backImages[0].getWidth()) / 2,
                (320 - GameImages.backImages[0].getHeight()) / 2, 20);
        // Rebuilt here because entering state 16 released the intro sprites with the rest of the
        // round objects.
        if (null == uiSprites) {
            uiSprites = new Fighter[2];
            uiSprites[0] = loadDataSprite("Interface2", GameImages.interfaceImage);
            uiSprites[1] = loadDataSprite("Interface2", GameImages.interfaceImage);
        }
        uiSprites[0].setState(selectedLevelA);
        uiSprites[0].x = 120;
        // Puts the animal 14 + 30 scaled pixels below the top of the back image.
        uiSprites[0].y = (320 - GameImages.backImages[0].getHeight()) / 2 + ScreenMetrics.scaleY(14)
                + ScreenMetrics.scaleY(30);
        uiSprites[0].draw(graphics);
        uiSprites[0].advance();
        // 160 - panelH / 2 is the panel's top, so the title row sits 45 px above it.
        int sy = 160 - panelH / 2 - 40 - 5;
        // Centres the row: each glyph is 20 px wide, so a 6-glyph title starts at 120 - 60 = 60.
        int sx = 120 - GameContent.winTitle.length * 20 / 2;
        drawIconRow(graphics, sx, sy, GameContent.winTitle);
        BoardRenderer.drawOptionRows(graphics, null, GameContent.nextLabel, null, -1);
    }

    private void handleWinScreen() {
        if (isKeyPressed(6) || isKeyPressed(4)) {
            // Finishing the game zeroes the pass counter and wipes the stored game, so the main
            // menu offers a fresh start.
            roundCounter = 0;
            saveData.clearSave();
            changeState((byte) 2);
        }
    }

    private void drawDialogEffects() {
        graphics.drawImage(GameImages.titleImage, 0, 0, 20);
        int panelW = GameImages.backImages[0].getWidth() + 32;
        int panelH = GameImages.backImages[0].getHeight() + 32;
        int panelX = (240 - panelW) / 2;
        int panelY = (320 - panelH) / 2;
        BoardRenderer.drawPanel(graphics, panelX, panelY, panelW, panelH);
        graphics.setClip(0, 0, 500, 500);
        graphics.drawImage(GameImages.backImages[0], (240 - GameImages.backImages[0].getWidth()) / 2,
                (320 - GameImages.backImages[0].getHeight()) / 2, 20);
        // Same layout as drawWinScreen, but the animal sits 14 scaled px below the image top and
        // two result rows are stacked 20 px apart above the panel. It uses uiSprites as they
        // already stand.
        uiSprites[0].setState(selectedLevelA);
        uiSprites[0].x = 120;
        uiSprites[0].y = (320 - GameImages.backImages[0].getHeight()) / 2 + ScreenMetrics.scaleY(14);
        uiSprites[0].draw(graphics);
        uiSprites[0].advance();
        int sx = 120 - GameContent.resultRows[3].length * 20 / 2;
        int sy = 160 - panelH / 2 - 40 - 5;
        int sy2 = sy + 20;
        drawIconRow(graphics, sx, sy, GameContent.resultRows[3]);
        drawIconRow(graphics, sx, sy2, GameContent.resultRows[4]);
        BoardRenderer.drawOptionRows(graphics, null, GameContent.nextLabel, null, -1);
    }

    private void handleIntro() {
        // State 17 leaves for the main menu on confirm.
        if (isKeyPressed(6) || isKeyPressed(4)) {
            changeState((byte) 2);
        }
    }

    private void updateIntroAnimation() {
        // Rows are computed here every frame, and drawIntroScreen places them again before
        // drawing.
        uiSprites[0].y = 160 - GameImages.backImages[0].getHeight();
        uiSprites[1].y = uiSprites[0].y + GameImages.backImages[0].getHeight() + GameImages.warImage.getHeight();
        switch (introPhase) {
            case 0:
                // Phase 0 slides the animals towards each other. uiSprites[0] starts at -80, so
                // after 8 frames it reaches 48, passes 32 and ends the slide.
                uiSprites[0].x += dropStep;
                uiSprites[1].x -= dropStep;
                if (uiSprites[0].x > 32) {
                    // Phase 1 then holds while dropTimer counts 8 down to -1, nine frames, before
                    // the versus art shows.
                    dropTimer = 8;
                    introPhase = 1;
                }
                break;
            case 1:
                dropTimer--;
                if (dropTimer < 0) {
                    introPhase = 2;
                }
                break;
            default:
                break;
        }
    }

    private void drawIntroScreen() {
        updateIntroAnimation();
        graphics.drawImage(GameImages.titleImage, 0, 0, 20);
        // The panel is tall enough for two back images with the versus art between them.
        int panelH = GameImages.backImages[0].getHeight() * 2 + GameImages.warImage.getHeight();
        BoardRenderer.drawPanel(graphics, 8, (320 - panelH) / 2, 224, panelH);
        int sy0 = (320 - GameImages.backImages[0].getHeight()) / 2 - 20;
        uiSprites[0].y = sy0 + 18;
        int sy1 = (320 - GameImages.backImages[0].getHeight()) / 2 + GameImages.backImages[0].getHeight() + 20;
        uiSprites[1].y = sy1 + 18;
        graphics.setClip(0, 0, 500, 500);
        // Anchor 3 centres each back image on its sliding animal's x.
        graphics.drawImage(GameImages.backImages[0], uiSprites[0].x + 0, sy0, 3);
        uiSprites[0].draw(graphics);
        uiSprites[0].advance();
        graphics.setClip(0, 0, 500, 500);
        graphics.drawImage(GameImages.backImages[0], uiSprites[1].x - 0, sy1, 3);
        uiSprites[1].draw(graphics);
        uiSprites[1].advance();
        graphics.setClip(0, 0, 500, 500);
        // The versus art appears only once the slide and the hold are over.
        if (0 != introPhase && 1 != introPhase) {
            graphics.drawImage(GameImages.warImage, 120, 160, 3);
        }
        BoardRenderer.drawOptionRows(graphics, null, GameContent.softKeys[0], GameContent.softKeys[1], -1);
    }

    private void handleIntroTransition() {
        if (introPhase == 2) {
            // Keys count only after the animation (phase 2). Confirm starts the defending round
            // and only then saves, so the stored state already has characterMode 13 and the
            // opponent moved off the player's animal.
            if (isKeyPressed(6) || isKeyPressed(4)) {
                changeState((byte) 13);
                saveProgress();
            } else if (isKeyPressed(5)) {
                changeState((byte) 19);
            }
        }
    }

    private void drawStoryScreen() {
        if (null != GameImages.titleImage) {
            graphics.drawImage(GameImages.titleImage, 0, 0, 20);
        }
        BoardRenderer.drawPanel(graphics, 10, 40, 220, 240);
        // The story text is restyled on every frame before it is drawn.
        textPanel.setStyle((byte) 0, 0, 16777215, 0);
        graphics.setClip(10, 40, 220, 240);
        // selectedLevel is 1-based here, so level 1 uses title 0.
        OptionList.drawText(graphics, GameContent.levelTitles[selectedLevel - 1],
                (240 - GameContent.levelTitles[selectedLevel - 1].length()) / 2, 50, 17);
        textPanel.draw(graphics, -1, -1);
        // The arrows shown depend on which scroll directions the text still allows: one centred
        // arrow of code 1 or 0, none, or both codes as a pair.
        if (textPanel.hasPrevious() && !textPanel.hasNext()) {
            BoardRenderer.drawArrow(graphics, 110, 250, (byte) 1, 1, 20);
        } else if (textPanel.hasNext() && !textPanel.hasPrevious()) {
            BoardRenderer.drawArrow(graphics, 110, 250, (byte) 0, 1, 20);
        } else if (textPanel.hasNext() && textPanel.hasPrevious()) {
            // both directions open: no arrows
        } else {
            BoardRenderer.drawArrow(graphics, 140, 250, (byte) 1, 1, 20);
            BoardRenderer.drawArrow(graphics, 100, 250, (byte) 0, 1, 20);
        }
        BoardRenderer.drawOptionRows(graphics, null, GameContent.softKeys[0], GameContent.softKeys[1], -1);
    }

    private void handleStoryScreen() {
        // Confirm moves on to the versus intro, back opens the return prompt, and up and down
        // scroll the story.
        if (isKeyPressed(6) || isKeyPressed(4)) {
            changeState((byte) 11);
        } else if (isKeyPressed(5)) {
            changeState((byte) 19);
        } else if (isKeyPressed(0)) {
            textPanel.move(1);
        } else if (isKeyPressed(1)) {
            textPanel.move(2);
        }
    }

    private void drawRoundWon() {
        // The round keeps moving under the result: animateEndedRound advances its end animations
        // before the board is redrawn.
        switch (characterMode) {
            case 12:
                animateEndedRound();
                drawAttackRound();
                break;
            case 13:
                animateEndedRound();
                drawDodgeRound();
                break;
            default:
                break;
        }
        // The result row is centred at y 140 over the board.
        int sx = (240 - GameContent.resultRows[0].length * 20) / 2;
        drawIconRow(graphics, sx, 140, GameContent.resultRows[0]);
        // The last battle offers no back label, matching handleRoundWon, which ignores back there.
        if (isLastBattle()) {
            BoardRenderer.drawOptionRows(graphics, null, GameContent.retryLabel, null, -1);
        } else {
            BoardRenderer.drawOptionRows(graphics, null, GameContent.retryLabel, GameContent.softKeys[1], -1);
        }
    }

    private void handleRoundWon() {
        if (isKeyPressed(6) || isKeyPressed(4)) {
            // Winning the catching round of the last battle ends the game: the next animal unlocks
            // and the win screen follows.
            if (characterMode == 12 && isLastBattle()) {
                startNextLevel();
                return;
            }
            switch (characterMode) {
                case 12:
                    // After a catching round the opponent advances and its story page shows. After
                    // a defending round, the catching round against the same opponent starts and
                    // is saved.
                    advanceLevelIndex();
                    changeState((byte) 31);
                    break;
                case 13:
                    changeState((byte) 12);
                    saveProgress();
                    break;
                default:
                    break;
            }
        } else if (isKeyPressed(5) && !isLastBattle()) {
            changeState((byte) 19);
        }
    }

    private static boolean isLastBattle() {
        // True for the final level index, or for the index two below it while the player's animal
        // has the last index. For example, with 7 unlock entries, level 7 counts, and so does
        // level 5 while selectedLevelA is 6.
        if (selectedLevel == Unlocks.unlocked.length
                || (selectedLevel == Unlocks.unlocked.length - 2 && selectedLevelA == Unlocks.unlocked.length - 1)) {
            return true;
        }
        return false;
    }

    private void drawSurvivalEnd() {
        switch (characterMode) {
            case 12:
                animateEndedRound();
                drawAttackRound();
                break;
            case 13:
                animateEndedRound();
                drawDodgeRound();
                break;
            default:
                break;
        }
        // The only label goes in the back-key slot, matching slot 5, which handleSurvivalEnd waits
        // for.
        BoardRenderer.drawOptionRows(graphics, null, null, GameContent.nextLabel, -1);
    }

    private void handleSurvivalEnd() {
        // Back returns to the main menu, which releases the round.
        if (isKeyPressed(5)) {
            changeState((byte) 2);
        }
    }

    private void drawNameEntry() {
        clearToBlack();
        // The title row is centred above three letter slots at x 60, 120 and 180.
        int sx = 120 - GameContent.nameEntryTitle.length * 20 / 2;
        drawIconRow(graphics, sx, 144, GameContent.nameEntryTitle);
        textFont.drawString(graphics, "" + GameConstants.letterAt(nameLetters[0]), 60, 176, 17);
        textFont.drawString(graphics, "" + GameConstants.letterAt(nameLetters[1]), 120, 176, 17);
        textFont.drawString(graphics, "" + GameConstants.letterAt(nameLetters[2]), 180, 176, 17);
        // blinking cursor under the selected letter
        if (frameCount % 3 < 2) {
            // (menuIndex + 1) * 240 / 4 puts the cursor under the selected slot: 0 gives 60, 2
            // gives 180.
            textFont.drawString(graphics, "_", (menuIndex + 1) * 240 / 4, 192, 17);
        }
        // The done label shows only when at least one slot is non-blank, the same test
        // handleNameEntry uses before it accepts confirm.
        if (0 != nameLetters[0] || 0 != nameLetters[1] || 0 != nameLetters[2]) {
            BoardRenderer.drawOptionRows(graphics, null, GameContent.doneLabel, null, -1);
        }
        BoardRenderer.drawOptionRows(graphics, null, null, GameContent.softKeys[1], -1);
    }

    private void handleNameEntry() {
        if (isKeyPressed(2)) {
            // Adding length - 1 before the modulus moves left without going negative: from 0 it
            // gives 2.
            menuIndex = (byte) ((menuIndex + (nameLetters.length - 1)) % nameLetters.length);
        } else if (isKeyPressed(3)) {
            menuIndex = (byte) ((menuIndex + 1) % nameLetters.length);
        } else if (isKeyPressed(0)) {
            // Letter codes run 0 to 26 and wrap both ways: 0 minus one gives 26, and 26 plus one
            // gives 0.
            this.nameLetters[menuIndex]--;
            if (this.nameLetters[menuIndex] < 0) {
                this.nameLetters[menuIndex] = 26;
            }
        } else if (isKeyPressed(1)) {
            this.nameLetters[menuIndex] = (nameLetters[menuIndex] + 1) % 27;
        } else if ((isKeyPressed(6) || isKeyPressed(4))
                && (0 != this.nameLetters[0] || 0 != this.nameLetters[1] || 0 != this.nameLetters[2])) {
            // Stores the three codes with the session score in the high-score table.
            saveData.addHighScore(this.nameLetters, sessionScore);
            menuIndex = 0;
            returnState = 26;
            // Goes straight to 26 without changeState. That skips saveData.loadHighScores, the
            // resource release and the music change. returnState 26 makes drawHighScores show the
            // "next" label.
            currentState = 26;
        } else if (isKeyPressed(5)) {
            changeState((byte) 19);
        }
    }

    private static void drawHighScores() {
        clearToBlack();
        // The heading uses glyph row 2 of the main menu.
        int sx = 120 - GameContent.mainMenu[2].length * 20 / 2;
        drawIconRow(graphics, sx, 60, GameContent.mainMenu[2]);
        for (int i = 0; i < Unlocks.highScores.length; i++) {
            String name;
            String points;
            // A name with all three codes blank marks an unused place, shown as dashes.
            if (Unlocks.highScores[i][0] == 0 && Unlocks.highScores[i][1] == 0 && Unlocks.highScores[i][2] == 0) {
                name = "---";
                points = "-";
            } else {
                // A blank code inside a used name shows as a space.
                name = (Unlocks.highScores[i][0] == 0 ? " " : "" + GameConstants.letterAt(Unlocks.highScores[i][0]))
                        + (Unlocks.highScores[i][1] == 0 ? " " : "" + GameConstants.letterAt(Unlocks.highScores[i][1]))
                        + (Unlocks.highScores[i][2] == 0 ? " " : "" + GameConstants.letterAt(Unlocks.highScores[i][2]));
                points = "" + Unlocks.highScores[i][3];
            }
            // Rows are 32 px apart starting at y 112. Names are left-aligned at x 50; points are
            // right-aligned at x 180 (anchor 24 is TOP|RIGHT).
            textFont.drawString(graphics, name, 50, 80 + 32 * (i + 1), 20);
            textFont.drawString(graphics, points, 180, 80 + 32 * (i + 1), 24);
        }
        switch (returnState) {
            case 2:
                BoardRenderer.drawOptionRows(graphics, null, null, GameContent.softKeys[1], -1);
                return;
            case 26:
                if (GameContent.uploadMenu.length != 1 && MainMIDlet.isCanUpLoad) {
                    BoardRenderer.drawOptionRows(graphics, null, null, GameContent.nextLabel, -1);
                    return;
                }
                BoardRenderer.drawOptionRows(graphics, null, null, GameContent.nextLabel, -1);
                return;
            default:
                BoardRenderer.drawOptionRows(graphics, null, null, GameContent.softKeys[1], -1);
                return;
        }
    }

    private void handleHighScores() {
        if (isKeyPressed(5)) {
            switch (returnState) {
                case 2:
                    changeState((byte) 2);
                    break;
                default:
                    changeState((byte) 2);
                    break;
            }
        }
        // Clearing every frame means each key is seen only on the frame of its press, never as
        // held.
        clearKeys();
    }

    private void drawRetryPrompt() {
        // In story play the ended round keeps animating under the prompt.
        if (0 == gameMode) {
            switch (characterMode) {
                case 12:
                    animateEndedRound();
                    drawAttackRound();
                    break;
                case 13:
                    animateEndedRound();
                    drawDodgeRound();
                    break;
                default:
                    break;
            }
        }
        // Glyph ids of the retry question row.
        int[][] id = {{55, 56, 52, 80, 81, 75, 82, 77, 65}};
        switch (gameMode) {
            case 0:
                BoardRenderer.drawOptionRows(graphics, id, GameContent.yesLabel, GameContent.noLabel, -1);
                return;
            case 2: {
                int[][] endId = {{69, 70, 68, 29, 30, 13, 31, 91, 78}};
                // Endless play replaces the board with the title. The upload menu shows when it
                // has more than one entry and the MIDlet allows uploading; otherwise a yes/no row
                // shows.
                clearToBlack();
                if (GameContent.uploadMenu.length != 1 && MainMIDlet.isCanUpLoad) {
                    BoardRenderer.drawMenu(graphics, frameCount, menuIndex, GameContent.uploadMenu, false, 0, false);
                    BoardRenderer.drawOptionRows(graphics, null, null, GameContent.noLabel, -1);
                    break;
                }
                BoardRenderer.drawOptionRows(graphics, endId, GameContent.yesLabel, GameContent.noLabel, -1);
                return;
            }
            default:
                break;
        }
    }

    private void handleRetryPrompt() {
        switch (gameMode) {
            // Only story play reacts here.
            case 0:
                if (isKeyPressed(6) || isKeyPressed(4)) {
                    // Rolls the score back to its value at round start, then restarts the same
                    // round type through changeState.
                    sessionScore = savedScore;
                    switch (characterMode) {
                        case 12:
                            changeState((byte) 12);
                            break;
                        case 13:
                            changeState((byte) 13);
                            break;
                        default:
                            break;
                    }
                } else if (isKeyPressed(5)) {
                    // Back opens the return prompt.
                    changeState((byte) 19);
                }
                break;
            default:
                break;
        }
    }

    private void drawDodgeRound() {
        // In endless play, once the opponent has walked off, the next one is brought in here,
        // before this draw uses playerTwo.
        if (opponentGone && gameMode == 2) {
            bringNextOpponent();
            playerOne.playerSprite.setState(0);
        }
        drawMapBackground();
        playerTwo.playerSprite.draw(graphics);
        // Pieces in flight; idle columns have x == -1.
        for (int i = 0; i < spawnGrid.length; i++) {
            if (spawnGrid[i][enemyLane[i]].state.x != -1) {
                spawnGrid[i][enemyLane[i]].state.draw(graphics);
            }
        }
        // The call order sets the layering: board, opponent, pieces, player, carried stack, items,
        // clock, tutorial.
        drawPlayer();
        drawPlayerStack();
        drawItems();
        drawDodgeClock();
        drawTutorialOverlay();
    }

    private void drawAttackRound() {
        if (opponentGone && gameMode == 2) {
            bringNextOpponent();
            playerOne.playerSprite.setState(0);
        }
        drawMapBackground();
        playerTwo.playerSprite.draw(graphics);
        // The opponent's stack and loose pieces draw before the player, while pieces the player
        // holds (action 10) draw after the player so they appear in front.
        drawOpponentStack();
        drawEnemyBack();
        playerOne.playerSprite.draw(graphics);
        drawEnemyFront();
        drawAttackClock();
        drawSpriteList();
        drawTutorialOverlay();
    }

    /**
     * Draws the tutorial pages while a tutorial is pending, otherwise the hint arrow.
     */
    private void drawTutorialOverlay() {
        if (storyAttackTutorialPending && gameMode == 0 && characterMode == 12
                || storyDodgeTutorialPending && gameMode == 0 && characterMode == 13
                || survivalAttackTutorialPending && gameMode == 2 && characterMode == 12
                || survivalDodgeTutorialPending && gameMode == 2 && characterMode == 13) {
            // Seven text rows for the catching tutorial, eight for the defending one. With
            // rowHeight 14 the catching panel is 7 * 16 + 30 = 142 px tall at y 89.
            int rowCount = 7;
            if (characterMode == 13) {
                rowCount = 8;
            }
            int panelH = rowCount * (OptionList.rowHeight + 2) + 30;
            int panelY = (320 - panelH) / 2;
            // Built once per tutorial from the state's text. Only states 12 and 13 reach here, so
            // the switch always assigns it.
            if (dialogBox == null) {
                switch (currentState) {
                    case 12:
                        dialogBox = new OptionList(GameContent.attackTutorial, 10, panelY + 10, 220,
                                OptionList.rowHeight + 2, rowCount, OptionList.colorSet, false);
                        break;
                    case 13:
                        dialogBox = new OptionList(GameContent.defendTutorial, 10, panelY + 10, 220,
                                OptionList.rowHeight + 2, rowCount, OptionList.colorSet, false);
                        break;
                    default:
                        break;
                }
                dialogBox.setStyle((byte) 0, 2763306, 16764799, 0);
            }
            // A wide clip lets the frame at x -8 and width 256 spill past both screen edges.
            graphics.setClip(0, 0, 600, 600);
            if (0 == tutorialPage) {
                BoardRenderer.drawFrame(graphics, -8, panelY, 256, panelH);
                dialogBox.draw(graphics, -1, -1);
                BoardRenderer.drawArrow(graphics, 110, panelY + panelH - 25, (byte) 1, 1, 20);
            } else if (1 == tutorialPage) {
                // Pages 1 and 2 share one eight-row panel, whatever the round type.
                int pageH = 8 * (OptionList.rowHeight + 2) + 30;
                int pageY = (320 - pageH) / 2;
                // The samples are placed beside their text lines the first time page 1 shows.
                if (dialogBox2 == null) {
                    switch (currentState) {
                        case 12:
                            tutorialUsesSpawn = true;
                            dialogBox2 = new OptionList(GameContent.attackItems, 40, pageY + 10, 180,
                                    OptionList.colorSet, OptionList.rowHeight + 2);
                            // The catching mode borrows power-up slots 3, 4 and 5 of the first
                            // three columns as samples, in effect states 0, 1 and 2, placed at x
                            // 20 on the item list's row positions.
                            spawnGrid[0][3].state.x = 20;
                            spawnGrid[0][3].state.y = dialogBox2.positions[0];
                            spawnGrid[0][3].state.setState(0);
                            spawnGrid[1][4].state.x = 20;
                            spawnGrid[1][4].state.y = dialogBox2.positions[1];
                            spawnGrid[1][4].state.setState(1);
                            spawnGrid[2][5].state.x = 20;
                            spawnGrid[2][5].state.y = dialogBox2.positions[0];
                            spawnGrid[2][5].state.setState(2);
                            break;
                        case 13:
                            tutorialUsesSpawn = false;
                            dialogBox2 = new OptionList(GameContent.defendItems, 40, pageY + 10, 180,
                                    OptionList.colorSet, OptionList.rowHeight + 2);
                            itemSprite.x = 20;
                            itemSprite.y = dialogBox2.positions[0];
                            itemSprite.setState(0);
                            burstSprite.x = 20;
                            burstSprite.y = dialogBox2.positions[1];
                            burstSprite.setState(3);
                            // The chest sample loads only when none is kept. Paging back to 0 or
                            // closing the tutorial drops it.
                            if (null == chestSprite) {
                                chestSprite = loadDataSprite("item", GameImages.itemImage);
                                chestSprite.x = 20;
                                chestSprite.y = dialogBox2.positions[0];
                                chestSprite.setState(5);
                            }
                            break;
                        default:
                            break;
                    }
                    dialogBox2.setStyle((byte) 0, 2763306, 16764799, 0);
                }
                BoardRenderer.drawFrame(graphics, -8, pageY, 256, pageH);
                // Page 1 draws the first two samples and page 2 the third.
                if (tutorialUsesSpawn) {
                    spawnGrid[0][3].state.draw(graphics);
                    spawnGrid[1][4].state.draw(graphics);
                } else {
                    itemSprite.draw(graphics);
                    burstSprite.draw(graphics);
                }
                graphics.setClip(0, 0, 600, 600);
                dialogBox2.drawPage(graphics, 2);
                BoardRenderer.drawArrow(graphics, 110, pageY + pageH - 25, (byte) 1, 1, 20);
            } else if (2 == tutorialPage) {
                int pageH = 8 * (OptionList.rowHeight + 2) + 30;
                int pageY = (320 - pageH) / 2;
                BoardRenderer.drawFrame(graphics, -8, pageY, 256, pageH);
                if (tutorialUsesSpawn) {
                    spawnGrid[2][5].state.draw(graphics);
                } else {
                    chestSprite.draw(graphics);
                }
                graphics.setClip(0, 0, 600, 600);
                dialogBox2.drawPage(graphics, 3);
                BoardRenderer.drawArrow(graphics, 110, pageY + pageH - 25, (byte) 0, 1, 20);
                // Only the last page shows the done label that handleTutorial accepts.
                BoardRenderer.drawOptionRows(graphics, null, GameContent.doneLabel, null, -1);
            }
        } else if (currentState != 14 && currentState != 15 && currentState != 18 && currentState != 23) {
            // Outside the tutorial a hint arrow bobs by one pixel at the bottom, except on screens
            // that draw their own prompt over the round.
            BoardRenderer.drawArrow(graphics, BoardRenderer.alignOffset(2, 2, 19), 304 + frameCount % 2, (byte) 1, 1, 20);
        }
    }

    /**
     * Shows the remaining time, blinking during the last ten seconds.
     */
    private static void drawAttackClock() {
        // In the last ten seconds, frameCount % 4 < 2 shows the clock on two frames out of four.
        if (secondsLeft > 0 && (secondsLeft > 10 || secondsLeft <= 10 && frameCount % 4 < 2)) {
            graphics.setClip(0, 0, 240, 320);
            // While time is frozen, a second clock image shows; it loads on first use.
            if (freezeActive) {
                if (null == GameImages.frozenTimeImage) {
                    GameImages.frozenTimeImage = GameImages.loadImage("time2");
                }
                graphics.drawImage(GameImages.frozenTimeImage, 135, 1, 20);
            } else {
                graphics.drawImage(GameImages.timeImage, 135, 1, 20);
            }
            // The seconds text sits just right of the clock image.
            textFont.drawString(graphics, " : " + secondsLeft, 135 + GameImages.timeImage.getWidth(), 11, 20);
        }
    }

    private void drawEnemyBack() {
        for (int i = 0; i < spawnGrid.length; i++) {
            if (spawnGrid[i][enemyLane[i]].state.x != -1) {
                // Action 10 is a piece held by the player; drawEnemyFront draws those after the
                // player instead.
                switch (spawnGrid[i][enemyLane[i]].state.action) {
                    case 10:
                        break;
                    default:
                        spawnGrid[i][enemyLane[i]].state.draw(graphics);
                        break;
                }
            }
        }
    }

    private void drawEnemyFront() {
        for (int i = 0; i < spawnGrid.length; i++) {
            if (spawnGrid[i][enemyLane[i]].state.x != -1) {
                switch (spawnGrid[i][enemyLane[i]].state.action) {
                    case 10:
                        spawnGrid[i][enemyLane[i]].state.draw(graphics);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static void drawPlayer() {
        // In the catching mode the facing follows the action: idle (0) and swing (7) face one way,
        // every other action the other.
        switch (characterMode) {
            case 12:
                switch (playerOne.playerSprite.action) {
                    case 0:
                    case 7:
                        playerOne.playerSprite.flipped = true;
                        break;
                    default:
                        playerOne.playerSprite.flipped = false;
                        break;
                }
                break;
            default:
                break;
        }
        // End animations (5, 6, 11) zero the cooldown, so the invulnerable flicker never hides the
        // player during them.
        switch (playerOne.playerSprite.action) {
            case 5:
            case 6:
            case 11:
                playerOne.cooldown = 0;
                break;
            default:
                break;
        }
        // flicker while the player is invulnerable
        if (playerOne.cooldown <= 0 || frameCount % 3 != 0) {
            // With a positive cooldown the player is drawn on two frames out of three.
            playerOne.playerSprite.draw(graphics);
        }
    }

    private static void drawMapBackground() {
        // Fills the whole area with the map's colour, then draws the map sprite, which
        // loadMapSprite places at y 320.
        BoardRenderer.fillColorRect(graphics, 0, 0, 500, 500,
                GameConstants.COLORS[GameConstants.MAP_COLOR_INDEX[selectedMap]]);
        mapSprite.draw(graphics);
    }

    private static void clearToBlack() {
        // Shows the title image when one is loaded and falls back to the map background otherwise.
        graphics.setClip(0, 0, 500, 500);
        if (GameImages.titleImage != null) {
            graphics.drawImage(GameImages.titleImage, 0, 0, 20);
            return;
        }
        drawMapBackground();
    }

    /**
     * Draws the enemies carried in a chain behind the opponent.
     */
    private static void drawOpponentStack() {
        UnitController target = playerTwo;
        for (int i = 0; i < enemyGrid.length; i++) {
            StageController enemy = enemyGrid[i][enemyRow[i]];
            // -999 marks an empty place in the stack.
            if (enemy.state.x != -999) {
                enemy.state.flipped = target.playerSprite.flipped;
                // Action 13 loops. 14 plays once and then settles into 13. 15 plays once and then
                // empties the column.
                switch (enemy.state.action) {
                    case 13:
                        enemy.state.advance();
                        break;
                    case 14:
                        if (enemy.state.isFinished()) {
                            enemy.state.setState(13);
                        }
                        break;
                    case 15:
                        if (enemy.state.isFinished()) {
                            UnitController.resetLane(i);
                        }
                        break;
                    default:
                        break;
                }
                // Checked again because action 15 may have just emptied the place.
                if (enemy.state.x != -999) {
                    // The first entry hangs from the opponent's frame anchor and each later one
                    // from the entry before it, so the stack forms a chain.
                    if (i == 0) {
                        enemy.state.x = target.playerSprite.x + target.playerSprite.frameOffsetX();
                        enemy.state.y = target.playerSprite.y + target.playerSprite.frameOffsetY();
                        enemy.state.draw(graphics);
                    } else if (i > 0) {
                        int index = i - 1;
                        enemy.state.x = enemyGrid[index][enemyRow[index]].state.x
                                + enemyGrid[index][enemyRow[index]].state.frameOffsetX();
                        enemy.state.y = enemyGrid[index][enemyRow[index]].state.y
                                + enemyGrid[index][enemyRow[index]].state.frameOffsetY();
                        // A later entry is drawn only while the entry before it is in row 1.
                        if (enemyRow[index] == 1) {
                            enemy.state.draw(graphics);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the enemies carried in a chain behind the player.
     */
    private static void drawPlayerStack() {
        for (int i = 0; i < enemyGrid.length; i++) {
            StageController enemy = enemyGrid[i][enemyRow[i]];
            // Only row 1 entries belong to the player's stack.
            if (enemyRow[i] == 1 && enemy.state.x != -999) {
                enemy.state.flipped = playerOne.playerSprite.flipped;
                // Action 8 plays once into 4, and 12 plays once and then empties the column. Any
                // other action advances and then mirrors the player: player action 3 gives 5, 4
                // gives 6, anything else 4.
                switch (enemy.state.action) {
                    case 8:
                        if (enemy.state.isFinished()) {
                            enemy.state.setState(4);
                        }
                        break;
                    case 12:
                        if (enemy.state.isFinished()) {
                            UnitController.resetLane(i);
                        }
                        break;
                    default:
                        enemy.state.advance();
                        switch (playerOne.playerSprite.action) {
                            case 3:
                                enemy.state.setState(5);
                                break;
                            case 4:
                                enemy.state.setState(6);
                                break;
                            default:
                                enemy.state.setState(4);
                                break;
                        }
                        break;
                }
                if (enemy.state.x != -999) {
                    // Entries after the first are placed and drawn only while the entry before is
                    // also in row 1.
                    if (i > 0) {
                        int index = i - 1;
                        if (enemyRow[index] == 1) {
                            enemy.state.x = enemyGrid[index][enemyRow[index]].state.x
                                    + enemyGrid[index][enemyRow[index]].state.frameOffsetX();
                            enemy.state.y = enemyGrid[index][enemyRow[index]].state.y
                                    + enemyGrid[index][enemyRow[index]].state.frameOffsetY();
                            enemy.state.draw(graphics);
                        }
                    } else {
                        // The first entry hangs from the player's hit-box anchor, not its frame
                        // anchor.
                        enemy.state.x = playerOne.playerSprite.x + playerOne.playerSprite.hitOffsetX();
                        enemy.state.y = playerOne.playerSprite.y + playerOne.playerSprite.hitOffsetY();
                        enemy.state.draw(graphics);
                    }
                }
            }
        }
    }

    private static void drawDodgeClock() {
        // Unlike drawAttackClock, this clock never blinks and has no frozen image.
        if (secondsLeft > 0) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(GameImages.timeImage, 135, 1, 20);
            textFont.drawString(graphics, " : " + secondsLeft, 135 + GameImages.timeImage.getWidth(), 11, 20);
        }
    }

    private void drawSpriteList() {
        graphics.setClip(0, 0, 500, 500);
        // Null in the defending mode, which drops the effect sprites.
        if (null == effectSprites) {
            return;
        }
        for (int i = 0; i < effectSprites.length; i++) {
            if (effectSprites[i].x != -999) {
                effectSprites[i].draw(graphics);
            }
        }
    }

    private void drawItems() {
        graphics.setClip(0, 0, 500, 500);
        if (burstSprite.x != -999) {
            burstSprite.draw(graphics);
        }
        if (itemSprite.x != -999) {
            itemSprite.draw(graphics);
        }
    }

    private static int elapsedSeconds() {
        // Whole seconds since frameCount was last zeroed: frame 25 at 80 ms gives 2000 / 1000 = 2.
        return frameCount * frameDelayMs / 1000;
    }

    private boolean timerTicked() {
        // True on the first frame of each new second. Frame 13 gives 1040 / 1000 = 1 against 960 /
        // 1000 = 0 for frame 12, so at 80 ms it fires every 12 or 13 frames.
        if (elapsedSeconds() != (frameCount - 1) * frameDelayMs / 1000) {
            return true;
        }
        return false;
    }

    /**
     * Update method for the catching mode.
     */
    private void updateAttackRound() {
        // The round does not update while its tutorial shows. Closing the tutorial zeroes
        // frameCount, so the clock starts fresh afterwards.
        if (storyAttackTutorialPending && gameMode == 0 || survivalAttackTutorialPending && gameMode == 2) {
            return;
        }
        // --secondsLeft runs only when the earlier conditions hold, so time does not drop during
        // freeze or the opponent's actions 2 and 5.
        if (timerTicked() && playerTwo.playerSprite.action != 5 && playerTwo.playerSprite.action != 2
                && !freezeActive && --secondsLeft == 0) {
            // Running out of time loses a catching round: endRound starts the player's action 11,
            // and updatePlayerOneMovement calls enterRoundLost when that action finishes.
            endRound();
            return;
        }
        // Effects expire first, then the opponent and the player move, and the pieces then move
        // and collide with both.
        updateEffects();
        updatePlayerTwoMovement();
        updatePlayerOneMovement();
        updateEnemyAttacks();
    }

    /**
     * Update method for the defending mode.
     */
    private void updateDodgeRound() {
        // The round does not update while its tutorial shows.
        if (storyDodgeTutorialPending && gameMode == 0 || survivalDodgeTutorialPending && gameMode == 2) {
            return;
        }
        if (timerTicked() && playerOne.playerSprite.action != 5 && playerOne.playerSprite.action != 11
                && --secondsLeft == 0) {
            // Running out of time wins a defending round. The player's stack empties and
            // awardRound scores it.
            playerOne.cooldown = 0;
            for (int i = 0; i < enemyGrid.length; i++) {
                UnitController.resetLane(i);
            }
            switch (gameMode) {
                case 0:
                    // Story play: opponent action 2 ends in enterRoundWon. Endless play: pieces in
                    // flight vanish and opponent action 5 walks off, which brings in the next
                    // opponent.
                    awardRound();
                    playerOne.playerSprite.setState(6);
                    playerTwo.playerSprite.setState(2);
                    break;
                case 2:
                    awardRound();
                    resetEnemyStates();
                    playerOne.playerSprite.setState(6);
                    playerTwo.playerSprite.setState(5);
                    break;
                default:
                    break;
            }
        }
        // Pieces move before the opponent and the player, so a catch made this frame is already
        // seen by their logic.
        updateEnemies();
        updatePlayerTwoAI();
        updatePlayerOne();
        updateItems();
    }

    private void awardRound() {
        // Column 0 of the level table is the defending round's starting time; the defending mode
        // scores from it.
        byte baseScore = GameConstants.lookup(roundCounter, selectedLevel, 0, gameMode, difficulty);
        int timeBonus = secondsLeft;
        int points = 0;
        // Endless play scales points by passes made, story play by difficulty.
        byte level = roundCounter;
        if (gameMode == 0) {
            level = difficulty;
        }
        switch (currentState) {
            case 12:
                // Catching round: points per second left, at 20, 30 or 50. For example, 12 seconds
                // left at level 1 gives 360.
                switch (level) {
                    case 0:
                        points = timeBonus * 20;
                        break;
                    case 1:
                        points = timeBonus * 30;
                        break;
                    default:
                        points = timeBonus * 50;
                        break;
                }
                break;
            case 13:
                // Defending round: points per starting second, at 10, 20 or 30. For example, a
                // 30-second round at level 2 gives 900.
                switch (level) {
                    case 0:
                        points = baseScore * 10;
                        break;
                    case 1:
                        points = baseScore * 20;
                        break;
                    default:
                        points = baseScore * 30;
                        break;
                }
                break;
            default:
                break;
        }
        sessionScore += points;
    }

    /**
     * Keeps the round's animations running behind an end-of-round screen.
     */
    private void animateEndedRound() {
        // Called from the draws of states 14, 15 and 23, so the board keeps moving behind their
        // prompts.
        updateItems();
        switch (characterMode) {
            case 12:
                updateEnemyAttacks();
                break;
            case 13:
                updateEnemies();
                break;
            default:
                break;
        }
        // Opponent action 2 is only played out; action 3 is advanced.
        switch (playerTwo.playerSprite.action) {
            case 2:
                playerTwo.playerSprite.isFinished();
                break;
            case 3:
                playerTwo.playerSprite.advance();
                break;
            default:
                break;
        }
        switch (playerOne.playerSprite.action) {
            // While player action 5 lasts, the shield is dropped and the opponent is set to action
            // 3 on every frame.
            case 5:
                shieldActive = false;
                playerTwo.playerSprite.setState(3);
                playerOne.playerSprite.isFinished();
                break;
            case 6:
                shieldActive = false;
                playerOne.playerSprite.advance();
                break;
            default:
                break;
        }
        switch (characterMode) {
            // In the defending mode the player's stack keeps being thrown off during the end
            // animations.
            case 13:
                switch (playerOne.playerSprite.action) {
                    case 5:
                    case 6:
                    case 11:
                        throwOffStack();
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private void updatePlayerOne() {
        // cooldown is the player's invulnerable window in frames, counted down here.
        if (playerOne.cooldown > 0) {
            playerOne.cooldown--;
        }
        switch (playerOne.playerSprite.action) {
            case 0:
                // Idle switches to action 1 once the player carries anything.
                if (UnitController.countActiveLanes() > 0) {
                    playerOne.playerSprite.setState(1);
                }
                break;
            case 1:
                break;
            case 5:
            case 11:
                // The losing actions throw the stack off on every frame. Once 5 or 11 finishes,
                // the round is lost.
                throwOffStack();
                if (playerOne.playerSprite.isFinished()) {
                    enterRoundLost();
                }
                return;
            case 6:
                // Action 6 throws off the stack too, but only plays on.
                throwOffStack();
                playerOne.playerSprite.advance();
                return;
            default:
                playerOne.playerSprite.advance();
                return;
        }
        playerOne.playerSprite.advance();
    }

    private void updateItems() {
        // itemSprite exists only in the defending mode, so the catching mode returns here.
        if (null == itemSprite) {
            return;
        }
        if (burstSprite.x != -999) {
            updateSpriteCollision(burstSprite);
        }
        if (itemSprite.x != -999) {
            updateSpriteCollision(itemSprite);
        }
        if (shieldActive) {
            // The shield borrows itemSprite: it follows the player in state 7 until the shield
            // ends.
            itemSprite.x = playerOne.playerSprite.x;
            itemSprite.y = playerOne.playerSprite.y;
            itemSprite.setState(7);
            // The shield and speed power-ups time out on the wall clock, 5000 ms, so they keep
            // running through the pause menu.
            if (System.currentTimeMillis() >= shieldStart + 5000L) {
                shieldActive = false;
                shieldStart = 0L;
            }
        }
        if (UnitController.speedBoost) {
            // The speed boost also borrows itemSprite, at catcher height in state 8. With both
            // active, the boost's placement comes last, so it is the one drawn.
            itemSprite.x = playerOne.playerSprite.x;
            itemSprite.y = ScreenMetrics.catcherY;
            itemSprite.setState(8);
            if (System.currentTimeMillis() >= speedStart + 5000L) {
                UnitController.speedBoost = false;
                speedStart = 0L;
            }
        }
    }

    private void clearItemSprites() {
        // Hides the item and the effect sprites when a round ends. The burst sprite is left to
        // finish its animation.
        if (null != itemSprite) {
            itemSprite.x = -999;
        }
        if (null != effectSprites) {
            for (int i = 0; i < effectSprites.length; i++) {
                effectSprites[i].x = -999;
            }
        }
    }

    /**
     * Updates the power-up effect sprites; each effect lasts five seconds.
     */
    private void updateEffects() {
        if (null == effectSprites) {
            return;
        }
        for (int i = 0; i < effectSprites.length; i++) {
            // Each effect animation loops while its effect lasts and hides once it ends: 3 and 7
            // follow slow, 4 rush and 6 freeze. 5 plays once and then hides.
            switch (effectSprites[i].action) {
                case 3:
                case 7:
                    if (effectSprites[i].isFinished()) {
                        if (slowActive) {
                            effectSprites[i].advance();
                        } else {
                            effectSprites[i].x = -999;
                        }
                    }
                    break;
                case 4:
                    if (effectSprites[i].isFinished()) {
                        if (rushActive) {
                            effectSprites[i].advance();
                        } else {
                            effectSprites[i].x = -999;
                        }
                    }
                    break;
                case 5:
                    if (effectSprites[i].isFinished()) {
                        effectSprites[i].x = -999;
                    }
                    break;
                case 6:
                    if (effectSprites[i].isFinished()) {
                        if (freezeActive) {
                            effectSprites[i].advance();
                        } else {
                            effectSprites[i].x = -999;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // A start time of 0 lies far in the past, so an effect that never started reads as
        // expired, and its flag is cleared on every frame.
        if (System.currentTimeMillis() - slowStart >= 5000L) {
            slowStart = 0L;
            slowActive = false;
        } else {
            // While slow lasts, effect 2 trails 20 px behind the walking opponent: to the right
            // when flipped (walking left) in state 3, to the left otherwise in state 7.
            effectSprites[2].y = playerTwo.playerSprite.y;
            if (playerTwo.playerSprite.flipped) {
                effectSprites[2].x = playerTwo.playerSprite.x + 20;
                effectSprites[2].setState(3);
            } else {
                effectSprites[2].x = playerTwo.playerSprite.x - 20;
                effectSprites[2].setState(7);
            }
        }
        if (System.currentTimeMillis() - freezeStart >= 5000L) {
            freezeStart = 0L;
            freezeActive = false;
        }
        if (System.currentTimeMillis() - rushStart >= 5000L) {
            rushStart = 0L;
            rushActive = false;
        }
    }

    private void updateSpriteCollision(Fighter sprite) {
        // Items act on the opponent in the catching mode and on the player in the defending mode.
        UnitController control = characterMode == 12 ? playerTwo : playerOne;
        switch (sprite.action) {
            // The burst (2) hides when done. The shield (7) and speed (8) items loop while their
            // effect lasts and hide afterwards.
            case 2:
                if (sprite.isFinished()) {
                    sprite.x = -999;
                }
                break;
            case 7:
                if (shieldActive) {
                    if (sprite.isFinished()) {
                        sprite.advance();
                    }
                } else if (sprite.isFinished()) {
                    sprite.x = -999;
                }
                break;
            case 8:
                if (UnitController.speedBoost) {
                    if (sprite.isFinished()) {
                        sprite.advance();
                    }
                } else if (sprite.isFinished()) {
                    sprite.x = -999;
                }
                break;
            default:
                // Other items loop their animation. On frames where the animation is not at its
                // end, contact is tested on x only: both boxes span y 0 to 400, and the item is a
                // 12 px column centred on its x.
                if (sprite.isFinished()) {
                    sprite.advance();
                } else if (Util.boxesOverlap(control.playerSprite.x + control.playerSprite.frameOffsetX(), 0,
                        control.playerSprite.frameWidth(), 400, sprite.x - 6, 0, 12, 400)) {
                    // Effects apply only in the defending mode. In both modes a burst plays where
                    // the item was.
                    if (characterMode == 13) {
                        switch (sprite.action) {
                            case 0:
                                shieldActive = true;
                                shieldStart = System.currentTimeMillis();
                                break;
                            case 3:
                                UnitController.speedBoost = true;
                                speedStart = System.currentTimeMillis();
                                break;
                            case 5:
                                // A time item takes itemTimeBonus off the elapsed count, never
                                // below 0, and then plays the burst on itself, after which it
                                // hides.
                                control.elapsed -= itemTimeBonus;
                                if (control.elapsed < 0) {
                                    control.elapsed = 0;
                                }
                                itemSprite.setState(2);
                                break;
                            default:
                                break;
                        }
                    }
                    burstSprite.x = sprite.x;
                    burstSprite.y = sprite.y;
                    burstSprite.setState(2);
                }
                break;
        }
    }

    /**
     * Moves the pieces thrown at the player in the defending mode.
     */
    private void updateEnemies() {
        for (int i = 0; i < spawnGrid.length; i++) {
            StageController stage = spawnGrid[i][enemyLane[i]];
            // x == -1 marks an idle column.
            if (stage.state.x != -1) {
                switch (stage.state.action) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        // Flight: gravity raises dy by 1 each frame before the move.
                        stage.state.advance();
                        stage.dy++;
                        stage.state.x += stage.dx;
                        stage.state.y += stage.dy;
                        stage.updateStage(320);
                        // On landing, lane 2 pieces bounce towards the player, higher at harder
                        // levels (difficulty 2 gives dy -10). Other lanes land with action 7.
                        if (stage.state.y > ScreenMetrics.catcherY) {
                            switch (enemyLane[i]) {
                                case 2:
                                    if (playerOne.playerSprite.x > stage.state.x) {
                                        stage.state.flipped = false;
                                        stage.dx = 2;
                                    } else {
                                        stage.state.flipped = true;
                                        stage.dx = -2;
                                    }
                                    stage.dy = (byte) (-6 - difficulty * 2);
                                    stage.state.y = ScreenMetrics.catcherY;
                                    stage.state.setState(17);
                                    break;
                                default:
                                    stage.state.y = ScreenMetrics.catcherY;
                                    stage.state.setState(7);
                                    break;
                            }
                            // This break leaves the action switch, so a piece that landed this
                            // frame cannot be caught on the same frame.
                            break;
                        }
                        // No catching during the player's end animations.
                        switch (playerOne.playerSprite.action) {
                            case 5:
                            case 6:
                            case 11:
                                break;
                            default: {
                                boolean caught = false;
                                // A catch needs the opponent standing at the centre (x 120) and
                                // neither entering (4) nor leaving (5), no cooldown, no piece
                                // already dropping, and overlapping boxes. The caught piece snaps
                                // onto the player with action 7.
                                if (playerTwo.playerSprite.action != 5 && playerTwo.playerSprite.action != 4
                                        && playerTwo.playerSprite.x == 120 && playerOne.cooldown == 0
                                        && !UnitController.hasDroppingPiece()
                                        && Util.boxesOverlap(
                                                playerOne.playerSprite.x + playerOne.playerSprite.frameOffsetX(),
                                                playerOne.playerSprite.y + playerOne.playerSprite.frameOffsetY(),
                                                playerOne.playerSprite.frameWidth(),
                                                playerOne.playerSprite.frameHeight(),
                                                stage.state.x + stage.state.hitOffsetX(),
                                                stage.state.y + stage.state.hitOffsetY(),
                                                stage.state.hitWidth(), stage.state.hitHeight())) {
                                    stage.state.x = playerOne.playerSprite.x;
                                    stage.state.y = playerOne.playerSprite.y + playerOne.playerSprite.frameOffsetY();
                                    stage.state.setState(7);
                                    caught = true;
                                }
                                // placeUnit adds the caught piece to the player's stack. True ends
                                // the round, which the player loses through action 11.
                                if (caught && playerOne.placeUnit(enemyLane[i], selectedLevelA)) {
                                    endRound();
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 7:
                        if (stage.state.isFinished()) {
                            // A landed piece may leave a power-up where it lies, except behind the
                            // retry and round-won screens.
                            if (currentState != 14 && currentState != 15 && stage.state.y >= ScreenMetrics.catcherY) {
                                dropPowerUp(stage.state.x, stage.state.y);
                            }
                            resetEnemyColumn(i);
                        }
                        break;
                    case 16:
                        if (stage.state.isFinished()) {
                            resetEnemyColumn(i);
                        }
                        break;
                    case 17:
                        // Action 17 is the bounce wind-up. 18 is the second hop, caught under the
                        // same conditions but placed 20 px beside the player at half its frame
                        // offset.
                        if (stage.state.isFinished()) {
                            stage.state.setState(18);
                        }
                        break;
                    case 18:
                        stage.state.advance();
                        stage.dy++;
                        stage.state.x += stage.dx;
                        stage.state.y += stage.dy;
                        if (stage.state.y > ScreenMetrics.catcherY) {
                            stage.state.y = ScreenMetrics.catcherY;
                            stage.state.setState(7);
                        }
                        if (playerTwo.playerSprite.action != 5 && playerTwo.playerSprite.action != 4
                                && playerTwo.playerSprite.x == 120 && playerOne.cooldown == 0
                                && !UnitController.hasDroppingPiece()
                                && Util.boxesOverlap(
                                        playerOne.playerSprite.x + playerOne.playerSprite.frameOffsetX(),
                                        playerOne.playerSprite.y + playerOne.playerSprite.frameOffsetY(),
                                        playerOne.playerSprite.frameWidth(), playerOne.playerSprite.frameHeight(),
                                        stage.state.x + stage.state.hitOffsetX(),
                                        stage.state.y + stage.state.hitOffsetY(),
                                        stage.state.hitWidth(), stage.state.hitHeight())) {
                            if (stage.state.x < playerOne.playerSprite.x) {
                                stage.state.x = playerOne.playerSprite.x - 20;
                            } else {
                                stage.state.x = playerOne.playerSprite.x + 20;
                            }
                            stage.state.y = playerOne.playerSprite.y + playerOne.playerSprite.frameOffsetY() / 2;
                            stage.state.setState(7);
                            if (playerOne.placeUnit(enemyLane[i], selectedLevelA)) {
                                endRound();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void handleEnemyHit(int lane) {
        // placeUnit adds the piece to the opponent's stack. True means the catching round is won.
        if (playerTwo.placeUnit(lane, selectedLevel)) {
            playerOne.cooldown = 0;
            // Every stack empties, from the last column down.
            for (int i = enemyGrid.length - 1; i >= 0; i--) {
                UnitController.resetLane(i);
            }
            for (int i = 0; i < spawnGrid.length; i++) {
                StageController piece = spawnGrid[i][enemyLane[i]];
                // Pieces the player still holds drop back to idle.
                if (piece.state.action == 10) {
                    piece.state.x = -1;
                }
            }
            switch (gameMode) {
                case 0:
                    // Story play ends in enterRoundWon once opponent action 2 finishes. Endless
                    // play clears the pieces in flight and walks the opponent off so the next one
                    // comes in.
                    awardRound();
                    playerOne.playerSprite.setState(6);
                    playerTwo.playerSprite.setState(2);
                    break;
                case 2:
                    awardRound();
                    resetEnemyStates();
                    playerOne.playerSprite.setState(6);
                    playerTwo.playerSprite.setState(5);
                    break;
                default:
                    break;
            }
        }
    }

    private static void resetEnemyLane(int lane) {
        // Resets every slot of one column. resetEnemyColumn resets only the first three slots,
        // which is all a defending column has.
        for (int i = 0; i < spawnGrid[lane].length; i++) {
            spawnGrid[lane][i].reset();
        }
    }

    private static void resetEnemyColumn(int lane) {
        spawnGrid[lane][0].reset();
        spawnGrid[lane][1].reset();
        spawnGrid[lane][2].reset();
    }

    /**
     * Moves the pieces and power-ups in the catching mode.
     */
    private void updateEnemyAttacks() {
        for (int i = 0; i < spawnGrid.length; i++) {
            StageController enemy = spawnGrid[i][enemyLane[i]];
            // Slots above 2 are power-ups sliding in from the right at 3 px per frame until they
            // leave at x 0.
            if (enemyLane[i] > 2) {
                if (enemy.state.x != -1) {
                    switch (enemy.state.action) {
                        // Actions 3, 4 and 7 are left alone. 5 is the pick-up animation, after
                        // which the column clears.
                        case 3:
                        case 4:
                        case 7:
                            break;
                        case 5:
                            if (enemy.state.isFinished()) {
                                resetEnemyLane(i);
                            }
                            break;
                        default:
                            enemy.state.advance();
                            enemy.state.x -= 3;
                            if (enemy.state.x < 0) {
                                resetEnemyLane(i);
                            }
                            // A power-up hit by the player's swing (action 7) acts for 5000 ms:
                            // action 0 freezes the clock, 1 slows the opponent, 2 halves the spawn
                            // interval.
                            if (playerOne.playerSprite.action == 7
                                    && Util.boxesOverlap(
                                            playerOne.playerSprite.x + playerOne.playerSprite.hitOffsetX(),
                                            playerOne.playerSprite.y + playerOne.playerSprite.hitOffsetY(),
                                            playerOne.playerSprite.hitWidth(), playerOne.playerSprite.hitHeight(),
                                            enemy.state.x + enemy.state.hitOffsetX(),
                                            enemy.state.y + enemy.state.hitOffsetY(),
                                            enemy.state.hitWidth(), enemy.state.hitHeight())) {
                                switch (enemy.state.action) {
                                    case 0:
                                        freezeActive = true;
                                        freezeStart = System.currentTimeMillis();
                                        enemy.state.setState(5);
                                        effectSprites[3].x = 135;
                                        effectSprites[3].y = 43;
                                        effectSprites[3].setState(6);
                                        effectSprites[4].x = 184;
                                        effectSprites[4].y = 1;
                                        effectSprites[4].setState(6);
                                        break;
                                    case 1:
                                        slowActive = true;
                                        slowStart = System.currentTimeMillis();
                                        enemy.state.setState(5);
                                        break;
                                    case 2:
                                        rushActive = true;
                                        rushStart = System.currentTimeMillis();
                                        enemy.state.setState(5);
                                        effectSprites[1].x = 230;
                                        effectSprites[1].y = ScreenMetrics.catcherY;
                                        effectSprites[1].setState(4);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                    }
                }
            } else if (enemy.state.x != -1) {
                // Actions 0 to 3 are pieces flying at the opponent.
                switch (enemy.state.action) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        enemy.tick();
                        enemy.state.x += enemy.dx;
                        enemy.state.y += enemy.dy;
                        enemy.dy++;
                        // Tells the opponent's walker which side of it the piece is on.
                        if (enemy.state.x < playerTwo.playerSprite.x) {
                            enemyDirection = 1;
                        } else {
                            enemyDirection = 2;
                        }
                        // Above the opponent's height, pieces fall faster by lane: 1, 3 or 2 extra
                        // per frame.
                        if (enemy.state.y < playerTwo.playerSprite.y - ScreenMetrics.scaleY(20)) {
                            switch (enemyLane[i]) {
                                case 0:
                                    enemy.dy++;
                                    break;
                                case 1:
                                    enemy.dy += 3;
                                    break;
                                case 2:
                                    enemy.dy += 2;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // On reaching the ground, lane 2 winds up a bounce (19); the other lanes
                        // land (11) and clear when done.
                        if (enemy.dy > 0 && enemy.state.y >= ScreenMetrics.throwerY) {
                            enemy.state.y = ScreenMetrics.throwerY;
                            if (enemyLane[i] == 2) {
                                enemy.state.setState(19);
                            } else if (enemyLane[i] < 2) {
                                enemy.state.setState(11);
                            }
                            break;
                        }
                        // Only falling pieces hit. A hit scores (difficulty + 1) * (1 + lane
                        // bonus): for example, lane 0 at difficulty 2 gives 3 * 3 = 9.
                        if (enemy.dy > 0 && Util.boxesOverlap(
                                playerTwo.playerSprite.x + playerTwo.playerSprite.hitOffsetX(),
                                playerTwo.playerSprite.y + playerTwo.playerSprite.hitOffsetY(),
                                playerTwo.playerSprite.hitWidth(), playerTwo.playerSprite.hitHeight(),
                                enemy.state.x + enemy.state.hitOffsetX(), enemy.state.y + enemy.state.hitOffsetY(),
                                enemy.state.hitWidth(), enemy.state.hitHeight())) {
                            handleEnemyHit(enemyLane[i]);
                            sessionScore += (difficulty + 1) * (1 + enemyScoreValue(enemyLane[i]));
                            enemy.state.y = playerTwo.playerSprite.y + playerTwo.playerSprite.hitOffsetY();
                            enemy.state.setState(11);
                        }
                        break;
                    case 7:
                    case 16:
                        if (enemy.state.isFinished()) {
                            resetEnemyLane(i);
                        }
                        break;
                    // Action 9 is a piece walking in from the right. A swing turns it into a held
                    // piece (10) and the player into carrying (9).
                    case 9:
                        enemy.state.advance();
                        enemy.state.x -= 3;
                        if (enemy.state.x < 0) {
                            resetEnemyLane(i);
                            break;
                        }
                        if (playerOne.playerSprite.action == 7
                                && Util.boxesOverlap(
                                        playerOne.playerSprite.x + playerOne.playerSprite.hitOffsetX(),
                                        playerOne.playerSprite.y + playerOne.playerSprite.hitOffsetY(),
                                        playerOne.playerSprite.hitWidth(), playerOne.playerSprite.hitHeight(),
                                        enemy.state.x + enemy.state.hitOffsetX(),
                                        enemy.state.y + enemy.state.hitOffsetY(),
                                        enemy.state.hitWidth(), enemy.state.hitHeight())) {
                            enemy.state.setState(10);
                            playerOne.playerSprite.setState(9);
                        }
                        break;
                    // Held pieces follow the player's frame anchor until thrown.
                    case 10:
                        spawnGrid[i][enemyLane[i]].state.advance();
                        spawnGrid[i][enemyLane[i]].state.x = playerOne.playerSprite.x + playerOne.playerSprite.frameOffsetX();
                        spawnGrid[i][enemyLane[i]].state.y = playerOne.playerSprite.y + playerOne.playerSprite.frameOffsetY();
                        break;
                    case 11:
                        if (enemy.state.isFinished()) {
                            resetEnemyLane(i);
                        }
                        break;
                    case 15:
                        // Action 15 clears its column once advance reports true.
                        if (enemy.state.advance()) {
                            resetEnemyLane(i);
                        }
                        break;
                    // After the wind-up, the piece hops towards the opponent at 2 px per frame,
                    // starting at dy -6.
                    case 19:
                        if (enemy.state.isFinished()) {
                            if (enemy.state.x > playerTwo.playerSprite.x) {
                                enemy.dx = -2;
                            } else {
                                enemy.dx = 2;
                            }
                            enemy.dy = -6;
                            enemy.state.setState(20);
                        }
                        break;
                    case 20:
                        enemy.state.advance();
                        enemy.dy++;
                        enemy.state.x += enemy.dx;
                        enemy.state.y += enemy.dy;
                        if (enemy.state.y > ScreenMetrics.throwerY) {
                            enemy.state.y = ScreenMetrics.throwerY;
                            enemy.state.setState(11);
                            break;
                        }
                        // A hop that reaches the opponent is placed 20 px beside it and scores
                        // like a direct hit.
                        if (Util.boxesOverlap(playerTwo.playerSprite.x + playerTwo.playerSprite.hitOffsetX(),
                                playerTwo.playerSprite.y + playerTwo.playerSprite.hitOffsetY(),
                                playerTwo.playerSprite.hitWidth(), playerTwo.playerSprite.hitHeight(),
                                enemy.state.x + enemy.state.hitOffsetX(), enemy.state.y + enemy.state.hitOffsetY(),
                                enemy.state.hitWidth(), enemy.state.hitHeight())) {
                            if (enemy.state.x < playerTwo.playerSprite.x) {
                                enemy.state.x = playerTwo.playerSprite.x - 20;
                            } else {
                                enemy.state.x = playerTwo.playerSprite.x + 20;
                            }
                            enemy.state.y = playerTwo.playerSprite.y + playerTwo.playerSprite.hitOffsetY() / 2;
                            enemy.state.setState(7);
                            handleEnemyHit(enemyLane[i]);
                            sessionScore += (difficulty + 1) * (1 + enemyScoreValue(enemyLane[i]));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // New arrivals are scheduled after the existing pieces have moved.
        scheduleSpawn();
    }

    private void scheduleSpawn() {
        // No new arrivals during either side's end animations.
        switch (playerOne.playerSprite.action) {
            case 5:
            case 6:
            case 11:
                return;
            default:
                break;
        }
        switch (playerTwo.playerSprite.action) {
            case 2:
            case 3:
                return;
            default:
                break;
        }
        switch (currentState) {
            case 12: {
                int baseInterval;
                // Rush halves the interval from every 30 frames to every 15, about 2.4 s to 1.2 s
                // at 80 ms.
                if (rushActive) {
                    baseInterval = 15;
                } else {
                    baseInterval = 30;
                }
                if (frameCount % baseInterval == 0) {
                    spawnEnemy();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sends a new piece or power-up in from the right on the first free lane.
     */
    private void spawnEnemy() {
        if (currentState == 12) {
            for (int i = 0; i < spawnGrid.length; i++) {
                // Only a column with all six slots idle takes the newcomer, and at most one
                // arrives per call.
                if (spawnGrid[i][0].state.x == -1 && spawnGrid[i][1].state.x == -1 && spawnGrid[i][2].state.x == -1
                        && spawnGrid[i][3].state.x == -1 && spawnGrid[i][4].state.x == -1
                        && spawnGrid[i][5].state.x == -1) {
                    int random = Util.randomInt(0, 100);
                    // A roll below 20 brings a power-up in slots 3 to 5; otherwise a piece comes
                    // in slots 0 to 2.
                    if (random < 20) {
                        enemyLane[i] = (byte) Util.randomInt(3, 5);
                    } else {
                        enemyLane[i] = (byte) Util.randomInt(0, 2);
                    }
                    if (enemyLane[i] > 2) {
                        // Slot 3 starts in action 1, slot 4 in 0 and slot 5 in 2, which
                        // updateEnemyAttacks treats as slow, freeze and rush.
                        switch (enemyLane[i]) {
                            case 3:
                                spawnGrid[i][enemyLane[i]].state.x = 240;
                                spawnGrid[i][enemyLane[i]].state.y = ScreenMetrics.catcherY;
                                spawnGrid[i][enemyLane[i]].state.setState(1);
                                return;
                            case 4:
                                spawnGrid[i][enemyLane[i]].state.x = 240;
                                spawnGrid[i][enemyLane[i]].state.y = ScreenMetrics.catcherY;
                                spawnGrid[i][enemyLane[i]].state.setState(0);
                                return;
                            case 5:
                                spawnGrid[i][enemyLane[i]].state.x = 240;
                                spawnGrid[i][enemyLane[i]].state.y = ScreenMetrics.catcherY;
                                spawnGrid[i][enemyLane[i]].state.setState(2);
                                return;
                            default:
                                return;
                        }
                    }
                    spawnGrid[i][enemyLane[i]].state.x = 240;
                    spawnGrid[i][enemyLane[i]].state.y = ScreenMetrics.catcherY;
                    // Pieces enter walking (action 9) from x 240 at catcher height.
                    spawnGrid[i][enemyLane[i]].state.setState(9);
                    return;
                }
            }
        }
    }

    private static int enemyScoreValue(byte lane) {
        // Lane bonus for hit scores: 2 for lane 0, 0 for lane 1, 1 for lane 2, and 0 for power-up
        // slots.
        int scoreValue = 0;
        switch (lane) {
            case 0:
                scoreValue = 2;
                break;
            case 1:
                scoreValue = 0;
                break;
            case 2:
                scoreValue = 1;
                break;
            default:
                break;
        }
        return scoreValue;
    }

    private void updatePlayerOneMovement() {
        switch (playerOne.playerSprite.action) {
            case 0:
            case 2:
                playerOne.playerSprite.advance();
                break;
            case 5:
            case 11:
                // A finished losing animation ends the round as lost.
                if (playerOne.playerSprite.isFinished()) {
                    enterRoundLost();
                }
                break;
            case 6:
                playerOne.playerSprite.advance();
                break;
            case 7:
                // The swing returns to idle when done.
                if (playerOne.playerSprite.isFinished()) {
                    playerOne.playerSprite.setState(0);
                }
                break;
            case 9:
                playerOne.playerSprite.advance();
                break;
            case 10: {
                boolean finished = false;
                if (playerOne.playerSprite.isFinished()) {
                    finished = true;
                    playerOne.playerSprite.setState(0);
                }
                // Before the throw animation ends, the piece is released only on a frame whose
                // frame offset has negative x and positive y.
                if (!finished && (playerOne.playerSprite.frameOffsetX() >= 0 || playerOne.playerSprite.frameOffsetY() <= 0)) {
                    break;
                }
                // throw the held piece back at the opponent
                for (int i = 0; i < spawnGrid.length; i++) {
                    StageController piece = spawnGrid[i][enemyLane[i]];
                    if (piece.state.action == 10) {
                        // Launch: straight up from the player, lifted 80 scaled px, with dy -16
                        // and no sideways drift. The opponent may turn towards it.
                        piece.state.x = playerOne.playerSprite.x;
                        piece.state.y -= ScreenMetrics.scaleY(80);
                        piece.state.setState(3);
                        piece.dy = -16;
                        piece.dx = 0;
                        pickEnemyDirection(playerOne.playerSprite.x);
                        // After launch the piece's action is 3, so later frames of the throw find
                        // nothing to launch.
                        return;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void updatePlayerTwoMovement() {
        switch (playerTwo.playerSprite.action) {
            // Opponent action 2 (defeat) ends in enterRoundWon when done.
            case 2:
                if (playerTwo.playerSprite.isFinished()) {
                    enterRoundWon();
                }
                break;
            case 3:
                playerTwo.playerSprite.advance();
                break;
            case 4: {
                // Patrol walk at 4 px per frame, or 2 while slowed.
                int velocity = 4;
                if (slowActive) {
                    velocity = 2;
                }
                playerTwo.playerSprite.advance();
                int randomAI = Util.randomInt(0, 100);
                if (playerTwo.playerSprite.flipped) {
                    playerTwo.playerSprite.x -= velocity;
                    // The walker turns 24 scaled px from either edge, or with a (2 + difficulty)
                    // in 100 chance per frame while the last flying piece lies on the side it is
                    // heading to.
                    if (playerTwo.playerSprite.x <= 0 + ScreenMetrics.scaleX(24)
                            || 1 == enemyDirection && randomAI < 2 + 1 * difficulty) {
                        playerTwo.playerSprite.flipped = false;
                    }
                } else {
                    playerTwo.playerSprite.x += velocity;
                    if (playerTwo.playerSprite.x >= 240 - ScreenMetrics.scaleX(24)
                            || enemyDirection == 2 && randomAI < 2 + 1 * difficulty) {
                        playerTwo.playerSprite.flipped = true;
                    }
                }
                break;
            }
            // Walking off: once x leaves 0 to 240, the next round draw brings in a new opponent.
            case 5:
                playerTwo.playerSprite.advance();
                if (playerTwo.playerSprite.flipped) {
                    playerTwo.playerSprite.x -= 4;
                } else {
                    playerTwo.playerSprite.x += 4;
                }
                if (playerTwo.playerSprite.x >= 0 && playerTwo.playerSprite.x <= 240) {
                    opponentGone = false;
                } else {
                    opponentGone = true;
                }
                break;
            default:
                // Any other action starts the patrol.
                playerTwo.playerSprite.setState(4);
                break;
        }
    }

    private static void pickEnemyDirection(int laneX) {
        int random = Util.randomInt(0, 100);
        // A (10 + 12 * difficulty + selectedLevel) in 100 chance to face the thrown piece: for
        // example, difficulty 1 at level 3 gives 25.
        if (random < 10 + 12 * difficulty + selectedLevel) {
            if (laneX > playerTwo.playerSprite.x) {
                playerTwo.playerSprite.flipped = true;
            } else {
                playerTwo.playerSprite.flipped = false;
            }
        }
    }

    /**
     * May drop a power-up where a piece landed in the defending mode.
     */
    private void dropPowerUp(int x, int y) {
        int r = Util.randomInt(0, 100);
        if (characterMode == 13) {
            // No drops while shielded. Rolls below 5 give a shield, 5 to 14 a speed boost and 15
            // to 19 a time item; higher rolls give nothing.
            if (!shieldActive) {
                if (r < 5) {
                    itemSprite.x = x;
                    itemSprite.y = y;
                    itemSprite.setState(0);
                    itemSprite.activate();
                } else if (r < 15) {
                    itemSprite.x = x;
                    itemSprite.y = y;
                    itemSprite.setState(3);
                    itemSprite.activate();
                } else if (r < 20) {
                    itemSprite.x = x;
                    itemSprite.y = y;
                    itemSprite.setState(5);
                    itemSprite.activate();
                }
            }
        }
    }

    private void updatePlayerTwoAI() {
        // A standing opponent faces the half of the screen the player is on.
        if (playerTwo.playerSprite.action != 4 && playerTwo.playerSprite.action != 5) {
            if (playerOne.playerSprite.x >= 120) {
                playerTwo.playerSprite.flipped = false;
            } else {
                playerTwo.playerSprite.flipped = true;
            }
        }
        switch (playerTwo.playerSprite.action) {
            case 0: {
                playerTwo.playerSprite.advance();
                // secondsLeft starts at this same lookup value, so the difference is the seconds used
                // so far. Past the current threshold the phase advances, at most one step per frame.
                int interval = GameConstants.lookup(roundCounter, selectedLevel, 0, gameMode, difficulty) - secondsLeft;
                if (interval > GameConstants.THRESHOLDS[GameConstants.phase][0]) {
                    GameConstants.phase++;
                }
                // throwDelay counts frames until the next throw. It is reloaded from the phase row
                // after each throw.
                if (--playerTwo.throwDelay <= 0) {
                    playerTwo.playerSprite.setState(1);
                    throwPending = true;
                }
                break;
            }
            case 1: {
                boolean goal = false;
                // Pieces leave once per throw: either on the frame the sprite reports velocityX
                // below 0 with velocityY above 0, or at the end of the animation.
                if (playerTwo.playerSprite.isFinished()) {
                    goal = true;
                }
                if (throwPending && (playerTwo.playerSprite.velocityX() < 0 && playerTwo.playerSprite.velocityY() > 0
                        || goal)) {
                    throwPieces();
                    throwPending = false;
                }
                if (goal) {
                    // Back to idle, with the delay reloaded from the current phase row.
                    playerTwo.playerSprite.setState(0);
                    playerTwo.throwDelay = GameConstants.THRESHOLDS[GameConstants.phase][1];
                }
                break;
            }
            case 2:
                if (playerTwo.playerSprite.isFinished()) {
                    enterRoundWon();
                }
                break;
            case 3:
                playerTwo.playerSprite.advance();
                break;
            case 4:
                // A newcomer walks left and stops at the centre, x 120, where the player can catch
                // again.
                playerTwo.playerSprite.advance();
                playerTwo.playerSprite.x -= 4;
                if (playerTwo.playerSprite.x <= 120) {
                    playerTwo.playerSprite.x = 120;
                    playerTwo.playerSprite.setState(0);
                }
                break;
            case 5:
                playerTwo.playerSprite.advance();
                if (playerTwo.playerSprite.flipped) {
                    playerTwo.playerSprite.x -= 4;
                } else {
                    playerTwo.playerSprite.x += 4;
                }
                if (playerTwo.playerSprite.x >= 0 && playerTwo.playerSprite.x <= 240) {
                    opponentGone = false;
                } else {
                    opponentGone = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Throws one or more pieces from the opponent towards the player.
     */
    private void throwPieces() {
        int count = 1;
        int roll = Util.randomInt(0, 100);
        // Columns 2 onward of the phase row are cumulative bounds, and the first bound above the
        // roll gives count i - 1. For example, with bounds 60, 90 and 100, a roll of 70 stops at i
        // = 3 and throws 2.
        for (int i = 2; i < GameConstants.THRESHOLDS[GameConstants.phase].length; i++) {
            if (roll < GameConstants.THRESHOLDS[GameConstants.phase][i]) {
                count = i - 1;
                break;
            }
        }
        // Difficulty 0 turns half of the triples into singles; difficulty 2 turns half of the
        // singles into triples.
        if (difficulty == 0) {
            if (3 == count && Util.randomInt(0, 100) < 50) {
                count = 1;
            }
        } else if (difficulty == 2 && 1 == count && Util.randomInt(0, 100) < 50) {
            count = 3;
        }
        for (int i = 0; i < count; i++) {
            // Each piece takes the highest free column. If none is free, that piece is not thrown.
            for (int j = spawnGrid.length - 1; j >= 0; j--) {
                if (hasFreeSlotLane(j)) {
                    int rLane = Util.randomInt(0, 100);
                    // LANE_ODDS[difficulty] holds cumulative bounds: below the first gives lane 0,
                    // below the second lane 1, otherwise lane 2.
                    if (rLane < GameConstants.LANE_ODDS[difficulty][0]) {
                        enemyLane[j] = 0;
                    } else if (rLane < GameConstants.LANE_ODDS[difficulty][1]) {
                        enemyLane[j] = 1;
                    } else {
                        enemyLane[j] = 2;
                    }
                    spawnGrid[j][enemyLane[j]].state.setState(1);
                    spawnGrid[j][enemyLane[j]].state.x = (short) playerTwo.playerSprite.x;
                    spawnGrid[j][enemyLane[j]].state.y = (short) playerTwo.playerSprite.y - ScreenMetrics.scaleY(10);
                    // A roll below 65 aims at the player's side. Right of 120 plus 24 scaled px,
                    // dx is drawn from a rightward range; left of 120 minus 24, from a leftward
                    // one; in between, from either. Lane 2 pieces draw from their own narrower
                    // ranges.
                    if (Util.randomInt(0, 100) < 65) {
                        if (playerOne.playerSprite.x > 120 + ScreenMetrics.scaleX(24)) {
                            spawnGrid[j][enemyLane[j]].dx = (byte) Util.randomInt(0, 3);
                            if (enemyLane[j] == 2) {
                                spawnGrid[j][enemyLane[j]].dx = (byte) Util.randomInt(3, 2);
                            }
                        } else if (playerOne.playerSprite.x < 120 - ScreenMetrics.scaleX(24)) {
                            spawnGrid[j][enemyLane[j]].dx = (byte) Util.randomInt(-3, 0);
                            if (enemyLane[j] == 2) {
                                spawnGrid[j][enemyLane[j]].dx = (byte) Util.randomInt(-3, -2);
                            }
                        } else {
                            spawnGrid[j][enemyLane[j]].dx = (byte) Util.randomInt(-3, 3);
                            if (enemyLane[j] == 2) {
                                if (spawnGrid[j][enemyLane[j]].dx >= 0) {
                                    spawnGrid[j][enemyLane[j]].dx = (byte) Util.randomInt(3, 2);
                                } else {
                                    spawnGrid[j][enemyLane[j]].dx = (byte) Util.randomInt(-3, -2);
                                }
                            }
                        }
                    } else {
                        spawnGrid[j][enemyLane[j]].dx = (byte) Util.randomInt(-3, 3);
                    }
                    // A negative dy sends the piece upwards; gravity in updateEnemies brings it
                    // down.
                    spawnGrid[j][enemyLane[j]].dy = (byte) Util.randomInt(-12, -8);
                    break;
                }
            }
        }
    }

    private static boolean hasFreeSlotLane(int col) {
        // The catching grid has six slots per column and the defending grid three. A column is
        // free when every slot is idle (x == -1).
        if (currentState == 12) {
            if (spawnGrid[col][0].state.x == -1 && spawnGrid[col][1].state.x == -1 && spawnGrid[col][2].state.x == -1
                    && spawnGrid[col][3].state.x == -1 && spawnGrid[col][4].state.x == -1
                    && spawnGrid[col][5].state.x == -1) {
                return true;
            }
            return false;
        }
        if (spawnGrid[col][0].state.x == -1 && spawnGrid[col][1].state.x == -1 && spawnGrid[col][2].state.x == -1) {
            return true;
        }
        return false;
    }

    private void throwOffStack() {
        // Stops at the first empty place, so pieces leave in chain order, starting from the one
        // nearest the owner.
        for (int i = 0; i < enemyGrid.length; i++) {
            if (enemyGrid[i][enemyRow[i]].state.x == -999) {
                return;
            }
            throwOffStackPiece(i);
        }
    }

    private void throwOffStackPiece(int c) {
        StageController ctrl = enemyGrid[c][enemyRow[c]];
        // Takes the highest free column, as throwPieces does. With none free, the piece stays on
        // the stack.
        for (int i = spawnGrid.length - 1; i >= 0; i--) {
            if (hasFreeSlotLane(i)) {
                enemyLane[i] = enemyRow[c];
                spawnGrid[i][enemyLane[i]].state.setState(3);
                spawnGrid[i][enemyLane[i]].state.x = (short) ctrl.state.x;
                spawnGrid[i][enemyLane[i]].state.y = (short) ctrl.state.y;
                // Higher places fly faster: place 0 at 3 px per frame, place 2 at 9, leftward when
                // the player is flipped.
                spawnGrid[i][enemyLane[i]].dx = (byte) ((3 + c * 3) * (playerOne.playerSprite.flipped ? -1 : 1));
                // dy 1 starts the piece falling at once.
                spawnGrid[i][enemyLane[i]].dy = 1;
                // The stack place empties only after its piece is in flight.
                UnitController.resetLane(c);
                return;
            }
        }
    }

    private void saveProgress() {
        // saveData must already exist. It is created by clearSaveData or loadSaveData.
        Unlocks.savedLevelA = selectedLevelA;
        Unlocks.savedLevel = selectedLevel;
        Unlocks.savedScore = sessionScore;
        Unlocks.savedMode = characterMode;
        Unlocks.savedMap = selectedMap;
        Unlocks.savedDifficulty = difficulty;
        Unlocks.savedRound = roundCounter;
        // Writes the values through saveData; loadSavedGame reads them back.
        saveData.persist();
    }

    private void resetEnemyStates() {
        // Does nothing in the defending round.
        if (currentState == 13) {
            return;
        }
        for (int i = 0; i < spawnGrid.length; i++) {
            StageController enemy = spawnGrid[i][enemyLane[i]];
            // Only piece slots 0 to 2 are touched. Flying or hopping pieces (0, 1, 19, 20) play
            // 15, pieces already landing or leaving (7, 11, 15) keep going, and all others play
            // 16.
            if (enemyLane[i] <= 2 && enemy.state.x != -1) {
                switch (enemy.state.action) {
                    case 0:
                    case 1:
                    case 19:
                    case 20:
                        enemy.state.setState(15);
                        break;
                    case 7:
                    case 11:
                    case 15:
                        break;
                    default:
                        enemy.state.setState(16);
                        break;
                }
            }
        }
    }

    private void endRound() {
        // Mode 12 clears flying pieces and the chain. Mode 13 throws off whatever the player
        // carries. Both then start the end animations, and the player's action 11 leads to
        // enterRoundLost when it finishes.
        switch (characterMode) {
            case 12:
                resetEnemyStates();
                for (int i = enemyGrid.length - 1; i >= 0; i--) {
                    UnitController.resetLane(i);
                }
                break;
            case 13:
                throwOffStack();
                break;
            default:
                break;
        }
        // Zeroing the cooldown keeps the player visible through the end animation.
        playerOne.cooldown = 0;
        playerOne.playerSprite.setState(11);
        playerTwo.playerSprite.setState(3);
    }

    private void enterRoundLost() {
        // The state is set directly rather than through changeState, which would release the
        // players and grids that states 14 and 23 keep drawing and animating.
        clearItemSprites();
        menuIndex = 0;
        switch (gameMode) {
            case 0:
                currentState = 14;
                break;
            case 2:
                currentState = 23;
                break;
            default:
                break;
        }
        // Plays the loss track.
        music.play(TRACK_LOSE, 1);
    }

    private void enterRoundWon() {
        clearItemSprites();
        // Pieces in flight start their exit animations behind the result.
        resetEnemyStates();
        menuIndex = 0;
        playerOne.cooldown = 0;
        // Direct assignment for the same reason as in enterRoundLost: state 15 redraws the round.
        currentState = 15;
        music.play(TRACK_WIN, 1);
    }

    private void unlockLevel() {
        // Marks only the first locked entry. When all are unlocked nothing changes, but saveUnlocked
        // still runs.
        for (int i = 0; i < Unlocks.unlocked.length; i++) {
            if (Unlocks.unlocked[i] == 0) {
                Unlocks.unlocked[i] = 1;
                break;
            }
        }
        saveData.saveUnlocked();
    }

    /**
     * Unlocks the next animal and starts the defending mode against the first one.
     */
    private void startNextLevel() {
        unlockLevel();
        // The defending round that saveProgress stores begins again from level 1, and the win
        // screen shows.
        selectedLevel = 1;
        characterMode = 13;
        saveProgress();
        changeState((byte) 16);
    }

    /**
     * The animation thread.
     */
    public final void run() {
        // Stage marker shown on the error screen.
        GameConstants.stage = 1;
        while (MainMIDlet.running) {
            try {
                long lastFrameTime = System.currentTimeMillis();
                // Wraps at 1999999, which also restarts the count behind the second timer.
                frameCount = (frameCount + 1) % 1999999;
                // While the canvas is hidden, frames still pass, but logic and drawing are
                // skipped.
                if (isShown()) {
                    tickState();
                    // repaint followed by serviceRepaints paints before the frame ends, so logic
                    // and drawing never overlap.
                    repaint();
                    serviceRepaints();
                }
                long delta = System.currentTimeMillis() - lastFrameTime;
                // Sleeps only what remains of the 80 ms frame; a slow frame runs on without delay.
                if (delta < frameDelayMs) {
                    Thread.sleep(frameDelayMs - delta);
                }
            } catch (Exception e) {
                // Any failure switches to the error screen with the failing state and message. The
                // loop continues, so key slot 9 there can still exit.
                GameConstants.errorState = "" + currentState;
                GameConstants.errorText = "" + e;
                currentState = 99;
                e.printStackTrace();
            }
        }
        // Reached once MainMIDlet.running turns false.
        exitGame();
    }

    /**
     * Key callback for key pressed events.
     */
    public final void keyPressed(int keyCode) {
        if (!inputEnabled) {
            return;
        }
        // During rounds every press counts. On other screens, a press within 50 ms of the last
        // accepted one is dropped.
        switch (currentState) {
            case 12:
            case 13:
                break;
            default:
                // debounce menu keys
                if (System.currentTimeMillis() - lastKeyTime > 50L) {
                    lastKeyTime = System.currentTimeMillis();
                    break;
                }
                return;
        }
        int index = -1;
        // Key codes map to slots: 0 up, 1 down, 2 left, 3 right, 4 fire, with the digit keys 2, 8,
        // 4, 6 and 5 sharing those slots. 5 and 6 are the soft keys (bottom-right and bottom-left
        // in pointerPressed), 7 to 11 the digits 0, 1, 3, 7 and 9, 12 star and 13 hash.
        switch (keyCode) {
            case -7:
                index = 5;
                break;
            case -6:
                index = 6;
                break;
            case -5:
            case 53:
                index = 4;
                break;
            case -4:
            case 54:
                index = 3;
                break;
            case -3:
            case 52:
                index = 2;
                break;
            case -2:
            case 56:
                index = 1;
                break;
            case -1:
            case 50:
                index = 0;
                break;
            case 35:
                index = 13;
                break;
            case 42:
                index = 12;
                break;
            case 48:
                index = 7;
                break;
            case 49:
                index = 8;
                break;
            case 51:
                index = 9;
                break;
            case 55:
                index = 10;
                break;
            case 57:
                index = 11;
                break;
            default:
                break;
        }
        // The raw slot is published before the checks below, with -1 for an unmapped key.
        GameConstants.pressedKey = (byte) index;
        GameConstants.inputPending = true;
        if (index > -1) {
            if (lastKeyCode == index && (lastKeyCode == -6 || lastKeyCode == -7) && keyHoldTicks <= 4) {
                keyState[index] = 3;
                return;
            }
            keyHoldTicks = 0;
            lastKeyCode = index;
            // A press that arrives while the key's release is still showing waits in
            // pendingKeyState, so handlers see the release first and the press on the next frame.
            if (keyState[index] == -1) {
                pendingKeyState[index] = 1;
                return;
            }
            // Fresh press: 1 for one frame, after which advanceKeys makes it 2 while the key stays
            // down.
            keyState[index] = 1;
            pendingKeyState[index] = 0;
        }
    }

    /**
     * Key callback for key released events.
     */
    public final void keyReleased(int keyCode) {
        // Releases are not debounced.
        if (!inputEnabled) {
            return;
        }
        int index = -1;
        switch (keyCode) {
            case -7:
                index = 5;
                break;
            case -6:
                index = 6;
                break;
            case -5:
            case 53:
                index = 4;
                break;
            case -4:
            case 54:
                index = 3;
                break;
            case -3:
            case 52:
                index = 2;
                break;
            case -2:
            case 56:
                index = 1;
                break;
            case -1:
            case 50:
                index = 0;
                break;
            case 35:
                index = 13;
                break;
            case 42:
                index = 12;
                break;
            case 48:
                index = 7;
                break;
            case 49:
                index = 8;
                break;
            case 51:
                index = 9;
                break;
            case 55:
                index = 10;
                break;
            case 57:
                index = 11;
                break;
            default:
                break;
        }
        if (index > -1) {
            // A release that arrives on its press's own frame waits, so the press is still seen
            // once.
            if (keyState[index] == 1) {
                pendingKeyState[index] = -1;
                return;
            }
            keyState[index] = -1;
            pendingKeyState[index] = 0;
        }
    }

    /**
     * Advances the key states by one frame; soft keys, 0, * and # only report a fresh press.
     */
    private static void advanceKeys() {
        // Counts frames since the last fresh press.
        keyHoldTicks++;
        for (int i = 0; i <= 13; i++) {
            switch (i) {
                case 5:
                case 6:
                case 7:
                case 12:
                case 13:
                    break;
                default:
                    // Ordinary keys age from 1 to 2 and from -1 to 0, unless a pending edge
                    // replaces the state.
                    if (pendingKeyState[i] == 0) {
                        if (keyState[i] == 1) {
                            keyState[i] = 2;
                        } else if (keyState[i] == -1) {
                            keyState[i] = 0;
                        }
                    } else {
                        keyState[i] = pendingKeyState[i];
                        pendingKeyState[i] = 0;
                    }
                    break;
            }
        }
        // tickState runs the handlers before this, so a press of these keys reaches exactly one
        // handler call.
        for (int i = 5; i <= 7; i++) {
            keyState[i] = 0;
        }
        for (int i = 12; i <= 13; i++) {
            keyState[i] = 0;
        }
    }

    private static void clearKeys() {
        // Runs on every state change and when the canvas hides, so no press carries over to the
        // next screen.
        keyHoldTicks = 0;
        lastKeyCode = -1;
        for (int i = 0; i < keyState.length; i++) {
            keyState[i] = 0;
            pendingKeyState[i] = 0;
        }
    }

    private void handleState() {
        // While the MIDlet's isTop_run flag is set, no screen takes input.
        if (midlet.isTop_run) {
            return;
        }
        switch (currentState) {
            case 0:
                // The splash takes the sound prompt's keys while MenuScreen shows screen code 24.
                if (null != menu && menu.screenCode == 24) {
                    this.handleSoundPrompt();
                    return;
                }
                break;
            case 1:
                this.handleSoundPrompt();
                return;
            case 2:
                handleMainMenu();
                return;
            case 3:
            case 4:
                handleCreditsMenu();
                return;
            case 5:
                handleContinueMenu();
                return;
            case 6:
                handleNewGamePrompt();
                return;
            case 7:
                return;
            case 8:
                handleDifficultySelect();
                return;
            case 9:
                handleMapSelect();
                return;
            case 10:
                handleModeSelect();
                return;
            case 11:
                handleIntroTransition();
                return;
            case 12:
                handleAttackInput();
                return;
            case 13:
                handleDodgeInput();
                return;
            case 14:
                handleRetryPrompt();
                return;
            case 15:
                handleRoundWon();
                return;
            case 16:
                handleWinScreen();
                return;
            case 17:
                handleIntro();
                return;
            case 18:
                handlePauseMenu();
                return;
            case 19:
                handleReturnPrompt();
                return;
            case 20:
                handleExitPrompt();
                return;
            case 21:
                handleRankingPrompt();
                return;
            case 23:
                handleSurvivalEnd();
                return;
            case 25:
                handleNameEntry();
                return;
            case 26:
                handleHighScores();
                return;
            case 30:
                handleLogoConfirm();
                return;
            case 31:
                handleStoryScreen();
                return;
            case 32:
                handleResumeNotice();
                return;
            case 33:
                handleLinkConfirm();
                return;
            case 34:
                handlePlatformLink();
                return;
            case 99:
                // On the error screen, key slot 9 (digit 3) exits.
                if (isKeyPressed(9)) {
                    midlet.exit();
                }
                break;
            default:
                break;
        }
    }

    public static void loadSmallFont() {
        // Loaded once and kept until releaseGameResources or a tutorial's close drops it.
        if (null != smallTextFont) {
            return;
        }
        smallTextFont = new ImageFont(new DataInputStream("".getClass().getResourceAsStream("/text_small.ssf")));
    }

    private void drawSplash() {
        try {
            // The first splash frame loads the main font and the splash images.
            if (null == textFont) {
                if (firstSplash) {
                    resetMenuFlags();
                }
                firstSplash = false;
                textFont = new ImageFont(new DataInputStream(this.getClass().getResourceAsStream("/text.ssf")));
                GameImages.loadForState(currentState);
            }
            if (brandedBuild) {
                // The branded splash holds the title, centred on a solid colour, for two seconds
                // of frames (25 at 80 ms), then moves to the sound prompt.
                if (elapsedSeconds() < 2) {
                    BoardRenderer.fillColorRect(graphics, 0, 0, 500, 500, 7342641);
                    graphics.drawImage(GameImages.titleImage, 120, 160, 3);
                    return;
                }
                changeState((byte) 1);
                return;
            }
            // Otherwise MenuScreen draws the splash and keeps track of its own screen code.
            if (null == menu) {
                menu = new MenuScreen(this);
            }
            if (null != menu) {
                menu.draw(graphics);
            }
        } catch (Exception e) {
            // A failure is only printed.
            e.printStackTrace();
        }
    }

    private static void drawSoundPrompt() {
        BoardRenderer.fillColorRect(graphics, 0, 0, 500, 500, 0);
        BoardRenderer.drawOptionRows(graphics, GameContent.soundPromptRows, GameContent.yesLabel, GameContent.noLabel, -1);
    }

    private void handleSoundPrompt() {
        if (isKeyPressed(6) || isKeyPressed(4)) {
            // Confirm turns sound on and back turns it off. Either way, the branded build opens
            // the logo screen and the other build moves MenuScreen on to code 25.
            SoundPlayer.soundOn = true;
            if (brandedBuild) {
                changeState((byte) 30);
                return;
            }
            if (null != menu) {
                menu.screenCode = 25;
            }
        } else if (isKeyPressed(5)) {
            SoundPlayer.soundOn = false;
            if (brandedBuild) {
                changeState((byte) 30);
                return;
            }
            if (null != menu) {
                menu.screenCode = 25;
            }
        }
    }

    private void clearSaveData() {
        // The save handler is created on first use.
        if (null == saveData) {
            saveData = new Unlocks(this);
        }
        saveData.clearSave();
        Unlocks.resetProgress();
    }

    private void loadSaveData() {
        if (null == saveData) {
            saveData = new Unlocks(this);
        }
        // Loads stored data, then opens the main menu through its loading sequence.
        saveData.load();
        changeState((byte) 2);
    }

    private static void drawErrorScreen() {
        // Magenta background with the stage marker, the exception text and the state that failed.
        BoardRenderer.fillColorRect(graphics, 0, 0, 240, 500, 16711935);
        graphics.setColor(0);
        graphics.drawString("err1:" + GameConstants.stage, 0, 20, 20);
        graphics.drawString("err2:" + GameConstants.errorText, 0, 40, 20);
        graphics.drawString("game_state:" + GameConstants.errorState, 0, 80, 20);
    }

    private void tickState() {
        // Game logic runs only while BoardRenderer is in phase 2.
        switch (BoardRenderer.phase) {
            case 2:
                // Input comes first and key aging second, so fresh presses reach a handler once.
                // Round updates come last, so a pause press takes effect before the round moves.
                handleState();
                advanceKeys();
                switch (currentState) {
                    case 2:
                        // The main menu animates the logo and the wanderers.
                        updateLogo();
                        break;
                    case 12:
                        updateAttackRound();
                        return;
                    case 13:
                        updateDodgeRound();
                        return;
                    default:
                        break;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Bounces the title logo in and then floats it, sending wanderers across the menu.
     */
    private void updateLogo() {
        switch (logoPhase) {
            case 0:
                // Falling under gravity of 2 per frame. On each landing the logo keeps two thirds
                // of its speed and bounces back up, until the bounce speed is 3 or less.
                logoVelocity += 2;
                logoY += logoVelocity;
                // A landing that is already at 3 or less goes straight to the rest phase.
                if (logoY >= 160 - ScreenMetrics.scaleY(32) && logoVelocity <= 3) {
                    logoPhase = 3;
                    logoVelocity = 10;
                    break;
                }
                if (logoY >= 160 - ScreenMetrics.scaleY(32)) {
                    // The first touch lets the menu show and take input.
                    logoDropped = true;
                    logoVelocity = logoVelocity * 2 / 3;
                    if (logoVelocity <= 3) {
                        logoPhase = 3;
                        logoVelocity = 10;
                        break;
                    }
                    // Placed 1 px above the rest line before the velocity flips upwards.
                    logoY = 160 - ScreenMetrics.scaleY(32) - 1;
                    logoVelocity *= -1;
                }
                break;
            case 1:
                // Phases 1 and 2 float the logo between 52 and 16 scaled px above the centre at 1
                // px per frame.
                logoY--;
                if (logoY <= 160 - ScreenMetrics.scaleY(52)) {
                    logoPhase = 2;
                }
                break;
            case 2:
                logoY++;
                if (logoY >= 160 - ScreenMetrics.scaleY(16)) {
                    logoPhase = 1;
                }
                break;
            case 3:
                // Phase 3 holds for 10 frames before the float begins.
                if (--logoVelocity == 0) {
                    logoPhase = 1;
                }
                break;
            default:
                break;
        }
        // Wanderers run only once the logo has finished bouncing.
        switch (logoPhase) {
            case 0:
            case 3:
                return;
            default:
                for (int i = 0; i < wanderers.length; i++) {
                    // With both hidden, every 40th frame launches one from the bottom edge at a
                    // random x from 40 to 200, drifting towards the centre and rising with dy
                    // between -24 and -12.
                    if (wanderers[0].state.x == -999 && wanderers[1].state.x == -999) {
                        if (frameCount % 40 == 0) {
                            int index = Util.randomInt(0, 1);
                            if (Util.randomInt(0, 100) < 50) {
                                wanderers[index].state.setState(3);
                            } else {
                                wanderers[index].state.setState(2);
                            }
                            wanderers[index].state.x = Util.randomInt(40, 200);
                            wanderers[index].state.y = 320;
                            if (wanderers[index].state.x < 120) {
                                wanderers[index].dx = (byte) Util.randomInt(0, 6);
                            } else {
                                wanderers[index].dx = (byte) Util.randomInt(-6, 0);
                            }
                            wanderers[index].dy = (byte) Util.randomInt(-24, -12);
                            return;
                        }
                    } else {
                        wanderers[i].state.advance();
                        // Gravity of 2 per frame pulls it back, and it hides once below the
                        // screen.
                        wanderers[i].dy += 2;
                        wanderers[i].state.y += wanderers[i].dy;
                        wanderers[i].state.x += wanderers[i].dx;
                        if (wanderers[i].state.y > 320) {
                            wanderers[i].state.x = -999;
                        }
                    }
                }
                return;
        }
    }

    private Fighter loadDataSprite(String spriteName, Image image) {
        // Sprite data is read from /<name>.dat and paired with the given image.
        String path = "/" + spriteName + ".dat";
        Fighter sprite = null;
        try {
            sprite = new Fighter();
            DataInputStream dataStream = new DataInputStream(this.getClass().getResourceAsStream(path));
            // Once the sprite is constructed, any failure is printed and the sprite is still
            // returned, so callers get a sprite even when its data or image is missing.
            sprite.load(dataStream);
            dataStream.close();
            sprite.image = image;
            // Reading the size makes a null image fail here, inside the try.
            sprite.image.getWidth();
            sprite.image.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sprite;
    }

    private static void drawMapSelect() {
        graphics.drawImage(GameImages.titleImage, 0, 0, 20);
        BoardRenderer.drawMenu(graphics, frameCount, selectedMap, GameContent.mapMenu, true, 60, true);
        BoardRenderer.drawOptionRows(graphics, null, GameContent.softKeys[0], GameContent.softKeys[1], -1);
    }

    private void handleMapSelect() {
        if (isKeyPressed(2)) {
            // Left and right cycle through the maps, as many as there are small preview images,
            // with wrap.
            selectedMap = (byte) ((selectedMap + (GameImages.smallImages.length - 1)) % GameImages.smallImages.length);
        } else if (isKeyPressed(3)) {
            selectedMap = (byte) ((selectedMap + 1) % GameImages.smallImages.length);
        }
        // Back also acts while the key is held.
        if (isKeyPressedOrHeld(5)) {
            changeState((byte) 2);
        } else if (isKeyPressed(6) || isKeyPressed(4)) {
            changeState((byte) 10);
        }
    }

    private static void drawDifficultySelect() {
        graphics.drawImage(GameImages.titleImage, 0, 0, 20);
        BoardRenderer.drawMenu(graphics, frameCount, difficulty, GameContent.difficultyMenu, true, 0, false);
        BoardRenderer.drawOptionRows(graphics, null, GameContent.softKeys[0], GameContent.softKeys[1], -1);
    }

    private void handleDifficultySelect() {
        if (isKeyPressed(0) || isKeyPressed(2)) {
            // Up or left steps back and down or right forward, with wrap over the difficulty
            // entries.
            difficulty = (byte) ((difficulty + (GameContent.difficultyMenu.length - 1)) % GameContent.difficultyMenu.length);
        } else if (isKeyPressed(1) || isKeyPressed(3)) {
            difficulty = (byte) ((difficulty + 1) % GameContent.difficultyMenu.length);
        } else if (isKeyPressedOrHeld(5)) {
            changeState((byte) 2);
        } else if (isKeyPressedOrHeld(4) || isKeyPressedOrHeld(6)) {
            // Confirm opens the first story page.
            changeState((byte) 31);
        }
    }

    private static void drawModeSelect() {
        graphics.drawImage(GameImages.titleImage, 0, 0, 20);
        // characterMode 12 or 13 selects menu row 0 or 1.
        BoardRenderer.drawMenu(graphics, frameCount, characterMode - 12, GameContent.modeMenu, true, 0, false);
        BoardRenderer.drawOptionRows(graphics, null, GameContent.softKeys[0], GameContent.softKeys[1], -1);
    }

    private void handleModeSelect() {
        if (isKeyPressed(0) || isKeyPressed(1)) {
            // Up or down toggles between the two round types.
            switch (characterMode) {
                case 12:
                    characterMode = 13;
                    break;
                case 13:
                    characterMode = 12;
                    break;
                default:
                    break;
            }
        } else if (isKeyPressed(5)) {
            changeState((byte) 9);
        } else if (isKeyPressed(4) || isKeyPressed(6)) {
            System.out.println("left======================left");
            System.out.println("game_att_def ==  " + characterMode);
            // The round's state number equals characterMode, so this starts the chosen round.
            changeState(characterMode);
        }
    }

    private void drawLogoScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (null == GameImages.titleImage) {
            GameImages.titleImage = GameImages.loadImage("logo");
        }
        g.drawImage(GameImages.titleImage, 0, 0, 0);
        // Centres the blinking press-key row.
        int sx = (240 - GameContent.pressKeyRow.length * 20) / 2;
        drawBlinkText(sx, 245);
    }

    private void drawBlinkText(int sx, int sy) {
        // The row shows while blinkOn is false. The flag flips about every eight frames, so the
        // row is on and off for roughly 0.64 s each.
        if (!blinkOn) {
            drawIconRow(graphics, sx, sy, GameContent.pressKeyRow);
        }
        if (blinkTimer >= 8) {
            blinkTimer = 0;
            blinkOn = !blinkOn;
        }
        blinkTimer++;
    }

    private void drawLinkConfirm() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setClip(0, 0, 240, 320);
        if (null == GameImages.exitImage) {
            GameImages.exitImage = GameImages.loadImage("exit");
        }
        graphics.drawImage(GameImages.exitImage, 120, 160, 3);
        confirmPanel.draw(graphics, -1, -1);
        // Yes and no labels sit in the bottom corners.
        graphics.drawString("是", 2, 318, 36);
        graphics.drawString("否", 238, 318, 40);
    }

    private void drawMainMenu() {
        if (menuLoaded) {
            // Rebuilds the sound entry's glyph row on every frame, ending in glyph 71 with sound
            // on and 72 with sound off.
            int index = 2;
            if (flagTwo) {
                index = 3;
            }
            if (!SoundPlayer.soundOn) {
                GameContent.mainMenu[index] = new int[]{35, 36, 0, 72};
            } else {
                GameContent.mainMenu[index] = new int[]{35, 36, 0, 71};
            }
        }
        graphics.drawImage(GameImages.titleImage, 0, 0, 20);
        graphics.drawImage(GameImages.logoXbImage, 120, logoY - ScreenMetrics.scaleY(30), 3);
        // Until the logo has landed, only the background and the logo show.
        if (!logoDropped) {
            return;
        }
        wanderers[0].state.draw(graphics);
        wanderers[1].state.draw(graphics);
        int sy = 260 - ScreenMetrics.scaleY(15);
        // Only the selected entry is drawn, centred, with an arrow on either side.
        int sx = (240 - GameContent.mainMenu[menuIndex].length * 20) / 2;
        drawIconRow(graphics, sx, sy, GameContent.mainMenu[menuIndex]);
        int textWidth = GameContent.mainMenu[menuIndex].length * 20;
        int arrowY = sy + 10;
        // The arrows pulse outwards by frameCount % 4 pixels, or % 8 in cheat mode.
        BoardRenderer.drawArrow(graphics,
                -frameCount % (GameConstants.cheatMode ? 8 : 4) + 120 - 2 - textWidth / 2, arrowY, (byte) 2, 1, 10);
        BoardRenderer.drawArrow(graphics,
                frameCount % (GameConstants.cheatMode ? 8 : 4) + 120 + 2 + textWidth / 2, arrowY, (byte) 3, 1, 6);
        BoardRenderer.drawOptionRows(graphics, null, GameContent.softKeys[0], null, -1);
        graphics.setClip(0, 0, 500, 500);
    }

    private void drawPauseMenu() {
        // Same sound-row rebuild, for pause entry 2.
        if (menuLoaded) {
            if (!SoundPlayer.soundOn) {
                GameContent.pauseMenu[2] = new int[]{35, 36, 0, 72};
            } else {
                GameContent.pauseMenu[2] = new int[]{35, 36, 0, 71};
            }
        }
        // The round is drawn under the menu without being updated.
        switch (characterMode) {
            case 12:
                drawAttackRound();
                break;
            case 13:
                drawDodgeRound();
                break;
            default:
                break;
        }
        BoardRenderer.drawMenu(graphics, frameCount, menuIndex, GameContent.pauseMenu, true, 0, false);
        BoardRenderer.drawOptionRows(graphics, null, GameContent.softKeys[0], GameContent.softKeys[1], -1);
    }

    private static boolean isKeyPressedOrHeld(int key) {
        // True for a fresh press (1) or a held key (2).
        if (keyState[key] == 1 || keyState[key] == 2) {
            return true;
        }
        return false;
    }

    private static boolean isKeyPressed(int key) {
        // Only the first frame of a press counts.
        if (keyState[key] == 1) {
            return true;
        }
        return false;
    }

    private void handleDodgeInput() {
        // Cheat mode: key slot 8 (digit 1) forces the losing animation and slot 9 (digit 3) forces
        // a win.
        if (GameConstants.cheatMode) {
            if (isKeyPressed(8)) {
                playerOne.playerSprite.setState(5);
            } else if (isKeyPressed(9)) {
                switch (gameMode) {
                    case 0:
                        playerOne.playerSprite.setState(6);
                        playerTwo.playerSprite.setState(2);
                        break;
                    case 2:
                        playerTwo.playerSprite.setState(5);
                        break;
                    default:
                        break;
                }
            }
        }
        // While the tutorial shows, keys page through it instead of moving the player.
        if (storyDodgeTutorialPending && gameMode == 0 || survivalDodgeTutorialPending && gameMode == 2) {
            handleTutorial();
            return;
        }
        // The left soft key pauses. savedState records the round, and changeState(18) keeps its
        // objects.
        if (isKeyPressedOrHeld(6)) {
            playerOne.cooldown = 0;
            savedState = currentState;
            changeState((byte) 18);
            return;
        }
        // No control during end animations.
        switch (playerOne.playerSprite.action) {
            case 5:
            case 6:
            case 11:
                return;
            default:
                if (isKeyPressedOrHeld(2)) {
                    // With fewer carried pieces than ANIMAL_STATS[0][0], a direction key walks the
                    // player. At that count or above, the key goes to onDirectionKey instead.
                    if (UnitController.countActiveLanes() < GameConstants.ANIMAL_STATS[0][0]) {
                        playerOne.playerSprite.flipped = true;
                        playerOne.playerSprite.setState(2);
                        playerOne.moveUnit((byte) 2);
                    } else {
                        playerOne.onDirectionKey((byte) 2);
                    }
                    // The direction is remembered unless the move has just ended the round.
                    if (playerOne.playerSprite.action != 5 && playerOne.playerSprite.action != 11) {
                        playerOne.heldDirection = 2;
                    }
                } else if (isKeyPressedOrHeld(3)) {
                    if (UnitController.countActiveLanes() < GameConstants.ANIMAL_STATS[0][0]) {
                        playerOne.playerSprite.flipped = false;
                        playerOne.playerSprite.setState(2);
                        playerOne.moveUnit((byte) 3);
                    } else {
                        playerOne.onDirectionKey((byte) 3);
                    }
                    if (playerOne.playerSprite.action != 5 && playerOne.playerSprite.action != 11) {
                        playerOne.heldDirection = 3;
                    }
                } else {
                    // With no direction key, the controller ticks on its own.
                    playerOne.tick();
                }
                return;
        }
    }

    /**
     * Pages through the tutorial and closes it on the last page.
     */
    private void handleTutorial() {
        if (dialogBox != null) {
            // Up goes back a page and down forward, kept within 0 to 2, and the text list scrolls
            // with it.
            if (isKeyPressed(0)) {
                if (tutorialPage > 0) {
                    tutorialPage--;
                }
                dialogBox.move(1);
                switch (currentState) {
                    case 13:
                        // Going back to page 0 in the defending tutorial hides the samples and
                        // drops page 1's list, so it is rebuilt when page 1 shows again.
                        if (tutorialPage == 0) {
                            itemSprite.x = -999;
                            burstSprite.x = -999;
                            chestSprite = null;
                            dialogBox2 = null;
                        }
                        break;
                    default:
                        break;
                }
            } else if (isKeyPressed(1)) {
                if (tutorialPage < 2) {
                    tutorialPage++;
                }
                dialogBox.move(2);
            }
        }
        // Closing needs the last page and confirm.
        if (tutorialPage == 2 && (isKeyPressed(6) || isKeyPressed(4))) {
            // Zeroing frameCount makes the round's clock count from the close.
            frameCount = 0;
            switch (gameMode) {
                case 0:
                    switch (characterMode) {
                        case 12:
                            dialogBox.topIndex = 0;
                            storyAttackTutorialPending = false;
                            break;
                        case 13:
                            dialogBox.topIndex = 0;
                            storyDodgeTutorialPending = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (characterMode) {
                        case 12:
                            dialogBox.topIndex = 0;
                            survivalAttackTutorialPending = false;
                            break;
                        case 13:
                            dialogBox.topIndex = 0;
                            survivalDodgeTutorialPending = false;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            tutorialPage = 0;
            dialogBox = null;
            dialogBox2 = null;
            // Frees the font and samples the tutorial used.
            smallTextFont = null;
            if (null != itemSprite) {
                itemSprite.x = -999;
            }
            if (null != burstSprite) {
                burstSprite.x = -999;
            }
            chestSprite = null;
            if (tutorialUsesSpawn) {
                // The sample pieces go back to idle, so their columns can spawn again.
                spawnGrid[0][3].state.x = -1;
                spawnGrid[1][4].state.x = -1;
                spawnGrid[2][5].state.x = -1;
            }
        }
        // Once no tutorial is pending for this round, the help image is released.
        if (!(storyAttackTutorialPending && gameMode == 0 && characterMode == 12
                || storyDodgeTutorialPending && gameMode == 0 && characterMode == 13
                || survivalAttackTutorialPending && gameMode == 2 && characterMode == 12
                || survivalDodgeTutorialPending && gameMode == 2 && characterMode == 13)) {
            GameImages.helpImage = null;
            System.gc();
        }
    }

    private void handleAttackInput() {
        // Cheat mode: key slot 8 forces the losing animation. Slot 9 wins, which in endless play
        // means three direct hits on the opponent's stack.
        if (GameConstants.cheatMode) {
            if (isKeyPressed(8)) {
                playerOne.playerSprite.setState(5);
            } else if (isKeyPressed(9)) {
                switch (gameMode) {
                    case 0:
                        playerOne.playerSprite.setState(6);
                        playerTwo.playerSprite.setState(2);
                        break;
                    case 2:
                        handleEnemyHit(0);
                        handleEnemyHit(0);
                        handleEnemyHit(0);
                        break;
                    default:
                        break;
                }
            }
        }
        if (storyAttackTutorialPending && gameMode == 0 || survivalAttackTutorialPending && gameMode == 2) {
            handleTutorial();
            return;
        }
        // No control during end animations.
        switch (playerOne.playerSprite.action) {
            case 5:
            case 6:
            case 11:
                return;
            default:
                if (isKeyPressedOrHeld(2)) {
                    // During a swing (7) or a throw (10), direction keys are ignored. While
                    // carrying (9), the player moves without changing animation.
                    switch (playerOne.playerSprite.action) {
                        case 7:
                        case 10:
                            return;
                        case 9:
                            playerOne.playerSprite.flipped = false;
                            playerOne.moveUnit((byte) 2);
                            return;
                        default:
                            playerOne.playerSprite.setState(2);
                            playerOne.playerSprite.flipped = true;
                            playerOne.moveUnit((byte) 2);
                            return;
                    }
                }
                if (isKeyPressedOrHeld(3)) {
                    switch (playerOne.playerSprite.action) {
                        case 7:
                        case 10:
                            return;
                        case 9:
                            playerOne.playerSprite.flipped = false;
                            playerOne.moveUnit((byte) 3);
                            return;
                        default:
                            playerOne.playerSprite.setState(2);
                            playerOne.playerSprite.flipped = false;
                            playerOne.moveUnit((byte) 3);
                            return;
                    }
                }
                // Fire from idle faces the piece column nearest by x and swings. Fire while
                // carrying throws.
                if (isKeyPressed(4)) {
                    playerOne.playerSprite.flipped = false;
                    switch (playerOne.playerSprite.action) {
                        case 0: {
                            // face the nearest piece before swinging
                            int nearest = 999;
                            for (int i = 0; i < spawnGrid.length; i++) {
                                int distance = Math.abs(spawnGrid[i][enemyLane[i]].state.x - playerOne.playerSprite.x);
                                if (distance < nearest) {
                                    nearest = distance;
                                    if (playerOne.playerSprite.x > spawnGrid[i][enemyLane[i]].state.x) {
                                        playerOne.playerSprite.flipped = true;
                                    } else {
                                        playerOne.playerSprite.flipped = false;
                                    }
                                }
                            }
                            playerOne.playerSprite.setState(7);
                            break;
                        }
                        case 9:
                            playerOne.playerSprite.setState(10);
                            return;
                        default:
                            break;
                    }
                    return;
                }
                // The left soft key pauses.
                if (isKeyPressedOrHeld(6)) {
                    playerOne.cooldown = 0;
                    savedState = currentState;
                    changeState((byte) 18);
                    return;
                }
                // With no key down, a walk stops: the facing flips and the player goes idle.
                // Swings, throws and carrying are left as they are.
                if (playerOne.playerSprite.action != 0) {
                    switch (playerOne.playerSprite.action) {
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 10:
                            return;
                        default:
                            playerOne.playerSprite.flipped = !playerOne.playerSprite.flipped;
                            playerOne.playerSprite.setState(0);
                            break;
                    }
                }
                return;
        }
    }

    private void moveCursor(int count) {
        if (isKeyPressed(0)) {
            // Adding count - 1 steps back without going negative: with 5 entries, 0 goes to 4.
            this.menuIndex = (byte) ((this.menuIndex + (count - 1)) % count);
        } else if (isKeyPressed(1)) {
            this.menuIndex = (byte) ((this.menuIndex + 1) % count);
        }
    }

    private void resetMenuFlags() {
        firstSplash = false;
        flagTwo = false;
        menuLoaded = true;
    }

    private void handleLogoConfirm() {
        // Only fire continues. The logo image is dropped, then the save loads and the main menu
        // opens.
        if (isKeyPressed(4)) {
            GameImages.titleImage = null;
            loadSaveData();
        }
    }

    private void handleLinkConfirm() {
        try {
            if (isKeyPressed(4) || isKeyPressed(6)) {
                platformRequested = true;
                currentState = -1;
                midlet.platformRequest(GameContent.siteUrl);
                this.exitGame();
            } else if (isKeyPressed(5)) {
                changeState((byte) 2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A link the device cannot open still ends the app, as confirm does.
            this.exitGame();
        }
    }

    private void handleMainMenu() {
        // No input until the logo lands.
        if (!logoDropped) {
            return;
        }
        int index = 2;
        if (flagTwo) {
            index = 3;
        }
        // On the sound entry, down and up change the volume through adjustVolume codes 0 and 1.
        if (this.menuIndex == index) {
            if (isKeyPressed(1)) {
                if (SoundPlayer.soundOn && null != this.music) {
                    this.music.adjustVolume((byte) 0);
                }
            } else if (isKeyPressed(0) && SoundPlayer.soundOn && null != this.music) {
                this.music.adjustVolume((byte) 1);
            }
        }
        // Left and right walk the entries with wrap.
        if (isKeyPressed(2)) {
            this.menuIndex = (byte) ((this.menuIndex + (GameContent.mainMenu.length - 1)) % GameContent.mainMenu.length);
        } else if (isKeyPressed(3)) {
            this.menuIndex = (byte) ((this.menuIndex + 1) % GameContent.mainMenu.length);
        } else if (isKeyPressed(6) || isKeyPressed(4)) {
            lastMenuIndex = this.menuIndex;
            switch (this.menuIndex) {
                case 0:
                    // Story play starts with the defending round. Without a stored game it goes
                    // straight to difficulty selection, otherwise to the continue menu.
                    gameMode = 0;
                    characterMode = 13;
                    if (Unlocks.savedGame == 0) {
                        changeState((byte) 8);
                        break;
                    }
                    changeState((byte) 5);
                    break;
                case 1:
                    // Endless play starts with map selection.
                    gameMode = 2;
                    changeState((byte) 9);
                    break;
                case 2:
                    SoundPlayer.soundOn = !SoundPlayer.soundOn;
                    refreshSound();
                    break;
                case 3:
                    returnState = 2;
                    // Help and about open a scrolling panel with as many rows as fit in 140 px:
                    // for example, rowHeight 12 gives 140 / 14 = 10 rows.
                    textPanel = new OptionList(GameContent.helpText, 35, 90, 170, OptionList.rowHeight + 2,
                            140 / (OptionList.rowHeight + 2), OptionList.colorSet, false);
                    textPanel.setStyle((byte) 0, 2763306, 16764799, 0);
                    changeState((byte) 3);
                    break;
                case 4:
                    if (brandedBuild) {
                        GameContent.aboutText = "小兵传奇-抗日英雄\n\n内容提供商：\n样例工作室";
                    }
                    returnState = 2;
                    textPanel = new OptionList(GameContent.aboutText, 35, 90, 170, OptionList.rowHeight + 2,
                            140 / (OptionList.rowHeight + 2), OptionList.colorSet, false);
                    textPanel.setStyle((byte) 3, 2763306, 16764799, 0);
                    changeState((byte) 4);
                    break;
                case 5:
                    changeState((byte) 20);
                    break;
                default:
                    break;
            }
        }
        // The debug keys work only after GameConstants.checkCode returns true and cheat mode is
        // on.
        if (!GameConstants.checkCode()) {
            return;
        }
        // debug keys: 7 resets the save data, 9 unlocks every animal
        if (GameConstants.cheatMode) {
            if (isKeyPressed(10)) {
                if (saveData == null) {
                    saveData = new Unlocks(this);
                }
                saveData.resetDefaults();
                saveData.deleteStore();
            } else {
                if (!isKeyPressed(11)) {
                    return;
                }
                for (int i = 0; i < Unlocks.unlocked.length; i++) {
                    Unlocks.unlocked[i] = 1;
                }
            }
            // Both debug paths then save the unlock table.
            saveData.saveUnlocked();
        }
    }

    private void loadSavedGame() {
        selectedLevelA = Unlocks.savedLevelA;
        selectedLevel = Unlocks.savedLevel;
        sessionScore = Unlocks.savedScore;
        characterMode = Unlocks.savedMode;
        // A stored mode of 0 means none was recorded, so the defending round is used.
        if (characterMode == 0) {
            characterMode = 13;
        }
        selectedMap = Unlocks.savedMap;
        difficulty = Unlocks.savedDifficulty;
        roundCounter = Unlocks.savedRound;
        gameMode = 0;
        // Enters the stored round type directly, in story play.
        changeState(characterMode);
    }

    private void exitGame() {
        // Releases the music, stops the game loop, stops drawing and input through state -1, and
        // tells the MIDlet to exit.
        if (null != music) {
            music.release();
        }
        currentState = -1;
        MainMIDlet.running = false;
        midlet.exit();
    }

    public final void pointerPressed(int x, int y) {
        // Touch: a 35 px square in the bottom-left corner acts as key code -6 and one in the
        // bottom-right corner as -7. Other touches do nothing.
        if (x < 35 && y > this.getHeight() - 35) {
            keyPressed(-6);
        }
        if (x > this.getWidth() - 35 && y > this.getHeight() - 35) {
            keyPressed(-7);
        }
    }

    public final void pointerReleased(int x, int y) {
        if (x < 35 && y > this.getHeight() - 35) {
            keyReleased(-6);
        }
        if (x > this.getWidth() - 35 && y > this.getHeight() - 35) {
            keyReleased(-7);
        }
    }

    private static void resetSessionDefaults() {
        // Every entry to the main menu resets the session to difficulty 1, animal 0 against level
        // 1, a zero score, and the defending round first.
        difficulty = 1;
        selectedLevelA = 0;
        selectedLevel = 1;
        selectedMap = 0;
        sessionScore = 0;
        characterMode = 13;
    }

    private void handleCreditsMenu() {
        // Up and down scroll. Back drops the logo and the panel and returns to whichever menu
        // opened it.
        if (isKeyPressed(0)) {
            textPanel.move(1);
        } else if (isKeyPressed(1)) {
            textPanel.move(2);
        } else if (isKeyPressed(5)) {
            GameImages.titleImage = null;
            textPanel = null;
            // Returning to 18 keeps the round, since changeState keeps the round objects for that
            // state.
            changeState(returnState);
        }
    }

    private void drawCreditsScreen() {
        // The logo is reloaded here because leaving this screen drops it.
        if (null == GameImages.titleImage) {
            GameImages.titleImage = GameImages.loadImage("logo");
        }
        graphics.drawImage(GameImages.titleImage, 0, 0, 20);
        BoardRenderer.drawPanel(graphics, 10, 40, 220, 240);
        graphics.setClip(10, 40, 220, 240);
        textPanel.draw(graphics, -1, -1);
        if (textPanel.hasPrevious() && !textPanel.hasNext()) {
            BoardRenderer.drawArrow(graphics, 110, 250, (byte) 1, 1, 20);
        } else if (textPanel.hasNext() && !textPanel.hasPrevious()) {
            BoardRenderer.drawArrow(graphics, 110, 250, (byte) 0, 1, 20);
        } else if (textPanel.hasNext() && textPanel.hasPrevious()) {
            // both directions open: no arrows
        } else {
            BoardRenderer.drawArrow(graphics, 140, 250, (byte) 1, 1, 20);
            BoardRenderer.drawArrow(graphics, 100, 250, (byte) 0, 1, 20);
        }
        BoardRenderer.drawOptionRows(graphics, null, null, GameContent.softKeys[1], -1);
    }

    private void handlePauseMenu() {
        byte endIndex = (byte) GameContent.pauseMenu.length;
        // Up or left and down or right move the cursor with wrap.
        if (isKeyPressed(0) || isKeyPressed(2)) {
            this.menuIndex = (byte) ((this.menuIndex + (endIndex - 1)) % endIndex);
        } else if (isKeyPressed(1) || isKeyPressed(3)) {
            this.menuIndex = (byte) ((this.menuIndex + 1) % endIndex);
        } else if (isKeyPressed(5)) {
            GameImages.helpImage = null;
            System.gc();
            // Restoring frameCount keeps the round's second counter where the pause left it.
            // Setting the state directly keeps every round object.
            frameCount = savedFrameCount;
            currentState = characterMode;
            refreshSound();
        } else if (isKeyPressed(4) || isKeyPressed(6)) {
            switch (this.menuIndex) {
                case 0:
                    GameImages.helpImage = null;
                    System.gc();
                    frameCount = savedFrameCount;
                    currentState = characterMode;
                    refreshSound();
                    break;
                case 1:
                    // Restart rolls the score back to its round-start value and rebuilds the
                    // round.
                    sessionScore = savedScore;
                    changeState(characterMode);
                    break;
                case 2:
                    // Toggles sound; turning it on plays the short cue once.
                    SoundPlayer.soundOn = !SoundPlayer.soundOn;
                    if (SoundPlayer.soundOn) {
                        this.music.play(TRACK_SOUND_ON, 1);
                    }
                    break;
                case 3:
                    // Help returns to the pause menu when closed.
                    returnState = 18;
                    textPanel = new OptionList(GameContent.helpText, 35, 90, 170, OptionList.rowHeight + 2,
                            140 / (OptionList.rowHeight + 2), OptionList.colorSet, false);
                    textPanel.setStyle((byte) 0, 0, 16777215, 0);
                    changeState((byte) 3);
                    break;
                case 4:
                    // Quit goes through the return prompt.
                    changeState((byte) 19);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawResumeNotice() {
        // Blank once the app has left for the link or for exit.
        if (platformRequested) {
            return;
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int sx = (240 - GameContent.pressKeyRow.length * 20) / 2;
        drawBlinkText(sx, 150);
    }

    private void handleResumeNotice() {
        if (isKeyPressed(4) || isKeyPressed(6)) {
            // Returns straight to the saved screen without changeState, so nothing reloads, and
            // restarts its music.
            currentState = savedState;
            this.refreshSound();
        }
    }

    private void drawLoading() {
        if (GameImages.loadingImages == null) {
            GameImages.loadingImages = new Image[2];
            GameImages.loadingImages[0] = GameImages.loadImage("loading1");
            GameImages.loadingImages[1] = GameImages.loadImage("loading2");
        }
        BoardRenderer.fillColorRect(graphics, 0, 0, 500, 500, 0);
        graphics.drawImage(GameImages.loadingImages[0], (240 - GameImages.loadingImages[0].getWidth()) / 2,
                (320 - GameImages.loadingImages[0].getHeight()) / 2, 20);
        // The bar is clipped to progress tenths of its width: for example, 150 px at 4 gives 60.
        graphics.setClip((240 - GameImages.loadingImages[1].getWidth()) / 2,
                (320 - GameImages.loadingImages[1].getHeight()) / 2 + 26,
                GameImages.loadingImages[1].getWidth() * loadProgress / 10, 500);
        graphics.drawImage(GameImages.loadingImages[1], (240 - GameImages.loadingImages[1].getWidth()) / 2,
                (320 - GameImages.loadingImages[1].getHeight()) / 2 + 26, 20);
    }

    /**
     * Moves the loading bar forward by the given number of tenths and repaints it.
     */
    private void advanceLoading(int steps) {
        // The bar saturates at 10. Each caller's steps add up to 10, for example startDodgeRound
        // with 1 + 2 + 2 + 2 + 2 + 1.
        for (int i = 0; i < steps; i++) {
            if (loadProgress >= 10) {
                // The loading images are released once the bar is full.
                GameImages.loadingImages = null;
                return;
            }
            loadProgress++;
            // Painting at once lets the bar move while loading holds the game thread.
            repaint();
            serviceRepaints();
        }
        if (loadProgress >= 10) {
            GameImages.loadingImages = null;
        }
    }

    public final void changeState(byte state) {
        // Every transition stops the current track and wipes keys, so no press leaks into the new
        // screen.
        if (null != music) {
            music.stopCurrent();
        }
        clearKeys();
        // Overlays, menus over a round, text screens and the loading screen keep the round
        // objects, and the logo screen loads its image. Every other state frees the round and all
        // images first.
        switch (state) {
            case 3:
            case 4:
            case 18:
            case 19:
            case 20:
            case 21:
            case 26:
            case 32:
            case 33:
            case 34:
            case 98:
                break;
            case 30:
                GameImages.titleImage = GameImages.loadImage("logo");
                break;
            default:
                releaseGameResources();
                GameImages.releaseAll();
                break;
        }
        switch (state) {
            case 2:
                // Heavy states first enter 98, which resets the bar, sets currentState to 98 and
                // shows the loading screen. The outer call then finishes with its own state.
                changeState((byte) 98);
                advanceLoading(1);
                if (music == null) {
                    music = new SoundPlayer(musicFiles, musicTracks, musicLoops, true);
                }
                advanceLoading(2);
                advanceLoading(1);
                // Restores the cursor from before the last game.
                menuIndex = lastMenuIndex;
                lastMenuIndex = 0;
                resetSessionDefaults();
                advanceLoading(2);
                GameImages.loadForState(state);
                advanceLoading(2);
                createWanderers();
                advanceLoading(1);
                if (firstShow) {
                    firstShow = false;
                    logoPhase = 0;
                    logoVelocity = 8;
                    // First menu only: the logo starts above the screen, half its height plus 48
                    // px up, falling at 8 px per frame.
                    logoY = -GameImages.logoXbImage.getHeight() / 2 - 48;
                    BoardRenderer.initGrid();
                }
                advanceLoading(2);
                break;
            case 3:
                loadSmallFont();
                GameImages.loadForState(state);
                break;
            case 4:
                GameImages.loadForState(state);
                loadSmallFont();
                break;
            case 5:
            case 6:
                GameImages.loadForState(state);
                break;
            case 7:
                // Resets the player's animal to index 0.
                selectedLevelA = 0;
                break;
            case 8:
                // Difficulty selection starts on the first entry.
                difficulty = 0;
                GameImages.loadForState(state);
                break;
            case 9:
                GameImages.loadForState(state);
                break;
            case 10:
                // Mode selection starts on the catching round.
                characterMode = 12;
                GameImages.loadForState(state);
                break;
            case 11:
                changeState((byte) 98);
                advanceLoading(2);
                // Moves the opponent off the player's animal before the intro loads their images.
                skipSelectedLevel();
                advanceLoading(2);
                GameImages.loadForState(state);
                advanceLoading(2);
                if (null == uiSprites) {
                    uiSprites = new Fighter[2];
                    uiSprites[0] = loadDataSprite("Interface2", GameImages.interfaceImage);
                    uiSprites[1] = loadDataSprite("Interface2", GameImages.interfaceImage);
                }
                uiSprites[0].setState(selectedLevelA);
                // The animals start off-screen on opposite sides for the slide-in.
                uiSprites[0].x = -80;
                uiSprites[0].y = 160 - GameImages.backImages[0].getHeight() - 4;
                uiSprites[0].flipped = true;
                uiSprites[1].setState(selectedLevel);
                uiSprites[1].x = 320;
                uiSprites[1].y = 160 + ScreenMetrics.scaleY(textFont.lineHeight + 22);
                introPhase = 0;
                dropTimer = -1;
                advanceLoading(4);
                break;
            case 12:
                // Uploads become allowed, the opponent moves off the player's animal, story play
                // picks its map, and then the round is built.
                MainMIDlet.isCanUpLoad = true;
                skipSelectedLevel();
                chooseMapIndex();
                startAttackRound();
                characterMode = 12;
                // Score at round start, used by retry and restart.
                savedScore = sessionScore;
                BoardRenderer.initGrid();
                break;
            case 13:
                MainMIDlet.isCanUpLoad = true;
                skipSelectedLevel();
                chooseMapIndex();
                startDodgeRound();
                characterMode = 13;
                savedScore = sessionScore;
                BoardRenderer.initGrid();
                break;
            case 16:
                changeState((byte) 98);
                advanceLoading(2);
                GameImages.loadForState(state);
                advanceLoading(4);
                advanceLoading(4);
                break;
            case 17:
                GameImages.loadForState(state);
                break;
            case 18:
                savedFrameCount = frameCount;
                menuIndex = 0;
                break;
            case 19:
            case 20:
            case 21:
                // Overlays remember the screen they cover.
                returnState = currentState;
                break;
            case 26:
                returnState = currentState;
                // High scores reload from storage.
                saveData.loadHighScores();
                break;
            case 31:
                changeState((byte) 98);
                loadSmallFont();
                // Story text of the current opponent, with as many rows as fit in 140 px.
                textPanel = new OptionList(GameContent.levelStories[selectedLevel - 1], 35, 90, 170,
                        OptionList.rowHeight + 2, 140 / (OptionList.rowHeight + 2), OptionList.colorSet, false);
                if (GameImages.titleImage == null) {
                    GameImages.titleImage = GameImages.loadImage("logo");
                }
                break;
            case 33:
                confirmPanel = new OptionList(GameContent.exitPromptText, 4, 160 - OptionList.rowHeight * 2, 232,
                        OptionList.rowHeight + 3, 5, OptionList.colorSet);
                confirmPanel.setStyle((byte) 3, 2763306, 16764799, 0);
                break;
            case 98:
                if (music != null) {
                    music.stopCurrent();
                }
                loadProgress = 0;
                break;
            default:
                break;
        }
        // Collects garbage after the frees, before the new state shows.
        System.gc();
        // currentState changes only now, after all loading is done.
        currentState = state;
        refreshSound();
    }

    public final void refreshSound() {
        // Music plays only while the canvas is visible and sound is on; otherwise it stops.
        if (!hidden && SoundPlayer.soundOn) {
            switch (currentState) {
                case 0:
                    if (null != music) {
                        music.play(TRACK_LOGO, 1);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 17:
                case 31:
                    // Menus and story screens share the looping menu track.
                    music.play(TRACK_MENU, -1);
                    break;
                case 12:
                case 13:
                    // Rounds loop one of the three background tracks by map: for example, map 4
                    // plays track 1.
                    music.play(selectedMap % 3, -1);
                    break;
                case 16:
                    music.play(TRACK_GAME_WON, -1);
                    break;
                default:
                    stopSound();
                    break;
            }
            return;
        }
        stopSound();
    }

    public final void stopSound() {
        if (null != music) {
            music.stopCurrent();
        }
    }

    private void createWanderers() {
        // Two hidden decor pieces, using the lane 0 and lane 1 piece sprites.
        wanderers = new StageController[2];
        wanderers[0] = new StageController(loadDataSprite(spriteNameForLane(0), GameImages.chickenImages[0]));
        wanderers[0].state.setState(3);
        wanderers[0].state.x = -999;
        wanderers[1] = new StageController(loadDataSprite(spriteNameForLane(1), GameImages.chickenImages[1]));
        wanderers[1].state.setState(3);
        wanderers[1].state.x = -999;
    }

    /**
     * Loads and starts the catching mode.
     */
    private void startAttackRound() {
        // Shows the loading screen, then loads images, the map, both players with the opponent's
        // stack, the six-slot grid and the effect sprites, moving the bar 2 tenths per step.
        changeState((byte) 98);
        // The throw phase restarts for each round.
        GameConstants.phase = 0;
        advanceLoading(2);
        GameImages.loadForState((byte) 12);
        loadMapSprite();
        advanceLoading(2);
        loadPlayerAndSprites((byte) 12);
        buildSpawnGrid(12);
        advanceLoading(2);
        createEffectSprites((byte) 12);
        advanceLoading(2);
        initScoreCounter();
        roundCounter = 0;
        // secondsLeft is the round's remaining time, taken from the level table.
        secondsLeft = GameConstants.lookup(roundCounter, selectedLevel, 2, gameMode, difficulty);
        if (gameMode == 2) {
            secondsLeft -= roundCounter * roundTimeStep;
        }
        advanceLoading(2);
    }

    private void initScoreCounter() {
        if (anonymousHolder == null) {
            anonymousHolder = new Object() {
            };
        }
    }

    private void loadMapSprite() {
        // Map n loads from map<n + 1>.dat with the shared map image and is placed at y 320.
        mapSprite = loadDataSprite("map" + (selectedMap + 1), GameImages.mapImage);
        mapSprite.setState(0);
        mapSprite.y = 320;
    }

    private static void chooseMapIndex() {
        // Story play derives the map from the level: with 5 map colours, level 3 gives map 1; with
        // any other count, the level modulo that count. Endless play keeps the chosen map.
        if (gameMode == 0) {
            switch (GameConstants.MAP_COLOR_INDEX.length) {
                case 5:
                    selectedMap = (byte) (selectedLevel / 2);
                    break;
                default:
                    selectedMap = (byte) (selectedLevel % GameConstants.MAP_COLOR_INDEX.length);
                    break;
            }
        }
    }

    /**
     * Returns the sprite name of the player's animal (0) or the opponent's (1).
     */
    public static String fighterName(int spriteMode) {
        String spriteName = GameConstants.ANIMAL_NAMES[spriteMode == 1 ? selectedLevel : selectedLevelA];
        if (spriteMode == 1) {
            // The opponent uses that animal's second sprite set, whose name ends in 2.
            spriteName = spriteName + "2";
        }
        return spriteName;
    }

    private void loadStack(byte currentLevel) {
        // The player's stack gets ten places per lane. The opponent's gets four, chosen when
        // currentLevel equals selectedLevel.
        int count = 10;
        if (currentLevel == selectedLevel) {
            count = 4;
        }
        StageController[] first = new StageController[count];
        StageController[] second = new StageController[count];
        StageController[] third = new StageController[count];
        // The lane arrays are filled in the order 0, 2, 1 and handed to UnitController as lanes 0,
        // 1 and 2.
        for (int i = 0; i < first.length; i++) {
            Fighter sprite = loadDataSprite(spriteNameForLane(0), GameImages.chickenImages[0]);
            first[i] = new StageController(sprite);
        }
        for (int i = 0; i < first.length; i++) {
            Fighter sprite = loadDataSprite(spriteNameForLane(2), GameImages.chickenImages[2]);
            third[i] = new StageController(sprite);
        }
        for (int i = 0; i < first.length; i++) {
            Fighter sprite = loadDataSprite(spriteNameForLane(1), GameImages.chickenImages[1]);
            second[i] = new StageController(sprite);
        }
        UnitController.initLanes(first, second, third);
    }

    private static String spriteNameForLane(int lane) {
        // Names 0 to 2 are the three piece kinds; 3 is the power-up sprite.
        String[] reference = new String[]{"chicken", "chicken2", "chicken3", "chicken4"};
        return reference[lane];
    }

    private void loadOpponent(byte mode, boolean createEnemies) {
        Fighter sprite = loadDataSprite(fighterName(1), GameImages.opponentImage);
        playerTwo = new UnitController(sprite, (byte) 1);
        // The opponent starts idle, centred on the thrower line.
        playerTwo.playerSprite.x = 120;
        playerTwo.playerSprite.y = ScreenMetrics.throwerY;
        playerTwo.playerSprite.setState(0);
        // Only the catching round gives the opponent a stack. bringNextOpponent passes false so
        // the existing stacks stay.
        if (createEnemies) {
            switch (mode) {
                case 12:
                    loadStack(selectedLevel);
                    break;
                default:
                    break;
            }
        }
    }

    private void loadPlayerAndSprites(byte mode) {
        loadOpponent(mode, true);
        loadPlayer(mode);
    }

    private void loadPlayer(byte mode) {
        Fighter sprite = loadDataSprite(fighterName(0), GameImages.playerImage);
        playerOne = new UnitController(sprite, (byte) 0);
        playerOne.playerSprite.x = 120;
        playerOne.playerSprite.y = ScreenMetrics.catcherY;
        switch (mode) {
            // Only the defending round gives the player a stack.
            case 13:
                loadStack(selectedLevelA);
                playerOne.updateAnimation();
                break;
            default:
                break;
        }
    }

    private void buildSpawnGrid(int mode) {
        // The catching grid has 10 columns of 6 slots, the defending grid 6 columns of 3.
        if (mode == 12) {
            StageController.laneCount = 10;
            StageController.slotCount = 6;
        } else {
            StageController.laneCount = 6;
            StageController.slotCount = 3;
        }
        spawnGrid = new StageController[StageController.laneCount][StageController.slotCount];
        enemyLane = new byte[StageController.laneCount];
        for (int i = 0; i < spawnGrid.length; i++) {
            // Each column's three piece slots start idle at x -1.
            Fighter sprite = loadDataSprite(spriteNameForLane(0), GameImages.chickenImages[0]);
            spawnGrid[i][0] = new StageController(sprite);
            spawnGrid[i][0].state.x = -1;
            Fighter sprite2 = loadDataSprite(spriteNameForLane(2), GameImages.chickenImages[2]);
            spawnGrid[i][2] = new StageController(sprite2);
            spawnGrid[i][2].state.x = -1;
            Fighter sprite1 = loadDataSprite(spriteNameForLane(1), GameImages.chickenImages[1]);
            spawnGrid[i][1] = new StageController(sprite1);
            spawnGrid[i][1].state.x = -1;
            if (mode == 12) {
                // the three power-up slots share one sprite
                Fighter itemState = loadDataSprite(spriteNameForLane(3), GameImages.itemImage);
                spawnGrid[i][3] = new StageController(itemState);
                spawnGrid[i][3].state.x = -1;
                spawnGrid[i][4] = new StageController(itemState);
                spawnGrid[i][4].state.x = -1;
                spawnGrid[i][5] = new StageController(itemState);
                spawnGrid[i][5].state.x = -1;
            }
        }
    }

    private void createEffectSprites(byte mode) {
        switch (mode) {
            case 12:
                effectSprites = new Fighter[5];
                for (int i = 0; i < effectSprites.length; i++) {
                    // All five effect sprites share one sprite file and start hidden.
                    effectSprites[i] = loadDataSprite("chicken4", GameImages.itemImage);
                    effectSprites[i].x = -999;
                }
                return;
            case 13:
                // The defending round has no effect sprites, so updateEffects and drawSpriteList
                // skip them.
                if (null != effectSprites) {
                    effectSprites = null;
                }
                itemSprite = loadDataSprite("item", GameImages.itemImage);
                itemSprite.x = -999;
                burstSprite = loadDataSprite("item", GameImages.itemImage);
                burstSprite.x = -999;
                break;
            default:
                break;
        }
    }

    /**
     * Brings in the next opponent for the endless mode.
     */
    private void bringNextOpponent() {
        // In the defending round the player's stack empties for the new opponent.
        if (characterMode == 13) {
            for (int i = 0; i < enemyGrid.length; i++) {
                UnitController.resetLane(i);
            }
        }
        advanceLevelIndex();
        // The throw phase restarts with the new opponent.
        GameConstants.phase = 0;
        playerTwo = null;
        // The old opponent's image is dropped before the next one loads.
        GameImages.opponentImage = null;
        GameImages.opponentImage = GameImages.loadImage(fighterName(1));
        System.gc();
        loadOpponent(characterMode, false);
        // The newcomer enters from the right edge, walking in with action 4.
        playerTwo.playerSprite.flipped = true;
        playerTwo.playerSprite.x = 240;
        playerTwo.playerSprite.setState(4);
        switch (characterMode) {
            case 12:
                // The clock restarts from the level table: column 2 for catching, column 0 for
                // defending.
                secondsLeft = GameConstants.lookup(roundCounter, selectedLevel, 2, gameMode, difficulty);
                break;
            case 13:
                secondsLeft = GameConstants.lookup(roundCounter, selectedLevel, 0, gameMode, difficulty);
                break;
            default:
                break;
        }
        opponentGone = false;
    }

    private static void advanceLevelIndex() {
        // Steps to the next opponent index, wrapping from unlocked.length back to 1 and counting a
        // pass, and skips the player's own index. For example, with 6 entries and selectedLevelA
        // 2, level 1 goes to 3, and 6 goes to 1 with roundCounter raised.
        do {
            if (++selectedLevel > Unlocks.unlocked.length) {
                selectedLevel = 1;
                roundCounter++;
            }
        } while (selectedLevel == selectedLevelA);
    }

    private static void skipSelectedLevel() {
        // Moves the opponent one index on when it equals the player's animal.
        if (selectedLevel == selectedLevelA) {
            selectedLevel++;
        }
    }

    /**
     * Loads and starts the defending mode.
     */
    private void startDodgeRound() {
        changeState((byte) 98);
        GameConstants.phase = 0;
        advanceLoading(1);
        GameImages.loadForState((byte) 13);
        advanceLoading(2);
        loadMapSprite();
        advanceLoading(2);
        loadPlayerAndSprites((byte) 13);
        advanceLoading(2);
        buildSpawnGrid(13);
        advanceLoading(2);
        createEffectSprites((byte) 13);
        initScoreCounter();
        roundCounter = 0;
        // frameCount restarts, so at 80 ms the first second ticks on frame 13.
        frameCount = 0;
        secondsLeft = GameConstants.lookup(roundCounter, selectedLevel, 0, gameMode, difficulty);
        if (gameMode == 2) {
            secondsLeft += roundCounter * roundTimeStep;
        }
        advanceLoading(1);
    }

    /**
     * Release the game resources.
     */
    private void releaseGameResources() {
        // Drops references to both players, the stacks, the spawn grid, the item and intro
        // sprites, the map sprite, the wanderers and the small font, then collects garbage.
        enemyGrid = null;
        enemyRow = null;
        playerOne = null;
        playerTwo = null;
        if (enemyGrid != null) {
            for (int row = 0; row < enemyGrid.length; row++) {
                for (int col = 0; col < enemyGrid[row].length; col++) {
                    enemyGrid[row][col] = null;
                }
            }
        }
        enemyGrid = null;
        if (spawnGrid != null) {
            for (int row = 0; row < spawnGrid.length; row++) {
                for (int col = 0; col < spawnGrid[row].length; col++) {
                    spawnGrid[row][col] = null;
                }
            }
        }
        spawnGrid = null;
        itemSprite = null;
        burstSprite = null;
        enemyLane = null;
        uiSprites = null;
        mapSprite = null;
        if (wanderers != null) {
            for (int i = 0; i < wanderers.length; i++) {
                wanderers[i] = null;
            }
        }
        wanderers = null;
        smallTextFont = null;
        System.gc();
    }

    public static void releaseAllResources() {
        // Static release that also drops the piece, player and opponent images.
        playerOne = null;
        playerTwo = null;
        if (enemyGrid != null) {
            for (int row = 0; row < enemyGrid.length; row++) {
                for (int col = 0; col < enemyGrid[row].length; col++) {
                    enemyGrid[row][col] = null;
                }
            }
        }
        enemyGrid = null;
        if (spawnGrid != null) {
            for (int row = 0; row < spawnGrid.length; row++) {
                for (int col = 0; col < spawnGrid[row].length; col++) {
                    spawnGrid[row][col] = null;
                }
            }
        }
        spawnGrid = null;
        if (GameImages.chickenImages != null) {
            for (int i = 0; i < GameImages.chickenImages.length; i++) {
                GameImages.chickenImages[i] = null;
            }
        }
        GameImages.chickenImages = null;
        GameImages.playerImage = null;
        GameImages.opponentImage = null;
        System.gc();
    }

    public static void collectGarbage() {
        System.gc();
    }

    public static String[] wrapText(String string, int lineWidth, Font font)
    {
        // Greedy wrap by pixel width. A line runs until adding the next character would reach
        // lineWidth, then breaks after the last space or period in it, or just before that
        // character when the line has none.
        int charIdx = 0, lineIdx = 0, curPos = 0, nextPos = 0, stringLen = string
                .length();
        char actualChar = 0;
        Vector lines = new Vector();

        // With 10 px glyphs and lineWidth 35, "ab cd ef" gives "ab ", "cd " and "ef": at 'c' the
        // width reaches 40, so the line ends after the space at index 2.
        for (charIdx = 0; charIdx < stringLen; charIdx++)
        {
            boolean divideLine = false;

            actualChar = string.charAt(charIdx);

            // The last character closes the final line unless it overflows it, so text narrower
            // than lineWidth comes back as one line.
            if (charIdx == (stringLen - 1) && font.substringWidth(string, curPos,
                    (charIdx - curPos) + 1) < lineWidth)
            {
                // if the actualChar is the last one, save the current line &
                // exit
                nextPos = charIdx + 1;
                divideLine = true;
            } else
            {
                if (actualChar == ' ' || actualChar == '.')
                {
                    // Remembers the latest break character as the cut point.
                    lineIdx = charIdx; // set break position in char symbols
                }

                if (font.substringWidth(string, curPos,
                        (charIdx - curPos) + 1) >= lineWidth)
                {
                    // A break character that overflows ends its own line, and is kept in it.
                    if (actualChar == ' ' || actualChar == '.')
                    {
                        nextPos = charIdx + 1;
                    } else
                    {

                        // No break character since the line began, so the cut falls just before
                        // the overflowing character.
                        if (lineIdx <= curPos)
                        {
                            nextPos = charIdx;
                        }

                        else
                        {
                            nextPos = lineIdx + 1;
                        }
                    }
                    divideLine = true;
                }
            }

            if (divideLine)
            {
                String line = string.substring(curPos, nextPos);

                lines.addElement(line);
                curPos = nextPos;
            }

        }
        // An overflowing last character leaves its word for one more line.
        if (curPos < stringLen)
        {
            lines.addElement(string.substring(curPos));
        }

        // An empty string gives an empty array.
        String[] stringLines = new String[lines.size()];

        lines.copyInto(stringLines);

        return stringLines;
    }
}
