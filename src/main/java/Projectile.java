/**
 * Moves and draws a ball on the court frame by frame, as a state machine on the inherited state
 * and counter fields. launch, resetPath and initMove set the per-frame steps. updateState advances
 * states 0, 31, 32 and 33 and draws the shadow and sprite, while updateMotion advances states -1,
 * 1, 2, 3, 5, 19 and 22. When a shot's flight ends, rollChance on power and chance picks a clean
 * basket (state 1), a rim bounce (state -1) or a miss (state 3) along a random jumpTable path.
 * pointsFor decides 2 or 3 points with an ellipse test built on the fixed-point isqrt.
 */
public class Projectile extends Actor {

	int stepX; // x轴每帧移动的距离
	/**
	 * Unlike stepY, this grows by 1 per frame in the flight and drop states, acting as gravity;
	 * negative values decrease posY.
	 */
	int velocityY; // y轴每帧移动的距离
	int lastTick;
	/**
	 * While false, updateState and updateMotion do nothing, drawing included.
	 */
	boolean active; // 是否处于移动状态
	GameView game; // 游戏场景

	/**
	 * 0 selects sprite row 0 and the wait-then-drop ending of state 31; other values use row 13
	 * and stop the ball there.
	 */
	int variant; // 球的类型
	/**
	 * Ground line under the ball: the shadow is drawn at it, it is the draw depth, and drops in
	 * states 1 and 3 end when posY reaches it.
	 */
	int targetY; // 目标y轴位置

	/**
	 * Per-frame change of targetY, so the shadow slides along the ground while the ball arcs.
	 */
	int stepY; // y轴每帧移动的距离
	/**
	 * Percent passed to rollChance when a flight ends.
	 */
	int power; // 力量
	/**
	 * Static, so the miss path picked by resetPath is shared by all projectiles.
	 */
	static int pathIndex; // 移动路径索引
	/**
	 * Largest horizontal step per frame; also divides the distance to get frame counts for longer
	 * throws.
	 */
	static final int maxStepX = 12;
	static final int spriteHeight = 10;

	int framesLeft; // 剩余帧数

	/**
	 * 2 or 3, from pointsFor; passed to countShotTaken and recordEvent.
	 */
	int points; // 进球点类型
	/**
	 * True only after a rim bounce brings the ball into state 1; setState clears it.
	 */
	boolean finished;

	/**
	 * 13 by 13 matches the sprite cell that updateState draws from.
	 */
	public Projectile(GameView gv, int vt) {
		super();
		this.game = gv;
		width = 13;
		height = 13;
		variant = vt;
		speed = 6;
	}

	public void launch(int index, int sX, int sY, int eY, byte st, int shotPower,
			byte chance, byte side, int threePointPower) {

		// Written through the class name, so index is static and shared by every projectile; later
		// states and resetPath read it.
		Projectile.index = index; // 目标点标记
		// One frame count, from horizontal distance alone, drives stepX, velocityY and stepY so
		// all three finish together.
		framesLeft = computeFrames(sX, jumpTable[Projectile.index][0]); // 测算移动帧数
		posX = sX;
		posY = sY;
		stepX = computeStepX(sX, jumpTable[Projectile.index][0], framesLeft); // 测算x轴速度
		velocityY = -computeStepY(sY, jumpTable[Projectile.index][1], framesLeft); // 测算初速度
		targetY = eY; // 目标y轴位置
		// Moves the shadow line from eY toward entry index/2+4 of jumpTable over the same frames;
		// updateState snaps it there when the flight ends.
		stepY = -(eY - jumpTable[Projectile.index / 2 + 4][1]) / framesLeft; // y轴每帧移动的距离
		state = st;
		active = true;
		this.chance = chance;
		this.playerIndex = side;
		// The ellipse test uses the landing y eY, not sY.
		points = pointsFor(index, sX, eY);

		int basePower = points == 3 ? threePointPower : shotPower; // 得分
		// Here power falls with the start's horizontal distance from jumpTable[index] as a share
		// of Camera.courtWidth: a quarter of the width turns basePower 80 into 80 * 75 / 100 = 60.
		// Otherwise plain shotPower is used even for a 3-point shot.
		if (BasketballCanvas.sceneId != 0
				&& GameView.phase != 1) {
			// 命中球点位置不同计算得分
			power = (byte) (basePower * (100 - Math.abs(sX
					- jumpTable[index][0])
					* 100 / Camera.courtWidth) / 100);
		} else {
			power = shotPower;
		}
		MatchScreen.countShotTaken(side, points);
	}

