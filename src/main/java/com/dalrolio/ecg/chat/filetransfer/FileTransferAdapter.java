package com.dalrolio.ecg.chat.filetransfer;

/**
 * FileTransferListener that ignores every event; override only the ones needed.
 */
public abstract class FileTransferAdapter implements FileTransferListener {

    @Override
    public void onTransferProgress(long totalLength, long currentLength) {
    }

    @Override
    public void onTransferComplete(String url, String extra) {
    }

    @Override
    public void onTransferError(String message, String extra) {
    }
}
