import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EvilKing extends GameMIDlet implements GUIInterface {
    private static int gScreenWidth = 0;
    private static int gScreenHeight = 0;
    private boolean isKeyPressed_sysConfig = false;
    private boolean isBossStage;
    private int manaRenewTime = 0;
    private static final int mAttackMissedFrameOffset1_CR;
    private static final int mAttackMissedFrameOffset2_CR;
    private static final int mAttackHittedFrameOffset1_CR;
    private static final int mAttackHittedFrameOffset2_CR;
    private static final int mAttackFrameOffset1_LR;
    private static final int mAttackFrameOffset2_LR;
    private static final int mAttackFrameOffset3_LR;
    private static final int faintEffectFrameOffset;
    private static final int attackEffectFrameOffset1_hero;
    private static final int attackEffectFrameOffset2_hero;
    private static final int attackEffectFrameOffset3_hero;
    private static final int mWeaponFrameOffset1_LR;
    private static final int mWeaponFrameOffset2_LR;
    private static final int mWeaponFrameOffset1_boss;
    private static final int mWeaponFrameOffset2_boss;
    private static final int mWeaponFrameOffset3_boss;
    private static final int weaponFrameOffset1_lasso;
    private static final int weaponFrameOffset2_lasso;
    private static final int dlgIconFrameOffset;
    private Image gameEffectImg;
    private int dialogDelay;
    private boolean isInputLocked;
    private boolean isGameResInitCompleted;
    private String[] cStrings;
    private String[] dStrings;
    private String[] bStrings;
    private String[] fStrings;
    private String[] hStrings;
    private String[] gStrings;
    private int sysTitleID;
    public static int sceneMode = 0;
    public static int gameSpendTime = 0;
    private int missionNPCDlgStrID;
    private int dlgStrID;
    private int curGoodsIndex;
    private int colorChangeTime;
    public static int[] equipInfo = null;
    private int sysState;
    private int lastSysState;
    private Image shadowImg;
    private boolean isGoToEnding;
    private int missionNPCX_pixel;
    private int missionNPCY_pixel;
    private boolean isKeyPressed;
    private int defineKeyCode;
    private boolean isKeyReady;
    private int keyPressCount;
    public static Role hero = null;
    public int gold;
    public static int missionID;
    private String[] gameMsgStr;
    private boolean isRepaintPopWindow;
    private int selectIndex;
    private int fightOverState;
    public static int lassoStartX_logic;
    public static int lassoStartY_logic;
    private static int lassoDeltaX_logic;
    private static int lassoDeltaY_logic;
    private static int specialEventID;
    private static int killNPCEventID;

    private void drawLassoUsed(int mapStartX_pixel, int mapStartY_pixel, Graphics g) {
        // Logic coordinates carry 16 fractional bits, so shifting right by 16 gives whole pixels.
        // For example, 0x00050000 becomes 5.
        int lassoStartX_pixel = (lassoStartX_logic >> 16) - mapStartX_pixel;
        int lassoStartY_pixel = (lassoStartY_logic >> 16) - mapStartY_pixel;
        int heroX_pixel = hero.x_pixel - mapStartX_pixel;
        int heroY_pixel = (hero.y_pixel - mapStartY_pixel) - ((hero.imgHeight * 3) / 8);
        int lassoEndX_pixel = (hero.x_pixel - mapStartX_pixel) - 1;
        int lassoEndY_pixel = (hero.y_pixel - mapStartY_pixel) - ((hero.imgHeight * 2) / 7);
        // Earlier sprite draws leave a small clip rectangle, so the clip is reset to the full
        // screen before the lines are drawn.
        g.setClip(0, 0, gScreenWidth, gScreenHeight);
        g.setColor(-3684409);
        g.drawLine(lassoStartX_pixel, lassoStartY_pixel, lassoEndX_pixel, lassoEndY_pixel);
        g.setColor(-6118750);
        // A second line is drawn one pixel off the first, below it when the lasso moves sideways
        // and to the right when it moves vertically, giving a two-pixel-thick rope.
        if (lassoDeltaX_logic != 0) {
            g.drawLine(lassoStartX_pixel, lassoStartY_pixel + 1, lassoEndX_pixel, lassoEndY_pixel + 1);
        } else {
            g.drawLine(lassoStartX_pixel + 1, lassoStartY_pixel, lassoEndX_pixel + 1, lassoEndY_pixel);
        }
        // The hook is a 9x9 frame clipped out of gameEffectImg. The lasso offset picks the strip,
        // the extra -18 picks a neighbouring frame for the positive direction, and the start point
        // is moved so the hook sits on the rope end.
        if (lassoDeltaX_logic > 0) {
            lassoStartY_pixel -= 4;
            g.setClip(lassoStartX_pixel, lassoStartY_pixel, 9, 9);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT. Shifting the image left by the frame
            // offset puts the wanted frame under the clip window.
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
        if (monsters.state[i] == 2) {
            return;
        }
        int roleAttribute = monsters.attribute[i];
        int roleStandState = monsters.state[i];
        int monsterX_pixel = monsters.x_pixel[i] - mapStartX_pixel;
        int monsterY_pixel = monsters.y_pixel[i] - mapStartY_pixel;
        int orbImgWidth;
        int orbImgHeight;
        int imgFrameX;
        if (roleAttribute == 0 || roleAttribute == 1) {
            if (roleStandState != 1) {
                return;
            }
            if (!isBossStage && missionID != killNPCEventID + 2 && missionID != specialEventID) {
                orbImgWidth = 20;
                orbImgHeight = 28;
                // The frame changes every 64 time units and cycles through three frames. Java's %
                // keeps the sign, so Math.abs keeps the index in 0..2 if gameSpendTime is
                // negative.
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
        } else if (roleAttribute == 10) {
            if (roleStandState != 1) {
                return;
            }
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
        } else if (roleAttribute == 2) {
            if (roleStandState != 1) {
                return;
            }
            orbImgWidth = 16;
            orbImgHeight = 20;
            // & 1 gives 0 or 1 even for negative values, so no abs is needed for this two-frame
            // cycle.
            int index = (gameSpendTime >> 6) & 1;
            imgFrameX = mWeaponFrameOffset2_LR;
            if (index == 0) {
                imgFrameX = mWeaponFrameOffset1_LR;
            }
        } else {
            return;
        }
        // Centres the orb on the monster position.
        int leftX = monsterX_pixel - (orbImgWidth >> 1);
        int topY = monsterY_pixel - (orbImgHeight >> 1);
        if (isInScreen(leftX, topY, orbImgWidth, orbImgHeight)) {
            setDrawClip(g, leftX, topY, orbImgWidth, orbImgHeight);
            g.drawImage(gameEffectImg, leftX - imgFrameX, topY, 20);
        }
    }

    private void drawDlgIconAboveMissionNPC(int mapStartX_pixel, int mapStartY_pixel, Graphics g) {
        int x = (this.missionNPCX_pixel - mapStartX_pixel) - 7;
        int y = this.missionNPCY_pixel - mapStartY_pixel;
        // 229376 is 7 * 32768. With the 32768-per-unit scale implied by the >> 15 shifts
        // elsewhere, the icon bobs by at most 18/7, about 2 pixels.
        y += (cos(gameSpendTime >> 3) * 18) / 229376;
        if (isInScreen(x, y, 14, 18)) {
            setDrawClip(g, x, y, 14, 18);
            g.drawImage(gameEffectImg, x - dlgIconFrameOffset, y, 20);
        }
    }

    private void drawGameRole(Role srcRole, int x_MapStart_Pixel, int y_MapStart_Pixel, Graphics g) {
        // A shadow is drawn only for a living role above the ground (z_logic > 0).
        if (srcRole.isAlive()) {
            if (srcRole.z_logic > 0) {
                drawRoleShadow(srcRole, x_MapStart_Pixel, y_MapStart_Pixel, g);
            }
        }
        int imgScreenX = srcRole.getImgX() - x_MapStart_Pixel;
        int imgScreenY = srcRole.getImgY() - y_MapStart_Pixel;
        int imgScreenWidth = srcRole.imgWidth;
        int imgScreenHeight = srcRole.imgHeight;
        // A dead hero is still drawn, but a dead non-hero role is not.
        if (srcRole.isAlive() || srcRole == hero) {
            if (isInScreen(imgScreenX, imgScreenY, imgScreenWidth, imgScreenHeight)) {
                int imgIndex = srcRole.getImgFrame();
                if (srcRole.roleMode == 1) {
                    if (srcRole.roleImgID == 1) {
                        if (imgIndex == 4) {
                            // Centres the 26-pixel overlay on the sprite. For a sprite 20 wide,
                            // newX = x - 3.
                            int newX = imgScreenX - ((26 - imgScreenWidth) >> 1);
                            int newY = imgScreenY - 5;
                            int imgWidthTemp = 26;
                            int imgHeightTemp = 14;
                            int index = (gameSpendTime >> 6) & 1;
                            setDrawClip(g, newX, newY, imgWidthTemp, imgHeightTemp);
                            g.drawImage(gameEffectImg, (newX - dlgIconFrameOffset) - 98 - (imgWidthTemp * index), srcRole.az + newY, 20);
                        }
                    }
                }
                if (srcRole.faintAttackTime > 0) {
                    drawFaintAttackEffect(x_MapStart_Pixel, y_MapStart_Pixel, srcRole.faintOffsetX, srcRole.faintOffsetY, srcRole.faintAttackTime, g, false);
                }
                setDrawClip(g, imgScreenX, imgScreenY, imgScreenWidth, imgScreenHeight);
                // Bit 256 of the frame index asks for a mirrored draw and the low 8 bits hold the
                // frame number. Frames sit side by side in one strip, so frame n starts at n *
                // width.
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
                            // imgScreenY is changed in place here, so for this role type the HP
                            // bar and damage number below are also drawn 5 pixels higher.
                            imgScreenY -= 5;
                            int imgWidthTemp = 26;
                            int imgHeightTemp = 14;
                            int index = 1;
                            // Overlay frame 1 is held steady, and the two frames alternate only
                            // while the monster attack action runs.
                            if (srcRole.attackActionFrameTime_monsters > 0) {
                                index = (gameSpendTime >> 6) & 1;
                            }
                            setDrawClip(g, newX, imgScreenY, imgWidthTemp, imgHeightTemp);
                            g.drawImage(gameEffectImg, (newX - dlgIconFrameOffset) - 98 - (imgWidthTemp * index), srcRole.az + imgScreenY, 20);
                        }
                    }
                }
            }
        }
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
        int hpChangeTime = srcRole.hpChangeTime;
        if (hpChangeTime > -500) {
            // The number rises as hpChangeTime falls. At hpChangeTime 250, restTime is 750 and the
            // offset is 15. At -499, restTime is 1 and the offset is 15 + (7490 >> 9) = 29, a
            // 14-pixel climb.
            int restTime = hpChangeTime + 500;
            int allTime = 750;
            if (srcRole.roleMode == 1) {
                if (srcRole.isAlive()) {
                    // The bar is 0..17 pixels wide and allHealth must not be zero. For example, 60
                    // of 100 health gives 1020 / 100 = 10 pixels.
                    int RoleBloodLen = (srcRole.curHealth * 17) / srcRole.allHealth;
                    int hpY = imgScreenY - 17;
                    int hpX = srcRole.x_pixel - x_MapStart_Pixel - 8;
                    // Resets the clip narrowed by the sprite draws so the bar is not cut off.
                    g.setClip(0, 0, gScreenWidth, gScreenHeight);
                    int RoleBloodColor = -65536;
                    // (17 * 2) / 3 is 11, so the bar turns to the second colour only at 12 pixels
                    // or more.
                    if (RoleBloodLen > (17 * 2) / 3) {
                        RoleBloodColor = -16711936;
                    }
                    g.setColor(RoleBloodColor);
                    g.fillRect(hpX, hpY, RoleBloodLen, 2);
                }
            }
            drawDigitalValue((srcRole.x_pixel - x_MapStart_Pixel) - 4, imgScreenY - (15 + (((allTime - restTime) * 10) >> 9)), srcRole.damageValue, g, true);
            if (hpChangeTime > 0) {
                if (srcRole.damageValue < 0 && srcRole.isAlive()) {
                    drawHeroAttackEffect(srcRole, x_MapStart_Pixel, y_MapStart_Pixel, hpChangeTime, g);
                }
            }
        }
    }

    private void drawHeroAttackEffect(Role srcRole, int srcRole_AttackedPosX_Pixel, int srcRole_AttackedPosY_Pixel, int hpChangeTime, Graphics g) {
        int attackPosX_Pixel = srcRole.x_pixel - srcRole_AttackedPosX_Pixel;
        int atatckPosY_Pixel = (srcRole.y_pixel - (srcRole.imgHeight >> 1)) - srcRole_AttackedPosY_Pixel;
        int imgWidth = 33;
        int imgHeight = 33;
        attackPosX_Pixel -= imgWidth >> 1;
        atatckPosY_Pixel -= imgHeight >> 1;
        if (isInScreen(attackPosX_Pixel, atatckPosY_Pixel, imgWidth, imgHeight)) {
            int imgFrameX = attackEffectFrameOffset1_hero;
            // Frames play first, then second, then third as hpChangeTime counts down past 166 and
            // then 83.
            if (hpChangeTime < 83) {
                imgFrameX = attackEffectFrameOffset3_hero;
            } else {
                if (hpChangeTime < 166) {
                    imgFrameX = attackEffectFrameOffset2_hero;
                }
            }
            setDrawClip(g, attackPosX_Pixel, atatckPosY_Pixel, imgWidth, imgHeight);
            g.drawImage(gameEffectImg, attackPosX_Pixel - imgFrameX, atatckPosY_Pixel, 20);
        }
    }

    private void drawRoleFaintEffect(Role srcRole, int x_MapStart_Pixel, int y_MapStart_Pixel, Graphics g) {
        int roleDeath_X_Pixel = srcRole.x_pixel - x_MapStart_Pixel;
        int roleDeath_Y_Pixel = (srcRole.y_pixel - y_MapStart_Pixel) - srcRole.imgHeight;
        roleDeath_Y_Pixel -= 8;
        // Seeding with the 256-unit time slice plus mapMonstersID keeps faint effects on different
        // roles out of step. The jump changes every 256 units and is up to 4 pixels each way at
        // the 32768 scale.
        int randomX = ((gameSpendTime >> 8) + srcRole.mapMonstersID) * 1233;
        int randomY = ((gameSpendTime >> 8) + srcRole.mapMonstersID) * 1293;
        roleDeath_X_Pixel += (sin(randomX) * 4) >> 15;
        roleDeath_Y_Pixel += (cos(randomY) * 4) >> 15;
        // A slower sway of about 4 pixels each way is added on top of the jump.
        roleDeath_X_Pixel += (((sin(gameSpendTime >> 3) * 9) >> 15) * 1) >> 1;
        roleDeath_Y_Pixel += (((cos(gameSpendTime >> 3) * 10) >> 15) * 1) >> 1;
        if (isInScreen(roleDeath_X_Pixel, roleDeath_Y_Pixel, 9, 10)) {
            setDrawClip(g, roleDeath_X_Pixel, roleDeath_Y_Pixel, 9, 10);
            // Two 9-wide frames sit next to each other. Adding the role ID alternates them per
            // role every 256 time units.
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
                // The effect is anchored bottom-centre at the role's position.
                effectPosY_Pixel -= imgHeight;
                effectPosX_Pixel -= imgWidth >> 1;
                if (isInScreen(effectPosX_Pixel, effectPosY_Pixel, imgWidth, imgHeight)) {
                    setDrawClip(g, effectPosX_Pixel, effectPosY_Pixel, imgWidth, imgHeight);
                    // Roles not facing left get the mirrored frame.
                    if (srcRole.isLeft) {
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
        // Looks at the other three slots in order after the current one and wraps around. For
        // example, from slot 2 it checks 3, 0, then 1. The current slot itself is never rechecked,
        // so if no other slot is non-zero nothing changes.
        for (int i = 1; i < 4; i++) {
            int index = i + curGoodsIndex;
            if (index >= 4) {
                index -= 4;
            }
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
        int keyValue = getDefineKeyCode(keyCode, gameKeyCode);
        // Only one key is buffered at a time: isKeyReady stays false until acceptKeyAction
        // finishes, and presses made meanwhile are dropped.
        if ((sysState != 1) && isKeyReady && (keyValue != -1)) {
            // Resets a count that has wrapped negative so it keeps counting up from 1.
            if (keyPressCount < 0) {
                keyPressCount = 0;
            }

            keyPressCount++;
            isKeyReady = false;
            defineKeyCode = keyValue;
            isKeyPressed = true;
            hero.initDirection();
        }
    }

    public void acceptKeyAction() {
        hero.initDirection();
        int keyValue = defineKeyCode;
        if (sysState != 1) {
            // Key 8 switches goods in every state except 1, before any per-state handling.
            if (keyValue == 8) {
                switchGoods();
            } else if (sysState == 9) {
                if (manaRenewTime == 1) {
                    if (keyValue == 0 && selectIndex > 0) {
                        DrawTools.a(-1);
                        isRepaintPopWindow = true;
                        selectIndex--;
                    } else if (!DrawTools.a_sBoolean_I() && ((keyValue == 2) || (keyValue == 4))) {
                        DrawTools.a(1);
                        isRepaintPopWindow = true;
                        selectIndex++;
                    }
                }
            } else if (sysState == 2) {
                if (dialogDelay <= 0) {
                    if (!isInputLocked) {
                        if (keyValue == 5) {
                            if ((sceneMode == 0) && (sysState != 4)) {
                                dlgStrID = missionNPCDlgStrID;
                                enterState(4);
                            }
                        } else {
                            if (keyValue == 7) {
                                enterState(3);
                            } else if (hero.isAlive()) {
                                // The hero's heading changes only while lassoStartX_logic is
                                // negative.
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
                if (keyValue == 0) {
                    if (selectIndex > 0) {
                        DrawTools.a(-1);
                        isRepaintPopWindow = true;
                        selectIndex--;
                    }
                } else if (keyValue == 2 || keyValue == 4) {
                    if (DrawTools.a_sBoolean_I()) {
                        lastSysState = 2;
                        returnLastSysState();
                    } else {
                        DrawTools.a(1);
                        selectIndex++;
                        isRepaintPopWindow = true;
                    }
                } else if (keyValue == 6) {
                    gameMsgStr = null;
                    // Buying costs 10 gold and is capped at 3 of equipInfo[3]. Both refusals show
                    // the same dialog.
                    if (gold < 10) {
                        dlgStrID = 108;
                        enterState(4);
                        // Set after enterState(4), so this value is in place when the dialog
                        // returns.
                        lastSysState = 2;
                    } else if (equipInfo[3] >= 3) {
                        dlgStrID = 108;
                        enterState(4);
                        lastSysState = 2;
                    } else {
                        gold -= 10;
                        equipInfo[3]++;
                        // After a purchase, the bought item becomes the selected goods.
                        curGoodsIndex = 3;
                        dlgStrID = 110;
                        enterState(4);
                    }
                }
            } else if (sysState == 7) {
                if (keyValue == 0) {
                    if (selectIndex > 0) {
                        DrawTools.a(-1);
                        isRepaintPopWindow = true;
                        selectIndex--;
                    }
                } else if (keyValue == 2 || keyValue == 4) {
                    if (DrawTools.a_sBoolean_I()) {
                        lastSysState = 2;
                        returnLastSysState();
                    } else {
                        DrawTools.a(1);
                        selectIndex++;
                        isRepaintPopWindow = true;
                    }
                } else if (keyValue == 6) {
                    // Costs 150, or 500 when equipInfo[4] is 2.
                    int deltaGold = 150;
                    if (equipInfo[4] == 2) {
                        deltaGold = 500;
                    }
                    gameMsgStr = null;
                    if (gold < deltaGold) {
                        dlgStrID = 108;
                        enterState(4);
                        lastSysState = 2;
                    } else {
                        gold -= deltaGold;
                        equipInfo[4]++;
                        dlgStrID = 110;
                        enterState(4);
                    }
                }
            } else if (sysState != 4 && sysState != 5) {
                if (sysState == 3) {
                    // Keys 7 and 4 close the window: the page strings are dropped and the previous
                    // state is restored. Keys 3 and 1 then still run below.
                    if (keyValue != 7 && keyValue != 4) {
                        if (keyValue == 0) {
                            if (selectIndex > 0) {
                                selectIndex--;
                                isRepaintPopWindow = true;
                            }
                        } else if (keyValue == 2) {
                            selectIndex++;
                            isRepaintPopWindow = true;
                        }
                    } else {
                        fStrings = null;
                        gStrings = null;
                        hStrings = null;
                        cStrings = null;
                        dStrings = null;
                        bStrings = null;
                        sysState = lastSysState;
                    }

                    // Keys 3 and 1 cycle sysTitleID through 0..2 with wrap-around and restart the
                    // selection at the top.
                    if (keyValue == 3) {
                        sysTitleID--;
                        if (sysTitleID < 0) {
                            sysTitleID = 2;
                        }

                        selectIndex = 0;
                        isRepaintPopWindow = true;
                    } else if (keyValue == 1) {
                        sysTitleID++;
                        if (sysTitleID > 2) {
                            sysTitleID = 0;
                        }

                        selectIndex = 0;
                        isRepaintPopWindow = true;
                    }
                }
            } else if (keyValue == 5 && sysState == 4 || DrawTools.a_sBoolean_I() && (keyValue == 2 || keyValue == 4)) {
                if (sysState == 4) {
                    returnLastSysState();
                    if (missionID == 42) {
                        isGoToEnding = true;
                        enterState(9);
                    }
                } else {
                    // The first press only moves fightOverState from 0 to 1, and later presses
                    // apply upgrades. isCanUpgrade is checked again after roleUpgrade, so victory
                    // follows the last upgrade.
                    if (fightOverState == 0) {
                        fightOverState = 1;
                    } else if (isCanUpgrade()) {
                        roleUpgrade();
                    }
                    if (!isCanUpgrade() && fightOverState == 1) {
                        heroVictory();
                    } else if (fightOverState == 4) {
                        // The completion flag is cleared before reloadGameRes.
                        isGameResInitCompleted = false;
                        reloadGameRes();
                    } else {
                        enterState(5);
                    }
                }
            } else if (keyValue == 0) {
                if (selectIndex > 0) {
                    DrawTools.a(-1);
                    isRepaintPopWindow = true;
                    selectIndex--;
                }
            } else if (keyValue == 2 || keyValue == 4) {
                DrawTools.a(1);
                isRepaintPopWindow = true;
                selectIndex++;
            }

        }
        // Every path, including state 1, ends here and lets keyPressed accept the next key.
        isKeyPressed = false;
        isKeyReady = true;
    }
}
