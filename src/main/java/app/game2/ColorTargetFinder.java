/*
 * Finds the most common plain colour among playable cells in two passes: the first counts plain
 * tiles by type, the second returns the first tile of the winning type. Returns null when the
 * board has no plain tile.
 */
package app.game2;

/**
 * Picks the target of a colour bomb that fires on its own: a plain tile of the colour with the
 * most plain tiles on the board (the lowest colour on a tie, the first such tile in board order).
 */
public class ColorTargetFinder {

    public Coord find(Board board, int col, int row, int prevCol, int prevRow, int stage) {
        // Indexed by type; the 11 slots cover types 0 to 10, though only plain types 1 to 6 are
        // ever counted.
        int[] counts = new int[11];
        for (int c = 0; c < board.getRows(); c++) {
            for (int r = 0; r < board.getCols(); r++) {
                Cell cell = board.getCell(c, r);
                if (board.isPlayable(c, r) && cell != null && cell.isPlain()) {
                    counts[cell.getType()]++;
                }
            }
        }
        int best = 0;
        // The strict comparison keeps the lowest type on a tie. counts[0] is always 0, so best
        // stays 0 only when no plain tile was found.
        for (int k = 1; k < counts.length; k++) {
            if (counts[k] > counts[best]) {
                best = k;
            }
        }
        if (best == 0) {
            return null;
        }
        // Scans in the same order as the counting pass, so the first tile of the winning type in
        // that order is returned.
        for (int c = 0; c < board.getRows(); c++) {
            for (int r = 0; r < board.getCols(); r++) {
                Cell cell = board.getCell(c, r);
                if (board.isPlayable(c, r) && cell != null && cell.isPlain() && cell.getType() == best) {
                    return new Coord(c, r);
                }
            }
        }
        return null;
    }
}
