/*
 * Full-screen canvas that passes painting, key and visibility events on to the GameMIDlet and
 * draws up to two soft-key commands itself along the bottom edge. Key codes -6 and -7 are turned
 * into commandAction calls for the stored left or right command, and all other keys reach the
 * MIDlet's key handlers. createCommand sorts each command into the left or right slot by its type
 * and stores an optional image and a vertical position, which drawCommand uses after the MIDlet
 * has drawn the frame. showCanvas sets one-shot flags so the next show or hide that the game
 * causes itself does not resume or pause it. getMIDletHandle must be called before events arrive,
 * since the handlers use gameMIDlet and their catch blocks drop the event on failure.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends javax.microedition.lcdui.Canvas
    implements CanvasInterface {
  /**
   * One-shot flag set by showCanvas(true); the next showNotify clears it instead of calling
   * returnFromMIDletBreak.
   */
  private boolean ignoreNextShow;
  /**
   * One-shot flag set by showCanvas(false); the next hideNotify clears it instead of pausing the
   * MIDlet.
   */
  private boolean ignoreNextHide;
  private Command cmdLeft;
  private Command cmdRight;
  /**
   * When non-null, drawCommand draws this image in place of the left label.
   */
  private javax.microedition.lcdui.Image cmdLeftImage;
  private javax.microedition.lcdui.Image cmdRightImage;
  private int fontColor;
  private Font cmdFont;
  /**
   * Top of the left item in pixels, set by createCommand; destroyCommand leaves it unchanged.
   */
  private int cmdLeftLocY;
  private int cmdRightLocY;
  /**
   * Handle of the MIDlet, which holds all resources of game.
   */
  protected GameMIDlet gameMIDlet;

  /**
   * Canvas constructor. Initializes command objects and the font used for the
   * command labels.
   */
  public GameCanvas() {
    super();
    // Full-screen mode lets this canvas draw its own soft-key bar in the bottom rows.
    setFullScreenMode(true);

    //initialization
    gameMIDlet = null;
    ignoreNextShow = false;
    ignoreNextHide = false;
    cmdLeft = null;
    cmdRight = null;
    cmdLeftImage = null;
    cmdRightImage = null;

    //set the color of command word
    setFontColor( -1);

    //load font of command word
    cmdFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                           Font.SIZE_SMALL);
  }

  /**
   * Stores the MIDlet that is updated and that draws the run time graphics
   * context.
   * @param midlet holds all resources of game
   */
  public void getMIDletHandle(GameMIDlet midlet) {
    gameMIDlet = midlet;
  }

  /**
   * Called when screen is refreshed. We refresh screen manually
   * @param g Graphics context
   */
  public void paint(javax.microedition.lcdui.Graphics g) {
    // The MIDlet draws first so the commands land on top; any Throwable is swallowed and the frame
    // is dropped.
    try {
      gameMIDlet.draw(g);
      drawCommand(g);
    }
    catch (Throwable e) {
    }
  }

  protected void keyPressed(int keyCode) {
    try {
      // A soft key fires the command in its slot and never reaches the MIDlet's key handlers; with
      // an empty slot the press is dropped.
      if (keyCode == -6) //soft left
      {
        if (cmdLeft != null) {
          gameMIDlet.commandAction(cmdLeft, this);
        }
      }
      else if (keyCode == -7) //soft right
      {
        if (cmdRight != null) {
          gameMIDlet.commandAction(cmdRight, this);
        }
      }
      else {
        gameMIDlet.keyPressed(keyCode);
      }
    }
    catch (Throwable e) {
    }
  }

  protected void keyRepeated(int keyCode) {
    try {
      // Soft-key repeats are ignored, so holding a soft key fires its command only once.
      if (keyCode == -6 || keyCode == -7) {
        return;
      }
      gameMIDlet.keyRepeated(keyCode);
    }
    catch (Throwable e) {
    }
  }

  protected void keyReleased(int keyCode) {
    try {
      // Soft-key releases are not passed on either, matching keyPressed, which never forwards the
      // press.
      if (keyCode == -6 || keyCode == -7) {
        return;
      }
      gameMIDlet.keyReleased(keyCode);
    }
    catch (Throwable e) {
    }
  }

  protected void hideNotify() {
    try {
      // pauseApp joins the game thread, so this call returns only after the loop has ended.
      if (ignoreNextHide) {
        ignoreNextHide = false;
        return;
      }

      gameMIDlet.pauseApp();
    }
    catch (Throwable e) {}
  }

  protected void showNotify() {
    try {
      // Without this flag, the show caused by startApp's own showCanvas(true) would also run the
      // resume path.
      if (ignoreNextShow) {
        ignoreNextShow = false;
        return;
      }

      gameMIDlet.returnFromMIDletBreak();
    }
    catch (Throwable e) {}
  }

  public void showCanvas(boolean show) {
    if (show) {
      // The flag is set before setCurrent so that the showNotify it may trigger is already
      // covered.
      ignoreNextShow = true;
      Display.getDisplay(gameMIDlet).setCurrent(this);
    }
    else {
      ignoreNextHide = true;
    }
  }

  public void createCommand(Command cmd, javax.microedition.lcdui.Image image) {
    // The bar is the bottom 20 pixels and the item is centred in it; with sHeight 208 and a
    // 12-pixel font, locY = 188 + (8 >> 1) = 192.
    int locY = GameMIDlet.sHeight - 20;
    if (image == null) {
      locY += (20 - cmdFont.getHeight()) >> 1;
    }
    else {
      locY += (20 - image.getHeight()) >> 1;
    }

    // Any command already in the chosen slot is replaced; types not listed are ignored.
    switch (cmd.getCommandType()) {
      case Command.SCREEN:
      case Command.OK:
      case Command.HELP:
      case Command.ITEM:
        cmdLeft = cmd;
        cmdLeftImage = image;
        cmdLeftLocY = locY;
        break;
      case Command.BACK:
      case Command.CANCEL:
      case Command.STOP:
      case Command.EXIT:
        cmdRight = cmd;
        cmdRightImage = image;
        cmdRightLocY = locY;
        break;
    }
  }

  public void destroyCommand(Command cmd) {
    // The slot is cleared by the command's type, not by identity, so any command of the same group
    // empties it.
    switch (cmd.getCommandType()) {
      case Command.SCREEN:
      case Command.OK:
      case Command.HELP:
      case Command.ITEM:
        cmdLeft = null;
        cmdLeftImage = null;
        break;
      case Command.BACK:
      case Command.CANCEL:
      case Command.STOP:
      case Command.EXIT:
        cmdRight = null;
        cmdRightImage = null;
        break;
    }
  }

  public void setFontColor(int color) {
    fontColor = color;
  }

  private void drawCommand(javax.microedition.lcdui.Graphics g) {
    // The clip starts one pixel above the higher item; while one Y is still 0 the top is -1 and
    // the clip covers the whole screen.
    int top = Math.min(cmdLeftLocY, cmdRightLocY) - 1;
    g.setClip(0, top, GameMIDlet.sWidth, GameMIDlet.sHeight - top);

    g.setFont(cmdFont);
    g.setColor(fontColor);

    int startX = 3;
    int startY = 0;
    if (cmdLeft != null) {
      startY = cmdLeftLocY;
      if (cmdLeftImage != null) {
        g.drawImage(cmdLeftImage, 2, startY, Graphics.TOP | Graphics.LEFT);
      }
      else {
        // Black copies offset by one pixel in four directions, then white on top, give the label
        // an outline that reads on any background.
        g.setColor(0x00000000);
        g.drawString(cmdLeft.getLabel(), startX - 1, startY,
                     Graphics.TOP | Graphics.LEFT);
        g.drawString(cmdLeft.getLabel(), startX, startY - 1,
                     Graphics.TOP | Graphics.LEFT);
        g.drawString(cmdLeft.getLabel(), startX + 1, startY,
                     Graphics.TOP | Graphics.LEFT);
        g.drawString(cmdLeft.getLabel(), startX, startY + 1,
                     Graphics.TOP | Graphics.LEFT);
        g.setColor(0x00ffffff);
        g.drawString(cmdLeft.getLabel(), startX, startY,
                     Graphics.TOP | Graphics.LEFT);
      }
    }

    if (cmdRight != null) {
      // Right-anchored, two pixels in from the right edge, mirroring the left slot.
      startX = GameMIDlet.sWidth - 2;
      startY = cmdRightLocY;
      if (cmdRightImage != null) {
        g.drawImage(cmdRightImage, startX, startY,
                    Graphics.TOP | Graphics.RIGHT);
      }
      else {
        g.setColor(0x00000000);
        g.drawString(cmdRight.getLabel(), startX - 1, startY,
                     Graphics.TOP | Graphics.RIGHT);
        g.drawString(cmdRight.getLabel(), startX, startY - 1,
                     Graphics.TOP | Graphics.RIGHT);
        g.drawString(cmdRight.getLabel(), startX + 1, startY,
                     Graphics.TOP | Graphics.RIGHT);
        g.drawString(cmdRight.getLabel(), startX, startY + 1,
                     Graphics.TOP | Graphics.RIGHT);
        g.setColor(0x00ffffff);
        g.drawString(cmdRight.getLabel(), startX, startY,
                     Graphics.TOP | Graphics.RIGHT);
      }
    }
  }
}
