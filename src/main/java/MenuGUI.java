/*
 * Drives menu screens from a binary template resource that readData walks forward byte by byte.
 * showScreen reopens the stream, seeks to one screen's record and reads only its header, meaning
 * its mode and the next and previous screen IDs, then flags a rebuild. On the next engine tick
 * buildScreen reads the rest of that record into cmdInfo, bufferStr and cmdValues and draws it
 * through DrawTools. Key and command callbacks only set flags, and engine acts on them later.
 * DataStore holds the current screen, the cursor, the cursor remembered for each screen and the
 * active GUI ID, which switchGUI changes when a screen or an action asks for another GUI.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuGUI implements GUIInterface {

	/**
	 * Template resource, opened relative to this class each time showScreen rewinds.
	 */
	private static final String fileName = new String("m");

	/**
	 * Ten ints read from the template header; entry 0 also becomes the canvas font colour.
	 */
	private static int[] mColor = null;

	/**
	 * <pre>
	 * 0 : 数据项索引
	 * 1 : 下一界面ID
	 * 2 : Action标志位
	 * 3 : 字符组个数
	 * 4 : 字符组偏移
	 * 5 : Action长度
	 * 6 : Action偏移
	 * 7 : 状态，0表示可执行Action
	 * </pre>
	 */
	private static int[][] cmdInfo;

	/**
	 * Option texts of every list item on the current screen, stored back to back; cmdInfo column 4
	 * gives where each item's group starts.
	 */
	private static String[] bufferStr = null;

	/**
	 * Action数据，按键值对存放
	 */
	private static int[] cmdValues;

	/**
	 * 菜单项个数
	 */
	private static int cmdListNum = 0;

	/**
	 * 右键或OK界面ID
	 */
	private static int nextScreenID = 0;

	/**
	 * 左键或后退界面ID
	 */
	private static int preScreenID = 0;

	/**
	 * <pre>
	 * 界面显示模式:
	 * 0,带光标项的列表  1,单项界面  2,文字信息界面
	 * 3、4、5,切换到其他GUI  6,按存储值转到其他界面
	 * </pre>
	 */
	private static int screenMode = 0;

	/**
	 * The stream position is the template cursor: every readData call advances it, so reads must
	 * follow the template's field order exactly, and one misread shifts everything after it.
	 */
	private static DataInputStream menuTemplateIS = null;

	/** 界面需要重建标志 */
	private static boolean isChangeDisplayScreen = false;

	/** OK/right键按下标志 */
	private static boolean isPressOK = false;

	/** 左/cancel键按下标志 */
	private static boolean isPressCancel = false;

	/** 上下键按下标志，-1上，1下 */
	private static int pressUpOrDown = 0;

	/**
	 * Canvas passed to the constructor, used for the font colour and to add and remove soft-key
	 * commands.
	 */
	private static CanvasInterface gameCanvas = null;

	/**
	 * Soft-key commands of the displayed screen; buildScreen creates them and showScreen removes
	 * them from the canvas.
	 */
	private static Command[] commands;

	/** 是否需要切换GUI */
	private static boolean isNeedSwitchGUI = false;

	/** 下一个GUI的ID */
	private static int nextGameGUIID = 0;

	public MenuGUI(CanvasInterface canvas) {

		gameCanvas = canvas;

		menuTemplateIS = new DataInputStream(this.getClass().getResourceAsStream(fileName));

		mColor = new int[10];

		// 界面个数
		int screenNum = readData(2);

		// The template starts with a one-byte screen count followed by a two-byte offset entry per
		// screen, so with 5 screens this skips 10 bytes and leaves the stream at the colour table.
		readData(-screenNum * 2);

		int color = readData(4);
		mColor[0] = color;
		gameCanvas.setFontColor(color);

		for (int i = 1; i < 10; ++i) {
			color = readData(4);
			mColor[i] = color;
		}

		// One remembered cursor per screen, indexed by screenID - 1, so screen IDs run from 1 to
		// screenNum.
		DataStore.preScreenCmdID = new int[screenNum];

		showScreen(1);

	}

	public int[] getColor() {
		return mColor;
	}

	/**
	 * Reads only the screen header and leaves the stream at the start of the body, which
	 * buildScreen must be the next to read.
	 */
	public void showScreen(int screenID) {

		try {
			// A DataInputStream only moves forward, so the stream is closed and reopened to rewind
			// to byte 0 before seeking.
			menuTemplateIS.close();
		} catch (Exception e) {
		}
		menuTemplateIS = new DataInputStream(this.getClass().getResourceAsStream(fileName));

		// 跳转到指定界面
		readData(-(screenID * 2 - 1));

		// The skip passes the count byte and the entries of earlier screens, so screen 3 skips 5
		// bytes and reads its own entry; the offset counts from the end of that entry.
		int offset = readData(3);
		readData(-offset);

		// 取界面模式属性
		screenMode = readData(2);
		// Reads a key byte, skips as many bytes as DataStore.getValue returns for it, then reads the real
		// screen ID there; the recursive call sets screenMode and DataStore.screenID itself.
		if (screenMode == 6) {
			// 模式6，按存储值跳过数据后读取实际界面ID
			readData(-DataStore.getValue(readData(2)));
			showScreen(readData(2));
		} else {

			// 依次取下一界面ID、上一界面ID
			nextScreenID = readData(2);
			preScreenID = readData(2);

			// Modes 3, 4 and 5 hand over to GUI IDs 1, 2 and 3 without building anything here; any
			// other mode stays in menu GUI 0 and asks engine to build the screen.
			switch (screenMode) {
			case 3:
				nextGameGUIID = 1;
				break;
			case 4:
				nextGameGUIID = 2;
				break;
			case 5:
				nextGameGUIID = 3;
				break;
			default:
				nextGameGUIID = 0;
				isChangeDisplayScreen = true;
				break;
			}

			// Only sets a flag; switchGUI clears the screen and applies the new GUI ID later.
			if (DataStore.getGUIID() != nextGameGUIID) {
				isNeedSwitchGUI = true;
			}

			DataStore.screenID = screenID;
		}

		// Runs for every screen change, including mode 6 after its recursive call, so old soft
		// keys never stay on the canvas.
		if (commands != null) {
			for (int i = 0; i < commands.length; i++) {
				if (commands[i] != null) {
					gameCanvas.destroyCommand(commands[i]);
				}
			}
		}

		commands = null;

	}

	/**
	 * Body layout: colour byte and title string ID, then for any mode but 2 a background image ID,
	 * the commands and the item data; readData returns 0 for data past the end of the template.
	 */
	private void buildScreen() {

		int color = readData(2);

		int screenTitle = readData(3);

		// One placeholder row so a single-item screen still has row 0 for engine and
		// runCommandActions to read.
		cmdInfo = new int[1][8];

		if (screenMode != 2) {

			// 背景图片
			Image image = ResourceLoader.getImage(readData(3), false);

			// 命令个数，每个命令为文字ID和命令类型
			int num = readData(2);

			commands = new Command[num];

			int cmdStr;

			for (int i = 0; i < num; ++i) {

				// Java evaluates arguments left to right, so the text ID short is read before the
				// command type byte, matching the template order.
				commands[i] = new Command(ResourceLoader.getString(readData(3)), readData(2), 1);

			}

			// 模式1为单项界面，只有下一界面ID
			if (screenMode == 1) {

				// 文字显示
				cmdStr = readData(3);

				cmdInfo[0][7] = 0;

				// 下一界面ID
				cmdInfo[0][1] = nextScreenID;

				// Action编号
				cmdInfo[0][2] = readData(2);

				// Action个数
				num = readData(2);
				cmdInfo[0][5] = num;
				cmdValues = new int[num * 2];
				for (int i = 0; i < num; ++i) {
					cmdValues[i] = readData(2);
				}

				DrawTools.showSysDialog(image, screenTitle, color, 0, 0, -1, -1);

				DrawTools.showMessage(ResourceLoader.getString(cmdStr));

			} else {
				cmdListNum = 0;
				// The language screen takes its items from the string file's language names and
				// reads no item data from the template.
				if (DataStore.screenID == 7) {

					// 语言选择
					String strs[] = ResourceLoader.getLanguageStr();

					DrawTools.showMenu(strs.length, image, screenTitle, color, 0, 0, -1, -1);

					for (int i = 0; i < strs.length; ++i) {
						DrawTools.addItem(i, null, strs[i], 0);
						cmdListNum++;
					}

					// Puts the cursor on the stored language, which DataStore key 12 holds.
					DataStore.preScreenCmdID[DataStore.screenID - 1] = DataStore.getValue(12);

				} else {
					// 列表界面

					// 列表个数
					int listNum = readData(2);

					DrawTools.showMenu(listNum, image, screenTitle, color, 0, 0, -1, -1);

					// Rows are allocated for every template item, but hidden items do not advance
					// cmdListNum, so only the first cmdListNum rows describe shown items.
					cmdInfo = new int[listNum][8];

					// 字符串列表中总字符串个数
					num = readData(2);

					bufferStr = new String[num];

					// Action数组中总个数
					num = readData(2) * 2;

					cmdValues = new int[num];

					int preStrSize = 0;

					int preActionSize = 0;

					String strs;

					int strNum;

					int actionNum;

					int use;

					int itemState;

					for (int idx = 0; idx < listNum; ++idx) {

						use = readData(2);

						itemState = readData(2);

						// A nonzero byte is replaced by DataStore.getItemState(use); a result of 1
						// hides the item, any nonzero result keeps OK from running its actions.
						if (itemState != 0) {

							itemState = DataStore.getItemState(use);
						}

						// Written before the hidden check; a hidden item's row is reused by the
						// next shown item because cmdListNum does not advance.
						cmdInfo[cmdListNum][7] = itemState;

						if (itemState == 1) {
							// 该项不显示，跳过其数据
							readData(-6);

							num = readData(2) * 2;

							readData(-num);

							num = readData(2);

							readData(-num);

							continue;
						}

						cmdInfo[cmdListNum][0] = use;

						// 文字显示
						cmdStr = readData(3);
						strs = ResourceLoader.getString(cmdStr);

						Image itemIcon = ResourceLoader.getImage(readData(3), false);

						// 下一界面ID
						cmdInfo[cmdListNum][1] = readData(2);

						// Action编号
						cmdInfo[cmdListNum][2] = readData(2);

						// 字符组个数
						strNum = readData(2);

						cmdInfo[cmdListNum][3] = strNum;

						// 字符组显示偏移
						cmdInfo[cmdListNum][4] = preStrSize;

						// Each option is stored as item text, a space and option text, laid out
						// from preStrSize; DataStore.getValue(use) must be below strNum to stay in the
						// group. Example: offset 4, 3 options, index 2 shows bufferStr[6].
						if (strNum > 0) {
							// 按存储值选取当前显示的字符组
							use = preStrSize + DataStore.getValue(use);
							for (int i = 0; i < strNum; ++i) {
								bufferStr[preStrSize] = strs + " " + ResourceLoader.getString(readData(3));
								preStrSize++;
							}
							strs = bufferStr[use];
						}

						// Action个数
						actionNum = readData(2);
						cmdInfo[cmdListNum][5] = actionNum;
						// Start of this item's action bytes in cmdValues; column 5 holds how many
						// there are.
						cmdInfo[cmdListNum][6] = preActionSize;
						if (actionNum > 0) {
							for (int k = 0; k < actionNum; ++k) {
								cmdValues[preActionSize] = readData(2);
								preActionSize++;
							}
						}

						// The row index is the position among shown items, not the item's place in
						// the template.
						DrawTools.addItem(cmdListNum, itemIcon, strs, itemState);

						cmdListNum++;
					}

				}
			}

			// Restores the cursor last used on this screen (the stored language on screen 7); a
			// jump through runCommandActions resets it to 0.
			DataStore.curScreenCmdID = DataStore.preScreenCmdID[DataStore.screenID - 1];

			for (int i = 0; i < commands.length; ++i) {
				gameCanvas.createCommand(commands[i], null);
			}

			// 绘制静态界面
			DrawTools.scrollDialog(0);

		} else { // 文字信息界面
			// A text screen gets a popup and the title string as its message and creates no
			// commands, so commandAction's cancel and back cases ignore mode 2.
			DrawTools.showPopup(20, 20, 136, 168, 255, color,-1);
			
			DrawTools.showMessage(ResourceLoader.getString(screenTitle));
		}

	}

	/**
	 * 按标志位依次执行当前菜单项的Action。
	 * <p>
	 * 分解当前选择的菜单项的每个Action，进行响应的界面跳转，界面动态文字修改
	 * 等功能
	 * 
	 * @param flags
	 *            菜单项的Action标志位
	 */
	private void runCommandActions(int flags) {

		int action;
		int actionLen;
		int actionOffset;
		// Flags come from an unsigned byte, so they are at most 255, and testing bits 7 down to 0
		// with >= and subtracting finds exactly the set bits. Example: flags 5 runs bit 2 (content
		// refresh) and then bit 0 (jump). Bits 3, 4, 6 and 7 are consumed with no effect, and the
		// jump in bit 0 runs after the data writes of bit 5.
		for (int i = 7; i >= 0; i--) {
			// 当前位对应的值
			int mul = 1;
			for (int j = 0; j < i; j++) {
				mul <<= 1;
			}
			// 依次搜索各位上的标志，用于判断Action的进行
			if (flags >= mul) {
				switch (i) {
				case 0:
					// 跳转到指定界面
					action = cmdInfo[DataStore.curScreenCmdID][1];

					// Clears the target screen's remembered cursor so it opens on its first item.
					DataStore.preScreenCmdID[action - 1] = 0;

					showScreen(action);
					break;
				case 1:
					// 切换到GUI 4
					nextGameGUIID = 4;
					isNeedSwitchGUI = true;
					break;
				case 2:
					// 内容刷新
					action = DataStore.getValue(cmdInfo[DataStore.curScreenCmdID][0]);

					// Cycles to the next option and wraps at the group size: stored 2 of 3 options
					// gives (2 + 1) % 3 = 0.
					action = (action + 1) % cmdInfo[DataStore.curScreenCmdID][3];

					DataStore.setValue(cmdInfo[DataStore.curScreenCmdID][0], action);

					// Redraws only the selected row with the newly chosen option text.
					DrawTools.addItem(DataStore.curScreenCmdID, null, bufferStr[cmdInfo[DataStore.curScreenCmdID][4] + action], 0);

					// 绘制静态界面
					DrawTools.scrollDialog(0);

					break;
				case 5:
					// 数据操作,模板中紧接存储数据
					actionLen = cmdInfo[DataStore.curScreenCmdID][5];
					actionOffset = cmdInfo[DataStore.curScreenCmdID][6];
					// Column 5 must be even; each step passes one key/value pair to DataStore.setValue.
					for (int idx = 0; idx < actionLen; idx += 2) {
						DataStore.setValue(cmdValues[actionOffset + idx], cmdValues[actionOffset + idx + 1]);
					}
					break;
				default:
					break;
				}
				flags -= mul;
			}
		}
	}

	/**
	 * Returns control to menu GUI 0 and shows the next (1) or previous (2) screen from the last
	 * header read; any other value only changes the GUI ID.
	 */
	public void switchToMenuGUI(int nextOrPrevious) {
		DataStore.setGUIID(0);
		switch (nextOrPrevious) {
		case 1:
			showScreen(nextScreenID);
			break;

		case 2:
			showScreen(preScreenID);
			break;
		}
	}

	public void switchGUI() {
		if (isNeedSwitchGUI) {
			// 清屏
			DrawTools.clear();

			DataStore.setGUIID(nextGameGUIID);

			isNeedSwitchGUI = false;
		}
	}

	public void initGUI() {

	}

	/**
	 * Rebuilds first and drops key presses that arrived before the new screen existed, then
	 * handles the cursor, OK and cancel in that order.
	 */
	public void engine(int sysInterval, int sysCount) {
		if (isChangeDisplayScreen) {
			// 重建当前界面
			buildScreen();
			isChangeDisplayScreen = false;
			pressUpOrDown = 0;
			isPressOK = false;
		}

		if (pressUpOrDown != 0) {
			if (screenMode == 0) {
				// 有图标列表
				if (DataStore.curScreenCmdID + pressUpOrDown >= 0 && DataStore.curScreenCmdID + pressUpOrDown < cmdListNum) {
					DataStore.curScreenCmdID += pressUpOrDown;
					// 绘制移动后的界面
					DrawTools.scrollDialog(pressUpOrDown);
					DataStore.preScreenCmdID[DataStore.screenID - 1] = DataStore.curScreenCmdID;
				}

			} else if (screenMode == 2 && pressUpOrDown == 1 && DrawTools.isLastPage()) {
				// 文字信息界面翻到末尾后返回
				DrawTools.clear();
				// Reached by the down key on a text screen when DrawTools.isLastPage() is true.
				showScreen(preScreenID);
			} else {
				// On other screens up and down scroll the dialog content.
				DrawTools.scrollDialog(pressUpOrDown);
			}
			pressUpOrDown = 0;
		}

		if (isPressOK) {
			isPressOK = false;
			if (screenMode == 2) {
				DrawTools.clear();
				showScreen(preScreenID);
			} else {
				if (DataStore.screenID == 7) {
					// 切换语言
					ResourceLoader.getStrPosID(DataStore.curScreenCmdID);
					DrawTools.clear();
					showScreen(nextScreenID);
				} else {
					if (cmdInfo[DataStore.curScreenCmdID][7] == 0) { // 只有可用项才执行Action
						runCommandActions(cmdInfo[DataStore.curScreenCmdID][2]);
					}
				}
			}
		}

		if (isPressCancel) {
			// The flag is set only in modes 0 and 1, which commandAction checks.
			showScreen(preScreenID);
			isPressCancel = false;
		}

	}

	public void draw(Graphics g, boolean refresh) {
		// 绘制动态界面
		DrawTools.draw(g);
	}

	/**
	 * Accepts keypad 2, 8 and 5 or the up, down and fire game actions; only the last press before
	 * the next engine tick counts.
	 */
	public void keyPressed(int keyCode, int gameAction) {

		if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
			pressUpOrDown = -1;
		} else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
			pressUpOrDown = 1;
		} else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
			isPressOK = true;
		}
	}

	public void keyRepeated(int keyCode, int gameAction) {
	}

	public void keyReleased(int keyCode, int gameAction) {
	}

	public void commandAction(Command command) {
		switch (command.getCommandType()) {
		case Command.OK:
			isPressOK = true;
			break;
		case Command.CANCEL:
			if (screenMode == 0 || screenMode == 1) {
				isPressCancel = true;
			}
			break;
		case Command.BACK:
			if (screenMode == 0 || screenMode == 1) {
				isPressCancel = true;
			}
			break;
		case Command.EXIT:
			// 执行Action标志位1
			runCommandActions(2);
			break;
		}

	}

	/**
	 * 读取菜单模板数据
	 * <p>
	 * 1为byte，2为无符号byte，3为short，4为int，负数表示跳过的字节数
	 * 
	 * @param length
	 *            每次读取的数据长度
	 * @return 读取的数据，出错或跳过时为0
	 */
	private static int readData(int length) {
		// Any read error returns 0 rather than failing, so reading past the end of the template
		// yields zeros; type 2 gives 0 to 255 and type 3 a signed short.
		int ret = 0;
		try {
			switch (length) {
			case 1:
				ret = menuTemplateIS.readByte();
				break;
			case 2:
				ret = menuTemplateIS.readUnsignedByte();
				break;
			case 3:
				ret = menuTemplateIS.readShort();
				break;
			case 4:
				ret = menuTemplateIS.readInt();
				break;
			default:
				menuTemplateIS.skipBytes(-length);
				break;
			}

		} catch (Exception e) {
		}

		return ret;
	}

}
