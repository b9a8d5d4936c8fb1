/*
 * Calls handler.onPrepare, then hands the payment data to the SDK's pay call on the caller's
 * thread. It calls execute when the returned status counts as paid, and handle with a message
 * otherwise.
 */
package com.evrelio.android.app.d;

import android.app.Activity;

import com.zaltedex.express.smc.ExpressSmcClientActivity;
import com.zaltedex.express.smc.model.TransStatus;

/**
 * SDK支付：把订单的支付数据交给支付SDK；付款成功时执行handler，否则把应答按键值对交给handler
 */
public class PaymentRequester {

    public void pay(Activity activity, String payData, RequestHandler handler) {
        handler.onPrepare();
        String returnValue = ExpressSmcClientActivity.pay(payData);
        if (TransStatus.isPaid(returnValue)) {
            handler.execute();
        } else {
            // handler 显示 "(" 之前的文字
            handler.handle("returnValue", "支付未完成(" + returnValue + ")");
        }
    }
}
