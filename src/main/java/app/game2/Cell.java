/*
 * Holds one slot's tile together with the view bookkeeping of its last move. Board code copies
 * tiles with copyFrom or empties a cell with setContent(null), which keeps the removed colour in
 * lastType for a later colourless special. A fall is recorded by setPosition and then moveTo
 * steps, and getFallSteps turns it into a duration. save and load keep only type, kind, id and
 * lastType.
 */
package app.game2;

import app.game.Saveable;
import com.badlogic.gdx.utils.Array;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One board slot and the tile in it. The tile has a type (its colour 1 to 6; 7 a bonus tile that
 * cannot match, 9 an overlay tile, 10 a charged overlay that Board.triggerBonuses fires; 0 for an
 * empty slot) and a kind (0 plain, 1 clears a column, 2 clears a row, 5 colour bomb, 6 blast).
 * As a Target it is also what the screen draws and tweens. The path is the list of cells the tile
 * went through in the last fall, for the view.
 */
public class Cell extends Target implements Saveable {
    private int type;
    /** The type of the last tile removed, which a special spawned here without a colour takes. */
    private int lastType;
    private int kind;
    /**
     * Ordering stamp that is copied with the tile and saved; getPriority returns it.
     */
    private int id;
    private boolean pending;
    private boolean falling;
    private boolean sliding;
    private boolean spawned;
    /**
     * The wave the current fall starts in: setPosition zeroes it and the first moveTo sets it.
     */
    private int delay;
    /**
     * Fall path for the view; entry 0 is the cell the fall began at, and each moveTo appends the
     * next cell.
     */
    private final Array<Coord> path = new Array<Coord>();

    /** Copies another cell's tile, or empties this one when other is null. */
    public void setContent(Cell other) {
        if (other == null) {
            // Only a real tile updates lastType, so emptying a cell that is already empty keeps
            // the colour of the tile removed before.
            if (type > 0) {
                lastType = type;
            }
            type = 0;
            // id, falling, sliding, delay and the path are left untouched when the cell is
            // emptied.
            kind = 0;
            pending = false;
            spawned = false;
        } else {
            copyFrom(other);
        }
    }

    /** Takes over the tile of a cell it falls from, with its fall path. */
    public void copyFrom(Cell other) {
        type = other.type;
        kind = other.kind;
        id = other.id;
        pending = other.pending;
        falling = other.falling;
        sliding = other.sliding;
        spawned = other.spawned;
        delay = other.delay;
        path.clear();
        for (int i = 0; i < other.path.size; i++) {
            // New Coord objects are made, so the two cells never share path entries and clearing
            // one path leaves the other intact.
            path.add(new Coord(other.path.get(i).row, other.path.get(i).col));
        }
    }

    public boolean isEmpty() {
        return type <= 0;
    }

    public int getType() {
        return type;
    }

