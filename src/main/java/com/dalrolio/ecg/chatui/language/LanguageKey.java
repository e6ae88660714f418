/*
 * Holds string constants that name entries in the chat UI's translation tables. The value is a
 * lookup key, not the displayed text. When a value is passed to LanguageManager.getLangKey, it is
 * looked up in the downloaded language map, then the bundled asset map, then LocalLanguageManager,
 * and finally the game's dialog text. The class has no state and no methods.
 */
package com.dalrolio.ecg.chatui.language;

/**
 * Every member is a public static final String, so each is a compile-time constant copied into the
 * code that uses it. After a value changes, that code must be recompiled to see the new value.
 */
public class LanguageKey {
    /**
     * Values come in several shapes: numerals of six or seven digits, numerals with a leading E,
     * chat-prefixed ids, snake_case or camelCase names, and two literal Chinese words. Lookups
     * compare the whole string exactly, so a value must match the spelling of its key in the table
     * character for character.
     */
    public static final String KEY_NEW_MESSAGE = "176889";
    /*新聊天*/
    public static final String KEY_CHAT = "164322";
    public static final String KEY_MESSAGES = "176019";
    public static final String KEY_CHAT_INFO = "132511";
    /*删除*/
    public static final String KEY_DELETE = "删除";
    public static final String KEY_PROFILE = "个人信息";
    /*复制*/
    public static final String KEY_COPY = "105050";

    public static final String KEY_NEW_FRIEND = "132514";
    public static final String KEY_FRIEND = "132512";
    public static final String KEY_CHOICE_MEMBER = "132509";
    public static final String KEY_GROUP_CHAT = "132515";
    public static final String KEY_QUIT_GROUP_CHAT = "132518";
    /**
     * KEY_NEW_GROUP_CHAT holds the same value, so the two names always resolve to the same text.
     * To give one of them different text, change its value here.
     */
    public static final String KEY_CREATE_GROUP = "132510";
    /*系统公告*/
    public static final String KEY_SYSTEM = "132519";
    /*推信息*/
    public static final String KEY_MESSAGE_PUSH = "132507";
    public static final String KEY_NAME = "165222";
    public static final String KEY_ACCEPT = "132112";
    public static final String KEY_NEW_GROUP_CHAT = "132510";
    public static final String KEY_NOTIFY_R4 = "105634";
    //联盟
    public static final String KEY_ALLIANCE = "115000";
    //成员
    public static final String KEY_ALL_MEMBER = "115672";
    public static final String KEY_OTHER = "176018";
    /*加入联盟*/
    public static final String KEY_JOIN_ALLIANCE = "150473";
    /**
     * These camelCase values form another key style and go through the same lookup as the numeric
     * ids.
     */
    public static final String KEY_CHAT_UNION_MATE = "chatUnionMating";
    public static final String KEY_CHAT_WORLD_MATE = "chatWorldMating";

    public static final String KEY_SEND = "176888";

    public static final String KEY_GLOBAL_CHAT = "132281";
    public static final String KEY_LOCAL_CHAT = "132280";
    public static final String KEY_MOD = "132000";

    /*禁言，提示发送失败"你已被禁言" */
    public static final String KEY_BAN = "105207";
    /*国家*/
    public static final String KEY_COUNTRY = "105300";
    //屏蔽
    public static final String KEY_SHIELD = "105312";
    //解除屏蔽
    public static final String KEY_UNSHIELD = "105315";
    //打开屏蔽设置
    public static final String KEY_SHIELD_LIST = "132516";
    //确认屏蔽？
    public static final String KEY_SHIELD_TIP = "105313";

