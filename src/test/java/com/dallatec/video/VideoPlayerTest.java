/*
 * Robolectric tests of VideoPlayerManager's full-screen splash video and its floating video. Both
 * views are found among the views added to the activity's window manager, and playback state is
 * read from ShadowVideoView. Preparation, the first rendered frame, completion and errors are
 * raised by calling the player's listeners by hand, and any posted work is run by idling the main
 * looper. The game side is a UnityFunCall that records every void call into the game list, so each
 * test asserts exactly which onPlayVideoFinish values were sent and in which order.
 */
package com.dallatec.video;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dallatec.video.comm.UnityFunCall;
import com.dallatec.video.player.VideoPlayerManager;
import com.dallatec.video.player.player.R;
import com.dallatec.video.player.view.FullScreenVideoFloatView;
import com.dallatec.video.player.view.VideoFloatView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /** A 1 s, 32x32 mp4 made with ffmpeg; the shadowed players take its path and duration. */
    static final String VIDEO = new File(VideoPlayerTest.class.getResource("/video/splash.mp4").getPath()).getPath();

    private Activity activity;
    /**
     * Each void call is recorded as "name" or "name:param"; calls returning strings yield null.
     */
    private final List<String> game = new ArrayList<>();

    @Before
    public void setUp() {
        // Every test gets a fresh activity and re-inits the manager with it, so windows from one
        // test are not seen by the next.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerManager.init(activity, new UnityFunCall() {
            public void callVoidFun(String funName) { game.add(funName); }
            public void callVoidFun(String funName, String param) { game.add(funName + ":" + param); }
            public String callStringFun(String funName) { return null; }
            public String callStringFun(String funName, String param) { return null; }
        });
    }

    @Test
    public void splashPlaysAndSkipButtonTellsGameSkipped() throws Exception {
        // The second argument turns the skip button on: after a touch it shows here, but not when
        // false is passed.
        VideoPlayerManager.playSplashVideo(VIDEO, true);
        FullScreenVideoFloatView view = window(FullScreenVideoFloatView.class);
        VideoView video = view.findViewById(R.id.screen_video_container);
        ShadowVideoView player = Shadow.extract(video);
        assertEquals(VIDEO, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        View overlay = view.findViewById(R.id.screen_video_overlay_container);
        // The overlay is opaque black until the first frame is rendered.
        assertEquals(0xFF000000, ((ColorDrawable) overlay.getBackground()).getColor());

        MediaPlayer mp = preparedPlayer();
        // After prepare, the first-frame info event is raised through the listener that the
        // VideoView holds in its private field.
        player.getOnPreparedListener().onPrepared(mp);
        ((MediaPlayer.OnInfoListener) ReflectionHelpers.getField(video, "mOnInfoListener"))
                .onInfo(mp, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Once rendering starts, the overlay becomes fully transparent (color 0).
        assertEquals(0, ((ColorDrawable) overlay.getBackground()).getColor());

        View skip = view.findViewById(R.id.screen_video_skip_container);
        assertEquals(View.INVISIBLE, skip.getVisibility());
        // The skip button stays hidden until the view is touched.
        touch(view);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("Skip", ((TextView) view.findViewById(R.id.screen_video_skip)).getText().toString());
        skip.performClick();
        // The looper is idled before the checks, so work posted by the click has run.
        shadowOf(getMainLooper()).idle();

        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertNull(windowOrNull(FullScreenVideoFloatView.class));
        // true means the user skipped the splash.
        assertEquals(List.of("onPlayVideoFinish:true"), game);
    }

    @Test
    public void gameSkipsOrPausesSplashAndItsEndTellsGameNotSkipped() {
        VideoPlayerManager.playSplashVideo(VIDEO, false);
        FullScreenVideoFloatView view = window(FullScreenVideoFloatView.class);
        ShadowVideoView player = Shadow.extract(view.findViewById(R.id.screen_video_container));
        // A duration of 1000 ms is set so the shadow player has one.
        player.setDuration(1000);
        touch(view);
        // With skip disabled, a touch does not reveal the button.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.screen_video_skip_container).getVisibility());

        // An application pause pauses the splash, and a resume starts it again.
        VideoPlayerManager.onApplicationPause(true);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        VideoPlayerManager.onApplicationPause(false);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // Completion is raised with a null player, so the handler does not need the MediaPlayer.
        player.getOnCompletionListener().onCompletion(null);
        shadowOf(getMainLooper()).idle();
        assertNull(windowOrNull(FullScreenVideoFloatView.class));
        // A splash that ends by itself reports false, meaning not skipped.
        assertEquals(List.of("onPlayVideoFinish:false"), game);

        // A second splash is skipped by the game; the ended one is not told again.
        VideoPlayerManager.playSplashVideo(VIDEO, false);
        // The game's skip also removes the window and reports true; the list grows by exactly one
        // entry.
        VideoPlayerManager.skipSplashVideo();
        shadowOf(getMainLooper()).idle();
        assertNull(windowOrNull(FullScreenVideoFloatView.class));
        assertEquals(List.of("onPlayVideoFinish:false", "onPlayVideoFinish:true"), game);
    }

    @Test
    public void splashThatCannotPlayEndsAtOnceNotSkipped() {
        // An empty path opens no window and at once reports false, which is the first of the two
        // entries expected below.
        VideoPlayerManager.playSplashVideo("", true);
        assertNull(windowOrNull(FullScreenVideoFloatView.class));

        VideoPlayerManager.playSplashVideo(VIDEO, true);
        ShadowVideoView player = Shadow.extract(window(FullScreenVideoFloatView.class).findViewById(R.id.screen_video_container));
        // onError returns true, meaning the error is handled, and the splash then ends as not
        // skipped.
        assertTrue(player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        shadowOf(getMainLooper()).idle();

        assertNull(windowOrNull(FullScreenVideoFloatView.class));
        assertEquals(List.of("onPlayVideoFinish:false", "onPlayVideoFinish:false"), game);
    }

    @Test
    public void floatVideoPlaysWithControllerPauseSeekAndTime() {
        // With the arguments 10, 20, 330 and 200, the video view is 320 pixels wide, which is 330
        // minus 10.
        VideoPlayerManager.showFloatVideo(VIDEO, 10, 20, 330, 200);
        VideoFloatView view = window(VideoFloatView.class);
        VideoView video = findChild(view, VideoView.class);
        ShadowVideoView player = Shadow.extract(video);
        assertEquals(VIDEO, player.getVideoPath());
        assertEquals(320, video.getLayoutParams().width);
        player.setDuration(1000);

        // The play button is the first ImageView among the float view's direct children.
        View play = findChild(view, android.widget.ImageView.class);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Pressing play hides the button and shows the loading spinner until the first frame is
        // rendered.
        assertEquals(View.GONE, play.getVisibility());
        View spinner = findChild(view, android.widget.ProgressBar.class);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        ((MediaPlayer.OnInfoListener) ReflectionHelpers.getField(video, "mOnInfoListener"))
                .onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(View.GONE, spinner.getVisibility());

        // A touch shows the media controller with the pause icon and the times.
        touch(view);
        ImageButton pause = view.findViewById(R.id.pause);
        assertTrue(pause.isShown());
        assertEquals(R.drawable.ic_media_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
        // A total of 1000 ms shows as "00:01" and the start shows as "00:00".
        assertEquals("00:01", ((TextView) view.findViewById(R.id.time)).getText().toString());
        assertEquals("00:00", ((TextView) view.findViewById(R.id.time_current)).getText().toString());

        SeekBar bar = view.findViewById(R.id.mediacontroller_progress);
        // A seek by the user to 500 moves the video to 500 ms, which still shows as "00:00".
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        assertEquals(500, video.getCurrentPosition());
        assertEquals("00:00", ((TextView) view.findViewById(R.id.time_current)).getText().toString());

        // Pausing swaps the icon to play and shows the play button again.
        pause.performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(R.drawable.ic_media_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, play.getVisibility());

        // After 4 seconds without a touch, the controller hides itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(pause.isShown());

        // Played again after the pause: no new first frame comes, so no spinner shows.
        play.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, spinner.getVisibility());

        // Stopping removes the float view's window.
        VideoPlayerManager.stopFloatVideo();
        assertNull(windowOrNull(VideoFloatView.class));
    }

    /**
     * ShadowMediaPlayer needs media info registered for a data source before prepare. This
     * registers a duration of 1000 ms with no preparation delay.
     */
    private static MediaPlayer preparedPlayer() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(VIDEO);
        mp.prepare();
        return mp;
    }

    /**
     * Only an ACTION_DOWN at (1, 1) is sent, with no ACTION_UP, which is enough to show the skip
     * button or the controller.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private <T extends View> T window(Class<T> type) {
        T view = windowOrNull(type);
        // The failure message names the missing view type.
        assertTrue(type.getSimpleName() + " in a window", view != null);
        return view;
    }

    /**
     * Returns the first view of the given type among the shadow window manager's views, or null
     * when none is shown.
     */
    private <T extends View> T windowOrNull(Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) return type.cast(v);
        }
        return null;
    }

    /**
     * Looks only at direct children, not deeper, and returns the first match or null.
     */
    private static <T extends View> T findChild(android.view.ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) return type.cast(parent.getChildAt(i));
        }
        return null;
    }
}
