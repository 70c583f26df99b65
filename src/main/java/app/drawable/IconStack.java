/*
 * Draws each layer into the same box in insertion order, so later layers paint over earlier ones.
 * The natural size takes the widest and the tallest layer, which may be two different layers.
 */
package app.drawable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

/**
 * Layers drawn over each other in the order added, all in the same box. The size is the largest
 * layer's.
 */
public class IconStack extends DrawableBase {
    private final Array<Drawable> layers = new Array<Drawable>();

    public void add(Drawable drawable) {
        layers.add(drawable);
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        for (Drawable layer : layers) {
            layer.draw(batch, x, y, width, height);
        }
    }

    @Override
    public float getWidth() {
        // An empty stack reports 0 by 0 and draws nothing.
        float width = 0;
        for (Drawable layer : layers) {
            width = Math.max(width, layer.getWidth());
        }
        return width;
    }

    @Override
    public float getHeight() {
        float height = 0;
        for (Drawable layer : layers) {
            height = Math.max(height, layer.getHeight());
        }
        return height;
    }
}
