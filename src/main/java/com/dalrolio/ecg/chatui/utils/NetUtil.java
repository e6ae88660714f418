/*
 * Answers two connectivity questions from ConnectivityManager's active network. Any exception is
 * logged, and the method falls back to its default answer: false or "TYPE_NO".
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrolio.chat.log.SDKLog;

import skin.support.utils.ContextUtil;

/**
 * 网络工具类
 *
 **/
public class NetUtil {

	/**
	 * 网络是否可用
	 *
	 * @return
	 */
	public static boolean isNetworkConnected() {
		// Returns true only when an active network exists and reports isAvailable. A missing app
		// context, no active network or an exception all give false.
		boolean result = false;
		try {
			Context context = ContextUtil.getAppContext();
			if (context != null) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
				if (netWorkInfo != null) {
					// isAvailable-网络是否可连接
					result = netWorkInfo.isAvailable();
				}
			}
		} catch (Exception e) {
			SDKLog.e("NetUtil", "isNetworkConnected-e:" + e);
		}
		return result;
	}

	/**
	 * 获取当前网络类型
	 *
	 * @param context
	 * @return
	 */
	public static String getAPNType(Context context) {
		// Only WIFI and MOBILE are named; any other type, no active network or an error gives
		// "TYPE_NO". A null context throws inside the try and also ends as "TYPE_NO".
		String result = "TYPE_NO";
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo == null) {
				return "TYPE_NO";
			}

			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				result = "TYPE_WIFI";
			} else if (nType == ConnectivityManager.TYPE_MOBILE) {
				result = "TYPE_MOBILE";
			}
		} catch (Exception e) {
			SDKLog.e("NetUtil", "getAPNType-e:" + e);
		}
		return result;
	}

}
