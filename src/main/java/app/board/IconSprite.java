/*
 * Draws one atlas region, chosen by regionIndex, on render layer 2 at the sprite's position plus
 * its offset and iconX and iconY.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.menu.BaseScreen;
import asset.AssetLoader;

public class IconSprite extends BaseSprite {

    private float iconX;
    private float iconY;
    private int regionIndex;


    @Override
    protected int getRenderLayerValue() {
        return 2;
    }

    @Override
    protected void drawContent(AssetLoader assetLoader, SpriteBatch batch, float x, float y, float originX, float width, float height, Color color, float scaleX, float scaleY, float rotation, float deltaTime) {
        TextureAtlas.AtlasRegion region;

        // Nothing is drawn without a loader, when regionIndex is 0 or negative, or when the loader
        // has no region for that index.
        if (assetLoader != null && regionIndex > 0) {
            region = assetLoader.getAtlasRegion(regionIndex);
            if (region != null) {
                // The region's own pixel size is passed along with the sprite's width and height,
                // and rotation is fixed at 0.
                BaseScreen.drawRegion(batch, region, iconX + x, iconY + y, region.getRegionWidth(), region.getRegionHeight(), width, height, color, 0.0f);
            }
        }
    }
}
