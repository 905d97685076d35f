import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// This file shows part 3 of 10 of the EvilKing class. This part holds the save and load of
// game records, the main engine tick, fight scene setup, the resource loading steps and
// the mana bar drawing. It uses these members declared elsewhere in the class:
//   public void getPopWindowSize()
//   private void newGame()
//   private void initMapData()
//   private boolean b_boolean_FW()
//   private void gameEngine(int i)
//   private void createRoleObjectPools()
//   private void a(String s, int i)
//   private void getFightOverStrContent()
//   private void initStatsTitle()
//   private void F()
//   private void i()
//   public void acceptKeyAction()
//   private void getMissionNPCInfo()
//   public void H()
//   public void loadMapInfo(int i) throws IOException
//   private void createMonsters(int i, int i1, int i2, int i3)
//   private void createRoleImgObject(int i)
//   private void saveHeroPosBeforeFight()
//   private void createImpassibleBlock()
//   private void initHeroExitOrCavePos()
//   private void playSound(int bW)
public class EvilKing extends GameMIDlet implements GUIInterface
{
  private boolean u_boolean_fld;
  private boolean j_boolean_fld;
  private boolean canPlaySound = false;
  private static int gScreenWidth = 0;
  private static int gScreenHeight = 0;
  private Image monsterDestroyedImg = null;
  private boolean D_boolean_fld;
  private int clearScreenTime = 0;
  private boolean c_boolean_fld;
	private int manaRenewTime = 0;
  private Image gameEffectImg;
  private boolean q_boolean_fld;
  private byte[] gameMapOpenFlag;
  private int bn;
	private int T;
  private boolean isGameResInitCompleted;
  private int allMonstersKilled;
  private int monstersX_logic;
  private int monstersY_logic;
  public static int sceneMode = 0;
  private int curFightSceneExp;
  private int curFightSceneGold;
  private boolean isHeroEscape;
	private int mapFightMonsterID;
  private Image[] roleImgPools;
  private Image heroGoodsImg;
  public static int gameSpendTime = 0;
  private int timeControlVar;
  private int loadingState;
  private int exitOrCave;
  private int curNPCCount;
  private int missionNPCDlgStrID;
  private int dlgStrID;
  private byte[] allDayMonstersState;
  public static Role[] monstersObjectPools = null;
  public static int fightSceneMonsterNum = 0;
  public static int fightMonstersCount = 0;
  private int curGoodsIndex;
  private int colorChangeTime;
  public static int[] equipInfo = null;
  private int sysState;
  private int nextSysState;
  private int lastSysState;
  private int mapExitID;
  private Image shadowImg;
  private Image numAndIconImg;
  private boolean a_boolean_fld;
  private boolean g_boolean_fld;
  private int curFightSceneID;
  private int day;
	public static int curMapIndex = 0;
	private int bossSceneCount;
	private int mapIndex_role;
	public static int b_int_static_fld;
  private static Image mapPaletteBufImg = null;
  private boolean isKeyPressed;
  private boolean isKeyReleased;
  public static byte[] mapCellData = null;
	public static int mapCellWidth = 0;
	public static int mapCellHeight = 0;
  public static Role hero = null;
  public static Role[] NPCObjectPools = null;
  public int gold;
  private int exp;
  public int mana;
  public int level;
  private int sysTimeslice;
  private int heroMapExitOffsetX_pixel;
	private int heroMapExitOffsetY_pixel;
	public static int victoryPoseTime = 0;
	public static int missionID;
	public static byte[] curMapEventID;
	public static byte[] treasureValidFlag;
  private String[] gameMsgStr;
  private int[] missionGoodsImgFrameID;
  private int[] missionGoodsNum;
  private boolean isHeroChangeMap;
  private byte[] fightSceneInfo;
  private boolean isRepaintPopWindow;
  private int bS;
  private static int BossSceneMapID;
	private int mapColorMode;

