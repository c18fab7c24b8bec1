/*
 * Wraps one entry of the user's exchange list. The constructor hands the nested product_info
 * object to ProductInfo, which keeps only its title and banner path.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * One points exchange of the user (jifen myExchange) with the product exchanged for.
 */
public class ExchangeInfo extends JSONObjectHelper {
	private final ProductInfo product_info;

	public ExchangeInfo(JSONObject obj) {
		// A ProductInfo is built even when product_info is absent, so once construction returns,
		// getProduct_info never gives null.
		product_info = new ProductInfo(getJSonObject(obj, "product_info"));
	}

	public ProductInfo getProduct_info() {
		return product_info;
	}

	/** The product: its title and its banner picture's path on the web site host. */
	public static class ProductInfo extends JSONObjectHelper {
		private final String title;
		private final String banner;

		ProductInfo(JSONObject obj) {
			title = getString(obj, "title");
			banner = getString(obj, "banner");
		}

		public String getTitle() {
			return title;
		}

		public String getBanner() {
			return banner;
		}
	}
}
