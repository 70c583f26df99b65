/*
 * A fixed grid of TileSprite objects, one per cell, built in the constructor and reused: cells are
 * reset rather than replaced. Bounds-checked methods read and update a cell's flags, type flags,
 * level and region. Coordinates off the grid give null or are ignored. computeStats scans every
 * cell that has flags.
 */
package app.board;

import app.game.GameContext;
import app.menu.GameScreen;

public class TileMatrix {

    private int rows;
    private int columns;
    private TileSprite[][] tiles;

    public TileMatrix(GameContext gameContext, int row, int columns) {
        this.rows = row;
        this.columns = columns;
        // Indexed as tiles[row][col], and every cell is filled below, so the full-grid scans need
        // no null check.
        this.tiles = new TileSprite[this.rows][this.columns];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < columns; j++) {
                this.tiles[i][j] = new TileSprite(gameContext);
            }
        }
    }

    public TileSprite getTile(int row, int col) {
        // Any negative or too-large coordinate returns null instead of throwing.
        if (row < 0 || row >= this.rows || col < 0 || col >= this.columns) {
            return null;
        }
        return this.tiles[row][col];
    }

    public void computeStats(BoardStats boardStats) {
        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < this.columns; j++) {
                // Cells with zero or negative flags are skipped, so their level does not count.
                // Flagged cells at levels 3 and 5 raise a fresh maxLevel of 0 to 5.
                if (this.tiles[i][j].getFlags() > 0) {
                    int level = this.tiles[i][j].getLevel();
                    boardStats.maxLevel = Math.max(boardStats.maxLevel, level);
                    // Flag 8192 sets hasSpecial and flag 32768 sets hasBonus; neither is ever
                    // cleared here.
                    if ((this.tiles[i][j].getFlags() & 8192) != 0) {
                        boardStats.hasSpecial = true;
                    }
                    if ((this.tiles[i][j].getFlags() & 32768) != 0) {
                        boardStats.hasBonus = true;
                    }
                }
            }
        }
    }

    public void resetAll() {
        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < this.columns; j++) {
                this.tiles[i][j].reset();
            }
        }
    }

    /**
     * Flags accumulate by OR, but the level is overwritten: a cell at level 2 given level 4 ends
     * at 4, not 6.
     */
    public void addFlags(int row, int col, int flags, int level) {
        if (row >= 0 && row < this.rows && col >= 0 && col < this.columns) {
            this.tiles[row][col].addFlag(flags);
            this.tiles[row][col].setLevel(level);
        }
    }

    public void addTypeFlags(int row, int col, int flags) {
        if (row >= 0 && row < this.rows && col >= 0 && col < this.columns) {
            this.tiles[row][col].addTypeFlag(flags);
        }
    }

    /**
     * gridX and gridY are stored on the sprite apart from row and col. value, variant and
     * highlight choose the region through GameScreen.getPieceRegionIndex.
     */
    public void setTile(int row, int col, int value, int variant, int level, int gridX, int gridY, boolean highlight) {
        if (row >= 0 && row < this.rows && col >= 0 && col < this.columns) {
            if (value != 0) {
                this.tiles[row][col].setRegionIndex(GameScreen.getPieceRegionIndex(value, variant, highlight));
                this.tiles[row][col].setCopy(true);
                this.tiles[row][col].setGridPosition(gridX, gridY);
            }
            // The level is set even when value is 0.
            this.tiles[row][col].setLevel(level);
        }
    }

    public void noop() {
    }
}
