import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EvilKing extends GameMIDlet implements GUIInterface
{        
    private Image  numAndIconImg;//病变状态图标、数字图标
    private Image  gameEffectImg;//游戏状态图标、战斗画面等图标
    private Image  heroGoodsImg;//状态显示界面主角物品图像
    
    private static int gScreenWidth = 0;
    private static int gScreenHeight = 0;
    
    //系统页面状态、操作有关的量
    private int    sysState;//系统状态
    private int    r_int_fld;//界面切换标志

    private int    curGoodsIndex;//主角物品指针
    
    private Command menuInGameCmd;//游戏中的菜单命令
    
    //人物属性及人物初始设定数据
    public static Role  hero = null;//主角对象
    public int gold;//金币
    private int exp;//经验
    public int mana;//魔法
    public int level;//等级
    
    //常量数组：表示游戏升级经验点、力量、魔法（共17级）
    private static final int[] game_exp_level = {0,10,50,100,200,400,600,850,1100,1400,1700,2000,2300,2600,2900,3200,3500};
    private static final int[] game_strength_level = {1,2,2,3,3,4,4,5,5,6,6,7,7,8,8,8,9};
    private static final int[] game_mana_level = {1,1,2,2,2,2,3,3,3,3,3,3,4,4,4,4,5};
    
    //地图有关的量
    private byte[]  gameMapOpenFlag;//游戏已打开的地图
    private int     mapIndex_role;//主角所在地图编号
    
    private byte[]  missionMapID;//当前关卡对应的地图编号
    public static int   missionID;//任务关卡编号
    private int[]   missionGoodsImgFrameID;//当前关卡鉴定道具图像动画帧
    private int[]   missionGoodsNum;//关卡额外道具物品所需要的数量
    
    private int[]   microMapX;//微缩地图中各地图的方格坐标
    private int[]   microMapY;

    //微缩地图界面绘制有关
    private int     timeControlVar;
    private int     popWindowWidth;//弹出小窗口宽度、高度
    private int     popWindowHeight;
    private int     popWindowX;//弹出小窗口x、y坐标
    private int     popWindowY;
    private int     e_int_fld;//状态界面显示内容文本宽度

    private boolean isRepaintPopWindow;//是否重绘窗口

    //状态界面主角属性值显示有关变量
    private String[] f_java_lang_String_array1d_fld;//状态界面显示内容文本
    private String[] h_java_lang_String_array1d_fld;
    private String[] g_java_lang_String_array1d_fld;
    
    private int      ay;//物品栏文本行数
    private String[] c_java_lang_String_array1d_fld;
    private String[] d_java_lang_String_array1d_fld;
    private String[] b_java_lang_String_array1d_fld;
    
    //状态界面页面标题有关变量
    private String[][] sysTitleStr;//状态界面页码标题
    private int      sysTitleID;//状态界面页面编号
    
    //物品有关变量    
    public static int[] equipInfo = null;//游戏主角物品信息
    
    //字体相关
    private Font sysStyleFont;//系统字体对象
    private Font boldStyleFont;//黑体字体对象
    private int biggerFontHeight;//较大字体高度
    private int boldFontHeight;//黑体字体高度
    private int af;//屏幕可见行数
    private int au; //状态界面所有行数
    private int bS;//屏幕滚动偏移(行数)
    private boolean n_boolean_fld;//内容是否已显示到底部
    private static final int statsPageBtnFrameOffset;//图像偏移地址(点)，用来确定状态界面翻页按钮起始帧X
    private static final int dlgIconFrameOffset;//对话框图标X偏移
    
    private int fightOverState;//战斗结束状态
    private int curFightSceneExp;//作战获得的经验
    private int curFightSceneGold;//作战获得的金币
    
    //返回菜单界面
    private void ag() {
        if (sysState != 1) {
            hero.initDirection();
        }
        // Sound and the in-game command are removed before the menu takes over.
        super.soundInterface.stopSound();
        super.canvasInterface.destroyCommand(menuInGameCmd);
        super.menuGUIHandle.switchToMenuGUI(2);
    }
    
    public void switchGUI() {
        // The flag is reset after switching, so each request switches only once.
        if (r_int_fld == 1) {
            super.canvasInterface.destroyCommand(menuInGameCmd);
            super.menuGUIHandle.switchToMenuGUI(1);
        }
        else if (r_int_fld == 2) {
            ag();
        }
        r_int_fld = 0;//界面切换标志还原
    }

    //绘制游戏界面函数
    private void drawGameStatusGUI(Graphics graphics) {
        drawGameStatus(graphics);//绘制状态界面
        int btnX = (gScreenWidth - 12) >> 1;
        if (bS > 0) {
            DrawTools.b(graphics, btnX, popWindowY + 2, true);
        }
        if (!n_boolean_fld) {
            DrawTools.a(graphics, btnX, popWindowY + popWindowHeight - 2 - 12, false);
        }
    }
    
    //状态界面绘制
    private void drawGameStatus(Graphics graphics) {
        // The title height is the extra lines plus 8/7 of one line. For 2 lines at 14 px: 14 + 16
        // = 30.
        int titleHeight = (sysTitleStr[sysTitleID].length - 1) * boldFontHeight + (boldFontHeight << 3) / 7;//计算标题高度
        int pageBtnY = popWindowY + 4;
        int contentY = pageBtnY + 12;
        int pageTitleY = contentY + titleHeight + 2;
        // 4 px of bottom margin and 12 px for the down arrow are kept free.
        int contentHeight = popWindowY + popWindowHeight - 4 - 12 - pageTitleY;
        int contentX = popWindowX + 6;
        graphics.setClip(contentX, pageTitleY, e_int_fld, contentHeight);
        if (sysTitleID == 2) {//永久性属性
            drawStats(contentX, pageTitleY, e_int_fld, contentHeight, graphics);
        }
        else if (sysTitleID == 1) {//物品栏
            drawInventory(contentX, pageTitleY, e_int_fld, contentHeight, graphics);
        }
        else {
            drawMicroMap(contentX, pageTitleY, e_int_fld, contentHeight, true, graphics);
        }

        // The page drew under a narrowed clip, so the full screen is restored before the title is
        // drawn.
        graphics.setClip(0,0,gScreenWidth,gScreenHeight);
        int maxTitleWidth = 0;
        int textY = contentY;
        graphics.setFont(boldStyleFont);
        graphics.setColor(-16770711);
        int lineCount = sysTitleStr[sysTitleID].length;
        for (int i = 0; i < lineCount; i++) {
            String tempStr = sysTitleStr[sysTitleID][i];
            int temp = boldStyleFont.stringWidth(tempStr);
            if (temp > maxTitleWidth) {
                maxTitleWidth = temp;
            }
            graphics.drawString(tempStr, (gScreenWidth - temp) >> 1, textY + boldFontHeight * i, Graphics.LEFT | Graphics.TOP);
        }
        
        int leftBtnX = ((gScreenWidth - maxTitleWidth) >> 1) - 19;
        int btnY = textY + (titleHeight >> 1) - 4;
        // The arrows drift outward 0 to 6 px, since 511*13>>10 = 6, and snap back every 512 ticks
        // of timeControlVar. For example, 256 gives 3.
        int btnOffset = ((timeControlVar & 511) * 13) >> 10;
        leftBtnX -= btnOffset;
        graphics.setClip(leftBtnX, btnY, 13, 8);
        graphics.drawImage(gameEffectImg, leftBtnX - statsPageBtnFrameOffset, btnY,
                         Graphics.LEFT | Graphics.TOP);
        
        int rightBtnX = ((gScreenWidth + maxTitleWidth) >> 1) + 6 + btnOffset;
        graphics.setClip(rightBtnX, btnY, 13, 8);
        // Both arrows use a 13x8 cell. The right one uses the row 8 px lower in the image.
        graphics.drawImage(gameEffectImg, rightBtnX - statsPageBtnFrameOffset, btnY - 8,
                         Graphics.LEFT | Graphics.TOP);
    }

    //绘制主角物品背包
    private void drawInventory(int x, int y, int width, int height, Graphics graphics) {
        // The page scrolls in 28 px steps, one row of item boxes. For ay=1 and a font height of
        // 15: 56+6+15+1 = 78 px of content.
        af = height / biggerFontHeight;
        int _biggerFontHeightDiv5 = (biggerFontHeight << 1) / 5;
        n_boolean_fld = false;
        int temp = ((24 + 4) << 1) //主角物品图像栏 
        + _biggerFontHeightDiv5 + ay * biggerFontHeight + 1; //行高 
        if (temp <= height) {//内容可在本屏全部显示
            n_boolean_fld = true;
            bS = 0;
        }
        else {
            // Once the end would come into view, bS is pinned to the last position. With 78 px of
            // content and height 60: 18/28 = 0, and since 78 >= 60 it becomes 1.
            if (temp - bS * (24 + 4) < height) {
                bS = Math.abs(temp - height);//滚动到底部时的偏移
                bS /= (24 + 4);//每次移动1行
                if (temp - bS * (24 + 4) >= height) {//增加临界
                    bS++;
                }
                n_boolean_fld = true;//已显示到底部
            }
        }
        drawInventoryIcon(x, y, width, height, bS * (24 + 4) - 1, 24 + 4, graphics);//绘制主角物品框
        int lineY = y - bS * (24 + 4) + 1 + (((24 + 4) << 1) + _biggerFontHeightDiv5);//前景行
        int bgY = lineY;//背景行
        for (int i = 0; i < ay; i++) {//背景行绘制
            graphics.fillRect(x, bgY - _biggerFontHeightDiv5, width, biggerFontHeight + (_biggerFontHeightDiv5 << 1));
            bgY += biggerFontHeight;
        }
        
        graphics.setColor(-1);//白色字体
        // This scales the screen width by 2234/65536, about 3.4%, plus a 4 px margin. For a width
        // of 176, 393184>>16 = 5, so the margin is 9, the text starts 4 px in and is 9 px
        // narrower.
        int lineXTemp = ((gScreenWidth * 0x8ba) >> 16) + 4;
        int lineX = x + (lineXTemp >> 1);
        int lineWidth = width - lineXTemp;
        for (int i = 0; i < ay; i++) {//前景文字--后绘制
            a(c_java_lang_String_array1d_fld[i], d_java_lang_String_array1d_fld[i],
                    b_java_lang_String_array1d_fld[i], graphics, lineX, lineWidth, lineY);
            lineY += biggerFontHeight;
        }

    }

    //绘制主角物品框
    private void drawInventoryIcon(int x, int y, int width, int height, int iconY, int iconSize, Graphics graphics) {
        int itemGap = (width - 114) / 6;//框之间间隔
        iconY = y - iconY;
        graphics.setClip(x, y, width, height);
        int startX = x + 1;//表格左边界
        int itemX = startX;
        for (int i = 0; i < 6; i++) { 
            if (i < 4) {//前4个物品框
                graphics.setColor(-5925186);
            }
            else {//后2个物品框换行并使用不同的颜色
                if (i == 4) {
                    // Slots 4 and 5 wrap to a second row one iconSize lower. itemX keeps running
                    // after slot 5, so the four mission boxes follow on that same row.
                    itemX = startX;
                    iconY += iconSize;
                }
                graphics.setColor(-8550501);
            }
            // clipRect only narrows the current clip, so the clip is reset with setClip after each
            // box; without that, every later box would be clipped away.
            graphics.clipRect(itemX - 1, iconY - 1, 24 + 2, 24 + 2);
            if (i == curGoodsIndex) {//选择
                graphics.setColor(-1);//以白色矩形框选中
                graphics.drawRect(itemX - 1, iconY - 1, 24 + 1, 24 + 1);
                graphics.setColor(-674806);//填充选中
            }
            graphics.fillRect(itemX, iconY, 24, 24);
            if (equipInfo[i] > 0) {//有效物品
                graphics.clipRect(itemX + 1, iconY + 1, 22, 22);
                // heroGoodsImg holds 22 px wide frames, one per slot, and slot i shows frame i by
                // shifting the image 22*i to the left.
                graphics.drawImage(heroGoodsImg, (itemX + 1) - 22 * i, iconY + 1, Graphics.LEFT | Graphics.TOP);
                graphics.setClip(x, y, width, height);
                if (i == 4 || i == 3) {//显示物品数量
                    graphics.clipRect(itemX + 17, iconY + 12, 9, 10);
                    // numAndIconImg holds 9 px wide digit frames, and the count picks the frame
                    // directly. Only slots 3 and 4 show a count.
                    graphics.drawImage(numAndIconImg, itemX + 17 - 9 * equipInfo[i], iconY + 12, Graphics.LEFT | Graphics.TOP);
                }
            }
            graphics.setClip(x, y, width, height);
            itemX = itemX + 24 + itemGap;
        }
        graphics.setColor(-8550501);
        for (int i = 0; i < 4; i++) {//绘制4个关卡道具框
            graphics.setClip(x, y, width, height);
            graphics.fillRect(itemX, iconY, 16, 24);
            // -1 marks an empty mission slot. A count is drawn only when more than one is needed.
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
        int _biggerFontHeightDiv5 = (biggerFontHeight << 1) / 5;//较大字体高度2/5
        int textY = y + (biggerFontHeight >> 1);
        // One row's height is kept free for padding, and af is never more than the total row count
        // au.
        af = (height - biggerFontHeight) / biggerFontHeight;
        if (af > au) {
            af = au;
        }
        int contentRows = bS + af;//屏幕内容行数
        n_boolean_fld = false;
        // At the end, bS is pinned so the last rows fill the page and never drops below 0.
        if (contentRows >= au) {
            bS = au - af;
            if (bS < 0) {
                bS = 0;
            }
            contentRows = au;
            n_boolean_fld = true;//已显示到底部
        }
        graphics.setColor(-8550501);//背景行
        int contentY = textY;
        for (int i = bS; i < contentRows; i++) {//背景行
        	//标签、值、单位有一项不为空时，画填充矩形
            int labelLen = f_java_lang_String_array1d_fld[i].length();
            int valueLen = g_java_lang_String_array1d_fld[i].length();
            int unitLen = h_java_lang_String_array1d_fld[i].length();
            // Rows that are fully blank get no background bar, which leaves gaps between entries.
            if (labelLen > 0 || valueLen > 0 || unitLen > 0) {
                graphics.fillRect(x, contentY - _biggerFontHeightDiv5, width, 
                                biggerFontHeight + (_biggerFontHeightDiv5 << 1));
            }
            contentY += biggerFontHeight;
        }

        graphics.setColor(-1);
        int lineXTemp = ((gScreenWidth * 0x8ba) >> 16) + 4;
        int lineX = x + (lineXTemp >> 1);
        int lineWidth = width - lineXTemp;
        for (int i = bS; i < contentRows; i++) {//前景行
            a(f_java_lang_String_array1d_fld[i], h_java_lang_String_array1d_fld[i],
                    g_java_lang_String_array1d_fld[i], graphics, lineX, lineWidth, textY);
            textY += biggerFontHeight;//+ 行距
        }
    }

    private int drawMicroMap(int x, int y, int width, int height, boolean canScroll, Graphics graphics) {
        boolean heightEnough = false;
        int mapScaleX = 10;//地图分为10x8方格
        int mapScaleY = 8;
        // The map uses 3/4 of the content width, split into a 10x8 grid.
        width = (width * 3) >> 2;//地图宽度取内容宽度的3/4

        int unitWidth = (width - 4) / mapScaleX;
        int unitHeight = (height - 4) / mapScaleY;
        // heightEnough is set true only when cells would be under 2 px high. Only in that case can
        // the map scroll, in steps of a third of its height.
        if (unitHeight < 2) {
            heightEnough = true;//高度不足，方格取最小高度
            unitHeight = 2;
        }

        int totalHeight = unitHeight * mapScaleY + 4;
        int totalWidth = unitWidth * mapScaleX + 4;
        int scrollStep = totalHeight / 3;
        if (canScroll) {
            n_boolean_fld = false;
            if (heightEnough == false) {
                n_boolean_fld = true;//不滚动
                bS = 0;
            }
            else {
                if (totalHeight - bS * scrollStep < height) {
                    bS = Math.abs(totalHeight - height);//滚动到底部时的偏移
                    bS /= scrollStep;
                    if (totalHeight - bS * scrollStep >= height) {//增加临界
                        bS++;
                    }
                    n_boolean_fld = true;//已显示到底部
                }
            }
        }
        graphics.setColor(-8550501);//地图边框
        int lineY = y - bS * scrollStep;//微缩地图该屏开始Y坐标
        int mapX = (gScreenWidth - totalWidth) >> 1;//微缩地图该屏开始X坐标,实现水平居中
        graphics.drawRect(mapX, lineY, totalWidth - 2, totalHeight - 2);//矩形边框
        lineY += 2;
        mapX += 2;//加上矩形边框宽度
        int memberY = lineY, memberX = mapX;
        for (int row = 0; row < mapScaleY; row++) {//绘制所有地图方格底色
            int cellX = mapX;
            for (int col = 0; col < mapScaleX; col++) {
                graphics.setColor(-3951201);
                graphics.fillRect(cellX, lineY, unitWidth - 1, unitHeight - 1);
                cellX += unitWidth;
            }
            lineY += unitHeight;
        }

        int frameSize = unitHeight;//定位框为正方形
        if (unitWidth < unitHeight) {
        	frameSize = unitWidth;//取小的为方框边长
        }
        // The marker is square, one pixel smaller than the smaller cell side, then cut by about
        // half. For a 7 px side: 6, then 6-(3-1) = 4. For a 9 px side: 8, then 8-4 = 4.
        frameSize--;//边长需在单元格内显示
        if (((frameSize >> 1) & 1) == 0) {
            frameSize -= (frameSize >> 1);
        }
        else {
            frameSize -= ((frameSize >> 1) - 1);
        }

        int time2Second = missionMapID.length;
        // The position marker shows for the first 256 of every 512 ticks.
        boolean time1ActionTrig = (timeControlVar & 511) < 256;//闪烁控制
        int mapCount = microMapX.length;
        for (int i = 0; i < mapCount; i++) {//绘制各地图小方格
            int xx = memberX + unitWidth * microMapX[i];
            int yy = memberY + unitHeight * microMapY[i];
            // missionID is checked against the table length first. The current mission map takes
            // its colour over the opened-map colour.
            if (missionID < time2Second && missionMapID[missionID] == i) {//当前关卡地图
                graphics.setColor(-24064);
                graphics.fillRect(xx, yy, unitWidth - 1, unitHeight - 1);
            }
            else if (gameMapOpenFlag[i] == 1) {//绘制已打开地图小方格
                graphics.setColor(-9264868);
                graphics.fillRect(xx, yy, unitWidth - 1, unitHeight - 1);
            }
            if (mapIndex_role == i && time1ActionTrig == true) {//绘制地图小方格中红色定位框
                graphics.setColor(-65536);
                graphics.fillRect(xx + (((unitWidth - 1) - frameSize) >> 1), yy + (((unitHeight - 1) 
                                   - frameSize) >> 1), frameSize, frameSize);
            }

        }
        return totalHeight;
    }

    //绘制属性值行
    private void a(String leftStr, String CenterStr, String rightStr, Graphics graphics, int x, int width, int y) {
        graphics.setFont(sysStyleFont);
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
    private void a(String tempStr, int maxWindowHeightNum) {
        getPopWindowSize();
        int textWidth = popWindowWidth * 9 / 10;
        int textX = (gScreenWidth - textWidth) >> 1;
        int textHeight = popWindowHeight - 4;
        DrawTools.a(textX,
                       popWindowY + ((popWindowHeight - textHeight) >> 1),
                       textWidth, textHeight, 0,
                       DrawTools.g_sInt_I, -16770711);
        DrawTools.a(tempStr);
    }

    //获取战斗结束显示字符
    private void getFightOverStrContent() {
        String tempStr;
        if (fightOverState == 0) {//战胜敌人
            String[] param = new String[2];
            param[0] = "" + curFightSceneExp;
            param[1] = "" + curFightSceneGold;
            tempStr = ResourceLoader.getReplaceStr(100, param);
        }
        else if (fightOverState == 1) {//升级
            String[] param = new String[1];
            // level is zero-based and shown as level+1, so the new level reads level+2. level+1
            // must stay within the 17-entry tables, so this needs level <= 15.
            param[0] = "" + (level + 2);
            tempStr = ResourceLoader.getReplaceStr(101, param);
            if (game_strength_level[level + 1] > game_strength_level[level]) {//力量增加
                tempStr += ResourceLoader.getString(102);
            }
            if (game_mana_level[level + 1] > game_mana_level[level]) {//魔法增加
                tempStr += ResourceLoader.getString(104);
            }
            tempStr += ResourceLoader.getString(103);
        }
        else {
            tempStr = ResourceLoader.getString(105);
        }
        // This is set before the popup call, which passes it on to DrawTools.a.
        DrawTools.g_sInt_I = 1;
        a(tempStr, 1);
    }

    //状态界面文本宽度及标题初始化
    private void initStatsTitle() {
        e_int_fld = popWindowWidth - 8 - 4;
        getStatsTitle();
    }

    //获取状态界面标题
    private void getStatsTitle() {
        sysTitleID = 0;
        if (sysTitleStr == null) {
            // The titles are wrapped 39 px narrower than the content, so each side keeps at least
            // the 19 px the arrows need. They are wrapped only once and cached, but each call
            // still resets to page 0.
            int width = e_int_fld - 39;
            sysTitleStr = new String[3][];
            sysTitleStr[2] = DrawTools.a(ResourceLoader.getString(
                    93), width, boldStyleFont);
            sysTitleStr[1] = DrawTools.a(ResourceLoader.getString(
                    94), width, boldStyleFont);
            sysTitleStr[0] = DrawTools.a(ResourceLoader.getString(
                    107), width, boldStyleFont);
        }
    }

    //状态显示文本初始化
    private void F() {
        //状态栏左侧标签、数值、单位各18行
        f_java_lang_String_array1d_fld = new String[18];
        g_java_lang_String_array1d_fld = new String[18];
        h_java_lang_String_array1d_fld = new String[18];
        for (int i = 0; i < 18; i++) {

            f_java_lang_String_array1d_fld[i] = "";
            g_java_lang_String_array1d_fld[i] = "";
            h_java_lang_String_array1d_fld[i] = "";
        }
        au = 0;
        //力量：**/9 
        au = a(ResourceLoader.getString(24),
                                       "" + hero.strength, "/9",
                                       f_java_lang_String_array1d_fld, h_java_lang_String_array1d_fld, g_java_lang_String_array1d_fld,
                                       au);
        //魔法：**/5
        au = a(ResourceLoader.getString(26),
                                       "" + mana, "/5",
                                       f_java_lang_String_array1d_fld, h_java_lang_String_array1d_fld, g_java_lang_String_array1d_fld,
                                       au);
        //生命：当前/总体
        au = a(ResourceLoader.getString(25),
                                       "" + hero.curHealth,
                                       "/" + hero.allHealth,
                                       f_java_lang_String_array1d_fld, h_java_lang_String_array1d_fld, g_java_lang_String_array1d_fld,
                                       au);
        //经验：**/下一级经验
        String tempStr = "";
        // The tables have 17 entries, so there is no next threshold at the top level and the
        // "/next" part is left out.
        if (level < 16) {
            tempStr = "/" + game_exp_level[level + 1];
        }
        au = a(ResourceLoader.getString(28),
                                       "" + exp, tempStr, f_java_lang_String_array1d_fld, h_java_lang_String_array1d_fld, g_java_lang_String_array1d_fld,
                                       au);
        au = a(ResourceLoader.getString(27),
                                       "" + (level + 1), "", f_java_lang_String_array1d_fld,
                                       h_java_lang_String_array1d_fld, g_java_lang_String_array1d_fld,
                                       au);

    }

    //初始化物品栏文本（金币）
    private void i() {
        c_java_lang_String_array1d_fld = new String[3];
        d_java_lang_String_array1d_fld = new String[3];
        b_java_lang_String_array1d_fld = new String[3];
        for (int i = 0; i < 3; i++) {

            c_java_lang_String_array1d_fld[i] = "";
            d_java_lang_String_array1d_fld[i] = "";
            b_java_lang_String_array1d_fld[i] = "";
        }
        ay = 0;
        ay = a(ResourceLoader.getString(29),
                                           "" + gold, "", c_java_lang_String_array1d_fld, d_java_lang_String_array1d_fld,
                                           b_java_lang_String_array1d_fld, ay);

    }

    //添加一条属性文本，返回新的行数
    private int a(String leftStr, String rightStr1, String rightStr2,
                               String[] contentLeft, String[] contentMiddle, String[] contentRight, int rowCount) {
        // This must match the margin used when drawing rows, or wrapped text would not fit the
        // drawn width.
        int tempWidth = (gScreenWidth * 0x8ba) >> 16;
        int lineWidth = e_int_fld - 8 - tempWidth;
        String spaceStr = " ";
        //左侧标签按行宽拆分
        String[] tmpStr = DrawTools.a(leftStr, lineWidth, sysStyleFont);
        int lineCount = tmpStr.length;
        int i;
        for (i = 0; i < lineCount - 1; i++) {//多行标签
            contentLeft[rowCount] = tmpStr[i];
            rowCount++;
        }
        // One space separates the last label line from the value.
        int modifyWidth = sysStyleFont.stringWidth(tmpStr[i] + spaceStr);//标签末行加一个空格
        int modifyWidth1 = sysStyleFont.stringWidth(rightStr1);//数值
        int modifyWidth2 = sysStyleFont.stringWidth(rightStr2);//单位，如：/9

        contentLeft[rowCount] = tmpStr[i];
        // The value shares the last label line only if it fits. The unit follows on the same line
        // or drops to the next row.
        if (modifyWidth + modifyWidth1 <= lineWidth) {//数值可放在标签末行
            contentMiddle[rowCount] = rightStr1;
            if (modifyWidth + modifyWidth1 + modifyWidth2 <= lineWidth) {//单位也可放在同一行
                contentRight[rowCount] = rightStr2;
            }
            else {
                rowCount++;
                contentRight[rowCount] = rightStr2;
            }
        }
        else {
            rowCount++;
            contentMiddle[rowCount] = rightStr1;//当前行宽度装不下，数值和单位换到下一行
            contentRight[rowCount] = rightStr2;
        }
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

        // The window is a 1 px black border, a 2 px band and then an inner fill inset by 3 px.
        graphics.setColor(-16777216);//设置颜色为黑色(alpha=0xff)
        graphics.drawRect(x, y, width - 1, height - 1);//画矩形

        graphics.setColor(-5925186);//在黑色矩形内再画一个矩形
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(-3617326);
        graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
    }
 
    //绘制人物属性值
    private void drawDigitalValue(int x, int y, int value, Graphics graphics, boolean useSign) {
        int num = Math.abs(value);

        if (useSign) {//显示正负号
            int signOffset = 4;
            // Two digits shift left so the number stays around x. For +12 the sign is at x-9, the
            // tens at x and the ones at x+9.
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
	
}
