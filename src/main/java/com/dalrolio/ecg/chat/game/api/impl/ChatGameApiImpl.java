/*
 * Hooks the Unity bridge into chat: initUnityFun installs the given call handler on the shared
 * UnityManager and also hands it the chat dot manager taken from ChatApiManager.
 */
package com.dalrolio.ecg.chat.game.api.impl;

import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.game.api.ChatGameApi;

public class ChatGameApiImpl implements ChatGameApi {
    @Override
    public void initUnityFun(UnityFunCall funCall) {
        UnityManager.get().setFunCall(funCall);
        UnityManager.get().setDotManager(ChatApiManager.getInstance().getChatDotManager());
    }

}
