/*
 * Runs the app as the libGDX application listener. create builds the shared services and the three
 * screens. render draws one frame and then applies any screen change requested during it. pause
 * and resume save the current screen to a local file and restore it once. Screens reach the app
 * through the GameContext methods, and navigation is deferred: requestScreen only stores a pending
 * screen, which switchScreen activates after the sprite batch ends.
 */
package app.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import app.game.state.GameBonuses;
import app.game.state.GameProgress;
import app.game.state.GameSettings;
import app.game2.ActorAccessor;
import app.game2.LevelIds;
import app.game2.Target;
import app.menu.BaseScreen;
import app.menu.GameScreen;
import app.menu.LevelMapScreen;
import app.menu.MainMenuScreen;
import app.ui.DragWidget;
import app.ui.LabelButton;
import asset.AssetCache;
import asset.AssetLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;

public class GameApp implements ApplicationListener, GameContext, EventListener {
    /**
     * World size in camera units. These fields are static, zero until resize first runs, and read
     * by getWorldWidth, getWorldHeight, getMargin and toWorld.
     */
    private static float virtualHeight;
    private static float virtualWidth;
    private static float longWorldSide;
    /**
     * Maps screen names to screens. initScreens fills it with game, menu and map, and both
     * requestScreen and loadSave look names up here.
     */
    private HashMap screens;
    private BaseScreen currentScreen;
    /**
     * The screen to activate after the next drawn frame. Null means no change is pending.
     */
    private BaseScreen pendingScreen;
    /**
     * The screen left at the last switch. It is kept for one more frame so that the next
     * switchScreen call can dispose its dialogs.
     */
    private BaseScreen previousScreen;
    private Strings2 strings;
    private AssetCache assets;
    private LevelIds gameData;
    private OrthographicCamera camera;
    private SpriteBatch spriteBatch;
    private TweenManager timer;
    private Hud hud;
    private LabelButton titleLabel;
    private boolean paused;
    public static float countdown;
    /**
     * Wall-clock time in milliseconds of the last touch or idle timeout, used by render for the
     * keep-screen-on timer.
     */
    private long lastTouchTime;
    private int[] buffer;
    private int bufferHead;
    private int bufferTail;
    private int spriteCount;
    private Platform platform;

    /**
     * Attaches this app, as an EventListener, to the platform's ticker when both the platform and
     * the ticker exist.
     */
    public GameApp(Platform platform) {
        this.platform = platform;
        if (platform != null && platform.getTicker() != null) {
            this.platform.getTicker().attach(this);
        }
    }