	/**
	 * Like launch, but always applies the distance scaling and tests points at sY.
	 */
	public void updatePower(int shotPower, int threePointPower, int sX, int sY, int index) {

		points = pointsFor(index, sX, sY);
		int basePower = points == 3 ? threePointPower : shotPower; // 得分

		power = (byte) (basePower * (100 - Math.abs(sX
				- jumpTable[index][0])
				* 100 / Camera.courtWidth) / 100);

	}

	public void initMove(int sX, int sY, int eX, int eY, byte st) {
		posX = sX;
		// The ball is drawn 10 pixels above its shadow line targetY.
		posY = sY - 10;
		targetY = sY;
		// unit counts 20-pixel chunks along the longer axis: from (100,150) to (200,170) unit is
		// 5, giving steps of 20 and 4, so state 5 reaches the end after its five frames.
		int unit = Math.max(Math.abs(eX - sX) / 20, Math.abs(eY
				- sY) / 20);

		// Keeps the divisions below valid when both distances are under 20.
		if (unit < 1)
			unit = 1;
		stepX = (eX - sX) / unit; // x轴每帧移动的距离
		velocityY = (eY - sY) / unit; // y轴每帧移动的距离

		stepY = (eY - sY) / unit; // y轴每帧移动的距离

		// Assigned directly rather than via setState, so counter and finished keep their values.
		state = st; // 移动过程状态
		active = true; // 移动状态标记
	}

	// 球落初始点
	public void resetPath(int sX, int sY) {

		posX = sX;
		posY = sY;
		// 模拟落点
		pathIndex = (index / 2 + 1) * 6 + (GameView.random.nextInt() >>> 1) % 6;
		// pathIndex picks one of six jumpTable entries at random: index 0 or 1 gives 6..11, index
		// 2 or 3 gives 12..17.
		framesLeft = computeFrames(sX, jumpTable[pathIndex][0]); // 测算移动帧数
		stepX = computeStepX(sX, jumpTable[pathIndex][0], framesLeft); // 测算x轴速度
		velocityY = -computeStepY(sY, jumpTable[pathIndex][1], framesLeft); // 测算初速度
		// The shadow starts at entry index/2+4 and moves toward the chosen entry's y, where state
		// 3 ends the miss.
		targetY = jumpTable[index / 2 + 4][1]; // 目标y轴位置
		stepY = -(targetY - jumpTable[pathIndex][1]) / framesLeft; // y轴每帧移动的距离
	}

	/**
	 * 计算移动帧数
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public int computeFrames(int start, int end) {
		int numFrames = 0;
		// With integer division the short case is any distance under 120, always 11 frames; 200
		// pixels gives 200 / 12 + 1 = 17 frames, keeping stepX within maxStepX.
		if (Math.abs((end - start) / 10) < maxStepX) { // 投掷过近
			numFrames = 11;
		} else {
			numFrames = (Math.abs(end - start) / maxStepX) + 1;
		}
		return numFrames;
	}

	// 整数平方根，结果为 sqrt(n) 的1000倍
	public static final long isqrt(long n) {
		// For n below 1,000,000 the start guess lies above the root of n * 1,000,000, so Newton
		// steps fall until one stops decreasing, and that last value is returned: n = 4 gives
		// 2000. Zero or negative n gives 0.
		if (n > 0) {
			long x = n * 1000000, y = 1000000;
			long t;
			do {
				t = y;
				y = x / y + y >> 1;
			} while (y < t);
			return t;
		} else {
			return 0;
		}
	}

	/**
	 * 计算初始速度(x轴)
	 * 
	 * @param start
	 * @param end
	 * @param frames
	 * @return
	 */
	public int computeStepX(int start, int end, int frames) {
		// Truncates toward zero, then clamps: 200 pixels over 17 frames gives 11.
		int vX = (end - start) / frames;
		if (vX > maxStepX)
			vX = maxStepX;
		if (vX < -maxStepX)
			vX = -maxStepX;
		return vX;
	}

