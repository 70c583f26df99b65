/*
 * Static helpers that build drawable pairs and configured label buttons; createLabel and
 * createRegionPair both get their pairs from createDrawablePair.
 */
package app.ui;

import app.drawable.Drawable;
import app.drawable.DrawablePair;
import app.drawable.IconSource;
import app.game.FontHolder;
import asset.AssetLoader;
import com.badlogic.gdx.graphics.Color;

public abstract class WidgetFactory {
    public static DrawablePair createDrawablePair(Drawable upDrawable, Drawable downDrawable) {
        DrawablePair drawablePair = new DrawablePair();
        drawablePair.setUpDrawable(upDrawable);
        drawablePair.setDownDrawable(downDrawable);
        return drawablePair;
    }

    /**
     * The scale applies to both axes of the label.
     */
    public static LabelButton createLabel(String text, FontHolder fontName, Color color, float originX, float originY, int originFlags, float padding, float scale, Drawable upIcon, Drawable downIcon, DragWidget.ClickListener clickListener) {
        // Scale is set before the origin and the margin after the background; setMargin rebuilds
        // the bounds from the base size. A non-null click listener also makes the button
        // interactive.
        LabelButton button = new LabelButton(fontName);
        button.setOriginFlags(originFlags);
        button.setTextColor(color);
        button.setText(text);
        button.setScale(scale, scale);
        button.setOrigin(originX, originY);
        button.setBackground(createDrawablePair(upIcon, downIcon));
        button.setMargin(padding);
        button.setClickListener(clickListener);
        return button;
    }

    /**
     * A negative down id gives a pair with no down drawable; the up id is always loaded.
     */
    public static DrawablePair createRegionPair(AssetLoader assets, int upIconId, int downIconId) {
        return createDrawablePair(new IconSource(assets.getNinePatch(upIconId)), (downIconId < 0) ? null : new IconSource(assets.getNinePatch(downIconId)));
    }
}