  /** 读取游戏记录 **/
  private void readGameRecords()
  {
		int count;
    int j;
    if (b_boolean_FW())
    {
      DataStore.b();
      try
      {
        // Fields must be read in exactly the order writeGameRecords writes them. read() returns
        // 0..255, so a value saved with writeByte comes back as its low 8 bits unsigned. Any
        // exception leaves the fields read so far in place.
        DataInputStream dataInputStream = DataStore.a_sDataInputStream_G("s", 1);
        curMapIndex = dataInputStream.read();
        /* 地图编号 */
				mapIndex_role = dataInputStream.read();
        // day
				day = dataInputStream.read();
				// missionID
				missionID = dataInputStream.read();
        allMonstersKilled = dataInputStream.readInt();
        curGoodsIndex = dataInputStream.readByte();
        // gold
				gold = dataInputStream.readInt();
        // exp
				exp = dataInputStream.readInt();
        // level
				level = dataInputStream.read();
				// mana
				mana = dataInputStream.read();
        // strength
				hero.strength = dataInputStream.read();
        // curHealth
				hero.curHealth = dataInputStream.read();
        // allHealth
				hero.allHealth = dataInputStream.read();
        for (j = 0, count = gameMapOpenFlag.length; j < count; j++)
          gameMapOpenFlag[j] = dataInputStream.readByte();
        for (j = 0; j < 6; j++)
          equipInfo[j] = dataInputStream.read();
        for (j = 0; j < 4; j++)
        {
          missionGoodsImgFrameID[j] = dataInputStream.readByte();
          missionGoodsNum[j] = dataInputStream.readByte();
        }
        // 地图的Boss数目
				bossSceneCount = dataInputStream.readByte();
				// missionNPCDlgStrID
				missionNPCDlgStrID = dataInputStream.read();
				// dlgStrID
				dlgStrID = dataInputStream.read();
        count = dataInputStream.readInt();
        allDayMonstersState = new byte[count];
        for (j = 0; j < count; j++)
          allDayMonstersState[j] = dataInputStream.readByte();
        count = dataInputStream.readInt();
        treasureValidFlag = new byte[count];
        for (j = 0; j < count; j++)
          treasureValidFlag[j] = dataInputStream.readByte();
        int mapEventNum = dataInputStream.read();
        curMapEventID = new byte[mapEventNum];
        for (j = 0; j < mapEventNum; j++)
          curMapEventID[j] = dataInputStream.readByte();
        if (curMapIndex == 15)
        {
          isHeroChangeMap = false;
          hero.setPos_pixel(360, 64);
          hero.dir = 2;
        }
	    else
	    {
          isHeroChangeMap = true;
          /* exitOrCave, hero.cavePointNextMapCaveID */
	        exitOrCave = dataInputStream.read();
          hero.cavePointNextMapCaveID = dataInputStream.read();
	        if (exitOrCave == 0)
          {
	          mapExitID = dataInputStream.read();
	          heroMapExitOffsetX_pixel = dataInputStream.readInt();
	          heroMapExitOffsetY_pixel = dataInputStream.readInt();
	          hero.dir = mapExitID;
	        }
        }
	      DataStore.b();
      }
      catch (Exception exception)
      {
      }
    }
  }


  /** 写入游戏记录 **/
  private void writeGameRecords()
  {
    int j;
    DataStore.b();
    DataOutputStream dataOutputStream = DataStore.a("s", 1);
    try
    {
      dataOutputStream.writeByte(curMapIndex);
      dataOutputStream.writeByte(mapIndex_role);
			dataOutputStream.writeByte(day);
			dataOutputStream.writeByte(missionID);
			dataOutputStream.writeInt(allMonstersKilled);
      dataOutputStream.writeByte(curGoodsIndex);
			dataOutputStream.writeInt(gold);
			dataOutputStream.writeInt(exp);
			dataOutputStream.writeByte(level);
			dataOutputStream.writeByte(mana);
			dataOutputStream.writeByte(hero.strength);
      // save with half of the full health, at least 1
      if (q_boolean_fld)
      {
        // A save with q_boolean_fld set stores half of full health, at least 1: allHealth 9 saves
        // 4, and allHealth 1 saves 1.
        j = hero.allHealth >> 1;
        if (j == 0)
          j = 1;
        dataOutputStream.writeByte(j);
      }
      else
      {
        dataOutputStream.writeByte(hero.curHealth);
      }
			dataOutputStream.writeByte(hero.allHealth);
      for (int i = 0, length = gameMapOpenFlag.length; i < length; i++)
        dataOutputStream.writeByte(gameMapOpenFlag[i]);
      for (int i = 0; i < 6; i++)
        dataOutputStream.writeByte(equipInfo[i]);
      for (int i = 0; i < 4; i++)
      {
        dataOutputStream.writeByte(missionGoodsImgFrameID[i]);
        dataOutputStream.writeByte(missionGoodsNum[i]);
      }
      dataOutputStream.writeByte(bossSceneCount);
			dataOutputStream.writeByte(missionNPCDlgStrID);
			dataOutputStream.writeByte(dlgStrID);
      j = allDayMonstersState.length;
      dataOutputStream.writeInt(j);
      for (int i = 0; i < j; i++)
        dataOutputStream.writeByte(allDayMonstersState[i]);
      j = treasureValidFlag.length;
      dataOutputStream.writeInt(j);
      for (int i = 0; i < j; i++)
        dataOutputStream.writeByte(treasureValidFlag[i]);
      j = curMapEventID.length;
      // The event count is saved as a single byte and read back unsigned, so it only round-trips
      // for 0..255 events.
      dataOutputStream.writeByte(j);
      for (int i = 0; i < j; i++)
        dataOutputStream.writeByte(curMapEventID[i]);
	    dataOutputStream.writeByte(exitOrCave);
      dataOutputStream.writeByte(hero.cavePointNextMapCaveID);
	    dataOutputStream.writeByte(mapExitID);
      dataOutputStream.writeInt(heroMapExitOffsetX_pixel);
	    dataOutputStream.writeInt(heroMapExitOffsetY_pixel);
    }
    catch (Exception exception)
    {
    }
    DataStore.b();
  }


