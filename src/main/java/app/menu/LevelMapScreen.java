/*
 * Builds and runs the level-selection screen: a sideways-scrolling map of level pages, plus
 * buttons for the menu, coins, bonus timer, reward video, level jump and code entry. runStep loads
 * assets and, at its last step, calls buildUi and sets the loaded flag. buildUi calls createMap,
 * which calls buildLevelGrid once per page of 20 levels. While it builds, buildLevelGrid stores
 * the page of the last played level in currentPage, so buildUi can scroll there afterwards. Each
 * frame, renderScreen refreshes the HUD from the GameBonuses and GameProgress singletons, offers
 * touches to an open dialog before the map, and then draws the map and the dialogs.
 */
package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import app.game.GameContext;
import app.game.GameUtils;
import app.game.BuildFlags;
import app.game.Palette;
import app.game.Preferences2;

import app.game.state.GameBonuses;
import app.game.state.GameProgress;
import app.game.state.GameSettings;
import app.game.state.HelpData;
import app.game.state.LevelProgress;

import app.game2.Level;
import app.game2.LevelIds;

import app.ui.DialogFactory;
import app.ui.DialogPanel;
import app.ui.DigitDisplay;
import app.ui.DragWidget;
import app.ui.ActorGroup;
import app.ui.ImageActor;
import app.ui.ImageStrip;
import app.ui.LabelButton;
import app.ui.LabeledRow;
import app.ui.ScrollList;
import app.ui.StringCallback;
import app.ui.WidgetFactory;

import app.drawable.IconRegion;
import app.drawable.IconSource;

import asset.AssetLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Level map: a horizontal strip of pages, each holding 20 levels in a 5x4 grid, plus HUD buttons
 * for coins, bonus timer, reward video and code entry.
 */
public class LevelMapScreen extends BaseScreen {
    /**
     * Top of the actor tree that renderScreen feeds touches to and draws. Each buildUi call
     * replaces it with a new group, dropping the actors of the previous build. While it is null,
     * renderScreen skips both touch handling and drawing.
     */
    private ActorGroup root;
    private LabeledRow coinRow;
    /**
     * Page to scroll to after a build. buildLevelGrid sets it to the page that holds the last
     * played level. If no page holds that level, it keeps its previous value, which starts at 0.
     */
    private int currentPage;
    private ImageActor giftButton;
    private ImageActor giftIcon;
    private LabelButton giftLabel;
    private ImageActor videoButton;
    private LabelButton videoLabel;
    /**
     * Horizontal scroller that holds the map. refreshHud reads its scroll position to choose the
     * title, the header image and the percentage.
     */
    private ScrollList levelList;
    private LabelButton levelTitleLabel;
    private ImageStrip keyStrip;
    private LabelButton percentLabel;

    public LevelMapScreen(GameContext game, String screenName) {
        super(game, screenName);
    }

    /**
     * Draws one star image per earned star, as a row centred on centerX. Nothing is drawn when
     * progress is null or has zero or fewer stars. Example: 2 stars at size 32 and spacing 2 give
     * a step of 34 and a row 2*34-2 = 66 wide, so the stars start at centerX-33 and centerX+1.
     */
    private void drawStars(LevelProgress progress, AssetLoader assets, DialogPanel root, float centerX, float centerY, float size, float spacing) {
        if (progress == null) {
            return;
        }
        int stars = progress.getStars();
        if (stars <= 0) {
            return;
        }
        float step = size + spacing;
        float totalWidth = (stars * step) - spacing;
        // At most three images are drawn, whatever the star count.
        for (int i = 0; i < 3; i++) {
            if (i < stars) {
                int textureId = stars > i ? 174 : 173;
                TextureAtlas.AtlasRegion texture = assets.getAtlasRegion(textureId);
                float originX = (centerX + (i * step)) - (totalWidth / 2.0f);
                DragWidget image = ImageActor.createImage(texture, originX, centerY, 9, 0.0f);
                image.setBaseSize(size, size);
                root.addActor(image);
            }
        }
    }

