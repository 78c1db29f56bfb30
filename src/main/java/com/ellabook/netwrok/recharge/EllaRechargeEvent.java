package com.ellabook.netwrok.recharge;

import com.ellabook.project.base.trade.HttpCoin;

import java.util.List;

/**
 * Posted empty by the order dialog when it needs the coin packages; filled (balance and packages)
 * when they are handed back to it.
 */
public class EllaRechargeEvent {
    public String balance;
    public List<HttpCoin> list;
}
