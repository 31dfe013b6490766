/*
 * Converts between bytes and lower-case hex text, two digits per byte; decoding builds a String
 * from the parsed bytes.
 */
package org.ixnelix.dcas.services;

/**
 * Text carried as hex: encodeHexStr turns bytes into hex digits, toStringHex turns hex digits back
 * into text (platform default charset, as String.getBytes uses).
 */
public class HexUtil {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * {0x0A, (byte) 0xFF} gives "0aff"; null gives null.
	 */
	public static String encodeHexStr(byte[] data) {
		if (data == null) {
			return null;
		}
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The mask removes sign extension: (byte) 0xFF shifts to -1, and -1 & 0x0F is 15,
			// which gives 'f'.
			out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
			out[2 * i + 1] = DIGITS[data[i] & 0x0F];
		}
		return new String(out);
	}

	/**
	 * "6869" gives "hi"; upper and lower case digits are read alike.
	 */
	public static String toStringHex(String hex) {
		if (hex == null) {
			return null;
		}
		// Input of odd length drops its last digit, so "616" gives one byte, read from "61"; a
		// pair that is not hex throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes);
	}
}
