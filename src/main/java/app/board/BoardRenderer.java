/*
 * Draws three actors for a requested layer: tile icons, score labels and an overlay TileBoard.
 * render copies the caller's offset into the actors that will draw before drawing them. update and
 * dispose forward to all three and dereference every field, so all three setters must run before
 * those calls.
 */
package app.board;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;

import app.game.GameActor;
import asset.AssetLoader;

public class BoardRenderer implements Disposable {

    private IconActor tileLayer;
    private ScoreLabelActor scoreLayer;
    private TileBoard overlayLayer;


    public void render(AssetLoader assetLoader, SpriteBatch batch, float offsetX, float offsetY, float elapsedTime, int layer) {
        // Defaults to the tile layer. On layers 0 and 1 it is replaced by the overlay, so the
        // final call draws the tile layer only on other layers.
        GameActor actor = tileLayer;

        // Layers 0 and 1 draw only the overlay board. On any other layer all three actors take the
        // offset and draw in the order scores, overlay, tiles, so later ones end up on top within
        // the batch.
        if (layer != 1 && layer != 0) {
            scoreLayer.setOffsetX(offsetX);
            scoreLayer.setOffsetY(offsetY);
            overlayLayer.setOffsetX(offsetX);
            overlayLayer.setOffsetY(offsetY);
            tileLayer.setOffsetX(offsetX);
            tileLayer.setOffsetY(offsetY);
            scoreLayer.render(assetLoader, batch, elapsedTime, layer);
            overlayLayer.render(assetLoader, batch, elapsedTime, layer);
        } else {
            // On these layers the score and tile actors keep whatever offset they were last given.
            overlayLayer.setOffsetX(offsetX);
            overlayLayer.setOffsetY(offsetY);
            actor = overlayLayer;
        }

        actor.render(assetLoader, batch, elapsedTime, layer);
    }

    public ScoreLabelActor getScoreLayer() {
        return scoreLayer;
    }

    public TileBoard getOverlayLayer() {
        return overlayLayer;
    }

    public void setTileLayer(IconActor iconActor) {
        tileLayer = iconActor;
    }

    public void setScoreLayer(ScoreLabelActor scoreLabelActor) {
        scoreLayer = scoreLabelActor;
    }

    public void setOverlayLayer(TileBoard tileBoard) {
        overlayLayer = tileBoard;
    }

    public void update() {
        scoreLayer.update();
        overlayLayer.update();
        tileLayer.update();
    }

    @Override
    public void dispose() {
        tileLayer.dispose();
        this.tileLayer = null;
        scoreLayer.dispose();
        scoreLayer = null;
        overlayLayer.dispose();
        overlayLayer = null;
    }
}
