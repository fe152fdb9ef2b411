/**
 * Holds the view origin (viewX, viewY) and the court size in static fields, which Draw.isVisible
 * also reads. A Camera must be constructed before the static methods are relied on, because the
 * constructor stores the GameView whose ball and banner the drawing code uses. resetForState picks
 * a fixed origin for each game state, while followPoint and followPointInFixedArea move the origin
 * after a point each frame and clamp it. drawFrame queues the background bands, the court lines
 * and both hoops into Draw's depth-sorted queue, and the hoops light up from the ball's state and
 * position.
 */
public class Camera {

	/**
	 * This is set by the constructor. drawFrame, drawHoops and followPoint dereference it, so
	 * calling them before a Camera exists fails.
	 */
	static GameView game;
	static final int initialPhase = 0;
	/**
	 * 视图宽度
	 */
	static int viewWidth;
	/**
	 * 视图高度
	 */
	static int viewHeight;
	/**
	 * 面板所在视图横坐标偏移的横坐标
	 */
	static int viewX;
	/**
	 * 面板所在视图纵坐标偏移的纵坐标
	 */
	static int viewY;
	/**
	 * 球场宽度
	 */
	static short courtWidth = 448;
	/**
	 * 球场高度
	 */
	static short courtHeight = 259;
	/**
	 * isInBounds adds 10 to this value, so the highest row a box can stand on is 113.
	 */
	static final short topLimit = 103;
	public static final byte lineHeight = 20;

	public void collectMemory() {
		System.gc();
	}

	/**
	 * Every construction overwrites the shared static view size, origin and court size.
	 */
	public Camera(GameView gv, int w, int h) {
		Camera.game = gv;

		viewWidth = w;
		viewHeight = h;
		setViewPosition(0, 0);
		courtWidth = 448;
		courtHeight = 259;
	}

	public static void setViewPosition(int x, int y) {
		Camera.viewX = x;
		Camera.viewY = y;
	}

	public void resetForState(int state) {
		collectMemory();

		// Phase 0 shifts the view 33 down. States 1 and 4 keep the current view, and every other
		// state returns it to the origin. Every state resets the screen size.
		switch (state) {
		case initialPhase:
			setViewPosition(0, 33);
			break;
		case 1:
		case 4:
			break;
		default:
			setViewPosition(0, 0);
			break;
		}

		courtWidth = 448;
		courtHeight = 259;
	}

	/**
	 * 添加视图的效果
	 */
	public void drawFrame() {

		// Two filled bands start at viewX, so they cover the 128-wide view at any horizontal
		// scroll. Depths 1 and 2 sort them under everything queued at a higher depth.
		Draw.drawShape((byte) 1, viewX, 0, 128, 102, true, 20, 7236693, 1);
		Draw.drawShape((byte) 1, viewX, 102, 128, 160, true, 20, 5002590, 2);

		drawBlank(0, 0);

		drawCourt(0, 102);

		drawHoops(-10, 186);

		game.runBanner();

	}

	/**
	 * 在(x,y)坐标位置画球场
	 */
	public static void drawCourt(int x, int y) {
		// A 396x146 outline is followed by a 394x144 outline one pixel inside it in another
		// colour, which gives a two-tone border. Anchor 20 is TOP|LEFT.
		Draw.drawShape((byte) 1, x + 26, y + 8, 396, 146, false, 20, 0x957E78, 2);
		Draw.drawShape((byte) 1, x + 26 + 1, y + 8 + 1, 394, 144, false, 20, 0xE8FFFF, 2);
		// Three adjacent 1-pixel lines at x+224..226 make a 3-pixel divider.
		Draw.drawShape((byte) 3, x + 224, y + 10, x + 224, y + 9 + 144, false, 20, 0xE8FFFF, 6);
		Draw.drawShape((byte) 3, x + 224 + 1, y + 10, x + 224 + 1, y + 9 + 144, false, 20, 0xE8FFFF, 6);
		Draw.drawShape((byte) 3, x + 224 + 2, y + 10, x + 224 + 2, y + 9 + 144, false, 20, 0xE8FFFF, 6);

		// These use absolute coordinates. With drawCourt(0, 102) from drawFrame, rows 122 and 226
		// fall at y + 20 and y + 124.
		Draw.drawShape((byte) 3, 28, 122, 80, 122, false, 20, 0xffffff, 6);
		Draw.drawShape((byte) 3, 28, 226, 80, 226, false, 20, 0xffffff, 6);
		// 弧度
		Draw.drawArcShape((byte) 2, -27, 121, 178, 106, 280, 160, false, 20, 0xffffff, 10);
		Draw.drawArcShape((byte) 2, 296, 121, 178, 106, 100, 160, false, 20, 0xffffff, 10);
		Draw.drawShape((byte) 3, 366, 122, 418, 122, false, 20, 0xffffff, 6);
		Draw.drawShape((byte) 3, 366, 226, 418, 226, false, 20, 0xffffff, 6);

		// Each key is a white 81x48 outline with a filled 79x46 box one pixel inside it. The right
		// key spans x + 339 to x + 420, which mirrors the left one inside the court.
		Draw.drawShape((byte) 1, x + 27, y + 47, 81, 48, false, 20, 0xffffff, 6);
		Draw.drawShape((byte) 1, x + 27 + 1, y + 47 + 1, 79, 46, true, 20, 0xC07348, 6);
		Draw.drawShape((byte) 1, x + 339, y + 47, 81, 48, false, 20, 0xffffff, 6);
		Draw.drawShape((byte) 1, x + 339 + 1, y + 47 + 1, 79, 46, true, 20, 0xC07348, 6);
		// 弧度
		Draw.drawArcShape((byte) 2, x + 79, y + 55, 59, 33, 0, 360, false, 20, 0xffffff, 10);
		Draw.drawArcShape((byte) 2, x + 195, y + 55, 59, 33, 0, 360, false, 20, 0xffffff, 10);
		Draw.drawArcShape((byte) 2, x + 311, y + 55, 59, 33, 0, 360, false, 20, 0xffffff, 10);
	}

