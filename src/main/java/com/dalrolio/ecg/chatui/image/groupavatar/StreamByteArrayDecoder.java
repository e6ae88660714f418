package com.dalrolio.ecg.chatui.image.groupavatar;

import com.bumptech.glide.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a fetched avatar stream to its bytes.
 */
public class StreamByteArrayDecoder {

    public byte[] decode(InputStream inputStream) throws IOException {
        return ByteBufferUtil.toBytes(ByteBufferUtil.fromStream(inputStream));
    }
}
