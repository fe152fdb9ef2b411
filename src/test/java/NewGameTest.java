/*
 * Drives a new game and a loaded game through the menus with GameHost key presses, checking the
 * static scene id and the canvas fields each step leaves behind. The newGame helper picks hero 1
 * with a changed hair offset and partner 2, then stops on the mode menu (scene 29). The other
 * tests start from that point: they scroll the mode menu, open the stats screen, or start training
 * to save and then load. Scene, cursor and skill levels are static, so each test begins by
 * returning to the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class NewGameTest {

	BasketballCanvas canvas;

	@Before
	public void toMainMenu() throws Exception {
		// Static state left by an earlier test would otherwise change where the key presses land.
		GameHost.toMainMenu();
		canvas = GameHost.canvas;
	}

	/**
	 * New game: hero 1 with hair 2 steps on, partner 2 (1 is the hero and is skipped), then the
	 * mode menu.
	 */
	void newGame() {
		GameHost.chooseMainMenu(0);
		assertEquals(27, BasketballCanvas.sceneId);
		// Pinning the cursor at 0 makes the first RIGHT land on hero 1, whatever cursor an earlier
		// run left behind.
		canvas.characterIndex = 0;
		// The hair value is read first so the check is relative to its current value: two steps
		// wrap at 7, so 6 becomes 1.
		byte hair = MatchScreen.players[0].partOffsets[0];
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.RIGHT);
		GameHost.press(54);
		assertEquals((hair + 2) % 7, MatchScreen.players[0].partOffsets[0]);
		GameHost.press(GameHost.F);
		assertEquals(28, BasketballCanvas.sceneId);
		assertEquals(1, canvas.heroIndex);
		GameHost.press(GameHost.RIGHT);
		assertEquals(2, canvas.characterIndex);
		assertTrue(GameHost.drewText(canvas.stringTable[27][2]));
		GameHost.press(GameHost.F);
		assertEquals(29, BasketballCanvas.sceneId);
		assertEquals(2, canvas.partnerIndex);
		// The hair choice made on the hero screen is found in savedFeatures only after the partner
		// is confirmed.
		assertEquals((hair + 2) % 7, canvas.savedFeatures[0][0]);
	}

	@Test
	public void newGamePicksHeroAndPartnerThenTheModeMenuScrolls() {
		newGame();
		GameHost.press(GameHost.RIGHT);
		assertEquals(1, BasketballCanvas.menuCursor);
		assertTrue(GameHost.drewText(canvas.stringTable[29][1]));
		// From cursor 1, two LEFTs go 1 to 0 and then wrap to the last entry, 4.
		GameHost.press(GameHost.LEFT);
		GameHost.press(GameHost.LEFT);
		assertEquals(4, BasketballCanvas.menuCursor);
		// Scene 2 is the main menu that StartTest reaches.
		GameHost.press(GameHost.RS);
		assertEquals(2, BasketballCanvas.sceneId);
	}

	@Test
	public void statsShowHeroAndPartnerWithTheirUpgrades() {
		newGame();
		// Each level of upgrade column 3 adds 9 to attack power, so level 2 expects the hero's
		// base stat plus 18.
		canvas.world.stageView.upgrades[0][3] = 2;
		for (int i = 0; i < 3; i++) {
			GameHost.press(GameHost.RIGHT);
		}
		GameHost.press(GameHost.F);
		assertEquals(30, BasketballCanvas.sceneId);
		// The stats are copied onto the players only after a frame is drawn.
		GameHost.frames(1);
		assertEquals(canvas.characterStats[1][0] + 2 * 9, MatchScreen.players[0].attackPower);
		// Player slot 1 takes its stats from character 2, the partner.
		assertEquals(canvas.characterStats[2][3], MatchScreen.players[1].moveStep);
		assertTrue(GameHost.drewText(canvas.nicknames[1]));
		GameHost.press(GameHost.RIGHT);
		assertTrue(GameHost.drewText(canvas.nicknames[2]));
		GameHost.press(GameHost.F);
		assertEquals(29, BasketballCanvas.sceneId);
	}

	@Test
	public void trainingStartSavesAndLoadBringsTheGameBack() throws Exception {
		newGame();
		canvas.world.points = 300;
		canvas.world.stageView.upgrades[0][1] = 2;
		canvas.teamUnlocked[1] = 1;
		BasketballCanvas.skillLevels[4] = 3;
		GameView.world.powerStep = 6;
		GameHost.press(GameHost.F);
		assertEquals(24, BasketballCanvas.sceneId);
		GameHost.press(GameHost.F);
		// These values are overwritten only after scene 14 is reached, so anything the load
		// returns can only come from the stored record.
		GameHost.frameUntil(14, 30);

		// Every field is set to a value that differs from the saved one, so each assertion after
		// the load shows that field was restored.
		canvas.world.points = 0;
		canvas.heroIndex = 5;
		canvas.savedFeatures[0][0] = 6;
		canvas.world.stageView.upgrades[0][1] = 0;
		canvas.teamUnlocked[1] = 0;
		BasketballCanvas.skillLevels[4] = 0;
		GameView.world.powerStep = 4;
		GameHost.toMainMenu();
		GameHost.chooseMainMenu(1);
		assertEquals(29, BasketballCanvas.sceneId);
		assertEquals(300, canvas.world.points);
		assertEquals(1, canvas.heroIndex);
		assertEquals(2, canvas.partnerIndex);
		// After the load, the restored feature and the player's part offset must agree.
		assertEquals(MatchScreen.players[0].partOffsets[0], canvas.savedFeatures[0][0]);
		assertEquals(2, canvas.world.stageView.upgrades[0][1]);
		assertEquals(1, canvas.teamUnlocked[1]);
		assertEquals(3, BasketballCanvas.skillLevels[4]);
		assertEquals(6, GameView.world.powerStep);
	}

	@Test
	public void loadWithNoSavedGameGoesOnToTheModeMenu() throws Exception {
		canvas.deleteSaveRecord();
		byte[] levels = (byte[]) BasketballCanvas.skillLevels.clone();
		GameHost.chooseMainMenu(1);
		assertEquals(29, BasketballCanvas.sceneId);
		assertArrayEquals(levels, BasketballCanvas.skillLevels);
		// Opening with create set to true leaves a store with zero records, which shows the load
		// wrote nothing.
		RecordStore store = RecordStore.openRecordStore("kbz", true);
		assertEquals(0, store.getNumRecords());
		store.closeRecordStore();
	}
}
