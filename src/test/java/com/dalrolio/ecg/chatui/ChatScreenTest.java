/*
 * Robolectric tests that log in through ChatSDKManager.initSDK against the shared ChatServer, open
 * chat screens with showChatActivity and tap through them as a user would. They check the views,
 * the messages and reports the server stored, and the notifications sent to the game. The static
 * fields and helpers are shared with ChatInputJobsTest: login sets server, activity and the
 * receivers that append each call to the game to calls; await polls a condition while running the
 * main looper; list, row and text read the current chat's rows through FragmentUtil's current
 * fragment. login clears FragmentUtil's references before building a new activity, and closeChat
 * closes the fragment stack after each test.
 */
package com.dalrolio.ecg.chatui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.lanvetor.chatui.sdk.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.chatserver.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The chat screens as the game opens them (ChatSDKManager.showChatActivity) and as a user works them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi") // a phone's pixel density (the chat scales its layout to the screen's short side)
public class ChatScreenTest {

    /**
     * Each entry is "method param"; a call without a param is stored with a trailing space, so
     * called(method) matches both forms by the prefix "method ". Iterating a CopyOnWriteArrayList
     * walks a snapshot, so the helpers can loop over it while entries are appended.
     */
    static final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Records every void call the SDK makes to the game and answers each string call with an empty
     * string.
     */
    private static final UnityFunCall FUN_CALL = new UnityFunCall() {
        public void callVoidFun(String funName) { calls.add(funName + " "); }
        public void callVoidFun(String funName, String param) { calls.add(funName + " " + param); }
        public String callStringFun(String funName) { return ""; }
        public String callStringFun(String funName, String param) { return ""; }
    };

    /** A 4 x 4 red PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==";

    /**
     * Both fields are set by login and read by the tests of both classes.
     */
    static ChatServer server;
    static Activity activity;

    /** initSDK as the game calls it, then waits for the login (ChatInputJobsTest uses it and the helpers below too). */
    static void login(String userId, int serverId, String allianceId) throws Exception {
        server = ChatServer.shared();
        // A message to the game that parses as JSON is recorded as its methodName and methodParam;
        // optString gives "" when there is no methodParam. Any other message is recorded as the
        // method and the raw message.
        UnityPlayer.receiver = (gameObject, method, message) -> {
            try {
                JSONObject json = new JSONObject(message);
                calls.add(json.getString("methodName") + " " + json.optString("methodParam"));
            } catch (Exception e) {
                calls.add(method + " " + message);
            }
        };
        // Cleared so that waits in this test only see this login's notifications.
        calls.clear();
        // the chat container belongs to the activity of an earlier test (the SDK's singletons outlive a test)
        FragmentUtil.get().setChatFrameLayout(null);
        FragmentUtil.get().setNowFragment(null);
        FragmentUtil.get().setChatMainFragment(null);
        // Each login gets a new activity, which hosts the chat that showChatActivity opens.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The user name is "Me" followed by the user id; FUN_CALL receives the SDK's function
        // calls to the game.
        ChatSDKManager.initSDK(activity, "app1", "device1", userId, "Me" + userId, "", 0L, serverId, 10, "en", 1,
                allianceId, "AL", 3, "{}", FUN_CALL);
        // Returns only once the server reports the user as logged in and the SDK has sent
        // notifyChatInitFinish.
        await(() -> server.isLoggedIn(userId) && called("notifyChatInitFinish"));
    }

