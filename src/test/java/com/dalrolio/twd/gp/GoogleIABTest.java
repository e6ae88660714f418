/*
 * Exercises `GoogleIAB`'s static billing calls against an `InAppBillingService` the test binds in
 * place of the store's, with Robolectric running the main looper. `UnityPlayer.receiver` records
 * every message sent to the game as `"gameObject method message"` in `sent`, and the tests assert
 * on those strings. `finishBuy` takes a purchase through the buy screen and back into the
 * activity. `setPaid` decides whether the service charges, and `tearDown` resets it and stops the
 * pay service so the next test starts unpaid and unbound.
 */
package com.dalrolio.twd.gp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleIABTest {
    private final List<String> sent = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void setUp() {
        // the store's billing service, as the system would bind it
        Intent bind = new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.STORE_PACKAGE);
        // Creates the service and takes the binder it hands to this bind intent.
        IBinder binder = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        // Registers that binder so a `bindService` with the same intent connects straight to the
        // test's service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(InAppBillingService.STORE_PACKAGE, InAppBillingService.class.getName()), binder);
        UnityPlayer.receiver = (gameObject, method, message) -> sent.add(gameObject + " " + method + " " + message);
        // Built after the binding and receiver are in place.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The paid flag is static on the service, so it must be cleared or it leaks into the next
        // test.
        InAppBillingService.setPaid(false);
        GoogleIAB.StopPayServiceInUIThread();
    }

    @Test
    public void unpaidStoreGivesPricesAndPayEndsCanceled() {
        GoogleIAB.StartPayService(true, "gem_pack_small,gem_pack_large", "month_card", true);
        // Runs the looper so the service connection completes before `Pay` is called.
        shadowOf(Looper.getMainLooper()).idle();
        GoogleIAB.Pay("gem_pack_small", "order-1");
        finishBuy();
        // An unpaid store ends the buy screen with a cancel, reported with an empty message.
        assertTrue(sent.contains("PlatformFacade OnPayCancel "));

        sent.clear();
        GoogleIAB.QueryProductsPrice();
        // The price query answers asynchronously; `OnQueryProductsDone` with an empty message
        // marks its end.
        waitFor(() -> sent.contains("PlatformFacade OnQueryProductsDone "));
        assertEquals("$0.99", GoogleIAB.GetProductPrice("gem_pack_small"));
        assertEquals(4990000L, GoogleIAB.GetPriceAmountMicros("gem_pack_large"));
        assertEquals("USD", GoogleIAB.GetProductPriceCurrencyCode("month_card"));
        // An id the store doesn't know gives -1 instead of a price.
        assertEquals(-1L, GoogleIAB.GetPriceAmountMicros("not_in_store"));

        GoogleIAB.StopPayService();
        shadowOf(Looper.getMainLooper()).idle();
        // A non-empty unbound list shows `StopPayService` unbound the connection once the looper
        // ran.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void paidPurchaseFailsVerificationWithoutKeyAndIsConsumedOnTheGamesCall() throws Exception {
        InAppBillingService.setPaid(true);
        GoogleIAB.StartPayService(false, "gem_pack_small,gem_pack_large", null, false);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleIAB.Pay("gem_pack_large", "order-2");
        finishBuy();

        // the store took the payment, but without the app's key the signature can't pass
        assertEquals(1, InAppBillingService.ownedPurchases().size());
        assertTrue(sent.toString(), sent.stream().anyMatch(m -> m.startsWith(
                "PlatformFacade OnPayFailed Error purchasing: IabResult: Signature verification failed for sku gem_pack_large")));
        assertFalse(sent.stream().anyMatch(m -> m.contains("OnPaySuccess")));

        // the game consumes what its server verified
        JSONObject order = new JSONObject().put("itemType", "inapp")
                .put("content", InAppBillingService.ownedPurchases().get(0)).put("sign", "");
        GoogleIAB.consumePurchase(order.toString());
        waitFor(() -> InAppBillingService.ownedPurchases().isEmpty());
    }

    /** Waits for the buy screen the purchase flow opened, runs it and hands its result to the activity. */
    private void finishBuy() {
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        request.send();
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity store = Robolectric.buildActivity(BuyActivity.class, buy).create().get();
        shadow.callOnActivityResult(request.requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    /**
     * Polls up to 5 s, running the main looper and sleeping 10 ms between checks; an interrupt
     * becomes an `AssertionError`, so callers need no `throws`.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
