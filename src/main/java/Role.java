/*
 * Models one character on a cell map: the hero (roleMode 0), a monster (roleMode 1) or a sprite of
 * another mode that only animates, keeping positions in 16.16 fixed point beside their pixel
 * copies. Each tick engine drives the hero and live monsters through updatePhysics. That method
 * applies input and knockback, advances the monster attack timeline, and clips the move against
 * wall cells in runInto_range, which runs the contact and attack checks of runInto_position along
 * the path. It then sets height in updateZCoordinate_monsters. Monster walking is a chain:
 * runTo_monsters or findDestination_monsters picks a goal, setDestination_monsters and
 * getNextStep_monsters set one direction flag per cell-sized step, and getMoveTime plans the next
 * step when a step target is crossed. Map data, the hero, the monster and NPC pools and random
 * numbers come from static EvilKing fields, and waves live in static Wave arrays indexed through
 * waveInfoArrayID_monsters.
 */
import javax.microedition.lcdui.Image;

public class Role {

	/**
	 * Ten movement flags, of which indexes 0 to 3 are used: updatePhysics moves in negative y for
	 * 0, positive y for 2, negative x for 3 and positive x for 1. Flags stay set until
	 * initDirection clears them, so the step planners here clear before setting a new one.
	 */
	private boolean[] directionFlag = null;
	/**
	 * Width of the collision box in whole map cells, rounded up and never below 1;
	 * findDestination_monsters, findSafePosition and computeChaseTarget look for this many open
	 * cells in a row.
	 */
	private int roleSize_cell = 0;

	public boolean isAlive() {
		// A role counts as alive while curHealth is above zero; sufferInjuries clamps a fatal hit
		// to exactly 0.
		return curHealth > 0;
	}

	/**
	 * Places the role by pixel and derives the 16.16 logic coordinates by shifting left 16. Unlike
	 * setPos_logic it leaves the walking destination alone.
	 */
	public void setPos_pixel(int x, int y) {
		x_pixel = x;
		y_pixel = y;

		y_logic = (y_pixel << 16);
		x_logic = (x_pixel << 16);
	}

	/**
	 * Milliseconds of stun. engine lowers it every tick for every mode; while it is above zero
	 * updatePhysics applies no input movement and the attack timeline stands still. Death sets
	 * 2000 on the hero and a stomp of image 11 sets 2080.
	 */
	public int faintTime = 0;
	public boolean isEnterCave = false;
	public boolean isShowCanntEnterCaveMsg = false;
	/**
	 * Index into the treasure table of the treasure the hero last stood on, -1 from the
	 * constructor until findTreasure_hero finds one.
	 */
	public int curTreasureID_hero = 0;
	/**
	 * Index of the map script record the hero last triggered, -1 until promptMapScript_hero
	 * matches one.
	 */
	public int mapScriptID_hero = 0;
	/**
	 * Copied into attackEffectFrameTime when a close-range attack starts; engine then lowers that
	 * timer by the tick time.
	 */
	public final static int AttackEffectTime_monsters = 200;
	private boolean isUnderAttacking_CRMonsters = false;
	/**
	 * Immunity clock in ms. updatePhysics lowers it each tick and canntBeAttacked holds while it
	 * is zero or more; a hit sets 1500 on the hero and 750 on a monster, and initFight_hero sets
	 * 2000.
	 */
	public int underAttackInterval = 0;
	/**
	 * Length in ms of the health change display: hpChangeTime is set to this on every damage or
	 * heal and counts down in updatePhysics.
	 */
	public final static int reduceBloodTime = 250;
	/**
	 * Set by findDestination_monsters so the getNextStep_monsters call it makes skips
	 * existAlly_monsters; existAlly_monsters itself calls findDestination_monsters, so without the
	 * flag the two would keep calling each other while an ally stays close. engine clears it each
	 * tick.
	 */
	private boolean skipAllyCheck;
	/**
	 * Waves already used in the current attack. setToNormal_monsters starts it at
	 * protectWaveNum_monsters, so findReadyWave allows only as many launches as there are attack
	 * waves after the protect ones.
	 */
	private int waveCount_monsters = 0;
	/**
	 * Six slots of Wave indexes: protect waves come first, then attack waves; waveNum_monsters
	 * counts the filled slots.
	 */
	public int waveInfoArrayID_monsters[] = null;
	private int waveNum_monsters = 0;
	public int protectWaveNum_monsters = 0;
	public int cavePointMapID = 0;
	/**
	 * Set by enterMapCave from any cave record matching the hit cell; the cave is entered only
	 * when this is below 2.
	 */
	public int cavePointNextMapCaveID;
	public int curMonsterID_hero = 0;
	/**
	 * Positions in 16.16 fixed point: a logic value is the pixel value shifted left 16, and
	 * 1048576 logic units make one cell for getX_Cell. y is the foot line; boxes and centres are
	 * measured upward from it.
	 */
	public int x_logic = 0;
	public int y_logic = 0;
	public int z_logic = 0;

	/**
	 * Pounce state for images 1 and 11, in pixels and ms: computeChaseTarget fills start, target
	 * and delta, and updateZCoordinate_monsters interpolates with flyElapsed against flyDuration.
	 */
	private int flyElapsed; 
	private int flyDuration; 
	private int startX, startY; 
	private int targetX, targetY;
	private int deltaX, deltaY; 

	public int destroyFrameTime = 0;
	public int overlayOffsetY_pixel;
	/**
	 * Position at the start of the current updatePhysics pass; isMoved compares with it and
	 * runInto_range sweeps from it to the new position.
	 */
	public int lastX_logic = 0;
	public int lastY_logic = 0;
	private int lastZ_logic = 0;
	public int x_pixel = 0;
	public int y_pixel = 0;
	public int z_pixel = 0;
	private boolean isMove_hero = false;
	public int mAttribute = 0;
	public int mAttackMode = 0;
	/**
	 * attackTime from initialize_monsters, kept so setToNormal_monsters can draw a fresh jittered
	 * attackInterval_monsters.
	 */
	private int baseAttackTime;
	/**
	 * Grows by the tick time in engine; in scene mode 1 a monster may start an attack only once it
	 * reaches attackInterval_monsters. sufferInjuries can jump it to 14/16 of the interval and
	 * setToNormal_monsters zeroes it.
	 */
	private int retaliateTime_monsters;
	/**
	 * Idle pause in ms before the monster starts moving; engine counts it down and starts a route
	 * when it runs out. needKeepWatch sets new pauses in scene mode 0.
	 */
	private int keepWatchTime_monsters = 0;
	/**
	 * Knockback velocity in logic units per ms, applied by updatePhysics for the part of the tick
	 * covered by attackReboundTime.
	 */
	public int reboundSpeedX_logic = 0;
	public int reboundSpeedY_logic = 0;
	/**
	 * Remaining knockback ms; getReboundTimeslice spends it, and for the hero a nonzero value
	 * together with isAttack_hero shows the rebound frames.
	 */
	public int attackReboundTime = 0;
	private boolean isAttack_hero = false;
	public boolean hasInteracted;
	/**
	 * Half-width and half-height of the collision box in logic units; the box spans x_logic plus
	 * or minus rectifyWidth_logic and is centred half an image above the feet.
	 */
	public int rectifyWidth_logic = 0;
	public int rectifyHeight_logic = 0;
	/**
	 * Facing code: 0 is set by flag 3 (negative x), 1 by flag 0 (negative y), 2 by flag 2
	 * (positive y) and 3 by flag 1 (positive x). It also picks the hero frame row and the
	 * knockback direction.
	 */
	public int dir = 0;
	public int roleMode = 0;
	public int roleImgID = 0;
	/**
	 * Width of one frame: the sheet width divided by the frame count chosen in the constructor.
	 */
	public int imgWidth = 0;
	public int imgHeight = 0;
	/**
	 * Cleared while images 4 and 13 are out as a wave and set again when they reappear; the hero's
	 * contact check skips monsters with it false.
	 */
	public boolean isHittable;
	/**
	 * Animation clock in ms: it grows while moving; for an idle monster it is reset and then
	 * counts down, so after 1000 ms of standing still the monster is sent on a new route.
	 */
	private int moveActionFrameTime = 0;
	/**
	 * Roaming rectangle in cells; the step planner calls findDestination_monsters instead of
	 * stepping outside it.
	 */
	private int mScopeLeft_cell = 0;
	private int mScopeRight_cell = 0;
	private int mScopeUp_cell = 0;
	private int mScopeDown_cell = 0;
	/**
	 * Half-side of the square attack range, in logic units, measured against the hero's centre.
	 */
	public int attackScope_monsters = 0;
	public int waveSpeed_monsters = 0;
	public Image roleImg = null;
	/**
	 * mDes is the final goal; mNext is the one-cell step target whose crossing getMoveTime watches
	 * for in order to plan the next step.
	 */
	public int mDesX_logic = 0;
	public int mDesY_logic = 0;
	public int mNextX_logic = 0;
	public int mNextY_logic = 0;
	public int mapMonstersID = 0;
	public int fightSceneID = 0;
	/**
	 * Walking speed: updatePhysics moves moveSpeed * 272 logic units per ms. At speed 3 that is
	 * 816 per ms, about 12.5 px per second; the constructor default 19 gives 5168 per ms.
	 */
	public int moveSpeed = 0;
	/**
	 * Speed restored by setToNormal_monsters after a charge doubles or quadruples moveSpeed; only
	 * scene mode 1 sets it, so elsewhere it stays 0.
	 */
	private int originalSpeed = 0;
	public int curHealth = 0;
	public int allHealth = 0;
	public int strength = 0;
	/**
	 * Maps an image index to a frameDivisors index: entry i is i - 1 for i of 1 or more, and entry
	 * 0 is 0.
	 */
	public final static int roleIndexMap[] = { 0, 0, 1, 2, 3, 4, 5, 6, 7, 8,
			9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };

	public final static int roleImgResID[] = { 31, 33, 38, 37, 36, 35,
			32, 31, 38, 35, 34, 41, 42, 6, 39, 6, 28, 46, 47 };

