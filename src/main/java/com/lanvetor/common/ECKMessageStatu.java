/*
 * Lists message delivery states using the same codes 1 to 5 as ECKConst's kECKMessageStatu*
 * constants, plus Default at 0.
 */
package com.lanvetor.common;

import com.google.gson.annotations.SerializedName;

public enum ECKMessageStatu {
    @SerializedName("0")
    Default(0),

    @SerializedName("1")
    Sending(1),

    @SerializedName("2")
    SendFail(2),

    @SerializedName("3")
    SendSuccess(3),

    @SerializedName("4")
    Received(4),

    @SerializedName("5")
    Readed(5);

    private int value;

    ECKMessageStatu(int value) {
        this.value = value;
    }

    /**
     * Returns null, not Default, for 0 and for any code outside 1 to 5.
     */
    public static ECKMessageStatu fromInt(int value) {
        switch (value) {
            case 1:
                return Sending;
            case 2:
                return SendFail;
            case 3:
                return SendSuccess;
            case 4:
                return Received;
            case 5:
                return Readed;
        }
        return null;
    }

    public int value() {
        return value;
    }
}
