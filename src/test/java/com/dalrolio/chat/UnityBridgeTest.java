/*
 * Robolectric tests of the Unity bridge and the login command. The first captures what
 * UnityManager's API hands to UnityPlayer for a void call: the game object, the method and a JSON
 * message naming the API method. The second serializes a login ChatCmd and checks its exposed
 * fields and its sign.
 */
package com.dalrolio.chat;

import com.dalrolio.chat.common.core.login.LoginParameter;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.unity.comm.UnityDotAPI;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    @Test
    public void voidCallReachesUnityUnderTheApiMethodName() throws Exception {
        final List<String> sent = new ArrayList<>();
        // UnityPlayer.receiver captures each message as "gameObject method message" so the test
        // can read all three parts.
        UnityPlayer.receiver = (gameObject, method, message) -> sent.add(gameObject + " " + method + " " + message);
        // The dot manager and the fun call are set to no-ops, so only the path to UnityPlayer is
        // observed.
        UnityManager.get().setDotManager((tag, param) -> { });
        UnityManager.get().setFunCall(new UnityFunCall() {
            public void callVoidFun(String funName) { }
            public void callVoidFun(String funName, String param) { }
            public String callStringFun(String funName) { return null; }
            public String callStringFun(String funName, String param) { return null; }
        });

        UnityManager.get().getAPI().notifyChatInitFinish();

        assertEquals(1, sent.size());
        // The split limit of 3 keeps any spaces inside the JSON message in the third part.
        String[] parts = sent.get(0).split(" ", 3);
        assertEquals("[Temp]ECKChatSDKGameObject", parts[0]);
        assertEquals("callVoidFun", parts[1]);
        assertEquals("notifyChatInitFinish", new JSONObject(parts[2]).getString("methodName"));
    }

    @Test
    public void loginCommandCarriesExposedFieldsAndSign() throws Exception {
        // The same time, 1700000000123, serves as the command's send time and the login time.
        ChatCmd<LoginParameter> cmd = new ChatCmd<>("cmd.login", 1700000000123L, new LoginParameter("app", "u1", 7, 1700000000123L));
        JSONObject json = new JSONObject(JSONHelper.toJsonRequireExpose(cmd, new TypeToken<ChatCmd<LoginParameter>>() { }.getType()));

        assertEquals("cmd.login", json.getString("cmd"));
        assertEquals(cmd.getRequestId(), json.getString("requestId"));
        JSONObject params = json.getJSONObject("params");
        assertEquals(7, params.getInt("serverId"));
        // The login time is serialized as a string, not as a number.
        assertEquals("1700000000123", params.getString("time"));
        // sign is md5(md5("app" + "u1") + "1700000000123").
        assertEquals(EncryptHelper.stringMD5(EncryptHelper.stringMD5("appu1") + "1700000000123"), params.getString("sign"));
    }
}
