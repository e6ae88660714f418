/*
 * Implements manual and batched automatic message translation over a Retrofit service, writing
 * results onto MessageInfo objects and into the chat database. A manual translate checks its
 * arguments, builds params from the app id and current user, signs the request with the configured
 * server API secret and stores the first returned result. An automatic run checks the switch and
 * channel configuration, filters messages, groups their original texts into batches of five and
 * sends one signed request per batch. It then matches results to messages by position and saves
 * changed rows in one ContentProvider batch.
 */
package com.dalrolio.ecg.chat.translate.impl;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.translate.TranslateApi;
import com.dalrolio.ecg.chat.translate.api.TranslateService;
import com.dalrolio.ecg.chat.translate.model.MultiTranslateEntry;
import com.dalrolio.ecg.chat.translate.model.TranslateData;
import com.dalrolio.ecg.chat.translate.model.TranslateEntry;
import com.dalrolio.ecg.chat.translate.model.TranslateParams;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import skin.support.utils.ContextUtil;

/**
 * @Description translate implements
 */
public class TranslateApiImpl implements TranslateApi {

    private static final String TAG = "TranslateApiImpl";

    /**
     * Created once in the constructor and used by every request this instance makes.
     */
    private final TranslateService service;

    public TranslateApiImpl() {
        // The shared HTTP client, Gson converter and RxJava2 call adapter let service.translate
        // return a Single of a parsed Result.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(" https://chat-cdn.example/translate/")
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(TranslateService.class);
    }

