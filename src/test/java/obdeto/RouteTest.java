/*
 * Checks routing out of the detail, main and comment list screens. While signed out, the buy,
 * write and toolbar write actions each lead to sign-in, and once signed in the buy action opens
 * the order dialog. The video entry of the first preview starts a viewer intent. The detail helper
 * registers a preview frame before the activity starts, and first() lays out a list so its first
 * row exists.
 */
package obdeto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ellabook.netwrok.MapOrderCommonDialog;
import com.ellabook.project.base.storage.SPSaveManager;
import com.ellabook.project.base.ui.theme.widget.Toolbar;
import com.ellabook.project.base.user.UserInfoProvider;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import obdeto.detail.PicBookDetailActivity;
import obdeto.juge.PicbookJugeActivity;
import obdeto.picbook.MainActivity;
import obdeto.picbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RouteTest extends AppTest {

    @Test
    public void signInFromSignedOutBranchesThenTheyRunSignedIn() {
        PicBookDetailActivity a = detail("G05", "P05");
        View buy = a.findViewById(R.id.tvShopPicBook);
        // Signed out, the buy click starts sign-in; the second click, now signed in, opens the
        // order dialog.
        buy.performClick();
        waitUntil(UserInfoProvider::isLogin);
        buy.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MapOrderCommonDialog);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) ((ViewPager) m.findViewById(R.id.viewPager)).getAdapter();
        // The bought tab loading its 3 books shows the main screen running signed in as well.
        waitUntil(() -> pages.getPage(0) != null && HomeTest.list(pages.getPage(0).getView()).getAdapter().getItemCount() == 3);
        // After each sign-out a gated click must start sign-in again.
        signOut();
        a.findViewById(R.id.picWrite).performClick();
        waitUntil(UserInfoProvider::isLogin);
        signOut();
        Intent j = new Intent(app, PicbookJugeActivity.class).putExtra("resId", "P04").putExtra("isReadFinish", true);
        Toolbar bar = Robolectric.buildActivity(PicbookJugeActivity.class, j).setup().get().findViewById(R.id.picToolBar);
        bar.getViewByType(4).performClick();
        waitUntil(UserInfoProvider::isLogin);
    }

    @Test
    public void videoEntryStartsTheVideo() {
        PicBookDetailActivity a = detail("G04", "P04");
        View player = first(a, R.id.preRecyclerView).findViewById(R.id.ivPlayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        player.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The viewer intent carries the preview video URL and a video MIME type.
        assertEquals(server.url() + "/media/B04.mp4", i.getDataString());
        assertEquals("video/*", i.getType());
    }

    private PicBookDetailActivity detail(String goods, String pic) {
        // Robolectric decodes no video: the platform's frame for B04's preview video
        ShadowMediaMetadataRetriever.addFrame(server.url() + "/media/B04.mp4", new HashMap<>(), 1, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        Intent i = new Intent(app, PicBookDetailActivity.class).putExtra("goodsCode", goods).putExtra("picBookCode", pic);
        PicBookDetailActivity a = Robolectric.buildActivity(PicBookDetailActivity.class, i).setup().get();
        first(a, R.id.preRecyclerView);
        return a;
    }

    private static View first(Activity a, int id) {
        RecyclerView r = a.findViewById(id);
        // Items are awaited before layout, because a layout of an empty adapter has no child 0.
        waitUntil(() -> r.getAdapter().getItemCount() > 0);
        r.measure(0, 0);
        r.layout(0, 0, 1080, 1000);
        return r.getChildAt(0);
    }

    private void signOut() {
        // An empty user_id signs the user out, so the next gated click asks for sign-in again.
        SPSaveManager.getInstance(app).saveInfo("user_id", "");
    }
}
