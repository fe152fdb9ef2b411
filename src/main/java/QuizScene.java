/*
 * Runs six timed mini-games on one shared set of fields: an arrow-pattern game, a
 * keep-the-ball-inside game, a fight, an aiming game, a quiz and a short match. It also turns wins
 * into stat bonuses for the match players. handleCommand picks a game by number, resets the shared
 * counters and calls that game's setup. paintLayer is then called every frame with the same
 * number; it advances and draws that game, then shows the result dialog once phase reaches 3
 * (lost) or 4 (won). handleKey forwards each key press to the chosen game's handler. Because
 * timeLeft, stepDelta, movingLeft, ballX and centerX are reused by several games, a game must be
 * started through handleCommand before it is painted.
 */
import javax.microedition.lcdui.Graphics;

public class QuizScene {

    GameView game;

    int extraCount;
    int centerX;
    int baseY;
    /**
     * One row per round of the arrow game, each entry a direction 0..3. Adding 4 marks an entry as
     * entered, and drawPattern raises a fresh mark by 4 again to 8..11, so value % 4 always gives
     * the direction.
     */
    byte[][] patterns;
    /**
     * Names for the phase values used below: 0 waits for scene 7, 2 is play, 3 shows the lost
     * screen and 4 the won screen.
     */
    static final byte MODE_MENU = 0, MODE_PLAY = 2, MODE_OVER = 3, MODE_END = 4;
    static final byte SLOT_EMPTY = 0,
    		 SLOT_ONE = 1, SLOT_TWO = 2, SLOT_THREE = 3, SLOT_FOUR = 4, SLOT_FIVE = 5;

    /**
     * Column i belongs to the mini-game run as layer i. Row 0 holds its level, from SLOT_EMPTY up
     * to SLOT_THREE, and row 1 the wins counted toward the next level, as kept by recordWin.
     */
    byte[][] upgrades = {
        {SLOT_EMPTY, SLOT_EMPTY, SLOT_EMPTY, SLOT_EMPTY, SLOT_EMPTY, SLOT_EMPTY},
        {SLOT_EMPTY, SLOT_EMPTY, SLOT_EMPTY, SLOT_EMPTY, SLOT_EMPTY, SLOT_EMPTY}
    };
    int phase;

    /**
     * Arrow-game countdown bar: tick starts at 100 each round and drops by stepSize per frame, and
     * drawPattern draws the moving marker tick pixels right of the bar's start.
     */
    int maxTicks = 100;
    int tick = 100;
    int stepSize = 2;
    /**
     * Row of patterns being played, and the position of the next arrow the player must enter in
     * it.
     */
    int patternIndex = 0;
    int patternPos = 0;
	/**
	 * The arrow game is lost only once lives drops below 0, so 3 lives allow three missed rounds
	 * and end on the fourth.
	 */
	int lives = 3;
	int hudX;
	/**
	 * Y of the item drawn by dropItem; handleCommand starts it 10 above the view so it slides in.
	 */
	int hudY;
	boolean paused;
    /**
     * Frames spent on the current result screen. 0 means the first one, which is when the dialog
     * is set up or the win recorded.
     */
    int drawCount;
    /**
     * Speed shared by three games: the ball game's drift, the aim marker's sweep and the quiz
     * clock's decrement per frame.
     */
    int stepDelta;
    /**
     * Frames left on the running game's clock.
     */
    int timeLeft;
    /**
     * Direction flag shared by the ball game's push and the aim game's sweep.
     */
    boolean movingLeft;
    /**
     * Push strength in the ball game; it grows by one every 5th frame while a direction is held,
     * and resetInput sets it back to 0.
     */
    int pushStep = 0;
    int difficulty;
    boolean pressed;
    /**
     * Frames the aim game's horizontal marker stays frozen after a shot.
     */
    int stunTimer;
    /**
     * In the ball game ballX is the ball's screen x. In the aim game ballX and ballY are the
     * horizontal and vertical marker offsets inside the 50-pixel target, and ballHeld means the
     * vertical one is locked.
     */
    int ballX;
    int ballY;
    boolean ballHeld;

    int lastAnswer;
    byte questionIndex;
    byte selected;
    /**
     * 0 while the player may answer, 1 after a right answer, 2 after a wrong one.
     */
    byte answerState;
    byte rightCount;
    byte holdFrames;
    /**
     * Five quiz rows copied by startQuiz. Index 0 is the question, 1..4 are the options, and 5
     * holds the number (1..4) of the right option as text.
     */
    String[][] questions = new String[5][6];
    byte[] answerCodes;
    
    /**
     * Horizontal offset of the scrolling question; it moves by scrollStep, 4 pixels left, each
     * frame.
     */
    int textX;
    int scrollStep = -4;

    public QuizScene ( GameView game ) {
        this.game = game;
    }

    /**
     * Starts mini-game cmd at the given level, which is 0..2 for the games set up here. hudX,
     * hudY, drawCount and phase are reset first. Games whose setup leaves phase alone (arrow,
     * ball, match) therefore wait in phase 0 until scene 7 is shown, while the fight, aim and quiz
     * setups move straight to phase 2.
     */
    public void handleCommand ( int cmd, int level ) {
        hudX = 64;
        hudY = Camera.viewY - 10;
        drawCount = 0;
        phase = 0;
        switch ( cmd ) {
        case 0:
            // The arrow and aim games drive mainSprite, so it takes the part offsets of the first
            // match player.
            game.mainSprite.partOffsets = MatchScreen.players[0].partOffsets;
            setupArrowGame( level );
            break;
        case 1:
            setupBallGame( level );
            break;
        case 2:
            setupFight( level );
            game.ball.active = false;
            break;
        case 3:
            game.mainSprite.partOffsets = MatchScreen.players[0].partOffsets;
            setupAimGame( level );
            break;
        case 4:
            startQuiz( level );
            // Set after startQuiz, so the quiz clock falls by one per frame.
            stepDelta = 1;
            break;
        case 5:
         
        	// Levels 0, 1 and 2 pass 1, 4 and 7 to setupMatch.
        	GameView.world.setupMatch( MatchScreen.cursorX,  level * 3 + 1,  true );
            MatchScreen.timeLeft = 1200;
            break;
        default:
            break;
        }
    }

