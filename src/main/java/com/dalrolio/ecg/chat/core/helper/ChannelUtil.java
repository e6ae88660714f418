package com.dalrolio.ecg.chat.core.helper;

import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

/**
 * Process-wide holder for the local and global channel ids that getChannelId uses.
 */
public class ChannelUtil{
    public String channelId = "";
    public String globalChannelId = "";

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class InstanceHolder {
        private static ChannelUtil utils = new ChannelUtil();
    }

    private ChannelUtil(){}

    public static ChannelUtil getInstance(){
        return InstanceHolder.utils;
    }

    public String getRoomId(int chatType, String uid) {
        ChannelType ecgChatType = ChannelType.fromInt(chatType);
        return getRoomId(ecgChatType, uid);
    }

    /**
     * Joins the type's string form and the id. The first five types use an underscore, so COUNTRY
     * with "12" gives "COUNTRY_12". GROUP and SINGLE use none. A null or unlisted type gives "".
     */
    public static String getRoomId(ChannelType type, String id) {
        StringBuffer roomId = new StringBuffer();
        if (type != null) {
            switch (type) {
                case COUNTRY:
                case ALLIANCE:
                case LOCAL:
                case DRAGON_MATE_COUNTRY:
                case DRAGON_MATE_ALLIANCE:
                    roomId.append(type);
                    roomId.append("_");
                    roomId.append(id);
                    break;
                case GROUP:
                case SINGLE:
                    roomId.append(type);
                    roomId.append(id);
                    break;

            }
        }
        return roomId.toString();
    }

    /**
     * Built from the current user. COUNTRY gives the server id. ALLIANCE joins server and
     * alliance, so 3 and "a1" give "3_a1". LOCAL and GLOBAL give whatever the setters stored. Other
     * types give "".
     */
    public String getChannelId(
            ChannelType type) {
        StringBuffer channelId = new StringBuffer();
        if (type != null) {
            switch (type) {
                case COUNTRY:
                case DRAGON_MATE_COUNTRY:
                    channelId.append(UserManager.getInstance().getCurrentUserServerId());
                    break;
                case ALLIANCE:
                case DRAGON_MATE_ALLIANCE:
                    channelId.append(UserManager.getInstance().getCurrentUserServerId());
                    channelId.append("_");
                    channelId.append(UserManager.getInstance().getCurrentUserAllianceId());
                    break;
                case LOCAL:
                    // Qualified with ChannelUtil.this because the local buffer has the same name as the
                    // field.
                    channelId.append(ChannelUtil.this.channelId);
                    break;
                case GLOBAL:
                    channelId.append(globalChannelId);
                    break;

            }
        }
        return channelId.toString();
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setGlobalChannelId(String globalChannelId) {
        this.globalChannelId = globalChannelId;
    }
}
