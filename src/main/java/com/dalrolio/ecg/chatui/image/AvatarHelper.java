/*
 * Normalizes stored user avatar URLs and loads single and group avatars into ImageViews with
 * Glide. compatibleAvatarUrl turns a bare key into a full URL under the avatar base address and
 * the app id. When SwitchManager's isSDKVersion160Enable switch is on, it also records in the
 * user's extra info whether the original value was already a URL. loadGroupAvatar passes a
 * GroupMember as the Glide model, so it relies on the GroupMember loader that ImageLoader.init
 * registers.
 */
package com.dalrolio.ecg.chatui.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.image.groupavatar.GroupMember;

import skin.support.utils.ContextUtil;

/**
 * avatar helper
 */
public class AvatarHelper {

    private static final String TAG = "AvatarHelper";
    private static final String HEAD_BASE_URL = "https://avatar-cdn.example/";

    /**
     * 兼容旧版本的头像URL
     * 老版本的头像只存放了key,非完整的URL
     * 这里需要兼容下
     */
    public static void compatibleAvatarUrl(UserInfo userInfo) {
        if (SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"compatibleAvatarUrl headPicUrl : " + userInfo.getPhotoUrl());
        }
        // Must run before the URL is rewritten: it classifies the original value, and after
        // rebuilding every key would start with http and be counted as custom.
        UserExtraInfo extraInfo = rebuildExtraInfo(userInfo.getPhotoUrl(), userInfo.getExtra());
        userInfo.setPhotoUrl(rebuildAvatarUrl(userInfo.getPhotoUrl()));
        if (SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"compatibleAvatarUrl headPicUrl-after : " + userInfo.getPhotoUrl());
        }
        // With the switch off the extra info is not replaced; rebuildExtraInfo also returns it
        // unchanged in that case.
        if (SwitchManager.get().isSDKVersion160Enable()) {
            userInfo.setExtra(extraInfo);
        }
    }

    private static UserExtraInfo rebuildExtraInfo(String headPicUrl, UserExtraInfo extraInfo) {
        if (SwitchManager.get().isSDKVersion160Enable()){  //兼容从旧版本升级的用户
            int isCustomHeadPic = 0;
            if (!TextUtils.isEmpty(headPicUrl) && (headPicUrl.trim().startsWith("http") || headPicUrl.trim().startsWith("https"))) {
                isCustomHeadPic = 1;
            }
            // A missing extra object is created so the flag can always be stored; an existing one
            // is modified in place.
            if (extraInfo == null) extraInfo = new UserExtraInfo();
            extraInfo.setIsCustomHeadPic(isCustomHeadPic);
            return extraInfo;
        }
        return extraInfo;
    }

    private static String rebuildAvatarUrl(String headPicUrl) {
        // Null, empty and http-prefixed values are returned unchanged; the prefix test trims the
        // value, but the untrimmed key is appended.
        if (!TextUtils.isEmpty(headPicUrl)
                && !headPicUrl.trim().startsWith("http")
                && !headPicUrl.trim().startsWith("https")) {
                StringBuilder sb = new StringBuilder();
                sb.append(HEAD_BASE_URL).append(ChatCommonManager.getInstance().getAppId())
                        .append("/headicon/").append(headPicUrl);
                return sb.toString();

        }
        return headPicUrl;
    }


    public static void loadAvatar(ImageView avatarIv, String url, int placeHolder) {
        // Nothing is loaded for a missing view or URL, so the view keeps whatever it showed
        // before.
        if (avatarIv == null || TextUtils.isEmpty(url)) {
            return;
        }
        Context context = ContextUtil.getAppContext();
        Resources resources = context.getResources();

        int avatarSize = resources.getDimensionPixelOffset(R.dimen.ecg_chatui_avater_container_size);
        // The same drawable covers the loading and error states, and decoding is sized to the
        // square avatar container in pixels.
        RequestOptions options = RequestOptions.placeholderOf(placeHolder)
                .error(placeHolder)
                .override(avatarSize, avatarSize);
        Glide.with(avatarIv.getContext()).load(url).apply(options).into(avatarIv);
    }

    public static void loadGroupAvatar(ImageView avatarIv, GroupMember groupMember, int placeholder) {
        // Only the member is null-checked; avatarIv must be non-null.
        if (groupMember == null) return;

        Context context = ContextUtil.getAppContext();
        Resources resources = context.getResources();
        int avatarSize = resources.getDimensionPixelOffset(R.dimen.ecg_chatui_avater_container_size);
        int avatarRadius = resources.getDimensionPixelOffset(R.dimen.ecg_friend_avater_container_round_corner_size);
        RequestOptions options = RequestOptions.placeholderOf(placeholder)
                .timeout(1000 * 300)    // 设置加载超时时间为300s
                .error(placeholder)
                .override(avatarSize, avatarSize)
                .transform(new RoundedCorners(avatarRadius));

        // The thumbnail request shows the placeholder, with the same rounded corners, until the
        // group image arrives.
        Glide.with(avatarIv.getContext())
                .load(groupMember)
                .apply(options)
                .thumbnail(loadTransform(avatarIv.getContext(), placeholder, avatarRadius))
                .into(avatarIv);
    }


    /**
     * Builds the thumbnail request from a drawable resource, center-cropped and rounded with the
     * radius the caller uses for the full image.
     */
    private static RequestBuilder<Drawable> loadTransform(Context context, @DrawableRes int placeholderId, int avatarRadius) {
        return Glide.with(context)
                .load(placeholderId)
                .apply(new RequestOptions().centerCrop().transform(new RoundedCorners(avatarRadius)));
    }
}
