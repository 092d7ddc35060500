package Default;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The game's MIDlet: creates the one MainCanvas, shows it and starts its loop.
 */
public class MainMIDlet extends MIDlet {
    public static MainMIDlet instance;
    /** The game loop runs while this is true. */
    public static boolean running = true;
    public static boolean isCanUpLoad;
    /** True while the platform's ranking screen covers the game; the canvas then reads no keys. */
    public boolean isTop_run;
    private MainCanvas canvas = null;

    public MainMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // A second start after a pause only shows the canvas again.
        if (null == canvas) {
            canvas = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startLoop();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Stand-in for the platform's ranking screen, which no service here provides: the game canvas
     * stays shown and isTop_run stays false.
     */
    public void changeCanvas_TOP(boolean show, int page) {
        isTop_run = false;
        Display.getDisplay(this).setCurrent(canvas);
    }
}
