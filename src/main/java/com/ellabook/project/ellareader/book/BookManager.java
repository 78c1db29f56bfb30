/*
 * Installs a book by fetching its main resource's zip over HTTP into a temp file in the cache
 * directory, unzipping it into filesDir/books/<bookCode>, and storing the resource version in
 * book_versions. DOWNLOADS is shared by all threads. begin claims a code with putIfAbsent, so only
 * one download runs per code, and pause clears the flag that the copy loop polls between reads.
 * Each stage posts a BookEvent on the default EventBus: -5 progress, -4 paused, -6 and -7 before
 * unpacking, -2 done, -1 I/O failure, -12 not enough space, -8 uninstalled.
 */
package com.ellabook.project.ellareader.book;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.ellareader.book.bean.BookContainer;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ellax.bookmanager.BookEvent;
import ellax.bookmanager.ReaderResource;

/**
 * Downloads a book's resource zip, unzips it into filesDir/books/&lt;bookCode&gt;/ and records its
 * version. Progress goes out as BookEvents on EventBus (codes in BookEvent).
 */
public class BookManager {
    /** bookCode -> "keep going" flag of the running download; pause clears it. */
    private static final Map<String, AtomicBoolean> DOWNLOADS = new ConcurrentHashMap<>();

    private static Context context() {
        return ApplicationHolder.getContext();
    }

    private static SharedPreferences versions() {
        return context().getSharedPreferences("book_versions", Context.MODE_PRIVATE);
    }

    public static File getBookDir(String bookCode) {
        return new File(context().getFilesDir(), "books/" + bookCode);
    }

    public static boolean isBookInstalled(String bookCode) {
        // Needs both a recorded version and the directory; install drops the version before
        // unpacking and writes it back afterwards, so an interrupted unzip leaves the book counted
        // as not installed.
        return versions().contains(bookCode) && getBookDir(bookCode).isDirectory();
    }

    /** True when the installed version is the server's one; no server version counts as current. */
    public static boolean isBookUp2Date(String code, String version, boolean isPublic) {
        // For example, server version "3" with stored "3" is current, while a stored null (never
        // installed) is not.
        return TextUtils.isEmpty(version) || version.equals(versions().getString(code, null));
    }

    public static boolean isDownloading(BookContainer book) {
        return DOWNLOADS.containsKey(book.getBookCode());
    }

    public static void pause(BookContainer book) {
        // Removing the entry first lets a new download start at once, while the old thread sees
        // false at its next check and stops.
        AtomicBoolean running = DOWNLOADS.remove(book.getBookCode());
        if (running != null) {
            running.set(false);
        }
    }

    /** Downloads and installs the book on a new thread, unless it is downloading already. */
    public static void download(final BookContainer book) {
        final AtomicBoolean running = begin(book);
        if (running != null) {
            // install runs only after begin has claimed the code, so a second call while this one
            // runs starts nothing.
            new Thread(() -> install(book, running)).start();
        }
    }

    /** Same as download, on the calling thread. */
    public static void downloadSync(BookContainer book) {
        AtomicBoolean running = begin(book);
        if (running != null) {
            install(book, running);
        }
    }

    public static void uninstallSync(BookContainer book) {
        versions().edit().remove(book.getBookCode()).commit();
        deleteAll(getBookDir(book.getBookCode()));
        post(-8, book.getBookCode(), 0, false);
    }

    private static AtomicBoolean begin(BookContainer book) {
        AtomicBoolean running = new AtomicBoolean(true);
        // putIfAbsent is atomic, so when two callers race on one code only one gets the flag; the
        // other gets null.
        return DOWNLOADS.putIfAbsent(book.getBookCode(), running) == null ? running : null;
    }

    private static void install(BookContainer book, AtomicBoolean running) {
        String code = book.getBookCode();
        ReaderResource resource = book.getMainResource();
        Context context = context();
        File zip = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(resource.url).openConnection();
            // This is -1 when the server sends no length; the space check then passes and the
            // percentage stays 0.
            long total = conn.getContentLengthLong();
            // Space is checked on the files directory, where the unpacked book ends up.
            if (total > context.getFilesDir().getUsableSpace()) {
                conn.disconnect();
                // The claim is released before returning, so a later attempt can begin.
                DOWNLOADS.remove(code, running);
                post(-12, code, 0, false);
                return;
            }
            zip = File.createTempFile("book_" + code, ".zip", context.getCacheDir());
            // A 0% event marks the start of the transfer.
            post(-5, code, 0, false);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int percent = 0;
                for (int n; (n = in.read(buf)) != -1; ) {
                    // Checked before each write, so a pause takes effect within one 8 KB read; the
                    // -4 event carries the last reported percentage.
                    if (!running.get()) {
                        post(-4, code, percent, false);
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    // For example, 4,194,304 of 8,388,608 bytes gives 50; the long multiplication
                    // before the division keeps whole-percent precision without int overflow.
                    int p = total > 0 ? (int) (done * 100 / total) : 0;
                    // An event is posted only when the whole percentage changes, so there is at
                    // most one per percent.
                    if (p != percent) {
                        percent = p;
                        post(-5, code, p, false);
                    }
                }
            }
            // A pause during the final read is caught here, before the old install is touched.
            if (!running.get()) {
                post(-4, code, 100, false);
                return;
            }
            post(-6, code, 100, false);
            post(-7, code, 100, false);
            // The version is dropped before the old files are deleted, so a failure from here on
            // leaves the book reported as not installed.
            versions().edit().remove(code).commit();
            File dir = getBookDir(code);
            deleteAll(dir);
            unzip(zip, dir);
            // A null resourceVersion is still stored as a string, so contains keeps reporting the
            // book as installed.
            versions().edit().putString(code, resource.resourceVersion == null ? "" : resource.resourceVersion).commit();
            DOWNLOADS.remove(code, running);
            post(-2, code, 100, true);
        } catch (IOException e) {
            DOWNLOADS.remove(code, running);
            post(-1, code, 0, false);
        } finally {
            // The two-argument remove drops the entry only while it still maps to this run's flag,
            // so it never clears a newer download started after a pause.
            DOWNLOADS.remove(code, running);
            if (zip != null) {
                // Once the temp zip has been created, it is deleted on every exit, including pause
                // and failure.
                zip.delete();
            }
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buf = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip need not list parent directories before their files, so each file creates
                // its own parents.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // Reading from the ZipInputStream stops at the end of the current entry.
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
    }

    private static void deleteAll(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        // Children are deleted first because File.delete fails on a non-empty directory.
        file.delete();
    }

    private static void post(int type, String code, int progress, boolean success) {
        BookEvent event = new BookEvent();
        event.eventType = type;
        event.bookCode = code;
        event.progress = progress;
        event.success = success;
        // Posted on the calling thread, which is the worker thread during a download; subscribers
        // choose their own thread mode.
        EventBus.getDefault().post(event);
    }
}
