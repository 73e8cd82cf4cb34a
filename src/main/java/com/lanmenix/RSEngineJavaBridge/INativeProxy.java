/*
 * Calls the purchase bridge makes back into the engine. Product listings arrive bracketed:
 * onAvailableProductsBegin, then one onAvailableProduct or onInvalidProduct per id, then
 * onAvailableProductsEnd.
 */
package com.lanmenix.RSEngineJavaBridge;

/**
 * The engine's side of the purchase bridge: the answers to IInAppPurchase's requests.
 */
public interface INativeProxy
{
    void onPurchaseSucceded(String id);

    void onPurchaseRestored(String id);

    void onPurchaseCancelled(String id);

    void onPurchaseFailed(String id, String message);

    void onPurchaseConsumed(String id);

    void onRestorePurchasesFinished();

    void onRestorePurchasesFailed(String message);

    void onAvailableProductsBegin();

    void onAvailableProduct(String id, String title, String description, String price, float priceValue);

    void onInvalidProduct(String id);

    void onAvailableProductsEnd();

    void onAvailableProductsFailed(String message, String details);
}