    /**
     * Higher levels speed up the countdown bar and give fewer lives; every level's clock is 600
     * frames. The 48 rows are rebuilt on each call because play writes marks into them.
     */
    public void setupArrowGame( int level ) {
        switch ( level ) {
        case 0:
            stepSize = 2;
            timeLeft = 600;
            lives = 3;
            break;
        case 1:
            stepSize = 3;
            timeLeft = 600;
            lives = 2;
            break;
        case 2:
            stepSize = 4;
            lives = 1;
            timeLeft = 600;
            break;
        default:
        	break;
        }
        phase = 0;
        patterns = new byte[][] {
                {0, 0, 0, 1, 2, 3},
                {3, 1, 2, 1, 2},
                {2, 3, 1, 2, 1},
                {1, 1, 2, 1, 2},
                {0, 0, 0, 1, 2},
                {0, 2, 3, 3, 2, 1},
            	{0, 0, 0, 1, 2, 3},
                {3, 1, 2, 1, 2},
                {2, 3, 1, 2, 1},
                {1, 1, 2, 1, 2},
                {0, 0, 0, 1, 2},
                {0, 2, 3, 3, 2, 1},
                	{0, 0, 0, 1, 2, 3},
                {3, 1, 2, 1, 2},
                {2, 3, 1, 2, 1},
                {1, 1, 2, 1, 2},
                {0, 0, 0, 1, 2},
                {0, 2, 3, 3, 2, 1},
                	{0, 0, 0, 1, 2, 3},
                {3, 1, 2, 1, 2},
                {2, 3, 1, 2, 1},
                {1, 1, 2, 1, 2},
                {0, 0, 0, 1, 2},
                {0, 2, 3, 3, 2, 1},
                	{0, 0, 0, 1, 2, 3},
                {3, 1, 2, 1, 2},
                {2, 3, 1, 2, 1},
                {1, 1, 2, 1, 2},
                {0, 0, 0, 1, 2},
                {0, 2, 3, 3, 2, 1},
                	{0, 0, 0, 1, 2, 3},
                {3, 1, 2, 1, 2},
                {2, 3, 1, 2, 1},
                {1, 1, 2, 1, 2},
                {0, 0, 0, 1, 2},
                {0, 2, 3, 3, 2, 1},
                	{0, 0, 0, 1, 2, 3},
                {3, 1, 2, 1, 2},
                {2, 3, 1, 2, 1},
                {1, 1, 2, 1, 2},
                {0, 0, 0, 1, 2},
                {0, 2, 3, 3, 2, 1},
                	{0, 0, 0, 1, 2, 3},
                {3, 1, 2, 1, 2},
                {2, 3, 1, 2, 1},
                {1, 1, 2, 1, 2},
                {0, 0, 0, 1, 2},
                {0, 2, 3, 3, 2, 1}
            };
        maxTicks = 100;
        tick = 100;
        patternIndex = 0;
        patternPos = 0;
        
        // Puts the view's origin 128 and 160 pixels in from the court's width and height, and
        // resets mainSprite to state 19, left frozen at a fixed spot in the view.
        Camera.setViewPosition(Camera.courtWidth - 128, Camera.courtHeight - 160);
        game.mainSprite.frozen = false;
        game.mainSprite.state = 19;
        game.mainSprite.wallHits = 19;
        game.mainSprite.stateTimer = 0;
            
  
        game.mainSprite.frozen =  true;
        game.ball.active = false;
        game.mainSprite.posX = Camera.viewX + 50;
        game.mainSprite.posY = Camera.viewY + 160 - 100 + 15;
    }

    /**
     * Draws one 10-pixel icon per remaining life, 12 pixels apart, and nothing when lives is 0 or
     * below.
     */
    public void drawLives( int px, int py ) {
        for ( int i = 0; i < lives; i++ ) {
            Draw.drawRegion( 12, px + i * 12, py, 10 , 0, 10, 10, 20, (byte) 0, 300 );
        }
    }

