// Stand-in for the Play store's buy screen (not served): ends at once, with the purchase if the billing stand-in is set paid, else canceled.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

public class BuyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.content.Intent result = InAppBillingService.finishBuy(getIntent());
        setResult(result.getIntExtra("RESPONSE_CODE", 1) == 0 ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
