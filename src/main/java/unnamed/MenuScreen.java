package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Start screen of the unbranded build: the sound prompt, then on to the press-key screen (30),
 * the same one the branded build reaches.
 */
public final class MenuScreen {

    private MainCanvas canvas;

    /** 24 while the sound prompt is showing; the canvas sets 25 once it is answered. */
    public byte screenCode = 24;

    public MenuScreen(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public void draw(Graphics g) {
        if (screenCode == 24) {
            BoardRenderer.fillColorRect(g, 0, 0, 240, 320, 0);
            BoardRenderer.drawOptionRows(g, GameContent.soundPromptRows, GameContent.yesLabel, GameContent.noLabel, -1);
        } else {
            canvas.changeState((byte) 30);
        }
    }
}
