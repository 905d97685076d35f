/*
 * Walks the main-menu screens on one game started in the first test, the tests running in name
 * order. Help (screen 4) is paged with 8 until it leaves, About (screen 5) closes with 5, Sound
 * toggles option value 9 and the sound player, and Exit (row 4) stops the MIDlet. One test calls
 * DrawTools.wrapPages directly instead of using the menus.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Font;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2, 3 and 19: menu screens, the sound option, exit. Main menu without a save: New game, Sound, Help, About, Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@Test
	public void a_helpAndAboutScreensPageAndReturn() throws Exception {
		Game.startToMenu(false);
		// Option 9 holds the sound answer: 1 after No here, 0 after Yes in StartUpTest.
		assertEquals("sound answered No", 1, DataStore.getValue(9));
		Game.select(2);
		Game.menu(4);
		// Up to ten presses of 8 (key code 56) page Help until screen 4 is left.
		for (int page = 0; page < 10 && DataStore.screenID == 4; page++) {
			Game.key(56);
		}
		Game.menu(1);
		Game.select(3);
		Game.menu(5);
		Game.key(53);
		Game.menu(1);
		assertEquals("the cursor comes back to About", 3, DataStore.curScreenCmdID);
	}

	@Test
	public void aa_aWordWiderThanALineBreaksOnItsOwnPage() throws Exception {
		Font f = Font.getDefaultFont();
		// The text holds a 24-letter word wider than the eight-letter line width, then backslash-p
		// and B; the word's pieces must fill page 0 and B must open page 1.
		String[][] pages = DrawTools.wrapPages("Aaaaaaaaaaaaaaaaaaaaaaaa\\pB", 9, f.stringWidth("Aaaaaaaa"), f);
		assertEquals("the word's pieces, then B", 2, pages.length);
		assertEquals("B", pages[1][0]);
	}

	@Test
	public void b_soundOptionCyclesAndSwitchesThePlayer() throws Exception {
		// Each selection of row 1 flips option 9, 0 then 1, and soundEnable with it.
		Game.select(1);
		Game.frames(5);
		assertEquals(0, DataStore.getValue(9));
		assertEquals(Boolean.TRUE, Game.get(Game.get(Game.midlet, "soundInterface"), "soundEnable"));
		Game.select(1);
		Game.frames(5);
		assertEquals(1, DataStore.getValue(9));
		assertEquals(Boolean.FALSE, Game.get(Game.get(Game.midlet, "soundInterface"), "soundEnable"));
	}

	@Test
	public void c_exitEndsTheMidlet() throws Exception {
		// Taken before Exit so the test can join the thread once the MIDlet has been destroyed.
		Thread game = (Thread) Game.get(Game.midlet, "gameThread");
		Game.select(4);
		Game.waitFor("exit", new Game.Check() {
			public boolean ok() throws Exception {
				return ((Boolean) Game.get(Game.midlet, "isDestroyedApp")).booleanValue();
			}
		});
		assertEquals(4, DataStore.getGUIID());
		game.join(10000);
		assertFalse("the game thread ends", game.isAlive());
		assertEquals(Boolean.TRUE, Game.get(Game.midlet, "isDestroyedGame"));
	}
}
