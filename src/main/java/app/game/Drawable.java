/*
 * Something that draws itself on a given layer using the asset loader, sprite batch and frame
 * time, and that reports whether it is visible.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import asset.AssetLoader;

public interface Drawable {
    boolean isVisible();

    void draw(AssetLoader assetLoader, SpriteBatch spriteBatch, float deltaTime, int layer);
}
