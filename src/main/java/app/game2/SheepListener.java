/*
 * Callback for sheep pile hits, called once for each shrinking pile.
 */
package app.game2;

/**
 * Told by HexLevel.clearSheep when a sheep pile at (col, row) shrinks; removed is true when it is
 * gone.
 */
public interface SheepListener {
    void onSheepHit(int col, int row, boolean removed, int delay);
}
