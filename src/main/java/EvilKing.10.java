import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EvilKing extends GameMIDlet implements GUIInterface {

  private int logoState = 0;
  private int showLogoTime = 0;
  private boolean isKeyPressed_sysConfig = false;

  private static Image mapPaletteBufImg = null;
  public static byte[] mapCellData = null;
  public static int mapCellWidth = 0;
  public static int mapCellHeight = 0;
  
  private static Image screenBufImg_map;
  private static int screenBufImgWidth_map;
  private static int screenBufImgHeight_map;
  /**
   * gViewX_cell == -1 forces a full buffer rebuild on the next drawGameMap.
   */
  private static int gViewX_cell,  gViewY_cell;
  private static Graphics screenBufImgG;
  public static int logoTime;
  public Image logo0Img;
  public Image logo1Img;
  public Image logo2Img;
  public Image logo3Img;
  boolean isKeyPressed_splogo;
  /**
   * Approximate distance: the larger component plus half of the smaller one.
   * @param dx int
   * @param dy int
   * @return int
   */
  public static int approxDistance(int dx, int dy) {
    dx = Math.abs(dx);
    dy = Math.abs(dy);
    // E.g. (3, 4) gives 4 + 1 = 5, which here equals the true distance.
    return Math.max(dx, dy) + ((Math.min(dx, dy) >> 1));
  }

  public void drawGameMap(Graphics g, int baseX, int baseY, int widthOnLCD, int heightOnLCD, int viewX, int viewY) {
    // Clamps the view to 0..(map width in pixels minus widthOnLCD), and likewise vertically.
    if (viewX < 0) {
      viewX = 0;
    }
    else {
      int mapPixelWidth = mapCellWidth * 16;
      int wideToRight = mapPixelWidth - widthOnLCD;
      if (viewX > wideToRight) {
        viewX = wideToRight;
      }
    }
    if (viewY < 0) {
      viewY = 0;
    }
    else {
      int mapPixelHeight = mapCellHeight * 16;
      int heightToBottom = mapPixelHeight - heightOnLCD;
      if (viewY > heightToBottom) {
        viewY = heightToBottom;
      }
    }
    int theX_cell = viewX / 16;
    int theY_cell = viewY / 16;
    int theX_OffsetPixel_onTheCell = viewX - theX_cell * 16;
    int theY_OffsetPixel_onTheCell = viewY - theY_cell * 16;
    // разница c той отрисовкой...
    
    int deltaX_cell = theX_cell - gViewX_cell;
    int deltaY_cell = theY_cell - gViewY_cell;

    // The buffer is a ring. A jump of more than one cell, or gViewX_cell set to -1, rebuilds it
    // whole. A step of one cell only repaints the column and row that enter the view, in the else
    // branch.
    if ( (gViewX_cell == -1) || ( (deltaX_cell > 1) || (deltaX_cell < -1) || (deltaY_cell > 1) || (deltaY_cell < -1))) {
      // full redraw of the wrapped screen buffer
      int start = viewX - theX_OffsetPixel_onTheCell;
      int end = viewY - theY_OffsetPixel_onTheCell;
      int bufX = start % screenBufImg_map.getWidth();
      int bufY = end % screenBufImg_map.getHeight();
      // width2 is the column where the view starts inside the wrapped buffer, and start is the
      // number of cells left before the buffer's right edge. E.g. with a 12-cell buffer and
      // theX_cell 27, width2 is 3 and start is 9. The four calls below paint the four pieces that
      // the wrap splits the view into.
      int width2 = theX_cell % screenBufImgWidth_map;
      int height2 = theY_cell % screenBufImgHeight_map;
      start = screenBufImgWidth_map - width2;
      end = screenBufImgHeight_map - height2;

      reDrawScreenBuf(screenBufImgG, bufX, bufY, theX_cell, theY_cell, start, end);
      reDrawScreenBuf(screenBufImgG, bufX, bufY - height2 * 16, theX_cell, theY_cell + end, start, height2);
      reDrawScreenBuf(screenBufImgG, bufX - width2 * 16, bufY, theX_cell + start, theY_cell, width2, end);
      reDrawScreenBuf(screenBufImgG, bufX - width2 * 16, bufY - height2 * 16, theX_cell + start
                      , theY_cell + end, width2, height2);
    }
    else {
      if ( (deltaX_cell != 0) || (deltaY_cell != 0)) {
        Graphics theBuf = screenBufImgG;
        int newCellX = -1;
        int newCellY = -1;
        int oldX_cell_temp = theX_cell;
        int oldY_cell_temp = theY_cell;
        // Scrolling left or up, the new cells land at buffer offset 0. Scrolling right or down,
        // they land at the last buffer cell.
        if (theX_cell < gViewX_cell) {
          oldX_cell_temp = 0;
          newCellX = 0;
          
        }
        else if(theX_cell > gViewX_cell){
          oldX_cell_temp = screenBufImgWidth_map - 1;
          newCellX = screenBufImgWidth_map - 1;
          
        }
        if (theY_cell < gViewY_cell) {
          oldY_cell_temp = 0;
          newCellY = 0;
          
        }
        else if(theY_cell > gViewY_cell){
          oldY_cell_temp = screenBufImgHeight_map - 1;
          newCellY = screenBufImgHeight_map - 1;
        }
        // рисуем по X
        if (newCellX != -1) {
          int needDrawCellX = (theX_cell + oldX_cell_temp) % mapCellWidth;
          int pixelX = viewX - theX_OffsetPixel_onTheCell + oldX_cell_temp * 16;
          int pixelY = viewY - theY_OffsetPixel_onTheCell;

          int clipX;
          int clipY;
          clipX = pixelX % screenBufImg_map.getWidth();
          clipY = pixelY % screenBufImg_map.getHeight();
          int drawFrom = needDrawCellX + theY_cell * mapCellWidth;
          int drawToCell_Y = screenBufImgHeight_map;
          if ( (theY_cell + drawToCell_Y) > mapCellHeight) {
            drawToCell_Y = mapCellHeight - theY_cell;
          }
          for (int j = 0; j < screenBufImgHeight_map; j++) {
            theBuf.setClip(clipX, clipY, 16, 16);
            // The byte is read unsigned, so tile indexes run 0..255. Tiles sit 16 px apart in rows
            // of the palette image. E.g. with a 128 px wide palette, tile 10 gives offset 160,
            // which is row 1 at x 32. The palette is then drawn shifted by (-32, -16) under a
            // 16x16 clip.
            int theCellType = (mapCellData[drawFrom] & 0xff) * 16;
            int stepsDown = theCellType / mapPaletteBufImg.getWidth();
            int stepsRight = stepsDown * mapPaletteBufImg.getWidth();
            theBuf.drawImage(mapPaletteBufImg, clipX - theCellType + stepsRight, clipY - stepsDown * 16, Graphics.LEFT | Graphics.TOP);
            drawFrom += mapCellWidth;
            clipY += 16;
            if (clipY >= screenBufImg_map.getHeight()) {
              clipY = 0;
            }
            // After the last row inside the map, drawFrom wraps to row 0 of the same column. The
            // rest of the buffer column is then filled from the top of the map.
            if (j == (drawToCell_Y - 1)) {
              drawFrom = drawFrom % mapCellWidth;
            }
          }
        }
        // рисуем по Y
        if (newCellY != -1) {
          int needDrawCellY = (theY_cell + oldY_cell_temp) % mapCellHeight;
          int pixelX = viewX - theX_OffsetPixel_onTheCell;
          int pixelY = viewY - theY_OffsetPixel_onTheCell + oldY_cell_temp * 16;

          int clipX;
          int clipY;
          clipX = pixelX % screenBufImg_map.getWidth();
          clipY = pixelY % screenBufImg_map.getHeight();
          int drawFrom = theX_cell + needDrawCellY * mapCellWidth;
          int drawToCell_X = screenBufImgWidth_map;
          if ( (theX_cell + drawToCell_X) > mapCellWidth) {
            drawToCell_X = mapCellWidth - theX_cell;
          }
          for (int i = 0; i < screenBufImgWidth_map; i++) {
            int theCellType = (mapCellData[drawFrom] & 0xff) * 16;
            theBuf.setClip(clipX, clipY, 16, 16);
            int stepsDown = theCellType / mapPaletteBufImg.getWidth();
            int stepsRight = stepsDown * mapPaletteBufImg.getWidth();
            theBuf.drawImage(mapPaletteBufImg, clipX - theCellType + stepsRight, clipY - stepsDown * 16, Graphics.LEFT | Graphics.TOP);
            drawFrom ++;
            clipX += 16;
            if (clipX >= screenBufImg_map.getWidth()) {
              clipX = 0;
            }
            // Past the map's right edge, drawFrom steps back one row, so drawing continues from
            // column 0 of the same row.
            if (i == (drawToCell_X - 1)) {
              drawFrom = drawFrom - mapCellWidth;
            }
          }

        }
      }
    }
    gViewX_cell = theX_cell;
    gViewY_cell = theY_cell;
    int start = viewX - theX_OffsetPixel_onTheCell;
    int end = viewY - theY_OffsetPixel_onTheCell;
    viewX = start % screenBufImg_map.getWidth();
    viewY = end % screenBufImg_map.getHeight();

    // viewX and viewY now hold the view's cell-aligned corner in buffer pixels. Subtracting it and
    // the offset within the cell places that corner at baseX, baseY.
    int offset1 = baseX - theX_OffsetPixel_onTheCell - viewX;
    int offset2 = baseY - theY_OffsetPixel_onTheCell - viewY;
    // The buffer is drawn 2x2 so that the part of the view past the buffer's wrap seam is still
    // covered.
    g.drawImage(screenBufImg_map, offset1, offset2, Graphics.LEFT | Graphics.TOP);
    g.drawImage(screenBufImg_map, offset1, offset2 + screenBufImg_map.getHeight(), Graphics.LEFT | Graphics.TOP);

    offset1 += screenBufImg_map.getWidth();
    g.drawImage(screenBufImg_map, offset1, offset2, Graphics.LEFT | Graphics.TOP);
    g.drawImage(screenBufImg_map, offset1, offset2 + screenBufImg_map.getHeight(), Graphics.LEFT | Graphics.TOP);
  }

  private void reDrawScreenBuf(Graphics theBuf, int needDrawToCell_x, int needDrawToCell_y, int drawGameMapX_cell, int drawGameMapY_cell, int cellWidthToRight, int cellHeightToBotom) {
    // A block that reaches past the map's right or bottom edge is trimmed by exactly one cell.
    if ( (drawGameMapX_cell + cellWidthToRight) > mapCellWidth) {
      cellWidthToRight = cellWidthToRight - 1;
    }
    if ( (drawGameMapY_cell + cellHeightToBotom) > mapCellHeight) {
      cellHeightToBotom = cellHeightToBotom - 1;
    }
    int drawTo_Y = needDrawToCell_y;
    int drawFrom = drawGameMapX_cell + drawGameMapY_cell * mapCellWidth;
    for (int j = 0; j < cellHeightToBotom; j++) {
      int tmpClipX = needDrawToCell_x;
      int tmpDrawFrom = drawFrom;

      for (int i = 0; i < cellWidthToRight; i++) {
        int theCellType = (mapCellData[tmpDrawFrom] & 0xff) * 16;
        int stepsDown = theCellType / mapPaletteBufImg.getWidth();
        int stepsRight = stepsDown * mapPaletteBufImg.getWidth();
        theBuf.setClip(tmpClipX, drawTo_Y, 16, 16);
        theBuf.drawImage(mapPaletteBufImg, tmpClipX - (theCellType - stepsRight), drawTo_Y - stepsDown * 16, Graphics.LEFT | Graphics.TOP);
        tmpClipX += 16;
        tmpDrawFrom ++;

      }
      drawTo_Y += 16;
      drawFrom += mapCellWidth;
    }
  }

  private void changeMapData(int cellX, int cellY, byte newCellData) {
    mapCellData[cellX + cellY * mapCellWidth] = newCellData;
    // The buffer is repainted only when the cell lies in the range the buffer currently shows. Its
    // slot is the cell index modulo the buffer size, matching the wrap in drawGameMap.
    if ( (cellX >= gViewX_cell) && (cellX < gViewX_cell + screenBufImgWidth_map)
        && (cellY >= gViewY_cell) && (cellY < gViewY_cell + screenBufImgHeight_map)) {
      int pixelX = (cellX % screenBufImgWidth_map) * 16;
      int pixelY = (cellY % screenBufImgHeight_map) * 16;
      screenBufImgG.setClip(pixelX, pixelY, 16, 16);
      int theCellType = (newCellData & 0xff) * 16;
      // Same palette lookup as drawGameMap, using % in place of subtracting stepsRight.
      int clipX = pixelX - (theCellType % mapPaletteBufImg.getWidth());
      int clipY = pixelY - (theCellType / mapPaletteBufImg.getWidth()) * 16;
      screenBufImgG.drawImage(mapPaletteBufImg, clipX, clipY, Graphics.LEFT | Graphics.TOP);
    }
  }

    /**
     * Number keys take priority over the game action. Directions map to 0 up, 1 right, 2 down and
     * 3 left, with 4 for fire. Values 5..8 are pound, 1, 0 and star. Returns -1 when neither input
     * matches.
     */
    public static final int getDefineKeyCode(int keyCode, int commandKeyCode) {
    if (keyCode == Canvas.KEY_NUM2) {
      return 0;
    }
    else if (keyCode == Canvas.KEY_NUM8) {
      return 2;
    }
    else if (keyCode == Canvas.KEY_NUM4) {
      return 3;
    }
    else if (keyCode == Canvas.KEY_NUM6) {
      return 1;
    }
    else if (keyCode == Canvas.KEY_NUM5) {
      return 4;
    }
    else if (keyCode == Canvas.KEY_NUM1) {
      return 6;
    }
    else if (keyCode == Canvas.KEY_STAR) {
      return 8;
    }
    else if (keyCode == Canvas.KEY_POUND) {
      return 5;
    }
    else if (keyCode == Canvas.KEY_NUM0) {
      return 7;
    }
    else if (commandKeyCode == Canvas.UP) {
      return 0;
    }
    else if (commandKeyCode == Canvas.DOWN) {
      return 2;
    }
    else if (commandKeyCode == Canvas.LEFT) {
      return 3;
    }
    else if (commandKeyCode == Canvas.RIGHT) {
      return 1;
    }
    else if (commandKeyCode == Canvas.FIRE) {
      return 4;
    }
    return -1;
  }

  // Returns the smallest range (0..3) that holds both |x| and |y|.
  public static int b_sInt_FW(int x, int y) {
    x = Math.abs(x);
    y = Math.abs(y);

    // The limits double at each step. Math.abs of Integer.MIN_VALUE stays negative, so that input
    // returns 0.
    if ( (x <= 1114112) && (y <= 1114112)) {
      return 0;
    }
    else if ( (x <= 2228224) && (y <= 2228224)) {
      return 1;
    }
    else if ( (x <= 4456448) && (y <= 4456448)) {
      return 2;
    }
    return 3;
  }

  public void loadSpLogo() {
    // Only images that are still null are loaded, so repeated calls do not reload. A failing load
    // leaves that image and all later ones null.
    try {
      if (logo0Img == null) {
        logo0Img = Image.createImage("/logo0.png");
      }
      if (logo1Img == null) {
        logo1Img = Image.createImage("/logo1.png");
      }
      if (logo2Img == null) {
        logo2Img = Image.createImage("/logo2.png");
      }
      if (logo3Img == null) {
        logo3Img = Image.createImage("/bbox50.png");
      }
    }
    catch (Exception e) {
      System.out.println(new StringBuffer().append("error loadSpLogo").append(logo0Img).toString());
    }
  }

  public void freeSpLogo() {
    logo0Img = null;
    logo1Img = null;
    logo2Img = null;
    logo3Img = null;
  }

  /**
   * Returns true while the logo should stay on screen. State -1 arms a 1000 ms deadline. The
   * timeout or a key press ends it: the state resets to -1 so the next call rearms, and logoTime
   * is set to 40.
   */
  protected boolean engine_Splogo(int deltaTime, int runTime) {
    boolean collision = true;
    if (logoState == -1) {
      showLogoTime = runTime + 1000;
      logoState = 0;
    }
    if (logoState == 0) {
      if ( (showLogoTime < runTime) || (isKeyPressed_splogo)) {
        logoState = -1;
        collision = false;
        isKeyPressed_splogo = false;
        logoTime = 40;
      }
    }

    return collision;
  }

  public void keyPressed1(int keyCode, int gameAction) {
    // A press while logoTime is below 20 sets it to 20. Otherwise it sets logoTime to 40.
    if (logoTime < 20) {
      logoTime = 20;
    }
    else {
      logoTime = 40;
    }
  }

  protected void drawLogo1(Graphics g) {
    try {
      g.setColor(0xFFFFFF);
      g.setClip(0, 0, sWidth, sHeight);
      g.fillRect(0, 0, sWidth, sHeight);
      if (logoTime < 20) {
        if ( (logo0Img != null) && (logo1Img != null)) {
          // Centres the height of logo0 plus twice logo1's height, which places logo0 above logo1.
          g.drawImage(logo0Img, sWidth / 2, (sHeight - logo0Img.getHeight() - logo1Img.getHeight() * 2) / 2, Graphics.TOP | Graphics.HCENTER);
        }
        int d = 0;
        // logo1 is revealed by widening the clip. d grows by 14 px every two ticks, plus 7 from
        // tick 10 on. E.g. logoTime 6 gives 42, and 12 gives 91.
        if (logoTime < 10) {
          d = (logoTime / 2) * 14;
        }
        else {
          d = (logoTime / 2) * 14 + 7;
        }
        if ( (logo1Img != null) && (logo0Img != null)) {
          g.setClip( (sWidth - logo1Img.getWidth()) / 2, (sHeight + logo0Img.getHeight()) / 2, d, logo1Img.getHeight());
          g.drawImage(logo1Img, (sWidth - logo1Img.getWidth()) / 2, (sHeight + logo0Img.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
      }
      else if (logo2Img != null) {
        g.drawImage(logo2Img, sWidth / 2, (sHeight - logo2Img.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, logo3Img.getWidth(), logo3Img.getHeight());
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, logo3Img.getWidth(), logo3Img.getHeight());
        g.drawImage(logo3Img, 20, 0, Graphics.TOP | Graphics.HCENTER);
      }
    }
    catch (Exception e) {
      System.out.println("draw Logo1");
    }
  }
  
  protected void S() {
  }

  /**
   * Works like engine_Splogo, but with a 2000 ms deadline and isKeyPressed_sysConfig. On ending it
   * may play sound 58, and it requests garbage collection.
   */
  protected boolean engine_logo(int deltaTime, int runTime) {
    boolean collision = true;
    if (logoState == -1) {
      showLogoTime = runTime + 2000;
      logoState = 0;
    }
    if (logoState == 0) {
      if ( (showLogoTime < runTime) || (isKeyPressed_sysConfig)) {
        logoState = -1;
        collision = false;
        isKeyPressed_sysConfig = false;
        if (DataStore.b(9) == 0) {
          super.soundInterface.playSound(58, 1);
        }

        System.gc();
      }
    }
    return collision;
  }
}
