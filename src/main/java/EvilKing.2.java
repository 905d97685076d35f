import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EvilKing extends GameMIDlet implements GUIInterface
{
	public static SoundInterface sound = null;
	private boolean j_boolean_fld;
	private static int gScreenWidth = 0;
	private static int gScreenHeight = 0;
	private int logoState = 0;
	private int showLogoTime = 0;
	private boolean isKeyPressed_sysConfig = false;
	private Image logoImg = null;
	
	private int clearScreenTime = 0;
	private Image gCoverImg = null;
	
	private Image screenBufImg_effect = null;
	private int[] sBufData_effect = null;
	private Image[] mapImg = null;
	
	private final int mapPaletteCellHeight = 20;
	private final int mapImgNum = 13;
	private final int gameStartMapID = 15;
	
	private Image gameEffectImg = null;
	private byte[] gameMapOpenFlag = null;
	
	private byte[] missionMapID = null;
	
	private int[] microMapX = null;
	private int[] microMapY = null;
	
	private int q_int_fld;
	private int bn;
	private int T;
	private boolean isNewDay = false;
	private boolean isGameResInitCompleted = false;
	
	private int[] fightSceneMonsterPos = null;
	
	private String[][] sysTitleStr = null;
	private String[] c_java_lang_String_array1d_fld = null;
	private String[] d_java_lang_String_array1d_fld = null;
	private String[] b_java_lang_String_array1d_fld = null;
	private String[] f_java_lang_String_array1d_fld = null;
	private String[] h_java_lang_String_array1d_fld = null;
	private String[] g_java_lang_String_array1d_fld = null;
	
	private int sysTitleID = 0;
	private int allMonstersKilled = 0;
	
	private Font sysStyleFont = null;
	private Font boldStyleFont = null;
	private int biggerFontHeight = 0;
	private int boldFontHeight = 0;
	
	private int heroOnMapX_pixel = 0;
	private int heroOnMapY_pixel = 0;
	private int monstersX_logic = 0;
	private int monstersY_logic = 0;
	private int heroOnMapDir = 0;
	
	public static int gettingTreasureTime = 0;
	public static int[] mapPassInfo = null;
	public static int sceneMode = 0;
	
	private int curFightSceneExp = 0;
	private int curFightSceneGold = 0;
	private boolean isHeroEscape = false;
	private int mapFightMonsterID = 0;
	private Image[] roleImgPools = null;
	
	private Image heroGoodsImg = null;
	private int timeControlVar = 0;
	
	private int loadingState = 0;
	
	private int exitOrCave = 0;
	private int curNPCCount = 0;
	private int missionNPCDlgStrID = 0;
	private int dlgStrID = 0;
	private byte[] allDayMonstersState = null;
	
	public static Role[] monstersObjectPools = null;
	
	private byte[] monsterMagInfo = null;
	private static Role[] roleObjectPools = null;
	private int r_int_fld = 0;
	private int curGoodsIndex = 0;
	private int colorChangeTime = 0;
	
	public static int[] equipInfo = null;
	
	private int sysState = 0;
	private int nextSysState = 0;
	private int lastSysState = 0;
	private int mapExitID = 0;
	private byte[] impassibleBlockInfo = null;
	private byte[][] originalBlockMapData = null;
	private int impassibleBlockNum = 0;
	private Command menuInGameCmd = null;
	private Image commandIconImg = null;
	
	private int allMapNum = 0;
	
	private Image shadowImg = null;
	private Image numAndIconImg = null;
	
	private byte[] missionScriptInfo = null;
	private int missionScriptNum = 0;
	private int missionNPCX_pixel = 0;
	private int missionNPCY_pixel = 0;
	private int missionNPCID = 0;
	
	private int curFightSceneID = 0;
	private int day = 0;
	
	public static int curMapIndex = 0;
	private int lastMapIndex = 0;
	private int bossSceneCount = 0;
	private int dayState = 0;
	private int mapIndex_role = 0;
	
	private boolean isKeyPressed = false;
	private int defineKeyCode = 0;
	private boolean isKeyReleased = false;
	
	public static Role hero = null;
	public static Role[] NPCObjectPools = null;
	public int gold = 0;
	private int exp = 0;
	public int mana = 0;
	public int level = 0;
	
	private int sysTimeslice = 0;
	
	private int heroMapExitOffsetX_pixel = 0;
	private int heroMapExitOffsetY_pixel = 0;
	
	public static byte[] treasureInfo = null;
	
	private String[] gameMsgStr = null;
	private int[] missionGoodsImgFrameID = null;
	private int[] missionGoodsNum = null;
	private byte[] mapExitInfo = null;
	private int mapExitNum = 0;
	
	public static byte[] mapCaveInfo = null;
	
	private boolean isHeroChangeMap = false;
	private int[] mapImgCellHeight = null;
	private int curMapImgNum = 0;
	private int[] mapImgCellNum = null;
	private int[] mapImgIDInBufImg = null;
	
	private byte[] fightSceneInfo = null;
	private byte[] monsterAttributeInfo = null;
	
	private int popWindowWidth = 0;
	private int popWindowHeight = 0;
	private int popWindowX = 0;
	private int popWindowY = 0;
	private boolean isRepaintPopWindow = false;
	private int bS;
	private int fightOverState = 0;
	
	private int bearTrapX_pixel = 0;
	private int bearTrapY_pixel = 0;
	private boolean isBearTrapValid = false;
	private int usingBearTrapTime = 0;
	
	private boolean isLassoValid = false;
	
	private int[] heroShadowsInfo = null;
	private int shadowsCount = 0;
	private int lastTime_veilOfShadows = 0;
	
	private final int heroBornPosX_cell = 22;
	private final int heroBornPosY_cell = 4;
	private byte[][] dialogScript = null;
	private int mapColorMode = 0;
	private static final int[] clearStartColor;
	private static final int[] clearEndColor;
	public Image logo0Img = null;
	public Image logo1Img = null;
	public Image logo2Img = null;
	public Image logo3Img = null;
	boolean isKeyPressed_splogo = false;
	
	public EvilKing()
	{
		logoState = -1;
		showLogoTime = -1;
		isKeyPressed_sysConfig = false;
		logoImg = null;
		r_int_fld = 0;
		// -1000 in the upper 16 bits, i.e. -65,536,000.
		heroMapExitOffsetX_pixel = -1000 << 16;
		heroMapExitOffsetY_pixel = -1000 << 16;
		menuInGameCmd = new Command("", Command.BACK, 1);
		commandIconImg = ResourceLoader.getImage(4, false);
		gCoverImg = ResourceLoader.getImage(2, false);
		mapPassInfo = new int[256];
		mapExitInfo = new byte[20];
		mapCaveInfo = new byte[12];
		impassibleBlockInfo = new byte[49];			/*unpassable region*/
		NPCObjectPools = new Role[12];
		treasureInfo = new byte[60];
		roleObjectPools = new Role[23];
		monstersObjectPools = new Role[10];
		monsterMagInfo = new byte[30];
		roleImgPools = new Image[Role.a_int_array1d_static_fld.length];
		mapImgCellHeight = new int[13];
		mapImgCellNum = new int[13];
		mapImg = new Image[13];
		mapImgIDInBufImg = new int[20];
		for (int i = 0; i < mapImgIDInBufImg.length; i++) 
		{
			// 256 lies outside the 13 map image indices, so a slot holding it refers to no map
			// image.
			mapImgIDInBufImg[i] = 0x100;
		}
		// Builds the sine table before anything can call b or a.
		d();
		equipInfo = new int[6];
		missionGoodsImgFrameID = new int[4];
		missionGoodsNum = new int[4];
		sysStyleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);	
		boldStyleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);		
		int sysFontHeight = sysStyleFont.getHeight();
		boldFontHeight = boldStyleFont.getHeight();	
		biggerFontHeight = sysFontHeight;
		// biggerFontHeight ends up as the larger of the plain and bold heights.
		if (boldFontHeight > sysFontHeight) 
		{
			biggerFontHeight = boldFontHeight;
		}
		isGameResInitCompleted = false;	
		DataStore.a(8, 1);
		if (!b_boolean_FW()) 
		{
			DataStore.b(15, 1);
			DataStore.a(8, 0);
		}
		sound = super.soundInterface;

		for (int i = 48; i <= 62; i++) { 
			super.soundInterface.a(i);	
		}		
		
		fightSceneMonsterPos = new int[4];
		gScreenWidth = GameMIDlet.sWidth;
		gScreenHeight = GameMIDlet.sHeight;
		if (screenBufImg_effect == null) 
		{
			screenBufImg_effect = Image.createImage(gScreenWidth, gScreenHeight);
		}
		// One int per pixel; 240x320 needs 76,800.
		sBufData_effect = new int[gScreenWidth * gScreenHeight];
		
		missionMapID = ResourceLoader.getGameData(64, false);
		byte[] gameData = ResourceLoader.getGameData(63, false);
		int length = gameData.length;
		microMapX = new int[length];
		microMapY = new int[length];
		gameMapOpenFlag = new byte[length];
		for (int i = 0; i < length; i++)
		{
			// The byte is read unsigned (0..255) and split into tens and units. Cell 37 gives Y 3
			// and X 37 - 24 - 6 = 7.
			int cell = gameData[i] & 0xff, l = cell / 10;
			microMapY[i] = l;
			microMapX[i] = cell - (l << 3) -  (l << 1);
		}
		monsterAttributeInfo = ResourceLoader.getGameData(65, false);
		fightSceneInfo = ResourceLoader.getGameData(66, false);
		heroShadowsInfo = new int[9];
		dialogScript = ResourceLoader.getDlgByteData("dialog.g");
	}

	public void getPopWindowSize() 
	{
		bS = 0;
		// 124/128 of the width, centred below. A 240-pixel screen gives a 232-wide window at x 4.
		popWindowWidth = (gScreenWidth * 124) >> 7;
		// Four text lines plus 24 pixels of padding and 12 more. A new-day window holds two lines,
		// and state 3 takes 96/128 of the height.
		popWindowHeight = 4 * sysStyleFont.getHeight() + (12 << 1) + 12;
		if (isNewDay) 
		{
			popWindowHeight	= 2 * sysStyleFont.getHeight() + (12 << 1) + 12;
			// The new-day size applies to one window only.
			isNewDay = false;
		} 
		else if (nextSysState == 3) 
		{
			popWindowHeight = (96 * gScreenHeight) >> 7;
		}
		popWindowX = (gScreenWidth - popWindowWidth) >> 1;
		// The window's bottom edge sits an eighth of the screen height above the bottom.
		popWindowY = gScreenHeight - popWindowHeight - (gScreenHeight >> 3);
		isRepaintPopWindow = true;
	}
	
	private void drawClearScreen(Graphics g) 
	{
		int time = clearScreenTime;
		if (time > 700) 
		{
			time = 700;
		} 
		else if (time < 0) 
		{
			time = 0;
		}
		g.setClip(0, 0, gScreenWidth, gScreenHeight);
		final int columns = 6;
		final int fadeSteps = 4;
		int columnWidth = gScreenWidth / columns;
		if (columns * 8 < gScreenWidth) 
		{
			columnWidth++;
		}
		int startColor = clearStartColor[mapColorMode];
		int endColor = clearEndColor[mapColorMode];
		// Per-channel distances are masked to 0..255 and spread over 10 steps. Each column fades
		// in by subtracting fade * step from the start colour.
		int steps = columns + fadeSteps, stepR = ((startColor >> 16) - (endColor >> 16) & 0xff) / steps, stepG = ((startColor >> 8) - (endColor >> 8) & 0xff) / steps, stepB = (((startColor) - (endColor)) & 0xff) / steps;	
		// The clamped time 0..700 maps to step 0..10, so time 350 gives step 5.
		int curStep = time * steps / 700;
		for (int n = curStep; n >= 0; n--) 
		{
			if (n <= columns) 
			{
				// Column n starts at step n. It widens over 4 steps and then darkens until it
				// reaches endColor.
				int fade = curStep - n;
				if (fade >= steps) 
				{
					g.setColor(endColor);
				} 
				else 
				{
					g.setColor(((((startColor >> 16) & 0xff) - fade * stepR) << 16) + ((((startColor >> 8) & 0xff) - fade * stepG) << 8) + ((startColor & 0xff) - fade * stepB));
				}

				if ((curStep - n) < fadeSteps) 
				{
					g.fillRect(n * columnWidth, 0, columnWidth * (curStep - n) / fadeSteps, gScreenHeight);
				} 
				else 
				{
					g.fillRect(n * columnWidth, 0, columnWidth, gScreenHeight);
				}
			}
		}

		// On the map the fight starts once the sweep is complete. In a fight the sweep runs back
		// to 0 before returning to state 2.
		if (sceneMode == 0) 
		{
			if (time == 700) 
			{
				initFightScene(hero.curMonsterID_hero);
			}
		} 
		else 
		{
			if (time == 0) 
			{
				sysState = 2;
			}
		}
	}
	
	/**
	 * leave the fight and go back to the map
	 */
	private void e() 
	{
		isHeroChangeMap = false;
		sceneMode = 0;
		isHeroEscape = false;
		dayState = 0;
		enterState(2);
	}
	
	private void newGame() 
	{
		curMapIndex = gameStartMapID;
		lastMapIndex = gameStartMapID;
		mapIndex_role = 0;
		missionID = 0;
		day = 0;
		exp = 0;
		bossSceneCount = 0;
		// 360 equals heroBornPosX_cell * 16 + 8, and 64 equals heroBornPosY_cell * 16.
		hero.setPos_pixel(360, 64);
		heroOnMapX_pixel = hero.x_pixel;
		heroOnMapY_pixel = hero.y_pixel;
		usingBearTrapTime = 0;
		isBearTrapValid = false;
		lassoStartX_logic = -1;
		lassoStartY_logic = -1;
		monstersID_lasso = -1;
		usingVeilOfShadowsTime = 0;
		allMonstersKilled = 0;
		level = -1;
		roleUpgrade();
		gold = 0;
		curGoodsIndex = 0;
		hero.dir = 2;
		q_int_fld = 0;
		allDayMonstersState = null;
		curMapEventID = null;
		treasureValidFlag = null;
		int length = gameMapOpenFlag.length;
		for (int i = 0; i < length; i++)
			gameMapOpenFlag[i] = 0;
		for (int i = 0; i < 6; i++)
			equipInfo[i] = 0;
		equipInfo[4] = 1;
		for (int i = 0; i < 4; i++) {
			missionGoodsImgFrameID[i] = -1;
			missionGoodsNum[i] = 0;
		}
		bn = 0;
		T = 0;
		hero.faintTime = 0;
		gettingTreasureTime = 0;
		j_boolean_fld = false;
	}
	
	private void sortGameRole() 
	{
		// Leaves roles in ascending y_pixel order. Entries with equal y are not swapped.
		for (int i = gRoleObjectCount - 1; i >= 0;	i--) 
		{
			for (int j = 0; j < i; j++) 
			{
				if (roleObjectPools[j].y_pixel > roleObjectPools[i].y_pixel) 
				{
					Role role = roleObjectPools[j];
					roleObjectPools[j] = roleObjectPools[i];
					roleObjectPools[i] = role;
				}
			}
		}
	}
	
	private void getMapPassInfo() 
	{
		int index = 0;
		int mapImgOffset = 0;
		for (int i = 0; i < curMapImgNum; i++) 
		{
			int mapImgID = mapImgIDInBufImg[mapImgOffset];
			int data = EvilKing.mapCanPassInfo[mapImgID];
			for (int j = 0; j < mapImgCellNum[mapImgID]; j++) 
			{
				// Bit j of the image's mask gives the pass flag for its cell j, so mask 0b101 over
				// 3 cells yields 1, 0, 1. Cell counts above 32 would reuse bits, and all cells
				// together must fit the 256 entries.
				int k = (data & (1 << j)) >> j;
				mapPassInfo[index] = k;
				index++;
			}
			mapImgOffset += mapImgCellHeight[mapImgID];
		}
	}
	
	private void initMapData() 
	{
		if (screenBufImg_map == null) 
		{
			ResourceLoader.closeDataInputStream();
			// The buffer is a whole number of 16-pixel cells and always spans at least one cell
			// beyond the screen. Width 220 gives 13 + 1 + 1 = 15 cells (240 px); width 240 gives
			// 16.
			screenBufImgWidth_map = gScreenWidth / 16 + 1;
			if ((gScreenWidth % 16) != 0)
				screenBufImgWidth_map++;
			screenBufImgHeight_map = gScreenHeight / 16 + 1;
			if ((gScreenHeight % 16) != 0)
				screenBufImgHeight_map++;
			screenBufImg_map = Image.createImage(screenBufImgWidth_map * 16,
					screenBufImgHeight_map * 16);
			screenBufImgG = screenBufImg_map.getGraphics();
		}

		int index = 0;
		for (int j = 0; j < mapCellHeight; j++) {
			for (int i = 0; i < mapCellWidth; i++) {
				changeMapData(i, j, mapCellData[index++]);
			}
		}
	}
	
	/**
	 * load a PNG, replace its palette with the one from another resource
	 * and update the CRC of the palette chunk
	 */
	public Image a_image_FW(int dataId, int patchId)
	{
		byte[] dataBytes = ResourceLoader.getGameData(dataId, true);
		byte[] patchBytes = ResourceLoader.getGameData(patchId, false);
		// Offset 41 is where PLTE data begins when PLTE directly follows IHDR: 8 signature bytes,
		// 25 for the IHDR chunk, then 4 length and 4 type bytes. The patch must hold exactly as
		// many entries as the image's PLTE, because the chunk length field is never rewritten.
		int pos = 41;
		int offset = 0;
		// The first patch byte is the entry count and is read signed, so counts above 127 copy
		// nothing. Entries are 3 bytes each and start at patch offset 2.
		int patchLength = patchBytes[offset] * 3;
		offset += 2;
		for (int k = 0; k < patchLength; k++)
		{
			dataBytes[pos++] = patchBytes[offset++];
		}
		// Adding 4 pulls the "PLTE" type bytes into the CRC. With 16 entries, patchStart is 41 +
		// 48 - 52 = 37 and the CRC goes at 89.
		patchLength += 4;
		int patchStart = pos - patchLength;
		a(dataBytes, patchStart + patchLength, a_int_FW(dataBytes, patchStart, patchLength));
		return Image.createImage(dataBytes, 0, dataBytes.length);
	}
			
	/**
	 * write an int in big-endian order
	 */
	private void a(byte[] bytes, int offset, int value)
	{
		bytes[offset + 3] = (byte)(255 & value);
		int shifted = value >>> 8;
		bytes[offset + 2] = (byte)(255 & shifted);
		int shifted2 = shifted >>> 8;
		bytes[offset + 1] = (byte)(255 & shifted2);
		bytes[offset] = (byte)(shifted2 >>> 8);
	}
		
	/**
	 * build the CRC-32 lookup table
	 */
	private static int[] a_sIntArray_FW()
	{
		int[] table = new int[256];
		for (int n = 0; n < 256; n++)
		{
			int c = n;
			for (int k = 0; k < 8; k++)
			{
				if ((c & 1) == 0)
				{
					c >>>= 1;
				}
				else
				{
					// 0xEDB88320 is the reflected CRC-32 polynomial used by PNG, so the rewritten
					// chunk CRC matches what Image.createImage checks.
					c = 0xEDB88320 ^ (c >>> 1);
				}
			}
		
			table[n] = c;
		}
		return table;
	}
	
	/**
	 * CRC-32 of length bytes starting at offset
	 */
	private int a_int_FW(byte[] bytes, int offset, int length)
	{
		// The register starts at all ones and the result is complemented. A zero length therefore
		// returns 0.
		int crc = -1;
		while (true)
		{
			int remaining = length;
			length = remaining - 1;
			if (remaining <= 0)
				return ~crc;
				
			int b = bytes[offset++] & 0xff;
			crc = j_int_array1d_static_fld[(crc ^ b) & 0xff] ^ (crc >>> 8);
		}
	}

	/**
	 * build a 512-step sine table scaled by 32768
	 */
	private void d() 
	{
		int sinValue = 0;
		// 402/32768 is about 2*pi/512, so each step turns one table slot. This rotation recurrence
		// makes slot 128 come out near 32768, a quarter turn.
		int cosValue = 32768;
		b_int_array1d_static_fld = new int[512];
		for (int i = 0; i < 512; i++) 
		{
			b_int_array1d_static_fld[i] = sinValue;
			cosValue -= (sinValue * 402 >> 15);
			sinValue += (cosValue * 402 >> 15);
		}
	}
	
	/**
	 * look up the sine table
	 * @return the sine value for the angle
	 */
	public static int b(int angle) 
	{
		// Masking with 511 wraps any angle, including negatives: -1 reads slot 511.
		return b_int_array1d_static_fld[angle & 511];
	}
	
	/**
	 * look up the sine table a quarter turn back
	 * @return the sine value for angle - 128
	 */
	public static int a(int angle) 
	{
		// Shifting back a quarter turn gives the negative cosine, e.g. a(0) reads slot 384, about
		// -32768.
		return b(angle - 128);
	}
	
	private static Image createRoleImage(int i) 
	{
		return ResourceLoader.getImage(i, true);
	}

	protected void destroy() 
	{
		freeObject();
	}
	
	/**
	 * whether a save record exists
	 */
	private boolean b_boolean_FW() 
	{
		DataStore.b();		
		if (DataStore.a_sDataInputStream_G("s", 1) == null) 
		{
			return false;
		} 
		else 
		{
			DataStore.b();
			return true;
		}
	}
}
