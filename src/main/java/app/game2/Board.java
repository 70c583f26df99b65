/*
 * Models a match-three board: an 8 by 8 grid of Cell objects holds the tiles, while a HexLevel
 * holds per-cell layer flags, spawn edges and goals. collectGroups and collectHints find runs and
 * candidate swaps. applyMoves resolves the chosen groups through processTilePair, which removes
 * tiles, fires special kinds as line, blast and color effects, and calls hitCell to peel layers.
 * settle then drops tiles and refills spawn edges, and updateBoardState moves roaming overlays
 * between turns. Coords, groups and the returned MatchList come from preallocated pools that each
 * collectGroups call overwrites, and a Coord's row field holds the first grid index while its col
 * field holds the second. setListeners and loadState (or load) must run before play, because most
 * paths call the view and read the level.
 */
package app.game2;

import com.badlogic.gdx.utils.Array;
import app.game.GameUtils;
import app.game.Saveable;
import app.menu.BaseScreen;
import app.game.state.GameSettings;
import app.board.TileBoard;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Game board model: tile grid, swaps, match detection, special tile effects, gravity, refill and serialization.
 */
public class Board implements TouchTarget, Saveable, FrogListener, SheepListener {
	/**
	 * Shared by every Board: nextId hands out tile ids from it, save writes it and load restores
	 * it, so ids keep increasing across a reload.
	 */
	private static int ballCounter;
	/**
	 * Every callback through it is guarded by a null check, unlike the view, which is used without
	 * one.
	 */
	private BoardListener listener;
	/**
	 * Stats object that owns the effect player, tracker, move counts and limits; getStats returns
	 * this same instance.
	 */
	private UnitStats animator;

	/**
	 * Untouched copy of the loaded level; restart copies it back over state, and getFrogs and
	 * getPieceMask read from it rather than from the live state.
	 */
	private HexLevel initialState;
	/**
	 * Live level whose flags change as layers are peeled, overlays move and covers grow.
	 */
	private HexLevel state;

	/**
	 * Fixed at 8 by 8; only the area bounded by rows on the first index and cols on the second is
	 * used.
	 */
	private Cell[][] cells = new Cell[8][8];

	/**
	 * Candidate swap edges, rebuilt as a new array on each collectHints call.
	 */
	private Tile[] edges;
	/**
	 * Reused by every collectGroups call and returned as is, so a list obtained earlier is
	 * overwritten by the next search, including the searches that findPath and collectHints run.
	 */
	private MatchList matchGroups;
	private Array<Tile> hintList;
	/**
	 * Cells already handled during the current resolve; it stops overlapping blasts from removing
	 * or firing a cell twice, and resetSelection empties it.
	 */
	private CoordGroup visitedSet;
	/**
	 * Pooled runs keyed by their starting cell and reused across searches.
	 */
	private CoordGroup[][] columnGroups;
	private CoordGroup[][] rowGroups;
	/**
	 * Holds the two-cell group for a swap; since buildGroup reuses it, one MatchList carries at
	 * most one such pair.
	 */
	private CoordGroup singleGroups;
	private CoordGroup tempGroup;
	private CoordGroup[] singleGroupArray;
	private Tile[][] horizontalEdges;
	private Tile[][] verticalEdges;
	/**
	 * Coords handed out in order by collectGroups; the pool index restarts on each call, so the
	 * coords inside an earlier result are rewritten.
	 */
	private Coord[] cellPool;
	/**
	 * Cells that an overlay moved into during the current updateBoardState pass.
	 */
	private Coord[] flashCells;
	/**
	 * One slot per overlay cell; 64 slots cover every cell of the grid.
	 */
	private EffectSlot[] effectSlots;

	/**
	 * Target finders are created lazily on first use.
	 */
	private MoveTargetFinder moveTargetFinder;
	private ColorTargetFinder colorTargetFinder;
	private BridgeFinder bridgeFinder;

	private TileBoard view;

	private int rows;
	private int colorCount;
	private int cols;

	/**
	 * Counts draws since the last seeding; save stores it and load replays that many draws.
	 */
	private int randomDraws;

	/**
	 * For each cell, where the overlay now on it came from, or (-1, -1) when there is no earlier
	 * position.
	 */
	private Coord[][] cellMarks;
	/**
	 * Cells whose flag 128 layer was removed during applyMoves; at the end of that call each gains
	 * flag 33554432 unless a new special was spawned there, and the entry is reset.
	 */
	private boolean[][] cleared = new boolean[8][8];
	/**
	 * Draws still to replay on the next seedRandom; load sets it and loadState zeroes it.
	 */
	private int pendingShuffles;
	/**
	 * Per first index, the largest playable second index, or -1 when none is playable.
	 */
	private int[] touchSlots;

	private Random random;

	/**
	 * Allocated lazily; holds the tracker's placed counts before applyMoves and their growth
	 * afterwards.
	 */
	private int[] scoresBefore;

	/**
	 * Filled by updateCounters only while it is 0, cleared by resetCounters and written by save.
	 */
	private int bonusCount;

	/**
	 * Captured together with bonusCount in updateCounters and saved with the board.
	 */
	private int cascadeCount;

