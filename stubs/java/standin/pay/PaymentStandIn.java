/*
 * Stand-in for the WeChat and Alipay payment SDKs: it takes the order the app hands over (WeChat:
 * the signed request as JSON; Alipay: the order number) and, like a real SDK, answers later on the
 * main thread. No money can move here, so the answer is always 0 = not paid.
 */
package standin.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class PaymentStandIn {
    public static final int WECHAT = 0;
    public static final int ALIPAY = 1;

    public interface Callback {
        void onPayResult(int payResultType);
    }

    private PaymentStandIn() {
    }

    public static void pay(Activity activity, int channel, String order, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(0);
            }
        });
    }
}
