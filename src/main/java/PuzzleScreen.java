/*
 * Runs one screen of a pipe-laying puzzle on a 10x10 grid. update() advances the timers, the
 * preview queue and the flowing chain once per frame, and keyPressed/keyReleased move a cursor and
 * drop the bottom queued piece onto the board. paint draws everything at 16px per cell below a
 * 16px top bar. Once the stage counter passes 25, tryPlacePiece extends placedPieces one cell at a
 * time, checking each new cell against board with nextDirection, deltaX, deltaY, opposite and
 * canConnect, and sets host.nextState to 19 or 21 when the run ends. The level-clear and game-over
 * painters then either rebuild the board through nextLevel or store the score through saveScore.
 * startGame must run before update or paint, because it allocates board, nextPieces and
 * placedPieces.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all game state in fields that update(), the key handlers and the paint methods read and
 * write in turn; none of them receive that state as parameters.
 */
public final class PuzzleScreen {
    /**
     * The owning scene; the methods here change screens only by writing host.nextState.
     */
    public GameScene host;
    // steps of the level-clear and game-over panels.
    private int clearTicks = 0;
    private int gameOverTicks = 0;
    /**
     * Set to level*2+3 on each new board (5 on level 1) and decremented for each cell the flow
     * accepts, never going below 0; reaching the goal counts as a win only when it is 0.
     */
    public int movesLeft = 0;//剩余步数
    private int score = 0;
    private int popupScore = 0;//分数动画 -50, 40, 0=无
    /**
     * Cell of the latest score change; the popup digits are drawn at that cell's screen position.
     */
    private int popupCol = 0;
    private int popupRow = 0;
    /**
     * Counts paint calls of the current popup from 0 to 8; each call also moves the digits 1px
     * lower.
     */
    private int popupFrame = 0;
    // the queue of upcoming pieces, newest at [0], oldest at [2].
    // per slot: [0]=piece type (-1 = empty), [1]=screen x, [2]=screen y.
    private int[][] nextPieces;//最新牌堆
    // target y for each of those slots; pieces slide down 5px per update until they reach it.
    private static final int[] slotTargetY = {
            20, 50, 90
    };
    // shuffle bag of the 9 piece types drawn from to keep variety.
    private int[] shuffleBag = new int[9];
    /**
     * Next position to take from shuffleBag; a value of 0 triggers a fresh shuffle, which is why
     * startGame and nextLevel reset it.
     */
    private int bagIndex = 0;

    /**
     * Only ever 0 or 1, set in update from the cursor column; every board-space drawing subtracts
     * scrollOffset*6 from x, so the right-hand columns move into view.
     */
    private int scrollOffset = 0;    // 当前偏移量（单位：6像素）
    /**
     * Counts 21-frame steps since the board was built: below 3 the level intro shows, 3 to 5 the
     * end image shows, above 5 keys are accepted, and above 25 the flow runs.
     */
    private int stage = 0;
    /**
     * Selects a 40px-wide frame pair in handImage: 0 and 3 come from the idle timer, 1 from a win,
     * 2 from a failed flow step, and 4 after many consecutive code-268435455 key events.
     */
    private byte pose = 0;//手部动画
    /**
     * Toggles between 0 and 1 every 5 frames and picks the cursor frame and the hand frame.
     */
    private byte blinkPhase = 0;//光标动画
    /**
     * Cursor cell; keyPressed keeps both coordinates within 0..9, so they are always valid board
     * indices.
     */
    private byte cursorCol = 0;
    private byte cursorRow = 0;

    // the placed-path chain (for drawing) and its current length.
    private int[][] placedPieces;//管道放置数组
    /**
     * Stays at least 1 after startGame because entry 0 is the start cell, so placedCount - 1 is
     * always the index of the tail cell.
     */
    private byte placedCount = 0;//管道放置指针

    // connector colour rgb(0, glowGreen, glowBlue): green bounces between 50 and 200,
    // blue moves the opposite way (+-5 per line drawn).
    private int glowGreen = 50;
    private int glowBlue = 200;
    private int glowStep = 5;

    /**
     * Shared by update and both end panels, so all three keep the same 5-frame blink cadence.
     */
    private byte frameTick = 0;//帧计数器，渲染用
    /**
     * Set by key 0 once the flow runs and cleared by any key release other than code 268435455;
     * while it is set, tryPlacePiece runs every frame.
     */
    private boolean fastDrop = false;//快速推进
    /**
     * Counts frames until the next random idle pose.
     */
    private int idleCounter = 0;//闲置执行待机动画

    /**
     * Despite its name it counts up: once it exceeds 20, update advances stage, so one stage step
     * takes 21 update calls.
     */
    private byte secondCounter = 0;// frames until the next stage step
    /**
     * Starts at 1 in startGame; it picks the background tile column and sets the move allowance.
     */
    private int level = 0;//关卡
    //paint
    public Image tileImage;
    public Image cursorImage;
    public Image gameOverImage;
    public Image endImage;
    public Image handImage;
    public Image headerImage;
    public Image introImage;
    public Image clearImage;
    public Image digitImage;
    public Image blockImage;
    public Image sidebarImage;
    public Image titleScreenImage;
    public Image topBarImage;
    /**
     * board[col][row] holds -1 for an empty cell, 0..8 for a piece type dealt from the queue, 9
     * for the start cell and 10 for the goal.
     */
    private int[][] board;
    private byte startCol;
    private byte startRow;
    private byte goalCol;
    private byte goalRow;
    private int noKeyFrames = 0;  // consecutive key events with code 268435455.
    /**
     * Holds the ten leaderboard values that saveScore rewrites and paintHighScores reads.
     */
    public SaveStore highScores = new SaveStore();

