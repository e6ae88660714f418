/*
 * Connects to the store's billing service with startSetup, which checks in-app support, records
 * subscription support and only then marks setup done. Every other operation requires a finished
 * setup and no dispose. A purchase starts the store's buy screen in launchPurchaseFlow and
 * finishes in handleActivityResult. Inventory queries and consumes run on a new thread and post
 * their listener to the main thread. One flag under mAsyncLock lets a single async operation run
 * at a time, from flagStartAsync to flagEndAsync, and a dispose asked for in between waits until
 * flagEndAsync. Purchase data is checked with verifyPurchase: owned purchases that fail are
 * dropped, and a bought one that fails is reported as a failure.
 */
package com.dalrolio.android.iab.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the store's billing service (API version 3): binds the service, queries
 * products and owned purchases, runs the buy screen and consumes purchases. Every purchase is
 * checked against the app's public key before it is reported; without a key none passes.
 * The async operations run one at a time off the main thread and call back on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Billing API version sent with every service call, including the support checks in setup.
     */
    private static final int API_VERSION = 3;

    /**
     * Codes returned by the billing service; they are non-negative, and the helper's own codes
     * below are negative, so the two sets never collide in an IabResult.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Codes the helper produces itself for local failures such as exceptions, bad bundles, failed
     * verification or a cancelled buy screen.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Item type strings the service takes; only ITEM_TYPE_INAPP items can be consumed.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Bundle keys the service uses in its requests and replies; a missing RESPONSE_CODE is read as
     * OK throughout.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /** Thrown when an async operation is asked for while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Carries an IabResult, so worker threads can hand the failure's code and message straight to
     * the listener.
     */
    private static class IabException extends Exception {
        final IabResult result;

        IabException(int response, String message) {
            super(message);
            result = new IabResult(response, message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Main-thread handler that async listeners and a deferred dispose are posted to.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;

    /**
     * Volatile because it is set by the connection callbacks on the main thread and read by the
     * worker threads of the async operations.
     */
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    private boolean mSubscriptionsSupported = false;

    /**
     * mAsyncInProgress, mAsyncOperation and mDisposeAfterAsync are read and written only while
     * holding this lock.
     */
    private final Object mAsyncLock = new Object();
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    private boolean mDisposeAfterAsync = false;

    /**
     * State of the purchase in flight, set in launchPurchaseFlow just before the buy screen starts
     * and read by handleActivityResult.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** base64PublicKey: the app's key from the store, against which purchases are verified. */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept when there is one, so the bind in startSetup and the
        // unbind in dispose use the same context.
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** The bound billing service; null before setup or once the service went away. */
    public Object getService() {
        return mService;
    }

    /** Binds the billing service and checks that it supports in-app items; tells the listener the result. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Setup runs once per helper; after a dispose, checkNotDisposed throws first.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the listener is not
                // called.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(binder);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                String packageName = mContext.getPackageName();
                try {
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscriptions are only asked about once in-app support passed; any non-OK
                    // answer leaves them unsupported without failing setup.
                    mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
                            == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set only after both checks succeed; every failure path above returns with setup
                // still not done.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Setup stays marked done. Inventory queries and consumes that then reach the null
                // service catch the NullPointerException and report IABHELPER_REMOTE_EXCEPTION.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package restricts the bind to the store app's service.
        serviceIntent.setPackage("com.android.vending");
        // When the bind is refused, nothing is bound, so the connection is dropped to keep dispose
        // from unbinding it, and the listener hears the failure at once.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Lets go of the service now, or after the running async operation. */
    public void disposeWhenFinished() {
        // The check and the deferred flag are set under the lock, so they cannot interleave with
        // flagEndAsync on a worker thread.
        synchronized (mAsyncLock) {
            if (mAsyncInProgress) {
                logDebug("Will dispose after async operation finishes.");
                mDisposeAfterAsync = true;
                return;
            }
        }
        dispose();
    }

    private void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        if (mServiceConn != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                logWarn("Service was not bound: " + e.getMessage());
            }
        }
        // From here on, every public operation fails in checkNotDisposed, and running async
        // operations skip their listener.
        mDisposed = true;
        mService = null;
        mServiceConn = null;
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Opens the store's buy screen for the SKU; its result comes back through the activity's
     * onActivityResult, which must hand it to {@link #handleActivityResult}. extraData is kept
     * with the purchase as its developer payload.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // Throws before anything is sent if another operation runs. Every early exit below calls
        // flagEndAsync, so the flag is not left set.
        flagStartAsync("launchPurchaseFlow");

        if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            // A null bundle gives IABHELPER_BAD_RESPONSE, and a bundle without a code counts as
            // OK.
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Saved before the screen starts, because handleActivityResult needs them. On this
            // path the async flag stays set until that call.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the buy screen's result: returns false if the request code is not the purchase's,
     * else reports the purchase, once verified, or the failure to the purchase listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one with no purchase pending, is left to the
        // caller, and the async flag stays as it is.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared and the flag ended before reporting, so one result is reported
        // once and the listener may start another operation.
        mPurchaseListener = null;
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // RESULT_OK with service code OK is the only success path. RESULT_OK with another service
        // code passes that code on, a cancel becomes IABHELPER_USER_CANCELLED, and any other
        // result code becomes IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // mPurchasingItemType is the type saved when the flow started, so subscription
                // purchases keep ITEM_TYPE_SUBS.
                purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // Verification comes after parsing, so a failure report can still carry the parsed
            // purchase.
            if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Queries the owned purchases and, with querySkuDetails, the details of the owned SKUs and
     * of the SKUs given; the listener gets the inventory on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                // Starts as success and is replaced by the exception's result if any query step
                // fails; the inventory is then null.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (IabException e) {
                    result = e.result;
                }
                // The flag ends before the listener is posted, so the listener can start another
                // operation. A deferred dispose is posted to the main handler here, ahead of the
                // listener's runnable.
                flagEndAsync();
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                // The dispose check runs on the worker thread at this moment; a dispose that runs
                // after it does not stop the posted listener.
                if (!mDisposed && listener != null) {
                    mMainHandler.post(new Runnable() {
                        public void run() {
                            listener.onQueryInventoryFinished(finalResult, finalInv);
                        }
                    });
                }
            }
        }, "IabHelper-inventory").start();
    }

    /** Consumes an owned in-app item at the store; the listener gets the result on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // Throws IabException for a non-inapp type, a missing token, a non-OK reply or
                    // a lost service; the catch reports it with the same purchase.
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                } catch (IabException e) {
                    result = e.result;
                }
                flagEndAsync();
                final IabResult finalResult = result;
                if (!mDisposed && listener != null) {
                    mMainHandler.post(new Runnable() {
                        public void run() {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    });
                }
            }
        }, "IabHelper-consume").start();
    }

    private Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException {
        // Owned in-app items come first, then their details, then subscriptions and their details
        // only when setup found them supported. The first non-OK code throws, and the partly
        // filled inventory is discarded.
        Inventory inv = new Inventory();
        try {
            int r = queryPurchases(inv, ITEM_TYPE_INAPP);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(r, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                r = querySkuDetails(ITEM_TYPE_INAPP, inv, moreItemSkus);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying prices of items).");
                }
            }
            if (mSubscriptionsSupported) {
                r = queryPurchases(inv, ITEM_TYPE_SUBS);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying owned subscriptions).");
                }
                if (querySkuDetails) {
                    r = querySkuDetails(ITEM_TYPE_SUBS, inv, moreSubsSkus);
                    if (r != BILLING_RESPONSE_RESULT_OK) {
                        throw new IabException(r, "Error refreshing inventory (querying prices of subscriptions).");
                    }
                }
            }
            return inv;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        } catch (NullPointerException e) {
            // the service went away while the query ran
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Billing service disconnected while refreshing inventory.");
        }
    }

    /** Adds the owned purchases of the type that pass verification; the others are left out. */
    private int queryPurchases(Inventory inv, String itemType) throws JSONException, RemoteException {
        // Reads owned items page by page. Each reply's continuation token is sent with the next
        // request, until a reply has none or an empty one.
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Data and signatures pair up by index, so a missing list or a length mismatch makes
            // the whole query a bad response.
            if (purchaseDataList == null || signatureList == null || signatureList.size() != purchaseDataList.size()) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // A purchase that fails verification is logged and skipped; it does not fail the
                // query.
                if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    inv.addPurchase(new Purchase(itemType, purchaseData, signature));
                } else {
                    logWarn("Purchase signature verification FAILED, not adding: " + purchaseData);
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        // Owned SKUs of the type plus the extra ones, without repeats. For example, owned [a] with
        // extras [a, b] asks for [a, b].
        ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With no SKUs to ask about, the service is not called, and the result is OK.
        if (skuList.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, querySkus);
        ArrayList<String> details = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        // A reply without a details list returns the service's error code, or
        // IABHELPER_BAD_RESPONSE when the code claims OK.
        if (details == null) {
            int response = getResponseCode(skuDetails);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : details) {
            inv.addSkuDetails(new SkuDetails(itemType, json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private void consume(Purchase purchase) throws IabException {
        // Only in-app items are consumed, so subscriptions fail with IABHELPER_INVALID_CONSUMPTION
        // before the service is called.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        // A null or empty token fails with IABHELPER_MISSING_TOKEN without reaching the service.
        if (TextUtils.isEmpty(token)) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException | NullPointerException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /** True only if the signature is the store's RSA/SHA1 signature of the data under the app's key. */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // An empty key, data or signature fails without any cryptography, so with no key
        // configured no purchase ever verifies.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The Base64 key is read as an X.509-encoded RSA public key.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the purchase JSON exactly as received, so
            // the raw string is verified, not the parsed Purchase.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    private static int getResponseCode(Bundle b) {
        // A missing bundle is a bad response, and a bundle without a code counts as OK (0).
        return b == null ? IABHELPER_BAD_RESPONSE : b.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
    }

    /**
     * Text for logs and messages: 7 gives "7:Item Already Owned", and an unlisted code such as 2
     * gives "2:Unknown".
     */
    static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "5:Developer Error";
            case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "7:Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            case IABHELPER_MISSING_TOKEN: return "-1007:Missing token";
            case IABHELPER_UNKNOWN_ERROR: return "-1008:Unknown error";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE: return "-1009:Subscriptions not available";
            case IABHELPER_INVALID_CONSUMPTION: return "-1010:Invalid consumption attempt";
            default: return code + ":Unknown";
        }
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * The test and the set happen together under the lock, so two threads cannot both start an
     * operation.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (mAsyncLock) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation
                        + ") because another async operation (" + mAsyncOperation + ") is in progress.");
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
        }
        logDebug("Starting async operation: " + operation);
    }

    /**
     * May run on a worker thread, so a deferred dispose is posted to the main thread instead of
     * being run here.
     */
    private void flagEndAsync() {
        boolean dispose;
        synchronized (mAsyncLock) {
            logDebug("Ending async operation: " + mAsyncOperation);
            mAsyncOperation = "";
            mAsyncInProgress = false;
            dispose = mDisposeAfterAsync;
            // The deferred request is consumed, so dispose is posted at most once per request.
            mDisposeAfterAsync = false;
        }
        if (dispose) {
            mMainHandler.post(new Runnable() {
                public void run() {
                    dispose();
                }
            });
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    private void logWarn(String msg) {
        Log.w(TAG, "In-app billing warning: " + msg);
    }
}
