/*
 * Connects the game's Ticker interface to a BillingDataSource for one remove-ads product and three
 * coin packs, translating between SKU strings and the game's item ids 4, 6, 7 and 8. Game calls
 * report back through an EventListener, with -2 when billing is not set up or a step fails and 1
 * on success. Two LiveData observers registered in the constructor credit GameBonuses when coin
 * packs are consumed or remove-ads is owned, and onDestroy must run to unregister them.
 */
package com.melrilin.gems.android;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.l_2;
import com.billingnew.BillingDataSource;

import app.game.EventListener;
import app.game.Option;
import app.game.Ticker;
import app.game.state.GameBonuses;

import java.util.ArrayList;
import java.util.List;

public class BillingController implements Ticker {

	// Log tag
	private static final String TAG = "Gems:" + BillingController.class.getSimpleName();

	static final String ALL_SKUS[] = {

		"com.melrilin.gems.android.remove.ads",
		"com.melrilin.gems.android.coins.pack1",
		"com.melrilin.gems.android.coins.pack2",
		"com.melrilin.gems.android.coins.pack3"
	};

	static final String COIN_SKUS[] = {

		"com.melrilin.gems.android.coins.pack1",
		"com.melrilin.gems.android.coins.pack2",
		"com.melrilin.gems.android.coins.pack3"
	};

	/*!
	 * Registers the purchase observers
	 */
	public BillingController(AndroidLauncher launcher, BillingDataSource dataSource) {
		this.launcher = launcher;
		billingSource = dataSource;

		// Observe consumed purchases and the remove-ads product state
		consumedObserver = new ConsumedPurchasesObserver();
		// observeForever binds the observers to no lifecycle, so they stay registered until
		// onDestroy removes them.
		billingSource.observeConsumedPurchases().observeForever(consumedObserver);

		skuStateObserver = new SkuStateObserver();
		billingSource.getSkuStateObserver(ALL_SKUS[NO_ADS_PRODUCT_IDX]).observeForever(skuStateObserver);
	}

	@Override
	public void addListener(EventListener listener) {
		// Sends -2 when billing is not ready or no coin pack price could be read; on success
		// queryItemDetails itself sends 1 with the options.
		if (!isBillingReady()) {
			if (listener != null) {
				listener.onEvent(-2, null);
			}
		}
		else if (!queryItemDetails(listener)) {
			if (listener != null) {
				listener.onEvent(-2, null);
			}
			Log.e(TAG, "error get details item");
		}
	}

	@Override
	public void removeListener(EventListener listener) {
		if (!isBillingReady()) {
			if (listener != null) {
				listener.onEvent(-2, null);
			}
		}
		else {
			// Asks the source to reload purchases and reports 1 at once, without waiting for the
			// refresh to finish.
			billingSource.refreshPurchasesAsync();
			if (listener != null) {
				listener.onEvent(1, null);
			}
		}
	}

	@Override
	public void notifyListeners(int event, EventListener listener) {
		if (!isBillingReady()) {
			if (listener != null) {
				listener.onEvent(-2, null);
			}
			return;
		}
		else if (launcher != null) {
			// An item id other than 4, 6, 7 or 8 maps to a null SKU, which is still passed to
			// launchBillingFlow; any Throwable from the launch is dropped and the listener hears
			// nothing, as it does when launcher is null.
			final String purchasedSku = getSkuForItemId(event);
			launcher.runOnUiThread( new Runnable() {

				@Override
				public void run() {
					try {
						// Start product buying dialog
						billingSource.launchBillingFlow(launcher, purchasedSku);
					}
					catch(Throwable t) {
						return;
					}
				}
			});
		}
	}

