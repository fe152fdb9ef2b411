/*
 * Drives one basketball player as a per-tick state machine. update() lowers the timers, runs the
 * case for the current state, then records the position and derives the draw offset and hitbox
 * from the final frame. draw() renders the body from animFrames records and adds the effect
 * overlays. onKey turns keys into states. decideAction picks moves for players the user is not
 * controlling, and decideAttack maps the world's power meter to a move for the selected carrier.
 * All movement goes through move(), which tests boxes against the camera and slides around blocked
 * steps. The GameView, snapshot, fireCooldown and sprite tables are static, so every Hero shares
 * them, and setState zeroes the stateTimer that most cases use as their tick counter.
 */
import java.util.Vector;

/**
 * A player whose behaviour is chosen each tick by the byte state inherited from Actor. Several
 * countdowns (stunTimer, hitStun, rageTimer, actionLock and the shared fireCooldown) are lowered
 * once per update() call, so their values are measured in ticks.
 */
public final class Hero extends Actor {

    /**
     * Assigned by every constructor call, so the most recently built Hero decides which GameView
     * all heroes use for the ball, world, camera and effects.
     */
    static GameView game;

    Vector queue;
    byte stance;
    byte wallHits;
    byte idleTimer;
    /**
     * Zero means the player can be hit through takeHit or redirected through setStateFacing. Any
     * positive value blocks both calls.
     */
    byte actionLock;
    /**
     * Four column indices handed to drawCharacter. Entry 0 selects the sheet 18 piece, and entries
     * 1 to 3 select the three sheet 19 layers.
     */
    byte[] partOffsets;
    /**
     * One byte array per frame number, read five bytes per record: part id, x offset facing right,
     * y offset, x offset facing left, and flip flag. Part id 20 stands for the composed character
     * rather than a spriteParts entry.
     */
    static byte[][] animFrames;
    byte[][] cellGrid;
    /**
     * Holds 0 or 1 and picks which way move() slips around a blocked step. Successful straight
     * moves reset it to 0.
     */
    public byte bounceState;
    /**
     * move() raises this at its start and clears it only after a full straight step along an axis
     * or a zero request. A one-pixel slide around an obstacle still leaves it set.
     */
    public int stuckTicks;
    /**
     * Jump motion per tick. velX moves posX, accelY moves posY along the ground line, and velY is
     * added to the vertical velocity in state 8 and to arcY in state 36.
     */
    int velX;
    int velY;
    /**
     * Ticks left in the state 8 flight, set by startJump.
     */
    int jumpTicks;
    int accelY;
    /**
     * Per-row x, y, y step per tick, and speed for the falling sprites that state 40 draws. Only
     * rows 0 and 1 are filled and read.
     */
    static short[][] snapshot;
    /**
     * While positive, guarding and armed are kept; once it is 0, update() clears both on every
     * tick. States 28 and 29 also end when it reaches 0.
     */
    int stunTimer;
    boolean guarding;
    boolean armed;
    /**
     * Static, so one cooldown covers every Hero. Skill 8 sets it to 300 and refuses to fire while
     * it is above zero.
     */
    static int fireCooldown;
    /**
     * While positive, draw() adds the drawShield overlay. Skill 6 sets it to 200 and cannot be
     * used again until it has run down to 0.
     */
    int hitStun;
    /**
     * Set by decideAction or decideAttack before a state 21 shot. It redirects that shot's launch
     * target to playerIndex + 1 and is cleared on release.
     */
    boolean pendingSpecial;
    /**
     * Set to 300 when state 43 ends. While positive, a state 21 release gets bonus power, chance
     * and threePointPower, and draw() shows the rage icon.
     */
    int rageTimer;
    /**
     * Position saved when state 35 hands over to the state 36 dive.
     */
    int startX;
    int startY;
    /**
     * While true, onKey ignores every key.
     */
    boolean frozen;
    /**
     * Indexed by frame number: column 0 is the reach used when facing right, column 1 the reach
     * used when facing left.
     */
    static byte[][] actionSizes;
    /**
     * Source rectangles (x, y, width, height) indexed by the part id of an animFrames record.
     */
    static byte[][] spriteParts;
    /**
     * Knockback direction for states 11 and 26: true pushes the player left, false pushes right.
     */
    boolean mirrored;
    /**
     * Doubles the state 26 knockback step from 10 to 20 pixels per tick.
     */
    boolean powered;
    boolean paused;
    /**
     * Step counter for drawTrail. The intro state resets it on its first tick.
     */
    int poseFrame;
    int partner;
    short[] actionData = new short[3];
    int controlled;
    boolean fallen;
    boolean controllable;
    short selectedHome;

    /**
     * Narrows the stat arguments to bytes, derives the vertical walk step, hurtY and shootChance,
     * starts the player idle in state 19 and clears every effect timer through resetState. For
     * example, shootOffset 10 gives shootChance 50, so an AI carrier calls a shot on a 50% roll in
     * decideAction.
     */
    public Hero(GameView game, int kind, String name, int attackPower, int attackChance, int stateDuration,
                int moveStep, int hurtOffset, int shootOffset, int part0, int part1, int part2, int part3,
                int reserved1, int reserved2, int threePointPower)
    {
        this.queue = new Vector();
        this.partOffsets = new byte[4];
        this.bounceState = 0;
        this.stuckTicks = 0;
        this.hitStun = 0;
        this.pendingSpecial = false;
        this.rageTimer = 0;
        this.paused = false;
        // Overwrites the shared static reference for every existing Hero as well. It is set before
        // setState, which reads it for some states.
        Hero.game = game;
        this.kind = (byte) kind;
        this.name = name;
        this.attackPower = (byte) attackPower;
        this.attackChance = (byte) attackChance;
        this.stateDuration = (byte) stateDuration;
        this.moveStep = (byte) moveStep;
        // State 20 uses this for up and down walking, so vertical steps are one pixel shorter than
        // horizontal ones.
        this.moveStepSmall = (byte) (this.moveStep - 1);
        this.hurtY = (byte) (hurtOffset + 5);
        // The byte cast wraps past 127, so shootOffset must stay at or below 87 for shootChance to
        // remain a positive percentage.
        this.shootChance = (byte) (shootOffset + 40);
        this.partOffsets = new byte[] {(byte) part0, (byte) part1, (byte) part2, (byte) part3 };
        this.threePointPower = (byte) threePointPower;
        // Starts idle with stateTimer 0; state 19 is not one of the states that setState reports
        // to the world.
        this.setState((byte) 19);
        this.restBoxHeight = 10;
        this.actionLock = 0;
        this.boxHeight = 10;
        // Fills boxWidth, spriteHeight and both reaches before the first move or draw uses them.
        this.loadActionSize(this.frame);
        this.arcY = 0;
        this.resetState();
    }

