package com.ellabook.netwrok;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellabook.netwrok.bean.HttpOrderPriceResponse;
import com.ellabook.netwrok.recharge.EllaRechargeEvent;
import com.ellabook.project.base.trade.HttpCoin;

import obdeto.picbook.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The order dialog of a book: the page snapshot, the book, its price and the user's balance. Its
 * pay view pays with coins (type 2) when the balance covers the price; otherwise it opens the
 * recharge view, which asks for the coin packages (an EllaRechargeEvent), shows them through
 * showEllaConfig and recharges the chosen one with WeChat (0) or Alipay (1).
 */
public class MapOrderCommonDialog extends Dialog {

    public enum MapOrderCommonDialogType {
        TYPE_UNLOCK // buys one book
    }

    public interface MapOrderActionClickListner {
        void onPayViewAction(int type, String goodsCode);
    }

    private MapOrderActionClickListner listner;
    private final View llOrderPay;
    private final View llOrderRecharge;
    private final LinearLayout llCoinList;
    private final TextView tvOrderBalance;
    private View selectedView;
    private HttpCoin selectedCoin;

    public MapOrderCommonDialog(Context context, Bitmap snapshot, final HttpOrderPriceResponse response, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_map_order);
        ((ImageView) findViewById(R.id.ivOrderSnapshot)).setImageBitmap(snapshot);
        ((TextView) findViewById(R.id.tvOrderBookName)).setText(response.bookName);
        ((TextView) findViewById(R.id.tvOrderPrice)).setText("价格: " + response.goodsActualPrice + " 咿啦币");
        tvOrderBalance = findViewById(R.id.tvOrderBalance);
        showBalance(response.balance);
        llOrderPay = findViewById(R.id.llOrderPay);
        llOrderRecharge = findViewById(R.id.llOrderRecharge);
        llCoinList = findViewById(R.id.llCoinList);
        findViewById(R.id.tvOrderClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final boolean enough = Float.parseFloat(response.balance) >= response.goodsPrice;
        TextView tvOrderPay = findViewById(R.id.tvOrderPay);
        tvOrderPay.setText(enough ? "咿啦币支付" : "余额不足，去充值");
        tvOrderPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enough) {
                    listner.onPayViewAction(2, null);
                } else {
                    llOrderPay.setVisibility(View.GONE);
                    llOrderRecharge.setVisibility(View.VISIBLE);
                    // The page loads the coin packages and hands them back through showEllaConfig.
                    EventBus.getDefault().post(new EllaRechargeEvent());
                }
            }
        });
        findViewById(R.id.tvPayWx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge(0);
            }
        });
        findViewById(R.id.tvPayAli).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge(1);
            }
        });
    }

    public void setOnMapOrderActionClickListner(MapOrderActionClickListner listner) {
        this.listner = listner;
    }

    private void showBalance(String balance) {
        tvOrderBalance.setText("余额: " + balance + " 咿啦币");
    }

    private void recharge(int payType) {
        // Nothing to pay before a package is chosen (the packages may not have arrived yet).
        if (selectedCoin != null) {
            listner.onPayViewAction(payType, selectedCoin.goodsCode);
        }
    }

    /** Shows the pay view again (after a failed payment). */
    public void showBatchViewAgain() {
        llOrderRecharge.setVisibility(View.GONE);
        llOrderPay.setVisibility(View.VISIBLE);
    }

    /** Fills the recharge view with the coin packages; the first one starts selected. */
    public void showEllaConfig(EllaRechargeEvent event) {
        showBalance(event.balance);
        llCoinList.removeAllViews();
        selectedView = null;
        selectedCoin = null;
        for (final HttpCoin coin : event.list) {
            final TextView item = new TextView(getContext());
            item.setText(coin.coinNum + " 咿啦币   ¥" + coin.price);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item, coin);
                }
            });
            llCoinList.addView(item);
            if (selectedCoin == null) {
                select(item, coin);
            }
        }
    }

    private void select(View item, HttpCoin coin) {
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedView = item;
        selectedCoin = coin;
        item.setSelected(true);
        item.setBackgroundColor(Color.parseColor("#E6E2FA"));
    }
}
