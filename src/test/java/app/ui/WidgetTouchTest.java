/*
 * Checks how ImageActor, ToggleActor and LabelButton handle touches: which touches count as clicks
 * once scale and margins are applied, how the press point chooses between the click and tap
 * listeners, what a disabled button ignores, how a pressed icon is drawn and how drag steps are
 * reported. Each test records listener calls as strings in the shared events list and compares
 * them at the end.
 */
package app.ui;

import app.drawable.IconRegion;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WidgetTouchTest {
    private final List<String> events = new ArrayList<String>();

    private ImageActor button(float x, float y) {
        // 64x32 icon centred on (x, y), margin 0, as DialogFactory builds its close button.
        return ImageActor.createAnimated(new IconRegion(UiKit.assets(), 159), x, y, 18, 0, widget -> events.add("click"));
    }

    @Test
    public void buttonClicksOnlyForATouchInsideItsScaledBounds() {
        ImageActor button = button(100, 100);
        UiKit.tap(button, 100, 100);
        // (131, 115) is 31 and 15 from the centre, just inside the 64x32 box, whose half-extents
        // are 32 and 16.
        UiKit.tap(button, 131, 115);
        assertEquals(2, events.size());

        // At half scale the touch box shrinks about its middle to 32x16.
        button.setScale(0.5f, 0.5f);
        // At half scale the half-extents are 16 and 8. 120 is 20 out in x and 110 is 10 out in y,
        // so both taps miss, while (115, 107) lands inside.
        UiKit.tap(button, 120, 100);
        UiKit.tap(button, 100, 110);
        assertEquals(2, events.size());
        UiKit.tap(button, 115, 107);
        assertEquals(3, events.size());
    }

    @Test
    public void toggleFlipsAndReportsItsState() {
        ToggleActor toggle = ToggleActor.create(UiKit.assets(), false, 130, 131, 200, 200, 18, 0, (widget, on) -> events.add("on=" + on));
        UiKit.tap(toggle, 200, 200);
        assertTrue(toggle.isActive());
        UiKit.tap(toggle, 200, 200);
        // A tap at (300, 200) is outside the toggle, so it neither flips the toggle nor reports,
        // and events keeps only the two flips.
        UiKit.tap(toggle, 300, 200);
        assertFalse(toggle.isActive());
        assertEquals("[on=true, on=false]", events.toString());
    }

    @Test
    public void hitBoxIncludesTheMarginsAndExcludesItsEdges() {
        // The fifth factory argument is a margin (25 here), not a scale.
        ImageActor key = ImageActor.createImage(new com.badlogic.gdx.graphics.g2d.TextureRegion(UiKit.assets().getAtlasRegion(178)), 0, 0, 9, 25);
        key.setClickListener(widget -> events.add("key"));
        // 114 = 64 + 2 × 25 and 82 = 32 + 2 × 25: the margin is added on both sides of the 64x32
        // region.
        assertEquals(114, key.getWidth(), 0);
        assertEquals(82, key.getHeight(), 0);
        // Only (1, 1) clicks. x = 0 and x = 114 lie on the box's edges, and the edges do not
        // count.
        UiKit.tap(key, 1, 1);
        UiKit.tap(key, 0, 40);
        UiKit.tap(key, 114, 40);
        assertEquals("[key]", events.toString());
    }

    @Test
    public void thePressDecidesTheClickUnlessDisabled() {
        ImageActor button = button(100, 100);
        // A press outside followed by a release inside gives no click. The reverse, a press inside
        // and a release outside, gives one.
        button.handleTouch(10, 10, true, false);
        button.handleTouch(100, 100, false, false);
        assertEquals(0, events.size());
        button.handleTouch(100, 100, true, false);
        button.handleTouch(10, 10, false, false);
        assertEquals(1, events.size());

        // A release after a press outside goes to the tap listener instead.
        button.setTapListener(widget -> events.add("tap"));
        UiKit.tap(button, 10, 10);
        // With disabled set, the inside tap does not click and the outside tap does not reach the
        // tap listener. Only the earlier click and tap stay in events.
        button.disabled = true;
        UiKit.tap(button, 100, 100);
        UiKit.tap(button, 10, 10);
        assertEquals("[click, tap]", events.toString());
    }

    @Test
    public void aPressedButtonShowsItsIconShrunk() {
        ImageActor button = button(100, 100);
        UiKit.Batch batch = new UiKit.Batch();
        button.handleTouch(100, 100, true, false);
        button.renderWidget(null, batch, 0, null, 0, 0);
        button.handleTouch(100, 100, false, false);
        button.renderWidget(null, batch, 0, null, 0, 0);
        // The batch holds four floats per draw. Index 2 is the width of the pressed draw, 64 × 0.9
        // = 57.6, and index 6 is the released draw at the full 64.
        assertEquals(57.6f, batch.boxes.get(2), 1e-3f);
        assertEquals(64, batch.boxes.get(6), 0);
    }

    @Test
    public void aDragStartsPastFiftyPixelsAndNeverClicks() {
        LabelButton handle = LabelButton.create(UiKit.assets(), "drag me", 0, app.game.Palette.labelColor, 0, 0, 9, 1, 1, 40, widget -> events.add("click"));
        handle.setDraggableX(true);
        handle.setDragListener((dx, dy, start, end, widget) -> events.add(dx + (start ? " start" : end ? " end" : "")));
        handle.handleTouch(50, 50, true, false);
        // Moving from 50 to 100 is exactly 50 and does not start a drag. 110 passes the threshold
        // and reports 60 from the press, marked as the start. y is ignored throughout, and the
        // release reports 0 as the end without clicking.
        handle.handleTouch(100, 50, false, true);
        handle.handleTouch(110, 60, false, true);
        handle.handleTouch(125, 60, false, true);
        handle.handleTouch(125, 60, false, false);
        // Only x is draggable; each move after the first reports the step since the last one.
        assertEquals("[60.0 start, 15.0, 0.0 end]", events.toString());
    }
}
