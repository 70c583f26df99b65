/*
 * Services that screens get from the app: world size and orientation, banner height and margin,
 * camera, sprite batch, assets, strings, tween manager, HUD, platform, pause flag and screen
 * navigation. GameApp implements it.
 */
package app.game;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import aurelienribon.tweenengine.TweenManager;
import app.game2.LevelIds;
import asset.AssetLoader;

public interface GameContext {
    float getBannerHeight();

    void goTo(String screenName);

    float getWorldWidth();

    OrthographicCamera getCamera();

    LevelIds getGameData();

    AssetLoader getAssets();

    float getWorldHeight();

    void setPaused(boolean isPaused);

    Strings getStrings();

    void renderLabel(Camera camera, SpriteBatch batch, float alpha);

    float getMargin();

    boolean isPaused();

    Hud getHud();

    TweenManager getTweenManager();

    Platform getPlatform();

    boolean isLandscape();

    SpriteBatch getBatch();
}
