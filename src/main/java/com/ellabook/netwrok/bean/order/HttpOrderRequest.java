package com.ellabook.netwrok.bean.order;

import java.util.List;

/**
 * An order sent to the server as JSON: orderType BOOK or ELLA_COIN, payMethod ELLA_COIN, WX_PAY
 * or ALIPAY.
 */
public class HttpOrderRequest {
    private List<HttpAliRequest> orderDetails;
    private String orderType;
    private String payMethod;

    public void setOrderDetails(List<HttpAliRequest> orderDetails) {
        this.orderDetails = orderDetails;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }
}