    /**
     * Builds one page of level tiles laid out row by row: tile i sits in column i%5 and row i/5. A
     * tile can be tapped only when its flag is set or in a debug build. A flagged tile shows its
     * one-based number; an unflagged tile gets a lock image on top. Each tile also shows stars
     * from saved progress.
     */
    private DialogPanel buildLevelGrid(AssetLoader assets, boolean[] completed, String characterId,
                                       float centerX, float centerY, float cellSize, float gridWidth,
                                       int startOffset, float scale, float padding, String highlightLevelId,
                                       int levelStart, int levelCount, float topOffset) {
        DragWidget.ClickListener clickListener = new DragWidget.ClickListener() {
            @Override
            public void onClick(DragWidget widget) {
                int levelIndex = widget.getTag();
                LevelMapScreen.this.launchLevel(Level.fromIndex(levelIndex));
            }
        };

        DialogPanel parent = new DialogPanel();
        int completedCount = completed.length;

        // With the scale 150 and padding 20 that createMap passes, step is 170, and the panel is
        // 5*170+20 = 870 wide and 4*170+20 = 700 high.
        float step = scale + padding;
        float totalWidth = 5.0f * step + padding;
        float totalHeight = 4.0f * step + padding;
        parent.setBaseWidth(totalWidth);
        parent.setBaseHeight(totalHeight);
        // createMap passes the page's left edge as centerX and the page width as cellSize, so the
        // origin lands at the middle of the page.
        parent.setOrigin(centerX + cellSize / 2.0f, centerY + topOffset);
        parent.setOriginFlags(10);
        parent.updateBounds();

        Level tempLevel = new Level(0);
        // Texture ids come from starTextureFor and gemTextureFor using this page number, so the
        // tile look changes every two pages and repeats every eight.
        int pageIndex = startOffset / 20;
        int completedTexId = starTextureFor(pageIndex);
        int highlightedTexId = gemTextureFor(pageIndex);
        TextureAtlas.AtlasRegion highlightedTex = assets.getAtlasRegion(highlightedTexId);
        TextureAtlas.AtlasRegion completedTex = assets.getAtlasRegion(completedTexId);

        // Stops after levelCount tiles, or earlier if the flag array has fewer entries past
        // levelStart.
        for (int i = 0; i < levelCount && i < completedCount - levelStart; i++) {
            // Example with step 170 and padding 20: tile i = 7 is in column 2 and row 1, giving
            // cellX 360 and cellY 190.
            float cellX = padding + (i % 5) * step;
            float cellY = padding + (i / 5) * step;
            boolean unlocked = BuildFlags.isDebug || completed[levelStart + i];
            int globalIndex = startOffset + i;
            // One Level object is reused for every tile; its index is overwritten before each id
            // lookup.
            tempLevel.index = globalIndex;
            String levelId = LevelIds.idOf(tempLevel);
            LevelProgress progress = GameProgress.getInstance().getLevel(levelId);
            // A tile with no progress record, or with a negative star count, counts as having no
            // progress; this later dims its number.
            boolean hasProgress = progress != null && progress.getStars() >= 0;
            // Compared with the last played level id that createMap passes in; a null id never
            // matches.
            boolean isHighlighted = levelId != null && levelId.equals(highlightLevelId);

            TextureAtlas.AtlasRegion texture = assets.getAtlasRegion(isHighlighted ? highlightedTexId : completedTexId);
            float originX = cellX + scale / 2.0f;
            float originY = cellY + scale / 2.0f;

            DragWidget levelWidget = ImageActor.createImage(texture, originX, originY, 18, 0.0f);

            if (isHighlighted) {
                // The highlighted tile is sized by the ratio of the two regions' widths and keeps
                // its own aspect ratio. Example: region widths of 200 and 160 at scale 150 give a
                // width of 187.5.
                float ratio = highlightedTex.getRegionWidth() * scale / completedTex.getRegionWidth();
                float height = ratio * highlightedTex.getRegionHeight() / highlightedTex.getRegionWidth();
                levelWidget.setBaseSize(ratio, height);
                // Runs while createMap is still building pages, before buildUi calls dragBy with
                // this value.
                currentPage = levelStart / 20;
            } else {
                levelWidget.setBaseSize(scale, scale);
            }
            // The click listener turns this tag back into a Level through Level.fromIndex.
            levelWidget.setTag(tempLevel.getNumber());

            // Locked tiles get no listener, so tapping them does nothing.
            if (unlocked) {
                levelWidget.setClickListener(clickListener);
            }
            parent.addActor(levelWidget);

            // Indexed by startOffset + i. This equals levelStart + i, the index used for the
            // unlock check, whenever both offsets are equal, as createMap passes them.
            if (completed[tempLevel.index]) {
                DigitDisplay digitDisplay = new DigitDisplay();
                digitDisplay.setOrigin(originX, cellY + scale / 3.0f);
                digitDisplay.setOriginFlags(18);
                // The flag is already true inside this branch, so the number is dimmed exactly
                // when the level has no progress.
                boolean recentlyCompleted = hasProgress && completed[tempLevel.index];
                if (!recentlyCompleted) {
                    digitDisplay.tint = Palette.DIMMED;
                }
                // Shows the one-based level number, so index 0 displays 1.
                digitDisplay.configure(assets, tempLevel.index + 1, 64.0f, 177);
                parent.addActor(digitDisplay);
            }

            if (!completed[tempLevel.index]) {
                TextureAtlas.AtlasRegion lockTex = getResources().getAtlasRegion(175);
                DragWidget lockWidget = ImageActor.createImage(lockTex, originX, originY, 18, 0.0f);
                parent.addActor(lockWidget);
            }

            // With scale 150, the star row sits at cellY + 78.
            float starsY = cellY + scale - 40.0f - 32.0f;
            drawStars(progress, assets, parent, originX, starsY, 32.0f, 2.0f);
        }
        return parent;
    }

