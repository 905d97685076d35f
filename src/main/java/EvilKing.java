/*
 * Runs a tile-map action game as one MIDlet class. engine() advances a state machine held in
 * sysState, and draw() paints the matching screen into an off-screen image before copying it to
 * the display. A screen change goes through enterState, which parks sysState at 1 so that
 * loadResource and initGame run one loadingState step per engine call until step 17 switches to
 * nextSysState. sceneMode chooses between the explorable map (0) and a fight scene (1); entering a
 * fight saves the hero's map position and leaving restores it. Progress is written to and read
 * back from the record store "s", and map tiles are cached in a wrapping buffer image that
 * drawGameMap scrolls one cell row or column at a time.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class EvilKing extends GameMIDlet implements GUIInterface {

    /**
     * Set in the constructor to the inherited soundInterface. playSound and the game-over music in
     * draw go through this static copy rather than super.soundInterface.
     */
    public static SoundInterface sound = null;


    // 地图动态图片信息，每组六个数值
    private static int[][] mapImgAnimateInfo = {
            { 7,      19,       8,            4,     4000,   320},  // 1
            { 0},  // 2
            { 0},  // 3
            { 2,      19,       2,            2,      200,   400,            // 4
              4,      19,       0,            2,       80,   160},
            { 0},  // 5
            { 0},  // 6
            { 4,      19,       4,            2,       80,   160,            // 7
              2,      19,       6,            2,      200,   400},
            { 4,      19,      12,            4,     5000,   400,            // 8
              5,      19,      16,            4,     4500,   440,
             10,      19,      20,            4,     6000,   360,
             11,      19,      24,            4,     7000,   320},
            { 0},  // 9
            { 0},  // 10
            { 0},  // 11
            { 0},  // 12
            { 5,      19,      28,            1,     1500,   100,            // 13
             11,      19,      29,            1,     1500,   100},
            { 0},  // 14
            { 0},  // 15
            { 0},  // 16
            { 0},  // 17
            { 0},  // 18
            { 0},  // 19
            { 0},  // 20
    };

    private int animateMapNum = 0;
    private int[] animateMapInfo = null;
    /**
     * Set true at loading step 9, and in initGUI when soundPending is set. The next engine pass
     * picks background music from the scene, the map and the colour mode, then clears the flag so
     * the choice runs once. While missionID is at or past GameOverMissionID the flag stays set and
     * nothing is played.
     */
    private boolean canPlaySound = false;
    /**
     * Index of the track playSound last started. playSound skips a request for the same index so
     * that a looping track is not restarted each time the music is chosen. processDayPass and
     * initGUI overwrite it directly.
     */
    private static int curSoundIndex;
    /**
     * Copied from GameMIDlet.sWidth and sHeight in the constructor. Every layout, clip and camera
     * computation in this class reads these copies.
     */
    private static int gScreenWidth = 0, gScreenHeight = 0;
    /**
     * Loaded at loading step 8. drawMonstersDestroy treats it as four equal frames side by side.
     */
    private Image monsterDestroyedImg = null;
    /**
     * -1 means the logo timer has not started. engine_logo and engine_Splogo then set showLogoTime
     * to a deadline and move to 0, and they reset it to -1 when the logo ends.
     */
    private int logoState = 0;
    private int showLogoTime = 0; // 显示LOGO时间计数器
    /**
     * Set by every keyPressed call so that engine_logo can end the logo early; engine_logo clears
     * it again.
     */
    private boolean isKeyPressed_sysConfig = false;
    private Image logoImg = null;
    /**
     * Progress of the screen transition in ms, clamped to 0..700 when drawn. While sysState is 8
     * it rises in the map scene until drawClearScreen starts the fight at 700. In the fight scene
     * it falls from 700 until the map returns at 0.
     */
    private int clearScreenTime = 0; // 清屏动画变量需要的时间变量
    private Image gCoverImg = null; // 清屏动画变量
    /**
     * Charge of the held item in ms; an item can be used at 8000 or more. After a use it restarts
     * at 8000*mana/10-500. While sysState is 9 the same field is reused as a flag: 0 while the
     * white fade runs, 1 once the end message may be drawn and scrolled.
     */
    private int manaRenewTime = 0;
    /**
     * Every frame is composed in this screen-sized image. draw copies it to the display, and
     * drawScreenFadeEffect reads its pixels back into sBufData_effect to blend them.
     */
    private Image screenBufImg_effect = null;
    private int[] sBufData_effect = null;

    /**
     * Taken from mapType for the loaded map id. Type 0 also records the map in mapIndex_role for
     * the micro-map marker. BossTypeID makes loadMapInfo replace monster types and cave targets
     * with values from bossSceneInfo.
     */
    private int mapTypeID = 0;

    /**
     * Tile-sheet images, indexed like mapImgID and loaded the first time a map needs them. They
     * are kept afterwards, so later maps reuse them.
     */
    private Image mapImg[] = null;

    /**
     * Image resource ids of the tile sheets. Map files name a sheet by its id minus 3, and
     * loadMapInfo turns that into an index into this table: a stored 5 matches 8 and becomes index
     * 0.
     */
    private static final byte mapImgID[] =
            {
                    8,
                    10,
                    12,
                    13,
                    14,
                    15,
                    16,
                    17,
                    18,
                    19,
                    22,
                    23,
                    24,
            };

    /**
     * One bitmask per tile sheet, indexed like mapImgID. getMapPassInfo copies bit j into
     * mapPassInfo for the sheet's j-th cell.
     */
    private static final int mapCanPassInfo[] =
            {
                    0x00003F, //map0
                    0x1DF7FF, //map1
                    0x000F3C, //map2
                    0x30C38E38, //map3
                    0xFFFFFF, //map4
                    0xFFFB7F, //map5
                    0x3FFFFFEE, //map6
                    0x000FFF, //map7
                    0x3EFF3C7F, //map8
                    0x3CFF8E38, //map9
                    0xFFEF7E, //map10
                    0x00000F, //map11
                    0x000FFF, //map12
    };

    /**
     * mapPaletteCellHeight, mapImgNum, gameStartMapID, heroBornPosX_cell and heroBornPosY_cell are
     * finals set where they are declared; they cannot change afterwards.
     */
    private final int mapPaletteCellHeight = 20;

    /**
     * Equals the length of mapImgID and sizes the per-sheet arrays. gameStartMapID is the map a
     * new game starts on. readGameRecords also tests it to decide whether exit data follows in the
     * save.
     */
    private final int mapImgNum = 13;
    private final int gameStartMapID = 15;

    /**
     * Left edges, in pixels, of frames packed side by side in gameEffectImg. Each offset is the
     * previous one plus that frame's width. The chain gives, for example, 44 for the first hit
     * frame, 98 for the bear trap, 191 for the first hero attack frame and 391 for the bear-trap
     * destroy frames. Drawing at x minus an offset, with a clip the size of the frame, shows only
     * that frame.
     */
    private static final int mAttackMissedFrameOffset1_CR   = 0;
    private static final int mAttackMissedFrameOffset2_CR     = mAttackMissedFrameOffset1_CR + 22;
    private static final int mAttackHittedFrameOffset1_CR        = mAttackMissedFrameOffset2_CR + 22;
    private static final int mAttackHittedFrameOffset2_CR = mAttackHittedFrameOffset1_CR + 27;
    private static final int bearTrapFrameOffset_hero  = mAttackHittedFrameOffset2_CR + 27;
    private static final int mAttackFrameOffset1_LR   = bearTrapFrameOffset_hero + 15;
    private static final int mAttackFrameOffset2_LR     = mAttackFrameOffset1_LR + 20;
    private static final int mAttackFrameOffset3_LR     = mAttackFrameOffset2_LR + 20;
    private static final int faintEffectFrameOffset     = mAttackFrameOffset3_LR + 20;
    private static final int faintEffectFrameOffset2    = faintEffectFrameOffset + 9;
    private static final int attackEffectFrameOffset1_hero   = faintEffectFrameOffset2 + 9;
    private static final int attackEffectFrameOffset2_hero   = attackEffectFrameOffset1_hero + 33;
    private static final int attackEffectFrameOffset3_hero   = attackEffectFrameOffset2_hero + 33;
    private static final int mWeaponFrameOffset1_LR   = attackEffectFrameOffset3_hero + 33;
    private static final int mWeaponFrameOffset2_LR     = mWeaponFrameOffset1_LR + 16;

    private static final int mWeaponFrameOffset1_boss   = mWeaponFrameOffset2_LR + 16;
    private static final int mWeaponFrameOffset2_boss     = mWeaponFrameOffset1_boss + 23;
    private static final int mWeaponFrameOffset3_boss   = mWeaponFrameOffset2_boss + 23;

    private static final int destroyEffectFrameOffset_bearTrap  = mWeaponFrameOffset3_boss + 23;

    /**
     * These three offsets are set directly rather than chained. The second lasso strip starts 9 px
     * after the first, and the dialog icon at 478 is also the base for the 14 px goods icons.
     */
    private static final int weaponFrameOffset1_lasso   = 613;
    private static final int weaponFrameOffset2_lasso   = weaponFrameOffset1_lasso + 9;

    private static final int statsPageBtnFrameOffset = 664;
    private static final int dlgIconFrameOffset = 478;

    private Image gameEffectImg = null; // 游戏中的效果动画图片
    /**
     * Set by heroBeSlain so that writeGameRecords saves reduced health. Loading step 16 clears it.
     */
    private boolean isHeroSlain;
    /**
     * One byte per micro-map cell, sized from resource 63. Loading step 10 sets the current map's
     * byte to 1 when the map index is in range, and drawMicroMap fills such cells in green.
     */
    private byte[] gameMapOpenFlag = null;
    /**
     * For each missionID, the micro-map index that drawMicroMap fills in orange. Missions past the
     * end of the table highlight nothing.
     */
    private byte[] missionMapID = null;
    /**
     * Column and row of each micro-map cell, decoded in the constructor from one byte per map as
     * tens and units.
     */
    private int[] microMapX = null;
    private int[] microMapY = null;
    /**
     * Set for the day-change message. The next getPopWindowSize call uses a two-line window height
     * and clears it.
     */
    private boolean isNewDay = false;

    private boolean isGameResInitCompleted = false; // 是否初始化游戏资源完成（内部使用）

    /**
     * Four fight-scene start cells, packed as x<<16 | y, filled by loadMapInfo from monstersPos
     * for the current colour mode. createMonsters reads slot fightSceneMonsterNum, so a fight
     * places at most four monsters from this table.
     */
    private int[] fightSceneMonsterPos = null; // 战斗场景怪物的位置
    private int statsPageWidth;
    private int visibleRowCount;
    private int statsRowCount;
    private int inventoryRowCount;
    /**
     * Wrapped title lines for the three status pages: 0 micro map, 1 inventory, 2 stats.
     * getStatsTitle builds them once and keeps them.
     */
    private String[][] sysTitleStr = null; // 游戏当前显示的菜单

    private int sysTitleID = 0; // 游戏标题当前菜单索引
    /**
     * Total of fightSceneMonsterNum over every won fight. It is saved and shown in the end message
     * (string 111).
     */
    private int allMonstersKilled = 0;

    private Font sysStyleFont = null;
    private Font boldStyleFont = null;
    private int biggerFontHeight = 0;
    private int boldFontHeight = 0;

    /**
     * Hero map position and facing, saved by saveHeroPosBeforeFight and restored by
     * returnFromFightScene.
     */
    private int heroOnMapX_pixel = 0;
    private int heroOnMapY_pixel = 0; // 主角在地图上的X,Y坐标
    /**
     * Logic position of the map monster that started the fight. loadMapInfo moves that monster
     * back there after an escape.
     */
    private int monstersX_logic = 0;
    private int monstersY_logic = 0;
    private int heroOnMapDir = 0; // 主角在地图上面的方向

    /**
     * Set to 1000 when a treasure is picked up. gameEngine counts it down, and at zero it shows
     * the prepared message and removes the treasure. While it runs the picked item is drawn rising
     * above the hero, and day and mission checks are held back.
     */
    public static int gettingTreasureTime = 0;//在获得宝物的时候需要的时间
    /**
     * 256 entries, one per cell of mapPaletteBufImg in the order getMapPassInfo walks them, each
     * holding 0 or 1.
     */
    public static int[] mapPassInfo = null;
    public static int sceneMode = 0;

    /**
     * Set to 0 by createFightMonsters and increased by createMonsters for every monster made.
     * commitVictory adds it to exp, and isCanUpgrade counts it before it is added.
     */
    private int curFightSceneExp = 0; // 战斗角色经过这场战斗可以获得加的经验值
    /**
     * Read from the scene header byte in createFightMonsters and added to gold by commitVictory.
     */
    private int curFightSceneGold = 0; // 战斗角色经过这场战斗可以获得金币数
    /**
     * Set by returnFromFightScene. loadMapInfo uses it to put the fled monster back at its saved
     * place, and loading step 9 clears it afterwards.
     */
    private boolean isHeroEscape = false; // 主角是否逃跑出战斗场景
    private int mapFightMonsterID = 0;
    /**
     * Role images indexed like Role.roleImgResID. createRoleImgObject fills a slot on first use,
     * and freeObject does not clear them, so images survive map changes.
     */
    private Image[] roleImgPools = null; // 角色图片池（战斗场景使用）
    private Image heroGoodsImg = null;
    /**
     * Milliseconds spent in sysState 2. Sprite frame choice, floating items, clouds and star
     * jitter are all derived from it.
     */
    public static int gameSpendTime = 0;
    /**
     * Grows with every engine pass. Its low 9 bits time the blinking micro-map marker and the
     * bobbing page arrows.
     */
    private int timeControlVar = 0;//时间控制变量
    /**
     * Step counter of the current load. loadResource runs steps 1 to 17; engine then moves 18 to
     * 19 and back to 0 so that time spent loading is not counted.
     */
    private int loadingState = 0; //加载界面状态
    /**
     * 0 when the last map change went through an edge exit, 1 when it went through a cave.
     * initHeroExitOrCavePos and readGameRecords branch on it.
     */
    private int exitOrCave = 0; // 是否是地图的出口和洞口
    /**
     * Index of an NPC near enough to talk to, or -1. gameEngine sets it each pass in the map
     * scene, and drawHeroPromptOnScreen shows the dialog icon instead of the held item while it is
     * set.
     */
    private int curNPCIndex = 0; // 当前的NPC数量
    private int missionNPCDlgStrID = 0; // 任务对话的字符串ID
    private int dlgStrID = 0; // 需要对话的字符串ID
    /**
     * One byte per monster slot, map and day, located by getMonsterDayIndex. 0 means the monster
     * is created on map load, and 1 means it was beaten for that day.
     */
    private byte[] allDayMonstersState = null;

    /**
     * Monsters of the current map or fight. Only the first fightSceneMonsterNum slots are in use.
     * fightMonstersCount is set at loading step 9 to the fight's monster count, or 0 in the map
     * scene, and gameEngine treats 0 as no fight in progress.
     */
    public static Role[] monstersObjectPools = null;
    public static int fightSceneMonsterNum = 0;
    public static int fightMonstersCount = 0;
    /**
     * Three bytes per map monster from the map file. Byte 0 set to 1 makes a win commit an event,
     * byte 1 set to 1 makes that a map event rather than a mission, and byte 2 set to 1 marks the
     * monster beaten for the rest of the days.
     */
    private byte[] monsterMagInfo = null;

    /**
     * Draw list of up to 23 roles: the hero, the NPCs active for the current mission and every
     * monster. sortGameRole orders it by y before each draw.
     */
    private static Role[] roleObjectPools = null;// 需要绘制动画的角色集合
    private static int gRoleObjectCount = 0;


    /**
     * Selected slot among the first heroGoodsNum equipment entries, cycled by switchGoods. Picking
     * up a trap or a vial, or buying a vial, selects that slot.
     */
    private int curGoodsIndex = 0;

    // 时间间隔动画控制变量
    private int colorChangeTime = 0;

    /**
     * Count per equipment slot, indexed by the *_equipID constants. The sword slot holds the sword
     * level from 1 to 3.
     */
    public static int[] equipInfo = null;

    /**
     * Screen state: 1 loading, 2 playing, 3 status pages, 4 message, 5 fight result, 6 vial shop,
     * 7 sword shop, 8 screen transition, 9 game end. nextSysState is what loading ends in, and
     * lastSysState is the state enterState left.
     */
    private int sysState = 0;
    private int nextSysState = 0;
    private int lastSysState = 0; // 进入游戏暂停之前的游戏状态，继续游戏是要转换回去
    /**
     * Edge the hero left by, as set in heroOutOfMap: 0 left, 1 top, 2 bottom, 3 right.
     * readGameRecords also uses it as the facing direction.
     */
    private int mapExitID = 0;
    /**
     * Seven bytes per blocking area: cell x, cell y, width, height, first and last event of the
     * range, and a kind byte where 1 selects the map event counter instead of missionID. The 49
     * bytes hold seven areas; originalBlockMapData keeps the cells each area covers.
     */
    private byte[] impassibleBlockInfo = null;
    private byte[][] originalBlockMapData = null;
    private int impassibleBlockNum = 0;

    private Command menuInGameCmd = null;
    private Image commandIconImg = null;
    /**
     * Map count given to initMap, 29 in loadMapInfo. getMonsterDayIndex uses it as the stride
     * between days.
     */
    private int allMapNum = 0;
    private Image shadowImg = null; // 阴影图片
    private Image numAndIconImg = null;
    /**
     * Triples of event id, dialog string id and kind, where kind 1 compares the id with this map's
     * event counter. isMissionScriptPending makes gameEngine check them once after each load or
     * committed event.
     */
    private byte[] missionScriptInfo = null;
    private int missionScriptNum = 0;
    private boolean isMissionScriptPending;

    /**
     * One array per map NPC: a triple count, the triples (mission id, dialog string id, trigger
     * flag), then the first and the end mission of the NPC's presence. The NPC is present when
     * start <= missionID < end.
     */
    public static byte[][] NPCDlgInfo = null;

    /**
     * Set by getMissionNPCInfo. missionNPCID is -1 when no NPC has a trigger for the current
     * mission, and drawGame then draws no icon.
     */
    private int missionNPCX_pixel = 0; // 代表玩家身份NPC的X坐标
    private int missionNPCY_pixel = 0; // 代表玩家身份NPC的Y坐标
    private int missionNPCID = 0; // 代表玩家身份NPC的ID
    private int curFightSceneID = 0; // 当前战斗场景
    private int day = 0; // 当前的天数

    /**
     * Index of the map being shown. During a fight it keeps the map the fight started from, while
     * loadMapInfo loads curFightSceneID instead.
     */
    public static int curMapIndex = 0;
    private int lastMapIndex = 0;

    /**
     * Four values per boss visit, selected by bossSceneCount*4: the monster type forced on boss
     * maps, two bytes written into the cave record, and the map the hero returns to after losing
     * on the boss map.
     */
    private static final int[] bossSceneInfo = {31, 0, 0, 15, 20, 13, 0, 16, 31, 13, 0, 16, 31, 0, 0, 21};

    // 战斗场景次数的信息
    private int bossSceneCount = 0;

    /**
     * Four values per day: the missionID that ends the day, the map the next day starts on, and
     * the start cell x and y. gameEngine compares the first against missionID, and processDayPass
     * reads the rest.
     */
    private static final int[] dayInfo = {3, 0, 9, 6, 9, 0, 9, 6, 14, 0, 9, 6, 20, 0, 9, 6, 30, 13, 11, 6, 99, 0, 12,
            14};

    /**
     * Phase of the day change, 0 to 6. processDayPass handles phases 0, 1, 3, 4 and 6, and draw
     * advances 2 to 3 and 5 to 6 when the fade timer reaches its end.
     */
    private int dayState = 0;
    /**
     * Last map of type 0 the hero was on; drawMicroMap places the blinking marker there.
     */
    private int mapIndex_role = 0;

    /**
     * Reduced every gameEngine pass; drawHealAnimate shows the flying heart while it is above
     * zero.
     */
    public static int curStepCount;

    /**
     * 96 x 320 image in which loadMapInfo stacks the current map's tile sheets. Cell type n is
     * read from column n%6 and row n/6 in 16 px cells, so 120 cells fit.
     */
    private static Image mapPaletteBufImg = null; //存放地图用到的调色板图片

    /**
     * isKeyPressed hands a key from keyPressed to acceptKeyAction on the next engine pass.
     * isKeyReleased does the same for updateHeroDirection.
     */
    private boolean isKeyPressed = false;
    private int defineKeyCode = 0;
    private boolean isKeyReleased = false;

    /**
     * One byte per map cell in row-major order, mapCellWidth by mapCellHeight. Each byte is a cell
     * index into mapPaletteBufImg, and impassible blocks overwrite cells with 2.
     */
    public static byte[] mapCellData = null;
    public static int mapCellWidth = 0;
    public static int mapCellHeight = 0;

    /**
     * Total experience needed to reach each level index. level is zero-based and shown as level+1,
     * and 16 is the last index, so the hero stops at level 17.
     */
    private static final int[] game_exp_level = { // 玩家等级升级的时候所需要的经验值
            0, 10, 50, 100, 200, 400, 600, 850, 1100, 1400, 1700, 2000, 2300, 2600, 2900, 3200, 3500,
    };
    private static final int[] game_strength_level = { // 玩家等级升级的时候获得的力量点数
            1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 8, 9,
    };
    private static final int[] game_mana_level = { // 玩家等级升级的时候获得的魔法点数
            1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5,
    };

    /**
     * Built by initSinTable from the constructor, so getSin must not be called before an instance
     * exists. crcTable is built when the class loads.
     */
    private static int[] sinTable;
    private static int[] crcTable = createCrcTable();

    public static Role hero = null;
    public static Role[] NPCObjectPools = null;

    /**
     * Gold, experience and level are saved by writeGameRecords. mana comes from game_mana_level
     * and scales the charge a new fight or item use starts from.
     */
    public int gold = 0;// 金币
    private int exp = 0;// 经验
    public int mana = 0;// 魔法
    public int level = 0;      // 等级

    /**
     * Elapsed time gathered by engine. Game logic runs only once it reaches 25 ms, and then the
     * whole sum is passed on and reset.
     */
    private int sysTimeslice = 0;
    /**
     * Offset from the hero to the exit's corner, in pixels, saved when leaving by an edge.
     * initHeroExitOrCavePos places the hero at the same offset on the new map. The constructor
     * starts both at -1000<<16.
     */
    private int heroMapExitOffsetX_pixel = 0;
    private int heroMapExitOffsetY_pixel = 0;

    /**
     * 0 while no pose is pending, a positive count of ms during the victory pose, and -1 once
     * finishWonFight has run, so the pose is not started twice.
     */
    public static int victoryPoseTime = 0;

    //主角有的武器图片
    private static int bearTrap_frameID = 0;
    private static int veilOfShadows_frameID = 1;
    private static int lasso_frameID = 2;
    private static int bloodVial_frameID = 3;
    private static int armor_frameID = 5;

    /**
     * Frame numbers of the 14 px icons that follow dlgIconFrameOffset in gameEffectImg. Treasure
     * types 5 and above and mission goods use them.
     */
    private final static int money_frameID = 1;

    private final static int key_frameID = 2;
    private final static int doomsdayShard_frameID = 3;
    private final static int spiritBone_frameID = 4;

    /**
     * Six equipment slots, of which only the first four can be selected with switchGoods. The
     * sword and armour slots are not cycled.
     */
    private final static int heroEquipNum = 6;

    //主角有的物品武器数量
    private final static int heroGoodsNum = 4;

    private final static int bearTrap_equipID = 0;

    private final static int veilOfShadows_equipID = 1;
    private final static int lasso_equipID = 2;
    public  final static int bloodVial_equipID = 3;
    public  final static int sword_equipID = 4;
    public  final static int armor_equipID = 5;

    /**
     * Pairs of mission id and goods frame id that commitGameGoods clears when the mission is
     * reached. With a zero-length array it clears nothing.
     */
    private static int[] missionGoodsInfo = new int[0];
    public static int missionID = 0;
    public static byte[] curMapEventID = null;
    public static int mapNPCNum = 0;
    /**
     * Six bytes per treasure: cell x, cell y, type, an event flag, an event kind, and the
     * missionID from which it is shown. treasureValidFlag holds one byte per map and treasure slot
     * (map*10+slot), 1 while still present.
     */
    public static byte[] treasureInfo = null;
    public static int treasureNum = 0;
    public static byte[] treasureValidFlag = null;//是否存在

    /**
     * Replacement values for the dialog string, passed to ResourceLoader.getReplaceStr; null means
     * none.
     */
    private String[] gameMsgStr = null; // 游戏消息字符串
    /**
     * Four mission-goods slots holding a frame id (-1 when empty) and a count. The treasure code
     * adds to the first slot that is empty or already holds the same frame.
     */
    private int[] missionGoodsImgFrameID = null;//任务道具的帧ID
    private int[] missionGoodsNum = null;//任务道具的数量

    /**
     * Eight bytes per map script, of which gameEngine reads byte 4 as a dialog string id. The 24
     * bytes hold three scripts.
     */
    public static byte[] mapScriptInfo = null;
    /**
     * Five bytes per exit: cell x, cell y, width, height and target map; 20 bytes hold four exits.
     * mapCaveInfo holds six bytes per cave, two caves, with the target cave id in byte 3.
     */
    private byte[] mapExitInfo = null;
    private int mapExitNum = 0;
    public static byte[] mapCaveInfo = null;
    public static int mapCaveNum = 0;

    private boolean isHeroChangeMap = false;

    // 地图上需要显示的图片的个数总和变量和每个不同的图片个数索引变量
    private int[] mapImgCellHeight = null;
    private int curMapImgNum = 0;
    private int[] mapImgCellNum = null;
    private int[] mapImgIDInBufImg = null;

    /**
     * fightSceneInfo holds encounter records: a count of bytes to skip, that many bytes, a gold
     * byte, a monster count, then (monster type, number) pairs. monsterAttributeInfo holds 16
     * bytes per monster type.
     */
    private byte[] fightSceneInfo = null;
    private byte[] monsterAttributeInfo = null;

    private int popWindowWidth = 0;
    private int popWindowHeight = 0;
    private int popWindowX = 0;
    private int popWindowY = 0;
    private boolean isRepaintPopWindow = false;

    /**
     * Set by the page drawers when the last content line is visible, which hides the down arrow.
     */
    private boolean isPageAtEnd;
    /**
     * 0 shows the win summary, 1 the level-up text, 4 the defeat text. acceptKeyAction steps
     * through these values on each confirm.
     */
    private int fightOverState = 0; // 战斗结束状态

    /**
     * Trap position in map pixels. isBearTrapValid stays true until a monster steps on it, and
     * usingBearTrapTime times the snap effect drawn after that.
     */
    private int bearTrapX_pixel = 0;
    private int bearTrapY_pixel = 0;
    private boolean isBearTrapValid = false;
    private int usingBearTrapTime = 0;

    /**
     * Lasso tip in 16.16 fixed point; lassoStartX_logic below 0 means no lasso is out. The deltas
     * are per ms in the same units, and monstersID_lasso is the caught monster or -1.
     */
    public static int lassoStartX_logic = 0, lassoStartY_logic = 0;
    private static int lassoDeltaX_logic = 0, lassoDeltaY_logic = 0;
    private boolean isLassoValid = false;
    public static int monstersID_lasso = -1;

    /**
     * Remaining time of the veil in ms. It is positive while active; gameEngine reduces it every
     * pass, and returnFromFightScene ends it by setting -1.
     */
    public static int usingVeilOfShadowsTime = 0; //标识角色使用阴影的时间

    /**
     * Three afterimages of three ints each: image x, image y and frame. shadowsCount is the next
     * slot to overwrite, and lastTime_veilOfShadows is the veil time of the last snapshot.
     */
    private int[] heroShadowsInfo = null;
    private int shadowsCount = 0;
    private int lastTime_veilOfShadows = 0;

    /**
     * Wrapping cache of map cells, sized in cells to cover the screen plus a margin. gViewX_cell
     * and gViewY_cell are the top-left map cell drawn last; drawGameMap compares them with the new
     * view to decide how much to repaint.
     */
    private static Image screenBufImg_map = null; // 屏幕缓冲
    private static int screenBufImgWidth_map = 0, screenBufImgHeight_map = 0;
    private static int gViewX_cell = 0, gViewY_cell = 0;
    private static Graphics screenBufImgG = null;

    private static Random gameRand = new Random();

    /**
     * Fight-scene start cell of the hero, (128, 208) in pixels after saveHeroPosBeforeFight.
     */
    private static int heroPosX_fightScene = 8, heroPosY_fightScene = 13;

    private final int heroBornPosX_cell = 22;
    private final int heroBornPosY_cell = 4;

    /**
     * Width and height of a map cell in pixels. Several places shift by 4 instead of multiplying,
     * so the value must stay 16.
     */
    public final static int mapCellSize = 16;

    /**
     * Map type that triggers the boss rewrites in loadMapInfo, and the map id of the boss scene.
     */
    private static int BossTypeID = 2;
    private static int BossSceneMapID = 21;

    private byte[][] dialogScript = null;
    /**
     * Chosen per map id from colorMode. It selects the transition colours, the fight scene id, the
     * background music and the fight-scene monster positions.
     */
    private int mapColorMode = 0;

    /**
     * colorMode and mapType hold one entry per map id, 0 to 28. loadMapInfo leaves mapColorMode
     * and mapTypeID unchanged for ids past their end.
     */
    private static final byte[]   colorMode         = {
                                                        4,2,0,0,0,2,0,0,2,2,
                                                        0,0,0,0,0,3,5,3,1,1,
                                                        1,1,0,1,2,3,4,5,6,
                                                         };

    private static final byte[] mapType = {
            0,0,0,0,0,0,0,0,0,0,
            0,0,0,0,0,1,1,1,4,4,
            4,2,3,3,3,3,3,3,3
    };

    /**
     * Four (x, y) start cells per colour mode for fight-scene monsters, packed into
     * fightSceneMonsterPos by loadMapInfo.
     */
    private static byte[][] monstersPos = {

            {7,4, 7,8, 2,8,    13, 8},
            {7,4, 7,8, 2,8,    13, 8},
            {7,3, 7,7, 3,8,    12, 8},
            {7,4, 7,8, 3,9,    12, 9},
            {3,4,12,4, 5,8,    10, 8},
            {3,4,12,4, 5,8,    10, 8},
            {3,4,12,4, 5,8,    10, 8},
    };

    /**
     * Start and end colour of the transition columns, one pair per colour mode, stepped in
     * drawClearScreen.
     */
    private static final int clearStartColor[] =
            {
                    9486125, 8612425, 14069363, 6512978, 11377242, 13003057, 6515018,
            };

    private static final int clearEndColor[] =
            {
                    7899421, 7622695, 10250545, 4339761, 7037250, 8071184, 3228969,
            };

    /**
     * roleImgID values of the two shop NPCs and the witch that dialogWithNPC handles when the NPC
     * has no dialog for the current mission.
     */
    private static final int NPC_blood  = 5;
    private static final int NPC_sword  = 6;
    private static final int NPC_witch  = 7;

    private static final int StrID_blood  = 37;
    private static final int StrID_sword  = 38;
    private static final int StrID_sword_unable  = 39;
    private static final int StrID_buy_failed = 108;
    private static final int StrID_buy_succeeded = 110;

    /**
     * Mission at which the game is over. Loading then deletes the save instead of writing one, and
     * closing the message moves to the end screen.
     */
    private static final int GameOverMissionID = 42;

    /**
     * Missions 1 and 28 (killNPCEventID + 2) are scripted scenes. Map monsters are frozen, a
     * projectile is launched at the hero, and the mission advances once the hero falls. Mission 26
     * sends the hero to the boss map.
     */
    private static int specialEventID = 1;
    private static int killNPCEventID = 26;

    /**
     * Timer of the splash logo; drawSpLogo shows the first pair of images below 20 and the second
     * pair from 20 on.
     */
    public static int logoTime = 0;
    public Image logo0Img = null;
    public Image logo1Img = null;
    public Image logo2Img = null;
    public Image logo3Img = null;
    boolean isKeyPressed_splogo = false;
	
	
	public EvilKing()
	{
		// -1 makes the first engine_logo or engine_Splogo call start the timer.
		logoState = -1;
		showLogoTime = -1;
		isKeyPressed_sysConfig = false;
		logoImg = null;
		pendingSysState = 0;
		// Starts both offsets far outside any map, at -65,536,000.
		heroMapExitOffsetX_pixel = -1000 << 16;
		heroMapExitOffsetY_pixel = -1000 << 16;
		menuInGameCmd = new Command("", Command.BACK, 1);
		commandIconImg = ResourceLoader.getImage(4, false);
		gCoverImg = ResourceLoader.getImage(2, false);
		// These capacities fix the limits loadMapInfo relies on: 4 exits, 2 caves, 7 blocking
		// areas, 12 NPCs, 10 treasures, 10 monsters and 23 drawn roles.
		mapPassInfo = new int[256];
		mapExitInfo = new byte[20];
		mapCaveInfo = new byte[12];
		impassibleBlockInfo = new byte[49];			/*unpassable region*/
		NPCObjectPools = new Role[12];
		treasureInfo = new byte[60];
		roleObjectPools = new Role[23];
		monstersObjectPools = new Role[10];
		monsterMagInfo = new byte[30];
		roleImgPools = new Image[Role.roleImgResID.length];
		mapImgCellHeight = new int[13];
		mapImgCellNum = new int[13];
		mapImg = new Image[13];
		mapImgIDInBufImg = new int[20];
		// 0x100 matches no sheet index, so the first map load draws every sheet into the palette
		// buffer.
		for (int i = 0; i < mapImgIDInBufImg.length; i++) 
		{
			mapImgIDInBufImg[i] = 0x100;
		}
		// Builds the sine table before anything can call getSin or getNegCos.
		initSinTable();
		equipInfo = new int[heroEquipNum];
		missionGoodsImgFrameID = new int[4];
		missionGoodsNum = new int[4];
		sysStyleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);	
		boldStyleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);		
		// biggerFontHeight is the taller of the plain and bold fonts and is used as the row height
		// on the status pages.
		int sysFontHeight = sysStyleFont.getHeight();
		boldFontHeight = boldStyleFont.getHeight();	
		biggerFontHeight = sysFontHeight;
		if (boldFontHeight > sysFontHeight) 
		{
			biggerFontHeight = boldFontHeight;
		}
		isGameResInitCompleted = false;	
		// After this, value 8 is 1 when a save record exists and 0 otherwise.
		DataStore.setValue(8, 1);
		if (!hasGameRecords()) 
		{
			DataStore.setItemState(15, 1);
			DataStore.setValue(8, 0);
		}
		sound = super.soundInterface;

		// Covers every track index this class plays, 48 to 62.
		for (int i = 48; i <= 62; i++) { 
			super.soundInterface.setVolume(i);	
		}		
		
		fightSceneMonsterPos = new int[4];
		gScreenWidth = GameMIDlet.sWidth;
		gScreenHeight = GameMIDlet.sHeight;
		// The effect buffer and its pixel array are screen-sized, and drawScreenFadeEffect assumes
		// this when it walks width*height pixels.
		if (screenBufImg_effect == null) 
		{
			screenBufImg_effect = Image.createImage(gScreenWidth, gScreenHeight);
		}
		sBufData_effect = new int[gScreenWidth * gScreenHeight];
		
		missionMapID = ResourceLoader.getGameData(64, false);
		byte[] gameData = ResourceLoader.getGameData(63, false);
		int length = gameData.length;
		microMapX = new int[length];
		microMapY = new int[length];
		gameMapOpenFlag = new byte[length];
		for (int i = 0; i < length; i++)
		{
			// Each byte packs a micro-map cell as row*10+column. For example 37 gives row 3 and
			// column 37-24-6 = 7, the subtraction being 8*row plus 2*row.
			int cell = gameData[i] & 0xff, mapY = cell / 10;
			microMapY[i] = mapY;
			microMapX[i] = cell - (mapY << 3) -  (mapY << 1);
		}
		// Both tables are read once and kept for all later maps and fights.
		monsterAttributeInfo = ResourceLoader.getGameData(65, false);
		fightSceneInfo = ResourceLoader.getGameData(66, false);
		heroShadowsInfo = new int[9];
		dialogScript = ResourceLoader.getDlgByteData("dialog.g");
	}

	/**
	 * Sets popWindowWidth to 124/128 of the screen and the height to four lines plus 36 px. It
	 * uses two lines when isNewDay is set and three quarters of the screen for the status page.
	 * The window is centred and sits an eighth of the screen height above the bottom. On a 176 x
	 * 208 screen with 15 px text, the default window is 170 x 96 at (3, 86). scrollIndex is reset
	 * because the content is new.
	 */
	public void getPopWindowSize() 
	{
		scrollIndex = 0;
		popWindowWidth = (gScreenWidth * 124) >> 7;
		popWindowHeight = 4 * sysStyleFont.getHeight() + (12 << 1) + 12;
		if (isNewDay) 
		{
			popWindowHeight	= 2 * sysStyleFont.getHeight() + (12 << 1) + 12;
			isNewDay = false;
		} 
		else if (nextSysState == 3) 
		{
			popWindowHeight = (96 * gScreenHeight) >> 7;
		}
		popWindowX = (gScreenWidth - popWindowWidth) >> 1;
		popWindowY = gScreenHeight - popWindowHeight - (gScreenHeight >> 3);
		isRepaintPopWindow = true;
	}
	
	private void drawClearScreen(Graphics g) 
	{
		// The clamped time, not the field, drives the drawing, so the last frame repeats until the
		// state changes.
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
		// On screens wider than 48 px each column gets one extra pixel, so that six columns reach
		// the right edge after integer division: 176/6 gives 29, and 30*6 covers 180.
		if (columns * 8 < gScreenWidth) 
		{
			columnWidth++;
		}
		int startColor = clearStartColor[mapColorMode];
		int endColor = clearEndColor[mapColorMode];
		// The fill goes through 10 steps: 6 for the columns to start and 4 for the last one to
		// finish. The colour step per channel is the start minus the end, masked to a byte,
		// divided by 10.
		int steps = columns + fadeSteps, stepR = ((startColor >> 16) - (endColor >> 16) & 0xff) / steps, stepG = ((startColor >> 8) - (endColor >> 8) & 0xff) / steps, stepB = (((startColor) - (endColor)) & 0xff) / steps;	
		// curStep counts steps since the start. At time 350 it is 5, so columns 0 to 5 are drawn;
		// column 0 is 5 steps old and column 3 is 2 steps old.
		int curStep = time * steps / 700;
		for (int n = curStep; n >= 0; n--) 
		{
			if (n <= columns) 
			{
				// A column's age in steps sets both its colour and its width. At age 2 it is two
				// colour steps from the start colour and half a column wide, and from age 4 it
				// fills its full width.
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

		// In the map scene the fight starts when the fill completes. initFightScene calls
		// enterState(2), which leaves sysState 8, so this runs once. In the fight scene the
		// reverse fill ends by returning straight to play.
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
	private void enterMapScene() 
	{
		isHeroChangeMap = false;
		// Resets the scene flags and reloads the current map through the full loading sequence.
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
		// 360 = 22*16+8 and 64 = 4*16, the centre and bottom of cell (22, 4) on the start map.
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
		// roleUpgrade first increments level, so starting at -1 yields level 0 with 5 health, 1
		// strength and 1 mana.
		level = -1;
		roleUpgrade();
		gold = 0;
		curGoodsIndex = 0;
		hero.dir = 2;
		dialogDelay = 0;
		// Nulled so that initMap rebuilds the monster, treasure and event tables on the next map
		// load.
		allDayMonstersState = null;
		curMapEventID = null;
		treasureValidFlag = null;
		int length = gameMapOpenFlag.length;
		for (int i = 0; i < length; i++)
			gameMapOpenFlag[i] = 0;
		for (int i = 0; i < heroEquipNum; i++)
			equipInfo[i] = 0;
		// Only the sword starts at 1. The shop raises it to 2 and then 3.
		equipInfo[sword_equipID] = 1;
		for (int i = 0; i < 4; i++) {
			missionGoodsImgFrameID[i] = -1;
			missionGoodsNum[i] = 0;
		}
		dayFadeTimer = 0;
		dayFadeDirection = 0;
		hero.faintTime = 0;
		gettingTreasureTime = 0;
		soundPending = false;
	}
	
	/**
	 * Orders the first gRoleObjectCount draw entries by ascending y_pixel. Each outer pass moves
	 * the largest remaining y to slot i, so roles lower on the screen are drawn later and overlap
	 * those above them.
	 */
	private void sortGameRole() 
	{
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
	
	/**
	 * Expands each sheet's bitmask into mapPassInfo, one entry per cell, in the order the sheets
	 * sit in the palette buffer. mapImgOffset steps over each sheet's rows, so rows marked 0x100
	 * are skipped. A first sheet of 12 cells fills entries 0 to 11 from bits 0 to 11 of its mask.
	 */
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
				mapPassInfo[index] = (data & (1 << j)) >> j;
				index++;
			}
			mapImgOffset += mapImgCellHeight[mapImgID];
		}
	}
	
	private void initMapData() 
	{
		// The map buffer is created once and reused. Its size in cells is the screen size divided
		// by 16, plus one, plus one more for a remainder: 176 px gives 12 cells and 220 px gives
		// 15.
		if (screenBufImg_map == null) 
		{
			ResourceLoader.closeDataInputStream();
			screenBufImgWidth_map = gScreenWidth / mapCellSize + 1;
			if ((gScreenWidth % mapCellSize) != 0)
				screenBufImgWidth_map++;
			screenBufImgHeight_map = gScreenHeight / mapCellSize + 1;
			if ((gScreenHeight % mapCellSize) != 0)
				screenBufImgHeight_map++;
			screenBufImg_map = Image.createImage(screenBufImgWidth_map * mapCellSize,
					screenBufImgHeight_map * mapCellSize);
			screenBufImgG = screenBufImg_map.getGraphics();
		}

		// Passes every cell through changeMapData so that the cells inside the buffer window are
		// painted. This must run after the palette buffer and the blocking areas are set up.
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
	public Image createPaletteImage(int dataId, int patchId)
	{
		// Offset 41 is where the palette data of the PNG starts, assuming the palette chunk
		// directly follows the header chunk. The 8-byte signature and the 25-byte header chunk
		// come first, then the palette chunk's length and type.
		byte[] dataBytes = ResourceLoader.getGameData(dataId, true);
		byte[] patchBytes = ResourceLoader.getGameData(patchId, false);
		int pos = 41;
		int offset = 0;
		// Byte 0 of the patch is the colour count and the RGB triples start at byte 2. The chunk's
		// length field is not rewritten, so the patch must hold as many colours as the image's own
		// palette.
		int patchLength = patchBytes[offset] * 3;
		offset += 2;
		for (int k = 0; k < patchLength; k++)
		{
			dataBytes[pos++] = patchBytes[offset++];
		}
		// The CRC covers the 4-byte chunk type plus the data, so the range starts 4 bytes before
		// the colours, at 37, and the result is written just after the last colour.
		patchLength += 4;
		int patchStart = pos - patchLength;
		writeBigEndianInt(dataBytes, patchStart + patchLength, getCrc32(dataBytes, patchStart, patchLength));
		return Image.createImage(dataBytes, 0, dataBytes.length);
	}
			
	/**
	 * write an int in big-endian order
	 */
	private void writeBigEndianInt(byte[] bytes, int offset, int value)
	{
		// Writes from the lowest byte upward; 0x12345678 becomes 12 34 56 78. >>> keeps the sign
		// from spreading into the upper bytes, and the final cast keeps only the low 8 bits.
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
	private static int[] createCrcTable()
	{
		// Standard reflected CRC-32 table with polynomial 0xEDB88320; entry 1 comes out as
		// 0x77073096.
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
	private int getCrc32(byte[] bytes, int offset, int length)
	{
		// The register starts at all ones and is inverted at the end, as CRC-32 requires. A length
		// of 0 returns 0.
		int crc = -1;
		while (true)
		{
			int remaining = length;
			length = remaining - 1;
			if (remaining <= 0)
				return ~crc;
				
			crc = crcTable[(crc ^ (bytes[offset++] & 0xff)) & 0xff] ^ (crc >>> 8);
		}
	}

	/**
	 * build a 512-step sine table scaled by 32768
	 */
	private void initSinTable() 
	{
		// Rotates a vector by one 512th of a turn per step, using the sine and cosine of the step
		// scaled by 32768. 402/32768 is about 2π/512. Updating cos first and sin from the new cos
		// keeps the amplitude from drifting, so entry 128 is close to 32768.
		int sinValue = 0;
		int cosValue = 32768;
		sinTable = new int[512];
		for (int i = 0; i < 512; i++) 
		{
			sinTable[i] = sinValue;
			cosValue -= (sinValue * 402 >> 15);
			sinValue += (cosValue * 402 >> 15);
		}
	}
	
	/**
	 * look up the sine table
	 * @return the sine value for the angle
	 */
	public static int getSin(int angle) 
	{
		// The mask wraps any angle, negatives included, so -1 reads entry 511.
		return sinTable[angle & 511];
	}
	
	/**
	 * look up the sine table a quarter turn back
	 * @return the sine value for angle - 128
	 */
	public static int getNegCos(int angle) 
	{
		// Shifting back a quarter turn gives the negative cosine, e.g. getNegCos(0) reads slot 384, about
		// -32768.
		return getSin(angle - 128);
	}
	
	private static Image createRoleImage(int imgID) 
	{
		return ResourceLoader.getImage(imgID, true);
	}

	protected void destroy() 
	{
		freeObject();
	}
	
	/**
	 * whether a save record exists
	 */
	private boolean hasGameRecords() 
	{
		// A record is open only while it is read. readRecord returning null means no save exists.
		DataStore.closeRecord();		
		if (DataStore.readRecord("s", 1) == null) 
		{
			return false;
		} 
		else 
		{
			DataStore.closeRecord();
			return true;
		}
	}

  /** 读取游戏记录 **/
  private void readGameRecords()
  {
		int count;
    int j;
    // The fields are read in exactly the order writeGameRecords writes them, so adding a field
    // means changing both methods. Single bytes written with writeByte come back through read() as
    // 0..255, or through readByte() as -128..127.
    if (hasGameRecords())
    {
      DataStore.closeRecord();
      try
      {
        DataInputStream dataInputStream = DataStore.readRecord("s", 1);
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
        // The array lengths come from the current instance, not from the save, so gameMapOpenFlag
        // and heroEquipNum must match the sizes the save was written with.
        for (j = 0, count = gameMapOpenFlag.length; j < count; j++)
          gameMapOpenFlag[j] = dataInputStream.readByte();
        for (j = 0; j < heroEquipNum; j++)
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
        // These three arrays carry their own length in the record, so loading replaces them with
        // arrays of the saved size.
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
        // A save on the start map places the hero at the fixed start point. The exit bytes at the
        // end of the record are then left unread.
        if (curMapIndex == gameStartMapID)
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
	        // The exit offset is only needed after an edge exit. For a cave, initHeroExitOrCavePos
	        // looks up the target cave by id.
	        if (exitOrCave == 0)
          {
	          mapExitID = dataInputStream.read();
	          heroMapExitOffsetX_pixel = dataInputStream.readInt();
	          heroMapExitOffsetY_pixel = dataInputStream.readInt();
	          hero.dir = mapExitID;
	        }
        }
	      DataStore.closeRecord();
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
    // Any record still open is closed before the write starts. Errors during writing are
    // swallowed, so a failed save leaves whatever the store already held.
    DataStore.closeRecord();
    DataOutputStream dataOutputStream = DataStore.writeRecord("s", 1);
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
      if (isHeroSlain)
      {
        // A save with isHeroSlain set stores half of full health, at least 1: allHealth 9 saves
        // 4, and allHealth 1 saves 1.
        j = hero.allHealth >> 1;
        // allHealth 9 gives 4, and allHealth 1 gives 0, which is raised to 1.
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
      for (int i = 0; i < heroEquipNum; i++)
        dataOutputStream.writeByte(equipInfo[i]);
      for (int i = 0; i < 4; i++)
      {
        dataOutputStream.writeByte(missionGoodsImgFrameID[i]);
        dataOutputStream.writeByte(missionGoodsNum[i]);
      }
      dataOutputStream.writeByte(bossSceneCount);
			dataOutputStream.writeByte(missionNPCDlgStrID);
			dataOutputStream.writeByte(dlgStrID);
      // These arrays are written unconditionally, so a save needs initMap to have run and created
      // them.
      j = allDayMonstersState.length;
      dataOutputStream.writeInt(j);
      for (int i = 0; i < j; i++)
        dataOutputStream.writeByte(allDayMonstersState[i]);
      j = treasureValidFlag.length;
      dataOutputStream.writeInt(j);
      for (int i = 0; i < j; i++)
        dataOutputStream.writeByte(treasureValidFlag[i]);
      j = curMapEventID.length;
      dataOutputStream.writeByte(j);
      for (int i = 0; i < j; i++)
        dataOutputStream.writeByte(curMapEventID[i]);
	    // The exit and cave data are written even for a save on the start map, where
	    // readGameRecords ignores them.
	    dataOutputStream.writeByte(exitOrCave);
      dataOutputStream.writeByte(hero.cavePointNextMapCaveID);
	    dataOutputStream.writeByte(mapExitID);
      dataOutputStream.writeInt(heroMapExitOffsetX_pixel);
	    dataOutputStream.writeInt(heroMapExitOffsetY_pixel);
    }
    catch (Exception exception)
    {
    }
    DataStore.closeRecord();
  }


  /** 删除游戏记录 **/
  private void deleteGameRecords()
  {
    try
    {
      // Deletes the whole store named "s". A missing store throws, which is caught and ignored.
      RecordStore.deleteRecordStore("s");
    }
    catch (Exception recordStoreException)
    {
    }
  }


  /** 引擎 **/
  public void engine(int elapsedTime, int sysCount)
  {
    // While loading, each call runs one loading step and no game time passes.
    if (sysState != 1)
    {
      // Capping a frame at 150 ms keeps a long pause from moving roles or timers a large distance
      // in one step.
      if (elapsedTime > 150) elapsedTime = 150;
      sysTimeslice += elapsedTime;
      // After step 17 loadResource leaves loadingState at 18. The next two calls zero the gathered
      // time and reset the system clock, so time spent loading is not counted as play.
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
      // Logic runs in slices of at least 25 ms. The whole accumulated slice is then applied at
      // once and reset.
      if (sysTimeslice >= 25)
      {
        colorChangeTime -= sysTimeslice;
        if (isKeyPressed) acceptKeyAction();
        // Chooses the looping track: 52 for the boss fight, 51 for other fights, 56 on map 0, and
        // 61, 59 or 57 for colour modes 0, 1 and 3, otherwise 54. playSound skips the call when
        // that track is already playing.
        if (canPlaySound)
        {
          if (missionID < GameOverMissionID)
          {
            canPlaySound = false;
            // Without braces, the inner else pairs with the boss-map test, so every fight plays 52
            // or 51.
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
            // An exception in one game pass is printed and dropped. gameSpendTime still advances.
            gameEngine(sysTimeslice);
          }
          catch (Exception e)
          {
            System.out.println("gameEngine error:" + e);
          }
          gameSpendTime += sysTimeslice;
        }
        else if (sysState == 9)
        {
					// End screen: the white fade grows for 2040 ms, which is 255 after the >>3 in
					// draw. Then manaRenewTime is set to 1 so that draw paints the message and
					// keys can scroll it.
					if (manaRenewTime == 0)
          {
            dayFadeTimer += sysTimeslice;
            forceRedraw = true;
            if (dayFadeTimer >= 2040)
            {
              isRepaintPopWindow = true;
              forceRedraw = false;
              dayFadeTimer = 0;
							dayFadeDirection = 0;
              manaRenewTime = 1;
            }
          }
        }
        else if (sysState == 8)
        {
          // The transition fills in the map scene and empties in the fight scene. forceRedraw
          // keeps draw repainting the game under it.
          if (sceneMode == 0)
            clearScreenTime += sysTimeslice;
          else
            clearScreenTime -= sysTimeslice;
          forceRedraw = true;
        }
        timeControlVar += sysTimeslice;
        // A key release is applied only on a logic pass, after any pending press.
        if (isKeyReleased) updateHeroDirection();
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
    // Remembers which map monster started the fight and its logic position, used if the hero
    // escapes.
    this.mapFightMonsterID = mapFightMonsterID;
    int i = getMonsterID(mapFightMonsterID);
		monstersX_logic = monstersObjectPools[i].x_logic;
    monstersY_logic = monstersObjectPools[i].y_logic;
    sceneMode = 1;
    forceRedraw = true;
    // Any int modulo 1 is 0, so the fight scene id is 22 plus the colour mode: 22 for mode 0 up to
    // 28 for mode 6. The sum with day is discarded.
    curFightSceneID = this.mapFightMonsterID + day;
    if (mapColorMode == 0)
    {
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
    // The fight scene loads as a new map, not as a map change, so the hero's map position is
    // handled by saveHeroPosBeforeFight.
    isHeroChangeMap = false;
    enterState(2);
  }


  /** 获取怪物ID **/
  private int getMonsterID(int mapMonsterID)
  {
    // Linear search of the active monsters for a map monster id; the first match is returned, or
    // -1.
    int monsterID = -1;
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
    // Calls destroyed() on each role and clears the slot, so a later load starts from empty pools.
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
    // Steps are reached in order of loadingState, not in the order they appear here. Map data is
    // loaded at 9, blocking areas at 10, the draw list at 11, the mission NPC at 12, the hero
    // position at 13, the save at 14, the buffer paint at 15, and completion at 16.
    if (loadingState == 1)
    {
      freeObject();
      // Wave.resetFrom(1) runs on every load; isMissionScriptPending makes the first game pass
      // check the new map's scripts.
      Wave.resetFrom(1);
      isMissionScriptPending = true;
      curNPCIndex = -1;
			// The palette buffer holds 6 cells across by 20 down and is created once.
			if (mapPaletteBufImg == null)
        mapPaletteBufImg = Image.createImage(6 << 4, 320);
    }
    else if (loadingState == 2)
    {
      createRoleImgObject(Role.roleIndexMap[16]);
    }
    else if (loadingState == 3)
    {
			if (hero == null)
      {
        hero = new Role(0, 0, roleImgPools[Role.roleIndexMap[16]]);
      }
      curStepCount = 0;
      hero.initDirection();
      clearScreenTime = 0;
      hero.hpChangeTime = -500;
      hero.attackReboundTime = 0;
			hero.curTreasureID_hero = -1;
			// The item charge starts at the base value for the current mana: mana 2 gives 1600 of
			// the 8000 needed.
			manaRenewTime = 8000 * mana / 10;
			victoryPoseTime = 0;
    }
    else if (loadingState == 4)
    {
      // Only the first load after startup or a defeat sets up a game. newGame sets defaults and
      // readGameRecords then overwrites them when a save exists.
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
        missionSoundPlayed = false;
        canPlaySound = true;
        fightMonstersCount = 0;
        // In the map scene the current map is loaded. In a fight the fight scene is loaded
        // instead, then its monsters are created and the hero is moved to the fight position.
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
					// On the boss map two bottom-row cells at the centre are set to 2: for a width
					// of 15, cells 6 and 7 of the last row.
					if (curMapIndex == BossSceneMapID)
          {
						mapCellData[((mapCellHeight - 1) * mapCellWidth) + (mapCellWidth >> 1) - 1] = 2;
						mapCellData[((mapCellHeight - 1) * mapCellWidth) + (mapCellWidth >> 1)] = 2;
          }
					// fightMonstersCount is 0 in the map scene, which gameEngine reads as no fight
					// in progress.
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
      // The bound check skips map ids beyond the micro-map, such as fight scenes.
      if (curMapIndex < gameMapOpenFlag.length)
        gameMapOpenFlag[curMapIndex] = 1;
      // Must follow loadMapInfo, which fills impassibleBlockInfo, and precede step 15, which
      // paints the changed cells.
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
			// Each completed load is a save point, except at game over, where the save is deleted
			// instead.
			if (missionID >= GameOverMissionID)
			{
				DataStore.setValue(8, 0);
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
      // In the fight scene loading ends here. With sysState no longer 1, engine stops calling
      // loadResource, and drawClearScreen returns to sysState 2 when the timer falls to 0. The map
      // scene instead ends at step 17.
      if (sceneMode == 1) {
        clearScreenTime = 700;
        sysState = 8;
      }
      // Cleared only after the load, so a save made during it still stores the reduced health.
      isHeroSlain = false;
      isGameResInitCompleted = true;
    }
  }


  /** 创建战斗怪物 **/
  private void createFightMonsters(int sceneStart)
  {
    // The scene record is skipped past its leading byte list to its gold byte. Then each (type,
    // number) pair creates number monsters of that type. A scene holding 2 of type 5 and 1 of type
    // 7 yields three monsters.
    int pos = sceneStart;
    int monsterNum = fightSceneInfo[pos++] & 0xff;
		pos += monsterNum;
    curFightSceneGold = fightSceneInfo[pos++] & 0xff;
    monsterNum = fightSceneInfo[pos++];
    curFightSceneExp = 0;
    int monsterIndex = 0;
    while (monsterNum > 0)
    {
			// Java evaluates arguments left to right, so the first read is the type and the second
			// the number.
			createMonsters(monsterIndex, sceneStart, fightSceneInfo[pos++], fightSceneInfo[pos++]);
      monsterIndex++;
      monsterNum--;
    }
		// Loads the image that drawVeilOfShadowsUsed draws the afterimages with.
		createRoleImgObject(Role.roleIndexMap[14]);
    isBossStage = false;
  }


  /** 加载资源 **/
  private void loadResource()
  {
    // soundPending is set on every loading step, and steps that play a sound clear it. initGUI
    // restarts the music only while it is set.
    soundPending = true;
    // Each target state does its own work on steps 1 to 4. Most jump loadingState to 16, so the
    // shared test below switches state one call later.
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
      if (loadingState == 1)
      {
        // Message, vial shop and sword shop all open the same popup with the current dlgStrID. The
        // shops differ only in the keys acceptKeyAction accepts.
        showPopMessage(
        		ResourceLoader.getReplaceStr(dlgStrID, gameMsgStr),
						0);
        loadingState = 16;
      }
    }
    else if (nextSysState == 9)
    {
      if (loadingState == 1)
      {
        scrollIndex = 0;
        // End screen: the message box is four fifths of the screen height, centred. The save is
        // deleted and value 8 cleared, so no game can be continued. dayFadeDirection 1 starts the
        // white fade that engine drives.
        int maxBlackHeight = (gScreenHeight << 2) / 5;
        DrawTools.showPopup(0, gScreenHeight - maxBlackHeight >> 1, gScreenWidth,
                              maxBlackHeight, 0, 1, -16777216);
        DrawTools.showMessage(
            ResourceLoader.getReplaceStr(111,
                new String[]{ "" + allMonstersKilled }));
        DataStore.setValue(8, 0);
        DataStore.setItemState(15, 1);
        deleteGameRecords();
				dayFadeDirection = 1;
        dayFadeTimer = 0;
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

      // Steps 2 and 3 are separate tests but never coincide, so each step still runs one action.
      if (loadingState == 3)
      {
        initStatsStrings();
      }
      else if (loadingState == 4)
      {
        initInventoryStrings();
        loadingState = 16;
      }
    }
    else if (nextSysState == 5)
    {
      // The fight result screen allows its level-up sound to play again.
      fightOverSoundPlayed = false;
      soundPending = false;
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
    // A collection runs on every loading step to free images and arrays dropped by the previous
    // step.
    System.gc();
    // Step 17 is the last loading call; from here the game runs in nextSysState.
    if (loadingState == 17)
    {
      forceRedraw = true;
      sysState = nextSysState;
    }
    loadingState++;
  }


  /** 进入状态 **/
  private void enterState(int nextSysState)
  {
    // Requests made while loading are ignored, so the first request of a pass wins. lastSysState
    // keeps the state being left, which returnLastSysState and the status page go back to.
    if (sysState != 1)
    {
      lastSysState = sysState;
      sysState = 1;
      this.nextSysState = nextSysState;
      loadingState = 0;
      DrawTools.popAlign = 0;
    }
  }


  /** 获取法术盒子颜色 **/
	private int getManaBoxColor(int defaultColor, int colorValue)
  {
		// The flash shows only when the charge is full, the held item is present and it is not the
		// blood vial.
		if (manaRenewTime >= 8000 && equipInfo[curGoodsIndex] != 0 && curGoodsIndex != bloodVial_equipID)
    {
			int manaRenewTime = this.manaRenewTime;
			// The charge beyond 8000 cycles every 1024 ms. For the first 400 ms of each cycle the
			// colour blends from a light blue back to colorValue; for the rest it stays
			// colorValue.
			int renewMana = manaRenewTime - 8000;
			manaRenewTime = 8000 + (renewMana & 0x3ff);
			if (manaRenewTime > 8000 + 400)
			{
				manaRenewTime = 8000 + 400;
			}
			renewMana = 8000 + 400 - manaRenewTime;

			// blend the color toward a light blue as the charge cycles
			int alpha = 400 - renewMana;
			// 100 ms into a cycle renewMana is 300 and alpha 100. Red becomes a quarter of
			// colorValue's red plus 150, green likewise, and blue a quarter plus 191.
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
		// The bar box sits 25 px right of the item box. Its height is 25 px and its width is a
		// 42nd of the screen height.
		int box_x = (gScreenWidth >> 5) + 25;
		int box_y = gScreenHeight >> 5;
		int box_width = gScreenHeight / 42;
		int box_height = 25;
		int manaRenewTime = this.manaRenewTime;

		// The shown charge is clamped between the base for the current mana and a full 8000.
		if (manaRenewTime > 8000)
			manaRenewTime = 8000;
		else
		{
			int minManaRenewTime = 8000 * this.mana / 10;
			if (manaRenewTime < minManaRenewTime)
				manaRenewTime = minManaRenewTime;
		}
    graphics.setClip(0, 0, gScreenWidth, gScreenHeight);
    graphics.setColor(-16777216);
		graphics.drawRect(box_x, box_y, box_width + 3, box_height);
    graphics.setColor(-1);
		graphics.drawRect(box_x + 1, box_y + 1, box_width + 2 - 1, box_height - 2);
    graphics.setColor(getManaBoxColor(0x3D8EFF, 0x28FFFF));
		// A 22 px bar scaled to 8000: a charge of 4000 draws 11 px, growing up from the bottom of
		// the box. The part above is filled grey.
		int barHeight = manaRenewTime * 22 / 8000;
		int barTop = box_y + 26 - 2 - barHeight;
		graphics.fillRect(box_x + 2, barTop, box_width, barHeight);
    graphics.setColor(-10525571);
		graphics.fillRect(box_x + 2, box_y + 2, box_width, barTop - (box_y + 2));
  }


    private void gameEngine(int duration) {
        // dayFadeDirection 1 brightens toward white and 0 fades back. draw reads dayFadeTimer>>3
        // as the white alpha.
        if (this.dayFadeDirection == 0) {
            dayFadeTimer -= duration;
        } else {
            dayFadeTimer += duration;
        }

        // The day ends when missionID reaches that day's threshold. Day 0 ends at mission 3. It
        // waits while loading or while a treasure is being shown.
        if (missionID >= dayInfo[day * 4] && sysState != 1
                && gettingTreasureTime <= 0) {
            processDayPass();
        }

        curStepCount -= duration;

        // finishWonFight runs once when the pose ends; -1 keeps both this test and the start of a
        // new pose false.
        if (victoryPoseTime > 0) {
            victoryPoseTime -= duration;

            if (victoryPoseTime <= 0) {
                finishWonFight();
                victoryPoseTime = -1;
            }
        }

        // When the pick-up animation ends, the prepared message opens and the treasure is marked
        // -1 for this map, which drawTreasureOnMap skips.
        if (gettingTreasureTime > 0) {
            gettingTreasureTime -= duration;

            if (gettingTreasureTime <= 0) {
                enterState(4);
                treasureValidFlag[(curMapIndex * 10) + hero.curTreasureID_hero] = -1;
                hero.curTreasureID_hero = -1;
            }
        }

        // These timers keep falling below zero; every check of them tests > 0 or <= 0.
        dialogDelay -= duration;
        usingBearTrapTime -= duration;
        usingVeilOfShadowsTime -= duration;

        // hasInteracted is reset for all roles before any of them moves this pass.
        for (int i = 0; i < fightSceneMonsterNum; i++) {
            monstersObjectPools[i].hasInteracted = false;
        }

        for (int i = 0; i < mapNPCNum; i++) {
            NPCObjectPools[i].hasInteracted = false;
        }

        hero.engine(duration, mapCellData);

        // During missions 1 and 28 the map monsters do not move.
        if (missionID != (killNPCEventID + 2) && missionID != specialEventID) {
            for (int i = 0; i < fightSceneMonsterNum; i++) {
                monstersObjectPools[i].engine(duration, mapCellData);
            }
        }

        for (int i = 0; i < mapNPCNum; i++) {
            NPCObjectPools[i].engine(duration, mapCellData);
        }

        // Projectiles, lasso, veil and trap are only processed in fights and in the two scripted
        // missions.
        if ((sceneMode == 1) || (missionID == (killNPCEventID + 2)) || (missionID == specialEventID)) {
            Wave.engine(duration);

            if (lassoStartX_logic >= 0) {
                processHeroLasso(duration);
            }

            if (usingVeilOfShadowsTime > 0) {
                getHeroShadowsInfo(duration);
            } else {
                // The veil raises the hero's speed to 33; when it ends the speed is put back to 19
                // here on every pass.
                hero.moveSpeed = 19;
            }

            // The trap catches a live monster on the ground within five sixths of its width
            // horizontally and five sixths of its height vertically, measured from a point a
            // quarter of its height above its feet. A monster 30 px wide must come within 25 px.
            if (isBearTrapValid) {
                for (int i = 0; i < fightSceneMonsterNum; i++) {
                    if (monstersObjectPools[i].isAlive()) {
                        if ((Math.abs(bearTrapX_pixel - monstersObjectPools[i].x_pixel) < ((monstersObjectPools[i].imgWidth * 5) / 6))
                                && ((Math.abs(bearTrapY_pixel - (monstersObjectPools[i].y_pixel - (monstersObjectPools[i].imgHeight >> 2))) < ((monstersObjectPools[i].imgHeight * 5) / 6))
                                && (monstersObjectPools[i].z_pixel == 0))) {
                            // The caught monster faints for 2600 ms and takes damage equal to the
                            // hero's strength. usingBearTrapTime starts the 300 ms snap effect.
                            // The flag is tested only before the loop, so every monster within
                            // range in this pass is caught.
                            usingBearTrapTime = 300;
                            monstersObjectPools[i].faintTime = 2600;
                            monstersObjectPools[i].setToNormal_monsters();
                            monstersObjectPools[i].sufferInjuries(hero.strength);
                            isBearTrapValid = false;
                        }
                    }
                }
            }
        }

        // The charge keeps growing during a fight. With no fight running it is held at the base
        // for the current mana.
        manaRenewTime += duration;

        if (fightMonstersCount == 0) {
            manaRenewTime = 8000 * mana / 0xa;
        }

        sortGameRole();

        // Cave entry, cave refusal, map scripts, treasure pick-up and monster contact each end the
        // pass on their own, so only one of them acts per pass.
        if (hero.isEnterCave) {
            curMapIndex = hero.cavePointMapID;
            exitOrCave = 1;
            isHeroChangeMap = true;
            enterState(2);
            hero.isEnterCave = false;
            return;
        }

        if (hero.isShowCanntEnterCaveMsg == true)
        {
            dlgStrID = 95;
            gameMsgStr = null;
            enterState(4);
            hero.isShowCanntEnterCaveMsg = false;
            return;
        }

        // Byte 4 of the script record is the dialog string id. On map 15 that dialog also becomes
        // the one the # key repeats.
        if (hero.mapScriptID_hero != -1) {
            this.dlgStrID = mapScriptInfo[(hero.mapScriptID_hero * 8) + 4] & 0xff;
            if (curMapIndex == 15) {
                missionNPCDlgStrID = this.dlgStrID;
            }
            gameMsgStr = null;
            enterState(4);
            hero.mapScriptID_hero = -1;
            return;
        }

        // Takes a touched treasure once no pick-up is being shown. Byte 3 set to 1 commits an
        // event: a map event when byte 4 is 1, a mission otherwise.
        if (hero.curTreasureID_hero != -1 && gettingTreasureTime <= 0) {
            hero.initDirection();


            if (treasureInfo[(hero.curTreasureID_hero * 6) + 3] == 0x1) {
                if (treasureInfo[(hero.curTreasureID_hero * 6) + 4] == 0x1) {
                    commitEvents(false);
                } else {
                    commitEvents(true);
                }
            }

            // Types 0 to 4 add equipment, 6 to 8 add mission goods, and 5 and 10 to 12 add 10, 10,
            // 30 or 100 gold.
            final int treasureType = treasureInfo[(hero.curTreasureID_hero * 6) + 2];

            gameMsgStr = null;
            int goodsFrameID = -1;
            int goldGain = 0;

            switch (treasureType) {
                case 0:
                    dlgStrID = 0x20;
                    equipInfo[bearTrap_equipID] = 1;
                    curGoodsIndex = bearTrap_equipID;
                    break;
                case 1:
                    dlgStrID = 0x34;
                    equipInfo[veilOfShadows_equipID]++;
                    break;
                case 2:
                    dlgStrID = 0x3b;
                    equipInfo[lasso_equipID]++;
                    break;
                case 3:
                    dlgStrID = 0x21;
                    equipInfo[bloodVial_equipID]++;
                    curGoodsIndex = bloodVial_equipID;
                    break;
                case 4:
                    dlgStrID = 0x60;
                    equipInfo[armor_equipID]++;
                    break;
                case 5:
                    goldGain = 0xa;
                    break;
                case 6:
                    dlgStrID = 0x59;
                    goodsFrameID = key_frameID;
                    break;
                case 7:
                    dlgStrID = 0x58;
                    goodsFrameID = doomsdayShard_frameID;
                    break;
                case 8:
                    dlgStrID = 90;
                    goodsFrameID = spiritBone_frameID;
                    break;
                case 10:
                    goldGain = 10;
                    break;
                case 11:
                    goldGain = 0x1e;
                    break;
                case 12:
                    goldGain = 100;
                    break;
            }

            // Mission goods go to the first slot that is empty or already holds the same frame.
            // When all four slots hold other goods nothing is added.
            if (goodsFrameID != -1) {
                for (int i = 0; i < 4; i++) {
                    if (this.missionGoodsImgFrameID[i] == -1) {
                        missionGoodsImgFrameID[i] = goodsFrameID;
                        missionGoodsNum[i] = 1;
                        break;
                    }
                    if (missionGoodsImgFrameID[i] == goodsFrameID) {
                        missionGoodsNum[i]++;
                        break;
                    }
                }
            }

            // Gold treasures replace the message with the amount-carrying string 0x61, for example
            // "10".
            if (goldGain > 0) {
                gameMsgStr = new String[]{"" + goldGain};
                dlgStrID = 0x61;
                gold += goldGain;
            }

            // Starts the 1000 ms rise animation and blocks keys for the same time; the message
            // opens when the timer ends.
            gettingTreasureTime = 1000;

            dialogDelay = 1000;
            return;

        }

        // While the hero touches a monster: on the map this starts the transition to the fight
        // directly, and in a fight it handles defeat and victory.
        if (hero.curMonsterID_hero != -1) {

            if (sceneMode == 0) {
                sysState = 8;
            } else {
                if (!hero.isAlive()) {
                    if (!this.isHeroSlain) {
                        // A blood vial revives the hero at half health instead of losing.
                        // isForcedDefeat returns false, so any vial left is used.
                        if (equipInfo[bloodVial_equipID] == 0 || isForcedDefeat()) {
                            // The defeat sound plays on the pass where faintTime equals exactly
                            // 2000; heroBeSlain runs once faintTime reaches 0.
                            if (hero.faintTime == 2000) {
                                super.soundInterface.playSound(62, 1);
                            }

                            if (hero.faintTime <= 0) {
                                heroBeSlain();
                                hero.moveSpeed = 19;
                            }
                        } else {
                            hero.heal_hero(hero.allHealth >> 1);
                            equipInfo[bloodVial_equipID]--;
                            hero.faintTime = 0;
                        }
                    }
                } else if (fightMonstersCount == 0 && victoryPoseTime == 0) {
                    // The last monster has fallen: a 2000 ms victory pose starts, with keys
                    // blocked for the same time.
                    victoryPoseTime = 2000;
                    setDialogDelay(2000);
                    super.soundInterface.playSound(60, 1);
                    soundPending = false;
                }
            }

        } else {
            // Mission scripts are checked once after each load or committed event.
            if (isMissionScriptPending && sysState != 1
                    && gettingTreasureTime <= 0) {
                promptMissionScript();
            }

            // At mission 26 the mission advances, the boss slot for today is reset, and the hero
            // is sent into cave 0 of the boss map on the next pass.
            if (missionID == killNPCEventID && sysState != 1 && gettingTreasureTime <= 0) {
                commitEvents(true);

                allDayMonstersState[getMonsterDayIndex(0, BossSceneMapID, day)] = 0;
                bossSceneCount++;

                hero.cavePointNextMapCaveID = 0;
                hero.isEnterCave = true;
                hero.cavePointMapID = BossSceneMapID;
            }
            else if (missionID == specialEventID || missionID == (killNPCEventID + 2)) {
                // In the scripted missions keys stay blocked with a very long dialogDelay. When
                // the hero has fallen and the faint is over, the mission advances and the hero
                // faces up again.
                hero.underAttackInterval = 0;

                if (dialogDelay <= 0) {
                    setDialogDelay(0xffffff);
                }

                if (!hero.isAlive() && hero.faintTime <= 0) {
                    dialogDelay = 0;
                    commitEvents(true);
                    hero.moveSpeed = 19;
                    hero.dir = 1;
                    return;
                }
            }


            // The first NPC within 25.5 px in both axes (0x198000 in 16.16), active for the
            // current mission and not using image 8 or 9, becomes the talk target. With none,
            // curNPCIndex is -1.
            int npcIndex = 0;

            while (npcIndex < mapNPCNum) {
                if ((Math.abs(hero.x_logic - NPCObjectPools[npcIndex].x_logic) <= 0x198000)
                        && (Math.abs(hero.y_logic - NPCObjectPools[npcIndex].y_logic) <= 0x198000)) {

                    // The start and end mission ids sit right after the dialog triples.
                    final byte numNPCDlg = NPCDlgInfo[npcIndex][0];
                    final byte dlgStart = NPCDlgInfo[npcIndex][1 + (numNPCDlg * 3) + 0];
                    final byte dlgEnd = NPCDlgInfo[npcIndex][1 + (numNPCDlg * 3) + 1];

                    if (missionID >= dlgStart && missionID < dlgEnd && NPCObjectPools[npcIndex].roleImgID != 9
                            && NPCObjectPools[npcIndex].roleImgID != 8) {
                        curNPCIndex = npcIndex;
                        break;
                    }
                }

                npcIndex++;
            }

            if (npcIndex == mapNPCNum) {
                curNPCIndex = -1;
            }
        }

        // Runs on every pass that gets this far; leaving by an edge changes map in the map scene
        // and ends the fight in the fight scene.
        heroOutOfMap();
    }

    private void processHeroLasso(final int duration) {
        // Converts the tip from 16.16 to pixels, then to a cell. Reaching the map's outer cells,
        // or a cell for which Role.getMapPassInfo returns 1, turns the lasso back.
        final int mapCx = (lassoStartX_logic >> 16) / mapCellSize;
        final int mapCy = (lassoStartY_logic >> 16) / mapCellSize;

        if (mapCx == 0 || mapCx == (mapCellWidth - 1) || mapCy == 0
                || mapCy == (mapCellHeight - 1)) {
            isLassoValid = false;
        }

        if (Role.getMapPassInfo(mapCellData[mapCy * mapCellWidth + mapCx]) == 1) {
            isLassoValid = false;
        }

        int monIdx = 0;


        // Tests the monsters in pool order; the first that passes every check is caught and the
        // search stops.
        while (monIdx < fightSceneMonsterNum) {
            if (monstersObjectPools[monIdx].state_monsters == 4
                    || !monstersObjectPools[monIdx].isAlive()) {
                monIdx++;
                continue;
            }
            else
            {
                // Skipped here: dead monsters, state 4, monsters without isHittable, monsters
                // in their last second of disappearing, monsters flying at or above the hero's
                // height, and any monster whose centre is half a sprite or more from the tip. Only
                // the first monster that passes is caught.
                if (!monstersObjectPools[monIdx].isHittable
                        || (monstersObjectPools[monIdx].disappearTime > 0 && monstersObjectPools[monIdx].disappearTime <= 1000)
                        || Math.abs((lassoStartX_logic >> 16) - monstersObjectPools[monIdx].x_pixel) >= (monstersObjectPools[monIdx].imgWidth >> 1)
                        || Math.abs((lassoStartY_logic >> 16) - (monstersObjectPools[monIdx].y_pixel - (monstersObjectPools[monIdx].imgHeight >> 1))) >= (monstersObjectPools[monIdx].imgHeight >> 1)
                        || monstersObjectPools[monIdx].z_pixel >= hero.imgHeight) {
                    monIdx++;
                    continue;
                } else {
                    // Catching also ends the throw, so from the next pass the lasso is pulled
                    // back.
                    monstersObjectPools[monIdx].setToNormal_monsters();
                    isLassoValid = false;
                    monstersID_lasso = monIdx;
                }

                // A caught flying monster is pulled down to its ground form
                if (monstersObjectPools[monIdx].roleImgID == 1) {
                    // A caught monster with image 1 becomes image 0 with attribute and attack mode
                    // 0 and an attack range of 0x154000.
                    monstersObjectPools[monIdx].roleImgID = 0;
                    monstersObjectPools[monIdx].mAttribute = 0;
                    monstersObjectPools[monIdx].mAttackMode = 0;
                    monstersObjectPools[monIdx].attackScope_monsters = 0x154000;
                }


                break;
            }
        }



        // The caught monster is dragged with the tip, with its centre at the tip.
        if (monstersID_lasso >= 0) {
            monstersObjectPools[monstersID_lasso].setPos_pixel(lassoStartX_logic
                    >> 16, (lassoStartY_logic >> 16)
                    + (monstersObjectPools[monstersID_lasso].imgHeight >> 1));
        }


        // Distances are measured from the hero's centre, half its height above its feet.
        final int heroOriginX = hero.x_pixel;
        final int heroOriginY = hero.y_pixel - (hero.imgHeight >> 1);

        // Each ms moves the tip 8192 units, 1/8 px: a 25 ms pass moves it 3.125 px. It turns back
        // beyond 85 px.
        if (this.isLassoValid) {


            if (lassoDeltaX_logic != 0) {
                lassoStartX_logic += lassoDeltaX_logic * duration;

                if (Math.abs(heroOriginX - (lassoStartX_logic >> 16)) > 85) {
                    isLassoValid = false;
                }
            } else {
                lassoStartY_logic += lassoDeltaY_logic * duration;

                if (Math.abs(heroOriginY - (lassoStartY_logic >> 16)) > 85) {
                    isLassoValid = false;
                }

            }


        } else {
            // Pulling back uses the same speed in reverse and ends within 8 px of the hero.
            boolean isFinished = false;

            // Pull the lasso back towards the hero
            if (lassoDeltaX_logic != 0) {
                lassoStartX_logic -= lassoDeltaX_logic * duration * 1;

                if (Math.abs(heroOriginX - (lassoStartX_logic >> 16)) < 8) {
                    isFinished = true;
                }
            } else {
                lassoStartY_logic -= lassoDeltaY_logic * duration * 1;

                if (Math.abs(heroOriginY - (lassoStartY_logic >> 16)) < 8) {
                    isFinished = true;
                }
            }

            if (isFinished) {
                // Setting both coordinates to -1 ends the lasso, and drawGame stops drawing it.
                lassoStartY_logic = lassoStartX_logic = -1;

                // The caught monster is struck by the hero as the lasso arrives.
                if (monstersID_lasso >= 0) {
                    hero.attackMonsters(monstersObjectPools[monstersID_lasso]);
                    monstersID_lasso = -1;
                }

            }
        }

    }

    private void getHeroShadowsInfo(final int duration) {
        // A snapshot of the hero's image position and frame is taken each time the veil timer has
        // fallen another 150 ms. Starting from 3000, the first is taken at 2849 or below.
        if (this.lastTime_veilOfShadows - usingVeilOfShadowsTime > 150) {
            lastTime_veilOfShadows = usingVeilOfShadowsTime;

            heroShadowsInfo[shadowsCount * 3] = hero.getImgX();
            heroShadowsInfo[shadowsCount * 3 + 1] = hero.getImgY();
            heroShadowsInfo[shadowsCount * 3 + 2] = hero.getImgFrame();

            // Cycles the write slot through 0, 1, 2, so the oldest of the three afterimages is
            // replaced.
            shadowsCount = ++shadowsCount % 3;
        }

    }

    private void processDayPass() {

        // Runs only while the day threshold is met. Phases 2 and 5 are waits that draw ends when
        // the fade timer reaches its limit.
        switch (dayState){
            case 0:
                super.soundInterface.stopSound();
                soundPending = false;
                super.soundInterface.playSound(53, 1);
                // Recording 53 as the current track keeps playSound from restarting or replacing
                // this music.
                curSoundIndex = 0x35;
                // falls through
            case 1:
                // Starts the fade to white; draw moves dayState from 2 to 3 once dayFadeTimer
                // reaches 2048.
                dayFadeDirection = 1;
                dayFadeTimer = 0;
                dayState = 2;
                sysState = 2;
                break;
            // With the screen white, the dialog for the ending day opens. Setting the direction
            // back to 0 lets the white fade run down after the reload.
            case 3:
                if (day == 0) {
                    dlgStrID = 44;
                }

                if (day == 1) {
                    dlgStrID = 50;
                }

                if (day == 2) {
                    dlgStrID = 57;
                }

                if (day == 3) {
                    dlgStrID = 64;
                }

                if (day == 4) {
                    dlgStrID = 71;
                }

                gameMsgStr = null;
                enterState(4);
                dayFadeTimer = 0;
                dayFadeDirection = 0;
                dayState = 4;
                break;
            // After the message closes, the hero is healed and moved to the next day's map and
            // cell, x = cell*16+8 and y = cell*16+16. Day 0 gives map 0 at (152, 112).
            // dayFadeTimer 2048 starts the new map fully white.
            case 4:
                hero.curHealth = hero.allHealth;
                hero.dir = 2;
                curMapIndex = dayInfo[day * 4 + 1];
                this.isHeroChangeMap = false;
                enterState(2);
                hero.setPos_pixel((dayInfo[day * 4 + 2] << 4) + 8,
                        (dayInfo[day * 4 + 3] << 4) + 16);

                dayState = 5;

                dayFadeTimer = 2048;
                break;
            // When the fade has run out, the day number message opens (string 99 with day+1, or
            // 109 on day 10) and day advances. dayState 0 makes the next threshold start a new
            // cycle.
            case 6:
                if (day == 10) {
                    dlgStrID = 109;
                    gameMsgStr = null;
                } else {
                    dlgStrID = 99;
                    gameMsgStr = new String[]{"" + (day + 1)};
                }

                day++;
                dayState = 0;
                isNewDay = true;
                enterState(4);
                DrawTools.popAlign = 1;
                break;
        }


    }

    private void promptMissionScript() {
        int i;
        boolean isMissionScript;
        // Cleared first; commitEvents sets it again, so one script firing lets another be checked
        // on the next pass.
        isMissionScriptPending = false;

        i = 0;
        for (int scriptIndex = 0; scriptIndex < missionScriptNum; scriptIndex++) {
            isMissionScript = true;
            // Kind 1 compares the id with this map's event counter; any other kind compares it
            // with missionID.
            if (missionScriptInfo[i + 2] == 1) {
                isMissionScript = false;
            }

            if ((isMissionScript && missionScriptInfo[i] == missionID)
                    || (!isMissionScript && missionScriptInfo[i] == curMapEventID[curMapIndex])) {
                if (isMissionScript) {
                    commitEvents(true);
                } else {
                    commitEvents(false);
                }

                // The dialog also becomes the one the # key repeats.
                dlgStrID = missionScriptInfo[i + 1] & 0xff;
                missionNPCDlgStrID = dlgStrID;
                gameMsgStr = null;
                enterState(4);

                break;
            }

            i += 3;
        }

    }

    private void createRoleObjectPools() {
        // Rebuilds the draw list from scratch: the hero, NPCs present for the current mission,
        // then every active monster. 1+12+10 fills the 23 slots.
        for (int i = 0; i < 23 ; i++) {
            roleObjectPools[i] = null;
        }

        roleObjectPools[0] = hero;
        gRoleObjectCount = 1;

        for (int i = 0; i < mapNPCNum; i++) {
            final byte numNPCDlg = NPCDlgInfo[i][0];
            final byte dlgStart = NPCDlgInfo[i][1 + (numNPCDlg * 3) + 0];
            final byte dlgEnd = NPCDlgInfo[i][1 + (numNPCDlg * 3) + 1];

            if (missionID >= dlgStart && missionID < dlgEnd) {
                roleObjectPools[gRoleObjectCount] = NPCObjectPools[i];
                gRoleObjectCount++;
            }
        }

        for (int i = 0; i < fightSceneMonsterNum; i++) {
            roleObjectPools[gRoleObjectCount] = monstersObjectPools[i];
            gRoleObjectCount++;
        }

    }

    protected void loadLogoRes() {
        this.logoImg = ResourceLoader.getImage(1, true);
    }

    protected void drawLogo(Graphics g) {
        // Draws only in logo state 0: a white screen, replaced by grey with the cover image and
        // the logo when both are loaded. The cover sits 11 px right of the logo's left edge and
        // the logo 60 px below it.
        if (logoState == 0) {
            g.setClip(0, 0, sWidth, sHeight);
            g.setColor(0xffffff);
            g.fillRect(0, 0, sWidth, sHeight);


            if (this.gCoverImg != null && logoImg != null) {
                g.setClip(0, 0, sWidth, sHeight);
                g.setColor(0x313131);
                g.fillRect(0, 0, sWidth, sHeight);

                g.drawImage(gCoverImg, (((sWidth - logoImg.getWidth()) >> 1) + 11), (sHeight - (logoImg.getHeight() + 60)) >> 1, 20);

                g.drawImage(logoImg, (sWidth - logoImg.getWidth()) >> 1, ((sHeight - (logoImg.getHeight() + 60)) >> 1) + 60, 20);
            }
        }
    }

    protected void setSoundState() {
        boolean soundSwitch = false;
        // Sound is on only when DataStore.getValue(9) returns 0.
        if (DataStore.getValue(9) == 0)
        {
            soundSwitch = true;
        }

        super.soundInterface.setSoundState(soundSwitch);
    }


    public void initGUI() {
        pendingSysState = 0;
        // Resets input counters when the game screen is shown again, so a key held during the menu
        // is not counted.
        isKeyReady = true;
        isKeyPressed = false;
        isKeyReleased = false;
        keyPressCount = 0;


        super.canvasInterface.createCommand(this.menuInGameCmd, this.commandIconImg);
        // Item 15 set to 0 here is set back to 1 at game end and when no save exists.
        DataStore.setItemState(15, 0);


        forceRedraw = true;
        isRepaintPopWindow = true;

        // When DataStore.getValue(16) returns 0, saved records are deleted and initialisation starts
        // again.
        if (DataStore.getValue(16) == 0) {
            DataStore.setValue(8, 1);
            deleteGameRecords();
            isGameResInitCompleted = false;
            enterMapScene();
        } else {
            // Rebuilds an open popup from DrawTools' saved values and scrolls it again scrollIndex
            // times, returning to the page that was showing.
            if (DrawTools.popWindowShown) {
                isRepaintPopWindow = true;
                DrawTools.showPopup(DrawTools.popX, DrawTools.popY, DrawTools.popW, DrawTools.popH, DrawTools.popStyle, DrawTools.popAlign, DrawTools.popTextColor);
                DrawTools.showMessage(DrawTools.lastMessage);
                for (int i = 0; i < scrollIndex; i++) {
                    DrawTools.scrollDialog(1);
                }
            }

            // A load interrupted by the menu restarts from the beginning.
            if (isGameResInitCompleted == false) {
                enterMapScene();
            }

        }

        // Music stops on return. curSoundIndex is set to 0xffff0000, which no track index passed
        // in this class matches, so the next choice plays again.
        super.soundInterface.stopSound();

        if (soundPending) {
            canPlaySound = true;
        }

        curSoundIndex = 0xffff0000;
    }
    
    
    //返回菜单界面
    private void returnToMenu() {
        // returnToMenu stops the hero's movement, stops sound and removes the in-game command
        // before showing menu 2.
        if (sysState != 1) {
            hero.initDirection();
        }
        super.soundInterface.stopSound();
        super.canvasInterface.destroyCommand(menuInGameCmd);
        super.menuGUIHandle.switchToMenuGUI(2);
    }
    
    public void switchGUI() {
        // Acts on a request stored by commandAction and clears it, so each request is handled
        // once.
        if (pendingSysState == 1) {
            super.canvasInterface.destroyCommand(menuInGameCmd);
            super.menuGUIHandle.switchToMenuGUI(1);
        }
        else if (pendingSysState == 2) {
            returnToMenu();
        }
        pendingSysState = 0;//界面切换标志还原
    }

    //绘制游戏界面函数
    private void drawGameStatusGUI(Graphics graphics) {
        drawGameStatus(graphics);//绘制状态界面
        int btnX = (gScreenWidth - 12) >> 1;
        // The up arrow shows when scrolled down, and the down arrow until the last line is
        // visible.
        if (scrollIndex > 0) {
            DrawTools.drawButton(graphics, btnX, popWindowY + 2, true);
        }
        if (!isPageAtEnd) {
            DrawTools.drawArrow(graphics, btnX, popWindowY + popWindowHeight - 2 - 12, false);
        }
    }
    
    //状态界面绘制
    private void drawGameStatus(Graphics graphics) {
        // The title takes one bold line per wrapped line, the last one 8/7 tall: one line at 14 px
        // gives 16.
        int titleHeight = (sysTitleStr[sysTitleID].length - 1) * boldFontHeight + (boldFontHeight << 3) / 7;//计算标题高度
        int pageBtnY = popWindowY + 4;
        int titleY = pageBtnY + 12;
        int contentY = titleY + titleHeight + 2;
        int contentHeight = popWindowY + popWindowHeight - 4 - 12 - contentY;
        int contentX = popWindowX + 6;
        // Page content is clipped to the space between the title and the bottom arrow.
        graphics.setClip(contentX, contentY, statsPageWidth, contentHeight);
        if (sysTitleID == 2) {//永久性属性
            drawStats(contentX, contentY, statsPageWidth, contentHeight, graphics);
        }
        else if (sysTitleID == 1) {//物品栏
            drawInventory(contentX, contentY, statsPageWidth, contentHeight, graphics);
        }
        else {
            drawMicroMap(contentX, contentY, statsPageWidth, contentHeight, true, graphics);
        }

        graphics.setClip(0,0,gScreenWidth,gScreenHeight);
        int maxTitleWidth = 0;
        int textY = titleY;
        graphics.setFont(boldStyleFont);
        graphics.setColor(-16770711);
        int lineCount = sysTitleStr[sysTitleID].length;
        for (int i = 0; i < lineCount; i++) {
            String titleLine = sysTitleStr[sysTitleID][i];
            int titleLineWidth = boldStyleFont.stringWidth(titleLine);
            if (titleLineWidth > maxTitleWidth) {
                maxTitleWidth = titleLineWidth;
            }
            graphics.drawString(titleLine, (gScreenWidth - titleLineWidth) >> 1, textY + boldFontHeight * i, Graphics.LEFT | Graphics.TOP);
        }
        
        // The page arrows sit 19 px left and 6 px right of the widest title line. btnOffset moves
        // them outward by 0 to 6 px over each 512 ms.
        int leftBtnX = ((gScreenWidth - maxTitleWidth) >> 1) - 19;
        int btnY = textY + (titleHeight >> 1) - 4;
        int btnOffset = ((timeControlVar & 511) * 13) >> 10;
        leftBtnX -= btnOffset;
        graphics.setClip(leftBtnX, btnY, 13, 8);
        graphics.drawImage(gameEffectImg, leftBtnX - statsPageBtnFrameOffset, btnY,
                         Graphics.LEFT | Graphics.TOP);
        
        int rightBtnX = ((gScreenWidth + maxTitleWidth) >> 1) + 6 + btnOffset;
        graphics.setClip(rightBtnX, btnY, 13, 8);
        // The right arrow shows rows 8 to 15 of the same frame, so the two arrows are stacked in
        // one 13 x 16 frame.
        graphics.drawImage(gameEffectImg, rightBtnX - statsPageBtnFrameOffset, btnY - 8,
                         Graphics.LEFT | Graphics.TOP);
    }

    //绘制主角物品背包
    private void drawInventory(int x, int y, int width, int height, Graphics graphics) {
        // The page scrolls in 28 px steps, one row of item boxes. For inventoryRowCount=1 and a font height of
        // 15: 56+6+15+1 = 78 px of content.
        visibleRowCount = height / biggerFontHeight;
        // Rows get padding of two fifths of the row height above and below: 6 px for a 15 px font.
        int rowPadding = (biggerFontHeight << 1) / 5;
        isPageAtEnd = false;
        int totalHeight = ((24 + 4) << 1) //主角物品图像栏 
        + rowPadding + inventoryRowCount * biggerFontHeight + 1; //行高 
        if (totalHeight <= height) {//内容可在本屏全部显示
            isPageAtEnd = true;
            scrollIndex = 0;
        }
        else {
            // Once the end would come into view, scrollIndex is pinned to the last position. With 78 px of
            // content and height 60: 18/28 = 0, and since 78 >= 60 it becomes 1.
            if (totalHeight - scrollIndex * (24 + 4) < height) {
                scrollIndex = Math.abs(totalHeight - height);//滚动到底部时的偏移
                scrollIndex /= (24 + 4);//每次移动1行
                if (totalHeight - scrollIndex * (24 + 4) >= height) {//增加临界
                    scrollIndex++;
                }
                isPageAtEnd = true;//已显示到底部
            }
        }
        drawInventoryIcon(x, y, width, height, scrollIndex * (24 + 4) - 1, 24 + 4, graphics);//绘制主角物品框
        int lineY = y - scrollIndex * (24 + 4) + 1 + (((24 + 4) << 1) + rowPadding);//前景行
        int bgY = lineY;//背景行
        for (int i = 0; i < inventoryRowCount; i++) {//背景行绘制
            // The row background uses the colour left by drawInventoryIcon.
            graphics.fillRect(x, bgY - rowPadding, width, biggerFontHeight + (rowPadding << 1));
            bgY += biggerFontHeight;
        }
        
        graphics.setColor(-1);//白色字体
        // The text margin is about 3.4% of the screen width plus 4: 176 px gives 10, split between
        // both sides.
        int textMargin = ((gScreenWidth * 0x8ba) >> 16) + 4;
        int lineX = x + (textMargin >> 1);
        int lineWidth = width - textMargin;
        for (int i = 0; i < inventoryRowCount; i++) {//前景文字--后绘制
            drawValueRow(inventoryLabelStr[i], inventoryValueStr[i],
                    inventoryUnitStr[i], graphics, lineX, lineWidth, lineY);
            lineY += biggerFontHeight;
        }

    }

    //绘制主角物品框
    private void drawInventoryIcon(int x, int y, int width, int height, int iconY, int iconSize, Graphics graphics) {
        // Gap between boxes, (width - 114)/6: a 158 px page gives 7.
        int itemGap = (width - 114) / 6;//框之间间隔
        // Converts the scroll offset into the top of the first icon row.
        iconY = y - iconY;
        graphics.setClip(x, y, width, height);
        int startX = x + 1;//表格左边界
        int itemX = startX;
        // The first four slots (the selectable goods) form the first row. Slots 4 and 5 start the
        // second row in a darker colour.
        for (int i = 0; i < heroEquipNum; i++) { 
            if (i < heroGoodsNum) {//前4个物品框
                graphics.setColor(-5925186);
            }
            else {//后2个物品框换行并使用不同的颜色
                if (i == 4) {
                    itemX = startX;
                    iconY += iconSize;
                }
                graphics.setColor(-8550501);
            }
            // clipRect only narrows the clip, so it is reset with setClip after each box.
            graphics.clipRect(itemX - 1, iconY - 1, 24 + 2, 24 + 2);
            if (i == curGoodsIndex) {//选择
                graphics.setColor(-1);//以白色矩形框选中
                graphics.drawRect(itemX - 1, iconY - 1, 24 + 1, 24 + 1);
                graphics.setColor(-674806);//填充选中
            }
            graphics.fillRect(itemX, iconY, 24, 24);
            // Icon i is column i of heroGoodsImg, 22 px wide. The sword and the vial also show
            // their count as one 9 px digit.
            if (equipInfo[i] > 0) {//有效物品
                graphics.clipRect(itemX + 1, iconY + 1, 22, 22);
                graphics.drawImage(heroGoodsImg, (itemX + 1) - 22 * i, iconY + 1, Graphics.LEFT | Graphics.TOP);
                graphics.setClip(x, y, width, height);
                if (i == sword_equipID || i == bloodVial_equipID) {//显示物品数量
                    graphics.clipRect(itemX + 17, iconY + 12, 9, 10);
                    graphics.drawImage(numAndIconImg, itemX + 17 - 9 * equipInfo[i], iconY + 12, Graphics.LEFT | Graphics.TOP);
                }
            }
            graphics.setClip(x, y, width, height);
            itemX = itemX + 24 + itemGap;
        }
        graphics.setColor(-8550501);
        // The four mission-goods boxes, 16 x 24, follow the equipment boxes on the second row.
        // Counts are drawn only above 1.
        for (int i = 0; i < 4; i++) {//绘制4个关卡道具框
            graphics.setClip(x, y, width, height);
            graphics.fillRect(itemX, iconY, 16, 24);
            if (missionGoodsImgFrameID[i] != -1) {//绘制关卡道具图像及数量
                graphics.clipRect(itemX + 1, iconY + 1, 14, 18);
                graphics.drawImage(gameEffectImg, itemX + 1 - dlgIconFrameOffset - 14 * missionGoodsImgFrameID[i], iconY + 1,
                                Graphics.LEFT | Graphics.TOP);
                
                graphics.setClip(itemX + 1, iconY + 1, 17, 24);
                graphics.clipRect(itemX + 8, iconY + 14, 9, 10);
                if (missionGoodsNum[i] > 1) {
                    graphics.drawImage(numAndIconImg, itemX + 8 - 9 * missionGoodsNum[i], iconY + 14,
                                   Graphics.LEFT | Graphics.TOP);
                }
            }
            itemX = itemX + 16 + itemGap;
        }
        graphics.setClip(x, y, width, height);
    }

    //绘制主角属性页（矩形背景条及文字）
    private void drawStats(int x, int y, int width, int height, Graphics graphics) {
        // Rows are drawn from scrollIndex. Backgrounds are filled first, then the text over them,
        // and empty rows get no background.
        int rowPadding = (biggerFontHeight << 1) / 5;//较大字体高度2/5
        int textY = y + (biggerFontHeight >> 1);
        // One row's height is kept free for padding, and visibleRowCount is never more than the total row count
        // statsRowCount.
        visibleRowCount = (height - biggerFontHeight) / biggerFontHeight;
        if (visibleRowCount > statsRowCount) {
            visibleRowCount = statsRowCount;
        }
        int contentRows = scrollIndex + visibleRowCount;//屏幕内容行数
        isPageAtEnd = false;
        // At the end, scrollIndex is pinned so the last rows fill the page and never drops below 0.
        if (contentRows >= statsRowCount) {
            scrollIndex = statsRowCount - visibleRowCount;
            if (scrollIndex < 0) {
                scrollIndex = 0;
            }
            contentRows = statsRowCount;
            isPageAtEnd = true;//已显示到底部
        }
        graphics.setColor(-8550501);//背景行
        int contentY = textY;
        for (int i = scrollIndex; i < contentRows; i++) {//背景行
        	//标签、值、单位有一项不为空时，画填充矩形
            int labelLen = statsLabelStr[i].length();
            int unitLen = statsUnitStr[i].length();
            int valueLen = statsValueStr[i].length();
            if (labelLen > 0 || unitLen > 0 || valueLen > 0) {
                graphics.fillRect(x, contentY - rowPadding, width, 
                                biggerFontHeight + (rowPadding << 1));
            }
            contentY += biggerFontHeight;
        }

        graphics.setColor(-1);
        int textMargin = ((gScreenWidth * 0x8ba) >> 16) + 4;
        int lineX = x + (textMargin >> 1);
        int lineWidth = width - textMargin;
        for (int i = scrollIndex; i < contentRows; i++) {//前景行
            drawValueRow(statsLabelStr[i], statsValueStr[i],
                    statsUnitStr[i], graphics, lineX, lineWidth, textY);
            textY += biggerFontHeight;//+ 行距
        }
    }

    private int drawMicroMap(int x, int y, int width, int height, boolean canScroll, Graphics graphics) {
        boolean heightNotEnough = false;
        int mapScaleX = 10;//地图分为10x8方格
        int mapScaleY = 8;
        // The grid is 10 x 8 cells in three quarters of the page width. 158 px and 100 px give 11
        // x 12 px cells.
        width = (width * 3) >> 2;//地图宽度取内容宽度的3/4

        int unitWidth = (width - 4) / mapScaleX;
        int unitHeight = (height - 4) / mapScaleY;
        // heightNotEnough is set true only when cells would be under 2 px high. Only in that case can
        // the map scroll, in steps of a third of its height.
        if (unitHeight < 2) {
            heightNotEnough = true;//高度不足，方格取最小高度
            unitHeight = 2;
        }

        // When cells are at least 2 px high, scrolling is off and the page counts as ended.
        // Otherwise it scrolls by a third of the grid height.
        int totalHeight = unitHeight * mapScaleY + 4;
        int totalWidth = unitWidth * mapScaleX + 4;
        int scrollStep = totalHeight / 3;
        if (canScroll) {
            isPageAtEnd = false;
            if (heightNotEnough == false) {
                isPageAtEnd = true;//不滚动
                scrollIndex = 0;
            }
            else {
                if (totalHeight - scrollIndex * scrollStep < height) {
                    scrollIndex = Math.abs(totalHeight - height);//滚动到底部时的偏移
                    scrollIndex /= scrollStep;
                    if (totalHeight - scrollIndex * scrollStep >= height) {//增加临界
                        scrollIndex++;
                    }
                    isPageAtEnd = true;//已显示到底部
                }
            }
        }
        graphics.setColor(-8550501);//地图边框
        int lineY = y - scrollIndex * scrollStep;//微缩地图该屏开始Y坐标
        // The grid is centred on the screen rather than on the page.
        int mapX = (gScreenWidth - totalWidth) >> 1;//微缩地图该屏开始X坐标,实现水平居中
        graphics.drawRect(mapX, lineY, totalWidth - 2, totalHeight - 2);//矩形边框
        lineY += 2;
        mapX += 2;//加上矩形边框宽度
        int gridY = lineY, gridX = mapX;
        for (int row = 0; row < mapScaleY; row++) {//绘制所有地图方格底色
            int cellX = mapX;
            for (int col = 0; col < mapScaleX; col++) {
                graphics.setColor(-3951201);
                graphics.fillRect(cellX, lineY, unitWidth - 1, unitHeight - 1);
                cellX += unitWidth;
            }
            lineY += unitHeight;
        }

        // The marker is a square from the smaller cell side minus 1, shrunk by about half. A side
        // of 11 becomes 10 and then 6; 8 becomes 7 and then 5.
        int frameSize = unitHeight;//定位框为正方形
        if (unitWidth < unitHeight) {
        	frameSize = unitWidth;//取小的为方框边长
        }
        frameSize--;//边长需在单元格内显示
        if (((frameSize >> 1) & 1) == 0) {
            frameSize -= (frameSize >> 1);
        }
        else {
            frameSize -= ((frameSize >> 1) - 1);
        }

        int missionMapCount = missionMapID.length;
        // The marker shows for 256 ms of every 512.
        boolean isMarkerVisible = (timeControlVar & 511) < 256;//闪烁控制
        int mapCount = microMapX.length;
        for (int i = 0; i < mapCount; i++) {//绘制各地图小方格
            int xx = gridX + unitWidth * microMapX[i];
            int yy = gridY + unitHeight * microMapY[i];
            // The mission map is filled orange over the visited-green fill.
            if (missionID < missionMapCount && missionMapID[missionID] == i) {//当前关卡地图
                graphics.setColor(-24064);
                graphics.fillRect(xx, yy, unitWidth - 1, unitHeight - 1);
            }
            else if (gameMapOpenFlag[i] == 1) {//绘制已打开地图小方格
                graphics.setColor(-9264868);
                graphics.fillRect(xx, yy, unitWidth - 1, unitHeight - 1);
            }
            if (mapIndex_role == i && isMarkerVisible == true) {//绘制地图小方格中红色定位框
                graphics.setColor(-65536);
                graphics.fillRect(xx + (((unitWidth - 1) - frameSize) >> 1), yy + (((unitHeight - 1) 
                                   - frameSize) >> 1), frameSize, frameSize);
            }

        }
        return totalHeight;
    }

    //绘制属性值行
    private void drawValueRow(String leftStr, String CenterStr, String rightStr, Graphics graphics, int x, int width, int y) {
        graphics.setFont(sysStyleFont);
        // Right-aligned layout: the unit ends at the right edge, the bold value sits just left of
        // it, and the label starts at the left.
        int pos = x + width - sysStyleFont.stringWidth(rightStr);
        if (leftStr.length() > 0) {//左侧标签
            graphics.drawString(leftStr, x, y, Graphics.LEFT | Graphics.TOP);
        }
        if (rightStr.length() > 0) {//右侧标签，如：/9
            graphics.drawString(rightStr, pos, y, Graphics.LEFT | Graphics.TOP);
        }
        if (CenterStr.length() > 0) {
            graphics.setFont(boldStyleFont);//黑体数值，紧靠右侧标签
            graphics.drawString(CenterStr, pos - boldStyleFont.stringWidth(CenterStr), y, Graphics.LEFT | Graphics.TOP);
        }

    }

    //弹出页面显示
    private void showPopMessage(String message, int maxWindowHeightNum) {
        // The text area is nine tenths of the window width and 4 px shorter, centred inside the
        // window.
        getPopWindowSize();
        int textWidth = popWindowWidth * 9 / 10;
        int textX = (gScreenWidth - textWidth) >> 1;
        int textHeight = popWindowHeight - 4;
        DrawTools.showPopup(textX,
                       popWindowY + ((popWindowHeight - textHeight) >> 1),
                       textWidth, textHeight, 0,
                       DrawTools.popAlign, -16770711);
        DrawTools.showMessage(message);
    }

    //获取战斗结束显示字符
    private void getFightOverStrContent() {
        String message;
        // 0 shows experience and gold won, 1 the new level, and any other value string 105.
        if (fightOverState == 0) {//战胜敌人
            String[] param = new String[2];
            param[0] = "" + curFightSceneExp;
            param[1] = "" + curFightSceneGold;
            message = ResourceLoader.getReplaceStr(100, param);
        }
        else if (fightOverState == 1) {//升级
            String[] param = new String[1];
            param[0] = "" + (level + 2);
            message = ResourceLoader.getReplaceStr(101, param);
            if (game_strength_level[level + 1] > game_strength_level[level]) {//力量增加
                message += ResourceLoader.getString(102);
            }
            if (game_mana_level[level + 1] > game_mana_level[level]) {//魔法增加
                message += ResourceLoader.getString(104);
            }
            message += ResourceLoader.getString(103);
        }
        else {
            message = ResourceLoader.getString(105);
        }
        DrawTools.popAlign = 1;
        showPopMessage(message, 1);
    }

    //状态界面文本宽度及标题初始化
    private void initStatsTitle() {
        // The page width leaves 12 px of window border.
        statsPageWidth = popWindowWidth - 8 - 4;
        getStatsTitle();
    }

    //获取状态界面标题
    private void getStatsTitle() {
        sysTitleID = 0;
        if (sysTitleStr == null) {
            // Titles are wrapped 39 px narrower than the page to leave room for the arrows, and
            // built only once.
            int width = statsPageWidth - 39;
            sysTitleStr = new String[3][];
            sysTitleStr[2] = DrawTools.wrapText(ResourceLoader.getString(
                    93), width, boldStyleFont);
            sysTitleStr[1] = DrawTools.wrapText(ResourceLoader.getString(
                    94), width, boldStyleFont);
            sysTitleStr[0] = DrawTools.wrapText(ResourceLoader.getString(
                    107), width, boldStyleFont);
        }
    }

    //状态显示文本初始化
    private void initStatsStrings() {
        //状态栏左侧标签、数值、单位各18行
        statsLabelStr = new String[18];
        // 18 rows are reserved because each addValueRow can use more than one row for a wrapped
        // label.
        statsUnitStr = new String[18];
        statsValueStr = new String[18];
        for (int i = 0; i < 18; i++) {

            statsLabelStr[i] = "";
            statsUnitStr[i] = "";
            statsValueStr[i] = "";
        }
        // Rows are strength out of 9, mana out of 5, current and full health, experience and the
        // next level's threshold, and the level.
        statsRowCount = 0;
        //力量：**/9 
        statsRowCount = addValueRow(ResourceLoader.getString(24),
                                       "" + hero.strength, "/9",
                                       statsLabelStr, statsValueStr, statsUnitStr,
                                       statsRowCount);
        //魔法：**/5
        statsRowCount = addValueRow(ResourceLoader.getString(26),
                                       "" + mana, "/5",
                                       statsLabelStr, statsValueStr, statsUnitStr,
                                       statsRowCount);
        //生命：当前/总体
        statsRowCount = addValueRow(ResourceLoader.getString(25),
                                       "" + hero.curHealth,
                                       "/" + hero.allHealth,
                                       statsLabelStr, statsValueStr, statsUnitStr,
                                       statsRowCount);
        //经验：**/下一级经验
        String nextExpStr = "";
        // At the last level index the experience row has no target.
        if (level < 16) {
            nextExpStr = "/" + game_exp_level[level + 1];
        }
        statsRowCount = addValueRow(ResourceLoader.getString(28),
                                       "" + exp, nextExpStr, statsLabelStr, statsValueStr, statsUnitStr,
                                       statsRowCount);
        statsRowCount = addValueRow(ResourceLoader.getString(27),
                                       "" + (level + 1), "", statsLabelStr,
                                       statsValueStr, statsUnitStr,
                                       statsRowCount);

    }

    //初始化物品栏文本（金币）
    private void initInventoryStrings() {
        // The inventory page has one text row, for gold, with room for wrapping.
        inventoryLabelStr = new String[3];
        inventoryValueStr = new String[3];
        inventoryUnitStr = new String[3];
        for (int i = 0; i < 3; i++) {

            inventoryLabelStr[i] = "";
            inventoryValueStr[i] = "";
            inventoryUnitStr[i] = "";
        }
        inventoryRowCount = 0;
        inventoryRowCount = addValueRow(ResourceLoader.getString(29),
                                           "" + gold, "", inventoryLabelStr, inventoryValueStr,
                                           inventoryUnitStr, inventoryRowCount);

    }

    //添加一条属性文本，返回新的行数
    private int addValueRow(String leftStr, String valueStr, String unitStr,
                               String[] contentLeft, String[] contentMiddle, String[] contentRight, int rowCount) {
        // Line width is the page width minus 8 and the same margin drawValueRow uses.
        int lineWidth = statsPageWidth - 8 - ((gScreenWidth * 0x8ba) >> 16);
        //左侧标签按行宽拆分
        String[] labelLines = DrawTools.wrapText(leftStr, lineWidth, sysStyleFont);
        int lineCount = labelLines.length;
        int i;
        // Every label line but the last gets a row of its own.
        for (i = 0; i < lineCount - 1; i++) {//多行标签
            contentLeft[rowCount] = labelLines[i];
            rowCount++;
        }
        // The last label line shares its row with the value when label plus a space plus value
        // fit. The unit joins them if it fits too, or moves to the next row. A 140 px line with 60
        // px of label, a 20 px value and a 70 px unit puts the unit on a row of its own.
        int labelWidth = sysStyleFont.stringWidth(labelLines[i] + " ");//标签末行加一个空格
        int valueWidth = sysStyleFont.stringWidth(valueStr);//数值
        int unitWidth = sysStyleFont.stringWidth(unitStr);//单位，如：/9

        contentLeft[rowCount] = labelLines[i];
        if (labelWidth + valueWidth <= lineWidth) {//数值可放在标签末行
            contentMiddle[rowCount] = valueStr;
            if (labelWidth + valueWidth + unitWidth <= lineWidth) {//单位也可放在同一行
                contentRight[rowCount] = unitStr;
            }
            else {
                rowCount++;
                contentRight[rowCount] = unitStr;
            }
        }
        else {
            rowCount++;
            contentMiddle[rowCount] = valueStr;//当前行宽度装不下，数值和单位换到下一行
            contentRight[rowCount] = unitStr;
        }
        // Returns the number of rows used so far, which the caller passes back in for the next
        // entry.
        rowCount++;
        return rowCount;
    }

    //绘制弹出窗口
    private void drawPopWindow(Graphics graphics) {
        isRepaintPopWindow = false;
        graphics.setClip(0,0,gScreenWidth,gScreenHeight);
        int x = popWindowX;//矩形坐标x点
        int y = popWindowY;//矩形坐标y点
        int width = popWindowWidth;//矩形宽度
        int height = popWindowHeight;//矩形高度

        graphics.setColor(-16777216);//设置颜色为黑色(alpha=0xff)
        // A 1 px black outline, then a 2 px light frame around a slightly darker inner fill.
        graphics.drawRect(x, y, width - 1, height - 1);//画矩形

        graphics.setColor(-5925186);//在黑色矩形内再画一个矩形
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(-3617326);
        graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
    }
 
    //绘制人物属性值
    private void drawDigitalValue(int x, int y, int value, Graphics graphics, boolean useSign) {
        // Draws up to two digits with 9 px digit sprites. With useSign a plus sign (10) or minus
        // sign (11) comes first. Two digits without a sign shift 4 px left to stay centred. -12
        // with a sign draws "-", "1", "2" starting 9 px left of x.
        int num = Math.abs(value);

        if (useSign) {//显示正负号
            int signOffset = 4;
            if (num >= 10) {
                signOffset = 9;
            }
            x -= signOffset;

            if (value > 0) {
                drawDigitalSign(x, y, 10, graphics);//“+”
            }
            else {
                drawDigitalSign(x, y, 11, graphics);//“-”
            }
            x += 9;
        }
        if (num >= 10) {
        	if (!useSign) {
                x -= 4;
            }
            int tens = num / 10;
            drawDigitalSign(x, y, tens, graphics);//“十位”
            num -= tens * 10;//得到个位
            x += 9;
        }
        drawDigitalSign(x, y, num, graphics);//“个位”
    }

    /**
     * Keeps the game-over music from restarting on each popup redraw.
     */
    private boolean missionSoundPlayed;

    /**
     * Set at each loading step and cleared when a one-shot sound plays. initGUI uses it to decide
     * whether to resume the map music.
     */
    private boolean soundPending;//屏幕高

    /**
     * Keeps the level-up sound from repeating while the fight-result page is redrawn.
     */
    private boolean fightOverSoundPlayed;//游戏各图素几个很小的图标集合
    /**
     * 屏幕整体淡化至白色标志
     */
    /**指示灯光渐变以及停留的时间*/
    private int dayFadeTimer;
    /**
     * dayFadeTimer is the fade in ms; draw uses >>3 of it as the white alpha, so 2048 gives full
     * white. dayFadeDirection 1 makes gameEngine raise it and 0 lower it. forceRedraw makes draw
     * repaint the game outside sysState 2.
     */
    private int dayFadeDirection;
    private boolean forceRedraw;
   
    /**
     * 画生命图标
     */
    private void drawHeroLifeIcon(int x, int y, Graphics g) {
        // The heart is the 13 x 10 frame at x 117 of numAndIconImg.
        if (isInScreen(x, y, 13, 10)) {
            setDrawClip(g, x, y, 13, 10);
            g.drawImage(this.numAndIconImg, x - 117, y, Graphics.LEFT|Graphics.TOP);
        }

    }

    /** 画数字符号 **/
    private void drawDigitalSign(int x, int y, int digit, Graphics g) {
        // Digit d is the 9 px frame at 9*d. Frames 10, 11 and 12 are plus, minus and the slash.
        if (isInScreen(x, y, 9, 10)) {
            setDrawClip(g, x, y, 9, 10);
            g.drawImage(this.numAndIconImg, x - digit * 9, y,Graphics.LEFT|Graphics.TOP);
        }
    }
    /** 画屏幕上的英雄提示窗 */
    private void drawHeroPromptOnScreen(Graphics g) {
        // The HUD: item box top left, then health and gold top right.
        g.setClip(0, 0, gScreenWidth, gScreenHeight);
        int xPos = gScreenWidth>> 5;
        int yPos = gScreenHeight>> 5;
        int iconX = xPos+19;
        int iconY = yPos+13;

        g.setColor(0x000000);
        g.drawRect(xPos, yPos, 25, 25);

        // For 300 ms after switching goods, both box colours are brightened.
        if(colorChangeTime>0)
            g.setColor( getManaBoxColor( brightenColor(0xffb9afd2) , brightenColor(0x3d8eff) )); 
        else
            g.setColor( getManaBoxColor( 0xffb9afd2 , 0x3d8eff ));
            
        g.fillRect(xPos+1, yPos+1, 24, 24);/**画一个小盒子*/
        
        if(colorChangeTime>0)
            g.setColor( getManaBoxColor( brightenColor(0xff5f647d) , brightenColor(0xff326c9f) ));
        else
            g.setColor( getManaBoxColor( 0xff5f647d , 0xff326c9f ));

        g.fillRect(xPos+2, yPos+2, 22, 22);/**画一个小盒子*/
 
        // The held item shows only when curNPCIndex is -1 and sysState is not 4, 6 or 7. Otherwise
        // the dialog icon fills the box. Item index 3 also gets its count drawn.
        if (curNPCIndex == -1 && sysState!=4 && sysState!=6 && sysState!=7)
        {
            if(equipInfo[curGoodsIndex]!=0)
            {
                g.setClip(xPos + 2, yPos + 2, 22, 22);
                g.drawImage(heroGoodsImg,
                        xPos+2 - curGoodsIndex*22,
                        yPos + 2, Graphics.LEFT|Graphics.TOP);
                // Only the blood vial shows its count on the HUD.
                if(curGoodsIndex==bloodVial_equipID)
                    drawDigitalValue(iconX, iconY, equipInfo[curGoodsIndex],
                            g, false);    
            }    
            
        }
        else
        {       
            int offsetX=4;
            int offsetY=2;
            g.setClip(xPos+2+offsetX, yPos+2+offsetY, 14, 18);//提示窗的宽度-边框所占像素
            g.drawImage(gameEffectImg,
                    xPos+2 +offsetX- dlgIconFrameOffset,
                    yPos+2+offsetY, Graphics.LEFT|Graphics.TOP);
        }

        /**生命值：图标、当前值、符号、上限*/
        int offset=-27;
        // Health starts 60 px from the right edge: heart, current value, slash, full value, each
        // shifted 4 px when it has two digits.
        int lifeX = gScreenWidth - (33) + offset;
        yPos+=2;
        drawHeroLifeIcon(lifeX, yPos, g);
        drawHealAnimate(lifeX, yPos, g);
        xPos = lifeX + 13 + 1;
        int signX = xPos + 9;
        
        int i = hero.curHealth;
        if (i >= 10)
        {
            xPos+=4;
            signX+=9;
        }
       
        drawDigitalValue(xPos, yPos, i, g, false);
        drawDigitalSign(signX, yPos, 12, g);
        xPos = signX + 6 + 1;

        i = hero.allHealth;
        if (i >= 10)
            xPos+=4;

        drawDigitalValue(xPos, yPos, i, g, false);

        /**金币图标*/
        offset= numAndIconImg.getWidth()-130;
        // Gold goes one line below. The icon is whatever lies right of x 130 in numAndIconImg.
        yPos += 11;
        iconX = lifeX + (13-offset);
        g.setClip(iconX, yPos, offset, 10);
        g.drawImage(this.numAndIconImg, iconX-130, yPos, Graphics.LEFT|Graphics.TOP);
        xPos = iconX + offset + 1;

        // 从最高位开始逐位画出金币数
        i = 1;
        // Digits are drawn from the highest place: 305 draws 3, 0 and 5.
        if (this.gold >= 1000)
            i = 1000;
        else if (this.gold >= 100)
            i = 100;
        else if (this.gold >= 10)
            i = 10;

        int j = gold;
        while (i != 0)
        {
            int k = j / i;

            drawDigitalValue(xPos, yPos, k, g, false);

            j -= k * i;
            xPos += 9;
            i /= 10;

        }
    }   

    public void draw(Graphics g,boolean paintWithMIDP)  {
        // All drawing goes to the effect buffer, which is copied to the screen at the end. Parts
        // not redrawn keep their pixels from earlier frames.
        Graphics bufGraphics = screenBufImg_effect.getGraphics();

        /**游戏资源已初始化完毕后，做如下绘制*/
        if (isGameResInitCompleted)
        {

            // Marks DrawTools content for redraw whenever this class asks for a popup repaint.
            if (isRepaintPopWindow)
            {
                DataStore.isDrawToolsDirty = true;
            }

            // End screen: the screen is repainted white and the message drawn only when a repaint
            // is requested.
            if ((sysState == 9 && manaRenewTime == 1))
            {
                if (isRepaintPopWindow) {
                    bufGraphics.setClip(0, 0, gScreenWidth, gScreenHeight);
                    bufGraphics.setColor(0xffffffff);
                    bufGraphics.fillRect(0, 0, gScreenWidth, gScreenHeight);
                                      
                    DrawTools.draw(bufGraphics);

                    // On the last page the white fill from 13 px above the popup's bottom edge
                    // downward covers everything below it.
                    if(DrawTools.isLastPage())
                    {
                        int dy = DrawTools.popH + DrawTools.popY - 13;

                        bufGraphics.setColor(0xffffffff);
                        bufGraphics.fillRect(0, dy, gScreenWidth, gScreenHeight-dy);
                    }

                    isRepaintPopWindow = false;
                    forceRedraw=false;
                }                
            } else if (sysState == 2 || forceRedraw) /**绘制游戏*/
            {
                // The game is drawn in play, or when another state asks for it with forceRedraw.
                drawGame(bufGraphics);             
                
                if(fightMonstersCount>0 && equipInfo[curGoodsIndex]!=0)
                {    
                    drawManaCumulate(bufGraphics);
                }    
                // draw advances the day change. Phase 2 becomes 3 when the white fade is full, and
                // on day 3 goes straight to 4 with the fade reset. Phase 5 becomes 6 when the fade
                // has run out. Phases 3 and 4 keep the screen white.
                if (dayState >= 1) {
                    if (dayFadeTimer >= 2048 && dayState == 2) {
                            dayState = 3;
                        if(day==3){
                        dayState = 4;
                        dayFadeTimer=0;
                        dayFadeDirection=0;
                        }
                    } else if (dayFadeTimer <= 0 && dayState == 5) {
                            dayState = 6;
                    }
                    if (dayState == 3 || dayState == 4) {
                        bufGraphics.setColor(0xffffffff);
                        bufGraphics.setClip(0, 0, gScreenWidth, gScreenHeight);
                        bufGraphics.fillRect(0, 0, gScreenWidth, gScreenHeight);

                    }
                }
            }
            // A running fade also locks input; input unlocks on the first frame with no fade.
            if (dayFadeTimer > 0)
                drawScreenFadeEffect(dayFadeTimer >> 3, 0xffffffff, bufGraphics);
            else
                isInputLocked = false;
            
            if(sysState==3)                           
            {
                drawPopWindow(bufGraphics);
                drawGameStatusGUI(bufGraphics);
            }
           
            // Popups for states 4 to 7 are drawn only when requested, and the buffer keeps them
            // between requests.
            if (isRepaintPopWindow) {
                if (sysState == 4 || sysState == 5 || sysState == 6 || sysState == 7) {
                    drawPopWindow(bufGraphics);

                    DrawTools.draw(bufGraphics);
                    // The level-up sound and the game-over music play once, when their popup is
                    // first drawn.
                    if(sysState==5&&fightOverState==1 && !fightOverSoundPlayed){
                        super.soundInterface.playSound(48,1);
                        soundPending=false;
                        fightOverSoundPlayed =true;
                        
                    }
                    else if(sysState==4&&missionID>=GameOverMissionID && !missionSoundPlayed)
                    {
                        missionSoundPlayed=true;
                        sound.stopSound();
                        super.soundInterface.playSound(55,1);
                        soundPending=false;                          
                    }
                }
            }
            // The HUD is drawn in every state except the end screen, and during loading only with
            // forceRedraw.
            if ((sysState != 1 || forceRedraw) && sysState!=9) {
                drawHeroPromptOnScreen(bufGraphics);
            }

             if (sysState == 8) {
                 drawClearScreen(bufGraphics);
             }
            forceRedraw=false;

        }

        if (sysState == 1) /**画加载进度*/
        {
            drawLoading(bufGraphics);
      
        }
        g.setClip(0, 0, GameMIDlet.sWidth, GameMIDlet.sHeight);

    g.drawImage(screenBufImg_effect, 0, 0,Graphics.LEFT|Graphics.TOP);

        }
    /**全屏画
     * @param alpha 透明度，可在0-255之间取值
     * @param colorRGB  0xrrggbb
     * @param g
     */
    private void drawScreenFadeEffect(int alpha, int colorRGB, Graphics g) {
        // An alpha of zero or less draws nothing and leaves isInputLocked as it was. Values above
        // 255 are clamped.
        if (alpha <= 0)
            return;
        // Input stays locked while any fade is drawn.
        isInputLocked = true;
        if (alpha > 255)
            alpha = 255;
        g.setClip(0, 0, EvilKing.gScreenWidth, EvilKing.gScreenHeight);

            // The fade blends the buffer's own pixels, read back from screenBufImg_effect, with
            // the colour, and draws them back through g.
            screenBufImg_effect.getRGB(sBufData_effect, 0, EvilKing.gScreenWidth, 0, 0, EvilKing.gScreenWidth, EvilKing.gScreenHeight);	

            int modulate0 = alpha;
            int modulate1 = 255 - alpha;

        // Each channel becomes pixel*(255-alpha)/256 plus colour*alpha/256: alpha 128 turns black
        // to 127 for white.
        int r = (colorRGB & 0x00FF0000) * modulate0 >> 8 & 0x00FF0000;
        int g2 = (colorRGB & 0x0000FF00) * modulate0 >> 8 & 0x0000FF00;
        int b2 = (colorRGB & 0x000000FF) * modulate0 >> 8 & 0x000000FF;

            int count = EvilKing.gScreenWidth*EvilKing.gScreenHeight;
            for(int j=0;j<count;j++)
            {
		int sdwColor=sBufData_effect[j];
                sBufData_effect[j]=((sdwColor & 0x00FF0000) * modulate1 >> 8 & 0x00FF0000) + r
                        | ((sdwColor & 0x0000FF00) * modulate1 >> 8 & 0x0000FF00) + g2
                        | ((sdwColor & 0x000000FF) * modulate1 >> 8) + b2;

            }

        g.drawRGB(sBufData_effect, 0, EvilKing.gScreenWidth, 0, 0, EvilKing.gScreenWidth, EvilKing.gScreenHeight, false);

    }
    /**
     * 说明：<br>
     * 画资源加载进度
     */
    private void drawLoading(Graphics g)
    {
        // The bar is a quarter of the screen wide and a 42nd of its height tall, near the bottom.
        // Its red part grows with loadingState out of 17: step 9 on a 44 px bar fills 23 px.
        int barHeight = gScreenHeight / 42;
        int barY = gScreenHeight - (barHeight << 1);
        int barWidth = gScreenWidth >> 2;

        int barX = (gScreenWidth - barWidth) >> 1;

        int fillWidth = (barWidth * loadingState) / 17;
        g.setClip(0, 0, gScreenWidth, gScreenHeight);
        g.setColor(0xffffffff);
        g.drawRect(barX - 1, barY - 1, barWidth + 2 - 1, barHeight + 2 - 1);

        g.setColor(0xffff0a0a);
        g.fillRect(barX, barY, fillWidth, barHeight);
        g.setColor(0xff808080);
        g.fillRect(barX + fillWidth, barY, barWidth - fillWidth, barHeight);
    }
    
    private void drawCloud(int cameraX,int cameraY,Image img,Graphics g){
        
        // Clouds are placed in rows two image heights apart, four per row. x is kept with 15
        // fractional bits and wraps over the map width plus two images.
        int startX=(mapCellWidth<<4)>>1;
          
        int cloudImgWidth=img.getWidth();
        int cloudImgHeight=img.getHeight();
        
        int rows=(mapCellHeight<<4)/(cloudImgHeight<<1);
        int idOff=0;
        int max = (mapCellWidth<<4)+(cloudImgWidth<<1);
        int step=gameSpendTime<<8;
        int   y=0;
        for(int j=0;j<(rows);j++)
        {
            int   x=0;
            for(int i=0;i<4;i++)
            {   
                // Each cloud gets its own speed, 1 to 4 times the base, and a per-row offset; even
                // columns drift right and odd ones left.
                int speedX=step*((idOff&0x3)+1)+((idOff^j)<<20);
                int logicX=x+cloudImgWidth+ ((getSin((idOff<<7)+((i+y)<<5)) * cloudImgWidth)>>2);
                int cameraXf;
                if( ( i & 1)==0)
                {
                    int pos=(logicX+speedX)>>15;
                    
                    if(pos>0)
                        pos=pos%max;
                    cameraXf=pos- cloudImgWidth;
                }
                else
                {
                    cameraXf=(logicX-speedX)>>15;
                    if(cameraXf<-cloudImgWidth)
                        cameraXf=max+(cameraXf+cloudImgWidth)%max-cloudImgWidth;
                }
                // Clouds bob vertically by up to half an image height, following the sine of the
                // elapsed time.
                int cameraYf=y+ ( (getSin((idOff<<7)+((i+y)<<5)+(gameSpendTime>>6)) * cloudImgHeight)>>16 );
                cameraXf-= cameraX;
                cameraYf-= cameraY; 

                if(isInScreen(cameraXf,cameraYf,cloudImgWidth,cloudImgHeight))
                {
                    setDrawClip(g, cameraXf,cameraYf,cloudImgWidth, cloudImgHeight);
                    g.drawImage(img, cameraXf, cameraYf, Graphics.LEFT|Graphics.TOP);
                }
                
                idOff +=1;
                x+=cloudImgWidth*32768;
            }
            y+=(cloudImgHeight*2);
        }
    }
    
    private void drawGame(Graphics g)
    {

        // The camera centres the hero: (screen height + hero height)/2 above the feet, so the
        // middle of the sprite is mid-screen. It is then clamped to the map. With a 208 px screen,
        // a 32 px hero and feet at 300, the camera top is 180.
        int    cameraX = hero.x_pixel - (gScreenWidth >> 1);
        int    cameraY = hero.y_pixel - ((gScreenHeight + hero.imgHeight) >> 1);

        if (cameraX < 0) {
            cameraX = 0;
        } else if((cameraX + gScreenWidth) > (mapCellWidth<<4)) {
            cameraX = (mapCellWidth<<4) - gScreenWidth;
        }

        if (cameraY < 0) {
            cameraY = 0;
        }else
        {
            if((cameraY+gScreenHeight) > (mapCellHeight<<4)) {
                cameraY = (mapCellHeight<<4) - gScreenHeight;
            }
        }
        g.setClip(0, 0, gScreenWidth, gScreenHeight);

        // The draw order sets the layering: map, treasures, trap, lasso, afterimages, roles sorted
        // by y, projectiles, the picked treasure, the trap effect and the mission icon.
        drawGameMap(g, 0, 0, gScreenWidth, gScreenHeight, cameraX, cameraY);

        drawTreasureOnMap(cameraX, cameraY, g, true);
       
        if(isBearTrapValid)
        {
            drawBearTrapUsed(cameraX, cameraY, g);
        }
        
        if(lassoStartX_logic>=0)
        {
            drawLassoUsed(cameraX, cameraY, g);
        }

        if(usingVeilOfShadowsTime>0){
            drawVeilOfShadowsUsed(cameraX, cameraY, g);
        }
        
        // Roles in state 4 or not hittable are not drawn.
        for(int i=0;i<(gRoleObjectCount);i++)
        {
            // Roles in state 4, or with isHittable false, are not drawn.
            if( roleObjectPools[i].state_monsters!=4 )
            { 
                if( roleObjectPools[i].isHittable   )
                {
                    drawGameRole(roleObjectPools[i], cameraX, cameraY, g);

                }    
            }
        }
 
        /**绘制所有远程武器*/
        int n = Wave.objectNum;

        for (int i = 0; i <n ; i++)
        { 
            drawLongRangeWeapon(i, cameraX, cameraY, g);
        }
        // The picked treasure is drawn again after the roles so that it shows above the hero.
        if(gettingTreasureTime>0)
        {    

            drawTreasureOnMap(cameraX, cameraY, g, false);//画最近得到的单个宝物
        }    
        if(usingBearTrapTime>0)
        {
            drawFaintAttackEffect(cameraX,cameraY,bearTrapX_pixel,bearTrapY_pixel, usingBearTrapTime,g,true);
        }
       
        if(missionNPCID!=-1)
            drawDlgIconAboveMissionNPC( cameraX, cameraY, g);
        
    }

    
    private void drawVeilOfShadowsUsed(int cameraX,int cameraY,Graphics g)
    {
        
        /**画三个英雄暗影*/
        for(int i=0;i<3;i++)
        {
            // The three afterimages are drawn from the stored snapshots with the image loaded for
            // them by createFightMonsters. Bit 0x100 of the frame selects the reverse strip.
            int x=heroShadowsInfo[i*3+0]-cameraX;
            int y=heroShadowsInfo[i*3+1]-cameraY;
            int imgWidth=hero.imgWidth;
            int imgHeight=hero.imgHeight;
            if(isInScreen(x,y,imgWidth,imgHeight))
            {
                int gameKey=heroShadowsInfo[i*3+2];
                int imgIndex=Role.roleIndexMap[14];
 
                setDrawClip(g, x,y,imgWidth,imgHeight);
                if ((gameKey & 0x100)== 256) 
                {

                    drawReverseImage(
                            roleImgPools[imgIndex], imgWidth*(gameKey&0xff), imgWidth, x,
                            y, g);
                } else 
                {
                    g.drawImage(roleImgPools[imgIndex], x
                            - imgWidth* gameKey,
                            y, Graphics.LEFT|Graphics.TOP);
                }
            }     
        }
    }
    
    private void drawFaintAttackEffect(int cameraX,int cameraY
            ,int effectMapX,int effectMapY,int time,Graphics g ,boolean isSmallEffect)
    {
        // The rings are centred 12 px above the given point.
        int x=effectMapX - cameraX;
        int y=effectMapY - cameraY+12;
        g.setClip(0,0,gScreenWidth,gScreenHeight);
        
        int MAXTIME=300;
        int MAXRANGE=34;
        // The large effect divides time by 4, so it lasts four times longer and reaches 62 px
        // instead of 34.
        if(!isSmallEffect)
        {
            MAXTIME=300;
            MAXRANGE=62;
            time=time>>2;
        }
        // The rings grow as time falls: at 150 of 300 the small effect draws 17 px, then 12 and 9
        // for the inner rings.
        int range=( ((MAXTIME-time)*MAXRANGE)/MAXTIME);
        
        // 三个逐渐缩小的圆环
        g.setColor(0xffd4d3d3);
        g.drawArc(x-(range>>1), y-(range>>1)-12, range, range,0, 360); 
        range=(range*3)>>2;
        g.setColor(0xff8ba2d6);
        g.drawArc(x-(range>>1), y-(range>>1)-12, range, range,0, 360); 
        range=(range*3)>>2;
        g.setColor(0xff3c546b);
        g.drawArc(x-(range>>1), y-(range>>1)-12, range, range,0, 360); 

        if(isSmallEffect)
        {
            x-=29>>1;
            y-=25;
          if(isInScreen(x, y, 29, 25))
          {
          setDrawClip(g,x,y,29,25);
          int frameX=x-destroyEffectFrameOffset_bearTrap;
          // The trap snap frame is chosen by time: from 200 up the first, from 100 the second,
          // below 100 the third.
          if (time<100)
          {
              frameX-=58;
          }
          else if (time<200)
          {
              frameX-=29;
          }

            g.drawImage(gameEffectImg,frameX,y, Graphics.LEFT|Graphics.TOP);
          }
    }
    }
    
    
    /**
     * 说明：<br>
     * 绘制任务地图中的宝物效果(包括动画)<br>
     * @param cameraX
     * @param cameraY
     * @param g
     * @param isAllFlagEffect 为false时只画英雄刚得到的宝物
     */
    private void drawTreasureOnMap(int cameraX, int cameraY,
            Graphics g,boolean isAllFlagEffect) {
        /**绘制宝物*/
        for (int i = 0; i < treasureNum; i++) {
            // Only treasures still present on this map (flag 1) and unlocked by the mission (byte
            // 5 at or below missionID) are drawn.
            if ((treasureValidFlag[curMapIndex*10+i] ) != 1 )
                continue;
            if(treasureInfo[(i*6) + 5] >missionID)
                continue;

            if(isAllFlagEffect || (i==hero.curTreasureID_hero) )//若要部分画，只画英雄得到的新物品
            { 
                int iconWidth = 22, iconHeight =22;
                int tstype = treasureInfo[(i*6) + 2];
                boolean isBigIcon=true;
                // Types 5 and above use the smaller 14 x 18 icons in gameEffectImg after the
                // dialog icon; lower types use 22 px icons in heroGoodsImg.
                if(tstype>=5)
                {
                    isBigIcon=false;
                    iconWidth=14;iconHeight=18;
                }    
                // Icons are centred in their cell.
                int cameraXf = (treasureInfo[(i*6) + 0] << 4) - cameraX + ((mapCellSize - iconWidth) >> 1);
                int cameraYf = (treasureInfo[(i*6) + 1] << 4) - cameraY + ((mapCellSize - iconHeight) >> 1);
                int elapsedTime=1000-gettingTreasureTime;
                /**若要画的是最近得到的单个treasure,画的位置则与刚获取的动画有关*/
                if(i==hero.curTreasureID_hero)
                {    
                    // The treasure being picked up is drawn above the hero's head and rises 1 px
                    // every 100 ms.
                    cameraXf=hero.x_pixel - cameraX-(iconWidth >> 1);
                    cameraYf=hero.y_pixel- cameraY-hero.imgHeight-iconHeight-(elapsedTime/100);
                }
                else
                {
                    // Other treasures bob by 16/7 px; 229376 is 7*32768.
                    cameraYf+=16*getSin((gameSpendTime + (i * 1234)) >> 3)/229376;//物品上下浮动
                }    
                if (isInScreen(cameraXf, cameraYf, iconWidth, iconHeight))
                {
                    switch(tstype)
                    {
                        case 0:tstype=bearTrap_frameID*iconWidth;break;
                        case 1:tstype=veilOfShadows_frameID*iconWidth;break;
                        case 2:tstype=lasso_frameID*iconWidth;break;
                        case 3:tstype=bloodVial_frameID*iconWidth;break;
                        case 4:tstype=armor_frameID*iconWidth;break;
                        case 5:tstype=money_frameID*iconWidth;break;
                        case 6:tstype=key_frameID*iconWidth;break;
                        case 7:tstype=doomsdayShard_frameID*iconWidth;break;
                        case 8:tstype=spiritBone_frameID*iconWidth;break;
                        case 10:tstype=money_frameID*iconWidth;break;
                        case 11:tstype=money_frameID*iconWidth;break;
                        case 12:tstype=money_frameID*iconWidth;break;
                    }
                    Image img=heroGoodsImg;
                    if(!isBigIcon)
                    {
                        tstype+=dlgIconFrameOffset;
                        img=gameEffectImg;
                    }
                    setDrawClip(g, cameraXf,cameraYf,iconWidth, iconHeight);
                    g.drawImage(img, cameraXf
                            - tstype, cameraYf,
                            Graphics.LEFT|Graphics.TOP);
                }
            }
        }

    }  
    
    /**
     * 说明：<br>
     * 绘制使用捕兽器后的效果
     * @param cameraX
     * @param cameraY
     * @param g
     */
    private void drawBearTrapUsed(int cameraX, int cameraY, Graphics g) {
        // The 15 x 15 trap icon is centred on the trap point.
        int cameraXf=bearTrapX_pixel-cameraX;
        int cameraYf=bearTrapY_pixel-cameraY;

        int iconWidth=15,iconHeight=15;
      
        cameraXf-=iconWidth>>1;
        cameraYf-=iconHeight>>1;

        if(isInScreen(cameraXf, cameraYf, iconWidth, iconHeight))
          {
          setDrawClip(g,cameraXf,cameraYf,iconWidth,iconHeight);
            g.drawImage(gameEffectImg,cameraXf-(bearTrapFrameOffset_hero)
                , cameraYf, Graphics.LEFT|Graphics.TOP);
        }
    }
    /**
     * isBossStage selects the boss projectile sprites; createFightMonsters sets it false.
     */
    private boolean isBossStage;
    /**
     * Keys are ignored in play until this reaches 0 or below.
     */
    private int dialogDelay;
    /**
     * Set while a fade is drawn; keys in play are ignored until it clears.
     */
    private boolean isInputLocked;
    private String[] inventoryLabelStr;
    private String[] inventoryValueStr;
    private String[] inventoryUnitStr;
    private String[] statsLabelStr;
    private String[] statsValueStr;
    private String[] statsUnitStr;
    /**
     * keyPressed accepts a new key only after acceptKeyAction has finished the last one.
     */
    private boolean isKeyReady;
    /**
     * Counts keys held down; keyReleased lowers it, and the hero stops when it reaches 0.
     */
    private int keyPressCount;
    /**
     * Current page or dialog scroll position, in rows or steps depending on the page.
     */
    private int scrollIndex;

    private void drawLassoUsed(int mapStartX_pixel, int mapStartY_pixel, Graphics g) {
        int lassoStartX_pixel = (lassoStartX_logic >> 16) - mapStartX_pixel;
        int lassoStartY_pixel = (lassoStartY_logic >> 16) - mapStartY_pixel;
        int heroX_pixel = hero.x_pixel - mapStartX_pixel;
        int heroY_pixel = (hero.y_pixel - mapStartY_pixel) - ((hero.imgHeight * 3) / 8);
        int lassoEndX_pixel = (hero.x_pixel - mapStartX_pixel) - 1;
        int lassoEndY_pixel = (hero.y_pixel - mapStartY_pixel) - ((hero.imgHeight * 2) / 7);
        g.setClip(0, 0, gScreenWidth, gScreenHeight);
        g.setColor(-3684409);
        g.drawLine(lassoStartX_pixel, lassoStartY_pixel, lassoEndX_pixel, lassoEndY_pixel);
        g.setColor(-6118750);
        // The second line is offset across the throw direction.
        if (lassoDeltaX_logic != 0) {
            g.drawLine(lassoStartX_pixel, lassoStartY_pixel + 1, lassoEndX_pixel, lassoEndY_pixel + 1);
        } else {
            g.drawLine(lassoStartX_pixel + 1, lassoStartY_pixel, lassoEndX_pixel + 1, lassoEndY_pixel);
        }
        // The 9 x 9 tip frame follows the direction of travel. Frame 3 of a strip faces positive x
        // or y and frame 1 negative, and the tip is shifted to sit ahead of the rope end.
        if (lassoDeltaX_logic > 0) {
            lassoStartY_pixel -= 4;
            g.setClip(lassoStartX_pixel, lassoStartY_pixel, 9, 9);
            g.drawImage(gameEffectImg, (lassoStartX_pixel - weaponFrameOffset1_lasso) - 18, lassoStartY_pixel, 20);
        } else if (lassoDeltaX_logic < 0) {
            lassoStartX_pixel -= 9;
            lassoStartY_pixel -= 4;
            g.setClip(lassoStartX_pixel, lassoStartY_pixel, 9, 9);
            g.drawImage(gameEffectImg, lassoStartX_pixel - weaponFrameOffset1_lasso, lassoStartY_pixel, 20);
        } else if (lassoDeltaY_logic > 0) {
            lassoStartX_pixel -= 4;
            g.setClip(lassoStartX_pixel, lassoStartY_pixel, 9, 9);
            g.drawImage(gameEffectImg, (lassoStartX_pixel - weaponFrameOffset2_lasso) - 18, lassoStartY_pixel, 20);
        } else {
            lassoStartX_pixel -= 4;
            lassoStartY_pixel -= 9;
            g.setClip(lassoStartX_pixel, lassoStartY_pixel, 9, 9);
            g.drawImage(gameEffectImg, lassoStartX_pixel - weaponFrameOffset2_lasso, lassoStartY_pixel, 20);
        }
    }

    private void drawLongRangeWeapon(int i, int mapStartX_pixel, int mapStartY_pixel, Graphics g) {
        // Projectiles in state 2 are not drawn, and other states draw only in state 1.
        if (Wave.state[i] == 2) {
            return;
        }
        int waveAttribute = Wave.attribute[i];
        int waveState = Wave.state[i];
        int waveX_pixel = Wave.x_pixel[i] - mapStartX_pixel;
        int waveY_pixel = Wave.y_pixel[i] - mapStartY_pixel;
        int orbImgWidth;
        int orbImgHeight;
        int imgFrameX;
        // Normal fights use three 20 x 28 frames; boss stages and the scripted missions use the 23
        // x 23 frames, cycling every 64 ms.
        if (waveAttribute == Wave.NONE || waveAttribute == Wave.APPLY) {
            if (waveState != 1) {
                return;
            }
            if (!isBossStage && missionID != killNPCEventID + 2 && missionID != specialEventID) {
                orbImgWidth = 20;
                orbImgHeight = 28;
                int offsetIndex = Math.abs(gameSpendTime >> 6) % 3;
                imgFrameX = mAttackFrameOffset1_LR;
                if (offsetIndex == 1) {
                    imgFrameX = mAttackFrameOffset2_LR;
                } else if (offsetIndex == 2) {
                    imgFrameX = mAttackFrameOffset3_LR;
                }
            } else {
                orbImgWidth = 23;
                orbImgHeight = 23;
                int index = Math.abs(gameSpendTime >> 6) % 3;
                if (index == 0) {
                    imgFrameX = mWeaponFrameOffset3_boss;
                } else if (index == 1) {
                    imgFrameX = mWeaponFrameOffset2_boss;
                } else {
                    imgFrameX = mWeaponFrameOffset1_boss;
                }
            }
        } else if (waveAttribute == Wave.APLINE) {
            if (waveState != 1) {
                return;
            }
            // This type uses the boss frames in the same reverse order.
            orbImgWidth = 23;
            orbImgHeight = 23;
            int index = Math.abs(gameSpendTime >> 6) % 3;
            if (index == 0) {
                imgFrameX = mWeaponFrameOffset3_boss;
            } else if (index == 1) {
                imgFrameX = mWeaponFrameOffset2_boss;
            } else {
                imgFrameX = mWeaponFrameOffset1_boss;
            }
        } else if (waveAttribute == Wave.TRACE) {
            if (waveState != 1) {
                return;
            }
            // This type alternates two 16 x 20 frames every 64 ms.
            orbImgWidth = 16;
            orbImgHeight = 20;
            int index = (gameSpendTime >> 6) & 1;
            imgFrameX = mWeaponFrameOffset2_LR;
            if (index == 0) {
                imgFrameX = mWeaponFrameOffset1_LR;
            }
        } else {
            return;
        }
        // The sprite is centred on the projectile position.
        int leftX = waveX_pixel - (orbImgWidth >> 1);
        int topY = waveY_pixel - (orbImgHeight >> 1);
        if (isInScreen(leftX, topY, orbImgWidth, orbImgHeight)) {
            setDrawClip(g, leftX, topY, orbImgWidth, orbImgHeight);
            g.drawImage(gameEffectImg, leftX - imgFrameX, topY, 20);
        }
    }

    private void drawDlgIconAboveMissionNPC(int mapStartX_pixel, int mapStartY_pixel, Graphics g) {
        // The icon is centred over the NPC and bobs by up to 18/7 px.
        int x = (this.missionNPCX_pixel - mapStartX_pixel) - 7;
        int y = this.missionNPCY_pixel - mapStartY_pixel;
        y += (getNegCos(gameSpendTime >> 3) * 18) / 229376;
        if (isInScreen(x, y, 14, 18)) {
            setDrawClip(g, x, y, 14, 18);
            g.drawImage(gameEffectImg, x - dlgIconFrameOffset, y, 20);
        }
    }

    private void drawGameRole(Role srcRole, int x_MapStart_Pixel, int y_MapStart_Pixel, Graphics g) {
        // Airborne live roles get a ground shadow.
        if (srcRole.isAlive()) {
            if (srcRole.z_logic > 0) {
                drawRoleShadow(srcRole, x_MapStart_Pixel, y_MapStart_Pixel, g);
            }
        }
        int imgScreenX = srcRole.getImgX() - x_MapStart_Pixel;
        int imgScreenY = srcRole.getImgY() - y_MapStart_Pixel;
        int imgScreenWidth = srcRole.imgWidth;
        int imgScreenHeight = srcRole.imgHeight;
        // Dead roles other than the hero skip their sprite but still get their faint or destroy
        // effect below.
        if (srcRole.isAlive() || srcRole == hero) {
            if (isInScreen(imgScreenX, imgScreenY, imgScreenWidth, imgScreenHeight)) {
                int imgIndex = srcRole.getImgFrame();
                // Monsters with image 1 get an extra 26 x 14 overlay from gameEffectImg. It is
                // drawn behind the sprite on frame 4 and in front otherwise, and it flaps every 64
                // ms while attacking but holds frame 1 otherwise.
                if (srcRole.roleMode == 1) {
                    if (srcRole.roleImgID == 1) {
                        if (imgIndex == 4) {
                            int newX = imgScreenX - ((26 - imgScreenWidth) >> 1);
                            int newY = imgScreenY - 5;
                            int imgWidthTemp = 26;
                            int imgHeightTemp = 14;
                            int index = (gameSpendTime >> 6) & 1;
                            setDrawClip(g, newX, newY, imgWidthTemp, imgHeightTemp);
                            g.drawImage(gameEffectImg, (newX - dlgIconFrameOffset) - 98 - (imgWidthTemp * index), srcRole.overlayOffsetY_pixel + newY, 20);
                        }
                    }
                }
                if (srcRole.specialTimer > 0) {
                    drawFaintAttackEffect(x_MapStart_Pixel, y_MapStart_Pixel, srcRole.strikeX, srcRole.strikeY, srcRole.specialTimer, g, false);
                }
                setDrawClip(g, imgScreenX, imgScreenY, imgScreenWidth, imgScreenHeight);
                // Bit 256 of the frame selects the reverse strip through drawReverseImage.
                if ((imgIndex & 256) == 256) {
                    imgIndex &= 255;
                    drawReverseImage(srcRole.roleImg, imgIndex * imgScreenWidth, imgScreenWidth, imgScreenX, imgScreenY, g);
                } else {
                    g.drawImage(srcRole.roleImg, imgScreenX - (imgIndex * imgScreenWidth), imgScreenY, 20);
                }
                if (srcRole.roleMode == 1) {
                    if (srcRole.roleImgID == 1) {
                        if (imgIndex != 4) {
                            int newX = imgScreenX - ((26 - imgScreenWidth) >> 1);
                            imgScreenY -= 5;
                            int imgWidthTemp = 26;
                            int imgHeightTemp = 14;
                            int index = 1;
                            if (srcRole.attackActionFrameTime_monsters > 0) {
                                index = (gameSpendTime >> 6) & 1;
                            }
                            setDrawClip(g, newX, imgScreenY, imgWidthTemp, imgHeightTemp);
                            g.drawImage(gameEffectImg, (newX - dlgIconFrameOffset) - 98 - (imgWidthTemp * index), srcRole.overlayOffsetY_pixel + imgScreenY, 20);
                        }
                    }
                }
            }
        }
        // Live roles show faint stars and attack effects. Dead roles show faint stars in role mode
        // 0 and the destroy animation in role mode 1.
        if (srcRole.isAlive()) {
            if (srcRole.faintTime > 0) {
                drawRoleFaintEffect(srcRole, x_MapStart_Pixel, y_MapStart_Pixel, g);
            }
            drawMonstersAttackEffect(srcRole, x_MapStart_Pixel, y_MapStart_Pixel, g);
        } else if (srcRole.roleMode == 0) {
            drawRoleFaintEffect(srcRole, x_MapStart_Pixel, y_MapStart_Pixel, g);
        } else if (srcRole.roleMode == 1) {
            drawMonstersDestroy(srcRole, x_MapStart_Pixel, y_MapStart_Pixel, g);
        }
        // Damage feedback lasts while hpChangeTime is above -500.
        int hpChangeTime = srcRole.hpChangeTime;
        if (hpChangeTime > -500) {
            int restTime = hpChangeTime + 500;
            int allTime = 750;
            if (srcRole.roleMode == 1) {
                if (srcRole.isAlive()) {
                    // The monster health bar is 17 px at full health: green above two thirds (12
                    // px or more), red otherwise.
                    int RoleBloodLen = (srcRole.curHealth * 17) / srcRole.allHealth;
                    int hpY = imgScreenY - 17;
                    int hpX = srcRole.x_pixel - x_MapStart_Pixel - 8;
                    g.setClip(0, 0, gScreenWidth, gScreenHeight);
                    int RoleBloodColor = -65536;
                    if (RoleBloodLen > (17 * 2) / 3) {
                        RoleBloodColor = -16711936;
                    }
                    g.setColor(RoleBloodColor);
                    g.fillRect(hpX, hpY, RoleBloodLen, 2);
                }
            }
            // The damage number floats up: at hpChangeTime 250 it is 15 px above the image, and at
            // -250 about 9 px higher.
            drawDigitalValue((srcRole.x_pixel - x_MapStart_Pixel) - 4, imgScreenY - (15 + (((allTime - restTime) * 10) >> 9)), srcRole.damageValue, g, true);
            // While hpChangeTime is positive, a hit on a live role also shows the hero's strike
            // sprite.
            if (hpChangeTime > 0) {
                if (srcRole.damageValue < 0 && srcRole.isAlive()) {
                    drawHeroAttackEffect(srcRole, x_MapStart_Pixel, y_MapStart_Pixel, hpChangeTime, g);
                }
            }
        }
    }

    private void drawHeroAttackEffect(Role srcRole, int x_MapStart_Pixel, int y_MapStart_Pixel, int hpChangeTime, Graphics g) {
        int attackPosX_Pixel = srcRole.x_pixel - x_MapStart_Pixel;
        int attackPosY_Pixel = (srcRole.y_pixel - (srcRole.imgHeight >> 1)) - y_MapStart_Pixel;
        int imgWidth = 33;
        int imgHeight = 33;
        // The 33 px strike sprite is centred on the role's middle. Its three frames run from 166
        // ms down, 83 to 165, then below 83.
        attackPosX_Pixel -= imgWidth >> 1;
        attackPosY_Pixel -= imgHeight >> 1;
        if (isInScreen(attackPosX_Pixel, attackPosY_Pixel, imgWidth, imgHeight)) {
            int imgFrameX = attackEffectFrameOffset1_hero;
            if (hpChangeTime < 83) {
                imgFrameX = attackEffectFrameOffset3_hero;
            } else {
                if (hpChangeTime < 166) {
                    imgFrameX = attackEffectFrameOffset2_hero;
                }
            }
            setDrawClip(g, attackPosX_Pixel, attackPosY_Pixel, imgWidth, imgHeight);
            g.drawImage(gameEffectImg, attackPosX_Pixel - imgFrameX, attackPosY_Pixel, 20);
        }
    }

    private void drawRoleFaintEffect(Role srcRole, int x_MapStart_Pixel, int y_MapStart_Pixel, Graphics g) {
        int roleDeath_X_Pixel = srcRole.x_pixel - x_MapStart_Pixel;
        int roleDeath_Y_Pixel = (srcRole.y_pixel - y_MapStart_Pixel) - srcRole.imgHeight;
        // Stars sit 8 px above the head. Each role jitters by up to 4 px in a direction that
        // changes every 256 ms, plus a slow circle of about 4 to 5 px.
        roleDeath_Y_Pixel -= 8;
        int randomX = ((gameSpendTime >> 8) + srcRole.mapMonstersID) * 1233;
        int randomY = ((gameSpendTime >> 8) + srcRole.mapMonstersID) * 1293;
        roleDeath_X_Pixel += (getSin(randomX) * 4) >> 15;
        roleDeath_Y_Pixel += (getNegCos(randomY) * 4) >> 15;
        roleDeath_X_Pixel += (((getSin(gameSpendTime >> 3) * 9) >> 15) * 1) >> 1;
        roleDeath_Y_Pixel += (((getNegCos(gameSpendTime >> 3) * 10) >> 15) * 1) >> 1;
        if (isInScreen(roleDeath_X_Pixel, roleDeath_Y_Pixel, 9, 10)) {
            setDrawClip(g, roleDeath_X_Pixel, roleDeath_Y_Pixel, 9, 10);
            // The two star frames alternate every 256 ms; the second lies 9 px after the first.
            if ((((gameSpendTime >> 8) + srcRole.mapMonstersID) & 1) != 0) {
                roleDeath_X_Pixel -= faintEffectFrameOffset;
            } else {
                roleDeath_X_Pixel -= faintEffectFrameOffset;
                roleDeath_X_Pixel -= 9;
            }
            g.drawImage(gameEffectImg, roleDeath_X_Pixel, roleDeath_Y_Pixel, 20);
        }
    }

    private void drawMonstersAttackEffect(Role srcRole, int x_MapStart_Pixel, int y_MapStart_Pixel, Graphics g) {
        // Only monsters show this effect: a miss or a hit sprite, switching to its second frame
        // below 100 ms, placed above the feet.
        if (srcRole.attackEffectFrameTime > 0) {
            if (srcRole.roleMode == 1) {
                int effectPosX_Pixel = srcRole.x_pixel - x_MapStart_Pixel;
                int effectPosY_Pixel = srcRole.y_pixel - y_MapStart_Pixel;
                int imgWidth;
                int imgHeight;
                int imgFrameX;
                if (srcRole.isAttackMissed) {
                    imgWidth = 22;
                    imgHeight = 24;
                    imgFrameX = mAttackMissedFrameOffset1_CR;
                    if (srcRole.attackEffectFrameTime < 100) {
                        imgFrameX = mAttackMissedFrameOffset2_CR;
                    }
                } else {
                    imgWidth = 27;
                    imgHeight = 27;
                    imgFrameX = mAttackHittedFrameOffset1_CR;
                    if (srcRole.attackEffectFrameTime < 100) {
                        imgFrameX = mAttackHittedFrameOffset2_CR;
                    }
                }
                effectPosY_Pixel -= imgHeight;
                effectPosX_Pixel -= imgWidth >> 1;
                if (isInScreen(effectPosX_Pixel, effectPosY_Pixel, imgWidth, imgHeight)) {
                    setDrawClip(g, effectPosX_Pixel, effectPosY_Pixel, imgWidth, imgHeight);
                    // Roles not facing right get the mirrored frame.
                    if (srcRole.isAttackFacingRight) {
                        g.drawImage(gameEffectImg, effectPosX_Pixel - imgFrameX, effectPosY_Pixel, 20);
                    } else {
                        drawReverseImage(gameEffectImg, imgFrameX, imgWidth, effectPosX_Pixel, effectPosY_Pixel, g);
                    }
                }
            }
        }
    }

    private void drawRoleShadow(Role srcRole, int x_MapStart_Pixel, int y_MapStart_Pixel, Graphics g) {
        int shadowWidth = shadowImg.getWidth();
        int shadowHeight = shadowImg.getHeight();
        // The shadow is centred on the feet position.
        int shadowPixelX = srcRole.x_pixel - (shadowWidth >> 1);
        int shadowPixelY = srcRole.y_pixel - (shadowHeight >> 1);
        shadowPixelX -= x_MapStart_Pixel;
        shadowPixelY -= y_MapStart_Pixel;
        if (isInScreen(shadowPixelX, shadowPixelY, shadowWidth, shadowHeight)) {
            setDrawClip(g, shadowPixelX, shadowPixelY, shadowWidth, shadowHeight);
            g.drawImage(shadowImg, shadowPixelX, shadowPixelY, 20);
        }
    }

    private void switchGoods() {
        // Moves to the next goods slot with a non-zero count, wrapping around the four slots. From
        // slot 0 with only slot 3 held, it selects 3. With no other item held nothing changes.
        for (int i = 1; i < heroGoodsNum; i++) {
            int index = i + curGoodsIndex;
            if (index >= heroGoodsNum) {
                index -= heroGoodsNum;
            }
            // The inventory page is repainted if open, and the HUD box flashes for 300 ms.
            if (equipInfo[index] != 0) {
                if (sysState == 3 && sysTitleID == 1) {
                    isRepaintPopWindow = true;
                }
                curGoodsIndex = index;
                colorChangeTime = 300;
                return;
            }
        }
    }

    public void keyPressed(int keyCode, int gameKeyCode) {
        isKeyPressed_sysConfig = true;
        // Keys are turned into the game's codes 0 to 8. A press is accepted outside loading only
        // after the previous one has been handled; the action runs on the next logic pass.
        int keyValue = getDefineKeyCode(keyCode, gameKeyCode);
        if ((sysState != 1) && isKeyReady && (keyValue != -1)) {
            if (keyPressCount < 0) {
                keyPressCount = 0;
            }

            // keyPressCount cannot go below 0 before a press is counted.
            keyPressCount++;
            isKeyReady = false;
            defineKeyCode = keyValue;
            isKeyPressed = true;
            hero.initDirection();
        }
    }

    public void acceptKeyAction() {
        // Codes: 0 up, 1 right, 2 down, 3 left, 4 fire, 5 #, 6 key 1, 7 key 0, 8 star. The star
        // switches goods in every state except loading.
        hero.initDirection();
        int keyValue = defineKeyCode;
        if (sysState != 1) {
            if (keyValue == 8) {
                switchGoods();
            } else if (sysState == 9) {
                // The end message scrolls only after its fade has finished.
                if (manaRenewTime == 1) {
                    if (keyValue == 0 && scrollIndex > 0) {
                        DrawTools.scrollDialog(-1);
                        isRepaintPopWindow = true;
                        scrollIndex--;
                    } else if (!DrawTools.isLastPage() && ((keyValue == 2) || (keyValue == 4))) {
                        DrawTools.scrollDialog(1);
                        isRepaintPopWindow = true;
                        scrollIndex++;
                    }
                }
            } else if (sysState == 2) {
                // In play, keys wait out dialogDelay and any fade.
                if (dialogDelay <= 0) {
                    if (!isInputLocked) {
                        // # repeats the last mission dialog, on the map only.
                        if (keyValue == 5) {
                            if ((sceneMode == 0) && (sysState != 4)) {
                                dlgStrID = missionNPCDlgStrID;
                                enterState(4);
                            }
                        } else {
                            if (keyValue == 7) {
                                enterState(3);
                            } else if (hero.isAlive()) {
                                // Movement keys are ignored while the lasso is out, though fire
                                // still works.
                                if (lassoStartX_logic < 0) {
                                    hero.setDirFlag(keyValue);
                                }

                                if (keyValue == 4) {
                                    useGoodsOrDialog();
                                }
                            }
                        }
                    }
                }
            } else if (sysState == 6) {
                // Vial shop: up and down scroll, and down or fire on the last page closes. Key 1
                // buys a vial for 10 gold, up to 3 held.
                if (keyValue == 0) {
                    if (scrollIndex > 0) {
                        DrawTools.scrollDialog(-1);
                        isRepaintPopWindow = true;
                        scrollIndex--;
                    }
                } else if (keyValue == 2 || keyValue == 4) {
                    if (DrawTools.isLastPage()) {
                        lastSysState = 2;
                        returnLastSysState();
                    } else {
                        DrawTools.scrollDialog(1);
                        scrollIndex++;
                        isRepaintPopWindow = true;
                    }
                } else if (keyValue == 6) {
                    gameMsgStr = null;
                    // After a refusal lastSysState is 2, so closing the message returns to play.
                    // After a purchase enterState has recorded the shop, so closing reopens it.
                    if (gold < 10) {
                        dlgStrID = StrID_buy_failed;
                        enterState(4);
                        lastSysState = 2;
                    } else if (equipInfo[bloodVial_equipID] >= 3) {
                        dlgStrID = StrID_buy_failed;
                        enterState(4);
                        lastSysState = 2;
                    } else {
                        gold -= 10;
                        equipInfo[bloodVial_equipID]++;
                        curGoodsIndex = bloodVial_equipID;
                        dlgStrID = StrID_buy_succeeded;
                        enterState(4);
                    }
                }
            } else if (sysState == 7) {
                if (keyValue == 0) {
                    if (scrollIndex > 0) {
                        DrawTools.scrollDialog(-1);
                        isRepaintPopWindow = true;
                        scrollIndex--;
                    }
                } else if (keyValue == 2 || keyValue == 4) {
                    if (DrawTools.isLastPage()) {
                        lastSysState = 2;
                        returnLastSysState();
                    } else {
                        DrawTools.scrollDialog(1);
                        scrollIndex++;
                        isRepaintPopWindow = true;
                    }
                } else if (keyValue == 6) {
                    // Sword shop: the price is 150 and then 500 at sword level 2.
                    int deltaGold = 150;
                    if (equipInfo[sword_equipID] == 2) {
                        deltaGold = 500;
                    }
                    gameMsgStr = null;
                    if (gold < deltaGold) {
                        dlgStrID = StrID_buy_failed;
                        enterState(4);
                        lastSysState = 2;
                    } else {
                        gold -= deltaGold;
                        equipInfo[sword_equipID]++;
                        dlgStrID = StrID_buy_succeeded;
                        enterState(4);
                    }
                }
            } else if (sysState != 4 && sysState != 5) {
                // Status pages: fire or 0 closes and frees the text. Up and down scroll, left and
                // right cycle through pages 0 to 2 and reset the scroll.
                if (sysState == 3) {
                    if (keyValue != 7 && keyValue != 4) {
                        if (keyValue == 0) {
                            if (scrollIndex > 0) {
                                scrollIndex--;
                                isRepaintPopWindow = true;
                            }
                        } else if (keyValue == 2) {
                            scrollIndex++;
                            isRepaintPopWindow = true;
                        }
                    } else {
                        statsLabelStr = null;
                        statsUnitStr = null;
                        statsValueStr = null;
                        inventoryLabelStr = null;
                        inventoryValueStr = null;
                        inventoryUnitStr = null;
                        sysState = lastSysState;
                    }

                    if (keyValue == 3) {
                        sysTitleID--;
                        if (sysTitleID < 0) {
                            sysTitleID = 2;
                        }

                        scrollIndex = 0;
                        isRepaintPopWindow = true;
                    } else if (keyValue == 1) {
                        sysTitleID++;
                        if (sysTitleID > 2) {
                            sysTitleID = 0;
                        }

                        scrollIndex = 0;
                        isRepaintPopWindow = true;
                    }
                }
            } else if (keyValue == 5 && sysState == 4 || DrawTools.isLastPage() && (keyValue == 2 || keyValue == 4)) {
                // Messages close with # or with down or fire on their last page. A message shown
                // at the game-over mission then opens the end screen.
                if (sysState == 4) {
                    returnLastSysState();
                    if (missionID == GameOverMissionID) {
                        forceRedraw = true;
                        enterState(9);
                    }
                } else {
                    // Each confirm on the fight result moves on. The first turns the summary into
                    // the level-up check. Each later one applies one level. When no further level
                    // is due, heroVictory returns to the map; after a defeat the map reloads from
                    // the start. A win worth two levels shows two level-up pages.
                    if (fightOverState == 0) {
                        fightOverState = 1;
                    } else if (isCanUpgrade()) {
                        roleUpgrade();
                    }
                    if (!isCanUpgrade() && fightOverState == 1) {
                        heroVictory();
                    } else if (fightOverState == 4) {
                        isGameResInitCompleted = false;
                        enterMapScene();
                    } else {
                        enterState(5);
                    }
                }
            } else if (keyValue == 0) {
                if (scrollIndex > 0) {
                    DrawTools.scrollDialog(-1);
                    isRepaintPopWindow = true;
                    scrollIndex--;
                }
            } else if (keyValue == 2 || keyValue == 4) {
                DrawTools.scrollDialog(1);
                isRepaintPopWindow = true;
                scrollIndex++;
            }

        }
        // The key is consumed, and keyPressed may accept the next one.
        isKeyPressed = false;
        isKeyReady = true;
    }
	/**
	 * 1 asks switchGUI for menu 1 and 2 for returnToMenu; commandAction sets 2.
	 */
	private int pendingSysState;

	private void useLasso() {
		// The tip starts at the hero's chest in 16.16 fixed point.
		lassoStartX_logic = (hero.x_pixel - 1) << 16;
		lassoStartY_logic = (hero.y_pixel - (hero.imgHeight * 2 / 7)) << 16;
		isLassoValid = true;
		// Hero direction 0 throws left, 1 up, 3 right, anything else down, at 8<<10 units per ms.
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
		// A nearby NPC takes the fire key before any item.
		if (curNPCIndex != -1)
			dialogWithNPC();
		else if (equipInfo[curGoodsIndex] > 0)
			if (curGoodsIndex == bloodVial_equipID && hero.curHealth != hero.allHealth) 
			{
				hero.heal_hero(hero.allHealth - hero.curHealth);

				// Using the last vial moves the selection to another held item.
				if (--equipInfo[bloodVial_equipID] == 0)
					switchGoods();
			}
			else if (manaRenewTime >= 8000 && sceneMode == 1 && curGoodsIndex != bloodVial_equipID)
			{
				// Other items need a full charge and a fight scene. The veil gives 3 s of speed 33
				// and keeps the hero running in its facing direction, with all afterimages
				// starting at the hero.
				if (curGoodsIndex == veilOfShadows_equipID) {
					usingVeilOfShadowsTime = 3000;
					lastTime_veilOfShadows = 3000;
					shadowsCount = 0;
					hero.moveSpeed = 33;
					for (int i = 0; i < 3; i++) {
						heroShadowsInfo[i * 3] = hero.getImgX();
						heroShadowsInfo[i * 3 + 1] = hero.getImgY();
						heroShadowsInfo[i * 3 + 2] = hero.getImgFrame();
					}

					// This maps facing direction to the key code for the same direction: dir 0 is
					// left (3), 1 up (0), 3 right (1), 2 down (2).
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
				if (curGoodsIndex == bearTrap_equipID) // 捕兽夹
				{
					// The trap is placed a quarter of the hero's height above the feet.
					bearTrapX_pixel = hero.x_pixel;
					bearTrapY_pixel = hero.y_pixel - (hero.imgHeight >> 2);
					isBearTrapValid = true;
				} else if (hero.attackReboundTime <= 0) useLasso();
				// The charge restarts 500 ms below the base: mana 2 gives 1100. This also happens
				// when the lasso is not thrown because attackReboundTime is still positive.
				manaRenewTime = 8000 * mana / 10 - 500;
			}

	}

	// 对话
	private void dialogWithNPC() {
		int npcDlgArrLen;
		int dlgIndex;
		int dlgStrID = -1;
		// The triples are walked while their mission id is at or below missionID, so the last
		// reached triple's dialog wins.
		npcDlgArrLen = NPCDlgInfo[curNPCIndex][0];

		dlgIndex = 1;
		label: for (int i = 0; i < npcDlgArrLen && missionID >= (NPCDlgInfo[curNPCIndex][dlgIndex + 0] & 0xff); dlgIndex += 3, i++) 
		{
			dlgStrID = NPCDlgInfo[curNPCIndex][dlgIndex + 1] & 0xff;

			// A triple for exactly this mission with flag 1 becomes the # dialog and advances the
			// mission.
			if (missionID == NPCDlgInfo[curNPCIndex][dlgIndex + 0] && NPCDlgInfo[curNPCIndex][dlgIndex + 2] == 1) // 为 1 时触发任务事件
			{
				missionNPCDlgStrID = dlgStrID; // remind dialog string id
				commitEvents(true);
				break label;
			}
		}

		gameMsgStr = null;
		// An NPC with no reached dialog acts by image: 5 opens the vial shop and 6 the sword shop,
		// or a refusal at sword level 3. The witch gives string 40, or 41 and the armour when more
		// than 7 of goods frame 4 are held.
		if (dlgStrID == -1) 
		{
			if (NPCObjectPools[curNPCIndex].roleImgID == NPC_blood) 
			{
				this.dlgStrID = StrID_blood;
				enterState(6);
			} 
			else if (NPCObjectPools[curNPCIndex].roleImgID == NPC_sword) 
			{

				if (equipInfo[sword_equipID] == 3) 
				{
					this.dlgStrID = StrID_sword_unable;
					enterState(4);
				} 
				else 
				{
					this.dlgStrID = StrID_sword;

					int swordPrice = 150;
					if (equipInfo[sword_equipID] == 2) swordPrice = 500;

					gameMsgStr = new String[] { "" + swordPrice };
					enterState(7);
				}
			}
			if (NPCObjectPools[curNPCIndex].roleImgID == NPC_witch) 
			{
				this.dlgStrID = 40;
				int i = 0;
				for (; i < missionGoodsImgFrameID.length; i++) 
				{
					if (missionGoodsImgFrameID[i] == 4) 
					{
						if (missionGoodsNum[i] > 7) 
						{
							this.dlgStrID = 41;
							equipInfo[armor_equipID] = 1;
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
		// Cleared so that gameEngine finds the talk target again on its next pass.
		curNPCIndex = -1;
	}

	private void getMissionNPCInfo() {
		// The defaults mean no icon: id -1 and a position off the map.
		missionNPCID = -1;
		missionNPCX_pixel = -100;
		missionNPCY_pixel = -100;

		for (int i = 0; i < mapNPCNum; i++) 
		{
			byte npcDlgNum = NPCDlgInfo[i][0];

			byte startMissionID = NPCDlgInfo[i][1 + npcDlgNum * 3 + 0];
			byte endMissionID = NPCDlgInfo[i][1 + npcDlgNum * 3 + 1];

			// Only NPCs present for the current mission count, and the first with a flag-1 triple
			// at missionID is marked. The icon sits 22 px above the top of its image.
			if (missionID < startMissionID || missionID >= endMissionID) continue;

			int dlgIndex = 1;
			for (int j = 0; j < npcDlgNum; j++, dlgIndex = dlgIndex + 3)
				if (missionID == NPCDlgInfo[i][dlgIndex + 0] && NPCDlgInfo[i][dlgIndex + 2] == 1) 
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
		if (getDefineKeyCode(keyCode, gameAction) != -1) 
		{
			// Only keys that map to a game code are counted. The release is applied on the next
			// logic pass.
			keyPressCount--;
		}
		isKeyReleased = true;
	}

	public void updateHeroDirection() 
	{
		// 使用暗影面纱期间不处理
		if (usingVeilOfShadowsTime > 0) return;
		// During the veil the hero keeps running. Otherwise it stops once no keys are held and the
		// last press has been handled.
		if (isKeyReady) 
		{
			if (keyPressCount <= 0) 
			{
				hero.initDirection();
			}

			isKeyReleased = false;
		}
	}

	public void commandAction(Command c) 
	{

		// The request is acted on by switchGUI.
		if (c == menuInGameCmd) 
		{
			pendingSysState = 2;
		}

	}

	private void drawReverseImage(Image img, int frameX, int frameWidth, int x, int y,
			Graphics g) {
		// The slice shown is the one starting frameX + frameWidth from the image's right edge.
		// With a 200 px image, frameX 40 and frameWidth 20, the image is drawn 140 px left so that
		// its slice 140..160 falls at x.
		int width = img.getWidth();
		// 20 is TOP | LEFT. x is shifted left by the part of the width outside frameX and frameWidth.
		g.drawImage(img, x - (width - frameX - frameWidth), y, 20);
	}

	private void setDrawClip(Graphics g, int x, int y, int width, int height) {
		// Trims the clip to the screen's top and bottom: y -5 with height 20 becomes y 0 with
		// height 15. Left and right are not trimmed.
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
		// True when any part of the rectangle overlaps the screen.
		return x + w > 0 && x < gScreenWidth && y + h > 0 && y < gScreenHeight;
	}

	// 加载地图数据
	// 每张地图初始化一些数据
	public void loadMapInfo(int id) throws IOException {
		// Reads map file "map"+id into the shared tables, builds the palette buffer and pass info,
		// then creates the monsters and NPCs. mList and nList hold three ints per monster and per
		// NPC until the images are ready.
		byte[] mapImgType = new byte[mapImgNum];
		int[] mList = new int[30]; // 每个怪物：x, y, 类型
		int[] nList = new int[36]; // 0->x; 1->y; 2->imgRoleID;
		NPCDlgInfo = null;
		originalBlockMapData = null;
		missionScriptInfo = null;

		NPCDlgInfo = new byte[12][];
		originalBlockMapData = new byte[7][];

		mapCellData = null;
		// All counts restart at 0, so records from the previous map are overwritten from the
		// start.
		mapExitNum = mapCaveNum = mapNPCNum = treasureNum = impassibleBlockNum = fightSceneMonsterNum = 0; // 初始化
		missionScriptNum = 0;
		int monsterNum = 0;
		int mapScriptNum = 0;
		Role monster = null;
		// Room for 15 mission-script triples. promptMissionScript reads only missionScriptNum of
		// them.
		missionScriptInfo = new byte[3 * 15];
		for (int i = 0; i < missionScriptInfo.length; i++) {
			missionScriptInfo[i] = 0x7f;
		}
		int m_cnt = 0;
		mapScriptInfo = new byte[24];

		// initMap only builds the per-map tables the first time after a new game or startup.
		initMap(29);

		if (id < mapType.length) {
			mapTypeID = mapType[id];
			if (mapTypeID == 0) mapIndex_role = curMapIndex;
		}

		// Start cells are packed as x<<16 | y: colour mode 0 gives 0x70004 for (7, 4).
		if (id < colorMode.length) mapColorMode = colorMode[id];
		if (mapColorMode < monstersPos.length) 
		{
			int monsterSlot = 0;
			for (int i = 0; i < monstersPos[mapColorMode].length; i += 2) {
				fightSceneMonsterPos[monsterSlot] = monstersPos[mapColorMode][i] << 16;
				fightSceneMonsterPos[monsterSlot] |= monstersPos[mapColorMode][i + 1];
				monsterSlot++;
			}
		}

		DataInputStream dis = ResourceLoader.getDataInputStream("map" + id);

		// File order: sheet count, sheet ids, width, height, two bytes ignored, the cells, then a
		// script count and the scripts.
		curMapImgNum = dis.read();
		for (int j = 0; j < curMapImgNum; j++)
			mapImgType[j] = (byte) dis.read();
		// A stored id matching no table entry is left as it was.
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

		dis.read();
		dis.read();
		for (int j = 0; j < mapCellNum; j++) {
			mapCellData[j] = dis.readByte();
		}

		// Script kinds: 1 exit, 2 cave, 3 blocking area, 4 mission script, 5 map script, 6 NPC, 7
		// monster, 8 treasure.
		int blockScriptNum = dis.read(); // 脚本的个数
		for (int i = 0, writeIndex; i < blockScriptNum; i++)
			switch (dis.readByte()) {
			case 1:
				writeIndex = mapExitNum * 5;
				mapExitInfo[writeIndex++] = dis.readByte();
				mapExitInfo[writeIndex++] = dis.readByte();
				mapExitInfo[writeIndex++] = dis.readByte();
				mapExitInfo[writeIndex++] = dis.readByte();
				mapExitInfo[writeIndex] = dis.readByte();
				mapExitNum++;
				break;
			case 2:
				writeIndex = mapCaveNum * 6;
				// Boss场景的洞口目标取自bossSceneInfo
				if (mapTypeID == BossTypeID) 
				{
					// On boss maps, bytes 2 and 4 of the cave record come from the current boss
					// visit instead of the file.
					mapCaveInfo[writeIndex++] = dis.readByte();
					mapCaveInfo[writeIndex++] = dis.readByte();
					dis.readByte();
					mapCaveInfo[writeIndex++] = (byte) bossSceneInfo[bossSceneCount * 4 + 1];
					mapCaveInfo[writeIndex++] = dis.readByte();
					dis.readByte();
					mapCaveInfo[writeIndex++] = (byte) bossSceneInfo[bossSceneCount * 4 + 2];
					mapCaveInfo[writeIndex] = dis.readByte();
				} 
				else 
				{
					mapCaveInfo[writeIndex++] = dis.readByte();
					mapCaveInfo[writeIndex++] = dis.readByte();
					mapCaveInfo[writeIndex++] = dis.readByte();
					mapCaveInfo[writeIndex++] = dis.readByte();
					mapCaveInfo[writeIndex++] = dis.readByte();
					mapCaveInfo[writeIndex] = dis.readByte();
				}
				mapCaveNum++;
				break;
			case 3:
				writeIndex = impassibleBlockNum * 7;
				for (int j = 0; j < 7; j++) {
					impassibleBlockInfo[writeIndex] = dis.readByte();
					writeIndex++;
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
				writeIndex = mapScriptNum * 8;
				mapScriptInfo[writeIndex++] = dis.readByte();
				mapScriptInfo[writeIndex++] = dis.readByte();
				mapScriptInfo[writeIndex++] = dis.readByte();
				mapScriptInfo[writeIndex++] = dis.readByte();
				mapScriptInfo[writeIndex++] = dis.readByte();
				mapScriptInfo[writeIndex++] = dis.readByte();
				mapScriptInfo[writeIndex++] = dis.readByte();
				mapScriptInfo[writeIndex] = dis.readByte();
				mapScriptNum++;
				break;
			case 6:
				writeIndex = mapNPCNum * 3;

				// The first two NPC values are kept as signed bytes, so values above 127 come out
				// negative.
				nList[writeIndex++] = (byte) dis.read();
				nList[writeIndex++] = (byte) dis.read();
				nList[writeIndex] = (byte) dis.read();
				
				// The dialog id is 1-based into dialogScript; 0 gives the NPC no triples.
				int dlgScriptID = dis.read();
				int npcDlgIndex = 0;

				if (dlgScriptID > 0) 
				{
					// dlgScriptID is 1-based into dialogScript; 0 means the NPC has no dialog triples.
					int dlgScriptLen = dialogScript[dlgScriptID - 1].length;
					// Layout is 1 count byte, dlgScriptLen triple bytes, then 2 bytes for the start and
					// end mission ids read below.
					NPCDlgInfo[mapNPCNum] = new byte[1 + dlgScriptLen + 2];
					NPCDlgInfo[mapNPCNum][0] = (byte) (dlgScriptLen / 3);
					npcDlgIndex = 1;
					for (int j = 0; j < dlgScriptLen; j++) 
					{
						NPCDlgInfo[mapNPCNum][npcDlgIndex++] = dialogScript[dlgScriptID - 1][j];
					}
				} 
				else 
				{
					NPCDlgInfo[mapNPCNum] = new byte[3];
					NPCDlgInfo[mapNPCNum][0] = 0;
					npcDlgIndex = 1;
				}

				// Start and end missions go into the last two bytes.
				NPCDlgInfo[mapNPCNum][npcDlgIndex++] = dis.readByte(); // start
				NPCDlgInfo[mapNPCNum][npcDlgIndex] = dis.readByte(); // end

				mapNPCNum++;
				break;
			case 7:
				int x, y, type;
				x = dis.read();
				y = dis.read();
				type = dis.read(); // 怪物类型
				// On boss maps every monster gets the visit's forced type.
				if (mapTypeID == BossTypeID) 
				{
					type = bossSceneInfo[bossSceneCount * 4];
				}
				int index = monsterNum * 3;
				mList[index++] = (byte) x;
				mList[index++] = (byte) y;
				mList[index] = (byte) type;


				// Three more bytes per monster go to monsterMagInfo for commitVictory.
				index = monsterNum * 3;
				monsterMagInfo[index++] = dis.readByte(); // 0
				monsterMagInfo[index++] = dis.readByte(); // 1
				monsterMagInfo[index] = dis.readByte(); // 2

				monsterNum++;
				break;
			case 8:
				writeIndex = treasureNum * 6;
				for (int j = 0; j < 6; j++) {
					treasureInfo[writeIndex++] = dis.readByte();
				}
				treasureNum++;
				break;
			}
		dis.close();

		// Each sheet is drawn at the next free 16 px row of the palette buffer. A sheet already at
		// that row from an earlier map is not drawn again. Sheets 3 and 2 cells tall fill rows 0
		// to 2 and 3 to 4.
		Graphics g = mapPaletteBufImg.getGraphics();
		int[] frameList = new int[256]; // 每个地图片断对应的图片 ID
		int[] frameList2 = new int[mapImgNum]; // 每张图片的片断起始索引
		int idx = 0;
		int bufIdx = 0;
		for (int i = 0; i < curMapImgNum; i++) 
		{
			int mapImgIndex = mapImgType[i];
			// 缓冲图中尚无此图片
			if (mapImgIDInBufImg[bufIdx] != mapImgIndex) 
			{
				mapImgIDInBufImg[bufIdx] = mapImgIndex;
				if (mapImg[mapImgIndex] == null) 
				{
					mapImg[mapImgIndex] = ResourceLoader.getImage(mapImgID[mapImgIndex],
							false);
				}
				mapImgCellHeight[mapImgIndex] = mapImg[mapImgIndex].getHeight()
						/ mapCellSize;
				mapImgCellNum[mapImgIndex] = mapImgCellHeight[mapImgIndex]
						* (mapImg[mapImgIndex].getWidth() / mapCellSize);
				g.drawImage(mapImg[mapImgIndex], 0, bufIdx * mapCellSize,
						Graphics.TOP | Graphics.LEFT);

			}

			frameList2[mapImgIndex] = idx;
			for (int j = 0; j < mapImgCellNum[mapImgIndex]; j++, idx++) 
			{
				frameList[idx] = mapImgIndex;
			}

			// The rows a sheet covers below its first are marked 256 so that no sheet is recorded
			// as starting there.
			for (int j = 1; j < mapImgCellHeight[mapImgIndex]; j++)
				mapImgIDInBufImg[bufIdx + j] = 16 * 16;
			bufIdx += mapImgCellHeight[mapImgIndex];
		}

		// Must follow the buffer layout, since it reads the same row records.
		getMapPassInfo();

		// On any other map the boss's slot for today is reset to 0, so it is present on the next
		// boss visit.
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

			// A monster is created only if its slot for this map and day is still 0.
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

				// NPCs use image 17 by default, 18 for type 9 and 19 for type 8. They stand at the
				// centre of their cell's bottom edge, with type 9 raised 8 px.
				int npcImgID = Role.roleIndexMap[17];
				if (nID == 9) 
				{
					npcImgID = Role.roleIndexMap[18];
				} 
				else 
				if (nID == 8) 
				{
					npcImgID = Role.roleIndexMap[19];
				}

				createRoleImgObject(npcImgID);
				NPCObjectPools[i] = new Role(
						2, nID,
						this.roleImgPools[npcImgID]);

				NPCObjectPools[i].setPos_pixel(nX * mapCellSize
						+ 8, nY
						* mapCellSize
						+ mapCellSize);
				if (nID == 9) 
				{
					NPCObjectPools[i].setPos_pixel(nX
							* mapCellSize
							+ 8, nY
							* mapCellSize
							+ mapCellSize
							- 8);
				}
			}
		}
		// After an escape, the monster that started the fight is moved back to where it stood.
		if (isHeroEscape) 
		{
			int monsterIndex = this.getMonsterID(mapFightMonsterID);
			monstersObjectPools[monsterIndex].setPos_logic(monstersX_logic,
					monstersY_logic);
		}
		// Leaving the boss map moves to the next boss visit.
		if (lastMapIndex == BossSceneMapID && curMapIndex != BossSceneMapID) 
		{
			bossSceneCount++;
		}
		lastMapIndex = curMapIndex;
	}

	private int getMonsterDayIndex(int i, int mapID, int day) 
	{
		// Slots are 10 per map and 10*allMapNum per day. Slot 2 of map 15 on day 1 with 29 maps is
		// 2 + 150 + 290 = 442.
		return i + (10 * mapID) + day * 10 * allMapNum;

	}

	private void createMapMonster(int monInfoOffset, int mapEventOffset, int mapX, int mapY) {
		int maxMonsterId = 0;
		// Skips the count byte, the listed bytes and the gold byte to the monster count. The
		// highest monster type in the encounter becomes the figure shown on the map.
		int mapIdOffset = monInfoOffset + ((fightSceneInfo[monInfoOffset] & 0xFF) + 2);

		int wayNum = fightSceneInfo[mapIdOffset++];
		for (; wayNum > 0; wayNum--) {
			int monId = fightSceneInfo[mapIdOffset++];
			mapIdOffset++;
			if (monId > maxMonsterId) {
				maxMonsterId = monId;
			}
		}

		createMonsters(mapEventOffset, monInfoOffset, maxMonsterId, 1);
		// The new monster is the last in the pool; it is placed at its map cell.
		monstersObjectPools[fightSceneMonsterNum - 1].initPosition_monsters(mapEventOffset, monInfoOffset, mapX,
				mapY);
	}

	/**
	 * 怪物全属性
	 */
	private void createMonsters(int mapEventOffset, int monInfoOffset, int maxMonsterId, int num) {
		// 16 bytes per monster type: gold is scaled by 10, speed by 1000 and attack range by 10.
		int monInfoOffset2 = maxMonsterId * 16;
		byte roleId = monsterAttributeInfo[monInfoOffset2++];
		byte aiType = monsterAttributeInfo[monInfoOffset2++];
		int Health = monsterAttributeInfo[monInfoOffset2++] & 0xFF;
		int Exp = monsterAttributeInfo[monInfoOffset2++] & 0xFF;

		byte spellId = monsterAttributeInfo[monInfoOffset2++];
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
			// In a fight each monster takes the next of the four start cells; on the map the
			// caller positions it afterwards.
			if (sceneMode == 1) {
				initMonsterPos(mapEventOffset, monInfoOffset, maxMonsterId,
						fightSceneMonsterPos[fightSceneMonsterNum] >> 16,
						fightSceneMonsterPos[fightSceneMonsterNum] & 0xFFFF);
			} else {
				initMonsterPos(mapEventOffset, monInfoOffset, maxMonsterId, 0, 0);
			}
			mapEventOffset++;
			monstersObjectPools[fightSceneMonsterNum - 1].initialize_monsters(roleId, aiType, Health,
					spellId, Gold, Level, intelligence, dexterity, moveSpeed,
					attackRange, awardID1, awardID2, awardID3, awardID4,
					awardID5);
			// Each monster's experience is added to curFightSceneExp. createFightMonsters resets
			// it only for fights.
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
		int monsterImgId = Role.roleIndexMap[maxMonsterId];
		createRoleImgObject(monsterImgId);
		monstersObjectPools[fightSceneMonsterNum] = new Role(1, maxMonsterId,
				roleImgPools[monsterImgId]);
		monstersObjectPools[fightSceneMonsterNum].initPosition_monsters(mapEventOffset, monInfoOffset, mapX, mapY);
		// Incremented after the role is stored, so the new monster is at fightSceneMonsterNum-1
		// for the caller.
		fightSceneMonsterNum++;
	}

	/**
	 * 创建需要用到的怪物图片
	 * 
	 * @param monsterImgId
	 *            图片id
	 */
	private void createRoleImgObject(int monsterImgId) {
		// Images are created once per slot. A slot with a palette resource gets its palette
		// swapped through createPaletteImage.
		if (roleImgPools[monsterImgId] == null) {
			if (Role.rolePaletteResID[monsterImgId] == -1) {
				roleImgPools[monsterImgId] = createRoleImage(Role.roleImgResID[monsterImgId]);
			} else {
				roleImgPools[monsterImgId] = createPaletteImage(Role.roleImgResID[monsterImgId],
						Role.rolePaletteResID[monsterImgId]);
			}
		}
	}

	/********************************************************************************************
	 * EvilKing FightScene
	 ********************************************************************************************
	 */

	private void saveHeroPosBeforeFight() {
		// The hero's map position and facing are saved, then the hero is placed at the fight start
		// cell facing up.
		heroOnMapX_pixel = hero.x_pixel;
		heroOnMapY_pixel = hero.y_pixel;
		heroOnMapDir = hero.dir;
		hero.setPos_pixel(heroPosX_fightScene * mapCellSize,
				heroPosY_fightScene * mapCellSize);
		hero.dir = 1;
	}

	private void heroVictory() {
		commitVictory();
		returnFromFightScene();
		isHeroEscape = false;
	}

	private void finishWonFight() {
		// Marks the map monster beaten for today and adds the fight's monsters to the kill total.
		allDayMonstersState[getMonsterDayIndex(mapFightMonsterID, curMapIndex, day)] = 1;
		allMonstersKilled += fightSceneMonsterNum;
		// From mission 55, a win on the boss map skips the result page.
		if (missionID >= 55 && curMapIndex == BossSceneMapID) {
			// 如果是主线任务并且杀死魔王则结束游戏
			heroVictory();
		} else {
			fightOverState = 0;
			enterState(5);
		}
	}

	private void heroBeSlain() {
		// Defeat: the result page opens and the game is saved with reduced health. On the boss map
		// the save points to the visit's return map through cave 0.
		fightOverState = 4;
		enterState(5);
		isHeroSlain = true;
		if (curMapIndex == BossSceneMapID) {
			curMapIndex = bossSceneInfo[bossSceneCount * 4 + 3];
			hero.cavePointNextMapCaveID = 0;
			exitOrCave = 1;
		}
		writeGameRecords();
	}

	/**
	 * 战争胜利后处理任务事件与普通事件，经验与钱币
	 */
	private void commitVictory() {
		// The fight's map monster decides whether a win commits an event, and whether it stays
		// beaten for days day to 5.
		int monInfoOffset = mapFightMonsterID * 3;
		if (monsterMagInfo[monInfoOffset + 0] == 1) {
			if (monsterMagInfo[monInfoOffset + 1] == 1) {
				commitEvents(false);
			} else {
				commitEvents(true);
			}
		}
		if (monsterMagInfo[monInfoOffset + 2] == 1) {
			for (int i = day; i < 6; i++) {
				allDayMonstersState[getMonsterDayIndex(mapFightMonsterID, curMapIndex, i)] = 1;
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
		// Advances the mission, or this map's event counter, then refreshes everything that
		// depends on it: scripts, draw list, blocking areas, the mission NPC and mission goods.
		if (isMissionEvent) {
			missionID++;

			Role monster;
			// Missions 28 and 1 launch a projectile from the first monster's mid-height at the
			// hero. Mission 28 also blocks keys for a long time.
			if (missionID == killNPCEventID + 2) {
				monster = monstersObjectPools[0];
				int waveInfoOffset = monster.waveInfoArrayID_monsters[monster.protectWaveNum_monsters];
				Wave.setPosition(monster.x_logic, monster.y_logic - (monster.imgHeight << 15), waveInfoOffset);
				Wave.launch(hero.x_pixel, Role.getHeroCenterY_logic() >> 16, monster.waveSpeed_monsters, waveInfoOffset);
				setDialogDelay(16777215);
			}
			else if (missionID == specialEventID) {
				monster = monstersObjectPools[0];
				int waveInfoOffset = monster.waveInfoArrayID_monsters[monster.protectWaveNum_monsters];
				Wave.setPosition(monster.x_logic, monster.y_logic - (monster.imgHeight << 15), waveInfoOffset);
				Wave.launch(hero.x_pixel, Role.getHeroCenterY_logic() >> 16, monster.waveSpeed_monsters, waveInfoOffset);
			}
			System.out.println("missionID = " + missionID);
		} else {
			curMapEventID[curMapIndex]++;
			System.out.println("eventID = " + curMapEventID[curMapIndex]);
		}
		isMissionScriptPending = true;
		createRoleObjectPools();
		openMapBlock();
		getMissionNPCInfo();

		commitGameGoods();
	}

	/**
	 * 保留地图上的障碍物或阻挡块
	 */
	private void saveOriginalMapBlock() {
		// Copies the cells under each blocking area before createImpassibleBlock overwrites them,
		// so that openMapBlock can restore them.
		int i = 0;
		for (int k = 0; k < impassibleBlockNum; k++) {
			byte mapX = impassibleBlockInfo[i + 0];
			int mapY = impassibleBlockInfo[i + 1];
			byte width = impassibleBlockInfo[i + 2];
			byte height = impassibleBlockInfo[i + 3];
			originalBlockMapData[k] = new byte[width * height];
			int mapX_2 = width + mapX;
			int mapY_2 = height + mapY;
			int n = 0;
			for (; mapY < mapY_2; mapY++) {
				// The inner loop restarts from the area's left edge for each row.
				for (int j = impassibleBlockInfo[i + 0]; j < mapX_2; j++) {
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
		saveOriginalMapBlock();
		int i = 0;
		for (int k = 0; k < impassibleBlockNum; k++) {
			int eventID = missionID;
			// An area closes while its counter (the map event counter when byte 6 is 1, otherwise
			// missionID) lies in its inclusive range, by filling its cells with 2.
			if (impassibleBlockInfo[i + 6] == 1) {
				eventID = curMapEventID[curMapIndex];
			}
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
			// An area reopens when its counter moves just past the range end: with a last event of
			// 4 it opens at 5. changeMapData repaints the restored cells.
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
		// Edges are tested in the order left, top, bottom, right, so only one is taken.
		if (heroX < 0) {
			heroMapExitID = 0;
			isHeroOutOfMap = true;
		} else if (heroY < 0) {
			heroMapExitID = 1;
			isHeroOutOfMap = true;
		} else if (heroY >= mapCellHeight * mapCellSize) {
			heroMapExitID = 2;
			isHeroOutOfMap = true;
		} else if (heroX >= mapCellWidth * mapCellSize) {
			heroMapExitID = 3;
			isHeroOutOfMap = true;
		}

		// On the map, the first exit lying on that edge is taken. The hero's offset from it is
		// saved, with x at least 8 px to the right, and the target map is loaded. With no exit on
		// that edge nothing changes here. In a fight, any edge means escape.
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
					if ((mapExitID == 3 && mapX2 == mapCellWidth)
							|| (mapExitID == 0 && mapX1 == 0)
							|| (mapExitID == 1 && mapY1 == 0)
							|| (mapExitID == 2 && mapY2 == mapCellHeight)) {
						heroMapExitOffsetX_pixel = mapCellSize * mapX1 - heroX;
						heroMapExitOffsetY_pixel = mapCellSize * mapY1 - heroY;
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
				returnFromFightScene();
			}
		}
	}

	public static boolean isForcedDefeat() {
		// Returns false, so a held blood vial is used whenever the hero falls.
		return false;
	}

	/**
	 * 返回出战前所在地图
	 */
	private void returnFromFightScene() {
		// Restores the map position and facing and reloads the map; the escape flag moves the fled
		// monster back.
		isHeroEscape = true;
		hero.setPos_pixel(heroOnMapX_pixel, heroOnMapY_pixel);
		hero.dir = heroOnMapDir;
		sceneMode = 0;
		enterState(2);
		hero.initFight_hero();
		isBearTrapValid = false;
		// -1 ends the veil; the trap is removed as well.
		usingVeilOfShadowsTime = -1;
		hero.moveSpeed = 19;
	}

	/**
	 * 确定勇者从地图出口或洞穴进入新地图时的位置
	 */
	private void initHeroExitOrCavePos() {
		int mapPixelWidth = mapCellWidth * mapCellSize;
		int mapPixelHeight = mapCellHeight * mapCellSize;
		// Arrival by exit: the hero appears at the opposite edge of the new map, keeping the saved
		// offset along it. Leaving right puts x at 1, leaving left at the width minus 1, leaving
		// bottom puts y at 8, and leaving top at the height minus 1. The loop does not stop at a
		// match.
		if (exitOrCave == 0) {
			// 由地图出口
			int i = 0;
			for (int k = 0; k < mapExitNum; k++) {
				int mapX1 = mapExitInfo[i + 0] * mapCellSize;
				int mapY1 = mapExitInfo[i + 1] * mapCellSize;
				int mapX2 = mapExitInfo[i + 2] * mapCellSize + mapX1;
				int mapY2 = mapExitInfo[i + 3] * mapCellSize + mapY1;
				i += 5;
				if (mapExitID == 3 && mapX1 == 0) {
					hero.setPos_pixel(1, mapY1 - heroMapExitOffsetY_pixel);
				} else if (mapExitID == 0 && mapX2 == mapPixelWidth) {
					hero.setPos_pixel(mapPixelWidth - 1, mapY1 - heroMapExitOffsetY_pixel);
				} else {
					int mapX = mapX1 - heroMapExitOffsetX_pixel;
					if (mapExitID == 2 && mapY1 == 0) {
						hero.setPos_pixel(mapX, 8);
					} else if (mapExitID == 1 && mapY2 == mapPixelHeight) {
						hero.setPos_pixel(mapX, mapPixelHeight - 1);
					}
				}
			}
		} else if (exitOrCave == 1) {
			int i = 0;
			for (int k = 0; k < mapCaveNum; k++) {
				// 在map上是否存在nextMapCaveID
				if (mapCaveInfo[i + 3] == hero.cavePointNextMapCaveID) {
					// Arrival by cave: the hero stands 8 px right and 24 px below the cave's
					// top-left corner, facing down, or up on boss maps and map 26.
					int mapX = mapCaveInfo[i + 0] * mapCellSize;
					int mapY = mapCaveInfo[i + 1] * mapCellSize;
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
		// Returns the low 24 bits, 0 to 16777215.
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
		// Health is 5 + 3*level, refilled, except during missions 37 to 40. Strength and mana come
		// from the level tables: level 3 gives 14 health, strength 3 and mana 2.
		level++;
		if (missionID <= 36 || missionID >= 41) {
			hero.allHealth = 5 + 3 * level;
			hero.curHealth = hero.allHealth;
		}
		hero.strength = game_strength_level[level];
		mana = game_mana_level[level];
	}

	/**
	 * 是否符合升级该主人公
	 * 
	 * @return 符合升级与否的参数
	 */
	private boolean isCanUpgrade() {
		// Counts the current fight's experience before it is added, and stops at index 16.
		if (level < 16) {
			int needExpCount = game_exp_level[level + 1];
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
			// Pairs are read as (mission id, goods frame); matching slots are emptied.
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
		// Closing a message opened from a shop reopens the shop, except the sword shop at level 3,
		// which returns to play.
		if (lastSysState == 6) {
			dlgStrID = StrID_blood;
			gameMsgStr = null;
			enterState(6);
		} else if (lastSysState == 7) {
			if (equipInfo[sword_equipID] == 3) {
				sysState = 2;
			} else {
				dlgStrID = StrID_sword;
				int swordPrice = 150;
				if (equipInfo[sword_equipID] == 2) {
					swordPrice = 500;
				}
				gameMsgStr = new String[1];
				gameMsgStr[0] = new StringBuffer().append(swordPrice).toString();
				enterState(7);
			}
		} else {
			sysState = lastSysState;
		}
	}

	// 初始化各地图的怪物状态、宝箱状态与事件编号
	private void initMap(int allMapNum) {
		this.allMapNum = allMapNum;
		// The tables are built once and kept across map loads, so progress made on other maps
		// persists.
		if (allDayMonstersState != null) {
			return;
		}

		// 10 monster slots for each map and each of 6 days, all 0 (present). 10 treasure slots per
		// map, all 1 (present). One event counter per map, all 0.
		int monsterStateCount = 10 * allMapNum * 6;
		allDayMonstersState = new byte[monsterStateCount];
		for (int i = 0; i < monsterStateCount; i++) {
			allDayMonstersState[i] = 0;
		}

		int treasureCount = 10 * allMapNum;
		treasureValidFlag = new byte[treasureCount];
		for (int i = 0; i < treasureCount; i++) {
			treasureValidFlag[i] = 1;
		}
		curMapEventID = new byte[allMapNum];
		for (int i = 0; i < allMapNum; i++) {
			curMapEventID[i] = 0;
		}
	}

	// 当怪物死亡时的动画的函数
	private void drawMonstersDestroy(Role mapRole, int mapX, int mapY, Graphics g) {
		g.setClip(0, 0, gScreenWidth, gScreenHeight);
		int destroyFrameTime = mapRole.destroyFrameTime;
		// The destroy image holds four frames across.
		int frameW = monsterDestroyedImg.getWidth() / 4;
		int imgH = monsterDestroyedImg.getHeight();

		int rx = mapRole.x_pixel - mapX;
		int ry = mapRole.y_pixel - mapY - (mapRole.imgHeight >> 1) - mapRole.z_pixel;

		// During the first 100 ms a flash circle grows from 4/3 of a frame width and darkens from
		// 255 to 191. Four lines spin from its centre at rising speeds.
		if (destroyFrameTime < 100) {
			final int radiusGrowth = frameW / 6;
			int radius = 4 * frameW / 3 + destroyFrameTime * radiusGrowth / 100;
			int lum = 255 - (destroyFrameTime << 6) / 100;
			g.setColor((((lum << 8) | lum) << 8) | lum);
			g.fillArc(rx - (radius >> 1), ry - (radius >> 1), radius, radius, 0, 360);
			lum = (radius << 2) / 3;
			for (int i = 1, index = 0; i <= 4; i++) {
				index = i << 7;
				index += gameSpendTime * (i << 0);
				g.drawLine(rx, ry, rx + (getNegCos(index) * lum >> 15), ry + (getSin(index) * lum >> 15));
			}
		}
		int imgX = rx - (frameW >> 1);
		int imgY = ry - (imgH >> 1);
		if (isInScreen(imgX, imgY, frameW, imgH) == false) {
			return;
		}
		setDrawClip(g, imgX, imgY, frameW, imgH);
		// Frames then advance every 125 ms, reaching the fourth at 375 ms.
		imgX -= ((destroyFrameTime * 4 / 500) * frameW);
		g.drawImage(monsterDestroyedImg, imgX, imgY, 20);
	}

	// 设置方向初始值并重新初始化勇者的方向
	private void setDialogDelay(int dialogDelay) {
		// Setting a delay also stops the hero's movement.
		this.dialogDelay = dialogDelay;
		hero.initDirection();
	}

	private void playSound(int index) {
		// Loops the track only when it differs from the current one.
		if (curSoundIndex != index) {
			sound.stopSound();
			sound.playSound(index, -1);
			curSoundIndex = index;
		}
	}

	private int brightenColor(int RGB) {
		// Raises each channel by colorChangeTime/300 of itself and clamps it at 255. At 150,
		// 0x3d8eff gives red 91, green 213 and blue 255.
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
		// Every 300 ms of curStepCount, a heart flies in to the health icon from up to a fifth of
		// the screen height away. Its direction lies between left and straight down, angles 0 to
		// 128 of 512, and swings over time.
		if (curStepCount > 0) {
			int index = curStepCount / 300;
			int len = curStepCount - index * 300;

			int r = gScreenHeight / 5;
			index *= 256;
			index += gameSpendTime >> 1; // 根据播放的时间调整
			index = getSin(index);
			index *= 512;
			index = index >> 18;
			index += 64;

			len = r * len / 300;
			drawHeroLifeIcon(x + (getNegCos(index) * len >> 15), y + (getSin(index) * len >> 15), g);
		}
	}
  /**
   * Approximate distance: the larger component plus half of the smaller one.
   * @param dx int
   * @param dy int
   * @return int
   */
  public static int approxDistance(int dx, int dy) {
    // (3, 4) gives 4 + 1 = 5, close to the true 5; (5, 5) gives 7 against about 7.07.
    dx = Math.abs(dx);
    dy = Math.abs(dy);
    return Math.max(dx, dy) + ((Math.min(dx, dy) >> 1));
  }

  public void drawGameMap(Graphics g, int baseX, int baseY, int widthOnLCD, int heightOnLCD, int viewX, int viewY) {
    // The view is clamped to the map and split into a cell and a pixel offset inside that cell.
    if (viewX < 0) {
      viewX = 0;
    }
    else {
      int mapPixelWidth = mapCellWidth * mapCellSize;
      int wideToRight = mapPixelWidth - widthOnLCD;
      if (viewX > wideToRight) {
        viewX = wideToRight;
      }
    }
    if (viewY < 0) {
      viewY = 0;
    }
    else {
      int mapPixelHeight = mapCellHeight * mapCellSize;
      int heightToBottom = mapPixelHeight - heightOnLCD;
      if (viewY > heightToBottom) {
        viewY = heightToBottom;
      }
    }
    int theX_cell = viewX / mapCellSize;
    int theY_cell = viewY / mapCellSize;
    int theX_OffsetPixel_onTheCell = viewX - theX_cell * mapCellSize;
    int theY_OffsetPixel_onTheCell = viewY - theY_cell * mapCellSize;
    // разница c той отрисовкой...
    
    int deltaX_cell = theX_cell - gViewX_cell;
    // A first draw, or a jump of more than one cell, repaints the whole buffer. A move of exactly
    // one cell repaints only the new column or row. No move repaints nothing.
    int deltaY_cell = theY_cell - gViewY_cell;

    if ( (gViewX_cell == -1) || ( (deltaX_cell > 1) || (deltaX_cell < -1) || (deltaY_cell > 1) || (deltaY_cell < -1))) {
      // full redraw of the wrapped screen buffer
      int start = viewX - theX_OffsetPixel_onTheCell;
      // The buffer wraps: the view's first cell sits at pixel position modulo the buffer size. The
      // repaint is split into four blocks around the wrap point. With a 12 cell buffer and view
      // cell 14, map cells 14 to 23 go to buffer x 32 to 191 and cells 24 to 25 to x 0 to 31.
      int end = viewY - theY_OffsetPixel_onTheCell;
      int bufX = start % screenBufImg_map.getWidth();
      int bufY = end % screenBufImg_map.getHeight();
      int width2 = theX_cell % screenBufImgWidth_map;
      int height2 = theY_cell % screenBufImgHeight_map;
      start = screenBufImgWidth_map - width2;
      end = screenBufImgHeight_map - height2;

      reDrawScreenBuf(screenBufImgG, bufX, bufY, theX_cell, theY_cell, start, end);
      reDrawScreenBuf(screenBufImgG, bufX, bufY - height2 * mapCellSize, theX_cell, theY_cell + end, start, height2);
      reDrawScreenBuf(screenBufImgG, bufX - width2 * mapCellSize, bufY, theX_cell + start, theY_cell, width2, end);
      reDrawScreenBuf(screenBufImgG, bufX - width2 * mapCellSize, bufY - height2 * mapCellSize, theX_cell + start
                      , theY_cell + end, width2, height2);
    }
    else {
      if ( (deltaX_cell != 0) || (deltaY_cell != 0)) {
        Graphics theBuf = screenBufImgG;
        int newCellX = -1;
        int newCellY = -1;
        int oldX_cell_temp = theX_cell;
        int oldY_cell_temp = theY_cell;
        // Moving left or up exposes the first column or row of the view; moving right or down
        // exposes the last.
        if (theX_cell < gViewX_cell) {
          oldX_cell_temp = 0;
          newCellX = 0;
          
        }
        else if(theX_cell > gViewX_cell){
          oldX_cell_temp = screenBufImgWidth_map - 1;
          newCellX = screenBufImgWidth_map - 1;
          
        }
        if (theY_cell < gViewY_cell) {
          oldY_cell_temp = 0;
          newCellY = 0;
          
        }
        else if(theY_cell > gViewY_cell){
          oldY_cell_temp = screenBufImgHeight_map - 1;
          newCellY = screenBufImgHeight_map - 1;
        }
        // рисуем по X
        if (newCellX != -1) {
          int needDrawCellX = (theX_cell + oldX_cell_temp) % mapCellWidth;
          int pixelX = viewX - theX_OffsetPixel_onTheCell + oldX_cell_temp * mapCellSize;
          int pixelY = viewY - theY_OffsetPixel_onTheCell;

          int clipX;
          int clipY;
          clipX = pixelX % screenBufImg_map.getWidth();
          clipY = pixelY % screenBufImg_map.getHeight();
          // The new column is repainted top to bottom, wrapping the buffer y at its height.
          int drawFrom = needDrawCellX + theY_cell * mapCellWidth;
          int drawToCell_Y = screenBufImgHeight_map;
          if ( (theY_cell + drawToCell_Y) > mapCellHeight) {
            drawToCell_Y = mapCellHeight - theY_cell;
          }
          for (int j = 0; j < screenBufImgHeight_map; j++) {
            theBuf.setClip(clipX, clipY, mapCellSize, mapCellSize);
            // Palette cell n lies at column n%6 and row n/6 of the 96 px palette buffer, as in
            // changeMapData.
            int theCellType = (mapCellData[drawFrom] & 0xff) * mapCellSize;
            int stepsDown = theCellType / mapPaletteBufImg.getWidth();
            int stepsRight = stepsDown * mapPaletteBufImg.getWidth();
            theBuf.drawImage(mapPaletteBufImg, clipX - theCellType + stepsRight, clipY - stepsDown * mapCellSize, Graphics.LEFT | Graphics.TOP);
            drawFrom += mapCellWidth;
            clipY += mapCellSize;
            if (clipY >= screenBufImg_map.getHeight()) {
              clipY = 0;
            }
            if (j == (drawToCell_Y - 1)) {
              drawFrom = drawFrom % mapCellWidth;
            }
          }
        }
        // рисуем по Y
        if (newCellY != -1) {
          // The new row is repainted the same way, left to right, wrapping the buffer x.
          int needDrawCellY = (theY_cell + oldY_cell_temp) % mapCellHeight;
          int pixelX = viewX - theX_OffsetPixel_onTheCell;
          int pixelY = viewY - theY_OffsetPixel_onTheCell + oldY_cell_temp * mapCellSize;

          int clipX;
          int clipY;
          clipX = pixelX % screenBufImg_map.getWidth();
          clipY = pixelY % screenBufImg_map.getHeight();
          int drawFrom = theX_cell + needDrawCellY * mapCellWidth;
          int drawToCell_X = screenBufImgWidth_map;
          if ( (theX_cell + drawToCell_X) > mapCellWidth) {
            drawToCell_X = mapCellWidth - theX_cell;
          }
          for (int i = 0; i < screenBufImgWidth_map; i++) {
            int theCellType = (mapCellData[drawFrom] & 0xff) * mapCellSize;
            theBuf.setClip(clipX, clipY, mapCellSize, mapCellSize);
            int stepsDown = theCellType / mapPaletteBufImg.getWidth();
            int stepsRight = stepsDown * mapPaletteBufImg.getWidth();
            theBuf.drawImage(mapPaletteBufImg, clipX - theCellType + stepsRight, clipY - stepsDown * mapCellSize, Graphics.LEFT | Graphics.TOP);
            drawFrom ++;
            clipX += mapCellSize;
            if (clipX >= screenBufImg_map.getWidth()) {
              clipX = 0;
            }
            if (i == (drawToCell_X - 1)) {
              drawFrom = drawFrom - mapCellWidth;
            }
          }

        }
      }
    }
    // Remembering the drawn cell is what lets the next call repaint only the difference.
    gViewX_cell = theX_cell;
    gViewY_cell = theY_cell;
    int start = viewX - theX_OffsetPixel_onTheCell;
    int end = viewY - theY_OffsetPixel_onTheCell;
    viewX = start % screenBufImg_map.getWidth();
    viewY = end % screenBufImg_map.getHeight();

    // The buffer is drawn four times, shifted by its width and height, so the wrapped parts join
    // on screen. With buffer start 32 and an in-cell offset of 5, copies land at -37 and 155.
    int offset1 = baseX - theX_OffsetPixel_onTheCell - viewX;
    int offset2 = baseY - theY_OffsetPixel_onTheCell - viewY;
    g.drawImage(screenBufImg_map, offset1, offset2, Graphics.LEFT | Graphics.TOP);
    g.drawImage(screenBufImg_map, offset1, offset2 + screenBufImg_map.getHeight(), Graphics.LEFT | Graphics.TOP);

    offset1 += screenBufImg_map.getWidth();
    g.drawImage(screenBufImg_map, offset1, offset2, Graphics.LEFT | Graphics.TOP);
    g.drawImage(screenBufImg_map, offset1, offset2 + screenBufImg_map.getHeight(), Graphics.LEFT | Graphics.TOP);
  }

  private void reDrawScreenBuf(Graphics theBuf, int bufX, int bufY, int drawGameMapX_cell, int drawGameMapY_cell, int cellWidthToRight, int cellHeightToBottom) {
    // Drops one column or row when the block would run past the map's right or bottom edge.
    if ( (drawGameMapX_cell + cellWidthToRight) > mapCellWidth) {
      cellWidthToRight = cellWidthToRight - 1;
    }
    if ( (drawGameMapY_cell + cellHeightToBottom) > mapCellHeight) {
      cellHeightToBottom = cellHeightToBottom - 1;
    }
    int drawTo_Y = bufY;
    // Paints row by row from the given map cell into the buffer, one clipped palette cell at a
    // time.
    int drawFrom = drawGameMapX_cell + drawGameMapY_cell * mapCellWidth;
    for (int j = 0; j < cellHeightToBottom; j++) {
      int tmpClipX = bufX;
      int tmpDrawFrom = drawFrom;

      for (int i = 0; i < cellWidthToRight; i++) {
        int theCellType = (mapCellData[tmpDrawFrom] & 0xff) * mapCellSize;
        int stepsDown = theCellType / mapPaletteBufImg.getWidth();
        int stepsRight = stepsDown * mapPaletteBufImg.getWidth();
        theBuf.setClip(tmpClipX, drawTo_Y, mapCellSize, mapCellSize);
        theBuf.drawImage(mapPaletteBufImg, tmpClipX - (theCellType - stepsRight), drawTo_Y - stepsDown * mapCellSize, Graphics.LEFT | Graphics.TOP);
        tmpClipX += mapCellSize;
        tmpDrawFrom ++;

      }
      drawTo_Y += mapCellSize;
      drawFrom += mapCellWidth;
    }
  }

  private void changeMapData(int cellX, int cellY, byte newCellData) {
    // The cell is repainted in the buffer only if it lies inside the window drawn last. Its buffer
    // position is its cell coordinate modulo the buffer size.
    mapCellData[cellX + cellY * mapCellWidth] = newCellData;
    if ( (cellX >= gViewX_cell) && (cellX < gViewX_cell + screenBufImgWidth_map)
        && (cellY >= gViewY_cell) && (cellY < gViewY_cell + screenBufImgHeight_map)) {
      int pixelX = (cellX % screenBufImgWidth_map) * mapCellSize;
      int pixelY = (cellY % screenBufImgHeight_map) * mapCellSize;
      screenBufImgG.setClip(pixelX, pixelY, mapCellSize, mapCellSize);
      int theCellType = (newCellData & 0xff) * mapCellSize;
      // For a 96 px palette buffer, cell 14 is read from x 32 and y 32.
      int clipX = pixelX - (theCellType % mapPaletteBufImg.getWidth());
      int clipY = pixelY - (theCellType / mapPaletteBufImg.getWidth()) * mapCellSize;
      screenBufImgG.drawImage(mapPaletteBufImg, clipX, clipY, Graphics.LEFT | Graphics.TOP);
    }
  }

    /**
     * Number keys are checked first, then game actions; any other key returns -1 and is ignored.
     */
    public static final int getDefineKeyCode(int keyCode, int gameAction) {
    if (keyCode == Canvas.KEY_NUM2) {
      return 0;
    }
    else if (keyCode == Canvas.KEY_NUM8) {
      return 2;
    }
    else if (keyCode == Canvas.KEY_NUM4) {
      return 3;
    }
    else if (keyCode == Canvas.KEY_NUM6) {
      return 1;
    }
    else if (keyCode == Canvas.KEY_NUM5) {
      return 4;
    }
    else if (keyCode == Canvas.KEY_NUM1) {
      return 6;
    }
    else if (keyCode == Canvas.KEY_STAR) {
      return 8;
    }
    else if (keyCode == Canvas.KEY_POUND) {
      return 5;
    }
    else if (keyCode == Canvas.KEY_NUM0) {
      return 7;
    }
    else if (gameAction == Canvas.UP) {
      return 0;
    }
    else if (gameAction == Canvas.DOWN) {
      return 2;
    }
    else if (gameAction == Canvas.LEFT) {
      return 3;
    }
    else if (gameAction == Canvas.RIGHT) {
      return 1;
    }
    else if (gameAction == Canvas.FIRE) {
      return 4;
    }
    return -1;
  }

  // Returns the smallest range (0..3) that holds both |x| and |y|.
  public static int getStepShift(int x, int y) {
    x = Math.abs(x);
    y = Math.abs(y);

    // The limits are 17, 34 and 68 px in 16.16 fixed point: a 20 px component gives 1.
    if ( (x <= 1114112) && (y <= 1114112)) {
      return 0;
    }
    else if ( (x <= 2228224) && (y <= 2228224)) {
      return 1;
    }
    else if ( (x <= 4456448) && (y <= 4456448)) {
      return 2;
    }
    return 3;
  }

  public void loadSpLogo() {
    // Each image is loaded only if missing. A failure is logged and leaves the remaining images
    // null.
    try {
      if (logo0Img == null) {
        logo0Img = Image.createImage("/logo0.png");
      }
      if (logo1Img == null) {
        logo1Img = Image.createImage("/logo1.png");
      }
      if (logo2Img == null) {
        logo2Img = Image.createImage("/logo2.png");
      }
      if (logo3Img == null) {
        logo3Img = Image.createImage("/bbox50.png");
      }
    }
    catch (Exception e) {
      // Prints the message followed by logo0Img, which is null when the first image failed.
      System.out.println(new StringBuffer().append("error loadSpLogo").append(logo0Img).toString());
    }
  }

  public void freeSpLogo() {
    logo0Img = null;
    logo1Img = null;
    logo2Img = null;
    logo3Img = null;
  }

  protected boolean engine_Splogo(int deltaTime, int runTime) {
    boolean isLogoShowing = true;
    // The splash shows for 1 s or until a key; ending it sets logoTime to 40.
    if (logoState == -1) {
      showLogoTime = runTime + 1000;
      logoState = 0;
    }
    if (logoState == 0) {
      if ( (showLogoTime < runTime) || (isKeyPressed_splogo)) {
        logoState = -1;
        isLogoShowing = false;
        isKeyPressed_splogo = false;
        logoTime = 40;
      }
    }

    return isLogoShowing;
  }

  public void keyPressed_Splogo(int keyCode, int gameAction) {
    // A key below 20 jumps to 20, and later to 40.
    if (logoTime < 20) {
      logoTime = 20;
    }
    else {
      logoTime = 40;
    }
  }

  protected void drawSpLogo(Graphics g) {
    try {
      g.setColor(0xFFFFFF);
      g.setClip(0, 0, sWidth, sHeight);
      g.fillRect(0, 0, sWidth, sHeight);
      // Below 20 the first pair shows, with logo1 revealed by widening its clip.
      if (logoTime < 20) {
        if ( (logo0Img != null) && (logo1Img != null)) {
          g.drawImage(logo0Img, sWidth / 2, (sHeight - logo0Img.getHeight() - logo1Img.getHeight() * 2) / 2, Graphics.TOP | Graphics.HCENTER);
        }
        int clipWidth = 0;
        // logo1 is revealed by widening the clip. clipWidth grows by 14 px every two ticks, plus 7 from
        // tick 10 on. E.g. logoTime 6 gives 42, and 12 gives 91.
        if (logoTime < 10) {
          clipWidth = (logoTime / 2) * 14;
        }
        else {
          clipWidth = (logoTime / 2) * 14 + 7;
        }
        if ( (logo1Img != null) && (logo0Img != null)) {
          g.setClip( (sWidth - logo1Img.getWidth()) / 2, (sHeight + logo0Img.getHeight()) / 2, clipWidth, logo1Img.getHeight());
          g.drawImage(logo1Img, (sWidth - logo1Img.getWidth()) / 2, (sHeight + logo0Img.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
      }
      else if (logo2Img != null) {
        // From 20 on, logo2 is centred and logo3 is drawn in a white box in the top-left corner.
        g.drawImage(logo2Img, sWidth / 2, (sHeight - logo2Img.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, logo3Img.getWidth(), logo3Img.getHeight());
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, logo3Img.getWidth(), logo3Img.getHeight());
        g.drawImage(logo3Img, 20, 0, Graphics.TOP | Graphics.HCENTER);
      }
    }
    catch (Exception e) {
      System.out.println("draw Logo1");
    }
  }
  
  protected void cleanupSysConfig() {
  }

  protected boolean engine_logo(int deltaTime, int runTime) {
    boolean isLogoShowing = true;
    // The logo shows for 2 s or until a key.
    if (logoState == -1) {
      showLogoTime = runTime + 2000;
      logoState = 0;
    }
    if (logoState == 0) {
      if ( (showLogoTime < runTime) || (isKeyPressed_sysConfig)) {
        logoState = -1;
        isLogoShowing = false;
        isKeyPressed_sysConfig = false;
        // The start sound plays only when sound is on, the same condition as setSoundState.
        if (DataStore.getValue(9) == 0) {
          super.soundInterface.playSound(58, 1);
        }

        System.gc();
      }
    }
    return isLogoShowing;
  }

}
