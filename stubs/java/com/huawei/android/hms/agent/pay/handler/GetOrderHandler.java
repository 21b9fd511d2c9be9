/*
 * Stand-in for the Huawei HMS agent's GetOrderHandler (the callback of HMSAgent.Pay.getOrderDetail).
 */
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.OrderResult;

public interface GetOrderHandler {
	void onResult(int retCode, OrderResult orderInfo);
}
