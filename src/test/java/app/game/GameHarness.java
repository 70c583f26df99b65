/*
 * Hosts GameApp inside a headless backend whose GL, Graphics and Input are replaced by dynamic
 * proxies. The GL proxy reports success for every compile and link. The Graphics proxy reports a
 * fixed size and a 1/60 s delta, and the Input proxy reads static fields that tapWorld sets.
 * start() must run before any GameApp is built; the constructor does this, and Headless calls it
 * directly. Each frame() bumps the frame id, renders once and then clears justTouched, so a press
 * is seen on exactly one frame. The reflective helpers screen() and field() reach private state
 * that the tests check.
 */
package app.game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;

import app.menu.BaseScreen;
import app.ui.ActorGroup;
import app.ui.DragWidget;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.nio.IntBuffer;

/**
 * Test-only host for GameApp, and the one starter of the headless backend for all tests: it gives
 * files, preferences and audio; a GL that draws nothing, a 540x960 screen and a finger the test
 * moves stand in for the device.
 */
public class GameHarness {
    public static final int WIDTH = 540;
    public static final int HEIGHT = 960;

    /**
     * Set on the first start() and never reset, so the proxies are installed only once per JVM.
     */
    private static boolean started;
    /**
     * Static so the Input proxy, which has no harness instance, can read them. A press sets them,
     * and frame() and tapWorld() clear them.
     */
    static int x;
    static int y;
    static boolean touched;
    static boolean justTouched;
    static InputProcessor processor;
    /**
     * Returned by the Graphics proxy as the frame id and raised before each render.
     */
    static long frameId;

    public final GameApp app;

    public GameHarness(Platform platform) {
        // The backend and the Gdx proxies must exist before GameApp.create runs, because creating
        // the app already reaches Gdx.files, Gdx.gl and Gdx.graphics.
        start();
        app = new GameApp(platform);
        app.create();
        // Gives the camera the fixed 540x960 size that tapWorld projects with.
        app.resize(WIDTH, HEIGHT);
    }

    /** Starts the headless backend once per test run (or joins one a test started before). */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // If another backend already set Gdx.app, it is kept, but the GL, Graphics and Input
        // proxies below still replace its own.
        if (Gdx.app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // The preferences go to a temporary folder that is deleted when the run ends; the
            // backend takes the folder relative to the home folder.
            FileHandle preferences = FileHandle.tempDirectory("gems-prefs");
            Runtime.getRuntime().addShutdownHook(new Thread(preferences::deleteDirectory));
            // Example: with home /home/u and a temporary folder /home/u/tmp/gems-prefs1, the
            // backend is given tmp/gems-prefs1.
            config.preferencesDirectory = Paths.get(System.getProperty("user.home")).relativize(preferences.file().toPath()).toString();
            new HeadlessApplication(new ApplicationAdapter() {
            }, config);
        }
        // Every GL call does nothing. Calls named glGen* or glCreate* return 1, so handles for
        // buffers, textures and shaders are non-zero.
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv") || name.equals("glGetIntegerv")) {
                        // For these query calls the parameter name is the second-to-last argument
                        // and the output IntBuffer is the last. Slot 0 of that buffer is written.
                        int pname = (Integer) args[args.length - 2];
                        // Compile and link succeed; no active uniforms or attributes are reported.
                        ((IntBuffer) args[args.length - 1]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1
                                : pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                        return null;
                    }
                    // Other int results are 0, booleans false, and objects null.
                    return defaultValue(method.getReturnType(), name.startsWith("glGen") || name.startsWith("glCreate") ? 1 : 0);
                });
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getGL20":
                        return gl;
                    case "getWidth":
                    case "getBackBufferWidth":
                        return WIDTH;
                    case "getHeight":
                    case "getBackBufferHeight":
                        return HEIGHT;
                    case "getDeltaTime":
                        return 1.0f / 60.0f;
                    case "getFrameId":
                        // Lets code that runs once per frame see that a new frame has started.
                        return frameId;
                    default:
                        return defaultValue(method.getReturnType(), 0);
                    }
                });
        Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getX":
                        return x;
                    case "getY":
                        return y;
                    case "isTouched":
                        return touched;
                    case "justTouched":
                        return justTouched;
                    case "setInputProcessor":
                        // The app's processor is only stored here; it is handed back by
                        // getInputProcessor, and nothing calls it from the proxy.
                        processor = (InputProcessor) args[0];
                        return null;
                    case "getInputProcessor":
                        return processor;
                    default:
                        return defaultValue(method.getReturnType(), 0);
                    }
                });
    }

    /**
     * Gives a proxy method a result of the right type: ints get the value passed in, other
     * primitives zero or false, Strings the empty string, and any other type null.
     */
    private static Object defaultValue(Class<?> type, int value) {
        if (type == int.class) {
            return value;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == float.class) {
            return 0.0f;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == String.class) {
            return "";
        }
        return null;
    }

    public void frame() {
        frameId++;
        app.render();
        // Cleared after the render, so a press set by tapWorld counts as "just touched" for
        // exactly one frame.
        justTouched = false;
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    public BaseScreen screen() {
        try {
            // The current screen is a private field of GameApp; null means no screen has been set
            // yet, as at boot.
            Field field = GameApp.class.getDeclaredField("currentScreen");
            field.setAccessible(true);
            return (BaseScreen) field.get(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A press and a release at a world point, one frame each. */
    public void tapWorld(float worldX, float worldY) {
        // Project turns the world point into screen coordinates with y going up. Input counts y
        // from the top, so it is flipped: a projected y of 100 becomes 860.
        Vector3 v = app.getCamera().project(new Vector3(worldX, worldY, 0.0f));
        x = Math.round(v.x);
        y = Math.round(HEIGHT - v.y);
        touched = true;
        justTouched = true;
        frame();
        // The release frame keeps the same x and y, so the widget sees a press and a release at
        // one point.
        touched = false;
        frame();
    }

    /** Taps the centre of widget, whose groups from root down are found through findParentOf. */
    public void tap(ActorGroup root, DragWidget widget) {
        // This is the centre in the coordinates of the widget's parent. The loop adds each
        // ancestor's offset until it reaches root.
        float cx = widget.getLeft() + widget.getWidth() / 2.0f;
        float cy = widget.getBottom() + widget.getHeight() / 2.0f;
        ActorGroup parent = root.findParentOf(widget);
        while (parent != null && parent != root) {
            cx += parent.getLeft();
            cy += parent.getBottom();
            parent = root.findParentOf(parent);
        }
        // When the widget lies under root, root's own offset is added as well. If findParentOf
        // loses the chain, parent ends as null and only the offsets found so far are used.
        if (parent == root) {
            cx += root.getLeft();
            cy += root.getBottom();
        }
        tapWorld(cx, cy);
    }

    /** The value of a screen's private field, such as its widget root. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Class<?> c = owner.getClass();
            // Each class up the hierarchy is searched in turn, because a private field declared in
            // a superclass such as BaseScreen is not returned by getDeclaredField on the subclass.
            while (c != null) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    return (T) field.get(owner);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                }
            }
            // The field was not found anywhere up to Object.
            throw new IllegalArgumentException(name);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
