/*
 * Plays the removal effects of board tiles. A TileMatrix holds one TileSprite per cell with its
 * flags, type flags, level and region. For each effect drawTileAt picks, it takes a TileSprite
 * from the actor, copies the cell into it and changes its region and layer. It then starts a
 * Transitions tween and passes the copy to free. The find methods return a cell only when a given
 * flag bit is set. clearBoard resets every cell and frees all copies.
 */
package app.board;

import app.game.GameContext;
import app.game.Drawable;
import app.game.GameUtils;
import app.game2.Board;
import app.game2.Transitions;
import app.menu.GameScreen;
import aurelienribon.tweenengine.TweenManager;

public class TileBoard extends OffsetActor {

    /**
     * Passed to every TileSprite made by create and to the matrix, which uses it for its own
     * cells.
     */
    private GameContext gameContext;

    private TileMatrix matrix;


    public TileBoard(GameContext gameContext, int rowCount, int colCount) {
        this.gameContext = gameContext;
        // The matrix creates all rowCount × colCount cells up front; its size never changes after
        // this.
        this.matrix = new TileMatrix(gameContext, rowCount, colCount);
    }


    private TileSprite cloneTile(TileSprite tileSprite) {
        // copyFrom records the copy on its source, so the source's isFinished follows the most
        // recent copy made from it. The copy ends on render layer 2 unless the caller changes it.
        TileSprite sprite = (TileSprite) obtain();
        sprite.copyFrom(tileSprite, null);
        return sprite;
    }

    /**
     * Two beams, one in each direction, both with region 46. Each duration is scaled against the
     * longer side.
     */
    private void spawnRowBeams(TileSprite tileSprite, TweenManager manager, Board board,
                                int col, int row,
                                float x, float y, float tile, float duration,
                                float delay) {
        // Each copy starts from the source tile's grid cell, flags, level and copy flag; only the
        // region differs from the source.
        TileSprite leftSprite = cloneTile(tileSprite);
        leftSprite.setRegionIndex(46);
        TileSprite rightSprite = cloneTile(tileSprite);
        rightSprite.setRegionIndex(46);

        // Board gives the farthest column reachable on each side of the cell, and the beams end at
        // those cells.
        int leftCol = board.farthestColLeft(col, row);
        int rightCol = board.farthestColRight(col, row);

        // With col 5, leftCol 3 and rightCol 9 the distances are 2 and 4; with duration 100 the
        // durations are 50 and 100.
        int leftDist = col - leftCol;
        int rightDist = rightCol - col;
        // Held as a float so that the divisions below are not integer divisions.
        float maxDist = Math.max(leftDist, rightDist);

        // Beam travels scaled by tile count in each direction
        float leftDuration = leftDist * duration / maxDist;
        float rightDuration = rightDist * duration / maxDist;

        // Because each duration is proportional to its distance, both beams move at the same
        // speed, and the longer one takes the whole duration. Both start from (x, y) with size
        // tile and wait the same delay.
        Transitions.beamTo(manager, leftSprite, x, y, tile, tile, leftDuration, leftCol, row, delay);
        Transitions.beamTo(manager, rightSprite, x, y, tile, tile, rightDuration, rightCol, row, delay);
        // The copies go to free right after their tweens start.
        free(leftSprite);
        free(rightSprite);
    }

    /**
     * Works like spawnRowBeams but uses region 47, with farthestRowUp and farthestRowDown giving
     * the two ends.
     */
    private void spawnColumnBeams(TileSprite tileSprite, TweenManager manager, Board board,
                                   int col, int row,
                                   float x, float y, float tile, float duration,
                                   float delay) {
        // Both copies keep the source's state apart from the region.
        TileSprite upSprite = cloneTile(tileSprite);
        upSprite.setRegionIndex(47);
        TileSprite downSprite = cloneTile(tileSprite);
        downSprite.setRegionIndex(47);

        // Board gives the farthest row reachable up and down from the cell, and the beams end
        // there.
        int upRow = board.farthestRowUp(col, row);
        int downRow = board.farthestRowDown(col, row);

        // With row 4, upRow 1 and downRow 5 the distances are 3 and 1; with duration 90 the durations
        // are 90 and 30.
        int upDist = row - upRow;
        int downDist = downRow - row;
        float maxDist = Math.max(upDist, downDist);

        // Beam travels scaled by tile count in each direction
        float upDuration = upDist * duration / maxDist;
        float downDuration = downDist * duration / maxDist;

        // Both beams stay in column col and wait the same delay; the worked numbers above give
        // them equal speed.
        Transitions.beamTo(manager, upSprite, x, y, tile, tile, upDuration, col, upRow, delay);
        Transitions.beamTo(manager, downSprite, x, y, tile, tile, downDuration, col, downRow, delay);
        free(upSprite);
        free(downSprite);
    }