	/**
	 * 计算初始速度(y轴)
	 * 
	 * @param start
	 * @param end
	 * @param frames
	 * @return
	 */
	public int computeStepY(int start, int end, int frames) {
		int a = 1; // 加速度
		// velocityY = -vY is added before each +1, so from 200 toward 100 in 11 frames vY = (121 +
		// 200) / 22 = 14, velocityY runs -14..-4, and posY ends at 101.
		int vY = (a * frames * frames - 2 * (end - start)) / (2 * frames);
		return vY;
	}

	public void updateState() {
		if (!active) {
			// 没运动
		} else {
			switch (state) {
			case 0:

				frame = GameView.frameCount % 3;
				targetY += stepY;
				posX += stepX;
				posY += velocityY; // 球运动轨迹

				velocityY++;

				framesLeft--; // 耗时

				// x and shadow snap to entry index/2+4; posY stays where the arc left it.
				if (framesLeft < 1) { // 投掷完成
					// 重置x目标位置
					posX = jumpTable[index / 2 + 4][0];
					// 重置y目标位置
					targetY = jumpTable[index / 2 + 4][1];

					// power gates the make; a make then rolls chance, and only even index values
					// bounce off the rim first, rising from velocityY -13.
					if (rollChance(power)) { // 取决球的力量
						if (rollChance(chance) && (index % 2 == 0)) {
							velocityY = -13;
							setState((byte) -1);
						} else {
							// 成功
							setState((byte) 1);
						}
					} else {
						// 失败
						setState((byte) 3);
						resetPath(posX, posY); // 模拟点计算
					}
				}
				break;
			case 31:
				frame = GameView.frameCount % 3;
				// 耗时
				framesLeft--;
				if (framesLeft < 1) { // 球落地
					posX = jumpTable[index / 2 + 4][0];
					// 落地y
					targetY = jumpTable[index / 2 + 4][1];
					// 球落地
					posY = jumpTable[index][1] - 1;

					// Variant 0 keeps counting: the landing branch runs at framesLeft 0, -1, -2
					// and -3, and only at -3 does the ball switch to state 1.
					if (variant == 0) {

						if (framesLeft < -2) {
							setState((byte) 1);
						}
					} else {
						active = false;
					}
				} else { // 空中
					posX += stepX;
					posY += velocityY; // 球运动轨迹
					velocityY++;
					targetY += stepY;
				}
				break;
			case 32:

				// Three source rectangles (x, y, w, h); order shows each twice, and shiftX moves
				// posX left 5 pixels over the six frames.
				byte[][] clips = { { 0, 0, 13, 13 }, { 0, 26, 17, 13 },
						{ 17, 26, 23, 13 } };
				byte[] shiftX = { 0, 0, -2, 0, -3, 0 };

				byte[] order = { 0, 0, 1, 1, 2, 2 };

				// 帧数
				frame = order[counter];

				// posX is updated inside the call, so each shift persists.
				Draw.drawClip(5, posX += shiftX[counter], posY, clips[frame],
						36, (byte) 0, posY + spriteHeight);

				// 状态转移，下一阶段
				if (++counter == order.length) {
					setState((byte) 33);
					// Jumps to entry index of jumpTable, 10 pixels further left for index 0 and 1.
					posX = jumpTable[index][0] - (index < 2 ? 10 : 0);
					posY = jumpTable[index][1] - 10;
				}

				break;
			case 33:

				// counter is 0 only on the first frame after setState(33), so the camera is
				// pointed once.
				if (counter == 0) {
					if (GameView.phase == 0)
						this.game.camera.followPoint(posX, posY);
				}

				byte[][] frames = {

				{ 0, 0, 14, 12 }, { 15, 0, 24, 21 }, { 40, 0, 24, 28 },
						{ 0, 21, 30, 15 }, { 33, 29, 28, 7 } };
				// Over five frames the position moves -6 in x and -14 in y.
				byte[] frameOrder = { 0, 2, 1, 3, 4 };
				byte[] moveX = { 0, -4, 0, -3, 1 };
				byte[] moveY = { 0, 7, -7, -6, -8 };

				// 播放每一帧动画
				frame = frameOrder[counter];
				posX += moveX[counter];
				posY += moveY[counter];

				Draw.drawClip(49, posX, posY, frames[frame],
						36, (byte) 0, posY + spriteHeight);

				// 状态转移，下一阶段
				if (++counter == frameOrder.length) {
					// Hands over to the drop in updateMotion: no sideways motion, falling from
					// velocityY 3 until posY passes targetY.
					setState((byte) 1);
					stepX = 0;
					// 初始Y速度
					velocityY = 3;
					posX += (index < 2 ? 5 : 7);
					// 重置y目标位置
					targetY = jumpTable[index / 2 + 4][1];
				}

				break;
			default:
				break;

			}
			// 球的影子
			Draw.drawShadow(posX, targetY, 13, 5, 5, targetY - 7);
			// States 32 and 33 draw their own clips and state 4 draws none, so only the shadow is
			// shared.
			if (state == 33 || state == 32) {
				// 不绘制球
			} else if (state == 4) {
				// 不绘制球
			} else {
				// 球图片
				Draw.drawRegion(5,
						posX, posY, frame * 13, variant == 0 ? 0
								: 13, 13, 13,
						36, (byte) 0, targetY);
			}
		}

	}

