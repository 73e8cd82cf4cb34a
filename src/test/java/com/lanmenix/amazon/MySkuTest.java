/*
 * fromSku returns FULL for the full-version id with marketplace US in either case, or with no
 * marketplace. Any other marketplace or id gives null.
 */
package com.lanmenix.amazon;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MySkuTest
{
    private static final String SKU = "com.lanmenix.adelantado4.buyfull";

    @Test
    public void fullVersionMatchesItsMarketplaceOrNone()
    {
        assertSame(MySku.FULL, MySku.fromSku(SKU, "US"));
        assertSame(MySku.FULL, MySku.fromSku(SKU, "us"));
        assertSame(MySku.FULL, MySku.fromSku(SKU, null));
        assertNull(MySku.fromSku(SKU, "DE"));
        assertNull(MySku.fromSku("other", "US"));
    }
}
