/*
 * Checks the game's Board as GameScreen uses it, with board effects sent to a TileBoard that has
 * no context and events sent to a listener that ignores them. Boards come either from a shipped
 * level file with a fixed seed or from a hand-filled pattern with no moves. play() repeats the
 * screen's order: trial the swap, swap, use a move, resolve, settle, then resolve and settle
 * cascades until no group is left. The tests cover generation, one resolved swap, a refused swap,
 * hint order, reshuffling, and saving and loading with the same play after.
 */
package app.game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.board.TileBoard;
import app.game.state.Headless;

import com.badlogic.gdx.utils.Array;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * The board as GameScreen drives it: generate, trial swap, swap and resolve, let fall, cascade.
 */
public class BoardTest {
    @AfterClass
    public static void dropState() throws Exception {
        Headless.drop();
    }

    /**
     * Ignores every board event, so only the board's state is checked.
     */
    static final BoardListener QUIET = new BoardListener() {
        @Override
        public void onEvent(int event) {
        }

        @Override
        public void onTileEvent(int type, int col, int row, int delay) {
        }

        @Override
        public void onFlagCollected(int flag, int col, int row) {
        }
    };

    @Before
    public void setUp() throws Exception {
        Headless.freshState();
    }

    /** A board from a shipped level file, generated with a fixed seed. */
    static Board levelBoard(int number, long seed) {
        HexLevel level = HexLevel.loadLevel("data/levels/levelname_" + number);
        assertNotNull(level);
        Board board = new Board();
        board.setListeners(new TileBoard(null, 8, 8), QUIET);
        board.loadState(level);
        // restart returns true when the seeded generation succeeds.
        assertTrue(board.restart(seed, false));
        return board;
    }

