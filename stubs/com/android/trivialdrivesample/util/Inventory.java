/*
 * Stand-in for the in-app billing helper's inventory (com.android.trivialdrivesample.util): the
 * owned purchases and the details of the products asked for. Billing is not rebuilt here: see
 * IabHelper.
 */
package com.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory
{
    final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();
    final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

    public List<Purchase> getAllPurchases()
    {
        return new ArrayList<Purchase>(mPurchases.values());
    }

    public Purchase getPurchase(String sku)
    {
        return mPurchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku)
    {
        return mSkuDetails.get(sku);
    }
}
