/*
 * Read-only view over a message display part and a message limit part; each getter returns 0 or an
 * empty array when the part or its array is null.
 */
package com.cyvalia.config.model;

public class MessageSetting {

    MessageShow messageShow;
    MessageLimit messageLimit;

    /**
     * Package-private, so instances are built only inside this package.
     */
    MessageSetting(MessageShow messageShow, MessageLimit messageLimit) {
        this.messageShow = messageShow;
        this.messageLimit = messageLimit;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this setting; the
     * fallback is a new empty array on each call.
     */
    public int[] getAllianceNormalMessageTypes() {
        if (messageShow != null && messageShow.allianceNormalMessageTypes != null) {
            return messageShow.allianceNormalMessageTypes;
        }
        return new int[0];
    }

    public int getAllianceSystemMessageCount() {
        return messageShow == null ? 0 : messageShow.allianceSystemMessageCount;
    }

    public int[] getCountryNormalMessageTypes() {
        if (messageShow != null && messageShow.countryNormalMessageTypes != null) {
            return messageShow.countryNormalMessageTypes;
        }
        return new int[0];
    }

    public int getCountrySystemMessageCount() {
        return messageShow == null ? 0 : messageShow.countrySystemMessageCount;
    }

    public int getSystemChannelLastMessageFrom() {
        return messageShow == null ? 0 : messageShow.systemChannelLastMessageFrom;
    }

    /**
     * 0 is returned both for a missing limit part and for a stored limit of 0.
     */
    public int getCharacterCount() {
        return messageLimit == null ? 0 : messageLimit.characterCount;
    }
}
