/*
 * Covers buying a picture book from the detail page through MapOrderCommonDialog: paying with
 * coins, the server refusing a short balance, recharge orders that stay unpaid, and pay results
 * posted as RayResultEvent. Balances are read from and written to the stored HttpUserInfo, and
 * bought() asks the list presenter for the BUY list to see whether a purchase took effect. Tests
 * that need pay answers register this object with EventBus, so onPayAnswer records each result
 * type into answers.
 */
package obdeto.detail;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellabook.netwrok.MapOrderCommonDialog;
import com.ellabook.netwrok.http.EllaHttpService;
import com.ellabook.project.base.HttpUserInfo;
import com.ellabook.project.base.event.RayResultEvent;
import com.ellabook.project.base.storage.SPConstantConfig;
import com.ellabook.project.base.user.UserInfoProvider;

import obdeto.AppTest;
import obdeto.data.HttpPicBookInfo;
import obdeto.list.PicbookListContract;
import obdeto.list.PicbookListPresent;
import obdeto.picbook.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTest {
    /**
     * The payResultType of each RayResultEvent received while registered, in arrival order.
     */
    private final List<Integer> answers = new ArrayList<>();

    @Test
    public void buyWithCoinsAfterSigningIn() {
        // Book 06 is off the shelves, so the buy click adds the fragment tagged "offshelves"
        // instead of an order dialog.
        PicBookDetailActivity off = open("06");
        off.findViewById(R.id.tvShopPicBook).performClick();
        waitUntil(() -> off.getSupportFragmentManager().findFragmentByTag("offshelves") != null);
        PicBookDetailActivity a = open("02");
        a.findViewById(R.id.tvShopPicBook).performClick();
        // Signed out, the buy click leads to sign-in and no order dialog.
        waitUntil(UserInfoProvider::isLogin);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MapOrderCommonDialog);
        MapOrderCommonDialog d = order(a);
        assertEquals("余额: 100.0 咿啦币", text(d, R.id.tvOrderBalance));
        d.findViewById(R.id.tvOrderPay).performClick();
        waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isShowing());
        // 100 − 87.5 = 12.5 coins were taken for book 02; the read view then replaces the try-read
        // block, and B02 shows up among bought books.
        assertEquals(87.5f, balance(), 0);
        waitUntil(() -> a.picReadTextView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.llTestRead.getVisibility());
        assertTrue(bought().contains("B02"));
    }

    @Test
    public void tooLittleBalanceIsRefusedByTheServer() {
        signIn();
        // Only the stored balance is raised to 200, so the server still refuses the payment and
        // nothing is deducted.
        setBalance(200f);
        PicBookDetailActivity a = open("12");
        MapOrderCommonDialog d = order(a);
        d.findViewById(R.id.tvOrderPay).performClick();
        waitUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        assertEquals(View.VISIBLE, d.findViewById(R.id.llOrderPay).getVisibility());
        assertEquals(200f, balance(), 0);
        assertEquals(View.VISIBLE, a.llTestRead.getVisibility());
        assertFalse(bought().contains("B12"));
    }

    @Test
    public void rechargeIsCreatedButStaysUnpaid() {
        signIn();
        EventBus.getDefault().register(this);
        PicBookDetailActivity a = open("12");
        MapOrderCommonDialog d = order(a);
        // With 100 coins the button offers recharge, and clicking it swaps the pay layout for a
        // coin list of three options, the first preselected.
        assertEquals("余额不足，去充值", text(d, R.id.tvOrderPay));
        d.findViewById(R.id.tvOrderPay).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.llOrderPay).getVisibility());
        LinearLayout coins = d.findViewById(R.id.llCoinList);
        waitUntil(() -> coins.getChildCount() == 3);
        assertTrue(coins.getChildAt(0).isSelected());
        d.findViewById(R.id.tvPayWx).performClick();
        // Each pay channel click yields one RayResultEvent; picking the third coin option
        // deselects the first.
        waitUntil(() -> answers.size() == 1);
        coins.getChildAt(2).performClick();
        assertFalse(coins.getChildAt(0).isSelected());
        d.findViewById(R.id.tvPayAli).performClick();
        waitUntil(() -> answers.size() == 2);
        EventBus.getDefault().unregister(this);
        // Both answers are 0, and neither closes the dialog, changes the balance nor buys the
        // book.
        assertEquals("[0, 0]", answers.toString());
        assertTrue(d.isShowing());
        assertEquals("余额: 100.0 咿啦币", text(d, R.id.tvOrderBalance));
        assertEquals(100f, balance(), 0);
        assertFalse(bought().contains("B12"));
        // a recharge order that fails shows the pay view again
        EllaHttpService.baseUrl = server.url() + "/down";
        // With the base URL failing, creating the recharge order fails and the dialog returns to
        // the pay layout.
        d.findViewById(R.id.tvPayWx).performClick();
        waitUntil(() -> d.findViewById(R.id.llOrderPay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.llOrderRecharge).getVisibility());
    }

    @Test
    public void coinPayLowersStoredBalanceAndOnlyPaidAnswerClosesAndReloads() {
        signIn();
        setBalance(50f);
        // Two pages of the same book each hold an order dialog, and paying from b leaves 37.5 from
        // the stored 50.
        PicBookDetailActivity a = open("02"), b = open("02");
        MapOrderCommonDialog da = order(a), db = order(b);
        db.findViewById(R.id.tvOrderPay).performClick();
        waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(37.5f, balance(), 0); // the stored balance, not the server's 87.5
        RayResultEvent e = new RayResultEvent();
        e.payResultType = 2;
        // A pay answer of 2 leaves a's dialog open; only 1 closes it and reloads the page into the
        // read state.
        EventBus.getDefault().post(e);
        assertTrue(da.isShowing());
        e.payResultType = 1;
        EventBus.getDefault().post(e);
        assertFalse(da.isShowing());
        waitUntil(() -> a.picReadTextView.getVisibility() == View.VISIBLE);
    }

    /**
     * EventBus calls this for each RayResultEvent only while this object is registered.
     */
    @Subscribe
    public void onPayAnswer(RayResultEvent e) {
        answers.add(e.payResultType);
    }

    private PicBookDetailActivity open(String n) {
        Intent i = new Intent(app, PicBookDetailActivity.class).putExtra("goodsCode", "G" + n).putExtra("picBookCode", "P" + n);
        PicBookDetailActivity a = Robolectric.buildActivity(PicBookDetailActivity.class, i).setup().get();
        // Only the book name is awaited, not the comment total.
        waitUntil(() -> a.tvBookName.length() > 0);
        return a;
    }

    private static MapOrderCommonDialog order(PicBookDetailActivity a) {
        // Remembering the previous dialog keeps one already open from an earlier call, as with the
        // two pages in the coin-pay test, from being returned again.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.tvShopPicBook).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MapOrderCommonDialog);
        return (MapOrderCommonDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private float balance() {
        // Reads the balance from the HttpUserInfo stored in preferences, which is what a coin
        // payment lowers.
        return SPConstantConfig.getHttpUserInfo(app).accountDto.balance;
    }

    private void setBalance(float balance) {
        HttpUserInfo u = SPConstantConfig.getHttpUserInfo(app);
        u.accountDto.balance = balance;
        // The changed object is saved back, so later reads of the stored info see the new balance.
        SPConstantConfig.saveHttpUserInfo(app, u);
    }

    private static List<String> bought() {
        List<String> codes = new ArrayList<>();
        // Runs the list presenter for the "BUY" list and collects each book code; the empty string
        // appended after them marks that the callback ran, so an empty bought list still ends the
        // wait.
        new PicbookListPresent(new PicbookListContract.IView() {
            public void showGetPicBookList(List<HttpPicBookInfo> list) {
                list.forEach(b -> codes.add(b.bookCode));
                codes.add("");
            }

            public void showGetPicBookListFail(String msg) {
                // A load failure fails the test with the presenter's message.
                fail(msg);
            }
        }).doGetPicBookListAction(null, "", "BUY", false);
        waitUntil(() -> codes.contains(""));
        return codes;
    }
}
