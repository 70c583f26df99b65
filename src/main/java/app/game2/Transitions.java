/*
 * Builds every tween and starts it on the given TweenManager, so nothing moves until that manager
 * is updated. UI helpers move widgets from their current state. Board effects first reset a pooled
 * sprite with place, then wrap the tween or timeline in effect, which adds the delay and the begin
 * and end callbacks before start. Positions are absolute targets; on this board a smaller y is
 * higher, as rise and drop show.
 */
package app.game2;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quad;

/**
 * The game's canned tweens on the tween engine, with ActorAccessor's types (1 position, 3 scale,
 * 4 rotation, 5 alpha). Board effects take the cell position and tile size relative to the board;
 * they start after delay, call the target's onStart then, and mark it dirty when they end, which
 * lets the board layer take the sprite back.
 */
public class Transitions {
    /**
     * Shared by both slides and by moveTo: each covers its distance in 0.3 seconds, whatever the
     * distance.
     */
    private static final float SLIDE_TIME = 0.3f;

    /**
     * Moves the target away by dx, speeding up (a dialog being closed); callback, if any, gets
     * the engine's COMPLETE event.
     */
    public static void slideOut(TweenManager manager, Target target, float dx, TweenCallback callback) {
        // With x at 100 and dx -480, the target ends at -380; y is unchanged.
        slide(Tween.to(target, 1, SLIDE_TIME).ease(Quad.IN), target, dx, callback).start(manager);
    }

    /**
     * Brings the target in from dx away to where it is, slowing down (a dialog being shown).
     */
    public static void slideIn(TweenManager manager, Target target, float dx, TweenCallback callback) {
        // Tween.from jumps the target to x + dx and eases it back to the x read now.
        slide(Tween.from(target, 1, SLIDE_TIME).ease(Quad.OUT), target, dx, callback).start(manager);
    }

    private static Tween slide(Tween tween, Target target, float dx, TweenCallback callback) {
        tween.target(target.getX() + dx, target.getY());
        if (callback != null) {
            tween.setCallback(callback);
        }
        return tween;
    }

    public static void moveTo(TweenManager manager, Target target, float x, float y) {
        // Stops earlier position tweens on this target so two moves do not fight; scale or alpha
        // tweens keep running.
        manager.killTarget(target, 1);
        Tween.to(target, 1, SLIDE_TIME).target(x, y).ease(Quad.OUT).start(manager);
    }

    /**
     * Scales the target to (scaleX, scaleY) and back.
     */
    public static void pop(TweenManager manager, Target target, float scaleX, float scaleY, float duration) {
        // One yoyo repeat plays forward and then back, so the pop lasts twice duration and ends at
        // the starting scale.
        Tween.to(target, 3, duration).target(scaleX, scaleY).repeatYoyo(1, 0).start(manager);
    }

    /**
     * A short sideways shake around the current position.
     */
    public static void shake(TweenManager manager, Target target) {
        // The spot is captured now, and the last step returns exactly to it.
        float x = target.getX();
        float y = target.getY();
        // Six steps of 0.05 seconds: left 8, then right, left, right and left through the yoyo,
        // then home, 0.3 seconds in all.
        Timeline.createSequence()
                .push(Tween.to(target, 1, 0.05f).target(x - 8, y))
                .push(Tween.to(target, 1, 0.05f).target(x + 8, y).repeatYoyo(3, 0))
                .push(Tween.to(target, 1, 0.05f).target(x, y))
                .start(manager);
    }

    /**
     * Floating score: starts at the sprite's anchor at the given scale and rises by distance over
     * one second while fading.
     */
    public static void animateScore(TweenManager manager, Target sprite, float distance, float scale) {
        // Position 0,0 is the anchor the score is drawn from, so the rise target is simply
        // -distance.
        sprite.setPosition(0, 0);
        sprite.setScale(scale, scale);
        sprite.getColor().a = 1;
        // Passed through effect with delay 0, so the sprite is marked dirty once both parallel
        // tweens finish after one second.
        effect(Timeline.createParallel()
                .push(Tween.to(sprite, 1, 1.0f).target(0, -distance).ease(Quad.OUT))
                .push(Tween.to(sprite, 5, 1.0f).target(0).ease(Quad.IN)), sprite, 0).start(manager);
    }

