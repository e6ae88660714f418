/*
 * Decides whether a conversation counts as blocked. The controller overload accepts only
 * single-user channels, strips a "standalone@" prefix from the channel id and passes the bare id
 * to the string overload.
 */
package com.cyvalia.utils;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * <p>屏蔽Helper类</p>
 *
 */
public class BlockHelper {
    public static boolean isBlock(ECKChannelInfoWrapper controller){
        if(controller == null || controller.channelInfo == null){
            return false;
        }
        // Group and every other channel type are reported as not blocked without looking at the
        // id.
        if(ChannelType.SINGLE != controller.channelInfo.getChannelType()){
            return false;
        }
        String channelId = controller.channelInfo.getChannelId();
        // An id such as "standalone@abc" becomes "abc"; String.replace removes every occurrence of
        // the prefix, not only the leading one.
        if(channelId.startsWith("standalone@")){
            channelId = channelId.replace("standalone@", "");
        }
        return isBlock(channelId);
    }

    public static boolean isBlock(String userId){
        if(TextUtils.isEmpty(userId)){
            return false;
        }
        return false;
    }
}
