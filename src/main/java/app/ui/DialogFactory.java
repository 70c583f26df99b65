/*
 * Builds the game's modal dialog panels and the layout helpers they share. Every factory starts
 * from createBaseDialog, which makes a DialogPanel centered on the given origin with an optional
 * nine-patch frame and a corner button that docks it away. The caller then adds labels, buttons, a
 * keypad, a grid or a row of flags, stacking them downward by carrying a running y value. It
 * finishes with setBaseHeight and updateBounds so the panel fits what was added. No static state
 * is kept; the number pad's typed digits live in a buffer captured by that dialog's own key
 * listeners.
 */
package app.ui;

import app.drawable.IconRegion;
import app.drawable.IconSource;
import app.drawable.ResourceSource;
import app.game.GameContext;
import app.game.Palette;
import app.game.TouchListener;
import app.menu.BaseScreen;
import app.menu.DialogBuilder;
import app.menu.GameScreen;
import asset.AssetLoader;

/**
 * Holds only static members; being abstract, it cannot be instantiated with new.
 */
public abstract class DialogFactory {

    /**
     * Returns atlas region 160 when filled and 161 otherwise. layoutIconRow and updateStarIcons
     * both go through here, so a redrawn flag uses the same regions as the initial row.
     */
    private static int flagIconIndex(boolean filled) {
        return filled ? 160 : 161;
    }

    /**
     * Looks up the actors tagged firstTag, firstTag+1 and firstTag+2 in container and fills the
     * one at offset index when filledCount > index. With filledCount 2, the first two tags show
     * region 160 and the third shows 161. A tag with no actor, or an actor that is not an
     * ImageActor, fails the instanceof test and is skipped.
     */
    private static void updateStarIcons(final AssetLoader resources, final ActorGroup container, final int firstTag, final int filledCount) {
        for (int index = 0; index < 3; ++index) {
            final DragWidget actor = container.findActorByTag(firstTag + index);
            if (actor instanceof ImageActor) {
                ((ImageActor) actor).setDrawable(new ResourceSource(resources.getAtlasRegion(flagIconIndex(filledCount > index))));
            }
        }
    }

    /**
     * Adds a square animated icon button at (x, y) whose click first runs the caller's listener,
     * if any, and then docks the dialog with applyDock(game, true). Its side is the top bar button
     * size minus 40, with a 20 margin. For example, a 120 button size gives an 80 by 80 base.
     */
    private static void addActionButton(final AssetLoader resources, final DialogPanel dialog, final GameContext game, final float x, final float y, final int iconIndex, final DragWidget.ClickListener listener) {
        final float topBarHeight = GameScreen.getButtonSize();
        final DragWidget widget = ImageActor.createAnimated(new IconRegion(resources, iconIndex), x, y, 18, 0.0f, new DragWidget.ClickListener() {
            @Override
            public void onClick(final DragWidget widget) {
                // createBaseDialog forwards a listener that may be null, and the button must still
                // dock without one.
                if (listener != null) {
                    listener.onClick(widget);
                }
                // Runs after the caller's listener, so that listener handles the click before the
                // dialog docks.
                dialog.applyDock(game, true);
            }
        });
        widget.setMargin(20.0f);
        final float size = topBarHeight - 40.0f;
        widget.setBaseSize(size, size);
        dialog.addActor(widget);
    }

    /**
     * Gives a title label the atlas region 154 background, a 30 margin, a 500 minimum width and a
     * -6 rotation. applyAlignment is called after these are set, so it works from the new
     * settings.
     */
    public static void styleTitleLabel(final AssetLoader resources, final LabelButton labelButton) {
        labelButton.setBackground(WidgetFactory.createDrawablePair(new ResourceSource(resources.getAtlasRegion(154)), null));
        labelButton.setMargin(30.0f);
        labelButton.setMinWidth(500.0f);
        labelButton.setRotation(-6.0f);
        labelButton.applyAlignment();
    }

    /**
     * Appends widget under the container's current content, keeping the widget's own x. Its y
     * becomes the old base height plus gap minus offsetY, the height grows by the widget's scaled
     * height plus gap, and the width widens only if the widget is wider. Example: a container 300
     * wide and 200 tall, a 400 by 50 widget, gap 10 and offsetY 0 give widget y 210 and a new base
     * 400 wide and 260 tall.
     */
    public static void placeBelow(final ActorGroup container, final DragWidget widget, final int gap, final int offsetX, final int offsetY) {
        final float baseHeight = container.getBaseHeight();
        final float baseWidth = container.getBaseWidth();
        final float scaledHeight = widget.getScaledHeight();
        final float scaledWidth = widget.getScaledWidth();
        final float newBaseWidth = (baseWidth < scaledWidth) ? scaledWidth : baseWidth;
        widget.setOrigin(widget.getOriginX(), baseHeight - offsetY + gap);
        container.addActor(widget);
        container.setBaseSize(newBaseWidth, baseHeight + (scaledHeight + gap));
        container.updateBounds();
    }

    /**
     * Horizontal counterpart of placeBelow, keeping the widget's own y. Widget x becomes the old
     * base width plus gap minus offsetX, the width grows by the widget's scaled width plus gap
     * plus extraWidth, and the height rises to the widget's if that is taller. Example: a 200 wide
     * container, a 50 wide widget, gap 10, extraWidth 5 and offsetX 0 give widget x 210 and a 265
     * base width.
     */
    public static void placeBeside(final ActorGroup container, final DragWidget widget, final int gap, final int extraWidth, final int offsetX) {
        final float baseHeight = container.getBaseHeight();
        final float baseWidth = container.getBaseWidth();
        final float scaledHeight = widget.getScaledHeight();
        final float scaledWidth = widget.getScaledWidth();
        final float newBaseHeight = (baseHeight < scaledHeight) ? scaledHeight : baseHeight;
        widget.setOrigin(baseWidth + gap - offsetX, widget.getOriginY());
        container.addActor(widget);
        container.setBaseSize(baseWidth + (scaledWidth + gap + extraWidth), newBaseHeight);
        container.updateBounds();
    }

