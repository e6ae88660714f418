/*
 * Bridges Google Play in-app billing to a Unity object named PlatformFacade through static state
 * that all methods share. StartPayService stores the SKU lists and calls CheckHelper, which builds
 * an IabHelper, registers a purchases-updated receiver and queries inventory; the inventory
 * listener caches the result, marks setup done and replays any order that arrived early. Pay and
 * PaySubscription launch a purchase flow or park the request in mPendingOrder while setup runs,
 * and the purchase listener sends the signed purchase JSON to Unity, which hands it back to
 * consumePurchase. Init must receive an Activity first, and that activity must forward
 * onActivityResult here.
 */
package com.dalrolio.twd.gp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.dalrolio.android.iab.util.IabBroadcastReceiver;
import com.dalrolio.android.iab.util.IabHelper;
import com.dalrolio.android.iab.util.IabResult;
import com.dalrolio.android.iab.util.Inventory;
import com.dalrolio.android.iab.util.Purchase;
import com.dalrolio.android.iab.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIAB {

	/**
	 * Null until CheckHelper builds it, and reset to null when setup, inventory or consumption
	 * fails or the service is stopped; the listeners check it so callbacks arriving after disposal
	 * are ignored.
	 */
	private static IabHelper mHelper;
	/**
	 * Turns true only after a successful inventory query or a fully successful multi-consume;
	 * CheckHelper returns it, so purchases stay parked until then.
	 */
	private static boolean mSetupDone = false;

	/**
	 * Passed as the request code to both the in-app and the subscription purchase flows.
	 */
	private static final int RC_REQUEST = 10001;

	private static final String TAG = "GoogleIAB";
	/**
	 * Set by StartPayService; switches the helper's debug logging and the per-SKU log lines.
	 */
	private static boolean mDebug = false;

	// SKUs of consumable items
	private static List<String> mItemSkus;
	// SKUs of subscriptions
	private static List<String> mSubsSkus;

	/**
	 * Cast to Activity by Pay, PaySubscription and StartPayService, so Init must be given an
	 * Activity.
	 */
	private static Context mContext;

	// 暂存的order
	private static Order mPendingOrder;
	/**
	 * Inventory last stored by the inventory listener; the price getters and
	 * checkUnconsumedPurchase read it and treat null as no data.
	 */
	private static Inventory mInventory;
	// 是否在正在去刷新inventory
	private static boolean mForceRefreshInventory = false;

	/**
	 * Drops a parked order and hides the waiting dialog shown for it; with no parked order the
	 * dialog is left as it is.
	 */
	static void CleanPendingOrder() {
		if (null != mPendingOrder) {
			mPendingOrder = null;
			StopWaiting();
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after every inventory query, whether started during setup, by a purchases-updated
		// broadcast or by QueryProductsPrice.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {				
				// Failing before setup is done abandons the helper and the parked order, so the
				// next Pay or StartPayService builds a new helper; failing after setup only
				// reports the error and keeps the old inventory.
				if (!mSetupDone) {
					//服务初始化失败，需要干掉服务 
					CleanPendingOrder();
					mHelper.disposeWhenFinished();
					mHelper = null;
				}
				Complain("Failed to query inventory: " + result, true);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// The cached inventory is replaced, and Unity told, only on the first successful query
			// or after a forced refresh; later broadcast-driven queries skip this block.
			if (!mQuerySkusDone || mForceRefreshInventory) {
				mQuerySkusDone = true;
				mForceRefreshInventory = false;
				mInventory = inventory;
				Log.d(TAG, "Set inventory Done.");
				for (String sku : inventory.getAllOwnedSkus()) {
					SkuDetails skuDetails = inventory.getSkuDetails(sku);
					if(skuDetails != null) {
						Log.d(TAG, "sku:" + sku + " "+ skuDetails.toString());
					}
				}

				for (Purchase purchase : inventory.getAllPurchases()) {
					Log.d(TAG, "purchase:" + purchase.toString());
				}

				UnityPlayer.UnitySendMessage("PlatformFacade", "OnQueryProductsDone", "");
			}			

			if (!mSetupDone) {
				List<String> ownSkus = inventory.getAllOwnedSkus();
				if (null != ownSkus) {
					// Owned purchases are not consumed here
					ownSkus.size();
				}

				mSetupDone = true;

				// Replays the order parked during setup. mPendingOrder is cleared first because
				// Pay and PaySubscription only overwrite a non-null parked order instead of
				// launching a flow.
				if (null != mPendingOrder) {
					Order order = mPendingOrder;
					mPendingOrder = null;
					if (order.isSubscription) {
						PaySubscription(order.productId, order.orderId);
					} else {
						Pay(order.productId, order.orderId);
					}
				}
			}
		}
	};

	// Callback for when a Payment is finished
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			// Hides the waiting dialog before any other check, so it closes on success, cancel and
			// error alike.
			StopWaiting();

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				// Codes -1005 and 1 show a cancel toast and send OnPayCancel with an empty
				// argument, -1002 sends OnPayCancel with "-1002" and no toast, and any other
				// failure reaches OnPayFailed through Complain.
				if (result.getResponse() == -1005
						|| result.getResponse() == 1) {
					Toast.makeText(mContext, "Pay Canceled", Toast.LENGTH_LONG).show();
					UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayCancel", "");
				} else if (result.getResponse() == -1002) {
					UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayCancel", "-1002");
				} else {
					Complain("Error purchasing: " + result, true);
				}
				
				return;
			}
	
			JSONObject orderObj = new JSONObject();
			try {
				orderObj.put("content", purchase.getOriginalJson());
				// The keys content, sign and itemType are the ones consumePurchase reads back;
				// orderId carries the developer payload that Pay received as its orderId.
				orderObj.put("orderId", purchase.getDeveloperPayload());
				orderObj.put("sign", purchase.getSignature());
				orderObj.put("itemType", purchase.getItemType());
				orderObj.put("googleOrderId", purchase.getOrderId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.d(TAG, "Purchase send to unity successful.");
			
			UnityPlayer.UnitySendMessage("PlatformFacade", "OnPaySuccess", orderObj.toString());
		}
	};

	// Called when consumption is complete
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// A failed consumption tears down the helper and clears mSetupDone, so the next
			// CheckHelper call starts a fresh setup.
			if (result.isFailure()) {
				mSetupDone = false;
				mHelper.disposeWhenFinished();
				mHelper = null;
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	// Callback that notifies when a multipurchase is finished
	static IabHelper.OnConsumeMultiFinishedListener mConsumeMultipleFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			IabResult firstFailResult = null;
			// Null results count as zero, so the loop finds no failure and the batch is treated as
			// fully consumed.
			int resultCount = results != null ? results.size() : 0;

			for (int i = 0; i < resultCount; ++i) {
				if (results.get(i).isFailure()) {
					firstFailResult = results.get(i);
					break;
				}
			}

			// Everything consumed: mark setup done and replay a parked order the same way the
			// inventory listener does.
			if (firstFailResult == null) {
				mSetupDone = true;

				if (null != mPendingOrder) {
					Order order = mPendingOrder;
					mPendingOrder = null;

					if (order.isSubscription) {
						PaySubscription(order.productId, order.orderId);
					} else {
						Pay(order.productId, order.orderId);
					}
				}
			} else {
				// Any single failure drops the parked order and the helper, and the first failing
				// result is reported to Unity.
				mSetupDone = false;
				CleanPendingOrder();
				mHelper.disposeWhenFinished();
				mHelper = null;
				Complain("Error while consuming: " + firstFailResult, true);
			}
		}
	};

	private static IabBroadcastReceiver mBroadcastReceiver;

	/**
	 * Set by the first successful inventory query; together with mQuerySkusDetails it decides the
	 * first argument passed to queryInventoryAsync.
	 */
	private static boolean mQuerySkusDone = false;
	/**
	 * Copied from StartPayService's querySkusDetails argument.
	 */
	private static boolean mQuerySkusDetails = false;
	
	// Returns true when billing is ready; otherwise starts the setup and returns false.
	private static boolean CheckHelper() {
		// A helper whose getService() is null is treated as dead and rebuilt; otherwise readiness
		// is just mSetupDone, which stays false while an earlier setup is still running.
		if (null != mHelper) {
			if (null != mHelper.getService()) {
				return mSetupDone;
			}
			// need re-create
			mHelper.disposeWhenFinished();
			mHelper = null;
		}

		mHelper = new IabHelper(mContext, null);
		mHelper.enableDebugLogging(mDebug);

		Log.d(TAG, "Starting setup.");

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// A failed setup drops the parked order and the helper, so nothing waits on a
				// helper that will never be ready.
				if (!result.isSuccess()) {
					CleanPendingOrder();
					mHelper.disposeWhenFinished();
					mHelper = null;
					// Oh noes, there was a problem.
					Complain("Problem setting up in-app billing: " + result, true);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				mBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
					public void receivedBroadcast() {
						// Received a broadcast notification that the inventory of items has changed
						Log.d(TAG, "Received broadcast notification. Querying inventory.");
						try {
							// The first argument is true when a refresh was forced, or when
							// details were requested and no query has succeeded yet; with
							// querySkusDetails true the first query passes true, later ones pass
							// false unless QueryProductsPrice set the flag.
							mHelper.queryInventoryAsync(mForceRefreshInventory || (mQuerySkusDetails && !mQuerySkusDone), mItemSkus, mSubsSkus, mGotInventoryListener);
						} catch (IabHelper.IabAsyncInProgressException e) {
							Complain("Error querying inventory. Another async operation in progress.", false);
						}
					}
				});

				// The receiver queries inventory again each time this broadcast arrives; that
				// result only replaces mInventory when a refresh is forced.
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);

				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					mHelper.queryInventoryAsync(mForceRefreshInventory || (mQuerySkusDetails && !mQuerySkusDone), mItemSkus, mSubsSkus, mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Complain("Error querying inventory. Another async operation in progress.", false);
				}
			}
		});

		// Setup finishes asynchronously, so building a helper always returns false and callers
		// park their order until the inventory listener sets mSetupDone.
		return false;
	}

	public static void Init(Context context) {
		GoogleIAB.mContext = context;
		// the waiting dialog belongs to the activity it was made in, so a new activity gets its own
		mAutoLoginWaitingDlg = null;
	}

	/**
	 * MUST be called by main activity on activity's onActivityResult mehtod.
	 * @param requestCode -- request code received by onActivityResult(requestCode,resultCode,data)
	 * @param resultCode -- result code received by onActivityResult(requestCode,resultCode,data)
	 * @param data -- a data Intent received by onActivityResult(requestCode,resultCode,data)
	 * @return true if Iab handled the activity result, false it was not for Iab
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d(TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
		// Without a helper the result is left to the activity; otherwise the helper's
		// handleActivityResult decides whether it was a billing result.
		if(mHelper == null) return false;

		// Pass on the activity result to helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            return false;
		}
		else {
            return true;
		}
	}

	/**
	 * Runs on the UI thread because it may show a dialog and start the purchase activity. While an
	 * order is parked, a new call only overwrites that order's fields, so only the latest request
	 * is replayed and no second dialog or setup starts.
	 */
	public static void Pay(final String productId, final String orderId) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(null != mPendingOrder) {
					mPendingOrder.productId = productId;
					mPendingOrder.orderId = orderId;
					mPendingOrder.isSubscription = false;
				} else {
					StartWaiting();
					
					// When billing is not ready the order is parked and the waiting dialog stays
					// up until the order is replayed or a failure clears it.
					if(!CheckHelper()) {
						mPendingOrder = new Order();
						mPendingOrder.productId = productId;
						mPendingOrder.orderId = orderId;
						mPendingOrder.isSubscription = false;				
					} else {
						try {
							mHelper.launchPurchaseFlow((Activity) mContext, productId, RC_REQUEST, mPurchaseFinishedListener, orderId);
						} catch (IabHelper.IabAsyncInProgressException e) {
							// Clearing the order and hiding the dialog leaves no stale state
							// behind for the next Pay call.
							mPendingOrder = null;
							Complain("Error launching purchase flow. Another async operation in progress.", true);
							StopWaiting();
						}
					}						
					
				}


			}
		});					
	}

	/**
	 * Same flow as Pay, except the parked order is flagged as a subscription and the subscription
	 * purchase flow is launched.
	 */
	public static void PaySubscription(final String productId, final String orderId) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(null != mPendingOrder) {
					mPendingOrder.productId = productId;
					mPendingOrder.orderId = orderId;
					mPendingOrder.isSubscription = true;
				} else {
					StartWaiting();	
					
					if(!CheckHelper()) {
						mPendingOrder = new Order();
						mPendingOrder.productId = productId;
						mPendingOrder.orderId = orderId;
						mPendingOrder.isSubscription = true;				
					} else {
						try {
							mHelper.launchSubscriptionPurchaseFlow((Activity) mContext, productId, RC_REQUEST, mPurchaseFinishedListener, orderId);
						} catch (IabHelper.IabAsyncInProgressException e) {
							mPendingOrder = null;
							Complain("Error launching purchase flow. Another async operation in progress.", true);
							StopWaiting();
						}
					}
				}
			}
		});				
	}

	/**
	 * Always logs; Unity receives OnPayFailed with the message only when showToUser is true.
	 */
	private static void Complain(String message, boolean showToUser) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		if(showToUser) {
			UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayFailed", message);
		}
	}

	private static ProgressDialog mAutoLoginWaitingDlg;

	public static void StartWaiting() {
		// Reuses the single dialog and dismisses it first, so a repeated StartWaiting does not
		// call show on a dialog that is already showing.
		mAutoLoginWaitingDlg = mAutoLoginWaitingDlg != null ? mAutoLoginWaitingDlg : new ProgressDialog(mContext);
		StopWaiting();
		
		mAutoLoginWaitingDlg.setTitle("waiting...");
		mAutoLoginWaitingDlg.show();
	}

	public static void StopWaiting() {
		// Does nothing when no dialog exists yet or it is already hidden.
		if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()) {
			mAutoLoginWaitingDlg.dismiss();
		}
	}

	/*
	 * Reads the comma separated SKU lists and starts the Google billing setup.
	 */
	public static void StartPayService(boolean querySkusDetails, String itemSkuIds, String subsSkuIds, boolean inDebug) {
		
		Log.d(TAG, "StartPayService itemSkuIds:" + itemSkuIds + " subsSkuIds:" + subsSkuIds + " debug:" + inDebug);
		
		mDebug = inDebug;
		mQuerySkusDetails = querySkusDetails;

		// A null argument keeps the previous list. Splitting "a,b" gives two SKUs, while an empty
		// string gives one empty SKU because split returns a single empty element.
		if (itemSkuIds != null) {
			String[] diamondSkuStrs = itemSkuIds.split(",");
			if (null != diamondSkuStrs && 0 != diamondSkuStrs.length) {
				mItemSkus = new ArrayList<String>(diamondSkuStrs.length);
				for (String sku : diamondSkuStrs) {
					mItemSkus.add(sku);
					if (mDebug) {
						Log.d(TAG, "Init item sku: " + sku);
					}
				}
			}
		}

		if (subsSkuIds != null) {
			String[] subsSkuStrs = subsSkuIds.split(",");
			if (null != subsSkuStrs && 0 != subsSkuStrs.length) {
				mSubsSkus = new ArrayList<String>(subsSkuStrs.length);
				for (String sku : subsSkuStrs) {
					mSubsSkus.add(sku);
					if (mDebug) {
						Log.d(TAG, "Init subs sku: " + sku);
					}
				}
			}
		}

		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// CheckHelper may start setup and register a receiver, so it runs on the UI thread
				// like Pay does.
				CheckHelper();
			}
		});
	}

	public static void StopPayService() {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				StopPayServiceInUIThread();
			}
		});
	}

	/**
	 * Clears readiness and any parked order before disposing the helper, so a later Pay or
	 * StartPayService goes through a full setup again.
	 */
	public static void StopPayServiceInUIThread() {
		mSetupDone = false;
		CleanPendingOrder();

		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
	}

	/**
	 * Returns an empty string when no inventory is cached or the product has no details; otherwise
	 * the formatted price from the cached SkuDetails.
	 */
	public static String GetProductPrice(String productId) {
		if (null != mInventory && mInventory.hasDetails(productId)) {
			return mInventory.getSkuDetails(productId).getPrice();
		}

		return "";
	}

	/**
	 * Returns -1 for missing data; real values are in micro-units, so a price of 0.99 comes back
	 * as 990000.
	 */
	public static long GetPriceAmountMicros(String productId) {
		if (null != mInventory && mInventory.hasDetails(productId)) {
			return mInventory.getSkuDetails(productId).getPriceAmountMicros();
		}

		return -1;
	}

	public static String GetProductPriceCurrencyCode(String productId) {
		if (null != mInventory && mInventory.hasDetails(productId)) {
			return mInventory.getSkuDetails(productId).getPriceCurrencyCode();
		}

		return "";
	}

	// Forces a fresh inventory query; runs now only if billing is already set up.
	public static void QueryProductsPrice() {
		// The flag is set even when billing is not ready, so the query at the end of setup uses
		// it; the inventory listener clears it after storing the refreshed inventory.
		mForceRefreshInventory = true;

		if (CheckHelper()) {
			try {
				mHelper.queryInventoryAsync(true, mItemSkus, mSubsSkus, mGotInventoryListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				Complain("Error querying inventory. Another async operation in progress.", false);
			}
		} 
	}

	/**
	 * Expects the JSON that the purchase listener sent to Unity; a parse error or missing key
	 * lands in the catch and reports OnPayFailed.
	 */
	public static void consumePurchase(String content) {
		try {
			Log.d(TAG, "consumePurchase:" + content);
			JSONObject obj = new JSONObject(content);
			String itemType = obj.getString("itemType");
			String jsonStr = obj.getString("content");
			String sign = obj.getString("sign");
			
			Purchase purchase = new Purchase(itemType, jsonStr, sign);
			// Only "inapp" purchases are consumed; subscriptions and other item types are ignored.
			if(purchase.getItemType().equals("inapp")) {
				Log.d(TAG, "Purchase is diamond. Starting diamond consumption. sku:" + purchase.getSku());
				try {		
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					Log.d(TAG, "Purchase successful");
				} catch (IabHelper.IabAsyncInProgressException e) {
					// A busy helper is only logged, not reported to Unity, so Unity gets no reply
					// for this purchase.
					Complain("Error consuming diamond. Another async operation in progress.", false);
					return;
				}
			}
		} catch (Exception e) {
			 Log.e(TAG, "JSON parse error" + e.getMessage());
			 Complain("Error consuming diamond. Parse json error.", true);
		}	
	}
	
	/**
	 * Resends every owned purchase in the cached inventory to Unity as OnPaySuccess, in the same
	 * JSON shape the purchase listener uses, which consumePurchase accepts; nothing is sent while
	 * no inventory is cached.
	 */
	public static void checkUnconsumedPurchase() {
		Log.d(TAG, "CheckUnconsumedPurchase");
		
		if(mInventory != null) {
			List<String> ownSkus = mInventory.getAllOwnedSkus();
			 int count = ownSkus != null ? ownSkus.size() : 0;
			 
			 if (count > 0){
				 for (int i = 0;i<count;i++) {
					 Purchase purchase = mInventory.getPurchase(ownSkus.get(i));
					 
					 JSONObject orderObj = new JSONObject();
						try {
							orderObj.put("content", purchase.getOriginalJson());
							orderObj.put("orderId", purchase.getDeveloperPayload());
							orderObj.put("sign", purchase.getSignature());
							orderObj.put("itemType", purchase.getItemType());
							orderObj.put("googleOrderId", purchase.getOrderId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					 Log.d(TAG, "Purchase send to unity successful,orderId:" + purchase.getOrderId());
					 
					 UnityPlayer.UnitySendMessage("PlatformFacade", "OnPaySuccess", orderObj.toString());		 
				 }
			 }
			 
		}
	}

}
