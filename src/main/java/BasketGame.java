/*
 * Runs a two-on-two basketball match. startMatch reads team and player data from bundled resources
 * and fills the four Athletes: indices 0-1 get side 2 and indices 2-3 get side 0. It also resets
 * every statistic. Each tick updateFrame calls updateTick, which finds the ball holder, turns each
 * player's order code (orders[0..2]) into a movement helper, and advances animations. It then
 * updates the meter and the ball, lets chooseBallOwner hand a loose ball to a player, and aims the
 * camera. render draws the HUD and counts gameTicks down, then moves through states 3 and 4 to the
 * stats panel. Nearly all match data lives in static fields shared by these methods.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BasketGame extends Base
{
    /**
     * Indices 0-1 form the side-2 pair and 2-3 the side-0 pair. Many methods rely on this split
     * through tests such as i < 2, first = 2 or partnerIndex.
     */
    static Athlete[] players = new Athlete[4];
    
    /**
     * Team ids are used only as the image index for Draw.loadImage type 76 in startMatch.
     */
    static int homeTeamId = 0;
    static int awayTeamId = 1;
    
    /**
     * Destination points for ACT_CELEBRATE. updateTick picks a row with i % 2, so players 0 and 2
     * share the first point and 1 and 3 the second.
     */
    short[][] formationPositions = new short[][]
    {
        {320, 110},
        {390, 110}
    };
    
    /**
     * Order codes kept in orders[0] by setPlayerAction. The switch in updateTick fixes what each
     * one does (for example ACT_PASS runs guardOpponent and ACT_SCREEN runs returnToPosition), so
     * the names alone do not describe the behaviour.
     */
    public static final byte ACT_IDLE = 0;
    public static final byte ACT_WALK = 1;
    public static final byte ACT_PASS = 2;
    public static final byte ACT_SHOOT = 3;
    public static final byte ACT_BLOCK = 4;
    public static final byte ACT_STEAL = 5;
    public static final byte ACT_DRIBBLE = 6;
    public static final byte ACT_SCREEN = 7;
    public static final byte ACT_DEFEND = 8;
    public static final byte ACT_REBOUND = 9;
    public static final byte ACT_CELEBRATE = 10;
    
    public static final byte DIR_NONE = 0;
    public static final byte DIR_UP = 1;
    public static final byte DIR_DOWN = 2;
    public static final byte DIR_LEFT = 3;
    public static final byte DIR_RIGHT = 4;

    /**
     * Replaced by the instance passed to the constructor.
     */
    static GameMain game = GameMain.instance;
    /**
     * Records the start-spot index that pickUniqueRandom chose for each slot, so two players do
     * not get the same spot. updateTick resets every entry to -1 when ball ownership changes.
     * Before that first reset the entries are 0, so spot 0 counts as taken.
     */
    static byte[] usedSlots = new byte[6];
    static int[][] slotOffsets = new int[4][2];

    /**
     * State 0 lasts until allPlayersDone turns it into 1. render lowers the clock only outside
     * states 0 and 1. State 3 starts when the clock runs out, and render moves from 3 to 4 once
     * stateTimer reaches 50.
     */
    static final byte STATE_READY = 0;
    static final byte STATE_PLAY = 1;
    static final byte STATE_PAUSE = 2;
    static final byte STATE_SCORE = 3;
    static final byte STATE_END = 4;
    /**
     * Side tag of players 0 and 1, and one of the two values (2 or 0) that attackSide takes.
     */
    static final byte SIDE_RIGHT = 2;
    /**
     * drawTimer reads ticks / 10 as seconds. The 2400 set by startMatch is 240 seconds, which
     * shows as 4:00.
     */
    static int gameTicks = 600;
    
    /**
     * Index of the side-2 player under control. Only updateTick and chooseBallOwner change it, and
     * both keep it at 0 or 1.
     */
    static int activePlayer = 0;

    static byte state;
    /**
     * Picks which half of Base.courtPositions returnToPosition uses and which player may pick up
     * the ball in state 0.
     */
    static byte attackSide = 0;
    byte homeSkill = 3;
    byte awaySkill = 3;
    /**
     * The "home" counters collect side-2 events and the "away" counters side-0 events; see
     * recordStat, countShot, countRebound and countSteal.
     */
    static int homePoints = 0, awayPoints = 0;
    static int homeTwos = 0,awayTwos=0;
    /**
     * recordStat raises these only for shotType below 10. The stats panel shows them before the
     * separator, with the matching total after it.
     */
    static int homeQuickTwos = 0,awayQuickTwos=0;
    static int homeThrees = 0,awayThrees=0;
    static int homeQuickThrees = 0,awayQuickThrees=0;
    static int homeRebounds = 0,awayRebounds=0;
    /**
     * Reset in startMatch and shown in the last stats row.
     */
    static int homeFouls = 0,awayFouls=0;
    static int homeSteals = 0,awaySteals=0;    
    
    /**
     * Index of the player whose selected flag is set, found again on every updateTick, or -1 when
     * nobody holds the ball. prevBallOwner keeps the previous tick's value so a change can trigger
     * new orders.
     */
    static byte ballOwner;
    /**
     * gameOver is set by the confirm keys in handleKey. isGameEnded also needs the clock at 0.
     */
    boolean halted;
    boolean gameOver;
    static byte pendingAction;
    static byte lastEvent;
    static byte prevBallOwner;
    /**
     * rollShotChance reads only the x value: 410 for side 2, 30 otherwise.
     */
    static short[][] goalPositions = new short[][]
    {
        {30, 165},
        {410, 165}
    };
    /**
     * isPastHoop treats hoop 0 as passed at x <= 163 and hoop 1 as passed at x >= 285.
     */
    final static short[] hoopXs = {163, 285};
    /**
     * Seven candidate destinations for side-0 players under ACT_WALK. awayStartPositions holds a
     * roughly left-right mirrored set used for side 2.
     */
    static short[][] homeStartPositions = new short[][]
    {
        {51, 128},
        {88, 162},
        {51, 192},
        {114, 121},
        {85, 233},
        {152, 155},
        {119, 205}
    };
    static short[][] awayStartPositions = new short[][]
    {
        {395, 128},
        {360, 162},
        {395, 192},
        {334, 121},
        {363, 233},
        {296, 155},
        {330, 205}
    };

    /**
     * Three role indices per team, read from team.dat. startMatch uses the first two of each team.
     */
    static byte[][] teamRoster;
    static String[] teamNames;
    
    /**
     * Streak particles, drawn in place of the court while findActivePlayer reports a player.
     */
    public static short[][] dustPositions;
    public static byte[] dustSizes;
    public static final int PARTICLE_COUNT = 20;
    /**
     * Adds to each streak's length and to the distance it moves each frame.
     */
    public static int particleSpeed = 8;
    
    /**
     * Range of y values for a streak that wraps back to the right edge.
     */
    int courtHeight = 220;
    /**
     * drawBackground shifts every streak down by animTick / 2.
     */
    int animTick = 0;
    /**
     * Meter value kept near 0..100 by updateMeter. It can briefly pass either bound by one step
     * before being clamped on the next frame.
     */
    int pressure;
    /**
     * Meter gain per frame in the far zone; half of it applies nearer the centre.
     */
    byte meterRate = 4;

    public BasketGame(GameMain mainGame)
    {
        game = mainGame;

        // Builds four default Athletes so every players[] entry exists before startMatch. They all
        // start on side 2 until startMatch assigns sides.
        for (int t = 0; t < 4; ++t)
        {
            players[t] = new Athlete(game, 0, "kbz" + t, 50, 10, 25,4, 10, 10, t, t, t, t, 0, 0,30);
            players[t].side = SIDE_RIGHT;
        }
    }
    
    public void setTeams(int homeTeam, int awayTeam)
    {
        homeTeamId = homeTeam;
        awayTeamId = awayTeam;
    }

    public void startMatch(int homeIndex, int awayIndex, boolean battleMode)
    {
        this.pressure = 0;
        this.gameOver = false;
        this.stateTimer = 0;
        // 2400 ticks shows as 4:00 on the timer.
        gameTicks=2400;
        
        //读取球员信息
        loadTeams();
        
        // In battleMode only two roles from the away team are collected. loadProperties puts them
        // at indices 2 and 3 (startIndex 2), and players 0 and 1 keep their existing Athletes.
        // Otherwise two roles come from each team, home first.
        byte[] roster;        
        if(battleMode)
        {
            roster=new byte[2];
            for(int j=0;j<2;j++)
            {
                roster[j]=teamRoster[awayIndex][j];
            } 
        }
        else
        {
            roster=new byte[4];
            for(int j=0;j<2;j++)
            {
                roster[j]=teamRoster[homeIndex][j];
            }
            
            for(int j=2;j<4;j++)
            {
                roster[j]=teamRoster[awayIndex][j-2];
            }
        }
        
        // May replace players[] entries with new Athletes, so the side, slot and action setup
        // below has to run after it.
        loadProperties(roster,battleMode);

        // partnerSlot links each player to the opposing player at the same position (0 with 2, 1
        // with 3). updateTick uses this link for ACT_SHOOT chasing.
        for (int i = 0; i < 2; i++)
        {
            players[i].side = SIDE_RIGHT;
            players[i].slot = i;
            players[i].partnerSlot = i+2;
            players[i].action = players[i].nextAction = 19;
            players[i].stateTimer = 0;
            players[i].setAction((byte)19);
            players[i].inactive = false;
        }

        for (int i = 2; i < 4; i++)
        {
            players[i].side = 0;
            players[i].slot = i;
            players[i].partnerSlot = i-2;
            players[i].action = players[i].nextAction = 19;
            players[i].stateTimer = 0;
            players[i].setAction((byte)19);
            players[i].inactive = false;
        }

        // Player 0 starts holding the ball. ballOwner -1 makes the first updateTick see a change
        // (from -1 to 0), so every player gets fresh orders.
        players[0].selected = true;
        players[1].selected = false;
        players[2].selected = false;
        players[3].selected = false;
        game.ball.loose = false;
        game.ball.setAction((byte) 4);
        ballOwner = -1;
        activePlayer = 0;
        attackSide = SIDE_RIGHT;
        setState((byte) 0);
        // Places the streaks inside the current camera view, so the camera must already be
        // positioned.
        initParticles();
                
        //加载图标图片及角色剪切数据
        Image homeIcon=null,awayIcon=null;
        
        // Load failures are ignored. The icons then stay null and are still passed to setRoleClip.
        try
        {
            homeIcon = Draw.loadImage((byte) 75, (byte) homeIndex);
            awayIcon = Draw.loadImage((byte) 75, (byte) awayIndex);
            Draw.images[105] = Draw.loadImage( (byte) 76,(byte)homeTeamId);
           Draw.images[107] = Draw.loadImage( (byte) 76,(byte)awayTeamId);
        }
        catch (Exception e)
        {
        }
        
        byte[][] clipData = game.loadAsset("roleclip.dat");
        Draw.setRoleClip(homeIcon, clipData, 3);
        Draw.setRoleClip(awayIcon, clipData, 2);
                        
        // Clears all statistics for the new match.
        homePoints = 0;
        awayPoints = 0;
        homeTwos = 0;
        awayTwos=0;
        homeQuickTwos= 0;
        awayQuickTwos=0;
        homeThrees = 0;
        awayThrees=0;
        homeQuickThrees= 0;
        awayQuickThrees=0;
        homeRebounds= 0;
        awayRebounds=0;
        homeFouls = 0;
        awayFouls=0;
        homeSteals =0;
        awaySteals=0;
    }
    
    public void switchSides( int side )
    {
        // Passing 2 gives attackSide 0 and any other value gives 2. Returning to state 0 re-orders
        // every active player back to a court position.
        attackSide = (byte) (side == 2 ? 0 : 2);
        setState( (byte) 0 );
        for ( int i = 0; i < players.length; ++i )
        {
            updatePlayerState( players[i] );
        }

    }
    
    public static void onStart()
    {
    }

    public static void onStop()
    {
    }

    /**
     * Chooses a new order from the match state. Inactive players are left alone.
     */
    public void updatePlayerState( Athlete player )
    {
        if ( player.inactive )
            return;

        switch ( state )
        {
            case 0:
            {
                // In state 0 players already marked ACT_DEFEND keep it, so allPlayersDone can
                // eventually succeed.
                if ( player.orders[0] != ACT_DEFEND )
                {
                    setPlayerAction( player, ACT_SCREEN );
                }

                return;
            }
            case 1:
                return;
            case 2:
            {
                // In the middle state the order depends on who holds the ball. No holder gives
                // ACT_IDLE (approachBall) and the holder gives ACT_WALK (random spot). The
                // holder's opposing counterpart gets ACT_SHOOT (chase) and the holder's teammate
                // ACT_PASS. The remaining opponent gets ACT_DRIBBLE.
                switch ( relationToPlayer( player ) )
                {
                    case 0:
                        setPlayerAction( player, ACT_IDLE );
                        return;
                    case 1:
                        setPlayerAction( player, ACT_DRIBBLE );
                        return;
                    default:
                        return;
                    case 2:
                        setPlayerAction( player, ACT_PASS );
                        return;
                    case 3:
                        setPlayerAction( player, ACT_SHOOT );
                        return;
                    case 4:
                        setPlayerAction( player, ACT_WALK );
                        return;
                }
            }
            default:
                return;
        }
    }
    
    /**
     * Clamps the chance to 0..99, so 0 or less never succeeds and 100 or more succeeds 99 times in
     * 100. The shift >>> 1 makes the random value non-negative before % 100.
     */
    public static boolean rollPercent(int percent)
    {
        if (percent > 99)
        {
            percent = 99;
        }

        if (percent < 1)
        {
            percent = 0;
        }

        return (GameMain.random.nextInt() >>> 1 ) % 100 < (percent);
    }

    public boolean rollShotChance( int x, int side )
    {
        // Example: side 2 at x = 250 is 160 from 410 and gets 10%, while x = 200 is 210 away and
        // gets 1%.
        int distance = Math.abs( x - goalPositions[side == 2 ? 1 : 0][0] );
        return distance < 190 ? rollPercent(10) : rollPercent(1);
    }

    /**
     * True only when all four players carry ACT_DEFEND, which reachTarget sets when a player
     * arrives at a court position.
     */
    public boolean allPlayersDone()
    {
        for ( int i = 0; i < players.length; ++i )
        {
            if ( players[i].orders[0] != ACT_DEFEND )
            {
                return false;
            }
        }

        return true;
    }
    
    public void updateTick()
    {
        // If several players are selected, the last index wins. In states 3 and 4 a holder counts
        // only while its stateTimer is at most 1.
        prevBallOwner = ballOwner;
        ballOwner = -1;

        for ( int i = 0; i < players.length; ++i )
        {
            if ( ( state != 3 && state != 4 || players[i].stateTimer <= 1 )
                    && players[i].selected )
            {
                ballOwner = (byte) i;
            }
        }

        // When the controlled player fails the widened Draw.hitsBox test (10 px extra on each
        // side) and does not hold the ball, control passes to the other side-2 player if that one
        // passes the test.
        if ( !Draw.hitsBox( players[activePlayer].x - 10, players[activePlayer].y, players[activePlayer].w +20, players[activePlayer].hitH, 36 ) 
        && !players[activePlayer].selected )
        {
            if ( activePlayer == 0
                    && Draw.hitsBox( players[1].x, players[1].y,
                            players[1].w, players[1].hitH, 36 ) )
            {
                activePlayer = 1;
            }
            else if ( activePlayer == 1
                    && Draw.hitsBox( players[0].x, players[0].y,
                            players[0].w, players[0].hitH, 36 ) )
            {
                activePlayer = 0;
            }
        }

        // Move from state 0 to 1 once every player has reached its court position.
        if ( allPlayersDone() && state == 0 )
        {
            setState( (byte) 1 );
        }

        for ( int i = 0; i < players.length; ++i )
        {
            // Orders are recomputed only on the tick when ball ownership changes. Side-0 players
            // (indices 2 and 3) are re-ordered only when game.autoPlay is off.
            if ( ballOwner != prevBallOwner )
            {
                for ( int j = 0; j < usedSlots.length; ++j )
                {
                    usedSlots[j] = -1;
                }

                if ( i < 2 )
                {
                    updatePlayerState( players[i] );
                }
                else if ( !game.autoPlay )
                {
                    updatePlayerState( players[i] );
                }
            }

            // Orders are carried out only while no player is in a special action. Outside state 0
            // the controlled player is skipped, since input moves it. Only actions 19 and 20, the
            // ones the movement helpers set, accept a new step.
            if ( findActivePlayer() == -1 && ( activePlayer != i || state == 0 ) )
            {
                if ( players[i].action == 19 || players[i].action == 20 )
                {                    
                    switch ( players[i].orders[0] )
                    {
                        case ACT_IDLE:
                            approachBall( players[i] );
                            break;
                        case ACT_WALK:
                            approachTarget( players[i], players[i].orders[1], players[i].orders[2] );
                            break;
                        case ACT_PASS:
                            guardOpponent( players[i] );
                            break;
                        case ACT_SHOOT:
                            chaseTarget( players[i], players[players[i].partnerSlot] );
                            break;
                        case ACT_BLOCK:
                            countdownAction( players[i] );
                            break;
                        case ACT_STEAL:
                            animateIdle( players[i] );
                            break;
                        case ACT_DRIBBLE:
                            guardHoop( players[i] );
                            break;
                        case ACT_SCREEN:
                            returnToPosition( players[i] );
                            break;
                        case ACT_DEFEND:
                            animateSelected( players[i] );
                            break;
                        case ACT_REBOUND:
                            chaseNearest( players[i] );
                            break;
                        case ACT_CELEBRATE:
                            moveTowardPoint( players[i], formationPositions[i % 2][0], formationPositions[i % 2][1] );
                            break;
                    }
                }
            }

            // slot equals the index after startMatch. While one player is in a special action only
            // that player advances; otherwise all players do.
            if ( players[i].slot == findActivePlayer() || findActivePlayer() == -1 )
            {
                players[i].onFrame();
            }
        }

    }
    
    /**
     * Writes an order code and its arguments into player.orders. Codes not listed leave orders
     * unchanged.
     */
    public void setPlayerAction( Athlete player, int action )
    {
        short px = 0;
        short py = 0;
        byte spot;
        switch ( action )
        {
            case ACT_IDLE:
                player.orders[0] = (short) action;
                break;
            case ACT_WALK:
            {
                // Chooses one of the seven spots not yet claimed in usedSlots. Side 1 keeps target
                // (0, 0).
                spot = pickUniqueRandom( player.slot, homeStartPositions.length );
                switch ( player.side )
                {
                    case 0:
                        px = homeStartPositions[spot][0];
                        py = homeStartPositions[spot][1];
                        break;
                    case 1:
                    default:
                        break;
                    case 2:
                        px = awayStartPositions[spot][0];
                        py = awayStartPositions[spot][1];
                }

                player.orders[0] = (short) action;
                player.orders[1] = px;
                player.orders[2] = py;
                break;
            }
            case ACT_PASS:
            case ACT_SHOOT:
            case ACT_DRIBBLE:
            case ACT_DEFEND:
            case ACT_REBOUND:
                player.orders[0] = (short) action;
                break;
            case ACT_BLOCK:
                player.orders[0] = (short) action;
                // Stamina becomes the countdown that countdownAction lowers by one per dispatch.
                player.orders[1] = (short) player.stamina;
                break;
            case ACT_STEAL:
                player.orders[0] = (short) action;
                break;
            case ACT_SCREEN:
            case ACT_CELEBRATE:
                player.orders[0] = (short) action;
        }

    }
    
    public void returnToPosition( Athlete player )
    {
        // attackSide 2 uses courtPositions rows 0-3 and otherwise rows 4-7, indexed by slot.
        int base = attackSide == 2 ? 0 : 4;
        // Player 0 when attackSide is 2, or player 2 when it is 0, goes for the ball instead,
        // unless that player already holds it.
        if ( ( player.slot != 0 || attackSide != 2 ) 
        && ( player.slot != 2 || attackSide != 0 ) || player.selected )
        {
            reachTarget( player, Base.courtPositions[player.slot + base][0], Base.courtPositions[player.slot + base][1] );
        }
        else
        {
            approachBall( player );
        }

    }
    
    /**
     * Walks to (tx, ty). On arrival the player stops, turns by the same rule as resetPositions and
     * is marked ACT_DEFEND.
     */
    public void reachTarget( Athlete player, int tx, int ty )
    {
        if ( Draw.overlaps( player.x, player.y, player.w, player.h, tx, ty, player.w, player.h ) )
        {
            player.setAction( (byte) 19 );
            // The slot 0 starter faces right and the slot 2 starter faces left. Everyone else
            // faces left when attackSide is 2.
            if ( player.slot == 0 && attackSide == 2 )
            {
                players[player.slot].facingLeft = false;
            }
            else if ( player.slot == 2 && attackSide == 0 )
            {
                players[player.slot].facingLeft = true;
            }
            else
            {
                players[player.slot].facingLeft = ( attackSide == 2 );
            }

            setPlayerAction( player, ACT_DEFEND );
        }
        else
        {
            moveToward( player, tx, ty, player.w, player.h );
        }

    }

    /**
     * Under ACT_DEFEND only the ball holder plays animation 49; the others just stand.
     */
    public void animateSelected( Athlete player )
    {
        if ( player.selected )
        {
            player.playAnim( 49 );
        }

    }

    public void animateIdle( Athlete player )
    {
        if ( player.action == 19 )
        {
            player.playAnim( 53 );
        }

    }

    /**
     * The first call switches the player to action 19. After stamina-many dispatches orders[1]
     * reaches 0 and a new order is chosen; for example stamina 10 ends after 10 calls.
     */
    public void countdownAction( Athlete player )
    {
        if ( player.action != 19 )
        {
            player.setAction( (byte) 19 );
        }

        --player.orders[1];
        if ( player.orders[1] <= 0 )
        {
            updatePlayerState( player );
        }

    }

    public static void chaseTarget( Athlete player, Athlete target )
    {
        // Compares centre points. The y value minus half the height is used as the vertical
        // centre.
        int cx = player.x + player.w / 2;
        int cy = player.y - player.h / 2;
        int tx = target.x + target.w / 2;
        int ty = target.y - target.h / 2;
        int gap;
        // Within 40 px horizontally and one body height vertically, the player only nudges toward
        // the target (dir 3 when left of it, dir 2 otherwise) and stands or plays animation 53.
        if ( Math.abs( cx - tx ) < 40
                && Math.abs( cy - ty ) < player.h )
        {
            if ( cx < tx )
            {
                player.moveDir( (byte) 3 );
            }
            else
            {
                player.moveDir( (byte) 2 );
            }

            if ( player.action != 19 )
            {
                player.setAction( (byte) 19 );
            }
            else
            {
                player.playAnim( 53 );
            }
        }
        else
        {
            // Otherwise it aims for a point at most 35 px to the target's side nearer the chaser.
            // Example: cx 100, tx 200, target.x 190 gives gap 35 and an aim of 155. An aim below
            // 26 or above 400 switches to the other side.
            gap = Math.min( Math.abs( cx - tx ), 35 );
            cx = target.x + ( tx < cx ? gap : -gap );
            if ( cx < 26 )
            {
                cx = target.x + gap;
            }
            else if ( cx > 400 )
            {
                cx = target.x - gap;
            }

            moveToward( player, cx, target.y, target.w, target.h );
        }

    }
    
    /**
     * Finds the opposing player (indices 2-3 for side 2, 0-1 otherwise) with the smallest
     * Manhattan distance and chases it.
     */
    public void chaseNearest( Athlete player )
    {
        byte nearest = -1;
        int best = 2000;

        for ( int i = 0; i < players.length; ++i )
        {
            if ( player.side == 2 ? i >= 2 : i < 2 )
            {
                int distance = Math.abs( players[i].x - player.x ) + Math.abs( players[i].y - player.y );
                if ( distance < best )
                {
                    best = distance;
                    nearest = (byte) i;
                }
            }
        }

        chaseTarget( player, players[nearest] );
    }

    /**
     * Hoops other than 0 and 1 are never counted as passed.
     */
    public boolean isPastHoop( Athlete player, int hoop )
    {
        switch ( hoop )
        {
            case 0:
                return player.x <= hoopXs[0];
            case 1:
                return player.x >= hoopXs[1];
            default:
                return false;
        }
    }

    /**
     * Despite the name, candidates are the opposing pair (indices 2-3 for a side-2 player).
     * Players with positive cooldown or not past the given hoop are left out. The nearest by
     * Manhattan distance is returned, or -1 when none qualifies. The array of two is enough
     * because each pair has two members.
     */
    public int findOpenTeammate( Athlete player, int hoop )
    {
        byte[] candidates = new byte[2];
        byte count = 0;
        for ( int i = 0; i < players.length; ++i )
        {
            if ( ( player.side == 2 ? i >= 2 : i < 2 )
                    && players[i].cooldown <= 0
                    && isPastHoop( players[i], hoop ) )
            {
                candidates[count++] = (byte) i;
            }
        }

        byte nearest = -1;
        if ( count > 0 )
        {
            int best = 2000;
            for ( int i = 0; i < count; ++i )
            {
                int distance = Math.abs( players[candidates[i]].x - player.x ) + Math.abs( players[candidates[i]].y - player.y );
                if ( distance < best )
                {
                    best = distance;
                    nearest = candidates[i];
                }
            }

            return nearest;
        }
        else
        {
            return nearest;
        }
    }

    public void guardOpponent( Athlete player )
    {
        // Side 2 works toward hoop 1 and others toward hoop 0. Before passing it the player moves
        // only horizontally to the hoop x; after that it chases a qualifying opponent or stops.
        int hoop = player.side == 2 ? 1 : 0;
        if ( isPastHoop( player, hoop ) )
        {
            byte mate = (byte) findOpenTeammate( player, hoop );
            if ( mate == -1 )
            {
                player.setAction( (byte) 19 );
            }
            else
            {
                chaseTarget( player, players[mate] );
            }
        }
        else
        {
            moveToward( player, hoopXs[hoop], player.y, player.w, player.h );
        }

    }    
    
    public void guardHoop( Athlete player )
    {
        // The same as guardOpponent but using the other hoop: hoop 0 for side 2, hoop 1 otherwise.
        int hoop = player.side == 2 ? 0 : 1;
        if ( isPastHoop( player, hoop ) )
        {
            byte mate = (byte) findOpenTeammate( player, hoop );
            if ( mate == -1 )
            {
                player.setAction( (byte) 19 );
            }
            else
            {
                chaseTarget( player, players[mate] );
            }
        }
        else
        {
            moveToward( player, hoopXs[hoop], player.y, player.w, player.h );
        }

    }

    /**
     * Walks to the spot chosen by ACT_WALK. On arrival the holder switches to ACT_STEAL
     * (animateIdle) and anyone else to ACT_BLOCK (stamina countdown).
     */
    public void approachTarget( Athlete player, int tx, int ty )
    {
        if ( Draw.overlaps( player.x, player.y, player.w, player.h, tx, ty, player.w, player.h ) )
        {
            player.setAction( (byte) 19 );
            if ( player.selected )
            {
                setPlayerAction( player, ACT_STEAL );
            }
            else
            {
                setPlayerAction( player, ACT_BLOCK );
            }
        }
        else
        {
            moveToward( player, tx, ty, player.w, player.h );
        }

    }

    public void moveTowardPoint( Athlete player, int tx, int ty )
    {
        // A cooldown of 100 keeps this player out of findPickupPlayer and findOpenTeammate until
        // it runs down.
        player.cooldown = 100;
        if ( player.selected )
        {
            // the holder lets go of the ball, which flies off loose
            player.selected = false;
            game.ball.x = player.x;
            game.ball.y = player.y;
            game.ball.shadowY = player.y;
            // The spin is in -5..4, and dirX and dirY get the same value in -4..3, so the ball
            // leaves on a diagonal.
            game.ball.spin = Math.abs( GameMain.random.nextInt() ) % 10 - 5;
            game.ball.dirY = game.ball.dirX = Math.abs( GameMain.random.nextInt() ) % 8 - 4;
            game.ball.loose = true;
            game.ball.setAction( (byte) 5 );
        }

        if ( Draw.overlaps( player.x, player.y, player.w, player.h, tx, ty, player.w, player.h ) )
        {
            // On arrival the player takes action -4 and is given a new order.
            player.setAction( (byte) -4 );
            updatePlayerState( player );
        }
        else
        {
            moveToward( player, tx, ty, player.w, player.h );
        }

    }
    
    public byte findPickupPlayer( Athlete player )
    {
        // first = 2 for side 2, so this checks the opposing pair. It returns the first of them
        // with no cooldown whose box overlaps the area around the ball's shadow, widened by 20 px
        // on each side and 10 px vertically.
        int first = player.side == 2 ? 2 : 0;

        for ( int i = first; i < first + 2; ++i )
        {
            if ( players[i].cooldown <= 0
                && Draw.overlaps( players[i].x, players[i].y, players[i].w,
                        players[i].h, game.ball.x - 20, game.ball.shadowY + 10,
                        game.ball.w + 40, game.ball.h + 20 ) )
            {
                return (byte) i;
            }
        }

        return -1;
    }

    public void approachBall( Athlete player )
    {
        // If an opponent is next to the ball, the player chases that opponent instead of the ball.
        byte picker = findPickupPlayer( player );
        if ( picker == -1 )
        {
            // Action 24 starts only when the player is on the ground (offsetY 0), near the shadow,
            // and the ball is 30..50 px above its shadow (shadowY - y).
            if ( Draw.overlaps( player.x, player.y, player.w, player.h, game.ball.x - 5,
                    game.ball.shadowY + 3, game.ball.w + 10, game.ball.h + 6 )
                    && player.offsetY == 0 && game.ball.shadowY - game.ball.y > 30
                    && game.ball.shadowY - game.ball.y < 50 )
            {
                player.setAction( (byte) 24 );
            }
            else if ( Draw.overlaps( player.x, player.y, player.w, player.h, game.ball.x,
                    game.ball.shadowY, game.ball.w, game.ball.h ) )
            {
                player.setAction( (byte) 19 );
                updatePlayerState( player );
            }
            else
            {
                moveToward( player, game.ball.x, game.ball.shadowY, game.ball.w, game.ball.h );
            }
        }
        else
        {
            chaseTarget( player, players[picker] );
        }

    }

    /**
     * Moves one step along the axis with the larger centre-to-centre gap; a tie goes vertical. Dir
     * 3 is +x, 2 is -x, 1 is +y and 0 is -y. Example: centre (100,150) toward (130,200) compares
     * 30 with 50 and steps with dir 1.
     */
    public static void moveToward( Athlete player, int tx, int ty, int tw, int th )
    {
        int cx = player.x + player.w / 2;
        int cy = player.y - player.h / 2;
        tx += tw / 2;
        ty -= th / 2;
        // Switches to action 20, the walking state that updateTick accepts for further orders.
        if ( player.action != 20 )
        {
            player.setAction( (byte) 20 );
        }

        if ( Math.abs( cx - tx ) > Math.abs( cy - ty ) )
        {
            if ( cx < tx )
            {
                player.moveDir( (byte) 3);
            }
            else
            {
                player.moveDir( (byte) 2);
            }
        }
        else if ( cy < ty )
        {
            player.moveDir( (byte) 1);
        }
        else
        {
            player.moveDir( (byte) 0);
        }

    }
    
    public static byte relationToPlayer( Athlete player )
    {
        // Only the first selected player counts. The order of checks matters: the opposing
        // counterpart (partnerSlot) is tested before the holder itself and before the side test.
        // No holder returns 0.
        for ( int i = 0; i < players.length; ++i )
        {
            if ( players[i].selected )
            {
                if ( players[i].slot ==  player.partnerSlot )
                {
                    return ACT_SHOOT;
                }

                if ( players[i].slot ==  player.slot )
                {
                    return 4;
                }

                if ( players[i].side == player.side)
                {
                    return ACT_PASS;
                }

                return 1;
            }
        }

        return 0;
    }
    
    /**
     * Repeats until it draws a value in 0..count-1 that is not in usedSlots, then records it under
     * slot. At least one value must be free, or the loop does not end, and slot must be below 6.
     */
    public static byte pickUniqueRandom( int slot, int count )
    {
        int pick;
        do
        {
            pick = ( GameMain.random.nextInt() >>> 1 ) % count;
        }
        while ( isUsedSlot( pick ) );

        usedSlots[slot] = (byte) pick;
        return (byte) pick;
    }
    
    private static boolean isUsedSlot( int value )
    {
        for ( int i = 0; i < usedSlots.length; ++i )
        {
            if ( usedSlots[i] == value )
            {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Side 2 points go to the home total. Counts by shot value happen only for shotType below 10,
     * where any score other than 2 counts as a three.
     */
    public void recordStat( int side, int score, int shotType )
    {
        if ( side == 2 )
        {
            homePoints += score;
            if ( shotType < 10 )
            {
                if ( score ==2)
                {
                    homeQuickTwos++;
                }
                else
                {
                    homeQuickThrees++;
                }
                
            }
        }
        else
        {
            awayPoints += score;
            if ( shotType < 10 )
            {
                if ( score ==2)
                {
                    awayQuickTwos++;
                }
                else
                {
                    awayQuickThrees++;
                }
            }
        }

    }

    public static void drawScoreBox( int x, int y, int score )
    {
        // Digits are 7 px apart, so a one-digit score starts at x+18 and a two-digit score at x+14
        // to stay roughly centred.
        Draw.drawLabel(84, x, y, 20, (byte) 0, 500);
        drawDigits( (byte) 60, score, score < 10 ? x + 18 : x + 14, y + 4, 7, 17, 600);
    }
    
    public static void drawTimer( int x, int y, int ticks )
    {
        // Draws the full 176x220 bar before the clock label.
        Draw.drawBar( (byte) 1, Camera.cameraX, Camera.cameraY, 176,220, false, 20, 16777215, 1000);
        Draw.drawLabel( 97, x, y, 17, (byte) 0, 500);
        y += 3;
        x -= 20;
        // Minutes are ticks / 600, and the separator glyph sits at x+16.
        drawDigits( (byte) 59, ticks / 10 / 60, x + 9, y, 6, 20, 600);
        drawDigits( (byte) 59, -99999, x + 16, y - 1, 6, 20, 600);
        // Seconds always fill two places. Example: 1234 ticks is 123 s, giving minute 2 and
        // drawing "0" then "3" for 2:03. Exactly 0 seconds draws "00".
        if ( ( ticks / 10 ) % 60 == 0 )
        {
            drawDigits( (byte) 59, 0, x + 20, y, 6, 20, 600);
            drawDigits( (byte) 59, 0, x + 28, y, 6, 20, 600);
        }
        else if ( ticks / 10 % 60 < 10 )
        {
            drawDigits( (byte) 59, 0, x + 20, y, 6, 20, 600);
            drawDigits( (byte) 59, ticks / 10 % 60, x + 28, y, 6, 20, 600);
        }
        else
        {
            drawDigits( (byte) 59, ticks / 10 % 60, x + 20, y, 6, 20, 600);
        }

    }
    
    // -99999 draws the separator glyph instead of a number
    public static void drawDigits( byte image, int value, int x, int y, int digitWidth, int anchor, int layer ){
          // The separator is the eleventh cell of the digit strip, at source x = digitWidth * 10.
          if ( value == -99999 )
        {
            Draw.drawRegion( image, x, y, digitWidth * 10, 0, digitWidth, 9, anchor, (byte) 0, layer );
        }
        else
        {
            int step = 7;
            int count = 0;
            int[] digits = new int[10];

            // The do-while makes 0 produce one digit. Digits are stored least-significant first
            // and drawn in reverse, always 7 px apart whatever digitWidth is.
            do
            {
                digits[count++] = value % 10;
                value /= 10;
            }
            while ( value > 0 );

            for ( int i = 0; i < count; ++i )
            {
                Draw.drawRegion( image, x + i * step, y,
                        digits[count - 1 - i] * digitWidth, 0, digitWidth, 9, anchor, (byte) 0, layer );
            }

        }
    }
    
    /**
     * Returns the index of the first player whose action is above 29. Actions 30 and 41 whose
     * stateTimer is past 6 return -1 at once, without checking later players.
     */
    public int findActivePlayer()
    {
        for ( int i = 0; i < players.length; ++i )
        {
            if ( players[i].action > 29 )
            {
                if ( players[i].action == 30 && players[i].stateTimer > 6 )
                {
                    return -1;
                }

                if ( players[i].action == 41 && players[i].stateTimer > 6 )
                {
                    return -1;
                }

                return i;
            }
        }

        return -1;
    }
    
    public void updateFrame(){
        updateTick();
        // In states 3 and 4 only updateTick runs; the meter, ball, ownership and camera freeze.
        if ( state == 3 || state == 4 )
        {
            return;
        }
        else
        {
            updateMeter();
            game.ball.onFrame();
            // Runs after the ball moves, so a pickup uses this frame's ball position.
            chooseBallOwner();
            if ( ballOwner == -1 )
            {
                // While the ball has action 2 the camera follows its shadow; otherwise it follows
                // the ball itself.
                if ( game.ball.action == 2 )
                {
                    game.camera.setTarget( game.ball.x, game.ball.shadowY );
                }
                else {
                    game.camera.setTarget( game.ball.x, game.ball.y );
                }
            }
            else
            {
                game.camera.setTarget( players[ballOwner].x, players[ballOwner].targetY );
            }

            game.drawStatus();
            game.updateAll();
            game.endTick();
        }
    }

    public void render(Graphics g){  
        switch ( state )
        {
            // Holds the final score on screen. stateTimer is not touched by setState, so it counts
            // on from entry; at 50 the stats panel takes over.
            case 3:
                drawTimer( game.camera.cameraX + 176 / 2, game.camera.cameraY + 2, gameTicks );
                drawScoreBox( game.camera.cameraX + 176 / 2 - 63, game.camera.cameraY + 2, homePoints );
                drawScoreBox( game.camera.cameraX + 176 / 2 + 28, game.camera.cameraY + 2, awayPoints );
                game.camera.drawCourt();
                ++stateTimer;
                if ( stateTimer == 50 )
                {
                    setState( (byte) 4 );
                    game.popups.removeAllElements();
                }
                break;
            case 4:
                drawStatsPanel( game.camera.cameraX, game.camera.cameraY, "己队", "敌队" );
                ++stateTimer;
                
                // stateTimer arrives at 50, so in mode 0 the result is handled about 51 frames
                // into state 4. A win sets the first zero unlock flag and message group 24, a loss
                // or draw group 23; both switch to screen 10.
                if(game.gameMode==0&&stateTimer>100)
                {
                    if(homePoints>awayPoints)
                    {
                       for(int i=0;i<game.canvas.unlockFlags.length;i++)
                       {
                          if(game.canvas.unlockFlags[i]==0)
                          {
                              game.canvas.unlockFlags[i]=1;
                              break;
                          }
                       }
                        
                        game.canvas.setMessageGroup(23+1);
                        game.canvas.setScreen((byte)10);
                    }
                    else
                    {
                        game.canvas.setMessageGroup(23);
                        game.canvas.setScreen((byte)10);
                    }
                }                   
                
                break;
                
            default:
                
                if ( gameTicks > 0 )
                {
                    // The clock stops during states 0 and 1.
                    if ( state != 0 && state != 1 )
                        --gameTicks;

                    drawTimer( game.camera.cameraX + 176 / 2, game.camera.cameraY + 2, gameTicks );
                    drawScoreBox( game.camera.cameraX + 176 / 2 - 63, game.camera.cameraY + 2, homePoints );
                    drawScoreBox( game.camera.cameraX + 176 / 2 + 28, game.camera.cameraY + 2, awayPoints );

                    for ( int i = 0; i < players.length; ++i )
                    {
                        players[i].update();
                    }

                    // While a player is in a special action, streaks replace the court and the
                    // camera takes a fixed offset.
                    if ( findActivePlayer() == -1 )
                    {
                        game.camera.drawCourt();
                    }
                    else
                    {
                        updateParticles();
                        drawBackground( g, game.camera.cameraX, game.camera.cameraY );

                        game.camera.setOffset( -10, 103 + 83);
                    }

                    game.ball.update();

                    for ( int i = 0; i < 3; ++i )
                    {
                        game.extras[i].update();
                    }

                    drawActiveMarker();
                }
                else
                {
                    // Once the clock reaches 0 all players go inactive and updatePlayerState
                    // ignores them. Drawing and the ball still run while the ball is loose and its
                    // action is not 19; the clock stays at 0:00.
                    for ( int i = 0; i < players.length; ++i )
                    {
                        players[i].inactive = true;
                    }

                    if ( game.ball.action != 19 && game.ball.loose )
                    {
                        drawTimer( game.camera.cameraX + 176 / 2, game.camera.cameraY + 2, gameTicks );
                        drawScoreBox( game.camera.cameraX + 176 / 2 - 63, game.camera.cameraY +
                                2, homePoints );
                        drawScoreBox( game.camera.cameraX + 176 / 2 + 28, game.camera.cameraY +
                                2, awayPoints );

                        for ( int i = 0; i < players.length; ++i )
                        {
                            players[i].update();
                        }

                        if ( findActivePlayer() == -1 )
                        {
                            game.camera.drawCourt();
                        }
                        else
                        {
                            updateParticles();
                            drawBackground( g, game.camera.cameraX, game.camera.cameraY );
                            game.camera.setOffset( -10, 103 + 83 );
                        }

                        game.ball.update();

                        for ( int i = 0; i < 3; ++i )
                        {
                            game.extras[i].update();
                        }

                        drawActiveMarker();
                    }
                    else
                    {
                        setState( (byte) 3 );
                        // A draw counts as a side-2 loss. Players 0 and 1 get action 13 when not
                        // ahead and 14 when ahead, and players 2 and 3 get the opposite.
                        if ( homePoints <= awayPoints )
                        {
                            for ( int i = 0; i < players.length; ++i )
                            {
                                if ( players[i].side == 2 )
                                {
                                    players[i].setAction( (byte) 13 );
                                }
                                else
                                {
                                    players[i].setAction( (byte) 14 );
                                }
                            }
                        }
                        else
                        {
                            for ( int i = 0; i < players.length; ++i )
                            {
                                if ( players[i].slot < 2 )
                                {
                                    players[i].setAction( (byte) 14 );
                                }
                                else
                                {
                                    players[i].setAction( (byte) 13 );
                                }
                            }
                        }
                    }
                }
                
                // Meter and item icon are drawn in every default-branch frame, before drawWorld
                // composes the frame.
                drawMeter(game.camera.cameraX, game.camera.cameraY + 110+110);
                drawPlayerIcon(game.camera.cameraX +176- 27, game.camera.cameraY+110+110- 27, game.canvas.lastSelected);
                
                game.drawWorld(g);
                game.finishFrame();
                break;
        }
    }
    
    public void drawCounter(int x,int y,int count){
        // Source rectangles: frame, pip, and a third entry not drawn here.
        byte[][] rects = new byte[][]{{0, 0, 43, 19}, {0, 19, 8, 7}, {9, 20, 37, 5}};
        Draw.drawSprite(43, x, y, rects[0], 36, (byte) 0, 900);
        // Draws one pip per count, 9 px apart, starting 4 px inside the frame.
        for(int i=1;i<=count;i++)
        {
            Draw.drawSprite(43, x+4+(i-1)*9, y-2, rects[1], 36, (byte) 0, 900);
        }
    }    
        
    /**
     * Side 2 counts as home.
     */
    public static void countRebound(int side){        
        if(side==2)
            homeRebounds++;
        else
            awayRebounds++;
       
    }
    
    public static void countShot(int side,int score) {
       if(side==2)
        {
           if(score==2){
               homeTwos++;
            }
            else
            {
                homeThrees++;
           }            
        }
       else
       {
           if(score==2){
               awayTwos++;
            }
            else
            {
                awayThrees++;
           }
       }
    }
    
    public static void countSteal(int side) {
      if(side==2)
        {
            homeSteals++;
        }
       else
       {
            awaySteals++;
       }    
    }    
    
    public void drawStatsPanel(int offsetX, int offsetY, String home, String away){
        // Row labels are not drawn from these strings. Each row takes a 12 px slice of image 92 at
        // source y = i * 12.
        String[] labels=new String[]{"得    分","两分球","三分球","篮    板","抢    断","失    误"};
        
        game.canvas.drawTopBar(offsetX, offsetY, 800);
            
        int pad=10;
        Draw.drawText((byte) 4,home, offsetX+70, offsetY+45 , 20 , 0 , 1001);
        Draw.drawText((byte) 4,away, offsetX+120, offsetY+45 , 20 , 0 , 1001);
            
        for(int i=0;i<labels.length;i++)
        {
            Draw.drawRegion(92, offsetX+10, offsetY+ 65 + 20 * i, 0, i * 12, 34, 12, 20, (byte) 0, 1001);
                
        }
        // Rows are 20 px apart starting at offsetY+65. Single-value rows shift digits 10 px right
        // (pad), while the two-pointer and three-pointer rows use pad 0 to fit quick count,
        // separator and total at +70, +80 and +90.
        drawDigits((byte)62, homePoints, offsetX+70+pad, offsetY +65, 7, 17, 1001);
        drawDigits((byte)62, awayPoints, offsetX+120+pad, offsetY +65, 7, 17, 1001);
            
        pad=0;
        drawDigits((byte)62, homeQuickTwos, offsetX+70+pad, offsetY +85, 7, 17, 1001);
        drawDigits((byte)62, -99999, offsetX+80+pad, offsetY +85, 7, 17, 1001);
        drawDigits((byte)62, homeTwos, offsetX+90+pad, offsetY +85, 7, 17, 1001);
        drawDigits((byte)62, awayQuickTwos, offsetX+120+pad, offsetY +85, 7, 17, 1001);
        drawDigits((byte)62, -99999, offsetX+130+pad, offsetY +85, 7, 17, 1001);
        drawDigits((byte)62, awayTwos, offsetX+140+pad, offsetY +85, 7, 17, 1001);
            
        drawDigits((byte)62, homeQuickThrees, offsetX+70+pad, offsetY +105, 7, 17, 1001);
        drawDigits((byte)62, -99999, offsetX+80+pad, offsetY +105, 7, 17, 1001);
        drawDigits((byte)62, homeThrees, offsetX+90+pad, offsetY +105, 7, 17, 1001);
        drawDigits((byte)62, awayQuickThrees, offsetX+120+pad, offsetY +105, 7, 17, 1001);
        drawDigits((byte)62, -99999, offsetX+130+pad, offsetY +105, 7, 17, 1001);
        drawDigits((byte)62, awayThrees, offsetX+140+pad, offsetY +105, 7, 17, 1001);
            
        pad=10;
        drawDigits((byte)62, homeRebounds, offsetX+70+pad, offsetY +125, 7, 17, 1001);
        drawDigits((byte)62, awayRebounds, offsetX+120+pad, offsetY +125, 7, 17, 1001);
        drawDigits((byte)62, homeSteals, offsetX+70+pad, offsetY +145, 7, 17, 1001);
        drawDigits((byte)62, awaySteals, offsetX+120+pad, offsetY +145, 7, 17, 1001);
        drawDigits((byte)62, homeFouls, offsetX+70+pad, offsetY +165, 7, 17, 1001);
        drawDigits((byte)62, awayFouls, offsetX+120+pad, offsetY +165, 7, 17, 1001);    
                
    }
    
    /**
     * team.dat layout: a short team count, then for each team one skipped byte, a short name
     * length, the UTF-8 name bytes and three role bytes. Any exception stops reading silently and
     * leaves the arrays partly filled or null.
     */
    public static void loadTeams(){
       try
        {
            DataInputStream din = new DataInputStream("".getClass().getResourceAsStream("/team.dat"));
            short teamCount=din.readShort();
            teamRoster=new byte[teamCount][3];
            teamNames=new String[teamCount];
                        
            for(int i=0;i<teamCount;i++){
                din.readByte();
                short nameLength=din.readShort();       
                byte[] bytes=new byte[nameLength];  
                din.read(bytes);
                teamNames[i]=new String(bytes,"UTF-8");                
                                
                for(int j=0;j<3;j++){
                    teamRoster[i][j]=din.readByte();
                }                                                              
             }
            
            din.close();
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * property.dat layout: a short record count, then for each record a short id, a short name
     * length, the UTF-8 name and 13 attribute bytes. Every record is read in full, even when
     * unused, to keep the stream aligned.
     */
    public static void loadProperties(byte[] roster,boolean battleMode)
    {
        try
        {

            DataInputStream din = new DataInputStream("".getClass().getResourceAsStream("/property.dat"));
            short roles=din.readShort();
                       
            int startIndex=0;
            if(battleMode)
            {
                startIndex=2;
            }
            else
            {
                startIndex=0;
            }
            
            for(int i=0;i<roles;i++)
            {
                short id=din.readShort();
                
                
                short nameLength=din.readShort();
                
                byte[] bytes=new byte[nameLength];                
             
                din.read(bytes);
                String name=new String(bytes,"UTF-8");//如果字符串中有中文字符，要指定编码类型
                                
                byte str=din.readByte();                                
                byte sta=din.readByte();
                byte atk=din.readByte();
                byte def=din.readByte();
                byte guard=din.readByte();
                byte steal=din.readByte();
                
                byte hold=din.readByte();
                byte ext1=din.readByte();
                byte ext2=din.readByte();
                byte ext3=din.readByte();
                byte ext4=din.readByte();
                byte ext5=din.readByte();
                byte ext6=din.readByte();
                
                // The record index i is matched against roster. Position idx maps to players[idx +
                // startIndex]. Example: roster {5,2} puts record 2 in players[1] (players[3] in
                // battleMode). For a repeated role only its first position is filled, and roles
                // not in roster leave their entries as they were.
                byte idx=indexOfByte((byte)i,roster);                
                if(idx!=-1)
                {
                    players[idx+startIndex] = new Athlete(game, id,name,str, sta, atk,def,guard,steal, hold, ext1, ext2, ext3, ext4, ext5, ext6);
                    System.out.println("name="+players[idx+startIndex].name);
                    System.out.println("speed="+((Base) players[idx+startIndex]).speed);
                    
                }                
             }
            
            din.close();
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Returns the first position of key, or -1.
     */
    public static byte indexOfByte(byte key,byte[] array)
    {
        for(int i=0;i<array.length;i++)
        {
            if(key==array[i])
            {
                return (byte)i;
            }
        }
        
        return -1;
    }    
    
    public void handleKey( int key )
    {
        // Every key is passed to the controlled player, including after the match ends.
        players[activePlayer].playAnim( key );         
        // After the clock ends and at least 5 frames of stateTimer, keys -5 and -6 end the match.
        // In mode 0 during state 4 they also apply the same result handling as render.
        if ( gameTicks <= 0 && stateTimer >= 5 )
        {
            switch ( key )
            {
                case -6:
                case -5:
                    gameOver = true;

                    if ( game.gameMode==0  && state==4) {
                        if ( homePoints > awayPoints )
                        {
                            for(int i=0;i<game.canvas.unlockFlags.length;i++)
                            {
                                if(game.canvas.unlockFlags[i]==0)
                                {
                                    game.canvas.unlockFlags[i]=1;
                                    break;
                                }
                            }
                            
                            game.canvas.setMessageGroup(23+1);
                            game.canvas.setScreen((byte)10);
                        }
                        else
                        {
                            game.canvas.setMessageGroup(23);
                            game.canvas.setScreen((byte)10);
                        }
                    }   
            }
            
        }       
    }
    
    public boolean isGameEnded()
    {
        // Both the expired clock and a confirm key from handleKey are required.
        if ( gameTicks < 1 && gameOver)
        {
            return true;
        }
        else
        {
            return false;
        }

        
    }    
    
    public void updateActive()
    {
        // Passes a key release to the controlled player.
        players[activePlayer].releaseKey();
    }

    public void onFrame()
    {
    }

    @Override
    public void onTick()
    {
    }

    @Override
    public void onEvent(byte event)
    {
    }
    
    public void setState( byte newState )
    {
        // Leaves stateTimer as it is, so counts in render continue across the change.
        state = newState;

    }
    
    // hands the loose ball to the first player in reach of it
    public void chooseBallOwner()
    {
        // Processes interception events first, so tactic changes apply before this frame's pickup.
        checkInterceptions();

        int i;
        for ( i = 0; ; ++i )
        {
            // Stops as soon as the ball is no longer loose, or after all four players are checked
            // with no taker.
            if ( i >= players.length || !game.ball.loose )
            {
                return;
            }

            // In state 0 only player 0 (attackSide 2) or player 2 (attackSide 0) may take the
            // ball. The ball must be in action 19, 2, 21 or 22 and the player in 19, 18, 20, 24 or
            // 25. Two tests must pass: the body box, widened by the front and back reach offsets,
            // must touch the 13x13 ball, and the ground box must touch its shadow. The lowest
            // index that passes wins.
            if ( ( state != 0 || ( attackSide != 2 || i == 0 ) && ( attackSide != 0 || i == 2 ) )
                    && !players[i].selected && (game.ball.action == 19 || game.ball.action == 2
                    || game.ball.action == 22 || game.ball.action == 21 )
                    && ( players[i].action == 19 || players[i].action == 18 || players[i].action == 20
                    || players[i].action == 24 || players[i].action == 25 )
                    && Draw.overlaps( players[i].x - ( players[i].facingLeft ? players[i].frontOffset : players[i].backOffset ), players[i].y, players[i].w + players[i].frontOffset + players[i].backOffset, 30, game.ball.x, game.ball.y, 13, 13 )
                    && Draw.overlaps( players[i].targetX, players[i].targetY + players[i].offsetY, players[i].w + players[i].frontOffset + players[i].backOffset, players[i].h, game.ball.x, game.ball.shadowY, game.ball.w, game.ball.h ) )
            {
                break;
            }
        }

        players[i].selected = true;
        game.ball.loose = false;
        game.ball.setAction( (byte) 4 );
        // Actions 24, 25 and 20 are kept so a jump or walk in progress is not cut off.
        if ( players[i].action != 24 && players[i].action != 25
            && players[i].action != 20 )
        {
            players[i].setAction( (byte) 19 );
        }

        // A side-2 taker becomes the controlled player.
        if ( i < 2 )
        {
            activePlayer = i;
        }

    }

    public void checkInterceptions()
    {
        // Walks events backward so removeElementAt does not skip the next entry. Each event is
        // int[] {x, y, type, side}.
        for ( int i = game.events.size() - 1; i >= 0; --i )
        {
             
            int[] event = (int[])game.events.elementAt( i );
            switch ( event[2] )
            {
                case 0:
                    for ( int j = 0; j < players.length; ++j )
                    {
                        // A type-0 event hits the first opposing player whose box meets a 26x4
                        // area at the event point. That player's side gets tactic 2 and the event
                        // is consumed.
                        if ( event[3] != players[j].side
                                && Draw.overlaps( event[0], event[1], 26, 4, players[j].x, players[j].y, players[j].w, players[j].h ) )
                        {                            
                            applyTactic( 2, players[j].side, players[j].stayBack, players[j].roaming );
                            game.events.removeElementAt( i );
                            break;
                        }
                    }

                    break;
            }
        }

    }

    /**
     * Tactic 1 sets both players of a side to roaming, with a timer of 300 for side 2 and 200
     * otherwise. Tactic 2 sets stayBack with a timer of 100. Other values do nothing.
     */
    public void applyTactic(int tactic, int side, boolean stayBack, boolean roaming){
        switch(tactic)
        {
            case 1:
                System.out.println("aaaa");
                if( side == 2 )
                {
                    players[0].stayBack=false;
                    players[1].stayBack=false;
                    players[0].roaming=true;
                    players[1].roaming=true;
                    players[0].tacticTimer=300;
                    players[1].tacticTimer=300;
                          
                }
                else 
                {
                    players[2].stayBack=false;
                    players[3].stayBack=false;
                    players[2].roaming=true;
                    players[3].roaming=true;
                    players[2].tacticTimer=200;
                    players[3].tacticTimer=200;
                    
                }
                
                break;
            case 2:
                if( side == 2 )
                {
                    players[0].roaming=false;
                    players[1].roaming=false;
                    players[0].stayBack=true;
                    players[1].stayBack=true;
                    players[0].tacticTimer=100;
                    players[1].tacticTimer=100;
                    
                          
                }
                else 
                {
                    players[3].roaming=false;
                    players[2].roaming=false;
                    players[3].stayBack=true;
                    players[2].stayBack=true;
                    players[3].tacticTimer=100;
                    players[2].tacticTimer=100;
                }
                break;
        }
    }
    
    public void drawActiveMarker()
    {
        // Only the side-2 pair is marked. The controlled player gets the left 32x16 cell of image
        // 79 and the teammate the right cell, with players[i].y - 1 as the layer value.
        for ( int i = 0; i < 2; ++i )
        {
            if ( i == activePlayer )
            {
               Draw.drawRegion(79, players[i].x - 9, players[i].y + 7,0, 0, 32, 16, 36, (byte) 0, players[i].y - 1 );
            }
            else if ( i == partnerIndex( activePlayer ) )
            {
                Draw.drawRegion( 79,players[i].x - 10, players[i].y + 7, 32, 0, 32, 16, 36, (byte) 0, players[i].y - 1 );
            }
        }

    }

    /**
     * Pairs 0 with 1 and 2 with 3; any other index gives 0.
     */
    public int partnerIndex( int index )
    {
        byte partner = 0;
        switch ( index )
        {
            case 0:
                partner = 1;
                break;
            case 1:
                partner = 0;
                break;
            case 2:
                partner = 3;
                break;
            case 3:
                partner = 2;
                break;

        }

        return partner;
    }

    public void resetPositions( int side )
    {
        // Side 2 uses courtPositions rows 0-3 and otherwise rows 4-7. Position and target are both
        // set so no walk is pending.
        for ( int i = 0; i < 4; ++i )
        {
            players[i].x = Base.courtPositions[i + ( side == 2 ? 0 : 4 )][0];
            players[i].y = Base.courtPositions[i + ( side == 2 ? 0 : 4 )][1];
            players[i].targetX = Base.courtPositions[i + ( side == 2 ? 0 : 4 )][0];
            players[i].targetY = Base.courtPositions[i + ( side == 2 ? 0 : 4 )][1];
            // Same facing rule as reachTarget.
            if ( i == 0 && side == 2 )
            {
                players[i].facingLeft = false;
            }
            else if ( i == 2 && side == 0 )
            {
                players[i].facingLeft = true;
            }
            else
            {
                players[i].facingLeft = ( side == 2 );
            }

            players[i].setAction( (byte) 19 );
        }

    }
    
    public static void initParticles()
    {
        dustPositions = new short[PARTICLE_COUNT][2];
        dustSizes = new byte[PARTICLE_COUNT];

        for ( int i = 0; i < PARTICLE_COUNT; ++i )
        {
            // Start positions fall inside the 176x220 view. Sizes are 1..3 plus particleSpeed, so
            // 9..11 at speed 8.
            dustPositions[i][0] = (short) ( Math.abs( GameMain.random.nextInt() ) % 176 + game.camera.cameraX );
            dustPositions[i][1] = (short) ( Math.abs( GameMain.random.nextInt() ) % 220 + game.camera.cameraY );
            dustSizes[i] = (byte) ( Math.abs( GameMain.random.nextInt() ) % 3 + 1 + particleSpeed );
        }

    }

    public void updateParticles()
    {
        for ( int i = 0; i < PARTICLE_COUNT; ++i )
        {
            // Each streak moves left by its size plus twice particleSpeed, for example 10 + 16 =
            // 26 px a frame. Once past the left edge it returns at the right edge with a random y
            // within courtHeight and a size of 1..3, without the speed bonus.
            dustPositions[i][0] -= dustSizes[i] + particleSpeed * 2;
            if ( dustPositions[i][0] + dustSizes[i] < 0 )
            {
                dustPositions[i][0] = (short) ( 176 + game.camera.cameraX );
                dustPositions[i][1] = (short) ( Math.abs( GameMain.random.nextInt() ) % courtHeight + game.camera.cameraY );
                dustSizes[i] = (byte) ( Math.abs( GameMain.random.nextInt() ) % 3 + 1 );
            }
        }

    }
    
    public void drawBackground( Graphics g, int x, int y)
    {
        // Black-fills the whole view before the streaks.
        g.setColor( 0, 0, 0 );
        g.fillRect( x, y,176,220);
        int shift = this.animTick >> 1;

        for ( int i = 0; i < PARTICLE_COUNT; ++i )
        {
            // Each streak is a blue line of length size - 1 + particleSpeed, overlaid with a white
            // line of about three quarters of that. Length 10 gives 5 + 2 = 7.
            int length = dustSizes[i] - 1 + particleSpeed;
            g.setColor( 0, 128, 255 );
            g.drawLine( dustPositions[i][0], dustPositions[i][1] + shift, dustPositions[i][0] + length, dustPositions[i][1] + shift );
            if ( length > 0 )
            {
                g.setColor( 255,255, 255);
                g.drawLine( dustPositions[i][0], dustPositions[i][1] + shift,dustPositions[i][0] + (length >> 1) + (length >> 2), dustPositions[i][1] + shift);
            }
        }

    }
    
    public void updateMeter()
    {
        // The meter fills only while the controlled player holds the ball, stands (action 19), is
        // outside states 0 and 1, and is in the right half of the view. It gains 2 per frame
        // before x 340 and 4 from there on. A reading of 98 plus 4 becomes 102 and is clamped to
        // 100 next frame.
        if ( players[activePlayer].action == 19 && players[activePlayer].selected
                && state != 0 && state != 1 )
        {
            if ( pressure < 100 )
            {
                if ( players[activePlayer].x >=game.camera.viewWidth / 2 )
                {
                    if ( players[activePlayer].x < 340 )
                    {
                        pressure += meterRate / 2;
                    }
                    else
                    {
                        pressure += meterRate;
                    }
                }
            }
            else
            {
                pressure = 100;
            }
        }
        else if ( pressure > 0 )
        {
            // Otherwise it drains 4 per frame, and a value pushed below 0 is reset to 0 on the
            // following frame.
            pressure -= 4;
        }
        else
        {
            pressure = 0;
        }

    }

    public void drawMeter( int x, int y )
    {
        // Any positive Athlete.fumbleCount forces the meter full.
        if ( Athlete.fumbleCount > 0 )
        {
            pressure = 100;
        }

         Draw.drawRegion( 70, x + 3, y - 10, 0, 0, 51, 12, 36, (byte) 0, 800);
        // a full meter blinks
        if ( pressure < 100 || game.frameCounter % 2 != 0 )
        {
             Draw.drawRegion(70, x + 3, y - 10 - 1, 0, 12, 51 * pressure / 100, 12, 36, (byte) 0, 900);
        }

    }

    public void drawMeterBar( int x, int y, int unused )
    {
         // Draws only the fill layer, at the same place as drawMeter.
         Draw.drawRegion(70, x + 3, y - 10 - 1, 0, 12, 51 * pressure / 100, 12, 36, (byte) 0, 900);
    }

    public void drawPlayerIcon( int x, int y, int itemIndex )
    {
        // The frame comes from source x 0 when at least one item remains and from x 54 when none
        // do.
        Draw.drawRegion( 86, x, y,
            (game.canvas.itemCounts[itemIndex] > 0) ? 0 : 54, 0, 27, 27, 20, (byte) 0, 500);
        // Icons sit five per row in 21x23 cells. Index 7 is column 2, row 1, at source (42, 23).
        Draw.drawRegion(44, x + 3, y + 2, itemIndex % 5 * 21, itemIndex / 5 * 23, 21, 23, 20, (byte) 0, 501);
        drawDigits((byte) 62, game.canvas.itemCounts[itemIndex], x + 18, y + 2, 7, 20, 502);
    }    
    
}