    /**
     * Per-frame entry point. layer must equal the cmd given to handleCommand, since each branch
     * relies on that game's setup. The second switch on phase runs after the game's own step, so a
     * game that ends this frame shows its result in the same frame.
     */
    public void paintLayer( int layer, Graphics g ) {
        switch ( layer ) {
        case 0:
            switch ( phase ) {
            case 0:
               
                // The arrow game sits 20 pixels higher than setupArrowGame placed it and is
                // re-pinned every frame.
                Camera.setViewPosition(Camera.courtWidth - 128, Camera.courtHeight - 160 - 20);
                drawPattern( Camera.viewX + 5, Camera.viewY + 90 );
                // Scene 7 starts play; until then the countdown bar is drawn without moving.
                if ( BasketballCanvas.sceneId == 7 ) {
                    phase = 2;
                }
                drawLives( Camera.viewX + 10, Camera.viewY + (160 - 20) );
                game.mainSprite.update();
                game.ball.updateMotion();
                game.mainSprite.draw();
                game.ball.updateState();
                game.camera.redraw();
                break;
            case 2:
          
                Camera.setViewPosition(Camera.courtWidth - 128, Camera.courtHeight - 160 - 20);
                    if ( timeLeft > 0 ) {
                        timeLeft--;
                    }
                    MatchScreen.drawClock( Camera.viewX + 64, Camera.viewY + 2, timeLeft );
                drawPattern( Camera.viewX + 5, Camera.viewY + 90 );
                // Lost once lives falls below zero, which drawPattern causes when a bar runs out.
                if ( lives < 0 ) {
                    phase = 3;
                    game.session.initDialog( 1 );
                }
                drawLives( Camera.viewX + 10, Camera.viewY + (160 - 20) );
                // Surviving the clock wins. If both tests hold in one frame, this later assignment
                // leaves phase at 4.
                if ( timeLeft < 1 ) {
                    phase = 4;
                }
                game.mainSprite.update();
                game.ball.updateMotion();
                game.mainSprite.draw();
                game.ball.updateState();
                if ( game.mainSprite.stunTimer > 0 ) {
             
                    game.session.fillBackground( g, 0 );
                }
                game.drawTimers( g );
                game.camera.redraw();
                break;
            }
            break;
        case 1:
            switch ( phase ) {
            // The ball game also runs in phase 0; scene 7 only moves the phase on.
            case 0:
                updateBallGame();
                if ( BasketballCanvas.sceneId == 7 ) {
                    phase = 2;
                }
                break;
            case 2:
                updateBallGame();
                break;
            }
            break;
        case 2:
            paintPlay( g );
            break;
        case 3:
        	// The aim target is drawn 50 pixels below the view top.
        	updateAimGame( Camera.viewX, Camera.viewY + 50 );
            break;
        case 4:
            switch ( phase ) {
            case 2:
                drawQuiz( g, Camera.viewX, Camera.viewY );
                break;
            case 3:
                drawPanel( Camera.viewX, Camera.viewY );
                break;
            case 4:
                drawPanel( Camera.viewX, Camera.viewY );
                break;
            }
            break;
        case 5:
            GameView.world.paint( g );
        
            break;
        }

        // result screens: 3 = lost, 4 = won
        switch ( phase ) {
        case 3:
       
            // drawCount limits the dialog setup to the first frame of the lost screen; later
            // frames only draw its text.
            if ( drawCount == 0 ) {
                game.session.initDialog( layer );
            }
            drawCount++;
       
            game.session.drawDialogText( g, Camera.viewX + 2, Camera.viewY + 70 );
            break;
        case 4:
       
            // recordWin runs once per win for the same reason, and it picks the dialog that is
            // drawn.
            if ( drawCount == 0 ) {
                recordWin( layer );
                if ( layer == 5 ) {
                    // The match game also adds 50 points, once per win.
                    game.points += 50;
                }
            }
            drawCount++;
  
            game.session.drawDialogText( g, Camera.viewX + 5, Camera.viewY + 70 );
            break;
        }
    }

    /**
     * Puts the first and third match players face to face 70 pixels apart at full 100 hp, with
     * player 0 marked as controlled. Their playerIndex values are set to 2 and 0, which is what
     * checkCollisions compares to tell the sides apart.
     */
    public void setupFight( int level ) {
        phase = 2;
 
        MatchScreen.players[0].playerIndex = 2;
        Actor.index = 0;
        MatchScreen.players[0].controlled = 1;
        MatchScreen.players[0].setState((byte) 19);
        MatchScreen.players[2].playerIndex = 0;
        Actor.index = 1;
        MatchScreen.players[2].controlled = 0;
        MatchScreen.players[2].setState((byte) 19);
        MatchScreen.players[0].posX = 50;
        MatchScreen.players[0].posY = 160;
        MatchScreen.players[0].facingLeft = false;
        MatchScreen.players[0].frozen = false;
        MatchScreen.players[0].setState((byte) 19);
        MatchScreen.players[2].posX = 120;
        MatchScreen.players[2].posY = 160;
        MatchScreen.players[2].facingLeft = true;
        MatchScreen.players[2].frozen = false;
        MatchScreen.players[2].setState((byte) 19);

        game.ball.active = false;
     
        MatchScreen.players[2].maxHp = 100;
        MatchScreen.players[0].maxHp = 100;
        MatchScreen.players[2].hp = 100;
        MatchScreen.players[0].hp = 100;
        MatchScreen.initStars();
        GameView.world.setPhase((byte) 2);
        // A higher level gives player 2 a shorter stateDuration and more attackPower; any other
        // value keeps the previous settings.
        switch ( level ) {
        case 0:
            MatchScreen.players[2].stateDuration = 20;
            MatchScreen.players[2].attackPower = 10;
            break;
        case 1:
            MatchScreen.players[2].stateDuration = 10;
            MatchScreen.players[2].attackPower = 15;
            break;
        case 2:
            MatchScreen.players[2].stateDuration = 6;
            MatchScreen.players[2].attackPower = 20;
            break;
        }
    }

    /**
     * Player 2 turns toward player 0 only while in state 19 or 20. Then every entry of players is
     * updated, not just the two fighters, and the camera follows player 0.
     */
    public void updateSprites() {
        if ( MatchScreen.players[2].state == 19 || MatchScreen.players[2].state == 20 ) {
            MatchScreen.faceTowards( MatchScreen.players[2], MatchScreen.players[0] );
        }
        for ( int i = 0; i < MatchScreen.players.length; i++ ) {
            MatchScreen.players[i].update();
        }
        System.out.println("111="+MatchScreen.players[0].posX);
        game.camera.followPoint( MatchScreen.players[0].posX, MatchScreen.players[0].posY );
    }

