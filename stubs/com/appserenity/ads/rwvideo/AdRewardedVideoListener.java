/*
 * Stand-in for the AppSerenity ad SDK's rewarded-video listener (com.appserenity): see AppSerenity.
 */
package com.appserenity.ads.rwvideo;

import com.appserenity.enums.AdNetwork;
import com.appserenity.enums.RewardedVideoFinishState;

public interface AdRewardedVideoListener
{
    void onRewardedVideoAdClosed(AdNetwork network, RewardedVideoFinishState reason, int adCount, String point);
}
