/*
 * Checks how the board's tile sprites are driven frame by frame by a TweenManager that the board
 * shares with Transitions. Each test frame advances the tweens, draws one layer while UiKit
 * records the region indices it is asked for, and then lets the board update its pool. The first
 * test follows a pooled sprite through a delayed scale-in with a three-entry frame animation until
 * it is reset and handed out again. The second follows a flag-4 burst, which is drawn on a copy
 * while the flagged cell keeps its own region.
 */
package app.board;

import app.game2.TileAnimation;
import app.game2.Transitions;
import app.ui.UiKit;
import aurelienribon.tweenengine.TweenManager;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TileEffectsTest {
    /**
     * The board's context and the Transitions call both use this one manager, so a single update
     * per frame moves the scale tween and the sprite's animation together.
     */
    private final TweenManager manager = new TweenManager();
    private final TileBoard board = new TileBoard(UiKit.context(manager), 8, 8);
    private final UiKit.Batch batch = new UiKit.Batch();

    /** One frame as GameScreen runs it: tweens, then the layer's draw, then the pool update. */
    private String frame(float delta, int layer) {
        manager.update(delta);
        // Clearing before the draw makes the returned string list only this frame's requests, not
        // those of earlier frames.
        UiKit.requested.clear();
        board.render(UiKit.assets(), batch, delta, layer);
        board.update();
        return UiKit.requested.toString();
    }

    @Test
    public void tileSpritePlaysItsFrameAnimationThroughTheTweenManager() {
        TileSprite sprite = (TileSprite) board.obtain();
        sprite.setAnimation(new TileAnimation(new int[] {0, 2, 1}, new float[] {0.1f, 0.1f, 0.1f}, 35));
        Transitions.scaleIn(manager, sprite, 128, 64, 64, 0.5f, 0.1f);
        // The sprite is freed straight away, yet the frames below still draw it until its tween
        // has ended.
        board.free(sprite);

        // During the delay the sprite waits, unscaled, on its cell.
        assertEquals("[35]", frame(0.05f, 2));
        assertEquals(0, sprite.getScaleX(), 0);
        // The clock is now 0.15 s, which falls in the second 0.1 s slot; that slot's entry is 2,
        // plus the base 35, giving 37. At 0.25 s the entry is 1, giving 36, and at 0.35 s the
        // animation wraps to entry 0, giving 35 again.
        assertEquals("[37]", frame(0.1f, 2));
        assertTrue(sprite.getScaleX() > 0);
        assertEquals("[36]", frame(0.1f, 2));
        assertEquals("[35]", frame(0.1f, 2));
        assertEquals(128, sprite.getX(), 0);

        // When the tween ends the sprite goes back to the pool, reset, and is drawn no more.
        assertEquals("[]", frame(0.3f, 2));
        assertNull(sprite.getAnimation());
        assertSame(sprite, board.obtain());
    }

    @Test
    public void aFlaggedCellBurstsOnACopyAndLeavesTheCellAlone() {
        board.addFlagAt(2, 3, 4, 0);
        board.drawTileAt(manager, null, null, 2, 3, 128, 192, 64, 0.5f, 0);
        TileSprite cell = board.findFlag4Tile(2, 3);
        // The cell's own region stays -1, so region 24 in the frames below comes only from the
        // burst copy.
        assertEquals(-1, cell.getRegionIndex());

        // Flag 4: region 24 on layer 1, growing as it fades, for one second; the cell's effect is
        // unfinished until then.
        assertEquals("[]", frame(0.1f, 2));
        assertEquals("[24]", frame(0.4f, 1));
        assertEquals("[24]", frame(0.4f, 1));
        assertFalse(cell.isFinished());
        // The clock is 0.1 + 0.4 + 0.4 + 0.3 = 1.2 s, past the one-second burst, so nothing is
        // drawn and the cell reports that it is finished.
        assertEquals("[]", frame(0.3f, 1));
        assertTrue(cell.isFinished());
        // Clearing the board also drops the lookup of flag-4 tiles.
        board.clearBoard();
        assertNull(board.findFlag4Tile(2, 3));
    }
}
