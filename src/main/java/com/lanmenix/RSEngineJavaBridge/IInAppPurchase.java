package com.lanmenix.RSEngineJavaBridge;

import android.content.Intent;

/**
 * The engine's in-app purchase requests; each store's bridge implements it.
 */
public interface IInAppPurchase
{
    void onResume();

    void destroy();

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void makePurchase(String id);

    void restorePurchases();

    void consumePurchase(String id);

    void simulatorMode();

    void requestAvailableProducts(String idList);
}
