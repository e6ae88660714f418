/*
 * Android activity that looks up the advertising id after its Unity player is created and
 * publishes the result in static fields that HttpUtils reads. afterUnityCreate initialises
 * GoogleAdTrack and GoogleIAB and starts a GAID task whose onComplete stores the id, or ANDROID_ID
 * as fallback, in MainGAID and sets MainGAIDFlag. AddBILogTimer polls that flag and then
 * initialises HttpUtils logging and flushes cached events. It also relays push intents carrying a
 * message id to Firebase's MessageForwardingService and hands activity results to GoogleIAB.
 */
package com.dalrolio.twd.gp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.android.util.GoogleServiceUtils;
import com.google.firebase.messaging.MessageForwardingService;
import com.relextech.android.ICrashReport;
import com.relextech.android.RelexTechBaseActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends RelexTechBaseActivity implements GAID.OnCompleteListener
{
	private static final String TAG = "TWD_Main";
	public static String MainGAID = "";
	/**
	 * Becomes true in onComplete or when AddBILogTimer stops waiting; HttpUtils.AddBILog caches
	 * events while it is false.
	 */
	public static boolean MainGAIDFlag = false;
	
	private static final String EXTRA_MESSAGE_ID_KEY = "google.message_id";
    private static final String EXTRA_FROM		= "google.message_id";
    private static final String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";
    /**
     * Set in onCreate; the timer passes it to HttpUtils.InitBiLog.
     */
    private static MainActivity mInstance;
    private GAID _gaidTask = null;
    public static String UUID = "";
    /**
     * Milliseconds counted by AddBILogTimer, 10 per tick.
     */
    public static int _maxTime = 0;
    public static Timer _timer;
    
	@Override
	protected void onNewIntent(Intent intent) 
	{
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// 1. get messageId
			String messageId = extras.getString(EXTRA_MESSAGE_ID_KEY);
			// Falls back to the server key message_id, so an intent carrying only that key is
			// still forwarded.
			String messageIdAgain = extras.getString(EXTRA_MESSAGE_ID_KEY);
			if (messageIdAgain == null)
				messageIdAgain = extras.getString(EXTRA_MESSAGE_ID_KEY_SERVER);
			
			// 2. resend to MessageForwardingService if the intent carries a message id.
			if (messageId != null || messageIdAgain != null){
				Intent serviceIntent = new Intent(this, MessageForwardingService.class);
				serviceIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
				// All extras and the data URI are copied so the service gets the original push
				// payload.
				serviceIntent.putExtras(intent);
				serviceIntent.setData(intent.getData());
				this.startService(serviceIntent);
			}
			
			// 3. set intent
			this.setIntent(intent);
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) 
	{
	
		// An existing player is quit and cleared before the base class creates the activity.
		if(mUnityPlayer != null ) 
		{
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}
		
		mInstance = this;	
		super.onCreate(savedInstanceState);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	      if(requestCode == 34850228) {
	    	  GoogleServiceUtils.PlayServiceCheck();
	    	  return;
	      }
	      
	      // Results that GoogleIAB does not consume go to the base class.
	      if(!GoogleIAB.onActivityResult(requestCode, resultCode, data))
	    	  super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void afterUnityCreate(final Bundle savedInstanceState, final ICrashReport report, final boolean darkmode)
	{
		super.afterUnityCreate(savedInstanceState, new FacebookCrashReport(), true);
		GoogleAdTrack.Init(this);
        GoogleIAB.Init(this);

        // A task left from an earlier call is cancelled so only one lookup reports back, and the
        // status is reset to 0 before the new one starts.
        if(_gaidTask != null) {
        	_gaidTask.cancel(true);
        }
        GoogleAdTrack.adidGetStatus = 0;
        _gaidTask = new GAID(this,this);
        _gaidTask.execute();
	}

	@Override
	public void onComplete(String adid_) 
	{
		String advertisingId = null;
		boolean adidResult = false;

		// A null or empty id falls back to ANDROID_ID with status 2; a real id gives status 1.
		if(adid_ != null && !TextUtils.isEmpty(adid_)) {
			advertisingId = adid_;
			adidResult = true;
		} else {
			advertisingId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		Log.i("GAID", "advertisingId" + advertisingId);
		GoogleAdTrack.adid = advertisingId;
		GoogleAdTrack.adidGetStatus = adidResult ? 1 : 2;
				
		MainGAID = advertisingId;		
		// Lets the next timer tick initialise logging and flush the cache, and lets AddBILog send
		// directly.
		MainGAIDFlag = true;

		_gaidTask = null;
	}

	@Override protected void onDestroy()
	{
		GoogleIAB.StopPayServiceInUIThread();
		
		if(_gaidTask != null) {
			_gaidTask.cancel(true);
			_gaidTask = null;
		}
		this.finish();//sure destroy
		if (Build.VERSION.SDK_INT >= 27)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		super.onDestroy();
	}
	
	/**
	 * Crash reporter handed to the base class; each caught exception goes to
	 * CrashReport.postCatchedException.
	 */
	class FacebookCrashReport implements ICrashReport
	{
		@Override
		public void postCatchedException(Throwable e)
		{
			CrashReport.postCatchedException(e);
		}
		
	};
	
	public static void AddBILogTimer()
	{
		_timer = new Timer();
		// Ticks every 10 ms from the start; 300 ticks reach 3000, so logging starts after about 3
		// seconds even if no id arrives.
		_timer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
		    public void run() {
				Log.d(TAG, "_timer is run");
				_maxTime += 10;				
				if(_maxTime >= 3000)
					MainGAIDFlag = true;
				if(MainGAIDFlag == true){
					Log.d(TAG, "AddBILogTimer MainGAIDFlag == true");
					HttpUtils.InitBiLog(mInstance);
					HttpUtils.SendCacheLog();
					// Cancelling stops further ticks, so initialisation and flushing happen once
					// per timer.
					_timer.cancel();					
				}					
		    }
		}, 0, 10);
	}
	
	public static String GetBILogId()
	{
		Log.d(TAG, "GetBILogId HttpUtils.LogId：" + HttpUtils.LogId);
		// Empty until InitBiLog has run.
		return HttpUtils.LogId;
	}
}
