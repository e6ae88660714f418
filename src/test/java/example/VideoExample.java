package example;

import android.app.Activity;
import android.view.View;
import android.widget.VideoView;

import com.dallatec.video.comm.UnityFunCall;
import com.dallatec.video.player.VideoPlayerManager;
import com.dallatec.video.player.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part in the video player: it plays the splash video, skips it and prints what the
 * player calls back. Run: mvn verify -Dtest=VideoExample (the video is shown through Robolectric's
 * shadowed VideoView, which takes the file's path but decodes nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExample {

    @Test
    public void playAndSkipSplashVideo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String video = new File(VideoExample.class.getResource("/video/splash.mp4").getPath()).getPath();

        VideoPlayerManager.init(activity, new UnityFunCall() {
            public void callVoidFun(String funName) { System.out.println("game <- " + funName + "()"); }
            public void callVoidFun(String funName, String param) { System.out.println("game <- " + funName + "(" + param + ")"); }
            public String callStringFun(String funName) { return null; }
            public String callStringFun(String funName, String param) { return null; }
        });

        System.out.println("game -> playSplashVideo(" + video + ", skipEnable=true)");
        VideoPlayerManager.playSplashVideo(video, true);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            VideoView videoView = v.findViewById(R.id.screen_video_container);
            if (videoView != null) {
                ShadowVideoView player = Shadow.extract(videoView);
                System.out.println("on screen: " + player.getVideoURIString() + ", playing=" + videoView.isPlaying());
            }
        }

        System.out.println("game -> skipSplashVideo()");
        VideoPlayerManager.skipSplashVideo();
        shadowOf(getMainLooper()).idle();
    }
}
