// Stand-in for the app's Play Billing wrapper com.billingnew.BillingDataSource (it sits on the
// billing library, an AAR from Google's repository that is not reachable here). There is no store:
// setup never completes, no product has details, nothing is owned and no purchase flow starts.
// Consumed purchases and product states are LiveData values that nothing here sets; only a test
// that sets them itself can make a purchase or a consumed pack appear.
package com.billingnew;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.l_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingDataSource {
    private static BillingDataSource instance;

    private final MutableLiveData<List<String>> consumedPurchases = new MutableLiveData<>();
    private final HashMap<String, MutableLiveData<SkuState>> skuStates = new HashMap<>();

    public enum SkuState {
        SKU_STATE_UNPURCHASED, SKU_STATE_PENDING, SKU_STATE_PURCHASED, SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    protected BillingDataSource(String[] knownInappSkus, String[] knownSubscriptionSkus) {
        for (String[] skus : new String[][]{knownInappSkus, knownSubscriptionSkus})
            if (skus != null)
                for (String sku : skus)
                    skuStates.put(sku, new MutableLiveData<SkuState>());
    }

    public static synchronized BillingDataSource getInstance(Application application, String[] knownInappSkus,
            String[] knownSubscriptionSkus, String[] autoConsumeSkus) {
        if (instance == null)
            instance = new BillingDataSource(knownInappSkus, knownSubscriptionSkus);
        return instance;
    }

    public boolean isBillingSetupComplete() {
        return false;
    }

    public LiveData<List<String>> observeConsumedPurchases() {
        return consumedPurchases;
    }

    /**
     * Null for a product that was not named at getInstance.
     */
    public LiveData<SkuState> getSkuStateObserver(String sku) {
        return skuStates.get(sku);
    }

    public l_2 getSkuDetails(String sku) {
        return null;
    }

    public void refreshPurchasesAsync() {
    }

    public void launchBillingFlow(Activity activity, String sku) {
    }

    public void clearConsumedPurchases() {
        consumedPurchases.setValue(new ArrayList<String>());
    }
}