    /**
     * Only stores the host; the image fields must be assigned by the caller, and startGame must
     * run before any drawing.
     */
    public PuzzleScreen(GameScene host) {
        this.host = host;

    }
    /***
     * 主render
     */
    public final void paint(Graphics g) {
        // Layers are painted back to front: background, board pieces, gauge, flowing chain, bars,
        // queue, cursor, hand and score, so later calls cover earlier ones.
        host.fillBackground(g, 0x121212);
        paintBackground(g);
        paintBoard(g);
        paintWaterTimer(g);
        paintPlacedPieces(g);
        paintSidebar(g);
        paintNextPieces(g);
        paintCursor(g);
        paintHand(g);
        paintScore(g);
        paintScorePopup(g);
        paintMovesLeft(g);
        // Restores the full 176x220 clip, because the digit painters above leave a 7x7 clip set.
        g.setClip(0, 0, 176, 220);

        g.setColor(0xffffff);
        // Both panel branches return before the soft-key labels, so the labels appear only from
        // stage 6 on.
        if (this.stage < 3) {
            g.drawImage(this.introImage, 48, 90, 20);
            if (level < 10) {
                g.setClip(94, 96, 7, 7);
                // Each glyph in digitImage is 7px wide, so shifting the image left by level*7
                // inside a 7x7 clip shows that digit; level 4 draws the image at x 66, which
                // exposes strip x 28.
                g.drawImage(digitImage, 94 - level * 7, 96, 20);
            } else {
                g.setClip(94, 96, 7, 7);
                // Levels 10 and above use two glyphs, the tens at x 94 and the units at x 101;
                // level 12 shows strip columns 1 and 2.
                g.drawImage(digitImage, 94 - level / 10 * 7, 96, 20);
                g.setClip(101, 96, 7, 7);
                g.drawImage(digitImage, 101 - level % 10 * 7, 96, 20);
            }
            return;
        } else if (this.stage >= 3 && this.stage <= 5) {
            g.drawImage(this.endImage, 48, 90, 20);
            return;
        }
        /*paint soft key labels
         */
        PipeworkCanvas.drawRightLabel(g, "退出", 0xffffff);
        PipeworkCanvas.drawLeftLabel(g, "暂停", 0xffffff);

    }
    /**
     * Level-clear panel, then the next level.
     *
     */
    public final void paintLevelClear(Graphics g) {
        // Every 5 frames the blink toggles and clearTicks advances. After 10 of those steps (about
        // 50 frames) the next level is built and the host switches to state 16.
        if (frameTick > 4) {
            blinkPhase++;
            blinkPhase %= 2;
            frameTick = 0;
            clearTicks++;
        }
        frameTick++;
        // Until ten steps have passed, the frozen play field is redrawn under the clear panel;
        // nothing here calls update, so the flow does not move.
        if (clearTicks < 10) {
            host.fillBackground(g, 0x121212);
            paintBackground(g);
            paintBoard(g);
            paintWaterTimer(g);
            paintPlacedPieces(g);
            paintSidebar(g);
            paintNextPieces(g);
            paintCursor(g);
            paintHand(g);


            paintScore(g);
            paintMovesLeft(g);

            GameScene.drawClipped(g, this.clearImage, 48, 90, 0, 0, 80, 50);
            return;
        }
        // nextLevel also resets clearTicks, so the next clear panel starts counting from zero.
        nextLevel();
        this.host.nextState = GameScene.GS_GAME;
    }
    /**
     * Game-over panel, then the score table.
     */

