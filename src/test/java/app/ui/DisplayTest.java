/*
 * Renders digit, badge and meter widgets into UiKit's recording batch and checks the atlas regions
 * requested and the boxes drawn. No real graphics are needed.
 */
package app.ui;

import app.drawable.GaugeDrawable;
import app.drawable.ResourceSource;
import com.badlogic.gdx.graphics.Color;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DisplayTest {
    private final UiKit.Batch batch = new UiKit.Batch();

    private String drawnRegions(DragWidget widget) {
        // Clearing first makes the string list only the region ids fetched during this one render,
        // in draw order.
        UiKit.requested.clear();
        widget.renderWidget(null, batch, 0, null, 0, 0);
        return UiKit.requested.toString();
    }

    @Test
    public void digitDisplayAndCounterBadgeShowTheirValue() {
        DigitDisplay digits = new DigitDisplay();
        digits.configure(UiKit.assets(), 0, 40, 115);
        // 305 gives the digits 3, 0, 5, i.e. regions 115+3=118, 115, 115+5=120.
        digits.setValue(UiKit.assets(), 305);
        // Regions 115..124 are the digits 0..9; a 64x32 digit at height 40 is 80 wide.
        assertEquals("[118, 115, 120]", drawnRegions(digits));
        // Three digits of 80 each give 240.
        assertEquals(240, digits.getBaseWidth(), 0);
        // A tinted display leaves the batch in the colour it found.
        digits.tint = Color.GRAY;
        batch.setColor(Color.WHITE);
        digits.drawContent(null, batch, 0, null, 0, 0);
        assertEquals(Color.WHITE, batch.getColor());

        CounterBadge badge = new CounterBadge(UiKit.assets(), 0, 143, 48, -1, 115);
        // Seven maps to region 115+7=122.
        badge.setState(UiKit.assets(), 7, false);
        assertEquals("[122]", drawnRegions(badge));
        // Icon only: the digits are hidden (the icon's region was fetched when it was built).
        badge.setState(UiKit.assets(), 9, true);
        assertEquals("[]", drawnRegions(badge));
    }

    @Test
    public void levelMeterFillsTheShareOfItsValue() {
        LevelMeter meter = new LevelMeter();
        meter.setBaseSize(200, 20);
        GaugeDrawable gauge = new GaugeDrawable(new ResourceSource(UiKit.assets().getAtlasRegion(90)));
        meter.setFillDrawable(gauge);
        // 20 points of the steps {10, 30, 60} lie halfway between the first two stars: 0.625.
        meter.setValueFromSteps(20, new int[] {10, 30, 60});
        assertEquals(0.625f, meter.getValue(), 1e-6f);
        batch.boxes.clear();
        meter.renderWidget(null, batch, 0, null, 0, 0);
        // The third recorded box value is the fill width: 0.625 × 200 = 125.
        assertEquals(125, batch.boxes.get(2), 1e-3f);

        meter.setVertical(true);
        // 70 is past the last step of 60, so the share is capped at the full meter.
        meter.setValueFromSteps(70, new int[] {10, 30, 60});
        batch.boxes.clear();
        meter.renderWidget(null, batch, 0, null, 0, 0);
        // At or past the last step the vertical fill takes the whole height.
        assertEquals(20, batch.boxes.get(3), 1e-3f);
    }
}
