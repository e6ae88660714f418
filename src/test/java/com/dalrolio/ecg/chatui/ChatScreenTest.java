package com.dalrolio.ecg.chatui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.lanvetor.chatui.sdk.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stub.chatserver.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The chat screens as the game opens them (ChatSDKManager.showChatActivity) and as a user works them. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private static final List<String> calls = new CopyOnWriteArrayList<>();
    private static final UnityFunCall FUN_CALL = new UnityFunCall() {
        public void callVoidFun(String funName) { calls.add(funName + " "); }
        public void callVoidFun(String funName, String param) { calls.add(funName + " " + param); }
        public String callStringFun(String funName) { return ""; }
        public String callStringFun(String funName, String param) { return ""; }
    };

    private ChatServer server;
    private Activity activity;

    /** initSDK as the game calls it, then waits for the login. */
    private void login(String userId, int serverId, String allianceId) throws Exception {
        server = ChatServer.shared();
        UnityPlayer.receiver = (gameObject, method, message) -> calls.add(method + " " + message);
        calls.clear();
        // the chat container belongs to the activity of an earlier test (the SDK's singletons outlive a test)
        FragmentUtil.get().setChatFrameLayout(null);
        FragmentUtil.get().setNowFragment(null);
        FragmentUtil.get().setChatMainFragment(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSDKManager.initSDK(activity, "app1", "device1", userId, "Me" + userId, "", 0L, serverId, 10, "en", 1,
                allianceId, "AL", 3, "{}", FUN_CALL);
        await(() -> server.isLoggedIn(userId) && called("notifyChatInitFinish"));
    }

    @Test
    public void chatMainPageShowsTheTabsAndTheCountryChatAndTellsTheGame() throws Exception {
        login("scr-1", 301, "al31");
        server.sendAs("scr-other", 1, "301", "hello country");

        ChatSDKManager.showChatActivity(activity, 1, "");

        await(() -> FragmentUtil.get().getChatMainFragment() != null && text(list()).contains("hello country"));
        ChatMainFragment main = FragmentUtil.get().getChatMainFragment();
        assertEquals(3, main.getTabLayout().getTabCount());
        assertTrue(ChatSDKManager.isInChat(activity));
        assertTrue(calls.contains("notifyChatUIStatus true"));

        main.getTabLayout().getTab(1).performClick();
        await(() -> tabReported(1));
        assertEquals(1, main.getmCurrentTabIndex());

        main.getView().findViewById(R.id.ecg_chatui_actionbar_close).performClick();
        await(() -> calls.contains("notifyChatUIStatus false"));
        assertFalse(ChatSDKManager.isInChat(activity));
    }

    @Test
    public void oneToOneChatOpensAndSendsTypedText() throws Exception {
        login("scr-2", 302, "al32");
        server.sendAs("scr-peer", 1000, "scr-2", "hi scr-2");

        ChatSDKManager.showChatActivity(activity, 1000, "scr-peer");
        await(() -> now() instanceof ChatFragment && text(list()).contains("hi scr-2"));
        assertEquals("scr-peer", ((ChatFragment) now()).mChannelId);

        EditText input = now().getView().findViewById(R.id.ecg_chatui_input_edit);
        input.setText("typed reply");
        now().getView().findViewById(R.id.ecg_chatui_input_send_layout).performClick();

        await(() -> stored(1000, "scr-2_scr-peer", "typed reply") && text(list()).contains("typed reply"));
        assertEquals("", input.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static boolean tabReported(int tab) {
        for (String call : calls) {
            if (call.startsWith("notifyCurrentChatTab {\"chatTab\":" + tab + ",")) {
                return true;
            }
        }
        return false;
    }

    private boolean stored(int type, String id, String content) {
        for (String m : server.messages(type, id)) {
            if (m.contains("\"content\":\"" + content + "\"")) {
                return true;
            }
        }
        return false;
    }

    private static Fragment now() {
        return FragmentUtil.get().getNowFragment();
    }

    /** The message list of the chat shown now. */
    private static RecyclerView list() {
        Fragment fragment = now();
        if (!(fragment instanceof BaseChatFragment) || fragment.getView() == null) {
            return null;
        }
        return fragment.getView().findViewById(R.id.ecg_chatui_chat_list);
    }

    /** The texts shown in a view and its children. */
    private static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static boolean called(String method) {
        for (String call : calls) {
            if (call.startsWith(method + " ")) {
                return true;
            }
        }
        return false;
    }

    /** Waits up to 10 s, running the main looper meanwhile. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; calls to the game: " + calls);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
