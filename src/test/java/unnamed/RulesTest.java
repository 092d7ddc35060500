/*
 * Exercises lane filling and counting, held-direction movement, flight actions, table lookup and
 * the secret code. It also covers a bitmap font read from bytes built in the test, text wrapping,
 * the screen transition, volume steps, the score table and record store, random ranges, box
 * overlap, paged lists and sprite frames. Fixtures load a Fighter from a matching .dat and .png
 * resource. Each test sets the shared statics it reads before using them, because JUnit does not
 * fix the order of tests and earlier ones leave those statics changed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import Default.MainMIDlet;

/**
 * The rules the jobs rest on, run on the game's classes once its loop has stopped, so nothing
 * else touches the shared statics.
 */
public class RulesTest extends GameHarness {

    /**
     * Waiting for state 1 lets start-up get that far before running is cleared.
     */
    @BeforeClass
    public static void stopTheLoop() {
        waitForState(1);
        MainMIDlet.running = false;
        // Waiting until the loop thread is no longer alive, instead of sleeping for a while,
        // ensures that no further frame runs once this returns.
        waitUntil("the loop has ended", () -> !((Thread) field("loopThread")).isAlive());
    }

    /**
     * Both resources must exist on the test classpath under the same name: the .dat feeds load and
     * the .png becomes the sprite's image.
     */
    private static Fighter sprite(String name) throws Exception {
        Fighter f = new Fighter();
        f.load(new DataInputStream(RulesTest.class.getResourceAsStream("/" + name + ".dat")));
        f.image = Image.createImage("/" + name + ".png");
        return f;
    }

    /**
     * Each piece gets its own chicken2 Fighter, so no two pieces share sprite state.
     */
    private static StageController[] lane(int count) throws Exception {
        StageController[] lane = new StageController[count];
        for (int i = 0; i < count; i++) {
            lane[i] = new StageController(sprite("chicken2"));
        }
        return lane;
    }

    @Test
    public void unitControllerFillsLanesCountsToItsThresholdAndClearsThem() throws Exception {
        UnitController.initLanes(lane(3), lane(3), lane(3));
        MainCanvas.selectedLevelA = 0;
        MainCanvas.shieldActive = false;
        UnitController player = new UnitController(sprite("dog"), (byte) 0);

        // The first drop on lane 1 with kind 0 leaves a stone of action 8 at x 0, sets the
        // cooldown to 20 and raises the count from 0 to 4, still below the 42 at which placeUnit
        // returns true.
        assertFalse(player.placeUnit(1, (byte) 0));
        assertEquals("a stone stays on the first lane", 0, MainCanvas.enemyGrid[0][1].state.x);
        assertEquals(8, MainCanvas.enemyGrid[0][1].state.action);
        assertEquals(20, player.cooldown);
        assertEquals(4, player.elapsed);
        assertFalse(player.placeUnit(0, (byte) 0));
        assertEquals("other pieces are parked again", 1, UnitController.countActiveLanes());
        assertEquals(0, MainCanvas.enemyRow[1]);
        // Kind 3 marks the stone as the opponent's, giving action 14 where kind 0 gave 8.
        assertFalse(player.placeUnit(1, (byte) 3));
        assertEquals("an opponent's stone", 14, MainCanvas.enemyGrid[1][1].state.action);

        MainCanvas.shieldActive = true;
        player.placeUnit(2, (byte) 0);
        assertEquals("the shield freezes the count", 15, player.elapsed);
        // The shield is turned off again at once so that later drops count.
        MainCanvas.shieldActive = false;

        // Code 12 turns the piece on the last lane to action 15, and code 3 leaves a piece
        // dropping.
        UnitController.dropLastPiece((byte) 12);
        assertEquals("the last lane on the board", 15, MainCanvas.enemyGrid[1][1].state.action);
        UnitController.dropLastPiece((byte) 3);
        assertTrue(UnitController.hasDroppingPiece());

        // Each drop adds 4, as the first one showed, so 38 + 4 = 42 reaches the threshold and
        // placeUnit returns true.
        player.elapsed = 38;
        assertTrue("reaching 42 ends the round", player.placeUnit(1, (byte) 0));
        // Both lanes must be reset before the active count reads 0.
        UnitController.resetLane(0);
        UnitController.resetLane(1);
        assertEquals(0, UnitController.countActiveLanes());
    }

