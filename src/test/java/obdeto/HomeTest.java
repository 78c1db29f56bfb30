/*
 * Opens the main screen signed in and checks its two tabs: their titles, their fragment types and
 * how many books each list loads. It then prints the tab titles and every book name to standard
 * output. The list and title helpers are static so RouteTest can reuse them.
 */
package obdeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import obdeto.list.PicBookAllListFragment;
import obdeto.list.PicBookBuyListFragment;
import obdeto.picbook.MainActivity;
import obdeto.picbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    @Test
    public void launcherShowsBoughtAndAllTabsWithTheirPages() {
        signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        FragmentPagerItemAdapter adapter = (FragmentPagerItemAdapter) pager.getAdapter();
        // Tab pages appear lazily, so the wait covers each fragment existing and its list having
        // loaded, 3 bought books and 12 in all.
        waitUntil(() -> adapter.getPage(0) != null && adapter.getPage(1) != null
                && list(adapter.getPage(0).getView()).getAdapter().getItemCount() == 3
                && list(adapter.getPage(1).getView()).getAdapter().getItemCount() == 12);
        SmartTabLayout tabs = activity.findViewById(R.id.smartTabLayout);
        assertEquals("已购", tabTitle(tabs, 0));
        assertEquals("全部", tabTitle(tabs, 1));
        assertTrue(adapter.getPage(0) instanceof PicBookBuyListFragment);
        assertTrue(adapter.getPage(1) instanceof PicBookAllListFragment);
        System.out.println("Home screen: tabs [" + tabTitle(tabs, 0) + "] [" + tabTitle(tabs, 1) + "]");
        for (int i = 0; i < 2; i++) {
            RecyclerView list = list(adapter.getPage(i).getView());
            list.measure(0, 0);
            // A 20000-pixel-tall layout binds every loaded book as a child, so the loop reaches
            // each one.
            list.layout(0, 0, 1080, 20000);
            StringBuilder books = new StringBuilder();
            for (int j = 0; j < list.getChildCount(); j++) {
                books.append(" | ").append(((TextView) list.getChildAt(j).findViewById(R.id.picBookTextView)).getText());
            }
            System.out.println(tabTitle(tabs, i) + ":" + books);
        }
    }

    /**
     * Finds the book list inside a tab page's root view.
     */
    static RecyclerView list(View page) {
        return page.findViewById(R.id.recyclerView);
    }

    static String tabTitle(SmartTabLayout tabs, int i) {
        // Reads the title view inside tab i.
        return ((TextView) tabs.getTabAt(i).findViewById(R.id.tvTabTitle)).getText().toString();
    }
}
