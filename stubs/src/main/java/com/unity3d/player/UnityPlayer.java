package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player (the engine is not available here). UnitySendMessage
 * hands each message to the receiver that the host of this stand-in sets, in place of the
 * engine's scene objects.
 */
public class UnityPlayer extends FrameLayout {

    /** The activity the player runs in; set when a player is made in an activity. */
    public static Activity currentActivity;

    /** The player's view, made in the activity that shows it. */
    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /** Shuts the player down; its activity is no longer the current one. */
    public void quit() {
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }

    /** What the engine would do with a message: deliver it to a method of a scene object. */
    public interface Receiver {
        void onMessage(String gameObject, String method, String message);
    }

    public static volatile Receiver receiver;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Receiver r = receiver;
        if (r != null) {
            r.onMessage(gameObject, method, message);
        }
    }
}