    @Test
    public void heldDirectionsTurnMoveAndWobbleIntoAFall() throws Exception {
        UnitController.initLanes(lane(3), lane(3), lane(3));
        MainCanvas.selectedLevelA = 0;
        UnitController player = new UnitController(sprite("dog"), (byte) 0);
        Fighter dog = player.playerSprite;
        dog.x = 120;
        dog.setState(1);

        // Direction 2 moves x from 120 to 116 at once, while the flip waits for a second frame
        // held in the same direction.
        player.onDirectionKey((byte) 2);
        assertEquals(116, dog.x);
        assertFalse("the first frame of a new direction only records it", dog.flipped);
        player.onDirectionKey((byte) 2);
        assertTrue(dog.flipped);

        // At the margin a further move leaves x where it is instead of going past it.
        dog.x = GameConstants.EDGE_MARGIN;
        player.moveUnit((byte) 2);
        assertEquals("stops at the margin", GameConstants.EDGE_MARGIN, dog.x);

        dog.setState(3);
        UnitController.speedBoost = false;
        // The loop stops as soon as the action leaves 3 and runs at most ANIMAL_STATS[0][3] + 1
        // times, so if the action never changes the assert fails instead of the loop running
        // forever.
        for (int i = 0; i < GameConstants.ANIMAL_STATS[0][3] + 1 && dog.action == 3; i++) {
            player.onDirectionKey((byte) 3);
        }
        assertEquals(2, dog.action);
        dog.setState(4);
        player.heldDirection = 0;
        UnitController.speedBoost = true;
        for (int i = 0; i < 20; i++) {
            player.tick();
        }
        assertEquals("the speed boost holds the wobble", 4, dog.action);
        UnitController.speedBoost = false;
        player.tick();
        assertEquals("then the fall", 5, dog.action);
    }

    @Test
    public void stageControllerPicksTheFlightActionByDistanceAndSpeed() throws Exception {
        StageController piece = new StageController(sprite("chicken"));
        piece.state.setState(0);
        // For a height of 320, y 57 stays at action 0 and 58 moves to action 1, which places the
        // first stop between them.
        piece.state.y = 57;
        piece.updateStage(320);
        assertEquals("57 is not past the first stop", 0, piece.state.action);
        piece.state.y = 58;
        piece.updateStage(320);
        assertEquals(1, piece.state.action);
        // From y 300 the action climbs one step a call, 1 then 2 then 3, instead of jumping
        // straight to the far action.
        piece.state.y = 300;
        piece.updateStage(320);
        assertEquals("one step a call", 2, piece.state.action);
        piece.updateStage(320);
        assertEquals(3, piece.state.action);

        // A dy of -12 keeps action 3 while -11 lowers it to 2, and a positive dy gives action 1.
        piece.dy = -12;
        piece.tick();
        assertEquals(3, piece.state.action);
        piece.dy = -11;
        piece.tick();
        assertEquals(2, piece.state.action);
        piece.dy = 1;
        piece.tick();
        assertEquals(1, piece.state.action);
        piece.tick();
        piece.tick();
        assertEquals("action 1 runs out into 0", 0, piece.state.action);

        piece.reset();
        assertEquals(-1, piece.state.x);
        assertEquals(1, piece.state.action);
    }

    @Test
    public void lookupClampsTheRowAndTheSecretCodeNeedsTheWholeSequence() {
        assertEquals(60, GameConstants.lookup(0, 1, 0, 0, 0));
        assertEquals("rows above 2 are clamped", 40, GameConstants.lookup(1, 0, 2, 0, 2));
        assertEquals("a nonzero game mode ignores difficulty", 50, GameConstants.lookup(1, 0, 2, 1, 5));
        assertEquals('-', GameConstants.letterAt(0));
        assertEquals('Z', GameConstants.letterAt(26));

        GameConstants.cheatMode = false;
        GameConstants.codeIndex = 0;
        // Key 4 breaks the sequence after 8 and 9, so matching restarts, and the next four keys
        // complete the code.
        byte[] keys = { 8, 9, 4, 8, 9, 10, 11 };
        boolean[] results = new boolean[keys.length];
        for (int i = 0; i < keys.length; i++) {
            GameConstants.pressedKey = keys[i];
            GameConstants.inputPending = true;
            results[i] = GameConstants.checkCode();
        }
        // The call that receives the final key returns false although cheatMode is set; only a
        // later call reports true.
        assertFalse(results[6]);
        assertTrue("a wrong key restarts, the full code unlocks", GameConstants.cheatMode);
        assertTrue(GameConstants.checkCode());
        GameConstants.cheatMode = false;
        GameConstants.codeIndex = 0;
        // Pressing 8 then 10 skips 9, so the index falls back to 0 instead of advancing.
        GameConstants.pressedKey = 8;
        GameConstants.inputPending = true;
        GameConstants.checkCode();
        GameConstants.pressedKey = 10;
        GameConstants.inputPending = true;
        GameConstants.checkCode();
        assertEquals(0, GameConstants.codeIndex);
        assertFalse(GameConstants.cheatMode);
    }