  /** 删除游戏记录 **/
  private void deleteGameRecords()
  {
    try
    {
      // Errors such as a missing store are ignored.
      RecordStore.deleteRecordStore("s");
    }
    catch (Exception recordStoreException)
    {
    }
  }


  /** 引擎 **/
  public void engine(int elapsedTime, int gameState)
  {
    if (sysState != 1)
    {
      // Caps a single stall at 150 ms, so a long pause advances the game at most that much.
      if (elapsedTime > 150) elapsedTime = 150;
      sysTimeslice += elapsedTime;
      // Loading ends with loadingState stepping 17 to 18. The next two ticks zero the slice and
      // reset the clock, so time spent loading never reaches the game logic.
      if (loadingState == 18)
      {
        sysTimeslice = 0;
        loadingState++;
      }
      else if (loadingState == 19)
      {
        loadingState = 0;
        resetSysClock();
        sysTimeslice = 0;
      }
      // Work runs only once at least 25 ms have built up. The whole slice is then handed on and
      // cleared.
      if (sysTimeslice >= 25)
      {
        colorChangeTime -= sysTimeslice;
        if (isKeyPressed) acceptKeyAction();
        if (canPlaySound)
        {
          // The flag is one-shot, but it is cleared only while missionID is below 42. From 42 on
          // no music starts.
          if (missionID < 42)
          {
            canPlaySound = false;
            if (sceneMode == 1)
              if (curMapIndex == BossSceneMapID)
                playSound(52);
              else
                playSound(51);
            else if (curMapIndex == 0)
              playSound(56);
            else if (mapColorMode == 0)
              playSound(61);
            else if (mapColorMode == 1)
              playSound(59);
            else if (mapColorMode == 3)
              playSound(57);
            else
              playSound(54);
          }
        }
        if (sysState == 2)
        {
          try
          {
            gameEngine(sysTimeslice);
          }
          catch (Exception e)
          {
            // The slice still counts toward gameSpendTime when the game logic throws.
            System.out.println("gameEngine error:" + e);
          }
          gameSpendTime += sysTimeslice;
        }
        else if (sysState == 9)
        {
					if (manaRenewTime == 0)
          {
            bn += sysTimeslice;
            g_boolean_fld = true;
            // After 2040 ms in state 9 the pop window is redrawn once. manaRenewTime = 1 marks the
            // wait as done, so the timer does not restart.
            if (bn >= 2040)
            {
              isRepaintPopWindow = true;
              g_boolean_fld = false;
              bn = 0;
							T = 0;
              manaRenewTime = 1;
            }
          }
        }
        else if (sysState == 8)
        {
          // The screen-clear timer counts up on the map and down in a fight, where step 16 starts
          // it at 700.
          if (sceneMode == 0)
            clearScreenTime += sysTimeslice;
          else
            clearScreenTime -= sysTimeslice;
          g_boolean_fld = true;
        }
        timeControlVar += sysTimeslice;
        if (isKeyReleased) H();
        sysTimeslice = 0;
      }
    }
    else
    {
      try
      {
        loadResource();
      }
      catch (Exception exception)
      {
        System.out.println("loadResource error:" + exception);
      }
    }

  }


