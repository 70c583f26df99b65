/*
 * Holds an ordered list of child widgets and passes disposal, dead-child pruning, lookup, layout,
 * click-pending reset, touch and drawing down the tree, recursing into children that are
 * themselves groups. Touch and lookups walk children from last to first, while drawing walks first
 * to last, so later children draw on top and get touch first. Adding or pruning children fires the
 * empty onSizeChanged and onChildrenChanged hooks for subclasses. Touch points and the clip
 * rectangle are shifted into the group's own space before reaching children.
 */
package app.ui;

import app.game.GameContext;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

public class ActorGroup extends DragWidget {
  private boolean backdropHidden;
  protected final Array<DragWidget> children;
  /**
   * Scratch rectangle reused by drawContent for the shifted clip, so no rectangle is allocated per
   * frame.
   */
  private Rectangle tmpRect = new Rectangle();

  public ActorGroup() {
    this.children = new Array<DragWidget>();
  }

  public void dispose() {
    // Disposes from last to first and skips null slots, then empties the list in one step instead
    // of removing children one by one.
    for (int i = children.size - 1; i >= 0; i--) {
      DragWidget elem = children.get(i);
      if (elem != null) elem.dispose();
    }
    children.clear();
  }

  public void addActor(DragWidget dw) {
    if (dw != null) {
      // Null is ignored, so the hooks fire only for a real addition; duplicates are not checked,
      // so one widget can be added twice.
      children.add(dw);
      onSizeChanged();
      onChildrenChanged();
    }
  }

  /**
   * Removes and disposes children whose isDead() is true, and recurses only into groups that
   * stay. Walking backwards keeps removeIndex from skipping entries. Hooks run only when this
   * level lost a child.
   */
  public void removeDeadActors() {
    int i = children.size - 1;
    boolean b = false;
    for (; i >= 0; i--) {
      DragWidget elem = children.get(i);
      if (elem != null) {
        if (elem.isDead()) {
          b = true;
          children.removeIndex(i);
          elem.dispose();
        } else if (elem instanceof ActorGroup) {
          ((ActorGroup) elem).removeDeadActors();
        }
      }
    }
    if (b) {
      onSizeChanged();
      onChildrenChanged();
    }
  }

  /**
   * Returns the group whose direct child is elem, searching depth first from the last child. A
   * match inside a nested group returns at once, but a direct match only sets p and the loop goes
   * on, so a deeper match in an earlier child wins over a direct one; an absent elem gives null.
   */
  public ActorGroup findParentOf(DragWidget elem) {
    int i = children.size - 1;
    ActorGroup p = null;
    for (; i >= 0; i--) {
      DragWidget dw = children.get(i);
      if (dw != null && dw == elem) p = this;
      else if (dw instanceof ActorGroup) {
        ActorGroup a = ((ActorGroup) dw).findParentOf(elem);
        if (a != null) return a;
      }
    }
    return p;
  }

  /**
   * Depth first from the last child; a group is only searched, never matched by its own tag, and
   * the first hit is returned, or null.
   */
  public DragWidget findActorByTag(int tag) {
    for (int i = children.size - 1; i >= 0; i--) {
      DragWidget elem = children.get(i);
      if (elem instanceof ActorGroup) {
        elem = ((ActorGroup) elem).findActorByTag(tag);
        if (elem != null) return elem;
      } else if (elem != null && elem.getTag() == tag) return elem;
    }
    return null;
  }

  public DragWidget first() {
    if (children.size > 0) {
      return children.get(0);
    }
    return null;
  }

  public DragWidget last() {
    if (children.size > 0) {
      return children.get(children.size - 1);
    }
    return null;
  }

  public boolean hasChildren() {
    return children.size > 0;
  }

  public boolean isBackdropHidden() {
    return backdropHidden;
  }

  protected void onSizeChanged() {
  }

  /**
   * Only nested groups get layout; plain widgets are skipped, and this base version positions
   * nothing itself.
   */
  public void layout(GameContext context) {
    for (int i = children.size - 1; i >= 0; i--) {
      DragWidget elem = children.get(i);
      if (elem != null && (elem instanceof ActorGroup)) {
        ((ActorGroup) elem).layout(context);
      }
    }
  }

  public void onShown() {
  }

  protected void onChildrenChanged() {
  }

  public void refreshChildren() {
    // A disabled group leaves its whole subtree untouched; otherwise each child's pending click is
    // cleared, and nested groups repeat the same rule.
    if (disabled) return;
    for (int i = children.size - 1; i >= 0; i--) {
      DragWidget elem = children.get(i);
      if (elem != null) {
        elem.setClickPending(false);
        if (elem instanceof ActorGroup) ((ActorGroup) elem).refreshChildren();
      }
    }
  }

  public void setBackdropHidden(boolean backdropHidden) {
    this.backdropHidden = backdropHidden;
  }

  // Disables every child that is not adjacent to the given index
  public void updateVisibility(int index) {
    for (int i = children.size - 1; i >= 0; i--) {
      DragWidget elem = children.get(i);
      if (elem != null) {
        // For index 3, children 2, 3 and 4 stay enabled and all others are disabled; null slots
        // are skipped.
        elem.disabled = (i + 1 < index) || (i - 1 > index);
      }
    }
  }

  public boolean handleTouch(float x, float y, boolean down, boolean justDown) {
    // Returns false in every case, even when a child handles the touch.
    if (disabled) return false;
    float miX = getLeft(),
      miY = getBottom();
    // Child coordinates are relative to this group's left and bottom and truncated to int; a touch
    // at x 130.7 on a group with left 100 reaches children as 30.
    int adjustedX = (int)(x - miX);
    int adjustedY = (int)(y - miY);
    for (int i = children.size - 1; i >= 0; i--) {
      DragWidget elem = children.get(i);
      if (elem != null) {
        elem.handleTouch(adjustedX, adjustedY, down, justDown);
      }
    }
    // The group itself handles the touch after all its children, with the unshifted coordinates.
    super.handleTouch(x, y, down, justDown);
    return false;
  }

  protected void drawContent(Camera camera, SpriteBatch spriteBatch, float delta, Rectangle clip, float dx, float dy) {
    if (disabled) return;
    // The clip is moved into child space by the group's left, bottom and offset; its width and
    // height stay as given.
    if (clip != null) {
      tmpRect.set(clip);
      tmpRect.setX(tmpRect.getX() - getLeft() - getOffsetX());
      tmpRect.setY(tmpRect.getY() - getBottom() - getOffsetY());
    }
    super.drawContent(camera, spriteBatch, delta, clip, dx, dy);
    int count = children.size;
    // Children get the shifted copy only when a clip was passed, and null otherwise.
    Rectangle loopClip = clip == null ? null : tmpRect;
    // The count is read once, so children added while drawing are not drawn this frame.
    for (int i = 0; i < count; i++) {
      DragWidget elem = children.get(i);
      if (elem != null) elem.renderWidget(camera, spriteBatch, delta, loopClip, dx, dy);
    }
  }
}