    public final void paintGameOver(Graphics g) {
        // Same timing as paintLevelClear. After about 50 frames the score is saved and the host
        // moves to state 5.
        if (frameTick > 4) {
            blinkPhase++;
            blinkPhase %= 2;
            frameTick = 0;
            gameOverTicks++;
        }
        frameTick++;
        if (gameOverTicks < 10) {
            host.fillBackground(g, 0x121212);
            paintBackground(g);
            paintBoard(g);
            paintWaterTimer(g);
            paintPlacedPieces(g);
            paintSidebar(g);
            paintNextPieces(g);
            paintCursor(g);
            paintHand(g);


            paintScore(g);
            paintMovesLeft(g);

            GameScene.drawClipped(g, this.gameOverImage, 58, 90, 0, 0, 80, 50);
            return;
        }
        // Runs once gameOverTicks reaches 10; gameOverTicks is reset only by startGame and
        // nextLevel.
        saveScore();
        this.host.nextState = GameScene.GS_RECORDS;
    }
    /**
     * Draws movesLeft at x 100 with the same shift-inside-a-7x7-clip method as the level number:
     * one glyph below 10, two glyphs at x 100 and 107 from 10 up, and strip column 0 when the
     * count is 0.
     */
    private void paintMovesLeft(Graphics g) {
        if (movesLeft < 10 && movesLeft > 0) {
            g.setClip(100, 5, 7, 7);
            g.drawImage(digitImage, 100 - movesLeft * 7, 5, 20);
        } else if (movesLeft >= 10) {
            g.setClip(100, 5, 7, 7);
            g.drawImage(this.digitImage, 100 - movesLeft / 10 * 7, 5, 20);
            g.setClip(107, 5, 7, 7);
            g.drawImage(digitImage, 107 - movesLeft % 10 * 7, 5, 20);
        } else {
            g.setClip(100, 5, 7, 7);
            g.drawImage(this.digitImage, 100, 5, 20);
        }
    }
    /**
     * Applies the points at once and records where the popup goes; popupFrame is not reset, so a
     * new popup that replaces a running one keeps the frame count already reached.
     */
    private void addScore(int points, int col, int row) {
        score += points;
        popupScore = points;
        popupCol = col;
        popupRow = row;
    }
    /**
     * Shows the popup for eight paint calls, starting at the cell's top-left on screen and
     * dropping 1px each call; the ninth call clears it. Only -50 and 40 have glyph layouts, and
     * any other value just runs out its frames without drawing.
     */
    private void paintScorePopup(Graphics g) {
        if (popupScore != 0 && popupFrame < 8) {
            switch (popupScore) {
                case -50:
                    // Draws strip columns 10, 5 and 0 (source x 70, 35, 0); column 10 is also the
                    // glyph that paintScore draws in front of negative scores.
                    GameScene.drawClipped(g, digitImage, popupCol << 4, (popupRow << 4) + 16 + popupFrame, 70, 0, 7, 7);
                    GameScene.drawClipped(g, digitImage, (popupCol << 4) + 7, (popupRow << 4) + 16 + popupFrame, 35, 0, 7, 7);
                    GameScene.drawClipped(g, digitImage, (popupCol << 4) + 14, (popupRow << 4) + 16 + popupFrame, 0, 0, 7, 7);
                    break;
                case 40:
                    // Draws strip columns 11, 4 and 0 (source x 77, 28, 0).
                    GameScene.drawClipped(g, digitImage, popupCol << 4, (popupRow << 4) + 16 + popupFrame, 77, 0, 7, 7);
                    GameScene.drawClipped(g, digitImage, (popupCol << 4) + 7, (popupRow << 4) + 16 + popupFrame, 28, 0, 7, 7);
                    GameScene.drawClipped(g, digitImage, (popupCol << 4) + 14, (popupRow << 4) + 16 + popupFrame, 0, 0, 7, 7);
                    break;
                default:
                    break;
            }
            popupFrame++;
        } else if (popupFrame >= 8) {
            popupFrame = 0;
            popupScore = 0;
        }
    }
    /**
     * Draws the score digit by digit from left to right; pos counts the glyphs already drawn, and
     * each glyph is shown by placing digitImage at x - digit*7 inside a 7px clip at x + pos*7.
     */
    private void paintScore(Graphics g) {
        g.setClip(40, 5, 7, 7);
        int pos = 0;
        // With the clip at x 40..46 and the strip drawn at x -30, strip x 70 is exposed; that is
        // the same glyph the -50 popup starts with.
        if (score < 0) {
            g.drawImage(this.digitImage, -30, 5, 20);
            pos++;
        }
        // Clamping after the sign is drawn limits the number to five digits; the clamped value
        // stays in score for later frames.
        if (score > 99999) {
            score = 99999;
        } else if (score < -99999) {
            score = -99999;
        }
        // Example: a score of -1234 draws the glyph for negative scores first, then the 1000s
        // branch draws 1, 2, 3 and 4 in clips at x 47, 54, 61 and 68.
        int abs = Math.abs(score);
        // From 10000 up, the digits start at x 16 and y 8 instead of x 40 and y 5.
        if (abs >= 10000) {
            int digit = abs / 10000;
            g.setClip(16 + pos * 7, 8, 7, 7);
            g.drawImage(digitImage, 16 + (pos - digit) * 7, 8, 20);
            pos++;
            int digit2 = (abs = abs - digit * 10000) / 1000;
            g.setClip(16 + pos * 7, 8, 7, 7);
            g.drawImage(digitImage, 16 + (pos - digit2) * 7, 8, 20);
            pos++;
            int digit3 = (abs -= digit2 * 1000) / 100;
            g.setClip(16 + pos * 7, 8, 7, 7);
            g.drawImage(digitImage, 16 + (pos - digit3) * 7, 8, 20);
            pos++;
            int digit4 = (abs -= digit3 * 100) / 10;
            g.setClip(16 + pos * 7, 8, 7, 7);
            g.drawImage(digitImage, 16 + (pos - digit4) * 7, 8, 20);
            pos++;
            int digit5 = abs -= digit4 * 10;
            g.setClip(16 + pos * 7, 8, 7, 7);
            g.drawImage(digitImage, 16 + (pos - digit5) * 7, 8, 20);
        } else if (abs >= 1000) {
            int digit = abs / 1000;
            g.setClip(40 + pos * 7, 5, 7, 7);
            g.drawImage(this.digitImage, 40 + (pos - digit) * 7, 5, 20);
            pos++;
            int digit2 = (abs -= digit * 1000) / 100;
            g.setClip(40 + pos * 7, 5, 7, 7);
            g.drawImage(digitImage, 40 + (pos - digit2) * 7, 5, 20);
            pos++;
            int digit3 = (abs -= digit2 * 100) / 10;
            g.setClip(40 + pos * 7, 5, 7, 7);
            g.drawImage(digitImage, 40 + (pos - digit3) * 7, 5, 20);
            pos++;
            int digit4 = abs -= digit3 * 10;
            g.setClip(40 + pos * 7, 5, 7, 7);
            g.drawImage(digitImage, 40 + (pos - digit4) * 7, 5, 20);
        } else if (abs >= 100) {
            int digit = abs / 100;
            g.setClip(40 + pos * 7, 5, 7, 7);
            g.drawImage(digitImage, 40 + (pos - digit) * 7, 5, 20);
            pos++;
            int digit2 = (abs -= digit * 100) / 10;
            g.setClip(40 + pos * 7, 5, 7, 7);
            g.drawImage(digitImage, 40 + (pos - digit2) * 7, 5, 20);
            pos++;
            int digit3 = abs -= digit2 * 10;
            g.setClip(40 + pos * 7, 5, 7, 7);
            g.drawImage(digitImage, 40 + (pos - digit3) * 7, 5, 20);
        } else if (abs >= 10) {
            int digit = abs / 10;
            g.setClip(40 + pos * 7, 5, 7, 7);
            g.drawImage(digitImage, 40 + (pos - digit) * 7, 5, 20);
            pos++;
            int digit2 = abs -= digit * 10;
            g.setClip(40 + pos * 7, 5, 7, 7);
            g.drawImage(digitImage, 40 + (pos - digit2) * 7, 5, 20);
        } else {
            g.setClip(40 + pos * 7, 5, 7, 7);
            g.drawImage(digitImage, 40 + (pos - abs) * 7, 5, 20);
        }
    }
    /**
     * Only slots that hold a type are drawn; source x type*16 selects the piece's 16px frame in
     * blockImage, the same frames paintBoard uses.
     */
    private void paintNextPieces(Graphics g) {
        for (int i = 0; i < 3; i++) {
            if (nextPieces[i][0] > -1) {
                GameScene.drawClipped(g, blockImage, nextPieces[i][1], nextPieces[i][2], nextPieces[i][0] << 4, 0, 16, 16);
            }
        }
    }
    /**
     * Moves pieces down the queue by at most one slot per slot each call and slides each one
     * toward its target y. From three empty slots, the first call draws a piece into slot 0 and
     * carries it through slot 1 into slot 2 with y 0; it then falls 5px per call and reaches 90
     * after 18 calls.
     */
    private void advanceQueue() {
        if (nextPieces[0][0] == -1) {
            nextPieces[0][0] = nextBagPiece();
            nextPieces[0][1] = 158;
            nextPieces[0][2] = 0;
        }
        if (nextPieces[1][0] == -1) {
            nextPieces[1][0] = nextPieces[0][0];
            nextPieces[1][1] = nextPieces[0][1];
            nextPieces[1][2] = nextPieces[0][2];
            nextPieces[0][0] = -1;
            nextPieces[0][1] = 158;
            nextPieces[0][2] = 0;
        }
        // When a placement empties slot 2, the refill cascades over several updates: slot 1 fills
        // slot 2, then on a later call slot 0 fills slot 1, and then a new piece enters slot 0.
        if (nextPieces[2][0] == -1) {
            nextPieces[2][0] = nextPieces[1][0];
            nextPieces[2][1] = nextPieces[1][1];
            nextPieces[2][2] = nextPieces[1][2];
            nextPieces[1][0] = -1;
            nextPieces[1][1] = 158;
            nextPieces[1][2] = 0;
        }

        // The targets 20, 50 and 90 are multiples of 5 and pieces start at y 0, so the != test
        // stops each slide exactly on its target; a piece moved down a slot keeps its y and
        // carries on sliding toward its new, lower target.
        for(int m = 0; m < 3; ++m) {
            if (this.nextPieces[m][2] != slotTargetY[m]) {
                this.nextPieces[m][2] += 5;
            }
        }

    }
    /**
     * Deals the nine types 0..8 from a bag. At index 0 it refills the bag with 0..8 and shuffles
     * it by swapping each position i, from 8 down to 1, with position randomRange(0, i). Swaps
     * only reorder the values, so each run of nine draws from a fresh bag returns every type once.
     */
    private int nextBagPiece() {
        // Wraps after nine draws, so the tenth draw starts a new shuffle.
        if (bagIndex >= 9) {
            bagIndex = 0;
        }

        int k;
        int temp;
        if (bagIndex == 0) {
            for(k = 0; k < 9; ++k) {
                shuffleBag[k] = k;
            }

            for(int i = 8; i > 0; --i) {
                k = GameScene.randomRange(0, i);
                temp = shuffleBag[k];
                shuffleBag[k] = shuffleBag[i];
                shuffleBag[i] = temp;
            }
        }

        ++bagIndex;
        return shuffleBag[bagIndex - 1];
    }
    /**
     * Cell (col,row) is drawn at x col*16 - scrollOffset*6 and y row*16+16, leaving room for the
     * 16px top bar; empty cells are skipped so the background shows through.
     */
    private void paintBoard(Graphics g) {
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 10; row++) {
                if (board[col][row] != -1) {
                    GameScene.drawClipped(g, blockImage,
                            (col << 4) - scrollOffset * 6,
                            (row << 4) + 16,
                            board[col][row] << 4, 0, 16, 16
                    );
                }
            }
        }
    }
    /**
     * The white 20x30 gauge gains one blue line per stage step after stage 5, filling upward from
     * y 169. It holds 20 lines at stage 25, the last step before tryPlacePiece lets the flow move.
     */
    private void paintWaterTimer(Graphics g) {
        //设置画笔颜色
        g.setColor(0xffffff);
        g.fillRect(156, 140, 20, 30);
        //绘图
        if(this.stage > 5 ) {
            for (int m = Math.min(20, this.stage - 5); m > 0; m--) {
                g.setColor(0xff);
                g.drawLine(156, 170 - m, 176, 170 - m);
            }
            return;
        }
    }

    /**
     * Draws the hand sprite at the right edge. The source x is pose*40, plus 20 in the second
     * blink phase, so pose 2 with blinkPhase 1 reads from x 100.
     */
    private void paintHand(Graphics g) {
        // blink frames (blinkPhase 0 vs 1) pick between the two 20px columns of handImage.
        GameScene.drawClipped(g, handImage, 155, 115, this.pose * 40 + 20 * this.blinkPhase, 0, 20, 31);
    }
    /**
     * Alternates two cursor frames with blinkPhase: an 18x18 frame placed one pixel up and left of
     * the cell, and a 16x16 frame taken from source (20,1) and drawn one pixel to the right.
     */
    private void paintCursor(Graphics g) {
        if (blinkPhase == 0) {
            GameScene.drawClipped(g, cursorImage, (cursorCol << 4) - 1 - scrollOffset * 6, (cursorRow << 4) + 16 - 1, 0, 0, 18, 18);
        } else {
            GameScene.drawClipped(g, cursorImage, (cursorCol << 4) + 1 - scrollOffset * 6, (cursorRow << 4) + 16, 20, 1, 16, 16);
        }
    }
    /**
     * Draws nothing until the flow starts. The glow colour restarts at (0,50,200) on every paint
     * and advances once per line, so the same colour gradient runs along the chain from the start
     * cell every frame.
     */
    private void paintPlacedPieces(Graphics g) {
        if (stage > 25) {
            glowGreen = 50;
            glowBlue = 200;
            glowStep = 5;
            // Cells before the tail hold their full fill length; the tail, drawn last, holds the
            // partial length that tryPlacePiece is growing.
            for (int idx = 0; idx < placedCount - 1; idx++) {
                if (placedPieces[idx][0] != -1) {
                    drawConnector(
                            g,
                            placedPieces[idx][0],    // pipe shape
                            placedPieces[idx][3],    // entry side of this cell
                            placedPieces[idx][4],    // length of pipe inside this cell
                            placedPieces[idx][1],    // cell col
                            placedPieces[idx][2]     // cell row
                    );
                }
            }

            if (placedPieces[placedCount - 1][0] != -1) {
                drawConnector(
                        g,
                        placedPieces[placedCount - 1][0],    // pipe shape
                        placedPieces[placedCount - 1][3],    // entry side of this cell
                        placedPieces[placedCount - 1][4],    // length of pipe inside this cell
                        placedPieces[placedCount - 1][1],    // cell col
                        placedPieces[placedCount - 1][2]     // cell row
                );
            }
        }
    }
    /**
     * Performs one flow step. If the tail cell's pipe is not yet full, its fill length grows by
     * one and nothing else happens; otherwise the neighbour on the tail's exit side is tested and
     * is either appended to the chain or ends the run. Example: a type-0 tail entered from side 1
     * exits toward side 2, so the candidate is one row lower and must open on side 0.
     */
    private void tryPlacePiece() {
        // No flow before stage 26; this check also covers the fastDrop path in update.
        if (stage <= 25) return;
        int lastDirection = nextDirection(
                placedPieces[placedCount - 1][0],   // pipe shape of the tail cell
                placedPieces[placedCount - 1][3]    // entry direction of the tail cell
        );

        int candidate[] = new int[] { -1, 0, 0 };  // { pieceType, col, row }

        // fill progress of the tail cell's pipe
        int insideLength = placedPieces[placedCount - 1][4];
        // full pipe length of the tail's shape: 32 for types 0, 1, 7, 8, else 16
        if ((insideLength) < fillLength(placedPieces[placedCount - 1][0])) {
            placedPieces[placedCount - 1][4]++;
            return;
        }

        // nextDirection gives the exit side, and deltaX/deltaY turn it into a grid step: side 1
        // moves left, 3 right, 0 up and 2 down.
        candidate[1] = placedPieces[placedCount - 1][1] + deltaX(lastDirection);  // col
        candidate[2] =  placedPieces[placedCount - 1][2] + deltaY(lastDirection);  // row

        // Leaving the 10x10 grid ends the run with pose 2 and state 19, the same result as every
        // other failed step below.
        if (candidate[1] < 0 || candidate[1] >= 10 || candidate[2] < 0 || candidate[2] >= 10) {
            pose = 2;
            host.nextState = 19;
            return;
        }

        candidate[0] = board[candidate[1]][candidate[2]];  // tile type at candidate cell
        if (candidate[0] == -1) {
            // empty playable cell, not the goal or start
            pose = 2;
            host.nextState = 19;
            return;
        }
        if (candidate[0] == 10) {
            // goal cell. only reachable when flowing right (direction 3); anything else: invalid.
            if (lastDirection != 3) {
                pose = 2;
                host.nextState = 19;
                return;
            }
            // Reaching the goal wins only when every allotted move has been used; arriving while
            // moves remain counts as a failure.
            if (movesLeft == 0) {
                //win!
                pose = 1;
                host.nextState = 21;
                return;
            }
            // reached the goal with moves still remaining
            pose = 2;
            host.nextState = 19;
            return;
        }
        // the candidate piece must open toward the side it is entered from.
        if (!canConnect(candidate[0], opposite(lastDirection))) {
            pose = 2;
            host.nextState = 19;
            return;
        }
        // accepted: append the new cell+piece to the chain and show the +40 popup.
        placedPieces[placedCount][0] = candidate[0];                  // pieceType
        placedPieces[placedCount][1] = candidate[1];                  // col
        placedPieces[placedCount][2] = candidate[2];                  // row
        placedPieces[placedCount][3] = opposite(lastDirection);       // entry direction
        placedPieces[placedCount][4] = 1;                             // brand-new segment: length 1
        addScore(40, placedPieces[placedCount][1], placedPieces[placedCount][2]);
        placedCount++;
        // Kept at 0 or above, so cells laid after the allowance is spent leave movesLeft at 0, and
        // a later arrival at the goal still wins.
        movesLeft--;
        movesLeft = Math.max(movesLeft, 0);
    }
    /**
     * Draws the tile's sweep flash (startIndex..endIndex) in the current glow colour.
     * Tile shape definitions (coordinate tables):drawline(x1,y1,x2,y2).
     *
     * @param g         画笔
     * @param type      瓦片类型
     * @param dir       0=up-entry,1=left-entry,2=down-entry,3=right-entry,-1=start
     * @param length    进入管道长度
     * @param col       列
     * @param row       行
     */
    private void drawConnector(Graphics g, int type, int dir, int length, int col, int row) {
        int step = 0;//传播方向
        int startIndex = 0;//从哪条线开始
        int endIndex = 0;//画到哪条线
        switch (type) {
            case 0: // opens to sides 1 and 2
                if (dir == 1) {
                    step = 1;
                    startIndex = 0;
                    endIndex = length;
                } else if (dir == 2) {
                    step = -1;
                    startIndex = 31;
                    endIndex = 31 - length;
                }
                break;
            case 1: // opens to sides 3 and 2
                if (dir == 3) {
                    step = 1;
                    startIndex = 0;
                    endIndex = length;
                } else if (dir == 2) {
                    step = -1;
                    startIndex = 31;
                    endIndex = 31 - length;
                }
                break;
            case 2: // opens to sides 1 and 3
                if (dir == 1) {
                    step = 1;
                    startIndex = 0;
                    endIndex = length;
                } else if (dir == 3) {
                    step = -1;
                    startIndex = 15;
                    endIndex = 15 - length;
                }
                break;
            case 3: // opens to sides 1 and 3
                if (dir == 1) {
                    step = 1;
                    startIndex = 0;
                    endIndex = length;
                } else if (dir == 3) {
                    step = -1;
                    startIndex = 15;
                    endIndex = 15 - length;
                }
                break;
            case 4: // opens to sides 0 and 2
                if (dir == 0) {
                    step = 1;
                    startIndex = 0;
                    endIndex = length;
                } else if (dir == 2) {
                    step = -1;
                    startIndex = 15;
                    endIndex = 15 - length;
                }
                break;
            case 5: // opens to sides 0 and 2
                if (dir == 0) {
                    step = 1;
                    startIndex = 0;
                    endIndex = length;
                } else if (dir == 2) {
                    step = -1;
                    startIndex = 15;
                    endIndex = 15 - length;
                }
                break;
            case 6: // ╬ cross
                if (dir == 1) {
                    step = 1;
                    startIndex = 0;
                    endIndex = length;
                } else if (dir == 3) {
                    step = -1;
                    startIndex = 15;
                    endIndex = 15 - length;
                }
                if (dir == 0) {
                    step = 1;
                    startIndex = 16;
                    endIndex = length + 16;
                } else if (dir == 2) {
                    step = -1;
                    startIndex = 31;
                    endIndex = 31 - length;
                }
                break;
            case 7: // opens to sides 1 and 0
                if (dir == 1) {
                    step = 1;
                    startIndex = 0;
                    endIndex = length;
                } else if (dir == 0) {
                    step = -1;
                    startIndex = 31;
                    endIndex = 31 - length;
                }
                break;
            case 8: // opens to sides 3 and 0
                if (dir == 3) {
                    step = 1;
                    startIndex = 0;
                    endIndex = length;
                } else if (dir == 0) {
                    step = -1;
                    startIndex = 31;
                    endIndex = 31 - length;
                }
                break;
            // The start cell is drawn only for the -1 entry side stored in placedPieces[0].
            case 9: // start cell
                if (dir == -1) {
                    step = 1;
                    startIndex = 0;
                    endIndex = length;
                }
                break;
            default:
                break;
        }
        if (step == 1) {
            for (int idx = startIndex; idx < endIndex; idx += step) {
                // All-zero table entries are gaps in the shape and are not drawn.
                if (!(ShapeTable.shapeCoords[type][idx][0] + ShapeTable.shapeCoords[type][idx][1] + ShapeTable.shapeCoords[type][idx][2] + ShapeTable.shapeCoords[type][idx][3] <= 0)) {
                    // The full 176x220 area is restored before each line, so the line is not cut
                    // off by a narrower clip left by earlier drawing.
                    g.setClip(0, 0, 176, 220);
                    // Called once per line drawn, so the colour moves 5 steps along its range with
                    // every line.
                    setGlowColor(g);
                    g.drawLine(
                            col * 16 + ShapeTable.shapeCoords[type][idx][0] - scrollOffset * 6,
                            row * 16 + 16 + ShapeTable.shapeCoords[type][idx][1],
                            col * 16 + ShapeTable.shapeCoords[type][idx][2] - scrollOffset * 6,
                            row * 16 + 16 + ShapeTable.shapeCoords[type][idx][3]
                    );
                }
            }
            return;
        }
        if (step == -1) {
            for (int idx = startIndex; idx > endIndex; idx += step) {
                if (!(ShapeTable.shapeCoords[type][idx][0] + ShapeTable.shapeCoords[type][idx][1] + ShapeTable.shapeCoords[type][idx][2] + ShapeTable.shapeCoords[type][idx][3] <= 0)) {
                    g.setClip(0, 0, 176, 220);
                    setGlowColor(g);
                    g.drawLine(
                            (col << 4) + ShapeTable.shapeCoords[type][idx][0] - scrollOffset * 6,
                            (row << 4) + 16 + ShapeTable.shapeCoords[type][idx][1],
                            (col << 4) + ShapeTable.shapeCoords[type][idx][2] - scrollOffset * 6,
                            (row << 4) + 16 + ShapeTable.shapeCoords[type][idx][3]
                    );
                }
            }
        }
    }

    /**
     * Green bounces between 50 and 200 in steps of 5 while blue moves the opposite way, so green
     * plus blue stays 250: lines go (0,50,200), (0,55,195) and so on up to (0,200,50), then back
     * down.
     */
    private void setGlowColor(Graphics g) {
        if (glowGreen >= 200) {
            glowStep = -5;
        } else if (glowGreen <= 50) {
            glowStep = 5;
        }
        g.setColor(0, glowGreen, glowBlue);//(int r, int g, int b)
        glowGreen += glowStep;
        glowBlue -= glowStep;
    }
    /**
     * Both bars are drawn after the board, so they cover cells under them; with scrollOffset 0,
     * column 9 spans x 144..159 and its part from x 153 on is hidden by the sidebar.
     */
    private void paintSidebar(Graphics g) {
        GameScene.drawClipped(g, topBarImage, 0, 0, 0, 0, 153, 16);
        GameScene.drawClipped(g, sidebarImage, 153, 0, 0, 0, 23, 192);
    }
    /**
     * 创建背景
     */
    private void paintBackground(Graphics g) {

        for (int col = 0; col < 5; col++) {
            for (int row = 0; row < 5; row++) {
                GameScene.drawClipped(g, tileImage, (col << 5) - scrollOffset * 6, (row << 5) + 16, (level - 1) % 5 << 5, 0, 32, 16);
                GameScene.drawClipped(g, tileImage, (col << 5) + 16 - scrollOffset * 6, (row << 5) + 32, (level - 1) % 5 << 5, 0, 16, 16);
                GameScene.drawClipped(g, tileImage, (col << 5) - scrollOffset * 6, (row << 5) + 32, ((level - 1) % 5 << 5) + 16, 0, 16, 16);
            }
        }
    }

    /**
     * Counts key events with code 268435455 for the waiting pose, then ignores all other input
     * until stage 6. Codes -7 and -6 set the host to GS_TITLE and GS_PAUSE.
     */
    public final void keyPressed(int scanCode) {

        if (scanCode == 268435455) {
            noKeyFrames++;
        } else {
            noKeyFrames = 0;
        }

        if (stage <= 5) {
            return;
        }

        switch (scanCode) {
            case -7:
                this.host.nextState = GameScene.GS_TITLE;
                return;
            case -6:
                this.host.nextState = GameScene.GS_PAUSE;

                return;
            case -5:
            case Canvas.KEY_NUM5:
                // A piece drops only onto a cell that is not the start, the goal or part of the
                // chain, and only when slot 2 holds a piece; overwriting an existing piece costs
                // 50 points. advanceQueue refills the emptied slot 2 over the following updates.
                if (canPlaceAtCursor()) {
                    if (board[cursorCol][cursorRow] != -1) {
                        // replacing a piece costs 50 points
                        addScore(-50, cursorCol, cursorRow);
                    }
                    board[cursorCol][cursorRow] = nextPieces[2][0];
                    nextPieces[2][0] = -1;
                    return;
                }
                return;
            case -4:
            case Canvas.KEY_NUM6:

                // --- MOVE CURSOR RIGHT ---

                if (cursorCol < 9) {
                    cursorCol++;
                }
                return;
            case -3:
            case Canvas.KEY_NUM4:

                // --- MOVE CURSOR LEFT ---

                if (cursorCol > 0) {
                    cursorCol--;
                }
                return;
            case -2:
            case Canvas.KEY_NUM8:

                // --- MOVE CURSOR DOWN ---

                if (cursorRow < 9) {
                    cursorRow++;
                }
                return;
            case -1:
            case Canvas.KEY_NUM2:

                // --- MOVE CURSOR UP ---
                // Move cursor up by one cell if not at the top edge.

                if (cursorRow > 0) {
                    cursorRow--;
                }
                return;
            case Canvas.KEY_NUM0:
                // 0：立刻运送管道
                if (this.stage > 25) {
                    this.fastDrop = true;
                }
                return;
            default:
                return;
        }
    }
    //管道铺设
    private boolean canPlaceAtCursor() {
        // The start (9) and goal (10) cells can never be replaced.
        if ((board[cursorCol][cursorRow] == 9) || (board[cursorCol][cursorRow] == 10)) {
            return false;
        }
        if (this.nextPieces[2][0] == -1) {
            return false;
        }
        // Cells already on the chain are locked, so the board under every placedPieces entry keeps
        // the type the flow checked.
        for (int cur = 0; cur < placedCount; cur++) {
            if (cursorCol == placedPieces[cur][1] && cursorRow == placedPieces[cur][2]) {
                return false;
            }
        }
        return true;
    }


    /**
     * Runs one frame of play. stage advances every 21 calls and, unless fastDrop is set, each
     * advance runs one flow step; with fastDrop set, a flow step runs every frame. After that the
     * queue slides, the scroll follows the cursor, and the idle and waiting poses are chosen.
     */
    public final void update() {
        if (this.secondCounter > 20) {
            stage++;
            this.secondCounter = 0;
            // once the timer has elapsed we normally try to extend the chain by one cell;
            // while fastDrop is held the chain is extended every frame below instead.
            if (!this.fastDrop) {
                tryPlacePiece();
            }
        }

        // The blink cadence matches the end panels because they share frameTick.
        if (this.frameTick > 4) {
            blinkPhase++;
            blinkPhase %= 2;
            this.frameTick = 0;
        }

        if (this.fastDrop) {
            tryPlacePiece();
        }
        frameTick++;
        secondCounter++;
        advanceQueue();

        // From column 6 onward, the whole board shifts 6px to the left.
        if (cursorCol >= 6) {
            scrollOffset = 1;
        } else {
            scrollOffset = 0;
        }

        idleCounter++;
        // Every 11 frames the pose is set to randomRange(0,1)*3, overwriting a pose 1 or 2 that
        // tryPlacePiece set.
        if (idleCounter > 10) {
            pose = (byte) (GameScene.randomRange(0, 1) * 3);
            idleCounter = 0;
        }

        // After more than 40 consecutive code-268435455 key events, pose 4 replaces the idle pose
        // every frame unless the pose is 1.
        if (noKeyFrames > 40 & pose != 1) {
            pose = 4;
        }
    }

    //start.各种参数初始化
    public final void startGame() {
        // Sets up a new game at level 1: clears the board, places the start and goal, reduces the
        // chain to the start cell alone, and resets score and moves.
        gameOverTicks = 0;
        level = 1;
        pose = 0;
        bagIndex = 0;
        board = new int[10][10];
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 10; row++) {
                board[col][row] = -1;
            }
        }

        // The start and goal come from randomRange(2, 8), and the goal is redrawn until their
        // Manhattan distance is more than 3, which also keeps them on different cells; for
        // example, start (3,4) and goal (5,5) are 3 apart and get redrawn.
        startCol = (byte) GameScene.randomRange(2, 8);
        startRow = (byte) GameScene.randomRange(2, 8);
        goalRow = (byte) GameScene.randomRange(2, 8);
        goalCol = (byte) GameScene.randomRange(2, 8);
        while (Math.abs(startCol - goalCol) + Math.abs(goalRow - startRow) <= 3) {
            goalRow = (byte) GameScene.randomRange(2, 8);
            goalCol = (byte) GameScene.randomRange(2, 8);
        }
        // The cursor starts on the start cell.
        cursorCol = startCol;
        cursorRow = startRow;
        board[startCol][startRow] = 9;
        board[goalCol][goalRow] = 10;


        // The queue is allocated only once and kept across games and levels, so pieces still
        // queued carry over.
        if (nextPieces == null) {
            nextPieces = new int[3][3];//二维数组水管信息 

            // Mark all 3 slots as empty (-1).
            for (int row = 0; row < 3; row++) {

                // Mark this slot as empty
                for (int col = 0; col < 3; col++) {
                    nextPieces[row][col] = -1;
                }
            }
        }

        // Entries from 1 up are marked type -1 so unused slots can be recognised; entry 0 is the
        // start cell with entry side -1, which nextDirection maps to an exit to the right.
        placedPieces = new int[98][5];//已铺设管道链
        for (int idx = 1; idx < 98; idx++) {
            placedPieces[idx][0] = -1;
        }
        //管道结构[type,col,row,entryDirection,fillLength]
        placedPieces[0][0] = 9;
        placedPieces[0][1] = startCol;
        placedPieces[0][2] = startRow;
        placedPieces[0][3] = -1;
        placedPieces[0][4] = 0;
        placedCount = 1;
        stage = 0;
        noKeyFrames = 0;
        // (1 << 1) + 3 gives 5 moves on level 1.
        movesLeft = (level << 1) + 3;
        score = 0;
        System.gc();
    }

    private static int fillLength(int type) {
        if (type == 0
                || type == 1
                || type == 7
                || type == 8) {
            return 32;
        }
        return 16;
    }



    /**
     * Maps a shape and the side the flow entered through to the side it leaves by, with 0 up, 1
     * left, 2 down and 3 right; -1 means the shape has no opening on that side. For the start cell
     * (9), only the stored -1 entry is valid, and it exits to the right.
     */
    private static int nextDirection(int type, int dir) {
        switch (type) {
            case 0:                         // opens to sides 1 and 2
                if (dir == 1) {
                    return 2;
                }
                if (dir == 2) {
                    return 1;
                }
                return -1;

            case 1:                         // opens to sides 3 and 2
                if (dir == 3) {
                    return 2;
                }
                if (dir == 2) {
                    return 3;
                }
                return -1;

            case 2:                         // opens to sides 1 and 3
                if (dir == 1) {
                    return 3;
                }
                if (dir == 3) {
                    return 1;
                }
                return -1;

            case 3:                         // opens to sides 1 and 3
                if (dir == 1) {
                    return 3;
                }
                if (dir == 3) {
                    return 1;
                }
                return -1;

            case 4:                         // opens to sides 0 and 2
                if (dir == 0) {
                    return 2;
                }
                if (dir == 2) {
                    return 0;
                }
                return -1;

            case 5:                         // opens to sides 0 and 2
                if (dir == 0) {
                    return 2;
                }
                if (dir == 2) {
                    return 0;
                }
                return -1;

            case 6:                         // ╬ crossing pipe : passes straight through
                if (dir == 1) {
                    return 3;
                }
                if (dir == 3) {
                    return 1;
                }
                if (dir == 0) {
                    return 2;
                }
                if (dir == 2) {
                    return 0;
                }
                return -1;

            case 7:                         // opens to sides 1 and 0
                if (dir == 1) {
                    return 0;
                }
                if (dir == 0) {
                    return 1;
                }
                return -1;

            case 8:                         // opens to sides 3 and 0
                if (dir == 3) {
                    return 0;
                }
                if (dir == 0) {
                    return 3;
                }
                return -1;

            case 9:                         // START tile : flow leaves heading right
                if (dir == -1) {
                    return 3;
                }
                return -1;

            default:
                return -1;
        }
    }



    /**
     * Column step for leaving through side dir: -1 for left, +1 for right, and 0 for every other
     * value, including -1.
     */
    private static int deltaX(int dir) {
        switch (dir) {
            case 1:
                return -1;                  // moving left

            case 0:
            case 2:
                return 0;                   // moving up or down, no horizontal step

            case 3:
                return 1;                   // moving right

            default:
                return 0;
        }
    }


    /**
     * Vertical step for a movement direction (codes as in nextDirection()).
     */
    private static int deltaY(int dir) {
        switch (dir) {
            case 0:
                return -1;                  // moving up

            case 1:
            case 3:
                return 0;                   // moving left or right

            case 2:
                return 1;                   // moving down

            default:
                return 0;
        }
    }


    /**
     * Returns the direction code pointing the opposite way from dir (0<->2, 1<->3), -1 otherwise.
     */
    private static int opposite(int dir) {
        switch (dir) {
            case 0:
                return 2;

            case 1:
                return 3;

            case 2:
                return 0;

            case 3:
                return 1;

            default:
                return -1;
        }
    }



    /**
     * Whether a shape opens on side dir; tryPlacePiece passes opposite(exit side), so a cell below
     * the tail must open on side 0. For types 0..8 and sides 0..3, it returns true exactly when
     * nextDirection returns something other than -1.
     */
    private static boolean canConnect(int type, int dir) {
        switch (type) {
            case 10:
                return dir == 1;        // GOAL: entered from side 1 only

            case 9:
                return false;           // START tile: never entered

            case 0:
                return (dir == 1) || (dir == 2);

            case 1:
                return (dir == 3) || (dir == 2);

            case 2:
                return (dir == 1) || (dir == 3);

            case 3:
                return (dir == 1) || (dir == 3);

            case 4:
                return (dir == 0) || (dir == 2);

            case 5:
                return (dir == 0) || (dir == 2);

            case 7:
                return (dir == 1) || (dir == 0);
            case 8:
                return (dir == 3) || (dir == 0);
            case 6:
                return true;            // cross: any side

            default:
                return false;
        }
    }






