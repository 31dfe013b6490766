/*
 * Checked exception, so every ChipController and DescramblerContext call makes callers catch or
 * declare it.
 */
package org.welronia.net.cas.controller;

/**
 * <p>
 * Thrown when the CA hardware or its driver fails an operation.
 * </p>
 */
public class CADriverException extends Exception {

	public CADriverException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying driver failure as the cause.
	 */
	public CADriverException(String message, Throwable cause) {
		super(message, cause);
	}
}
