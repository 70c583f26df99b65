package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.game.GameContext;
import app.game.GameUtils;
import app.game.state.GameSettings;
import app.game2.TileAnimation;
import app.menu.GameScreen;
import asset.AssetLoader;

/**
 * A board tile, or a transient copy of one. flags and typeFlags are bit sets tested with any-bit
 * checks.
 */
public class TileSprite extends BaseSprite {

    private TileAnimation animation;
    // The pooled copy that plays this tile's effect: copyFrom sets it on its source.
    private TileSprite effect;
    private int regionIndex;
    private boolean copyFlag;
    private int flags;
    private int gridX;
    private int gridY;
    private int level;
    private int renderLayer;
    private int typeFlags;

    private GameContext gameContext;


    public TileSprite(GameContext gameContext) {
        this.gameContext = gameContext;
        reset();
    }


    @Override
    protected int getRenderLayerValue() {
        return getRenderLayer();
    }

    /**
     * An animation takes precedence over regionIndex and advances by deltaTime, looping. Otherwise
     * regionIndex is the atlas index, and a negative value (as after reset) draws nothing.
     */
    @Override
    protected void drawContent(AssetLoader assetLoader, SpriteBatch batch, float x, float y, float originX, float width, float height, Color color, float scaleX, float scaleY, float rotation, float deltaTime) {
        TextureAtlas.AtlasRegion region = null;
        int regionIndex;
        if (getAnimation() != null) {
            regionIndex = getAnimation().getPlayer().nextFrame(deltaTime, true);
            region = assetLoader.getAtlasRegion(regionIndex);
        } else if (getRegionIndex() >= 0) {
            regionIndex = getRegionIndex();
            region = assetLoader.getAtlasRegion(regionIndex);
        }

        if (region != null) {
            // Copies are drawn through the game screen's cell drawing using the gem setting. Other
            // sprites draw the region at their scaled size, rotated.
            if (isCopy()) {
                GameScreen.drawPiece(batch, region, x, y, scaleX, scaleY, color, rotation, gameContext, GameSettings.getInstance().isNewGems());
            } else {
                GameUtils.drawRegion(batch, region, x, y, rotation, width * scaleX, height * scaleY);
            }
        }
    }

    /**
     * Copies position, regionIndex, flags, level, typeFlags and the copy flag, but not the
     * animation. The result is clean and on render layer 2, whatever the source's layer.
     */
    public void copyFrom(TileSprite tileSprite, String name) {
        tileSprite.effect = this;
        setGridPosition(tileSprite.getGridX(), tileSprite.getGridY());
        setRegionIndex(tileSprite.getRegionIndex());
        setFlags(tileSprite.getFlags(), "copy " + name);
        setLevel(tileSprite.getLevel());
        setTypeFlags(tileSprite.getTypeFlags());
        setDirty(false);
        setCopy(tileSprite.isCopy());
        setRenderLayer(2);
    }



    private void setFlags(int flags, String message) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public int getRegionIndex() {
        return regionIndex;
    }

    public int getGridX() {
        return gridX;
    }

    public int getGridY() {
        return gridY;
    }

    public TileAnimation getAnimation() {
        return animation;
    }

    public int getRenderLayer() {
        return renderLayer;
    }

    public int getTypeFlags() {
        return typeFlags;
    }

    public int getLevel() {
        return level;
    }

    /**
     * True when any bit of value is set, not all of them; hasFlag(6) is true with flags 2.
     */
    public boolean hasFlag(int value) {
        return (value & flags) != 0;
    }

    public boolean hasTypeFlag(int value) {
        return (value & typeFlags) != 0;
    }

    public boolean isCopy() {
        return copyFlag;
    }

    /**
     * True once the copy that plays this tile's effect is no longer drawn (or is back in the pool,
     * with no flags) and the animation has played to its end; a tile with neither is finished.
     */
    public boolean isFinished() {
        return (effect == null || !effect.isVisible() || effect.getFlags() == 0)
                && (animation == null || animation.getPlayer().isStopped());
    }

    /**
     * Defaults are grid (-1, -1), regionIndex -1, no flags, level 0, no animation and layer 2, so
     * a reset sprite draws nothing.
     */
    public void reset() {
        setDirty(false);
        setGridPosition(-1, -1);
        setCopy(false);
        setRegionIndex(-1);
        setFlags(0, null);
        setTypeFlags(0);
        setLevel(0);
        setAnimation(null);
        setRenderLayer(2);
        effect = null;
    }

    /**
     * Bits are OR-ed in. Flags are replaced only by reset or copyFrom.
     */
    public void addFlag(int flag) {
        this.flags = flag | this.flags;
    }

    public void setCopy(boolean copyFlag) {
        this.copyFlag = copyFlag;
    }

    public void setRegionIndex(int regionIndex) {
        this.regionIndex = regionIndex;
    }

    public void setGridPosition(int x, int y) {
        this.gridX = x;
        this.gridY = y;
    }

    /**
     * Restarts the given animation's player at time 0 each time it is assigned.
     */
    public void setAnimation(TileAnimation tileAnimation) {
        this.animation = tileAnimation;
        if (tileAnimation != null) {
            tileAnimation.getPlayer().setTime(0.0f);
        }
    }

    public void setRenderLayer(int layer) {
        this.renderLayer = layer;
    }

    public void setTypeFlags(int flags) {
        this.typeFlags = flags;
    }

    public void addTypeFlag(int flag) {
        this.typeFlags = flag | this.typeFlags;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    protected void onStart() {
        if (getFlags() == 64) {
            GameUtils.log("start line");
        }
    }

}
