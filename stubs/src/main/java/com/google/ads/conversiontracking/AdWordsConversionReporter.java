// Stand-in for AdWords conversion tracking (not served): logs and keeps each reported conversion instead of sending it.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {

    /** Conversions reported so far, each as "conversionId/label/value/repeatable". */
    public static final List<String> reported = new ArrayList<>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
        String conversion = conversionId + "/" + label + "/" + value + "/" + repeatable;
        Log.i("AdWordsConversion", "conversion " + conversion + " from " + context.getPackageName());
        synchronized (reported) {
            reported.add(conversion);
        }
    }
}
