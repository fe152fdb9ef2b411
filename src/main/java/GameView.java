/*
 * Runs one game screen, choosing its work by the static phase. Phase 0 sends keys, painting and
 * updates to the static MatchScreen world. Phases 1 to 6 send keys and painting to stageView with
 * layer phase - 1. Phase 6 also runs the world update, hit checks and overlay timers each tick.
 * The static animations and overlays lists hold short effects as int arrays, which these methods
 * advance and remove. Numbered commands from handleCommand reset the ball, players, camera and
 * banner, or call enterState, which reads phase, so phase must be set before command 5 runs.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameView {
   BasketballCanvas session;
   Camera camera;
   Hero mainSprite;
   Hero decoySprite;
   Hero[] sprites;
   QuizScene stageView;
   short[][] frameTable;
   /**
    * Static, so every GameView shares it; values 0 to 6 are handled, and any other value makes
    * key, paint and update handling do nothing but draw animations.
    */
   static byte phase;
   /**
    * Shared generator; updateCharacters uses it to pick a random drop clip each tick.
    */
   static Random random = new Random();
   static boolean paused;
   static final byte FRAME_LIMIT = 10;
   /**
    * Set by the constructor; loadResources reads frames through it rather than through this.
    */
   static GameView instance;
   /**
    * Field initializers run before the constructor body, so this ball is built before instance is
    * assigned.
    */
   Projectile ball = new Projectile(this, 0);
   Projectile[] projectiles;
   int points = 100;
   /**
    * Incremented once per paint call.
    */
   static int frameCount;
   static MatchScreen world;
   byte mode;
   /**
    * Counts down in updateShake; each non-zero tick moves the view 2 pixels up or down.
    */
   static byte shakeTimer = 0;
   boolean loaded = false;
   /**
    * Overwritten with mainSprite.selectedHome by command 7.
    */
   short limit = 100;
   short groundY = 100;
   public static final byte STEP_NONE = 0;
   public static final byte STEP_WAIT = 1;
   public static final byte STEP_TITLE = 0;
   public static final byte STEP_LOAD = 1;
   public static final byte STEP_DONE = 2;
   public static final byte STEP_BATTLE = 5;
   public static final byte STEP_RESULT = 8;
   public static final byte STEP_PAUSE = 9;
   public static final byte STEP_OVER = 10;
   public static final byte STEP_ENDING = 11;
   // entries: {x, y, frame, type, flip, extra}
   public static Vector animations = new Vector();
   // entries: {x, y, type, team, tick, hit, frame, value}
   public static Vector overlays = new Vector();
   /**
    * One row per side. [0],[1] position, [4] x step per tick, [5] wait counter, [6] stage (0
    * slide, 1 wait, 2 slide on), [7],[8] drop position, [9] set to 1 once the drop has hit.
    * triggerScreenEffect overwrites every field except [7].
    */
   int[][] characterPos = new int[][]{{-100, -100, -100, -100, -100, 0, 0, 0, 0, -1}, {-100, -100, -100, -100, -100, 0, 0, 0, 0, -1}};
   /**
    * [0],[1] icon position, [2],[3] image position, [4] tick counter, [5] stage read by runBanner
    * and updateBanner.
    */
   int[] bannerState = new int[]{336, 55, 335, 55, 0, 0};
   boolean bannerDone;
   boolean introRunning;

   /**
    * The main and decoy sprites differ in their second coordinate (0 vs 100) and last argument (0
    * vs 100), and both get playerIndex 2. world is static, so building a second GameView replaces
    * the world every instance shares. session is read from BasketballCanvas.instance at this
    * moment.
    */
   public GameView() {
      instance = this;
      this.mainSprite = new Hero(this, 2, "kbz", 0, 0, 3, 5, 3, 2, 0, 0, 0, 0, 0, 0, 0);
      this.decoySprite = new Hero(this, 2, "kbz", 100, 0, 3, 5, 3, 0, 0, 0, 0, 0, 0, 0, 100);
      this.mainSprite.playerIndex = 2;
      this.decoySprite.playerIndex = 2;
      world = new MatchScreen(this);
      this.session = BasketballCanvas.instance;
      this.camera = new Camera(this, 128, 160);
      this.stageView = new QuizScene(this);
   }

   /**
    * Phases 0 and 6 reset the world's player input, phase 2 resets stageView input and phase 3
    * releases the fight key; other phases ignore the release.
    */
   public void releaseKey() {
      switch (phase) {
         case 0:
         case 6:
            world.resetPlayerState();
            break;
         case 2:
            this.stageView.resetInput();
            break;
         case 3:
            this.stageView.releaseFightKey();
      }

   }

   /**
    * Key codes 35 and 42 are the MIDP pound and star keys. Pound prints the selected player's
    * position, the view offset and match state; star toggles frameDelay: 100 becomes 1000, and any
    * other value becomes 100.
    */
   public void onDebugKey(int key) {
      switch (key) {
         case 35:
            System.out.println("x=" + MatchScreen.players[MatchScreen.selectedPlayer].posX + "  y=" + MatchScreen.players[MatchScreen.selectedPlayer].posY + "     setoffX=" + Camera.viewX + "       setoffY=" + Camera.viewY + "    match=" + MatchScreen.phase + "     matchtime=" + MatchScreen.timeLeft);
            return;
         case 42:
            if (GameMIDlet.frameDelay == 100) {
               GameMIDlet.frameDelay = 1000;
               return;
            }

            GameMIDlet.frameDelay = 100;
      }

   }

   /**
    * Phase n in 1..6 passes layer n - 1 to stageView, so phase 3 sends handleKey(key, 2).
    */
   public void dispatchKey(int key) {
      switch (phase) {
         case 0:
            world.onKey(key);
            return;
         case 1:
            this.stageView.handleKey(key, 0);
            return;
         case 2:
            this.stageView.handleKey(key, 1);
            return;
         case 3:
            this.stageView.handleKey(key, 2);
            return;
         case 4:
            this.stageView.handleKey(key, 3);
            return;
         case 5:
            this.stageView.handleKey(key, 4);
            return;
         case 6:
            this.stageView.handleKey(key, 5);
            return;
         default:
      }
   }

   /**
    * The translate by the negative view offset lets every layer draw in court coordinates. Phases
    * 2 and 4 redraw the camera after their layer, and phase 5 fills the background first.
    * drawAnimations runs after the switch, so effects draw over the scene in every phase.
    */
   public void paint(Graphics graphics) {
      ++frameCount;
      graphics.translate(-Camera.viewX, -Camera.viewY);
      switch (phase) {
         case 0:
            world.paint(graphics);
            break;
         case 1:
            this.stageView.paintLayer(0, graphics);
            break;
         case 2:
            this.stageView.paintLayer(1, graphics);
            this.camera.redraw();
            break;
         case 3:
            this.stageView.paintLayer(2, graphics);
            break;
         case 4:
            this.stageView.paintLayer(3, graphics);
            this.camera.redraw();
            break;
         case 5:
            this.session.fillBackground(graphics, 0);
            this.stageView.paintLayer(4, graphics);
            break;
         case 6:
            this.stageView.paintLayer(5, graphics);
      }

      this.drawAnimations(graphics);
   }

   /**
    * Acts only while the canvas scene is 7: in phase 1 an out-of-time stageView, and in phase 5 a
    * paused one, move the canvas to scene 15.
    */
   public void checkSceneDone() {
      if (BasketballCanvas.sceneId == 7) {
         switch (phase) {
            case 1:
               if (this.stageView.isOutOfTime()) {
                  BasketballCanvas.setScene((byte)15);
                  return;
               }

               return;
            case 5:
               if (this.stageView.paused) {
                  BasketballCanvas.setScene((byte)15);
                  return;
               }
         }

      }
   }

   /**
    * checkSceneDone runs before the phase work, so a scene change is requested before this tick's
    * update. In phase 6 the order is world update, then hit checks on the new positions, then
    * overlay timers.
    */
   public void update() {
      this.checkSceneDone();
      switch (phase) {
         case 0:
            world.update();
            return;
         case 6:
            world.update();
            this.checkCollisions();
            this.updateTimers();
            return;
         default:
      }
   }

   /**
    * Example: shakeTimer 4 gives ticks at 3, 2, 1, 0 moving viewY by -2, +2, -2, +2, so a shake
    * with an even start returns to its start height.
    */
   public void updateShake() {
      if (shakeTimer > 0) {
         --shakeTimer;
         Camera.viewY = shakeTimer % 2 == 0 ? Camera.viewY + 2 : Camera.viewY - 2;
      }

      // The clamp runs even when no shake is active, so viewY always ends in 0..courtHeight.
      Camera.viewY = Math.max(Camera.viewY, 0);
      Camera.viewY = Math.min(Camera.viewY, Camera.courtHeight);
   }

   /**
    * Each player's hit box starts at drawX, posY and spans boxWidth plus frontReach plus backReach
    * across, boxHeight down. Two checks run per attacker: a stun pass, then an attack pass chosen
    * by the attacker's frame.
    */
   public void checkCollisions() {
      for (int attacker = 0; attacker < world.players.length; ++attacker) {
         if (world.players[attacker].hitStun > 0) {
            // target starts at 2, so players 0 and 1 are never put in state 17 here; the attacker
            // is not skipped, so a stunned player at index 2 or above overlaps itself.
            for (int target = 2; target < world.players.length; ++target) {
               if (Draw.boxesOverlap(world.players[attacker].drawX, world.players[attacker].posY, world.players[attacker].boxWidth + world.players[attacker].frontReach + world.players[attacker].backReach, world.players[attacker].boxHeight, world.players[target].drawX, world.players[target].posY, world.players[target].boxWidth + world.players[target].frontReach + world.players[target].backReach, world.players[target].boxHeight)) {
                  world.players[target].setStateFacing((byte)17, world.players[target].facingLeft);
               }
            }
         }

         // Actions 19 and 23 use the attacker's own box; action 20 uses a box moved 25 down with
         // height 50 and passes true to takeHit.
         switch (world.players[attacker].frame) {
            case 19:
            case 23:
               // Players sharing the attacker's playerIndex, the attacker included, are skipped,
               // so only the other side can be hit.
               for (int target = 0; target < world.players.length; ++target) {
                  if (world.players[attacker].playerIndex != world.players[target].playerIndex) {
                     if (Draw.boxesOverlap(world.players[attacker].drawX, world.players[attacker].posY, world.players[attacker].boxWidth + world.players[attacker].frontReach + world.players[attacker].backReach, world.players[attacker].boxHeight, world.players[target].drawX, world.players[target].posY, world.players[target].boxWidth + world.players[target].frontReach + world.players[target].backReach, world.players[target].boxHeight)) {
                        world.players[target].takeHit(5, false, world.players[attacker].facingLeft);
                     }
                  }
               }
               break;
            case 20:
               for (int target = 0; target < world.players.length; ++target) {
                  if (world.players[attacker].playerIndex != world.players[target].playerIndex) {
                     if (Draw.boxesOverlap(world.players[attacker].drawX, world.players[attacker].posY + 25, world.players[attacker].boxWidth + world.players[attacker].frontReach + world.players[attacker].backReach, 50, world.players[target].drawX, world.players[target].posY, world.players[target].boxWidth + world.players[target].frontReach + world.players[target].backReach, world.players[target].boxHeight)) {
                        world.players[target].takeHit(5, true, world.players[attacker].facingLeft);
                     }
                  }
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * True only when both pairs overlap: a low strip starting 2 below each y with the lowHeight
    * heights, and a main box shifted down by each offsetY. Example: y1 = 100 and lowHeight1 = 4
    * test the strip from 102.
    */
   public boolean checkOverlap(int x1, int y1, int width1, int height1, int lowHeight1, int offsetY1, int x2, int y2, int width2, int height2, int lowHeight2, int offsetY2) {
      return Draw.boxesOverlap(x1, y1 + 2, width1, lowHeight1, x2, y2 + 2, width2, lowHeight2) && Draw.boxesOverlap(x1, y1 + offsetY1, width1, height1, x2, y2 + offsetY2, width2, height2);
   }

   /**
    * Acts only when the actors overlap. An x direction wins over a y direction; the mover is put 1
    * pixel past the obstacle's edge, so obstacle posX 50 and width 20 with dirX < 0 give mover
    * posX 71. The y case uses a fixed depth of 4, moving posY to 5 past the obstacle's posY.
    * Returns false when there is no overlap or both directions are 0.
    */
   public boolean placeBeside(Actor mover, Actor obstacle, byte dirX, byte dirY) {
      if (Draw.actorsOverlap(mover, obstacle)) {
         if (dirX < 0) {
            mover.posX = obstacle.posX + obstacle.width + 1;
            return true;
         }

         if (dirX > 0) {
            mover.posX = obstacle.posX - mover.width - 1;
            return true;
         }

         if (dirY < 0) {
            mover.posY = obstacle.posY + 4 + 1;
            return true;
         }

         if (dirY > 0) {
            mover.posY = obstacle.posY - 4 - 1;
            return true;
         }
      }

      return false;
   }

   public void validateLevel() {
      if (this.mainSprite.actionLock == 0) {
         ;
      }
   }

   final void drawPlaceholder(Graphics graphics, int x, int y) {
   }

   /**
    * Returns true only for command 16; every other value, unknown ones included, returns false.
    * Command 2 drops sprite references, clears animations and releases Draw's images; command 3
    * also sets every world player to state 19; command 5 runs enterState for the current phase.
    */
   public boolean handleCommand(int command) {
      switch (command) {
         case 2:
            this.sprites = null;
            animations.removeAllElements();
            Draw.releaseAll();
            BasketballCanvas.frameCount = 0;
            System.gc();
            break;
         case 3:
            BasketballCanvas.showResult = false;
            this.ball.active = false;
            this.ball.setState((byte)4);

            for (int index = 0; index < world.players.length; ++index) {
               world.players[index].setState((byte)19);
            }

            System.gc();
            break;
         case 4:
            Draw.loadImage(21);
            break;
         case 5:
            this.enterState();
            break;
         case 7:
            this.camera.resetForState(phase);
            this.limit = this.mainSprite.selectedHome;
            System.gc();
            break;
         case 8:
            this.bannerDone = false;
            // Unlike the field initializer and resetBanner, this places the banner image at x 336
            // and starts it at stage 0.
            this.bannerState = new int[]{336, 55, 336, 55, 0, 0};
            break;
         case 9:
            for (int index = 0; index < world.players.length; ++index) {
               world.players[index].resetState();
            }
            break;
         case 10:
            Draw.loadImage(34);
            break;
         case 11:
            Draw.loadImage(7);
            break;
         case 12:
            paused = false;
            System.gc();
            break;
         case 15:
            try {
               this.session.saveGame();
            } catch (Exception e) {
               System.out.println("writeDB error");
            }
            break;
         case 16:
            this.ball.active = false;
            this.ball.setState((byte)4);
            return true;
      }

      return false;
   }

   /**
    * Phases 0, 3 and 6 replace the projectiles with three new ones. Phases 1 to 6 hand stageView
    * the state from upgrades[0][phase - 1].
    */
   public void enterState() {
      // Phase 0 sets up the match at the current cursor, with the last argument true when the
      // session is not versus, before building projectiles and resetting the formation. Phases
      // outside 0 to 6 change nothing.
      switch (phase) {
         case 0:
            world.setupMatch(MatchScreen.cursorX, MatchScreen.cursorY, !this.session.isVersus);
            this.projectiles = new Projectile[3];

            for (int index = 0; index < 3; ++index) {
               this.projectiles[index] = new Projectile(this, 1);
            }

            world.resetFormation(2);
            return;
         case 1:
            this.stageView.handleCommand(0, this.stageView.upgrades[0][0]);
            break;
         case 2:
            this.stageView.handleCommand(1, this.stageView.upgrades[0][1]);
            break;
         case 3:
            this.projectiles = new Projectile[3];

            for (int index = 0; index < 3; ++index) {
               this.projectiles[index] = new Projectile(this, 1);
            }

            this.stageView.handleCommand(2, this.stageView.upgrades[0][2]);
            return;
         case 4:
            this.stageView.handleCommand(3, this.stageView.upgrades[0][3]);
            break;
         case 5:
            this.stageView.handleCommand(4, this.stageView.upgrades[0][4]);
            break;
         case 6:
            this.stageView.handleCommand(5, this.stageView.upgrades[0][5]);
            this.projectiles = new Projectile[3];

            for (int index = 0; index < 3; ++index) {
               this.projectiles[index] = new Projectile(this, 1);
            }

            // Array assignment in Java shares the reference, so player 0 and mainSprite use the
            // same offsets array after this.
            world.players[0].partOffsets = this.mainSprite.partOffsets;
            world.resetFormation(2);
            return;
      }

   }

   /**
    * Entries are walked from the end so removeElementAt does not skip the next entry; anim[2] is
    * the step, advanced once per paint. Types 1, 5, 8, 9 and 10 draw themselves and continue;
    * types 0 and 11 only fill the tables used by the shared draw after the switch.
    */
   public void drawAnimations(Graphics graphics) {
      for (int index = animations.size() - 1; index >= 0; --index) {
         int[] anim = (int[])animations.elementAt(index);
         int imageId = -1;
         byte[] frameOrder = null;
         short[][] frames = null;
         byte[] stepY = null;
         byte[] stepX = null;
         byte[] stepXFlipped = null;
         switch (anim[3]) {
            case 0:
               // Type 0 lasts two paints: step 0 adds nothing and draws frames[0], step 1 adds 2
               // to x (3 when flipped) and -3 to y and draws frames[1], then the entry is removed.
               frames = new short[][]{{0, 0, 25, 34}, {25, 0, 23, 34}, {48, 0, 24, 34}};
               frameOrder = new byte[]{0, 1};
               stepY = new byte[]{0, -3};
               stepX = new byte[]{0, 2};
               stepXFlipped = new byte[]{0, 3};
               imageId = 21;
               break;
            case 1: {
               short[][] clips = new short[][]{{0, 0, 7, 7}, {7, 0, 25, 25}, {32, 0, 37, 37}, {69, 0, 43, 44}, {0, 37, 41, 41}, {41, 43, 29, 29}};
               int image = 13;
               byte[] order = new byte[]{0, 1, 2, 3, 4, 5};
               // Plays the six clips of image 13 once, one per paint, at a fixed position, then
               // removes the entry.
               Draw.drawClip(image, anim[0], anim[1], clips[order[anim[2]]], 3, (byte)0, anim[1] + 10);
               if (++anim[2] >= order.length) {
                  animations.removeElementAt(index);
               }
               continue;
            }
            case 5: {
               short[][] clips = new short[][]{{0, 0, 50, 99}, {50, 0, 31, 58}, {65, 63, 18, 34}};
               int image = 47;
               byte[] order = new byte[]{0, 1, 2, 0, 1, 2};
               Draw.drawClip(image, anim[0], anim[1], clips[order[anim[2]]], 10, (byte)0, anim[1] + 10);
               // The second draw is mirrored and one pixel left, so the effect is drawn twice with
               // two different anchors.
               Draw.drawClip(image, anim[0] - 1, anim[1], clips[order[anim[2]]], 6, (byte)1, anim[1] + 10);
               if (++anim[2] >= order.length) {
                  animations.removeElementAt(index);
               }
               continue;
            }
            case 8: {
               short[][] clips = new short[][]{{0, 0, 14, 12}, {15, 0, 24, 21}, {40, 0, 24, 28}, {0, 21, 30, 15}, {33, 29, 28, 7}};
               byte[] moveX = new byte[]{0, -4, 0, -3, 1};
               byte[] moveY = new byte[]{0, 7, -7, -6, -8};
               byte[] order = new byte[]{0, 2, 1, 3, 4};
               // Position moves before each draw, so the entry drifts by a total of -6 in x and
               // -14 in y over its five steps.
               Draw.drawClip(49, anim[0] += moveX[anim[2]], anim[1] += moveY[anim[2]], clips[order[anim[2]]], 36, (byte)0, anim[1] + 10);
               if (++anim[2] == order.length) {
                  animations.removeElementAt(index);
               }
               continue;
            }
            case 9: {
               short[][] clips = new short[][]{{0, 69, 28, 43}, {29, 69, 26, 42}};
               // Alternates two clips by step parity; nothing here removes a type 9 entry.
               Draw.drawClip(41, anim[0], anim[1], clips[anim[2] % 2], 36, (byte)0, anim[1] + 10);
               ++anim[2];
               continue;
            }
            case 10: {
               short[][] clips = new short[][]{{40, 25, 30, 35}, {70, 25, 23, 34}, {55, 60, 23, 35}};
               Draw.drawClip(41, anim[0], anim[1], clips[0], 36, (byte)0, anim[1] + 10);
               // Draws a fixed body with two side clips, the right one mirrored, alternating by
               // step parity; like type 9 it is never removed here.
               Draw.drawClip(41, anim[0] - 14, anim[1] - 1, clips[1 + anim[2] % 2], 36, (byte)0, anim[1] + 10);
               Draw.drawClip(41, anim[0] + 21, anim[1] - 1, clips[1 + anim[2] % 2], 36, (byte)1, anim[1] + 10);
               ++anim[2];
               continue;
            }
            case 11:
               // Eight steps. On each step the knockback test uses a box frames[2][2] = 26 wide
               // and 6 high at the position after this step's move, so one player can be set to
               // state 12 on several steps.
               frames = new short[][]{{0, 0, 20, 20}, {20, 0, 30, 30}, {50, 0, 26, 26}, {76, 0, 32, 30}, {0, 30, 32, 32}, {32, 30, 32, 32}, {64, 30, 32, 26}, {96, 30, 29, 23}};
               stepX = new byte[]{0, -5, 2, -3, 0, 0, 0, 2};
               stepXFlipped = new byte[]{0, -5, 2, -3, 0, 0, 0, 2};
               stepY = new byte[]{0, 5, -2, 4, 2, 1, -5, -4};
               imageId = 14;
               frameOrder = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};

               // players touched by the effect are knocked back
               for (int player = 0; player < world.players.length; ++player) {
                  if (Draw.boxesOverlap(world.players[player].drawX, world.players[player].posY, world.players[player].boxWidth + world.players[player].frontReach + world.players[player].backReach, world.players[player].boxHeight, anim[0] + stepX[anim[2]], anim[1] + stepY[anim[2]], frames[2][2], 6)) {
                     world.players[player].setStateFacing((byte)12, world.players[player].facingLeft);
                  }
               }
               break;
            default:
               break;
         }

         // Anchor 0x20 | 4 is Graphics.BOTTOM | LEFT. x gets stepX or stepXFlipped by the flip
         // flag before drawing, and the clip comes from frameOrder; the entry is removed once the
         // step reaches frameOrder.length.
         Draw.drawClip(imageId, anim[0] += anim[4] == 0 ? stepX[anim[2]] : stepXFlipped[anim[2]], anim[1] += stepY[anim[2]], frames[frameOrder[anim[2]]], 0x20 | 4, anim[4] == 0 ? (byte)0 : (byte)1, 210);
         if (++anim[2] >= frameOrder.length) {
            animations.removeElementAt(index);
         }
      }

   }

   public void addAnimation(int x, int y, int type, int flip, int extra) {
      // Every entry starts at step 0.
      animations.addElement(new int[]{x, y, 0, type, flip, extra});
   }

   /**
    * Entry layout is {x, y, type, team, tick, hit, frame, value}, with value stored in slot 7.
    */
   public void addTimer(int x, int y, int type, int team, int value) {
      int[] timer = new int[]{x, y, type, team, 0, 0, 0, 0};
      timer[7] = value;
      overlays.addElement(timer);
   }

   /**
    * Runs backwards for safe removal. Type 0 moves y by value each tick and flips its sign every
    * 50 ticks or outside topLimit + 10 to courtHeight - 5. Type 1 counts value down: value 3
    * passes 2, 1, 0 and at -1, on the fourth update, spawns a type 11 animation 2 left and is
    * removed. Type 2 is removed once hit and 4 ticks have passed since the hit.
    */
   public void updateTimers() {
      for (int index = overlays.size() - 1; index >= 0; --index) {
         int[] timer = (int[])overlays.elementAt(index);
         switch (timer[2]) {
            case 0:
               ++timer[4];
               timer[1] += timer[7];
               // reverse periodically or when leaving the vertical range
               if (timer[4] % 50 == 0 || timer[1] < Camera.topLimit + 10 || timer[1] > Camera.courtHeight - 5) {
                  timer[7] = -timer[7];
               }
               break;
            case 1:
               ++timer[4];
               --timer[7];
               if (timer[7] < 0) {
                  this.addAnimation(timer[0] - 2, timer[1], 11, 0, timer[3]);
                  overlays.removeElementAt(index);
               }
               break;
            case 2:
               ++timer[4];
               if (timer[5] == 1 && timer[4] >= 4) {
                  overlays.removeElementAt(index);
               }
         }
      }

   }

   /**
    * Drawing also changes state: types 1 and 2 store their frame in slot 6, and type 2 does its
    * hit test here, so hits are only found on frames where this runs.
    */
   public void drawTimers(Graphics graphics) {
      for (int index = overlays.size() - 1; index >= 0; --index) {
         int[] timer = (int[])overlays.elementAt(index);
         switch (timer[2]) {
            case 0: {
               byte[][] clips = new byte[][]{{0, 0, 26, 14}, {0, 14, 26, 14}, {0, 28, 26, 14}};
               Draw.drawShadow(timer[0], timer[1], 26, 4, 0, timer[1]);
               // Type 0 cycles three clips by tick and draws a 26-wide shadow under them.
               Draw.drawClip(53, timer[0], timer[1], clips[timer[4] % 3], 36, (byte)0, timer[1]);
               break;
            }
            case 1: {
               byte[][] clips = new byte[][]{{0, 7, 16, 19}, {16, 4, 21, 22}, {37, 0, 24, 26}};
               byte[] shiftX = new byte[]{0, 0, -2, 0};
               timer[6] = (new byte[]{0, 1, 2, 1})[timer[4] % 4];
               Draw.drawClip(52, timer[0], timer[1], clips[timer[6]], 36, (byte)0, timer[1]);
               // Shows the remaining count from slot 7 30 pixels above the icon.
               MatchScreen.drawDigits((byte)31, timer[7], timer[0] + shiftX[timer[4] % 4], timer[1] - 30, 7, 17, 600);
               break;
            }
            case 2: {
               byte[][] clips = new byte[][]{{0, 0, 14, 6}, {15, 0, 17, 9}, {0, 9, 24, 13}, {24, 9, 12, 11}};
               byte[] frameSteps = new byte[]{0, 1, 2, 1};
               byte[] offsetX = new byte[]{0, -2, -5, -2};
               byte[] offsetY = new byte[]{0, 3, 5, 3};
               if (timer[5] == 0) {
                  timer[6] = frameSteps[timer[4] % 4];
                  Draw.drawShadow(timer[0], timer[1], clips[timer[6]][2], 4, 0, timer[1]);
                  Draw.drawClip(3, timer[0] + offsetX[timer[4] % 4], timer[1] + offsetY[timer[4] % 4], clips[timer[6]], 36, (byte)0, timer[1] + 3);

                  // Only players whose playerIndex differs from the timer's team can be struck. A
                  // hit sets the player to state 26, marks slot 5, restarts the tick so
                  // updateTimers removes the entry 4 ticks later, and stores slot 7 as 0 if the
                  // player faces left, 1 otherwise.
                  for (int player = 0; player < world.players.length; ++player) {
                     if (world.players[player].playerIndex != timer[3]) {
                        if (Draw.boxesOverlap(world.players[player].drawX, world.players[player].posY, world.players[player].boxWidth + world.players[player].frontReach + world.players[player].backReach, world.players[player].boxHeight, timer[0] + offsetX[timer[4] % 4], timer[1], clips[timer[4] % 4][2], 6)) {
                           world.players[player].setStateFacing((byte)26, world.players[player].facingLeft);
                           timer[5] = 1;
                           timer[4] = 0;
                           if (world.players[player].facingLeft) {
                              timer[7] = 0;
                           } else {
                              timer[7] = 1;
                           }
                        }
                     }
                  }
                  break;
               }

               // already hit: slide away from the struck player
               timer[6] = 3;
               byte[] recoilY = new byte[]{0, -4, -8, 4};
               byte[] slideX;
               if (timer[7] == 0) {
                  slideX = new byte[]{0, -4, -8, -12};
               } else {
                  slideX = new byte[]{0, 4, 8, 12};
               }

               Draw.drawShadow(timer[0], timer[1], clips[timer[6]][2], 4, 0, timer[1]);
               Draw.drawClip(3, timer[0] + slideX[timer[4] % 4], timer[1] + recoilY[timer[4] % 4], clips[timer[6]], 36, (byte)0, timer[1]);
               break;
            }
            default:
               break;
         }
      }

   }

   /**
    * Sprite part records go to Hero.spriteParts and the first frame table to Hero.animFrames.
    */
   public void loadResources() {
      Hero.spriteParts = this.loadRecords("roleclip.dat");
      Hero.animFrames = (byte[][])instance.loadFrames("roleframe.dat")[0];
   }

   /**
    * Format: a big-endian short count, then count records of 4 signed bytes. On IOException the
    * trace is printed and records is returned: null if the count could not be read, otherwise
    * partly filled.
    */
   public byte[][] loadRecords(String name) {
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(name));
      byte[][] records = null;

      try {
         short count = stream.readShort();
         records = new byte[count][4];

         for (int index = 0; index < count; ++index) {
            records[index][0] = stream.readByte();
            records[index][1] = stream.readByte();
            records[index][2] = stream.readByte();
            records[index][3] = stream.readByte();
         }

         stream.close();
         return records;
      } catch (IOException e) {
         e.printStackTrace();
      }

      return records;
   }

   /**
    * Format: one byte frame count, then per frame a byte n followed by n * 5 bytes, so n = 2 gives
    * a 10-byte frame. Counts are signed bytes, so values above 127 read as negative and fail array
    * creation. Any exception is printed and result[0] stays null.
    */
   public Object[] loadFrames(String name) {
      InputStream resource = this.getClass().getResourceAsStream(name);
      DataInputStream stream = new DataInputStream(resource);
      Object[] result = new Object[1];

      try {
         byte[][] frames = new byte[stream.readByte()][];

         // each frame holds count * 5 bytes
         for (int index = 0; index < frames.length; ++index) {
            frames[index] = new byte[stream.readByte() * 5];

            for (int offset = 0; offset < frames[index].length; ++offset) {
               frames[index][offset] = stream.readByte();
            }
         }

         result[0] = frames;
         stream.close();
         return result;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Side 0 starts 46 left of the view moving +8 per tick toward player 2; side 1 starts at viewX
    * + 128 moving -8 toward player 3. Both drops start 80 above their player, and stage, wait and
    * hit flags return to 0.
    */
   public void triggerScreenEffect() {
      this.characterPos[0][0] = Camera.viewX - 46;
      this.characterPos[0][1] = this.characterPos[0][8] = world.players[2].posY - 80;
      this.characterPos[0][2] = 82;
      this.characterPos[0][3] = world.players[2].posY;
      this.characterPos[0][4] = 8;
      this.characterPos[0][5] = 0;
      this.characterPos[0][6] = 0;
      this.characterPos[0][9] = 0;
      this.characterPos[1][0] = Camera.viewX + 128;
      this.characterPos[1][1] = this.characterPos[1][8] = world.players[3].posY - 80;
      this.characterPos[1][2] = 82;
      this.characterPos[1][3] = world.players[3].posY;
      this.characterPos[1][4] = -8;
      this.characterPos[1][5] = 0;
      this.characterPos[1][6] = 0;
      this.characterPos[1][9] = 0;
      // Only the drawn y in slot 1 is held at least 40 below the view top; the drop y in slot 8
      // keeps the value before clamping.
      if (this.characterPos[1][1] < Camera.viewY + 40) {
         this.characterPos[1][1] = Camera.viewY + 40;
      }

      if (this.characterPos[0][1] < Camera.viewY + 40) {
         this.characterPos[0][1] = Camera.viewY + 40;
      }

   }

   /**
    * Stage 0: side 0 stops when its right edge, x + 26, passes player 2's posX and snaps to posX -
    * 26, while side 1 stops when its x falls below player 3's posX. Both record the drop x as
    * posX. Stage 1 waits 10 ticks, then stage 2 slides on in the same direction.
    */
   public void updateCharacters() {
      byte[][] dropClips = new byte[][]{{46, 0, 15, 16}, {61, 0, 15, 16}, {46, 16, 16, 16}, {62, 16, 16, 16}};

      for (int index = 0; index < this.characterPos.length; ++index) {
         switch (this.characterPos[index][6]) {
            case 0:
               this.characterPos[index][0] += this.characterPos[index][4];
               if (index == 0) {
                  if (this.characterPos[index][0] + 26 > world.players[2].posX) {
                     this.characterPos[index][0] = world.players[2].posX - 26;
                     this.characterPos[index][6] = 1;
                     this.characterPos[index][7] = this.characterPos[index][0] + 26;
                  }
               } else if (this.characterPos[index][0] < world.players[3].posX) {
                  this.characterPos[index][0] = world.players[3].posX;
                  this.characterPos[index][6] = 1;
                  this.characterPos[index][7] = this.characterPos[index][0];
               }
               break;
            case 1:
               if (++this.characterPos[index][5] == 10) {
                  this.characterPos[index][6] = 2;
                  this.characterPos[index][5] = 0;
               }
               break;
            case 2:
               this.characterPos[index][0] += this.characterPos[index][4];
         }

         // Drawn every tick in every stage, mirrored for side 1.
         Draw.drawRegion(50, this.characterPos[index][0], this.characterPos[index][1], 0, 0, 46, 40, 36, index == 0 ? (byte)0 : (byte)1, 1000);
         if (this.characterPos[index][6] > 0 && this.characterPos[index][9] == 0) {
            // The unsigned shift makes the value non-negative, so the clip index is always 0 to 3;
            // the drop falls 6 pixels per tick from stage 1 until it hits.
            Draw.drawClip(50, this.characterPos[index][7], this.characterPos[index][8], dropClips[(random.nextInt() >>> 1) % 4], 36, index == 0 ? (byte)0 : (byte)1, 999);
            this.characterPos[index][8] += 6;
            int player = index == 0 ? 2 : 3;
            // Slot 9 makes the hit count once: the player gets state -2 and a type 0 animation 10
            // above them, flipped when they face left, with their playerIndex as extra.
            if (Draw.boxesOverlap(this.characterPos[index][7], this.characterPos[index][8], 15, 15, world.players[player].drawX, world.players[player].posY, world.players[player].boxWidth + world.players[player].frontReach + world.players[player].backReach, world.players[player].boxHeight) && this.characterPos[index][9] == 0) {
               this.characterPos[index][9] = 1;
               world.players[player].setStateFacing((byte)-2, world.players[player].facingLeft);
               this.addAnimation(world.players[player].posX, world.players[player].posY - 10, 0, world.players[player].facingLeft ? 1 : 0, world.players[player].playerIndex);
            }
         }
      }

   }

   public void resetBanner() {
      // Starts directly at stage 2 with the image at x 335, skipping the still stage 0 that
      // command 8 sets up.
      this.bannerState = new int[]{336, 55, 335, 55, 0, 2};
   }

   /**
    * Stages 2 and 4 pin the view at (269, 39) each call; stage 3 and any other stage leave the
    * camera alone.
    */
   public void updateBanner() {
      switch (this.bannerState[5]) {
         case 2:
         case 4:
            Camera.setViewPosition(269, 39);
            return;
         case 3:
         default:
      }
   }

   /**
    * The icon from image 34 is drawn on every call. Stage 2 shows clips in order 0, 0, 1, 1, 2, 2
    * while the camera follows the icon, then stage 4 waits 8 calls, marks the banner done and sets
    * players 2 and 3 to action 10. From resetBanner that takes 14 calls. Stage 3 returns to stage
    * 0 only after command 8 clears bannerDone.
    */
   public void runBanner() {
      byte[][] clips = new byte[][]{{0, 0, 53, 49}, {0, 53, 53, 30}, {0, 79, 53, 14}};
      Draw.drawImage(34, this.bannerState[0], this.bannerState[1], 20, (byte)0, 20);
      switch (this.bannerState[5]) {
         case 0:
            Draw.drawClip(7, this.bannerState[2], this.bannerState[3], clips[0], 20, (byte)0, 22);
            break;
         case 2:
            byte[] order = new byte[]{0, 0, 1, 1, 2, 2};
            this.camera.followPoint(this.bannerState[0], this.bannerState[1]);
            Draw.drawClip(7, this.bannerState[2], this.bannerState[3], clips[order[this.bannerState[4] % 6]], 20, (byte)0, 22);
            if (++this.bannerState[4] == order.length) {
               this.bannerState[5] = 4;
               this.bannerState[4] = 0;
            }
            break;
         case 3:
            if (!this.bannerDone) {
               this.bannerState[5] = 0;
               this.bannerState[4] = 0;
            }
            break;
         case 4:
            if (++this.bannerState[4] == 8) {
               this.bannerState[5] = 3;
               this.bannerState[4] = 0;
               this.bannerDone = true;
               world.setPlayerAction(world.players[2], 10);
               world.setPlayerAction(world.players[3], 10);
            }
            break;
         default:
            break;
      }

   }
}
