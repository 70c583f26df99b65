package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;

import app.game.EventListener;
import app.game.FontHolder;
import app.game.GameContext;
import app.game.GameUtils;
import app.game.Palette;
import app.game.Platform;
import app.game.Preferences2;
import app.game.Saveable;
import app.game.Strings;
import app.game.TouchListener;
import app.game.state.GameBonuses;
import app.game.state.GameProgress;
import app.game.state.GameSettings;
import app.game2.Level;
import app.game2.LevelIds;
import app.ui.BoolListener;
import app.ui.DialogFactory;
import app.ui.DialogPanel;
import app.ui.DragWidget;
import app.ui.DragWidget.ClickListener;
import app.ui.ActorGroup;
import asset.AssetLoader;
import asset.AssetNames;
import aurelienribon.tweenengine.TweenManager;

import java.util.ArrayList;

/**
 * Base class for UI screens.
 */
public abstract class BaseScreen implements Screen, InputProcessor, AssetLoader,
    Strings, Saveable 
{
  protected Vector3 touchPos = null;
  /** Input status for the screen. */
  private TouchListener screenState;
  /** Game context. */
  protected GameContext game;
  /** Overlay dialogs. */
  private ActorGroup dialogs;
  /** Screen unique name. */
  private String screenName;
  /** Whether the screen was last laid out for landscape. */
  private boolean landscape;
  /** Whether runStep has loaded the screen. */
  private boolean loaded;
  /** Number of frames rendered. */ 
  private int frameCount;
  /** Counter cycled while the ad handler is ready. */
  private int blinkPhase;
  /** Whether onReady has run since the screen was loaded. */
  private boolean initialized;
  
  /**
   * Creates a screen for the given game under the given name.
   */
  public BaseScreen(GameContext game, String name) {
    this.game = game;
    screenName = name;
    touchPos = new Vector3();
    this.setScreenState(new TouchListener(this, true));
  }
    
  /**
   * Offers a coin bonus once enough levels are unlocked.
   */
  protected void showPromo () {
    // A topmost dialog with value 1 is this promo, which sets that value below. This check keeps
    // it from stacking on itself.
    if (dialogs != null && dialogs.hasChildren()) {
      DragWidget widget = dialogs.last();
      if (widget != null && widget instanceof DialogPanel) {
        int mode = ((DialogPanel) widget).getValue();
        if (mode == 1) {
          return;
        }
      }
    }
    int maxLevel = GameProgress.getInstance().getMaxUnlocked();
    // The offer needs at least 10 unlocked levels.
    boolean offerBonus = maxLevel > 9;
    if (!GameSettings.getInstance().isBonus2018() && offerBonus) {
      // Dismiss dialog when clicked.
      ClickListener callback = new ClickListener() {

        @Override
        public void onClick(DragWidget target) {
          int amount = 2024;
          closeDialog(target);
          GameBonuses.getInstance().addCoins(amount);
          // Setting the flag makes the isBonus2018 check fail afterwards, so the coins are granted
          // only once.
          GameSettings.getInstance().setBonus2018(true, true);
          playSound(20);
        }
      };
      String amount = "+"+Integer.toString(2024);
      DialogPanel panel = DialogFactory.createMessageWithSlotDialog(this,
          formatString(79, amount), amount, callback, 
          157, false);
      panel.setValue(1);
      showDialog(panel, true);
    }
  }
  
  protected boolean redeemCode(String code, String data) {
    boolean ret = false;
    // Preconditions are a 4-character code and data of at least 4 characters. The lookup key is
    // the code plus the last 4 characters of data: "ABCD" and "xy1234" give "ABCD1234".
    if (getGame() != null && getGame().getPlatform() != null
        && code != null && data != null && code.length() == 4 
        && data.length() > 3) {
      Preferences2 pref = getGame().getPlatform().getPreferences();
      if (pref != null) {
        // Check the token.
        String token = pref.getValue(code+data.substring(data.length() - 4));
        if (token != null) {
          // Read the data.
          String[] pair = token.split("_");
          if (pair != null && pair.length > 1) {
            boolean isStar = false;
            if (pair[0] != null && pair[0].startsWith("s")) {
              pair[0] = pair[0].substring(1);
              isStar = true;
            }
            int start = GameUtils.parseIntOrDefault(pair[0]);
            if (start > 8320) {
              start = 8320;
            }
            int end = GameUtils.parseIntOrDefault(pair[1]);
            // start is clamped to 8320 before this check, so only a negative start or an end
            // outside 1..2999999 is rejected.
            if (start >= 0 && start <= 8320 && end > 0 && end < 3000000) {
              int coins = GameBonuses.getInstance().getCoins();
              // A start of 0 adds end coins outright. Any other start tops the balance up to end,
              // so 500 coins with end 2000 adds 1500, and a balance already at or above end adds
              // nothing.
              if (start == 0) {
                GameBonuses.getInstance().addCoins(end);
              } else if (coins < end) {
                GameBonuses.getInstance().addCoins(end - coins);
              }
              if (start > 0) {
                if (isStar) {
                  LevelIds.unlockStarLevels(start);
                } else {
                  LevelIds.unlockLevels(start);
                }
              }
              // The code counts as redeemed even when no coins were added.
              ret = true;
            }
          }
        }
      }
    }
    return ret;
  }
  
  /**
   * Shows the dialog passed as a param into the list of dialogs.
   * @param dialog  the dialog to be shown
   * @param dock  indicates whether a dock is needed or not
   */
  protected void showDialog(DialogPanel dialog, boolean dock) {
    if (dialogs == null) {
      dialogs = new ActorGroup();
    }
    dialogs.addActor(dialog);
    if (dialog != null) {
      // The group takes the flag of the newest dialog. drawDialogs skips the dimming backdrop
      // while that flag is set.
      dialogs.setBackdropHidden(dialog.isBackdropHidden());
    }
    // dialog must be non-null, because it is dereferenced here.
    dialog.dockLeftIfVisible(game, dock);
  }
  
  /**
   * Shows new game dialog if it wasn't displayed before. Does nothing if
   * matching level is not reached.
   * @return  true if a dialog was shown.
   */
  public boolean showNewGameBanner() {
    boolean ret = false;
    if (!GameSettings.getInstance().isFbLogin()) {
      if (GameProgress.getInstance().getMaxUnlocked() > 20
          && hasFlag("banner_new_game")) {
        String link = getGame().getPlatform().getNewGamePromo();
        if (link != null) {
          showDialog(DialogFactory.createLabelWithOptionDialog(
              this, link, true, 
              getString(17),
              new ClickListener() {
            
            @Override
            public void onClick(DragWidget target) {
              getGame().getPlatform().openGameStore(1);
              closeDialog(target);
            }
          }, 157, true), true);
          GameSettings.getInstance().setFbLoginAndSave(true);
          ret = true;
        }
      }
    }
    return ret;
  }
  
  /**
   * Shows a dialog with the message index passed as a param.
   * @param id  the message index
   */
  public void showMessage(int id) {
    DialogPanel dialog = DialogFactory.createSimpleLabelDialog(this,
        id, true, false);
    showDialog(dialog, true);
  }
  
  /**
   * Called once after the screen is loaded.
   */
  protected void onReady() {
    
  }
    
  /**
   * Shows the popup that asks for a new review.
   * @return  whether a popup was shown or not
   */
  protected boolean showRateReminder() {
    boolean ret = false;
    // The game's paused flag acts as a one-shot trigger. It is cleared at once, so the rate
    // reminder is checked only once per pause.
    boolean ready = game.isPaused();
    if (ready) {
      game.setPaused(false);
      GameSettings g = GameSettings.getInstance();
      if (g.isRateReminderDue()) {
        DialogPanel dialog = DialogFactory.createSimpleOptionDialog(this, 
            65, 29, 
            new ClickListener() {
          
          @Override
          public void onClick(DragWidget target) {
            closeDialog(target);
            GameSettings g = GameSettings.getInstance();
            g.setRateGame(2, true);
            Platform p = getGame().getPlatform();
            if (p != null && p.isConnected()) {
              p.rateApp();
            }
          }
        }, 157, 28,
        new ClickListener() {
          
          @Override
          public void onClick(DragWidget target) {
            closeDialog(target);
            GameSettings g = GameSettings.getInstance();
            // Storing the current time tells GameSettings when the reminder was declined.
            g.setRateDialogTime(System.currentTimeMillis(), true);
          }
        }, 158, false);
        ret = true;
        showDialog(dialog, true);
      }
    }
    return ret;
  }
  
  /**
   * Test for a suffix in a string.
   * @param suf  the suffix
   * @param s  the string
   * @return  true if the string ends with the suffix.
   */
  boolean matchesSuffix(String suf, String s) {
    // Returns false when either argument is null.
    return suf != null && s != null && s.endsWith(suf);
  }
  
  protected void showInfoDialog(GameContext game, BoolListener l) {
    float w = getWidth();
    float h = getHeight();
    DialogPanel dialog = app.ui.DialogFactory.createTextDialog(
        game.getAssets(), this, w / 2, h / 2, 850, 842.39996f,
        true, getString(76), 3, true, l);
    showDialog(dialog, true);
  }
  
  /**
   * Dialog with title and description.
   * @param game  the game context
   * @param title  the title text
   * @param desc  the description text
   * @param listener  the click listener, may be null
   */
  protected void showTwoButtonDialog(GameContext game, String title, 
      String desc, ClickListener listener) {
    float w = getWidth();
    float h = getHeight();
    float targetHeight = 421.19998f;
    // Without a listener the dialog is twice as tall: 842.39996 is 2 × 421.19998.
    if (listener == null) {
      targetHeight = 842.39996f;
    }
    DialogPanel dialog = app.ui.DialogFactory.createImageTextDialog(
        game.getAssets(), game, w / 2, h / 2, 850, 
        targetHeight, true, title, desc, 3, true, listener);
    showDialog(dialog, true);
  }
  
  /**
   * Dialog with just an OK button.
   * @param game  the game context
   * @param listener  the click listener, may be null
   */
  protected void showOkDialog(GameContext game, ClickListener listener) {
    float w = getWidth();
    float h = getHeight();
    float targetHeight = 421.19998f;
    if (listener == null) {
      targetHeight = 842.39996f;
    }
    DialogPanel dialog = app.ui.DialogFactory.createMessageDialog(
        game.getAssets(), game, w / 2, h / 2, 850, targetHeight,
        true, getString(20), 3, true, listener);
    showDialog(dialog, true);
  }
  
  /**
   * Hook for subclasses; does nothing by default.
   */
  public void onOptionChanged(int flag) {
  }
  
  protected void ensureDataThenShow(
      final GameContext game, final TouchListener prev) {
    // The method goes on only when nextBlinkPhase returns 0, which means there is no ad handler or
    // it is not ready.
    if (nextBlinkPhase() > 0) {
      return;
    }
    // Rewards are fetched once and kept in GameBonuses. A result that is not an ArrayList still
    // shows the dialog but caches nothing.
    if (GameBonuses.getInstance().getRewards() == null) {
      fetchData(game, new EventListener() {
          
        @Override
        public void onEvent(int id, Object param) {
          if (param instanceof ArrayList) {
            @SuppressWarnings("unchecked")
            ArrayList<String> list = (ArrayList<String>) param;
            GameBonuses.getInstance().setRewards(list);
          }
          showMainDialog(game, prev);
        }
      });
    }  else {
      showMainDialog(game, prev);
    }
  }
  
  /**
   * Shows the main text dialog.
   * @param game  the game context
   * @param prev  the touch listener handed to the dialog
   */
  private void showMainDialog(
      final GameContext game, final TouchListener prev) {
    float w = getWidth();
    float h = getHeight();
    float width = 850;
    float height = 842.39996f;
    String title = getString(77);
    DialogPanel dialog = DialogFactory.createTextInputDialog(
        game.getAssets(), this, w / 2, h / 2, width, height,
        true, title, 3, true, prev);
    showDialog(dialog, true);
  }
  
  /**
   * Cancel all the dialogs created so far.
   */
  public void disposeDialogs() {
    if (dialogs != null) {
      dialogs.dispose();
      // Nulling the group makes the next showDialog or resetState create a fresh one.
      dialogs = null;
    }
  }
  
  /**
   * Pass events to dialogs.
   * @param x  the x coordinate
   * @param y  the y coordinate
   * @param touching  the touch flag
   * @param firstTouch  the first touch flag
   * @return  true if any handled
   */
  protected boolean forwardTouchToDialog(int x, int y, 
      boolean touching, boolean firstTouch) {
    // Only the topmost dialog receives the touch. The touch counts as handled whenever any dialog
    // is present, so the screen underneath never sees it.
    if (dialogs != null && dialogs.hasChildren()) {
      DragWidget card = dialogs.last();
      if (card != null) {
        card.handleTouch(x, y, touching, firstTouch);
      } else {
        dialogs.handleTouch(x, y, touching, firstTouch);
      }
      // This runs after handling, so a dialog that closed during this touch is gone before the
      // next frame.
      dialogs.removeDeadActors();
      return true;
    }
    return false;
  }
  
  public void playClickSound() {
    playSound(0);
  }
  
    @Override
    public void dispose() {
      Gdx.input.setInputProcessor(null);
    }

  /**
   * Leaves the screen for the named target when clicked.
   */
  public class ExitListener implements ClickListener {
    private String levelName;
    
    public ExitListener(String levelName) {
      this.levelName = levelName;
    }

    @Override
    public void onClick(DragWidget gameButton) {
      if (game != null) {
        playClickSound();
        game.goTo(levelName);
      }
    }
  }
    
    /**
     * Set the screen touch state.
     */
    public void setScreenState(TouchListener touchState) {
      this.screenState = touchState;
    }
    
    public AssetLoader getResources() {
      return game.getAssets();
    }

    public GameContext getGame() {
      return game;
    }
    
    public TouchListener getScreenState() {
      return screenState;
    }
    
    public String getCurrentLevelLabel(GameContext game) {
      return formatLevel(game, 42);
    }
    
    public String getNextLevelLabel(GameContext game) {
      return formatLevel(game, 43);
    }
    
    /**
     * A null level clears the current level but leaves the last-played index unchanged.
     */
    protected void saveLevel(Level l) {
      game.getGameData().setCurrentLevel(l);
      // Remember the last played level.
      if (l != null) {
        GameProgress.getInstance().setLastLevel(LevelIds.idOf(l));
      }
    }
    
    public String formatLevel(GameContext game, int format) {
      String ret;
      Level l = game.getGameData().getCurrentLevel();
      if (l == null) {
        ret = null;
      } else {
        // Level indexes start at 0 but are displayed from 1. With no current level the result is
        // null.
        ret = formatString(format, Integer.toString(l.index + 1));
      }
      return ret;
    }
    
    public void selectOption(int flag) {
      // The click sound plays first. With no platform nothing else happens, and when offline
      // a message is shown instead.
      playClickSound();
      if (getGame().getPlatform() != null) {
        if (getGame().getPlatform().isConnected()) {
          getGame().getPlatform().openGameStore(flag);
        } else {
          // Show no network message.
          showMessage(63);
        }
      }
    }
    
    public String getUpdateStatus() {
      String ret = null;
      boolean expired = false;
      if (getGame() != null && getGame().getPlatform() != null) {
        String ver = getGame().getPlatform().translate("levelsVer");
        String stale = getGame().getPlatform().translate("levelsData");
        // Both preferences are required. Otherwise the result is null.
        boolean expires = stale != null && ver != null;
        boolean known = false;
        if (expires) {
          try {
            int current = Integer.parseInt(ver);
            // Older versions report no status.
            known = current >= 8320;
            expired = current > 8320;
          } catch (Exception e) {
            // Unreadable version: no status.
          }
        }
        if (known) {
          if (expired) {
            ret = "update";
          } else {
            String data = formatDate(stale);
            ret = data != null ? data : stale;
          }
        }
      }
      return ret;
    }
    
    public String formatDate(String date) {
      String ret = null;
      String[] pair = null;
      if (date != null) {
        pair = date.split("/");
      }
      // The expected form is "day/month/year". A non-numeric part reads as -1, so the result is
      // null and the caller shows the text as it is.
      if (pair != null && pair.length == 3) {
        int day = GameUtils.parseIntOrDefault(pair[0]);
        int month = GameUtils.parseIntOrDefault(pair[1]);
        int year = GameUtils.parseIntOrDefault(pair[2]);
        // Only years 2017 to 2029 are accepted. Anything else returns null.
        if (day > 0 && day < 32 && month > 0 && month < 13
            && year > 2016 && year < 2030) {
          ret = new StringBuffer().append(
              getString(86 + month)).append(" ").append(day)
              .append(" ").append(year).toString();
        }
      }
      return ret;
    }
    
    public int getBannerId() {
      int ret = -1;
      // Gems fever wins when both flags match. -1 means no banner.
      if (hasFlag("banner_gems_fever")) {
        ret = 165;
      } else if (hasFlag("banner_match_candy")) {
        ret = 166;
      }
      return ret;
    }
    
    public String getScreenName() {
      return screenName;
    }
    
    public boolean hasFlag(String key) {
      boolean ret = false;
      if (getGame() != null && getGame().getPlatform() != null) {
        String value = getGame().getPlatform().translate(key);
        if (value != null) {
          // Verify the language list if any.
          String lang = getLanguage();
          // The preference holds underscore-separated tokens, for example "en_de". "all" matches
          // any language, and otherwise the token must equal getLanguage exactly.
          String[] pair = value.split("_");
          if (pair != null && pair.length > 0) {
            for (String test : pair) {
              if ("all".equals(test)) {
                ret = true;
                break;
              }
              if (lang != null && lang.equals(test)) {
                ret = true;
                break;
              }
            }
          }
        }
      }
      return ret;
    }
    
    public boolean hasFlagLowercase(String key) {
      boolean ret = false;
      if (getGame() != null && getGame().getPlatform() != null) {
        String value = getGame().getPlatform().translate(key);
        if (value != null) {
          String lang = getSystemLanguage();
          // With no system language the result is false, even if the value contains "all".
          if (lang != null) {
            lang = lang.toLowerCase();
            String[] pair = value.split("_");
            if (pair != null && pair.length > 0) {
              for (String test : pair) {
                if ("all".equals(test)) {
                  ret = true;
                  break;
                }
                // This is a substring test on the lowercased system language, so the token "en"
                // matches "en_us". An empty token between two underscores matches any language.
                if (lang.contains(test)) {
                  ret = true;
                  break;
                }
              }
            }
          }
        }
      }
      return ret;
    }
    
    public boolean isLandscape() {
      return landscape;
    }
    
    public TweenManager getTweenManager() {
      return game.getTweenManager();
    }
    
    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK) {
          onBack();
        }
        // Returns false even for BACK, so the event is not reported as consumed.
        return false;
    }

    public float getHeight() {
        return game.getWorldHeight();
    }

    public float getWidth() {
        return game.getWorldWidth();
    }
    
    protected abstract void updateScreen();
    
    /**
     * Updates and draws the loaded screen, each frame.
     */
    protected abstract void renderScreen(float deltaTime);
    
    public float getMinSize() {
      return Math.min(game.getWorldWidth(), game.getWorldHeight());
    }

    protected abstract void onBack();
    
    /**
     * Draws a region scaled and rotated around half its original size,
     * tinted unless the color is null or the neutral tint.
     */
    public static void drawRegion(SpriteBatch batch,
        TextureAtlas.AtlasRegion region, float x, float y, float width,
        float height, float scaleX, float scaleY, Color color,
        float rotation) {
      if (color != null && color.toIntBits() != Palette.NO_TINT) {
        batch.setColor(color);
        // The pivot is half the region's original size, not half the drawn width and height, so
        // rotation and scale centre on the atlas size.
        batch.draw(region, x, y, region.originalWidth / 2,
            region.originalHeight / 2, width, height, scaleX, scaleY,
            rotation);
        // The batch is left white, not restored to the color it had before.
        batch.setColor(Color.WHITE);
      } else {
        batch.draw(region, x, y, region.originalWidth / 2,
            region.originalHeight / 2, width, height, scaleX, scaleY,
            rotation);
      }
    }

    public static void drawSquare(SpriteBatch batch,
        TextureAtlas.AtlasRegion region, float x, float y, float size,
        Color color) {
      drawRegion(batch, region, x, y, size, size, 1.0f, 1.0f, color, 0.0f);
    }

    public static void drawRect(SpriteBatch batch,
        TextureAtlas.AtlasRegion region, float x, float y, float width,
        float height, Color color) {
      drawRegion(batch, region, x, y, width, height, 1.0f, 1.0f, color, 0.0f);
    }
    
    public static int getBackgroundIndex() {
      int index = GameSettings.getInstance().getBg();
      // An out-of-range saved index is reset to 0 and written back to the settings.
      if (index < 0 || index >= AssetNames.backgroundNames.length) {
        GameSettings.getInstance().setBackground(0);
        index = 0;
      }
      return index;
    }

    public static String getBackgroundPath(int index) {
      return "data/backgrounds/" + AssetNames.backgroundNames[index];
    }

    public static int getNextBackgroundIndex() {
      // This wraps around: with 5 backgrounds, index 4 is followed by 0.
      return (getBackgroundIndex() + 1) % AssetNames.backgroundNames.length;
    }
    
    protected void closeDialog(DragWidget target) {
      closeDialogWith(target, true);
    }
    
    public boolean isReady() {
      return false;
    }

    /**
     * Close the dialog passsed as a param. 
     * @param target  the dialog to be closed
     * @param dock  whether to position dialogs or not
     */
    protected void closeDialogWith(DragWidget target, boolean dock) {
      if (dialogs != null) {
        // This does not remove target itself. It tells the dialog holding target that it is shown
        // again and redocks it if that holder is a DialogPanel.
        ActorGroup parent = dialogs.findParentOf(target);
        if (parent != null) {
          parent.onShown();
        }
        if (parent instanceof DialogPanel) {
          ((DialogPanel) parent).applyDock(game, dock);
        }
      }
    }
    
    public void playSound(int index) {
      getGame().getHud().playSound(index);
    }

  public boolean isLoaded() {
    return loaded;
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }
  
  public void showStatusDialog(boolean pause) {
    StringBuffer sb = new StringBuffer();
    String update = getUpdateStatus();
    sb.append(getString(pause ? 100 : 74)).append(" ");
    // "update" is the sentinel from getUpdateStatus. Only that case adds an action button.
    boolean latest = "update".equals(update);
    if (latest) {
      sb.append(getString(83));
    } else if (update != null && update.length() > 2){
      sb.append(formatString(82, update)).append(".");
    } else {
      sb.append(getString(101));
    }
    if (pause) {
      sb.append(" ").append(getString(99));
    }
    String body = sb.toString();
    String status = null;
    ClickListener listener = null;
    if (latest) {
      status = getString(84);
      listener = new ClickListener() {
        
        @Override
        public void onClick(DragWidget target) {
          Platform p = getGame().getPlatform();
          if (p != null && p.isConnected()) {
            p.rateApp();
          } else {
            // Offline dialog.
            showMessage(63);
          }
        }
      };
    }
    showDialog(DialogFactory.createLabelWithOptionDialog(
        this, body, true, status, listener, 
        157, true), true);
  }
  
  public static void fetchData(GameContext game, EventListener l) {
    if (game.getPlatform().getTicker() != null) {
      game.getPlatform().getTicker().addListener(l);
    }
  }
  
  public void onResult(int id, boolean success) {
    if (success) {
      // The coin sound plays only on success.
      if (getGame() != null && getGame().getHud() != null) {
        getGame().getHud().playSound(20);
      }
    }
  }
  
  protected int nextBlinkPhase() {
    int ret = 0;
    if (game.getPlatform().getTicker() != null) {
      if (game.getPlatform().getTicker().isActive()) {
        // While the handler is ready, this yields 1, 2, 3, 1, and so on. Otherwise it yields 0 and
        // leaves the phase where it was.
        blinkPhase = (blinkPhase + 1) % 3;
        ret = blinkPhase + 1;
      }
    }
    return ret;
  }
  
  protected void drawDialogs(SpriteBatch batch,
      float frame, float cx, float cy) {
    if (dialogs != null) {
      if (dialogs.hasChildren() && !dialogs.isBackdropHidden()) {
        // The backdrop is 100 units larger than the world to cover the edges. It is drawn before
        // the dialogs so that they appear on top.
        batch.draw(getAtlasRegion(87), 0, 0, 
            getWidth() + 100, getHeight() + 100);
      }
      dialogs.renderWidget(game.getCamera(), batch, frame, null, cx, cy);
    }
  }
  
  @Override
  public NinePatch getNinePatch(int key) {
    return game.getAssets().getNinePatch(key);
  }
  
  @Override
  public FontHolder getFont(int key) {
    return game.getAssets().getFont(key);
  }

  @Override
  public Music getMusic(int key) {
    return game.getAssets().getMusic(key);
  }
  
  @Override
  public Sound getSound(int key) {
    return game.getAssets().getSound(key);
  }
    
  @Override
  public TextureAtlas.AtlasRegion getAtlasRegion(int key) {
    return game.getAssets().getAtlasRegion(key);
  }

  public DialogPanel getOpenDialog() {
    if (dialogs != null) {
      DragWidget last = dialogs.last();
      if (last instanceof DialogPanel) {
        return (DialogPanel) last;
      }
    }
    return null;
  }
  
  @Override
  public void show() {
    Gdx.input.setInputProcessor(this);
    // Catching the back key routes it to keyDown instead of the system default handling. resume
    // repeats this because pause detaches the processor.
    Gdx.input.setCatchBackKey(true);
  }

  @Override
  public void hide() {
    // Detaching the processor stops a hidden screen from receiving input.
    Gdx.input.setInputProcessor(null);
  }

  @Override
  public void render(float frame) {
    touchPos.x = Gdx.input.getX(0);
    touchPos.y = Gdx.input.getY(0);
    game.getCamera().unproject(touchPos);
    GameBonuses.getInstance().saveBonusTick();
    // The landscape flag follows the game. On a frame where the orientation changes, the screen
    // only relayouts and does no rendering or loading, so the load sequence below slips by one
    // frame.
    if (game.isLandscape() != isLandscape()) {
      setLandscape(game.isLandscape());
      updateScreen();
      if (isLoaded() && dialogs != null) {
        // Reposition dialogs.
        dialogs.layout(game);
      }
    } else {
      if (!isLoaded()) {
        game.renderLabel(game.getCamera(), game.getBatch(), frame);
        // Loading is spread over frames because runStep gets frameCount. frameCount advances until
        // the screen's last step sets the loaded flag.
        runStep(frameCount);
        frameCount++;
        // This resets on every frame before the screen is loaded, so onReady runs once each time
        // it is loaded again after resetState.
        initialized = false;
      } else {
        // Update the visible state.
        renderScreen(frame);
        if (!initialized) {
          initialized = true;
          onReady();
        }
      }
    }
  }

  @Override public void resize(int width, int height) {
    
  }

  @Override public void pause() {
      Gdx.input.setInputProcessor(null);
  }

  @Override public void resume() {
      Gdx.input.setInputProcessor(this);
      Gdx.input.setCatchBackKey(true);
  }

  public void setLandscape(boolean landscape) {
    this.landscape = landscape;
  }
  
  public void resetState() {
    setLoaded(false);
    // Resetting frameCount restarts the runStep load sequence from the background.
    frameCount = 0;
    if (dialogs == null) {
      dialogs = new ActorGroup();
    }
  }
  
  @Override 
  public void loadRegions(int from, int to, int atlas) {
    game.getAssets().loadRegions(from, to, atlas);
  }
  
  @Override 
  public void loadAtlas(int id) {
    game.getAssets().loadAtlas(id);
  }
  
  @Override 
  public void loadPatches(int id, int width) {
    game.getAssets().loadPatches(id, width);
  }
  
  @Override 
  public void loadFont(int id) {
    game.getAssets().loadFont(id);
  }
  
  @Override 
  public void loadTexture(int target, String file) {
    game.getAssets().loadTexture(target, file);
  }
  
  @Override 
  public void loadMusic(int index, String path, boolean stream) {
    game.getAssets().loadMusic(index, path, stream);
  }
  
  @Override 
  public void loadSound(int index, String file) {
    game.getAssets().loadSound(index, file);
  }
  
  /** Loads each sound slot in [from, to) from data/sounds/sound<n>.wav, the file Hud plays it from. */
  public void loadSounds(int from, int to) {
    for (int index = from; index < to; index++) {
      loadSound(index, "data/sounds/sound" + index + ".wav");
    }
  }

  @Override 
  public void reloadTexture(int target) {
    game.getAssets().reloadTexture(target);
  }
  
  protected void reloadBackground() {
    reloadTexture(0);
  }
  
  public void loadBackground() {
    loadTexture(0, getBackgroundPath(getBackgroundIndex()));
    createTextureRegion(0, 0);
  }
  
  @Override 
  public void createTextureRegion(int region, int texture) {
    game.getAssets().createTextureRegion(region, texture);
  }
  
  @Override
  public TextureAtlas getAtlas(int index) {
    return game.getAssets().getAtlas(index);
  }
  
  /**
   * Executes various actions based on the frame count.
   * 
   * @param tick  the current value of the frame counter
   */
  protected void runStep(int tick) {
    // Each case runs on its own frame. Atlases are loaded in steps 1 to 3 before step 4 cuts
    // regions from them, so step 4 must stay after all of them. The third loadRegions argument
    // names an atlas loaded earlier. The region ranges join end to end, with no gaps, from 0 to
    // 253.
    switch (tick) {
    case 0:
      loadBackground();
      break;
    case 1:
      loadAtlas(0);
      loadAtlas(6);
      break;
    case 2:
      loadAtlas(3);
      loadAtlas(1);
      break;
    case 3:
      loadAtlas(4);
      loadAtlas(5);
      break;
    case 4:
      loadRegions(0, 82, 0);
      loadRegions(199, 253, 6);
      loadPatches(0, 5);
      loadRegions(90, 157, 3);
      loadRegions(157, 165, 4);
      loadRegions(165, 199, 5);
      loadRegions(82, 90, 1);
      break;
    case 5:
      // The HUD plays the level music on GameScreen and the menu music on every other screen.
      if (this instanceof GameScreen) {
        getGame().getHud().setMenuMode(false);
      } else {
        getGame().getHud().setMenuMode(true);
      }
      break;
    default:
      break;
    }
  }
  
  public boolean isLocked() {
    return false;
  }
  
  @Override public boolean scrolled(float amountX, float amountY) {
    return false;
  }
    
  @Override public boolean keyUp(int keycode) {
    return false;
  }

  @Override public boolean keyTyped(char character) {
    return false;
  }

  @Override public boolean touchDown(int x, int y, int pointer, int button) {
    return false;
  }

  @Override public boolean touchUp(int x, int y, int pointer, int button) {
      return false;
  }

  @Override public boolean touchDragged(int x, int y, int pointer) {
      return false;
  }

  @Override public boolean mouseMoved(int x, int y) {
      return false;
  }
  
  @Override
  public String formatString(int key, String value) {
    String ret = null;
    // The string helpers return null when there is no game context.
    if (game != null) {
      ret = game.getStrings().formatString(key, value);
    }
    return ret;
  }
  
  @Override
  public String getString(int key) {
    String ret = null;
    if (game != null) {
      ret = game.getStrings().getString(key);
    }
    return ret;
  }
  
  @Override
  public String getLanguage() {
    String ret = null;
    if (game != null) {
      ret = game.getStrings().getLanguage();
    }
    return ret;
  }
  
  @Override
  public String getSystemLanguage() {
    String ret = null;
    if (game != null && game.getStrings() != null) {
      ret = game.getStrings().getSystemLanguage();
    }
    return ret;
  }

}
