/*
 * Starts ReaderActivity with the book's main-resource code, its name and the two reading flags as
 * intent extras.
 */
package com.ellabook.project.ellareader.ui.read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ellabook.project.ellareader.book.bean.BookContainer;

import standin.reader.ReaderActivity;

/**
 * Hands an installed book to the reader engine.
 */
public class BookReader {

    public static void bookRead(Context context, BookContainer book, boolean isTrial, boolean isReadFinish) {
        // The bookCode extra comes from the main resource, not from getBookCode.
        Intent intent = new Intent(context, ReaderActivity.class)
                .putExtra("bookCode", book.getMainResource().bookCode)
                .putExtra("bookName", book.getBookName())
                .putExtra("isTrial", isTrial)
                .putExtra("isReadFinish", isReadFinish);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
