import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EvilKing extends GameMIDlet implements GUIInterface {
	private static int gScreenWidth = 0, gScreenHeight = 0; // 全局变量，存储手机屏幕宽度和高度

	private int manaRenewTime = 0;
	private int mapTypeID = 0;
	private Image[] mapImg = null;
	private static final byte []mapImgID = { 8, 10, 12, 13, 14, 15, 16, 17, 18, 19, 22, 23, 24 };

	// 怪物的位置，打怪时用
	private int[] fightSceneMonsterPos;
	private int monstersX_logic;
	private int monstersY_logic;
	public static int sceneMode = 0;
	private boolean isHeroEscape;
	private int mapFightMonsterID;
	private Image[] roleImgPools;
	private int curNPCCount;
	private int missionNPCDlgStrID;
	private int dlgStrID;
	private byte[]allDayMonstersState;
	public static Role[] monstersObjectPools = null;
	public static int fightSceneMonsterNum = 0;
	private byte[]monsterMagInfo;
	private int pendingSysState;
	private int curGoodsIndex;
	public static int[] equipInfo = null;
	private byte[]impassibleBlockInfo;
	private byte [][]originalBlockMapData;
	private int impassibleBlockNum;
	private Command menuInGameCmd;
	private int allMapNum;
	private byte[]missionScriptInfo;
	private int missionScriptNum;
	public static byte [][]NPCDlgInfo = null;
	private int missionNPCX_pixel;
	private int missionNPCY_pixel;
	private int missionNPCID;
	private int day;
	public static int curMapIndex = 0;
	private int lastMapIndex;

	// Boss场景信息，每4个一组：怪物类型，洞口目标地图，洞口出口Y，未使用
	private static final int[] bossSceneInfo = { 31, 0, 0, 15, 20, 13, 0, 16, 31, 13, 0, 16, 31, 0, 0, 21 };
	private int bossSceneCount;
	private int mapIndex_role;
	private static Image mapPaletteBufImg = null;
	private int definedKeyCode;
	private boolean isDirectionHeld;
	private boolean isKeyReleased;
	private int pendingKeyCount;

	// 地图辅助数组数据
	public static byte[]mapCellData = null;

	// 地图尺寸
	public static int mapCellWidth = 0, mapCellHeight = 0;
	// 重要角色
	public static Role hero = null;
	// 地图上出现的除主角和敌人以外的角色
	public static Role[] NPCObjectPools = null;
	public int mana;
	public static int missionID; // 记录当前执行的到的任务因子

	public static int mapNPCNum; // NPC数量

	// 地图上宝藏的信息
	public static byte[] treasureInfo; // 每个宝藏占6字节
	public static int treasureNum; // 宝藏数量

	// 杂项
	private String[]gameMsgStr;
	private int []missionGoodsImgFrameID;
	private int []missionGoodsNum;
	public static byte[]mapScriptInfo;
	private byte[]mapExitInfo;
	private int mapExitNum;
	public static byte[]mapCaveInfo;
	public static int mapCaveNum;
	private int [] mapImgCellHeight;
	private int curMapImgNum;
	private int [] mapImgCellNum;
	private int []mapImgIDInBufImg;
	private int bearTrapX_pixel;
	private int bearTrapY_pixel;
	private boolean isBearTrapValid;
	public static int lassoStartX_logic;
	public static int lassoStartY_logic;
	private static int lassoDeltaX_logic;
	private static int lassoDeltaY_logic;
	private boolean isLassoValid;
	public static int usingVeilOfShadowsTime;
	private int[]heroShadowsInfo;
	private int shadowsCount;
	private int lastTime_veilOfShadows;
	
	// Boss场景信息
	private static int BossTypeID;
	private static int BossSceneMapID;

	private byte [][]dialogScript;
	private int mapColorMode;
	private static final byte[] colorMode;
	private static final byte[] mapType;
	private static byte[][] monstersPos;

	private void useLasso() {
		// Lasso position is 16.16 fixed point. A step of 8 << 10 is 0.125px per update.
		lassoStartX_logic = (hero.x_pixel - 1) << 16;
		lassoStartY_logic = (hero.y_pixel - (hero.imgHeight * 2 / 7)) << 16;
		isLassoValid = true;
		// Direction 0 moves along negative X, 1 along negative Y, 3 along positive X, and anything
		// else along positive Y.
		if (hero.dir == 0) {
			lassoDeltaX_logic = -8 << 10;
			lassoDeltaY_logic = 0;
		} else if (hero.dir == 1) {
			lassoDeltaX_logic = 0;
			lassoDeltaY_logic = -8 << 10;
		} else if (hero.dir == 3) {
			lassoDeltaX_logic = 8 << 10;
			lassoDeltaY_logic = 0;
		} else {
			lassoDeltaX_logic = 0;
			lassoDeltaY_logic = 8 << 10;
		}
	}

	// 对话或使用物品
	private void useGoodsOrDialog() {
		if (curNPCCount != -1)
			dialogWithNPC();
		else if (equipInfo[curGoodsIndex] > 0)
			if (curGoodsIndex == 3 && hero.curHealth != hero.allHealth) 
			{
				hero.heal_hero(hero.allHealth - hero.curHealth);

				if (--equipInfo[3] == 0)
					switchGoods();
			}
			else if (manaRenewTime >= 8000 && sceneMode == 1) 
			{
				if (curGoodsIndex == 1) {
					usingVeilOfShadowsTime = 3000;
					lastTime_veilOfShadows = 3000;
					shadowsCount = 0;
					hero.moveSpeed = 33;
					// All three shadow slots start at the hero's current image position and frame.
					for (int i = 0; i < 3; i++) {
						heroShadowsInfo[i * 3] = hero.getImgX();
						heroShadowsInfo[i * 3 + 1] = hero.getImgY();
						heroShadowsInfo[i * 3 + 2] = hero.getImgFrame();
					}

					switch (hero.dir) {
					case 0:
						hero.setDirFlag(3);
						break;
					case 1:
						hero.setDirFlag(0);
						break;
					case 3:
						hero.setDirFlag(1);
						break;
					case 2:
						hero.setDirFlag(2);
						break;
					}
				} else 
				if (curGoodsIndex == 0) // 捕兽夹
				{
					bearTrapX_pixel = hero.x_pixel;
					bearTrapY_pixel = hero.y_pixel - (hero.imgHeight >> 2);
					isBearTrapValid = true;
				} else if (hero.attackReboundTime <= 0) useLasso();
				// Restarts the mana timer scaled by mana. Example: mana 5 gives 8000 × 5 / 10 −
				// 500 = 3500.
				manaRenewTime = 8000 * mana / 10 - 500;
			}

	}

	// 对话
	private void dialogWithNPC() {
		int npcDlgArrLen;
		int dlgIndex;
		int dlgStrID = -1;
		npcDlgArrLen = NPCDlgInfo[curNPCCount][0];

		dlgIndex = 1;
		// NPCDlgInfo row layout: [0] = n, then n triples (mission threshold, dialog string id,
		// trigger flag), then the start and end mission ids. Triples must be in ascending
		// threshold order because the loop stops at the first threshold above missionID. The last
		// reached triple supplies the text.
		label: for (int i = 0; i < npcDlgArrLen && missionID >= (NPCDlgInfo[curNPCCount][dlgIndex + 0] & 0xff); dlgIndex += 3, i++) 
		{
			dlgStrID = NPCDlgInfo[curNPCCount][dlgIndex + 1] & 0xff;

			// An exact mission match with flag 1 fires the mission event and ends the search.
			// Otherwise later reachable triples overwrite dlgStrID.
			if (missionID == NPCDlgInfo[curNPCCount][dlgIndex + 0] && NPCDlgInfo[curNPCCount][dlgIndex + 2] == 1) // 为 1 时触发任务事件
			{
				missionNPCDlgStrID = dlgStrID; // remind dialog string id
				commitEvents(true);
				break label;
			}
		}

		gameMsgStr = null;
		// -1 means no triple was reachable, so the reply depends on the NPC's image type.
		if (dlgStrID == -1) 
		{
			if (NPCObjectPools[curNPCCount].roleImgID == 5) 
			{
				this.dlgStrID = 37;
				enterState(6);
			} 
			else if (NPCObjectPools[curNPCCount].roleImgID == 6) 
			{

				if (equipInfo[4] == 3) 
				{
					this.dlgStrID = 39;
					enterState(4);
				} 
				else 
				{
					this.dlgStrID = 38;

					int tmp = 150;
					// Price shown via gameMsgStr is 150, or 500 when equipInfo[4] is 2.
					if (equipInfo[4] == 2) tmp = 500;

					gameMsgStr = new String[] { "" + tmp };
					enterState(7);
				}
			}
			if (NPCObjectPools[curNPCCount].roleImgID == 7) 
			{
				this.dlgStrID = 40;
				int i = 0;
				for (; i < missionGoodsImgFrameID.length; i++) 
				{
					if (missionGoodsImgFrameID[i] == 4) 
					{
						// More than 7 of mission goods frame 4 sets equipInfo[5].
						if (missionGoodsNum[i] > 7) 
						{
							this.dlgStrID = 41;
							equipInfo[5] = 1;
							break;
						}
					}
				}
				enterState(4);
			}
		} 
		else 
		{
			this.dlgStrID = dlgStrID;
			enterState(4);
		}
		// Cleared so the next action button press uses goods instead of talking again.
		curNPCCount = -1;
	}

	private void getMissionNPCInfo() {
		missionNPCID = -1;
		// -100 keeps the marker off screen when no NPC holds the current mission trigger.
		missionNPCX_pixel = -100;
		missionNPCY_pixel = -100;

		for (int i = 0; i < mapNPCNum; i++) 
		{
			byte npcDlgNum = NPCDlgInfo[i][0];

			// The start and end ids sit right after the n triples. The NPC counts for the marker
			// only while start <= missionID < end.
			byte startMissionID = NPCDlgInfo[i][1 + npcDlgNum * 3 + 0];
			byte endMissionID = NPCDlgInfo[i][1 + npcDlgNum * 3 + 1];

			if (missionID < startMissionID || missionID >= endMissionID) continue;

			int tmp = 1;
			for (int j = 0; j < npcDlgNum; j++, tmp = tmp + 3)
				if (missionID == NPCDlgInfo[i][tmp + 0] && NPCDlgInfo[i][tmp + 2] == 1) 
				{
					missionNPCID = i;
					missionNPCX_pixel = NPCObjectPools[i].x_pixel;
					missionNPCY_pixel = NPCObjectPools[i].getImgY() - 22;
					return;
				}
		}
	}


	public void keyRepeated(int keyCode, int gameAction) {

	}

	public void keyReleased(int keyCode, int gameAction) 
	{
		definedKeyCode = getDefineKeyCode(keyCode, gameAction);
		if (definedKeyCode != -1) 
		{
			// Only mapped keys are counted, matching the press count.
			pendingKeyCount--;
		}
		isKeyReleased = true;
	}

	public void updateHeroDirection() 
	{
		// 使用暗影面纱期间不处理
		if (usingVeilOfShadowsTime > 0) return;
		if (isDirectionHeld) 
		{
			// The direction resets only once every pressed direction key has been released.
			if (pendingKeyCount <= 0) 
			{
				hero.initDirection();
			}

			isKeyReleased = false;
		}
	}

	public void commandAction(Command c) 
	{

		if (c == menuInGameCmd) 
		{
			pendingSysState = 2;
		}

	}

	private void drawReverseImage(Image img, int x1, int x2, int x, int y,
			Graphics g) {
		int width = img.getWidth();
		// 20 is TOP | LEFT. x is shifted left by the part of the width outside x1 and x2.
		g.drawImage(img, x - (width - x1 - x2), y, 20);
	}

	private void setDrawClip(Graphics g, int x, int y, int width, int height) {
		// Clamps only vertically. Example: y = −5, height 20 becomes y = 0, height 15.
		if (y < 0) {
			height += y;
			y = 0;
		}
		if (y + height >= gScreenHeight) {
			height = gScreenHeight - y;
		}
		g.setClip(x, y, width, height);
	}

	private boolean isInScreen(int x, int y, int w, int h) {
		// True when the rectangle overlaps the screen by at least one pixel.
		return x + w > 0 && x < gScreenWidth && y + h > 0 && y < gScreenHeight;
	}

	// 加载地图数据
	// 每张地图初始化一些数据
	public void loadMapInfo(int id) throws IOException {
		byte[] mapImgType = new byte[13];
		int[] mList = new int[30]; // 每个怪物：x, y, 类型
		int[] nList = new int[36]; // 0->x; 1->y; 2->imgRoleID;
		NPCDlgInfo = null;
		originalBlockMapData = null;
		missionScriptInfo = null;

		NPCDlgInfo = new byte[12][];
		originalBlockMapData = new byte[7][];

		mapCellData = null;
		mapExitNum = mapCaveNum = mapNPCNum = treasureNum = impassibleBlockNum = fightSceneMonsterNum = 0; // 初始化
		missionScriptNum = 0;
		int monsterNum = 0;
		int mapScriptNum = 0;
		Role monster = null;
		// Room for 15 mission scripts of 3 bytes each. Unused bytes stay 0x7f.
		missionScriptInfo = new byte[3 * 15];
		for (int i = 0; i < missionScriptInfo.length; i++) {
			missionScriptInfo[i] = 0x7f;
		}
		int m_cnt = 0;
		// Room for 3 map scripts of 8 bytes each.
		mapScriptInfo = new byte[24];

		initMap(29);

		if (id < mapType.length) {
			mapTypeID = mapType[id];
			if (mapTypeID == 0) mapIndex_role = curMapIndex;
		}

		if (id < colorMode.length) mapColorMode = colorMode[id];
		if (mapColorMode < monstersPos.length) 
		{
			int tmp = 0;
			for (int i = 0; i < monstersPos[mapColorMode].length; i += 2) {
				// Each monster slot packs x into the high 16 bits and y into the low 16.
				fightSceneMonsterPos[tmp] = (int) (monstersPos[mapColorMode][i] << 16);
				fightSceneMonsterPos[tmp] |= (int) monstersPos[mapColorMode][i + 1];
				tmp++;
			}
		}

		DataInputStream dis = ResourceLoader.getDataInputStream("map" + id);

		curMapImgNum = dis.read();
		for (int j = 0; j < curMapImgNum; j++)
			mapImgType[j] = (byte) dis.read();
		for (int i = 0; i < curMapImgNum; i++)
			for (int j = 0; j < mapImgID.length; j++)
				if (mapImgType[i] == mapImgID[j] - 3) {
					mapImgType[i] = (byte) j;
					break;
				}
		mapCellWidth = dis.read();
		mapCellHeight = dis.read();

		int mapCellNum = mapCellWidth * mapCellHeight;
		mapCellData = new byte[mapCellNum];

		// Two bytes after the map size are skipped to reach the cell data.
		dis.read();
		dis.read();
		for (int j = 0; j < mapCellNum; j++) {
			mapCellData[j] = dis.readByte();
		}

		int blockScriptNum = dis.read(); // 脚本的个数
		for (int i = 0, tmp; i < blockScriptNum; i++)
			switch (dis.readByte()) {
			case 1:
				tmp = mapExitNum * 5;
				mapExitInfo[tmp++] = dis.readByte();
				mapExitInfo[tmp++] = dis.readByte();
				mapExitInfo[tmp++] = dis.readByte();
				mapExitInfo[tmp++] = dis.readByte();
				mapExitInfo[tmp] = dis.readByte();
				mapExitNum++;
				break;
			case 2:
				tmp = mapCaveNum * 6;
				// Boss场景的洞口目标取自bossSceneInfo
				if (mapTypeID == BossTypeID) 
				{
					mapCaveInfo[tmp++] = dis.readByte();
					mapCaveInfo[tmp++] = dis.readByte();
					// For boss maps the file's target map and exit Y bytes are still read, to keep
					// the stream aligned, but are replaced by the current bossSceneInfo group.
					dis.readByte();
					mapCaveInfo[tmp++] = (byte) bossSceneInfo[bossSceneCount * 4 + 1];
					mapCaveInfo[tmp++] = dis.readByte();
					dis.readByte();
					mapCaveInfo[tmp++] = (byte) bossSceneInfo[bossSceneCount * 4 + 2];
					mapCaveInfo[tmp] = dis.readByte();
				} 
				else 
				{
					mapCaveInfo[tmp++] = dis.readByte();
					mapCaveInfo[tmp++] = dis.readByte();
					mapCaveInfo[tmp++] = dis.readByte();
					mapCaveInfo[tmp++] = dis.readByte();
					mapCaveInfo[tmp++] = dis.readByte();
					mapCaveInfo[tmp] = dis.readByte();
				}
				mapCaveNum++;
				break;
			case 3:
				tmp = impassibleBlockNum * 7;
				for (int j = 0; j < 7; j++) {
					impassibleBlockInfo[tmp] = dis.readByte();
					tmp++;
				}
				impassibleBlockNum++;
				break;
			case 4:
				missionScriptNum++;
				missionScriptInfo[m_cnt++] = dis.readByte();
				missionScriptInfo[m_cnt++] = dis.readByte();
				missionScriptInfo[m_cnt++] = dis.readByte();
				break;
			case 5:
				tmp = mapScriptNum * 8;
				mapScriptInfo[tmp++] = dis.readByte();
				mapScriptInfo[tmp++] = dis.readByte();
				mapScriptInfo[tmp++] = dis.readByte();
				mapScriptInfo[tmp++] = dis.readByte();
				mapScriptInfo[tmp++] = dis.readByte();
				mapScriptInfo[tmp++] = dis.readByte();
				mapScriptInfo[tmp++] = dis.readByte();
				mapScriptInfo[tmp] = dis.readByte();
				mapScriptNum++;
				break;
			case 6:
				tmp = mapNPCNum * 3;

				nList[tmp++] = (byte) dis.read();
				nList[tmp++] = (byte) dis.read();
				nList[tmp] = (byte) dis.read();
				
				int kk = (int) dis.read();
				int npcDlgIndex = 0;

				if (kk > 0) 
				{
					// kk is 1-based into dialogScript; 0 means the NPC has no dialog triples.
					int tmpLen = dialogScript[kk - 1].length;
					// Layout is 1 count byte, tmpLen triple bytes, then 2 bytes for the start and
					// end mission ids read below.
					NPCDlgInfo[mapNPCNum] = new byte[1 + tmpLen + 2];
					NPCDlgInfo[mapNPCNum][0] = (byte) (tmpLen / 3);
					npcDlgIndex = 1;
					for (int j = 0; j < tmpLen; j++) 
					{
						NPCDlgInfo[mapNPCNum][npcDlgIndex++] = (byte) dialogScript[kk - 1][j];
					}
				} 
				else 
				{
					NPCDlgInfo[mapNPCNum] = new byte[3];
					NPCDlgInfo[mapNPCNum][0] = (byte) 0;
					npcDlgIndex = 1;
				}

				NPCDlgInfo[mapNPCNum][npcDlgIndex++] = dis.readByte(); // start
				NPCDlgInfo[mapNPCNum][npcDlgIndex] = dis.readByte(); // end

				mapNPCNum++;
				break;
			case 7:
				int x, y, type;
				x = dis.read();
				y = dis.read();
				type = dis.read(); // 怪物类型
				if (mapTypeID == BossTypeID) 
				{
					// Boss maps ignore the file's monster type and use the first entry of the
					// current bossSceneInfo group.
					type = bossSceneInfo[bossSceneCount * 4];
				}
				int index = monsterNum * 3;
				mList[index++] = (byte) x;
				mList[index++] = (byte) y;
				mList[index] = (byte) type;


				index = monsterNum * 3;
				monsterMagInfo[index++] = dis.readByte(); // 0
				monsterMagInfo[index++] = dis.readByte(); // 1
				monsterMagInfo[index] = dis.readByte(); // 2

				monsterNum++;
				break;
			case 8:
				tmp = treasureNum * 6;
				for (int j = 0; j < 6; j++) {
					treasureInfo[tmp++] = dis.readByte();
				}
				treasureNum++;
				break;
			}
		dis.close();

		Graphics g = mapPaletteBufImg.getGraphics();
		int[] frameList = new int[256]; // 每个地图片断对应的图片 ID
		int[] frameList2 = new int[13]; // 每张图片的片断起始索引
		int idx = 0;
		int bufIdx = 0;
		for (int i = 0; i < curMapImgNum; i++) 
		{
			int id2 = mapImgType[i];
			// 缓冲图中尚无此图片
			if (mapImgIDInBufImg[bufIdx] != id2) 
			{
				mapImgIDInBufImg[bufIdx] = id2;
				if (mapImg[id2] == null) 
				{
					mapImg[id2] = ResourceLoader.getImage(mapImgID[id2],
							false);
				}
				// Cell counts come from 16px tiles. Example: a 32×48 image gives 3 rows and 6
				// cells.
				mapImgCellHeight[id2] = mapImg[id2].getHeight()
						/ 16;
				mapImgCellNum[id2] = mapImgCellHeight[id2]
						* (mapImg[id2].getWidth() / 16);
				g.drawImage(mapImg[id2], 0, bufIdx * 16,
						Graphics.TOP | Graphics.LEFT);

			}

			frameList2[id2] = idx;
			for (int j = 0; j < mapImgCellNum[id2]; j++, idx++) 
			{
				frameList[idx] = id2;
			}

			for (int j = 1; j < mapImgCellHeight[id2]; j++)
				mapImgIDInBufImg[bufIdx + j] = 16 * 16;
			bufIdx += mapImgCellHeight[id2];
		}

		getMapPassInfo();

		// Outside the boss map, the boss's slot (monster 0) is reset so the boss appears again on
		// the next visit.
		if (curMapIndex != BossSceneMapID) 
		{
			this.allDayMonstersState[getMonsterDayIndex(0, BossSceneMapID, day)] = 0;
		}

		int index = 0;
		for (int i = 0; i < monsterNum; i++) 
		{
			int mX = mList[index++];
			int mY = mList[index++];

			int mID = mList[index++];

			// Only monsters whose day state is 0 are spawned.
			if (allDayMonstersState[getMonsterDayIndex(i, curMapIndex, day)] == 0) 
			{
				createMapMonster(mID, i, mX, mY);
			}
		}

		if (mapNPCNum > 0) 
		{
			index = 0;
			for (int i = 0; i < mapNPCNum; i++) 
			{
				int nX = nList[index++];
				int nY = nList[index++];
				int nID = nList[index++];

				int npcImgID = Role.c_int_array1d_static_fld[17];
				if (nID == 9) 
				{
					npcImgID = Role.c_int_array1d_static_fld[18];
				} 
				else 
				if (nID == 8) 
				{
					npcImgID = Role.c_int_array1d_static_fld[19];
				}

				createRoleImgObject(npcImgID);
				NPCObjectPools[i] = new Role(
						2, nID,
						this.roleImgPools[npcImgID]);

				// NPCs stand at the horizontal centre and bottom edge of their cell. Type 9 is
				// raised another 8px.
				NPCObjectPools[i].setPos_pixel(nX * 16
						+ 8, nY
						* 16
						+ 16);
				if (nID == 9) 
				{
					NPCObjectPools[i].setPos_pixel(nX
							* 16
							+ 8, nY
							* 16
							+ 16
							- 8);
				}
			}
		}
		if (isHeroEscape) 
		{
			int id2 = this.getMonsterID(mapFightMonsterID);
			monstersObjectPools[id2].setPos_logic(monstersX_logic,
					monstersY_logic);
		}
		// Advances to the next 4-int bossSceneInfo group only after leaving the boss map. It must
		// come after the cave and monster parsing, which read the current group.
		if (lastMapIndex == BossSceneMapID && curMapIndex != BossSceneMapID) 
		{
			bossSceneCount++;
		}
		lastMapIndex = curMapIndex;
	}

	private int getMonsterDayIndex(int i, int mapID, int day) 
	{
		// Slot layout is day, then map, then monster, with 10 slots per map, so a map may hold at
		// most 10 monsters (mList has room for 10 × 3). Example: monster 2 on map 3, day 1,
		// allMapNum 20 gives 2 + 30 + 200 = 232.
		return i + (10 * mapID) + day * 10 * allMapNum;

	}

}
