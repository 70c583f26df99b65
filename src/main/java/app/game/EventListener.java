/*
 * Receives integer event ids with an optional tag object. GameApp and TouchListener implement it.
 */
package app.game;

public interface EventListener {
    void onEvent(int eventId, Object tag);
}
