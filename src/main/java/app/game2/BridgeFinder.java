/*
 * Chooses the neighbour whose line a blast should clear. It compares how many open cells share the
 * tile's column and its row, then tries the two neighbours along the busier line.
 */
package app.game2;

/**
 * Decides which line a blast that fires on its own clears: it returns the neighbour in its column
 * when the column holds at least as many tiles as its row, else the neighbour in its row. Null
 * when the line has no neighbour cell.
 */
public class BridgeFinder {

    public Coord find(Board board, int col, int row, int prevCol, int prevRow, int stage) {
        // The column count holds col fixed and lets the second index run up to getCols; the row
        // count below lets the first index run up to getRows.
        int inColumn = 0;
        for (int r = 0; r < board.getCols(); r++) {
            if (board.isOpen(col, r)) {
                inColumn++;
            }
        }
        int inRow = 0;
        for (int c = 0; c < board.getRows(); c++) {
            if (board.isOpen(c, row)) {
                inRow++;
            }
        }
        // Ties go to the column: with 4 open cells each way, row + 1 is tried first, then row - 1.
        if (inColumn >= inRow) {
            return board.isPlayable(col, row + 1) ? new Coord(col, row + 1)
                    : board.isPlayable(col, row - 1) ? new Coord(col, row - 1) : null;
        }
        // Only playable neighbours are returned; if neither side is playable the result is null.
        return board.isPlayable(col + 1, row) ? new Coord(col + 1, row)
                : board.isPlayable(col - 1, row) ? new Coord(col - 1, row) : null;
    }
}
