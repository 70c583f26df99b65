/*
 * Builds fixed panels of square tiles: each buildLayout method resizes the grid to a tile size and
 * a width and height in tiles, adds padded background blocks, then places image tiles by tile
 * coordinates. resize has to run first in each layout, because the block sizes and addTile read
 * tileSize. The texture id used for a gem slot depends on the newGems setting from GameSettings.
 */
package app.ui;

import app.game.state.GameSettings;
import asset.AssetLoader;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.drawable.IconSource;

public class TileGrid extends ActorGroup {
    /**
     * Side of one tile; set only by resize.
     */
    private float tileSize;

    /**
     * 5 by 4.5 tiles at 100: a one-row block at row 0 and a three-row block from row 1.5, leaving
     * a half-tile gap. Row 0 gets gems in columns 0 to 2 and texture 144 in column 4; column 1
     * gets gems at rows 1.5 to 3.5.
     */
    public void buildLayoutA(AssetLoader assets, TileGrid grid) {
        grid.resize(100, 5, 4.5f);
        addBlock(assets, grid, 0f, 0f, grid.getBaseWidth(), tileSize);
        addBlock(assets, grid, 0f, tileSize * 1.5f, grid.getBaseWidth(), tileSize * 3);
        boolean newGems = GameSettings.getInstance().isNewGems();

        for (int i = 0; i < 3; i++) {
            grid.addTile(assets, (newGems ? 49 : 0), i, 0f);
        }
        grid.addTile(assets, 144, 4f, 0f);
        for (int i = 0; i < 3; i++) {
            grid.addTile(assets, (newGems ? 49 : 0), 1f, i + 1.5f);
        }
        grid.addTile(assets, 144, 4f, 2.5f);
    }

    /**
     * 5 by 5.5 tiles at 90: four one-row blocks at rows 0, 1.5, 3 and 4.5.
     */
    public void buildLayoutB(AssetLoader assets, TileGrid grid) {
        grid.resize(90, 5, 5.5f);
        addBlock(assets, grid, 0f, 0f, grid.getBaseWidth(), tileSize);
        addBlock(assets, grid, 0f, tileSize * 1.5f, grid.getBaseWidth(), tileSize);
        addBlock(assets, grid, 0f, tileSize * 3, grid.getBaseWidth(), tileSize);
        addBlock(assets, grid, 0f, tileSize * 4.5f, grid.getBaseWidth(), tileSize);
        boolean newGems = GameSettings.getInstance().isNewGems();

        for (int i = 0; i < 3; i++) {
            // Each of these cells gets two tiles, texture 72 added first and the gem second.
            grid.addTile(assets, 72, i, 0);
            grid.addTile(assets, (newGems ? 49 : 0), i, 0f);
        }
        grid.addTile(assets, 144, 4f, 0f);

        for (int i = 0; i < 3; i++) {
            grid.addTile(assets, (newGems ? 49 : 0), i, 1.5f);
        }
        grid.addTile(assets, 24, 1f, 1.5f);
        grid.addTile(assets, 144, 4f, 1.5f);

        for (int i = 0; i < 3; i++) {
            grid.addTile(assets, (newGems ? 49 : 0), i, 3);
        }
        grid.addTile(assets, 30, 1, 3);
        grid.addTile(assets, 144, 4f, 3f);

        for (int i = 0; i < 3; i++) {
            grid.addTile(assets, (newGems ? 49 : 0), i, 4.5f);
        }
        grid.addTile(assets, 39, 1, 4.5f);
        grid.addTile(assets, 144, 4f, 4.5f);
    }

