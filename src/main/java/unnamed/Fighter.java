package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite: a list of actions, each a list of frames cut from one image.
 *
 * Sprite data ("/<name>.dat") is read with DataInputStream: an unsigned byte with the number of
 * actions, then per action an unsigned byte with its frame count and per frame 16 shorts:
 * source x, y, width, height; draw offset x, y (the region's top-left from the sprite's x, y);
 * body box x, y, width, height; hit box x, y, width, height; velocity x, y.
 */
public final class Fighter {

    private static final int FRAME_SIZE = 16;

    public int x;
    public int y;
    /** Current action; setState starts a new one at its first frame. */
    public int action = 0;
    /** Draws the frame mirrored. */
    public boolean flipped = false;
    public Image image = null;

    private short[][][] actions = null;
    private int frame = 0;

    public void load(DataInputStream in) throws IOException {
        actions = new short[in.readUnsignedByte()][][];
        for (int a = 0; a < actions.length; a++) {
            actions[a] = new short[in.readUnsignedByte()][FRAME_SIZE];
            for (int f = 0; f < actions[a].length; f++) {
                for (int i = 0; i < FRAME_SIZE; i++) {
                    actions[a][f][i] = in.readShort();
                }
            }
        }
    }

    /**
     * Starts the action at its first frame; the action already running keeps its frame.
     */
    public void setState(int newAction) {
        if (newAction != action) {
            action = newAction;
            frame = 0;
        }
    }

    /** Restarts the current action from its first frame. */
    public void activate() {
        frame = 0;
    }

    /**
     * Moves to the next frame, looping.
     *
     * @return true when the action wrapped back to its first frame
     */
    public boolean advance() {
        frame++;
        if (frame >= actions[action].length) {
            frame = 0;
            return true;
        }
        return false;
    }

    /**
     * Moves to the next frame without looping.
     *
     * @return true once the last frame has played
     */
    public boolean isFinished() {
        if (frame + 1 < actions[action].length) {
            frame++;
            return false;
        }
        return true;
    }

    /** The current frame; action may have been written directly, so the frame is kept in range. */
    private short[] current() {
        short[][] frames = actions[action];
        return frames[Math.min(frame, frames.length - 1)];
    }

    public void draw(Graphics g) {
        short[] f = current();
        int drawX = flipped ? -(f[4] + f[2]) : f[4];
        BoardRenderer.drawClippedImage(g, image, f[0], f[1], f[2], f[3], flipped ? 2 : 0,
                x + drawX, y + f[5], Graphics.TOP | Graphics.LEFT);
    }

    public int frameOffsetX() {
        return current()[6];
    }

    public int frameOffsetY() {
        return current()[7];
    }

    public int frameWidth() {
        return current()[8];
    }

    public int frameHeight() {
        return current()[9];
    }

    public int hitOffsetX() {
        return current()[10];
    }

    public int hitOffsetY() {
        return current()[11];
    }

    public int hitWidth() {
        return current()[12];
    }

    public int hitHeight() {
        return current()[13];
    }

    public int velocityX() {
        return current()[14];
    }

    public int velocityY() {
        return current()[15];
    }
}