    @Test
    public void imageFontMeasuresAndDrawsFromItsOwnFile() throws Exception {
        // The stream is written in the order the ImageFont constructor reads it, ending with the
        // PNG sheet, so a field written out of order would shift everything after it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeByte(130);
        out.write(new byte[] { 0, 0, 5, 8, 0, 8 });
        out.write(new byte[] { 5, 0, 7, 8, 0, 8 });
        for (int i = 2; i < 130; i++) {
            out.write(new byte[] { 0, 0, 3, 8, 0, 8 });
        }
        out.write(new byte[] { 10, 1, 2, 4 });
        out.writeByte(3);
        out.writeChar('A');
        out.write(new byte[] { 1, 0 });
        out.writeChar('B');
        out.write(new byte[] { 1, 1 });
        out.writeChar('C');
        out.write(new byte[] { 1, (byte) 129 });
        InputStream sheet = RulesTest.class.getResourceAsStream("/w2.png");
        byte[] png = new byte[4096];
        // Only the bytes returned by one read into the 4096-byte buffer are appended after the
        // glyph data.
        out.write(png, 0, sheet.read(png));
        ImageFont font = new ImageFont(new DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(10, font.lineHeight);

        Graphics g = Image.createImage(60, 20).getGraphics();
        // Centred text is measured without spacing after the last glyph (13), while left-aligned
        // drawing also counts that spacing (14), so the same string returns different widths for
        // the two anchors.
        assertEquals("measured: widths plus spacing between", 13, font.drawString(g, "AB", 30, 0, Graphics.TOP | Graphics.HCENTER));
        assertEquals("drawn: spacing after the last too", 14, font.drawString(g, "AB", 0, 0, Graphics.TOP | Graphics.LEFT));
        assertEquals("a space and an unknown character", 4 + 5 + 2, font.drawString(g, "A ?", 60, 0, Graphics.TOP | Graphics.RIGHT));
        assertEquals("a glyph past 127", 3 + 1, font.drawString(g, "C", 0, 0, Graphics.TOP | Graphics.LEFT));
    }

    @Test
    public void wrapTextBreaksAtSpacesAndCutsWordsWithNone() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // An empty string gives no lines at all, not a single empty line.
        assertEquals(0, MainCanvas.wrapText("", 100, font).length);
        assertArrayEquals(new String[] { "ab cd" }, MainCanvas.wrapText("ab cd", 500, font));
        // "abcd e" fits within this width but "abcd efgh" does not, so the break falls after the
        // space, and the space stays at the end of the first line.
        int width = font.stringWidth("abcd e");
        assertArrayEquals(new String[] { "abcd ", "efgh" }, MainCanvas.wrapText("abcd efgh", width, font));
        // A word wider than the limit with no space in it is cut. Its pieces rejoin to the
        // original text, whether the cut gives two lines or three.
        String[] cut = MainCanvas.wrapText("abcdefgh", font.stringWidth("abcd"), font);
        assertEquals("abc", cut[0]);
        assertEquals("abcdefgh", cut[0] + cut[1] + (cut.length > 2 ? cut[2] : ""));
    }

    @Test
    public void transitionShrinksFromTheCentreUntilNoSquareIsLeft() {
        // 16 rows of 12 cells at 20 pixels cover the 240 by 320 image drawn into below. The centre
        // cells start at 18 and the corners at 20.
        BoardRenderer.initGrid();
        assertEquals(1, BoardRenderer.phase);
        assertEquals(20, BoardRenderer.cellSize);
        assertEquals(16, BoardRenderer.cellValues.length);
        assertEquals(12, BoardRenderer.cellValues[0].length);
        assertEquals(18, BoardRenderer.cellValues[7][5]);
        assertEquals(18, BoardRenderer.cellValues[8][6]);
        assertEquals(20, BoardRenderer.cellValues[0][0]);
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Starting the frame count at 50 makes the later check that it was reset to 0 meaningful.
        MainCanvas.frameCount = 50;
        int passes = 0;
        // The 200-pass cap ends the loop if phase never leaves 1, so a stuck transition fails the
        // asserts instead of hanging the test.
        while (BoardRenderer.phase == 1 && passes < 200) {
            BoardRenderer.spreadAndDraw(g);
            passes++;
        }
        assertEquals(2, BoardRenderer.phase);
        assertTrue(passes > 10);
        assertEquals("the next screen starts at frame 0", 0, MainCanvas.frameCount);
    }

