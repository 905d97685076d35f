import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: EvilKing started in MicroEmulator without a display (one device per JVM), driven
 * by key codes, with its fields read and set by name.
 */
public final class Game {

	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	public static EvilKing midlet;

	private static final NoUiDisplayComponent screen = new NoUiDisplayComponent();

	/** Starts the emulator and the MIDlet, and waits until the sound prompt shows. */
	public static EvilKing start() throws Exception {
		EmulatorContext ctx = new EmulatorContext() {
			InputMethod im = new J2SEInputMethod();
			DeviceDisplay dd = new J2SEDeviceDisplay(this);
			FontManager fm = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return screen; }
			public InputMethod getDeviceInputMethod() { return im; }
			public DeviceDisplay getDeviceDisplay() { return dd; }
			public FontManager getDeviceFontManager() { return fm; }
			public InputStream getResourceAsStream(String n) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(n); }
			public boolean platformRequest(String url) { return false; }
		};
		Common common = new Common(ctx);
		common.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--appclassloader", "system")),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
		midlet = new EvilKing();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		MIDletBridge.setThreadMIDletContext(null);
		waitFor("sound prompt", new Check() { public boolean ok() { return midlet.screenID_sysConfig == 2; } });
		return midlet;
	}

	/** Starts the game and answers the prompt, the logo and the menu up to the main menu. */
	public static EvilKing startToMenu(boolean soundOn) throws Exception {
		start();
		// the prompt's soft keys are set up on its first pass: press until it is answered
		for (int i = 0; i < 10 && midlet.screenID_sysConfig == 2; i++) {
			key(soundOn ? LEFT_SOFT : RIGHT_SOFT);
		}
		menu(1);
		return midlet;
	}

	/** Moves the menu cursor to row and selects it with 5. */
	public static void select(int row) throws Exception {
		for (int i = 0; i < 10 && DataStore.curScreenCmdID != row; i++) {
			key(DataStore.curScreenCmdID < row ? 56 : 50);
		}
		if (DataStore.curScreenCmdID != row) {
			throw new AssertionError("menu cursor stuck at " + DataStore.curScreenCmdID + " on screen " + DataStore.screenID);
		}
		key(53);
	}

	/** Waits until menu screen id is shown and built, so that it takes keys. */
	public static void menu(final int id) throws Exception {
		waitFor("menu screen " + id, new Check() {
			public boolean ok() throws Exception {
				return DataStore.getGUIID() == 0 && DataStore.screenID == id
						&& !((Boolean) get(get(midlet, "menuGUIHandle"), "isChangeDisplayScreen")).booleanValue();
			}
		});
		frames(2);
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	public static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (GUI " + DataStore.getGUIID() + ", screen "
						+ DataStore.screenID + ", sysState " + int_("sysState") + ", loading " + int_("loadingState")
						+ ", map " + EvilKing.curMapIndex + ", dialog " + int_("dlgStrID") + ", mission " + EvilKing.missionID + ", start-up screen " + midlet.screenID_sysConfig + ")");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the game's sysState is state. */
	public static void waitState(String what, final int state) throws Exception {
		waitFor(what, new Check() {
			public boolean ok() throws Exception {
				return int_("sysState") == state;
			}
		});
	}

	/** Waits for some frames of the game loop to pass. */
	public static void frames(int n) throws Exception {
		Thread.sleep(40L * n);
	}

	/** Presses and releases a key, then lets a few frames pass. */
	public static void key(int code) throws Exception {
		DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		da.keyPressed(code);
		frames(3);
		da.keyReleased(code);
		frames(3);
	}

	/** Holds a key for ms milliseconds. */
	public static void hold(int code, int ms) throws Exception {
		DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		da.keyPressed(code);
		Thread.sleep(ms);
		da.keyReleased(code);
		frames(3);
	}

	/** From the main menu without a save: New game, then waits for map 15. */
	public static void newGame() throws Exception {
		startToMenu(false);
		select(0);
		waitFor("map 15", new Check() {
			public boolean ok() throws Exception {
				return EvilKing.curMapIndex == 15 && playing();
			}
		});
	}

	/** The game runs on a map or in a fight (not loading), maybe with a popup. */
	public static boolean playing() throws Exception {
		return DataStore.getGUIID() == 1 && int_("sysState") != 1
				&& ((Boolean) get(midlet, "isGameResInitCompleted")).booleanValue();
	}

	public static void waitMap(final int map) throws Exception {
		waitFor("map " + map, new Check() {
			public boolean ok() throws Exception {
				return EvilKing.curMapIndex == map && playing();
			}
		});
	}

	/** Closes popups with 5 until the game is back in state 2 with no pause pending. */
	public static void close() throws Exception {
		for (int i = 0; i < 60; i++) {
			frames(6);
			int s = int_("sysState");
			if (s == 2 && int_("dayState") != 2 && int_("dayState") != 5 && int_("dialogDelay") <= 0) {
				frames(8);
				if (int_("sysState") == 2) {
					return;
				}
			}
			if (s >= 3 && s != 8) {
				key(53);
			}
		}
		throw new AssertionError("popups do not close, sysState " + int_("sysState"));
	}

	/** Puts the hero on cell (x, y). */
	public static void tele(int x, int y) throws Exception {
		EvilKing.hero.setPos_pixel(x * 16 + 8, y * 16 + 15);
		frames(4);
	}

	/** Holds a direction key until the map changes or a popup shows, at most ms. */
	public static void walk(int code, int ms) throws Exception {
		DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		int map = EvilKing.curMapIndex;
		long end = System.currentTimeMillis() + ms;
		da.keyPressed(code);
		while (System.currentTimeMillis() < end && EvilKing.curMapIndex == map && int_("sysState") == 2) {
			Thread.sleep(20);
		}
		da.keyReleased(code);
		frames(4);
	}

	/** Leaves the map from cell (x, y) by holding a direction key, and waits for map. */
	public static void exit(int x, int y, int code, int map) throws Exception {
		tele(x, y);
		walk(code, 4000);
		waitMap(map);
		close();
	}

	/** Puts the hero next to map monster n and walks him into it until its fight starts. */
	public static void touch(int n) throws Exception {
		Role m = null;
		for (int i = 0; i < EvilKing.fightSceneMonsterNum; i++) {
			if (EvilKing.monstersObjectPools[i].mapMonstersID == n) {
				m = EvilKing.monstersObjectPools[i];
			}
		}
		for (int i = 0; i < 100 && EvilKing.sceneMode == 0; i++) {
			if (int_("sysState") == 2) {
				EvilKing.hero.setPos_pixel(m.x_pixel - 10, m.y_pixel);
				walk(RIGHT, 80);
			}
			frames(2);
		}
		waitFor("the fight", new Check() {
			public boolean ok() throws Exception {
				return EvilKing.sceneMode != 0 && int_("sysState") == 2;
			}
		});
	}

	/** Bumps into the fight's monsters until the fight is over; keep keeps the hero's health full. */
	public static void fight(boolean keep) throws Exception {
		long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end) {
			int s = int_("sysState");
			if (EvilKing.sceneMode == 0 && s == 2 || s == 5) {
				return;
			}
			if (s != 2) {
				frames(2);
				continue;
			}
			if (keep && EvilKing.hero.curHealth > 0) {
				EvilKing.hero.curHealth = EvilKing.hero.allHealth;
			}
			Role target = null;
			for (int i = 0; i < EvilKing.fightSceneMonsterNum && target == null; i++) {
				Role r = EvilKing.monstersObjectPools[i];
				if (r != null && r.isAlive() && r.state_monsters != 4) {
					target = r;
				}
			}
			if (target == null || !EvilKing.hero.isAlive()) {
				frames(3);
				continue;
			}
			EvilKing.hero.setPos_pixel(target.x_pixel - 18, target.y_pixel);
			hold(RIGHT, 250);
		}
		throw new AssertionError("the fight does not end");
	}

	public static Object get(Object owner, String name) throws Exception {
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		Field f = null;
		for (; f == null && c != null; c = c.getSuperclass()) {
			try {
				f = c.getDeclaredField(name);
			}
			catch (NoSuchFieldException e) {
			}
		}
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}

	public static void set(Object owner, String name, Object value) throws Exception {
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner instanceof Class ? null : owner, value);
	}

	/** Calls the game's own no-argument method name. */
	public static void call(String name) throws Exception {
		java.lang.reflect.Method m = EvilKing.class.getDeclaredMethod(name, new Class[0]);
		m.setAccessible(true);
		m.invoke(midlet, new Object[0]);
	}

	public static int int_(String name) throws Exception {
		return ((Integer) get(midlet, name)).intValue();
	}
}
