/*
 * Robolectric tests of the chat's data jobs against the shared ChatServer. setUp registers two
 * other users on that server, inits the SDK as ME and waits until ME is logged in and connected
 * with the login syncs settled. Each test then drives one area through ChatSDKManager or
 * ChatApiManager and checks both the local state and the server's records. Rx Singles are read
 * through get with a 10 s timeout, and asynchronous effects are polled with await while the main
 * looper is idled.
 */
package com.dalrolio.ecg.chat.core;

import android.app.Activity;
import android.os.Looper;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerLoginTest;
import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.filetransfer.FileTransferAdapter;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.UserRelation;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.utils.SPUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stub.chatserver.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The data jobs of the chat (users, relations, conversations, friends, groups, alliance,
 * translation, files) through ChatSDKManager and ChatApiManager, against the chat-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDataJobsTest {
    private static final String APP = "data_app";
    private static final String ME = "data_me";
    private static final String PEER = "data_peer";
    private static final String OTHER = "data_other";
    /**
     * The country channel id is this server id, and the alliance channel id is SERVER_ID + "_" +
     * allianceId, for example "31_data_a1".
     */
    private static final int SERVER_ID = 31;
    private static final String ALLIANCE = "data_a1";

    /**
     * The server is shared, so counts such as reports and groups are compared with a value taken
     * before each action.
     */
    private ChatServer server;

    /**
     * A game side that ignores every call; the string functions return "".
     */
    private static final UnityFunCall GAME = new UnityFunCall() {
        public void callVoidFun(String funName) { }
        public void callVoidFun(String funName, String param) { }
        public String callStringFun(String funName) { return ""; }
        public String callStringFun(String funName, String param) { return ""; }
    };

    @Before
    public void setUp() throws Exception {
        server = ChatServer.shared();
        // PEER is placed in ALLIANCE and OTHER in no alliance. Both are registered again before
        // every test.
        server.updateUser(user(PEER, "Peer", ALLIANCE));
        server.updateUser(user(OTHER, "Other", ""));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UserInfo slots by position: vipLevel = serverId, allianceId = language, allianceRank =
        // lordLevel, allianceName = allianceId, country = alliance short name, avatarVer = rank.
        ChatSDKManager.initSDK(activity, APP, "device", ME, "Me", "", 0L, SERVER_ID, 1, "en", 5,
                ALLIANCE, "DA", 4, "{}", GAME);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Both checks are needed: the server's login record and the client's transport
                // connection.
                return server.isLoggedIn(ME) && ChatTransportManager.getInstance().isConnected();
            }
        });
        // the history syncs of the login are done (else a message sent now comes twice, pushed and synced)
        ChatSDKManagerLoginTest.Game.settle();
    }

    /**
     * Both users speak "de", while ME uses "en", so their messages get translated into "[en] …".
     */
    private static String user(String id, String name, String allianceId) {
        return "{\"userId\":\"" + id + "\",\"userName\":\"" + name + "\",\"serverId\":" + SERVER_ID
                + ",\"allianceId\":\"" + allianceId + "\",\"allianceRank\":1,\"userLanguage\":\"de\"}";
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each idle. The short sleep lets background threads make
        // progress between polls.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static <T> T get(io.reactivex.Single<T> single) {
        return single.timeout(10, java.util.concurrent.TimeUnit.SECONDS).blockingGet();
    }

    /**
     * Returns the single conversation with that peer from the current list, or null when there is
     * none.
     */
    private IConversation singleWith(String peer) {
        for (IConversation c : get(ChatApiManager.getInstance().getConversationManager().querySingleConversationList()).getConversions()) {
            if (c.getChannelType() == ChannelType.SINGLE && peer.equals(c.getChannelId())) {
                return c;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ user and alliance

    @Test
    public void updateUserChangesLocalAndServerUserAndANewAllianceResyncsTranslatedHistory() throws Exception {
        final String alliance2 = "data_a2";
        // OTHER joins alliance2 so it can post "welcome to a2" to channel "31_data_a2" before ME
        // moves there.
        server.updateUser(user(OTHER, "Other", alliance2));
        server.sendAs(OTHER, 2, SERVER_ID + "_" + alliance2, "welcome to a2");
        // The user's auto-translate setting is on. The SDK writes it from the config only when it inits
        // a user (here once, in an earlier test, asynchronously), and each test has its own app storage.
        SPUtil.setBoolean("auto_translate", true);

        // ME's arguments change to level 2, lordLevel 6 and alliance2.
        ChatSDKManager.updateUser(ME, "Me Two", "", 0L, SERVER_ID, 2, "en", 6, alliance2, "D2", 4, "{}");

        // The local user name changes at once; the server's copy is updated asynchronously.
        assertEquals("Me Two", UserManager.getInstance().getCurrentUser().getUserName());
        await(new Callable<Boolean>() {
            public Boolean call() {
                String user = server.user(ME);
                return user != null && user.contains("\"allianceId\":\"" + alliance2 + "\"") && user.contains("\"lordLevel\":6");
            }
        });
        // The new alliance's channel is synced from the history service, and its messages of other
        // languages are translated automatically into the user's.
        await(new Callable<Boolean>() {
            public Boolean call() {
                ECKChannelInfoWrapper wrapper = ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.ALLIANCE);
                List<MessageInfo> list = wrapper.channelInfo.getMessageList();
                // The alliance wrapper must now point at "31_data_a2", and its last message must
                // carry the translation "[en] welcome to a2".
                return (SERVER_ID + "_" + alliance2).equals(wrapper.channelInfo.getChannelId()) && !list.isEmpty()
                        && "[en] welcome to a2".equals(list.get(list.size() - 1).getTranslatedMessage());
            }
        });
        // ME's original profile is restored so later tests run with ALLIANCE.
        ChatSDKManager.updateUser(ME, "Me", "", 0L, SERVER_ID, 1, "en", 5, ALLIANCE, "DA", 4, "{}");
    }

    @Test
    public void allianceInfoFromGameAndMembersFromServer() throws Exception {
        // The game supplies a member list that contains only OTHER.
        ChatSDKManager.updateAllianceInfo("{\"allianceId\":\"" + ALLIANCE + "\",\"allianceShortName\":\"DA\","
                + "\"allianceMembers\":[{\"userId\":\"" + OTHER + "\",\"userName\":\"Other\",\"allianceRank\":2}]}");
        List<IFriend> members = get(ChatApiManager.getInstance().getFriendManager().queryAllianceMembersList()).getFriendList();
        assertEquals(1, members.size());
        assertEquals(OTHER, members.get(0).getFriendId());

        // The server's member list of the alliance (PEER and ME) replaces it.
        AllianceManager.getInstance().requestAllianceMembers(ALLIANCE, UserManager.getInstance().getCurrentUser());
        // The server's list of ALLIANCE holds PEER, so PEER appearing means that list has arrived.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AllianceManager.getInstance().getAllianceMember(PEER) != null;
            }
        });
        // OTHER is gone, so the server's list replaces the game's list rather than being merged
        // into it.
        assertNull(AllianceManager.getInstance().getAllianceMember(OTHER));
    }

    // ------------------------------------------------------------------ user operations

    @Test
    public void reportAvatarReachesServer() throws Exception {
        // Reports from earlier tests stay on the shared server, so the new report is the one at
        // index before.
        final int before = server.reports().size();
        ChatSDKManager.reportAvatar(PEER);

        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.reports().size() > before;
            }
        });
        JsonObject report = JsonParser.parseString(server.reports().get(before)).getAsJsonObject();
        // A report of an avatar is stored with kind "photo".
        assertEquals("photo", report.get("kind").getAsString());
        assertEquals(PEER, report.get("reportUserId").getAsString());
        assertEquals(ME, report.get("userId").getAsString());
    }

    @Test
    public void shieldUnshieldAndRelationsAreKeptOnServer() throws Exception {
        ChatApiManager api = ChatApiManager.getInstance();
        assertTrue(get(api.getChatOp().shieldFriend(OTHER)));
        // The local shield flag is set at once; the server's relation record follows
        // asynchronously.
        assertTrue(api.getChatOp().isShieldFriend(OTHER));
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The server's relation JSON must list friend false before shield true for this
                // substring to match.
                return server.relations(ME).contains("\"relationUserId\":\"" + OTHER + "\",\"userRelation\":{\"friend\":false,\"shield\":true");
            }
        });
        List<IFriend> shielded = get(api.getFriendManager().querySingleShieldFriendList()).getFriendList();
        assertEquals(OTHER, shielded.get(0).getFriendId());
        assertTrue(shielded.get(0).isShield());

        // The relation list read back from the server has OTHER first.
        List<UserRelationInfo> relations = get(api.getChatOp().queryUserRelationList(new UserRelationParams(APP, ME)));
        assertEquals(OTHER, relations.get(0).getUserRelationId());
        assertTrue(relations.get(0).getUserRelation().isShield());

        assertTrue(get(api.getChatOp().unShieldFriend(OTHER)));
        assertFalse(api.getChatOp().isShieldFriend(OTHER));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.relations(ME).contains("\"shield\":false");
            }
        });

        // a friend whose messages don't notify is still a friend when the relations load from the server
        assertTrue(get(api.getChatOp().updateUserRelationList(new UserRelationInfo(APP, ME, OTHER, new UserRelation(true, false, false)))));
        // Relations are reloaded from the server, so the checks below read what the server kept.
        UserManager.getInstance().getUserRelation().initUserRelation();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return UserManager.getInstance().getUserRelation().isUnNotify(OTHER);
            }
        });
        assertTrue(UserManager.getInstance().getUserRelation().isFriend(OTHER));
    }

    @Test
    public void reportMessageBanAndUserInfo() throws Exception {
        ChatApiManager api = ChatApiManager.getInstance();
        // sendAs returns the stored record, whose "serverUUid" is the id used for the report.
        String stored = server.sendAs(PEER, 1000, ME, "bad words");
        String messageId = JsonParser.parseString(stored).getAsJsonObject().get("serverUUid").getAsString();
        int before = server.reports().size();

        assertTrue(get(api.getChatOp().reportMessage(PEER, messageId, ME, ChannelType.SINGLE)));
        assertEquals(messageId, JsonParser.parseString(server.reports().get(before)).getAsJsonObject().get("messageId").getAsString());
        // An unknown message is refused.
        assertFalse(get(api.getChatOp().reportMessage(PEER, "no-such-message", ME, ChannelType.SINGLE)));

        // The 60 is minutes: the ban must end more than 59 × 60000 ms from now.
        assertTrue(get(api.getChatOp().banMessage(OTHER, 60L)));
        assertTrue(server.banEnd(OTHER) > System.currentTimeMillis() + 59 * 60000L);
        // A duration of 0 lifts the ban, and the server then holds 0 as the end.
        assertTrue(get(api.getChatOp().banMessage(OTHER, 0L)));
        assertEquals(0L, server.banEnd(OTHER));

        // getUserInfo returns the server's profile of PEER, whose name is "Peer".
        List<QueryUserInfoData> info = get(api.getChatOp().getUserInfo(PEER));
        assertEquals("Peer", info.get(0).getUserInfo().getUserName());
    }

    // ------------------------------------------------------------------ conversations

    @Test
    public void receivedMessageMakesAConversationThatIsReadToppedAndDeleted() throws Exception {
        server.sendAs(PEER, 1000, ME, "hello there");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // the push is stored first and counted as unread after that
                return singleWith(PEER) != null && !singleWith(PEER).getMessages().isEmpty() && singleWith(PEER).getUnreadCount() > 0;
            }
        });
        IConversation conversation = get(ChatApiManager.getInstance().getConversationManager()
                .querySingleConversation(PEER, ChannelType.SINGLE));
        List<IMessage> messages = conversation.getMessages();
        IMessage last = messages.get(messages.size() - 1);
        assertEquals("hello there", last.getContent());

        ChannelInfo channel = ((ECKChannelInfoWrapper) conversation.getChannelController()).channelInfo;
        // Marking as read sets the unread count to 0 and the last read time to the last message
        // time, which is at least the message's own time.
        assertTrue(conversation.markAsRead());
        assertEquals(0, channel.getUnreadMessageCount());
        assertEquals(channel.getLastMessageTime(), channel.getLastReadMessageTime());
        assertTrue(channel.getLastReadMessageTime() >= last.getTime());

        // Top and no-disturb are read back through a fresh query of the list, not just from this
        // object.
        conversation.setTop(true, 1234L, true);
        conversation.setNoDisturb(true, true);
        assertTrue(singleWith(PEER).isTop());
        assertTrue(singleWith(PEER).isNoDisturb());

        // After deletion, the conversation no longer appears in the single conversation list.
        assertTrue(conversation.delete());
        assertNull(singleWith(PEER));
    }

    @Test
    public void sentMessageIsRecalled() throws Exception {
        final IConversation conversation = get(ChatApiManager.getInstance().getConversationManager()
                .querySingleConversation(OTHER, ChannelType.SINGLE));
        // Casting null to List selects the overload that takes a list.
        conversation.sendMessage("to be recalled", (List) null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The single channel is stored on the server under ME + "_" + OTHER.
                return server.messages(1000, ME + "_" + OTHER).toString().contains("to be recalled")
                        && conversation.getLastMessage() != null
                        && "to be recalled".equals(conversation.getLastMessage().getContent());
            }
        });
        // The server's UUID of the sent message is read from its MessageInfo and used as the
        // recall's messageId.
        final MessageInfo sent = (MessageInfo) conversation.getLastMessage().getMessage();
        Map<String, Object> param = new HashMap<>();
        param.put("appId", APP);
        param.put("messageId", sent.getServerUUID());
        param.put("channelType", ChannelType.SINGLE.value());
        param.put("channelId", OTHER);
        conversation.recallMessage(param);

        await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.messages(1000, ME + "_" + OTHER).toString().contains("to be recalled")
                        && sent.getRecalled() != 0;
            }
        });
        // the server's reply to the user's own message adds nothing to the unread count
        assertEquals(0, conversation.getUnreadCount());
    }

    @Test
    public void loadMoreReadsOlderMessagesFromTheStoreUntilAShortRead() throws Exception {
        // Its own peer id keeps these 23 messages apart from other tests' conversations.
        final String peer = "data_more";
        // Messages m0 to m22 are sent oldest first.
        for (int i = 0; i < 23; i++) {
            server.sendAs(peer, 1000, ME, "m" + i);
        }
        await(new Callable<Boolean>() {
            public Boolean call() {
                return singleWith(peer) != null && singleWith(peer).getMessages().size() == 23;
            }
        });
        // Only the store keeps them now, as after a restart; opening the conversation reads the newest 20 back.
        ChannelInfo channel = ((ECKChannelInfoWrapper) singleWith(peer).getChannelController()).channelInfo;
        for (MessageInfo m : channel.getMessageList()) {
            channel.deleteMessage(m);
        }
        // The channel is told more history exists, so the store is read again.
        channel.setHasMoreMessage(true);
        ConversationManager conversations = ChatApiManager.getInstance().getConversationManager();
        // Reading back the newest 20 of the 23 gives m3 to m22, so m3 comes first.
        assertEquals("m3", ((IMessage) get(conversations.querySingleConversation(peer, ChannelType.SINGLE)).getMessages().get(0)).getContent());

        // Asking for 2 more gives m1 and m2 in front of the 20, 22 messages in all. Because the
        // read was full, more history may remain.
        List<IMessage> more = get(conversations.querySingleMoreMessage(peer, ChannelType.SINGLE, 2)).getMessages();
        assertEquals(22, more.size());
        assertEquals("m1", more.get(0).getContent());
        assertTrue(channel.hasMoreMessage());

        // Only m0 is older: a short read ends the history.
        more = get(conversations.querySingleMoreMessage(peer, ChannelType.SINGLE, 5)).getMessages();
        assertEquals("m0", more.get(0).getContent());
        assertFalse(channel.hasMoreMessage());
    }

    @Test
    public void bannedUserMayNotSend() throws Exception {
        final IConversation conversation = get(ChatApiManager.getInstance().getConversationManager()
                .querySingleConversation(PEER, ChannelType.SINGLE));
        assertTrue(conversation.isSendEnable());
        // A ban pushed by the server disables sending, and a ban end of 0 enables it again.
        server.banUser(ME, System.currentTimeMillis() + 60000L);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !conversation.isSendEnable();
            }
        });
        server.banUser(ME, 0L);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return conversation.isSendEnable();
            }
        });
    }

    // ------------------------------------------------------------------ friends

    @Test
    public void acceptedFriendIsListedAndKeptOnServer() throws Exception {
        FriendManager friends = ChatApiManager.getInstance().getFriendManager();
        // PEER's user info is stored locally first, so accepting PEER has a user to mark.
        UserManager.getInstance().updateOrInsertUserInfo(
                new UserInfo(PEER, "Peer", "", 0L, SERVER_ID, 1, "de", 1, ALLIANCE, "DA", 1, "{}"));
        friends.acceptFriend(PEER);

        IFriend friend = friends.getFriend(PEER);
        // The stored user, wrapped again, reports accepted.
        assertTrue(BaseFriend.wrapNew(UserManager.getInstance().getUser(PEER)).isAccept());
        assertEquals(PEER, friend.getFriendId());
        boolean listed = false;
        for (IFriend f : get(friends.querySingleFriendList()).getFriendList()) {
            // The list may hold other friends, so every entry is checked for PEER.
            listed |= PEER.equals(f.getFriendId());
        }
        assertTrue(listed);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The server's relation for PEER must show friend true.
                return server.relations(ME).contains("\"relationUserId\":\"" + PEER + "\",\"userRelation\":{\"friend\":true");
            }
        });

        // Refusing removes the local friend relation.
        friends.refuseFriend(PEER);
        assertFalse(UserManager.getInstance().getUserRelation().isFriend(PEER));
    }

    // ------------------------------------------------------------------ groups

    @Test
    public void groupIsCreatedRenamedChangedAndLeft() throws Exception {
        final GroupManager groups = ChatApiManager.getInstance().getGroupManager();
        // Groups from earlier tests stay on the server, so the count is taken before creating one.
        final int before = server.groupsOf(ME).size();
        groups.createGroup("Team", Arrays.asList(PEER));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.groupsOf(ME).size() > before && !get(groups.querySingleGroupList()).getGroupList().isEmpty();
            }
        });
        // The newest of ME's groups on the server, the last in its list, is the one just created.
        final String id = server.groupsOf(ME).get(server.groupsOf(ME).size() - 1);
        IGroup group = get(groups.querySingleGroup(id, ChannelType.GROUP));
        assertEquals(id, group.getChannelId());

        groups.renameGroup(id, "Renamed");
        // addMembers takes the group's name as well as its id.
        groups.addMembers("Renamed", id, Collections.singletonList(OTHER));
        await(new Callable<Boolean>() {
            public Boolean call() {
                String g = server.group(id);
                return g.contains("Renamed") && g.contains(OTHER);
            }
        });
        // Deleting OTHER takes it out of the server's group record.
        groups.deleteMembers("Renamed", id, Collections.singletonList(OTHER));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.group(id).contains(OTHER);
            }
        });

        // After quitting, the group is no longer listed among ME's groups on the server.
        groups.quitGroup(id);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.groupsOf(ME).contains(id);
            }
        });
    }

    // ------------------------------------------------------------------ translation and files

    @Test
    public void messageIsTranslatedIntoTheUsersLanguage() throws Exception {
        server.sendAs(PEER, 1000, ME, "guten Tag");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return singleWith(PEER) != null && singleWith(PEER).getLastMessage() != null
                        && "guten Tag".equals(singleWith(PEER).getLastMessage().getContent());
            }
        });
        List<IMessage> messages = singleWith(PEER).getMessages();
        IMessage message = messages.get(messages.size() - 1);

        // translate succeeds and puts the text in ME's language, "en", as "[en] guten Tag".
        assertTrue(get(message.translate()));
        assertEquals("[en] guten Tag", message.getTranslateMessage());
    }

    @Test
    public void pictureIsUploadedSentAndVoiceDownloaded() throws Exception {
        // A 5-byte file in the app's cache directory serves as the picture.
        File image = new File(ChatCommonManager.getInstance().getContext().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        IConversation conversation = get(ChatApiManager.getInstance().getConversationManager()
                .querySingleConversation(PEER, ChannelType.SINGLE));
        conversation.sendPicture(image.getPath(), 10, 20);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The picture message is stored on the server with showType 5.
                return server.messages(1000, ME + "_" + PEER).toString().contains("\"showType\":5");
            }
        });
        List<String> stored = server.messages(1000, ME + "_" + PEER);
        JsonObject picture = JsonParser.parseString(stored.get(stored.size() - 1)).getAsJsonObject();
        // The upload's URL is in the stored record's extra.mediaUrl, and the server's file at that
        // URL holds the same 5 bytes.
        String url = picture.getAsJsonObject("extra").get("mediaUrl").getAsString();
        assertTrue(Arrays.equals(new byte[]{1, 2, 3, 4, 5}, server.file(url)));

        // The same file downloaded as a voice message, checked against its md5.
        final AtomicReference<String> path = new AtomicReference<>();
        // The download is given the file's MD5, so the downloaded file is checked against it.
        ChatApiManager.getInstance().getFileTransfer().downloadVoice(url, EncryptHelper.calculateMD5(image), "x",
                new FileTransferAdapter() {
                    @Override
                    public void onTransferComplete(String url, String extra) {
                        // The first argument, named url, holds the local path of the downloaded
                        // file, and that path is then opened as a file.
                        path.set(url);
                    }
                });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return path.get() != null;
            }
        });
        // The downloaded file has the same 5 bytes as the upload.
        assertEquals(5, new File(path.get()).length());
    }
}