    /**
     * Moves only in scenes 7, 0 and 33. In match phase 0 the offsets apply with no collision or
     * clamping. Otherwise each axis is tested with camera.isInBounds. A blocked horizontal step
     * tries a one-pixel vertical slip, and a blocked vertical step tries a moveStep sideways
     * toward the facing side. A request that makes no straight progress hands the player to the
     * world, and scene 7 then clamps the player to the court.
     */
    public void move(final int offsetX, final int offsetY) {
        // Refreshes boxWidth and boxHeight for the current frame before they are used in the
        // bounds tests.
        this.loadActionSize(this.frame);
        if (BasketballCanvas.sceneId != 7 && BasketballCanvas.sceneId != 0 && BasketballCanvas.sceneId != 33) {
            return;
        }
        // Free movement: no stuck counting, world callback or court clamp happens in this phase.
        if (MatchScreen.phase == 0) {
            this.posX += offsetX;
            this.posY += offsetY;
            return;
        }
        // The player is marked as stuck up front, and only a successful full step below clears the
        // mark.
        ++this.stuckTicks;
        if (offsetX != 0) {
            if (Hero.game.camera.isInBounds(this.posX + offsetX, this.posY, this.boxWidth, this.boxHeight, this)) {
                this.posX += offsetX;
                this.bounceState = 0;
                this.stuckTicks = 0;
            }
            else if ((this.bounceState != 0 || facingLeft) && (this.bounceState != 1 || !facingLeft)) {
                if (Hero.game.camera.isInBounds(this.posX, this.posY + 1, this.boxWidth, this.boxHeight, this)) {
                    ++this.posY;
                }
                else if (Hero.game.camera.isInBounds(this.posX, this.posY - 1, this.boxWidth, this.boxHeight, this)) {
                    --this.posY;
                    this.bounceState = (byte)(1 - this.bounceState);
                }
            }
            else if (Hero.game.camera.isInBounds(this.posX, this.posY - 1, this.boxWidth, this.boxHeight, this)) {
                --this.posY;
            }
            else if (Hero.game.camera.isInBounds(this.posX, this.posY + 1, this.boxWidth, this.boxHeight, this)) {
                ++this.posY;
                this.bounceState = (byte)(1 - this.bounceState);
            }
        }
        if (offsetY != 0) {
            if (Hero.game.camera.isInBounds(this.posX, this.posY + offsetY, this.boxWidth, this.boxHeight, this)) {
                this.posY += offsetY;
                this.bounceState = 0;
                this.stuckTicks = 0;
            }
            else if (this.bounceState == 0) {
                if (Hero.game.camera.isInBounds(this.posX + this.moveStep, this.posY, this.boxWidth, this.boxHeight, this) && !facingLeft) {
                    this.posX += this.moveStep;
                    this.bounceState = 0;
                }
                else if (Hero.game.camera.isInBounds(this.posX - this.moveStep, this.posY, this.boxWidth, this.boxHeight, this) && facingLeft) {
                    this.posX -= this.moveStep;
                    this.bounceState = 1;
                }
            }
            else if (Hero.game.camera.isInBounds(this.posX - this.moveStep, this.posY, this.boxWidth, this.boxHeight, this) && facingLeft) {
                this.posX -= this.moveStep;
                this.bounceState = 0;
            }
            else if (Hero.game.camera.isInBounds(this.posX + this.moveStep, this.posY, this.boxWidth, this.boxHeight, this) && !facingLeft) {
                this.posX += this.moveStep;
                this.bounceState = 1;
            }
        }
        // Zero requests never count as stuck. This is why the idle and shooting states call
        // move(0, 0) each tick: they get the box refresh and the court clamp without triggering
        // the world.
        if (offsetX == 0 && offsetY == 0) {
            this.stuckTicks = 0;
        }
        // This handles a requested move that went nowhere. A ball carrier may shoot (action 5) on
        // the shot roll; otherwise the world updates this player. The counter is cleared here,
        // so it never exceeds 1 between calls.
        if (this.stuckTicks > 0) {
            this.stuckTicks = 0;
            if (this.hasBall) {
                if (Hero.game.world.rollShotChance(this.posX, this.playerIndex)) {
                    Hero.game.world.setPlayerAction(this, 5);
                    // Only a player the user is not selecting is dropped back to idle after the
                    // world assigns the shot action.
                    if (MatchScreen.selectedPlayer != this.teamIndex) {
                        this.setState((byte) 19);
                    }
                }
                else {
                    Hero.game.world.updatePlayer(this);
                }
            }
            else {
                Hero.game.world.updatePlayer(this);
            }
        }
        // This clamps the hero to the court in scene 7. With courtWidth 448 and boxWidth 16, x
        // stays in 26..406, and y is at least 113. If a lower bound exceeds the upper one, the min
        // applied last wins.
        if (BasketballCanvas.sceneId == 7) {
            this.posX = Math.max(26, this.posX);
            this.posX = Math.min(this.posX, Camera.courtWidth - this.boxWidth - 26);
            this.posY = Math.max(103 + 10, this.posY);
            this.posY = Math.min(this.posY, Camera.courtHeight - 5);
        }
    }

    /**
     * Publishes this player's position into row teamIndex of slotRanges. update() calls it at the
     * end of every tick.
     */
    public void recordPosition() {
        MatchScreen.slotRanges[this.teamIndex][0] = this.posX;
        MatchScreen.slotRanges[this.teamIndex][1] = this.posY;
    }

    /**
     * Only playerIndex 0 gets a shadow here. Frames below 27 are assembled from animFrames. Frames
     * 27 to 29 are clips from sheet 41 used by states 11, 26 and 27, and frames 30 to 31 and 32 to
     * 33 are two-frame strips from sheets 15 and 6 used by states 17 and 12. The overlays follow
     * in a fixed order, and guarding is shown only when armed is false.
     */
    public void draw() {
        if (this.playerIndex == 0) {
            Draw.drawShadow(this.posX, this.posY + 4, 16, this.boxHeight, this.arcY, this.posY);
        }
        if (this.frame < 27) {
            drawFrame(this.drawX, this.drawY + this.arcY, this.frame, facingLeft);
        }
        else if (this.frame < 30) {
            final byte[][] clips = { { 0, 25, 40, 44 }, { 0, 0, 42, 24 }, { 42, 0, 47, 24 } };
            Draw.drawClip(41, this.drawX, this.drawY + this.arcY, clips[this.frame - 27], 36, !facingLeft ? (byte)0 : (byte)1, this.posY);
        }
        else if (this.frame < 32) {
            System.out.println("elec");
            // Frame 30 reads source x 0 and frame 31 reads source x 53 in the 53-pixel-wide strip.
            Draw.drawRegion(15, this.drawX, this.drawY + this.arcY, (this.frame - 30) * 53, 0, 53, 54, 36, !facingLeft ? (byte)0 : (byte)1, this.posY);
        }
        else if (this.frame < 34) {
            System.out.println("tnt");
            Draw.drawRegion(6, this.drawX, this.drawY + this.arcY, (this.frame - 32) * 26, 0, 26, 38, 36, !facingLeft ? (byte)0 : (byte)1, this.posY);
        }
        // A three-phase cycle on GameView.frameCount with x shifts of -16, -5 and 16. Phase 2
        // flips the sprite, and phase 1 also draws a flipped copy 13 pixels further right, so its
        // 13-pixel clip appears twice side by side.
        if (this.armed) {
            final byte[][] clips = { { 0, 0, 16, 29 }, { 16, 0, 13, 29 }, { 0, 0, 16, 29 } };
            // xOffsets is per-tick scratch that update() nulls, so it is rebuilt here on every
            // draw.
            xOffsets = new byte[] { -16, -5, 16 };
            final int part = GameView.frameCount % 3;
            Draw.drawClip(24, this.posX + xOffsets[GameView.frameCount % 3], this.posY - 5, clips[part], 36, (part == 2) ? (byte)1 : (byte)0, this.posY + 10);
            if (part == 1) {
                Draw.drawClip(24, this.posX + xOffsets[GameView.frameCount % 3] + 13, this.posY - 5, clips[part], 36, (byte)1, this.posY + 10);
            }
        }
        else if (this.guarding) {
            // Sits 18 pixels behind the left edge when facing left, or 15 pixels ahead when facing
            // right, 33 pixels above the draw line.
            Draw.drawRegion(53, this.posX + (facingLeft ? -18 : 15), this.drawY + this.arcY - 33, 0, 42, 20, 22, 36, facingLeft ? (byte)0 : (byte)1, this.posY);
        }
        if (this.rageTimer > 0) {
            // Uses the same anchor as the guard icon, so rage and guard share one spot on screen.
            Draw.drawImage(0, this.posX + (facingLeft ? -18 : 15), this.drawY + this.arcY - 33, 36, !facingLeft ? (byte)0 : (byte)1, this.posY);
        }
        if (this.hitStun > 0) {
            this.drawShield();
        }
        // off-screen marker for the controlled player
        if (this.teamIndex == MatchScreen.selectedPlayer) {
            // The right-hand marker appears once posX is more than 138 pixels past viewX and is
            // pinned at viewX + 115. The left-hand case uses flip 1 at viewX. Both pass a fixed
            // depth of 500 instead of posY.
            if (this.posX > Camera.viewX + 128 + 10) {
                Draw.drawRegion(42, Camera.viewX + 128 - 13, this.drawY, 64, 0, 13, 16, 20, (byte)0, 500);
            }
            else if (this.posX < Camera.viewX - 30) {
                Draw.drawRegion(42, Camera.viewX, this.drawY, 64, 0, 13, 16, 20, (byte)1, 500);
            }
        }
    }

    /**
     * Draws the overlay shown while hitStun is positive.
     */
    public void drawShield() {
        final byte[][] clips = { { 0, 0, 26, 4 }, { 0, 4, 26, 7 }, { 0, 11, 26, 10 }, { 0, 21, 26, 10 }, { 0, 31, 26, 5 } };
        final byte[] dy = { 2, -2, -12, -21, -30 };
        // This is a five-step cycle on frameCount. Source rows start 29 px down sheet 24, below
        // the rows 0..28 that the armed effect uses. dy lifts the sprite from +2 up to -30
        // over the cycle.
        Draw.drawRegion(24, this.posX - 5, this.posY + dy[GameView.frameCount % 5], clips[GameView.frameCount % 5][0], clips[GameView.frameCount % 5][1] + 29, clips[GameView.frameCount % 5][2], clips[GameView.frameCount % 5][3], 36, !facingLeft ? (byte)0 : (byte)1, this.posY);
    }

    /**
     * Unlike draw(), this method draws a shadow for every playerIndex.
     */
    public void drawWithoutEffects() {
        // Draws the body and shadow only, without the armed, guard, rage, shield or marker
        // overlays. States 13 and 14 draw nothing, nor do frames 30 and up.
        if (this.state != 14 && this.state != 13) {
            Draw.drawShadow(this.posX, this.posY + 4, 16, this.boxHeight, this.arcY, this.posY);
            if (this.frame < 27) {
                drawFrame(this.drawX, this.drawY + this.arcY, this.frame, facingLeft);
            }
            else if (this.frame < 30) {
                final byte[][] clips = { { 0, 25, 40, 44 }, { 0, 0, 42, 24 }, { 42, 0, 47, 24 } };
                Draw.drawClip(41, this.drawX, this.drawY + this.arcY, clips[this.frame - 27], 36, !facingLeft ? (byte)0 : (byte)1, this.posY);
            }
        }
    }