    /**
     * Sprites update every frame, even on the result screens, while drawing, damage and the
     * knockout check run only in phase 2. A fighter loses when hp is at or below 0 and its state
     * is 27; player 0's loss is checked first.
     */
    public void paintPlay( Graphics g ) {
        updateSprites();
        switch ( phase ) {
        case 2:
            paintBoard( g );
            System.out.println("22222="+MatchScreen.players[0].posX);
            drawMeter( Camera.viewX, Camera.viewY + 160 - 10, 0 );
            checkCollisions();
            drawMeter( Camera.viewX + 128 - 46, Camera.viewY + 160 - 10, 2 );
            if ( MatchScreen.players[0].hp <= 0 && MatchScreen.players[0].state == 27 ) {
                phase = 3;
             
            } else if ( MatchScreen.players[2].hp <= 0 && MatchScreen.players[2].state == 27 ) {
                phase = 4;
            }

            Draw.drawRegion( 42,
            MatchScreen.players[0].posX - 9, MatchScreen.players[0].posY + 7,
            0, 0,
            32, 16,
            36,  (byte) 0, MatchScreen.players[0].posY - 1);
            break;
        }
    }

    /**
     * When findActivePlayer returns -1 only the camera view is redrawn; otherwise the stars scroll
     * and are drawn, then the hoops.
     */
    public void paintBoard( Graphics g ) {
        MatchScreen.players[0].draw();
        MatchScreen.players[2].draw();
        if ( GameView.world.findActivePlayer() == -1 ) {
            game.camera.redraw();
        } else {
            GameView.world.scrollStars();
            GameView.world.drawStars( g, Camera.viewX, Camera.viewY );
            game.camera.drawHoops( -10, 103 + 83 );
        }
    }

    /**
     * Three nested rectangles, 43 by 10 and shrinking by 2 each, form the frame around the fill.
     */
    public void drawMeter( int px, int py, int player ) {
        Draw.drawShape((byte) 1, px, py, 43, 10, true,  20, 0, 900 );
        Draw.drawShape((byte) 1, px + 1, py + 1, 41, 8, true, 20, 0xf4b655, 900 );
        Draw.drawShape((byte) 1, px + 2, py + 2, 39, 6, true, 20, 0, 900 );
        // The fill scales to 37 pixels; energy 50 of 100 gives 18 after integer division.
        // maxHp must not be 0.
        Draw.drawShape( (byte) 1, px+3, py+3, 37 * MatchScreen.players[player].hp / MatchScreen.players[player].maxHp, 5, true, 20, 0xb4ff, 901 );
    }

    public void handleFightKey( int key ) {
        if ( MatchScreen.players[0].hp > 0 && MatchScreen.players[2].hp > 0 ) {
            MatchScreen.players[0].onKey( key );
        }
    }

    public void releaseFightKey() {
        MatchScreen.players[0].resumeIdle();
    }

    /**
     * Each player whose frame is 19 or 23 hits every player with a different playerIndex whose box
     * overlaps its own, with attackPower as the damage. Box width is boxWidth + frontReach +
     * backReach. Frame 20 instead uses a 50-pixel-high box starting 25 below posY, deals
     * attackPower + 10 and passes true to takeHit. The hit repeats on every frame the overlap and
     * frame last.
     */
    public void checkCollisions() {
        for ( int i = 0; i < MatchScreen.players.length; i++ ) {
            switch ( MatchScreen.players[i].frame ) {
            case 19:
            case 23:
                for ( int j = 0; j < MatchScreen.players.length; j++ ) {
                    if ( ( MatchScreen.players[i].playerIndex != MatchScreen.players[j].playerIndex )
                     && Draw.boxesOverlap( MatchScreen.players[i].drawX, MatchScreen.players[i].posY, MatchScreen.players[i].boxWidth + MatchScreen.players[i].frontReach + MatchScreen.players[i].backReach,  MatchScreen.players[i].boxHeight, MatchScreen.players[j].drawX, MatchScreen.players[j].posY,  MatchScreen.players[j].boxWidth + MatchScreen.players[j].frontReach + MatchScreen.players[j].backReach, MatchScreen.players[j].boxHeight ) ){
                        MatchScreen.players[j].takeHit( MatchScreen.players[i].attackPower, false, MatchScreen.players[i].facingLeft );
                    }
                }
                break;
            case 20:
                for ( int j = 0; j < MatchScreen.players.length; j++ ) {
                    if ( ( MatchScreen.players[i].playerIndex != MatchScreen.players[j].playerIndex )
                    && Draw.boxesOverlap( MatchScreen.players[i].drawX, MatchScreen.players[i].posY + 25, MatchScreen.players[i].boxWidth + MatchScreen.players[i].frontReach + MatchScreen.players[i].backReach, 50, MatchScreen.players[j].drawX, MatchScreen.players[j].posY, MatchScreen.players[j].boxWidth + MatchScreen.players[j].frontReach + MatchScreen.players[j].backReach, MatchScreen.players[j].boxHeight ) ) {
                        MatchScreen.players[j].takeHit( MatchScreen.players[i].attackPower + 10, true, MatchScreen.players[i].facingLeft );
                    }
                }
                break;
            }
        }
    }

    /**
     * Each call moves the item 10 pixels down until it reaches 80 below the view top; from
     * handleCommand's start at -10 that takes 9 calls.
     */
    public void dropItem( byte item ) {

        if ( hudY < Camera.viewY + 80 ) {
            hudY += 10;
        }
        Draw.drawImage( item, Camera.viewX + 64, hudY, 3, (byte) 0, 500 );
    }

