package app.game;

import ads.InterstitialController;

/**
 * Device services the game calls. Extending Translator means every platform also translates
 * strings.
 */
public interface Platform extends Translator {
    boolean isConnected();

    String getScoreText();

    void clearCache();

    float getPixelWidth();

    void logEvent(String str);

    int getVersionCode();

    boolean isNetworkAvailable();

    void rateApp();

    void setMusicEnabled(boolean setEnabled);

    void setInputActive(boolean flag);

    void setFullscreen(boolean enabled);

    boolean isRated();

    String getDeviceLanguage();

    void openStore();

    String getPackageName();

    void vibrate(int strength);

    void showDialog(String title, String text, String dialogType, String url);

    boolean isTablet();

    Preferences2 getPreferences();

    void reportProgress(int achievementId, float progress);

    String getDeviceId();

    Ticker getTicker();

    int getBuildNumber();

    void share();

    void requestAds();

    ActionListener getActionListener();

    void hideBanner();

    InterstitialController getInterstitial();
}
