/*
 * Wraps a nine-patch, whose corner pieces keep their size while the middle stretches. setRegion
 * swaps the pixels but keeps the splits, and the vertical flag turns each draw by 90 degrees.
 */
package app.drawable;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A nine-patch stretched over the box. A vertical one is drawn turned by 90 degrees, so a
 * horizontal bar serves as an upright gauge.
 */
public class IconSource extends DrawableBase {
    private NinePatch patch;
    private boolean vertical;

    public IconSource(NinePatch patch) {
        this.patch = patch;
    }

    /**
     * Keeps the split sizes and takes the pixels from region.
     */
    public void setRegion(TextureRegion region) {
        // The split sizes are cast to int because this NinePatch constructor takes int splits.
        patch = new NinePatch(region, (int) patch.getLeftWidth(), (int) patch.getRightWidth(), (int) patch.getTopHeight(), (int) patch.getBottomHeight());
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        if (vertical) {
            // Draws a patch height wide and width tall, turned 90 degrees counter-clockwise about
            // its corner at (x + width, y), so the turned patch fills exactly the box from x to x
            // + width and from y to y + height.
            patch.draw(batch, x + width, y, 0, 0, height, width, 1, 1, 90);
        } else {
            patch.draw(batch, x, y, width, height);
        }
    }

    @Override
    public float getWidth() {
        return patch.getTotalWidth();
    }

    @Override
    public float getHeight() {
        return patch.getTotalHeight();
    }

    @Override
    public float getMinWidth() {
        // Only the two fixed side pieces count; any narrower width would squash them.
        return patch.getLeftWidth() + patch.getRightWidth();
    }
}
