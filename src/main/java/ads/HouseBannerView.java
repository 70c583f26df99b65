/*
 * Hosts a rotating banner slot that loads ads from a short list of ad unit ids, falls through the
 * list when a load fails and swaps the new banner in once it loads. loadConfig turns remote config
 * values into timeouts, the id list and flags, then starts loadBanner(0). BannerListener callbacks
 * either advance to the next id or show the pending banner and schedule a refresh. A Handler posts
 * refreshTask after refreshDelay, and cancelRefresh subtracts the time already waited, so a later
 * reschedule waits only for the remainder. currentBanner is the attached view and loadingBanner is
 * the request in flight, and both fields may hold the same object.
 */
package ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.melrilin.gems.android.AndroidLauncher;

import app.game.Strings2;

public class HouseBannerView extends FrameLayout
{
    private AndroidLauncher launcher;
    /**
     * loadingBanner equals currentBanner when loadBanner reused the displayed banner because its
     * ad unit id matched.
     */
    private AdBannerLayout currentBanner, loadingBanner;
    private String[] bannerIds;
    private int bannerIndex;
    private Handler handler;
    private String adRating = null;
    private boolean strictRating = false;
    private boolean inHouseAd = false, inHouseConfig = false, hardwareAccel;
    private boolean needYandex = false;
    private AdSize adSize;
    private BannerListener listener;
    /**
     * adTimeout is in seconds, refreshDelay is the milliseconds still to wait, and scheduledAt is
     * the uptime when the refresh was posted, with 0 meaning no refresh is pending.
     */
    private long adTimeout, refreshDelay, scheduledAt;

    /**
     * Seconds, used only when shorter than adTimeout; banner0Timeout applies to the last id in the
     * list and banner1Timeout to the second-to-last, not to indexes 0 and 1.
     */
    private long banner0Timeout;
    private long banner1Timeout;
    private String[] yandexIds;

    public HouseBannerView(Context context)
    {
        super(context);
        // The context must be the launcher activity, otherwise this cast throws
        // ClassCastException.
        launcher = (AndroidLauncher)context;
        handler = new Handler();
        listener = new BannerListener();
    }

    private class BannerListener extends AdListener
    {
        @Override
        public void onAdFailedToLoad(LoadAdError error)
        {
            // Failure moves to the next id while one remains: with three ids, a failure at index 1
            // loads index 2. A failure on the last id, or with a single id, retries from index 0
            // after 30 seconds. When paused or hidden, this callback schedules nothing.
            if (bannerIds.length > 1 && bannerIndex < (bannerIds.length - 1))
            {
                if (!launcher.paused && isShown())
                    loadBanner(bannerIndex + 1);
            }
            else
            {
                refreshDelay = 30000;
                scheduleRefresh();
            }
        }

        @Override
        public void onAdLoaded()
        {
            // Stops any pending refresh so a stale one cannot start a new load while this banner
            // is being swapped in.
            cancelRefresh();
            super.onAdLoaded();
            synchronized (HouseBannerView.this)
            {
                if (loadingBanner != null)
                {
                    try
                    {
                        // Exceptions from the swap or the relayout are swallowed so the refresh
                        // below is still scheduled.
                        showPendingBanner();
                        currentBanner.requestLayout();
                    }
                    catch (Exception e)
                    {

                    }
                    // With adTimeout 0 no refresh is scheduled, and the loaded banner stays until
                    // something else calls loadBanner.
                    if (adTimeout > 0)
                    {
                        // Example: adTimeout 60 and banner0Timeout 20 with the last of three ids
                        // loaded give 20000 ms, while a banner at index 0 always waits 60000 ms.
                        refreshDelay = adTimeout * 1000;
                        if (bannerIds != null && bannerIndex > 0)
                        {
                            if (bannerIndex == (bannerIds.length - 1) && banner0Timeout > 0 && banner0Timeout < adTimeout)
                            {
                                refreshDelay = banner0Timeout * 1000;
                            }
                            else if (bannerIndex == (bannerIds.length - 2) && banner1Timeout > 0 && banner1Timeout < adTimeout)
                            {
                                refreshDelay = banner1Timeout * 1000;
                            }
                            // Only for fallback positions: a house ad shown while in-house mode is
                            // on but not enabled by config refreshes after 60 seconds, overriding
                            // the per-position values.
                            if (inHouseAd && !inHouseConfig && isShowingHouseAd())
                                refreshDelay = 60000;
                        }
                        scheduleRefresh();
                    }
                }
            }
        }
    }

