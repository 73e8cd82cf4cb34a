/*
 * Stand-in for the AppSerenity rewarded-video ad SDK (com.appserenity). Ad services are not rebuilt
 * here: once set up for an activity, a video is always ready, and it plays to its end at once.
 */
package com.appserenity;

import android.app.Activity;

public class AppSerenity
{
    public enum Orientation
    {
        LANDSCAPE
    }

    static Activity sActivity;

    /** The SDK serves the given activity until it is destroyed. */
    public static void setAppIdAndSecret(Activity activity, String appId, String secret, Orientation orientation)
    {
        sActivity = activity;
    }

    public static boolean isSetUp()
    {
        return sActivity != null && !sActivity.isDestroyed();
    }
}
