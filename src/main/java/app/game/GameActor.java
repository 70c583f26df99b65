/*
 * Recycles board drawables through two lists. pool holds reset drawables ready for obtain; live
 * holds freed drawables that are still drawn. Each frame, render draws the visible live ones after
 * applyTo prepares them, and update sends those no longer visible back to the pool through reset.
 * freeAll does this for every live drawable at once. Subclasses supply create, reset and applyTo.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import asset.AssetLoader;

/**
 * A pool of board drawables. obtain takes one from the pool (or creates one); free hands it back,
 * but it stays on the board and is drawn until it is no longer visible, as when its transition
 * ends. update then resets it and returns it to the pool.
 */
public abstract class GameActor implements Disposable {
    private final Array<Drawable> pool = new Array<Drawable>();
    private final Array<Drawable> live = new Array<Drawable>();

    public abstract Drawable create();

    public abstract void reset(Drawable drawable);

    /**
     * Prepares a drawable just before it is drawn.
     */
    public abstract void applyTo(Drawable drawable);

    public Drawable obtain() {
        // pop takes the last pooled drawable; create runs only when the pool is empty.
        return pool.size > 0 ? pool.pop() : create();
    }

    public void free(Drawable drawable) {
        // The drawable is not pooled yet: it keeps being drawn until update finds it invisible.
        live.add(drawable);
    }

    /**
     * Returns every drawable on the board to the pool at once.
     */
    public void freeAll() {
        for (Drawable drawable : live) {
            reset(drawable);
            pool.add(drawable);
        }
        live.clear();
    }

    public void render(AssetLoader assetLoader, SpriteBatch batch, float deltaTime, int layer) {
        for (Drawable drawable : live) {
            if (drawable.isVisible()) {
                applyTo(drawable);
                drawable.draw(assetLoader, batch, deltaTime, layer);
            }
        }
    }

    public void update() {
        // Walks backward so that removeIndex does not shift the drawables still to be checked.
        for (int i = live.size - 1; i >= 0; i--) {
            Drawable drawable = live.get(i);
            if (!drawable.isVisible()) {
                live.removeIndex(i);
                reset(drawable);
                pool.add(drawable);
            }
        }
    }

    @Override
    public void dispose() {
        // Only drops the references; the drawables are neither reset nor disposed here.
        live.clear();
        pool.clear();
    }
}
