/*
 * Android activity that hosts the libGDX game and wires a BillingController and an AdController
 * into GameApp before the game view is created. onCreate builds billing, ads, the content view,
 * runs the startup helper and starts a Firebase Remote Config fetch. onPause and onResume pause
 * and resume the banner and flip the paused flag, and onDestroy releases ads and billing. As the
 * game's ActionListener it turns finished actions into a compact score string for the ad
 * controller, but only outside release builds.
 */
package com.melrilin.gems.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.billingnew.BillingDataSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import ads.AdController;
import ads.SettingsHolder;
import ads.StoreLinks;
import app.game.ActionListener;
import app.game.AdPreferences;
import app.game.BuildFlags;
import app.game.GameApp;
import app.game.GameUtils;
import app.game.Ticker;
import app.game.state.LevelProgress;
import app.game2.Board;
import app.game2.LevelIds;
import app.game2.UnitStats;
import startup.StartupHelper;

public class AndroidLauncher extends AndroidApplication implements ActionListener {

	/**
	 * Set to true in onPause and false in onResume.
	 */
	public boolean paused;

	private AdController adController;

	private Ticker billing;

	private FirebaseRemoteConfig remoteConfig;

	private boolean keepScreenOn;

	private void fetchRemoteConfig() {

		// Setup Firebase remote config
		try {
			// Any exception in this block is swallowed, so remoteConfig can stay null and
			// getRemoteConfigValue then returns null.
			remoteConfig = FirebaseRemoteConfig.getInstance();
			FirebaseRemoteConfigSettings configSettings =
				new FirebaseRemoteConfigSettings.Builder().build();
			remoteConfig.setConfigSettingsAsync(configSettings);
			remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

			// Values cached for less than 3600 seconds are reused instead of fetched; activation
			// runs only on a successful fetch, so a failed fetch keeps the defaults or earlier
			// activated values.
			remoteConfig.fetch(3600L)
				.addOnCompleteListener(this, new OnCompleteListener() {
					@Override
					public void onComplete(Task task) {
						if (task.isSuccessful()) {
							// After config data is successfully fetched, it must be activated before newly fetched
							// values are returned.
							remoteConfig.activate();
						}
					}
				});
		} catch (Exception e) {

		}
	}

	@Override
	public void onAction(boolean isLost, boolean isWon, String actionType, int moves, int score, int finalScore,
		Board board, int levelId) {

		if (BuildFlags.isRelease()) {
			return;
		}

		if (!GameApplication.DEBUG_BUILD) {
			return;
		}

		// Zero or negative moves produce nothing. Example: won, actionType "x", moves 12, no
		// collectors, 0 extra moves, no hammers, levelId 3, score 500, finalScore 800 gives gaId +
		// "pl_x_m12_im0_st3_s500_sf800_tf" and then the three star scores.
		if (moves > 0) {
			String gaId = getString(R.string.ga_id);

			try {
				UnitStats stats = board.getStats();
				StringBuffer dataHistory = new StringBuffer();

				// Keeps only the text after the first occurrence of the prefix, dropping the
				// prefix and everything before it.
				if (actionType.contains(LevelIds.PREFIX)) {
					int levelNameIdx = actionType.indexOf(LevelIds.PREFIX);
					actionType = actionType.substring(levelNameIdx + LevelIds.PREFIX.length());
				}

				dataHistory.append(gaId).append(isLost ? "r" : isWon ? "p" : "f").append("l_").append(actionType)
					.append("_m").append(moves);
				if (stats.getCollectorsTaken() > 0) {
					dataHistory.append("_em").append(stats.getCollectorsTaken());
				}
				dataHistory.append("_im").append(stats.getExtraMovesUsed());
				if (stats.getHammersUsed() > 0) {
					dataHistory.append("_h").append(stats.getHammersUsed());
				}
				dataHistory.append("_st").append(levelId).append("_s").append(score);
				if (isWon) {
					dataHistory.append("_sf").append(finalScore);
				}
				// getStarScores needs at least three entries; a shorter array throws, and the error
				// is only logged below.
				dataHistory.append("_tf").append(stats.getStarScores()[0]).append("_ts").append(stats.getStarScores()[1])
					.append("_th").append(stats.getStarScores()[2]).append("_");

				// Without an ad controller the string is built and discarded.
				if (adController != null) {
					adController.saveLocalScore(dataHistory.toString());
				}

			} catch (Exception e) {
				GameUtils.log("GA ERROR=" + e.toString());
			}
		}
	}

	@Override
	public void onSelect(String category, int level, LevelProgress data) {

	}

	public AdController getAdController() {
		return adController;
	}

	public String getRemoteConfigValue(String key) {
		// Returns null before the fetch sets the instance, after a failed setup, and after
		// onDestroy clears it.
		return (remoteConfig != null) ? remoteConfig.getString(key) : null;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	public boolean canToggleKeepScreenOn(boolean keepScreenOn, boolean checkAllowed) {
		if (keepScreenOn) {
			// True when checkAllowed is false or the requested value differs from the stored one;
			// e.g. request true, stored false, checkAllowed true gives true.
			if (!checkAllowed || (checkAllowed && !this.keepScreenOn)) {
				return true;
			}
		} else {
			if (!checkAllowed || (checkAllowed && this.keepScreenOn)) {
				return true;
			}
		}
		return false;
	}

	public void rateApp() {
		StoreLinks.rateApp(this);
	}

	public void setKeepScreenOn(boolean keepScreenOn, boolean checkAllowed) {
		if (keepScreenOn) {
			// Reduces to checkAllowed && this.keepScreenOn; with checking on, a request that
			// matches the stored state is skipped and the field is left as is, while with checking
			// off the flag is always applied.
			if (checkAllowed && (!checkAllowed || this.keepScreenOn)) {
				return;
			}
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			if (checkAllowed && (!checkAllowed || !this.keepScreenOn)) {
				return;
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		this.keepScreenOn = keepScreenOn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Loads the AsyncTask class by name; a failure is only logged and startup goes on.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException cl) {
			Log.w("myprogramname", "Can't load AsyncTask");
		}

		if (getWindow() != null) {
			// Requests the decor view before super.onCreate, which creates the window decor if it
			// is not there yet.
			getWindow().getDecorView();
		}
		super.onCreate(savedInstanceState);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useWakelock = false;
		config.useCompass = false;
		config.useAccelerometer = false;

		BillingDataSource billingDataSource = BillingDataSource.getInstance(this.getApplication(),
			BillingController.ALL_SKUS, null, BillingController.COIN_SKUS);

		// Order matters: billing needs the data source, the ad controller needs billing, and
		// GameApp needs the ad controller.
		billing = new BillingController(this, billingDataSource);
		adController = new AdController(this, billing, null, this, new AdPreferences());

		final ViewGroup rootLayout = new FrameLayout(this);
		final View gameView = initializeForView(new GameApp(adController), config);

		adController.setContainer(rootLayout);
		rootLayout.addView(gameView);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(rootLayout);

		StartupHelper.init(this);

		fetchRemoteConfig();

		adController.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (adController != null) {
			adController.release();
		}

		if (billing != null) {
			billing.onDestroy();
		}

		// Afterwards getRemoteConfigValue returns null; the SettingsHolder instance is reset too.
		remoteConfig = null;
		SettingsHolder.setInstance(null);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (adController != null) {
			adController.pauseBanner();
		}
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adController != null) {
			adController.resumeBanner();
		}
		// checkAllowed is false, so the keep-screen-on flag is added on every resume whatever the
		// stored state.
		setKeepScreenOn(true, false);
		paused = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
