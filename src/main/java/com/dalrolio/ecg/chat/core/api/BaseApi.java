/*
 * Two lifecycle calls, init and destroy, that chat APIs such as ConversationApi inherit.
 */
package com.dalrolio.ecg.chat.core.api;

public interface BaseApi {

    void init();

    void destroy();
}
