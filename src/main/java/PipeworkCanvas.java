/*
 * Drives the game display from a timer-like thread. run() repaints roughly every 70 ms, and each
 * paint() either advances a startup sequence or, once the state goes negative, runs one game frame
 * through GameScene. During startup, state 0 loads and draws the splash, state 10 initialises the
 * scene, state 1 slides an image in, and states 20 and 2 hold it for ten frames before switching
 * to -100. keyPressed() and keyReleased() only buffer key codes, which paint() hands to the scene
 * once per frame. drawPage() is a scene helper that renders the paged text list from textTable.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PipeworkCanvas
extends Canvas
implements Runnable
{
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Holds 268435455 when no press is waiting; the constructor and paint() both restore that
     * value.
     */
    private int pendingKey; // actual key event
    public int releasedKey; // last released key
    private GameScene scene;
    /**
     * Reset by keyPressed() and incremented once per game frame, so it counts frames since the
     * last press.
     */
    public int idleFrames; // sum of frames without keyPressed()
    private boolean stopped;
    private int state = 0;
    private Image image;
    public StringTable textTable;
    public int page; // page number, counting from 0
    public int pageCount; // page total
    public int itemCount; // total item count over all pages
    
    public PipeworkCanvas() {
        this.scene = new GameScene(this);
        this.pendingKey = 268435455;
        this.releasedKey = 268435455;
        this.idleFrames = 0;
        this.stopped = false;
        this.setFullScreenMode(true);
    }
    
    public final void stop() {
        this.stopped = true;
    }
    
    /**
     * Main loop: repaints about every 70 ms until stopped, then exits the MIDlet.
     */
    public final void run() {
        // Any exception ends the loop silently, and the MIDlet is then destroyed just as after
        // stop().
        try {
            while (!this.stopped) {
                // serviceRepaints() blocks until paint() finishes, so the wait spans render time
                // plus idle time and keeps frames at least 70 ms apart.
                final long deadline = System.currentTimeMillis() + 70L;
                this.repaint();
                this.serviceRepaints();
                while (deadline > System.currentTimeMillis()) {
                    Thread.yield();
                }
            }
        }
        catch (Exception ex) {}
        Gamelet.instance.notifyDestroyed();
    }
    
    public final void paint(final Graphics graphics) {
        // A negative state means startup is over and every frame goes to the scene.
        if (this.state < 0) {
            this.scene.advanceState();
            this.scene.keyCode = this.pendingKey;
            this.scene.releasedKey = this.releasedKey;
            // The press is consumed after one frame, so the scene sees each key for a single
            // frame; a release is likewise cleared after rendering.
            this.pendingKey = 268435455;
            this.scene.render(graphics);
            this.idleFrames++;
            if (this.releasedKey != 268435455) {
                this.releasedKey = 268435455;
            }
            System.gc();
            return;
        }
        switch (this.state) {
            case 20: {
                this.state = 2;
                return;
            }
            case 1: {
                graphics.setColor(16777215);
                graphics.fillRect(75, 127, 101, 93);
                // The x offset shrinks by 16 per frame: animTick 5 draws at x 155, then 139, down
                // to 75 at tick 0. The next decrement gives -1 and moves to state 20.
                graphics.drawImage(this.image, 75 + this.scene.animTick * 16, 127, 20);
                if (--this.scene.animTick < 0) {
                    this.state = 20;
                    return;
                }
                break;
            }
            case 0: {
                final ImageSheet imageSheet = new ImageSheet('l', 0, 0);
                this.image = imageSheet.readImage();
                this.scene.fillBackground(graphics, 16777215);
                imageSheet.load(0);
                GameScene.drawClipped(graphics, this.image, 30, 26, 0, 0, 116, 77);
                GameScene.drawClipped(graphics, this.image, 5, 129, 116, 0, 61, 77);
                // The old image is dropped before the next one is read, so both are never held at
                // once.
                this.image = null;
                this.image = imageSheet.readImage();
                imageSheet.close();
                this.state = 10;
                return;
            }
            case 10: {
                this.scene.animTick = 5;
                this.scene.initScene();
                this.state = 1;
                return;
            }
            case 2: {
                graphics.setColor(16777215);
                graphics.fillRect(75, 127, 101, 93);
                graphics.drawImage(this.image, 75, 127, 20);
                // After ten frames in state 2 the image is released and the game starts at
                // GS_START with no stale key.
                if (++this.scene.stateTick == 10) {
                    this.image = null;
                    System.gc();
                    this.scene.nextState = GameScene.GS_START;
                    this.pendingKey = 268435455;
                    this.state = -100;
                    break;
                }
                break;
            }
        }
    }
    
    public final void drawPage(final Graphics graphics) {
        // Digits 4 and 6 act like left and right; -7 returns to the previous
        // scene state.
        switch (this.scene.keyCode) {
            case -7: {
                this.scene.nextState = this.scene.prevState;
                break;
            }
            case KEY_NUM4: {
                this.page = GameScene.prevWrapped(this.page, this.pageCount, false);
                break;
            }
            case KEY_NUM6: {
                this.page = GameScene.nextWrapped(this.page, this.pageCount, false);
                break;
            }
            case -3: {
                this.page = GameScene.prevWrapped(this.page, this.pageCount, false);
                break;
            }
            case -4: {
                this.page = GameScene.nextWrapped(this.page, this.pageCount, false);
                break;
            }
        }
        graphics.setColor(16716049);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(16776960);
        graphics.drawRect(1, 1, 173, 217);
        graphics.setColor(16777215);
        // An arrow appears only when a page exists in that direction: left if page > 0, right if
        // page < pageCount - 1.
        if (this.page > 0) {
            graphics.drawLine(6, 110, 6, 104);
            graphics.drawLine(5, 110, 2, 107);
            graphics.drawLine(2, 107, 5, 104);
        }
        if (this.page < this.pageCount - 1) {
            graphics.drawLine(169, 110, 169, 104);
            graphics.drawLine(170, 110, 173, 107);
            graphics.drawLine(173, 107, 170, 104);
        }
        int y = 7;
        // Ten items per page, 18 pixels apart. For example, page 2 with itemCount 25 shows items
        // 20 to 24 and stops early.
        int item = this.page * 10;
        for (int i = 0; i < 10 && item < this.itemCount; ++i, ++item) {
            graphics.drawString(this.textTable.get(item), 10, y, 20);
            y += 18;
        }
        // Anchor 33 is HCENTER|BOTTOM, so the "- n/total -" indicator is centred at the bottom
        // edge.
        graphics.drawString(new StringBuffer().append("- ").append(this.page + 1).append("/").append(this.pageCount).append(" -").toString(), 88, 217, 33);
        drawRightLabel(graphics, "\u8fd4\u56de", 16777215);
    }
    
    public static void drawRightLabel(final Graphics graphics, final String text, final int color) {
        // Draws the text in the inverted colour, shifted one pixel in each of four directions,
        // then in the colour itself on top, giving an outline. For example, white 16777215 gets a
        // black outline. Anchor 40 is RIGHT|BOTTOM.
        graphics.setColor(16777215 - color);
        graphics.drawString(text, 174, 218, 40);
        graphics.drawString(text, 172, 218, 40);
        graphics.drawString(text, 173, 219, 40);
        graphics.drawString(text, 173, 217, 40);
        graphics.setColor(color);
        graphics.drawString(text, 173, 218, 40);
    }
    
    public static void drawLeftLabel(final Graphics graphics, final String text, final int color) {
        // Same outline technique as drawRightLabel(), but anchor 36 is LEFT|BOTTOM, placing the
        // text at the bottom-left.
        graphics.setColor(16777215 - color);
        graphics.drawString(text, 1, 218, 36);
        graphics.drawString(text, 3, 218, 36);
        graphics.drawString(text, 2, 219, 36);
        graphics.drawString(text, 2, 217, 36);
        graphics.setColor(color);
        graphics.drawString(text, 2, 218, 36);
    }
    
    public final void keyPressed(final int keyCode) {
        // Only the latest press before the next game frame survives; earlier ones are overwritten.
        this.pendingKey = keyCode;
        this.idleFrames = 0;
    }
    
    public final void keyReleased(final int keyCode) {
        this.releasedKey = keyCode;
    }
}
