/*
 * Plain int constants; nothing in this class maps or checks them.
 */
package org.telledex.payment.core.ccapi;

/**
 * Result codes of a payment, as sent to the app in "resultstatus".
 */
public class ApiDefData {
	public static final int PAYSUCCESS = 0;
	public static final int PAYFAILED = 1;
	public static final int PAYERROR = 2;
}
