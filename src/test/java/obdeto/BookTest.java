/*
 * Drives the picture-book screens under Robolectric against AppTest's server: downloading, pausing
 * and reading bought books, level prompts, the detail page, edit mode, and data classes through a
 * Parcel. The test subscribes to BookEvent twice at low priority: onShown runs on the main thread
 * after the screens' handlers and records what the watched view shows, and onPosted keeps the
 * posting thread waiting until onShown has handled that event, so every progress step is seen
 * before the next one. Helpers lay out the list, tap views and take the next started activity.
 */
package obdeto;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ellabook.project.base.storage.SPSaveManager;
import com.ellabook.project.base.ui.theme.widget.Toolbar;
import com.ellabook.project.base.user.UserInfoProvider;
import com.ellabook.project.ellareader.book.BookManager;
import com.ellabook.project.ellareader.book.bean.BookContainer;
import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import ellax.bookmanager.BookEvent;
import obdeto.data.HttpPicBookDetailInfo;
import obdeto.data.HttpPicBookInfo;
import obdeto.detail.PicBookDetailActivity;
import obdeto.picbook.MainActivity;
import obdeto.picbook.R;
import obdeto.picbook.WebActivity;
import standin.reader.ReaderActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class BookTest extends AppTest {
    /**
     * Every activity opened through start(), torn down in end().
     */
    final List<ActivityController<?>> started = new ArrayList<>();
    /** eventType + bookCode + ":" + what the watched view shows after the screens handled the event. */
    final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each test sets the view to watch; while this stays, entries end in a bare colon, e.g.
     * "-4B04:".
     */
    Supplier<String> view = () -> "";
    /**
     * BookEvent has no equals, so this holds the very objects onShown handled; onPosted reads it
     * from the posting thread.
     */
    final Set<BookEvent> seen = ConcurrentHashMap.newKeySet();
    /**
     * A latch here holds the first progress event; onPosted clears it so only one event is held,
     * and sets held for the test to wait on.
     */
    volatile CountDownLatch hold;
    volatile boolean held;
    RecyclerView list;

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void end() {
        EventBus.getDefault().unregister(this);
        // Unregistering first keeps late events from a finished test; each activity then goes
        // through pause, stop and destroy.
        started.forEach(c -> c.pause().stop().destroy());
    }

    /**
     * Runs on the thread that posts: it waits until the screens have handled the event (as a phone keeps
     * up with a slow network), and while hold is set it holds the first progress event until released.
     */
    @Subscribe(priority = -2)
    public void onPosted(BookEvent e) throws InterruptedException {
        CountDownLatch h = hold;
        if (h != null && e.eventType == -5) {
            hold = null;
            held = true;
            h.await(10, TimeUnit.SECONDS);
        }
        // Priority -2 puts this after onShown's -1, so onShown is already queued on the main
        // thread and the test's waitUntil runs it; after at most 1000 × 10 ms = 10 s the poster
        // goes on anyway.
        for (int i = 0; i < 1000 && !seen.contains(e); i++) {
            Thread.sleep(10);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
    public void onShown(BookEvent e) {
        // Runs after main-thread handlers of higher priority, such as the default 0, so view.get()
        // reads the state they left, e.g. "-6B01:100%".
        shown.add(e.eventType + e.bookCode + ":" + view.get());
        seen.add(e);
    }

    <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() creates, starts, resumes and shows the activity, so its views can be looked up
        // at once.
        ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
        started.add(a);
        return a.get();
    }

    MainActivity home() {
        signIn();
        MainActivity a = start(MainActivity.class, null);
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter();
        // Signs in first, then waits until the first page's list holds the three bought books.
        waitUntil(() -> pages.getPage(0) != null && HomeTest.list(pages.getPage(0).getView()).getAdapter().getItemCount() == 3);
        list = HomeTest.list(pages.getPage(0).getView());
        return a;
    }

    /** Cells of 已购: 0 B01 (level 1), 1 B04 (level 2), 2 B06 (level 2, off the shelf). */
    View cell(int i) {
        // Laying the list out 20000 px high makes every cell a child, so getChildAt(i) is the cell
        // at position i.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(i);
    }

    static void tap(View v) {
        v.performClick();
        // Runs the work the click posted to the main looper before the next step checks anything.
        ShadowLooper.idleMainLooper();
    }

    void install(int cell, String code) {
        tap(cell(cell));
        // The -2 entry alone is not enough: the book must also have stopped counting as
        // downloading before the next tap.
        waitUntil(() -> done(code) && !downloading(code));
    }

    boolean done(String code) {
        return shown.stream().anyMatch(s -> s.startsWith("-2" + code));
    }

    static boolean downloading(String code) {
        HttpPicBookInfo b = new HttpPicBookInfo();
        b.bookCode = code;
        return BookManager.isDownloading(b);
    }

    Intent next() {
        // Takes the intent off the queue, so each start is seen once and null means nothing has
        // started since.
        return shadowOf(app).getNextStartedActivity();
    }

    static AlertDialog prompt() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog is already closed, so an old prompt is not taken for
        // a new one.
        assertTrue(d.isShowing());
        return d;
    }

    static void press(int button) {
        tap(prompt().getButton(button));
    }

    void reads(String code) {
        assertEquals(code, next().getStringExtra("bookCode"));
    }

    void level(String level) {
        SPSaveManager.getInstance(app).saveInfo("user_level", level);
    }

    @Test
    public void tapBoughtBookDownloadsItThenReadsIt() {
        home();
        // B06 is off the shelf: the tap shows a toast and nothing else.
        tap(cell(2));
        assertEquals(app.getString(R.string.book_offshelves_please_get_out), ShadowToast.getTextOfLatestToast());
        TextView progress = cell(0).findViewById(R.id.picDownloadProgressTextView);
        // The text counts only while visible; a hidden one records "".
        view = () -> progress.getVisibility() == View.VISIBLE ? progress.getText().toString() : "";
        install(0, "B01");
        assertTrue(shown.toString(), shown.contains("-6B01:100%"));
        assertEquals(View.GONE, cell(0).findViewById(R.id.ivPicUninstalledCover).getVisibility());
        tap(cell(0));
        ReaderActivity reader = start(ReaderActivity.class, next());
        assertTrue(((TextView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getText().toString().contains("B01"));
    }

    @Test
    public void levelPromptsOnceForEachBook() {
        home();
        install(0, "B01");
        install(1, "B04");
        level("0");
        // User level 0 with B01 at level 1 makes the tap prompt; the negative button opens
        // WebActivity, where routerLexi goes.
        tap(cell(0));
        press(BUTTON_NEGATIVE);
        assertEquals(WebActivity.class.getName(), next().getComponent().getClassName());
        tap(cell(0));
        press(BUTTON_POSITIVE);
        reads("B01");
        // Reading B01 after the prompt used up both of its guide keys, so the next tap reads at
        // once.
        assertFalse(UserInfoProvider.isGuideAvailable("not_rank_B01", true) || UserInfoProvider.isGuideAvailable("over_rank_B01", true));
        tap(cell(0));
        reads("B01");
        // At user level 1, B04 at level 2 prompts; its "稍后阅读" button starts nothing.
        level("1");
        tap(cell(1));
        assertEquals("稍后阅读", prompt().getButton(BUTTON_NEGATIVE).getText().toString());
        press(BUTTON_NEGATIVE);
        assertNull(next());
        tap(cell(1));
        press(BUTTON_POSITIVE);
        reads("B04");
        tap(cell(1));
        reads("B04");
    }

    @Test
    public void tapWhileDownloadingPausesAndOutdatedBookDownloadsAgain() {
        home();
        // The first progress event is held on its posting thread, so the second tap lands while
        // B04 is still downloading.
        CountDownLatch h = hold = new CountDownLatch(1);
        tap(cell(1));
        waitUntil(() -> held);
        tap(cell(1));
        h.countDown();
        // No view is watched here, so the paused entry ends in a bare colon.
        waitUntil(() -> shown.contains("-4B04:"));
        assertFalse(BookManager.isBookInstalled("B04") || downloading("B04"));
        assertEquals(View.VISIBLE, cell(1).findViewById(R.id.picDownloadImageView).getVisibility());
        install(1, "B04");
        // Stored version "0" makes the installed B04 older than the server's "1", so the next tap
        // downloads again instead of opening the reader.
        app.getSharedPreferences("book_versions", 0).edit().putString("B04", "0").commit();
        // Cleared so that install() waits for the new installed event, not the earlier one.
        shown.clear();
        install(1, "B04");
        assertNull(next());
        assertTrue(BookManager.isBookUp2Date("B04", "1", false));
    }

    PicBookDetailActivity detail(String n) {
        // detail("01") asks for goods G01 and picture book P01, which the server ties to B01.
        PicBookDetailActivity d = start(PicBookDetailActivity.class, new Intent()
                .putExtra("goodsCode", "G" + n).putExtra("picBookCode", "P" + n));
        TextView name = d.findViewById(R.id.tvBookName);
        waitUntil(() -> name.length() > 0);
        return d;
    }

    @Test
    public void detailPageDownloadsThenReads() {
        signIn();
        TextView read = detail("01").findViewById(R.id.picReadTextView);
        view = () -> read.getText().toString();
        tap(read);
        // The read button shows "100%" when downloaded, "解压中" while unzipping and "阅读" once
        // installed.
        waitUntil(() -> shown.contains("-2B01:阅读"));
        assertTrue(shown.containsAll(Arrays.asList("-6B01:100%", "-7B01:解压中")));
        reads("B01");
        tap(detail("02").findViewById(R.id.tvReadPicBook));
        waitUntil(() -> done("B02"));
        Intent trial = next();
        assertTrue(trial.getBooleanExtra("isTrial", false) && "B02".equals(trial.getStringExtra("bookCode")));
        PicBookDetailActivity off = detail("06");
        tap(off.findViewById(R.id.picReadTextView));
        // An off-the-shelf book shows the "offshelves" fragment and starts no download.
        waitUntil(() -> off.getSupportFragmentManager().findFragmentByTag("offshelves") != null);
        assertFalse(downloading("B06"));
    }

    @Test
    public void editModeDownloadsAndDeletesTheSelectedBooks() {
        MainActivity a = home();
        // The toolbar view of type 4 is the edit toggle: "编辑" outside edit mode, "完成" inside it.
        TextView edit = (TextView) ((Toolbar) a.findViewById(R.id.toolbar)).getViewByType(4);
        View bar = a.findViewById(R.id.rlDeleteAll);
        View all = a.findViewById(R.id.tvSelectAllBooks);
        tap(edit);
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(cell(0).findViewById(R.id.picEditImageView));
        // One of three selected, so the adapter reports that not all are selected.
        assertFalse(all.isSelected());
        tap(a.findViewById(R.id.tvDeteleBooks));
        // B01 is selected but not installed yet, so there is nothing to delete.
        assertEquals("没有可以删除的绘本哦~", ShadowToast.getTextOfLatestToast());
        tap(a.findViewById(R.id.tvDownloadBooks));
        // Downloading the selection also ends edit mode; only B01 was selected, so B04 stays
        // uninstalled.
        waitUntil(() -> done("B01") && "编辑".equals(edit.getText().toString()));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, cell(0).findViewById(R.id.picEditImageView).getVisibility());
        assertFalse(BookManager.isBookInstalled("B04"));
        tap(edit);
        tap(all);
        for (int i = 0; i < 3; i++) {
            assertTrue(cell(i).findViewById(R.id.picEditImageView).isSelected());
        }
        shown.clear();
        tap(a.findViewById(R.id.tvDownloadBooks));
        waitUntil(() -> done("B04") && done("B06") && "编辑".equals(edit.getText().toString()));
        // B01 is already installed, so selecting all downloads only B04 and B06.
        assertFalse(shown.stream().anyMatch(s -> s.contains("B01")));
        tap(edit);
        tap(a.findViewById(R.id.tvDownloadBooks));
        assertEquals("没有绘本可以下载哦~", ShadowToast.getTextOfLatestToast());
        tap(a.findViewById(R.id.tvDeteleBooks));
        press(BUTTON_NEGATIVE);
        assertTrue(BookManager.isBookInstalled("B01"));
        tap(a.findViewById(R.id.tvDeteleBooks));
        press(BUTTON_POSITIVE);
        waitUntil(() -> "编辑".equals(edit.getText().toString()));
        // The confirmed delete removes all three books and ends edit mode.
        assertFalse(BookManager.isBookInstalled("B01") || BookManager.isBookInstalled("B04") || BookManager.isBookInstalled("B06"));
    }

    @Test
    public void editEndedWhileNoBookIsBoughtStartsAgainAtTheNextTap() {
        MainActivity a = home();
        TextView edit = (TextView) ((Toolbar) a.findViewById(R.id.toolbar)).getViewByType(4);
        tap(edit);
        // Emptying the server's bought set makes the next reload return no books.
        Set<String> bought = ReflectionHelpers.getField(server, "bought");
        List<String> codes = new ArrayList<>(bought);
        bought.clear();
        started.get(0).pause().resume();
        waitUntil(() -> list.getVisibility() == View.GONE);
        // Edit mode ends while the list is empty; once the books return, a single tap has to enter
        // edit mode again.
        EventBus.getDefault().post(new EditDoneEvent());
        bought.addAll(codes);
        started.get(0).pause().resume();
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        tap(edit);
        assertEquals("完成", edit.getText().toString());
    }

    @Test
    public void dataClassesSurviveTheParcelAndNameTheirResource() throws Exception {
        HttpPicBookDetailInfo d = fill(new HttpPicBookDetailInfo());
        Parcel p = Parcel.obtain();
        d.writeToParcel(p, 0);
        p.setDataPosition(0);
        Gson gson = new Gson();
        // Comparing Gson JSON checks every field value without relying on equals.
        assertEquals(gson.toJson(d), gson.toJson(HttpPicBookDetailInfo.CREATOR.createFromParcel(p)));
        String resource = "{\"url\":\"resourceUrl\",\"resourceType\":\"book\",\"bookCode\":\"bookCode\",\"tags\":\"eng\","
                + "\"resourceVersion\":\"version\",\"extraInfo\":{\"bookName\":\"%s\",\"levelCode\":\"levelCode\","
                + "\"goodsCode\":\"goodsCode\",\"picBookCode\":\"picBookCode\"}}";
        // Each string holds its field's name, so the JSON shows which field feeds each key: url
        // from resourceUrl, the detail's bookName from bookName, the recommended item's from
        // goodsName.
        assertEquals(String.format(resource, "bookName"), gson.toJson(d.getMainResource()));
        BookContainer item = d.levelRecommend.get(0);
        assertEquals(String.format(resource, "goodsName"), gson.toJson(item.getMainResource()));
    }

    /** Every field a value of its own: strings their name, numbers their position, booleans alternating. */
    static <T> T fill(T o) throws Exception {
        int i = 0;
        // getFields includes inherited public fields in no set order, so which field gets which
        // number depends on reflection; both sides of each comparison share the values.
        for (Field f : o.getClass().getFields()) {
            Class<?> t = f.getType();
            // Counted before the static check, so a static field still uses up a position.
            i++;
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                continue;
            } else if (t == String.class) {
                f.set(o, f.getName());
            } else if (t == boolean.class) {
                // E.g. the field at position 2 gets true and the one at 3 gets false; a long at 3
                // would get 21, a double at 4 gets 4.5.
                f.set(o, i % 2 == 0);
            } else if (t == int.class) {
                f.set(o, i);
            } else if (t == long.class) {
                f.set(o, (long) i * 7);
            } else if (t == double.class) {
                f.set(o, i + 0.5);
            } else if (f.getName().equals("preImage")) {
                f.set(o, Arrays.asList("a", "b"));
            } else if (t == List.class) {
                // Any other list gets one filled HttpPicBookInfo, which is why
                // levelRecommend.get(0) above is a full item.
                f.set(o, Arrays.asList(fill(new HttpPicBookInfo())));
            }
        }
        return o;
    }
}