    @Test
    public void volumeStepsByTwentyBetweenTwentyAndAHundred() {
        // These are set before play because earlier tests may have left sound off or the canvas
        // hidden.
        MainCanvas.hidden = false;
        SoundPlayer.soundOn = true;
        SoundPlayer.volume = 100;
        SoundPlayer music = new SoundPlayer(canvas.musicFiles, canvas.musicTracks, canvas.musicLoops, true);
        music.play(3, -1);
        // Direction 1 raises and 0 lowers the volume in steps of 20, clamped at 100 and 20. From
        // 100, five downs give 80, 60, 40, 20 and 20, and one up from 20 gives 40.
        music.adjustVolume((byte) 1);
        assertEquals(100, SoundPlayer.volume);
        int[] expected = { 80, 60, 40, 20, 20 };
        for (int i = 0; i < expected.length; i++) {
            music.adjustVolume((byte) 0);
            assertEquals(expected[i], SoundPlayer.volume);
        }
        music.adjustVolume((byte) 1);
        assertEquals(40, SoundPlayer.volume);
        music.release();
    }

    @Test
    public void volumeChangesBeforeAnyTrackAndEagerPlayersFillEveryRow() {
        SoundPlayer.volume = 100;
        // Adjusting a new lazy player that has played no track still moves the shared static from
        // 100 to 80.
        new SoundPlayer(canvas.musicFiles, canvas.musicTracks, canvas.musicLoops, true).adjustVolume((byte) 0);
        assertEquals("a lazy player with no track yet", 80, SoundPlayer.volume);
        // Both rows name file 3, and with false as the last argument each row gets its own player
        // as soon as it is built.
        int[][] table = { { 3, 0, 0 }, { 3, 0, 0 } };
        SoundPlayer eager = new SoundPlayer(canvas.musicFiles, table, new boolean[2], false);
        assertTrue("rows that share a file each get a player", eager.players[0] != null && eager.players[1] != null);
        // Volume is static across players, so it continues from 80 to 60.
        eager.adjustVolume((byte) 0);
        assertEquals(60, SoundPlayer.volume);
        eager.release();
    }

    @Test
    public void aFrameDrawnFirstLeavesEveryPanelTile() {
        // Clearing the static makes drawFrame the first call to fill the tile array, which
        // drawPanel then uses.
        GameImages.panelTileImages = null;
        Graphics g = Image.createImage(240, 320).getGraphics();
        BoardRenderer.drawFrame(g, 0, 0, 100, 60);
        BoardRenderer.drawPanel(g, 0, 0, 100, 60);
        assertEquals(5, GameImages.panelTileImages.length);
    }

    @Test
    public void scoreTableKeepsTheBestFirstAndTheStoreKeepsTheSave() {
        Unlocks save = new Unlocks(canvas);
        // Resetting and deleting first keeps entries from earlier tests or an earlier run out of
        // the table.
        save.resetDefaults();
        save.deleteStore();
        // Each row holds three values and then the score in column 3. Inserting 300, 500, 300,
        // three 100s and a 50 leaves 500, 300, 300, 100, 100: the first 300 stays ahead of the
        // tie, and the third 100 and the 50 are dropped.
        save.addHighScore(new int[] { 1, 1, 1 }, 300);
        save.addHighScore(new int[] { 2, 2, 2 }, 500);
        save.addHighScore(new int[] { 3, 3, 3 }, 300);
        for (int i = 0; i < 3; i++) {
            save.addHighScore(new int[] { 4, 4, 4 }, 100);
        }
        save.addHighScore(new int[] { 5, 5, 5 }, 50);
        assertEquals(500, Unlocks.highScores[0][3]);
        assertEquals("a tie goes after the entry already there", 1, Unlocks.highScores[1][0]);
        assertEquals(3, Unlocks.highScores[2][0]);
        assertEquals("a full table drops the lowest", 100, Unlocks.highScores[4][3]);

        // The level is persisted and then reset in memory, so reading back 4 shows that it came
        // from the store.
        Unlocks.savedLevel = 4;
        save.persist();
        Unlocks.resetProgress();
        Unlocks.savedGame = 0;
        Unlocks.highScores = new int[5][4];
        save.load();
        assertEquals(1, Unlocks.savedGame);
        assertEquals(4, Unlocks.savedLevel);
        assertEquals(2, Unlocks.highScores[0][0]);
        // After clearSave, a load still succeeds and reads savedGame as 0.
        save.clearSave();
        save.load();
        assertEquals(0, Unlocks.savedGame);

        save.resetDefaults();
        save.deleteStore();
        save.load();
        assertEquals(0, Unlocks.highScores[0][3]);
    }