    public void setColor(int type) {
        this.type = type;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    /** Puts a special of the given kind here; a type below 1 keeps the type of the last tile. */
    public void setSpecial(int kind, int type) {
        this.kind = kind;
        // Example: a type 3 tile is removed here, then setSpecial(6, 0) makes a type 3 blast; if
        // no tile was ever removed, lastType is 0 and the cell stays empty.
        this.type = type > 0 ? type : lastType;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Newer tiles rank higher: a match that is not a swap puts its special on its newest tile. */
    public int getPriority() {
        return id;
    }

    public boolean isSpecial() {
        return !isEmpty() && kind != 0;
    }

    /** An ordinary coloured tile: type 1 to 6, kind 0. */
    public boolean isPlain() {
        // Types 7 and up are never plain, which leaves out bonus and overlay tiles.
        return !isEmpty() && kind == 0 && type <= 6;
    }

    public boolean isBonus() {
        return type == 7;
    }

    public boolean isOverlay() {
        return type >= 9;
    }

    /** Line specials, which a colour bomb's second pass also sets off. */
    public boolean isConvertible() {
        return kind == 1 || kind == 2;
    }

    /** Bonus tiles are only taken by a direct hit (a tap, or reaching their exit cell). */
    public boolean isShielded() {
        return isBonus();
    }

    /** Set by a spawn (a refill, or a special made by a match) until clearFlags or clearMarks. */
    public boolean isActive() {
        return spawned;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isSilent() {
        return isEmpty();
    }

    /** Nothing a colour bomb or a blast can take its target from. */
    public boolean isInert() {
        return isEmpty() || isBonus();
    }

    public boolean triggersOnSwap() {
        return !isEmpty() && (kind == 5 || kind == 6);
    }

    public boolean canMatch() {
        // Type 9 overlays can match each other, while charged overlays (10), bonus tiles (7) and
        // colour bombs of any type never match.
        return !isEmpty() && kind != 5 && (type <= 6 || type == 9);
    }

    public boolean matches(Cell other) {
        // Both sides must be able to match: a type 3 colour bomb next to a type 3 plain tile is no
        // match.
        return other != null && canMatch() && other.canMatch() && other.type == type;
    }

    /** A bonus tile on a cell marked as its exit (HexLevel.bonusAt) is taken. */
    public boolean matchesTileData(int data) {
        // Only the bonus check looks at this tile; any nonzero data counts as an exit.
        return data != 0 && isBonus();
    }

    /** Starts a new fall path at a grid cell (above the board for tiles still to drop in). */
    public void setPosition(int col, int row) {
        path.clear();
        path.add(new Coord(col, row));
        delay = 0;
    }

    /** Adds a cell to the fall path; the first step records the wave it starts in. */
    public void moveTo(int col, int row, int wave) {
        // When the path holds only the start cell this is the first step, so its wave becomes the
        // delay; later steps leave the delay alone.
        if (path.size <= 1) {
            delay = wave;
        }
        path.add(new Coord(col, row));
    }

    /** The tile moved or dropped in during the last settle, so the view plays its fall path. */
    public boolean isFalling() {
        return falling;
    }

    public void setFalling(boolean falling) {
        this.falling = falling;
    }

    public void setSliding(boolean sliding) {
        this.sliding = sliding;
    }

    public void setSpawned(boolean spawned) {
        this.spawned = spawned;
    }

    /** Marks a tile made or recoloured by a match; kind is the special it became (0 for none). */
    public void playSpawn(boolean play, int kind) {
        spawned = play;
    }

    /** How long the fall takes, in steps: the waves waited plus the cells passed. */
    public int getFallSteps() {
        // Example: a tile that starts in wave 2 and passes 3 cells has a 4-entry path, giving 2 +
        // 4 - 1 = 5 steps; a path of one cell or none gives 0.
        return path.size > 1 ? delay + path.size - 1 : 0;
    }

    public Array<Coord> getPath() {
        return path;
    }

    public int getDelay() {
        return delay;
    }

    /** True when every cell of the path lies in one column (the same first index). */
    public static boolean isColumnPath(Array path) {
        for (int i = 1; i < path.size; i++) {
            // Compares each entry's row field with the first entry's; an empty or one-entry path
            // counts as a column path.
            if (((Coord) path.get(i)).row != ((Coord) path.get(0)).row) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void save(DataOutputStream out) throws IOException {
        // load reads the same ints in the same order and ignores the version, so the two methods
        // must change together.
        out.writeInt(0); // version
        out.writeInt(type);
        out.writeInt(kind);
        out.writeInt(id);
        out.writeInt(lastType);
    }

    @Override
    public void load(DataInputStream in) throws IOException {
        in.readInt(); // version
        type = in.readInt();
        kind = in.readInt();
        id = in.readInt();
        lastType = in.readInt();
        // Transient flags are not saved, so a loaded tile starts at rest; the path and delay keep
        // whatever they held before.
        pending = false;
        falling = false;
        sliding = false;
        spawned = false;
    }
}