// ----------------------------------------------------------------------------------------------
// Advances to the next level and builds a fresh random board the same way startGame() does.
// ----------------------------------------------------------------------------------------------


    private void nextLevel() {
        // Unlike startGame, it keeps the score and raises only the level, so the allowance grows
        // by 2 per level (level 2 gets 7 moves); it also resets clearTicks so the next clear panel
        // runs again.
        level++;
        bagIndex = 0;
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 10; row++) {
                board[col][row] = -1;
            }
        }
        startCol = (byte) GameScene.randomRange(2, 8);
        startRow = (byte) GameScene.randomRange(2, 8);
        goalRow = (byte) GameScene.randomRange(2, 8);
        goalCol = (byte) GameScene.randomRange(2, 8);
        while ((Math.abs(startCol - goalCol) + Math.abs(goalRow - startRow)) <= 3) {
            goalRow = (byte) GameScene.randomRange(2, 8);
            goalCol = (byte) GameScene.randomRange(2, 8);
        }
        cursorCol = startCol;
        cursorRow = startRow;
        board[startCol][startRow] = 9;
        board[goalCol][goalRow] = 10;

        if (nextPieces == null) {
            nextPieces = new int[3][3];
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    nextPieces[row][col] = -1;
                }
            }
        }

        placedPieces = new int[98][5];
        for (int idx = 1; idx < 98; idx++) {
            placedPieces[idx][0] = -1;
        }
        placedPieces[0][0] = 9;
        placedPieces[0][1] = startCol;
        placedPieces[0][2] = startRow;
        placedPieces[0][3] = -1;
        placedPieces[0][4] = 0;
        placedCount = 1;
        movesLeft = (level << 1) + 3;
        clearTicks = 0;
        gameOverTicks = 0;
        pose = 0;
        noKeyFrames = 0;
        stage = 0;
        System.gc();
    }
