package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.reflect.Field;

import skin.support.utils.ContextUtil;

/**
 * Every method returns without changing anything unless isWalkingDeadChannel is true.
 */
public class TypeFaceUtil {

  public static void setDroidSansFallbackBdTypeface(TextView textView) {
    if (!UILibUtils.isWalkingDeadChannel()) {
      return;
    }
    // A new Typeface is loaded on every call. If the asset is missing, the error is printed and
    // the view keeps its current typeface.
    try {
      Typeface droidsansfallbackbd =
          Typeface.createFromAsset(ContextUtil.getAppContext().getAssets(),
              "fonts/DroidSansFallbackBd.ttf");
      textView.setTypeface(droidsansfallbackbd);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void setARIALNTypeface(TextView textView) {
    if (!UILibUtils.isWalkingDeadChannel()) {
      return;
    }
    try {
      Typeface typeface = Typeface.createFromAsset(ContextUtil.getAppContext().getAssets(),
          "fonts/ARIALN.TTF");
      textView.setTypeface(typeface);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the font at assetPath on the view. A missing asset or view is printed and the view keeps
   * its current typeface.
   */
  public static void setTypeface(TextView textView, String assetPath) {
    if (!UILibUtils.isWalkingDeadChannel()) {
      return;
    }
    try {
      Typeface typeface = Typeface.createFromAsset(ContextUtil.getAppContext().getAssets(),
          assetPath);
      textView.setTypeface(typeface);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void setARIALTypeface(TextView textView) {
    if (!UILibUtils.isWalkingDeadChannel()) {
      return;
    }
    try {
      Typeface typeface = Typeface.createFromAsset(ContextUtil.getAppContext().getAssets(),
          "fonts/ARIAL.TTF");
      textView.setTypeface(typeface);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Unlike the setters, a missing fontPath asset throws to the caller. Later uses of the
   * SANS_SERIF constant get this font.
   */
  public static void replaceSystemDefaultFont(Context context, String fontPath) {
    if (!UILibUtils.isWalkingDeadChannel()) {
      return;
    }
    Typeface typeface = Typeface.createFromAsset(context.getAssets(),
        fontPath);
    replaceTypefaceField("SANS_SERIF", typeface);
  }

  /**
   * Overwrites a static Typeface field by reflection. A missing field or denied access is only
   * printed.
   */
  private static void replaceTypefaceField(String fieldName, Object value) {
    try {
      Field defaultField = Typeface.class.getDeclaredField(fieldName);
      defaultField.setAccessible(true);
      defaultField.set(null, value);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }
}
