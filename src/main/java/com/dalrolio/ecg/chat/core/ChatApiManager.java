/*
 * Single access point for the chat SDK's managers and operation APIs. One instance is built
 * lazily, the first time getInstance is called. Its constructor creates every collaborator once,
 * so each getter returns the same object for the life of the process. The one exception is
 * getPersistence, which resolves a store on each call from the current user id.
 */
package com.dalrolio.ecg.chat.core;

import android.support.annotation.NonNull;

import com.dalrolio.ecg.chat.core.api.GameApi;
import com.dalrolio.ecg.chat.core.api.impl.GameApiImpl;
import com.dalrolio.ecg.chat.core.config.ConfigManager;
import com.dalrolio.ecg.chat.core.handler.impl.LoginHandler;
import com.dalrolio.ecg.chat.core.transport.channel.ChannelOperationApi;
import com.dalrolio.ecg.chat.core.transport.impl.ChannelOperationApiImpl;
import com.dalrolio.ecg.chat.core.transport.impl.GroupOperationApiImpl;
import com.dalrolio.ecg.chat.core.transport.impl.UserOperationApiImpl;
import com.dalrolio.ecg.chat.core.transport.user.UserOperationApi;
import com.dalrolio.ecg.chat.dot.ChatDotManager;
import com.dalrolio.ecg.chat.filetransfer.FileTransferManager;
import com.dalrolio.ecg.chat.persistence.Persistence;
import com.dalrolio.ecg.chat.persistence.PersistenceManager;
import com.dalrolio.ecg.chat.service.api.ChatOperationApi;
import com.dalrolio.ecg.chat.service.api.ChatOperationApiImpl;
import com.dalrolio.ecg.chat.translate.TranslateApi;
import com.dalrolio.ecg.chat.translate.impl.TranslateApiImpl;
import com.dalrolio.ecg.chat.user.UserManager;

public class ChatApiManager {
    private static final String TAG = "ChatApiManager";

    @NonNull
    private final ConversationManager conversationManager;

    @NonNull
    private final GroupManager groupManager;

    @NonNull
    private final FriendManager friendManager;

    @NonNull
    private final TranslateApi translateApi;

    @NonNull
    private final GameApi gameApi;

    @NonNull
    private final PersistenceManager persistenceManager;

    @NonNull
    private final FileTransferManager fileTransferManager;

    @NonNull
    private final ChatDotManager chatDotManager;

    @NonNull
    private final ConfigManager configManager;

    @NonNull
    private final ChatTransportManager chatTransportManager;

    @NonNull
    private final ChannelOperationApi channelOpApi;

    @NonNull
    private final UserOperationApi userOpApi;

    @NonNull
    private final ChatOperationApi chatOpApi;

    /**
     * The nested holder class is initialised only on first access, and the JVM runs that
     * initialisation once under its class-init lock, so concurrent first callers all get the same
     * instance without explicit locking.
     */
    public static ChatApiManager getInstance() {
        return ChatApiManager.Instance.instance;
    }

    /**
     * Private, so the holder is the only creator. Every field is final and set here exactly once;
     * GroupManager is given a GroupOperationApiImpl and ConfigManager a LoginHandler as their
     * collaborators.
     */
    private ChatApiManager() {
        super();
        // ConversationManager and FriendManager have package-private constructors, which this
        // class can call because it shares their package.
        this.conversationManager = new ConversationManager();
        this.groupManager = new GroupManager(new GroupOperationApiImpl());
        this.friendManager = new FriendManager();
        this.translateApi = new TranslateApiImpl();
        this.gameApi = new GameApiImpl();
        this.persistenceManager = new PersistenceManager();
        this.fileTransferManager = new FileTransferManager();
        this.chatDotManager = new ChatDotManager();
        this.configManager = new ConfigManager(new LoginHandler());
        this.chatTransportManager = new ChatTransportManager();
        this.channelOpApi = new ChannelOperationApiImpl();
        this.userOpApi = new UserOperationApiImpl();
        this.chatOpApi = new ChatOperationApiImpl();
    }

    @NonNull
    public ConversationManager getConversationManager() {
        return conversationManager;
    }

    @NonNull
    public GroupManager getGroupManager() {
        return groupManager;
    }

    @NonNull
    public FriendManager getFriendManager() {
        return friendManager;
    }

    @NonNull
    public TranslateApi getTranslate() {
        return translateApi;
    }

    @NonNull
    public GameApi getGameManager() {
        return gameApi;
    }

    @NonNull
    public ChatDotManager getChatDotManager() {
        return chatDotManager;
    }

    /**
     * Not marked NonNull: the result comes from PersistenceManager for whichever user UserManager
     * reports as current at call time, so a store fetched earlier can belong to a different user
     * after a switch.
     */
    public Persistence getPersistence() {
        String playerId = UserManager.getInstance().getCurrentUserId();
        return persistenceManager.getPersistence(playerId);
    }

    @NonNull
    public FileTransferManager getFileTransfer() {
        return fileTransferManager;
    }

    @NonNull
    public ConfigManager getConfigManager() {
        return configManager;
    }

    @NonNull
    public ChannelOperationApi getChannelOp() {
        return channelOpApi;
    }

    @NonNull
    public ChatOperationApi getChatOp() {
        return chatOpApi;
    }

    @NonNull
    public UserOperationApi getUserOpApi() {
        return userOpApi;
    }

    /**
     * Holder for the lazily created singleton that getInstance returns.
     */
    private static class Instance {
        public static final ChatApiManager instance = new ChatApiManager();
    }
}
