/*
 * Prepares the Unity bridge by handing the game's callback and the shared chat dot manager to the
 * UnityManager singleton.
 */
package com.cyvalia.game.api.impl;

import com.dalrolio.ecg.chat.game.api.ChatGameApi;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.dot.ChatDotManager;

public class ChatGameApiImpl implements ChatGameApi {

    @Override
    public void initUnityFun(UnityFunCall callback) {
        UnityManager.get().setFunCall(callback);
        UnityManager.get().setDotManager(ChatDotManager.get());
    }
}
