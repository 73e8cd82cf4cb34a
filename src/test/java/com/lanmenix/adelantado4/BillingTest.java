/*
 * Exercises the Google Play purchase bridge the way the engine uses it: through Adelantado.mSelf.
 * Each test then compares the ordered engine calls. The store side is the IabHelper class from
 * stubs, which answers on the main looper, so idle() is needed before any result arrives. A
 * purchase counts as paid only when IabHelper.sPaid is true, and RunningGame resets sPaid after
 * each test.
 */
package com.lanmenix.adelantado4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.trivialdrivesample.util.IabHelper;
import com.lanmenix.GooglePlayInterface.GooglePlayInAppPurchase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The engine's purchase requests, made as the engine makes them: through Adelantado.mSelf. */
public class BillingTest extends RunningGame
{
    /**
     * Equal to IabHelper.LISTED_SKU, the only id the store lists.
     */
    private static final String SKU = "com.lanmenix.adelantado4.buyfull";

    private GooglePlayInAppPurchase billing;

    @Before
    public void startGame()
    {
        start();
        billing = Adelantado.mSelf.getInAppPurchase();
    }

    /** The store's purchase screen returns. */
    private void storeReturns()
    {
        // The first idle() lets setup finish and the purchase screen open. The result it sends
        // carries null data, so sPaid alone decides the outcome.
        idle();
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null);
        idle();
    }

    private void buy()
    {
        billing.makePurchase(SKU);
        storeReturns();
    }

    @Test
    public void unpaidPurchaseIsCancelled()
    {
        buy();
        assertEquals(Arrays.asList("onPurchaseCancelled(" + SKU + ")"), engineLog());
    }

    @Test
    public void paidPurchaseSucceedsAndIsThenOwned()
    {
        IabHelper.sPaid = true;
        buy();
        // Buying an id that is already owned is reported to the engine as a restore.
        billing.makePurchase(SKU);
        idle();
        assertEquals(Arrays.asList("onPurchaseSucceded(" + SKU + ")", "onPurchaseRestored(" + SKU + ")"), engineLog());
    }

    @Test
    public void restoreListsOwnedPurchases()
    {
        IabHelper.sPaid = true;
        buy();
        billing.restorePurchases();
        idle();
        assertEquals(Arrays.asList("onPurchaseSucceded(" + SKU + ")", "onPurchaseRestored(" + SKU + ")",
                "onRestorePurchasesFinished()"), engineLog());
    }

    @Test
    public void consumeRemovesAnOwnedPurchase()
    {
        IabHelper.sPaid = true;
        buy();
        billing.consumePurchase(SKU);
        idle();
        billing.consumePurchase(SKU);
        idle();
        assertEquals(Arrays.asList("onPurchaseSucceded(" + SKU + ")", "onPurchaseConsumed(" + SKU + ")",
                "onPurchaseFailed(" + SKU + ", performConsumeRequest: purchase not owned!)"), engineLog());
    }

    @Test
    public void availableProductsListValidThenInvalidSkus()
    {
        // The ids are separated by semicolons. The answer lists valid products before invalid
        // ones, whatever the request order, and the price value comes out as 0.
        billing.requestAvailableProducts("bogus;" + SKU);
        idle();
        assertEquals(Arrays.asList("onAvailableProductsBegin()",
                "onAvailableProduct(" + SKU + ", Full version, Unlocks the whole game, $4.99, 0)",
                "onInvalidProduct(bogus)", "onAvailableProductsEnd()"), engineLog());
    }

    @Test
    public void requestDuringSetupIsQueued()
    {
        // Both requests are made before setup finishes. They run in order once it does.
        billing.restorePurchases();
        billing.requestAvailableProducts(SKU);
        idle();
        assertEquals(Arrays.asList("onRestorePurchasesFinished()", "onAvailableProductsBegin()",
                "onAvailableProduct(" + SKU + ", Full version, Unlocks the whole game, $4.99, 0)",
                "onAvailableProductsEnd()"), engineLog());
    }

    @Test
    public void requestQueuedBehindAFailedOneFails()
    {
        // The purchase screen is left open, so the restore waits behind it. When the purchase
        // comes back cancelled, the waiting restore fails.
        billing.makePurchase(SKU);
        idle();
        billing.restorePurchases();
        storeReturns();
        assertEquals(Arrays.asList("onPurchaseCancelled(" + SKU + ")",
                "onRestorePurchasesFailed(Failed to start pending transaction)"), engineLog());
    }

    @Test
    public void keyPiecesDestroyAndSimulatorMode()
    {
        // With no purchase open, request code 1001 is not consumed.
        assertFalse(billing.handleActivityResult(1001, Activity.RESULT_OK, null));
        billing.initGooglePlayPurchases0("MIIB");
        billing.initGooglePlayPurchases1("Ikey");
        billing.restorePurchases();
        idle();
        // After destroy, the next request sets billing up again with the same joined key, which
        // produces two setup log lines.
        billing.destroy();
        billing.restorePurchases();
        idle();
        assertEquals(Arrays.asList("Starting in-app billing setup with key MIIBIkey",
                "Starting in-app billing setup with key MIIBIkey"), log("INAPP"));
        assertEquals(Arrays.asList("onRestorePurchasesFinished()", "onRestorePurchasesFinished()"), engineLog());

        billing.simulatorMode();
        assertTrue(log("GooglePlayInAppPurchase").contains("No in app purchase simulator for Google Play"));
    }
}
