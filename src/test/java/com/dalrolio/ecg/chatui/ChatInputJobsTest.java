/*
 * Robolectric tests that drive an open chat through its own views and check the result against the
 * shared ChatServer: recording, uploading and playing a voice message, then recalling it; paging
 * older messages in by scrolling up; the new-message bar and reporting a sender's photo; the "@"
 * member chooser; and the like sent from an empty input. Each test logs in with
 * ChatScreenTest.login, opens a chat with ChatSDKManager.showChatActivity, then polls with await,
 * which also runs the main looper so posted UI work and server replies land between checks. The
 * server, activity, calls list and view helpers (now, list, text, choose, called) come from
 * ChatScreenTest by static import. The config switches these tests flip are written into the
 * config manager's switch map, and closeChat puts them back after every test.
 */
package com.dalrolio.ecg.chatui;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ConversationManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.AtFriendAdapter;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.game.model.GameResourceSpan;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.chatui.sdk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stub.chatserver.ChatServer;

import static com.dalrolio.ecg.chatui.ChatScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inside a chat, as a user works it: voice, load-more, the new-message bar, "@" typed in the input. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ChatInputJobsTest {

    /**
     * Puts back the three switches these tests change: "android_sdk_disable_version_150" on ("@"
     * off), the new-message tip off and custom head pictures not disabled. It then closes the
     * fragment stack and idles the main looper, so the close work has run before the next test
     * logs in.
     */
    @After
    public void closeChat() {
        setSwitch("android_sdk_disable_version_150", true);
        setSwitch("isShowNewMessageTip", false);
        setSwitch("is_custom_headpic_disable", false);
        FragmentUtil.get().onCloseStack();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecordedVoiceIsSentAndAReceivedOnePlays() throws Exception {
        login("job-1", 401, "al41");
        // Both permissions are granted on the shadow application before the voice button is
        // tapped.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatSDKManager.showChatActivity(activity, 1000, "job-peer1");
        await(() -> now() instanceof ChatFragment && list() != null);

        View voice = now().getView().findViewById(R.id.ecg_chatui_input_voice);
        await(voice::isShown);
        voice.performClick();
        View panel = now().getView().findViewById(R.id.ecg_chatui_input_audio_record_panel);
        await(panel::isShown);
        // The voice cache directory is listed before recording, so the recorder's new file can be
        // found afterwards by difference; names() gives an empty array while the directory does
        // not exist yet.
        File voiceDir = new File(ChatApiManager.getInstance().getPersistence().getUserCacheDir(), "voice");
        Set<String> before = new HashSet<>(Arrays.asList(names(voiceDir)));
        panel.findViewById(R.id.ecg_chatuichat_recording_button).performClick();
        // notifyPauseGameSound reaching the game is taken as the sign that recording has begun.
        await(() -> called("notifyPauseGameSound"));
        // the recorder's output file (Robolectric's MediaRecorder writes nothing): the microphone's bytes
        File recorded = null;
        // Any name missing from the earlier set is the recorder's file; if several are new, the
        // last one listed is kept, and if none is new, recorded stays null and the write below
        // throws.
        for (String name : names(voiceDir)) {
            if (!before.contains(name)) {
                recorded = new File(voiceDir, name);
            }
        }
        // Known bytes go into the file, so the upload can be compared byte for byte with what the
        // server stored.
        byte[] sound = "ADTS voice bytes".getBytes("UTF-8");
        Files.write(recorded.toPath(), sound);
        Thread.sleep(1100); // longer than the shortest voice message (1 s)
        panel.findViewById(R.id.ecg_chatuichat_record_send_button).performClick();
        await(() -> called("notifyRestoreGameSound"));

        // The one-to-one conversation id is the two user ids joined by "_"; the wait ends once a
        // stored message mentions "/files/", meaning the voice was uploaded and its URL sent.
        await(() -> server.messages(1000, "job-1_job-peer1").toString().contains("/files/"));
        // get(0) is the voice message, because nothing else was sent in this conversation.
        JSONObject sent = new JSONObject(server.messages(1000, "job-1_job-peer1").get(0));
        String url = sent.getString("content");
        // server.file(url) gives back the uploaded bytes, which must equal the ones written into
        // the recorder's file.
        assertTrue(Arrays.equals(sound, server.file(url)));

        // the peer sends the voice back; tapping it downloads and plays it
        calls.clear();
        // MediaInfo(1000, 0) gives every source a 1000 ms duration and no preparation delay, so
        // the 2 s idle below is enough for playback to end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The peer resends the same URL with the sent message's showType and extra, so the
        // received row is a voice row pointing at the uploaded file.
        server.sendAs("job-peer1", 1000, "job-1", url, sent.getInt("showType"), sent.getJSONObject("extra").toString());
        // Row 0 is the own voice message and row 1 the peer's.
        await(() -> list().getChildCount() == 2);
        // the row downloads the file when shown; a tap before it is there plays nothing, so tap until it plays
        await(() -> {
            list().getChildAt(1).findViewById(R.id.ecg_chatui_chat_message_content_container).performClick();
            return called("notifyPauseGameSound");
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // plays to its end
        await(() -> called("notifyRestoreGameSound"));

        // a long press on the own voice message recalls it (typed text is sent with gameType -666666: no recall)
        list().getChildAt(0).findViewById(R.id.ecg_chatui_chat_message_content_container).performLongClick();
        choose(LanguageManager.getLangKey("recall"));
        // After the recall only the peer's message is left on the server, which the senderUserId
        // check confirms.
        await(() -> server.messages(1000, "job-1_job-peer1").size() == 1);
        assertEquals("job-peer1", new JSONObject(server.messages(1000, "job-1_job-peer1").get(0)).getString("senderUserId"));
    }

    @Test
    public void scrollingToTheTopLoadsTheOlderMessages() throws Exception {
        login("job-2", 402, "al42");
        Thread.sleep(1000); // the login's history sync is over (a later one would bring the messages back)
        // Advances the main looper's clock by the same second, so work it posted during the sleep
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ConversationManager conversations = ChatApiManager.getInstance().getConversationManager();
        // The conversation is fetched before the messages arrive, so the same object can be
        // watched until it holds all 25.
        IConversation single = conversations.querySingleConversation("job-peer2", ChannelType.SINGLE).blockingGet();
        // 25 messages are more than the first page of 20, which leaves 5 to be loaded by
        // scrolling.
        for (int i = 0; i < 25; i++) {
            server.sendAs("job-peer2", 1000, "job-2", "old " + i);
        }
        await(() -> single.getMessages().size() == 25);
        // only the store keeps them now, as after the game restarted
        ChannelInfo channel = ((ECKChannelInfoWrapper) single.getChannelController()).channelInfo;
        for (MessageInfo m : channel.getMessageList()) {
            channel.deleteMessage(m);
        }
        // The flag is set after the deletes, so the opened chat treats the channel as still having
        // older messages.
        channel.setHasMoreMessage(true);

        ChatSDKManager.showChatActivity(activity, 1000, "job-peer2");
        // "old 24" is the newest message, so seeing it means the first page is bound.
        await(() -> list() != null && text(list()).contains("old 24"));
        RecyclerView.Adapter<?> adapter = list().getAdapter();
        assertEquals(20, adapter.getItemCount()); // a page

        // Reaching position 0 asks for the next page; 20 + 5 = 25 items.
        list().scrollToPosition(0);
        await(() -> adapter.getItemCount() == 25);
        // A second scroll after the load brings the newly inserted oldest rows into view, because
        // text() reads only the rows that are laid out.
        list().scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(list()).contains("old 0"));
    }

    @Test
    public void aNewMessageBelowTheScreenShowsTheBarThatScrollsToItAndItsSendersPhotoIsReported() throws Exception {
        login("job-3", 403, "al43");
        setSwitch("isShowNewMessageTip", true);
        for (int i = 0; i < 15; i++) {
            // Country messages go to type 1 with the server id as the channel id, the same id that
            // querySingleConversation uses below.
            server.sendAs("job-other3", 1, "403", "line " + i);
        }
        IConversation country = ChatApiManager.getInstance().getConversationManager()
                .querySingleConversation("403", ChannelType.COUNTRY).blockingGet();
        await(() -> country.getMessages().size() == 15);
        ChatSDKManager.showChatActivity(activity, 1, "");
        await(() -> list() != null && list().getAdapter().getItemCount() == 15);
        // With the list scrolled to the first of 15 rows, its end is below the screen, so the next
        // message arrives out of view while the bar starts hidden.
        list().scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View bar = now().getView().findViewById(R.id.ll_float_new_message);
        assertFalse(bar.isShown());

        server.sendAs("job-other3", 1, "403", "the newest");
        await(() -> bar.isShown() && text(bar).contains("the newest"));
        bar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.isShown());
        LinearLayoutManager layout = (LinearLayoutManager) list().getLayoutManager();
        // After the tap there are 16 items, so the last visible position must be 15.
        assertEquals(list().getAdapter().getItemCount() - 1, layout.findLastVisibleItemPosition());
        assertTrue(text(list()).contains("the newest"));

        // its sender's photo is reported from its quick actions (offered for every sender with this switch)
        setSwitch("is_custom_headpic_disable", true);
        // Counting the reports first lets the new one be picked out by index.
        int reports = server.reports().size();
        row(list(), "the newest").findViewById(R.id.ecg_chatui_chat_message_content_container).performClick();
        choose(LanguageManager.getLangKey("105777"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.reports().size() > reports);
        assertEquals("job-other3", new JSONObject(server.reports().get(reports)).getString("reportUserId"));
        // The photo report names the sender and carries no messageId.
        assertFalse(server.reports().get(reports).contains("messageId"));
    }

    @Test
    public void typingAtOpensTheMemberChooserAndTheChosenMemberIsInTheMessage() throws Exception {
        // The member is registered before login, so the login's member sync finds exactly one. The
        // "$1" in the name is a group reference to a regex replacement, so the asserted input text
        // shows it was inserted literally.
        ChatServer.shared().updateUser("{\"userId\":\"job-mate4\",\"userName\":\"Mate $1\",\"serverId\":404,\"allianceId\":\"al44\","
                + "\"allianceRank\":2,\"userLanguage\":\"en\"}");
        login("job-4", 404, "al44");
        await(() -> ChatApiManager.getInstance().getFriendManager().queryAllianceMembersCount() == 1); // from the server
        // Alliance messages go to type 2 with the server id and alliance id joined by "_".
        server.sendAs("job-mate4", 2, "404_al44", "hello al44");
        setSwitch("android_sdk_disable_version_150", false); // "@" on, as a game's config turns it on
        ChatSDKManager.showChatActivity(activity, 1, "");
        await(() -> FragmentUtil.get().getChatMainFragment() != null && list() != null);
        FragmentUtil.get().getChatMainFragment().getTabLayout().getTab(1).performClick();
        // Tab 1 is taken as the alliance chat once mChannelType's value is 2 and the earlier
        // message is shown.
        await(() -> list() != null && ((BaseChatFragment) now()).mChannelType.value() == 2 && text(list()).contains("hello al44"));
        EditText input = now().getView().findViewById(R.id.ecg_chatui_input_edit);

        input.setSelection(input.length());
        input.getText().insert(input.getSelectionStart(), "@"); // typed: the cursor moves past it
        View chooser = ((BaseChatFragment) now()).getFriendAtChoiceView();
        RecyclerView members = chooser.findViewById(R.id.ecg_recyclerview_friend_at);
        await(() -> chooser.isShown() && text(members).contains("Mate"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // an "@" added within 0.5 s of the clock's start is ignored
        // The tap closes the chooser and replaces the typed "@" with "@" plus the name and a
        // trailing space.
        row(members, "Mate").performClick();
        assertFalse(chooser.isShown());
        assertEquals("@Mate $1 ", input.getText().toString());
        input.append("hi");
        now().getView().findViewById(R.id.ecg_chatui_input_send_layout).performClick();

        // The two stored messages are "hello al44" and this one, so get(1) is the message just
        // sent.
        await(() -> server.messages(2, "404_al44").size() == 2);
        JSONObject sent = new JSONObject(server.messages(2, "404_al44").get(1));
        assertEquals("job-mate4", sent.getJSONObject("extra").getJSONArray("atUsers").getJSONObject(0).getString("userId"));
        await(() -> text(list()).contains("@Mate $1 hi")); // the "$1" of the name is shown as it is

        // a name typed right before a later "@" filters by what follows the "@" before the cursor
        AtFriendAdapter listed = (AtFriendAdapter) members.getAdapter();
        // The list reference is kept so the wait below can tell by identity when the adapter gets
        // freshly queried data.
        List<?> before = listed.getData();
        input.append("@");
        await(() -> chooser.isShown() && listed.getData() != before); // the members are queried again
        // The input was cleared by the send, so it now reads "@b", which matches no member.
        input.append("b");
        await(() -> !text(members).contains("Mate"));
        input.setSelection(0);
        input.getText().insert(0, "@");
        // The text is now "@M@b" with the cursor after "M"; the filter takes "M" from the "@" just
        // before the cursor, not from the later "@b".
        input.getText().insert(input.getSelectionStart(), "M");
        await(() -> listed.isInFilter && text(members).contains("Mate"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a pick within 0.5 s of the last one is ignored
        row(members, "Mate").performClick();
        // Only "@M" is replaced by the chosen name; the "@b" after the cursor stays.
        assertEquals("@Mate $1 @b", input.getText().toString());
    }

    @Test
    public void anEmptyInputShowsTheLikeOnTheButtonAndTheSentLikeIsAPicture() throws Exception {
        login("job-5", 405, "al45");
        ChatSDKManager.showChatActivity(activity, 1000, "job-peer5");
        // the page has its conversation (a tap before that sends nothing)
        await(() -> now() instanceof ChatFragment && list() != null && ((ChatFragment) now()).mConversation != null);
        ImageView face = now().getView().findViewById(R.id.ecg_chatui_img_send);
        assertTrue(face.isShown());
        // With the input empty, the send button shows the like icon, checked through the
        // drawable's resource id.
        assertEquals(R.drawable.ecgnc_icon_message_awesome, shadowOf(face.getDrawable()).getCreatedFromResId());

        now().getView().findViewById(R.id.ecg_chatui_input_send_layout).performClick();
        await(() -> list().getChildCount() == 1);
        Spanned shown = (Spanned) ((TextView) list().getChildAt(0).findViewById(R.id.ecg_chatui_chat_message_content)).getText();
        // Exactly one GameResourceSpan in the row's text means the like is drawn as a picture.
        assertEquals(1, shown.getSpans(0, shown.length(), GameResourceSpan.class).length);
    }

    // ------------------------------------------------------------------ helpers

    private static View row(RecyclerView list, String content) {
        // Returns the first laid-out child whose visible text contains the content; a row that is
        // off screen has no child view, so it is not found and the call throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(content)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + content);
    }

    private static String[] names(File dir) {
        // File.list() returns null when the directory does not exist or cannot be read; the empty
        // array keeps the callers' loops and set building working.
        String[] names = dir.list();
        return names == null ? new String[0] : names;
    }

    private static void setSwitch(String name, boolean on) {
        // Sets the named boolean in the map returned by the config manager's getSwitch().
        ChatApiManager.getInstance().getConfigManager().getSwitch().put(name, on);
    }
}