    /**
     * Draws the current row's arrows 16 pixels apart over a framed bar, and advances the countdown
     * while scene 7 shows. Source x is direction times 16. Source y is 32 for an unentered arrow,
     * 0 on the first frame after it is entered and 16 after that, because that first draw also
     * moves the mark from 4..7 to 8..11.
     */
    public void drawPattern(int x, int y) {
        for (int i = 0; i < patterns[patternIndex].length; i++) {
            int frame = 32;
            if (patterns[patternIndex][i] > 3) {
                if  (patterns[patternIndex][i] < 8) {
                    frame = 0;
                    patterns[patternIndex][i] += 4;
                } else {
                    frame = 16;
                }
            }
    
            Draw.drawRegion(1, x + 6 + i * 16, y + 9, patterns[patternIndex][i] % 4 * 16, frame, 16, 16, 20, (byte) 0, 500);
        }
        Draw.drawShape( (byte) 1, x + 4, y + 8, 100, 19, true, 20, 0x40E8, 400);
        Draw.drawShape( (byte) 1, x + 4 + 1, y + 8 + 1, 98, 17, true, 20, 0xffffff, 400);
        Draw.drawShape( (byte) 1, x + 4 + 2, y + 8 + 2, 96, 15, true, 20, 0x40E8, 400);
        Draw.drawShape( (byte) 1, x + 4 + 3, y + 8 + 3, 94, 13, true, 20, 0x447FBF, 400);
       
        Draw.drawRegion(12, x, y, 0, 0, 10, 10, 20, (byte) 0, 400);
        if (BasketballCanvas.sceneId == 7) {
            centerX = x + tick;
            Draw.drawRegion(12, x + tick, y, 10, 0, 10, 10, 20, (byte) 0, 400);
            // At stepSize 2, tick goes 100, 98, ... 2 and then 0, so a round lasts 50 frames; at
            // stepSize 4 it lasts 25.
            if (tick > stepSize) {
                tick -= stepSize;
            } else {
                tick = 0;
                // A timed-out round costs a life and moves on to the next row, with both shot
                // powers zeroed. On the last row tick just stays at 0.
                if (patternIndex < patterns.length - 1) {
                    tick = 100;
                    patternIndex++;
                    patternPos = 0;
                    lives--;
                    this.game.mainSprite.attackPower = 0;
                    this.game.mainSprite.threePointPower = 0;
                    this.game.mainSprite.setState((byte) 21);
                }
            }
        }
    }

    public void applyPatternInput(int direction) {
        // patternPos equal to the row length means the row is complete and waits for fire;
        // otherwise the key must match the next expected direction, and a match adds 4 to that
        // entry.
        if (patternPos == patterns[patternIndex].length || patterns[patternIndex][patternPos] != direction) {
            for (int i = 0; i < patterns[patternIndex].length; i++) { 
                // A wrong key, or any arrow once the pattern is complete, strips every mark back
                // to its 0..3 direction and restarts the pattern from its first arrow.
                patterns[patternIndex][i] = (byte) (patterns[patternIndex][i] % 4);  
                patternPos = 0;
            }
            return;
        }
        patterns[patternIndex][patternPos] += 4; 
        patternPos++;
    }

    /**
     * Keys act only in phase 2. Number keys 2, 8, 4 and 6 (codes 50, 56, 52, 54), and the negative
     * codes paired with them, enter directions 0, 1, 2 and 3.
     */
    public void handleArrowKey(int key) {
        switch (phase) {
        case 2:
            switch (key) {
            case -5: 
            case 53:
                // Fire counts only on a complete row. With tick under 10 the sprite goes to state
                // 32; otherwise it shoots with full power. Either way no life is lost, the next
                // row starts and the bar refills.
                if (patternPos == patterns[patternIndex].length) {
                    if (tick < 10) {
                        this.game.mainSprite.setState((byte) 32);
                    } else {
                        this.game.mainSprite.attackPower = 100;
                        this.game.mainSprite.threePointPower = 100;
                        this.game.mainSprite.setState((byte) 21);
                    }

                    patternIndex++;
                    patternPos = 0;
                    tick = 100;
                    this.game.addAnimation(Camera.viewX + 5 + 3, Camera.viewY + 90 + 3, 1, 0, 0);
                }
                break;

            case -4: 
            case 54:
                applyPatternInput(3); 
                break;

            case -3: 
            case 52:
                applyPatternInput(2); 
                break;

            case -2: 
            case 56:
                applyPatternInput(1); 
                break;

            case -1: 
            case 50:
                applyPatternInput(0); 
                break;
            }
            break;
        }
    }

    /**
     * True only when the clock is spent and paused is set.
     */
    public boolean isOutOfTime() {
        return timeLeft < 1 && paused;
    }

    /**
     * The ball starts 25 right of centre, at x 85, with 300 frames on the clock. difficulty
     * narrows the safe band in updateBallGame and picks the row of image 44. A level outside 0..2
     * keeps the previous difficulty.
     */
    public void setupBallGame(int level) {
        Draw.loadImage( 43);
        centerX = 60;
        baseY = 100;
        stepDelta = 2;
        ballX = centerX + 25;
        timeLeft = 300;
        MatchScreen.players[0].frozen = false;
        pushStep = 0;
        switch (level) {
        case 0:
            difficulty = 0;
            break;
        case 1:
            difficulty = 1;
            break;
        case 2:
            difficulty = 2;
            break;
        }
    }

