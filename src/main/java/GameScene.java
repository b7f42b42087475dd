/*
 * Drives the game's screens as a small state machine. render draws the current state and reacts to
 * keyCode, but it only records a requested change in nextState. advanceState later applies that
 * change, keeps the old state in prevState and zeroes the tick counters. initScene must run before
 * render, because most states draw images that initScene reads into the PuzzleScreen in a fixed
 * sheet order. initScene also loads the text table and page count that the help screen uses. The
 * pause screen resumes whichever state was active before it, by way of prevState.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
    
    /**
     * Holds one of the GS_ constants or one of the plain numbers 2 and 17 to 21 that render and
     * advanceState handle.
     */
    public  int state;                        //состояние
    /**
     * -1 means no change is pending, and advanceState does nothing until a state is requested
     * here.
     */
    public  int nextState = -1;               //следующее состояние
    /**
     * Set by advanceState to the state being left, so the pause screen can return to it.
     */
    public  int prevState = -1;               //предыдущее состояние
        
    /**
     * Reset to 0 on every state change; the start screen cycles it through 0..7 and the menu
     * through 0..3.
     */
    public  int animTick;                     //анимация
    public  int stateTick;
    /**
     * Highlighted menu row 0..3, reset to 0 on entering GS_TITLE or state 20.
     */
    private int menuIndex;                    //пункт меню
 
    public    PipeworkCanvas   game;
    public    PuzzleScreen  scene;
    /**
     * Static and created by the constructor, so randomRange needs a GameScene to have been built
     * first.
     */
    private static Random             random;
    
    public   ImageSheet                     sheet;
    public   int                          keyCode;
    public   int                       releasedKey;
        
    /**
     * Four labels of four characters each, joined together; renderMenu takes label i as characters
     * i*4 to i*4+3.
     */
    private  StringBuffer              labels = new StringBuffer("开始游戏游戏帮助高分排行退出游戏");
   
    public GameScene(PipeworkCanvas canvas) {
        game  = canvas;
        state = GS_NONE;
        random = new Random(System.currentTimeMillis());
        random.setSeed(System.currentTimeMillis());   
    }

/**
 * Needs max >= min. Example with min 2 and max 5: nextInt() % 4 is in -3..3, abs gives 0..3, and
 * adding 2 gives 2..5.
 */
public static int randomRange(int min, int max) {
 // Inclusive range min..max.
 return  Math.abs(random.nextInt()  % (max - min + 1)) + min;
}

    //создание сцены
public final void initScene() {
 // Sheet 'p' yields images strictly in file order, so each readImage call is bound to one
 // position, and the bare calls skip entries so the later assignments stay aligned.
 scene         = new PuzzleScreen(this);
 // With startIndex 0 and no slots, the sheet keeps no pixel buffer and each readImage decodes
 // straight from the stream.
 sheet         = new ImageSheet('p', 0, 0);
 scene.tileImage   = sheet.readImage();
 scene.cursorImage = sheet.readImage();
 scene.gameOverImage = sheet.readImage();
 scene.endImage    = sheet.readImage();
 scene.handImage   = sheet.readImage();
 scene.headerImage = sheet.readImage();
 sheet.readImage();
 scene.introImage  = sheet.readImage();
 scene.clearImage  = sheet.readImage();
 scene.digitImage  = sheet.readImage();
 scene.blockImage  = sheet.readImage();
 sheet.readImage();
 scene.sidebarImage= sheet.readImage();
 scene.titleScreenImage = sheet.readImage();
 scene.topBarImage = sheet.readImage();
 sheet.readImage();
 sheet.close();
    
 // Sheet 'r' is opened only for its stream, which StringTable reads starting right after the
 // offset table.
 sheet = new ImageSheet('r', 0, 0);
 game.textTable = new StringTable(sheet.getStream());
 game.itemCount = game.textTable.count;

 // Ten strings per help page, rounded up: 23 strings give 2 pages, plus 1 for the remainder, so 3.
 game.pageCount = game.textTable.count / 10;
 if (game.itemCount % 10 != 0)
    ++game.pageCount;
 sheet.close();
}


