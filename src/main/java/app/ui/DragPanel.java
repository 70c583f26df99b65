/*
 * Base for panels whose single child can be dragged within the panel. On each drag event, onDrag
 * moves the child by twice the drag delta (five times on the final event), allowing overshoot up
 * to maxDistance. On release, the child is tweened back into range with no overshoot through
 * Transitions.moveTo. Between start and end, setTarget starts a one-second countdown that animate,
 * run each frame from renderWidget, uses to move currentPosition toward targetPosition. lastTouch,
 * targetPosition and currentPosition are shared with subclasses.
 */
package app.ui;

import app.game.GameContext;
import app.game2.Transitions;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public abstract class DragPanel extends DialogPanel implements DragWidget.DragListener {
	private float maxDistance;
	private float animTime;

	private boolean canDragX;
	private boolean canDragY;

	private Rectangle touchBounds;
	private Rectangle drawBounds;

	protected Vector2 lastTouch;
	protected Vector2 targetPosition;
	protected Vector2 currentPosition;

	private float minDragDistance;

	public DragPanel(GameContext context) {
		setContext(context);
		touchBounds = new Rectangle();
		drawBounds = new Rectangle();
		lastTouch = new Vector2();
		targetPosition = new Vector2();
		currentPosition = new Vector2();

		setCanDragX(true);
		setCanDragY(true);
		setMaxDistance(200);

		// One twentieth of the shorter world side, but at least 20; an 800×480 world gives 24.
		minDragDistance = Math.min(context.getWorldHeight(), context.getWorldWidth()) / 20f;
		if (minDragDistance < 20) {
			minDragDistance = 20;
		}
	}

	private float scaleDelta(float delta, boolean isEnd) {
		return delta * (isEnd ? 5 : 2);
	}

	/**
	 * Limits the position to [parentWidth - actorWidth - range, range]. For parent 400, actor 1000
	 * and range 200 that is [-800, 200], and with range 0 it is [-600, 0]. The upper bound is
	 * tested first, so if the bounds cross the upper one wins.
	 */
	protected float clampToRange(float newX, float parentWidth, float actorWidth, float range) {

		float leftMax = range;
		float rightMax = -actorWidth + parentWidth - range;

		if (newX >= leftMax) {
			return leftMax;
		}
		newX = newX < rightMax ? rightMax : newX;

		return newX;
	}

	public float getMaxDistance() {
		return maxDistance;
	}

	public boolean isCanDragX() {
		return canDragX;
	}

	public boolean isCanDragY() {
		return canDragY;
	}

	/**
	 * A negative time stops animate from moving the child.
	 */
	protected void resetAnimation() {
		animTime = -1;
	}

	protected void setTarget(float x, float y) {
		targetPosition.x = x;
		targetPosition.y = y;
		animTime = 1;
	}

	/**
	 * Moves lastTouch and currentPosition to the point and cancels any running animation.
	 */
	protected void snapTo(float x, float y) {
		lastTouch.x = x;
		lastTouch.y = y;
		currentPosition.x = x;
		currentPosition.y = y;
		resetAnimation();
		refreshChildren();
	}

	/**
	 * Places the child at the negated offset clamped with no overshoot, so dragBy(100, 0) puts it
	 * at x -100 when that is in range.
	 */
	public void dragBy(float x, float y) {
		DragWidget actor = (DragWidget) children.first();
		float centerX = clampToRange(-x,
				getWidth(), actor.getWidth(), 0);
		float centerY = clampToRange(-y,
				getHeight(), actor.getHeight(), 0);
		actor.setPosition(centerX, centerY);
	}

	public void setMaxDistance(float maxDistance) {
		this.maxDistance = maxDistance;
	}

	public void setCanDragX(boolean canDragX) {
		this.canDragX = canDragX;
	}

	public void setCanDragY(boolean canDragY) {
		this.canDragY = canDragY;
	}

	protected void transitionTo(DragWidget widget, float x, float y) {
		Transitions.moveTo(getContext().getTweenManager(), widget, x, y);
	}

	protected boolean exceedsThreshold(float delta) {
		return Math.abs(delta) > minDragDistance;
	}

	/**
	 * The remaining time is used as the interpolation alpha, so each frame moves that fraction of
	 * the gap still left. For example, a first frame of 0.1 s moves 90% of the gap. Once the time
	 * reaches 0 it stays 0 and the block is skipped.
	 */
	protected void animate(float delta) {
		float animTime = this.animTime;

		if (animTime > 0) {
			animTime -= delta;
			if (animTime < 0) {
				animTime = 0;
			}
			this.animTime = animTime;

			DragWidget actor0 = (DragWidget) children.first();
			Interpolation interpolation = Interpolation.linear;

			currentPosition.x = interpolation.apply(currentPosition.x, targetPosition.x, animTime / 1f);
			currentPosition.y = interpolation.apply(currentPosition.y, targetPosition.y, animTime / 1f);

			actor0.setPosition(currentPosition.x, currentPosition.y);
		}
	}

	/**
	 * Only the first child added gets the drag flags and this panel as its listener.
	 */
	@Override
	public void addActor(DragWidget actor) {
		super.addActor(actor);
		if (children.size == 1) {
			DragWidget dragActor = (DragWidget) children.first();
			dragActor.setDraggableX(isCanDragX());
			dragActor.setDraggableY(isCanDragY());

			dragActor.setDragListener(this);
		}
	}

	@Override
	public void onDrag(float dx, float dy, boolean isStart, boolean isEnd, DragWidget caller) {
		if (children.size == 1) {
			DragWidget item = children.first();

			float pageWidth = getWidth();
			float pageHeight = getHeight();

			float w = item.getWidth(), h = item.getHeight();

			float newX = item.getX();
			float newY = item.getY();

			// For vertical-only panels the child's height is treated as 10 larger when clamping,
			// which lets it travel 10 further.
			if (!isCanDragX() && isCanDragY()) {
				h += 10;
			}

			if(isCanDragX()) {
				newX += scaleDelta(dx, isEnd);
				newX = clampToRange(newX, pageWidth, w, getMaxDistance());
			}
			if(isCanDragY()) {
				newY += scaleDelta(dy, isEnd);
				newY = clampToRange(newY, pageHeight, h, getMaxDistance());
			}

			// A drag start snaps to the moved point. A drag end cancels animation and tweens each
			// draggable axis back within range with no overshoot. Any other event makes the moved
			// point the animation target.
			if (isStart) {

				snapTo(newX, newY);

			} else if (isEnd) {
				resetAnimation();

				float finalX = isCanDragX() ?
						clampToRange(newX, pageWidth, w, 0) :
						item.getX();
				float finalY = isCanDragY() ?
						clampToRange(newY, pageHeight, h, 0) :  item.getY();


				transitionTo(item,
						finalX,
						finalY);

			} else {
				setTarget(newX, newY);
			}
		}
	}


	@Override
	public void renderWidget(Camera camera,SpriteBatch batch, float delta, Rectangle scissor,
								float x, float y) {
		// animate runs before drawing so the child is drawn at this frame's position.
		animate(delta);
		drawBounds.set(getLeft()+x, getBottom()+y, getWidth(), getHeight());

		super.renderWidget(camera,batch, delta, scissor,x,y);
	}
}
