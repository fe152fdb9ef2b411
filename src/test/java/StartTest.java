/*
 * Walks the game from its first splash through the sound prompt (scene 11) and the intro to the
 * main menu (scene 2), then checks the sizes of the loaded menu and string tables.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void keysPastSplashesSoundPromptAndIntroReachTheMainMenu() throws Exception {
		GameHost.start();
		// The first splash, as the game opens; other tests may have run first.
		BasketballCanvas.setScene((byte) -3);
		GameHost.press(GameHost.F);
		GameHost.press(GameHost.F);
		GameHost.press(GameHost.F);
		assertEquals(11, BasketballCanvas.sceneId);
		GameHost.press(GameHost.LS);
		assertEquals(-4, BasketballCanvas.sceneId);
		// The intro runs on frames, not keys, until it reaches scene 0.
		GameHost.frames(20);
		assertEquals(0, BasketballCanvas.sceneId);
		GameHost.frames(5);
		GameHost.press(53);
		assertEquals(2, BasketballCanvas.sceneId);
		assertEquals(7, GameHost.canvas.mainMenuItems.length);
		assertEquals(43 + 1, GameHost.canvas.stringTable.length);
	}
}
