package org.telledex.payment.core.ccapi;

/**
 * Fixed values of the pay center.
 */
public class DefData {
	/** The pay page's path on the pay center's host. */
	public static final String PAYURL = "/paycenter/pay.html";
}