    /**
     * Rebuilds the whole screen. It is called again after a redeemed code and whenever the
     * loaded flag is set.
     */
    private void buildUi() {
        // Runs first so that progress totals are recalculated before any tile or label reads them.
        GameProgress.getInstance().recalculateTotalStars();
        root = new ActorGroup();

        float screenWidth = getWidth();
        float screenHeight = getHeight();
        int iconSize = (int) GameScreen.getButtonSize();
        IconRegion menuIcon = new IconRegion(getResources(), 137);
        // The menu button sits 10 units below the top edge. The premium button, and the video
        // button in portrait, line up on this y.
        float menuButtonY = screenHeight - 10.0f;
        DragWidget menuButton = ImageActor.createAnimated(menuIcon, 10.0f, menuButtonY, 33, 0.0f, new DragWidget.ClickListener() {
            @Override
            public void onClick(DragWidget widget) {
                LevelMapScreen.this.game.goTo("menu");
                LevelMapScreen.this.playSound(0);
            }
        });
        menuButton.setBaseSize(iconSize, iconSize);

        int premiumIcon = getBannerId();
        final int iconId = premiumIcon;
        DragWidget premiumButton = null;
        // The premium button is added only when the banner id is non-negative and
        // isUnlockedAbove10 is true.
        if (premiumIcon >= 0 && GameProgress.getInstance().isUnlockedAbove10()) {
            float premiumSize = iconSize * 1.2f;
            IconRegion premiumIconRegion = new IconRegion(getResources(), premiumIcon);
            float x = screenWidth - 10.0f - premiumSize / 2.0f;
            float y = menuButtonY - premiumSize / 2.0f;
            premiumButton = ImageActor.createAnimated(premiumIconRegion, x, y, 18, 0.0f, new DragWidget.ClickListener() {
                @Override
                public void onClick(DragWidget widget) {
                    // Banner id 165 selects option 0; any other banner selects option 1.
                    int option = (iconId == 165) ? 0 : 1;
                    LevelMapScreen.this.selectOption(option);
                    LevelMapScreen.this.playSound(0);
                }
            });
            premiumButton.setBaseSize(premiumSize, premiumSize);
        }

        ActorGroup centerPanel = new ActorGroup();
        TextureRegion header = getAtlasRegion(193);
        // The header is scaled to 800 wide and keeps its aspect ratio; a 400 by 100 region gives a
        // headerHeight of 200.
        float headerHeight = 800.0f * header.getRegionHeight() / header.getRegionWidth();
        // Four header images, one per category. refreshHud picks one with (scroll / 2) % 4.
        int[] cycle = {187, 190, 193, 196};
        keyStrip = new ImageStrip(getResources(), cycle, 400.0f, headerHeight, 34, 800.0f);
        // The code dialog opens only on every third tap (see showCodeDialog).
        keyStrip.setClickListener(new DragWidget.ClickListener() {
            @Override
            public void onClick(DragWidget widget) {
                LevelMapScreen.this.showCodeDialog();
            }
        });
        centerPanel.addActor(keyStrip);
        levelTitleLabel = LabelButton.create(getResources(), "", 0, Color.WHITE, 440.0f, headerHeight - 100.0f, 12, 1.0f, 1.0f, 0.0f, null);

        // Centres the header, a 720-high map block and a 5-unit gap vertically. Example: a screen
        // 1280 high with a 200 header gives (1280-725-200)/2 + 200 = 377.5.
        float centerPanelY = (screenHeight - 720.0f - 5.0f - headerHeight) / 2.0f + headerHeight;
        centerPanel.setOrigin(screenWidth / 2.0f, centerPanelY);
        centerPanel.setOriginFlags(34);
        centerPanel.setBaseSize(800.0f, headerHeight);
        centerPanel.addActor(levelTitleLabel);

        float percentY = headerHeight - 85.0f;
        float percentX = 460.0f;
        DragWidget starDecoration = ImageActor.createImage(getAtlasRegion(174), percentX, percentY, 9, 0.0f);
        starDecoration.setBaseSize(48.0f, 48.0f);
        centerPanel.addActor(starDecoration);
        float percentLabelX = percentX + 48.0f;
        percentLabel = LabelButton.create(getResources(), "", 1, Color.WHITE, percentLabelX, percentY, 9, 1.0f, 1.0f, 0.0f, null);
        centerPanel.addActor(percentLabel);

        levelList = new ScrollList(game);
        float centerOffsetY = screenHeight / 2.0f;
        // The y origin works out to 0.
        levelList.setOrigin(0.0f, centerOffsetY - centerOffsetY);
        levelList.setBaseSize(screenWidth, screenHeight);
        // Horizontal dragging only, so the list moves page by page sideways.
        levelList.setCanDragY(false);

        // Map tiles are 150 with a spacing of 20. The grids are offset by the panel's y plus 5.
        DragWidget mapField = createMap(getResources(), screenWidth, screenHeight, 150.0f, 20.0f, centerPanelY + 5.0f);
        levelList.addActor(mapField);

        root.addActor(levelList);
        root.addActor(menuButton);
        if (premiumButton != null) {
            root.addActor(premiumButton);
            // The caption is centred under the premium button: its x is the button origin plus
            // half the button width, and it sits 12 units below the button's lower half.
            float labelX = premiumButton.getOriginX() + premiumButton.getBaseWidth() / 2.0f;
            float labelY = premiumButton.getOriginY() - 12.0f - premiumButton.getBaseHeight() / 2.0f;
            LabelButton premiumLabel = LabelButton.create(getResources(), getString(104), 0, Color.WHITE,
                    labelX, labelY, 36, 1.0f, 1.0f, 0.0f, null);
            root.addActor(premiumLabel);
        }
        coinRow = new LabeledRow(getResources(), 136, 128.0f, 14.0f, true);
        coinRow.setOrigin(10.0f, 10.0f);
        coinRow.setOriginFlags(9);
        // Taps do nothing once coins exceed 1000 (see onCoinsPressed).
        coinRow.setClickListener(new DragWidget.ClickListener() {
            @Override
            public void onClick(DragWidget widget) {
                LevelMapScreen.this.onCoinsPressed();
            }
        });

        root.addActor(coinRow);

        // The left layout sets the gift button at x 110, centred vertically. Otherwise it is
        // centred horizontally at y 180.
        boolean landscape = isLandscape();
        float offset = 100.0f;
        float giftX = landscape ? 10.0f + offset : (int) screenWidth / 2;
        int giftY = landscape ? (int) screenHeight / 2 : (int) 10.0f + 170;
        // Label anchor flags are 9 in landscape and 10 in portrait.
        int flags = (landscape ? 1 : 2) | 8;
        giftButton = ImageActor.createImage(getResources().getAtlasRegion(167), giftX, giftY, 34, 0.0f);
        giftButton.setClickListener(new DragWidget.ClickListener() {
            @Override
            public void onClick(DragWidget widget) {
                LevelMapScreen.this.showGiftDialog();
            }
        });
        root.addActor(giftButton);
        // Drawn at the same spot as the gift button. refreshHud gives the two opposite disabled
        // states.
        giftIcon = ImageActor.createImage(getResources().getAtlasRegion(168), giftX, giftY, 34, 0.0f);
        root.addActor(giftIcon);
        // In landscape the label moves back 100 units to x 10; in portrait it shares the button's
        // x.
        giftLabel = LabelButton.create(getResources(), "", 0, Color.WHITE, giftX - (!landscape ? 0 : offset), giftY, flags, 1.0f, 1.0f, 0.0f, null);
        root.addActor(giftLabel);
        // In landscape the video button goes to the right edge at mid-height with anchor 36. In
        // portrait it is centred horizontally at the menu button's y with anchor 34.
        int videoX = landscape ? (int) (screenWidth - 10.0f) : (int) screenWidth / 2;
        int videoY = landscape ? (int) screenHeight / 2 : (int) menuButtonY;
        int videoAnchor = landscape ? 36 : 34;
        videoButton = ImageActor.createImage(getResources().getAtlasRegion(170), videoX, videoY, videoAnchor, 0.0f);
        videoButton.setBaseSize(128.0f, 128.0f);
        videoButton.setClickListener(new DragWidget.ClickListener() {
            @Override
            public void onClick(DragWidget widget) {
                LevelMapScreen.this.showVideoDialog();
            }
        });
        root.addActor(videoButton);
        // In portrait the label sits the button's scaled height plus 10 below it. In landscape it
        // shares the button's position, with anchor 12.
        videoLabel = LabelButton.create(getResources(), formatString(110, "+" + Integer.toString(50)), 0, Color.WHITE,
                videoX, videoY - (landscape ? 0.0f : (videoButton.getScaledHeight() + 10.0f)), (landscape ? 12 : 34),
                1.0f, 1.0f, 0.0f, null);
        root.addActor(videoLabel);
        // The level-jump button appears only once more than 49 levels are unlocked.
        if (GameProgress.getInstance().getMaxUnlocked() > 49) {
            DragWidget selectorButton = ImageActor.createImage(getResources().getAtlasRegion(169),
                    screenWidth - 10.0f, 10.0f, 12, 0.0f);
            selectorButton.setClickListener(new DragWidget.ClickListener() {
                @Override
                public void onClick(DragWidget widget) {
                    LevelMapScreen.this.showLevelSelectDialog();
                }
            });
            root.addActor(selectorButton);
        }

        root.addActor(centerPanel);
        // Must run after createMap, which sets currentPage while building the pages. It moves by
        // whole screen widths: page 3 on a 720-wide screen moves 2160.
        levelList.dragBy(currentPage * screenWidth, 0.0f);
        // These startup checks exclude each other. A shown new-game banner skips the result
        // dialog, the pending level and the rate reminder. showPromo runs in every case.
        boolean bannerShown = showNewGameBanner();
        if (!bannerShown) {
            if (getGame().getGameData().getResult() != null) {
                if (!GameProgress.getInstance().isProgressIncomplete()) {
                    showStatusDialog(false);
                } else {
                    showStatusDialog(true);
                }
                // Clearing the result stops a later rebuild, such as the one after a redeemed
                // code, from showing the status dialog again.
                getGame().getGameData().setResult(null);
            } else if (getGame().getGameData().hasPendingLevel()) {
                // The flag is cleared before launching, so a rebuild does not launch the level a
                // second time.
                getGame().getGameData().setPendingLevel(false);
                launchLevel(getGame().getGameData().getPendingLevel());
            } else {
                showRateReminder();
            }
        }
        showPromo();
    }

