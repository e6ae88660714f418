/*
 * A thin layer over ConversationApi that turns its raw conversation data into view models for the
 * UI. Each querySingle method calls the API immediately and wraps the result in a Single, which
 * maps it through the matching ConversationListItem or BaseConversationItem wrapper. Each plain
 * query method converts that Single to an Observable. Entering and leaving conversations, and the
 * three event subjects, pass straight through to the API.
 */
package com.dalrolio.ecg.chatui.manager;

import com.dalrolio.ecg.chatui.data.api.ConversationApi;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.ConversationListItem;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.subjects.Subject;

public class ConversationManager {
    /**
     * Set once from ConversationApi.Factory in the constructor. The constructor is
     * package-private, so only classes in this package can create the manager.
     */
    private ConversationApi mApi;

    ConversationManager() {
        mApi = ConversationApi.Factory.create();
    }

    /**
     * The subject is returned untyped, so the types of its items are not checked at compile time.
     */
    public Subject getConversationSubject() {
        checkApi();
        return mApi.getConversationSubject();
    }

    public Subject getChatSubject() {
        checkApi();
        return mApi.getChatSubject();
    }

    public Subject getScrollSubject() {
        checkApi();
        return mApi.getScrollSubject();
    }

    public void enterConversation(String id, int type) {
        checkApi();
        mApi.enterConversation(id, type);
    }

    public void quitConversation(String id, int type) {
        checkApi();
        mApi.quitConversation(id, type);
    }

    public boolean hasBattleConversation() {
        checkApi();
        return mApi.hasBattleConversation();
    }

    public boolean hasAllianceConversation() {
        checkApi();
        return mApi.hasAllianceConversation();
    }

    public Single<IConversationListView> querySingleConversationList() {
        checkApi();
        // The API query runs when this method is called, not when the Single is subscribed. RxJava
        // 2 Single.just throws NullPointerException at once if the query returns null, and the
        // wrap only runs later, on subscription.
        return Single.just(mApi.queryConversationList()).map(new Function<IConversationList, IConversationListView>() {
            @Override
            public IConversationListView apply(IConversationList conversationListResponse) {
                return ConversationListItem.wrap(conversationListResponse);
            }
        });
    }

    public Observable<IConversationListView> queryConversationList() {
        // Every subscription to this Observable reuses the list fetched when
        // querySingleConversationList was called; it does not query again.
        return querySingleConversationList().toObservable();
    }

    /**
     * 屏蔽玩家的会话列表
     */
    public Single<IConversationListView> querySingleBlockConversationList() {
        checkApi();
        // Follows the same eager pattern as the main list, with wrapBlock as the wrapper.
        return Single.just(mApi.queryBlockConversationList()).map(new Function<IConversationList, IConversationListView>() {
            @Override
            public IConversationListView apply(IConversationList conversationListResponse) {
                return ConversationListItem.wrapBlock(conversationListResponse);
            }
        });
    }

    public Observable<IConversationListView> queryBlockConversationList() {
        return querySingleBlockConversationList().toObservable();
    }

    public Single<IConversationListView> querySingleModConversationList() {
        checkApi();
        // Follows the same eager query as the other lists, wrapped with wrapMod.
        return Single.just(mApi.queryModConversationList()).map(new Function<IConversationList, IConversationListView>() {
            @Override
            public IConversationListView apply(IConversationList conversationListResponse) {
                return ConversationListItem.wrapMod(conversationListResponse);
            }
        });
    }

    public Observable<IConversationListView> queryModConversationList() {
        return querySingleModConversationList().toObservable();
    }

    /**
     * 自定义频道的会话列表
     */
    public Single<IConversationListView> querySingleCustomConversationList() {
        checkApi();
        // Follows the same eager query again, wrapped with wrapCustom.
        return Single.just(mApi.queryCustomConversationList()).map(new Function<IConversationList, IConversationListView>() {
            @Override
            public IConversationListView apply(IConversationList conversationResponseList) {
                return ConversationListItem.wrapCustom(conversationResponseList);
            }
        });
    }

    public Observable<IConversationListView> queryCustomConversationList() {
        return querySingleCustomConversationList().toObservable();
    }

    public Single<IConversationView> querySingleConversation(String id, int type) {
        checkApi();
        // The same for a single conversation, looked up by id and type and wrapped by
        // BaseConversationItem.
        return Single.just(mApi.queryConversation(id, type)).map(new Function<IConversation, IConversationView>() {
            @Override
            public IConversationView apply(IConversation conversationResponse) {
                return BaseConversationItem.wrap(conversationResponse);
            }
        });
    }

    public Observable<IConversationView> queryConversation(String id, int type) {
        return querySingleConversation(id, type).toObservable();
    }

    public Single<Boolean> querySingleMoreMessage(String id, int item, int count) {
        checkApi();
        // The Boolean from the API is passed through unmapped. id, item and count go to
        // queryMoreMessage as given, and the call happens before subscription.
        return Single.just(mApi.queryMoreMessage(id, item, count));
    }

    public Observable<Boolean> queryMoreMessage(String id, int item, int count) {
        return querySingleMoreMessage(id, item, count).toObservable();
    }

    public void sendMessage() {

    }

    private void checkApi() {
        if (mApi == null) {
            return;
        }
    }
}
