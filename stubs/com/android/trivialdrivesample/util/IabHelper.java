/*
 * Stand-in for the in-app billing helper (com.android.trivialdrivesample.util), which talks to the
 * store's billing service. Billing is not rebuilt here: this helper keeps the store's list and the
 * owned purchases itself, and answers unpaid: a purchase screen that returns is a cancellation.
 * Only code among the tests sets sPaid.
 */
package com.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /** What the store lists. */
    static final String LISTED_SKU = "com.lanmenix.adelantado4.buyfull";

    /** Off: the store answers unpaid. */
    public static boolean sPaid = false;

    private static final String OWNED = "owned";

    private final SharedPreferences mStore;
    private final String mSignatureBase64;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSetupDone = false;
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    private int mPurchaseRequestCode;
    private String mPurchasingSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey)
    {
        mStore = ctx.getApplicationContext().getSharedPreferences("IabHelper", Context.MODE_PRIVATE);
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag)
    {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Always reports success, posted to the main looper. The real helper binds to the billing
     * service and can report that billing is unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        logDebug("Starting in-app billing setup with key " + mSignatureBase64);
        mHandler.post(new Runnable()
        {
            public void run()
            {
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Only clears the purchase listener, so the helper still counts as set up. The real dispose
     * also unbinds the service and makes later calls throw.
     */
    public void dispose()
    {
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
    {
        checkSetupDone("launchPurchaseFlow");
        if (owned().contains(sku))
        {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned"), null);
            return;
        }
        mPurchaseRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchaseListener = listener;
        act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
    }

    /**
     * Ignores resultCode and data, and sPaid alone decides the outcome. The real helper reads the
     * purchase from data and reports null data as a failure, not a cancellation.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mPurchaseListener == null || requestCode != mPurchaseRequestCode)
        {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (!sPaid)
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        Set<String> owned = owned();
        owned.add(mPurchasingSku);
        mStore.edit().putStringSet(OWNED, owned).apply();
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(mPurchasingSku));
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
    {
        queryInventoryAsync(false, Collections.<String>emptyList(), listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener)
    {
        checkSetupDone("queryInventory");
        final Inventory inventory = new Inventory();
        for (String sku : owned())
        {
            inventory.mPurchases.put(sku, new Purchase(sku));
        }
        // Gives fixed details for LISTED_SKU only. The real helper asks the store about every id
        // in moreSkus.
        if (querySkuDetails && moreSkus.contains(LISTED_SKU))
        {
            inventory.mSkuDetails.put(LISTED_SKU, new SkuDetails("Full version", "Unlocks the whole game", "$4.99"));
        }
        mHandler.post(new Runnable()
        {
            public void run()
            {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        checkSetupDone("consume");
        Set<String> owned = owned();
        final IabResult result;
        if (owned.remove(purchase.getSku()))
        {
            mStore.edit().putStringSet(OWNED, owned).apply();
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        }
        else
        {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
        }
        mHandler.post(new Runnable()
        {
            public void run()
            {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    private void checkSetupDone(String operation)
    {
        if (!mSetupDone)
        {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private Set<String> owned()
    {
        return new HashSet<String>(mStore.getStringSet(OWNED, Collections.<String>emptySet()));
    }

    private void logDebug(String msg)
    {
        if (mDebugLog)
        {
            Log.d(mDebugTag, msg);
        }
    }
}
