/*
 * Runs MoveFinder, built from a Tutorial rule list, over boards from BoardTest's helpers. It
 * checks which moves fit a rule, which cells get marked as path, pair or placed, and how pairs of
 * special kinds are told apart. It also checks that Coord works as a HashSet key and that
 * findAllGroups keeps two flagged colour-7 cells in one column as separate groups.
 * Headless.freshState() before each test and Headless.drop() after the class keep the shared state
 * from carrying over.
 */
package app.game2;

import static app.game2.BoardTest.levelBoard;
import static app.game2.BoardTest.patternBoard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.state.Headless;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * Tutorial hints: the moves that fit a tutorial rule and the cells they highlight.
 */
public class MoveFinderTest {
    @AfterClass
    public static void dropState() throws Exception {
        Headless.drop();
    }


    @Before
    public void setUp() throws Exception {
        Headless.freshState();
    }

    @Test
    public void aTutorialStepFindsAMoveThatFitsItsRuleAndHighlightsIt() {
        // levelBoard(1, 4L) must give a board on which rule 1 has exactly one move.
        Board board = levelBoard(1, 4L);
        MoveFinder finder = new MoveFinder(new Tutorial(new int[] {1}));
        assertTrue(finder.hasTargets());
        assertEquals(0, finder.getOrder());
        finder.search(board);
        assertEquals(1, finder.getMoves().size);
        Tile move = (Tile) finder.getMoves().get(0);
        assertTrue(finder.hasPath());
        // hasPair accepts the move's two ends, given to then from, and it accepts the from cell
        // with -1, -1. It refuses the from cell paired with itself.
        assertTrue(finder.hasPair(move.to.row, move.to.col, move.from.row, move.from.col));
        assertTrue(finder.hasPair(move.from.row, move.from.col, -1, -1));
        assertTrue(finder.isPlaced(move.from.row, move.from.col));
        assertFalse(finder.hasPair(move.from.row, move.from.col, move.from.row, move.from.col));
    }

    /**
     * Sets the kinds of the neighbours (3,3) and (4,3) on the pattern board, then searches with a
     * tutorial of that one rule.
     */
    static MoveFinder specialPair(int firstKind, int secondKind, int rule) {
        Board board = patternBoard();
        board.getCell(3, 3).setKind(firstKind);
        board.getCell(4, 3).setKind(secondKind);
        MoveFinder finder = new MoveFinder(new Tutorial(new int[] {rule}));
        finder.search(board);
        return finder;
    }

    @Test
    public void pairRulesTellTheSpecialsApart() {
        // Rule 16 takes kinds 1 and 2 in any mix but not two 6s, and rule 7 takes two 6s. Rule 8
        // takes 5 with 2 but not 5 with 6.
        assertEquals(1, specialPair(1, 1, 16).getMoves().size);
        assertEquals(1, specialPair(1, 2, 16).getMoves().size);
        assertEquals(1, specialPair(6, 6, 7).getMoves().size);
        assertEquals(0, specialPair(6, 6, 16).getMoves().size);
        assertEquals(1, specialPair(1, 6, 6).getMoves().size);
        assertEquals(1, specialPair(5, 2, 8).getMoves().size);
        assertEquals(0, specialPair(5, 6, 8).getMoves().size);
        assertTrue(specialPair(5, 6, 13).hasPath());
    }

    @Test
    public void equalCoordsAreOneKeyInAHashSet() {
        // Two equal Coords collapse to one key, so equals and hashCode must agree on both fields.
        Set<Coord> path = new HashSet<>(Arrays.asList(new Coord(2, 6), new Coord(2, 6), new Coord(6, 2)));
        assertEquals(2, path.size());
        assertTrue(path.contains(new Coord(6, 2)));
    }

    @Test
    public void twoBonusTilesOnExitsInOneColumnMakeTwoGroups() {
        Board board = patternBoard();
        board.getState().addFlags(2, 6, 0x100);
        board.getState().addFlags(2, 7, 0x100);
        board.getCell(2, 6).setColor(7);
        board.getCell(2, 7).setColor(7);
        // The two colour-7 cells are neighbours in one column, yet they form two groups whose
        // first cells differ.
        MatchList groups = board.findAllGroups();
        assertEquals(2, groups.size);
        assertFalse(groups.get(0).get(0).equals(groups.get(1).get(0)));
    }
}