  /** 初始化战斗场景 **/
  public void initFightScene(int mapFightMonsterID)
  {
    this.mapFightMonsterID = mapFightMonsterID;
    int i = getMonsterID(mapFightMonsterID);
		monstersX_logic = monstersObjectPools[i].x_logic;
    monstersY_logic = monstersObjectPools[i].y_logic;
    sceneMode = 1;
    g_boolean_fld = true;
    curFightSceneID = this.mapFightMonsterID + day;
    if (mapColorMode == 0)
    {
      // Any value modulo 1 is 0, so for modes 0..6 the scene ID is 22 + mapColorMode (mode 3 gives
      // 25). Other modes keep mapFightMonsterID + day.
      curFightSceneID %= 1;
      curFightSceneID += 22;
    } else if (mapColorMode == 1)
		{
      curFightSceneID %= 1;
			curFightSceneID += 23;
    } else if (mapColorMode == 2)
		{
      curFightSceneID %= 1;
			curFightSceneID += 24;
		} else if (mapColorMode == 3)
		{
      curFightSceneID %= 1;
      curFightSceneID += 25;
		} else if (mapColorMode == 4)
		{
      curFightSceneID %= 1;
      curFightSceneID += 26;
    } else if (mapColorMode == 5)
    {
      curFightSceneID %= 1;
      curFightSceneID += 27;
    } else if (mapColorMode == 6)
    {
      curFightSceneID %= 1;
      curFightSceneID += 28;
    }
    isHeroChangeMap = false;
    enterState(2);
  }


  /** 获取怪物ID **/
  private int getMonsterID(int mapMonsterID)
  {
    int monsterID = -1;
    // Only the first fightSceneMonsterNum slots are searched. Returns -1 when no monster has that
    // map ID.
    for (int i = 0; i < fightSceneMonsterNum; i++)
      if (monstersObjectPools[i].mapMonstersID == mapMonsterID)
      {
        monsterID = i;
	        break;
	      }
		return monsterID;
  }


  /** 释放对象 **/
  private void freeObject()
  {
    ResourceLoader.closeDataInputStream();
    destroyRoleObject(NPCObjectPools);
    destroyRoleObject(monstersObjectPools);
  }


  /** 销毁角色对象 **/
  private void destroyRoleObject(Role[] roleObjects)
  {
    // Null slots are skipped, and each destroyed slot is set to null, so a second call is
    // harmless.
    for (int i = 0, j = roleObjects.length; i < j; i++)
    {
      if (roleObjects[i] != null)
      {
        roleObjects[i].destroyed();
        roleObjects[i] = null;
      }
    }
  }


