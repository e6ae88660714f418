/*
 * Voice variant of BaseMessage that exposes duration, MD5 and media URL from the record and, in
 * prepare, downloads the audio when no valid local file exists. On completion the record's local
 * path is set and the record is written to the message database for its channel, so later isValid
 * checks find the file.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.filetransfer.FileTransferAdapter;

import java.io.File;

public class VoiceMessage extends BaseMessage {
    public VoiceMessage(MessageInfo message) {
        super(message);
    }

    /**
     * Valid only when the local path names an existing regular file; any exception counts as
     * invalid.
     */
    @Override
    public boolean isValid() {
        try {
            String path = getLocalPath();
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            File file = new File(path);
            return file.exists() && file.isFile();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getDuration() {
        return message == null ? 0 : message.duration;
    }

    @Override
    public String getMd5() {
        return message == null ? null : message.fileMd5;
    }

    @Override
    public String getUrl() {
        return message == null ? null : message.mediaUrl;
    }

    @Override
    public boolean isExpire() {
        return false;
    }

    @Override
    public void prepare() {
        super.prepare();
        // Downloads only when the file is missing and a record exists, passing the local path,
        // URL, MD5 and an empty extra.
        if (!isValid() && message != null) {
            ChatApiManager.getInstance().getFileTransfer().downloadVoiceAsyn(getLocalPath(), getUrl(), getMd5(), "",
                    new FileTransferAdapter() {
                        @Override
                        public void onTransferError(String ecode, String emesg) {
                        }

                        @Override
                        public void onTransferComplete(String filePath, String extra) {
                            message.localFilePath = filePath;
                            ECKChannelInfoWrapper wrapper = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(message.getChannelId(), message.getChannelType());
                            // If the channel wrapper is not found, the new path is kept only in
                            // memory and is not saved.
                            if (wrapper != null && wrapper.channelInfo != null) {
                                ECKDBManager.getInstance().getMessageDB().updateMessage(wrapper.channelInfo, message);
                            }
                        }
                    });
        }
    }
}
