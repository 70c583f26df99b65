/*
 * Checks how LabelButton sizes itself from its text, its margins and an optional maximum width,
 * and how the text-button and price-button factories set padding, scale and the click listener.
 * Both tests build their buttons on the shared UiKit assets, so the text is measured with the font
 * that the gdx jar carries.
 */
package app.ui;

import app.game.Palette;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LabelButtonTest {

    @Test
    public void sizesItselfToItsTextAndMaximumWidth() {
        // The assertions below imply a margin of 10 on every side: 20 is added to both the width
        // and the height of the measured text.
        LabelButton label = LabelButton.create(UiKit.assets(), "one two three four five six", 0, Palette.labelColor, 0, 0, 9, 1, 1, 10, null);
        float lineWidth = label.getBaseWidth();
        float lineHeight = label.getBaseHeight();
        // A line wider than 100 makes sure that half of it is too narrow for the six words, so
        // setting the maximum width below has to wrap them.
        assertTrue(lineWidth > 100 && lineHeight > 5);
        // Margins pad the text on both sides.
        assertEquals(lineWidth + 20, label.getWidth(), 1);
        assertEquals(lineHeight + 20, label.getHeight(), 0.01f);

        // A maximum width makes the label that wide, its text wrapped inside the margins.
        label.setMaxWidth(lineWidth / 2);
        // The text has to fit within half the line minus 20 for the margins. For example, a 200
        // wide line gives a 100 wide label with text at most 80 wide, which takes more than two
        // lines.
        assertTrue(label.getBaseWidth() <= lineWidth / 2 - 20);
        assertTrue(label.getBaseHeight() > 2 * lineHeight);
        // With a delta of 0, the label's width must equal the integer part of the maximum width.
        assertEquals((int) (lineWidth / 2), label.getWidth(), 0);

        // Changing the text measures it again under the same maximum width, so a single short word
        // stays below a quarter of the original line.
        label.setText("one");
        assertTrue(label.getBaseWidth() < lineWidth / 4);
    }

    @Test
    public void textButtonHasItsBackgroundPaddingAndScale() {
        final int[] clicks = {0};
        LabelButton button = LabelButton.createTextButton(UiKit.assets(), "Play", 400, 100, 10, 1.2f, 157, widget -> clicks[0]++);
        assertEquals(button.getBaseWidth() + 60, button.getWidth(), 1);
        assertEquals(1.2f, button.getScaleX(), 0);
        // Origin flags 10 anchor the top centre, so the middle of the box lies below (400, 100).
        UiKit.tap(button, 400, 100 + button.getScaledHeight() / 2);
        assertEquals(1, clicks[0]);

        // A price button as ChoiceMenu builds it: 150 wide, the text centred in it.
        LabelButton price = LabelButton.createButton(UiKit.assets(), "9", 0, 0, 20, 1, 157, null, 20, 150);
        assertEquals(150, price.getWidth(), 0);
        assertEquals(price.getMarginLeft(), price.getMarginRight(), 0.5f);
        assertTrue(price.getMarginLeft() > 20);
    }
}