    /**
     * Builds a framed dialog of the caller's size whose area holds a PagerPanel built from
     * message. clickListener goes to createBaseDialog, so it runs when the corner button is
     * pressed, before the dialog docks.
     */
    public static DialogPanel createMessageDialog(final AssetLoader resources, final GameContext game, final float originX, final float originY, final float width, final float height, final boolean showClose, final String message, final int backgroundIcon, final boolean enabled, final DragWidget.ClickListener clickListener) {
        final DialogPanel dialog = createBaseDialog(resources, game, originX, originY, width, height, showClose, backgroundIcon, clickListener, enabled);
        dialog.scheduleDock(game, true);
        final PagerPanel pagerPanel = new PagerPanel(resources, width, height, message);
        dialog.addActor(pagerPanel);
        return dialog;
    }

    /**
     * Builds a framed dialog whose content is an OptionsPanel 100 narrower than the dialog,
     * centered at its middle with origin flags 18. The BoolListener goes to that panel, and the
     * corner button gets no listener of its own.
     */
    public static DialogPanel createTextDialog(final AssetLoader resources, final BaseScreen screen, final float originX, final float originY, final float width, final float height, final boolean showClose, final String text, final int backgroundIcon, final boolean enabled, final BoolListener listener) {
        final GameContext game = screen.getGame();
        final DialogPanel dialog = createBaseDialog(resources, game, originX, originY, width, height, showClose, backgroundIcon, null, enabled);
        dialog.scheduleDock(game, true);
        final OptionsPanel optionsPanel = new OptionsPanel(game, text, width - 100.0f, listener);
        optionsPanel.setOrigin(width / 2.0f, height / 2.0f);
        optionsPanel.setOriginFlags(18);
        dialog.addActor(optionsPanel);
        return dialog;
    }

    /**
     * Builds a centered 850 wide dialog with a wrapped message, an optional square icon to its
     * left and up to two buttons below. The label's center moves right by half of iconSize and its
     * wrap width shrinks by iconSize, so the text clears the icon. With iconSize 100, the label
     * centers at x 475 and wraps at 630, while the icon centers at x 80. A negative label id
     * leaves out the matching button.
     */
    public static DialogPanel createOptionDialog(final BaseScreen screen, final int iconIndex, final int iconSize, final int fontIndex, final int messageId, final int firstLabelId, final DragWidget.ClickListener firstListener, final int text1Background, final int secondLabelId, final DragWidget.ClickListener secondListener, final int text2Background, final boolean showClose, final int labelStyleIndex) {
        final AssetLoader resources = screen.getResources();
        final AssetLoader dialogResources = screen.getResources();
        final GameContext game = screen.getGame();
        final float centerX = screen.getWidth() / 2.0f;
        final float centerY = screen.getHeight() / 2.0f;
        final float padding = 60;
        // The same showClose flag decides both the corner button and the enabled state.
        final DialogPanel dialog = createBaseDialog(dialogResources, game, centerX, centerY, 850.0f, padding, showClose, 3, null, showClose);
        // The label starts at y 60, and its height is only known after wrapping, which is why
        // contentHeight and the button row are computed afterwards.
        final LabelButton messageLabel = WidgetFactory.createLabel("", resources.getFont(fontIndex), Palette.labelColor, (850.0f + iconSize) / 2.0f, padding, 10, 0.0f, 1.0f, null, null, null);
        messageLabel.setWrappedText(screen.getString(messageId), (850.0f - 120 - iconSize) / 1.0f, false);
        dialog.addActor(messageLabel);
        // The content band is as tall as the taller of the wrapped message and the icon, so a
        // one-line message beside a 100 icon still gets a 100 band.
        final float contentHeight = Math.max(messageLabel.getScaledHeight(), iconSize);
        // A negative iconIndex skips the icon, but iconSize still shifts and narrows the label.
        if (iconIndex >= 0) {
            // The icon is centered vertically on the content band, below the 60 top padding.
            final ImageActor icon = ImageActor.createImage(resources.getAtlasRegion(iconIndex), (iconSize + 60) / 2, contentHeight / 2.0f + padding, 18, padding);
            icon.setBaseSize(iconSize, iconSize);
            dialog.addActor(icon);
        }
        // Buttons start one padding below the band. For example, a 90 high label and iconSize 100
        // give a 100 band and buttons at y 220.
        final int buttonsY = (int) (padding + (contentHeight + padding));
        // customSpacing true stacks the second button under the first. A positive labelStyleIndex
        // draws the first button as a DialogBuilder icon button instead of a text button.
        final float buttonsHeight = layoutTextAndButtons(resources, dialog, text1Background, text2Background, 425.0f, buttonsY, (firstLabelId >= 0) ? screen.getString(firstLabelId) : null, firstListener, (secondLabelId >= 0) ? screen.getString(secondLabelId) : null, secondListener, true, -1, null, null, labelStyleIndex);
        // The final height adds the button stack and a bottom padding. With one 80 high button,
        // the stack returns 80 and the dialog is 220 + 80 + 60 = 360 tall.
        dialog.setBaseHeight((int) (buttonsY + (buttonsHeight + padding)));
        dialog.updateBounds();
        return dialog;
    }

    /**
     * Icon index -1 and size 0 drop the icon and its offset, font 0 is used for the message, and
     * labelStyleIndex -1 keeps both buttons as plain text buttons.
     */
    public static DialogPanel createSimpleOptionDialog(final BaseScreen baseScreen, final int messageId, final int firstLabelId, final DragWidget.ClickListener clickListener, final int text1Background, final int secondLabelId, final DragWidget.ClickListener clickListener2, final int text2Background, final boolean showCloseButton) {
        return createOptionDialog(baseScreen, -1, 0, 0, messageId, firstLabelId, clickListener, text1Background, secondLabelId, clickListener2, text2Background, showCloseButton, -1);
    }

