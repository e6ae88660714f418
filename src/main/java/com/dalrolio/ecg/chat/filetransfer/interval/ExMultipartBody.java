/*
 * Wraps an OkHttp MultipartBody so that writing it reports cumulative progress to a
 * FileTransferListener, while content type and length come from the wrapped body. writeTo puts a
 * counting ForwardingSink between the multipart writer and the network sink. Each chunk that
 * reaches that sink calls onTransferProgress with the total length and the bytes written so far.
 */
package com.dalrolio.ecg.chat.filetransfer.interval;

import com.dalrolio.ecg.chat.filetransfer.FileTransferListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 支持进度监听的MultipartBody
 *
 */
public class ExMultipartBody extends RequestBody {
    private MultipartBody mMultipartBody;
    private FileTransferListener mProgressListener;
    /**
     * Reset at the start of every writeTo call, so each write counts from zero.
     */
    private long mCurrentLength;//已写入字节数

    public ExMultipartBody(MultipartBody multipartBody) {
        mMultipartBody = multipartBody;
    }

    public ExMultipartBody(MultipartBody multipartBody, FileTransferListener progressListener) {
        mMultipartBody = multipartBody;
        mProgressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return mMultipartBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mMultipartBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        mCurrentLength = 0;
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {

            // Computed once per write from the wrapped body; it is -1 when the multipart body
            // cannot tell its length.
            final long totalLength = contentLength();

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                //增加当前写入的字节数
                mCurrentLength += byteCount;
                if (mProgressListener != null) {
                    mProgressListener.onTransferProgress(totalLength, mCurrentLength);
                }

                super.write(source, byteCount);
            }
        });

        mMultipartBody.writeTo(progressSink);
        // The buffered wrapper holds the last bytes until it is flushed. Without this step they
        // would not reach sink, and the final progress call would not fire, for example (16484,
        // 16484) after chunks of 8192, 8192 and 100.
        progressSink.flush();
    }
}
