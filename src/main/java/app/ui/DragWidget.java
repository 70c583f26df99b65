/*
 * Implements a touch-driven UI box that can be placed, hit-tested, dragged, clicked and drawn with
 * a SpriteBatch. Its width and height are the base size plus four margins, rebuilt by updateBounds
 * whenever a margin changes or setBaseSize runs, and never below the minimum size; getLeft and
 * getBottom combine that size with the origin, flag-driven offsets and scale to place the box.
 * Input arrives through handleTouch(x, y, pressed, dragged), which expects a press before moves
 * and a release, and turns these into drag, click or tap callbacks. renderWidget culls, tints and
 * transforms the batch, draws the background, calls the drawContent hook, then restores the batch
 * color and matrix.
 */
package app.ui;

import app.drawable.Drawable;
import app.drawable.DrawableBase;
import app.game.GameContext;
import app.game2.Target;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;

public class DragWidget extends Target implements Disposable {
    /**
     * Counts widgets that renderWidget actually drew, across all instances; nothing here resets
     * it.
     */
    public static int drawCount = 0;
    private DragListener dragListener;
    private ToggleListener toggleListener;
    /**
     * Minimum milliseconds between accepted clicks in fireClick; 0 accepts every click.
     */
    private int clickInterval;
    private int tag;
    /**
     * Bit flags read by both the alignOffset and the originOffset helpers when getLeft and
     * getBottom place the box.
     */
    private int originFlags;
    private int sizeFlags;
    /**
     * Bit flags read only by applyAlignment.
     */
    private int layoutFlags;
    private float originX;
    private float originY;
    private float baseWidth;
    private float baseHeight;
    /**
     * Floors getWidth and getHeight, which can then exceed base plus margins; applyAlignment
     * spends that slack.
     */
    private float minWidth;
    private float minHeight;
    private float marginLeft;
    private float marginTop;
    private float marginRight;
    private float marginBottom;
    /**
     * Shifts only the drawn and culled position, not the touch box used by handleTouch.
     */
    private float offsetX;
    private float offsetY;
    private boolean dead;
    private GameContext context;
    /**
     * Last touch point: set on press, then moved to each drag point once dragging, so drag deltas
     * are incremental.
     */
    private float touchStartX;
    private float touchStartY;
    private boolean dragging;
    /**
     * True only while a press that began inside the box is held; moves are ignored otherwise.
     */
    private boolean pressed;
    private boolean interactive;
    /**
     * Set by a press inside the box and cancelled by any drag, so release clicks only for a still
     * tap.
     */
    protected boolean clickPending;
    /**
     * Set by a press outside the box; release then goes to the tap listener.
     */
    protected boolean dismissed;
    private boolean draggableX;
    private boolean draggableY;
    protected Drawable background;
    private ClickListener clickListener;
    private TapListener tapListener;
    /**
     * Holds the batch's own transform during renderWidget so it can be put back; tmpMatrixB is the
     * rotated and scaled copy.
     */
    private Matrix4 tmpMatrixA = new Matrix4();
    private Matrix4 tmpMatrixB = new Matrix4();
    private Color savedColor = new Color(Color.WHITE);
    protected float pivotX = 0f;
    protected float pivotY = 0f;
    protected boolean active = true;
    /**
     * Time in milliseconds of the last accepted click, compared against clickInterval.
     */
    private long lastClickTime;
    /**
     * When true, touch input and drawing are both skipped.
     */
    public boolean disabled;

    public interface DragListener {
        /**
         * dx and dy are the movement since the previous drag event, 0 on an axis that is not
         * draggable; start is true on the first event past the threshold, end on release.
         */
        void onDrag(float dx, float dy, boolean start, boolean end, DragWidget widget);
    }

    public interface ClickListener {
        void onClick(DragWidget widget);
    }

    public interface ToggleListener {
        void onToggle(DragWidget widget, boolean active);
    }

    public interface TapListener {
        /**
         * Called on release after a press that landed outside the box.
         */
        void onTap(DragWidget widget);
    }

