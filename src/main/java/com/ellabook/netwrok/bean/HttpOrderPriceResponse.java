package com.ellabook.netwrok.bean;

/**
 * What the order dialog shows: the book, its price and the user's balance.
 */
public class HttpOrderPriceResponse {
    public String bookName;
    public String coverUrl;
    public String lexileLevel;
    public String seriesName;
    public float goodsPrice;
    public String goodsActualPrice;
    public String balance;
    public int stoneNum;
    public boolean isBatch;
}
