/*
 * A draw call stores its arguments in parallel arrays at one item number, so queue can be sorted
 * without moving args, types, fills or texts. render later reads a single item back and turns it
 * into one Graphics call, aligning rectangles and arcs by anchor itself. Images are decoded lazily
 * by id into a fixed cache, and region items name their image by id so that render can fetch it
 * again. The overlap and visibility helpers use bottom-left boxes, the same convention as Actor's
 * posX and posY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The image cache and the draw queue. Each draw call queues one item with a depth;
 * BasketballCanvas.flushDrawQueue sorts the queue by depth and renders it at the end of paint.
 */
public class Draw {

	/**
	 * Image ids run from 0 to 57, and a larger id throws ArrayIndexOutOfBoundsException.
	 */
	static Image[] images = new Image[58];

	static final byte SHAPE = 1, TEXT = 4, REGION = 5;

	static int queueSize;
	/**
	 * add sets queue[i] = i. The depth sort reorders only these item numbers.
	 */
	static int[] queue = new int[256];
	static int[] depths = new int[256];
	static byte[] types = new byte[256];
	/**
	 * Each row holds v[0] the kind or image id, v[1] and v[2] the position, v[3] and v[4] the size
	 * or line end, v[5] and v[6] the angles, corner radii or source corner, v[7] the anchor, v[8]
	 * the colour and v[9] the flip. Rows are reused, so a call that leaves a slot unset keeps the
	 * old value.
	 */
	static int[][] args = new int[256][11];
	static boolean[] fills = new boolean[256];
	static String[] texts = new String[256];

	/**
	 * Loads /id.png once and keeps it; null if it cannot be read.
	 */
	public static Image loadImage(int id) {
		// A failed load leaves null here, so the next call tries the file again.
		if (images[id] == null) {
			images[id] = load("/" + id + ".png");
		}
		return images[id];
	}

	/**
	 * A team's body sheet, /kind_variant.png; not cached here.
	 */
	public static Image loadImage(byte kind, byte variant) {
		return load("/" + kind + "_" + variant + ".png");
	}

