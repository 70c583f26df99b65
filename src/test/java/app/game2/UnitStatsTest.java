/*
 * Checks UnitStats on level boards: how clear-the-pieces, collection and score levels are won or
 * lost, and how moves are spent, added, restored and paid out at the end. It also checks how an
 * effect slot follows a moving overlay flag. The hammer helper resolves one cell the way the game
 * screen's hammer does and settles the board after each hit. Shared state is reset before each
 * test and dropped after the class.
 */
package app.game2;

import static app.game2.BoardTest.QUIET;
import static app.game2.BoardTest.levelBoard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.state.GameBonuses;
import app.game.state.Headless;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * Goals (board pieces, roaming overlays, collections), moves, stars and boosters of a run.
 */
public class UnitStatsTest {
    @AfterClass
    public static void dropState() throws Exception {
        Headless.drop();
    }


    @Before
    public void setUp() throws Exception {
        Headless.freshState();
    }

    /** GameScreen's hammer: a single-cell group resolved as a direct hit. */
    static void hammer(Board board, int col, int row) {
        // There is no trail search here: the groups come from findGroupsInColumn, and the piece is
        // set only at its from cell.
        Piece piece = Piece.create();
        piece.from.set(col, row);
        board.applyMoves(board.findGroupsInColumn(col, row), piece, true, true, false, 0, true, true);
        board.getStats().markHammerUsed();
        // Settling after each hit means the next hammer acts on a settled board.
        board.settle(false, 0);
    }

    @Test
    public void clearingEveryPieceWinsAndRunningOutOfMovesLoses() {
        // Level 2 has targets and no goals, and starts with 16 pieces of the first type, so
        // applyScores returns false.
        Board board = levelBoard(2, 7L);
        UnitStats stats = board.getStats();
        int[] counts = new int[16];
        assertTrue(stats.hasTargets());
        assertFalse(stats.hasGoals());
        assertFalse(board.applyScores(counts));
        assertEquals(16, counts[HexLevel.firstTypeIndex]);

        // One hammer takes one piece off the count, leaving 15.
        hammer(board, 2, 2);
        board.applyScores(counts);
        assertEquals(15, counts[HexLevel.firstTypeIndex]);
        assertEquals(1, stats.getHammersUsed());
        // Spending all 25 moves makes the run out of moves, but isGameOver stays false while
        // pieces remain.
        for (int i = 0; i < 25; i++) {
            stats.useMove();
        }
        assertTrue(stats.isOutOfMoves());
        assertFalse(stats.isGameOver());

        // Hammering the 4x4 block from (2,2) to (5,5) must clear every piece left, so they all lie
        // in that block. Then applyScores returns true, the game is over and progress reads 25.
        for (int c = 2; c <= 5; c++) {
            for (int r = 2; r <= 5; r++) {
                hammer(board, c, r);
            }
        }
        assertTrue(board.applyScores(counts));
        assertTrue(stats.isGameOver());
        assertEquals(25, stats.getProgress());
    }

    @Test
    public void collectionGoalsCountDownToAWin() {
        // Level 3 has goals and no targets. isGameOver is checked after each red and before its
        // blue, so even the 15th red alone does not end the level. Only the last blue completes
        // it, with goal 0 at zero remaining.
        Board board = levelBoard(3, 9L);
        UnitStats stats = board.getStats();
        assertTrue(stats.hasGoals());
        assertFalse(stats.hasTargets());
        Cell red = new Cell();
        red.setColor(1);
        Cell blue = new Cell();
        blue.setColor(2);
        for (int i = 0; i < 15; i++) {
            stats.collect(QUIET, red, false);
            assertFalse(stats.isGameOver());
            stats.collect(QUIET, blue, false);
        }
        assertEquals(0, stats.getTracker().remaining(0));
        assertTrue(stats.isGameOver());
    }

    @Test
    public void aScoreLevelIsWonAtTheFirstStarAndRatedByStars() {
        // Level 1's first star is at 600. 599 is short of it, and 1899 in total wins with three
        // stars.
        Board board = levelBoard(1, 1L);
        UnitStats stats = board.getStats();
        stats.getScore().add(599);
        assertFalse(stats.isGameOver());
        assertEquals(0, stats.getStars());
        stats.getScore().add(1300);
        assertTrue(stats.isGameOver());
        assertEquals(3, stats.getStars());
        assertEquals(600, stats.getStarScores()[0]);
    }

    @Test
    public void extraMovesAndCollectorsAddMoves() {
        Board board = levelBoard(1, 1L);
        UnitStats stats = board.getStats();
        // One extra-moves booster is spent from GameBonuses, leaving one. addMoves and
        // onBonusCollected then each add EXTRA_MOVES to level 1's 20, and reset brings it back to
        // 20.
        assertTrue(GameBonuses.getInstance().useMove());
        stats.addMoves();
        stats.onBonusCollected();
        assertEquals(20 + 2 * UnitStats.EXTRA_MOVES, stats.getMovesLeft());
        assertEquals(1, stats.getExtraMovesUsed());
        assertEquals(1, stats.getCollectorsTaken());
        assertEquals(1, GameBonuses.getInstance().getMoves());
        stats.reset();
        assertEquals(20, stats.getMovesLeft());
    }

    @Test
    public void leftoverMovesArePaidOutAsSpecialsAndPoints() {
        Board board = levelBoard(1, 2L);
        UnitStats stats = board.getStats();
        // Seven moves left give bonus step 3, and convertMoves turns exactly three pieces into
        // specials.
        stats.setMovesLeft(7);
        stats.startBonusPhase();
        assertEquals(3, stats.getBonusStep());
        board.convertMoves();
        int specials = 0;
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                specials += board.getCell(c, r).isSpecial() ? 1 : 0;
            }
        }
        assertEquals(3, specials);
        // One payout step spends a move and adds STEP_BONUS, so the score, starting from zero,
        // equals STEP_BONUS.
        stats.useMove();
        stats.getScore().addStepBonus();
        assertEquals(6, stats.getMovesLeft());
        assertEquals(ScoreCounter.STEP_BONUS, stats.getScore().getScore());
        Coord special = new Coord();
        // findSpecial must point at one of the specials just made.
        board.findSpecial(special);
        assertTrue(board.getCell(special.row, special.col).isSpecial());
    }

    @Test
    public void aMoverWalksOnLeavingIceAndItsSlotShowsTheStep() {
        Board board = BoardTest.patternBoard();
        // A 0x1000000 flag at (3,3) becomes effect slot 0 once rebuildEffectSlots runs. It is
        // active but does not move until a board update.
        board.getState().addFlags(3, 3, 0x1000000);
        board.rebuildEffectSlots();
        EffectSlot slot = board.getEffectSlots()[0];
        assertTrue(slot.isActive());
        assertFalse(slot.isMoving());

        // The first update sets the slot moving toward row 2 of column 3 and leaves flag 2 on
        // (3,3). The 0x1000000 flag itself now sits on (3,2).
        assertTrue(board.updateBoardState());
        assertTrue(slot.isMoving());
        assertEquals(3, slot.getColumn());
        assertEquals(3, slot.getTargetColumn());
        assertEquals(2, slot.getTargetRow());
        assertTrue(board.hasFlag(3, 3, 2));
        assertTrue(board.hasFlag(3, 2, 0x1000000));

        // The next update targets row 1, and no second slot becomes active.
        board.updateBoardState();
        assertEquals(1, slot.getTargetRow());
        assertFalse(board.getEffectSlots()[1].isActive());
    }
}
