package unnamed;

/**
 * Coordinate scaling relative to a 240-pixel-wide layout.
 */
public final class ScreenMetrics {

    public static short throwerY = 135;
    public static short catcherY = 301;

    /**
     * Scale a logical X coordinate (relative to 240-wide design) to real screen.
     * Currently a no-op.
     */
    public static int scaleX(int logicalX) {
        // Multiplying before dividing keeps integer precision; with 240/240 this returns logicalX
        // unchanged.
        return (logicalX * 240) / 240;
    }

    /**
     * Scale a logical Y coordinate to real screen Y.
     * Currently a no-op.
     */
    public static int scaleY(int logicalY) {
        return logicalY;
    }
}