    /**
     * Writes the current screen's name first and then that screen's own data, which is the order
     * loadSave reads them back. The bytes are built in memory and written in one call that
     * replaces any earlier file. Errors are printed and dropped, and nothing is written when no
     * screen is active.
     */
    private void saveGame() {
        if (this.currentScreen != null) {
            try {
                FileHandle saveFile = Gdx.files.local("hexgamesave.dat");
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);

                dataOut.writeUTF(this.currentScreen.getScreenName());
                GameUtils.log("save game=" + currentScreen.getScreenName());

                this.currentScreen.save(dataOut);
                saveFile.writeBytes(byteOut.toByteArray(), false);
                dataOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * countdown is a static timer reduced each rendered frame. The support email opens only on the frame
     * it drops below zero while a GameScreen is shown. Because isRelease is always true, only the
     * first branch runs.
     */
    private void updateCountdown(float deltaTime) {
        if (countdown > 0.0f) {
            countdown -= deltaTime;
            if (countdown < 0.0f) {
                if (BuildFlags.isRelease()) {
                    if (this.currentScreen instanceof GameScreen) {
                        getPlatform().sendEmail(null, "Support", null, null);
                    }
                } else if (this.currentScreen instanceof GameScreen) {
                    getPlatform().sendEmail(null, "TESTSCORE", getPlatform().getScoreText(), null);
                }
            }
        }
    }

    /**
     * Called once per drawn frame after the batch ends. First, the dialogs of the screen left at
     * the previous switch are disposed. Then a pending screen replaces the current one: the old
     * screen is paused, input is detached, and the new screen is reset before resume. The HUD
     * stays in menu mode for every screen except the game screen, and moving to any other screen
     * clears the game screen's restored flag.
     */
    private void switchScreen() {
        if (this.previousScreen != null && this.previousScreen != this.currentScreen) {
            this.previousScreen.disposeDialogs();
            this.previousScreen = null;
        }

        if (this.pendingScreen != null) {
            if (this.currentScreen != null) {
                this.currentScreen.pause();
            }

            Gdx.input.setInputProcessor(null);
            this.previousScreen = this.currentScreen;
            this.currentScreen = this.pendingScreen;
            this.currentScreen.resetState();

            GameScreen gameScreen = (GameScreen) this.screens.get("game");
            if (this.pendingScreen != gameScreen) {
                gameScreen.setRestored(false);
                this.hud.setMenuMode(true);
            } else {
                this.hud.setMenuMode(false);
            }

            this.pendingScreen = null;
            this.currentScreen.resume();
        }
    }

    /**
     * Removes the save file so that it is restored only once. Failures are printed and ignored.
     */
    private void deleteSave() {
        try {
            FileHandle saveFile = Gdx.files.local("hexgamesave.dat");
            if (saveFile.exists()) {
                saveFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void exitApp() {
        Gdx.app.exit();
    }

    /**
     * Registers the three screens, then restores the saved screen if one exists and otherwise
     * opens the menu. Both paths only request a screen, which becomes current on the first drawn
     * frame.
     */
    private void initScreens() {
        this.screens = new HashMap();

        registerScreen("game", new GameScreen(this, "game"));
        registerScreen("menu", new MainMenuScreen(this, "menu"));
        registerScreen("map", new LevelMapScreen(this, "map"));

        this.currentScreen = null;
        if (!loadSave()) {
            requestScreen("menu");
        }
    }

    /**
     * Reads the screen name, lets that screen load its own data when the name is registered,
     * requests the screen and deletes the file. It returns true only when a file existed and all
     * of this ran without an exception. If reading throws, the result stays false and the file is
     * not deleted.
     */
    private boolean loadSave() {
        boolean loaded = false;

        try {
            FileHandle saveFile = Gdx.files.local("hexgamesave.dat");
            if (saveFile.exists()) {
                ByteArrayInputStream byteIn = new ByteArrayInputStream(saveFile.readBytes());
                DataInputStream dataIn = new DataInputStream(byteIn);

                String screenName = dataIn.readUTF();
                BaseScreen baseScreen = (BaseScreen) this.screens.get(screenName);
                if (baseScreen != null) {
                    baseScreen.load(dataIn);
                }

                dataIn.close();
                requestScreen(screenName);
                loaded = true;
                deleteSave();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loaded;
    }

    private void registerScreen(String screenName, BaseScreen baseScreen) {
        getPlatform().getInterstitial();
        this.screens.put(screenName, baseScreen);
    }

    public float getBannerHeight() {
        return toWorld((int) this.platform.getBannerPixelHeight());
    }

    public void goTo(String screenName) {
        requestScreen(screenName);
    }

    public float getWorldWidth() {
        return virtualWidth;
    }

    /**
     * Order matters here. Settings, progress, bonuses and strings are set up before the screens
     * are built. Fonts load before the title label takes font 0 and its text. The accessor for
     * Target is registered before any tween uses it. Texture region 0, which render draws as the
     * background, is created here. initScreens runs last because each screen is built with this
     * context.
     */
    public void create() {
        this.buffer = new int[128];
        this.bufferHead = 0;
        this.bufferTail = 0;
        this.camera = new OrthographicCamera();
        this.spriteBatch = new SpriteBatch();
        GameProgress.initialize();
        GameSettings.init();
        GameBonuses.initialize();
        this.gameData = new LevelIds();
        this.strings = Strings2.getInstance(this);
        this.assets = new AssetCache();
        // The colour tween writes 4 values, one more than the engine's default limit.
        Tween.setCombinedAttributesLimit(4);
        Tween.registerAccessor(Target.class, new ActorAccessor());
        this.hud = new Hud(this);
        this.timer = new TweenManager();
        this.assets.loadFont(0);
        this.assets.loadFont(1);
        this.titleLabel = new LabelButton(this.assets.getFont(0));
        this.titleLabel.setText(this.strings.getString(14));
        this.assets.loadTexture(0, BaseScreen.getBackgroundPath(BaseScreen.getBackgroundIndex()));
        this.assets.createTextureRegion(0, 0);
        this.titleLabel.setScale(1.6f, 1.6f);
        this.titleLabel.setOriginFlags(18);
        this.titleLabel.setColor(Color.WHITE);
        initScreens();
        this.lastTouchTime = System.currentTimeMillis();
    }

    public OrthographicCamera getCamera() {
        return this.camera;
    }

    /**
     * Releases only the sprite batch and the asset cache.
     */
    public void dispose() {
        this.spriteBatch.dispose();
        this.assets.dispose();
    }

    /**
     * Events 3, 4 and 5 play the coins sound; TouchListener treats the same ids as handled options.
     */
    public void onEvent(int eventId, Object tag) {
        if (eventId == 3 || eventId == 4 || eventId == 5) {
            if (this.hud != null) {
                this.hud.playSound(20);
            }
        }
    }

    public LevelIds getGameData() {
        return this.gameData;
    }

    public AssetLoader getAssets() {
        return this.assets;
    }

    public float getWorldHeight() {
        return virtualHeight;
    }

    /**
     * The flag is only stored. Apart from isPaused, nothing in this class reads it.
     */
    public void setPaused(boolean value) {
        this.paused = value;
    }

    public Strings getStrings() {
        return this.strings;
    }

    /**
     * Centres the title label on every call before drawing it with the given camera, batch and
     * opacity.
     */
    public void renderLabel(Camera camera, SpriteBatch batch, float opacity) {
        if (this.titleLabel != null) {
            this.titleLabel.setPosition(getWorldWidth() / 2.0f, getWorldHeight() / 2.0f);
            if (getBatch() != null) {
                this.titleLabel.renderWidget(camera, batch, opacity, null, 0.0f, 0.0f);
            }
        }
    }

    /**
     * The longer world side, set in resize, less the banner height.
     */
    public float getMargin() {
        return longWorldSide - getBannerHeight();
    }

    public boolean isPaused() {
        return this.paused;
    }

    public Hud getHud() {
        return this.hud;
    }

    public TweenManager getTweenManager() {
        return this.timer;
    }

    public Platform getPlatform() {
        return this.platform;
    }

    /**
     * Saves the current screen so that resume can restore it.
     */
    public void pause() {
        GameUtils.log(".pause");
        saveGame();
    }

    /**
     * A square world counts as landscape.
     */
    public boolean isLandscape() {
        return getWorldWidth() >= getWorldHeight();
    }

    public SpriteBatch getBatch() {
        return this.spriteBatch;
    }

    /**
     * On each frame, render records touches for the keep-screen-on timer, advances tweens, and
     * then draws. Drawing is skipped when the current screen is locked and nothing was touched
     * this frame. A skipped frame also skips switchScreen and updateCountdown, so a requested
     * screen change waits for a drawn frame.
     */
    public void render() {
        boolean justTouched;
        if (Gdx.input.justTouched()) {
            getPlatform().setKeepScreenOn(true);
            this.lastTouchTime = System.currentTimeMillis();
            justTouched = true;
        } else {
            justTouched = false;
        }

        // After 60 seconds without a touch, the screen is no longer kept on. The timer restarts, so
        // this fires at most once a minute. Math.abs covers a clock that moves backwards.
        if (Math.abs(System.currentTimeMillis() - this.lastTouchTime) > 60000) {
            getPlatform().setKeepScreenOn(false);
            this.lastTouchTime = System.currentTimeMillis();
        }

        float deltaTime = Gdx.graphics.getDeltaTime();
        // Tweens advance on every frame, even when drawing is skipped below.
        this.timer.update(deltaTime);

        if (justTouched || this.currentScreen == null || !this.currentScreen.isLocked()) {
            Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            this.spriteBatch.setProjectionMatrix(this.camera.combined);
            this.spriteBatch.begin();

            this.spriteCount = 0;
            DragWidget.drawCount = 0;

            int backgroundIndex = GameSettings.getInstance().getBg() == 1 ? 20 : 18;

            boolean gameScreenLoaded = this.currentScreen instanceof GameScreen && this.currentScreen.isLoaded();

            GameScreen.drawBackground(this.spriteBatch, this.assets.getTextureRegion(0), getWorldWidth(), getWorldHeight(), backgroundIndex, gameScreenLoaded);

            if (this.currentScreen != null) {
                this.hud.beginRender();
                this.currentScreen.render(deltaTime);
                this.hud.endRender();
            }

            this.spriteBatch.end();
            // Screen changes are applied only after the batch has ended, never in the middle of
            // drawing.
            switchScreen();
            updateCountdown(deltaTime);
        }
    }

    /**
     * The short side stays at 1080 world units and the long side scales with the aspect ratio. For
     * 1280x720 pixels the world is 1920 wide and 1080 high, and for 720x1280 it is 1080 wide and
     * 1920 high. The camera is set with y pointing down.
     */
    public void resize(int width, int height) {
        float longSide;
        if (width > height) {
            virtualHeight = 1080.0f;
            longSide = (1080.0f * width) / height;
            virtualWidth = longSide;
        } else {
            virtualWidth = 1080.0f;
            longSide = (1080.0f * height) / width;
            virtualHeight = longSide;
        }

        longWorldSide = longSide;
        this.camera.setToOrtho(true, virtualWidth, virtualHeight);
    }

    /**
     * Restores and consumes the save that pause wrote, if one exists.
     */
    public void resume() {
        GameUtils.log(".resume");
        loadSave();
    }

    /**
     * Only records the target screen. An unregistered name, a call before initScreens, or the
     * current screen's name leaves no request pending. Of several requests in one frame, the last
     * one wins.
     */
    public void requestScreen(String screenName) {
        this.pendingScreen = (this.screens == null || !this.screens.containsKey(screenName))
                ? null
                : (BaseScreen) this.screens.get(screenName);

        if (this.currentScreen == this.pendingScreen) {
            this.pendingScreen = null;
        }
    }

    /**
     * Scales pixels by world height over screen height. With a screen 720 pixels high and a world
     * height of 1080, 100 pixels become 150 units. When the screen height is not positive, the
     * value is returned unchanged.
     */
    public float toWorld(int screenValue) {
        int screenHeight = Gdx.graphics.getHeight();
        if (screenHeight > 0) {
            return (getWorldHeight() * screenValue) / screenHeight;
        }
        return screenValue;
    }
}
