/*
 * Checks the path from the main menu into a game and back, with the tests run in name order on one
 * game. a_ starts a new game, which saves map 15 into record 1 of store "s". Later tests pause
 * with the right soft key (menu screen 3) and resume, return to the main menu (screen 1) and
 * continue from that save, or start a new game over it and meet a question on screen 6. The last
 * test writes and reads the save record through the game's own methods, called by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4, 17 and 18: new game, the in-game menu, save and Continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {



	/**
	 * Same condition as Game.playing, polled under Game.waitFor's 40 s limit.
	 */
	static void waitPlaying() throws Exception {
		Game.waitFor("the game on the map", new Game.Check() {
			public boolean ok() throws Exception {
				return DataStore.getGUIID() == 1 && Game.int_("sysState") != 1
						&& ((Boolean) Game.get(Game.midlet, "isGameResInitCompleted")).booleanValue();
			}
		});
	}


	@Test
	public void a_newGameOpensMap15AndSaves() throws Exception {
		Game.startToMenu(false);
		// A null record means the store or its record 1 does not exist yet; item state 1 is hidden
		// in DataStore's table.
		assertNull("no save yet", DataStore.readRecord("s", 1));
		assertEquals("Continue hidden", 1, DataStore.getItemState(15));
		Game.select(0);
		waitPlaying();
		assertEquals(15, EvilKing.curMapIndex);
		assertNotNull(EvilKing.hero);
		// 22 * 16 + 8 = 360, the centre of column 22, where a new game puts the hero.
		assertEquals(22 * 16 + 8, EvilKing.hero.x_pixel);
		DataInputStream save = DataStore.readRecord("s", 1);
		assertNotNull("saved at the map load", save);
		// The first byte of the save is the map index.
		assertEquals(15, save.read());
	}

	@Test
	public void b_pauseMenuResumesWhereTheGameWas() throws Exception {
		Game.hold(Game.LEFT, 300);
		int x = EvilKing.hero.x_pixel;
		int state = Game.int_("sysState");
		Game.key(Game.RIGHT_SOFT);
		Game.menu(3);
		// Ten frames on the pause menu; an unchanged x shows the game stood still meanwhile.
		Game.frames(10);
		assertEquals(x, EvilKing.hero.x_pixel);
		Game.select(0);
		waitPlaying();
		assertEquals(15, EvilKing.curMapIndex);
		assertEquals(x, EvilKing.hero.x_pixel);
		assertEquals(state, Game.int_("sysState"));
	}

	@Test
	public void c_continueResumesTheSavedGame() throws Exception {
		Game.key(Game.RIGHT_SOFT);
		Game.menu(3);
		// Row 2 of the pause menu leads back to main menu screen 1, where the save has made
		// Continue shown.
		Game.select(2);
		Game.menu(1);
		assertEquals("Continue shown", 0, DataStore.getItemState(15));
		// as after a restart: nothing loaded, and what was not saved is lost
		Game.set(Game.midlet, "isGameResInitCompleted", Boolean.FALSE);
		Game.midlet.gold = 999;
		EvilKing.curMapIndex = 0;
		Game.select(0);
		waitPlaying();
		assertEquals(15, EvilKing.curMapIndex);
		// Gold 0 shows Continue read the save written in a_ and dropped the 999 set above.
		assertEquals(0, Game.midlet.gold);
	}

	@Test
	public void d_newGameOverASaveAsksFirst() throws Exception {
		Game.key(Game.RIGHT_SOFT);
		Game.menu(3);
		Game.select(2);
		Game.menu(1);
		// With Continue shown, row 1 is New game; screen 6 asks first, and the right soft key goes
		// back to the main menu.
		Game.select(1);
		Game.menu(6);
		Game.key(Game.RIGHT_SOFT);
		Game.menu(1);
	}

	@Test
	public void e_theSaveRecordReadsBackFieldForField() throws Exception {
		// Every field gets a value, is cleared and is read back, so each assert proves that field
		// is in the record; day and exp are private and go through reflection.
		EvilKing g = Game.midlet;
		g.gold = 345;
		g.level = 3;
		g.mana = 2;
		EvilKing.missionID = 12;
		EvilKing.equipInfo[EvilKing.bloodVial_equipID] = 2;
		EvilKing.hero.curHealth = 5;
		Game.set(g, "day", new Integer(2));
		Game.set(g, "exp", new Integer(120));
		Game.call("writeGameRecords");
		g.gold = 0;
		g.level = 0;
		g.mana = 0;
		EvilKing.missionID = 0;
		EvilKing.equipInfo[EvilKing.bloodVial_equipID] = 0;
		EvilKing.hero.curHealth = 1;
		Game.set(g, "day", new Integer(0));
		Game.set(g, "exp", new Integer(0));
		Game.call("readGameRecords");
		assertEquals(345, g.gold);
		assertEquals(3, g.level);
		assertEquals(2, g.mana);
		assertEquals(12, EvilKing.missionID);
		assertEquals(2, EvilKing.equipInfo[EvilKing.bloodVial_equipID]);
		assertEquals(5, EvilKing.hero.curHealth);
		assertEquals(2, Game.int_("day"));
		assertEquals(120, Game.int_("exp"));
	}
}
