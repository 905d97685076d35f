import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: splash, sound prompt, logo and main menu. */
public class StartUpTest {

	@Test
	public void startUpReachesTheMainMenu() throws Exception {
		Game.startToMenu(true);
		assertEquals("sound answered Yes", 0, DataStore.getValue(9));
		assertEquals(-1, Game.midlet.screenID_sysConfig);
	}
}
