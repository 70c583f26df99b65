/*
 * Draws text from a cached bitmap font, centred on the sprite's position, on render layer 2.
 * setText lays the text out, keeps its measured size for centring and sets the hidden state.
 * drawContent colours the glyphs with the sprite's colour and the tint's alpha, then restores the
 * cache colour. A hidden label is drawn without its position offset.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.game.FontHolder;
import asset.AssetLoader;

public class LabelSprite extends BaseSprite {

    private boolean hidden;
    private BitmapFontCache fontCache;
    private float textHeight;
    private float textWidth;



    public LabelSprite(FontHolder fontHolder) {
        // Each label has its own cache over the holder's font, so setText on one label leaves
        // other labels' text alone.
        fontCache = new BitmapFontCache(fontHolder.getFont());
    }


    @Override
    protected int getRenderLayerValue() {
        return 2;
    }

    @Override
    public float getOffsetX() {
        // A hidden label is drawn at its raw position because draw reads the offset through these
        // getters.
        if (isHidden()) {
            return 0.0f;
        } else {
            return super.getOffsetX();
        }
    }

    @Override
    public float getOffsetY() {
        if (isHidden()) {
            return 0.0f;
        } else {
            return super.getOffsetY();
        }
    }

    @Override
    protected void drawContent(AssetLoader assetLoader, SpriteBatch batch, float x, float y, float originX, float width, float height, Color tint, float scaleX, float scaleY, float rotation, float deltaTime) {
        Color color = getColor();

        // Only the alpha comes from the tint; red, green and blue come from getColor.
        color.a = tint.a;
        // setColors recolours the glyphs already in the cache. Saving the colour here and calling
        // setColor afterwards puts back the colour used for text added later.
        Color cacheColor = fontCache.getColor();

        fontCache.setColors(color);
        // Text is centred on the position
        fontCache.setPosition(x - this.textWidth / 2.0f, y - this.textHeight / 2.0f);
        fontCache.draw(batch);
        fontCache.setColor(cacheColor);
    }


    public void setText(String text, float width, float height, boolean hidden) {
        // The two floats become the cache's x and y, and drawContent later repositions the cache.
        // For centring, text 40 wide and 12 high drawn at (160, 96) starts at (140, 90).
        GlyphLayout layout = fontCache.setText(text, width, height);

        textWidth = layout.width;
        textHeight = layout.height;
        setDirty(false);
        setHidden(hidden);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
