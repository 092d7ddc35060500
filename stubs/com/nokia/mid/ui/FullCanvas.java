/*
 * Stand-in for the phone's Nokia UI API, which no package registry serves. Written from this
 * game's own calls: MainCanvas extends it and sets full-screen mode itself.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
}
