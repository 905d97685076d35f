/*
 * Holds one static drawing state (a title bar plus either a scrolling menu, a titled dialog or a
 * framed popup) and paints it on request. Callers first pick a mode with showMenu, showSysDialog
 * or showPopup, each of which wipes earlier state through resetState. They then fill it with
 * addItem or showMessage, and draw dispatches on drawMode every frame. Text is split into lines
 * and pages by wrapPages, which breaks at spaces and at literal "\n" and "\p" markers. The menu,
 * dialog and popup bodies are painted only while DataStore.isDrawToolsDirty is set, and draw
 * clears that flag afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawTools {
	/* 本类为绘制工具类，主要实现窗口或屏幕的文字显示 */
	// 绘制模式
	private static int drawMode = -1;
	// 标题参数
	public static Image titleImage = null;
	// 标题内容 放置标题翻页的字符串数组
	private static String[] titleString = null;
	// 菜单参数
	// 菜单配色方案 0标题文字---3菜单文字---5弹窗背景---6禁用项文字---7选中框---8选中项文字---9弹窗边框
	private static int[] menuColor = null;
	
	/**
	 * This flag and the pop fields below are written only while DataStore.GUIID is 1, keeping the
	 * arguments of the last showPopup and showMessage calls; resetState clears the flag only under
	 * the same condition.
	 */
	public static boolean popWindowShown = false;//弹窗标志
	// GUIID为1时记录的弹窗参数
	public static int popX, popY, popW, popH, popStyle, popAlign, popTextColor;
	// GUIID为1时记录的弹窗文字
	public static String lastMessage;
	
	
	// 弹窗参数
	// 对齐方式 0左部对齐 1居中对齐
	private static int align = 0;
	// 弹窗是否分页
	private static boolean paged = false;
	// 弹窗内容页码
	private static int pageIndex = 0;
	// 每页最大行数
	private static int maxLineCount = -1;

	/**
	 * Button strip cut into 12x12 cells by drawButton and drawArrow; loaded in init, so init must
	 * run before any button or arrow is drawn.
	 */
	private static Image msgBtnImg = null;
	// 弹窗的最后一页
	private static boolean lastPage = false;
	
	// 当前菜单项数
	private static int itemCount = 0;
	// 选中框选中的项
	private static int selectedIndex = 0;
	/**
	 * 0 means the title scroll has not started; drawTitle stamps the current time on its first
	 * multi-line frame and showMenu resets it.
	 */
	private static long scrollStartTime; // 标题滚动起始时间
	
	private static Image[] itemImages = null;
	// 每个菜单项换行后的文字
	private static String[][] itemTexts = null;
	/**
	 * Type 2 paints the item in the disabled colour menuColor[6]; any other value uses the normal
	 * or selected colour.
	 */
	private static int[] itemTypes = null;
	// 菜单项图片的最大高度
	private static int maxImageHeight = 0;
	
	/**
	 * Widest icon added so far; it indents menu text and narrows the wrap width of later items.
	 */
	private static int maxImageWidth = 0;
	
	// 弹出窗口所用的二维数组
	private static String[][] dialogLines = null;
	// 弹窗文字换行宽度
	private static int textWrapWidth = -1;
	// 菜单框X坐标
	private static int boxX = -1;
	// 菜单框Y坐标
	private static int boxY = -1;
	// 菜单框宽
	private static int boxW = -1;
	// 菜单框高
	private static int boxH = -1;
	// 菜单框样式
	private static int boxStyle = -1;
	// 弹窗文字颜色，-1表示使用默认颜色
	private static int textColor = -1;
	
	/**
	 * bigFont is for the title and menuFont for menu items and dialog text; both stay null until
	 * init runs, so wrapping or drawing before init fails.
	 */
	private static Font bigFont = null;
	private static Font menuFont = null;
	
	/**
	 * The colour array reference is kept, not copied, so later changes by the caller show up in
	 * drawing.
	 */
	public static void init(int[] ucolor) {
		// 创建绘制用的字体
		bigFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		menuColor = ucolor;
		// 加载弹窗按钮图片
		msgBtnImg = ResourceLoader.getImage(3, false);
		// 屏幕重绘为真
		DataStore.isLayoutChanged = true;
	}

	/**
	 * Set by setTitle when titleRes is -2; the title image is then centred and the menu or dialog
	 * top is pushed below the image's height.
	 */
	private static boolean centerTitleImage = false;
	
	/**
	 * For modes other than 1 to 3, nothing is painted but the dirty flag is still cleared.
	 */
	public static void draw(Graphics g) {
		// 根据绘制模式选择绘制的组件
		switch (drawMode) {
		case 1:
			drawMenu(g);
			break;
		case 2:
			drawSysDialog(g);
			break;
		case 3:
			drawPopWindowsMsg(g);
			break;
		}
		
		// 屏幕重绘
		DataStore.isDrawToolsDirty = false;
	}

	// 菜单选项的构建
	public static void showMenu(int count, Image titleImage, int titleRes,
			int align, int x, int y, int width, int height) {
		itemCount = 0;
		// 绘制状态的重置
		resetState();
		// Arrays are sized by count, so addItem ids must lie in 0..count-1.
		itemImages = new Image[count];
		itemTexts = new String[count][];
		itemTypes = new int[count];
		// 这个窗口的Rectangle
		boxX = x;
		boxY = y;
		boxW = width;
		// -1 means full screen width; the next line clips the box to the right edge, e.g. x 20 on
		// a 240-wide screen leaves at most 220.
		if (boxW == -1) {
			boxW = GameMIDlet.sWidth;
		}
		boxW = Math.min(boxW, GameMIDlet.sWidth - boxX);
		// -1 means full screen height; drawMenu later clamps it so the box ends 20 px above the
		// bottom.
		boxH = height;
		if (boxH == -1) {
			boxH = GameMIDlet.sHeight;
		}
		// 屏幕绘制模式为绘制菜单
		drawMode = 1;
		DrawTools.align = align;
		// setTitle has to follow resetState, which nulls titleImage and titleString.
		setTitle(titleImage, titleRes);
		// 重置标题滚动计时
		scrollStartTime = 0L;
		// 屏幕重绘
		DataStore.isLayoutChanged = true;
	}

	// 菜单弹窗 ：用于系统配置或显示弹窗信息
	public static void showSysDialog(Image titleImage, int titleRes,
			int align, int x, int y, int w, int h) {
		// 重置绘制状态为空白
		resetState();
		// 当前的绘制模式为菜单弹窗
		drawMode = 2;
		// 设置标题（包括图片和文字）
		setTitle(titleImage, titleRes);

		// Keeps the dialog below the 30 px title bar, or below a centred title image if that is
		// taller; e.g. y 10 with a 40 px image becomes 40.
		int off = 30;
		if (centerTitleImage) {
			off = Math.max(off, DrawTools.titleImage.getHeight());
		}
		y = Math.max(off, y);
		
		if (h == -1) {
			h = GameMIDlet.sHeight;
		}
		if (w == -1) {
			w = GameMIDlet.sWidth;
		}
		// 设置绘制区域
		setBox(x, y, w, Math.min(GameMIDlet.sHeight - y - 20, h), 255, align);

		// 屏幕重绘
		DataStore.isLayoutChanged = true;
	}

	public static void showPopup(int x, int y, int w, int h,
			int style, int align, int color) {
		// 系统绘制状态重置为空
		resetState();
		// 当前的绘制模式为弹窗
		drawMode = 3;
		// Style 0 draws no fill or border; a color of -1 falls back to menuColor[3] in
		// drawDialogAndMsg.
		setBox(x, y, w, h, style, align);
		// 内容文字的颜色
		textColor = color;
		// 需要进行屏幕重绘
		DataStore.isLayoutChanged = true;
		
		if (DataStore.GUIID == 1) {
			popX = x;
			popY = y;
			popW = w;
			popH = h;
			popStyle = style;
			popAlign = align;
			popTextColor = color;
			popWindowShown = true;
			
		}
	}

	/**
	 * Leaves drawMode at 0, so draw paints no body until another show call.
	 */
	public static void clear() {
		resetState();
		// 需要清屏
		DataStore.isLayoutChanged = true;
	}

	// 菜单项的添加
	public static void addItem(int id, Image icon, String text, int type) {
		// 只有菜单模式下才能添加菜单项
		if (drawMode == 1) {
			// 存储图片的最大高度和宽度
			if (icon != null) {
				maxImageHeight = Math.max(maxImageHeight, icon.getHeight());
				maxImageWidth = Math.max(maxImageWidth, icon.getWidth());
			}

			// itemCount grows by one whenever id is at or past it, so it equals the number of
			// items only when ids are added as 0, 1, 2, ...; re-adding an existing id replaces
			// that item.
			if (id + 1 > itemCount) {
				itemCount++;
			}

			itemImages[id] = icon;
			// 添加菜单项的String类型
			itemTexts[id] = wrapText(text, boxW - 16 - maxImageWidth, menuFont);
			itemTypes[id] = type;
		}
	}

	// 直接显示弹窗信息 可以用于交互的弹窗
	public static void showMessage(String rawText) {
		// 按弹窗可用高度将文本分页
		dialogLines = wrapPages(rawText,
				// 每页行数为可用高度除以行高
				(boxH - 24 - 16)
						/ menuFont.getHeight(), textWrapWidth, menuFont);

		int maxLine = 0;
		// 最长的一页有多少行
		for (int i = 0; i < dialogLines.length; i++) { // find max lines
			if (dialogLines[i].length > maxLine) {
				maxLine = dialogLines[i].length;
			}
		}
		// 最长的行数
		maxLineCount = maxLine;
		// A single page marks itself last at once and leaves paged false, so scrollDialog then
		// changes no page.
		if (dialogLines.length > 1) {
			paged = true;
			pageIndex = 0;
		} else {
			lastPage = true;
		}

		DataStore.isLayoutChanged = true;
		
		if (DataStore.GUIID == 1) {
			lastMessage = rawText;
		}
	}

	// 弹窗翻页
	public static void scrollDialog(int pageDelta) {
		// 按偏移量翻页
		if (paged) {
			// pageDelta is a page delta, not a key, and the result is clamped to the valid page
			// range.
			pageIndex += pageDelta;
			// 保证页码不超出二维数组的范围
			pageIndex = Math.max(0, pageIndex);
			pageIndex = Math.min(dialogLines.length - 1, pageIndex);
			lastPage = (pageIndex == dialogLines.length - 1);
		}
		DataStore.isLayoutChanged = true;
		// Also copies DataStore.curScreenCmdID into the menu's highlighted item on every call.
		DrawTools.selectedIndex = DataStore.curScreenCmdID;
	}

	// 是否已经显示到最后一页
	public static boolean isLastPage() {
		return lastPage;
	}

	// 为标题赋值
	private static void setTitle(Image titleImage, int titleRes) {
		// titleRes -1 leaves titleString as it was (null right after resetState), so only the
		// image shows; any other value except -2 is a string resource wrapped to the screen width
		// minus 40.
		DrawTools.titleImage = titleImage;

		centerTitleImage = false;

		// 如果是-2 则只有标题图
		if (titleRes == -2) { // No title text
			String[] arr = new String[1];
			arr[0] = "";
			titleString = arr;
			// 标题图片居中
			centerTitleImage = true;

		} else if (titleRes != -1) { // Wrap game title if required
			int w = GameMIDlet.sWidth - 24 - 16 - 0;
			// 标题可能有多行，所以存为字符串数组
			titleString = wrapText(ResourceLoader.getString(titleRes), w,
					bigFont);
		}

		DataStore.isLayoutChanged = true;
	}

	// 确定绘制区域的位置和样式
	private static void setBox(int x, int y, int w, int h, int style, int align) {

		boxX = x;
		boxY = y;
		boxW = w;
		boxH = h;
		boxStyle = style;
		DrawTools.align = align;

		// 限制绘制区域不超出屏幕右边界
		boxW = Math.min(boxW, GameMIDlet.sWidth - boxX); // Limit horizontal
		// 弹窗文字的换行宽度
		textWrapWidth = boxW - 16 - 0;
	}

	/**
	 * align, centerTitleImage, maxLineCount, scrollStartTime and the pop fields are not touched
	 * here; the show methods set what they need.
	 */
	private static void resetState() { // Reset all state variables
		// 重置屏幕的绘制模式
		drawMode = 0;
		titleImage = null;
		titleString = null;
		lastPage = false;
		pageIndex = 0;
		itemCount = 0;
		selectedIndex = 0;
		itemImages = null;
		itemTexts = null;
		itemTypes = null;
		maxImageHeight = 0;
		maxImageWidth = 0;
		dialogLines = null;
		textWrapWidth = -1;
		boxX = -1;
		boxY = -1;
		boxW = -1;
		boxH = -1;
		boxStyle = -1;
		textColor = -1;
		paged = false;
		
		if(DataStore.GUIID == 1){
			popWindowShown = false;
		}
		
	}

	/**
	 * Lays out items of varying height, scrolls so the selected item sits near the middle, and
	 * paints only rows that fit entirely inside the list area.
	 */
	private static void drawMenu(Graphics g) {
		// 绘制标题
		drawTitle(g);
		// Draw menu
		if (DataStore.isDrawToolsDirty) {
			// 每个条目的高度为最大的图片的高度或者字符串的高度
			int itemHeight = Math.max(menuFont.getHeight(), maxImageHeight + 2);

			// 设置字体
			g.setFont(menuFont);

			// 字符串 x 坐标
			int textX = boxX + 16 + maxImageWidth;
			// 图片 x 坐标
			int imgX = boxX + 8;

			// Centred alignment anchors text at the box's horizontal middle instead of after the
			// icon column.
			if (align == 1) {
				textX = boxX + (boxW >> 1);
			}
			// 菜单区域不覆盖标题栏
			boxY = Math.max(boxY, 30);
			if (centerTitleImage) {
				boxY = Math.max(boxY, titleImage.getHeight());
			}

			// 列表可见区域的上边界
			int inTop = boxY + 12 + 8;

			// boxY and boxH are overwritten on each repaint; since they are only clamped,
			// repeating this gives the same values.
			boxH = Math.min(GameMIDlet.sHeight - (boxY + 20), boxH);

			// 列表可见区域的高度
			int fullHeight = boxH - 40;

			// 可见区域能容纳的条目数
			int maxLine = (boxH - 40 + 0) / (itemHeight + 0);
			// 选中项之前保留的条目数，使选中项尽量居中
			int selectOffset = (maxLine - 1) >> 1;
			int imgSpaceY = itemHeight - maxImageHeight >> 1;
			int strSpaceY = itemHeight - menuFont.getHeight() >> 1;
			// 选中项相对列表顶部的偏移
			int start = itemHeight;
			// 全部条目的总高度
			int offset = 0;
			// start becomes the pixel offset of the selected item's top, and offset the total list
			// height, each multi-line item adding one font height per extra line; if the selection
			// is past the last item, start stays itemHeight.
			for (int i = 0; i < itemCount; ++i) {
				// 每个条目的文字可能有多行
				String[] lines = itemTexts[i];
				if (i == selectedIndex) {
					start = offset;
				}
				offset += itemHeight + menuFont.getHeight()
						* (lines.length - 1);
			}

			int selectedOffset = start - selectOffset * itemHeight;

			// 是否有条目位于可见区域的上方或下方
			boolean rollUp = false;
			boolean rollDown = false;

			// 第一个条目的绘制位置
			int y = inTop - Math.max(0, Math.min(selectedOffset, offset - maxLine * itemHeight));
			
			// 菜单的绘制
			for (int i = 0; i < itemCount; ++i) {

				// TEXT DATA
				String[] lines = itemTexts[i];

				// Draw focus box
				if (i == selectedIndex) {
					// The focus bar spans the screen width minus 8 px margins, not the box width;
					// with screenID_sysConfig 1 it is black and the text colours below switch to
					// black and white.
					g.setColor(menuColor[7]);
					if (GameMIDlet.getGameMIDletHandle().screenID_sysConfig == 1) {
						g.setColor(0x00000000);
						g.fillRect(8, y,
								GameMIDlet.sWidth - 16,
								itemHeight + menuFont.getHeight()
										* (lines.length - 1));
					} else {
						g.fillRect(8, y, GameMIDlet.sWidth - 16, itemHeight
								+ menuFont.getHeight() * (lines.length - 1));
					}
				}

				// Set font color
				if (itemTypes[i] == 2) { // Disabled Item
					g.setColor(menuColor[6]);
				} else {
					g.setColor(menuColor[3]);
					if (GameMIDlet.getGameMIDletHandle().screenID_sysConfig == 1) {
						g.setColor(0x00000000);
					}

					if (i == selectedIndex) { // Selected Item
						g.setColor(menuColor[8]);
						if (GameMIDlet.getGameMIDletHandle().screenID_sysConfig == 1) {
							g.setColor(0x00FFFFFF);
						}
					}
				}

				int anchor = Graphics.HCENTER | Graphics.TOP;
				if (align == 0) {
					anchor = Graphics.LEFT | Graphics.TOP;
				}

				// Draw lines of current item
				for (int j = 0; j < lines.length; ++j) {
					// A line is drawn only if a full itemHeight row at its y fits in the list
					// area; hidden lines set rollUp when their item precedes the selection and
					// rollDown otherwise.
					if (y >= inTop
							&& y + itemHeight <= inTop + fullHeight) {
						// Draw image
						if (itemImages[i] != null && j == 0) {
							// 居中对齐时图片跟随最长一行文字向左偏移
							int offsetX = 0;
							if (align == 1) {
								int len = 0;
								for (int k = 0; k < lines.length; k++) {
									len = Math.max(len,
											menuFont.stringWidth(lines[k]));
								}
								offsetX = (textX - (maxImageWidth + 8 + (len >> 1)));
							}
							g.drawImage(itemImages[i], imgX + offsetX, y
									+ imgSpaceY, Graphics.LEFT | Graphics.TOP);
						}

						// Draw current line
						g.drawString(lines[j], textX, y + strSpaceY, anchor);
					} else if (i < selectedIndex) {
						rollUp = true;
					} else {
						rollDown = true;
					}

					// y moves one font height between lines and one itemHeight after the last,
					// matching the heights summed in the first loop.
					if (j < lines.length - 1) {
						y += menuFont.getHeight();
					}
				}

				y += itemHeight;
			}

			// Draw arrow pane
			// 上方有未显示的条目
			if (rollUp) {
				// The up marker is the top 12x12 cell of the button strip; the down marker is the
				// second cell, drawn by drawArrow.
				drawButton(g, boxX + boxW / 2 - 6, boxY + 8, true);
			}

			// 下方有未显示的条目
			if (rollDown) {
				drawArrow(g, boxX + boxW / 2 - 6, boxY + boxH - 12 - 8, false);
			}
		}
	}

	/**
	 * Unlike the popup, the system dialog gets no fill or border, only the title and text.
	 */
	private static void drawSysDialog(Graphics g) {
		drawTitle(g);
		if (DataStore.isDrawToolsDirty) {
			drawDialogAndMsg(g, false);
		}

	}

	// 主动显示弹窗
	private static void drawPopWindowsMsg(Graphics g) {
		// 弹窗绘制
		// 填充 + 边框
		if (DataStore.isDrawToolsDirty) {
			// x1 and y1 are the inclusive right and bottom border lines, so the clip is one pixel
			// wider and taller to keep them visible.
			int x1 = boxX + boxW;
			int y1 = boxY + boxH;
			g.setClip(boxX, boxY, boxW + 1, boxH + 1);

			if (boxStyle != 0) {
				// Fill box
				g.setColor(menuColor[5]);
				g.fillRect(boxX, boxY, boxW, boxH);

				// Draw border
				g.setColor(menuColor[9]);
				g.drawLine(boxX, boxY, x1, boxY);
				g.drawLine(x1, boxY, x1, y1);
				g.drawLine(boxX, y1, x1, y1);
				g.drawLine(boxX, boxY, boxX, y1);
			}

			// Draw dialog and message
			drawDialogAndMsg(g, true);
		}
	}

	// 绘制标题 标题栏的高度为30像素
	private static void drawTitle(Graphics g) {

		// 系统配置界面不绘制标题栏
		if (GameMIDlet.getGameMIDletHandle().screenID_sysConfig == 2
				|| GameMIDlet.getGameMIDletHandle().screenID_sysConfig == 1) {
			// With screenID_sysConfig 1 or 2 the screen is cleared white instead of drawing a bar;
			// with 2 the title image is centred and boxY moved to its middle, which needs
			// titleImage and dialogLines set, i.e. showMessage already called.
			if (DataStore.isDrawToolsDirty) {
				// 用白色清空整个屏幕
				g.setColor(0x00FFFFFF);
				g.fillRect(0, 0, GameMIDlet.sWidth,
						GameMIDlet.sHeight);
				if (GameMIDlet.getGameMIDletHandle().screenID_sysConfig == 2) {
					DrawTools.textColor = 0x00000000;
					// 标题图片与文字整体在屏幕中垂直居中
					int startY = (GameMIDlet.sHeight - 20 >> 1)
										- (menuFont.getHeight()
							* dialogLines.length >> 1);
					g.drawImage(titleImage, GameMIDlet.sWidth >> 1, startY
							, Graphics.HCENTER | Graphics.VCENTER);
					boxY = startY + (titleImage.getHeight() >> 1);

				}
			}
			return;
		}

		// 标题的基本静态参数
		int y = 0, centerY = (30 - bigFont.getHeight()) >> 1;
		int x = centerY;

		// Draw title image
		if (titleImage != null) {
			if (centerTitleImage) {
				g.drawImage(titleImage, GameMIDlet.sWidth / 2
						- (titleImage.getWidth() / 2), 0 + 1,
						Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(titleImage, 0 + 1, 0 + 1, Graphics.TOP
						| Graphics.LEFT);
			}
			x = 26;
		}

		// Draw title text
		if (titleString != null) {
			g.setColor(menuColor[0]);
			g.setFont(bigFont);

			// 标题多于一行时轮流向上滚动显示
			if (titleString.length > 1) {
				if (scrollStartTime == 0L) {
					scrollStartTime = System.currentTimeMillis();
				}
				// 每行停留1000ms后用500ms滚出，全部显示完后再用500ms滚回第一行
				int time = (int) (System.currentTimeMillis() - scrollStartTime)
						% (1500 * titleString.length + 500);

				int index = time / 1500;

				int timeLeft = time % 1500;
				if (index < titleString.length) {
					timeLeft -= 1000;
				} else {
					index = -1;
				}

				// 标题文字的裁剪区域
				int clipWidth = GameMIDlet.sWidth - 27;
				int clipHeight = 30;

				// 保存原裁剪区域，避免影响到其他绘制的内容
				int px = g.getClipX();
				int py = g.getClipY();
				int pw = g.getClipWidth();
				int ph = g.getClipHeight();

				g.setClip(x, y, clipWidth, clipHeight);
				String now = null;
				if (index >= 0) {
					now = titleString[index];
				}
				if (timeLeft < 0) { // In still period
					if (now != null) {
						g.drawString(now, x, y + centerY, Graphics.LEFT
								| Graphics.TOP);
					}
				} else { // In move period
					String next = null;
					if (index + 1 < titleString.length) {
						next = titleString[index + 1];
					}
					// 当前滚动的距离
					int yOff = (timeLeft * clipHeight / 500);

					if (now != null) {
						g.drawString(now, x, y + centerY - yOff, Graphics.LEFT
								| Graphics.TOP);
					}
					if (next != null) {
						g.drawString(next, x, y + centerY + clipHeight - yOff,
								Graphics.LEFT | Graphics.TOP);

					}
					// 滚动期间持续重绘
					DataStore.isLayoutChanged = true;
					DataStore.isDrawToolsDirty = true;
				}
				g.setClip(px, py, pw, ph);
			} else {
				g.drawString(titleString[0], x, y + centerY, Graphics.LEFT
						| Graphics.TOP);
			}
		}

		if (!DataStore.isDrawToolsDirty) {
		}

	}

	/**
	 * Text starts 8 px in and 12 px lower to leave room for the up button at inTop + 2; it reads
	 * dialogLines[pageIndex], so showMessage must have run.
	 */
	private static void drawDialogAndMsg(Graphics g, boolean popup) {
		// 菜单框左边界
		int inLeft = DrawTools.boxX;
		int inCenter = DrawTools.boxX + boxW / 2;

		// 菜单框上下边界
		int inTop = DrawTools.boxY;
		int inBottom = DrawTools.boxY + boxH;

		// 文字与边框的间距
		int pt = 8;
		// 每行的高
		int lineHeight = menuFont.getHeight();
		// 文字的左边起始位置
		int px = inLeft + pt;
		// 文字的上边起始位置
		int py = inTop + pt;

		// 文字颜色
		if (textColor == -1) {
			g.setColor(menuColor[3]);
		} else {
			g.setColor(textColor);
		}

		g.setFont(menuFont);

		// Draw button
		if (paged) {
			if (pageIndex > 0) { // 不是第一页时显示向上的按钮
				drawButton(g, inCenter - 6, inTop + 2, false);
			}
		}

		// 为上方按钮留出空间
		py += 12;

		// Lines past the box bottom are clipped off.
		g.setClip(inLeft, inTop, boxW, boxH);

		// 绘制当前页的每行文字
		for (int i = 0; i < dialogLines[pageIndex].length; i++) {
			if (align == 1) { // 居中对齐
				g.drawString(dialogLines[pageIndex][i], inCenter, py,
						Graphics.HCENTER | Graphics.TOP);
			} else { // 左对齐
				g.drawString(dialogLines[pageIndex][i], px, py,
						Graphics.LEFT | Graphics.TOP);
			}
			py += lineHeight;
		}

		// On the last page only a popup shows the third strip cell as an end marker; a paged
		// dialog not yet on its last page shows the down arrow.
		if (lastPage) { // Last page 最后一页
			if (popup) {
                drawArrow(g, inCenter - 6, inBottom - 12 - 1, true);
            }
		} else { // 还有下一页
			if (paged) {
				drawArrow(g, inCenter - 6, inBottom - 12 - 1, false);
			}
		}
		// 恢复整屏裁剪区域
		g.setClip(0, 0, GameMIDlet.sWidth, GameMIDlet.sHeight);
	}

	// 绘制按钮图片的上部（12x12），restore为真时恢复整屏裁剪区域
	public static void drawButton(Graphics g, int x, int y, boolean restore) {
		g.setClip(x, y, 12, 12);
		g.drawImage(msgBtnImg, x, y, Graphics.TOP | Graphics.LEFT);
		if (restore) {
			g.setClip(0, 0, GameMIDlet.sWidth, GameMIDlet.sHeight);
		}
	}

	// 绘制按钮图片的下部箭头，swap为真时绘制图片中第三格
	public static void drawArrow(Graphics g, int x, int y, boolean swap) {
		// swap false shifts the strip up 12 px to show its second cell, swap true up 24 px to show
		// the third; the full-screen clip is always restored.
		if (swap) { // Swap btn_1 and btn_2
			int inY = y;
			y -= 12 * 2;
			g.setClip(x, inY, 12, 12);
			g.drawImage(msgBtnImg, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(x, y, 12, 12);
			g.drawImage(msgBtnImg, x, y - 12, Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(0, 0, GameMIDlet.sWidth, GameMIDlet.sHeight);
	}

	// 按宽度换行
	public static String[] wrapText(String src, int width, Font f) {
		// -1 表示每页的行数没有限制，全部文字都在第一页
		return wrapPages(src, -1, width, f)[0];
	}

	// 将文字按宽度换行并分页，"\n"强制换行，"\p"强制分页
	// 用一种二维字符串数组进行存储
	public static String[][] wrapPages(String src, int maxLinesPerPage,
			int width, Font f) {
		// 文字的长度
		int len = src.length();

		// 全部页
		Vector pages = new Vector();
		// 当前页
		Vector page = null;

		// A line of current page
		String line = null;
		// 当前页的行数
		int lineCount = 0;

		// 当前位置行的显示宽度
		int lineWidth = 0;

		int pos = 0, nextPos = 0, itemStart = 0, itemEnd = 0;
		// 下一个"\n"和"\p"的位置
		int nextLineBreak = 0, nextPageBreak = 0;

		do {
			boolean fullLine = false, pageBreak = false, forceBreak = false;

			if (page == null) { // New page
				if (maxLinesPerPage != -1) {
					page = new Vector(maxLinesPerPage);
				} else {
					page = new Vector();
				}
				lineCount = 0;
			}

			// Cached marker positions are searched again only once pos has moved past them.
			if (nextLineBreak <= pos) { // Find next line break
				nextLineBreak = src.indexOf("\\n", pos);
				if (nextLineBreak == -1) {
					nextLineBreak = len;
				}
			}

			if (nextPageBreak <= pos) { // Find next page break
				nextPageBreak = src.indexOf("\\p", pos);
				if (nextPageBreak == -1) {
					nextPageBreak = len;
				}
			}

			// The segment ends at the nearer marker; when neither exists both equal len and the
			// segment is the rest of the text.
			if (nextPageBreak < nextLineBreak) { // 分页操作
				itemStart = pos;
				itemEnd = nextPageBreak;
				nextPos = nextPageBreak + "\\p".length();
				pageBreak = true;
				fullLine = true;
			} else if (nextLineBreak < nextPageBreak) { // 单行分段操作
				itemStart = pos;
				itemEnd = nextLineBreak;
				nextPos = nextLineBreak + "\\n".length();
				fullLine = true;
			} else {
				itemStart = pos;
				itemEnd = len;
				nextPos = len;
			}

			int wordStart = src.indexOf(' ', itemStart);
			if (wordStart == -1) { // Can't find space, use line's end pos
				wordStart = len;
			}
			wordStart = Math.min(wordStart, itemEnd);

			int nWidth = lineWidth + f.substringWidth(src, itemStart, wordStart - itemStart);
			int breakPos = -1;

			// 以空格为界，找出宽度内能放下的最后一个断点
			while (nWidth < width && wordStart != -1) {
				breakPos = wordStart;
				if (breakPos == itemEnd) {
					break;
				}
				wordStart = src.indexOf(' ', wordStart + 1);

				if (wordStart > itemEnd || wordStart == -1) {
					wordStart = itemEnd;
				}

				nWidth = lineWidth + f.substringWidth(src, itemStart, wordStart - itemStart);
			}

			if (breakPos == -1) { // Can't find separate space or line break
				forceBreak = true;
			} else if (breakPos < itemEnd) { // Space encountered
				itemEnd = breakPos;
				// The space at the break is skipped; pageBreak is cleared so a "\p" ending this
				// segment closes the page only after its remaining text.
				nextPos = breakPos + 1;
				fullLine = true;
				pageBreak = false;
			}

			// Draw this line
			lineWidth += f.substringWidth(src, itemStart, itemEnd - itemStart);
			line = src.substring(itemStart, itemEnd);

			// 第一个单词就超出宽度时按字符截断
			if (forceBreak) {
				// Grows the line one character at a time while narrower than width, then steps
				// back one; e.g. width 20 with 6 px characters takes 3 characters of a longer
				// word.
				nextPos = itemStart;
				// The rest of the word stays in this segment, so a page-break marker ends the page
				// only after it.
				pageBreak = false;
				while (true) {
					nextPos++;
					String sub = src.substring(itemStart, nextPos);
					if (f.stringWidth(sub) < width) {
						line = sub;
						if (nextPos < len) {
							continue;
						}
					} else {
						nextPos--;
					}
					fullLine = true;
					break;
				}
			}

			if (fullLine) {
				page.addElement(line);
				line = null;
				lineCount++;
				lineWidth = 0;

				if (maxLinesPerPage != -1) {
					// 当前页行数达到上限时分页
					if (lineCount >= maxLinesPerPage) {
						pageBreak = true;
					}
				}
			}

			// Add page to array per specified by pageBreak variable
			if (pageBreak) {
				pages.addElement(page);
				page = null;
			}

			pos = nextPos;

		} while (pos < len);

		// The last page is appended even without a break; line is still set when the final segment
		// ended without a full-line break.
		if (page != null) { // Has something on current page
			if (line != null) { // Add the cached line to page
				page.addElement(line);
				line = null;
			}

			pages.addElement(page);
		}

		// Pages are turned from Vectors into a jagged array, one row per page.
		String[][] rv = new String[pages.size()][];
		for (int i = 0; i < pages.size(); i++) {
			page = (Vector) pages.elementAt(i);
			int size = page.size();
			rv[i] = new String[size];
			for (int j = 0; j < size; j++) {
				rv[i][j] = (String) page.elementAt(j);
			}
		}

		return rv;
	}
}