    /**
     * Arguments go to matrix.getTile in the order given, and cells off the board give null. A cell
     * is returned only when flag 67108864 is set.
     */
    public TileSprite findAnimatedTile(int col, int row) {
        TileSprite tileSprite = this.matrix.getTile(col, row);
        if (tileSprite != null && (tileSprite.getFlags() & 67108864) != 0) {
            return tileSprite;
        }
        return null;
    }

    /**
     * Same as findAnimatedTile, but tests flag 131072.
     */
    public TileSprite findBonusTile(int col, int row) {
        TileSprite tileSprite = this.matrix.getTile(col, row);
        if (tileSprite != null && (tileSprite.getFlags() & 131072) != 0) {
            return tileSprite;
        }
        return null;
    }

    /**
     * Cells are reset first, then every copy taken from this actor is freed, then resetMatrix
     * runs.
     */
    public void clearBoard() {
        this.matrix.resetAll();
        freeAll();
        resetMatrix();
    }


    public void resetTile(TileSprite obj) {
        obj.reset();
    }

    /**
     * Hook for sprites handed back to this actor: reset returns them to TileSprite defaults, which
     * draw nothing.
     */
    @Override
    public void reset(Drawable drawable) {
        resetTile((TileSprite) drawable);
    }

    /**
     * Flags are ORed into the cell while its level is overwritten with combo; cells off the board
     * are ignored.
     */
    public void addFlagAt(int row, int col, int newFlag, int combo) {
        this.matrix.addFlags(row, col, newFlag, combo);
    }


    /**
     * ORs typeFlag into the cell's type flags; cells off the board are ignored.
     */
    public void addTypeFlagAt(int row, int col, int typeFlag) {
        this.matrix.addTypeFlags(row, col, typeFlag);
    }

    /**
     * A colorIndex of 0 leaves the cell's region, copy flag and grid position as they were but
     * still sets its level.
     */
    public void setTileAt(int row, int col, int colorIndex, int variant, int level, int gridX, int gridY, boolean isSpecial) {
        this.matrix.setTile(row, col, colorIndex, variant, level, gridX, gridY, isSpecial);
    }

    public void resetMatrix() {
        this.matrix.noop();
    }



    @Override
    public TileSprite create() {
        return new TileSprite(this.gameContext);
    }

    /**
     * Results are merged into the given stats, which the matrix only raises.
     */
    public void computeStats(BoardStats boardStats) {
        this.matrix.computeStats(boardStats);
    }

    /**
     * Each finder below tests one flag bit on the cell at (col, row) and returns null when the
     * cell is off the board or the bit is clear.
     */
    public TileSprite findFlag262144Tile(int col, int row) {
        TileSprite sprite = this.matrix.getTile(col, row);
        if (sprite != null && (sprite.getFlags() & 262144) != 0) {
            return sprite;
        }
        return null;
    }

    public TileSprite findFlag1048576Tile(int col, int row) {
        TileSprite sprite = this.matrix.getTile(col, row);
        if (sprite != null && (sprite.getFlags() & 1048576) != 0) {
            return sprite;
        }
        return null;
    }

    public TileSprite findFlag8388608Tile(int col, int row) {
        TileSprite sprite = this.matrix.getTile(col, row);
        if (sprite != null && (sprite.getFlags() & 8388608) != 0) {
            return sprite;
        }
        return null;
    }

    public TileSprite findFlag16777216Tile(int col, int row) {
        TileSprite sprite = this.matrix.getTile(col, row);
        if (sprite != null && (sprite.getFlags() & 16777216) != 0) {
            return sprite;
        }
        return null;
    }

    public TileSprite findFlag33554432Tile(int col, int row) {
        TileSprite sprite = this.matrix.getTile(col, row);
        if (sprite != null && (sprite.getFlags() & 33554432) != 0) {
            return sprite;
        }
        return null;
    }

    /**
     * Flag 4 is also the bit that drawTileAt checks first.
     */
    public TileSprite findFlag4Tile(int col, int row) {
        TileSprite sprite = this.matrix.getTile(col, row);
        if (sprite != null && (sprite.getFlags() & 4) != 0) {
            return sprite;
        }
        return null;
    }

    public TileSprite findFlag4194304Tile(int col, int row) {
        TileSprite sprite = this.matrix.getTile(col, row);
        if (sprite != null && (sprite.getFlags() & 4194304) != 0) {
            return sprite;
        }
        return null;
    }

    /**
     * Matches if any of six bits is set: 4, 262144, 1048576, 8388608, 16777216 or 33554432. Flag
     * 4194304 on its own does not match.
     */
    public TileSprite findAnyFlagTile(int col, int row) {
        TileSprite sprite = this.matrix.getTile(col, row);
        if (sprite != null) {
            int flags = sprite.getFlags();
            if ((flags & 4) != 0
                    || (262144 & flags) != 0
                    || (1048576 & flags) != 0
                    || (8388608 & flags) != 0
                    || (16777216 & flags) != 0
                    || (flags & 33554432) != 0) {
                return sprite;
            }
        }
        return null;
    }