	public static void drawBlank(int x, int y) {

	}

	public void drawHoops(int x, int y) {

		// Each row is {srcX, srcY, width, height}, passed whole to Draw.drawClip.
		int[][] rowFrames =
		{ { 0, 0, 31, 103 }, { 32, 0, 9, 65 }, { 32, 66, 9, 42 } };
		byte[][] fireFrames =
		{ { 0, 0, 25, 10 }, { 0, 10, 25, 16 }, { 0, 26, 25, 16 },
				{ 0, 42, 25, 15 } };
		// 每5个一组：图块类型、左侧x偏移、y偏移、右侧x偏移、未用
		short[] iconFrames =
		{ 0, 0, 0, 25, 0, 1, 22, -103, 25, 0, 2, 29, -74, 18, 0, 2, 29, -134,
				18, 0, 3, 31, -138, 0, 0, 4, 31, -127, 0, 0, 3, 31, -78, 0, 0,
				4, 31, -68, 0, 0, };

		// The array is read in groups of five. Kinds 0-2 pick a row of rowFrames, and kinds 3 and
		// 4 draw fireFrames[kind - 3]. Kind 4 brightens to 200 when ball.state is -1, and it
		// flickers between fireFrames[1] and [2] on odd and even frames while the 13x13 ball
		// overlaps its 25x16 box.
		for (int i = 0; i < iconFrames.length; i += 5) {
			if (iconFrames[i] < 3) {
				Draw.drawClip(8, x + iconFrames[i + 1], y + iconFrames[i + 2],
						rowFrames[iconFrames[i]], 36, (byte) 0, 160);
			} else if (iconFrames[i] == 3) {
				Draw.drawClip(4, x + iconFrames[i + 1], y + iconFrames[i + 2],
						fireFrames[iconFrames[i] - 3], 36, (byte) 0, 160);
			} else if (iconFrames[i] == 4) {
				// game.ball is dereferenced on every call, so it must exist before the first frame
				// is drawn.
				if (game.ball.state == -1) {
					Draw.drawClip(4, x + iconFrames[i + 1], y + iconFrames[i + 2],
							fireFrames[iconFrames[i] - 3], 36, (byte) 0, 200);
				} else if (game.ball.state == 1
						&& Draw.boxesOverlap(x + iconFrames[i + 1], y + iconFrames[i + 2], 25, 16,
								game.ball.posX, game.ball.posY, 13, 13)) {
					// The depth rises from 160 to 200 while the hoop is lit, so the lit part sorts
					// above items queued at depths between the two.
					Draw.drawClip(4, x + iconFrames[i + 1], y + iconFrames[i + 2],
							fireFrames[iconFrames[i] - 3 + GameView.frameCount % 2], 36, (byte) 0, 200);
				} else {
					Draw.drawClip(4, x + iconFrames[i + 1], y + iconFrames[i + 2],
							fireFrames[iconFrames[i] - 3], 36, (byte) 0, 160);
				}
			}
		}

		// Mirror pass that draws with flip flag 1. It uses the right-hand x offset from column 3,
		// shifted by courtWidth - 30. Example: x=-10 and offset 25 give 433.
		for (int i = 0; i < iconFrames.length; i += 5) {
			if (iconFrames[i] < 3) {
				Draw.drawClip(8, x + iconFrames[i + 3] + courtWidth - 30, y + iconFrames[i + 2],
						rowFrames[iconFrames[i]], 36, (byte) 1, 160);
			} else if (iconFrames[i] == 3) {
				Draw.drawClip(4, x + iconFrames[i + 3] + courtWidth - 30, y + iconFrames[i + 2],
						fireFrames[iconFrames[i] - 3], 36, (byte) 1, 160);
			} else if (iconFrames[i] == 4) {
				if (game.ball.state == -1) {
					Draw.drawClip(4, x + iconFrames[i + 3] + courtWidth - 30, y + iconFrames[i + 2],
							fireFrames[iconFrames[i] - 3], 36, (byte) 1, 200);
				} else if (game.ball.state == 1
						&& Draw.boxesOverlap(x + iconFrames[i + 3] + courtWidth - 30, y + iconFrames[i + 2], 25, 16,
								game.ball.posX, game.ball.posY, 13, 13)) {
					Draw.drawClip(4, x + iconFrames[i + 3] + courtWidth - 30, y + iconFrames[i + 2],
							fireFrames[iconFrames[i] - 3 + GameView.frameCount % 2], 36, (byte) 1, 200);
				} else {
					Draw.drawClip(4, x + iconFrames[i + 3] + courtWidth - 30, y + iconFrames[i + 2],
							fireFrames[iconFrames[i] - 3], 36, (byte) 1, 160);
				}
			}
		}
	}

