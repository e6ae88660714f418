// Stand-in for the Play store's billing service (not served): a small catalogue with prices; unpaid, so no purchase is owned and a buy ends without payment.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {

    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The catalogue: sku → {type, price, micros, currency, title}. */
    private static final Map<String, String[]> CATALOGUE = new LinkedHashMap<>();
    static {
        CATALOGUE.put("gem_pack_small", new String[]{"inapp", "$0.99", "990000", "USD", "Small gem pack"});
        CATALOGUE.put("gem_pack_large", new String[]{"inapp", "$4.99", "4990000", "USD", "Large gem pack"});
        CATALOGUE.put("month_card", new String[]{"subs", "$9.99", "9990000", "USD", "Month card"});
    }

    /** Owned purchases: token → purchase JSON. */
    private static final Map<String, String> owned = new LinkedHashMap<>();
    private static boolean paid = false;
    private static int orderCount = 0;

    /** Whether a buy is paid. Unpaid unless test code sets it. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** The purchases the user owns now (JSON), in order. */
    public static synchronized ArrayList<String> ownedPurchases() {
        return new ArrayList<>(owned.values());
    }

    /** Ends a buy of the store's buy screen: with no payment the user has canceled, else the purchase is owned. */
    static synchronized Intent finishBuy(Intent buy) {
        Intent result = new Intent();
        if (!paid) {
            result.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            return result;
        }
        String sku = buy.getStringExtra("sku");
        orderCount++;
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", "GPA.0000-" + orderCount);
            purchase.put("packageName", buy.getStringExtra("packageName"));
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", buy.getStringExtra("developerPayload"));
            purchase.put("purchaseToken", "token-" + sku + "-" + orderCount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put("token-" + sku + "-" + orderCount, purchase.toString());
        result.putExtra("RESPONSE_CODE", RESULT_OK);
        result.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        // The stand-in holds no store key, so it can't sign: the signature is empty.
        result.putExtra("INAPP_DATA_SIGNATURE", "");
        return result;
    }

    private static boolean supported(String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && supported(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null || !supported(type)) {
                result.putInt("RESPONSE_CODE", 5);
                return result;
            }
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus) {
                String[] item = CATALOGUE.get(sku);
                if (item == null || !item[0].equals(type)) {
                    continue;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("productId", sku);
                    json.put("type", item[0]);
                    json.put("price", item[1]);
                    json.put("price_amount_micros", Long.parseLong(item[2]));
                    json.put("price_currency_code", item[3]);
                    json.put("title", item[4]);
                    json.put("description", item[4]);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                details.add(json.toString());
            }
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            String[] item = CATALOGUE.get(sku);
            // Only the three fixed catalogue SKUs, asked for under their own type, can be bought.
            // In the Play store the catalogue is the one set up for the app.
            if (item == null || !item[0].equals(type)) {
                result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                return result;
            }
            synchronized (InAppBillingService.class) {
                for (String json : owned.values()) {
                    if (json.contains("\"productId\":\"" + sku + "\"")) {
                        result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                        return result;
                    }
                }
            }
            Intent buy = new Intent(InAppBillingService.this, BuyActivity.class)
                    .putExtra("sku", sku).putExtra("type", type)
                    .putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (InAppBillingService.class) {
                for (String json : owned.values()) {
                    try {
                        JSONObject purchase = new JSONObject(json);
                        String[] item = CATALOGUE.get(purchase.getString("productId"));
                        if (item[0].equals(type)) {
                            items.add(purchase.getString("productId"));
                            data.add(json);
                            // Each owned purchase gets an empty signature here. The Play store
                            // gives each one a signature made with the app's key, so any check of
                            // signatures against that key fails on this stub.
                            signatures.add("");
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingService.class) {
                return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
