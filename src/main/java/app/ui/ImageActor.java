/*
 * Widget that draws one Drawable inside its margins, sized from the drawable's own width and
 * height. Static factories build a bare actor through initActor, which sets origin flags, origin,
 * margin and click listener, then attach a texture region, a drawable or an animation. The pressed
 * state is mirrored onto drawables that implement Selectable, and frame calls pass through to
 * IconArray drawables.
 */
package app.ui;

import app.drawable.AnimatedDrawable;
import app.drawable.Drawable;
import app.drawable.IconArray;
import app.drawable.ResourceSource;
import app.menu.GameScreen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class ImageActor extends DragWidget {
  /**
   * May be null; drawing and setFrame then do nothing and getFrame returns 0.
   */
  protected Drawable drawable;
  public float shiftX = 0.0F;
  public float shiftY = 0.0F;

  protected ImageActor() {
  }

  /**
   * Shared by the factories and usable for any DragWidget; the click listener may be null, as
   * createFromDrawable passes.
   */
  protected static void initActor(DragWidget actor, float x, float y, int originFlags, float margin, DragWidget.ClickListener clickListener) {
    actor.setOriginFlags(originFlags);
    actor.setOrigin(x, y);
    // The margin is the touch padding around the image: 0, or 25 to 60.
    actor.setMargin(margin);
    actor.setClickListener(clickListener);
  }

  // Create a layout image from an existing render image
  public static ImageActor createImage(TextureRegion region, float x, float y, int originFlags, float margin) {
    // Wraps the region in a ResourceSource and defers to createFromDrawable, so no click listener
    // is set.
    return createFromDrawable(new ResourceSource(region), x, y, originFlags, margin);
  }

  // Create a layout image from an existing render image
  public static ImageActor createFromDrawable(Drawable drawable, float x, float y, int originFlags, float margin) {
    ImageActor image = createBare(x, y, originFlags, margin, null);
    image.setDrawable(drawable);
    return image;
  }

  private static ImageActor createBare(float x, float y, int originFlags, float margin, DragWidget.ClickListener clickListener) {
    ImageActor ia = new ImageActor();
    ImageActor.initActor(ia, x, y, originFlags, margin, clickListener);
    return ia;
  }

  public static ImageActor createAnimated(AnimatedDrawable animation, float x, float y, int originFlags, float margin, ClickListener clickListener) {
    ImageActor image = createBare(x, y, originFlags, margin, clickListener);
    image.setDrawable(animation);
    return image;
  }

  @Override
  public void setClickPending(boolean b) {
    super.setClickPending(b);
    if (getDrawable() instanceof Selectable) {
      ((Selectable) getDrawable()).setSelected(b);
    }
  }

  protected float getDragThreshold() {
    // Half the screen's button size; a button size of 96 gives a threshold of 48.
    return GameScreen.getButtonSize() / 2;
  }

  public void dispose() {
    super.dispose();
    // Runs after super.dispose to drop the drawable reference; the base size stays as it was,
    // because setDrawable skips resizing on null.
    setDrawable(null);
  }

  public Drawable getDrawable() {
    return drawable;
  }

  public int getFrame() {
    return (drawable instanceof IconArray) ? ((IconArray) drawable).getFrame() : 0;
  }

  public void setDrawable(Drawable drawable) {
    this.drawable = drawable;
    // A null drawable keeps the previous base size, but the bounds are still recomputed.
    if (drawable != null) setBaseSize(drawable.getWidth(), drawable.getHeight());
    updateBounds();
  }

  public void setFrame(int index) {
    if (drawable instanceof IconArray) {
      ((IconArray) drawable).setFrame(index);
    }
  }

  @Override
  protected void drawContent(Camera camera, SpriteBatch spriteBatch, float delta, Rectangle clip, float dx, float dy) {
    super.drawContent(camera, spriteBatch, delta, clip, dx, dy);
    if (drawable != null) {
      // Drawn after the base content at the margin offset plus dx and dy, stretched to the base
      // size.
      drawable.draw(spriteBatch, getMarginLeft() + dx, getMarginTop() + dy, getBaseWidth(), getBaseHeight());
    }
  }
}
