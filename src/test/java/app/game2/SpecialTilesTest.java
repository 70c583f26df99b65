/*
 * Places specials on the pattern board and drives them as play does: findAllGroups or
 * findPathForEdge find the groups, swapEdge moves the pieces, and applyMoves resolves them. The
 * tests check what each kind clears and which special each match shape earns. Emptiness is checked
 * one whole column or row at a time on the 8x8 board. The shared state is reset before each test
 * and dropped after the class.
 */
package app.game2;

import static app.game2.BoardTest.count;
import static app.game2.BoardTest.patternBoard;
import static app.game2.BoardTest.swap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.state.Headless;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * Specials on the pattern board (type 1 + (c + 2r) % 5, no three alike in a line).
 */
public class SpecialTilesTest {
    @AfterClass
    public static void dropState() throws Exception {
        Headless.drop();
    }


    @Before
    public void setUp() throws Exception {
        Headless.freshState();
    }

    /**
     * Sets both colour and kind, so a cell's earlier kind never carries over into a test.
     */
    static void put(Board board, int col, int row, int type, int kind) {
        board.getCell(col, row).setColor(type);
        board.getCell(col, row).setKind(kind);
    }

    /**
     * True only when all eight cells of the column are empty; it assumes the 8x8 pattern board.
     */
    static boolean emptyColumn(Board board, int col) {
        for (int r = 0; r < 8; r++) {
            if (!board.getCell(col, r).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    static boolean emptyRow(Board board, int row) {
        for (int c = 0; c < 8; c++) {
            if (!board.getCell(c, row).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves every group on the board in one call, with no swap piece. The flags are the same
     * ones piece() passes.
     */
    static void resolve(Board board) {
        board.applyMoves(board.findAllGroups(), null, true, true, false, 0, false, false);
    }

    @Test
    public void aMatchedLineSpecialClearsItsColumn() {
        Board board = patternBoard();
        // A kind-1 special at (1,0) and a colour-1 tile at (2,0) line up with the board's own
        // colour-1 cell at (0,0), since 1 + (0 + 0) % 5 = 1. That makes the only group. Resolving
        // it empties column 1 and (0,0) but leaves (4,4).
        put(board, 1, 0, 1, 1);
        put(board, 2, 0, 1, 0);
        assertEquals(1, board.findAllGroups().size);
        resolve(board);
        assertTrue(emptyColumn(board, 1));
        assertTrue(board.getCell(0, 0).isEmpty());
        assertFalse(board.getCell(4, 4).isEmpty());
    }

    @Test
    public void aColourBombSwappedWithATileClearsThatColour() {
        Board board = patternBoard();
        // A kind-5 tile at (3,3) fires on swap. Swapping it with (4,3) must remove every tile of
        // that neighbour's type and nothing else. The minus 1 accounts for the bomb itself.
        put(board, 3, 3, 2, 5);
        assertTrue(board.getCell(3, 3).triggersOnSwap());
        int type = board.getCell(4, 3).getType();
        int others = count(board, -1) - count(board, type) - 1;
        piece(board, swap(3, 3, 4, 3));
        assertEquals(0, count(board, type));
        assertEquals(others, count(board, -1));
    }

    @Test
    public void aBlastClearsTheLineOfItsSwap() {
        Board board = patternBoard();
        put(board, 3, 3, 2, 6);
        // Kind 6 clears along its swap. A move from (3,3) to (3,4) empties column 3 but not row 4,
        // and a move to (4,3) empties row 3 but not column 4.
        Piece down = swap(3, 3, 3, 4);
        piece(board, down);
        assertTrue(emptyColumn(board, 3));
        assertFalse(emptyRow(board, 4));

        board = patternBoard();
        put(board, 3, 3, 2, 6);
        piece(board, swap(3, 3, 4, 3));
        assertTrue(emptyRow(board, 3));
        assertFalse(emptyColumn(board, 4));
    }

    /**
     * The trail is found before swapEdge moves the pieces and must hold exactly one group.
     * applyMoves then resolves that trail with the piece as the swap.
     */
    private static void piece(Board board, Piece piece) {
        piece.copyTrail(board.findPathForEdge(piece, false));
        assertEquals(1, piece.getTrail().size);
        board.swapEdge(piece);
        board.applyMoves(piece.getTrail(), piece, true, true, false, 0, false, false);
    }

    @Test
    public void twoLineSpecialsSwappedTogetherClearACross() {
        Board board = patternBoard();
        // Kinds 1 and 2 swapped together empty row 3 and column 4 and score at least COMBO_POINTS,
        // but they leave (6,6).
        put(board, 3, 3, 2, 1);
        put(board, 4, 3, 3, 2);
        piece(board, swap(3, 3, 4, 3));
        assertTrue(emptyRow(board, 3));
        assertTrue(emptyColumn(board, 4));
        assertTrue(board.getStats().getScore().getScore() >= UnitStats.COMBO_POINTS);
        assertFalse(board.getCell(6, 6).isEmpty());
    }

    @Test
    public void matchesEarnTheirSpecial() {
        Board board = patternBoard();
        // Four in row 7 earn bonus type 1. Resolving clears four of 64 and keeps one as a special,
        // so 61 tiles remain, and the kinds of the four cells add up to exactly 1.
        for (int c = 0; c < 4; c++) {
            put(board, c, 7, 3, 0);
        }
        assertEquals(1, board.findAllGroups().get(0).getBonusType());
        resolve(board);
        assertEquals(1, count(board, -1) - 60);
        assertEquals(1, board.getCell(3, 7).getKind() + board.getCell(0, 7).getKind()
                + board.getCell(1, 7).getKind() + board.getCell(2, 7).getKind());

        board = patternBoard();
        // Five in column 5 earn bonus type 5.
        for (int r = 2; r < 7; r++) {
            put(board, 5, r, 4, 0);
        }
        assertEquals(5, board.findAllGroups().get(0).getBonusType());

        board = patternBoard();
        // Row 5 from column 0 to 2 and column 2 from row 5 to 7 meet at (2,5). That L earns type
        // 6, with its centre reported as row 2 and col 5. After resolving, the kind-6 special sits
        // at (2,5) in colour 2.
        put(board, 0, 5, 2, 0);
        put(board, 1, 5, 2, 0);
        put(board, 2, 5, 2, 0);
        put(board, 2, 6, 2, 0);
        put(board, 2, 7, 2, 0);
        MatchList groups = board.findAllGroups();
        assertEquals(1, groups.size);
        assertEquals(6, groups.get(0).getBonusType());
        assertEquals(2, groups.get(0).getCenter().row);
        assertEquals(5, groups.get(0).getCenter().col);
        resolve(board);
        assertEquals(6, board.getCell(2, 5).getKind());
        assertEquals(2, board.getCell(2, 5).getType());
    }

    @Test
    public void aColourBombFiredAtTheLevelEndTakesTheCommonestColour() {
        Board board = patternBoard();
        // A kind-5 at (0,0) is fired with no partner (-1, -1) and the end-of-level flags on.
        // Afterwards exactly one of types 1 to 5 must be gone from the board.
        put(board, 0, 0, 3, 5);
        Coord at = new Coord();
        // findSpecial writes the special's place into the Coord, and its row must be 0.
        board.findSpecial(at);
        assertEquals(0, at.row);
        Piece piece = swap(at.row, at.col, -1, -1);
        board.applyMoves(board.findGroupsInColumn(at.row, at.col), piece, true, true, true, 0, true, false);
        int left = 0;
        for (int t = 1; t <= 5; t++) {
            left += count(board, t) == 0 ? 1 : 0;
        }
        assertEquals(1, left);
    }
}
