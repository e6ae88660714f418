package com.dalrolio.ecg.chat.game.model;

import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chat.game.api.impl.ChatGameApiImpl;

/**
 * What the game handed to initSDK: its id (may be null) and its Unity callback, which is
 * registered with the Unity bridge here. The game config is read from the id when it is a
 * GameConfig JSON; otherwise the default config is used.
 */
public class GameContext {
    private final GameConfig config;

    public GameContext(String gameId, UnityFunCall unityFunCall) {
        GameConfig gameConfig = GameConfig.fromJson(gameId);
        this.config = gameConfig != null ? gameConfig : new GameConfig();
        new ChatGameApiImpl().initUnityFun(unityFunCall);
    }

    public GameConfig getConfig() {
        return config;
    }
}