    /** The default 8x8 level filled so that no line holds three alike: type 1 + (c + 2r) % 5. */
    static Board patternBoard() {
        Board board = new Board();
        board.setListeners(new TileBoard(null, 8, 8), QUIET);
        board.reset();
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                // Example: column 0 goes 1, 3, 5, 2, 4 from row 0, and row 0 goes 1, 2, 3, 4, 5,
                // 1, 2, 3. Cells next to each other always differ.
                board.getCell(c, r).setColor(1 + (c + 2 * r) % 5);
                // Kind 0 makes every cell plain, with no special.
                board.getCell(c, r).setKind(0);
            }
        }
        return board;
    }

    static Piece swap(int fromCol, int fromRow, int toCol, int toRow) {
        Piece piece = Piece.create();
        piece.from.set(fromCol, fromRow);
        piece.to.set(toCol, toRow);
        return piece;
    }

    /** GameScreen's swap: trial, then swap and resolve, fall, and resolve cascades until still. */
    static boolean play(Board board, Piece piece) {
        MatchList groups = board.findPathForEdge(piece, false);
        // A swap whose trial finds no group is refused here, before the board is touched.
        if (groups == null || groups.size == 0) {
            return false;
        }
        piece.copyTrail(groups);
        board.swapEdge(piece);
        // The move is used before resolving, as on the screen, so the moves left drop by one for
        // each accepted swap.
        board.getStats().useMove();
        board.applyMoves(piece.getTrail(), piece, true, true, false, 0, false, false);
        board.settle(false, 0);
        // Each pass resolves the groups that the last fall made. The loop stops once settling
        // leaves no group.
        for (MatchList more = board.findAllGroups(); more.size > 0; more = board.findAllGroups()) {
            piece.copyTrail(more);
            board.applyMoves(piece.getTrail(), piece, false, true, false, 0, false, false);
            board.settle(false, 0);
        }
        return true;
    }

    static int count(Board board, int type) {
        int n = 0;
        for (int c = 0; c < board.getRows(); c++) {
            for (int r = 0; r < board.getCols(); r++) {
                Cell cell = board.getCell(c, r);
                // A negative type counts every filled playable cell; otherwise only plain cells of
                // that type are counted.
                if (board.isPlayable(c, r) && !cell.isEmpty() && (type < 0 || cell.getType() == type && cell.isPlain())) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void generatesAFullBoardWithNoReadyMatchAndAMove() {
        Board board = levelBoard(3, 11L);
        // Level 3 with seed 11 fills 60 playable cells and starts with 22 moves.
        assertEquals(60, count(board, -1));
        assertFalse(board.getCell(0, 0).isEmpty() && board.isPlayable(0, 0));
        assertEquals(0, board.findAllGroups().size);
        assertTrue(board.collectHints(-1).size > 0);
        assertEquals(22, board.getStats().getMovesLeft());
    }

    @Test
    public void aMatchingSwapClearsScoresFallsAndRefills() {
        Board board = levelBoard(1, 5L);
        Tile hint = board.collectHints(-1).get(0);
        Piece piece = swap(hint.from.row, hint.from.col, hint.to.row, hint.to.col);
        MatchList groups = board.findPathForEdge(piece, false);
        piece.copyTrail(groups);
        board.swapEdge(piece);
        board.applyMoves(piece.getTrail(), piece, true, true, false, 0, false, false);
        // Right after resolving, the cleared cells are empty, and the score holds at least three
        // tiles' worth of points.
        assertTrue(count(board, -1) < 64);
        assertTrue(board.getStats().getScore().getScore() >= 3 * UnitStats.TILE_POINTS);

        board.settle(false, 0);
        // Settling refills all 64 cells and records the fall path of the cell that the hint moved
        // into.
        assertEquals(64, count(board, -1));
        assertTrue(board.maxFallSteps() > 0);
        assertTrue(board.getCell(hint.to.row, hint.to.col).getPath().size > 0);
    }

    @Test
    public void aSwapThatMatchesNothingIsRefusedAndUndone() {
        Board board = patternBoard();
        int before = board.getCell(0, 0).getType();
        // On the pattern, swapping (0,0) with (0,1) makes no group, so the type at (0,0) and the
        // score stay as they were.
        assertFalse(play(board, swap(0, 0, 0, 1)));
        assertEquals(before, board.getCell(0, 0).getType());
        assertEquals(0, board.getStats().getScore().getScore());
        assertEquals(null, board.findPath(0, 0, 2, 0, false));
    }

    @Test
    public void hintsAreSwapsThatMatchBestFirst() {
        Board board = levelBoard(4, 3L);
        Array<Tile> hints = board.collectHints(-1);
        assertTrue(hints.size > 0);
        for (int i = 0; i < hints.size; i++) {
            Tile hint = hints.get(i);
            assertTrue(board.findPathForEdge(hint, false).size > 0);
            if (i > 0) {
                // Scores never rise along the list, so the first hint is the best one.
                assertTrue(hints.get(i - 1).score >= hint.score);
            }
        }
    }

    @Test
    public void theBoardReshufflesWhenNoMoveIsLeftAndKeepsItsSpecials() {
        Board board = patternBoard();
        assertEquals(0, board.collectHints(-1).size);
        // A kind 6 special is placed at (2,2); the reshuffle keeps it there and leaves no ready
        // group but at least one move.
        board.getCell(2, 2).setKind(6);
        assertTrue(board.reinitBoard(false, true));
        assertEquals(6, board.getCell(2, 2).getKind());
        assertEquals(0, board.findAllGroups().size);
        assertTrue(board.collectHints(-1).size > 0);
    }

    @Test
    public void aSavedBoardLoadsBackToTheSameStateAndPlaysOnTheSame() throws Exception {
        Board board = levelBoard(4, 21L);
        Tile hint = board.collectHints(-1).get(0);
        play(board, swap(hint.from.row, hint.from.col, hint.to.row, hint.to.col));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        board.save(new DataOutputStream(bytes));

        Board copy = new Board();
        copy.setListeners(new TileBoard(null, 8, 8), QUIET);
        // The copy is filled only from the bytes, so the checks below show that save and load
        // carry the moves, the score, the cell flags and each cell's type and kind.
        copy.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(board.getStats().getMovesLeft(), copy.getStats().getMovesLeft());
        assertEquals(board.getStats().getScore().getScore(), copy.getStats().getScore().getScore());
        for (int c = 0; c < 8; c++) {
            assertArrayEquals(board.getCellFlags()[c], copy.getCellFlags()[c]);
            for (int r = 0; r < 8; r++) {
                assertEquals(board.getCell(c, r).getType(), copy.getCell(c, r).getType());
                assertEquals(board.getCell(c, r).getKind(), copy.getCell(c, r).getKind());
            }
        }
        // The same swap is played on both boards. Equal types afterwards show that the loaded
        // board refills and cascades exactly as the original does.
        Tile next = board.collectHints(-1).get(0);
        play(board, swap(next.from.row, next.from.col, next.to.row, next.to.col));
        play(copy, swap(next.from.row, next.from.col, next.to.row, next.to.col));
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                assertEquals(board.getCell(c, r).getType(), copy.getCell(c, r).getType());
            }
        }
    }
}