    private boolean isUnderLimit() {
        // Exactly 1000 coins still counts as under the limit.
        return GameBonuses.getInstance().getCoins() <= 1000;
    }

    /**
     * The percentage of a fixed total of 120 stars for group level/2, rounded down by integer
     * division: 57 stars give 47%. A null progress object gives 0%.
     */
    private CharSequence formatPercent(int level) {
        GameProgress progress = GameProgress.getInstance();
        int starsEarned = progress != null ? progress.getStars(level / 2) : 0;
        int totalStars = 120;
        int percent = (starsEarned * 100) / totalStars;
        return Integer.toString(percent) + "%";
    }

    private String levelTitle(int level) {
        // Categories 0 to 3 pick strings 35 to 38, using the same (n / 2) % 4 cycle as the header
        // images. A number is appended from chapter 1 on: positions 0 to 7 get a bare title, and 8
        // to 15 get " 2".
        int category = level / 2 % 4;
        String title = getString(category != 1 ? (category != 2 ? (category != 3 ? 35 : 38) : 37) : 36);
        int chapter = level / 8;
        if (chapter > 0) {
            return title + " " + (chapter + 1);
        }
        return title;
    }

    private void showLevelSelectDialog() {
        int total = GameProgress.getInstance().getMaxUnlocked();
        // The highest level offered is one past the unlocked count, capped at 8320.
        int maxLevel = Math.min(8320, total + 1);
        String title = getString(106);
        String message = getString(107).replace("%1", Integer.toString(maxLevel) + "/" + Integer.toString(8320));
        DialogPanel dialog = DialogFactory.createNumberPadDialog(this, title, message, 4, new StringCallback() {
            @Override
            public void accept(String value) {
                if (value != null) {
                    try {
                        // The input is clamped to the range 1 to maxLevel and turned into a
                        // zero-based page of 20 levels, so 41 goes to page 2. Null or non-numeric
                        // input leaves the map where it is.
                        int number = Integer.parseInt(value);
                        if (number < 1) {
                            number = 1;
                        }
                        if (number > maxLevel) {
                            number = maxLevel;
                        }
                        LevelMapScreen.this.scrollToLevel((number - 1) / 20);
                    } catch (Exception ignored) {}
                }
            }
        }, 157);
        showDialog(dialog, true);
    }

