/*
 * Moves the hero around the maps of one game started in the first test, the tests run in name
 * order. It checks walls and the map exits, a cave that refuses entry at mission 3, and a mission
 * talk that ends the day. It also covers the status window, the shops with their gold and stock
 * limits, an armour trade of bones, and treasures taken once. Several tests set gold, equipInfo,
 * day or missionID directly to reach a case, and put some of them back for the tests after them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5-8, 13 and 14 on the shipped maps: village 15, forest 17, cave 16, camp 0. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

	/**
	 * Done when any popup state (sysState 4 or more) shows the given string ID.
	 */
	private static void waitDialog(final int strID) throws Exception {
		Game.waitFor("dialog " + strID, new Game.Check() {
			public boolean ok() throws Exception {
				return Game.int_("sysState") >= 4 && Game.int_("dlgStrID") == strID;
			}
		});
	}

	/** 5 next to an NPC: waits for its dialog or shop. */
	private static void talk() throws Exception {
		Game.key(53);
		Game.waitFor("a talk", new Game.Check() {
			public boolean ok() throws Exception {
				return Game.int_("sysState") >= 4;
			}
		});
	}

	/**
	 * x_pixel >> 4 divides by 16; Game.tele's x * 16 + 8 maps back to x, for example 360 >> 4 =
	 * 22.
	 */
	private static int cellX() {
		return EvilKing.hero.x_pixel >> 4;
	}

	@Test
	public void a_wallsBlockAndExitsLinkTheMaps() throws Exception {
		Game.newGame();
		Game.close();
		int x = EvilKing.hero.x_pixel;
		Game.hold(Game.LEFT, 400);
		assertTrue("walks left", EvilKing.hero.x_pixel < x);
		Game.tele(1, 3);
		Game.hold(Game.LEFT, 400);
		assertEquals("the border wall blocks", 1, cellX());
		Game.exit(22, 6, Game.RIGHT, 17);
		// Leaving map 15 east lands on map 17's west edge, and leaving it west lands on map 15's
		// east edge.
		assertTrue("arrives on the west edge", cellX() <= 1);
		Game.exit(1, 6, Game.LEFT, 15);
		assertTrue("back on the east edge", cellX() >= 22);
	}

	@Test
	public void b_cavesEnterAndRefuse() throws Exception {
		Game.exit(3, 2, Game.UP, 16);
		// 2 * 16 + 8 = 40: the cave entered at column 3 puts the hero on column 2 of map 16.
		assertEquals("at the target cave", 2 * 16 + 8, EvilKing.hero.x_pixel);
		Game.exit(2, 2, Game.UP, 15);
		Game.exit(22, 6, Game.RIGHT, 17);
		Game.set(Game.midlet, "day", new Integer(1)); // so that mission 3 does not end the day
		EvilKing.missionID = 3;
		Game.tele(18, 2);
		Game.walk(Game.UP, 1500);
		// At mission 3 the cave at (18, 2) gives dialog 95 and keeps the hero on map 17.
		waitDialog(95);
		assertEquals(17, EvilKing.curMapIndex);
		Game.close();
		EvilKing.missionID = 0;
		Game.set(Game.midlet, "day", new Integer(0));
		Game.exit(1, 6, Game.LEFT, 15);
	}

	@Test
	public void c_talkingAdvancesTheMissionUntilTheDayEnds() throws Exception {
		// 10 * 16 + 8 = 168, column 10; the hero is put on column 11 next to the marked NPC.
		assertEquals("the elder has the mission mark", 10 * 16 + 8, Game.int_("missionNPCX_pixel"));
		Game.tele(11, 3);
		talk();
		waitDialog(23);
		assertEquals(1, EvilKing.missionID);
		// Pressing 5 at each sysState 4 runs the mission dialogs on until day 1 starts on map 0.
		Game.waitFor("the next day at the camp", new Game.Check() {
			public boolean ok() throws Exception {
				if (Game.int_("sysState") == 4) {
					Game.key(53);
				}
				return Game.int_("day") == 1 && EvilKing.curMapIndex == 0 && Game.int_("sysState") == 2;
			}
		});
		assertEquals(3, EvilKing.missionID);
		assertEquals(EvilKing.hero.allHealth, EvilKing.hero.curHealth);
		assertEquals(9, cellX());
		Game.close();
		// The # key (code 35) shows the current mission NPC's dialog.
		Game.key(35);
		waitDialog(Game.int_("missionNPCDlgStrID"));
		Game.close();
	}

	@Test
	public void d_statusWindowPagesScrollsAndCloses() throws Exception {
		Game.key(48);
		Game.waitState("status window", 3);
		int page = Game.int_("sysTitleID");
		Game.key(54);
		// The 6 key (code 54) turns pages modulo 3, so page 2 wraps to 0; 0 (code 48) opens and
		// closes the window.
		assertEquals((page + 1) % 3, Game.int_("sysTitleID"));
		Game.key(48);
		assertEquals(2, Game.int_("sysState"));
	}

	@Test
	public void e_shopsSellAndRefuse() throws Exception {
		EvilKing g = Game.midlet;
		g.gold = 5;
		EvilKing.equipInfo[EvilKing.bloodVial_equipID] = 0;
		Game.tele(5, 4);
		talk();
		// Key 1 (code 49) buys in the shop. Dialog 108 refuses and 110 sells: from 25 gold one
		// vial leaves 15, and a fourth vial is refused.
		Game.key(49);
		waitDialog(108);
		assertEquals("no gold, no vial", 0, EvilKing.equipInfo[EvilKing.bloodVial_equipID]);
		Game.close();
		g.gold = 25;
		talk();
		Game.key(49);
		waitDialog(110);
		assertEquals(1, EvilKing.equipInfo[EvilKing.bloodVial_equipID]);
		assertEquals(15, g.gold);
		Game.close();
		EvilKing.equipInfo[EvilKing.bloodVial_equipID] = 3;
		talk();
		Game.key(49);
		waitDialog(108);
		assertEquals("three vials at most", 3, EvilKing.equipInfo[EvilKing.bloodVial_equipID]);
		Game.close();
		g.gold = 1000;
		int sword = EvilKing.equipInfo[EvilKing.sword_equipID];
		Game.tele(8, 3);
		talk();
		Game.key(49);
		waitDialog(110);
		assertEquals(sword + 1, EvilKing.equipInfo[EvilKing.sword_equipID]);
		Game.close();
		EvilKing.equipInfo[EvilKing.sword_equipID] = 2;
		g.gold = 1000;
		talk();
		Game.key(49);
		waitDialog(110);
		// At sword level 2 the next upgrade takes 500 of 1000 gold.
		assertEquals(500, g.gold);
		Game.close();
		talk();
		waitDialog(39);
		Game.close();
		Game.exit(2, 2, Game.UP, 16);
		// The game's own arrays, so writing slot 0 gives the hero 7 and then 8 of goods kind 4.
		int[] kinds = (int[]) Game.get(g, "missionGoodsImgFrameID");
		int[] counts = (int[]) Game.get(g, "missionGoodsNum");
		kinds[0] = 4;
		counts[0] = 7;
		Game.tele(19, 3);
		talk();
		waitDialog(40);
		assertEquals("seven bones are not enough", 0, EvilKing.equipInfo[EvilKing.armor_equipID]);
		Game.close();
		counts[0] = 8;
		talk();
		waitDialog(41);
		assertEquals(1, EvilKing.equipInfo[EvilKing.armor_equipID]);
		Game.close();
	}

	@Test
	public void f_treasuresAreTakenOnce() throws Exception {
		EvilKing g = Game.midlet;
		EvilKing.equipInfo[EvilKing.bloodVial_equipID] = 0;
		// Standing on (10, 7) of map 16 gives dialog 33 and one vial; (2, 7) gives dialog 97 and
		// 100 gold.
		Game.tele(10, 7);
		waitDialog(33);
		assertEquals(1, EvilKing.equipInfo[EvilKing.bloodVial_equipID]);
		Game.close();
		int gold = g.gold;
		Game.tele(2, 7);
		waitDialog(97);
		assertEquals(gold + 100, g.gold);
		Game.close();
		Game.tele(10, 7);
		// Forty frames on the taken spot must not add a second vial.
		Game.frames(40);
		assertEquals("taken treasures stay taken", 1, EvilKing.equipInfo[EvilKing.bloodVial_equipID]);
	}
}