    /**
     * The ball drifts away from x 64 by stepDelta each frame, and a held direction moves it by
     * pushStep. The figure follows the ball: drawX moves a fifth of the offset from centre and
     * drawY drops a tenth of it, so ballX 85 with centre 60 gives drawX 65 and drawY 44.
     */
    public void updateBallGame() {
        // In scene 14 the game neither advances nor draws.
        if (BasketballCanvas.sceneId == 14) {
            return;
        }
        timeLeft--;
        if (ballX > 64) { ballX += stepDelta; } 
        else { ballX -= stepDelta; }
        if (movingLeft) {
            if (pressed) {
                if ((GameView.frameCount % 5) == 0) pushStep++;
                ballX -= pushStep;
            }
        } else {
            if (pressed) {
                if ((GameView.frameCount % 5) == 0) pushStep++;
                ballX += pushStep;
            }
        }
        byte[][] frames = {
            {0, 0, 60, 58},
            {61, 0, 58, 58},
            {0, 60, 60, 58},
            {60, 59, 50, 59}
        };
        int drawX = centerX + (ballX - centerX) / 5;
        int drawY = baseY - 58 + Math.abs(ballX - centerX) / 10;
        Draw.drawClip( 43, drawX, drawY, frames[GameView.frameCount % 3], 20, (byte) 0, baseY + 1000);
        Draw.drawClip( 43, centerX, baseY, frames[3], 20, (byte) 0, baseY + 1000);
        
        Draw.drawRegion( 44, centerX - 30 - 20, baseY + 50, 0, difficulty * 9, 60, 9, 20, (byte) 0, baseY + 1000);
        Draw.drawRegion( 44, centerX - 30 - 20 + 60, baseY + 50, 0, difficulty * 9, 60, 9, 20, (byte) 1, baseY + 1000);
        Draw.drawRegion( 43, ballX, baseY - 6 + 50, 77, 113, 10, 6, 20, (byte) 0, baseY + 1000);
        MatchScreen.drawClock( 80, 1, timeLeft);
        // Leaving the safe band loses: the band is 5..123 at difficulty 0 and 25..103 at
        // difficulty 2. Running out of time wins, and because it is checked second it overrides a
        // loss in the same frame.
        if (ballX < 5 + difficulty * 10 | ballX > 123 - difficulty * 10) {
            setState( (byte) 3);
        }

        if (timeLeft < 1) {
            setState( (byte) 4);
        }
    }

    /**
     * The first fire locks the vertical marker and starts the horizontal one at 17; the second
     * fire shoots. Keys are ignored while mainSprite is in state 21.
     */
    public void handleAimKey(int key) {
        if (this.game.mainSprite.state == 21) return;
        switch (key) {
        case -5:
        case 53:
            if (ballHeld) {
                // During the 12-frame stun the horizontal sweep stands still; updateAimGame
                // clears ballHeld when the stun reaches 1, which returns to the vertical sweep.
                this.stunTimer = 12;
                // Power falls by 2 per pixel off centre 17 on each axis, so ballX 21 and ballY 13
                // give 100 - 8 - 8 = 84. Anything under 80, meaning a combined offset above 10
                // pixels, becomes 0.
                this.game.mainSprite.attackPower = (byte) (100 - Math.abs(ballX - 17) * 2 - Math.abs(ballY - 17) * 2);
                if (this.game.mainSprite.attackPower < 80) this.game.mainSprite.attackPower = 0;
                this.game.mainSprite.setState((byte) 21);
            } else {
                ballHeld = true;
                ballX = 17;
            }
            break;
        }
    }

    /**
     * Every phase change made through here restarts drawCount, so the next result screen sets up
     * its dialog again.
     */
    public void setState( byte phase ) {
        drawCount = 0;
        this.phase = phase;
    }

    /**
     * Resets the quiz and copies 5 distinct random rows of ask.dat, which must have at least 41
     * rows of at most 6 strings each. The clock is 1200, 900 or 600 frames by level; a level
     * outside 0..2 keeps the old value.
     */
    public void startQuiz( int level ) {
        switch ( level ) {
        case 0:
            timeLeft = 1200;
            break;
        case 1:
            timeLeft = 900;
            break;
        case 2:
            timeLeft = 600;
            break;
        }
        holdFrames = 0;
        answerState = 0;
        textX = Camera.viewWidth;
        selected = 0;
        rightCount = 0;
        questionIndex = 0;
        paused = false;
        setState( (byte) 2 );
        int[] shuffled = shuffleIndices( 41, 5 );
        String[][] all = BasketballCanvas.loadStringTable( "ask.dat");
        for ( int j = 0; j < shuffled.length; j++ ) {
            for ( int k = 0; k < all[shuffled[j]].length; k++ ) {
                questions[j][k] = all[shuffled[j]][k];
            }
        }
        scrollStep = -4;
    }

    /**
     * The timer bar is scaled against 1200 frames, so a level-2 quiz starting at 600 shows 117 *
     * 600 / 1200 = 58 pixels.
     */
    public void drawPanel( int px, int py ) {

        game.session.drawMenuBackground( px, py, 10 );
        Draw.drawImage( 38, px, py + 19, 20, (byte) 0, 15 );
        Draw.drawArcShape((byte) 1, px + 7, py + 130 - 1, 117 * timeLeft / 1200, 5, 120, 18, true, 20, 0xb4ff, 21 );

    }

    /**
     * Each frame scrolls the question, draws the four options 20 pixels apart and frames the
     * selected one. After an answer it shows the mark for 11 frames before moving on.
     */
    public void drawQuiz( Graphics g, int px, int py ) {
        drawPanel( px, py );
        Draw.drawText((byte) 4, questions[questionIndex][0], px + textX, py + 22 + 1, 20, 0xffffff, 20);
        Draw.drawShape((byte) 1,  2,  py + 45 + selected * 20 - 2, 124, 22, false, 20, 0xe8e8e8, 20);
        Draw.drawShape((byte) 1,  3,  py + 45 + selected * 20 - 2 + 1, 122, 20, false, 20, 0x878787, 20);
        Draw.drawShape((byte) 1,  4,  py + 45 + selected * 20 - 2 + 2, 120, 18, false, 20, 0x0f0467, 20);
        Draw.drawShape((byte) 1,  5,  py + 45 + selected * 20 - 2 + 3, 118, 16, true, 20, 0x1400ab, 20);
        textX += scrollStep;
        // Width is estimated as one wide character's width times the string length, so the text
        // wraps back to the right edge only once it is fully off the left.
        int textWidth = BasketballCanvas.defaultFont.charWidth('字') * questions[questionIndex][0].length();
        if (textX < -textWidth) {
            textX = Camera.viewWidth;
        }
        for (int i = 0; i < 4; i++) {
            Draw.drawText((byte) 4,(i + 1) + "." + questions[questionIndex][i + 1],px+ 10, py + i * 20 + 47, 20, 0xffffff, 20);
        }
        if (answerState > 0) {
            Draw.drawRegion(45,105,py + (selected + 1) * 20 + 20,answerState == 1 ? 0 : 26, 0, 26, 25, 20,  (byte) 0, 20);
            holdFrames++;
            if (holdFrames > 10) {
                // A wrong answer ends the quiz as lost. After a right one, the fifth question
                // (index 4) wins and earlier ones advance to the next.
                if (answerState == 2) {
                    setState( (byte) 3);
                    return;
                }
                holdFrames = 0;
                answerState = 0;
                textX = Camera.viewWidth;
                selected = 0;
                if (questionIndex == 4) {
                    setState( (byte) 4);
                } else {
                    questionIndex++;
                }
            }
        }

        // The clock runs only while no answer mark is shown.
        if (answerState == 0) {
            if (timeLeft > 0) {
                timeLeft -= stepDelta;
            } else {
                timeLeft = 0;
                setState( (byte) 3);
            }
        }
    }

