/*
 * Checks DragWidget's anchoring rules. The origin flags pick which point of a 100x40 box sits on
 * the origin; a position offset and a scale then act on that anchor; and a minimum width centres
 * the base between equal margins. The second test applies the same steps that DialogFactory uses
 * to style a dialog title.
 */
package app.ui;

import app.game.Palette;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LayoutRulesTest {

    /**
     * Builds a 100x40 box anchored at (500, 300), so each flag set moves the left edge by 0, 50 or
     * 100 and the bottom edge by 0, 20 or 40.
     */
    private DragWidget box(int originFlags) {
        DragWidget widget = new DragWidget();
        widget.setBaseSize(100, 40);
        widget.setOriginFlags(originFlags);
        widget.setOrigin(500, 300);
        return widget;
    }

    @Test
    public void originFlagsPickTheAnchoredPoint() {
        // Going by these cases, bits 1, 2 and 4 anchor the left edge, the centre or the right
        // edge, and bits 8, 16 and 32 anchor the bottom, the middle or the top. For example, 18 =
        // 16 + 2 gives (450, 280), which is the box centred on the origin.
        int[][] cases = {{9, 500, 300}, {10, 450, 300}, {12, 400, 300}, {17, 500, 280}, {18, 450, 280},
                {20, 400, 280}, {33, 500, 260}, {34, 450, 260}, {36, 400, 260}};
        for (int[] c : cases) {
            DragWidget widget = box(c[0]);
            assertEquals("flags " + c[0], c[1], widget.getLeft(), 0);
            assertEquals("flags " + c[0], c[2], widget.getBottom(), 0);
        }
        // The Target position (what tweens move) adds to the anchor.
        DragWidget moved = box(9);
        moved.setPosition(-30, 5);
        assertEquals(470, moved.getLeft(), 0);
        // Bits 1 and 8 keep a scaled widget's touch box on the anchor: 200x80 from (500, 300).
        DragWidget scaled = box(9);
        scaled.setScale(2, 2);
        scaled.setClickListener(widget -> scaled.setTag(1));
        // At scale 2 the touch box is 200x80 and starts at (500, 300). (690, 370) lies inside it,
        // although it is outside the unscaled 100x40 box.
        UiKit.tap(scaled, 690, 370);
        assertEquals(1, scaled.getTag());
    }

    @Test
    public void alignmentCentresTheBaseInAMinimumSize() {
        DragWidget widget = box(9);
        widget.setMargin(10);
        // A minimum of 200 over a base of 100 leaves 100 to split. applyAlignment therefore sets
        // both margins to 50, replacing the 10 set just before.
        widget.setMinWidth(200);
        widget.applyAlignment();
        assertEquals(50, widget.getMarginLeft(), 0);
        assertEquals(50, widget.getMarginRight(), 0);
        assertEquals(200, widget.getWidth(), 0);

        // The dialog title recipe: a 500 minimum, the text centred in it, tilted and scaled.
        LabelButton title = WidgetFactory.createLabel("Level 12", UiKit.assets().getFont(0), Palette.labelColor, 425, 15, 10, 0, 1.2f, null, null, null);
        DialogFactory.styleTitleLabel(UiKit.assets(), title);
        assertEquals(500, title.getWidth(), 0);
        assertEquals(title.getMarginLeft(), title.getMarginRight(), 0.5f);
        // The 600 scaled width is the 500 minimum width times the title's scale of 1.2.
        assertEquals(600, title.getScaledWidth(), 0);
        assertEquals(-6, title.getRotation(), 0);
    }
}
