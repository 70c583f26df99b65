/*
 * Gives code such as Rule a query surface over board cells, flags and pieces without depending on
 * Board itself.
 */
package app.game2;

/**
 * Read-only view of a board's cells, implemented by Board. The first index of every cell query is
 * the column (Coord.row) and the second the row (Coord.col); getRows() is the extent of the first
 * index and getCols() the extent of the second.
 */
public interface TouchTarget {
    boolean isFlagged(int col, int row);

    boolean isEdge(int col, int row);

    int getCellTypeAt(int col, int row);

    int getFrogs(int col, int row);

    HexLevel getState();

    EffectSlot[] getEffectSlots();

    Cell[][] getCells();

    int getCols();

    /**
     * Indexed [col][row], the same way MoveTargetFinder reads it.
     */
    int[][] getCellFlags();

    int getNeighborMask(int col, int row);

    boolean isPlayable(int col, int row);

    int getCellCountAt(int col, int row);

    boolean canHoldTile(int col, int row);

    int getRows();

    /**
     * Rule treats a null result and an empty cell alike and skips both.
     */
    Cell getCell(int col, int row);

    boolean isAvailable(int col, int row, boolean cell);

    boolean hasFlag(int col, int row, int flag);

    int getSheepCount(int col, int row);

    int[][] getSpanLengths();

    boolean isOpen(int col, int row);

    boolean isCovered(int col, int row);

    boolean isBlocked(int col, int row);
}
