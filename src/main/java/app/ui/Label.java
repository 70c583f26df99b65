/*
 * Builds a row from a LabelButton and an ImageActor placed after it.
 */
package app.ui;

import app.game.Palette;
import asset.AssetLoader;

/**
 * One line of text with an icon after it, both centred on the row's middle.
 */
public class Label extends ActorGroup {

    public Label(AssetLoader assets, String text, int iconRegion, float iconSize, float textOffset, float gap) {
        LabelButton label = LabelButton.create(assets, text, 0, Palette.labelColor, 0, iconSize / 2, 17, 1, 1, 0, null);
        label.setTextOffset(textOffset);
        // The row is as tall as the taller of icon and text, and both are centred on half that
        // height.
        float height = Math.max(iconSize, label.getHeight());
        label.setOrigin(0, height / 2);
        ImageActor icon = ImageActor.createImage(assets.getAtlasRegion(iconRegion), label.getWidth() + gap, height / 2, 17, 0);
        icon.setBaseSize(iconSize, iconSize);
        addActor(label);
        addActor(icon);
        // Example: text 100 wide, a gap of 10 and an icon of 40 give a row 150 wide.
        setBaseSize(label.getWidth() + gap + iconSize, height);
    }
}
