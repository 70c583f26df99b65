/*
 * Builds, once per test run, the assets and the game context that the UI tests use to construct
 * widgets, and adds a tap helper and a sprite batch that records what it draws. assets() starts
 * the test host, the settings and the tween engine before it makes any texture, so every other
 * entry point calls it first; the Batch constructor does this through ready() before SpriteBatch
 * is built. Asset and context lookups are answered by dynamic proxies that switch on the method
 * name.
 */
package app.ui;

import app.game.FontHolder;
import app.game.GameContext;
import app.game.GameHarness;
import app.game.state.GameSettings;
import app.game2.ActorAccessor;
import app.game2.Target;
import asset.AssetLoader;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import java.lang.reflect.Proxy;

/**
 * Test-only ground for the UI tests: the game's test host (GameHarness: the headless backend
 * and a GL that draws nothing), atlas regions of 64x32 cut from one blank texture,
 * nine-patch 30x30 with 10 px edges, and the font that the gdx jar carries (lsans-15, flipped
 * like the game's). The tween engine and the settings
 * are set up as GameApp sets them up.
 */
public class UiKit {
    public static final int REGION_WIDTH = 64;
    public static final int REGION_HEIGHT = 32;
    /** Every region index asked of the asset loader, in order. */
    public static final IntArray requested = new IntArray();
    private static Texture texture;
    private static FontHolder font;
    private static AssetLoader assets;

    /**
     * Being synchronized and checking for null first makes the setup run only once. Later calls
     * return the same loader, so all tests share one texture and one font.
     */
    public static synchronized AssetLoader assets() {
        if (assets != null) {
            return assets;
        }
        // The game's test host starts the backend and its GL stand-in (or joins one started before).
        GameHarness.start();
        if (GameSettings.getInstance() == null) {
            GameSettings.init();
        }
        // The tween engine's combined-attributes limit lets a tween animate up to four values
        // together. Registering ActorAccessor for Target allows tweens to be built on widgets.
        Tween.setCombinedAttributesLimit(4);
        Tween.registerAccessor(Target.class, new ActorAccessor());
        // The pixmap is 64x64, so both the 64x32 regions and the 30x30 nine-patch fit inside it.
        texture = new Texture(new Pixmap(REGION_WIDTH, REGION_WIDTH, Pixmap.Format.RGBA8888));
        font = new FontHolder(null, "com/badlogic/gdx/utils/lsans-15.fnt", null);
        assets = (AssetLoader) Proxy.newProxyInstance(AssetLoader.class.getClassLoader(), new Class<?>[] {AssetLoader.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAtlasRegion":
                            // Each index is recorded before the answer, so tests can check which
                            // regions a widget asked for. Every index gets an identical 64x32
                            // region.
                            requested.add((Integer) args[0]);
                            return new TextureAtlas.AtlasRegion(texture, 0, 0, REGION_WIDTH, REGION_HEIGHT);
                        case "getNinePatch":
                            // Edges of 10 px on each side of the 30x30 patch leave a 10x10 centre
                            // that stretches.
                            return new NinePatch(new TextureRegion(texture, 0, 0, 30, 30), 10, 10, 10, 10);
                        case "getFont":
                            return font;
                        default:
                            // Any other loader method answers null.
                            return null;
                    }
                });
        return assets;
    }

    /**
     * The game as the widgets see it: an 800x480 world, these assets and the given tween
     * manager.
     */
    public static GameContext context(TweenManager manager) {
        // This call is made for its side effect. The proxy below reads the static assets field,
        // which stays null until assets() has run.
        assets();
        return (GameContext) Proxy.newProxyInstance(GameContext.class.getClassLoader(), new Class<?>[] {GameContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getTweenManager":
                            return manager;
                        case "getAssets":
                            return assets;
                        case "getWorldWidth":
                        // getBannerHeight answers 800, the same value as the world width.
                        case "getBannerHeight":
                            return 800f;
                        case "getWorldHeight":
                            return 480f;
                        default:
                            // Methods that return a primitive boolean answer false, because the
                            // proxy cannot hand back null for a primitive boolean. Every other
                            // method answers null.
                            return method.getReturnType() == boolean.class ? (Object) false : null;
                    }
                });
    }

    /** A press and release at one point, as the screens pass touches on. */
    public static void tap(DragWidget widget, float x, float y) {
        // Both calls pass the same point with the drag flag off, so the widget sees a press and
        // then a release, with no move between them.
        widget.handleTouch(x, y, true, false);
        widget.handleTouch(x, y, false, false);
    }

    /**
     * A sprite batch on the GL stand-in that notes the box of every region drawn.
     */
    public static class Batch extends SpriteBatch {
        /** x, y, width, height of each region drawn, in order. */
        public final FloatArray boxes = new FloatArray();

        public Batch() {
            // ready(100) runs assets() before the SpriteBatch constructor, because a call inside
            // the super() argument is the only code that can run before it. 100 is the batch size.
            super(ready(100));
            // The batch is begun at construction, so widgets can draw into it without the test
            // calling begin.
            begin();
        }

        private static int ready(int size) {
            assets();
            return size;
        }

        @Override
        public void draw(TextureRegion region, float x, float y, float width, float height) {
            // The box is recorded before drawing, as four floats per region, so index 4k + 2 holds
            // the width of the kth draw.
            boxes.addAll(x, y, width, height);
            super.draw(region, x, y, width, height);
        }
    }
}