	private static Image load(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("no image " + path);
			return null;
		}
	}

	/**
	 * After this, loadImage and render decode each image again on first use.
	 */
	public static void releaseAll() {
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
		}
	}

	private static int add(byte type, int depth) {
		// All six arrays double together so item numbers stay aligned, for example from 256 to
		// 512. Only the new half of args gets fresh rows, because arraycopy carries over the old
		// row references.
		if (queueSize == queue.length) {
			int n = queue.length * 2;
			int[] q = new int[n];
			int[] d = new int[n];
			byte[] t = new byte[n];
			int[][] a = new int[n][];
			boolean[] f = new boolean[n];
			String[] s = new String[n];
			System.arraycopy(queue, 0, q, 0, queueSize);
			System.arraycopy(depths, 0, d, 0, queueSize);
			System.arraycopy(types, 0, t, 0, queueSize);
			System.arraycopy(args, 0, a, 0, queueSize);
			System.arraycopy(fills, 0, f, 0, queueSize);
			System.arraycopy(texts, 0, s, 0, queueSize);
			for (int i = queueSize; i < n; i++) {
				a[i] = new int[11];
			}
			queue = q;
			depths = d;
			types = t;
			args = a;
			fills = f;
			texts = s;
		}
		int item = queueSize++;
		queue[item] = item;
		depths[item] = depth;
		types[item] = type;
		return item;
	}

	/**
	 * kind 1 a rectangle at x, y of w by h, kind 3 a line from x, y to w, h.
	 */
	public static void drawShape(byte kind, int x, int y, int w, int h, boolean fill, int anchor, int color, int depth) {
		// Corner sizes of 0 give square rectangles, and lines ignore them.
		drawArcShape(kind, x, y, w, h, 0, 0, fill, anchor, color, depth);
	}

	/**
	 * kind 1 a rectangle with corners rounded by a, b; kind 2 an arc from angle a over b degrees.
	 */
	public static void drawArcShape(byte kind, int x, int y, int w, int h, int a, int b, boolean fill, int anchor, int color, int depth) {
		int item = add(SHAPE, depth);
		int[] v = args[item];
		v[0] = kind;
		v[1] = x;
		v[2] = y;
		v[3] = w;
		v[4] = h;
		v[5] = a;
		v[6] = b;
		v[7] = anchor;
		v[8] = color;
		fills[item] = fill;
	}

	public static void drawText(byte kind, String text, int x, int y, int anchor, int color, int depth) {
		int item = add(TEXT, depth);
		int[] v = args[item];
		v[1] = x;
		v[2] = y;
		v[7] = anchor;
		v[8] = color;
		texts[item] = text;
	}

	/**
	 * Draws at once, not through the queue.
	 */
	public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * The w by h region at srcX, srcY of image img; flip 1 mirrors it.
	 */
	public static void drawRegion(int img, int x, int y, int srcX, int srcY, int w, int h, int anchor, byte flip, int depth) {
		int item = add(REGION, depth);
		int[] v = args[item];
		v[0] = img;
		v[1] = x;
		v[2] = y;
		v[3] = w;
		v[4] = h;
		v[5] = srcX;
		v[6] = srcY;
		v[7] = anchor;
		v[9] = flip;
	}

	public static void drawClip(int img, int x, int y, byte[] r, int anchor, byte flip, int depth) {
		drawRegion(img, x, y, r[0], r[1], r[2], r[3], anchor, flip, depth);
	}

	public static void drawClip(int img, int x, int y, short[] r, int anchor, byte flip, int depth) {
		drawRegion(img, x, y, r[0], r[1], r[2], r[3], anchor, flip, depth);
	}

	public static void drawClip(int img, int x, int y, int[] r, int anchor, byte flip, int depth) {
		drawRegion(img, x, y, r[0], r[1], r[2], r[3], anchor, flip, depth);
	}

	public static void drawImage(int img, int x, int y, int anchor, byte flip, int depth) {
		Image image = loadImage(img);
		if (image != null) {
			drawRegion(img, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, flip, depth);
		}
	}

	/**
	 * A dark ellipse w by h standing on y; the higher the owner is lifted (lift below 0), the
	 * smaller it gets.
	 */
	public static void drawShadow(int x, int y, int w, int h, int lift, int depth) {
		// The shadow narrows by a quarter of the lift, up to half its width less one. For example,
		// lift -20 with w 16 gives shrink 5, a width of 6 and x + 5. Its height is never below 2.
		int shrink = lift < 0 ? Math.min(-lift / 4, w / 2 - 1) : 0;
		drawArcShape((byte) 2, x + shrink, y, w - 2 * shrink, Math.max(h / 2, 2), 0, 360, true, 36, 0x202020, depth);
	}

	/**
	 * Boxes given by their bottom-left corner, width and height.
	 */
	public static boolean boxesOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// y is the bottom edge, so each box spans y - h to y. Comparisons are strict, so boxes
		// that only touch do not overlap.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 - h1 < y2 && y2 - h2 < y1;
	}

	public static boolean actorsOverlap(Actor a, Actor b) {
		return boxesOverlap(a.posX, a.posY, a.width, a.height, b.posX, b.posY, b.width, b.height);
	}

	/**
	 * Whether a box placed by anchor shows in the 128x160 view.
	 */
	public static boolean isVisible(int x, int y, int w, int h, int anchor) {
		x = alignX(x, w, anchor);
		y = alignY(y, h, anchor);
		// The aligned top y becomes a bottom edge at y + h, and the view is the 128x160 box whose
		// bottom is viewY + 160.
		return boxesOverlap(x, y + h, w, h, Camera.viewX, Camera.viewY + 160, 128, 160);
	}

	private static int alignX(int x, int w, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			return x - w / 2;
		}
		// HCENTER wins over RIGHT, and otherwise x stays the left edge.
		return (anchor & Graphics.RIGHT) != 0 ? x - w : x;
	}

	private static int alignY(int y, int h, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) {
			return y - h / 2;
		}
		return (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
	}

	public static void render(Graphics g, int item) {
		int[] v = args[item];
		int x = v[1];
		int y = v[2];
		switch (types[item]) {
		case SHAPE:
			g.setColor(v[8]);
			// A line uses v[3] and v[4] as its end point and skips anchor alignment.
			if (v[0] == 3) {
				g.drawLine(x, y, v[3], v[4]);
				return;
			}
			x = alignX(x, v[3], v[7]);
			y = alignY(y, v[4], v[7]);
			if (v[0] == 2) {
				if (fills[item]) {
					g.fillArc(x, y, v[3], v[4], v[5], v[6]);
				} else {
					g.drawArc(x, y, v[3], v[4], v[5], v[6]);
				}
			} else if (fills[item]) {
				g.fillRoundRect(x, y, v[3], v[4], v[5], v[6]);
			} else {
				g.drawRoundRect(x, y, v[3], v[4], v[5], v[6]);
			}
			return;
		case TEXT:
			g.setColor(v[8]);
			g.drawString(texts[item], x, y, v[7]);
			return;
		default:
			Image image = loadImage(v[0]);
			// A missing image or an empty region draws nothing.
			if (image == null || v[3] <= 0 || v[4] <= 0) {
				return;
			}
			// A flip of 1 mirrors the region horizontally. Any other value draws it as is.
			g.drawRegion(image, v[5], v[6], v[3], v[4], v[9] == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, v[7]);
		}
	}
}