    private void showGiftDialog() {
        GameBonuses gifts = GameBonuses.getInstance();
        int remaining = gifts.getBonusSeconds();
        // The dialog opens only after the bonus timer has run out; while it runs, tapping the gift
        // does nothing.
        if (remaining <= 0) {
            DragWidget.ClickListener listener = new DragWidget.ClickListener() {
                @Override
                public void onClick(DragWidget widget) {
                    LevelMapScreen.this.closeDialog(widget);
                    GameBonuses gifts = GameBonuses.getInstance();
                    // The timer is checked again at tap time and restarted before the 100 coins
                    // are added. The coins are therefore given only if the timer is still expired
                    // at that moment.
                    if (gifts.getBonusSeconds() <= 0) {
                        gifts.resetBonusTimer();
                        gifts.addCoins(100);
                        LevelMapScreen.this.playSound(20);
                    }
                }
            };
            String title = getString(108) + ": " + "+" + formatString(110, "100");
            String text = "(" + formatString(109, "4") + ")";
            DialogPanel dialog = DialogFactory.createTwoLineDialog(this, title, text, "100", listener, 157, false);
            showDialog(dialog, true);
        }
    }

    private void showRewardDialog() {
        // refreshHud calls this every frame. It returns unless a platform exists and reports
        // status 1, and it clears that status at once, so one dialog is built per reported reward.
        if (this.game.getPlatform() == null || !(this.game.getPlatform().getRewardStatus() == 1)) return;
        this.game.getPlatform().clearRewardStatus();
        DragWidget.ClickListener listener = new DragWidget.ClickListener() {
            @Override
            public void onClick(DragWidget widget) {
                LevelMapScreen.this.closeDialog(widget);
                GameBonuses gifts = GameBonuses.getInstance();
                // The 50 coins are added when the button is tapped, not when the dialog opens.
                gifts.addCoins(50);
                LevelMapScreen.this.playSound(20);
            }
        };
        String message = formatString(110, Integer.toString(50));
        String button = getString(115);
        DialogPanel dialog = DialogFactory.createMessageWithButtonDialog(this, message, button, listener, 157, false);
        showDialog(dialog, true);
    }

