/*
 * Holds the app-wide Glide setup and cache versioning. init registers a nine-patch decoder for
 * input streams and a CombineAvatarModelLoader factory that maps GroupMember models to ByteBuffer
 * data; it must run before any group avatar is loaded. checkCacheValid clears Glide's disk and
 * memory caches once per user and cache version, and stores the handled version through SPUtil.
 */
package com.dalrolio.ecg.chatui.image;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.image.groupavatar.CombineAvatarModelLoader;
import com.dalrolio.ecg.chatui.image.groupavatar.GroupMember;
import com.dalrolio.ecg.chatui.image.ninepatch.StreamNinePatchDecoder;
import com.dalrolio.ecg.chatui.utils.SPUtil;

import java.io.InputStream;
import java.nio.ByteBuffer;

import skin.support.utils.ContextUtil;

public class ImageLoader {

    private static final String TAG = "ImageLoader";

    public static ImageLoader getInstance() {
        return Instance.instance;
    }


    /**
     * singleton make sure the same instance.
     */
    private static class Instance {
        /**
         * Holder class: the instance is created when getInstance first touches it, and JVM class
         * initialization makes that thread-safe.
         */
        public static ImageLoader instance = new ImageLoader();
    }

    private ImageLoader() {}

    public void init(Context context) {
        // append places these after Glide's built-in components for the same types, so the
        // built-in ones are tried first.
        Glide.get(context).getRegistry().append(InputStream.class, NinePatchDrawable.class, new StreamNinePatchDecoder(context));
        Glide.get(context).getRegistry().append(GroupMember.class, ByteBuffer.class, new CombineAvatarModelLoader.CombineAvatarModelLoaderFactory());
    }

    public void checkCacheValid(final int imageCacheVersion) {
        if (isImageCacheClear(imageCacheVersion)){
            try {
                // Glide requires clearDiskCache to run off the main thread, so checkCacheValid
                // must be called from a background thread; clearMemory needs the main thread,
                // hence the post below.
                Glide.get(ContextUtil.getAppContext()).clearDiskCache();
                if (SDKLog.isDebugLoggable()){
                    SDKLog.d(TAG, "checkCacheValid imageCacheVersion: " + imageCacheVersion
                            + ", thread: " + Thread.currentThread().getName());
                }
                // Saved only after the disk clear returns; if it throws, the version stays unsaved
                // and the next call tries again.
                saveImageCacheVersion(imageCacheVersion);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(ContextUtil.getAppContext()).clearMemory();
                    }
                });
            }catch (Exception e){
                SDKLog.e(TAG,"checkCacheValid err:",e);
            }
        }

    }

    /**
     * 是否需要清除Glide的缓存
     * 默认返回false
     */
    private boolean isImageCacheClear(int imageCacheVersion) {
        try {
            // Zero or negative versions never trigger a clear.
            if (imageCacheVersion <= 0) return false;
            // The key is built from the current user id and the version itself, so the stored
            // value is either 0 or that version. For version 3 the first call reads 0 < 3 and
            // clears; later calls read 3 and skip.
            int currentVersion = SPUtil.getInt(UserManager.getInstance().getCurrentUserId() + imageCacheVersion, 0);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG,"isImageCacheClear-currentVersion:" + currentVersion);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG,"isImageCacheClear-imageCacheVersion:" + imageCacheVersion);
            }
            return currentVersion < imageCacheVersion;
        }catch (Exception e){
            SDKLog.e(TAG,"isGlideCacheClear err:",e);
            return false;
        }
    }

    private void saveImageCacheVersion(int imageCacheVersion) {
        try {
            SPUtil.setInt(UserManager.getInstance().getCurrentUserId() + imageCacheVersion, imageCacheVersion);
        }catch (Exception e){
            SDKLog.e(TAG,"saveGlideCacheVersion err:",e);
        }
    }
}
