/*
 * Flags telling which actions a conversation allows, from sending to deleting.
 */
package com.dalrolio.ecg.chat.core.model;

public interface IConversationCapability {

    boolean isSendEnable();

    boolean isHornEnable();

    boolean isEmojiEnable();

    boolean isVoiceEnable();

    boolean isSendImageEnable();

    boolean isDeleteEnable();
}
