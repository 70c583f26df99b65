/*
 * Device and store services the game calls: banner, interstitial and rewarded ads, keep-screen-on,
 * email, sharing, rating, store and URL opening, preferences, a ticker and language lookup.
 * GameApp uses the ticker, banner height, keep-screen-on, email and interstitial calls, and
 * Strings2 reads the device language.
 */
package app.game;

import ads.InterstitialController;

public interface Platform extends Translator {
    boolean isConnected();

    String getScoreText();

    float getBannerPixelHeight();

    void rateApp();

    void setKeepScreenOn(boolean active);

    String getDeviceLanguage();

    void sendEmail(String receiver, String subject, String text, String attachment);

    Preferences2 getPreferences();

    Ticker getTicker();

    void share();

    ActionListener getActionListener();

    void hideBanner();

    InterstitialController getInterstitial();

    String getNewGamePromo();

    void openGameStore(int index);

    int getRewardStatus();

    void clearRewardStatus();

    void requestReward();

    boolean isRewardEnabled();

    boolean isRewardLoaded();

    void setInterstitialsEnabled(boolean enabled);

    void setRewardedEnabled(boolean enabled);

    int getBannerSize();

    void onLevelFailed();

    void showBanner(int placement, float size);

    void openUrl(String url);

    boolean isAdReady();

    void showAd();

    String getStatusText();
}
