/*
 * Opens the shop from the mode menu and checks its purchases against the 100 points a new game
 * starts with. A successful buy shows dialog topic 20, raises the item's level and takes its
 * price. Too few points show topic 21 and change nothing. The last slot, 9, is a gamble that pays
 * 200 or takes the stake.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ShopTest {

	BasketballCanvas canvas;

	@Before
	public void toShop() throws Exception {
		GameHost.newGameToModeMenu();
		canvas = GameHost.canvas;
		// Shop is the third entry, cursor 2, of the mode menu.
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.F);
		assertEquals(31, BasketballCanvas.sceneId);
	}

	/**
	 * Confirms the shop's dialog back to the shop.
	 */
	void closeDialog() {
		// The 40-press cap makes a dialog that never closes fail the assertion instead of looping
		// forever.
		for (int i = 0; i < 40 && BasketballCanvas.sceneId == 10; i++) {
			GameHost.press(GameHost.F);
		}
		assertEquals(31, BasketballCanvas.sceneId);
	}

	@Test
	public void buyingRaisesTheItemAndTakesItsPriceAndTooFewPointsSaySo() {
		assertEquals(100, canvas.world.points);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.RIGHT);
		assertEquals(6, BasketballCanvas.menuCursor);
		assertTrue(GameHost.drewText(canvas.stringTable[30][6]));
		GameHost.press(GameHost.UP);
		GameHost.press(GameHost.LEFT);
		GameHost.press(GameHost.LEFT);
		assertEquals(0, BasketballCanvas.menuCursor);
		GameHost.press(GameHost.F);
		assertEquals(10, BasketballCanvas.sceneId);
		assertEquals(20, BasketballCanvas.dialogTopic);
		assertEquals(2, BasketballCanvas.skillLevels[0]);
		// Item 0 costs 50 here: points drop from 100 to 50.
		assertEquals(50, canvas.world.points);
		closeDialog();
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.F);
		assertEquals(21, BasketballCanvas.dialogTopic);
		assertEquals(1, BasketballCanvas.skillLevels[1]);
		// Item 1 costs more than the 50 left, so neither its level nor the points change.
		assertEquals(50, canvas.world.points);
		closeDialog();
		GameHost.press(GameHost.RS);
		assertEquals(29, BasketballCanvas.sceneId);
	}

	@Test
	public void theLastSlotIsAGambleThatPaysTwoHundredWhenWon() {
		// Six rounds give the random outcome room to vary: each round must end on exactly 200 with
		// topic 26, or on 0 otherwise.
		for (int round = 0; round < 6; round++) {
			for (int i = 0; i < 9; i++) {
				GameHost.press(GameHost.RIGHT);
			}
			assertEquals(9, BasketballCanvas.menuCursor);
			// The stake is reset every round so the outcome is judged against a known 100.
			canvas.world.points = 100;
			GameHost.press(GameHost.F);
			assertEquals(0, BasketballCanvas.skillLevels[9]);
			assertEquals(BasketballCanvas.dialogTopic == 26 ? 200 : 0, canvas.world.points);
			closeDialog();
		}
	}
}