// ----------------------------------------------------------------------------------------------
// Key release handlers. keyReleased clears fast drop and, for '0', the noKeyFrames counter;
// handleSoftKey maps the right soft key to state 1.
// ----------------------------------------------------------------------------------------------

    public final void keyReleased(int scanCode) {
        switch (scanCode) {
            case Canvas.KEY_NUM0:
            noKeyFrames = 0;
        }
        // Releasing any key other than code 268435455 ends fast flow, whether or not that key was
        // 0.
        if (scanCode != 268435455) {
            fastDrop = false;
        }
    }

    /**
     * Handles only code -7, which also sets GS_TITLE; unlike keyPressed, this does not depend on
     * stage.
     */
    public final void handleSoftKey(int scanCode) {
        switch (scanCode) {
            case -7:
                this.host.nextState = GameScene.GS_TITLE;
                break;
        }
    }

    // ----------------------------------------------------------------------------------------------
// Score persistence: puts the current score into the last slot of the top-10 list and re-sorts it.
// ----------------------------------------------------------------------------------------------
    private void saveScore() {
        int scores[] = new int[10];

        for (int i = 0; i < 10; i++) {
            scores[i] = highScores.readInt(4, i);
        }

        scores[9] = score;

        // Sorts into descending order by exchange: each pass swaps any larger later value into
        // pos. Example: stored values from 1000 down to 100 in steps of 100 and a score of 550
        // make slot 9 hold 550, and the sort moves it to index 5, between 600 and 500.
        for (int pos = 0; pos < 10; pos++) {
            for (int look = pos + 1; look < 10; look++) {
                if (scores[pos] < scores[look]) {
                    int swapTmp = scores[pos];
                    scores[pos] = scores[look];
                    scores[look] = swapTmp;
                }
            }
        }
        for (int i = 0; i < 10; i++) {
            highScores.writeInt(scores[i], 4, i);
        }
        // All ten values are written back before save, so the stored list stays sorted.
        highScores.save();
    }

    // ----------------------------------------------------------------------------------------------