    /**
     * Makes loadingBanner the only child, destroying the previous banner first. Does nothing when
     * both fields already hold the same view, and loadingBanner stays pointing at the shown banner
     * afterwards.
     */
    private synchronized void showPendingBanner()
    {
        if (currentBanner == loadingBanner) return;
        if (currentBanner != null)
        {
            removeAllViews();
            currentBanner.destroy();
        }

        currentBanner = loadingBanner;
        LayoutParams lpForAd = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        addView(currentBanner, 0, lpForAd);
    }

    private Runnable refreshTask = new Runnable() {
	public void run() 
	{
	    // A zero timestamp means cancelRefresh ran, so this run does nothing.
	    if (scheduledAt == 0) return;
	    // While paused or hidden the refresh is dropped, not retried; onAttachedToWindow,
	    // onVisibilityChanged and resume post it again.
	    if (launcher.paused || !HouseBannerView.this.isShown()) return;
            synchronized (HouseBannerView.this)
            {
                if (loadingBanner != null && loadingBanner.isLoading()) return;
                // The switch needs needYandex and one to three Yandex ids; bannerIds then keeps
                // these ids for every later load.
                if ((Strings2.isRussian || needYandex) && yandexIds != null && yandexIds.length > 0 && yandexIds.length < 4 && needYandex)
                    bannerIds = yandexIds;
                loadBanner(0);
            }
	}
    };