  /** 初始化游戏 **/
  private void initGame()
  {
    int imgIndex;
    // One step runs per engine tick, and the steps advance in numeric order 1..16, not in the
    // order written here. Step 3 must create the hero before step 4 uses it. Step 9 loads the map
    // before steps 10 and 11 use it.
    if (loadingState == 1)
    {
      freeObject();
      l.b(1);
      a_boolean_fld = true;
      curNPCCount = -1;
			if (mapPaletteBufImg == null)
        mapPaletteBufImg = Image.createImage(6 << 4, 320);
    }
    else if (loadingState == 2)
    {
      createRoleImgObject(Role.c_int_array1d_static_fld[16]);
    }
    else if (loadingState == 3)
    {
			if (hero == null)
      {
				imgIndex = Role.c_int_array1d_static_fld[16];
        hero = new Role(0, 0, roleImgPools[imgIndex]);
      }
      b_int_static_fld = 0;
      hero.initDirection();
      clearScreenTime = 0;
      hero.hpChangeTime = -500;
      hero.attackReboundTime = 0;
			hero.curTreasureID_hero = -1;
			// Charge starts in proportion to mana, with 8000 meaning full: mana 5 gives 4000.
			manaRenewTime = 8000 * mana / 10;
			victoryPoseTime = 0;
    }
    else if (loadingState == 4)
    {
      // isGameResInitCompleted is set at step 16, so the save is read only on the first load.
      if (!isGameResInitCompleted)
      {
        hero.initFight_hero();
        newGame();
        readGameRecords();
      }
    }
    else if (loadingState == 5)
    {
      if (shadowImg == null) shadowImg = ResourceLoader.getImage(7, false);
    }
    else if (loadingState == 9)
    {
      try
      {
        u_boolean_fld = false;
        canPlaySound = true;
        fightMonstersCount = 0;
        if (sceneMode == 0)
        {
          loadMapInfo(curMapIndex);
        }
		    else
        {
		      try
          {
		        loadMapInfo(curFightSceneID);
		      }
          catch (Exception mapException)
          {
            System.out.println("load fight map error:" + mapException);
          }
					createFightMonsters(hero.fightSceneID);
		      saveHeroPosBeforeFight();
					if (curMapIndex == BossSceneMapID)
          {
						// Sets the two middle cells of the bottom row to 2. With width 20 and
						// height 15 these are cells 289 and 290.
						mapCellData[((mapCellHeight - 1) * mapCellWidth) + (mapCellWidth >> 1) - 1] = 2;
						mapCellData[((mapCellHeight - 1) * mapCellWidth) + (mapCellWidth >> 1)] = 2;
          }
					fightMonstersCount = fightSceneMonsterNum;
        }
      }
      catch (Exception exception)
      {
      }
      isHeroEscape = false;
    }
    else if (loadingState == 10)
    {
      if (curMapIndex < gameMapOpenFlag.length)
        gameMapOpenFlag[curMapIndex] = 1;
      createImpassibleBlock();
    }
    else if (loadingState == 6)
    {
      if (heroGoodsImg == null)
        heroGoodsImg = ResourceLoader.getImage(29, false);
    }
    else if (loadingState == 15)
    {
      initMapData();
    }
    else if (loadingState == 11)
    {
      createRoleObjectPools();
    } else if (loadingState == 12)
    {
      getMissionNPCInfo();
    }
    else if (loadingState == 7)
    {
      if (numAndIconImg == null) numAndIconImg = ResourceLoader.getImage(30, false);
    }
    else if (loadingState == 8)
    {
      if (gameEffectImg == null)
      {
        gameEffectImg = ResourceLoader.getImage(40, false);
        monsterDestroyedImg = ResourceLoader.getImage(43, false);
      }
    }
    else if (loadingState == 13)
    {
      if (sceneMode == 0)
		    if (isHeroChangeMap) initHeroExitOrCavePos();
    }
    else if (loadingState == 14)
    {
			// From mission 42 on, the save is deleted instead of written.
			if (missionID >= 42)
			{
				DataStore.a(8, 0);
				deleteGameRecords();
			}
			else
			{
				writeGameRecords();
			}
    }
    else if (loadingState == 16)
    {
      ResourceLoader.closeDataInputStream();
      if (sceneMode == 1) {
        clearScreenTime = 700;
        sysState = 8;
      }
      q_boolean_fld = false;
      isGameResInitCompleted = true;
    }
  }


  /** 创建战斗怪物 **/
  private void createFightMonsters(int sceneStart)
  {
    int pos = sceneStart;
    // Layout at sceneStart: an unsigned count, then that many skipped bytes, then the unsigned
    // gold byte, then a signed monster count, then two bytes per monster. A negative count creates
    // no monsters.
    int monsterNum = fightSceneInfo[pos++] & 0xff;
		pos += monsterNum;
    curFightSceneGold = fightSceneInfo[pos++] & 0xff;
    monsterNum = fightSceneInfo[pos++];
    curFightSceneExp = 0;
    int monsterIndex = 0;
    while (monsterNum > 0)
    {
			createMonsters(monsterIndex, sceneStart, fightSceneInfo[pos++], fightSceneInfo[pos++]);
      monsterIndex++;
      monsterNum--;
    }
		createRoleImgObject(Role.c_int_array1d_static_fld[14]);
    D_boolean_fld = false;
  }


  /** 加载资源 **/
  private void loadResource()
  {
    j_boolean_fld = true;
    if (nextSysState == 2)
    {
      try
      {
        initGame();
      }
      catch (Exception e)
      {
        System.out.println("initGame() ERROR:" + e);
      }
    }
    else if (nextSysState == 4 || nextSysState == 6 ||
    nextSysState == 7)
    {
      // These states need only step 1. Jumping to 16 makes the next tick step 17, which switches
      // state.
      if (loadingState == 1)
      {
        a(
        		ResourceLoader.getReplaceStr(dlgStrID, gameMsgStr),
						0);
        loadingState = 16;
      }
    }
    else if (nextSysState == 9)
    {
      if (loadingState == 1)
      {
        bS = 0;
        // The black band is 4/5 of the screen height, centred. A height of 320 gives 256 px
        // starting at y = 32, because - binds tighter than >>.
        int maxBlackHeight = (gScreenHeight << 2) / 5;
        DrawTools.a(0, gScreenHeight - maxBlackHeight >> 1, gScreenWidth,
                              maxBlackHeight, 0, 1, -16777216);
        DrawTools.a(
            ResourceLoader.getReplaceStr(111,
                new String[]{ "" + allMonstersKilled }));
        deleteGameRecords();
				T = 1;
        bn = 0;
        manaRenewTime = 0;
        loadingState = 16;
      }
    }
    else if (nextSysState == 3)
    {
      if (loadingState == 1)
      {
        getPopWindowSize();
      }
      else if (loadingState == 2)
      {
        initStatsTitle();
      }

      if (loadingState == 3)
      {
        F();
      }
      else if (loadingState == 4)
      {
        i();
        loadingState = 16;
      }
    }
    else if (nextSysState == 5)
    {
      c_boolean_fld = false;
      j_boolean_fld = false;
      if (loadingState == 1)
      {
        getPopWindowSize();
      }
      else if (loadingState == 2)
      {
        getFightOverStrContent();
        loadingState = 16;
      }
    }
    System.gc();
    // Step 17 is reached only through the increment after step 16. It hands control to the
    // requested state.
    if (loadingState == 17)
    {
      g_boolean_fld = true;
      sysState = nextSysState;
    }
    loadingState++;
  }


