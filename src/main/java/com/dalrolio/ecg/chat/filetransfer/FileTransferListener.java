package com.dalrolio.ecg.chat.filetransfer;

/**
 * Progress and outcome of one upload or download.
 */
public interface FileTransferListener {

    void onTransferProgress(long totalLength, long currentLength);

    /**
     * @param url   the uploaded file's URL (upload) or the local file path (download)
     * @param extra the extra handed in with the request
     */
    void onTransferComplete(String url, String extra);

    void onTransferError(String message, String extra);
}
