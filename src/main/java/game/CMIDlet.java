/*
 * Starts the game: the MIDlet keeps one static GameCanvas, shows it on each start and passes
 * pauses on to it.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.KeyState;

public class CMIDlet extends MIDlet {

    public static GameCanvas canvas = null;
    public static CMIDlet instance = null;

    public CMIDlet() {
        super();
        instance = this;
    }

    public void startApp() {
        
        // Creating the canvas only once lets a resume after pauseApp reuse the existing game
        // state.
        if (canvas == null) {
            canvas = new GameCanvas();
        }

        Display.getDisplay(instance).setCurrent(canvas);

        KeyState.reset();
    }

    public void pauseApp() {
        canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        instance.notifyDestroyed();
        instance = null;
        canvas = null;
    }
}