    /**
     * Builds a centered 850 wide dialog with a message and one text button, with 60 padding above,
     * between and below. The label is drawn at scale 1.2, so it wraps at (850 - 120) / 1.2, about
     * 608, which scaled back up fills the 730 between the side paddings. A 100 high message puts
     * the button at y 220, and an 80 high button then gives a 360 high dialog.
     */
    public static DialogPanel createMessageWithButtonDialog(final BaseScreen baseScreen, final String message, final String buttonLabel, final DragWidget.ClickListener clickListener, final int buttonBackground, final boolean showCloseButton) {
        final AssetLoader assetLoader = baseScreen.getResources();
        final AssetLoader assetLoader2 = baseScreen.getResources();
        final GameContext game = baseScreen.getGame();
        final float centerX = baseScreen.getWidth() / 2.0f;
        final float centerY = baseScreen.getHeight() / 2.0f;
        final float initialHeight = 60;
        final DialogPanel baseDialog = createBaseDialog(assetLoader2, game, centerX, centerY, 850.0f, initialHeight, showCloseButton, 3, null, showCloseButton);
        final LabelButton labelButton = WidgetFactory.createLabel("", assetLoader.getFont(0), Palette.labelColor, 425.0f, initialHeight, 10, 0.0f, 1.2f, null, null, null);
        labelButton.setWrappedText(message, (850.0f - 120) / 1.2f, false);
        baseDialog.addActor(labelButton);
        // The int casts truncate each running y, so positions stay on whole units.
        float currentHeight = (int) (initialHeight + (labelButton.getScaledHeight() + initialHeight));
        final DragWidget textButton = LabelButton.createTextButton(assetLoader, buttonLabel, 425.0f, currentHeight, 10, 1, buttonBackground, clickListener);
        baseDialog.addActor(textButton);
        currentHeight = (int) (currentHeight + (textButton.getHeight() + (float) initialHeight));
        baseDialog.setBaseHeight(currentHeight);
        baseDialog.updateBounds();
        return baseDialog;
    }

    /**
     * Same layout as createMessageWithButtonDialog, but the button comes from DialogBuilder style
     * 136. buttonBackground is not read.
     */
    public static DialogPanel createMessageWithSlotDialog(final BaseScreen screen, final String message, final String buttonLabel, final DragWidget.ClickListener clickListener, final int buttonBackground, final boolean showCloseButton) {
        final AssetLoader resources = screen.getResources();
        final AssetLoader dialogResources = screen.getResources();
        final GameContext game = screen.getGame();
        final float centerX = screen.getWidth() / 2.0f;
        final float centerY = screen.getHeight() / 2.0f;
        final float padding = 60;
        final DialogPanel dialog = createBaseDialog(dialogResources, game, centerX, centerY, 850.0f, padding, showCloseButton, 3, null, showCloseButton);
        final LabelButton messageLabel = WidgetFactory.createLabel("", resources.getFont(0), Palette.labelColor, 425.0f, padding, 10, 0.0f, 1.2f, null, null, null);
        messageLabel.setWrappedText(message, (850.0f - 120) / 1.2f, false);
        dialog.addActor(messageLabel);
        // The running y is truncated the same way as in createMessageWithButtonDialog, so a 100
        // high message puts the button at y 220.
        float currentY = (int) (padding + (messageLabel.getScaledHeight() + padding));
        final DragWidget button = DialogBuilder.createIconButton(resources, 136, 425.0f, currentY, buttonLabel, clickListener);
        dialog.addActor(button);
        currentY = (int) (currentY + (button.getHeight() + padding));
        // The height ends one padding below the button: an 80 high button at y 220 gives 360.
        dialog.setBaseHeight(currentY);
        dialog.updateBounds();
        return dialog;
    }

    /**
     * Works like createMessageWithSlotDialog with a second, smaller message under the first. The
     * message, the detail and a style 136 icon button are stacked with 60 between them and at the
     * top and bottom.
     */
    public static DialogPanel createTwoLineDialog(final BaseScreen screen, final String message, final String detail, final String buttonLabel, final DragWidget.ClickListener clickListener, final int buttonBackground, final boolean showCloseButton) {
        final AssetLoader resources = screen.getResources();
        final AssetLoader dialogResources = screen.getResources();
        final GameContext game = screen.getGame();
        final float centerX = screen.getWidth() / 2.0f;
        final float centerY = screen.getHeight() / 2.0f;
        final float padding = 60;
        final DialogPanel dialog = createBaseDialog(dialogResources, game, centerX, centerY, 850.0f, padding, showCloseButton, 3, null, showCloseButton);
        final LabelButton messageLabel = WidgetFactory.createLabel("", resources.getFont(0), Palette.labelColor, 425.0f, padding, 10, 0.0f, 1.2f, null, null, null);
        messageLabel.setWrappedText(message, (850.0f - 120) / 1.2f, false);
        dialog.addActor(messageLabel);
        final int detailY = (int) (padding + (messageLabel.getScaledHeight() + padding));
        // The detail uses font 1 at scale 1.0 but wraps at the same (850 - 120) / 1.2 width as the
        // message, about 608 units.
        final LabelButton detailLabel = WidgetFactory.createLabel("", resources.getFont(1), Palette.labelColor, 425.0f, (float) detailY, 10, 0.0f, 1.0f, null, null, null);
        detailLabel.setWrappedText(detail, (850.0f - 120) / 1.2f, false);
        dialog.addActor(detailLabel);
        // Example: a 100 high message and a 50 high detail put the detail at y 220 and the button
        // at y 330.
        float currentY = (int) (detailY + (detailLabel.getScaledHeight() + padding));
        final DragWidget button = DialogBuilder.createIconButton(resources, 136, 425.0f, currentY, buttonLabel, clickListener);
        dialog.addActor(button);
        currentY = (int) (currentY + (button.getHeight() + padding));
        dialog.setBaseHeight(currentY);
        dialog.updateBounds();
        return dialog;
    }

