/*
 * Event source that holds EventListeners. GameApp attaches itself through attach when it is
 * constructed.
 */
package app.game;

public interface Ticker {
    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void notifyListeners(int eventId, EventListener listener);

    void attach(EventListener listener);

    boolean isActive();

    void onDestroy();
}
