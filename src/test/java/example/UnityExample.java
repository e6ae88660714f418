package example;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import android.content.ComponentName;
import android.os.IBinder;
import android.view.View;
import android.widget.VideoView;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;
import com.cyvalia.manager.ChatSDKManager;
import com.dallatec.video.player.VideoPlayerManager;
import com.dalrolio.twd.gp.GoogleIAB;
import com.dalrolio.twd.gp.MainActivity;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.dynamic.DynamicUIManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.picture.PictureApi;
import com.dalrolio.ecg.chatui.picture.PictureSDKManager;
import com.soundcloud.android.crop.CropImageActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.chatserver.ChatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the game's (Unity's) part: starts the chat-server stand-in, calls the SDK's static entry
 * points as Unity would, and prints what the SDK answers and what it sends back to the game.
 * The game's activity is MainActivity; the store's billing service stand-in (unpaid) is bound as
 * the system would bind it.
 * Run: mvn -B verify -pl app -am -Dtest=UnityExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private static final String USER = "player-1";
    private static final int SERVER_ID = 7;
    private static final String ALLIANCE = "wolves";

    private ChatServer server;
    private Activity activity;
    /** Everything the SDK sent to the game, in order. */
    private final List<String> toGame = new CopyOnWriteArrayList<>();

    /** The game's callback object handed to initSDK. */
    private final UnityFunCall game = new UnityFunCall() {
        public void callVoidFun(String funName) { fromSdk("callVoidFun " + funName); }
        public void callVoidFun(String funName, String param) { fromSdk("callVoidFun " + funName + " " + param); }
        public String callStringFun(String funName) { fromSdk("callStringFun " + funName); return ""; }
        public String callStringFun(String funName, String param) { fromSdk("callStringFun " + funName + " " + param); return ""; }
    };

    @Test
    public void runAsTheGame() throws Exception {
        // The stand-in of this process; it sets chat.server.url to its HTTP address.
        server = ChatServer.shared();
        UnityPlayer.receiver = (gameObject, method, message) -> fromSdk("UnitySendMessage " + gameObject + " " + method + " " + message);
        bindStore();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        uiPackages();
        initSdk();
        messages();
        chat();
        rooms();
        pauseAndBan();
        dynamicUi();
        picture();
        inAppPurchase();
        video();
    }

    /** initSDK logs the game's user in; the game gets notifyChatInitFinish. */
    private void initSdk() throws Exception {
        // The values go in UserInfo's order: userId, userName, icon, lastUpdateTime, serverId, cityLevel,
        // userLanguage, lordLevel, allianceId, allianceName, allianceRank, extra (the Java names are stale labels).
        ChatSDKManager.initSDK(activity, "app-1", "device-1", USER, "Rick", "", 0L, SERVER_ID, 12, "en", 3,
                ALLIANCE, "Wolves", 2, "{}", game);
        waitFor("notifyChatInitFinish", () -> contains("notifyChatInitFinish"));
        print("logged in at the server", server.isLoggedIn(USER));
    }

    /** send in country, alliance and a one-to-one chat; history; last message; a message of another client. */
    private void messages() throws Exception {
        ChatSDKManager.sendMessage(1, "", "Hello country", "");
        ChatSDKManager.sendMessage(2, "", "Hello alliance", 1, "{}", 0, "{\"source\":\"example\"}");
        ChatSDKManager.sendMessage(1000, "player-2", "Hello Glenn", "");
        waitFor("the server's replies", () -> ChatSDKManager.queryLastMessage(1000, "player-2") != null
                && ChatSDKManager.queryLastMessage(2, null) != null);
        print("server stored (country)", server.messages(1, String.valueOf(SERVER_ID)));
        print("queryHistoryMessage(country)", ChatSDKManager.queryHistoryMessage(1, null, 0, 20, false));
        print("queryLastMessage(alliance)", ChatSDKManager.queryLastMessage(2, null));
        print("queryLastMessage(single player-2)", ChatSDKManager.queryLastMessage(1000, "player-2"));

        server.sendAs("player-2", 1, String.valueOf(SERVER_ID), "Hi from another client");
        waitFor("the other client's message", () -> String.valueOf(ChatSDKManager.queryLastMessage(1, null)).contains("another client"));
        print("queryLastMessage(country tab 0)", ChatSDKManager.queryLastMessage(0));
    }

    /** open the chat screen (country tab); the game asks whether the chat shows; the player closes it. */
    private void chat() throws Exception {
        ChatSDKManager.showChatActivity(activity, 1, "");
        waitFor("the chat screen", () -> ChatSDKManager.isInChat(activity) && contains("notifyCurrentChatTab"));
        print("isInChat", ChatSDKManager.isInChat(activity));
        activity.findViewById(R.id.ecg_chatui_actionbar_close).performClick();
        waitFor("the chat closed", () -> contains("notifyChatUIStatus\",\"methodParam\":\"false"));
        print("isInChat after close", ChatSDKManager.isInChat(activity));
    }

    /** join the global, local and a battle room, send in the global one, quit the battle room. */
    private void rooms() throws Exception {
        ChatSDKManager.joinGlobalRoom();
        ChatSDKManager.joinSpecialRoom("en");
        ChatSDKManager.joinRoom("battle-1", 3000);
        waitFor("room joins", () -> server.isInRoom(USER, 3, "global") && server.isInRoom(USER, 4, "local_en")
                && server.isInRoom(USER, 3000, "battle-1"));
        ChatSDKManager.sendMessage(3, "", "Hello world", "");
        ChatSDKManager.quitRoom("battle-1", 3000);
        waitFor("room quit", () -> contains("notifyRoomQuit"));
        print("server stored (global)", server.messages(3, "global"));
    }

    /** pause and resume; a ban set at the server reaches the game. */
    private void pauseAndBan() throws Exception {
        ChatSDKManager.onApplicationPause(true);
        ChatSDKManager.onApplicationPause(false);
        long end = System.currentTimeMillis() + 3_600_000L;
        server.banUser(USER, end);
        waitFor("ban", () -> ChatSDKManager.getUserBanEndTime() == end);
        print("getUserBanEndTime", ChatSDKManager.getUserBanEndTime());
    }

    /** the server's UI config names a skin package and a language package (a zip of ECK_<lang>.ini files). */
    private void uiPackages() throws Exception {
        ByteArrayOutputStream languages = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(languages)) {
            zip.putNextEntry(new ZipEntry("ECK_en.ini"));
            zip.write("example_title=Chat of the example\n".getBytes(StandardCharsets.UTF_8));
        }
        server.uiPackages("example skin".getBytes(StandardCharsets.UTF_8), "1", languages.toByteArray(), "1");
    }

    /** initSDK downloaded both packages and checked their md5; the chat's strings come from the language package. */
    private void dynamicUi() throws Exception {
        waitFor("the language package", () -> "Chat of the example".equals(LanguageManager.getLangKey("example_title")));
        print("string example_title", LanguageManager.getLangKey("example_title"));
        print("skin package handed to the skin loader", DynamicUIManager.getInstance().getDynamicSkinFile(activity));
        server.uiPackages(null, null, null, null);
    }

    /** the game picks a picture (the gallery's answer is a file given here), gets it cropped to 128x128 and uploaded. */
    private void picture() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PictureSDKManager.chooseAndUploadPicture(activity, "https://files.example/assets/upload_picture", 1, USER, "auth",
                128, 128, PictureApi.PICTURE_FROM_PICK, "");
        ShadowActivity game = shadowOf(activity);
        Intent pick = game.getNextStartedActivityForResult().intent;
        game.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = game.getNextStartedActivityForResult().intent;
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        waitFor("the crop", () -> {
            cropScreen.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return cropScreen.isFinishing();
        });
        game.receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        waitFor("the upload", () -> contains("onChooseAndUploadPictureResult"));
    }

    /** the pay service starts, the catalogue's prices come back, a purchase ends unpaid, the service stops. */
    private void inAppPurchase() throws Exception {
        GoogleIAB.StartPayService(true, "gem_pack_small,gem_pack_large", "month_card", false);
        waitFor("the products", () -> contains("OnQueryProductsDone"));
        for (String sku : new String[]{"gem_pack_small", "gem_pack_large", "month_card"}) {
            print("GetProductPrice(" + sku + ")", GoogleIAB.GetProductPrice(sku) + ", micros " + GoogleIAB.GetPriceAmountMicros(sku)
                    + ", " + GoogleIAB.GetProductPriceCurrencyCode(sku));
        }
        GoogleIAB.Pay("gem_pack_small", "order-1");
        ShadowActivity shadow = shadowOf(activity);
        waitFor("the buy screen", () -> shadow.getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        request.send();
        Activity buy = Robolectric.buildActivity(BuyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().get();
        shadow.callOnActivityResult(request.requestCode, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        waitFor("the purchase's end", () -> contains("OnPay"));
        GoogleIAB.StopPayService();
    }

    private static void bindStore() {
        Intent bind = new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.STORE_PACKAGE);
        IBinder store = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(InAppBillingService.STORE_PACKAGE, InAppBillingService.class.getName()), store);
    }

    /** the splash video plays (Robolectric's VideoView takes the path, decodes nothing) and is skipped. */
    private void video() throws Exception {
        String path = new File(UnityExample.class.getResource("/video/splash.mp4").getPath()).getPath();
        VideoPlayerManager.init(activity, new com.dallatec.video.comm.UnityFunCall() {
            public void callVoidFun(String funName) { fromSdk("video " + funName); }
            public void callVoidFun(String funName, String param) { fromSdk("video " + funName + " " + param); }
            public String callStringFun(String funName) { return null; }
            public String callStringFun(String funName, String param) { return null; }
        });
        VideoPlayerManager.playSplashVideo(path, true);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            VideoView view = v.findViewById(com.dallatec.video.player.player.R.id.screen_video_container);
            if (view != null) {
                print("video on screen", ((ShadowVideoView) Shadow.extract(view)).getVideoURIString() + ", playing " + view.isPlaying());
            }
        }
        VideoPlayerManager.skipSplashVideo();
        waitFor("the video's end", () -> contains("onPlayVideoFinish"));
    }

    private void fromSdk(String call) {
        toGame.add(call);
        System.out.println("[to game] " + call);
    }

    private boolean contains(String text) {
        for (String call : toGame) {
            if (call.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void print(String what, Object value) {
        System.out.println("[game] " + what + ": " + value);
    }

    /** Waits up to 10 s, running the main looper meanwhile. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
