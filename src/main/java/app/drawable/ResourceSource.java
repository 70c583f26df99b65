/*
 * Stretches one texture region over whatever box it is given, and reports the region's pixel size
 * as its natural size.
 */
package app.drawable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * One texture region stretched over the box.
 */
public class ResourceSource extends DrawableBase {
    private final TextureRegion region;

    public ResourceSource(TextureRegion region) {
        this.region = region;
    }

    /**
     * The int is ignored.
     */
    public ResourceSource(TextureRegion region, int unused) {
        this(region);
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        // Scales the region to fill the box exactly, with no regard for its aspect ratio.
        batch.draw(region, x, y, width, height);
    }

    @Override
    public float getWidth() {
        return region.getRegionWidth();
    }

    @Override
    public float getHeight() {
        return region.getRegionHeight();
    }
}
