/*
 * Widget holding one boolean active state that flips on every click and is reported to the toggle
 * listener on each change, then drawn by a subclass through draw with that state.
 */
package app.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

public abstract class StatefulActor extends DragWidget {
  private boolean state;

  public StatefulActor() {
    // Passing null still installs the toggling listener, because the override ignores its
    // argument.
    setClickListener(null);
    setInteractive(true);
  }

  // Any listener passed in is replaced by one that toggles the state
  @Override
  public void setClickListener(ClickListener l) {
    super.setClickListener(new ClickListener() {
      public void onClick(DragWidget e) {
        toggleActive();
      }
    });
  }

  public boolean isActive() {
    return state;
  }

  public abstract void draw(Camera camera, SpriteBatch batch, boolean selected, float dx, float dy);

  public void setActive(boolean active) {
    // The listener fires on every call, even when the value does not change.
    state = active;
    if (getToggleListener() != null) getToggleListener().onToggle(this, isActive());
  }

  public void toggleActive() {
    setActive(!isActive());
  }

  @Override
  protected void drawContent(Camera camera, SpriteBatch spriteBatch, float delta, Rectangle clip, float dx, float dy) {
    super.drawContent(camera, spriteBatch, delta, clip, dx, dy);
    draw(camera, spriteBatch, isActive(), dx, dy);
  }
}