    @Test
    public void diceCoverBothBoundsInEitherOrderAndBoxesMustShareAPixel() {
        boolean low = false;
        boolean high = false;
        for (int i = 0; i < 500; i++) {
            // The bounds are given high first; both -3 and -2 must appear in 500 draws, so the
            // range includes each end whichever order the bounds come in.
            int r = Util.randomInt(-2, -3);
            assertTrue(r == -2 || r == -3);
            low |= r == -3;
            high |= r == -2;
        }
        assertTrue(low && high);
        assertEquals(7, Util.randomInt(7, 7));
        // Boxes are given as x, y, width and height, and overlap needs a shared pixel, so a box
        // that starts at 10 beside one that ends at 10 does not count, and neither does a
        // zero-width box.
        assertTrue(Util.boxesOverlap(0, 0, 10, 10, 9, 9, 5, 5));
        assertFalse("touching edges", Util.boxesOverlap(0, 0, 10, 10, 10, 0, 5, 5));
        assertFalse(Util.boxesOverlap(0, 0, 10, 10, 0, 10, 5, 5));
        assertFalse("an empty box", Util.boxesOverlap(0, 0, 0, 400, 0, 0, 12, 400));
    }

    @Test
    public void optionListPagesItsLinesAndLaysOutCards() {
        StringBuffer text = new StringBuffer("0");
        for (int i = 1; i < 12; i++) {
            text.append('\n').append(i);
        }
        OptionList list = new OptionList(text.toString(), 0, 0, 100, 10, 5, OptionList.colorSet, false);
        assertFalse(list.hasPrevious());
        assertTrue(list.hasNext());
        // move(2) steps down a line and twenty calls run past the end but stop at 7; move(1) steps
        // back up to 6.
        for (int i = 0; i < 20; i++) {
            list.move(2);
        }
        assertEquals("the last page ends on the last line", 7, list.topIndex);
        assertFalse(list.hasNext());
        list.move(1);
        assertEquals(6, list.topIndex);
        assertTrue(list.hasPrevious() && list.hasNext());
        // The blank line in "a\n\nb" is kept, giving three rows, so a page of 2 rows still has a
        // next one.
        assertTrue("an empty line is kept as a row", new OptionList("a\n\nb", 0, 0, 100, 10, 2, OptionList.colorSet).hasNext());

        OptionList cards = new OptionList(GameContent.attackItems, 40, 100, 180, OptionList.colorSet, 16);
        assertArrayEquals(new int[] { 132, 196 }, cards.positions);
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Pages 2 and 3 are drawn to check that laying out the cards throws nothing.
        cards.drawPage(g, 2);
        cards.drawPage(g, 3);
    }

    @Test
    public void spriteActionsStartOnceRunOutAndLoop() throws Exception {
        Fighter piece = sprite("chicken");
        // Each isFinished call advances a frame, and setting the same action again keeps the
        // current frame, so the fourth call is the first to return true.
        piece.setState(7);
        assertFalse(piece.isFinished());
        assertFalse(piece.isFinished());
        piece.setState(7);
        assertFalse("the same action keeps its frame", piece.isFinished());
        assertTrue("after the last of four frames", piece.isFinished());
        // After activate the action runs again from its start.
        piece.activate();
        assertFalse(piece.isFinished());
        // Action 0 loops: advance returns true on its second call, when the frames wrap.
        piece.setState(0);
        assertFalse(piece.advance());
        assertTrue("wraps after two frames", piece.advance());
        assertEquals(-8, piece.hitOffsetY());
    }
}