  /** 进入状态 **/
  private void enterState(int nextSysState)
  {
    // A request made while loading is ignored, so loading in progress is never restarted.
    // loadingState 0 matches no step, so the first tick only advances it to 1.
    if (sysState != 1)
    {
      lastSysState = sysState;
      sysState = 1;
      this.nextSysState = nextSysState;
      loadingState = 0;
      DrawTools.g_sInt_I = 0;
    }
  }


  /** 获取法术盒子颜色 **/
	private int getManaBoxColor(int defaultColor, int colorValue)
  {
		// Only with full charge, a nonzero equipInfo entry for the current slot, and a slot other
		// than 3.
		if (manaRenewTime >= 8000 && equipInfo[curGoodsIndex] != 0 && curGoodsIndex != 3)
    {
			int manaRenewTime = this.manaRenewTime;
			int renewMana = manaRenewTime - 8000;
			// The overflow past 8000 cycles every 1024 units. renewMana falls from 400 to 0 over
			// the first 400 units of each cycle and stays 0 for the rest.
			manaRenewTime = 8000 + (renewMana & 0x3ff);
			if (manaRenewTime > 8000 + 400)
			{
				manaRenewTime = 8000 + 400;
			}
			renewMana = 8000 + 400 - manaRenewTime;

			// blend the color toward a light blue as the charge cycles
			int alpha = 400 - renewMana;
			// At renewMana 400 the colour is (200, 200, 255); at 0 it is colorValue. For 8100 with
			// 0x28FFFF, renewMana is 300 and the result is (160, 213, 254).
			int r = ((colorValue >> 16) & 0xff) * alpha / 400 + renewMana * 200 / 400;
			int g = ((colorValue & 0xff00) >> 8) * alpha / 400 + renewMana * 200 / 400;
			int b = (colorValue & 0xff) * alpha / 400 + renewMana * 255 / 400;
			return (r << 16) | (g << 8) | b;
    }
    else
    {
			return defaultColor;
		}
  }


  /** 绘制法术累积 **/
	private void drawManaCumulate(Graphics graphics)
  {
		int box_x = (gScreenWidth >> 5) + 25;
		int box_y = gScreenHeight >> 5;
		// A screen 320 px high gives a 7 px wide bar.
		int box_width = gScreenHeight / 42;
		int box_height = 25;
		int manaRenewTime = this.manaRenewTime;

		// The bar never shows more than full, and never less than the charge that mana alone
		// gives.
		if (manaRenewTime > 8000)
			manaRenewTime = 8000;
		else
		{
			int mana = 8000 * this.mana / 10;
			if (manaRenewTime < mana)
				manaRenewTime = mana;
		}
    graphics.setClip(0, 0, gScreenWidth, gScreenHeight);
    graphics.setColor(-16777216);
		graphics.drawRect(box_x, box_y, box_width + 3, box_height);
    graphics.setColor(-1);
		graphics.drawRect(box_x + 1, box_y + 1, box_width + 2 - 1, box_height - 2);
    graphics.setColor(getManaBoxColor(0x3D8EFF, 0x28FFFF));
		// The bar is 0..22 px tall and fills upward from y + 24: 4000 gives 11 px. The part above
		// it is painted dark.
		int barHeight = manaRenewTime * 22 / 8000;
		int barTop = box_y + 26 - 2 - barHeight;
		graphics.fillRect(box_x + 2, barTop, box_width, barHeight);
    graphics.setColor(-10525571);
		graphics.fillRect(box_x + 2, box_y + 2, box_width, barTop - (box_y + 2));
  }

}