    private void scheduleRefresh()
    {
	// Posting replaces any earlier pending refresh, and a negative remaining delay runs at once.
	scheduledAt = SystemClock.uptimeMillis();
    	handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, Math.max(0, refreshDelay));
    }

    private void cancelRefresh()
    {
        handler.removeCallbacks(refreshTask);
	// Example: 60000 ms posted at uptime 1000 and cancelled at 21000 leaves 40000 ms for the next
	// scheduleRefresh. The value can go below zero, which scheduleRefresh clamps to 0.
	if (scheduledAt > 0)
		refreshDelay -= Math.max(0, SystemClock.uptimeMillis() - scheduledAt);
	scheduledAt = 0;
    }
    
    private boolean isShowingHouseAd()
    {
    	return currentBanner != null && "ca-app-pub-0000000000000000/1111111111".equals(currentBanner.getAdUnitId());
    }        

    /**
     * Loads bannerIds[index], reusing a banner whose ad unit id matches or creating a new one.
     * bannerIds must already be set by loadConfig, and index must lie within it.
     */
    private synchronized void loadBanner(int index)
    {
        bannerIndex = index;
        String adUnitId = bannerIds[index];
        // In in-house mode without the config flag, every position loads the same house ad unit.
        if (inHouseAd && !inHouseConfig) adUnitId = "ca-app-pub-0000000000000000/1111111111";
        // A pending banner for a different unit is dropped and destroyed, unless it is also the
        // displayed one.
        if (loadingBanner != null && !loadingBanner.getAdUnitId().equals(adUnitId))
        {
            if (loadingBanner != currentBanner) loadingBanner.destroy();
            loadingBanner = null;
        }
        if (loadingBanner == null)
        {
            if (currentBanner != null && currentBanner.getAdUnitId().equals(adUnitId))
            {
                // reuse current banner if it already has this ad unit
                loadingBanner = currentBanner;
            }
            else
            {
                loadingBanner = new AdBannerLayout(launcher.getApplicationContext());
                loadingBanner.setAdUnitId(adUnitId);
                loadingBanner.setAdSize(adSize);
            }
        }
        // strictRating overrides the configured rating with G. With neither set, the request
        // carries no content rating extra.
        String adRatingNow = strictRating ? "G" : adRating;
        AdRequest adRequest;
        if (adRatingNow != null)
        {
            Bundle b = new Bundle();
            b.putString("max_ad_content_rating", adRatingNow);
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, b).build();
        }
        else
            adRequest = new AdRequest.Builder().build();

        // With the hAccel flag, the last fallback in a list of two or more ids is rendered in a
        // software layer.
        if (hardwareAccel && bannerIds.length > 1 && index == (bannerIds.length - 1))
        {
            loadingBanner.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // All banners share one listener, so its callbacks read bannerIndex and loadingBanner as
        // they stand when the callback fires.
        loadingBanner.setAdListener(listener);

        try
        {
            loadingBanner.loadAd(adRequest);
        }
        catch (Exception e)
        {
            // A load that throws is handled like an exhausted list: retry from index 0 after 30
            // seconds.
            refreshDelay = 30000;
            scheduleRefresh();
        }

        // The first banner, or any banner when only one id exists, is attached before it loads.
        // Otherwise the old banner stays visible until onAdLoaded swaps it out.
        if (currentBanner == null || bannerIds.length == 1)
        {
            showPendingBanner();
        }
    }

    synchronized public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Refresh resumes on attach only with a banner present and timed refresh enabled, using
        // whatever delay cancelRefresh left on detach.
        if (currentBanner != null && adTimeout > 0)
            scheduleRefresh();
    }
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
	cancelRefresh();
    }

    synchronized public void onVisibilityChanged (View changedView, int visibility)
    {
	// Becoming visible reposts the refresh with the remaining delay. Hiding does not cancel it,
	// because refreshTask checks isShown itself.
	if (visibility == View.VISIBLE && currentBanner != null && adTimeout > 0)
		scheduleRefresh();
    }

    public void setAdSize(AdSize adSize)
    {
        this.adSize = adSize;
    }

    public void setInHouseAd(boolean inHouseAd)
    {
    	// Turning in-house mode off while a house ad is shown and timed refresh is disabled
    	// triggers a single reload after 5 seconds, since no timed refresh would replace the house
    	// ad.
    	if (this.inHouseAd && !inHouseAd && adTimeout == 0 && isShowingHouseAd())
    	{
    		refreshDelay = 5000;
    		scheduleRefresh();
    	}
    	this.inHouseAd = inHouseAd;
    }

    public void setStrictRating(boolean strictRating)
    {
        this.strictRating = strictRating;
    }

    public synchronized void destroy()
    {
        cancelRefresh();
        // Listeners are detached before destroying. When both fields hold one banner, it is
        // destroyed once and both fields end null.
        if (currentBanner != null)
        {
            currentBanner.setAdListener(null);
            currentBanner.destroy();
            if (currentBanner == loadingBanner) 
		    loadingBanner = null;
            currentBanner = null;
        }
        if (loadingBanner != null)
        {
            loadingBanner.setAdListener(null);
            loadingBanner.destroy();
            loadingBanner = null;
        }
        removeAllViews();
    }

    /**
     * Reads remote config and reloads from the first id. Non-numeric or negative timeouts become
     * 0, and a zero timeout or an empty id list falls back to one fixed AdMob id and one fixed
     * Yandex id with timed refresh disabled.
     */
    public void loadConfig()
    {
        long adTimeoutNow = 0;
        String s = launcher.getRemoteConfigValue("adTimeout");
        try
        {
            adTimeoutNow = Long.parseLong(s);
        }
        catch (Exception e)
        {
        }
        if (adTimeoutNow < 0)
            adTimeoutNow = 0;
        adTimeout = adTimeoutNow;

        banner0Timeout = 0;
        s = launcher.getRemoteConfigValue("adBanner0Timeout");
        try
        {
            banner0Timeout = Long.parseLong(s);
        }
        catch (Exception e)
        {
        }
        if (banner0Timeout < 0)
            banner0Timeout = 0;

        banner1Timeout = 0;
        s = launcher.getRemoteConfigValue("adBanner1Timeout");
        try
        {
            banner1Timeout = Long.parseLong(s);
        }
        catch (Exception e)
        {
        }
        if (banner1Timeout < 0)
            banner1Timeout = 0;

        String[] bannerIdsNow = null;
        s = launcher.getRemoteConfigValue("adBannerIDs");
        try
        {
            // A null value throws here and leaves the list null, which selects the fallback branch
            // below.
            bannerIdsNow = s.split(";");
        }
        catch (Exception e)
        {
        }

        String[] yandexIdsNow = null;
        s = launcher.getRemoteConfigValue("adYIDs");
        try
        {
            yandexIdsNow = s.split(";");
        }
        catch (Exception e)
        {
            System.out.println("ADS Yandex id erroe " + e.toString());
        }

        if (adTimeoutNow > 0 && bannerIdsNow != null && bannerIdsNow.length > 0)
        {
            // Only the last three ids are kept: a;b;c;d becomes b;c;d, so banner0Timeout applies
            // to d and banner1Timeout to c.
            if (bannerIdsNow.length > 3)
            {
                bannerIds = new String[3];
                for (int i = 0; i < 3; i++)
                {
                    bannerIds[i] = bannerIdsNow[bannerIdsNow.length - 3 + i];
                }
            }
            else
                bannerIds = bannerIdsNow;

            // Yandex ids are taken only if the first one begins with R-M-; otherwise yandexIds
            // keeps its previous value.
            if (yandexIdsNow != null && yandexIdsNow.length > 0 && yandexIdsNow[0] != null && yandexIdsNow[0].startsWith("R-M-"))
            {
                if (yandexIdsNow.length > 3)
                {
                    yandexIds = new String[3];
                    for (int i = 0; i < 3; i++)
                    {
                        yandexIds[i] = yandexIdsNow[yandexIdsNow.length - 3 + i];
                    }
                }
                else
                    yandexIds = yandexIdsNow;
            }
        }
        else
        {
            adTimeout = 0;
            bannerIds = new String[1];
            bannerIds[0] = "ca-app-pub-0000000000000000/2222222222";

            yandexIds = new String[1];
            yandexIds[0] = "R-M-000000-1";
        }

        adRating = null;
        s = launcher.getRemoteConfigValue("adRating");
        // Only the four listed ratings are accepted; any other value leaves no rating.
        if ("G".equals(s) || "PG".equals(s) || "T".equals(s) || "MA".equals(s))
        {
            adRating = s;
        }

        s = launcher.getRemoteConfigValue("inHouse");
        inHouseConfig = "1".equals(s);

        s = launcher.getRemoteConfigValue("hAccel");
        hardwareAccel = "1".equals(s);

        s = launcher.getRemoteConfigValue("needY");
        needYandex = "1".equals(s);
        String forcedY = launcher.getRemoteConfigValue("forcedY");
        // With forcedY and the Russian flag, the Yandex ids are used from the first load;
        // otherwise needY only takes effect in refreshTask.
        if (needYandex && "1".equals(forcedY) && Strings2.isRussian)
        {
            if (yandexIds != null && yandexIds.length > 0 && yandexIds.length < 4)
                bannerIds = yandexIds;
        }

        // Loading starts only if the ad controller exists and its settings allow this banner.
        if (launcher.getAdController() != null && launcher.getAdController().adSettings.allowsBanner(HouseBannerView.this))
            loadBanner(0);
    }
    
    synchronized public void pause()
    {
        if (currentBanner != null) currentBanner.pause();
    }

    synchronized public void resume()
    {
        if (currentBanner != null) currentBanner.resume();
        // Resuming reposts the refresh with the delay that remained.
        if (currentBanner != null && adTimeout > 0)
            scheduleRefresh();
    }
}