    private void showCodeDialog() {
        HelpData help = HelpData.getInstance();
        // The count is reset once it passes 2, so taps 1 and 2 do nothing and the third tap opens
        // the dialog.
        help.incrementClickCount();
        int clicks = help.getClickCount();
        if (clicks > 2) {
            help.resetClickCount();
            if (getGame().getPlatform() != null) {
                Preferences2 datastore = getGame().getPlatform().getPreferences();
                // The value is set only when a datastore exists and is not enabled.
                if (datastore != null && !datastore.isEnabled()) {
                    datastore.setValue("ids.json");
                }
            }
            DragWidget.ClickListener listener = new DragWidget.ClickListener() {
                @Override
                public void onClick(DragWidget widget) {
                    LevelMapScreen.this.playSound(0);
                    // Each digit button's tag is appended to the entered key, and the whole key is
                    // checked after every tap.
                    int digit = widget.getTag();
                    HelpData helpData = HelpData.getInstance();
                    helpData.appendKey(digit);
                    String value = helpData.getCurrentKey();
                    // Fixed codes are handled first; anything else is redeemed against the shown key.
                    if (LevelMapScreen.this.matchesSuffix("5533", value)) {
                        GameBonuses gifts = GameBonuses.getInstance();
                        gifts.grantRatingBoost();
                    } else if (LevelMapScreen.this.matchesSuffix("5599", value)) {
                        GameSettings settings = GameSettings.getInstance();
                        settings.toggleFlag(2);
                    } else {
                        // A null key or one longer than 12 characters ends the entry: both keys
                        // are cleared and the dialog closes.
                        if (value == null || value.length() > 12) {
                            helpData.setInitKey("", true);
                            helpData.setCurrentKey("", true);
                            LevelMapScreen.this.closeDialog(widget);
                            return;
                        }
                        String prefix = helpData.getInitKey();
                        // Checked against the key shown in the title. If it is not accepted, the
                        // dialog stays open for more digits.
                        boolean accepted = LevelMapScreen.this.redeemCode(prefix, value);
                        if (!accepted) return;
                        helpData.setCurrentKey("", true);
                        helpData.setInitKey("", true);
                        LevelMapScreen.this.closeDialog(widget);
                        LevelMapScreen.this.playSound(20);
                        // After a successful code the keys are cleared and the whole screen is
                        // rebuilt.
                        LevelMapScreen.this.buildUi();
                        return;
                    }
                    // The two fixed codes close the dialog but leave the stored keys as they are.
                    LevelMapScreen.this.closeDialog(widget);
                }
            };
            String code = help.getInitKey();
            // A stored key of exactly four characters is reused, so the same key shows each time
            // the dialog opens. Otherwise a new random four-character key is generated and stored.
            if (code == null || code.length() != 4) {
                code = GameUtils.randomString(4);
                help.setInitKey(code, true);
            }
            DialogPanel dialog = DialogFactory.createGridDialog(this, "KEY: " + code, listener, 157);
            showDialog(dialog, true);
        }
    }

