package com.dalrolio.ecg.chat.core.transport.user;

import com.dalrolio.chat.common.model.UserInfo;

/**
 * User operations sent to the chat server.
 */
public interface UserOperationApi {
    void updateUser(UserInfo userInfo);
}
