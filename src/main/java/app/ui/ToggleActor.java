/*
 * Two-image toggle: the upper drawable is shown while active and the lower one while inactive, and
 * the base size is the larger of the two in each direction. create builds the upper from an icon
 * id and the lower from a stacked atlas region, then sets margin, origin, initial state and
 * listener. The pending-click highlight goes only to the image currently shown.
 */
package app.ui;

import app.drawable.Drawable;
import app.drawable.IconRegion;
import app.drawable.IconStack;
import app.drawable.ResourceSource;
import asset.AssetLoader;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class ToggleActor extends StatefulActor {
  private Drawable lowerDrawable;
  private Drawable upperDrawable;

  private ToggleActor() {
  }

  public static ToggleActor create(AssetLoader assets, boolean pressed, int normalId, int bigId, float x, float y, int originFlags, int margin, DragWidget.ToggleListener toggleListener) {
    ToggleActor result = new ToggleActor();
    result.setUpperDrawable(new IconRegion(assets, normalId));
    IconStack stack = new IconStack();
    stack.add(new ResourceSource(assets.getAtlasRegion(bigId), 0));
    IconRegion lower = new IconRegion(stack);
    result.setMargin(margin);
    result.setLowerDrawable(lower);
    result.setOriginFlags(originFlags);
    result.setOrigin(x, y);
    // setActive runs before setToggleListener, so building the actor does not notify the new
    // listener of its initial state.
    result.setActive(pressed);
    result.setToggleListener(toggleListener);
    return result;
  }

  @Override
  public void setClickPending(boolean pending) {
    super.setClickPending(pending);
    // Only the drawable currently shown reflects the press; the hidden one is cleared.
    if (isActive()) {
      if (getUpperDrawable() instanceof Selectable) ((Selectable) getUpperDrawable()).setSelected(pending);
      if (getLowerDrawable() instanceof Selectable) ((Selectable) getLowerDrawable()).setSelected(false);
    } else {
      if (getUpperDrawable() instanceof Selectable) ((Selectable) getUpperDrawable()).setSelected(false);
      if (getLowerDrawable() instanceof Selectable) ((Selectable) getLowerDrawable()).setSelected(pending);
    }
  }

  @Override
  public void draw(Camera camera, SpriteBatch batch, boolean selected, float dx, float dy) {
    Drawable current = selected ? getUpperDrawable() : getLowerDrawable();
    if (current != null) {
      current.draw(batch, getMarginLeft() + dx, getMarginTop() + dy, getBaseWidth(), getBaseHeight());
    }
  }

  public Drawable getUpperDrawable() {
    return upperDrawable;
  }

  public Drawable getLowerDrawable() {
    return lowerDrawable;
  }

  public void setUpperDrawable(Drawable upperDrawable) {
    this.upperDrawable = upperDrawable;
    updateSize();
  }

  public void updateSize() {
    float width = 0, height = 0;
    if (lowerDrawable != null) {
      // Negative sizes count as 0; a lower of 64 by 40 and an upper of 48 by 56 give a base size
      // of 64 by 56.
      width = Math.max(0, lowerDrawable.getWidth());
      height = Math.max(0, lowerDrawable.getHeight());
    }
    if (upperDrawable != null) {
      width = Math.max(width, upperDrawable.getWidth());
      height = Math.max(height, upperDrawable.getHeight());
    }
    setBaseWidth(width);
    setBaseHeight(height);
    updateBounds();
  }

  public void setLowerDrawable(Drawable lowerDrawable) {
    this.lowerDrawable = lowerDrawable;
    updateSize();
  }

}
