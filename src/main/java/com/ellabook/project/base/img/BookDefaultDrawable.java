package com.ellabook.project.base.img;

import android.graphics.drawable.ColorDrawable;

/**
 * The plain light grey shown where a book cover is not loaded (yet).
 */
public class BookDefaultDrawable extends ColorDrawable {

    public BookDefaultDrawable() {
        super(0xFFEEEEEE);
    }
}