    /**
     * A beam from its cell to the cell (col, row), reached after duration.
     */
    public static void beamTo(TweenManager manager, Target sprite, float x, float y, float tileWidth, float tileHeight, float duration, int col, int row, float delay) {
        // place sets a square of tileWidth; setHeight then gives the real tile height.
        place(sprite, x, y, tileWidth);
        sprite.setHeight(tileHeight);
        // The end point is cell-scaled: col 3 and row 2 with 60 by 70 tiles end at (180, 140).
        effect(Tween.to(sprite, 1, duration).target(col * tileWidth, row * tileHeight).ease(Linear.INOUT), sprite, delay).start(manager);
    }

    /**
     * Grows to twice its size while fading out.
     */
    public static void burst(TweenManager manager, Target sprite, float x, float y, float tile, float duration, float delay) {
        place(sprite, x, y, tile);
        // Scale and alpha run side by side over the same duration, starting from the scale of 1
        // and full opacity set by place.
        effect(Timeline.createParallel()
                .push(Tween.to(sprite, 3, duration).target(2, 2).ease(Quad.OUT))
                .push(Tween.to(sprite, 5, duration).target(0)), sprite, delay).start(manager);
    }

    /**
     * Swells for growTime, then shrinks away for fadeTime.
     */
    public static void pulseOut(TweenManager manager, Target sprite, float x, float y, float tile, float growTime, float delay, float fadeTime) {
        place(sprite, x, y, tile);
        // The steps run in sequence, so the effect lasts growTime plus fadeTime after its delay.
        effect(Timeline.createSequence()
                .push(Tween.to(sprite, 3, growTime).target(1.3f, 1.3f).ease(Quad.OUT))
                .push(Tween.to(sprite, 3, fadeTime).target(0, 0).ease(Quad.IN)), sprite, delay).start(manager);
    }

    /**
     * Grows from nothing to full size.
     */
    public static void scaleIn(TweenManager manager, Target sprite, float x, float y, float tile, float duration, float delay) {
        place(sprite, x, y, tile);
        // Zeroed after place so the sprite shows nothing, rather than a full tile, while it waits
        // out its delay.
        sprite.setScale(0, 0);
        effect(Tween.to(sprite, 3, duration).target(1, 1).ease(Quad.OUT), sprite, delay).start(manager);
    }

    /**
     * Rises one tile while fading out.
     */
    public static void rise(TweenManager manager, Target sprite, float x, float y, float tile, float duration, float delay) {
        place(sprite, x, y, tile);
        // Absolute target: one tile above the y passed in, not above wherever the sprite happens
        // to be.
        effect(Timeline.createParallel()
                .push(Tween.to(sprite, 1, duration).target(x, y - tile).ease(Quad.OUT))
                .push(Tween.to(sprite, 5, duration).target(0)), sprite, delay).start(manager);
    }

    /**
     * Fades out in place.
     */
    public static void flash(TweenManager manager, Target sprite, float x, float y, float tile, float duration, float delay) {
        place(sprite, x, y, tile);
        effect(Tween.to(sprite, 5, duration).target(0), sprite, delay).start(manager);
    }

    /**
     * Swells by half while fading out.
     */
    public static void sparkle(TweenManager manager, Target sprite, float x, float y, float tile, float duration, float delay) {
        place(sprite, x, y, tile);
        effect(Timeline.createParallel()
                .push(Tween.to(sprite, 3, duration).target(1.5f, 1.5f))
                .push(Tween.to(sprite, 5, duration).target(0).ease(Quad.IN)), sprite, delay).start(manager);
    }

