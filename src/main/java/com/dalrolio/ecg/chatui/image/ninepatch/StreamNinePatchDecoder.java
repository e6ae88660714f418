package com.dalrolio.ecg.chatui.image.ninepatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide decoder of a compiled nine-patch image (one with its nine-patch chunk) to a
 * NinePatchDrawable; streams without a chunk are left to the other decoders.
 */
public class StreamNinePatchDecoder implements ResourceDecoder<InputStream, NinePatchDrawable> {

    private final Context context;

    public StreamNinePatchDecoder(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) {
        return true;
    }

    @Override
    public Resource<NinePatchDrawable> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(source);
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
            return null;
        }
        NinePatchDrawable drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, new android.graphics.Rect(), null);
        return new DrawableResource<NinePatchDrawable>(drawable) {
            @NonNull
            @Override
            public Class<NinePatchDrawable> getResourceClass() {
                return NinePatchDrawable.class;
            }

            @Override
            public int getSize() {
                return bitmap.getByteCount();
            }

            @Override
            public void recycle() {
            }
        };
    }
}