    /**
     * Answers are locked while paused or while a mark is shown. Fire compares selected (0..3) with
     * the row's 1-based answer minus one; a non-numeric entry there makes parseInt throw
     * NumberFormatException.
     */
    public void handleQuizKey(int key) {
        if (paused) return;
        if (answerState != 0) return;
        switch (key) {
        case -5: 
        case 53: 
        	System.out.println(Integer.parseInt(questions[questionIndex][5]));
            if (selected == Integer.parseInt(questions[questionIndex][5]) - 1) {
                answerState = 1;
                rightCount++;
            } else {
                answerState = 2;
            }
            break;

        case -2: 
        case 56:
            selected = (byte) Math.min(3, selected + 1);
            break;

        case -1: 
        case 50:
            selected = (byte) Math.max(0, selected - 1);
            break;
        }
    }

    /**
     * Builds 0..length-1, swaps each slot with a random one and returns the first count entries,
     * so no index repeats; count must not exceed length. The >>> 1 clears the sign bit so the
     * modulo is never negative.
     */
    public int[] shuffleIndices(int length, int count) {
        int[] arr = new int[length];
        for (int i = 0; i < length; i++) arr[i] = i;
        int first = (GameView.random.nextInt() >>> 1) % length;
        for (int i = 0; i < arr.length; i++) {
            int j = (GameView.random.nextInt() >>> 1) % arr.length;
            int tmp = arr[i]; 
            arr[i] = arr[j]; 
            arr[j] = tmp;
        }
        int[] res = new int[count];
        for (int k = 0; k < res.length; k++) res[k] = arr[k];
        return res;
    }

    /**
     * Draws s twice, 84 to the right of px: once 3 below py with anchor 17 and once 30 below with
     * anchor 20.
     */
    public void drawCaption(int px,  int py,  String s ) {
        Draw.drawText((byte) 4, s, 84 + px, 3 + py, 17, 0xffffff, 500 );
        Draw.drawText((byte) 4, s, 84 + px, 30 + py, 20, 0xffffff, 500);
    }

    // state selects which mini-game receives the key
    public void handleKey(int key, int state) {
        switch (key) {
        case -5: 
        case 53:
            // On a result screen, fire only marks the session ready and the key goes no further.
            if (phase == 3 || phase == 4) {
                game.session.ready = true; 
                return;
            }
            break;
        // Key 35, the keypad's pound key, sets the won result at once; the key is still passed on
        // to the game's handler below.
        case 35: 
            setState( (byte) 4);
            break;
        }


        switch (state) {
        case 0: 
            handleArrowKey(key);
            break;
        case 1:
            setDirection(key);
            break;
        case 2:
            handleFightKey(key);
            break;
        case 3:
            handleAimKey(key);
            break;
        case 4:
            handleQuizKey(key);
            break;
        case 5:
        	dispatchKey(key);
            break;
        }
    }


    public void dispatchKey(int key) {
        MatchScreen.players[MatchScreen.selectedPlayer].onKey(key);
        // A match ends only after the clock runs out and at least 5 actions have passed; a tie
        // counts as a loss. On the result screen (phase 3 or 4) the keys end nothing again.
        if (phase < 3 && MatchScreen.timeLeft <= 0 && GameView.world.stateTimer >= 5) {
            switch (key) {
            case -5: 
            case -6: 
                if (MatchScreen.phase == 3) {
                    if (MatchScreen.homeScore > MatchScreen.awayScore) {
                        setState((byte) 4);
                    } else {
                        setState((byte) 3);
                    }
                }
                break;
            }
        }
    }

    /**
     * Number keys 4 and 6, or their paired negative codes, set the push direction and mark it
     * held; other keys leave both fields unchanged.
     */
    public void setDirection(int key) {
        switch (key) {
        case -3: 
        case 52: 
            movingLeft = true;
            pressed = true;
            break;
        case -4: 
        case 54: 
            movingLeft = false;
            pressed = true;
            break;
        }
    }

    /**
     * Ends a push and drops its built-up strength, so the next press starts from 0.
     */
    public void resetInput() {
        pressed = false;
        pushStep = 0;
    }

