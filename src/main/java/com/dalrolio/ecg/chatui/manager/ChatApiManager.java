/*
 * Process-wide entry point that creates the conversation, group, friend, translate and game
 * managers once, on the first getInstance call. Its getters always hand out those same instances.
 * HornMessageHelper, for example, reaches the game manager through it.
 */
package com.dalrolio.ecg.chatui.manager;

public class ChatApiManager {

    private final ConversationManager conversationManager;
    private final GroupManager groupManager;
    private final FriendManager friendManager;
    private TranslateManager translateManager;
    private GameManager gameManager;

    private ChatApiManager() {
        conversationManager = new ConversationManager();
        groupManager = new GroupManager();
        friendManager = new FriendManager();
        translateManager = new TranslateManager();
        gameManager = new GameManager();
    }

    private static class Instance {
        public static final ChatApiManager instance = new ChatApiManager();
    }

    public static ChatApiManager getInstance() {
        return Instance.instance;
    }

    public ConversationManager getConversation() {
        return conversationManager;
    }

    public GroupManager getGroup() {
        return groupManager;
    }

    public FriendManager getFriend() {
        return friendManager;
    }

    public TranslateManager getTranslate() {
        return translateManager;
    }

    public GameManager getGame() {
        return gameManager;
    }
}