    public static final String KEY_UNBAN = "105209";
    public static final String KEY_QUIT_GROUP = "105344";
    //取消
    public static final String KEY_CANCEL = "cancel_btn_label";
    //确认
    public static final String KEY_OK = "confirm";
    //群聊聊天信息中的编辑
    public static final String KEY_RENAME = "110001";
    //时间线
    public static final String KEY_TIMELINE = "";
    //忽略Ignore
    public static final String KEY_IGNORE = "139501";
    //拉黑
    public static final String KEY_BLOCK = "";
    //解除拉黑
    public static final String KEY_UNBLOCK = "";
    //消息
    public static final String KEY_MESSAGE = "115791";
    //您已离开《群组》，您将不能继续在群中聊天。
    public static final String KEY_QUIT_GROUP_TIP = "105350";

    public static final String KEY_LORD_NAME = "140247";
    /*
     * 搜索 或 添加队员
     */
    public static final String KEY_SEARCH_HINT = "140248";

    /**
     * The leading letter is part of the key, because nothing in the lookup strips or rewrites it.
     */
    public static final String KEY_NO_ALLIANCE_TIP = "E100068";

    //您已经发表过任何举报，请24小时后再试
    public static final String KEY_REPORT_MESSAGE_TIP = "105393";
    //被举报人
    public static final String KEY_REPORT_MESSAGE = "105392";
    /**
     * These permission keys use seven-digit values, unlike the six-digit ids around them.
     */
    public static final String PERMISSION_EXPLAIN_WRITE_SD_CARD = "2100013";
    public static final String PERMISSION_INFO_WRITE_SD_CARD = "132133";
    public static final String PERMISSION_MANUAL_WRITE_SD_CARD = "132497";
    public static final String PERMISSION_INFO_NEARBY = "2100020";
    public static final String KEY_AT_ALL = "176020";
    public static final String NEW_MESSAGE_ALERT = "105352";
    public static final String TIME_BEFORE = "105593";
    public static final String TIME_DAY = "105592";
    public static final String TIME_HOUR = "105591";
    public static final String TIME_MIN = "105590";
    //表情替换
    public static final String CHAT_EMOJI_REPLACE_TXT = "chat00001";
    //图像
    public static final String TIP_IMAGE = "132157";
    //音频
    public static final String TIP_AUDIO = "132156";
    //草稿
    public static final String TIP_DRAFT = "132205";
    /**
     * The code in an ERROR_CODE constant name is not always its value. The E100195 names map to
     * "132376" and "132375", whereas TIP_CHAT_ERROR_CODE_132501, _E100335 and _114104 below use
     * the code itself as the value.
     */
    public static final String LINK_CHAT_ERROR_CODE_E100195 = "132376";
    public static final String TIP_CHAT_ERROR_CODE_E100195 = "132375";
    public static final String TIP_CHAT_ERROR_CODE_E100196 = "132377";
    public static final String LINK_CHAT_ERROR_CODE_105201 = "132374";
    public static final String TIP_CHAT_ERROR_CODE_100001 = "132372";
    /**
     * "chat001" and "chat00001" are different keys, because matching is exact and the number of
     * padding zeros counts.
     */
    public static final String TIP_SEND_MSG_FAILED = "chat001";
    public static final String CHAT_CONVERSATION_CONFIRM_DELETION = "chat00002";
    public static final String TIP_TRANSLATED_BY = "105321";
    //没有聊天权限
    public static final String TIP_CHAT_ERROR_CODE_132501 = "132501";
    //你发送消息过快，这条消息没有发送，这个星期就不能聊天了
    public static final String TIP_CHAT_ERROR_CODE_E100335 = "E100335";

