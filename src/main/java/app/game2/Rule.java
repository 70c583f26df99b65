/*
 * Summarizes a hint group in a single pass over its cells, counting specials by family and noting
 * bonus or overlay cells, so tutorial rules can test it with simple queries.
 */
package app.game2;

/**
 * What one group of a hint move holds, for MoveFinder's tutorial rules: its size, the special it
 * earns, and which specials and bonus tiles are in it (read on the board as swapped).
 */
public class Rule {
    private int count;
    private int kind;
    private int lines;
    private boolean blast;
    private boolean bomb;
    private boolean bonus;
    private int firstKind;
    private boolean sameKind;

    public void reset() {
        count = 0;
        kind = 0;
        lines = 0;
        blast = false;
        bomb = false;
        bonus = false;
        firstKind = 0;
        sameKind = false;
    }

    public void apply(CoordGroup group, TouchTarget touch, Tile tile, int mode) {
        // Every call starts from a clean state, so one Rule can be reused across groups.
        reset();
        count = group.size;
        kind = group.getBonusType();
        int specials = 0;
        sameKind = true;
        for (int i = 0; i < group.size; i++) {
            Coord c = group.get(i);
            // Coord.row is passed as the first index, matching TouchTarget's column-first order.
            Cell cell = touch.getCell(c.row, c.col);
            if (cell == null || cell.isEmpty()) {
                continue;
            }
            // This is checked before the special test, so plain bonus or overlay cells count too.
            bonus |= cell.isBonus() || cell.isOverlay();
            if (!cell.isSpecial()) {
                continue;
            }
            // Both line directions are one family.
            int k = cell.getKind() == 2 ? 1 : cell.getKind();
            if (specials == 0) {
                firstKind = k;
            } else if (k != firstKind) {
                sameKind = false;
            }
            specials++;
            // Kinds other than 1, 5 and 6 still count toward specials and toward the same-family
            // test, but set no flag.
            if (k == 1) {
                lines++;
            } else if (k == 6) {
                blast = true;
            } else if (k == 5) {
                bomb = true;
            }
        }
        // A single special cannot form a family: one line gives false, two lines of opposite
        // direction give true, and a line with a blast gives false.
        sameKind &= specials >= 2;
    }

    public int count() {
        return count;
    }

    public int kind() {
        return kind;
    }

    /** A line special together with a blast. */
    public boolean hasLineAndBlast() {
        return lines > 0 && blast;
    }

    /** Two or more specials, all of one family: lines (either direction), blasts or colour bombs. */
    public boolean hasSameKindSpecials() {
        return sameKind;
    }

    /** Holds a colour bomb. */
    public boolean hasBomb() {
        return bomb;
    }

    /** Holds a line special. */
    public boolean hasLine() {
        return lines > 0;
    }

    /** Holds a blast. */
    public boolean hasBlast() {
        return blast;
    }

    public boolean hasSpecial() {
        return lines > 0 || blast || bomb;
    }

    /** Holds a bonus tile (colour 7) or an overlay tile (colour 9 or 10). */
    public boolean hasBonus() {
        return bonus;
    }
}
