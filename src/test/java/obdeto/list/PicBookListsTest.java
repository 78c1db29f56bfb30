/*
 * Robolectric tests of MainActivity's two list pages: page 0 holds the user's bought books, and
 * page 1 holds all books with a level filter. The greeting dialog is tested as well. start builds
 * the activity and keeps its pager adapter in pages; page, list, empty and names then read
 * fragment views. waitCount waits for an adapter count because the pages fill in later. One test
 * points the HTTP service's static baseUrl at a closed port to force failures, then restores the
 * test server's URL before retrying.
 */
package obdeto.list;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ellabook.netwrok.http.EllaHttpService;
import com.ellabook.project.base.ui.theme.widget.Toolbar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import obdeto.AppTest;
import obdeto.data.HttpPicBookInfo;
import obdeto.detail.PicBookDetailActivity;
import obdeto.picbook.MainActivity;
import obdeto.picbook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PicBookListsTest extends AppTest {
    /**
     * The all list's titles in display order; the second is book 02, and the fourth is book 04 in
     * the detail tests.
     */
    static final List<String> ALL = asList("The Little Red Hen", "Sam and the Cat", "One Big Blue Boat",
            "Max Goes to School", "The Moon Cake", "Rainy Day Frog", "A Seed Grows", "The Lost Kite",
            "Robot in the Garden", "Under the Ice", "The Star Map", "The Great Library");
    MainActivity act;
    FragmentPagerItemAdapter pages;

    /** ARouter keeps the JVM's first Application: it navigates from this test's one. */
    @Before
    public void routerOnThisApp() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app);
    }

    void start() {
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        pages = (FragmentPagerItemAdapter) pager().getAdapter();
    }

    ViewPager pager() {
        return act.findViewById(R.id.viewPager);
    }

    /**
     * Returns null until the pager has made fragment i, or while that fragment has no view;
     * waitCount checks this before calling list.
     */
    View page(int i) {
        return pages.getPage(i) == null ? null : pages.getPage(i).getView();
    }

    /**
     * A tall 20000-pixel layout lets the rows be attached as children, so names can read them;
     * each call lays the list out again.
     */
    RecyclerView list(int i) {
        RecyclerView l = page(i).findViewById(R.id.recyclerView);
        l.measure(0, 0);
        l.layout(0, 0, 1080, 20000);
        return l;
    }

    TextView empty(int i) {
        return page(i).findViewById(R.id.emptyView);
    }

    /**
     * Counts the adapter's items rather than laid-out children, and only once page i exists.
     */
    void waitCount(int i, int n) {
        waitUntil(() -> page(i) != null && list(i).getAdapter().getItemCount() == n);
    }

    List<String> names(int i) {
        List<String> r = new ArrayList<>();
        for (int j = 0; j < list(i).getChildCount(); j++) {
            r.add(((TextView) list(i).getChildAt(j).findViewById(R.id.picBookTextView)).getText().toString());
        }
        return r;
    }

    String tab(int i) {
        return ((TextView) tabs().getTabAt(i).findViewById(R.id.tvTabTitle)).getText().toString();
    }

    SmartTabLayout tabs() {
        return act.findViewById(R.id.smartTabLayout);
    }

    /** Opens the level popup from the 全部 tab and taps its entry n. */
    void level(int n) {
        // Tab 1 opens the popup. Entry 0 restores 全部 and the twelve books, while entry 3 gives
        // LV3, as the filter test expects.
        tabs().getTabAt(1).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ((ViewGroup) pop.getContentView().findViewById(R.id.tagContainerLayout)).getChildAt(n).performClick();
        assertFalse(pop.isShowing());
    }

    @Test
    public void greetingShowsTheUserAndClosingMovesToAll() {
        signIn();
        start();
        // The greeting is a DialogFragment tagged DialogHelper. It shows the user's name, the
        // number of recommended books and four tags whose texts come from book_default_tag_text,
        // each in its fixed colour.
        waitUntil(() -> act.getSupportFragmentManager().findFragmentByTag("DialogHelper") != null);
        Dialog d = ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag("DialogHelper")).getDialog();
        assertEquals("Hello Lily", ((TextView) d.findViewById(R.id.tvBookTip)).getText().toString());
        assertEquals("2本绘本已经放在你推荐里", ((TextView) d.findViewById(R.id.tvBookCount)).getText().toString());
        ViewGroup tags = d.findViewById(R.id.tagContainerLayout);
        String[] names = act.getResources().getStringArray(R.array.book_default_tag_text);
        int[] colors = {0xFFFF7288, 0xFF61CB15, 0xFF3391FF, 0xFF7C70E6};
        assertEquals(4, tags.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) tags.getChildAt(i)).getText().toString());
            assertEquals(colors[i], ((TextView) tags.getChildAt(i)).getCurrentTextColor());
        }
        // The pager starts on page 0; closing the dialog moves it to page 1, the all list.
        assertEquals(0, pager().getCurrentItem());
        d.findViewById(R.id.ivCloseDialog).performClick();
        waitUntil(() -> !d.isShowing());
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void allListFiltersByLevelFromThePopupAndRefreshes() {
        start();
        waitCount(1, 12);
        assertEquals(ALL, names(1));
        level(3);
        waitCount(1, 2);
        assertEquals(asList("A Seed Grows", "The Lost Kite"), names(1));
        assertEquals("LV3", tab(1));
        ((PicBookAllItemAdapter) list(1).getAdapter()).addData(Collections.emptyList());
        pull(page(1).findViewById(R.id.smartRefresh));
        waitCount(1, 2);
        assertEquals(asList("A Seed Grows", "The Lost Kite"), names(1));
        level(0);
        waitCount(1, 12);
        assertEquals("全部", tab(1));
    }

    /**
     * A drag down on v: ACTION_DOWN at y 10, two moves and ACTION_UP at y 600, all at x 50 with
     * one timestamp, so the view sees a 590-pixel pull.
     */
    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, i == 0 ? 10 : 600, 0));
        }
    }

    @Test
    public void failedLoadsShowTheNetworkErrorWhoseTapRetries() throws Exception {
        signIn();
        // Port 0 binds a free port that the try block closes again, so baseUrl ends up on a port
        // with nothing listening and the loads fail. baseUrl is static, so this holds app-wide
        // until it is reset below.
        try (ServerSocket closed = new ServerSocket(0)) {
            EllaHttpService.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        start();
        // Both pages must show the retry text with their list hidden; p is a final copy of i for
        // the lambda.
        for (int i = 0; i < 2; i++) {
            int p = i;
            waitUntil(() -> page(p) != null && "网络异常，点击重试".equals(empty(p).getText().toString()));
            assertEquals(View.GONE, list(p).getVisibility());
        }
        // Back on the test server, a tap on each empty view retries its page: three bought books
        // and twelve in all.
        EllaHttpService.baseUrl = server.url();
        empty(0).performClick();
        empty(1).performClick();
        waitCount(0, 3);
        waitCount(1, 12);
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, list(i).getVisibility());
            assertEquals(View.GONE, empty(i).getVisibility());
        }
    }

    @Test
    public void tappingABookInAllOpensItsDetail() {
        start();
        waitCount(1, 12);
        // The second row's lldsa view opens the detail for G02 and P02. peek waits without taking
        // the intent, which getNextStartedActivity then takes.
        list(1).getChildAt(1).findViewById(R.id.lldsa).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PicBookDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("G02", intent.getStringExtra("goodsCode"));
        assertEquals("P02", intent.getStringExtra("picBookCode"));
    }

    @Test
    public void anOffShelfBookSaysSoAndReloadsTheList() {
        start();
        waitCount(1, 12);
        // a list loaded before the book left the shelf: only B06 in it
        HttpPicBookInfo b06 = (HttpPicBookInfo) list(1).getChildAt(5).getTag();
        ((PicBookAllItemAdapter) list(1).getAdapter()).addData(Collections.singletonList(b06));
        waitCount(1, 1);
        // Tapping that book shows the off-shelf toast and reloads all twelve, and no detail
        // activity is started.
        list(1).getChildAt(0).findViewById(R.id.lldsa).performClick();
        waitCount(1, 12);
        assertEquals(act.getString(R.string.book_offshelves_please_get_out), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void boughtListShowsTheUsersBooks() {
        signIn();
        start();
        waitCount(0, 3);
        assertEquals(asList("The Little Red Hen", "Max Goes to School", "Rainy Day Frog"), names(0));
        assertEquals(View.GONE, empty(0).getVisibility());
    }

    @Test
    public void boughtListSignedOutAsksNothingAndWithNoneSaysSo() {
        start();
        waitCount(1, 12);
        // Signing in after the pages have loaded leaves page 0 on its sign-in prompt. Emptying the
        // server's bought set and tapping the prompt then gives the no-books text.
        signIn();
        // a request without a user would have been refused (network-error view)
        assertEquals("请先登录", empty(0).getText().toString());
        assertEquals(View.VISIBLE, empty(0).getVisibility());
        ((Set<?>) ReflectionHelpers.getField(server, "bought")).clear();
        empty(0).performClick();
        waitUntil(() -> "还没有购买绘本".equals(empty(0).getText().toString()));
        assertEquals(View.GONE, list(0).getVisibility());
        // With no books, the toolbar view of type 4 is hidden too.
        assertEquals(View.GONE, ((Toolbar) act.findViewById(R.id.toolbar)).getViewByType(4).getVisibility());
    }
}
