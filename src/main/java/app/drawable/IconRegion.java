/*
 * Gives either one atlas region or an IconStack the pressed shrink of AnimatedDrawable.
 * drawContent and both size getters forward to that content.
 */
package app.drawable;

import asset.AssetLoader;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A tappable icon: one atlas region, or a stack of drawables.
 */
public class IconRegion extends AnimatedDrawable {
    private final Drawable content;

    public IconRegion(AssetLoader assets, int regionIndex) {
        // The region is wrapped in a ResourceSource so that both constructors end up holding a
        // Drawable.
        this.content = new ResourceSource(assets.getAtlasRegion(regionIndex));
    }

    public IconRegion(IconStack stack) {
        this.content = stack;
    }

    @Override
    protected void drawContent(SpriteBatch batch, float x, float y, float width, float height) {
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
