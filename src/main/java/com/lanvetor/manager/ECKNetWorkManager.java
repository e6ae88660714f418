/*
 * A single shared instance gathers parameters from client info, sends them through ECKHttpManager,
 * and stores the results in other managers. requestSwitchAndConfig runs the switch request first
 * and starts the global-config request only inside its completion handler, whatever its outcome.
 * Only the config request's exception reaches the caller. requestContactMembers posts channel
 * parameters to a signed URL and turns the returned user records into friend items. Each request
 * records an event with ChatDotManager before sending and another after any non-null result, and
 * each handler runs on the HTTP client's thread.
 */
package com.lanvetor.manager;

import com.lanvetor.common.ECKClientInfo;
import com.lanvetor.common.ECKExceptionHander;
import com.lanvetor.globalconfig.ECKGlobalConfig;
import com.lanvetor.http.ECKHttpFinishHander;
import com.lanvetor.http.ECKHttpManager;
import com.lanvetor.util.MD5;
import com.lanvetor.util.TimeManager;
import com.cyvalia.data.model.impl.friend.BaseFriend;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.service.model.SignInfo;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.user.UserManager;
import com.cyvalia.utils.UserUtils;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.dot.ChatDotManager;
import com.dalrolio.ecg.chatui.manager.ECKContactManager;
import com.dalrolio.ecg.chatui.manager.ECKSwitchManager;
import com.dalrolio.ecg.chatui.manager.UserInfoManger;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据请求管理器
 */
public class ECKNetWorkManager
{
    private final String TAG = ECKNetWorkManager.class.getSimpleName();
    private final static ECKNetWorkManager ourInstance = new ECKNetWorkManager();

    //获取实例
    public static ECKNetWorkManager getInstance()
    {
        return ourInstance;
    }

    private ECKNetWorkManager()
    {
    }


    //region 请求开关信息
    /**
     * 请求服务器开关数据
     *
     * @param finishHander 完成回调
     */
    private void requestSwitchData(final ECKExceptionHander finishHander)
    {
        final Map<String, Object> appInfo = ECKClientInfo.getAppInfo();
        Map<String, Object> deviceInfo = ECKClientInfo.getDeviceInfo();
        Map<String, Object> userInfo = ECKClientInfo.getUserInfo();
        // Final because the callback later copies these request parameters into the map stored by
        // UserInfoManger.
        final Map<String, Object> dicParam = new HashMap<>();
        dicParam.put("appInfo", appInfo);
        dicParam.put("deviceInfo", deviceInfo);
        dicParam.put("userInfo", userInfo);
        dicParam.put("sdkData", ECKClientInfo.getSdkData());

        String strUrl = "https://switch-server.example/api/v2";
        SDKLog.d(TAG, "请求开关信息参数:" + dicParam.toString());
        // new JSONObject(Map) converts the nested info maps too, so the event records the whole
        // payload sent.
        ChatDotManager.get().dot("TAG_SWITCH", new JSONObject(dicParam));
        ECKHttpManager.getInstance().postMap(strUrl, dicParam, new ECKHttpFinishHander()
        {
            @Override
            public void requestFinish(Map<String, Object> resultMap, Exception exception)
            {
                SDKLog.d(TAG, "请求开关信息返回:" + resultMap + ",Exception:" + exception);
                if (resultMap != null)
                {
                    // The unchecked cast expects "data" to be a JSON object turned into a map; any
                    // other type throws ClassCastException inside this handler.
                    Map<String, Object> switchMap = (Map<String, Object>) resultMap.get("data");
                    ECKSwitchManager.get().initSwitchInfo(switchMap);

                    // Insertion order keeps the request parameters first, then the switch values.
                    // A key present in both ends up with the switch value, so a "userInfo" key in
                    // switchMap replaces the one that was sent.
                    Map map = new LinkedHashMap();
                    map.putAll(dicParam);
                    if (switchMap != null)
                    {
                        map.putAll(switchMap);
                    }
                    UserInfoManger.get().setDicParam(map);
                }
                if (finishHander != null)
                {
                    // Called whether or not the request worked; a completed response with code
                    // other than 1 gives a null exception as well as a null result.
                    finishHander.finish(exception);
                }
                if (resultMap != null)
                {
                    ChatDotManager.get().dot("TAG_SWITCH_RESPONSE", new JSONObject(resultMap));
                }
            }
        });
    }
    //endregion

