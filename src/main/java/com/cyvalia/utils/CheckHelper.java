/*
 * Validates message and channel entities before other helpers use them. Each check returns false
 * and logs an error when a required field is missing.
 */
package com.cyvalia.utils;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKMessageInfo;
import com.dalrolio.chat.log.SDKLog;

/**
 * <p>Check辅助类</p>
 *
 */
public class CheckHelper {
    private static final String TAG = "CheckHelper";


    /**
     * 检测消息实体内容--消息实体，消息uuid，消息频道id，消息内容
     */
    public static boolean checkMessage(ECKMessageInfo message){
        // TextUtils.isEmpty treats an empty string like null, so a message with "" as its uuid,
        // channel id or content is rejected too.
        if(message == null
                || TextUtils.isEmpty(message.messageUuid)
                || TextUtils.isEmpty(message.channelId)
                || TextUtils.isEmpty(message.messageContent)
        ){
            SDKLog.e(TAG, "Message or messageUuid or channelId or content is null!");
            return false;
        }
        return true;
    }


    /**
     * 检测channel内容--频道实体，频道channelId，channelType
     */
    public static boolean checkChannel(ECKChannelController channel){
        // channelInfo is tested before its getters run, so the id and type reads never run on a
        // null channelInfo.
        if(channel == null
                || channel.channelInfo == null
                || TextUtils.isEmpty(channel.channelInfo.getChannelId())
                || channel.channelInfo.getChannelType() == null
        ){
            SDKLog.e(TAG, "Channel or channelId or channelType or content is null!");
            return false;
        }
        return true;
    }
}
