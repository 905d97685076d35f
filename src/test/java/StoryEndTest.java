/*
 * Plays the end of the story on one game, the tests run in name order. a_ sets day 4 and mission
 * 25 and walks from map 0 towards map 13. It expects a visit to boss map 21 on the way and day 5
 * back on map 13 with mission 30. b_ enters map 21 at mission 36 and lets the boss kill the hero,
 * which leads to map 16. c_ walks back, beats the boss and checks the ending: mission 42, the kill
 * count in the last message, and the save deleted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 15 and 16: mission 26 to the boss map, the scripted strike at 28, death on the boss map, the boss and the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryEndTest {


	@Test
	public void a_mission26TakesTheHeroToTheBossMapAndTheDayEnds() throws Exception {
		Game.newGame();
		Game.close();
		Game.set(Game.midlet, "day", new Integer(4));
		EvilKing.missionID = 25;
		Game.exit(11, 12, Game.DOWN, 0);
		Game.tele(22, 6);
		// A one-element array so the anonymous check can record that map 21 was seen.
		final boolean[] sawBossMap = new boolean[1];
		Game.walk(Game.RIGHT, 4000);
		Game.waitFor("day 6 in the ruins", new Game.Check() {
			public boolean ok() throws Exception {
				sawBossMap[0] |= EvilKing.curMapIndex == 21;
				// Pressing 5 whenever sysState is 4 moves the scripted dialogs on while the check
				// polls.
				if (Game.int_("sysState") == 4) {
					Game.key(53);
				}
				return Game.int_("day") == 5 && EvilKing.curMapIndex == 13 && Game.int_("sysState") == 2;
			}
		});
		assertTrue("taken to the boss map", sawBossMap[0]);
		assertEquals(30, EvilKing.missionID);
		Game.close();
	}

	@Test
	public void b_dyingOnTheBossMapLeadsToItsDeathMap() throws Exception {
		EvilKing.missionID = 36;
		Game.exit(1, 6, Game.LEFT, 0);
		Game.exit(22, 6, Game.RIGHT, 13);
		Game.exit(8, 2, Game.UP, 21);
		Game.touch(0);
		// No vials and 1 health, so the boss's next blow ends the fight.
		EvilKing.equipInfo[3] = 0;
		EvilKing.hero.curHealth = 1;
		Game.waitState("the King's blow", 5);
		Game.close();
		Game.waitMap(16);
	}

	@Test
	public void c_theBossWinLeadsToTheEnding() throws Exception {
		// The hero is on map 16 after b_; from there the route is 15, 0, 13 and then 21.
		Game.exit(2, 2, Game.UP, 15);
		Game.exit(11, 12, Game.DOWN, 0);
		Game.exit(22, 6, Game.RIGHT, 13);
		Game.exit(8, 2, Game.UP, 21);
		Game.touch(0);
		Game.fight(true);
		Game.waitFor("the ending", new Game.Check() {
			public boolean ok() throws Exception {
				// Popups in sysState 4 or 5 are answered with 5 until sysState reaches 9.
				if (Game.int_("sysState") == 4 || Game.int_("sysState") == 5) {
					Game.key(53);
				}
				return Game.int_("sysState") == 9;
			}
		});
		assertEquals(42, EvilKing.missionID);
		Game.frames(30);
		assertTrue(DrawTools.lastMessage.indexOf("" + Game.int_("allMonstersKilled")) >= 0);
		// After the ending the save record is gone and Continue is hidden again.
		assertNull("the save is deleted", DataStore.readRecord("s", 1));
		assertEquals("Continue hidden", 1, DataStore.getItemState(15));
	}
}
