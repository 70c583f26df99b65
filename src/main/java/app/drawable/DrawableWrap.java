/*
 * Adapts any drawable to DrawableBase by forwarding draw and both sizes to it, so it takes the
 * base's minimum-width rule. The second constructor looks up atlas region regionIndex and wraps it
 * in a ResourceSource.
 */
package app.drawable;

import asset.AssetLoader;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Lets any drawable (or one atlas region) serve as a widget background.
 */
public class DrawableWrap extends DrawableBase {
    private final Drawable content;

    public DrawableWrap(Drawable content) {
        this.content = content;
    }

    public DrawableWrap(AssetLoader assets, int regionIndex) {
        // The region is looked up once, here; later atlas changes do not reach this wrapper.
        this(new ResourceSource(assets.getAtlasRegion(regionIndex)));
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        content.draw(batch, x, y, width, height);
    }

    @Override
    public float getWidth() {
        return content.getWidth();
    }

    @Override
    public float getHeight() {
        return content.getHeight();
    }
}
