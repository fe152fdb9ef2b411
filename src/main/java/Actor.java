/**
 * What a player (Hero), the match (MatchScreen) and the ball (Projectile) share: position, state,
 * animation and stats. The static tables are the court's fixed points.
 */
public class Actor {

	/**
	 * Target row of the last jump or special shot.
	 */
	static int jumpTarget;
	/**
	 * Rows 0-3: hoop points aimed at by side 0 (rows 0, 1) and side 2 (rows 2, 3). Rows 4-5: the
	 * ground under the left and right hoop. Rows 6-11 and 12-17: where a miss at the left or the
	 * right hoop comes down.
	 */
	static int[][] jumpTable = { { 34, 110 }, { 34, 110 }, { 414, 110 }, { 414, 110 },
			{ 40, 174 }, { 408, 174 }, { 60, 140 }, { 85, 160 }, { 70, 195 }, { 100, 215 },
			{ 50, 230 }, { 110, 175 }, { 388, 140 }, { 363, 160 }, { 378, 195 }, { 348, 215 },
			{ 398, 230 }, { 338, 175 } };
	/**
	 * Slots 0-3 at kick-off: rows 0-3 when side 2 kicks off, rows 4-7 otherwise.
	 */
	static int[][] startPositions = { { 200, 180 }, { 150, 140 }, { 250, 180 }, { 290, 220 },
			{ 190, 180 }, { 150, 220 }, { 240, 180 }, { 290, 140 } };
	/**
	 * Row of jumpTable the ball flies to.
	 */
	static int index;
	/**
	 * Nothing shown reads or writes xOffsets, yOffsets, frameSeq or stepSeq.
	 */
	static byte[] xOffsets;
	static byte[] yOffsets;
	static byte[] frameSeq;
	static byte[] stepSeq;

	/**
	 * posX and posY are the bottom-left corner of the width by height box that Draw.actorsOverlap
	 * tests, so a larger posY is lower on the court.
	 */
	int posX;
	int posY;
	int drawX;
	int drawY;
	int arcY;
	/**
	 * For the ball, Camera.drawHoops lights the hoop when state is -1. It makes the hoop flicker
	 * when state is 1 and the 13x13 ball overlaps it.
	 */
	byte state;
	int stateTimer;
	int frame;
	boolean facingLeft;
	boolean hasBall;
	byte playerIndex;
	int teamIndex;
	byte direction;
	int boxWidth;
	int boxHeight;
	int restBoxHeight;
	int frontReach;
	int backReach;
	int spriteHeight;
	/**
	 * Both start at 100, so a new actor is at full health.
	 */
	int hp = 100;
	int maxHp = 100;
	byte kind;
	String name;
	byte attackPower;
	byte attackChance;
	byte stateDuration;
	byte moveStep;
	byte moveStepSmall;
	byte hurtY;
	byte shootChance;
	byte threePointPower;
	/**
	 * These are the width and height of the box used by Draw.actorsOverlap, measured up from posY.
	 */
	int width;
	int height;
	int speed;
	int chance;
	int counter;
}