    /**
     * 5 by 8 tiles at 70: blocks of 2, 3 and 1 rows starting at rows 0, 2.5 and 6.
     */
    public void buildLayoutC(AssetLoader assets, TileGrid grid) {
        grid.resize(70, 5, 8);
        addBlock(assets, grid, 0f, 0f, grid.getBaseWidth(), tileSize * 2);
        addBlock(assets, grid, 0f, tileSize * 2.5f, grid.getBaseWidth(), tileSize * 3);
        addBlock(assets, grid, 0f, tileSize * 6, grid.getBaseWidth(), tileSize * 1);
        boolean newGems = GameSettings.getInstance().isNewGems();

        for (int i = 0; i < 3; i++) {
            grid.addTile(assets, (newGems ? 49 : 0), i, 0f);
        }
        grid.addTile(assets, 26, 1f, 1f);
        // Row 0.5 puts this tile midway within the two-row block that spans rows 0 to 2.
        grid.addTile(assets, 144, 4, 0.5f);

        grid.addTile(assets, (newGems ? 49 : 0), 0f, 2.5f);
        grid.addTile(assets, (newGems ? 61 : 18), 0f, 3.5f);
        grid.addTile(assets, (newGems ? 49 : 0), 0f, 4.5f);
        grid.addTile(assets, 26, 3, 3.5f);
        grid.addTile(assets, 144, 4, 3.5f);

        grid.addTile(assets, (newGems ? 68 : 29), 0, 6);
        grid.addTile(assets, (newGems ? 49 : 0), 1f, 6);
        grid.addTile(assets, 26, 3, 6);
        grid.addTile(assets, 144, 4, 6);
    }

    /**
     * Converts tile coordinates to the tile's center point: x * tileSize + tileSize / 2. Example:
     * tileSize 100, x 2, y 1.5 gives (250, 200). The image is then sized to one tile.
     */
    public void addTile(AssetLoader assets, int texture, float x, float y) {
        TextureAtlas.AtlasRegion region = assets.getAtlasRegion(texture);
        float tileWidth = tileSize;
        float offsetX = tileWidth * x;
        float centerX = (tileWidth / 2);
        float tileHeight = tileSize;
        float offsetY = tileHeight * y;
        float centerY = (tileHeight / 2);
        DragWidget image = ImageActor.createImage(region, centerX + offsetX, centerY + offsetY, 18, 0);
        image.setBaseSize(tileSize, tileSize);
        addActor(image);
    }

    /**
     * Grows the area by 30 and moves its origin by -15 on each axis, so the nine-patch frame
     * extends 15 past the area on every side. Example: area at (0, 150) of 500 by 300 gives origin
     * (-15, 135) and size 530 by 330.
     */
    public void addBlock(AssetLoader assets, TileGrid grid, float x, float y, float width, float height) {
        DragWidget block = new DragWidget();
        block.setBaseSize(width + 30.0f, height + 30.0f);
        block.setOrigin(x - 15.0f, y - 15.0f);
        block.setBackground(WidgetFactory.createDrawablePair(new IconSource(assets.getNinePatch(2)), null));
        grid.addActor(block);
    }

    /**
     * Calls dispose before changing tileSize, then sets the base size to tile count times tile
     * size; e.g. 100, 5, 4.5 gives 500 by 450.
     */
    public void resize(float newTileSize, float width, float height) {
        dispose();
        this.tileSize = newTileSize;
        setBaseSize(newTileSize * width, newTileSize * height);
    }

