package com.dalrolio.twd.gp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Looks up the Google advertising id off the main thread and hands it to the listener on the
 * main thread, or null when there is none. The id is read through Google Play services' ad-id
 * client, which this build doesn't carry, so the lookup ends without an id and the listener
 * takes its fallback.
 */
public class GAID extends AsyncTask<Void, Void, String> {

	public interface OnCompleteListener {
		void onComplete(String adid);
	}

	private static final String TAG = "GAID";
	private final Context mContext;
	private final OnCompleteListener mListener;

	public GAID(Context context, OnCompleteListener listener) {
		mContext = context.getApplicationContext();
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		Log.i(TAG, "no advertising id client in " + mContext.getPackageName() + "; no ad id");
		return null;
	}

	@Override
	protected void onPostExecute(String adid) {
		mListener.onComplete(adid);
	}
}
