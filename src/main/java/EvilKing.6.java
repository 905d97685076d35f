import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EvilKing extends GameMIDlet implements GUIInterface{
 
    public static  SoundInterface sound = null;

    private boolean missionSoundPlayed;

    private boolean soundPending;

    private static int gScreenWidth =0;//屏幕宽
    private static int gScreenHeight=0;//屏幕高

    private boolean fightOverSoundPlayed;

    private int manaRenewTime=0;

    private Image  screenBufImg_effect = null;
    private int[]  sBufData_effect     = null;

    private static final int bearTrapFrameOffset_hero ;
    private static final int destroyEffectFrameOffset_bearTrap ;
    private static final int dlgIconFrameOffset;

    private Image gameEffectImg;//游戏各图素几个很小的图标集合
    /**
     * 屏幕整体淡化至白色标志
     */
    private boolean screenFaded;
    /**指示灯光渐变以及停留的时间*/
    private int dayFadeTimer;
    private int dayTimer;
    private boolean isGameResInitCompleted;
    /** 获得道具时有一定的时间延迟 */
    public static int gettingTreasureTime = 0;
    /**游戏角色图片池*/
    private Image[] roleImgPools;
    
    private Image heroGoodsImg;
    public static int gameSpendTime=0;
    private int loadingState;
    private int curNPCCount;
    public static int fightMonstersCount = 0;
    private static Role[] roleObjectPools = null;
    private static int gRoleObjectCount = 0;
    private int curGoodsIndex;
    private int colorChangeTime;
    public static int[] equipInfo = null;
    private int sysState;
    //数字和精灵图标
    private Image numAndIconImg;
    private boolean forceRedraw;
    private int missionNPCID;
    private int day;
    public static int curMapIndex=0;//当前地图标志
    private int dayState;
    public static int mapCellWidth = 0;//当前地图宽
    public static int mapCellHeight = 0;//当前地图高
    public static Role hero=null;
    public int gold;//游戏过程中收集到的金币数量
    private static int bearTrap_frameID = 0;
    private static int veilOfShadows_frameID = 1;
    private static int lasso_frameID = 2;
    private static int bloodVial_frameID = 3;//恢复生命
    private static int armor_frameID = 5;//防护罩
    public static int missionID;
    public static byte[] treasureInfo ;
    public static int treasureNum;
    public static byte[] treasureValidFlag;
    private boolean isRepaintPopWindow;
    private int fightOverState;

    /**捕兽器位置*/
    private int bearTrapX_pixel,bearTrapY_pixel;
    private boolean isBearTrapValid;
    private int usingBearTrapTime;

    public static int lassoStartX_logic;

    public static int usingVeilOfShadowsTime;

    /**记录英雄暗影影像的x、y坐标和方向，各成三组*/
    private int[] heroShadowsInfo;
   
    /**
     * 画生命图标
     */
    private void drawHeroLifeIcon(int x, int y, Graphics g) {
        if (isInScreen(x, y, 13, 10)) {
            setDrawClip(g, x, y, 13, 10);
            // The life icon is the 13-pixel-wide region at x 117 in numAndIconImg. The 13x10 clip
            // shows only that region.
            g.drawImage(this.numAndIconImg, x - 117, y, Graphics.LEFT|Graphics.TOP);
        }

    }

    /** 画数字符号 **/
    private void drawDigitalSign(int x, int y, int digit, Graphics g) {
        if (isInScreen(x, y, 9, 10)) {
            setDrawClip(g, x, y, 9, 10);
            // Digits are 9-pixel frames starting at x 0, so digit d starts at d*9.
            g.drawImage(this.numAndIconImg, x - digit * 9, y,Graphics.LEFT|Graphics.TOP);
        }
    }
    /** 画屏幕上的英雄提示窗 */
    private void drawHeroPromptOnScreen(Graphics g) {
        // The item box sits 1/32 of the screen in from the top-left corner. Its 22x22 interior
        // shows one 22-pixel frame of heroGoodsImg.
        g.setClip(0, 0, gScreenWidth, gScreenHeight);
        int xPos = gScreenWidth>> 5;
        int yPos = gScreenHeight>> 5;
        int iconX = xPos+19;
        int iconY = yPos+13;

        g.setColor(0x000000);
        g.drawRect(xPos, yPos, 25, 25);

        if(colorChangeTime>0)
            g.setColor( getManaBoxColor( d_int_FW(0xffb9afd2) , d_int_FW(0x3d8eff) )); 
        else
            g.setColor( getManaBoxColor( 0xffb9afd2 , 0x3d8eff ));
            
        g.fillRect(xPos+1, yPos+1, 24, 24);/**画一个小盒子*/
        
        if(colorChangeTime>0)
            g.setColor( getManaBoxColor( d_int_FW(0xff5f647d) , d_int_FW(0xff326c9f) ));
        else
            g.setColor( getManaBoxColor( 0xff5f647d , 0xff326c9f ));

        g.fillRect(xPos+2, yPos+2, 22, 22);/**画一个小盒子*/
 
        // The held item shows only when curNPCCount is -1 and sysState is not 4, 6 or 7. Otherwise
        // the dialog icon fills the box. Item index 3 also gets its count drawn.
        if (curNPCCount == -1 && sysState!=4 && sysState!=6 && sysState!=7)
        {
            if(equipInfo[curGoodsIndex]!=0)
            {
                g.setClip(xPos + 2, yPos + 2, 22, 22);
                g.drawImage(heroGoodsImg,
                        xPos+2 - curGoodsIndex*22,
                        yPos + 2, Graphics.LEFT|Graphics.TOP);
                if(curGoodsIndex==3)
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
        // The life readout is anchored 60 pixels from the right edge.
        int lifeX = gScreenWidth - (33) + offset;
        yPos+=2;
        drawHeroLifeIcon(lifeX, yPos, g);
        drawHealAnimate(lifeX, yPos, g);
        xPos = lifeX + 13 + 1;
        int signX = xPos + 9;
        
        int i = hero.curHealth;
        // A two-digit current health pushes the value 4 pixels right and the sign a full 9-pixel
        // digit right.
        if (i >= 10)
        {
            xPos+=4;
            signX+=9;
        }
       
        drawDigitalValue(xPos, yPos, i, g, false);
        // The sign is frame 12 of the 9-pixel digit strip, at x 108.
        drawDigitalSign(signX, yPos, 12, g);
        xPos = signX + 6 + 1;

        i = hero.allHealth;
        if (i >= 10)
            xPos+=4;

        drawDigitalValue(xPos, yPos, i, g, false);

        /**金币图标*/
        offset= numAndIconImg.getWidth()-130;
        yPos += 11;
        iconX = lifeX + (13-offset);
        g.setClip(iconX, yPos, offset, 10);
        g.drawImage(this.numAndIconImg, iconX-130, yPos, Graphics.LEFT|Graphics.TOP);
        xPos = iconX + offset + 1;

        // 从最高位开始逐位画出金币数
        i = 1;
        // Digits are drawn from the highest place down, so 305 gives 3, 0, 5. A gold of 0 still
        // draws one 0.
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
        Graphics bufGraphics = screenBufImg_effect.getGraphics();

        /**游戏资源已初始化完毕后，做如下绘制*/
        if (isGameResInitCompleted)
        {

            if (isRepaintPopWindow)
            {
                DataStore.b_boolean_static_fld = true;
            }

            if ((sysState == 9 && manaRenewTime == 1))
            {
                if (isRepaintPopWindow) {
                    bufGraphics.setClip(0, 0, gScreenWidth, gScreenHeight);
                    bufGraphics.setColor(0xffffffff);
                    bufGraphics.fillRect(0, 0, gScreenWidth, gScreenHeight);
                                      
                    DrawTools.draw(bufGraphics);

                    if(DrawTools.a_sBoolean_I())
                    {
                        int dy = DrawTools.v + DrawTools.f - 13;

                        bufGraphics.setColor(0xffffffff);
                        bufGraphics.fillRect(0, dy, gScreenWidth, gScreenHeight-dy);
                    }

                    // Cleared so the pop-up is painted only once until something sets the flag
                    // again.
                    isRepaintPopWindow = false;
                    forceRedraw=false;
                }                
            } else if (sysState == 2 || forceRedraw) /**绘制游戏*/
            {
                drawGame(bufGraphics);             
                
                if(fightMonstersCount>0 && equipInfo[curGoodsIndex]!=0)
                {    
                    drawManaCumulate(bufGraphics);
                }    
                if (dayState >= 1) {
                    // Day state goes from 2 to 3 once the fade has peaked. On day 3 it goes to 4
                    // instead, and both timers restart. State 5 becomes 6 once the fade has run
                    // down to zero. States 3 and 4 keep the game covered in white.
                    if (dayFadeTimer >= 2048 && dayState == 2) {
                            dayState = 3;
                        if(day==3){
                        dayState = 4;
                        dayFadeTimer=0;
                        dayTimer=0;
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
            // dayFadeTimer is scaled by 1/8 into an alpha, so the screen is fully white at 2040.
            // The 2048 threshold above lies just past that.
            int i = dayFadeTimer >> 3;
            if (dayFadeTimer > 0)
                drawScreenFadeEffect(i, 0xffffffff, bufGraphics);
            else
                screenFaded = false;
            
            if(sysState==3)                           
            {
                drawPopWindow(bufGraphics);
                drawGameStatusGUI(bufGraphics);
            }
           
            if (isRepaintPopWindow) {
                if (sysState == 4 || sysState == 5 || sysState == 6 || sysState == 7) {
                    drawPopWindow(bufGraphics);

                    DrawTools.draw(bufGraphics);
                    // The played flags stop each sound from restarting every frame while the
                    // window stays up.
                    if(sysState==5&&fightOverState==1 && !fightOverSoundPlayed){
                        super.soundInterface.playSound(48,1);
                        soundPending=false;
                        fightOverSoundPlayed =true;
                        
                    }
                    else if(sysState==4&&missionID>=42 && !missionSoundPlayed)
                    {
                        missionSoundPlayed=true;
                        sound.stopSound();
                        super.soundInterface.playSound(55,1);
                        soundPending=false;                          
                    }
                }
            }
            // The prompt box and readouts are drawn after the fade, so they are never tinted.
            if ((sysState != 1 || forceRedraw) && sysState!=9) {
                drawHeroPromptOnScreen(bufGraphics);
            }

             if (sysState == 8) {
                 drawClearScreen(bufGraphics);
             }
            // forceRedraw therefore lasts exactly one frame.
            forceRedraw=false;

        }

        if (sysState == 1) /**画加载进度*/
        {
            drawLoading(bufGraphics);
      
        }
        g.setClip(0, 0, GameMIDlet.sWidth, GameMIDlet.sHeight);

    // The whole frame is composed in screenBufImg_effect and copied here once. The fade reads that
    // same buffer back, so anything meant to be tinted must be drawn before drawScreenFadeEffect.
    g.drawImage(screenBufImg_effect, 0, 0,Graphics.LEFT|Graphics.TOP);

        }
    /**全屏画
     * @param alpha 透明度，可在0-255之间取值
     * @param colorRGB  0xrrggbb
     * @param g
     */
    private void drawScreenFadeEffect(int alpha, int colorRGB, Graphics g) {
        // An alpha of zero or less draws nothing and leaves screenFaded as it was. Values above
        // 255 are clamped.
        if (alpha <= 0)
            return;
        screenFaded = true;
        if (alpha > 255)
            alpha = 255;
        g.setClip(0, 0, EvilKing.gScreenWidth, EvilKing.gScreenHeight);

            // Reads back the whole off-screen buffer, so this only tints what was already drawn
            // into screenBufImg_effect. sBufData_effect must hold at least
            // gScreenWidth*gScreenHeight ints.
            screenBufImg_effect.getRGB(sBufData_effect, 0, EvilKing.gScreenWidth, 0, 0, EvilKing.gScreenWidth, EvilKing.gScreenHeight);	

            int modulate0 = alpha;
            int modulate1 = 255 - alpha;

        // The product can reach 0xFE010000 and turn negative. The arithmetic shift then fills with
        // ones, but the mask afterwards keeps only the channel byte, so the result is still right.
        int r = (colorRGB & 0x00FF0000) * modulate0 >> 8 & 0x00FF0000;
        int g2 = (colorRGB & 0x0000FF00) * modulate0 >> 8 & 0x0000FF00;
        int b2 = (colorRGB & 0x000000FF) * modulate0 >> 8 & 0x000000FF;

            int count = EvilKing.gScreenWidth*EvilKing.gScreenHeight;
            for(int j=0;j<count;j++)
            {
		int sdwColor=sBufData_effect[j];
                // Each channel becomes src*(255-alpha)/256 + color*alpha/256, which stays under
                // 256, so the + never carries into the next channel. For example, alpha 128 from
                // black toward white gives 0x7F per channel. The alpha byte is dropped, and
                // drawRGB ignores alpha.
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
        // The bar is 1/4 of the screen wide and 1/42 of the screen high, centred horizontally. One
        // bar height of space is left below it.
        int y = gScreenHeight / 42;
        int x = gScreenHeight - (y << 1);
        int y1 = gScreenWidth >> 2;

        int w = (gScreenWidth - y1) >> 1;

        // loadingState runs from 0 to 17. On a 240-wide screen the 60-pixel bar fills about 3
        // pixels per state.
        int x1 = (y1 * loadingState) / 17;
        g.setClip(0, 0, gScreenWidth, gScreenHeight);
        g.setColor(0xffffffff);
        // The outline sits one pixel outside the bar on every side.
        g.drawRect(w - 1, x - 1, y1 + 2 - 1, y + 2 - 1);

        g.setColor(0xffff0a0a);
        g.fillRect(w, x, x1, y);
        g.setColor(0xff808080);
        g.fillRect(w + x1, x, y1 - x1, y);
    }
    
    private void drawCloud(int cameraX,int cameraY,Image img,Graphics g){
        
        int startX=(mapCellWidth<<4)>>1;
          
        int cloudImgWidth=img.getWidth();
        int cloudImgHeight=img.getHeight();
        
        // Map sizes are in 16-pixel cells. There is one cloud row per two cloud heights of map.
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
                // Cloud positions are fixed point with 15 fractional bits, since one cloud width
                // is cloudImgWidth*32768. Speed is 1 to 4 times step, chosen by idOff&3, and
                // (idOff^j)<<20 gives each cloud its own phase.
                int speedX=step*((idOff&0x3)+1)+((idOff^j)<<20);
                int logicX=x+cloudImgWidth+ ((b((idOff<<7)+((i+y)<<5)) * cloudImgWidth)>>2);
                int cameraXf;
                // Even columns drift right and wrap modulo max. Odd columns drift left and come
                // back on the right once a whole cloud width has left the map's left edge.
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
                        cameraXf=max+cameraXf;
                }
                int cameraYf=y+ ( (b((idOff<<7)+((i+y)<<5)+(gameSpendTime>>6)) * cloudImgHeight)>>16 );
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

        // The camera centres on the hero: horizontally on x_pixel, vertically half the hero's
        // image height above y_pixel. It is then clamped to the map's pixel size, cells*16.
        int    x = hero.x_pixel - (gScreenWidth >> 1);
        int    x1 = hero.y_pixel - ((gScreenHeight + hero.imgHeight) >> 1);

        if (x < 0) {
            x = 0;
        } else if((x + gScreenWidth) > (mapCellWidth<<4)) {
            x = (mapCellWidth<<4) - gScreenWidth;
        }

        if (x1 < 0) {
            x1 = 0;
        }else
        {
            if((x1+gScreenHeight) > (mapCellHeight<<4)) {
                x1 = (mapCellHeight<<4) - gScreenHeight;
            }
        }
        g.setClip(0, 0, gScreenWidth, gScreenHeight);

        // Draw order is the z-order: map, treasures, item effects, roles, weapons. The treasure
        // just picked up, the trap rings and the dialog icon go on top.
        drawGameMap(g, 0, 0, gScreenWidth, gScreenHeight, x, x1);

        drawTreasureOnMap(x, x1, g, true);
       
        if(isBearTrapValid)
        {
            drawBearTrapUsed(x, x1, g);
        }
        
        if(lassoStartX_logic>=0)
        {
            drawLassoUsed(x, x1, g);
        }

        if(usingVeilOfShadowsTime>0){
            drawVeilOfShadowsUsed(x, x1, g);
        }
        
        for(int i=0;i<(gRoleObjectCount);i++)
        {
            // Roles in state 4, or with i_boolean_fld false, are not drawn.
            if( roleObjectPools[i].state_monsters!=4 )
            { 
                if( roleObjectPools[i].i_boolean_fld   )
                {
                    drawGameRole(roleObjectPools[i], x, x1, g);

                }    
            }
        }
 
        /**绘制所有远程武器*/
        int n = l.objectNum;

        for (int i = 0; i <n ; i++)
        { 
            drawLongRangeWeapon(i, x, x1, g);
        }
        if(gettingTreasureTime>0)
        {    

            drawTreasureOnMap(x, x1, g, false);//画最近得到的单个宝物
        }    
        if(usingBearTrapTime>0)
        {
            drawFaintAttackEffect(x,x1,bearTrapX_pixel,bearTrapY_pixel, usingBearTrapTime,g,true);
        }
       
        if(missionNPCID!=-1)
            drawDlgIconAboveMissionNPC( x, x1, g);
        
    }

    
    private void drawVeilOfShadowsUsed(int cameraX,int cameraY,Graphics g)
    {
        
        /**画三个英雄暗影*/
        for(int i=0;i<3;i++)
        {
            // heroShadowsInfo holds three records of x, y and key.
            int x=heroShadowsInfo[i*3+0]-cameraX;
            int y=heroShadowsInfo[i*3+1]-cameraY;
            int imgWidth=hero.imgWidth;
            int imgHeight=hero.imgHeight;
            if(isInScreen(x,y,imgWidth,imgHeight))
            {
                int gameKey=heroShadowsInfo[i*3+2];
                int imgIndex=Role.c_int_array1d_static_fld[14];
 
                setDrawClip(g, x,y,imgWidth,imgHeight);
                // Bit 0x100 of the key selects the mirrored frame, and the low byte gives the
                // frame index. When unmirrored that bit is clear, so the whole key is the frame
                // index.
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
        int x=effectMapX - cameraX;
        // The +12 here and the -12 in drawArc cancel, so the rings are centred on the effect
        // point. The icon below uses the lowered y.
        int y=effectMapY - cameraY+12;
        g.setClip(0,0,gScreenWidth,gScreenHeight);
        
        int MAXTIME=300;
        int MAXRANGE=34;
        if(!isSmallEffect)
        {
            MAXTIME=300;
            MAXRANGE=62;
            // The large effect counts time in quarters, so a time of 1200 maps to 300.
            time=time>>2;
        }
        // The rings grow as time counts down. At 300 the size is 0, at 150 the outer ring is 17
        // pixels across, and at 0 it is 34. Each inner ring is 3/4 of the one outside it, so 34,
        // 25, 18.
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
          // The 29x25 icon strip holds three frames. Time 200 and up shows the first, 100 to 199
          // the second, and below 100 the third.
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
            // treasureValidFlag holds 10 slots per map, so treasureNum must not exceed 10. Each
            // treasureInfo record is 6 bytes: cell x, cell y and type first. Byte 5 is the lowest
            // missionID at which the treasure shows.
            if ((treasureValidFlag[curMapIndex*10+i] ) != 1 )
                continue;
            if(treasureInfo[(i*6) + 5] >missionID)
                continue;

            if(isAllFlagEffect || (i==hero.curTreasureID_hero) )//若要部分画，只画英雄得到的新物品
            { 
                int iconWidth = 22, iconHeight =22;
                int tstype = treasureInfo[(i*6) + 2];
                boolean isBigIcon=true;
                // Types 5 and up use 14x18 icons from gameEffectImg, placed after
                // dlgIconFrameOffset. Lower types use 22x22 frames of heroGoodsImg.
                if(tstype>=5)
                {
                    isBigIcon=false;
                    iconWidth=14;iconHeight=18;
                }    
                // Centres the icon on its 16-pixel cell, so a 22-pixel icon starts 3 pixels left
                // of the cell.
                int cameraXf = (treasureInfo[(i*6) + 0] << 4) - cameraX + ((16 - iconWidth) >> 1);
                int cameraYf = (treasureInfo[(i*6) + 1] << 4) - cameraY + ((16 - iconHeight) >> 1);
                // The picked treasure sits above the hero's head. It rises one pixel per 100 units
                // that gettingTreasureTime has dropped below 1000: 5 pixels at 500, 10 at zero.
                int temp=1000-gettingTreasureTime;
                /**若要画的是最近得到的单个treasure,画的位置则与刚获取的动画有关*/
                if(i==hero.curTreasureID_hero)
                {    
                    cameraXf=hero.x_pixel - cameraX-(iconWidth >> 1);
                    cameraYf=hero.y_pixel- cameraY-hero.imgHeight-iconHeight-(temp/100);
                }
                else
                {
                    cameraYf+=16*b((gameSpendTime + (i * 1234)) >> 3)/229376;//物品上下浮动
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
                        case 5:tstype=1*iconWidth;break;
                        case 6:tstype=2*iconWidth;break;
                        case 7:tstype=3*iconWidth;break;
                        case 8:tstype=4*iconWidth;break;
                        case 10:tstype=1*iconWidth;break;
                        case 11:tstype=1*iconWidth;break;
                        case 12:tstype=1*iconWidth;break;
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
        int cameraXf=bearTrapX_pixel-cameraX;
        int cameraYf=bearTrapY_pixel-cameraY;

        int iconWidth=15,iconHeight=15;
      
        // Centres the 15x15 trap icon on the trap position.
        cameraXf-=iconWidth>>1;
        cameraYf-=iconHeight>>1;

        if(isInScreen(cameraXf, cameraYf, iconWidth, iconHeight))
          {
          setDrawClip(g,cameraXf,cameraYf,iconWidth,iconHeight);
            g.drawImage(gameEffectImg,cameraXf-(bearTrapFrameOffset_hero)
                , cameraYf, Graphics.LEFT|Graphics.TOP);
        }
    }
  
}
