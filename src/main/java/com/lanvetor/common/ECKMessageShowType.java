/*
 * Maps numeric show-type codes to enum constants and from there to the chat UI's IMessage.Type.
 * Gson reads and writes each constant by the digit string in its @SerializedName. fromInt turns
 * raw ints into constants and falls back to DEFAULT, and toString returns the same number as text,
 * so all three forms agree for every constant.
 */
package com.lanvetor.common;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.google.gson.annotations.SerializedName;

public enum ECKMessageShowType {

    @SerializedName("0")
    DEFAULT(0),

    @SerializedName("1")
    TEXT(1),

    @SerializedName("2")
    REDENVELOPE(2),

    @SerializedName("3")
    GAMESHARE(3),

    @SerializedName("100")
    DRAGONMATE(100),

    @SerializedName("1000")
    SYSTEMTIP(1000),

    @SerializedName("1001")
    GROUPCREATE(1001),

    @SerializedName("1002")
    GROUPINVITE(1002),

    @SerializedName("1003")
    GROUPQUITE(1003),

    @SerializedName("1004")
    GROUPKICK(1004),

    @SerializedName("1005")
    GROUPDISBAND(1005),

    @SerializedName("1006")
    GROUPMODIFYNAME(1006);

    private int value;

    ECKMessageShowType(int value) {
        this.value = value;
    }

    /**
     * An unknown code such as 7 or -1 falls back to DEFAULT instead of throwing.
     */
    public static ECKMessageShowType fromInt(int value) {

        switch (value) {
            case 0:
                return DEFAULT;
            case 1:
                return TEXT;
            case 2:
                return REDENVELOPE;
            case 3:
                return GAMESHARE;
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
            default:
                return DEFAULT;
        }
    }

    /**
     * The six group notices, 1001 to 1006, become TIP, while DEFAULT, TEXT and REDENVELOPE reach
     * the default branch and become TEXT. showType must not be null, because switching on a null
     * enum throws NullPointerException.
     */
    public static IMessage.Type toMessageType(ECKMessageShowType showType) {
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
            default:
                return IMessage.Type.TEXT;
        }
    }

    public int value() {
        return value;
    }

    /**
     * Prints the code rather than the constant name, e.g. GROUPKICK prints as "1004".
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
