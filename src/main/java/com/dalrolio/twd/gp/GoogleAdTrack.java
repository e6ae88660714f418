/*
 * Keeps a context from Init and reports Google Ads conversions through its application context, so
 * Init must run before Track.
 */
package com.dalrolio.twd.gp;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

public class GoogleAdTrack {
	public static String adid;
	public static int adidGetStatus = -1;

	private static Context mContext; 
	
	public static void Init(Context conext)
	{
		mContext = conext;
	}
	
	public static void Track(String conversionId, String label, String value, boolean repeatable)
	{
		AdWordsConversionReporter.reportWithConversionId(mContext.getApplicationContext(),conversionId,label, value, repeatable);

	}
}
