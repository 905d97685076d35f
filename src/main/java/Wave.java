/**
 * Keeps a fixed pool of 15 projectile slots in parallel static arrays, indexed by the slot number
 * that setWaveAttribute hands out. A caller resets the pool with resetFrom, claims a slot with
 * setWaveAttribute, places it with setPosition and starts it with launch, which turns the target
 * into a velocity and sets state 1. Each engine call records the hero's position in a 35-entry
 * ring and moves every moving slot according to its attribute: a wiggling line, a rotation,
 * pursuit of an older hero position, or a straight line. After moving, moveObject sweeps the path
 * in small steps so that it hits the hero at most once.
 */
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
        // Slots from which up to 14 are marked 2 (gone), and objectNum drops to which so that the
        // next setWaveAttribute call reuses slot which first.
        for( int i=which;i<15;i++ )
        {
            state[i] = 2;
        }
        objectNum = which;
    }

    /** 新增一个对象并设置其运动特性 */
    public static int setWaveAttribute(int waveAttribute)
    {
        // Takes the next free slot; objectNum must be below 15 here or the array writes throw.
        int index = objectNum;
        attribute[index] = waveAttribute;
        state[index] = 0;
        finished[index] = false;
        // Straight, pursuit and wiggle objects start as finished, so only APLINE or an unlisted
        // attribute starts unfinished; launch clears the flag for every mode.
        if(waveAttribute ==NONE||waveAttribute==APPLY||waveAttribute==TRACE){
            finished[index] = true;
        }
        objectNum++;
        return index; //这个索引将用来查询 各种圆心 各种计数器
    }

    /** 设置参照物位置*/
    public static void setPosition(int x, int y, int index) {
        // x and y are 16.16 fixed point; shifting right by 16 gives whole pixels and floors
        // negative values, e.g. 0x00050000 becomes pixel 5.
        xFixed[index] = x;
        yFixed[index] = y;
        x_pixel[index] = x>>16;
        y_pixel[index] = y>>16;
    }
    /** 运动引擎部分 */
    public static void engine(int duration)
    {
        int x = EvilKing.hero.x_pixel;
        int y = Role.getHeroCenterY_logic()>>16;
        
        // After the increment, historyIndex points at the oldest entry, the next one to be
        // overwritten, which the TRACE branch relies on.
        history[historyIndex*2] = x;
        history[historyIndex*2+1] = y;
        historyIndex = (historyIndex+1)%35;
        // Reset each frame so that successive TRACE objects moved in this call aim at successively
        // newer history entries.
        historyStep = 0;

        for(int i=0;i<objectNum;i++)
        {
            // 若当前对象存在且运动
            if ( state[i]==1 ) {
                moveObject(duration, i);
            }
        }
    }
    /** 计算每个对象的运动并检测与主角的碰撞 */
    private static void moveObject(int duration, int i) {
        int attackDir = 0;

        int startX = xFixed[i];
        //记录起点
        int startY = yFixed[i];

        // The hit box starts at 16 pixels in 16.16 units before being shrunk below.
        int w = 0x100<<12;
        int h = 0x100<<12;

        if( attribute[i]==Wave.APLINE )
        {
            // The rotation radius follows the sine of targetAngle, offset by 32768 and divided by
            // unitScale; targetAngle is only read here.
            int rate = unitScale;
            int dwTableAngle = (targetAngle>>2)-128;
            int firstRadius  = ((EvilKing.getSin(dwTableAngle)+32768))/rate;
            // The segment runs from the offset at phase-duration to the offset at the current phase.
            dwTableAngle = ((targetAngle-duration)>>2)-128;
            int secondRadius = ((EvilKing.getSin(dwTableAngle)+32768))/rate;

            // phase>>5 is the table angle, so phase advances the rotation by duration*speed each
            // frame.
            int angle = ((phase[i]) >>5) ;
            int moveX = firstRadius *EvilKing.getNegCos(angle) ;
            int moveY = firstRadius *EvilKing.getSin(angle) ;
            xFixed[i] = startX+moveX;
            yFixed[i] = startY+moveY;

            angle = (phase[i]-duration) >>5 ;
            moveX = secondRadius *EvilKing.getNegCos(angle) ;
            moveY = secondRadius *EvilKing.getSin(angle) ;

            // 起点取上一步的旋转位置
            startX = startX+moveX;
            startY = startY+moveY;

            phase[i] += duration*speed[i];
        }
        else if( attribute[i]==Wave.TRACE ) { // 追踪运动
            // With historyIndex at the oldest entry, historyStep 0 aims at the oldest recorded
            // hero position, and each further TRACE object aims 5 entries newer; e.g. historyIndex
            // 10 and historyStep 2 give entry (10+10)%35 = 20.
            int shifted = (historyIndex + historyStep * 5)%35 ;
            int targetX = history[shifted*2];
            int targetY = history[shifted*2+1];
            int disX = targetX-x_pixel[i];
            int disY = targetY-y_pixel[i];
            int distance = EvilKing.approxDistance(disX, disY);

            //重新设定速度
            int dwVX = disX*(speed[i]<<7);
            int dwVY = disY*(speed[i]<<7);
            if(distance!=0)
            {
                dwVX /= distance;
                dwVY /= distance;
            }
            vx[i] = dwVX;
            vy[i] = dwVY;
            xFixed[i] += vx[i]*duration; //运动方向
            yFixed[i] += vy[i]*duration;

            // phase counts elapsed duration, so a pursuit gives up after 5000 units of time.
            if(phase[i]>=5000) {  //移动计数到上限
                state[i] = 0 ;
                finished[i] = true; //移动次数够-》放手
            }

            // The bounds test uses the position before this move, with a margin of 17<<16 around
            // an area of mapCellWidth by mapCellHeight times 17<<16.
            if( startX < -(17<<16) || startY < -(17<<16) || startX > EvilKing.mapCellWidth*(17<<16)+(17<<16) || startY > EvilKing.mapCellHeight*(17<<16)+(17<<16) ) {
                state[i] = 0;
                finished[i] = true; //越界 放手
            }
            phase[i] += duration; //计步器
            historyStep++; //历史计数器
        }else if( attribute[i]==APPLY ) { //单纯的直线运动
            xFixed[i] += vx[i]*duration; //运动方向
            yFixed[i] += vy[i]*duration;
            // This is the same bounds test as in the pursuit branch, applied to the pre-move
            // position.
            if( startX < -(17<<16) || startY < -(17<<16) || startX > EvilKing.mapCellWidth*(17<<16)+(17<<16) || startY > EvilKing.mapCellHeight*(17<<16)+(17<<16) ) {
                state[i] = 0;
                finished[i] = true; //越界 放手
            }
        }
        else
        {
            //去掉上次的摆动偏移
            xFixed[i] = (xFixed[i]+((vy[i]*swing[i]*swingScale[i]) >>4));
            yFixed[i] = (yFixed[i]-((vx[i]*swing[i]*swingScale[i]) >>4));

            xFixed[i] += vx[i]*duration; //运动方向
            yFixed[i] += vy[i]*duration;
            // This is the distance in pixels from the launch point that launch recorded.
            int curRadius = EvilKing.approxDistance((xFixed[i]>>16)-originX[i], (yFixed[i]>>16)-originY[i]);

            // 幅度在半径中点最大
            if( curRadius<radius[i]/2 ) {
                // The amplitude rises and falls linearly with distance; with radius 100, curRadius
                // values of 30 and 70 both give swing 60, and curRadius 50 gives the peak of 100.
                swing[i] = curRadius*2;
            } else {
                swing[i] = (radius[i] - curRadius)*2;
            }
            // scale oscillates with phase; shift slows the oscillation and gain sets its size, and
            // both are shared by every wiggle object.
            int scale = (gain*EvilKing.getSin(phase[i]>>shift))>>11 ;
            swingScale[i] = scale;
            xFixed[i] -= ((vy[i]*swing[i]*scale) >>4);
            yFixed[i] += ((vx[i]*swing[i]*scale) >>4);

            phase[i] += duration;

            // 检测当前运动是否超越了最大攻击半径
            if( curRadius > radius[i] ) {
                state[i] = 0 ;
                finished[i] = true;  //超越半径 放手

                // Going back to the start makes dx and dy zero, so the collision sweep stays at
                // the last position.
                xFixed[i] = startX;
                yFixed[i] = startY;
            }
        }

        int dx = xFixed[i]-startX;
        int dy = yFixed[i]-startY;


        /** 把位移分成若干步逐步检测 */
        int step = EvilKing.getStepShift(dx, dy);
        int stepX = dx >> step;
        int stepY = dy >> step;

        //计算碰撞检测
        int x = startX;
        int y = startY;

        // 碰撞区域
        w = w-(w>>2);
        h = h-(w>>2);

        x = x-(w>>1);
        y = y-(h>>1);

        // attackDir is 0 or 3 for leftward or rightward motion, and 1 or 2 for upward or downward.
        // Ties count as vertical.
        if( Math.abs(stepX) > Math.abs(stepY) ) { // 受攻击方向判断
            attackDir = 3;
            if( stepX < 0 ) {
                attackDir = 0;
            }
        } else {
            attackDir = 2;
            if( stepY < 0 ) {
                attackDir = 1;
            }
        }

        Role hero = EvilKing.hero;
        boolean need = true;
        // need also limits the object to one hit per call.
        if(hero.canntBeAttacked()) {
            need = false; //主角无法被攻击时不检测
        }
        // After the loop, x and y sit 1<<step steps from the start, i.e. at the start plus stepX
        // and stepY times 1<<step, which setPosition then stores as the new centre.
        for(int len = 1<<step;len>=1;x+=stepX,y+=stepY,--len){
            if( need && Role.isMeetRole(x, y, w, h, hero)) { //只命中一次
                need = false;

                boolean sufferInjuries = hero.sufferInjuries(damage[i]);

                /** 清除套索状态 */
                EvilKing.lassoStartX_logic = -1;
                EvilKing.lassoStartY_logic = -1;
                EvilKing.monstersID_lasso = -1;
                if( (sufferInjuries && attribute[i] == Wave.NONE) || attribute[i] != Wave.NONE ) { //NONE 仅在受伤时击退 其他总是击退
                    hero.underAttack(attackDir);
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


    /** 发射对象 朝(targetX, targetY)方向运动 */
    public static void launch(int targetX, int targetY, int speedkey,int index) {
        // The target is in pixels and is compared with the slot's pixel position, so setPosition
        // must run before launch.
        int offx = targetX-x_pixel[index];
        int offy = targetY-y_pixel[index];

        //求解移动矢量的距离
        int dis = EvilKing.approxDistance(offx, offy);

        int mode = attribute[index];
        phase[index] = 0;
        if( mode== Wave.NONE ) { //摆动运动 记录原点与半径
            originX[index] = x_pixel[index]; //原点
            originY[index] = y_pixel[index];
            // The launch distance becomes the wiggle radius, so a wiggle object stops at about its
            // target.
            radius[index] = dis;
            swing[index] = 0;    //幅度
            swingScale[index] = 0; //scale应该刚开始的0
            // Staggers the starting phase per slot so that objects launched together do not wiggle
            // in step.
            phase[index] = index*400;
        }

        speed[index] = speedkey;
        // Example: speed 4, offset (30, 40) and an approxDistance of 50 give vx = 30*512/50 = 307
        // and vy = 40*512/50 = 409, in 16.16 units per duration.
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
