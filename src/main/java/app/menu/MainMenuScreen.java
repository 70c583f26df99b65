/*
 * Builds and runs the main menu screen: a stacked column of text buttons on the left and a column
 * of square icon controls on the right, both held in menuGroup. runStep builds the menu and sets
 * the loaded flag at step 6, and updateScreen rebuilds it while that flag is set. Each frame
 * renderScreen offers the touch to an open dialog first and passes it to menuGroup only if the
 * dialog does not take it, then draws menuGroup under the dialogs. The settings icon opens a
 * dialog whose buttons carry their string id as a tag, and one shared callback switches on that
 * tag. save writes nothing, and load only calls the onBeforeRestore hook.
 */
package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.game.GameApp;
import app.game.GameContext;
import app.game.Platform;

import app.game.state.GameBonuses;
import app.game.state.GameProgress;
import app.game.state.GameSettings;

import asset.AssetLoader;

import app.ui.ActorGroup;
import app.ui.DialogFactory;
import app.ui.DialogPanel;
import app.ui.DragWidget;
import app.ui.ImageActor;
import app.ui.LabelButton;
import app.ui.ToggleActor;
import app.ui.WidgetFactory;

import app.drawable.IconRegion;
import app.drawable.IconSource;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MainMenuScreen extends BaseScreen {

    /**
     * Root of both columns, replaced by each buildMenu call and null until the first build, which
     * is why renderScreen checks it before touch handling and drawing.
     */
    private ActorGroup menuGroup;
    private LabelButton label;
    private boolean labelDirty;

    /**
     * Empty hook run by load before anything else.
     */
    public void onBeforeRestore() { }

    public MainMenuScreen(GameContext game, String id) {
        super(game, id);
    }

    /**
     * Creates a text button at (x, y), applies the margin and the optional width cap, sets layout
     * flags 17, aligns it and adds it to group. The button is returned so the caller can read its
     * scaled size for stacking.
     */
    private LabelButton addLabelButton(AssetLoader assets, ActorGroup group, String text, float x, float y, DragWidget.ClickListener listener, int id, float padding, float maxWidth, float textSize) {
        LabelButton button = LabelButton.createTextButton(assets, text, x, y, 10, textSize, id, listener);

        button.setMargin(padding);

        // A maxWidth of zero or less leaves the button's width uncapped.
        if (maxWidth > 0.0f) {
            button.setMaxWidth(maxWidth);
        }

        button.setLayoutFlags(17);
        button.applyAlignment();
        group.addActor(button);

        return button;
    }

    /**
     * Same steps as addLabelButton, but the text is shifted by yOffset first. Every buildMenu
     * button passes -10 here.
     */
    private LabelButton addOffsetButton(AssetLoader assets, ActorGroup group, String text, float x, float y, DragWidget.ClickListener listener, int id, float padding, float maxWidth, float textSize, float yOffset) {
        LabelButton button = LabelButton.createTextButton(assets, text, x, y, 10, textSize, id, listener);

        button.setTextOffset(yOffset);
        button.setMargin(padding);

        if (maxWidth > 0.0f) {
            button.setMaxWidth(maxWidth);
        }

        button.setLayoutFlags(17);
        button.applyAlignment();
        group.addActor(button);

        return button;
    }

    /**
     * Stacks the left buttons downward by adding each one's scaled height plus a 40 gap to height,
     * while itemWidth keeps the widest. With 100-tall buttons: play at y 0, background at 140
     * (height 240), update at 280 (height 380), leaderboard at 420 (height 520).
     */
    private void buildMenu() {
        AssetLoader assets = this.game.getAssets();
        this.menuGroup = new ActorGroup();

        float worldWidth = this.game.getWorldWidth();
        float worldHeight = this.game.getWorldHeight();

        setLandscape(this.game.isLandscape());

        ActorGroup group = new ActorGroup();

        // The play button starts the stack at y 0, and its width seeds itemWidth.
        DragWidget playButton = addOffsetButton(assets, group, formatString(17, Integer.toString(8320)), worldWidth / 2.0f, 0.0f, new BaseScreen.ExitListener("map"), 157, 45.0f, 400.0f, 1.3f, -10.0f);
        float itemWidth = playButton.getScaledWidth();
        // Puts the origin x at half the scaled width and keeps the current origin y, as is done
        // for each stacked button.
        playButton.setOrigin(playButton.getScaledWidth() / 2.0f, playButton.getOriginY());

        // The trailing + 0.0f adds nothing, so height is the 40 gap plus the play button's height.
        float height = 40.0f + playButton.getScaledHeight() + 0.0f;
        DragWidget backgroundButton = addOffsetButton(assets, group, getString(32), 0.0f, height, new DragWidget.ClickListener() {

            @Override
            public void onClick(DragWidget actor) {
                MainMenuScreen.this.reloadBackground();
            }
        }, 158, 45.0f, 400.0f, 1.3f, -10.0f);
        backgroundButton.setOrigin(backgroundButton.getScaledWidth() / 2.0f, backgroundButton.getOriginY());

        height += backgroundButton.getScaledHeight();
        itemWidth = Math.max(backgroundButton.getScaledWidth(), itemWidth);
        // A null status skips the update entry. The value "update" makes the dialog offer an
        // action, and any other value becomes the url text.
        String updateStatus = getUpdateStatus();

        if (updateStatus != null) {
            boolean isUpdate = "update".equals(updateStatus);
            String url = formatDate(updateStatus);

            // When formatDate returns null, the raw status string is shown instead.
            if (url == null) {
                url = updateStatus;
            }

            height += 40.0f;

            // A final copy lets the anonymous listener capture the url.
            final String urlValue = url;
            DragWidget widget = addOffsetButton(assets, group, getString(81), 0.0f, height, new DragWidget.ClickListener() {

                @Override
                public void onClick(DragWidget actor) {
                    MainMenuScreen.this.showUpdateDialog(isUpdate, urlValue);
                }
            }, 158, 45.0f, 400.0f, 1.3f, -10.0f);

            widget.setOrigin(widget.getScaledWidth() / 2.0f, widget.getOriginY());

            height += widget.getScaledHeight();
            itemWidth = Math.max(widget.getScaledWidth(), itemWidth);
        }

        // The leaderboard entry appears only when canRate is false and the progress check passes.
        if (!GameBonuses.getInstance().canRate() && GameProgress.getInstance().isUnlockedAbove30()) {
            height += 40.0f;
            DragWidget widget = addOffsetButton(assets, group, getString(61), 0.0f, height, new DragWidget.ClickListener() {

                @Override
                public void onClick(DragWidget actor) {
                    MainMenuScreen.this.openLeaderboard();
                }
            }, 158, 45.0f, 400.0f, 1.3f, -10.0f);

            widget.setOrigin(widget.getScaledWidth() / 2.0f, widget.getOriginY());

            height += widget.getScaledHeight();
            itemWidth = Math.max(widget.getScaledWidth(), itemWidth);
        }
        group.setOriginFlags(9);
        // The group sits 40 in from the left, with y at worldHeight minus the stack height minus
        // 40. For example, worldHeight 1080 and height 520 give y 520.
        group.setOrigin(40.0f, worldHeight - height - 40.0f);
        group.setBaseWidth(itemWidth);
        group.setBaseHeight(height);
        group.updateBounds();
        // Icons are 150 square and are placed downward from getHeight() - 190 with 40 gaps. With
        // getHeight() 1080 they land at y 890, 700, 510 and 320.
        ActorGroup iconColumn = new ActorGroup();

        float size = 150.0f;
        float y = getHeight() - size - 40.0f;

        DragWidget imageButton = ImageActor.createAnimated(new IconRegion(assets, 128), 150.0f, y, 12, 0.0f, new DragWidget.ClickListener() {

            @Override
            public void onClick(DragWidget actor) {
                MainMenuScreen.this.showSettingsMenu();
            }
        });

        imageButton.setBaseSize(150.0f, 150.0f);
        iconColumn.addActor(imageButton);

        // Each step down subtracts the previous icon's scaled height plus the 40 gap.
        y -= imageButton.getScaledHeight() + 40.0f;
        // The toggle starts from the saved sound setting, so the icon matches the stored state.
        ToggleActor toggle = ToggleActor.create(assets, GameSettings.getInstance().isSound(), 130, 131, 150.0f, y, 12, 0, new DragWidget.ToggleListener() {

            @Override
            public void onToggle(DragWidget widget, boolean state) {
                // The new state is saved at once, before any sound plays.
                GameSettings.getInstance().setSoundAndSave(state);

                // Turning sound on plays the click sound. Turning it off plays nothing.
                if (state) {
                    MainMenuScreen.this.playClickSound();
                }
            }

        });

        toggle.setBaseSize(150.0f, 150.0f);
        iconColumn.addActor(toggle);

        y -= toggle.getScaledHeight() + 40.0f;
        toggle = ToggleActor.create(assets, GameSettings.getInstance().isMusic(), 132, 133, 150.0f, y, 12, 0, new DragWidget.ToggleListener() {

            @Override
            public void onToggle(DragWidget widget, boolean state) {
                GameSettings.getInstance().setMusicAndSave(state);
                // The HUD is put in menu mode after every music toggle, whether it was turned on
                // or off.
                MainMenuScreen.this.getGame().getHud().setMenuMode(true);
            }

        });

        toggle.setBaseSize(150.0f, 150.0f);
        iconColumn.addActor(toggle);

        y -= toggle.getScaledHeight() + 40.0f;
        // The rate icon is added only when getRateGame() is positive. Otherwise the column ends at
        // the music toggle.
        if (GameSettings.getInstance().getRateGame() > 0) {
            imageButton = ImageActor.createAnimated(new IconRegion(assets, 140), 150.0f, y, 12, 0.0f, new DragWidget.ClickListener() {

                @Override
                public void onClick(DragWidget actor) {
                    MainMenuScreen.this.rateGame();
                }
            });

            imageButton.setBaseSize(150.0f, 150.0f);
            iconColumn.addActor(imageButton);
        }

        iconColumn.setOriginFlags(36);
        // The column is anchored 40 in from the right edge at the top of the screen and spans the
        // full screen height.
        iconColumn.setOrigin(getWidth() - 40.0f, getHeight());
        iconColumn.setBaseWidth(150.0f);
        iconColumn.setBaseHeight(getHeight());
        iconColumn.updateBounds();

        // Both columns go into menuGroup, which is the only group renderScreen touches and draws.
        this.menuGroup.addActor(group);
        this.menuGroup.addActor(iconColumn);
    }

    private String getLabelText() {
        // isCompactLayout returns false, so string 66 is the one used.
        return getString(isCompactLayout() ? 67 : 66);
    }

    private float getLabelSize() {
        // The label width cap is half of getMinSize().
        return getMinSize() * 0.5f;
    }

    private float getPadding() {
        return 40.0f;
    }

    private boolean isCompactLayout() {
        return false;
    }

    /**
     * The dialog text is formatted string 85 plus a newline. For an update it appends string 83
     * and offers option 84. Otherwise it appends string 82 formatted with url and leaves the
     * option text and action null.
     */
    private void showUpdateDialog(boolean isUpdate, String url) {
        String optionText = null;
        DragWidget.ClickListener optionAction = null;
        String content = formatString(85, "8320") + "\n";

        if (isUpdate) {
            content += getString(83);
            optionText = getString(84);
            optionAction = new DragWidget.ClickListener() {

                @Override
                public void onClick(DragWidget actor) {
                    Platform platform = MainMenuScreen.this.getGame().getPlatform();

                    // A null platform gets message 63 the same as an offline one.
                    if (platform != null && platform.isConnected()) {
                        platform.rateApp();
                    } else {
                        MainMenuScreen.this.showMessage(63);
                    }
                }
            };
        } else {
            content += formatString(82, url);
        }

        // The blur flag is passed as true to the dialog factory.
        boolean blur = true;
        DialogPanel dialog = DialogFactory.createLabelWithOptionDialog(this, content, true, optionText, optionAction, 157, blur);

        showDialog(dialog, true);
    }

    /**
     * Offline shows message 63. When connected with a ticker, the ticker is notified with code 4
     * unless nextBlinkPhase() is positive. When connected without a ticker, nothing happens.
     */
    private void openLeaderboard() {
        if (!getGame().getPlatform().isConnected()) {
            showMessage(63);
        } else if (this.game.getPlatform().getTicker() != null) {
            if (nextBlinkPhase() > 0) {
                return;
            }

            try {
                // Any exception from the notification is caught and dropped, so the click returns
                // normally.
                this.game.getPlatform().getTicker().notifyListeners(4, null);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The click sound plays before the platform is checked.
     */
    private void rateGame() {
        playClickSound();

    	// With no platform, this only plays the click sound.
    	if(getGame().getPlatform() != null) {
    		if (getGame().getPlatform().isConnected()) {
    			getGame().getPlatform().rateApp();
    		} else {
    			showMessage(63);
    		}
    	}
    }

    /**
     * Every handled tag closes the dialog before acting. A tag not in the switch does nothing and
     * leaves the dialog open.
     */
    private void showSettingsMenu() {
        DragWidget.ClickListener callback = new DragWidget.ClickListener() {

            @Override
            public void onClick(DragWidget actor) {
                switch (actor.getTag()) {
                    // After closing, offline shows message 63. When connected with a ticker and
                    // nextBlinkPhase() not positive, the screen state is removed from the ticker's
                    // listeners.
                    case 25:
                        MainMenuScreen.this.closeDialogWith(actor, true);

                        if (!MainMenuScreen.this.getGame().getPlatform().isConnected()) {
                            MainMenuScreen.this.showMessage(63);
                        } else if (MainMenuScreen.this.game.getPlatform().getTicker() != null) {
                            if (MainMenuScreen.this.nextBlinkPhase() > 0) {
                                return;
                            }

                            MainMenuScreen.this.game.getPlatform().getTicker().removeListener(MainMenuScreen.this.getScreenState());
                        }
                    break;
                    case 61:
                        MainMenuScreen.this.closeDialogWith(actor, true);
                        MainMenuScreen.this.openLeaderboard();
                    break;
                    case 64:
                        MainMenuScreen.this.closeDialogWith(actor, true);
                        // Opens a two-button dialog with strings 64 and 62 and a null listener.
                        MainMenuScreen.this.showTwoButtonDialog(MainMenuScreen.this.game, MainMenuScreen.this.getString(64), MainMenuScreen.this.getString(62), null);
                    break;
                    case 73:
                        MainMenuScreen.this.closeDialogWith(actor, true);
                        // Opens a fixed web address through the platform.
                        MainMenuScreen.this.getGame().getPlatform().openUrl("https://www.iubenda.com/privacy-policy/POLICY_ID");
                    break;
                    case 105:
                        MainMenuScreen.this.closeDialogWith(actor, true);

                        // An ad is shown only when a platform exists and reports one ready.
                        // Otherwise the dialog just closes.
                        if ((MainMenuScreen.this.game.getPlatform() != null) && MainMenuScreen.this.game.getPlatform().isAdReady()) {
                            MainMenuScreen.this.game.getPlatform().showAd();
                        }
                    break;
                }
            }
        };

        AssetLoader assets = getResources();
        float x = 0.0f;
        float y = 0.0f;
        float width = 0.0f;
        float height = 0.0f;
        // The dialog starts with zero bounds and is sized after its buttons are measured.
        DialogPanel dialog = DialogFactory.createBaseDialog(assets, this.game, x, y, width, height, true, 3, null, true);

        // Buttons are capped at 94% of itemWidth. A min size of 720 gives itemWidth 648 and a cap
        // of 609.12.
        float itemWidth = getMinSize() * 0.9f;
        String status = getGame().getPlatform().getStatusText();
        // Each id is both the label's string id and the tag the callback switches on. The
        // exception is 73, which shows the platform status text instead.
        int[] resources = {61, 64, 25, 73, 105};

        // y starts at 80, and each button adds its height plus 10. Five 100-tall buttons end at
        // 630, so the base height is 710.
        y = 80.0f;

        for (int i = 0; i < resources.length; i++) {
            int id = resources[i];
            String text = id == 73 ? status : getString(id);
            x = itemWidth / 2.0f;
            DragWidget widget = addLabelButton(assets, dialog, text, x, y, callback, 154, getPadding(), itemWidth * 0.94f, 1.0f);

            widget.setTag(id);
            y += widget.getScaledHeight() + 10.0f;
        }

        dialog.setOriginFlags(18);

        x = getWidth() / 2.0f;
        // The dialog origin is placed at the centre of the screen with origin flags 18.
        dialog.setOrigin(x, getHeight() / 2.0f);

        dialog.setBaseWidth(itemWidth);
        dialog.setBaseHeight(y + 80.0f);
        dialog.updateBounds();

        // The first child is shifted right by the dialog's width, keeping its y.
        DragWidget firstButton = dialog.first();

        if (firstButton != null) {
            firstButton.setOrigin(firstButton.getOriginX() + dialog.getWidth(), firstButton.getOriginY());
        }

        dialog.setBackground(WidgetFactory.createDrawablePair(new IconSource(getNinePatch(3)), null));
        showDialog(dialog, true);
    }

    /**
     * Applies a pending label change once. The dirty flag is cleared before the attached check, so
     * a detached label drops the change instead of keeping it for later.
     */
    private void refreshLabel() {
        if (this.label == null) {
            return;
        }

        if (this.labelDirty) {
            this.labelDirty = false;

            if (this.label.isAttached()) {
                String text = getLabelText();

                this.label.setText(text);
                this.label.setMaxWidth(getLabelSize());
                this.label.setMargin(getPadding());
                // The label gets layout flags 18, where buttons use 17.
                this.label.setLayoutFlags(18);
                this.label.applyAlignment();
            }
        }
    }

    @Override
    public void disposeDialogs() {
        super.disposeDialogs();
    }

    @Override
    public void save(DataOutputStream writer) { }

    @Override
    public void load(DataInputStream reader) {
        onBeforeRestore();
    }

    @Override
    protected void updateScreen() {
        // The menu is rebuilt every time this runs while the loaded flag is set, replacing
        // menuGroup each time.
        if (isLoaded()) {
            buildMenu();
        }
    }

    @Override
    protected void onBack() {
        // With no open dialog, back exits the app. An enabled dialog is docked, and a disabled one
        // ignores back.
        DialogPanel dialog = getOpenDialog();

        if (dialog == null) {
            GameApp.exitApp();
        } else if (dialog.isEnabled()) {
            dialog.applyDock(getGame(), true);
        }
    }

    @Override
    public void runStep(int step) {
        // The base step runs first, so the menu is built after the parent's work for the same
        // step.
        super.runStep(step);

        // Step 6 is where the menu is first built and marked loaded.
        if (step == 6) {
            buildMenu();
            setLoaded(true);
        }
    }

    @Override
    public void renderScreen(float deltaTime) {
        SpriteBatch batch = this.game.getBatch();

        // With no batch, the frame neither handles touches nor draws.
        if (batch != null) {
            boolean touched = Gdx.input.justTouched();
            boolean dragging = Gdx.input.isTouched(0);

            // The dialog receives the touch as integer coordinates, while the menu receives the
            // float values.
            if (!forwardTouchToDialog((int)this.touchPos.x, (int)this.touchPos.y, touched, dragging)) {
                if (this.menuGroup != null) {
                    this.menuGroup.handleTouch(this.touchPos.x, this.touchPos.y, touched, dragging);
                }
            }

            refreshLabel();

            if (this.menuGroup != null) {
                this.menuGroup.renderWidget(this.game.getCamera(), batch, deltaTime, null, 0.0f, 0.0f);
            }

            // Dialogs are drawn after menuGroup, so they appear on top of the menu.
            super.drawDialogs(batch, deltaTime, 0.0f, 0.0f);
        }
    }

}
