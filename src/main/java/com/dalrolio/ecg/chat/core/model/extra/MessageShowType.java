/*
 * Numeric show types a message carries, with conversions both ways. fromInt turns a raw number
 * into a constant, while value and toString give the number back. toMessageType collapses each
 * show type into the IMessage.Type used for display, and isSystemMessage picks out the system and
 * group-event types. Unknown numbers fall back to DEFAULT, which then displays as plain text.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.dalrolio.ecg.chat.core.model.IMessage;

public enum  MessageShowType {
    /**
     * 默认
     */
    DEFAULT(0),

    /**
     * 文本
     */
    TEXT(1),

    /**
     * 红包
     */
    REDENVELOPE(2),

    /**
     * 游戏分享
     */
    GAMESHARE(3),

    /**
     * 语音
     */
    VOICE(4),

    /**
     * 图片
     */
    IMAGE(5),

    /**
     * 配龙
     */
    DRAGONMATE(100),

    /**
     * 系统信息
     */
    SYSTEMTIP(1000),

    /**
     * 群信息-创建群
     */
    GROUPCREATE(1001),

    /**
     * 群消息-邀请成员
     */
    GROUPINVITE(1002),

    /**
     * 群消息-退群
     */
    GROUPQUITE(1003),

    /**
     * 群消息-踢人
     */
    GROUPKICK(1004),

    /**
     * 群信息-解散
     */
    GROUPDISBAND(1005),

    /**
     * 群消息-修改群名
     */
    GROUPMODIFYNAME(1006);

    private int value;

    MessageShowType(int value) {
        this.value = value;
    }

    /**
     * Maps each listed code to its constant; any other number, e.g. 7 or -1, falls through to
     * DEFAULT. A new constant must also get a case here, or it reads back as DEFAULT.
     */
    public static MessageShowType fromInt(int enumInt) {
        switch (enumInt) {
            case 0:
                return DEFAULT;
            case 1:
                return TEXT;
            case 2:
                return REDENVELOPE;
            case 3:
                return GAMESHARE;
            case 4:
                return VOICE;
            case 5:
                return IMAGE;
            case 100:
                return DRAGONMATE;
            case 1000:
                return SYSTEMTIP;
            case 1001:
                return GROUPCREATE;
            case 1002:
                return GROUPINVITE;
            case 1003:
                return GROUPQUITE;
            case 1004:
                return GROUPKICK;
            case 1005:
                return GROUPDISBAND;
            case 1006:
                return GROUPMODIFYNAME;
        }
        return DEFAULT;
    }

    /**
     * The six group events share TIP, while SYSTEMTIP gets SYSTEM_TIP, and DEFAULT, TEXT and
     * REDENVELOPE all become TEXT. A switch on a null enum throws NullPointerException, so pass a
     * resolved constant; fromInt(7) gives DEFAULT, which then maps to TEXT.
     */
    public static IMessage.Type toMessageType(MessageShowType showType) {
        switch (showType) {
            case GROUPCREATE:
            case GROUPQUITE:
            case GROUPINVITE:
            case GROUPKICK:
            case GROUPDISBAND:
            case GROUPMODIFYNAME:
                return IMessage.Type.TIP;
            case SYSTEMTIP:
                return IMessage.Type.SYSTEM_TIP;
            case DRAGONMATE:
                return IMessage.Type.DRAGON_MATE;
            case GAMESHARE:
                return IMessage.Type.SHARE;
            case VOICE:
                return IMessage.Type.AUDIO;
            case IMAGE:
                return IMessage.Type.IMAGE;
            case DEFAULT:
            case TEXT:
            case REDENVELOPE:
            default:
                return IMessage.Type.TEXT;
        }
    }

    public int value() {
        return this.value;
    }

    /**
     * Unknown numbers resolve to DEFAULT first and so count as not system: isSystemMessage(1003)
     * is true, isSystemMessage(7) is false.
     */
    public static boolean isSystemMessage(int showType) {
        return isSystemMessage(fromInt(showType));
    }

    public static boolean isSystemMessage(MessageShowType showType) {
        return MessageShowType.SYSTEMTIP == showType ||
                MessageShowType.GROUPCREATE == showType
                || MessageShowType.GROUPINVITE == showType
                || MessageShowType.GROUPQUITE == showType
                || MessageShowType.GROUPKICK == showType
                || MessageShowType.GROUPDISBAND == showType
                || MessageShowType.GROUPMODIFYNAME == showType;
    }

    @Override
    public String toString() {
        // Returns the code, not the constant name, so GROUPQUITE prints as 1003; name() still
        // gives the identifier.
        return String.valueOf(value);
    }
}
