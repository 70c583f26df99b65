/*
 * Shrinks what a drawable draws while its widget is pressed. setSelected stores the pressed flag,
 * and each draw uses it to pass subclasses either the full box or a box scaled by PRESSED_SCALE
 * and centred in the original one.
 */
package app.drawable;

import app.ui.Selectable;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A tappable drawable: while its widget is pressed it is drawn shrunk to PRESSED_SCALE about the
 * centre of the box.
 */
public abstract class AnimatedDrawable extends DrawableBase implements Selectable {
    private static final float PRESSED_SCALE = 0.9f;
    private boolean selected;

    @Override
    public void setSelected(boolean value) {
        selected = value;
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        if (selected) {
            float w = width * PRESSED_SCALE;
            float h = height * PRESSED_SCALE;
            // Example: a 100 by 50 box at (0, 0) gives w 90 and h 45, drawn from (5, 2.5), so the
            // margin is split evenly on each side.
            drawContent(batch, x + (width - w) / 2, y + (height - h) / 2, w, h);
        } else {
            drawContent(batch, x, y, width, height);
        }
    }

    protected abstract void drawContent(SpriteBatch batch, float x, float y, float width, float height);
}