    /** Closes what a test left open, as the close button does (the SDK's singletons outlive a test). */
    @After
    public void closeChat() {
        // Passing false writes true under "android_sdk_disable_version_150", which leaves "@" off
        // for the next test.
        switchAt(false);
        FragmentUtil.get().onCloseStack();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatMainPageShowsTheTabsAndTheCountryChatAndTellsTheGame() throws Exception {
        login("scr-1", 301, "al31");
        server.sendAs("scr-other", 1, "301", "hello country");

        // Type 1 with an empty id opens the main page, whose list shows the country message sent
        // before.
        ChatSDKManager.showChatActivity(activity, 1, "");

        await(() -> FragmentUtil.get().getChatMainFragment() != null && text(list()).contains("hello country"));
        ChatMainFragment main = FragmentUtil.get().getChatMainFragment();
        assertEquals(3, main.getTabLayout().getTabCount());
        assertTrue(ChatSDKManager.isInChat(activity));
        // Opening the chat sends notifyChatUIStatus with true; closing it sends false, checked
        // below.
        assertTrue(calls.contains("notifyChatUIStatus true"));
        // a game message whose word for {0} has no text keeps the rest of its text
        server.sendAs("scr-other", 1, "301", "found {0} gold", 1,
                "{\"contentInfo\":{\"contentType\":1,\"replaceWords\":[{\"contentType\":1}]}}");
        // The double space is where {0} was replaced by empty text.
        await(() -> text(list()).contains("found  gold"));

        main.getTabLayout().getTab(1).performClick();
        // Waits for notifyCurrentChatTab with chatTab 1 before the fragment's own index is
        // checked.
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
        // mChannelId of the one-to-one chat is the peer's user id.
        assertEquals("scr-peer", ((ChatFragment) now()).mChannelId);

        EditText input = now().getView().findViewById(R.id.ecg_chatui_input_edit);
        input.setText("typed reply");
        now().getView().findViewById(R.id.ecg_chatui_input_send_layout).performClick();

        await(() -> stored(1000, "scr-2_scr-peer", "typed reply") && text(list()).contains("typed reply"));
        // The send clears the input.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void tappingAMessageOffersCopyAndReport() throws Exception {
        login("scr-4", 304, "al34");
        server.sendAs("scr-other4", 1, "304", "report me");
        ChatSDKManager.showChatActivity(activity, 1, "");
        await(() -> text(list()).contains("report me"));
        View content = row("report me").findViewById(R.id.ecg_chatui_chat_message_content_container);

        content.performClick();
        // choose() runs the menu item titled "Copy" from the popup menu that the tap opened.
        choose("Copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("report me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        content.performClick();
        choose("Report");
        // Confirms the report dialog; the wait ends once a stored report names the sender.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.reports().toString().contains("scr-other4"));
    }

    @Test
    public void anEmojiFromThePanelIsTypedSentAndShownAsAPicture() throws Exception {
        login("scr-6", 306, "al36");
        ChatSDKManager.showChatActivity(activity, 1000, "scr-peer6");
        await(() -> now() instanceof ChatFragment && list() != null);

        now().getView().findViewById(R.id.ecg_chatui_input_emoji).performClick();
        View panel = now().getView().findViewById(R.id.ecg_chatui_input_emoj_panel);
        ViewPager pages = panel.findViewById(R.id.ecg_chatui_emoji_panel_pager_view);
        // Waits until the panel is shown and the pager has created its page views.
        await(() -> panel.isShown() && pages.getChildCount() > 0);
        // the pages: recently used emojis, then the group (smile, cry, the like)
        await(() -> group(pages) != null);
        GridView group = group(pages);
        // getView(0, null, group) builds the first cell of the group page, and clicking it types
        // "[smile]".
        group.getAdapter().getView(0, null, group).performClick();
        EditText input = now().getView().findViewById(R.id.ecg_chatui_input_edit);
        assertEquals("[smile]", input.getText().toString());

        now().getView().findViewById(R.id.ecg_chatui_input_send_layout).performClick();
        await(() -> stored(1000, "scr-6_scr-peer6", "[smile]") && list().getChildCount() > 0);
        TextView shown = list().getChildAt(list().getChildCount() - 1).findViewById(R.id.ecg_chatui_chat_message_content);
        // One DynamicDrawableSpan in the last row means "[smile]" is shown as an image.
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), DynamicDrawableSpan.class).length);
    }

    @Test
    public void aPicturePickedInTheMorePanelIsSentAndCanBeSaved() throws Exception {
        login("scr-5", 305, "al35");
        ChatSDKManager.showChatActivity(activity, 1000, "scr-peer5");
        await(() -> now() instanceof ChatFragment && list() != null);
        // Write permission is granted before the picture is saved later in the test.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        now().getView().findViewById(R.id.ecg_chatui_input_more).performClick();
        GridView actions = now().getView().findViewById(R.id.gv_more);
        await(actions::isShown);
        // Position 1 of the more panel opens the picker fragment that is looked up below by its
        // tag.
        actions.performItemClick(null, 1, 1); // take photo, select photo

        // the gallery answers with a picture
        File picture = new File(activity.getCacheDir(), "picked.png");
        Files.write(picture.toPath(), Base64.getDecoder().decode(PNG));
        Fragment picker = activity.getFragmentManager().findFragmentByTag("picture_sdk_fragment");
        // The gallery's answer is delivered by calling the picker fragment's onActivityResult
        // directly, with the file's Uri as data.
        picker.onActivityResult(9163, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        await(() -> server.messages(1000, "scr-5_scr-peer5").toString().contains("/files/"));
        // The pattern takes a run of characters starting with "http" and containing "/files/", up
        // to the first quote or backslash, so the URL comes out of the stored JSON without the
        // quote that closes it.
        Matcher url = Pattern.compile("http[^\"\\\\]*/files/[^\"\\\\]*").matcher(server.messages(1000, "scr-5_scr-peer5").get(0));
        assertTrue(url.find());
        // The bytes the server stored for that URL must equal the decoded PNG.
        assertTrue(Arrays.equals(Base64.getDecoder().decode(PNG), server.file(url.group())));

        // tapping the picture opens the preview; a long press there saves it
        await(() -> list().getChildCount() > 0);
        View image = list().getChildAt(list().getChildCount() - 1).findViewById(R.id.ecg_chatui_chat_message_content_container);
        image.performClick();
        // The preview is the popup window opened last on the shadow application.
        PopupWindow preview = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing());
        ImageView photo = preview.getContentView().findViewById(R.id.photoView);
        await(() -> photo.getDrawable() != null);
        long down = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; with no ACTION_UP, a second of looper time passes the
        // long-press timeout, and the save dialog opens.
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held: a long press
        // External storage is reported as mounted before the save is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_picture_to_local).performClick();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Waits for a file in the public Pictures directory.
        await(() -> pictures.list() != null && pictures.list().length > 0);

        // the row bound again, to a picture message without photo info: a tap previews nothing (not the picture before)
        preview.dismiss();
        // The peer sends the same URL as showType 5 with an empty extra, so the message carries no
        // photo info.
        server.sendAs("scr-peer5", 1000, "scr-5", url.group(), 5, "{}");
        await(() -> list().getChildCount() == 2);
        ((MessageItemView) list().getChildAt(0)).setMessageContent(((ChatAdapter) list().getAdapter()).getItem(1));
        image.performClick();
        // The popup opened last, the earlier preview that was dismissed, stays closed, so the tap
        // opened nothing.
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void longPressOnASendersAvatarMentionsThemInTheSentMessage() throws Exception {
        login("scr-7", 307, "al37");
        switchAt(true); // "@" as a game's config turns it on (the stand-in's config has it off)
        server.sendAs("scr-other7", 1, "307", "mention me");
        ChatSDKManager.showChatActivity(activity, 1, "");
        await(() -> text(list()).contains("mention me"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second long press within 0.5 s is ignored

        // The long press on the avatar puts "@" and the sender into the input.
        row("mention me").findViewById(R.id.ecg_chatui_avater_container).performLongClick();
        EditText input = now().getView().findViewById(R.id.ecg_chatui_input_edit);
        assertTrue(input.getText().toString().startsWith("@"));
        input.append("hi");
        now().getView().findViewById(R.id.ecg_chatui_input_send_layout).performClick();

        // The two stored messages are "mention me" and the new one, which get(1) reads.
        await(() -> server.messages(1, "307").size() == 2);
        JSONObject sent = new JSONObject(server.messages(1, "307").get(1));
        assertEquals("scr-other7", sent.getJSONObject("extra").getJSONArray("atUsers").getJSONObject(0).getString("userId"));
    }

    // ------------------------------------------------------------------ helpers

    private static boolean tabReported(int tab) {
        // The comma after the number keeps tab 1 from matching a report for tab 12, for example,
        // whose text starts "chatTab":12.
        for (String call : calls) {
            if (call.startsWith("notifyCurrentChatTab {\"chatTab\":" + tab + ",")) {
                return true;
            }
        }
        return false;
    }

    private boolean stored(int type, String id, String content) {
        // Matches the exact JSON pair "content":"<text>", so text that the JSON would escape, such
        // as a quote, is not found.
        for (String m : server.messages(type, id)) {
            if (m.contains("\"content\":\"" + content + "\"")) {
                return true;
            }
        }
        return false;
    }

    static Fragment now() {
        return FragmentUtil.get().getNowFragment();
    }

    /** The message list of the chat shown now. */
    static RecyclerView list() {
        // Returns null while the current fragment is not a chat or has no view yet; text(null)
        // yields an empty string, so text(list()) can be polled before the chat exists.
        Fragment fragment = now();
        if (!(fragment instanceof BaseChatFragment) || fragment.getView() == null) {
            return null;
        }
        return fragment.getView().findViewById(R.id.ecg_chatui_chat_list);
    }

    /** The config switch of "@" (off = "android_sdk_disable_version_150" on). */
    private static void switchAt(boolean on) {
        // The switch is stored inverted: turning "@" on writes false under
        // "android_sdk_disable_version_150".
        ChatApiManager.getInstance().getConfigManager().getSwitch().put("android_sdk_disable_version_150", !on);
    }

    /** The emoji page of the group (two emojis). */
    private static GridView group(ViewPager pages) {
        // Returns the first page whose adapter holds 3 items, or null until that page has been
        // created, which is why callers wait for it.
        for (int i = 0; i < pages.getChildCount(); i++) {
            GridView page = (GridView) pages.getChildAt(i);
            if (page.getAdapter() != null && page.getAdapter().getCount() == 3) {
                return page;
            }
        }
        return null;
    }

    /** Chooses the entry of the popup menu shown last. */
    static void choose(String title) {
        // contentEquals compares the title as a CharSequence, whether it is a String or styled
        // text; performIdentifierAction runs the item as a tap would, and a missing title throws.
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** The row of the message list that shows the text. */
    private static View row(String content) {
        // Searches only the children the list has laid out, so a message scrolled off screen is
        // not found.
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(content)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + content);
    }

    /** The texts shown in a view and its children. */
    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Texts are gathered depth first, each followed by a newline.
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    static boolean called(String method) {
        for (String call : calls) {
            // The trailing space in the prefix keeps a method from matching a longer name that
            // starts the same way.
            if (call.startsWith(method + " ")) {
                return true;
            }
        }
        return false;
    }

    /** Waits up to 10 s, running the main looper meanwhile (its clock goes on as the time passes). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time; each round advances the main looper by 20 ms of its
        // clock and sleeps 20 ms, so background threads and posted UI work both move on. On
        // timeout the failure lists every call to the game so far.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; calls to the game: " + calls);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
