/*
 * Drives a ScrollList over three 300 wide pages with drag gestures and checks which page it
 * settles on. Each drag sends a press, one move per point with a frame drawn after each move, and
 * a release. It then advances the tween manager by one second, so the settling tween has finished
 * before the position of the pages is read.
 */
package app.ui;

import aurelienribon.tweenengine.TweenManager;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ScrollListTest {
    private final TweenManager manager = new TweenManager();
    private final UiKit.Batch batch = new UiKit.Batch();
    private final ScrollList list = new ScrollList(UiKit.context(manager));
    private final ActorGroup pages = new ActorGroup();

    public ScrollListTest() {
        // Three pages of 300 in a 300x200 window.
        list.setBaseSize(300, 200);
        pages.setBaseSize(900, 200);
        list.addActor(pages);
    }

    /** Drags from x0 through the given points and releases, drawing a frame after each move. */
    private void drag(float... xs) {
        list.handleTouch(xs[0], 100, true, false);
        for (int i = 1; i < xs.length; i++) {
            list.handleTouch(xs[i], 100, false, true);
            list.renderWidget(null, batch, 0.016f, null, 0, 0);
        }
        list.handleTouch(xs[xs.length - 1], 100, false, false);
        manager.update(1);
    }

    @Test
    public void movesByADragAndSettlesOnAPage() {
        // The drag covers 300 to the left, which is one page width. The list settles on page 1
        // with the pages shifted to -300.
        drag(250, 150, 50, -50);
        assertEquals(1, list.getScrollPosition());
        assertEquals(-300, pages.getX(), 0);

        // Dragging 300 to the right from page 1 brings the list back to page 0 at x 0.
        drag(50, 150, 250, 350);
        assertEquals(0, list.getScrollPosition());
        assertEquals(0, pages.getX(), 0);
    }

    @Test
    public void aMoveWithinTheThresholdIsNoDragAndAShortFlingStaysOnThePage() {
        // A 50 px move does not pass the threshold, so no drag starts and the pages stay where
        // they are.
        drag(250, 200);
        assertEquals(0, pages.getX(), 0);
        // Past the 50 px threshold the drag starts; the release then counts as a page turn only
        // when it lies more than 24 (an 800x480 world's twentieth) from that start.
        drag(250, 150, 140);
        // The drag starts at 150, 100 past the press. A release at 140 is only 10 from that start,
        // within 24, so the list stays on page 0. A release at 120 is 30 away, so it turns the
        // page.
        assertEquals(0, list.getScrollPosition());
        assertEquals(0, pages.getX(), 0);
        drag(250, 150, 120);
        assertEquals(1, list.getScrollPosition());
    }
}
