package com.dalrolio.ecg.chatui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.game.model.GameResourceSpan;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.picture.PictureApi;
import com.dalrolio.ecg.chatui.picture.PictureSDKManager;
import com.soundcloud.android.crop.CropImageActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.chatserver.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatUiLogicTest {

    private static ChatServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ChatServer.start();
        System.setProperty("chat.server.url", server.getHttpUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("chat.server.url");
        server.stop();
    }

    /** The game picks a picture: it is cropped square to the asked size, uploaded, and the URL goes back to Unity. */
    @Test
    public void gameChoosesCropsAndUploadsAPicture() throws Exception {
        BlockingQueue<String> unity = new LinkedBlockingQueue<>();
        UnityPlayer.receiver = (gameObject, method, message) -> unity.add(message);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        PictureSDKManager.chooseAndUploadPicture(game, "https://files.example/assets/upload_picture", 7, "open-1", "auth", 128, 128,
                PictureApi.PICTURE_FROM_PICK, "tip");

        ShadowActivity shadow = shadowOf(game);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Intent cropped = runCrop(crop);
        shadow.receiveResult(crop, Activity.RESULT_OK, cropped);

        JSONObject result = new JSONObject(new JSONObject(unity.poll(10, TimeUnit.SECONDS)).getString("methodParam"));
        assertEquals(result.toString(), PictureApi.CODE_OK, result.getInt("code"));
        String url = result.getString("url");
        assertTrue(url, url.contains("/files/"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        byte[] uploaded = server.file(url);
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, size);
        assertEquals(128, size.outWidth);
        assertEquals(128, size.outHeight);
    }

    /** The chat's pick is not cropped: the picked file comes back with its size; a denied permission comes back as code 3. */
    @Test
    public void chatPickGivesThePictureAsItIsAndADeniedPermissionIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(app.getCacheDir(), "chat.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        PictureApi.ChatPictureChooseCallback callback = (path, width, height, error) -> results.add(error + " " + path + " " + width + "x" + height);

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PictureSDKManager.choosePicture(chat, PictureApi.PICTURE_FROM_PICK, "tip", callback);
        android.app.Fragment fragment = chat.getFragmentManager().findFragmentByTag("picture_sdk_fragment");
        fragment.onRequestPermissionsResult(50004, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("3 null -1x-1", results.poll());
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PictureSDKManager.choosePicture(chat, PictureApi.PICTURE_FROM_PICK, "tip", callback);
        ShadowActivity shadow = shadowOf(chat);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("0 " + picture.getPath() + " 300x200", results.poll());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Emoji tokens in a text get image spans (unknown tokens stay text); a text of only emojis is told apart. */
    @Test
    public void emojiTokensInATextBecomeImages() {
        SpannableStringBuilder text = new SpannableStringBuilder("hi [smile] [nope] [cry]");

        EmojiManager.getInstance().replaceWithImages(RuntimeEnvironment.getApplication(), text, 40f, 0f);

        GameResourceSpan[] spans = text.getSpans(0, text.length(), GameResourceSpan.class);
        assertEquals(2, spans.length);
        assertEquals("[smile]", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("[cry]", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        assertTrue(EmojiManager.isOnlyEmojis("[smile] [cry]"));
        assertFalse(EmojiManager.isOnlyEmojis("[smile] [nope]"));
    }

    /** A key is looked up in the downloaded language package first, and what it lacks is asked from the game. */
    @Test
    public void languageKeysComeFromThePackageBeforeTheGame() throws Exception {
        UnityManager.get().setDotManager((tag, param) -> { });
        UnityManager.get().setFunCall(new UnityFunCall() {
            public void callVoidFun(String funName) { }
            public void callVoidFun(String funName, String param) { }
            public String callStringFun(String funName) { return ""; }
            public String callStringFun(String funName, String param) { return "getDialogFromGame".equals(funName) ? "game " + param : ""; }
        });
        Application app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getCacheDir(), "languages.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(zip("ECK_en.ini", "logic_t1=From the package\nlogic_t2=Hi {0}\n"));
        }

        LanguageManager.getInstance().initLanguage(app, "en", zip.getPath());

        await(() -> "From the package".equals(LanguageManager.getLangKey("logic_t1")));
        assertEquals("Hi Ann", LanguageManager.getLangKey("logic_t2", "Ann"));
        assertEquals("game logic_t3", LanguageManager.getLangKey("logic_t3"));
    }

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
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs android-crop's activity on the request and presses its done button; returns its result. */
    private static Intent runCrop(Intent request) throws Exception {
        ActivityController<CropImageActivity> controller = Robolectric.buildActivity(CropImageActivity.class, request).setup();
        CropImageActivity activity = controller.get();
        for (int i = 0; i < 100 && activity.findViewById(com.soundcloud.android.crop.R.id.btn_done) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitIdle(activity, false);
        View done = activity.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        done.performClick();
        waitIdle(activity, true);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertNotNull(shadow.getResultIntent());
        return shadow.getResultIntent();
    }

    private static void waitIdle(Activity activity, boolean untilFinished) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (untilFinished ? activity.isFinishing() : i > 10) {
                return;
            }
            Thread.sleep(50);
        }
    }
}
