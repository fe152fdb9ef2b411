/*
 * Each test starts at the mode menu (scene 29). Only the first team is unlocked and random is
 * seeded with 5, so computer play repeats from run to run. Helpers step the match through its
 * phases: 0 while the players wait at kick-off, 1 ready for the pass, 2 in play and 3 over. Tests
 * set score, clock and player fields directly to force an outcome, then check scene ids, dialog
 * topics and saved progress.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MatchTest {

	BasketballCanvas canvas;

	@Before
	public void toModeMenu() throws Exception {
		GameHost.newGameToModeMenu();
		canvas = GameHost.canvas;
		assertEquals(29, BasketballCanvas.sceneId);
		// Only the first team unlocked, whatever earlier tests won.
		canvas.teamUnlocked = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		GameView.random.setSeed(5);
	}

	void startCampaign() {
		// In the mode menu, RIGHT then F starts the campaign. It passes through scene 23 before
		// the match scene 7.
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.F);
		assertEquals(23, BasketballCanvas.sceneId);
		assertTrue(GameHost.frameUntil(7, 60));
	}

	/**
	 * Waits out the kick-off, where the players wait with the clock standing, and passes (key 1)
	 * to start play.
	 */
	static void kickOff() {
		// The clock is saved to prove it does not move while phase 0 waits.
		int clock = MatchScreen.timeLeft;
		for (int i = 0; i < 200 && MatchScreen.phase == 0; i++) {
			GameHost.frames(1);
		}
		assertEquals(1, MatchScreen.phase);
		assertEquals(clock, MatchScreen.timeLeft);
		// Key 49 is 1, the pass.
		GameHost.press(49);
		GameHost.frames(20);
		assertEquals(2, MatchScreen.phase);
	}

	/**
	 * Kicks off and wins the match on the clock, then confirms the result dialog.
	 */
	void winMatch() {
		kickOff();
		// One tick left and a home score of 3 end the match at once. Dialog topic 24 is the one a
		// win gives.
		MatchScreen.timeLeft = 1;
		MatchScreen.homeScore = 3;
		canvas.world.ball.active = false;
		GameHost.frames(3);
		assertEquals(3, MatchScreen.phase);
		GameHost.frames(50);
		assertEquals(24, BasketballCanvas.dialogTopic);
		// F is pressed at most 100 times while the dialog scene 10 stays up.
		for (int i = 0; i < 100 && BasketballCanvas.sceneId == 10; i++) {
			GameHost.press(GameHost.F);
		}
	}

	/**
	 * Gives the selected player the ball at x, y, facing the hoop on the right, holds still for
	 * the frames (the power gauge fills) and shoots with key 5; returns the points the home side
	 * gets. The shooter's skill is the chance of a shot that goes in to bounce off the rim first.
	 */
	int shootFrom(int x, int y, int skill, int still) {
		Hero shooter = MatchScreen.players[MatchScreen.selectedPlayer];
		// The other three players are frozen and only the shooter holds the ball, so nobody can
		// take it.
		for (int i = 0; i < 4; i++) {
			MatchScreen.players[i].hasBall = false;
			MatchScreen.players[i].frozen = i != MatchScreen.selectedPlayer;
		}
		shooter.hasBall = true;
		shooter.posX = x;
		shooter.posY = y;
		// 127 is the largest byte, so both powers are at their maximum.
		shooter.attackPower = 127;
		shooter.threePointPower = 127;
		shooter.attackChance = (byte) skill;
		shooter.setState((byte) 19);
		canvas.world.ball.active = false;
		int before = MatchScreen.homeScore;
		GameHost.frames(still);
		// Key 53 is 5, the shot, and 60 frames let the ball land before the score is read.
		GameHost.press(53);
		GameHost.frames(60);
		return MatchScreen.homeScore - before;
	}

	@Test
	public void campaignMatchPlayedToItsEndGivesTheResultOfTheScore() {
		startCampaign();
		// cursorY is 1 for the first campaign match and 2 after a win.
		assertEquals(1, MatchScreen.cursorY);
		int points = canvas.world.points;
		kickOff();
		MatchScreen.timeLeft = 300;
		// Up to 600 presses alternate 5 on every third press with RIGHT otherwise, until the 300
		// ticks run out.
		for (int i = 0; i < 600 && MatchScreen.phase != 3; i++) {
			GameHost.press(i % 3 == 0 ? 53 : GameHost.RIGHT);
		}
		assertEquals(3, MatchScreen.phase);
		boolean won = MatchScreen.homeScore > MatchScreen.awayScore;
		GameHost.frames(5);
		GameHost.press(GameHost.F);
		assertEquals(10, BasketballCanvas.sceneId);
		// A win gives dialog topic 24, goes on to scene 23, unlocks team 1 and adds 100 points. A
		// loss gives topic 23, returns to scene 29 and changes neither.
		assertEquals(won ? 24 : 23, BasketballCanvas.dialogTopic);
		for (int i = 0; i < 100 && BasketballCanvas.sceneId == 10; i++) {
			GameHost.press(GameHost.F);
		}
		assertTrue(GameHost.frameUntil(won ? 23 : 29, 40));
		assertEquals(won ? 1 : 0, canvas.teamUnlocked[1]);
		assertEquals(won ? points + 100 : points, canvas.world.points);
	}

	@Test
	public void aWinUnlocksTheNextTeamAndGoesOnToItAndALossLocksThemAgain() {
		startCampaign();
		winMatch();
		// After a win the home player ends in state 14 and the away player in state 13.
		assertEquals(14, MatchScreen.players[0].state);
		assertEquals(13, MatchScreen.players[2].state);
		assertEquals(1, canvas.teamUnlocked[1]);
		assertTrue(GameHost.frameUntil(7, 100));
		assertEquals(2, MatchScreen.cursorY);
		kickOff();
		MatchScreen.timeLeft = 1;
		// A 2-2 draw counts as a loss: the home player gets state 13 and team 1 is locked again.
		MatchScreen.homeScore = 2;
		MatchScreen.awayScore = 2;
		canvas.world.ball.active = false;
		GameHost.frames(3);
		assertEquals(13, MatchScreen.players[0].state);
		assertEquals(0, canvas.teamUnlocked[1]);
	}

	@Test
	public void aWinOverTheLastTeamReturnsToTheModeMenuAndTheCampaignPlaysItAgain() {
		// With every team but the last unlocked, the campaign starts against team 10.
		canvas.teamUnlocked = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 };
		startCampaign();
		assertEquals(10, canvas.awayTeam);
		winMatch();
		assertTrue(GameHost.frameUntil(29, 100));
		assertEquals(1, canvas.teamUnlocked[10]);
		startCampaign();
		assertEquals(10, canvas.awayTeam);
	}

	@Test
	public void theClockStandsAtKickOffAndRunsDownFromFourMinutesInPlay() throws Exception {
		startCampaign();
		for (int i = 0; i < 200 && MatchScreen.phase == 0; i++) {
			GameHost.frames(1);
			// 2400 ticks at one tick per 100 ms frame is 240 s, the four minutes the name gives.
			assertEquals(2400, MatchScreen.timeLeft);
		}
		// Left for the main menu while the players wait, the next campaign waits again.
		GameHost.press(GameHost.LS);
		GameHost.frames(8);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.F);
		assertEquals(2, BasketballCanvas.sceneId);
		GameHost.newGameToModeMenu();
		startCampaign();
		kickOff();
		int left = MatchScreen.timeLeft;
		GameHost.frames(10);
		// In play the clock loses exactly one tick per frame.
		assertEquals(left - 10, MatchScreen.timeLeft);
	}

	@Test
	public void aBasketCountsOnceTwoInsideTheArcThreeOutsideAfterARimBounceOrADunk() {
		startCampaign();
		kickOff();
		// The point (370, 174) is 38 left of the ground under the right hoop ({408, 174} in
		// Actor.jumpTable) and scores 2, while (380, 240) scores 3. A skill of 127 bounces off the
		// rim first and still scores 3, and holding 17 frames first still scores 2.
		assertEquals(2, shootFrom(370, 174, 0, 1));
		assertEquals(3, shootFrom(380, 240, 0, 1));
		assertEquals(3, shootFrom(380, 240, 127, 1));
		assertEquals(2, shootFrom(370, 174, 0, 17));
	}

	@Test
	public void keysWalkJumpAndPassTheBallToTheTeammate() {
		startCampaign();
		kickOff();
		int selected = MatchScreen.selectedPlayer;
		Hero player = MatchScreen.players[selected];
		for (int i = 0; i < 4; i++) {
			MatchScreen.players[i].hasBall = false;
		}
		player.hasBall = true;
		player.setState((byte) 19);
		canvas.world.ball.active = false;
		// The opponents are frozen so neither can take the ball.
		MatchScreen.players[2].frozen = true;
		MatchScreen.players[3].frozen = true;
		int x = player.posX;
		canvas.keyPressed(GameHost.LEFT);
		GameHost.frames(3);
		canvas.keyReleased(GameHost.LEFT);
		assertTrue(player.posX < x);
		assertTrue(player.facingLeft);
		GameHost.frames(1);
		assertEquals(19, player.state);
		// Key 51 (3) gives state 24. Later, key 49 (1) gives state 22 and sends the ball to 1 -
		// selected, which assumes selected is 0 or 1.
		GameHost.press(51);
		assertEquals(24, player.state);
		GameHost.frames(10);
		GameHost.press(49);
		assertEquals(22, player.state);
		for (int i = 0; i < 20 && !MatchScreen.players[1 - selected].hasBall; i++) {
			GameHost.frames(1);
		}
		assertTrue(MatchScreen.players[1 - selected].hasBall);
		assertEquals(1 - selected, MatchScreen.selectedPlayer);
	}

	@Test
	public void itemBarPicksAnItemAndNineUsesItUp() {
		startCampaign();
		kickOff();
		Hero player = MatchScreen.players[MatchScreen.selectedPlayer];
		player.setState((byte) 19);
		// Key 48 (0) opens the item bar (scene 32). Two RIGHT presses reach item 2, and LS
		// confirms and returns to scene 7.
		GameHost.press(48);
		assertEquals(32, BasketballCanvas.sceneId);
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.LS);
		assertEquals(7, BasketballCanvas.sceneId);
		assertEquals(2, canvas.selectedSkill);
		byte level = BasketballCanvas.skillLevels[2];
		int timers = GameView.overlays.size();
		player.setState((byte) 19);
		// Key 57 (9) uses the item: its level drops by 1 and one more overlay is added.
		GameHost.press(57);
		assertEquals(level - 1, BasketballCanvas.skillLevels[2]);
		assertEquals(timers + 1, GameView.overlays.size());
	}

	@Test
	public void pauseMenuResumesOrSavesAndExitsAndRightSoftKeyPausesUntilPressedAgain() throws Exception {
		startCampaign();
		GameHost.press(GameHost.LS);
		assertEquals(3, BasketballCanvas.sceneId);
		GameHost.frames(8);
		GameHost.press(GameHost.F);
		assertEquals(7, BasketballCanvas.sceneId);
		// RS pauses into scene 9, where the clock does not move, and a second RS resumes.
		GameHost.press(GameHost.RS);
		assertEquals(9, BasketballCanvas.sceneId);
		int left = MatchScreen.timeLeft;
		GameHost.frames(5);
		assertEquals(left, MatchScreen.timeLeft);
		GameHost.press(GameHost.RS);
		assertEquals(7, BasketballCanvas.sceneId);
		// The save record is deleted first, so exactly one record exists after the save.
		canvas.deleteSaveRecord();
		GameHost.press(GameHost.LS);
		GameHost.frames(8);
		GameHost.press(GameHost.UP);
		// UP then F in the pause menu saves the game and goes to scene 19.
		GameHost.press(GameHost.F);
		assertEquals(19, BasketballCanvas.sceneId);
		RecordStore store = RecordStore.openRecordStore("kbz", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void versusPlaysTheTwoChosenTeamsWithPlayersFromTheirRecords() {
		// LEFT then F opens versus (scene 22). RIGHT picks home team 1 and F keeps away team 0.
		GameHost.press(GameHost.LEFT);
		GameHost.press(GameHost.F);
		assertEquals(22, BasketballCanvas.sceneId);
		GameHost.press(GameHost.RIGHT);
		assertEquals(1, canvas.homeTeam);
		GameHost.press(GameHost.F);
		assertEquals(0, canvas.awayTeam);
		GameHost.press(GameHost.F);
		assertTrue(GameHost.frameUntil(7, 60));
		assertEquals(MatchScreen.teamData[1][0], indexOfName(MatchScreen.players[0].name));
		assertEquals(MatchScreen.teamData[1][1], indexOfName(MatchScreen.players[1].name));
		assertEquals(MatchScreen.teamData[0][0], indexOfName(MatchScreen.players[2].name));
		assertEquals(MatchScreen.teamData[0][1], indexOfName(MatchScreen.players[3].name));
		assertFalse(MatchScreen.players[0].name.equals(MatchScreen.players[2].name));
	}

	/**
	 * The record position of a player's name in property.dat.
	 */
	static int indexOfName(String name) {
		// Each try loads record i into players[0] and replaces its name. The result is -1 when
		// none of the 22 records match.
		for (int i = 0; i < 22; i++) {
			MatchScreen.loadProperties(new byte[] { (byte) i }, false);
			if (MatchScreen.players[0].name.equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
