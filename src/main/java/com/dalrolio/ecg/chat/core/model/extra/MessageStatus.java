/*
 * Delivery state of a message, from sending through failure or success to receipt and read, each
 * tied to a number.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.SerializedName;

public enum MessageStatus {
    @SerializedName("0")
    DEFAULT(0),

    @SerializedName("1")
    SENDING(1),

    @SerializedName("2")
    SEND_FAIL(2),

    @SerializedName("3")
    SEND_SUCCESS(3),

    @SerializedName("4")
    RECEIVED(4),

    @SerializedName("5")
    READ(5);

    private int value;

    MessageStatus(int value) {
        this.value = value;
    }

    /**
     * There is no case for 0, so fromInt(0) and any unlisted number return null rather than
     * DEFAULT; callers must check for null.
     */
    public static MessageStatus fromInt(int enumInt) {
        switch (enumInt) {
            case 1:
                return SENDING;
            case 2:
                return SEND_FAIL;
            case 3:
                return SEND_SUCCESS;
            case 4:
                return RECEIVED;
            case 5:
                return READ;
        }
        return null;
    }

    public int value() {
        return this.value;
    }
}
