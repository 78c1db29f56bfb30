package com.ellabook.project.ellareader.book.download;

import android.content.Context;

import com.ellabook.project.ellareader.book.BookManager;
import com.ellabook.project.ellareader.book.bean.BookContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads and installs the books of a list one after another on one background thread.
 */
public class BookListDownloadHelper {
    private final List<BookContainer> books;

    public BookListDownloadHelper(List<BookContainer> books) {
        this.books = new ArrayList<>(books);
    }

    public void start(Context context) {
        new Thread(() -> {
            for (BookContainer book : books) {
                BookManager.downloadSync(book);
            }
        }).start();
    }
}
