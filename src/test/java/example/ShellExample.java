package example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;
import com.dalrolio.twd.gp.GoogleIAB;
import com.dalrolio.twd.gp.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part in in-app purchase: on MainActivity, with the store's billing service stand-in
 * (unpaid) bound as the system would bind it, it starts the pay service, reads the prices, buys
 * and stops, printing what comes back to the game. Run: mvn verify -Dtest=ShellExample
 */
@RunWith(RobolectricTestRunner.class)
public class ShellExample {

    @Test
    public void inAppPurchase() throws Exception {
        Intent bind = new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.STORE_PACKAGE);
        IBinder store = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(InAppBillingService.STORE_PACKAGE, InAppBillingService.class.getName()), store);
        UnityPlayer.receiver = (gameObject, method, message) ->
                System.out.println("game <- " + gameObject + "." + method + "(" + message + ")");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        System.out.println("game -> StartPayService(true, gem_pack_small,gem_pack_large, month_card, false)");
        GoogleIAB.StartPayService(true, "gem_pack_small,gem_pack_large", "month_card", false);
        idle(300);
        System.out.println("game -> QueryProductsPrice()");
        GoogleIAB.QueryProductsPrice();
        idle(300);
        for (String sku : new String[]{"gem_pack_small", "gem_pack_large", "month_card"}) {
            System.out.println("game -> GetProductPrice(" + sku + ") = " + GoogleIAB.GetProductPrice(sku)
                    + ", GetPriceAmountMicros = " + GoogleIAB.GetPriceAmountMicros(sku)
                    + ", GetProductPriceCurrencyCode = " + GoogleIAB.GetProductPriceCurrencyCode(sku));
        }

        System.out.println("game -> Pay(gem_pack_small, order-1)");
        GoogleIAB.Pay("gem_pack_small", "order-1");
        idle(300);
        // the store's buy screen opens, ends, and its result goes back to the activity
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        request.send();
        Activity buy = Robolectric.buildActivity(BuyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().get();
        System.out.println("store buy screen ends with result " + shadowOf(buy).getResultCode());
        shadow.callOnActivityResult(request.requestCode, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());

        System.out.println("game -> checkUnconsumedPurchase()");
        GoogleIAB.checkUnconsumedPurchase();
        System.out.println("game -> StopPayService()");
        GoogleIAB.StopPayService();
        idle(50);
    }

    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idle();
        }
    }
}
