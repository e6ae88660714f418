package com.dalrolio.ecg.chat.core.model.helper;

import android.text.TextUtils;

import java.util.List;

/**
 * Helpers for channel rows.
 */
public class ChannelHelper {

    /**
     * The member ids as stored in the channel row, joined with "|" (ChannelInfo splits them on it).
     */
    public static String getMembersString(List<String> members) {
        if (members == null || members.isEmpty()) {
            return "";
        }
        return TextUtils.join("|", members);
    }
}