	// 概率
	public static boolean rollChance(int value) {
		// Clamps to 0..99 and compares with a non-negative random value mod 100, so 0 never
		// succeeds and even 100 fails about 1 time in 100.
		if (value < 0) {
			value = 0;
		} else if (value > 99) {
			value = 99;
		}
		return ((GameView.random.nextInt() >>> 1) % 100 < value);

	}

	/**
	 * States 1, 2, 32 and 33 count from 0, which this reset provides.
	 */
	public void setState(byte newState) {
		counter = 0;
		finished = false;
		state = newState;
	}

	public void onPhaseEnd(byte phaseEnded) {

	}

	/**
	 * 求一元二次方程 a*posX*posX+b*posX+c=0 的根
	 * 
	 * @param a
	 * @param b
	 * @param c
	 * @return
	 */
	public long solveRoot(int a, int b, int c) {
		// d is the discriminant's root rounded down; the + root is preferred unless negative. For
		// a=1, b=-5, c=6, d is 1 and the result is 3; a negative discriminant makes d 0. Both
		// values are printed to standard output.
		long d = isqrt((b * b - 4 * a * c)) / 1000;
		System.out.println("d=" + d);
		long root = (-b + d) / (2 * a);
		if (root < 0) {
			root = (-b - d) / (2 * a);
		}
		System.out.println("root=" + root);
		return root;

	}

	public int pointsFor(int target, int x, int y) {
		// Foci sit at x -10 and 134 for target 0 or 1 (ellipse spans x -27..151), and at 313 and
		// 457 otherwise (296..474). Distances and the bound are scaled by 1000: target 0 at (62,
		// 174) is 72 from each focus, and 144000 is not above 178000, so 2 points.
		int centerY = 174;
		int semiMajor = 89;
		int semiMinor = 53;
		int focalDistance = 72;
		// Any x in 151..297, or any y outside 121..227, counts as 3 points without the ellipse test.
		if (x > 151 && x < 297) {
			return 3;
		}

		// 121..227 is centerY ± semiMinor, the ellipses' full height.
		if (y >= 121 && y <= 227) {
			// 到两焦点距离之和大于长轴则在椭圆之外
			if (target < 2) {
				int offsetX = -27;
				if (isqrt((x - (semiMajor - focalDistance + offsetX))
						* (x - (semiMajor - focalDistance + offsetX))
						+ (centerY - y) * (centerY - y))
						+ isqrt((x - (semiMajor + focalDistance + offsetX))
								* (x - (semiMajor + focalDistance + offsetX))
								+ (centerY - y) * (centerY - y)) > 2 * semiMajor * 1000) {
					return 3;
				}
			} else {
				int offsetX = 296;
				if (isqrt((x - (semiMajor - focalDistance + offsetX))
						* (x - (semiMajor - focalDistance + offsetX))
						+ (centerY - y) * (centerY - y))
						+ isqrt((x - (semiMajor + focalDistance + offsetX))
								* (x - (semiMajor + focalDistance + offsetX))
								+ (centerY - y) * (centerY - y)) > 2 * semiMajor * 1000) {
					return 3;
				}
			}
			return 2;
		}
		return 3;
	}

