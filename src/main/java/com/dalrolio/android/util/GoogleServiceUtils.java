package com.dalrolio.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class GoogleServiceUtils {
	private static final String TAG = "GoogleServiceUtils";
	private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
	/** The request code whose result MainActivity hands back here. */
	public static final int REQUEST_CODE_PLAY_SERVICES = 34850228;

	/**
	 * Checks that Google Play services are on the device and enabled. When they are installed but
	 * disabled, the user is taken to their settings to enable them; the result comes back here
	 * for another check.
	 */
	public static void PlayServiceCheck() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			return;
		}
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(PLAY_SERVICES_PACKAGE, 0);
			if (info.enabled) {
				Log.i(TAG, "Google Play services available");
				return;
			}
			Log.w(TAG, "Google Play services disabled");
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PLAY_SERVICES_PACKAGE));
			activity.startActivityForResult(intent, REQUEST_CODE_PLAY_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Google Play services missing");
		}
	}
}