    /**
     * Both markers start centred at 17, with the vertical sweep active. Play starts at once in
     * phase 2, and the score is cleared because 20 points win.
     */
    public void setupAimGame( int level ) {
       
        Camera.setViewPosition(Camera.courtWidth - 128, Camera.courtHeight - 160 - 40);
        ballY  = ballX = 17;
        ballHeld = false;
        stunTimer = 0;
        game.mainSprite.setState( (byte) 19);
        timeLeft  = 1200;
        phase = 2;
        MatchScreen.homeScore = 0;
        game.mainSprite.posX = Camera.viewX + 50;
        game.mainSprite.posY = Camera.viewY + 160 - 80 + 50;

        switch ( level ) {
        // stepDelta is the sweep speed in pixels per frame. A level outside 0..2 keeps the 1200
        // set above and the previous stepDelta.
        case 0:
            stepDelta = 4;
            timeLeft = 1200;
            break;
        case 1:
            stepDelta = 6;
            timeLeft = 1000;
            break;
        case 2:
            stepDelta = 8;
            timeLeft = 900;
            break;
        }
    }

    /**
     * The stun countdown runs in every phase; the sweep, sprite updates and clock run only in
     * phase 2.
     */
    public void updateAimGame( int px, int py ) {
        if ( stunTimer > 0 ) {
            stunTimer--;
            if ( stunTimer == 1 ) {
                ballHeld = false;
            }
        }
        switch ( phase ) {
        case 2:
            Draw.drawImage( 37, px + 50, py, 20, (byte) 0, 50 );
            if ( ballHeld ) {
                Draw.drawRegion( 12, px + ballX + 50, py + 17, 10, 0, 10, 10, 20, (byte) 0, 50 );
                Draw.drawRegion( 12, (px + 50) + 17, py + ballY, 10, 0, 10, 10, 20, (byte) 0, 50 );
                if ( movingLeft ) {
                    if ( stunTimer < 1 ) {
                        ballX -= stepDelta;
                    }
                    // Each marker turns once it passes below 0 or above 34 (50 - 16), so it can
                    // overshoot by up to stepDelta.
                    if ( ballX < 0 ) {
                        movingLeft = false;
                    }
                } else {
                    if ( stunTimer < 1 ) {
                        ballX += stepDelta;
                    }
                    if ( ballX > 50 - 16 ) {
                        movingLeft = true;
                    }
                }
            } else {
                Draw.drawRegion( 12, (px + 50) + 17, py + ballY, 10, 0, 10, 10, 20, (byte) 0, 50 );
                if ( movingLeft ) {
                    ballY -= stepDelta;
                    if ( ballY < 0 ) {
                        movingLeft = false;
                    }
                } else {
                    ballY += stepDelta;
                    if ( ballY > 50 - 16 ) {
                        movingLeft = true;
                    }
                }
            }
            game.mainSprite.update();
            game.ball.updateMotion();
            game.mainSprite.draw();
            game.ball.updateState();
            if ( timeLeft > 0 ) {
                timeLeft--;
            }
            // Running out of time loses and 20 home points win; the score check comes second, so
            // if both happen in one frame the win stands.
            if ( timeLeft < 1 ) {
                setState( (byte) 3);
            }
            if ( MatchScreen.homeScore >= 20 ) {
                setState( (byte) 4);
            }
            MatchScreen.drawClock( Camera.viewX + 64, Camera.viewY + 2, timeLeft );
            MatchScreen.drawScoreDigits( Camera.viewX + 64 - 63, Camera.viewY + 2, MatchScreen.homeScore );
            break;
        }
    }

    /**
     * Counting row 1 from 0, it takes 2 wins to go from empty to SLOT_ONE, 3 more to SLOT_TWO and
     * 4 more to SLOT_THREE. Each level-up calls applyBonus and shows dialog i + 12, other wins
     * show i + 6, and a game already at SLOT_THREE shows dialog 18.
     */
    public void recordWin( int i ) {
        switch ( upgrades[0][i] ) {
        case SLOT_EMPTY:
            if ( upgrades[1][i] == 0 ) {
                upgrades[1][i]  = 1;
                game.session.initDialog( i + 6 );
            } else {
                upgrades[0][i]  = SLOT_ONE;
                upgrades[1][i]  = 0;
                applyBonus( i );
                game.session.initDialog( i + 12 );
            }
            break;
        case SLOT_ONE:
            if ( upgrades[1][i] < 2 ) {
                upgrades[1][i]++;
                game.session.initDialog( i + 6 );
            } else {
                upgrades[0][i]  = SLOT_TWO;
                upgrades[1][i]  = 0;
                applyBonus( i );
                game.session.initDialog( i + 12 );
            }
            break;
        case SLOT_TWO:
            if( upgrades[1][i] < 3 ) {
                upgrades[1][i]++;
                game.session.initDialog( i + 6 );
            } else {
                upgrades[0][i] = SLOT_THREE;
                upgrades[1][i] = 0;
                applyBonus( i );
                game.session.initDialog( i + 12 );
            }
            break;
        case SLOT_THREE:
            game.session.initDialog( 18 );
            break;
        }
    }

    /**
     * Raises a stat of the first two match players by game: 0 adds to moveStep, 1 to
     * threePointPower, 2 cuts stateDuration by 3, 3 adds to attackPower, and 4 adds to
     * attackChance and the world's powerStep. Game 5 gives no bonus.
     */
    public void applyBonus( int i ) {
        switch ( i ) {
        case 0:
        	MatchScreen.players[0].moveStep++;
        	MatchScreen.players[1].moveStep++;
            break;
        case 1:
            MatchScreen.players[0].threePointPower += 10;
            MatchScreen.players[1].threePointPower += 10;
            break;
        case 2:
            MatchScreen.players[0].stateDuration -= 3;
            MatchScreen.players[1].stateDuration -= 3;
            break;
        case 3:
            MatchScreen.players[0].attackPower += 10;
            MatchScreen.players[1].attackPower += 10;
            break;
        case 4:
            MatchScreen.players[0].attackChance += 5;
            MatchScreen.players[1].attackChance += 5;
            GameView.world.powerStep++;
            break;
        }
    }
}