    public static final String KEY_BLOCK_MESSAGE = "";
    public static final String TIP_RECYCLE_TIME = "132204";
    public static final String TIP_RECYCLE_TIME_2 = "132232";
    //不匹配的文本信息的游戏版本
    public static final String MESSAGE_VERSION_NO_SUPPORT = "105110";
    public static final String TIP_CHAT_ERROR_CODE_114104 = "114104";
    /*
     * 菜单
     */
    public static final String MENU_NEW_CHAT = "menu_new_chat";
    public static final String MENU_USER_LIST = "menu_user_list";
    //消息
    public static final String MESSAGE_EDIT = "message_edit";
    public static final String MESSAGE_RECALL = "message_recall";
    //撤回
    public static final String RECALL = "recall";
    public static final String TIP_USEITEM = "105332";
    public static final String TIP_ITEM_NOT_ENOUGH = "105333";
    public static final String TIP_RED_PACKAGE_CONTENT = "104974";
    public static final String TIP_RED_PACKAGE_CONTENT_2 = "104986";
    //你的玉米不够，不能送出这么多。
    public static final String TIP_CORN_NOT_ENOUGH = "104912";
    public static final String TIP_YOU = "105347";
    public static final String REQUEST_STORAGE_PERMISSION = "670598";
    //举报照片
    public static final String KEY_REPORT_PHOTO = "105777";
    public static final String KEY_REPORT_PHOTO_TIP = "105778";
    /**
     * The group member, naming and dialog keys below follow the same lowercase naming pattern.
     * Each must match its table entry exactly, because the value is looked up as written.
     */
    public static final String GROUP_DELETE_MEMBER = "group_delete_member";
    public static final String GROUP_ADD_MEMBER = "group_add_member";
    public static final String NAME_NEW_GROUP_CHAT = "name_new_group_chat";
    public static final String NAME_NEW_GROUP_HINT = "name_new_group_hint";
    public static final String NAME_NEW_GROUP_DIALOG_CANCEL = "name_new_group_dialog_cancel";
    public static final String NAME_NEW_GROUP_DIALOG_TITLE = "name_new_group_dialog_title";
    public static final String NAME_NEW_GROUP_DIALOG_CONTENT = "name_new_group_dialog_content";
    public static final String NAME_NEW_GROUP_DIALOG_DISCARD = "name_new_group_dialog_discard";
    public static final String NAME_RECORD_AUDIO = "name_record_audio";
    public static final String TIP_AUDIO_RECORD_DURATION_TOO_SHORT = "tip_audio_record_duration_too_shot";
    public static final String NAME_SEND_RECORD_AUDIO = "name_send_record_audio";

    //创建群聊
    public static final String NEW_GROUP_CHAT = "new_group_chat";
    //联系人
    public static final String RECENT_CONTACTS = "recent_contacts";
    //联系人
    public static final String NEW_GROUP_CHAT_PARTICIPANTS = "new_group_chat_participants";
    public static final String KEY_CHAT_MESSAGE_LORD_LIMIT = "105353";
    public static final String KEY_CHAT_MESSAGE_FREQUENCY_LIMIT = "105355";
    public static final String KEY_CHAT_MESSAGE_INPUT_EMPTY = "105356";

    public static final String KEY_CHAT_MESSAGE_NEW = "105357";
    public static final String KEY_CHAT_MESSAGE_CHARACTER_MUCH = "105358";

    public static final String USER_MAIL_ERROR_TIP = "105509";
    public static final String ALBUM = "132159";
    //照相
    public static final String TAKE_PHOTO = "132158";
    //权限请求
    public static final String REQUEST_CAMERA_PERMISSION = "670600";
    //保存
    public static final String SAVE_PICTURE = "save_picture";
    //保存成功
    public static final String SAVE_PICTURE_SUCCESSFULLY = "670595";
    public static final String TIP_NO_NETWORK = "chat002";
    public static final String KEY_VOICE_PERSSION_TIP = "670599";
    public static final String TIP_HORN = "104371";
    public static final String ALLIANCE_MANAGEMENT_GROUP = "alliance_management_group";
    public static final String CHAT_AT_ALL = "chat_at_all";
    public static final String CHAT_AT_ME = "chat_at_me";
    /**
     * This value does not follow the constant's name, so a lookup uses the "chat_at_leader" entry.
     */
    public static final String CHAT_AT_CHOICE_LEADER = "chat_at_leader";
    public static final String SEND_UNSAFE_PICTURE = "670597";
    public static final String SAVE_PICTURE_FAIL = "670596";
}
