/*
 * Plain holder whose public, mutable fields are set once by the constructor, which stores each
 * argument as given without checks.
 */
package org.telledex.payment.core.wbpay;

/**
 * The result the pay page hands back.
 */
public class PayBackData {
	public int payStatus;
	public String tradeID;
	public String retMsg;
	public String purchWay;
	/**
	 * A double, so a decimal price such as 0.1 is held only as its nearest binary value.
	 */
	public double price;
	public String productID;
	public String payTime;

	public PayBackData(int payStatus, String tradeID, String retMsg, String purchWay,
			double price, String productID, String payTime) {
		this.payStatus = payStatus;
		this.tradeID = tradeID;
		this.retMsg = retMsg;
		this.purchWay = purchWay;
		this.price = price;
		this.productID = productID;
		this.payTime = payTime;
	}
}