    /**
     * Sets up a dunk flight toward the jumpTable row for side over ticks ticks. The ball's step
     * helpers give the per-tick x step and the y step, which is negated so the arc starts upward.
     * accelY spreads the gap between baseY and the ground row jumpTable[side / 2 + 4] over the
     * same ticks; side 0 maps to row 4 and side 2 to row 5. The dunk is also counted for its side.
     */
    public void startJump(final int side, final int fromX, final int fromY, final int baseY, final int ticks) {
        Actor.jumpTarget = side;
        this.jumpTicks = ticks;
        this.velX = Hero.game.ball.computeStepX(fromX, Actor.jumpTable[Actor.jumpTarget][0], this.jumpTicks);
        this.velY = -Hero.game.ball.computeStepY(fromY, Actor.jumpTable[Actor.jumpTarget][1], this.jumpTicks);
        // For example, baseY 180, ground row y 150 and 5 ticks give -(30) / 5 = -6, so posY rises
        // 6 per tick. Integer division truncates, and state 9 snaps posY onto the ground row
        // anyway.
        this.accelY = -(baseY - Actor.jumpTable[Actor.jumpTarget / 2 + 4][1]) / this.jumpTicks;
        if (side == 2) {
            // Only side 2 counts as a right-hand dunk; any other value counts as a left-hand one.
            ++MatchScreen.rightDunks;
        }
        else {
            ++MatchScreen.leftDunks;
        }
    }

    /**
     * Fills two snapshot rows, each starting at the top of the view (viewY). For side 2, each row
     * copies the x of player 0 or 1 and a tenth of that player's distance below viewY. For any
     * other side, both rows copy player 2's x and player 3's distance. Example: posY 190 and viewY
     * 100 give a step of 9 pixels per tick.
     */
    public void takeSnapshot(final int side, final int speed, final Hero source) {
        if (side == 2) {
            for (int i = 0; i < 2; ++i) {
                Hero.snapshot[i][0] = (short) MatchScreen.players[i].posX;
                Hero.snapshot[i][1] = (short) Camera.viewY;
                // Integer division by 10, so the sprites fall a tenth of the distance per tick,
                // rounded toward zero.
                Hero.snapshot[i][2] = (short) ((MatchScreen.players[i].posY - Camera.viewY) / 10);
                Hero.snapshot[i][3] = (short) speed;
            }
            return;
        }
        for (int i = 0; i < 2; ++i) {
            Hero.snapshot[i][0] = (short) MatchScreen.players[2].posX;
            Hero.snapshot[i][1] = (short) Camera.viewY;
            Hero.snapshot[i][2] = (short) ((MatchScreen.players[3].posY - Camera.viewY) / 10);
            Hero.snapshot[i][3] = (short) speed;
        }
    }

