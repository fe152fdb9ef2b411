/*
 * Plays each of the six training games from the training menu (scene 24) to a win and a loss. The
 * start helper moves down to the chosen game and waits for scene 7. The expectEnd helper waits for
 * the game's phase to leave play (2) and reach lost (3) or won (4), then checks the end dialog
 * topic and returns to the menu. Game n shows topic n when lost and n + 6 when won, so the quiz,
 * game 4, gives 4 or 10. The random seed is fixed so patterns, questions and opponents repeat
 * between runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TrainingTest {

	BasketballCanvas canvas;
	QuizScene games;

	@Before
	public void toTrainingMenu() throws Exception {
		GameHost.newGameToModeMenu();
		canvas = GameHost.canvas;
		games = canvas.world.stageView;
		GameHost.press(GameHost.F);
		assertEquals(24, BasketballCanvas.sceneId);
		// With the seed fixed, each game's random choices are the same on every run.
		GameView.random.setSeed(3);
	}

	/**
	 * Moves down the training list to the game and starts it; returns once it is played.
	 */
	void start(int game) {
		for (int i = 0; i < game; i++) {
			GameHost.press(GameHost.DOWN);
		}
		GameHost.press(GameHost.F);
		assertEquals(25, BasketballCanvas.sceneId);
		// frameUntil reports whether scene 7 came within 60 frames.
		assertTrue(GameHost.frameUntil(7, 60));
		GameHost.frames(1);
		// One frame later the game's phase is its index plus one, so game 3 gives 4.
		assertEquals(game + 1, GameView.phase);
	}

	/**
	 * Steps until the game is won (4) or lost (3), then confirms its dialog back to the menu.
	 */
	void expectEnd(int phase, int topic, int limit) {
		// A limit of 0 skips waiting, for callers that have already played the game to its end.
		for (int i = 0; i < limit && games.phase != 3 && games.phase != 4; i++) {
			GameHost.frames(1);
		}
		assertEquals(phase, games.phase);
		// Six frames let the end dialog appear before its topic is read.
		GameHost.frames(6);
		assertEquals(topic, BasketballCanvas.dialogTopic);
		for (int i = 0; i < 60 && BasketballCanvas.sceneId == 7; i++) {
			GameHost.press(GameHost.F);
		}
		assertTrue(GameHost.frameUntil(24, 60));
	}

	/**
	 * The arrow keys by the direction numbers of the patterns.
	 */
	static final int[] ARROWS = { GameHost.UP, GameHost.DOWN, GameHost.LEFT, GameHost.RIGHT };

	@Test
	public void arrowComboIsWonByTypingEachPatternAndShootingUntilTheClockEnds() {
		start(0);
		// An arrow after the whole pattern is typed restarts it, as a wrong arrow does.
		for (byte arrow : games.patterns[0]) {
			// Pattern values are taken mod 4 to index ARROWS.
			GameHost.press(ARROWS[arrow % 4]);
		}
		GameHost.press(GameHost.UP);
		assertEquals(0, games.patternPos);
		assertEquals(2, games.phase);
		for (int i = 0; i < 700 && games.phase == 2; i++) {
			byte[] pattern = games.patterns[games.patternIndex];
			if (games.patternPos < pattern.length) {
				GameHost.press(ARROWS[pattern[games.patternPos] % 4]);
			} else {
				// Once the current pattern is fully typed, key 53 is pressed instead of an arrow.
				GameHost.press(53);
			}
			// about three keys a second, as a player types
			GameHost.frames(2);
		}
		// Lives still at 3 show that no pattern ran out of time.
		assertEquals(3, games.lives);
		expectEnd(4, 6, 0);
		// This first win raises the level of upgrade row 1 for game 0 from 0 to 1.
		assertEquals(1, games.upgrades[1][0]);
	}

	@Test
	public void arrowComboIsLostWhenThePatternsRunOutOfTimeOnceMoreThanTheLives() {
		start(0);
		expectEnd(3, 0, 300);
		// Starting from 3, four timeouts bring lives to -1.
		assertEquals(-1, games.lives);
	}

	@Test
	public void ballSpinIsWonByPushingTheBallBackToTheMiddleAndLostByLettingItGo() {
		start(1);
		int held = 0;
		for (int i = 0; i < 400 && games.phase == 2; i++) {
			// Pushing away from x 64 keeps the ball near the middle; the key is changed only when
			// the direction flips, so it stays held across frames.
			int want = games.ballX > 64 ? GameHost.LEFT : GameHost.RIGHT;
			if (want != held) {
				canvas.keyReleased(held);
				canvas.keyPressed(want);
				held = want;
			}
			GameHost.frames(1);
		}
		// The key is released so it is not still held when the next game starts.
		canvas.keyReleased(held);
		expectEnd(4, 7, 0);
		start(1);
		expectEnd(3, 1, 300);
	}

	@Test
	public void fistFightIsWonByKnockingTheOpponentOutAndLostByStandingStill() {
		start(2);
		// Raised attack power shortens the fight, and facing is set before each press to turn the
		// hero toward player 2.
		MatchScreen.players[0].attackPower = 60;
		for (int i = 0; i < 600 && games.phase == 2; i++) {
			MatchScreen.players[0].facingLeft = MatchScreen.players[2].posX < MatchScreen.players[0].posX;
			GameHost.press(53);
		}
		expectEnd(4, 8, 0);
		start(2);
		expectEnd(3, 2, 2000);
	}

	@Test
	public void aimedShotIsWonByTenBasketsAndLostWhenTheClockEnds() {
		start(3);
		for (int i = 0; i < 1300 && games.phase == 2; i++) {
			// A loose ball is taken when its y is within 2 of 17; a held ball is shot when its x
			// is within 2 of 17 and the stun timer is 0.
			if (!games.ballHeld ? Math.abs(games.ballY - 17) <= 2 : Math.abs(games.ballX - 17) <= 2 && games.stunTimer == 0) {
				GameHost.press(53);
			} else {
				GameHost.frames(1);
			}
		}
		// Ten baskets at 2 each make at least 20.
		assertTrue(MatchScreen.homeScore >= 20);
		expectEnd(4, 9, 0);
		start(3);
		expectEnd(3, 3, 1300);
	}

	@Test
	public void quizIsWonByFiveRightAnswersAndLostByOneWrong() {
		start(4);
		for (int q = 0; q < 5; q++) {
			// Column 5 holds the correct answer counted from 1, so answer 3 takes two DOWN
			// presses.
			int answer = Integer.parseInt(games.questions[games.questionIndex][5]) - 1;
			for (int i = 0; i < answer; i++) {
				GameHost.press(GameHost.DOWN);
			}
			GameHost.press(53);
			GameHost.frames(12);
		}
		expectEnd(4, 10, 0);
		start(4);
		int answer = Integer.parseInt(games.questions[games.questionIndex][5]) - 1;
		// Moving off the first row, or up from any other, selects a wrong answer.
		GameHost.press(answer == 0 ? GameHost.DOWN : GameHost.UP);
		GameHost.press(53);
		expectEnd(3, 4, 20);
	}

	@Test
	public void sparringIsPlayedAgainstTheTeamOfTheLevelAndEndsOnTheScoreAtTimeOut() {
		// With upgrades[0][5] at 1, the opponent must be the team named at teamData[4][0].
		games.upgrades[0][5] = 1;
		int points = canvas.world.points;
		start(5);
		MatchTest.kickOff();
		assertEquals(MatchScreen.teamData[4][0], MatchTest.indexOfName(MatchScreen.players[2].name));
		MatchScreen.timeLeft = 1;
		MatchScreen.homeScore = 4;
		// Setting timeLeft to 1 and parking the ball end the match on the next frames, with the
		// home side ahead 4.
		canvas.world.ball.active = false;
		GameHost.frames(10);
		GameHost.press(GameHost.F);
		// The left soft key on the win screen opens the pause menu and does not win the match again.
		GameHost.press(GameHost.LS);
		assertEquals(3, BasketballCanvas.sceneId);
		GameHost.frames(7);
		GameHost.press(GameHost.F);
		expectEnd(4, 11, 0);
		// Winning the sparring match adds 50 points.
		assertEquals(points + 50, canvas.world.points);
		start(5);
		MatchTest.kickOff();
		// Without raising the home score, the match ends on the lost phase.
		MatchScreen.timeLeft = 1;
		canvas.world.ball.active = false;
		GameHost.frames(10);
		GameHost.press(GameHost.F);
		expectEnd(3, 5, 0);
	}

	@Test
	public void levelsRiseAfterTwoThreeAndFourWinsWithTheirBonus() {
		int step = MatchScreen.players[0].moveStep;
		// Level 0 needs 2 wins, level 1 needs 3 and level 2 needs 4, so 9 wins reach level 3. Each
		// rise shows topic 12 and adds 1 to the hero's move step. A win below a rise shows topic
		// 6, and a win at level 3 shows topic 18.
		int[] winsToRise = { 2, 3, 4 };
		for (int level = 0; level < 3; level++) {
			for (int win = 1; win < winsToRise[level]; win++) {
				games.recordWin(0);
				assertEquals(level, games.upgrades[0][0]);
				assertEquals(6, BasketballCanvas.dialogTopic);
			}
			games.recordWin(0);
			assertEquals(level + 1, games.upgrades[0][0]);
			assertEquals(12, BasketballCanvas.dialogTopic);
			assertEquals(step + level + 1, MatchScreen.players[0].moveStep);
		}
		games.recordWin(0);
		assertEquals(3, games.upgrades[0][0]);
		assertEquals(18, BasketballCanvas.dialogTopic);
	}
}
