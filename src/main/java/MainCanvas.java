/*
 * Drives the game's whole interface as a MIDP full-screen Canvas built as a screen state machine.
 * screenId picks both the draw method paint calls and the branch keyPressed takes, and setScreen
 * switches screens while zeroing the shared per-screen state (tempCounter, subIndex, slide and
 * marquee positions). Key handlers mostly only move a cursor or set a flag, and the next paint of
 * that screen reads it and acts, so most screen changes happen inside paint. Draw calls queue
 * sprites with a depth, and flushSprites sorts and paints that queue at the end of every paint.
 * Team, character and item progress live in fields here and in GameMain, and saveGame and loadGame
 * store them as one fixed-layout RecordStore record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends Canvas {

	/**
	 * Copied into GameMain.gameState when the main menu starts a new game; this class only reads
	 * it.
	 */
	public static byte menuPhase = (byte) 0;
	/**
	 * Fixed 176 x 220 layout size used for every position on every screen and by fillBackground,
	 * so layout does not follow the size the canvas reports.
	 */
	public static final int SCREEN_WIDTH = 176;
	public static final int SCREEN_HEIGHT = 220;
	protected static final Font smallFont = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected static final Font defaultFont = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * Negative key codes compared directly against keyCode in keyPressed; adjustScroll also
	 * matches -3 and -4 through -STATE_3 and -STATE_4.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_FIRE = -5;
	public static final int KEY_BACK = -11;
	/**
	 * Equal to the character codes '0' to '9', the values MIDP defines for Canvas.KEY_NUM0 to
	 * KEY_NUM9, so they work as case labels on the raw keyCode; drawImageScreenLegacy sends 48 to
	 * advance the splash screens.
	 */
	public static final byte KEY_NUM0 = (byte) 48;
	public static final byte KEY_NUM1 = (byte) 49;
	public static final byte KEY_NUM2 = (byte) 50;
	public static final byte KEY_NUM3 = (byte) 51;
	public static final byte KEY_NUM4 = (byte) 52;
	public static final byte KEY_NUM5 = (byte) 53;
	public static final byte KEY_NUM6 = (byte) 54;
	public static final byte KEY_NUM7 = (byte) 55;
	public static final byte KEY_NUM8 = (byte) 56;
	public static final byte KEY_NUM9 = (byte) 57;
	public static final byte KEY_POUND = (byte) 35;
	public static final int KEY_STAR = 42;
	/**
	 * Plain numbers that also serve as sizes and offsets, such as STATE_10 as a 10 px step in
	 * drawTransition, STATE_13 as a 13 px sprite row and STATE_16 as a button variant or a y
	 * offset, so changing one also moves layout.
	 */
	protected static final byte STATE_MINUS_4 = (byte) -4;
	protected static final byte STATE_MINUS_3 = (byte) -3;
	protected static final byte STATE_MINUS_2 = (byte) -2;
	protected static final byte STATE_MINUS_1 = -1;
	protected static final byte STATE_0 = (byte) 0;
	protected static final byte STATE_1 = (byte) 1;
	protected static final byte STATE_2 = (byte) 2;
	protected static final byte STATE_3 = (byte) 3;
	protected static final byte STATE_4 = (byte) 4;
	protected static final byte STATE_5 = (byte) 5;
	protected static final byte STATE_6 = (byte) 6;
	protected static final byte STATE_7 = (byte) 7;
	protected static final byte STATE_8 = (byte) 8;
	protected static final byte STATE_9 = (byte) 9;
	protected static final byte STATE_10 = (byte) 10;
	protected static final byte STATE_11 = (byte) 11;
	protected static final byte STATE_12 = (byte) 12;
	protected static final byte STATE_13 = (byte) 13;
	protected static final byte STATE_14 = (byte) 14;
	protected static final byte STATE_15 = (byte) 15;
	protected static final byte STATE_16 = (byte) 16;
	protected static final byte STATE_17 = (byte) 17;
	protected static final byte STATE_18 = (byte) 18;
	protected static final byte STATE_19 = (byte) 19;
	protected static final byte STATE_22 = (byte) 22;
	protected static final byte STATE_23 = (byte) 23;
	protected static final byte STATE_23B = (byte) 23;
	protected static final byte STATE_24 = (byte) 24;
	protected static final byte STATE_25 = (byte) 25;
	protected static final byte STATE_26 = (byte) 26;
	protected static final byte STATE_27 = (byte) 27;
	protected static final byte STATE_28 = (byte) 28;
	protected static final byte STATE_29 = (byte) 29;
	protected static final byte STATE_30 = (byte) 30;
	protected static final byte STATE_31 = (byte) 31;
	protected static final byte STATE_32 = (byte) 32;
	protected static final byte STATE_33 = (byte) 33;
	protected static final byte STATE_34 = (byte) 34;
	protected static final byte STATE_35 = (byte) 35;
	/**
	 * Caption lines for the tutorial, one row per sceneStep 0 to 4; drawStage draws every line of
	 * the current row 18 px apart in the bottom 40 px strip, so each step it reaches needs a row.
	 */
	String[][] tutorialLines = { { "\u6709\u7403\u65f6,\u63091\u53f7\u952e\u4f20\u7403",
			"\u65e0\u7403\u65f6,\u63091\u53f7\u952e\u6362\u4eba" },
			{ "\u65e0\u7403\u65f6,\u63095\u53f7\u952e\u6253\u4eba",
			"\u6253\u4eba\u65f6\u6709\u4e00\u5b9a\u51e0\u7387\u51fa\u5fc5\u6740" },
			{ "\u6709\u7403\u65f6,\u63095\u53f7\u952e\u666e\u901a\u6295\u7bee" }, { "\u63093\u53f7\u952e\u8df3\u8d77" },
			{ "\u6301\u7403\u7ad9\u7acb\u6c14\u69fd\u4f1a\u81ea\u52a8\u957f",
			"\u4e0d\u540c\u957f\u5ea6\u653e\u4e0d\u540c\u6280\u80fd" } };
	/**
	 * Tutorial chapter 0 to 4, advanced by drawStage; after step 4 it wraps to 0, and leaving
	 * screen 33 resets it.
	 */
	int sceneStep = 0;
	int sceneTimer = 0;
	/**
	 * Fill of the tutorial power meter as a percentage from 0 to 100; drawMeter raises it and
	 * drawStage zeroes it at set ticks of step 4.
	 */
	int meterLevel;
	// each slot: { team, bracket level }
	int[][] score2 = { { 0, 2 }, { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, 0 },
			{ 5, 0 }, { 6, 0 }, { 7, 0 }, { 8, 0 }, { 9, 2 } };
	/**
	 * Horizontal scroll of the bracket board in steps of 10; a left step needs more than 10 and a
	 * right step less than 294, so from its start at 0 it stays between 0 and 300.
	 */
	int scrollX;
	int scrollY;
	boolean scrolling;
	/**
	 * score2 slot index where shuffleOrder placed team 0.
	 */
	int playerSlot;
	/**
	 * Round whose connectors drawBracket draws, 1, 2 or 3; any other value draws nothing.
	 */
	int bracketRound;
	/**
	 * Marker position {x, y} on the team-select background for each of the eleven team indices,
	 * read by drawCharSprite for the team being chosen.
	 */
	short[][] spriteOffsets = { { 71, 45 }, { 79, 49 }, { 87, 39 }, { 154, 72 }, { 15, 48 }, { 13, 34 }, { 21, 38 },
			{ 26, 34 }, { 160, 82 }, { 144, 45 }, { 102, 61 } };
	/**
	 * Eleven display names, one per team index, in the same order as frameRects.
	 */
	String[] countryNames = { "\u4e2d  \u56fd", "\u65e5  \u672c", "\u97e9  \u56fd", "\u5df4  \u897f", "\u610f\u5927\u5229",
			"\u82f1  \u56fd", "\u6cd5  \u56fd", "\u5fb7  \u56fd", "\u963f\u6839\u5ef7", "\u7f8e  \u56fd",
			"\u8054\u5408\u56fd" };
	/**
	 * Source rectangles {x, y, w, h} of the 40 x 29 team icons in image 29, four per column: index
	 * n sits at x = 40 * (n / 4), y = 29 * (n % 4), so index 5 is {40, 29}.
	 */
	byte[][] frameRects = { { 0, 0, 40, 29 }, { 0, 29, 40, 29 }, { 0, 58, 40, 29 }, { 0, 87, 40, 29 },
			{ 40, 0, 40, 29 }, { 40, 29, 40, 29 }, { 40, 58, 40, 29 }, { 40, 87, 40, 29 }, { 80, 0, 40, 29 },
			{ 80, 29, 40, 29 }, { 80, 58, 40, 29 } };
	/**
	 * One flag per team index, 1 meaning unlocked; saveGame writes all eleven bytes and loadGame
	 * reads back exactly that many, so the length is part of the save layout.
	 */
	byte[] unlockFlags = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * homeSelect and awaySelect are team indices for the exhibition and championship screens;
	 * choosingAway tells screen 22 which of the two the arrow keys change.
	 */
	int homeSelect;
	int awaySelect = 1;
	boolean choosingAway;
	/**
	 * Current screen number read by paint and keyPressed; starting at -3 runs the splash chain -3,
	 * -2, -1 and then the sound prompt 11, each step taken by a key or by drawImageScreenLegacy
	 * after 14 paints.
	 */
	static byte screenId = -3;
	/**
	 * Screen that settings, help and about return to; paint records it while showing screen 2 or
	 * 3.
	 */
	static byte lastScreen = -2;
	/**
	 * Per-screen frame counter that several screens also use as a cursor: the sound option on
	 * screen 4, the help page on screen 5 and the pause entry on screen 8. setScreen zeroes it.
	 */
	static int tempCounter = 0;
	/**
	 * Per-screen selection index, zeroed by setScreen, so callers that need a value set it after
	 * switching.
	 */
	static int subIndex = 0;
	static boolean running = true;
	public static int frameCount = 0;
	public static boolean debugFlag = false;
	/**
	 * Set by keyPressed and then acted on and cleared by the current screen's draw method on the
	 * next paint, so a menu choice runs inside paint rather than in the key event.
	 */
	public static boolean actionPressed = false;
	/**
	 * Created in the constructor; supplies the player, opponent, ball and camera that the scripted
	 * screens move.
	 */
	GameMain game;
	/**
	 * Built at loadAsset step 9; music itself is started and stopped through static SoundPlayer
	 * calls.
	 */
	static SoundPlayer musicPlayer;
	/**
	 * Set by the constructor to the most recently built canvas.
	 */
	static MainCanvas instance;

	/**
	 * Plays the looping tutorial on screen 33. tempCounter is the tick inside the current
	 * sceneStep; at listed ticks the script places the athletes or sets their states, and each
	 * step's last tick zeroes tempCounter and moves to the next step, step 4 wrapping to 0. After
	 * the script it advances the counter, updates and moves the entities, follows the athlete with
	 * the camera and queues the caption band, which replaces the opening wipe from tick 10 on.
	 */
	public void drawStage(int x, int y, Graphics graphics) {
		Camera camera = game.camera;
		Ball ball = game.ball;
		Athlete athlete = game.player;
		Athlete rival = game.opponent;
		switch (sceneStep) {
		case 0:
			// Ticks 0 to 3 all reset the scene: the first pass arrives at tick 0 after setScreen,
			// but a wrap from step 4 leaves tempCounter at 1 by the next frame, so repeating the
			// reset on the following ticks still catches that case.
			switch (tempCounter) {
			case 0:
			case 1:
			case 2:
			case 3:
				GameMain.sprites.removeAllElements();
				athlete.anchorX = 27;
				athlete.posX = 27;
				athlete.anchorY = 160;
				athlete.posY = 160;
				athlete.speed = 2;
				athlete.autoPlay = false;
				athlete.setState((byte) 19);
				athlete.done = true;

				rival.anchorX = 107;
				rival.posX = 107;
				rival.anchorY = 160;
				rival.posY = 160;
				rival.speed = 2;
				rival.autoPlay = true;
				rival.setState((byte) 19);
				rival.done = false;

				ball.visible = false;

				ball.setState((byte) 19);
				Camera.moveTo(0, 32);
				break;
			case 20:
				athlete.setState((byte) 22);
				athlete.done = false;
				break;
			case 50:
				tempCounter = 0;
				sceneStep += 1;
				break;
			}
			// During step 0 only the rival can catch the ball; done = true keeps the athlete out
			// of checkBallPickup's test.
			checkBallPickup(rival);
			break;
		case 1:
			switch (tempCounter) {
			case 1:
				athlete.done = false;
				rival.done = false;

				athlete.anchorX = 60;
				athlete.posX = 60;
				athlete.anchorY = 160;
				athlete.posY = 160;
				break;
			case 20:
				athlete.setState((byte) 6);
				break;
			case 25:
				rival.setState((byte) 26);
				break;
			case 30:
				athlete.setState((byte) 20);
				break;
			case 42:
				athlete.setState((byte) 19);
				break;
			case 50:
				athlete.setState((byte) 41);
				break;
			case 60:
				rival.setState((byte) 26);
				break;
			case 80:
				tempCounter = 0;
				sceneStep += 1;
				break;
			}
			// Marks the athlete for the whole of step 1.
			drawCursor(athlete, 0);
			break;
		case 2:
			switch (tempCounter) {
			case 1:
				athlete.anchorX = 330;
				athlete.posX = 330;
				athlete.anchorY = 160;
				athlete.posY = 160;
				athlete.done = true;
				break;
			case 20:
				// The three state-21 entries at ticks 20, 50 and 70 each follow a different stat
				// setting: strength and agility 100, then both 0, then both 0 with shooting 100.
				athlete.strength = 100;
				athlete.agility = 100;
				athlete.done = true;
				athlete.setState((byte) 21);
				break;
			case 50:
				athlete.strength = 0;
				athlete.agility = 0;
				athlete.done = true;
				athlete.setState((byte) 21);
				break;
			case 70:
				athlete.done = true;
				athlete.strength = 0;
				athlete.agility = 0;
				athlete.shooting = 100;
				athlete.setState((byte) 21);
				break;
			case 100:
				tempCounter = 0;
				sceneStep += 1;
				ball.visible = false;
				// Parks the rival off the left edge for steps 3 and 4, where only the athlete
				// acts.
				rival.posX = -100;
				break;
			}
			break;
		case 3:
			switch (tempCounter) {
			case 1:
				athlete.setState((byte) 19);
				break;
			case 20:
				athlete.setState((byte) 24);
				break;
			case 30:
				athlete.setState((byte) 24);
				break;
			case 40:
				athlete.setState((byte) 24);
				break;
			case 60:
				tempCounter = 0;
				sceneStep += 1;
				break;
			}
			break;
		case 4:
			switch (tempCounter) {
			case 20:
				// Step 4 zeroes meterLevel at ticks 20, 60 and 180 so drawMeter refills it from
				// empty each time.
				meterLevel = 0;
				break;
			case 35:
				athlete.setState((byte) 21);
				athlete.autoPlay = false;
				athlete.done = true;
				break;
			case 60:
				meterLevel = 0;
				break;
			case 80:
				athlete.setState((byte) 34);
				athlete.done = true;
				break;
			case 180:
				meterLevel = 0;
				athlete.autoPlay = true;
				athlete.mode = 2;
				athlete.setState((byte) 20);
				break;
			case 190:
				athlete.setState((byte) 19);
				athlete.autoPlay = false;
				break;
			case 213:
				athlete.setState((byte) 21);
				athlete.flipped = true;
				athlete.done = true;
				break;
			case 280:
				athlete.setState((byte) 32);
				athlete.done = true;
				break;
			case 380:
				tempCounter = 0;
				// Back to step 0, so the tutorial repeats until a soft key or fire leaves screen
				// 33.
				sceneStep = 0;
				break;
			}
			break;
		}
		// Counting here, after the script, means a step that zeroed tempCounter begins the next
		// frame at 1; that is why steps 1 to 3 start their script at tick 1 rather than 0.
		tempCounter += 1;
		athlete.refresh();
		rival.refresh();
		ball.refresh();
		game.camera.follow(athlete.posX, athlete.posY);
		// Translating by minus the camera lets the following draws use world coordinates.
		graphics.translate(-Camera.cameraX, -Camera.cameraY);
		// The meter shows only in step 4 and only after tick 20, 40 px above the bottom edge.
		if (tempCounter > 20 && sceneStep == 4) {
			drawMeter(x, y + SCREEN_HEIGHT - 40, athlete);
		}
		Camera.lookAt(0, 0);
		camera.setView(-10, 103 + 83);
		athlete.move();
		rival.move();
		ball.animate();
		// Band anchored with 36, the value of Graphics.BOTTOM | LEFT, covering the whole screen on
		// tick 1 and only the 40 px caption strip afterwards.
		Draw.drawSprite((byte) 1, x, y + SCREEN_HEIGHT, SCREEN_WIDTH,
				tempCounter == 1 ? SCREEN_HEIGHT : 40,
				true, 36, 0, 800);
		// From tick 10 the captions, centred at x + 88 in white, take over and the early return
		// skips drawTransition.
		if (tempCounter >= 10) {
			for (int k = 0; k < tutorialLines[sceneStep].length; k++) {
				Draw.drawText((byte) 4, tutorialLines[sceneStep][k], x + 88,
						y + SCREEN_HEIGHT - 40 + 1 + 18 * k, 17,
						16777215, 900);
			}
			return;
		}
		drawTransition(x, y);
	}

	/**
	 * Draws the tutorial power meter. While the athlete is in state 19 meterLevel rises by 4 per
	 * frame up to 100, reaching it from 0 after 25 frames, and Athlete.subIndex above 0 forces it
	 * full. The frame comes from row 0 of image 70 and the fill from row 12, 51 * meterLevel / 100
	 * px wide, so a level of 50 gives 25 px; depths 800 and 900 keep the fill above the frame.
	 */
	public void drawMeter(int x, int y, Athlete base) {
		if (base.state == STATE_19) {
			if (meterLevel < 100) {
				meterLevel += 4;
			} else {
				meterLevel = 100;
			}
		}
		if (Athlete.subIndex > 0) {
			meterLevel = 100;
		}

		Draw.drawSprite(70, x + 3, y - 10, 0, STATE_0, 51, 12, 36,
				(byte) 0, 800);

		// the full meter blinks
		if (meterLevel < 100 || tempCounter % 2 != 0) {
			Draw.drawSprite(70, x + 3, y - 10 - 1, 0, 12, 51
					* meterLevel / 100, 12, 36, (byte) 0, 900);
		}
	}

	/**
	 * Opening wipe for the tutorial, shown while tempCounter is below 10: the top band is (9 -
	 * tempCounter) * 10 px tall and the lower one 92 - 10 * tempCounter, so at tick 1 they are 80
	 * and 82 px and at tick 9 they are 0 and 2.
	 */
	public void drawTransition(int x, int y) {
		Draw.drawSprite((byte) 1, x, y, SCREEN_WIDTH, (9 - tempCounter)
				* STATE_10, true, 20, 0, 1000);
		Draw.drawSprite((byte) 1, x, y + SCREEN_HEIGHT - 35, SCREEN_WIDTH,
				92 - STATE_10 * tempCounter, true, 36, 0, 1000);
	}

	/**
	 * dir 0 uses the left 32x16 cell; any other value uses the cell at x 32, drawn one pixel
	 * further left. Depth posY - 1 sorts it beneath sprites queued at the athlete's own y.
	 */
	public void drawCursor(Athlete base, int dir) {
		if (dir == 0) {
			Draw.drawSprite(79, base.posX - 9, base.posY + 7, 0, STATE_0, 32, 16,
					36, (byte) 0, base.posY - 1);
		} else {
			Draw.drawSprite(79, base.posX - 10, base.posY + 7, 32, STATE_0, 32,
					16, 36, (byte) 0, base.posY - 1);
		}
	}

	/**
	 * Lets an athlete catch a loose ball. It applies only while the athlete is not done, the ball
	 * is in state 21 or 22 and the athlete is in state 18, 20, 24 or 25. A coarse test checks a 30
	 * px tall box around posX, shifted left by hitLeft when autoPlay is set and by hitRight
	 * otherwise, against the ball's 13 x 13 box, and a second test from the anchor point must also
	 * pass. A catch marks the athlete done, hides the ball and sets ball state 4.
	 */
	public void checkBallPickup(Athlete base) {
		if (!base.done) {
			if (game.ball.state == 22 || game.ball.state == 21) {
				if (base.state == 18 || base.state == 20 || base.state == 24
						|| base.state == 25) {
					if (Draw.hits(base.posX
							- (base.autoPlay ? base.hitLeft : base.hitRight),
							base.posY, base.hitTop + base.hitLeft
									+ base.hitRight, 30, game.ball.posX,
							game.ball.posY, 13, 13)) {

						if (Draw.hits(base.anchorX, base.anchorY
								+ base.hitOffsetY, base.hitTop
								+ base.hitLeft + base.hitRight,
								base.hitHeight, game.ball.posX,
								game.ball.boxX, game.ball.hitTop,
								game.ball.boxHeight)) {
							base.done = true;
							game.ball.visible = false;
							game.ball.setState(STATE_4);
						}

					}
				}
			}
		}
	}

	/**
	 * Takes a raw key code: -STATE_4 is -4, KEY_RIGHT, and -STATE_3 is -3, KEY_LEFT, with the same
	 * limits as the held-key scrolling in drawBoard.
	 */
	public void adjustScroll(int i) {
		switch (i) {

		case -STATE_4:
			if (scrollX < 294) {
				scrollX += 10;
			}
			break;

		case -STATE_3:
			if (scrollX > 10) {
				scrollX -= 10;
			}
			break;

		}
	}

	/**
	 * Draws the bracket board: the held arrow flags move scrollX each frame, and the team icons
	 * sit 40 px apart along y 180 in score2 order. It leaves leftPressed and rightPressed set, so
	 * the scroll repeats on every paint until something else clears them.
	 */
	public void drawBoard(Graphics graphics) {
		int w = 40;
		fillBackground(graphics, 0);

		if (leftPressed) {
			if (scrollX > 10) {
				scrollX -= 10;
			}
		}
		if (rightPressed) {
			if (scrollX < 294) {
				scrollX += 10;
			}
		}
		for (int i = 0; i < score2.length; i++) {
			// w / 2 evaluates to 20, passed in the anchor slot where other calls pass 20, the
			// value of TOP | LEFT.
			Draw.drawSprite(29, i * w, 180, frameRects[score2[i][0]],
					w / 2, (byte) 0, 100);
		}

		Draw.drawText((byte) 4, "\u63095\u53f7\u952e\u7ee7\u7eed", Camera.cameraX + 88, Camera.cameraY
				+ SCREEN_HEIGHT - 15, 17, 16777215, 200);
	}

	/**
	 * Shuffles the eight team indices other than 5 and 8 by swapping each position with a random
	 * one; nextInt() >>> 1 clears the sign bit so the modulo gives 0 to 7. The result fills score2
	 * slots 1 to 8 in order, with 5 and 8 pinned to the end slots, and playerSlot records where
	 * team 0 landed: team 0 at position 1 of the shuffled array goes to slot 2.
	 */
	public int[] shuffleOrder() {
		int[] sequence = { 0, 1, 2, 3, 4, 6, 7, 9 };
		GameMain.random.nextInt();
		for (int i = 0; i < sequence.length; i++) {
			int m = ((GameMain.random.nextInt() >>> 1) % sequence.length);
			int swap = sequence[i];
			sequence[i] = sequence[m];
			sequence[m] = swap;
		}
		for (int i = 0; i < sequence.length; i++) {
			System.out.println(sequence[i]);
		}
		score2[0][0] = 5;
		score2[score2.length - 1][0] = 8;
		for (int i = 0; i < sequence.length; i++) {
			score2[i + 1][0] = sequence[i];
			if (score2[i + 1][0] == 0) {
				playerSlot = i + 1;
			}
		}
		return sequence;
	}

	/**
	 * Marks bracket progress in score2's level column for round j. Round 0 picks, with a 50% roll
	 * each, one slot from every pair (1-2, 3-4, 5-6, 7-8) except the pair holding slot i and sets
	 * its level to 1. Rounds 1 and 2 collect the slots already at level 1 or 2 in ascending order
	 * and promote one of the last two found when i is below 5, and one of the first two otherwise.
	 */
	public void assignDefenders(int i, int j) {
		byte[] b14 = new byte[10];
		byte byte0 = 0;
		switch (j) {
		case 0:
			if (i < 3) {
				score2[BasketGame.rollPercent(50) ? 3 : 4][1] = 1;
				score2[BasketGame.rollPercent(50) ? 5 : 6][1] = 1;
				score2[BasketGame.rollPercent(50) ? 7 : 8][1] = 1;
			} else if (i < 5) {
				score2[BasketGame.rollPercent(50) ? 1 : 2][1] = 1;
				score2[BasketGame.rollPercent(50) ? 5 : 6][1] = 1;
				score2[BasketGame.rollPercent(50) ? 7 : 8][1] = 1;
			} else if (i < 7) {
				score2[BasketGame.rollPercent(50) ? 1 : 2][1] = 1;
				score2[BasketGame.rollPercent(50) ? 3 : 4][1] = 1;
				score2[BasketGame.rollPercent(50) ? 7 : 8][1] = 1;
			} else {
				// This branch stores each roll result in the shared tempCounter before indexing,
				// leaving it at 3 or 4 when it is done.
				tempCounter = BasketGame.rollPercent(50) ? 1 : 2;
				score2[tempCounter][1] = 1;
				tempCounter = BasketGame.rollPercent(50) ? 5 : 6;
				score2[tempCounter][1] = 1;
				tempCounter = BasketGame.rollPercent(50) ? 3 : 4;
				score2[tempCounter][1] = 1;
			}
			break;

		case 1:
			// Only slots 1 to 8 are scanned, and b14[2] and b14[3] are set only when four of them
			// are at level 1; entries never filled stay 0 and would index slot 0. With level-1
			// slots 2, 3, 6 and 8 and i = 2, slot 6 or 8 is promoted.
			for (int k = 1; k < score2.length - 1; k++) {
				if (score2[k][1] == 1) {
					b14[byte0] = (byte) k;
					byte0++;
				}
			}

			if (i < 5) {
				score2[BasketGame.rollPercent(50) ? b14[2]
						: b14[3]][1] = 2;
			} else {
				score2[BasketGame.rollPercent(50) ? b14[0]
						: b14[1]][1] = 2;
			}
			break;

		case 2:
			// Unlike round 1 this scan includes slots 0 and 9, which start at level 2, so with two
			// promoted slots a and b the list reads {0, a, b, 9}.
			for (int l = 0; l < score2.length; l++) {
				if (score2[l][1] == 2) {
					b14[byte0] = (byte) l;
					byte0++;
				}
			}

			if (i < 5) {
				score2[BasketGame.rollPercent(50) ? b14[2]
						: b14[3]][1] = 3;
			} else {
				score2[BasketGame.rollPercent(50) ? b14[0]
						: b14[1]][1] = 3;
			}
			break;
		}
	}

	/**
	 * Returns the opponent's slot for slot i in round j and prints the pair. Round 0 gives the
	 * pair partner, 4 to 3 and 3 to 4; round 1 reads the ascending level-1 list, taking b13[1] for
	 * i below 3, b13[0] for 3 and 4, b13[3] for 5 and 6 and b13[2] above; round 2 returns end slot
	 * 0 for i below 5 and 9 otherwise; round 3 the last level-3 slot other than i. Round 4 sets
	 * awaySelect to 11 and returns 0.
	 */
	public int pickNeighbor(int i, int j) {
		int k = 0;
		byte[] b13 = new byte[10];
		byte byte0 = 0;
		switch (j) {

		case 0:
			if (i % 2 == 0) {
				k = i - 1;
			} else {
				k = i + 1;
			}
			break;

		case 1:
			for (int l = 1; l < score2.length - 1; l++) {
				if (score2[l][1] == 1) {
					b13[byte0] = (byte) l;
					byte0++;
				}
			}

			if (i < 3) {
				k = b13[1];
			} else if (i < 5) {
				k = b13[0];
			} else if (i < 7) {
				k = b13[3];
			} else {
				k = b13[2];
			}
			break;

		case 2:
			for (int i1 = 0; i1 < score2.length; i1++) {
				if (score2[i1][1] == 2) {
					b13[byte0] = (byte) i1;
					byte0++;
				}
			}

			if (i < 5) {
				k = 0;
			} else {
				k = 9;
			}
			break;

		case 3:
			for (int j1 = 0; j1 < score2.length; j1++) {

				if (score2[j1][1] == 3 && j1 != i) {
					k = j1;
				}
			}

			break;

		case 4:
			awaySelect = 11;
			break;
		}
		System.out.println("left=" + i + "            right=" + k);
		return k;
	}

	/**
	 * Draws one bracket connector on a grid of 20 px columns and 30 px rows: (i, j) is the corner
	 * cell, l picks the span, i1 puts the vertical stroke at the left (0) or right (1) end, and k
	 * picks white (0) or 65535, cyan. The spans give vertical and horizontal lengths of 90 and 60
	 * for -1, 30 and 20 for 0, 30 and 40 for 1, 30 and 60 for 2, and 60 and 140 for 3. For
	 * bracketLines row {3, 5, 0, 0, 1} that is a cyan line from (60, 150) to (60, 180) and one to
	 * (80, 150).
	 */
	public void drawArrow(int i, int j, int l, int i1, int k) {
		int j1 = 20;
		int k1 = 30;
		int l1;
		if (k == 0) {
			l1 = 0xffffff;
		} else {
			l1 = 65535;
		}
		switch (l) {

		case -1:
			if (i1 == 0) {
				drawBox(i * j1, j * k1, 0, k1 * 3, l1);
				drawBox(i * j1, j * k1, j1 * 3, 0, l1);
			} else {
				drawBox(i * j1 + j1 * 3, j * k1, 0, k1 * 3, l1);
				drawBox(i * j1, j * k1, j1 * 3, 0, l1);
			}
			break;

		case 0:
			if (i1 == 0) {
				drawBox(i * j1, j * k1, 0, k1, l1);
				drawBox(i * j1, j * k1, j1, 0, l1);
			} else {
				drawBox(i * j1 + j1, j * k1, 0, k1, l1);
				drawBox(i * j1, j * k1, j1, 0, l1);
			}
			break;

		case 1:
			if (i1 == 0) {
				drawBox(i * j1, j * k1, 0, k1, l1);
				drawBox(i * j1, j * k1, j1 * 2, 0, l1);
			} else {
				drawBox(i * j1 + j1 * 2, j * k1, 0, k1, l1);
				drawBox(i * j1, j * k1, j1 * 2, 0, l1);
			}
			break;

		case 2:
			if (i1 == 0) {
				drawBox(i * j1, j * k1, 0, k1, l1);
				drawBox(i * j1, j * k1, j1 * 3, 0, l1);
			} else {
				drawBox(i * j1 + j1 * 3, j * k1, 0, k1, l1);
				drawBox(i * j1, j * k1, j1 * 3, 0, l1);
			}
			break;

		case 3:
			if (i1 == 0) {
				drawBox(i * j1, j * k1, 0, k1 * 2, l1);
				drawBox(i * j1, j * k1, j1 * 7, 0, l1);
			} else {
				drawBox(i * j1 + j1 * 7, j * k1, 0, k1 * 2, l1);
				drawBox(i * j1, j * k1, j1 * 7, 0, l1);
			}
			break;
		}
	}

	/**
	 * Draws a stepped outline above a baseline of 180 (six 30 px rows) for level j at x = i,
	 * extending right when k is 0 and left otherwise. The cases fall through, so level 3 draws the
	 * rungs at y 60, 90 and 120 and every drawn level then adds the base rung at 150; level 0
	 * draws only the base, and any other level draws nothing.
	 */
	public void drawDefenseLine(int i, int j, int k) {
		int l = 20;
		int i1 = 30;
		int j1 = i1 * 6;
		if (k == 0) {
			switch (j) {
			default:
				return;

			case 3:
				drawBox(i, j1 - i1 * 4, 0, i1, 0xffffff);
				drawBox(i, j1 - i1 * 4, l * 7, 0, 0xffffff);
				// fall through

			case 2:
				drawBox(i + l * 3, j1 - i1 * 3, 0, i1, 0xffffff);
				drawBox(i, j1 - i1 * 3, l * 3, 0, 0xffffff);
				// fall through

			case 1:
				drawBox(i + l, j1 - i1 * 2, 0, i1, 0xffffff);
				drawBox(i + l, j1 - i1 * 2, l * 2, 0, 0xffffff);
				break;

			case 0:
				break;
			}
			drawBox(i, j1 - i1, 0, i1, 0xffffff);
			drawBox(i, j1 - i1, l, 0, 0xffffff);
		} else {
			switch (j) {
			default:
				return;

			case 3:
				drawBox(i - l * 2, j1 - i1 * 4, 0, i1, 0xffffff);
				drawBox(i - l * 2, j1 - i1 * 4, l * 7, 0, 0xffffff);
				// fall through

			case 2:
				drawBox(i + l, j1 - i1 * 3, 0, i1, 0xffffff);
				drawBox(i - l * 2, j1 - i1 * 3, l * 3, 0, 0xffffff);
				// fall through

			case 1:
				drawBox(i - l, j1 - i1 * 2, 0, i1, 0xffffff);
				drawBox(i - l, j1 - i1 * 2, l * 2, 0, 0xffffff);
				break;

			case 0:
				break;
			}
			drawBox(i, j1 - i1, 0, i1, 0xffffff);
			drawBox(i - l, j1 - i1, l, 0, 0xffffff);
		}
	}

	/**
	 * Passes the start (x, y) and the end (x + w, y + h), so a zero width or height gives a
	 * straight line.
	 */
	public void drawBox(int x, int y, int w, int h, int color) {
		Draw.drawSprite((byte) 3, x, y, x + w, y + h, 20, color, 100);
	}

	/**
	 * Draws the team-select screen (16 and 22): top bar, background and marker, the icon and name
	 * strip of whichever team is being chosen, a label from row 0 or 12 of image 94 showing which
	 * side that is, and two arrows that use their pressed frame on the paint after a left or right
	 * key. Clearing the flags here keeps the pressed frame to one paint.
	 */
	public void drawCharSelect(Graphics g) {
		drawTopBar(0, 0, 10);
		drawCharSprite(g, 0, STATE_16);
		Draw.drawSprite(29, 124, 139,
				frameRects[choosingAway ? awaySelect : homeSelect], 20, (byte) 0,
				100);
		Draw.drawSprite(94, 6, 134, 0, choosingAway ? 12 : 0, 77, 12, 20,
				(byte) 0, 100);
		Draw.drawSprite(95, 25, 159, 0, (choosingAway ? awaySelect : homeSelect)
				* STATE_13, 40, STATE_13, 20, (byte) 0, 100);
		Draw.drawSprite(18, 9, 160, 0, leftPressed ? 13 : 0, STATE_13, 12,
				20, (byte) 0, 10);
		Draw.drawSprite(18, 70, 160, 0, rightPressed ? 13 : 0, STATE_13, 12,
				20, (byte) 1, 10);
		if (leftPressed) {
			leftPressed = false;
		}
		if (rightPressed) {
			rightPressed = false;
		}
	}

	/**
	 * Clears the screen, draws image 51 at (x, y) and centres a marker on the chosen team's
	 * spriteOffsets point; anchor 3 is HCENTER | VCENTER. The marker cycles through five shrinking
	 * sizes (40, 20, 9, 5 and 2 px) with tempCounter % 5, the counter being advanced by the
	 * drawTopBar call that precedes this one.
	 */
	public void drawCharSprite(Graphics g, int x, int y) {
		byte[][] markerRects = { { 0, 0, 40, 40 }, { 40, 0, 20, 20 },
				{ 41, 21, 9, 9 }, { 51, 21, 5, 5 }, { 52, 27, 2, 2 } };
		fillBackground(g, 0);
		Draw.drawSprite(51, x, y, 20, (byte) 0, 10);
		Draw.drawSprite(30, x + spriteOffsets[(choosingAway ? awaySelect : homeSelect)][0], y
				+ spriteOffsets[(choosingAway ? awaySelect : homeSelect)][1],
				markerRects[tempCounter % 5], 3, (byte) 0, 120);

	}

	/**
	 * Switches to full-screen mode, records the canvas in instance and builds the GameMain; field
	 * initialisers such as the image loads behind cursorImage and menuPanel have run by then.
	 */
	public MainCanvas() {
		super.setFullScreenMode(true);
		instance = this;
		game = new GameMain();
	}

	/**
	 * Switches screens and zeroes the per-screen state every screen shares: tempCounter,
	 * slideStep, menuSelect, subIndex and the marquee, and rebuilds bannerPos with the banners
	 * off-screen at x -24 and 176. Screens 2, 29 and 31 also move the camera to the origin, and
	 * screen 15 stops the music. Anything a caller wants in subIndex or tempCounter must be set
	 * after this call.
	 */
	public static void setScreen(byte newScreen) {
		tempCounter = 0;
		screenId = newScreen;
		slideStep = 0;
		menuSelect = 0;
		bannerPos = new int[][] { { -24, 100 }, { 176, 100 } };
		if (newScreen == STATE_2 || newScreen == (byte) 31
				|| newScreen == (byte) 29) {
			Camera.moveTo(0, 0);
		}
		subIndex = 0;
		resetMarquee();
		if (newScreen == 15) {
			SoundPlayer.stop();
		}
	}

	/**
	 * Puts the marquee back at the right edge, x 176, on row 175; the first reset replaces the
	 * field's starting y of 165.
	 */
	public static void resetMarquee() {
		marqueeX = SCREEN_WIDTH;
		marqueeY = 175;
	}

	/**
	 * Queues text at the marquee position and moves it 4 px left per call. The width is estimated
	 * as (length + 3) times the smallFont width of one reference character, and once x drops below
	 * minus that width the marquee restarts at the right edge: a 10-character text with a 12 px
	 * character measures 156 px and restarts on the 84th call.
	 */
	public static void scrollMarquee(String text) {
		Font font = smallFont;
		int width = text.length();
		width += 3;
		int totalWidth = font.charWidth('\u5b57') * width;
		Draw.drawText((byte) 4, text, marqueeX, marqueeY, 20, 0, 1002);
		marqueeX -= 4;
		if (marqueeX < -totalWidth) {
			resetMarquee();
		}
	}

	/**
	 * away true edits the away player (players[1], drawn at x + 120, y + 136); false edits the
	 * home one, drawn at a fixed 120, 136. State 19 is forced only when it differs, so animFrame
	 * resets once and the idle animation keeps running. Rows are 20 px apart from y + 62; subIndex
	 * 0 is the character, and 1 to 4 are the colIndex entries.
	 */
	public void drawMatchInfo(Graphics g, int x, int y, boolean away) {
		drawBackground(g, 0, 0);
		if (away) {
			if (BasketGame.players[1].state != 19) {
				BasketGame.players[1].state = 19;
				BasketGame.players[1].animFrame = 0;
			}
			BasketGame.players[1].posX = x + 120;
			BasketGame.players[1].posY = y + 136;
			BasketGame.players[1].refresh();
			BasketGame.players[1].animate();
			Draw.drawSprite(57, x + 88 - 5, y + 47, 0,
					13, 61, 13, 17, (byte) 0, 50);
		} else {
			if (BasketGame.players[0].state != 19) {
				BasketGame.players[0].state = 19;
				BasketGame.players[0].animFrame = 0;
			}
			BasketGame.players[0].posX = 120;
			BasketGame.players[0].posY = 136;
			BasketGame.players[0].refresh();
			BasketGame.players[0].animate();
			Draw.drawSprite(57, x + 88 - 5, y + 47, 0,
					0, 61, 13, 17, (byte) 0, 50);
		}
		// tipTexts is indexed by playerIndex, the character on show, so the marquee follows the
		// character cursor on screens 27 and 28.
		scrollMarquee(tipTexts[playerIndex]);
		String labels[] = { "\u540d\u5b57", "\u53d1\u578b", "\u7709\u6bdb", "\u773c\u775b", "\u5634\u5df4" };
		for (int k = 0; k < labels.length; k++) {
			Draw.drawSprite(78, x + 27, y + 62 + 20 * k,
					0, k * 14, 34, 14, 20, (byte) 0, 50);
		}

		Draw.drawSprite(18, x + 27 - 17, y + 62 + 1 + subIndex * 20, 0,
				leftPressed ? 13 : 0, 13, 12, 20, (byte) 0, 10);
		Draw.drawSprite(18, x + 27 + 39, y + 1 + 62 + subIndex * 20, 0,
				rightPressed ? 13 : 0, 13, 12, 20, (byte) 1, 10);
		if (leftPressed) {
			leftPressed = false;
		}
		if (rightPressed) {
			rightPressed = false;
		}
		// The name strip for the current character comes from row 13 * playerIndex of image 56.
		Draw.drawSprite(56, x + 134, y + 79, 0, 13 * playerIndex, 37, 13, 17,
				(byte) 0, 50);
		// This screen's own frame counter; setScreen zeroes it on entry.
		tempCounter++;

	}

	/**
	 * Draws image 53 straight onto graphics at (cameraX + 104, cameraY + 76) and also queues the
	 * same sprite at depth 21, so it is painted once now and again in the sorted pass.
	 */
	private void drawFaceBadge(Graphics graphics, int cameraX, int cameraY) {
		graphics.drawImage(Draw.loadImage(53), cameraX + 104, cameraY + 76, 20);
		Draw.drawSprite(53, cameraX + 104, cameraY + 76, 20, (byte) 0, 21);
	}

	/**
	 * Advances tempCounter once per call, and the screens that call it use that as their frame
	 * clock. The two animated corner icons take frame tempCounter % 4 from the right and left
	 * halves of iconFrames.
	 */
	public void drawTopBar(int x, int y, int depth) {
		Draw.drawSprite(52, x, y, 20, (byte) 0, depth);
		byte[][] iconFrames = { { 0, 0, 14, 16 }, { 15, 0, 14, 16 },
				{ 30, 0, 14, 16 }, { 45, 0, 14, 16 }, { 0, 17, 14, 16 },
				{ 15, 17, 14, 16 }, { 30, 17, 14, 16 }, { 45, 17, 14, 16 } };
		for (int k = 0; k < 4; k++) {
			Draw.drawSprite(19, x + SCREEN_WIDTH - 20,
					y + SCREEN_HEIGHT - 17, iconFrames[tempCounter % 4],
					20, (byte) 0, depth + 10);
			Draw.drawSprite(19, x + 10,
					y + SCREEN_HEIGHT - 17, iconFrames[4 + tempCounter % 4],
					20, (byte) 0, depth + 10);
		}
		tempCounter++;
	}

	/**
	 * Builds the menu background from strips of image 52, image 54 and a second copy of 54 with
	 * transform 1, plus the two animated corner icons drawTopBar also uses. Like drawTopBar it
	 * advances tempCounter, so a screen that also counts for itself advances more than once per
	 * paint.
	 */
	void drawBackground(Graphics g, int x, int y) {
		Draw.drawSprite(52, x, y, 0, 0, SCREEN_WIDTH, 50, 20, (byte) 0, 18);
		Draw.drawSprite(52, x, y + 150, 0, 150, SCREEN_WIDTH, 60, 20,
				(byte) 0, 18);
		Draw.drawSprite(52, x, y, 0, 0, SCREEN_WIDTH, 50, 20, (byte) 0, 18);
		Draw.drawSprite(52, x + 95, y, 95, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 20,
				(byte) 0, 18);
		Draw.drawSprite(52, x, y, 20, (byte) 0, 1);
		Draw.drawSprite(54, x + 88, y + 58, 20, (byte) 0, 20);

		Draw.drawSprite(54, x + 88 + 47, y + 58, 0, 0, 47, 92,
				20, (byte) 1, 20);
		byte[][] iconFrames = { { 0, 0, 14, 16 }, { 15, 0, 14, 16 },
				{ 30, 0, 14, 16 }, { 45, 0, 14, 16 }, { 0, 17, 14, 16 },
				{ 15, 17, 14, 16 }, { 30, 17, 14, 16 }, { 45, 17, 14, 16 } };
		for (int k = 0; k < 4; k++) {
			Draw.drawSprite(19, x + SCREEN_WIDTH - 20,
					y + SCREEN_HEIGHT - 17, iconFrames[tempCounter % 4], 20,
					(byte) 0, 20);
			Draw.drawSprite(19, x + 10,
					y + SCREEN_HEIGHT - 17, iconFrames[4 + tempCounter % 4],
					20, (byte) 0, 20);
		}
		tempCounter++;
	}

	/**
	 * Shows a one-line message at the middle of screen 19; on the eighth call, when ++tempCounter
	 * passes 7, the MIDlet exits.
	 */
	private void drawThanks(Graphics g) {
		Camera.moveTo(0, 0);
		g.setFont(smallFont);
		String lines[] = { "\u611f\u8c22\u4f7f\u7528!" };
		for (int j = 0; j < lines.length; j++) {
			Draw.drawText((byte) 4, lines[j], (SCREEN_WIDTH >> 1) + 0,
					110, Graphics.TOP | Graphics.HCENTER, 0xffffff, 1);
		}
		if (++tempCounter > 7) {
			GameMIDlet.exit();
		}
	}

	/**
	 * Draws the main-menu carousel and runs the chosen entry. mainMenuPole maps the seven
	 * positions to button rows of image 17; at rest the selected button sits at (8, 88) with its
	 * wrapped neighbours 30 px above and below and 15 px further right. While moving, five buttons
	 * slide over steps 1 to 4 in slideDirection, and at step 5 subIndex takes the menuSelect
	 * keyPressed already changed. tempCounter rises three times per idle paint, once in
	 * drawBackground and twice here, so the tempCounter > 5 gate in keyPressed opens after the
	 * second paint.
	 */
	public void drawMainMenu(Graphics graphics, int cameraX, int cameraY,
			boolean showAge) {
		resultShown = false;
		byte[] mainMenuPole = { 0, 6, 14, 2, 3, 4, 5 };
		int num1 = mainMenuPole.length - 1;
		byte step = 5;
		int length = 15, range = 30, startX = 8, startY = 88;
		drawBackground(graphics, Camera.cameraX, Camera.cameraY);
		drawFaceBadge(graphics, Camera.cameraX, Camera.cameraY);
		if (!moving) {
			drawButton(
					cameraX + startX,
					cameraY + startY,
					mainMenuPole[subIndex], 0);
			drawButton(
					cameraX + startX + length,
					cameraY + startY - range,
					mainMenuPole[subIndex - 1 < 0 ? num1 : subIndex - 1],
					STATE_16);
			drawButton(
					cameraX + startX + length,
					cameraY + startY + range,
					mainMenuPole[subIndex + 1 > num1 ? 0 : subIndex + 1],
					STATE_16);
		} else {
			// Worked step: at slideStep 2 with direction 1 the selected button moves to x = 8 + 2
			// * 15 / 5 = 14 and y = 88 - 2 * 30 / 5 = 76, the integer division truncating.
			drawButton(
					cameraX + startX + slideStep * length / step,
					cameraY + startY - slideStep * range / step
							* slideDirection,
					mainMenuPole[subIndex], 16);
			drawButton(
					cameraX + startX + length + slideStep * length / step
							* slideDirection,
					cameraY + startY - range - slideStep * range
							/ step * slideDirection, mainMenuPole[subIndex - 1 < 0 ?
									num1 : subIndex - 1], STATE_16);
			// Neighbours two away wrap by two: above subIndex 0 it is num1 - 1 and above 1 it is
			// num1; below, num1 gives 1 and num1 - 1 gives 0.
			drawButton(
					cameraX + startX + length * 2 + slideStep * length / step
							* slideDirection,
					cameraY + startY - range * 2 - slideStep * range
							/ step * slideDirection, mainMenuPole[subIndex - 2 < 0 ?
									subIndex == 0 ? num1 - 1 : num1 :
										subIndex - 2], STATE_16);
			drawButton(
					cameraX + startX + length - slideStep * length / step
							* slideDirection,
					cameraY + startY + range - slideStep * range / step
							* slideDirection, mainMenuPole[subIndex + 1 > num1 ? 0
									: subIndex + 1], STATE_16);
			drawButton(cameraX + startX
					+ length * 2
					- slideStep * length / step
					* slideDirection,
					cameraY + startY + range * 2 - slideStep * range
							/ step * slideDirection, mainMenuPole[subIndex + 2 > num1 ? subIndex == num1 ? 1 : 0
									: subIndex + 2], STATE_16);
			slideStep++;
			if (slideStep == step) {
				moving = false;
				subIndex = menuSelect;
			}
		}
		tempCounter++;
		if (actionPressed) {
			// Each choice switches screen first. New game then calls setupTeams, which reads
			// homeChoice and awayChoice before zeroing them; load shows screen 29 even when
			// loadGame fails; exit saves only once a game has started and prints a message on any
			// exception.
			switch (subIndex) {
			case 0:
				SoundPlayer.stop();
				GameMain.gameState = menuPhase;
				game.player.setState((byte) 20);
				game.player.done = true;
				setScreen((byte) 27);
				setupTeams(homeChoice, awayChoice);
				break;

			case 1:
				setScreen((byte) 29);
				loadGame();
				break;

			case 2:
				setScreen((byte) 33);
				break;

			case 3:
				setScreen(STATE_4);
				SoundPlayer.stop();
				break;

			case 4:
				setScreen(STATE_6);
				break;

			case 5:
				setScreen((byte) 5);
				break;

			case 6:
				try {
					if (gameStarted) {
						saveGame();
					}
				} catch (Exception e) {
					System.out.println("writeDB error");
				}
				setScreen(STATE_19);
				SoundPlayer.stop();
				break;
			}
			// Runs once per press: actionPressed is cleared and the return skips the second count.
			subIndex = 0;
			actionPressed = false;
			return;
		}
		tempCounter++;
	}

	/**
	 * In-game menu on screen 3, the same carousel as drawMainMenu with six entries, matching the 0
	 * to 5 wrap keyPressed applies on this screen. Resuming returns to screen 7 and restarts the
	 * music for the current gameState; the last entry goes to the exit screen and saves, ignoring
	 * any exception.
	 */
	public void drawMenuPanel(Graphics graphics, int cameraX, int cameraY) {
		byte[] topbar = { 1, 7, 2, 3, 4, 5 };
		int num1 = topbar.length - 1;
		byte step = 5;
		int length = 15, range = 30, startX = 8, startY = 88;
		drawBackground(graphics, Camera.cameraX, Camera.cameraY);
		drawFaceBadge(graphics, Camera.cameraX, Camera.cameraY);
		if (!moving) {
			drawButton(
					cameraX + startX,
					cameraY + startY,
					topbar[subIndex], 0);
			drawButton(
					cameraX + startX + length,
					cameraY + startY - range,
					topbar[subIndex - 1 < 0 ? num1 : subIndex - 1],
					STATE_16);
			drawButton(
					cameraX + startX + length,
					cameraY + startY + range,
					topbar[subIndex + 1 > num1 ? 0 : subIndex + 1],
					STATE_16);
		} else {
			drawButton(
					cameraX + startX + slideStep * length / step,
					cameraY + startY - slideStep * range / step
							* slideDirection,
					topbar[subIndex], 16);
			drawButton(
					cameraX + startX + length + slideStep * length / step
							* slideDirection,
					cameraY + startY - range - slideStep * range
							/ step * slideDirection,
					topbar[subIndex - 1 < 0 ? num1 : subIndex - 1], STATE_16);
			drawButton(
					cameraX + startX + length * 2 + slideStep * length / step
							* slideDirection,
					cameraY + startY - range * 2 - slideStep * range
							/ step * slideDirection, topbar[subIndex - 2 < 0 ?
									subIndex == 0 ? num1 - 1
											: num1
											: subIndex - 2],
											STATE_16);
			drawButton(
					cameraX + startX + length - slideStep * length / step
							* slideDirection,
					cameraY + startY + range - slideStep * range / step
							* slideDirection, topbar[subIndex + 1 > num1 ? 0
									: subIndex + 1], STATE_16);
			drawButton(cameraX + startX
					+ length * 2
					- slideStep * length / step
					* slideDirection,
					cameraY + startY + range * 2 - slideStep * range
							/ step * slideDirection,
					topbar[subIndex + 2 > num1 ? subIndex == num1 ? 1 : 0 : subIndex + 2], STATE_16);
			slideStep++;
			if (slideStep == step) {
				moving = false;
				subIndex = menuSelect;
			}
		}
		tempCounter++;
		if (actionPressed) {
			switch (subIndex) {
			case 0:
				System.out.println("midgame");
				setScreen((byte) 7);
				playMusic();
				break;
			case 1:
				setScreen((byte) 2);
				break;
			case 2:
				setScreen((byte) 4);
				SoundPlayer.stop();
				break;
			case 3:
				setScreen((byte) 6);
				break;
			case 4:
				setScreen((byte) 5);
				break;
			case 5:
				setScreen((byte) 19);
				try {
					saveGame();
				} catch (Exception e) {
				}
				SoundPlayer.stop();
				break;
			default:
				break;
			}
			subIndex = 0;
			actionPressed = false;
		}
	}

	/**
	 * Draws button row index of image 17, 69 x 17 per row, and an overlay 12 px right and 8 px
	 * down taken from row variant of image 55; callers pass 0 for the selected button and 16 for
	 * the others.
	 */
	public void drawButton(int x, int y, int index, int variant) {
		Draw.drawSprite(17, x, y, 0, index * 17, 69, 17, 20, (byte) 0, 16);
		Draw.drawSprite(55, x + 12, y + 8, 0, variant, 62, 15, 20, (byte) 0, 15);
	}

	/**
	 * Fills at the camera position, so after graphics has been translated by minus the camera it
	 * covers the visible screen; on screens that draw untranslated it covers the screen only while
	 * the camera sits at the origin.
	 */
	public void fillBackground(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(Camera.cameraX, Camera.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	/**
	 * Screen 18: the text drops 5 px per paint until it stops at y 110 on the 22nd, and on the
	 * 26th call the main menu opens.
	 */
	private void drawVictory() {
		if (++tempCounter > 25) {
			setScreen((byte) 2);
		} else {
			Draw.drawText((byte) 4, "\u606d\u559c\u901a\u5173", 88, Math.min(tempCounter * 5, 110), 17,
					1193046, 0);
		}
	}

	/**
	 * Shows a full-screen image centred on white for screens -3, -2, -1 and 12, each with its own
	 * image id. On the 15th call it sends key code 48 to keyPressed, which advances the splash
	 * screens exactly as a real key does.
	 */
	private void drawImageScreenLegacy(Graphics graphics, int bg) {
		Image image = null;
		switch (bg) {
		case -3:
			image = Draw.loadImage(49);
			break;
		case -2:
			image = Draw.loadImage(50);
			break;
		case -1:
			image = Draw.loadImage(22);
			break;
		case 12:
			image = Draw.loadImage(63);
			break;
		default:
			break;
		}
		if (++tempCounter < 15) {
			fillBackground(graphics, 16777215);
			graphics.drawImage(image, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			keyPressed(48);
		}
	}

	/**
	 * Draws image in waveRows horizontal strips, each clipped to a window one colWidth wide that
	 * steps one column per row: right for rows 0 to 5, left for 6 to 14, right for 15 to 23 and
	 * left after that, starting 20 columns in. rowHeight adds 1 to height / waveRows to cover the
	 * rounding. The clip stays set to the last strip when it returns.
	 */
	public void drawWave(Image image, Graphics graphics, int x, int y) {
		waveFrame++;
		int rowHeight = image.getHeight() / waveRows + 1;
		int colWidth = image.getWidth() / waveCols;
		int offset = 20 * colWidth;
		for (int row = 0; row < waveRows; row++) {
			int step = 1;
			int direction;
			if (row < 6) {
				direction = 1;
			} else if (row < 15) {
				direction = -1;
			} else if (row < 24) {
				direction = 1;
			} else {
				direction = -1;
			}
			offset += colWidth * direction;
			graphics.drawRect(x + offset, y + row * rowHeight, colWidth, rowHeight);
			graphics.setClip(x + offset, y + row * rowHeight, colWidth, rowHeight);
			graphics.drawImage(image, x, y, 20);
		}
	}

	public void drawBracket() {
		for (int i = 0; i < score2.length; i++) {
			switch (bracketRound) {
			case 1:
				if (score2[i][1] == 1) {
					drawArrow(bracketLines[i - 1]);
				}
				break;
			case 2:
				if (i != 0 && i != score2.length - 1 && score2[i][1] == 2) {
					System.out.println("i2=        " + score2[i][0] + "      i=" + i);
					drawArrow(bracketLines[i / 2 + 8]);
				}
				break;
			case 3:
				if (score2[i][1] == 3) {
					drawArrow(bracketLines[score2[i][0] + 12]);
					drawArrow(bracketLines[score2[i][0] + 8]);
					drawArrow(bracketLines[i]);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Unpacks one bracketLines row as {column, row, span, side, colour}.
	 */
	public void drawArrow(int[] line) {
		drawArrow(line[0], line[1], line[2], line[3], line[4]);
	}

	/**
	 * Mini-game picker on screen 24: six buttons 19 px apart with a cursor beside powerUpIndex,
	 * while the marquee shows that entry's line. Fire sets GameMain.gameState to powerUpIndex + 1,
	 * so 1 to 6, opens the help-and-load screen 25 and sets resultShown so the later grid wipe
	 * returns here.
	 */
	public void drawPowerUpMenu(int x, int y) {
		drawTopBar(0, 0, 10);
		scrollMarquee(powerUpNames[powerUpIndex]);
		byte[] buttons = { 10, 9, 11, 12, 13, 8 };
		for (int k = 0; k < buttons.length; k++) {
			Draw.drawSprite(17, x, y + k * 19, 0, buttons[k] * 17, 69, 17, 20, (byte) 0, 50);
		}
		Draw.drawSprite(23, x - 15, y + powerUpIndex * 19 + 5, 20, (byte) 0, 50);
		if (actionPressed) {
			switch (powerUpIndex) {
			case 0:
				GameMain.gameState = 1;
				break;
			case 1:
				GameMain.gameState = 2;
				break;
			case 2:
				GameMain.gameState = 3;
				break;
			case 3:
				GameMain.gameState = 4;
				break;
			case 4:
				GameMain.gameState = 5;
				break;
			case 5:
				GameMain.gameState = 6;
				break;
			default:
				break;
			}
			actionPressed = false;
			setScreen((byte) 25);
			resultShown = true;
		}
	}

	/**
	 * Boot loading screen -4: draws the frame and bar of image 48 centred 30 px below the middle
	 * plus a three-frame spinner, then runs one loadAsset step per paint. The bar is 102 - (15 -
	 * tempCounter) * 8 px wide, so nothing shows before tick 3, 6 px at tick 3 and the full 102 at
	 * tick 15. When step 16 reports done, the cutscene screen 0 opens with track 0.
	 */
	public void drawIntro(int cameraX, int cameraY, Graphics g) {
		// Rows 0 to 2 are spinner frames, row 3 the bar and row 4 its 137 x 22 frame; centring
		// puts the frame at x (176 - 137) / 2 = 19.
		short[][] uiBounds = { { 11, 0, 41, 13 }, { 11, 0, 47, 13 },
				{ 11, 0, 53, 13 }, { 9, 14, 102, 9 }, { 0, 23, 137, 22 } };
		fillBackground(g, 0);
		Draw.drawSprite(48, cameraX
				+ (SCREEN_WIDTH - uiBounds[4][2]) / 2,
				cameraY + (SCREEN_HEIGHT - uiBounds[4][3])
				/ 2 + 30, uiBounds[4], 20, (byte) 0, 10);
		// the loading bar grows with the frame counter
		Draw.drawSpriteOn(g, 48, cameraX
				+ (SCREEN_WIDTH - uiBounds[4][2]) / 2 + 25,
				cameraY + (SCREEN_HEIGHT - uiBounds[4][3])
				/ 2 + 5 + 30, uiBounds[3][0],
				uiBounds[3][1],
				uiBounds[3][2] - (15 - tempCounter) * 8,
				uiBounds[3][3], 20, 0);
		Draw.drawSprite(48, cameraX + SCREEN_WIDTH - 65, cameraY
				+ SCREEN_HEIGHT - 30, uiBounds[tempCounter % 3],
						20, (byte) 0, 10);
		tempCounter++;
		if (loadAsset(tempCounter)) {
			setScreen((byte) 0);
			playTrack(0);
			powerUpIndex = 0;
		}
	}

	/**
	 * 游戏初始化时的资源加载步骤，供启动阶段分步加载使用。
	 *
	 * @param step 当前加载步骤
	 * @return true 表示初始化完成，可切换到下一流程
	 */
	public boolean loadAsset(int step) {
		// Steps without a case load nothing, and only 16 returns true. The caller must pass every
		// step up to 16 in order, as drawIntro does. The SoundPlayer exists from step 9, before
		// playTrack runs at the end.
		switch (step) {
		case 3:
			Draw.spriteImages[107] = Draw.loadImage(76);
			break;

		case 4:
			Draw.loadImage(63);
			break;

		case 5:
			game.resetGame();
			break;

		case 7:
			Draw.loadImage(39);
			Draw.loadImage(38);
			Draw.loadImage(8);
			break;

		case 8:
			Draw.loadImage(89);
			break;

		case 9:
			musicPlayer = new SoundPlayer();
			break;

		case 10:
			Draw.loadImage(57);
			Draw.loadImage(14);
			break;

		case 11:
			Draw.loadImage(20);

			Draw.loadImage(19);
			break;

		case 12:
			Draw.loadImage(76);
			Draw.loadImage(78);
			Draw.loadImage(56);
			break;

		case 13:
			Draw.loadImage(53);

			Draw.loadImage(52);
			break;

		case 14:
			Draw.loadImage(17);
			Draw.loadImage(54);
			break;

		case 15:
			Draw.loadImage(55);
			break;

		case 16:
			return true;
		}
		return false;
	}

	/**
	 * Mode hub on screen 29: the marquee and the 136 x 64 picture follow subIndex 0 to 4, and fire
	 * acts on it. 0 opens the mini-game picker, re-applying saved stats when networkUnlocked is 1;
	 * 1 starts the championship from team 0 against the first locked team; 2 is the shop and 3 the
	 * stats page; 4 is exhibition team select when shopUnlocked is 1 and the purchase screen for
	 * item 6 otherwise.
	 */
	public void drawModeMenu(int x, int y) {
		drawTopBar(x, y, 10);
		scrollMarquee((new String[] {
				"\u91cc\u9762\u6709\u966a\u7ec3,\u901f\u6295,\u8f6c\u7403,\u683c\u6597,\u6295\u7bee,\u95ee\u7b54\u4e94\u4e2a\u5c0f\u6e38\u620f,\u8d62\u4e86\u4e86\u53ef\u4ee5\u63d0\u5347\u81ea\u8eab\u5c5e\u6027\u6216\u8005\u5f97\u5230\u4e00\u5b9a\u7684\u91d1\u94b1",
				"\u5982\u679c\u89c9\u5f97\u81ea\u5df1\u5b9e\u529b\u53ef\u4ee5\u7684\u8bdd,\u5c31\u53ef\u4ee5\u6311\u6218\u5404\u56fd\u5f3a\u961f\u4e86",
				"\u8981\u60f3\u8d62\u7684\u8f7b\u677e,\u5148\u8d2d\u4e70\u9053\u5177",
				"\u67e5\u770b\u4eba\u7269\u7684\u5c5e\u6027",
				"\u53ef\u4ee5\u9009\u62e9\u4e0d\u540c\u7684\u961f\u4f0d\u8fdb\u884c\u5bf9\u6218,\u4e16\u9526\u8d5b\u4e2d\u6218\u80dc\u7684\u5bf9\u624b\u624d\u80fd\u9009\u62e9",
				"1111" })[subIndex]);
		Draw.drawSprite(100, x + 88, y + 110, 0, subIndex * 64, 136, 64, 3, (byte) 0, 10);
		Draw.drawSprite(18, x + 5, y + 110, 0, leftPressed ? 13 : 0, 13, 12, 20, (byte) 0, 10);
		Draw.drawSprite(18, x + SCREEN_WIDTH - 18, y + 110, 0, rightPressed ? 13 : 0, 13, 12, 20, (byte) 1, 10);
		if (leftPressed) {
			leftPressed = false;
		}
		if (rightPressed) {
			rightPressed = false;
		}
		if (actionPressed) {
			switch (subIndex) {
			case 0:
				choosingAway = false;
				setScreen((byte) 24);
				if (networkUnlocked == 1) {
					applyTeamStats();
				}
				break;
			case 1:
				GameMain.gameState = 0;
				homeSelect = 0;
				awaySelect = 0;
				// awaySelect becomes the length of the leading run of unlocked teams, so flags
				// starting 1, 1, 0 set it to 2.
				for (int k = 0; k < unlockFlags.length && unlockFlags[k] == 1; k++) {
					awaySelect++;
				}
				resultShown = false;
				choosingAway = false;
				setScreen((byte) 23);
				break;
			case 2:
				choosingAway = false;
				resultShown = false;
				setScreen((byte) 31);
				break;
			case 3:
				choosingAway = false;
				resultShown = false;
				setScreen((byte) 30);
				break;
			case 4:
				resultShown = false;
				GameMain.gameState = 0;
				if (shopUnlocked == 1) {
					setScreen((byte) 22);
					break;
				}
				pendingItem = 6;
				setScreen((byte) 35);
				break;
			default:
				break;
			}
			subIndex = 0;
			actionPressed = false;
		}
	}

	/**
	 * Stats page on screen 30 for one player: the name strip for team, arrows and five rows of
	 * pips 5 px apart, each drawing the player's value at depth 50 over the team's limit at depth
	 * 49. Rows scale differently: defense 1 per pip, agility 8, strength 9, shooting 5, and charge
	 * as 30 - chargeDelay at 3 per pip; each limit is the team base plus three of those steps, the
	 * same steps applyTeamStats adds per level. A strength of 30 draws 4 pips against 7 for a team
	 * base of 30.
	 */
	public void drawPlayerStats(int x, int y, Athlete athlete, int team) {
		athlete.done = true;
		if (athlete.state != 19) {
			athlete.setState((byte) 19);
		}
		athlete.refresh();
		athlete.animate();
		athlete.posX = 120;
		athlete.posY = 136;
		Draw.drawSprite(56, x + 40, y - 20, 0, 13 * team, 37, 13, 17, (byte) 0, 50);
		Draw.drawSprite(18, x + 5, y - 20, 0, leftPressed ? 13 : 0, 13, 12, 20, (byte) 0, 10);
		Draw.drawSprite(18, x + 60, y - 20, 0, rightPressed ? 13 : 0, 13, 12, 20, (byte) 1, 10);
		if (leftPressed) {
			leftPressed = false;
		}
		if (rightPressed) {
			rightPressed = false;
		}
		Draw.drawSprite(69, x, y, 20, (byte) 0, 10);
		// bars[0] is the current value, bars[1] the team's maximum
		byte[][] bars = { { 0, 0, 2, 6 }, { 2, 0, 2, 6 } };
		for (int k = 0; k < athlete.defense; k++) {
			Draw.drawSprite(68, x + 29 + 5 * k, y + 7, bars[0], 20, (byte) 0, 50);
		}
		for (int k = 0; k < teamStats[team][3] + 3; k++) {
			Draw.drawSprite(68, x + 29 + 5 * k, y + 7, bars[1], 20, (byte) 0, 49);
		}
		for (int k = 0; k < athlete.agility; k += 8) {
			Draw.drawSprite(68, x + 29 + 5 * (k / 8), y + 21, bars[0], 20, (byte) 0, 50);
		}
		for (int k = 0; k < teamStats[team][4] + 24; k += 8) {
			Draw.drawSprite(68, x + 29 + 5 * (k / 8), y + 21, bars[1], 20, (byte) 0, 49);
		}
		for (int k = 0; k < athlete.strength; k += 9) {
			Draw.drawSprite(68, x + 29 + 5 * (k / 9), y + 35, bars[0], 20, (byte) 0, 50);
		}
		for (int k = 0; k < teamStats[team][0] + 27; k += 9) {
			Draw.drawSprite(68, x + 29 + 5 * (k / 9), y + 35, bars[1], 20, (byte) 0, 49);
		}
		for (int k = 0; k < athlete.shooting; k += 5) {
			Draw.drawSprite(68, x + 29 + 5 * (k / 5), y + 49, bars[0], 20, (byte) 0, 50);
		}
		for (int k = 0; k < teamStats[team][1] + 15; k += 5) {
			Draw.drawSprite(68, x + 29 + 5 * (k / 5), y + 49, bars[1], 20, (byte) 0, 49);
		}
		for (int k = 0; k < 30 - athlete.chargeDelay; k += 3) {
			Draw.drawSprite(68, x + 29 + 5 * (k / 3), y + 63, bars[0], 20, (byte) 0, 50);
		}
		for (int k = 0; k < 30 - teamStats[team][2] + 9; k += 3) {
			Draw.drawSprite(68, x + 29 + 5 * (k / 3), y + 63, bars[1], 20, (byte) 0, 49);
		}
	}

	/**
	 * Shop grid on screen 31: ten 27 x 27 cells in two rows of five at a 28 x 27 px pitch, each
	 * with its item icon from image 44 and its quantity, a highlight frame on subIndex, the item's
	 * marquee text and the money at the bottom. Slot 7 lands in column 2, row 1, at x + 65, y +
	 * 31.
	 */
	public void drawShop(int x, int y) {
		Draw.drawSprite(87, x, y, 20, (byte) 0, 50);
		for (int k = 0; k < 10; k++) {
			Draw.drawSprite(86, x + 9 + k % 5 * 28, y + 4 + k / 5 * 27, 0, 0, 27, 27, 20, (byte) 0, 51);
			Draw.drawSprite(44, x + 9 + k % 5 * 28 + 3, y + 4 + k / 5 * 27 + 2, k % 5 * 21, k / 5 * 23, 21, 23, 20,
					(byte) 0, 60);
			BasketGame.drawNumber((byte) 62, itemQuantities[k], x + 9 + k % 5 * 28 + 18, y + 4 + k / 5 * 27 + 2, 7,
					20, 65);
		}
		Draw.drawSprite(86, x + 9 + subIndex % 5 * 28, y + 4 + subIndex / 5 * 27, 27, 0, 27, 27, 20, (byte) 0, 52);
		scrollMarquee(shopDescriptions[subIndex]);
		Draw.drawSprite(44, 58, 198, 84, 23, 21, 23, 20, (byte) 0, 60);
		BasketGame.drawNumber((byte) 59, game.money, 88, 205, 6, 20, 200);
	}

	/**
	 * In-game item bar on screen 32, laid out like drawShop. paint passes a y that rises 15 px per
	 * paint, and the clamp holds it 60 px above the bottom from tempCounter 4 on. Each cell frame
	 * comes from column 27 when selected, 0 when the item is in stock and 54 when empty.
	 */
	public void drawItemBar(int x, int y) {
		if (y < Camera.cameraY + SCREEN_HEIGHT - 60) {
			y = Camera.cameraY + SCREEN_HEIGHT - 60;
		}
		Draw.drawSprite(87, x, y, 20, (byte) 0, 50);
		for (int k = 0; k < 10; k++) {
			Draw.drawSprite(86, x + 9 + k % 5 * 28, y + 4 + k / 5 * 27,
					k == subIndex ? 27 : itemQuantities[k] > 0 ? 0 : 54, 0, 27, 27, 20, (byte) 0, 51);
			Draw.drawSprite(44, x + 9 + k % 5 * 28 + 3, y + 4 + k / 5 * 27 + 2, k % 5 * 21, k / 5 * 23, 21, 23, 20,
					(byte) 0, 60);
			BasketGame.drawNumber((byte) 62, itemQuantities[k], x + 9 + k % 5 * 28 + 18, y + 4 + k / 5 * 27 + 2, 7,
					20, 502);
		}
	}

	/**
	 * Sound prompt on screen 11 with a label over each soft key; keyPressed sets muted and
	 * actionPressed, and the next paint opens the loading screen -4.
	 */
	public void drawSoundPrompt(Graphics graphics) {
		fillBackground(graphics, 0);
		Draw.drawText((byte) 4, "\u662f\u5426\u5f00\u542f\u97f3\u4e50", 88, 110, 33, 16777215, 50);
		Draw.drawText((byte) 4, "\u662f", 10, 205, 33, 16777215, 50);
		Draw.drawText((byte) 4, "\u5426", 166, 205, 33, 16777215, 50);
		if (actionPressed) {
			setScreen((byte) -4);
		}
	}

	/**
	 * Screen 34: a title and preview per subIndex 0 to 5, preview images 37 down to 32, plus a
	 * label and icon at the bottom corners; fire passes subIndex + 1 to
	 * GameMIDlet.player.openGame.
	 */
	public void drawMoreGames() {
		Draw.drawText((byte) 4,
				(new String[] { "\u864e\u53e3\u8131\u9669", "\u8857\u5934\u8db3\u7403",
						"\u53e3\u888b\u70b8\u5f39\u4eba", "\u5192\u9669\u5c9b3\u6050\u9f99\u4e50\u56ed",
						"\u7f8e\u5c11\u5973\u5669\u68a6", "\u62ef\u6551\u5927\u517524\u5c0f\u65f6" })[subIndex],
				88, 5, 17, 16777215, 50);
		int imageId = 0;
		switch (subIndex) {
		case 0:
			imageId = 37;
			break;
		case 1:
			imageId = 36;
			break;
		case 2:
			imageId = 35;
			break;
		case 3:
			imageId = 34;
			break;
		case 4:
			imageId = 33;
			break;
		case 5:
			imageId = 32;
			break;
		default:
			break;
		}
		Draw.drawSprite(imageId, 88, 25, 17, (byte) 0, 50);
		Draw.drawText((byte) 4, "\u4e0b\u8f7d", 2, 216, 36, 16711680, 50);
		Draw.drawSprite(5, 159, 216, 36, (byte) 0, 50);
		Draw.drawSprite(18, 1, 105, 0, leftPressed ? 13 : 0, 13, 12, 20, (byte) 0, 10);
		Draw.drawSprite(18, 160, 105, 0, rightPressed ? 13 : 0, 13, 12, 20, (byte) 1, 10);
		if (leftPressed) {
			leftPressed = false;
		}
		if (rightPressed) {
			rightPressed = false;
		}
	}

	/**
	 * Draws the current screen and then flushes the sprite queue. Screens that work in world space
	 * translate the graphics by minus the camera first; the others draw in screen space, several
	 * after moving the camera to the origin. Draw calls that take a depth are painted by
	 * flushSprites at the end in depth order, so stacking follows depth rather than call order.
	 * Screens 16 and 22 share drawCharSelect, and 27 and 28 share drawMatchInfo with the away
	 * flag.
	 */
	protected void paint(Graphics graphics) {
		graphics.setFont(smallFont);
		switch (screenId) {
		case -4:
			drawIntro(0, 0, graphics);
			break;
		case -3:
			drawImageScreenLegacy(graphics, -3);
			break;
		case -2:
			drawImageScreenLegacy(graphics, -2);
			break;
		case -1:
			drawImageScreenLegacy(graphics, -1);
			break;
		case 0:
			graphics.translate(-Camera.cameraX, -Camera.cameraY);
			drawCutscene(graphics);
			break;
		case 1:
			graphics.translate(-Camera.cameraX, -Camera.cameraY);
			drawLoading(graphics, Camera.cameraX, Camera.cameraY);
			break;
		case 2:
			lastScreen = 2;
			Camera.moveTo(0, 0);
			fillBackground(graphics, 0);
			drawMainMenu(graphics, Camera.cameraX, Camera.cameraY, false);
			GameMain.gameState = 0;
			running = true;
			break;
		case 3:
			graphics.translate(-Camera.cameraX, -Camera.cameraY);
			drawMenuPanel(graphics, Camera.cameraX, Camera.cameraY);
			lastScreen = 3;
			break;
		case 4:
			graphics.translate(-Camera.cameraX, -Camera.cameraY);
			fillBackground(graphics, 0);
			drawSoundSetting(Camera.cameraX, Camera.cameraY, graphics);
			break;
		case 5:
			graphics.translate(-Camera.cameraX, -Camera.cameraY);
			fillBackground(graphics, 0);
			drawHelp(graphics);
			break;
		case 6:
			graphics.translate(-Camera.cameraX, -Camera.cameraY);
			fillBackground(graphics, 0);
			drawAbout(graphics, Camera.cameraX, Camera.cameraY);
			break;
		case 7:
			game.tick();
			game.draw(graphics);
			frameCount++;
			// wasPaused comes from showNotify: after one game frame the screen switches straight
			// to 9 without setScreen, and screen 9 shows the paused text until soft-left resumes.
			if (wasPaused) {
				screenId = 9;
			}
			break;
		case 8:
			fillBackground(graphics, 0);
			drawPauseMenu();
			break;
		case 9:
			graphics.setColor(16777215);
			graphics.drawString("\u6682    \u505c", 88, 110, Graphics.TOP | Graphics.HCENTER);
			wasPaused = false;
			break;
		case 10:
			graphics.translate(-Camera.cameraX, -Camera.cameraY);
			typeMessage(graphics, Camera.cameraX + 25, Camera.cameraY + 90);
			frameCount++;
			break;
		case 11:
			drawSoundPrompt(graphics);
			break;
		case 12:
			drawImageScreenLegacy(graphics, 12);
			break;
		case 14:
			// The world advances only once, at tempCounter 2, while game.draw runs every paint
			// under the wipe; drawIntroAnim advances tempCounter.
			if (tempCounter == 2) {
				game.tick();
			}
			game.draw(graphics);
			drawIntroAnim(graphics);
			break;
		case 15:
			graphics.translate(-Camera.cameraX, -Camera.cameraY);
			drawGrid(Camera.cameraX, Camera.cameraY, graphics);
			break;
		case 16:
			drawCharSelect(graphics);
			break;
		case 18:
			fillBackground(graphics, 0);
			drawVictory();
			break;
		case 19:
			fillBackground(graphics, 0);
			drawThanks(graphics);
			break;
		case 22:
			drawCharSelect(graphics);
			break;
		case 23:
			graphics.translate(-Camera.cameraX, -Camera.cameraY);
			drawVersus(graphics, Camera.cameraX, Camera.cameraY);
			break;
		case 24:
			drawPowerUpMenu(50, 50);
			break;
		case 25:
			graphics.translate(-Camera.cameraX, -Camera.cameraY);
			drawMiniGameHelp(graphics, Camera.cameraX, Camera.cameraY);
			break;
		case 27:
			drawMatchInfo(graphics, 0, 0, false);
			break;
		case 28:
			drawMatchInfo(graphics, 0, 0, true);
			break;
		case 29:
			drawModeMenu(0, 0);
			break;
		case 30:
			graphics.translate(-Camera.cameraX, -Camera.cameraY);
			drawTopBar(Camera.cameraX, Camera.cameraY, 10);
			drawPlayerStats(Camera.cameraX + 5, Camera.cameraY + 85, BasketGame.players[subIndex],
					subIndex == 0 ? homeChoice : awayChoice);
			break;
		case 31:
			drawTopBar(0, 0, 10);
			drawShop(8, 80);
			break;
		case 32:
			graphics.translate(-Camera.cameraX, -Camera.cameraY);
			// tempCounter grows by one per paint here, lifting the bar 15 px each time until
			// drawItemBar's clamp holds it.
			drawItemBar(Camera.cameraX + 8, Camera.cameraY + SCREEN_HEIGHT - tempCounter * 15);
			tempCounter++;
			break;
		case 33:
			drawStage(Camera.cameraX, Camera.cameraY, graphics);
			game.renderScene(graphics);
			break;
		case 34:
			Camera.moveTo(0, 0);
			fillBackground(graphics, 0);
			drawMoreGames();
			break;
		case 35:
			Camera.moveTo(0, 0);
			fillBackground(graphics, 0);
			drawItemDetail(0, 0);
			break;
		default:
			break;
		}
		flushSprites(graphics);
	}

	/**
	 * For gameState 0 to 3, walks the player in state 20 until posX passes 25, then opens the game
	 * screen 7 with the player idle in state 19; the camera keeps its y and snaps x to 0.
	 */
	private void drawWalkIn(Graphics graphics) {
		switch (GameMain.gameState) {
		case 0:
		case 1:
		case 2:
		case 3:
			game.player.autoPlay = false;
			game.player.mode = 3;
			if (game.player.state != 20) {
				game.player.setState((byte) 20);
			}
			if (game.player.posX > 25) {
				setScreen((byte) 7);
				game.player.setState((byte) 19);
			}
			break;
		default:
			break;
		}
		game.player.refresh();
		Camera.moveTo(0, Camera.cameraY);
		game.draw(graphics);
	}

	/**
	 * Pause menu on screen 8: three entries 20 px apart with the cursor at y 73 + 20 *
	 * tempCounter, where keyPressed keeps tempCounter in 0 to 2.
	 */
	private void drawPauseMenu() {
		Camera.moveTo(0, 0);
		Draw.drawText((byte) 4, "\u7ee7\u7eed\u6e38\u620f", 88, 70, 17, 16777215, 1);
		Draw.drawText((byte) 4, "\u56de\u4e3b\u83dc\u5355", 88, 90, 17, 16777215, 1);
		Draw.drawText((byte) 4, "\u9000\u51fa\u6e38\u620f", 88, 110, 17, 16777215, 1);
		Draw.drawSprite(23, 38, 73 + tempCounter * 20, 0, 0, 11, 21, 20, (byte) 0, 0);
	}

	/**
	 * Fills progress * 34 px inside a 136 px rounded frame, so progress 4 fills it; a second frame
	 * 1 px larger on each side outlines it.
	 */
	private void drawProgressBar(Graphics graphics, int progress) {
		int top = 140;
		int unit = 34;
		graphics.setColor(12072128);
		graphics.fillRoundRect(20, 140, progress * unit, 10, 10, 10);
		graphics.setColor(16777215);
		graphics.drawRoundRect(20, top, 136, 10, 10, 10);
		graphics.drawRoundRect(19, top - 1, 138, 12, 16, 16);
	}

	/**
	 * Pre-match screen 23: sets the two teams and shows the loading bar (15 ticks to fill), the
	 * converging banners and both teams' icons and names. The opponent's lines and applyTeamStats
	 * happen only while choosingAway is false, the championship path; exhibition matches arrive
	 * with it still true. From tick 11 it calls game.loadStep with tempCounter - 10 once per paint
	 * until that returns true, then opens screen 14.
	 */
	public void drawVersus(Graphics graphics, int x, int y) {
		GameMain.basketGame.setTeams(homeSelect, awaySelect);
		if (!choosingAway) {
			for (int k = 0; k < resultTexts[awaySelect].length; k++) {
				Draw.drawText((byte) 4, resultTexts[awaySelect][k], x + 88, 20 + k * 20 + y, 17, 15790335, 111);
			}
		}
		short[][] uiBounds = { { 11, 0, 41, 13 }, { 11, 0, 47, 13 },
				{ 11, 0, 53, 13 }, { 9, 14, 102, 9 }, { 0, 23, 137, 22 } };
		fillBackground(graphics, 0);
		Draw.drawSprite(48, x + (SCREEN_WIDTH - uiBounds[4][2]) / 2,
				y + (SCREEN_HEIGHT - uiBounds[4][3]) / 2 + 50, uiBounds[4], 20, (byte) 0, 10);
		Draw.drawSpriteOn(graphics, 48, x + (SCREEN_WIDTH - uiBounds[4][2]) / 2 + 25,
				y + (SCREEN_HEIGHT - uiBounds[4][3]) / 2 + 5 + 50, uiBounds[3][0], uiBounds[3][1],
				uiBounds[3][2] - (15 - tempCounter) * 8, uiBounds[3][3], 20, 0);
		Draw.drawSprite(48, x + SCREEN_WIDTH - 65, y + SCREEN_HEIGHT - 30, uiBounds[tempCounter % 3], 20,
				(byte) 0, 10);
		drawBanners(y + 90);
		Draw.drawSprite(29, x + 20, y + 90, frameRects[homeSelect], 20, (byte) 0, 1);
		Draw.drawSprite(29, x + 120, y + 90, frameRects[awaySelect], 20, (byte) 0, 1);
		Draw.drawSprite(95, x + 20, y + 120, 0, homeSelect * 13, 40, 13, 20, (byte) 0, 100);
		Draw.drawSprite(95, x + 120, y + 120, 0, awaySelect * 13, 40, 13, 20, (byte) 0, 100);
		tempCounter++;
		if (tempCounter > 10 && game.loadStep(tempCounter - 10)) {
			if (!choosingAway) {
				applyTeamStats();
			}
			setScreen((byte) 14);
			running = false;
		}
	}

	/**
	 * Centres each line of texts[index] at x + 88, 20 px apart from y + 50.
	 */
	public void drawLines(int index, int x, int y, String[][] texts) {
		String[] lines = texts[index];
		for (int k = 0; k < lines.length; k++) {
			Draw.drawText((byte) 4, texts[index][k], x + 88, 50 + k * 20 + y, 17, 15790335, 111);
		}
	}

	/**
	 * Screen 25: shows the help lines for the picked mini-game over the loading bar and runs
	 * game.loadStep with the pre-incremented tempCounter each paint until it returns true, then
	 * opens screen 14.
	 */
	public void drawMiniGameHelp(Graphics graphics, int x, int y) {
		drawLines(powerUpIndex, x, y, helpTexts);
		short[][] uiBounds = { { 11, 0, 41, 13 }, { 11, 0, 47, 13 },
				{ 11, 0, 53, 13 }, { 9, 14, 102, 9 }, { 0, 23, 137, 22 } };
		fillBackground(graphics, 0);
		Draw.drawSprite(48, x + (SCREEN_WIDTH - uiBounds[4][2]) / 2,
				y + (SCREEN_HEIGHT - uiBounds[4][3]) / 2 + 30, uiBounds[4], 20, (byte) 0, 10);
		Draw.drawSpriteOn(graphics, 48, x + (SCREEN_WIDTH - uiBounds[4][2]) / 2 + 25,
				y + (SCREEN_HEIGHT - uiBounds[4][3]) / 2 + 5 + 30, uiBounds[3][0], uiBounds[3][1],
				uiBounds[3][2] - (15 - tempCounter) * 8, uiBounds[3][3], 20, 0);
		Draw.drawSprite(48, x + SCREEN_WIDTH - 65, y + SCREEN_HEIGHT - 30, uiBounds[tempCounter % 3], 20,
				(byte) 0, 10);
		if (game.loadStep(++tempCounter)) {
			setScreen((byte) 14);
			running = false;
			powerUpIndex = 0;
		}
	}

	/**
	 * Screen 1, the same loader without text; the pre-increment makes loadStep start at 1 on the
	 * first paint.
	 */
	public void drawLoading(Graphics graphics, int x, int y) {
		short[][] uiBounds = { { 11, 0, 41, 13 }, { 11, 0, 47, 13 },
				{ 11, 0, 53, 13 }, { 9, 14, 102, 9 }, { 0, 23, 137, 22 } };
		fillBackground(graphics, 0);
		Draw.drawSprite(48, x + (SCREEN_WIDTH - uiBounds[4][2]) / 2,
				y + (SCREEN_HEIGHT - uiBounds[4][3]) / 2 + 30, uiBounds[4], 20, (byte) 0, 10);
		Draw.drawSpriteOn(graphics, 48, x + (SCREEN_WIDTH - uiBounds[4][2]) / 2 + 25,
				y + (SCREEN_HEIGHT - uiBounds[4][3]) / 2 + 5 + 30, uiBounds[3][0], uiBounds[3][1],
				uiBounds[3][2] - (15 - tempCounter) * 8, uiBounds[3][3], 20, 0);
		Draw.drawSprite(48, x + SCREEN_WIDTH - 65, y + SCREEN_HEIGHT - 30, uiBounds[tempCounter % 3], 20,
				(byte) 0, 10);
		if (game.loadStep(++tempCounter)) {
			setScreen((byte) 14);
			running = false;
			powerUpIndex = 0;
		}
	}

	/**
	 * Slides the two banner halves 10 px per paint toward x 78 during the first 15 paints; the
	 * left half is clamped from its 11th step and the right from its 10th, and setScreen puts both
	 * back off-screen. Only the x values are read.
	 */
	public void drawBanners(int y) {
		if (tempCounter < 15) {
			bannerPos[0][0] += 10;
			bannerPos[1][0] -= 10;
		}
		byte[][] halves = { { 0, 0, 25, 23 }, { 25, 0, 24, 23 } };
		Draw.drawSprite(101, bannerPos[0][0] > 78 ? 78 : bannerPos[0][0], y, halves[0], 20, (byte) 0, 100);
		Draw.drawSprite(101, bannerPos[1][0] < 78 ? 78 : bannerPos[1][0], y, halves[1], 20, (byte) 0, 100);
	}

	/**
	 * Draws image 10 at depth 1150, under typeMessage's text at 1200.
	 */
	public void drawLogo(Graphics graphics, int x, int y) {
		Draw.drawSprite(10, x, y, 20, (byte) 0, 1150);
	}

	/**
	 * Set by keyPressed for a left or right key; the screen's draw method shows the pressed arrow
	 * frame and clears the flag, so the pressed look lasts one paint.
	 */
	boolean leftPressed;
	boolean rightPressed;
	/**
	 * Seven character names indexed by playerIndex 0 to 6, written into a player's name on screens
	 * 27 and 28.
	 */
	String[] names = { "\u54b3\u54b3\u732a", "\u5783\u573e\u623f", "\u9ab7\u9ac5\u5175", "\u7ea2\u4e00\u54c1",
			"\u5927\u5154\u5b50", "\u9ec4\u5251\u7965", "\u5934\u76d4\u7537" };
	/**
	 * One marquee line per character, indexed like names.
	 */
	String[] tipTexts = {
			"\u4e00\u76f4\u5e7b\u60f3\u80fd\u62ef\u6551\u4e16\u754c\u7684\u5e74\u8f7b\u4eba,\u4e3a\u4e86\u4e70\u5230\u4e00\u4e2a\u8d85\u4eba\u62ab\u98ce\u800c\u52a0\u5165\u7bee\u7403\u961f",
			"\u867d\u7136\u5bb6\u5ead\u5bcc\u88d5,\u4f46\u4ecd\u7136\u6709\u62e3\u5783\u573e\u7684\u55dc\u597d",
			"\u987e\u540d\u601d\u4e49,\u770b\u5230\u540d\u5b57\u5c31\u77e5\u9053\u957f\u7684\u6a21\u6837\u4e86",
			"\u53ea\u62bd\u67d0\u79cd\u7ea2\u8272\u54c1\u724c\u9999\u70df\u7684\u4e0d\u826f\u5c11\u5e74",
			"\u90fd\u8bf4\u5154\u5b50\u4e0d\u5403\u7a9d\u8fb9\u8349,\u4f46\u51e1\u4e8b\u90fd\u6709\u4f8b\u5916\u7684",
			"\u5d07\u5c1a\u75af\u72c2\uff0c\u4e0d\u7ba1\u662f\u8db3\u7403\u8fd8\u662f\u7bee\u7403\uff01",
			"\u559c\u6b22\u5e26\u7740\u5934\u76d4\u5728\u7f51\u4e0a\u548c\u4eba\u804a\u5929\uff01\u6253\u7bee\u7403\u7684\u65f6\u5019\u624d\u4ee5\u771f\u9762\u76ee\u793a\u4eba\uff01" };

	static int marqueeX = 176;
	static int marqueeY = 165;

	/**
	 * Character choices from screens 27 and 28; they index teamStats rows 0 to 6 and are saved as
	 * shorts.
	 */
	int homeChoice;
	int awayChoice;
	/**
	 * Carousel state for screens 2 and 3: keyPressed changes menuSelect at once, sets moving and
	 * starts slideStep at 1 with slideDirection -1 or 1, and the draw method hands menuSelect to
	 * subIndex when slideStep reaches 5.
	 */
	boolean moving;
	static int slideStep = 0;
	static int menuSelect;
	int slideDirection;

	/**
	 * Only its length of seven is read, to wrap menuSelect on screen 2; it matches mainMenuPole's
	 * seven entries.
	 */
	String[] mainMenuItems = { "\u65b0\u6e38\u620f", "\u8bfb\u53d6\u8bb0\u5f55", "\u6e38\u620f\u6559\u5b66",
			"\u8bbe\u7f6e", "\u5173\u4e8e", "\u5e2e\u52a9", "\u9000\u51fa" };

	int waveFrame;
	int offsetX;
	int offsetY;
	static Image cursorImage = Draw.loadImage(22);
	MenuPanel menuPanel = new MenuPanel(Draw.assetTable[49], false);
	/**
	 * Strip counts for drawWave: 30 rows, and 30 columns that set the strip width.
	 */
	int waveRows = 30;
	int waveCols = 30;
	/**
	 * Connector rows for drawArrow as {column, row, span, side, colour}: eight at grid row 5 with
	 * span 0, four at row 4 with span 1, four at row 3 with spans -1 and 2, and two at row 1 with
	 * span 3.
	 */
	int[][] bracketLines = { { 3, 5, 0, 0, 1 }, { 4, 5, 0, 1, 1 }, { 7, 5, 0, 0, 1 },
			{ 8, 5, 0, 1, 1 }, { 11, 5, 0, 0, 1 }, { 12, 5, 0, 1, 1 },
			{ 15, 5, 0, 0, 1 }, { 16, 5, 0, 1, 1 }, { 4, 4, 1, 0, 1 },
			{ 6, 4, 1, 1, 1 }, { 12, 4, 1, 0, 1 }, { 14, 4, 1, 1, 1 },
			{ 1, 3, -1, 0, 1 }, { 3, 3, 2, 1, 1 }, { 14, 3, 2, 0, 1 },
			{ 16, 3, -1, 1, 1 }, { 3, 1, 3, 0, 1 }, { 10, 1, 3, 1, 1 } };
	/**
	 * One marquee line per mini-game, indexed by powerUpIndex 0 to 5.
	 */
	String[] powerUpNames = { "\u6e38\u620f\u80dc\u5229\u53ef\u4ee5\u589e\u52a0\u901f\u5ea6",
			"\u6e38\u620f\u80dc\u5229\u53ef\u4ee5\u589e\u52a0\u4e09\u5206\u547d\u4e2d",
			"\u6e38\u620f\u80dc\u5229\u53ef\u4ee5\u589e\u52a0\u4f53\u8d28",
			"\u6e38\u620f\u80dc\u5229\u53ef\u4ee5\u589e\u52a0\u4e8c\u5206\u547d\u4e2d",
			"\u6e38\u620f\u80dc\u5229\u53ef\u4ee5\u589e\u52a0\u84c4\u6c14\u901f\u5ea6",
			"\u6e38\u620f\u80dc\u5229\u53ef\u4ee5\u5f97\u5230\u91d1\u94b1" };
	/**
	 * Picked mini-game 0 to 5; keyPressed wraps it and drawPowerUpMenu turns it into gameState.
	 */
	int powerUpIndex;
	/**
	 * Set when a mini-game is started; a grid wipe that ends with it set returns to the mini-game
	 * picker.
	 */
	boolean resultShown;
	/**
	 * Ten marquee descriptions, one per shop slot.
	 */
	String[] shopDescriptions = {
			"\u4e4c\u9f9f:\u4ef7\u683c:50\u70b9.\u5bf9\u65b9\u78b0\u5230\u540e\u901f\u5ea6\u53d8\u4e3a1",
			"\u978b\u5b50:\u4ef7\u683c:100\u70b9.\u5168\u961f\u52a0\u901f",
			"\u9999\u8549\u76ae:\u4ef7\u683c:25\u70b9.\u5bb3\u4eba\u8dcc\u5012.",
			"\u7784\u51c6\u955c:\u4ef7\u683c100\u70b9.\u77ed\u65f6\u95f4\u5185\u63d0\u9ad8\u4e00\u5b9a\u7684\u6295\u7bee\u547d\u4e2d\u7387.",
			"\u5b9a\u65f6\u70b8\u5f39:\u4ef7\u683c:25\u70b9.\u5bb3\u4eba\u5fc5\u5907\u9053\u5177,\u4e0d\u8fc7\u5c0f\u5fc3\u4e0d\u8981\u70b8\u5230\u81ea\u5df1\u54e6",
			"\u8d85\u4eba\u5f52\u6765:\u4ef7\u683c:150\u70b9,\u53ef\u4f7f\u75286\u6b21.\u53ec\u5524\u8d85\u4eba\u6254\u5783\u573e.",
			"\u653e\u7535:\u4ef7\u683c:200\u70b9.\u6d51\u8eab\u653e\u7535\u65e0\u654c.",
			"\u7f8e\u5973\u56fe:\u4ef7\u683c:250\u70b9.\u8ba9\u5bf9\u65b9\u653e\u5f03\u6253\u7403,\u800c\u53bb\u770b\u7f8e\u5973.",
			"\u8d85\u80fd\u836f\u6c34:150\u70b9,\u4e00\u5b9a\u65f6\u95f4\u5185\u5fc5\u6740\u65e0\u9650",
			"\u5f69\u7968:100\u70b9\u4e00\u6b21.\u8f93\u4e86\u6ca1\u6709,\u8d62\u4e86\u8d54\u53cc" };
	/**
	 * Price per shop slot charged on screen 31; slot 9 runs the lottery branch instead of adding
	 * stock.
	 */
	short[] itemPrices = { 50, 100, 25, 100, 25, 150, 200, 250, 150,
			100 };
	/**
	 * Stock per item slot, stored as ten bytes in the save record; setupTeams replaces the array
	 * with one of each except slot 9.
	 */
	static byte[] itemQuantities = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 };
	int lastSelected;
	/**
	 * Pre-match lines per team index, read by drawVersus with awaySelect.
	 */
	String[][] resultTexts = { { "     " },
			{ "\u5728\u4e9a\u6d32,\u6211\u4eec\u961f\u4f0d", "\u662f\u6700\u68d2\u7684",
			"\u5c0f\u65e5\u672c\u4e0d\u8db3\u4e3a\u60e7", "", "" },
			{ "\u4e0a\u6b21\u4e9a\u8fd0\u4f1a\u5927\u610f", "\u8f93\u4e86\u6bd4\u8d5b",
			"\u4eca\u5929\u4e00\u5b9a\u8981\u62a5\u4ec7\u8840\u803b", "" },
			{ "\u4e0d\u77e5\u9053\u4ed6\u4eec\u7684\u7bee\u7403", "\u662f\u5426\u548c\u4ed6\u4eec\u7684\u8db3\u7403",
			"\u4e00\u6837\u5389\u5bb3\u5462?", "" },
			{ "\u542c\u8bf4\u610f\u5927\u5229\u7684\u7f8e\u98df", "\u4e0d\u9519,\u6bd4\u8d5b\u540e\u4e00\u5b9a\u8981",
			"\u62bd\u7a7a\u53bb\u5c1d\u4e00\u5c1d", "" },
			{ "\u6211\u4eec\u8d62\u4e86\u4e4b\u540e,\u662f\u5426",
			"\u4f1a\u6709\u7bee\u7403\u6d41\u6c13\u6765\u95f9\u4e8b\u5462?",
			"\u8fd8\u662f\u51c6\u5907\u4e2a\u5b89\u5168\u5e3d\u5148", "" },
			{ "\u90fd\u8bf4\u6cd5\u56fd\u4eba\u7ec5\u58eb,", "\u770b\u6765\u4e0d\u5047,\u8fde\u6253\u7bee\u7403",
			"\u90fd\u8981\u7a7f\u897f\u670d\u6253\u9886\u5e26", "" },
			{ "\u5fb7\u56fd\u9b3c\u5b50\u4eba\u9ad8\u9a6c\u5927", "\u6211\u4eec\u8981\u5c0f\u5fc3\u70b9", "", "" },
			{ "\u542c\u8bf4\u8fd9\u91cc\u7684\u7f8e\u5973\u62c9\u62c9\u961f",
			"\u70ed\u60c5\u5982\u706b,\u521a\u624d\u5c31\u6709\u4e2a", "\u7ed9\u6211\u6697\u9001\u79cb\u83e0\u7684", "" },
			{ "\u8ba9\u5c71\u59c6\u5927\u53d4\u89c1\u8bc6\u4e00\u4e0b", "\u4ec0\u4e48\u53eb\u4e2d\u56fd\u529f\u592b", "",
			"" },
			{ "\u96be\u9053\u8fd9\u5c31\u662f\u98ce\u9761\u4e07\u5343",
			"\u5c11\u5973,\u7f8e\u8c8c\u4e0e\u667a\u6167\u5e76\u91cd", "\u7684\u4f20\u8bf4\u4e4b\u961f", "", "", "" } };
	/**
	 * Help lines per mini-game, read with powerUpIndex on screen 25.
	 */
	String[][] helpTexts = {
			{ "\u7bad\u5934\u4ece\u5de6\u5411\u53f3\u6309", "\u5f53\u7bad\u5934\u5168\u90e8\u6b63\u786e\u540e,",
			"\u6309\u6570\u5b57\u952e5\u6216\u4e2d\u95f4\u952e" },
			{ "\u6309\u5b9a\u65b9\u5411\u952e\u63a7\u5236\u6307\u9488", "\u4fdd\u6301\u7403\u7684\u5e73\u8861" },
			{ "\u6253\u5012\u654c\u4eba" },
			{ "\u5f53\u79fb\u52a8\u5c0f\u7403\u4f4d\u4e8e", "\u4e2d\u95f4\u65f6\u6295\u7bee\u7684",
			"\u547d\u4e2d\u7387\u6700\u5927", "\u6295\u4e2d10\u4e2a\u5c31\u4e3a\u80dc\u5229" },
			{ "\u8fde\u7eed\u56de\u7b545\u4e2a\u7bee\u7403\u95ee\u9898", "\u9519\u4e00\u9898\u5c31\u662f\u5931\u8d25" },
			{ "\u6253\u8d25\u7403\u961f" } };

	/**
	 * {x, y} of the two banners; setScreen rebuilds it and drawBanners moves only x.
	 */
	static int[][] bannerPos = { { -24, 100 }, { 176, 100 } };
	/**
	 * Message groups for typeMessage, each a list of lines; setMessageGroup picks one and
	 * handleMessageEnd decides by group number where play goes after the last line.
	 */
	String[][] messageTexts = {
			{ "\u4f60\u7684\u901f\u5ea6\u80fd\u529b\u5f97\u5230\u5c11\u8bb8\u7ecf\u9a8c" },
			{ "\u4f60\u7684\u4e09\u5206\u547d\u4e2d\u80fd\u529b\u5f97\u5230\u5c11\u8bb8\u7ecf\u9a8c" },
			{ "\u4f60\u7684\u4f53\u8d28\u80fd\u529b\u5f97\u5230\u5c11\u8bb8\u7ecf\u9a8c" },
			{ "\u4f60\u7684\u4e8c\u5206\u547d\u4e2d\u80fd\u529b\u5f97\u5230\u5c11\u8bb8\u7ecf\u9a8c" },
			{ "\u4f60\u7684\u84c4\u6c14\u80fd\u529b\u5f97\u5230\u5c11\u8bb8\u7ecf\u9a8c" },
			{ "\u770b\u6765\u4f60\u5f97\u80fd\u529b\u8fd8\u4e0d\u884c,\u53bb\u73a9\u5c0f\u6e38\u620f\u63d0\u5347\u4e0b\u4eba\u7269\u5c5e\u6027\u518d\u6765\u5427" },
			{ "\u4f60\u7684\u901f\u5ea6\u80fd\u529b\u5f97\u5230\u4e9b\u8bb8\u7ecf\u9a8c" },
			{ "\u4f60\u7684\u4e09\u5206\u547d\u4e2d\u80fd\u529b\u5f97\u5230\u4e9b\u8bb8\u7ecf\u9a8c" },
			{ "\u4f60\u7684\u4f53\u8d28\u80fd\u529b\u5f97\u5230\u4e9b\u8bb8\u7ecf\u9a8c" },
			{ "\u4f60\u7684\u4e8c\u5206\u547d\u4e2d\u80fd\u529b\u5f97\u5230\u4e9b\u8bb8\u7ecf\u9a8c" },
			{ "\u4f60\u7684\u84c4\u6c14\u80fd\u529b\u5f97\u5230\u4e9b\u8bb8\u7ecf\u9a8c" },
			{ "\u5f97\u5230\u91d1\u94b1200\u70b9" }, { "\u4f60\u7684\u901f\u5ea6\u5f97\u5230\u63d0\u5347" },
			{ "\u4f60\u7684\u4e09\u5206\u547d\u4e2d\u7387\u5f97\u5230\u63d0\u5347" },
			{ "\u4f60\u7684\u4f53\u8d28\u5f97\u5230\u63d0\u5347" },
			{ "\u4f60\u7684\u4e8c\u5206\u547d\u4e2d\u7387\u5f97\u5230\u63d0\u5347" },
			{ "\u4f60\u7684\u84c4\u6c14\u901f\u5ea6\u5f97\u5230\u63d0\u5347" }, { "\u5f97\u5230\u91d1\u94b1200\u70b9" },
			{ "\u6211\u5df2\u7ecf\u6ca1\u6709\u4ec0\u4e48\u53ef\u4ee5\u6559\u4f60\u7684\u4e86,\u5269\u4e0b\u7684\u5c31\u9760\u4f60\u81ea\u5df1\u52aa\u529b\u4e86" },
			{ "\u9700\u8981\u5f00\u901a\u8054\u7f51\u529f\u80fd\u624d\u80fd\u8d2d\u4e70" },
			{ "\u5df2\u6210\u529f\u8d2d\u5f97\u5546\u54c1" },
			{ "\u770b\u6765\u4f60\u7684\u624b\u5934\u6709\u70b9\u7d27,\u8fd8\u662f\u5148\u53bb\u505a\u966a\u7ec3\u8d5a\u70b9\u94b1\u518d\u6765\u5427" },
			{ "\u8fd9\u70b9\u80fd\u529b\u5c31\u6562\u6765\u6311\u6218\u6211\u4eec\u961f\u4f0d\u554a,\u8fd8\u662f\u5148\u56de\u53bb\u73a9\u5c0f\u6e38\u620f\u63d0\u5347\u4e0b\u4eba\u7269\u5c5e\u6027\u518d\u6765\u5427" },
			{ "\u5c0f\u6837,\u5c31\u8fd9\u70b9\u80fd\u529b\u554a,\u56de\u53bb\u7ec3\u7ec3\u518d\u6765\u5427" },
			{ "\u606d\u559c\u6bd4\u8d5b\u80dc\u5229,\u5f97\u5230\u91d1\u94b1100\u70b9" },
			{ "\u672c\u671f\u6ca1\u6709\u4e2d\u5956,\u8bf7\u4e0b\u6b21\u7ee7\u7eed\u5149\u4e34" },
			{ "\u606d\u559c\u4e2d\u5956,\u5956\u52b1\u91d1\u94b1100\u70b9" } };

	boolean textActive;
	/**
	 * Characters per page of a message line.
	 */
	static int charsPerLine = 7;
	/**
	 * Typewriter state: messageGroup and messageLine select the line, pageIndex the 7-character
	 * page, visibleChars how many characters of the line are revealed, and lineEnded or pageEnded
	 * what the next advance does.
	 */
	static byte messageGroup;
	static byte messageLine;
	static byte pageIndex;
	static boolean lineEnded;
	static boolean pageEnded;
	static int visibleChars;
	static byte blinkCounter;
	boolean advancePressed = false;
	/**
	 * Evaluated once at construction from the line messageGroup and messageLine select at that
	 * moment.
	 */
	int spaceIndex = messageTexts[messageGroup][messageLine].substring(0,
			messageTexts[messageGroup][messageLine].length()).indexOf(" ");
	int textOffsetX = 0;
	int textOffsetY = 0;

	/**
	 * Starts a message group at its first line and page with nothing revealed; callers then switch
	 * to screen 10, where typeMessage plays it.
	 */
	public void setMessageGroup(int group) {
		pageIndex = 0;
		messageLine = 0;
		blinkCounter = 0;
		visibleChars = 0;
		messageGroup = (byte) group;
		textActive = true;
	}

	/**
	 * Typewriter on screen 10. The first five paints only count tempCounter; after that it stays
	 * at 5, and each paint first applies a pending advance, then reveals one character every other
	 * paint up to the current page's end and draws that page over the logo box. A line of L
	 * characters has (L + 6) / 7 pages, so 16 characters make pages 0 to 2, the last holding
	 * characters 14 and 15.
	 */
	public void typeMessage(Graphics g, int x, int y) {
		if (tempCounter >= 5) {
			if (advancePressed) {
				// An advance on a line's last page ends the message through handleMessageEnd;
				// between lines it starts the next line, and mid-line it jumps to the next page,
				// skipping whatever of the current page was still hidden.
				if (lineEnded) {
					handleMessageEnd();
					lineEnded = false;
					advancePressed = false;
					return;
				}
				if (pageEnded) {
					messageLine++;
					pageIndex = 0;
					blinkCounter = 0;
					visibleChars = 0;
					pageEnded = false;
				} else {
					pageIndex++;
					visibleChars = pageIndex * charsPerLine;
				}
				advancePressed = false;
			}
			drawLogo(g, x, y);
			Font font = smallFont;
			int lineLength = messageTexts[messageGroup][messageLine].length();
			g.setFont(font);
			byte page = pageIndex;
			// reveal one more character every second frame
			if (visibleChars
					< Math.min((pageIndex + 1) * charsPerLine, lineLength)) {
				if (++blinkCounter % 2 == 1) {
					visibleChars++;
				}
			}
			for (int i2 = 0; i2 < 1; i2++) {
				// The end flags are set as soon as the last page is current, even while it is
				// still typing, so an advance then ends the line at once.
				if (page >= (lineLength + charsPerLine - 1)
						/ charsPerLine - 1) {
					if (messageLine < messageTexts[messageGroup].length - 1) {
						pageEnded = true;
					} else {
						lineEnded = true;
					}
				}

				// Nothing is drawn until visibleChars reaches the page start.
				if (visibleChars < page * charsPerLine) {
					return;
				}
				String s = messageTexts[messageGroup][messageLine]
						.substring(page * charsPerLine,
								Math.min((page + 1) * charsPerLine,
										visibleChars));
				Draw.drawText((byte) 4, s, x + 3, y + 3, 20, 16777215, 1200);
				page++;
			}

			return;
		}
		tempCounter++;
	}

	/**
	 * Picks the next screen for a finished message: groups 19, 20, 21, 25 and 26 return to the
	 * shop, 23 runs the grid wipe and then the mode menu, 24 adds 100 money before the wipe, and
	 * any other group runs the wipe with backToModeMenu as it was left.
	 */
	public void handleMessageEnd() {
		switch (messageGroup) {
		case 19:
		case 20:
		case 21:
		case 25:
		case 26:
			textActive = false;
			setScreen((byte) 31);
			break;
		case 23:
			setScreen((byte) 15);
			backToModeMenu = true;
			break;
		case 24:
			game.money += 100;
			setScreen((byte) 15);
			backToModeMenu = false;
			break;
		default:
			textActive = false;
			setScreen((byte) 15);
			break;
		}
	}

	/**
	 * Tells drawGrid to land on the mode menu; handleMessageEnd sets it for group 23 and clears it
	 * for 24.
	 */
	static boolean backToModeMenu;
	byte cellState;
	/**
	 * Grid wipe geometry: 8 columns give cellSize 22, gridRows 220 / 22 + 1 = 11 and gridDuration
	 * 11 * 1 + 11 + 2 = 24, the growth of row 0 at which the wipe ends.
	 */
	byte numCol = 8;
	byte cellDelay = 1;
	byte cellStep = 3;
	int cellSize = SCREEN_WIDTH / numCol;
	int gridRows = SCREEN_HEIGHT / cellSize + 1;
	int[] cellGrowth = new int[gridRows];
	int gridDuration = gridRows * cellDelay + cellSize / 2 + 2;

	/**
	 * Screen 15 wipe: rows of squares in colour 0 grow from their cell centres to the full 22 px,
	 * row 0 first. Once row 0 reaches gridDuration the growth resets and the next screen is
	 * chosen: victory above gameState 12, the mini-game picker after a mini-game, the mode menu
	 * when backToModeMenu is set, exhibition team select while choosingAway, and otherwise the
	 * next championship opponent on screen 23 with awaySelect incremented.
	 */
	private void drawGrid(int cameraX, int cameraY, Graphics graphics) {
		if (cellGrowth[0] < gridDuration) {
			for (int i = 0; i < gridRows; i++) {
				for (int j = 0; j < numCol; j++) {
					// Square size is twice the growth capped at cellSize, and its corner moves up
					// and left by the growth capped at half a cell, so growth 5 draws a 10 px
					// square centred in its cell.
					Draw.drawSprite((byte) 1, Camera.cameraX + cellSize / 2
							+ j * cellSize
							- (cellGrowth[i] > cellSize / 2 ? cellSize / 2 : cellGrowth[i]), Camera.cameraY
							+ cellSize / 2 + i * cellSize
							- (cellGrowth[i] > cellSize / 2 ? cellSize / 2 : cellGrowth[i]),
							cellGrowth[i] * 2 > cellSize ? cellSize : cellGrowth[i] * 2,
							cellGrowth[i] * 2 > cellSize ? cellSize : cellGrowth[i] * 2,
							true, 20, 0, 500);
				}

			}

		} else {
			for (int i = 0; i < gridRows; i++) {
				cellGrowth[i] = 0;
			}
			if (GameMain.gameState > 12) {
				setScreen((byte) 18);
				Camera.moveTo(0, 0);
			} else if (resultShown) {
				setScreen((byte) 24);
				Camera.moveTo(0, 0);
			} else if (backToModeMenu) {
				Camera.moveTo(0, 0);
				setScreen((byte) 29);
			} else if (choosingAway) {
				setScreen((byte) 22);
				Camera.moveTo(0, 0);
			} else {
				setScreen((byte) 23);
				Camera.moveTo(0, 0);
				awaySelect++;
			}
		}
		tempCounter++;
		cellGrowth[0]++;
		// each row starts growing once the row above has grown past the delay
		for (int i1 = 0; i1 < cellGrowth.length - 1; i1++) {
			if (cellGrowth[i1] > cellDelay) {
				cellGrowth[i1 + 1]++;
			}

		}

	}

	/**
	 * Screen 14 opening wipe: for ten paints it queues four 300 x 300 pieces of kind 2 centred on
	 * the screen, the two arguments after the size being 90 * k and (10 - tempCounter) * 9, so
	 * each piece spans 90 at tick 0 and 9 at tick 9. At tick 10 the game screen 7 opens with
	 * music.
	 */
	private void drawIntroAnim(Graphics graphics) {

		if (tempCounter < 10) {
			for (int k = 0; k < 4; k++) {
				Draw.drawSprite((byte) 2, Camera.cameraX - 150
						+ (SCREEN_WIDTH >> 1), Camera.cameraY - 150 + (SCREEN_HEIGHT >> 1), 300,
						300, 90 * k, (10 - tempCounter) * 9, true, 20, 0,
						3000);
			}
		} else {
			setScreen((byte) 7);
			playMusic();
		}
		tempCounter++;
	}

	private static final String[] aboutLines = { "\u793a\u4f8b\u516c\u53f8\u4ee3\u7406\u53d1\u884c",
			"\u53d1\u884c\u5546\u7f51\u7ad9\uff1a", "http://publisher.example",
			"\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000", "\u5ba2\u670d\u90ae\u7bb1\uff1a",
			"support@publisher.example", "\u5f00\u53d1:\u793a\u4f8b\u5de5\u4f5c\u5ba4", "www.developer.example" };

	/**
	 * Screen 6: a title and each aboutLines entry centred, 20 px apart from y + 40.
	 */
	private void drawAbout(Graphics g, int x, int y) {
		Draw.drawText((byte) 4, "\u5173      \u4e8e",
				(SCREEN_WIDTH >> 1) + x, y + 20, Graphics.TOP
				| Graphics.HCENTER, 0xffffff, 1);
		g.setFont(smallFont);
		for (int i2 = 0; i2 < aboutLines.length; i2++) {
			Draw.drawText((byte) 4, aboutLines[i2],
					(SCREEN_WIDTH >> 1) + x, y + 40 + i2 * 20, Graphics.TOP
					| Graphics.HCENTER, 0xffffff, 1);
		}
	}

	private int pageCount;

	/**
	 * Help pages on screen 5 with tempCounter as the page: six lines per page and pageCount =
	 * (length - 1) / 6 + 1, so the 42 lines here make 7 pages. A counter outside 0 to pageCount -
	 * 1 is folded back by modulo, and each arrow shows only where a neighbouring page exists;
	 * keyPressed reads the pageCount computed by the last paint.
	 */
	private void drawHelp(Graphics g) {
		String[] help = { "", "\u6e38\u620f\u63cf\u8ff0", "\u591a\u79cd\u9053\u5177\u53ca\u4eba\u7269\u5f62\u8c61",
				"\u53ef\u4f9b\u9009\u62e9,\u5408\u7406\u4f7f\u7528",
				"\u9053\u5177\u662f\u8d62\u5f97\u80dc\u5229\u5f97\u5173\u952e", "\u6309\u952e\u8bf4\u660e",
				"\u6570\u5b57\u952e4\u548c\u65b9\u5411\u952e\u5de6:", "\u5411\u5de6\u79fb\u52a8",
				"\u6570\u5b57\u952e6\u548c\u65b9\u5411\u952e\u53f3:", "\u5411\u53f3\u79fb\u52a8",
				"\u6570\u5b572\u548c\u65b9\u5411\u952e\u4e0a:", "\u5411\u4e0a\u79fb\u52a8",
				"\u6570\u5b578\u548c\u65b9\u5411\u952e\u4e0b:", "\u5411\u4e0b\u79fb\u52a8",
				"\u6570\u5b57\u952e5\u548c\u4e2d\u95f4\u952e:", "\u653b\u51fb/\u6295\u7bee",
				"\u6570\u5b57\u952e1\uff1a\u6362\u4eba/\u4f20\u7403", "\u6570\u5b57\u952e3\uff1a\u539f\u5730\u8df3",
				"\u6301\u7403\u7ad9\u7acb\u6c14\u69fd\u4f1a\u81ea", "\u52a8\u957f,\u5230\u4e0d\u540c\u957f\u5ea6",
				"\u4f1a\u653e\u4e0d\u540c\u7684\u6280\u80fd", "\u6c14\u69fd\u5230\u7eff\u8272\u65f6\u662f",
				"\u666e\u901a\u6295\u7bee,\u6c14\u69fd\u5230\u9ec4", "\u8272\u65f6\u662f\u704c\u7bee,",
				"\u6c14\u69fd\u5230\u7ea2\u8272\u65f6", "\u662f\u6295\u4e0a\u5c42\u7bee\u7b50",
				"\u6c14\u69fd\u95ea\u70c1\u65f6\u662f\u5fc5\u6740", "\u6295\u7bee,",
				"\u63090\u53f7\u952e\u6253\u5f00\u9009\u62e9", "\u9053\u5177\u83dc\u5355",
				"\u63099\u53f7\u952e\u4f7f\u7528\u9053\u5177", "\u5a31\u4e50\u5c0f\u6e38\u620f\u8bf4\u660e",
				"\u7bad\u5934\u4ece\u5de6\u5411\u53f3\u6309", "\u5f53\u7bad\u5934\u5168\u90e8\u6b63\u786e\u540e,",
				"\u6309\u6570\u5b57\u952e5\u6216\u4e2d\u95f4\u952e", "\u8f6c\u7403\u5c0f\u6e38\u620f\u8bf4\u660e",
				"\u6309\u5b9a\u65b9\u5411\u952e\u63a7\u5236\u6307\u9488", "\u4fdd\u6301\u7403\u7684\u5e73\u8861",
				"\u6295\u7bee\u5c0f\u6e38\u620f\u8bf4\u660e", "\u5f53\u79fb\u52a8\u5c0f\u7403\u4f4d\u4e8e",
				"\u4e2d\u95f4\u65f6\u6295\u7bee\u7684", "\u547d\u4e2d\u7387\u6700\u5927" };
		pageCount = (help.length - 1) / 6 + 1;
		if (tempCounter >= pageCount || tempCounter < 0) {
			tempCounter = (tempCounter + pageCount) % pageCount;
		}
		int p = tempCounter * 6;
		g.setFont(smallFont);
		Draw.drawText((byte) 4, "\u6e38\u620f\u5e2e\u52a9", 89 + Camera.cameraX,
				20 + Camera.cameraY, Graphics.TOP | Graphics.HCENTER,
				15790335, 111);
		for (int i2 = 0; i2 < 6; i2++) {
			if (p + i2 >= help.length) {
				break;
			}
			Draw.drawText((byte) 4, help[p + i2], Camera.cameraX + 88,
					55 + i2 * 20 + Camera.cameraY, Graphics.TOP
							| Graphics.HCENTER, 15790335, 111);
		}

		if (tempCounter != 0) {
			Draw.drawText((byte) 4, "<<", 87 + Camera.cameraX,
					174 + Camera.cameraY,
					Graphics.TOP | Graphics.RIGHT, 15790335, 111);
		}
		if (tempCounter != pageCount - 1) {
			Draw.drawText((byte) 4, ">>", 89 + Camera.cameraX,
					174 + Camera.cameraY,
					Graphics.TOP | Graphics.LEFT, 15790335, 111);
		}
	}

	/**
	 * Screen 4: two options at y 80 and 100 and a cursor at 83 + 20 * tempCounter, tempCounter 0
	 * or 1 being the option keyPressed applies.
	 */
	private void drawSoundSetting(int cameraX, int cameraY, Graphics graphics) {
		Draw.drawText((byte) 4, "\u58f0\u97f3\u8bbe\u7f6e",
				89 + cameraX, cameraY + 30,
				Graphics.TOP | Graphics.HCENTER, 15790335, 1);
		Draw.drawText(graphics, "\u58f0\u97f3\u5f00", cameraX
				+ (SCREEN_WIDTH >> 1), cameraY + 80, Graphics.TOP
				| Graphics.HCENTER, 15790335);
		Draw.drawText(graphics, "\u58f0\u97f3\u5173", cameraX
				+ (SCREEN_WIDTH >> 1), cameraY + 100, Graphics.TOP
				| Graphics.HCENTER, 15790335);
		Draw.drawSprite(23, 30 + cameraX, 83 + 20 * tempCounter + cameraY, 20,
				(byte) 1, 10);
	}

	/**
	 * Set by screens 4 and 11. playTrack and playMusic do nothing while it is true.
	 */
	boolean muted = false;

	/**
	 * Does nothing while muted; otherwise stops the current track before starting this one.
	 */
	public void playTrack(int track) {
		if (muted) {
			return;
		}
		SoundPlayer.stop();
		SoundPlayer.play(track);
	}

	/**
	 * Picks the track from GameMain.gameState: 0 and 1 play track 1, 2 and 3 their own number, and
	 * anything else gameState % 4, so 6 plays 2 and 4 plays 0.
	 */
	public void playMusic() {
		if (muted) {
			return;
		}
		SoundPlayer.stop();
		switch (GameMain.gameState) {
		case 0:
		case 1:
			SoundPlayer.play(1);
			break;

		case 2:
			SoundPlayer.play(2);
			break;

		case 3:
			SoundPlayer.play(3);
			break;

		default:
			SoundPlayer.play(GameMain.gameState % 4);
			break;
		}
	}

	/**
	 * Only the leading run of 1s in unlockFlags counts, clamped to 2 .. options.length. An index
	 * below 0 wraps to the last unlocked index, one past it wraps to 0, and anything else is
	 * returned as is. options supplies only the length.
	 */
	public int wrapIndex(int index, byte options[][]) {
		int result = index;
		int unlocked = 0;
		for (int i2 = 0; i2 < unlockFlags.length && unlockFlags[i2] == 1; i2++) {
			unlocked++;
		}

		if (unlocked < 2) {
			unlocked = 2;
		} else if (unlocked > options.length) {
			unlocked = options.length;
		}
		// With three leading unlocked teams, -1 becomes 2 and 3 becomes 0.
		if (index < 0) {
			result = unlocked - 1;
		}
		if (index > unlocked - 1) {
			result = 0;
		}
		return result;
	}

	/**
	 * Routes a key by screenId. Most branches only move a cursor, set a flag or switch screens;
	 * choices on menu screens reach the next paint through actionPressed.
	 */
	public void keyPressed(int keyCode) {
		switch (screenId) {
		// Any key advances the splash chain toward the sound prompt.
		case -3:
			setScreen((byte) -2);
			break;

		case -2:
			setScreen((byte) -1);
			break;

		case -1:
			setScreen((byte) 11);
			break;

		case 0:
			switch (keyCode) {
			case KEY_NUM5:
				setScreen((byte) 2);
				actionPressed = false;
				break;
			default:
				break;
			}
			break;

		case 2:
			// Keys are ignored during a slide; fire counts only once tempCounter passes 5 and
			// restarts it, so a press right after arriving, or a quick repeat, is dropped.
			if (moving) {
				return;
			}
			switch (keyCode) {
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				if (tempCounter > 5) {
					tempCounter = 0;
					actionPressed = true;
				}
				break;

			// Down moves menuSelect backward and up forward, both wrapping over the seven entries,
			// and each starts a five-step slide; subIndex follows when the slide ends.
			case KEY_DOWN:
			case KEY_NUM8:
				if (menuSelect > 0) {
					menuSelect--;
				} else {
					menuSelect = mainMenuItems.length - 1;
				}
				resetMarquee();
				moving = true;
				slideStep = 1;
				slideDirection = -1;
				break;

			case KEY_UP:
			case KEY_NUM2:
				resetMarquee();
				if (menuSelect < mainMenuItems.length - 1) {
					menuSelect++;
				} else {
					menuSelect = 0;
				}
				moving = true;
				slideStep = 1;
				slideDirection = 1;
				break;

			default:
				break;
			}
			break;

		case 3:
			if (moving) {
				return;
			}
			switch (keyCode) {
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				// Same carousel handling as screen 2, with six entries (0 to 5) and a gate of 6.
				if (tempCounter > 6) {
					tempCounter = 0;
					actionPressed = true;
				}
				break;

			case KEY_DOWN:
			case KEY_NUM8:
				if (menuSelect > 0) {
					menuSelect--;
				} else {
					menuSelect = 5;
				}
				resetMarquee();
				moving = true;
				slideStep = 1;
				slideDirection = -1;
				break;

			case KEY_UP:
			case KEY_NUM2:
				resetMarquee();
				if (menuSelect < 5) {
					menuSelect++;
				} else {
					menuSelect = 0;
				}
				moving = true;
				slideStep = 1;
				slideDirection = 1;
				break;

			default:
				break;
			}
			break;

		case 4:
			switch (keyCode) {
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				// tempCounter is the highlighted option, 0 for sound on and 1 for off; title music
				// resumes only when going back to the main menu.
				switch (tempCounter) {
				case 0:
					muted = false;
					break;

				case 1:
					muted = true;
					break;

				default:
					break;
				}
				if (lastScreen == 2) {
					playTrack(0);
				}
				setScreen(lastScreen);
				break;

			case KEY_DOWN:
			case KEY_NUM8:
				if (tempCounter < 1) {
					tempCounter++;
					break;
				}
				tempCounter = 0;
				break;

			case KEY_UP:
			case KEY_NUM2:
				if (tempCounter > 0) {
					tempCounter--;
					break;
				}
				tempCounter = 1;
				break;

			default:
				break;
			}
			break;

		case 5:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				tempCounter = 0;
				setScreen(lastScreen);
				break;

			case KEY_RIGHT:
			case KEY_NUM6:
				// Pages stay within 0 to pageCount - 1, the count drawHelp last computed.
				if (tempCounter < pageCount - 1) {
					tempCounter++;
				}
				break;

			case KEY_LEFT:
			case KEY_NUM4:
				if (tempCounter > 0) {
					tempCounter--;
				}
				break;

			default:
				break;
			}
			break;

		case 6:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
			case KEY_SOFT_LEFT:
			case KEY_NUM5:
				setScreen(lastScreen);
				break;

			default:
				break;
			}
			break;

		case 7:
			// The game sees every key first; soft-right then opens the in-game menu unless the
			// match has ended, and soft-left pauses.
			game.onKey(keyCode);
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				if (!GameMain.basketGame.isGameEnded()) {
					SoundPlayer.stop();
					setScreen((byte) 3);
				}
				break;

			case KEY_SOFT_LEFT:
				setScreen((byte) 9);
				SoundPlayer.stop();
				break;

			default:
				break;
			}
			break;

		case 8:
			switch (keyCode) {
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				// tempCounter is the pause entry: 0 goes to the loading screen 1, 1 to the main
				// menu and 2 to the exit screen; up and down wrap it over 0 to 2.
				switch (tempCounter) {
				case 0:
					setScreen((byte) 1);
					break;

				case 1:
					setScreen((byte) 2);
					break;

				case 2:
					setScreen((byte) 19);
					break;

				default:
					break;
				}
				break;

			case KEY_DOWN:
				tempCounter = tempCounter + 1 >= 3 ? 0 : tempCounter + 1;
				break;

			case KEY_UP:
				tempCounter = tempCounter - 1 <= -1 ? 2 : tempCounter - 1;
				break;

			default:
				break;
			}
			break;

		case 9:
			switch (keyCode) {
			case KEY_SOFT_LEFT:
				setScreen((byte) 7);
				playMusic();
				break;

			default:
				break;
			}
			break;

		case 10:
			switch (keyCode) {
			case KEY_FIRE:
			case KEY_NUM5:
				advancePressed = true;
				break;

			default:
				break;
			}
			break;

		case 11:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				// Soft-right chooses silence and soft-left sound; both let drawSoundPrompt move
				// on.
				muted = true;
				actionPressed = true;
				break;

			case KEY_SOFT_LEFT:
				muted = false;
				actionPressed = true;
				break;

			default:
				break;
			}
			break;

		case 22:
			// Two phases on one screen: the first fire switches from choosing the home team to the
			// away team, starting one past home, and a second fire opens the versus screen;
			// soft-right steps back a phase or leaves. Arrows wrap through the unlocked teams, and
			// the away choice skips the home team once.
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				if (choosingAway) {
					choosingAway = false;
					break;
				}
				setScreen((byte) 29);
				break;

			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				if (!choosingAway) {
					choosingAway = true;
					awaySelect = homeSelect + 1;
					awaySelect = wrapIndex(awaySelect, frameRects);
					break;
				}
				setScreen((byte) 23);
				break;

			case KEY_RIGHT:
			case KEY_NUM6:
				rightPressed = true;
				if (choosingAway) {
					awaySelect++;
					awaySelect = wrapIndex(awaySelect, frameRects);
					// One extra step skips the home team: with two unlocked teams and home 0, away
					// 1 + 1 wraps to 0 and the skip lands back on 1.
					if (awaySelect == homeSelect) {
						awaySelect++;
						awaySelect = wrapIndex(awaySelect, frameRects);
					}
					break;
				}
				homeSelect++;
				homeSelect = wrapIndex(homeSelect, frameRects);
				break;

			case KEY_LEFT:
			case KEY_NUM4:
				leftPressed = true;
				if (choosingAway) {
					awaySelect--;
					awaySelect = wrapIndex(awaySelect, frameRects);
					if (awaySelect == homeSelect) {
						awaySelect--;
						awaySelect = wrapIndex(awaySelect, frameRects);
					}
					break;
				}
				homeSelect--;
				homeSelect = wrapIndex(homeSelect, frameRects);
				break;

			default:
				break;
			}
			break;

		case 24:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScreen((byte) 29);
				resetMarquee();
				break;

			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				actionPressed = true;
				resetMarquee();
				break;

			case KEY_DOWN:
			case KEY_NUM8:
				if (powerUpIndex > 4) {
					powerUpIndex = 0;
				} else {
					powerUpIndex++;
				}
				resetMarquee();
				break;

			case KEY_UP:
			case KEY_NUM2:
				if (powerUpIndex < 1) {
					powerUpIndex = 5;
				} else {
					powerUpIndex--;
				}
				resetMarquee();
				break;

			default:
				break;
			}
			break;

		case 27:
			// Home character editor: row 0 (subIndex 0) cycles the character 0 to 6 and renames
			// the player, and rows 1 to 4 cycle colIndex[subIndex - 1] through 0 to 6; up and down
			// wrap over the five rows.
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScreen((byte) 2);
				break;

			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				subIndex = 0;
				// Confirms the home character, then steps playerIndex back one so the away editor
				// opens on a different character.
				homeChoice = playerIndex;
				setScreen((byte) 28);
				playerIndex = playerIndex - 1 < 0 ? 6 : playerIndex - 1;
				break;

			case KEY_RIGHT:
			case KEY_NUM6:
				if (subIndex > 0) {
					if (BasketGame.players[0].colIndex[subIndex - 1] < 6) {
						BasketGame.players[0].colIndex[subIndex - 1]++;
					} else {
						BasketGame.players[0].colIndex[subIndex - 1] = 0;
					}
				} else {
					playerIndex = playerIndex + 1 > 6 ? 0 : playerIndex + 1;
					BasketGame.players[0].name = names[playerIndex];
					resetMarquee();
				}
				rightPressed = true;
				break;

			case KEY_LEFT:
			case KEY_NUM4:
				if (subIndex > 0) {
					if (BasketGame.players[0].colIndex[subIndex - 1] > 0) {
						BasketGame.players[0].colIndex[subIndex - 1]--;
					} else {
						BasketGame.players[0].colIndex[subIndex - 1] = 6;
					}
				} else {
					playerIndex = playerIndex - 1 < 0 ? 6 : playerIndex - 1;
					BasketGame.players[0].name = names[playerIndex];
					resetMarquee();
				}
				leftPressed = true;
				break;

			case KEY_DOWN:
			case KEY_NUM8:
				if (subIndex < 4) {
					subIndex++;
					break;
				}
				subIndex = 0;
				break;

			case KEY_UP:
			case KEY_NUM2:
				if (subIndex > 0) {
					subIndex--;
					break;
				}
				subIndex = 4;
				break;

			default:
				break;
			}
			break;

		case 28:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScreen((byte) 27);
				break;

			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				subIndex = 0;
				awayChoice = playerIndex;
				setScreen((byte) 29);
				// Confirming the away side copies both players' four colIndex values into
				// savedStats, which applyTeamStats restores and saveGame stores.
				for (int i2 = 0; i2 < 4; i2++) {
					savedStats[0][i2] = BasketGame.players[0].colIndex[i2];
					savedStats[1][i2] = BasketGame.players[1].colIndex[i2];
				}
				break;

			case KEY_RIGHT:
			case KEY_NUM6:
				if (subIndex > 0) {
					if (BasketGame.players[1].colIndex[subIndex - 1] < 6) {
						BasketGame.players[1].colIndex[subIndex - 1]++;
					} else {
						BasketGame.players[1].colIndex[subIndex - 1] = 0;
					}
				} else {
					playerIndex = playerIndex + 1 > 6 ? 0 : playerIndex + 1;
					// the away player may not pick the home player's character
					if (playerIndex == homeChoice) {
						playerIndex = playerIndex + 1 > 6 ? 0 : playerIndex + 1;
					}
					BasketGame.players[1].name = names[playerIndex];
					resetMarquee();
				}
				rightPressed = true;
				break;

			case KEY_LEFT:
			case KEY_NUM4:
				if (subIndex > 0) {
					if (BasketGame.players[1].colIndex[subIndex - 1] > 0) {
						BasketGame.players[1].colIndex[subIndex - 1]--;
					} else {
						BasketGame.players[1].colIndex[subIndex - 1] = 6;
					}
				} else {
					playerIndex = playerIndex - 1 < 0 ? 6 : playerIndex - 1;
					if (playerIndex == homeChoice) {
						playerIndex = playerIndex - 1 < 0 ? 6 : playerIndex - 1;
					}
					BasketGame.players[1].name = names[playerIndex];
					resetMarquee();
				}
				leftPressed = true;
				break;

			case KEY_DOWN:
			case KEY_NUM8:
				if (subIndex < 4) {
					subIndex++;
					break;
				}
				subIndex = 0;
				break;

			case KEY_UP:
			case KEY_NUM2:
				if (subIndex > 0) {
					subIndex--;
					break;
				}
				subIndex = 4;
				break;

			default:
				break;
			}
			break;

		case 29:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScreen((byte) 2);
				break;

			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				actionPressed = true;
				break;

			case KEY_RIGHT:
			case KEY_NUM6:
				// Left and right wrap subIndex over the five modes 0 to 4 and restart the marquee.
				if (subIndex < 4) {
					subIndex++;
				} else {
					subIndex = 0;
				}
				rightPressed = true;
				resetMarquee();
				break;

			case KEY_LEFT:
			case KEY_NUM4:
				resetMarquee();
				if (subIndex > 0) {
					subIndex--;
				} else {
					subIndex = 4;
				}
				leftPressed = true;
				break;

			default:
				break;
			}
			break;

		case 30:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				setScreen((byte) 29);
				break;

			case KEY_RIGHT:
			case KEY_NUM6:
				// Left and right both toggle between player 0 and player 1.
				if (subIndex == 0) {
					subIndex = 1;
				} else {
					subIndex = 0;
				}
				rightPressed = true;
				break;

			case KEY_LEFT:
			case KEY_NUM4:
				if (subIndex == 1) {
					subIndex = 0;
				} else {
					subIndex = 1;
				}
				leftPressed = true;
				break;

			default:
				break;
			}
			break;

		case 31:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScreen((byte) 29);
				subIndex = 0;
				break;

			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				// An item priced 1 goes to the purchase screen with pendingItem = subIndex - 5.
				// Otherwise the price comes out of money: slots 0 to 8 add one to stock and slot 9
				// rolls 50%, one outcome adding 200 back; short of money shows group 21. Each path
				// shows a message that returns to the shop.
				if (itemPrices[subIndex] == 1) {
					pendingItem = (byte) (subIndex - 5);
					setScreen((byte) 35);
					break;
				}
				if (game.money >= itemPrices[subIndex]) {
					game.money -= itemPrices[subIndex];
					if (subIndex < 9) {
						itemQuantities[subIndex]++;
						setMessageGroup(20);
					} else {
						// lottery ticket
						if (BasketGame.rollPercent(50)) {
							setMessageGroup(25);
						} else {
							setMessageGroup(26);
							game.money += 200;
						}
					}
					setScreen((byte) 10);
					break;
				}
				setMessageGroup(21);
				setScreen((byte) 10);
				break;

			case KEY_RIGHT:
			case KEY_NUM6:
				// The grid is two rows of five: right and left step through 0 to 9 without
				// wrapping, and down and up move by 5 between the rows.
				if (subIndex < 9) {
					subIndex++;
					resetMarquee();
				}
				break;

			case KEY_LEFT:
			case KEY_NUM4:
				if (subIndex > 0) {
					subIndex--;
					resetMarquee();
				}
				break;

			case KEY_DOWN:
			case KEY_NUM8:
				if (subIndex < 5) {
					subIndex += 5;
					resetMarquee();
				}
				break;

			case KEY_UP:
			case KEY_NUM2:
				if (subIndex > 4) {
					subIndex -= 5;
					resetMarquee();
				}
				break;

			default:
				break;
			}
			break;

		case 32:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScreen((byte) 7);
				subIndex = 0;
				break;

			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM0:
			case KEY_NUM5:
				// Fire records the chosen item in lastSelected before returning to the game;
				// soft-right returns without changing it.
				lastSelected = subIndex;
				setScreen((byte) 7);
				break;

			case KEY_RIGHT:
			case KEY_NUM6:
				if (subIndex < 9) {
					subIndex++;
					resetMarquee();
				}
				break;

			case KEY_LEFT:
			case KEY_NUM4:
				if (subIndex > 0) {
					subIndex--;
					resetMarquee();
				}
				break;

			case KEY_DOWN:
			case KEY_NUM8:
				if (subIndex < 5) {
					subIndex += 5;
					resetMarquee();
				}
				break;

			case KEY_UP:
			case KEY_NUM2:
				if (subIndex > 4) {
					subIndex -= 5;
					resetMarquee();
				}
				break;

			default:
				break;
			}
			break;

		case 33:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				// Leaving the tutorial resets sceneStep so it restarts from step 0 next time.
				setScreen(STATE_2);
				sceneStep = 0;
				break;

			default:
				break;
			}
			break;

		case 34:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScreen(STATE_2);
				break;

			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				GameMIDlet.player.openGame(subIndex + 1);
				break;

			case KEY_RIGHT:
				if (subIndex < 5) {
					subIndex++;
				} else {
					subIndex = 0;
				}
				rightPressed = true;
				break;

			case KEY_LEFT:
				if (subIndex > 0) {
					subIndex--;
				} else {
					subIndex = 5;
				}
				leftPressed = true;
				break;

			default:
				break;
			}
			break;

		case 35:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				// While a purchase is pending soft-right does nothing; fire passes pendingItem to
				// GameMIDlet.player.buy and starts the wait drawItemDetail shows.
				if (!purchasePending) {
					returnToMenu();
				}
				break;

			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				GameMIDlet.player.buy(pendingItem);
				purchasePending = true;
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only the game screen forwards key releases, to the game.
	 */
	public void keyReleased(int keyCode) {
		if (screenId == 7) {
			game.releaseKey();
		}
	}

	/**
	 * Sorts the queue by depth, paints every entry in that order and empties the queue, so each
	 * paint starts with nothing queued.
	 */
	private void flushSprites(Graphics graphics) {
		sortSprites();
		for (int i = 0; i < Draw.spriteCount; i++) {
			Draw.drawSpriteEntry(graphics, Draw.spriteOrder[i]);
		}
		Draw.spriteCount = 0;
	}

	// insertion sort of the queued sprites by depth
	private void sortSprites() {
		for (int i = 1; i < Draw.spriteCount; i++) {
			// An entry moves only past strictly deeper ones, so sprites of equal depth keep queue
			// order and a later one paints on top.
			if (Draw.spriteDepth[Draw.spriteOrder[i]] < Draw.spriteDepth[Draw.spriteOrder[i - 1]]) {
				int k = Draw.spriteOrder[i];
				int l = i - 1;
				do {
					Draw.spriteOrder[l + 1] = Draw.spriteOrder[l];
				} while (--l >= 0
						&& Draw.spriteDepth[k] < Draw.spriteDepth[Draw.spriteOrder[l]]);
				Draw.spriteOrder[l + 1] = k;
			}
		}

	}

	/**
	 * Returning to a paused game goes through screen 7 with wasPaused set, so paint runs one game
	 * frame and then shows the paused text until soft-left resumes.
	 */
	public void showNotify() {
		if (screenId == 9) {
			setScreen((byte) 7);
			wasPaused = true;
			repaint();
		}
	}

	/**
	 * Set by showNotify and cleared by paint on screen 9.
	 */
	boolean wasPaused = false;

	/**
	 * Leaving the foreground during play stops the music and switches to the paused screen 9.
	 */
	public void hideNotify() {
		if (screenId == 7) {
			SoundPlayer.stop();
			setScreen((byte) 9);
		}
	}

	/**
	 * Builds a w x h image of colour 0xFF00FF whose alpha is 255 divided by transparency, so 2
	 * gives alpha 127 and 1 stays opaque; transparency 0 throws ArithmeticException. The int array
	 * holds w * h pixels at four bytes each.
	 */
	public static Image createTransparentImage(int w, int h, int transparency) {
		int c = 0xffff00ff;
		int[] data = new int[w * h];
		for (int k = 0; k < data.length; k++) {
			data[k] = c;
			data[k] = (data[k] >>> 24) / transparency << 24 | data[k]
					& 0xffffff;
		}
		return Image.createRGBImage(data, w, h, true);
	}

	/**
	 * Opening scene on screen 0, scripted by tempCounter like drawStage but without a loop. The
	 * camera sits at the bottom-right of the map while the athlete, and from tick 150 the rival,
	 * act at set ticks. From tick 331 a title image drops 20 px per tick to rest at y 60, and from
	 * tick 336 the athlete slides in 30 px per tick, then loops three frames at x + 160. Only key
	 * 5, handled in keyPressed, leaves the scene.
	 */
	public void drawCutscene(Graphics graphics) {
		Athlete athlete = game.player;
		Athlete rival = game.opponent;
		switch (tempCounter) {
		case 0:
			Camera.moveTo(Camera.mapWidth - SCREEN_WIDTH, Camera.mapHeight
					- SCREEN_HEIGHT);
			break;
		case 1:
			Camera.moveTo(Camera.mapWidth - SCREEN_WIDTH, Camera.mapHeight
					- SCREEN_HEIGHT);
			athlete.setKind((byte) 3);
			athlete.setState((byte) 20);
			athlete.speed = 2;
			athlete.done = true;
			athlete.posX = Camera.cameraX;
			athlete.posY = 185;
			athlete.defense = 4;
			game.ball.visible = false;
			break;
		case 20:
			game.player.setState((byte) 19);
			break;
		case 25:
			game.player.setState((byte) 21);
			athlete.shooting = 0;
			athlete.agility = 0;
			athlete.strength = 0;
			break;
		case 50:
			athlete.done = true;
			game.player.setState((byte) 21);
			break;
		case 75:
			athlete.done = true;
			game.player.setState((byte) 21);
			break;
		case 110:
			game.player.setState((byte) 13);
			break;
		case 150:
			rival.setKind((byte) 3);
			rival.setState((byte) 28);
			rival.speed = 2;
			rival.done = true;
			rival.posX = Camera.cameraX;
			rival.posY = 185;
			rival.defense = 4;
			game.ball.visible = false;
			rival.fatigue = 12;
			break;
		case 156:
			rival.defense = 0;
			break;
		case 162:
			rival.done = true;
			rival.setState((byte) 21);
			athlete.shooting = 0;
			athlete.agility = 100;
			athlete.strength = 100;
			break;
		case 197:
			rival.done = true;
			rival.setState((byte) 21);
			break;
		case 212:
			rival.done = true;
			rival.setState((byte) 21);
			break;
		case 240:
			rival.setState((byte) 34);
			rival.fatigue = 30;
			break;
		case 290:
			rival.setState(STATE_14);
			break;
		case 300:
			athlete.autoPlay = false;
			GameMain.sprites.removeAllElements();
			game.spawnParticles(rival.posX, rival.posY, 9, 0, 0);
			athlete.setState((byte) 30);
			athlete.fatigue = 10;
			break;
		case 310:
			GameMain.sprites.removeAllElements();
			rival.setState((byte) 26);
			rival.spin = true;
			rival.flag = false;
			break;
		case 320:
			athlete.setState((byte) 14);
			game.ball.visible = false;
			break;
		case 321:
			rival.posX = -100;
			break;

		}
		if (tempCounter > 330) {
			if (tempCounter < 333) {
				Draw.drawSprite(63, Camera.cameraX + 88, Camera.cameraY
						+ (tempCounter - 330) * 20, 3, (byte) 0, 500);
			} else {
				Draw.drawSprite(63, Camera.cameraX + 88, Camera.cameraY
						+ 110 - 50, 3, (byte) 0, 500);
			}
		}

		if (tempCounter > 335) {
			if (tempCounter < 340) {
				athlete.drawAt(Camera.cameraX + (tempCounter - 335) * 30,
						Camera.cameraY + 50, 0, 1000);
			} else {
				athlete.drawAt(Camera.cameraX + 160, Camera.cameraY + 50,
						tempCounter % 3, 1000);
			}

		}
		athlete.refresh();
		rival.refresh();
		game.ball.refresh();
		athlete.move();
		game.ball.animate();
		rival.move();
		// Clears to black while either athlete's fatigue is above 0.
		if (athlete.fatigue > 0 || rival.fatigue > 0) {
			fillBackground(graphics, 0);
		}
		game.renderScene(graphics);
		game.camera.snapView(-10, 103 + 83);
		tempCounter++;
		Draw.drawText((byte) 4, "\u63095\u53f7\u952e\u7ee7\u7eed",
				Camera.cameraX + 88, Camera.cameraY + SCREEN_HEIGHT - 20,
				17, 16711935, 999);
		game.advance();
		GameMain.frame++;
	}

	/**
	 * Character cursor 0 to 6 on screens 27 and 28; it also picks the tip text and name strip
	 * drawMatchInfo shows.
	 */
	int playerIndex;
	RecordStore recordStore;
	/**
	 * Set by new game and load. Until then exit from the main menu leaves the saved game as it is.
	 */
	boolean gameStarted = false;
	/**
	 * One row per character index 0 to 6, in the order setupTeams reads them: strength, shooting,
	 * chargeDelay, defense, agility.
	 */
	byte[][] teamStats = { { 30, 20, 20, 5, 10 }, { 30, 10, 20, 4, 50 }, { 60, 30, 20, 3, 40 },
			{ 30, 30, 20, 4, 20 }, { 30, 20, 20, 4, 10 }, { 50, 20, 15, 3, 30 }, { 40, 20, 20, 4, 30 } };

	/**
	 * Deletes the whole store "kbz", printing the stack trace when it does not exist.
	 */
	public void deleteRecord() {
		try {
			RecordStore.deleteRecordStore("kbz");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the store, creating it when missing; on failure recordStore keeps its previous value.
	 */
	private void openRecord() {
		try {
			recordStore = RecordStore.openRecordStore("kbz", true);
		} catch (Exception rse) {
			rse.printStackTrace();
		}
	}

	/**
	 * Rewrites the save as a single record: deleting and recreating the store makes it record 1,
	 * the id loadGame reads. Fields go in fixed order: both savedStats rows, both statsGrid rows,
	 * money, homeChoice and awayChoice as shorts, unlockFlags, meterRate as one byte,
	 * itemQuantities, and the two unlock flags as shorts. With the array sizes setupTeams creates
	 * that is 52 bytes, and loadGame must read the same order and sizes.
	 */
	public void saveGame() throws Exception {
		deleteRecord();
		openRecord();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.write(savedStats[0]);
		dos.write(savedStats[1]);
		dos.write(game.profile.statsGrid[0]);
		dos.write(game.profile.statsGrid[1]);
		// writeShort keeps only the low 16 bits, so money above 32767 reads back negative, 40000
		// as -25536.
		dos.writeShort(game.money);
		dos.writeShort(homeChoice);
		dos.writeShort(awayChoice);
		dos.write(unlockFlags);
		// write(int) stores only the low byte, matching the readByte in loadGame.
		dos.write(GameMain.basketGame.meterRate);
		dos.write(itemQuantities);
		dos.writeShort(networkUnlocked);
		dos.writeShort(shopUnlocked);
		byte[] record = baos.toByteArray();
		baos.close();
		dos.close();
		recordStore.addRecord(record, 0, record.length);
		recordStore.closeRecordStore();
	}

	/**
	 * Reads record 1 back into the existing arrays and fields in saveGame's order; read(byte[])
	 * fills each array to its current length, so those lengths must match the saved ones. Any
	 * exception closes the store and returns false, leaving the fields read so far changed, and
	 * gameStarted is set even when loading fails.
	 */
	public boolean loadGame() {
		gameStarted = true;
		openRecord();
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(1));
			DataInputStream dis = new DataInputStream(bis);
			dis.read(savedStats[0]);
			dis.read(savedStats[1]);
			dis.read(game.profile.statsGrid[0]);
			dis.read(game.profile.statsGrid[1]);
			game.money = dis.readShort();
			homeChoice = (byte) dis.readShort();
			awayChoice = (byte) dis.readShort();
			dis.read(unlockFlags);
			GameMain.basketGame.meterRate = dis.readByte();
			dis.read(itemQuantities);
			networkUnlocked = (byte) dis.readShort();
			shopUnlocked = (byte) dis.readShort();
			bis.close();
			dis.close();
			recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception ex) {
			}
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * New-game reset: copies both teamStats rows into the two players, then restores the starting
	 * state: awaySelect 1, fresh item stock, a 2 x 6 zero statsGrid, both choices 0, money 100 and
	 * meterRate 4. The parameters are read before homeChoice and awayChoice are zeroed.
	 */
	public void setupTeams(int home, int away) {
		gameStarted = true;
		BasketGame.players[0].strength = teamStats[home][0];
		BasketGame.players[0].shooting = teamStats[home][1];
		BasketGame.players[0].chargeDelay = teamStats[home][2];
		((TeamPlayer) BasketGame.players[0]).defense = teamStats[home][3];
		BasketGame.players[0].agility = teamStats[home][4];
		BasketGame.players[1].strength = teamStats[away][0];
		BasketGame.players[1].shooting = teamStats[away][1];
		BasketGame.players[1].chargeDelay = teamStats[away][2];
		((TeamPlayer) BasketGame.players[1]).defense = teamStats[away][3];
		BasketGame.players[1].agility = teamStats[away][4];
		awaySelect = 1;
		itemQuantities = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 };
		game.profile.statsGrid = new byte[][] { { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 } };
		homeChoice = 0;
		awayChoice = 0;
		game.money = 100;
		GameMain.basketGame.meterRate = 4;
	}

	/**
	 * Rebuilds both players' stats from their character's teamStats row plus statsGrid row 0 times
	 * a per-level step: column 3 adds 9 strength, 4 adds 5 shooting, 2 adds 3 chargeDelay, 0 adds
	 * 1 defense and 1 adds 8 agility, and reach becomes defense - 1. Character 2 with column 3 at
	 * 2 gets strength 60 + 18 = 78. The byte casts keep the low 8 bits, so a sum above 127 turns
	 * negative. Both players read row 0.
	 */
	public void applyTeamStats() {
		BasketGame.players[0].strength = (byte) (teamStats[homeChoice][0] + game.profile.statsGrid[0][3] * 9);
		BasketGame.players[0].shooting = (byte) (teamStats[homeChoice][1] + game.profile.statsGrid[0][4] * 5);
		BasketGame.players[0].chargeDelay = (byte) (teamStats[homeChoice][2] + game.profile.statsGrid[0][2] * 3);
		((TeamPlayer) BasketGame.players[0]).defense = (byte) (teamStats[homeChoice][3]
				+ game.profile.statsGrid[0][0] * 1);
		TeamPlayer home = BasketGame.players[0];
		home.reach = (byte) (((TeamPlayer) BasketGame.players[0]).defense - 1);
		BasketGame.players[0].agility = (byte) (teamStats[homeChoice][4] + game.profile.statsGrid[0][1] * 8);

		BasketGame.players[1].strength = (byte) (teamStats[awayChoice][0] + game.profile.statsGrid[0][3] * 9);
		BasketGame.players[1].shooting = (byte) (teamStats[awayChoice][1] + game.profile.statsGrid[0][4] * 5);
		BasketGame.players[1].chargeDelay = (byte) (teamStats[awayChoice][2] + game.profile.statsGrid[0][2] * 3);
		((TeamPlayer) BasketGame.players[1]).defense = (byte) (teamStats[awayChoice][3]
				+ game.profile.statsGrid[0][0] * 1);
		BasketGame.players[1].agility = (byte) (teamStats[awayChoice][4] + game.profile.statsGrid[0][1] * 8);
		TeamPlayer away = BasketGame.players[1];
		away.reach = (byte) (((TeamPlayer) BasketGame.players[1]).defense - 1);

		// restore customization
		for (int i = 0; i < BasketGame.players[0].colIndex.length; i++) {
			BasketGame.players[0].colIndex[i] = savedStats[0][i];
		}
		for (int i = 0; i < BasketGame.players[1].colIndex.length; i++) {
			BasketGame.players[1].colIndex[i] = savedStats[1][i];
		}
	}

	/**
	 * Character customisation per side, [0] home and [1] away, four colIndex values each; screen
	 * 28 fills it and saveGame stores it.
	 */
	public byte[][] savedStats = new byte[2][4];
	/**
	 * Paid-item index 0 to 7 that drawItemDetail, applyItemEffect and returnToMenu switch on; the
	 * shop sets subIndex - 5 and the mode menu sets 6.
	 */
	static byte pendingItem;

	/**
	 * Unlock flags saved as shorts: networkUnlocked 1 makes the mini-game entry re-apply saved
	 * stats, and shopUnlocked 1 opens exhibition team select directly.
	 */
	static byte networkUnlocked = 1;
	static byte shopUnlocked = 1;

	/**
	 * Grants paid item pendingItem: 0 to 3 add six uses to item slots 5 to 8, 4 adds 999 money, 5
	 * and 7 set networkUnlocked and 6 sets shopUnlocked; other values do nothing.
	 */
	public void applyItemEffect() {
		switch (pendingItem) {
		case 0:
			itemQuantities[5] += 6;
			break;
		case 1:
			itemQuantities[6] += 6;
			setMessageGroup(20);
			break;
		case 2:
			itemQuantities[7] += 6;
			break;
		case 3:
			itemQuantities[8] += 6;
			break;
		case 4:
			game.money += 999;
			break;
		case 5:
		case 7:
			networkUnlocked = 1;
			break;
		case 6:
			shopUnlocked = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Purchase screen 35: the lines for pendingItem, 20 px apart with their left edge at x 38, and
	 * a label over each soft key. While a purchase is pending it shows image 10 with a waiting
	 * text and counts tempCounter, and at 50 it leaves through returnToMenu and clears the pending
	 * flag.
	 */
	public void drawItemDetail(int i, int j) {
		String[][] itemInfo = {
				{ "\u9053\u5177:\u8d85\u4eba", "\u6536\u8d39:1\u5143",
				"\u8bf4\u660e:\u53ef\u4ee5\u4f7f\u75286\u6b21",
				"\u4f5c\u7528:\u53ec\u5524\u8d85\u4eba\u6254\u7269\u54c1",
				"\u7838\u4e2d\u654c\u4eba\u4f7f\u5176\u5904\u4e8e\u6df7\u4e71", "\u72b6\u6001" },
				{ "\u9053\u5177:\u653e\u7535", "\u6536\u8d39:1\u5143", "\u8bf4\u660e:\u53ef\u4ee5\u4f7f\u75286\u6b21",
				"\u4f5c\u7528:\u6d51\u8eab\u653e\u51fa\u5f3a\u70c8",
				"\u7684\u7535\u6d41,\u78b0\u5230\u8005\u7535\u6210", "\u9ab7\u9ac5" },
				{ "\u9053\u5177:\u7f8e\u5973\u56fe", "\u6536\u8d39:1\u5143",
				"\u8bf4\u660e:\u53ef\u4ee5\u4f7f\u75286\u6b21", "\u4f5c\u7528:\u53ec\u5524\u4e00\u4e2a\u7f8e\u5973",
				"\u52fe\u5f15\u654c\u4eba,\u4f7f\u5176\u4e0d\u80fd", "\u53d1\u5446" },
				{ "\u9053\u5177:\u8d85\u80fd\u836f\u6c34", "\u6536\u8d39:1\u5143",
				"\u8bf4\u660e:\u53ef\u4ee5\u4f7f\u75286\u6b21", "\u4f5c\u7528:\u5728\u4e00\u5b9a\u65f6\u95f4",
				"\u5185\u53ef\u4ee5\u65e0\u9650\u653e\u5fc5\u6740", "" },
				{ "\u9053\u5177:\u8d85\u80fd\u836f\u6c34", "\u6536\u8d39:1\u5143", "\u4f5c\u7528:\u5f97\u5230999\u70b9" },
				{ "\u5b58\u6863", "\u6536\u8d39:1\u5143", "\u4f5c\u7528:\u53ef\u4ee5\u5b58\u50a8",
				"\u4eba\u7269\u5c5e\u6027\u53ca\u6e38\u620f\u8fdb\u5ea6",
				"\u4f7f\u4f60\u514d\u53bb\u6b7b\u4ea1\u91cd\u65b0", "\u6e38\u620f\u7684\u56f0\u6270" },
				{ "\u53cb\u8c0a\u8d5b", "\u6536\u8d39:1\u5143", "\u4f5c\u7528:\u53ef\u4ee5\u9009\u62e9",
				"\u66f4\u591a\u7684\u7403\u961f\u6bd4\u8d5b" },
				{ "\u5b58\u6863", "\u6536\u8d39:1\u5143", "\u4f5c\u7528:\u53ef\u4ee5\u5b58\u50a8",
				"\u4eba\u7269\u5c5e\u6027\u53ca\u6e38\u620f\u8fdb\u5ea6",
				"\u4f7f\u4f60\u514d\u53bb\u6b7b\u4ea1\u91cd\u65b0", "\u6e38\u620f\u7684\u56f0\u6270" } };
		for (int i2 = 0; i2 < itemInfo[pendingItem].length; i2++) {
			Draw.drawText((byte) 4, itemInfo[pendingItem][i2],
				(SCREEN_WIDTH >> 1) + i - 50, j + 30
					+ i2 * 20, Graphics.LEFT | Graphics.TOP,
				0x00ffffff, 1000);
		}
		Draw.drawText((byte) 4, "\u8d2d\u4e70", i + 5, j
			+ (SCREEN_HEIGHT - 20), Graphics.LEFT
			| Graphics.TOP, 0x00ffffff, 1000);
		Draw.drawText((byte) 4, "\u653e\u5f03", i
			+ (SCREEN_WIDTH - 30), j + (SCREEN_HEIGHT - 20),
			Graphics.LEFT | Graphics.TOP, 0x00ffffff, 1000);
		if (purchasePending) {
			Draw.drawSprite(10, i + (SCREEN_WIDTH >> 1), j
				+ (SCREEN_HEIGHT >> 1) - 10, 17, (byte) 0, 1150);

			Draw.drawText((byte) 4, "\u8bf7\u7a0d\u5019", (SCREEN_WIDTH >> 1) + i
				- 20, j + (SCREEN_HEIGHT >> 1) - 10 + 2, 20,
				0xffffff, 1200);
			if (++tempCounter == 50) {
				if (tempCounter == 40) {
					try {
						saveGame();
					} catch (Exception e) {
					}
				}
				returnToMenu();
				purchasePending = false;
			}
		}
	}

	/**
	 * Set while the purchase call is waiting; it blocks soft-right and makes drawItemDetail count
	 * toward the return.
	 */
	boolean purchasePending;

	/**
	 * Goes back to where pendingItem came from: 0 to 4 to the shop, 5 to the versus screen, 6 to
	 * exhibition team select and 7 to the mode menu.
	 */
	public void returnToMenu() {
		switch (pendingItem) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			setScreen((byte) 31);
			break;
		case 5:
			setScreen((byte) 23);
			break;
		case 6:
			setScreen((byte) 22);
			break;
		case 7:
			setScreen((byte) 29);
			break;
		default:
			break;
		}
	}

}
