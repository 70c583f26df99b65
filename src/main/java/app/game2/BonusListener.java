/*
 * One callback per fired bonus tile, giving its cell and its colour.
 */
package app.game2;

/**
 * Told by Board.triggerBonuses for every bonus tile it fires.
 */
public interface BonusListener {
    void onBonusTriggered(int col, int row, int color);
}
