/*
 * Process-wide tuning; speed starts at 1.0, the normal animation rate.
 */
package app.game;

/**
 * Global tuning values. speed is the animation speed factor the pause menu's speed button sets.
 */
public abstract class Tuning {
    public static float speed = 1.0f;
}