    /**
     * Lays out up to three buttons at centerX from currentY and returns their combined height plus
     * spacing. The spacing is 10 only when both text1Label and text2Label are present, and 0
     * otherwise. The first button is a DialogBuilder icon button when labelStyleIndex > 0, and a
     * text button otherwise. With customSpacing, the second button goes below the first; without
     * it, the stack is moved upward to end near currentY, which lets callers pass a bottom edge.
     */
    public static float layoutTextAndButtons(final AssetLoader assetLoader, final ActorGroup container, final int text1Background, final int text2Background, final float centerX, float currentY, final String text1Label, final DragWidget.ClickListener text1ClickListener, final String text2Label, final DragWidget.ClickListener text2ClickListener, final boolean customSpacing, final int text3Background, final String text3Label, final DragWidget.ClickListener text3ClickListener, final int labelStyleIndex) {
        float totalHeight = 0.0f;
        final boolean hasBothLabels = text1Label != null && text2Label != null;
        final float buttonSpacing = hasBothLabels ? 10.0f : 0.0f;
        float label1Height = 0.0f;
        if (text1Label != null) {
            DragWidget text1Button;
            if (labelStyleIndex > 0) {
                text1Button = DialogBuilder.createIconButton(assetLoader, labelStyleIndex, centerX, currentY, text1Label, text1ClickListener);
            } else {
                text1Button = LabelButton.createTextButton(assetLoader, text1Label, centerX, currentY, 10, 1, text1Background, text1ClickListener);
            }
            // label1Height keeps the first button's height plus spacing; the third button is
            // placed that far below the second.
            totalHeight += text1Button.getHeight() + buttonSpacing;
            label1Height = totalHeight;
            if (hasBothLabels) {
                if (customSpacing) {
                    currentY += text1Button.getHeight() + buttonSpacing;
                } else {
                    // Shifts the first button up by its own height twice plus spacing, and by one
                    // more height plus spacing when a third listener exists. Example with height
                    // 80, spacing 10, currentY 800 and no third listener: the first button goes to
                    // y 630 and the second to y 720, and the two together return 180.
                    float offset = text1Button.getHeight() + (text1Button.getHeight() + buttonSpacing);
                    if (text3ClickListener != null) {
                        offset += text1Button.getHeight() + buttonSpacing;
                    }
                    text1Button.setOrigin(text1Button.getOriginX(), text1Button.getOriginY() - offset);
                    // The second button then sits one height above currentY, or a further height
                    // plus spacing higher when text3ClickListener is non-null. In that case the
                    // first goes to 540, the second to 630 and the third to 630 + 90 = 720.
                    currentY -= text1Button.getHeight();
                    if (text3ClickListener != null) {
                        currentY -= text1Button.getHeight() + buttonSpacing;
                    }
                }
            }
            container.addActor(text1Button);
        }
        // Without text1Label the spacing is 0, so a lone second button sits at currentY unshifted,
        // and a third one sits at the same y.
        if (text2Label != null) {
            final DragWidget text2Button = LabelButton.createTextButton(assetLoader, text2Label, centerX, currentY, 10, 1, text2Background, text2ClickListener);
            totalHeight += text2Button.getHeight() + buttonSpacing;
            container.addActor(text2Button);
            // The third button is created only when text2Label and text3Label are both set, while
            // the upward shift above counts it by text3ClickListener.
            if (text3Label != null) {
                final DragWidget text3Button = LabelButton.createTextButton(assetLoader, text3Label, centerX, currentY + label1Height, 10, 1, text3Background, text3ClickListener);
                // Its height is added without spacing, so three 80 high buttons return 90 + 90 +
                // 80 = 260.
                totalHeight += text3Button.getHeight();
                container.addActor(text3Button);
            }
        }
        return totalHeight;
    }

    /**
     * Shared start for every dialog here: it sets the enabled state, the origin with origin flags
     * 18, an optional nine-patch frame and the base size. When showCloseButton is set,
     * clickListener is registered with scheduleAction. It is also passed to a corner button drawn
     * from atlas region 159 at (width - 20, 20), whose click runs the listener and docks the
     * dialog.
     */
    public static DialogPanel createBaseDialog(final AssetLoader assetLoader, final GameContext game, final float baseX, final float baseY, final float width, final float height, final boolean showCloseButton, final int backgroundIndex, final DragWidget.ClickListener clickListener, final boolean enabled) {
        final DialogPanel dialog = new DialogPanel();
        dialog.setEnabled(enabled);
        dialog.setOrigin(baseX, baseY);
        dialog.setOriginFlags(18);
        // A negative backgroundIndex leaves the dialog without a frame.
        if (backgroundIndex >= 0) {
            dialog.setBackground(WidgetFactory.createDrawablePair(new IconSource(assetLoader.getNinePatch(backgroundIndex)), null));
        }
        dialog.setBaseWidth(width);
        dialog.setBaseHeight(height);
        // Bounds are computed from the initial size here; callers that grow the content set a new
        // base height and call updateBounds again.
        dialog.updateBounds();
        if (showCloseButton) {
            dialog.scheduleAction(clickListener);
            addActionButton(assetLoader, dialog, game, width - 20.0f, 20.0f, 159, clickListener);
        }
        return dialog;
    }

    /**
     * Builds an empty 850 wide framed dialog whose height is topSpace + bottomSpace; for example,
     * 100 and 50 give 150. showCloseButton sets both the corner button and the enabled state.
     */
    public static DialogPanel createSpacerDialog(final BaseScreen baseScreen, final int topSpace, final int bottomSpace, final boolean showCloseButton) {
        final AssetLoader assetLoader = baseScreen.getResources();
        final GameContext game = baseScreen.getGame();
        final float centerX = baseScreen.getWidth() / 2.0f;
        final float centerY = baseScreen.getHeight() / 2.0f;
        final float totalHeight = (float) (topSpace + bottomSpace);
        final DialogPanel spacerDialog = createBaseDialog(assetLoader, game, centerX, centerY, 850.0f, totalHeight, showCloseButton, 3, null, showCloseButton);
        spacerDialog.setBaseHeight(totalHeight);
        spacerDialog.updateBounds();
        return spacerDialog;
    }