    /**
     * Spends the slack left when getWidth or getHeight exceeds base plus margins. Flag 0x2 centers
     * by giving each side half of width minus base, 0x4 adds all slack to the left margin; 0x10
     * and 0x20 do the same vertically, the latter into the top margin. Example: min width 100,
     * base 60, margins 0, flag 0x2: slack 40, both margins become 20, width stays 100.
     */
    public void applyAlignment() {
        int flags = getLayoutFlags();
        float diffX = getWidth() - (getBaseWidth() + getMarginLeft() + getMarginRight());
        float diffY = getHeight() - (getBaseHeight() + getMarginTop() + getMarginBottom());
        if (diffX > 0f) {
            if ((flags & 0x2) != 0) {
                setMarginLeft((getWidth() - getBaseWidth()) / 2);
                // getWidth is read again after setMarginLeft rebuilt the bounds; while the minimum
                // is still larger it returns the same value.
                setMarginRight((getWidth() - getBaseWidth()) / 2);
            } else if ((flags & 0x4) != 0) {
                setMarginLeft(getMarginLeft() + diffX);
            }
        }
        if (diffY > 0f) {
            if ((flags & 0x10) != 0) {
                setMarginBottom((getHeight() - getBaseHeight()) / 2);
                setMarginTop((getHeight() - getBaseHeight()) / 2);
            } else if ((flags & 0x20) != 0) {
                setMarginTop(getMarginTop() + diffY);
            }
        }
    }

    /**
     * Defaults: origin flags 9 (0x1 and 0x8) and layout flags 18 (0x2 and 0x10), so applyAlignment
     * centers on both axes.
     */
    public DragWidget() {
        setClickInterval(0);
        this.lastClickTime = 0;
        disabled = false;
        setDead(false);
        setOriginFlags(9);
        setSizeFlags(9);
        setLayoutFlags(18);
        resetOffsets();
    }

    public void resetOffsets() {
        setOffsetX(0.0f);
        setOffsetY(0.0f);
    }

    public void setOriginFlags(int originFlags) {
        this.originFlags = originFlags;
    }

    public void setBackground(DrawableBase background) {
        this.background = background;
    }

