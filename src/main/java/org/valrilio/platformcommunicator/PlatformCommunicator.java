/*
 * An activity that extends the Unity player activity and exposes static methods for showing
 * dialogs, opening links in a browser and logging analytics events. onCreate stores the running
 * instance in a static field and onDestroy clears it, so the static methods work only while an
 * instance is alive. Dialog building and session start are posted to the UI thread. The other
 * logging calls run on whichever thread calls them.
 */
package org.valrilio.platformcommunicator;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class PlatformCommunicator extends UnityPlayerActivity {
	
	/**
	 * Every static method reads this field, so each one needs onCreate to have run and onDestroy
	 * not yet to have run.
	 */
	static PlatformCommunicator mInstance = null;
		
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stored after the superclass setup, so the instance is ready before the static methods
        // can reach it.
        mInstance = this;
    }
    
    @Override
	protected void onDestroy()
	{
    	// Cleared before the superclass teardown, so later static calls no longer use this
    	// instance.
    	mInstance = null;
		super.onDestroy();
	}
    
    // The back button is deliberately ignored.
    @Override
    public void onBackPressed()
    {
     	return;
    }
    
    public static void startAnalytics(final String flurryId)
    {
    	// Only the session start is posted to the UI thread; endAnalytics ends the session
    	// directly on the caller's thread.
    	mInstance.runOnUiThread(new Runnable()
		{
			public void run()
			{
		    	FlurryAgent.onStartSession(mInstance, flurryId);			
			}
		});	  
    	
    } 
    
	public static void endAnalytics()
	{
		FlurryAgent.onEndSession(mInstance);				
	}
    
    
	public static void showOkPopup(final String title, final String message, final String okButtonLabel)
	{
		// The title may be null or empty, but an empty message or button label makes the call
		// return silently with no dialog.
		if(null == message || message.length() == 0 || null == okButtonLabel || okButtonLabel.length() == 0)
			return;
		
		mInstance.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(mInstance);
				myAlertDialog.setTitle(title);
				myAlertDialog.setMessage(message);
				// A null listener means the button only dismisses the dialog.
				myAlertDialog.setPositiveButton(okButtonLabel, null); 
				myAlertDialog.create().show();
			}
		});			
	}
    
	public static void openURLInBrowser(final String urlToOpen)
	{
		if(null == urlToOpen || urlToOpen.length() == 0)
			return;
		
		// This runs on the caller's thread, not through runOnUiThread.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
		try
		{
			mInstance.startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
			// No app on the device can open the link, so nothing is opened.
		}
	}
	
	public static void askUserForRating(final String title, final String message, final String okButtonLabel, final String cancelButtonLabel, final String appStoreWebLink)
	{
		// The store link is not checked here; if it is null or empty, openURLInBrowser returns
		// without opening anything, but the yes event is still logged.
		if(null == message || message.length() == 0 || null == okButtonLabel || okButtonLabel.length() == 0 || null == cancelButtonLabel || cancelButtonLabel.length() == 0)
			return;
		
		mInstance.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(mInstance);
				myAlertDialog.setTitle(title);
				myAlertDialog.setMessage(message);
				// Back and outside touches cannot dismiss the dialog, so it closes only through
				// one of the two buttons, and each of them logs one event.
				myAlertDialog.setCancelable(false);
				
				myAlertDialog.setPositiveButton(okButtonLabel, new DialogInterface.OnClickListener()
				{ 
					public void onClick(DialogInterface dialog, int which)
					{
						// The browser is launched before the event is logged, and a missing
						// browser app does not stop the logging.
						PlatformCommunicator.openURLInBrowser(appStoreWebLink);
						logAskUserForRating(true);
					}
				});
				
				myAlertDialog.setNegativeButton(cancelButtonLabel, new DialogInterface.OnClickListener()
				{ 
					public void onClick(DialogInterface dialog, int which)
					{	
						logAskUserForRating(false);
					}
				});
				
				
				myAlertDialog.create().show();
			}
		});			
	}
	
	public static void logEndOfLevel(int lockNum, int cogNum, int starsAchieved, 
			boolean isTimeAttackUnlocked, float completionTime, boolean didBeatTargetTime)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("lockNum", Integer.toString(lockNum));
		params.put("cogNum", Integer.toString(cogNum));
		params.put("starsAchieved", Integer.toString(starsAchieved));
		// Booleans are sent as "1" or "0", so true becomes "1".
		params.put("isTimeAttackUnlocked", isTimeAttackUnlocked ? "1" : "0");
		// Float.toString turns 12.5f into "12.5".
		params.put("completionTime", Float.toString(completionTime));
		params.put("didBeatTargetTime", didBeatTargetTime ? "1" : "0");
		// The platform API level is added to every event this class logs.
		params.put("OSVersion", Integer.toString(Build.VERSION.SDK_INT));
		
		FlurryAgent.logEvent("LevelCompleted", params);
	}
	
	public static void logSessionStart(String firstRunDateTime, int numOfSessionsPlayed)
	{
		Map<String, String> params = new HashMap<String, String>();
		// The value is stored exactly as given; HashMap also accepts null.
		params.put("firstRunDateTime", firstRunDateTime);
		params.put("numOfSessionsPlayed", Integer.toString(numOfSessionsPlayed));
		params.put("OSVersion", Integer.toString(Build.VERSION.SDK_INT));
		
		FlurryAgent.logEvent("NewSessionStart", params);
	}
	
	public static void logIAPPurchase(String productId)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("productId", productId);
		params.put("OSVersion", Integer.toString(Build.VERSION.SDK_INT));
		
		FlurryAgent.logEvent("ProductPurchase", params);
	}
	
	public static void logAchievementUnlock(String achievementId)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("achievementId", achievementId);
		params.put("OSVersion", Integer.toString(Build.VERSION.SDK_INT));
		
		FlurryAgent.logEvent("AchievementUnlock", params);
	}
	
	public static void logLeaderboardScore(String leaderboardId, int leaderboardScore)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("leaderboardId", leaderboardId);
		params.put("leaderboardScore", Integer.toString(leaderboardScore));
		params.put("OSVersion", Integer.toString(Build.VERSION.SDK_INT));
		
		FlurryAgent.logEvent("LeaderboardScorePost", params);
	}
	
	
	/**
	 * Package-private and used only by the rating dialog's buttons: true for the positive button,
	 * false for the negative one.
	 */
	static void logAskUserForRating(boolean didClickOk)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("didClickOk", didClickOk ? "1" : "0");
		params.put("OSVersion", Integer.toString(Build.VERSION.SDK_INT));
		
		FlurryAgent.logEvent("AskedUserForRating", params);
	}
}
