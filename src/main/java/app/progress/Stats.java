package app.progress;

import app.game.state.LevelCallback;

import java.util.HashMap;

/**
 * Statistics over the level records: GameProgress.visitLevels hands it the records by level id.
 */
public class Stats implements LevelCallback {
    private int levelCount;

    public void visit(HashMap levels) {
        this.levelCount = levels.size();
    }
}