    /**
     * Runs one tick. It lowers the timers, parks an inactive ball on this player, clears the
     * per-tick scratch arrays, runs the current state's case, then records the position and
     * derives drawX, drawY and the hitbox from whatever frame the case chose.
     */
    public void update() {
        if (Hero.fireCooldown > 0) {
            --Hero.fireCooldown;
        }
        if (this.hitStun > 0) {
            --this.hitStun;
        }
        if (this.rageTimer > 0) {
            --this.rageTimer;
        }
        // Every Hero updated while the ball is inactive moves the ball onto itself, so the last
        // one updated in a tick decides where the ball sits.
        if (!Hero.game.ball.active) {
            Hero.game.ball.posX = this.posX;
            Hero.game.ball.posY = this.posY;
        }
        // guarding and armed last exactly as long as stunTimer; skill 5 sets that to 150 ticks
        // through state 44.
        if (this.stunTimer > 0) {
            --this.stunTimer;
        }
        else {
            this.guarding = false;
            this.armed = false;
        }
        // Per-tick scratch arrays. Each case that needs one builds it anew, so nothing carries
        // over from the previous state.
        xOffsets = null;
        yOffsets = null;
        this.drawX = (this.drawY = 0);
        frameSeq = null;
        stepSeq = null;
        // actionLock counts down before the switch. States that rewrite it every tick keep it
        // nonzero. After leaving such a state it runs out over that many ticks, and during that
        // time takeHit and setStateFacing are ignored.
        if (this.actionLock > 0) {
            --this.actionLock;
        }
        // The jump, hover and dunk states accumulate arcY over ticks, so they keep it. Every other
        // state starts the tick at 0, so a "+=" in states 20, 21, 31 and 32 sets a single offset;
        // for example, state 21 at tick 4 gets arcY -29.
        if (this.state != 8 && this.state != 9 && this.state != 10 && this.state != 34 && this.state != 35 && this.state != 36 && this.state != 24 && this.state != 25) {
            this.arcY = 0;
        }
        switch (this.state) {
            // Intro pose lasting 150 ticks, during which the hit lock is held at 5. teamIndex 2
            // faces right and every other team faces left. When it ends it clears the intro flag
            // and returns players 2 and 3 to idle as well.
            case -4: {
                this.actionLock = 5;
                this.frame = 0;
                if (this.teamIndex == 2) {
                    facingLeft = false;
                }
                else {
                    facingLeft = true;
                }
                if (this.stateTimer == 0) {
                    this.poseFrame = 0;
                }
                this.drawTrail(this.posX + (facingLeft ? -15 : 25), this.posY - 30, facingLeft);
                if (++this.stateTimer == 150) {
                    this.setState((byte)19);
                    this.actionLock = 0;
                    Hero.game.introRunning = false;
                    MatchScreen.players[2].setState((byte)19);
                    MatchScreen.players[3].setState((byte)19);
                }
                break;
            }
            // Lasts 200 ticks with the hit lock held at 2 and dust drawn above the head.
            case -2: {
                // loose ball: hand it to the projectile
                if (this.stateTimer == 0 && this.hasBall) {
                    this.hasBall = false;
                    Hero.game.ball.posX = this.posX;
                    Hero.game.ball.posY = this.posY;
                    Hero.game.ball.targetY = this.posY;
                    // Scatters the dropped ball with a random sideways and vertical step; e.g.
                    // nextInt 23 gives 23 % 10 - 5 = -2 sideways.
                    Hero.game.ball.stepX = Math.abs(GameView.random.nextInt()) % 10 - 5;
                    Hero.game.ball.velocityY = Hero.game.ball.stepY = Math.abs(GameView.random.nextInt()) % 8 - 4;
                    Hero.game.ball.active = true;
                    Hero.game.ball.setState((byte)5);
                }
                this.actionLock = 2;
                this.frame = 0;
                this.drawDust(this.posX - 5, this.posY - 30);
                if (++this.stateTimer == 200) {
                    this.setState((byte)19);
                }
                break;
            }
            // Five frames of animation. The selected player then returns to idle, while any other
            // player waits out stateDuration ticks in state 7 first.
            case 6: {
                frameSeq = new byte[] { 0, 15, 17, 19, 21 };
                this.frame = frameSeq[this.stateTimer % frameSeq.length];
                if (++this.stateTimer == frameSeq.length) {
                    if (this.teamIndex == MatchScreen.selectedPlayer) {
                        this.setState((byte)19);
                        break;
                    }
                    this.setState((byte)7);
                }
                break;
            }
            case 7: {
                this.frame = 0;
                // The counter is compared after the increment, so stateDuration 3 holds frame 0
                // for exactly 3 ticks.
                if (++this.stateTimer == this.stateDuration) {
                    this.setState((byte)19);
                }
                break;
            }
            // Dunk flight. On the first tick playerIndex 2 is turned to face right and every other
            // player to face left. Frame 5 shows while velY is negative and frame 13 once it
            // falls. velY gains 2 per tick. arcY moves by velY - accelY while posY moves by
            // accelY, so the drawn height posY + arcY changes by velY alone.
            case 8: {
                if (this.stateTimer == 0) {
                    if (this.playerIndex == 2) {
                        if (facingLeft) {
                            facingLeft = false;
                        }
                    }
                    else if (!facingLeft) {
                        facingLeft = true;
                    }
                }
                if (this.velY < 0) {
                    this.frame = 5;
                }
                else {
                    this.frame = 13;
                }
                this.velY += 2;
                this.arcY += this.velY - this.accelY;
                this.posX += this.velX;
                this.posY += this.accelY;
                if (--this.jumpTicks < 1) {
                    this.setState((byte)9);
                    // The last flight tick switches to state 9 and draws the ball 10 pixels lower
                    // in depth than on earlier ticks.
                    this.drawBall(this.posX + ((this.playerIndex == 2) ? 15 : -13), this.posY + this.arcY - 13, this.stateTimer % 3, this.posY - 10);
                }
                else {
                    this.drawBall(this.posX + ((this.playerIndex == 2) ? 15 : -13), this.posY + this.arcY - 13, this.stateTimer % 3, this.posY);
                }
                ++this.stateTimer;
                break;
            }
            // Hangs on the rim: the player is pinned beside the jumpTable x (boxWidth + 5 to its
            // left for playerIndex 2, 15 to its right otherwise), on the ground row, 32 pixels up.
            // The ball is launched on tick 1, not tick 0, with a 20-tick screen shake, and the
            // hang lasts 20 ticks.
            case 9: {
                this.frame = 12;
                this.posX = Actor.jumpTable[this.playerIndex][0] + ((this.playerIndex == 2) ? (-this.boxWidth) - 5 : 15);
                this.posY = Actor.jumpTable[this.playerIndex / 2 + 4][1];
                this.arcY = -32;
                if (this.stateTimer == 1) {
                    this.hasBall = false;
                    Hero.game.ball.active = true;
                    Hero.game.ball.setState((byte)1);
                    Hero.game.ball.launch(this.playerIndex, Actor.jumpTable[this.playerIndex][0] + ((this.playerIndex == 2) ? 0 : -2), this.posY + this.arcY - 25, this.posY, (byte)1, this.attackPower, this.attackChance, this.playerIndex, this.threePointPower);
                    Hero.game.ball.stepY = 3;
                    GameView.shakeTimer = 20;
                }
                ++this.stateTimer;
                if (this.stateTimer == 20) {
                    this.setState((byte)10);
                }
                break;
            }
            // Drops 8 pixels per tick; from -32 that takes 4 ticks before the player returns to
            // idle on the ground.
            case 10: {
                this.frame = 12;
                if (this.arcY < 0) {
                    this.arcY += 8;
                    break;
                }
                this.arcY = 0;
                this.setState((byte)19);
                break;
            }
            // Short knockback lasting 5 ticks. The hit lock is held at 3, the ball is dropped and
            // an effect is spawned on the first tick, and the player is pushed 4 pixels per tick
            // toward the mirrored side while hopping through yOffsets.
            case 11: {
                this.actionLock = 3;
                if (this.stateTimer == 0) {
                    if (this.hasBall) {
                        this.hasBall = false;
                        Hero.game.ball.posX = this.posX;
                        Hero.game.ball.posY = this.posY - 1;
                        Hero.game.ball.targetY = this.posY;
                        Hero.game.ball.stepX = Math.abs(GameView.random.nextInt()) % 10 - 5;
                        Hero.game.ball.velocityY = Hero.game.ball.stepY = Math.abs(GameView.random.nextInt()) % 8 - 4;
                        Hero.game.ball.active = true;
                        Hero.game.ball.setState((byte)5);
                    }
                    Hero.game.addAnimation(this.posX + this.boxWidth / 2, this.posY - 10, 0, facingLeft ? 1 : 0, this.playerIndex);
                }
                if (this.mirrored) {
                    this.move(-4, 0);
                }
                else {
                    this.move(4, 0);
                }
                yOffsets = new byte[] { -5, -10, -12, -5, 0 };
                this.arcY = yOffsets[this.stateTimer % 5];
                this.frame = 27;
                if (++this.stateTimer == 5) {
                    this.setState((byte)19);
                }
                break;
            }
            // Two-frame effect loop over frames 32 and 33 for 8 ticks, then the full hit reaction
            // in state 26.
            case 12: {
                this.actionLock = 4;
                this.frame = this.stateTimer % 2 + 32;
                if (++this.stateTimer == 8) {
                    this.setState((byte)26);
                }
                break;
            }
            // States 13 and 14 only spawn their effect on the first tick and never leave by
            // themselves; another call to setState has to end them.
            case 13: {
                if (this.stateTimer == 0) {
                    Hero.game.addAnimation(this.posX, this.posY, 10, 0, this.playerIndex);
                }
                ++this.stateTimer;
                break;
            }
            case 14: {
                if (this.stateTimer == 0) {
                    // Clears possession without freeing the ball, unlike the other drop cases.
                    this.hasBall = false;
                    Hero.game.addAnimation(this.posX, this.posY, 9, 0, this.playerIndex);
                }
                ++this.stateTimer;
                break;
            }
            // Same as state 12 but cycles frames 30 and 31.
            case 17: {
                this.actionLock = 4;
                this.frame = this.stateTimer % 2 + 30;
                if (++this.stateTimer == 8) {
                    this.setState((byte)26);
                }
                break;
            }
            // Catch pose held while the ball is still in its pass state 22; any other ball state
            // returns the player to idle.
            case 18: {
                this.frame = 1;
                ++this.stateTimer;
                if (Hero.game.ball.state != 22) {
                    this.setState((byte)19);
                }
                break;
            }
            // Idle. With the ball it dribbles over frames 25 and 26 and draws the ball on the
            // facing side. move(0, 0) clamps the player to the court without counting as stuck.
            case 19: {
                if (!this.hasBall) {
                    this.frame = 0;
                }
                else {
                    frameSeq = new byte[] { 25, 26 };
                    this.frame = frameSeq[this.stateTimer % 2];
                    this.move(0, 0);
                    yOffsets = new byte[] { -5, 0 };
                    if (facingLeft) {
                        this.drawBall(this.posX - 13, this.posY + yOffsets[this.stateTimer % 2], this.stateTimer % 3, this.posY);
                    }
                    else {
                        this.drawBall(this.posX + 14, this.posY + yOffsets[this.stateTimer % 2], this.stateTimer % 3, this.posY);
                    }
                }
                ++this.stateTimer;
                break;
            }
            // Walk cycle over six frames. Guarding slows both steps to 1. armed is checked
            // afterwards, so it wins when both are set, adding 4 to the horizontal step and 2 to
            // the vertical. In scene 27 the player animates in place. Directions 0 to 3 are up,
            // down, left and right.
            case 20: {
                if (!this.hasBall) {
                    frameSeq = new byte[] { 2, 3, 0, 4, 5, 0 };
                    yOffsets = new byte[] { 0, -3, 0, 0, -2, 0 };
                }
                else {
                    frameSeq = new byte[] { 26, 6, 7, 26, 8, 9 };
                    yOffsets = new byte[] { 0, 0, -3, 0, 0, -2 };
                }
                this.frame = frameSeq[this.stateTimer % 6];
                this.arcY += yOffsets[this.stateTimer % 6];
                if (BasketballCanvas.sceneId != 27) {
                    int stepX = this.moveStep;
                    int stepY = this.moveStepSmall;
                    if (this.guarding) {
                        stepX = 1;
                        stepY = 1;
                    }
                    if (this.armed) {
                        stepX = this.moveStep + 4;
                        stepY = this.moveStepSmall + 2;
                    }
                    if (this.direction == 0) {
                        this.move(0, -stepY);
                    }
                    else if (this.direction == 1) {
                        this.move(0, stepY);
                    }
                    else if (this.direction == 2) {
                        this.move(-stepX, 0);
                    }
                    else {
                        this.move(stepX, 0);
                    }
                }
                if (this.hasBall) {
                    // Raises the dribbled ball by up to 8 pixels on the walk beats, using the same
                    // offset for its depth.
                    yOffsets = new byte[] { 0, -5, -8, 0, -5, -8 };
                    if (facingLeft) {
                        this.drawBall(this.posX - 13, this.posY + yOffsets[this.stateTimer % 6], this.stateTimer % 3, this.posY + yOffsets[this.stateTimer % 6]);
                    }
                    else {
                        this.drawBall(this.posX + 14, this.posY + yOffsets[this.stateTimer % 6], this.stateTimer % 3, this.posY + yOffsets[this.stateTimer % 6]);
                    }
                }
                ++this.stateTimer;
                break;
            }
            case 21: {
                // Frame 10 on ticks 0 to 3 and frame 11 on ticks 4 to 8. The hand ball is drawn
                // only on frame 10, so it disappears on the release tick.
                frameSeq = new byte[] { 10, 10, 10, 10, 11, 11, 11, 11, 11 };
                final int length = frameSeq.length;
                // On the first tick playerIndex 2 is turned to face right and every other player
                // to face left, toward their targets.
                if (this.stateTimer == 0) {
                    if (this.playerIndex == 2) {
                        if (facingLeft) {
                            facingLeft = false;
                        }
                    }
                    else if (!facingLeft) {
                        facingLeft = true;
                    }
                }
                this.frame = frameSeq[this.stateTimer % length];
                this.move(0, 0);
                yOffsets = new byte[] { -7, -12, -17, -22, -29, -29, -17, -12, -7 };
                this.arcY += yOffsets[this.stateTimer % length];
                if (this.frame == 10) {
                    this.drawBall(this.posX + (facingLeft ? -5 : 8), this.posY + yOffsets[this.stateTimer % length] - 29, this.stateTimer % 3, this.posY);
                }
                // The ball is released on tick 4 at hand height, posY - 58 (yOffsets[4] is -29,
                // minus 29). A pending special aims at playerIndex + 1. Rage adds 20 to power, 5
                // to chance and 20 to threePointPower. pendingSpecial is used up here.
                if (this.stateTimer == 4) {
                    this.hasBall = false;
                    Hero.game.ball.active = true;
                    Hero.game.ball.setState((byte)0);
                    Hero.game.ball.launch(this.pendingSpecial ? (this.playerIndex + 1) : this.playerIndex, this.posX + (facingLeft ? -5 : 8), this.posY + yOffsets[this.stateTimer % length] - 29, this.posY, (byte)0, (byte)(this.attackPower + ((this.rageTimer > 0) ? 20 : 0)), (byte)(this.attackChance + ((this.rageTimer > 0) ? 5 : 0)), this.playerIndex, this.threePointPower + ((this.rageTimer > 0) ? 20 : 0));
                    this.pendingSpecial = false;
                }
                if (++this.stateTimer == frameSeq.length) {
                    this.setState((byte)19);
                }
                break;
            }
            // Pass. In scene 33 the ball is sent to the decoy sprite and hasBall stays set.
            // Otherwise the ball goes to the teammate the world names, which waits in state 18.
            // The pass aims 7 pixels left or 8 right of the receiver by the passer's facing, and
            // the two players are turned toward each other; for example, a passer to the right
            // faces left while the receiver faces right.
            case 22: {
                frameSeq = new byte[] { 0, 1, 1, 1, 1, 1 };
                if (this.stateTimer == 0) {
                    if (BasketballCanvas.sceneId == 33) {
                        Hero.game.decoySprite.setState((byte)18);
                        Hero.game.ball.initMove(this.posX, this.posY, Hero.game.decoySprite.posX + (facingLeft ? -7 : 8), Hero.game.decoySprite.posY, (byte)22);
                        if (this.posX > Hero.game.decoySprite.posX) {
                            this.setDirection((byte)2);
                            Hero.game.decoySprite.setDirection((byte)3);
                        }
                        else {
                            this.setDirection((byte)3);
                            Hero.game.decoySprite.setDirection((byte)2);
                        }
                    }
                    else {
                        this.hasBall = false;
                        Hero.game.ball.active = true;
                        Hero.game.ball.setState((byte)22);
                        final int receiver = Hero.game.world.oppositePlayerIndex(this.teamIndex);
                        MatchScreen.players[receiver].setState((byte)18);
                        Hero.game.ball.initMove(this.posX, this.posY, MatchScreen.players[receiver].posX + (facingLeft ? -7 : 8), MatchScreen.players[receiver].posY, (byte)22);
                        if (this.posX > MatchScreen.players[receiver].posX) {
                            this.setDirection((byte)2);
                            MatchScreen.players[receiver].setDirection((byte)3);
                        }
                        else {
                            this.setDirection((byte)3);
                            MatchScreen.players[receiver].setDirection((byte)2);
                        }
                    }
                }
                this.frame = frameSeq[this.stateTimer % frameSeq.length];
                if (++this.stateTimer == frameSeq.length) {
                    this.setState((byte)19);
                }
                break;
            }
            // Jump: the first three ticks rise through -10, -18 and -25. The switch to state 25
            // happens before the ball is drawn, so the third tick already draws with a reset
            // stateTimer.
            case 24: {
                yOffsets = new byte[] { -10, -18, -25 };
                this.arcY = yOffsets[this.stateTimer % 3];
                if (++this.stateTimer == yOffsets.length) {
                    this.setState((byte)25);
                }
                if (this.hasBall) {
                    this.frame = 10;
                    this.drawBall(this.posX + (facingLeft ? -5 : 8), this.posY + this.arcY - 29, this.stateTimer % 3, this.posY);
                    break;
                }
                this.frame = 24;
                break;
            }
            // Falls 20 per tick: -25 becomes -5, then 15 is clamped to 0 and the player lands, so
            // the descent takes two ticks.
            case 25: {
                this.arcY += 20;
                if (this.arcY >= 0) {
                    this.arcY = 0;
                    this.setState((byte)19);
                }
                if (this.hasBall) {
                    this.frame = 10;
                    this.drawBall(this.posX + (facingLeft ? -5 : 8), this.posY + this.arcY - 29, this.stateTimer % 3, this.posY);
                    break;
                }
                this.frame = 24;
                break;
            }
            // Full hit reaction over 7 ticks with the hit lock held at 3. The ball is dropped and
            // an effect spawned on the first tick. Ticks 1 to 4 push 10 pixels (20 when powered)
            // toward the mirrored side, 40 or 80 pixels in all if nothing blocks it. State 27
            // follows.
            case 26: {
                this.actionLock = 3;
                frameSeq = new byte[] { 0, 27, 27, 27, 27, 28, 29 };
                final int length = frameSeq.length;
                this.frame = frameSeq[this.stateTimer % length];
                yOffsets = new byte[] { 0, -5, -10, -12, -5, 1, 1 };
                if (this.powered) {
                    stepSeq = new byte[] { 0, 20, 20, 20, 20, 0, 0 };
                }
                else {
                    stepSeq = new byte[] { 0, 10, 10, 10, 10, 0, 0 };
                }
                this.arcY = yOffsets[this.stateTimer % length];
                if (this.stateTimer == 0) {
                    if (this.hasBall) {
                        this.hasBall = false;
                        Hero.game.ball.posX = this.posX;
                        Hero.game.ball.posY = this.posY;
                        Hero.game.ball.targetY = this.posY;
                        Hero.game.ball.stepX = Math.abs(GameView.random.nextInt()) % 10 - 5;
                        Hero.game.ball.velocityY = Hero.game.ball.stepY = Math.abs(GameView.random.nextInt()) % 8 - 4;
                        Hero.game.ball.active = true;
                        Hero.game.ball.setState((byte)5);
                    }
                    Hero.game.addAnimation(this.posX + this.boxWidth / 2, this.posY - 10, 0, facingLeft ? 1 : 0, this.playerIndex);
                }
                if (this.mirrored) {
                    this.move(-stepSeq[this.stateTimer % length], 0);
                }
                else {
                    this.move(stepSeq[this.stateTimer % length], 0);
                }
                if (++this.stateTimer == frameSeq.length) {
                    this.setState((byte)27);
                }
                break;
            }
            // Lying frame held for stateDuration ticks, still locked against further hits.
            case 27: {
                this.actionLock = 3;
                this.frame = 29;
                if (++this.stateTimer == this.stateDuration) {
                    this.setState((byte)19);
                }
                break;
            }
            // Stunned and floating 15 pixels up. This variant drifts moveStep per tick in the
            // chosen direction, and both variants end when stunTimer reaches 0. onKey moves the
            // player from 29 to 28, and resumeIdle moves it back.
            case 28: {
                this.frame = 14;
                this.arcY = -15;
                if (this.direction == 0) {
                    this.move(0, -this.moveStep);
                }
                else if (this.direction == 1) {
                    this.move(0, this.moveStep);
                }
                else if (this.direction == 2) {
                    this.move(-this.moveStep, 0);
                }
                else {
                    this.move(this.moveStep, 0);
                }
                if (this.stunTimer == 0) {
                    this.setState((byte)19);
                }
                break;
            }
            case 29: {
                this.frame = 14;
                this.arcY = -15;
                if (this.stunTimer == 0) {
                    this.setState((byte)19);
                }
                break;
            }
            // Special animation lasting 15 ticks. setState reports states 30, 31, 32 and 41 to the
            // world as special moves.
            case 30: {
                if (this.stateTimer == 0) {
                    Hero.game.addAnimation(this.posX + this.boxWidth / 2, this.posY - 15, 5, 0, 0);
                }
                frameSeq = new byte[] { 16, 16, 16, 16, 16, 16, 16, 18, 20, 22, 0, 0, 0, 0, 0 };
                this.frame = frameSeq[this.stateTimer % frameSeq.length];
                if (++this.stateTimer == frameSeq.length) {
                    this.setState((byte)19);
                }
                break;
            }
            case 31: {
                // Triple shot over 31 ticks: 7 ticks of windup, the jump, and 14 ticks of
                // recovery. The main ball is released on tick 10.
                frameSeq = new byte[] { 0, 0, 0, 0, 0, 0, 0, 10, 10, 10, 11, 11, 11, 11, 11, 11, 11, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0 };
                final int length = frameSeq.length;
                if (this.stateTimer == 0) {
                    if (this.playerIndex == 2) {
                        if (facingLeft) {
                            facingLeft = false;
                        }
                    }
                    else if (!facingLeft) {
                        facingLeft = true;
                    }
                    Hero.game.addAnimation(this.posX + this.boxWidth / 2, this.posY - 15, 5, 0, 0);
                }
                this.frame = frameSeq[this.stateTimer % length];
                this.move(0, 0);
                yOffsets = new byte[] { 0, 0, 0, 0, 0, 0, 0, -7, -12, -17, -22, -29, -29, -29, -29, -17, -12, -7, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                this.arcY += yOffsets[this.stateTimer % length];
                if (this.frame == 10) {
                    this.drawBall(this.posX + (facingLeft ? -5 : 8), this.posY + yOffsets[this.stateTimer % length] - 29, this.stateTimer % 3, this.posY);
                }
                if (this.stateTimer == 10) {
                    this.hasBall = false;
                    Hero.game.ball.launch(this.playerIndex + 1, this.posX + (facingLeft ? -5 : 8), this.posY + yOffsets[this.stateTimer % length] - 29, this.posY, (byte)31, this.attackPower, this.attackChance, this.playerIndex, this.threePointPower);
                }
                // three extra balls follow the first one
                if (this.stateTimer == 11 || this.stateTimer == 12 || this.stateTimer == 13) {
                    // Ticks 11, 12 and 13 give indices 0, 1 and 2, and every extra ball leaves
                    // from the fixed hand height yOffsets[10] = -29.
                    Hero.game.projectiles[this.stateTimer - 6 - 5].launch(this.playerIndex + 1, this.posX + (facingLeft ? -5 : 8), this.posY + yOffsets[10] - 29, this.posY, (byte)31, this.attackPower, this.attackChance, this.playerIndex, this.threePointPower);
                }
                if (++this.stateTimer == frameSeq.length) {
                    this.setState((byte)19);
                }
                break;
            }
            case 32: {
                // Special throw over 15 ticks. On tick 10 the ball is placed at the hand, 15
                // pixels left or 18 right, and handed its state 32 with jumpTarget set to
                // playerIndex + 1. State 33 follows for 10 ticks.
                frameSeq = new byte[] { 0, 0, 0, 0, 0, 0, 10, 10, 10, 10, 11, 11, 11, 11, 11 };
                final int length = frameSeq.length;
                if (this.stateTimer == 0) {
                    if (this.playerIndex == 2) {
                        if (facingLeft) {
                            facingLeft = false;
                        }
                    }
                    else if (!facingLeft) {
                        facingLeft = true;
                    }
                    Hero.game.addAnimation(this.posX + this.boxWidth / 2, this.posY - 15, 5, 0, 0);
                }
                this.frame = frameSeq[this.stateTimer % length];
                this.move(0, 0);
                yOffsets = new byte[] { 0, 0, 0, 0, 0, 0, -7, -12, -17, -22, -29, -29, -17, -12, -7 };
                this.arcY += yOffsets[this.stateTimer % length];
                if (this.frame == 10) {
                    // Reads yOffsets without a modulo; this is in range because stateTimer stays
                    // below 15 in this state.
                    this.drawBall(this.posX + (facingLeft ? -5 : 8), this.posY + yOffsets[this.stateTimer] - 29, this.stateTimer % 3, this.posY);
                }
                if (this.stateTimer == 10) {
                    this.hasBall = false;
                    Hero.game.ball.active = true;
                    Hero.game.ball.playerIndex = this.playerIndex;
                    Hero.game.ball.posX = this.posX + (facingLeft ? -15 : 18);
                    Hero.game.ball.posY = this.posY + yOffsets[this.stateTimer] - 35;
                    Actor.jumpTarget = this.playerIndex + 1;
                    Hero.game.ball.setState((byte)32);
                }
                if (++this.stateTimer == frameSeq.length) {
                    this.setState((byte)33);
                }
                break;
            }
            case 33: {
                this.frame = 0;
                if (++this.stateTimer == 10) {
                    this.setState((byte)19);
                }
                break;
            }
            // Teleport dunk windup over 12 ticks, with a second effect on tick 6. At the end the
            // player is placed 64 pixels in front of the rim on the ground row. arcY is set so
            // that the drawn y, posY + arcY, equals viewY + 40, near the top of the view.
            case 34: {
                if (this.stateTimer == 0) {
                    if (this.playerIndex == 2) {
                        if (facingLeft) {
                            facingLeft = false;
                        }
                    }
                    else if (!facingLeft) {
                        facingLeft = true;
                    }
                    Hero.game.addAnimation(this.posX + this.boxWidth / 2, this.posY - 15, 5, 0, 0);
                }
                if (this.stateTimer == 6) {
                    Hero.game.addAnimation(this.posX, this.posY, 8, 0, 0);
                }
                this.frame = 0;
                if (++this.stateTimer == 12) {
                    this.setState((byte)35);
                    if (this.playerIndex == 2) {
                        this.posX = Actor.jumpTable[this.playerIndex][0] - 64;
                    }
                    else {
                        this.posX = Actor.jumpTable[this.playerIndex][0] + 64;
                    }
                    this.posY = Actor.jumpTable[this.playerIndex / 2 + 4][1];
                    this.arcY = Camera.viewY + 40 - this.posY;
                }
                break;
            }
            // Hovers for 10 ticks, then aims a six-tick dive at the rim. Example for playerIndex
            // 2: posX is rimX - 64, so velX = (rimX - (rimX - 54)) / 6 = 9. For the other side,
            // posX is rimX + 64, so velX = (rimX - (rimX + 44)) / 6 = -7, truncated toward zero.
            case 35: {
                this.drawBall(this.posX + ((this.playerIndex == 2) ? 15 : -13), this.posY + this.arcY - 13, this.stateTimer % 3, this.posY + 30);
                this.frame = 13;
                if (++this.stateTimer == 10) {
                    this.setState((byte)36);
                    this.velX = (Actor.jumpTable[this.playerIndex][0] - (this.posX + ((this.playerIndex == 2) ? 10 : -20))) / 6;
                    this.velY = (Actor.jumpTable[this.playerIndex][1] - (this.posY + this.arcY) + 20) / 6;
                    this.accelY = (Actor.jumpTable[this.playerIndex / 2 + 4][1] - this.posY) / 6;
                    this.startX = this.posX;
                    this.startY = this.posY;
                }
                this.drawIcon(this.posX + ((this.playerIndex == 2) ? 0 : -15), this.posY + this.arcY, this.stateTimer % 2, this.playerIndex, this.posY + 30);
                break;
            }
            // Six ticks of straight-line dive using the steps from state 35, then the rim hang of
            // state 9.
            case 36: {
                this.arcY += this.velY;
                this.posX += this.velX;
                this.posY += this.accelY;
                this.drawBall(this.posX + ((this.playerIndex == 2) ? 15 : -13), this.posY + this.arcY - 20, this.stateTimer % 3, this.posY - 20);
                if (++this.stateTimer == 6) {
                    this.setState((byte)9);
                }
                this.drawIcon(this.posX + ((this.playerIndex == 2) ? -10 : -15), this.posY + this.arcY, this.stateTimer % 2, this.playerIndex, this.posY + 20);
                break;
            }
            // Skill drop. On the first tick the two snapshot rows are filled. For the next 9 ticks
            // each sprite is drawn and then lowered by its step. On tick 10 the world is told to
            // set the team formation, passing the current guarding and armed flags.
            case 40: {
                if (this.stateTimer == 0) {
                    this.takeSnapshot(this.playerIndex, 3, this);
                    Hero.game.addAnimation(this.posX + this.boxWidth / 2, this.posY - 15, 5, 0, 0);
                }
                this.frame = 24;
                if (++this.stateTimer == 10) {
                    this.setState((byte)19);
                    Hero.game.world.setTeamFormation(1, this.playerIndex, this.guarding, this.armed);
                    break;
                }
                for (int i = 0; i < 2; ++i) {
                    Draw.drawRegion(23, Hero.snapshot[i][0], Hero.snapshot[i][1], 21, 0, 21, 20, 36, (byte)0, this.posY);
                    Hero.snapshot[i][1] += Hero.snapshot[i][2];
                }
                break;
            }
            // Dash: ticks 0 to 5 wind up on frame 0, then ticks 6 to 11 use frame 23 and move 10
            // pixels per tick in the facing direction with a hop peaking at -20, about 60 pixels
            // if unblocked.
            case 41: {
                if (this.stateTimer == 0) {
                    Hero.game.addAnimation(this.posX + this.boxWidth / 2, this.posY - 15, 5, 0, 0);
                }
                this.frame = 23;
                if (this.stateTimer > 5) {
                    if (facingLeft) {
                        this.move(-10, 0);
                    }
                    else {
                        this.move(10, 0);
                    }
                }
                else {
                    this.frame = 0;
                }
                yOffsets = new byte[] { 0, 0, 0, 0, 0, 0, -8, -15, -20, -15, -8, 0 };
                this.arcY = yOffsets[this.stateTimer % 12];
                if (++this.stateTimer == 12) {
                    this.setState((byte)19);
                }
                break;
            }
            case 42: {
                if (this.stateTimer == 0) {
                    Hero.game.addAnimation(this.posX + this.boxWidth / 2, this.posY - 15, 5, 0, 0);
                }
                if (++this.stateTimer == 6) {
                    this.setState((byte)19);
                }
                break;
            }
            case 43: {
                if (this.stateTimer == 0) {
                    Hero.game.addAnimation(this.posX + this.boxWidth / 2, this.posY - 15, 5, 0, 0);
                }
                if (++this.stateTimer == 6) {
                    // Rage starts only when this 6-tick animation ends, lasting 300 ticks.
                    this.setState((byte)19);
                    this.rageTimer = 300;
                }
                break;
            }
            case 44: {
                if (this.stateTimer == 0) {
                    Hero.game.addAnimation(this.posX + this.boxWidth / 2, this.posY - 15, 5, 0, 0);
                    // Keeps guarding and armed alive for 150 ticks, longer than this 50-tick
                    // state.
                    this.stunTimer = 150;
                }
                if (this.stateTimer == 7) {
                    Hero.game.triggerScreenEffect();
                }
                this.frame = 24;
                if (++this.stateTimer == 50) {
                    this.setState((byte)19);
                }
                break;
            }
            case 45: {
                if (this.stateTimer == 0) {
                    Hero.game.addAnimation(this.posX + this.boxWidth / 2, this.posY - 15, 5, 0, 0);
                }
                this.frame = 24;
                if (this.stateTimer == 6) {
                    Hero.game.resetBanner();
                }
                if (++this.stateTimer == 13) {
                    this.setState((byte)19);
                }
                break;
            }
            default: {
                break;
            }
        }
        // Recomputed after every state, so draw() uses the position and frame this tick produced.
        // Facing left subtracts backReach and facing right subtracts frontReach; for example,
        // frame 0 gives drawX = posX - 2.
        this.drawX = this.posX;
        this.drawY = this.posY;
        this.recordPosition();
        this.loadActionSize(this.frame);
        this.drawX += (facingLeft ? (-this.backReach) : (-this.frontReach));
    }

    /**
     * Key codes 48 to 57 are the characters '0' to '9', and the negative codes are handled next to
     * the digits they share a case with. In match phase 1 only key 49 is accepted. Most keys act
     * only from idle; the direction keys also act while walking or stunned.
     */
    public void onKey(final int keyCode) {
        if (this.frozen) {
            return;
        }
        if (MatchScreen.phase == 1 && keyCode != 49) {
            return;
        }
        switch (keyCode) {
            case -5:
            case 53: {
                // A hero other than the selected one answers the fire key by choosing its own
                // action if idle.
                if (this.teamIndex != MatchScreen.selectedPlayer) {
                    if (this.state == 19) {
                        this.decideAction();
                    }
                    return;
                }
                if (this.state == 19) {
                    if (!this.hasBall) {
                        // Without the ball, fire gives the special animation of state 30 on a 10%
                        // roll and the state 6 animation otherwise.
                        if (Hero.game.world.rollPercent(10)) {
                            this.setState((byte)30);
                            return;
                        }
                        this.setState((byte)6);
                    }
                    else {
                        this.decideAttack(Hero.game.world.powerMeter);
                    }
                }
                return;
            }
            case -4:
            case 54: {
                // Each call runs setState and restarts stateTimer, so the walk cycle starts again
                // from its first frame. A standing stunned player starts drifting instead.
                if (this.state == 19 || this.state == 20) {
                    this.setState((byte)20);
                    this.direction = 3;
                    facingLeft = false;
                    return;
                }
                if (this.state == 29) {
                    facingLeft = false;
                    this.direction = 3;
                    this.setState((byte)28);
                    return;
                }
                return;
            }
            case -3:
            case 52: {
                if (this.state == 19 || this.state == 20) {
                    this.setState((byte)20);
                    this.direction = 2;
                    facingLeft = true;
                    return;
                }
                if (this.state == 29) {
                    facingLeft = true;
                    this.direction = 2;
                    this.setState((byte)28);
                    return;
                }
                return;
            }
            case -2:
            case 56: {
                if (this.state == 19 || this.state == 20) {
                    this.setState((byte)20);
                    this.direction = 1;
                    return;
                }
                if (this.state == 29) {
                    this.setState((byte)28);
                    this.direction = 1;
                    return;
                }
                return;
            }
            case -1:
            case 50: {
                if (this.state == 19 || this.state == 20) {
                    this.setState((byte)20);
                    this.direction = 0;
                    return;
                }
                if (this.state == 29) {
                    this.setState((byte)28);
                    this.direction = 0;
                    return;
                }
                return;
            }
            case 48: {
                if (this.state == 19) {
                    BasketballCanvas.setScene((byte)32);
                    return;
                }
                break;
            }
            case 51: {
                if (this.state == 19) {
                    this.setState((byte)24);
                    return;
                }
                break;
            }
            // With the ball, passes and moves the world to phase 2. Without it, control switches
            // to the teammate the world names.
            case 49: {
                if (this.state == 19) {
                    if (this.hasBall) {
                        this.setState((byte)22);
                        Hero.game.world.setPhase((byte)2);
                        return;
                    }
                    MatchScreen.selectedPlayer = Hero.game.world.oppositePlayerIndex(MatchScreen.selectedPlayer);
                    return;
                }
                else {
                    return;
                }
            }
            // Case 57 falls into the empty default, so nothing else runs after useSkill.
            case 57: {
                if (this.state == 19) {
                    this.useSkill();
                }
            }
            default: {}
        }
    }

    /**
     * Requires at least one charge of the selected skill. A charge is spent only when the effect
     * actually starts: skills 1, 3, 6, 7 and 8 refuse and keep the charge while their effect is
     * already running, and an index outside 0 to 8 does nothing. Skills 0 and 2 aim their timer
     * upward (-1) when posY is past 170 and downward (1) otherwise.
     */
    public void useSkill() {
        if (BasketballCanvas.skillLevels[Hero.game.session.selectedSkill] < 1) {
            return;
        }
        switch (Hero.game.session.selectedSkill) {
            case 0: {
                Hero.game.addTimer(this.posX, this.posY, 0, this.playerIndex, (this.posY > 170) ? (-1) : 1);
                --BasketballCanvas.skillLevels[Hero.game.session.selectedSkill];
                break;
            }
            case 1: {
                if (!this.armed) {
                    this.setState((byte)40);
                    --BasketballCanvas.skillLevels[Hero.game.session.selectedSkill];
                }
                break;
            }
            case 2: {
                Hero.game.addTimer(this.posX, this.posY, 2, this.playerIndex, (this.posY > 170) ? (-1) : 1);
                --BasketballCanvas.skillLevels[Hero.game.session.selectedSkill];
                break;
            }
            case 3: {
                if (this.rageTimer <= 0) {
                    this.setState((byte)43);
                    --BasketballCanvas.skillLevels[Hero.game.session.selectedSkill];
                }
                break;
            }
            case 4: {
                Hero.game.addTimer(this.posX, this.posY, 1, this.playerIndex, 20);
                --BasketballCanvas.skillLevels[Hero.game.session.selectedSkill];
                break;
            }
            case 5: {
                this.setState((byte)44);
                --BasketballCanvas.skillLevels[Hero.game.session.selectedSkill];
                break;
            }
            case 6: {
                if (this.hitStun == 0) {
                    this.setState((byte)42);
                    this.hitStun = 200;
                    --BasketballCanvas.skillLevels[Hero.game.session.selectedSkill];
                }
                break;
            }
            case 7: {
                if (Hero.game.bannerState[5] == 0) {
                    this.setState((byte)45);
                    --BasketballCanvas.skillLevels[Hero.game.session.selectedSkill];
                }
                break;
            }
            case 8: {
                if (Hero.fireCooldown <= 0) {
                    Hero.fireCooldown = 300;
                    --BasketballCanvas.skillLevels[Hero.game.session.selectedSkill];
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Ends walking by returning state 20 to idle 19, and turns moving stun 28 back into standing
     * stun 29; any other state is left alone.
     */
    public void resumeIdle() {
        if (this.state == 20) {
            this.setState((byte)19);
        }
        if (this.state == 28) {
            this.setState((byte)29);
        }
    }

    /**
     * The box is always 16 by 30; only the reaches vary by frame.
     */
    public void loadActionSize(final int frame) {
        this.boxWidth = 16;
        this.spriteHeight = 30;
        // Sizes are looked up by this.frame, and every caller passes this.frame. actionSizes needs
        // one row for every frame number, 0 to 33.
        this.frontReach = Hero.actionSizes[this.frame][0];
        this.backReach = Hero.actionSizes[this.frame][1];
    }

    /**
     * Reads animFrames records five bytes at a time. Facing left reads the left-hand x column and
     * flips each part by XOR 1 on its flip byte. The composed body (id 20) is shifted 5 pixels
     * right when facing right. Other parts come from sheet 56 for playerIndex 2 and sheet 57
     * otherwise.
     */
    public void drawFrame(final int x, final int y, final int frameIndex, final boolean faceLeft) {
        final byte[] records = Hero.animFrames[frameIndex];
        for (int i = 0; i < records.length; i += 5) {
            if (records[i] == 20) {
                this.drawCharacter(x + records[i + (faceLeft ? 3 : 1)] + (faceLeft ? 0 : 5), y + records[i + 2], this.partOffsets, faceLeft, this.posY);
            }
            else {
                Draw.drawRegion((this.playerIndex == 2) ? 56 : 57, x + records[i + (faceLeft ? 3 : 1)], y + records[i + 2], Hero.spriteParts[records[i]][0], Hero.spriteParts[records[i]][1], Hero.spriteParts[records[i]][2], Hero.spriteParts[records[i]][3], 36, faceLeft ? ((byte)(records[i + 4] ^ 0x1)) : records[i + 4], this.posY);
            }
        }
    }

    /**
     * Always zeroes stateTimer, so re-entering the current state restarts its animation.
     */
    public void setState(final byte state) {
        this.state = state;
        this.stateTimer = 0;
        if (state == 30 || state == 41 || state == 31 || state == 32) {
            Hero.game.world.countSpecialMove(this.playerIndex);
        }
    }

    /**
     * Ignored while actionLock is positive. Otherwise hp drops by damage, the hit reaction of
     * state 26 starts, and the knockback flags are stored for that state. Teams 0 and 1 add to the
     * home hit count and every other team to the away count. Because states 26 and 27 hold the
     * lock at 3, further hits are ignored until a few ticks after the player is back on their
     * feet.
     */
    public void takeHit(final int damage, final boolean powered, final boolean mirrored) {
        if (this.actionLock == 0) {
            this.hp -= damage;
            this.setState((byte)26);
            this.mirrored = mirrored;
            this.powered = powered;
            if (this.teamIndex < 2) {
                ++MatchScreen.homeHitsTaken;
            }
            else {
                ++MatchScreen.awayHitsTaken;
            }
        }
    }

    /**
     * Same lock gate as takeHit, without damage or hit counting.
     */
    public void setStateFacing(final byte state, final boolean mirrored) {
        if (this.actionLock == 0) {
            this.setState(state);
            this.mirrored = mirrored;
        }
    }

    /**
     * Draws a 40-pixel bar and overlays the filled share 40 * hp / maxHp. Multiplying before
     * dividing keeps precision; for example, 30 of 60 hp gives 20 pixels. maxHp must be nonzero.
     */
    public static final void drawHealthBars(final Actor actor) {
        Draw.drawShape((byte)1, Camera.viewX, Camera.viewY + 200, 40, 5, true, 36, 16711680, 1000);
        Draw.drawShape((byte)1, Camera.viewX, Camera.viewY + 200, 40 * actor.hp / actor.maxHp, 5, true, 36, 16776960, 1000);
    }

    public void drawCharacter(final int x, final int y, final byte[] parts, final boolean faceLeft, final int depth) {
        // The character is built from four layers on sheets 19 and 18. Each partOffsets byte picks
        // a column, 14 px wide on sheet 19 and 31 px on sheet 18. Layers are drawn at y, y - 6
        // and y - 10, with the sheet 18 piece offset 9 px left and 4 px up.
        Draw.drawRegion(19, x, y, parts[3] * 14, 11, 14, 6, 36, faceLeft ? ((byte)1) : 0, depth);
        Draw.drawRegion(19, x, y - 6, parts[2] * 14, 6, 14, 4, 36, faceLeft ? ((byte)1) : 0, depth);
        Draw.drawRegion(19, x, y - 10, parts[1] * 14, 0, 14, 5, 36, faceLeft ? ((byte)1) : 0, depth);
        Draw.drawRegion(18, x - 9, y - 4, parts[0] * 31, 0, 31, 22, 36, faceLeft ? ((byte)1) : 0, depth);
    }

    public void drawBall(final int x, final int y, final int frameIndex, final int depth) {
        // The ball is not drawn in scene 14.
        if (BasketballCanvas.sceneId != 14) {
            Draw.drawRegion(5, x, y, frameIndex * 13, 0, 13, 13, 36, (byte)0, depth + 1);
        }
    }

    public void drawIcon(final int x, final int y, final int frameIndex, final int side, final int depth) {
        final byte[][] clips = { { 0, 0, 39, 37 }, { 39, 0, 57, 51 } };
        // Frame 1 is wider (57 px against 39), so it is shifted left 13 px for side == 2 and 4 px
        // otherwise. The sprite is flipped unless side is 2.
        Draw.drawClip(48, (frameIndex == 1) ? ((side == 2) ? (x - 13) : (x - 4)) : x, y, clips[frameIndex], 36, (side == 2) ? (byte)0 : (byte)1, depth + 1);
    }

    /**
     * Only directions 2 and 3 change facing; 0 and 1 keep the current facing.
     */
    public void setDirection(final byte direction) {
        this.direction = direction;
        if (direction == 2) {
            facingLeft = true;
        }
        else if (direction == 3) {
            facingLeft = false;
        }
    }

    /**
     * Dunk zone test with inclusive bounds: x 345 to 390 for side 2, x 55 to 100 otherwise, and y
     * 105 to 210 for both. For example, posX 360 and posY 150 on side 2 returns true.
     */
    public boolean isInArea(final int x, final int y, final int side) {
        if (side == 2) {
            if (x < 345 || x > 390 || y < 105 || y > 210) {
                return false;
            }
        }
        else if (x < 55 || x > 100 || y < 105 || y > 210) {
            return false;
        }
        return true;
    }

    /**
     * Three-step cycle on frameCount, drawn 21 pixels deeper than its anchor.
     */
    public void drawDust(final int x, final int y) {
        final byte[] dx = { 0, 1, 3 };
        final byte[] dy = { 0, -1, -1 };
        final short[][] clips = { { 0, 0, 26, 16 }, { 26, 0, 23, 15 }, { 49, 0, 20, 15 } };
        final int step = GameView.frameCount % 3;
        Draw.drawClip(22, x + dx[step], y + dy[step], clips[step], 36, (byte)0, y + 21);
    }

    /**
     * poseFrame is raised before drawing, so the first draw after a reset uses step 1. The puff
     * rises up to 36 pixels over five steps, drifting right or left with the facing.
     */
    public void drawTrail(final int x, final int y, final boolean faceLeft) {
        ++this.poseFrame;
        final byte[][] clips = { { 0, 0, 5, 5 }, { 5, 0, 7, 7 }, { 12, 0, 10, 9 } };
        final byte[] clipSeq = { 0, 1, 2, 1, 0 };
        final byte[] dxRight = { 0, 0, 0, 10, 18 };
        final byte[] dxLeft = { 0, -3, -5, -12, -18 };
        final byte[] dy = { 0, -8, -17, -28, -36 };
        Draw.drawClip(20, x + (faceLeft ? dxLeft[this.poseFrame % dxLeft.length] : dxRight[this.poseFrame % dxRight.length]), y + dy[this.poseFrame % dy.length], clips[clipSeq[this.poseFrame % clipSeq.length]], 36, (byte)0, y);
    }

    /**
     * Without the ball, the AI rolls shootChance / 3 (e.g. 45 gives 15%) for a special split 50/50
     * between states 30 and 41, and otherwise plays the state 6 animation. With the ball, a
     * shootChance roll gives a dunk inside the zone or a random special outside it. Failing that
     * roll gives a plain shot, which teams 2 and 3 upgrade to a special on an attackChance roll.
     */
    public void decideAction() {
        if (!this.hasBall) {
            if (Hero.game.world.rollPercent(this.shootChance / 3)) {
                if (Hero.game.world.rollPercent(50)) {
                    this.setState((byte)30);
                }
                else {
                    this.setState((byte)41);
                }
            }
            else {
                this.setState((byte)6);
            }
            return;
        }
        if (Hero.game.world.rollPercent(this.shootChance)) {
            if (this.isInArea(this.posX, this.posY, this.playerIndex)) {
                // Starts the flight from a point beside the body, 23 pixels right for playerIndex
                // 2 and 13 left otherwise, lasting 5 ticks.
                this.startJump(this.playerIndex, this.posX + ((this.playerIndex == 2) ? 23 : -13), this.posY, this.posY, 5);
                this.setState((byte)8);
            }
            else {
                // ">>> 1" clears the sign bit, so roll is 0..99. That gives 30% state 31, 30% state
                // 32 and 40% state 34.
                final int roll = (GameView.random.nextInt() >>> 1) % 100;
                if (roll < 30) {
                    this.setState((byte)31);
                }
                else if (roll < 60) {
                    this.setState((byte)32);
                }
                else {
                    this.setState((byte)34);
                }
            }
            return;
        }
        this.setState((byte)21);
        if (this.teamIndex > 1) {
            if (Hero.game.world.rollPercent(this.attackChance)) {
                this.pendingSpecial = true;
            }
        }
    }

    /**
     * Maps the power meter to a move. Below 64 it is a plain shot. From 64 to 89 it is a dunk
     * inside the zone and the teleport dunk of state 34 outside it. From 90 to 99 it is a shot
     * with the special target. At 100 or more it is a 50/50 choice between states 31 and 32. For
     * example, power 75 outside the zone gives state 34.
     */
    public void decideAttack(final int power) {
        if (power < 64) {
            this.setState((byte)21);
            return;
        }
        if (power < 90) {
            if (this.isInArea(this.posX, this.posY, this.playerIndex)) {
                this.startJump(this.playerIndex, this.posX + ((this.playerIndex == 2) ? 23 : -13), this.posY, this.posY, 5);
                this.setState((byte)8);
            }
            else {
                this.setState((byte)34);
            }
            return;
        }
        if (power < 100) {
            this.setState((byte)21);
            this.pendingSpecial = true;
            return;
        }
        if (Hero.game.world.rollPercent(50)) {
            this.setState((byte)31);
        }
        else {
            this.setState((byte)32);
        }
    }

    /**
     * fireCooldown is static, so resetting any one hero clears the cooldown for all of them.
     */
    public void resetState() {
        this.stunTimer = 0;
        this.guarding = false;
        this.armed = false;
        Hero.fireCooldown = 0;
        this.hitStun = 0;
        this.pendingSpecial = false;
        this.rageTimer = 0;
    }

    static {
        Hero.animFrames = null;
        // Three rows of x, y, step and speed; state 40 draws only rows 0 and 1.
        Hero.snapshot = new short[3][4];
        // One row for each frame from 0 to 33. The negative back reach of frames 27 to 29 moves
        // drawX right of posX when facing left; for example, frame 27 gives posX + 2.
        Hero.actionSizes = new byte[][] { { 2, 2 }, { 2, 5 }, { 2, 2 }, { 6, 2 }, { 4, 4 }, { 7, 4 }, { 2, 8 }, { 6, 9 }, { 4, 8 }, { 7, 9 }, { 1, 6 }, { 2, 9 }, { 5, 10 }, { 8, 10 }, { 11, 17 }, { 22, 8 }, { 41, 8 }, { 23, 13 }, { 33, 13 }, { 8, 34 }, { 8, 47 }, { 8, 11 }, { 8, 23 }, { 8, 11 }, { 8, 7 }, { 2, 8 }, { 2, 7 }, { 27, -2 }, { 33, -3 }, { 35, -3 }, { 28, 9 }, { 28, 9 }, { 5, 5 }, { 5, 5 } };
    }
}
