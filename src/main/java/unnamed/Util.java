package unnamed;

import java.util.Random;

/**
 * Dice and overlap tests shared by the game rules.
 */
public final class Util {

    private static final Random random = new Random(System.currentTimeMillis());

    /**
     * A value from the lower to the higher bound, both included, in either order of the bounds:
     * (3, 2) gives 2 or 3.
     */
    public static int randomInt(int a, int b) {
        int low = Math.min(a, b);
        return low + random.nextInt(Math.abs(b - a) + 1);
    }

    /**
     * True when the two rectangles share at least one pixel.
     */
    public static boolean boxesOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}
