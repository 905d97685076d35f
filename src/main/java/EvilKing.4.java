import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EvilKing extends GameMIDlet implements GUIInterface {

    private boolean j_boolean_fld;
    private boolean canPlaySound = false;
    private static int bW;

    private int logoState = 0;
    private Image logoImg = null;
    private Image gCoverImg = null;
    private int manaRenewTime = 0;
    private boolean q_boolean_fld;
    private int q_int_fld;
    private int bn;
    private int T;
    private boolean isNewDay;
    private boolean isGameResInitCompleted;
    public static int gettingTreasureTime = 0;
    public static int sceneMode = 0;
    private int exitOrCave;
    private int curNPCCount;
    private int missionNPCDlgStrID;
    private int dlgStrID;
    private byte[] allDayMonstersState;
    public static Role[] monstersObjectPools = null;
    public static int fightSceneMonsterNum = 0;
    public static int fightMonstersCount = 0;

    private static Role[] roleObjectPools = null;
    private static int gRoleObjectCount = 0;
    private int r_int_fld;
    private int curGoodsIndex;

    public static int[] equipInfo = null;

    private int sysState;

    private Command menuInGameCmd;
    private Image commandIconImg;

    private byte[] missionScriptInfo;
    private int missionScriptNum;
    private boolean a_boolean_fld;

    public static byte[][] NPCDlgInfo = null;

    private boolean g_boolean_fld;
    private int day;
    public static int curMapIndex = 0;

    private int bossSceneCount;

    // Per day: mission threshold, start map, start cell x, start cell y
    private static final int[] dayInfo = {
        3, 0, 9, 6,
        9, 0, 9, 6,
        14, 0, 9, 6,
        20, 0, 9, 6,
        30, 13, 11, 6,
        99, 0, 12, 14
    };
    private int dayState;
    public static int b_int_static_fld;

    private boolean isKeyPressed;

    private boolean F_boolean_fld;
    private boolean isKeyReleased;
    private int aC;

    public static byte[] mapCellData = null;
    public static int mapCellWidth = 0;
    public static int mapCellHeight = 0;
    public static Role hero = null;
    public static Role[] NPCObjectPools = null;
    public int gold;
    public int mana;
    public static int victoryPoseTime = 0;
    public static int missionID;
    public static byte[] curMapEventID;
    public static int mapNPCNum;

    public static byte[] treasureInfo;
    public static byte[] treasureValidFlag;
    private String[] gameMsgStr;
    private int[] missionGoodsImgFrameID;
    private int[] missionGoodsNum;
    public static byte[] mapScriptInfo;
    private boolean isHeroChangeMap;
    private boolean isRepaintPopWindow;
    private int bS;
    private int bearTrapX_pixel;
    private int bearTrapY_pixel;
    private boolean isBearTrapValid;
    private int usingBearTrapTime;
    /**
     * A lasso tip in 16.16 fixed point; -1 means no lasso is out.
     */
    public static int lassoStartX_logic;
    public static int lassoStartY_logic;
    private static int lassoDeltaX_logic;
    private static int lassoDeltaY_logic;
    private boolean isLassoValid;
    public static int monstersID_lasso;
    public static int usingVeilOfShadowsTime;
    private int[] heroShadowsInfo;
    private int shadowsCount;
    private int lastTime_veilOfShadows;
    private static int BossSceneMapID;
    private static int specialEventID;
    private static int killNPCEventID;

    private void gameEngine(int duration) {
        if (this.T == 0) {
            bn -= duration;
        } else {
            bn += duration;
        }

        // The day ends once missionID reaches the current day's threshold in dayInfo. This is held
        // off while sysState is 1 or a treasure pickup is still running.
        if (missionID >= dayInfo[day * 4] && sysState != 1
                && gettingTreasureTime <= 0) {
            processDayPass();
        }

        b_int_static_fld -= duration;

        if (victoryPoseTime > 0) {
            victoryPoseTime -= duration;

            if (victoryPoseTime <= 0) {
                o();
                victoryPoseTime = -1;
            }
        }

        if (gettingTreasureTime > 0) {
            gettingTreasureTime -= duration;

            if (gettingTreasureTime <= 0) {
                enterState(4);
                // treasureValidFlag reserves 10 entries per map; -1 marks this treasure as taken
                // once the pickup delay is over.
                treasureValidFlag[(curMapIndex * 10) + hero.curTreasureID_hero] = (byte) (-1);
                hero.curTreasureID_hero = -1;
            }
        }

        // These timers keep counting below zero; the code tests them only with > 0 or <= 0.
        q_int_fld -= duration;
        usingBearTrapTime -= duration;
        usingVeilOfShadowsTime -= duration;

        // The per-frame flags are cleared before any role's engine runs.
        for (int a = 0; a < fightSceneMonsterNum; a++) {
            monstersObjectPools[a].f_boolean_fld = false;
        }

        for (int a = 0; a < mapNPCNum; a++) {
            NPCObjectPools[a].f_boolean_fld = false;
        }

        hero.engine(duration, mapCellData);

        // Fight monsters stand still during the two special missions.
        if (missionID != (killNPCEventID + 2) && missionID != specialEventID) {
            for (int a = 0; a < fightSceneMonsterNum; a++) {
                monstersObjectPools[a].engine(duration, mapCellData);
            }
        }

        for (int a = 0; a < mapNPCNum; a++) {
            NPCObjectPools[a].engine(duration, mapCellData);
        }

        if ((sceneMode == 1) || (missionID == (killNPCEventID + 2)) || (missionID == specialEventID)) {
            l.engine(duration);

            if (lassoStartX_logic >= 0) {
                processHeroLasso(duration);
            }

            if (usingVeilOfShadowsTime > 0) {
                getHeroShadowsInfo(duration);
            } else {
                hero.moveSpeed = 19;
            }

            if (isBearTrapValid) {
                for (int a = 0; a < fightSceneMonsterNum; a++) {
                    if (monstersObjectPools[a].isAlive()) {
                        // The bear trap hit box is 5/6 of the sprite's size on each axis, measured
                        // against a point a quarter of the sprite above the feet, and only
                        // grounded monsters (z_pixel 0) are caught. For example, a 24-pixel-wide
                        // sprite is caught within 20 pixels.
                        if ((Math.abs(bearTrapX_pixel - monstersObjectPools[a].x_pixel) < ((monstersObjectPools[a].imgWidth * 5) / 6))
                                && ((Math.abs(bearTrapY_pixel - (monstersObjectPools[a].y_pixel - (monstersObjectPools[a].imgHeight >> 2))) < ((monstersObjectPools[a].imgHeight * 5) / 6))
                                && (monstersObjectPools[a].z_pixel == 0))) {
                            usingBearTrapTime = 300;
                            monstersObjectPools[a].faintTime = 2600;
                            monstersObjectPools[a].setToNormal_monsters();
                            monstersObjectPools[a].sufferInjuries(hero.strength);
                            // The flag is cleared but the loop goes on, so every monster on the
                            // trap in this same frame is caught.
                            isBearTrapValid = false;
                        }
                    }
                }
            }
        }

        manaRenewTime += duration;

        if (fightMonstersCount == 0) {
            // With no fight monsters left, the renew time is 800 ms per point of mana, using
            // integer division; mana 5 gives 4000.
            manaRenewTime = 8000 * mana / 0xa;
        }

        sortGameRole();

        // Only one map change, dialog or pickup starts per frame. Each branch returns early, and
        // the order of the checks sets their priority.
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

        if (hero.mapScriptID_hero != -1) {
            // Map script entries are 8 bytes long, and byte 4 is the dialog id, read as unsigned
            // 0..255.
            this.dlgStrID = mapScriptInfo[(hero.mapScriptID_hero * 8) + 4] & 0xff;
            if (curMapIndex == 15) {
                missionNPCDlgStrID = this.dlgStrID;
            }
            gameMsgStr = null;
            enterState(4);
            hero.mapScriptID_hero = -1;
            return;
        }

        // A new pickup starts only when no pickup timer is running. Treasure entries are 6 bytes:
        // byte 2 is the type, byte 3 asks for commitEvents, and byte 4 picks its argument.
        if (hero.curTreasureID_hero != -1 && gettingTreasureTime <= 0) {
            hero.initDirection();


            if (treasureInfo[(hero.curTreasureID_hero * 6) + 3] == (byte) 0x1) {
                if (treasureInfo[(hero.curTreasureID_hero * 6) + 4] == (byte) 0x1) {
                    commitEvents(false);
                } else {
                    commitEvents(true);
                }
            }

            final int treasureType = treasureInfo[(hero.curTreasureID_hero * 6) + 2];

            gameMsgStr = null;
            int goodsFrameID = -1;
            int goldGain = 0;

            // Types 5 and 10 both give 10 gold. A type not listed here changes nothing and leaves
            // dlgStrID as it was.
            switch (treasureType) {
                case 0:
                    dlgStrID = 0x20;
                    // This item is set, not counted, so picking it up twice still leaves 1.
                    equipInfo[0] = 1;
                    curGoodsIndex = 0;
                    break;
                case 1:
                    dlgStrID = 0x34;
                    equipInfo[1]++;
                    break;
                case 2:
                    dlgStrID = 0x3b;
                    equipInfo[2]++;
                    break;
                case 3:
                    dlgStrID = 0x21;
                    equipInfo[3]++;
                    curGoodsIndex = 3;
                    break;
                case 4:
                    dlgStrID = 0x60;
                    equipInfo[5]++;
                    break;
                case 5:
                    goldGain = 0xa;
                    break;
                case 6:
                    dlgStrID = 0x59;
                    goodsFrameID = 2;
                    break;
                case 7:
                    dlgStrID = 0x58;
                    goodsFrameID = 3;
                    break;
                case 8:
                    dlgStrID = 90;
                    goodsFrameID = 4;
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

            // The four goods slots fill in order, and -1 marks an empty slot, so the first empty
            // slot means there is no later match. When all four hold other goods, the item is not
            // recorded.
            if (goodsFrameID != -1) {
                for (int a = 0; a < 4; a++) {
                    if (this.missionGoodsImgFrameID[a] == -1) {
                        missionGoodsImgFrameID[a] = goodsFrameID;
                        missionGoodsNum[a] = 1;
                        break;
                    }
                    if (missionGoodsImgFrameID[a] == goodsFrameID) {
                        missionGoodsNum[a]++;
                        break;
                    }
                }
            }

            if (goldGain > 0) {
                gameMsgStr = new String[]{"" + goldGain};
                dlgStrID = 0x61;
                gold += goldGain;
            }

            // The dialog opens and the treasure is flagged taken when this timer runs out at the
            // top of gameEngine.
            gettingTreasureTime = 1000;

            q_int_fld = 1000;
            return;

        }

        if (hero.curMonsterID_hero != -1) {

            if (sceneMode == 0) {
                sysState = 8;
            } else {
                if (!hero.isAlive()) {
                    if (!this.q_boolean_fld) {
                        // A dead hero holding an equipInfo[3] item is revived with half of
                        // allHealth, and one item is used. Otherwise the death plays out.
                        if (equipInfo[3] == 0 || a()) {
                            // The sound plays only on the frame where faintTime equals exactly
                            // 2000.
                            if (hero.faintTime == 2000) {
                                super.soundInterface.playSound(62, 1);
                            }

                            if (hero.faintTime <= 0) {
                                heroBeSlain();
                                hero.moveSpeed = 19;
                            }
                        } else {
                            hero.heal_hero(hero.allHealth >> 1);
                            equipInfo[3]--;
                            hero.faintTime = 0;
                        }
                    }
                } else if (fightMonstersCount == 0 && victoryPoseTime == 0) {
                    victoryPoseTime = 2000;
                    k(2000);
                    super.soundInterface.playSound(60, 1);
                    j_boolean_fld = false;
                }
            }

        } else {
            if (a_boolean_fld && sysState != 1
                    && gettingTreasureTime <= 0) {
                promptMissionScript();
            }

            if (missionID == killNPCEventID && sysState != 1 && gettingTreasureTime <= 0) {
                commitEvents(true);

                // The boss map's state for this day is cleared before entry. The entry itself goes
                // through the cave flag, handled at the top of the next frame.
                allDayMonstersState[a(0, BossSceneMapID, day)] = (byte) 0;
                bossSceneCount++;

                hero.cavePointNextMapCaveID = 0;
                hero.isEnterCave = true;
                hero.cavePointMapID = BossSceneMapID;
            }
            else if (missionID == specialEventID || missionID == (killNPCEventID + 2)) {
                hero.underAttackInterval = 0;

                if (q_int_fld <= 0) {
                    k(0xffffff);
                }

                // Once the hero has fallen and the faint has run out, the special mission is
                // committed and the hero's speed and direction are reset.
                if (!hero.isAlive() && hero.faintTime <= 0) {
                    q_int_fld = 0;
                    commitEvents(true);
                    hero.moveSpeed = 19;
                    hero.dir = 1;
                    return;
                }
            }


            int a = 0;

            // Logic coordinates are 16.16 fixed point, so 0x198000 is 25.5 pixels; an NPC counts
            // as near only inside that box on both axes.
            while (a < mapNPCNum) {
                if ((Math.abs(hero.x_logic - NPCObjectPools[a].x_logic) <= 0x198000)
                        && (Math.abs(hero.y_logic - NPCObjectPools[a].y_logic) <= 0x198000)) {

                    // Each NPCDlgInfo row is a count n, then n three-byte records, then the NPC's
                    // active mission range [start, end) at 1 + n*3. The first near, active NPC
                    // wins, and image ids 8 and 9 are never talked to.
                    final byte numNPCDlg = NPCDlgInfo[a][0];
                    final byte dlgStart = NPCDlgInfo[a][1 + (numNPCDlg * 3) + 0];
                    final byte dlgEnd = NPCDlgInfo[a][1 + (numNPCDlg * 3) + 1];

                    if (missionID >= dlgStart && missionID < dlgEnd && NPCObjectPools[a].roleImgID != 9
                            && NPCObjectPools[a].roleImgID != 8) {
                        curNPCCount = a;
                        break;
                    }
                }

                a++;
            }

            // The loop reached the end without a break, so no NPC is in range.
            if (a == mapNPCNum) {
                curNPCCount = -1;
            }
        }

        heroOutOfMap();
    }

    private void processHeroLasso(final int duration) {
        // Logic to pixels is >> 16, and pixels to map cells is / 16, so cells are 16 pixels
        // square.
        final int mapCx = (lassoStartX_logic >> 16) / 16;
        final int mapCy = (lassoStartY_logic >> 16) / 16;

        // A lasso tip on the outer ring of cells or on an impassable cell stops extending and
        // starts to retract.
        if (mapCx == 0 || mapCx == (mapCellWidth - 1) || mapCy == 0
                || mapCy == (mapCellHeight - 1)) {
            isLassoValid = false;
        }

        final int b = mapCy * mapCellWidth + mapCx;
        if (Role.getMapPassInfo(mapCellData[b]) == 1) {
            isLassoValid = false;
        }

        int monIdx = 0;


        while (monIdx < fightSceneMonsterNum) {
            if (monstersObjectPools[monIdx].state_monsters == 4
                    || !monstersObjectPools[monIdx].isAlive()) {
                monIdx++;
                continue;
            }
            else
            {
                // Skipped here: dead monsters, state 4, monsters without i_boolean_fld, monsters
                // in their last second of disappearing, monsters flying at or above the hero's
                // height, and any monster whose centre is half a sprite or more from the tip. Only
                // the first monster that passes is caught.
                if (!monstersObjectPools[monIdx].i_boolean_fld
                        || (monstersObjectPools[monIdx].disappearTime > 0 && monstersObjectPools[monIdx].disappearTime <= 1000)
                        || Math.abs((lassoStartX_logic >> 16) - monstersObjectPools[monIdx].x_pixel) >= (monstersObjectPools[monIdx].imgWidth >> 1)
                        || Math.abs((lassoStartY_logic >> 16) - (monstersObjectPools[monIdx].y_pixel - (monstersObjectPools[monIdx].imgHeight >> 1))) >= (monstersObjectPools[monIdx].imgHeight >> 1)
                        || monstersObjectPools[monIdx].z_pixel >= hero.imgHeight) {
                    monIdx++;
                    continue;
                } else {
                    monstersObjectPools[monIdx].setToNormal_monsters();
                    isLassoValid = false;
                    monstersID_lasso = monIdx;
                }

                // A caught flying monster is pulled down to its ground form
                if (monstersObjectPools[monIdx].roleImgID == 1) {
                    monstersObjectPools[monIdx].roleImgID = 0;
                    monstersObjectPools[monIdx].mAttribute = 0;
                    monstersObjectPools[monIdx].mAttackMode = 0;
                    // 0x154000 is 21.25 pixels in 16.16 fixed point.
                    monstersObjectPools[monIdx].attackScope_monsters = 0x154000;
                }


                break;
            }
        }



        // A caught monster is dragged with the tip, its feet half a sprite below it so its centre
        // sits on the tip.
        if (monstersID_lasso >= 0) {
            monstersObjectPools[monstersID_lasso].setPos_pixel(lassoStartX_logic
                    >> 16, (lassoStartY_logic >> 16)
                    + (monstersObjectPools[monstersID_lasso].imgHeight >> 1));
        }


        final int heroOriginX = hero.x_pixel;
        final int heroOriginY = hero.y_pixel - (hero.imgHeight >> 1);

        if (this.isLassoValid) {


            // The lasso moves along one axis only: horizontally when lassoDeltaX_logic is
            // non-zero, otherwise vertically. Its reach is 85 pixels from the hero's centre.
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
            boolean isFinished = false;

            // Pull the lasso back towards the hero
            if (lassoDeltaX_logic != 0) {
                // Retraction runs at the same speed as extension. Within 8 pixels of the hero it
                // ends, and any caught monster takes the hero's attack.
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
                // Setting both coordinates to -1 ends lasso processing, because gameEngine only
                // calls this while lassoStartX_logic >= 0.
                lassoStartY_logic = lassoStartX_logic = -1;

                if (monstersID_lasso >= 0) {
                    hero.attackMonsters(monstersObjectPools[monstersID_lasso]);
                    monstersID_lasso = -1;
                }

            }
        }

    }

    private void getHeroShadowsInfo(final int duration) {
        // usingVeilOfShadowsTime counts down, so this difference is the time since the last
        // snapshot. A shadow is taken every 150 ms or more.
        if (this.lastTime_veilOfShadows - usingVeilOfShadowsTime > 150) {
            lastTime_veilOfShadows = usingVeilOfShadowsTime;

            heroShadowsInfo[shadowsCount * 3] = hero.getImgX();
            heroShadowsInfo[shadowsCount * 3 + 1] = hero.getImgY();
            heroShadowsInfo[shadowsCount * 3 + 2] = hero.getImgFrame();

            // The ring buffer holds three shadows of three ints each, and the slot cycles 0, 1, 2.
            shadowsCount = ++shadowsCount % 3;
        }

    }

    private void processDayPass() {

        // A day change step machine. Step 0 falls into step 1, and this method does nothing in
        // steps 2 and 5.
        switch (dayState){
            case 0:
                super.soundInterface.stopSound();
                j_boolean_fld = false;
                super.soundInterface.playSound(53, 1);
                bW = 0x35;
                // falls through
            case 1:
                T = 1;
                bn = 0;
                dayState = 2;
                sysState = 2;
                break;
            case 3:
                // Only days 0 to 4 have an end-of-day dialog; on other days dlgStrID keeps its
                // last value.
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
                bn = 0;
                T = 0;
                dayState = 4;
                break;
            case 4:
                hero.curHealth = hero.allHealth;
                hero.dir = 2;
                curMapIndex = dayInfo[day * 4 + 1];
                this.isHeroChangeMap = false;
                enterState(2);
                // Cell to pixel: the hero stands at the horizontal centre and bottom edge of the
                // cell. Day 0's cell (9, 6) gives (152, 112).
                hero.setPos_pixel((dayInfo[day * 4 + 2] << 4) + 8,
                        (dayInfo[day * 4 + 3] << 4) + 16);

                dayState = 5;

                bn = 2048;
                break;
            case 6:
                if (day == 10) {
                    dlgStrID = 109;
                    gameMsgStr = null;
                } else {
                    dlgStrID = 99;
                    // The message shows day + 1, the number the day takes after the increment
                    // below.
                    gameMsgStr = new String[]{"" + (day + 1)};
                }

                day++;
                dayState = 0;
                isNewDay = true;
                enterState(4);
                DrawTools.g_sInt_I = 1;
                break;
        }


    }

    private void promptMissionScript() {
        int i;
        boolean curMapScript;
        // The request flag is cleared first, so each request runs the scan once.
        a_boolean_fld = false;

        i = 0;
        // Entries are 3 bytes: an id, an unsigned dialog id, and a kind. Kind 1 matches the map's
        // event id; any other kind matches missionID. Only the first match is used.
        for (int a = 0; a < missionScriptNum; a++) {
            curMapScript = true;
            if (missionScriptInfo[i + 2] == (byte) 1) {
                curMapScript = false;
            }

            if ((curMapScript && missionScriptInfo[i] == missionID)
                    || (!curMapScript && missionScriptInfo[i] == curMapEventID[curMapIndex])) {
                if (curMapScript) {
                    commitEvents(true);
                } else {
                    commitEvents(false);
                }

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
        // The pool has 23 slots: the hero, then the NPCs active for the current mission, then
        // every fight monster. Their total must not go past 23.
        for (int a = 0; a < 23 ; a++) {
            roleObjectPools[a] = null;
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

        for (int a = 0; a < fightSceneMonsterNum; a++) {
            roleObjectPools[gRoleObjectCount] = monstersObjectPools[a];
            gRoleObjectCount++;
        }

    }

    protected void loadLogoRes() {
        this.logoImg = ResourceLoader.getImage(1, true);
    }

    protected void drawLogo(Graphics g) {
        if (logoState == 0) {
            g.setClip(0, 0, sWidth, sHeight);
            g.setColor(0xffffff);
            g.fillRect(0, 0, sWidth, sHeight);


            if (this.gCoverImg != null && logoImg != null) {
                g.setClip(0, 0, sWidth, sHeight);
                g.setColor(0x313131);
                g.fillRect(0, 0, sWidth, sHeight);

                // Anchor 20 is TOP | LEFT. The cover and the logo 60 pixels below it are centred
                // together as one block on the screen's height.
                g.drawImage(gCoverImg, (((sWidth - logoImg.getWidth()) >> 1) + 11), (sHeight - (logoImg.getHeight() + 60)) >> 1, 20);

                g.drawImage(logoImg, (sWidth - logoImg.getWidth()) >> 1, ((sHeight - (logoImg.getHeight() + 60)) >> 1) + 60, 20);
            }
        }
    }

    protected void setSoundState() {
        boolean soundSwitch = false;
        // Sound is on only when DataStore.b(9) returns 0.
        if (DataStore.b(9) == 0)
        {
            soundSwitch = true;
        }

        super.soundInterface.setSoundState(soundSwitch);
    }


    public void initGUI() {
        r_int_fld = 0;
        F_boolean_fld = true;
        isKeyPressed = false;
        isKeyReleased = false;
        aC = 0;


        super.canvasInterface.createCommand(this.menuInGameCmd, this.commandIconImg);
        DataStore.b(15, 0);


        g_boolean_fld = true;
        isRepaintPopWindow = true;

        // When DataStore.b(16) returns 0, saved records are deleted and initialisation starts
        // again.
        if (DataStore.b(16) == 0) {
            DataStore.a(8, 1);
            deleteGameRecords();
            isGameResInitCompleted = false;
            e();
        } else {
            if (DrawTools.b_boolean_static_fld) {
                isRepaintPopWindow = true;
                DrawTools.a(DrawTools.a_int_static_fld, DrawTools.f, DrawTools.b_int_static_fld, DrawTools.v, DrawTools.m, DrawTools.g_sInt_I, DrawTools.c_int_static_fld);
                DrawTools.a(DrawTools.a_java_lang_String_static_fld);
                for (int i = 0; i < bS; i++) {
                    DrawTools.a(1);
                }
            }

            if (isGameResInitCompleted == false) {
                e();
            }

        }

        super.soundInterface.stopSound();

        if (j_boolean_fld) {
            canPlaySound = true;
        }

        bW = 0xffff0000;
    }


}
