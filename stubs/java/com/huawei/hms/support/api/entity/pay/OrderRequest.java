/*
 * Stand-in for Huawei's OrderRequest (an order query of HMS billing): the fields SDKManager fills.
 */
package com.huawei.hms.support.api.entity.pay;

public class OrderRequest {
	public String merchantId;
	public String requestId;
	public String keyType;
	public String time;
	public String sign;
}
