/*
 * Chooses where a roaming overlay moves next by testing neighbour cells in a fixed order against
 * the board's tile and flag checks.
 */
package app.game2;

/**
 * Picks the next cell of a roaming overlay: a neighbour that can hold a tile and carries no
 * overlay. It keeps going the way it came from the previous cell when it can, and otherwise tries
 * up, right, down and left. Null when no neighbour fits, so the overlay stays (a growing one then
 * grows where it is).
 */
public class MoveTargetFinder {
    private static final int[][] STEPS = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
    private static final int OVERLAYS = 0x2000 | 0x1000000 | 0x20000000 | 0x80 | 0x400000 | 0x800000;

    public Coord find(Board board, int col, int row, int prevCol, int prevRow, int stage) {
        // Negative previous coordinates mean there is no previous cell, so only the fixed order is
        // tried.
        if (prevCol >= 0 && prevRow >= 0) {
            // Mirrors the previous cell through the current one: moving from (3,5) to (3,4), the
            // straight step is (3,3).
            int c = col + (col - prevCol);
            int r = row + (row - prevRow);
            if (fits(board, c, r, col, row)) {
                return new Coord(c, r);
            }
        }
        for (int[] step : STEPS) {
            int c = col + step[0];
            int r = row + step[1];
            // The previous cell is skipped so the overlay does not step straight back.
            if ((c != prevCol || r != prevRow) && fits(board, c, r, col, row)) {
                return new Coord(c, r);
            }
        }
        return null;
    }

    private static boolean fits(Board board, int c, int r, int col, int row) {
        if (Math.abs(c - col) + Math.abs(r - row) != 1 || !board.canHoldTile(c, r)) {
            return false;
        }
        return (board.getCellFlags()[c][r] & OVERLAYS) == 0;
    }
}
