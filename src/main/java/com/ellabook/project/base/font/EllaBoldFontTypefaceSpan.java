/*
 * Sets the paint's typeface both when the span's text is measured and when it is drawn, so
 * measured widths match the drawn glyphs; the family name passed to TypefaceSpan plays no part in
 * either.
 */
package com.ellabook.project.base.font;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws its text with the given typeface.
 */
public class EllaBoldFontTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public EllaBoldFontTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
