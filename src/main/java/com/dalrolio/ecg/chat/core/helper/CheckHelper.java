/*
 * Validation run before a message or channel is used. Each check first requires the needed fields
 * to be present and non-empty. For messages, the current config then decides whether that channel
 * type and show type combination is displayed.
 */
package com.dalrolio.ecg.chat.core.helper;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ConfigInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

public class CheckHelper {
    private static final String TAG = "CheckHelper";


    /**
     * Returns false when required fields are missing, and a message with status SEND_SUCCESS must
     * also carry a server UUID. Past that, the result depends on the 220 switch: when it is off,
     * every message is rejected. When it is on, a message needs a channel type, and the config's
     * isChannelMessageShown verdict for the type's numeric value (turned into a string) and the
     * message show type is returned.
     */
    public static boolean checkMessage(MessageInfo message) {

        if (message != null && message.getStatus() == MessageStatus.SEND_SUCCESS) {
            if (message == null || TextUtils.isEmpty(message.getServerUUID())
                    || TextUtils.isEmpty(message.getChannelId())
                    || TextUtils.isEmpty(message.getContent())) {
                SDKLog.e(TAG, "Message or messageUuid or channelId or content is null!");
                return false;
            }
        } else {
            if (message == null || TextUtils.isEmpty(message.getChannelId())
                    || TextUtils.isEmpty(message.getContent())) {
                SDKLog.e(TAG, "Message or channelId or content is null!");
                return false;
            }
        }

        ConfigInfo configInfo = ChatApiManager.getInstance().getConfigManager().getConfig();

        if (SwitchManager.get().isSDKVersion220Enable()) {
            ChannelType channelType = message.getChannelType();


            if (channelType == null) {
                return false;
            }

            return configInfo.isChannelMessageShown(channelType.value() + ""
                    , message.getShowType().value());
        }
        return false;
    }

    /**
     * Accepts a wrapper only when the wrapper and its channelInfo exist, the channel id is
     * non-empty and the channel type is set. Both rejection paths log the same text.
     */
    public static boolean checkChannel(ECKChannelInfoWrapper channelInfoWrapper) {

        if (channelInfoWrapper == null || channelInfoWrapper.channelInfo == null) {
            SDKLog.e(TAG, "Channel or channelId or channelType or content is null!");
            return false;
        }

        if (TextUtils.isEmpty(channelInfoWrapper.channelInfo.getChannelId()) ||
                channelInfoWrapper.channelInfo.getChannelType() == null) {
            SDKLog.e(TAG, "Channel or channelId or channelType or content is null!");
            return false;
        }
        return true;
    }
}
