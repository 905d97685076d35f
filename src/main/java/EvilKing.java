import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Many fields are public static, so every instance shares them, and they keep their values
 * independently of any single instance.
 */
public class EvilKing extends GameMIDlet implements GUIInterface {

    public static SoundInterface sound = null;

    private boolean isFrozen;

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
    private boolean isDrawn;
    private boolean canPlaySound = false;
    private static int bWidth;
    private static int gScreenWidth = 0, gScreenHeight = 0;
    private Image monsterDestroyedImg = null;
    private int logoState = 0;
    private int showLogoTime = 0; // 显示LOGO时间计数器
    private boolean isKeyPressed_sysConfig = false;
    private Image logoImg = null;
    private boolean isCloseRequested;
    private int clearScreenTime = 0; // 清屏动画变量需要的时间变量
    private Image gCoverImg = null; // 清屏动画变量
    private boolean isJumping;
    private int manaRenewTime = 0;
    private Image screenBufImg_effect = null;
    private int[] sBufData_effect = null;

    private int mapTypeID = 0;

    private Image mapImg[] = null;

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
     * Every entry is a non-negative int. The widest, 0x3FFFFFEE, reaches bit 29, so bit 31 is
     * never set. The array has 13 entries, the same count as mapImgID.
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
     * blank finals. Every constructor must assign each exactly once, and they cannot change
     * afterwards.
     */
    private final int mapPaletteCellHeight;

    private final int mapImgNum;
    private final int gameStartMapID;

    /**
     * Each offset is the previous one plus that block's frame count, so inserting or resizing a
     * block shifts every later offset. The values run 0, 22, 44, 71, 98, 113, 133, 153, 173, 182,
     * 191, 224, 257, 290, 306, 322, 345, 368, and 391 for destroyEffectFrameOffset_bearTrap.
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
     * Absolute offsets outside the chain above: the lasso pair sits at 613 and 622 (613 + 9), and
     * neither moves when the chained offsets change.
     */
    private static final int weaponFrameOffset1_lasso   = 613;
    private static final int weaponFrameOffset2_lasso   = weaponFrameOffset1_lasso + 9;

    /**
     * Also fixed values, not derived from the chain above.
     */
    private static final int statsPageBtnFrameOffset = 664;
    private static final int dlgIconFrameOffset = 478;

    private Image gameEffectImg; // 游戏中的效果动画图片
    private boolean isLoaded;
    private byte[] gameMapOpenFlag;
    private byte[] missionMapID;
    private int[] microMapX;
    private int[] microMapY;
    private int quitTimeCounter;
    private boolean isFailed;
    private int changeScreenCounter;
    private int actionScore;
    private boolean isNewDay;

    private boolean isGameResInitCompleted; // 是否初始化游戏资源完成（内部使用）

    private int[] fightSceneMonsterPos; // 战斗场景怪物的位置
    private int eCounter;
    private int afIndex;
    private int auIndex;
    private int ayIndex;
    private String[][] sysTitleStr; // 游戏当前显示的菜单

    // 临时字符串
    private String[] strArrayC;
    private String[] strArrayD;
    private String[] strArrayB;
    private String[] strArrayF;
    private String[] strArrayH;
    private String[] strArrayG;

    private int sysTitleID; // 游戏标题当前菜单索引
    private int allMonstersKilled;

    private Font sysStyleFont,boldStyleFont;
    private int biggerFontHeight, boldFontHeight;

    private int heroOnMapX_pixel, heroOnMapY_pixel; // 主角在地图上的X,Y坐标
    private int monstersX_logic, monstersY_logic;
    private int heroOnMapDir; // 主角在地图上面的方向

    public static int gettingTreasureTime = 0;//在获得宝物的时候需要的时间
    public static int[] mapPassInfo = null;
    public static int sceneMode = 0;

    private int curFightSceneExp; // 战斗角色经过这场战斗可以获得加的经验值
    private int curFightSceneGold; // 战斗角色经过这场战斗可以获得金币数
    private boolean isHeroEscape; // 主角是否逃跑出战斗场景
    private int mapFightMonsterID;
    private Image[] roleImgPools; // 角色图片池（战斗场景使用）
    private Image heroGoodsImg;
    public static int gameSpendTime = 0;
    private int timeControlVar;//时间控制变量
    private int loadingState; //加载界面状态
    private int exitOrCave; // 是否是地图的出口和洞口
    private int curNPCCount; // 当前的NPC数量
    private int missionNPCDlgStrID; // 任务对话的字符串ID
    private int dlgStrID; // 需要对话的字符串ID
    private byte[] allDayMonstersState;