	/**
	 * 添加视图的效果
	 */
	public void redraw() {

		// This only repeats drawFrame.
		drawFrame();

	}

	public void followPoint(int x, int y) {

		final int OFFSET_X = 50;
		final int OFFSET_Y = 130;

		// The view follows the point with a fixed lag of 50 right and 130 down, then is clamped to
		// 0..(court size minus view size). The lower bound goes first, so a view wider than 448
		// or taller than 259 leaves a negative origin. Example: x=300 gives 250, which is then
		// limited to at most 448 minus viewWidth.
		viewX = (short) (x - OFFSET_X);
		viewX = (short) Math.max(viewX, 0);
		viewX = (short) Math.min(viewX, courtWidth - viewWidth);

		viewY = (short) (y - OFFSET_Y);
		viewY = (short) Math.max(viewY, 0);
		viewY = (short) Math.min(viewY, courtHeight - viewHeight);

		// The shake update runs on every call, after the clamp.
		game.updateShake();
	}

	public void followPointInFixedArea(int x, int y) {

		final int OFFSET_X = 50;
		final int OFFSET_Y = 130;

		// Same lag as followPoint, but clamped against a fixed 480x300 area rather than courtWidth
		// and courtHeight, and no shake update follows.
		viewX = (short) (x - OFFSET_X);
		viewX = (short) Math.max(viewX, 0);
		viewX = (short) Math.min(viewX, 480 - viewWidth);

		viewY = (short) (y - OFFSET_Y);
		viewY = (short) Math.max(viewY, 0);
		viewY = (short) Math.min(viewY, 300 - viewHeight);
	}

	public boolean isInBounds(int x, int y, int width, int height, Hero actor) {

		// A box is inside when x is in 26..(courtWidth - width - 26) and y is in 113..254.
		// Example: width 13 allows x up to 409. Only the top edge of y is tested, so height has no
		// effect.
		return !(x < 26 || x > courtWidth - width - 26

				|| y < topLimit + 10 || y > courtHeight - 5);
	}

	/**
	 * 绘制状态说明
	 * 
	 * @param x
	 * @param y
	 * @param id
	 */

	public void drawSelector(int x, int y, int id) {
		// Stays null for id 0, which reads no frame table.
		byte[][] iconFrames = null;
		switch (id) {
		case 0:
			byte[] arrowFlip =
			{ 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1 };
			// The 12-entry cycle moves the source x from 64 to 91 on frames 3-5 and 9-11. The flip
			// flag is set only on frames 6-8 of every 12.
			Draw.drawRegion(2, x,
					y,
					64
							+ (arrowFlip[GameView.frameCount
									% arrowFlip.length] == 1 ? 27
									: 0),
					0,
					27,
					40, 36, GameView.frameCount / 3
							% 4 == 2 ? (byte) 1 : (byte) 0,

					y);

			break;

		case 1:
			final int DEMON_WIDTH = 45;
			final int DEMON_HEIGHT = 39;
			final int DEMON_MEDAL_WIDTH = 19;
			final int DEMON_MEDAL_HEIGHT = 15;
			// Rows are {srcX, srcY, width, height}. The medal is clipped from just right of the
			// 45-wide body.
			iconFrames = new byte[][]
			{ { 0, 0, DEMON_WIDTH, DEMON_HEIGHT },
					{ 45, 0, DEMON_MEDAL_WIDTH, DEMON_MEDAL_HEIGHT },

			};
			// Depth is y, so lower selectors sort later, and anchor 36 is BOTTOM|LEFT.
			Draw.drawClip(2, x, y, iconFrames[0], 36, (byte) 0, y);

			// The medal shows on a single frame out of every 150.
			if (GameView.frameCount % 150 == 0) {
				Draw.drawClip(2, x + 15, y - 20, iconFrames[1], 36, (byte) 0, y);
			}
			break;

		default:
			break;
		}
	}

}
