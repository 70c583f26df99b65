// A stand-in for the phone behind app.game.Platform, for the desktop start: no network, no ads,
// no store and nothing purchased. Remote settings never arrive, no banner or video is ever
// loaded, and every billing request answers -2 (billing unavailable). Addresses the game opens
// go to the desktop's browser.
package desktop;

import com.badlogic.gdx.Gdx;

import ads.InterstitialController;
import app.game.ActionListener;
import app.game.EventListener;
import app.game.Platform;
import app.game.Preferences2;
import app.game.Ticker;

import java.util.Locale;

public class DesktopPlatform implements Platform {
    private final Ticker billing = new Ticker() {
        public void addListener(EventListener listener) {
            if (listener != null) {
                listener.onEvent(-2, null);
            }
        }

        public void removeListener(EventListener listener) {
            if (listener != null) {
                listener.onEvent(-2, null);
            }
        }

        public void notifyListeners(int eventId, EventListener listener) {
            if (listener != null) {
                listener.onEvent(-2, null);
            }
        }

        public void attach(EventListener listener) {
        }

        public boolean isActive() {
            return false;
        }

        public void onDestroy() {
            attach(null);
        }
    };

    public String translate(String key) {
        return null;
    }

    public boolean isConnected() {
        return false;
    }

    public String getScoreText() {
        return "";
    }

    public float getBannerPixelHeight() {
        return 0.0f;
    }

    public void rateApp() {
    }

    public void setKeepScreenOn(boolean flag) {
    }

    public String getDeviceLanguage() {
        return Locale.getDefault().toString();
    }

    public void sendEmail(String receiver, String subject, String text, String attachment) {
    }

    public Preferences2 getPreferences() {
        return null;
    }

    public Ticker getTicker() {
        return this.billing;
    }

    public void share() {
    }

    public ActionListener getActionListener() {
        return null;
    }

    public void hideBanner() {
    }

    public InterstitialController getInterstitial() {
        return null;
    }

    public String getNewGamePromo() {
        return null;
    }

    public void openGameStore(int index) {
    }

    public int getRewardStatus() {
        return 0;
    }

    public void clearRewardStatus() {
    }

    public void requestReward() {
    }

    public boolean isRewardEnabled() {
        return false;
    }

    public boolean isRewardLoaded() {
        return false;
    }

    public void setInterstitialsEnabled(boolean enabled) {
    }

    public void setRewardedEnabled(boolean enabled) {
    }

    public int getBannerSize() {
        return 0;
    }

    public void onLevelFailed() {
    }

    public void showBanner(int placement, float size) {
    }

    public void openUrl(String url) {
        Gdx.app.log("DesktopPlatform", "openUrl " + url);
        Gdx.net.openURI(url);
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd() {
    }

    public String getStatusText() {
        return "Privacy policy";
    }
}
