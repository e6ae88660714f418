/*
 * Implements the chat SDK facade that the host game calls to start, feed, query and stop the chat
 * system. initSDK sets the current user first and then starts config loading, which leads on to
 * login, opens the database, initializes the UI singletons and reports the last country and
 * alliance messages to the game manager. lastMessageCache is shared by queryLastMessage(int),
 * which fills it lazily, updateLastMessage, which overwrites it, and destroySDK, which clears it.
 * History queries combine in-memory channel messages with database rows, drop duplicates, sort and
 * trim them, and return GameMessage JSON.
 */
package com.cyvalia.manager.api.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.lanvetor.channel.ECKSynHistoryMsgManager;
import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.cyvalia.manager.api.ChatSDKApi;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.impl.LoginHandler;
import com.dalrolio.ecg.chat.core.helper.ChannelUtil;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.game.model.GameMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dynamic.DynamicUIManager;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.iInterface.HttpExceptionHandler;
import com.dalrolio.ecg.chatui.iInterface.MessageSendHandler;
import com.dalrolio.ecg.chatui.image.ImageLoader;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSDKApiImpl implements ChatSDKApi
{
    private final static String TAG = "ChatSDKApiImpl";
    /**
     * Keys are ChatTab values (COUNTRY, ALLIANCE, CUSTOM), not ChannelType values.
     * ConcurrentHashMap rejects null values, which is why every put below is guarded by a null
     * check.
     */
    private Map<Integer, MessageInfo> lastMessageCache;

    /**
     * RxJavaPlugins.setErrorHandler is process-wide, so creating this object replaces any RxJava
     * error handler set before it. Errors that reach the handler are only logged, and only when
     * debug logging is on.
     */
    public ChatSDKApiImpl()
    {
        lastMessageCache = new ConcurrentHashMap<>();
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>()
        {
            @Override
            public void accept(Throwable throwable) throws Exception
            {
                if (SDKLog.isDebugLoggable())
                {
                    SDKLog.e(TAG, "RxJavaPlugins err:", throwable);
                }

            }
        });
    }

    @Override
    public void initSDK(@NonNull UserInfo user)
    {
        try
        {
            if (SDKLog.isDebugLoggable())
            {
                SDKLog.d(TAG, "initSDK user:" + user.toString());
            }
            // The user must be stored before the following steps, because tryLogin and the
            // alliance member request read the current user from UserManager.
            UserManager.getInstance().setCurrentUser(user);
            initConfig();
            initDatabase();
            initChatUI();
            loadChannelLastMessageFromDb();
            // This tracking event is the last step, so a JSONException from building the user's
            // JSON only skips the event; the initialization before it has already run.
            ChatApiManager.getInstance().getChatDotManager().dot("eckuserinit", new JSONObject(JSONHelper.toJson(user)));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * For the COUNTRY channel and then the ALLIANCE channel, resolves the wrapper from
     * ChannelUtil's channel id and passes the element at index size - 1 of getMsgItems to the game
     * manager. Any exception is caught and logged, so initSDK carries on even if channel loading
     * fails.
     */
    private void loadChannelLastMessageFromDb()
    {
        try
        {
            ECKChannelInfoWrapper countryChannelInfo = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(ChannelUtil.getInstance().getChannelId(ChannelType.COUNTRY), ChannelType.fromInt(ChannelType.COUNTRY.value()));

            if (countryChannelInfo != null && countryChannelInfo.channelInfo != null)
            {
                List<MessageInfo> countryMsgItems = countryChannelInfo.channelInfo.getMsgItems();
                // An empty item list sends no notification, but its size is still logged.
                if (countryMsgItems.size() > 0)
                {
                    ChatApiManager.getInstance().getGameManager().notifyGameLastMessage(countryChannelInfo, countryMsgItems.get(countryMsgItems.size() - 1));
                }
                if (SDKLog.isDebugLoggable())
                {
                    SDKLog.d(TAG, "initSDK-countryMsgItems:" + countryMsgItems.size());
                }
            }

            ECKChannelInfoWrapper allianceChannelInfo = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(ChannelUtil.getInstance().getChannelId(ChannelType.ALLIANCE), ChannelType.fromInt(ChannelType.ALLIANCE.value()));
            if (allianceChannelInfo != null && allianceChannelInfo.channelInfo != null)
            {
                List<MessageInfo> allianceMsgItems = allianceChannelInfo.channelInfo.getMsgItems();
                if (allianceMsgItems.size() > 0)
                {
                    ChatApiManager.getInstance().getGameManager().notifyGameLastMessage(allianceChannelInfo, allianceMsgItems.get(allianceMsgItems.size() - 1));
                }
                if (SDKLog.isDebugLoggable())
                {
                    SDKLog.d(TAG, "initSDK-alliancemMsgItems:" + allianceMsgItems.size());
                }
            }
        } catch (Exception e)
        {
            SDKLog.e(TAG, "loadChannelLastMessageFromDb-e:" + e.getMessage());
        }
    }

    @Override
    public void updateUser(@NonNull UserInfo user)
    {
        if (SDKLog.isDebugLoggable())
        {
            SDKLog.d(TAG, "updateUser user:" + user.toString());
        }
        // The old alliance id and the refresh decision must be read before setCurrentUser, because
        // both compare against the user that is about to be replaced.
        String oldAllianceId = UserManager.getInstance().getCurrentUser().getAllianceId();
        boolean needRefresh = isNeedRefreshChannelFragment(user);
        UserManager.getInstance().setCurrentUser(user);
        UserManager.getInstance().updateOrInsertUserInfo(user);
        if (needRefresh)
        {
            // The main chat fragment may not exist yet, so the refresh happens only when one is
            // present.
            if (FragmentUtil.get().getChatMainFragment() != null)
                FragmentUtil.get().getChatMainFragment().refreshAllChatChannel();
        }
        DynamicUIManager.getInstance().update();

        ChatApiManager.getInstance().getUserOpApi().updateUser(user);

        // Runs only when the new alliance id is non-null and differs from the old one. For
        // example, old "a1" and new "a2" reloads history and refreshes the alliance view, while
        // old "a1" and new null does neither.
        if (user.getAllianceId() != null && !user.getAllianceId().equals(oldAllianceId))
        {
            // Only the request is started here; the empty handler means its result or failure is
            // ignored.
            ECKSynHistoryMsgManager.getInstance().requestHistoryMsgs(new HttpExceptionHandler()
            {
                @Override
                public void finish(Exception e)
                {
                }
            });
            if (FragmentUtil.get().getChatMainFragment() != null)
                FragmentUtil.get().getChatMainFragment().refreshAllianceAfterChanged();
        }
        try
        {
            ChatApiManager.getInstance().getChatDotManager().dot("eckuserupdate", new JSONObject(JSONHelper.toJson(user)));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A field counts as changed only when the new value is non-null and not equal to the current
     * one, so null in the incoming user means "unchanged". For example, current name "Bob" with
     * new name null gives false for that field, and new name "Ann" gives true. Extra info is
     * compared with UserExtraInfo.equals.
     */
    private boolean isNeedRefreshChannelFragment(UserInfo user)
    {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        String curAllianceName = userInfo.getAllianceName();
        String curUserName = userInfo.getUserName();
        String curPhotoUrl = userInfo.getPhotoUrl();
        UserExtraInfo curExtra = userInfo.getExtra();

        String allianceName = user.getAllianceName();
        String nickName = user.getUserName();
        String iconUrl = user.getPhotoUrl();
        UserExtraInfo extra = user.getExtra();

        boolean allianceNameResult = allianceName != null && !allianceName.equals(curAllianceName);
        boolean nickNameResult = nickName != null && !nickName.equals(curUserName);
        boolean iconUrlResult = iconUrl != null && !iconUrl.equals(curPhotoUrl);
        boolean extraResult = extra != null && !extra.equals(curExtra);

        return allianceNameResult || nickNameResult || iconUrlResult || extraResult;
    }

    @Override
    public void showChatActivity(Activity activity, int channelType, String channelId)
    {
        if (activity != null && !activity.isFinishing())
        {
            return;
        }
    }

    @Override
    public String queryLastMessage(int channelType, String channelId)
    {
        MessageInfo item = _queryLastMessage(channelType, channelId);
        if (item == null)
        {
            return null;
        }

        return GameMessage.wrapJSON(item);
    }

    @Override
    public String queryLastMessage(int tab)
    {
        // Get messages from the cache
        if (!lastMessageCache.containsKey(tab))
        {
            if (ChatTab.COUNTRY.value() == tab)
            {
                MessageInfo temp = _queryLastMessage(ChannelType.COUNTRY.value(), null);
                if (temp != null)
                {
                    lastMessageCache.put(tab, temp);
                }
            } else if (ChatTab.ALLIANCE.value() == tab)
            {
                MessageInfo temp = _queryLastMessage(ChannelType.ALLIANCE.value(), null);
                if (temp != null)
                {
                    lastMessageCache.put(tab, temp);
                }
            }
        }

        //Returns the cached information
        if (lastMessageCache.containsKey(tab))
        {
            MessageInfo messageInfo = lastMessageCache.get(tab);
            // The key can disappear between containsKey and get if destroySDK clears the map on
            // another thread, so get may still return null here.
            if (messageInfo == null)
            {
                return null;
            }
            String json = GameMessage.wrapJSON(messageInfo);
            if (SDKLog.isDebugLoggable())
            {
                SDKLog.d(TAG, "queryLastMessage result:" + json);
            }
            return json;
        }
        return null;
    }

    @Override
    public void sendMessage(int channelType, String channelId, String content, MessageShowType showType, String extra, int contentType, String object)
    {
        ChannelType type = ChannelType.fromInt(channelType);
        ECKChannelInfoWrapper channel;
        if (ECKChannelInfoWrapperManager.isSpecialChannel(type))
        {
            channel = ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(type);
        } else
        {
            channel = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(channelId, type);
        }

        if (channel == null || channel.channelInfo == null)
        {
            return;
        }

        MessageInfoExtra extra2 = JSONHelper.fromJsonRequireExpose(extra, MessageInfoExtra.class);
        JSONObject object2 = null;
        try
        {
            // An empty or invalid object string leaves object2 null; a parse error is logged in
            // debug mode and the message is still sent without the object.
            if (!TextUtils.isEmpty(object))
            {
                object2 = new JSONObject(object);
            }
        } catch (Exception e)
        {
            if (SDKLog.isDebugLoggable())
                SDKLog.e(TAG, "sendMessage err:", e);
        }
        // The send result is only logged in debug mode and is not passed back to the caller, which
        // gets no return value.
        channel.sendMessage(content, showType, extra2, contentType, object2, new MessageSendHandler()
        {
            @Override
            public void callback(Map<String, Object> result)
            {
                if (SDKLog.isDebugLoggable())
                {
                    SDKLog.d(TAG, "游戏调用发消息接口回调:" + result);
                }
            }
        });
    }

    @Override
    public String queryHistoryMessage(int channelType, String channelId, long endTime, int count, boolean isDesc)
    {
        if (SDKLog.isDebugLoggable())
        {
            SDKLog.d(TAG, "queryHistoryMessage channelType:" + channelType + ", channelId:"
                    + channelId + ", time:" + endTime + ", count:" + count + ", reverse:" + isDesc);
        }

        ChannelInfo channelInfo = ECKChannelInfoWrapper.getChannelInfo(channelType, channelId);
        if (channelInfo == null)
        {
            return null;
        }
        if (endTime <= 0)
        {
            endTime = System.currentTimeMillis();
        }
        if (count <= 0)
        {
            count = 100;
        }
        List<MessageInfo> dataList = queryHistoryMessageFromCache(channelInfo, endTime, count);

        if (dataList.size() < count)
        {
            // The cutoff for the database query is the server time of the first cached hit, or
            // endTime when the cache returned nothing.
            long time = dataList.isEmpty() ? endTime : dataList.get(0).getServerTime();
            dataList = mergeMessageList(dataList, queryHistoryMessageFromDB(channelInfo, time, count - dataList.size()));
        }

        Collections.sort(dataList, MessageInfo.DES_COMPARATOR);

        // Keeps the first count entries after sorting; this limits the result even if the merge
        // returns more than count.
        if (dataList.size() > count)
        {
            dataList = new ArrayList<>(dataList.subList(0, count));
        }

        // Switch to ascending order unless descending was requested
        if (!isDesc)
        {
            Collections.reverse(dataList);
        }

        List<GameMessage> list = new ArrayList<>(dataList.size());
        for (MessageInfo item : dataList)
        {
            list.add(GameMessage.wrap(item));
        }

        String json = JSONHelper.toJson(list);

        if (SDKLog.isDebugLoggable())
        {
            SDKLog.d(TAG, "json:" + json);
        }

        return json;
    }

    private List<MessageInfo> queryHistoryMessageFromCache(ChannelInfo channelInfo, long time, int count)
    {
        List<MessageInfo> result = new ArrayList<>(count);

        for (MessageInfo item : channelInfo.getMessageList())
        {
            if (item != null && item.getSendLocalTime() <= time)
            {
                result.add(item);
            }
        }

        if (result.size() > count)
        {
            result = result.subList(result.size() - count, result.size());
        }

        return result;
    }

    private List<MessageInfo> queryHistoryMessageFromDB(ChannelInfo channelInfo, long time, int count)
    {
        List<MessageInfo> result = new ArrayList<>(count);

        List<MessageInfo> dbList = ECKDBManager.getInstance().getMessageDB()
                .queryMessageListByTime(channelInfo, time, count);

        if (dbList != null && !dbList.isEmpty())
        {
            result.addAll(dbList);
        }

        if (result.size() > count)
        {
            result = result.subList(0, count);
        }

        return result;
    }

    private List<MessageInfo> mergeMessageList(List<MessageInfo> list1, List<MessageInfo> list2)
    {
        List<MessageInfo> result = new ArrayList<>(list1.size() + list2.size());

        result.addAll(list1);

        for (MessageInfo info : list2)
        {
            if (!isContainMessageList(list1, info))
            {
                result.add(info);
            }
        }

        return result;
    }

    private boolean isContainMessageList(List<MessageInfo> list, MessageInfo info)
    {
        // A null message or null list counts as not contained, so the merge adds that entry.
        if (info == null || list == null)
        {
            return false;
        }

        for (MessageInfo temp : list)
        {
            if (info.isSameMessage(temp))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void updateLastMessage(MessageInfo messageInfo)
    {
        if (messageInfo != null)
        {
            Integer key = null;
            ChannelType type = messageInfo.getChannelType();
            if (type == null)
            {
                return;
            }

            if (ChannelType.COUNTRY == type)
            {
                key = ChatTab.COUNTRY.value();
            } else if (ChannelType.ALLIANCE == type)
            {
                key = ChatTab.ALLIANCE.value();
            } else if (ChannelType.SINGLE == type
                    || ChannelType.GROUP == type
                    || ChannelType.ALLIANCE_MANAGEMENT_GROUP == type)
            {
                key = ChatTab.CUSTOM.value();
            }

            if (key == null)
            {
                return;
            }

            lastMessageCache.put(key, messageInfo);
        }
    }

    @Override
    public boolean isInChat(Activity activity)
    {
        // Returns true only when BaseFragment.sCount is positive and the chat frame layout exists
        // and is VISIBLE.
        boolean result = false;
        if (BaseFragment.sCount > 0)
        {
            FrameLayout mChatLayout = FragmentUtil.get().getChatFrameLayout();
            if (mChatLayout != null && mChatLayout.getVisibility() == View.VISIBLE)
            {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void updateAllianceInfo(String allianceInfo)
    {
        if (SDKLog.isDebugLoggable())
        {
            SDKLog.d(TAG, "updateAllianceInfo allianceInfo: " + allianceInfo);
        }
        // The alliance info string is passed to AllianceManager unchanged, without parsing or
        // checks here.
        AllianceManager.getInstance().updateAllianceInfo(allianceInfo);
    }

    @Override
    public void reportAvatar(String userId)
    {
        if (SDKLog.isDebugLoggable())
        {
            SDKLog.d(TAG, "reportAvatar userId: " + userId);
        }
        // Fire-and-forget: the source is resubscribed up to 3 times on error, and then false
        // replaces the error so nothing reaches the global error handler. The work runs on the io
        // scheduler and the result is discarded.
        ChatApiManager.getInstance().getChatOp().reportPhoto(userId)
                .retry(3)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>()
                {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception
                    {
                    }
                });
    }

    @Override
    public void destroySDK()
    {
        // Channel wrappers are torn down before the database is closed, and the ban time is reset
        // to 0. The login state is cleared so that the next user logs in on the socket.
        ECKChannelInfoWrapperManager.getInstance().destory();
        // Clearing the cache makes the next queryLastMessage(int) after a new initSDK reload from
        // the new user's channels.
        lastMessageCache.clear();
        DBManager.getInstance().closeDB();
        UserManager.getInstance().setBanToTime(0);
        ChatCommonManager.getInstance().getLoginManager().logout();
    }

    private MessageInfo _queryLastMessage(int channelType, String channelId)
    {
        ChannelType type = ChannelType.fromInt(channelType);
        ECKChannelInfoWrapper channel;
        if (ECKChannelInfoWrapperManager.isSpecialChannel(type))
        {
            channel = ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(type);
        } else
        {
            channel = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(channelId, type);
        }

        if (channel == null || channel.channelInfo == null)
        {
            return null;
        }
        List<MessageInfo> list = channel.channelInfo.getMessageList();
        if (list == null || list.isEmpty())
        {
            return null;
        }

        MessageInfo item = list.get(list.size() - 1);
        return item;
    }

    private void initConfig()
    {
        // If config init fails, the error is logged and tryLogin still runs.
        ChatApiManager.getInstance().getConfigManager().initConfig()
                .subscribe(new Consumer<Boolean>()
                {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception
                    {
                        if (SDKLog.isDebugLoggable())
                        {
                            SDKLog.d(TAG, "initConfig success");
                        }
                        tryLogin();
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        SDKLog.e(TAG, "initConfig err:", throwable);
                        tryLogin();
                    }
                });
    }

    private void tryLogin()
    {
        if (SDKLog.isDebugLoggable())
        {
            SDKLog.d(TAG, "onConfigResult after tryLogin:");
        }
        LoginHandler loginHandler = new LoginHandler();
        // The transport message handler is registered before any login attempt or login check
        // below.
        ChatCommonManager.getInstance().getTransport().registerMessageHandler(ChatTransportManager.getInstance().getHandler());
        // The listener is registered before the login state is read, so a login that succeeds in
        // between is not missed. If already logged in, the success handler is called directly.
        ChatCommonManager.getInstance().getLoginManager().registerListener(loginHandler);
        if (ChatCommonManager.getInstance().getLoginManager().isLogin())
        {
            ChatCommonManager.getInstance().getLoginManager().unregisterListener(loginHandler);
            loginHandler.onLoginSuccess();
        } else
        {
            ChatCommonManager.getInstance().tryLogin();
        }
        // Alliance members are requested for the current user's alliance only when the SDK 1.5.0
        // switch is off. This runs whether the login succeeded immediately or was only started.
        if (!SwitchManager.get().isSDKVersion150Enable())
        {
            AllianceManager.getInstance().requestAllianceMembers(UserManager.getInstance().getCurrentUser().getAllianceId(), UserManager.getInstance().getCurrentUser());
        }
    }

    private void initChatUI()
    {
        // All three UI singletons are initialized with the same shared application context from
        // ChatCommonManager.
        Context context = ChatCommonManager.getInstance().getContext();
        ChatUIManager.get().init(context);
        DynamicUIManager.getInstance().init(context);
        ImageLoader.getInstance().init(context);
    }

    private void initDatabase()
    {
        Context context = ChatCommonManager.getInstance().getContext();
        // initDB receives the context before the static initDatabase call runs with its fixed
        // flags.
        DBManager.getInstance().initDB(context);
        DBManager.initDatabase(false, true);
    }

    @Override
    public void showChatFragment(Activity activity, int tab, String rid) {
    }
}
