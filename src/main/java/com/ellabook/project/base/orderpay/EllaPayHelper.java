package com.ellabook.project.base.orderpay;

import android.app.Activity;

import com.ellabook.project.base.event.RayResultEvent;

import org.greenrobot.eventbus.EventBus;

import standin.pay.PaymentStandIn;

/**
 * Hands a recharge order to the payment SDK (0 WeChat with the signed request as JSON, 1 Alipay
 * with the order number) and posts its answer as a RayResultEvent.
 */
public class EllaPayHelper {
    private static final EllaPayHelper INSTANCE = new EllaPayHelper();

    public static EllaPayHelper getInstance() {
        return INSTANCE;
    }

    public void doPayAction(int indexType, String payload, Activity activity) {
        PaymentStandIn.pay(activity, indexType == 0 ? PaymentStandIn.WECHAT : PaymentStandIn.ALIPAY, payload,
                new PaymentStandIn.Callback() {
                    @Override
                    public void onPayResult(int payResultType) {
                        RayResultEvent event = new RayResultEvent();
                        event.payResultType = payResultType;
                        EventBus.getDefault().post(event);
                    }
                });
    }
}
