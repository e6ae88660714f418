/*
 * Owns the single chat socket client and routes traffic between callers and the server.
 * connectChatServer builds a client from the configured URL only when app id, user id and URL are
 * all present, and makes itself that client's delegate. Outgoing commands are wrapped as JSON with
 * a fresh numeric requestId, and any callback is stored under that id. An incoming map whose
 * requestId matches a stored callback goes to that callback; every other message goes to all
 * registered observers. On open it starts the login sequence; on error or close it drops the old
 * client and reconnects one second later.
 */
package com.lanvetor.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.lanvetor.util.ECKMapJsonUtil;
import com.dalrolio.ecg.chatui.common.ECKSafe;
import com.lanvetor.util.TimeManager;
import com.lanvetor.websocket.ECKWebSocketManagerObserver;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.dot.ChatDotManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 【简述】  WebSocket管理类
 */
public class ECKWebSocketManager implements ECKWebSocketClientDelegate
{

    private static final String TAG = "ECKWebSocketManager";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ECKWebSocketManager sInstance;
    /**
     * Replaced on every connect and set to null before a reconnect; sending requires it to be
     * non-null with its connected flag set.
     */
    private ECKWebSocketClient mWebSocket;

    // 注册观察者
    private final CopyOnWriteArrayList<ECKWebSocketManagerObserver> mObservers = new CopyOnWriteArrayList<ECKWebSocketManagerObserver>();

    // 保存每条命令的回调对象
    private final HashMap<String, ECKWebSocketManagerObserver> mSendDataCallBack = new HashMap<String, ECKWebSocketManagerObserver>();

    /**
     * Starts at 0, and getAndIncrement yields 0, 1, 2 and so on, shared by sendData and every send
     * overload.
     */
    private AtomicLong mRequestId = new AtomicLong();

    private ECKWebSocketManager()
    {
    }

