/*
 * Stand-in for the AppSerenity ad SDK's ways a rewarded video ends (com.appserenity): see AppSerenity.
 */
package com.appserenity.enums;

public enum RewardedVideoFinishState
{
    COMPLETED
}
