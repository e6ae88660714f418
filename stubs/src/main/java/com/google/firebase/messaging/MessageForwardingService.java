// Stand-in for the Firebase Unity plugin's MessageForwardingService (not served): takes a forwarded push intent and keeps it for the game.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class MessageForwardingService extends Service {

    /** The push intents forwarded so far, in order, waiting for the game to read them. */
    public static final List<Intent> forwarded = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            synchronized (forwarded) {
                forwarded.add(intent);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