    /**
     * Swings 15 degrees to either side and back.
     */
    public static void swing(TweenManager manager, Target sprite, float x, float y, float tile, float duration, float delay) {
        place(sprite, x, y, tile);
        // Quarter, half, quarter: the middle swing spans 30 degrees in twice the time, so the
        // speed stays even, and the three parts add up to duration.
        effect(Timeline.createSequence()
                .push(Tween.to(sprite, 4, duration / 4).target(15))
                .push(Tween.to(sprite, 4, duration / 2).target(-15))
                .push(Tween.to(sprite, 4, duration / 4).target(0)), sprite, delay).start(manager);
    }

    /**
     * Shakes sideways by a tenth of a tile.
     */
    public static void shake(TweenManager manager, Target sprite, float x, float y, float tile, float duration, float delay) {
        place(sprite, x, y, tile);
        // Six steps, with the yoyo counting as four, so the shake fills duration; with a 60 tile
        // it moves 6 to each side.
        float step = duration / 6;
        effect(Timeline.createSequence()
                .push(Tween.to(sprite, 1, step).target(x - tile / 10, y))
                .push(Tween.to(sprite, 1, step).target(x + tile / 10, y).repeatYoyo(3, 0))
                .push(Tween.to(sprite, 1, step).target(x, y)), sprite, delay).start(manager);
    }

    /**
     * Falls one tile, speeding up, while fading out.
     */
    public static void drop(TweenManager manager, Target sprite, float x, float y, float tile, float duration, float delay) {
        place(sprite, x, y, tile);
        effect(Timeline.createParallel()
                .push(Tween.to(sprite, 1, duration).target(x, y + tile).ease(Quad.IN))
                .push(Tween.to(sprite, 5, duration).target(0)), sprite, delay).start(manager);
    }

    /**
     * Turns through degrees while scaling to scale.
     */
    public static void spin(TweenManager manager, Target sprite, float x, float y, float tile, float duration, float degrees, float scale, float delay) {
        // Rotation starts from 0 and scale from 1, as place set them, and both are left at their
        // end values.
        place(sprite, x, y, tile);
        effect(Timeline.createParallel()
                .push(Tween.to(sprite, 4, duration).target(degrees))
                .push(Tween.to(sprite, 3, duration).target(scale, scale)), sprite, delay).start(manager);
    }

    /**
     * Shrinks to nothing.
     */
    public static void zoom(TweenManager manager, Target sprite, float x, float y, float tile, float duration, float delay) {
        place(sprite, x, y, tile);
        effect(Tween.to(sprite, 3, duration).target(0, 0).ease(Quad.IN), sprite, delay).start(manager);
    }

    /**
     * Puts a pooled sprite on its cell at full size, upright and opaque.
     */
    private static void place(Target sprite, float x, float y, float tile) {
        // Pooled sprites keep whatever an earlier effect left, so position, size, scale, rotation
        // and alpha are all reset; the colour's red, green and blue stay.
        sprite.setPosition(x, y);
        sprite.setWidth(tile);
        sprite.setHeight(tile);
        sprite.setScale(1, 1);
        sprite.setRotation(0);
        sprite.getColor().a = 1;
    }

    private static <T extends BaseTween<?>> T effect(T tween, final Target sprite, float delay) {
        // The delay comes before BEGIN, so onStart runs when the sprite actually starts moving.
        tween.delay(delay);
        tween.setCallbackTriggers(TweenCallback.BEGIN | TweenCallback.COMPLETE);
        // Replaces any callback already on the tween; every event other than BEGIN, which here
        // means only COMPLETE, marks the sprite dirty.
        tween.setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                if (type == TweenCallback.BEGIN) {
                    sprite.onStart();
                } else {
                    sprite.setDirty(true);
                }
            }
        });
        return tween;
    }
}