// Leaderboard screen.
// ----------------------------------------------------------------------------------------------


    public final void paintHighScores(Graphics g) {
        // Draws the leaderboard: a header, a tile pattern always taken from tile column 0, then
        // ten rows 16px apart with the rank label at x 0 and the stored value at x 88, read from
        // highScores on every paint.
        int boardScores[] = new int[10];

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xffffff);
        GameScene.drawClipped(g, headerImage, 0, 0, 0, 0, 176, 20);

        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 6; row++) {
                GameScene.drawClipped(g, tileImage, col << 5, (row << 5) + 16, 0, 0, 32, 16);
                GameScene.drawClipped(g, tileImage, (col << 5) + 16, (row << 5) + 32, 0, 0, 16, 16);
                GameScene.drawClipped(g, tileImage, col << 5, (row << 5) + 32, 16, 0, 16, 16);
            }
        }

        for (int row = 0; row < 10; row++) {
            boardScores[row] = highScores.readInt(4, row);
            g.drawString(new StringBuffer().append(" 第 ").append(row + 1).append("名            ").toString(), 0, (row + 1) * 16, 20);
            g.drawString(new StringBuffer().append("").append(boardScores[row]).toString(), 88, (row + 1) * 16, 20);
        }

        g.setClip(0, 0, 176, 220);
        g.setColor(200, 200, 200);
        // Grey bar at the bottom of the screen, behind the back label.
        g.fillRect(0, 203, 176, 17);
        g.setColor(0, 0, 0);

        // Draw back button label on the leaderboard screen bottom bar.
        PipeworkCanvas.drawRightLabel(g, "返回", 0xffffff);
    }
}
