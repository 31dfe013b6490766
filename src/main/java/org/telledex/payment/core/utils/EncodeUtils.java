/*
 * Static helper that URL-decodes text from the pay page and reports any failure as null rather
 * than as an exception.
 */
package org.telledex.payment.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class EncodeUtils {

	/**
	 * Decodes the URL-encoded (UTF-8) text the pay page sends.
	 * 
	 * @param text
	 *            the encoded text
	 * @param random
	 *            the page's nonce; it takes no part in decoding
	 * @return the decoded text, or null if the text is null or not validly encoded
	 */
	public static String decode(String text, int random) {
		if (text == null) {
			return null;
		}
		try {
			// '+' becomes a space and %XX sequences become UTF-8 bytes, so "a+b%20c" decodes to "a
			// b c"; a malformed escape such as "%zz" ends in the null below.
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return null;
		}
	}
}
