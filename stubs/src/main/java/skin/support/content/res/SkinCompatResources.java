package skin.support.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/**
 * Stand-in for the skin-support library (not served): resolves a resource of the app through the loaded skin package
 * (same type and entry name in the skin's resources) and falls back to the app's own resources.
 */
public class SkinCompatResources {
    private static final SkinCompatResources INSTANCE = new SkinCompatResources();

    private Resources mSkinResources;
    private String mSkinPkgName = "";

    public static SkinCompatResources getInstance() {
        return INSTANCE;
    }

    /** Called by the loader once a skin package is loaded; null resources reset to the app's own. */
    public synchronized void setupSkin(Resources resources, String pkgName) {
        if (resources == null || TextUtils.isEmpty(pkgName)) {
            reset();
            return;
        }
        mSkinResources = resources;
        mSkinPkgName = pkgName;
    }

    public synchronized void reset() {
        mSkinResources = null;
        mSkinPkgName = "";
    }

    public boolean isDefaultSkin() {
        return mSkinResources == null;
    }

    /** Id of the skin's resource matching the app's resId, or 0. */
    private synchronized int getTargetResId(Context context, int resId) {
        if (mSkinResources == null || resId == 0) {
            return 0;
        }
        try {
            Resources res = context.getResources();
            return mSkinResources.getIdentifier(res.getResourceEntryName(resId), res.getResourceTypeName(resId), mSkinPkgName);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        int target = INSTANCE.getTargetResId(context, resId);
        if (target != 0) {
            try {
                return INSTANCE.mSkinResources.getDrawable(target, null);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return ContextCompat.getDrawable(context, resId);
    }

    /** Drawable by entry name: the skin's first, then the app's; null when neither has it. */
    public static Drawable getDrawable(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        Resources skin = INSTANCE.mSkinResources;
        if (skin != null) {
            int id = skin.getIdentifier(name, "drawable", INSTANCE.mSkinPkgName);
            if (id != 0) {
                return skin.getDrawable(id, null);
            }
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    public static String getString(Context context, int resId) {
        int target = INSTANCE.getTargetResId(context, resId);
        if (target != 0) {
            try {
                return INSTANCE.mSkinResources.getString(target);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return context.getResources().getString(resId);
    }

    public static int getColor(Context context, int resId) {
        int target = INSTANCE.getTargetResId(context, resId);
        if (target != 0) {
            try {
                return INSTANCE.mSkinResources.getColor(target, null);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return ContextCompat.getColor(context, resId);
    }
}
