/*
 * A Robolectric test that goLexiClick on the second main page and the router's routerLexi both
 * start WebActivity with the same URL, page type and title, as verified by check. WebActivity
 * built from that intent must show the title and load the URL in its WebView.
 */
package obdeto.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ellabook.barrier.BarrierConfig;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import obdeto.AppTest;
import obdeto.PicRouteConfig;
import obdeto.picbook.MainActivity;
import obdeto.picbook.R;
import obdeto.picbook.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The only test of its class: goLexiClick navigates through the first Application, which ARouter keeps. */
@RunWith(RobolectricTestRunner.class)
public class LexiPageTest extends AppTest {

    @Test
    public void lexilePageOpensWithTheUsersToken() {
        signIn();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) ((ViewPager) m.findViewById(R.id.viewPager)).getAdapter();
        // getPage(1) stays null until the pager has created that fragment.
        waitUntil(() -> pages.getPage(1) != null);
        ((PicBookAllListFragment) pages.getPage(1)).goLexiClick();
        // The expected URL appends levelCode=0, isLogin=1 and the user's token to the introduction
        // URL.
        String url = BarrierConfig.WEBVIEW_LEXI_INDRODUCE_URL + "&levelCode=0&isLogin=1&token=sk-7f3a91";
        Intent i = check(shadowOf(app).getNextStartedActivity(), url);
        // The content view's first child holds the title TextView at index 0 and the WebView at
        // index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(WebActivity.class, i).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("蓝思分级内容", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals(url, shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
        PicRouteConfig.getInstance().getRouter().routerLexi(m);
        check(shadowOf(m).getNextStartedActivity(), url);
    }

    /**
     * Asserts the target class, pageType 1 (a missing extra would give 0), the URL and the title,
     * then returns the intent.
     */
    private static Intent check(Intent i, String url) {
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("pageType", 0));
        assertEquals(url, i.getStringExtra("reqWebUrl"));
        assertEquals("蓝思分级内容", i.getStringExtra("title"));
        return i;
    }
}
