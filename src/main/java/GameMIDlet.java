/*
 * The canvas and the thread are created only on the first startApp, so a later startApp just shows
 * the canvas again. The loop stops once destroyApp clears running.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game's canvas and repaints it every frameDelay ms, one frame of the game a
 * paint.
 */
public class GameMIDlet extends MIDlet implements Runnable {

	static int frameDelay = 100;
	static GameMIDlet instance;
	BasketballCanvas canvas;
	boolean running;

	protected void startApp() {
		if (canvas == null) {
			instance = this;
			canvas = new BasketballCanvas();
			running = true;
			new Thread(this).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void run() {
		while (running) {
			// serviceRepaints waits for the paint, so each frame ends before the sleep starts.
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
		SoundPlayer.stop();
	}

	static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
