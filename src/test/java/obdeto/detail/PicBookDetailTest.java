/*
 * Robolectric tests of the picture-book detail screen. Each test opens PicBookDetailActivity with
 * goods and picture-book codes and waits until the book and its comment total are shown. It then
 * checks the bound views, the preview banner and its photo browser, and the activities that
 * recommendation and comment taps start. The @Before hook first points ARouter's static context at
 * this test's Application, so those starts are read from shadowOf(app). The helpers all read views
 * of whichever activity act holds.
 */
package obdeto.detail;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.style.AbsoluteSizeSpan;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellabook.project.base.ui.export.preview.PhotoBrowseView;
import com.ellabook.project.base.ui.theme.widget.Toolbar;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;

import obdeto.AppTest;
import obdeto.data.HttpPicBookInfo;
import obdeto.detail.banner.PreBannerEntity;
import obdeto.detail.banner.PreBannerQuickAdapter;
import obdeto.detail.banner.RecommendBannerQuickAdapter;
import obdeto.juge.PicbookJugeActivity;
import obdeto.picbook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PicBookDetailTest extends AppTest {
    PicBookDetailActivity act;

    /** ARouter keeps the JVM's first Application: it navigates from this test's one. */
    @Before
    public void routerOnThisApp() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app);
    }

    /**
     * n gives both codes, so "04" asks for G04 and P04. The wait ends once the name is set and the
     * count line reads 共<total>条, e.g. 共2条 for "2", so both the book and its comments are on
     * screen before any assertion.
     */
    void open(String n, String total) {
        act = Robolectric.buildActivity(PicBookDetailActivity.class, new Intent()
                .putExtra("goodsCode", "G" + n).putExtra("picBookCode", "P" + n)).setup().get();
        waitUntil(() -> !text(R.id.tvBookName).isEmpty() && ("共" + total + "条").equals(text(R.id.picAllCount)));
    }

    String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * UNSPECIFIED specs and a 5000-pixel layout give room for the rows, so getChildAt reaches the
     * item views the callers read; each call lays the list out again.
     */
    RecyclerView list(int id) {
        RecyclerView l = act.findViewById(id);
        l.measure(0, 0);
        l.layout(0, 0, 5000, 5000);
        return l;
    }

    List<String> texts(int listId, int textId) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list(listId).getChildCount(); i++) {
            r.add(((TextView) list(listId).getChildAt(i).findViewById(textId)).getText().toString());
        }
        return r;
    }

    /**
     * Takes, and so removes, the next start recorded on the Application and checks its class; if
     * nothing started, getComponent throws instead of the assertion failing.
     */
    Intent started(Class<?> c) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void detailBindsTheBookBannerRecommendationsAndComments() {
        signIn();
        open("04", "2");
        assertEquals("Max Goes to School", ((TextView) ((Toolbar) act.findViewById(R.id.toolbar)).getViewByType(3)).getText().toString());
        assertNotNull(((android.widget.ImageView) act.findViewById(R.id.ivBookImg)).getDrawable());
        assertEquals("320L", text(R.id.tvLexileLevel));
        assertEquals("Max Goes to School", text(R.id.tvBookName));
        assertEquals("建议年龄段4-7岁", text(R.id.tvBookAge));
        ViewGroup tags = act.findViewById(R.id.tagContainer);
        assertEquals(2, tags.getChildCount());
        assertEquals("Friends", ((TextView) tags.getChildAt(1)).getText().toString());
        assertEquals("15.0 咿啦币", text(R.id.tvBookStone));
        Spanned price = (Spanned) ((TextView) act.findViewById(R.id.tvBookStone)).getText();
        // The size span ends at 4, the length of "15.0", so only the figure is resized and not the
        // unit after the space.
        AbsoluteSizeSpan size = price.getSpans(0, price.length(), AbsoluteSizeSpan.class)[0];
        assertEquals(4, price.getSpanEnd(size));
        assertEquals("210人读过", text(R.id.tvBookFrom));
        assertEquals("Max Goes to School: a picture book for level 2 readers.", text(R.id.expandBookDes));
        assertEquals(asList("版权所有: Sunny Hill Press", "绘者: Sue Ho", "作者: Joe Kim", "美术: Mia Lin",
                "动画设计: Tom Ye", "音频: Anna Bell", "审校: Leo Wu"), asList(text(R.id.picJugeCopy),
                text(R.id.picJugeAuthor), text(R.id.picJugeAuthor1), text(R.id.picJugeAuthor2),
                text(R.id.picJugeAuthor3), text(R.id.picJugeAuthor4), text(R.id.picJugeAuthor5)));
        assertEquals(View.VISIBLE, act.findViewById(R.id.picReadTextView).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.llTestRead).getVisibility());

        // preview banner: the video first, then the two pictures; a picture opens the browser there
        RecyclerView banner = list(R.id.preRecyclerView);
        // Position 0 is the video and positions 1 and 2 are the pictures, so only child 0 shows
        // the player icon.
        assertEquals(3, banner.getChildCount());
        assertEquals(View.VISIBLE, banner.getChildAt(0).findViewById(R.id.ivPlayer).getVisibility());
        assertEquals(View.GONE, banner.getChildAt(2).findViewById(R.id.ivPlayer).getVisibility());
        // Banner position 2 opens browser item 1 because the video before it is not counted (2 - 1
        // = 1); likewise position 1 opens item 0.
        banner.getChildAt(2).performClick();
        com.ellabook.project.base.ui.export.preview.PhotoBrowseView browser = act.findViewById(R.id.picPhotoBrowseView);
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals(1, browser.getCurrentItem());
        // Back with the browser open only hides it and leaves the activity running.
        act.onBackPressed();
        assertEquals(View.GONE, browser.getVisibility());
        assertFalse(act.isFinishing());
        banner.getChildAt(1).performClick();
        assertEquals(0, browser.getCurrentItem());

        // Tapping the first recommendation starts another detail activity for codes G05 and P05.
        assertEquals(asList("The Moon Cake", "Rainy Day Frog"), texts(R.id.recommendRecyclerView, R.id.picBookTextView));
        list(R.id.recommendRecyclerView).getChildAt(0).performClick();
        Intent detail = started(PicBookDetailActivity.class);
        assertEquals("G05", detail.getStringExtra("goodsCode"));
        assertEquals("P05", detail.getStringExtra("picBookCode"));
        // A second activity built from that intent must load The Moon Cake; act still holds the
        // first, which the comment checks below use.
        TextView name = Robolectric.buildActivity(PicBookDetailActivity.class, detail).setup().get().findViewById(R.id.tvBookName);
        waitUntil(() -> "The Moon Cake".equals(name.getText().toString()));

        assertEquals(asList("Coco", "Ella"), texts(R.id.picJugeRecyclerView, R.id.picAvatarTextView));
        assertEquals("查看全部2条评价", text(R.id.picJugeShowAll));
        act.findViewById(R.id.picJugeShowAll).performClick();
        // The comment screen gets the picture-book code as resId, the book name and a
        // read-finished flag, which is true here.
        Intent juge = started(PicbookJugeActivity.class);
        assertEquals("P04", juge.getStringExtra("resId"));
        assertEquals("Max Goes to School", juge.getStringExtra("bookName"));
        assertTrue(juge.getBooleanExtra("isReadFinish", false));
        RecyclerView comments = Robolectric.buildActivity(PicbookJugeActivity.class, juge).setup().get().findViewById(R.id.picJugeList);
        waitUntil(() -> comments.getAdapter().getItemCount() == 2);
    }

    @Test
    public void commentPreviewShowsTheFirstThreeAndWithNoneShowAllDoesNothing() {
        // No sign-in here. Book 02 has 45 comments; the preview holds only three, highest reader
        // number first, and the line gives all 45.
        open("02", "45");
        assertEquals(asList("Reader 45", "Reader 44", "Reader 43"), texts(R.id.picJugeRecyclerView, R.id.picAvatarTextView));
        assertEquals("查看全部45条评价", text(R.id.picJugeShowAll));
        // Book 03 has no comments, and reopening replaces act: the line reads 暂无评价, the list is
        // hidden and a tap starts nothing.
        open("03", "0");
        assertEquals("暂无评价", text(R.id.picJugeShowAll));
        assertEquals(View.GONE, act.findViewById(R.id.picJugeRecyclerView).getVisibility());
        act.findViewById(R.id.picJugeShowAll).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bannersKeepTheirItemsPictureIndexesAndCovers() {
        assertEquals(2, new RecommendBannerQuickAdapter(asList(new HttpPicBookInfo(), new HttpPicBookInfo())).getItemCount());
        // Installed before open, so io work scheduled while the banner binds waits for
        // triggerActions.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        open("04", "2");
        // the video's view is bound to a picture before the video's frame comes
        RecyclerView banner = list(R.id.preRecyclerView);
        RecyclerView.ViewHolder holder = banner.getChildViewHolder(banner.getChildAt(0));
        ((RecyclerView.Adapter) banner.getAdapter()).onBindViewHolder(holder, 1);
        ImageView cover = holder.itemView.findViewById(R.id.ivCoverUrl);
        waitUntil(() -> cover.getDrawable() != null);
        // The held work runs only after the picture is shown, and idling the main looper delivers
        // its results; the cover must still hold a drawable afterwards.
        io.triggerActions();
        // Restores the default schedulers so later tests no longer run on this TestScheduler.
        RxJavaPlugins.reset();
        ShadowLooper.idleMainLooper();
        assertNotNull(cover.getDrawable());
        // the browser holds the pictures alone, as the tapped picture's index counts them
        PhotoBrowseView browser = new PhotoBrowseView(act);
        // Only the second entry, with an empty video path, counts as a picture, so the browser's
        // adapter holds 1 page and the v.mp4 entry is left out.
        new PreBannerQuickAdapter(act).replaceData(asList(new PreBannerEntity("v.png", "v.mp4"),
                new PreBannerEntity("a.png", "")), browser);
        assertEquals(1, browser.getAdapter().getCount());
    }
}
