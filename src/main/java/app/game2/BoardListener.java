/*
 * Callbacks the board logic uses to tell the screen what happened; the interface itself holds no
 * state.
 */
package app.game2;

/**
 * Board and CollectionProgress events for the screen: sound-like event codes, effects at a cell
 * (with an animation delay in steps), and collected overlay flags.
 */
public interface BoardListener {
    void onEvent(int event);

    void onTileEvent(int type, int col, int row, int delay);

    void onFlagCollected(int flag, int col, int row);
}
