/*
 * Builds a title and four option rows, each with a background, icon, count label and price button,
 * stacking them downward and sizing the panel to fit. Row 0 shows coins and its button only
 * reports false to the callback; rows 1 to 3 map to power-up types 0, 3 and 1 for counts, prices
 * and purchases. A successful usePowerup refreshes the counts and reports true, any failure
 * reports false, and counts are also re-read after every render.
 */
package app.ui;

import app.drawable.ResourceSource;
import app.game.GameContext;
import app.game.Palette;
import app.game.state.GameBonuses;
import app.menu.DialogBuilder;
import asset.AssetLoader;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;

public class OptionsPanel extends ActorGroup {
  private BoolListener callback;
  private LabelButton[] rows;

  public OptionsPanel(GameContext game, String title, float w, BoolListener callback) {
    this.callback = callback;
    // One count label per row, indexed like the rows, so refreshOptions can update the text in
    // place.
    rows = new LabelButton[4];
    DragWidget nameLabel = LabelButton.create(game.getAssets(), title, 0, Palette.labelColor, w / 2, 5, 10, 1, 1, 0, null);
    float y = 0;
    // Rows start below the title plus 25; each takes 160 and a 5 gap, so a 40 high title puts rows
    // at 65, 230, 395 and 560, and the panel height is 725 + 25 = 750.
    y += nameLabel.getScaledHeight() + 5 + 20;
    addActor(nameLabel);
    for (int i = 0; i < 4; i++) {
      float rowHeight = addOptionRow(game, w, y, i);
      y += rowHeight + 5;
    }
    setBaseSize(w, y + 25);
  }

  private String optionText(int index) {
    // With no GameBonuses instance every row reads 0.
    int count = 0;
    GameBonuses bonuses = GameBonuses.getInstance();
    if (bonuses != null) {
      if (index == 0) {
        count = bonuses.getCoins();
      } else if (index == 1) {
        count = bonuses.getCountFor(0);
      } else if (index == 2) {
        count = bonuses.getCountFor(3);
      } else if (index == 3) {
        count = bonuses.getCountFor(1);
      }
    }
    return Integer.toString(count);
  }

  private void handleOptionClick(BoolListener l, int index) {
    if (index == 0) {
      // Row 0 never spends anything; it only reports false, or does nothing without a callback.
      if (l == null) return;
      l.onChanged(false);
      return;
    }
    GameBonuses bonuses = GameBonuses.getInstance();
    if (bonuses == null) return;
    int type = toValue(index);
    // An index with no power-up type stops here without calling the listener.
    if (type < 0) return;
    if (bonuses.usePowerup(type)) {
      refreshOptions();
      if (l != null) l.onChanged(true);
      return;
    }
    if (l == null) return;
    l.onChanged(false);
  }

  private float addOptionRow(GameContext game, float w, float y, int index) {
    AssetLoader assets = game.getAssets();
    ActorGroup row = new ActorGroup();
    row.setOrigin(0, y);
    row.setBaseSize(w, 160);
    row.setBackground(WidgetFactory.createDrawablePair(new ResourceSource(assets.getAtlasRegion(154)), null));
    addActor(row);

    TextureAtlas.AtlasRegion icon = assets.getAtlasRegion(iconRegionId(index));
    // 80 is half the 160 row height, so icon, label and button share the row's vertical centre.
    float centerY = y + 80;
    DragWidget iconImage = ImageActor.createImage(icon, 90, centerY, 18, 0);
    iconImage.setBaseSize(96, 96);
    addActor(iconImage);

    // The count text is read once here and kept current by refreshOptions.
    rows[index] = LabelButton.create(assets, optionText(index), 0, Palette.labelColor, 160, centerY, 17, 1, 1, 0, null);
    addActor(rows[index]);

    float priceW = w * 0.5f;
    DragWidget priceBtn = DialogBuilder.createIconButton(assets, 136, w - 10 - (priceW / 2), centerY, valueText(index), new DragWidget.ClickListener() {
      @Override
      public void onClick(DragWidget e) {
        // Each row's listener keeps its own index, while the panel's callback field is read at
        // click time.
        handleOptionClick(callback, index);
      }
    }, priceW, 1, 64, 100);
    // Moves the button's origin 20 on x and by half its scaled height plus 6 on y from where
    // createIconButton placed it.
    priceBtn.setOrigin(priceBtn.getOriginX() - 20, priceBtn.getOriginY() - (priceBtn.getScaledHeight() / 2) - 6);
    addActor(priceBtn);
    return 160;
  }

  private int toValue(int index) {
    if (index == 1) return 0;
    if (index == 2) return 3;
    if (index == 3) return 1;
    return -1;
  }

  private int iconRegionId(int index) {
    if (index == 1) return 110;
    if (index == 2) return 112;
    if (index == 3) return 111;
    return 136;
  }

  private String valueText(int index) {
    int price = 0;
    if (index == 1) price = GameBonuses.priceFor(0);
    else if (index == 2) price = GameBonuses.priceFor(3);
    else if (index == 3) price = GameBonuses.priceFor(1);
    // A zero price, which row 0 always has, shows + instead of a number.
    return price > 0 ? Integer.toString(price) : "+";
  }

  public void refreshOptions() {
    if (rows == null) return;
    for (int i = 0; i < 4; i++) {
      // Stops early if rows holds fewer than four labels.
      if (i >= rows.length) return;
      LabelButton label = rows[i];
      if (label != null) label.setText(optionText(i));
    }
  }

  @Override
  public void onShown() {
    super.onShown();
  }

  @Override
  public void renderWidget(Camera camera, SpriteBatch batch, float delta, Rectangle clip, float dx, float dy) {
    super.renderWidget(camera, batch, delta, clip, dx, dy);
    // Counts are re-read after every render, so changes made elsewhere show within a frame.
    refreshOptions();
  }
}
