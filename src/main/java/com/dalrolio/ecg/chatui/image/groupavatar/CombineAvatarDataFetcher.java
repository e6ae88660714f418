/*
 * Builds one combined group avatar for Glide by loading up to four member avatar URLs through a
 * wrapped string-to-stream loader and drawing them into a single square. loadData starts one child
 * fetch per URL. Each child's callback decodes its stream into a Bitmap, stores it in a shared
 * array and bumps a shared counter. The callback that fills the last slot combines the bitmaps,
 * encodes the result as PNG and hands it to Glide as a ByteBuffer. Child LoadData objects are kept
 * so cancel and cleanup can forward to them, and a flag set by either stops further child loads
 * from starting.
 */
package com.dalrolio.ecg.chatui.image.groupavatar;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import skin.support.utils.ContextUtil;

public class CombineAvatarDataFetcher implements DataFetcher<ByteBuffer> {

    private static final String TAG = "CombineAvatarDataFetcher";


    private final GroupMember model;
    private final int width;
    private final int height;
    private final Options options;

    private final ModelLoader<String, InputStream> uriLoader;

    /**
     * Turns each child InputStream into a byte array before BitmapFactory decodes it.
     */
    private StreamByteArrayDecoder decoder = new StreamByteArrayDecoder();

    public CombineAvatarDataFetcher(GroupMember model, ModelLoader<String, InputStream> uriLoader, int width, int height, Options options) {
        this.model = model;
        this.uriLoader = uriLoader;
        this.width = width;
        this.height = height;
        this.options = options;
    }


    /**
     * Holds every child LoadData started by the current loadData call so cancel and cleanup can
     * reach their fetchers; cleared at the start of each call.
     */
    private List<ModelLoader.LoadData<InputStream>> loadDataList = new ArrayList<>();

    /**
     * Set by cancel or cleanup and not reset anywhere in this class, so once set, later passes of
     * the URL loop return before starting another child load.
     */
    private boolean needBreak = false;


    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
        List<String> avatarUrls = model.getAvatarUrls();
        // With no loader or no URLs this reports a failure and returns.
        if(uriLoader == null || avatarUrls == null || avatarUrls.size() <= 0){
            callback.onLoadFailed(new IOException("No avatar urls to load"));
            return;
        }
        // Caps the slot count at MAX_AVATAR_COUNT; for example six URLs give four slots, three
        // URLs give three.
        final int bitmapsCount = Math.min(MAX_AVATAR_COUNT,avatarUrls.size());
        final Bitmap[] bitmaps = new Bitmap[bitmapsCount];
        // A one-element array lets the anonymous callbacks increment a shared counter, since
        // captured locals must be effectively final.
        int[] currentBitmapSize = new int[1];
        currentBitmapSize[0] = 0;

        if(loadDataList == null){
            loadDataList = new ArrayList<>();
        }
        loadDataList.clear();

        // Walks every URL, not just the first bitmapsCount; streams arriving after the slots are
        // full are skipped by the counter check below.
        for (String uriStr : avatarUrls) {
            if(needBreak){
                return;
            }
            ModelLoader.LoadData<InputStream> loadData = uriLoader.buildLoadData(uriStr, width, height, options);
            // Added before the null check, so the list can hold null entries; cancel and cleanup
            // skip them.
            loadDataList.add(loadData);
            if(loadData == null){
                callback.onLoadFailed(new IOException("No load data for avatar url"));
                return;
            }
             // Slots fill in arrival order rather than URL order, because the index comes from the
             // shared counter.
             loadData.fetcher.loadData(priority, new DataCallback<InputStream>() {
                @Override
                public void onDataReady(@Nullable InputStream data) {
                    // A null stream is neither counted nor reported.
                    if (data == null) {
                        return;
                    }
                    try {
                        if (currentBitmapSize[0] < MAX_AVATAR_COUNT) {
                            byte[] bytes = decoder.decode(data);
                            Bitmap bitmap = CombineBitmapUtil.bytes2Bitmap(bytes);
                            bitmaps[currentBitmapSize[0]++] = bitmap;
                            // Only the callback that fills the last slot combines; with three URLs
                            // the third arrival triggers it.
                            if (currentBitmapSize[0] == bitmapsCount) {
                                int containerSize = ContextUtil.getAppContext().getResources().getDimensionPixelOffset(R.dimen.ecg_chatui_avater_container_size);
                                int singleAvatarSize = getSingleAvatarSize(bitmapsCount,containerSize);
                                // Padding 0 and background colour 0, which is fully transparent in
                                // ARGB_8888.
                                Bitmap combine = CombineBitmapUtil.combineBitmap(containerSize, singleAvatarSize, 0, 0, bitmaps);
                                // The PNG bytes are taken out first so the combined bitmap can be
                                // recycled once the buffer is handed over.
                                byte[] bytes2 = CombineBitmapUtil.bitmap2Bytes(combine);
                                ByteBuffer buffer = ByteBuffer.wrap(bytes2);
                                callback.onDataReady(buffer);
                                if(SDKLog.isDebugLoggable()){
                                    SDKLog.d(TAG,"" + combine.getByteCount());
                                }
                                //回收
                                combine.recycle();
                            }
                        }
                    } catch (Exception e) {
                        // Any decode or combine error fails the whole group load.
                        callback.onLoadFailed(e);
                        e.printStackTrace();
                    } finally {
                        // The stream is closed on every path; a close error is also reported as a
                        // failure, even after onDataReady.
                        if (data != null) {
                            try {
                                data.close();
                            } catch (IOException e) {
                                callback.onLoadFailed(e);
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onLoadFailed(@NonNull Exception e) {
                    // One failing avatar fails the whole combined image.
                    callback.onLoadFailed(e);
                    if(SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG,"loadData.fetcher.loadData onLoadFailed:" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Two to four avatars get half the container each, for example 120 becomes 60; one avatar, or
     * any other count, gets the full container.
     */
    private int getSingleAvatarSize(int bitmapsCount, int containerSize) {
        switch (bitmapsCount){
            case 2:
            case 3:
            case 4:
                return containerSize /2;
            default:
                return containerSize;
        }
    }

    @Override
    public void cleanup() {
        //清理时取消
        needBreak = true;
        // Forwards cleanup to every child fetcher started so far.
        if(loadDataList != null && loadDataList.size()>0){
            for(ModelLoader.LoadData loadData : loadDataList){
                if(loadData != null){
                    loadData.fetcher.cleanup();
                }
            }
        }

    }

    @Override
    public void cancel() {
        needBreak = true;
        // Forwards cancel to every child fetcher started so far.
        if(loadDataList != null && loadDataList.size()>0){
            for(ModelLoader.LoadData loadData : loadDataList){
                if(loadData != null){
                    loadData.fetcher.cancel();
                }
            }
        }
    }

    @Override
    @NonNull
    public Class<ByteBuffer> getDataClass() {
        return ByteBuffer.class;
    }

    @Override
    @NonNull
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    public static final int MAX_AVATAR_COUNT = 4;
}