    private void showVideoDialog() {
        DragWidget.ClickListener listener = new DragWidget.ClickListener() {
            @Override
            public void onClick(DragWidget widget) {
                LevelMapScreen.this.closeDialog(widget);
                // Without a platform, the tap only closes the dialog. Coins are added later by
                // showRewardDialog, when the platform reports status 1.
                if (LevelMapScreen.this.game.getPlatform() != null) {
                    LevelMapScreen.this.game.getPlatform().requestReward();
                }
            }
        };
        String topText = formatString(112, "+" + Integer.toString(50));
        String bottomText = getString(111);
        DialogPanel dialog = DialogFactory.createMessageWithButtonDialog(this, topText, bottomText, listener, 157, true);
        showDialog(dialog, true);
    }

    private void scrollToLevel(int level) {
        if (levelList == null) return;
        float screenWidth = getWidth();
        // Moves by whole screen widths: page 2 on a 1080-wide screen is 2160.
        levelList.dragBy(screenWidth * level, 0.0f);
    }

    private void onCoinsPressed() {
        if (!isUnderLimit()) {
            return;
        }
        ensureDataThenShow(getGame(), getScreenState());
    }

    private void openLevel(Level level) {
        // The level is saved before the switch to the game screen.
        saveLevel(level);
        game.goTo("game");
    }

    /**
     * Runs every frame from renderScreen, so the texts track scrolling and the timers live.
     */
    private void refreshHud() {
        // Runs first each frame, so a pending reward dialog opens before the labels are updated.
        showRewardDialog();
        LabeledRow bank = coinRow;
        if (bank != null) {
            String coins = Integer.toString(GameBonuses.getInstance().getCoins());
            boolean underCoinLimit = isUnderLimit();
            bank.setTexts(coins, null, underCoinLimit);
        }
        if (giftLabel != null) {
            String timeText = GameBonuses.getInstance().getBonusTimeText();
            // When there is no timer text, this falls back to string 108, the same string used in
            // the gift dialog title.
            if (timeText == null) {
                timeText = getString(108);
            }
            giftLabel.setText(timeText);
        }
        if (levelList != null) {
            int scroll = levelList.getScrollPosition();
            if (levelTitleLabel != null) {
                levelTitleLabel.setText(levelTitle(scroll));
            }
            if (keyStrip != null) {
                // Selects header image 0 to 3 with the same cycle that levelTitle uses for the
                // text.
                int keyIndex = (scroll / 2) % 4;
                keyStrip.setSelected(keyIndex);
            }
            if (percentLabel != null) {
                percentLabel.setText(formatPercent(scroll));
            }
        }
        int remaining = GameBonuses.getInstance().getBonusSeconds();
        // The gift icon and gift button get opposite disabled flags. While the timer runs, the
        // icon is enabled and the button disabled; after it ends, the reverse.
        boolean enabled = remaining > 0;
        if (giftIcon != null) {
            giftIcon.disabled = !enabled;
        }
        if (giftButton != null) {
            giftButton.disabled = enabled;
        }
        // The video button is enabled only when a reward is both enabled and loaded.
        boolean shop = game.getPlatform() != null && game.getPlatform().isRewardEnabled() && game.getPlatform().isRewardLoaded();
        if (videoButton != null) {
            videoButton.disabled = !shop;
        }
        if (videoLabel != null) {
            videoLabel.disabled = !shop;
        }
    }

    private void launchLevel(Level level) {
        openLevel(level);
    }

