/*
 * Connects a native engine's store requests (buy, restore, consume, list products) to Google Play
 * In-app Billing through IabHelper, and reports each outcome back through the INativeProxy
 * callbacks. The helper is created lazily on the first request, and its setup runs asynchronously.
 * Until setup succeeds, or while another request is still running, each new request is parked in
 * one pending slot per kind. Each completion listener clears the in-progress flag and then either
 * starts the parked requests or fails them all. The key set by initGooglePlayPurchases0/1 must be
 * complete before the first request, because the helper is built with it.
 */
package com.lanmenix.GooglePlayInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.trivialdrivesample.util.IabHelper;
import com.android.trivialdrivesample.util.IabResult;
import com.android.trivialdrivesample.util.Inventory;
import com.android.trivialdrivesample.util.Purchase;
import com.android.trivialdrivesample.util.SkuDetails;
import com.lanmenix.RSEngineJavaBridge.IInAppPurchase;
import com.lanmenix.RSEngineJavaBridge.INativeProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class GooglePlayInAppPurchase implements IInAppPurchase
{
    private static String TAG = "GooglePlayInAppPurchase";
    /**
     * Base64 public key handed to IabHelper for signature checks; it is read only when the helper
     * is created, so later changes do not reach an existing helper.
     */
    private String publicKeyBase64;

    // Activity to which we are bound to.
    private Context context;

    /**
     * Receives every result; each request ends in at least one callback on it, either from its
     * listener or from failPendingRequests.
     */
    private INativeProxy nativeProxy;

    public GooglePlayInAppPurchase(Context _context,INativeProxy _nativeProxy)
    {
        context = _context;
        nativeProxy = _nativeProxy;
        publicKeyBase64 = null;
    }

    /**
     * Must be called before initGooglePlayPurchases1, since that one appends to the value stored
     * here.
     */
    public void initGooglePlayPurchases0(String key)
    {
        publicKeyBase64 = key;
    }

    /**
     * Appends another piece to the key set by initGooglePlayPurchases0, e.g. "AB" then "CD" gives
     * "ABCD".
     */
    public void initGooglePlayPurchases1(String keyPart)
    {
        publicKeyBase64 += keyPart;
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void destroy()
    {
        // Dropping the helper makes the next request build and set up a new one in getHelper.
        mHelper = null;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Passes the result of the purchase flow started with request code 1001 to the helper so
        // its purchase listener can run; with no helper it returns false and the caller handles
        // the result itself.
        if (mHelper != null)
        {
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public void makePurchase(String id)
    {
        // A null helper means setup has not finished yet (or has just been started), so the
        // request is parked and performPendingRequests runs it once setup succeeds.
        IabHelper helper = getHelper();

        if ((helper != null) && (!mRequestInProgress))
        {
            performPurchaseRequest(helper, id);
        }
        else
        {
            // Only one purchase waits at a time: a second call made before this one starts
            // replaces its id.
            mMakePurchasePending = id;
        }
    }

    @Override
    public void restorePurchases()
    {
        IabHelper helper = getHelper();

        // Same queueing as makePurchase; a pending restore is a flag because it takes no argument.
        if ((helper != null) && (!mRequestInProgress))
        {
            performRestorePurchasesRequest(helper);
        }
        else
        {
            mRestorePurchasesPending = true;
        }
    }

    @Override
    public void consumePurchase(String id)
    {
        IabHelper helper = getHelper();

        // Same queueing as makePurchase, with its own single slot for the product id.
        if ((helper != null) && (!mRequestInProgress))
        {
            performConsumeRequest(helper, id);
        }
        else
        {
            mConsumePurchasePending = id;
        }
    }
    @Override
    public void simulatorMode()
    {
        Log.i(TAG, "No in app purchase simulator for Google Play");
    }

    // IABHelper related
    private IabHelper mHelper;
    private boolean mSetupFinished = false;
    /**
     * True from the moment a request is started until its listener runs; while it is set, new
     * calls go to the pending slots instead of starting.
     */
    private boolean mRequestInProgress = false;
    private boolean mRestorePurchasesPending = false;
    /**
     * Pending slots, one per request kind; null or false means nothing is waiting. They are
     * emptied either by performPendingRequests or by failPendingRequests.
     */
    private String mMakePurchasePending = null;
    private String mConsumePurchasePending = null;
    private String mRequestAvailableProductsPending = null;
    /**
     * SKUs of the product query in flight, kept in a field so the query listener can walk the same
     * list that was sent.
     */
    private ArrayList<String> mRequestAvailableProductsSkus = null;

    @Override
    public void requestAvailableProducts(String idList)
    {
        IabHelper helper = getHelper();

        // Same queueing as the other requests; the whole ";"-separated list waits as one string.
        if ((helper != null) && (!mRequestInProgress))
        {
            performRequestAvailableProducts(helper, idList);
        }
        else
        {
            mRequestAvailableProductsPending = idList;
        }
    }

    private IabHelper getHelper()
    {
        // First call: creates the helper and starts setup, then returns null so the caller parks
        // its request; the setup listener later starts it.
        if (mHelper == null)
        {
            // Create the helper, passing it our context and a public key to verify signatures with
            mHelper = new IabHelper(context, publicKeyBase64);
            // Reset so that, until this helper's setup listener reports success, later calls still
            // get null and keep queueing.
            mSetupFinished = false;

            // enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(true, "INAPP");

            // Start setup. This is asynchronous and the specified listener  will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {
                public void onIabSetupFinished(IabResult result)
                {
                    if (!result.isSuccess())
                    {
                        // Oh noes, there was a problem.
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);

                        // On failure the helper is disposed and dropped, so the next request
                        // creates a fresh one and tries setup again, while requests already
                        // waiting are failed now.
                        mHelper.dispose();
                        mHelper = null;

                        failPendingRequests();

                    }
                    else
                    {
                        // Hooray, IAB is fully set up.
                        Log.d(TAG, "In-app Billing successfully setup!");

                        mSetupFinished = true;
                        // Flag is set before draining so the drained requests see a ready helper
                        // through getHelper.
                        performPendingRequests();
                    }
                }
            });
            return null;
        }
        else
        {
            // Helper exists but setup is still running: returns null so callers keep queueing.
            return mSetupFinished ? mHelper : null;
        }
    }

    private void performPurchaseRequest(IabHelper helper, final String id)
    {
        // (arbitrary) request code for the purchase flow
        final int RC_REQUEST = 1001;

        // Callback for when a purchase is finished
        IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
        {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
            {
                // Cleared first so that requests started from the native callbacks below, or from
                // the pending slots, are not queued behind this finished one.
                mRequestInProgress = false;

                if (result.isFailure())
                {
                    Log.d(TAG, "Error purchasing: " + result);
                    // A cancelled flow is reported to native as a cancellation. Queued requests fail
                    // just as they do for other errors.
                    if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
                    {
                        // A cancelled flow is reported as a cancellation, not as a failure.
                        nativeProxy.onPurchaseCancelled(id);
                        failPendingRequests();
                    }
                    else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
                    {
                        // already owned purchase is a restore
                        nativeProxy.onPurchaseRestored(id);
                        // An item that is already owned counts as a success here, so queued
                        // requests proceed.
                        performPendingRequests();
                    }
                    else
                    {
                        nativeProxy.onPurchaseFailed(id, result.getMessage());
                        failPendingRequests();
                    }
                    return;
                }

                // Success is reported before the pending requests start, so native sees this
                // result first.
                nativeProxy.onPurchaseSucceded(id);
                performPendingRequests();
            }
        };

        // Set before the flow is posted to the UI thread, so calls arriving in between are parked.
        mRequestInProgress = true;


        ((Activity)context).runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Runs on the UI thread and casts context to Activity, so context must be an
                    // Activity or this throws ClassCastException.
                    helper.launchPurchaseFlow((Activity)context, id, RC_REQUEST, purchaseFinishedListener);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Purchase exception: " + e.getMessage() + " caused by: " + e.getCause());
                }
            }
        });
    }

    /**
     * Restore queries all owned items and reports each of them, so native gets one
     * onPurchaseRestored per owned SKU, followed by onRestorePurchasesFinished.
     */
    private void performRestorePurchasesRequest(IabHelper helper)
    {
        // Callback for when a the query for all owned items is finished
        IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
        {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory)
            {
                mRequestInProgress = false;

                if (result.isFailure())
                {
                    nativeProxy.onRestorePurchasesFailed(result.getMessage());
                    failPendingRequests();
                }
                else
                {
                    // Add all owned Items
                    Iterator<Purchase> it = inventory.getAllPurchases().iterator();
                    // With no owned items, nothing is reported except the finish callback.
                    while (it.hasNext())
                    {
                        nativeProxy.onPurchaseRestored(it.next().getSku());
                    }

                    nativeProxy.onRestorePurchasesFinished();

                    performPendingRequests();
                }

            }

        };

        mRequestInProgress = true;

        ((Activity)context).runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    helper.queryInventoryAsync(queryFinishedListener);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "RestorePurchases exception: " + e.getMessage() + " caused by: " + e.getCause());
                }
            }
        });
    }

    /**
     * Consuming takes two async steps: the inventory query finds the owned Purchase for the id,
     * and only then does consumeAsync run. The in-progress flag stays raised across both steps.
     */
    private void performConsumeRequest(IabHelper helper, final String id)
    {
        // Callback for when a the query for all owned items is finished
        IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
        {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory)
            {
                mRequestInProgress = false;

                if (result.isFailure())
                {
                    nativeProxy.onPurchaseFailed(id,result.getMessage());
                    failPendingRequests();
                }
                else
                {
                    // Null means the id is not in the owned purchases, and that is reported as a
                    // failed purchase with a fixed message.
                    Purchase owned = inventory.getPurchase(id);
                    if (owned != null)
                    {
                        // we own the product -- now consume it
                        IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
                        {
                            public void onConsumeFinished(Purchase item, IabResult result)
                            {
                                mRequestInProgress = false;

                                if (result.isFailure())
                                {
                                    nativeProxy.onPurchaseFailed(id,result.getMessage());
                                    failPendingRequests();
                                }
                                else
                                {
                                    nativeProxy.onPurchaseConsumed(id);
                                    performPendingRequests();
                                }
                            }
                        };

                        // Start consume mode
                        mRequestInProgress = true;

                        // The flag is raised again before the second step, because the query
                        // listener has just cleared it; otherwise new calls would start during the
                        // consume.
                        try
                        {
                            mHelper.consumeAsync(owned, consumeFinishedListener);
                        }
                        catch (Exception e)
                        {
                            mRequestInProgress = false;
                            Log.d(TAG, "performConsumeRequest/2 exception: " + e.getMessage() + " caused by: " + e.getCause());
                        }
                    }
                    else
                    {
                        nativeProxy.onPurchaseFailed(id,"performConsumeRequest: purchase not owned!");
                        failPendingRequests();
                    }
                }
            }
        };

        // Set before posting, as in the purchase request.
        mRequestInProgress = true;

        ((Activity)context).runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    helper.queryInventoryAsync(queryFinishedListener);
                }
                catch (Exception e)
                {
                    // Clears the flag when the query cannot start, so later calls start directly
                    // instead of being parked.
                    mRequestInProgress = false;
                    Log.d(TAG, "performConsumeRequest/1 exception: " + e.getMessage() + " caused by: " + e.getCause());
                }
            }
        });
    }

    private void performRequestAvailableProducts(IabHelper helper, final String idList)
    {
        // Splits the list on ";": "coins_10;coins_50" gives two SKUs, and String.split drops
        // trailing empty parts, so "a;b;" also gives two.
        String[] ids = idList.split(";");

        mRequestAvailableProductsSkus = new ArrayList<String>(Arrays.asList(ids));

        // Callback for when a the query for all owned items is finished
        IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
        {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory)
            {
                mRequestInProgress = false;

                if (result.isFailure())
                {
                    // The same failure message is passed as both arguments.
                    nativeProxy.onAvailableProductsFailed(result.getMessage(),result.getMessage());
                    failPendingRequests();
                }
                else
                {
                    // Results arrive framed by Begin and End: every found product first, then
                    // every invalid SKU.
                    nativeProxy.onAvailableProductsBegin();

                    // An SKU whose details lookup or field reads throw, for example because the
                    // details are null, is collected here and reported after the valid ones.
                    ArrayList<String> invalidSkus = new ArrayList<String>();
                    for (String sku : mRequestAvailableProductsSkus)
                    {
                        try
                        {
                            SkuDetails details = inventory.getSkuDetails(sku);
                            String price = details.getPrice();
                            nativeProxy.onAvailableProduct(sku, details.getTitle(), details.getDescription(), price,0.0f);
                        }
                        catch (Exception e)
                        {
                            invalidSkus.add(sku);
                        }
                    }
                    for (String sku : invalidSkus)
                    {
                        nativeProxy.onInvalidProduct(sku);
                    }
                    nativeProxy.onAvailableProductsEnd();

                    performPendingRequests();
                }

            }

        };

        mRequestInProgress = true;

        ((Activity)context).runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    helper.queryInventoryAsync(true, mRequestAvailableProductsSkus, queryFinishedListener);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "RequestAvailableProducts exception: " + e.getMessage() + " caused by: " + e.getCause());
                }
            }
        });
    }

    /**
     * Each slot is cleared before its callback runs, so a new request made from inside that
     * callback is stored and kept instead of being wiped.
     */
    private void failPendingRequests()
    {
        if (mMakePurchasePending != null)
        {
            String id = mMakePurchasePending;
            mMakePurchasePending = null;
            nativeProxy.onPurchaseFailed(id,"Failed to start pending transaction");
        }
        if (mRestorePurchasesPending)
        {
            mRestorePurchasesPending = false;
            nativeProxy.onRestorePurchasesFailed("Failed to start pending transaction");
        }
        if (mConsumePurchasePending != null)
        {
            String id = mConsumePurchasePending;
            mConsumePurchasePending = null;
            nativeProxy.onPurchaseFailed(id, "Failed to start pending transaction");
        }
        if (mRequestAvailableProductsPending != null)
        {
            mRequestAvailableProductsPending = null;
            // The products failure passes fixed strings, not a billing message.
            nativeProxy.onAvailableProductsFailed("failed","failPendingRequests");
        }
    }

    /**
     * Starts every parked request in a fixed order: purchase, restore, consume, products. Each one
     * reads its slot and clears it before starting.
     */
    private void performPendingRequests()
    {
        // if we dont have any helper anymore it seems something went wrong
        if (mHelper == null)
        {
            // The helper was dropped (failed setup or destroy), so nothing can run; everything
            // parked is failed.
            failPendingRequests();
            return;
        }

        // check if another request is pending
        if (mMakePurchasePending != null)
        {
            String id = mMakePurchasePending;
            mMakePurchasePending = null;
            performPurchaseRequest(getHelper(), id);
        }
        if (mRestorePurchasesPending)
        {
            mRestorePurchasesPending = false;
            performRestorePurchasesRequest(getHelper());
        }
        if (mConsumePurchasePending != null)
        {
            String id = mConsumePurchasePending;
            mConsumePurchasePending = null;
            performConsumeRequest(getHelper(), id);
        }
        if (mRequestAvailableProductsPending != null)
        {
            String idList = mRequestAvailableProductsPending;
            mRequestAvailableProductsPending = null;
            performRequestAvailableProducts(getHelper(), idList);
        }
    }
}
