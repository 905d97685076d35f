import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: splash, sound prompt, logo and main menu. */
public class StartUpTest {

	@Test
	public void startUpReachesTheMainMenu() throws Exception {
		Game.start();
		assertEquals(2, Game.midlet.screenID_sysConfig);
		Game.key(Game.LEFT_SOFT);
		Game.waitFor("main menu", new Game.Check() {
			public boolean ok() {
				return DataStore.getGUIID() == 0 && DataStore.screenID == 1;
			}
		});
		assertEquals("sound answered Yes", 0, DataStore.b(9));
		assertTrue(DrawTools.class != null);
	}
}