	public void updateMotion() {
		if (!active) {
			// 状态完成返回
		} else {
			switch (state) {
			// Rising rim bounce: from -13 the ball climbs 12 + 11 + ... + 1 = 78 pixels before
			// velocityY reaches 0.
			case -1:
				frame = GameView.frameCount % 3;
				velocityY++;
				posY += velocityY;

				if (velocityY == 0) {
					MatchScreen.countBouncedBasket(playerIndex);
					setState((byte) 1);
					// Must follow setState, which clears finished.
					finished = true;
				}

				break;
			case 1:

				// A ball that bounced off the rim (finished) scores as it falls back through the
				// hoop, at counter 15; any other basket scores at counter 2.
				if (counter == (finished ? 15 : 2))
					GameView.world.recordEvent(playerIndex, points,
							counter); // 记录事件
				frame = GameView.frameCount % 3;

				// Falling speed is capped at 8 pixels per frame.
				if (velocityY < 8) {
					velocityY++;
				}
				posY += velocityY;
				// Overshoot is trimmed so the bounce in state 2 starts exactly on the ground line.
				if (posY > targetY) {
					posY = targetY;
					setState((byte) 2);
				}
				counter++;
				break;
			case 2:
				frame = GameView.frameCount % 3;
				byte[] bounceY = {

				-5, -5, -5, -5, 5, 5, 5, 5, -4, -4, -4, 4, 4, 4, -4, -4, 4, 4,
						-3, -3, 3, 3, -2, -2, 2, 2, -1, 1, -1, 1, -1, 1 };
				// The 32 offsets sum to zero. posY is still reset to targetY afterwards, after which
				// the ball rests in state 19.
				posY += bounceY[counter];
				if (++counter == bounceY.length) {
					posY = targetY;
					setState((byte) 19);
				}
				break;
			case 3:
				frame = GameView.frameCount % 3;
				// Miss path from resetPath: the flight stepping with fall speed capped at 8,
				// ending on the shadow line and bouncing.
				targetY += stepY;
				posX += stepX;
				posY += velocityY;
				if (velocityY < 8) {
					velocityY++;
				}
				framesLeft--; // 耗时
				if (framesLeft < 1) { // 投掷完成
					posY = targetY;
					setState((byte) 2);

				}
				break;
			case 5:

				// Straight move from initMove: posY and targetY both advance by stepY, keeping the
				// 10-pixel lift, until counter reaches 5.
				active = true;
				posX += stepX;
				posY += stepY;

				targetY += stepY;

				if (++counter == 5) {
					setState((byte) 19);

				}
				break;
			case 19:

				active = true;
				frame = 0;

				break;

			case 22:

				// Slide without gravity: velocityY is not changed here.
				active = true;
				posX += stepX;
				posY += velocityY;
				targetY += stepY;
				frame = GameView.frameCount % 3;

				break;

			default:
				break;

			}

			// These limits match isInBounds for a zero-width box: posX in 26..422 and posY in 113..254.
			if ((state == 5 || state == 19 || state == 22)) {
				// Only these states are kept inside the court; flights and bounces may pass these
				// limits.
				posX = Math.max(26, posX);
				posX = Math.min(posX, Camera.courtWidth
						- 26);
				targetY = Math.max(Camera.topLimit
						+ 10, targetY); // 上限y轴
				targetY = Math.min(targetY, Camera.courtHeight
						- 5);

				posY = Math.max(Camera.topLimit
						+ 10, posY);
				posY = Math.min(posY, Camera.courtHeight
						- 5);
			}
		}
	}
}