    public void setClickInterval(int clickInterval) {
        this.clickInterval = clickInterval;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setClickPending(boolean clickPending) {
        this.clickPending = clickPending;
    }

    public void setLayoutFlags(int layoutFlags) {
        this.layoutFlags = layoutFlags;
    }

    public void setBaseHeight(float baseHeight) {
        this.baseHeight = baseHeight;
    }

    public int getOriginFlags() {
        return this.originFlags;
    }

    public void setBaseWidth(float baseWidth) {
        this.baseWidth = baseWidth;
    }

    /**
     * Distance from the box's left edge to its anchor: half the width with flag 2, the full width
     * with flag 4, else 0; getLeft subtracts it so the origin lands on that point.
     */
    public float originOffsetX(int originFlags, float width) {
        float xOffset = 0.0f;
        if ((originFlags & 2) != 0) {
            xOffset = width / 2;
        } else if ((originFlags & 4) != 0) {
            xOffset = width;
        }
        return xOffset;
    }

    /**
     * Rebuilds the bounds once after both sizes are set; setBaseWidth and setBaseHeight alone
     * leave width and height stale until updateBounds runs.
     */
    public void setBaseSize(float baseWidth, float baseHeight) {
        setBaseWidth(baseWidth);
        setBaseHeight(baseHeight);
        updateBounds();
    }

    /**
     * Vertical counterpart of originOffsetX, using flags 16 and 32.
     */
    public float originOffsetY(int originFlags, float height) {
        float yOffset = 0.0f;
        if ((originFlags & 16) != 0) {
            yOffset = height / 2;
        } else if ((originFlags & 32) != 0) {
            yOffset = height;
        }
        return yOffset;
    }

    public void setSizeFlags(int sizeFlags) {
        this.sizeFlags = sizeFlags;
    }

    public int getClickInterval() {
        return this.clickInterval;
    }

    public void setContext(GameContext context) {
        this.context = context;
    }

    public int getLayoutFlags() {
        return this.layoutFlags;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public float getBaseHeight() {
        return this.baseHeight;
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }

    public float getBaseWidth() {
        return this.baseWidth;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    /**
     * Distance either axis must exceed before a press becomes a drag; subclasses can override it.
     */
    protected float getDragThreshold() {
        return 50f;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    public GameContext getContext() {
        return this.context;
    }

    public void setToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    public int getTag() {
        return this.tag;
    }

    public void setClickListener(ClickListener clickListener) {
        // A non-null listener marks the widget interactive; passing null leaves the flag as it
        // was.
        if (clickListener != null) {
            setInteractive(true);
        }
        this.clickListener = clickListener;
    }

    public float getMinHeight() {
        return this.minHeight;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public float getMinWidth() {
        return this.minWidth;
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public ToggleListener getToggleListener() {
        return this.toggleListener;
    }

    public void setOrigin(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public ClickListener getClickListener() {
        return this.clickListener;
    }

    public void setMargin(float margin) {
        setMarginLeft(margin);
        setMarginRight(margin);
        setMarginTop(margin);
        setMarginBottom(margin);
    }

    public DragListener getDragListener() {
        return this.dragListener;
    }

    public void setMargins(float left, float top, float right, float bottom) {
        setMarginLeft(left);
        setMarginRight(right);
        setMarginTop(top);
        setMarginBottom(bottom);
    }

    public TapListener getTapListener() {
        return this.tapListener;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
        updateBounds();
    }

    public float getOriginX() {
        return this.originX;
    }

    // The layout anchor is the Target origin too, so an origin tween moves it.
    @Override
    public void setOriginX(float originX) {
        this.originX = originX;
    }

    @Override
    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
        updateBounds();
    }

    public float getOriginY() {
        return this.originY;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
        updateBounds();
    }

    public float getMarginBottom() {
        return this.marginBottom;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
        updateBounds();
    }

    public float getMarginLeft() {
        return this.marginLeft;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getMarginRight() {
        return this.marginRight;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getMarginTop() {
        return this.marginTop;
    }

    public void setDraggableX(boolean draggableX) {
        this.draggableX = draggableX;
    }

    @Override
    public void dispose() {
        // Only drops the background reference; the drawable itself is not disposed here.
        setBackground(null);
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public void setDraggableY(boolean draggableY) {
        this.draggableY = draggableY;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    /**
     * Shift for scaling: getLeft passes scaled width minus width. Flag 0x1 returns half of it, 0x4
     * its negation, else 0. Example: width 100, scale 1.5, flag 0x1 gives (150 - 100) / 2 = 25.
     */
    public float alignOffsetX(int layoutFlags, float totalWidth) {
        if ((layoutFlags & 0x1) != 0) {
            return totalWidth / 2;
        } else if ((layoutFlags & 0x4) != 0) {
            return -totalWidth;
        } else {
            return 0.0f;
        }
    }

    /**
     * Vertical counterpart: 0x8 gives half the difference, 0x20 minus half, else 0.
     */
    public float alignOffsetY(int layoutFlags, float totalHeight) {
        if ((layoutFlags & 0x8) != 0) {
            return totalHeight / 2;
        } else if ((layoutFlags & 0x20) != 0) {
            return (-totalHeight) / 2;
        } else {
            return 0.0f;
        }
    }

    public float getScaledHeight() {
        return getHeight() * getScaleY();
    }

    @Override
    public float getHeight() {
        // Never below minHeight; unlike getWidth the result keeps its fraction.
        return Math.max(super.getHeight(), getMinHeight());
    }

    public float getScaledWidth() {
        return getWidth() * getScaleX();
    }

    protected float getDrawX() {
        return getLeft() + getOffsetX();
    }

    protected float getDrawY() {
        return getBottom() + getOffsetY();
    }

    /**
     * Left edge of the unscaled box: origin plus scale shift minus anchor offset plus the Target
     * position. Example with flags 18 and scale 1: both align branches miss and originOffsetX is
     * width / 2, so the box is centered on originX + x.
     */
    public float getLeft() {
        float baseWidth = getWidth();
        int originFlags = getOriginFlags();
        return getOriginX() + alignOffsetX(originFlags, getScaledWidth() - baseWidth) - originOffsetX(originFlags, baseWidth) + getX();
    }

    /**
     * Same scheme vertically, using getHeight, getScaleY and the vertical flag bits.
     */
    public float getBottom() {
        float baseHeight = getHeight();
        int originFlags = getOriginFlags();
        return getOriginY() + alignOffsetY(originFlags, getScaledHeight() - baseHeight) - originOffsetY(originFlags, baseHeight) + getY();
    }

    @Override
    public float getWidth() {
        // Never below minWidth, and the int cast drops the fraction, so 80.7 gives 80.
        return (float) ((int) Math.max(super.getWidth(), getMinWidth()));
    }

    /**
     * Press hit test: inside marks a click pending, outside marks the touch dismissed; the other
     * flag is left unchanged.
     */
    public boolean handleTouch(float touchX, float touchY) {
        if (containsPoint(touchX, touchY, getLeft(), getBottom(), getWidth(), getHeight(), getScaleX(), getScaleY())) {
            setClickPending(true);
            return true;
        }
        this.dismissed = true;
        return false;
    }

    /**
     * The hit box is the unscaled box scaled about its center, with edges excluded. Example: left
     * 0, width 100, scale 0.5: x must lie strictly between 25 and 75.
     */
    private boolean containsPoint(float x, float y, float px, float py, float pw, float ph, float scaleX, float scaleY) {
        float offsetX = ((pw) * scaleX);
        float offsetY = ((ph) * scaleY);
        return x > ((pw - offsetX) / 2) + px && x < px + ((pw + offsetX) / 2) && y > ((ph - offsetY) / 2) + py && y < py + ((ph + offsetY) / 2);
    }

    public boolean isDead() {
        return this.dead;
    }

    public boolean isDraggableX() {
        return this.draggableX;
    }

    public boolean isDraggableY() {
        return this.draggableY;
    }

    /**
     * Any drag cancels a pending click and a dismissed tap even with no listener set, so the
     * following release fires neither; the listener runs only if some axis is draggable.
     */
    protected void fireDrag(float dx, float dy, boolean dragStarted, boolean dragEnded) {
        if (this.clickPending) {
            setClickPending(false);
        }
        if (this.dismissed) {
            this.dismissed = false;
        }
        if ((isDraggableX() || isDraggableY()) && getDragListener() != null) {
            float adjDx = isDraggableX() ? dx : 0.0f;
            float adjDy = isDraggableY() ? dy : 0.0f;
            getDragListener().onDrag(adjDx, adjDy, dragStarted, dragEnded, this);
        }
    }

    /**
     * Touch state machine: pressed=true on touch down, dragged=true on each move, both false on
     * touch up. Always returns false.
     */
    public boolean handleTouch(float x, float y, boolean pressed, boolean dragged) {
        if (this.disabled) {
            return false;
        }
        if (pressed) {
            // Start point is stored before the hit test so a later drag measures from the press
            // point.
            this.touchStartX = x;
            this.touchStartY = y;
            this.dragging = false;
            if (handleTouch(x, y)) {
                this.pressed = true;
            }
        } else if (!dragged) {
            if (this.dragging) {
                // The final drag event carries only the stretch since the previous drag point,
                // with end=true.
                fireDrag(x - this.touchStartX, y - this.touchStartY, false, true);
            }
            // A pending click wins over a tap; all gesture flags are then cleared for the next
            // press.
            if (this.clickPending) {
                fireClick();
            } else if (this.dismissed && getTapListener() != null) {
                getTapListener().onTap(this);
            }
            setClickPending(false);
            this.dismissed = false;
            this.dragging = false;
            this.pressed = false;
        } else if (dragged && this.pressed) {
            boolean firstDrag = false;
            float threshold = getDragThreshold();
            float deltaX = x - this.touchStartX;
            float deltaY = y - this.touchStartY;

            // Example: threshold 50, press at (0, 0), move to (30, 60): 60 > 50 starts the drag
            // and the first event carries (30, 60) with start=true; later events carry only the
            // step since the last point.
            if (!this.dragging && (Math.abs(deltaX) > threshold || Math.abs(deltaY) > threshold)) {
                this.dragging = true;
                firstDrag = true;
            }

            if (this.dragging) {
                fireDrag(deltaX, deltaY, firstDrag, false);
                this.touchStartX = x;
                this.touchStartY = y;
            }
        }
        return false;
    }

    // Returns true when the widget lies completely outside the given bounds.
    public boolean isOutside(Rectangle targetBounds) {
        // A null rectangle means no culling, so the widget is drawn.
        if (targetBounds == null) {
            return false;
        }
        // Uses the drawn position with offsets but the unscaled size; a box that just touches an
        // edge counts as inside.
        float bx = getLeft() + getOffsetX();
        float by = getBottom() + getOffsetY();

        if (bx + getWidth() < targetBounds.x || bx > targetBounds.x + targetBounds.width) {
            return true;
        }
        if (by + getHeight() < targetBounds.y || by > targetBounds.y + targetBounds.height) {
            return true;
        }
        return false;
    }

    protected void fireClick() {
        // A click within clickInterval ms of the last accepted one is dropped; abs treats a clock
        // that moved backward like one that moved forward. The time is recorded even with no
        // listener set.
        if (Math.abs(System.currentTimeMillis() - this.lastClickTime) < getClickInterval()) {
            return;
        }
        this.lastClickTime = System.currentTimeMillis();
        if (getClickListener() != null) {
            getClickListener().onClick(this);
        }
    }

    /**
     * Every margin setter and setBaseSize call this, so a width or height set directly is
     * overwritten on the next call.
     */
    public void updateBounds() {
        setWidth(getMarginLeft() + getMarginRight() + getBaseWidth());
        setHeight(getMarginTop() + getMarginBottom() + getBaseHeight());
    }

    public void renderWidget(Camera activeCamera, SpriteBatch batch, float time, Rectangle currentPortalBounds, float portalOriginX, float portalOriginY) {
        if (this.disabled) {
            return;
        }

        // Skip widgets outside the visible bounds
        if (isOutside(currentPortalBounds)) {
            return;
        }

        // The tint multiplies the current batch color per component; e.g. batch alpha 0.5 with
        // widget alpha 0.5 draws at 0.25.
        this.savedColor.set(batch.getColor());
        Color tint = getColor();
        batch.setColor(savedColor.r * tint.r, savedColor.g * tint.g, savedColor.b * tint.b, savedColor.a * tint.a);

        float drawX = getDrawX() + portalOriginX;
        float drawY = getDrawY() + portalOriginY;

        // Scale and rotation turn the drawing about the middle of the box, as the touch box is
        // scaled about it.
        boolean transformed = getScaleX() != 1f || getScaleY() != 1f || getRotation() != 0f;
        if (transformed) {
            float centerX = drawX + getWidth() / 2;
            float centerY = drawY + getHeight() / 2;
            // Rotation and scale are composed on top of the batch's own matrix, about the box
            // center, so the box turns in place.
            this.tmpMatrixA.set(batch.getTransformMatrix());
            this.tmpMatrixB.set(this.tmpMatrixA).translate(centerX, centerY, 0f).rotate(0f, 0f, 1f, getRotation()).scale(getScaleX(), getScaleY(), 1f).translate(-centerX, -centerY, 0f);
            batch.setTransformMatrix(this.tmpMatrixB);
        }

        if (this.background != null) {
            // Drawn at the unscaled size; the matrix does any scaling.
            this.background.draw(batch, drawX, drawY, getWidth(), getHeight());
        }

        // Content gets the same drawX and drawY, portal origin included, and runs under the same
        // tint and matrix.
        drawContent(activeCamera, batch, time, currentPortalBounds, drawX, drawY);

        // The matrix is put back only if it was changed, then the color, so later widgets see the
        // batch as it was.
        if (transformed) {
            batch.setTransformMatrix(this.tmpMatrixA);
        }
        batch.setColor(this.savedColor);

        ++drawCount;
    }

    /**
     * Empty hook for subclasses to draw inside the box.
     */
    protected void drawContent(Camera activeCamera, SpriteBatch batch, float time, Rectangle currentPortalBounds, float drawX, float drawY) {
    }
}
