/*
 * Fetches incremental chat history and applies it locally. requestHistoryMsgs posts to a signed
 * URL built by getRequestHistoryMsgsUrl; for each channel entry in the response it normalises the
 * channel id, refreshes local conversation data, moves the last-read time forward, hands the
 * messages to the server message dispatcher and may queue auto-translation. The persisted
 * last-history time links one sync to the next: getRequestHistoryMsgsUrl sends it as last_time and
 * updateLastUpdateTime stores the newest message time seen. Analytics dot events record the
 * request URL and a per-channel message count summary, and the single instance is reached through
 * getInstance.
 */
package com.lanvetor.channel;

import android.text.TextUtils;

import com.lanvetor.manager.ECKServerMessageDispatcher;
import com.lanvetor.util.TimeManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.impl.GroupPushHandler;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.translate.TranslateHelper;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.common.ECKSafe;
import com.dalrolio.ecg.chatui.http.ECKOkHttpManager;
import com.dalrolio.ecg.chatui.iInterface.HttpExceptionHandler;
import com.dalrolio.ecg.chatui.iInterface.OkHttpFinishHandler;
import com.dalrolio.ecg.chatui.utils.SPUtil;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 同步增量历史消息
 */
public class ECKSynHistoryMsgManager {
    private final String GZIP = "1";
    private final String TAG = "ECKSynHistoryMsgManager";

    private ECKSynHistoryMsgManager() {

    }

    private static ECKSynHistoryMsgManager instance;