	/**
	 * Allocates every cell, group, edge, coord and slot pool up front; the view, listener and
	 * level arrive later through setListeners and loadState, and the random generator only after
	 * seeding.
	 */
	public Board() {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				this.cells[x][y] = new Cell();
			}
		}
		this.touchSlots = new int[8];
		this.initialState = new HexLevel();
		this.state = new HexLevel();
		this.animator = new UnitStats();
		this.hintList = new Array<Tile>();
		this.matchGroups = new MatchList();
		this.visitedSet = new CoordGroup();
		this.columnGroups = new CoordGroup[8][6];
		for (int column = 0; column < 8; column++) {
			for (int k = 0; k < 6; k++) {
				this.columnGroups[column][k] = new CoordGroup();
			}
		}
		this.tempGroup = new CoordGroup();
		this.rowGroups = new CoordGroup[8][6];
		for (int column = 0; column < 8; column++) {
			for (int k = 0; k < 6; k++) {
				this.rowGroups[column][k] = new CoordGroup();
			}
		}
		// horizontalEdges[a][b] is built from cells (a, b) and (a, b + 1), and verticalEdges[b][a]
		// from (a, b) and (a + 1, b), so collectAdjacentPairs indexes the vertical array second
		// index first.
		this.horizontalEdges = new Tile[8][7];
		for (int column = 0; column < 8; column++) {
			for (int row = 0; row < 7; row++) {
				this.horizontalEdges[column][row] = new Tile(column, row,
						column, row + 1);
			}
		}
		this.verticalEdges = new Tile[8][7];
		for (int column = 0; column < 8; column++) {
			for (int row = 0; row < 7; row++) {
				this.verticalEdges[column][row] = new Tile(row, column,
						row + 1, column);
			}
		}
		// One single group per cell, so two tile-data cells in a column get separate groups.
		this.singleGroupArray = new CoordGroup[64];
		for (int column = 0; column < 64; column++) {
			this.singleGroupArray[column] = new CoordGroup();
		}
		this.singleGroups = new CoordGroup();
		// A single collectGroups call takes all the coords for its groups from this pool.
		this.cellPool = new Coord[1024];
		for (int index = 0; index < this.cellPool.length; index++) {
			this.cellPool[index] = new Coord();
		}
		this.flashCells = new Coord[64];
		for (int k = 0; k < this.flashCells.length; k++) {
			this.flashCells[k] = new Coord();
		}
		this.effectSlots = new EffectSlot[64];
		for (int k = 0; k < this.effectSlots.length; k++) {
			this.effectSlots[k] = new EffectSlot();
		}
		// (-1, -1) means no previous position, so an overlay's first move gives the target finder
		// no origin.
		this.cellMarks = new Coord[8][8];
		for (int column = 0; column < 8; column++) {
			for (int row = 0; row < 8; row++) {
				this.cellMarks[column][row] = new Coord(-1, -1);
			}
		}
	}

	/**
	 * Clears per-move markers; optionally moves the first two-cell group to the front of the list.
	 */
	private void resetSelection(boolean doGroups, MatchList groupsList) {
		// Empties the visited set, the view's per-move markers and the cleared table so each
		// resolve starts fresh; the view must already be set.
		this.visitedSet.clear();
		this.view.clearBoard();
		for (int k = 0; k < 8; k++) {
			for (int row = 0; row < 8; row++) {
				this.cleared[k][row] = false;
			}
		}
		// With doGroups, spawned marks and queued effects are also dropped, and the first two-cell
		// group is swapped to the front. Example: [run of 3, pair, run of 4] becomes [pair, run of
		// 3, run of 4]; when the pair is already first or absent, the order stays.
		if (doGroups) {
			clearMarks();
			this.animator.getEffects().clear();
			if (groupsList != null && groupsList.size > 1) {
				int index = -1;
				for (int k = 0; k < groupsList.size; k++) {
					CoordGroup tmp = groupsList.get(k);
					if (tmp.size == 2) {
						index = k;
						break;
					}
				}
				if (index > 0 && index < groupsList.size) {
					groupsList.swap(0, index);
				}
			}
		}
		// Always opens a new effect wave, so later effects start after the ones already queued.
		this.animator.getEffects().nextWave();
	}

	/** Draws a random int in [min, max] and counts the draw. */
	private int randomInRange(int min, int max) {
		// Bounds are inclusive: (1, 6) yields 1 to 6. Each draw is counted so a seeded board can
		// replay the same sequence after load.
		this.randomDraws++;
		return min + this.random.nextInt((max - min) + 1);
	}

	/** Plays the removal of a cell's tile and empties the cell. */
	private void removeTile(Cell cell, int col, int row, int destroyMode,
			boolean fill, boolean anim, boolean combo) {
		// A combo destroys with the combo flag, a special activates, and otherwise a nonzero
		// destroyMode plays a plain destroy; a plain tile with mode 0 plays no effect but is still
		// collected. Collection runs before the cell is emptied so the stats see the tile.
		if (combo) {
			this.animator.getEffects().destroy(cell, col, row, destroyMode, fill, combo);
		} else if (cell.isSpecial()) {
			this.animator.getEffects().activate(cell, col, row, fill);
		} else if (destroyMode != 0) {
			this.animator.getEffects().destroy(cell, col, row, destroyMode, fill, false);
		}
		getStats().collect(this.listener, cell, anim);
		cell.setContent(null);
	}

	/** Records the lowest playable slot index per column. */
	private void updateColumnTops() {
		// Scans each first index from the largest second index downward and keeps the first
		// playable one. Example: with cols 8, index 7 unplayable and 6 playable, the entry is 6.
		for (int column = 0; column < this.rows; column++) {
			this.touchSlots[column] = -1;
			for (int row = this.cols - 1; row >= 0; row--) {
				if (isPlayable(column, row)) {
					this.touchSlots[column] = row;
					break;
				}
			}
		}
	}

	/** Enumerates adjacent available pairs as candidate swap edges. */
	private void collectAdjacentPairs() {
		// Pairs are chosen by level flags only; whether the cells hold tiles is checked later in
		// collectHints. The first loop pairs cells along the second index, the second loop along
		// the first.
		ArrayList<Tile> collected = new ArrayList<Tile>();
		for (int column = 0; column < this.rows; column++) {
			for (int row = 0; row < this.cols - 1; row++) {
				if (isAvailable(column, row, false)
						&& isAvailable(column, row + 1, false)) {
					collected.add(this.horizontalEdges[column][row]);
				}
			}
		}
		for (int row = 0; row < this.cols; row++) {
			for (int column = 0; column < this.rows - 1; column++) {
				if (isAvailable(column, row, false)
						&& isAvailable(column + 1, row, false)) {
					collected.add(this.verticalEdges[row][column]);
				}
			}
		}
		// Copied into a fresh array sized to the pairs found; a board with no pairs gives a
		// zero-length array.
		this.edges = new Tile[collected.size()];
		collected.toArray(this.edges);
	}

	/** Clears three neighbouring rows centred on a tile. */
	private void applyVerticalBlast(int col, int row, boolean scoped,
			int delay, boolean merge) {
		// Animation flag 64 and event 18 are raised once, then the row through the tile and the
		// rows on either side are cleared.
		notifyAnimation(col, row, 64, delay);
		notifyEvent(18);
		clearRow(col, row, scoped, false, delay, merge);
		clearRow(col, row - 1, scoped, false, delay, merge);
		clearRow(col, row + 1, scoped, false, delay, merge);
	}

	/** Checks whether a diagonal slide into this column is possible from above. */
	private boolean canFallTo(int col, int row) {
		// Walks from row toward index 0, skipping unplayable cells. It returns true at the first
		// target cell, false at an edge cell or a filled cell, and false after passing an empty
		// playable index 0; with no playable cell in range it returns true. settle calls it on a
		// neighbouring first index to decide whether a diagonal slide may go ahead.
		boolean space = true;
		for (int k = row; k >= 0; k--) {
			if (!isPlayable(col, k)) {
				continue;
			}
			if (isTargetCell(col, k)) {
				return space;
			}
			if (isEdge(col, k) || !isSettled(col, k)) {
				return false;
			}
			if (k == 0) {
				space = false;
			}
		}
		return space;
	}

	/** Clears three neighbouring columns centred on a tile. */
	private void applyHorizontalBlast(int col, int row, boolean scoped,
			int delay, boolean merge) {
		// Same pattern as the vertical blast, but on three neighbouring lines of the other axis
		// and with animation flag 128.
		notifyAnimation(col, row, 128, delay);
		notifyEvent(18);
		clearColumn(col, row, scoped, false, delay, merge);
		clearColumn(col - 1, row, scoped, false, delay, merge);
		clearColumn(col + 1, row, scoped, false, delay, merge);
	}

	/** Destroys every other tile on the board, delayed by manhattan distance. */
	private void explodeAround(int col, int row, boolean scoped, boolean merge) {
		// Every other filled playable cell is processed with destroyMode 2 and mark flag 512,
		// delayed by its Manhattan distance: a cell two away on the first index and three on the
		// second waits 5.
		notifyEvent(15);
		for (int k = 0; k < this.rows; k++) {
			for (int row2 = 0; row2 < this.cols; row2++) {
				if ((k != col || row2 != row) && isPlayable(k, row2)) {
					Cell other = getCell(k, row2);
					if (other != null && !other.isEmpty()) {
						processTile(other, k, row2,
								Math.abs(row2 - row) + Math.abs(k - col), 2,
								false, scoped, 0, false, 512, -1, -1, false,
								false, false, merge, false);
					}
				}
			}
		}
	}

	/** Destroys all tiles of one color; runs a second pass that also hits convertible specials. */
	private void chainDetonate(int type, int col, int row, boolean expand, int delay,
			boolean repeat, int sx, int sy, boolean merge) {
		// The first pass (expand false) hits only plain cells of the color, with delay + 20; it
		// then recurses once with expand true at the original delay, which also reaches
		// convertible specials. Cells hit in the first pass sit in visitedSet, so the second pass
		// skips them. Example: delay 3 gives plain tiles 23 and convertibles 3.
		notifyEvent(15);
		int linkedRadius = expand ? delay : delay + 20;
		for (int k = 0; k < this.rows; k++) {
			for (int row2 = 0; row2 < this.cols; row2++) {
				if ((k != col || row2 != row) && isPlayable(k, row2)) {
					Cell other = getCell(k, row2);
					if (other != null && !other.isEmpty()
							&& (!other.isSpecial() || (expand && other.isConvertible()))
							&& other.getType() == type) {
						processTile(other, k, row2, linkedRadius, 2, false, repeat, 0,
								false, 32, sx, sy, false, false, false, merge,
								false);
					}
				}
			}
		}
		if (!expand) {
			chainDetonate(type, col, row, true, delay, repeat, sx, sy, merge);
		}
	}

	/** Convenience wrapper around the full process path without a partner tile. */
	private void processTile(Cell cell, int col, int row, int delay,
			int destroyMode, boolean direct, boolean animate, int signFactor,
			boolean findTarget, int markFlag, int originX, int originY,
			boolean splash, boolean revisit, boolean overlayCheck,
			boolean newGems, boolean force) {
		// Passes no partner and (-1, -1), so kind 5 and 6 tiles fall back to their target finders
		// when findTarget is set.
		processTilePair(cell, col, row, delay, null, -1, -1, destroyMode,
				direct, animate, signFactor, findTarget, markFlag, originX,
				originY, splash, revisit, overlayCheck, newGems, force);
	}

	/**
	 * Destroys a tile and fires its special effect, or the combined effect of two swapped specials.
	 */
	private void processTilePair(Cell anchor, int col, int row, int delay,
			Cell partner, int partnerCol, int partnerRow, int destroyMode, boolean direct,
			boolean animate, int signFactor, boolean findTarget, int markFlag,
			int originX, int originY, boolean splash, boolean revisit,
			boolean overlayCheck, boolean newGems, boolean force) {
		// Shielded cells are skipped unless hit directly, and a special that is already active or
		// pending, as convertColor marks them, is left for its own firing.
		if (anchor.isShielded() && !direct) {
			return;
		}
		if (anchor.isSpecial() && anchor.isActive()) {
			return;
		}
		if (anchor.isSpecial() && anchor.isPending()) {
			return;
		}
		// A fresh Coord is tested against the visited set through containsCoord.
		Coord probe = new Coord(col, row);
		boolean affectsScore = overlayCheck && anchor.isOverlay();
		// A cell seen before is only hit again, peeling one more layer when revisit is set; its
		// tile is never removed a second time here.
		if (this.visitedSet.containsCoord(probe)) {
			if (revisit) {
				hitCell(col, row, anchor, animate, false, splash, delay, force);
			}
			return;
		}
		// Recorded before the hit so a chain that reaches back to this cell stops.
		this.visitedSet.add(probe);
		notifyNewTile(col, row, markFlag);
		hitCell(col, row, anchor, animate, false, splash, delay, force);
		// The hit may have emptied the cell, leaving nothing to remove; an overlay tile also stops
		// here unless overlayCheck is set.
		if (anchor.isEmpty()) {
			return;
		}
		if (anchor.isOverlay() && !overlayCheck) {
			return;
		}
		int outColor;
		int outKind;
		// Two specials: both are hit and removed first, then the pair of kinds picks the combined
		// effect. Example: kinds 1 and 1 on the same first index clear the column through the
		// anchor and the row through the partner, while on different first indices they clear both
		// columns. Kind pairs not listed only remove the two tiles.
		if (partner != null && anchor.isSpecial() && partner.isSpecial()) {
			hitCell(partnerCol, partnerRow, partner, animate, false, splash, delay, force);
			int anchorKind = anchor.getKind();
			outKind = partner.getKind();
			int anchorColor = anchor.getType();
			outColor = partner.getType();
			removeTile(anchor, col, row, 0, animate, false, false);
			removeTile(partner, partnerCol, partnerRow, 0, animate, false, false);
			switch (anchorKind) {
			case 1:
				switch (outKind) {
				case 1:
					clearColumn(col, row, animate, true, 0, newGems);
					if (col != partnerCol) {
						clearColumn(partnerCol, partnerRow, animate, true, 0, newGems);
					} else {
						clearRow(partnerCol, partnerRow, animate, true, 0, newGems);
					}
					break;
				case 2:
					clearColumn(col, row, animate, true, 0, newGems);
					clearRow(partnerCol, partnerRow, animate, true, 0, newGems);
					break;
				// A line special meeting kind 5 turns every tile of the anchor's color into the
				// anchor's kind and fires them.
				case 5:
					convertColor(anchorColor, anchorKind, animate, col, row, newGems);
					break;
				case 6:
					applyHorizontalBlast(partnerCol, partnerRow, animate, delay, newGems);
					break;
				}
				break;
			case 2:
				switch (outKind) {
				case 1:
					clearRow(col, row, animate, true, 0, newGems);
					clearColumn(partnerCol, partnerRow, animate, true, 0, newGems);
					break;
				case 2:
					clearRow(col, row, animate, true, 0, newGems);
					if (row != partnerRow) {
						clearRow(partnerCol, partnerRow, animate, true, 0, newGems);
					} else {
						clearColumn(partnerCol, partnerRow, animate, true, 0, newGems);
					}
					break;
				case 5:
					convertColor(anchorColor, anchorKind, animate, col, row, newGems);
					break;
				case 6:
					applyVerticalBlast(partnerCol, partnerRow, animate, delay, newGems);
					break;
				}
				break;
			case 5:
				switch (outKind) {
				case 1:
				case 2:
					convertColor(outColor, outKind, animate, col, row, newGems);
					break;
				// Two kind 5 tiles clear the whole board.
				case 5:
					explodeAround(col, row, animate, newGems);
					break;
				case 6:
					if (col == partnerCol) {
						clearColumnRange(col, row, animate, newGems);
					} else {
						clearRowRange(col, row, animate, newGems);
					}
					break;
				}
				break;
			case 6:
				switch (outKind) {
				case 1:
					applyHorizontalBlast(partnerCol, partnerRow, animate, delay, newGems);
					break;
				case 2:
					applyVerticalBlast(partnerCol, partnerRow, animate, delay, newGems);
					break;
				case 5:
					if (col == partnerCol) {
						clearColumnRange(partnerCol, partnerRow, animate, newGems);
					} else {
						clearRowRange(partnerCol, partnerRow, animate, newGems);
					}
					break;
				case 6:
					applyVerticalBlast(partnerCol, partnerRow, animate, delay, newGems);
					applyHorizontalBlast(partnerCol, partnerRow, animate, delay, newGems);
					break;
				default:
					break;
				}
				break;
			}
			// After the combined effect, the anchor's old color and kind are reported at its cell;
			// the report after the branch uses the partner's color and kind at the partner's cell.
			notifyMove(anchorColor, anchorKind, col, row, delay, 1, originX,
					originY, newGems);
		} else {
			// A plain tile reports flag 8192 when it is a bonus, otherwise 1, and is removed; it
			// returns early and skips the final report.
			if (!anchor.isSpecial()) {
				int flag = anchor.isBonus() ? 8192 : 1;
				notifyMove(anchor.getType(), anchor.getKind(), col, row, delay, flag,
						originX, originY, newGems);
				removeTile(anchor, col, row, destroyMode, animate, direct,
						affectsScore);
				return;
			}
			// From here a single special fires on its own; its tile is removed before its effect
			// starts.
			notifyAnimation(col, row, 1, delay);
			outKind = anchor.getKind();
			outColor = anchor.getType();
			removeTile(anchor, col, row, 0, animate, direct, false);
			switch (outKind) {
			case 1:
				// A directly hit line special is removed without clearing its line.
				if (!direct) {
					clearColumn(col, row, animate, true, delay, newGems);
				}
				break;
			case 2:
				if (!direct) {
					clearRow(col, row, animate, true, delay, newGems);
				}
				break;
			case 5:
				notifyAnimation(col, row, 32, delay);
				// Without a given partner, kind 5 asks the color finder for a cell, whose row
				// field is the first index; the color found there is then detonated across the
				// board.
				if (findTarget && (partnerCol < 0 || partnerRow < 0)) {
					if (this.colorTargetFinder == null) {
						this.colorTargetFinder = new ColorTargetFinder();
					}
					Coord best = this.colorTargetFinder.find(this, col, row, -1, -1, 0);
					if (best != null) {
						partnerCol = best.row;
						partnerRow = best.col;
					}
				}
				if (partnerCol >= 0 && partnerRow >= 0) {
					Cell otherO = getCell(partnerCol, partnerRow);
					if (otherO != null && !otherO.isEmpty()) {
						chainDetonate(otherO.getType(), col, row, false, delay, animate,
								col, row, newGems);
					}
				}
				break;
			case 6:
				// Kind 6 uses the bridge finder and falls back to its own cell, which then clears
				// the column through it. A partner sharing the first index clears the column, one
				// sharing the second clears the row, and a diagonal partner clears nothing.
				if (findTarget && (partnerCol < 0 || partnerRow < 0)) {
					if (this.bridgeFinder == null) {
						this.bridgeFinder = new BridgeFinder();
					}
					Coord best = this.bridgeFinder.find(this, col, row, -1, -1, 0);
					if (best != null) {
						partnerCol = best.row;
						partnerRow = best.col;
					} else {
						partnerCol = col;
						partnerRow = row;
					}
				}
				if (partnerCol >= 0 && partnerRow >= 0) {
					if (col == partnerCol) {
						clearColumn(col, row, animate, true, delay, newGems);
					} else if (row == partnerRow) {
						clearRow(col, row, animate, true, delay, newGems);
					}
				}
				break;
			}
			// The final report below goes to this cell rather than to a partner.
			partnerCol = col;
			partnerRow = row;
		}
		notifyMove(outColor, outKind, partnerCol, partnerRow, delay, 1, originX, originY,
				newGems);
	}

	/** Clears every tile in the row that passes through a cell. */
	private void clearRow(int col, int row, boolean scoped, boolean fill,
			int delay, boolean merge) {
		// Sweeps along the first index at a fixed second index; fill adds animation flag 16 and
		// marks each hit cell with it.
		if (fill) {
			notifyAnimation(col, row, 16, delay);
		}
		sweepColumn(col, row, -1, -1, scoped, fill ? 16 : 0, delay, merge);
	}

	/** Clears every tile in the column that passes through a cell. */
	private void clearColumn(int col, int row, boolean scoped, boolean fill,
			int delay, boolean merge) {
		// Sweeps along the second index at a fixed first index; fill uses flag 8.
		if (fill) {
			notifyAnimation(col, row, 8, delay);
		}
		sweepRow(col, row, -1, -1, scoped, fill ? 8 : 0, delay, merge);
	}

	/** Clears the row through a cell and every second row around it. */
	private void clearRowRange(int col, int row, boolean scoped, boolean fill) {
		notifyEvent(18);
		clearRow(col, row, scoped, true, 0, fill);
		for (int k = 2; k < 10; k += 2) {
			int rowAfter = row + k;
			if (rowAfter >= 0 && rowAfter < this.cols) {
				clearRow(col, rowAfter, scoped, true, k, fill);
			}
			int rowBefore = row - k;
			if (rowBefore >= 0 && rowBefore < this.cols) {
				clearRow(col, rowBefore, scoped, true, k + 1, fill);
			}
		}
	}

	/** Clears the column through a cell and every second column around it. */
	private void clearColumnRange(int col, int row, boolean scoped, boolean fill) {
		// Same pattern along the first index, bounded by rows.
		notifyEvent(18);
		clearColumn(col, row, scoped, true, 0, fill);
		for (int k = 2; k < 10; k += 2) {
			int colAfter = col + k;
			if (colAfter >= 0 && colAfter < this.rows) {
				clearColumn(colAfter, row, scoped, true, k, fill);
			}
			int colBefore = col - k;
			if (colBefore >= 0 && colBefore < this.rows) {
				clearColumn(colBefore, row, scoped, true, k + 1, fill);
			}
		}
	}

	/** Chooses a color for a newly spawned tile; returns 7 for a bonus tile when one is due. */
	private int chooseColor(int leftColor, int aboveColor, int forbidden,
			boolean spawnBonus, boolean preferAny, int bonusChance) {
		// Returns 7 only when a bonus spawn is asked for and tracker goal 6 is not yet done;
		// otherwise a normal color is picked.
		if (!spawnBonus || getStats().getTracker().isDone(6)) {
			return pickColor(leftColor, aboveColor, forbidden, preferAny, bonusChance);
		}
		return 7;
	}

	/** Processes every tile of a column, delayed by distance from the start row. */
	private void sweepRow(int col, int row, int skipCol, int skipRow, boolean colorOn,
			int flag, int delay, boolean merge) {
		// Visits every playable cell at this first index. Filled cells are processed with
		// destroyMode 1 and a delay that grows by one per step from row: row 2 and index 5 give
		// delay + 3. Empty cells are still hit with hitCover set, so covers peel. No shown caller
		// passes a real skip cell.
		notifyEvent(17);
		for (int k = 0; k < this.cols; k++) {
			if ((k == skipRow && col == skipCol) || !isPlayable(col, k)) {
				continue;
			}
			Cell other = getCell(col, k);
			if (other == null) {
				continue;
			}
			if (!other.isEmpty()) {
				processTile(other, col, k, delay + Math.abs(k - row), 1, false,
						colorOn, 0, false, flag, -1, -1, false, false, false,
						merge, false);
			} else {
				hitCell(col, k, other, colorOn, true, false, delay, false);
			}
		}
	}

	/** Processes every tile of a row, delayed by distance from the start column. */
	private void sweepColumn(int col, int row, int skipCol, int skipRow, boolean colorOn,
			int flag, int delay, boolean merge) {
		// Mirrors sweepRow along the first index, delayed by distance from col.
		notifyEvent(17);
		for (int k = 0; k < this.rows; k++) {
			if ((k == skipCol && row == skipRow) || !isPlayable(k, row)) {
				continue;
			}
			Cell other = getCell(k, row);
			if (other == null) {
				continue;
			}
			if (!other.isEmpty()) {
				processTile(other, k, row, delay + Math.abs(k - col), 1, false, colorOn, 0,
						false, flag, -1, -1, false, false, false, merge, false);
			} else {
				hitCell(k, row, other, colorOn, true, false, delay, false);
			}
		}
	}

	/** Turns every tile of a color into the given special kind, then fires them line by line. */
	private void convertColor(int color, int kind, boolean animate, int originX,
			int originY, boolean newGems) {
		// Pass one gives each plain tile of the color the new kind and marks every tile of that
		// color pending, so processTilePair skips them if another chain reaches them first.
		notifyEvent(15);
		for (int x = 0; x < this.rows; x++) {
			for (int y = 0; y < this.cols; y++) {
				if (isPlayable(x, y)) {
					Cell cell = getCell(x, y);
					if (cell != null && !cell.isEmpty() && cell.getType() == color) {
						if (!cell.isSpecial()) {
							cell.setKind(kind);
							notifyEvent(16);
						}
						cell.setPending(true);
					}
				}
			}
		}
		if (kind == 1) {
			int delay = 4;
			for (int x = 0; x < this.rows; x++) {
				int fired = 0;
				for (int y = 0; y < this.cols; y++) {
					if (isPlayable(x, y)) {
						Cell cell = getCell(x, y);
						if (cell != null && !cell.isEmpty() && cell.isSpecial()
								&& cell.isPending()) {
							cell.setPending(false);
							processTile(cell, x, y, delay, 2, false, animate, 0, false,
									256, originX, originY, false, false, false, newGems,
									false);
							fired++;
						}
					}
				}
				if (fired > 0) {
					delay += 10;
				}
			}
		} else {
			int delay = 4;
			for (int y = 0; y < this.cols; y++) {
				int fired = 0;
				for (int x = 0; x < this.rows; x++) {
					if (isPlayable(x, y)) {
						Cell cell = getCell(x, y);
						if (cell != null && !cell.isEmpty() && cell.isSpecial()
								&& cell.isPending()) {
							cell.setPending(false);
							processTile(cell, x, y, delay, 2, false, animate, 0, false,
									256, originX, originY, false, false, false, newGems,
									false);
							fired++;
						}
					}
				}
				if (fired > 0) {
					delay += 10;
				}
			}
		}
	}

	/** Selects a spawn color; with a bonus chance it may return color 9. */
	private int pickColor(int leftColor, int aboveColor, int forbidden,
			boolean pair, int bonusChance) {
		// With pair set, a positive chance and no neighbour already 9, a roll of 0 to 99 below
		// bonusChance returns 9: chance 15 means 15 rolls in 100. Otherwise the result is a color
		// from 1 to colorCount that differs from all three inputs.
		if (pair && bonusChance > 0 && leftColor != 9 && aboveColor != 9
				&& forbidden != 9) {
			boolean chooseBonus = randomInRange(0, 99) < bonusChance;
			if (chooseBonus) {
				return 9;
			}
			return pickDifferentColor(leftColor, aboveColor, forbidden);
		}
		// Starting from leftColor forces at least one draw; a -1 input never equals a drawn color.
		int color = leftColor;
		while (color == leftColor || color == aboveColor
				|| color == forbidden) {
			color = randomInRange(1, this.colorCount);
		}
		return color;
	}

	/** Picks a random color differing from the three given ones. */
	private int pickDifferentColor(int leftColor, int aboveColor, int forbidden) {
		// Redraws until the color differs from all three inputs; each redraw counts toward
		// randomDraws.
		int color = leftColor;
		while (color == leftColor || color == aboveColor
				|| color == forbidden) {
			color = randomInRange(1, this.colorCount);
		}
		return color;
	}

	/**
	 * Returns the current value, then increments it.
	 */
	public static int nextId() {
		return ballCounter++;
	}

	public static void resetIds() {
		ballCounter = 0;
	}

	/** Deactivates the effect slot that sits on the given cell. */
	private void clearBlockedSlot(int col, int row) {
		// Deactivates every active slot on the cell, not just the first one found.
		for (int k = 0; k < this.effectSlots.length; k++) {
			if (this.effectSlots[k].isActive() && this.effectSlots[k].getTargetColumn() == col
					&& this.effectSlots[k].getTargetRow() == row) {
				this.effectSlots[k].setActive(false);
			}
		}
	}

	/**
	 * Empties all 64 cells regardless of the level's size.
	 */
	private void resetCells() {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				this.cells[x][y].setContent(null);
			}
		}
	}

	private void notifyAnimation(int col, int row, int flag, int delay) {
		this.view.addFlagAt(col, row, flag, delay);
	}

	/** Number of bonus tiles still to spawn, capped by the tracker's limit. */
	private int bonusNeeded(int present) {
		// The target is at least 1, and the result is capped so present plus missing stays within
		// the stats limit for goal 6 when that limit is positive. Example: target 3, present 1 and
		// limit 2 give missing 2, capped to 1. When present already exceeds the limit, missing
		// goes negative and 0 is returned.
		int target = getState().getProgress().getNumNoColors();
		if (target < 1) {
			target = 1;
		}
		int needed = 0;
		if (present < target) {
			int missing = target - present;
			int limit = this.animator.getLimit(6);
			if (limit > 0 && missing + present > limit) {
				missing = limit - present;
			}
			if (missing >= 0) {
				needed = missing;
			}
		}
		return needed;
	}

	private void notifyNewTile(int col, int row, int flag) {
		this.view.addTypeFlagAt(col, row, flag);
	}

	/** Reports a tile change to the view together with its effect flag. */
	private void notifyMove(int color, int kind, int col, int row, int delay,
			int flag, int originX, int originY, boolean newGems) {
		// The effect flag is sent first so the view pairs it with the tile update.
		notifyAnimation(col, row, flag, delay);
		this.view.setTileAt(col, row, color, kind, delay, originX, originY, newGems);
	}

	/** Recolors a cell and replays its spawn. */
	private void markMatched(int col, int row, int color) {
		// Negative coords are ignored, so applyMoves may pass unset (-1, -1) slots; the recolored
		// tile gets a new id and replays its spawn.
		if (col < 0 || row < 0) {
			return;
		}
		Cell cell = getCell(col, row);
		if (cell == null) {
			return;
		}
		cell.setColor(color);
		notifyEvent(16);
		cell.setId(nextId());
		cell.playSpawn(true, 0);
	}

	private void refreshState() {
		// Counters are reset and the stats are set up against the live level's progress and move
		// limit.
		resetCounters();
		this.animator.setup(this.state.getProgress(), this.state.getMaxMoves(),
				this.state, 0);
	}

	/** Seeds the generator and replays the saved number of draws. */
	private void seedRandom(long seed) {
		// The draw counter restarts at 0 and replayed draws count again, so a later save stores
		// the full total. A positive seed gives a repeatable sequence, and pending draws are
		// replayed with the range 0 to colorCount, or 0 to 6 when colorCount is not positive.
		this.randomDraws = 0;
		if (seed > 0L) {
			this.random = new Random(seed);
			while (this.pendingShuffles > 0) {
				this.pendingShuffles--;
				int max = this.colorCount;
				if (max <= 0) {
					max = 6;
				}
				randomInRange(0, max);
			}
		} else {
			this.random = new Random();
		}
	}

	/** Adds or grows a layer on a cell; returns the effect flag, or 0 if nothing changed. */
	private int spawnSpecial(int col, int row) {
		// Cells holding a bonus tile or already at flag 33554432 are left alone. Otherwise the
		// layer steps up: none to 16, 16 to 1048576, 1048576 to 33554432, returning the animation
		// flag 8388608, 16777216 or 33554432 for that step. Example: a cell with 16 loses it,
		// gains 1048576 and returns 16777216; a cell with both 16 and 1048576 goes straight to
		// 33554432.
		if (isFlagged(col, row)) {
			return 0;
		}
		boolean crate = hasFlag(col, row, 16);
		boolean ice = hasFlag(col, row, 1048576);
		if (hasFlag(col, row, 33554432)) {
			return 0;
		}
		if (ice) {
			clearFlag(col, row, 16);
			clearFlag(col, row, 1048576);
			markTile(col, row, 33554432);
			notifyEvent(19);
			return 33554432;
		}
		if (crate) {
			clearFlag(col, row, 16);
			markTile(col, row, 1048576);
			notifyEvent(19);
			return 16777216;
		}
		markTile(col, row, 16);
		notifyEvent(19);
		return 8388608;
	}

	/** Forward gameplay event codes. */
	private void notifyEvent(int event) {
		if (this.listener != null) {
			this.listener.onEvent(event);
		}
	}

	/** Playable cell without a tile. */
	private boolean isSettled(int col, int row) {
		// True for an empty playable cell.
		return isPlayable(col, row) && this.cells[col][row].isEmpty();
	}

	/** Empty slot eligible to receive a falling tile. */
	private boolean isFreeCell(int col, int row) {
		// Also rules out covered, locked and blocked cells, which cannot take a falling tile.
		return isPlayable(col, row) && this.cells[col][row].isEmpty()
				&& !isCovered(col, row) && !isLocked(col, row)
				&& !isBlocked(col, row);
	}

	private boolean isTargetCell(int col, int row) {
		// Cells carrying any hazard mask are skipped by settle and stop canFallTo's upward scan.
		return isPlayable(col, row) && matchesFlags(col, row, HexLevel.hazardMasks);
	}

	/** Initialises board state and RNG from the current level. */
	private void initialise(boolean restart) {
		// load passes restart true because it set up the stats itself before reading their
		// counters; seeding comes before the slot and column scans, which only read the level.
		if (!restart) {
			refreshState();
		}
		seedRandom(this.state.getRandomSeed());
		rebuildEffectSlots();
		updateColumnTops();
	}

	/** Removes one layer of a layered cover from a cell. */
	private void peelCover(int col, int row, boolean animate, int delay) {
		// Removes one layer per call, checking 134217728, 33554432, 1048576 and 16 in that order;
		// the middle two step down rather than vanish. Example: a cell with 33554432 takes three
		// calls: to 1048576, to 16, then bare.
		if (hasFlag(col, row, 134217728)) {
			this.animator.getEffects().removeLayer(col, row, 134217728, animate);
			this.state.removeFlags(col, row, 134217728, null);
		} else if (hasFlag(col, row, 33554432)) {
			this.animator.getEffects().removeLayer(col, row, 33554432, animate);
			this.state.removeFlags(col, row, 33554432, null);
			this.state.addFlags(col, row, 1048576);
			notifyAnimation(col, row, 524288, delay);
			notifyEvent(11);
			if (this.listener != null) {
				this.listener.onTileEvent(10, col, row, delay);
			}
		} else if (hasFlag(col, row, 1048576)) {
			this.animator.getEffects().removeLayer(col, row, 1048576, animate);
			this.state.removeFlags(col, row, 1048576, null);
			this.state.addFlags(col, row, 16);
			notifyAnimation(col, row, 4096, delay);
			notifyEvent(11);
			if (this.listener != null) {
				this.listener.onTileEvent(10, col, row, delay);
			}
		} else if (hasFlag(col, row, 16)) {
			this.animator.getEffects().removeLayer(col, row, 16, animate);
			this.state.removeFlags(col, row, 16, null);
			notifyAnimation(col, row, 1024, delay);
			notifyEvent(11);
			if (this.listener != null) {
				this.listener.onTileEvent(10, col, row, delay);
			}
		}
		// Apart from the cover, growth flags 8388608 and 4194304 are stripped together and their
		// slot is freed.
		if (hasFlag(col, row, 8388608) || hasFlag(col, row, 4194304)) {
			this.animator.getEffects().removeLayer(col, row, 4194304, animate);
			this.state.removeFlags(col, row, 8388608, null);
			this.state.removeFlags(col, row, 4194304, null);
			clearBlockedSlot(col, row);
			notifyAnimation(col, row, 2048, delay);
			notifyEvent(5);
			if (this.listener != null) {
				this.listener.onTileEvent(12, col, row, delay);
			}
		}
	}

	/** Fills the pooled two-cell group for a swap of two specials. */
	private CoordGroup buildGroup(int slot, int col, int row, int partnerCol, int partnerRow) {
		// Uses pool slots slot and slot + 1, which is why collectGroups starts its runs at index 2
		// after a pair.
		this.singleGroups.clear();
		Coord cell = this.cellPool[slot];
		cell.row = col;
		cell.col = row;
		this.singleGroups.add(cell);
		Coord partner = this.cellPool[slot + 1];
		partner.row = partnerCol;
		partner.col = partnerRow;
		this.singleGroups.add(partner);
		return this.singleGroups;
	}

	/**
	 * collectGroups adds a single-cell group wherever a cell's tile matches this value.
	 */
	public int getTileData(int col, int row) {
		return this.state.bonusAt(col, row);
	}

	public void onStart() {
	}

	/** Removes a collectible layer (32, 64 or 67108864) from a cell and reports it. */
	public void triggerSpecial(int col, int row) {
		// Only the first flag present among 32, 64 and 67108864 is removed per call, reported as
		// tile events 2, 3 and 4.
		if (hasFlag(col, row, 32)) {
			this.animator.getEffects().removeLayer(col, row, 32, true);
			this.state.removeFlags(col, row, 32, null);
			if (this.listener != null) {
				this.listener.onTileEvent(2, col, row, 0);
			}
			return;
		}
		if (hasFlag(col, row, 64)) {
			this.animator.getEffects().removeLayer(col, row, 64, true);
			this.state.removeFlags(col, row, 64, null);
			if (this.listener != null) {
				this.listener.onTileEvent(3, col, row, 0);
			}
			return;
		}
		if (hasFlag(col, row, 67108864)) {
			this.animator.getEffects().removeLayer(col, row, 67108864, true);
			this.state.removeFlags(col, row, 67108864, null);
			if (this.listener != null) {
				this.listener.onTileEvent(4, col, row, 0);
			}
		}
	}

	/**
	 * Fills the board with random tiles until it has no ready match but at least one possible move.
	 * Returns false after more than 100 attempts.
	 */
	public boolean reinitBoard(boolean reinstate, boolean unitSize) {
		GameUtils.log("board.reinitBalls random=" + this.state.getRandomSeed());
		seedRandom(this.state.getRandomSeed());
		// A positive seed also narrows the color check to odd indices; bonusChance falls back to
		// 15 without progress data and drops to 0 on freeze levels.
		boolean seeded = this.state.getRandomSeed() > 0L;
		boolean specials = hasSpecialTile();
		boolean freezeTiles = this.state.getHasFreeze();
		int bonusChance = this.state.getProgress() != null
				? this.state.getProgress().getSpecialPercent() : 15;
		if (freezeTiles) {
			bonusChance = 0;
		}
		boolean retry = true;
		int attempts = 0;
		while (retry) {
			// With unitSize, existing specials count toward the quota and existing kinds and bonus
			// tiles are kept; otherwise kinds and preset colors come from the level.
			int specialBudget = bonusNeeded(unitSize ? countSpecials() : 0);
			this.state.updateHints(specialBudget);

			for (int row = 0; row < this.rows; row++) {
				for (int col = 0; col < this.cols; col++) {
					if (!isPlayable(row, col)) {
						continue;
					}
					// Covered, locked and blocked cells are emptied rather than filled.
					if (isCovered(row, col) || isLocked(row, col) || isBlocked(row, col)) {
						this.cells[row][col].setContent(null);
						continue;
					}
					if (unitSize && this.cells[row][col].isBonus()) {
						continue;
					}
					Cell cell = this.cells[row][col];
					cell.setKind(unitSize ? cell.getKind() : this.state.getDirectionAt(row, col));
					int preset = unitSize ? 0 : this.state.zeroAt(row, col);
					boolean blockedSpawn = hasFlag(row, col, 8192);
					if (preset != 0) {
						this.cells[row][col].setColor(preset);
					} else {
						// seeded boards only avoid matches on every second row/column
						int left = col > 1 && (!seeded || col % 2 == 1)
								? this.cells[row][col - 2].getType() : -1;
						int up = row > 1 && (!seeded || row % 2 == 1)
								? this.cells[row - 2][col].getType() : -1;
						this.cells[row][col].setColor(
								chooseColor(left, up, -1,
										specialBudget > 0
												&& this.state.hasHintEnd(row, col),
										specials && !blockedSpawn,
										bonusChance));
					}
					// Each tile starts 10 steps above its cell and falls to it with no wave delay.
					this.cells[row][col].setId(nextId());
					this.cells[row][col].setFalling(true);
					this.cells[row][col].setPosition(row, col - 10);
					this.cells[row][col].moveTo(row, col, 0);
					if (this.cells[row][col].isBonus()) {
						specialBudget--;
					}
				}
			}
			// A fill is redone while it holds a ready group or offers no hint; the counter is
			// checked after every fill, so only fills among the first 100 can succeed.
			retry = findAllGroups().size > 0;
			if (!retry && collectHints(-1).size == 0) {
				retry = true;
			}
			if (++attempts > 100) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when any of the masks is set on the cell.
	 */
	public boolean matchesFlags(int col, int row, int[] masks) {
		return this.state.hasAnyFlag(col, row, masks);
	}

	public boolean isLocked(int col, int row) {
		return this.state.isMarked(col, row);
	}

	/** Collects every cell carrying flag 536870912. */
	public void explodeMarked() {
		// Each cell with flag 536870912 loses it, frees its slot and counts as a collected bonus.
		for (int x = 0; x < this.rows; x++) {
			for (int y = 0; y < this.cols; y++) {
				if (this.state.hasFlags(x, y, 536870912)) {
					this.animator.getEffects().removeLayer(x, y, 536870912, true);
					this.state.removeFlags(x, y, 536870912, null);
					clearBlockedSlot(x, y);
					this.animator.onBonusCollected();
					notifyEvent(16);
					if (this.listener != null) {
						this.listener.onFlagCollected(536870912, x, y);
					}
				}
			}
		}
	}

	@Override
	public boolean isBlocked(int col, int row) {
		return this.state.isBlockedAt(col, row);
	}

	public boolean isLockedFlag(int col, int row) {
		return this.state.hasAnyFlag(col, row, HexLevel.lockMasks);
	}

	/** Tries a swap of two adjacent cells and returns the resulting groups, or null if not adjacent. */
	public MatchList findPath(int fromCol, int fromRow, int toCol, int toRow,
			boolean includeSpecial) {
		// Only orthogonal neighbours are tried, and the cells are swapped back afterwards, leaving
		// the grid as it was. The result is the shared matchGroups list, or null when the cells
		// are not adjacent or either is unplayable.
		MatchList temp = null;
		if (Math.abs(fromCol - toCol)
				+ Math.abs(fromRow - toRow) == 1
				&& swapTiles(fromCol, fromRow, toCol, toRow)) {
			temp = collectGroups(fromCol, fromRow, toCol, toRow, false);
			swapTiles(fromCol, fromRow, toCol, toRow);
		}
		return temp;
	}

	public MatchList findPathForEdge(Tile edge, boolean includeSpecial) {
		// Edge coords carry the first index in their row field.
		return findPath(edge.from.row, edge.from.col, edge.to.row, edge.to.col,
				includeSpecial);
	}

	/** Counts cells holding color 7 tiles. */
	public int countSpecials() {
		// Counts tiles of color 7, the color chooseColor returns for a bonus spawn.
		int count = 0;
		for (int row = 0; row < this.rows; row++) {
			for (int col = 0; col < this.cols; col++) {
				if (isPlayable(row, col) && this.cells[row][col].getType() == 7) {
					count++;
				}
			}
		}
		return count;
	}

	/** Re-applies the initial level; optionally with a new seed and refilled tiles. */
	public boolean restart(long seed, boolean gridOnly) {
		// A positive seed replaces the saved one; gridOnly leaves tiles and stats untouched and
		// returns true.
		if (this.initialState != null) {
			this.state.copyFrom(this.initialState);
			if (seed > 0L) {
				this.state.setRandomSeed(seed);
			}
		}
		if (!gridOnly) {
			refreshState();
			return reinitBoard(true, false);
		}
		return true;
	}

	public boolean restartIfPossible(boolean keepMask) {
		// keepMask is passed as gridOnly, so true only resets the level flags before the slots are
		// rebuilt.
		if (restart(0L, keepMask)) {
			rebuildEffectSlots();
			return true;
		}
		return false;
	}

	/** Lets tiles fall and refills spawn cells until nothing moves. */
	public boolean settle(boolean partner, int clearFirst) {
		// Clears motion state so every tile starts at rest in its own cell.
		for (int row = 0; row < this.rows; row++) {
			for (int col = this.cols - 1; col >= 0; col--) {
				if (isPlayable(row, col)) {
					this.cells[row][col].setPosition(row, col);
					this.cells[row][col].setFalling(false);
					this.cells[row][col].setSliding(false);
				}
			}
		}
		int wave = 0;
		int bonusChance = this.state != null
				&& this.state.getProgress() != null ? this.state.getProgress().getSpecialPercent()
				: 15;
		boolean clean;
		do {
			clean = false;
			// Each pass scans second indices from cols - 2 back to 0, so with the default target a
			// tile moves at most one step per pass; wave counts passes and serves as the move
			// delay. The level may redirect a cell's fall through hintAt.
			for (int col = this.cols - 2; col >= 0; col--) {
				for (int row = 0; row < this.rows; row++) {
					if (!isPlayable(row, col) || isTargetCell(row, col)
							|| this.cells[row][col].isEmpty()) {
						continue;
					}
					Coord member = this.state.hintAt(row, col);
					int target = member == null ? col + 1 : member.col;
					if (isFreeCell(row, target)) {
						this.cells[row][col].moveTo(row, target, wave);
						this.cells[row][col].setFalling(true);
						this.cells[row][target].copyFrom(this.cells[row][col]);
						this.cells[row][col].setContent(null);
						clean = true;
					} else {
						if (isSettled(row, col)) {
							continue;
						}
						// A tile that cannot fall straight slides diagonally to a free neighbour
						// at the next second index, trying first index - 1 first, only when
						// canFallTo approves that line and the target is not an edge.
						if (canFallTo(row - 1, col)
								&& isFreeCell(row - 1, col + 1)
								&& !isEdge(row - 1, col + 1)) {
							this.cells[row][col].moveTo(row - 1, col + 1, wave);
							this.cells[row][col].setFalling(true);
							this.cells[row - 1][col + 1].copyFrom(this.cells[row][col]);
							this.cells[row][col].setContent(null);
							clean = true;
						} else if (canFallTo(row + 1, col)
								&& isFreeCell(row + 1, col + 1)
								&& !isEdge(row + 1, col + 1)) {
							this.cells[row][col].moveTo(row + 1, col + 1, wave);
							this.cells[row][col].setFalling(true);
							this.cells[row + 1][col + 1].copyFrom(this.cells[row][col]);
							this.cells[row][col].setContent(null);
							clean = true;
						}
					}
				}
			}
			// Refill: each free edge cell gets a new tile dropping in from one step above.
			int quota = bonusNeeded(countSpecials());
			boolean bModifier = hasSpecialTile();
			for (int row = 0; row < this.rows; row++) {
				for (int col = 0; col < this.cols; col++) {
					if (!isPlayable(row, col) || !isEdge(row, col)
							|| !isFreeCell(row, col)) {
						continue;
					}
					boolean isSpecial = hasFlag(row, col, 8192);
					// With partner, the colors below, to the left and to the right are all
					// excluded.
					if (partner) {
						int below = col < this.cols - 1
								? this.cells[row][col + 1].getType() : -1;
						int left = row > 0 ? this.cells[row - 1][col].getType()
								: -1;
						int right = row < this.rows - 1
								? this.cells[row + 1][col].getType() : -1;
						this.cells[row][col].setColor(
								chooseColor(below, left, right, false,
										bModifier && !isSpecial, bonusChance));
					} else {
						int score = 0;
						// clearFirst below 0 gives a score of -10 times it; -3 gives 30, so c1 is
						// drawn when a roll of 0 to 100 is below 30, c2 below 5 and c3 never. Each
						// drawn color is then excluded from the pick.
						if (clearFirst < 0) {
							score = clearFirst * -10;
						}
						if (score != 0) {
							// a negative bias makes the refill more likely to repeat neighbour colors
							int below = col < this.cols - 1
									? this.cells[row][col + 1].getType() : -1;
							int left = row > 0 ? this.cells[row - 1][col].getType()
									: -1;
							int right = row < this.rows - 1
									? this.cells[row + 1][col].getType() : -1;
							int c1 = randomInRange(0, 100) < score
									? pickDifferentColor(below, left, right) : -1;
							int c2 = randomInRange(0, 100) < score - 25
									? pickDifferentColor(below, left, right) : -1;
							int c3 = randomInRange(0, 100) < score - 50
									? pickDifferentColor(below, left, right) : -1;
							this.cells[row][col].setColor(chooseColor(c1, c2, c3,
									quota > 0 && this.state.hasHintStart(row, col),
									bModifier && !isSpecial, bonusChance));
						} else {
							// Without bias any color may come; pair spawns a bonus when quota
							// remains and the level marks this cell.
							boolean pair = quota > 0 && this.state.hasHintStart(row, col);
							this.cells[row][col].setColor(
									chooseColor(-1, -1, -1, pair,
											bModifier && !isSpecial, bonusChance));
						}
					}
					if (this.cells[row][col].isBonus()) {
						quota--;
					}
					this.cells[row][col].setId(nextId());
					this.cells[row][col].setFalling(true);
					this.cells[row][col].setPosition(row, col - 1);
					this.cells[row][col].moveTo(row, col, wave);
					this.cells[row][col].setSpawned(true);
					clean = true;
				}
			}
			// The loop repeats until a pass neither moves nor spawns a tile.
			wave++;
		} while (clean);
		return clean;
	}

	/** Stores into coord a cell holding a special tile, or -1,-1 if there is none. */
	public void findSpecial(Coord coord) {
		// The break leaves only the inner scan, so the result is the first special of the last
		// first index that holds one.
		coord.col = -1;
		coord.row = -1;
		for (int row = 0; row < this.rows; row++) {
			for (int col = 0; col < this.cols; col++) {
				if (isPlayable(row, col)) {
					Cell cell = getCell(row, col);
					if (cell != null && !cell.isEmpty() && cell.isSpecial()) {
						coord.row = row;
						coord.col = col;
						break;
					}
				}
			}
		}
	}

	/**
	 * Resolves a list of groups: single taps, special swaps and matches of three or more,
	 * spawning new specials where a match earns one.
	 */
	public void applyMoves(MatchList groups, Tile tile, boolean clearSpecial, boolean teleport,
			boolean signed, int signFactor, boolean locked, boolean danger) {
		// Per-move markers are cleared and a two-cell group moved to the front before anything is
		// removed.
		resetSelection(true, groups);
		boolean isNewGems = GameSettings.getInstance().isNewGems();
		if (this.scoresBefore == null) {
			this.scoresBefore = new int[4];
		}
		// Snapshot of placed counts; the four entries become differences at the end and feed
		// clearSheep.
		int[] before = getStats().getTracker().getPlaced();
		for (int k = 0; k < this.scoresBefore.length; k++) {
			this.scoresBefore[k] = before[k];
		}

		// Frog blocks are marked before removal; frog hits and sheep clears are applied after all
		// groups.
		if (this.state != null) {
			this.state.markFrogBlocks();
		}
		int firstSpawnCol = -1;
		int firstSpawnRow = -1;
		int secondSpawnCol = -1;
		int secondSpawnRow = -1;
		if (groups != null) {
			for (int index = 0; index < groups.size; index++) {
				CoordGroup tmp = groups.get(index);
				// With clearSpecial, every group from the third on starts its own effect wave.
				if (clearSpecial && index > 1) {
					this.animator.getEffects().nextWave();
				}
				// One cell is a tap. It is hit directly unless signed or danger, with splash in
				// those two cases; danger also forces the hit through an empty cell and then
				// reports flag 16384, tile event 9, collectibles and flag 8.
				if (tmp.size == 1) {
					int col2 = ((Coord) tmp.get(0)).row;
					int row3 = ((Coord) tmp.get(0)).col;
					Cell cell = getCell(col2, row3);
					boolean needsFall = teleport || !cell.isSilent();
					if (!signed && !danger) {
						this.animator.getEffects().tap(col2, row3, cell.getType(), needsFall);
					}
					processTile(cell, col2, row3, 0, 0,
							!signed && !danger, needsFall, signFactor, locked,
							0, -1, -1, signed || danger, true, true,
							isNewGems, danger);
					if (danger) {
						notifyMove(cell.getType(), cell.getKind(), col2, row3, 0,
								16384, -1, -1, isNewGems);
						if (this.listener != null) {
							this.listener.onTileEvent(9, col2, row3, 0);
						}
						triggerSpecial(col2, row3);
						if (hasFlag(col2, row3, 8)) {
							this.animator.getEffects().removeLayer(col2, row3, 8, true);
							this.state.removeFlags(col2, row3, 8, null);
							this.animator.getEffects().removeLayer(col2, row3, 8, needsFall);
							notifyAnimation(col2, row3, 2, -1);
						}
					} else if (!signed) {
						notifyMove(cell.getType(), cell.getKind(), col2, row3, 0,
								32768, -1, -1, isNewGems);
					}
				} else if (tmp.size == 2) {
					// Two cells are a swap involving specials: two specials combine, one special
					// fires with the other cell as partner, and two plain cells do nothing here.
					int firstCol = tmp.get(0).row;
					int firstRow = tmp.get(0).col;
					int secondCol = tmp.get(1).row;
					int secondRow = tmp.get(1).col;
					Cell first = getCell(firstCol, firstRow);
					Cell second = getCell(secondCol, secondRow);
					// Parsed as teleport or (neither cell is silent).
					boolean needsFall = teleport || !first.isSilent() && !second.isSilent();
					if (first.isSpecial() && second.isSpecial()) {
						getStats().combine(first, second);
						processTilePair(first, firstCol, firstRow, 0, second, secondCol,
								secondRow, 0, false, needsFall, signFactor, locked,
								0, -1, -1, true, true, false, isNewGems,
								false);
					} else if (first.isSpecial()) {
						processTilePair(first, firstCol, firstRow, 0, null, secondCol,
								secondRow, 0, false, needsFall, signFactor, locked,
								0, -1, -1, true, true, false, isNewGems,
								false);
					} else if (second.isSpecial()) {
						processTilePair(second, secondCol, secondRow, 0, null, firstCol,
								firstRow, 0, false, needsFall, signFactor, locked,
								0, -1, -1, true, true, false, isNewGems,
								false);
					}
				} else {
					// Three or more cells: effects animate with a fall unless teleport is off and
					// some member is silent.
					boolean needsFall = true;
					if (!teleport) {
						for (int k = 0; k < tmp.size; k++) {
							Coord crd = tmp.get(k);
							Cell item = getCell(crd.row, crd.col);
							if (item != null && item.isSilent()) {
								needsFall = false;
								break;
							}
						}
					}
					boolean hasSwap = tile != null && clearSpecial;
					int overlayColor = 0;
					int firstCol = -1;
					int firstRow = -1;
					int secondCol = -1;
					int secondRow = -1;
					int thirdCol = -1;
					int thirdRow = -1;
					// The recolored cells are the swapped one for a run of three in a swap
					// (otherwise the second), the second and third for four, and the second to
					// fourth for five or more; any color other than 9 cancels it.
					if (tmp.size > 2 && hasSpecialTile()) {
						// a group made only of overlays of color 9 recolors up to three of its cells
						boolean allOverlays = true;
						for (int k = 0; k < tmp.size; k++) {
							int col2 = ((Coord) tmp.get(k)).row;
							int row3 = ((Coord) tmp.get(k)).col;
							Cell value = getCell(col2, row3);
							if (value == null || !value.isOverlay()) {
								allOverlays = false;
								break;
							}
							if (k == 0) {
								overlayColor = value.getType();
								firstRow = row3;
								firstCol = col2;
							} else if (overlayColor != value.getType()) {
								allOverlays = false;
								break;
							}
							if (tmp.size == 3) {
								if (hasSwap) {
									if ((col2 == tile.from.row && row3 == tile.from.col)
											|| (col2 == tile.to.row && row3 == tile.to.col)) {
										firstRow = row3;
										firstCol = col2;
									}
								} else if (k == 1) {
									firstRow = row3;
									firstCol = col2;
								}
							} else if (tmp.size == 4) {
								if (k == 1) {
									firstRow = row3;
									firstCol = col2;
								} else if (k == 2) {
									secondRow = row3;
									secondCol = col2;
								}
							} else if (tmp.size >= 5) {
								if (k == 1) {
									firstRow = row3;
									firstCol = col2;
								} else if (k == 2) {
									secondRow = row3;
									secondCol = col2;
								} else if (k == 3) {
									thirdRow = row3;
									thirdCol = col2;
								}
							}
						}
						if (!allOverlays || overlayColor != 9) {
							overlayColor = 0;
						}
					}
					notifyEvent(7);
					this.animator.getEffects().match(this, tmp, needsFall);
					// A recoloring group earns no special.
					int bonusType = 0;
					if (overlayColor == 0) {
						bonusType = tmp.getBonusType();
					}
					int spawnCol = -1;
					int spawnRow = -1;
					int spawnColor = -1;
					if (bonusType > 0) {
						boolean lineBonus = bonusType == 2
								|| bonusType == 1;
						int centerCol = -1;
						Coord center;
						// Kind 6 without a swap spawns at the group's centre, taking that cell's
						// color when it is plain.
						if (!hasSwap && bonusType == 6 && (center = tmp.getCenter()) != null) {
							centerCol = center.row;
							spawnRow = center.col;
							Cell value = getCell(centerCol, spawnRow);
							if (value != null && value.isPlain()) {
								spawnColor = value.getType();
							}
						}
						spawnCol = centerCol;
						// Ties in priority keep the earliest member, and line bonuses take the
						// first plain member's color.
						if (centerCol < 0 && spawnRow < 0) {
							// the swapped cell gets the new special, otherwise the cell with the highest priority
							int bestPriority = -1;
							Iterator iterator = tmp.iterator();
							while (iterator.hasNext()) {
								Coord crd = (Coord) iterator.next();
								if (lineBonus && spawnColor < 0) {
									Cell value = getCell(crd.row, crd.col);
									if (value != null && value.isPlain()) {
										spawnColor = value.getType();
									}
								}
								if (hasSwap) {
									if ((crd.row == tile.from.row && crd.col == tile.from.col)
											|| (crd.row == tile.to.row && crd.col == tile.to.col)) {
										spawnCol = crd.row;
										spawnRow = crd.col;
										break;
									}
									continue;
								}
								if (getCell(crd.row, crd.col).getPriority() > bestPriority) {
									bestPriority = getCell(crd.row, crd.col).getPriority();
									spawnCol = crd.row;
									spawnRow = crd.col;
								}
							}
						}
					}
					// Members are removed before the new special is placed, so the spawn cell is
					// empty when setSpecial runs.
					for (int k = 0; k < tmp.size; k++) {
						int col = tmp.get(k).row;
						int row = tmp.get(k).col;
						Cell item = getCell(col, row);
						if (item != null && isPlayable(col, row)) {
							processTile(item, col, row, 0, 0, false, needsFall,
									signFactor, locked, 0, -1, -1, true, true,
									true, isNewGems, false);
						}
					}
					// The first two groups remember their spawn cell so it is exempt from the
					// cleared marking below.
					if (bonusType > 0 && spawnCol >= 0 && spawnRow >= 0) {
						if (index == 0) {
							firstSpawnCol = spawnCol;
							firstSpawnRow = spawnRow;
						} else if (index == 1) {
							secondSpawnCol = spawnCol;
							secondSpawnRow = spawnRow;
						}
						Cell cell = getCell(spawnCol, spawnRow);
						cell.setSpecial(bonusType, spawnColor);
						notifyEvent(16);
						cell.setId(nextId());
						cell.playSpawn(true, bonusType);
					}
					if (overlayColor == 9) {
						markMatched(firstCol, firstRow, 10);
						markMatched(secondCol, secondRow, 10);
						markMatched(thirdCol, thirdRow, 10);
					}
				}
			}
		}

		// Cells whose 128 layer went during this call gain flag 33554432, except the first two
		// spawn cells; every marker is reset either way.
		for (int k = 0; k < 8; k++) {
			for (int row3 = 0; row3 < 8; row3++) {
				if (this.cleared[k][row3]) {
					this.cleared[k][row3] = false;
					if ((k != firstSpawnCol || row3 != firstSpawnRow)
							&& (k != secondSpawnCol || row3 != secondSpawnRow)) {
						this.state.addFlags(k, row3, 33554432);
					}
				}
			}
		}
		// scoresBefore now holds what this call placed.
		int[] out = getStats().getTracker().getPlaced();
		for (int k = 0; k < this.scoresBefore.length; k++) {
			this.scoresBefore[k] = out[k] - this.scoresBefore[k];
		}

		if (this.state != null) {
			this.state.applyFrogHits(this, 0);
			this.state.clearSheep(this, 0, this.scoresBefore);
			this.state.markSheepBlocks();
		}
	}

	/** Highest playable row index below the given row in a column. */
	public int farthestRowDown(int col, int row) {
		// Returns row itself when no later index is playable; row 2 with 3 and 6 playable returns
		// 6.
		int k = row + 1;
		int best = row;
		while (k < getCols()) {
			if (this.state.isPlayable(col, k)) {
				best = k;
			}
			k++;
		}
		return best;
	}

	public UnitStats getStats() {
		return this.animator;
	}

	public int getPieceMask() {
		return this.initialState.collectPieceMask();
	}

	public void clearFlag(int col, int row, int flag) {
		this.state.removeFlags(col, row, flag, null);
	}

	/** Lowest playable column index left of the given column in a row. */
	public int farthestColLeft(int col, int row) {
		// Returns col itself when no earlier index is playable.
		int k = col - 1;
		int best = col;
		while (k >= 0) {
			if (this.state.isPlayable(k, row)) {
				best = k;
			}
			k--;
		}
		return best;
	}

	public void clearMarks() {
		for (int k = 0; k < this.rows; k++) {
			for (int row = 0; row < this.cols; row++) {
				this.cells[k][row].setSpawned(false);
			}
		}
	}

	public MatchList findAllGroups() {
		return collectGroups(-1, -1, -1, -1, false);
	}

	/**
	 * Collects match groups: an optional special swap pair, horizontal and vertical runs of three or more,
	 * and single cells matching their tile data.
	 */
	public MatchList collectGroups(int fromCol, int fromRow, int toCol, int toRow, boolean single) {
		// Every call clears and reuses the same list, groups and coords.
		this.matchGroups.clear();
		// single builds one group from the given cell only, skipping the run and tile-data search.
		if (single) {
			Coord coord = this.cellPool[0];
			coord.row = fromCol;
			coord.col = fromRow;
			this.tempGroup.clear();
			this.tempGroup.add(this.cellPool[0]);
			this.matchGroups.add(this.tempGroup);
		} else {
			// With a swap, the pair group is added when both cells are special, or when either
			// triggers on swap while the other is not inert; pool slots 0 and 1 stay reserved
			// unless no pair is possible.
			boolean swap = fromCol >= 0 && fromRow >= 0 && toCol >= 0 && toRow >= 0;
			int poolIndex;
			boolean fromTriggers;
			boolean toTriggers;
			if (swap && fromCol < this.rows && toCol < this.rows
					&& fromRow < this.cols && toRow < this.cols) {
				Cell first = this.cells[fromCol][fromRow];
				Cell second = this.cells[toCol][toRow];
				poolIndex = 2;
				if (first.isSpecial() && second.isSpecial()) {
					this.matchGroups.add(buildGroup(0, fromCol, fromRow, toCol, toRow));
				} else if ((!first.triggersOnSwap() || second.isInert())
						&& (!second.triggersOnSwap() || first.isInert())) {
					poolIndex = 0;
				} else {
					this.matchGroups.add(buildGroup(0, fromCol, fromRow, toCol, toRow));
				}
				fromTriggers = first.triggersOnSwap();
				toTriggers = second.triggersOnSwap();
			} else {
				fromTriggers = false;
				toTriggers = false;
				poolIndex = 0;
			}
			for (int row = 0; row < this.cols; row++) {
				// Runs start only where at least three cells fit. After a run the scan jumps to
				// its end, so each cell begins at most one run: indices 2 to 6 alike give one run
				// of five and the scan resumes at 7.
				for (int col = 0; col < this.rows - 3 + 1; col++) {
					CoordGroup run = this.rowGroups[row][col];
					run.clear();
					if (isPlayable(col, row) && !this.cells[col][row].isEmpty()
							&& this.cells[col][row].canMatch()) {
						Coord start = this.cellPool[poolIndex];
						start.row = col;
						start.col = row;
						run.add(start);
						poolIndex++;
						int end;
						for (end = col + 1; end < this.rows; end++) {
							Cell next = this.cells[end][row];
							if (!isPlayable(end, row) || !this.cells[col][row].matches(next)
									|| next.isEmpty()) {
								break;
							}
							Coord member = this.cellPool[poolIndex];
							member.row = end;
							member.col = row;
							run.add(member);
							poolIndex++;
						}
						if (run.size >= 3) {
							this.matchGroups.add(run);
						}
						col = end - 1;
					}
				}
			}
			for (int col = 0; col < this.rows; col++) {
				for (int row = 0; row < this.cols - 3 + 1; row++) {
					if (isPlayable(col, row) && !this.cells[col][row].isEmpty()
							&& this.cells[col][row].canMatch()) {
						CoordGroup run = this.columnGroups[col][row];
						run.clear();
						Coord start = this.cellPool[poolIndex];
						start.row = col;
						start.col = row;
						run.add(start);
						poolIndex++;
						int end;
						for (end = row + 1; end < this.cols; end++) {
							Cell next = this.cells[col][end];
							if (!isPlayable(col, end) || !this.cells[col][row].matches(next)
									|| next.isEmpty()) {
								break;
							}
							Coord member = this.cellPool[poolIndex];
							member.row = col;
							member.col = end;
							run.add(member);
							poolIndex++;
						}
						if (run.size >= 3) {
							this.matchGroups.add(run);
						}
						row = end - 1;
					}
				}
			}
			// Tile-data singles are added without a swap, or when the swap already produced a
			// group; a swapped cell is left out when the other cell triggers on swap. Each cell
			// has its own group slot at col * 8 + row.
			if (!swap || this.matchGroups.size > 0) {
				for (int col = 0; col < this.rows; col++) {
					for (int row = this.cols - 1; row >= 0; row--) {
						if (isPlayable(col, row)
								&& this.cells[col][row].matchesTileData(getTileData(col, row))
								&& (!swap || (col != fromCol || row != fromRow || !toTriggers)
										&& (col != toCol || row != toRow || !fromTriggers))) {
							CoordGroup group = this.singleGroupArray[col * 8 + row];
							group.clear();
							Coord member = this.cellPool[poolIndex];
							member.row = col;
							member.col = row;
							group.add(member);
							poolIndex++;
							this.matchGroups.add(group);
						}
					}
				}
			}
			this.matchGroups.sortGroups();
		}
		return this.matchGroups;
	}

	public void resetCounters() {
		this.cascadeCount = 0;
		this.bonusCount = 0;
	}

	public MatchList findGroupForEdge(Tile tile) {
		return collectGroups(tile.from.row, tile.from.col, tile.to.row, tile.to.col, false);
	}

	@Override
	public boolean isFlagged(int col, int row) {
		// A playable cell holding a bonus tile.
		return isPlayable(col, row) && this.cells[col][row].isBonus();
	}

	/**
	 * Scans all 64 cells, not just the level's area.
	 */
	public int maxFallSteps() {
		int best = 0;
		for (int column = 0; column < this.rows; column++) {
			for (int row = 0; row < this.cols; row++) {
				best = Math.max(best, this.cells[column][row].getFallSteps());
			}
		}
		return best;
	}

	public void reset() {
		// Loads an empty level, which empties the cells and reseeds.
		loadState(new HexLevel());
	}

	@Override
	public boolean isEdge(int col, int row) {
		return this.state.isEdge(col, row);
	}

	/** Loads a level into both the initial and the live state. */
	public void loadState(HexLevel level) {
		// Cells are emptied first, and pendingShuffles is zeroed so seeding replays nothing.
		resetCells();
		this.initialState.copyFrom(level);
		this.state.copyFrom(level);
		// The dimensions and color count must be set before initialise, which seeds the RNG and
		// scans the columns with them. The first index runs below the level's columns.
		this.cols = this.state.getRows();
		this.rows = this.state.getColumns();
		this.colorCount = this.state.getCellTypeCount();
		this.pendingShuffles = 0;
		initialise(false);
	}

	@Override
	public void save(DataOutputStream out) throws IOException {
		// Layout: a zero int, cols, rows, color count, cells in first-index order, both levels,
		// stats, the two counters, the id counter and the draw count; load reads the same order.
		out.writeInt(0);
		out.writeInt(getCols());
		out.writeInt(getRows());
		out.writeInt(this.colorCount);
		for (int row = 0; row < this.rows; row++) {
			for (int col = 0; col < this.cols; col++) {
				this.cells[row][col].save(out);
			}
		}
		this.initialState.save(out);
		this.state.save(out);
		this.animator.save(out);
		out.writeInt(getEffectCount());
		out.writeInt(getBonusCount());
		out.writeInt(ballCounter);
		out.writeInt(this.randomDraws);
	}

	public void setListeners(TileBoard view, BoardListener listener) {
		this.listener = listener;
		this.view = view;
	}

	@Override
	public int getCellTypeAt(int col, int row) {
		return this.state.sheepColorAt(col, row);
	}

	public int getBonusCount() {
		return this.bonusCount;
	}

	/** Removes the layers and markers of a cell hit by a clear, optionally also its neighbours' covers. */
	public void hitCell(int col, int row, Cell cell, boolean animate, boolean hitCover,
			boolean splash, int delay, boolean force) {
		// Null or empty cells are skipped unless hitCover or force is set; type and plainness are
		// read before any layer changes.
		if ((cell == null || cell.isEmpty()) && !hitCover && !force) {
			return;
		}
		int type = cell == null ? -1 : cell.getType();
		boolean check = cell == null ? false : cell.isPlain();
		// Flag 8 is removed on any hit. Then only the first of these applies: 4 steps down to 2, 2
		// is removed, or collectible 32, 64 or 67108864 is taken when the tile is plain of type 1,
		// 2 or 3. Example: a cell with 4 needs two hits to clear.
		if (hasFlag(col, row, 8)) {
			this.animator.getEffects().removeLayer(col, row, 8, animate);
			this.state.removeFlags(col, row, 8, null);
			notifyAnimation(col, row, 2, delay);
			notifyEvent(10);
		}
		if (hasFlag(col, row, 4)) {
			this.animator.getEffects().removeLayer(col, row, 4, animate);
			this.state.removeFlags(col, row, 4, null);
			this.state.addFlags(col, row, 2);
			notifyEvent(23);
			if (this.listener != null) {
				this.listener.onTileEvent(1, col, row, delay);
			}
		} else if (hasFlag(col, row, 2)) {
			this.animator.getEffects().removeLayer(col, row, 2, animate);
			this.state.removeFlags(col, row, 2, null);
			notifyEvent(12);
			if (this.listener != null) {
				this.listener.onTileEvent(0, col, row, delay);
			}
		} else if (hasFlag(col, row, 32) && type == 1 && check) {
			this.animator.getEffects().removeLayer(col, row, 32, animate);
			this.state.removeFlags(col, row, 32, null);
			notifyEvent(12);
			if (this.listener != null) {
				this.listener.onTileEvent(2, col, row, delay);
			}
		} else if (hasFlag(col, row, 64) && type == 2 && check) {
			this.animator.getEffects().removeLayer(col, row, 64, animate);
			this.state.removeFlags(col, row, 64, null);
			notifyEvent(12);
			if (this.listener != null) {
				this.listener.onTileEvent(3, col, row, delay);
			}
		} else if (hasFlag(col, row, 67108864) && type == 3
				&& check) {
			this.animator.getEffects().removeLayer(col, row, 67108864, animate);
			this.state.removeFlags(col, row, 67108864, null);
			notifyEvent(12);
			if (this.listener != null) {
				this.listener.onTileEvent(4, col, row, delay);
			}
		}
		// Roaming overlays caught by the hit are removed and their slots freed.
		if (hasFlag(col, row, 8192)) {
			this.animator.getEffects().removeLayer(col, row, 8192, animate);
			this.state.removeFlags(col, row, 8192, null);
			clearBlockedSlot(col, row);
			notifyAnimation(col, row, 2048, delay);
			notifyEvent(5);
			if (this.listener != null) {
				this.listener.onTileEvent(8, col, row, delay);
			}
		}
		if (hasFlag(col, row, 16777216)) {
			this.animator.getEffects().removeLayer(col, row, 16777216, animate);
			this.state.removeFlags(col, row, 16777216, null);
			clearBlockedSlot(col, row);
			notifyAnimation(col, row, 2048, delay);
			notifyEvent(5);
			if (this.listener != null) {
				this.listener.onTileEvent(11, col, row, delay);
			}
		}
		if (hasFlag(col, row, 536870912)) {
			this.animator.getEffects().removeLayer(col, row, 536870912, animate);
			this.state.removeFlags(col, row, 536870912, null);
			clearBlockedSlot(col, row);
			this.animator.onBonusCollected();
			notifyEvent(16);
			if (this.listener != null) {
				this.listener.onFlagCollected(536870912, col, row);
			}
		}
		if (hasFlag(col, row, 8388608) || hasFlag(col, row, 4194304)) {
			this.animator.getEffects().removeLayer(col, row, 4194304, animate);
			this.state.removeFlags(col, row, 8388608, null);
			this.state.removeFlags(col, row, 4194304, null);
			clearBlockedSlot(col, row);
			notifyAnimation(col, row, 2048, delay);
			notifyEvent(5);
			if (this.listener != null) {
				this.listener.onTileEvent(12, col, row, delay);
			}
		}
		// With hitCover, this cell's cover loses one layer.
		if (hitCover && (hasFlag(col, row, 16) || hasFlag(col, row, 1048576)
				|| hasFlag(col, row, 33554432)
				|| hasFlag(col, row, 134217728))) {
			peelCover(col, row, animate, delay);
		}
		// With splash, the covers of the four neighbours are hit. When force is also set and this
		// cell is covered, only this cell is hit.
		if (splash) {
			if (force && (hasFlag(col, row, 16) || hasFlag(col, row, 1048576)
					|| hasFlag(col, row, 33554432)
					|| hasFlag(col, row, 134217728))) {
				peelCover(col, row, animate, delay);
			} else {
				if (hasFlag(col + 1, row, 16) || hasFlag(col + 1, row, 1048576)
						|| hasFlag(col + 1, row, 33554432)
						|| hasFlag(col + 1, row, 134217728)) {
					peelCover(col + 1, row, animate, delay);
				}
				if (hasFlag(col - 1, row, 16) || hasFlag(col - 1, row, 1048576)
						|| hasFlag(col - 1, row, 33554432)
						|| hasFlag(col - 1, row, 134217728)) {
					peelCover(col - 1, row, animate, delay);
				}
				if (hasFlag(col, row + 1, 16) || hasFlag(col, row + 1, 1048576)
						|| hasFlag(col, row + 1, 33554432)
						|| hasFlag(col, row + 1, 134217728)) {
					peelCover(col, row + 1, animate, delay);
				}
				if (hasFlag(col, row - 1, 16) || hasFlag(col, row - 1, 1048576)
						|| hasFlag(col, row - 1, 33554432)
						|| hasFlag(col, row - 1, 134217728)) {
					peelCover(col, row - 1, animate, delay);
				}
			}
		}
		// Marked in cleared so applyMoves can add flag 33554432 here afterwards.
		if (hasFlag(col, row, 128)) {
			this.animator.getEffects().removeLayer(col, row, 128, animate);
			this.state.removeFlags(col, row, 128, null);
			this.cleared[col][row] = true;
			clearBlockedSlot(col, row);
			notifyEvent(16);
		}
	}

	@Override
	public int getFrogs(int col, int row) {
		if (isPlayable(col, row)) {
			// Read from the initial level, not the live one.
			return this.initialState.linkFlags[col][row];
		}
		return 0;
	}

	public int getEffectCount() {
		return this.cascadeCount;
	}

	/** Adds a flag to a cell unless it already has it. */
	public void markTile(int col, int row, int flag) {
		// Skips the add when the flag is already set.
		if (!hasFlag(col, row, flag)) {
			this.state.addFlags(col, row, flag);
		}
	}

	@Override
	public HexLevel getState() {
		return this.state;
	}

	@Override
	public EffectSlot[] getEffectSlots() {
		return this.effectSlots;
	}

	/** Highest playable column index right of the given column in a row. */
	public int farthestColRight(int col, int row) {
		// Returns col itself when no later first index is playable; col 1 with 4 and 5 playable
		// returns 5.
		int k = col + 1;
		int best = col;
		while (k < getRows()) {
			if (this.state.isPlayable(k, row)) {
				best = k;
			}
			k++;
		}
		return best;
	}

	@Override
	public Cell[][] getCells() {
		return this.cells;
	}

	public MatchList findGroupsInColumn(int col, int row) {
		return collectGroups(col, row, -1, -1, true);
	}

	@Override
	public int getCols() {
		return this.cols;
	}

	/** Tries every adjacent swap and returns the ones that produce groups, sorted. */
	public Array<Tile> collectHints(int mode) {
		// Pairs where either cell is playable but empty are skipped; each remaining pair is
		// swapped, searched and swapped back. The edge reads the shared group list before the next
		// search overwrites it, and more than one hint is sorted.
		this.hintList.clear();
		collectAdjacentPairs();
		for (int k = 0; k < this.edges.length; k++) {
			Coord from = this.edges[k].from;
			if (!isSettled(from.row, from.col)) {
				Coord to = this.edges[k].to;
				if (!isSettled(to.row, to.col)) {
					swapEdge(this.edges[k]);
					MatchList groups = findGroupForEdge(this.edges[k]);
					if (groups.size > 0) {
						this.hintList.add(this.edges[k]);
						Tile edge = this.edges[k];
						edge.update(groups, this, edge, mode);
					}
					swapEdge(this.edges[k]);
				}
			}
		}
		if (this.hintList.size > 1) {
			this.hintList.sort();
		}
		return this.hintList;
	}

	public void onEnd() {
	}

	@Override
	public int[][] getCellFlags() {
		return this.state != null ? this.state.getCellFlags() : null;
	}

	/** Lowest playable row index above the given row in a column. */
	public int farthestRowUp(int col, int row) {
		// Returns row itself when no earlier index is playable.
		int k = row - 1;
		int best = row;
		while (k >= 0) {
			if (this.state.isPlayable(col, k)) {
				best = k;
			}
			k--;
		}
		return best;
	}

	public boolean swapTiles(int fromCol, int fromRow, int toCol, int toRow) {
		if (isPlayable(fromCol, fromRow) && isPlayable(toCol, toRow)) {
			// Swaps the Cell objects themselves, so a tile keeps its object when it moves; returns
			// false without change when either cell is unplayable.
			Cell temp = this.cells[fromCol][fromRow];
			this.cells[fromCol][fromRow] = this.cells[toCol][toRow];
			this.cells[toCol][toRow] = temp;
			return true;
		}
		return false;
	}

	@Override
	public int getNeighborMask(int col, int row) {
		return this.state != null ? this.state.neighborMaskAt(col, row) : 0;
	}

	public boolean hasSpecialTile() {
		// Gates bonus colors in fills and the color 10 triggers.
		return this.state.getHasFreeze()
				|| this.state.getProgress() != null && this.state.getProgress().hasBasket();
	}

	public boolean swapEdge(Tile edge) {
		return swapTiles(edge.from.row, edge.from.col, edge.to.row, edge.to.col);
	}

	@Override
	public boolean isPlayable(int col, int row) {
		return this.state.isPlayable(col, row);
	}

	/**
	 * Moves roaming overlays toward their targets, growing layers where they cannot move.
	 * Returns whether anything changed.
	 */
	public boolean updateBoardState() {
		// Slots are rebuilt from scratch on every pass.
		for (int k = 0; k < this.effectSlots.length; k++) {
			this.effectSlots[k].setActive(false);
			this.effectSlots[k].setPosition(0.0F, 0.0F);
		}
		boolean collectMode = this.initialState != null && this.initialState.getHasGoal();
		boolean changed = false;
		int flashCount = 0;
		int slot = 0;
		for (int col = 0; col < this.rows; col++) {
			for (int row = 0; row < this.cols; row++) {
				// Only playable cells with a roaming overlay flag are handled.
				if (!isPlayable(col, row) || !(hasFlag(col, row, 8192)
						|| hasFlag(col, row, 16777216)
						|| hasFlag(col, row, 536870912)
						|| hasFlag(col, row, 128)
						|| hasFlag(col, row, 8388608)
						|| hasFlag(col, row, 4194304))) {
					continue;
				}
				boolean mover = hasFlag(col, row, 16777216);
				boolean collector = hasFlag(col, row, 536870912);
				boolean walker = hasFlag(col, row, 128);
				boolean growing;
				int growStage;
				// 8388608 means growth stage 2, 4194304 stage 1.
				if (hasFlag(col, row, 8388608)) {
					growStage = 2;
					growing = true;
				} else if (!hasFlag(col, row, 4194304)) {
					growStage = 0;
					growing = false;
				} else {
					growStage = 1;
					growing = true;
				}
				// skip overlays that already moved into this cell during this pass
				boolean visited = false;
				for (int b = 0; b < flashCount; b++) {
					if (this.flashCells[b].row == col
							&& this.flashCells[b].col == row) {
						visited = true;
						break;
					}
				}
				if (visited) {
					continue;
				}
				if (this.moveTargetFinder == null) {
					this.moveTargetFinder = new MoveTargetFinder();
				}
				int prevCol;
				int prevRow;
				int stage;
				// Movers, walkers and growing overlays pass their previous cell so the finder can
				// account for where they came from; growth also passes its stage.
				if (mover || walker) {
					prevCol = this.cellMarks[col][row].row;
					prevRow = this.cellMarks[col][row].col;
					stage = 0;
				} else if (growing) {
					prevCol = this.cellMarks[col][row].row;
					prevRow = this.cellMarks[col][row].col;
					stage = growStage;
				} else {
					prevCol = -1;
					prevRow = -1;
					stage = 0;
				}
				Coord spawned = this.moveTargetFinder.find(this, col, row, prevCol, prevRow, stage);
				int markCol;
				int markRow;
				int markFlag;
				// No target: growth adds a layer in place and empties the cell, a lone 8192
				// overlay marks its cell with 8, and a stuck mover adds layer 2 or steps 2 up to
				// 4.
				if (spawned == null) {
					if (!mover) {
						if (growing) {
							markFlag = spawnSpecial(col, row);
							if (markFlag == 0) {
								markFlag = -1;
								markCol = -1;
								markRow = -1;
							} else {
								this.cells[col][row].setContent(null);
								markCol = col;
								markRow = row;
								changed = true;
							}
						} else if (collector || walker || hasFlag(col, row, 8) || isFlagged(col, row)) {
							markFlag = -1;
							markCol = -1;
							markRow = -1;
						} else {
							markTile(col, row, 8);
							notifyEvent(19);
							markCol = col;
							markRow = row;
							markFlag = 4;
							changed = true;
						}
					} else {
						// In collect mode a cell holding a collectible is not layered.
						boolean holdsCollectible = collectMode
								&& (hasFlag(col, row, 32)
										|| hasFlag(col, row, 64)
										|| hasFlag(col, row, 67108864));
						if (!isFlagged(col, row) && !holdsCollectible) {
							boolean gi = hasFlag(col, row, 2);
							boolean it = hasFlag(col, row, 4);
							if (!it && gi) {
								clearFlag(col, row, 2);
								markTile(col, row, 4);
								notifyEvent(19);
								markCol = col;
								markRow = row;
								markFlag = 1048576;
								changed = true;
							} else if (it || gi) {
								markFlag = -1;
								markCol = -1;
								markRow = -1;
							} else {
								markTile(col, row, 2);
								notifyEvent(19);
								markCol = col;
								markRow = row;
								markFlag = 262144;
								changed = true;
							}
						} else {
							markFlag = -1;
							markCol = -1;
							markRow = -1;
						}
					}
					this.effectSlots[slot].setCell(col, row);
				} else {
					// With a target, the overlay flag moves there; growth adds a layer on the
					// target and empties it, and an 8192 overlay leaves flag 8 behind on its
					// origin through moveTile.
					notifyEvent(4);
					int targetCol = spawned.row;
					int targetRow = spawned.col;
					if (mover) {
						boolean holdsCollectible = collectMode
								&& (hasFlag(col, row, 32)
										|| hasFlag(col, row, 64)
										|| hasFlag(col, row, 67108864));
						if (!isFlagged(col, row) && !holdsCollectible) {
							boolean gi = hasFlag(col, row, 2);
							boolean it = hasFlag(col, row, 4);
							if (!it && gi) {
								markTile(col, row, 4);
								notifyEvent(19);
								markCol = col;
								markRow = row;
								markFlag = 1048576;
							} else if (!it && !gi) {
								markTile(col, row, 2);
								notifyEvent(19);
								markCol = col;
								markRow = row;
								markFlag = 262144;
							} else {
								markCol = -1;
								markRow = -1;
								markFlag = -1;
							}
						} else {
							markCol = -1;
							markFlag = -1;
							markRow = -1;
						}
					} else if (growing) {
						markFlag = spawnSpecial(targetCol, targetRow);
						if (markFlag != 0) {
							this.cells[targetCol][targetRow].setContent(null);
							markRow = targetRow;
							markCol = targetCol;
						} else {
							markCol = -1;
							markRow = -1;
							markFlag = -1;
						}
					} else if (!collector && !walker && !hasFlag(col, row, 8) && !isFlagged(col, row)) {
						notifyEvent(19);
						markCol = col;
						markRow = row;
						markFlag = 4;
					} else {
						markCol = -1;
						markFlag = -1;
						markRow = -1;
					}
					if (mover) {
						moveTile(col, row, targetCol, targetRow, 16777216, -1);
					} else if (collector) {
						moveTile(col, row, targetCol, targetRow, 536870912, -1);
					} else if (!walker) {
						int flag;
						int extraFlag;
						if (growing) {
							flag = growStage == 2 ? 8388608 : 4194304;
							extraFlag = -1;
						} else {
							flag = 8192;
							extraFlag = markCol >= 0 && markRow >= 0 ? 8 : -1;
						}
						moveTile(col, row, targetCol, targetRow, flag, extraFlag);
					} else {
						moveTile(col, row, targetCol, targetRow, 128, -1);
					}
					// Targets are recorded so the scan does not move the same overlay again when
					// it reaches that cell later in the pass.
					Coord flash = this.flashCells[flashCount];
					flash.row = targetCol;
					flash.col = targetRow;
					flashCount++;
					this.effectSlots[slot].setCell(targetCol, targetRow);
					this.effectSlots[slot].setSource(col, row);
					if (mover || growing || walker) {
						// Records where the overlay came from. The next pass hands it to the
						// target finder as prevCol and prevRow, and the origin mark is reset.
						this.cellMarks[targetCol][targetRow].set(col, row);
						this.cellMarks[col][row].set(-1, -1);
					}
					changed = true;
				}
				// Only a positive markFlag is passed to the view.
				if (this.listener != null && markCol >= 0 && markRow >= 0 && markFlag > 0) {
					notifyAnimation(markCol, markRow, markFlag, 0);
				}
				if (mover) {
					this.effectSlots[slot].setType(16777216);
				} else if (collector) {
					this.effectSlots[slot].setType(536870912);
				} else if (walker) {
					this.effectSlots[slot].setType(128);
				} else if (growing) {
					this.effectSlots[slot].setType(growStage == 2 ? 8388608 : 4194304);
				} else {
					this.effectSlots[slot].setType(8192);
				}
				// One slot per overlay cell, moved or not.
				slot++;
			}
		}
		return changed;
	}

	@Override
	public int getCellCountAt(int col, int row) {
		return this.state.frogsAt(col, row);
	}

	/** Fires every color 10 tile on the board; returns whether any was found. */
	public boolean triggerBonuses(BaseScreen screen, BonusListener listener) {
		// Only on levels with special tiles; resetSelection runs once, before the first color 10
		// tile fires, and the result is false when none is found.
		if (this.state != null && hasSpecialTile()) {
			boolean repeat = GameSettings.getInstance().isNewGems();
			boolean triggered = false;
			for (int x = 0; x < this.rows; x++) {
				for (int y = 0; y < this.cols; y++) {
					if (isPlayable(x, y) && this.cells[x][y].getType() == 10) {
						if (!triggered) {
							resetSelection(true, null);
						}
						processTile(this.cells[x][y], x, y, 0, 0, false, true, 0, false, 0, -1, -1, false, false, true, repeat, false);
						if (listener != null) {
							listener.onBonusTriggered(x, y, 10);
						}
						triggered = true;
					}
				}
			}
			return triggered;
		}
		return false;
	}

	@Override
	public void load(DataInputStream in) throws IOException {
		// Mirrors save; cells are emptied first.
		clearTiles();
		in.readInt();
		this.cols = in.readInt();
		this.rows = in.readInt();
		this.colorCount = in.readInt();
		for (int row = 0; row < this.rows; row++) {
			for (int col = 0; col < this.cols; col++) {
				this.cells[row][col].load(in);
			}
		}
		this.initialState.load(in);
		this.state.load(in);
		// Derived level data is recalculated after reading.
		this.initialState.recalculate();
		this.state.recalculate();
		// Ties the stats to the loaded level before their counters are read back.
		refreshState();
		this.animator.load(in);
		this.cascadeCount = in.readInt();
		this.bonusCount = in.readInt();
		ballCounter = in.readInt();
		int numSkip = in.readInt();
		// The saved draw count is replayed by initialise, so a seeded sequence continues where
		// save left it.
		this.pendingShuffles = numSkip;
		initialise(true);
	}

	/** Assigns an effect slot to every cell carrying a roaming overlay. */
	public void rebuildEffectSlots() {
		// When a cell has several overlay flags, only the first in the order 8192, 16777216, 128,
		// 536870912, 4194304, 8388608 gets a slot.
		int index;
		for (index = 0; index < effectSlots.length; index++) {
			effectSlots[index].setActive(false);
		}
		index = 0;
		for (int c = 0; c < this.rows; c++) {
			for (int r = 0; r < this.cols; r++) {
				if (!isPlayable(c, r)) {
					continue;
				}
				if (hasFlag(c, r, 8192)) {
					effectSlots[index].setCell(c, r);
					effectSlots[index].setType(8192);
					index++;
				} else if (hasFlag(c, r, 16777216)) {
					effectSlots[index].setCell(c, r);
					effectSlots[index].setType(16777216);
					index++;
				} else if (hasFlag(c, r, 128)) {
					effectSlots[index].setCell(c, r);
					effectSlots[index].setType(128);
					index++;
				} else if (hasFlag(c, r, 536870912)) {
					effectSlots[index].setCell(c, r);
					effectSlots[index].setType(536870912);
					index++;
				} else if (hasFlag(c, r, 4194304)) {
					effectSlots[index].setCell(c, r);
					effectSlots[index].setType(4194304);
					index++;
				} else if (hasFlag(c, r, 8388608)) {
					effectSlots[index].setCell(c, r);
					effectSlots[index].setType(8388608);
					index++;
				}
			}
		}
	}

	@Override
	public boolean canHoldTile(int col, int row) {
		// Also rules out cells with flag 8 or 2097152.
		return this.state.isPlayable(col, row) && !this.state.hasFlags(col, row, 8)
				&& !isLocked(col, row) && !isBlocked(col, row)
				&& !this.state.hasFlags(col, row, 2097152);
	}

	public boolean hasGoals() {
		return this.state.hasGoals();
	}

	@Override
	public int getRows() {
		return this.rows;
	}

	public boolean isFull() {
		return !this.state.isEmpty();
	}

	@Override
	public Cell getCell(int col, int row) {
		// Only the level's bounds are checked; outside them the result is null.
		if (this.cells != null && col >= 0 && col < this.rows && row >= 0
				&& row < this.cols) {
			return this.cells[col][row];
		}
		return null;
	}

	public boolean applyScores(int[] directionCounts) {
		return this.state.countPieces(directionCounts);
	}

	@Override
	public void onFrogHit(int col, int row, boolean removed, int delay) {
		// A removed frog reports flag 2097152, a hit one 4194304, both as color 7 kind 0 at the
		// frog's cell.
		if (removed) {
			notifyEvent(25);
			notifyMove(7, 0, col, row, delay, 2097152, col, row, false);
			if (this.listener != null) {
				// A removed frog also reports the cell below and the cell below-right.
				this.listener.onTileEvent(10, col, row + 1, delay);
				this.listener.onTileEvent(10, col + 1, row + 1, delay);
			}
		} else {
			notifyEvent(24);
			notifyMove(7, 0, col, row, delay, 4194304, col, row, false);
		}
	}

	@Override
	public boolean isAvailable(int col, int row, boolean cell) {
		// With cell set, the cell must also hold a tile.
		if (cell) {
			return this.state.isFreeCell(col, row) && !this.cells[col][row].isEmpty();
		}
		return this.state.isFreeCell(col, row);
	}

	@Override
	public boolean hasFlag(int col, int row, int flag) {
		return this.state.hasFlags(col, row, flag);
	}

	@Override
	public void onSheepHit(int col, int row, boolean removed, int delay) {
		notifyEvent(26);
		// Reports flag 134217728 for a removed sheep, 67108864 for a hit one.
		notifyMove(7, 0, col, row, delay, removed ? 134217728 : 67108864, col, row, false);
	}

	@Override
	public int getSheepCount(int col, int row) {
		return this.state.sheepCountAt(col, row);
	}

	/** Moves an overlay flag to another cell, optionally leaving a flag behind. */
	public void moveTile(int fromCol, int fromRow, int toCol, int toRow, int flag, int clearFlag) {
		// clearFlag is left on the origin when positive, and -1 leaves nothing; moving 8192 with 8
		// leaves flag 8 behind.
		this.state.removeFlags(fromCol, fromRow, flag, null);
		if (clearFlag > 0) {
			this.state.addFlags(fromCol, fromRow, clearFlag);
		}
		this.state.addFlags(toCol, toRow, flag);
	}

	@Override
	public int[][] getSpanLengths() {
		return this.state != null ? this.state.getSpanLengths() : null;
	}

	public void clearTiles() {
		resetCells();
	}

	@Override
	public boolean isOpen(int col, int row) {
		return isPlayable(col, row) && !this.cells[col][row].isEmpty();
	}

	@Override
	public boolean isCovered(int col, int row) {
		return this.state.isFrozen(col, row);
	}

	public void clearFlags() {
		// Resets fall and spawn marks and snaps each tile to its own cell.
		for (int r = 0; r < this.rows; r++) {
			for (int c = 0; c < this.cols; c++) {
				if (isPlayable(r, c)) {
					this.cells[r][c].setFalling(false);
					this.cells[r][c].setSpawned(false);
					this.cells[r][c].setPosition(r, c);
				}
			}
		}
	}

	/** Whether a column spawns at the top row, so the view draws spawn markers above the board. */
	public boolean hasHeader() {
		for (int col = 0; col < this.rows; col++) {
			if (isEdge(col, 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pays out leftover moves at the end of a won level: turns one random plain tile per bonus
	 * step, at most one per move left, into a line special, which the level end then fires.
	 */
	public void convertMoves() {
		// Example: bonus step 0 and 5 moves left convert 1 tile, step 3 and 2 moves left convert
		// 2, and no moves left converts none.
		int count = Math.min(Math.max(1, this.animator.getBonusStep()), this.animator.getMovesLeft());
		for (int n = 0; n < count; n++) {
			int plain = 0;
			for (int col = 0; col < this.rows; col++) {
				for (int row = 0; row < this.cols; row++) {
					if (isPlayable(col, row) && this.cells[col][row].isPlain()) {
						plain++;
					}
				}
			}
			if (plain == 0) {
				return;
			}
			// Takes the pick-th plain cell in scan order; the decrement keeps running, so only
			// that cell matches. Plain cells are recounted each round.
			int pick = randomInRange(0, plain - 1);
			for (int col = 0; col < this.rows; col++) {
				for (int row = 0; row < this.cols; row++) {
					if (isPlayable(col, row) && this.cells[col][row].isPlain() && pick-- == 0) {
						Cell cell = this.cells[col][row];
						int kind = randomInRange(1, 2);
						cell.setSpecial(kind, cell.getType());
						cell.setId(nextId());
						cell.playSpawn(true, kind);
						notifyEvent(16);
					}
				}
			}
		}
	}

	public void updateCounters() {
		// Both values are captured on a call that finds bonusCount 0; once the total is nonzero,
		// later calls leave them.
		if (this.bonusCount == 0) {
			this.cascadeCount = getStats().getEffects().getWaveCount();
		}
		if (this.bonusCount == 0) {
			this.bonusCount = getStats().getTotal();
		}
	}
}
