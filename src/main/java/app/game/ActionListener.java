package app.game;

import app.game.state.LevelProgress;
import app.game2.Board;

/**
 * Receives game results and level selections; reached through Platform.getActionListener.
 */
public interface ActionListener {
    void onAction(boolean won, boolean isGamePaused, String action, int score, int cheerIndex, int timer, Board board, int limit);

    void onSelect(String action, int level, LevelProgress item);
}