    /**
     * Starts the effects for one cell, chosen by its flags. The first three branches (flag 4, then
     * 262144 or 1048576, then 8388608, 16777216 or 33554432) exclude each other and everything
     * after them. Past them, flags 8192, 2097152, 4194304, 67108864, 134217728 and 32768 are
     * checked in that order, and the first one found returns. The remaining flags each add their
     * own effect.
     */
    public void drawTileAt(TweenManager manager, Board board, GameScreen gameScreen, int row, int col, float x, float y, float tile, float duration, int delayCount) {
        TileSprite sprite = this.matrix.getTile(row, col);
        // A cell with no flags is skipped, and so is one whose flags have the sign bit set, since
        // that makes the value negative.
        if (sprite != null && sprite.getFlags() > 0) {
            this.matrix.noop();
            // Higher levels start later: level 4 gives a 0.2 delay.
            float delay = ((float) sprite.getLevel()) * 0.05f;
            int animationValue;
            if (sprite.hasFlag(4)) {
                // The flag 4 burst ignores duration and delay: it is drawn on layer 1 with region
                // 24, a length of 1.0 and no delay.
                TileSprite clone = cloneTile(sprite);
                clone.setRenderLayer(1);
                clone.setRegionIndex(24);
                clone.setGridPosition(row, col);
                clone.setDirty(false);
                clone.setCopy(true);
                Transitions.burst(manager, clone, x, y, tile, 1.0f, 0.0f);
                free(clone);
            } else if (sprite.hasFlag(262144) || sprite.hasFlag(1048576)) {
                // When both flags are set, 1048576 picks region 73.
                animationValue = sprite.hasFlag(1048576) ? 73 : 72;
                // Uses the caller's duration and the level delay, on layer 0.
                TileSprite boom = cloneTile(sprite);
                boom.setRegionIndex(animationValue);
                boom.setRenderLayer(0);
                boom.setGridPosition(row, col);
                boom.setDirty(false);
                boom.setCopy(true);
                Transitions.burst(manager, boom, x, y, tile, duration, delay);
                free(boom);
            } else {
                int typeAnimation = -1;
                if (sprite.hasFlag(8388608)) {
                    typeAnimation = 25;
                } else if (sprite.hasFlag(16777216)) {
                    typeAnimation = 26;
                } else if (sprite.hasFlag(33554432)) {
                    typeAnimation = 27;
                }
                // Only the three bits above give a positive value, so any other cell goes on to
                // the later checks.
                if (typeAnimation > 0) {
                    TileSprite flashSprite = cloneTile(sprite);
                    flashSprite.setRegionIndex(typeAnimation);
                    flashSprite.setRenderLayer(0);
                    flashSprite.setGridPosition(row, col);
                    flashSprite.setDirty(false);
                    flashSprite.setCopy(true);
                    // Half the duration is passed twice: duration 0.8 gives 0.4 for both
                    // arguments.
                    float flashDuration = duration / 2.0f;
                    Transitions.pulseOut(manager, flashSprite, x, y, tile, flashDuration, delay, flashDuration);
                    free(flashSprite);
                } else {
                    if (sprite.hasFlag(8192)) {
                        // Ladybug removal
                        TileSprite specialSprite = cloneTile(sprite);
                        // TileSprite.drawContent prefers an animation to the region, and
                        // setAnimation rewinds it to time 0.
                        specialSprite.setAnimation(gameScreen.getAnimation(3));
                        Transitions.scaleIn(manager, specialSprite, x, y, tile, 1.0f, delay);
                        free(specialSprite);
                        GameUtils.log("ANIMATION_LADYBUG_REMOVE = " + duration);
                        return;
                    }
                    if (sprite.hasFlag(2097152)) {
                        TileSprite freeScoreSprite = cloneTile(sprite);
                        freeScoreSprite.setRenderLayer(3);
                        freeScoreSprite.setRegionIndex(202);
                        Transitions.rise(manager, freeScoreSprite, x, y, tile, 1.2f, delay);
                        free(freeScoreSprite);
                        return;
                    }
                    if (sprite.hasFlag(4194304)) {
                        TileSprite hamburgerSprite = cloneTile(sprite);
                        hamburgerSprite.setRenderLayer(3);
                        // With region -1 and no animation set here, TileSprite.drawContent finds
                        // no region for this copy.
                        hamburgerSprite.setRegionIndex(-1);
                        Transitions.flash(manager, hamburgerSprite, x, y, tile, 1.2f, delay);
                        free(hamburgerSprite);
                        return;
                    }
                    if (sprite.hasFlag(67108864)) {
                        TileSprite pacmanSprite = cloneTile(sprite);
                        pacmanSprite.setRenderLayer(3);
                        pacmanSprite.setRegionIndex(-1);
                        Transitions.flash(manager, pacmanSprite, x, y, tile, 1.5f, delay);
                        free(pacmanSprite);
                        return;
                    }
                    // Uses region 204 on layer 3 with a fixed 1.5 length.
                    if (sprite.hasFlag(134217728)) {
                        TileSprite phoenixSprite = cloneTile(sprite);
                        phoenixSprite.setRenderLayer(3);
                        phoenixSprite.setRegionIndex(204);
                        Transitions.sparkle(manager, phoenixSprite, x, y, tile, 1.5f, delay);
                        free(phoenixSprite);
                        return;
                    }
                    if (sprite.hasFlag(32768)) {
                        // Basket
                        TileSprite basketSprite = cloneTile(sprite);
                        basketSprite.setRenderLayer(1);
                        // Uses the source's region on layer 1, with a fixed 0.7 length and the
                        // level delay.
                        Transitions.swing(manager, basketSprite, x, y, tile, 0.7f, delay);
                        free(basketSprite);
                        GameUtils.log("ANIMATION_BASKET = " + duration);
                        return;
                    }
                    // From here on the checks do not return, so a cell with several of these flags
                    // gets every matching effect.
                    if (sprite.hasFlag(16384)) {
                        TileSprite bombSprite = cloneTile(sprite);
                        bombSprite.setRegionIndex(111);
                        Transitions.shake(manager, bombSprite, x, y, tile, 0.5f, delay);
                        free(bombSprite);
                    }
                    if (sprite.hasFlag(131072)) {
                        TileSprite seedSprite = cloneTile(sprite);
                        seedSprite.setRegionIndex(112);
                        Transitions.drop(manager, seedSprite, x, y, tile, 0.5f, delay);
                        free(seedSprite);
                        // Resetting the source clears its flags, so none of the checks below fire
                        // for a cell that had flag 131072.
                        sprite.reset();
                    }
                    if (sprite.hasFlag(2)) {
                        TileSprite dropSprite = cloneTile(sprite);
                        dropSprite.setRegionIndex(24);
                        Transitions.drop(manager, dropSprite, x, y, tile, duration, delay);
                        free(dropSprite);
                    }
                    if (sprite.hasFlag(128)) {
                        // Three neighbouring beams: row-1, row, row+1
                        spawnColumnBeams(sprite, manager, board, row, col, x, y, tile, duration, 0.0f);
                        // These three pairs use no delay, unlike the level-based delay used by
                        // flags 16 and 8.
                        spawnColumnBeams(sprite, manager, board, row - 1, col, x, y, tile, duration, 0.0f);
                        spawnColumnBeams(sprite, manager, board, row + 1, col, x, y, tile, duration, 0.0f);
                    }
                    if (sprite.hasFlag(64)) {
                        // Three neighbouring beams: col-1, col, col+1
                        spawnRowBeams(sprite, manager, board, row, col, x, y, tile, duration, 0.0f);
                        // Like the flag 128 case, these three pairs start together with no delay.
                        spawnRowBeams(sprite, manager, board, row, col - 1, x, y, tile, duration, 0.0f);
                        spawnRowBeams(sprite, manager, board, row, col + 1, x, y, tile, duration, 0.0f);
                    }
                    if (sprite.hasFlag(16)) {
                        spawnRowBeams(sprite, manager, board, row, col, x, y, tile, duration, delay);
                    } else if (sprite.hasFlag(8)) {
                        spawnColumnBeams(sprite, manager, board, row, col, x, y, tile, duration, delay);
                    }
                    // Exactly one tween is chosen. Flag 32 comes first, then type flag 32, then
                    // flag 65536, and otherwise a drop with the level delay.
                    if (sprite.hasFlag(1)) {
                        TileSprite boxSprite = cloneTile(sprite);
                        if (sprite.hasFlag(32)) {
                            // The level delay is replaced here: level 4's 0.2 becomes 1.0 for this
                            // drop.
                            delay = 1.0f;
                            Transitions.drop(manager, boxSprite, x, y, tile, duration, delay);
                        } else if (sprite.hasTypeFlag(32)) {
                            // The spin uses fixed arguments and no level delay.
                            Transitions.spin(manager, boxSprite, x, y, tile, duration, 720.0f, 1.0f, 0.0f);
                        } else if (sprite.hasFlag(65536)) {
                            Transitions.zoom(manager, boxSprite, x, y, tile, duration, delay);
                        } else {
                            Transitions.drop(manager, boxSprite, x, y, tile, duration, delay);
                        }
                        free(boxSprite);
                    }
                }
            }
        }
    }
}