    @Override
    public void disposeDialogs() {
        super.disposeDialogs();
    }

    public ActorGroup createMap(AssetLoader assets, float width, float height,
                                float cellSize, float spacing, float yOffset) {
        float pageWidth = (int) width;
        // The page width is cut to whole units, so every page starts at a whole-number x.
        float map_width = LevelIds.pageCount() * pageWidth;

        ActorGroup root = new ActorGroup();
        root.setBaseSize(map_width, height);

        // This one array is passed as the flag array to every page.
        boolean[] unlocked = LevelIds.unlockedFlags;

        float currentX = 0.0f;

        // 8320 levels at 20 per page give 416 pages, placed side by side, each one page width
        // further right.
        for (int startAt = 0; startAt < 8320; startAt += 20) {
            // startAt is passed as both startOffset and levelStart, and the last played level id
            // is passed for highlighting.
            DialogPanel page = buildLevelGrid(assets, unlocked, null,
                    currentX, 0.0f, pageWidth, height,
                    startAt, cellSize, spacing,
                    GameProgress.getInstance().getLastLevel(), startAt, 20, yOffset);
            page.setBackground(WidgetFactory.createDrawablePair(new IconSource(getNinePatch(4)), null));
            root.addActor(page);

            currentX += pageWidth;
        }
        return root;
    }

    /**
     * Maps a page number to a tile texture: categories 0 to 3 give 188, 191, 194 and 197. Pages 0
     * and 1 are category 0, pages 2 and 3 category 1, and the cycle repeats every 8 pages.
     */
    public int starTextureFor(int level) {
        int category = (level / 2) % 4;
        if (category != 1) {
            if (category != 2) {
                return (category != 3) ? 188 : 197;
            }
            return 194;
        }
        return 191;
    }

    /**
     * Texture for the highlighted tile: always one more than starTextureFor for the same page,
     * that is 189, 192, 195 or 198.
     */
    public int gemTextureFor(int level) {
        int category = (level / 2) % 4;
        if (category != 1) {
            if (category != 2) {
                return (category != 3) ? 189 : 198;
            }
            return 195;
        }
        return 192;
    }

    @Override
    public void save(DataOutputStream writer) {
    }

    public void onBeforeRestore() {

    }

    @Override
    public void load(DataInputStream reader) {
        onBeforeRestore();
    }

    @Override
    protected void updateScreen() {
        // Rebuilds only while the loaded flag set in runStep is on.
        if (isLoaded()) {
            buildUi();
        }
    }

    @Override
    protected void onBack() {
        // With no dialog open, back goes to the menu. An open, enabled dialog gets applyDock. An
        // open, disabled dialog makes back do nothing.
        DialogPanel active = getOpenDialog();
        if (active == null) {
            game.goTo("menu");
        } else if (active.isEnabled()) {
            active.applyDock(getGame(), true);
        }
    }

    @Override
    public void runStep(int step) {
        super.runStep(step);
        // Step 0 loads atlas 0 and its regions. Step 6 builds the UI and only then sets the loaded
        // flag, so isLoaded is true only once a first build exists. Other steps run only the base
        // step.
        if (step == 0) {
            loadAtlas(0);
            loadRegions(0, 82, 0);
            return;
        }
        if (step != 6) {
            return;
        }
        buildUi();
        setLoaded(true);
    }

    @Override
    public void renderScreen(float deltaTime) {
        SpriteBatch sb = game.getBatch();
        // Without a batch nothing happens, not even the HUD refresh or touch handling.
        if (sb == null) {
            return;
        }
        refreshHud();
        // Only pointer 0 decides whether the screen is being pressed.
        boolean pointerUp = !Gdx.input.isTouched(0);
        boolean tapped = Gdx.input.justTouched();
        boolean pointerIsDown = !pointerUp;
        Vector3 tp = touchPos;
        int touchX = (int) tp.x;
        int touchY = (int) tp.y;
        // An open dialog gets the touch first, with integer coordinates. The map gets it, with
        // float coordinates, only when the dialog does not take it.
        if (!forwardTouchToDialog(touchX, touchY, tapped, pointerIsDown) && root != null) {
            tp = touchPos;
            root.handleTouch(tp.x, tp.y, tapped, pointerIsDown);
        }
        if (root != null) {
            root.renderWidget(game.getCamera(), sb, deltaTime, null, 0.0f, 0.0f);
        }
        // Dialogs are drawn after the root, so they appear over the map.
        drawDialogs(sb, deltaTime, 0.0f, 0.0f);
    }
}
