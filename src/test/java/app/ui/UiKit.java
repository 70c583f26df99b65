package app.ui;

import app.game.FontHolder;
import app.game.GameContext;
import app.game2.ActorAccessor;
import app.game2.Target;
import asset.AssetLoader;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntArray;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Test-only ground for the UI tests: libGDX's headless backend for files, a GL that draws
 * nothing (a java.lang.reflect.Proxy of GL20), atlas regions of 64x32 cut from one blank texture,
 * nine-patch 30x30 with 10 px edges, and the font that the gdx jar carries (lsans-15, flipped
 * like the game's). The tween engine is set up as GameApp sets it up.
 */
public class UiKit {
    public static final int REGION_WIDTH = 64;
    public static final int REGION_HEIGHT = 32;
    /** Every region index asked of the asset loader, in order. */
    public static final IntArray requested = new IntArray();
    private static Texture texture;
    private static FontHolder font;
    private static AssetLoader assets;

    public static synchronized AssetLoader assets() {
        if (assets != null) {
            return assets;
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                        int pname = (Integer) args[1];
                        ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                        return null;
                    }
                    Class<?> type = method.getReturnType();
                    return type == int.class ? (Object) 1 : type == boolean.class ? (Object) false
                            : type == float.class ? (Object) 0f : type == String.class ? "" : null;
                });
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Tween.setCombinedAttributesLimit(4);
        Tween.registerAccessor(Target.class, new ActorAccessor());
        texture = new Texture(new Pixmap(REGION_WIDTH, REGION_WIDTH, Pixmap.Format.RGBA8888));
        font = new FontHolder(null, "com/badlogic/gdx/utils/lsans-15.fnt", null);
        assets = (AssetLoader) Proxy.newProxyInstance(AssetLoader.class.getClassLoader(), new Class<?>[] {AssetLoader.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAtlasRegion":
                            requested.add((Integer) args[0]);
                            return new TextureAtlas.AtlasRegion(texture, 0, 0, REGION_WIDTH, REGION_HEIGHT);
                        case "getNinePatch":
                            return new NinePatch(new TextureRegion(texture, 0, 0, 30, 30), 10, 10, 10, 10);
                        case "getFont":
                            return font;
                        default:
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
        assets();
        return (GameContext) Proxy.newProxyInstance(GameContext.class.getClassLoader(), new Class<?>[] {GameContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getTimer":
                            return manager;
                        case "getAssets":
                            return assets;
                        case "getWorldWidth":
                        case "getScreenWidth":
                            return 800f;
                        case "getWorldHeight":
                            return 480f;
                        default:
                            return null;
                    }
                });
    }

    /** A press and release at one point, as the screens pass touches on. */
    public static void tap(DragWidget widget, float x, float y) {
        widget.handleTouch(x, y, true, false);
        widget.handleTouch(x, y, false, false);
    }
}
