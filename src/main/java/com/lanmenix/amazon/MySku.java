package com.lanmenix.amazon;

public enum MySku {
	FULL("com.lanmenix.adelantado4.buyfull","US");


	/**
	 * Returns the MySku that has the given SKU. Return null if no such item is
	 * found.
	 */
	public static MySku fromSku(String sku, String countryCode) {
		// Only FULL can match. A null countryCode skips the marketplace check, and the country
		// comparison ignores case.
		if (FULL.getSku().equals(sku)
				&& (countryCode == null || FULL.getAvailableMarketplace()
						.equalsIgnoreCase(countryCode)))
			return FULL;

		return null;

	}

	private final String sku;
	private final String availableMarketplace;

	public String getSku() {
		return sku;
	}

	public String getAvailableMarketplace() {
		return availableMarketplace;
	}

	MySku(String sku, String availableMarketplace) {
		this.sku = sku;
		this.availableMarketplace = availableMarketplace;
	}
}
