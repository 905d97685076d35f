/*
 * Runs the game loop on its own thread and routes each frame, key and command either to the
 * current GUI object or, before the game proper starts, to a built-in startup sequence that loads
 * resources, shows a splash, can show language and sound choices, then a logo. run measures frame
 * time as an 8-frame average, picks the GUI from DataStore's GUI ID, calls initGUI when it
 * changes, then switchGUI and engine, and repaints synchronously. The canvas calls back into draw
 * and the key methods, and draw acts only while repaint is running. The lifecycle methods stop the
 * loop by setting flags and joining the thread, while GUI ID 4 ends it from inside. Subclasses
 * supply the game itself, which becomes the GUI for ID 1, and the logo, cover and splash screens.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMIDlet extends MIDlet implements Runnable,
    CommandListener,
    GUIInterface {
  /**
   * Startup step that loads the logo and splash resources; screenID_sysConfig returns to it when
   * startup ends.
   */
  private static final int sysConfig_screenID_loadRes = -1;
  /**
   * Milliseconds since the last resetSysClock, summed from uncapped frame times.
   */
  private int sysCount;
  private long lastSysTime;
  private int timePiecesCount;
  /**
   * Ring of the last 8 frame times, each capped at 500 ms; timePiecesCount is the next slot to
   * overwrite.
   */
  private int[] timePieces;
  /**
   * Holds the sum of the 8 ring entries, not their mean; getSysInterval divides by 8.
   */
  private int avgSysInterval;
  /**
   * Low 3 bits dropped by the last divide by 8, added back on the next frame.
   */
  private int sysIntervalRest;
  /**
   * Stays null for as long as the startup sequence runs, since getGUIHandle returns null then.
   */
  private GUIInterface curGUIHandle;
  protected CanvasInterface canvasInterface;
  protected SoundInterface soundInterface;
  protected MenuGUI menuGUIHandle;
  private boolean isDestroyedApp;
  private boolean isStartedApp;
  /**
   * Set only by destroyApp, so run can tell a platform shutdown from an exit through GUI ID 4.
   */
  private boolean isDestroyCalled;
  private boolean isPausedApp;
  private boolean isDestroyedGame;
  private boolean forceRedraw;
  /**
   * True only inside repaint; draw does nothing at any other time.
   */
  private boolean isPainting;
  /**
   * True from startApp until the startup sequence ends; while set, run drives engine_sysConfig
   * instead of a GUI.
   */
  private boolean isSysConfig;
  /**
   * Current startup step: -1 loads resources and moves to 4, and 4 goes on to 2 and 2 to 3, as the
   * engine_sysConfig cases show.
   */
  public int screenID_sysConfig;
  /**
   * Command handed from the key handlers to engine_sysConfig, which reads it on a later frame;
   * only the latest one is kept.
   */
  private Command pendingCommand;
  private boolean isSoundScreenInitialized;
  private Command leftSoftCmd;
  private Command rightSoftCmd;
  private int curLanguageID;
  private int languageNum;
  String[] languageNames;
  private boolean isLanguageScreenInitialized;
  private Thread gameThread;
  /**
   * Screen size used for layout, fixed in the constructor and also read by GameCanvas.
   */
  public static int sWidth;
  public static int sHeight;
  private static GameMIDlet gameMIDletHandle;

  /**
   * While true, each loop pass sleeps 150 ms; the splash step sets it.
   */
  boolean threadSleep = false;

  /**
   * GameMIDlet constructor. Constructor is responsible for initialization of
   * all resources needed in entire game.
   */
  public GameMIDlet() {
    //initialization
    sysCount = -1;
    lastSysTime = -1;
    timePiecesCount = -1;
    timePieces = null;
    avgSysInterval = -1;
    curGUIHandle = null;
    canvasInterface = null;
    soundInterface = null;
    menuGUIHandle = null;

    isDestroyedApp = false;
    isStartedApp = false;
    isDestroyCalled = false;
    isPausedApp = false;
    isDestroyedGame = false;
    forceRedraw = false;
    isPainting = false;
    isSysConfig = false;
    screenID_sysConfig = sysConfig_screenID_loadRes;
    pendingCommand = null;
    isSoundScreenInitialized = false;
    leftSoftCmd = null;
    rightSoftCmd = null;
    languageNames = null;
    isLanguageScreenInitialized = false;
    gameThread = null;

    // The static handle is overwritten by every construction, so it points to the latest instance.
    gameMIDletHandle = this; //only one instance of this class

    try {
      // The ring must exist before resetSysClock fills it.
      timePieces = new int[8];
      resetSysClock();

      canvasInterface = GameFactory.newCanvas();
      sWidth = 176;
      sHeight = 208;
      soundInterface = GameFactory.newSound();
      DataStore.setItemState(10, 1);
      menuGUIHandle = new MenuGUI(canvasInterface);

      DataStore.loadSettings();

      ResourceLoader.initialize();
      if (ResourceLoader.getLanguageStr().length == 1) {
        //if only one language is included, don't select language anymore
        DataStore.setItemState(12, 1);
      }

      DrawTools.init(menuGUIHandle.getColor());

      try {
        DataStore.setItemState(13, 1);
        DataStore.setItemState(14, 1);
      }
      catch (Exception e) {}

    }
    catch (Throwable e) {
      System.out.println("GameMIDlet construction error!");
    }
  }

  /**
   *
   * @return GameMIDlet
   */
  public static GameMIDlet getGameMIDletHandle() {
    return gameMIDletHandle;
  }

  private void destroyGame() {
    // destroy and the stream close run at most once, whether reached from destroyApp or from run.
    if (isDestroyedGame) {
      return;
    }

    destroy();
    ResourceLoader.closeDataInputStream();

    isDestroyedGame = true;
  }

  protected void startApp() {
    try {
      // A later startApp does not restart the thread; it only feeds the elapsed time into the
      // frame clock, capped at 500 ms in the average, and resuming is left to showNotify.
      if (isStartedApp) {
        getSysInterval();

        return;
      }

      // Set before the thread starts so that its first passes run the startup sequence.
      isSysConfig = true;
      DataStore.setItemState(11, 1);
      canvasInterface.getMIDletHandle(this);
      canvasInterface.showCanvas(true); //show canvas and set as current screen

      if (gameThread == null) {
        gameThread = new Thread(this);
        gameThread.start();
      }
      isStartedApp = true;
    }
    catch (Throwable e) {}
  }

  protected void pauseApp() {
    try {
      // The loop checks this flag on each pass, so join returns once the current frame is done.
      isPausedApp = true;
      soundInterface.stopSound();

      //join the game thread, then we can keep consistence of game data
      if (gameThread != null) {
        try {
          gameThread.join();
          gameThread = null;
        }
        catch (InterruptedException ex) {}
      }
    }
    catch (Throwable e) {}
  }

  protected void returnFromMIDletBreak() {
    try {
      DataStore.isDrawToolsDirty = true;
      // Without this, the whole pause would count as one frame's delta.
      lastSysTime = System.currentTimeMillis(); //reset delta time

      // Cleared before the thread starts, since run exits at once while it is set.
      isPausedApp = false;
      if (gameThread == null) {
        gameThread = new Thread(this);
        gameThread.start();
      }

      if (screenID_sysConfig != sysConfig_screenID_loadRes) {
        DrawTools.scrollDialog(0);
      }
    }
    catch (Throwable e) {}
  }

  protected void destroyApp(boolean unconditional) {
    try {
      // Set first so that run, on seeing isDestroyedApp, does not also call notifyDestroyed; the
      // unconditional argument is not read.
      isDestroyCalled = true;

      isDestroyedApp = true;
      soundInterface.stopSound();

      //join the game thread, then we can safely destroy game
      if (gameThread != null) {
        try {
          gameThread.join();
          gameThread = null;
        }
        catch (InterruptedException ex) {}
      }

      destroyGame();
    }
    catch (Throwable e) {
    }
  }

  public void run() {
    try {
      while (!isDestroyedApp && !isPausedApp) {
        // Taken before any GUI change; if a new GUI resets the clock, its first engine call gets
        // this interval with sysCount 0.
        int sysInterval = getSysInterval();
        GUIInterface lastGUIHandle = curGUIHandle;
        curGUIHandle = getGUIHandle();

        if (curGUIHandle != null) {
          // A GUI ID set outside switchGUI, as at the end of startup, also gives a new GUI.
          if (curGUIHandle != lastGUIHandle) {
            curGUIHandle.initGUI();
            resetSysClock();
          }
          // switchGUI may change the GUI ID, so the handle is fetched again and a new GUI gets
          // initGUI before it runs engine on the same pass.
          curGUIHandle.switchGUI();

          GUIInterface newCurGUIHandle = getGUIHandle();
          if (curGUIHandle != newCurGUIHandle) {
            // For ID 4, getGUIHandle has already set isDestroyedApp and returned null, so the
            // check below skips engine on the null handle.
            if (newCurGUIHandle != null) {
              newCurGUIHandle.initGUI();
              resetSysClock();
            }
            curGUIHandle = newCurGUIHandle;
          }
          else if (curGUIHandle == menuGUIHandle) {
            // Called on each pass while the menu stays current.
            setSoundState();
          }

          if (!isDestroyedApp && !isPausedApp) {
            try {
              // An exception from engine is printed and the loop goes on; the frame is still
              // repainted.
              curGUIHandle.engine(sysInterval, sysCount);
            }
            catch (Exception e) {
              System.out.println(e);
            }
            repaint();
          }
        }
        else if (isSysConfig) {
          // The startup step returns whether this frame needs drawing.
          boolean repaintflag = engine_sysConfig(sysInterval, sysCount);
          if (!isDestroyedApp && !isPausedApp && repaintflag) {
            repaint();
          }
        }

        if (threadSleep) {
          try {
            Thread.sleep(150);
          }
          catch (InterruptedException ex) {}
        }

        Thread.yield();
      }

      // Only an exit through GUI ID 4 reaches here without destroyApp, so the MIDlet releases the
      // game and reports its own destruction. This thread ends here, so no one may wait for it.
      if (isDestroyedApp && !isDestroyCalled) {
        destroyGame();
        gameThread = null;
        notifyDestroyed();
      }
    }
    catch (Throwable e) {
    }
  }

  //forced repaint
  public void repaint() {
    isPainting = true;
    Canvas canvas = (Canvas) this.canvasInterface;
    canvas.repaint();
    canvas.serviceRepaints();
    isPainting = false;
  }

  public void draw(Graphics g) {
    if (!isPainting) {
      return;
    }

    if (curGUIHandle != null) { //game is ready to run
      // A GUI other than the game itself gets the cover once per layout change, then the flags are
      // reset so DrawTools redraws.
      if (curGUIHandle != this && DataStore.isLayoutChanged) {
        //draw cover before gui switches
        drawCover(g);
        DataStore.isLayoutChanged = false;
        DataStore.isDrawToolsDirty = true;
      }
      curGUIHandle.draw(g, forceRedraw);
    }
    else if (isSysConfig) { //game is loading
      draw_sysConfig(g);
    }
  }

  /**
   * Keys go to the current GUI with the canvas's game action; during startup they go to the
   * startup handler.
   */
  public void keyPressed(int keyCode) {
    if (curGUIHandle != null) {
      curGUIHandle.keyPressed(keyCode, canvasInterface.getGameAction(keyCode));
    }
    else if (isSysConfig) {
      keyPressed_sysConfig(keyCode, canvasInterface.getGameAction(keyCode));
    }
  }

  public void keyRepeated(int keyCode) {
    if (curGUIHandle != null) {
      // Repeats reach only a running GUI and are dropped during startup.
      curGUIHandle.keyRepeated(keyCode, canvasInterface.getGameAction(keyCode));
    }
    else if (!isSysConfig) {
    }
  }

  public void keyReleased(int keyCode) {
    if (curGUIHandle != null) {
      // Releases, too, reach only a running GUI.
      curGUIHandle.keyReleased(keyCode, canvasInterface.getGameAction(keyCode));
    }
    else if (!isSysConfig) {
    }
  }

  public void commandAction(Command cmd, Displayable disp) {
    if (curGUIHandle != null) {
      curGUIHandle.commandAction(cmd);
    }
    else if (isSysConfig) {
      // Stored for engine_sysConfig to read on its next pass rather than acted on here on the
      // canvas's thread.
      pendingCommand = cmd;
    }
  }

  /**
   * Called once, through destroyGame.
   */
  protected abstract void destroy();

  protected abstract void loadLogoRes(); //call at the beginning of game

  /**
   * Returning false ends the startup sequence and selects GUI ID 0.
   */
  protected abstract boolean engine_logo(int sysInterval, int sysCount);

  protected abstract void drawLogo(Graphics g);

  /**
   * Drawn by draw before a GUI other than the game itself when DataStore reports a layout change.
   */
  protected abstract void drawCover(Graphics g);

  protected abstract void setSoundState();

  /**
   * These GUIInterface methods run when GUI ID 1 makes the MIDlet itself the current GUI.
   */
  public abstract void engine(int sysInterval, int sysCount);

  public abstract void keyPressed(int keyCode, int gameAction);

  public abstract void keyReleased(int keyCode, int gameAction);

  public abstract void keyRepeated(int keyCode, int gameAction);

  public abstract void draw(Graphics g, boolean ignoreThis);

  public abstract void commandAction(Command cmd);

  public abstract void switchGUI();

  public abstract void initGUI();

  //system configuration

  private void loadLogo() {
    loadLogoRes();
  }

  private void keyPressed_sysConfig(int keyCode, int gameAction) {
    // Step 1 moves the selection with 8/2 or down/up and queues the left command on 5 or fire;
    // step 2 takes commands only through commandAction, step 3 forwards keys to the game's
    // keyPressed and step 4 to the splash handler.
    switch (screenID_sysConfig) {
      case 1: //select language................................................
        if ( (keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) { //down
          // The selection stays in 0..languageNum-1; with 3 languages and index 2 selected, down
          // does nothing.
          if (curLanguageID < languageNum - 1) {
            DataStore.curScreenCmdID++;
            DrawTools.scrollDialog(1);
            curLanguageID++;

            // The left soft key always shows the selected language, so it is rebuilt on each move.
            canvasInterface.destroyCommand(leftSoftCmd);
            leftSoftCmd = new Command(languageNames[curLanguageID],
                                      Command.OK, 1);
            canvasInterface.createCommand(leftSoftCmd, null);
          }
        }
        else if ( (keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) { //up
          if (curLanguageID > 0) {
            DataStore.curScreenCmdID--;
            DrawTools.scrollDialog( -1);
            curLanguageID--;

            canvasInterface.destroyCommand(leftSoftCmd);
            leftSoftCmd = new Command(languageNames[curLanguageID],
                                      Command.OK, 1);
            canvasInterface.createCommand(leftSoftCmd, null);
          }
        }
        else if ( (keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) { //OK
          pendingCommand = leftSoftCmd;
        }
        break;
      case 2: //sound switch............................................................
        break;
      case 3: //logo......................................................................
        keyPressed(keyCode, gameAction);
        break;
      case 4: //logo1......................................................................
        keyPressed_Splogo(keyCode, gameAction);
        break;
    }
  }

//engine of this gui
  private boolean engine_sysConfig(int sysInterval, int sysCount) {
    boolean draw = true;

    switch (screenID_sysConfig) {
      // Loads both resource sets, moves to step 4 and recurses once so the splash runs in the same
      // frame.
      case sysConfig_screenID_loadRes: //loading resources....................................
        loadLogo();
        loadSplash();
        screenID_sysConfig = 4;

        draw = engine_sysConfig(sysInterval, sysCount);

        break;
      case 1: //select language................................................
        // Without language selection the step goes to sound; draw stays true for this pass.
        if (!DataStore.isSelectLanguage) {
          screenID_sysConfig = 2;
          break;
        }

        if (!isLanguageScreenInitialized) { //prepare languageID
          String[] languageStr = ResourceLoader.getLanguageStr();
          languageNum = languageStr.length;
          languageNames = new String[languageNum];
          for (int i = 0; i < languageNum; i++) {
            // Entry i is string 3 read after getStrPosID(i).
            ResourceLoader.getStrPosID(i);
            languageNames[i] = ResourceLoader.getString(3);
          }

          curLanguageID = ResourceLoader.getSupportLanguageCode();
          // -1 from getSupportLanguageCode falls back to the first language.
          if (curLanguageID == -1) {
            curLanguageID = 0;
          }

          leftSoftCmd = new Command(languageNames[curLanguageID], Command.OK,
                                    1);
          canvasInterface.createCommand(leftSoftCmd, null);

          DrawTools.showMenu(languageStr.length, null, -1, 1, 0, 0, sWidth, sHeight);
          for (int i = 0; i < languageStr.length; i++) {
            DrawTools.addItem(i, null, languageStr[i], 0);
          }

          DataStore.curScreenCmdID = curLanguageID;
          isLanguageScreenInitialized = true;
        }
        else { //waiting for commands from user

          if (pendingCommand == null) {
            break;
          }

          // Only the left command is accepted; getStrPosID fixes the chosen language for later
          // string lookups, and any other command is discarded below.
          if (pendingCommand == leftSoftCmd) {
            ResourceLoader.getStrPosID(curLanguageID);
            DrawTools.clear(); //free the draw tool
            canvasInterface.destroyCommand(leftSoftCmd);
            leftSoftCmd = null;

            screenID_sysConfig = 2;
          }

          pendingCommand = null;
        }
        break;
      case 2: //sound switch................................................
        if (!isSoundScreenInitialized) { //init
          // OK puts this in the left slot and CANCEL puts the next one in the right slot, by
          // createCommand's type rules.
          leftSoftCmd = new Command(ResourceLoader.getString(6),
                                    Command.OK, 1);
          rightSoftCmd = new Command(ResourceLoader.getString(7),
                                     Command.CANCEL, 1);
          canvasInterface.createCommand(leftSoftCmd, null);
          canvasInterface.createCommand(rightSoftCmd, null);

          DrawTools.showSysDialog(ResourceLoader.getImage(0, false), -1, 1, 0, 0, sWidth, sHeight);

          //draw text
          DrawTools.showMessage(ResourceLoader.getString(8));

          DataStore.isDrawToolsDirty = true;
          isSoundScreenInitialized = true;
        }
        else { //waiting for command

          if (pendingCommand == null) {
            break;
          }

          // Left stores 0 at value 9 and right stores 1, and the sound interface is switched to
          // match.
          if (pendingCommand == leftSoftCmd) { //YES: sound on
            DataStore.setValue(9, 0);
            if (soundInterface != null) {
              soundInterface.setSoundState(true);
            }
          }
          else if (pendingCommand == rightSoftCmd) { //NO: sound off
            DataStore.setValue(9, 1);
            if (soundInterface != null) {
              soundInterface.setSoundState(false);
            }
          }
          DrawTools.clear(); //free the draw tool
          canvasInterface.destroyCommand(leftSoftCmd);
          canvasInterface.destroyCommand(rightSoftCmd);
          leftSoftCmd = null;
          rightSoftCmd = null;

          screenID_sysConfig = 3; //turn to logo
          DataStore.isSelectLanguage = false;
        }
        break;
      case 3: //logo................................................................
        // Startup ends when the logo engine returns false: no draw this pass, and GUI ID 0 makes
        // the next pass pick the menu and call its initGUI.
        if (!engine_logo(sysInterval, sysCount)) {
          screenID_sysConfig = sysConfig_screenID_loadRes;
          isSysConfig = false;
          draw = false;

          DataStore.setGUIID(0);
        }
        break;
      case 4: //logo1................................................................
        // With the 150 ms sleep per pass, 40 passes take about 6 s before the splash gives way to
        // the sound step.
        threadSleep = true; //程序休眠
        EvilKing.logoTime++;
        if (EvilKing.logoTime >= 40) {
          EvilKing.logoTime = 0;
          freeSplash();
          threadSleep = false;
          screenID_sysConfig = 2;
        }
        // A false return ends startup at once, skipping the sound and logo steps, and runs the
        // subclass cleanup.
        if (!engine_Splogo(sysInterval, 15000)) {
          System.out.println("=========");
          freeSplash();
          threadSleep = false;
          exitSysConfig();
          screenID_sysConfig = sysConfig_screenID_loadRes;
          isSysConfig = false;
          draw = false;

          DataStore.setGUIID(0);
        }
        break;
    }

    return draw;
  }

  private void exitSysConfig() {
    cleanupSysConfig();
  }

  private void draw_sysConfig(Graphics g) {
    switch (screenID_sysConfig) {
      case 1: //select language................................................
        // Marking both flags each frame makes DrawTools redraw the full list.
        DataStore.isLayoutChanged = true;
        DataStore.isDrawToolsDirty = true;
        DrawTools.draw(g);
        break;
      case 2: //sound switch................................................
        DrawTools.draw(g);
        break;
      case 3: //logo................................................................
        drawLogo(g);
        break;
      case 4: //logo1................................................................
        drawSpLogo(g);
        break;
    }

  }

  /**
   * Each ring slot starts at 40 ms, sum 320, so the first averages read 40 instead of rising from
   * zero; sysIntervalRest is kept.
   */
  protected void resetSysClock() {
    sysCount = 0;
    lastSysTime = System.currentTimeMillis();

    timePiecesCount = 0;
    for (int i = 0; i < 8; i++) {
      timePieces[i] = 40;
    }
    avgSysInterval = 40 * 8;
  }

  /**
   * Average of the last 8 frame times, each capped at 500 ms, while sysCount gets the uncapped
   * time. For example, with the sum at 320 and a 900 ms frame: 320 − 40 + 500 = 780, which returns
   * 780 >> 3 = 97. What the shift drops (4 ms here) is carried over to the next frame, so no frame
   * time is lost when frames take less than 8 ms.
   */
  private int getSysInterval() {
    long curTime = System.currentTimeMillis();
    int delta = (int) (curTime - lastSysTime);
    sysCount += delta;
    lastSysTime = curTime;

    if (delta > 500) {
      delta = 500;
    }

    avgSysInterval -= timePieces[timePiecesCount];
    avgSysInterval += delta;
    timePieces[timePiecesCount] = delta;
    timePiecesCount++;
    // Wraps the index from 7 back to 0.
    timePiecesCount &= 7;

    int sum = avgSysInterval + sysIntervalRest;
    sysIntervalRest = sum & 7;
    return sum >> 3;
  }

  private GUIInterface getGUIHandle() {
    // While startup runs there is no GUI, which sends run to engine_sysConfig.
    if (isSysConfig) {
      return null;
    }

    GUIInterface gui;
    switch (DataStore.getGUIID()) {
      case 0:
        gui = menuGUIHandle;
        break;
      case 1:
        gui = this;
        break;
      case 2:
        // IDs 2, 3 and unknown values keep the current GUI, which may be null.
        gui = curGUIHandle;
        break;
      case 3:
        gui = curGUIHandle;
        break;
      case 4:
        // ID 4 stops the loop: run ends its pass and, unless destroyApp is running, destroys the
        // game itself.
        isDestroyedApp = true;
        gui = null;
        break;
      default:
        gui = curGUIHandle;
        break;
    }

    return gui;
  }

  /**
   * Called once in the loading step through loadSplash.
   */
  protected abstract void loadSpLogo();

  /**
   * Called only when the splash engine returns false.
   */
  protected abstract void cleanupSysConfig();

  /**
   * Called when the splash step ends, after 40 passes or when its engine returns false.
   */
  protected abstract void freeSpLogo();

  protected abstract boolean engine_Splogo(int sysInterval, int sysCount);

  protected abstract void drawSpLogo(Graphics g);

  /**
   * Receives the keys pressed during the splash step.
   */
  public abstract void keyPressed_Splogo(int keyCode, int gameAction);

  private void loadSplash() {
    loadSpLogo(); //启动logo
  }

  private void freeSplash() {
    freeSpLogo();
  }

}
