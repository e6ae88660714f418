package skin.support.load;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

/**
 * Stand-in for the skin-support library (not served): loads a skin package (an APK holding only resources) from a
 * file whose path the subclass gives.
 */
public abstract class SkinSDCardLoader implements SkinCompatManager.SkinLoaderStrategy {

    protected abstract String getSkinPath(Context context, String skinName);

    @Override
    public String loadSkinInBackground(Context context, String skinName) {
        String path = getSkinPath(context, skinName);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
            if (info == null) {
                return null;
            }
            AssetManager assets = AssetManager.class.newInstance();
            Object cookie = AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
            if (cookie instanceof Integer && (Integer) cookie == 0) {
                return null;
            }
            Resources app = context.getResources();
            Resources skin = new Resources(assets, app.getDisplayMetrics(), app.getConfiguration());
            SkinCompatResources.getInstance().setupSkin(skin, info.packageName);
            return skinName;
        } catch (Exception e) {
            return null;
        }
    }
}
