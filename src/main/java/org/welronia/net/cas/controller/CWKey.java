/*
 * A Key that also carries a parity; the parity int is stored as given, with no check that it is 0
 * or 1.
 */
package org.welronia.net.cas.controller;

/**
 * <p>
 * A control word: its value, whether it is encrypted, and its parity (0 even, 1 odd).
 * </p>
 */
public class CWKey extends Key {

	private int parity;

	public CWKey(byte[] keyValue, boolean encrypted, int parity) {
		super(keyValue, encrypted);
		this.parity = parity;
	}

	public int getParity() {
		return parity;
	}
}