    @Override
    public Single<Boolean> translate(IMessage message, String dstLanguage) {
        // Invalid input yields a Single of false at once, without any request.
        if (!checkTranslateArgs(message, dstLanguage)) {
            return Single.just(false);
        }
        TranslateEntry entry = new TranslateEntry(message.getContent(), "", dstLanguage);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "translate entry:" + entry);
        }
        // A current user must exist here, since its id and server id go into the params.
        String mGameId = ChatCommonManager.getInstance().getAppId();
        String mUserId = UserManager.getInstance().getCurrentUser().getUserId();
        int mServerId = UserManager.getInstance().getCurrentUser().getServerId();
        TranslateParams params = new TranslateParams(
                mGameId, mUserId, mServerId, entry.getDstLang(), entry.getMessage());
        // A fresh SignInfo per call supplies the app id, time and signature sent with the request,
        // derived from the app id and the configured server API secret.
        SignInfo signInfo = new SignInfo(mGameId, ChatApiManager.getInstance()
                .getConfigManager().getConfig().getServerApiSecret());
        return service.translate(
                signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), params)
                .observeOn(Schedulers.io())
                .map(new Function<Result<List<TranslateData>>, Boolean>() {
                    @Override
                    public Boolean apply(Result<List<TranslateData>> result) throws Exception {
                        // A null, failed or data-less result, or an empty data list, yields false;
                        // otherwise only the first TranslateData is applied, as one text was sent.
                        if (result == null || result.isFailed() || result.getData() == null) {
                            return false;
                        }
                        if (result.getData().isEmpty()) {
                            return false;
                        }
                        return onTranslateFinish(message, dstLanguage, result.getData().get(0));
                    }
                });
    }

    private boolean checkTranslateArgs(IMessage message, String dstLanguage) {
        // Valid only when the wrapper holds a MessageInfo payload, the content is non-empty and a
        // target language is given; onTranslateFinish relies on the MessageInfo cast checked here.
        if (message != null && message.getMessage() != null) {
            if (!TextUtils.isEmpty(dstLanguage) && !TextUtils.isEmpty(message.getContent())) {
                return message.getMessage() instanceof MessageInfo;
            }
        }
        return false;
    }

    private boolean onTranslateFinish(IMessage message, String dstLang, TranslateData result) {
        if (result != null) {
            // Fields are set on the in-memory MessageInfo before the channel lookup, so even when
            // no channel is found and false is returned, the message already carries the
            // translation. The original language is replaced by the source reported by the
            // service.
            MessageInfo messageInfo = (MessageInfo) message.getMessage();
            messageInfo.setOriginalLanguage(result.getSource());
            messageInfo.setTranslatedLanguage(dstLang);
            messageInfo.setTranslatedMessage(result.getText());
            ECKChannelInfoWrapper channelInfoWrapper = ECKChannelInfoWrapperManager.getInstance()
                    .getChannelInfoWrapper(messageInfo.getChannelId(), messageInfo.getChannelType());
            // The channel info locates the message table; true is returned only after
            // updateMessage has run.
            if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
                ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfoWrapper.channelInfo, messageInfo);
                return true;
            }
        }
        return false;
    }

    @Override
    public Observable<Boolean> autoTranslate(
            ChannelType channelType, String channelId, List<IMessage> messages) {
        // Every rejection path emits a single false, so subscribers see one value instead of one
        // per batch.
        if (!checkAutoTranslateArgsAndSupport(channelType, channelId, messages)) {
            return Observable.just(false);
        }
        List<MultiTranslateEntry> entries = wrapMultiTranslateEntry(channelType, channelId, messages);
        if (entries == null || entries.isEmpty()) {
            return Observable.just(false);
        }
        // Each batch becomes one request. map pairs the batch with its params so the response can
        // be matched back to its messages. flatMap subscribes to requests as they arrive, so
        // results can come back out of batch order, and one request error ends the whole stream
        // with onError.
        return Observable.fromIterable(entries)
                .map(new Function<MultiTranslateEntry, Pair<MultiTranslateEntry, TranslateParams>>() {
                    @Override
                    public Pair<MultiTranslateEntry, TranslateParams> apply(MultiTranslateEntry value) throws Exception {
                        // App and user ids are read per batch when the stream runs, not when
                        // autoTranslate is called.
                        String mGameId = ChatCommonManager.getInstance().getAppId();
                        String mUserId = UserManager.getInstance().getCurrentUser().getUserId();
                        int mServerId = UserManager.getInstance().getCurrentUser().getServerId();
                        TranslateParams params = new TranslateParams(
                                mGameId, mUserId, mServerId, value.dstLang, value.getTexts());
                        return new Pair<>(value, params);
                    }
                })
                .flatMap(new Function<Pair<MultiTranslateEntry, TranslateParams>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(
                            final Pair<MultiTranslateEntry, TranslateParams> pair) throws Exception {
                        // Signed per request, so each batch carries its own time and signature.
                        SignInfo signInfo = new SignInfo(pair.second.getAppId(), ChatApiManager.getInstance()
                                .getConfigManager().getConfig().getServerApiSecret());
                        return service.translate(
                                signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), pair.second)
                                .flatMap(new Function<Result<List<TranslateData>>, SingleSource<Boolean>>() {
                                    @Override
                                    public SingleSource<Boolean> apply(Result<List<TranslateData>> result) throws Exception {
                                        if (result == null || result.isFailed() || result.getData() == null) {
                                            return Single.just(false);
                                        }

                                        if (result.getData().isEmpty()) {
                                            return Single.just(false);
                                        }

                                        // A well-formed response emits the outcome of applying it;
                                        // onAutoTranslateFinish reports false on a count mismatch
                                        // or an exception.
                                        return Single.just(onAutoTranslateFinish(pair, result.getData()));

                                    }
                                }).toObservable();
                    }
                });
    }


    private boolean checkAutoTranslateArgsAndSupport(ChannelType channelType, String channelId, List<IMessage> messages) {

        // Requires the global switch on, a supported channel type and at least one message.
        if (!SwitchManager.get().isAutoTranslateEnable()) {
            return false;
        }
        if (!isSupportAutoTranslate(channelType)) {
            return false;
        }
        return messages != null && !messages.isEmpty();
    }

    private List<MessageInfo> filterTranslateMessage(List<IMessage> messages) {
        List<MessageInfo> messageInfos = new ArrayList<>(messages.size());
        for (IMessage message : messages) {
            // Skips messages whose own auto-translate flag is off and any whose payload is not a
            // MessageInfo; the rest keep their order.
            if (!message.isAutoTranslateEnable() || !(message.getMessage() instanceof MessageInfo)) {
                continue;
            }
            MessageInfo messageInfo = (MessageInfo) message.getMessage();
            messageInfos.add(messageInfo);
        }
        return messageInfos;
    }

    /**
     * 目前自动翻译只是单向的，即其他语言到当前用户玩家语言。
     * 且采用后台批量翻译，即多条message翻译结果一次回调，并保存更新
     */
    private List<MultiTranslateEntry> wrapMultiTranslateEntry(
            ChannelType channelType, String channelId, List<IMessage> messages) {
        // Returns null when nothing passes the filter, which autoTranslate treats like an empty
        // list.
        List<MessageInfo> messageInfos = filterTranslateMessage(messages);
        if (messageInfos.isEmpty()) {
            return null;
        }
        // Every batch targets the current user's language.
        String dstLang = UserManager.getInstance().getCurrentUser().getUserLanguage();
        int messageCount = messageInfos.size();
        int batchSize = 5;
        // Ceiling division: 12 messages give (12 + 4) / 5 = 3 batches holding 5, 5 and 2 messages.
        int entryCount = (messageCount + batchSize - 1) / batchSize;
        List<MultiTranslateEntry> entries = new ArrayList<>(entryCount);
        for (int i = 0; i < entryCount; i++) {
            List<MultiTranslateEntry.Param> params = new ArrayList<>(batchSize);
            for (int j = 0; j < batchSize; j++) {
                int index = i * batchSize + j;
                // Guards the last, partial batch.
                if (index < messageCount) {
                    MessageInfo messageInfo = messageInfos.get(index);
                    String text = messageInfo.getOriginalMessage();
                    // Messages with empty original text are dropped, so a batch can hold fewer
                    // than five params, even none, and its positions track only the texts actually
                    // sent.
                    if (!TextUtils.isEmpty(text)) {
                        params.add(new MultiTranslateEntry.Param(messageInfo, text));
                    }
                }
            }
            MultiTranslateEntry entry = new MultiTranslateEntry(
                    channelType.value(), channelId, params, dstLang, true);
            entries.add(entry);
        }
        return entries;
    }

    private boolean onAutoTranslateFinish(Pair<MultiTranslateEntry, TranslateParams> pair, List<TranslateData> datas) {
        try {
            int entryCount = pair.first.messages.size();
            int dataCount = datas.size();
            // Results are matched to messages by index, so the response must hold exactly one item
            // per sent text; any other count rejects the whole batch without changes.
            if (entryCount != dataCount) {
                return false;
            }
            List<MessageInfo> messages = new ArrayList<>();
            for (int i = 0; i < dataCount; i++) {
                MessageInfo messageInfo = pair.first.messages.get(i).message;
                TranslateData data = datas.get(i);
                // Only messages whose setTranslate reports true are collected for saving; true is
                // still returned when none changed.
                if (messageInfo.setTranslate(data.getSource(), pair.first.dstLang, data.getText())) {
                    messages.add(messageInfo);
                }
            }
            if (!messages.isEmpty()) {
                batchUpdateMessages(messages);
            }
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "onHandlerAutoTranslateResult err:", e);
            return false;
        }
    }

    private boolean isSupportAutoTranslate(ChannelType channelType) {
        if (channelType == null) {
            return false;
        }
        // Auto translation is unsupported unless the configured chat view count is positive and
        // the channel type value appears in the configured list; null list entries are skipped.
        int preLoadCount = ChatApiManager.getInstance().getConfigManager().getConfig().getChatViewCount();
        if (preLoadCount <= 0) {
            return false;
        }
        List<Integer> channelTypes = ChatApiManager.getInstance().getConfigManager().getConfig().getChannelTypeArray();
        if (channelTypes == null) {
            return false;
        }
        boolean isSupport = false;
        for (Integer type : channelTypes) {
            if (type != null) {
                if (type == channelType.value()) {
                    isSupport = true;
                    break;
                }
            }
        }
        return isSupport;
    }

    /**
     * 批量更新message
     *
     * @param messages 消息列表
     */
    private void batchUpdateMessages(List<MessageInfo> messages) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "bachUpdateMessages threadName: " + Thread.currentThread().getName());
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "bachUpdateMessages size: " + messages.size());
            }
            if (messages == null || messages.isEmpty()) {
                return;
            }
            // The table URI comes from the first message's channel and is used for every update in
            // the batch.
            MessageInfo messageInfo = messages.get(0);
            ECKChannelInfoWrapper channelInfoWrapper = ECKChannelInfoWrapperManager.getInstance()
                    .getChannelInfoWrapper(messageInfo.getChannelId(), messageInfo.getChannelType());
            if (channelInfoWrapper == null || channelInfoWrapper.channelInfo == null) {
                return;
            }
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            Uri uri = DBManager.getInstance().getUri("ChatContentProvider", DBManager.getInstance().getChatTablePath(channelInfoWrapper.channelInfo));
            for (int i = 0; i < messages.size(); i++) {
                MessageInfo childMessageInfo = messages.get(i);
                // Each operation updates the row whose serverUUid column equals the message's
                // server UUID with that message's full content values.
                operations.add(ContentProviderOperation.newUpdate(uri)
                        .withSelection("serverUUid=?",
                                new String[]{childMessageInfo.getServerUUID()})
                        .withValues(messages.get(i).getContentValues())
                        .build());
            }
            // The batch is applied through the app's own ChatContentProvider authority. Failures
            // are caught and logged only when debug logging is on, so the caller's result does not
            // reflect them.
            String authority = ContextUtil.getAppContext().getPackageName() + ".ChatContentProvider";
            ContextUtil.getAppContext().getContentResolver().applyBatch(authority, operations);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "bachUpdateMessages err: ", e);
            }
        }
    }
}
