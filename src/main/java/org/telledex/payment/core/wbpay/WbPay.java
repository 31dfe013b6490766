/*
 * Builds the pay URL from the base URL and the intent's extras, and starts loading it as a side
 * effect of construction.
 */
package org.telledex.payment.core.wbpay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Opens the pay page in a WebView.
 */
public class WbPay {

	/**
	 * Loads the pay page with the payment's parameters (the intent's extras) as its query,
	 * URL-encoded.
	 */
	public WbPay(String url, WebView wb, Intent intent) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// A null intent, or one without extras, loads the base URL unchanged.
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				// Each value goes in as its toString form, so an Integer 5 becomes "5" and a null
				// value becomes an empty parameter; appendQueryParameter encodes both the key and
				// the value.
				builder.appendQueryParameter(key, value == null ? "" : value.toString());
			}
		}
		wb.loadUrl(builder.build().toString());
	}
}
