/*
 * Remembers only the last banner view it was asked about, compared by identity, and allows banners
 * unless a GameBonuses instance exists and reports that ads are removed.
 */
package app.game;

import app.game.state.GameBonuses;

/**
 * The AdController's banner settings: a banner view reads its remote config once, and a banner is
 * loaded only while ads have not been removed.
 */
public class AdPreferences {
    private Object configured;

    /**
     * True the first time a given banner view is asked about, false for it afterwards.
     */
    public boolean needsConfig(Object banner) {
        // Only one view is remembered: asking about A, then B, then A again answers true each
        // time.
        if (banner == configured)
            return false;
        configured = banner;
        return true;
    }

    public boolean allowsBanner(Object banner) {
        // With no GameBonuses instance yet, banners are allowed.
        return GameBonuses.getInstance() == null || !GameBonuses.getInstance().isAdsRemoved();
    }
}
