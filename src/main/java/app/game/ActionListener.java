/*
 * Callback for level outcomes (lost or won, moves, scores, board) and for level selection events,
 * which carry the level's saved progress.
 */
package app.game;

import app.game.state.LevelProgress;
import app.game2.Board;

public interface ActionListener {
    void onAction(boolean isLost, boolean isWon, String levelName, int moves, int score, int finalScore, Board board, int levelId);

    void onSelect(String levelName, int event, LevelProgress record);
}
