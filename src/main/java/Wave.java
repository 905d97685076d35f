public final class Wave
{
    /** 可用对象最多为15个 子弹 火箭 */
    public static int[] xFixed = new int[15];
    public static int[] yFixed = new int[15];
    public static int[] vx = new int[15];
    public static int[] vy = new int[15];
    public static int[] speed = new int[15]; /* 记录每个对象的速度 */
    public static int[] phase = new int[15]; //相位 兼作计步器
    public static int[] damage = new int[15];
    public static int[] x_pixel = new int[15]; //像素坐标
    public static int[] y_pixel = new int[15];
    public static int[] state = new int[15]; //2为不存在了，1为存在且运动，0为存在不攻击
    public static int objectNum = 0;                   //标识当前使用的元素最大值
    public static int[] attribute = new int[15]; //标识对象的运动特性 其中10为绕原点旋转
    public static boolean[] finished = new boolean[15]; //本次攻击是否结束
    public static int gain;  //摆动增益
    public static int shift; //摆动相位的右移位数

    /** 描述中心冲击效果的数据 */
    private static int[] originX = new int[15]; //原点，主要用来 -计算距原点距离
    private static int[] originY = new int[15]; //原点位置

    //最大半径
    private static int[] radius = new int[15];
    //摆动幅度
    private static int[] swing = new int[15];
    //缩放系数
    private static int[] swingScale = new int[15];

    /** 记录主角最近35个位置(x,y) 供追踪使用 */
    private static int[] history = new int[70];
    private static int historyIndex = 0 ;                    //跟踪当前记录点
    private static int historyStep ;                         //记录历史步数

    /** 半径换算除数 */
    public static int unitScale = 1024 ;
    public static int targetAngle;

    /** 从which开始重置所有对象 */
    public static void resetFrom(int which)
    {
        for( int i=which;i<15;i++ )
        {
            state[i] = 2;
        }
        objectNum = which;
    }

    /** 新增一个对象并设置其运动特性 */
    public static int setWaveAttribute(int which)
    {
        // Indexes past 14 are out of range, so resetFrom must run before a 16th object is added.
        int index = objectNum;
        attribute[index] = which;
        state[index] = 0;
        finished[index] = false;
        // NONE, APPLY and TRACE start finished, and only APLINE starts unfinished.
        if(which ==0||which==1||which==2){
            finished[index] = true;
        }
        objectNum++;
        return index; //这个索引将用来查询 各种圆心 各种计数器
    }

    /** 设置参照物位置*/
    public static void setPosition(int x, int y, int index) {
        xFixed[index] = x;
        yFixed[index] = y;
        // Coordinates are 16.16 fixed point, and the pixel value is the high half.
        x_pixel[index] = x>>16;
        y_pixel[index] = y>>16;
    }
    /** 运动引擎部分 */
    public static void engine(int steped)
    {
        int x = EvilKing.hero.x_pixel;
        int y = Role.getHeroPosTop()>>16;
        
        history[historyIndex*2] = x;
        history[historyIndex*2+1] = y;
        // Ring of 35 (x,y) pairs. After the increment, historyIndex points at the oldest entry,
        // which is the next one to be overwritten.
        historyIndex = (historyIndex+1)%35;
        historyStep = 0;

        for(int i=0;i<objectNum;i++)
        {
            // 若当前对象存在且运动
            if ( state[i]==1 ) {
                moveObject(steped, i);
            }
        }
    }
    /** 计算每个对象的运动并检测与主角的碰撞 */
    private static void moveObject(int steped, int i) {
        int where = 0;
        int tempHeroX = 0;
        int tempHeroY = 0;

        int teampX = xFixed[i];
        //记录起点
        int teampY = yFixed[i];

        int w = 0x100<<12;
        int h = 0x100<<12;

        if( attribute[i]==Wave.APLINE )
        {
            int rate = unitScale;
            int dwTableAngle = (targetAngle>>2)-128;
            int firstRadius  = ((EvilKing.b(dwTableAngle)+32768))/rate;
            // The segment runs from the offset at phase-steped to the offset at the current phase.
            dwTableAngle = ((targetAngle-steped)>>2)-128;
            int secondRadius = ((EvilKing.b(dwTableAngle)+32768))/rate;

            int angle = ((phase[i]) >>5) ;
            int moveX = firstRadius *EvilKing.a(angle) ;
            int moveY = firstRadius *EvilKing.b(angle) ;
            xFixed[i] = teampX+moveX;
            yFixed[i] = teampY+moveY;

            int moveF =  (phase[i]-steped);
            angle = (moveF) >>5 ;
            moveX = secondRadius *EvilKing.a(angle) ;
            moveY = secondRadius *EvilKing.b(angle) ;

            // 起点取上一步的旋转位置
            teampX = teampX+moveX;
            teampY = teampY+moveY;

            phase[i] += steped*speed[i];
        }
        else if( attribute[i]==Wave.TRACE ) { // 追踪运动
            // historyStep restarts at 0 every frame, so the n-th tracer aims 5n entries past the
            // oldest. For example, the third tracer reads (historyIndex+10)%35.
            int shifted = (historyIndex + historyStep * 5)%35 ;
            int targetX = history[shifted*2];
            int targetY = history[shifted*2+1];
            int disX = targetX-x_pixel[i];
            int disY = targetY-y_pixel[i];
            int distance = EvilKing.approxDistance(disX, disY);

            //重新设定速度
            int dwVX = disX*(speed[i]<<7);
            int dwVY = disY*(speed[i]<<7);
            // The divide is skipped when distance is 0.
            if(distance!=0)
            {
                dwVX /= distance;
                dwVY /= distance;
            }
            vx[i] = dwVX;
            vy[i] = dwVY;
            xFixed[i] += vx[i]*steped; //运动方向
            yFixed[i] += vy[i]*steped;

            if(phase[i]>=5000) {  //移动计数到上限
                state[i] = 0 ;
                finished[i] = true; //移动次数够-》放手
            }

            // Uses the start of this move, allowing a one-cell (17-pixel) margin outside the map.
            if( teampX < -(17<<16) || teampY < -(17<<16) || teampX > EvilKing.mapCellWidth*(17<<16)+(17<<16) || teampY > EvilKing.mapCellHeight*(17<<16)+(17<<16) ) {
                state[i] = 0;
                finished[i] = true; //越界 放手
            }
            phase[i] += steped; //计步器
            historyStep++; //历史计数器
        }else if( attribute[i]==APPLY ) { //单纯的直线运动
            xFixed[i] += vx[i]*steped; //运动方向
            yFixed[i] += vy[i]*steped;
            if( teampX < -(17<<16) || teampY < -(17<<16) || teampX > EvilKing.mapCellWidth*(17<<16)+(17<<16) || teampY > EvilKing.mapCellHeight*(17<<16)+(17<<16) ) {
                state[i] = 0;
                finished[i] = true; //越界 放手
            }
        }
        else
        {
            //去掉上次的摆动偏移
            tempHeroX = (xFixed[i]+((vy[i]*swing[i]*swingScale[i]) >>4));
            tempHeroY = (yFixed[i]-((vx[i]*swing[i]*swingScale[i]) >>4));
            xFixed[i] = tempHeroX;
            yFixed[i] = tempHeroY;

            xFixed[i] += vx[i]*steped; //运动方向
            yFixed[i] += vy[i]*steped;
            tempHeroX = xFixed[i];
            tempHeroY = yFixed[i];
            int dwRadiu = EvilKing.approxDistance((xFixed[i]>>16)-originX[i], (yFixed[i]>>16)-originY[i]);

            int sign = 0;

            // 幅度在半径中点最大
            if( dwRadiu<radius[i]/2 ) {
                swing[i] = dwRadiu*2;
            } else {
                swing[i] = (radius[i] - dwRadiu)*2;
            }
            int scale = (gain*EvilKing.b(phase[i]>>shift))>>11 ;
            swingScale[i] = scale;
            xFixed[i] -= ((vy[i]*swing[i]*scale) >>4);
            yFixed[i] += ((vx[i]*swing[i]*scale) >>4);

            phase[i] += steped;

            // 检测当前运动是否超越了最大攻击半径
            if( dwRadiu > radius[i] ) {
                state[i] = 0 ;
                finished[i] = true;  //超越半径 放手

                xFixed[i] = teampX;
                yFixed[i] = teampY;
            }
        }

        int dx = xFixed[i]-teampX;
        int dy = yFixed[i]-teampY;


        /** 把位移分成若干步逐步检测 */
        int step = EvilKing.b_sInt_FW(dx, dy);
        int stepX = dx >> step;
        int stepY = dy >> step;

        //计算碰撞检测
        int x = teampX;
        int y = teampY;

        // 碰撞区域
        w = w-(w>>2);
        // h subtracts a quarter of the already reduced w. The box becomes 12 pixels wide (0xC0000)
        // and 13 high (0xD0000) in 16.16 units.
        h = h-(w>>2);

        // Converts the centre to the box's top-left corner. setPosition below adds the halves
        // back.
        x = x-(w>>1);
        y = y-(h>>1);

        // where is 0 or 3 for leftward or rightward motion, and 1 or 2 for upward or downward.
        // Ties count as vertical.
        if( Math.abs(stepX) > Math.abs(stepY) ) { // 受攻击方向判断
            where = 3;
            if( stepX < 0 ) {
                where = 0;
            }
        } else {
            where = 2;
            if( stepY < 0 ) {
                where = 1;
            }
        }

        Role pRole = EvilKing.hero;
        boolean need = true;
        // With need false, the loop still runs so the position advances.
        if(pRole.canntBeAttacked()) {
            need = false; //主角无法被攻击时不检测
        }
        // The loop tests 2^step points from the start, then leaves x,y one sub-step past the last
        // one. The stored position is the start plus dx with its low step bits dropped, not the
        // xFixed computed above.
        for(int len = 1<<step;len>=1;x+=stepX,y+=stepY,--len){
            if( need && Role.isMeetRole(x, y, w, h, pRole)) { //只命中一次
                need = false;

                boolean sufferInjuries = pRole.sufferInjuries(damage[i]);

                /** 清除套索状态 */
                EvilKing.lassoStartX_logic = -1;
                EvilKing.lassoStartY_logic = -1;
                EvilKing.monstersID_lasso = -1;
                // Non-NONE kinds always knock back. NONE knocks back only if damage was taken.
                if( (sufferInjuries && attribute[i] == Wave.NONE) || attribute[i] != Wave.NONE ) { //NONE 仅在受伤时击退 其他总是击退
                    pRole.underAttack(where);
                }

                if( attribute[i]==TRACE ) { //追踪对象命中后停止
                    state[i] = 0 ;
                    finished[i] = true;
                }
            }
        }
        // 记得更新坐标值
        setPosition(x+(w>>1), y+(h>>1), i);
    }


    /** 发射对象 朝(xsrc, ysrc)方向运动 */
    public static void launch(int xsrc, int ysrc, int speedkey,int index) {
        int offx = xsrc-x_pixel[index];
        int offy = ysrc-y_pixel[index];

        //求解移动矢量的距离
        int dis = EvilKing.approxDistance(offx, offy);

        int mode = attribute[index];
        phase[index] = 0;
        if( mode== Wave.NONE ) { //摆动运动 记录原点与半径
            originX[index] = x_pixel[index]; //原点
            originY[index] = y_pixel[index];
            radius[index] = dis;
            swing[index] = 0;    //幅度
            swingScale[index] = 0; //scale应该刚开始的0
            // The phase is offset per index so that objects do not swing in step.
            phase[index] = index*400;
        }

        speed[index] = speedkey;
        int dwVX = offx*(speed[index]<<7);
        int dwVY = offy*(speed[index]<<7);
        if(dis!=0) {
            dwVX /= dis;
            dwVY /= dis;
        }
        vx[index] = dwVX;
        vy[index] = dwVY;
        state[index] = 1 ;

        finished[index] = false;
    }

    /** 属性 NONE：扭动运动 APLINE：绕原点旋转 TRACE：追踪 APPLY：正常直线火箭 */
    final public static int NONE = 0x0, APLINE = 0xA, TRACE = 0x2,APPLY = 0x1;
}
