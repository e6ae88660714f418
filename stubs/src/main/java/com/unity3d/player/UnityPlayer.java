package com.unity3d.player;

/**
 * Stand-in for the Unity engine's player (the engine is not available here). UnitySendMessage
 * hands each message to the receiver that the host of this stand-in sets, in place of the
 * engine's scene objects.
 */
public class UnityPlayer {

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
