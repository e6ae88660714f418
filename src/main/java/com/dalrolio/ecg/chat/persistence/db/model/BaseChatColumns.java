package com.dalrolio.ecg.chat.persistence.db.model;

/**
 * Base of the column constants of the chat tables.
 */
public class BaseChatColumns {
}
