/*
 * Parses one catalogue entry's JSON into immutable fields at construction and keeps the raw text
 * for toString; the item type is passed in by the caller.
 */
package com.dalrolio.android.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product of the store's catalogue with its price, as the store describes it in JSON. */
public class SkuDetails {
    private final String mItemType;
    private final String mJson;
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject json = new JSONObject(jsonSkuDetails);
        mSku = json.optString("productId");
        // Display text as the store formats it, unlike the numeric micros below.
        mPrice = json.optString("price");
        // A missing key gives 0 here and an empty string for the optString fields;
        // price_amount_micros counts millionths, so 1990000 with currency code USD means 1.99.
        mPriceAmountMicros = json.optLong("price_amount_micros");
        mPriceCurrencyCode = json.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mItemType;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
