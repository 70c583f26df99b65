/*
 * Single callback that receives the whole raw map of level records at once.
 */
package app.game.state;

import java.util.HashMap;

/**
 * Handed the level records by GameProgress.visitLevels: level id to LevelProgress.
 */
public interface LevelCallback {
    void visit(HashMap levels);
}
