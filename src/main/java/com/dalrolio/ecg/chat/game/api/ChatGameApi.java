package com.dalrolio.ecg.chat.game.api;

import com.dalrolio.chat.unity.comm.UnityFunCall;

/**
 * Connects the chat SDK to the game's Unity callbacks.
 */
public interface ChatGameApi {
    void initUnityFun(UnityFunCall funCall);
}