/**
 * Shows the region of img starting at (imgX, imgY) at screen point (clipX, clipY), clipW by clipH
 * in size, by shifting the image so that point lands on the clip corner; the clip is then reset to
 * the full 176 by 220 area.
 */
public static void drawClipped(Graphics canv, Image img, int clipX, int clipY, int imgX, int imgY, int clipW, int clipH) {
 canv.setClip(clipX, clipY, clipW, clipH);
 canv.drawImage(img, clipX - imgX, clipY - imgY, Graphics.LEFT | Graphics.TOP);
 canv.setClip(0, 0, 176, 220);
    }






    /**
     * Steps up by one; at count it wraps to 0 or sticks at count-1.
     */
    public static int nextWrapped(int value, int count, boolean wrap) {
    // With count 4, value 3 becomes 4, which is not below count, so it turns to 0 when wrapping
    // and 3 otherwise.
    ++value;
    if (value >= count)
      value = wrap ? 0 : (count - 1);
    return value;
    }

/**
 * Steps down by one; below 0 it wraps to count-1 or sticks at 0.
 */
public static int prevWrapped(int value, int count, boolean wrap) {
 // With count 4, value 0 becomes -1, then 3 when wrapping and 0 otherwise.
 --value;
 if (value < 0)
    value = wrap ? (count - 1) : 0;
 return value;
}

   
    
    
    public final void advanceState() {
     // Resetting nextState to -1 below keeps one request from being applied again, and the ticks
     // from being zeroed, on every later call.
     if (nextState < 0) return;
     
     prevState  = state;
     state      = nextState;
     nextState  = -1;
     animTick   = 0;
     stateTick  = 0;
     
         // Entry work for each state: the menu starts on its first row and help starts on page 0.
         switch (state) {
   
     case  GS_START:
         break;
     case  GS_TITLE:
         menuIndex = 0;
         break;
     case  2:
         break;         
     case  GS_HELP:
         game.page = 0;
         break;
     case  GS_RECORDS:
         break;
     case  GS_GAME:
         break;    
     case  17:
         break;    
     case  18:
         break;    
     case  19:
         break;    
     case  20:
         menuIndex = 0;
         break;
         }
    }

    
    
