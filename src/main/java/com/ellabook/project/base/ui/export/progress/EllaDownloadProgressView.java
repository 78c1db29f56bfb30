/*
 * A horizontal ProgressBar whose range is fixed at 0..100, so callers can pass a percentage
 * straight to setProgress.
 */
package com.ellabook.project.base.ui.export.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal bar showing a download's percentage (0..100).
 */
public class EllaDownloadProgressView extends ProgressBar {

    public EllaDownloadProgressView(Context context) {
        this(context, null);
    }

    public EllaDownloadProgressView(Context context, AttributeSet attrs) {
        // Passing the horizontal style as defStyleAttr gives the bar look instead of the default
        // spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
