/*
 * Lists the chat channel kinds with the integer codes used for them. The Gson SerializedName on
 * each constant makes it serialize as its code in string form, fromInt maps a stored integer back
 * to a constant, and toString returns the same code as text. Adding a constant means giving it a
 * SerializedName and a case in fromInt so all three forms stay in step.
 */
package com.dalrolio.ecg.chat.model.channel;

import com.google.gson.annotations.SerializedName;

public enum  ChannelType {
    @SerializedName("0")  DEFAULT(0),
    @SerializedName("1") COUNTRY(1),
    @SerializedName("2")ALLIANCE(2),
    @SerializedName("3")GLOBAL(3),
    @SerializedName("4")LOCAL(4),
    @SerializedName("501")@Deprecated DRAGON_MATE_COUNTRY(501),
    @SerializedName("502")@Deprecated DRAGON_MATE_ALLIANCE(502),
    @SerializedName("1000")SINGLE(1000),
    @SerializedName("2000")GROUP(2000),
    @SerializedName("2001")ALLIANCE_MANAGEMENT_GROUP(2001),
    @SerializedName("3000")BATTLE(3000),
    @SerializedName("9000")@Deprecated DRAGON_MATE(9000);

    private int value;
    ChannelType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Unknown codes fall back to DEFAULT rather than failing; for example fromInt(5) and
     * fromInt(0) both return DEFAULT.
     */
    public static ChannelType fromInt(int value) {
        switch (value) {
            case 0:
                return ChannelType.DEFAULT;
            case 1:
                return ChannelType.COUNTRY;
            case 2:
                return ChannelType.ALLIANCE;
            case 3:
                return ChannelType.GLOBAL;
            case 4:
                return ChannelType.LOCAL;
            case 501:
                return ChannelType.DRAGON_MATE_COUNTRY;
            case 502:
                return ChannelType.DRAGON_MATE_ALLIANCE;

            case 1000:
                return ChannelType.SINGLE;
            case 2000:
                return ChannelType.GROUP;
            case 2001:
                return ChannelType.ALLIANCE_MANAGEMENT_GROUP;
            case 3000:
                return ChannelType.BATTLE;
            case 9000:
                return ChannelType.DRAGON_MATE;
            default:
                return ChannelType.DEFAULT;
        }
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }
}
