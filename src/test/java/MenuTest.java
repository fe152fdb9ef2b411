/*
 * Each test starts at the main menu (scene 2), reached through GameHost.toMainMenu, and picks an
 * item by its carousel index. Index 2 is the tutorial (scene 33), 3 sound (4), 4 about (6), 5 help
 * (5) and 6 exit (19). Checks read scene ids and canvas fields, the text queued by the last paint,
 * and the saved record in the "kbz" store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {

	BasketballCanvas canvas;

	@Before
	public void toMainMenu() throws Exception {
		GameHost.toMainMenu();
		canvas = GameHost.canvas;
		assertEquals(2, BasketballCanvas.sceneId);
	}

	@Test
	public void tutorialLoopsItsFiveStepsAndFReturnsToTheMenu() {
		GameHost.chooseMainMenu(2);
		assertEquals(33, BasketballCanvas.sceneId);
		GameHost.frames(25);
		assertTrue(GameHost.drewText(canvas.hintTexts[0][0]));
		boolean decoyCaught = false;
		for (int i = 0; i < 30; i++) {
			GameHost.frames(1);
			// The decoy must hold the ball in at least one of the 30 frames.
			decoyCaught |= canvas.world.decoySprite.hasBall;
		}
		assertTrue("the pass reaches the decoy", decoyCaught);
		// Frame budgets for steps 1 to 3. Each step passes if its hint was drawn or it has already
		// moved on.
		int[] steps = { 80, 100, 60 };
		for (int step = 1; step <= 3; step++) {
			assertEquals(step, canvas.tutorialStep);
			int startX = canvas.world.mainSprite.posX;
			GameHost.frames(steps[step - 1]);
			assertTrue(GameHost.drewText(canvas.hintTexts[step][0]) || canvas.tutorialStep == step + 1);
		}
		assertEquals(4, canvas.tutorialStep);
		GameHost.frames(200);
		// The gauge is above 0 after 200 frames of step 4, and 180 frames later the tutorial has
		// looped back to step 0.
		assertTrue("the gauge fills", canvas.powerGauge > 0);
		GameHost.frames(180);
		assertEquals(0, canvas.tutorialStep);
		GameHost.press(GameHost.F);
		assertEquals(2, BasketballCanvas.sceneId);
	}

	@Test
	public void soundSettingsSwitchMusicOffAndOnAndGoBack() {
		GameHost.chooseMainMenu(3);
		assertEquals(4, BasketballCanvas.sceneId);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.F);
		assertTrue(canvas.muted);
		assertEquals(2, BasketballCanvas.sceneId);
		GameHost.frames(2);
		GameHost.chooseMainMenu(3);
		// LS confirms like F: DOWN, UP, LS ends on music on.
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.UP);
		GameHost.press(GameHost.LS);
		assertFalse(canvas.muted);
		assertEquals(2, BasketballCanvas.sceneId);
	}

	@Test
	public void aboutShowsTheContactLinesAndRightSoftKeyGoesBack() {
		GameHost.chooseMainMenu(4);
		assertEquals(6, BasketballCanvas.sceneId);
		GameHost.frames(1);
		assertTrue(GameHost.drewText("客服电话及邮箱："));
		GameHost.press(GameHost.RS);
		assertEquals(2, BasketballCanvas.sceneId);
	}

	@Test
	public void helpTurnsItsPagesOfFiveLines() {
		GameHost.chooseMainMenu(5);
		assertEquals(5, BasketballCanvas.sceneId);
		String[] help = canvas.stringTable[43];
		GameHost.frames(1);
		assertTrue(GameHost.drewText(help[4]));
		GameHost.press(GameHost.RIGHT);
		assertTrue(GameHost.drewText(help[5]));
		// Key 54 (6) turns to page 2. LEFT and one press of 52 (4) go back to 0, and a second 52
		// keeps it at 0.
		GameHost.press(54);
		assertEquals(2, BasketballCanvas.frame);
		GameHost.press(GameHost.LEFT);
		GameHost.press(52);
		GameHost.press(52);
		assertEquals(0, BasketballCanvas.frame);
		GameHost.press(GameHost.RS);
		assertEquals(2, BasketballCanvas.sceneId);
	}

	@Test
	public void exitSavesTheGameShowsThanksAndEndsTheMidlet() throws Exception {
		GameHost.chooseMainMenu(1);
		GameHost.press(GameHost.RS);
		// Exit saves these 345 points, which savedPoints then reads back.
		canvas.world.points = 345;
		exit();
		assertEquals(345, savedPoints());
		// A new start that exits before new game or load keeps the game an earlier start saved.
		GameHost.toMainMenu();
		GameHost.canvas.world.points = 345;
		GameHost.canvas.saveGame();
		// The 100 points here are never saved, so exit leaves the 345 stored.
		GameHost.canvas.world.points = 100;
		exit();
		assertEquals(345, savedPoints());
	}

	void exit() {
		assertSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
		GameHost.chooseMainMenu(6);
		assertEquals(19, BasketballCanvas.sceneId);
		GameHost.frames(1);
		assertTrue(GameHost.drewText("感谢使用!"));
		GameHost.frames(8);
		// Within 8 frames the host has ended the MIDlet, so another MIDlet is current.
		assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
		// The host has ended the MIDlet: the next start begins it again.
		GameHost.canvas = null;
	}

	int savedPoints() throws Exception {
		RecordStore store = RecordStore.openRecordStore("kbz", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// The points are read as a big-endian short after the first 20 bytes of record 1, so a
		// value above 32767 reads back negative.
		in.skipBytes(8 + 12);
		return in.readShort();
	}
}
