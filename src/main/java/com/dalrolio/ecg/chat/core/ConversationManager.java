/*
 * Wraps the ConversationApi produced by its factory for callers. Entering and quitting a
 * conversation are queued on one background thread. The query methods return lazy RxJava Singles
 * that call the api only when subscribed, on whatever thread the subscription runs on. The subject
 * getters and the has-conversation checks call the api directly on the caller's thread.
 */
package com.dalrolio.ecg.chat.core;

import android.support.annotation.NonNull;

import com.dalrolio.ecg.chat.core.api.ConversationApi;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.subjects.Subject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConversationManager {

    @NonNull
    private final ConversationApi mApi;

    /**
     * One worker thread for enter and quit; a task that throws ends only that task, and the
     * executor carries on with the next one.
     */
    private final Executor mConversationExecutor = Executors.newSingleThreadExecutor();

    /**
     * Package-private, so instances are created from within this package.
     */
    ConversationManager() {
        super();
        mApi = ConversationApi.Factory.create();
    }

    public Subject getConversationSubject() {
        return mApi.getConversationSubject();
    }

    public Subject getChatSubject() {
        return mApi.getChatSubject();
    }

    public Subject getScrollSubject() {
        return mApi.getScrollSubject();
    }

    public void enterConversation(final String channelId, final ChannelType type) {
        // Queued on a serial executor and returns at once. quitConversation uses the same
        // executor, so enter and quit run in the order they were requested.
        mConversationExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mApi.enterConversation(channelId, type);
            }
        });
    }

    public void quitConversation(final String channelId, final ChannelType type) {
        mConversationExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mApi.quitConversation(channelId, type);
            }
        });
    }

    /**
     * Runs on the caller's thread and does not wait for enter or quit calls still queued on the
     * executor, so it may not yet reflect them.
     */
    public boolean hasBattleConversation() {
        return mApi.hasBattleConversation();
    }

    public boolean hasAllianceConversation() {
        return mApi.hasAllianceConversation();
    }

    /**
     * Cold: each subscription calls queryConversationList again. An exception from the api reaches
     * the subscriber as an error, and a null result arrives as a NullPointerException error, since
     * RxJava 2 emitters reject null values.
     */
    public Single<IConversationList> querySingleConversationList() {
        return Single.create(new SingleOnSubscribe<IConversationList>() {
            @Override
            public void subscribe(SingleEmitter<IConversationList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryConversationList());
            }
        });
    }

    public Single<IConversationList> querySingleBlockConversationList() {
        return Single.create(new SingleOnSubscribe<IConversationList>() {
            @Override
            public void subscribe(SingleEmitter<IConversationList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryBlockConversationList());
            }
        });
    }

    public Single<IConversationList> querySingleModConversationList() {
        return Single.create(new SingleOnSubscribe<IConversationList>() {
            @Override
            public void subscribe(SingleEmitter<IConversationList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryModConversationList());
            }
        });
    }

    public Single<IConversationList> querySingleCustomConversationList() {
        return Single.create(new SingleOnSubscribe<IConversationList>() {
            @Override
            public void subscribe(SingleEmitter<IConversationList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryCustomConversationList());
            }
        });
    }

    public Single<IConversation> querySingleConversation(final String channelId, final ChannelType type) {
        return Single.create(new SingleOnSubscribe<IConversation>() {
            @Override
            public void subscribe(SingleEmitter<IConversation> emitter) throws Exception {
                emitter.onSuccess(mApi.queryConversation(channelId, type));
            }
        });
    }

    /**
     * Passes channelId, type and tid through unchanged and emits the conversation the api returns,
     * under the same Single rules as querySingleConversationList.
     */
    public Single<IConversation> querySingleMoreMessage(final String channelId, final ChannelType type, final int tid) {
        return Single.create(new SingleOnSubscribe<IConversation>() {
            @Override
            public void subscribe(SingleEmitter<IConversation> emitter) throws Exception {
                emitter.onSuccess(mApi.queryMoreMessage(channelId, type, tid));
            }
        });
    }
}
