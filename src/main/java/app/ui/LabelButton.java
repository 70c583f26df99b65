/*
 * Lays out text with a libGDX GlyphLayout, sizes the widget to it, and draws the text inside the
 * margins over whatever the base widget draws. Every change to the text or the wrap width goes
 * through updateText, which lays the text out again and resets the base size. drawContent lays the
 * text out once more each frame, with the batch tint folded into its colour. The factories chain:
 * createButton builds on createTextButton, which builds on create, and each then overrides margin
 * or width.
 */
package app.ui;

import app.drawable.DrawableWrap;
import app.game.FontHolder;
import app.game.Palette;
import asset.AssetLoader;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;

/**
 * A text label, or with a background and a click listener a text button. Its base size is the
 * size of the laid-out text, so margins pad it. A wrap width breaks the text into lines of at most
 * that width.
 */
public class LabelButton extends DragWidget {
    // Margin of the text buttons; createButton and setMargin replace it.
    private static final float BUTTON_PADDING = 30.0f;

    private final BitmapFont font;
    /**
     * Reused for both measuring and drawing, so it always holds the most recent layout.
     */
    private final GlyphLayout layout = new GlyphLayout();
    private final Color textColor = new Color(Color.WHITE);
    /**
     * Scratch colour for the tinted text, so drawing allocates no new colour.
     */
    private final Color tint = new Color();
    private String text = "";
    /**
     * Zero or less means no wrapping, so each line runs as long as its text.
     */
    private float wrapWidth;
    private boolean alignLeft;
    private float textOffset;

    public LabelButton(FontHolder fontHolder) {
        this.font = fontHolder.getFont();
    }

    public static LabelButton create(AssetLoader assets, String text, int fontIndex, Color color, float x, float y, int originFlags, float scaleX, float scaleY, float padding, DragWidget.ClickListener clickListener) {
        LabelButton label = new LabelButton(assets.getFont(fontIndex));
        label.setTextColor(color);
        // setText lays the text out at once, so the base size is correct from here on.
        label.setText(text);
        label.setOriginFlags(originFlags);
        label.setOrigin(x, y);
        label.setScale(scaleX, scaleY);
        label.setMargin(padding);
        label.setClickListener(clickListener);
        return label;
    }

    /**
     * A button in font 0 on the atlas region backgroundRegion (157 green, 158 red, 154 title).
     */
    public static LabelButton createTextButton(AssetLoader assets, String text, float x, float y, int originFlags, float scale, int backgroundRegion, DragWidget.ClickListener clickListener) {
        LabelButton button = create(assets, text, 0, Palette.labelColor, x, y, originFlags, scale, scale, BUTTON_PADDING, clickListener);
        button.setBackground(new DrawableWrap(assets, backgroundRegion));
        return button;
    }

    public static LabelButton createButton(AssetLoader assets, String text, float x, float y, int originFlags, float scale, int backgroundRegion, DragWidget.ClickListener clickListener, float padding, float maxWidth) {
        LabelButton button = createTextButton(assets, text, x, y, originFlags, scale, backgroundRegion, clickListener);
        // Must come before setMaxWidth, which reads the margins to get the wrap width.
        button.setMargin(padding);
        button.setMaxWidth(maxWidth);
        button.applyAlignment();
        return button;
    }

    /**
     * Null shows no text.
     */
    public void setText(CharSequence text) {
        this.text = text == null ? "" : text.toString();
        updateText();
    }

    /**
     * Wraps the text at wrapWidth. Lines are centred unless alignLeft is set.
     */
    public void setWrappedText(String text, float wrapWidth, boolean alignLeft) {
        this.text = text;
        this.wrapWidth = wrapWidth;
        this.alignLeft = alignLeft;
        updateText();
    }

    /**
     * Makes the button maxWidth wide, its text wrapped inside the current margins; applyAlignment
     * then places the text in the extra room.
     */
    public void setMaxWidth(float maxWidth) {
        setMinWidth(maxWidth);
        // Example: maxWidth 300 with margins of 20 on each side wraps at 260; margins wider than
        // maxWidth give no wrapping.
        this.wrapWidth = maxWidth - getMarginLeft() - getMarginRight();
        updateText();
    }

    public void setTextColor(Color color) {
        textColor.set(color);
    }

    /**
     * Moves the text down (or up, when negative) inside its box.
     */
    public void setTextOffset(float offset) {
        this.textOffset = offset;
    }

    /**
     * False once the label is marked for removal from its group.
     */
    public boolean isAttached() {
        return !isDead();
    }

    private void layoutText(Color color) {
        boolean wrap = wrapWidth > 0;
        // Unwrapped text is always left-aligned, because it has no target width to centre in.
        int halign = wrap && !alignLeft ? Align.center : Align.left;
        layout.setText(font, text, 0, text.length(), color, wrap ? wrapWidth : 0, halign, wrap, null);
    }

    private void updateText() {
        layoutText(textColor);
        // The absolute value keeps the base height from going negative.
        setBaseSize(layout.width, Math.abs(layout.height));
    }

    @Override
    protected void drawContent(Camera camera, SpriteBatch batch, float time, Rectangle clip, float dx, float dy) {
        // The base content is drawn first so that the text lies on top of it.
        super.drawContent(camera, batch, time, clip, dx, dy);
        // Fonts ignore the batch colour, so the widget's tint is laid into the text colour.
        layoutText(tint.set(textColor).mul(batch.getColor()));
        // Centred lines are placed inside the wrap width; the box holds only the widest line.
        float shift = wrapWidth > 0 && !alignLeft ? (wrapWidth - layout.width) / 2 : 0;
        // textOffset is added to the top margin, and dx and dy place the widget.
        font.draw(batch, layout, getMarginLeft() + dx - shift, getMarginTop() + dy + textOffset);
    }
}