    public static Role[] monstersObjectPools = null;
    public static int fightSceneMonsterNum = 0;
    public static int fightMonstersCount = 0;
    private byte[] monsterMagInfo;

    private static Role[] roleObjectPools = null;// 需要绘制动画的角色集合
    private static int gRoleObjectCount = 0;

    private int roleIndex;

    private int curGoodsIndex;

    // 时间间隔动画控制变量
    private int colorChangeTime;

    public static int[] equipInfo = null;

    private int sysState;
    private int nextSysState;
    private int lastSysState; // 进入游戏暂停之前的游戏状态，继续游戏是要转换回去
    private int mapExitID;
    private byte[] impassibleBlockInfo;
    private byte[][] originalBlockMapData;
    private int impassibleBlockNum;

    private Command menuInGameCmd;
    private Image commandIconImg;
    private int allMapNum;
    private Image shadowImg; // 阴影图片
    private Image numAndIconImg;
    private byte[] missionScriptInfo;
    private int missionScriptNum;
    private boolean isQuitRequested;

    public static byte[][] NPCDlgInfo = null;
    private boolean isPopupVisible;

    private int missionNPCX_pixel; // 代表玩家身份NPC的X坐标
    private int missionNPCY_pixel; // 代表玩家身份NPC的Y坐标
    private int missionNPCID; // 代表玩家身份NPC的ID
    private int curFightSceneID; // 当前战斗场景
    private int day; // 当前的天数

    public static int curMapIndex = 0;
    private int lastMapIndex;

    private static final int[] bossSceneInfo = {31, 0, 0, 15, 20, 13, 0, 16, 31, 13, 0, 16, 31, 0, 0, 21};

    // 战斗场景次数的信息
    private int   bossSceneCount;

    /**
     * Holds 24 values. The entries at indexes 0, 4, 8, 12, 16 and 20 rise: 3, 9, 14, 20, 30, 99.
     */
    private static final int[] dayInfo = {3, 0, 9, 6, 9, 0, 9, 6, 14, 0, 9, 6, 20, 0, 9, 6, 30, 13, 11, 6, 99, 0, 12,
            14};

    private int dayState;
    private int mapIndex_role;

    public static int curStepCount;

    private static Image mapPaletteBufImg = null; //存放地图用到的调色板图片

    private boolean isKeyPressed;
    private int defineKeyCode;
    private int bValue;
    private boolean keyFlag;
    private boolean isKeyReleased;
    private int aCounter;

    public static byte[] mapCellData = null;
    public static int mapCellWidth = 0;
    public static int mapCellHeight = 0;

    /**
     * The experience, strength and mana tables have the same length, 17 entries. Experience values
     * rise strictly, and from 1100 on each step is 300, e.g. 2000 to 2300.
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

    private static int[] mapStateArray;
    /**
     * Runs createIntArray during class initialization, which goes in textual order, so it runs
     * before the static initializers below it. A later static with its own initializer, such as
     * hero, missionGoodsInfo or gameRand, is set again by that initializer afterwards, so any
     * value createIntArray stored there would be lost.
     */
    private static int[] intArrayInit = createIntArray();

    public static Role hero = null;
    public static Role[] NPCObjectPools = null;

    public int gold;// 金币
    private int    exp;// 经验
    public int    mana;// 魔法
    public int    level;      // 等级

    private int sysTimeslice;
    private int heroMapExitOffsetX_pixel, heroMapExitOffsetY_pixel;

    public static int victoryPoseTime = 0;

    //主角有的武器图片
    private static int bearTrap_frameID = 0;
    private static int veilOfShadows_frameID = 1;
    private static int lasso_frameID = 2;
    private static int bloodVial_frameID = 3;
    private static int armor_frameID = 5;

    private final static int money_frameID = 1;

    private final static int key_frameID = 2;
    private final static int doomsdayShard_frameID = 3;
    private final static int spiritBone_frameID = 4;

    /**
     * Equals the number of equip IDs declared below, 0 through 5.
     */
    private final static int heroEquipNum = 6;

    //主角有的物品武器数量
    private final static int heroGoodsNum = 4;

    /**
     * Equip IDs match the frame IDs above for the same items: bear trap 0, veil of shadows 1,
     * lasso 2, blood vial 3 and armor 5. The sword, 4, has no frame ID here.
     */
    private final static int bearTrap_equipID = 0;