public final void fillBackground(Graphics g, int bgColor) {
 g.setColor(bgColor);
 g.fillRect(0, 0, 176, 220);
}


    
    
    public final void render(Graphics g) {
        
        g.setFont(PipeworkCanvas.font);

        switch(state) {
         case GS_START:
             
        // Any key code other than 268435455 requests the title screen.
        if (keyCode != 268435455)
         nextState = GS_TITLE;
        fillBackground(g, 65280);
        drawClipped(g, scene.titleScreenImage, 0, 0, 0, 0, scene.titleScreenImage.getWidth(), scene.titleScreenImage.getHeight());
        // The prompt is drawn only while animTick is 0..3 of its 0..7 cycle, so it blinks.
        if (animTick < 4) {
            // Black copies at four one-pixel offsets, then white on top, give outlined text
            // centred on x 88 (anchor 17 is HCENTER|TOP).
            g.setColor(0);
            g.drawString("按任意键开始", 87, 80, 17);
            g.drawString("按任意键开始", 89, 80, 17);
            g.drawString("按任意键开始", 88, 81, 17);
            g.drawString("按任意键开始", 88, 79, 17);
            g.setColor(16777215);
            g.drawString("按任意键开始", 88, 80, 17);
            }
          ++animTick;
          animTick &= 7;
          break;

        case GS_TITLE:
             renderMenu(g);
             break;

         case 2:
              break;

         case GS_HELP:
              game.drawPage(g);
              break;

         case GS_RECORDS:
              // The key is handed to the scene before drawing; state 18 does the same.
              scene.handleSoftKey(keyCode);
              scene.paintHighScores(g);
              break;

         case GS_PAUSE:
              renderPause(g);
              break;
              
              case GS_GAME:
 // One game frame: pressed key, released key, update, then paint, so the drawn frame reflects this
 // frame's input.
 scene.keyPressed(keyCode);
 scene.keyReleased(releasedKey);
 scene.update();
 scene.paint(g);
 break;

 case 17:
 break;

 case 18:
 scene.handleSoftKey(keyCode);
 scene.paintHighScores(g);
 break;

 case 19:
 scene.paintGameOver(g);
 break;

 case 20:
 break;

 case 21:
 scene.paintLevelClear(g);
 break;

         }
        
    }
    
    
    
    
    private void renderMenu(Graphics g) {
    // -1 and KEY_NUM2 move up and -2 and KEY_NUM8 move down, wrapping over 4 rows; -6, -5 and
    // KEY_NUM5 pick the highlighted row.
    switch (keyCode) {
     case -1:
     case Canvas.KEY_NUM2:
         this.menuIndex = prevWrapped(this.menuIndex, 4, true);
         break;
     case -2:
     case Canvas.KEY_NUM8:
          this.menuIndex = nextWrapped(this.menuIndex, 4, true);
          break;
     case -6:
     case -5:
     case Canvas.KEY_NUM5:
          switch (this.menuIndex) {
          case 0:
               this.nextState = GS_GAME;
               // startGame runs in this same frame, before advanceState switches to GS_GAME.
               scene.startGame();
               break;

            case 1:
               this.nextState = GS_HELP;
               break;

            case 2:
               this.nextState = GS_RECORDS;
               break;

            case 3:
               // The last row calls game.stop() and requests no new state.
               game.stop();
               break;
          }
     }

     fillBackground(g, 0);
     drawClipped(g, scene.titleScreenImage, 0, 0, 0, 0, scene.titleScreenImage.getWidth(), scene.titleScreenImage.getHeight());
     this.animTick++;
     this.animTick &= 3;
     // Rows sit 18 pixels apart: 50, 68, 86, 104.
     int y = 50;
     String text = this.labels.toString();

    for (int i = 0; i < 4; i++) {
        g.setColor(16777215);
        if (this.menuIndex == i) {
            g.setColor(16777215);
            // The '>' marker is drawn white at four offsets, then black on top, left-aligned at x
            // 40 (anchor 20).
            g.drawString(">", 40, y - 1, 20);
            g.drawString(">", 40, y + 1, 20);
            g.drawString(">", 41, y, 20);
            g.drawString(">", 39, y, 20);
            g.setColor(0);
            g.drawString(">", 40, y, 20);
        }

        g.setColor(16777215);
        // Same outline as the marker: four white copies, then black centred on x 88.
        g.drawSubstring(text, i * 4, 4, 89, y, 17);
        g.drawSubstring(text, i * 4, 4, 87, y, 17);
        g.drawSubstring(text, i * 4, 4, 88, y + 1, 17);
        g.drawSubstring(text, i * 4, 4, 88, y - 1, 17);
        g.setColor(0);
        g.drawSubstring(text, i * 4, 4, 88, y, 17);
        y += 18;
    }
     PipeworkCanvas.drawLeftLabel(g, "选择", 16777215);
    }
    
    
    
    private void renderPause(Graphics g) {
         // -7 returns to the title; -6, -5 and KEY_NUM5 resume the state active before the pause.
         switch(this.keyCode) {
         case -7:
              this.nextState = GS_TITLE;
              break;

         case -6:
         case -5:
         case Canvas.KEY_NUM5:
              this.nextState = this.prevState;
              break;
         }

         // Draws two 20-pixel bars, one behind the caption at y 93 and one at y 199 near the
         // bottom of the 220-pixel area.
         g.setColor(16716049);
         g.fillRect(0, 92, 176, 20);
         g.fillRect(0, 199, 176, 20);
         g.setColor(16777215);
         g.drawString("暂        停", 88, 93, 17);
         PipeworkCanvas.drawLeftLabel(g, "继续", 16777215);
         PipeworkCanvas.drawRightLabel(g, "退出", 16777215);
    }
    
    
    
    
    
    /**
     * GS_NONE is the state until the first advanceState; render has no case for it and draws
     * nothing.
     */
    public static final int GS_NONE         = -1;
    public static final int GS_START        = 0;
    public static final int GS_TITLE        = 1;
    public static final int GS_HELP         = 4;
    public static final int GS_RECORDS      = 5;
    public static final int GS_PAUSE        = 6;
    public static final int GS_GAME         = 16;

}
