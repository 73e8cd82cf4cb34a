/*
 * Stand-in for the AppSerenity ad SDK's rewarded video (com.appserenity): see AppSerenity.
 */
package com.appserenity.ads.rwvideo;

import android.os.Handler;
import android.os.Looper;

import com.appserenity.AppSerenity;
import com.appserenity.enums.AdNetwork;
import com.appserenity.enums.RewardedVideoFinishState;

public class AdRewardedVideo
{
    public static boolean isReady()
    {
        return AppSerenity.isSetUp();
    }

    /** False when no video is ready; else the video plays and closes, completed, on the main looper. */
    public static boolean playVideo(final AdRewardedVideoListener listener)
    {
        if (!isReady())
        {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                listener.onRewardedVideoAdClosed(AdNetwork.APPSERENITY, RewardedVideoFinishState.COMPLETED, 1, "default");
            }
        });
        return true;
    }
}
