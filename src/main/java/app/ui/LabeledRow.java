/*
 * Builds a fixed row of a nine-patch border, an icon, title and value labels and an optional
 * checkbox, all placed and sized from size, spacing and a 150 column width. setTexts later fills
 * both labels and shows or hides the checkbox.
 */
package app.ui;

import app.drawable.IconSource;
import app.game.Palette;
import asset.AssetLoader;

public class LabeledRow extends ActorGroup {
  private ImageActor checkbox;
  private LabelButton titleLabel;
  private LabelButton valueLabel;
  private boolean hasCheckbox;

  public LabeledRow(AssetLoader assets, int iconRegion, float size, float spacing, boolean hasCheckbox) {
    this.hasCheckbox = hasCheckbox;
    checkbox = null;
    // With size 100 and spacing 10, baseWidth is 200 - 20 + 150 = 330 and baseHeight is 100.
    float baseWidth = 2 * size - (2 * spacing) + columnWidth(), baseHeight = size;
    IconSource source = new IconSource(assets.getNinePatch(2));
    ImageActor border = ImageActor.createFromDrawable(source, size / 3, size / 2, 17, 0);
    border.setBaseSize(baseWidth - (size / 2), baseHeight - (spacing * 2));
    DragWidget icon = ImageActor.createImage(assets.getAtlasRegion(iconRegion), 0, size / 2, 17, 0);
    icon.setBaseSize(size, size);
    if (hasCheckbox) checkbox = ImageActor.createImage(assets.getAtlasRegion(148), baseWidth, size / 2, 20, 0);
    if (hasCheckbox) checkbox.setBaseSize(baseHeight - (spacing * 2), baseHeight - (spacing * 2));
    titleLabel = LabelButton.create(assets, "", 0, Palette.labelColor, size + (columnWidth() / 2) + 30, size / 2, 18, 1, 1, 0, null);
    titleLabel.setTextOffset(-7);
    valueLabel = LabelButton.create(assets, "", 0, Palette.labelColor, size / 2, size / 2, 18, 1, 1, 0, null);
    valueLabel.setTextOffset(-7);
    // Add order is draw order, so the border is drawn under the labels, icon and checkbox.
    addActor(border);
    addActor(titleLabel);
    addActor(icon);
    if (hasCheckbox) addActor(checkbox);
    addActor(valueLabel);
    setBaseSize(baseWidth, baseHeight);
  }

  private float columnWidth() {
    return 150;
  }

  public void setTexts(String titleText, String valueText, boolean showToggle) {
    // Hiding works through the disabled flag; rows built without a checkbox ignore showToggle.
    if (hasCheckbox && checkbox != null) checkbox.disabled = !showToggle;
    if (titleLabel != null) titleLabel.setText(titleText);
    if (valueLabel != null) valueLabel.setText(valueText);
  }
}
