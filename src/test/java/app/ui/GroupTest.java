/*
 * Builds ActorGroup and DialogPanel trees by hand from LabelButtons whose listeners append their
 * names to events. Tests check layout by origin flags, the order touches reach overlapping
 * children, and the dialog's dock tweens, stepped manually with a TweenManager.
 */
package app.ui;

import app.game.GameContext;
import app.game.Palette;
import aurelienribon.tweenengine.TweenManager;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GroupTest {
    /**
     * JUnit creates a new instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<String>();

    private LabelButton button(String name, float x, float y, int originFlags) {
        // Every button reports a click by adding its own name to events.
        return LabelButton.create(UiKit.assets(), name, 0, Palette.labelColor, x, y, originFlags, 1, 1, 10, widget -> events.add(name));
    }

    @Test
    public void laysOutChildrenByOriginFlagsAndPassesTouchesTopmostFirst() {
        ActorGroup group = new ActorGroup();
        // The origin is the group's world offset: the tap at (300,200) becomes (200,150) in the
        // group, where over and middle overlap, and (495,345) becomes (395,295), just inside
        // corner's box ending at (400,300).
        group.setOrigin(100, 50);
        group.setBaseSize(400, 300);
        LabelButton middle = button("middle", 200, 150, 18);
        LabelButton corner = button("corner", 400, 300, 36);
        LabelButton over = button("over", 200, 150, 18);
        over.setTag(7);
        group.addActor(middle);
        group.addActor(corner);
        group.addActor(over);
        // Flags 18 centre a child on its origin, 36 put its bottom-right corner there.
        assertEquals(200 - middle.getWidth() / 2, middle.getLeft(), 0);
        assertEquals(400 - corner.getWidth(), corner.getLeft(), 0);
        assertEquals(300 - corner.getHeight(), corner.getBottom(), 0.01f);

        // Touches come in world coordinates; children get them relative to the group.
        UiKit.tap(group, 300, 200);
        UiKit.tap(group, 495, 345);
        // One tap reached both overlapping buttons, the later-added over first, so a touch passes
        // on to lower children too.
        assertEquals("[over, middle, corner]", events.toString());
        assertSame(over, group.findActorByTag(7));
    }

    @Test
    public void dialogOpensTakesTheTouchFirstThenSlidesOutAndIsRemoved() {
        TweenManager manager = new TweenManager();
        GameContext context = UiKit.context(manager);
        ActorGroup screen = new ActorGroup();
        screen.addActor(button("under", 400, 240, 18));
        DialogPanel dialog = new DialogPanel();
        dialog.setOrigin(400, 240);
        dialog.setOriginFlags(18);
        dialog.setBaseSize(300, 200);
        LabelButton close = button("close", 150, 100, 18);
        close.setClickListener(widget -> {
            events.add("close");
            dialog.applyDock(context, true);
        });
        dialog.addActor(close);
        screen.addActor(dialog);

        // Shown as BaseScreen.showDialog shows it: in from the left, where its right edge was 0.
        dialog.dockLeftIfVisible(context, true);
        manager.update(0.0001f);
        assertEquals(-550, dialog.getX(), 1);
        manager.update(0.3f);
        assertEquals(0, dialog.getX(), 0);

        UiKit.tap(screen, 400, 240);
        // The dialog, added last, takes the tap before the button beneath it; its close handler
        // starts the slide-out.
        assertEquals("[close, under]", events.toString());

        manager.update(0.15f);
        // Halfway through the slide-out it is between its start and end and not yet dead.
        assertTrue(dialog.getX() > 0 && dialog.getX() < 650);
        assertFalse(dialog.isDead());
        manager.update(0.2f);
        // Slid by the world width (800) minus its left edge (250), then marked dead.
        assertEquals(550, dialog.getX(), 0.01f);
        assertTrue(dialog.isDead());
        // Removing the dead dialog leaves only the under button, so the first and last children
        // are the same.
        screen.removeDeadActors();
        assertSame(screen.first(), screen.last());
        assertFalse(screen.last() instanceof DialogPanel);
    }

    @Test
    public void aTapBesideADockableDialogClosesIt() {
        TweenManager manager = new TweenManager();
        DialogPanel dialog = new DialogPanel();
        dialog.setBaseSize(300, 200);
        dialog.scheduleDock(UiKit.context(manager), false);
        // A tap inside the 300×200 bounds leaves the dialog open, while one at x = 500 lies
        // outside and closes it.
        UiKit.tap(dialog, 150, 100);
        assertFalse(dialog.isDead());
        UiKit.tap(dialog, 500, 100);
        assertTrue(dialog.isDead());
    }
}
