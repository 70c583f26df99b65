/*
 * Base for board sprites that each draw on one render layer, shifted by a stored offset. draw
 * compares the requested layer with the subclass's getRenderLayerValue and returns early on a
 * mismatch. Otherwise it passes the inherited position, size, origin, colour, scale and rotation
 * to drawContent, with the offset added to x and y. Subclasses supply the layer and the actual
 * drawing.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.game.Drawable;
import app.game2.Target;
import asset.AssetLoader;

public abstract class BaseSprite extends Target implements Drawable, Offsettable {


    public static final int[] LAYER_ORDER = { 0, 1, 2};


    private float offsetX;
    private float offsetY;


    protected abstract int getRenderLayerValue();


    protected abstract void drawContent(AssetLoader assetLoader, SpriteBatch batch, float x, float y, float originX, float width, float height, Color color, float scaleX, float scaleY, float rotation, float deltaTime);



    /**
     * draw reads the offset through these getters, so a subclass override (as in LabelSprite)
     * changes where the sprite is drawn.
     */
    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public void setOffsetY(float value) {
        offsetY = value;
    }

    @Override
    public void setOffsetX(float value) {
        offsetX = value;
    }


    @Override
    public void draw(AssetLoader assetLoader, SpriteBatch batch, float deltaTime, int layer) {
        // A sprite is drawn only in the pass whose layer equals its own; every other pass skips
        // it.
        if (layer != getRenderLayerValue()) {
            return;
        }

       float width = getWidth();
        float height = getHeight();
        float x = getX();
        float y = getY();
        float originX = getOriginX();
        Color color = getColor();
        // Only the x origin is passed on, together with the offset-adjusted position.
        drawContent(assetLoader, batch, x + getOffsetX(), y + getOffsetY(), originX, width, height, color, getScaleX(), getScaleY(), getRotation(),deltaTime);
    }

}
