/*
 * Message storage backed by the DBManager singleton, with query filters shaped by the chat
 * configuration from ChatApiManager. For COUNTRY and ALLIANCE channels, the configured normal
 * showType ids become an "in" clause for regular listing and a "not in" clause for
 * getSystemMessageFromDB. The two listing queries also add a clause that excludes messages with
 * gameType 1 and the DRAGONMATE show type. Synchronous methods other than queryMessageCount catch
 * any exception, log it under TAG, and return an empty list or false. Async variants run the
 * synchronous call inside a Single subscribed on the RxJava io scheduler.
 */
package com.lanvetor.db.api.impl;

import android.text.TextUtils;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.api.ECKMessageDBApi;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ECKMessageDBApiImpl implements ECKMessageDBApi {

    private static final String TAG = "ECKMessageDBApiImpl";

    /**
     * 查询频道当前时间早于指定时间的消息(限定查询的数目limit)
     *
     * @param channel
     * @param time
     * @param limit
     * @return
     */
    public List<MessageInfo> queryMessageListByTime(ChannelInfo channel, long time, int limit) {
        String filter = "";
        String type_filter = "";

        try {
            ApiCheck.checkChannel(channel);
            // Only COUNTRY and ALLIANCE channels get a type clause. Any other channel type, or a
            // null or empty configured list, leaves type_filter empty, and only the exclusion
            // clause below applies.
            if (channel.getChannelType() == ChannelType.COUNTRY) {
                List<Integer> value = ChatApiManager.getInstance().getConfigManager().getConfig().getCountryNormalMessageTypes();
                if (value != null && value.size() > 0) {
                    String typeIds = "";
                    for (Integer showType : value) {
                        // The comma is added before every id but the first. For configured types
                        // [3, 7], typeIds goes "" -> "3" -> "3,7", giving "showType in (3,7)".
                        if (StringUtils.isNotEmpty(typeIds)) {
                            typeIds += ",";
                        }
                        typeIds += showType;
                    }
                    type_filter = "showType in (" + typeIds + ")";
                }
            } else if (channel.getChannelType() == ChannelType.ALLIANCE) {
                List<Integer> value = ChatApiManager.getInstance().getConfigManager().getConfig().getAllianceNormalMessageTypes();
                if (value != null && value.size() > 0) {
                    String typeIds = "";
                    for (Integer showType : value) {
                        if (StringUtils.isNotEmpty(typeIds)) {
                            typeIds += ",";
                        }
                        typeIds += showType;
                    }
                    type_filter = "showType in (" + typeIds + ")";
                }
            }
            // The two clauses are joined with "and" only when a type clause exists, so the result
            // never starts with a dangling "and".
            if (!TextUtils.isEmpty(type_filter)) {
                type_filter += " and ";
            }
            // For example, types [3, 7] produce "showType in (3,7) and (gameType != 1 or showType
            // != D)", where D is MessageShowType.DRAGONMATE.value(). The parenthesised clause
            // drops only rows that match both gameType 1 and that show type.
            filter += type_filter + "(gameType != 1 or showType != " + MessageShowType.DRAGONMATE.value() + ")";
            // time and limit are passed through unchanged, and DBManager applies them together
            // with the filter string.
            return DBManager.getInstance().queryMsgByTime(channel, time, limit, filter);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryMessageListByTime", e);
            // Returns a new empty list, never null, so callers and the async wrapper can iterate
            // without a null check.
            return new ArrayList<>();
        }
    }

    public List<MessageInfo> queryMessageList(ChannelInfo channel) {
        String filter = "";
        String type_filter = "";

        try {
            // A null channel throws here, before ApiCheck runs, and ends in the catch block with
            // an empty list.
            if (channel.getChannelType() == ChannelType.COUNTRY) {
                List<Integer> value = ChatApiManager.getInstance().getConfigManager().getConfig().getCountryNormalMessageTypes();
                if (value != null && value.size() > 0) {
                    String typeIds = "";
                    for (Integer showType : value) {
                        if (StringUtils.isNotEmpty(typeIds)) {
                            typeIds += ",";
                        }
                        typeIds += showType;
                    }
                    type_filter = "showType in (" + typeIds + ")";
                }
            } else if (channel.getChannelType() == ChannelType.ALLIANCE) {
                List<Integer> value = ChatApiManager.getInstance().getConfigManager().getConfig().getAllianceNormalMessageTypes();
                if (value != null && value.size() > 0) {
                    String typeIds = "";
                    for (Integer showType : value) {
                        if (StringUtils.isNotEmpty(typeIds)) {
                            typeIds += ",";
                        }
                        typeIds += showType;
                    }
                    type_filter = "showType in (" + typeIds + ")";
                }
            }
            if (!TextUtils.isEmpty(type_filter)) {
                type_filter += " and ";
            }
            filter += type_filter + "(gameType != 1 or showType != " + MessageShowType.DRAGONMATE.value() + ")";
            // This runs after the channel has already been dereferenced above, so a null channel
            // never reaches this call.
            ApiCheck.checkChannel(channel);
            // Uses the same filter as queryMessageListByTime, but without a time bound or a limit.
            return DBManager.getInstance().getChatMsgs(channel, filter);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryMessageList", e);
            return new ArrayList<>();
        }
    }

    /**
     * Inserting a message
     *
     * @param channel
     * @param message
     */
    public boolean insertMessage(ChannelInfo channel, MessageInfo message) {
        try {
            // Throws NullPointerException for a null channel, channel id or message, which the
            // catch turns into false.
            ApiCheck.checkMessage(channel, message);
            DBManager.getInstance().insertMessage(message, channel);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertMessage", e);
            return false;
        }
    }

    public boolean insertMessageList(ChannelInfo channel, MessageInfo[] messages) {
        try {
            ApiCheck.checkChannel(channel);
            ApiCheck.checkMessages(messages);
            // An empty or null array passes the checks and goes straight to DBManager. Any
            // exception raised there is logged and reported as false.
            DBManager.getInstance().insertMessages(messages, channel);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertMessageList", e);
            return false;
        }
    }

    public boolean insertMessageList(ChannelInfo channel, List<MessageInfo> messages) {
        try {
            ApiCheck.checkChannel(channel);
            ApiCheck.checkMessages(messages);
            // The list is copied into an array of exactly its size. A null list throws at
            // messages.size() and yields false.
            DBManager.getInstance().insertMessages(messages.toArray(new MessageInfo[messages.size()]), channel);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertMessageList", e);
            return false;
        }
    }

    public boolean updateMessage(ChannelInfo channel, MessageInfo message) {
        try {
            ApiCheck.checkMessage(channel, message);
            DBManager.getInstance().updateMessage(message, channel);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "updateMessage", e);
            return false;
        }
    }

    @Override
    public boolean deleteMessage(ChannelInfo channel, MessageInfo message) {
        try {
            ApiCheck.checkMessage(channel, message);
            // The single message is wrapped in a one-element array because deleteMessages takes an
            // array.
            DBManager.getInstance().deleteMessages(channel, new MessageInfo[]{message});
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteMessage", e);
            return false;
        }
    }

    public Single<List<MessageInfo>> asyncQueryMessageList(final ChannelInfo channel) {
        return Single.create(new SingleOnSubscribe<List<MessageInfo>>() {
            @Override
            public void subscribe(SingleEmitter<List<MessageInfo>> emitter) throws Exception {
                // queryMessageList never returns null, so this Single succeeds with a possibly
                // empty list rather than failing.
                emitter.onSuccess(queryMessageList(channel));
            }
        }).subscribeOn(Schedulers.io());
    }

    public Single<List<MessageInfo>> asyncQueryMessageListByTime(final ChannelInfo channel, final long time, final int limit) {
        return Single.create(new SingleOnSubscribe<List<MessageInfo>>() {
            @Override
            public void subscribe(SingleEmitter<List<MessageInfo>> emitter) throws Exception {
                emitter.onSuccess(queryMessageListByTime(channel, time, limit));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public int queryMessageCount(ChannelInfo channelInfo) {
        // Not wrapped in try/catch, so a DBManager failure propagates to the caller instead of
        // becoming a default count.
        return DBManager.getInstance().queryChannelMsgCount(channelInfo);
    }

    /**
     * 获取该频道的系统消息
     *
     * @param channelInfo
     * @param beginTime   开始时间
     * @return
     */
    public List<MessageInfo> getSystemMessageFromDB(ChannelInfo channelInfo, long beginTime) {
        String type_filter = "";
        // This default row limit is used only for channel types other than COUNTRY and ALLIANCE,
        // which also keep an empty type_filter.
        int count = 100;
        try {
            ApiCheck.checkChannel(channelInfo);
            if (channelInfo.getChannelType() == ChannelType.COUNTRY) {
                List<Integer> value = ChatApiManager.getInstance().getConfigManager().getConfig().getCountryNormalMessageTypes();
                if (value != null && value.size() > 0) {
                    String typeIds = "";
                    for (Integer showType : value) {
                        if (StringUtils.isNotEmpty(typeIds)) {
                            typeIds += ",";
                        }
                        typeIds += showType;
                    }
                    // "not in" selects the complement of the regular listing: messages whose
                    // showType is outside the configured normal types, such as "showType not in
                    // (3,7)".
                    type_filter = "showType not in (" + typeIds + ")";
                } else {
                    // With no normal types configured there is no complement to select, so nothing
                    // is queried and an empty list is returned.
                    return new ArrayList<>();
                }
                // The configured count replaces the default 100 as the row limit for country
                // channels.
                count = ChatApiManager.getInstance().getConfigManager().getConfig().getCountrySystemMessageCount();
            } else if (channelInfo.getChannelType() == ChannelType.ALLIANCE) {
                List<Integer> value = ChatApiManager.getInstance().getConfigManager().getConfig().getAllianceNormalMessageTypes();
                if (value != null && value.size() > 0) {
                    String typeIds = "";
                    for (Integer showType : value) {
                        if (StringUtils.isNotEmpty(typeIds)) {
                            typeIds += ",";
                        }
                        typeIds += showType;
                    }
                    type_filter = "showType not in (" + typeIds + ")";
                } else {
                    return new ArrayList<>();
                }
                // Likewise, the alliance count replaces the default 100 for alliance channels.
                count = ChatApiManager.getInstance().getConfigManager().getConfig().getAllianceSystemMessageCount();
            }
            // beginTime fills the same time slot that queryMessageListByTime uses, and count fills
            // the limit slot.
            return DBManager.getInstance().queryMsgByTime(channelInfo, beginTime, count, type_filter);
        } catch (Exception e) {
            SDKLog.e(TAG, "getSystemMessageFromDB", e);
            return new ArrayList<>();
        }
    }

    public Single<Boolean> asyncInsertMessage(final ChannelInfo channel, final MessageInfo message) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // Whether the insert succeeded reaches subscribers as true or false via onSuccess,
                // not as onError.
                emitter.onSuccess(insertMessage(channel, message));
            }
        }).subscribeOn(Schedulers.io());
    }

    public Single<Boolean> asyncInsertMessageList(final ChannelInfo channel, final MessageInfo[] messages) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // Both asyncInsertMessageList overloads delegate to the matching synchronous
                // overload, chosen by whether messages is an array or a list.
                emitter.onSuccess(insertMessageList(channel, messages));
            }
        }).subscribeOn(Schedulers.io());
    }

    public Single<Boolean> asyncInsertMessageList(final ChannelInfo channel, final List<MessageInfo> messages) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(insertMessageList(channel, messages));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncUpdateMessage(final ChannelInfo channel, final MessageInfo message) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // Update errors are caught in updateMessage and surface here as false.
                emitter.onSuccess(updateMessage(channel, message));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncDeleteMessage(final ChannelInfo channel, final MessageInfo message) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // Runs the delete on the io scheduler. A false result means the delete threw and
                // was logged.
                emitter.onSuccess(deleteMessage(channel, message));
            }
        }).subscribeOn(Schedulers.io());
    }
}
