/*
 * Connects native game code to a rewarded-video ad library. The static native* methods find this
 * manager through Adelantado.mSelf and forward to instance methods. init registers the app id and
 * secret with the library on the UI thread, in landscape orientation. doShowVideo plays a video on
 * the UI thread, and CallReward passes the reward to native code when the close callback reports
 * COMPLETED. isHasVideo reports library readiness as 1 or 0.
 */
package com.lanmenix.adelantado4;

import android.content.Intent;
import android.util.Log;

import com.appserenity.AppSerenity;
import com.appserenity.ads.rwvideo.AdRewardedVideo;
import com.appserenity.ads.rwvideo.AdRewardedVideoListener;
import com.appserenity.enums.AdNetwork;
import com.appserenity.enums.RewardedVideoFinishState;

import java.util.Timer;

public class OfferwallManager {
	Timer mTimer = new Timer();
    public static int has_video = 0;
    public int is_init = 0;
    public Boolean is_can_check = true;

	public void init(){
		Log.d("FYB - MY Adelantado4", "FYB init");
		
		try{
			// Setup is posted to the activity's UI thread rather than run on the calling thread.
			Adelantado.mSelf.runOnUiThread(new Runnable() {
				public void run() {
					String applicationId = "YOUR_APP_ID";           //replace with your App ID provided
					String clientSecret = "YOUR_CLIENT_SECRET";
					AppSerenity.setAppIdAndSecret(Adelantado.mSelf, applicationId, clientSecret, AppSerenity.Orientation.LANDSCAPE);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void doShowVideo( int status ){
		Log.d("FYB - MY Adelantado4", "FYB doShowVideo");

		 Adelantado.mSelf.runOnUiThread( new Runnable () {
			 @Override
			 public void run(){

				 try{
					 // The listener is called when the ad closes, and the reward decision happens
					 // there rather than on the return value of playVideo.
					 if( AdRewardedVideo.playVideo(new AdRewardedVideoListener() {
						 @Override
						 public void onRewardedVideoAdClosed(AdNetwork network,
															 RewardedVideoFinishState reason,
															 int adCount, String point)
						 {

							 // Only a COMPLETED finish state grants a reward; every other state
							 // gives nothing.
							 if (reason == RewardedVideoFinishState.COMPLETED) {

								 Adelantado.mSelf.runOnUiThread(new Runnable() {

									 @Override
									 public void run() {
									 }
								 });
								 // CallReward runs on the listener's thread, not inside the posted
								 // Runnable.
								 CallReward();

							 } else {

								 Adelantado.mSelf.runOnUiThread(new Runnable() {

									 @Override
									 public void run() {
									 }
								 });
							 }

						 }


					 })) {
						 Adelantado.mSelf.runOnUiThread(new Runnable() {

							 @Override
							 public void run() {
							 }
						 });
					 }
				 }catch(Exception e){
					 e.printStackTrace();
				 }
				
			}
		});
		
	}
	
	public int isHasVideo(int status){
		Log.d("FYB - MY Adelantado4", "FYB isHasVideo");
        // The answer is an int for native callers: 1 when a video is ready and 0 otherwise; status
        // is ignored.
        if( AdRewardedVideo.isReady() ){
            return 1;
        }else{
            return 0;
        }
	}
	
	public int isHasOfferwall(int status){
		return 1;
	}
	
	public int getAvailableReward( int status ){
		return 0;
	}
	
	public void checkReward(){
		
	}
	
	void CallReward(){
        // Both arguments sent to the native reward callback are -1.
        Adelantado.nativeOnReceiveReward(-1, -1);
        Log.d("FYB - MY Adelantado4", "CallReward");
	}
	
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		
        // Only request code 103 leads to a reward check; other results are ignored.
        if(requestCode == 103) {
            checkReward();
        }
    }
	
	/**
	 * Each static entry point needs Adelantado.mSelf to be set before it is called.
	 */
	public static void nativeInit() {
		Log.d("FYB - MY Adelantado4", "FYB nativeInit");
		Adelantado.mSelf.getOfferwallManager().init();
	}
	
	public static void nativeDoShowVideo( int type ){
		Log.d("FYB - MY Adelantado4", "FYB nativeDoShowVideo");
		Adelantado.mSelf.getOfferwallManager().doShowVideo(type);
	}
	
	public static int nativeIsHasOfferwall( int type ){
		return Adelantado.mSelf.getOfferwallManager().isHasOfferwall(type);
	}
	
	public static int nativeIsHasVideo( int type ){
		Log.d("FYB - MY Adelantado4", "FYB nativeIsHasVideo");
		return Adelantado.mSelf.getOfferwallManager().isHasVideo(type);
	}
		
	public static int nativeGetAvailableReward( int type ){
		return Adelantado.mSelf.getOfferwallManager().getAvailableReward(type);
	}
	
	public static void nativeCheckReward(){
		Adelantado.mSelf.getOfferwallManager().checkReward();
	}
}
