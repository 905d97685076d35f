/*
 * Drives fights through the Game helper. The tests run in name order on one game that
 * a_aFightIsWonByBumping starts, and each one begins where the one before left the hero: b_ takes
 * him from map 15 to map 17, and the tests after it fight there. Map monsters are found by their
 * map ID in EvilKing.monstersObjectPools and started with Game.touch. A fight then ends by
 * bumping, by escaping or by defeat. The tests set hero health, equipInfo counts and timer fields
 * directly to set up each case.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 9-12: fights on the village (15) and the forest (17), fight items, escape, defeat. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {

	/**
	 * True while one of the first fightSceneMonsterNum pool entries still carries this map monster
	 * ID; used to tell a beaten monster from one left standing.
	 */
	private static boolean onMap(int mapMonster) {
		for (int i = 0; i < EvilKing.fightSceneMonsterNum; i++) {
			if (EvilKing.monstersObjectPools[i].mapMonstersID == mapMonster) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cell (9, 13) is pixel (152, 223) by Game.tele's arithmetic; holding DOWN from there for up
	 * to 3 s leaves the fight, and the check requires the same map the fight began on.
	 */
	private static void escape(int map) throws Exception {
		Game.tele(9, 13);
		Game.walk(Game.DOWN, 3000);
		Game.waitFor("back on the map", new Game.Check() {
			public boolean ok() throws Exception {
				return EvilKing.sceneMode == 0 && Game.playing();
			}
		});
		Game.close();
		assertEquals(map, EvilKing.curMapIndex);
	}

	private static void goods(int index) throws Exception {
		// At most four presses of * (key code 42); the loop stops as soon as the wanted slot is
		// reached, and the assert reports it if four were not enough.
		for (int i = 0; i < 4 && Game.int_("curGoodsIndex") != index; i++) {
			Game.key(42);
		}
		assertEquals("* switches goods", index, Game.int_("curGoodsIndex"));
	}

	@Test
	public void a_aFightIsWonByBumping() throws Exception {
		Game.newGame();
		Game.close();
		// Read before the fight so the later assertion can show a gain.
		int exp = Game.int_("exp");
		Game.touch(2);
		assertEquals("the village's fight scene", 25, Game.int_("curFightSceneID"));
		// With true the hero's health is refilled on every pass, so this fight cannot be lost.
		Game.fight(true);
		Game.close();
		Game.waitMap(15);
		assertTrue(Game.int_("exp") > exp);
		assertEquals(1, Game.int_("allMonstersKilled"));
		assertFalse("beaten for the day", onMap(2));
	}

	@Test
	public void aa_armourTakesAQuarterOffTheDamage() throws Exception {
		Role h = EvilKing.hero;
		int all = h.allHealth;
		int plain = 0, armoured = 0;
		// Eight hits alternate on bit 0 of i: even passes without armour, odd ones with it, so
		// each side gets four. Health is reset to 1000 before every hit, so each loss is 1000 -
		// curHealth.
		for (int i = 0; i < 8; i++) {
			EvilKing.equipInfo[EvilKing.armor_equipID] = i & 1;
			h.allHealth = 1000;
			h.curHealth = 1000;
			Game.set(h, "underAttackInterval", new Integer(-1));
			assertTrue(h.sufferInjuries(100));
			if ((i & 1) == 0) {
				plain += 1000 - h.curHealth;
			}
			else {
				armoured += 1000 - h.curHealth;
			}
		}
		// Four plain hits of 75..100 each total 300..400; the armoured total must stay within 4 *
		// 75 = 300 and below the plain one.
		assertTrue("rolls of 75..100 a hit", plain >= 4 * 75 && plain <= 4 * 100);
		assertTrue("a quarter less with armour: " + armoured + " < " + plain, armoured <= 4 * 75 && armoured < plain);
		// Later tests share this hero, so health and the armour count are put back.
		h.allHealth = all;
		h.curHealth = all;
		EvilKing.equipInfo[EvilKing.armor_equipID] = 0;
	}

	@Test
	public void b_escapeReturnsToTheSpot() throws Exception {
		Game.exit(22, 6, Game.RIGHT, 17);
		Game.touch(0);
		// Taken at the start of the fight; after escaping, the hero must stand at this x again.
		int x = Game.int_("heroOnMapX_pixel");
		escape(17);
		assertEquals(x, EvilKing.hero.x_pixel);
		assertTrue("the monster is still there", onMap(0));
	}

	@Test
	public void c_fightItemsWorkWithAFullManaBar() throws Exception {
		Game.touch(0);
		EvilKing.equipInfo[0] = 1;
		EvilKing.equipInfo[3] = 1;
		goods(0);
		// manaRenewTime is set to 8000 before each use, the full mana bar the test name speaks of.
		Game.set(Game.midlet, "manaRenewTime", new Integer(8000));
		Game.key(53);
		assertEquals(Boolean.TRUE, Game.get(Game.midlet, "isBearTrapValid"));
		goods(3);
		EvilKing.hero.curHealth = EvilKing.hero.allHealth;
		Game.set(EvilKing.hero, "underAttackInterval", new Integer(1500));
		Game.set(Game.midlet, "manaRenewTime", new Integer(8000));
		Game.key(53);
		assertEquals("at full health the vial does nothing", Boolean.FALSE, Game.get(Game.midlet, "isLassoValid"));
		// The timer still at 8000 or more and the count still 1 show the refused vial spent
		// nothing.
		assertTrue(Game.int_("manaRenewTime") >= 8000);
		assertEquals(1, EvilKing.equipInfo[3]);
		EvilKing.hero.curHealth = 1;
		goods(3);
		Game.key(53);
		assertTrue("the vial heals", EvilKing.hero.curHealth > 1);
		assertEquals(0, EvilKing.equipInfo[3]);
		escape(17);
	}

	@Test
	public void d_defeatReloadsTheSaveWithHalfHealth() throws Exception {
		// No vials, so nothing can revive the hero and the blow ends the fight.
		EvilKing.equipInfo[3] = 0;
		Game.touch(2);
		EvilKing.hero.curHealth = 1;
		Game.waitState("the ogre's blow", 5);
		assertEquals("slain", 4, Game.int_("fightOverState"));
		Game.close();
		Game.waitMap(17);
		assertEquals(0, EvilKing.sceneMode);
		// Half of allHealth, but never below 1: allHealth 50 gives 25, allHealth 1 gives 0 >> and
		// then 1.
		assertEquals(Math.max(1, EvilKing.hero.allHealth >> 1), EvilKing.hero.curHealth);
	}

	@Test
	public void e_aBloodVialRevivesTheSlainHero() throws Exception {
		// Same setup as the defeat test, but with one vial, which must be spent while the fight
		// goes on.
		EvilKing.equipInfo[3] = 1;
		Game.touch(2);
		EvilKing.hero.curHealth = 1;
		Game.waitFor("the vial used up", new Game.Check() {
			public boolean ok() throws Exception {
				return EvilKing.equipInfo[3] == 0;
			}
		});
		assertTrue(EvilKing.hero.curHealth > 0);
		assertTrue("still fighting", EvilKing.sceneMode != 0);
	}
}
