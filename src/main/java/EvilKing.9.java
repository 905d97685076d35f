import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EvilKing extends GameMIDlet implements GUIInterface {
	public static SoundInterface sound = null;
	private static int bW;
	private static int gScreenWidth = 0;
	private static int gScreenHeight = 0;
	private Image monsterDestroyedImg = null;
	private int mapTypeID = 0;
	private boolean q_boolean_fld;
	private int q_int_fld;
	private int fightSceneMonsterPos[];
	private int allMonstersKilled;
	private int heroOnMapX_pixel;
	private int heroOnMapY_pixel;
	private int heroOnMapDir;
	public static int sceneMode = 0;
	private int curFightSceneExp;
	private int curFightSceneGold;
	private boolean isHeroEscape;
	private int mapFightMonsterID;
	private Image[] roleImgPools;
	public static int gameSpendTime = 0;
	private int exitOrCave;
	private int dlgStrID;
	private byte allDayMonstersState[];
	public static Role monstersObjectPools[] = null;
	public static int fightSceneMonsterNum = 0;
	private byte monsterMagInfo[];
	private int colorChangeTime;
	public static int[] equipInfo = null;
	private int sysState;
	private int lastSysState;
	private int mapExitID;
	private byte impassibleBlockInfo[];
	private byte originalBlockMapData[][];
	private int impassibleBlockNum;
	private int allMapNum;
	private boolean a_boolean_fld;
	private int day;
	public static int curMapIndex = 0;
	private static final int[] bossSceneInfo = {
			31, 0, 0, 15,
			20, 13, 0, 16,
			31, 13, 0, 16,
			31, 0, 0, 21
	};
	// 当前BOSS场景的序号，用于索引bossSceneInfo
	private int bossSceneCount;
	public static int b_int_static_fld;
	public static byte[] mapCellData = null;
	public static int mapCellWidth = 0;
	public static int mapCellHeight = 0;
	private static final int[] game_exp_level = {0, 10, 50, 100, 200, 400, 600, 850, 1100, 1400, 1700, 2000, 2300,
			2600, 2900, 3200, 3500};
	private static final int[] game_strength_level = {1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 8, 9};
	private static final int[] game_mana_level = {1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5};
	public static Role hero = null;
	public int gold;
	private int exp;
	public int mana;
	public int level;
	private int heroMapExitOffsetX_pixel;
	private int heroMapExitOffsetY_pixel;
	private static int[] missionGoodsInfo;
	public static int missionID;
	public static byte[] curMapEventID;
	public static byte[] treasureValidFlag;
	private String[] gameMsgStr;
	private int[] missionGoodsImgFrameID;
	private int[] missionGoodsNum;
	private byte mapExitInfo[];
	private int mapExitNum;
	public static byte[] mapCaveInfo;
	public static int mapCaveNum;
	private boolean isHeroChangeMap;
	private byte fightSceneInfo[];
	private byte monsterAttributeInfo[];
	private int fightOverState;
	private boolean isBearTrapValid;
	public static int usingVeilOfShadowsTime;
	private static Random gameRand;
	private static int heroPosX_fightScene;
	private static int heroPosY_fightScene;
	private static int BossTypeID;
	private static int BossSceneMapID;
	private static int specialEventID;
	private static int killNPCEventID;

	private void createMapMonster(int monInfoOffset, int mapEventOffset, int mapX, int mapY) {
		int maxMontorId = 0;
		int monIdOffset = monInfoOffset;
		// Skips a block whose length is the unsigned byte at monInfoOffset, plus two header bytes;
		// the way count follows it.
		int mapIdOffset = monIdOffset + ((fightSceneInfo[monIdOffset] & 0xFF) + 2);

		int wayNum = fightSceneInfo[mapIdOffset++];
		for (; wayNum > 0; wayNum--) {
			int monId = fightSceneInfo[mapIdOffset++];
			// Each way entry is two bytes, and only the first (monster id) is used; the highest id
			// picks the attribute record.
			mapIdOffset++;
			if (monId > maxMontorId) {
				maxMontorId = monId;
			}
		}

		createMonsters(mapEventOffset, monInfoOffset, maxMontorId, 1);
		// createMonsters placed the new monster at (0,0) on the map; this overrides that with the
		// caller's map cell.
		monstersObjectPools[fightSceneMonsterNum - 1].initPosition_monsters(mapEventOffset, monInfoOffset, mapX,
				mapY);
	}

	/**
	 * 怪物全属性
	 */
	private void createMonsters(int mapEventOffset, int monInfoOffset, int maxMonsterId, int num) {
		// Attribute records are 16 bytes each, read in order below; monster 3 starts at byte 48.
		int monInfoOffset2 = maxMonsterId * 16;
		byte roleId = monsterAttributeInfo[monInfoOffset2++];
		byte aiType = monsterAttributeInfo[monInfoOffset2++];
		int Health = monsterAttributeInfo[monInfoOffset2++] & 0xFF;
		int Exp = monsterAttributeInfo[monInfoOffset2++] & 0xFF;

		byte spellId = monsterAttributeInfo[monInfoOffset2++];
		// The gold byte is unsigned and in tens, so 20 gives 200. Speed and range bytes are
		// signed.
		int Gold = (monsterAttributeInfo[monInfoOffset2++] & 0xFF) * 10;
		byte Level = monsterAttributeInfo[monInfoOffset2++];

		byte intelligence = monsterAttributeInfo[monInfoOffset2++];
		byte dexterity = monsterAttributeInfo[monInfoOffset2++];

		int moveSpeed = monsterAttributeInfo[monInfoOffset2++] * 1000;
		int attackRange = monsterAttributeInfo[monInfoOffset2++] * 10;

		byte awardID1 = monsterAttributeInfo[monInfoOffset2++];
		byte awardID2 = monsterAttributeInfo[monInfoOffset2++];
		byte awardID3 = monsterAttributeInfo[monInfoOffset2++];
		byte awardID4 = monsterAttributeInfo[monInfoOffset2++];
		byte awardID5 = monsterAttributeInfo[monInfoOffset2];

		for (int i = 0; i < num; i++) {
			if (sceneMode == 1) {
				// Positions pack x in the high 16 bits and y in the low 16 bits: (5 << 16) | 7
				// gives cell (5, 7). The index is the slot initMonsterPos is about to fill.
				initMonsterPos(mapEventOffset, monInfoOffset, maxMonsterId,
						fightSceneMonsterPos[fightSceneMonsterNum] >> 16,
						fightSceneMonsterPos[fightSceneMonsterNum] & 0xFFFF);
			} else {
				initMonsterPos(mapEventOffset, monInfoOffset, maxMonsterId, 0, 0);
			}
			mapEventOffset++;
			// initMonsterPos already incremented the count, so the new monster sits at count - 1.
			monstersObjectPools[fightSceneMonsterNum - 1].initialize_monsters(roleId, aiType, Health,
					spellId, Gold, Level, intelligence, dexterity, moveSpeed,
					attackRange, awardID1, awardID2, awardID3, awardID4,
					awardID5);
			// Only experience is summed per monster; curFightSceneGold is not touched here.
			curFightSceneExp += Exp;
		}

	}

	/**
	 * 初始化怪物位置
	 * 
	 * @param mapEventOffset
	 *            遭遇战编号偏移
	 * @param monInfoOffset
	 *            怪物信息偏移
	 * @param maxMonsterId
	 *            最大怪物编号
	 * @param mapX
	 *            怪物在地图格子上的位置
	 * @param mapY
	 *            怪物在地图格子上的位置
	 */
	private void initMonsterPos(int mapEventOffset, int monInfoOffset, int maxMonsterId, int mapX, int mapY) {
		int monsterImgId = Role.c_int_array1d_static_fld[maxMonsterId];
		// Images are loaded once per image id and shared by every monster using it.
		createRoleImgObject(monsterImgId);
		monstersObjectPools[fightSceneMonsterNum] = new Role(1, maxMonsterId,
				roleImgPools[monsterImgId]);
		monstersObjectPools[fightSceneMonsterNum].initPosition_monsters(mapEventOffset, monInfoOffset, mapX, mapY);
		fightSceneMonsterNum++;
	}

	/**
	 * 创建需要用到的怪物图片
	 * 
	 * @param monsterImgId
	 *            图片id
	 */
	private void createRoleImgObject(int monsterImgId) {
		if (roleImgPools[monsterImgId] == (Image) null) {
			// A -1 in the second table means the image needs only the first resource id.
			if (Role.b_int_array1d_static_fld[monsterImgId] == -1) {
				roleImgPools[monsterImgId] = createRoleImage(Role.a_int_array1d_static_fld[monsterImgId]);
			} else {
				roleImgPools[monsterImgId] = a_image_FW(Role.a_int_array1d_static_fld[monsterImgId],
						Role.b_int_array1d_static_fld[monsterImgId]);
			}
		}
	}

	/********************************************************************************************
	 * EvilKing FightScene
	 ********************************************************************************************
	 */

	private void saveHeroPosBeforeFight() {
		heroOnMapX_pixel = hero.x_pixel;
		heroOnMapY_pixel = hero.y_pixel;
		heroOnMapDir = hero.dir;
		// Fight scene start cells are converted to pixels at 16 per cell.
		hero.setPos_pixel(heroPosX_fightScene * 16,
				heroPosY_fightScene * 16);
		hero.dir = 1;
	}

	private void heroVictory() {
		commitVictory();
		returnFromFightScene();
		// returnFromFightScene sets the escape flag, so it is cleared afterwards for a win.
		isHeroEscape = false;
	}

	private void o() {
		// Marks this encounter beaten for the current day only.
		allDayMonstersState[a(mapFightMonsterID, curMapIndex, day)] = (byte) 1;
		allMonstersKilled += fightSceneMonsterNum;
		if (missionID >= 55 && curMapIndex == BossSceneMapID) {
			// 如果是主线任务并且杀死魔王则结束游戏
			heroVictory();
		} else {
			fightOverState = 0;
			enterState(5);
		}
	}

	private void heroBeSlain() {
		fightOverState = 4;
		enterState(5);
		q_boolean_fld = true;
		if (curMapIndex == BossSceneMapID) {
			// bossSceneInfo holds four ints per boss scene, the fourth being the map to fall back
			// to. The hero re-enters it through cave id 0.
			curMapIndex = bossSceneInfo[bossSceneCount * 4 + 3];
			hero.cavePointNextMapCaveID = 0;
			exitOrCave = 1;
		}
		// Saved after the map switch, so the record holds the fallback map.
		writeGameRecords();
	}

	/**
	 * 战争胜利后处理任务事件与普通事件，经验与钱币
	 */
	private void commitVictory() {
		// monsterMagInfo has three bytes per encounter: event flag, event kind (1 is a map event,
		// otherwise a mission event), and a flag to clear it for all remaining days.
		int monInfoOffset = mapFightMonsterID * 3;
		if (monsterMagInfo[monInfoOffset + 0] == 1) {
			if (monsterMagInfo[monInfoOffset + 1] == 1) {
				commitEvents(false);
			} else {
				commitEvents(true);
			}
		}
		if (monsterMagInfo[monInfoOffset + 2] == 1) {
			// Days run 0 to 5, matching the six day slots allocated in initMap.
			for (int i = day; i < 6; i++) {
				allDayMonstersState[a(mapFightMonsterID, curMapIndex, i)] = (byte) 1;
			}
		}
		exp += curFightSceneExp;
		gold += curFightSceneGold;
	}

	/**
	 * 战争胜利后处理任务事件或者普通事件
	 * 
	 * @param isMissionEvent
	 *            true为任务事件，false为普通事件
	 */
	private void commitEvents(boolean isMissionEvent) {
		if (isMissionEvent) {
			missionID++;

			Role BO;
			if (missionID == killNPCEventID + 2) {
				BO = monstersObjectPools[0];
				int waveInfoOffset = BO.waveInfoArrayID_monsters[BO.protectWaveNum_monsters];
				// Logic coordinates are 16.16 fixed point, so imgHeight << 15 is half the image
				// height. For a height of 32 that is 16 pixels.
				l.a(BO.x_logic, BO.y_logic - (BO.imgHeight << 15), waveInfoOffset);
				l.a(hero.x_pixel, Role.getHeroPosTop() >> 16, BO.waveSpeed_monsters, waveInfoOffset);
				k(16777215);
			}
			else if (missionID == specialEventID) {
				BO = monstersObjectPools[0];
				int waveInfoOffset = BO.waveInfoArrayID_monsters[BO.protectWaveNum_monsters];
				l.a(BO.x_logic, BO.y_logic - (BO.imgHeight << 15), waveInfoOffset);
				l.a(hero.x_pixel, Role.getHeroPosTop() >> 16, BO.waveSpeed_monsters, waveInfoOffset);
			}
			System.out.println("missionID = " + missionID);
		} else {
			curMapEventID[curMapIndex]++;
			System.out.println("eventID = " + curMapEventID[curMapIndex]);
		}
		// Order matters here. Blocks are opened and mission goods cleared using the counter just
		// incremented above.
		a_boolean_fld = true;
		createRoleObjectPools();
		openMapBlock();
		getMissionNPCInfo();

		commitGameGoods();
	}

	/**
	 * 保留地图上的障碍物或阻挡块
	 */
	private void saveOriginalMapBlock() {
		int i = 0;
		for (int k = 0; k < impassibleBlockNum; k++) {
			// Block records are seven bytes: x, y, width, height, first event, last event, and a
			// flag choosing the map event counter over missionID.
			byte mapX = impassibleBlockInfo[i + 0];
			int mapY = impassibleBlockInfo[i + 1];
			byte width = impassibleBlockInfo[i + 2];
			byte height = impassibleBlockInfo[i + 3];
			originalBlockMapData[k] = new byte[width * height];
			int mapX_2 = width + mapX;
			int mapY_2 = height + mapY;
			int n = 0;
			for (; mapY < mapY_2; mapY++) {
				for (int j = impassibleBlockInfo[i + 0]; j < mapX_2; j++) {
					// Copies cells row by row, the same order openMapBlock uses to restore them.
					originalBlockMapData[k][n++] = mapCellData[mapY * mapCellWidth + j];
				}
			}
			i += 7;
		}
	}

	/**
	 * 创建堵住走廊的障碍物，为了过场
	 */
	private void createImpassibleBlock() {
		// Originals must be copied before any cell is overwritten with the blocking value 2.
		saveOriginalMapBlock();
		int i = 0;
		for (int k = 0; k < impassibleBlockNum; k++) {
			int eventID = missionID;
			if (impassibleBlockInfo[i + 6] == 1) {
				eventID = curMapEventID[curMapIndex];
			}
			// The event range is inclusive at both ends.
			if (eventID >= impassibleBlockInfo[i + 4] && eventID <= impassibleBlockInfo[i + 5]) {
				byte mapX = impassibleBlockInfo[i + 0];
				int mapY = impassibleBlockInfo[i + 1];
				byte width = impassibleBlockInfo[i + 2];
				byte height = impassibleBlockInfo[i + 3];
				int mapX_2 = width + mapX;
				int mapY_2 = height + mapY;
				for (; mapY < mapY_2; mapY++) {
					for (int j = impassibleBlockInfo[i + 0]; j < mapX_2; j++) {
						mapCellData[mapY * mapCellWidth + j] = 2;
					}
				}
			}
			i += 7;
		}
	}

	/**
	 * 打开障碍物
	 */
	private void openMapBlock() {
		int i = 0;
		for (int k = 0; k < impassibleBlockNum; k++) {
			int eventID = missionID;
			if (impassibleBlockInfo[i + 6] == 1) {
				eventID = curMapEventID[curMapIndex];
			}
			// A block opens once the counter has moved exactly one past its last event. For a
			// range of 3..5 that happens when the counter reaches 6.
			if (eventID - 1 == impassibleBlockInfo[i + 5]) {
				byte mapX = impassibleBlockInfo[i + 0];
				int mapY = impassibleBlockInfo[i + 1];
				int width = impassibleBlockInfo[i + 2];
				int mapX_2 = mapX + width;
				int height = impassibleBlockInfo[i + 3];
				int mapY_2 = mapY + height;
				int n = 0;
				for (; mapY < mapY_2; mapY++) {
					for (int j = mapX; j < mapX_2; j++) {
						changeMapData(j, mapY, originalBlockMapData[k][n++]);
					}
				}
			}
			i += 7;
		}
	}

	/**
	 * 判断勇者是否到了某一边地图
	 */
	public void heroOutOfMap() {
		int heroMapExitID = 0;
		boolean isHeroOutOfMap = false;
		int heroX = hero.x_pixel;
		int heroY = hero.y_pixel;
		// Edges are tested in this order, so a diagonal step past a corner counts as the left or
		// top edge. Ids are 0 left, 1 top, 2 bottom, 3 right.
		if (heroX < 0) {
			heroMapExitID = 0;
			isHeroOutOfMap = true;
		} else if (heroY < 0) {
			heroMapExitID = 1;
			isHeroOutOfMap = true;
		} else if (heroY >= mapCellHeight * 16) {
			heroMapExitID = 2;
			isHeroOutOfMap = true;
		} else if (heroX >= mapCellWidth * 16) {
			heroMapExitID = 3;
			isHeroOutOfMap = true;
		}

		if (isHeroOutOfMap) {
			if (sceneMode == 0) {
				mapExitID = heroMapExitID;
				exitOrCave = 0;
				int i = 0;
				for (int k = 0; k < mapExitNum; k++) {
					byte mapX1 = mapExitInfo[i + 0];
					byte mapY1 = mapExitInfo[i + 1];
					int mapX2 = mapExitInfo[i + 2] + mapX1;
					int mapY2 = mapExitInfo[i + 3] + mapY1;
					// Exit records are five bytes: x, y, width, height, target map. The first exit
					// lying on the crossed edge is taken.
					if ((mapExitID == 3 && mapX2 == mapCellWidth)
							|| (mapExitID == 0 && mapX1 == 0)
							|| (mapExitID == 1 && mapY1 == 0)
							|| (mapExitID == 2 && mapY2 == mapCellHeight)) {
						// Stores the hero's pixel offset from the exit's corner so the entry point
						// keeps it. The x offset is capped at -8, putting the hero at least 8
						// pixels in from the exit's start.
						heroMapExitOffsetX_pixel = 16 * mapX1 - heroX;
						heroMapExitOffsetY_pixel = 16 * mapY1 - heroY;
						if (heroMapExitOffsetX_pixel > -8) {
							heroMapExitOffsetX_pixel = -8;
						}
						curMapIndex = mapExitInfo[i + 4];
						isHeroChangeMap = true;
						enterState(2);
						return;
					}
					i += 5;
				}
			} else {
				// Leaving the edge of a fight scene counts as escaping.
				returnFromFightScene();
			}
		}
	}

	public static boolean a() {
		return false;
	}

	/**
	 * 返回出战前所在地图
	 */
	private void returnFromFightScene() {
		isHeroEscape = true;
		hero.setPos_pixel(heroOnMapX_pixel, heroOnMapY_pixel);
		hero.dir = heroOnMapDir;
		sceneMode = 0;
		enterState(2);
		hero.initFight_hero();
		isBearTrapValid = false;
		usingVeilOfShadowsTime = -1;
		hero.moveSpeed = 19;
	}

	/**
	 * 确定勇者从地图出口或洞穴进入新地图时的位置
	 */
	private void initHeroExitOrCavePos() {
		int mapXMin = mapCellWidth * 16;
		int mapYMin = mapCellHeight * 16;
		if (exitOrCave == 0) {
			// 由地图出口
			int i = 0;
			for (int k = 0; k < mapExitNum; k++) {
				int mapX1 = mapExitInfo[i + 0] * 16;
				int mapY1 = mapExitInfo[i + 1] * 16;
				int mapX2 = mapExitInfo[i + 2] * 16 + mapX1;
				int mapY2 = mapExitInfo[i + 3] * 16 + mapY1;
				i += 5;
				// The hero enters on the edge opposite the one crossed. The loop does not stop, so
				// the last matching exit decides the position.
				if (mapExitID == 3 && mapX1 == 0) {
					hero.setPos_pixel(1, mapY1 - heroMapExitOffsetY_pixel);
				} else if (mapExitID == 0 && mapX2 == mapXMin) {
					hero.setPos_pixel(mapXMin - 1, mapY1 - heroMapExitOffsetY_pixel);
				} else {
					int mapX = mapX1 - heroMapExitOffsetX_pixel;
					if (mapExitID == 2 && mapY1 == 0) {
						hero.setPos_pixel(mapX, 8);
					} else if (mapExitID == 1 && mapY2 == mapYMin) {
						hero.setPos_pixel(mapX, mapYMin - 1);
					}
				}
			}
		} else if (exitOrCave == 1) {
			int i = 0;
			for (int k = 0; k < mapCaveNum; k++) {
				// 在map上是否存在nextMapCaveID
				if (mapCaveInfo[i + 3] == hero.cavePointNextMapCaveID) {
					int mapX = mapCaveInfo[i + 0] * 16;
					int mapY = mapCaveInfo[i + 1] * 16;
					hero.setPos_pixel(mapX + 8, mapY + 24);
					hero.dir = 2;
					if (mapTypeID == BossTypeID || curMapIndex == 26) {
						hero.dir = 1;
					}

					break;
				}
				i += 6;
			}
		}
	}

	/********************************************************************************************
	 * EvilKing Math
	 ********************************************************************************************
	 */

	public static int getRandPlusInt() {
		// Masked to 24 bits, so the result is 0 to 16777215 and never negative.
		return gameRand.nextInt() & 0xffffff;
	}

	/********************************************************************************************
	 * EvilKing Role
	 ********************************************************************************************
	 */

	/**
	 * 当成功升级时初始化最基本的生命值，力量，法术值
	 */
	private void roleUpgrade() {
		level++;
		// Health is refilled only outside missions 37 to 40. Level 4 gives 5 + 12 = 17.
		if (missionID <= 36 || missionID >= 41) {
			hero.allHealth = 5 + 3 * level;
			hero.curHealth = hero.allHealth;
		}
		// The tables have 17 entries (levels 0 to 16). isCanUpgrade stops at 16, and this method
		// does not check.
		hero.strength = game_strength_level[level];
		mana = game_mana_level[level];
	}

	/**
	 * 是否符合升级该主人公
	 * 
	 * @return 符合升级与否的参数
	 */
	private boolean isCanUpgrade() {
		if (level < 16) {
			int needExpCount = game_exp_level[level + 1];
			// Counts experience from the current fight before it is committed.
			if (exp + curFightSceneExp >= needExpCount) {
				return true;
			}
		}
		return false;
	}

	/********************************************************************************************
	 * EvilKing GameGoods
	 ********************************************************************************************
	 */

	/**
	 * 当前任务完成时，清除与该任务对应的任务物品
	 */
	private void commitGameGoods() {
		int k = 0;
		while (k < missionGoodsInfo.length) {
			// missionGoodsInfo holds pairs of mission id and goods frame id. Every slot holding
			// that frame is emptied.
			if (missionGoodsInfo[k + 0] == missionID) {
				for (int i = 0; i < missionGoodsImgFrameID.length; i++) {
					if (missionGoodsImgFrameID[i] == missionGoodsInfo[k + 1]) {
						missionGoodsImgFrameID[i] = -1;
						missionGoodsNum[i] = 0;
					}
				}
			}
			k += 2;
		}
	}

	protected void drawCover(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, GameMIDlet.sWidth, GameMIDlet.sHeight);
	}

	private void returnLastSysState() {
		if (lastSysState == 6) {
			dlgStrID = 37;
			gameMsgStr = null;
			enterState(6);
		} else if (lastSysState == 7) {
			if (equipInfo[4] == 3) {
				sysState = 2;
			} else {
				dlgStrID = 38;
				int curBackupGold = 150;
				// An equipInfo[4] of 2 gives 500, and any value other than 3 gives 150.
				if (equipInfo[4] == 2) {
					curBackupGold = 500;
				}
				gameMsgStr = new String[1];
				gameMsgStr[0] = new StringBuffer().append(curBackupGold).toString();
				enterState(7);
			}
		} else {
			sysState = lastSysState;
		}
	}

	// 初始化各地图的怪物状态、宝箱状态与事件编号
	private void initMap(int allMapNum) {
		this.allMapNum = allMapNum;
		// Allocation happens only once. Later calls only update allMapNum and keep existing
		// progress.
		if (allDayMonstersState != null) {
			return;
		}

		// Ten encounter slots per map for each of six days.
		int monsterStateCount = 10 * allMapNum * 6;
		allDayMonstersState = new byte[monsterStateCount];
		for (int i = 0; i < monsterStateCount; i++) {
			allDayMonstersState[i] = (byte) 0;
		}

		int treasureCount = 10 * allMapNum;
		treasureValidFlag = new byte[treasureCount];
		for (int i = 0; i < treasureCount; i++) {
			treasureValidFlag[i] = (byte) 1;
		}
		curMapEventID = new byte[allMapNum];
		for (int i = 0; i < allMapNum; i++) {
			curMapEventID[i] = (byte) 0;
		}
	}

	// 当怪物死亡时的动画的函数
	private void drawMonstersDestroy(Role mapRole, int mapX, int mapY, Graphics g) {
		g.setClip(0, 0, gScreenWidth, gScreenHeight);
		int destoryFrameTime = mapRole.destroyFrameTime;
		int frameW = monsterDestroyedImg.getWidth() / 4;
		int imgH = monsterDestroyedImg.getHeight();

		int rx = mapRole.x_pixel - mapX;
		int ry = mapRole.y_pixel - mapY - (mapRole.imgHeight >> 1) - mapRole.z_pixel;

		if (destoryFrameTime < 100) {
			final int frameCount = frameW / 6;
			int radius = 4 * frameW / 3 + destoryFrameTime * frameCount / 100;
			// Grey fades from 255 to 191 over 100 ticks. At tick 50 it is 223.
			int lum = 255 - (destoryFrameTime << 6) / 100;
			g.setColor((((lum << 8) | lum) << 8) | lum);
			g.fillArc(rx - (radius >> 1), ry - (radius >> 1), radius, radius, 0, 360);
			lum = (radius << 2) / 3;
			for (int i = 1, index = 0; i <= 4; i++) {
				index = i << 7;
				index += gameSpendTime * (i << 0);
				g.drawLine(rx, ry, rx + (a(index) * lum >> 15), ry + (b(index) * lum >> 15));
			}
		}
		int imgX = rx - (frameW >> 1);
		int imgY = ry - (imgH >> 1);
		if (isInScreen(imgX, imgY, frameW, imgH) == false) {
			return;
		}
		setDrawClip(g, imgX, imgY, frameW, imgH);
		// The sheet holds four frames side by side, advancing every 125 ticks. At tick 300, frame
		// 2 is shifted under the clip.
		imgX -= ((destoryFrameTime * 4 / 500) * frameW);
		g.drawImage(monsterDestroyedImg, imgX, imgY, 20);
	}

	// 设置方向初始值并重新初始化勇者的方向
	private void k(int q_int_fld) {
		this.q_int_fld = q_int_fld;
		hero.initDirection();
	}

	private void playSound(int index) {
		// A new sound plays only when the index changes, so repeated calls leave the current one
		// running.
		if (bW != index) {
			sound.stopSound();
			sound.playSound(index, -1);
			bW = index;
		}
	}

	private int d_int_FW(int RGB) {
		// Expects 0xRRGGBB with a zero top byte. Each channel grows by colorChangeTime/300 and is
		// capped at 255: with 150, 200 becomes 255.
		int r = RGB >> 16;
		int g = (RGB & 0x00FF00) >> 8;
		int b = RGB & 0x0000FF;
		r = r + r * colorChangeTime / 300;
		g = g + g * colorChangeTime / 300;
		b = b + b * colorChangeTime / 300;
		if (r > 255) {
			r = 255;
		}
		if (g > 255) {
			g = 255;
		}
		if (b > 255) {
			b = 255;
		}
		return (r << 16) | (g << 8) | b;
	}

	// 绘制回复体力图标
	private void drawHealAnimate(int x, int y, Graphics g) {
		if (b_int_static_fld > 0) {
			// The value packs a step and a length as step * 300 + length. For 650 that is step 2,
			// length 50.
			int index = b_int_static_fld / 300;
			int len = b_int_static_fld - index * 300;

			int r = gScreenHeight / 5;
			index *= 256;
			index += gameSpendTime >> 1; // 根据播放的时间调整
			index = b(index);
			index *= 512;
			index = index >> 18;
			index += 64;

			// The length maps onto a radius of one fifth of the screen height.
			len = r * len / 300;
			drawHeroLifeIcon(x + (a(index) * len >> 15), y + (b(index) * len >> 15), g);
		}
	}

}
