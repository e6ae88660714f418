/*
 * Plugs the group avatar into Glide's model loading. For any GroupMember it returns LoadData keyed
 * on the GroupMember itself, with a CombineAvatarDataFetcher that does the actual loading and
 * combining. The nested factory supplies the fetcher's per-URL loader by wrapping Glide's
 * registered Uri-to-InputStream loader in a StringLoader, so each avatar URL string is resolved by
 * whatever Uri loaders Glide has registered.
 */
package com.dalrolio.ecg.chatui.image.groupavatar;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.StringLoader;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class CombineAvatarModelLoader implements ModelLoader<GroupMember, ByteBuffer> {

    private final ModelLoader<String, InputStream> uriLoader;


    public CombineAvatarModelLoader(ModelLoader<String, InputStream> uriLoader) {
        this.uriLoader = uriLoader;
    }

    @Nullable
    @Override
    public LoadData<ByteBuffer> buildLoadData(@NonNull GroupMember model, int width, int height,
                                              @NonNull Options options) {
        LoadData<ByteBuffer> loadData = new LoadData<ByteBuffer>(model, new CombineAvatarDataFetcher(model, uriLoader, width, height, options));
        return loadData;
    }

    @Override
    public boolean handles(@NonNull  GroupMember model) {
        // Accepts every GroupMember, including one with no URLs; that case fails later in the
        // fetcher's loadData.
        return true;
    }


    public static class CombineAvatarModelLoaderFactory implements ModelLoaderFactory<GroupMember, ByteBuffer> {

        @NonNull
        @Override
        public ModelLoader<GroupMember,  ByteBuffer> build(@NonNull MultiModelLoaderFactory factory) {
            return new CombineAvatarModelLoader(new StringLoader<>(factory.build(Uri.class, InputStream.class)));
        }

        @Override
        public void teardown() {
        }
    }


}
