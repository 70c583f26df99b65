package app.ui;

import app.game.GameContext;
import app.game2.Transitions;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

public class DialogPanel extends ActorGroup implements TweenCallback {
  private boolean enabled;
  private int id;

  public DialogPanel() {
    setEnabled(true);
  }

  public void setValue(int value) {
    id = value;
  }

  public void setEnabled(boolean value) {
    enabled = value;
  }

  /**
   * Nothing happens until the tap. The tap then slides the panel out to the right if animate is
   * set, or else marks it dead, for its group to remove.
   */
  public void scheduleDock(GameContext context, boolean animate) {
    setTapListener(new TapListener() {
      public void onTap(DragWidget e) {
        applyDock(context, animate);
      }
    });
  }

  /**
   * A null action leaves any existing tap listener in place.
   */
  public void scheduleAction(ClickListener f) {
    if (f != null) {
      setTapListener(new TapListener() {
        public void onTap(DragWidget e) {
          f.onClick(e);
        }
      });
    }
  }

  public void dockLeftIfVisible(GameContext context, boolean value) {
    if (value) {
      dockLeft(context);
    }
  }

  @Override
  public void onEvent(int type, BaseTween<?> source) {
    switch (type) {
      // The end of the slide out marks the panel dead.
      case TweenCallback.COMPLETE:
      case TweenCallback.END:
        setDead(true);
        break;
    }
  }

  @Override
  public void layout(GameContext context) {
    float height = context.getBannerHeight();
    setOrigin(context.getWorldWidth() / 2, (context.getWorldHeight() - height) / 2);
  }

  @Override
  public void onShown() {
  }

  public void applyDock(GameContext context, boolean animate) {
    if (animate) {
      dockRight(context);
    } else {
      setDead(true);
    }
  }

  public int getValue() {
    return id;
  }

  /**
   * Slides in from the left, from its left edge plus its scaled width away. For example, left 100
   * and width 300 start 400 further left.
   */
  public void dockLeft(GameContext context) {
    float value = getLeft() + getScaledWidth();
    Transitions.slideIn(context.getTweenManager(), this, -value, null);
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Slide distance is the world width minus the left edge.
   */
  public void dockRight(GameContext context) {
    float value = context.getWorldWidth() - getLeft();
    Transitions.slideOut(context.getTweenManager(), this, value, DialogPanel.this);
  }
}