    //region 合成请求联盟成员数据
    /**
     * 请求联盟成员数据
     *
     * @param channelType  频道类型
     * @param finishHander 完成回调
     */
    public void requestContactMembers(final int channelType, final ECKExceptionHander finishHander)
    {
        Map<String, Object> mapUserInfo = ECKClientInfo.getUserInfo();
        final Map<String, Object> dicParam = new HashMap<>();
        dicParam.put("channelType", channelType);
        // Plain string concatenation, so serverId 12 and allianceId 345 give "12_345", and a
        // missing key shows up as the text "null".
        dicParam.put("channelId", mapUserInfo.get("serverId") + "_" + mapUserInfo.get("allianceId"));
        dicParam.put("senderUserId", mapUserInfo.get("userId"));
        SDKLog.d(TAG, "请求联盟成员信息参数:" + dicParam.toString());
        ChatDotManager.get().dot("TAG_ALLIANCE_CONTACT", new JSONObject(dicParam));

        String appId = ChatSDKManager.get().getGameContext().getAppId();
        SignInfo signInfo = new SignInfo(appId);
        // The app id, the SignInfo time and the signature go as query values a, t and s, joined
        // without URL encoding.
        String strUrl = "https://members-cdn.example/chat_v2/members_info" + "?a=" + appId + "&t=" + signInfo.getTime() + "&s=" + signInfo.getSign();
        SDKLog.d(TAG, "请求联盟成员信息strUrl:" + strUrl);

        ECKHttpManager.getInstance().postMap(strUrl, dicParam, new ECKHttpFinishHander()
        {
            @Override
            public void requestFinish(Map<String, Object> resultMap, Exception exception)
            {
                SDKLog.d(TAG, "请求联盟成员信息返回:" + resultMap + ",Exception:" + exception);
                if (resultMap != null)
                {
                    List list = (List) resultMap.get("data");
                    // A missing or empty list skips setiFriendList, so the contact list kept
                    // earlier stays unchanged.
                    if (list != null && list.size() > 0)
                    {
                        List<UserInfo> userInfos = UserInfo.parseUserInfo(list);
                        List<IFriendView> friendViews =  getFriendList(userInfos);
                        ECKContactManager.get().setiFriendList(friendViews);
                        SDKLog.d(TAG, "请求联盟成员信息列表：" + friendViews.size());
                    }
                }
                if (finishHander != null)
                {
                    // Runs after the contact list is replaced, so the caller's handler can read
                    // the new list.
                    finishHander.finish(exception);
                }
                if (resultMap != null)
                {
                    ChatDotManager.get().dot("TAG_ALLIANCE_CONTACT_RESPONSE", new JSONObject(resultMap));
                }
            }
        });
    }

    /**
     * Never returns null: null or empty input gives an empty list. Records that fail
     * UserUtils.check, and the current user, are dropped; each remaining record is wrapped as a
     * DEFAULT friend item. For example, three valid records where one is the current user give two
     * items.
     */
    private List<IFriendView> getFriendList(List<UserInfo> userInfos) {
        // Used only to presize the list to the largest possible result.
        int size = userInfos == null ? 0 : userInfos.size();
        List<IFriendView> friendList = new ArrayList<>(size);
        if (userInfos == null || userInfos.isEmpty()) {
            return friendList;
        }
        for (UserInfo user : userInfos) {
            SDKLog.d(TAG, "getFriendList-userInfo:" + user.toString());
            if (UserUtils.check(user) && !UserManager.getInstance().isCurrentUser(user.getUserId())) {
                friendList.add(BaseFriendItem.wrap(BaseFriend.wrap(user), IFriendView.Type.DEFAULT));
            }
        }
        return friendList;
    }
    //endregion

    //region 请求全局配置
    /**
     * 请求全局配置
     *
     * @param finishHander 完成回调
     */
    private void requestGlobalConfigData(final ECKExceptionHander finishHander)
    {
        String appId = ChatSDKManager.get().getGameContext().getAppId();
        String selfUserId = UserManager.getInstance().getCurrentUserId();
        long time = TimeManager.getInstance().getCurrentTimeMS();
        // MD5 of the fields joined with their labels: appId "a1", time 1000 and userId "u9" hash
        // "appIda1time1000userIdu9". The same time and userId are then sent in the query, so both
        // ends use the same inputs.
        String signature = MD5.stringMD5("appId" + appId + "time" + time + "userId" + selfUserId);
        // Values are concatenated without URL encoding, so a value containing "&" or a space
        // changes the query.
        String strUrl = "https://switch-server.example/api/v2global_config" + "?appId=" + appId + "&userId=" + selfUserId + "&sign=" + signature + "&time=" + time;


        Map<String, Object> dicParam = new HashMap<>();
        // Only the request URL is recorded, since this GET has no body parameters.
        dicParam.put("requestGlobalConfigUrl", strUrl);
        ChatDotManager.get().dot("TAG_GLOBAL_CONFIG", new JSONObject(dicParam));

        ECKHttpManager.getInstance().getUrl(strUrl, new ECKHttpFinishHander()
        {
            @Override
            public void requestFinish(Map<String, Object> resultMap, Exception exception)
            {
                SDKLog.d(TAG, "请求全局配置返回:" + resultMap + ", Exception:" + exception);
                // Exceptions here are logged and dropped so they never reach ECKHttpManager's
                // catch. If initConfigData throws, though, finish is skipped and the caller's
                // chain never completes.
                try
                {
                    if (resultMap != null)
                    {
                        ECKGlobalConfig.getInstance().initConfigData(resultMap);
                    }
                    if (finishHander != null)
                    {
                        finishHander.finish(exception);
                    }
                    if (resultMap != null)
                    {
                        ChatDotManager.get().dot("TAG_GLOBAL_CONFIG_RESPONSE", new JSONObject(resultMap));
                    }
                }
                catch (Exception e)
                {
                    SDKLog.d(TAG, "initConfigData,Exception:" + e);
                }
            }
        });
    }
    //endregion

    //region 请求开关和全局配置
    public void requestSwitchAndConfig(final ECKExceptionHander finishHander)
    {
        // The switch request's exception is dropped; the config request always follows, and only
        // its exception reaches finishHander. With a null finishHander both requests still run.
        requestSwitchData(new ECKExceptionHander()
        {
            @Override
            public void finish(Exception exception)
            {
                requestGlobalConfigData(new ECKExceptionHander()
                {
                    @Override
                    public void finish(Exception exception)
                    {
                        if (finishHander != null)
                        {
                            finishHander.finish(exception);
                        }
                    }
                });
            }
        });
    }
    //endregion
}