    /**
     * Builds a centered 850 wide keypad dialog with a title, a message, an input line and a 3 by 4
     * key grid, plus a corner button and enabled false. Keys run 1 to 12 across rows, with 10
     * shown as 0, so the last row reads 9, 0, 11, 12. Digits use atlas region key + 177, key 11
     * uses region 171 and key 12 uses region 172. Typed digits collect in a StringBuffer owned by
     * this dialog and captured by every key's listener.
     */
    public static DialogPanel createNumberPadDialog(final BaseScreen screen, final String title, final String message, final int maxLength, final StringCallback callback, final int style) {
        final AssetLoader resources = screen.getResources();
        final AssetLoader dialogResources = screen.getResources();
        final GameContext game = screen.getGame();
        final float centerX = screen.getWidth() / 2.0f;
        final float centerY = screen.getHeight() / 2.0f;
        final float padding = 40;
        final DialogPanel dialog = createBaseDialog(dialogResources, game, centerX, centerY, 850.0f, padding, true, 3, null, false);
        final LabelButton titleLabel = WidgetFactory.createLabel("", resources.getFont(0), Palette.labelColor, 425.0f, padding, 10, 0.0f, 1.0f, null, null, null);
        titleLabel.setWrappedText(title, (850.0f - 80) / 1.0f, false);
        dialog.addActor(titleLabel);
        // Only 20 separates the title and the message, where the other gaps use the 40 padding.
        float currentY = (int) (padding + (titleLabel.getScaledHeight() + 20));
        final LabelButton messageLabel = WidgetFactory.createLabel("", resources.getFont(1), Palette.labelColor, 425.0f, (float) currentY, 10, 0.0f, 1.0f, null, null, null);
        messageLabel.setWrappedText(message, (850.0f - 80) / 1.0f, false);
        dialog.addActor(messageLabel);
        currentY = (int) (currentY + (messageLabel.getScaledHeight() + (float) padding));
        final StringBuffer input = new StringBuffer();
        // The input line starts as a lone underscore marking where the next digit goes.
        final LabelButton inputLabel = WidgetFactory.createLabel("_", resources.getFont(0), Palette.labelColor, 425.0f, (float) currentY, 10, 0.0f, 1.0f, null, null, null);
        dialog.addActor(inputLabel);
        // Leaves 120 below the input line before the first key row.
        currentY = (int) (currentY + (inputLabel.getScaledHeight() + 120));
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 4; ++column) {
                // Example: row 2, column 1 gives 2 * 4 + 1 + 1 = 10, which becomes key 0.
                int key = row * 4 + column + 1;
                if (key == 10) {
                    key = 0;
                }
                int iconIndex = key + 177;
                // key 11 deletes the last digit, key 12 confirms the input
                if (key == 11) {
                    iconIndex = 171;
                } else if (key == 12) {
                    iconIndex = 172;
                }
                // Columns sit 180 apart from x 155, at 155, 335, 515 and 695, and each row is 180
                // below the last.
                final DragWidget keyButton = ImageActor.createImage(resources.getAtlasRegion(iconIndex), 130.0f + 180.0f * column + 25.0f, currentY + 25.0f, 18, 50.0f);
                // The tag is the key value: 0 to 9 for digits, and 11 and 12 for the two actions.
                keyButton.setTag(key);
                keyButton.setBackground(WidgetFactory.createDrawablePair(new IconSource(resources.getNinePatch(2)), null));
                // key is reassigned above, so the listener captures this final copy instead.
                final int pressedKey = key;
                keyButton.setClickListener(new DragWidget.ClickListener() {
                    @Override
                    public void onClick(final DragWidget widget) {
                        if (pressedKey == 11) {
                            // Delete on an empty input does nothing.
                            if (input.length() <= 0) {
                                return;
                            }
                            input.deleteCharAt(input.length() - 1);
                            // Deleting always leaves room for another digit, so the underscore is
                            // shown unconditionally.
                            inputLabel.setText(input.toString() + "_");
                        } else {
                            if (pressedKey == 12) {
                                // The callback gets the digits as typed, possibly an empty string,
                                // and the dialog docks whether or not a callback was given.
                                if (callback != null) {
                                    callback.accept(input.toString());
                                }
                                dialog.applyDock(screen.getGame(), true);
                                return;
                            }
                            // Digits past maxLength are ignored, and the underscore disappears
                            // once the input is full. Example with maxLength 4: 123 shows "123_",
                            // a 4 makes "1234", and a further 5 leaves "1234".
                            if (input.length() < maxLength) {
                                // append(int) adds the key's decimal digit.
                                input.append(pressedKey);
                            }
                            inputLabel.setText(input.toString() + ((input.length() >= maxLength) ? "" : "_"));
                        }
                    }
                });
                keyButton.setBaseSize(50.0f, 50.0f);
                dialog.addActor(keyButton);
            }
            currentY = (int) (currentY + 180.0f);
        }
        // The height is the running y after three rows, which includes the grid's 540.
        dialog.setBaseHeight(currentY);
        dialog.updateBounds();
        return dialog;
    }

    /**
     * Shorthand for createFullDialogWithOptions with extraStyle 0; the remaining arguments are
     * passed through, reordered to match that signature.
     */
    public static DialogPanel createFullDialog(final AssetLoader resources, final BaseScreen baseScreen, final boolean showCloseButton, final String title, final boolean showStarRow, final int extraRows, final String subtitle, final String footerText, final String text1Label, final DragWidget.ClickListener text1ClickListener, final int text1Background, final String text2Label, final DragWidget.ClickListener text2ClickListener, final int text2Background, final String text3Label, final DragWidget.ClickListener text3ClickListener, final int text3Background, final int vocabIndex, final int starCount, final Spawner spawner, final boolean enabled, final DragWidget.ClickListener clickListener, final Label pronLabel, final Label vocabLabel, final int labelStyleIndex) {
        return createFullDialogWithOptions(resources, baseScreen, showCloseButton, title, showStarRow, extraRows, subtitle, footerText, text1Label, text1ClickListener, text1Background, text2Label, text2ClickListener, text2Background, text3Label, text3ClickListener, text3Background, vocabIndex, starCount, pronLabel, vocabLabel, 0, spawner, enabled, clickListener, labelStyleIndex);
    }

    /**
     * Builds a fixed 850 by 842.4 dialog centered on the screen width and on the height left after
     * the game's banner. From the top it holds a title styled by styleTitleLabel, an optional flag
     * row without click handlers, then the subtitle, pronLabel, vocabLabel and a footer, each
     * below the last. The buttons are stacked upward from 40 above the bottom edge. An optional
     * spawner fills an inset area.
     */
    public static DialogPanel createFullDialogWithOptions(final AssetLoader assetLoader, final BaseScreen baseScreen, final boolean showCloseButton, final String title, final boolean showStarRow, final int extraRows, final String subtitle, final String footerText, final String text1Label, final DragWidget.ClickListener text1ClickListener, final int text1Background, final String text2Label, final DragWidget.ClickListener text2ClickListener, final int text2Background, final String text3Label, final DragWidget.ClickListener text3ClickListener, final int text3Background, final int vocabIndex, final int starCount, final Label pronLabel, final Label vocabLabel, final int extraStyle, final Spawner spawner, final boolean enabled, final DragWidget.ClickListener clickListener, final int labelStyleIndex) {
        final GameContext game = baseScreen.getGame();
        final float dialogWidth = 850.0f;
        final float dialogHeight = 842.39996f;
        final float x = baseScreen.getWidth() / 2.0f;
        // Example: a 1000 high screen with a 100 high banner centers the dialog at y 450.
        final float y = (baseScreen.getHeight() - game.getBannerHeight()) / 2.0f;
        final DialogPanel dialogPanel = createBaseDialog(assetLoader, game, x, y, dialogWidth, dialogHeight, showCloseButton, 3, null, enabled);
        final float margin = 15.0f;
        final float titleX = dialogWidth / 2.0f;
        final float titleY = margin;
        final LabelButton titleLabel = WidgetFactory.createLabel(title, assetLoader.getFont(0), Palette.labelColor, titleX, titleY, 10, 0.0f, 1.2f, null, null, null);
        styleTitleLabel(assetLoader, titleLabel);
        dialogPanel.addActor(titleLabel);
        final float verticalPadding1 = 10.0f;
        // Content starts 10 below the title, which itself sits 15 from the top.
        float currentY = titleLabel.getScaledHeight() + verticalPadding1 + margin;
        final float centerX = dialogWidth / 2.0f;
        if (showStarRow) {
            // The flag row has no listener, so it only shows starCount, and its flags take tags 0
            // to 2.
            currentY += layoutIconRow(assetLoader, dialogPanel, currentY, centerX, starCount, null, 0);
        }
        float bodyTextY = currentY;
        final float bodyY = dialogHeight - 40.0f;
        // customSpacing false makes the stack end near bodyY, so text1BottomOffset is the height
        // the buttons take above that line.
        final float text1BottomOffset = layoutTextAndButtons(assetLoader, dialogPanel, text1Background, text2Background, centerX, bodyY, text1Label, text1ClickListener, text2Label, text2ClickListener, false, text3Background, text3Label, text3ClickListener, labelStyleIndex);
        if (subtitle != null) {
            if (pronLabel != null) {
                // Moves the subtitle up 20 when pronLabel follows it.
                bodyTextY -= 20.0f;
            }
            final float bodyScale = 1.0f;
            final LabelButton bodyLabel = WidgetFactory.createLabel("", assetLoader.getFont(0), Palette.labelColor, centerX, bodyTextY, 10, 30.0f, bodyScale, null, null, null);
            bodyLabel.setWrappedText(subtitle, 820.0f, false);
            if (footerText == null && pronLabel == null) {
                // Without a footer or pronLabel, the subtitle is centered in the gap between its
                // start and the top of the buttons. Example: bodyTextY 150, bodyY 802.4, buttons
                // 180 and label 100 give (802.4 - 150 - 180 - 100) / 2 = 186.2, so the label moves
                // to y 336.2.
                final float middleAlignmentOffset = (bodyY - bodyTextY - text1BottomOffset - bodyLabel.getScaledHeight()) / 2.0f;
                bodyLabel.setOrigin(centerX, bodyTextY + middleAlignmentOffset);
            }
            dialogPanel.addActor(bodyLabel);
            // The running y advances from the unshifted position; that only differs when nothing
            // is placed after the subtitle.
            bodyTextY += bodyLabel.getScaledHeight();
        }
        float currentY3 = bodyTextY;
        if (pronLabel != null) {
            final float pronLabelOffset = 20.0f;
            final float topYOffset = currentY3 - pronLabelOffset;
            // pronLabel goes 20 above the running y, or 40 above when vocabLabel comes next.
            // Example: a running y of 400 with vocabLabel puts pronLabel at 360, and a 50 high
            // pronLabel then puts vocabLabel at 390, 20 above pronLabel's bottom edge.
            final float pronPaddingOffset = (vocabLabel != null) ? (topYOffset - pronLabelOffset) : topYOffset;
            final float pronAlignmentX = centerX;
            pronLabel.setOriginFlags(10);
            pronLabel.setOrigin(pronAlignmentX, pronPaddingOffset);
            dialogPanel.addActor(pronLabel);
            currentY3 = pronPaddingOffset + pronLabel.getScaledHeight();
            if (vocabLabel != null) {
                final float vocabAlignmentX = centerX;
                final float vocabAlignmentY = (currentY3 - pronLabelOffset) - 0.0f;
                vocabLabel.setOriginFlags(10);
                vocabLabel.setOrigin(vocabAlignmentX, vocabAlignmentY);
                dialogPanel.addActor(vocabLabel);
                currentY3 = vocabAlignmentY + vocabLabel.getScaledHeight();
            }
        }
        if (footerText != null) {
            final float footerAlignmentX = centerX;
            final float footerAlignmentY = currentY3;
            final float footerScale = 0.8f;
            // The footer uses the screen's font 1 rather than the asset loader's, at scale 0.8,
            // wrapped to the full dialog width.
            final LabelButton footerLabel = WidgetFactory.createLabel("", baseScreen.getFont(1), Palette.labelColor, footerAlignmentX, footerAlignmentY, 10, 0.0f, footerScale, null, null, null);
            footerLabel.setWrappedText(footerText, dialogWidth, false);
            dialogPanel.addActor(footerLabel);
            footerLabel.getScaledHeight();
        }
        if (spawner != null) {
            // The spawner is inset 40 at the sides and 100 at the top and bottom, sized from the
            // panel's current width and height.
            spawner.setOrigin(40.0f, 100.0f);
            spawner.setWidth(dialogPanel.getWidth() - 80.0f);
            spawner.setHeight(dialogPanel.getHeight() - 200.0f);
            dialogPanel.addActor(spawner);
        }
        return dialogPanel;
    }

    /**
     * Builds a centered 850 wide dialog showing the screen string with id style and, if text1 is
     * given, one text button, with 40 padding above, between and below. A missing text1 forces the
     * corner button on, so a dialog without text1 always has it. Example: a 60 high title gives a
     * height of 140, and an 80 high button at y 140 gives 260.
     */
    public static DialogPanel createLabelDialog(final BaseScreen baseScreen, final int style, final boolean enabled, final String text1, final DragWidget.ClickListener text1ClickListener, final int text1Background, final boolean showCloseButton) {
        final AssetLoader assetLoader = baseScreen.getResources();
        final AssetLoader assetLoader2 = baseScreen.getResources();
        final GameContext game = baseScreen.getGame();
        final float centerX = baseScreen.getWidth() / 2.0f;
        final float centerY = baseScreen.getHeight() / 2.0f;
        final float x = 40;
        final DialogPanel dialogPanel = createBaseDialog(assetLoader2, game, centerX, centerY, 850.0f, x, showCloseButton || text1 == null, 3, null, enabled);
        dialogPanel.scheduleDock(baseScreen.getGame(), true);
        final float labelW = 850.0f - 40 - 40;
        final LabelButton titleLabel = WidgetFactory.createLabel("", assetLoader.getFont(0), Palette.labelColor, 425.0f, (float) x, 10, 0.0f, 1.2f, null, null, null);
        // Wraps at 770 / 1.2, about 642, so the 1.2 scaled text spans the 770 between the side
        // paddings.
        titleLabel.setWrappedText(baseScreen.getString(style), labelW / 1.2f, false);
        dialogPanel.addActor(titleLabel);
        float currentY = (int) (x + (titleLabel.getScaledHeight() + (float) x));
        if (text1 != null) {
            final DragWidget text1Button = LabelButton.createTextButton(assetLoader, text1, 425.0f, currentY, 10, 1, text1Background, text1ClickListener);
            currentY = (int) (currentY + (text1Button.getHeight() + (float) x));
            dialogPanel.addActor(text1Button);
        }
        dialogPanel.setBaseHeight(currentY);
        dialogPanel.updateBounds();
        return dialogPanel;
    }

    /**
     * With text1 null, createLabelDialog adds the corner button whatever showCloseButton says.
     */
    public static DialogPanel createSimpleLabelDialog(final BaseScreen baseScreen, final int style, final boolean enabled, final boolean showCloseButton) {
        return createLabelDialog(baseScreen, style, enabled, null, null, -1, showCloseButton);
    }

    /**
     * Uses the same layout as createLabelDialog, but the title is passed as text and uses font 1,
     * and a dialog without a button gets 20 extra at the bottom.
     */
    public static DialogPanel createLabelWithOptionDialog(final BaseScreen baseScreen, final String title, final boolean enabled, final String text1, final DragWidget.ClickListener text1ClickListener, final int text1Background, final boolean showCloseButton) {
        final AssetLoader assetLoader = baseScreen.getResources();
        final AssetLoader assetLoader2 = baseScreen.getResources();
        final GameContext game = baseScreen.getGame();
        final float centerX = baseScreen.getWidth() / 2.0f;
        final float centerY = baseScreen.getHeight() / 2.0f;
        final float x = 40;
        final DialogPanel dialogPanel = createBaseDialog(assetLoader2, game, centerX, centerY, 850.0f, x, showCloseButton || text1 == null, 3, null, enabled);
        dialogPanel.scheduleDock(baseScreen.getGame(), true);
        final float labelW = 850.0f - 40 - 40;
        final LabelButton titleLabel = WidgetFactory.createLabel("", assetLoader.getFont(1), Palette.labelColor, 425.0f, (float) x, 10, 0.0f, 1.2f, null, null, null);
        titleLabel.setWrappedText(title, labelW / 1.2f, false);
        dialogPanel.addActor(titleLabel);
        float currentY = (int) (x + (titleLabel.getScaledHeight() + (float) x));
        if (text1 != null) {
            final DragWidget text1Button = LabelButton.createTextButton(assetLoader, text1, 425.0f, currentY, 10, 1, text1Background, text1ClickListener);
            currentY = (int) (currentY + (text1Button.getHeight() + (float) x));
            dialogPanel.addActor(text1Button);
        } else {
            currentY += 20;
        }
        dialogPanel.setBaseHeight(currentY);
        dialogPanel.updateBounds();
        return dialogPanel;
    }

    /**
     * 3 x 3 grid of values 1..9 using the same value + 177 atlas regions as the number pad digits.
     * Every cell shares one listener and carries its value through setTag. Cell x is 200 +
     * 225 * column, and the height is 60 + label + 120 + 3 * 225.
     */
    public static DialogPanel createGridDialog(final BaseScreen screen, final String message, final DragWidget.ClickListener listener, final int style) {
        final AssetLoader resources = screen.getResources();
        final AssetLoader dialogResources = screen.getResources();
        final GameContext game = screen.getGame();
        final float centerX = screen.getWidth() / 2.0f;
        final float centerY = screen.getHeight() / 2.0f;
        final float padding = 60;
        // Shows the corner button and sets enabled false, the same settings as the number pad.
        final DialogPanel dialog = createBaseDialog(dialogResources, game, centerX, centerY, 850.0f, padding, true, 3, null, false);
        final LabelButton messageLabel = WidgetFactory.createLabel("", resources.getFont(0), Palette.labelColor, 425.0f, padding, 10, 0.0f, 1.2f, null, null, null);
        messageLabel.setWrappedText(message, (850.0f - 120) / 1.2f, false);
        dialog.addActor(messageLabel);
        // Leaves 120 under the message before the first row, as on the number pad.
        float currentY = (int) (padding + (messageLabel.getScaledHeight() + 120));
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 3; ++column) {
                final int value = row * 3 + column + 1;
                // Example: row 1, column 2 is value 6, drawn from region 183 at x 650.
                final DragWidget cell = ImageActor.createImage(resources.getAtlasRegion(value + 177), 175.0f + 225.0f * column + 25.0f, currentY + 25.0f, 18, 50.0f);
                cell.setTag(value);
                cell.setBackground(WidgetFactory.createDrawablePair(new IconSource(resources.getNinePatch(2)), null));
                cell.setClickListener(listener);
                cell.setBaseSize(50.0f, 50.0f);
                dialog.addActor(cell);
            }
            currentY = (int) (currentY + 225.0f);
        }
        dialog.setBaseHeight(currentY);
        dialog.updateBounds();
        return dialog;
    }

    /**
     * Builds a framed dialog of the caller's size with an optional title on top and an optional
     * TextPanel filling the space below, 40 in from the sides and bottom.
     */
    public static DialogPanel createImageTextDialog(final AssetLoader resources, final GameContext game, final float originX, final float originY, final float width, final float height, final boolean showClose, final String title, final String text, final int backgroundIcon, final boolean enabled, final DragWidget.ClickListener listener) {
        final DialogPanel dialog = createBaseDialog(resources, game, originX, originY, width, height, showClose, backgroundIcon, listener, enabled);
        dialog.scheduleDock(game, true);
        float contentY = 0.0f;
        DragWidget titleLabel = null;
        if (title != null) {
            titleLabel = LabelButton.create(resources, title, 0, Palette.labelColor, width / 2.0f, 0.0f, 10, 1.0f, 1.0f, 0.0f, null);
            titleLabel.setMargin(40.0f);
            dialog.addActor(titleLabel);
            // The text starts right under the title's scaled height; without a title it starts 40
            // from the top instead.
            contentY += titleLabel.getScaledHeight();
        }
        if (text != null) {
            if (title == null) {
                contentY = 40.0f;
            }
            final TextPanel textPanel = new TextPanel(game, resources.getFont(1));
            textPanel.setOrigin(40.0f, contentY);
            textPanel.setWidth(width - 80.0f);
            // Example: a 600 high dialog with an 80 high title gives the panel 600 - 80 - 40 =
            // 480.
            textPanel.setHeight(height - contentY - 40.0f);
            textPanel.setText(text, true);
            dialog.addActor(textPanel);
            textPanel.getScaledHeight();
            if (titleLabel != null) {
                dialog.addActor(titleLabel);
            }
        }
        return dialog;
    }

    /**
     * showCloseButton, backgroundIndex (the nine-patch, none when negative) and enabled (the back
     * key closes the dialog) are passed on to createBaseDialog.
     */
    public static DialogPanel createTextInputDialog(final AssetLoader resources, final BaseScreen baseScreen, final float oriX, final float oriY, final float width, final float height, final boolean showCloseButton, final String text, final int backgroundIndex, final boolean enabled, final TouchListener touchListener) {
        final GameContext game = baseScreen.getGame();
        final DialogPanel dialog = createBaseDialog(resources, game, oriX, oriY, width, height, showCloseButton, backgroundIndex, null, enabled);
        dialog.scheduleDock(game, true);
        // The menu is 60 narrower than the dialog and centered at its middle with origin flags 18,
        // as in createTextDialog.
        final ChoiceMenu menuWidget = new ChoiceMenu(game, text, width - 60.0f, touchListener);
        menuWidget.setOrigin(width / 2.0f, height / 2.0f);
        menuWidget.setOriginFlags(18);
        dialog.addActor(menuWidget);
        return dialog;
    }

    /**
     * Three flags, tagged tagBase (middle, filled when starsCount > 0), tagBase+1 (left, > 1) and
     * tagBase+2 (right, > 2). This matches the tag order updateStarIcons fills. Click handlers are
     * attached only when listener is non-null; a click fills the flags up to it and reports the count.
     */
    public static float layoutIconRow(final AssetLoader resources, final ActorGroup container, final float startY, final float centerX, final int starsCount, final IconRowListener listener, final int tagBase) {
        // Drawn at centerX with origin flags 10; its width sets the spacing of the other two
        // flags.
        final DragWidget leftFlag = ImageActor.createImage(resources.getAtlasRegion(flagIconIndex(starsCount > 1)), centerX, startY, 10, 0.0f);
        leftFlag.setTag(tagBase + 1);
        if (listener != null) {
            leftFlag.setClickListener(new DragWidget.ClickListener() {
                @Override
                public void onClick(final DragWidget widget) {
                    updateStarIcons(resources, container, tagBase, 2);
                    listener.onSelected(2);
                }
            });
        }
        container.addActor(leftFlag);
        float verticalOffset = 0.0f;
        // x is centerX minus half of the tagBase+1 flag's width minus 20, with origin flags 12;
        // for a 64 wide flag and centerX 425 this is 425 - 32 - 20 = 373.
        final ImageActor middleFlag = ImageActor.createImage(resources.getAtlasRegion(flagIconIndex(starsCount > 0)), centerX - leftFlag.getWidth() / 2.0f - 20.0f, startY + verticalOffset, 12, 0.0f);
        middleFlag.setRotation(0.0f);
        middleFlag.setTag(tagBase);
        if (listener != null) {
            middleFlag.setClickListener(new DragWidget.ClickListener() {
                @Override
                public void onClick(final DragWidget widget) {
                    updateStarIcons(resources, container, tagBase, 1);
                    listener.onSelected(1);
                }
            });
        }
        container.addActor(middleFlag);
        // Mirror position at centerX plus half that width plus 20, e.g. 477, with origin flags 9.
        final ImageActor rightFlag = ImageActor.createImage(resources.getAtlasRegion(flagIconIndex(starsCount > 2)), centerX + leftFlag.getWidth() / 2.0f + 20.0f, startY + verticalOffset, 9, 0.0f);
        rightFlag.setRotation(-0.0f);
        rightFlag.setTag(tagBase + 2);
        if (listener != null) {
            rightFlag.setClickListener(new DragWidget.ClickListener() {
                @Override
                public void onClick(final DragWidget widget) {
                    updateStarIcons(resources, container, tagBase, 3);
                    listener.onSelected(3);
                }
            });
        }
        container.addActor(rightFlag);
        // verticalOffset is 0, so the row's height is the last flag's height, e.g. 64; callers add
        // it to their running y.
        return (startY + verticalOffset + rightFlag.getHeight() - startY);
    }

    /**
     * Builds a centered 850 wide notice with a wrapped message and one button whose text is screen
     * string 20 and whose background is 157. It has no corner button and enabled false, so the
     * only clickable element it adds is that button. The height is 60 + message + 60 + button +
     * 60.
     */
    public static DialogPanel createStatusDialog(final BaseScreen baseScreen, final String text1, final DragWidget.ClickListener listener) {
        final AssetLoader resources = baseScreen.getResources();
        final AssetLoader dialogResources = baseScreen.getResources();
        final GameContext game = baseScreen.getGame();
        final float centerX = baseScreen.getWidth() / 2.0f;
        final float centerY = baseScreen.getHeight() / 2.0f;
        final float padding = 60;
        final DialogPanel dialog = createBaseDialog(dialogResources, game, centerX, centerY, 850.0f, padding, false, 3, null, false);
        final LabelButton messageLabel = WidgetFactory.createLabel("", resources.getFont(1), Palette.labelColor, 425.0f, padding, 10, 0.0f, 1.0f, null, null, null);
        messageLabel.setWrappedText(text1, (850.0f - 120) / 1.0f, false);
        dialog.addActor(messageLabel);
        float currentY = (int) (padding + (messageLabel.getScaledHeight() + (float) padding));
        final String buttonText = baseScreen.getString(20);
        final DragWidget button = LabelButton.createTextButton(resources, buttonText, 425.0f, (float) currentY, 10, (float) 1, 157, listener);
        currentY = (int) (currentY + (button.getHeight() + (float) padding));
        dialog.addActor(button);
        dialog.setBaseHeight(currentY);
        dialog.updateBounds();
        return dialog;
    }
}
