/*
 * Contract shared by every drawable: draw into any given box, report a natural size, and report
 * the narrowest width that keeps its edges intact.
 */
package app.drawable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Something a widget draws into a box: a background or its content. The size is the natural
 * size, which widgets take as their base size.
 */
public interface Drawable {
    void draw(SpriteBatch batch, float x, float y, float width, float height);

    float getWidth();

    float getHeight();

    /**
     * The smallest width it can be drawn at without squashing its edges.
     */
    float getMinWidth();
}
