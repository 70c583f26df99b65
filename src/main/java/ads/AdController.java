/*
 * Implements the game's Platform interface on Android. It shows and hides a single house banner in
 * a container view, drives rewarded videos through a VideoAdManager and an AdMob rewarded ad, and
 * forwards store, share, email, URL and remote-config requests to the launcher activity. Work that
 * touches views or ad SDKs is posted with runOnUiThread, so callers may be on another thread.
 * Banner options set before a banner exists wait in the pending flags until the next showBanner.
 * setContainer must be called before showBanner does anything.
 */
package ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.melrilin.gems.android.AndroidLauncher;
import com.melrilin.gems.android.R;

import app.game.ActionListener;
import app.game.AdPreferences;
import app.game.GameUtils;
import app.game.Platform;
import app.game.Preferences2;
import app.game.Ticker;
import interstitial.InterstitialAd;
import rewarded.AdMobRewardedAd;
import rewarded.RewardedVideo;
import app.game.state.GameProgress;
import app.game2.LevelIds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdController implements Platform {

    private AndroidLauncher activity;
    private ViewGroup bannerContainer;
    public RewardedVideo rewardedAd;
    /**
     * Values from setInterstitialsEnabled and setRewardedEnabled kept while no banner is shown;
     * showBanner applies them to the banner it shows.
     */
    private boolean pendingInHouseAd, pendingStrictRating;
    private Ticker ticker;
    private VideoAdManager videoAdManager;
    /**
     * Placement of the banner now on screen, or -1 when hidden; showBanner compares against it to
     * skip repeated calls.
     */
    private int lastPlacement = -1;
    /**
     * Cached remote "adsGap" value; -1 means it has not been read yet.
     */
    int adsGap = -1;
    private ActionListener actionListener;
    /**
     * Holds at most one banner, kept across hideBanner so it can be shown again without being
     * rebuilt.
     */
    private HouseBannerView[] banners;
    private HouseBannerView currentBanner;
    public AdPreferences adSettings;
    /**
     * Static, so one switch covers every instance; isEnabled, showBanner, hideBanner and
     * loadVideoAd read it.
     */
    public static boolean enabled = true;

    public AdController(AndroidLauncher activity, Ticker ticker, InterstitialAd interstitialAd, ActionListener actionListener, AdPreferences prefs) {
        this.activity = activity;
        this.ticker = ticker;
        this.actionListener = actionListener;
        this.adSettings = prefs;
        // The rewarded ad is always created, but it is initialised only when ads are enabled at
        // construction time.
        this.rewardedAd = new AdMobRewardedAd(activity);
        if (isEnabled())
            rewardedAd.init();
        videoAdManager = new VideoAdManager();
    }

    /**
     * Returns the standard banner unless the remote value "adaptiveBanner" is "1" and
     * adsBannerSize lies within 0..1. In that case it builds a portrait anchored adaptive banner.
     * Its width in dp is the smaller of the scaled long screen side and the short side, reduced by
     * the "adaptiveGap" percent.
     */
    private AdSize buildBannerSize(float adsBannerSize) {
        if (activity == null || adsBannerSize < 0 || adsBannerSize > 1) return AdSize.BANNER;
        AdSize s = AdSize.BANNER;
        if ("1".equals(activity.getRemoteConfigValue("adaptiveBanner"))) {
            String v = activity.getRemoteConfigValue("adaptiveGap");
            int gap = 10;
            try {
                // A missing or non-numeric gap keeps the default of 10, and the value is then
                // clamped to 0..20 percent.
                gap = Integer.parseInt(v);
            } catch (Exception ignored) {
            }
            if (gap < 0) gap = 0;
            if (gap > 20) gap = 20;
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = Math.max(outMetrics.widthPixels, outMetrics.heightPixels) * adsBannerSize;
            float heightPixels = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
            float density = outMetrics.density;
            int adWidth = Math.min((int) (widthPixels / density), (int) (heightPixels / density));
            // Example: a 1080x2400 px screen at density 2.5 with adsBannerSize 0.5 gives 1200 px
            // and 1080 px, that is 480 dp and 432 dp. The minimum, 432 dp, with a 10 percent gap
            // becomes 432*90/100 = 388 dp.
            adWidth = adWidth * (100 - gap) / 100;
            s = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity.getContext(), adWidth);
        }
        return s;
    }

    /**
     * Builds the signature appended to support emails from the last level id, the app version
     * name, the device model and the build fingerprint. Everything in the level id up to and
     * including LevelIds.PREFIX is removed. Any exception stops the build and returns whatever was
     * appended so far, which may be empty.
     */
    private String buildEmailFooter() {
        StringBuffer buf = new StringBuffer();
        try {
            String level = GameProgress.getInstance().getLastLevel();
            if (level.contains(LevelIds.PREFIX))
                level = level.substring(level.indexOf(LevelIds.PREFIX) + LevelIds.PREFIX.length());
            buf.append("\n\n\n\n----------------\n");
            buf.append("Sent from ");
            buf.append(activity.getString(R.string.app_name));
            buf.append(" Level ");
            buf.append("i");
            buf.append(level);
            buf.append(" v.");
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            buf.append(pInfo.versionName);
            buf.append(" running on ");
            buf.append(Build.MODEL);
            buf.append(" (" + Build.FINGERPRINT);
            buf.append(")");
        } catch (Exception ignored) {

        }
        return buf.toString();
    }

    /**
     * Must run before ads are requested. The listed device ids receive test ads, and ad audio is
     * set to half of the app volume.
     */
    public static void initializeSdk(AndroidLauncher activity) {
        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(activity.getApplicationContext());
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("B5C49E2D019954F187E2B1B2BE8A808C");
        testDeviceIds.add("0C04106E449764422132CC39B8AA528B");
        testDeviceIds.add("8A9D62187F889418136410F1A001C298");
        testDeviceIds.add("D65A640D79C3EC11FE9F9409809B4AF8");

        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        MobileAds.setAppVolume(0.5f);
    }

    @Override
    public boolean isAdReady() {
        // Reports the AdMob rewarded ad, not the VideoAdManager that isRewardLoaded checks.
        if (rewardedAd != null) return rewardedAd.isLoaded();
        return false;
    }

    @Override
    public String getScoreText() {
        // Reads the records written by saveLocalScore from the private file "localscore", one line
        // per record. readUTF throws at end of file, which ends the loop; a missing file yields an
        // empty string.
        DataInputStream din = null;
        StringBuffer buf = new StringBuffer();
        try {
            FileInputStream fin = activity.getContext().openFileInput("localscore");
            String line = null;
            din = new DataInputStream(fin);
            try {
                do {
                    line = din.readUTF();
                    buf.append(line);
                    buf.append("\n");
                } while (line != null);
            } catch (Exception ex) {
            }
            din.close();
        } catch (Exception ignored) {
        } finally {
            try {
                din.close();
            } catch (Exception ignored) {
            }
        }

        return buf.toString();
    }

    @Override
    public void onLevelFailed() {
        // When tryShow reports a show, a new video is requested through loadVideoAd.
        if (rewardedAd != null && rewardedAd.tryShow(this)) {
            loadVideoAd();
        }
    }

    public void onPause() {

    }

    /**
     * After this, isRewardLoaded is false and getRewardStatus is 0 until a new instance
     * exists.
     */
    public void release() {
        if (banners != null) {
            for (int i = 0; i < banners.length; i++) {
                HouseBannerView b = banners[i];
                if (b != null) {
                    try {
                        b.destroy();
                    } catch (Exception ignored) {
                    }
                }
            }
            banners = null;
            currentBanner = null;
        }
        videoAdManager = null;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void loadVideoAd() {
        // Skips when rewards are disabled or a video is already ready. The load runs on the UI
        // thread, and errors are printed, not thrown.
        if (!isRewardEnabled())
            return;
        if (activity != null && enabled && !isRewardLoaded())
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        videoAdManager.loadAd(activity, false, "adVideoID", "adVideoYID");
                    } catch (Exception e) {
                        System.out.println("REWARDED onLoadAd error " + e.toString());
                    }
                }
            });
    }

    public void pauseBanner() {
        if (currentBanner != null) {
            currentBanner.pause();
        }
    }

    public void resumeBanner() {
        if (currentBanner != null) {
            currentBanner.resume();
        }
    }

    /**
     * Appends one record to "localscore" in the length-prefixed modified UTF-8 form that readUTF
     * expects. Returns false for null text or any I/O error, including text whose encoded form is
     * longer than writeUTF allows.
     */
    public boolean saveLocalScore(String text) {
        if (text == null)
            return false;
        try {
            FileOutputStream fout = activity.getContext().openFileOutput("localscore", Context.MODE_APPEND);
            DataOutputStream dout = new DataOutputStream(fout);
            dout.writeUTF(text);
            dout.close();
            fout.close();
            System.out.println("AAA save: " + text);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return false;
        }
        return true;
    }

    public void setContainer(ViewGroup bannerContainer) {
        this.bannerContainer = bannerContainer;
    }

    @Override
    public float getBannerPixelHeight() {
        // Height of the banner view in pixels; 0 when there is no banner, and also before the
        // banner is laid out.
        if (currentBanner != null)
            return currentBanner.getHeight();
        return 0;
    }

    @Override
    public String translate(String text) {
        // Looks the text up as a remote config key; null without an activity.
        if (activity != null)
            return activity.getRemoteConfigValue(text);
        return null;
    }

    @Override
    public void openUrl(String url) {
        if (activity != null && url != null)
            try {
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(launchBrowser);
            } catch (Exception ignored) {
            }
    }

    @Override
    public int getBannerSize() {
        // Read once and cached, with an unparsable value stored as 0. Without an activity it stays
        // -1 and is returned, and the next call tries again.
        if (adsGap < 0) {
            if (activity != null) {
                String g = activity.getRemoteConfigValue("adsGap");
                try {
                    adsGap = Integer.parseInt(g);
                } catch (Exception e) {
                    adsGap = 0;
                }
            }
        }
        return adsGap;
    }

    @Override
    public boolean isConnected() {
        if (activity != null)
            return activity.isNetworkConnected();
        return false;
    }

    @Override
    public void hideBanner() {
        if (!enabled)
            return;
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Resetting the placement lets the next showBanner run for any placement; the
                    // banner stays in the banners array for reuse.
                    lastPlacement = -1;
                    if (currentBanner != null) {
                        if (currentBanner.getParent() != null) {
                            ((ViewGroup) currentBanner.getParent()).removeView(currentBanner);
                        }
                        currentBanner = null;
                    }
                }
            });
    }

    @Override
    public void setInterstitialsEnabled(boolean v) {
        // With a banner present the value goes straight to it and the pending flag is cleared;
        // otherwise it waits for showBanner.
        if (currentBanner != null) {
            pendingInHouseAd = false;
            currentBanner.setInHouseAd(v);
        } else
            pendingInHouseAd = v;
    }

    @Override
    public void setKeepScreenOn(final boolean show) {
        // The change is posted only when the activity reports that the toggle is allowed.
        if (activity != null && activity.canToggleKeepScreenOn(show, true)) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (activity != null)
                        activity.setKeepScreenOn(show, true);
                }
            });
        }
    }

    @Override
    public void setRewardedEnabled(boolean v) {
        // Unlike setInterstitialsEnabled, false with no banner leaves the pending flag unchanged,
        // so only true is remembered.
        if (currentBanner != null) {
            pendingStrictRating = false;
            currentBanner.setStrictRating(v);
        } else if (v)
            pendingStrictRating = v;
    }

    @Override
    public boolean isRewardLoaded() {
        return videoAdManager != null && videoAdManager.isReady();
    }

    @Override
    public String getDeviceLanguage() {
        return Locale.getDefault().toString();
    }

    @Override
    public void rateApp() {
        if (activity != null)
            activity.rateApp();
    }

    @Override
    public String getNewGamePromo() {
        if (activity != null) return activity.getContext().getString(R.string.new_game_promo);
        return null;
    }

    @Override
    public void openGameStore(int index) {
        // The index selects an entry of StoreLinks.packageNames.
        if (activity != null) StoreLinks.openGameStore(activity, index);
    }

    @Override
    public void sendEmail(String receiver, String subject, String text, String attachment) {
        if (activity != null) {
            // A null receiver, subject or text gets a default, and the footer from
            // buildEmailFooter is always appended to the body.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", receiver != null ? receiver : "contact@mail.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject == null ? "Support" : subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, (text == null ? "\n" : text) + buildEmailFooter());
            if (attachment != null) {
                // The attachment is passed as a file URI built from the given path.
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachment)));
            }
            activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
    }

    @Override
    public boolean isRewardEnabled() {
        // Requires an activity as well as the static switch.
        return activity != null && isEnabled();
    }

    @Override
    public Preferences2 getPreferences() {
        // Returns the process-wide RemoteSettings held by SettingsHolder.
        return SettingsHolder.getInstance();
    }

    @Override
    public void showBanner(int placement, float adsBannerSize) {
        // Repeating the current placement does nothing until hideBanner resets it.
        if (enabled && bannerContainer != null && isEnabled() && lastPlacement != placement && activity != null) {
            // The pending flags are read now, on the calling thread, and are not reset here. They
            // are therefore applied on every later show until a setter runs while a banner exists.
            final boolean show = pendingStrictRating;
            final boolean hide = pendingInHouseAd;
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        lastPlacement = placement;
                        if (currentBanner != null)
                            bannerContainer.removeView(currentBanner);

                        // The size is computed on every show, but only a newly created banner
                        // receives it; the layout params below always use it.
                        AdSize[] sizes = {buildBannerSize(adsBannerSize)};
                        if (banners == null) {
                            banners = new HouseBannerView[1];
                        }

                        // a banner that was never laid out is recreated
                        if (banners[0] != null && banners[0].getBottom() < 2) {
                            try {
                                banners[0].destroy();
                            } catch (Exception ignored) {

                            }
                            banners[0] = null;
                        }
                        if (banners[0] == null) {
                            GameUtils.log("Show ads " + activity + "," + sizes[0]);
                            HouseBannerView banner = new HouseBannerView(activity);
                            banner.setAdSize(sizes[0]);
                            banners[0] = banner;
                        }
                        currentBanner = banners[0];
                        if (currentBanner != null) {
                            if (show)
                                currentBanner.setStrictRating(true);
                            if (hide)
                                currentBanner.setInHouseAd(true);
                        }
                        // Placement 2 centres the banner, 1 puts it on the left and any other
                        // value on the right, always at the bottom. The size is converted from dp
                        // to pixels for this activity.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizes[0] != null ? sizes[0].getWidthInPixels(activity) : ViewGroup.LayoutParams.WRAP_CONTENT, sizes[0] != null ? sizes[0].getHeightInPixels(activity) : ViewGroup.LayoutParams.WRAP_CONTENT, (placement == 2 ? Gravity.CENTER_HORIZONTAL : placement == 1 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.BOTTOM);

                        // Index 1 places the banner after the container's first child. The
                        // container must already hold at least one child, since addView throws for
                        // an index past the child count.
                        bannerContainer.addView(currentBanner, 1, params);
                        currentBanner.resume();
                        try {
                            // Config loading is optional, and its failures are swallowed so the
                            // banner still shows.
                            if (activity.getAdController() != null && activity.getAdController().adSettings.needsConfig(banners[0])) {
                                banners[0].loadConfig();
                            }
                        } catch (Exception ignored) {

                        }
                    }
                });
        }
    }

    @Override
    public String getStatusText() {
        if (activity != null) return activity.getContext().getString(R.string.privacy_policy);
        return null;
    }

    @Override
    public Ticker getTicker() {
        return ticker;
    }

    @Override
    public int getRewardStatus() {
        if (videoAdManager != null) {
            // The value recorded by the video manager; clearRewardStatus resets it to 0.
            return videoAdManager.getRewardGranted();
        }
        return 0;
    }

    @Override
    public void requestReward() {
        if (!isRewardEnabled()) return;
        if (activity != null && videoAdManager != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Errors from show are swallowed.
                        videoAdManager.show(activity);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void clearRewardStatus() {
        if (videoAdManager != null) videoAdManager.setRewardGranted(0);
    }


    @Override
    public ActionListener getActionListener() {
        return actionListener;
    }

    @Override
    public void showAd() {
        if (rewardedAd != null && activity != null)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The check is repeated inside the runnable because the public field may
                    // change before it runs.
                    if (rewardedAd != null)
                        rewardedAd.play();
                }
            });
    }

    @Override
    public void share() {
        if (activity != null)
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Shares the store link of this app's own package as plain text.
                share.putExtra(Intent.EXTRA_TEXT, StoreLinks.getOwnMarketUri(activity).toString());
                activity.startActivity(Intent.createChooser(share, null));
            } catch (Exception ignored) {
            }
    }

    @Override
    public InterstitialController getInterstitial() {
        // Always returns null.
        return null;
    }

}
