/*
 * Checks BillingController as the game reaches it through the Ticker interface: what it reports
 * before billing is set up, how consumed coin packs and the remove-ads state credit GameBonuses
 * and notify the attached listener, and how a set-up data source produces a list of options. The
 * first three tests use the launcher's own controller. The last builds one over an anonymous
 * BillingDataSource and destroys it itself. Listeners receive an int event and a payload.
 */
package com.melrilin.gems.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.l_2;
import com.billingnew.BillingDataSource;
import com.billingnew.BillingDataSource.SkuState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.game.Option;
import app.game.Ticker;
import app.game.state.GameBonuses;

/**
 * Billing as the game reaches it: the Platform's Ticker is the launcher's BillingController over
 * the billing stand-in, which is never set up and owns nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class BillingControllerTest {
    private ActivityController<AndroidLauncher> controller;
    private Ticker billing;
    /**
     * record fills events and payloads together, so index i in one list matches index i in the
     * other.
     */
    private final List<Integer> events = new ArrayList<>();
    private final List<Object> payloads = new ArrayList<>();

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        billing = controller.get().getAdController().getTicker();
        GameBonuses.initialize();
    }

    @After
    public void finish() throws Exception {
        controller.pause().stop().destroy();
        // GameBonuses keeps its first instance for the whole run; the next test starts a new one,
        // so a removal of ads made here does not reach other tests.
        Field instance = GameBonuses.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void record(int event, Object payload) {
        events.add(event);
        payloads.add(payload);
    }

    @Test
    public void whileNotSetUpEveryRequestReportsMinusTwoAndCreditsNothing() {
        int coins = GameBonuses.getInstance().getCoins();
        // Before setup, every request reports -2 to the listener it is given: add, notify with 7
        // and remove each produce one event.
        billing.addListener(this::record);
        billing.notifyListeners(7, this::record);
        billing.removeListener(this::record);
        assertEquals(Arrays.asList(-2, -2, -2), events);
        assertFalse(billing.isActive());
        // No coins are credited while billing is not set up.
        assertEquals(coins, GameBonuses.getInstance().getCoins());
    }

    @Test
    public void consumedPacksCreditCoinsAndTellTheAttachedListener() {
        // attach makes record the listener that consumed packs report to.
        billing.attach(this::record);
        int coins = GameBonuses.getInstance().getCoins();
        // Three coin SKUs and one unknown name are posted. The unknown name is ignored, and the
        // three packs credit 150, 900 and 2000 coins and report events 3, 4 and 5 in that order.
        AndroidLauncherTest.consumedPurchases().setValue(Arrays.asList(BillingController.COIN_SKUS[0],
                BillingController.COIN_SKUS[1], BillingController.COIN_SKUS[2], "com.example.other"));
        assertEquals(coins + 150 + 900 + 2000, GameBonuses.getInstance().getCoins());
        assertEquals(Arrays.asList(3, 4, 5), events);
    }

    @Test
    public void eachAcknowledgedRemoveAdsStateAppliesItemFour() {
        // The LiveData holding the first SKU's state, cast to mutable so the test can post states
        // to it.
        MutableLiveData<SkuState> state = (MutableLiveData<SkuState>) BillingDataSource.getInstance(null, null, null, null)
                .getSkuStateObserver(BillingController.ALL_SKUS[0]);
        assertFalse(GameBonuses.getInstance().isAdsRemoved());
        float rating = GameBonuses.getInstance().getRating();

        state.setValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
        assertTrue(GameBonuses.getInstance().isAdsRemoved());
        // Each delivery of the acknowledged state sets ads removed and adds 0.5 to the rating. A
        // second delivery adds another 0.5, for +1.0 in total.
        assertEquals(rating + 0.5f, GameBonuses.getInstance().getRating(), 0f);
        // Other states leave it unchanged; the acknowledged state, delivered again, applies it again.
        state.setValue(SkuState.SKU_STATE_UNPURCHASED);
        assertEquals(rating + 0.5f, GameBonuses.getInstance().getRating(), 0f);
        state.setValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
        assertEquals(rating + 1.0f, GameBonuses.getInstance().getRating(), 0f);
        // Leaves the shared state unpurchased, since LiveData would otherwise replay the
        // acknowledged state to observers made later.
        state.setValue(SkuState.SKU_STATE_UNPURCHASED);
    }

    @Test
    public void onceSetUpRestoreReportsOneAndPricesAreListed() {
        // A data source that reports setup as complete. It has no details for the second coin SKU,
        // and for every other SKU its details give a price of "$" followed by the SKU's length.
        BillingDataSource ready = new BillingDataSource(BillingController.ALL_SKUS, null) {
            @Override
            public boolean isBillingSetupComplete() {
                return true;
            }

            @Override
            public l_2 getSkuDetails(String sku) {
                return sku.equals(BillingController.COIN_SKUS[1]) ? null : new l_2() {
                    @Override
                    public Offer a() {
                        return () -> "$" + sku.length();
                    }
                };
            }
        };
        BillingController controller = new BillingController(null, ready);
        controller.removeListener(this::record);
        controller.addListener(this::record);
        // Once billing is set up, both remove and add report event 1, and the payload of the
        // second event is the list of options.
        assertEquals(Arrays.asList(1, 1), events);
        List<?> options = (List<?>) payloads.get(1);
        assertEquals(2, options.size());
        Option first = (Option) options.get(0);
        // The ids run 6 and then 8, so the second coin SKU, which has no details, is left out of
        // the list.
        assertEquals(6, first.getId());
        assertEquals("$" + BillingController.COIN_SKUS[0].length(), first.getName());
        // The first option's name is the price from its details, and its value is the 150 coins of
        // the first pack.
        assertEquals(150, first.getValue());
        assertEquals(8, ((Option) options.get(1)).getId());
        // onDestroy is called here because no activity owns this controller.
        controller.onDestroy();
    }
}
