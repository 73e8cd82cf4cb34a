/*
 * Stand-in for the in-app billing helper's purchase (com.android.trivialdrivesample.util). Billing
 * is not rebuilt here: see IabHelper.
 */
package com.android.trivialdrivesample.util;

public class Purchase
{
    private final String mSku;

    Purchase(String sku)
    {
        mSku = sku;
    }

    public String getSku()
    {
        return mSku;
    }
}
