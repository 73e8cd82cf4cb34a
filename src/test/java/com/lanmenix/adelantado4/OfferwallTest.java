/*
 * Covers the engine's offerwall and video calls on OfferwallManager. A video is available only
 * after nativeInit, and a finished video sends the engine a reward of -1, -1. The offerwall
 * answers are fixed, and an activity result with code 103 reaches no engine call.
 */
package com.lanmenix.adelantado4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/** The engine's rewarded-video calls: OfferwallManager's natives, through Adelantado.mSelf. */
public class OfferwallTest extends RunningGame
{
    @Before
    public void startGame()
    {
        start();
    }

    @Test
    public void videoIsReadyOnceInitialised()
    {
        assertEquals(0, OfferwallManager.nativeIsHasVideo(0));
        OfferwallManager.nativeInit();
        assertEquals(1, OfferwallManager.nativeIsHasVideo(0));
    }

    @Test
    public void completedVideoRewardsTheEngine()
    {
        OfferwallManager.nativeInit();
        OfferwallManager.nativeDoShowVideo(0);
        idle();
        assertEquals(Arrays.asList("nativeOnReceiveReward(-1, -1)"), engineLog());
    }

    @Test
    public void offerwallGivesItsFixedAnswers()
    {
        assertEquals(1, OfferwallManager.nativeIsHasOfferwall(0));
        assertEquals(0, OfferwallManager.nativeGetAvailableReward(0));
        OfferwallManager.nativeCheckReward();
        shadowOf(activity).callOnActivityResult(103, Activity.RESULT_OK, null);
        assertTrue(engineLog().isEmpty());
    }
}
