package skin.support;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import skin.support.app.SkinLayoutInflater;
import skin.support.content.res.SkinCompatResources;
import skin.support.utils.ContextUtil;

/**
 * Stand-in for the skin-support library (not served): keeps the loader strategies, and loads a
 * skin package through the strategy registered for the asked type (the skin's resources then back
 * {@link SkinCompatResources}).
 */
public class SkinCompatManager {
    /** A way to find and load a skin package. */
    public interface SkinLoaderStrategy {
        /** Loads the skin and returns its name, or null when it could not be loaded. */
        String loadSkinInBackground(Context context, String skinName);

        int getType();
    }

    private static volatile SkinCompatManager sInstance;

    private volatile Context mAppContext;
    private final SparseArray<SkinLoaderStrategy> mStrategyMap = new SparseArray<>();

    private SkinCompatManager(Context context) {
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ContextUtil.init(mAppContext);
    }

    /** The manager, made on the first call; later calls move it to the application given. */
    public static SkinCompatManager init(Context context) {
        synchronized (SkinCompatManager.class) {
            if (sInstance == null) {
                sInstance = new SkinCompatManager(context);
            } else {
                sInstance.mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                ContextUtil.init(sInstance.mAppContext);
            }
        }
        return sInstance;
    }

    /** Initialises without hooking the activities' view inflation. */
    public static SkinCompatManager withoutActivity(Application application) {
        return init(application);
    }

    public SkinCompatManager addStrategy(SkinLoaderStrategy strategy) {
        mStrategyMap.put(strategy.getType(), strategy);
        return this;
    }

    // Activities' view inflation is not hooked (withoutActivity), so the inflaters and the three switches below
    // change nothing here.
    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        return this;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        return this;
    }

    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        return this;
    }

    public SkinCompatManager setSkinAllActivityEnable(boolean enable) {
        return this;
    }

    /**
     * Loads the named skin with the strategy of the given type; with no such strategy or when the strategy cannot
     * load it, the app's own resources stay in use. Returns the loaded skin's name or null.
     */
    public String loadSkin(String skinName, int strategy) {
        SkinLoaderStrategy loader = mStrategyMap.get(strategy);
        String loaded = loader == null ? null : loader.loadSkinInBackground(mAppContext, skinName);
        if (loaded == null) {
            SkinCompatResources.getInstance().reset();
        }
        return loaded;
    }
}
