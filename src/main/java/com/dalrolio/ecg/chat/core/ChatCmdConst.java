/*
 * Groups the chat protocol's command name strings by feature, as constants nested in static
 * classes. Names are dotted strings of an area and an action. Server push counterparts reuse the
 * request name with a "push." prefix, so "group_v2.quit" pairs with "push.group_v2.quit".
 */
package com.dalrolio.ecg.chat.core;

/**
 * Final, with only nested static classes of String constants and no instance members.
 */
public final class ChatCmdConst {

    /**
     * Commands under the "chat." area; the SDK-specific ones carry an "sdk" marker in their action
     * part.
     */
    public static final class ChatCmd {

        public static final String CHAT_SEND = "chat.send"; // 发送消息

        public static final String CHAT_SDK_SET_HAS_READ_TIME_POINT = "chat.sdkSetHasReadTimePoint"; // 更新已经读取的时间点

        public static final String CHAT_SDK_SET_LAST_TIME_POINT = "chat.sdkSetLastTimePoint"; // 更新最后一条时间点

        /**
         * Unlike its neighbours, this action has no "sdk" marker.
         */
        public static final String CHAT_USER = "chat.user";

        public static final String CHAT_SDK_RECALL_MESSAGE = "chat.sdkRecallMessage"; // 消息撤回

    }

    /**
     * 设置用户信息
     */
    public static final class UserCmd {

        public static final String SET_USER_INFO = "user.sdkSetUserInfo";

        /**
         * Although grouped with the user commands, its value carries the "push." prefix, so it
         * names a server-initiated notice rather than a request.
         */
        public static final String PUSH_USER_STATUS = "push.user.status"; // 用户状态改变推送

    }

    /**
     * push  Cmd
     */
    public static final class ChatPushCmd {
        /**
         * Push counterpart of ChatCmd.CHAT_SEND, formed by putting "push." in front of
         * "chat.send".
         */
        public static final String PUSH_CHAT_SEND = "push.chat.send";
        /**
         * Follows the same "push.chat." prefix as PUSH_CHAT_SEND.
         */
        public static final String PUSH_CHAT_DELETE = "push.chat.delete";
    }

    /**
     * 群组v2
     */
    public static final class GroupV2Cmd {
        /**
         * 获取用户群组列表
         */
        @Deprecated
        public static final String GROUP_ALL = "group_v2.all";

        /**
         * 退出群组
         */
        public static final String GROUP_QUIT = "group_v2.quit";
        /**
         * 创建群组
         */
        public static final String GROUP_CREATE = "group_v2.create";

        /**
         * 修改群名
         */
        public static final String GROUP_MODIFY_NAME = "group_v2.modifyname";

        /**
         * 邀请加入群组
         */
        public static final String GROUP_INVITE = "group_v2.invite";

        /**
         * 解散群组
         */
        public static final String GROUP_DISBAND = "group_v2.disband";
        /**
         * 踢出群组
         */
        public static final String GROUP_KICK = "group_v2.kick";
    }

    /**
     * Push群组v2
     */
    public static class GroupPushV2Cmd {

        /**
         * push-退出群组
         */
        public static final String PUSH_GROUP_QUIT = "push.group_v2.quit";

        /**
         * push-创建群组
         */
        public static final String PUSH_GROUP_CREATE = "push.group_v2.create";

        /**
         * push-修改群名
         */
        public static final String PUSH_GROUP_MODIFY_NAME = "push.group_v2.modifyname";

        /**
         * push-邀请加入群组
         */
        public static final String PUSH_GROUP_INVITE = "push.group_v2.invite";

        /**
         * push-解散群组
         */
        public static final String PUSH_GROUP_DISBAND = "push.group_v2.disband";

        /**
         * push-踢出群组
         */
        public static final String PUSH_GROUP_KICK = "push.group_v2.kick";
    }

    /**
     * Push联盟管理
     */
    public static class AllianceManagerCmd {
        /**
         * push-联盟成员更新
         */
        public static final String PUSH_ALLIANCE_MEMBERS_UPDATE = "push.allianceMembersUpdate";
    }


    /**
     * The login action uses a "cmd." area instead of a feature area.
     */
    public static final class LoginCmd {

        /**
         * 登录
         */
        public static final String CMD_LOGIN = "cmd.login";
    }

}
