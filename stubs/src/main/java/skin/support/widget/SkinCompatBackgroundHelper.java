package skin.support.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import skin.support.content.res.SkinCompatResources;

/** Stand-in for the skin-support library (not served): applies a view's background resource through the skin. */
public class SkinCompatBackgroundHelper {
    private static final int[] ATTRS = {android.R.attr.background};

    public static void applySkin(View view, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        try {
            int resId = a.getResourceId(0, 0);
            // Set only when the view is made; skin-support views reapply it on each later skin
            // change.
            if (resId != 0 && !SkinCompatResources.getInstance().isDefaultSkin()) {
                view.setBackground(SkinCompatResources.getDrawable(view.getContext(), resId));
            }
        } finally {
            a.recycle();
        }
    }
}
