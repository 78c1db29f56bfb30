package com.ellabook.netwrok.bean.order;

/**
 * One line of an order: the goods (a book's goodsCode or a coin package's) and how many.
 */
public class HttpAliRequest {
    private String goodsNo;
    private int goodsNum;

    public void setGoodsNo(String goodsNo) {
        this.goodsNo = goodsNo;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }
}
