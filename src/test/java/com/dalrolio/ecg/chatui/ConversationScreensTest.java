/*
 * Drives the chat UI's conversation, friend and group screens through real clicks, swipes and
 * dialogs, and checks the results both on screen and in the `ChatServer` the SDK talks to. Each
 * test logs in through `logIn`, opens a screen with `ChatSDKManager.showChatActivity` or the "+"
 * menu, then alternates clicks with `waitFor`. `waitFor` keeps running the main looper and laying
 * the window out until a screen, a row or a server state shows up. `FragmentUtil.get()` is reached
 * statically, so the current fragment and its stack are shared across tests; `closeChat` empties
 * them after each test. Rows are found by their text, either the exact conversation title
 * (`titledRow`) or any contained text (`rowOf`).
 */
package com.dalrolio.ecg.chatui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.activity.GroupMemberActivity;
import com.dalrolio.ecg.chatui.dialog.UserInfoDialog;
import com.dalrolio.ecg.chatui.fragment.BlockConversationFragment;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatGroupInfoFragment;
import com.dalrolio.ecg.chatui.fragment.ChatInfoFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.fragment.ConversationFragment;
import com.dalrolio.ecg.chatui.fragment.CustomFragment;
import com.dalrolio.ecg.chatui.fragment.FriendChoiceFragment;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.fragment.FriendShieldFragment;
import com.dalrolio.ecg.chatui.fragment.GroupListFragment;
import com.dalrolio.ecg.chatui.fragment.GroupMemberFragment;
import com.dalrolio.ecg.chatui.fragment.NewGroupChatFragment;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.widget.SearchView;
import com.lanvetor.chatui.sdk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stub.chatserver.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversation, friend and group screens, reached as a user reaches them (the custom tab of
 * the main chat page, the "+" menu, a chat's info button), on the chat-server stand-in.
 */
// A 1080 x 1920 phone: the chat sets its own density from the screen width (ScreenDensityUtil).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ConversationScreensTest {
    /**
     * Matches the `"serverId":7` written into each alliance member's user JSON in `logIn`.
     */
    private static final int SERVER_ID = 7;
    /**
     * User ids as the server knows them; the screens show the capitalised names given in `logIn`,
     * and tests look rows up by those.
     */
    private static final String GLENN = "glenn";
    private static final String MAGGIE = "maggie";
    private static final String CARL = "carl";
    private static final String DARYL = "daryl";

    /** One server and one logged-in user for the class; each test has its own activity. */
    private static ChatServer server;
    /**
     * Id of the user the SDK logs in as; the server queries (`relations`, `groupsOf`) all ask
     * about this user.
     */
    private static final String me = "rick";
    /**
     * Replaced by each test's `logIn`, and by the `GroupMemberActivity` in one test, so `idle()`
     * always measures the window of the activity under test.
     */
    private Activity activity;

    /**
     * No-op game bridge handed to `initSDK`; its string calls answer an empty string.
     */
    private final UnityFunCall game = new UnityFunCall() {
        public void callVoidFun(String funName) { }
        public void callVoidFun(String funName, String param) { }
        public String callStringFun(String funName) { return ""; }
        public String callStringFun(String funName, String param) { return ""; }
    };

    @Before
    public void logIn() throws Exception {
        // `server` is static, so only the first test of a run registers the four alliance members;
        // later tests reuse them.
        if (server == null) {
            server = ChatServer.shared();
            // Glenn, Maggie, Carl and Daryl are in the user's alliance.
            String[][] users = {{GLENN, "Glenn", "3"}, {MAGGIE, "Maggie", "4"}, {CARL, "Carl", "1"}, {DARYL, "Daryl", "2"}};
            for (String[] u : users) {
                // Builds each user's JSON by concatenation, e.g.
                // `{"userId":"glenn","userName":"Glenn","serverId":7,"allianceId":"wolves","allianceRank":3,"userLanguage":"en"}`.
                server.updateUser("{\"userId\":\"" + u[0] + "\",\"userName\":\"" + u[1] + "\",\"serverId\":7,"
                        + "\"allianceId\":\"wolves\",\"allianceRank\":" + u[2] + ",\"userLanguage\":\"en\"}");
            }
        }
        // A fresh blank activity per test hosts the chat; `setup()` takes it through create, start
        // and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UserInfo's order: userId, userName, icon, lastUpdateTime, serverId, cityLevel, userLanguage,
        // lordLevel, allianceId, allianceName, allianceRank, extra. Later tests only hand the new activity over.
        ChatSDKManager.initSDK(activity, "app-1", "device-1", me, "Rick", "", 0L, SERVER_ID, 12, "en", 3,
                "wolves", "Wolves", 2, "{}", game);
        // Blocks until the server records the login, so no test starts clicking before the session
        // exists.
        waitFor("login", () -> server.isLoggedIn(me));
    }

    @After
    public void closeChat() {
        // Closes the fragment stack and drops the frame layout, so the next test's activity
        // doesn't inherit this test's screens through the shared `FragmentUtil`.
        FragmentUtil.get().onCloseStack();
        FragmentUtil.get().setChatFrameLayout(null);
    }

    // ------------------------------------------------------------------ the custom tab

    @Test
    public void customTabListsAChatFiltersItAndItsRowActionsWork() throws Exception {
        // The unread message from Glenn is what gives the custom tab a row to list.
        server.sendAs(GLENN, 1000, me, "hi rick");
        CustomFragment custom = openCustomTab();
        RecyclerView list = custom.getView().findViewById(R.id.ecg_chatui_custom_list);
        View row = waitForTitledRow(list, "Glenn");
        // Glenn's message was never read, so its row shows the unread badge; the read action later
        // hides it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ecg_conversation_unread).getVisibility());

        // search: a query that matches nothing empties the list, clearing it brings the chat back
        SearchView search = custom.getView().findViewById(R.id.ecg_chatui_friend_choice_search);
        // Setting the query without submitting (`false`) is enough for the list to filter.
        search.setQuery("zzz", false);
        waitFor("filtered", () -> list.getAdapter().getItemCount() == 0);
        search.setQuery("", false);
        row = waitForTitledRow(list, "Glenn");

        // a left swipe opens the row's menu: read, then top (the list is queried again and the row shows its mark)
        swipeLeft(row.findViewById(R.id.ecg_conversation_content_layout));
        // The row is looked up again on every check because the adapter may rebind its views; a
        // view held from before the swipe may no longer be the row.
        waitFor("menu", () -> titledRow(list, "Glenn").findViewById(R.id.ecg_conversation_menu).getVisibility() == View.VISIBLE);
        titledRow(list, "Glenn").findViewById(R.id.ecg_fl_conversation_read).performClick();
        // Marking read makes the list reload, so this waits for Glenn's row to reappear before
        // checking its badge.
        waitForTitledRow(list, "Glenn");
        waitFor("read", () -> titledRow(list, "Glenn").findViewById(R.id.ecg_conversation_unread).getVisibility() == View.GONE);
        titledRow(list, "Glenn").findViewById(R.id.ecg_fl_conversation_top).performClick();
        // The null check covers the moment the list is reloading after "top" and Glenn's row is
        // briefly absent.
        waitFor("top", () -> titledRow(list, "Glenn") != null
                && titledRow(list, "Glenn").findViewById(R.id.ecg_conversation_top_mark).getVisibility() == View.VISIBLE);

        // open: the chat with Glenn
        titledRow(list, "Glenn").findViewById(R.id.ecg_conversation_content_layout).performClick();
        // Clicking the row's content area opens the chat; `back()` then returns to the custom tab.
        waitForNow(ChatFragment.class);
        back();

        // delete: the row leaves the list
        waitForTitledRow(list, "Glenn").findViewById(R.id.ecg_fl_conversation_confirm_delete).performClick();
        // The row counts as deleted only once no row with the title "Glenn" remains.
        waitFor("deleted", () -> titledRow(list, "Glenn") == null);
    }

    @Test
    public void blockListShowsTheConversationsAndOpensOne() throws Exception {
        // The custom tab files no chat in its "stranger" row (BlockHelper blocks none, and ConversationHelper
        // hides a shielded user's chat); the block screen is opened here as that row opens it.
        server.sendAs(MAGGIE, 1000, me, "anyone there?");
        // Waits until the conversation exists locally, so the block screen has a chat to list when
        // it opens.
        waitFor("Maggie's chat", () -> hasConversationWith(MAGGIE));
        ChatSDKManager.showChatActivity(activity, 1, "");
        waitForMain();
        // Replaces the main page with a new `BlockConversationFragment` through `FragmentUtil`,
        // the same call the stranger row would make.
        FragmentUtil.get().switchFragment(FragmentUtil.get().getActivityFragmentManager(),
                FragmentUtil.get().getChatMainFragment(), BlockConversationFragment.newInstance());

        // The current fragment reported is the conversation list nested inside the block screen,
        // hence the parent check below.
        ConversationFragment conversations = waitForNow(ConversationFragment.class);
        assertTrue(conversations.getParentFragment() instanceof BlockConversationFragment);
        RecyclerView blocked = conversations.getView().findViewById(R.id.ecg_chatui_conversation_list);
        waitForRow(blocked, "Maggie").findViewById(R.id.ecg_conversation_content_layout).performClick();
        waitForNow(ChatFragment.class);
        back();
        // Back from the chat lands on the block screen again, not on the main page.
        waitForNow(BlockConversationFragment.class);
    }

    // ------------------------------------------------------------------ the "+" menu

    @Test
    public void userListShowsFriendsTheirChatsGroupsAndUnshieldsInTheShieldList() throws Exception {
        // Sets up the relations and the group through the API; the screens only read them.
        ChatApiManager.getInstance().getFriendManager().acceptFriend(GLENN);
        ChatApiManager.getInstance().getFriendManager().shieldFriend(MAGGIE);
        ChatApiManager.getInstance().getGroupManager().createGroup("Hilltop", Arrays.asList(GLENN));
        // All three must be visible at the server before the friend list is opened, or the rows
        // could show stale data.
        waitFor("relations and group at the server", () -> relation(GLENN, "friend") && relation(MAGGIE, "shield")
                && groupIdNamed("Hilltop") != null);

        openMenu().getContentView().findViewById(R.id.ll_menu_user_list).performClick();
        FriendFragment friends = waitForNow(FriendFragment.class);
        RecyclerView list = friends.getView().findViewById(R.id.ecg_chatui_friend_list);
        // Clicking a friend's row opens a chat with that friend.
        waitForRow(list, "Glenn").performClick();
        waitForNow(ChatFragment.class);
        back();

        // the group chats row (first) lists my groups; one opens its chat
        waitFor("rows", () -> list.getChildCount() >= 2);
        list.getChildAt(0).performClick();
        GroupListFragment groups = waitForNow(GroupListFragment.class);
        RecyclerView groupList = groups.getView().findViewById(R.id.ecg_chatui_new_friend_list);
        waitForRow(groupList, "Hilltop").performClick();
        waitForNow(ChatFragment.class);
        back();
        // Two steps back: out of the chat, then out of the group list, to the friend list.
        back();

        // the shield list row (second) lists Maggie; its button unshields her at the server
        waitFor("rows", () -> list.getChildCount() >= 2);
        list.getChildAt(1).performClick();
        FriendShieldFragment shield = waitForNow(FriendShieldFragment.class);
        RecyclerView shieldList = shield.getView().findViewById(R.id.ecg_chatui_shield_friend_list);
        // The row's button unshields; the result is checked at the server, not on screen.
        waitForRow(shieldList, "Maggie").findViewById(R.id.ecg_chatui_friends_item_button).performClick();
        waitFor("unshield at the server", () -> !relation(MAGGIE, "shield"));
    }

    @Test
    public void newChatPicksAllianceMembersAndCreatesANamedGroup() throws Exception {
        // "New chat" in the "+" menu opens the friend picker listing the alliance members.
        openMenu().getContentView().findViewById(R.id.ll_menu_new_chat).performClick();
        FriendChoiceFragment choice = waitForNow(FriendChoiceFragment.class);
        RecyclerView list = choice.getView().findViewById(R.id.ecg_chatui_friend_choice_list);
        waitForRow(list, "Glenn").performClick();
        waitForRow(list, "Maggie").performClick();
        // On the picker the view with the action bar close id is the confirm control: it moves on
        // to naming the group.
        clickActionbar(choice, R.id.ecg_chatui_actionbar_close);

        NewGroupChatFragment newGroup = waitForNow(NewGroupChatFragment.class);
        RecyclerView members = newGroup.getView().findViewById(R.id.ecg_recyclerview_new_group);
        // Both picked members must appear on the new group screen before it is named.
        waitForRow(members, "Glenn");
        waitForRow(members, "Maggie");
        ((EditText) newGroup.getView().findViewById(R.id.et_new_group_name)).setText("Hunters");
        clickActionbar(newGroup, R.id.ecg_chatui_actionbar_close);

        waitFor("group at the server", () -> groupIdNamed("Hunters") != null);
        // Server's group record as a string; the assert message shows it when a member id is
        // missing.
        String group = server.group(groupIdNamed("Hunters"));
        assertTrue(group, group.contains(GLENN) && group.contains(MAGGIE));
    }

    // ------------------------------------------------------------------ a chat's info page

    @Test
    public void singleChatInfoSetsNoDisturbAndAddingAMemberMakesAGroup() throws Exception {
        server.sendAs(GLENN, 1000, me, "hi");
        ChatSDKManager.showChatActivity(activity, 1000, GLENN);
        ChatFragment chat = waitForNow(ChatFragment.class);
        // The action bar detail button opens the chat's info page: a single-chat page here, a
        // group page for a group chat.
        clickActionbar(chat, R.id.ecg_chatui_actionbar_detail);

        ChatInfoFragment info = waitForNow(ChatInfoFragment.class);
        View noDisturb = info.getView().findViewById(R.id.ll_no_prompt);
        noDisturb.performClick();
        // Checked right after the click with no wait, so the no-disturb icon changes in the same
        // click handler.
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.iv_no_disturb).getVisibility());

        RecyclerView members = info.getView().findViewById(R.id.ecg_chatui_chat_info_member_list);
        // A single chat shows two tiles: the other user and, at index 1, the add tile.
        waitFor("friend and add tiles", () -> members.getChildCount() == 2);
        members.getChildAt(1).performClick();
        FriendChoiceFragment choice = waitForNow(FriendChoiceFragment.class);
        RecyclerView list = choice.getView().findViewById(R.id.ecg_chatui_friend_choice_list);
        // Glenn is already in the chat, so only Maggie is picked; the new group gets both.
        waitForRow(list, "Maggie").performClick();
        clickActionbar(choice, R.id.ecg_chatui_actionbar_close);
        NewGroupChatFragment newGroup = waitForNow(NewGroupChatFragment.class);
        ((EditText) newGroup.getView().findViewById(R.id.et_new_group_name)).setText("Trio");
        clickActionbar(newGroup, R.id.ecg_chatui_actionbar_close);

        waitFor("group at the server", () -> groupIdNamed("Trio") != null);
        String group = server.group(groupIdNamed("Trio"));
        assertTrue(group, group.contains(GLENN) && group.contains(MAGGIE));
    }

    @Test
    public void groupInfoRenamesAddsAndRemovesMembersListsThemAllAndQuits() throws Exception {
        // Kingdom starts with three members besides the user, four in all.
        ChatApiManager.getInstance().getGroupManager().createGroup("Kingdom", Arrays.asList(GLENN, MAGGIE, CARL));
        waitFor("group at the server", () -> groupIdNamed("Kingdom") != null);
        String groupId = groupIdNamed("Kingdom");
        ChatSDKManager.showChatActivity(activity, 2000, groupId);
        ChatFragment chat = waitForNow(ChatFragment.class);
        clickActionbar(chat, R.id.ecg_chatui_actionbar_detail);

        ChatGroupInfoFragment info = waitForNow(ChatGroupInfoFragment.class);
        TextView name = info.getView().findViewById(R.id.ecg_chatui_chat_group_name);
        // The name arrives asynchronously, so the label is polled until it shows "Kingdom".
        waitFor("group name", () -> name.getText().toString().contains("Kingdom"));

        // rename through the dialog's name field
        info.getView().findViewById(R.id.ll_eidt_name).performClick();
        // The rename dialog is the most recent dialog shown; its positive button sends the new
        // name.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.ecg_chatui_input_edit)).setText("Alexandria");
        rename.findViewById(R.id.btn_positive).performClick();
        waitFor("renamed at the server", () -> server.group(groupId).contains("Alexandria"));

        // add Daryl, picked in the friend picker: five members now show four tiles and "more"
        info.getView().findViewById(R.id.ll_add_member).performClick();
        FriendChoiceFragment add = waitForNow(FriendChoiceFragment.class);
        waitForRow(add.getView().findViewById(R.id.ecg_chatui_friend_choice_list), "Daryl").performClick();
        clickActionbar(add, R.id.ecg_chatui_actionbar_close);
        // Daryl makes five members; the tile row then holds four member tiles plus "more" at index
        // 4.
        waitFor("Daryl at the server", () -> server.group(groupId).contains(DARYL));
        // Looked up again because the info page may be re-shown after the picker closes, leaving
        // the old view detached.
        RecyclerView tiles = waitForNow(ChatGroupInfoFragment.class).getView().findViewById(R.id.ecg_chatui_chat_group_member_list);
        waitFor("more tile", () -> tiles.getChildCount() == 5);
        tiles.getChildAt(4).performClick();
        GroupMemberFragment all = waitForNow(GroupMemberFragment.class);
        RecyclerView members = all.getView().findViewById(R.id.ecg_chatui_group_members_list);
        // The full list shows all five members: Glenn, Maggie, Carl, Daryl and the user.
        waitFor("all members", () -> members.getChildCount() == 5);
        back();

        // remove Carl, picked among the members
        waitForNow(ChatGroupInfoFragment.class).getView().findViewById(R.id.ll_delete_member).performClick();
        FriendChoiceFragment remove = waitForNow(FriendChoiceFragment.class);
        waitForRow(remove.getView().findViewById(R.id.ecg_chatui_friend_choice_list), "Carl").performClick();
        clickActionbar(remove, R.id.ecg_chatui_actionbar_close);
        // The removal is checked at the server by Carl's id no longer appearing in the group
        // record.
        waitFor("Carl gone at the server", () -> !server.group(groupId).contains(CARL));

        // quit, confirmed in the dialog (the kick reply closes the info page: see the report)
        settle();
        if (FragmentUtil.get().getNowFragment() instanceof ChatFragment) {
            clickActionbar(FragmentUtil.get().getNowFragment(), R.id.ecg_chatui_actionbar_detail);
        }
        waitForNow(ChatGroupInfoFragment.class).getView().findViewById(R.id.ecg_chatuichat_group_quit_button).performClick();
        // The quit only happens once the confirmation dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Leaving is proven by the group id dropping out of the user's groups at the server.
        waitFor("left at the server", () -> !server.groupsOf(me).contains(groupId));
    }

    @Test
    public void groupMemberScreenListsTheGroupsMembers() throws Exception {
        ChatApiManager.getInstance().getGroupManager().createGroup("Oceanside", Arrays.asList(GLENN, CARL));
        waitFor("group at the server", () -> groupIdNamed("Oceanside") != null);
        Intent intent = new Intent(activity, GroupMemberActivity.class)
                .putExtra(GroupMemberActivity.ID, groupIdNamed("Oceanside"))
                .putExtra(GroupMemberActivity.TYPE, ChannelType.GROUP.value());
        // Starts `GroupMemberActivity` directly with the group id and type extras, and makes it
        // `activity` so `idle()` lays out its window.
        activity = Robolectric.buildActivity(GroupMemberActivity.class, intent).setup().get();
        RecyclerView members = activity.findViewById(R.id.ecg_chatui_group_members_list);
        waitForRow(members, "Glenn");
        waitForRow(members, "Carl");
        // Three rows: Glenn, Carl and one more, the group's creator.
        assertEquals(3, members.getChildCount());
    }

    // ------------------------------------------------------------------ the debug dialog

    @Test
    public void fourTapsOnTheTitleShowTheInfoDialogWhichCopiesIt() throws Exception {
        ChatSDKManager.showChatActivity(activity, 1, "");
        ChatMainFragment main = waitForMain();
        // The debug switch is set after the main page opens; the four title taps only show the
        // dialog when it is on.
        ChatApiManager.getInstance().getConfigManager().getSwitch().put("debug_online_info", true);
        View title = main.getView().findViewById(R.id.ecg_actionbar_center_title);
        for (int i = 0; i < 4; i++) {
            title.performClick();
        }
        // The taps post their work, so the looper must run before the dialog exists.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserInfoDialog);
        String text = ((TextView) dialog.findViewById(R.id.ecg_user_info_message)).getText().toString();
        assertTrue(text, text.contains("userInfo") && text.contains(me));
        // The positive button both copies the message text to the clipboard and dismisses the
        // dialog.
        dialog.findViewById(R.id.ecg_user_info_positive).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(!dialog.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private CustomFragment openCustomTab() throws Exception {
        ChatSDKManager.showChatActivity(activity, 1, "");
        ChatMainFragment main = waitForMain();
        // Tab index 2 is the custom tab.
        main.getTabLayout().getTab(2).performClick();
        // The tab switch is asynchronous; both the fragment type and its view must be in place
        // before callers search the view.
        waitFor("custom tab", () -> main.getCurrentTabFragment() instanceof CustomFragment
                && main.getCurrentTabFragment().getView() != null);
        return (CustomFragment) main.getCurrentTabFragment();
    }

    /** Opens the main page and its "+" menu. */
    private PopupWindow openMenu() throws Exception {
        ChatSDKManager.showChatActivity(activity, 1, "");
        ChatMainFragment main = waitForMain();
        clickActionbar(main, R.id.ecg_chatui_actionbar_add);
        // The "+" menu is a `PopupWindow`, found as the latest one the application shadow
        // recorded.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        return menu;
    }

    /**
     * Clicks without running the looper; every caller waits afterwards for the screen it expects.
     */
    private void clickActionbar(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    /**
     * Uses the current fragment's own back button, then runs the looper and lays out once so the
     * previous screen is rebuilt.
     */
    private void back() throws Exception {
        Fragment now = FragmentUtil.get().getNowFragment();
        now.getView().findViewById(R.id.ecg_chatui_actionbar_back).performClick();
        idle();
    }

    /** Whether the user's relation to other has the flag ("friend", "shield") at the server. */
    private static boolean relation(String other, String flag) {
        // Parse failures become an `AssertionError` because `relation` runs inside
        // `BooleanSupplier` lambdas, which can't throw checked exceptions.
        try {
            JSONArray list = new JSONArray(server.relations(me));
            // The first entry whose `relationUserId` equals `other` decides the result; a user
            // with no entry has no flag set, so the answer is false.
            for (int i = 0; i < list.length(); i++) {
                JSONObject info = list.getJSONObject(i);
                if (other.equals(info.optString("relationUserId"))) {
                    return info.getJSONObject("userRelation").optBoolean(flag);
                }
            }
            return false;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits on the conversation query's result and matches by substring: a channel id that merely
     * contains `"glenn"` counts.
     */
    private static boolean hasConversationWith(String user) {
        for (IConversation c : ChatApiManager.getInstance().getConversationManager()
                .querySingleCustomConversationList().blockingGet().getConversions()) {
            if (c.getChannelId().contains(user)) {
                return true;
            }
        }
        return false;
    }

    /** The id of the user's group whose name is name, or null. */
    private static String groupIdNamed(String name) {
        // Returns the first of the user's groups whose record holds the quoted name; the quotes
        // stop `"Hilltop"` matching a group named `"Hilltops"`.
        for (String id : server.groupsOf(me)) {
            String group = server.group(id);
            // Skips ids whose record the server returns as null.
            if (group != null && group.contains("\"" + name + "\"")) {
                return id;
            }
        }
        return null;
    }

    /**
     * A main page that exists but is hidden doesn't count; the visibility check makes callers wait
     * for it to show.
     */
    private ChatMainFragment waitForMain() throws Exception {
        waitFor("main page", () -> FragmentUtil.get().getChatMainFragment() != null
                && FragmentUtil.get().getChatMainFragment().isVisible());
        return FragmentUtil.get().getChatMainFragment();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T waitForNow(Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> {
            Fragment now = FragmentUtil.get().getNowFragment();
            return type.isInstance(now) && now.getView() != null && now.isVisible();
        });
        return (T) FragmentUtil.get().getNowFragment();
    }

    private View waitForRow(RecyclerView list, String text) throws Exception {
        // The row is searched twice, once to wait and once to return it, because views found
        // during the wait may be replaced by then.
        waitFor("row " + text, () -> rowOf(list, text) != null);
        return rowOf(list, text);
    }

    private View waitForTitledRow(RecyclerView list, String title) throws Exception {
        waitFor("row " + title, () -> titledRow(list, title) != null);
        return titledRow(list, title);
    }

    /** The conversation row titled title, or null. */
    private static View titledRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.ecg_conversation_title);
            if (view != null && title.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A left drag starting at x=300: down, then a move to 200, then up at 20, all on y=20, 10 ms
     * apart, 280 px in all.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    /** The row of the list that shows the text, or null. */
    private static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (hasText(child, text)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Walks the view tree depth-first; `"Carl"` also matches a text such as `"Carla"`.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the pending main-looper tasks, then measures and lays the window out at 1080 x 1920,
     * the configured screen. A `RecyclerView` only adds child rows during layout, so
     * `getChildCount` stays stale without this.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Lets replies in flight arrive (half a second). */
    private void settle() throws InterruptedException {
        // 25 rounds of 20 ms each, with an `idle()` after each sleep.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Waits up to 10 s, running the main looper and laying the screen out meanwhile. */
    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (shown: " + FragmentUtil.get().getNowFragment() + ")");
            }
            Thread.sleep(20);
            idle();
        }
    }
}
