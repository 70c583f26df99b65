/*
 * Shows one of six tile layouts at a time, with a page header such as 3/6 and a button that
 * advances to the next page, wrapping after the sixth. refresh rewrites the header, places the
 * TileGrid below it and has the grid build the layout for the current page.
 */
package app.ui;

import app.game.Palette;
import asset.AssetLoader;
import com.badlogic.gdx.graphics.Color;

public class PagerPanel extends ActorGroup {
  private float padding;
  private TileGrid indicator;
  private LabelButton headerLabel;
  private LabelButton nextButton;
  private AssetLoader assets;
  private int pageIndex;
  private float width;

  public PagerPanel(AssetLoader assets, float width, float height, String buttonText) {
    this.assets = assets;
    this.padding = 40f;
    pageIndex = 0;
    this.width = width;
    Color textColor = Palette.labelColor;
    headerLabel = LabelButton.create(assets, "", 1, textColor, width / 2, 40, 10, 1, 1, 0, null);
    addActor(headerLabel);
    // The button is centred on the width, with its y at height minus padding.
    nextButton = LabelButton.createTextButton(assets, buttonText, width / 2, height - this.padding, 34, 1, 157, new ClickListener() {
      public void onClick(DragWidget widget) {
        nextPage();
      }
    });
    addActor(nextButton);
    indicator = new TileGrid();
    // This position is provisional; the refresh call at the end of the constructor moves the grid
    // below the header.
    indicator.setOrigin(width / 2, this.padding);
    indicator.setOriginFlags(10);
    addActor(indicator);
    refresh();
  }

  private String formatPage(int index) {
    // The total of 6 here must match the wrap in nextPage and the six cases in refresh.
    return Integer.toString(index + 1) + "/" + Integer.toString(6);
  }

  public void nextPage() {
    pageIndex++;
    // From page index 5, the next call wraps to 0.
    if (pageIndex >= 6) pageIndex = 0;
    refresh();
  }

  public void refresh() {
    float offsetY = padding;
    if (headerLabel != null) {
      headerLabel.setText(formatPage(pageIndex));
      // The grid sits one padding, the header height and another padding down; a 30 high header
      // puts it at 40 + 30 + 40 = 110.
      offsetY += headerLabel.getScaledHeight() + padding;
    }
    if (indicator != null) {
      indicator.setOrigin(width / 2, offsetY);
      indicator.updateBounds();
      switch (pageIndex) {
        case 0:
          indicator.buildLayoutA(assets, indicator);
          break;
        case 1:
          indicator.buildLayoutB(assets, indicator);
          break;
        case 2:
          indicator.buildLayoutC(assets, indicator);
          break;
        case 3:
          indicator.buildLayoutX(assets, indicator);
          break;
        case 4:
          indicator.buildLayoutY(assets, indicator);
          break;
        case 5:
          indicator.buildLayoutZ(assets, indicator);
          break;
      }
      indicator.getScaledHeight();
    }
  }
}
