/*
 * Plain mutable holder of drawable state, which tween accessors read and write through its getters
 * and setters. A dirty flag decides whether board layers draw it. onStart is the hook that
 * subclasses override to react when a delayed effect begins.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;

/**
 * What the tween engine moves (ActorAccessor): position, size, scale, rotation, colour, origin
 * and frame. Widgets and board sprites extend it. A dirty target has finished its transition and
 * is no longer drawn by the board layers.
 */
public class Target {
    private float x;
    private float y;
    private float width;
    private float height;
    /**
     * Scale starts at 1 so a new target draws at its natural size.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float rotation;
    private float originX;
    private float originY;
    private int frame;
    /**
     * Starts false, so a new target is visible; only setDirty(false) makes a dirty one visible
     * again.
     */
    private boolean dirty;
    /**
     * Starts opaque white and is never replaced, so references taken from getColor stay valid.
     */
    private final Color color = new Color(Color.WHITE);

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Sets the position only; width, height and origin are left as they were.
     */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setScale(float scale) {
        // Uniform scale, for effects that grow both axes together.
        setScale(scale, scale);
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * The target's own Color, which tweens change in place; setColor copies the given colour into
     * it, so the caller's Color object is never shared.
     */
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color.set(color);
    }

    public float getOriginX() {
        return originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Clean targets are drawn; Transitions marks a target dirty when its transition completes.
     */
    public boolean isVisible() {
        return !dirty;
    }

    /**
     * Called by Transitions when a transition on this target begins, after its delay.
     */
    protected void onStart() {
    }
}
