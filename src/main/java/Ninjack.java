/*
 * Runs the game canvas: the first startApp builds it, or ends the MIDlet if construction throws;
 * each start shows and starts it, and pause or destroy stops it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** the MIDlet: shows the game canvas and runs its frame loop. */
public final class Ninjack extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // A resume after pauseApp reuses the existing canvas.
        if (canvas == null) {
            try {
                canvas = new GameCanvas(this);
            } catch (Exception error) {
                System.out.print("::Error startApp::" + error);
                notifyDestroyed();
                return;
            }
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp() {
        canvas.stop();
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }
}
