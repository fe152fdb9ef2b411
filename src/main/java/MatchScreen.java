/*
 * Runs one two-on-two basketball match, with the four Hero slots, scores, shot counters, clock and
 * ball holder kept in static fields. setupMatch must come first: it reads team.dat and
 * property.dat, fills the slots, gives slot 0 the ball and clears every counter. After that,
 * update drives the logic. It calls updatePlayers, which finds the holder, stores an action code
 * in each player's actionData[0] through updatePlayer and setPlayerAction, and runs the matching
 * steering method. update then moves the ball, lets a player catch it and points the camera. paint
 * draws the HUD, players and ball and counts the clock down. When the clock runs out and no ball
 * is in flight, paint switches to phase 3 and opens the result scene; key presses reach the
 * selected home player through onKey.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class MatchScreen extends Actor {
  /**
   * Slot order is fixed: 0 and 1 form side 2 and are the only slots selectedPlayer ever points at,
   * while 2 and 3 form side 0. setupMatch sets teamIndex to the slot number, and several methods
   * index players by teamIndex, so the two must stay equal.
   */
  static Hero[] players = new Hero[4];
  
  static int cursorX = 0;
  
  static int cursorY = 1;
  
  /**
   * Static, so static methods such as loadProperties can pass it to each new Hero; the constructor
   * overwrites the initial value.
   */
  static GameView game = GameView.instance;
  
  static int[][] slotRanges = new int[4][2];
  
  static final byte PHASE_PLAY = 0;
  
  static final byte PHASE_SETUP = 1;
  
  static final byte PHASE_FREE_KICK = 2;
  
  static final byte PHASE_GOAL_KICK = 3;
  
  static final byte SIDE_RIGHT = 2;
  
  static int selectedPlayer;
  
  /**
   * Phase 0 sends every player to formation, and phase 1 follows once all have arrived, with
   * updatePlayer assigning no new actions. Phase 2 lets the AI react to who holds the ball, and
   * phase 3 is the finished match. The clock runs only outside phases 0 and 1.
   */
  static byte phase;
  
  /**
   * Side that takes the kick-off. Side 2 makes slot 0 the taker and side 0 makes slot 2 the taker;
   * the value also picks which half of Actor.startPositions runToFormation uses.
   */
  static byte attackSide = 0;
  
  /**
   * Slot of the ball holder, or -1 when the ball is loose. Each updatePlayers call recomputes it
   * and first copies the old value to prevBallOwner so a change of holder can be spotted.
   */
  static byte ballOwner;
  
  static byte prevBallOwner;
  
  static byte lastKicker;
  
  static byte lastTackler;
  
  /**
   * Row 0 is the hoop at x 30 and row 1 the hoop at x 410, both at y 165; rollShotChance looks
   * only at the x distance.
   */
  static short[][] hoopPositions = new short[][] { { 30, 165 }, { 410, 165 } };
  
  /**
   * Zone 0 is x up to 163 and zone 1 is x from 285; the strip between belongs to neither zone.
   */
  static final short[] zoneLines = new short[] { 163, 285 };
  
  /**
   * The table length is the range pickUniqueRandom draws from for both tables, so both must keep
   * the same number of spots.
   */
  static short[][] leftShotSpots = new short[][] { 
      { 51, 128 }, { 88, 162 }, { 51, 192 }, { 114, 121 }, { 85, 233 }, { 152, 155 }, { 119, 205 } };
  
  static short[][] rightShotSpots = new short[][] { 
      { 395, 128 }, { 360, 162 }, { 395, 192 }, { 334, 121 }, { 363, 233 }, { 296, 155 }, { 330, 205 } };
  
  /**
   * One row per team read from team.dat, three bytes each; setupMatch takes the first two as
   * property.dat record positions of that team's players.
   */
  static byte[][] teamData;
  
  static String[] teamNames;
  
  boolean wasPaused;
  
  /**
   * Targets for action 10, chosen by slot parity: even slots use row 0 and odd slots row 1.
   */
  short[][] formationPositions = new short[][] { { 320, 110 }, { 390, 110 } };
  
  /**
   * Codes stored in Hero.actionData[0]; updatePlayers maps each code to the steering method it
   * runs on every tick.
   */
  public static final byte ACTION_IDLE = 0;
  
  public static final byte ACTION_MOVE = 1;
  
  public static final byte ACTION_KICK = 2;
  
  public static final byte ACTION_PASS = 3;
  
  public static final byte ACTION_SHOOT = 4;
  
  public static final byte ACTION_TACKLE = 5;
  
  public static final byte ACTION_DIVE = 6;
  
  public static final byte ACTION_WAIT = 7;
  
  public static final byte ACTION_RECEIVE = 8;
  
  public static final byte ACTION_CELEBRATE = 9;
  
  public static final byte ACTION_GUARD = 10;
  
  public static final byte POS_GK = 0;
  
  public static final byte POS_DEF = 1;
  
  public static final byte POS_MID = 2;
  
  public static final byte POS_FWD = 3;
  
  public static final byte POS_SUB = 4;
  
  /**
   * Holds one spot pick per slot, indexed by teamIndex. -1 frees an entry, and updatePlayers
   * writes -1 to all six whenever the ball changes hands.
   */
  static byte[] usedSpots = new byte[6];
  
  /**
   * Counts painted frames. drawClock shows time / 10 as seconds, so setupMatch's 2400 reads 4:00
   * and each shown second lasts ten frames.
   */
  static int timeLeft = 600;
  
  static int homeScore = 0;
  
  static int awayScore = 0;
  
  static int homeTwoPointShots = 0;
  
  static int awayTwoPointShots = 0;
  
  static int homeCleanTwos = 0;
  
  static int awayCleanTwos = 0;
  
  static int homeThreePointShots = 0;
  
  static int awayThreePointShots = 0;
  
  static int homeCleanThrees = 0;
  
  static int awayCleanThrees = 0;
  
  static int homeBouncedBaskets = 0;
  
  static int awayBouncedBaskets = 0;
  
  static int homeHitsTaken = 0;
  
  static int awayHitsTaken = 0;
  
  static int homeSpecialMoves = 0;
  
  static int awaySpecialMoves = 0;
  
  static int leftDunks;
  
  static int rightDunks;
  
  boolean matchOver;
  
  /**
   * Streak background drawn while some player is in a state above 29 (see findActivePlayer); one
   * x,y pair per streak, in world coordinates around the camera view.
   */
  public static short[][] starPositions;
  
  public static byte[] starSpeeds;
  
  public static final int STAR_COUNT = 20;
  
  /**
   * Added once to each streak's starting speed and added again, doubled, to every scroll step.
   */
  public static int starBaseSpeed = 8;
  
  int starAreaHeight = 160;
  
  int scrollOffset = 0;
  
  /**
   * Ranges 0 to 100; updatePowerMeter fills it and drawPowerBar shows it.
   */
  int powerMeter;
  
  /**
   * Gain per frame from x 340 on; from mid-court up to x 340 half of it applies.
   */
  byte powerStep = 4;
  
  /**
   * Fills every slot with a placeholder Hero on side 2 so the arrays can be used before setupMatch
   * runs; loadProperties later replaces the slots whose members it finds.
   */
  public MatchScreen(GameView gameView) {
    game = gameView;
    for (int i = 0; i < players.length; i++) {
      players[i] = new Hero(game, 0, "kbz" + i, 50, 10, 25, 4, 10, 10, i, i, i, i, 0, 0, 30);
      players[i].playerIndex = 2;
    } 
  }
  
  /**
   * Only stores the two team numbers.
   */
  public void setTeams(int homeTeam, int awayTeam) {
    cursorX = homeTeam;
    cursorY = awayTeam;
  }
  
  /**
   * loadTeams must fill teamData before the member ids are copied out of it. Without singleTeam,
   * home 1 and away 4 give teamData[1][0], teamData[1][1], teamData[4][0] and teamData[4][1] for
   * slots 0 to 3. With singleTeam, only the away team's first two members are loaded, and they
   * land in slots 2 and 3.
   */
  public void setupMatch(int homeTeam, int awayTeam, boolean singleTeam) {
    this.powerMeter = 0;
    this.matchOver = false;
    this.stateTimer = 0;
    timeLeft = 2400;
    loadTeams();
    byte[] memberIds = null;
    if (singleTeam) {
      memberIds = new byte[2];
      for (int k = 0; k < memberIds.length; k++)
        memberIds[k] = teamData[awayTeam][k]; 
    } else {
      memberIds = new byte[4];
      int k;
      for (k = 0; k < 2; k++)
        memberIds[k] = teamData[homeTeam][k]; 
      for (k = 2; k < 4; k++)
        memberIds[k] = teamData[awayTeam][k - 2]; 
    } 
    // Must run before the side/slot loops below, because it replaces Hero objects in players
    // and those loops set up the new ones.
    loadProperties(memberIds, singleTeam);
    int i;
    // Slots 0 and 1 are side 2 and slots 2 and 3 are side 0. Each player's partner is the slot two
    // away, on the opposite side. Slots 0 and 1 may keep the last match's heroes, so their action
    // starts again too.
    for (i = 0; i < 2; i++) {
      players[i].actionData[0] = 0;
      players[i].playerIndex = 2;
      players[i].teamIndex = i;
      players[i].partner = i + 2;
      players[i].state = 19;
      players[i].wallHits = 19;
      players[i].stateTimer = 0;
      players[i].setState((byte)19);
      players[i].frozen = false;
    } 
    for (i = 2; i < 4; i++) {
      players[i].playerIndex = 0;
      players[i].teamIndex = i;
      players[i].partner = i - 2;
      players[i].state = 19;
      players[i].wallHits = 19;
      players[i].stateTimer = 0;
      players[i].setState((byte)19);
      players[i].frozen = false;
    } 
    // Slot 0 starts as holder while the ball is inactive in state 4, the same pair of values
    // catchBall writes on a catch; attackSide 2 matches this by making slot 0 the kick-off taker.
    players[0].hasBall = true;
    players[1].hasBall = false;
    players[2].hasBall = false;
    players[3].hasBall = false;
    game.ball.active = false;
    game.ball.setState((byte)4);
    ballOwner = -1;
    selectedPlayer = 0;
    attackSide = 2;
    setPhase((byte)0);
    initStars();
    // A failed image load is ignored, so images 56 and 57 keep whatever they held before.
    try {
      Draw.images[56] = Draw.loadImage((byte)40, (byte)homeTeam);
      Draw.images[57] = Draw.loadImage((byte)40, (byte)awayTeam);
    } catch (Exception exception) {}
    homeScore = 0;
    awayScore = 0;
    homeTwoPointShots = 0;
    awayTwoPointShots = 0;
    homeCleanTwos = 0;
    awayCleanTwos = 0;
    homeThreePointShots = 0;
    awayThreePointShots = 0;
    homeCleanThrees = 0;
    awayCleanThrees = 0;
    homeBouncedBaskets = 0;
    awayBouncedBaskets = 0;
    homeHitsTaken = 0;
    awayHitsTaken = 0;
    homeSpecialMoves = 0;
    awaySpecialMoves = 0;
  }
  
  /**
   * Gives the kick-off to the other side from the one passed in (side 2 hands it to side 0). It
   * restarts phase 0 and sends every player whose action is not 8 back to formation.
   */
  public void setSide(int side) {
    attackSide = (side == 2) ? (byte)0 : (byte)2;
    setPhase((byte)0);
    for (int i = 0; i < players.length; i++)
      updatePlayer(players[i]); 
  }
  
  public static void clearStatics() {}
  
  public static void clearCounters() {}
  
  /**
   * A frozen player keeps its current action. Phase 0 assigns action 7 unless the player already
   * arrived (8), phase 2 picks from classifyPlayer, and phases 1 and 3 assign nothing.
   */
  public void updatePlayer(Hero player) {
    if (player.frozen)
      return; 
    switch (phase) {
      case 0:
        if (player.actionData[0] != 8)
          setPlayerAction(player, 7); 
        break;
      case 2:
        // Loose ball → chase it, opponent holds → defendZone, same side holds → attackZone,
        // partner holds → face the partner, own ball → move to a free shot spot.
        switch (classifyPlayer(player)) {
          case 0:
            setPlayerAction(player, 0);
            break;
          case 1:
            setPlayerAction(player, 6);
            break;
          case 2:
            setPlayerAction(player, 2);
            break;
          case 3:
            setPlayerAction(player, 3);
            break;
          case 4:
            setPlayerAction(player, 1);
            break;
        } 
        break;
    } 
  }
  
  /**
   * Clamps the chance to 0..99, so 0 or less never succeeds and 99 or more succeeds on 99 of the
   * 100 possible draws. The unsigned shift keeps the random value non-negative before the modulo.
   */
  public static boolean rollPercent(int percent) {
    if (percent > 99)
      percent = 99; 
    if (percent < 1)
      percent = 0; 
    return ((GameView.random.nextInt() >>> 1) % 100 < percent);
  }
  
  public boolean rollShotChance(int x, int side) {
    // Side 2 measures from the hoop at x 410, any other side from x 30. Within 190 px the chance
    // is 10%, otherwise 1%.
    return (Math.abs(x - hoopPositions[(side == 2) ? 1 : 0][0]) < 190) ? rollPercent(10) : rollPercent(1);
  }
  
  /**
   * True only when every slot's action is 8, which reachTarget sets on arrival at the formation
   * spot; updatePlayers uses it to leave phase 0.
   */
  public boolean allPlayersIdle() {
    for (int i = 0; i < players.length; i++) {
      if (players[i].actionData[0] != 8)
        return false; 
    } 
    return true;
  }
  
  public void updatePlayers() {
    prevBallOwner = ballOwner;
    ballOwner = -1;
    int i;
    // The loop has no break, so if several flags are set the highest slot wins. In phase 3 a
    // holder counts only while its stateTimer is at most 1.
    for (i = 0; i < players.length; i++) {
      if ((phase != 3 || players[i].stateTimer <= 1) && players[i].hasBall)
        ballOwner = (byte)i; 
    } 
    // switch control to the teammate when the selected player has run off screen without the ball
    if (!Draw.isVisible(players[selectedPlayer].posX - 10, players[selectedPlayer].posY, players[selectedPlayer].boxWidth + 20, players[selectedPlayer].boxHeight, 36) && 
      !players[selectedPlayer].hasBall) {
      if (selectedPlayer == 0 && 
        Draw.isVisible(players[1].posX, players[1].posY, players[1].boxWidth, players[1].boxHeight, 36)) {
        selectedPlayer = 1;
      } else if (selectedPlayer == 1 && 
        Draw.isVisible(players[0].posX, players[0].posY, players[0].boxWidth, players[0].boxHeight, 36)) {
        selectedPlayer = 0;
      } 
    } 
    if (allPlayersIdle() && phase == 0)
      setPhase((byte)1); 
    for (i = 0; i < players.length; i++) {
      // When the holder changes, spot picks are released and every player gets a new action. Slots
      // 2 and 3 are reassigned only while the banner is not done.
      if (ballOwner != prevBallOwner) {
        for (int k = 0; k < usedSpots.length; k++)
          usedSpots[k] = -1; 
        if (i < 2) {
          updatePlayer(players[i]);
        } else if (!game.bannerDone) {
          updatePlayer(players[i]);
        } 
      } 
      // AI steering runs only while no player is in a state above 29, and only for players in
      // state 19 or 20. Outside phase 0 the selected player is left to the keys.
      if (findActivePlayer() == -1 && (selectedPlayer != i || phase == 0) && 
        (players[i].state == 19 || players[i].state == 20)) {
        switch (players[i].actionData[0]) {
          case 0:
            goToBall(players[i]);
            break;
          case 1:
            goToSpot(players[i], players[i].actionData[1], players[i].actionData[2]);
            break;
          case 2:
            attackZone(players[i]);
            break;
          case 3:
            faceTowards(players[i], players[players[i].partner]);
            break;
          case 4:
            waitTick(players[i]);
            break;
          case 5:
            fireIfIdle(players[i]);
            break;
          case 6:
            defendZone(players[i]);
            break;
          case 7:
            runToFormation(players[i]);
            break;
          case 8:
            passIfHolding(players[i]);
            break;
          case 9:
            chaseNearestPlayer(players[i]);
            break;
          case 10:
            moveTowards(players[i], formationPositions[i % 2][0], formationPositions[i % 2][1]);
            break;
        } 
      } 
      // While findActivePlayer returns a slot, only the Hero whose teamIndex equals that slot
      // updates, so all others stand still.
      if (players[i].teamIndex == findActivePlayer() || findActivePlayer() == -1)
        players[i].update(); 
    } 
  }
  
  /**
   * Only action 1 stores extra data (a target spot in actionData[1] and [2]), and so does action 4
   * (a countdown in actionData[1]); every other code stores just itself. A playerIndex other than
   * 0 or 2 leaves the spot target at 0,0.
   */
  public void setPlayerAction(Hero player, int action) {
    short targetX = 0, targetY = 0, spot = 0;
    switch (action) {
      case 0:
        player.actionData[0] = (short)action;
        break;
      case 1:
        // The spot is unique among current picks. Left and right tables are mirror images across
        // the pitch.
        spot = pickUniqueRandom(player.teamIndex, leftShotSpots.length);
        switch (player.playerIndex) {
          case 0:
            targetX = leftShotSpots[spot][0];
            targetY = leftShotSpots[spot][1];
            break;
          case 2:
            targetX = rightShotSpots[spot][0];
            targetY = rightShotSpots[spot][1];
            break;
        } 
        player.actionData[0] = (short)action;
        player.actionData[1] = targetX;
        player.actionData[2] = targetY;
        break;
      case 3:
      case 2:
      case 6:
      case 9:
        player.actionData[0] = (short)action;
        break;
      case 5:
        player.actionData[0] = (short)action;
        break;
      case 4:
        player.actionData[0] = (short)action;
        // stateDuration becomes the countdown that waitTick uses.
        player.actionData[1] = player.stateDuration;
        break;
      case 7:
      case 8:
        player.actionData[0] = (short)action;
        break;
      case 10:
        player.actionData[0] = (short)action;
        break;
    } 
  }
  
  /**
   * Start positions hold four rows per kick-off side, indexed by slot: rows 0 to 3 when side 2
   * kicks off, rows 4 to 7 otherwise.
   */
  public void runToFormation(Hero player) {
    byte offset = 0;
    if (attackSide == 2) {
      offset = 0;
    } else {
      offset = 4;
    } 
    // the kick-off taker goes for the ball, everyone else returns to the start position
    if (((player.teamIndex == 0 && attackSide == 2) || (player.teamIndex == 2 && attackSide == 0)) && !player.hasBall) {
      goToBall(player);
    } else {
      reachTarget(player, Actor.startPositions[player.teamIndex + offset][0], Actor.startPositions[player.teamIndex + offset][1]);
    }  
  }
  
  /**
   * Arrival means the player's box overlaps a box of the same size placed at the target. On
   * arrival the player stops in state 19 and turns: slot 0 faces right when side 2 kicks off, slot
   * 2 faces left when side 0 does, and everyone else faces left exactly when attackSide is 2. It
   * then takes action 8, which allPlayersIdle waits for.
   */
  public void reachTarget(Hero player, int targetX, int targetY) {
    if (Draw.boxesOverlap(player.posX, player.posY, player.boxWidth, player.boxHeight, targetX, targetY, player.boxWidth, player.boxHeight)) {
      player.setState((byte)19);
      if (player.teamIndex == 0 && attackSide == 2) {
        players[player.teamIndex].facingLeft = false;
      } else if (player.teamIndex == 2 && attackSide == 0) {
        players[player.teamIndex].facingLeft = true;
      } else {
        players[player.teamIndex].facingLeft = (attackSide == 2);
      } 
      setPlayerAction(player, 8);
    } else {
      steerToward(player, targetX, targetY, player.boxWidth, player.boxHeight);
    } 
  }
  
  /**
   * 49 is the MIDP key code of the 1 key, so a holder acts as if 1 were pressed; a non-holder does
   * nothing.
   */
  public void passIfHolding(Hero player) {
    if (player.hasBall)
      player.onKey(49); 
  }
  
  /**
   * 53 is the MIDP key code of the 5 key; it is sent only from state 19.
   */
  public void fireIfIdle(Hero player) {
    if (player.state == 19)
      player.onKey(53); 
  }
  
  /**
   * Each call forces state 19 and counts actionData[1] down. For example, stateDuration 25 takes
   * 25 calls before updatePlayer picks a new action, and a stored value of 0 or less ends on the
   * first call.
   */
  public void waitTick(Hero player) {
    if (player.state != 19)
      player.setState((byte)19); 
    if (--player.actionData[1] <= 0)
      updatePlayer(player); 
  }
  
  /**
   * Centres subtract half the box height from posY, so posY is treated as the bottom of the box.
   * When the target is under 40 px away in x and less than one box height away in y, the player
   * turns to it and presses 5, but only once already in state 19; otherwise that call just sets
   * state 19.
   */
  public static void faceTowards(Hero player, Hero target) {
    int centerX = player.posX + player.boxWidth / 2;
    int centerY = player.posY - player.boxHeight / 2;
    int targetCenterX = target.posX + target.boxWidth / 2;
    int targetCenterY = target.posY - target.boxHeight / 2;
    if (Math.abs(centerX - targetCenterX) < 40 && 
      Math.abs(centerY - targetCenterY) < player.boxHeight) {
      if (centerX < targetCenterX) {
        player.setDirection((byte)3);
      } else {
        player.setDirection((byte)2);
      } 
      if (player.state != 19) {
        player.setState((byte)19);
      } else {
        player.onKey(53);
      } 
    } else {
      // Otherwise it aims at most 35 px beside the target on the near side, flipping sides if that
      // would leave 26..400. For example, centres 300 and 200 with target.posX 190 give destX 225.
      int gap = Math.min(Math.abs(centerX - targetCenterX), 35);
      int destX = target.posX + ((targetCenterX < centerX) ? gap : -gap);
      if (destX < 26) {
        destX = target.posX + gap;
      } else if (destX > 400) {
        destX = target.posX - gap;
      } 
      steerToward(player, destX, target.posY, target.boxWidth, target.boxHeight);
    } 
  }
  
  /**
   * Searches only the other side's slots (2 and 3 for side 2, 0 and 1 otherwise) by x plus y
   * distance and faces the closest one.
   */
  public void chaseNearestPlayer(Hero player) {
    int nearest = -1;
    int bestDistance = 2000;
    for (int i = 0; i < players.length; i++) {
      if ((player.playerIndex == 2) ? (i >= 2) : (i < 2)) {
        int distance = Math.abs(players[i].posX - player.posX) + Math.abs(players[i].posY - player.posY);
        if (distance < bestDistance) {
          bestDistance = distance;
          nearest = i;
        } 
      } 
    } 
    faceTowards(player, players[nearest]);
  }
  
  /**
   * Any zone other than 0 or 1 never matches.
   */
  public boolean isInZone(Hero player, int zone) {
    switch (zone) {
      case 0:
        return (player.posX <= zoneLines[0]);
      case 1:
        return (player.posX >= zoneLines[1]);
    } 
    return false;
  }
  
  /**
   * Candidates are the other side's players that have no actionLock left and stand in the given
   * zone. At most two qualify, which fits the array. The nearest by x plus y distance wins, ties
   * go to the lower slot, and -1 means no candidate.
   */
  public int findOpenOpponent(Hero player, int zone) {
    byte[] candidates = new byte[2];
    byte count = 0;
    for (int i = 0; i < players.length; i++) {
      if (((player.playerIndex == 2) ? (i >= 2) : (i < 2)) && 
        players[i].actionLock <= 0 && 
        isInZone(players[i], zone))
        candidates[count++] = (byte)i; 
    } 
    byte nearest = -1;
    if (count > 0) {
      int bestDistance = 2000;
      for (int k = 0; k < count; k++) {
        int distance = Math.abs(players[candidates[k]].posX - player.posX) + Math.abs(players[candidates[k]].posY - player.posY);
        if (distance < bestDistance) {
          bestDistance = distance;
          nearest = candidates[k];
        } 
      } 
      return nearest;
    } 
    return nearest;
  }
  
  /**
   * Outside the zone the player steers toward the zone's boundary line at its own height. Inside,
   * it faces the nearest free opponent there, or stands in state 19 if there is none.
   */
  public void attackZone(Hero player) {
    // Side 2 attacks zone 1 and defends zone 0.
    int zone = (player.playerIndex == 2) ? 1 : 0;
    if (isInZone(player, zone)) {
      byte target = (byte)findOpenOpponent(player, zone);
      if (target == -1) {
        player.setState((byte)19);
      } else {
        faceTowards(player, players[target]);
      } 
    } else {
      steerToward(player, zoneLines[zone], player.posY, player.boxWidth, player.boxHeight);
    } 
  }
  
  /**
   * Same as attackZone with the zones swapped, so side 2 guards zone 0 and the other side guards
   * zone 1.
   */
  public void defendZone(Hero player) {
    int zone = (player.playerIndex == 2) ? 0 : 1;
    if (isInZone(player, zone)) {
      byte target = (byte)findOpenOpponent(player, zone);
      if (target == -1) {
        player.setState((byte)19);
      } else {
        faceTowards(player, players[target]);
      } 
    } else {
      steerToward(player, zoneLines[zone], player.posY, player.boxWidth, player.boxHeight);
    } 
  }
  
  /**
   * On arrival, a holder switches to firing (5) and others wait out stateDuration ticks (4).
   */
  public void goToSpot(Hero player, int targetX, int targetY) {
    if (Draw.boxesOverlap(player.posX, player.posY, player.boxWidth, player.boxHeight, targetX, targetY, player.boxWidth, player.boxHeight)) {
      player.setState((byte)19);
      if (player.hasBall) {
        setPlayerAction(player, 5);
      } else {
        setPlayerAction(player, 4);
      } 
    } else {
      steerToward(player, targetX, targetY, player.boxWidth, player.boxHeight);
    } 
  }
  
  public void moveTowards(Hero player, int targetX, int targetY) {
    // actionLock 100 keeps this player out of findOpenOpponent and findFreeDefender.
    player.actionLock = 100;
    if (player.hasBall) {
      // drop the ball with a random bounce
      player.hasBall = false;
      game.ball.posX = player.posX;
      game.ball.posY = player.posY;
      game.ball.targetY = player.posY;
      // stepX lands in -5..4, and stepY and velocityY share a value in -4..3.
      game.ball.stepX = Math.abs(GameView.random.nextInt()) % 10 - 5;
      game.ball.velocityY = game.ball.stepY = Math.abs(GameView.random.nextInt()) % 8 - 4;
      game.ball.active = true;
      game.ball.setState((byte)5);
    } 
    if (Draw.boxesOverlap(player.posX, player.posY, player.boxWidth, player.boxHeight, targetX, targetY, player.boxWidth, player.boxHeight)) {
      // On arrival the player takes state -4, and updatePlayer then picks the next action from the
      // current phase.
      player.setState((byte)-4);
      updatePlayer(player);
    } else {
      steerToward(player, targetX, targetY, player.boxWidth, player.boxHeight);
    } 
  }
  
  /**
   * Checks the other side's two slots (2 and 3 for a side-2 player) for one with no actionLock
   * whose box overlaps a zone around the ball's ground spot. The zone is 20 px wider on each side,
   * shifted 10 px in y and 20 px taller. Returns the first such slot, or -1.
   */
  public byte findFreeDefender(Hero player) {
    int first = (player.playerIndex == 2) ? 2 : 0;
    for (int i = first; i < first + 2; i++) {
      if (players[i].actionLock <= 0 && 
        Draw.boxesOverlap(players[i].posX, players[i].posY, players[i].boxWidth, players[i].boxHeight, game.ball.posX - 20, game.ball.targetY + 10, game.ball.width + 40, game.ball.height + 20))
        return (byte)i; 
    } 
    return -1;
  }
  
  /**
   * If an opponent stands at the ball, the player faces that opponent instead of the ball.
   * Otherwise a kind-0 player near the ball while it is 31 to 49 px above its ground spot enters
   * state 24. A player already overlapping the ball stops and gets a new action, and anyone else
   * steers to the ball's ground spot.
   */
  public void goToBall(Hero player) {
    byte defender = findFreeDefender(player);
    if (defender == -1) {
      if (Draw.boxesOverlap(player.posX, player.posY, player.boxWidth, player.boxHeight, game.ball.posX - 5, game.ball.targetY + 3, game.ball.width + 10, game.ball.height + 6) && player.kind == 0 && 
        game.ball.targetY - game.ball.posY > 30 && game.ball.targetY - game.ball.posY < 50) {
        player.setState((byte)24);
      } else if (Draw.boxesOverlap(player.posX, player.posY, player.boxWidth, player.boxHeight, game.ball.posX, game.ball.targetY, game.ball.width, game.ball.height)) {
        player.setState((byte)19);
        updatePlayer(player);
      } else {
        steerToward(player, game.ball.posX, game.ball.targetY, game.ball.width, game.ball.height);
      } 
    } else {
      faceTowards(player, players[defender]);
    } 
  }
  
  /**
   * Sets the walking state 20 and turns along whichever axis has the larger centre gap: 3 when the
   * target is to the right, 2 to the left, 1 for a larger y and 0 for a smaller y. Equal gaps
   * choose the y axis; for example, gaps of dx 30 and dy 10 give 3 or 2.
   */
  public static void steerToward(Hero player, int targetX, int targetY, int targetW, int targetH) {
    int centerX = player.posX + player.boxWidth / 2;
    int centerY = player.posY - player.boxHeight / 2;
    int targetCenterX = targetX + targetW / 2;
    int targetCenterY = targetY - targetH / 2;
    if (player.state != 20)
      player.setState((byte)20); 
    if (Math.abs(centerX - targetCenterX) > Math.abs(centerY - targetCenterY)) {
      if (centerX < targetCenterX) {
        player.setDirection((byte)3);
      } else {
        player.setDirection((byte)2);
      } 
    } else if (centerY < targetCenterY) {
      player.setDirection((byte)1);
    } else {
      player.setDirection((byte)0);
    } 
  }
  
  // 0: ball is loose, 1: opponent holds it, 2: same side, 3: partner, 4: this player
  public static byte classifyPlayer(Hero player) {
    // The first holder found decides. The partner test comes before the own-slot and side tests,
    // so a partner holding the ball gives 3 whatever side the partner is on.
    for (int i = 0; i < players.length; i++) {
      if (players[i].hasBall)
        if (players[i].teamIndex == player.partner) {
          return 3;
        } else if (players[i].teamIndex == player.teamIndex) {
          return 4;
        } else {
          return (players[i].playerIndex == player.playerIndex) ? (byte)2 : (byte)1;
        }  
    } 
    return 0;
  }
  
  /**
   * Loops until the value is not held in usedSpots. With six entries and seven spots, at least one
   * value stays free, so the loop ends. usedSpots starts as all zeros, so value 0 counts as taken
   * until updatePlayers first resets it to -1.
   */
  public static byte pickUniqueRandom(int slot, int count) {
    int pick;
    do {
      pick = (GameView.random.nextInt() >>> 1) % count;
    } while (isUsed(pick));
    usedSpots[slot] = (byte)pick;
    return (byte)pick;
  }
  
  private static boolean isUsed(int value) {
    for (int i = 0; i < usedSpots.length; i++) {
      if (usedSpots[i] == value)
        return true; 
    } 
    return false;
  }
  
  /**
   * Example: side 0 with 3 points and 4 ticks adds 3 to awayScore and one to awayCleanThrees,
   * while the same shot at 12 ticks adds only the points.
   */
  public void recordEvent(int side, int points, int ticks) {
    // Side 2 scores for home. Only events under 10 ticks are counted: 2 points as clean twos,
    // anything else as clean threes.
    if (side == 2) {
      homeScore += points;
      if (ticks < 10)
        if (points == 2) {
          homeCleanTwos++;
        } else {
          homeCleanThrees++;
        }  
    } else {
      awayScore += points;
      if (ticks < 10)
        if (points == 2) {
          awayCleanTwos++;
        } else {
          awayCleanThrees++;
        }  
    } 
  }
  
  /**
   * Draws a 37 by 17 frame as three nested filled rectangles, each inset 1 px, then the number
   * from digit strip 31 starting at x + 14.
   */
  public static void drawScoreDigits(int x, int y, int score) {
    Draw.drawShape((byte)1, x, y, 37, 17, true, 20, 0, 500);
    Draw.drawShape((byte)1, x + 1, y + 1, 35, 15, true, 20, 7254271, 500);
    Draw.drawShape((byte)1, x + 2, y + 2, 33, 13, true, 20, 0, 500);
    drawDigits((byte)31, score, x + 14, y + 4, 7, 17, 600);
  }
  
  /**
   * Minutes come from time / 10 / 60 and seconds from time / 10 % 60, which are always shown as
   * two digits. For example, 2400 gives 4 and 00, and 95 gives 0 and 09, with a 0 at x + 20 and a
   * 9 at x + 28.
   */
  public static void drawClock(int x, int y, int time) {
    Draw.drawImage(51, x, y, 17, (byte)0, 500);
    y += 3;
    x -= 20;
    drawDigits((byte)30, time / 10 / 60, x + 9, y, 6, 20, 600);
    drawDigits((byte)30, -99999, x + 16, y - 1, 6, 20, 600);
    if (time / 10 % 60 == 0) {
      drawDigits((byte)30, 0, x + 20, y, 6, 20, 600);
      drawDigits((byte)30, 0, x + 28, y, 6, 20, 600);
    } else if (time / 10 % 60 < 10) {
      drawDigits((byte)30, 0, x + 20, y, 6, 20, 600);
      drawDigits((byte)30, time / 10 % 60, x + 28, y, 6, 20, 600);
    } else {
      drawDigits((byte)30, time / 10 % 60, x + 20, y, 6, 20, 600);
    } 
  }
  
  // -99999 draws the separator glyph that follows the ten digits in the strip
  public static void drawDigits(byte image, int value, int x, int y, int digitWidth, int anchor, int layer) {
    if (value == -99999) {
      Draw.drawRegion(image, x, y, digitWidth * 10, 0, digitWidth, 9, anchor, (byte)0, layer);
      return;
    } 
    // Splits the value into digits lowest first, then draws them highest first, 7 px apart, each
    // cut from the strip at digit * digitWidth. For example, 47 gives digits 7 and 4 and draws 4
    // at x and 7 at x + 7. Zero still draws one digit because of the do-while.
    int count = 0;
    short digitHeight = 9;
    byte spacing = 7;
    int[] digits = new int[10];
    do {
      digits[count] = value % 10;
      value /= 10;
      count++;
    } while (value > 0);
    for (int i = 0; i < count; i++)
      Draw.drawRegion(image, x + i * spacing, y, digits[count - 1 - i] * digitWidth, 0, digitWidth, digitHeight, 20, (byte)0, layer); 
  }
  
  /**
   * Returns the first slot in a state above 29. If that slot is in state 30 or 41 with stateTimer
   * past 6, it returns -1 without checking later slots.
   */
  public int findActivePlayer() {
    for (int i = 0; i < players.length; i++) {
      if (players[i].state > 29) {
        if (players[i].state == 30 && players[i].stateTimer > 6)
          return -1; 
        if (players[i].state == 41 && players[i].stateTimer > 6)
          return -1; 
        return i;
      } 
    } 
    return -1;
  }
  
  /**
   * In phase 3 only the players update; ball motion, catching, camera, banner, collisions and
   * timers all stop. catchBall runs after updateMotion, so a catch tests the ball's position from
   * this frame.
   */
  public void update() {
    updatePlayers();
    if (phase == 3)
      return; 
    updatePowerMeter();
    game.ball.updateMotion();
    catchBall();
    if (ballOwner == -1) {
      if (game.ball.state == 2) {
        game.camera.followPoint(game.ball.posX, game.ball.targetY);
      } else {
        game.camera.followPoint(game.ball.posX, game.ball.posY);
      } 
    } else {
      // With an owner, the camera follows the holder. A loose ball is followed at its ground spot
      // while in state 2, otherwise at its drawn height.
      game.camera.followPoint(players[ballOwner].posX, players[ballOwner].posY);
    } 
    game.updateBanner();
    game.checkCollisions();
    game.updateTimers();
  }
  
  public void paint(Graphics graphics) {
    // The match clock is counted down here in paint, once per painted frame, not in update.
    switch (phase) {
      case 3:
        drawClock(Camera.viewX + 64, Camera.viewY + 2, timeLeft);
        drawScoreDigits(Camera.viewX + 64 - 63, Camera.viewY + 2, homeScore);
        drawScoreDigits(Camera.viewX + 64 + 28, Camera.viewY + 2, awayScore);
        game.camera.redraw();
        // In a campaign or versus match the result dialog opens exactly 50 frames into phase 3; the
        // sparring match waits for its keys. A home win marks the first inactive entry of teamUnlocked.
        if (++this.stateTimer == 50 && GameView.phase == 0) {
          if (homeScore > awayScore) {
            for (int i = 0; i < game.session.teamUnlocked.length; i++) {
              if (game.session.teamUnlocked[i] == 0) {
                game.session.teamUnlocked[i] = 1;
                break;
              } 
            } 
            game.session.initDialog(24);
            BasketballCanvas.setScene((byte)10);
          } else {
            game.session.initDialog(23);
            BasketballCanvas.setScene((byte)10);
          } 
        } 
        break;
      default:
        // On each frame with time left: count down outside phases 0 and 1, draw the HUD and
        // players, then draw either the court or, while a player is in a state above 29, the
        // streak background with the hoops.
        if (timeLeft > 0) {
          if (phase != 0 && phase != 1)
            timeLeft--; 
          drawClock(Camera.viewX + 64, Camera.viewY + 2, timeLeft);
          drawScoreDigits(Camera.viewX + 64 - 63, Camera.viewY + 2, homeScore);
          drawScoreDigits(Camera.viewX + 64 + 28 - 1, Camera.viewY + 2, awayScore);
          int i;
          for (i = 0; i < players.length; i++)
            players[i].draw(); 
          if (findActivePlayer() == -1) {
            game.camera.redraw();
          } else {
            scrollStars();
            drawStars(graphics, Camera.viewX, Camera.viewY);
            game.camera.drawHoops(-10, 103 + 83);
          } 
          game.ball.updateState();
          for (i = 0; i < 3; i++)
            (game.projectiles[i]).updateState(); 
          drawSelectionMarkers();
        } else {
          // Time is up; frozen players get no new actions from updatePlayer.
          int i;
          for (i = 0; i < players.length; i++)
            players[i].frozen = true; 
          // let a ball already in flight finish before ending the match; the clock stays at 0:00
          if (game.ball.state != 19 && game.ball.active) {
            drawClock(Camera.viewX + 64, Camera.viewY + 2, timeLeft);
            drawScoreDigits(Camera.viewX + 64 - 63, Camera.viewY + 2, homeScore);
            drawScoreDigits(Camera.viewX + 64 + 28, Camera.viewY + 2, awayScore);
            for (i = 0; i < players.length; i++)
              players[i].draw(); 
            if (findActivePlayer() == -1) {
              game.camera.redraw();
            } else {
              scrollStars();
              drawStars(graphics, Camera.viewX, Camera.viewY);
              game.camera.drawHoops(-10, 103 + 83);
            } 
            game.ball.updateState();
            for (i = 0; i < 3; i++)
              (game.projectiles[i]).updateState(); 
            drawSelectionMarkers();
          } else {
            setPhase((byte)3);
            // A draw counts as a home loss. Slots 0 and 1 are side 2, so both branches give state
            // 14 to the winning pair and 13 to the other. A loss also resets teamUnlocked to its
            // first entry.
            if (homeScore <= awayScore) {
              for (i = 0; i < players.length; i++) {
                if (players[i].playerIndex == 2) {
                  players[i].setState((byte)13);
                } else {
                  players[i].setState((byte)14);
                } 
              } 
              game.session.teamUnlocked = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            } else {
              for (i = 0; i < players.length; i++) {
                if (players[i].teamIndex < 2) {
                  players[i].setState((byte)14);
                } else {
                  players[i].setState((byte)13);
                } 
              } 
            } 
          } 
        } 
        // Power bar, skill icon and timers are drawn in every phase except 3, including the frames
        // after time runs out.
        drawPowerBar(Camera.viewX, Camera.viewY + 160);
        drawBallIcon(Camera.viewX + 128 - 27, Camera.viewY + 160 - 27, game.session.selectedSkill);
        game.drawTimers(graphics);
        game.updateCharacters();
        break;
    } 
  }
  
  /**
   * Side 2 counts for home and any other value for away, as in the other counter methods.
   */
  public static void countBouncedBasket(int side) {
    if (side == 2) {
      homeBouncedBaskets++;
    } else {
      awayBouncedBaskets++;
    } 
  }
  
  /**
   * Kind 2 counts a two-point attempt; any other kind counts as three-point.
   */
  public static void countShotTaken(int side, int kind) {
    if (side == 2) {
      if (kind == 2) {
        homeTwoPointShots++;
      } else {
        homeThreePointShots++;
      } 
    } else if (kind == 2) {
      awayTwoPointShots++;
    } else {
      awayThreePointShots++;
    } 
  }
  
  public static void countSpecialMove(int side) {
    if (side == 2) {
      homeSpecialMoves++;
    } else {
      awaySpecialMoves++;
    } 
  }
  
  /**
   * team.dat holds a short team count, then for each team one skipped byte, a short name length,
   * that many UTF-8 bytes and three member bytes. Any exception is printed and leaves the arrays
   * filled only as far as reading got.
   */
  public static void loadTeams() {
    try {
      DataInputStream dataInputStream = new DataInputStream(MatchScreen.class.getResourceAsStream("/team.dat"));
      short count = dataInputStream.readShort();
      teamData = new byte[count][3];
      teamNames = new String[count];
      for (int i = 0; i < count; i++) {
        dataInputStream.readByte();
        byte[] nameBytes = new byte[dataInputStream.readShort()];
        dataInputStream.read(nameBytes);
        teamNames[i] = new String(nameBytes, "UTF-8");
        for (int k = 0; k < 3; k++)
          teamData[i][k] = dataInputStream.readByte(); 
      } 
      dataInputStream.close();
    } catch (Exception exception) {
      exception.printStackTrace();
      System.out.println(" team erroe");
    } 
  }
  
  /**
   * Each record holds a short id, a short name length, the UTF-8 name and 13 bytes passed in order
   * to the Hero constructor. A record whose position in the file, not its id, appears in memberIds
   * becomes a new Hero in the slot of that position plus offset; with singleTeam, offset 2 moves
   * the two members into slots 2 and 3. A repeated member id fills only its first slot, because
   * indexOf stops at the first match. Errors are swallowed, so slots not yet replaced keep their
   * old heroes.
   */
  public static void loadProperties(byte[] memberIds, boolean singleTeam) {
    try {
      DataInputStream dataInputStream = new DataInputStream(MatchScreen.class.getResourceAsStream("/property.dat"));
      int count = dataInputStream.readShort();
      int offset = singleTeam ? 2 : 0;
      for (int i = 0; i < count; i++) {
        short id = dataInputStream.readShort();
        byte[] nameBytes = new byte[dataInputStream.readShort()];
        dataInputStream.read(nameBytes);
        String name = new String(nameBytes, "UTF-8");
        byte attackPower = dataInputStream.readByte();
        byte attackChance = dataInputStream.readByte();
        byte stateDuration = dataInputStream.readByte();
        byte moveStep = dataInputStream.readByte();
        byte hurtOffset = dataInputStream.readByte();
        byte shootOffset = dataInputStream.readByte();
        byte part0 = dataInputStream.readByte();
        byte part1 = dataInputStream.readByte();
        byte part2 = dataInputStream.readByte();
        byte part3 = dataInputStream.readByte();
        byte reserved1 = dataInputStream.readByte();
        byte reserved2 = dataInputStream.readByte();
        byte threePointPower = dataInputStream.readByte();
        byte index = indexOf((byte)i, memberIds);
        if (index != -1) {
          players[index + offset] = new Hero(game, id, name, attackPower, attackChance, stateDuration, moveStep, hurtOffset, shootOffset, part0, part1, part2, part3, reserved1, reserved2, threePointPower);
          System.out.println("name=" + (players[index + offset]).name);
          System.out.println("speed=" + players[index + offset].moveStep);
        } 
      } 
      dataInputStream.close();
    } catch (Exception exception) {}
  }
  
  /**
   * Returns the position of the first equal entry, or -1.
   */
  public static byte indexOf(byte value, byte[] values) {
    for (int i = 0; i < values.length; i++) {
      if (value == values[i])
        return (byte)i; 
    } 
    return -1;
  }
  
  /**
   * Every key goes to the selected hero. Once time is up and at least 5 phase-3 frames have been
   * painted, keys -5 and -6 end the match; in GameView.phase 0 they also run the same win or loss
   * handling as paint's frame 50.
   */
  public void onKey(int key) {
    players[selectedPlayer].onKey(key);
    if (timeLeft <= 0 && this.stateTimer >= 5)
      switch (key) {
        case -6:
        case -5:
          this.matchOver = true;
          if (GameView.phase == 0)
            if (homeScore > awayScore) {
              for (int i = 0; i < game.session.teamUnlocked.length; i++) {
                if (game.session.teamUnlocked[i] == 0) {
                  game.session.teamUnlocked[i] = 1;
                  break;
                } 
              } 
              game.session.initDialog(24);
              BasketballCanvas.setScene((byte)10);
            } else {
              game.session.initDialog(23);
              BasketballCanvas.setScene((byte)10);
            }  
          break;
      }  
  }
  
  /**
   * Needs both the clock at 0 and the confirming key handled in onKey.
   */
  public boolean isMatchOver() {
    return (timeLeft < 1 && this.matchOver);
  }
  
  public void resetPlayerState() {
    players[selectedPlayer].resumeIdle();
  }
  
  public void tick() {}
  
  public void noopUpdate() {}
  
  public void onStatus(byte status) {}
  
  public void setPhase(byte newPhase) {
    phase = newPhase;
  }
  
  /**
   * Runs intercept events first, then gives the ball to the first eligible slot. Eligible means
   * not already holding, the ball in state 2, 19, 21 or 22, the player in state 18, 19, 20, 24 or
   * 25, and two overlaps. A 30 px reach box widened by frontReach and backReach must touch a 13 by
   * 13 box at the ball, and the player's box raised by arcY must touch the ball at its ground
   * spot. States 20, 24 and 25 are kept through the catch, and a home catcher becomes the selected
   * player.
   */
  public void catchBall() {
    checkInterceptEvents();
    for (int i = 0; i < players.length; i++) {
      if (!game.ball.active)
        return; 
      // during kick-off only the kicking player may take the ball
      if (phase == 0) {
        if (attackSide == 2 && i != 0)
          continue; 
        if (attackSide == 0 && i != 2)
          continue; 
      } 
      if (!players[i].hasBall && (game.ball.state == 19 || game.ball.state == 2 || game.ball.state == 22 || game.ball.state == 21) && (
        players[i].state == 19 || players[i].state == 18 || players[i].state == 20 || players[i].state == 24 || players[i].state == 25) && 
        Draw.boxesOverlap(players[i].posX - (players[i].facingLeft ? players[i].frontReach : players[i].backReach), players[i].posY, players[i].boxWidth + players[i].frontReach + players[i].backReach, 30, game.ball.posX, game.ball.posY, 13, 13) && 
        Draw.boxesOverlap(players[i].posX, players[i].posY + players[i].arcY, players[i].boxWidth + players[i].frontReach + players[i].backReach, players[i].boxHeight, game.ball.posX, game.ball.targetY, game.ball.width, game.ball.height)) {
        players[i].hasBall = true;
        game.ball.active = false;
        game.ball.setState((byte)4);
        if (players[i].state != 24 && players[i].state != 25 && players[i].state != 20)
          players[i].setState((byte)19); 
        if (i < 2)
          selectedPlayer = i; 
        return;
      } 
    } 
  }
  
  /**
   * Each overlay is an int array of x, y, type and side. A type-0 overlay whose 26 by 4 box
   * touches a player of another side puts that player's side into formation mode 2 and is removed.
   * Walking the Vector from the end means a removal cannot shift entries not yet visited.
   */
  public void checkInterceptEvents() {
    for (int i = GameView.overlays.size() - 1; i >= 0; i--) {
      int[] event = (int[])GameView.overlays.elementAt(i);
      switch (event[2]) {
        case 0:
          for (int k = 0; k < players.length; k++) {
            if (event[3] != players[k].playerIndex && 
              Draw.boxesOverlap(event[0], event[1], 26, 4, players[k].posX, players[k].posY, players[k].boxWidth, players[k].boxHeight)) {
              setTeamFormation(2, players[k].playerIndex, players[k].guarding, players[k].armed);
              GameView.overlays.removeElementAt(i);
              break;
            } 
          } 
          break;
      } 
    } 
  }
  
  /**
   * Mode 1 arms a side and clears guarding, with stunTimer 300 for side 2 and 200 for the other
   * side. Mode 2 sets guarding, clears armed and gives stunTimer 100 to either side. Any other
   * mode changes nothing.
   */
  public void setTeamFormation(int mode, int side, boolean guarding, boolean armed) {
    switch (mode) {
      case 1:
        System.out.println("aaaa");
        if (side == 2) {
          players[0].guarding = false;
          players[1].guarding = false;
          players[0].armed = true;
          players[1].armed = true;
          players[0].stunTimer = 300;
          players[1].stunTimer = 300;
        } else {
          players[2].guarding = false;
          players[3].guarding = false;
          players[2].armed = true;
          players[3].armed = true;
          players[2].stunTimer = 200;
          players[3].stunTimer = 200;
        } 
        break;
      case 2:
        if (side == 2) {
          players[0].armed = false;
          players[1].armed = false;
          players[0].guarding = true;
          players[1].guarding = true;
          players[0].stunTimer = 100;
          players[1].stunTimer = 100;
        } else {
          players[3].armed = false;
          players[2].armed = false;
          players[3].guarding = true;
          players[2].guarding = true;
          players[3].stunTimer = 100;
          players[2].stunTimer = 100;
        } 
        break;
    } 
  }
  
  /**
   * Only home slots get markers. The selected player uses the left 32 px frame of image 42 and its
   * teammate the right frame, both drawn at layer posY - 1.
   */
  public void drawSelectionMarkers() {
    for (int i = 0; i < 2; i++) {
      if (i == selectedPlayer) {
        Draw.drawRegion(42, players[i].posX - 9, players[i].posY + 7, 0, 0, 32, 16, 36, (byte)0, players[i].posY - 1);
      } else if (i == oppositePlayerIndex(selectedPlayer)) {
        Draw.drawRegion(42, players[i].posX - 10, players[i].posY + 7, 32, 0, 32, 16, 36, (byte)0, players[i].posY - 1);
      } 
    } 
  }
  
  /**
   * Pairs 0 with 1 and 2 with 3; any other index gives 0.
   */
  public int oppositePlayerIndex(int index) {
    int other = 0;
    switch (index) {
      case 0:
        other = 1;
        break;
      case 1:
        other = 0;
        break;
      case 2:
        other = 3;
        break;
      case 3:
        other = 2;
        break;
    } 
    return other;
  }
  
  /**
   * Puts all four slots on their start rows for the given kick-off side (rows 0 to 3 for side 2,
   * rows 4 to 7 otherwise) and makes those rows the start point as well. Facing is set as in
   * reachTarget, and everyone goes to state 19.
   */
  public void resetFormation(int side) {
    for (int i = 0; i < 4; i++) {
      players[i].posX = Actor.startPositions[i + ((side == 2) ? 0 : 4)][0];
      players[i].posY = Actor.startPositions[i + ((side == 2) ? 0 : 4)][1];
      players[i].startX = Actor.startPositions[i + ((side == 2) ? 0 : 4)][0];
      players[i].startY = Actor.startPositions[i + ((side == 2) ? 0 : 4)][1];
      if (i == 0 && side == 2) {
        players[i].facingLeft = false;
      } else if (i == 2 && side == 0) {
        players[i].facingLeft = true;
      } else {
        players[i].facingLeft = (side == 2);
      } 
      players[i].setState((byte)19);
    } 
  }
  
  /**
   * Spreads 20 streaks over the 128 by 160 view at the camera, with speeds of 1 to 3 plus
   * starBaseSpeed, which is 9 to 11 at the default 8.
   */
  public static void initStars() {
    starPositions = new short[STAR_COUNT][2];
    starSpeeds = new byte[STAR_COUNT];
    for (int i = 0; i < STAR_COUNT; i++) {
      starPositions[i][0] = (short)(Math.abs(GameView.random.nextInt()) % 128 + Camera.viewX);
      starPositions[i][1] = (short)(Math.abs(GameView.random.nextInt()) % 160 + Camera.viewY);
      starSpeeds[i] = (byte)((Math.abs(GameView.random.nextInt()) % 3 + 1) + starBaseSpeed);
    } 
  }
  
  /**
   * Moves each streak left by its speed plus twice starBaseSpeed, for example 10 + 16 = 26 px per
   * call. Once x plus speed drops below 0, the streak restarts at the view's right edge at a
   * random height, with a speed of only 1 to 3.
   */
  public void scrollStars() {
    for (int i = 0; i < STAR_COUNT; i++) {
      starPositions[i][0] = (short)(starPositions[i][0] - (starSpeeds[i] + starBaseSpeed * 2));
      if (starPositions[i][0] + starSpeeds[i] < 0) {
        starPositions[i][0] = (short)(128 + Camera.viewX);
        starPositions[i][1] = (short)(Math.abs(GameView.random.nextInt()) % this.starAreaHeight + Camera.viewY);
        starSpeeds[i] = (byte)(Math.abs(GameView.random.nextInt()) % 3 + 1);
      } 
    } 
  }
  
  /**
   * Clears the 128 by 160 view to black, then draws each streak as a blue line speed - 1 +
   * starBaseSpeed px long, with a white line over roughly its first three quarters. For example,
   * length 12 gives a white part of 6 + 3 = 9. Half of scrollOffset shifts every streak down.
   */
  public void drawStars(Graphics graphics, int x, int y) {
    graphics.setColor(0, 0, 0);
    graphics.fillRect(x, y, 128, 160);
    int offset = this.scrollOffset >> 1;
    for (int i = 0; i < STAR_COUNT; i++) {
      int length = starSpeeds[i] - 1 + starBaseSpeed;
      graphics.setColor(0, 128, 255);
      graphics.drawLine(starPositions[i][0], starPositions[i][1] + offset, starPositions[i][0] + length, starPositions[i][1] + offset);
      if (length > 0) {
        graphics.setColor(255, 255, 255);
        graphics.drawLine(starPositions[i][0], starPositions[i][1] + offset, starPositions[i][0] + (length >> 1) + (length >> 2), starPositions[i][1] + offset);
      } 
    } 
  }
  
  /**
   * Charges only while the selected player stands in state 19 holding the ball outside phases 0
   * and 1, and only from mid-court on: +2 per frame below x 340 and +4 from there with the default
   * step. Otherwise it drains 4 per frame. Overshoot is corrected one frame later: 98 + 4 = 102
   * becomes 100, and 2 - 4 = -2 becomes 0.
   */
  public void updatePowerMeter() {
    if (players[selectedPlayer].state == 19 && players[selectedPlayer].hasBall && phase != 0 && phase != 1) {
      if (this.powerMeter < 100) {
        if (players[selectedPlayer].posX >= Camera.courtWidth / 2)
          if (players[selectedPlayer].posX < 340) {
            this.powerMeter += this.powerStep / 2;
          } else {
            this.powerMeter += this.powerStep;
          }  
      } else {
        this.powerMeter = 100;
      } 
    } else if (this.powerMeter > 0) {
      this.powerMeter -= 4;
    } else {
      this.powerMeter = 0;
    } 
  }
  
  /**
   * A positive Hero.fireCooldown shows the bar full; otherwise an empty meter draws nothing. The
   * fill is 51 * powerMeter / 100 px wide, so 50 gives 25.
   */
  public void drawPowerBar(int x, int y) {
    if (Hero.fireCooldown > 0) {
      this.powerMeter = 100;
    } else if (this.powerMeter <= 0) {
      return;
    } 
    Draw.drawRegion(36, x + 3, y, 0, 0, 51, 12, 36, (byte)0, 800);
    // a full bar blinks every other frame
    if (this.powerMeter < 100 || GameView.frameCount % 2 != 0)
      Draw.drawRegion(36, x + 3, y - 1, 0, 12, 51 * this.powerMeter / 100, 12, 36, (byte)0, 900); 
  }
  
  /**
   * The background frame depends on whether the skill's level is above 0. The icon comes from a
   * grid five cells wide of 21 by 23 cells, so choice 7 reads column 2, row 1 at 42, 23, and the
   * level number is drawn at x + 18.
   */
  public void drawBallIcon(int x, int y, int choice) {
    Draw.drawRegion(46, x, y, BasketballCanvas.skillLevels[choice] > 0 ? 0 : 54, 0, 27, 27, 20, (byte)0, 500);
    Draw.drawRegion(23, x + 3, y + 2, choice % 5 * 21, choice / 5 * 23, 21, 23, 20, (byte)0, 501);
    drawDigits((byte)32, BasketballCanvas.skillLevels[choice], x + 18, y + 2, 7, 20, 502);
  }
}
