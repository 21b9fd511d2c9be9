/*
 * Stand-in for Huawei's PayResultInfo (the signed result of a paid purchase).
 */
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
	public int returnCode;
	public String requestId;
	public String orderID;
	public String amount;
	public String currency;
	public String time;
	public String sign;
}
