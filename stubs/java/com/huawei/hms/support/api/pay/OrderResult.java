/*
 * Stand-in for Huawei's OrderResult (the signed result of an order query for a paid order).
 */
package com.huawei.hms.support.api.pay;

public class OrderResult {
	public int returnCode;
	public String requestId;
	public String orderID;
	public String orderTime;
	public String sign;
}
