/*
 * The fields are final, but libGDX Color is mutable, so calling set or mul on one of these changes
 * it for every widget using it; copy it with cpy before changing it. NO_TINT is computed once, at
 * class load, from Color.WHITE.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;

/**
 * Colours shared by the widgets and screens.
 */
public class Palette {
    /** Text on dialogs, rows and buttons. */
    public static final Color labelColor = new Color(0.25f, 0.15f, 0.05f, 1.0f);
    /** Section titles. */
    public static final Color SECTION = new Color(0.1f, 0.35f, 0.6f, 1.0f);
    /** Level descriptions. */
    public static final Color DESCRIPTION = new Color(0.35f, 0.3f, 0.25f, 1.0f);
    public static final Color HIGHLIGHT = new Color(0.7f, 1.0f, 0.0f, 1.0f);
    public static final Color WARNING = new Color(1.0f, 0.25f, 0.2f, 1.0f);
    /** Locked buttons and numbers that do not count yet. */
    public static final Color DIMMED = new Color(0.5f, 0.5f, 0.5f, 1.0f);
    /** A control that cannot be used now. */
    public static final Color DISABLED = new Color(1.0f, 1.0f, 1.0f, 0.4f);
    /** White as packed bits: a tint that changes nothing. */
    public static final int NO_TINT = Color.WHITE.toIntBits();
}
