/*
 * A list of cells that can classify its own shape. contains looks a cell up by its two fields,
 * getBonusType turns shape and size into the special earned, and getCenter finds the cell where
 * the two lines of an L or T shape cross.
 */
package app.game2;

import com.badlogic.gdx.utils.Array;

/**
 * A group of cells found by Board.collectGroups: a run of three or more, two runs joined into an
 * L or T shape, a swapped pair, or a single cell. Coord.row holds the first index.
 */
public class CoordGroup extends Array<Coord> {

    public boolean containsCoord(Coord coord) {
        // Compares field values, so a new Coord equal to one in the group is found; null is never
        // contained.
        return coord != null && contains(coord.row, coord.col);
    }

    public boolean contains(int row, int col) {
        for (int i = 0; i < size; i++) {
            Coord c = get(i);
            if (c.row == row && c.col == col) {
                return true;
            }
        }
        return false;
    }

    /**
     * The special the group earns: 5 (colour bomb) for five or more in one line, 6 (blast) for an L
     * or T shape of five or more, and for four in a line 1 (clears a column) when the run lies along
     * the first index or 2 (clears a row) when it lies along the second. Anything else gives 0.
     */
    public int getBonusType() {
        if (size < 3) {
            return 0;
        }
        boolean sameFirst = true;
        boolean sameSecond = true;
        for (int i = 1; i < size; i++) {
            // Tracks whether every cell shares the first cell's row field or its col field;
            // sharing either one makes the group a straight line.
            sameFirst &= get(i).row == get(0).row;
            sameSecond &= get(i).col == get(0).col;
        }
        if (!sameFirst && !sameSecond) {
            // A bent shape earns a blast only from five cells up; a bent group of three or four
            // gives 0.
            return size >= 5 ? 6 : 0;
        }
        if (size >= 5) {
            // Example: five cells that all share one field give 5, whichever field it is.
            return 5;
        }
        if (size == 4) {
            // Example: (2,0), (2,1), (2,2) and (2,3) share row 2 but not col, so the result is 2.
            return sameSecond ? 1 : 2;
        }
        return 0;
    }

    /**
     * The corner of an L or T shape: the cell that shares its first index with another cell of the
     * group and its second index with a third. Null for a straight group.
     */
    public Coord getCenter() {
        for (int i = 0; i < size; i++) {
            Coord c = get(i);
            // A cell counts as the corner only if one other cell shares its row field and some
            // other cell shares its col field.
            boolean first = false;
            boolean second = false;
            for (int j = 0; j < size; j++) {
                if (j != i) {
                    first |= get(j).row == c.row;
                    second |= get(j).col == c.col;
                }
            }
            // Example: in (0,2), (1,2), (2,2), (2,1), (2,0), the cell (2,2) shares row 2 with
            // (2,1) and col 2 with (1,2), so it is returned; if several cells qualify, the first
            // in list order wins.
            if (first && second) {
                return c;
            }
        }
        return null;
    }
}
