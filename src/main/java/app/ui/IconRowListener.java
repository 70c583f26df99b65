/*
 * Callback interface through which a flag row reports the chosen count.
 */
package app.ui;

/**
 * Receives the number of flags chosen in a flag row (DialogFactory.layoutIconRow).
 */
public interface IconRowListener {
    void onSelected(int count);
}
