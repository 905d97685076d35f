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
		key(soundOn ? LEFT_SOFT : RIGHT_SOFT);
		menu(1);
		return midlet;
	}

	/** Moves the menu cursor to row and selects it with 5. */
	public static void select(int row) throws Exception {
		for (int i = 0; i < 10 && DataStore.curSreeenCmdID != row; i++) {
			key(DataStore.curSreeenCmdID < row ? 56 : 50);
		}
		if (DataStore.curSreeenCmdID != row) {
			throw new AssertionError("menu cursor stuck at " + DataStore.curSreeenCmdID + " on screen " + DataStore.screenID);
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
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (GUI " + DataStore.getGUIID() + ", screen "
						+ DataStore.screenID + ", sysState " + int_("sysState") + ", loading " + int_("loadingState")
						+ ", map " + EvilKing.curMapIndex + ")");
			}
			Thread.sleep(20);
		}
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
