/*
 * Drives the comment features of the book detail and comment list screens under Robolectric, using
 * a fake microphone and recorded media players. The setup hook grants permissions, makes every
 * AudioRecord read a sine source that drains the shared counter left, and collects each created
 * ShadowMediaPlayer into players. Helpers open either activity, click its write action to get the
 * EllaCommentDialog, record voice through it, and read the laid-out rows of a list as "name:text"
 * strings. frames() parses the saved MP3 to check recording length, and some tests point
 * EllaHttpService.baseUrl at a failing path and back to exercise error handling.
 */
package obdeto;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellabook.netwrok.http.EllaHttpService;
import com.ellabook.project.base.ui.theme.widget.Toolbar;
import com.ellabook.project.base.user.UserInfoProvider;

import obdeto.detail.EllaCommentDialog;
import obdeto.detail.PicBookDetailActivity;
import obdeto.juge.PicbookJugeActivity;
import obdeto.picbook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Text and voice comments, their playback and the comment list page (LameUtil is used only here). */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends AppTest {
    /**
     * Bit rates in kbit/s for MPEG-1 layer III, indexed by the upper four bits of the third header
     * byte; index 0 (free format) maps to 0.
     */
    static final int[] KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    /**
     * Samples the fake microphone still has to deliver; record() sets it, the source lowers it on
     * each read, and record() waits for it to reach zero.
     */
    final AtomicInteger left = new AtomicInteger();
    /**
     * Every ShadowMediaPlayer created, in creation order, so get(0) is the first player the screen
     * made.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * Runs before each test, so the permissions, the audio source and the player listener are in
     * place before any activity starts.
     */
    @Before
    public void devices() {
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        // The provider is static, so every AudioRecord the recorder creates reads from this
        // source.
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] b, int off, int size, boolean blocking) {
                // At most the remaining count is returned, so once left is zero every read yields
                // 0 samples; with size 1024 and left 500 it fills 500 and leaves 0.
                int n = Math.min(size, left.get());
                // A sine of amplitude 8000 with a period of about 100 samples (2π / 0.0627), so
                // the encoder receives a real signal rather than silence.
                for (int i = 0; i < n; i++) b[off + i] = (short) (8000 * Math.sin((left.get() - i) * 0.0627));
                left.addAndGet(-n);
                return n;
            }
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Opens the detail page for goods code "G"+n and picture-book code "P"+n, then waits until the
     * book name is filled and the total label starts with its count prefix.
     */
    PicBookDetailActivity detail(String n) {
        PicBookDetailActivity a = Robolectric.buildActivity(PicBookDetailActivity.class, new Intent()
                .putExtra("goodsCode", "G" + n).putExtra("picBookCode", "P" + n)).setup().get();
        waitUntil(() -> text(a, R.id.tvBookName).length() > 0 && text(a, R.id.picAllCount).startsWith("共"));
        return a;
    }

    PicbookJugeActivity juge(String code, boolean read) {
        PicbookJugeActivity a = Robolectric.buildActivity(PicbookJugeActivity.class, new Intent()
                .putExtra("resId", code).putExtra("bookName", "Book").putExtra("isReadFinish", read)).setup().get();
        // Waiting for a first row keeps later row indexes valid.
        waitUntil(() -> rows(a, R.id.picJugeList).size() > 0);
        return a;
    }

    static View write(Activity a) {
        // The comment list page has no picWrite view; its write action is the toolbar view of type
        // 4.
        return a instanceof PicbookJugeActivity ? ((Toolbar) a.findViewById(R.id.picToolBar)).getViewByType(4) : a.findViewById(R.id.picWrite);
    }

    static EllaCommentDialog open(Activity a) {
        write(a).performClick();
        // The cast throws if the newest dialog is of another kind.
        return (EllaCommentDialog) ShadowDialog.getLatestDialog();
    }

    static String text(Object v, int id) {
        // Accepts an Activity, searched from its decor view, or any View such as a list row.
        View root = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> rows(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // Specs of 0 are UNSPECIFIED, and the 100000-pixel-tall layout makes the RecyclerView bind
        // every row as a child, since getChildCount only counts laid-out rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row whose sound view is visible is reported as "name:VOICE"; any other row as
            // "name:" plus its text.
            rows.add(text(row, R.id.picAvatarTextView) + ":" + (row.findViewById(R.id.picSoundText).getVisibility()
                    == View.VISIBLE ? "VOICE" : text(row, R.id.picTextView)));
        }
        return rows;
    }

    static String toast() {
        // String.valueOf turns a missing toast into "null", so callers can call equals or contains
        // without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static void drag(Activity a, int... ys) {
        View s = a.findViewById(R.id.smartRefresh);
        // Exact specs give the refresh layout a real size so the touch positions fall inside it.
        s.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(100000, EXACTLY));
        s.layout(0, 0, 1080, 100000);
        for (int i = 0; i < ys.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP and any in between ACTION_MOVE,
            // all at x 0.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            s.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, ys[i], 0));
        }
    }

    static void more(PicbookJugeActivity a) {
        // An upward drag of 200 pixels pulls for the next page; drag(a, 100, 130, 300, 300) is the
        // downward pull that refreshes.
        drag(a, 300, 270, 100, 100);
    }

    byte[] record(EllaCommentDialog d, int button, int samples) throws Exception {
        // Set before the click, so the recorder finds samples as soon as it starts.
        left.set(samples);
        d.findViewById(button).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvCommonRecordIng).getVisibility());
        waitUntil(() -> left.get() == 0);
        // Once every sample has been delivered, clicking the recording view stops the recording.
        d.findViewById(R.id.tvCommonRecordIng).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvCommonRecordReStart).getVisibility());
        // Each recording overwrites recorder.mp3 in external storage, which is read only after
        // stopping.
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "recorder.mp3").toPath());
    }

    /** Walks the MPEG-1 layer III 44.1 kHz frames of the whole stream and counts them. */
    static int frames(byte[] b) {
        int n = 0;
        for (int i = 0; i < b.length; n++) {
            // Each frame must start with the 0xFF sync byte, carry the MPEG-1 layer III id in the
            // second byte (low CRC bit ignored) and sample-rate index 0 in the third.
            assertTrue(b[i] == -1 && (b[i + 1] & 0xFE) == 0xFA && (b[i + 2] & 0x0C) == 0);
            // Frame length is 144000 × kbps / 44100 plus the padding bit; at 128 kbit/s that is
            // 18432000 / 44100 = 417 bytes, or 418 when padded.
            i += 144000 * KBPS[(b[i + 2] & 0xFF) >> 4] / 44100 + (b[i + 2] >> 1 & 1);
        }
        return n;
    }

    /**
     * Posts typed text and waits until the dialog closes and the comment heads whichever list the
     * activity shows.
     */
    void postText(Activity a, String content) {
        EllaCommentDialog d = open(a);
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.etCommonJuge)).setText(content);
        d.findViewById(R.id.commonPublish).performClick();
        waitUntil(() -> !d.isShowing() && rows(a, a instanceof PicbookJugeActivity ? R.id.picJugeList
                : R.id.picJugeRecyclerView).get(0).equals("Lily:" + content));
    }

    @Test
    public void textCommentFromDetailPageAppearsFirstWithNewTotal() {
        signIn();
        PicBookDetailActivity a = detail("01");
        EllaCommentDialog d = open(a);
        View publish = d.findViewById(R.id.commonPublish);
        EditText edit = d.findViewById(R.id.etCommonJuge);
        // Publish stays disabled while the text is empty, yet performClick still runs its
        // listener, which shows the empty-text toast.
        assertFalse(publish.isEnabled());
        publish.performClick();
        assertEquals("请输入评价", toast());
        edit.setText("Great hen");
        assertTrue(publish.isEnabled());
        edit.setText("");
        assertFalse(publish.isEnabled());
        // Cancelling first shows that the dialog still posts after being dismissed and reopened by
        // postText.
        d.cancel();
        postText(a, "Great hen");
        assertEquals("共4条", text(a, R.id.picAllCount));
    }

    @Test
    public void textCommentFromCommentListAppearsFirst() {
        signIn();
        PicbookJugeActivity a = juge("P01", true);
        postText(a, "Lovely chicks");
        assertEquals(4, rows(a, R.id.picJugeList).size());
    }

    @Test
    public void commentNeedsSignInAndBookReadToTheEnd() {
        // Signed out, the write click starts sign-in instead of opening the comment dialog.
        write(detail("01")).performClick();
        waitUntil(UserInfoProvider::isLogin);
        assertFalse(ShadowDialog.getLatestDialog() instanceof EllaCommentDialog);
        // Once signed in, book 02 and the comment list opened with isReadFinish false are both
        // refused with the same read-to-the-end toast.
        write(detail("02")).performClick();
        assertEquals("需要完整阅读后评价图书", toast());
        write(juge("P02", false)).performClick();
        assertEquals("需要完整阅读后评价图书", toast());
        // Clearing the "ella_sp" preferences signs the user out, so the next write click asks for
        // sign-in again.
        app.getSharedPreferences("ella_sp", 0).edit().clear().commit();
        write(juge("P01", true)).performClick();
        waitUntil(UserInfoProvider::isLogin);
        assertFalse(ShadowDialog.getLatestDialog() instanceof EllaCommentDialog);
    }

    @Test
    public void voiceCommentIsRecordedAsMp3UploadedAndPosted() throws Exception {
        signIn();
        PicBookDetailActivity a = detail("01");
        EllaCommentDialog d = open(a);
        // Switches the dialog from the text layout to the record layout.
        d.findViewById(R.id.etCommonJugeTextView).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.llJuge).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.llRecord).getVisibility());
        // 44100 samples come through the start button, then 22050 through restart, and the second
        // file replaces the first.
        byte[] first = record(d, R.id.tvCommonRecordInit, 44100);
        assertTrue(d.findViewById(R.id.commonPublish).isEnabled());
        byte[] second = record(d, R.id.tvCommonRecordReStart, 22050);
        assertTrue(frames(first) * 1152 >= 44100);
        int n = frames(second) * 1152;
        // 22050 / 1152 needs at least 20 frames and the bound allows at most 23, so the second
        // file holds only the re-recorded take.
        assertTrue(n >= 22050 && n < 22050 + 4 * 1152);
        d.findViewById(R.id.commonPublish).performClick();
        waitUntil(() -> !d.isShowing() && text(a, R.id.picAllCount).equals("共4条"));
        assertEquals("Lily:VOICE", rows(a, R.id.picJugeRecyclerView).get(0));
        String url = server.url() + "/file?id=1";
        // The server's stored upload must equal the second recording byte for byte.
        assertArrayEquals(second, new URL(url).openStream().readAllBytes());
        // Media info lets the shadow player prepare this URL; clicking the new row's sound view
        // must hand that URL to the first player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((RecyclerView) a.findViewById(R.id.picJugeRecyclerView)).getChildAt(0).findViewById(R.id.picSoundText).performClick();
        assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());
    }

    @Test
    public void failedUploadSaysSoAndClosingStopsTheRecordingAndReopenedPostsTypedText() throws Exception {
        signIn();
        PicBookDetailActivity a = detail("01");
        EllaCommentDialog d = open(a);
        d.findViewById(R.id.etCommonJugeTextView).performClick();
        record(d, R.id.tvCommonRecordInit, 4410);
        // With 4410 samples recorded, the failing base URL makes the upload fail while the dialog
        // stays open.
        EllaHttpService.baseUrl = server.url() + "/down";
        d.findViewById(R.id.commonPublish).performClick();
        waitUntil(() -> "上传失败".equals(toast()));
        EllaHttpService.baseUrl = server.url();
        assertTrue(d.isShowing());
        // The restart begins a new recording, and cancelling must stop it, leaving no thread named
        // MP3Recorder.
        d.findViewById(R.id.tvCommonRecordReStart).performClick();
        d.cancel();
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("MP3Recorder")));
        // Reopening returns the same dialog instance, back on the text layout.
        assertSame(d, open(a));
        assertEquals(View.VISIBLE, d.findViewById(R.id.llJuge).getVisibility());
        ((EditText) d.findViewById(R.id.etCommonJuge)).setText("Typed");
        d.findViewById(R.id.commonPublish).performClick();
        waitUntil(() -> !d.isShowing() && text(a, R.id.picAllCount).equals("共4条"));
        assertEquals("Lily:Typed", rows(a, R.id.picJugeRecyclerView).get(0));
    }

    @Test
    public void voiceReviewPlaysAndFailingSourceSaysSo() {
        PicbookJugeActivity a = juge("P01", false);
        assertEquals("[Tommy:VOICE, Coco:The hen works so hard!, Ben:I like the little chicks.]", rows(a, R.id.picJugeList).toString());
        View play = ((RecyclerView) a.findViewById(R.id.picJugeList)).getChildAt(0).findViewById(R.id.picSoundText);
        DataSource hen = DataSource.toDataSource(server.url() + "/media/hen.mp3");
        // Without media info the shadow player cannot prepare this source; with it playback
        // reaches STARTED.
        ShadowMediaPlayer.addMediaInfo(hen, new ShadowMediaPlayer.MediaInfo(1000, 0));
        play.performClick();
        waitUntil(() -> players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(hen, players.get(0).getDataSource());
        // The registered IOException makes the next use of this source fail, which the screen
        // reports with its playback-error toast.
        ShadowMediaPlayer.addException(hen, new IOException("unreadable"));
        play.performClick();
        assertEquals("播放异常", toast());
    }

    @Test
    public void commentListPagesToTheEndRefreshesFromFirstPageAndIgnoresRefreshWhileLoading() {
        PicbookJugeActivity a = juge("P02", false);
        // Rows arrive newest first in pages of 20 out of 45, so after a refresh row 19 is Reader
        // 26 (45 − 19).
        assertEquals(20, rows(a, R.id.picJugeList).size());
        more(a);
        waitUntil(() -> rows(a, R.id.picJugeList).size() == 40);
        drag(a, 100, 130, 300, 300);
        waitUntil(() -> rows(a, R.id.picJugeList).size() == 20);
        assertEquals("Reader 26:Comment 26", rows(a, R.id.picJugeList).get(19));
        more(a);
        waitUntil(() -> rows(a, R.id.picJugeList).size() == 40);
        more(a);
        // The refresh pull comes while page three is loading and is ignored, so all 45 rows remain
        // instead of 20.
        drag(a, 100, 130, 300, 300);
        waitUntil(() -> rows(a, R.id.picJugeList).size() == 45);
        assertEquals("Reader 45:Comment 45", rows(a, R.id.picJugeList).get(0));
        assertEquals("Reader 1:Comment 1", rows(a, R.id.picJugeList).get(44));
        more(a);
        // A further pull past the last page shows the no-more-data string.
        assertEquals(a.getString(R.string.picbook_no_more_data), toast());
    }

    @Test
    public void failedPageIsAskedAgainNextTime() {
        PicbookJugeActivity a = juge("P02", false);
        EllaHttpService.baseUrl = server.url() + "/down";
        more(a);
        waitUntil(() -> toast().contains("未知接口"));
        EllaHttpService.baseUrl = server.url();
        // The failed page is requested again: row 20 is Reader 25 (45 − 20), not a page-three row.
        more(a);
        waitUntil(() -> rows(a, R.id.picJugeList).size() == 40);
        assertEquals("Reader 25:Comment 25", rows(a, R.id.picJugeList).get(20));
    }
}