    /**
     * Creates the instance on first call; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static ECKSynHistoryMsgManager getInstance() {
        if (instance == null) {
            synchronized (ECKSynHistoryMsgManager.class) {
                if (instance == null) {
                    instance = new ECKSynHistoryMsgManager();
                }
            }
        }
        return instance;
    }

    /**
     * 拉取增量历史消息，按频道分发消息并更新本地会话信息
     */
    public void requestHistoryMsgs(HttpExceptionHandler finishHander) {
        // One timestamp feeds both the t parameter and the signature, so the two match.
        long currentTimeMS = TimeManager.getInstance().getCurrentTimeMS();
        String strUrl = getRequestHistoryMsgsUrl(currentTimeMS);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "requestHistoryMsgs,strUrl:" + strUrl);
        }
        Map<String, Object> param_dot = new HashMap<>();
        param_dot.put("requestHistoryMsgsUrl", strUrl);
        JSONObject obj_dot = new JSONObject(param_dot);
        ChatApiManager.getInstance().getChatDotManager().dot("TAG_REQUEST_HISTORY_URL", obj_dot);
        // Start time for the costTime field of the summary dot.
        final long beginHistoryTime = System.currentTimeMillis();
        // The body map is empty; every request parameter travels in the URL query.
        ECKOkHttpManager.getInstance().postMap(strUrl, new HashMap<String, Object>(), new OkHttpFinishHandler() {
            @Override
            public void requestFinish(Map<String, Object> aResult, Exception e) {
                try {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "requestHistoryMsgs,返回:" + aResult + ", Exception:" + e);
                    }
                    // A null result returns without any dot event or finishHander call.
                    if (aResult == null) {
                        return;
                    }
                    // Success needs both message "success" and code 1; any other response only
                    // logs an error, and finishHander is not called.
                    if (StringUtils.equals("success", ECKSafe.stringForMapKey(aResult, "message")) && ECKSafe.intForMapKey(aResult, "code") == 1) {
                        List<Map<String, Object>> dataList = (List<Map<String, Object>>) aResult.get("data");
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "requestHistoryMsgs-dataList.size():" + dataList.size());
                        }

                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "requestHistoryMsgs-dataList:" + Arrays.asList(dataList).toString());
                        }
                        // An empty list returns early, leaving the stored history time unchanged
                        // and finishHander uncalled.
                        if (dataList.size() <= 0) {
                            return;
                        }

                        // Running maximum of lastMsgTime across entries; starting at -1 means the
                        // first non-negative time always replaces it.
                        long lastMaxMsgTime = -1;
                        ECKServerMessageDispatcher dispatcher = ECKServerMessageDispatcher.getInstance();
                        List<Map<String, Object>> responseList = new ArrayList<Map<String, Object>>();
                        for (Map<String, Object> msg : dataList) {
                            long lastMsgTime = -1;
                            // 普通群聊数据，需要补充联盟管理群的数据（从groupInfo中解析）
                            String channelId = ECKSafe.stringForMapKey(msg, "channelId");
                            ChannelType channelType = ChannelType.fromInt(ECKSafe.intForMapKey(msg, "channelType"));
                            // Entries without a channelId are skipped and do not appear in the
                            // summary.
                            if (TextUtils.isEmpty(channelId)) {
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, "普通群聊信息里面没有 channelId 字段？");
                                }
                                continue;
                            }

                            if (ChannelType.SINGLE == channelType) {
                                // Single-chat ids join two user ids with an underscore, and the
                                // part that is not the current user is kept: with user "42", both
                                // "42_77" and "77_42" become "77". Ids that do not split into
                                // exactly two parts stay as they are.
                                String[] channelIds = channelId.split("_");
                                if (channelIds.length == 2) {
                                    String senderId = channelIds[0];
                                    String uid = UserManager.getInstance().getCurrentUserId();
                                    if (!StringUtils.isEmpty(senderId) && !StringUtils.isEmpty(uid) && senderId.equals(uid)) {
                                        channelId = channelIds[1];
                                    } else {
                                        channelId = channelIds[0];
                                    }
                                }
                            }

                            // Group entries, and alliance management groups when that switch is
                            // on, update from groupInfo; with the switch off, alliance management
                            // groups fall through to the last branch.
                            if (ChannelType.GROUP == channelType ||
                                    (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {
                                // 更新本地的会话信息
                                Map<String, Object> groupInfo = ECKSafe.mapForMapKey(msg, "groupInfo");
                                if (!groupInfo.isEmpty()) {
                                    GroupPushHandler.updateLocalChannelInfoByServerData(groupInfo);
                                }
                            } else if (ChannelType.SINGLE == channelType) {
                                // The split can leave an empty id, e.g. "_77" keeps the empty
                                // first part, and such entries are skipped.
                                if (TextUtils.isEmpty(channelId)) {
                                    continue;
                                }
                                // 单聊，更新本地的会话信息
                                ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(channelId, channelType);
                            } else {
                                // 其他频道，更新本地的会话信息
                                ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(channelId, channelType);
                            }

                            // 更新本地的会话信息
                            ArrayList<Map<String, Object>> msgList = (ArrayList<Map<String, Object>>) msg.get("msgs");
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "requestHistoryMsgs,channelType:" + channelType);
                            }
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "requestHistoryMsgs,channelId:" + channelId);
                            }
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "requestHistoryMsgs,msgList.size():" + msgList.size());
                            }

                            // 记录给到服务器的返回信息
                            Map<String, Object> itemData = new LinkedHashMap<String, Object>();
                            // One summary entry per processed channel, serialized later into the
                            // summary dot.
                            itemData.put("channelType", channelType);
                            itemData.put("channelId", channelId);
                            itemData.put("msgCount", msgList.size());
                            responseList.add(itemData);

                            ECKChannelInfoWrapper channelInfoW = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(channelId, channelType);
                            long hasReadTimePoint = ECKSafe.longForMapKey(msg, "hasReadTimePoint");
                            if (channelInfoW != null && channelInfoW.channelInfo != null) {
                                if (SwitchManager.get().isSDKVersion190Enable()) {
                                    ChannelInfo channelInfo = channelInfoW.channelInfo;
                                    // The read time only moves forward: local 1000 and server 1500
                                    // gives 1500, while server 800 keeps 1000.
                                    if (channelInfo.getLastReadMessageTime() < hasReadTimePoint) {
                                        channelInfo.setLastReadMessageTime(hasReadTimePoint);
                                    }
                                }
                            }
                            // Messages reach the dispatcher before the wrapper reloads its
                            // history.
                            dispatcher.onReceiveServerDatas(msgList);
                            long currentTimeMillis = System.currentTimeMillis();
                            if (channelInfoW != null) {
                                channelInfoW.loadHistoryMessage(currentTimeMillis, 1);
                            }
                            lastMsgTime = ECKSafe.longForMapKey(msg, "lastMsgTime");
                            // The time is stored each time this batch reaches a new maximum:
                            // entries with 500, 300 and 700 store 500, then 700, and skip 300.
                            if (lastMaxMsgTime < lastMsgTime) {
                                lastMaxMsgTime = lastMsgTime;
                                updateLastUpdateTime(lastMsgTime);
                            }
                            // When the switch is on, the channel id is emitted on the conversation
                            // manager's chat subject.
                            if (SwitchManager.get().isSDKVersion230Enable() && !TextUtils.isEmpty(channelId)) {
                                ChatApiManager.getInstance().getConversationManager().getChatSubject().onNext(channelId);
                            }
                            // 通知最新消息
                            ChatApiManager.getInstance().getGameManager().notifyLastMessage(channelInfoW, msgList);

                            // Runs per channel; translateHistoryMsgs itself decides whether
                            // anything is translated.
                            translateHistoryMsgs(channelType, channelId);
                        }

                        // 数据同步完成，回调游戏内通知
                        ChatApiManager.getInstance().getGameManager().notifyChatTip(true);

                        // 记录各频道返回的消息数量
                        {
                            // The summary holds the URL, elapsed milliseconds, any request error
                            // message and the per-channel counts.
                            Map<String, Object> param = new LinkedHashMap<String, Object>();
                            param.put("strUrl", strUrl);
                            param.put("costTime", System.currentTimeMillis() - beginHistoryTime);
                            // A result can arrive together with an exception, and its message is
                            // still recorded.
                            if (e != null) {
                                param.put("errorMsg", e.getMessage());
                            }
                            param.put("responseData", Arrays.asList(responseList).toString());
                            JSONObject obj = new JSONObject(param);
                            ChatApiManager.getInstance().getChatDotManager().dot("TAG_HISTORY_RESPONSE_TYPE_SIZE", obj);
                        }
                        // 记录拉取到的消息的最大时间
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "requestHistoryMsgs-lastMaxMsgTime:" + lastMaxMsgTime);
                        }

                        // Receives the request's exception, which may be null.
                        if (finishHander != null) {
                            finishHander.finish(e);
                        }
                    } else {
                        SDKLog.e(TAG, "返回历史信息失败!!!");
                    }
                } catch (Exception e1) {
                    // Any exception inside the loop, such as a failed cast, lands here and
                    // abandons the remaining entries, the summary dot and the finishHander call.
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "requestHistoryMsgs-dot-e1:" + e1);
                    }
                }

            }
        });

    }

    /**
     * Two gates must pass, the SDK switch and the user's "auto_translate" preference, and only
     * country and alliance channels are translated.
     */
    private void translateHistoryMsgs(ChannelType channelType, String channelId) {
        // 如果sdk没有开启翻译的开关，则不继续后续的操作
        if(!SwitchManager.get().isAutoTranslateEnable()) {
            return;
        }
        // 根据用户配置的开关决定要不要进行翻译的操作，可能用户会使用不翻译的功能
        boolean autoTranslate = SPUtil.getBoolean("auto_translate");
        if (!autoTranslate) {
            return;
        }

        // 历史消息回来之后，需要将联盟/国家频道的消息做翻译操作
        if (ChannelType.COUNTRY == channelType ||
                ChannelType.ALLIANCE == channelType) {
            // The conversation is queried and wrapped on an io thread, and its messages are
            // processed on the main thread; errors are dropped.
            ChatApiManager.getInstance().getConversationManager()
                    .querySingleConversation(channelId, channelType)
                    .map(new Function<IConversation, IConversationView>() {
                        @Override
                        public IConversationView apply(IConversation conversation) throws Exception {
                            return BaseConversationItem.wrap(conversation);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<IConversationView>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(IConversationView conversationView) {
                            List<IMessageView> records = conversationView.getMessages();
                            if (records == null || records.size() == 0) return;
                            // Only the newest historyCount messages are translated: 50 records
                            // with a count of 20 gives positions 30 to 49, while 12 records are
                            // translated in full.
                            int historyTranslateCount = ChatApiManager.getInstance().getConfigManager().getConfig().getHistoryCount();
                            int translateToPos = records.size() - 1;
                            int translateFromPos = 0;
                            List messages = new ArrayList<>();
                            if (records.size() <= historyTranslateCount) { // 如果消息数不超过阈值，则全部做翻译的操作
                                translateFromPos = 0;
                            } else { // 否则只翻译最后阈值数量的消息
                                translateFromPos = records.size() - historyTranslateCount;
                            }
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "translateHistoryMsgs-historyTranslateCount: " + historyTranslateCount);
                            }
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "translateHistoryMsgs-translateFromPos: " + translateFromPos);
                            }
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "translateHistoryMsgs-translateToPos: " + translateToPos);
                            }
                            for (int i = translateFromPos; i <= translateToPos; i++) {
                                messages.add(records.get(i).getMessage());
                            }

                            // The raw messages behind the selected views are passed on in their
                            // original order.
                            TranslateHelper.autoMultiTranslate(channelType, channelId, messages);

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * The signature comes from EncryptHelper over the time, app id and user id, so the server can
     * check all three.
     */
    private String getRequestHistoryMsgsUrl(long currentTimeMS) {
        String strHost = "https://history-service.example/history/get?";

        String appId = ChatCommonManager.getInstance().getAppId();
        String uid = UserManager.getInstance().getCurrentUserId();
        long timeMs = currentTimeMS;
        String strTime = Long.toString(timeMs);
        String sign = EncryptHelper.stringTimeMD5(strTime, appId, uid);
        long lastTime = 0;
        // 首次同步时 last_time 传 0，之后使用上次记录的同步时间
        if (SwitchManager.get().isSDKVersion220Enable() && !ChatApiManager.getInstance().getPersistence().getIsSyncHistoryMessages()) {
            ChatApiManager.getInstance().getPersistence().putIsSyncHistoryMessages(true);
        } else {
            lastTime = ChatApiManager.getInstance().getPersistence().getLastHistoryTime();
        }
        // Parameters: a is the app id, u the user id, t the timestamp, s the signature and
        // last_time the sync point.
        String url = strHost + "a=" + appId + "&u=" + uid + "&t=" + timeMs + "&s=" + sign + "&last_time=" + lastTime;
        return url;
    }

    /**
     * 更新手机本地的消息拉取时间 这个时间需要更新为消息中最大的时间
     */
    private void updateLastUpdateTime(long lastMsgTime) {
        // The stored value becomes last_time in the next request's URL.
        ChatApiManager.getInstance().getPersistence().putLastHistoryTime(lastMsgTime);
    }
}