    /**
     * 7 by 4 tiles at 90: four one-column blocks at columns 0, 2, 4 and 6, each four rows tall;
     * each column gets tiles at rows 0, 1 and 3.
     */
    public void buildLayoutX(AssetLoader assets, TileGrid grid) {
        grid.resize(90.0f, 7.0f, 4);
        addBlock(assets, grid, 0.0f, 0.0f, tileSize * 1.0f, tileSize * 4);
        addBlock(assets, grid, tileSize * 2.0f, 0.0f, tileSize * 1.0f, tileSize * 4);
        addBlock(assets, grid, tileSize * 4, 0.0f, tileSize * 1, tileSize * 4);
        addBlock(assets, grid, tileSize * 6, 0.0f, tileSize * 1, tileSize * 4);
        boolean newGems = GameSettings.getInstance().isNewGems();
        grid.addTile(assets, (newGems ? 49 : 0), 0.0f, 0.0f);
        grid.addTile(assets, 77, 0.0f, 1.0f);
        grid.addTile(assets, 144, 0.0f, 3.0f);
        grid.addTile(assets, (newGems ? 50 : 1), 2.0f, 0.0f);
        grid.addTile(assets, 78, 2.0f, 1.0f);
        grid.addTile(assets, 144, 2.0f, 3.0f);
        grid.addTile(assets, (newGems ? 51 : 2), 4f, 0.0f);
        grid.addTile(assets, 79, 4f, 1.0f);
        grid.addTile(assets, 144, 4f, 3.0f);
        grid.addTile(assets, 6, 6.0f, 0.0f);
        grid.addTile(assets, 80, 6.0f, 1.0f);
        grid.addTile(assets, 144, 6.0f, 3.0f);
    }

    public void buildLayoutY(AssetLoader assets, TileGrid grid) {
        // 7 by 8 tiles: blocks of 1, 3 and 3 rows starting at rows 0, 1.5 and 5.
        grid.resize(60.000004f, 7, 8);
        addBlock(assets, grid, 0.0f, 0.0f, grid.getBaseWidth(), tileSize);
        addBlock(assets, grid, 0.0f, tileSize * 1.5f, grid.getBaseWidth(), tileSize * 3);
        addBlock(assets, grid, 0.0f, tileSize * 5, grid.getBaseWidth(), tileSize * 3);
        boolean newGems = GameSettings.getInstance().isNewGems();

        for (int i = 0; i < 5; i++) {
            grid.addTile(assets, (newGems ? 49 : 0), i, 0.0f);
        }
        grid.addTile(assets, 147, 5, 0.0f);
        grid.addTile(assets, (newGems ? 67 : 28), 6, 0.0f);
        for (int i = 0; i < 3; i++) {
            grid.addTile(assets, (newGems ? 49 : 0), i, 3.5f);
        }
        // Column 0 at rows 1.5 and 2.5, which together with the row 3.5 tiles form an L.
        for (int i = 0; i < 2; i++) {
            grid.addTile(assets, (newGems ? 49 : 0), 0, i + 1.5f);
        }
        grid.addTile(assets, 147, 4, 2.5f);
        grid.addTile(assets, (newGems ? 68 : 29), 6, 2.5f);
        for (int i = 0; i < 3; i++) {
            grid.addTile(assets, (newGems ? 49 : 0), i, 5);
        }
        for (int i = 0; i < 2; i++) {
            grid.addTile(assets, (newGems ? 49 : 0), 1f, i + 6);
        }
        grid.addTile(assets, 147, 4, 6);
        grid.addTile(assets, (newGems ? 68 : 29), 6, 6);
    }

    /**
     * 6 by 5.5 tiles at 80: a one-row block at row 0 and a four-row block from row 2.
     */
    public void buildLayoutZ(AssetLoader assets, TileGrid grid) {
        grid.resize(80, 6, 5.5f);
        addBlock(assets, grid, 0f, 0f, grid.getBaseWidth(), tileSize);
        addBlock(assets, grid, 0f, tileSize * 2, grid.getBaseWidth(), tileSize * 4);
        boolean newGems = GameSettings.getInstance().isNewGems();
        for (int i = 0; i < 4; i++) {
            grid.addTile(assets, (newGems ? 49 : 0), i, 0f);
        }
        grid.addTile(assets, 147, 4, 0f);
        grid.addTile(assets, (newGems ? 55 : 12), 5, 0f);
        // Column 1, rows 2 through 5.
        for (int i = 0; i < 4; i++) {
            grid.addTile(assets, (newGems ? 49 : 0), 1f, i + 2);
        }
        grid.addTile(assets, 147, 3, 3.5f);
        grid.addTile(assets, (newGems ? 61 : 18), 5, 3.5f);
    }
}
