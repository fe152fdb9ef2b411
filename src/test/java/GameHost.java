/*
 * The canvas and the offscreen Graphics are static and shared by every test class. State from one
 * test therefore carries into the next, and start runs the host only while canvas is null. Each
 * paint goes into a 128x160 offscreen image. Digit keys are passed as character codes, for example
 * 49 for 1 and 53 for 5.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once in MicroEmulator's headless host, stops its frame loop and then steps the
 * canvas it created one paint at a time, as the loop does.
 */
class GameHost {

	/**
	 * F is fire, LS and RS are the left and right soft keys, and the rest are directions.
	 */
	static final int F = -5, LS = -6, RS = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static BasketballCanvas canvas;
	static Graphics graphics;

	static BasketballCanvas start() throws Exception {
		if (canvas == null) {
			// The MIDlet's own loop paints once and then sleeps; the tests paint from here on.
			GameMIDlet.frameDelay = 60000;
			GameMIDlet.instance = null;
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
			// Waits at most 400 times 50 ms, which is 20 s, for the MIDlet to build its canvas.
			for (int i = 0; i < 400 && (GameMIDlet.instance == null || GameMIDlet.instance.canvas == null); i++) {
				Thread.sleep(50);
			}
			GameMIDlet.instance.running = false;
			GameMIDlet.frameDelay = 100;
			canvas = GameMIDlet.instance.canvas;
			BasketballCanvas.setScene((byte) -3);
			graphics = Image.createImage(128, 160).getGraphics();
		}
		return canvas;
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			canvas.paint(graphics);
		}
	}

	static void press(int key) {
		canvas.keyPressed(key);
		// The key goes down and up before the paint, so the canvas sees the whole press in a
		// single frame.
		canvas.keyReleased(key);
		frames(1);
	}

	/**
	 * Steps frames until the scene is reached; false after limit frames.
	 */
	static boolean frameUntil(int scene, int limit) {
		for (int i = 0; i < limit && BasketballCanvas.sceneId != scene; i++) {
			frames(1);
		}
		return BasketballCanvas.sceneId == scene;
	}

	/**
	 * The first time from the first splash: F three times, music on, the loading bar, then 5 at
	 * the intro. Later calls go straight back to the main menu.
	 */
	static void toMainMenu() throws Exception {
		if (canvas == null) {
			start();
			press(F);
			press(F);
			press(F);
			press(LS);
			frameUntil(0, 40);
			frames(5);
			press(53);
		} else {
			BasketballCanvas.setScene((byte) 2);
		}
		frames(2);
	}

	/**
	 * Turns the carousel up to the item (0 new game ... 6 exit) and confirms it.
	 */
	static void chooseMainMenu(int item) {
		for (int i = 0; i < item; i++) {
			press(UP);
			frames(5);
		}
		frames(2);
		press(F);
	}

	/**
	 * New game from the main menu, the first hero and partner confirmed: the mode menu.
	 */
	static void newGameToModeMenu() throws Exception {
		toMainMenu();
		chooseMainMenu(0);
		press(F);
		press(F);
	}

	/**
	 * Whether the last paint queued this text.
	 */
	static boolean drewText(String text) {
		// This scans every slot of Draw.texts, not only the first queueSize.
		for (int i = 0; i < Draw.texts.length; i++) {
			if (text.equals(Draw.texts[i])) {
				return true;
			}
		}
		return false;
	}
}
