/*
 * Callback interface through which each frog hit is reported.
 */
package app.game2;

/**
 * Told by HexLevel.applyFrogHits when a frog at (col, row) is hit; removed is true when it is gone.
 */
public interface FrogListener {
    void onFrogHit(int col, int row, boolean removed, int delay);
}
