package com.ellabook.netwrok.bean.order;

/**
 * The server's answer to an order: its number and, for WeChat and Alipay, the fields the payment
 * needs.
 */
public class HttpOrderResponse {
    private String appid;
    private String sign;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String orderNo;

    public String getAppid() {
        return appid;
    }

    public String getSign() {
        return sign;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
