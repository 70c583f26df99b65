/*
 * Implements LevelCallback, and its visit receives the records map and leaves it untouched.
 */
package app.progress;

import app.game.state.LevelCallback;

import java.util.HashMap;

/**
 * Statistics over the level records: GameProgress.visitLevels hands it the records by level id.
 */
public class Stats implements LevelCallback {
    public void visit(HashMap levels) {
    }
}
