/*
 * Switches between two drawables using the pressed flag. draw uses the down drawable only while
 * selected and when one is set, otherwise the up drawable, and draws nothing when that is null as
 * well.
 */
package app.drawable;

import app.ui.Selectable;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A background with an up look and an optional down look shown while pressed. The size is the up
 * drawable's.
 */
public class DrawablePair extends DrawableBase implements Selectable {
    private Drawable upDrawable;
    private Drawable downDrawable;
    private boolean selected;

    public void setUpDrawable(Drawable upDrawable) {
        this.upDrawable = upDrawable;
    }

    public void setDownDrawable(Drawable downDrawable) {
        this.downDrawable = downDrawable;
    }

    public Drawable getDrawable() {
        return upDrawable;
    }

    @Override
    public void setSelected(boolean value) {
        selected = value;
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        // Without a down drawable, pressing changes nothing that is visible.
        Drawable current = selected && downDrawable != null ? downDrawable : upDrawable;
        if (current != null) {
            current.draw(batch, x, y, width, height);
        }
    }

    @Override
    public float getWidth() {
        // With no up drawable the size is 0 by 0, even when a down drawable is set.
        return upDrawable != null ? upDrawable.getWidth() : 0;
    }

    @Override
    public float getHeight() {
        return upDrawable != null ? upDrawable.getHeight() : 0;
    }
}
