package skin.support.utils;

import android.content.Context;

/**
 * Stand-in for the skin-support library (not served): the application context. It is set when the skin manager is
 * initialised; before that it is taken from the running process (ActivityThread.currentApplication()).
 */
public class ContextUtil {
    private static volatile Context sContext;

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getAppContext() {
        if (sContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                init((Context) app);
            } catch (Exception ignored) {
            }
        }
        return sContext;
    }
}
