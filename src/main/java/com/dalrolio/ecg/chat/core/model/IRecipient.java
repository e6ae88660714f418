/*
 * Who a conversation is with, typed as T, plus a display name.
 */
package com.dalrolio.ecg.chat.core.model;

public interface IRecipient<T> {

    T getRecipient();

    String getName();
}
