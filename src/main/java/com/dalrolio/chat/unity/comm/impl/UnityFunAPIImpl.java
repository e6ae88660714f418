/*
 * Turns each chat-to-Unity notification into a call on a UnityFunCall, using the name of the
 * interface method itself as the Unity function name. The constructor wraps the given UnityFunCall
 * in a UnityFunCallWrapper. Each method builds its one string argument, if it has one: raw text, a
 * decimal number, "true" or "false", or a small JSON object. It then passes that argument with
 * getMethodName() to callVoidFun or callStringFun. Exceptions are caught and logged here, and the
 * two string methods return "" when one is caught.
 */
package com.dalrolio.chat.unity.comm.impl;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunAPI;
import com.dalrolio.chat.unity.comm.UnityFunCall;

import org.json.JSONObject;

/**
 * UnityAPI接口实现类
 */
public class UnityFunAPIImpl implements UnityFunAPI {
    private UnityFunCall mFunCall;
    private static final String TAG = "UnityFunAPIImpl";

    public UnityFunAPIImpl(UnityFunCall funCall) {
        mFunCall = new UnityFunCallWrapper(funCall);//在方法实现下做一层包装，防止产生崩溃或异常信息
    }

    @Override
    public void showPlayer(String playerinfo) {
        try {
            // The Unity function reached is "showPlayer", taken from this method's own name, not
            // from the parameter.
            mFunCall.callVoidFun(getMethodName(), playerinfo);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void notifyLastMessage(String lastMsg) {
        try {
            mFunCall.callVoidFun(getMethodName(), lastMsg);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void specialMessageClick(String params) {
        try {
            mFunCall.callVoidFun(getMethodName(), params);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public String getDialogFromGame(String path) {
        try {
            // Returns whatever the wrapper returns, which is null if the main thread does not
            // answer within one second. Only an exception caught here gives "".
            return mFunCall.callStringFun(getMethodName(), path);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
        return "";
    }

    @Override
    public String getDialogFromGameXml(String path) {
        try {
            return mFunCall.callStringFun(getMethodName(), path);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
        return "";
    }

    @Override
    public void joinAlliance() {
        try {
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void notifyChatInitFinish() {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "notifyChatInitFinish----------" + getMethodName());
            }
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void notifyCurrentChatTab(int chatTabIndex, String channelId, int channelType) {
        try {
            JSONObject data = new JSONObject();
            data.put("chatTab", chatTabIndex);
            data.put("channelId", channelId);
            data.put("channelType", channelType);
            mFunCall.callVoidFun(getMethodName(), data.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void notifyBanEndTime(long endTime) {
        try {
            // The long is sent as its decimal text, so 12345 becomes "12345".
            mFunCall.callVoidFun(getMethodName(), "" + endTime);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyBanEndTime err:", e);
        }
    }

    @Override
    public void notifyRoomJoin(String channelId, int channelType) {
        try {
            // Same JSON as notifyCurrentChatTab, without the chatTab key.
            JSONObject data = new JSONObject();
            data.put("channelId", channelId);
            data.put("channelType", channelType);
            mFunCall.callVoidFun(getMethodName(), data.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyJoinRoom err:", e);
        }
    }

    @Override
    public void notifyRoomQuit(String channelId, int channelType) {
        try {
            JSONObject data = new JSONObject();
            data.put("channelId", channelId);
            data.put("channelType", channelType);
            mFunCall.callVoidFun(getMethodName(), data.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyRoomQuit err:", e);
        }
    }

    @Override
    public void notifyChatTip(String data) {
        try {
            mFunCall.callVoidFun(getMethodName(), data);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyChatTip err:", e);
        }
    }

    @Override
    public void notifyChatUIStatus(boolean data) {
        try {
            mFunCall.callVoidFun(getMethodName(), "" + data);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyChatUIStatus err:", e);
        }
    }

    @Override
    public void notifyPauseGameSound() {
        try {
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyPauseGameSound err:", e);
        }
    }

    @Override
    public void notifyRestoreGameSound() {
        try {
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyRestoreGameSound err:", e);
        }
    }

    // 取调用本方法的接口方法名，作为unity端的函数名
    private String getMethodName() {
        try {
            // The API method is the frame right after this one. Its index differs between VMs
            // (Android puts VMStack.getThreadStackTrace first), so it is looked up by name. A
            // helper, lambda or inner class in between still sends the wrong name.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // The loop stops one short of the end, so stack[i + 1] is always in range. If no frame
            // matches, the method returns "", and the wrapper then drops the call because the
            // function name is empty.
            for (int i = 0; i < stack.length - 1; i++) {
                if ("getMethodName".equals(stack[i].getMethodName())
                        && UnityFunAPIImpl.class.getName().equals(stack[i].getClassName())) {
                    // Example: when notifyRoomQuit calls this, the frame after getMethodName is
                    // notifyRoomQuit, and that text becomes the Unity function name. Renaming an
                    // interface method therefore renames the Unity function it reaches.
                    return stack[i + 1].getMethodName();
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getMethodName-e:" + e.getMessage());
        }
        return "";
    }
}
