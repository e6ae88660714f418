/*
 * Image variant of BaseMessage: valid only when the local path names an existing regular file, and
 * its URL comes from the photo info in the record's extra data.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.io.File;

public class ImageMessage extends BaseMessage {
    public ImageMessage(MessageInfo message) {
        super(message);
    }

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
            // Any exception from the file checks counts as invalid.
            return false;
        }
    }

    @Override
    public String getUrl() {
        // Null when the record, its extra data or the photo info is missing.
        if(message != null && (message.getAppExtra() != null && message.getAppExtra().getPhotoInfo() != null)) {
            return message.getAppExtra().getPhotoInfo().getPhotoUrl();
        }
        return null;
    }

    @Override
    public boolean isExpire() {
        return false;
    }
}
