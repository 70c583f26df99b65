/*
 * Holds one level as an 8x8 grid of per-cell bit flags, plus per-cell frog and sheep counts, a
 * move limit, score targets, a random seed, an optional tutorial and collection progress. The
 * level is stored either as JSON through write/read or as a versioned binary stream through
 * save/load. Stored fields are filled by the constructor, copyFrom, load or read, and recalculate
 * then rebuilds every derived table from them. A cell counts as playable only when it lies inside
 * the current column and row count and carries bit 0x1, and most queries go through that check, so
 * outside coordinates give false, 0 or null. Gameplay calls such as applyFrogHits and clearSheep
 * change counts and flags in place and report each affected cell to a listener.
 */
package app.game2;

import app.game.GameUtils;
import app.game.Saveable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HexLevel implements Json.Serializable, Saveable {

    private static int[] basePieceMasks;
    private static int[] bonusFlags;
    public static int firstTypeIndex;
    public static int secondTypeIndex;
    public static int thirdTypeIndex;
    public static int fourthTypeIndex;
    public static int fifthTypeIndex;
    public static int sixthTypeIndex;
    public static int seventhTypeIndex;
    public static int[] hazardMasks;
    public static int[] blockMasks;
    public static int[] lockMasks;
    public static int[] pieceMasks;
    public static int[] playableMasks;
    private static int[] spanMasks;
    /**
     * columns and rows are clamped to 4..8 by their setters and bound inBounds, while the cell
     * arrays always stay 8x8.
     */
    private int columns;
    private int rows;
    private int cellTypeCount;
    /**
     * validateMoves replaces any value below 1 with 30.
     */
    private int maxMoves;
    /**
     * Holds three entries by default; setTarget ignores indices outside the array.
     */
    private int[] targets;
    private long randomSeed;
    private Tutorial tutorial;
    /**
     * Stays null when no playable cell carries 0x1000, and the hint queries then answer false.
     */
    private Shuffler hintSet;
    /**
     * Union of the playableMasks bits found by updateFlags, with bit 0x1 always set.
     */
    private int scanFlags;
    static {
        basePieceMasks = new int[] {0x2, 0x4, 0x20, 0x40, 0x4000000};
        // The position of each bit matters: countPieces adds to counts[i] for pieceMasks[i], and
        // the type index fields set in the later static block point into this array.
        pieceMasks = new int[] {0x2, 0x4, 0x20, 0x40, 0x4000000, 0x8, 0x10, 0x2000, 0x1000000, 0x100000, 0x2000000, 0x10000000, 0x400000, 0x800000, Integer.MIN_VALUE, 0x80};
        // updateFlags sets hasGoal when any of these bits appears anywhere on the board.
        lockMasks = new int[] {0x20, 0x40, 0x4000000};
        hazardMasks = new int[] {0x8, 0x10, 0x100000, 0x2000, 0x2000000, 0x8000000, 0x40000000};
        // isBlockedAt is true when a cell carries any one of these bits, and isFreeCell then
        // rejects it.
        blockMasks = new int[] {0x10, 0x100000, 0x2000000};
        // updateFlags collects only these bits into scanFlags.
        playableMasks = new int[] {0x100, 0x200, 0x400, 0x800, 0x2, 0x4, 0x20, 0x40, 0x4000000, 0x400000, 0x800000, 0x8, 0x10, 0x2000, 0x1000000, 0x100000, 0x2000000, 0x20000000, 0x80};
        // bonusAt tests these in this order and returns the first one found, so a cell with both
        // 0x100 and 0x400 reports 0x100.
        bonusFlags = new int[] {0x100, 0x200, 0x400, 0x800};
        // The same four bits that getDirectionAt tests.
        spanMasks = new int[] {0x10000, 0x20000, 0x40000, 0x80000};
    }
    /**
     * Recomputed by linkAdjacentPairs; true once any link bit is set.
     */
    public boolean hasTrigger;
    private boolean hasFreeze;
    private boolean hasBonus;
    private boolean hasFrogs;
    private boolean hasSheep;
    private boolean hasGoal;
    /**
     * Indexed [column][row] by the cell accessors; bit 0x1 marks a playable cell.
     */
    private int[][] cellFlags;
    private int[][] frogCounts;
    /**
     * [c][r][0] is the count and [c][r][1] the color; both stored formats pack them as count * 10
     * + color.
     */
    private int[][][] sheepCounts;
    /**
     * For each cell, the next playable cell below it in the same span, or null.
     */
    private Coord[][] cellHints;
    /**
     * Set by computeEdgeFlags on cells that begin a vertical span.
     */
    private boolean[][] edgeFlags;
    /**
     * Holds the row index of the nearest edge cell at or above each cell, not a length.
     */
    private int[][] spanLengths;
    /**
     * One larger than the cell grid in each direction, so points 0..8 cover the boundaries on both
     * sides.
     */
    private int[][] neighborMasks;
    public int[][] linkFlags;
    private CollectionProgress progress;

    /**
     * The size 9 clamps to 8, so a default level is 8x8 with 5 cell types.
     */
    public HexLevel() {
        this(9, 9, 5);
    }

    private HexLevel(int nc, int nr, int nct)
    {
        // The arrays must exist before setColumns and setRows run, because both call resetCells,
        // which writes into them.
        this.cellFlags = new int[8][8];
        this.frogCounts = new int[8][8];
        this.sheepCounts = new int[8][8][2];
        this.cellHints = new Coord[8][8];
        this.edgeFlags = new boolean[8][8];
        this.spanLengths = new int[8][8];
        this.neighborMasks = new int[9][9];
        this.linkFlags = new int[8][8];
        this.progress = new CollectionProgress();
        this.setColumns(nc);
        this.setRows(nr);
        this.setCellTypeCount(nct);
        this.initDefaults();
    }

    /**
     * Links 0x200000 cells to 0x400000 cells along each column and 0x800000 cells to 0x200000
     * cells along each row. Example column: 0x200000 at row 1, 0x400000 at row 3 and 0x200000 at
     * row 5 give row 1 bit 0x4 and row 5 bit 0x10.
     */
    private void linkAdjacentPairs() {
        this.hasTrigger = false;
        for (int c = 0; c < 8; ++c) {
            int pc = -1;
            boolean lc = false;
            for (int r = 0; r < 8; ++r) {
                // Only the column pass clears linkFlags, so the row pass has to run after it and
                // only ORs bits in.
                this.linkFlags[c][r] = 0;
                if (this.hasFlags(c, r, 4194304)) {
                    if (pc >= 0) {
                        this.linkFlags[c][pc] |= 0x4;
                        this.hasTrigger = true;
                        pc = -1;
                    }
                    lc = true;
                }
                else {
                    // Cells with neither bit are skipped without resetting pc or lc, so a pair
                    // still links across gaps.
                    if (!this.hasFlags(c, r, 2097152)) {
                        continue;
                    }
                    if (lc) {
                        this.linkFlags[c][r] |= 0x10;
                        this.hasTrigger = true;
                        pc = r;
                        lc = false;
                    }
                    else {
                        pc = r;
                    }
                }
            }
        }
        // The row pass mirrors the column pass with 0x800000 in place of 0x400000, setting 0x2 on
        // the earlier 0x200000 cell and 0x8 on a 0x200000 cell after a trigger.
        for (int r2 = 0; r2 < 8; ++r2) {
            int pc2 = -1;
            boolean lc2 = false;
            for (int c2 = 0; c2 < 8; ++c2) {
                if (this.hasFlags(c2, r2, 8388608)) {
                    if (pc2 >= 0) {
                        this.linkFlags[pc2][r2] |= 0x2;
                        this.hasTrigger = true;
                        pc2 = -1;
                    }
                    lc2 = true;
                }
                else {
                    if (!this.hasFlags(c2, r2, 2097152)) {
                        continue;
                    }
                    if (lc2) {
                        this.linkFlags[c2][r2] |= 0x8;
                        this.hasTrigger = true;
                        pc2 = c2;
                        lc2 = false;
                    }
                    else {
                        pc2 = c2;
                    }
                }
            }
        }
    }

    /**
     * The three targets set here stay in place when read finds no target keys.
     */
    private void initDefaults() {
        this.setMaxMoves(100);
        this.setRandomSeed(0L);
        this.targets = new int[] { 100, 200, 300 };
        this.progress = new CollectionProgress();
    }

    /**
     * Rebuilds edgeFlags and spanLengths from the playable bit and the 0x4000 and 0x8000 bits.
     */
    private void computeEdgeFlags()
    {
        for (int c = 0; c < 8; ++c) {
            for (int r = 0; r < 8; ++r) {
                this.edgeFlags[c][r] = false;
                this.spanLengths[c][r] = 0;
            }
        }
        // The first playable cell of a column is an edge unless it carries 0x8000, and any later
        // playable cell is an edge only when it carries 0x4000.
        for (int c = 0; c < 8; ++c) {
            boolean first = false;
            for (int r = 0; r < 8; ++r) {
                if (this.isPlayable(c, r)) {
                    if (!first) {
                        if (!this.hasFlags(c, r, 32768)) {
                            this.edgeFlags[c][r] = true;
                        }
                    }
                    else if (this.hasFlags(c, r, 16384)) {
                        this.edgeFlags[c][r] = true;
                    }
                    first = true;
                }
            }
        }
        // Walks up from each row to the nearest edge. Example: edges at rows 0 and 4 give 0 for
        // rows 0..3 and 4 for rows 4..7, and rows with no edge above keep 0.
        for (int c = 0; c < 8; ++c) {
            for (int r = 0; r < 8; ++r) {
                int k = r;
                while (k >= 0) {
                    if (this.isEdge(c, k)) {
                        this.spanLengths[c][r] = k;
                        break;
                    }
                    --k;
                }
            }
        }
    }

    /**
     * Collects playable cells with 0x1000, and builds hintSet only when at least one exists;
     * otherwise hintSet is null.
     */
    private void buildHints()
    {
        Array<Coord> pts = new Array<Coord>();
        for (int c = 0; c < 8; ++c) {
            for (int r = 0; r < 8; ++r) {
                if (this.isPlayable(c, r) && this.hasFlags(c, r, 4096)) {
                    pts.add(new Coord(c, r));
                }
            }
        }
        this.hintSet = null;
        if (pts.size > 0) {
            this.hintSet = new Shuffler(pts);
        }
    }

    /**
     * Reads from internal assets. It returns null when the file is missing or fails to parse, and
     * the derived tables are not rebuilt, so recalculate is needed before they are used.
     */
    public static HexLevel loadLevel(final String path) {
        return readLevel(Gdx.files.internal(path));
    }

    /**
     * Json.fromJson builds the level with the no-arg constructor and then calls read; any
     * exception is logged and null is returned.
     */
    private static HexLevel readLevel(final FileHandle fh) {
        HexLevel level = null;
        final Json json = new Json();
        if (fh.exists()) {
            try {
                level = json.fromJson(HexLevel.class, fh.readString());
            }
            catch (Exception e) {
                Gdx.app.error("Level", "Unable to parse existing profile data file", (Throwable)e);
            }
        }
        else {
            Gdx.app.error("Level", "Not Exist");
        }
        return level;
    }

    public static HexLevel loadExternalLevel(final String path) {
        // The given name is appended to the fixed prefix "hexlevels/levelname_" under external
        // storage.
        return readLevel(Gdx.files.external("hexlevels/levelname_" + path));
    }

    /**
     * Needs edgeFlags from computeEdgeFlags, because a playable cell that begins a new span stops
     * the hint.
     */
    private void buildCellHints()
    {
        for (int c = 0; c < 8; ++c) {
            for (int r = 0; r < 8; ++r) {
                this.cellHints[c][r] = null;
            }
        }
        for (int c = 0; c < this.columns; ++c) {
            // The last row never gets a hint, and cell r itself need not be playable.
            for (int r = 0; r < this.rows - 1; ++r) {
                int k = r + 1;
                while (k < this.rows && !this.isPlayable(c, k)) {
                    ++k;
                }
                // the next playable cell below gives no hint when it starts a new span
                if (k < this.rows && this.isEdge(c, k)) {
                    k = 0;
                }
                // Example with 8 rows: playable rows 2, 3 and 5 in a column, row 5 not an edge,
                // gives row 3 and row 4 a hint to (c,5). When no playable cell lies below, k
                // reaches rows and no hint is stored.
                if (k > 0 && k < this.rows) {
                    this.cellHints[c][r] = new Coord(c, k);
                }
            }
        }
    }

    /**
     * Every cell gets exactly 0x1, so all 64 become playable with no other bits. Because both size
     * setters call this, changing the size wipes the board.
     */
    private void resetCells() {
        for (int c = 0; c < 8; ++c) {
            for (int r = 0; r < 8; ++r) {
                this.cellFlags[r][c] = 1;
                this.frogCounts[r][c] = 0;
                this.sheepCounts[r][c][0] = 0;
                this.sheepCounts[r][c][1] = 0;
            }
        }
    }

    public Tutorial getTutorial() {
        return this.tutorial;
    }

    /**
     * No bounds check; valid indices are 0..8.
     */
    public int neighborMaskAt(final int c, final int r) {
        return this.neighborMasks[c][r];
    }

    public boolean isBlockedAt(final int c, final int r) {
        return this.hasAnyFlag(c, r, HexLevel.blockMasks);
    }

    /**
     * Unlike hasFlags, there is no bounds check, so c and r must lie in 0..7. All bits of mask
     * must be present.
     */
    public boolean hasFlagAt(final int c, final int r, final int mask) {
        return (this.cellFlags[c][r] & mask) == mask;
    }

    public boolean hasGoals()
    {
        return this.progress.hasAnyGoal();
    }

    /**
     * Both hint queries delegate to the Shuffler and give false while hintSet is null.
     */
    public boolean hasHintStart(final int c, final int r) {
        return this.hintSet != null && this.hintSet.contains(c, r);
    }

    public boolean hasHintEnd(final int c, final int r)
    {
        return this.hintSet != null && this.hintSet.containsActive(c, r);
    }

    /**
     * Uses the current size, not the 8x8 array size, so stored cells beyond it are ignored by
     * every bounds-checked query.
     */
    public boolean inBounds(final int c, final int r) {
        return c >= 0 && r >= 0 && c < this.getColumns() && r < this.getRows();
    }

    /**
     * computeEdgeFlags must come before buildCellHints, which reads isEdge. updateFlags recomputes
     * hasFrogs and hasSheep before it marks their covers.
     */
    public void recalculate()
    {
        this.computeEdgeFlags();
        this.computeNeighborMasks();
        this.buildHints();
        this.buildCellHints();
        this.updateFlags();
        this.linkAdjacentPairs();
    }

    public boolean getHasBonus() {
        return this.hasBonus;
    }

    public boolean isPlayable(final int c, final int r) {
        return this.inBounds(c, r) && (this.cellFlags[c][r] & 0x1) != 0x0;
    }

    public boolean isActive(final int c, final int r) {
        return this.isPlayable(c, r);
    }

    /**
     * A free cell is playable, lacks 0x8 and carries none of the blockMasks bits.
     */
    public boolean isFreeCell(final int c, final int r)
    {
        return this.isPlayable(c, r) && !this.hasFlags(c, r, 8) && !this.isBlockedAt(c, r);
    }

    /**
     * Requires every bit of mask, so 0x6 matches only a cell with both 0x2 and 0x4.
     */
    public boolean hasFlags(final int c, final int r, final int mask)
    {
        return this.inBounds(c, r) && (this.cellFlags[c][r] & mask) == mask;
    }

    /**
     * True when at least one mask is fully present; a null array or an outside cell gives false.
     */
    public boolean hasAnyFlag(final int c, final int r, final int[] masks) {
        boolean result = false;
        if (masks != null && this.inBounds(c, r)) {
            for (int i = 0; i < masks.length; ++i) {
                if ((this.cellFlags[c][r] & masks[i]) == masks[i]) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True when no playable cell carries any pieceMasks bit; computeStatus adds 0x2 when this is
     * false.
     */
    public boolean isEmpty()
    {
        for (int c = 0; c < this.columns; ++c) {
            for (int r = 0; r < this.rows; ++r) {
                if (this.isPlayable(c, r)) {
                    for (int k = 0; k < HexLevel.pieceMasks.length; ++k) {
                        if (this.hasFlags(c, r, HexLevel.pieceMasks[k])) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * counts must have at least pieceMasks.length entries. Every branch clears solved, so the
     * result is true only when no playable cell carries a piece bit. A cell with only 0x4 adds one
     * to counts[1] and one to counts[0].
     */
    public boolean countPieces(final int[] counts) {
        for (int k = 0; k < counts.length; ++k) {
            counts[k] = 0;
        }
        boolean solved = true;
        for (int c = 0; c < this.columns; ++c) {
            for (int r = 0; r < this.rows; ++r) {
                if (this.isPlayable(c, r)) {
                    boolean firstCounted = false;
                    boolean thirdCounted = false;
                    boolean fourthCounted = false;
                    // Masks are tested in index order: firstType (0) before secondType (1), and
                    // thirdType (6) before fourthType (9) and fifthType (10). firstCounted and
                    // thirdCounted rely on that order to skip a second count, and fourthCounted
                    // likewise keeps fifthType from adding to a fourthType already counted. A cell
                    // with only 0x2000000 adds one each to counts[10], counts[6] and counts[9].
                    for (int i = 0; i < HexLevel.pieceMasks.length; ++i) {
                        if (this.hasFlags(c, r, HexLevel.pieceMasks[i])) {
                            ++counts[i];
                            if (i == HexLevel.firstTypeIndex) {
                                solved = false;
                                firstCounted = true;
                            }
                            else if (i == HexLevel.thirdTypeIndex) {
                                solved = false;
                                thirdCounted = true;
                            }
                            else if (i == HexLevel.secondTypeIndex) {
                                if (!firstCounted) {
                                    ++counts[HexLevel.firstTypeIndex];
                                }
                                solved = false;
                            }
                            else if (i == HexLevel.fourthTypeIndex) {
                                fourthCounted = true;
                                if (thirdCounted) {
                                    solved = false;
                                }
                                else {
                                    ++counts[HexLevel.thirdTypeIndex];
                                    solved = false;
                                    thirdCounted = true;
                                }
                            }
                            else if (i == HexLevel.fifthTypeIndex) {
                                if (!thirdCounted) {
                                    ++counts[HexLevel.thirdTypeIndex];
                                    thirdCounted = true;
                                }
                                if (fourthCounted) {
                                    solved = false;
                                }
                                else {
                                    ++counts[HexLevel.fourthTypeIndex];
                                    solved = false;
                                    fourthCounted = true;
                                }
                            }
                            else {
                                solved = false;
                            }
                        }
                    }
                }
            }
        }
        return solved;
    }

    public boolean getHasGoal()
    {
        return this.hasGoal;
    }

    /**
     * Tests 0x8000000, the cover bit markFrogBlocks sets around frogs and applyFrogHits checks.
     */
    public boolean isFrozen(final int c, final int r) {
        return this.hasFlags(c, r, 134217728);
    }

    public boolean getHasFrogs() {
        return this.hasFrogs;
    }

    public boolean isEdge(final int col, final int row) {
        return this.inBounds(col, row) && this.edgeFlags[col][row];
    }

    /**
     * Tests 0x40000000, the cover bit markSheepBlocks sets around sheep.
     */
    public boolean isMarked(final int c, final int r)
    {
        return this.hasFlags(c, r, 1073741824);
    }

    public boolean getHasSheep() {
        return this.hasSheep;
    }

    public boolean getHasFreeze() {
        return this.hasFreeze;
    }

    /**
     * The size setters run first because they reset the cells, which are then overwritten. The
     * same Tutorial object is shared, not copied, and a null argument leaves this level unchanged.
     */
    public void copyFrom(final HexLevel other)
    {
        if (other != null) {
            this.setColumns(other.getColumns());
            this.setRows(other.getRows());
            this.setCellTypeCount(other.getCellTypeCount());
            this.setMaxMoves(other.getMaxMoves());
            this.setRandomSeed(other.getRandomSeed());
            this.setTutorial(other.getTutorial());
            // Copied through setTarget, so entries beyond this level's target array are dropped.
            final int[] orig = other.getTargets();
            for (int k = 0; k < orig.length; ++k) {
                this.setTarget(orig[k], k);
            }
            this.progress.copyFrom(other.getProgress());
            // The whole 8x8 grid is copied, including cells beyond the current size.
            for (int c = 0; c < 8; ++c) {
                System.arraycopy(other.cellFlags[c], 0, this.cellFlags[c], 0, other.cellFlags[c].length);
            }
            for (int c = 0; c < 8; ++c) {
                System.arraycopy(other.frogCounts[c], 0, this.frogCounts[c], 0, other.frogCounts[c].length);
            }
            for (int c = 0; c < 8; ++c) {
                for (int r = 0; r < 8; ++r) {
                    System.arraycopy(other.sheepCounts[c][r], 0, this.sheepCounts[c][r], 0, other.sheepCounts[c][r].length);
                }
            }
            this.recalculate();
        }
    }

    @Override
    public void save(final DataOutputStream os) throws IOException {
        // Binary layout: version, columns, rows, cell types, max moves, 64 cell flags, targets,
        // progress, seed, tutorial presence and data, then the frog and sheep blocks.
        os.writeInt(4);
        os.writeInt(this.getColumns());
        os.writeInt(this.getRows());
        os.writeInt(this.getCellTypeCount());
        os.writeInt(this.getMaxMoves());
        for (int c = 0; c < 8; ++c) {
            for (int r = 0; r < 8; ++r) {
                os.writeInt(this.cellFlags[r][c]);
            }
        }
        GameUtils.writeIntArray(this.targets, os);
        this.progress.save(os);
        os.writeLong(this.getRandomSeed());
        boolean tut = false;
        if (this.getTutorial() != null) {
            tut = true;
        }
        os.writeBoolean(tut);
        if (tut) {
            this.getTutorial().save(os);
        }
        // These counts only tell load whether a full 64-value block follows.
        int nf = 0;
        int ns = 0;
        for (int r = 0; r < 8; ++r) {
            for (int c = 0; c < 8; ++c) {
                if (this.frogCounts[c][r] > 0) {
                    ++nf;
                }
                if (this.sheepCounts[c][r][0] > 0) {
                    ++ns;
                }
            }
        }
        os.writeInt(nf);
        if (nf > 0) {
            for (int r = 0; r < 8; ++r) {
                for (int c = 0; c < 8; ++c) {
                    os.writeInt(this.frogCounts[c][r]);
                }
            }
        }
        os.writeInt(ns);
        if (ns > 0) {
            for (int r = 0; r < 8; ++r) {
                for (int c = 0; c < 8; ++c) {
                    // sheep count and color packed as count * 10 + color
                    os.writeInt(this.sheepCounts[c][r][0] * 10 + this.sheepCounts[c][r][1] % 10);
                }
            }
        }
    }

    /**
     * Each point (c,r) of the 9x9 grid gets 0x8, 0x4, 0x2 and 0x1 for playable cells (c-1,r-1),
     * (c,r-1), (c,r) and (c-1,r). Example: point (8,8) can only get 0x8, from cell (7,7).
     */
    public void computeNeighborMasks() {
        for (int c = 0; c < 9; ++c) {
            for (int r = 0; r < 9; ++r) {
                int mask = 0;
                if (this.isPlayable(c - 1, r - 1)) {
                    mask |= 0x8;
                }
                if (this.isPlayable(c, r - 1)) {
                    mask |= 0x4;
                }
                if (this.isPlayable(c, r)) {
                    mask |= 0x2;
                }
                if (this.isPlayable(c - 1, r)) {
                    mask |= 0x1;
                }
                this.neighborMasks[c][r] = mask;
            }
        }
    }

    /**
     * Unlike resetCells, this sets every flag to 0, so no cell is playable. The size is left as it
     * is.
     */
    public void clearBoard() {
        this.setRandomSeed(0L);
        for (int c = 0; c < 8; ++c) {
            for (int r = 0; r < 8; ++r) {
                this.cellFlags[r][c] = 0;
            }
        }
        for (int c = 0; c < 8; ++c) {
            for (int r = 0; r < 8; ++r) {
                this.frogCounts[r][c] = 0;
                this.sheepCounts[r][c][0] = 0;
                this.sheepCounts[r][c][1] = 0;
            }
        }
    }

    /**
     * Recomputes scanFlags, hasBonus, hasGoal, hasFrogs and hasSheep, then refreshes the frog and
     * sheep cover bits.
     */
    public void updateFlags()
    {
        int scan = 1;
        for (int r = 0; r < this.cellFlags.length; ++r) {
            for (int c = 0; c < this.cellFlags[r].length; ++c) {
                // Scans the whole 8x8 array, so cells outside the current size still add bits to
                // scan.
                if (this.cellFlags[r][c] != 0) {
                    for (int i = 0; i < HexLevel.playableMasks.length; ++i) {
                        if ((scan & HexLevel.playableMasks[i]) == 0x0 && (this.cellFlags[r][c] & HexLevel.playableMasks[i]) != 0x0) {
                            scan |= HexLevel.playableMasks[i];
                        }
                    }
                }
            }
        }
        this.setScanFlags(scan);
        this.setHasBonus(false);
        for (int k = 0; k < HexLevel.bonusFlags.length; ++k) {
            if ((HexLevel.bonusFlags[k] & scan) != 0x0) {
                this.setHasBonus(true);
                break;
            }
        }
        this.setHasGoal(false);
        for (int k = 0; k < HexLevel.lockMasks.length; ++k) {
            if ((HexLevel.lockMasks[k] & scan) != 0x0) {
                this.setHasGoal(true);
                break;
            }
        }
        this.setHasFrogs(false);
        for (int r2 = 0; r2 < 8; ++r2) {
            for (int c2 = 0; c2 < 8; ++c2) {
                if (this.isPlayable(c2, r2) && this.frogCounts[c2][r2] > 0) {
                    this.setHasFrogs(true);
                    break;
                }
            }
        }
        // Has to follow the hasFrogs update, because markFrogBlocks returns early when it is
        // false; the same holds for markSheepBlocks below.
        this.markFrogBlocks();
        this.setHasSheep(false);
        for (int r2 = 0; r2 < 8; ++r2) {
            for (int c2 = 0; c2 < 8; ++c2) {
                if (this.isPlayable(c2, r2) && this.sheepCounts[c2][r2][0] > 0) {
                    this.setHasSheep(true);
                    break;
                }
            }
        }
        this.markSheepBlocks();
    }

    /**
     * Does nothing when no hint cells exist.
     */
    public void updateHints(final int count) {
        if (this.hintSet != null) {
            this.hintSet.shuffle(count);
        }
    }

    /**
     * Clears the mask bits when the cell is within bounds, whether or not it is playable.
     */
    public void removeFlags(final int c, final int r, final int mask, final FlagSink sink) {
        if (this.inBounds(c, r)) {
            this.cellFlags[c][r] &= ~mask;
        }
    }

    /**
     * Returns the live array, so changes made through it act on this level directly.
     */
    public int[][] getCellFlags() {
        return this.cellFlags;
    }

    public void setHasBonus(final boolean b) {
        this.hasBonus = b;
    }

    /**
     * Returns the first bonusFlags bit on a playable cell, or 0 when there is none.
     */
    public int bonusAt(final int c, final int r) {
        int result = 0;
        if (this.isPlayable(c, r)) {
            for (int k = 0; k < HexLevel.bonusFlags.length; ++k) {
                if (this.hasFlags(c, r, HexLevel.bonusFlags[k])) {
                    result = HexLevel.bonusFlags[k];
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Sets the bits on any in-bounds cell, playable or not.
     */
    public void addFlags(final int c, final int r, final int mask) {
        if (this.inBounds(c, r)) {
            this.cellFlags[c][r] |= mask;
        }
    }

    public int getColumns() {
        return this.columns;
    }

    /**
     * Clamps to 4..8, for example 9 becomes 8 and 2 becomes 4, and then resets every cell.
     */
    public void setColumns(final int c) {
        this.columns = c;
        if (c < 4) {
            this.columns = 4;
        }
        else if (c > 8) {
            this.columns = 8;
        }
        this.resetCells();
    }

    public int getRows() {
        return this.rows;
    }

    public void setRows(final int c) {
        this.rows = c;
        if (c < 4) {
            this.rows = 4;
        }
        else if (c > 8) {
            this.rows = 8;
        }
        this.resetCells();
    }

    /**
     * The first matching bit wins: 0x10000 gives 2, 0x20000 gives 1, 0x40000 gives 6, 0x80000
     * gives 5, and none gives 0.
     */
    public int getDirectionAt(final int c, final int r) {
        int mask = 0;
        if (this.inBounds(c, r)) {
            if ((this.cellFlags[c][r] & 0x10000) != 0x0) {
                mask = 2;
            }
            else if ((this.cellFlags[c][r] & 0x20000) != 0x0) {
                mask = 1;
            }
            else if ((this.cellFlags[c][r] & 0x40000) != 0x0) {
                mask = 6;
            }
            else if ((this.cellFlags[c][r] & 0x80000) != 0x0) {
                mask = 5;
            }
        }
        return mask;
    }

    public void setHasGoal(final boolean b) {
        this.hasGoal = b;
    }

    /**
     * Starts at 1 and ORs in every piece bit found on a playable cell. It then adds the bits
     * implied by the same pairings countPieces uses: 0x4 brings 0x2, 0x2000000 brings 0x10 and
     * 0x100000, and 0x100000 brings 0x10.
     */
    public int collectPieceMask() {
        int mask = 1;
        for (int c = 0; c < this.columns; ++c) {
            for (int r = 0; r < this.rows; ++r) {
                if (this.isPlayable(c, r)) {
                    for (int k = 0; k < HexLevel.pieceMasks.length; ++k) {
                        if (this.hasFlags(c, r, HexLevel.pieceMasks[k])) {
                            mask |= HexLevel.pieceMasks[k];
                        }
                    }
                }
            }
        }
        if ((mask & 0x4) != 0x0) {
            mask |= 0x2;
        }
        if ((mask & 0x2000000) != 0x0) {
            mask |= 0x10;
            mask |= 0x100000;
        }
        else if ((mask & 0x100000) != 0x0) {
            mask |= 0x10;
        }
        else if ((mask & 0x10000000) != 0x0) {
            mask |= 0x10000000;
        }
        return mask;
    }

    public void setHasFrogs(final boolean b) {
        this.hasFrogs = b;
    }

    @Override
    public void load(final DataInputStream is) throws IOException {
        this.clearBoard();
        final int version = is.readInt();
        // The size must be set before the cells are read, because the setters reset every cell.
        this.setColumns(is.readInt());
        this.setRows(is.readInt());
        this.setCellTypeCount(is.readInt());
        this.setMaxMoves(is.readInt());
        for (int c = 0; c < 8; ++c) {
            for (int r = 0; r < 8; ++r) {
                this.cellFlags[r][c] = is.readInt();
            }
        }
        GameUtils.readIntArray(this.targets, is);
        this.progress.load(is);
        this.setRandomSeed(is.readLong());
        // An existing tutorial object is reloaded rather than replaced; a stream without one
        // leaves the level without a tutorial.
        boolean tut = is.readBoolean();
        if (tut) {
            if (this.tutorial == null) {
                this.tutorial = new Tutorial(null);
            }
            this.tutorial.load(is);
        }
        else {
            this.tutorial = null;
        }
        // Streams older than version 2 carry no frog block and older than version 3 no sheep
        // block, so those counts stay at the zero the size setters left.
        if (version >= 2) {
            int cnt = is.readInt();
            if (cnt > 0) {
                for (int r2 = 0; r2 < 8; ++r2) {
                    for (int c2 = 0; c2 < 8; ++c2) {
                        this.frogCounts[c2][r2] = is.readInt();
                    }
                }
            }
        }
        if (version >= 3) {
            int cnt = is.readInt();
            if (cnt > 0) {
                for (int r2 = 0; r2 < 8; ++r2) {
                    for (int c2 = 0; c2 < 8; ++c2) {
                        final int packed = is.readInt();
                        // Unpacks count * 10 + color, for example 32 gives count 3 and color 2.
                        this.sheepCounts[c2][r2][0] = packed / 10;
                        this.sheepCounts[c2][r2][1] = packed % 10;
                    }
                }
            }
        }
    }

    public void setScanFlags(final int flags) {
        this.scanFlags = flags;
    }

    public CollectionProgress getProgress() {
        return this.progress;
    }

    public void setMaxMoves(final int m) {
        this.maxMoves = m;
    }

    public int frogsAt(final int c, final int r) {
        return this.inBounds(c, r) ? this.frogCounts[c][r] : 0;
    }

    /**
     * Clamped to 4..6, so 3 becomes 4 and 7 becomes 6.
     */
    public void setCellTypeCount(final int c) {
        this.cellTypeCount = c;
        if (c < 4) {
            this.cellTypeCount = 4;
        }
        else if (c > 6) {
            this.cellTypeCount = 6;
        }
    }

    /**
     * Returns the live array built by computeEdgeFlags.
     */
    public int[][] getSpanLengths() {
        return this.spanLengths;
    }

    public void setRandomSeed(final long s) {
        this.randomSeed = s;
    }

    public int getMaxMoves() {
        return this.maxMoves;
    }

    public void setHasSheep(final boolean b) {
        this.hasSheep = b;
    }

    public int getCellTypeCount() {
        return this.cellTypeCount;
    }

    /**
     * Indices outside the target array are ignored.
     */
    public void setTarget(final int t, final int i) {
        if (i >= 0 && i < this.targets.length) {
            this.targets[i] = t;
        }
    }

    /**
     * Returns the Coord built by buildCellHints, or null for outside cells and cells with no hint.
     */
    public Coord hintAt(final int c, final int r) {
        return this.inBounds(c, r) ? this.cellHints[c][r] : null;
    }

    public void setTutorial(final Tutorial t) {
        this.tutorial = t;
    }

    public long getRandomSeed() {
        return this.randomSeed;
    }

    /**
     * Clears 0x8000000 and 0x10000000 on every playable cell first, so frogs that are gone lose
     * their marks. Each frog then puts 0x10000000 on its own cell and 0x8000000 on the playable
     * cells of its 2x2 block, for example (2,3), (3,3), (2,4) and (3,4).
     */
    public void markFrogBlocks()
    {
        if (!this.getHasFrogs()) {
            return;
        }
        for (int c = 0; c < this.columns; ++c) {
            for (int r = 0; r < this.rows; ++r) {
                if (this.isPlayable(c, r)) {
                    this.cellFlags[c][r] &= 0xF7FFFFFF;
                    this.cellFlags[c][r] &= 0xEFFFFFFF;
                }
            }
        }
        for (int c = 0; c < this.columns; ++c) {
            for (int r = 0; r < this.rows; ++r) {
                if (this.isPlayable(c, r) && this.frogCounts[c][r] > 0) {
                    this.cellFlags[c][r] |= 0x8000000;
                    this.cellFlags[c][r] |= 0x10000000;
                    if (this.isPlayable(c + 1, r)) {
                        this.cellFlags[c + 1][r] |= 0x8000000;
                    }
                    if (this.isPlayable(c, r + 1)) {
                        this.cellFlags[c][r + 1] |= 0x8000000;
                    }
                    if (this.isPlayable(c + 1, r + 1)) {
                        this.cellFlags[c + 1][r + 1] |= 0x8000000;
                    }
                }
            }
        }
    }

    public int sheepCountAt(final int c, final int r) {
        return this.inBounds(c, r) ? this.sheepCounts[c][r][0] : 0;
    }

    /**
     * For each frog, every playable cell of its 2x2 block that lacks 0x8000000 counts as one hit;
     * cells off the board or not playable never carry a cover and do not count. When hits reach
     * the frog's count, the frog is removed with its anchor and covers. Otherwise the count drops
     * and the four covers are set again. Example: a count of 3 with two uncovered cells leaves 1.
     */
    public void applyFrogHits(final FrogListener l, final int delay) {
        if (!this.getHasFrogs()) {
            return;
        }
        for (int c = 0; c < this.columns; ++c) {
            for (int r = 0; r < this.rows; ++r) {
                if (this.isPlayable(c, r) && this.frogCounts[c][r] > 0) {
                    int hits = 0;
                    if (!this.hasFlags(c, r, 134217728)) {
                        ++hits;
                    }
                    if (this.isPlayable(c + 1, r) && !this.hasFlags(c + 1, r, 134217728)) {
                        ++hits;
                    }
                    if (this.isPlayable(c, r + 1) && !this.hasFlags(c, r + 1, 134217728)) {
                        ++hits;
                    }
                    if (this.isPlayable(c + 1, r + 1) && !this.hasFlags(c + 1, r + 1, 134217728)) {
                        ++hits;
                    }
                    if (hits > 0) {
                        if (hits >= this.frogCounts[c][r]) {
                            this.frogCounts[c][r] = 0;
                            this.removeFlags(c, r, 268435456, null);
                            this.removeFlags(c, r, 134217728, null);
                            this.removeFlags(c + 1, r, 134217728, null);
                            this.removeFlags(c, r + 1, 134217728, null);
                            this.removeFlags(c + 1, r + 1, 134217728, null);
                            if (l != null) {
                                l.onFrogHit(c, r, true, delay);
                            }
                        }
                        else {
                            this.frogCounts[c][r] -= hits;
                            this.addFlags(c, r, 134217728);
                            this.addFlags(c + 1, r, 134217728);
                            this.addFlags(c, r + 1, 134217728);
                            this.addFlags(c + 1, r + 1, 134217728);
                            if (l != null) {
                                l.onFrogHit(c, r, false, delay);
                            }
                        }
                    }
                }
            }
        }
    }

    public int sheepColorAt(final int c, final int r) {
        return this.inBounds(c, r) ? this.sheepCounts[c][r][1] : 0;
    }

    /**
     * Works like markFrogBlocks with 0x40000000 as the cover bit and 0x80000000 on the sheep's own
     * cell.
     */
    public void markSheepBlocks() {
        if (!this.getHasSheep()) {
            return;
        }
        for (int c = 0; c < this.columns; ++c) {
            for (int r = 0; r < this.rows; ++r) {
                if (this.isPlayable(c, r)) {
                    this.cellFlags[c][r] &= 0xBFFFFFFF;
                    this.cellFlags[c][r] &= 0x7FFFFFFF;
                }
            }
        }
        for (int c = 0; c < this.columns; ++c) {
            for (int r = 0; r < this.rows; ++r) {
                if (this.isPlayable(c, r) && this.sheepCounts[c][r][0] > 0) {
                    this.cellFlags[c][r] |= 0x40000000;
                    this.cellFlags[c][r] |= 0x80000000;
                    if (this.isPlayable(c + 1, r)) {
                        this.cellFlags[c + 1][r] |= 0x40000000;
                    }
                    if (this.isPlayable(c, r + 1)) {
                        this.cellFlags[c][r + 1] |= 0x40000000;
                    }
                    if (this.isPlayable(c + 1, r + 1)) {
                        this.cellFlags[c + 1][r + 1] |= 0x40000000;
                    }
                }
            }
        }
    }

    /**
     * Writes version 4. Each cell is stored as "board[i][j]" holding cellFlags[i][j], and read
     * uses the same key form.
     */
    @Override
    public void write(final Json json) {
        json.writeValue("version", 4);
        json.writeValue("boardColumn", this.columns);
        json.writeValue("boardRow", this.rows);
        json.writeValue("numCellTypes", this.cellTypeCount);
        json.writeValue("maxMoves", this.maxMoves);
        for (int c = 0; c < 8; ++c) {
            for (int r = 0; r < 8; ++r) {
                json.writeValue("board[" + r + "][" + c + "]", this.cellFlags[r][c]);
            }
        }
        for (int i = 0; i < this.targets.length; ++i) {
            json.writeValue("target[" + i + "]", this.targets[i]);
        }
        this.progress.setVersion(4);
        this.progress.write(json);
        // The seed and the tutorial's ids, under the keys that read looks for.
        json.writeValue("rand", this.getRandomSeed());
        if (this.getTutorial() != null) {
            for (int j = 0; j < this.getTutorial().getStepCount(); ++j) {
                json.writeValue("tut[" + j + "]", this.getTutorial().getId(j));
            }
        }
        // Only positive frog and sheep counts are written; read treats missing keys as 0.
        for (int c = 0; c < 8; ++c) {
            for (int r = 0; r < 8; ++r) {
                if (this.frogCounts[r][c] > 0) {
                    json.writeValue("frog[" + r + "][" + c + "]", this.frogCounts[r][c]);
                }
            }
        }
        for (int c = 0; c < 8; ++c) {
            for (int r = 0; r < 8; ++r) {
                if (this.sheepCounts[r][c][0] > 0) {
                    json.writeValue("sheep[" + r + "][" + c + "]", this.sheepCounts[r][c][0] * 10 + this.sheepCounts[r][c][1] % 10);
                }
            }
        }
    }

    public int zeroAt(final int c, final int r) {
        this.inBounds(c, r);
        return 0;
    }

    /**
     * clearCounts[i] is the amount to remove from sheep of color i. Cells are visited column by
     * column. Example: clearCounts[2]=5 with color-2 sheep of 3 at (0,1) and 4 at (1,0) clears
     * (0,1), leaves 2 at (1,0), and stops.
     */
    public void clearSheep(final SheepListener l, final int delay, final int[] clearCounts) {
        if (!this.getHasSheep()) {
            return;
        }
        for (int i = 0; i < clearCounts.length; ++i) {
            int remaining = clearCounts[i];
            if (remaining > 0) {
                for (int c = 0; c < this.columns; ++c) {
                    for (int r = 0; r < this.rows; ++r) {
                        if (this.isPlayable(c, r) && this.sheepCounts[c][r][1] == i && this.sheepCounts[c][r][0] > 0) {
                            if (this.sheepCounts[c][r][0] <= remaining) {
                                remaining -= this.sheepCounts[c][r][0];
                                this.sheepCounts[c][r][0] = 0;
                                if (l != null) {
                                    l.onSheepHit(c, r, true, delay);
                                }
                            }
                            else {
                                this.sheepCounts[c][r][0] -= remaining;
                                if (l != null) {
                                    l.onSheepHit(c, r, false, delay);
                                }
                                remaining = 0;
                            }
                        }
                        if (remaining == 0) {
                            break;
                        }
                    }
                    if (remaining == 0) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets 0x4 when it has goals and 0x2 while piece bits remain, so both give 6. Returns 1 only when
     * neither applies.
     */
    public int computeStatus() {
        int st = 0;
        if (this.hasGoals()) {
            st |= 0x4;
        }
        if (!this.isEmpty()) {
            st |= 0x2;
        }
        if (st == 0) {
            st = 1;
        }
        return st;
    }

    /**
     * Example: a stored limit of 0 is logged and replaced with 30.
     */
    public void validateMoves() {
        if (this.getMaxMoves() < 1) {
            GameUtils.log("moves invalid");
            this.setMaxMoves(30);
        }
    }

    public int[] getTargets() {
        return this.targets;
    }

    /**
     * A version below 1 reads nothing, and only validateMoves runs. As with load, the derived
     * tables are not rebuilt here.
     */
    @Override
    public void read(final Json json, final JsonValue jsonData) {
        final int version = json.readValue("version", Integer.class, jsonData);
        if (version >= 1) {
            // Size fields are assigned directly, bypassing the setters' clamping and their cell
            // reset.
            this.columns = json.readValue("boardColumn", Integer.class, jsonData);
            this.rows = json.readValue("boardRow", Integer.class, jsonData);
            this.cellTypeCount = json.readValue("numCellTypes", Integer.class, jsonData);
            this.maxMoves = json.readValue("maxMoves", Integer.class, jsonData);
            for (int c = 0; c < 8; ++c) {
                for (int r = 0; r < 8; ++r) {
                    this.cellFlags[r][c] = json.readValue("board[" + r + "][" + c + "]", Integer.class, jsonData);
                }
            }
            // Only three target keys are read; missing ones keep their current values.
            for (int i = 0; i < 3; ++i) {
                final Integer nTarget = json.readValue("target[" + i + "]", Integer.class, jsonData);
                if (nTarget != null) {
                    this.targets[i] = nTarget;
                }
            }
            this.progress.setVersion(version);
            this.progress.read(json, jsonData);
            final Long rand = json.readValue("rand", Long.class, jsonData);
            this.setRandomSeed((rand == null) ? 0L : rand);
            Array<Integer> tutSeq = null;
            // Tutorial ids are read until the first missing key or an id of 0 or less, so only a
            // leading run of positive ids forms the tutorial.
            for (int j = 0; ; ++j) {
                final Integer seq = json.readValue("tut[" + j + "]", Integer.class, jsonData);
                if (seq == null || seq <= 0) {
                    break;
                }
                if (tutSeq == null) {
                    tutSeq = new Array<Integer>();
                }
                tutSeq.add(seq);
            }
            Tutorial _tut = null;
            if (tutSeq != null) {
                final int tsz = tutSeq.size;
                final int[] ids = new int[tsz];
                for (int k = 0; k < tsz; ++k) {
                    ids[k] = tutSeq.get(k);
                }
                _tut = new Tutorial(ids);
            }
            this.setTutorial(_tut);
            if (version >= 2) {
                for (int c2 = 0; c2 < 8; ++c2) {
                    for (int r2 = 0; r2 < 8; ++r2) {
                        this.frogCounts[c2][r2] = 0;
                        final Integer cnt = json.readValue("frog[" + c2 + "][" + r2 + "]", Integer.class, jsonData);
                        if (cnt != null) {
                            this.frogCounts[c2][r2] = cnt;
                        }
                    }
                }
            }
            if (version >= 3) {
                for (int c2 = 0; c2 < 8; ++c2) {
                    for (int r2 = 0; r2 < 8; ++r2) {
                        this.sheepCounts[c2][r2][0] = 0;
                        this.sheepCounts[c2][r2][1] = 0;
                        final Integer val = json.readValue("sheep[" + c2 + "][" + r2 + "]", Integer.class, jsonData);
                        if (val != null) {
                            final int value = val;
                            this.sheepCounts[c2][r2][0] = value / 10;
                            this.sheepCounts[c2][r2][1] = value % 10;
                        }
                    }
                }
            }
        }
        this.validateMoves();
    }

    static {
        // Each index points into pieceMasks: 0 is 0x2, 1 is 0x4, 6 is 0x10, 9 is 0x100000, 10 is
        // 0x2000000, 12 is 0x400000 and 13 is 0x800000.
        HexLevel.firstTypeIndex = 0;
        HexLevel.secondTypeIndex = 1;
        HexLevel.thirdTypeIndex = 6;
        HexLevel.fourthTypeIndex = 9;
        HexLevel.fifthTypeIndex = 10;
        HexLevel.sixthTypeIndex = 12;
        HexLevel.seventhTypeIndex = 13;
    }
}
