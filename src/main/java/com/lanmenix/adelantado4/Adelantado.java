/*
 * Starts the game. Loading the class loads the RSEngine library, and onCreate builds the
 * offerwall, the Google Play purchase bridge and the resource wizard, then starts preparing the
 * expansion files at once. The activity is the client for all three. The purchase answers are
 * native methods, so the bridge's callbacks go straight to the engine, and wizard results end in a
 * log line or, on failure, a toast and finish(). Activity results and lifecycle events are passed
 * on to the bridges; download state changes reach the wizard through IDownloaderClient.
 */
package com.lanmenix.adelantado4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.lanmenix.GooglePlayInterface.GooglePlayInAppPurchase;
import com.lanmenix.GooglePlayInterface.GooglePlayResourceWizard;
import com.lanmenix.RSEngineJavaBridge.INativeProxy;
import com.lanmenix.RSEngineJavaBridge.IResourceWizardClient;

/**
 * The game's activity. It loads the native engine, gets the expansion files in place and hands
 * the engine its bridges: the engine reaches them through mSelf and answers through the natives.
 */
public class Adelantado extends Activity implements INativeProxy, IResourceWizardClient, IDownloaderClient
{
    private static final String TAG = "Adelantado";

    /**
     * Set at the start of each onCreate, so it holds the most recently created instance. Native
     * code and the tests reach getInAppPurchase and getOfferwallManager through it.
     */
    public static Adelantado mSelf;

    /**
     * Runs when the class is first initialised, so the library is loaded before any native method
     * here can be called.
     */
    static
    {
        System.loadLibrary("RSEngine");
    }

    private OfferwallManager mOfferwallManager;
    private GooglePlayInAppPurchase mInAppPurchase;
    private GooglePlayResourceWizard mResourceWizard;

    public static native void nativeOnReceiveReward(int type, int amount);

    // INativeProxy: the engine receives these
    @Override public native void onPurchaseSucceded(String id);
    @Override public native void onPurchaseRestored(String id);
    @Override public native void onPurchaseCancelled(String id);
    @Override public native void onPurchaseFailed(String id, String message);
    @Override public native void onPurchaseConsumed(String id);
    @Override public native void onRestorePurchasesFinished();
    @Override public native void onRestorePurchasesFailed(String message);
    @Override public native void onAvailableProductsBegin();
    @Override public native void onAvailableProduct(String id, String title, String description, String price, float priceValue);
    @Override public native void onInvalidProduct(String id);
    @Override public native void onAvailableProductsEnd();
    @Override public native void onAvailableProductsFailed(String message, String details);

    public OfferwallManager getOfferwallManager()
    {
        return mOfferwallManager;
    }

    public GooglePlayInAppPurchase getInAppPurchase()
    {
        return mInAppPurchase;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mSelf = this;
        super.onCreate(savedInstanceState);

        mOfferwallManager = new OfferwallManager();
        mInAppPurchase = new GooglePlayInAppPurchase(this, this);

        // The class passed here is the one named in the download service intent, as AdelantadoTest
        // checks.
        mResourceWizard = new GooglePlayResourceWizard(Adelantado.class);
        mResourceWizard.init(this, this);
        // size -1: only the file's existence is checked
        mResourceWizard.AddDownloadableXAPK(true, BuildConfig.VERSION_CODE, -1, true);
        // Runs during onCreate, so a failure can call finish() before the activity has resumed.
        mResourceWizard.PrepareResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to both handlers. The return value is ignored, and the purchase bridge
        // returns false for a request code it is not waiting for, so the offerwall still sees that
        // result.
        mInAppPurchase.handleActivityResult(requestCode, resultCode, data);
        mOfferwallManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mResourceWizard.onResume();
        mInAppPurchase.onResume();
    }

    @Override
    protected void onStop()
    {
        // The wizard is told before super.onStop runs.
        mResourceWizard.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        mResourceWizard.onDestroy();
        mInAppPurchase.destroy();
        super.onDestroy();
    }

    // IResourceWizardClient
    @Override
    public void OnResourceWizardStart()
    {
        Log.i(TAG, "Preparing resources");
    }

    @Override
    public void OnResourceWizardFail(String reason)
    {
        Log.e(TAG, "Resources failed: " + reason);
        Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
        // Ends the game, because the engine cannot start without its resources.
        finish();
    }

    @Override
    public void OnResourceWizardFinish()
    {
        Log.i(TAG, "Resources are ready");
    }

    // IDownloaderClient
    @Override
    public void onDownloadStateChanged(int newState)
    {
        // Only completion and the unlicensed failure are passed on; progress and every other state
        // are ignored. Completion makes the wizard check the files again, and it reports "Wrong
        // package downloaded!" if the expected file is still absent.
        if (newState == STATE_COMPLETED)
        {
            mResourceWizard.onFinishedDownload(true);
        }
        else if (newState == STATE_FAILED_UNLICENSED)
        {
            mResourceWizard.onFinishedDownload(false);
        }
    }
}
