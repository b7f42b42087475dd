/*
 * Drives one running game through its jobs and then checks single rules. NAME_ASCENDING runs job1
 * to job8 in order before the rule tests, and later jobs rely on earlier ones: job8 expects the
 * score of 130 that job5 saved. Job tests move the shared game to a known screen with toTitle or
 * pausedGame and then press keys. Rule tests instead call game methods directly on a puzzle from
 * flowingPuzzle, which runs outside the game loop, so frame timing plays no part in them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs one after the other in one running Gamelet, then the rules they rest on. Job tests
 * drive the game with the phone's keys; reflection only sets up what would otherwise take a
 * minute of play, such as the timer that lets the water go.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PipeworkJobsTest extends Harness {

    /**
     * One emulator serves the whole class, so all tests share its game and its record store under
     * the temporary home.
     */
    @BeforeClass
    public static void startGamelet() throws Exception {
        start();
    }

    // The emulator waits for ever on the size of an image made from broken bytes.
    @Test(timeout = 60000)
    public void job1StartLoadsTheSheetsAndBlinksTheStartScreen() {
        Object puzzle = puzzle();
        assertEquals(176, ((Image) get(puzzle, "titleScreenImage")).getWidth());
        assertEquals(176, ((Image) get(puzzle, "blockImage")).getWidth());
        assertEquals(84, ((Image) get(puzzle, "digitImage")).getWidth());
        // job7 turns forward and then back from the last page, which needs at least two pages.
        assertTrue((Integer) get(canvas, "pageCount") >= 2);
        // A stream that hands over its bytes in pieces still yields each image whole and in turn.
        Object sheet = make("ImageSheet", 'p', 0, 0);
        set(sheet, "stream", trickle((InputStream) get(sheet, "stream")));
        // Each image is read in turn from a stream giving at most 64 bytes a read, and the
        // expected widths show each was read whole.
        assertEquals(160, ((Image) call(sheet, "readImage")).getWidth());
        assertEquals(36, ((Image) call(sheet, "readImage")).getWidth());
        // animTick comes back to 1 after reaching 6, so the start screen keeps cycling while the
        // state stays 0.
        waitFor(() -> (Integer) get(scene(), "animTick") == 6);
        waitFor(() -> (Integer) get(scene(), "animTick") == 1);
        assertEquals(0, state());
    }

    @Test
    public void job2TitleMenuMovesWithWrapAndChooses() {
        press('1');
        waitFor(() -> state() == 1);
        // '2' lands on index 3, and -2 then steps to 0, so moving past the last entry wraps to the
        // first.
        press('2');
        assertEquals(3, get(scene(), "menuIndex"));
        press(-2);
        assertEquals(0, get(scene(), "menuIndex"));
        // '8' steps down one entry, like -2, and '5' chooses it, reaching state 4; -7 goes back to
        // the title with the index reset to 0.
        press('8');
        press('5');
        waitFor(() -> state() == 4);
        press(-7);
        waitFor(() -> state() == 1);
        assertEquals(0, get(scene(), "menuIndex"));
        // Two steps down reach index 2, and -6 chooses it, reaching state 5, the screen job8 opens
        // with '8', '8', '5'.
        press(-2);
        press(-2);
        press(-6);
        waitFor(() -> state() == 5);
    }

    @Test
    public void job3PlayALevelLaysPiecesAndTheWaterFillsThem() {
        toTitle();
        press(-5);
        waitFor(() -> state() == 16);
        Object puzzle = puzzle();
        int[][] board = (int[][]) get(puzzle, "board");
        int col = (Byte) get(puzzle, "startCol"), row = (Byte) get(puzzle, "startRow");
        // A new game marks the start cell with 9 and the goal cell with 10, the same values
        // flowingPuzzle writes to move them, and gives 5 moves.
        assertEquals(9, board[col][row]);
        assertEquals(10, board[(Byte) get(puzzle, "goalCol")][(Byte) get(puzzle, "goalRow")]);
        assertEquals(5, get(puzzle, "movesLeft"));
        int[][] queue = (int[][]) get(puzzle, "nextPieces");
        // Every slot starts empty at -1 and fills a few frames after the game begins.
        waitFor(() -> queue[0][0] >= 0 && queue[1][0] >= 0 && queue[2][0] >= 0);

        // Keys wait for the intro panels.
        press('6');
        // While stage is 5 or lower, the intro panels are up and the cursor ignores keys, staying
        // on the start column.
        assertEquals((byte) col, get(puzzle, "cursorCol"));
        waitFor(() -> (Integer) get(puzzle, "stage") > 5);
        press('6');
        assertEquals((byte) (col + 1), get(puzzle, "cursorCol"));
        // Slot 2 holds the piece that is laid next.
        int piece = queue[2][0];
        press('5');
        assertEquals(piece, board[col + 1][row]);
        assertEquals(0, get(puzzle, "score"));
        waitFor(() -> queue[2][0] >= 0);
        // Laying over a cell that already holds a piece costs 50 points, so the score goes from 0
        // to -50; the wait above lets the slot refill first.
        press(-5);
        assertEquals(-50, get(puzzle, "score"));

        // The view shifts left by 6 px while the cursor is in columns 6 to 9.
        while ((Byte) get(puzzle, "cursorCol") < 9)
            press(-4);
        waitFor(() -> (Integer) get(puzzle, "scrollOffset") == 1);
        while ((Byte) get(puzzle, "cursorCol") > 5)
            press('4');
        waitFor(() -> (Integer) get(puzzle, "scrollOffset") == 0);
        // -3 moves left and -4 moves right, bringing the cursor back to the column beside the
        // start.
        while ((Byte) get(puzzle, "cursorCol") > col + 1)
            press(-3);
        while ((Byte) get(puzzle, "cursorCol") < col + 1)
            press(-4);
        // -1 and '2' each move up a row, reaching row - 2, and -2 and '8' each move back down.
        press(-1);
        press('2');
        assertEquals((byte) (row - 2), get(puzzle, "cursorRow"));
        press(-2);
        press('8');
        assertEquals((byte) row, get(puzzle, "cursorRow"));

        // A straight pipe right of the start; the water goes once the timer passes stage 25.
        waitFor(() -> queue[2][0] >= 0);
        // Writing the slot directly makes the next piece the straight pipe, value 2, whatever the
        // bag dealt.
        queue[2][0] = 2;
        press('5');
        assertEquals(2, board[col + 1][row]);
        set(puzzle, "stage", 25);
        int[][] chain = (int[][]) get(puzzle, "placedPieces");
        // Index 4 of a chain entry is its fill. The start reads 0 until the water goes, and
        // flowingPuzzle sets it to 16 for a full start.
        assertEquals(0, chain[0][4]);
        waitFor(() -> (Integer) get(puzzle, "stage") == 26);
        // fastDrop stays set only while '0' is held, as the last wait shows after the release.
        hold('0');
        assertTrue((Boolean) get(puzzle, "fastDrop"));
        waitFor(() -> (Byte) get(puzzle, "placedCount") == 2);
        release('0');
        // Two lays over the filled cell cost 50 each, making -100, and the water entering the pipe
        // adds 40 and spends one move, 5 to 4; chain[1][1] is that pipe's column.
        assertEquals(-100 + 40, get(puzzle, "score"));
        assertEquals(4, get(puzzle, "movesLeft"));
        assertEquals(col + 1, chain[1][1]);
        waitFor(() -> !(Boolean) get(puzzle, "fastDrop"));
    }

    @Test
    public void job4ClearALevelStartsTheNextWithTwoMoreMoves() {
        Object puzzle = pausedGame();
        // The last column is 9, so a start at column 7 or lower leaves room for the pipe and the
        // goal in the next two columns.
        while ((Byte) get(puzzle, "startCol") > 7)
            call(puzzle, "startGame");
        int[][] board = (int[][]) get(puzzle, "board");
        int col = (Byte) get(puzzle, "startCol"), row = (Byte) get(puzzle, "startRow");
        board[col + 1][row] = 2;
        // With one move left, the water fills the pipe and spends that move, then reaches the
        // goal, which clears the level.
        board[col + 2][row] = 10;
        set(puzzle, "movesLeft", 1);
        set(puzzle, "stage", 26);
        set(puzzle, "score", 0);
        // '5' resumes from the pause that pausedGame entered.
        press('5');
        waitFor(() -> state() == 16);
        hold('0');
        waitFor(() -> state() == 21);
        release('0');
        waitFor(() -> state() == 16);
        assertEquals(2, get(puzzle, "level"));
        // A new game gives 5 moves and level 2 starts with 7. The 40 earned is kept, and stage
        // goes back to 0, so the intro panels run again.
        assertEquals(7, get(puzzle, "movesLeft"));
        assertEquals(40, get(puzzle, "score"));
        assertEquals(0, get(puzzle, "stage"));
    }

    @Test
    public void job5LoseSavesTheScoreIntoTheTable() {
        Object puzzle = pausedGame();
        set(puzzle, "score", 130);
        set(puzzle, "stage", 26);
        press(-6);
        waitFor(() -> state() == 16);
        hold('0');
        // The game passes through state 19 before the score table in state 5, and job8 later reads
        // the saved 130 back.
        waitFor(() -> state() == 19);
        release('0');
        waitFor(() -> state() == 5);
        int[] table = scores(get(puzzle, "highScores"));
        assertTrue(Arrays.toString(table), Arrays.stream(table).anyMatch(s -> s == 130));
        for (int i = 1; i < 10; i++)
            assertTrue(table[i - 1] >= table[i]);
    }

    @Test
    public void job6PauseResumesTheSameGameOrLeavesToTheTitle() {
        Object puzzle = pausedGame();
        Object board = get(puzzle, "board");
        press(-5);
        waitFor(() -> state() == 16);
        press(-6);
        waitFor(() -> state() == 6);
        press(-6);
        waitFor(() -> state() == 16);
        press(-6);
        waitFor(() -> state() == 6);
        press(-7);
        waitFor(() -> state() == 1);
        // Leaving to the title keeps the same board array on the puzzle.
        assertTrue(board == get(puzzle, "board"));
        press(-5);
        waitFor(() -> state() == 16);
        set(puzzle, "stage", 6);
        press(-7);
        waitFor(() -> state() == 1);
    }

    @Test
    public void job7HelpTurnsItsPagesAndGoesBack() {
        toTitle();
        press(-2);
        press(-5);
        waitFor(() -> state() == 4);
        int pages = (Integer) get(canvas, "pageCount");
        // -4 and '6' turn forward, and '4' and -3 turn back; '4' on page 0 stays there, as '6'
        // does on the last page.
        assertEquals(0, get(canvas, "page"));
        press(-4);
        assertEquals(1, get(canvas, "page"));
        press('4');
        press('4');
        assertEquals(0, get(canvas, "page"));
        for (int page = 1; page < pages; page++) {
            press('6');
            assertEquals(page, get(canvas, "page"));
        }
        press('6');
        assertEquals(pages - 1, get(canvas, "page"));
        press(-3);
        assertEquals(pages - 2, get(canvas, "page"));
        press(-7);
        waitFor(() -> state() == 1);

        // The same text when the stream hands it over in pieces.
        Object text = get(canvas, "textTable");
        // The ImageSheet's stream is read again in pieces of 64 bytes, and every entry must match
        // the running table.
        Object pieces = make("StringTable", trickle((InputStream) call(make("ImageSheet", 'r', 0, 0), "getStream")));
        for (int i = 0; i < (Integer) get(text, "count"); i++)
            assertEquals(call(text, "get", i), call(pieces, "get", i));
    }

    @Test
    public void job8HighScoresAreKeptForTheNextRun() {
        toTitle();
        press('8');
        press('8');
        press('5');
        waitFor(() -> state() == 5);
        int[] shown = scores(get(puzzle(), "highScores"));
        assertTrue(Arrays.toString(shown), Arrays.stream(shown).anyMatch(s -> s == 130));
        // A new SaveStore reads the same ten scores, so the table was written to the record store
        // and not only held in memory.
        assertArrayEquals(shown, scores(make("SaveStore")));
        press(-7);
        waitFor(() -> state() == 1);
    }

    @Test
    public void ruleFlowJoinsOnlyAPieceOpenToItsEntrySide() {
        Object puzzle = flowingPuzzle();
        int[][] board = (int[][]) get(puzzle, "board");
        int[][] chain = (int[][]) get(puzzle, "placedPieces");
        // Index 1 of a chain entry is the column and index 2 the row; entry 0 is the start.
        int col = chain[0][1], row = chain[0][2];
        // An elbow open left and down is entered from the left; its 32 lines fill before the
        // water turns down into a vertical pipe, entered from its top.
        board[col + 1][row] = 0;
        board[col + 1][row + 1] = 4;
        // One step carries the water from the full start into the elbow at col + 1, adding an
        // entry and 40 points and spending one move, 5 to 4.
        call(puzzle, "tryPlacePiece");
        assertEquals((byte) 2, get(puzzle, "placedCount"));
        assertEquals(1, chain[1][3]);
        assertEquals(40, get(puzzle, "score"));
        assertEquals(4, get(puzzle, "movesLeft"));
        for (int i = 1; i < 32; i++)
            call(puzzle, "tryPlacePiece");
        assertEquals((byte) 2, get(puzzle, "placedCount"));
        call(puzzle, "tryPlacePiece");
        assertEquals((byte) 3, get(puzzle, "placedCount"));
        assertEquals(0, chain[2][3]);
        assertEquals(row + 1, chain[2][2]);
        // nextState stays -1 while the water flows; 19 marks the leak below.
        assertEquals(-1, get(get(puzzle, "host"), "nextState"));

        // The cross takes the water from any side.
        puzzle = flowingPuzzle();
        ((int[][]) get(puzzle, "board"))[col + 1][row] = 6;
        call(puzzle, "tryPlacePiece");
        assertEquals((byte) 2, get(puzzle, "placedCount"));

        // A vertical pipe, or no pipe, beside the start leaks.
        for (int piece : new int[] {4, -1}) {
            puzzle = flowingPuzzle();
            ((int[][]) get(puzzle, "board"))[col + 1][row] = piece;
            call(puzzle, "tryPlacePiece");
            assertEquals(19, get(get(puzzle, "host"), "nextState"));
            assertEquals((byte) 2, get(puzzle, "pose"));
        }
    }

    @Test
    public void ruleFlowLeavingTheBoardLeaksAndMovesStopAtZero() {
        Object puzzle = flowingPuzzle();
        int[][] board = (int[][]) get(puzzle, "board");
        int[][] chain = (int[][]) get(puzzle, "placedPieces");
        // Pipes of value 3 fill the row from the start's right to column 9, the board's edge.
        for (int c = chain[0][1] + 1; c < 10; c++)
            board[c][chain[0][2]] = 3;
        set(puzzle, "movesLeft", 0);
        // The cap of 200 steps makes a flow that never stops fail the test instead of hanging it.
        for (int i = 0; i < 200 && (Integer) get(get(puzzle, "host"), "nextState") == -1; i++)
            call(puzzle, "tryPlacePiece");
        assertEquals(19, get(get(puzzle, "host"), "nextState"));
        // The chain is the start plus the pipes in columns 3 to 9, 10 - 2 = 8 entries with the
        // start at column 2. movesLeft stays at 0 rather than going negative.
        assertEquals((byte) (10 - chain[0][1]), get(puzzle, "placedCount"));
        assertEquals(0, get(puzzle, "movesLeft"));
    }

    @Test
    public void ruleGoalWinsOnlyFromItsLeftWithNoMovesLeft() {
        // Case 0 enters the goal from the left with no moves left and reaches state 21. Case 1
        // does the same with 2 moves left and reaches 19. Case 2 enters the goal from above and
        // also reaches 19.
        int[] expected = {21, 19, 19};
        for (int i = 0; i < 3; i++) {
            Object puzzle = flowingPuzzle();
            int[][] board = (int[][]) get(puzzle, "board");
            set(puzzle, "movesLeft", i == 1 ? 2 : 0);
            if (i < 2) {
                // Column 3, row 3 is just right of the start that flowingPuzzle places at column
                // 2, row 3.
                board[3][3] = 10;
            } else {
                // Down into the goal from above, through an elbow open left and down.
                board[3][3] = 0;
                board[3][4] = 10;
                set(puzzle, "movesLeft", 1);
                // The 32 steps fill the elbow and spend the single move, leaving 0 while the flow
                // goes on, so the next step meets the goal from above.
                for (int step = 0; step < 32; step++)
                    call(puzzle, "tryPlacePiece");
                assertEquals(0, get(puzzle, "movesLeft"));
                assertEquals(-1, get(get(puzzle, "host"), "nextState"));
            }
            call(puzzle, "tryPlacePiece");
            assertEquals(expected[i], get(get(puzzle, "host"), "nextState"));
        }
    }

    @Test
    public void rulePieceIsNotLaidOnStartGoalWaterOrFromAnEmptyQueue() {
        Object puzzle = flowingPuzzle();
        int[][] board = (int[][]) get(puzzle, "board");
        int[][] chain = (int[][]) get(puzzle, "placedPieces");
        int[][] queue = (int[][]) get(puzzle, "nextPieces");
        int col = chain[0][1], row = chain[0][2];
        board[col + 1][row] = 2;
        // After this step the water is in col + 1, and the three advances fill the queue so a
        // piece waits in slot 2.
        call(puzzle, "tryPlacePiece");
        for (int i = 0; i < 3; i++)
            call(puzzle, "advanceQueue");
        int[][] refused = {{col, row}, {(Byte) get(puzzle, "goalCol"), (Byte) get(puzzle, "goalRow")}, {col + 1, row}};
        for (int[] cell : refused) {
            int before = board[cell[0]][cell[1]];
            set(puzzle, "cursorCol", (byte) cell[0]);
            set(puzzle, "cursorRow", (byte) cell[1]);
            call(puzzle, "keyPressed", 53);
            assertEquals(before, board[cell[0]][cell[1]]);
            // A refused lay also leaves the waiting piece in its slot.
            assertNotEquals(-1, queue[2][0]);
        }
        set(puzzle, "cursorCol", (byte) col);
        set(puzzle, "cursorRow", (byte) (row + 1));
        // With slot 2 empty, the press on an empty cell lays nothing, and the score keeps the 40
        // from the water step.
        queue[2][0] = -1;
        call(puzzle, "keyPressed", 53);
        assertEquals(-1, board[col][row + 1]);
        assertEquals(40, get(puzzle, "score"));
    }

    @Test
    public void ruleQueueDealsEachPieceOncePerBagAndSlidesDown() {
        Object puzzle = flowingPuzzle();
        int[] bag = new int[9];
        // Nine draws give 0 to 8, each exactly once.
        for (int i = 0; i < 9; i++)
            bag[i] = (Integer) call(puzzle, "nextBagPiece");
        Arrays.sort(bag);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8}, bag);

        int[][] queue = (int[][]) get(puzzle, "nextPieces");
        for (int i = 0; i < 30; i++)
            call(puzzle, "advanceQueue");
        // After 30 advances, index 2 of the three slots settles at 20, 50 and 90, and the slots
        // hold three different pieces.
        assertEquals(20, queue[0][2]);
        assertEquals(50, queue[1][2]);
        assertEquals(90, queue[2][2]);
        assertFalse(queue[0][0] == queue[1][0] || queue[1][0] == queue[2][0] || queue[0][0] == queue[2][0]);
        int next = queue[1][0];
        // Emptying slot 2 lets the next advance slide slot 1's piece into it, which leaves slot 1
        // empty.
        queue[2][0] = -1;
        call(puzzle, "advanceQueue");
        assertEquals(next, queue[2][0]);
        assertEquals(-1, queue[1][0]);
    }

    @Test
    public void ruleScoreIsSortedIntoTheTopTenAndStored() {
        Object puzzle = flowingPuzzle();
        Object store = get(puzzle, "highScores");
        // This seeds the ten four-byte fields with 900 down to 0. Saving 450 puts it sixth and
        // pushes 0 out of the table.
        for (int i = 0; i < 10; i++)
            call(store, "writeInt", 900 - i * 100, 4, i);
        set(puzzle, "score", 450);
        call(puzzle, "saveScore");
        int[] sorted = {900, 800, 700, 600, 500, 450, 400, 300, 200, 100};
        assertArrayEquals(sorted, scores(store));
        assertArrayEquals(sorted, scores(make("SaveStore")));

        // Fields are little-endian; a start past byte 63 reads 0 and writes nothing.
        call(store, "writeInt", -2, 4, 12);
        assertEquals(-2, call(store, "readInt", 4, 12));
        assertEquals(0xfe, call(store, "readInt", (48 << 4) | 1, 0));
        call(store, "writeInt", 7, 4, 16);
        assertEquals(0, call(store, "readInt", 4, 16));
    }

    @Test
    public void ruleWaterIsDrawnFromTheCellsEdgeAndNotInTheShapesGaps() {
        Object puzzle = flowingPuzzle();
        Image screen = Image.createImage(176, 220);
        // A full straight pipe entered from the left, and a full elbow open left and down beside it.
        call(puzzle, "drawConnector", screen.getGraphics(), 2, 1, 16, 3, 3);
        call(puzzle, "drawConnector", screen.getGraphics(), 0, 1, 32, 4, 3);
        // One pixel where the pipe holds water must not be white, while one in a gap of the
        // elbow's shape stays white.
        assertFalse(white(screen, 48, 71));
        assertTrue(white(screen, 64, 64));
    }

    @Test
    public void ruleHelpShowsArrowsOnlyTowardAnotherPage() {
        toTitle();
        Image screen = Image.createImage(176, 220);
        int pages = (Integer) get(canvas, "pageCount");
        Object text = get(canvas, "textTable");
        // There are ten lines to a page, rounded up; for example, 23 entries give 3 pages.
        assertEquals(((Integer) get(text, "count") + 9) / 10, pages);
        // Asking one past the last entry gives an empty string.
        assertEquals("", call(text, "get", get(text, "count")));
        for (int page = 0; page < pages; page++) {
            set(canvas, "page", page);
            call(canvas, "drawPage", screen.getGraphics());
            // The left arrow shows only after page 0, and the right arrow only before the last
            // page.
            assertEquals(page > 0, white(screen, 2, 107));
            assertEquals(page < pages - 1, white(screen, 173, 107));
        }
    }

    private static boolean white(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off, so only the colour decides.
        return (pixel[0] & 0xffffff) == 0xffffff;
    }

    /** The stream as a slow source gives it: at most 64 bytes a read. */
    private static DataInputStream trickle(InputStream in) {
        return new DataInputStream(new FilterInputStream(in) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping every bulk read makes the reader loop until its buffer is full, or the
                // image and text would come out short.
                return super.read(b, off, Math.min(len, 64));
            }
        });
    }

    private static int[] scores(Object store) {
        int[] table = new int[10];
        for (int i = 0; i < 10; i++)
            table[i] = (Integer) call(store, "readInt", 4, i);
        return table;
    }

    /** A new game in the running Gamelet, past its intro panels and paused. */
    private static Object pausedGame() {
        toTitle();
        press(-5);
        waitFor(() -> state() == 16);
        Object puzzle = puzzle();
        set(puzzle, "stage", 6);
        press(-6);
        waitFor(() -> state() == 6);
        return puzzle;
    }

    /**
     * A game of its own, made the way the canvas makes its scene and outside the running loop,
     * with the start tile full so the next step sends the water on.
     */
    private static Object flowingPuzzle() {
        // The scene is given the running canvas but never shown. Its state changes only through
        // direct calls, and the tests read the outcome from nextState on the puzzle's host.
        Object scene = make("GameScene", canvas);
        call(scene, "initScene");
        Object puzzle = get(scene, "scene");
        call(puzzle, "startGame");
        int[][] board = (int[][]) get(puzzle, "board");
        int[][] chain = (int[][]) get(puzzle, "placedPieces");
        // The start is moved to column 2, row 3 and the goal to column 2, row 7, so that every
        // case has room on the start's right.
        board[chain[0][1]][chain[0][2]] = -1;
        board[(Byte) get(puzzle, "goalCol")][(Byte) get(puzzle, "goalRow")] = -1;
        board[2][3] = 9;
        board[2][7] = 10;
        set(puzzle, "goalCol", (byte) 2);
        set(puzzle, "goalRow", (byte) 7);
        chain[0][1] = 2;
        chain[0][2] = 3;
        // A fill of 16 marks the start as full, and stage 26 lets the water go, so the next
        // tryPlacePiece moves it on.
        chain[0][4] = 16;
        set(puzzle, "stage", 26);
        return puzzle;
    }
}
