/*
 * Drives the chat UI SDK end to end under Robolectric against a ChatServer stub shared by the
 * whole process. Each test either logs a user in through ChatSDKManager.initSDK and waits for the
 * server and the transport to agree, or calls a manager directly. Results are observed in three
 * places: UnityPlayer.receiver for messages sent to the game, callbacks captured into queues or
 * one-element arrays, and the server's own records of logins, uploads and reports. The server, the
 * skin resources, LanguageManager and UnityPlayer.receiver are process-wide, so some tests put
 * them back at the end. The await helper polls a condition while idling the main looper, so posted
 * work and replies can land.
 */
package com.dalrolio.ecg.chatui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.dynamic.DynamicResourceManager;
import com.dalrolio.ecg.chatui.dynamic.DynamicUIManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.game.model.GameResourceSpan;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.picture.PictureApi;
import com.dalrolio.ecg.chatui.picture.PictureSDKManager;
import com.dalrolio.ecg.chatui.picture.utils.Utils;
import com.dalrolio.ecg.chatui.quickaction.IQuickAction;
import com.dalrolio.ecg.chatui.quickaction.QuickActionFactory;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.dalrolio.ecg.chatui.voice.VoiceRecord;
import com.lanvetor.chatui.sdk.R;
import com.soundcloud.android.crop.CropImageActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import skin.support.content.res.SkinCompatResources;
import stub.chatserver.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat UI's logic jobs: the game's picture choose/crop/upload, the dynamic UI config with its skin and language
 * packages, the language lookup order, emoji in text, quick actions on a message and voice recording.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatUiLogicTest {

    /**
     * Created once in startServer and reconfigured by single tests (for example uiPackages); the
     * UI-package test puts its setting back before it ends.
     */
    private static ChatServer server;

    /**
     * Game side of the Unity bridge, given to initSDK and to UnityManager. Only
     * callStringFun("getDialogFromGame", key) answers with content, "game " plus the key, so a
     * language lookup that falls back to the game for logic_t3 gets "game logic_t3". Every other
     * call answers an empty string or does nothing.
     */
    private static final UnityFunCall GAME = new UnityFunCall() {
        public void callVoidFun(String funName) { }
        public void callVoidFun(String funName, String param) { }
        public String callStringFun(String funName) { return ""; }
        public String callStringFun(String funName, String param) { return "getDialogFromGame".equals(funName) ? "game " + param : ""; }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        // shared() gives one instance for the process, so users and messages carry over between
        // tests; each test that logs in uses its own userId.
        server = ChatServer.shared();
    }

    /** The game's initSDK for this user; returns the game's activity once the user is logged in. */
    private static Activity login(String userId) throws Exception {
        // A fresh Robolectric activity is passed to initSDK as the game's activity and returned,
        // so a test can inflate views and show popups on it.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Server id 41 is the same serverId the peer is given in quickActionsOnAReceivedMessage;
        // GAME is the bridge that language fallbacks reach.
        ChatSDKManager.initSDK(game, "logic_app", "device", userId, "Me", "", 0L, 41, 1, "en", 5, "", "", 0, "{}", GAME);
        // Login completes asynchronously, so the helper returns only once the server records the
        // user and the transport reports connected.
        await(() -> server.isLoggedIn(userId) && ChatTransportManager.getInstance().isConnected());
        return game;
    }

    /** The game picks a picture: it is cropped square to the asked size, uploaded, and the URL goes back to Unity. */
    @Test
    public void gameChoosesCropsAndUploadsAPicture() throws Exception {
        // Keeps only messages that mention PictureResult, so the poll below gets the upload result
        // and not other traffic to Unity.
        BlockingQueue<String> unity = new LinkedBlockingQueue<>();
        // The receiver is static and stays set after this test; the voice test replaces it with
        // its own filter.
        UnityPlayer.receiver = (gameObject, method, message) -> {
            if (message.contains("PictureResult")) {
                unity.add(message);
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted beforehand, so the pick starts at once with no permission
        // request in between.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The 400x300 source is not square, so the 128x128 check at the end shows the picture
            // was cropped and scaled, not passed through at its own size.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Asks for a gallery pick with a 128x128 output; the outcome reaches Unity, not a
        // callback.
        PictureSDKManager.chooseAndUploadPicture(game, "https://files.example/assets/upload_picture", 7, "open-1", "auth", 128, 128,
                PictureApi.PICTURE_FROM_PICK, "tip");

        ShadowActivity shadow = shadowOf(game);
        // Two activities for result follow in order: the pick, answered with the file's URI, then
        // the crop that the SDK starts in response.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The shadow does not run started activities, so a real CropImageActivity is run on the
        // crop intent and its result is fed back as the crop's answer.
        Intent cropped = runCrop(crop);
        shadow.receiveResult(crop, Activity.RESULT_OK, cropped);

        // The Unity message is JSON whose methodParam is itself a JSON string, hence the two
        // parses; poll waits up to 10 s, and a timeout gives null and makes the parse fail.
        JSONObject result = new JSONObject(new JSONObject(unity.poll(10, TimeUnit.SECONDS)).getString("methodParam"));
        assertEquals(result.toString(), PictureApi.CODE_OK, result.getInt("code"));
        String url = result.getString("url");
        assertTrue(url, url.contains("/files/"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // The URL is looked up in the stub server's stored uploads; decoding only the bounds reads
        // the image header, which gives the uploaded size without loading pixels.
        byte[] uploaded = server.file(url);
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, size);
        assertEquals(128, size.outWidth);
        assertEquals(128, size.outHeight);
    }

    /** The chat's pick is not cropped: the picked file comes back with its size; a denial or a cancelled camera comes back
     *  with its code (the camera writes to the app's FileProvider). */
    @Test
    public void chatPickGivesThePictureAsItIsAndADeniedPermissionIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(app.getCacheDir(), "chat.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        // Each result is flattened to "error path WxH", so one string comparison checks all four
        // values; failures carry a null path and -1 sizes.
        PictureApi.ChatPictureChooseCallback callback = (path, width, height, error) -> results.add(error + " " + path + " " + width + "x" + height);

        // With the permission denied, the SDK asks for it through the fragment it adds under the
        // tag picture_sdk_fragment.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PictureSDKManager.choosePicture(chat, PictureApi.PICTURE_FROM_PICK, "tip", callback);
        android.app.Fragment fragment = chat.getFragmentManager().findFragmentByTag("picture_sdk_fragment");
        // Robolectric does not answer the request by itself, so the denial is handed to the
        // fragment's onRequestPermissionsResult directly.
        fragment.onRequestPermissionsResult(50004, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        // A denied permission comes back as code 3 with no path and a -1x-1 size.
        assertEquals("3 null -1x-1", results.poll());
        // Idling runs whatever the SDK posted before the next choosePicture starts.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PictureSDKManager.choosePicture(chat, PictureApi.PICTURE_FROM_PICK, "tip", callback);
        ShadowActivity shadow = shadowOf(chat);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // A chat pick is not cropped: code 0, the picked file's own path and its 300x200 size.
        assertEquals("0 " + picture.getPath() + " 300x200", results.poll());
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PictureSDKManager.choosePicture(chat, PictureApi.PICTURE_FROM_CAMERA, "tip", callback);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        // The camera intent carries the URI the camera is to write to; the check pins it to this
        // app's FileProvider authority.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dalrolio.twd.gp.fileprovider", output.getAuthority());
        // A cancelled camera returns no data and comes back as code 1, with the same null path and
        // -1 sizes as a denial.
        shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals("1 null -1x-1", results.poll());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The UI config names a skin and a language package: both are downloaded and md5-checked, the chat's strings come
     *  from the language package and the skin package goes to the skin loader. */
    @Test
    public void uiConfigPackagesAreDownloadedCheckedAndUsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The build's resources APK is read as the skin package's bytes; uiPackages makes the
        // server's UI config name this skin and a zip with an English language file.
        byte[] skin = java.nio.file.Files.readAllBytes(new File(skinApk()).toPath());
        server.uiPackages(skin, "1", zip("ECK_en.ini", "logic_ui=From the config's package\n"), "1");

        // The UI config arrives only after login, so the packages land asynchronously and the
        // await below waits for both the language key and a non-default skin.
        login("ui_me");

        await(() -> "From the config's package".equals(LanguageManager.getLangKey("logic_ui"))
                && !SkinCompatResources.getInstance().isDefaultSkin());
        String skinFile = DynamicUIManager.getInstance().getDynamicSkinFile(app);
        // Equal MD5s of the source APK and the stored skin file show the download is
        // byte-identical, not just present.
        assertEquals(Utils.calculateMD5(new File(skinApk())), Utils.calculateMD5(new File(skinFile)));
        // A package file that is gone while its record stays is downloaded again at the next check, and used.
        File language = new File(DynamicResourceManager.getInstance().getLocalDynamicResourceFile(app, DynamicUIManager.LANGUAGE));
        // Only the file is deleted; its local record still says the package is current, so the
        // next check has to notice the missing file itself.
        assertTrue(language.delete());
        // The skin is reset and the language reloaded from the deleted path, so both start from
        // the default and the later await can only pass after a fresh download.
        SkinCompatResources.getInstance().reset();
        LanguageManager.getInstance().initLanguage(app, "en", language.getPath());
        // Confirms the package text is gone before DynamicUIManager.init runs the check again.
        await(() -> !"From the config's package".equals(LanguageManager.getLangKey("logic_ui")));
        DynamicUIManager.getInstance().init(app);
        await(() -> "From the config's package".equals(LanguageManager.getLangKey("logic_ui"))
                && !SkinCompatResources.getInstance().isDefaultSkin());
        // The server and the skin resources are shared by the tests of this process.
        server.uiPackages(null, null, null, null);
        SkinCompatResources.getInstance().reset();
    }

    /** The resources APK of this build, standing in for a skin package. */
    static String skinApk() throws Exception {
        // Reads a test config properties file from the classpath; its android_resource_apk entry
        // gives the path of the packaged resources.
        java.util.Properties p = new java.util.Properties();
        try (java.io.InputStream in = ChatUiLogicTest.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            p.load(in);
        }
        return p.getProperty("android_resource_apk");
    }

    /** Emoji tokens in a text get image spans (unknown tokens stay text); a text of only emojis is told apart. */
    @Test
    public void emojiTokensInATextBecomeImages() {
        // Three bracket tokens, of which [nope] is not a known emoji, so only two spans are
        // expected.
        SpannableStringBuilder text = new SpannableStringBuilder("hi [smile] [nope] [cry]");

        EmojiManager.getInstance().replaceWithImages(RuntimeEnvironment.getApplication(), text, 40f, 0f);

        // The checks count on getSpans giving the spans in text order: [smile] first, then [cry].
        GameResourceSpan[] spans = text.getSpans(0, text.length(), GameResourceSpan.class);
        assertEquals(2, spans.length);
        assertEquals("[smile]", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("[cry]", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        // isOnlyEmojis works on a plain string; a single unknown token such as [nope] makes it
        // false.
        assertTrue(EmojiManager.isOnlyEmojis("[smile] [cry]"));
        assertFalse(EmojiManager.isOnlyEmojis("[smile] [nope]"));
    }

    /** Long-press on a received message lists its quick actions; copy puts its text on the clipboard and a confirmed
     *  report reaches the server. */
    @Test
    public void quickActionsOnAReceivedMessage() throws Exception {
        Activity game = login("qa_me");
        // Registers the peer with the same serverId 41 as the logged-in user before it sends.
        server.updateUser("{\"userId\":\"qa_peer\",\"userName\":\"Peer\",\"serverId\":41,\"userLanguage\":\"en\"}");
        // The serverUUid the send returns is what the server's report list is later searched for.
        String messageId = new JSONObject(server.sendAs("qa_peer", 1000, "qa_me", "copy me")).getString("serverUUid");
        IMessage[] received = new IMessage[1];
        // The one-element array lets the lambda keep the message it found; polling covers the
        // delay between the send and the local store.
        await(() -> (received[0] = lastMessage("qa_peer")) != null);
        // The real receive-text row is inflated and bound to the message, so QuickActionFactory
        // gets the same kind of view the chat list gives it.
        MessageItemView row = (MessageItemView) LayoutInflater.from(game).inflate(R.layout.ecg_chatui_chat_item_text_receive, null);
        row.setMessageContent(MessageItem.wrap(received[0]));

        // createAndShow builds the popup; create is called again only to read the action types,
        // and each type's index in that list is used as its menu item id.
        PopupMenu popup = QuickActionFactory.createAndShow(game, row, row, received[0]);
        List<QuickActionType> types = new ArrayList<>();
        for (IQuickAction action : QuickActionFactory.create(row, received[0])) {
            types.add(action.getAction());
        }
        // Shield sits at index 1, which the later awaits read to watch it turn into UNSHIELD and
        // back.
        assertEquals(Arrays.asList(QuickActionType.COPY, QuickActionType.SHIELD, QuickActionType.REPORT_MESSAGE), types);
        assertEquals(types.size(), popup.getMenu().size());

        popup.getMenu().performIdentifierAction(types.indexOf(QuickActionType.COPY), 0);
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Report asks for confirmation first; the positive button sends it, and the await looks
        // for the message id among the server's reports.
        popup.getMenu().performIdentifierAction(types.indexOf(QuickActionType.REPORT_MESSAGE), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.reports().toString().contains(messageId));

        popup.getMenu().performIdentifierAction(types.indexOf(QuickActionType.SHIELD), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A fresh create is made on each poll, because the list reflects the current relation;
        // after shielding, index 1 becomes UNSHIELD.
        await(() -> QuickActionFactory.create(row, received[0]).get(1).getAction() == QuickActionType.UNSHIELD);

        // unshield takes no confirmation; it also keeps the shield out of the next user's relations, which only
        // a login with history reloads
        QuickActionFactory.createAndShow(game, row, row, received[0]).getMenu().performIdentifierAction(1, 0);
        // Item id 1 is now the unshield action; with no dialog it applies at once and the slot
        // goes back to SHIELD.
        await(() -> QuickActionFactory.create(row, received[0]).get(1).getAction() == QuickActionType.SHIELD);
    }

    /**
     * Newest message of the single chat with peer, or null while the conversation or its messages
     * are not there yet, so await keeps polling; a query slower than 10 s throws instead of
     * returning null.
     */
    private static IMessage lastMessage(String peer) {
        IConversation conversation = ChatApiManager.getInstance().getConversationManager().querySingleConversation(peer, ChannelType.SINGLE)
                .timeout(10, TimeUnit.SECONDS).blockingGet();
        List<IMessage> messages = conversation == null ? null : conversation.getMessages();
        return messages == null || messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Recording a voice message pauses the game's sound and hands the file on when it stops, then restores the sound. */
    @Test
    public void voiceRecordingPausesAndRestoresTheGameSound() throws Exception {
        // No await is used, so the asserts count on the pause and restore messages arriving during
        // startRecord and stopRecord themselves.
        List<String> calls = new ArrayList<>();
        login("voice_me");
        // Set after login, so the login's own traffic to Unity is not counted; only GameSound
        // messages are kept.
        UnityPlayer.receiver = (gameObject, method, message) -> {
            if (message.contains("GameSound")) {
                calls.add(message);
            }
        };
        VoiceRecord record = new VoiceRecord();
        String[] finished = new String[1];
        long[] length = new long[1];
        // The listener writes the path, the send flag and the duration into arrays the lambda can
        // change; the flag is expected to echo stopRecord's argument.
        record.setVoiceRecordListener((path, duration, isSend) -> {
            finished[0] = path + " " + isSend;
            length[0] = duration;
        });

        record.startRecord(RuntimeEnvironment.getApplication());
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).contains("notifyPauseGameSound"));
        // stopRecord(true) hands the file on and restores the sound, so the restore is the second
        // call.
        record.stopRecord(true);

        assertTrue(finished[0], finished[0].endsWith(" true"));
        assertEquals(2, calls.size());
        assertTrue(calls.get(1), calls.get(1).contains("notifyRestoreGameSound"));

        // a stop with no recording running (released, or a failed start) reports no length
        record.stopRecord(true);
        // length holds the duration from the latest listener call.
        assertEquals(0, length[0]);
    }

    /** A key is looked up in the downloaded language package first, and what it lacks is asked from the game. */
    @Test
    public void languageKeysComeFromThePackageBeforeTheGame() throws Exception {
        // Fallback lookups go to the game through UnityManager, so the dot manager and the fun
        // call are set here directly, without a login.
        UnityManager.get().setDotManager((tag, param) -> { });
        UnityManager.get().setFunCall(GAME);
        Application app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getCacheDir(), "languages.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(zip("ECK_en.ini", "logic_t1=From the package\nlogic_t2=Hi {0}\n"));
        }

        // The package loads asynchronously, so the first key is awaited before the others are
        // read.
        LanguageManager.getInstance().initLanguage(app, "en", zip.getPath());

        await(() -> "From the package".equals(LanguageManager.getLangKey("logic_t1")));
        // {0} is replaced with the first argument, giving "Hi Ann".
        assertEquals("Hi Ann", LanguageManager.getLangKey("logic_t2", "Ann"));
        // logic_t3 is not in the package, so the lookup goes on to the game.
        assertEquals("game logic_t3", LanguageManager.getLangKey("logic_t3"));

        // An entry with an empty name before the language's file is passed over.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(""));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("ECK_en.ini"));
            out.write("logic_t1=From the second package\n".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The second package overwrites the same zip path, so the new value shows it was read
        // again.
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(bytes.toByteArray());
        }
        LanguageManager.getInstance().initLanguage(app, "en", zip.getPath());
        await(() -> "From the second package".equals(LanguageManager.getLangKey("logic_t1")));
    }

    /** A package of several KB in a multi-byte script reads back intact (no character is split between two reads). */
    @Test
    public void aChinesePackageOfSeveralKbReadsBackIntact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder ini = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            // Each line holds 12 three-byte UTF-8 characters plus 16 ASCII bytes: 12+36+3+1 = 52
            // bytes, or 6240 bytes for 120 lines, so a reader that decoded fixed byte chunks one
            // by one would split characters at chunk edges.
            ini.append(String.format("logic_zh%03d=兵营聊天第%03d行欢迎来到联盟\n", i, i));
        }
        File zip = new File(app.getCacheDir(), "languages_zh.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(zip("ECK_zh_CN.ini", ini.toString()));
        }

        // zh_CN selects the entry ECK_zh_CN.ini, the same ECK_<language>.ini naming the English
        // packages use.
        LanguageManager.getInstance().initLanguage(app, "zh_CN", zip.getPath());

        await(() -> "兵营聊天第000行欢迎来到联盟".equals(LanguageManager.getLangKey("logic_zh000")));
        // Every line is checked, since a split character would spoil only the lines at chunk
        // edges.
        for (int i = 0; i < 120; i++) {
            assertEquals(String.format("兵营聊天第%03d行欢迎来到联盟", i), LanguageManager.getLangKey(String.format("logic_zh%03d", i)));
        }
        LanguageManager.getInstance().initLanguage(app, "en", null); // the language of the other tests
    }

    /**
     * Builds an in-memory zip with one UTF-8 entry; closing the stream writes the zip's central
     * directory, so the bytes are complete only after the try block.
     */
    static byte[] zip(String entry, String text) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Waits up to 10 s, running the main looper meanwhile. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 000 ms from now; the condition is checked before any idling, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs what is queued on Robolectric's main looper, which is how posted
            // callbacks and UI updates happen between checks; the 20 ms sleep gives background
            // threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs android-crop's activity on the request and presses its done button (once its picture is loaded). */
    private static Intent runCrop(Intent request) throws Exception {
        // setup takes the activity through create, start and resume with the request intent, which
        // starts loading the picture the crop request names.
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        View done = activity.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        // Done is pressed on each poll until the activity finishes, since a click before the
        // picture has loaded does not finish it.
        await(() -> {
            done.performClick();
            return activity.isFinishing();
        });
        ShadowActivity shadow = shadowOf(activity);
        // The crop must end with RESULT_OK; its result intent carries the cropped output and is
        // handed back to be delivered to the game's activity.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }
}
