/*
 * Gives every drawable a minimum width equal to its natural width unless a subclass overrides
 * getMinWidth.
 */
package app.drawable;

/**
 * Base of the drawables a widget accepts as its background.
 */
public abstract class DrawableBase implements Drawable {
    @Override
    public float getMinWidth() {
        return getWidth();
    }
}
