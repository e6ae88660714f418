/*
 * Loads an image path into an ImageView with Glide, showing the given drawable resource while
 * loading and on failure. A null view or empty path leaves the view untouched.
 */
package com.cyvalia.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class AvatarHelper {
    public static void loadAvatar(ImageView imageView, String imagePath, int defaultResourceId) {
        if (imageView == null || TextUtils.isEmpty(imagePath)) {
            return;
        }
        Glide.with(imageView.getContext())
                .load(imagePath)
                .placeholder(defaultResourceId)
                .error(defaultResourceId)
                .into(imageView);
    }
}