    public static ECKWebSocketManager getInstance()
    {
        if (sInstance == null)
        {
            synchronized (ECKWebSocketManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new ECKWebSocketManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 注册一个观察者
     * 
     * @param o
     *            观察者对象
     */
    public void addObserver(ECKWebSocketManagerObserver o)
    {
        // Null is ignored and duplicates are skipped, so an observer registered several times is
        // still notified once per message.
        if (o == null)
        {
            return;
        }
        if (!mObservers.contains(o))
        {
            mObservers.add(o);
        }
    }

    /**
     * 移出一个观察者
     * 
     * @param o
     *            观察者对象
     */
    public void removeObserver(ECKWebSocketManagerObserver o)
    {
        mObservers.remove(o);
    }

    /**
     * 通知所有观察者
     * 
     * @param data
     *            消息数据
     */
    public void notifyObserversReceiveServerData(Map<String, Object> data)
    {
        // The copy-on-write list iterates over a snapshot, so an observer that removes itself
        // during its callback does not disturb the loop.
        for (ECKWebSocketManagerObserver observer : mObservers)
        {
            observer.onReceiveServerData(data);
        }
    }

    /** 链接聊天服务器 */
    public void connectChatServer()
    {
        String appId = ChatCommonManager.getInstance().getAppId();
        String userId = UserManager.getInstance().getCurrentUserId();
        String url = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getWebSocketUrl();
        // Returns without connecting if any of the three is empty; nothing is scheduled in that
        // case, so connecting then needs another call to this method.
        if (TextUtils.isEmpty(appId) ||
            TextUtils.isEmpty(userId) ||
            TextUtils.isEmpty(url))
        {
            return;
        }
        try
        {
            mWebSocket = new ECKWebSocketClient(url);
            // The delegate must be set before connect so that onOpen can reach this manager and
            // start the login.
            mWebSocket._delegate = this;
            mWebSocket.connect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** 重新链接聊天服务器 */
    private void reconnectChatServer()
    {
        // Detaching the delegate first means later events from the old client, such as an onClose
        // after an onError, no longer reach this manager and cannot schedule a second reconnect.
        if (mWebSocket != null)
        {
            if (mWebSocket._delegate != null)
            {
                mWebSocket._delegate = null;
            }
            mWebSocket = null;
        }

        // The new connection is attempted one second later on the main looper; connectChatServer
        // may still return early if an id or the URL is missing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                SDKLog.d(TAG, "之前的Socket已关闭，等待1秒后，重新建立连接...");
                connectChatServer();
            }
        }, 1000);
    }

    /** -------------------ECKWebSocketClientDelegate----------------------------------------- */

    @Override
    public void onWebSocketDidOpen()
    {
        // The client has already set its connected flag at this point, so the login command is
        // able to send.
        ECKInitCommandManager.userLogin();
    }

    @Override
    public void onWebSocketReceiveMessage(Map<String, Object> map)
    {
        // Responses echo the requestId of their command; a message whose requestId matches no
        // stored callback goes to the observers instead.
        String requestId = ECKSafe.stringForMapKey(map, "requestId");
        ECKWebSocketManagerObserver observer;
        // The lock is held only around get and remove, so the callback itself runs without it and
        // may send new commands.
        synchronized (mSendDataCallBack)
        {
            observer = mSendDataCallBack.get(requestId);
        }
        if (observer != null)
        {
            observer.onReceiveServerData(map);
            // 回调完后删除此对象以释放内存
            synchronized (mSendDataCallBack)
            {
                // Removed after the callback returns, so a stored callback serves a single
                // response.
                mSendDataCallBack.remove(requestId);
            }
        }
        else
        {
            // 下发消息，通知观察者
            notifyObserversReceiveServerData(map);
        }
    }

    @Override
    public void onWebSocketDidError(Exception ex)
    {
        SDKLog.d(TAG, "onWebSocketDidError:" + ex);
        reconnectChatServer();
    }

    @Override
    public void onWebSocketDidClose(int code, String reason, boolean remote)
    {
        SDKLog.d(TAG,
             "onWebSocketDidClose!" +
                "code:" + code + ", reason:" + reason + ", isServerClose:" +
                remote);
        reconnectChatServer();
    }

    /**
     * 发送websocket数据
     * 
     * @param cmd
     *            命令
     * @param sendTime
     *            发送时间
     * @param params
     *            参数
     * @param callBack
     *            回调函数
     */
    public void sendData(String cmd,
                         String sendTime,
                         Map<String, Object> params,
                         ECKWebSocketManagerObserver callBack)
    {
        // With no connected client, the command is dropped silently: the callback is neither
        // stored nor called.
        if (mWebSocket == null || mWebSocket.isConnect != true)
        {
            return;
        }
        try
        {
            // The id is taken and the callback stored before sending, so a fast response cannot
            // arrive before its callback is registered.
            String requestId = getRequestId();
            if (callBack != null)
            {
                synchronized (mSendDataCallBack)
                {
                    mSendDataCallBack.put(requestId, callBack);
                }
            }
            // The payload is an object with requestId, cmd, sendTime and params; for example, the
            // third command sent through this manager carries requestId "2".
            JSONObject jsonParam = ECKMapJsonUtil.jsonObjectForMap(params);
            JSONObject dataObject = new JSONObject();
            dataObject.put("requestId", requestId);
            dataObject.put("cmd", cmd);
            dataObject.put("sendTime", sendTime);
            dataObject.put("params", jsonParam);
            String sendData = dataObject.toString();
            SDKLog.d(TAG, "Socket发送命令:" + cmd + ", 参数:" + sendData);
            mWebSocket.send(sendData);
            // Unlike the send overloads, this path records the whole request as a dot event after
            // sending.
            ChatDotManager.get().dot("TAG_SEND_TXT_MESSAGE", dataObject);
        }
        catch (Exception e)
        {
            SDKLog.d(TAG, "sendData-exception:" + e.getMessage());
        }
    }

    /**
     * Convenience form without params; an empty params object is sent.
     */
    public String send(String cmd, ECKWebSocketManagerObserver listener)
    {
        return send(cmd, null, listener);
    }


    public String send(String cmd, JSONObject params, ECKWebSocketManagerObserver listener)
    {
        // Stamps the command with TimeManager's current time in milliseconds, written as a decimal
        // string.
        long nowTime = TimeManager.getInstance().getCurrentTimeMS();
        String sendTime = nowTime + "";
        return send(cmd, sendTime, params, listener);
    }

    public String send(String cmd, String sendTime,JSONObject params, ECKWebSocketManagerObserver listener)
    {
        try
        {
            // Not being connected becomes an exception that the catch below only logs, so, as with
            // sendData, nothing is sent and the listener is not stored.
            if (mWebSocket == null || mWebSocket.isConnect != true)
            {
                throw new IllegalStateException("WebSocket not connected!");
            }

            String requestId = getRequestId();
            if (listener != null)
            {
                synchronized (mSendDataCallBack)
                {
                    mSendDataCallBack.put(requestId, listener);
                }
            }

            JSONObject dataObject = new JSONObject();
            dataObject.put("requestId", requestId);
            dataObject.put("cmd", cmd);
            dataObject.put("sendTime", sendTime);

            // A null params becomes an empty object, so the sent JSON from this method always
            // contains a params field.
            if (params == null)
            {
                dataObject.put("params", new JSONObject());
            }
            else
            {
                dataObject.put("params", params);
            }
            String sendData = dataObject.toString();
            SDKLog.d(TAG, "Socket发送命令:" + cmd + ", 参数:" + sendData);
            mWebSocket.send(sendData);
        }
        catch (Exception e)
        {
            SDKLog.e(TAG, "send err:", e);
        }
        // Returns null in every case; the request id appears only in the sent JSON and in the
        // response.
        return null;
    }

    private String getRequestId()
    {
        // Converted to a string because incoming responses are matched by looking up their
        // requestId string in the callback map.
        return mRequestId.getAndIncrement() + "";
    }
}
