/*
 * Merges crossing match runs into single shaped groups and orders them by size; it can also detach
 * the list from the pooled groups that a board check reuses.
 */
package app.game2;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

/**
 * The groups a board check found. Board fills it with pooled groups that the next check
 * overwrites; refresh gives the list its own copies.
 */
public class MatchList extends Array<CoordGroup> {

    private static final Comparator<CoordGroup> LARGEST_FIRST = new Comparator<CoordGroup>() {
        @Override
        public int compare(CoordGroup a, CoordGroup b) {
            // Reversed subtraction, so a group of 5 sorts before a group of 3.
            return b.size - a.size;
        }
    };

    /**
     * Joins runs of three or more that share a cell into one group (an L or T shape), then orders
     * the groups largest first. The sort is stable, so equal sizes keep their order.
     */
    public void sortGroups() {
        for (int i = 0; i < size; i++) {
            CoordGroup a = get(i);
            // Runs shorter than three are never merged, but they stay in the list.
            if (a.size < 3) {
                continue;
            }
            for (int j = i + 1; j < size; j++) {
                CoordGroup b = get(j);
                if (b.size < 3 || !shareCell(a, b)) {
                    continue;
                }
                // Shared cells are added only once, so two runs of three crossing at a corner make
                // a group of five.
                for (int k = 0; k < b.size; k++) {
                    if (!a.containsCoord(b.get(k))) {
                        a.add(b.get(k));
                    }
                }
                // After b is folded into a, j = i restarts the scan just after a, because the
                // grown a may now touch a group it was already checked against.
                removeIndex(j);
                j = i;
            }
        }
        sort(LARGEST_FIRST);
    }

    private static boolean shareCell(CoordGroup a, CoordGroup b) {
        for (int k = 0; k < b.size; k++) {
            if (a.containsCoord(b.get(k))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces every group, and every Coord in it, by a copy.
     */
    public void refresh() {
        for (int i = 0; i < size; i++) {
            CoordGroup copy = new CoordGroup();
            CoordGroup group = get(i);
            for (int k = 0; k < group.size; k++) {
                copy.add(new Coord(group.get(k).row, group.get(k).col));
            }
            set(i, copy);
        }
    }
}
