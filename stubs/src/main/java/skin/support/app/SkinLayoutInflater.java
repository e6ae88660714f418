package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the skin-support library (not served): creates the skin-aware view for a tag name, or null. */
public interface SkinLayoutInflater {
    View createView(Context context, String name, AttributeSet attrs);
}
