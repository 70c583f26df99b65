/*
 * Keeps a run's counters and score in one place. setup ties the object to a level's tracker and
 * live HexLevel, and reset restarts the counters while keeping that binding. Board resolution
 * reports matches, destructions and specials through the inner Effects, which adds points to the
 * shared ScoreCounter. Moves, boosters and collectors change movesLeft, and save and load carry
 * the counters but not the tracker or level.
 */
package app.game2;

import app.game.Saveable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One run of a level: moves, score, stars, the goal tracker (the level's CollectionProgress) and
 * the effect log of the move being resolved, which scores what the board destroys. The level is
 * won when its board pieces are cleared and its collection goals met, or, for a level with
 * neither, when the score reaches the first star.
 */
public class UnitStats implements Saveable {
    /** Points per tile matched or destroyed. */
    public static final int TILE_POINTS = 20;
    /** Points per special fired and per layer removed. */
    public static final int SPECIAL_POINTS = 60;
    /** Points for swapping two specials together. */
    public static final int COMBO_POINTS = 200;
    /** Moves added by the extra-moves booster and by each collector overlay taken. */
    public static final int EXTRA_MOVES = 5;

    private CollectionProgress tracker;
    private HexLevel level;
    private boolean targets;
    private int moveLimit;
    private int timeLimit;
    private int movesLeft;
    private int movesUsed;
    private int available;
    private int bonusStep;
    private int hammers;
    private int extraMovesUsed;
    private int collectorsTaken;
    /**
     * Scratch array handed to countPieces on every check; its contents are not read here.
     */
    private final int[] pieceCounts = new int[16];
    private final ScoreCounter score = new ScoreCounter();
    private final Effects effects = new Effects();

    /**
     * Starts a run of a level: goals is its tracker, settings the live level (pieces and star
     * scores), timeLimit 0 for none.
     */
    public void setup(CollectionProgress goals, int moveLimit, HexLevel settings, int timeLimit) {
        this.tracker = goals;
        this.level = settings;
        this.moveLimit = moveLimit;
        this.timeLimit = timeLimit;
        // countPieces answers true when nothing is left, so targets is true when the level starts
        // with pieces.
        this.targets = !settings.countPieces(pieceCounts);
        // setup must come before reset, which needs moveLimit, and before any check that reads
        // tracker or level.
        reset();
    }

    public void reset() {
        // Tracker, level, limits and targets stay; only the per-run counters and the score
        // restart.
        movesLeft = moveLimit;
        movesUsed = 0;
        bonusStep = 0;
        hammers = 0;
        extraMovesUsed = 0;
        collectorsTaken = 0;
        score.reset();
        effects.clear();
    }

    /** Counts a removed tile toward the goals. */
    public void collect(BoardListener listener, Cell cell, boolean spawn) {
        tracker.place(listener, cell, spawn);
    }

    public void combine(Cell first, Cell second) {
        // A flat 200 however strong the two cells are; the cells are not read.
        score.add(COMBO_POINTS);
    }

    public CollectionProgress getTracker() {
        return tracker;
    }

    /** How many more of a goal are needed, or -1 when it has no target left. */
    public int getLimit(int index) {
        return tracker.remaining(index);
    }

    public void onBonusCollected() {
        movesLeft += EXTRA_MOVES;
        collectorsTaken++;
    }

    /** Moves played so far. */
    public int getTotal() {
        return movesUsed;
    }

    public Effects getEffects() {
        return effects;
    }

    public void setAvailable(int moves) {
        available = moves;
    }

    public boolean isGameOver() {
        if (!targets && !hasGoals()) {
            // A level with no pieces and no goals is won on reaching the first star score: with a
            // first target of 1000, a score of 1000 wins.
            return score.getScore() >= getStarScores()[0];
        }
        // Pieces are counted again on each call, so this reflects the board now, not the board at
        // setup.
        return level.countPieces(pieceCounts) && tracker.isAllDone();
    }

    public boolean isTimed() {
        return timeLimit > 0;
    }

    public boolean isOutOfMoves() {
        return movesLeft <= 0;
    }

    public int getMovesLeft() {
        return movesLeft;
    }

    public void setMovesLeft(int movesLeft) {
        this.movesLeft = movesLeft;
    }

    public void useMove() {
        // Moves left never drop below 0, while movesUsed keeps counting every call.
        if (movesLeft > 0) {
            movesLeft--;
        }
        movesUsed++;
    }

    public void addMoves() {
        movesLeft += EXTRA_MOVES;
        extraMovesUsed++;
    }

    /** Leftover moves are paid out in about three steps: 7 moves give steps of 3. */
    public void startBonusPhase() {
        // Rounds up a third: 7 gives 3, 1 or 2 give 1, and 0 still gives 1, so the step is never
        // zero.
        bonusStep = Math.max(1, (movesLeft + 2) / 3);
    }

    public int getBonusStep() {
        return bonusStep;
    }

    /** The level has board pieces (layers, crates, overlays, frogs, sheep) to clear. */
    public boolean hasTargets() {
        return targets;
    }

    /** The level has collection goals. */
    public boolean hasGoals() {
        return tracker.hasAnyGoal();
    }

    public ScoreCounter getScore() {
        return score;
    }

    public void markHammerUsed() {
        hammers++;
    }

    public int[] getStarScores() {
        return level.getTargets();
    }

    public int getProgress() {
        return movesUsed;
    }

    /** Star scores reached, 0 to 3. */
    public int getStars() {
        int stars = 0;
        // Each threshold the score meets counts, in any order: with thresholds 1000, 2000 and
        // 3000, a score of 2500 gives 2.
        for (int target : getStarScores()) {
            if (score.getScore() >= target) {
                stars++;
            }
        }
        return stars;
    }

    public int getMoveLimit() {
        return moveLimit;
    }

    /** Collector overlays taken; each added EXTRA_MOVES moves. */
    public int getCollectorsTaken() {
        return collectorsTaken;
    }

    /** Extra-moves boosters used. */
    public int getExtraMovesUsed() {
        return extraMovesUsed;
    }

    /** Hammers used. */
    public int getHammersUsed() {
        return hammers;
    }

    @Override
    public void save(DataOutputStream out) throws IOException {
        // The field order here is the file format; load must read in exactly this order.
        out.writeInt(0); // version
        out.writeInt(moveLimit);
        out.writeInt(timeLimit);
        out.writeInt(movesLeft);
        out.writeInt(movesUsed);
        out.writeBoolean(targets);
        out.writeInt(bonusStep);
        out.writeInt(hammers);
        out.writeInt(extraMovesUsed);
        out.writeInt(collectorsTaken);
        out.writeInt(score.getScore());
    }

    @Override
    public void load(DataInputStream in) throws IOException {
        // The version is read and ignored; the tracker, level, pieceCounts and effect log are left
        // as this object already holds them.
        in.readInt(); // version
        moveLimit = in.readInt();
        timeLimit = in.readInt();
        movesLeft = in.readInt();
        movesUsed = in.readInt();
        targets = in.readBoolean();
        bonusStep = in.readInt();
        hammers = in.readInt();
        extraMovesUsed = in.readInt();
        collectorsTaken = in.readInt();
        // The saved score is restored by reset and a single add; the displayed value resets to 0
        // as well.
        score.reset();
        score.add(in.readInt());
    }

    /**
     * What the board did in the move being resolved, in waves for the view; each tile, special and
     * layer scores.
     */
    public class Effects {
        /**
         * Effects is an inner class, so its methods add to the enclosing run's score;
         * UnitStats.reset clears this wave count.
         */
        private int waves;

        public void clear() {
            waves = 0;
        }

        public void nextWave() {
            waves++;
        }

        public int getWaveCount() {
            return waves;
        }

        public void match(Board board, CoordGroup group, boolean fall) {
            // Every cell in the group scores, so a five-cell group gives 100.
            score.add(group.size * TILE_POINTS);
        }

        public void destroy(Cell cell, int col, int row, int mode, boolean fill, boolean combo) {
            score.add(TILE_POINTS);
        }

        public void activate(Cell cell, int col, int row, boolean fill) {
            score.add(SPECIAL_POINTS);
        }

        public void removeLayer(int col, int row, int flag, boolean fill) {
            score.add(SPECIAL_POINTS);
        }

        public void tap(int col, int row, int color, boolean fall) {
            score.add(TILE_POINTS);
        }
    }
}
