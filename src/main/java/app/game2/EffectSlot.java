/*
 * Tracks one overlay's cell and the cell it came from. setCell places it still, setSource then
 * records its origin, and isMoving compares the two. setCell also zeroes the Target position and
 * activates the slot, while setSource does neither.
 */
package app.game2;

/**
 * One roaming overlay for the view: the cell it sits on, the cell it came from this turn, and its
 * flag. Board fills the slots from index 0 on. As a Target its position is the drawing offset
 * that the screen tweens while the overlay moves.
 */
public class EffectSlot extends Target {
    private boolean active;
    private int targetColumn;
    private int targetRow;
    private int column;
    private int row;
    private int type;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Puts the overlay on a cell, not moving, and activates the slot. */
    public void setCell(int col, int row) {
        targetColumn = col;
        targetRow = row;
        this.column = col;
        this.row = row;
        // Zeroes the drawing offset so the overlay is drawn right on its cell, with no offset left
        // over from an earlier tween.
        setPosition(0.0f, 0.0f);
        active = true;
    }

    public void setSource(int col, int row) {
        // Must come after setCell for a moving overlay, because setCell overwrites the source with
        // the target.
        this.column = col;
        this.row = row;
    }

    public void setType(int flag) {
        type = flag;
    }

    public int getType() {
        return type;
    }

    public boolean isMoving() {
        // Example: setCell(3, 4) followed by setSource(3, 5) makes the overlay moving; setCell
        // alone never does.
        return column != targetColumn || row != targetRow;
    }

    /** The cell it came from (its cell when not moving). */
    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /** The cell it sits on. */
    public int getTargetColumn() {
        return targetColumn;
    }

    public int getTargetRow() {
        return targetRow;
    }
}
