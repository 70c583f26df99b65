/*
 * Draws only part of its fill drawable to show progress, while reporting the fill's full size as
 * its natural size.
 */
package app.drawable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A progress fill: draws its drawable over fraction (0 to 1) of the box, from the left, or when
 * vertical from the bottom (the larger y) upward.
 */
public class GaugeDrawable extends DrawableBase {
    private final Drawable fill;
    private float fraction;
    private boolean vertical;

    public GaugeDrawable(Drawable fill) {
        this.fill = fill;
    }

    /**
     * The value is used as given, with no clamping.
     */
    public void setFraction(float fraction) {
        this.fraction = fraction;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        if (vertical) {
            // The drawn part keeps the edge at y + height and grows toward y: fraction 0.25 of a
            // 100-high box at y 0 draws from y 75 with height 25.
            fill.draw(batch, x, y + (1 - fraction) * height, width, fraction * height);
        } else {
            // Horizontal: fraction 0.5 of a 200-wide box draws 100 wide from x.
            fill.draw(batch, x, y, fraction * width, height);
        }
    }

    @Override
    public float getWidth() {
        return fill.getWidth();
    }

    @Override
    public float getHeight() {
        return fill.getHeight();
    }
}
