// Stand-in for the game framework's base Unity activity (com.relextech.android, not served): creates and shows the player, then calls afterUnityCreate.
package com.relextech.android;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class RelexTechBaseActivity extends Activity {

    /** The running player; one per process, so a new activity finds the one an older instance left. */
    protected static UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        afterUnityCreate(savedInstanceState, null, false);
    }

    /** Called once the player is up; subclasses set up their services here. */
    protected void afterUnityCreate(Bundle savedInstanceState, ICrashReport report, boolean darkmode) {
    }

    @Override
    protected void onDestroy() {
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        super.onDestroy();
    }
}
