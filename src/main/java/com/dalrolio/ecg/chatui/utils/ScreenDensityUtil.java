/*
 * Rescales the display density so that the screen's shorter side measures 360 dp. The system
 * density and scaled density from the first call serve as the baseline, which keeps the user's
 * font-scale ratio. The new density, scaled density and densityDpi are written into the
 * DisplayMetrics of the Resources passed in.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 按屏幕短边重新计算显示密度
 *
 **/
public class ScreenDensityUtil {
	private static final int DEFAULT_SCREEN = 360;
	private static float sNoncompatDensity;  //系统默认的density
	private static float sNoncompatScaledDensity;  //系统默认的scalesDensity

	public static void setCustomDensity(Resources res) {
		DisplayMetrics appDisplayMetrics = res.getDisplayMetrics();  // 获取全局的DisplayMetrics

		//第一次调用的时候，记录系统的density
		if (sNoncompatDensity == 0) {
			sNoncompatDensity = appDisplayMetrics.density;
			sNoncompatScaledDensity = appDisplayMetrics.scaledDensity;
		}

		float targetDensity;
		// The shorter side is used in both orientations. A 1080×2340 screen gives 1080 / 360 =
		// 3.0, so densityDpi = 160 × 3.0 = 480. With a system scaled/density ratio of 1.15, the
		// scaled density becomes 3.45.
		if (appDisplayMetrics.widthPixels > appDisplayMetrics.heightPixels) {
			targetDensity = (float) appDisplayMetrics.heightPixels / DEFAULT_SCREEN;
		} else {
			targetDensity = (float) appDisplayMetrics.widthPixels / DEFAULT_SCREEN;
		}
		float targetScaleDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity);
		int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);

		appDisplayMetrics.density = targetDensity;
		appDisplayMetrics.scaledDensity = targetScaleDensity;
		appDisplayMetrics.densityDpi = targetDensityDpi;

		final DisplayMetrics activityDisplayMetrics = res.getDisplayMetrics();
		activityDisplayMetrics.density = targetDensity;
		activityDisplayMetrics.scaledDensity = targetScaleDensity;
		activityDisplayMetrics.densityDpi = targetDensityDpi;
	}
}
