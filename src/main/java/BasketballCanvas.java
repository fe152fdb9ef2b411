/*
 * Runs the whole game on one full-screen canvas as a scene state machine. The static sceneId picks
 * which draw method paint calls, and keyPressed switches on the same id to move cursors, set flags
 * and change scenes. Draw methods and key handlers share static fields: frame, a per-scene counter
 * that setScene zeroes and some scenes reuse as a cursor or page; menuCursor; and actionPending,
 * which a key sets and the next paint consumes to act on the selection. Play, tutorial and intro
 * scenes drive the GameView world and its Hero sprites, and saveGame/loadGame keep progress in a
 * record store. Every paint ends by depth-sorting Draw's queue and rendering it.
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

/**
 * The constructor stores itself in the static instance field and builds the GameView, so it must
 * run before any scene that touches world.
 */
public final class BasketballCanvas extends Canvas {
	/**
	 * Copied into GameView.phase when the main menu starts a new game.
	 */
	public static byte pendingStage = 0;
	public static final int SCREEN_WIDTH = 128;
	public static final int SCREEN_HEIGHT = 160;
	protected static final Font smallFont = Font.getFont(0, 0, 8);
	protected static final Font defaultFont = Font.getFont(0, 0, 0);
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_FIRE = -5;
	public static final int KEY_BACK = -11;
	public static final byte KEY_0 = 48;
	public static final byte KEY_1 = 49;
	public static final byte KEY_2 = 50;
	public static final byte KEY_3 = 51;
	public static final byte KEY_4 = 52;
	public static final byte KEY_5 = 53;
	public static final byte KEY_6 = 54;
	public static final byte KEY_7 = 55;
	public static final byte KEY_8 = 56;
	public static final byte KEY_9 = 57;
	public static final byte KEY_HASH = 35;
	public static final int KEY_STAR = 42;
	protected static final byte SCENE_LOADING = -4;
	protected static final byte SCENE_SPLASH_1 = -3;
	protected static final byte SCENE_SPLASH_2 = -2;
	protected static final byte SCENE_SPLASH_3 = -1;
	protected static final byte SCENE_INTRO = 0;
	protected static final byte SCENE_MAIN_MENU = 2;
	protected static final byte SCENE_PAUSE_MENU = 3;
	protected static final byte SCENE_SOUND_SETTINGS = 4;
	protected static final byte SCENE_HELP = 5;
	protected static final byte SCENE_ABOUT = 6;
	protected static final byte SCENE_PLAY = 7;
	protected static final byte SCENE_PAUSED = 9;
	protected static final byte SCENE_DIALOG = 10;
	protected static final byte SCENE_SOUND_PROMPT = 11;
	protected static final byte SCENE_SPLASH_LOGO = 12;
	protected static final byte SCENE_START_TRANSITION = 14;
	protected static final byte SCENE_TILE_TRANSITION = 15;
	protected static final byte SCENE_BLANK = 18;
	protected static final byte SCENE_THANKS = 19;
	protected static final byte SCENE_TEAM_SELECT = 22;
	protected static final byte SCENE_VERSUS_INTRO = 23;
	protected static final byte SCENE_VERSUS_INTRO_ALT = 23;
	protected static final byte SCENE_TRAINING_MENU = 24;
	protected static final byte SCENE_TRAINING_INTRO = 25;
	protected static final byte SCENE_HERO_SELECT = 27;
	protected static final byte SCENE_PARTNER_SELECT = 28;
	protected static final byte SCENE_MODE_MENU = 29;
	protected static final byte SCENE_PLAYER_STATS = 30;
	protected static final byte SCENE_SHOP = 31;
	protected static final byte SCENE_ITEM_BAR = 32;
	protected static final byte SCENE_TUTORIAL = 33;
	/**
	 * One group of hint lines per tutorialStep 0..4, drawn under the court once a step has run for
	 * ten frames.
	 */
	String[][] hintTexts = {
			{ "有球时,按1号键传球", "无球时,按1号键换人" },
			{ "无球时,按5号键打人", "打人时有一定几率出必杀" },
			{ "有球时,按5号键普通投篮", },
			{ "按3号键跳起" },
			{ "持球站立气槽会自动长", "不同长度放不同技能" } };
	int tutorialStep = 0;
	int tick = 0;
	int powerGauge;
	/**
	 * Map coordinates of each team's marker, added to the map origin in drawWorldMap and indexed
	 * by team number.
	 */
	short[][] positionOffsets = { { 51, 32 }, { 59, 35 }, { 64, 27 },
			{ 118, 61 }, { 10, 35 }, { 10, 22 }, { 16, 26 }, { 20, 24 },
			{ 113, 53 }, { 105, 33 }, { 82, 57 }, };
	String[] teamNames = { "中  国", "日  本", "韩  国", "巴  西", "意大利", "英  国",
			"法  国", "德  国", "阿根廷", "美  国", "联合国" };
	/**
	 * One 40×29 logo per team, in teamNames order. teamNames, positionOffsets and teamUnlocked are
	 * all indexed by the same team number, so they must keep the same length.
	 */
	byte[][] teamLogoRects = { { 0, 0, 40, 29 }, { 0, 29, 40, 29 },
			{ 0, 58, 40, 29 }, { 0, 87, 40, 29 }, { 40, 0, 40, 29 },
			{ 40, 29, 40, 29 }, { 40, 58, 40, 29 }, { 40, 87, 40, 29 },
			{ 80, 0, 40, 29 }, { 80, 29, 40, 29 }, { 80, 58, 40, 29 }, };
	/**
	 * A 1 marks a team as beaten or open. Campaign play and wrapSelection only look at the leading
	 * run of 1s.
	 */
	byte[] teamUnlocked = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	int homeTeam;
	int awayTeam = 1;
	boolean isVersus;
	/**
	 * Starts on the first splash; keyPressed walks it from -3 to -2 to -1 to the sound prompt 11.
	 */
	static byte sceneId = -3;
	/**
	 * Written only by paint for the main menu (2) and the pause menu (3), so the settings, help
	 * and about scenes know which menu to return to.
	 */
	static byte lastScene = -2;
	/**
	 * Zeroed by setScene. Animations use it as a tick count, and the help, sound-settings and
	 * dialog scenes use it as a page, cursor or wait counter.
	 */
	static int frame = 0;
	/**
	 * Shared by every menu scene; setScene zeroes it, so a scene change always opens on the first
	 * entry.
	 */
	static int menuCursor = 0;
	static boolean needsRedraw = true;
	public static int frameCount = 0;
	public static boolean gameOver = false;
	/**
	 * Set by a confirm key and consumed by the scene's draw method on the next paint, which acts
	 * on the cursor and clears it again.
	 */
	public static boolean actionPending = false;
	GameView world;
	static SoundPlayer sound;
	static BasketballCanvas instance;
	boolean showUpArrow;
	boolean showDownArrow;
	String[] nicknames = { "咳咳猪", "垃圾房", "骷髅兵", "红一品", "大兔子", "黄剑祥",
			"头盔男" };
	/**
	 * Position of the ticker text drawn by drawScrollText; it starts off the right edge at x 128.
	 */
	static int textX = 128;
	static int textY = 105;
	int heroIndex;
	int partnerIndex;
	String[] menuLabels = { "  新游戏", "返回游戏", "设   置", "关   于", "帮   助",
			"退   出", "读取记录", "返回菜单", "陪   练", "转   球", "速   投", "格   斗",
			"投   篮", "问   答", "游戏教学", };
	boolean scrolling;
	/**
	 * Main-menu carousel progress. keyPressed starts it at 1, and drawMainMenu ends the slide when
	 * it reaches 5.
	 */
	static int scrollStep = 0;
	/**
	 * Entry the main-menu carousel is sliding to; it becomes menuCursor when the slide ends.
	 */
	static int targetCursor;
	int scrollDirection;
	String[] mainMenuItems = { "新游戏", "读取记录", "游戏教学", "设置", "关于", "帮助",
			"退出", };
	int selectedTeam;
	int shotCount2;
	int positionX;
	static Image logoImage = Draw.loadImage(11);
	int menuIndex;
	boolean returnToTraining;
	/**
	 * Shop cost per slot 0..9, checked against world.points before a purchase.
	 */
	short[] prices = { 50, 100, 25, 100, 25, 150, 200, 250, 150, 100, };
	/**
	 * Level per shop slot. Slots 0..8 gain a level on each purchase, while slot 9 is a 50/50 roll
	 * and never levels up.
	 */
	static byte[] skillLevels = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, };
	int selectedSkill;
	/**
	 * One block per training mode, indexed by menuIndex 0..5, shown by drawTrainingIntro while the
	 * mode loads.
	 */
	String[][] trainingText = {
			{ "箭头从左向右按", "当箭头全部正确后,", "按数字键5或中间键" },
			{ "按定方向键控制指针", "保持球的平衡" },
			{ "打倒敌人" },
			{ "当移动小球位于", "中间时投篮的", "命中率最大", "投中10个就为胜利" },
			{ "连续回答5个篮球问题", "错一题就是失败" },
			{ "打败球队" }
	};
	/**
	 * Start x of the two halves of the VS badge. drawVsBadge moves them in place, so setScene
	 * restores a fresh copy each time.
	 */
	static int[][] slidePositions = { { -24, 100 }, { 128, 100 } };
	String[][] stringTable;
	boolean dialogActive;
	/**
	 * Dialog lines are shown in pages of this many characters.
	 */
	static int charsPerLine = 10;
	static byte dialogTopic;
	static byte dialogLine;
	static byte dialogPage;
	static boolean dialogDone;
	static boolean advanceDialog;
	static int visibleChars;
	static byte charTick;
	boolean ready = false;
	int touchCount = 0;
	int pauseCount = 0;
	static boolean returnToModeMenu;
	static boolean showResult;
	byte tileState;
	/**
	 * Tile-transition grid: 128/8 gives 16-pixel cells and 160/16+1 gives 11 rows. maxRowSize =
	 * 11*1 + 8 + 2 = 21 frames of growth for the first row.
	 */
	byte columns = 8;
	byte rowDelay = 1;
	byte animSpeed = 3;
	/**
	 * Derived from columns during field initialisation, so columns must be declared above it.
	 */
	int cellPixels = 128 / this.columns;
	int rows = 160 / this.cellPixels + 1;
	int[] rowSizes = new int[this.rows];
	/**
	 * Once rowSizes[0] reaches this value, the last row has had time to cover its cells and the
	 * transition switches scene.
	 */
	int maxRowSize = this.rows * this.rowDelay + this.cellPixels / 2
			+ 2;
	private static final String[] contactInfo = { "星辰无线代理发行",
			"发行商网站：", "http://publisher.example", "客服电话及邮箱：", "000-00000000",
			"support@publisher.example", "开发:蓝月工作室", "www.developer.example" };
	private int helpPageCount;
	boolean muted = false;
	int characterIndex;
	boolean pauseOnResume = false;

	RecordStore recordStore;
	/**
	 * Set by new game and load. Until then exit from the main menu leaves the saved game as it is.
	 */
	boolean gameStarted = false;
	/**
	 * Base stats per character, in nicknames order. The columns feed attackPower, attackChance,
	 * stateDuration, moveStep and threePointPower, in that order.
	 */
	byte[][] characterStats = { { 30, 20, 20, 5, 10 }, { 30, 10, 20, 4, 50 },
			{ 60, 30, 20, 3, 40 }, { 30, 30, 20, 4, 20 }, { 30, 20, 20, 4, 10 },
			{ 50, 20, 15, 3, 30 }, { 40, 20, 20, 4, 30 }
	};
	/**
	 * Face-part offsets of hero and partner (four each), captured on partner confirm, saved with
	 * the game and copied back by applyStatsToPlayers.
	 */
	byte[][] savedFeatures = new byte[2][4];

	/**
	 * Scripted tutorial: each step poses the hero and decoy at set frame numbers, then advances
	 * tutorialStep; step 4 loops back to 0. Every step resets frame to 0 and the increment below
	 * makes it 1, which is why step 0's setup covers frames 0 to 3 and so runs again on every
	 * loop.
	 */
	public void drawTutorial(int x, int y, Graphics g) {
		Projectile projectile = this.world.ball;

		Hero hero = this.world.mainSprite;
		Hero decoy = this.world.decoySprite;
		// Each case returns frame to 0 at its last frame, so a step's timeline restarts at frame 1
		// on the next paint.
		switch (tutorialStep) {
		case 0:
			switch (frame) {
			case 0:
			case 1:
			case 2:
			case 3:
				GameView.animations.removeAllElements();
				hero.posX = 27;
				hero.posY = 130;
				hero.playerIndex = 2;
				hero.facingLeft = false;
				hero.setState((byte) 19);

				hero.hasBall = true;

				decoy.posX = 107;
				decoy.posY = 130;
				decoy.playerIndex = 2;
				decoy.facingLeft = true;
				decoy.setState((byte) 19);
				decoy.hasBall = false;

				projectile.active = false;
				projectile.setState((byte) 19);

				Camera.setViewPosition(0, 32);
				break;
			case 20:
				// State 22 with hasBall cleared releases the ball, which tryPickupBall then lets
				// the decoy catch once it is in reach.
				hero.setState((byte) 22);
				hero.hasBall = false;
				break;
			case 50:
				frame = 0;
				tutorialStep++;
			}
			this.tryPickupBall(decoy);
			break;
		case 1:
			switch (frame) {
			case 1:
				hero.hasBall = false;
				decoy.hasBall = false;
				hero.posX = 60;
				hero.posY = 130;
				break;
			case 20:
				hero.setState((byte) 6);
				break;
			case 25:
				decoy.setState((byte) 26);
				break;
			case 30:
				hero.setState((byte) 20);
				break;
			case 42:
				hero.setState((byte) 19);
				break;
			case 50:
				hero.setState((byte) 41);
				break;
			case 60:
				decoy.setState((byte) 26);
				break;
			case 80:
				frame = 0;
				tutorialStep++;
			}
			this.drawPlayerMarker(hero, 0);
			break;
		case 2:
			switch (frame) {
			case 1:
				hero.posX = 360;
				hero.posY = 130;
				hero.hasBall = true;
				break;
			case 20:
				// The same state 21 is replayed three times, with attack and three-point power at
				// 100, then 0, then 0 plus a 100 attack chance, so each attempt shows a different
				// outcome.
				hero.attackPower = 100;
				hero.threePointPower = 100;
				hero.hasBall = true;
				hero.setState((byte) 21);
				break;
			case 50:
				hero.attackPower = 0;
				hero.threePointPower = 0;
				hero.hasBall = true;
				hero.setState((byte) 21);
				break;
			case 70:
				hero.hasBall = true;
				hero.attackPower = 0;
				hero.threePointPower = 0;
				hero.attackChance = 100;
				hero.setState((byte) 21);
				break;
			case 100:
				frame = 0;
				tutorialStep++;
				// Deactivating the ball and moving the decoy to x -100 keeps them out of view for
				// the jump and gauge steps.
				projectile.active = false;
				decoy.posX = -100;
			}

			break;
		case 3:
			switch (frame) {
			case 1:
				hero.setState((byte) 19);
				break;
			case 20:
				hero.setState((byte) 24);
				break;
			case 30:
				hero.setState((byte) 24);
				break;
			case 40:
				hero.setState((byte) 24);
				break;
			case 60:
				frame = 0;
				tutorialStep++;
			}
			break;
		case 4:
			switch (frame) {
			case 20:
				// The gauge is zeroed before each demonstrated shot, so drawPowerMeter refills it
				// from empty while the hero idles.
				this.powerGauge = 0;
				break;
			case 35:
				hero.setState((byte) 21);
				hero.facingLeft = false;
				hero.hasBall = true;
				break;
			case 60:
				this.powerGauge = 0;
				break;
			case 80:
				hero.setState((byte) 34);
				hero.hasBall = true;
				break;
			case 180:
				this.powerGauge = 0;
				hero.facingLeft = true;
				hero.direction = 2;
				hero.setState((byte) 20);
				break;
			case 190:
				hero.setState((byte) 19);
				hero.facingLeft = false;
				break;
			case 213:
				hero.setState((byte) 21);
				hero.pendingSpecial = true;
				hero.hasBall = true;
				break;
			case 280:
				hero.setState((byte) 32);
				hero.hasBall = true;
				break;
			case 380:
				frame = 0;
				tutorialStep = 0;
			}
			break;
		}
		frame++;
		hero.update();
		decoy.update();
		projectile.updateMotion();
		this.world.camera.followPoint(hero.posX, hero.posY + 20);

		// World sprites are drawn in court coordinates, so the graphics origin is shifted by the
		// camera view first.
		g.translate(-Camera.viewX, -Camera.viewY);
		// The gauge is shown only in step 4, after its first 20 frames. It sits 40 pixels above
		// the bottom edge, at y + 120.
		if (frame > 20 && tutorialStep == 4) {
			this.drawPowerMeter(x, y + 160 - 40, hero);
		}
		Camera.drawBlank(0, 0);
		this.world.camera.drawHoops(-10, 103 + 83);

		hero.draw();
		decoy.draw();
		projectile.updateState();
		// On a step's first paint (frame 1 after the increment above) the panel is 160 tall
		// instead of 40.
		Draw.drawShape((byte) 1, x, y + 160, 128, (frame == 1) ? 160 : 40, true, 36,
				0, 800);
		// From frame 10 the hint lines are drawn 18 pixels apart starting at y + 121. Before that,
		// the opening wipe runs instead.
		if (frame >= 10) {
			for (int i = 0; i < this.hintTexts[tutorialStep].length; i++) {
				Draw.drawText((byte) 4, this.hintTexts[tutorialStep][i], x + 64, y + 160
						- 40 + 1 + 18 * i, 17, 16777215, 900);
			}

			return;
		}
		this.drawTransition(x, y);
	}

	/**
	 * The gauge climbs 4 per frame while the player is in state 19 and is capped at 100, so it
	 * fills from 0 in 25 frames. A positive Hero.fireCooldown forces it full.
	 */
	public void drawPowerMeter(int x, int y, Hero player) {
		if (player.state == 19) {
			if (this.powerGauge < 100) {
				this.powerGauge += 4;
			} else {
				this.powerGauge = 100;
			}
		}
		if (Hero.fireCooldown > 0) {
			this.powerGauge = 100;
		}
		Draw.drawRegion(36, x + 3, y - 10, 0, 0, 51, 12, 36, (byte) 0, 800);
		// a full gauge blinks
		if (this.powerGauge >= 100) {
			if (frame % 2 == 0) {
				return;
			}
		}
		// The fill width scales the 51-pixel bar, so a gauge of 50 draws 51*50/100 = 25 pixels.
		Draw.drawRegion(36, x + 3, y - 10 - 1, 0, 12, 51 * this.powerGauge / 100, 12,
				36, (byte) 0, 900);
	}

	/**
	 * Both bands shrink by 10 pixels per frame. With frame 1 the top band is 80 tall and the
	 * bottom band 52, and the top reaches 0 at frame 9.
	 */
	public void drawTransition(int x, int y) {
		Draw.drawShape((byte) 1, x, y, 128, (9 - frame) * 10, true, 20, 0, 1000);
		Draw.drawShape((byte) 1, x, y + 160 - 35, 128, 62 - 10 * frame, true, 36, 0,
				1000);
	}

	/**
	 * dir 0 takes the left 32 pixels of the marker sheet and any other value takes the right half,
	 * one pixel further left.
	 */
	public void drawPlayerMarker(Hero player, int dir) {
		if (dir == 0) {
			Draw.drawRegion(42, player.posX - 9, player.posY + 7, 0, 0, 32, 16, 36, (byte) 0,
					player.posY - 1);
		} else {
			Draw.drawRegion(42, player.posX - 10, player.posY + 7, 32, 0, 32, 16, 36, (byte) 0,
					player.posY - 1);
		}
	}

	/**
	 * Hands the ball to a player who does not hold it, only while the ball is in state 21 or 22
	 * and the player is in state 18, 20, 24 or 25.
	 */
	public void tryPickupBall(Hero player) {
		if ((player.hasBall)
				|| !((this.world.ball.state == 22) || (this.world.ball.state == 21))
				|| !((player.state == 18) || (player.state == 20)
						|| (player.state == 24) || (player.state == 25))) {
			return;
		}
		// The reach box starts behind the player by backReach when facing left, otherwise by
		// frontReach. For example, posX 100 facing left with backReach 10 gives a box from x 90.
		int reachX = player.posX
				- ((player.facingLeft) ? (player.backReach) : (player.frontReach));
		// Both tests must pass: a 30-tall reach box against the ball's 13x13 position, and the
		// body box at posY+arcY against the ball's landing point targetY.
		if (Draw.boxesOverlap(reachX, player.posY, player.boxWidth + player.backReach
				+ player.frontReach, 30, this.world.ball.posX, this.world.ball.posY, 13, 13)
				&& Draw.boxesOverlap(
						player.posX,
						player.posY + player.arcY,
						player.boxWidth + player.backReach
								+ player.frontReach,
						player.boxHeight, this.world.ball.posX,
						this.world.ball.targetY,
						this.world.ball.width,
						this.world.ball.height)) {
			// On a catch the ball leaves play (inactive, state 4) and the player carries it.
			player.hasBall = true;
			this.world.ball.active = false;
			this.world.ball.setState((byte) 4);
		}
	}

	/**
	 * Shows the team being chosen: the home team first, then the away team once isVersus is set.
	 * The arrow flags light for exactly one paint after a key press.
	 */
	public void drawTeamSelect(Graphics g) {
		this.drawMenuBackground(0, 0, 10);
		this.drawWorldMap(g, 0, 16);
		Draw.drawClip(16, 87, 99, this.teamLogoRects[isVersus ? awayTeam
				: homeTeam], 20, (byte) 0, 100);

		Draw.drawText((byte) 4, (new String[] { "选择你的球队", "选择对方球队" })[isVersus ? 1
				: 0], 6, 99, 20, 16777215, 20);

		Draw.drawText((byte) 4, this.teamNames[isVersus ? awayTeam
				: homeTeam], 25, 119, 20, 16777215, 20);
		Draw.drawRegion(9, 9, 120, 60, showUpArrow ? 13 : 0, 13, 12, 20, (byte) 0,
				10);
		Draw.drawRegion(9, 70, 120, 60, showDownArrow ? 13 : 0, 13, 12, 20, (byte) 1,
				10);
		if (showUpArrow) {
			showUpArrow = false;
		}
		if (showDownArrow) {
			showDownArrow = false;
		}
	}

	/**
	 * The marker animates through five frames of markerRects by frame % 5; frame is advanced by
	 * drawMenuBackground, which drawTeamSelect calls first.
	 */
	public void drawWorldMap(Graphics g, int x, int y) {
		byte[][] markerRects = {
				{ 0, 0, 40, 40 },
				{ 40, 0, 20, 20 },
				{ 41, 21, 9, 9 },
				{ 51, 21, 5, 5 },
				{ 52, 27, 2, 2 },
		};
		this.fillBackground(g, 0);
		Draw.drawImage(27, x, y, 20, (byte) 0, 10);
		Draw.drawClip(17, x + this.positionOffsets[isVersus ? awayTeam
				: homeTeam][0], y + this.positionOffsets[isVersus ? awayTeam
				: homeTeam][1], markerRects[frame % 5], 3,
				(byte) 0, 120);
	}

	public BasketballCanvas() {
		super.setFullScreenMode(true);
		instance = this;
		this.world = new GameView();
	}

	/**
	 * Every scene change resets frame, the cursors, the carousel and the ticker, so a scene always
	 * opens in its initial state. The main menu, shop and mode menu also reset the camera to the
	 * origin.
	 */
	public static void setScene(byte sceneCode) {
		frame = 0;
		sceneId = sceneCode;
		scrollStep = 0;
		targetCursor = 0;
		slidePositions = (new int[][] { { -24, 100 }, { 128, 100 } });
		if (sceneCode == 2 || sceneCode == 31 || sceneCode == 29) {
			Camera.setViewPosition(0, 0);
		}
		menuCursor = 0;
		resetScrollText();
		// The tile transition silences the music before switching scenes.
		if (sceneCode == 15) {
			SoundPlayer.stop();
		}

	}

	/**
	 * Note that the reset row is 130, not the 105 the field starts with.
	 */
	public static void resetScrollText() {
		BasketballCanvas.textX = 128;
		BasketballCanvas.textY = 130;
	}

	/**
	 * Scrolls one line leftwards 4 pixels per call, looping once it is fully off the left edge.
	 * The width is estimated as (length + 3) wide characters: for a 10-character text with
	 * 12-pixel characters, the reset comes once textX drops below -156.
	 */
	public static void drawScrollText(String text) {
		Font font = BasketballCanvas.smallFont;
		int charCount = text.length() + 3;
		int textWidth = font.charWidth('字') * charCount;
		Draw.drawText((byte) 4, text,
				BasketballCanvas.textX, BasketballCanvas.textY, 20, 749680, 1002);
		BasketballCanvas.textX -= 4;
		if (BasketballCanvas.textX < -textWidth) {
			BasketballCanvas.resetScrollText();
		}
	}

	/**
	 * Both modes force the shown player into the idle state 19, resetting stateTimer only on entry
	 * so the idle animation keeps running. The partner is placed at x + 90, y + 126, the same spot
	 * as the hero.
	 */
	public void drawPlayerSelect(Graphics g, int x, int y, boolean choosingPartner) {
		this.drawPanelBackground(g, 0, 0);
		if (choosingPartner) {
			if (MatchScreen.players[1].state != 19) {
				MatchScreen.players[1].state = 19;
				MatchScreen.players[1].stateTimer = 0;
			}

			MatchScreen.players[1].posX = x
					+ 120
					- 20 - 10;
			MatchScreen.players[1].posY = y
					+ 136
					- 5 - 5;
			MatchScreen.players[1].update();
			MatchScreen.players[1].drawWithoutEffects();
			Draw.drawText((byte) 4, "请选择队友",
					x + 64, y + 35, 17, 0, 50);
		} else {
			if (MatchScreen.players[0].state != 19) {
				MatchScreen.players[0].state = 19;
				MatchScreen.players[0].stateTimer = 0;
			}
			MatchScreen.players[0].posX = 90;

			MatchScreen.players[0].posY = 126;

			MatchScreen.players[0].update();
			MatchScreen.players[0].drawWithoutEffects();
			Draw.drawText((byte) 4, "请选择主角", x + 64,
					y + 35, 17, 0, 30);
		}

		// The ticker shows the description of the character under characterIndex from string group
		// 27, which loadStep loads at step 13.
		BasketballCanvas.drawScrollText(this.stringTable[27][characterIndex]);
		String[] labels = { "名  字", "发  型", "眉  毛", "眼  睛", "嘴  巴" };
		for (int i = 0; i < labels.length; i++) {
			Draw.drawText((byte) 4, labels[i], x + 27, y + 62 + 16
					* i - 10, 20, 16777215, 50);
		}
		// The arrows flank the row under menuCursor, 16 pixels per row, matching the five label
		// rows above.
		Draw.drawRegion(9, x + 27 - 17, y + 62 + 1
				+ BasketballCanvas.menuCursor * 16 - 10, 60,
				this.showUpArrow ? 13 : 0, 13, 12, 20, (byte) 0, 10);
		Draw.drawRegion(9, x + 27 + 39, y + 1 + 62
				+ BasketballCanvas.menuCursor * 16 - 10, 60,
				this.showDownArrow ? 13 : 0, 13, 12, 20, (byte) 1, 10);
		if (this.showUpArrow) {
			this.showUpArrow = false;
		}
		if (this.showDownArrow) {
			this.showDownArrow = false;
		}

		Draw.drawText((byte) 4, this.nicknames[characterIndex], x + 134
				- 30 - 20, y + 79 - 10, 20, 0, 50);
		frame++;
	}

	/**
	 * The corner animation cycles through four 15-pixel frames by frame % 4, and every call
	 * advances frame by one.
	 */
	public void drawMenuBackground(int x, int y, int depth) {
		Draw.drawImage(28, x, y, 20, (byte) 0,
				depth);
		for (int i = 0; i < 4; i++) {
			Draw.drawRegion(9, x + 128 - 20, y + 160
					- 17, frame % 4 * 15, 0, 14, 16, 20, (byte) 0, 20);
			Draw.drawRegion(9, x + 10, y + 160 - 17,
					frame % 4 * 15, 17, 14, 16, 20, (byte) 0, 20);
		}
		frame++;
	}

	void drawPanelBackground(Graphics g, int x, int y) {
		Draw.drawImage(28, x, y, 20, (byte) 0,
				1);
		// After the full image goes down, its top 35 rows, its rows from 135 down and its strip
		// from x 100 are drawn again at 18.
		Draw.drawRegion(28, x, y, 0, 0, 128, 35, 20, (byte) 0, 18);
		Draw.drawRegion(28, x, y + 135, 0, 135, 128, 60, 20, (byte) 0, 18);
		Draw.drawRegion(28, x + 100, y, 100, 0, 128, 160, 20, (byte) 0,
				18);
		for (int i = 0; i < 4; i++) {
			Draw.drawRegion(9, x + 128 - 20, y + 160
					- 17, frame % 4 * 15, 0, 14, 16, 20, (byte) 0, 20);
			Draw.drawRegion(9, x + 10, y + 160 - 17,
					frame % 4 * 15, 17, 14, 16, 20, (byte) 0, 20);
		}
		frame++;
	}

	private void drawThanksScreen(Graphics g) {
		Camera.setViewPosition(0, 0);
		g.setFont(BasketballCanvas.smallFont);
		String[] labels = { "感谢使用!" };
		for (int i = 0; i < labels.length; i++) {
			Draw.drawText((byte) 4, labels[i], 64, 80, 17,
					16777215, 1);
		}
		// Quits on the eighth paint of the scene.
		if (++frame > 7) {
			GameMIDlet.quit();
		}
	}

	/**
	 * Draws the main menu as a carousel of three entries, or five while sliding. order maps cursor
	 * positions 0..6 to menuLabels: new game, load, tutorial, settings, about, help and exit,
	 * matching the seven mainMenuItems.
	 */
	public void drawMainMenu(Graphics g, int x, int y, boolean isActive) {
		this.returnToTraining = false;
		byte[] order = { 0, 6, 14, 2, 3, 4, 5 };
		int last = order.length - 1;
		int steps = 5;
		int dx = 15;
		int dy = 30;
		int x0 = 8;
		int y0 = 88;

		drawPanelBackground(g, Camera.viewX, Camera.viewY);
		Draw.drawImage(29, x + 88, y + 58, 20,
				(byte) 0, 20);

		// At rest the selected entry sits at (8, 88) with its neighbours at (23, 58) and (23,
		// 118). Only the selected entry uses highlight 0.
		if (!scrolling) {
			drawMenuItem(x + x0, y + y0, order[menuCursor], 0);
			drawMenuItem(x + x0 + dx, y + y0 - dy, order[(menuCursor - 1 < 0) ? last
					: menuCursor - 1], 16);
			drawMenuItem(x + x0 + dx, y + y0 + dy, order[(menuCursor + 1 > last) ? 0
					: menuCursor + 1], 16);
		} else {
			// carousel slide, one step per frame
			drawMenuItem(x + x0 + dx * scrollStep / steps, y + y0
					- dy * scrollStep / steps
					* this.scrollDirection, order[menuCursor], 16);
			drawMenuItem(x + x0 + dx + dx * scrollStep / steps
					* this.scrollDirection,
					y + y0 - dy - dy * scrollStep / steps
							* this.scrollDirection, order[(menuCursor - 1 < 0) ? last
							: menuCursor - 1], 16);
			drawMenuItem(x + x0 + dx * 2 + dx * scrollStep / steps
					* this.scrollDirection,
					y + y0 - dy * 2 - dy * scrollStep / steps
							* this.scrollDirection, order[(menuCursor - 2 < 0) ? (menuCursor == 0) ? last - 1
							: last : menuCursor - 2], 16);
			drawMenuItem(x + x0 + dx - dx * scrollStep / steps
					* this.scrollDirection,
					y + y0 + dy - dy * scrollStep / steps
							* this.scrollDirection, order[(menuCursor + 1 > last) ? 0
							: menuCursor + 1], 16);
			drawMenuItem(x + x0 + dx * 2 - dx * scrollStep
					/ steps * this.scrollDirection,
					y + y0 + dy * 2 - dy * scrollStep / steps
							* this.scrollDirection,
					order[(menuCursor + 2 > last) ? (menuCursor == last) ? 1 : 0 : menuCursor + 2],
					16);
			scrollStep++;
			// When the fifth step is reached, menuCursor takes the target, and from then on the
			// static layout is drawn again.
			if (scrollStep == steps) {
				this.scrolling = false;
				BasketballCanvas.menuCursor = targetCursor;
			}
		}
		// Without an action, frame rises by two per paint. keyPressed's frame > 5 test therefore
		// accepts a confirm from the third paint after the scene opens.
		frame++;
		if (actionPending) {
			switch (BasketballCanvas.menuCursor) {
			case 0:
				SoundPlayer.stop();
				// A new game sets the stage, calls startNewGame with the current indices and goes
				// to hero selection. applyStatsToPlayers later rewrites the stats with the chosen
				// characters.
				GameView.phase = pendingStage;
				this.world.mainSprite.setState((byte) 20);
				this.world.mainSprite.hasBall = true;
				BasketballCanvas.setScene((byte) 27);
				startNewGame(heroIndex, partnerIndex);
				break;
			case 1:
				BasketballCanvas.setScene((byte) 29);
				this.loadGame();
				break;
			case 2:
				BasketballCanvas.setScene((byte) 33);
				break;

			case 3:
				BasketballCanvas.setScene((byte) 4);
				SoundPlayer.stop();
				break;

			case 4:
				BasketballCanvas.setScene((byte) 6);
				break;
			case 5:
				BasketballCanvas.setScene((byte) 5);
				break;

			case 6:
				try {
					// Exit saves only after a new game or load has set gameStarted, so an
					// untouched save is kept. A failing save just prints a message and still
					// reaches the thanks scene.
					if (this.gameStarted) {
						this.saveGame();
					}
				} catch (Exception e) {
					System.out.println("writeDB error");
				}
				BasketballCanvas.setScene((byte) 19);
				SoundPlayer.stop();
				break;
			}
			BasketballCanvas.menuCursor = 0;
			BasketballCanvas.actionPending = false;
			return;
		}

		frame++;
	}

	/**
	 * order maps pause rows 0..5 to resume, back to main menu, settings, about, help and exit. The
	 * pointer sits 20 pixels per row, matching keyPressed's wrap at 5.
	 */
	public void drawPauseMenu(Graphics g, int x, int y) {
		byte[] order = { 1, 7, 2, 3, 4, 5 };
		for (int i = 0; i < order.length; i++) {
			Draw.drawText((byte) 4, this.menuLabels[order[i]], x + 64, y
					+ 10 + 20 * i, 17, 11579568, 10);
		}
		Draw.drawRegion(12, x + 20, y + 10 + BasketballCanvas.menuCursor
				* 20, 10, 0, 10, 10, 20, (byte) 0, 10);
		if (this.showUpArrow) {
			this.showUpArrow = false;
		}
		if (this.showDownArrow) {
			this.showDownArrow = false;
		}
		frame++;
		if (actionPending) {
			switch (BasketballCanvas.menuCursor) {
			case 0:
				System.out.println("midgame");
				BasketballCanvas.setScene((byte) 7);
				// Resuming restarts the stage's track, which was stopped when the pause menu
				// opened.
				this.playStageMusic();
				break;
			case 1:
				BasketballCanvas.setScene((byte) 2);
				break;
			case 2:
				BasketballCanvas.setScene((byte) 4);
				SoundPlayer.stop();
				break;
			case 3:
				BasketballCanvas.setScene((byte) 6);
				break;
			case 4:
				BasketballCanvas.setScene((byte) 5);
				break;
			case 5:
				BasketballCanvas.setScene((byte) 19);
				// Exit from pause saves unconditionally and ignores any failure.
				try {
					this.saveGame();
				} catch (Exception e) {
				}
				SoundPlayer.stop();
				break;
			}
			BasketballCanvas.menuCursor = 0;
			BasketballCanvas.actionPending = false;
			frame = 0;
		}
	}

	/**
	 * highlight is the source y of the icon frame: 0 for the selected entry and 16 for the others.
	 */
	public void drawMenuItem(int x, int y, int labelIndex, int highlight) {
		Draw.drawText((byte) 4, this.menuLabels[labelIndex], x + 20 - 3, y + 3, 20, 1609197, 16);
		Draw.drawShape((byte) 1, x + 12 + 1, y + 8 + 2, 49, 11,
				true, 20, 0, 15);
		Draw.drawRegion(9, x + 12 + 49, y + 8, 73, highlight, 14, 15, 20, (byte) 0, 15);
	}

	/**
	 * Covers exactly the 128x160 screen at the camera view, so it only fills the screen where g is
	 * translated by the view or the view is at the origin.
	 */
	public void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(Camera.viewX, Camera.viewY, 128, 160);
	}

	/**
	 * Shows the scene's image on white for 11 paints. On the twelfth paint a synthetic key 0 press
	 * feeds the same splash chain a real key would.
	 */
	private void drawSplash(Graphics g, int sceneCode) {
		Image image = null;
		switch (sceneCode) {
		case -3:
			image = Draw.loadImage(25);
			break;
		case -2:
			image = Draw.loadImage(26);
			break;
		case -1:
			image = Draw.loadImage(11);
			break;
		case 12:
			image = Draw.loadImage(33);
			break;
		}
		if (++frame < 12) {
			this.fillBackground(g, 16777215);
			g.drawImage(image, 64, 80, 1 | 2);
		} else {
			this.keyPressed(KEY_0);
		}
	}

	/**
	 * Menu row i maps to GameView.phase i + 1 and to trainingText block i. Setting
	 * returnToTraining makes the tile transition after the mode return here.
	 */
	public void drawTrainingMenu(int x, int y) {
		this.drawMenuBackground(0, 0, 10);
		BasketballCanvas.drawScrollText(this.stringTable[28][menuIndex]);
		byte[] order = { 10, 9, 11, 12, 13, 8 };
		for (int i = 0; i < order.length; i++) {
			Draw.drawText((byte) 4, this.menuLabels[order[i]], x, y + i * 16 + 3, 20,
					0, 50);
		}
		Draw.drawRegion(12, x - 15, y + menuIndex * 16 + 5, 10, 0, 10, 10, 20, (byte) 0, 50);
		if (actionPending) {
			switch (menuIndex) {
			case 0:
				GameView.phase = 1;
				break;
			case 1:
				GameView.phase = 2;
				break;
			case 2:
				GameView.phase = 3;
				break;
			case 3:
				GameView.phase = 4;
				break;
			case 4:
				GameView.phase = 5;
				break;
			case 5:
				GameView.phase = 6;
				break;
			}
			actionPending = false;
			setScene((byte) 25);
			this.returnToTraining = true;
		}

	}

	/**
	 * The bar grows with frame over 17 parts: frame 15 draws 118*15/17 = 104 pixels. loadStep then
	 * receives 16 and reports that loading is done.
	 */
	public void drawLoadingScreen(int x, int y, Graphics g) {
		this.fillBackground(g, 0);
		Draw.drawText((byte) 4, "加载中", x + 64, y + 160 - 50, 17,
				16777215, 10);
		Draw.drawShape((byte) 1, x + 5, y + 160 - 10, 118, 5, false, 20, 16776960, 10);

		Draw.drawShape((byte) 1, x + 5, y + 160 - 10 + 1, 118 * frame / 17,
				4, true, 20, 16776960, 10);
		// loadStep receives the incremented frame, so the steps run one per paint from 1 to 16.
		if (this.loadStep(++frame)) {
			BasketballCanvas.setScene((byte) 0);
			this.world.camera.followPoint(
					Camera.courtWidth - 128 + 40, 103 + 60);
			this.playMusic(0);
			this.menuIndex = 0;
		}
	}

	/**
	 * Spreads resource loading over separate paints so the bar can advance between them. Steps
	 * without a case only tick. The string table arrives at step 13, before any menu reads
	 * stringTable.
	 */
	public boolean loadStep(int step) {
		switch (step) {
		case 4:
			Draw.loadImage(33);
			break;
		case 5:
			this.world.loadResources();
			break;
		case 7:
			Draw.loadImage(19);
			Draw.loadImage(18);
			Draw.loadImage(5);
			break;
		case 8:
			Draw.loadImage(48);
			break;
		case 9:
			sound = new SoundPlayer();
			break;
		case 10:
			Draw.loadImage(8);
			break;
		case 11:
			Draw.loadImage(9);
			break;
		case 12:
			Draw.loadImage(41);
			break;
		case 13:
			Draw.loadImage(28);
			stringTable = BasketballCanvas.loadStringTable("talk.dat");
			break;
		case 14:
			Draw.loadImage(29);
			break;
		case 16:
			return true;
		}
		return false;
	}

	/**
	 * Five modes on cursor 0..4: training, campaign, shop, player stats and versus. The panel
	 * image switches by 45-pixel rows per cursor.
	 */
	public void drawModeMenu(int x, int y) {
		this.drawMenuBackground(x, y, 10);
		BasketballCanvas.drawScrollText(this.stringTable[29][menuCursor]);
		Draw.drawRegion(54, x + 64, y + 80, 0, BasketballCanvas.menuCursor * 45, 95, 45, 3, (byte) 0, 10);
		Draw.drawRegion(9, x + 5, y + 80, 60, showUpArrow ? 13
				: 0, 13, 12, 20, (byte) 0, 10);
		Draw.drawRegion(9, x + 128 - 18, y + 80, 60, showDownArrow ? 13
				: 0, 13, 12, 20, (byte) 1, 10);
		if (this.showUpArrow) {
			this.showUpArrow = false;
		}
		if (this.showDownArrow) {
			this.showDownArrow = false;
		}
		if (actionPending) {
			switch (BasketballCanvas.menuCursor) {
			case 0:
				isVersus = false;
				// Training and player stats re-apply the upgraded stats first, so the shown and
				// played values match the current upgrades.
				BasketballCanvas.setScene((byte) 24);
				this.applyStatsToPlayers();
				break;
			case 1:

				GameView.phase = 0;
				homeTeam = 0;
				awayTeam = 0;
				// The next opponent is the first team whose flag is not 1, or the last team once all
				// are 1. With {1, 0, ...} the campaign starts against team 1.
				for (int i = 0; i < this.teamUnlocked.length - 1; ++i) {
					if (this.teamUnlocked[i] != 1) {
						break;
					}
					++awayTeam;
				}
				this.returnToTraining = false;
				isVersus = false;
				BasketballCanvas.setScene((byte) 23);
				break;
			case 2:
				isVersus = false;
				this.returnToTraining = false;
				BasketballCanvas.setScene(SCENE_SHOP);
				break;
			case 3:
				isVersus = false;
				this.returnToTraining = false;
				BasketballCanvas.setScene(SCENE_PLAYER_STATS);
				this.applyStatsToPlayers();
				break;
			case 4:
				this.returnToTraining = false;
				GameView.phase = 0;
				BasketballCanvas.setScene((byte) 22);
				break;
			}
			BasketballCanvas.menuCursor = 0;
			BasketballCanvas.actionPending = false;
		}
	}

	/**
	 * Poses the player idle with the ball, then draws five stat rows as filled pips over outline
	 * pips. Each outline row is three pips longer than the base value, one pip per upgrade level
	 * at the rates applyStatsToPlayers adds.
	 */
	public void drawPlayerStats(int x, int y, Hero player, int index) {
		player.hasBall = true;
		if (player.state != 19) {
			player.setState((byte) 19);
		}
		player.posX = 100;
		player.posY = 120;
		player.update();
		player.drawWithoutEffects();
		Draw.drawText((byte) 4, this.nicknames[index], x + 40, y - 20, 17, 0, 50);
		Draw.drawRegion(9, x + 5, y - 20, 60, this.showUpArrow ? 13
				: 0, 13, 12, 20, (byte) 0, 10);
		Draw.drawRegion(9, x + 60, y - 20, 60, this.showDownArrow ? 13
				: 0, 13, 12, 20, (byte) 1, 10);
		if (this.showUpArrow) {
			this.showUpArrow = false;
		}
		if (this.showDownArrow) {
			this.showDownArrow = false;
		}
		Draw.drawImage(35, x, y, 20, (byte) 0, 10);

		// filled pips for the current value over empty pips for the maximum
		byte[][] pipRects = { { 29, 7, 2, 6 }, { 34, 7, 2, 6 } };
		for (int i = 0; i < player.moveStep; ++i) {
			Draw.drawClip(35, x + 29 + 5 * i, y + 7, pipRects[0], 20,
					(byte) 0, 50);
		}
		for (int i = 0; i < this.characterStats[index][3] + 3; ++i) {
			Draw.drawClip(35, x + 29 + 5 * i, y + 7, pipRects[1], 20,
					(byte) 0, 49);
		}
		// Stamina shows one pip per 8 points. For character 0 (base 10), two filled pips (i = 0,
		// 8) lie over five outlines (i < 34).
		for (int i = 0; i < player.threePointPower; i += 8) {
			Draw.drawClip(35, x + 29 + 5 * (i / 8), y + 21, pipRects[0], 20, (byte) 0, 50);
		}
		for (int i = 0; i < this.characterStats[index][4] + 24; i += 8) {
			Draw.drawClip(35, x + 29 + 5 * (i / 8), y + 21, pipRects[1], 20, (byte) 0, 49);
		}
		for (int i = 0; i < player.attackPower; i += 9) {
			Draw.drawClip(35, x + 29 + 5 * (i / 9), y + 35, pipRects[0], 20, (byte) 0, 50);
		}
		for (int i = 0; i < this.characterStats[index][0] + 27; i += 9) {
			Draw.drawClip(35, x + 29 + 5 * (i / 9), y + 35, pipRects[1], 20, (byte) 0, 49);
		}
		for (int i = 0; i < player.attackChance; i += 5) {
			Draw.drawClip(35, x + 29 + 5 * (i / 5), y + 49, pipRects[0], 20, (byte) 0, 50);
		}
		for (int i = 0; i < this.characterStats[index][1] + 15; i += 5) {
			Draw.drawClip(35, x + 29 + 5 * (i / 5), y + 49, pipRects[1], 20, (byte) 0, 49);
		}
		// Delay is inverted: 30 minus stateDuration, one pip per 3, so a shorter duration shows
		// more pips. Base 20 gives four filled pips (i = 0, 3, 6, 9).
		for (int i = 0; i < 30 - player.stateDuration; i += 3) {
			Draw.drawClip(35, x + 29 + 5 * (i / 3), y + 63, pipRects[0], 20, (byte) 0, 50);
		}
		for (int i = 0; i < 30 - this.characterStats[index][2] + 9; i += 3) {
			Draw.drawClip(35, x + 29 + 5 * (i / 3), y + 63, pipRects[1], 20, (byte) 0, 49);
		}
	}

	/**
	 * Lays the ten slots out five to a row, 25 pixels apart across and 27 down. Slot 7, for
	 * example, sits at column 2, row 1, i.e. x + 51, y + 31. Each slot shows its icon and level,
	 * and the points total sits below.
	 */
	public void drawShop(int x, int y) {
		Draw.drawShape((byte) 1, x, y, 126, 56, true, 20, 0, 50);
		Draw.drawShape((byte) 1, x + 1, y + 1, 124, 54,
				true, 20, 16755248, 50);
		Draw.drawShape((byte) 1, x + 2, y + 2, 122, 52,
				true, 20, 16771376, 50);

		for (int i = 0; i < 10; ++i) {
			Draw.drawRegion(46, x + 1 + i % 5 * 25, y + 4 + i / 5 * 27, 0, 0, 27, 27, 20, (byte) 0, 51);
			Draw.drawRegion(23, x + 1 + i % 5 * 25 + 3, y + 4 + i / 5 * 27 + 2, i % 5 * 21, i / 5 * 23, 21, 23, 20, (byte) 0, 60);
			MatchScreen.drawDigits((byte) 32, skillLevels[i],
							x + 1 + i % 5 * 25 + 18,
							y + 4 + i / 5 * 27 + 2, 7, 20, 65);
		}
		Draw.drawRegion(46, x + 1 + (menuCursor % 5) * 25,
				y + 4 + (menuCursor / 5) * 27, 27, 0, 27, 27, 20, (byte) 0,
				52);
		BasketballCanvas.drawScrollText(this.stringTable[30][menuCursor]);
		Draw.drawRegion(23, 34, 138, 84, 23, 21, 23, 20, (byte) 0, 60);
		MatchScreen.drawDigits((byte) 30,
				this.world.points, 64, 145, 6, 20, 200);
	}

	/**
	 * paint passes y = view bottom - frame*15, and frame stops at 4 here, so the 60-pixel bar
	 * slides up over four paints and then stays put.
	 */
	public void drawItemBar(int x, int y) {
		if (frame < 4) {
			++frame;
		}
		Draw.drawShape((byte) 1, x, y, 128, 60, true, 20, 0, 50);
		Draw.drawShape((byte) 1, x + 1, y + 1, 126, 58,
				true, 20, 16755248, 50);
		Draw.drawShape((byte) 1, x + 2, y + 2, 124, 56,
				true, 20, 16771376, 50);

		if (y < Camera.viewY + 160 - 60) {
			y = Camera.viewY + 160 - 60;
		}

		for (int i = 0; i < 10; ++i) {
			// Tile frame by state: source x 27 for the cursor, 0 for a slot with a level, 54 for
			// an empty one.
			Draw.drawRegion(46, x + 1 + i % 5 * 25, y + 4 + i / 5 * 27, (i == menuCursor) ? 27
					: ((skillLevels[i] > 0) ? 0 : 54), 0, 27, 27, 20,
					(byte) 0, 51);
			Draw.drawRegion(23, x + 1 + i % 5 * 25 + 3, y + 4 + i / 5 * 27
					+ 2, i % 5 * 21, i / 5 * 23, 21, 23, 20, (byte) 0, 60);
			MatchScreen.drawDigits((byte) 32,
					skillLevels[i], x + 1 + i % 5 * 25 + 18, y + 4 + i / 5 * 27 + 2, 7, 20, 502);
		}
	}

	/**
	 * The left soft key answers yes (sound on) and the right soft key answers no. Either sets
	 * actionPending, which is left set when loading begins and is cleared by the intro's key 5.
	 */
	public void drawSoundPrompt(Graphics g) {
		this.fillBackground(g, 0);
		Draw.drawText((byte) 4, "是否开启音乐", 64, 80, 33, 16777215, 50);
		Draw.drawText((byte) 4, "是", 10, 145, 33, 16777215, 50);
		Draw.drawText((byte) 4, "否", 118, 145, 33, 16777215, 50);
		if (actionPending) {
			BasketballCanvas.setScene((byte) -4);
		}
	}

	public void clearState() {

	}

	/**
	 * Dispatches on sceneId and always ends by flushing the draw queue. Scenes that draw in court
	 * coordinates translate g by the camera view first.
	 */
	protected void paint(Graphics g) {
		g.setFont(smallFont);
		switch (sceneId) {
		case -4:
			this.drawLoadingScreen(0, 0, g);
			break;
		case -3:
			this.drawSplash(g, -3);
			break;
		case -2:
			this.drawSplash(g, -2);
			break;
		case -1:
			this.drawSplash(g, -1);
			break;
		case 0:
			g.translate(-Camera.viewX, -Camera.viewY);
			this.drawIntroCutscene(g);
			break;
		case 2:
			BasketballCanvas.lastScene = 2;
			Camera.setViewPosition(0, 0);
			this.fillBackground(g, 0);
			this.drawMainMenu(g, Camera.viewX,
					Camera.viewY - 15, false);
			GameView.phase = 0;
			needsRedraw = true;
			break;
		case 3:
			g.translate(-Camera.viewX, -Camera.viewY);
			this.drawPauseMenu(g, Camera.viewX, Camera.viewY);
			this.fillBackground(g, 0);
			BasketballCanvas.lastScene = 3;
			break;
		case 4:
			g.translate(-Camera.viewX, -Camera.viewY);
			this.fillBackground(g, 0);
			this.drawSoundSettings(Camera.viewX,
					Camera.viewY, g);
			break;
		case 5:
			g.translate(-Camera.viewX, -Camera.viewY);
			this.fillBackground(g, 0);
			this.drawHelpPage(g);
			break;
		case 6:
			g.translate(-Camera.viewX, -Camera.viewY);
			this.fillBackground(g, 0);
			this.drawAboutScreen(g, Camera.viewX, Camera.viewY);
			break;
		case 7:
			this.world.update();
			this.world.paint(g);
			++frameCount;
			// After a resume from the background, this plays one fresh frame of the match and then
			// shows the pause screen. sceneId is set directly, so frame is kept.
			if (pauseOnResume) {
				sceneId = 9;
			}
			break;
		case 9:
			g.setColor(16777215);
			g.drawString("暂    停", 64, 80, 17);
			pauseOnResume = false;
			break;
		case 10:
			g.translate(-Camera.viewX, -Camera.viewY);
			this.drawDialogText(g, Camera.viewX + 2,
					Camera.viewY + 70);
			++BasketballCanvas.frameCount;
			break;
		case 11:
			this.drawSoundPrompt(g);
			break;
		case 12:
			this.drawSplash(g, 12);
			break;
		case 14:
			// The world is stepped once, on the second paint, so the match appears under the
			// opening iris. After that it is only redrawn.
			if (frame == 2) {
				this.world.update();
			}
			this.world.paint(g);
			this.drawStartTransition(g);
			break;
		case 15:
			g.translate(-Camera.viewX, -Camera.viewY);
			this.drawTileTransition(Camera.viewX,
					Camera.viewY, g);
			break;
		case 18:
			this.fillBackground(g, 0);
			break;
		case 19:
			this.fillBackground(g, 0);
			this.drawThanksScreen(g);
			break;
		case 22:
			this.drawTeamSelect(g);
			break;
		case 23:
			g.translate(-Camera.viewX, -Camera.viewY);
			this.drawVersusIntro(g, Camera.viewX,
					Camera.viewY);
			break;
		case 24:
			this.drawTrainingMenu(50, 30);
			break;
		case 25:
			g.translate(-Camera.viewX, -Camera.viewY);
			this.drawTrainingIntro(g, Camera.viewX, Camera.viewY);
			break;
		case 27:
			this.drawPlayerSelect(g, 0, 0, false);
			break;
		case 28:
			this.drawPlayerSelect(g, 0, 0, true);
			break;
		case 29:
			this.drawModeMenu(0, 0);
			break;
		case 30:
			g.translate(-Camera.viewX, -Camera.viewY);
			this.drawMenuBackground(
					Camera.viewX,
					Camera.viewY, 10);

			// menuCursor 0 shows the hero and 1 the partner, each with the stats row of the
			// character chosen for them.
			this.drawPlayerStats(
					Camera.viewX + 5,
					Camera.viewY + 50,
					MatchScreen.players[BasketballCanvas.menuCursor],
					(BasketballCanvas.menuCursor == 0) ? this.heroIndex
							: this.partnerIndex);
			break;
		case 31:
			this.drawMenuBackground(0, 0, 10);
			this.drawShop(0, 30);
			break;
		case 32:
			g.translate(-Camera.viewX, -Camera.viewY);
			this.drawItemBar(Camera.viewX,
					Camera.viewY + 160 - BasketballCanvas.frame * 15);
			break;
		case 33:
			this.drawTutorial(Camera.viewX,
					Camera.viewY, g);
			this.world.drawAnimations(g);
			break;
		}
		this.flushDrawQueue(g);
	}

	/**
	 * Campaign play shows the opponent's text from string group 31 + awayTeam. From frame 11 the
	 * bar fills over 17 frames and handleCommand is stepped with counter frame - 10, starting at
	 * 1, until it returns true.
	 */
	public void drawVersusIntro(Graphics g, int x, int y) {
		GameView.world.setTeams(homeTeam, awayTeam);
		if (!isVersus) {
			for (int i = 0; i < this.stringTable[awayTeam + 31].length; ++i) {
				Draw.drawText((byte) 4, this.stringTable[awayTeam + 31][i], x + 64, 20 + i * 20 + y, 17, 15790335, 111);
			}
		}
		this.fillBackground(g, 0);
		Draw.drawShape((byte) 1, x + 5, y + 160
				- 10, 118, 5, false, 20,
				16776960, 1000);

		if (BasketballCanvas.frame > 10) {
			Draw.drawShape((byte) 1, x + 5, y + 160
					- 10 + 1, 118
					* (BasketballCanvas.frame - 10) / 17, 4, true, 20, 16776960,
					1000);
		}
		this.drawVsBadge(y + 90);
		Draw.drawClip(16, x + 5, y + 90, this.teamLogoRects[homeTeam], 20, (byte) 0, 1);
		Draw.drawClip(16, x + 85, y + 90, this.teamLogoRects[awayTeam], 20, (byte) 0, 1);
		Draw.drawText((byte) 4, this.teamNames[homeTeam], x + 7, y + 120, 20, 16777215, 20);
		Draw.drawText((byte) 4, this.teamNames[awayTeam], x + 87, y + 120, 20, 16777215, 20);
		++frame;
		if (frame > 10) {
			// Only campaign play re-applies upgraded stats here. Versus play starts the match
			// straight after the iris scene 14.
			if (this.world.handleCommand(BasketballCanvas.frame - 10)) {
				if (!isVersus) {
					this.applyStatsToPlayers();
				}
				setScene((byte) 14);
				BasketballCanvas.needsRedraw = false;
			}
		}
	}

	/**
	 * Centres each line of the chosen block 20 pixels apart, starting at y + 50.
	 */
	public void drawTextBlock(int index, int x, int y, String[][] lines) {
		String[] rows = lines[index];
		for (int i = 0; i < rows.length; i++) {
			Draw.drawText((byte) 4, lines[index][i], x + 64, 50
					+ i * 20 + y, 17, 15790335, 111);
		}
	}

	public void drawTrainingIntro(Graphics g, int x, int y) {
		this.drawTextBlock(this.menuIndex, x, y, this.trainingText);
		this.fillBackground(g, 0);
		Draw.drawShape((byte) 1, x + 5, y + 160
				- 10, 118, 5, false, 20,
				16776960, 1000);

		Draw.drawShape((byte) 1, x + 5, y + 160
				- 10 + 1, 118
				* BasketballCanvas.frame / 17, 4, true, 20, 16776960,
				1000);
		// handleCommand receives the counter from 1 upward. Once it returns true the match starts
		// through the iris, and menuIndex is cleared for the next visit.
		if (this.world.handleCommand(++BasketballCanvas.frame)) {
			setScene((byte) 14);
			BasketballCanvas.needsRedraw = false;
			this.menuIndex = 0;
		}
	}

	/**
	 * For the first 15 frames the halves move 10 pixels per frame toward each other and are
	 * clamped at x 54. The left half starts at -24 and reaches the clamp after 8 frames (-24 + 80
	 * = 56).
	 */
	public void drawVsBadge(int y) {
		if (BasketballCanvas.frame < 15) {
			slidePositions[0][0] += 10;
			slidePositions[1][0] -= 10;
		}
		byte[][] badgeRects = { { 0, 0, 25, 23 }, { 25, 0, 24, 23 } };
		Draw.drawClip(55,
				(slidePositions[0][0] > 54) ? 54
						: slidePositions[0][0], y, badgeRects[0],
				20, (byte) 0, 100);
		Draw.drawClip(55,
				(slidePositions[1][0] < 54) ? 54
						: slidePositions[1][0], y, badgeRects[1],
				20, (byte) 0, 100);
	}

	public void drawFrameBox(Graphics g, int x, int y) {
		Draw.drawShape((byte) 1, x, y, 124, 28, true, 20, 0, 1150);
		Draw.drawShape((byte) 1, x + 1, y + 1, 122, 26, true, 20, 7254271, 1150);
		Draw.drawShape((byte) 1, x + 2, y + 2, 120, 24, true, 20, 0, 1150);
	}

	/**
	 * Must run before entering scene 10: it opens topic index at its first line, first page and
	 * zero visible characters.
	 */
	public void initDialog(int index) {
		BasketballCanvas.dialogPage = 0;
		BasketballCanvas.dialogLine = 0;
		BasketballCanvas.charTick = 0;
		BasketballCanvas.visibleChars = 0;
		BasketballCanvas.dialogTopic = (byte) index;
		this.dialogActive = true;
	}

	/**
	 * Waits five frames, then types the current line one character every second frame, a page of
	 * charsPerLine characters at a time. A confirm (ready) turns the page, or on the last page
	 * moves to the next line, or after the last line ends the dialog.
	 */
	public void drawDialogText(Graphics g, int x, int y) {
		if (frame >= 5) {
			// A confirm key that comes before the first character shows waits one frame, until the
			// page count of the line is known.
			if (ready && visibleChars > 0) {
				if (dialogDone) {
					handleDialogEnd();
					dialogDone = false;
					ready = false;
					return;
				}
				// advanceDialog and dialogDone are raised below once the last page of a line is
				// reached. dialogDone is checked first, so the final line ends the dialog instead
				// of advancing.
				if (advanceDialog) {
					BasketballCanvas.dialogLine++;
					BasketballCanvas.dialogPage = 0;
					BasketballCanvas.charTick = 0;
					BasketballCanvas.visibleChars = 0;
					advanceDialog = false;
				} else {
					// A confirm in the middle of a page jumps straight to the next one.
					// visibleChars starts at the page's first character, so the skipped text is
					// not retyped.
					BasketballCanvas.dialogPage++;
					BasketballCanvas.visibleChars = BasketballCanvas.dialogPage
							* BasketballCanvas.charsPerLine;
				}
				ready = false;
			}

			this.drawFrameBox(g, x, y);
			int len = this.stringTable[dialogTopic][dialogLine]
					.length();
			g.setFont(smallFont);

			byte page = BasketballCanvas.dialogPage;
			// reveal one more character every second frame
			if (visibleChars < Math.min((dialogPage + 1) * charsPerLine, len)
					&& ++charTick % 2 == 1) {
				BasketballCanvas.visibleChars++;
			}
			for (int i = 0; i < 1; i++) {
				// The last page index is ceil(len/10) - 1. A 23-character line has pages 0, 1 and
				// 2, and reaching page 2 raises the next-line or done flag.
				if (page >= (len + charsPerLine - 1)
						/ charsPerLine - 1) {
					if (dialogLine < this.stringTable[dialogTopic].length - 1) {
						BasketballCanvas.advanceDialog = true;
					} else {
						BasketballCanvas.dialogDone = true;
					}
				}
				if (visibleChars < page * charsPerLine) {
					return;
				}
				Draw.drawText((byte) 4,
						this.stringTable[dialogTopic][dialogLine].substring(
								page * charsPerLine, Math.min(
										(page + 1) * charsPerLine,
										visibleChars)), x + 3,
						y + 3, 20, 16777215, 1200);
				page++;
			}
			return;
		}
		frame++;
	}

	/**
	 * Topics 19, 20, 21, 25 and 26 return to the shop. Topic 23 sets the tile transition to lead
	 * to the mode menu. Topic 24 awards 100 points first and lets the transition choose the
	 * destination. Any other topic just starts the transition.
	 */
	public void handleDialogEnd() {
		switch (BasketballCanvas.dialogTopic) {
		case 19:
		case 20:
		case 21:
		case 25:
		case 26:
			this.dialogActive = false;
			BasketballCanvas.setScene((byte) 31);
			break;
		case 23:
			BasketballCanvas.setScene((byte) 15);
			returnToModeMenu = true;
			break;
		case 24:
			this.world.points += 100;
			BasketballCanvas.setScene((byte) 15);
			returnToModeMenu = false;
			break;
		default:
			this.dialogActive = false;
			BasketballCanvas.setScene((byte) 15);
			break;
		}
	}

	/**
	 * Each cell grows a black square from its centre, with side min(2*size, 16). Row k+1 begins
	 * one frame after row k, so row 0 is full at size 8, row 10 at size 18, and the scene switches
	 * at 21.
	 */
	private void drawTileTransition(int x, int y, Graphics g) {
		// squares grow row by row until the screen is covered
		if (rowSizes[0] < maxRowSize) {
			for (int i = 0; i < this.rows; i++) {
				for (int j = 0; j < this.columns; j++) {
					Draw.drawShape((byte) 1,
							Camera.viewX
									+ cellPixels
									/ 2 + cellPixels
									* j
									- (this.rowSizes[i] > this.cellPixels / 2 ? this.cellPixels / 2
											: this.rowSizes[i]), Camera.viewY
									+ cellPixels
									/ 2 + cellPixels
									* i
									- (this.rowSizes[i] > this.cellPixels / 2 ? this.cellPixels / 2
											: this.rowSizes[i]),
									this.rowSizes[i] * 2 > this.cellPixels ? this.cellPixels
											: this.rowSizes[i] * 2,
									this.rowSizes[i] * 2 > this.cellPixels ? this.cellPixels
											: this.rowSizes[i] * 2, true, 20, 0,
									500);
				}
			}
		} else {
			// Sizes are zeroed so the next transition starts from blank cells.
			for (int k = 0; k < this.rows; k++) {
				this.rowSizes[k] = 0;
			}
			// Destinations in priority order: past phase 12 to scene 18, then the training menu,
			// then the mode menu (also once the campaign's last team is played), then team select in
			// versus play. Otherwise the campaign goes on to the next opponent through awayTeam++.
			if (GameView.phase > 12) {
				BasketballCanvas.setScene((byte) 18);
				Camera.setViewPosition(0, 0);
			} else if (this.returnToTraining) {
				BasketballCanvas.setScene((byte) 24);
				Camera.setViewPosition(0, 0);
			} else if (returnToModeMenu || !isVersus && awayTeam == this.teamLogoRects.length - 1) {
				Camera.setViewPosition(0, 0);
				BasketballCanvas.setScene((byte) 29);
			} else if (isVersus) {
				BasketballCanvas.setScene((byte) 22);
				Camera.setViewPosition(0, 0);
			} else {
				BasketballCanvas.setScene((byte) 23);
				Camera.setViewPosition(0, 0);
				awayTeam++;
			}
		}
		BasketballCanvas.frame++;
		this.rowSizes[0]++;

		// Rows are updated in order, so each row reads its predecessor's new size. That gives the
		// one-frame stagger between rows.
		for (int k = 0; k < this.rowSizes.length - 1; ++k) {
			if (this.rowSizes[k] > this.rowDelay) {
				this.rowSizes[k + 1]++;
			}
		}
	}

	/**
	 * Four filled black quarter arcs start at 90 degrees each, a full disc 300 wide around the
	 * screen centre. Each shrinks by 9 degrees per frame, opening the view, and at frame 10 play
	 * starts with the stage music.
	 */
	private void drawStartTransition(Graphics g) {
		if (frame < 10) {
			for (int i = 0; i < 4; i++) {
				Draw.drawArcShape((byte) 2,
						Camera.viewX - 150 + 64, Camera.viewY
								- 150 + 80, 300, 300, 90 * i, (10 - frame) * 9,
						true, 20, 0, 3000);
			}
		} else {
			setScene((byte) 7);
			this.playStageMusic();
		}
		++frame;
	}

	private void drawAboutScreen(Graphics g, int x, int y) {
		Draw.drawText((byte) 4, "关      于", 64 + x, y + 5, 17, 16777215, 1);
		g.setFont(smallFont);
		for (int i = 0; i < contactInfo.length; i++) {
			Draw.drawText((byte) 4, contactInfo[i], 64 + x, y + 25 + i * 20, 17, 16777215, 1);
		}
	}

	/**
	 * frame is the page index, five lines per page. helpPageCount = (n - 1)/5 + 1, so 12 lines
	 * make 3 pages. An out-of-range frame wraps, so -1 becomes the last page.
	 */
	private void drawHelpPage(Graphics g) {
		int pageLines = 5;
		helpPageCount = (stringTable[43].length - 1) / 5 + 1;
		if (frame >= helpPageCount || frame < 0) {
			frame = (frame + helpPageCount) % helpPageCount;
		}
		int first = frame * 5;
		g.setFont(smallFont);
		Draw.drawText((byte) 4, "游戏帮助", 65
				+ Camera.viewX, Camera.viewY + 10, 17,
				15790335, 111);
		for (int i = 0; i < pageLines && first + i < this.stringTable[43].length; i++) {
			Draw.drawText((byte) 4, this.stringTable[43][first + i], Camera.viewX + 64, Camera.viewY + 35
					+ i * 20, 17, 15790335, 111);
		}
		// The arrows appear only where a further page exists in that direction.
		if (frame != 0) {
			Draw.drawText((byte) 4, "<<", 63 + Camera.viewX, Camera.viewY + 140, 24, 15790335, 111);
		}
		if (frame != helpPageCount - 1) {
			Draw.drawText((byte) 4, ">>", 65 + Camera.viewX, Camera.viewY + 140, 20, 15790335, 111);
		}
	}

	/**
	 * frame is the cursor here: 0 selects sound on and 1 sound off, with the pointer 20 pixels per
	 * row.
	 */
	private void drawSoundSettings(int x, int y, Graphics g) {
		Draw.drawText((byte) 4, "声音设置", 65 + x, 30 + y, 17, 15790335, 1);
		Draw.drawText(g, "声音开", 64 + x, 80 + y, 17, 15790335);
		Draw.drawText(g, "声音关", 64 + x, 100 + y, 17, 15790335);
		Draw.drawRegion(12, 30 + x, 83 + 20 * frame + y, 10, 0, 10, 10, 20, (byte) 1, 10);
	}

	/**
	 * Does nothing while muted. Otherwise it restarts playback on the given track.
	 */
	public void playMusic(int track) {
		if (muted) {
			return;
		}
		SoundPlayer.stop();
		SoundPlayer.play(track);
	}

	public void playStageMusic() {
		if (muted) {
			return;
		}
		SoundPlayer.stop();
		// Phases 0 and 1 share track 1, and 2 and 3 use their own numbers. Higher phases take
		// phase % 4, so 4 plays 0, 5 plays 1 and 8 plays 0.
		switch (GameView.phase) {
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
			SoundPlayer.play(GameView.phase % 4);
			break;
		}
	}

	/**
	 * count is the run of leading 1s in teamUnlocked, clamped to at least 2 and at most teamRects.length.
	 * Any index below 0 becomes count - 1, and any index above count - 1 becomes 0. With only team
	 * 0 unlocked the range is still 0..1, so -1 gives 1 and 2 gives 0.
	 */
	public int wrapSelection(int index, byte[][] teamRects) {
		int result = index;
		int count = 0;
		for (int i = 0; i < teamUnlocked.length; ++i) {
			if (teamUnlocked[i] != 1) {
				break;
			}
			++count;
		}
		if (count < 2) {
			count = 2;
		} else if (count > teamRects.length) {
			count = teamRects.length;
		}
		if (index < 0) {
			result = count - 1;
		}
		if (index > count - 1) {
			result = 0;
		}
		return result;
	}

	/**
	 * The pound and star keys work in every scene; the world gets the other keys in scene 7 only.
	 */
	public void keyPressed(int keyCode) {
		this.world.onDebugKey(keyCode);
		switch (BasketballCanvas.sceneId) {
		// The splash scenes advance on any key, the same path the automatic press in drawSplash
		// takes.
		case -3:
			BasketballCanvas.setScene((byte) -2);
			break;
		case -2:
			BasketballCanvas.setScene((byte) -1);
			break;
		case -1:
			BasketballCanvas.setScene((byte) 11);
			break;
		case 0:
			switch (keyCode) {
			case 53:
				BasketballCanvas.setScene((byte) 2);
				// Clears the actionPending left by the sound prompt, so the main menu does not act
				// on arrival.
				BasketballCanvas.actionPending = false;
				break;
			}
			break;
		case 2:
			// Keys are ignored mid-slide, so targetCursor can only move one entry per slide.
			if (this.scrolling) {
				return;
			}
			switch (keyCode) {
			case -6:
			case -5:
			case 53:
				// A confirm counts only after frame exceeds 5, which skips presses that arrive as
				// the menu opens.
				if (BasketballCanvas.frame > 5) {
					BasketballCanvas.frame = 0;
					BasketballCanvas.actionPending = true;
				}
				break;
			case -2:
			case 56:
				if (BasketballCanvas.targetCursor > 0) {
					BasketballCanvas.targetCursor--;
				} else {
					BasketballCanvas.targetCursor = this.mainMenuItems.length - 1;
				}
				BasketballCanvas.resetScrollText();
				this.scrolling = true;
				BasketballCanvas.scrollStep = 1;
				this.scrollDirection = -1;
				break;
			case -1:
			case 50:
				BasketballCanvas.resetScrollText();
				if (BasketballCanvas.targetCursor < this.mainMenuItems.length - 1) {
					BasketballCanvas.targetCursor++;
				} else {
					BasketballCanvas.targetCursor = 0;
				}

				this.scrolling = true;
				BasketballCanvas.scrollStep = 1;
				this.scrollDirection = 1;
				break;
			}
			break;
		case 3:
			switch (keyCode) {
			case -6:
			case -5:
			case 53:
				if (frame > 6) {
					frame = 0;
					actionPending = true;
				}
				break;
			case -2:
			case 56:
				BasketballCanvas.resetScrollText();
				this.showUpArrow = true;
				if (BasketballCanvas.menuCursor < 5) {
					BasketballCanvas.menuCursor++;
				} else {
					BasketballCanvas.menuCursor = 0;
				}
				break;
			case -1:
			case 50:
				if (BasketballCanvas.menuCursor > 0) {
					BasketballCanvas.menuCursor--;
				} else {
					BasketballCanvas.menuCursor = 5;
				}
				BasketballCanvas.resetScrollText();
				this.showDownArrow = true;
				break;
			}
			break;
		case 4:
			switch (keyCode) {
			case -6:
			case -5:
				// frame holds the sound settings cursor: row 0 unmutes and row 1 mutes. Returning
				// to the main menu starts its track 0 again.
				switch (BasketballCanvas.frame) {
				case 0:
					muted = false;
					break;
				case 1:
					muted = true;
					break;
				}
				if (BasketballCanvas.lastScene == 2) {
					this.playMusic(0);
				}
				BasketballCanvas.setScene(BasketballCanvas.lastScene);
				break;
			case KEY_DOWN:
				if (BasketballCanvas.frame < 1) {
					BasketballCanvas.frame++;
				} else {
					BasketballCanvas.frame = 0;
				}
				break;
			case KEY_UP:
				if (BasketballCanvas.frame > 0) {
					BasketballCanvas.frame--;
				} else {
					BasketballCanvas.frame = 1;
				}
				break;
			}
			break;
		case 5:
			switch (keyCode) {
			case -7:
				BasketballCanvas.frame = 0;
				BasketballCanvas.setScene(BasketballCanvas.lastScene);
				break;
			case -4:
			case 54:
				if (BasketballCanvas.frame < this.helpPageCount - 1) {
					BasketballCanvas.frame++;
				}
				break;
			case -3:
			case 52:
				if (BasketballCanvas.frame > 0) {
					BasketballCanvas.frame--;
				}
				break;
			}
			break;
		case 6:
			switch (keyCode) {
			case -7:
			case -6:
				BasketballCanvas.setScene(BasketballCanvas.lastScene);
				break;
			}
			break;
		case 7:
			// The world sees every key first. The right soft key then pauses, and the left soft
			// key opens the pause menu unless the match is over.
			this.world.dispatchKey(keyCode);
			switch (keyCode) {
			case -7:
				BasketballCanvas.setScene((byte) 9);
				SoundPlayer.stop();
				break;
			case -6:
				if (!GameView.world.isMatchOver()) {
					SoundPlayer.stop();
					BasketballCanvas.setScene((byte) 3);
				}
				break;
			}
			break;
		case 9:
			switch (keyCode) {
			case -7:
				BasketballCanvas.setScene((byte) 7);
				this.playStageMusic();
				break;
			}
			break;
		case 10:
			switch (keyCode) {
			case -5:
			case 53:
				// Only flags the press. drawDialogText acts on it in its next paint.
				ready = true;
				break;
			}
			break;
		case 11:
			switch (keyCode) {
			case -7:
				muted = true;
				actionPending = true;
				break;
			case -6:
				muted = false;
				actionPending = true;
				break;
			}
			break;
		case 22:
			// Team selection has two phases. Confirm on the home team switches to picking the
			// opponent, starting at homeTeam + 1 wrapped. A second confirm starts the versus
			// intro. The right soft key backs out of the opponent phase, or leaves to the mode
			// menu.
			switch (keyCode) {
			case -7:
				if (isVersus) {
					isVersus = false;
					break;
				}
				setScene((byte) 29);
				break;
			case -6:
			case -5:
			case 53:
				if (!isVersus) {
					isVersus = true;
					awayTeam = homeTeam + 1;
					awayTeam = wrapSelection(awayTeam, teamLogoRects);
					break;
				}
				setScene((byte) 23);
				break;
			case -4:
			case 54:
				showDownArrow = true;
				if (isVersus) {
					awayTeam++;
					awayTeam = wrapSelection(awayTeam, teamLogoRects);
					// The opponent skips the home team with one more step. With only teams 0 and 1
					// open and home 0, pressing right gives 2, which wraps to 0 and then moves on
					// to 1.
					if (awayTeam == homeTeam) {
						awayTeam++;
						awayTeam = wrapSelection(awayTeam, teamLogoRects);
					}
					break;
				}
				homeTeam++;
				homeTeam = wrapSelection(homeTeam, teamLogoRects);
				break;
			case -3:
			case 52:
				showUpArrow = true;
				if (isVersus) {
					awayTeam--;
					awayTeam = wrapSelection(awayTeam, teamLogoRects);
					if (awayTeam == homeTeam) {
						awayTeam--;
						awayTeam = wrapSelection(awayTeam, teamLogoRects);
					}
					break;
				}
				homeTeam--;
				homeTeam = wrapSelection(homeTeam, teamLogoRects);
				break;
			}
			break;
		case 24:
			switch (keyCode) {
			case -7:
				setScene((byte) 29);
				resetScrollText();
				break;
			case -6:
			case -5:
			case 53:
				actionPending = true;
				resetScrollText();
				break;
			case -2:
			case 56:
				// The list wraps over 0..5: one entry per training mode and per trainingText
				// block.
				if (menuIndex > 4) {
					menuIndex = 0;
				} else {
					menuIndex++;
				}
				resetScrollText();
				break;
			case -1:
			case 50:
				if (this.menuIndex < 1) {
					menuIndex = 5;
				} else {
					menuIndex--;
				}
				resetScrollText();
				break;
			}
			break;
		case 27:
			switch (keyCode) {
			case -7:
				setScene((byte) 2);
				break;
			case -6:
			case -5:
			case 53:
				// Row 0 of the editor is the character and rows 1..4 edit partOffsets[row - 1],
				// cycling 0..6. Confirm records the hero, then steps characterIndex back one so
				// the partner list opens on a different one of the seven characters.
				menuCursor = 0;
				heroIndex = characterIndex;
				setScene((byte) 28);
				characterIndex = ((characterIndex - 1 < 0) ? 6 : characterIndex - 1);
				break;
			case -4:
			case 54:
				if (menuCursor > 0) {
					if (MatchScreen.players[0].partOffsets[menuCursor - 1] < 6) {
						MatchScreen.players[0].partOffsets[menuCursor - 1]++;
					} else {
						MatchScreen.players[0].partOffsets[menuCursor - 1] = 0;
					}
				} else {
					characterIndex = ((characterIndex + 1 > 6) ? 0 : characterIndex + 1);
					MatchScreen.players[0].name = this.nicknames[characterIndex];
					resetScrollText();
				}
				this.showDownArrow = true;
				break;
			case -3:
			case 52:
				if (menuCursor > 0) {
					if (MatchScreen.players[0].partOffsets[menuCursor - 1] > 0) {
						MatchScreen.players[0].partOffsets[menuCursor - 1]--;
					} else {
						MatchScreen.players[0].partOffsets[menuCursor - 1] = 6;
					}
				} else {
					characterIndex = ((characterIndex - 1 < 0) ? 6 : characterIndex - 1);
					MatchScreen.players[0].name = this.nicknames[characterIndex];
					resetScrollText();
				}
				this.showUpArrow = true;
				break;
			case -2:
			case 56:
				if (menuCursor < 4) {
					menuCursor++;
				} else {
					menuCursor = 0;
				}
				break;
			case -1:
			case 50:
				if (menuCursor > 0) {
					menuCursor--;
				} else {
					menuCursor = 4;
				}
				break;
			}
			break;
		case 28:
			switch (keyCode) {
			case -7:
				setScene((byte) 27);
				break;
			case -6:
			case -5:
			case 53:
				menuCursor = 0;
				this.partnerIndex = this.characterIndex;
				setScene((byte) 29);
				// The four face offsets of both players are copied into savedFeatures, which
				// saveGame writes and applyStatsToPlayers restores.
				for (int i = 0; i < 4; i++) {
					this.savedFeatures[0][i] = MatchScreen.players[0].partOffsets[i];
					this.savedFeatures[1][i] = MatchScreen.players[1].partOffsets[i];
				}
				break;
			case -4:
			case 54:
				if (menuCursor > 0) {
					if (MatchScreen.players[1].partOffsets[menuCursor - 1] < 6) {
						MatchScreen.players[1].partOffsets[menuCursor - 1]++;
					} else {
						MatchScreen.players[1].partOffsets[menuCursor - 1] = 0;
					}
				} else {
					characterIndex = ((characterIndex + 1 > 6) ? 0 : characterIndex + 1);
					// The partner list skips the hero's character in both directions.
					if (characterIndex == this.heroIndex) {
						characterIndex = ((characterIndex + 1 > 6) ? 0 : characterIndex + 1);
					}
					MatchScreen.players[1].name = this.nicknames[characterIndex];
					resetScrollText();
				}
				this.showDownArrow = true;
				break;
			case -3:
			case 52:
				if (menuCursor > 0) {
					if (MatchScreen.players[1].partOffsets[menuCursor - 1] > 0) {
						MatchScreen.players[1].partOffsets[menuCursor - 1]--;
					} else {
						MatchScreen.players[1].partOffsets[menuCursor - 1] = 6;
					}
				} else {
					characterIndex = ((characterIndex - 1 < 0) ? 6 : characterIndex - 1);
					if (characterIndex == this.heroIndex) {
						characterIndex = ((characterIndex - 1 < 0) ? 6 : characterIndex - 1);
					}
					MatchScreen.players[1].name = this.nicknames[characterIndex];
					resetScrollText();
				}
				this.showUpArrow = true;
				break;
			case -2:
			case 56:
				if (menuCursor < 4) {
					menuCursor++;
				} else {
					menuCursor = 0;
				}
				break;
			case -1:
			case 50:
				if (menuCursor > 0) {
					menuCursor--;
				} else {
					menuCursor = 4;
				}
				break;
			}
			break;
		case 29:
			switch (keyCode) {
			case -7:
				setScene((byte) 2);
				break;
			case -6:
			case -5:
			case 53:
				actionPending = true;
				break;
			case -4:
			case 54:
				if (menuCursor < 4) {
					menuCursor++;
				} else {
					menuCursor = 0;
				}
				showDownArrow = true;
				resetScrollText();
				break;
			case -3:
			case 52:
				resetScrollText();

				if (menuCursor > 0) {
					menuCursor--;
				} else {
					menuCursor = 4;
				}
				showUpArrow = true;
				break;
			}
			break;
		case 30:
			switch (keyCode) {
			case -7:
			case -6:
			case -5:
			case 53:
				setScene((byte) 29);
				break;
			case -4:
			case 54:
				// Toggles between players 0 and 1, the index paint uses to choose whose stats to
				// show.
				if (menuCursor == 0) {
					menuCursor = 1;
				} else {
					menuCursor = 0;
				}
				showDownArrow = true;
				break;
			case -3:
			case 52:
				if (menuCursor == 1) {
					menuCursor = 0;
				} else {
					menuCursor = 1;
				}
				showUpArrow = true;
				break;
			}
			break;
		case 31:
			switch (keyCode) {
			case -7:
				setScene((byte) 29);
				menuCursor = 0;
				break;
			case -6:
			case -5:
			case 53:
				// A purchase deducts the price. Slots 0..8 gain a level. Slot 9 is a 50/50 roll
				// that either shows topic 25 or shows topic 26 and adds 200, a net gain of 100 on
				// its price. Every outcome, including too few points, goes through a dialog that
				// returns to the shop.
				if (this.world.points >= this.prices[menuCursor]) {
					this.world.points -= this.prices[menuCursor];
					if (menuCursor < 9) {
						skillLevels[menuCursor]++;
						initDialog(20);
					} else if (MatchScreen.rollPercent(50)) {
						initDialog(25);
					} else {
						initDialog(26);
						this.world.points += 200;
					}
					setScene((byte) 10);
				} else {
					initDialog(21);
					setScene((byte) 10);
				}
				break;
			case -4:
			case 54:
				// The grid keeps the cursor in 0..9 without wrapping. Left and right step by one,
				// and up and down move by five between the two rows.
				if (menuCursor < 9) {
					menuCursor++;
					BasketballCanvas.resetScrollText();
				}
				break;
			case -3:
			case 52:
				if (menuCursor > 0) {
					menuCursor--;
					BasketballCanvas.resetScrollText();
				}
				break;
			case -2:
			case 56:
				if (menuCursor < 5) {
					menuCursor += 5;
					BasketballCanvas.resetScrollText();
				}
				break;
			case -1:
			case 50:
				if (menuCursor > 4) {
					menuCursor -= 5;
					BasketballCanvas.resetScrollText();
				}
				break;
			}
			break;
		case 32:
			switch (keyCode) {
			case -7:
				setScene((byte) 7);
				menuCursor = 0;
				break;
			case -6:
			case -5:
			case 48:
			case 53:
				// The cursor slot becomes the selected skill and play resumes; the right soft key
				// resumes without choosing.
				selectedSkill = menuCursor;
				setScene((byte) 7);
				break;
			case -4:
			case 54:
				if (menuCursor < 9) {
					menuCursor++;
					BasketballCanvas.resetScrollText();
				}
				break;
			case -3:
			case 52:
				if (menuCursor > 0) {
					menuCursor--;
					BasketballCanvas.resetScrollText();
				}
				break;
			case -2:
			case 56:
				if (menuCursor < 5) {
					menuCursor += 5;
					BasketballCanvas.resetScrollText();
				}
				break;
			case -1:
			case 50:
				if (menuCursor > 4) {
					menuCursor -= 5;
					BasketballCanvas.resetScrollText();
				}
				break;
			}
			break;
		case 33:
			switch (keyCode) {
			case -7:
			case -6:
			case -5:
				setScene((byte) 2);
				tutorialStep = 0;
				break;
			}
			break;
		}
	}

	/**
	 * Only play mode forwards key releases to the world.
	 */
	public void keyReleased(int keyCode) {
		if (BasketballCanvas.sceneId == 7) {
			this.world.releaseKey();
		}
	}

	/**
	 * Renders every queued item in depth order, then empties the queue so the next paint starts
	 * from none.
	 */
	private void flushDrawQueue(Graphics g) {
		sortDrawQueue();
		for (int i = 0; i < Draw.queueSize; i++) {
			Draw.render(g, Draw.queue[i]);
		}

		Draw.queueSize = 0;
	}

	// insertion sort of the queued items by depth
	private void sortDrawQueue() {
		// A stable insertion sort: an item moves left only past strictly greater depths, so equal
		// depths keep their queue order. Depths 5, 3, 4 end up as 3, 4, 5.
		for (int i = 1; i < Draw.queueSize; i++) {
			if (Draw.depths[Draw.queue[i]] < Draw.depths[Draw.queue[i - 1]]) {
				int item = Draw.queue[i];
				int j = i - 1;
				// The first shift needs no test because the outer comparison already found the
				// item out of order.
				do {
					Draw.queue[j + 1] = Draw.queue[j];
				} while (--j >= 0 && Draw.depths[item] < Draw.depths[Draw.queue[j]]);
				Draw.queue[j + 1] = item;
			}
		}
	}

	/**
	 * On return to the foreground from the paused state, play is re-entered just long enough for
	 * paint to draw one match frame and switch back to pause.
	 */
	public void showNotify() {
		if (BasketballCanvas.sceneId == 9) {
			BasketballCanvas.setScene((byte) 7);
			pauseOnResume = true;
			repaint();
		}
	}

	/**
	 * Going to the background during play stops the sound and pauses.
	 */
	public void hideNotify() {
		if (BasketballCanvas.sceneId == 7) {
			SoundPlayer.stop();
			BasketballCanvas.setScene((byte) 9);
		}
	}

	/**
	 * A timeline keyed on frame. The hero runs in from the left edge with the ball and shoots; the
	 * decoy arrives at 150 and shoots; at 300 a hit knocks the decoy down. From frame 331 the
	 * title slides down 20 pixels per frame to y 80. From 336 the ball icon slides in 30 pixels
	 * per frame and then spins at view x 123.
	 */
	public void drawIntroCutscene(Graphics g) {
		Hero hero = this.world.mainSprite;
		Hero decoy = this.world.decoySprite;
		switch (frame) {
		case 0:
		case 1:
			hero.setDirection((byte) 3);
			hero.setState((byte) 20);
			hero.playerIndex = 2;
			hero.hasBall = true;
			hero.posX = Camera.viewX;
			hero.posY = 103 + 60;
			hero.moveStep = 4;
			// Holding the ball through hasBall while the loose ball is inactive keeps only one
			// ball on screen.
			this.world.ball.active = false;
			break;
		case 15:
			this.world.mainSprite.setState((byte) 19);
			break;
		case 25:
			this.world.mainSprite.setState((byte) 21);
			hero.attackChance = 0;
			hero.threePointPower = 0;
			hero.attackPower = 0;
			break;
		case 50:
			hero.hasBall = true;
			this.world.mainSprite.setState((byte) 21);
			break;
		case 75:
			hero.hasBall = true;
			this.world.mainSprite.setState((byte) 21);
			break;
		case 110:
			this.world.mainSprite.setState((byte) 13);
			break;
		case 150:
			decoy.setDirection((byte) 3);
			decoy.setState((byte) 28);
			decoy.playerIndex = 2;
			decoy.hasBall = true;
			decoy.posX = Camera.viewX;
			decoy.posY = 103 + 60;
			decoy.moveStep = 4;
			this.world.ball.active = false;
			decoy.stunTimer = 12;
			break;
		case 156:
			decoy.moveStep = 0;
			break;
		case 162:
			decoy.hasBall = true;
			decoy.setState((byte) 21);
			hero.attackChance = 0;
			hero.threePointPower = 100;
			hero.attackPower = 100;
			break;
		case 197:
			decoy.hasBall = true;
			decoy.setState((byte) 21);
			break;
		case 212:
			decoy.hasBall = true;
			decoy.setState((byte) 21);
			break;
		case 240:
			decoy.setState((byte) 34);
			decoy.stunTimer = 30;
			break;
		case 290:
			decoy.setState((byte) 14);
			break;
		case 300:
			hero.facingLeft = false;
			GameView.animations.removeAllElements();
			this.world.addAnimation(decoy.posX, decoy.posY, 9, 0, 0);
			hero.setState((byte) 30);
			hero.stunTimer = 10;
			break;
		case 310:
			GameView.animations.removeAllElements();
			decoy.setState((byte) 26);
			decoy.fallen = true;
			decoy.controllable = false;
			break;
		case 320:
			hero.setState((byte) 14);
			this.world.ball.active = false;
			break;
		case 321:
			decoy.posX = -100;
			break;

		}
		this.world.camera.followPoint(
				Camera.courtWidth - 128 + 40, hero.posY);
		if (frame > 330) {
			if (frame < 335) {
				Draw.drawImage(33, Camera.viewX + 64,
						Camera.viewY + (frame - 330) * 20, 33, (byte) 0, 500);
			} else {
				Draw.drawImage(33, Camera.viewX + 64,
						Camera.viewY + 80, 33, (byte) 0, 500);
			}
		}
		if (frame > 335) {
			if (frame < 339) {
				hero.drawBall(Camera.viewX + (frame - 335) * 30
						+ 3, Camera.viewY + 80 - 20 + 2 - 5, 0,
						1000);
			} else {
				hero.drawBall(Camera.viewX + 120 + 3,
						Camera.viewY + 80 - 20 + 2 - 5, frame % 3,
						1000);
			}
		}
		hero.update();
		decoy.update();
		this.world.ball.updateMotion();
		hero.draw();
		this.world.ball.updateState();
		decoy.draw();
		// While either sprite's stunTimer is positive, the view is filled black.
		if (hero.stunTimer > 0 || decoy.stunTimer > 0) {
			this.fillBackground(g, 0);
		}
		this.world.drawAnimations(g);
		this.world.camera.redraw();
		frame++;
		// The prompt matches keyPressed, where key 5 leaves this scene for the main menu.
		Draw.drawText((byte) 4, "按5号键继续", Camera.viewX + 64,
				Camera.viewY + 160 - 20, 17, 16711935, 999);
		this.world.updateShake();
		++GameView.frameCount;
	}

	/**
	 * Removes the whole store; failures, such as no store existing yet, are printed and ignored.
	 */
	public void deleteSaveRecord() {
		try {
			RecordStore.deleteRecordStore("kbz");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openSaveRecord() {
		try {
			this.recordStore = RecordStore.openRecordStore("kbz", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes and recreates the store before adding, so the save is always the store's single
	 * record, id 1 under the record store's numbering, which loadGame reads. Failures propagate to
	 * the caller.
	 */
	public void saveGame() throws Exception {
		this.deleteSaveRecord();
		this.openSaveRecord();
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		DataOutputStream dataoutputstream = new DataOutputStream(
				bytearrayoutputstream);
		// Record layout, which loadGame must read in the same order: 4 + 4 feature bytes, the two
		// upgrade rows (6 bytes each after startNewGame), then points, hero and partner as shorts.
		// After them come the 11 teamUnlocked flags, one byte of powerStep and the 10 skillLevels.
		dataoutputstream.write(savedFeatures[0]);
		dataoutputstream.write(savedFeatures[1]);
		dataoutputstream.write(this.world.stageView.upgrades[0]);
		dataoutputstream.write(this.world.stageView.upgrades[1]);
		dataoutputstream.writeShort(this.world.points);
		dataoutputstream.writeShort(this.heroIndex);
		dataoutputstream.writeShort(this.partnerIndex);
		dataoutputstream.write(teamUnlocked);
		dataoutputstream.write(GameView.world.powerStep);
		dataoutputstream.write(skillLevels);
		byte[] data = bytearrayoutputstream.toByteArray();

		bytearrayoutputstream.close();
		dataoutputstream.close();
		this.recordStore.addRecord(data, 0, data.length);
		this.recordStore.closeRecordStore();
	}

	/**
	 * gameStarted is set before reading, so after any load attempt an exit from the main menu
	 * saves. The fields are read in saveGame's order and overwritten as they go, and any failure
	 * closes the store and returns false.
	 */
	public boolean loadGame() {
		this.gameStarted = true;
		this.openSaveRecord();
		try {
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
					this.recordStore.getRecord(1));
			DataInputStream datainputstream = new DataInputStream(
					bytearrayinputstream);
			datainputstream.read(this.savedFeatures[0]);
			datainputstream.read(this.savedFeatures[1]);
			datainputstream.read(this.world.stageView.upgrades[0]);
			datainputstream.read(this.world.stageView.upgrades[1]);
			this.world.points = datainputstream.readShort();
			// Saved as shorts but narrowed to byte, which holds the character range 0..6.
			this.heroIndex = (byte) datainputstream.readShort();
			this.partnerIndex = (byte) datainputstream.readShort();
			datainputstream.read(this.teamUnlocked);
			// stored as a single byte by saveGame
			GameView.world.powerStep = datainputstream.readByte();
			datainputstream.read(skillLevels);
			bytearrayinputstream.close();
			datainputstream.close();
			this.recordStore.closeRecordStore();
			return true;
		} catch (Exception exception) {
			try {
				this.recordStore.closeRecordStore();
			} catch (Exception e) {
			}
			exception.printStackTrace();
			return false;
		}
	}

	/**
	 * Sets base stats from the given characters, then resets all progress: heroIndex and
	 * partnerIndex to 0, the first opponent to team 1, nine level-1 skills, a locked slot 9, two
	 * zeroed rows of six upgrades, 100 points and powerStep 4.
	 */
	public void startNewGame(int hero, int partner) {
		this.gameStarted = true;
		MatchScreen.players[0].attackPower = this.characterStats[hero][0];
		MatchScreen.players[0].attackChance = this.characterStats[hero][1];
		MatchScreen.players[0].stateDuration = this.characterStats[hero][2];
		MatchScreen.players[0].moveStep = this.characterStats[hero][3];
		MatchScreen.players[0].threePointPower = this.characterStats[hero][4];

		MatchScreen.players[1].attackPower = this.characterStats[partner][0];
		MatchScreen.players[1].attackChance = this.characterStats[partner][1];
		MatchScreen.players[1].stateDuration = this.characterStats[partner][2];
		MatchScreen.players[1].moveStep = this.characterStats[partner][3];
		MatchScreen.players[1].threePointPower = this.characterStats[partner][4];

		this.awayTeam = 1;
		BasketballCanvas.skillLevels = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1,
				0 };
		this.world.stageView.upgrades = (new byte[][] {
				{ 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 } });
		this.heroIndex = 0;
		this.partnerIndex = 0;

		this.world.points = 100;
		GameView.world.powerStep = 4;
	}

	public void applyStatsToPlayers() {
		// Each upgrade level adds exactly one pip's worth in drawPlayerStats: 9 strength, 5 skill,
		// 3 delay, 1 health, 8 stamina. Both players take their bonuses from upgrades[0], the training levels.
		MatchScreen.players[0].attackPower = (byte) (this.characterStats[this.heroIndex][0] + this.world.stageView.upgrades[0][3] * 9);
		MatchScreen.players[0].attackChance = (byte) (this.characterStats[this.heroIndex][1] + this.world.stageView.upgrades[0][4] * 5);
		MatchScreen.players[0].stateDuration = (byte) (this.characterStats[this.heroIndex][2] - this.world.stageView.upgrades[0][2] * 3);
		MatchScreen.players[0].moveStep = (byte) (this.characterStats[this.heroIndex][3] + this.world.stageView.upgrades[0][0] * 1);
		MatchScreen.players[0].moveStepSmall = (byte) (MatchScreen.players[0].moveStep - 1);
		MatchScreen.players[0].threePointPower = (byte) (this.characterStats[this.heroIndex][4] + this.world.stageView.upgrades[0][1] * 8);

		MatchScreen.players[1].attackPower = (byte) (this.characterStats[this.partnerIndex][0] + this.world.stageView.upgrades[0][3] * 9);
		MatchScreen.players[1].attackChance = (byte) (this.characterStats[this.partnerIndex][1] + this.world.stageView.upgrades[0][4] * 5);
		MatchScreen.players[1].stateDuration = (byte) (this.characterStats[this.partnerIndex][2] - this.world.stageView.upgrades[0][2] * 3);
		MatchScreen.players[1].moveStep = (byte) (this.characterStats[this.partnerIndex][3] + this.world.stageView.upgrades[0][0] * 1);
		MatchScreen.players[1].threePointPower = (byte) (this.characterStats[this.partnerIndex][4] + this.world.stageView.upgrades[0][1] * 8);
		MatchScreen.players[1].moveStepSmall = (byte) (MatchScreen.players[1].moveStep - 1);

		// partOffsets must be no longer than the four bytes of each savedFeatures row.
		for (int i = 0; i < MatchScreen.players[0].partOffsets.length; i++) {
			MatchScreen.players[0].partOffsets[i] = this.savedFeatures[0][i];
		}
		for (int i = 0; i < MatchScreen.players[1].partOffsets.length; i++) {
			MatchScreen.players[1].partOffsets[i] = this.savedFeatures[1][i];
		}
	}

	/**
	 * Reads a resource laid out as a short group count; for each group, a short string count; and
	 * for each string, a short byte length followed by UTF-8 bytes. On a read error the partly
	 * built table, or null, is returned after the trace is printed.
	 */
	public static String[][] loadStringTable(String path) {
		String[][] table = null;
		DataInputStream in = new DataInputStream(
				BasketballCanvas.class.getResourceAsStream("/" + path));
		try {
			short groupCount = in.readShort();
			table = new String[groupCount][];
			for (short i = 0; i < groupCount; i++) {
				short stringCount = in.readShort();
				table[i] = new String[stringCount];
				for (short j = 0; j < stringCount; j++) {
					byte[] bytes = new byte[in.readShort()];
					in.read(bytes);
					table[i][j] = new String(bytes, "UTF-8");
				}
			}
			in.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return table;
	}
}
