import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Menu and settings data, UI state shared by the GUIs, and record-store I/O.
 * Option values (setValue / getValue) are kept in the record store "c"; menu-item states
 * (setItemState / getItemState) are a table of their own and are not kept.
 */
public final class DataStore {

	/** DrawTools content must be painted now. */
	public static boolean isDrawToolsDirty = false;

	/** DrawTools layout changed: clear the screen before the next paint. */
	public static boolean isLayoutChanged = false;

	/** Cursor of the current list or menu. */
	public static int curScreenCmdID = 0;

	/** Remembered cursor per menu screen, indexed by screen ID - 1. */
	public static int[] preScreenCmdID = null;

	/** Current menu screen, 1-based. */
	public static int screenID = 0;

	/** Current GUI: 0 menu, 1 game, 4 exit. */
	public static int GUIID = 0;

	/** Show the start-up language screen. */
	public static boolean isSelectLanguage = false;

	private static final String settingsStore = "c";

	private static int[] values = new int[256];

	private static int[] states = new int[256];

	private static String pendingStore = null;

	private static int pendingRecId = 0;

	private static ByteArrayOutputStream pendingBytes = null;

	public static void setGUIID(int id) {
		GUIID = id;
	}

	public static int getGUIID() {
		return GUIID;
	}

	/** Sets option value key to v and keeps the settings. */
	public static void setValue(int key, int v) {
		values[key] = v;
		DataOutputStream out = writeRecord(settingsStore, 1);
		try {
			for (int i = 0; i < values.length; i++) {
				out.writeInt(values[i]);
			}
		}
		catch (Exception e) {
		}
		closeRecord();
	}

	/** Option value of key. */
	public static int getValue(int key) {
		return values[key];
	}

	/** Sets the state of menu item key: 0 shown, 1 hidden, other values disabled. */
	public static void setItemState(int key, int s) {
		states[key] = s;
	}

	/** State of menu item key. */
	public static int getItemState(int key) {
		return states[key];
	}

	/** Loads the kept settings; unset values stay 0. */
	public static void loadSettings() {
		DataInputStream in = readRecord(settingsStore, 1);
		if (in != null) {
			try {
				for (int i = 0; i < values.length; i++) {
					values[i] = in.readInt();
				}
			}
			catch (Exception e) {
			}
		}
	}

	/** Record recId of store for reading, or null when there is none. */
	public static DataInputStream readRecord(String store, int recId) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(store, false);
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(recId)));
		}
		catch (Exception e) {
			return null;
		}
		finally {
			close(rs);
		}
	}

	/** Starts writing record recId of store; closeRecord() commits it. */
	public static DataOutputStream writeRecord(String store, int recId) {
		pendingStore = store;
		pendingRecId = recId;
		pendingBytes = new ByteArrayOutputStream();
		return new DataOutputStream(pendingBytes);
	}

	/** Commits a pending write and closes the store. */
	public static void closeRecord() {
		if (pendingStore == null) {
			return;
		}
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(pendingStore, true);
			byte[] data = pendingBytes.toByteArray();
			while (rs.getNextRecordID() <= pendingRecId) {
				rs.addRecord(null, 0, 0);
			}
			rs.setRecord(pendingRecId, data, 0, data.length);
		}
		catch (Exception e) {
		}
		finally {
			close(rs);
		}
		pendingStore = null;
		pendingBytes = null;
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		}
		catch (Exception e) {
		}
	}
}
