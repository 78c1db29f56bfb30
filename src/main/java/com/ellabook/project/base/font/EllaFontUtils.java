package com.ellabook.project.base.font;

import android.content.Context;
import android.graphics.Typeface;

public class EllaFontUtils {

    /** The bold face used for prices; the system bold face. */
    public static Typeface getEllaBoldTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }
}
