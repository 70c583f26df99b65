/*
 * Turns event ids into messages and results for one screen. Four ids show a message first, and
 * every event is then reported through onResult. Ids 3, 4 and 5 count as handled only when
 * consumeInput is set, and a handled event also triggers onOptionChanged. With a null screen
 * nothing happens.
 */
package app.game;

import app.menu.BaseScreen;

public class TouchListener implements EventListener {
    private BaseScreen screen;
    private boolean consumeInput;

    public TouchListener(BaseScreen screen, boolean consumeInput) {
        this.screen = screen;
        this.consumeInput = consumeInput;
    }

    private void showMessage(int messageId) {
        if (this.screen != null) {
            this.screen.showMessage(messageId);
        }
    }

    public void onEvent(int eventId, Object tag) {
        switch (eventId) {
            case -5:
                showMessage(72);
                break;
            case -2:
                showMessage(27);
                break;
            case -1:
                showMessage(63);
                break;
            case 1:
                showMessage(26);
                break;
        }

        if (this.screen != null) {
            boolean handled = this.consumeInput && (eventId == 3 || eventId == 4 || eventId == 5);
            this.screen.onResult(eventId, handled);

            if (handled) {
                this.screen.onOptionChanged(eventId);
            }
        }
    }
}
