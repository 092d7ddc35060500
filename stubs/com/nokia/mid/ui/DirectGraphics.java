/*
 * Stand-in for the phone's Nokia UI API, which no package registry serves. Only the members that
 * BoardRenderer calls: the flips and turns it draws with.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;

    int FLIP_VERTICAL = 0x4000;

    /** Quarter turns are counter-clockwise. */
    int ROTATE_90 = 90;

    int ROTATE_180 = 180;

    int ROTATE_270 = 270;

    /** Draws the whole image, flipped or turned by manipulation, with x, y at the anchor. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