	public final static int rolePaletteResID[] = { -1, -1, -1, -1, -1, -1, -1,
			68, 69, 70, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	/**
	 * Frames per sprite sheet, reached through roleIndexMap; the constructor divides the sheet
	 * width by it.
	 */
	private final static int frameDivisors[] = { 5, 6, 14, 3, 12, 12, 6, 5, 14,
			12, 5, 4, 4, 23, 14, 23, 16, 5, 5 };
	/**
	 * Monster state: the code sets 2 for normal, 3 while attacking and 4 once slain_monsters has
	 * finished; engine skips a monster in state 4.
	 */
	public int state_monsters = 0;
	public int attackActionFrameTime_monsters = 0;
	private int attackPeriod_LRMonsters = 0;
	private int attackTime_LRMonsters = 0;
	/**
	 * Vanish countdown in ms for image 7 and for mAttribute 3 monsters. While it lies in (0, 1000]
	 * the monster can't be touched or start a ranged attack, and below 500
	 * findDestination_monsters may place an mAttribute 3 monster straight at its goal once.
	 */
	public int disappearTime = 0;
	/**
	 * Set after such a jump so needFindDesLoc_monsters allows only one per window.
	 */
	private boolean isFindDesLoc_monsters = false; 
	private boolean isAttacking_monsters = false;
	/**
	 * Wind-up length in ms: the attack fires when attackActionFrameTime_monsters reaches it, and
	 * many frame choices switch at half of it.
	 */
	private int prepareAttackTime_monsters = 0;
	/**
	 * Time between attacks: attackTime jittered by -1024 to +1023 ms (image 15 unjittered); it
	 * also caps the length of a charge.
	 */
	private int attackInterval_monsters = 0;
	public boolean isAttackMissed = false;
	public boolean isAttackFacingRight = false;
	public boolean isRight_monsters = false;
	public int attackEffectFrameTime = 0;
	/**
	 * Signed health change for display: negative for damage, positive for healing.
	 */
	public int damageValue = 0;
	public int hpChangeTime = 0;
	/**
	 * Image 11 stomp point in pixels and its timer; resetStrike sets 900 and the timer falls 5 per
	 * ms, so a stomp is live for 180 ms.
	 */
	public int strikeX;
	public int strikeY; 
	public int specialTimer; 
	/**
	 * Hops of image 11 already counted in the current flight.
	 */
	private int stepCount;
	/**
	 * Set by rectifyPos_monsters after a wall hit so getNextStep_monsters takes its detour branch;
	 * setDestination_monsters and runTo_monsters clear it.
	 */
	private boolean isReachDes_monsters = false;

	/**
	 * Drops the arrays; methods that use directionFlag or the wave slots must not run on this role
	 * afterwards.
	 */
	public void destroyed() {
		directionFlag = null;
		waveInfoArrayID_monsters = null;
	}

	public Role(int type, int index, Image img) {
		roleMode = type;
		// Default speed 19; initialize_monsters replaces it for monsters.
		moveSpeed = 6+3+10; 

		// Starting health 1 makes isAlive true from the start.
		curHealth = 1;
		z_pixel = 0; 

		destroyFrameTime = 0;
		specialTimer = 0;
		// Starts at -500, twice reduceBloodTime below zero, so no health change counts as recent.
		hpChangeTime = -(reduceBloodTime << 1); 
		// Frame count: 23 for the hero. Mode 2 uses 16 for images below 8 and 5 for images 8 and 9
		// (frameDivisors[17] and [18]), other mode 2 images keep 23, and mode 1 looks up its
		// image. Example: monster image 7 reads roleIndexMap[7] = 6 and frameDivisors[6] = 6.
		int divisor = 23;
		roleImg = img;
		imgHeight = roleImg.getHeight();
		if (roleMode != 0) {
			roleImgID = index;
			if (roleMode == 2) {
				if (index < 8)
					divisor = 16;
				else if (index == 9)
					divisor = frameDivisors[roleIndexMap[18]];
				else if (index == 8)
					divisor = frameDivisors[roleIndexMap[19]];
			} else {
				divisor = frameDivisors[roleIndexMap[roleImgID]];
				// Images 7 and 15 start raised by imgHeight / 16 and imgHeight / 8; a 32 px image
				// gives 2 and 4 px.
				if (roleImgID == 7) { 
					z_pixel = imgHeight >> 4;
				} else if (roleImgID == 15) { 
					z_pixel = imgHeight >> 3;
				}
			}
		}
		// The logic height is derived after the mode checks so it matches the final z_pixel.
		z_logic = (z_pixel << 16);
		imgWidth = roleImg.getWidth() / divisor;
		directionFlag = new boolean[10];
		initDirection();
		curTreasureID_hero = -1;
		mapScriptID_hero = -1;
		isEnterCave = false;
		isShowCanntEnterCaveMsg = false;
		// Scale 50 gives a collision half-width of a quarter frame, so the box is half a frame
		// wide; initialize_monsters redoes this with its own scale.
		setRoleImgSize(50);
		moveActionFrameTime = 0;
		faintTime = 0;
		dir = 2;
		// Six wave slots; initialize_monsters fills protect and attack waves into them and must
		// not exceed six.
		waveInfoArrayID_monsters = new int[6];
		waveNum_monsters = 0;
		isHittable = true;
	}

	// 设置角色的碰撞宽高
	private void setRoleImgSize(int scale) {
		// scale / 200 gives the half-size: imgWidth 24 at scale 50 gives 6 px, a 12 px wide box.
		rectifyWidth_logic = (imgWidth * scale) / 200;
		rectifyHeight_logic = (imgHeight * scale) / 200;
		rectifyWidth_logic <<= 16;
		rectifyHeight_logic <<= 16;
		// Shifting the half-width right by 15 instead of 16 doubles it, giving the full box width
		// in pixels.
		int boxWidth_pixel = (rectifyWidth_logic >> 15);
		// Cells covered, rounded up with a minimum of 1. With 16 px cells a 12 px box gives 0 and
		// becomes 1, and a 20 px box gives 1 with a remainder, so 2.
		this.roleSize_cell = (boxWidth_pixel / EvilKing.mapCellSize);
		if (this.roleSize_cell == 0)
			this.roleSize_cell = 1;
		else if ((boxWidth_pixel % EvilKing.mapCellSize) != 0)
			this.roleSize_cell += 1;
	}

	public void initPosition_monsters(int monsterID, int fightSceneID, int x,
			int y) {
		// Resets to normal state 2 with no attack or vanish in progress.
		state_monsters = 2;
		attackActionFrameTime_monsters = 0;
		attackEffectFrameTime = 0;
		isAttacking_monsters = false;
		disappearTime = 0;
		stepCount = 0;
		mapMonstersID = monsterID;
		this.fightSceneID = fightSceneID;
		// Places the feet 8 px into the given cell. setScope_monsters then builds the roaming area
		// and starts a route, reading mAttribute and roleSize_cell, which initialize_monsters
		// sets.
		setPos_pixel(x * EvilKing.mapCellSize + 8, y * EvilKing.mapCellSize + 8);
		setScope_monsters();
	}

	public void initialize_monsters(int moveSpeed, int strength, int health,
			int monstersAttribute, int prepareTime, int attackMode, int attackScale,
			int waveSpeed, int attackTime, int lrAttackPeriod, 
			int waveNum, int protectWaveNum, int waveAttribute, 
			int protectWaveSpeed, int scale) {

		// Speed is 3 by default and 0 on map 25; only scene mode 1 takes the given speed and
		// records it for setToNormal_monsters.
		this.moveSpeed = 3;
		if (EvilKing.curMapIndex == 25)
			this.moveSpeed = 0;
		if (EvilKing.sceneMode == 1) {
			this.moveSpeed = moveSpeed;
			originalSpeed = moveSpeed;
		}
		underAttackInterval = 0;
		this.strength = strength;

		curHealth = health;
		allHealth = curHealth;

		// With forced defeat the monster gets 2^30 health.
		if (EvilKing.isForcedDefeat()) {
			curHealth = 1073741824;
			allHealth = 1073741824;
		}
		this.prepareAttackTime_monsters = prepareTime;
		mAttribute = monstersAttribute;
		mAttackMode = attackMode;

		this.baseAttackTime = attackTime;
		// (rand & 0x7FF) - 1024 spreads the interval over attackTime - 1024 to attackTime + 1023;
		// attackTime 3000 gives 1976 to 4023 ms.
		this.attackInterval_monsters = attackTime + (EvilKing.getRandPlusInt() & 0x7FF) - 1024;

		if (roleImgID == 15) {
			this.attackInterval_monsters = attackTime;
		}
		this.attackPeriod_LRMonsters = lrAttackPeriod;
		waveNum_monsters = 0;

		isUnderAttacking_CRMonsters = false;
		protectWaveNum_monsters = protectWaveNum;
		// protectWaveNum_monsters plus waveNum must fit the 6 slots. Protect waves get evenly
		// spaced Wave.phase values across 0x4000; with 4 waves these are 0, 4096, 8192 and 12288.
		if (protectWaveNum_monsters > 0) {
			int offset = 0x4000 / protectWaveNum_monsters; 
			for (int i = 0; i < protectWaveNum_monsters; i++) { 
				// Each protect wave takes the Wave index returned by
				// Wave.setWaveAttribute(Wave.APLINE), then gets its speed and phase.
				waveInfoArrayID_monsters[waveNum_monsters] = Wave
						.setWaveAttribute(Wave.APLINE);

				int waveID = waveInfoArrayID_monsters[waveNum_monsters];
				Wave.speed[waveID] = protectWaveSpeed;
				Wave.phase[waveID] = offset * i;
				waveNum_monsters++;
			}
		}

		// Only mode 2 monsters and image 15 get attack waves; every filled slot, protect ones
		// included, deals strength as damage.
		if ((mAttackMode == 2) || (roleImgID == 15)) {
			for (int i = 0; i < waveNum; i++) { 
				waveInfoArrayID_monsters[waveNum_monsters++] = Wave
						.setWaveAttribute(waveAttribute);
			}
			for (int i = 0; i < waveNum_monsters; i++) {
				Wave.damage[waveInfoArrayID_monsters[i]] = strength; 
			}
		}

		// Because it starts at attackTime, the first attack waits at most about a second for the
		// jittered attackInterval_monsters.
		if (mAttribute == 0)
			retaliateTime_monsters = attackTime;

		// Range is attackScale * 278528 logic units; scale 2 gives 557056.
		attackScope_monsters = attackScale * 278528;
		this.waveSpeed_monsters = waveSpeed;

		setRoleImgSize(scale);
		// The monster waits 1000 ms before engine starts its first route.
		keepWatchTime_monsters = 1000;
		initDirection();

		// Time 0 sets this image's starting height without advancing any timer.
		updateZCoordinate_monsters(0);
	}

	public void setScope_monsters() {
		// The scope is 5 by 5 cells around the current cell in scene mode 0; the goal is reset to
		// the current spot before runTo_monsters picks a route.
		int originX = getX_Cell(x_logic);
		int originY = getY_Cell(y_logic);
		mScopeLeft_cell = originX - 2;
		mScopeRight_cell = originX + 2;
		mScopeUp_cell = originY - 2;
		mScopeDown_cell = originY + 2;
		mDesX_logic = x_logic;
		mDesY_logic = y_logic;
		// Scene mode 1 instead covers columns 1 to width - 2 and rows 3 to height - 2.
		if (EvilKing.sceneMode == 1) {
			mScopeLeft_cell = 1;
			mScopeUp_cell = 3;
			mScopeRight_cell = EvilKing.mapCellWidth - 2;
			mScopeDown_cell = EvilKing.mapCellHeight - 2;
		}
		runTo_monsters();
	}

	public void setPos_logic(int x, int y) {
		// Setting the goal to the new position makes the step planner see the role as arrived.
		x_logic = x;
		y_logic = y;
		mDesX_logic = x_logic;
		mDesY_logic = y_logic;
	}

	/**
	 * Chooses a goal cell, shifts it sideways onto a run of roleSize_cell open cells when
	 * possible, turns it into logic coordinates and starts walking to it through
	 * setDestination_monsters.
	 */
	private void findDestination_monsters() {
		int xCount = mScopeRight_cell - mScopeLeft_cell;
		int yCount = mScopeDown_cell - mScopeUp_cell;
		int desX_cell;
		int desY_cell;
		// Mode 0 monsters, and every monster in scene mode 0, take a random cell in the scope.
		// Others take a random cell in a scope quarter chosen from the hero's and their own side
		// of the scope centre.
		if ((mAttribute == 0)
				|| (EvilKing.sceneMode == 0)) {
			desX_cell = EvilKing.getRandPlusInt() % xCount + mScopeLeft_cell;
			desY_cell = EvilKing.getRandPlusInt() % yCount + mScopeUp_cell;
		} else {
			Role hero = EvilKing.hero;
			int xFlag = 0;
			int yFlag = 0;
			int xCount_half = xCount >> 1;
			int yCount_half = yCount >> 1;
			int heroXFlag = 0;
			int heroYFlag = 0;
			int x_center = (xCount_half + mScopeLeft_cell) * 1048576;
			int y_center = (yCount_half + mScopeUp_cell) * 1048576;
			if (hero.x_logic > x_center)
				heroXFlag = 1;
			if (hero.y_logic > y_center)
				heroYFlag = 1;

			int selfXFlag = 0;
			int selfYFlag = 0;
			if (x_logic > x_center)
				selfXFlag = 1;
			if (y_logic > y_center)
				selfYFlag = 1;

			int flippedXFlag = -selfXFlag + 1;
			int flippedYFlag = -selfYFlag + 1;
			// If the hero is across the centre in x, keep own x half and take the other y half; if
			// only y differs, keep own y half and take the other x half; if both match, flip x, y
			// or both at random. In every branch at least one flag differs from the hero's, so the
			// quarter never holds the hero. A flag not flipped in the last branch stays 0.
			if (selfXFlag != heroXFlag) {
				xFlag = selfXFlag;
				yFlag = flippedYFlag;
			} else if (selfYFlag != heroYFlag) {
				yFlag = selfYFlag;
				xFlag = flippedXFlag;
			} else {
				boolean randomPicked = false;
				if ((EvilKing.getRandPlusInt() & 1) == 0) {
					randomPicked = true;
					xFlag = flippedXFlag;
				}
				if ((EvilKing.getRandPlusInt() & 1) == 0) {
					randomPicked = true;
					yFlag = flippedYFlag;
				}

				if (!randomPicked) { 
					if ((EvilKing.getRandPlusInt() & 1) == 0) {
						xFlag = flippedXFlag;
					} else {
						yFlag = flippedYFlag;
					}
				}
			}

			// Random offset inside the chosen half: with a scope from 1 to 18, xCount is 17 and
			// the half is 8, so xFlag 1 gives cells 9 to 16.
			int desXCount = EvilKing.getRandPlusInt() % xCount_half; 
			int desYCount = EvilKing.getRandPlusInt() % yCount_half;
			desXCount += (xFlag * xCount_half);
			desYCount += (yFlag * yCount_half);
			desX_cell = desXCount + mScopeLeft_cell;
			desY_cell = desYCount + mScopeUp_cell;

		}

		byte[] mapCell = EvilKing.mapCellData;
		int mapCellWidth = EvilKing.mapCellWidth;
		int desXDir = 0; 

		// A goal off the map skips the search and keeps desXDir 0, which centres it in its cell.
		if ((desY_cell < 0) || (desX_cell < 0) || (desX_cell >= mapCellWidth)
				|| (desY_cell >= EvilKing.mapCellHeight)) {

		} else {
			int startIndex = desY_cell * mapCellWidth + desX_cell;
			int count = 0;
			boolean findPos = false;
			int index = startIndex;
			// Scans leftward from the goal, counting open cells (pass info 0) and stopping at the
			// first other cell. When roleSize_cell cells are counted the goal moves to the
			// leftmost of them and desXDir 2 anchors the box's left edge there.
			for (int i = desX_cell; i >= 0 && findPos == false; i--) {
				if (getMapPassInfo(mapCell[index]) == 0) {
					count++;
					if (count == roleSize_cell) {
						desX_cell = i;
						findPos = true;
						desXDir = 2;
					}
				} else {
					i = -1;
				}
				index--;
			}

			// If the left run is too short, scans rightward the same way; desXDir 1 anchors the
			// right edge.
			if (findPos == false) {
				count = 0;
				index = startIndex;
				for (int i = desX_cell; i < mapCellWidth && findPos == false; i++) {
					if (getMapPassInfo(mapCell[index]) == 0) {
						count++;
						if (count == roleSize_cell) {
							desX_cell = i;
							findPos = true;
							desXDir = 1;
						}
					} else {
						i = 10000;
					}
					index++;
				}
			}

			// mAttribute 3 monsters scan again, restarting the count at walls instead of stopping,
			// so they can land on a run beyond an obstacle.
			if ((findPos == false) && (mAttribute == 3)) {
				index = startIndex;
				count = 0;
				for (int i = desX_cell; i >= 0 && findPos == false; i--) {
					if (getMapPassInfo(mapCell[index]) == 0) {
						count++;
						if (count == roleSize_cell) {
							desX_cell = i;
							findPos = true;
							desXDir = 2;
						}
					} else {
						count = 0;
					}
					index--;
				}

				if (findPos == false) {
					count = 0;
					index = startIndex;
					for (int i = desX_cell; i < mapCellWidth && findPos == false; i++) {
						if (getMapPassInfo(mapCell[index]) == 0) {
							count++;
							if (count == roleSize_cell) {
								desX_cell = i;
								findPos = true;
								desXDir = 1;
							}
						} else {
							count = 0;
						}
						index++;
					}
				}
			}
		}

		// Goal y is the cell centre. desXDir 0 centres x too; 2 adds rectifyWidth_logic so the
		// box's left edge meets the cell's left edge; 1 gives (cell + 1) * 1048576 -
		// rectifyWidth_logic so the right edges meet.
		int desY = desY_cell * 1048576;
		desY += 524288; 
		int desX = desX_cell * 1048576;
		if (desXDir == 0) {
			desX += 524288;
		} else if (desXDir == 2) {
			desX += rectifyWidth_logic;
		} else {
			desX -= (rectifyWidth_logic - 1048576);
		}
		skipAllyCheck = true;
		// An mAttribute 3 monster in the teleport window jumps straight to the goal, once per
		// window.
		if ((mAttribute == 3) && needFindDesLoc_monsters()) {
			x_logic = desX;
			y_logic = desY;
			isFindDesLoc_monsters = true;
		}
		setDestination_monsters(desX, desY);
	}

	public void initFight_hero() {
		// A new fight starts with no current monster and 2000 ms of immunity for the hero.
		curMonsterID_hero = -1;
		underAttackInterval = 2000;
	}

	public boolean canntBeAttacked() {
		// True while the immunity clock is zero or more; it goes negative as updatePhysics counts
		// it down.
		return underAttackInterval >= 0;
	}

	public void initDirection() {
		for (int i = 0; i < 10; i++)
			directionFlag[i] = false;
	}

	public void setDirFlag(int index) {
		// Flags accumulate until initDirection; when several are set, dir follows the first of 3,
		// 0, 1, 2. Only flags 3 and 1 change isRight_monsters.
		directionFlag[index] = true;
		if (directionFlag[3]) {
			isRight_monsters = false;
			dir = 0;
		} else if (directionFlag[0]) {
			dir = 1;
		} else if (directionFlag[1]) {
			isRight_monsters = true;
			dir = 3;
		} else if (directionFlag[2]) {
			dir = 2;
		}
	}

	/**
	 * Picks the sprite frame from mode, image and timers. Bit 0x100 is set for the hero's dir 3
	 * frames and for some monster images facing right.
	 */
	public int getImgFrame() {
		int index = 0;
		if ((roleMode == 0)
				|| ((roleMode == 1) && (roleImgID == 14))) {
			// Hero (and monster image 14) priority: treasure pose, victory pose, knocked-out
			// frames, rebound after an attack, then standing or walking.
			if (EvilKing.gettingTreasureTime > 0) {
				index = 17;
			} else if (EvilKing.victoryPoseTime > 0) { 
				// The victory pose turns to frame 17 and faces dir 2 in its last 1500 ms, or at
				// once if already facing dir 2.
				index = 10;
				if ((this.dir == 2) || (EvilKing.victoryPoseTime < 1500)) {
					this.dir = 2;
					index = 17;
				}
			} else if (!isAlive()) { 
				// Death sets faintTime to 2000, so frame 15 shows while it is above 1333 and frame
				// 16 after that.
				index = 16;
				if (faintTime > 1333)
					index = 15;
			} else if ((attackReboundTime != 0) && isAttack_hero) { 
				int reboundFrame = 3;
				// Rebound frame 3, then 4 in the last 150 ms of attackReboundTime; each dir row
				// holds 5 frames.
				if (attackReboundTime < 150) { 
					reboundFrame = 4;
				}
				if (dir == 3) {
					index = 256 + reboundFrame;
				} else {
					index = (dir * 5) + reboundFrame;
				}
			} else {
				if (dir == 3) {
					index = 256 + 0;
				} else {
					index = 0 + (dir * 5);
				}
				if (isMoved()) {
					// 569 >> 16 divides the walking clock by about 115 ms, and & 3 cycles four
					// phases adding 1, 0, 2, 0. At 300 ms: 300 * 569 = 170700, shifted gives 2, so
					// frame + 2.
					int moveActionFrame = (moveActionFrameTime * 569) >> 16;
					moveActionFrame = moveActionFrame & 0x3;
					if (moveActionFrame == 0)
						index++;
					else if (moveActionFrame == 2)
						index += 2;
				}
			}
		} else if (roleMode == 1) {
			int halfPrepareTime = prepareAttackTime_monsters >> 1;
			if (roleImgID == 7) {
				index = 0;
				// The vanish frames are tested from the narrowest window out: 5 for 334 to 666 ms,
				// 4 for the rest of 167 to 833, 3 for the rest up to 1000.
				if ((disappearTime > 333) && (disappearTime <= 666)) {
					index = 5;
				} else if ((disappearTime > 166) && (disappearTime <= 833)) {
					index = 4;
				} else if ((disappearTime > 0) && (disappearTime <= 1000)) {
					index = 3;
				} else if (attackActionFrameTime_monsters > halfPrepareTime) {
					index = 2;
				} else if (isMoved()) {
					// (moveActionFrameTime >> 8) & 1 toggles between two frames every 256 ms.
					index += ((moveActionFrameTime >> 8) & 1);
				}
			} else if (roleImgID == 4) {
				index = 0;
				if (attackActionFrameTime_monsters > halfPrepareTime) {
					index = 2;
				} else if (isMoved()) {
					index += ((moveActionFrameTime >> 8) & 1);
				}
			} else if (roleImgID == 2) {
				index = 0 + ((moveActionFrameTime >> 8) & 1);
				if (attackActionFrameTime_monsters > prepareAttackTime_monsters) {
					index = 5;
				} else if (attackActionFrameTime_monsters > halfPrepareTime) {
					index = 4;
				} else if (isMoved()) {
					index = 2 + ((moveActionFrameTime >> 8) & 1);
				}
			} else if ((roleImgID == 13) || (roleImgID == 12)) {
				index = 0;
				if (attackActionFrameTime_monsters > halfPrepareTime) {
					index = 3;
				} else if (attackActionFrameTime_monsters > 0) {
					index = 2;
				} else if (isMoved()) {
					index += ((moveActionFrameTime >> 8) & 1);
				}
			} else if (roleImgID == 11) {
				index = 0;
				if (attackActionFrameTime_monsters > prepareAttackTime_monsters) {
					index = 4;
				} else if (attackActionFrameTime_monsters > halfPrepareTime) {
					index = 3;
				} else if (attackActionFrameTime_monsters > 0) {
					index = 2;
				} else if (isMoved()) {
					index += ((moveActionFrameTime >> 8) & 1);
				}
			} else if (roleImgID == 15) {
				index = 0 + ((moveActionFrameTime >> 8) & 1);
				if (attackActionFrameTime_monsters > prepareAttackTime_monsters) {
					index = 5 + ((moveActionFrameTime >> 8) & 1);
				} else if (attackActionFrameTime_monsters > 0) {
					// Cycles frames 2, 3 and 4 every 128 ms during the wind-up.
					index = 2 + (attackActionFrameTime_monsters >> 7) % 3;
				}
				if (isRight_monsters)
					index |= 0x100;
			} else if ((roleImgID == 3) || (roleImgID == 9)) {
				index = 0 + ((moveActionFrameTime >> 8) & 1);
				if (attackActionFrameTime_monsters > prepareAttackTime_monsters) {
					index = 5 + ((moveActionFrameTime >> 7) & 1);
				} else if (attackActionFrameTime_monsters > halfPrepareTime) {
					index = 4;
				} else if (isMoved()) {
					index = 2 + ((moveActionFrameTime >> 8) & 1);
				}
				if (isRight_monsters)
					index |= 0x100;
			} else if ((roleImgID == 5) || (roleImgID == 6) || (roleImgID == 10)) {
				// These images switch idle frames every 400 ms and walking frames every 180 ms.
				index = 0 + ((moveActionFrameTime / 400) & 1);
				if (attackActionFrameTime_monsters > prepareAttackTime_monsters) {
					index = 5;
				} else if (attackActionFrameTime_monsters > halfPrepareTime) {
					index = 4;
				} else if (isMoved()) {
					index = 2 + ((moveActionFrameTime / 180) & 1);
				}
				if (isRight_monsters)
					index |= 0x100;
			} else {
				if (attackActionFrameTime_monsters > halfPrepareTime) {
					index = 4;
				} else if (attackActionFrameTime_monsters > 0) {
					index = 3;
				} else if (isMoved()) {
					index = 1 + ((moveActionFrameTime >> 7) & 1);
				}
			}
		} else if (roleMode == 2) {
			if (roleImgID < 8) {
				// Images below 8 toggle between index and index + 8 every 1024 ms, each offset by
				// roleImgID * 333 ms.
				index = roleImgID;
				if ((roleImgID < 8)
						&& (((EvilKing.gameSpendTime + roleImgID * 333) >> 10) & 1) == 0) {
					index += 8;
				}
			} else if (roleImgID == 9) {
				// Image 9 loops five frames of 128 ms.
				index = Math.abs(EvilKing.gameSpendTime >> 7) % 5;
			} else if (roleImgID == 8) {
				// Image 8 advances a position-offset step every 150 ms through 50 steps and shows
				// frames 0 to 4 only in the first five, so it plays a 750 ms burst every 7500 ms
				// and otherwise holds frame 5.
				index = Math
						.abs((EvilKing.gameSpendTime + 333333 * x_pixel + 7777
								* y_pixel) / 150)
						% 50;
				if (index < 5)
					return index;
				index = 5;
			}
		}

		return index;
	}

	public int getImgX() {
		// Left edge of a frame centred on x_pixel.
		return x_pixel - (imgWidth >> 1);
	}

	public int getImgY() {
		// The frame sits above the feet and is raised by z_pixel; the hero's is drawn 3 px lower.
		if (roleMode == 0) {
			return y_pixel - imgHeight - z_pixel + 3;
		} else
			return y_pixel - imgHeight - z_pixel;
	}

	public static int getX_Cell(int x_logic) {
		// A cell is 1048576 logic units, 16 px.
		return x_logic / 1048576;
	}

	public static int getY_Cell(int y_logic) {
		return y_logic / 1048576;

	}

	private int getReboundTimeslice(int time) {
		// Returns the ms of knockback inside this tick and spends them. With 50 ms left and an 80
		// ms tick it returns 50 and ends the knockback, sending a mode 1 or 2 monster on a new
		// route; with 200 ms left it returns 80.
		int timeslice = 0;
		if (attackReboundTime > 0) {
			timeslice = attackReboundTime;
			attackReboundTime -= time;
			if (attackReboundTime < 0) {
				attackReboundTime = 0; 
				if ((roleMode == 1) && (mAttackMode != 0)) {
					runTo_monsters();
				}
			} else {
				timeslice -= attackReboundTime;
			}
		}
		return timeslice;
	}

	/**
	 * Moves the role through one tick: input and knockback velocity, the monster attack timeline,
	 * map clipping, leftover time after a step, height, and the hero's treasure and script checks.
	 */
	public void updatePhysics(int time, byte[] mapCell) {
		int xVel = 0;
		int yVel = 0;
		int moveTime = 0; 

		// Both timers count down here, once per pass.
		hpChangeTime -= time; 

		underAttackInterval -= time;

		// The snapshot must come before any movement: isMoved, getMoveTime and runInto_range all
		// measure from it.
		this.lastX_logic = this.x_logic;
		this.lastY_logic = this.y_logic;
		this.lastZ_logic = this.z_logic;

		// No walking while fainted, or while a mode 1 monster in state 3 is still winding up.
		if ((faintTime <= 0)
				&& !((state_monsters == 3) && (mAttackMode == 1) && (attackActionFrameTime_monsters < prepareAttackTime_monsters))) {
			// Only one flag moves the role, checked in the order 0, 2, 3, 1. At speed 19 and a 16
			// ms tick the hero moves 5168 * 16 = 82688 units, about 1.26 px.
			if (directionFlag[0]) {
				isMove_hero = true;
				yVel = -moveSpeed * 272; 
			} else if (directionFlag[2]) {
				isMove_hero = true;
				yVel = moveSpeed * 272;
			} else if (directionFlag[3]) {
				isMove_hero = true;
				xVel = -moveSpeed * 272;
			} else if (directionFlag[1]) {
				isMove_hero = true;
				xVel = moveSpeed * 272;
			}
			this.x_logic += xVel * time;
			this.y_logic += yVel * time;
		}

		int timeslice = getReboundTimeslice(time);
		if (timeslice > 0) {
			// Knockback is added to the velocities too, so getMoveTime can turn an overshoot into
			// time.
			xVel += reboundSpeedX_logic;
			yVel += reboundSpeedY_logic;
			x_logic += timeslice * reboundSpeedX_logic;
			y_logic += timeslice * reboundSpeedY_logic;
		}

		// Attack state (3) timeline. Mode 0 strikes once when the wind-up ends. Mode 2 fires one
		// wave per attackPeriod_LRMonsters until all are out. Both return to normal at 1.5x
		// prepare time. Mode 1 runs at the hero and stops at attackInterval_monsters (image 15) or 3/4 of
		// it, then wanders (mAttribute 2). Images 1 and 11 fly instead, and images 4 and 13 finish
		// in updateZCoordinate_monsters.
		if ((state_monsters == 3) && (faintTime <= 0)) {
			this.attackActionFrameTime_monsters += time;
			this.attackTime_LRMonsters -= time;
			if (this.attackActionFrameTime_monsters >= prepareAttackTime_monsters) {
				if (!isAttacking_monsters) {
					if (mAttackMode == 0) {
						isAttacking_monsters = true;

						attack_CRMonsters();
					} else if ((mAttackMode == 2)
							&& (attackTime_LRMonsters <= 0)) {
						attack_LRMonsters();
						attackTime_LRMonsters = attackPeriod_LRMonsters;
					} else if ((mAttackMode == 1)
							&& (roleImgID != 1)
							&& (roleImgID != 11)) {
						isAttacking_monsters = true;
						runTo_monsters();
					}

				} else if ((roleImgID != 4) && (roleImgID != 13)) { 
					if (mAttackMode == 1) {
						if ((roleImgID != 1) && (roleImgID != 11)) {
							if (roleImgID == 15) {
								if (this.attackActionFrameTime_monsters >= attackInterval_monsters) {
									setToNormal_monsters();

									if (roleImgID != 14) { 
										mAttribute = 2;
										initDirection();
										findDestination_monsters();
									}
								}
							} else if (this.attackActionFrameTime_monsters >= (attackInterval_monsters - (attackInterval_monsters >> 2))) {
								setToNormal_monsters();

								if (roleImgID != 14) { 
									mAttribute = 2;
									initDirection();
									findDestination_monsters();
								}
							}
						}
					} else if (this.attackActionFrameTime_monsters >= (prepareAttackTime_monsters + (prepareAttackTime_monsters >> 1))) {
						setToNormal_monsters();
						if (mAttackMode == 0) {
							runTo_monsters();
						} else {
							if (mAttribute == 3) {
								this.findDestination_monsters(); 
								// Starts the vanish countdown from attackInterval_monsters - 1000. The flag
								// is cleared so the coming window may teleport again.
								disappearTime = attackInterval_monsters - 1000; 
								isFindDesLoc_monsters = false;
							} else {
								findDestination_monsters();
							}
						}
					}

				}
			}
		}
		if (isMoved()) { 
			int mapCellWidth = EvilKing.mapCellWidth;
			int mapCellHeight = EvilKing.mapCellHeight;
			if (roleMode == 1) { 
				// For monsters, getMoveTime snaps to a reached step target and returns the
				// overshoot in ms; the position is then kept inside the map, one axis per pass.
				moveTime = getMoveTime(xVel, yVel);
				if (y_logic < 0) {
					y_logic = 0;
				} else if (x_logic < 0) {
					x_logic = 0;
				} else if (y_logic > (mapCellHeight * 1048576)) {
					y_logic = (mapCellHeight * 1048576);
				} else if (x_logic > (mapCellWidth * 1048576)) {
					x_logic = (mapCellWidth * 1048576);
				}
				if (z_logic < 0)
					z_logic = 0;
			} else if ((EvilKing.sceneMode == 1)
					&& !directionFlag[2]) {
				// In scene mode 1 the hero stays above the bottom edge unless flag 2 is set.
				int mapYMax = mapCellHeight * 1048576; 
				if (y_logic >= mapYMax) {
					y_logic = mapYMax - 1; 
				}
			}
			moveActionFrameTime += time;
			// Clips against walls and checks contacts along the path before the pixel fields are
			// refreshed.
			runInto_range(mapCell, mapCellWidth, mapCellHeight);

			x_pixel = (x_logic >> 16);
			y_pixel = (y_logic >> 16);
			z_pixel = (z_logic >> 16);

			if (moveTime > 0) {
				// The overshoot is taken off the animation clock and added back by the nested
				// pass, so those ms count once. The nested pass moves the monster along its newly
				// planned step.
				moveActionFrameTime -= moveTime;

				updatePhysics(moveTime, mapCell);
			}
		} else if ((roleMode == 1) && (faintTime <= 0)) { 

			// An idle monster restarts the clock at 0 and lets it go negative; after 1000 idle ms
			// outside an attack it gets a new route.
			if (moveActionFrameTime > 0) {
				moveActionFrameTime = 0; 
			}
			moveActionFrameTime -= time;
			if ((moveActionFrameTime < -1000) && (state_monsters != 3)) {
				moveActionFrameTime = 0;
				runTo_monsters();
			}
			// Contact and attack checks still run while standing still.
			runInto_position(x_logic, y_logic, z_logic);
		}

		updateZCoordinate_monsters(time);

		if (roleMode == 0) {
			// Treasure and script checks run every hero tick, moving or not.
			findTreasure_hero();
			if (EvilKing.mapScriptInfo != null)
				promptMapScript_hero();
		}
	}

	/**
	 * Ends an attack. It restores speed, resets retaliation and draws a new jittered
	 * attackInterval_monsters. Image 15's protect waves return to state 0.
	 */
	public void setToNormal_monsters() {
		waveCount_monsters = protectWaveNum_monsters;
		moveSpeed = originalSpeed; 
		retaliateTime_monsters = 0;
		state_monsters = 2;
		isAttacking_monsters = false;
		attackActionFrameTime_monsters = 0;
		if (roleImgID == 15) {
			for (int i = 0; i < protectWaveNum_monsters; i++) {
				Wave.state[waveInfoArrayID_monsters[i]] = 0;
			}
		}
		this.attackInterval_monsters = baseAttackTime + (EvilKing.getRandPlusInt() & 0x7FF) - 1024;
		if (roleImgID == 15) {
			this.attackInterval_monsters = baseAttackTime;
		}
	}

	private void updateZCoordinate_monsters(int time) {
		// Images 4 and 13 travel as their first wave: after the wind-up, once that wave's
		// Wave.state reads 0, the monster moves to the wave's point plus half its image, becomes
		// hittable and jumps its action time to the marker 100000. Half a wind-up later it returns
		// to normal; a wind-up of 800 ends the attack past 100400.
		if ((roleImgID == 4) || (roleImgID == 13)) { 
			int waveID = waveInfoArrayID_monsters[0];
			int waveState = Wave.state[waveID];
			if ((attackActionFrameTime_monsters > prepareAttackTime_monsters)
					&& (attackActionFrameTime_monsters < 100000)
					&& (waveState == 0)) { 
				setPos_pixel(Wave.x_pixel[waveID], Wave.y_pixel[waveID]
						+ (imgHeight >> 1));
				isHittable = true;
				attackActionFrameTime_monsters = 100000;
			} else if (attackActionFrameTime_monsters > (100000 + (prepareAttackTime_monsters >> 1))) {
				setToNormal_monsters();
				runTo_monsters(); 
			}
		} else if ((roleImgID == 0) || (roleImgID == 8)) {
			// Images 0 and 8 are raised by imgHeight / 8 while attackActionFrameTime_monsters is
			// past half the wind-up.
			z_pixel = 0;
			z_logic = 0;
			if (attackActionFrameTime_monsters > (prepareAttackTime_monsters >> 1)) {
				z_pixel = (imgHeight >> 3);
				z_logic = (z_pixel << 16);
			}
		} else if ((roleImgID == 7) && (state_monsters != 3)) {
			// Image 7's vanish countdown: flags are cleared once it is at 1000 or less so it stops
			// walking, and in its last 500 ms needFindDesLoc_monsters lets
			// findDestination_monsters run.
			if (disappearTime > 0) {
				if (disappearTime <= 1000)
					initDirection();
				if (needFindDesLoc_monsters()) { 
					findDestination_monsters();
				}
				disappearTime -= time;
			}
		} else if (roleImgID == 15) {
			// Image 15 drives its protect waves after the wind-up: Wave.targetAngle gets the ms
			// since the wind-up ended and each protect wave gets state 1.
			if ((state_monsters == 3)
					&& (attackActionFrameTime_monsters > prepareAttackTime_monsters)) {
				Wave.targetAngle = attackActionFrameTime_monsters
						- prepareAttackTime_monsters;
				for (int i = 0; i < protectWaveNum_monsters; i++) {
					Wave.state[waveInfoArrayID_monsters[i]] = 1;
				}
			}
		} else if ((roleImgID == 1) || (roleImgID == 11)) {
			if (roleImgID == 11) {
				// Image 11's stomp timer falls 5 per ms.
				specialTimer -= (time * 5);
			}
			if (state_monsters == 3) {
				int x = startX;
				int y = startY;

				// 预备时间过后沿直线飞向落点 高度按正弦变化
				int flownTime = flyElapsed - prepareAttackTime_monsters;
				if (flownTime > 0) {
					int totalFlightTime = flyDuration
							- prepareAttackTime_monsters;
					// Linear path from start to target over the flight time left after the
					// wind-up.
					x += deltaX * flownTime / totalFlightTime;
					y += deltaY * flownTime / totalFlightTime;
					int hopCount = 1;
					int heightScale = 1;
					if (roleImgID == 11) {
						heightScale = 2;
						// Image 11 makes hopCount hops: one per imgHeight * 50 ms of flight, plus one, at
						// double height. Each hop resets the strike point. Example: 3000 ms with a
						// 30 px image gives 3 hops.
						hopCount = (totalFlightTime / (imgHeight * 50)) + 1; 
						if (((flownTime * hopCount) / totalFlightTime) > stepCount) {
							stepCount++;
							resetStrike();
						}
					}
					// The getSin argument runs from 0 to 256 * hopCount over the flight; the
					// absolute value keeps the height non-negative, and image 11 doubles it.
					z_logic = (EvilKing.getSin((flownTime * hopCount << 8)
							/ totalFlightTime)
							* imgHeight * heightScale);
					z_logic = Math.abs(z_logic);
					z_pixel = z_logic >> 16;
				}

				x_pixel = x;
				y_pixel = y;
				x_logic = (x_pixel << 16);
				y_logic = (y_pixel << 16);

				// flyElapsed includes the wind-up, which flownTime subtracts.
				flyElapsed += time;
				if (flyElapsed >= flyDuration) { // 准备对面落地
					// Landing snaps to the target, clears flags, ends the attack and drops to the
					// ground; image 11 arms one more stomp there.
					x_pixel = targetX;
					y_pixel = targetY;
					x_logic = (x_pixel << 16);
					y_logic = (y_pixel << 16);
					initDirection();
					setToNormal_monsters();
					z_logic = 0;
					z_pixel = 0;
					stepCount = 0;
					if (roleImgID == 11) {
						resetStrike();
					}
				}

				if (roleImgID == 11) {
					// The stomp faints the hero for 2080 ms when its timer is live and the hero's
					// feet are within 30 px of the strike point on both axes.
					Role hero = EvilKing.hero;
					if (specialTimer > 0 && hero.isAlive()
							&& Math.abs(strikeX - hero.x_pixel) < 31
							&& Math.abs(strikeY - hero.y_pixel) < 31) {
						hero.faintTime = 2080;
						hero.initDirection();
					}
				}
			}
		}
		// Images 7, 4 and 15 bob through setZ_Coordinate every tick.
		if ((roleImgID == 7) || (roleImgID == 4)
				|| (roleImgID == 15)) {
			setZ_Coordinate(1);
		}
	}

	/**
	 * Bob height uses EvilKing.getSin of the shifted time, with a per-monster phase of mapMonstersID *
	 * 128. It is scaled by a quarter image height and centred on an eighth of it; a 32 px image
	 * centres on 4 px.
	 */
	void setZ_Coordinate(int shiftValue) {
		int value = (EvilKing.gameSpendTime >> shiftValue)
				+ (mapMonstersID << 7);
		value = EvilKing.getSin(value);
		int quarterHeight_pixel = (imgHeight >> 2);
		z_logic = ((value * quarterHeight_pixel) >> 1) + (quarterHeight_pixel << 15);
		z_pixel = (z_logic >> 16);
	}

	private void findTreasure_hero() {
		// Treasure records are 6 bytes: cell x, cell y, type, and at +5 the mission from which
		// they count; treasureValidFlag holds 10 entries per map. The first valid record that the
		// hero's feet are strictly inside, and that isn't already current, becomes
		// curTreasureID_hero.
		for (int i = 0; i < EvilKing.treasureNum; i++) {
			if ((EvilKing.treasureValidFlag[EvilKing.curMapIndex * 10 + i] == 1)
					&& (EvilKing.treasureInfo[i * 6 + 5] <= EvilKing.missionID)) {
				byte type = EvilKing.treasureInfo[i * 6 + 2];

				// Boxes are 1441792 logic units (22 px) square, or 917504 by 1179648 (14 by 18 px)
				// for type 5 and up, centred on the cell: a 22 px box starts 3 px before it.
				int treasureWidth = 1441792;
				int treasureHeight = 1441792;
				if (type >= 5) {
					treasureWidth = 917504;
					treasureHeight = 1179648;
				}
				int addx = (1048576 - treasureWidth) >> 1;
				int addy = (1048576 - treasureHeight) >> 1;
				int tx = EvilKing.treasureInfo[i * 6 + 0] * 1048576 + addx;
				int ty = EvilKing.treasureInfo[i * 6 + 1] * 1048576 + addy;
				if ((this.x_logic < tx + treasureWidth)
						&& (this.x_logic > tx)
						&& (this.y_logic < ty + treasureHeight)
						&& (this.y_logic > ty)) {
					// Type 3 counts only while equipInfo at bloodVial_equipID is below 3.
					if ((curTreasureID_hero != i)
							&& (EvilKing.treasureInfo[i * 6 + 2] != 3 || EvilKing.equipInfo[EvilKing.bloodVial_equipID] < 3)) {
						curTreasureID_hero = i;
						break;
					}
				}
			}
		}
	}

	private void promptMapScript_hero() {
		// Script records are 8 bytes: a cell rectangle at 0 to 3, a limit at 5, a flag at 6 and an
		// active flag at 7. The hero's cell comes from its feet pixel.
		int tx = this.x_pixel / EvilKing.mapCellSize;
		int ty = this.y_pixel / EvilKing.mapCellSize;
		for (int i = 0; i < EvilKing.mapScriptInfo.length / 8; i++) {
			if (EvilKing.mapScriptInfo[i * 8 + 7] == 1) { 
				int scriptLevel = 1;
				// Flag 6 equal to 1 compares the limit with this map's curMapEventID, otherwise
				// with missionID; the record applies while the limit is at least that value (&&
				// binds before ||).
				if (EvilKing.mapScriptInfo[i * 8 + 6] == 1) { 
					scriptLevel = 0;
				}
				if ((scriptLevel != 0)
						&& (EvilKing.mapScriptInfo[i * 8 + 5] >= EvilKing.missionID)
						|| (scriptLevel == 0)
						&& (EvilKing.mapScriptInfo[i * 8 + 5] >= EvilKing.curMapEventID[EvilKing.curMapIndex])) {
					byte startX = EvilKing.mapScriptInfo[i * 8 + 0];
					byte startY = EvilKing.mapScriptInfo[i * 8 + 1];
					byte width = EvilKing.mapScriptInfo[i * 8 + 2];
					byte height = EvilKing.mapScriptInfo[i * 8 + 3];
					if ((tx >= startX) && (tx < startX + width)
							&& (ty >= startY) && (ty < startY + height)) {
						mapScriptID_hero = i;
						// Clearing the active flag makes each script fire once; the first match
						// ends the scan.
						EvilKing.mapScriptInfo[i * 8 + 7] = 0;
						break;
					}
				}
			}
		}
	}

	private boolean needFindDesLoc_monsters() {
		// True only in the last 500 ms of a vanish window and before this window's jump.
		return (!isFindDesLoc_monsters) && (disappearTime < 500)
				&& (disappearTime > 0);
	}

	int getMoveTime(int xVel, int yVel) {
		// Checks whether this pass crossed mNextX_logic, or else mNextY_logic. On a crossing it
		// snaps to the target, turns the overshoot into ms and, unless needKeepWatch pauses, plans
		// the next step. Example: 4000 units past at 816 per ms gives 4 ms.
		int moveTime = 0; 
		if (((lastX_logic < mNextX_logic) && (x_logic >= mNextX_logic))
				|| ((lastX_logic > mNextX_logic) && (x_logic <= mNextX_logic))) {
			if (xVel != 0) {
				moveTime = Math.abs((x_logic - mNextX_logic) / xVel); 
			}
			x_logic = mNextX_logic;
			if (!needKeepWatch()) {
				getNextStep_monsters();
			}
		} else if (((lastY_logic > mNextY_logic) && (y_logic <= mNextY_logic))
				|| ((lastY_logic < mNextY_logic) && (y_logic >= mNextY_logic))) {
			if (yVel != 0) {
				moveTime = Math.abs((y_logic - mNextY_logic) / yVel); 
			}
			y_logic = mNextY_logic; // 到达瞬间
			if (!needKeepWatch()) {
				getNextStep_monsters();
			}
		}
		return moveTime;
	}

	private boolean needKeepWatch() {
		// In scene mode 0, half the time a reached step starts a pause of 1000 plus
		// getRandPlusInt() % 1000 ms with flags cleared; engine counts it down and then picks a
		// new destination.
		if ((EvilKing.sceneMode == 0)
				&& ((EvilKing.getRandPlusInt() & 1) == 0)) {
			keepWatchTime_monsters = 1000
					+ (EvilKing.getRandPlusInt() % 1000);
			initDirection();
			return true;
		} else {
			return false;
		}
	}

	private boolean existAlly_monsters() {
		// Any other monster in the pool within 278528 logic units on both axes sends this one to a
		// new destination.
		if (!skipAllyCheck) {
			int monstersNum = EvilKing.fightSceneMonsterNum;
			for (int i = 0; i < monstersNum; i++) {
				Role checkedRole = EvilKing.monstersObjectPools[i];
				if ((mapMonstersID != checkedRole.mapMonstersID)
						&& (Math.abs(this.x_logic - checkedRole.x_logic) < 278528)
						&& (Math.abs(this.y_logic - checkedRole.y_logic) < 278528)) {
					findDestination_monsters();
					return true;
				}
			}
		}
		return false;
	}

	private void getNextStep_monsters() { 
		if (!existAlly_monsters()) {
			// Arrived at the goal: runTo_monsters decides what comes next.
			if ((x_logic == mDesX_logic) && (y_logic == mDesY_logic)) { 
				runTo_monsters();
			} else {
				initDirection();
				if (!isReachDes_monsters) {
					int xDis = mDesX_logic - x_logic;
					int yDis = mDesY_logic - y_logic;
					// Steps along the axis with the larger remaining distance, one cell at a time;
					// a step that would leave the scope replaces the goal instead.
					if (Math.abs(xDis) > Math.abs(yDis)) {
						mNextX_logic = getX_Cell(x_logic);
						if (xDis > 0) {
							if ((mNextX_logic + 1) > mScopeRight_cell) {
								findDestination_monsters();
							} else {
								setDirFlag(1);
								mNextX_logic *= 1048576;
								// From cell c the next target is c * 1048576 + 1572864, the centre
								// of cell c + 1; moving left, - 524288 gives the centre of cell c
								// - 1. Cell 4 moving right targets 5.5 cells. x is clamped to the
								// goal; y isn't.
								mNextX_logic += 1572864;
								if (mNextX_logic > mDesX_logic)
									mNextX_logic = mDesX_logic;
							}
						} else {
							if ((mNextX_logic - 1) < mScopeLeft_cell) {
								findDestination_monsters();
							} else {
								setDirFlag(3);
								mNextX_logic *= 1048576;
								mNextX_logic -= 524288;
								if (mNextX_logic < mDesX_logic)
									mNextX_logic = mDesX_logic;
							}
						}
					} else {
						if (yDis == 0)
							return; 
						mNextY_logic = getY_Cell(y_logic);
						if (yDis > 0) {
							if ((mNextY_logic + 1) > mScopeDown_cell) {
								findDestination_monsters();
							} else {
								setDirFlag(2);
								mNextY_logic *= 1048576;
								mNextY_logic += 1572864;
							}
						} else {
							if ((mNextY_logic - 1) < mScopeUp_cell) {
								findDestination_monsters();
							} else {
								setDirFlag(0);
								mNextY_logic *= 1048576;
								mNextY_logic -= 524288;
							}
						}
					}
				} else {
					// Detour branch after a wall hit: if the last move was vertical (dir 1 or 2),
					// step horizontally toward the goal's cell, else step to the centre of the
					// goal's row.
					if ((dir == 2) || (dir == 1)) {
						mNextX_logic = getX_Cell(mDesX_logic) * 1048576;
						if (mDesX_logic < x_logic) {
							setDirFlag(3);
							mNextX_logic -= (1048576 - rectifyWidth_logic);
							if (mNextX_logic < mDesX_logic)
								mNextX_logic = mDesX_logic;
						} else {
							setDirFlag(1);
							mNextX_logic += rectifyWidth_logic << 1;
							if (mNextX_logic > mDesX_logic)
								mNextX_logic = mDesX_logic;
						}
					} else {
						mNextY_logic = getY_Cell(mDesY_logic) * 1048576;
						if (mDesY_logic < y_logic) {
							setDirFlag(0);
						} else {
							setDirFlag(2);
						}
						mNextY_logic += 524288;
					}
				}
			}
		}
	}

	private void rectifyPos_monsters(int desX, int desY) {
		// Heads straight along one axis to the detour point, clamped inside the scope;
		// isReachDes_monsters switches getNextStep_monsters to its detour branch for the next
		// step.
		initDirection();
		mNextX_logic = desX;
		mNextY_logic = desY;
		this.isReachDes_monsters = true;
		if (desX != x_logic) {
			if (desX < x_logic) {
				if (mNextX_logic < (mScopeLeft_cell * 1048576)) {
					mNextX_logic = (mScopeLeft_cell * 1048576 + 524288);
				}
				setDirFlag(3);
			} else {
				if (mNextX_logic > ((mScopeRight_cell + 1) * 1048576)) {
					mNextX_logic = (mScopeRight_cell * 1048576 + 524288);
				}
				setDirFlag(1);
			}
		} else {
			if (desY < y_logic) {
				if (mNextY_logic < (mScopeUp_cell * 1048576)) {
					mNextY_logic = (mScopeUp_cell * 1048576 + 524288);
				}
				setDirFlag(0);
			} else {
				if (mNextY_logic > ((mScopeDown_cell + 1) * 1048576)) {
					mNextY_logic = (mScopeDown_cell * 1048576 + 524288);
				}
				setDirFlag(2);
			}
		}
	}

	/**
	 * Stores a new goal, leaves detour mode and plans the first step straight away.
	 */
	private void setDestination_monsters(int desX_logic, int desY_logic) {
		dir = -1; // 一定会进入 getNextStep 流程
		isReachDes_monsters = false;
		mDesX_logic = desX_logic;

		this.mDesY_logic = desY_logic;
		getNextStep_monsters();
	}

	private boolean needApproach_monsters() {
		Role hero = EvilKing.hero;
		// Only in scene mode 1: if the monster isn't in the hero's cell, the goal becomes the
		// centre of that cell.
		if (EvilKing.sceneMode == 1) {
			int monstersXCell = getX_Cell(this.x_logic);
			int heroXCell = getX_Cell(hero.x_logic);
			int monstersYCell = getY_Cell(this.y_logic);
			int heroYCell = getY_Cell(hero.y_logic);

			if ((monstersXCell != heroXCell) || (monstersYCell != heroYCell)) {
				int desX = heroXCell * 1048576 + 524288;
				int desY = heroYCell * 1048576 + 524288;
				setDestination_monsters(desX, desY);
				return true;
			}
		}
		return false;
	}

	public void runTo_monsters() {
		this.isReachDes_monsters = false;
		// Mode 0 monsters chase the hero in scene mode 1 and otherwise pick a new random goal only
		// once arrived; every other mode always gets a new goal.
		if (mAttribute == 0) {
			if (!needApproach_monsters()) {
				if ((x_logic == mDesX_logic) && (y_logic == mDesY_logic)) {
					findDestination_monsters();
				}
			}
		} else {
			findDestination_monsters();
		}
	}

	public void engine(int time, byte[] mapCell) {
		// Per-tick entry. faintTime falls for every mode; the hero runs physics with isMove_hero
		// reset, so only a flag acted on this tick marks it as moving.
		faintTime -= time;
		if (roleMode == 0) {
			if (!isAlive()) {
				// A knocked-out hero gets no knockback.
				attackReboundTime = 0;
			}
			isMove_hero = false;
			updatePhysics(time, mapCell);
		} else if (roleMode == 1) {
			// Removed monsters, and every monster during the treasure pose, are frozen.
			if ((state_monsters == 4)
					|| (EvilKing.gettingTreasureTime > 0)) {
				return;
			}
			// After the watch ends, the protect waves are placed every tick 3/20 of the image
			// width toward the facing side and half an image up. Wave.unitScale falls from
			// 3000 toward 800 as the action time nears attackInterval_monsters.
			if (keepWatchTime_monsters <= 0) {
				// Example: with attackInterval_monsters 2000 and action time 1000, unitScale is
				// 3000 - 1100 = 1900.
				Wave.unitScale = 3000 - (attackActionFrameTime_monsters
						* 2200 / attackInterval_monsters);
				int x = x_logic - ((imgWidth << 16) * 3 / 20);
				int y = y_logic - (imgHeight << 15) - z_logic;
				if (isRight_monsters)
					x = x_logic + ((imgWidth << 16) * 3 / 20);
				for (int i = 0; i < protectWaveNum_monsters; i++) {
					Wave.setPosition(x, y, waveInfoArrayID_monsters[i]);
				}
			} else {
				// When the first pause runs out, scene mode 1 starts a route unless attacking, and
				// scene mode 0 picks a destination.
				keepWatchTime_monsters -= time;

				if (keepWatchTime_monsters <= 0) {
					if (EvilKing.sceneMode == 1) {
						if (state_monsters != 3) {
							runTo_monsters();
						}
					} else {
						findDestination_monsters();
					}

				}
			}
			if (isAlive()) {
				attackEffectFrameTime -= time;
				retaliateTime_monsters += time;
				// Clearing the flag lets this tick's steps check for allies again.
				skipAllyCheck = false;
				updatePhysics(time, mapCell); 
			} else {
				// A dead monster only plays out slain_monsters.
				slain_monsters(time);
			}

			if ((EvilKing.sceneMode == 0)
					&& (EvilKing.curMapIndex == 25)) {
				// On map 25 in scene mode 0 monsters always face dir 2.
				dir = 2;
			}
		} else {
			if (roleImgID == 1) {
				setZ_Coordinate(2);
			}

		}
	}

	// 怪物近距离攻击主角
	private void attack_CRMonsters() {

		Role hero = EvilKing.hero;
		// Starts the strike effect and faces the monster toward the hero.
		attackEffectFrameTime = AttackEffectTime_monsters;
		
		this.isRight_monsters = true;
		if (hero.x_logic < x_logic)
			isRight_monsters = false;
		this.isAttackFacingRight = isRight_monsters;

		isAttackMissed = true;
		// The strike is aimed from three quarters of the image height above the feet: (imgHeight *
		// 3) << 14 is 0.75 * imgHeight in logic units. runInto_position tests the same point
		// before entering the attack.
		int realY = this.y_logic - ((this.imgHeight * 3) << 14); 
		if (isInAttackScope_monsters(x_logic, realY)
				&& isNothingBarrier_monsters(x_logic, realY)) {
			// A hit clears the lasso, knocks both roles back and hurts the hero by strength,
			// scaled in sufferInjuries.
			isAttackMissed = false;
			EvilKing.lassoStartX_logic = -1;
			EvilKing.lassoStartY_logic = -1;
			EvilKing.monstersID_lasso = -1; 

			processAttack(hero);
			hero.sufferInjuries(this.strength);

		} else {
			// A missed counterattack rewinds the action time while the state stays 3, so the
			// monster winds up and strikes once more; the flag is cleared so a second miss ends
			// the attack normally.
			if (isUnderAttacking_CRMonsters) {
				isUnderAttacking_CRMonsters = false;

				this.isAttacking_monsters = false;
				this.attackActionFrameTime_monsters = 0;
			}
		}

	}

	private void slain_monsters(int time) {
		// 500 ms after death the monster is removed and the fight count drops; engine skips state
		// 4, so this happens once.
		destroyFrameTime += time;
		
		if (destroyFrameTime >= 500) {
			state_monsters = 4; 
			EvilKing.fightMonstersCount--;
		}
	}

	public static int getMapPassInfo(byte mapCell) {
		// & 0xFF turns the signed cell byte into a 0 to 255 index. This class treats 1 as a wall
		// when clipping and 0 as open when searching.
		return EvilKing.mapPassInfo[(mapCell) & 0xFF];
	}

	private void runInto_position(int x_logic, int y_logic, int z_logic) {
		// The contact box is centred half an image above the feet, twice rectifyWidth_logic wide
		// and twice rectifyHeight_logic high.
		y_logic -= (imgHeight << 15);
		int x = x_logic - rectifyWidth_logic; 
		int y = y_logic - rectifyHeight_logic;
		int width = rectifyWidth_logic << 1;
		int height = rectifyHeight_logic << 1;
		int z_pixel = (z_logic >> 16);
		if (roleMode == 0) {
			// The hero touches monsters only while moving; each touched monster is marked
			// hasInteracted so the touch counts once, and removed, dead, unhittable or vanishing
			// monsters are ignored.
			if (isMove_hero) {
				int monstersNum = EvilKing.fightSceneMonsterNum;
				for (int i = 0; i < monstersNum; i++) {
					Role monster = EvilKing.monstersObjectPools[i];
					if (monster.state_monsters == 4) {

					} else if (isMeetRole(x, y, width, height, monster)
							&& monster.isAlive()
							&& monster.isHittable
							&& !monster.hasInteracted
							&& ((monster.disappearTime <= 0) || (monster.disappearTime > 1000))) {
						attackMonsters(monster);
						monster.hasInteracted = true;
					}
				}

				// The NPC check is given the feet point again.
				inquiryNPC_hero(x + rectifyWidth_logic, y + rectifyHeight_logic
						+ (imgHeight << 15));

			}
		} else {
			final Role hero = EvilKing.hero;
			if (EvilKing.sceneMode == 1) {
				// In scene mode 1 a monster may begin an attack only when its retaliation clock
				// reaches the interval.
				if (retaliateTime_monsters >= attackInterval_monsters) {
					if (mAttackMode == 0) {
						if (state_monsters != 3) {
							// Moves the aim another quarter image up, to the point
							// attack_CRMonsters uses; a counterattack bypasses the range test but
							// not the barrier test.
							y_logic -= (imgHeight << 14);
							if ((isInAttackScope_monsters(x_logic, y_logic) || isUnderAttacking_CRMonsters)
									&& isNothingBarrier_monsters(x_logic,
											y_logic)) {
								enterAttackState();
							}
						}
					} else if (mAttackMode == 1) { 
						if (state_monsters != 3) { 
							// A mode 1 charge: images 1 and 11 pounce to a computed spot; image 15
							// quadruples and others double their speed and switch to mAttribute 0
							// so runTo_monsters chases the hero. setToNormal_monsters restores the
							// speed.
							state_monsters = 3;
							if ((roleImgID == 1)
									|| (roleImgID == 11)) {
								computeChaseTarget();
							} else if (roleImgID == 15) {
								moveSpeed <<= 2;
								mAttribute = 0;
							} else {
								moveSpeed <<= 1;
								mAttribute = 0;
							}

							if (roleImgID == 15) {
								Wave.targetAngle = 0;
							}
							enterAttackState();
						} else {
							// During the charge one contact hurts the hero and knocks both back;
							// hasInteracted blocks further hits until it is cleared. Pouncers at
							// or above their own image height pass overhead.
							if ((!hasInteracted)
									&& isMeetRole(x, y, width, height, hero)) {
								if (((roleImgID == 1) || (roleImgID == 11))
										&& (z_pixel >= imgHeight)) {
									// 飞在空中时无碰撞
								} else {
									hero.sufferInjuries(this.strength);
									EvilKing.lassoStartX_logic = -1;
									EvilKing.lassoStartY_logic = -1;
									EvilKing.monstersID_lasso = -1;
									processAttack(hero);
									hasInteracted = true;
								}
							}
						}
					} else {
						// Ranged monsters attack when in range, not vanishing and holding a free
						// wave; attackTime_LRMonsters 0 fires the first wave right after the
						// wind-up.
						if ((state_monsters != 3)
								&& ((disappearTime <= 0) || (disappearTime > 1000))
								&& isInAttackScope_monsters(x_logic, y_logic)) {
							if (findReadyWave() != -1) {
								enterAttackState();
								attackTime_LRMonsters = 0;
							}
						}
					}
				}
			} else {
				// Outside scene mode 1, touching the hero starts a fight unless the hero is
				// immune.
				if (isMeetRole(x, y, width, height, hero)
						&& !hero.canntBeAttacked()) { 
					hero.fightSceneID = fightSceneID;
					hero.curMonsterID_hero = mapMonstersID;
				}
			}
		}
	}

	/*
	 * ************************************************ 　功能：寻找安全地带 　参数：无 　返回值：无
	 * ************************************************
	 */
	private void findSafePosition() {
		int safeCount = 0;
		final int _mapWidth_cell = EvilKing.mapCellWidth; 
		byte mapCell[] = EvilKing.mapCellData;

		// Random cell with x from 1 to width - 2 and y from 2 to height - 2; it qualifies when
		// none of the roleSize_cell cells from there is a wall, else the search repeats.
		int desX_cell = EvilKing.getRandPlusInt() % (_mapWidth_cell - 2);
		int desY_cell = EvilKing.getRandPlusInt()
				% (EvilKing.mapCellHeight - 2 - 1);
		desX_cell += 1;
		desY_cell += 2;

		int index = desY_cell * _mapWidth_cell;
		for (int i = desX_cell; i < (desX_cell + roleSize_cell); i++) {
			if (getMapPassInfo(mapCell[i + index]) != 1)
				safeCount++;
		}
		if (safeCount >= roleSize_cell) {
			// Target pixel: centre of the run in x, 8 px into the row in y.
			targetX = desX_cell * EvilKing.mapCellSize + (roleSize_cell * EvilKing.mapCellSize >> 1); 
			targetY = (index / _mapWidth_cell) * EvilKing.mapCellSize + 8; 
		} else {
			findSafePosition();
		}
	}

	// 计算飞扑落点及飞行时间
	private void computeChaseTarget() {
		// Looks for a landing run of roleSize_cell non-wall cells near the hero: first at the
		// hero's cell, then one cell left, at and right of it in the hero's row, then in the row
		// above, then the row below. The first hit sets targetX and targetY in pixels.
		flyElapsed = 0;
		startX = x_pixel;
		startY = y_pixel;
		Role hero = EvilKing.hero;
		int _mapWidth_cell = EvilKing.mapCellWidth;
		int xCell = getX_Cell(hero.x_logic);
		int yCell = getY_Cell(hero.y_logic);
		byte mapCell[] = EvilKing.mapCellData;
		final int lastRow_cell = EvilKing.mapCellHeight - 1; 
		// On the last row the search moves up one row so the row below stays inside the map.
		if (yCell == lastRow_cell) {
			yCell = lastRow_cell - 1; // last border
		}
		int index = yCell * _mapWidth_cell;
		int oldX_pixel = targetX;
		int oldY_pixel = targetY;

		int addValue = 0;
		int xOffsetMin = 0;
		int xOffsetMax = 0;
		for (int i = 0; i < 4; i++) {
			if (i == 1) { 
				xOffsetMin = -1;
				xOffsetMax = 1;
			} else if (i == 2) { 
				addValue = -_mapWidth_cell;
			} else if (i == 3) {
				addValue = _mapWidth_cell;
			}
			for (int j = xOffsetMin; j <= xOffsetMax; j++) {
				int count = 0;
				for (int k = xCell; k < (xCell + roleSize_cell); k++) {
					if (getMapPassInfo(mapCell[k + index + addValue + j]) != 1)
						count++;
				}
				if (count >= roleSize_cell) {
					targetX = (xCell + j) * EvilKing.mapCellSize + roleSize_cell * 8;
					targetY = ((index + addValue) / _mapWidth_cell) * EvilKing.mapCellSize + 8;
					// Setting j and i past their bounds ends both loops.
					j = xOffsetMax + 1;
					i = 4;
				}
			}
		}

		// An unchanged target means nothing new was found, so a random open spot from
		// findSafePosition is used.
		if ((oldX_pixel == targetX) && (oldY_pixel == targetY)) {
			findSafePosition();
		}

		int horizontalDis = targetX - x_pixel; 
		int verticalDis = targetY - y_pixel; 

		deltaX = horizontalDis;
		deltaY = verticalDis;

		// The flight takes 16 ms per unit of EvilKing.approxDistance plus 1000 ms, and must exceed the wind-up,
		// which is used as a divisor.
		flyDuration = EvilKing.approxDistance(horizontalDis, verticalDis) << 4; 
		// Example: a distance of 100 gives 1600 + 1000 = 2600 ms.
		flyDuration += 1000;
	}

	public static boolean isMeetRole(int x, int y, int width, int height,
			Role targetRole) {
		// Overlap test of an x, y, width, height box against the target's box, which is centred
		// half the target's image above its feet and extends rectifyWidth_logic each way on both
		// axes. A box edge meeting the target's left or top edge counts as overlap.
		int targetRole_rectifyWidth_logic = targetRole.rectifyWidth_logic;
		if ((x < targetRole.x_logic + targetRole_rectifyWidth_logic)
				&& (x + width >= targetRole.x_logic
						- targetRole_rectifyWidth_logic)) {
			int targetRole_y_logic = targetRole.y_logic
					- (targetRole.imgHeight << 15); 
			if ((y < targetRole_y_logic + targetRole_rectifyWidth_logic)
					&& (y + height >= targetRole_y_logic
							- targetRole_rectifyWidth_logic)) {
				return true;
			}
		}
		return false;
	}

	private boolean isInAttackScope_monsters(int x, int y) {
		// Square range test against the hero's centre.
		return (Math.abs(EvilKing.hero.x_logic - x) < attackScope_monsters)
				&& (Math.abs(getHeroCenterY_logic() - y) < attackScope_monsters);
	}

	public static int getHeroCenterY_logic() {
		Role hero = EvilKing.hero;
		// Hero centre: half its image above the feet.
		return (hero.y_logic - (hero.imgHeight << 15));
	}

	private void attack_LRMonsters() {
		// Fires the first finished wave from an image-specific point; other images launch from the
		// wave's current position. Wave.gain and Wave.shift are set before launch for images 13
		// and 4.
		int waveID = findReadyWave();
		if (waveID != -1) {

			if (roleImgID == 7) {
				Wave.setPosition(x_logic - ((imgWidth << 16) * 9 / 20), y_logic
						- ((imgHeight << 16) * 9 / 10) - z_logic, waveID);
			} else if (roleImgID == 2) { 
				Wave.setPosition(x_logic, y_logic - (imgHeight << 16), waveID);
			} else if (roleImgID == 12) { 
				Wave.setPosition(x_logic - (imgWidth << 14), y_logic - (imgHeight << 13),
						waveID);
			} else if (roleImgID == 13) {
				Wave.gain = 5;
				Wave.shift = 1;
				Wave.setPosition(x_logic, y_logic - (imgHeight << 15), waveID);
			} else if (roleImgID == 4) { 
				Wave.gain = 2;
				Wave.shift = 1;
				Wave.setPosition(x_logic, y_logic - (imgHeight << 15) - z_logic, waveID);
			}
			// Every wave heads for the hero's centre pixel.
			Wave.launch(EvilKing.hero.x_pixel, getHeroCenterY_logic() >> 16, waveSpeed_monsters,
					waveID);
			if ((roleImgID == 4) || (roleImgID == 13)) {
				// Images 4 and 13 can't be hit until updateZCoordinate_monsters brings them back.
				isHittable = false; 
			}
			waveCount_monsters++;

			// Once the count reaches the filled slots, isAttacking_monsters makes updatePhysics
			// wait for the end of the attack.
			if (waveCount_monsters == waveNum_monsters) { 
				isAttacking_monsters = true; 
			}
		}
	}

	private int findReadyWave() {
		// Returns the first slot whose Wave.finished is true, protect slots included, or -1 when
		// the attack has used its waves or none is free.
		if (waveCount_monsters < waveNum_monsters) {
			for (int i = 0; i < waveNum_monsters; i++) {
				int waveID = waveInfoArrayID_monsters[i];

				if (Wave.finished[waveID]) { 
					return waveID;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	private void enterAttackState() {
		// State 3 with action time 0 and the goal set to the current spot, so the monster stands
		// still.
		state_monsters = 3;
		stay_monsters();
	}

	private void stay_monsters() {
		initDirection();
		attackActionFrameTime_monsters = 0;
		mNextX_logic = x_logic;
		mNextY_logic = y_logic;
		mDesX_logic = x_logic;
		mDesY_logic = y_logic;
	}

	/**
	 * The hero touches a monster. Outside a fight (curMonsterID_hero -1), a hero who is not immune
	 * starts one. Otherwise, when EvilKing.isForcedDefeat() is false, the hero hits if any of these holds: the
	 * monster is not mode 1; it is not past its wind-up in state 3 (for image 14, also only while
	 * fainted); it is image 1 or 11 at or above the hero's image height; or a lasso is held.
	 * Otherwise the hero is hurt.
	 */
	public void attackMonsters(Role monster) {
		if (curMonsterID_hero == -1) { 
			if (!canntBeAttacked()) { 
				fightSceneID = monster.fightSceneID;
				curMonsterID_hero = monster.mapMonstersID;
			}
		} else if (!EvilKing.isForcedDefeat()
				&& ((monster.mAttackMode != 1)
						|| ((monster.state_monsters != 3) || (monster.attackActionFrameTime_monsters <= monster.prepareAttackTime_monsters))
						&& ((monster.roleImgID != 14) || (monster.faintTime > 0))
						|| ((monster.roleImgID == 1) || (monster.roleImgID == 11))
						&& (monster.z_pixel >= imgHeight)
						|| (EvilKing.monstersID_lasso >= 0))) {
			// Only monsters lower than the hero's image height are hit; the veil skips the
			// knockback but not the damage.
			if (monster.z_pixel < (imgHeight)) {
				if (EvilKing.usingVeilOfShadowsTime <= 0) { 
					processAttack(monster); 
				}

				// An equipInfo value of 2 for the sword adds half and 3 doubles: strength 10
				// becomes 15 or 20.
				int attackStrength = strength;
				if (EvilKing.equipInfo[EvilKing.sword_equipID] == 2) {
					attackStrength += (attackStrength >> 1); 
				} else if (EvilKing.equipInfo[EvilKing.sword_equipID] == 3) {
					attackStrength <<= 1;
				}

				monster.sufferInjuries(attackStrength);
			}
		} else {
			// Otherwise the hero is hurt, the lasso is cleared and the hero bounces off. With the
			// hero as both roles in processAttack the later writes win: 2720 per ms against its
			// dir for 200 ms, with isAttack_hero false.
			sufferInjuries(monster.strength);
			EvilKing.lassoStartX_logic = -1;
			EvilKing.lassoStartY_logic = -1;
			EvilKing.monstersID_lasso = -1;
			processAttack(this);
		}
	}

	public void processAttack(Role role) {
		// The attacker bounces back at 2720 per ms for 300 ms (about 12.5 px) and the target is
		// pushed along the attacker's dir at 5984 per ms for 200 ms (about 18.3 px). A hero target
		// keeps isAttack_hero false, so it shows no rebound frame.
		reboundSpeedX_logic = 0;
		reboundSpeedY_logic = 0;
		attackReboundTime = 300;
		isAttack_hero = true;
		if (role.roleMode == 0)
			role.isAttack_hero = false;
		initDirection();

		role.reboundSpeedX_logic = 0;
		role.reboundSpeedY_logic = 0;
		role.attackReboundTime = 200;
		role.initDirection();
		if (dir == 0) { 
			role.reboundSpeedX_logic = -5984;
			reboundSpeedX_logic = 2720;
		} else if (dir == 3) {
			role.reboundSpeedX_logic = 5984;
			reboundSpeedX_logic = -2720;
		} else if (dir == 1) {
			role.reboundSpeedY_logic = -5984;
			reboundSpeedY_logic = 2720;
		} else if (dir == 2) {
			role.reboundSpeedY_logic = 5984;
			reboundSpeedY_logic = -2720;
		}
	}

	/**
	 * Pushes the role 5440 units/ms for 200 ms, about 16.6 px. attackDir uses the dir codes.
	 */
	public void underAttack(int attackDir) {
		reboundSpeedX_logic = 0;
		reboundSpeedY_logic = 0;
		attackReboundTime = 200;
		initDirection();
		if (attackDir == 0) {
			reboundSpeedX_logic = -5440;
		} else if (attackDir == 3) {
			reboundSpeedX_logic = 5440;
		} else if (attackDir == 1) {
			reboundSpeedY_logic = -5440;
		} else if (attackDir == 2) {
			reboundSpeedY_logic = 5440;
		}
	}

	public boolean sufferInjuries(int value) {
		// Ignored, returning false, while dead or immune; otherwise returns true, fatal hits
		// included.
		if (isAlive() && !canntBeAttacked()) {

			if (value != 0) {
				// Scales damage by 192 to 255 over 256 and rounds to nearest. Example: value 10
				// with a draw of 0 gives 1920, rounded down to 1792 with 128 left, so 2048 and 8
				// damage; a draw of 63 gives 2550, up to 2560, so 10.
				int attackValue = value * ((EvilKing.getRandPlusInt() & 0x3F) + 192);

				int roundedDown = attackValue >> 8 << 8;
				if (attackValue - roundedDown >= 128) {
					attackValue = roundedDown + 256;
				}
				attackValue >>= 8;
				if (roleMode == 0) {
					if (EvilKing.equipInfo[EvilKing.armor_equipID] != 0) { 
						// Any armour takes off a quarter: 8 becomes 6.
						attackValue -= (attackValue >> 2);
					}
					if (EvilKing.isForcedDefeat()) {
						attackValue = allHealth;
					}
					underAttackInterval = 1500; 
				} else {
					// Image 6 counterattacks 3 times in 4, and others 6 in 16 when they are not
					// attacking and not fainted. The timer is set to 14/16 of attackInterval_monsters.
					if ((roleImgID == 6)
							&& ((EvilKing.getRandPlusInt() & 3) != 0)) {
						retaliateTime_monsters = (attackInterval_monsters * 14) >> 4;
						isUnderAttacking_CRMonsters = true;
					} else if ((state_monsters != 3) && (faintTime <= 0)
							&& (EvilKing.getRandPlusInt() & 0x0F) < 6) {
						retaliateTime_monsters = (attackInterval_monsters * 14) >> 4;
					}
					underAttackInterval = 750;
				}
				// At least 1 damage for a nonzero value; a value of 0 passes through, doing no
				// damage and leaving the immunity clock unset.
				if (attackValue == 0)
					attackValue = 1;
				value = attackValue;
			}

			curHealth -= value;
			damageValue = -value; 
			hpChangeTime = reduceBloodTime;
			if (!isAlive()) {
				// On death every wave slot gets Wave.state 2 and the hero faints for 2000 ms;
				// health is clamped to 0.
				for (int i = 0; i < waveNum_monsters; i++) {
					Wave.state[waveInfoArrayID_monsters[i]] = 2;
				}
				if (roleMode == 0) {
					faintTime = 2000;
					EvilKing.lassoStartX_logic = -1;
					EvilKing.lassoStartY_logic = -1;
				}
				attackActionFrameTime_monsters = 0;
				curHealth = 0;
				return true;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * curHealth is not capped here. EvilKing.curStepCount gets min(healValue, 6) * 300.
	 */
	public void heal_hero(int healValue) {
		EvilKing.curStepCount = healValue;
		if (healValue > 6) {		
			EvilKing.curStepCount = 6;
		}
		EvilKing.curStepCount *= 300;
		curHealth += healValue;
		damageValue = healValue;
		hpChangeTime = reduceBloodTime;
	}

	private void runInto_range(byte mapCell[], int mapWidth_cell,
			int mapHeight_cell) {
		// Sweeps the move from the last position in 2^n sub-steps, running runInto_position and
		// clipping the box against wall cells in the probe's row at each sub-step.
		int _mapCellNum = mapWidth_cell * mapHeight_cell;

		boolean hasOne_CollisionDetectionOnfX = false; 
		boolean hasOne_CollisionDetectionOnfY = false; 
		int collisionDetectionX_cell = 0;
		int collisionDetectionY_cell = 0;

		int collisionDetectionIndex_cell = -1; 

		int xVel = this.x_logic - lastX_logic;
		int yVel = this.y_logic - lastY_logic; 
		int zVel = this.z_logic - lastZ_logic;

		// 将本次位移拆成 2^moveCount 小步逐步检测
		int moveCount = EvilKing.getStepShift(xVel, yVel); 

		xVel >>= moveCount;
		yVel >>= moveCount;
		zVel >>= moveCount;

		int last_logic_t_x = lastX_logic;
		int last_logic_t_y = lastY_logic;

		// Moving in negative y starts the probe 371370 units further up; the same margin appears
		// where walls are met from below.
		if (yVel < 0)
			last_logic_t_y -= 371370;
		int x_logic_t = last_logic_t_x;
		int y_logic_t = last_logic_t_y;
		int z_logic_t = lastZ_logic;
		x_logic_t += xVel;
		y_logic_t += yVel;
		z_logic_t += zVel;

		// Each sub-step checks the cells from the box's left edge to its right edge in the probe's
		// row.
		for (int i = (1 << moveCount); i >= 1; i--) { 
			runInto_position(x_logic_t, y_logic_t, z_logic_t); 

			int x_miniCell_left_cell = getX_Cell(x_logic_t
					- rectifyWidth_logic);
			int x_miniCell_right_cell = getX_Cell(x_logic_t
					+ rectifyWidth_logic);
			int y_miniCell_cell = getY_Cell(y_logic_t);
			int y_miniCell_min = y_miniCell_cell * 1048576;
			int y_miniCell_max = y_miniCell_min + 1048576;
			int y_mapCell_index = y_miniCell_cell * mapWidth_cell;

			if ((y_mapCell_index >= 0) && (y_mapCell_index < _mapCellNum)) {
				for (int x_mapCell = x_miniCell_left_cell; x_mapCell <= x_miniCell_right_cell; x_mapCell++) {
					if ((x_mapCell < 0) || (x_mapCell >= mapWidth_cell))
						continue;
					int mapCellIndex = y_mapCell_index + x_mapCell;
					if (getMapPassInfo(mapCell[mapCellIndex]) == 1) {
						int x_mapCell_left = x_mapCell * 1048576; 
						int x_mapCell_right = x_mapCell_left + 1048576;

						// Box entering a wall cell sideways. If the cell above is open and the
						// probe is in the cell's top half, the role is lifted above the row; if
						// the cell below is open and the probe is near the bottom, it is put
						// below; else x is pushed out to the side it came from and an x hit is
						// recorded.
						if (((last_logic_t_x + rectifyWidth_logic <= x_mapCell_left)
								&& (x_logic_t + rectifyWidth_logic > x_mapCell_left))
								|| ((last_logic_t_x - rectifyWidth_logic >= x_mapCell_right)
										&& (x_logic_t - rectifyWidth_logic < x_mapCell_right))) {
							if ((y_mapCell_index >= mapWidth_cell)
									&& (getMapPassInfo(mapCell[mapCellIndex
											- mapWidth_cell]) != 1)
									&& (y_logic_t < y_miniCell_min + 524288)
									&& (y_logic_t >= y_miniCell_min)) {
								yVel = 0;
								y_logic = y_miniCell_min - 1;
							} else if ((y_mapCell_index < _mapCellNum
									- mapWidth_cell)
									&& (getMapPassInfo(mapCell[mapCellIndex
											+ mapWidth_cell]) != 1)
									&& (y_logic_t > (y_miniCell_max - 371370))) {
								yVel = 0;
								y_logic = y_miniCell_max + 1 + 371370;
							} else {

								if (last_logic_t_x + rectifyWidth_logic <= x_mapCell_left) { 
									x_logic = x_mapCell_left
											- ((rectifyWidth_logic) + 1);

								} else {
									x_logic = x_mapCell_right
											+ ((rectifyWidth_logic) + 1);
								}

								// Once one axis is recorded the other is not; a later hit on the
								// same axis overwrites the recorded cell.
								if (!hasOne_CollisionDetectionOnfY) {
									hasOne_CollisionDetectionOnfX = true;

									collisionDetectionY_cell = y_miniCell_cell;
									collisionDetectionX_cell = x_mapCell;
									collisionDetectionIndex_cell = mapCellIndex;
								}
								xVel = 0;
							}

						}
						int rightEdge_logic = (x_logic_t + rectifyWidth_logic);
						int leftEdge_logic = (x_logic_t - rectifyWidth_logic);
						// Probe crossing the row's top or bottom line. Near a corner with an open
						// neighbour the role slides past sideways; else y stops above the row, or
						// below it when coming from beneath, where enterMapCave checks for a cave.
						if (((last_logic_t_y <= y_miniCell_min) && (y_logic_t > y_miniCell_min))
								|| ((last_logic_t_y >= y_miniCell_max) && (y_logic_t < y_miniCell_max))) {
							if (x_mapCell > 0
									&& (getMapPassInfo(mapCell[mapCellIndex - 1]) != 1)
									&& (rightEdge_logic < (x_mapCell_left + 524288))
									&& (rightEdge_logic >= x_mapCell_left)) {
								xVel = 0;
								x_logic = (x_mapCell_left - ((rectifyWidth_logic) + 1));
							} else if ((x_mapCell < (mapWidth_cell - 1))
									&& (getMapPassInfo(mapCell[mapCellIndex + 1]) != 1)
									&& (leftEdge_logic > (x_mapCell_right - 524288))
									&& (leftEdge_logic <= x_mapCell_right)) {

								xVel = 0;
								x_logic = (x_mapCell_right + ((rectifyWidth_logic) + 1));
							} else {
								if (last_logic_t_y <= y_miniCell_min) { 
									y_logic = y_miniCell_min - 1;

								} else {
									y_logic = y_miniCell_max + 371371;
									enterMapCave(x_mapCell, y_miniCell_cell);
								}
								if (!hasOne_CollisionDetectionOnfX) {
									hasOne_CollisionDetectionOnfY = true;
									collisionDetectionY_cell = y_miniCell_cell;
									collisionDetectionX_cell = x_mapCell;
									collisionDetectionIndex_cell = mapCellIndex;
								}
								yVel = 0;
							}
						}
					} else {
						// In an open cell under a wall, sideways motion close to the top pushes
						// the role down out of the wall above and counts as a y hit.
						if (mapCellIndex >= mapWidth_cell
								&& (getMapPassInfo(mapCell[mapCellIndex
										- mapWidth_cell]) == 1)
								&& (xVel != 0)
								&& (y_logic_t - y_miniCell_min < 371370)) {
							if (!hasOne_CollisionDetectionOnfX) {
								hasOne_CollisionDetectionOnfY = true;
								collisionDetectionY_cell = y_miniCell_cell;
								collisionDetectionX_cell = x_mapCell;
								collisionDetectionIndex_cell = mapCellIndex;
							}
							yVel = 0;
							y_logic = y_miniCell_min + 371371;
						}
					}
				}

			}

			last_logic_t_x = x_logic_t;
			last_logic_t_y = y_logic_t;
			x_logic_t += xVel;
			y_logic_t += yVel;
			z_logic_t += zVel;
		}

		// In scene mode 1, outside knockback, a monster's first hit away from the map border gets
		// a detour: around an x hit to the nearest open row, around a y hit to the nearest open
		// column; other hits call runTo_monsters. In scene mode 0 any hit picks a new destination.
		if (roleMode == 1) {
			if (EvilKing.sceneMode == 1) {
				if ((attackReboundTime == 0)
						&& (hasOne_CollisionDetectionOnfY || hasOne_CollisionDetectionOnfX)) {
					if (!isReachDes_monsters
							&& (collisionDetectionX_cell != 0)
							&& (collisionDetectionX_cell != (mapWidth_cell - 1))
							&& (collisionDetectionY_cell > 2)
							&& (collisionDetectionY_cell != (mapHeight_cell - 1))) {
						if (hasOne_CollisionDetectionOnfX) {
							int y = getRectifyY_monsters(
									collisionDetectionIndex_cell,
									collisionDetectionY_cell, mapCell,
									mapWidth_cell);
							rectifyPos_monsters(x_logic, y);
						} else {
							int x = getRectifyX_monsters(
									collisionDetectionIndex_cell,
									collisionDetectionX_cell, mapCell);
							rectifyPos_monsters(x, y_logic);
						}
					} else {
						runTo_monsters();
					}
				}
			} else if (hasOne_CollisionDetectionOnfY || hasOne_CollisionDetectionOnfX) {
				findDestination_monsters();
			}
		}
	}

	private int getRectifyY_monsters(int index, int y_cell, byte[] mapCell,
			int mapWidth_cell) {
		// Counts rows down and up from the wall cell to the first non-wall cell; running off the
		// bottom counts as very far. The nearer side wins, ties going down, and the centre of that
		// row is returned.
		int disDown = 0;
		int disUp = 0;
		int startIndex = index;
		final int mapCellCount = EvilKing.mapCellHeight * mapWidth_cell;
		while (getMapPassInfo(mapCell[index]) == 1) {
			index += mapWidth_cell;
			if (index >= mapCellCount) {
				disDown = 1073741824;
				break;
			}
			disDown++;
		}
		index = startIndex;
		while (getMapPassInfo(mapCell[index]) == 1) {
			index -= mapWidth_cell;
			disUp++;
		}
		if (disDown <= disUp) {
			y_cell += disDown;
		} else {
			y_cell -= disUp;
		}
		return (y_cell * 1048576 + 524288);
	}

	private int getRectifyX_monsters(int index, int x_cell, byte[] mapCell) {
		// Walks right, then left, until roleSize_cell non-wall cells are counted (walls between
		// don't reset the count) and takes the shorter side, ties going right. Example with
		// roleSize_cell 1, a wall at cell 5 and open cells 4 and 6: both sides count 2, so x_cell
		// becomes 7 and the result is 7 * 1048576 + rectifyWidth_logic.
		int rectifyX_logic = 0;
		int disRight = 0;
		int startIndex = index;

		int count = 0;
		while (count < roleSize_cell) {
			if (getMapPassInfo(mapCell[index]) == 0)
				count++;
			index++;
			disRight++;
		}
		index = startIndex;
		count = 0;
		int disLeft = 0;
		while (count < roleSize_cell) {
			if (getMapPassInfo(mapCell[index]) == 0)
				count++;
			index--;
			disLeft++;
		}
		if (disRight <= disLeft) {
			x_cell += disRight;
			rectifyX_logic = x_cell * 1048576 + rectifyWidth_logic;
		} else {
			x_cell -= (--disLeft);
			rectifyX_logic = x_cell * 1048576 - rectifyWidth_logic;
		}
		return rectifyX_logic;
	}

	// 进入地图洞穴
	private void enterMapCave(int x_cell, int y_cell) {
		// Cave records are 6 bytes: cell x, cell y, map, next cave id at 4 and mission limit at 5.
		// A matching cave is entered while missionID is below the limit and the next id is below
		// 2; at or past the limit only the message flag is set.
		int caveDataLen = EvilKing.mapCaveNum * 6;
		byte mapCaveInfo[] = EvilKing.mapCaveInfo;
		for (int i = 0; i < caveDataLen; i += 6) {
			if ((x_cell == mapCaveInfo[i + 0])
					&& (y_cell == mapCaveInfo[i + 1])) {
				cavePointNextMapCaveID = mapCaveInfo[i + 4];
				byte caveMissionID = mapCaveInfo[i + 5];
				if (EvilKing.missionID < caveMissionID) { 
					if (cavePointNextMapCaveID < 2) {
						isEnterCave = true;
						cavePointMapID = mapCaveInfo[i + 2];
						break;
					}
				} else {
					isShowCanntEnterCaveMsg = true;
				}
			}
		}
	}

	// 判断是否有所移动
	private boolean isMoved() {
		// Compares with the snapshot taken at the start of updatePhysics, so it stays true for the
		// rest of that pass.
		if ((x_logic != lastX_logic) || (y_logic != lastY_logic)
				|| (z_logic != lastZ_logic)) {
			return true;
		} else {
			return false;
		}
	}

	private void rectifyPos_hero(Role npc) {
		// Puts the hero just outside the NPC box on the side it came from: dir 0 to its right, dir
		// 3 to its left, dir 1 742740 units below its feet, else above its box.
		if (dir == 0) { 
			x_logic = (npc.x_logic + npc.rectifyWidth_logic)
					+ rectifyWidth_logic;
		} else if (dir == 3) {
			x_logic = (npc.x_logic - npc.rectifyWidth_logic)
					- rectifyWidth_logic;
		} else if (dir == 1) {
			y_logic = npc.y_logic + 742740;
		} else {
			y_logic = npc.y_logic - (npc.rectifyHeight_logic << 1);
		}
	}

	// 询问主角遇到的NPC
	private void inquiryNPC_hero(int x, int y) {
		// Checks NPCs other than images 8 and 9 not yet met. The dialogue data begins with a count
		// n, and the mission window is read at 1 + 3n and the byte after; within it, x overlap and
		// a y between the NPC's box top and 371370 below its feet push the hero out and mark the
		// NPC.
		int mapNPCNum = EvilKing.mapNPCNum;
		int rectifyWidth_logic = this.rectifyWidth_logic;
		for (int i = 0; i < mapNPCNum; i++) {
			final Role npc = EvilKing.NPCObjectPools[i];

			if ((!npc.hasInteracted) && (npc.roleImgID != 9)
					&& (npc.roleImgID != 8)) {
				byte npcDlgInfo[] = EvilKing.NPCDlgInfo[i];
				byte npcDlgNum = npcDlgInfo[0];
				byte min = npcDlgInfo[1 + (npcDlgNum * 3 + 0)];
				byte max = npcDlgInfo[1 + (npcDlgNum * 3 + 1)];
				if ((EvilKing.missionID >= min) && (EvilKing.missionID < max)
						&& (x - rectifyWidth_logic < npc.x_logic
								+ npc.rectifyWidth_logic)
						&& (x + rectifyWidth_logic > npc.x_logic
								- npc.rectifyWidth_logic)
						&& (y > npc.y_logic - (npc.rectifyHeight_logic << 1))
						&& (y < npc.y_logic + 371370)) { 
					rectifyPos_hero(npc);
					npc.hasInteracted = true;
				}
			}
		}
	}

	// 检测怪物进攻时与hero之间是否存在有障碍物
	private boolean isNothingBarrier_monsters(int x, int y) {
		// Samples 2^n points from the given point to the hero's feet; any cell whose pass info
		// isn't 0 blocks the attack.
		final Role hero = EvilKing.hero;
		int xDis = hero.x_logic - x;
		int yDis = hero.y_logic - y; 
		byte mapCell[] = EvilKing.mapCellData;
		int mapCellWidth = EvilKing.mapCellWidth;
		int count = EvilKing.getStepShift(xDis, yDis);
		xDis >>= count;
		yDis >>= count;
		int x_logic = x + xDis;
		int y_logic = y + yDis;
		for (int i = 1 << count; i >= 1; i--) {
			int xCell = getX_Cell(x_logic);
			int yCell = getY_Cell(y_logic);
			int index = xCell + yCell * mapCellWidth;
			if (getMapPassInfo(mapCell[index]) != 0) {
				return false;
			}
			x_logic += xDis;
			y_logic += yDis;
		}
		return true;
	}

	private void resetStrike() {
		// Arms a stomp at the current feet, 3 px up; specialTimer 900 lasts 180 ms at 5 per ms.
		specialTimer = 900;
		strikeX = x_pixel;
		strikeY = y_pixel - 3;
	}

}
