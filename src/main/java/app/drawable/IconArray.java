/*
 * Looks up its atlas regions once, at construction, then draws the region at the current frame and
 * reports that region's pixel size. Changing the frame can therefore change the natural size.
 */
package app.drawable;

import asset.AssetLoader;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Several atlas regions of which the one at the current frame is drawn.
 */
public class IconArray extends DrawableBase {
    private final TextureRegion[] regions;
    private int frame;

    public IconArray(AssetLoader assets, int[] regionIds) {
        regions = new TextureRegion[regionIds.length];
        for (int i = 0; i < regionIds.length; i++) {
            regions[i] = assets.getAtlasRegion(regionIds[i]);
        }
    }

    public int getFrame() {
        return frame;
    }

    /**
     * frame must lie between 0 and the number of ids minus one, because draw and both size getters
     * index the array with it directly; it starts at 0.
     */
    public void setFrame(int frame) {
        this.frame = frame;
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        batch.draw(regions[frame], x, y, width, height);
    }

    @Override
    public float getWidth() {
        return regions[frame].getRegionWidth();
    }

    @Override
    public float getHeight() {
        return regions[frame].getRegionHeight();
    }
}
