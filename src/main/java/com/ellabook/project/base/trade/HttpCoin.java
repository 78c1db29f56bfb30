package com.ellabook.project.base.trade;

/**
 * A coin package: paying price (yuan) buys coinNum coins; a recharge order names its goodsCode.
 */
public class HttpCoin {
    public String goodsCode;
    public String name;
    public String price;
    public int coinNum;
}