	@Override
	public void attach(EventListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void onDestroy() {
		// Detaches the listener first so observer callbacks during teardown send no events.
		attach(null);

		if (skuStateObserver != null
		&& billingSource.getSkuStateObserver(ALL_SKUS[NO_ADS_PRODUCT_IDX]) != null) {

			billingSource.getSkuStateObserver(ALL_SKUS[NO_ADS_PRODUCT_IDX])
				.removeObserver(skuStateObserver);
		}

		if (consumedObserver != null
		&& billingSource.observeConsumedPurchases() != null) {

			billingSource.observeConsumedPurchases()
				.removeObserver(consumedObserver);
			// Also clears the consumed-purchase list held by the source once the observer is
			// removed.
			billingSource.clearConsumedPurchases();
		}
	}

	public boolean isBillingReady() {

		return (billingSource != null && billingSource.isBillingSetupComplete());
	}

	private class ConsumedPurchasesObserver implements Observer<List<String>> {

		public void onConsumedPurchases(List<String> consumedPurchases) {
			// Credit each consumed coin pack and notify the listener
			for (String sku : consumedPurchases) {
				// SKUs that are not coin packs are ignored, and nothing is credited or reported
				// while GameBonuses has no instance. Example: a list holding pack2 twice applies
				// item 7 twice and sends event 4 twice.
				if (sku.equals(COIN_SKUS[0])) {
					if (GameBonuses.getInstance() != null) {
						GameBonuses.getInstance().applyItem(6);
						if (listener != null) {
							listener.onEvent(3, null);
						}
					}
				}
				else if (sku.equals(COIN_SKUS[1])) {
					if (GameBonuses.getInstance() != null) {
						GameBonuses.getInstance().applyItem(7);
						if (listener != null) {
							listener.onEvent(4, null);
						}
					}
				}
				else if (sku.equals(COIN_SKUS[2])) {
					if (GameBonuses.getInstance() != null) {
						GameBonuses.getInstance().applyItem(8);
						if (listener != null) {
							listener.onEvent(5, null);
						}
					}
				}
			}
		}

		@Override
		public void onChanged(List<String> skus) {
			onConsumedPurchases(skus);
		}
	}

	private class SkuStateObserver implements Observer<BillingDataSource.SkuState> {

		public void onSkuStateChanged(BillingDataSource.SkuState state) {
			// Any other state applies nothing, and nothing here takes the item back.
			if (state == BillingDataSource.SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED) {
				// The remove-ads product is owned
				if (GameBonuses.getInstance() != null) {
					GameBonuses.getInstance().applyItem(4);
				}
			}
		}

		@Override
		public void onChanged(BillingDataSource.SkuState state) {
			onSkuStateChanged(state);
		}
	}

	/**
	 * Inverse of getSkuForItemId; an unknown SKU gives -1, which queryItemDetails filters out with
	 * itemId > 0.
	 */
	private int getItemIdForSku(String sku) {
		if (COIN_SKUS[0].equals(sku)) {
			return 6;
		}
		else if (COIN_SKUS[1].equals(sku)) {
			return 7;
		}
		else
		if (COIN_SKUS[2].equals(sku)) {
			return 8;
		}
		else if (ALL_SKUS[NO_ADS_PRODUCT_IDX].equals(sku)) {
			return 4;
		}
		return -1;
	}

	private String getSkuForItemId(int itemId) {
		switch(itemId) {
			case 4: {
				return ALL_SKUS[NO_ADS_PRODUCT_IDX];
			}
			case 6: {
				return COIN_SKUS[0];
			}
			case 7: {
				return COIN_SKUS[1];
			}
			case 8: {
				return COIN_SKUS[2];
			}
		}
		return null;
	}

	/*!
	 * Queries the coin pack prices and reports them to the listener
	 */
	private boolean queryItemDetails(EventListener listener) {
		// A null listener returns false without querying. Only coin packs are listed, each with
		// the string from skuDetails.a().a() and its reward from GameBonuses; packs without
		// details are skipped, and any Throwable yields false.
		boolean retVal = false;

		if (listener != null)
		try {
			ArrayList<Option> items = new ArrayList<Option>();
			// Each product details
			for(String sku : COIN_SKUS) {
				final l_2 skuDetails = billingSource.getSkuDetails(sku);
				final String price = (skuDetails != null) ? skuDetails.a().a() : null;
				final int itemId = getItemIdForSku(sku);
				if (price != null && itemId > 0) {
					items.add(new Option(itemId, price, GameBonuses.getPackReward(itemId)));
				}
			}
			if (items.size() > 0) {
				listener.onEvent(1, items);
				retVal = true;
			}
		}
		catch(Throwable t) {
		}
		return retVal;
	}

	final AndroidLauncher launcher;

	final BillingDataSource billingSource;

	private EventListener listener;

	private Observer consumedObserver;

	private Observer skuStateObserver;

	// Index of the "Remove ads" product in ALL_SKUS
	private static final int NO_ADS_PRODUCT_IDX = 0;
}
