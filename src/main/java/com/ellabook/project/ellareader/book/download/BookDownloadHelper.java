package com.ellabook.project.ellareader.book.download;

import android.content.Context;

import com.ellabook.project.ellareader.book.BookManager;
import com.ellabook.project.ellareader.book.bean.BookContainer;

/**
 * Starts the download and install of one book; the progress comes as BookEvents.
 */
public class BookDownloadHelper {
    private final BookContainer book;

    public BookDownloadHelper(BookContainer book) {
        this.book = book;
    }

    public void start(Context context) {
        BookManager.download(book);
    }

    /** BookManager works on the application's context, so neither argument changes anything. */
    public void start(Context context, boolean tip) {
        start(context);
    }
}