    private final static int veilOfShadows_equipID = 1;
    private final static int lasso_equipID = 2;
    public  final static int bloodVial_equipID = 3;
    public  final static int sword_equipID = 4;
    public  final static int armor_equipID = 5;

    private static int[] missionGoodsInfo = new int[0];
    public static int missionID = 0;
    public static byte[] curMapEventID = null;
    public static int mapNPCNum = 0;
    public static byte[] treasureInfo = null;
    public static int treasureNum = 0;
    public static byte[] treasureValidFlag = null;//是否存在

    private String[] gameMsgStr; // 游戏消息字符串
    private int[] missionGoodsImgFrameID;//任务道具的帧ID
    private int[] missionGoodsNum;//任务道具的数量

    public static byte[] mapScriptInfo = null;
    private byte[] mapExitInfo;
    private int mapExitNum;
    public static byte[] mapCaveInfo = null;
    public static int mapCaveNum = 0;

    private boolean isHeroChangeMap;

    // 地图上需要显示的图片的个数总和变量和每个不同的图片个数索引变量
    private int  mapImgCellHeight[];
    private int  curMapImgNum;
    private int[] mapImgCellNum;
    private int[] mapImgIDInBufImg;

    private byte[] fightSceneInfo;
    private byte[] monsterAttributeInfo;

    private int popWindowWidth;
    private int popWindowHeight;
    private int popWindowX;
    private int popWindowY;
    private boolean isRepaintPopWindow;

    private int bState; // 状态
    private boolean stateFlag;
    private int fightOverState; // 战斗结束状态

    private int bearTrapX_pixel, bearTrapY_pixel;
    private boolean isBearTrapValid;
    private int usingBearTrapTime;

    public static int lassoStartX_logic = 0, lassoStartY_logic = 0;
    private static int lassoDeltaX_logic = 0, lassoDeltaY_logic = 0;
    private boolean isLassoValid;
    /**
     * Starts at -1, a value no array index can take.
     */
    public static int monstersID_lasso = -1;

    public static int usingVeilOfShadowsTime = 0; //标识角色使用阴影的时间

    private int [] heroShadowsInfo;
    private int shadowsCount;
    private int lastTime_veilOfShadows;

    private static Image screenBufImg_map = null; // 屏幕缓冲
    private static int screenBufImgWidth_map = 0, screenBufImgHeight_map = 0;
    private static int gViewX_cell = 0, gViewY_cell = 0;
    private static Graphics screenBufImgG = null;

    private static Random gameRand = new Random();

    private static int heroPosX_fightScene = 8, heroPosY_fightScene = 13;

    private final int heroBornPosX_cell, heroBornPosY_cell;

    public final static int mapCellSize = 16;

    private static int BossTypeID = 2;
    private static int BossSceneMapID = 21;

    private byte[][] dialogScript;
    private int mapColorMode;

    private static final byte[]   colorMode         = {
                                                        4,2,0,0,0,2,0,0,2,2,
                                                        0,0,0,0,0,3,5,3,1,1,
                                                        1,1,0,1,2,3,4,5,6,
                                                         };

    /**
     * mapType and colorMode both have 29 entries. In mapType, index 21 is the only entry equal to
     * 2, matching BossSceneMapID 21 and BossTypeID 2.
     */
    private static final byte[] mapType = {
            0,0,0,0,0,0,0,0,0,0,
            0,0,0,0,0,1,1,1,4,4,
            4,2,3,3,3,3,3,3,3
    };

    /**
     * Seven rows, each of eight values.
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
     * Seven entries, the same count as clearEndColor. Every value is below 0x1000000, so it fits
     * in 24 bits.
     */
    private static final int clearStartColor[] =
            {
                    9486125, 8612425, 14069363, 6512978, 11377242, 13003057, 6515018,
            };

    private static final int clearEndColor[] =
            {
                    7899421, 7622695, 10250545, 4339761, 7037250, 8071184, 3228969,
            };

    private static final int NPC_blood  = 5;
    private static final int NPC_sword  = 6;
    private static final int NPC_witch  = 7;

    private static final int StrID_blood  = 37;
    private static final int StrID_sword  = 38;
    private static final int StrID_sword_unable  = 39;
    private static final int StrID_buy_failed = 108;
    private static final int StrID_buy_sucessed = 110;

    private static final int GameOverMissionID = 42;

    private static int specialEventID = 1;
    private static int killNPCEventID = 26;

    public static int logoTime = 0;
    public Image logo0Img;
    public Image logo1Img;
    public Image logo2Img;
    public Image logo3Img;
    boolean isKeyPressed_splogo;

}
