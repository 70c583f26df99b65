package app.game;

import app.menu.BaseScreen;

/**
 * Passes platform events to one screen, and optionally marks option events as handled.
 */
public class TouchListener implements EventListener {
    private BaseScreen screen;
    private boolean consumeInput;

    public TouchListener(BaseScreen screen, boolean consumeInput) {
        this.screen = screen;
        this.consumeInput = consumeInput;
    }

    private void sendKey(int keyCode) {
        BaseScreen baseScreen = this.screen;
        if (baseScreen != null) {
            baseScreen.showMessage(keyCode);
        }
    }

    /**
     * Four event ids become message codes for the screen. Every event then reaches onResult. Ids
     * 3, 4 and 5 are handled only when consumeInput is set, and only then reach onOptionChanged.
     */
    public void onEvent(int eventId, Object tag) {
        switch (eventId) {
            case -5:
                sendKey(72);
                break;
            case -2:
                sendKey(27);
                break;
            case -1:
                sendKey(63);
                break;
            case 1:
                sendKey(26);
                break;
        }

        BaseScreen baseScreen = this.screen;
        if (baseScreen != null) {
            boolean handled = this.consumeInput && (eventId == 3 || eventId == 4 || eventId == 5);
            baseScreen.onResult(eventId, handled);

            if (handled) {
                this.screen.onOptionChanged(eventId);
            }
        }
    }
}
