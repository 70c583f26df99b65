/*
 * Paged horizontal scroller whose child is split into pages the width of the panel. Drags move the
 * child by the raw delta. On release it snaps to the page where the drag began, moved one page if
 * the drag passed the threshold. scrollPosition is kept in step and passed to an ActorGroup
 * child's updateVisibility.
 */
package app.ui;

import app.game.GameContext;
import com.badlogic.gdx.math.Vector2;

public class ScrollList extends DragPanel {
	private int scrollPosition;

	private int pendingIndex;

	public ScrollList(GameContext context) {
		super(context);
		setScrollPosition(0);
	}

	@Override
	public void dragBy(float x, float y) {
		DragWidget actor = (DragWidget) children.first();
		if(actor!=null && getWidth() >0f) {
			// The page is |x / width| truncated, so x -950 with width 400 gives page 2.
			setScrollPosition(Math.abs((int) (actor.getX() / getWidth())));
		}
		super.dragBy(x, y);
	}
	@Override
	protected void animate(float delta) {
		super.animate(delta);
		DragWidget actor = (DragWidget) children.first();
		if(actor!=null && getWidth() >0f) {
			setScrollPosition(Math.abs((int) (actor.getX() / getWidth())));
		}
	}
	
	public int getScrollPosition() {
		return scrollPosition;
	}

	public void setScrollPosition(int scrollPosition) {
		this.scrollPosition= scrollPosition;
		if(children!=null) {
			if(children.size==1) {
				DragWidget item =children.first();
				if(item instanceof ActorGroup) {
					((ActorGroup)item).updateVisibility(scrollPosition);
				}
			}
		}
	}

	@Override
	public void onDrag(float dx, float dy, boolean isStart, boolean isEnd, DragWidget caller) {
		if (children.size == 1) {
			DragWidget item = children.first();

			float pageWidth = getWidth();

			float left = item.getLeft(), bottom = item.getBottom(),
					w = item.getWidth(), h = item.getHeight();

			// Uses the raw delta, unlike the doubled delta in DragPanel.
			float newX = item.getX() + dx;
			float newY = item.getY() + dy;

			newX = clampToRange(newX, pageWidth, w, getMaxDistance());

			refreshChildren();

			if (isStart) {
				Vector2 vector = lastTouch;
				// page under the pointer, shifted by 1/20 page width once scrolled past the start
				float offset = 	item.getX() < 0f ? pageWidth / 20 : 0;
				pendingIndex = (int) Math.abs((item.getX() - offset) /  pageWidth);

				snapTo(newX, newY);
				vector.x = newX;
				vector.y = newY;
			}
			if (isEnd) {

				Vector2 vector = lastTouch;
				// The distance dragged since the start decides paging, and a leftward (negative)
				// drag moves forward. For example, page 1 dragged -60 with threshold 24 goes to
				// page 2, target x -800 before clamping.
				float extraVelocity = newX - vector.x;

				int pos = pendingIndex;

				resetAnimation();

				if(exceedsThreshold(extraVelocity)) {
					pos += extraVelocity < 0 ? 1 : -1;
				}
				// Page numbers stop at 0 here; the far end is limited by clampToRange.
				pos = pos < 0 ? 0 : pos;

				setScrollPosition(pos);
				transitionTo(item, clampToRange(-pos * pageWidth, pageWidth, w, 0f), newY);

			} else {
				setTarget(newX, newY);
			}
		}
	}
}
